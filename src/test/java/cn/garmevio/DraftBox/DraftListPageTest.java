package cn.garmevio.DraftBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.DraftBox.Page.DraftListPage;
import cn.garmevio.DraftBox.Page.GridItemView;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.H5Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageH5.AddPageIconItem;
import cn.garmevio.puzzle.PolygonPage;
import cn.garmevio.puzzle.PolygonPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.utils.Utils;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.savePage.SaveBtnsPage;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DraftListPageTest
{
	/** A work built from photos and saved to drafts through its save sheet, then loaded as the next start loads it; returns its folder. */
	static String savedWork(MainActivity activity) throws Exception
	{
		SaveBtnsPage sheet = H5AddPageTest.saveSheet(activity);
		String folder = AllPageBeans.current.bgNetPath;
		Works.click(sheet, "draftLayout");
		AppStart.idleUntil(() -> activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName()) == null, 10000);
		restart();
		return folder;
	}

	/** H6: the start loads the saved work with its drafts; copying it from the list keeps both after a reload. */
	@Test
	public void copiedWorkGetsItsOwnFolderAndSurvivesReload() throws Exception
	{
		MainActivity activity = Works.start();
		String folder = savedWork(activity);
		assertEquals(1, AllPageBeans.allPages.size());
		assertEquals(2, DraftBoxDatas.pageDrafts.get(0).size());
		String second = DraftBoxDatas.pageDrafts.get(0).get(1).jsonName;

		activity.openDraftList();
		DraftListPage page = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		GridItemView.ItemViewListener listener = (GridItemView.ItemViewListener)Works.field(page, "itemViewListener");
		listener.onItemLongClick(0, null);
		listener.onCopyClick(0, null);

		assertEquals(2, AllPageBeans.allPages.size());
		String copy = AllPageBeans.allPages.get(0).bgNetPath;
		assertNotEquals(folder, copy);
		assertTrue(new File(Works.appdata() + "/H5DraftBox/" + copy + "/DraftBox/" + second + "/" + second + ".txt").exists());
		H5DraftBoxUtils.loadH5DraftBoxes();
		assertEquals(2, AllPageBeans.allPages.size());
	}

	/** H1 and H6: opening a draft edits a copy of it, with its page drafts, and keeps a backup. */
	@Test
	public void openingADraftLoadsItsPagesAndDraftsAndBacksItUp() throws Exception
	{
		MainActivity activity = Works.start();
		String folder = savedWork(activity), first = DraftBoxDatas.pageDrafts.get(0).get(0).jsonName;
		activity.openDraftList();
		DraftListPage page = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		((GridItemView.ItemViewListener)Works.field(page, "itemViewListener")).onItemClick(0, null);

		assertTrue(activity.getCurrentPage() instanceof h5AddPage2);
		assertTrue(DraftBoxDatas.isFromDraft);
		assertEquals(2, AllPageBeans.current.pages.size());
		assertEquals(first, DraftBoxDatas.drafts.get(0).jsonName);
		assertEquals(2, DraftBoxDatas.drafts.size());
		assertTrue(new File(Works.appdata() + "/temp/tempH5/" + folder + "/HtmlData/" + AllPageBeans.current.jsonFileName + ".json").exists());
		assertTrue(new File(Works.appdata() + "/TempDraftBox/" + folder + "/DraftBox/" + first + "/" + first + ".txt").exists());
		assertFalse(new File(Works.appdata() + "/H5DraftBox/" + folder).exists());
	}

	/** A new work's page made on page 3 from two photos with its text edited to "Hello", then "done"; returns the work's folder. */
	static String editedPage(MainActivity activity) throws Exception
	{
		AllPageBeans.current = new AllPageBean();
		DraftBoxDatas.drafts = new ArrayList<>();
		// as the editor's "+" starts a new page
		DraftBoxDatas.editIndex = -1;
		DraftBoxDatas.curJsonName = null;
		DraftBoxDatas.isEditingDraft = false;
		DraftBoxDatas.isFromDraft = false;
		AllSuits.suit = h5SuitsUtils.findThemeById("4001").SuitsThemeUnitArray.get(0).suit;
		// the template as a download leaves it: its style file on the card, its preview in the database
		String json = "{\"sizeRatio\":{\"2\":\"1\"},\"bgcolor\":\"ffffff\",\"point\":{\"2\":[\"0.1,0.1,0.5,0.1,0.5,0.9,0.1,0.9\","
				+ "\"0.5,0.1,0.9,0.1,0.9,0.9,0.5,0.9\"]},\"textDic\":{\"2\":[{\"Frame\":\"0.1,0.1,0.9,0.1,0.9,0.3,0.1,0.3\",\"Font\":\"none\","
				+ "\"FontColor\":\"ff000000\",\"autoStr\":\"Title\",\"leftLineDistance\":\"0\",\"LayoutHeight\":\"100\",\"LayoutWidth\":\"600\","
				+ "\"MaxFontSize\":\"60\",\"MinFontSize\":\"20\",\"linespace\":\"0\",\"alignment\":\"0\"}]}}";
		new File(FileUtils.getSdCardPath() + "style/t1").mkdirs();
		FileUtils.writeStringToFile(json, FileUtils.getSdCardPath() + "style/t1/style.json");
		StyleBean style = new Gson().fromJson(json, StyleBean.class);
		style.templatePreview = new TemplatePreview();
		style.templatePreview.setTheme(1);
		style.templatePreview.setFile_tracking_id("t1");
		style.templatePreview.setId(1L);
		style.templatePreview.setNeedDown(false);
		style.templatePreview.setIsAssert(false);
		style.templatePreview.setStyleJsonPath("style/t1/");
		res_arr res = new res_arr();
		res.setInfo("style.json");
		res.setMinPicNum(2);
		res.setMaxPicNum(2);
		style.templatePreview.setRes_arr(Arrays.asList(res));
		TemplatePreviewUtils.savePreviews(Arrays.asList(style.templatePreview));
		RotationImg[] images = new RotationImg[2];
		for(int i = 0; i < 2; i++)
		{
			images[i] = new RotationImg();
			images[i].path = Works.image(activity.getCacheDir() + "/photos/p" + i + ".png", i == 0 ? Color.RED : Color.BLUE);
		}
		activity.showPuzzlesPage(images, style, false);
		puzzleOpened(activity).getTemplate().texts.get(0).text = "Hello";
		Works.click(activity.getCurrentPage(), "confirmButton");
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2 && DraftBoxDatas.drafts.size() == 1
				&& new File(AllPageBeans.current.htmlName + "/DraftBox/" + DraftBoxDatas.drafts.get(0).jsonName + "/" + DraftBoxDatas.drafts.get(0).jsonName + ".txt").length() > 0, 10000));
		return AllPageBeans.current.bgNetPath;
	}

	/** As after a restart: the editor's state is gone and the drafts are loaded from disk as the start does. */
	static void restart()
	{
		AllPageBeans.current = new AllPageBean();
		AllPageBeans.currentIndex = -1;
		DraftBoxDatas.drafts = new ArrayList<>();
		AllSuits.suit = null;
		H5Constant.debugMode = false;
		h5Utils.initH5Caches();
	}

	/** Taps the editor's first page after the cover and waits for page 3 to show its photos. */
	static PolygonPuzzlesView openFirstPage(MainActivity activity) throws Exception
	{
		ListView rows = (ListView)Works.field(activity.getCurrentPage(), "pageListView");
		((AddPageIconItem)rows.getAdapter().getView(2, null, rows)).imageView.performClick();
		return puzzleOpened(activity);
	}

	static PolygonPuzzlesView puzzleOpened(MainActivity activity)
	{
		PolygonPage polygon = AppStart.find((PuzzlesPage)activity.getCurrentPage(), PolygonPage.class);
		assertTrue(AppStart.idleUntil(() -> AppStart.find(polygon, PolygonPuzzlesView.class) != null
				&& AppStart.find(polygon, PolygonPuzzlesView.class).isReady() && !polygon.isPuzzleInitialized(), 10000));
		return AppStart.find(polygon, PolygonPuzzlesView.class);
	}

	/** H6 and P10: a page saved to the draft box, read back from disk after a restart, opens from the list with its edit. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedDraftReadFromDiskOpensItsPageWithItsEdit() throws Exception
	{
		MainActivity activity = Works.start();
		String folder = editedPage(activity);
		// as "save to drafts" keeps the work in the draft box
		FileUtils.copyDirectory(AllPageBeans.current.htmlName, Works.appdata() + "/H5DraftBox/" + folder);
		FileUtils.deleteByPath(AllPageBeans.current.htmlName);
		restart();

		activity.openDraftList();
		DraftListPage list = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		((GridItemView.ItemViewListener)Works.field(list, "itemViewListener")).onItemClick(0, null);
		assertEquals("Hello", openFirstPage(activity).getTemplate().texts.get(0).text);
	}

	/** H1: a page of a work built from photos reopens on page 3; "done" puts the page back in its place with its photos. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageReopensForEditingAndIsConfirmed() throws Exception
	{
		MainActivity activity = Works.start();
		Works.builtWork(activity);
		String draft = DraftBoxDatas.drafts.get(1).jsonName;
		openFirstPage(activity);
		Works.click(activity.getCurrentPage(), "confirmButton");

		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 10000));
		assertEquals(2, AllPageBeans.current.pages.size());
		assertEquals(draft, AllPageBeans.current.pages.get(1).bgPath);
		assertTrue(new File(AllPageBeans.current.pages.get(1).imgsB.get(0).path.substring("file://".length())).exists());
	}

	/** S3 and H1: an unfinished work resumed after a restart opens its page from its own drafts, with its edit. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resumedWorkOpensItsPageWithItsEdit() throws Exception
	{
		MainActivity activity = Works.start();
		editedPage(activity);
		restart();
		Configure.info.firstRun = false;
		Configure.appVer = Utils.getAppVersion(activity);
		activity.showMain3DPage(0);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick(); // "continue"

		assertTrue(activity.getCurrentPage() instanceof h5AddPage2);
		assertTrue(AllSuits.suit != null);
		assertEquals("Hello", openFirstPage(activity).getTemplate().texts.get(0).text);
	}
}
