/*
 * Gson model for the login response, mapping JSON keys to fields through SerializedName. The
 * nested AccessInfoEntity holds the token data, and toString on either prints every field.
 */
package cn.garmevio.api.req.oauth;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回结果
 */
public class OauthInfo extends BaseRespInfo{
    @SerializedName("access_info")
    private AccessInfoEntity accessInfo;

    private String status;
    /**
     * Gson calls the implicit no-arg constructor, so when the response has no user_id this stays
     * -1, which tells it apart from a real id.
     */
    @SerializedName("user_id")
    private int userId = -1;

    @Override
    public String toString() {
        // accessInfo and status both print as null when absent.
        return "UserInfo{" +
                "accessInfo=" + accessInfo +
                ", status='" + status + '\'' +
                ", userId=" + userId +
                '}';
    }

    /**
     * Its int fields read 0 when their keys are missing. The token strings stay null.
     */
    public static class AccessInfoEntity {
        @SerializedName("user_id")
        private int userId;

        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("expire_time")
        private int expireTime;

        @SerializedName("refresh_token")
        private String refreshToken;

        @SerializedName("app_id")
        private int appId;

        @SerializedName("add_time")
        private int addTime;

        @SerializedName("update_time")
        private int updateTime;

        @Override
        public String toString() {
            return "AccessInfoEntity{" +
                    "userId=" + userId +
                    ", accessToken='" + accessToken + '\'' +
                    ", expireTime=" + expireTime +
                    ", refreshToken='" + refreshToken + '\'' +
                    ", appId=" + appId +
                    ", addTime=" + addTime +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }
}
