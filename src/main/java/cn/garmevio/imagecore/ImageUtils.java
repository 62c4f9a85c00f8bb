package cn.garmevio.imagecore;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** JPEG encoding (a native library in the original build). */
public class ImageUtils
{
	/** The bitmap as JPEG bytes at quality 0..100; null for no bitmap. */
	public static byte[] JpgEncode(Bitmap bmp, int quality)
	{
		if(bmp == null || bmp.isRecycled())
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
