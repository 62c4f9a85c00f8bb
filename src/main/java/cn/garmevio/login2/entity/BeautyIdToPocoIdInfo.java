/*
 * Parses a server reply that maps one account id to another into public fields. It uses the same
 * envelope as the other response types: outer code 200, then ret_code, ret_msg and ret_notice,
 * then payload fields only when ret_code is 0 and ret_data exists.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class BeautyIdToPocoIdInfo extends BaseResponseInfo {
    public String pocoId;
    public String pwdHash;
    public String accountStatus;

    public String accessToken;
    public String refreshToken;
    public String expireTime;

    /**
     * poco_id, pwd_hash and account_status are required. The nested access_token object is
     * optional, but when present all three of its keys must be, or the whole result becomes null.
     * A non-200 outer code yields an object holding only that code.
     */
    public static BeautyIdToPocoIdInfo fromJson(String json) {
        BeautyIdToPocoIdInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new BeautyIdToPocoIdInfo();
                info.mCode = data.getInt("ret_code");
                info.mMsg = data.getString("ret_msg");
                info.mNotice = data.getString("ret_notice");
                if (info.mCode == 0 && data.has("ret_data")) {
                    JSONObject ret_data = data.getJSONObject("ret_data");
                    info.pocoId = ret_data.getString("poco_id");
                    info.pwdHash = ret_data.getString("pwd_hash");
                    info.accountStatus = ret_data.getString("account_status");
                    if (ret_data.has("access_token")) {
                        JSONObject access_token = ret_data.getJSONObject("access_token");
                        info.accessToken = access_token.getString("access_token");
                        info.refreshToken = access_token.getString("refresh_token");
                        info.expireTime = access_token.getString("expire_time");
                    }
                }
            } else {
                info = new BeautyIdToPocoIdInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }
}
