/*
 * Rotates, crops and scales Android bitmaps onto new canvases, and decodes images with a sample
 * size fitted to a target size and a heap limit. Each drawing method swaps width and height for 90
 * or 270 degree turns, builds a Matrix from post-applied translate, rotate and scale steps, then
 * draws the source with anti-aliasing and filtering onto a newly created bitmap.
 * cropAndRotateBitmap takes its crop size from calcCenterCropRect.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class MakeBmp
{
	// 最大可以用的存储百分比
	public static float memoryRatio = 0.14285715f;

	// 裁剪、缩放和旋转矩形位图
	public static Bitmap cropAndRotateBitmap(Bitmap bmp, int width, int height, float ratio, int rot, Bitmap.Config bmpCfg)
	{
		Bitmap result = null;
		if(bmp != null)
		{
			int w1 = bmp.getWidth();
			int h1 = bmp.getHeight();

			// 针对90或270度旋转处理
			if(rot % 180 != 0)
			{
				int tmp = w1;
				w1 = h1;
				h1 = tmp;
			}

			MyRect srcRect = null;
			// A positive ratio keeps the largest centred box of that aspect inside the turned
			// size; otherwise the whole turned image is kept.
			if(ratio > 0)
			{
				srcRect = calcCenterCropRect(w1, h1, ratio);
			}
			else
			{
				srcRect = new MyRect();
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.width = w1;
				srcRect.height = h1;
			}

			// 计算缩放比率
			float scale = 1.0f;
			// Only shrinking happens. Example: a 1000x800 crop with a 500x500 target gives 0.5 and
			// 0.625, so the scale is 0.5 and the result is 500x400.
			if(width > 0 && height > 0 && (width < srcRect.width || height < srcRect.height))
			{
				float scale1 = width / srcRect.width;
				float scale2 = height / srcRect.height;
				scale = scale1 <= scale2 ? scale1 : scale2;
			}
			else if(width > 0)
			{
				if(width < srcRect.width)
				{
					scale = width / srcRect.width;
				}
			}
			else if(height > 0)
			{
				if(height < srcRect.height)
				{
					scale = height / srcRect.height;
				}
			}

			// 计算缩放后新图大小
			float imgW = srcRect.width * scale;
			float imgH = srcRect.height * scale;
			if(imgW < 1)
			{
				imgW = 1;
			}
			if(imgH < 1)
			{
				imgH = 1;
			}

			// 计算中心点坐标
			float centerX = imgW / 2.0f;
			float centerY = imgH / 2.0f;

			// 生成变换矩阵
			Matrix matrix = new Matrix();
			// Translating centres the unturned source on the output, then rotation and scale pivot
			// on the output centre, so anything beyond the crop size falls off the canvas and the
			// crop stays centred.
			matrix.postTranslate((imgW - bmp.getWidth()) / 2.0f, (imgH - bmp.getHeight()) / 2.0f);
			matrix.postRotate(rot, centerX, centerY); // 先平移到正中心，再绕中心旋转
			matrix.postScale(scale, scale, centerX, centerY);

			// 生成新图
			result = Bitmap.createBitmap((int)imgW, (int)imgH, bmpCfg);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			canvas.drawBitmap(bmp, matrix, p);
		}
		return result;
	}

	// 计算居中裁剪矩形
	public static MyRect calcCenterCropRect(float srcW, float srcH, float ratio)
	{
		MyRect result = new MyRect();

		// Example: 1000x800 at ratio 1 first tries 1000x1000, which is too tall, so it becomes
		// 800x800 at left 100, top 0.
		result.width = srcW;
		result.height = result.width / ratio;
		if(result.height > srcH)
		{
			result.height = srcH;
			result.width = result.height * ratio;
		}
		result.left = (srcW - result.width) / 2;
		result.top = (srcH - result.height) / 2;

		return result;
	}

	// 最简单的位置调整和旋转图片操作（先调整中心，再旋转并拉伸到目标大小）
	public static Bitmap rotateAndCenterBitmap(Bitmap bmp, int width, int height, int rot, Bitmap.Config bmpCfg)
	{
		Bitmap result = null;

		if(bmp != null)
		{
			int w1 = bmp.getWidth();
			int h1 = bmp.getHeight();

			// 针对90或270度旋转处理
			if(rot % 180 != 0)
			{
				int tmp = w1;
				w1 = h1;
				h1 = tmp;
			}

			// 生成变换矩阵
			Matrix matrix = new Matrix();
			matrix.postTranslate((width - bmp.getWidth()) / 2.0f, (height - bmp.getHeight()) / 2.0f);
			matrix.postRotate(rot, width / 2.0f, height / 2.0f);
			// Scales x and y independently, so the result is exactly width by height. Example:
			// 400x300 turned 90 degrees gives w1 300 and h1 400, and a 600x800 target scales both
			// axes by 2.
			matrix.postScale(width / (float)w1, height / (float)h1, width / 2.0f, height / 2.0f);

			// 生成新图
			result = Bitmap.createBitmap(width, height, bmpCfg);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			canvas.drawBitmap(bmp, matrix, p);
		}
		return result;
	}

	public static Bitmap scaleAndRotateBitmap(Bitmap bmp, int width, int height, int scaleType, int rot, Bitmap.Config bmpCfg)
	{
		Bitmap result = null;

		if(bmp != null)
		{
			int w1 = bmp.getWidth();
			int h1 = bmp.getHeight();

			// 针对90或270度旋转处理
			if(rot % 180 != 0)
			{
				int tmp = w1;
				w1 = h1;
				h1 = tmp;
			}

			// 计算缩放比率
			float scale = width / (float)w1;
			// Takes the larger of width/w1 and height/h1, so the image covers the target and the
			// overflow is clipped. Example: w1 400, h1 300, target 200x200: 0.5 leaves only 150
			// rows, so the scale becomes 200/300.
			if(h1 * scale < height)
			{
				scale = height / (float)h1;
			}

			// 生成变换矩阵
			Matrix matrix = new Matrix();
			// A scaleType other than 1, 2 or 3 keeps the identity matrix; cases 1 and 3 build a
			// transform only when rot % 360 is 0, 90, 180 or 270.
			switch(scaleType)
			{
				// 左上角处理
				case 1:
				{
					switch(rot % 360)
					{
						case 0:
						{
							matrix.postScale(scale, scale, 0, 0);
							break;
						}
						case 90:
						{
							// Source point (x, y) ends at (w1 - y, x), so the turned image fills
							// (0,0) to (w1,h1), and scaling about the origin keeps that corner
							// fixed.
							matrix.postTranslate(w1, 0);
							matrix.postRotate(rot, w1, 0);
							matrix.postScale(scale, scale, 0, 0);
							break;
						}
						case 180:
						{
							matrix.postTranslate(w1, h1);
							matrix.postRotate(rot, w1, h1);
							matrix.postScale(scale, scale, 0, 0);
							break;
						}
						case 270:
						{
							matrix.postTranslate(0, h1);
							matrix.postRotate(rot, 0, h1);
							matrix.postScale(scale, scale, 0, 0);
							break;
						}
					}
					break;
				}
				// 中心处理
				case 2:
				{
					matrix.postTranslate((width - bmp.getWidth()) / 2.0f, (height - bmp.getHeight()) / 2.0f);
					matrix.postRotate(rot, width / 2.0f, height / 2.0f);
					matrix.postScale(scale, scale, width / 2.0f, height / 2.0f);
					break;
				}
				// 右下角处理
				case 3:
				{
					switch(rot % 360)
					{
						case 0:
						{
							matrix.postTranslate(width - w1, height - h1);
							matrix.postScale(scale, scale, width, height);
							break;
						}
						case 90:
						{
							matrix.postRotate(rot, 0, 0);
							matrix.postTranslate(width, height - h1);
							matrix.postScale(scale, scale, width, height);
							break;
						}
						case 180:
						{
							matrix.postRotate(rot, 0, 0);
							matrix.postTranslate(width, height);
							matrix.postScale(scale, scale, width, height);
							break;
						}
						case 270:
						{
							matrix.postRotate(rot, 0, 0);
							matrix.postTranslate(width - w1, height);
							matrix.postScale(scale, scale, width, height);
							break;
						}
					}
					break;
				}
			}

			// 生成新图
			result = Bitmap.createBitmap(width, height, bmpCfg);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			canvas.drawBitmap(bmp, matrix, p);
		}
		return result;
	}

	/**
	 * src may be a String path, an Integer resource id or a byte[]; context is used only for
	 * resource ids, and any other type returns null.
	 */
	public static Bitmap decodeBitmapSafely(Context context, Object src, int rot, float ratio, int inSampleSize, int zoomArea, Bitmap.Config bmpConfig)
	{
		// 角度补 90度
		rot = (rot / 90) * 90;

		Bitmap result = null;
		if(null != src)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if(src instanceof String)
			{
				BitmapFactory.decodeFile((String)src, opts);
			}
			else if(src instanceof Integer)
			{
				BitmapFactory.decodeResource(context.getResources(), (int)src, opts);
			}
			else if(src instanceof byte[])
			{
				BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, opts);
			}

			int w = opts.outWidth;
			int h = opts.outHeight;
			// rot was truncated toward zero to a multiple of 90 (135 becomes 90), so this catches
			// 90 and 270; the sums swap w and h without a temporary.
			if(rot % 180 != 0)
			{
				w = w + h;
				h = w - h;
				w = w - h;
			}

			if(inSampleSize < 1 && zoomArea < 1)
			{
				opts.inSampleSize = 1;
			}
			else
			{
				// 未指定的宽或高按原图两倍处理
				if(inSampleSize < 1)
				{
					// Here inSampleSize acts as the target width and zoomArea as the target
					// height; a missing one is set to twice the turned width or height.
					inSampleSize = w << 1;
				}
				if(zoomArea < 1)
				{
					zoomArea = h << 1;
				}
				if(ratio <= 0)
				{
					ratio = w / (float)h;
				}
				// 按目标大小推算缩放比例
				float w1 = zoomArea * ratio;
				float h1 = zoomArea;
				if(w1 > inSampleSize)
				{
					w1 = inSampleSize;
					h1 = inSampleSize / ratio;
				}
				// Example: 4000x3000 with target width 1000 and no height gives zoomArea 6000 and
				// ratio 1.333; w1 8000 is clamped to 1000 and h1 to 750, so both quotients are 4.
				opts.inSampleSize = (int)((w / w1 < h / h1) ? (w / w1) : (h / h1));
				if(opts.inSampleSize < 1)
				{
					opts.inSampleSize = 1;
				}
			}

			// 防止超过最大可用内存
			long size = (long)((Runtime.getRuntime().maxMemory()) * memoryRatio);
			int byteNum = bmpConfig == Bitmap.Config.ARGB_8888 ? 4 : 2;
			// Caps the decoded bytes at memoryRatio of the maximum heap. Example: 4000x3000
			// ARGB_8888 at sample 1 needs 48,000,000 bytes; a 256 MiB heap caps this near
			// 38,350,000, so sqrt(1.25) rounds up to a sample size of 2.
			if(w / opts.inSampleSize * h / opts.inSampleSize * byteNum > size)
			{
				long t = (long)w * h;
				opts.inSampleSize = (int)Math.ceil(Math.sqrt((double)(t * byteNum) / size));
			}

			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = bmpConfig;
			boolean b = false;
			// A null result still ends the loop; only an OutOfMemoryError retries, one sample step
			// larger each time.
			while(!b)
			{
				try
				{
					if(src instanceof String)
					{
						result = BitmapFactory.decodeFile((String)src, opts);
					}
					else if(src instanceof Integer)
					{
						result = BitmapFactory.decodeResource(context.getResources(), (int)src, opts);
					}
					else if(src instanceof byte[])
					{
						result = BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, opts);
					}
					b = true;
				}
				catch(OutOfMemoryError e)
				{
					opts.inSampleSize++;
				}
			}
		}
		return result;
	}

	public static class MyRect
	{
		public float left;
		public float top;
		public float width;
		public float height;
	}
}
