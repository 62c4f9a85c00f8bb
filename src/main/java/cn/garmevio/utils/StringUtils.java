package cn.garmevio.utils;

import android.content.Context;

public class StringUtils
{
	/** The string resource, formatted with args when given, e.g. "Font size: %1$s" with "2M". */
	public static String getString(Context context, int resId, Object... args)
	{
		return args.length == 0 ? context.getResources().getString(resId) : context.getResources().getString(resId, args);
	}

	/** True for null and for "". */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}
}
