/*
 * Image loader callbacks for the failed-upload grid: they build square thumbnails of thumbSize
 * pixels and put each finished one into its grid cell.
 */
package cn.garmevio.cloudStorage;

import android.graphics.Bitmap;
import android.util.Log;

import cn.garmevio.pagePhotoPicker.ThumbItem;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tsv.AsynImgLoader$ControlCallback;
import cn.garmevio.tsv.AsynImgLoader$Item;
import cn.garmevio.utils.MyBitmapFactoryV2;

class UploadFailAlertDialog$3 implements AsynImgLoader$ControlCallback {
    UploadFailAlertDialog dialog;

    @Override
    public Bitmap makeBitmap(AsynImgLoader$Item item) {
        int size = dialog.thumbSize;
        Bitmap sourceBmp = MyBitmapFactoryV2.decodeBitmap(dialog.getContext(), item.path, 0, 1.0F, size, size);
        Bitmap destBmp = MakeBmp.createBitmap(sourceBmp, size, size, 2, 0, Bitmap.Config.ARGB_8888);
        // The source is recycled only when a new bitmap was made, since only destBmp is kept.
        if(destBmp != sourceBmp) {
            sourceBmp.recycle();
        }

        return destBmp;
    }

    @Override
    public void onImageLoaded(int id) {
        if(dialog.gridView != null) {
            // The boxed id is matched against each cell's Integer tag; a cell not on screen yields
            // null and is skipped.
            ThumbItem item = (ThumbItem) dialog.gridView.findViewWithTag(id);
            if(item != null) {
                Log.v("dlg3", "out uri: " + id);
                item.imageView.setImageBitmap(dialog.imgLoader.getBitmap(id, true));
                dialog.adapter.notifyDataSetChanged();
            }
        }

    }
}
