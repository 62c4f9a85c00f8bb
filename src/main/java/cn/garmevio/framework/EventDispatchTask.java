/*
 * Runnable that delivers one event and its parameters to a snapshot of every registered
 * EventCenter listener.
 */
package cn.garmevio.framework;

import java.util.ArrayList;

final class EventDispatchTask implements Runnable 
{
	int event;
	Object[] params;
	
	@Override
	public void run()
	{
		synchronized (EventCenter.listeners) 
		{
			// Copying under the lock lets a listener change the shared list during onEvent without
			// disturbing this loop; null entries are skipped.
			ArrayList<EventCenter.OnEventListener> listeners = (ArrayList<EventCenter.OnEventListener>)EventCenter.listeners.clone();
			for(EventCenter.OnEventListener listener : listeners)
			{
				if(listener != null) listener.onEvent(event, params);
			}
		}
	}
}
