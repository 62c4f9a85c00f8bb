package cn.garmevio.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonParse.MainAdBusyResource;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.MainItemInfo;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MainNetResourceManagerTest
{
	/**
	 * On start the theme, suit and music lists are fetched from the server, parsed, matched (a suit to its theme)
	 * and stored; the home page then lists the suit.
	 */
	@Test
	public void resourceListsAreFetchedStoredAndListed() throws Exception
	{
		freshProcess();
		final MainActivity activity = AppStart.start();
		final MainNetResourceManager manager = MainNetResourceManager.peekInstance();
		final File music = FileUtils.getDirOnSdOrInternal(activity, "/PocoJanePlus/appdata/music/music.json", "music/music.json");
		assertTrue(AppStart.idleUntil(() -> music.exists() && manager.pkgThemeThread == null, 15000));
		activity.showMain3DPage(0);

		OneSuitsPackage suit = suit();
		assertTrue(suit != null && "4001".equals(suit.themeRef.getThemeId()));
		ListAdapter gallery = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class).getAdapter();
		boolean listed = false;
		for(int i = 0; i < gallery.getCount(); i++)
		{
			listed |= ((MainItemInfo)gallery.getItem(i)).extra == suit;
		}
		assertTrue(listed);
	}

	/**
	 * An ad fetch on resume that gets nothing (the phone is offline) does not keep the next resume, back online,
	 * from fetching the ads and storing them.
	 */
	@Test
	public void adsAreFetchedOnTheResumeAfterAnOfflineFetch() throws Exception
	{
		freshProcess();
		final MainActivity activity = AppStart.start();
		final MainNetResourceManager manager = MainNetResourceManager.peekInstance();
		assertTrue(AppStart.idleUntil(() -> manager.mainAdThread == null, 15000));
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		shadowOf(cm).setActiveNetworkInfo(null);
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		final Thread offlineFetch = manager.mainAdThread;
		assertTrue(AppStart.idleUntil(() -> offlineFetch == null || !offlineFetch.isAlive(), 10000));

		shadowOf(cm).setActiveNetworkInfo(online);
		final String pic = StubServer.publishAd("hp1", "https://vendor.example/promo");
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		final String adFile = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json";
		assertTrue(AppStart.idleUntil(() -> String.valueOf(FileUtils.readTextFile(adFile)).contains(pic), 15000));
	}

	/** Later tests start with no ads: a fresh server, no ad kept in memory. */
	@After
	public void withdrawAd()
	{
		StubServer.stop();
		MainAdBusyResource.setCache(null);
	}

	/** As in a new process: no manager kept from an earlier test's activity (its files went with that app), no suits. */
	private static void freshProcess() throws Exception
	{
		Field instance = MainNetResourceManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AllSuits.packages = new ArrayList<>();
	}

	private static OneSuitsPackage suit()
	{
		if(AllSuits.packages != null)
		{
			for(OneSuitsPackage p : AllSuits.packages)
			{
				if(p.themeRef != null && "4001".equals(p.getPackageName())) return p;
			}
		}
		return null;
	}
}
