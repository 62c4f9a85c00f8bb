/*
 * Sends the partner-login check and the user/mobile binding request to the server and parses their
 * replies. Each synchronous method packs its arguments into a JSONObject, sends it with
 * ServerJsonUtil.httpGet using the URL, version and platform from APIConfig, and returns the
 * parsed result, which may be null. Each Async variant runs the matching synchronous method on a
 * new thread and hands the result to the callback. The result is posted through the Handler when
 * one is given, otherwise the callback is called directly on that worker thread.
 */
package cn.garmevio.httpService.checkTPAndRelatePhone;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TPLoginRequest {
    /**
     * Blocks the calling thread for the whole HTTP round trip. The result is whatever
     * CheckTPInfo.fromJson makes of the response text, so null means an empty response, an outer
     * code other than 200, or a reply that failed to parse.
     */
    public static CheckTPInfo checkTPInfo(String openid, String partner, boolean checkMobile) {
        JSONObject params = new JSONObject();
        try {
            params.put("openid", openid);
            params.put("partner", partner);
            params.put("b_check_mobile", checkMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIConfig cfg = APIConfig.getInstance();
        String result = ServerJsonUtil.httpGet(cfg.getCheckPartnerLoginAccountUrl(), cfg.getVersion(), cfg.getPlatform(), params);
        return CheckTPInfo.fromJson(result);
    }

    /**
     * With a null callback no thread is started and no request is sent; otherwise the callback
     * receives the result once, null included.
     */
    public static void checkTPInfoAsync(final String openid, final String partner, final boolean checkMobile, final Handler handler, final RequestCallback<CheckTPInfo> callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CheckTPInfo result = checkTPInfo(openid, partner, checkMobile);
                    // Posting to the Handler runs the callback on that Handler's thread; without
                    // one, the callback runs on the worker thread that made the request.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the user id, password, nickname, verification-code flag and code, mobile and zone
     * number to the user-bind-mobile URL, and parses the reply with BaseResponseInfo.parse; like
     * checkTPInfo, it blocks for the whole request.
     */
    public static BaseResponseInfo registerUser(String userId, String password, String nickname, boolean checkVerifyCode, String verifyCode, String mobile, String zoneNum) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("password", password);
            params.put("nickname", nickname);
            params.put("b_check_verify_code", checkVerifyCode);
            params.put("verify_code", verifyCode);
            params.put("mobile", mobile);
            params.put("zone_num", zoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIConfig cfg = APIConfig.getInstance();
        String result = ServerJsonUtil.httpGet(cfg.getUserBindMobileUrl(), cfg.getVersion(), cfg.getPlatform(), params);
        return BaseResponseInfo.parse(result);
    }

    /**
     * Follows the same threading contract as checkTPInfoAsync: no callback means no request, and
     * the result is delivered through the Handler when one is given.
     */
    public static void registerUserAsync(final String userId, final String password, final String nickname, final boolean checkVerifyCode, final String verifyCode, final String mobile, final String zoneNum, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo result = registerUser(userId, password, nickname, checkVerifyCode, verifyCode, mobile, zoneNum);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }
}
