package cn.garmevio.utils;

import android.os.Environment;

public class SDCardUtils
{
	/** True while external storage is mounted for reading and writing. */
	public static boolean isAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
