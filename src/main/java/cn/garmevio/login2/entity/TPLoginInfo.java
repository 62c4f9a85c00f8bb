/*
 * Parses the reply to a third-party bind, adding a first-login flag and a bound mobile number with
 * its zone to the inherited login fields. fromJson2 reads the same outer code and ret_code
 * envelope as LoginInfo but skips ret_notice. It then fills each of three optional sub-objects,
 * user_info, access_info and check_mobile, only when present. TPLoginEntry also names the request
 * keys TPLoginBiz uses to build the bind body.
 */
package cn.garmevio.login2.entity;

import org.json.JSONObject;

public class TPLoginInfo extends LoginInfo {
    public String mobile;
    public String zoneNum;
    public boolean isFirst;

    /**
     * Returns null when the string does not parse or a sub-object that is present lacks one of its
     * keys. A missing sub-object just leaves its fields unset, and isFirst then stays false.
     * mNotice is never set by this parser.
     */
    public static TPLoginInfo fromJson2(String json) {
        TPLoginInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new TPLoginInfo();
                info.mCode = data.getInt(TPLoginEntry.RET_CODE);
                info.mMsg = data.getString(TPLoginEntry.RET_MSG);
                if (info.mCode == 0 && data.has(TPLoginEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(TPLoginEntry.RET_DATA);
                    if (ret_data.has(TPLoginEntry.USER_INFO)) {
                        JSONObject user_info = ret_data.getJSONObject(TPLoginEntry.USER_INFO);
                        info.userId = user_info.getString(TPLoginEntry.USER_ID);
                        info.isFirst = user_info.getBoolean(TPLoginEntry.IS_FIRST);
                    }
                    if (ret_data.has(TPLoginEntry.ACCESS_INFO)) {
                        JSONObject access_info = ret_data.getJSONObject(TPLoginEntry.ACCESS_INFO);
                        info.accessToken = access_info.getString(TPLoginEntry.ACCESS_TOKEN);
                        // expire_time is read as a long and stored as text, so 7200 becomes
                        // "7200".
                        info.expireTime = String.valueOf(access_info.getLong(TPLoginEntry.EXPIRE_TIME));
                        info.refreshToken = access_info.getString(TPLoginEntry.REFRESH_TOKEN);
                    }
                    if (ret_data.has(TPLoginEntry.CHECK_MOBILE)) {
                        JSONObject check_mobile = ret_data.getJSONObject(TPLoginEntry.CHECK_MOBILE);
                        info.zoneNum = check_mobile.getString(TPLoginEntry.ZONE_NUM);
                        info.mobile = check_mobile.getString(TPLoginEntry.MOBILE);
                    }
                }
            } else {
                info = new TPLoginInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }

    /**
     * The keys from PARTNER to UNION_ID are written into request bodies; the rest are read from
     * replies. UNION_ID is "unionid" without an underscore, unlike the other keys.
     */
    public static final class TPLoginEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_DATA = "ret_data";
        public static final String USER_INFO = "user_info";
        public static final String USER_ID = "user_id";
        public static final String IS_FIRST = "is_first";
        public static final String ACCESS_INFO = "access_info";
        public static final String EXPIRE_TIME = "expire_time";
        public static final String CHECK_MOBILE = "check_mobile";

        public static final String PARTNER = "partner";
        public static final String OPENID = "openid";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String EXPIRES_IN = "expires_in";
        public static final String SIGNED_REQUEST = "signed_request";
        public static final String UNION_ID = "unionid";

        public static final String MOBILE = "mobile";
        public static final String ZONE_NUM = "zone_num";
    }

}
