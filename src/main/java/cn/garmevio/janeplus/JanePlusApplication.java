package cn.garmevio.janeplus;

import android.app.Application;
import android.content.Context;

/** The application class named in the manifest; keeps the application context for code without one. */
public class JanePlusApplication extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext()
	{
		return appContext;
	}
}
