/*
 * Parses login replies into the user id, access token, expiry and refresh token. It is the base
 * for TPLoginInfo and UserInfo, which add their own fields and parsers. fromJson expects the
 * tokens nested in an access_info object, while fromJsonFlat expects them directly in ret_data.
 * Both share the envelope handling (outer code 200, then ret_code, ret_msg and ret_notice) and
 * both return null on any parse failure.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class LoginInfo extends BaseResponseInfo {

    public String userId;
    public String accessToken;
    public String expireTime;
    public String refreshToken;

    /**
     * access_info is optional here, so a reply with only user_id yields an object whose token
     * fields stay null. A non-200 outer code yields an object holding only that code.
     */
    public static LoginInfo fromJson(String json) {
        LoginInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new LoginInfo();
                info.mCode = data.getInt(LoginEntry.RET_CODE);
                info.mMsg = data.getString(LoginEntry.RET_MSG);
                info.mNotice = data.getString(LoginEntry.RET_NOTICE);
                if (info.mCode == 0 && data.has(LoginEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(LoginEntry.RET_DATA);
                    if (ret_data.has(LoginEntry.USER_ID)) info.userId = ret_data.getString(LoginEntry.USER_ID);
                    if (ret_data.has(LoginEntry.ACCESS_INFO)) {
                        JSONObject access_info = ret_data.getJSONObject(LoginEntry.ACCESS_INFO);
                        // A user_id inside access_info overrides the one read from ret_data just
                        // above, so the nested value wins when both exist.
                        if (access_info.has(LoginEntry.USER_ID)) info.userId = access_info.getString(LoginEntry.USER_ID);
                        info.accessToken = access_info.getString(LoginEntry.ACCESS_TOKEN);
                        // Expiry is read as a number and kept as its decimal text, so 3600 becomes
                        // "3600". A value that cannot be read as a long throws, and the whole
                        // result is null.
                        info.expireTime = String.valueOf(access_info.getLong(LoginEntry.EXPIRE_TIME));
                        info.refreshToken = access_info.getString(LoginEntry.REFRESH_TOKEN);
                    }
                }
            } else {
                info = new LoginInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }

    /**
     * Tokens are required here. If access_token, expire_time or refresh_token is missing from
     * ret_data, the method returns null rather than a partially filled object.
     */
    public static LoginInfo fromJsonFlat(String json) {
        LoginInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new LoginInfo();
                info.mCode = data.getInt(LoginEntry.RET_CODE);
                info.mMsg = data.getString(LoginEntry.RET_MSG);
                info.mNotice = data.getString(LoginEntry.RET_NOTICE);
                if (info.mCode == 0 && data.has(LoginEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(LoginEntry.RET_DATA);
                    if (ret_data.has(LoginEntry.USER_ID)) info.userId = ret_data.getString(LoginEntry.USER_ID);
                    info.accessToken = ret_data.getString(LoginEntry.ACCESS_TOKEN);
                    info.expireTime = String.valueOf(ret_data.getLong(LoginEntry.EXPIRE_TIME));
                    info.refreshToken = ret_data.getString(LoginEntry.REFRESH_TOKEN);
                }
            } else {
                info = new LoginInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAccessToken='" + accessToken + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mExpireTime=" + expireTime +
                ", mRefreshToken='" + refreshToken + '\'' +
                '}';
    }

    /**
     * Key names shared with subclass parsing. WX is not a response key but the partner value
     * WeixinBindTask sends.
     */
    public static final class LoginEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
        public static final String RET_DATA = "ret_data";
        public static final String ACCESS_INFO = "access_info";

        public static final String USER_ID = "user_id";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRE_TIME = "expire_time";
        public static final String REFRESH_TOKEN = "refresh_token";

        /**
         * 登录类型
         */
        public static final String WX = "weixin_open";
    }
}
