/*
 * Decodes an image file into a thumbnail of exactly the requested size, cropped to fill it and
 * turned by the file's EXIF rotation. The file is first read for its bounds to choose a
 * subsampling factor, then decoded. The result is scaled to cover, centred and rotated onto a new
 * RGB_565 bitmap. A missing file, a failed decode or any exception yields null.
 */
package cn.garmevio.PickImages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.garmevio.utils.Utils;

import java.io.File;

public class ImageUtils
{
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap result = decodeFittedBitmap(path, reqWidth, reqHeight);

        return result;
    }
    public static Bitmap decodeFittedBitmap(String path, int decodeWidth, int decodeHeight) {
        Bitmap result = null;
        try {
            int degrees = Utils.getExifRotation(path);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            //首先获取图片的尺寸大小
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            // For a 4000x3000 photo at 114x114 with no rotation, W = 35 and H = 26, so
            // inSampleSize is 26, which the decoder rounds down to 16, giving about 250x187.
            // Taking the smaller ratio keeps both sides at least as large as requested. Both sides
            // must be larger than requested, otherwise no subsampling is applied.
            if (degrees % 180 == 0) {
                if (opts.outWidth > decodeWidth && opts.outHeight > decodeHeight) {
                    int W = opts.outWidth / decodeWidth;
                    int H = opts.outHeight / decodeHeight;

                    opts.inSampleSize = W < H ? W : H;
                }
            } else {
                // A quarter-turn rotation swaps the roles, so the stored width is compared with
                // the requested height.
                if (opts.outWidth > decodeHeight && opts.outHeight > decodeWidth) {
                    int W = opts.outWidth / decodeHeight;
                    int H = opts.outHeight / decodeWidth;

                    opts.inSampleSize = W < H ? W : H;
                }
            }

            //设置一些基本参数
            opts.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565; // 565表示：2个bytes
            //decode文件
            Bitmap oldBit = BitmapFactory.decodeFile(path, opts);
            if (oldBit == null) {
                return null;
            }
            // The larger ratio makes the image cover the target and crops the excess: in the
            // example above, max(114/250, 114/187) is about 0.61.
            float scale;
            if (degrees % 180 == 0) {
                float scaleX = (float)decodeWidth / oldBit.getWidth();
                float scaleY = (float)decodeHeight / oldBit.getHeight();
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            } else {
                float scaleX = (float)decodeWidth / oldBit.getHeight();
                float scaleY = (float)decodeHeight / oldBit.getWidth();
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            result = Bitmap.createBitmap(decodeWidth, decodeHeight,
                    Bitmap.Config.RGB_565);
            // Centres the decoded bitmap on the target (-68 and -36 in the example). Scaling and
            // rotating then pivot on the target's centre, so the image stays centred.
            int tranX = (decodeWidth - oldBit.getWidth()) / 2;
            int tranY = (decodeHeight - oldBit.getHeight()) / 2;
            Matrix matrix = new Matrix();
            matrix.postTranslate(tranX, tranY);
            matrix.postScale(scale, scale, decodeWidth / 2, decodeHeight / 2);
            matrix.postRotate(degrees, decodeWidth / 2, decodeHeight / 2);
            Canvas canvas = new Canvas(result);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(oldBit, matrix, null);
        } catch (Exception e) {
            // Any exception during decoding or drawing yields null instead of propagating.
            result = null;
        }

        return (result);
    }

}
