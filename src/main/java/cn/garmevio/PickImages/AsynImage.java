/*
 * Declares the callback contract for asynchronous image loads: one method receives the decoded
 * bitmap, the other receives the failure cause.
 */
package cn.garmevio.PickImages;

import android.graphics.Bitmap;

public interface AsynImage
{

    public static interface ImageLoaderCallback {

        /**
         * 当图片加载成功时触发该事件
         */
        public void onLoadSucceeded(String imageUrl, Bitmap loadedImage);

        /**
         * 当图片加载失败时触发该事件
         */
        public void onLoadFailed(String imageUrl, Throwable failReason);
    }
}
