/*
 * Decodes images from resource ids, file paths, asset names or byte arrays into Bitmaps sized for
 * display. decodeFitBitmap center-crops to an exact target size, decodeScaledBitmap shrinks the
 * longer side down to a limit, and centerCropBitmap applies the same crop to a bitmap that is
 * already decoded. decodeBitmap and decodeBitmapSampled choose a pixel config and a sample size
 * from a memory budget, raising the sample size until the estimate fits. The file and asset
 * branches first read only the bounds, then set the options, then decode pixels. The only shared
 * state is the PNG_HEADER table that isPngFile reads.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapFactoryUtils {
	public enum BimapCutMode {
		START, CENTER, END
	}

	/**
	 * isPngFile compares a file's first eight bytes with these values, position by position.
	 */
	public static byte[] PNG_HEADER = { -119, 80, 78, 71, 13, 10, 26, 10 };

	/**
	 * Returns a destWidth x destHeight ARGB_8888 bitmap that the source covers fully. The source
	 * is scaled uniformly by the larger of the width and height ratios and centered, so any excess
	 * is cropped equally from both sides. An Integer is a resource id. A String is decoded from
	 * disk when it contains the SD card path and FileUtils confirms it, otherwise from assets.
	 * Other types, a failed decode or an IOException give null. Example: 200x100 into 100x100
	 * gives scale 1 and an x offset of -50.
	 */
	public static Bitmap decodeFitBitmap(Context context, Object object,
			int destWidth, int destHeight) {
		Bitmap bm = null;
		Bitmap res = null;
		if (object instanceof Integer) {
			int resId = ((Integer) object).intValue();
			bm = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bm != null) {
				int srcWidth = bm.getWidth();
				int srcHeight = bm.getHeight();
				float scale;

				// Picking the larger ratio makes the scaled image at least as large as the target
				// on both axes.
				boolean horizontal = ((float) destWidth / srcWidth) > ((float) destHeight / srcHeight) ? true
						: false;
				if (horizontal) {
					scale = (float) destWidth / srcWidth;
				} else {
					scale = (float) destHeight / srcHeight;
				}
				Matrix initMtx = new Matrix();
				initMtx.setScale(scale, scale);
				// Centers the scaled image; a negative offset shifts the overflowing axis so that
				// equal halves fall outside the canvas.
				initMtx.postTranslate((destWidth - srcWidth * scale)
						/ 2, (destHeight - srcHeight * scale) / 2);
				if (bm == null || initMtx == null) {
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
					return res;
				}
				res = Bitmap.createBitmap(destWidth, destHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(res);
				// Anti-aliasing and bitmap filtering smooth the scaled draw.
				PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				canvas.setDrawFilter(pfd);
				canvas.drawBitmap(bm, initMtx, null);
				// The intermediate decode is recycled because only the new canvas bitmap is
				// returned.
				if (bm != null && !bm.isRecycled() && res != null
						&& !bm.equals(res)) {
					bm.recycle();
				}
			}
		} else if (object instanceof String) {
			String filePath = (String) object;
			// Paths under the SD card are decoded from disk; any other string is opened as an
			// asset name.
			if (filePath.contains(FileUtils.getSdCardPath())
					&& FileUtils.isFileOnSdCard(filePath)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);

				int bmWidth = options.outWidth;
				int bmHeight = options.outHeight;
				// sampleSize and outSampleSize hold the longest side before and after scaling, so
				// their integer ratio is the sample factor. Example: 4000x3000 into 400x400 gives
				// scale 0.1333, output 533x400, and 4000 / 533 = 7.
				int sampleSize = bmWidth > bmHeight ? bmWidth : bmHeight;

				boolean horizontal = ((float) destWidth / bmWidth) > ((float) destHeight / bmHeight) ? true
						: false;
				float scale;
				if (horizontal) {
					scale = (float) destWidth / bmWidth;
				} else {
					scale = (float) destHeight / bmHeight;
				}
				int outWidth = (int) (bmWidth * scale);
				int outHeight = (int) (bmHeight * scale);
				int outSampleSize = outWidth > outHeight ? outWidth : outHeight;
				// A target that rounds to 0 pixels would divide by zero, so the ratio is skipped
				// in that case. An image smaller than the target gives a ratio of 0, which decodes
				// at full size.
				if (outSampleSize != 0) {
					options.inSampleSize = sampleSize / outSampleSize;
				}
				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeFile(filePath, options);

				if (bm != null) {
					int srcWidth = bm.getWidth();
					int srcHeight = bm.getHeight();

					// The scale is recomputed from the sampled bitmap's real size, since sampling
					// only approximates the target.
					horizontal = ((float) destWidth / srcWidth) > ((float) destHeight / srcHeight) ? true
							: false;
					if (horizontal) {
						scale = (float) destWidth / srcWidth;
					} else {
						scale = (float) destHeight / srcHeight;
					}
					Matrix initMtx = new Matrix();
					initMtx.setScale(scale, scale);
					initMtx.postTranslate((destWidth - srcWidth * scale)
							/ 2, (destHeight - srcHeight * scale) / 2);
					if (bm == null || initMtx == null) {
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}
						return res;
					}
					res = Bitmap.createBitmap(destWidth, destHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(res);
					PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
					canvas.setDrawFilter(pfd);
					canvas.drawBitmap(bm, initMtx, null);
					if (bm != null && !bm.isRecycled() && res != null
							&& !bm.equals(res)) {
						bm.recycle();
					}
				}
			} else {
				// The asset branch repeats the file branch's steps on a stream opened by name. An
				// IOException from open, reset or close is printed and null is returned.
				AssetManager am = context.getAssets();
				InputStream is;
				try {
					is = am.open(filePath);
					if (is != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);

						int bmWidth = options.outWidth;
						int bmHeight = options.outHeight;
						int sampleSize = bmWidth > bmHeight ? bmWidth
								: bmHeight;

						boolean horizontal = ((float) destWidth / bmWidth) > ((float) destHeight / bmHeight) ? true
								: false;
						float scale;
						if (horizontal) {
							scale = (float) destWidth / bmWidth;
						} else {
							scale = (float) destHeight / bmHeight;
						}
						int outWidth = (int) (bmWidth * scale);
						int outHeight = (int) (bmHeight * scale);
						int outSampleSize = outWidth > outHeight ? outWidth
								: outHeight;
						options.inSampleSize = sampleSize / outSampleSize;
						options.inJustDecodeBounds = false;
						// the bounds pass consumed the stream
						is.reset();
						bm = BitmapFactory.decodeStream(is, null, options);
						if (is != null) {
							is.close();
						}

						if (bm != null) {
							int srcWidth = bm.getWidth();
							int srcHeight = bm.getHeight();

							horizontal = ((float) destWidth / srcWidth) > ((float) destHeight / srcHeight) ? true
									: false;
							if (horizontal) {
								scale = (float) destWidth / srcWidth;
							} else {
								scale = (float) destHeight / srcHeight;
							}
							Matrix initMtx = new Matrix();
							initMtx.setScale(scale, scale);
							initMtx.postTranslate(
									(destWidth - srcWidth * scale) / 2,
									(destHeight - srcHeight * scale)
											/ 2);
							if (bm == null || initMtx == null) {
								if (bm != null && !bm.isRecycled()) {
									bm.recycle();
								}
								return res;
							}
							res = Bitmap.createBitmap(destWidth, destHeight,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(res);
							PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(
									0, Paint.ANTI_ALIAS_FLAG
											| Paint.FILTER_BITMAP_FLAG);
							canvas.setDrawFilter(pfd);
							canvas.drawBitmap(bm, initMtx, null);
							if (bm != null && !bm.isRecycled() && res != null
									&& !bm.equals(res)) {
								bm.recycle();
							}
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Decodes so that the longer side is at most scaledSize, keeping the aspect ratio; images
	 * already within the limit come back unscaled. A String starting with the file separator is
	 * read from disk only when FileUtils.existsOnSdCard accepts it, otherwise null results; other
	 * strings are asset names. Example: 800x400 with scaledSize 200 gives scale 0.25 and 200x100,
	 * while 100x50 stays 100x50.
	 */
	public static Bitmap decodeScaledBitmap(Context context, Object object,
			int scaledSize) {
		Bitmap bm = null;
		if (object instanceof Integer) {
			int resId = ((Integer) object).intValue();
			bm = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bm != null) {
				int srcWidth = bm.getWidth();
				int srcHeight = bm.getHeight();
				float scale;
				// The smaller ratio belongs to the longer side, so that side sets the scale.
				boolean horizontal = ((float) scaledSize / srcWidth) < ((float) scaledSize / srcHeight) ? true
						: false;
				if (horizontal) {
					scale = (float) scaledSize / srcWidth;
				} else {
					scale = (float) scaledSize / srcHeight;
				}
				// Only downscaling is applied; a scale of 1 or more leaves bm as decoded.
				if (scale < 1.0f) {
					Matrix initMtx = new Matrix();
					initMtx.setScale(scale, scale);
					if (bm == null || initMtx == null) {
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}
						return null;
					}
					Bitmap res = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), initMtx, true);
					// createBitmap can hand back the source itself, so bm is recycled only when
					// res is a different bitmap. Either way bm ends up as res.
					if (bm != null && !bm.isRecycled() && res != null
							&& !bm.equals(res)) {
						bm.recycle();
						bm = res;
					} else {
						bm = res;
					}
				}
			} else {
				bm = null;
			}
		} else if (object instanceof String) {
			String filePath = (String) object;
			if (filePath.startsWith(File.separator)) {
				if (FileUtils.existsOnSdCard(filePath)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options);

					int bmWidth = options.outWidth;
					int bmHeight = options.outHeight;
					int sampleSize = bmWidth > bmHeight ? bmWidth : bmHeight;

					float scale;
					// Unlike the final pass, this comparison picks the shorter side, so the
					// sampled decode stays at least as large as the final fit. Example: 800x400
					// with scaledSize 200 gives scale 0.5, output 400x200 and a sample factor of
					// 800 / 400 = 2. The later pass then scales by 0.5 to 200x100.
					boolean horizontal = ((float) scaledSize / bmWidth) > ((float) scaledSize / bmHeight) ? true
							: false;
					if (horizontal) {
						scale = (float) scaledSize / bmWidth;
					} else {
						scale = (float) scaledSize / bmHeight;
					}
					// Sampling is set only when shrinking; otherwise inSampleSize keeps its
					// default.
					if (scale < 1.0f) {
						int outWidth = (int) (bmWidth * scale);
						int outHeight = (int) (bmHeight * scale);
						int outSampleSize = outWidth > outHeight ? outWidth
								: outHeight;
						options.inSampleSize = sampleSize / outSampleSize;
					}
					options.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(filePath, options);
					if (bm != null) {
						int srcWidth = bm.getWidth();
						int srcHeight = bm.getHeight();
						horizontal = ((float) scaledSize / srcWidth) < ((float) scaledSize / srcHeight) ? true
								: false;
						if (horizontal) {
							scale = (float) scaledSize / srcWidth;
						} else {
							scale = (float) scaledSize / srcHeight;
						}
						if (scale < 1.0f) {
							Matrix initMtx = new Matrix();
							initMtx.setScale(scale, scale);
							if (bm == null || initMtx == null) {
								if (bm != null && !bm.isRecycled()) {
									bm.recycle();
								}
								return null;
							}
							Bitmap res = Bitmap.createBitmap(bm, 0, 0,
									bm.getWidth(), bm.getHeight(), initMtx,
									true);
							if (bm != null && !bm.isRecycled() && res != null
									&& !bm.equals(res)) {
								bm.recycle();
								bm = res;
							} else {
								bm = res;
							}
						}
					}
				}
			} else {
				// Runs the file branch's steps on an asset stream that is rewound between the
				// bounds pass and the pixel pass. An IOException before the pixel decode leaves bm
				// null.
				AssetManager am = context.getAssets();
				InputStream is;
				try {
					is = am.open(filePath);
					if (is != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);

						int bmWidth = options.outWidth;
						int bmHeight = options.outHeight;
						int sampleSize = bmWidth > bmHeight ? bmWidth
								: bmHeight;

						boolean horizontal;
						float scale;
						horizontal = ((float) scaledSize / bmWidth) > ((float) scaledSize / bmHeight) ? true
								: false;
						if (horizontal) {
							scale = (float) scaledSize / bmWidth;
						} else {
							scale = (float) scaledSize / bmHeight;
						}
						if (scale < 1.0f) {
							int outWidth = (int) (bmWidth * scale);
							int outHeight = (int) (bmHeight * scale);
							int outSampleSize = outWidth > outHeight ? outWidth
									: outHeight;
							options.inSampleSize = sampleSize / outSampleSize;
						}
						options.inJustDecodeBounds = false;
						is.reset();
						bm = BitmapFactory.decodeStream(is, null, options);
						if (is != null) {
							is.close();
						}
						if (bm != null) {
							int srcWidth = bm.getWidth();
							int srcHeight = bm.getHeight();
							horizontal = ((float) scaledSize / srcWidth) < ((float) scaledSize / srcHeight) ? true
									: false;
							if (horizontal) {
								scale = (float) scaledSize / srcWidth;
							} else {
								scale = (float) scaledSize / srcHeight;
							}
							if (scale < 1.0f) {
								Matrix initMtx = new Matrix();
								initMtx.setScale(scale, scale);
								if (bm == null || initMtx == null) {
									if (bm != null && !bm.isRecycled()) {
										bm.recycle();
									}
									return null;
								}
								Bitmap res = Bitmap.createBitmap(
										bm,
										0,
										0,
										bm.getWidth(),
										bm.getHeight(),
										initMtx,
										true);
								if (bm != null && !bm.isRecycled()
										&& res != null && !bm.equals(res)) {
									bm.recycle();
									bm = res;
								} else {
									bm = res;
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	/**
	 * Applies the same cover-and-center crop as decodeFitBitmap to an already decoded src, in the
	 * caller's config. src is not recycled and stays with the caller. A null or recycled src
	 * returns null.
	 */
	public static Bitmap centerCropBitmap(Bitmap src, int destWidth,
			int destHeight, Bitmap.Config bmConfig) {
		Bitmap res = null;
		float scale;
		if (src != null && !src.isRecycled()) {
			boolean horizontal = (((float) destWidth / src.getWidth()) > ((float) destHeight / src
					.getHeight())) ? true : false;
			if (horizontal) {
				scale = (float) destWidth / src.getWidth();
			} else {
				scale = (float) destHeight / src.getHeight();
			}
			Matrix initMtx = new Matrix();
			// The translation is added after the scale, so its offsets are in output pixels.
			initMtx.postScale(scale, scale);
			initMtx.postTranslate(
					(destWidth - src.getWidth() * scale) / 2,
					(destHeight - src.getHeight() * scale) / 2);
			res = Bitmap.createBitmap(destWidth, destHeight, bmConfig);
			Canvas canvas = new Canvas(res);
			PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfd);
			canvas.drawBitmap(src, initMtx, null);
		}
		return res;
	}

	/**
	 * Delegates with sample size 1 and hasThumbnail true, so the memory estimate is computed and
	 * the sample size is raised until it fits the budget.
	 */
	public static Bitmap decodeBitmap(Context context, Object srcResource,
			int calcuteScaleFactor, Bitmap.Config bmConfig, boolean leastMemory) {
		return decodeBitmapSampled(context, srcResource, calcuteScaleFactor,
				bmConfig, leastMemory, DEFAULT_SAMPLESIZE, true);
	}

	/**
	 * Below 2, so decodeBitmap always takes the estimate path.
	 */
	private static final int DEFAULT_SAMPLESIZE = 1;

	/**
	 * Reads the bounds, adjusts the pixel config for PNGs and for memory pressure, then decodes
	 * with a sample size large enough that four times the estimated bytes fit the budget.
	 * srcResource may be a resource id, an absolute path, an asset name or a byte array. Other
	 * types, a null source or a failed decode give null.
	 */
	public static Bitmap decodeBitmapSampled(Context context,
			Object srcResource, int calcuteScaleFactor,
			Bitmap.Config defaultConfig, boolean leastMemory, int sampleSize,
			boolean hasThumbnail) {
		Bitmap bitmap = null;
		if (srcResource != null) {
			// factor multiplies the estimate when deciding on a lighter config: values below 1
			// give 4, 1 also gives 4, 2 gives 6 and 3 gives 8.
			final int factor = calcuteScaleFactor < 1 ? 4
					: (calcuteScaleFactor + 1) * 2;
			// The budget is the smaller of Utils.getAvailableMemory and the heap still growable
			// (maxMemory minus totalMemory).
			final long RUNTIME_TOTAL_MEM = Runtime.getRuntime().maxMemory()
					- Runtime.getRuntime().totalMemory();
			long RESERVED_MEM = Utils.getAvailableMemory(context);
			if (RUNTIME_TOTAL_MEM < RESERVED_MEM) {
				RESERVED_MEM = RUNTIME_TOTAL_MEM;
			}
			long actualMem = 0;
			long necessaryMem = 0;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = defaultConfig;
			options.inDither = true;
			options.inPurgeable = true;
			options.inInputShareable = true;

			if (srcResource instanceof Integer) {
				BitmapFactory.decodeResource(context.getResources(),
						(Integer) srcResource, options);
			} else if (srcResource instanceof String) {
				String filePath = (String) srcResource;
				if (filePath.startsWith("/")) {
					BitmapFactory.decodeFile((String) srcResource, options);
				} else {
					AssetManager am = context.getResources().getAssets();
					try {
						InputStream inputStream = am.open((String) srcResource);
						BitmapFactory.decodeStream(inputStream, null, options);
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (srcResource instanceof byte[]) {
				BitmapFactory.decodeByteArray((byte[]) srcResource, 0,
						((byte[]) srcResource).length, options);
			}

			options.inJustDecodeBounds = false;
			// RGB_565 has no alpha, so a PNG requested in it moves to ARGB_4444 when saving memory
			// and to ARGB_8888 otherwise.
			if (options.outMimeType != null
					&& options.outMimeType.toLowerCase().contains("png")) {
				if (defaultConfig == Bitmap.Config.RGB_565) {
					if (leastMemory) {
						defaultConfig = Bitmap.Config.ARGB_4444;
						options.inPreferredConfig = defaultConfig;
					} else {
						defaultConfig = Bitmap.Config.ARGB_8888;
						options.inPreferredConfig = defaultConfig;
					}

				}
			}
			// Only a sample size below 2 gets a byte estimate: 4 bytes per pixel for ARGB_8888 and
			// 2 for any other config. Example: 1000x800 at ARGB_8888 is 3,200,000 bytes. With a
			// caller sample size of 2 or more, the estimate stays 0 and that size is used as
			// given.
			if (sampleSize < 2) {
				if (defaultConfig == Bitmap.Config.ARGB_8888) {
					necessaryMem = options.outWidth * options.outHeight * 4;
				} else {
					necessaryMem = options.outWidth * options.outHeight * 2;
				}
			} else {
				options.inSampleSize = sampleSize;
			}

			if (leastMemory) {
				// When the budget is below factor times the estimate, an ARGB_8888 request drops
				// to ARGB_4444 for a PNG or to RGB_565 otherwise, and the estimate is halved.
				// Example: factor 4 and 3,200,000 bytes trigger this whenever the budget is under
				// 12,800,000 bytes.
				if (RESERVED_MEM < factor * necessaryMem
						&& defaultConfig == Bitmap.Config.ARGB_8888) {
					if (options.outMimeType.toLowerCase().contains("png")) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					} else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}
					necessaryMem = necessaryMem / 2;
				}
			}
			actualMem = necessaryMem;
			do {
				// Decodes when hasThumbnail is false or when the budget holds four times the
				// current estimate. Otherwise the sample size grows and the estimate is divided by
				// its square. Example: 3,200,000 bytes against a 4,000,000 budget fails at size 1;
				// at size 2 the estimate is 800,000, four times that fits, and decoding uses 2.
				if (!hasThumbnail || RESERVED_MEM >= actualMem * 4) {
					if (srcResource instanceof Integer) {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), (Integer) srcResource,
								options);
					} else if (srcResource instanceof String) {
						String filePath = (String) srcResource;
						if (filePath.startsWith(File.separator)) {
							bitmap = BitmapFactory.decodeFile(
									(String) srcResource, options);
						} else {
							try {
								InputStream inputStream = context
										.getResources().getAssets()
										.open((String) srcResource);
								bitmap = BitmapFactory.decodeStream(
										inputStream, null, options);
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					} else if (srcResource instanceof byte[]) {
						bitmap = BitmapFactory.decodeByteArray(
								(byte[]) srcResource, 0,
								((byte[]) srcResource).length, options);
					}
					long runtimeTotalMem = Runtime.getRuntime().totalMemory();
					break;
				} else {
					// The first step jumps from 1 to 2 and later steps add 1. Once inSampleSize
					// passes 25 without fitting, the loop exits with bitmap still null.
					if (options.inSampleSize < 2) {
						options.inSampleSize = 2;
					} else {
						options.inSampleSize += 1;
					}
					actualMem = necessaryMem / (options.inSampleSize * options.inSampleSize);
				}
			} while (options.inSampleSize <= 25);

		}

		return bitmap;
	}

	public static boolean isPngFile(String filePath) {
		boolean result = false;
		try {
			URL url = new URL("file://" + filePath);
			InputStream inputStream = url.openStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] header = new byte[8];
			int count = inputStream.read(header);
			if (count == 8) {
				result = true;
				for (int i = 0; i < 8; i++) {
					if (header[i] != PNG_HEADER[i]) {
						result = false;
						break;
					}
				}
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;
    }
}
