/*
 * Runnable that fetches one photo's info through AlbumRequest.getPhotoInfo and delivers it to the
 * callback, either through the handler or on the running thread. Its fields must be set before
 * run, and callback must not be null, since it is called unchecked.
 */
package cn.garmevio.storage2;

import android.os.Handler;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.entity.PhotoInfo;

 final class PhotoInfoTask implements Runnable {
    String userId;
    String accessToken;
    String photoId;
    Handler handler;
    RequestCallback<PhotoInfo> callback;

    @Override
    public void run() {
        final PhotoInfo info = AlbumRequest.getPhotoInfo(userId, accessToken,photoId);
        if(handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(info);
                }
            });
        }else{
            callback.onResult(info);
        }
    }
}
