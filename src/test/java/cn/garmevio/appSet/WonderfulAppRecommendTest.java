package cn.garmevio.appSet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.Main3DPage;

@RunWith(RobolectricTestRunner.class)
public class WonderfulAppRecommendTest
{
	/** U12: the home page's recommend button opens the recommended-apps page; back closes it. */
	@Test
	public void recommendButtonOpensThePageAndBackClosesIt()
	{
		MainActivity activity = AppStart.start();
		if(activity.getCurrentPageId() != 0)
		{
			activity.showMain3DPage(0);
		}
		View root = activity.getWindow().getDecorView();
		((View)ReflectionHelpers.getField(AppStart.find(root, Main3DPage.class), "recommendButton")).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(AppStart.find(root, WonderfulAppRecommend.class));

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(AppStart.find(root, WonderfulAppRecommend.class));
	}
}
