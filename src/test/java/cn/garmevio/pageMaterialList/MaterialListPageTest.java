/*
 * Checks that the material list page opens on the page index it is given and keeps its `selection`
 * field and its pager in step when an icon is tapped. The test finds the page and its pager in the
 * decor view, then taps a child of the row that holds the icons.
 */
package cn.garmevio.pageMaterialList;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MaterialListPageTest
{
	/** The material library pops up on the theme's icon; an icon tap turns the pager. */
	@Test
	public void opensOnTheThemeIconAndFollowsIconTaps()
	{
		MainActivity activity = AppStart.start();
		// A small blank bitmap is enough to pass as the background argument.
		Bitmap bg = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		activity.showMaterialListPage(null, 2, bg, 0, null, false);
		MaterialListPage page = AppStart.find(activity.getWindow().getDecorView(), MaterialListPage.class);
		ViewPager pager = AppStart.find(page, ViewPager.class);
		assertEquals(2, pager.getCurrentItem());

		LinearLayout icons = (LinearLayout)AppStart.find(page, Icon.class).getParent();
		// The seventh child of the icon row (index 6) moves the pager to page 6, and the page
		// records that number in `selection`.
		icons.getChildAt(6).performClick();
		assertEquals(6, page.selection);
		assertEquals(6, pager.getCurrentItem());
	}
}
