package cn.garmevio.suits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;

@RunWith(RobolectricTestRunner.class)
public class SuitTest
{
	/** H2: the bundled suit loads at start; applying it gives the work its music, rhythm and page animations. */
	@Test
	public void bundledSuitLoadsAtStartAndAppliesToTheWork() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Works.start();
		OneSuitsTheme theme = h5SuitsUtils.findThemeById("4001");
		assertNotNull(theme);
		Suit suit = theme.SuitsThemeUnitArray.get(0).suit;
		assertEquals(2, suit.pageNum);

		AllPageBeans.current = Works.twoPageWork("w3");
		AllSuits.suit = suit;
		h5SuitsUtils.applySuitToPages();
		assertEquals("file:///android_asset/suits/4001/music1.mp3", AllPageBeans.current.bgName);
		assertEquals(1, AllPageBeans.current.pageType);
		assertEquals(2, AllPageBeans.current.ids.size());
		assertEquals(0.5f, AllPageBeans.current.pages.get(1).scale, 0f);
	}
}
