package cn.garmevio.DraftBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.DraftBox.Page.GridItemView;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.pagePhotoPicker.PhotoPickerPageTest;
import cn.garmevio.puzzle.ColorWenliConstant;
import cn.garmevio.puzzle.PolygonPage;
import cn.garmevio.puzzle.PolygonPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.puzzle.PuzzlesPageTest;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.StartJobsTest;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.savePage.SaveBtnsPage;

@RunWith(RobolectricTestRunner.class)
public class DraftListPageTest
{
	/** The work saved to drafts through its save sheet; back home, the head button's portfolio -> drafts. Returns its folder. */
	static String savedWork(MainActivity activity, SaveBtnsPage sheet) throws Exception
	{
		String folder = AllPageBeans.current.bgNetPath;
		Works.click(sheet, "draftLayout");
		assertTrue(AppStart.idleUntil(() -> activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName()) == null, 20000));
		for(int i = 0; i < 5 && activity.getCurrentPageId() != 0; i++)
		{
			activity.onBackPressed(); // from the new work the save opens, back through the pages that made it
			ShadowLooper.idleMainLooper();
		}
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 0 && ((View)activity.getCurrentPage()).getWidth() > 0, 5000));
		AppStart.click(activity.getCurrentPage(), "headButton");
		AppStart.click(activity.getCurrentPage(), "draftLayout");
		assertEquals(13, activity.getCurrentPageId());
		return folder;
	}

	/** The draft list's first work, once its picture shows. */
	static GridItemView firstDraft(MainActivity activity)
	{
		View root = activity.getWindow().getDecorView();
		assertTrue(AppStart.idleUntil(() -> AppStart.find(root, GridItemView.class) != null && ((android.widget.ImageView)AppStart.find(root, GridItemView.class).itemImage).getDrawable() instanceof BitmapDrawable, 10000));
		return AppStart.find(root, GridItemView.class);
	}

	/** A draft long-pressed on the list and copied gets its own folder with its page drafts; both are read back from the draft box. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void copiedWorkGetsItsOwnFolderAndSurvivesReload() throws Exception
	{
		MainActivity activity = Works.start();
		String folder = savedWork(activity, H5AddPageTest.saveSheet(activity)), second = DraftBoxDatas.pageDrafts.get(0).get(1).jsonName;
		GridItemView draft = firstDraft(activity);
		draft.contentLayout.performLongClick();
		Works.click(draft, "copyBtn");

		assertEquals(2, AllPageBeans.allPages.size());
		String copy = AllPageBeans.allPages.get(0).bgNetPath;
		assertNotEquals(folder, copy);
		assertTrue(new File(Works.appdata() + "/H5DraftBox/" + copy + "/DraftBox/" + second + "/" + second + ".txt").exists());
		H5DraftBoxUtils.loadH5DraftBoxes();
		assertEquals(2, AllPageBeans.allPages.size());
	}

	/**
	 * A work whose cover was made on page 3 (title typed, background picked) and saved to drafts is tapped on
	 * the list: it is edited on a copy, with its page drafts, and kept as a backup. With the phone's photos gone, its page
	 * reopens on page 3 on the draft's own copies, with its title and background; a new title typed there and "done" give the
	 * editor the page's new picture and render and rewrite its draft with that title.
	 */
	@Test
	@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void openingADraftLoadsItsPagesAndDraftsAndBacksItUp() throws Exception
	{
		MainActivity activity = Works.start();
		AppStart.logIn(activity); // saving asks for an account
		int background = editedPage(activity);
		String folder = savedWork(activity, H5AddPageTest.saveSheet(activity, activity.getCurrentPage())), first = DraftBoxDatas.pageDrafts.get(0).get(0).jsonName;
		for(String[] photo : PhotoPickerPageTest.rows)
		{
			assertTrue(new File(photo[0]).delete());
		}
		Works.click(firstDraft(activity), "contentLayout");

		assertTrue(activity.getCurrentPage() instanceof h5AddPage2);
		assertTrue(DraftBoxDatas.isFromDraft);
		assertEquals(1, AllPageBeans.current.pages.size());
		assertEquals(first, DraftBoxDatas.drafts.get(0).jsonName);
		assertEquals(1, DraftBoxDatas.drafts.size());
		assertNotNull(AllPageBeans.current.jsonFileName); // the editor named the work's page data by an id (not HtmlData/null.json)
		assertTrue(new File(Works.appdata() + "/temp/tempH5/" + folder + "/HtmlData/" + AllPageBeans.current.jsonFileName + ".json").exists());
		String drafts = Works.appdata() + "/TempDraftBox/" + folder + "/DraftBox/";
		assertTrue(new File(drafts + first + "/" + first + ".txt").exists());
		assertFalse(new File(Works.appdata() + "/H5DraftBox/" + folder).exists());
		PolygonPuzzlesView page = openPage(activity, 1);
		for(RotationImg photo : page.getImages())
		{
			assertTrue(photo.path, new File(photo.path).getPath().startsWith(new File(drafts).getPath()));
		}
		assertEquals("Hello", page.getTemplate().texts.get(0).text);
		PuzzlesPageTest puzzles = puzzles(activity);
		assertEquals(background, puzzles.pixel(0.02f, 0.02f));
		puzzles.editText("Again");

		Works.click(activity.getCurrentPage(), "confirmButton");
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 10000));
		assertEquals(first, AllPageBeans.current.pages.get(0).bgPath);
		assertTrue(new File(AllPageBeans.current.pages.get(0).imgsB.get(0).path.substring("file://".length())).exists());
		H5AddPageTest.rowsShowTheirPages((h5AddPage2)activity.getCurrentPage());
		ArrayList<DraftBoxDatas.draftdata> saved = new ArrayList<>();
		DraftBoxUtils.parseDraftJsonFile(drafts + first + "/" + first + ".txt", saved);
		assertEquals("Again", saved.get(0).texts.get(0).saveStr);
		for(DraftBoxDatas.ImgsData photo : saved.get(0).imgs)
		{
			assertTrue(new File(photo.copyPic).exists());
		}
	}

	/** Page 3, open on activity with its photos in, driven as PuzzlesPageTest drives it. */
	static PuzzlesPageTest puzzles(MainActivity activity) throws Exception
	{
		PuzzlesPageTest puzzles = new PuzzlesPageTest();
		puzzles.activity = activity;
		puzzles.page = (PuzzlesPage)activity.getCurrentPage();
		puzzles.awaitPhotos();
		return puzzles;
	}

	/**
	 * A new user's cover made on page 3 on the served cover template: its title tapped and typed "Hello" in the text editor,
	 * the third colour and second texture picked for its background; then "done". Returns the colour of its top left corner.
	 */
	static int editedPage(MainActivity activity) throws Exception
	{
		Works.coverPage(activity, "2003");
		PuzzlesPageTest puzzles = puzzles(activity);
		puzzles.editText("Hello");
		Works.click(puzzles.polygon, "backgroundButton");
		puzzles.settle();
		puzzles.tap("colorButtons", 3);
		puzzles.tap("wenliButtons", 1);
		assertTrue(AppStart.idleUntil(() -> puzzleOpened(activity).getTemplate().sizeIndex == ColorWenliConstant.wenliTextureIds[1], 10000));
		int background = puzzles.pixel(0.02f, 0.02f);
		H5AddPageTest.confirmPage(activity, 1);
		return background;
	}

	/** Taps the editor's row of a page and waits for page 3 to show its photos. */
	static PolygonPuzzlesView openPage(MainActivity activity, int row) throws Exception
	{
		H5AddPageTest.row((h5AddPage2)activity.getCurrentPage(), row).imageView.performClick();
		return puzzleOpened(activity);
	}

	static PolygonPuzzlesView puzzleOpened(MainActivity activity)
	{
		PolygonPage polygon = AppStart.find((PuzzlesPage)activity.getCurrentPage(), PolygonPage.class);
		assertTrue(AppStart.idleUntil(() -> AppStart.find(polygon, PolygonPuzzlesView.class) != null
				&& AppStart.find(polygon, PolygonPuzzlesView.class).isReady() && !polygon.isPuzzleInitialized(), 10000));
		return AppStart.find(polygon, PolygonPuzzlesView.class);
	}

	/** A page of a work built from photos reopens on page 3; "done" puts the page back in its place with its photos. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageReopensForEditingAndIsConfirmed() throws Exception
	{
		MainActivity activity = Works.start();
		Works.builtWork(activity);
		String draft = DraftBoxDatas.drafts.get(1).jsonName;
		openPage(activity, 2);
		Works.click(activity.getCurrentPage(), "confirmButton");

		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 10000));
		assertEquals(2, AllPageBeans.current.pages.size());
		assertEquals(draft, AllPageBeans.current.pages.get(1).bgPath);
		assertTrue(new File(AllPageBeans.current.pages.get(1).imgsB.get(0).path.substring("file://".length())).exists());
		H5AddPageTest.rowsShowTheirPages((h5AddPage2)activity.getCurrentPage());
	}

	/** An unfinished work resumed after a restart opens its page from its own drafts, with its edit. */
	@Test
	@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resumedWorkOpensItsPageWithItsEdit() throws Exception
	{
		editedPage(Works.start());
		MainActivity activity = Works.start(); // again, as a new process: the first run's saved config decides the page
		assertEquals(0, activity.getCurrentPageId());
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		AppStart.findText(dialog.buttonLayout, "继续").performClick();

		assertTrue(activity.getCurrentPage() instanceof h5AddPage2);
		assertTrue(AllSuits.suit != null);
		assertEquals("Hello", openPage(activity, 1).getTemplate().texts.get(0).text);
	}
}
