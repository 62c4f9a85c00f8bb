/*
 * Builds signed JSON request envelopes, sends them over HTTP through NetCore2, and returns the
 * response body as a string, or null when no data comes back. buildRequest wraps a caller's
 * parameter object with client metadata and a signature taken from an MD5 digest of that object.
 * httpGet sends the envelope Base64-encoded in the query string through appendQuery. httpPost and
 * postSignedJson instead URL-encode it into a form field named "req", and postSignedJson signs an
 * envelope the caller built. All methods are static and share no state.
 */
package cn.garmevio.apiManage.utils;

import android.util.Base64;
import android.util.Pair;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ServerJsonUtil {

    /**
     * Chooses what buildRequest returns: GET gives a full URL carrying the envelope, POST gives
     * the bare JSON string.
     */
    public static enum HttpMethod {
        GET,
        POST
    }

    /**
     * registerUrl is the base URL; buildRequest returns it with the encoded envelope appended, and
     * requestBytes fetches that URL.
     */
    public static String httpGet(String registerUrl, String appVersion, String clientName,
                                 JSONObject jsonObject) {
        NetCore2 net = new NetCore2();
        NetCore2.NetMsg msg =
                net.requestBytes(buildRequest(HttpMethod.GET, registerUrl, appVersion, clientName,
                        jsonObject));
        if (msg == null || msg.data == null) {
            return null;
        }
        // Decodes the response bytes with the platform default charset.
        return new String(msg.data);
    }


    public static String httpPost(String registerUrl, String appVersion, String clientName,
                                  JSONObject jsonObject) {

        HashMap<String, String> map = new HashMap<>();
        // For POST the envelope goes into the form body under "req", URL-encoded, while the URL
        // stays unchanged.
        map.put("req", URLEncoder.encode(buildRequest(HttpMethod.POST, registerUrl, appVersion,
                clientName, jsonObject)));

        NetCore2 net = new NetCore2();
        NetCore2.NetMsg msg = net.postForm(registerUrl, map, null);

        if (msg == null || msg.data == null) {
            return null;
        }
        return new String(msg.data);
    }

    public static String buildRequest(HttpMethod method, String url, final String appVersion,
                                      final String clientName, JSONObject jsonObject) {
        String request = null;
        JSONObject jsonObj = new JSONObject();

        try {
            // A null parameter object is replaced by an empty one, so the signature and the
            // "param" field are still produced.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            String md5 = CommonUtils.digestString("MD5", "poco_" + jsonObject.toString() + "_app");
            // Drops the first five and last eight characters of the digest string; for a
            // 32-character hex digest, 19 characters remain. The signature covers only the
            // parameter object, not version, ctime or the other envelope fields.
            String sign_code = md5.substring(5, md5.length() - 8);
            jsonObj.put("version", appVersion);
            jsonObj.put("os_type", "android");
            jsonObj.put("ctime", System.currentTimeMillis());
            jsonObj.put("app_name", clientName);
            jsonObj.put("is_enc", 0);
            jsonObj.put("sign_code", sign_code);
            jsonObj.put("param", jsonObject);

            request = jsonObj.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (HttpMethod.POST == method)
            return request;

        // For GET the whole envelope becomes a single "req" pair, which appendQuery Base64-encodes
        // instead of URL-encoding.
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("req", request));
        return appendQuery(url, list, true);
    }

    private static String appendQuery(String url, ArrayList<Pair<String, String>> pairs
            , boolean isBase64Param) {
        if (pairs != null) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!"&".equals(url.substring(url.length() - 1))) {
                url += "&";
            }

            try {
                for (int i = 0; i < pairs.size(); i++) {
                    Pair<String, String> pair = pairs.get(i);
                    if (i != 0) {
                        url += "&";
                    }
                    if (!isBase64Param) {
                        url += pair.first + "=" + pair.second;
                    } else {
                        // NO_WRAP keeps the encoded value on one line, so no line breaks enter the
                        // URL.
                        url += pair.first + "="
                                + new String(Base64.encode(pair.second.getBytes(), Base64.NO_WRAP));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * json must be non-null. Its sign_code and param fields are set in place, so the caller's
     * object is changed, and any metadata such as version or ctime must already be in it.
     */
    public static String postSignedJson(String url, JSONObject json, JSONObject params) {
        try {
            if (params == null)
                params = new JSONObject();
            String md5 = CommonUtils.digestString("MD5", "poco_" + params.toString() + "_app");
            String sign_code = md5.substring(5, md5.length() - 8);

            json.put("sign_code", sign_code);
            json.put("param", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String request = json.toString();

        NetCore2 net = new NetCore2();
        HashMap<String, String> map = new HashMap<>();
        map.put("req", URLEncoder.encode(request));

        NetCore2.NetMsg msg = net.postForm(url, map, null);
        if (msg == null || msg.data == null) {
            return null;
        }
        return new String(msg.data);
    }
}
