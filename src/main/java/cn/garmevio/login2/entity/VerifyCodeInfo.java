/*
 * Parses verification-code replies into an optional code and check result, and names the request
 * keys VerifyCodeHelper sends. Unlike the other response types, fromJson lets JSONException escape
 * instead of returning null, so callers must catch it.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeInfo extends BaseResponseInfo {
    public String checkResult;
    public String verifyCode;

    /**
     * A non-200 outer code gives an object holding only that code. With code 200 the envelope
     * fields are read. check_result and code inside ret_data are both optional, so either may be
     * absent without failing the parse.
     */
    public static VerifyCodeInfo fromJson(String json) throws JSONException {
        VerifyCodeInfo info;
        JSONObject jObject = new JSONObject(json);
        int code = jObject.getInt("code");
        if (code == 200) {
            JSONObject data = jObject.getJSONObject("data");
            info = new VerifyCodeInfo();
            int ret_code = data.getInt(VerifyCodeEntry.RET_CODE);
            info.mCode = data.getInt(VerifyCodeEntry.RET_CODE);
            info.mMsg = data.getString(VerifyCodeEntry.RET_MSG);
            info.mNotice = data.getString(VerifyCodeEntry.RET_NOTICE);
            if (ret_code == 0 && data.has(VerifyCodeEntry.RET_DATA)) {
                JSONObject ret_data = data.getJSONObject(VerifyCodeEntry.RET_DATA);
                // This "code" key sits inside ret_data and is separate from the outer "code"
                // status read above.
                if (ret_data.has(VerifyCodeEntry.CODE)) info.verifyCode = ret_data.getString(VerifyCodeEntry.CODE);
                if (ret_data.has(VerifyCodeEntry.CHECK_RESULT))
                    info.checkResult = ret_data.getString(VerifyCodeEntry.CHECK_RESULT);
            }
        } else {
            info = new VerifyCodeInfo();
            info.mCode = jObject.getInt("code");
        }
        return info;
    }

    @Override
    public String toString() {
        return "VerifyCodeInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mCheckResult='" + checkResult + '\'' +
                ", mVerifyCode='" + verifyCode + '\'' +
                '}';
    }

    /**
     * The first six keys are read from replies; ZONE_NUM through TYPE are written into request
     * bodies by VerifyCodeHelper.
     */
    public static final class VerifyCodeEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
        public static final String RET_DATA = "ret_data";

        public static final String CHECK_RESULT = "check_result";
        public static final String CODE = "code";

        public static final String ZONE_NUM = "zone_num";
        public static final String PHONE = "phone";
        public static final String VERIFY_CODE = "verify_code";
        public static final String TYPE = "type";
    }
}
