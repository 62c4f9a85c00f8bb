/*
 * A process-wide registry of listeners for WeChat share results, with every access under the class
 * lock. notifyCallFinish hands each result to the listeners registered at that moment.
 */
package cn.garmevio.janeplus.wxapi;

import java.util.ArrayList;

/**
 * Listeners for the answer of WeChat to a share; WXEntryActivity hands each answer to them.
 */
public class SendWXAPI
{
	public interface WXCallListener
	{
		void onCallFinish(int errCode);
	}

	private static final ArrayList<WXCallListener> listeners = new ArrayList<>();

	public static synchronized void addListener(WXCallListener listener)
	{
		// Null and already-registered listeners are ignored, so each listener gets a result once.
		if(listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public static synchronized void removeListener(WXCallListener listener)
	{
		listeners.remove(listener);
	}

	public static synchronized void removeAllListener()
	{
		listeners.clear();
	}

	public static synchronized boolean containsListener(WXCallListener listener)
	{
		return listeners.contains(listener);
	}

	public static void notifyCallFinish(int errCode)
	{
		ArrayList<WXCallListener> copy;
		synchronized(SendWXAPI.class)
		{
			// Callbacks run on a snapshot outside the lock, so a listener may remove itself during
			// onCallFinish.
			copy = new ArrayList<>(listeners);
		}
		for(WXCallListener listener : copy)
		{
			listener.onCallFinish(errCode);
		}
	}
}
