package cn.garmevio.download;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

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
	public void resourceListsAreFetchedStoredAndListed()
	{
		final MainActivity activity = AppStart.start();
		final MainNetResourceManager manager = MainNetResourceManager.peekInstance();
		assertTrue(AppStart.idleUntil(() -> manager.isSuitsUpdated() || suit() != null, 15000));
		activity.showMain3DPage(0);

		OneSuitsPackage suit = suit();
		assertTrue(suit != null && "4001".equals(suit.themeRef.getThemeId()));
		assertTrue(FileUtils.getDirOnSdOrInternal(activity, "/PocoJanePlus/appdata/music/music.json", "music/music.json").exists());
		ListAdapter gallery = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class).getAdapter();
		boolean listed = false;
		for(int i = 0; i < gallery.getCount(); i++)
		{
			listed |= ((MainItemInfo)gallery.getItem(i)).extra == suit;
		}
		assertTrue(listed);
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
