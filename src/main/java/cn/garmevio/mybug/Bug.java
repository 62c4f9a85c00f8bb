/*
 * Loads the native library sf when the class is initialized, so that the native Init method can be
 * called.
 */
package cn.garmevio.mybug;

import android.content.Context;

public class Bug
{
	static
	{
		System.loadLibrary("sf");
	}

	public native static void Init(Context context);
}
