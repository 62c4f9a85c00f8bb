/*
 * Handler that turns MyHttpMultipartPost's numbered messages into calls on the post's
 * HttpCallBack, run on the thread this Handler is bound to.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

/**
 * Dispatches the upload thread's messages on the handler's thread. post must be set first.
 * Messages 1-3 and 6 are dropped while no callback is set.
 */
class PostResponseHandler extends Handler {
    MyHttpMultipartPost post;
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // obj is the Object[] built by the upload thread; its layout in each case must
                // match what that thread sends.
                Object[] response = (Object[]) msg.obj;
                if (post.callback != null) post.callback.onSuccess((String) response[0]);
                break;
            }
            case 2: {
                Object[] response = (Object[]) msg.obj;
                if (post.callback != null) post.callback.onFailure((Integer) response[0], (String) response[1]);
                break;
            }
            case 3: {
                Object[] response = (Object[]) msg.obj;
                if (post.callback != null) post.callback.onError((Throwable) response[0], (Integer) response[1], (String) response[2]);
                break;
            }
            // No null check here; the upload thread sends message 4 only when its callback is set.
            case 4:
                post.callback.onCancel();
                break;
            // Expects an HttpURLConnection in obj and a non-null callback.
            case 5: //表示已经连接，即将上传文件
                post.callback.onConnected((HttpURLConnection) msg.obj);
                break;

            case 6:
                if (post.callback != null) {
                    // temp[0] is the total size and temp[1] the bytes sent so far.
                    long[] temp = (long[]) msg.obj;
                    post.callback.onProgress(temp[0], temp[1]);
                }
                break;
            default:
                break;
        }
    }
}
