package cn.garmevio.pageH5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OneImgBean;
import cn.garmevio.h5Data.Works;
import cn.garmevio.h5WebView.H5PreviewPageAll;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.StartJobsTest;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.puzzle.PolygonPuzzlesView;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.savePage.SaveBtnsPage;
import cn.garmevio.savePage.SavePage;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class H5AddPageTest
{
	/**
	 * A work built from photos previews: the player page names each page's photos and opens. A page added on the
	 * two-photo template 2004 packs both photos into one file; the place the preview gives each photo in that file
	 * holds that photo's colour (red left, blue right, as page 3 shows them).
	 */
	@Test
	@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void builtWorkPreviewsItsPhotos() throws Exception
	{
		MainActivity activity = Works.start();
		ListView list = (ListView)Works.field(Works.builtWork(activity), "pageListView");
		Works.click(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list), "addImage");
		Works.templatePage(activity, "2004");
		confirmPage(activity, 3);
		Works.click(activity.getCurrentPage(), "playButton");

		AllPageBean work = AllPageBeans.current;
		String html = FileUtils.readTextFile(work.htmlName + "/" + work.htmlFileName + ".html");
		for(int i = 1; i <= 2; i++)
		{
			OneImgBean photo = work.pages.get(i - 1).imgsB.get(0);
			assertTrue(html.contains("if(addItemId == " + i + ")"));
			String file = photo.path.substring(("file://" + new File(work.htmlName).getPath() + "/").length()); // a page added on page 3 doubles the folder's "/"
			assertTrue(html.contains("{name:\"" + photo.name + "\",path:\"" + file + "\"}"));
			assertTrue(new File(work.htmlName, file).exists());
		}
		// the third page's photos: animationRandom(type, ..., "name", layer, data, delay, centreX, centreY, offsetX, offsetY, width, height, ...)
		String third = html.substring(html.indexOf("if(addItemId == 3)"));
		third = third.substring(0, third.indexOf(" } if (addFirst)"));
		String name = work.pages.get(2).imgsB.get(0).name;
		Matcher m = Pattern.compile("\"" + name + "\", pageLayerArray\\[addItemId - 1\\],dataListArray\\[addItemId - 1\\],([-0-9.E]+),([-0-9.E]+),([-0-9.E]+),([-0-9.E]+),([-0-9.E]+),([-0-9.E]+),([-0-9.E]+),").matcher(third);
		Matcher path = Pattern.compile("\\{name:\"" + name + "\",path:\"([^\"]+)\"\\}").matcher(html);
		assertTrue(path.find());
		Bitmap file = android.graphics.BitmapFactory.decodeFile(work.htmlName + "/" + path.group(1));
		java.util.List<float[]> photos = new java.util.ArrayList<>();
		while(m.find())
		{
			photos.add(new float[]{Float.parseFloat(m.group(2)), Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)), Float.parseFloat(m.group(6)), Float.parseFloat(m.group(7))});
		}
		assertEquals(2, photos.size());
		photos.sort((a, b) -> Float.compare(a[0], b[0]));
		for(int i = 0; i < 2; i++)
		{
			float[] c = photos.get(i);
			for(float[] at : new float[][]{{0.5f, 0.5f}, {0.1f, 0.1f}, {0.9f, 0.9f}, {0.1f, 0.9f}, {0.9f, 0.1f}})
			{
				int p = file.getPixel((int)(c[1] + c[3] * at[0]), (int)(c[2] + c[4] * at[1]));
				int own = i == 0 ? Color.red(p) : Color.blue(p), other = i == 0 ? Color.blue(p) : Color.red(p);
				assertTrue("photo " + i + " shows " + Integer.toHexString(p), own > 200 && other < 60 && Color.green(p) < 60);
			}
		}
		assertTrue(activity.getCurrentPage() instanceof H5PreviewPageAll);
	}

	/** A bound row of the page list: 0 blank, 1 the cover, 2.. the other pages, then add and loading. */
	public static AddPageIconItem row(h5AddPage2 page, int position) throws Exception
	{
		ListView list = (ListView)Works.field(page, "pageListView");
		return (AddPageIconItem)list.getAdapter().getView(position, null, list);
	}

	/** Every image row of the editor shows its page's picture (the thumbnail it names is loaded). */
	public static void rowsShowTheirPages(h5AddPage2 page) throws Exception
	{
		java.util.List<AddPageItemInfo> items = (java.util.List<AddPageItemInfo>)Works.field(page, "pageItems");
		for(int i = 0; i < items.size(); i++)
		{
			AddPageIconItem row = items.get(i).getType() == AddPageItemInfo.TYPE_IMAGE ? row(page, i) : null;
			assertTrue("row " + i, row == null || AppStart.idleUntil(() -> row.imageView.getDrawable() instanceof BitmapDrawable, 5000));
		}
	}

	/** Copying a page puts a copy with its own draft and photos after it; deleting removes page, draft and files; the cover row edits the cover. */
	@Test
	public void pagesAreCopiedAndDeletedAndTheCoverRowEditsTheCover() throws Exception
	{
		MainActivity activity = Works.start();
		h5AddPage2 page = Works.builtWork(activity);
		AllPageBean work = AllPageBeans.current;
		String second = DraftBoxDatas.drafts.get(1).jsonName;
		Works.click(row(page, 2), "copyButton");

		assertEquals(3, work.pages.size());
		String copy = DraftBoxDatas.drafts.get(2).jsonName;
		assertEquals(copy, work.pages.get(2).bgPath);
		assertTrue(new File(work.htmlName + "/DraftBox/" + copy + "/" + copy + ".txt").exists());
		// the copy shows its own copy of the photos
		String photo = work.pages.get(2).imgsB.get(0).path;
		assertTrue(photo.contains("/" + copy + "/") && new File(photo.substring("file://".length())).exists());

		Works.click(row(page, 3), "deleteButton");
		LinearLayout buttons = ((AlertDialog)ShadowDialog.getLatestDialog()).buttonLayout;
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		assertEquals(2, work.pages.size());
		assertEquals(second, DraftBoxDatas.drafts.get(1).jsonName);
		assertFalse(new File(work.htmlName + "/DraftBox/" + copy).exists());

		// the cover row edits the cover on the puzzle page (3)
		row(page, 1).imageView.performClick();
		assertEquals(DraftBoxDatas.MODE_COVER, DraftBoxDatas.editMode);
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 3, 5000));
		activity.onBackPressed();
		assertEquals(2, activity.getCurrentPageId()); // the photo picker the cover's photos came from
		activity.onBackPressed();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPageId() == 6, 5000));
	}

	/** A page whose photos are gone stays in the editor (only an alert shows); a suit picked then plays its music. */
	@Test
	public void aSuitPickedAfterAPageWithoutPhotosPlaysItsMusic() throws Exception
	{
		MainActivity activity = Works.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		h5AddPage2 page = Works.builtWork(activity);
		// a used player refuses calls once released, as on a phone
		shadowOf((MediaPlayer)ReflectionHelpers.getField(page, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		for(DraftBoxDatas.ImgsData photo : DraftBoxDatas.drafts.get(1).imgs)
		{
			new File(photo.pic).delete();
			new File(photo.copyPic).delete();
		}
		row(page, 2).imageView.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.getCurrentPage() == page);

		ListView suits = (ListView)Works.field(page, "suitListView");
		AddPageSuitIconItem item = (AddPageSuitIconItem)suits.getAdapter().getView(1, null, suits);
		// the work's suit: a first tap mutes it, the next picks it again
		Works.click(item, "contentLayout");
		Works.click(item, "contentLayout");
		assertTrue(AppStart.idleUntil(() -> shadowOf((MediaPlayer)ReflectionHelpers.getField(page, "mediaPlayer")).getState() == ShadowMediaPlayer.State.STARTED, 5000));
	}

	/** The template cell of this tracking id on the shown template list, or null. */
	public static ThumbItem cell(View root, String id)
	{
		if(root instanceof ThumbItem && ((ThumbItem)root).getTemplatePreview() != null && id.equals(((ThumbItem)root).getTemplatePreview().getFile_tracking_id()))
		{
			return (ThumbItem)root;
		}
		for(int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
		{
			ThumbItem found = cell(((ViewGroup)root).getChildAt(i), id);
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Page 3 shows the red photo left, the blue one right; "done" adds the page to the work. */
	public static void confirmPage(MainActivity activity, int pages) throws Exception
	{
		PolygonPuzzlesView puzzle = AppStart.find((View)activity.getCurrentPage(), PolygonPuzzlesView.class);
		assertTrue(AppStart.idleUntil(() -> {
			Bitmap shown = puzzle.captureView();
			return shown != null && shown.getPixel(shown.getWidth() / 5, shown.getHeight() * 3 / 5) == Color.RED
					&& shown.getPixel(shown.getWidth() * 4 / 5, shown.getHeight() * 3 / 5) == Color.BLUE;
		}, 10000));
		Works.click(activity.getCurrentPage(), "confirmButton");
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2 && AllPageBeans.current.pages.size() == pages, 10000));
	}

	/** For a new user: create, the cover row, a served cover template on two photos; then "+" and a template of another theme. */
	@Test
	@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewUserBuildsTheCoverAndAPageByTaps() throws Exception
	{
		MainActivity activity = Works.start();
		Works.coverPage(activity, "2003");
		confirmPage(activity, 1);
		ListView list = (ListView)Works.field(activity.getCurrentPage(), "pageListView");
		AddPageIconItem add = (AddPageIconItem)list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
		Works.click(add, "addImage");
		Works.templatePage(activity, "2004");
		confirmPage(activity, 2);
		rowsShowTheirPages((h5AddPage2)activity.getCurrentPage());
	}

	/** Logs in a user the backend replacement registers, builds a work from photos, and fills its save page. */
	public static SaveBtnsPage saveSheet(MainActivity activity) throws Exception
	{
		AppStart.logIn(activity);
		return saveSheet(activity, Works.builtWork(activity));
	}

	/** The save button of the editor (or the preview): the save page filled with a title and the first category, confirmed, gives the save sheet. */
	public static SaveBtnsPage saveSheet(MainActivity activity, Object page) throws Exception
	{
		Works.click(page, "saveButton");
		SavePage save = (SavePage)activity.getPopPageByTag(SavePage.class.getSimpleName());
		((TextView)Works.field(save, "titleEdit")).setText("Trip");
		((GridView)Works.field(save, "categoryGrid")).performItemClick(null, 0, 0);
		Works.click(save, "confirmButton");
		return (SaveBtnsPage)activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
	}

	/** Saving to drafts moves the work with its title and category into H5DraftBox and lists it first. */
	@Test
	public void savedToDraftsTheWorkIsListedWithItsTitle() throws Exception
	{
		MainActivity activity = Works.start();
		SaveBtnsPage sheet = saveSheet(activity);
		String folder = AllPageBeans.current.bgNetPath, second = DraftBoxDatas.drafts.get(1).jsonName;
		Works.click(sheet, "draftLayout");
		AppStart.idleUntil(() -> activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName()) == null, 10000);
		// the save sheet was told the save is done before it closed
		assertFalse(sheet.onBack());

		String saved = Works.appdata() + "/H5DraftBox/" + folder;
		assertTrue(FileUtils.readTextFile(saved + "/HtmlData/" + AllPageBeans.allPages.get(0).jsonFileName + ".json").contains("Trip"));
		assertTrue(new File(saved + "/DraftBox/" + second + "/" + second + ".txt").exists());
		assertEquals("Trip", AllPageBeans.allPages.get(0).htmlPath);
		assertEquals("1", AllPageBeans.allPages.get(0).htmlNetPath);
	}

	/** Saving to the portfolio uploads the work; the server lists it under its title and category, and its address serves its page. */
	@Test
	public void savedToThePortfolioTheServerListsTheWork() throws Exception
	{
		MainActivity activity = Works.start();
		SaveBtnsPage sheet = saveSheet(activity);
		String photo = AllPageBeans.current.pages.get(1).imgsB.get(0).name;
		Works.click(sheet, "collectionLayout");
		Works.click(sheet, "draftNoButton");
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 12, 15000);

		PortfolioInfo work = PortfolioRequest.getPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken()).portfolios.get(0);
		assertEquals("Trip", work.portfolioName);
		assertEquals("1", work.catId);
		assertEquals(12, activity.getCurrentPageId());
		// the work's address serves its page, which names the photos; the player's scripts and icons it loads are served too
		String page = new String(new URL(work.portfolioUrl).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains("{name:\"" + photo + "\""));
		Matcher player = Pattern.compile("\"(http[^\"]*/janek/h5/[^\"]*)\"").matcher(page);
		assertTrue(player.find());
		do
		{
			new URL(player.group(1)).openStream().close();
		}
		while(player.find());
	}
}
