/*
 * Parses the JSON reply of the partner-account check into a CheckTPInfo, a BaseResponseInfo that
 * also carries partner and mobile status codes, the partner identity, the bound mobile number and
 * a TokenInfo. fromJson only builds an object when the outer code is 200. The inner ret_code,
 * ret_msg and ret_notice fill the base fields, and the status and identity fields are read only
 * when ret_code is 0 and ret_data exists.
 */
package cn.garmevio.httpService.checkTPAndRelatePhone;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.httpService.TokenInfo;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTPInfo extends BaseResponseInfo {
    public int partnerStatus;
    public int mobileStatus;

    // partner相关
    public String partner;
    public String openid;
    public String userId;
    /**
     * Created up front so the parser can write userId and token fields into it without a null
     * check; its fields stay unset when neither partner_data nor access_info is present.
     */
    public TokenInfo tokenInfo = new TokenInfo();

    // mobile相关
    public String mobile;
    public String zoneNum;

    /**
     * Returns null for null or empty content, for an outer code other than 200, and for any
     * JSONException. That includes a missing required key such as ret_notice or partner_status,
     * which discards a partly filled result. A reply with ret_code 0 but no ret_data gives an
     * object whose status fields stay 0.
     */
    public static CheckTPInfo fromJson(String content) {
        CheckTPInfo result = null;
        if (TextUtils.isEmpty(content)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                jsonObject = jsonObject.getJSONObject("data");
                result = new CheckTPInfo();
                result.mCode = jsonObject.getInt("ret_code");
                result.mMsg = jsonObject.getString("ret_msg");
                result.mNotice = jsonObject.getString("ret_notice");
                if (result.mCode == 0 && jsonObject.has("ret_data")) {
                    jsonObject = jsonObject.getJSONObject("ret_data");
                    result.partnerStatus = jsonObject.getInt("partner_status");
                    result.mobileStatus = jsonObject.getInt("mobile_status");

                    // 之后的字段在当前读取到的对象中继续查找
                    if (jsonObject.has("mobile_data")) {
                        jsonObject = jsonObject.getJSONObject("mobile_data");
                        result.mobile = jsonObject.getString("mobile");
                        result.zoneNum = jsonObject.getString("zone_num");
                    }

                    if (jsonObject.has("partner_data")) {
                        jsonObject = jsonObject.getJSONObject("partner_data");
                        result.openid = jsonObject.getString("openid");
                        result.partner = jsonObject.getString("partner");
                        // The numeric user_id is stored as text in both this object and its
                        // TokenInfo, e.g. 1024 becomes "1024".
                        result.tokenInfo.userId = result.userId = String.valueOf(jsonObject.getInt("user_id"));
                    }

                    // access_info is read from whichever object was entered last: partner_data if
                    // present, else mobile_data if present, else ret_data.
                    if (jsonObject.has("access_info")){
                        JSONObject accessInfo = jsonObject.getJSONObject("access_info");
                        result.tokenInfo.accessToken = accessInfo.getString("access_token");
                        result.tokenInfo.expiresAt = accessInfo.getString("expire_time");
                        // refresh_token is read as an int and kept as its decimal text; a value
                        // that cannot be read as an int throws, and the whole parse then returns
                        // null.
                        result.tokenInfo.refreshToken = String.valueOf(accessInfo.getInt("refresh_token"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
