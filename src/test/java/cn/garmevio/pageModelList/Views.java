package cn.garmevio.pageModelList;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.janeplus.MainActivity;

/** Test helpers: start the app and wait for its loading thread, find a view by class. */
public class Views
{
	public static MainActivity start() throws InterruptedException
	{
		MakeMixAndEffect.effectInfosByColor = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start's worker thread loads the config and the effect lists last.
		for(int i = 0; i < 250 && MakeMixAndEffect.effectInfosByColor == null; i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	public static <T> T find(View view, Class<T> type)
	{
		if(type.isInstance(view))
		{
			return type.cast(view);
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
