/*
 * Parses the outer response envelope into code, message, data and version, reading each key only
 * when present so missing keys keep 0 or null. Empty input gives null. Malformed JSON is printed
 * and also gives null, since the object is created only after the JSON parses; a later type error
 * returns the partly filled wrapper.
 */
package cn.garmevio.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RespInfoWrapper {
    private int code;
    private String message;
    private String data;
    private String version;

    public static RespInfoWrapper parse(String respInfoWrapperStr) {
        if (TextUtils.isEmpty(respInfoWrapperStr)) {
            return null;
        }
        RespInfoWrapper respInfoWrapper = null;
        try {
            JSONObject jsonObject = new JSONObject(respInfoWrapperStr);
            respInfoWrapper = new RespInfoWrapper();

            if (jsonObject.has("code")) {
                respInfoWrapper.code = jsonObject.getInt("code");
            }

            if (jsonObject.has("message")) {
                respInfoWrapper.message = jsonObject.getString("message");
            }

            if (jsonObject.has("data")) {
                // getString returns data as text even when it is a nested object, and ApiCallback
                // parses that text again.
                respInfoWrapper.data = jsonObject.getString("data");
            }

            if (jsonObject.has("clientCode")) {
                // clientCode is read after code, so it wins when both keys exist.
                respInfoWrapper.code = jsonObject.getInt("clientCode");
            }

            if (jsonObject.has("ver")) {
                respInfoWrapper.version = jsonObject.getString("ver");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respInfoWrapper;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
