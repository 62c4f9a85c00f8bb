package cn.garmevio.h5Data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.utils.Utils;

/** Test helpers: make a two-page work with images, reach private views. */
public class Works
{
	public static MainActivity start()
	{
		return AppStart.start();
	}

	public static String appdata()
	{
		return Utils.getStoragePath() + "/PocoJanePlus/appdata";
	}

	/** A work in TempDraftBox/<folder> whose pages each hold a background and a photo. */
	public static AllPageBean twoPageWork(String folder) throws Exception
	{
		AllPageBean work = new AllPageBean();
		work.htmlName = appdata() + "/TempDraftBox/" + folder;
		work.bgNetPath = folder;
		work.jsonFileName = "work";
		work.htmlFileName = "index";
		work.htmlPath = "My work";
		for(int i = 1; i <= 2; i++)
		{
			OnePageBean page = new OnePageBean();
			page.bgPath = "d" + i;
			page.netPath = "" + (1000000 + i);
			page.iconPath = "file://" + work.htmlName + "/ResImg/d" + i + "/";
			page.bgNetPath = image(work.htmlName + "/SmallPic/d" + i + ".img", Color.GRAY);
			page.imgsA.add(element("bg" + i, image(work.htmlName + "/ResImg/bg" + i + ".png", Color.WHITE), 750, 1334));
			page.imgsB.add(element("photo" + i, image(work.htmlName + "/ResImg/photo" + i + ".png", Color.RED), 400, 300));
			work.pages.add(page);
		}
		return work;
	}

	/** One draft a page, as the editor saves them: box/<page>/<page>.txt naming a copy of the page's photo. */
	public static ArrayList<DraftBoxDatas.draftdata> drafts(AllPageBean work, String box) throws Exception
	{
		ArrayList<DraftBoxDatas.draftdata> drafts = new ArrayList<>();
		for(OnePageBean page : work.pages)
		{
			DraftBoxUtils.initDraftFiles(page.bgPath, box);
			DraftBoxDatas.draftdata draft = new DraftBoxDatas.draftdata();
			draft.jsonName = page.bgPath;
			draft.jsonId = page.netPath;
			DraftBoxDatas.ImgsData img = new DraftBoxDatas.ImgsData();
			img.pic = page.imgsB.get(0).path;
			img.copyPic = image(box + "/" + page.bgPath + "/photo.ing", Color.RED);
			img.rotation = "0";
			draft.imgs.add(img);
			DraftBoxUtils.saveDraftJson(draft, box + "/" + page.bgPath + "/" + page.bgPath + ".txt");
			drafts.add(draft);
		}
		return drafts;
	}

	static OneImgBean element(String name, String path, float width, float height)
	{
		OneImgBean bean = new OneImgBean();
		bean.name = name;
		bean.path = path;
		bean.width = width;
		bean.height = height;
		return bean;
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
