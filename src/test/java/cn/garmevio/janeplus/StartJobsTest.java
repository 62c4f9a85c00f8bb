package cn.garmevio.janeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.mainPage.MainItemView;
import cn.garmevio.pageAbout.AboutPage2;
import cn.garmevio.selecttheme.SelectThemePage;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonParse.MainAdBusyResource;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

/** The start part's jobs after the start itself, each from MainActivity as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
	/** Each test (and the tests after this class) starts as a fresh install; the debug-mode switch is static. */
	@Before
	@After
	public void freshInstall()
	{
		Configure.info = new ConfigInfo();
		Configure.appVer = null;
		Constant.debugEnabled = true;
		StubServer.stop();
		MainAdBusyResource.setCache(null);
	}

	/** Starts the app up to the home page: the intro is skipped (its own test walks it), the welcome login left by back. */
	public static Main3DPage home()
	{
		MainActivity activity = AppStart.start();
		if(activity.getCurrentPageId() == 18)
		{
			activity.showMain3DPage(0);
		}
		if(activity.getPopPageByTag("WelcomeLoginPage") != null)
		{
			activity.onBackPressed();
		}
		return AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class);
	}

	/** The home page with several gallery items: an ad the ad service lists, besides the two suit packages. */
	private static Main3DPage homeWithAd()
	{
		AppStart.server();
		String pic = StubServer.publishAd("hp2", "https://vendor.example/promo"); // after the first suit package
		home();
		String adFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json";
		assertTrue(AppStart.idleUntil(() -> String.valueOf(FileUtils.readTextFile(adFile)).contains(pic), 15000));
		Main3DPage page = freshHome();
		assertEquals(3, AppStart.find(page, H3DListView.class).getAdapter().getCount());
		return page;
	}

	/** A finger's tap at the middle of the view, dispatched to the window where the view shows. */
	private static void touch(View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (View)f.get(owner);
	}

	/** A fresh home page, laid out. */
	private static Main3DPage freshHome()
	{
		MainActivity.activity.showMain3DPage(0);
		final Main3DPage page = AppStart.find(MainActivity.activity.getWindow().getDecorView(), Main3DPage.class);
		AppStart.idleUntil(() -> page.getWidth() > 0, 5000);
		return page;
	}

	/** Taps a home button where it shows on a fresh home page and runs until the given page shows. */
	private static boolean tap(String button, final int pageId) throws Exception
	{
		touch(field(freshHome(), button));
		return AppStart.idleUntil(() -> MainActivity.activity.getCurrentPageId() == pageId, 5000);
	}

	/** The home buttons lead to their pages, with several gallery items; the avatar asks a guest to log in. */
	@Test
	public void homeButtonsOpenTheirPages() throws Exception
	{
		homeWithAd();
		assertTrue(tap("plazaButton", 11));
		assertTrue(tap("logoView", 19));
		field(freshHome(), "moreRecommendView").performClick(); // it shows on the gallery's last item only
		assertTrue(AppStart.idleUntil(() -> MainActivity.activity.getCurrentPageId() == 30, 5000));
		assertTrue(tap("headButton", 0));
		assertNotNull(MainActivity.activity.getPopPageByTag("HomeLoginPage"));
		MainActivity.activity.showMain3DPage(0);
		View gallery = AppStart.find(MainActivity.activity.getWindow().getDecorView(), H3DListView.class);
		assertTrue(AppStart.idleUntil(() -> AppStart.find(gallery, MainItemView.class) != null
				&& (Boolean)ReflectionHelpers.callInstanceMethod(AppStart.find(gallery, MainItemView.class).itemImage, "isLoaded"), 10000));
		AppStart.find(gallery, MainItemView.class).performClick();
		assertTrue(AppStart.idleUntil(() -> MainActivity.activity.getCurrentPageId() == 15, 5000));
	}

	/** Lists an asset folder's own entries as a device does (Robolectric lists the files under it by their paths). */
	@Implements(AssetManager.class)
	public static class ShadowAssetFolders extends ShadowArscAssetManager14
	{
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException
		{
			String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
			return names == null ? null : Arrays.stream(names).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
		}
	}

	/** Create starts a new work in the editor with the bundled default theme's suit. */
	@Test
	@Config(shadows = ShadowAssetFolders.class)
	public void createOpensTheEditorWithTheDefaultSuit() throws Exception
	{
		touch(field(homeWithAd(), "createButton"));
		for(int i = 0; i < 20 && MainActivity.activity.getCurrentPageId() != 6; i++)
		{
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the tap's click, one task at a time: the editor's page keeps the looper busy
		}
		assertEquals(6, MainActivity.activity.getCurrentPageId());
		assertEquals("4002", AllSuits.suit.themeId);
	}

	/** An unfinished draft from the last run is offered on the home page; "discard" drops it. */
	@Test
	public void homeOffersTheUnfinishedDraft() throws Exception
	{
		home();
		File draft = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/1");
		for(String name : new String[]{"DraftBox", "HtmlData", "ResImg"})
		{
			assertTrue(new File(draft, name).mkdirs());
		}
		Configure.info.firstRun = false;
		Configure.appVer = Utils.getAppVersion(MainActivity.activity);
		MainActivity.activity.showMain3DPage(0);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.buttonLayout.getChildAt(0).performClick(); // "discard"
		assertFalse(draft.exists());
	}

	/** A first run shows the welcome page, then the intro; tapping through it opens home and saves the config. */
	@Test
	public void introLeadsToHomeOnFirstRun() throws Exception
	{
		MainActivity activity = AppStart.start();
		assertEquals(18, activity.getCurrentPageId());
		assertNull(AppStart.find(activity.getWindow().getDecorView(), WelcomePage.class));
		FirstPage intro = AppStart.find(activity.getWindow().getDecorView(), FirstPage.class);
		for(int i = 0; i < 4; i++)
		{
			intro.getChildAt(0).performClick();
		}
		assertEquals(0, activity.getCurrentPageId());
		Configure.info = new ConfigInfo();
		Configure.loadConfig(activity);
		assertFalse(Configure.isFirstRun());
	}

	/** Ten taps on About's icon show the debug panel; its beta/prod switch sets the API up again. */
	@Test
	public void debugPanelSwitchesTheApiEnvironment() throws Exception
	{
		home();
		assertTrue(tap("logoView", 19));
		View about = AppStart.find(MainActivity.activity.getWindow().getDecorView(), AboutPage2.class);
		for(int i = 0; i < 10; i++)
		{
			field(about, "appIconButton").performClick();
		}
		MainActivity activity = MainActivity.activity;
		assertEquals(View.VISIBLE, activity.envGroup.getVisibility());
		activity.betaButton.performClick();
		assertEquals("beta", APIConfig.getInstance().getEnv());
		activity.prodButton.performClick();
		assertEquals("prod", APIConfig.getInstance().getEnv());
		assertEquals(Utils.getAppVersion(activity), APIConfig.getInstance().getVersion());
		assertEquals("prod", Configure.getDebugApiVersion());
	}

	/** The select-theme page lists the bundled template, and a tap on it opens the photo picker for it. */
	@Test
	public void themeThumbnailOpensThePhotoPicker() throws Exception
	{
		home();
		assertTrue(AppStart.idleUntil(() -> TemplatePreviewUtils.findNonFontPreviewByTrackingId("1") != null, 20000));
		SelectThemePage page = (SelectThemePage)MainActivity.activity.showPage(1, true);
		ListView list = AppStart.find(page, ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(2, MainActivity.activity.getCurrentPageId());
		assertEquals("1", ((StyleBean)MainActivity.activity.getPageArgs(2)[4]).templatePreview.getFile_tracking_id());
	}
}
