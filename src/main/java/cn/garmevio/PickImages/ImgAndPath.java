/*
 * Pairs a name with a bitmap; AsynImageLoader fills path with the file name, not a full path.
 */
package cn.garmevio.PickImages;

import android.graphics.Bitmap;

public class ImgAndPath
{
	public String path;
	public Bitmap bitmap;

	public ImgAndPath(String path, Bitmap bitmap)
	{
		this.path = path;
		this.bitmap = bitmap;
	}

	public String getPath()
	{
		return path;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
