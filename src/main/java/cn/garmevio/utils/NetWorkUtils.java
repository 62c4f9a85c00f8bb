/*
 * Reads the active network from ConnectivityManager to tell whether any network is connected, and
 * whether that network is Wi-Fi.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network checks of the app (also named api.utils.NetworkUtils and tianutils.NetState by callers). */
public class NetWorkUtils
{
	/**
	 * Returns null when there is no ConnectivityManager or no active network; both checks below
	 * treat null as not connected.
	 */
	private static NetworkInfo getActiveInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		// A connected mobile network gives false here, even though isNetworkAvailable gives true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
