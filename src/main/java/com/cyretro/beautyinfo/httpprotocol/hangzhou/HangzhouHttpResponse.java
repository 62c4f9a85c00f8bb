package com.cyretro.beautyinfo.httpprotocol.hangzhou;

/**
 * A generic response type over payload T that declares no members.
 */
public class HangzhouHttpResponse<T> {
}
