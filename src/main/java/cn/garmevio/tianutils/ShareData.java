package cn.garmevio.tianutils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device, and the 720 px design width the code's sizes are given
 * for (UtilsIni.getRealPixel scales them). init(Context) runs at start (MainActivity.onCreate)
 * before any page reads these values.
 */
public class ShareData
{
	/** Width of the design the sizes in the code are given for. */
	public static final int DESIGN_WIDTH = 720;

	public static int screenWidth;
	public static int screenHeight;
	/** Display density (1.0 at 160 dpi). */
	public static float screenScale = 1.0f;

	public static void init(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenScale = dm.density;
	}

	public static int getStatusBarHeight(Context context)
	{
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
