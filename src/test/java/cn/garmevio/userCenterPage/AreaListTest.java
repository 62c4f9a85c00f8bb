package cn.garmevio.userCenterPage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaListTest
{
	/** The city of the profile is read from cities/location.json and shown as its path; an unknown id shows nothing. */
	@Test
	public void cityIdIsShownAsItsPathFromTheAsset()
	{
		AreaList.AreaInfo2[] areas = AreaList.loadAreas(RuntimeEnvironment.getApplication());
		assertEquals("广东 深圳", AreaList.getAreaPath(areas, 101029003, " "));
		assertEquals("北京", AreaList.getAreaPath(areas, 101001, " "));
		assertEquals("", AreaList.getAreaPath(areas, 42, " "));
	}
}
