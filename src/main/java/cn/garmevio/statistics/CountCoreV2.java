package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.statisticsII.TJParams;
import cn.garmevio.statisticsII.TJRequest;
import cn.garmevio.statisticsII.TongJiII;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Counting core of TongJi: announces the app as live when created, keeps counted events in memory
 * and sends each as an on_click log (type 32898) on flush. TJRequest keeps a log offline when
 * there is no network, and TJHttp when the stats host fails.
 */
public class CountCoreV2
{
	private final Context context;
	private final List<String[]> events = new ArrayList<String[]>();

	public CountCoreV2(Activity activity)
	{
		context = activity;
		TongJiII.getInstance(context).sendOnLive();
	}

	/** @param time seconds since 1970, as text */
	public void addEvent(String code, String time)
	{
		synchronized(events)
		{
			events.add(new String[]{code, time});
		}
	}

	public void flush()
	{
		List<String[]> sending;
		synchronized(events)
		{
			sending = new ArrayList<String[]>(events);
			events.clear();
		}
		for(String[] event : sending)
		{
			Map<String, String> params = new TJParams(context).setType(32898).getParams();
			params.put("log_type", "on_click");
			params.put("event_id", event[0]);
			params.put("time", event[1]);
			TJRequest.sendOnline(context, params);
		}
	}
}
