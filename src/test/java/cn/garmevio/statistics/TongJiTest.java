package cn.garmevio.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statisticsII.TJService;
import cn.garmevio.statisticsII.TJSqlHelper;
import cn.garmevio.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TongJiTest
{
	/**
	 * The start announces the app live to the stats host; a counted event ("首页/创建" opens the create page)
	 * is kept, and kept offline while the stats service finds the host failing; its next start sends it and clears it.
	 */
	@Test
	public void eventsAreCountedSentAndKeptOfflineWhenTheHostFails()
	{
		MainActivity activity = AppStart.start();
		assertTrue(AppStart.idleUntil(() -> StubServer.statLogs().contains("on_live"), 10000));

		StubServer.stop();
		activity.showH5AddPage(true);
		TJSqlHelper sql = TJSqlHelper.getInstance(activity);
		assertTrue(AppStart.idleUntil(() -> events(sql).startsWith("1270190-"), 10000));
		Robolectric.buildService(TJService.class, new Intent(activity, TJService.class)).create().startCommand(0, 1);
		assertTrue(AppStart.idleUntil(() -> kept(sql).contains("off_click"), 10000));

		AppStart.server();
		Robolectric.buildService(TJService.class, new Intent(activity, TJService.class)).create().startCommand(0, 1);
		assertTrue(AppStart.idleUntil(() -> !kept(sql).contains("off_click") && StubServer.statLogs().contains("off_click"), 10000));
		assertEquals("", events(sql));
	}

	private static String events(TJSqlHelper sql)
	{
		synchronized(TongJi.lock)
		{
			return sql.queryEvents();
		}
	}

	/** log_type of each log kept offline. */
	private static List<String> kept(TJSqlHelper sql)
	{
		List<String> logTypes = new ArrayList<>();
		synchronized(TongJi.lock)
		{
			for(Map<String, String> pkg : sql.queryOffPackage())
			{
				try
				{
					logTypes.add(new JSONObject(pkg.get("params_string")).optString("log_type"));
				}
				catch(JSONException e)
				{
					logTypes.add("");
				}
			}
		}
		return logTypes;
	}
}
