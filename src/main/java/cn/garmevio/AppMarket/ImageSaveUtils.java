package cn.garmevio.AppMarket;

import android.graphics.Bitmap;

import cn.garmevio.PickImages.ImgAndPath;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves downloaded app icons on one background thread as getThumbDir()/name.img, where
 * AsynImageLoader looks before fetching an icon again. stopSaving drops what is still queued.
 */
public class ImageSaveUtils
{
	private static ExecutorService saver;

	public static String getThumbDir()
	{
		return Utils.getStoragePath() + "/PocoJanePlus/appdata/appmarket";
	}

	public static synchronized void enqueueImage(final ImgAndPath image)
	{
		if(saver == null)
		{
			saver = Executors.newSingleThreadExecutor();
		}
		saver.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Not recycled: the page shows a copy of the same bitmap.
				h5Utils.saveBitmapToDirectory(getThumbDir(), image.getPath(), image.getBitmap(), Bitmap.CompressFormat.PNG, ".img", false);
			}
		});
	}

	public static synchronized void stopSaving()
	{
		if(saver != null)
		{
			saver.shutdownNow();
			saver = null;
		}
	}
}
