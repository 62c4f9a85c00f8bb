package cn.garmevio.utils;

import android.content.Context;

public class StringUtils
{
	public static String getString(Context context, int resId)
	{
		return context.getResources().getString(resId);
	}

	/** True for null and for "". */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}
}
