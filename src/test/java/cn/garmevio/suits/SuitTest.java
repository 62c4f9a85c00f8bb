package cn.garmevio.suits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.pageH5.UnlockSharePage3;
import cn.garmevio.pageSuitSquare.SuitSquareFrameGridViewPage;
import cn.garmevio.pageSuitSquare.SuitSquarePlazaItemView;
import cn.garmevio.userCenterPage.PortfolioPage;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SuitTest
{
	/**
	 * From the home gallery, "use" on the bundled suit's preview (15) opens the batch picker; the picked photos make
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

	/**
	 * Home -> more recommend (30) lists the suits the served list recommends: the server's own 4003, locked by
	 * a rating, and not the bundled 4001. "Use" on it opens the unlock page in rating mode; its integral unlock is refused
	 * with the user's 10 and, with 60 (50 more for installing five apps that integral tasks name; fetched on the portfolio
	 * page), charged 60; then 4003 is downloaded and parsed and the picked photos are built on its pages.
	 */
	@Test
	public void lockedServedSuitUnlocksWithIntegralThenDownloadsAndBuilds() throws Exception
	{
		MainActivity activity = Works.start();
		LoginInfo user = AppStart.logIn(activity);
		assertTrue(AppStart.idleUntil(() -> "10".equals(Configure.getPocoIntegral()), 5000)); // the login's daily 10
		File suitDir = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/4003");
		UnlockSharePage3 unlock = unlockPage(activity);
		assertEquals(unlock.MODE_RATE, unlock.mode);
		AppStart.click(unlock, "integralButtonLayout");
		assertFalse(AppStart.idleUntil(suitDir::exists, 1000));
		assertEquals("10", credit(user));

		for(String app : new String[]{"my.beautyCamera", "cn.garmevio.jane", "my.PCamera", "cn.garmevio.pMix", "cn.garmevio.BabyCamera"})
		{
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.garmevio.BabyCamera"))); // the receiver reports all five
		for(int i = 0; i < 3; i++) activity.onBackPressed(); // the unlock page, the preview, the square (it slides out)
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 0, 3000));
		AppStart.click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "headButton");
		assertTrue(AppStart.idleUntil(() -> "60".equals(Configure.getPocoIntegral()), 5000));
		activity.onBackPressed();
		AppStart.click(unlockPage(activity), "integralButtonLayout");
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 2, 10000));
		assertEquals("10", credit(user)); // 60 less, and 10 for using a new material
		assertTrue(new File(suitDir, "200005/Cover.json").exists());
		Works.pickPhotos(activity);
		assertEquals(6, activity.getCurrentPageId());
		assertEquals("4003", AllSuits.suit.themeId);
		assertEquals("file://" + suitDir + "/music1.mp3", AllPageBeans.current.bgName);
	}

	/** A save whose JSON can't be built (a page's template id is no number) fails and keeps the apply.json written before. */
	@Test
	public void failedApplySaveKeepsTheEarlierFile() throws Exception
	{
		Works.builtWork(Works.start());
		String file = Works.appdata() + "/temp/apply.json";
		assertTrue(writeApplyJSON.save(file, AllPageBeans.current));
		String earlier = FileUtils.readTextFile(file);
		assertTrue(earlier, earlier.contains("\"data\""));
		AllPageBeans.current.pages.get(0).netPath = "x";
		assertFalse(writeApplyJSON.save(file, AllPageBeans.current));
		assertEquals(earlier, FileUtils.readTextFile(file));
	}

	/** From home: more recommend, where only 4003 is listed; a tap on it, then "use" on its preview (15). */
	private static UnlockSharePage3 unlockPage(MainActivity activity) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		assertTrue(AppStart.idleUntil(() -> AppStart.find(root, Main3DPage.class).getWidth() > 0, 5000)); // the home rebuilt after the portfolio
		AppStart.click(AppStart.find(root, Main3DPage.class), "moreRecommendView");
		assertTrue(AppStart.idleUntil(() -> AppStart.find(root, SuitSquarePlazaItemView.class) != null
				&& (Boolean)ReflectionHelpers.getField(AppStart.find(root, SuitSquarePlazaItemView.class), "loadState"), 10000));
		List<?> items = ReflectionHelpers.getField(AppStart.find(root, SuitSquareFrameGridViewPage.class), "items");
		assertEquals(1, items.size());
		assertEquals("4003", ((OneSuitsPackage)ReflectionHelpers.getField(items.get(0), "source")).getPackageName());
		AppStart.find(root, SuitSquarePlazaItemView.class).performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 15, 5000));
		Works.click(activity.getCurrentPage(), "applyButton");
		return AppStart.find(root, UnlockSharePage3.class);
	}

	private static String credit(LoginInfo user)
	{
		return LoginBiz.fetchUserInfoWithConfig(user.userId, Configure.getPocoAccessToken()).credit;
	}
}
