package cn.garmevio.janeplus;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as a device would (mounted storage, the backend replacement on this
 * machine set as the server), from the manifest's launcher intent, and runs its main looper.
 */
public final class AppStart
{
	private AppStart()
	{
	}

	/** Starts the backend replacement and points the app at it. */
	public static String server()
	{
		APIConfig.serverBaseUrl = StubServer.start();
		APIConfig.reset();
		return APIConfig.serverBaseUrl;
	}

	/** Starts MainActivity through the launcher intent and runs it until the home page shows. */
	public static MainActivity start()
	{
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		final MainActivity activity = (MainActivity)Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return activity.getCurrentPageId() == 0 || activity.getCurrentPageId() == 18;
			}
		}, 20000);
		return activity;
	}

	/** Runs the main looper (and lets worker threads run) until the condition holds or time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long maxMillis)
	{
		long end = System.currentTimeMillis() + maxMillis;
		while(System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if(condition.getAsBoolean())
			{
				return true;
			}
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** The first text view under root showing exactly this text, or null. */
	public static TextView findText(View root, String text)
	{
		if(root instanceof TextView && text.equals(((TextView)root).getText().toString()))
		{
			return (TextView)root;
		}
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
			{
				TextView found = findText(((ViewGroup)root).getChildAt(i), text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the given type under root, or null. */
	public static <T> T find(View root, Class<T> type)
	{
		if(type.isInstance(root))
		{
			return type.cast(root);
		}
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
			{
				T found = find(((ViewGroup)root).getChildAt(i), type);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
