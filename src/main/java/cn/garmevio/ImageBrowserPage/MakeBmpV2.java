/*
 * Decodes a bitmap from a file path, a resource ID or a byte array in two passes. The first is a
 * bounds-only decode; the second is the real decode, with an inSampleSize chosen so the result
 * fits a requested box and a memory budget. The budget is the smaller of the heap limit and
 * Utils.getAvailableMemory, each scaled by the static memRatio, which a static block lowers on
 * small heaps. If the real decode throws OutOfMemoryError, the sample size grows by one and the
 * decode repeats.
 */
package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.Utils;

public class MakeBmpV2 {
    private static String TAG = MakeBmpV2.class.getSimpleName();

    public static class MyRect {
    }

    /**
     * 加载位图到内存
     *
     * @param source  可是图片资源路径.整型资源ID,byte[]
     */
    public static Bitmap decodeSampledBitmap(Context context, Object source, int rotation, float direct_ratio, int max_w, int max_h, Bitmap.Config config) {
        Bitmap bitmap = null;
        // Integer division rounds toward zero to a multiple of 90: 135 becomes 90 and -45 becomes
        // 0.
        rotation = rotation / 90 * 90;

        // A null source returns null; a source of any other type decodes nothing, leaves the loop
        // on its first pass and also returns null.
        if (source != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            if (source instanceof String) {
                BitmapFactory.decodeFile((String) source, opts);
            } else if (source instanceof Integer) {
                BitmapFactory.decodeResource(context.getResources(), (Integer) source, opts);
            } else if (source instanceof byte[]) {
                byte[] img = (byte[]) source;

                BitmapFactory.decodeByteArray(img, 0, img.length, opts);
            }

            opts.inSampleSize = 1;
            int target_w = opts.outWidth;
            int target_h = opts.outHeight;

            // For 90 or 270 degrees the two sides are swapped without a temporary: starting from
            // 400×300, w becomes 700, h becomes 400 and w becomes 300, giving 300×400. Rotation
            // only affects this size calculation; no pixels are rotated here.
            if (rotation % 180 != 0) {
                target_w = target_w + target_h;
                target_h = target_w - target_h;
                target_w = target_w - target_h;
            }

            // With no limits at all, the sample size stays 1, and only the memory check below can
            // raise it.
            if (max_w < 1 && max_h < 1) {
                opts.inSampleSize = 1;
            } else {
                // A missing limit defaults to twice the image's side, so only the other limit
                // constrains the result.
                if (max_w < 1) {
                    max_w = target_w << 1;
                }
                if (max_h < 1) {
                    max_h = target_h << 1;
                }

                // A non-positive ratio means the image's own width-to-height ratio is used.
                if (direct_ratio <= 0) {
                    direct_ratio = (float) target_w / (float) target_h;
                }

                // Fits the ratio into the max box: a 1000×1000 box with ratio 2 gives 2000 wide,
                // which is capped to 1000×500; a 4000×2000 image then has both ratios equal to 4,
                // so inSampleSize is 4.
                float new_w = max_h * direct_ratio;
                float new_h = max_h;
                if (new_w > max_w) {
                    new_w = max_w;
                    new_h = max_w / direct_ratio;
                }

                float w_ratio = target_w / new_w;
                float h_ratio = target_h / new_h;
                // The smaller ratio is taken and truncated, so neither decoded side ends up
                // smaller than the fitted box.
                opts.inSampleSize = (int) (w_ratio < h_ratio ? w_ratio : h_ratio);
                if (opts.inSampleSize < 1) opts.inSampleSize = 1;

            }

            //计算适合内存的inSampleSize
            long max_mem = (long) (Runtime.getRuntime().maxMemory() * memRatio);
            long tmp_mem = (long) (Utils.getAvailableMemory(context) * memRatio);

            if (max_mem >= tmp_mem) {
                max_mem = tmp_mem;
            }
            PLog.logVerbose(TAG, "2 maxMem  " + max_mem);
            //简单处理，不做其它格式的计算内存。
            int pix_memSize = 4;
            if (config == Bitmap.Config.ARGB_8888) {
                pix_memSize = 4;
            } else {
                pix_memSize = 2;
            }
            // Estimated decoded size; for example, 4000×3000 at sample 1 with 4 bytes per pixel is
            // 48,000,000.
            long imgmem = target_w / opts.inSampleSize * target_h / opts.inSampleSize * pix_memSize;
            PLog.logVerbose(TAG, "imgMem  " + imgmem);
            if (imgmem > max_mem) {
                // Over budget, the sample is recomputed from the full-size pixel count using long
                // arithmetic so the product cannot overflow: 48,000,000 against a budget of
                // 16,000,000 gives 3, whose square root rounds up to 2.
                double pre_sizecompress = (double) ((long) opts.outWidth * opts.outHeight * pix_memSize) / (double) max_mem;
                opts.inSampleSize = (int) Math.ceil(Math.sqrt(pre_sizecompress));
                PLog.logVerbose(TAG, "opts.inSampleSize  " + opts.inSampleSize);
            }

            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = config;
            boolean try_tag = true;
            // The loop ends on any decode that returns, including a null result; each
            // OutOfMemoryError raises the sample size by one and tries again.
            while (try_tag) {
                //循环强制解析图片
                try {
                    if (source instanceof String) {
                        PLog.logVerbose(TAG, "解析图片 " + " img " + source + " " + opts.inSampleSize);
                        bitmap = BitmapFactory.decodeFile((String) source, opts);
                    } else if (source instanceof Integer) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) source, opts);
                    } else if (source instanceof byte[]) {
                        byte[] img = (byte[]) source;

                        bitmap = BitmapFactory.decodeByteArray(img, 0, img.length, opts);
                    }
                    try_tag = false;
                } catch (OutOfMemoryError e) {
                    PLog.logVerbose(TAG, " 失败再缩小，直到能解析为止  opts.inSampleSize  " + (opts.inSampleSize + 1));
                    opts.inSampleSize += 1;
                    try_tag = true;
                }
            }
        }

        return bitmap;
    }

    /**
     * Fraction of memory budgeted for one decoded bitmap.
     */
    public static float memRatio = 1f / 16f;

    static {
        // Static initializers run in textual order, so this check overrides the 1/16 above: a heap
        // limit whose whole-megabyte count is 64 or less gives 1/24.
        if (Runtime.getRuntime().maxMemory() / (1024 * 1024) <= 64) {
            memRatio = 1 / 24f;
        }
    }
}
