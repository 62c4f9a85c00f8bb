/*
 * Holds a float hypotenuse helper and a check, reading only image bounds, of whether a file path
 * decodes as an image.
 */
package cn.garmevio.utils;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils
{
	public static float hypot(float x, float y)
	{
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public static boolean isValidImageFile(Object image)
	{
		boolean result = true;
		
		if(image instanceof String)
		{
			File file = new File((String)image);
			if(file.exists() && file.isFile() && file.length() > 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only bounds are decoded, no pixels; an unrecognised format leaves width or
				// height non-positive, which gives false.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile((String)image, options);
				if(options.outWidth <= 0 || options.outHeight <= 0) result = false;
			}
			else
			{
				result = false; // 文件不存在或为空
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}
}
