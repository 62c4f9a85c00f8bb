package cn.garmevio.suits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.UnlockSharePage3;
import cn.garmevio.pageSuitSquare.SuitSquareFrameGridViewPage;

@RunWith(RobolectricTestRunner.class)
public class SuitTest
{
	/**
	 * H8 and H2: from the home gallery, "use" on the bundled suit's preview (15) opens the batch picker; the picked photos make
	 * one page a template (16), the suit gives the work its music, rhythm and page animations, and the editor opens on it.
	 */
	@Test
	public void suitPreviewBuildsAWorkFromPickedPhotos() throws Exception
	{
		MainActivity activity = Works.start();
		Works.builtWork(activity);
		assertEquals(6, activity.getCurrentPageId());
		assertEquals(2, AllSuits.suit.pageNum);
		assertEquals(2, AllPageBeans.current.pages.size());
		assertTrue(AllPageBeans.current.pages.get(0).isLocked);
		assertTrue(new File(AllPageBeans.current.htmlName + "/DraftBox/" + AllPageBeans.current.pages.get(1).bgPath).exists());
		assertEquals("file:///android_asset/suits/4001/music1.mp3", AllPageBeans.current.bgName);
		assertEquals(1, AllPageBeans.current.pageType);
		assertEquals(2, AllPageBeans.current.ids.size());
		assertEquals(0.5f, AllPageBeans.current.pages.get(1).scale, 0f);
	}

	/** H2: "use" on a suit locked by a rating (previewLock "appComment") opens the unlock page in rating mode. */
	@Test
	public void ratingLockedSuitAsksForARating() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		OneSuitsPackage pack = h5SuitsUtils.parsePackageJson("[{\"packageThemeId\":\"4009\",\"packageStoreType\":\"1\"}]").get(0);
		pack.themeRef = h5SuitsUtils.parseThemeJson("[{\"themeId\":\"4009\",\"themeStoreType\":\"1\",\"previewLock\":\"appComment\","
				+ "\"themeUnitArray\":[{\"themeUnitId\":\"1\",\"themeUnitData\":\"4009.json\"}]}]").get(0);
		activity.showH5SuitPreview(pack, "file:///android_asset/suits/4001/4001.json", Uri.parse("file:///android_asset/suits/4001/thumb.png"), 1);
		Works.click(activity.getCurrentPage(), "applyButton");

		UnlockSharePage3 unlock = AppStart.find(activity.getWindow().getDecorView(), UnlockSharePage3.class);
		assertEquals(unlock.MODE_RATE, unlock.mode);
	}

	/** U7/H2: the suit square ("more recommend") lists the packages the suit list marks "recommend", and no others. */
	@Test
	public void suitSquareListsRecommendedPackages() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		AllSuits.packages = h5SuitsUtils.parsePackageJson("[{\"packageThemeId\":\"4001\",\"recommend\":\"1\"},{\"packageThemeId\":\"4002\",\"recommend\":\"0\"}]");
		SuitSquareFrameGridViewPage grid = new SuitSquareFrameGridViewPage(activity);
		grid.loadCategoryItems(null);
		List<?> items = ReflectionHelpers.getField(grid, "items");
		assertEquals(1, items.size());
		assertEquals("4001", ((OneSuitsPackage)ReflectionHelpers.getField(items.get(0), "source")).getPackageName());
	}
}
