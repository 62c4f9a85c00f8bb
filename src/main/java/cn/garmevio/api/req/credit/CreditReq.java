/*
 * Adapts a credit response into a CreditInfo for a caller's listener. CreditInfoForwarder receives
 * the CreditInfoWrapper, picks one named object out of its detail, and forwards the result. It
 * passes every other lifecycle event through unchanged.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.listener.ReqListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Has no fields or methods of its own, so nothing can be called through it; it only holds the
 * nested CreditInfoForwarder.
 */
public class CreditReq {
    // 将积分请求的结果转换为 CreditInfo 后转发给外部回调
    static final class CreditInfoForwarder implements ReqListener<CreditInfoWrapper> {
        /**
         * Raw type, so it can take the CreditInfo built in onSuccess even though this class
         * listens for CreditInfoWrapper.
         */
        ReqListener listener;
        /**
         * Holds the text of the last object extracted in onSuccess.
         */
        String json;
        /**
         * Must name the entry in detail to extract before a success arrives.
         */
        String key = null;

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (listener != null) {
                listener.onFailure(call, t);
            }
        }

        @Override
        public void onSuccess(CreditInfoWrapper result) {
            Object detail = result.getDetail();
            try {
                // If detail is null, String.valueOf gives "null", which is not a JSON object, so
                // the catch reports the parse error.
                JSONObject jsonObject = new JSONObject(String.valueOf(detail));
                // For example, with key "daily" and detail
                // {"daily":{"ret_code":0,"credit_value":5,"credit_message":1}}, the inner object
                // text is kept here and becomes creditValue 5.
                json = jsonObject.getJSONObject(key).toString();
                CreditInfo creditInfo = CreditInfo.parse(json);
                // Copies the wrapper's total and its ret code, message and notice onto the parsed
                // info, since parse reads only the detail fields.
                creditInfo.setTotal(result.getTotal());
                creditInfo.setRetCode(result.getRetCode());
                creditInfo.setRetMsg(result.getRetMsg());
                creditInfo.setRetNotice(result.getRetNotice());
                if (listener != null) {
                    listener.onSuccess(creditInfo);
                    // The return skips the error report below, so a success is never followed by
                    // onError.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after a JSONException, or when there is no listener, in which case nothing
            // is sent.
            if (listener != null) {
                listener.onError(-1, "parse json error");
            }
        }
    }
}
