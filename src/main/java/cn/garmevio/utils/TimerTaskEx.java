/*
 * Hands each timer tick to a Handler so onTimer runs on that handler's thread.
 */
package cn.garmevio.utils;

import android.os.Handler;

import java.util.TimerTask;

class TimerTaskEx extends TimerTask
{
	public Handler handler = null;
	public TimerFactory.OnTimerListener listener = null;

	public void run()
	{
		// With no handler set, the tick is skipped.
		if(handler != null)
			handler.post(new Runnable()
			{
				public void run()
				{
					if(listener != null)
					{
						listener.onTimer();
					}
				}
			});
	}
}
