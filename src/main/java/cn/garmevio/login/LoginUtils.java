/*
 * Wraps a parameter object in a signed request envelope and posts it as a form field.
 * buildRequestJson adds version, os_type, ctime, app_name, is_enc and a sign_code taken from the
 * param text. sendRequest URL-encodes that JSON into the single field req and posts it with
 * NetCore2.postForm. It returns the reply body as a string, or null when there is no message or no
 * data.
 */
package cn.garmevio.login;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginUtils {
    public static String buildRequestJson(String version, String app_name, JSONObject param)
    {
        JSONObject json = new JSONObject();

        try {
            if(param == null){
                param = new JSONObject();
            }
            // sign code: MD5 of the wrapped param json, trimmed at both ends
            String param_json_str = param.toString();
            String sign_str = "poco_" + param_json_str + "_app";
            String md5 = CommonUtils.digestString("MD5", sign_str);
            // For a 32-character hex digest this keeps characters 5 through 23, 19 in all. A
            // digest under 13 characters makes substring throw; the catch swallows it and the
            // envelope comes back as {}.
            String sign_result = md5.substring(5, md5.length() - 8);

            json.put("version", version);
            json.put("os_type", "android");
            json.put("ctime", System.currentTimeMillis());
            json.put("app_name", app_name);
            json.put("is_enc", 0);
            json.put("sign_code", sign_result);
            json.put("param", param);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String sendRequest(String url, String version, String app_name, JSONObject param) {
        String result = null;
        String json = buildRequestJson(version, app_name, param);

        NetCore2 net_core = new NetCore2();
        HashMap<String, String> params = new HashMap<String, String>();
        // The one-argument URLEncoder.encode uses the platform default charset.
        params.put("req", URLEncoder.encode(json));
        NetCore2.NetMsg msg = net_core.postForm(url, params, null);

        if(msg != null && msg.data != null) {
            result = new String(msg.data);
        }

        return result;
    }
}
