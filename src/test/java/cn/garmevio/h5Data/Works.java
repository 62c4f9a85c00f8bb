package cn.garmevio.h5Data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.H3DListView;
import cn.garmevio.mainPage.MainItemView;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.utils.Utils;

/** Test helpers: build a work from photos by taps, make images, reach private views. */
public class Works
{
	public static MainActivity start()
	{
		// as in a new process: no resource manager or drafts kept from an earlier test (its files went with that test's app)
		ReflectionHelpers.setStaticField(MainNetResourceManager.class, "instance", null);
		DraftBoxDatas.drafts = new ArrayList<>();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // free space on the card
		return AppStart.start();
	}

	/**
	 * From the home page as a user goes: the gallery's suit -> its preview (15) -> use -> two photos the test makes
	 * -> the suit's pages are built (16) -> the editor (6) on the work the app built.
	 */
	public static h5AddPage2 builtWork(MainActivity activity) throws Exception
	{
		if(activity.getCurrentPageId() == 18)
		{
			activity.showMain3DPage(0); // the intro (its own test walks it)
		}
		if(activity.getPopPageByTag("WelcomeLoginPage") != null)
		{
			activity.onBackPressed();
		}
		View gallery = AppStart.find(activity.getWindow().getDecorView(), H3DListView.class);
		AppStart.idleUntil(() -> AppStart.find(gallery, MainItemView.class) != null
				&& (Boolean)ReflectionHelpers.callInstanceMethod(AppStart.find(gallery, MainItemView.class).itemImage, "isLoaded"), 10000);
		AppStart.find(gallery, MainItemView.class).performClick();
		AppStart.idleUntil(() -> activity.getCurrentPageId() == 15, 5000);
		click(activity.getCurrentPage(), "applyButton");
		return pickPhotos(activity);
	}

	/** On the batch photo picker (2): picks two photos the test makes; the suit's pages are built (16) and the editor (6) opens. */
	public static h5AddPage2 pickPhotos(MainActivity activity) throws Exception
	{
		String[] photos = {image(appdata() + "/photos/a.png", Color.RED), image(appdata() + "/photos/b.png", Color.BLUE)};
		((PhotoPickerPage.OnChooseImageListener)field(field(activity.getCurrentPage(), "mImageList"), "chooseListener")).onChoose("", photos, null);
		// the worker builds the pages; frames stay still (the spinners of pages 16 and 6 turn forever under Robolectric)
		ShadowChoreographer.setPaused(true);
		AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 20000);
		return (h5AddPage2)activity.getCurrentPage();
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
