package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/** Image decoding and saving (a native library in the original build). */
public class ImageUtils2Java
{
	/** Decodes the file at 1/sampleSize of its size in ARGB_8888; null when it can't be read. */
	public static Bitmap decodeImage(String path, int sampleSize)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, sampleSize);
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Saves as JPEG at quality 0..100; true when written. */
	public static boolean saveBitmap(Bitmap bmp, int quality, String path)
	{
		try(FileOutputStream out = new FileOutputStream(path))
		{
			return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
