/*
 * Decodes images into Bitmaps under pixel and memory limits, and measures a bitmap's compressed
 * size. decodeSampledFile halves a file's resolution until it fits a fixed pixel count.
 * decodeBitmapWithOptions derives a sample size from a rotation, an aspect ratio and width and
 * height limits, caps it by a fraction of the heap, and retries with larger samples after an
 * OutOfMemoryError. decodeBitmap makes the same call with fresh options, and getBitmapSizeKb
 * compresses into memory and reports the length in kilobytes.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * @description 有关Bitmap需求的工具类。
 */
public class BitmapUtils {
	private static final String TAG = BitmapUtils.class.getName();
	/**
	 * Both storage values are read once, when the class is initialized.
	 */
	private static String externalStorageState = Environment.getExternalStorageState();
	private static String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	
	protected static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected static Paint paint = new Paint();
	

	/**
	 * 自动加载优化后的SD Card上的图片。
	 * 
	 * @param filepath
	 *            要加载图片所在SD card上的绝对路径
	 * @return 返回加载优化后的Bitmap if success else null
	 */
	public static Bitmap decodeSampledFile(String filepath) {
		Bitmap bitmap = null;
		// A null path, a missing file or an undecodable file returns null.
		if (filepath != null && new File(filepath).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			int bmWidth = opts.outWidth;
			int bmHeight = opts.outHeight;
			int totalPixel = bmWidth * bmHeight;
			// Over 2048*2048 pixels, samples by the smallest power of two that brings the image
			// within the limit: 5000x3000 gives 2. 4096x512
			// stays under the limit and decodes full size.
			final int limitedPixel = 2048 * 2048;
			if (totalPixel > limitedPixel) {
				int sampleSize = 1;
				while ((bmWidth / sampleSize) * (bmHeight / sampleSize) > limitedPixel) {
					sampleSize *= 2;
				}
				opts.inSampleSize = sampleSize;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filepath, opts);
		}
		return bitmap;
	}

	/**
	 * 根据设置参数解析一幅图片
	 * 
	 * @param src
	 *            解析对象源，可以是：String \ Integer \ byte[].
	 * @param adjustmentDegree
	 *            要计算的角度
	 * @param aspectRatio
	 *            宽高比
	 * @param limitWidthPixel
	 *            允许的最大宽
	 * @param limitHeightPixel
	 *            允许的最大高
	 * @param inPreferredConfig
	 *            属性值，一般传递RGB_565,ARGB_8888或Deafult
	 */
	public static Bitmap decodeBitmap(Context context, Object src,
			int adjustmentDegree, float aspectRatio, int limitWidthPixel,
			int limitHeightPixel, Bitmap.Config inPreferredConfig) {
		return decodeBitmapWithOptions(context, src, adjustmentDegree,
				aspectRatio, limitWidthPixel, limitHeightPixel,
				inPreferredConfig, null);
	}

	/**
	 * Fills options in place, or a new object when options is null. The caller's other fields
	 * carry into both decodes, while inJustDecodeBounds, inSampleSize and inPreferredConfig are
	 * overwritten.
	 */
	public static Bitmap decodeBitmapWithOptions(Context context, Object src,
			int adjustmentDegree, float aspectRatio, int limitWidthPixel,
			int limitHeightPixel, Bitmap.Config inPreferredConfig, BitmapFactory.Options options) {
		// Rounds toward zero to a multiple of 90: 100 gives 90, -100 gives -90 and 45 gives 0.
		adjustmentDegree = (adjustmentDegree / 90) * 90;
		if (src != null) {
			if (options == null) {
				options = new BitmapFactory.Options();
			}
			options.inJustDecodeBounds = true;
			if (src instanceof String) {
				BitmapFactory.decodeFile((String) src, options);
			} else if (src instanceof Integer) {
				BitmapFactory.decodeResource(context.getResources(),
						(Integer) src, options);
			} else if (src instanceof byte[]) {
				BitmapFactory.decodeByteArray((byte[]) src, 0,
						((byte[]) src).length, options);
			}

			int outW = options.outWidth;
			int outH = options.outHeight;
			float sizeW;
			float sizeH;
			int temp;

			// swap width and height for 90/270 degree rotations
			if (adjustmentDegree % 180 != 0) {
				// Swaps without a second temporary: 400x300 gives temp 700, outH 400 and outW 300.
				temp = outW + outH;
				outH = temp - outH;
				outW = temp - outH;
			}

			if (limitWidthPixel < 1 && limitHeightPixel < 1) {
				options.inSampleSize = 1;
			} else {
				if (limitWidthPixel < 1) {
					// An unset limit becomes twice the image side, so only the other limit binds.
					limitWidthPixel = outW << 1;
				}
				if (limitHeightPixel < 1) {
					limitHeightPixel = outH << 1;
				}

				if (aspectRatio <= 0) {
					aspectRatio = (float) outW / (float) outH;
				}

				// Fits the largest box of the given ratio inside the limits. Example: 4000x3000
				// with limits 1000x1000 and ratio 0 gives ratio 1.333, a 1000x750 box and a sample
				// size of 4 from either side.
				sizeW = limitHeightPixel * aspectRatio;
				sizeH = limitHeightPixel;

				if (sizeW > limitWidthPixel) {
					sizeW = limitWidthPixel;
					sizeH = limitWidthPixel / aspectRatio;
				}

				// Taking the smaller quotient and truncating it keeps the decode at least as large
				// as the box on both sides.
				options.inSampleSize = (int) (outW / sizeW < outH / sizeH ? outW / sizeW : outH / sizeH);
				if (options.inSampleSize < 1) {
					options.inSampleSize = 1;
				}
			}
			// 用于计算缩放比例
			long memory = (long) (Runtime.getRuntime().maxMemory() * 0.15384615384615385F);
			int bytesPerPixel;
			if (inPreferredConfig == Bitmap.Config.ARGB_8888) {
				bytesPerPixel = 4;
			} else {
				bytesPerPixel = 2;
			}

			// When the sampled estimate exceeds the cap, the sample size is recomputed from the
			// full size as the ceiling of the square root of bytes over the cap. Example:
			// 4000x3000 at 4 bytes is 48,000,000 bytes, and a 10,000,000 cap gives ceil(2.19) = 3.
			if (outW / options.inSampleSize * outH / options.inSampleSize * bytesPerPixel > memory) {
				options.inSampleSize = (int) Math.ceil(Math.sqrt(
						(double) (bytesPerPixel * ((long) outW * outH)) / memory));
			}

			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = inPreferredConfig;

			Bitmap result = null;
			Matrix m = new Matrix();
			m.postRotate(adjustmentDegree);
			// Only the file branch applies the rotation matrix; resource and byte-array decodes
			// come back unrotated. Each OutOfMemoryError raises the sample size by one and
			// retries, and a null file decode ends the loop with null.
			for (boolean isSucess = false; !isSucess;) {
				try {
					if (src instanceof String) {
						result = BitmapFactory
								.decodeFile((String) src, options);
						if (result == null || result.isRecycled()) {
							break;
						}
						result = Bitmap.createBitmap(result, 0, 0,
								result.getWidth(), result.getHeight(), m, true);
					} else if (src instanceof Integer) {
						result = BitmapFactory.decodeResource(
								context.getResources(), (Integer) src, options);
					} else if (src instanceof byte[]) {
						result = BitmapFactory.decodeByteArray((byte[]) src, 0,
								((byte[]) src).length, options);
					}
					isSucess = true;
					break;
				} catch (OutOfMemoryError e) {
					options.inSampleSize++;
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * @param bitmap
	 *            要计算大小的图片
	 * @param bitmapExt
	 *            图片的扩展格式， 默认：PNG
	 */
	public static float getBitmapSizeKb(Bitmap bitmap, Bitmap.CompressFormat bitmapExt) {
		// Compresses at quality 100, as PNG by default, and returns the byte count over 1024, so
		// 2048 bytes gives 2.0. A null or recycled bitmap gives 0.
		float sizeKb = 0;

		if (null != bitmap && !bitmap.isRecycled()) {
			if (null == bitmapExt) {
				bitmapExt = Bitmap.CompressFormat.PNG;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(bitmapExt, 100, baos);
			byte[] resultBytes = baos.toByteArray();
			if (null != resultBytes) {
				sizeKb = resultBytes.length / 1024F;
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sizeKb;
	}
}
