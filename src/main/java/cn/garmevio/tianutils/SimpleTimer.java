/*
 * Calls a listener at a fixed interval: a background thread sleeps intervalMs, then sends a TICK
 * message carrying the 1-based tick number to a Handler, which calls onTick unless stop was
 * called. With count of 0 or more the thread sends at most count ticks; with a negative count it
 * loops until stopped. The Handler is created in the constructor, so the timer must be built on a
 * thread with a Looper, and callbacks run there.
 */
package cn.garmevio.tianutils;

import android.os.Handler;
import android.os.Message;

/**
 * 简单的定时器，按固定间隔在主线程回调事件监听器。
 */
public class SimpleTimer 
{
	/**
	 * Written and read under the object lock by stop and isStopped; the Handler also reads it
	 * directly.
	 */
	protected boolean stopped;
	protected int intervalMs;
	protected int count;
	
	protected Handler handler;
	protected Thread thread;
	protected Runnable task;
	protected TimerEventListener listener;
	
	public interface TimerEventListener
	{
		public void onTick(int tickCount);
	}
	
	/**
	 * @param intervalMs 事件触发的时间间隔
	 * @param count 事件的触发次数，如果小于0，表示无穷
	 * @param listener 接收事件的事件监听器
	 */
	public SimpleTimer(int intervalMs, int count, TimerEventListener listener)
	{
		this.intervalMs = intervalMs;
		this.count = count;
		this.listener = listener;
		
		init();
	}
	
	protected void init()
	{
		//count小于0表示无限次
		if(count >= 0)
		{
			task = new Runnable()
			{
				@Override
				public void run() 
				{
					for(int i = 1; i <= count; i++)
					{
						try
						{
							Thread.sleep(intervalMs);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						
						// Checked after each sleep, so a stop during the wait suppresses that
						// tick.
						if(isStopped())
						{
							break;
						}
						
						Message msg = handler.obtainMessage();
						msg.arg1 = i;
						msg.what = Msg.TICK;
						
						handler.sendMessage(msg);
					}
				}
			};
		}
		else
		{
			task = new Runnable()
			{
				@Override
				public void run() 
				{
					for(int i = 1; true; i++)
					{
						try
						{
							Thread.sleep(intervalMs);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						
						if(isStopped())
						{
							break;
						}
						
						Message msg = handler.obtainMessage();
						msg.arg1 = i;
						msg.what = Msg.TICK;
						
						handler.sendMessage(msg);
					}
				}
			};
		}

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case Msg.TICK:
						// Checked again so ticks already queued when stop is called are not
						// delivered.
						if(!stopped)
						{
							listener.onTick(msg.arg1);
						}
						break;
				}
			}
		};
	}
	
	public void start()
	{
		// Only the first call starts a thread, and thread is never cleared, so a timer cannot be
		// restarted.
		if(thread == null)
		{
			thread = new Thread(task);
			thread.start();
		}
	}
	
	public synchronized void stop()
	{
		stopped = true;
	}
	
	public synchronized boolean isStopped()
	{
		return stopped;
	}
	
	protected static class Msg
	{
		public static final int TICK = 0x1111;
	}
}
