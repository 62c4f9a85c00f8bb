package cn.garmevio.appSet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.Main3DPage;

@RunWith(RobolectricTestRunner.class)
public class WonderfulAppRecommendTest
{
	/** U12: the home page's recommend button opens the recommended-apps page; back closes it. */
	@Test
	public void recommendButtonOpensThePageAndBackClosesIt() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showMain3DPage(0);
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Field button = Main3DPage.class.getDeclaredField("recommendButton");
		button.setAccessible(true);
		((View)button.get(find(root, Main3DPage.class))).performClick();
		assertNotNull(find(root, WonderfulAppRecommend.class));

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(find(root, WonderfulAppRecommend.class));
	}

	private static <T> T find(View view, Class<T> type)
	{
		if(type.isInstance(view)) return type.cast(view);
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if(found != null) return found;
			}
		}
		return null;
	}
}
