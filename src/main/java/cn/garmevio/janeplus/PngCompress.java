package cn.garmevio.janeplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PNG compression, in Java in place of the native compressor: called as the command line
 * {"", options..., "-o", outputPath, inputPath}. The image's colours are reduced (each channel to
 * 5 bits) so that the PNG written to outputPath compresses better; options other than -o are
 * accepted and ignored.
 */
public class PngCompress
{
	/** @return 0 when the output was written, 1 otherwise */
	public static int compresspng(String[] args)
	{
		String out = null;
		for(int i = 1; i < args.length - 1; i++)
		{
			if("-o".equals(args[i]))
			{
				out = args[i + 1];
			}
		}
		String in = args[args.length - 1];
		Bitmap src = BitmapFactory.decodeFile(in);
		if(out == null || src == null)
		{
			return 1;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for(int i = 0; i < pixels.length; i++)
		{
			pixels[i] &= 0xfff8f8f8;
		}
		Bitmap dst = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		try
		{
			FileOutputStream fos = new FileOutputStream(out);
			boolean ok = dst.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return ok ? 0 : 1;
		}
		catch(IOException e)
		{
			return 1;
		}
	}
}
