/*
 * Builds a square thumbnail cell: a 159-unit container holding a centred, center-cropped 135-unit
 * image and a 62-unit delete button pinned top-left, with every size scaled through
 * UtilsIni.getRealPixel. setImage decodes the thumbnail for an ImageInfo and owns that bitmap,
 * recycling the previous one first. release frees the bitmap and drops the child references.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.UtilsIni;

public class ThumbItem extends RelativeLayout {

    public ImageButton deleteButton;
    public ImageView image;

    public ImageStore.ImageInfo imageInfo;

    private Bitmap bitmap;
    private RelativeLayout container;

    public ThumbItem(Context context) {
        super(context);

        LayoutParams lp = new LayoutParams(UtilsIni.getRealPixel(159),
                UtilsIni.getRealPixel(159));
        container = new RelativeLayout(context);
        addView(container, lp);

        lp = new LayoutParams(UtilsIni.getRealPixel(135),
                UtilsIni.getRealPixel(135));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(image, lp);


        lp = new LayoutParams(UtilsIni.getRealPixel(62),
                UtilsIni.getRealPixel(62));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteButton = new ImageButton(context);
        // Right and bottom padding of 20 squeeze the icon into the button's top-left area so it
        // sits over the image corner.
        deleteButton.setPadding(0, 0, UtilsIni.getRealPixel(20), UtilsIni.getRealPixel(20));
        deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteButton.setImages(R.drawable.icon_delete, R.drawable.icon_delete);
        container.addView(deleteButton, lp);
    }

    public void setImage(ImageStore.ImageInfo info) {
        imageInfo = info;
        // The old bitmap is recycled before decoding, so each cell holds at most one thumbnail
        // bitmap; null info just clears the picture.
        recycleBitmap();
        if (imageInfo != null) {
            bitmap = ImageStore.decodeThumb(getContext(), imageInfo);
            image.setImageBitmap(bitmap);
        } else {
            image.setImageBitmap(null);
        }
    }

    public ImageStore.ImageInfo getImage() {
        return imageInfo;
    }

    public void release() {
        recycleBitmap();
        image = null;
        deleteButton = null;
        imageInfo = null;
    }

    private void recycleBitmap() {
        // The view lets go of the bitmap before recycle so it never draws a recycled bitmap.
        image.setImageBitmap(null);
        // The isRecycled check stops a second recycle of an already freed bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
