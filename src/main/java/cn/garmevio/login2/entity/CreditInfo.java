/*
 * Parses a credit query reply into public fields and prints them through toString. fromJson
 * follows the shared envelope: outer code 200, then ret_code, ret_msg and ret_notice from data.
 * The credit fields come from ret_data only when ret_code is 0.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class CreditInfo extends BaseResponseInfo {

    public String creditValue;
    public String creditMessage;
    public String creditDetail;

    /**
     * credit_value is required and credit_message optional, so a reply lacking credit_value
     * returns null rather than a partial object. For
     * {"code":200,"data":{"ret_code":2,"ret_msg":"m","ret_notice":"n"}} the result has mCode 2 and
     * no credit fields. Any parse failure also returns null.
     */
    public static CreditInfo fromJson(String json) {
        CreditInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new CreditInfo();
                info.mCode = data.getInt(CreditEntry.RET_CODE);
                info.mMsg = data.getString(CreditEntry.RET_MSG);
                info.mNotice = data.getString(CreditEntry.RET_NOTICE);
                if (info.mCode == 0 && data.has(CreditEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(CreditEntry.RET_DATA);
                    info.creditValue = ret_data.getString(CreditEntry.CREDIT_VALUE);
                    if (ret_data.has(CreditEntry.CREDIT_MESSAGE)) {
                        info.creditMessage = ret_data.getString(CreditEntry.CREDIT_MESSAGE);
                    }
                }
            } else {
                info = new CreditInfo();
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
        return "CreditInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mValue='" + creditValue + '\'' +
                ", mMessage='" + creditMessage + '\'' +
                ", mDetail='" + creditDetail + '\'' +
                '}';
    }

    /**
     * Key names for fromJson; the first four are read from data, the last two from ret_data.
     */
    public static final class CreditEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
        public static final String RET_DATA = "ret_data";

        public static final String CREDIT_VALUE = "credit_value";
        public static final String CREDIT_MESSAGE = "credit_message";
    }
}
