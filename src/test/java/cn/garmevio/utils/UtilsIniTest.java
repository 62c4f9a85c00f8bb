package cn.garmevio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.garmevio.tianutils.ShareData;

@RunWith(RobolectricTestRunner.class)
public class UtilsIniTest
{
	/** Sizes given for the 720 px design scale with the screen width; dp follow the density. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void scalesDesignPixelsToTheScreenWidth()
	{
		ShareData.init(RuntimeEnvironment.getApplication());
		assertEquals(1080, ShareData.screenWidth);
		assertEquals(150, Utils.getRealPixel(100));
		assertEquals(30, Utils.dpToPx(10));
	}
}
