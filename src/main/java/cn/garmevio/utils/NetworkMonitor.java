/*
 * Tracks the active network type and passes connectivity broadcasts on to registered listeners.
 * register attaches an inner receiver to a context and records the current type. Each
 * CONNECTIVITY_ACTION broadcast re-reads the type, stores it in networkType and hands it to every
 * non-null listener; unregister detaches the receiver. getInstance hands out one lazily created
 * shared instance, though the constructor is public too.
 */
package cn.garmevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor
{

	private static NetworkMonitor instance;

	private ArrayList<NetworkListener> listeners;
	private NetworkBroadcastReceiver receiver;
	private int networkType;

	public interface NetworkListener
	{
		public void onNetworkChanged(int type);
	}

	public static NetworkMonitor getInstance()
	{
		if(instance == null) instance = new NetworkMonitor();
		return instance;
	}

	public NetworkMonitor()
	{
		listeners = new ArrayList<NetworkListener>();
		receiver = new NetworkBroadcastReceiver();
	}

	public void register(Context context)
	{
		if(context != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver.register(context, filter);
			networkType = getNetworkType(context);
		}
	}

	public void unregister()
	{
		receiver.unregister();
	}

	public void addListener(NetworkListener listener)
	{
		// Duplicates, compared with equals, are ignored, so a listener is called once per
		// broadcast.
		if(!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(NetworkListener listener)
	{
		listeners.remove(listener);
	}

	private static int getNetworkType(Context context)
	{
		// Gives -1 when there is no active network or it is not available; otherwise gives the
		// ConnectivityManager type constant.
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null && info.isAvailable())
		{
			type = info.getType();
		}
		return type;
	}

	private class NetworkBroadcastReceiver extends BroadcastReceiver
	{
		private Context context;

		public void register(Context context, IntentFilter filter)
		{
			// The context is kept so unregister can detach later; calling unregister before
			// register does nothing.
			this.context = context;
			this.context.registerReceiver(this, filter);
		}

		public void unregister()
		{
			if(context != null)
			{
				context.unregisterReceiver(this);
				context = null;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				int type = getNetworkType(context);
				networkType = type;

				// Listeners hear every broadcast, even when the type is unchanged.
				for(int i = 0; i < listeners.size(); i++)
				{
					NetworkListener listener = listeners.get(i);
					if(listener != null) listener.onNetworkChanged(type);
				}
			}

		}

	}
}
