/*
 * A fluent builder: each setter stores one value and returns this, and build() makes the finished
 * parameter map. build() first copies the caller's params into a key-sorted map and signs only
 * those pairs. It then adds the fixed fields and the sign to the same map.
 */
package com.cyretro.beautyinfo.httpprotocol;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the query parameters of a beauty-info request: the caller's params plus app_name,
 * version, os_type, ctime, is_enc and sign_code. sign_code is md5("poco_" + the params as
 * sorted "key=value&" pairs + "_app"), characters 5 to length-8, as the app's API does.
 */
public class BeautyInfoReqParamsBuilder {
    private boolean checkParams;
    private String appName;
    private String appVersion;
    private Map<String, String> params;
    private boolean encrypt;

    public BeautyInfoReqParamsBuilder setCheckParams(boolean checkParams) {
        this.checkParams = checkParams;
        return this;
    }

    public BeautyInfoReqParamsBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public BeautyInfoReqParamsBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public BeautyInfoReqParamsBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public BeautyInfoReqParamsBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /** With checkParams set, pairs with a null key or value are left out. */
    public Map<String, String> build() {
        // A TreeMap gives the key order that the sign string needs. With checkParams off, a null
        // key makes put throw NullPointerException.
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (checkParams && (e.getKey() == null || e.getValue() == null)) continue;
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The sign is taken before the fixed fields are added, so it covers only the caller's
        // params. Example: for {b=2, a=1}, the hashed text is "poco_a=1&b=2&_app".
        String sign = md5("poco_" + sb + "_app");
        sorted.put("app_name", appName);
        sorted.put("version", appVersion);
        sorted.put("os_type", "android");
        sorted.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        sorted.put("is_enc", encrypt ? "1" : "0");
        // The MD5 hex string has 32 characters, so substring(5, 24) keeps 19 of them.
        sorted.put("sign_code", sign.substring(5, sign.length() - 8));
        return sorted;
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes positive, and %02x writes two lower-case
                // hex digits per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing MD5 algorithm or UTF-8 charset surfaces as an unchecked exception from
            // build().
            throw new RuntimeException(e);
        }
    }
}
