package cn.garmevio.pageModelList;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ModelListPageTest
{
	/** T1: the template list opens on the tab of its theme, and a swipe switches the theme. */
	@Test
	public void opensOnTheThemeTabAndSwitchesThemeBySwipe()
	{
		MainActivity activity = AppStart.start();
		activity.openModelListPage(null, 5, null, 0, null, false);
		ModelListPage page = AppStart.find(activity.getWindow().getDecorView(), ModelListPage.class);
		ViewPager pager = AppStart.find(page, ViewPager.class);
		assertEquals(4, page.selection);
		assertEquals(4, pager.getCurrentItem());

		pager.setCurrentItem(6);
		assertEquals(6, page.selection);
		assertEquals(7, page.index);
	}
}
