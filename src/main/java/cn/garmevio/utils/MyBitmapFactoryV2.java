/*
 * Decodes a bitmap from a file path, resource id or byte array with a sample size fitted to a
 * target size and a heap limit. It follows the same steps as MakeBmp.decodeBitmapSafely, but
 * always decodes as ARGB_8888 and uses a fixed heap fraction.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class MyBitmapFactoryV2
{
	public static Bitmap decodeScaledBitmap(Context context, Object src, int rot, float ratio, int inSampleSize, int zoomArea)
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
				// Paths go through Utils.decodeBitmap in both the bounds pass and the decode pass,
				// with the same opts object.
				Utils.decodeBitmap((String)src, opts, false);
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
				opts.inSampleSize = (int)((w / w1 < h / h1) ? (w / w1) : (h / h1));
				if(opts.inSampleSize < 1)
				{
					opts.inSampleSize = 1;
				}
			}

			//防止超过最大可用内存
			long size = (long)((Runtime.getRuntime().maxMemory()) * 0.15384616f);
			// Four bytes per pixel because the config is fixed to ARGB_8888. Example: a 256 MiB
			// heap gives a cap near 41,300,000 bytes; 4000x3000 needs 48,000,000, so sqrt(1.16)
			// rounds up to 2.
			if(w / opts.inSampleSize * h / opts.inSampleSize * 4 > size)
			{
				long t = (long)w * h;
				opts.inSampleSize = (int)Math.ceil(Math.sqrt((double)(t * 4) / size));
			}

			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			boolean b = false;
			// Each OutOfMemoryError adds one to inSampleSize and retries; any return, null
			// included, ends the loop.
			while(!b)
			{
				try
				{
					if(src instanceof String)
					{
						result = Utils.decodeBitmap((String)src, opts, false);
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
				catch (OutOfMemoryError e)
				{
					opts.inSampleSize++;
				}
			}
		}
		return result;
	}
}
