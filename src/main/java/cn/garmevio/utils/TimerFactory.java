package cn.garmevio.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;

/**
 * Repeating timers by id. The listener runs on the thread that started the timer (which needs a
 * Looper), every interval ms until stopTimer.
 */
public class TimerFactory
{
	public interface OnTimerListener
	{
		void onTimer();
	}

	private static final HashMap<Integer, TimerInfo> timers = new HashMap<Integer, TimerInfo>();
	private static int nextId = 0;

	public static synchronized int startTimer(OnTimerListener listener, int interval)
	{
		TimerInfo info = new TimerInfo();
		info.id = nextId++;
		info.listener = listener;
		info.interval = interval;
		info.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		info.timerTask = new TimerTaskEx();
		info.timerTask.handler = info.handler;
		info.timerTask.listener = listener;
		info.timer = new Timer();
		info.timer.schedule(info.timerTask, interval, interval);
		timers.put(info.id, info);
		return info.id;
	}

	public static synchronized void stopTimer(int id)
	{
		TimerInfo info = timers.remove(id);
		if(info != null)
		{
			info.timerTask.listener = null;
			info.timer.cancel();
		}
	}
}
