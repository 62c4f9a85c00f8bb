/*
 * Collects request parameters as string key-value pairs in a HashMap.
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import java.util.HashMap;
import java.util.Map;

public class HangzhouReqParamsBuilder {
    private Map<String, String> params = new HashMap<>();
}
