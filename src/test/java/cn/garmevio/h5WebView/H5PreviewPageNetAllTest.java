/*
 * Drives the app end to end under Robolectric, from a fresh start with two made photos and a
 * logged-in user, through the preview and its music page, to a work saved on the server and then
 * applied again. Each step taps a private view through Works.field or Works.click, then waits with
 * AppStart.idleUntil for a page id, a file or a player state. Each step depends on the page the
 * one before it left open, so the order cannot change.
 */
package cn.garmevio.h5WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.Works;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.MusicInfo;
import cn.garmevio.pageH5.MusicSettingPage;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.savePage.SaveBtnsPage;
import cn.garmevio.userCenterPage.PortfolioGridItemView;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class H5PreviewPageNetAllTest
{
	/**
	 * On the preview's music page a song other than the suit's downloads on a tap, plays on the next, and
	 * "ok" makes it the work's; saved from the preview to the portfolio, the work's page plays that song. The portfolio
	 * opens the work (32), "copy link" copies its address, and "apply" reads the work's apply.json, which names the
	 * song, builds the work on picked photos and plays the song in the editor.
	 */
	@Test
	public void aPickedSongIsTheUploadedWorksAndPlaysWhenItIsApplied() throws Exception
	{
		MainActivity activity = Works.start();
		AppStart.logIn(activity);
		Works.click(Works.builtWork(activity), "playButton");
		H5PreviewPageAll preview = (H5PreviewPageAll)activity.getCurrentPage();
		// Every source the shadow player is given gets a 1000 ms duration and no preparation
		// delay, so the music page and the editor can load any song.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String song = Works.appdata() + "/music/music2.mp3";
		// the server's song list, as the start stores it
		File list = FileUtils.getDirOnSdOrInternal(activity, "/PocoJanePlus/appdata/music/music.json", "music/music.json");
		// The start fetches the song list in the background; the music page is opened only once
		// that file exists.
		assertTrue(AppStart.idleUntil(list::exists, 10000));
		Works.click(preview, "musicSelectButton");
		MusicSettingPage music = AppStart.find(activity.getWindow().getDecorView(), MusicSettingPage.class);
		ListView songs = (ListView)Works.field(music, "listView");
		// List rows count the header views first, so the scan starts past them and subtracts them
		// to index musicList; a list without music2 ends in an index error.
		int row = songs.getHeaderViewsCount();
		while(!((List<MusicInfo>)Works.field(music, "musicList")).get(row - songs.getHeaderViewsCount()).name.equals("music2")) row++;
		// The first tap downloads music2 to the appdata music folder; the wait holds until that
		// file has bytes, and only then does the second tap play it.
		songs.performItemClick(null, row, 0);
		assertTrue(AppStart.idleUntil(() -> new File(song).length() > 0, 10000));
		songs.performItemClick(null, row, 0);
		assertTrue(((MediaPlayer)Works.field(music, "mediaPlayer")).isPlaying());
		Works.click(music, "okButton");

		SaveBtnsPage sheet = H5AddPageTest.saveSheet(activity, preview);
		Works.click(sheet, "collectionLayout");
		Works.click(sheet, "draftNoButton");
		// Page 12 opens once the upload has finished.
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 12, 15000));
		// The first portfolio entry on the server is taken as the work just uploaded.
		PortfolioInfo work = PortfolioRequest.getPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken()).portfolios.get(0);
		String page = new String(new URL(work.portfolioUrl).openStream().readAllBytes(), "UTF-8");
		// The published page's audio source must be the server's copy of music2, not the suit's
		// song.
		assertTrue(page.contains("src=\"" + APIConfig.serverBaseUrl + "/o/beauty_material/app/music/music2.mp3\""));

		View root = activity.getWindow().getDecorView();
		// The item is tapped only after its image reports itself marked.
		assertTrue(AppStart.idleUntil(() -> AppStart.find(root, PortfolioGridItemView.class) != null
				&& (Boolean)ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(AppStart.find(root, PortfolioGridItemView.class), "itemImage"), "isMarked"), 10000));
		AppStart.find(root, PortfolioGridItemView.class).itemContainer.performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 32, 5000));
		H5PreviewPageNetAll opened = (H5PreviewPageNetAll)activity.getCurrentPage();
		Works.click(opened, "copyLinkButton");
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(work.portfolioUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Works.click(opened, "musicApplyLayout");
		// Page 2 is the photo picker, and apply.json is written before it opens with the chosen
		// song's file name.
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 2, 10000));
		assertTrue(FileUtils.readTextFile(Works.appdata() + "/suits/apply/apply.json").contains("\"musicName\":\"music2.mp3\""));
		h5AddPage2 editor = Works.pickPhotos(activity);
		// The editor's player field stays null until a song is set, and it must end up with the
		// downloaded music2 path as its data source.
		assertTrue(AppStart.idleUntil(() -> {
			MediaPlayer player = ReflectionHelpers.getField(editor, "mediaPlayer");
			return player != null && DataSource.toDataSource(song).equals(shadowOf(player).getDataSource());
		}, 10000));
	}
}
