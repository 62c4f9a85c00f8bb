/*
 * Packs request parameters into a single req value. The common fields are version, os_type, ctime,
 * app_name, an MD5-based sign_code over the params JSON, and is_enc. They are serialized to JSON,
 * the params object is spliced in as param, and extra entries are prepended. For GET the whole
 * string is Base64-encoded, and the returned map holds only req.
 */
package cn.garmevio.api;

import android.text.TextUtils;
import android.util.Base64;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReqParamHelper {

    public static Map<String, String> buildRequestParams(HttpMethod method, String appName, String version, int isEnc, Map<String, String> param) {
        return buildRequestParamsWithExtra(method, appName, version, isEnc, param, null);
    }

    public static Map<String, String> buildRequestParamsWithExtra(HttpMethod method, String appName, String version, int isEnc, Map<String, String> param, Map<String, Object> extra) {
        Map<String, String> requestParam = new LinkedHashMap<>();
        requestParam.put("version", version);
        requestParam.put("os_type", "android");
        // ctime is the current wall-clock time in milliseconds, as text.
        requestParam.put("ctime", System.currentTimeMillis() + "");
        requestParam.put("app_name", appName);

        // The params are serialized once, and that same string is both signed and embedded below.
        String paramStr = new JSONObject(param).toString();

        String md5Base = "poco_" + paramStr + "_app";
        String md5 = md5(md5Base);
        // Drops the first 5 and last 8 characters of the 32-character hex digest, keeping the 19
        // characters at indexes 5 to 23.
        requestParam.put("sign_code", md5.substring(5, md5.length() - 8));
        requestParam.put("is_enc", isEnc + "");

        String jsonStr = new JSONObject(requestParam).toString();

        // The closing brace is cut off and param is appended as the last field: {"a":"1"} becomes
        // {"a":"1", "param":{...}}.
        String requestParmStr = jsonStr.substring(0, jsonStr.length() - 1) + ", \"param\":" + paramStr + "}";

        if (extra != null) {
            // Each entry is inserted right after the opening brace, so later entries end up first.
            // Keys and simple-typed values are quoted, and other values use toString as is. Null
            // or empty keys are skipped, and a null value is written as the text null; for
            // example, extra {k: 5} gives {"k":"5",...}.
            for (Map.Entry<String, Object> entry : extra.entrySet()) {

                String key = stringifyValue(entry.getKey());
                String value = stringifyValue(entry.getValue());

                if (!TextUtils.isEmpty(key)) {
                    String orginalLeft = requestParmStr.substring(1, requestParmStr.length());
                    requestParmStr = "{" + key + ":" + value + "," + orginalLeft;
                }
            }
        }

        // The plain JSON is logged before any encoding.
        PLog.logJson(requestParmStr);
        if (HttpMethod.GET == method) {
            // NO_WRAP keeps the Base64 on one line; POST leaves the JSON unencoded.
            requestParmStr = new String(Base64.encode(requestParmStr.getBytes(), Base64.NO_WRAP));
        }

        // The same map is reused, so only req remains in the result.
        requestParam.clear();
        requestParam.put("req", requestParmStr);
        return requestParam;
    }

    /**
     * Quotes simple types, leaves other values as their toString, and returns null for null.
     */
    private static String stringifyValue(Object entryValue) {
        String result = null;
        if (null != entryValue) {
            try {
                if (isSimpleType(entryValue.getClass())) {
                    result = "\"" + entryValue.toString() + "\"";
                } else {
                    result = entryValue.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = entryValue.toString();
            }
        }
        return result;
    }

    /**
     * Boxed numbers, String, Character, Boolean, BigDecimal, BigInteger and Date count as simple.
     */
    private static boolean isSimpleType(Class classObj) throws Exception {
        return classObj.equals(String.class) ||
                classObj.equals(Integer.class) ||
                classObj.equals(Byte.class) ||
                classObj.equals(Long.class) ||
                classObj.equals(Double.class) ||
                classObj.equals(Float.class) ||
                classObj.equals(Character.class) ||
                classObj.equals(Short.class) ||
                classObj.equals(BigDecimal.class) ||
                classObj.equals(BigInteger.class) ||
                classObj.equals(Boolean.class) ||
                classObj.equals(Date.class) ||
                classObj.isPrimitive();
    }

    /**
     * Returns the lowercase hex MD5 of the text's UTF-8 bytes, 32 characters long; if either
     * caught exception occurs, the initial value is returned unchanged.
     */
    public static String md5(String text) {
        //摘要后的字符串
        String encodeStr = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            //Create Hex String
            StringBuilder hexString = new StringBuilder();
            // 字节数组转换为 十六进制 数
            for (byte b : messageDigest) {
                // Single-digit bytes are padded, so byte 0x0a becomes "0a" rather than "a".
                if (Integer.toHexString(0xFF & b).length() == 1)
                    hexString.append("0").append(Integer.toHexString(0xFF & b));
                else
                    hexString.append(Integer.toHexString(0xFF & b));
            }
            encodeStr = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return encodeStr;
    }

    public enum HttpMethod {
        GET, POST
    }
}
