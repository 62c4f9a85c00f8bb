package cn.garmevio.tsv;

import android.os.Handler;
import android.os.Message;

class AsynImgLoader$1 extends Handler
{
    AsynImgLoader loader;

    /**
     * Runs on notifyHandler. Results that arrive after running is cleared are dropped, so onLoaded
     * is not called after a stop.
     */
    @Override
    public void handleMessage(Message msg) {
        if(this.loader.running) {
            AsynImgLoader.Item item = (AsynImgLoader.Item)msg.obj;
            if(item != null && this.loader.callback != null) {
                this.loader.callback.onLoaded(item.key);
            }
        }

    }
}
