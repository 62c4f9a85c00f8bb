/*
 * A checked exception that carries a numeric error code and the raw response text along with its
 * message.
 */
package com.cyretro.beautyinfo.httpprotocol.exception;

public class BeautyProtocolException extends Exception {

    private final int mCode;
    private final String mOrigResp;

    public BeautyProtocolException(int code, String detailMessage, String origResp) {
        super(detailMessage);
        mCode = code;
        mOrigResp = origResp;
    }
}
