/*
 * Process-wide static store for the market page: three app lists filed by type, the selected tab
 * type, a list of loaded icon bitmaps keyed by path, and one image load queue per tab. The getters
 * create the lists, queues and image list lazily, and clear() drops them all so the next page
 * starts empty. getCurrentList and getImageQueue choose by tabType, so setTabType must run before
 * them to switch tabs.
 */
package cn.garmevio.AppMarket;

import android.graphics.Bitmap;

import cn.garmevio.PickImages.AsyncImageQueue;
import cn.garmevio.PickImages.ImgAndPath;

import java.util.ArrayList;

public class AppMarketCache
{
	public static ArrayList<AppItemInfo> listOne;
	public static ArrayList<AppItemInfo> listTwo;
	public static ArrayList<AppItemInfo> listThree;
	/**
	 * Expected to be 1, 2 or 3; any other value falls to list three in getCurrentList but to queue
	 * two in getImageQueue.
	 */
	public static int tabType = 1;
	/**
	 * Read by getCachedBitmap and appended to by AppMarketPage2.onLoadSucceeded, which caps it at
	 * 30 entries.
	 */
	public static ArrayList<ImgAndPath> imageCache;
	public static AsyncImageQueue queueOne = null;
	public static AsyncImageQueue queueTwo = null;
	public static AsyncImageQueue queueThree = null;

	/**
	 * Leaves tabType untouched, so it keeps the last value until AppMarketLayout.updateData sets a
	 * new one.
	 */
	public static void clear()
	{
		queueOne = null;
		queueTwo = null;
		queueThree = null;

		if(imageCache != null)
		{
			imageCache.clear();
			imageCache = null;
		}

		if(listOne != null)
		{
			listOne.clear();
			listOne = null;
		}
		if(listTwo != null)
		{
			listTwo.clear();
			listTwo = null;
		}
		if(listThree != null)
		{
			listThree.clear();
			listThree = null;
		}
	}

	public static void addToList(AppItemInfo info)
	{
		// Throws NumberFormatException if type is null or not a decimal integer; numbers other
		// than 1, 2 and 3 are dropped without error.
		int type = Integer.parseInt(info.getType());
		switch(type)
		{
			case 1:
				getListOne().add(info);
				break;
			case 2:
				getListTwo().add(info);
				break;
			case 3:
				getListThree().add(info);
				break;
		}
	}


	public static void setTabType(int type)
	{
		tabType = type;
	}

	/**
	 * Scans every entry, so when paths repeat the last match wins; returns null when nothing
	 * matches. Calling it creates the image list if it was null.
	 */
	public static Bitmap getCachedBitmap(String path)
	{
		Bitmap bitmap = null;
		for(int i = 0; i < getImageCache().size(); i++)
		{
			if(getImageCache().get(i).getPath().equalsIgnoreCase(path))
			{
				bitmap = getImageCache().get(i).getBitmap();
			}
		}
		return bitmap;
	}

	public static ArrayList<ImgAndPath> getImageCache()
	{
		if(imageCache == null)
		{
			imageCache = new ArrayList<ImgAndPath>();
		}
		return imageCache;
	}


	public static ArrayList<AppItemInfo> getCurrentList()
	{
		ArrayList<AppItemInfo> result;
		switch(tabType)
		{
			case 1:
				result = getListOne();
				break;
			case 2:
				result = getListTwo();
				break;
			case 3:
				result = getListThree();
				break;
			default:
				result = getListThree();
				break;
		}
		return result;
	}

	public static ArrayList<AppItemInfo> getListOne()
	{
		if(listOne == null)
		{
			listOne = new ArrayList<AppItemInfo>();
		}
		return listOne;
	}

	public static ArrayList<AppItemInfo> getListThree()
	{
		if(listThree == null)
		{
			listThree = new ArrayList<AppItemInfo>();
		}
		return listThree;
	}

	public static ArrayList<AppItemInfo> getListTwo()
	{
		if(listTwo == null)
		{
			listTwo = new ArrayList<AppItemInfo>();
		}
		return listTwo;
	}

	public static AsyncImageQueue getImageQueue()
	{
		AsyncImageQueue result;
		switch(tabType)
		{
			case 1:
				result = getQueueOne();
				break;
			case 2:
				result = getQueueTwo();
				break;
			case 3:
				result = getQueueThree();
				break;
			default:
				result = getQueueTwo();
				break;
		}
		return result;
	}

	private static AsyncImageQueue getQueueThree()
	{
		AsyncImageQueue queue;
		if(queueThree != null)
		{
			queue = queueThree;
		}
		else
		{
			queueThree = new AsyncImageQueue();
			queue = queueThree;
		}
		return queue;
	}

	private static AsyncImageQueue getQueueOne()
	{
		AsyncImageQueue queue;
		if(queueOne != null)
		{
			queue = queueOne;
		}
		else
		{
			queueOne = new AsyncImageQueue();
			queue = queueOne;
		}
		return queue;
	}

	private static AsyncImageQueue getQueueTwo()
	{
		AsyncImageQueue queue;
		if(queueTwo != null)
		{
			queue = queueTwo;
		}
		else
		{
			queueTwo = new AsyncImageQueue();
			queue = queueTwo;
		}
		return queue;
	}
}
