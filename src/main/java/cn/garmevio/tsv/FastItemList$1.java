package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.ImageUtils;

class FastItemList$1 implements AsynImgLoader.ControlCallback
{
    FastItemList list;

    /**
     * Sets expireTime to expireDelay ms from now and redraws so the new preview shows. Assumes the
     * key is still in the list.
     */
    public void onLoaded(int key) {
        FastItemList.ItemInfo item = this.list.findItem(key);
        item.expireTime = System.currentTimeMillis() + (long)this.list.expireDelay;
        this.list.invalidate();

    }

    /**
     * tag is a resource id (Integer) or a file path (String); any other tag yields null and
     * nothing is cached. The result is cropped to imageWidth x imageHeight with radius, and the
     * raw decode is recycled unless the crop returned it.
     */
    public Bitmap decode(AsynImgLoader.Item msg) {
        if(msg != null) {
            Bitmap bitmap = null;
            if(msg.tag instanceof Integer) {
                bitmap = BitmapFactory.decodeResource(this.list.getResources(), ((Integer)msg.tag).intValue());
            } else if(msg.tag instanceof String) {
                bitmap = BitmapFactory.decodeFile((String)msg.tag);
            }

            if(bitmap != null) {
                Bitmap newBitmap = ImageUtils.cropToRoundedRect(bitmap, this.list.imageWidth, this.list.imageHeight, this.list.radius);
                if(newBitmap != bitmap) {
                    bitmap.recycle();
                }

                return newBitmap;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
