package cn.garmevio.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.statisticsII.TJSqlHelper;

@RunWith(RobolectricTestRunner.class)
public class TongJiTest
{
	/** V4: a named event is counted under its code; with no network, live and click logs are kept offline. */
	@Test
	public void eventsAreCountedAndKeptOfflineWithoutNetwork() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((ConnectivityManager)activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TongJi.init(activity);
		TongJi.trackEvent("首页/创建");
		TJSqlHelper sql = TJSqlHelper.getInstance(activity);
		String events = "";
		for(int i = 0; i < 100 && events.isEmpty(); i++)
		{
			Thread.sleep(20);
			synchronized(TongJi.lock) { events = sql.queryEvents(); }
		}
		assertTrue(events.startsWith("1270190-"));

		TongJi.flush();
		List<String> logTypes = new ArrayList<>();
		for(Map<String, String> pkg : sql.queryOffPackage())
		{
			logTypes.add(new JSONObject(pkg.get("params_string")).getString("log_type"));
		}
		assertTrue(logTypes.contains("off_live"));
		assertTrue(logTypes.contains("off_click"));
		assertEquals(2, logTypes.size());
	}
}
