package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class AsynImgLoader$2 extends Handler
{
    AsynImgLoader loader;

    /**
     * Each message pops one queued item. A key that is already cached is skipped, so repeated
     * requests for the same key decode it only once.
     */
    @Override
    public void handleMessage(Message msg) {
        AsynImgLoader.Item item = (AsynImgLoader.Item)this.loader.queue.pop();
        if(item != null) {
            Bitmap bitmap = this.loader.getBitmap(item.key, false);
            if(bitmap == null && this.loader.callback != null) {
                bitmap = this.loader.callback.decode(item);
                if(bitmap != null) {
                    item.bitmap = bitmap;
                    // The item is cached before the notify is sent, so onLoaded can already read
                    // the bitmap through getBitmap.
                    this.loader.putItem(item);
                    Message notifyMsg = this.loader.notifyHandler.obtainMessage();
                    notifyMsg.obj = item;
                    this.loader.notifyHandler.sendMessage(notifyMsg);
                }
            }
        }

    }
}
