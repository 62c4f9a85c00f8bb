/*
 * Small bitmap helpers; roundCorners hands a bitmap to cropToRoundedRect at its own size, which
 * draws a white rounded mask and then paints the image through it.
 */
package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtils {
    /**
     * Float length of the vector (x, y); example: hypot(3, 4) is 5.
     */
    public static float hypot(float x, float y)
    {
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * 给bitmap设置圆角
     *
     * @param bitmap
     * @param cornerRadius 圆角半径
     * @return 设置圆角后的bitmap
     */
    public static Bitmap roundCorners(Bitmap bitmap, float cornerRadius) {
        // A null bitmap or a radius of 0 or less returns the input itself; otherwise a new bitmap
        // is returned and the original is left as is.
        if (bitmap != null && cornerRadius > 0) {
            bitmap = ImageUtils.cropToRoundedRect(bitmap,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    cornerRadius);
        }
        return bitmap;
    }

    /**
     * 将原图按照width，height的比例居中裁剪出来，并按cornerRadius圆角半径切圆角
     *
     * @param original 原图
     * @param width    目标宽度
     * @param height   目标高度
     * @param cornerRadius  圆角半径
     * @return 裁剪处理后宽高为（widht，height）的图
     */
    public static Bitmap cropToRoundedRect(Bitmap original, int width,
                                           int height, float cornerRadius) {
        Bitmap bmp = null;
        // Returns null for a null or empty source or a non-positive target size.
        if (null != original && original.getWidth() > 0
                && original.getHeight() > 0 && width > 0 && height > 0) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);

            if (cornerRadius > 0)
                canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius,
                        cornerRadius, paint);
            else
                canvas.drawRect(0, 0, width, height, paint);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // SRC_IN keeps the image only where the mask was drawn, which cuts the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Matrix matrix = new Matrix();
            float ratio1 = (float) width / original.getWidth();
            float ratio2 = (float) height / original.getHeight();
            // The larger ratio covers the whole target and crops the overflow. Example: 400x200
            // into 100x100 gives ratios 0.25 and 0.5; scale 0.5 makes it 200x100, and 50 px are
            // cut from each side.
            float ratio = ratio1 > ratio2 ? ratio1 : ratio2;

            // The image is centred at its own size first, then scaled about the target's centre,
            // so it stays centred.
            matrix.postTranslate((width - original.getWidth()) / 2f,
                    (height - original.getHeight()) / 2f);
            matrix.postScale(ratio, ratio, width / 2f, height / 2f);

            canvas.drawBitmap(original, matrix, paint);
        }
        return bmp;
    }
}
