package cn.garmevio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;

import cn.garmevio.tianutils.ShareData;

/**
 * Base of {@link Utils}: the storage root, sizes given for the 720 px design width scaled to this
 * screen, dp to px, and the pressed-state selectors of buttons. The screen size comes from
 * {@link ShareData#init}.
 */
public class UtilsIni
{
	/** Root of the app's files on external storage, without a trailing separator. */
	public static String getStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Size in design pixels (720 px wide screen) to pixels of this screen. */
	public static int getRealPixel(int size)
	{
		return (int)(size * ShareData.screenWidth / (float)ShareData.DESIGN_WIDTH);
	}

	public static int dpToPx(float dp)
	{
		return (int)(dp * ShareData.screenScale + 0.5f);
	}

	/** A background showing pressed while the view is pressed and normal otherwise. */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed)
	{
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
		selector.addState(new int[]{}, normal);
		return selector;
	}

	public static StateListDrawable newSelector(Context context, int normalRes, int pressedRes)
	{
		return newSelector(context, context.getResources().getDrawable(normalRes), context.getResources().getDrawable(pressedRes));
	}

	/** The version code of the installed app; appCode when it can't be read. */
	public static int getAppCode(Context context, int appCode)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch(Exception e)
		{
			return appCode;
		}
	}
}
