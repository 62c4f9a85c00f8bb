/*
 * Requests and checks verification codes for a phone number. getVerifyCode and checkVerifyCode
 * post a JSON body of zone number, phone, type and, for checking, the entered code, then parse the
 * reply with VerifyCodeInfo.fromJson. getVerifyCodeTask and checkVerifyCodeAsync wrap them on a
 * new thread, taking endpoints, version and platform from APIConfig. They pass the result to a
 * callback, on the handler's thread when one is given. Only the send path returns a cancellable
 * RequestTask.
 */
package cn.garmevio.login2;

import android.os.Handler;
import android.util.Log;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.login2.entity.VerifyCodeInfo;
import cn.garmevio.login2.entity.VerifyCodeInfo.VerifyCodeEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeHelper {

    /**
     * Blocking. Returns null when the reply is null, empty or fails to parse. Otherwise it returns
     * whatever fromJson builds, which may carry a non-zero code from the server.
     */
    public static VerifyCodeInfo getVerifyCode(String url, String version, String platform, String zoneNum, String phone, @VerifyCodeType String type) {

        JSONObject jData = new JSONObject();
        try {
            // an empty zone number falls back to "86"
            jData.put(VerifyCodeEntry.ZONE_NUM, zoneNum != null && zoneNum.length() > 0 ? zoneNum : "86");
            jData.put(VerifyCodeEntry.PHONE, phone);
            jData.put(VerifyCodeEntry.TYPE, type);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String respond = ServerJsonUtil.httpPost(url, version, platform, jData);
        // The length check keeps an empty reply from reaching fromJson. fromJson throws
        // JSONException instead of catching it, so that error is logged here and also ends in the
        // null return.
        if (respond != null && respond.length() > 0) {
            try {
                return VerifyCodeInfo.fromJson(respond);
            } catch (JSONException e) {
                Log.e("LoginBiz", "getVerifyCode: parse json error -> ", e);
            }
        }
        return null;
    }

    /**
     * Returns null without starting anything when callback is null. Otherwise the task is already
     * running on its own thread when returned, so the caller can only cancel it. Cancellation is
     * checked before the request, before delivering on the worker thread and again inside the
     * posted runnable. A cancel that lands while the reply is queued on the handler therefore
     * still suppresses the callback, but a request already in flight is not interrupted.
     */
    public static RequestTask getVerifyCodeTask(final String zoneNum, final String phone, final @VerifyCodeType String type, final Handler handler,
                                                final RequestCallback<VerifyCodeInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        final VerifyCodeInfo info = VerifyCodeHelper.getVerifyCode(config.getSendSmsVerifyCodeUrl(), config.getVersion(), config.getPlatform(), zoneNum, phone, type);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(info);
                                    }
                                }
                            });
                        } else if (!isCancelled()) {
                            callback.onResult(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * Same flow as getVerifyCode with the entered code added to the body. The same empty-zone
     * fallback and null-on-failure rules apply.
     */
    public static VerifyCodeInfo checkVerifyCode(String url, String version, String platform, String zoneNum, String phone, String verifyCode,
                                                 @VerifyCodeType String type) {
        JSONObject jData = new JSONObject();
        try {
            jData.put(VerifyCodeEntry.ZONE_NUM, zoneNum != null && zoneNum.length() > 0 ? zoneNum : "86");
            jData.put(VerifyCodeEntry.PHONE, phone);
            jData.put(VerifyCodeEntry.VERIFY_CODE, verifyCode);
            jData.put(VerifyCodeEntry.TYPE, type);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String respond = ServerJsonUtil.httpPost(url, version, platform, jData);
        if (respond != null && respond.length() > 0) {
            try {
                return VerifyCodeInfo.fromJson(respond);
            } catch (JSONException e) {
                Log.e("LoginBiz", "checkVerifyCode: parse json error -> ", e);
            }
        }
        return null;
    }

    /**
     * Unlike getVerifyCodeTask, this returns nothing and cannot be cancelled; a null callback
     * skips the request entirely.
     */
    public static void checkVerifyCodeAsync(final String zoneNum, final String phone, final String verifyCode, final @VerifyCodeType String type,
                                            final Handler handler, final RequestCallback<VerifyCodeInfo> callback) {
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VerifyCodeInfo info = VerifyCodeHelper.checkVerifyCode(config.getCheckSmsVerifyCodeUrl(), config.getVersion(), config.getPlatform(),
                            zoneNum, phone, verifyCode, type);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(info);
                            }
                        });
                    } else {
                        callback.onResult(info);
                    }
                }
            }).start();
        }
    }

}
