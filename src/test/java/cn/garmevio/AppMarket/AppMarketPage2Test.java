/*
 * Drives the app-market page end to end from the home screen through Robolectric, against the stub
 * server's recommended-app list. Each pass opens the page through the home page's recommend
 * button, using open, and closes it with view 11. A closed page is proven by finding no
 * AppMarketPage2 under the window's decor view. The first pass runs before any app is published
 * and waits for the page's toast. The second pass publishes two apps first, then checks the rows,
 * switching with view 14, the download confirmation and the started activity's link.
 */
package cn.garmevio.AppMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.stubserver.RecommendedApps;

@RunWith(RobolectricTestRunner.class)
public class AppMarketPage2Test
{
	/**
	 * Home -> recommend lists the served apps of the first non-empty tab (title, description, icon), another tab
	 * lists its own, a row's download opens the app's link, back returns home; with no apps the page's own note shows.
	 */
	@Test
	public void recommendListsTheServedAppsByTab()
	{
		MainActivity activity = AppStart.start();
		activity.showMain3DPage(0);
		View root = activity.getWindow().getDecorView();
		// First open comes before any publish, so the page's fetch finds nothing to list.
		AppMarketPage2 page = open(activity);
		// The result is asserted, so a toast that never appears within 10 s fails the test here.
		assertTrue(AppStart.idleUntil(() -> "无法更新数据,请检查手机网络.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		page.findViewById(11).performClick();
		// Idling the main looper lets the close finish before the page's absence is checked.
		ShadowLooper.idleMainLooper();
		assertNull(AppStart.find(root, AppMarketPage2.class));

		AppStart.idleUntil(() -> false, 1100); // the home buttons drop a second tap within a second
		// Both apps are published before reopening, so the fetch the new page makes sees them.
		RecommendedApps.publish(3, "应用甲", "甲的介绍", "https://apps.example/a.apk");
		RecommendedApps.publish(2, "应用乙", "乙的介绍", "https://apps.example/b.apk");
		page = open(activity);
		final View list = AppStart.find(page, ListView.class);
		// Rows and icons load asynchronously, so this waits up to 30 s until a row exists and its
		// icon has a drawable.
		assertTrue(AppStart.idleUntil(() -> AppStart.find(list, AppItemLayout.class) != null
				&& AppStart.find(list, AppItemLayout.class).iconView.getDrawable() != null, 30000));
		AppItemLayout row = AppStart.find(list, AppItemLayout.class);
		assertEquals("应用甲", row.titleView.getText().toString());
		assertEquals("甲的介绍", row.descriptionView.getText().toString());

		page.findViewById(14).performClick();
		// After view 14 is clicked, the list must show the second app and no longer the first.
		assertTrue(AppStart.idleUntil(() -> AppStart.findText(list, "应用乙") != null && AppStart.findText(list, "应用甲") == null, 5000));
		AppStart.find(list, AppItemLayout.class).downloadButton.performClick();
		// The download asks for confirmation in a dialog, and its 确定 button is clicked to go on.
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// The next started activity's data string must be exactly the tapped app's link.
		assertEquals("https://apps.example/b.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		page.findViewById(11).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(AppStart.find(root, AppMarketPage2.class));
		// Page 0 is the id that showMain3DPage(0) opened at the start.
		assertEquals(0, activity.getCurrentPageId());
	}

	/**
	 * recommendButton is a field read by reflection from the found Main3DPage. After the looper
	 * idles, this returns the attached page, or null if none was added.
	 */
	private static AppMarketPage2 open(MainActivity activity)
	{
		View root = activity.getWindow().getDecorView();
		((View)ReflectionHelpers.getField(AppStart.find(root, Main3DPage.class), "recommendButton")).performClick();
		ShadowLooper.idleMainLooper();
		return AppStart.find(root, AppMarketPage2.class);
	}
}
