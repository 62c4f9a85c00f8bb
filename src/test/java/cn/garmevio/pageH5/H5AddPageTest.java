package cn.garmevio.pageH5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.h5WebView.H5PreviewPageAll;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.pageModelList.ModelListPage;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.savePage.SaveBtnsPage;
import cn.garmevio.savePage.SavePage;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.Suit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class H5AddPageTest
{
	/** H4: preview writes the player page of the work, one addItem block a page, and opens it. */
	@Test
	public void previewWritesOnePlayerBlockPerPageAndOpensIt() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		AllPageBeans.currentIndex = -1;
		AllPageBeans.current = Works.twoPageWork("w2");
		AllSuits.suit = null;
		activity.showH5AddPage(false);
		h5AddPage2 page = AppStart.find(activity.getWindow().getDecorView(), h5AddPage2.class);
		Works.click(page, "playButton");

		String html = FileUtils.readTextFile(Works.appdata() + "/TempDraftBox/w2/index.html");
		assertTrue(html.contains("if(addItemId == 1)"));
		assertTrue(html.contains("if(addItemId == 2)"));
		assertTrue(html.contains("{name:\"photo2\",path:\"ResImg/photo2.png\"}"));
		assertTrue(html.contains("animationRandom(0,false,false,false,\"photo1\""));
		assertTrue(activity.getCurrentPage() instanceof H5PreviewPageAll);
		assertTrue(new File(Works.appdata() + "/TempDraftBox/w2/ResImg/photo1.png").exists());
	}

	/** H3: the song chosen on the music page becomes the work's music and is saved with its draft. */
	@Test
	public void chosenSongBecomesTheWorksMusicAndIsSaved() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		String song = Works.appdata() + "/music/music1.mp3";
		new File(song).getParentFile().mkdirs();
		new File(song).createNewFile();
		// the list as the resource sync stores it
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FileUtils.writeStringToFile("[{\"name\":\"music1.mp3\",\"title\":\"Plain\",\"music_url\":\"http://127.0.0.1/music1.mp3\"}]", Works.appdata() + "/music/music.json");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AllPageBeans.current = Works.twoPageWork("w4");
		MusicSettingPage page = new MusicSettingPage(activity);
		page.setCallback(new MusicSettingPage.callback()
		{
			@Override
			public void onMusicChanged()
			{
			}
		});
		activity.showPopPage(page);
		ListView list = (ListView)Works.field(page, "listView");
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Works.click(page, "okButton");

		assertEquals("file://" + song, AllPageBeans.current.bgName);
		assertEquals("music1.mp3", AllPageBeans.current.musicFileName);
		assertTrue(FileUtils.readTextFile(Works.appdata() + "/TempDraftBox/w4/HtmlData/work.json").contains("music1.mp3"));
	}

	/** Opens the editor (page 6) on a two-page work the test writes, with one draft a page. */
	static h5AddPage2 openWork(MainActivity activity, String folder, Suit suit) throws Exception
	{
		AllPageBeans.currentIndex = -1;
		AllPageBeans.current = Works.twoPageWork(folder);
		DraftBoxDatas.drafts = Works.drafts(AllPageBeans.current, AllPageBeans.current.htmlName + "/DraftBox");
		AllSuits.suit = suit;
		if(suit != null)
		{
			h5SuitsUtils.applySuitToPages();
		}
		activity.showH5AddPage(false);
		return AppStart.find(activity.getWindow().getDecorView(), h5AddPage2.class);
	}

	/** A bound row of the page list: 0 blank, 1 default cover, 2.. the pages, then add and loading. */
	static AddPageIconItem row(h5AddPage2 page, int position) throws Exception
	{
		ListView list = (ListView)Works.field(page, "pageListView");
		return (AddPageIconItem)list.getAdapter().getView(position, null, list);
	}

	/** H1: copying a page puts a copy with its own draft after it; deleting removes page, draft and files; the cover row picks a cover. */
	@Test
	public void pagesAreCopiedAndDeletedAndTheCoverRowOpensCoverTemplates() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		h5AddPage2 page = openWork(activity, "w5", null);
		AllPageBean work = AllPageBeans.current;
		Works.click(row(page, 2), "copyButton");

		assertEquals(3, work.pages.size());
		String copy = DraftBoxDatas.drafts.get(1).jsonName;
		assertEquals(copy, work.pages.get(1).bgPath);
		assertTrue(new File(work.htmlName + "/DraftBox/" + copy + "/" + copy + ".txt").exists());

		Works.click(row(page, 3), "deleteButton");
		LinearLayout buttons = ((AlertDialog)ShadowDialog.getLatestDialog()).buttonLayout;
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		assertEquals(2, work.pages.size());
		assertEquals("d2", DraftBoxDatas.drafts.get(1).jsonName);
		assertFalse(new File(work.htmlName + "/DraftBox/" + copy).exists());

		row(page, 1).imageView.performClick();
		assertEquals(DraftBoxDatas.MODE_COVER, DraftBoxDatas.editMode);
		assertTrue(activity.getCurrentPage() instanceof ModelListPage);
	}

	/** Logs in a user the backend replacement registers, opens the editor on a work with a cover, and fills the save page. */
	public static SaveBtnsPage saveSheet(MainActivity activity, String folder) throws Exception
	{
		APIConfig c = APIConfig.getInstance();
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", phone, "register");
		LoginInfo user = LoginBiz.loginByPhoneCodeWithConfig("86", phone, StubServer.smsCode("86", phone));
		Configure.setPocoUid(user.userId);
		Configure.setPocoAccessToken(user.accessToken);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		h5AddPage2 editor = openWork(activity, folder, h5SuitsUtils.findThemeById("4001").SuitsThemeUnitArray.get(0).suit);
		AllPageBeans.current.pages.get(0).isLocked = true;
		Works.click(editor, "saveButton");
		SavePage save = (SavePage)activity.getPopPageByTag(SavePage.class.getSimpleName());
		((TextView)Works.field(save, "titleEdit")).setText("Trip");
		((GridView)Works.field(save, "categoryGrid")).performItemClick(null, 0, 0);
		Works.click(save, "confirmButton");
		return (SaveBtnsPage)activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
	}

	/** H5: saving to drafts moves the work with its title and category into H5DraftBox and lists it first. */
	@Test
	public void savedToDraftsTheWorkIsListedWithItsTitle() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		SaveBtnsPage sheet = saveSheet(activity, "w6");
		Works.click(sheet, "draftLayout");
		AppStart.idleUntil(() -> activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName()) == null, 10000);
		// the save sheet was told the save is done before it closed
		assertFalse(sheet.onBack());

		assertTrue(FileUtils.readTextFile(Works.appdata() + "/H5DraftBox/w6/HtmlData/work.json").contains("Trip"));
		assertTrue(new File(Works.appdata() + "/H5DraftBox/w6/DraftBox/d2/d2.txt").exists());
		assertEquals("Trip", AllPageBeans.allPages.get(0).htmlPath);
		assertEquals("1", AllPageBeans.allPages.get(0).htmlNetPath);
	}

	/** H5: saving to the portfolio zips and uploads the work, and the server then lists it under its title and category. */
	@Test
	public void savedToThePortfolioTheServerListsTheWork() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Works.start();
		SaveBtnsPage sheet = saveSheet(activity, "w7");
		Works.click(sheet, "collectionLayout");
		Works.click(sheet, "draftNoButton");
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 12, 15000);

		assertTrue(new File(Works.appdata() + "/temp/H5UpLoad2/upload.zip").length() > 0);
		PortfolioInfo work = PortfolioRequest.getPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken()).portfolios.get(0);
		assertEquals("Trip", work.portfolioName);
		assertEquals("1", work.catId);
		assertEquals(12, activity.getCurrentPageId());
	}
}
