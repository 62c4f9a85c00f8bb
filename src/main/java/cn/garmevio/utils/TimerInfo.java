/*
 * Holds one timer's listener, interval and id together with the Timer, Handler and task that drive
 * it.
 */
package cn.garmevio.utils;

import android.os.Handler;

import java.util.Timer;

class TimerInfo
{
	public TimerFactory.OnTimerListener listener = null;  //回调接口
	public int interval = 0; //间隔
	public int id = 0;       //索引

	public Timer timer = null;      //系统定时器
	public Handler handler = null;  //系统消息
	public TimerTaskEx timerTask = null;      //系统定时回调

	public int getId()
	{
		return id;
	}
}
