/*
 * Runs one third-party bind using the package-set fields, with partner LoginEntry.WX and an expiry
 * of 0, which is left out of the body. unionId is forwarded and sent only when non-null. The
 * TPLoginInfo reply goes to callback, posted through handler when set; config and callback must be
 * assigned before run.
 */
package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.LoginInfo.LoginEntry;
import cn.garmevio.login2.entity.TPLoginInfo;

final class WeixinBindTask implements Runnable {
    String openId;
    String accessToken;
    String refreshToken;
    String unionId;
    Handler handler;
    RequestCallback callback;
    APIConfig config;

    @Override
    public void run() {
        final TPLoginInfo info = TPLoginBiz.bindTpLogin(config.getTpAuthUrl(), config.getVersion(), config.getPlatform(), LoginEntry.WX,
                openId, accessToken, refreshToken, 0, unionId, null);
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
