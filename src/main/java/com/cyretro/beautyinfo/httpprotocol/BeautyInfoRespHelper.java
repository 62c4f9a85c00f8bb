package com.cyretro.beautyinfo.httpprotocol;

import org.json.JSONObject;

/**
 * Unwraps a beauty-info reply {code, message, data:{ret_code, ret_msg, ret_data}} to the text of
 * ret_data. A reply without that envelope is returned as it came; a failed one gives null.
 */
public class BeautyInfoRespHelper {

    public static String decodeResponse(String json) {
        if (json == null) return null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (!root.has("code") || data == null || !data.has("ret_code")) return json;
            if (root.optInt("code") != 200 || data.optInt("ret_code", -1) != 0) return null;
            Object retData = data.opt("ret_data");
            return retData == null || retData == JSONObject.NULL ? null : retData.toString();
        } catch (Exception e) {
            return json;
        }
    }
}
