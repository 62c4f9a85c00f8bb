/*
 * Runs one third-party bind off the caller's thread. run() forwards the package-set fields to
 * TPLoginBiz.bindTpLogin with partner "sina" and an expiry of 0, so no expiry, union id or signed
 * request is sent. It then hands the TPLoginInfo to callback, posted through handler when one is
 * set.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.TPLoginInfo;

final class SinaBindTask implements Runnable {
    String openId;
    String accessToken;
    String refreshToken;
    Handler handler;
    RequestCallback callback;
    APIConfig config;

    @Override
    public void run() {
        final TPLoginInfo info = TPLoginBiz.bindTpLogin(config.getTpAuthUrl(), config.getVersion(), config.getPlatform(), "sina",
                openId, accessToken, refreshToken, 0, null, null);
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
}
