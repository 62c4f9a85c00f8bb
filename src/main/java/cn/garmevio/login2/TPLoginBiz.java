/*
 * Builds the JSON body for a third-party account bind, posts it with ServerJsonUtil.httpPost and
 * parses the reply through TPLoginInfo.fromJson2. bindTpLogin does this synchronously with an
 * explicit URL, and the bind tasks call it. bindTpLoginAsync reads URL, version and platform from
 * APIConfig and runs the same steps on a new thread. It delivers the result to a callback, on the
 * handler's thread when a handler is given. Either path yields null when the reply cannot be
 * parsed.
 */
package cn.garmevio.login2;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.login2.entity.TPLoginInfo;
import cn.garmevio.login2.entity.TPLoginInfo.TPLoginEntry;

import org.json.JSONObject;

public class TPLoginBiz {

    /**
     * Blocks on the network call, so it must run off the main thread. Optional fields are left out
     * of the body rather than sent as null. An expiresIn of 0 or less drops the expiry key, so
     * callers passing 0 send no expiry.
     */
    public static TPLoginInfo bindTpLogin(String url, String version, String platform, String partner, String openId,
                                          String accessToken, String refreshToken, long expiresIn, String unionId, String signedRequest) {

        JSONObject jData = new JSONObject();
        try {
            jData.put(TPLoginEntry.PARTNER, partner);
            jData.put(TPLoginEntry.OPENID, openId);
            jData.put(TPLoginEntry.ACCESS_TOKEN, accessToken);
            if (refreshToken != null) jData.put(TPLoginEntry.REFRESH_TOKEN, refreshToken);
            if (expiresIn > 0) jData.put(TPLoginEntry.EXPIRES_IN, expiresIn);
            if (signedRequest != null) jData.put(TPLoginEntry.SIGNED_REQUEST, signedRequest);
            if (unionId != null) jData.put(TPLoginEntry.UNION_ID, unionId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String respond = ServerJsonUtil.httpPost(url, version, platform, jData);
        Log.d("TPLoginBiz", "bind: result received");
        return TPLoginInfo.fromJson2(respond);
    }

    /**
     * Nothing happens when callback is null, not even the request. expiresIn arrives as text and
     * is parsed to a long. Only extras whose first element equals the signed-request or union-id
     * key are copied; any other pair is ignored.
     */
    public static void bindTpLoginAsync(final String openId, final String accessToken, final String refreshToken,
                                        final String expiresIn, final String partner, final Handler handler,
                                        final RequestCallback<TPLoginInfo> callback, final Pair<String, String>... extras) {
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jData = new JSONObject();
                    try {
                        jData.put(TPLoginEntry.OPENID, openId);
                        jData.put(TPLoginEntry.ACCESS_TOKEN, accessToken);
                        if (!TextUtils.isEmpty(refreshToken)) {
                            jData.put(TPLoginEntry.REFRESH_TOKEN, refreshToken);
                        }
                        // A non-numeric expiresIn makes parseLong throw, and the catch below
                        // swallows it. The partner and extras that follow are then not added, but
                        // the request is still sent.
                        if (!TextUtils.isEmpty(expiresIn)) {
                            jData.put(TPLoginEntry.EXPIRES_IN, Long.parseLong(expiresIn));
                        }
                        jData.put(TPLoginEntry.PARTNER, partner);

                        if (extras != null) {
                            for (Pair<String, String> extra : extras) {
                                if (extra.first.equals(TPLoginEntry.SIGNED_REQUEST)) {
                                    jData.put(TPLoginEntry.SIGNED_REQUEST, extra.second);
                                }
                                if (extra.first.equals(TPLoginEntry.UNION_ID)) {
                                    jData.put(TPLoginEntry.UNION_ID, extra.second);
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    String respond = ServerJsonUtil.httpPost(config.getTpAuthUrl(), config.getVersion(), config.getPlatform(), jData);
                    Log.d("TPLoginBiz", "bind: result received");
                    final TPLoginInfo info = TPLoginInfo.fromJson2(respond);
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
