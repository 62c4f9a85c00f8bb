/*
 * Loads a user-chosen image into the inherited preview with scale mode 3 and a maximum scale of 4,
 * and records the size it was measured at. On request it draws the inherited shape.bmp through the
 * inherited matrix and paint onto a white canvas of that measured size. getPreviewBitmap returns
 * that snapshot as is. getCroppedIcon passes it through composeIcon, which fits it to the
 * qr_img_bg resource, mattes it against that resource with filter.applyShapeMatting, and draws the
 * result inset by 10 pixels over the resource stretched to the requested size. A measure pass must
 * happen before either getter, and the inherited shape must be set.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;

/**
 * 二维码选择小图片，并在显示时将其裁减
 */
public class CutQRIconView extends SimplePreviewV2
{
    /**
     * Created on the first composeIcon call and reused on later calls; it adds anti-aliasing and
     * bitmap filtering to the composing canvas.
     */
    private DrawFilter drawFilter2;
    private Context context2;

    /**
     * Set in onMeasure and used as the snapshot size in both getters; before the first measure
     * pass both are 0, and Bitmap.createBitmap rejects a zero width or height.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Decoded again from qr_img_bg on every composeIcon call and recycled at the end of it, so
     * between calls this field holds a recycled bitmap that the next call's recycleBitmap skips.
     */
    private Bitmap backgroundBitmap;
    public CutQRIconView(Context context)
    {
        super(context);
            this.context2 = context;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth=measureSpecToSize(widthMeasureSpec);
        viewHeight=measureSpecToSize(heightMeasureSpec);
    }

    /**
     * AT_MOST and EXACTLY both yield the offered size, so a parent offering at most 510 px gives
     * 510; UNSPECIFIED yields 0.
     */
    private int measureSpecToSize(int measureSpec){
        int result=0;
        int specMode=MeasureSpec.getMode(measureSpec);
        int specSize=MeasureSpec.getSize(measureSpec);
        switch(specMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result=specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result=0;
                break;
        }
        return result;
    }

    @Override
    public void setImageSource(Object o)
    {
        // The scale settings are applied before the source is handed to the parent, and maxScale
        // is written afterwards only when shape is non-null.
        super.setScaleMode(3);
        super.setGifAsJpgOrPng(true);
        super.setImageSource(o);
        if(shape != null)
        {
            shape.maxScale = 4;
        }
    }
    /**
     * Same as setImageSource except that setGifAsJpgOrPng is not called, so that setting keeps its
     * current value.
     */
    public void setPreviewSource(Object o){
        super.setScaleMode(3);
        super.setImageSource(o);
        if(shape != null)
        {
            shape.maxScale = 4;
        }
    }
    /**
     * The snapshot shows the image exactly as it is currently zoomed and panned in the view, over
     * white. Returns null when shape.bmp is missing or recycled, because composeIcon returns null
     * for a null input.
     */
    public Bitmap getCroppedIcon(int targetSizeX,int targetSizeY)
    {
        Bitmap bmp =null;
        if(shape.bmp != null && !shape.bmp.isRecycled())
        {
            int _w = viewWidth;
            int _h = viewHeight;
            bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);
            c.drawBitmap(shape.bmp, matrix, paint);
        }
        return composeIcon(bmp,targetSizeX,targetSizeY);
    }
    /**
     * Gives the uncomposed view-sized snapshot, or null when no live bitmap is loaded; the
     * returned bitmap is new and belongs to the caller.
     */
    public Bitmap getPreviewBitmap(int targetSizeX,int targetSizeY){
        Bitmap bmp =null;
        if(shape.bmp != null && !shape.bmp.isRecycled())
        {
            int _w = viewWidth;
            int _h = viewHeight;
            bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);
            c.drawBitmap(shape.bmp, matrix, paint);
        }
        return bmp;
    }




    /**
     * Consumes userBitmap: when it is live and the background decodes, the input (and any scaled
     * copy of it) is recycled. It returns null if the input is null or recycled, or if the
     * background fails to decode.
     */
    private Bitmap composeIcon(Bitmap userBitmap,int targetSizeX,int targetSizeY)
    {
        Bitmap maskBitmap = null;

        //蒙版
        if(userBitmap != null && !userBitmap.isRecycled())
        {
            recycleBitmap(this.backgroundBitmap);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.qr_img_bg);

            if(             backgroundBitmap != null && !     backgroundBitmap.isRecycled())
            {
                // The snapshot is scaled to the background's exact size before matting; for
                // example, a 510x510 snapshot with a 300x300 background becomes 300x300.
                if(userBitmap.getWidth() != backgroundBitmap.getWidth() || userBitmap.getHeight() != backgroundBitmap.getHeight())
                {
                    Bitmap snapshot = userBitmap;
                    userBitmap = Bitmap.createScaledBitmap(userBitmap, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), true);
                    // The snapshot belongs to this method, so it is recycled once the scaled copy
                    // replaces it. The identity check keeps it from being recycled if the same
                    // instance came back.
                    if(userBitmap != snapshot)
                    {
                        recycleBitmap(snapshot);
                    }
                }

                Bitmap mattedBitmap = filter.applyShapeMatting(userBitmap, backgroundBitmap);
                // A mutable ARGB_8888 copy is taken, so the intermediate matte can be recycled.
                // The intermediate is recycled only when it is neither of the inputs, which are
                // handled separately.
                maskBitmap = mattedBitmap.copy(Bitmap.Config.ARGB_8888,true);
                if(mattedBitmap != userBitmap && mattedBitmap != backgroundBitmap)
                {
                    recycleBitmap(mattedBitmap);
                }
                recycleBitmap(userBitmap);
            }
        }

        //合图
        if(maskBitmap == null)
        {
            return null;
        }
        // The matte is scaled to leave a 10-pixel margin on each side; for a 200x200 target and a
        // 300x300 background, both factors are 180/300 = 0.6, and after the 10-pixel translation
        // the matte spans 10 to 190.
        float floatX = 1.0f * (targetSizeX-20) / backgroundBitmap.getWidth();
        float floatY = 1.0f * (targetSizeY-20) / backgroundBitmap.getHeight();
        if(this.drawFilter2 == null)
        {
            this.drawFilter2 = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        Matrix maskMatrix = new Matrix();
        maskMatrix.postScale(floatX,floatY);
        maskMatrix.postTranslate(10,10);

        Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);

        Bitmap re = Bitmap.createBitmap(targetSizeX,targetSizeY,Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(re);
        cv.setDrawFilter(this.drawFilter2);
        cv.drawARGB(0,0,0,0);
        // The background is stretched to fill the whole target, and the matte is drawn over it
        // through maskMatrix.
        cv.drawBitmap(backgroundBitmap,null,new RectF(0,0,targetSizeX,targetSizeY),iconPaint);
        cv.drawBitmap(maskBitmap,maskMatrix,iconPaint);

        //回收
        recycleBitmap(backgroundBitmap);
        recycleBitmap(maskBitmap);

        return re;
    }

    private void recycleBitmap(Bitmap bmp)
    {
        if(bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
        }
    }
}
