/*
 * Holds the process-wide listener list and a handler bound to the main looper for delivering
 * events on the UI thread.
 */
package cn.garmevio.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class EventCenter 
{	
	/**
	 * Package-private so EventDispatchTask can lock and copy it.
	 */
	static final ArrayList<OnEventListener> listeners = new ArrayList<EventCenter.OnEventListener>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	
	public interface OnEventListener
	{
		public void onEvent(int event, Object[] params);
	}
}
