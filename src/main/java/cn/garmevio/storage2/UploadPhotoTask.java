/*
 * Runnable that uploads one photo's details through AlbumRequest.uploadPhoto and delivers the
 * BaseResponseInfo to the callback. It posts through the handler when one is set, otherwise it
 * calls back on the running thread. All fields must be set before run, and callback must not be
 * null.
 */
package cn.garmevio.storage2;

import android.os.Handler;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

 final class UploadPhotoTask implements Runnable {
    String userId;
    String accessToken;
    String folderId;
    String img;
    String size;
    String width;
    String height;
    String date;
    Handler handler;
    RequestCallback<BaseResponseInfo> callback;

    @Override
    public void run() {
        final BaseResponseInfo info = AlbumRequest.uploadPhoto(userId, accessToken,folderId,img,size,width,height,date);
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
