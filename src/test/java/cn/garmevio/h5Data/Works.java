package cn.garmevio.h5Data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.config.H5Constant;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.mainPage.MainItemView;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.pagePhotoPicker.PhotoPickerPageTest;
import cn.garmevio.puzzle.PolygonPage;
import cn.garmevio.puzzle.PolygonPuzzlesView;
import cn.garmevio.puzzle.PuzzlesPage;
import cn.garmevio.utils.Utils;

/** Test helpers: build a work from photos by taps, make images, reach private views. */
public class Works
{
	/** Starts the app with a red and a blue photo the test makes in the phone's media store, which the photo picker lists. */
	public static MainActivity start()
	{
		// as in a new process: no resource manager, work (nor draft open), drafts, business card, photo list, suit, draft mode or
		// settings kept from an earlier start (a test's files stay for its next start and go with the test)
		ReflectionHelpers.setStaticField(MainNetResourceManager.class, "instance", null);
		AllSuits.suit = null;
		H5Constant.debugMode = false;
		Configure.info = new ConfigInfo();
		Configure.appVer = null;
		AllPageBeans.current = new AllPageBean();
		AllPageBeans.currentIndex = -1;
		DraftBoxDatas.drafts = new ArrayList<>();
		CardResource.cards = null;
		ImageStore.clearCache(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space on the card
		MainActivity activity = AppStart.start();
		String dir = activity.getCacheDir() + "/DCIM/Camera/";
		try
		{
			PhotoPickerPageTest.rows = new String[][]{{image(dir + "red.png", Color.RED), "Camera", "0", "1000", "2"}, {image(dir + "blue.png", Color.BLUE), "Camera", "0", "1000", "1"}};
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
		Robolectric.setupContentProvider(PhotoPickerPageTest.Media.class, MediaStore.AUTHORITY);
		return activity;
	}

	/**
	 * From the home page as a user goes: the gallery's suit -> its preview (15) -> use -> two photos the test makes
	 * -> the suit's pages are built (16) -> the editor (6) on the work the app built.
	 */
	public static h5AddPage2 builtWork(MainActivity activity) throws Exception
	{
		AppStart.home(activity);
		View gallery = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class);
		AppStart.idleUntil(() -> AppStart.find(gallery, MainItemView.class) != null
				&& (Boolean)ReflectionHelpers.callInstanceMethod(AppStart.find(gallery, MainItemView.class).itemImage, "isLoaded"), 10000);
		AppStart.find(gallery, MainItemView.class).performClick();
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 15, 5000);
		click(activity.getCurrentPage(), "applyButton");
		return pickPhotos(activity);
	}

	/** On the batch photo picker (2): picks the red and the blue photo; the suit's pages are built (16) and the editor (6) opens. */
	public static h5AddPage2 pickPhotos(MainActivity activity) throws Exception
	{
		// the worker builds the pages; frames stay still (the spinners of pages 16 and 6 turn forever under Robolectric)
		ShadowChoreographer.setPaused(true);
		pick(activity);
		AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 20000);
		return (h5AddPage2)activity.getCurrentPage();
	}

	/** Taps the red and then the blue photo in the picker's grid, then its "next". */
	public static void pick(MainActivity activity)
	{
		GridView grid = AppStart.find((View)activity.getCurrentPage(), GridView.class);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		((View)AppStart.findText((View)activity.getCurrentPage(), "下一步").getParent()).performClick();
	}

	/** From home as a new user goes: create -> the editor's cover row -> page 3 on the red and blue photo in the served template id. */
	public static PuzzlesPage coverPage(MainActivity activity, String id) throws Exception
	{
		coverList(activity);
		return templatePage(activity, id);
	}

	/** From home as a new user goes: create -> the editor's cover row, which opens the cover list (8). */
	public static void coverList(MainActivity activity) throws Exception
	{
		ShadowChoreographer.setPaused(true); // frames wait for the clock: the editor's suit disc turns for ever
		AppStart.home(activity);
		Main3DPage home = AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class);
		AppStart.idleUntil(() -> home.getWidth() > 0, 5000);
		home.createButton.performClick();
		H5AddPageTest.row((h5AddPage2)activity.getCurrentPage(), 1).imageView.performClick();
	}

	/** On a template list: the served template id is used, the red and blue photo picked; page 3 has laid them out. */
	public static PuzzlesPage templatePage(MainActivity activity, String id) throws Exception
	{
		useTemplate(activity, id);
		pick(activity);
		assertTrue(AppStart.idleUntil(() -> {
			PolygonPage polygon = AppStart.find((View)activity.getCurrentPage(), PolygonPage.class);
			PolygonPuzzlesView view = polygon == null ? null : AppStart.find(polygon, PolygonPuzzlesView.class);
			return view != null && view.isReady() && !polygon.isPuzzleInitialized();
		}, 10000));
		return (PuzzlesPage)activity.getCurrentPage();
	}

	/** On a template list: a tap on the template downloads it, the next uses it. */
	public static void useTemplate(MainActivity activity, String id)
	{
		View root = activity.getWindow().getDecorView();
		assertTrue(AppStart.idleUntil(() -> H5AddPageTest.cell(root, id) != null, 10000));
		ThumbItem item = H5AddPageTest.cell(root, id);
		item.contentLayout.performClick();
		assertTrue(AppStart.idleUntil(() -> !item.getTemplatePreview().getNeedDown(), 20000));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600)); // the cell takes taps again
		item.contentLayout.performClick();
	}

	public static String appdata()
	{
		return Utils.getStoragePath() + "/PocoJanePlus/appdata";
	}

	public static String image(String path, int color) throws Exception
	{
		new File(path).getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static void click(Object owner, String viewField) throws Exception
	{
		((View)field(owner, viewField)).performClick();
		ShadowLooper.idleMainLooper();
	}
}
