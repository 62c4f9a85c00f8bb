/*
 * Unwraps the server's JSON envelope before binding it to T. parseBody reads the body once and
 * checks the outer code. It then reads ret_code, the message and ret_data from data, and rebuilds
 * a flat code/message/data JSON string for the adapter to parse. Any failure, including the
 * protocol exceptions raised here, surfaces as a RuntimeException carrying only the message, and
 * the body is closed on every path.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.cyretro.beautyinfo.httpprotocol.exception.BeautyProtocolException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

class BeautyInfoResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public T convert(@NonNull ResponseBody response) throws IOException {
        return parseBody(response);
    }

    BeautyInfoResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public T parseBody(@NonNull ResponseBody response) throws IOException {
        try {
            String bodyString = response.string();
            // An empty body becomes an envelope with code -1 and null data instead of an error.
            if (TextUtils.isEmpty(bodyString)) {
                return adapter.fromJson(errorResponse(-1,
                        "Response body is null or empty"));
            }

            JSONObject root = new JSONObject(bodyString);
            // A missing code falls back to -2. Any code other than 200 is handed to the adapter
            // with its message and null data.
            int httpCode = root.optInt("code", -2);
            String msg = root.optString("message", "Response is illegal");

            if (httpCode != 200) {
                return adapter.fromJson(errorResponse(httpCode, msg));
            }

            // Fetch data payload
            if (!root.has("data")) {
                throw new BeautyProtocolException(-3, "RestData field does not exist", bodyString);
            }
            JSONObject restData = null;
            try {
                restData = root.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (restData == null) {
                throw new BeautyProtocolException(-4, "Data is illegal", bodyString);
            }

            // Fetch ret_code
            if (!restData.has("ret_code")) {
                throw new BeautyProtocolException(-5, "RestCode field does not exist", bodyString);
            }
            // -6 is a sentinel. If getInt fails, the value stays -6 and is reported as illegal,
            // and a real ret_code of -6 is rejected the same way.
            int restCode = -6;
            try {
                restCode = restData.getInt("ret_code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (restCode == -6) {
                throw new BeautyProtocolException(-6, "RestCode is illegal", bodyString);
            }

            // Fetch ret_msg or ret_notice
            String restMsg = restData.optString("ret_msg");
            if (TextUtils.isEmpty(restMsg)) {
                restMsg = restData.optString("ret_notice");
            }

            // Fetch ret_data
            String restRespData = null;
            // ret_data is kept only on success. For example, ret_code 3 yields null data even when
            // ret_data is present.
            if (restCode == 0) {
                restRespData = restData.optString("ret_data");
            }

            return adapter.fromJson(buildResponse(restCode, nullIfEmpty(restMsg), nullIfEmpty(restRespData)));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            response.close();
        }
    }


    private String nullIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? null : str;
    }

    private String errorResponse(int httpCode, String msg) {
        return buildResponse(httpCode, msg, null);
    }

    /**
     * Concatenates the values as-is. For example, (0, "ok", "{\"id\":1}") gives {"code":0,
     * "message":"ok", "data":{"id":1}}, and a null response becomes the literal null.
     */
    private String buildResponse(int httpCode, String msg, String response) {
        return "{\"code\":"
                       + httpCode + ", \"message\":\""
                       + msg + "\", \"data\":" + response + "}";
    }
}
