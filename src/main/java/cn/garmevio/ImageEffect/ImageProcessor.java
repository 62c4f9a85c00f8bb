/*
 * Turns a bitmap into a styled copy by sending an integer effect id to a matching filter routine,
 * and supplies helpers for memory-bounded decoding and for opacity blending. applyEffect picks one
 * branch per id. Branches that need a texture call decodeFitted, which runs decodeSampled to
 * downsample within a heap budget and then scales to the target's exact size; the branch recycles
 * that texture once its filter returns. blendWithOpacity and blendWithOpacityAndConfig paint one
 * bitmap over another on a new canvas. Every member is static, so the two public fields are shared
 * by all callers.
 */
package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.utils.Utils;

public class ImageProcessor {
    /**
     * Public, static and non-final, so one array is shared process-wide and any class can change
     * its elements or replace it.
     */
    public static int[] channelOrder = {3, 2, 1, 0};
    /**
     * Static and writable from anywhere, so every caller in the process sees the same value.
     */
    public static int currentMode = 0;
    /**
     * Returns the filtered bitmap for curEffectId, or the input itself when the id has no case or
     * when the chosen filter throws. Each case starts from the input held in result and reassigns
     * result only if the whole filter expression completes, so a failure never yields a
     * half-processed image. The input is not recycled here, so the caller still owns it alongside
     * any new bitmap a filter returns.
     */
    public static Bitmap applyEffect(Context context, final int curEffectId, Bitmap bitmap)
    {
        // Cases need context to load mask drawables and bitmap for its size, so if either is null
        // the call applies no effect.
        if(null == context || null == bitmap)
            return bitmap;
        Bitmap result = bitmap;


        switch(curEffectId)
        {

            // Catching Throwable also covers OutOfMemoryError from large bitmaps. The trace is
            // printed and result keeps the unfiltered input.
            case 8193:
                try
                {
                    result = filter.applyXProII(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8194:
                try
                {
                    result = filter.applyLomoFi(result);

                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8195:
                try {
                    // The mask is decoded at the source's own width and height, so mask and image
                    // have matching dimensions. It is recycled only after the filter returns,
                    // because the filter reads it, and it is not kept between calls, so every call
                    // decodes it again.
                    Bitmap mask = decodeFitted(context, R.drawable.m1977, result.getWidth(), result.getHeight());

                    result = filter.applyOverlay(result, mask);
                    mask.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8196:
                try
                {
                    result = filter.applyStudio(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8197:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.cnm, result.getWidth(), result.getHeight());

                    result = filter.applyCerbbeanNoon(result, mask);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8198:
                try
                {
                    result = filter.applyPolaroidGreen(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8199:
                try
                {
                    result = filter.applyPolaroidYellow(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8203:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.fire, result.getWidth(), result.getHeight());
                    // sharpen runs on the output of applyColorFeverGray with 14 as its second
                    // argument. If either step throws, result keeps the input rather than the
                    // unsharpened intermediate.
                    result = filter.sharpen(filter.applyColorFeverGray(result, mask), 14);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8204:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.fire3, result.getWidth(), result.getHeight());
                    result = filter.sharpen(filter.applyColorFeverRed(result, mask), 14);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8206:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.fire, result.getWidth(), result.getHeight());
                    // Uses the same fire drawable as case 8203, while case 8204 uses fire3.
                    result = filter.sharpen(filter.applyColorFeverGreen(result, mask), 14);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8210:
                try
                {
                    result = filter.applyXiyang(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case 8213:
                try
                {
                    // This case and the following ones through 12291 each call a filter method
                    // whose name carries the same id, and none of them takes a mask.
                    result = filter.applyEffect8213(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8214:
                try
                {
                    result = filter.applyEffect8214(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8215:
                try
                {
                    result = filter.applyEffect8215(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8217:
                try
                {
                    result = filter.applyEffect8217(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8220:
                try
                {
                    result = filter.applyEffect8220(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8221:
                try
                {
                    result = filter.applyEffect8221(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8222:
                try
                {
                    result = filter.applyEffect8222(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8223:
                try
                {
                    result = filter.applyEffect8223(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8233:
                try
                {
                    result = filter.applyEffect8233(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8234:
                try
                {
                    result = filter.applyEffect8234(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8235:
                try
                {
                    result = filter.applyEffect8235(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8242:
                try
                {
                    result = filter.applyEffect8242(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8243:
                try
                {
                    result = filter.applyEffect8243(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8245:
                try
                {
                    result = filter.applyEffect8245(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8246:
                try
                {
                    result = filter.applyEffect8246(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8249:
                try
                {
                    result = filter.applyEffect8249(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8250:
                try
                {
                    result = filter.applyEffect8250(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8342:
                try
                {
                    result = filter.applyEffect8342(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 12291:
                try
                {
                    result = filter.applyEffect12291(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            // The cases from here on are not in numeric order; a switch matches by value, so their
            // order does not change which branch runs.
            case 8244:
                try
                {

                    Bitmap mask = decodeFitted(context, R.drawable.pro_mask, result.getWidth(), result.getHeight());

                    result = filter.applyPro(result, mask);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8202:
                try
                {
                    // The sketch output is sharpened with 50 as the second argument, larger than
                    // the 14 used by the fever cases.
                    result = filter.sharpen(filter.applySketch(result), 50);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8236:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.pure_white, result.getWidth(), result.getHeight());

                    result = filter.applyPureWhite(result, mask);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;

            case 8237:
                try
                {
                    // Both masks are held at once, so this case needs room for the source plus two
                    // full-size ARGB_8888 masks besides the filter's output. For example, a
                    // 1000x1000 source adds 4,000,000 bytes per mask.
                    Bitmap mask1 = decodeFitted(context, R.drawable.tru_mask1, result.getWidth(), result.getHeight());
                    Bitmap mask2 = decodeFitted(context, R.drawable.tru_mask2, result.getWidth(), result.getHeight());
                    result = filter.applyTrudirectComposite(result, mask1, mask2);
                    mask1.recycle();
                    mask2.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8241:
                try
                {
                    Bitmap mask1 = decodeFitted(context, R.drawable.pink_mask1, result.getWidth(), result.getHeight());
                    Bitmap mask2 = decodeFitted(context, R.drawable.pink_mask2, result.getWidth(), result.getHeight());
                    result = filter.applyPinkWorld(result, mask1,mask2);
                    mask1.recycle();
                    mask2.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8238:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.darkg_mask, result.getWidth(), result.getHeight());
                    result = filter.applyDarkGreen(result, mask);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8247:
                try
                {
                    Bitmap mask = decodeFitted(context, R.drawable.lomo_mask, result.getWidth(), result.getHeight());
                    result = filter.applyLomo2(result, mask);
                    mask.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8229:
                try {
                    Bitmap mask = decodeFitted(context, R.drawable.vivomask, result.getWidth(), result.getHeight());

                    result = filter.applyVivo(result, mask);
                    mask.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8231:
                try
                {
                    result = filter.applyCate(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8232:
                try
                {
                    result = filter.applyScratches(result);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8240:
                try
                {
                    Bitmap mask1 = decodeFitted(context, R.drawable.split_mask1, result.getWidth(), result.getHeight());
                    Bitmap mask2 = decodeFitted(context, R.drawable.split_mask2, result.getWidth(), result.getHeight());
                    result = filter.applySplitGradient(result, mask1, mask2);
                    mask1.recycle();
                    mask2.recycle();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case 8239: {
                try {
                    Bitmap mask1 = decodeFitted(context, R.drawable.simple_elegant1, result.getWidth(), result.getHeight());
                    Bitmap mask2 = decodeFitted(context, R.drawable.simple_elegant2, result.getWidth(), result.getHeight());
                    result = filter.applySimpleElegant(result, mask1, mask2);
                    mask1.recycle();
                    mask2.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            // Unlike 8239, this variant takes no masks.
            case 8230: {
                try {
                    result = filter.applySimpleElegant3(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }


        return result;
    }

    /**
     * Returns a new bitmap with srcBitmap's size and config c, holding srcBitmap with blendBitmap
     * drawn over it at opacity percent. Returns null when either input is null or recycled, or
     * when the source has a zero dimension. blendBitmap is drawn unscaled at the top-left corner,
     * so a larger one is clipped and a smaller one leaves the rest of the source showing. Neither
     * input is recycled.
     */
    public static Bitmap blendWithOpacityAndConfig(Bitmap srcBitmap, Bitmap blendBitmap, int opacity, Bitmap.Config c) {
        if (srcBitmap == null || blendBitmap == null || srcBitmap.isRecycled() || blendBitmap.isRecycled()) {
            return null;
        }
        Bitmap blendedBitmap = null;

        int width = 0;
        int height = 0;
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            width = srcBitmap.getWidth();
            height = srcBitmap.getHeight();
        }
        // Bitmap.createBitmap rejects zero sizes, so this case returns null before allocating.
        if (width == 0 || height == 0) {
            return null;
        }
        try {
            blendedBitmap = Bitmap.createBitmap(width, height, c);
            if (blendedBitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the source object itself comes back unblended. A caller that
            // recycles the source after blending must first check that the result is not that same
            // object.
            return srcBitmap;
        }
        Canvas blendCanvas = new Canvas(blendedBitmap);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // The source is painted first with no Paint, at full opacity, so it forms the opaque
            // base that the blend layer covers.
            blendCanvas.drawBitmap(srcBitmap, 0.0F, 0.0F, null);
        } else {
            if (blendedBitmap != null && !blendedBitmap.isRecycled()) {
                blendedBitmap.recycle();
                blendedBitmap = null;
            }
            return null;
        }
        float alpha = 0;

        Paint paint = new Paint();
        // The float cast binds before the division, so the percentage is not truncated. Opacity 40
        // gives 0.4 * 255 = 102, and 33 gives 84.15, which becomes 84; integer division would give
        // 0 for both.
        alpha = (float) opacity / 100 * 255;
        paint.setAlpha((int) alpha);
        if (blendBitmap != null && !blendBitmap.isRecycled()) {
            blendCanvas.drawBitmap(blendBitmap, 0.0F, 0.0F, paint);
        } else {
            if (blendedBitmap != null && !blendedBitmap.isRecycled()) {
                blendedBitmap.recycle();
                blendedBitmap = null;
            }
            return null;
        }
        blendCanvas.save(Canvas.ALL_SAVE_FLAG);
        blendCanvas.restore();

        return blendedBitmap;
    }

    /**
     * Same as blendWithOpacityAndConfig with ARGB_8888, the config with a full 8-bit alpha channel
     * per pixel.
     */
    public static Bitmap blendWithOpacity(Bitmap srcBitmap, Bitmap blendBitmap, int opacity) {
        return blendWithOpacityAndConfig(srcBitmap, blendBitmap, opacity, Bitmap.Config.ARGB_8888);
    }

    /**
     * source is either a file path (String) or a drawable resource id (Integer); a null source yields
     * null. A first pass with inJustDecodeBounds only reads the dimensions. The second pass
     * decodes with the chosen sample size.
     */
    public static Bitmap decodeSampled(Context context, Object source, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;

        if(null != source)
        {
            BitmapFactory.Options cur_option = new BitmapFactory.Options();
            // In this mode BitmapFactory only fills outWidth and outHeight and returns null, so
            // bitmap is still null after the first pass.
            cur_option.inJustDecodeBounds = true;

            if(source instanceof String)
            {
                bitmap = BitmapFactory.decodeFile((String)source, cur_option);
            }
            else if(source instanceof Integer)
            {
                // context is dereferenced only for resource ids, so a null context is accepted
                // together with a file path.
                bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer)source, cur_option);
            }

            // A requested size below 1 becomes twice the image's own size, which forces the ratio
            // below to 0 and so the sample size to 1. For example, 4000 wide becomes 8000
            // requested, and 4000 / 8000 = 0. The image is then decoded at full resolution unless
            // the memory check intervenes.
            if(reqWidth < 1)
                reqWidth = cur_option.outWidth << 1;
            if(reqHeight < 1)
                reqHeight = cur_option.outHeight << 1;

            // Integer ratios of actual to requested size; the smaller one is taken so neither side
            // is shrunk below its request. Example: 4000x3000 with 1000x1000 requested gives sx 4,
            // sy 3 and a sample size of 3, which yields 1333x1000.
            int sx = cur_option.outWidth / reqWidth;
            int sy = cur_option.outHeight / reqHeight;
            cur_option.inSampleSize = (sx < sy)? sx:sy;
            // A ratio of 0, which arises when the image is smaller than requested, is raised to 1,
            // the value that means no subsampling.
            if(cur_option.inSampleSize < 1)
                cur_option.inSampleSize = 1;

            // Keep the decoded ARGB_8888 bitmap within about 2/13 of the maximum heap
            long free = (long)(Runtime.getRuntime().maxMemory() * 0.1538461595773697);
            // Estimated bytes of the sampled ARGB_8888 bitmap at 4 bytes per pixel, computed in
            // int from left to right. For 4000x3000 at sample size 3 this gives 1333 * 3000 / 3 *
            // 4 = 5,332,000.
            long max = cur_option.outWidth / cur_option.inSampleSize * cur_option.outHeight / cur_option.inSampleSize * 4;
            if (max > free)
            {
                // Over budget, the sample size is recomputed from the full-size byte count alone.
                // It is the square root of full bytes over budget, rounded up, because sampling by
                // n divides each side by n and the area by n squared. The long cast keeps the
                // product from overflowing int. Example: 4000x3000 is 48,000,000 bytes; with a
                // budget of 10,000,000 the root of 4.8 is about 2.19, giving a sample size of 3.
                double inSize = java.lang.Math.sqrt(((double)((long)cur_option.outWidth * cur_option.outHeight * 4)) / free);
                cur_option.inSampleSize = (int)Math.ceil(inSize);
            }

            // The resource branch decodes with these options. The file branch hands
            // Utils.decodeBitmapSampled nothing but the sample size.
            cur_option.inJustDecodeBounds = false;
            cur_option.inDither = true;
            cur_option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if(source instanceof String)
            {
                bitmap = Utils.decodeBitmapSampled((String)source, cur_option.inSampleSize);
            }
            else if(source instanceof Integer)
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer)source, cur_option);
            }
        }

        return bitmap;
    }


    /**
     * Decodes source as decodeSampled does, then passes the result through
     * MakeBmp.scaleAndRotateBitmap with reqWidth and reqHeight. Returns null when nothing could be
     * decoded.
     */
    public static Bitmap decodeFitted(Context context, Object source, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = decodeSampled(context, source, reqWidth, reqHeight);
        if(null != bitmap)
        {
            Bitmap out = MakeBmp.scaleAndRotateBitmap(bitmap, reqWidth, reqHeight, 2, 0, Bitmap.Config.ARGB_8888);
            {
                // The sampled intermediate is recycled here and never returned, so the caller owns
                // only the scaled bitmap. applyEffect recycles each such mask once its filter has
                // returned.
                bitmap.recycle();
                bitmap = out;
            }
        }

        return bitmap;
    }
}
