// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in
// and sharing are a platform service that is not rebuilt here.
// The stand-in plays the Weibo app on this device: a post is accepted as it is sent, and the
// answer (ERR_OK, or ERR_FAIL for a post without text or image) goes back to the sending
// activity when it is an IWeiboHandler.Response. Nothing leaves the device.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                final BaseResponse response = new BaseResponse();
                response.transaction = request.transaction;
                boolean hasContent = false;
                if (request instanceof SendMultiMessageToWeiboRequest) {
                    SendMultiMessageToWeiboRequest multi = (SendMultiMessageToWeiboRequest) request;
                    hasContent = multi.multiMessage != null && (multi.multiMessage.mediaObject != null
                            || (multi.multiMessage.textObject != null && multi.multiMessage.textObject.text.length() > 0));
                } else if (request instanceof SendMessageToWeiboRequest) {
                    hasContent = ((SendMessageToWeiboRequest) request).message != null;
                }
                response.errCode = hasContent ? BaseResponse.ERR_OK : BaseResponse.ERR_FAIL;
                if (activity instanceof IWeiboHandler.Response) {
                    final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResponse(response);
                        }
                    });
                }
                return true;
            }
        };
    }
}
