/*
 * Holds one process-wide SharedPreferences handle, opened in private mode, behind a lazily created
 * singleton. It offers a boolean read that defaults to false and a boolean write.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences file, for flags such as first-time hints. */
public class PrefsHelper
{
	private static final String PREFS_NAME = "janeplus_prefs";
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PrefsHelper instance;
	private SharedPreferences prefs;

	private PrefsHelper(Context context)
	{
		// The application context is used, so the singleton keeps no reference to the caller's
		// Activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. The context passed in
	 * later calls is ignored.
	 */
	public static synchronized PrefsHelper getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new PrefsHelper(context);
		}
		return instance;
	}

	public SharedPreferences getPrefs()
	{
		return prefs;
	}

	/** false when the key was never written. */
	public boolean getBoolean(String key)
	{
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value)
	{
		// apply() writes to disk in the background; the new value can be read back at once through
		// prefs.
		prefs.edit().putBoolean(key, value).apply();
	}
}
