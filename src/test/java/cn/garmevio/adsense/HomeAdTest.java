package cn.garmevio.adsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.browser.BrowserPage;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonParse.MainAdBusyResource;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.MainItemInfo;
import cn.garmevio.mainPage.MainItemView;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeAdTest
{
	/** An ad the ad service lists at hp1 is fetched on resume, stored, and shown first in the home gallery. */
	@Test
	public void publishedAdIsListedAndShownOnTheHomePage()
	{
		AppStart.server();
		String pic = StubServer.publishAd("hp1", "https://vendor.example/promo");
		final MainActivity activity = AppStart.start();
		final String adFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json";
		assertTrue(AppStart.idleUntil(() -> String.valueOf(FileUtils.readTextFile(adFile)).contains(pic), 15000));
		activity.showMain3DPage(0);

		AdData ad = MainAdBusyResource.getCache().adDataMap.get("hp1");
		assertEquals(pic, ad.getPic());
		ListAdapter gallery = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class).getAdapter();
		MainItemInfo first = (MainItemInfo)gallery.getItem(0);
		assertEquals(MainItemInfo.TYPE_WEB, first.type);
		assertEquals(pic, first.title);
		assertEquals("https://vendor.example/promo", first.url);
		// a tap on the loaded ad opens its page in the app
		H3DListView list = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class);
		assertTrue(AppStart.idleUntil(() -> AppStart.find(list, MainItemView.class) != null
				&& (Boolean)ReflectionHelpers.callInstanceMethod(AppStart.find(list, MainItemView.class).itemImage, "isLoaded"), 10000));
		AppStart.find(list, MainItemView.class).performClick();
		assertTrue(AppStart.find(activity.getWindow().getDecorView(), BrowserPage.class) != null);
	}

	/** Later tests start with no ads: a fresh server, no ad kept in memory. */
	@After
	public void withdrawAd()
	{
		StubServer.stop();
		MainAdBusyResource.setCache(null);
	}
}
