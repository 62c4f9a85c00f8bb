package cn.garmevio.janeplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.garmevio.userCenterPage.AppInstallReceiver;

/** The application class named in the manifest; keeps the application context for code without one. */
public class JanePlusApplication extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		// Installs of the apps that earn integral: since Android 8 only a receiver registered at run time hears them.
		IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		installs.addDataScheme("package");
		registerReceiver(new AppInstallReceiver(), installs);
	}

	public static Context getAppContext()
	{
		return appContext;
	}
}
