/*
 * Checks the template list page. It opens on the tab for the theme it is given and follows pager
 * swipes. In the cover list, repeated upward drags scroll the grid's last row fully above the
 * bottom tab band. The drags are raw touch events sent through the activity. Frames are drawn
 * between drags so the scroller can settle.
 */
package cn.garmevio.pageModelList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.StartJobsTest;
import cn.garmevio.ui.ElasticHorizontalScrollView;

@RunWith(RobolectricTestRunner.class)
public class ModelListPageTest
{
	/** The template list opens on the tab of its theme, and a swipe switches the theme. */
	@Test
	public void opensOnTheThemeTabAndSwitchesThemeBySwipe()
	{
		MainActivity activity = AppStart.start();
		// Opening with 5 shows tab 4, so the tab number is one below the argument.
		activity.openModelListPage(null, 5, null, 0, null, false);
		ModelListPage page = AppStart.find(activity.getWindow().getDecorView(), ModelListPage.class);
		ViewPager pager = AppStart.find(page, ViewPager.class);
		assertEquals(4, page.selection);
		assertEquals(4, pager.getCurrentItem());

		pager.setCurrentItem(6);
		assertEquals(6, page.selection);
		// `index` stays one above `selection`: moving the pager to tab 6 gives index 7.
		assertEquals(7, page.index);
	}

	/** In the cover list (create, the editor's cover row) drags up (the grid to its end, then once more) bring the last row whole above the bottom band. */
	@Test
	@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void coverListDragsItsLastRowAboveTheBand() throws Exception
	{
		MainActivity activity = Works.start();
		Works.coverList(activity);
		ModelListPage page = AppStart.find(activity.getWindow().getDecorView(), ModelListPage.class);
		AppStart.idleUntil(() -> AppStart.find(page, GridView.class) != null && AppStart.find(page, GridView.class).getCount() > 0, 10000);
		GridView grid = AppStart.find(page, GridView.class);
		// The top of the horizontal tab band, in screen coordinates, is the line the last row must
		// end above.
		int band = screenY(AppStart.find(page, ElasticHorizontalScrollView.class));
		View screen = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Three drags: enough to scroll the grid to its end and then drag once more.
		for(int drag = 0; drag < 3; drag++)
		{
			long t = SystemClock.uptimeMillis();
			// Each drag starts 10 pixels above the band and moves up in 20-pixel steps while y
			// stays positive. For example, with the band at 700, moves land at 670, 650 and so on
			// down to 10, then the finger lifts at 10.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, band - 10, 0));
			for(int y = band - 30; y > 0; y -= 20) activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
			// The condition never becomes true, so the wait runs the full 500 ms and redraws the
			// screen on each pass.
			AppStart.idleUntil(() -> { screen.draw(canvas); return false; }, 500); // frames drawn: the layout's scroller settles
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// The last visible child must be the adapter's last item, which shows the grid reached its
		// end.
		assertEquals(grid.getCount() - 1, grid.getPositionForView(last));
		// The bottom edge of that row must sit at or above the band's top.
		assertTrue(screenY(last) + last.getHeight() <= band);
	}

	/**
	 * Returns the view's top edge in screen coordinates, so rows and the band can be compared on
	 * one scale.
	 */
	private static int screenY(View view)
	{
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}
}
