package cn.garmevio.download;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.MainItemInfo;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MainNetResourceManagerTest
{
	/**
	 * D3: on start the theme, suit and music lists are fetched from the server, parsed, matched (a suit to its theme)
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
