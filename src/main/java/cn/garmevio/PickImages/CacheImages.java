/*
 * Holds static state shared by the image picker: one loader thread and up to three lazily created
 * queues, selected by queueMode. getQueue and getCacheLimit both switch on queueMode, and
 * AsynImageLoader reads it to size thumbnails. Changing the mode therefore changes which queue new
 * work goes into and is read from.
 */
package cn.garmevio.PickImages;

import java.util.List;

public class CacheImages
{
	public static AsynImageLoader imageLoader;
	public static List<String> pathList = null;
	public static int cacheSize = 40;
	public static int modeTwo = 2;
	public static int modeThree = 3;
	public static int  queueMode = 0;
	public static AsyncImageQueue queueOne = null;

	public static AsyncImageQueue queueTwo = null;
	public static AsyncImageQueue queueThree = null;
	private static boolean initialized = false;

	public interface OnSelectPicsListener
	{
	}

	/**
	 * Creates and starts the loader thread on the first call and returns the same instance
	 * afterwards.
	 */
	public static AsynImageLoader getImageLoader()
	{
		if (imageLoader != null)
		{
			return (imageLoader);
		}
		imageLoader = new AsynImageLoader();
		imageLoader.start();
		return (imageLoader);
	}

	/**
	 * Mode 1 caps a queue at 12 entries, mode 2 at 28, and every other mode, including 3, at 24.
	 */
	public static int getCacheLimit()
	{
		int result;
		switch (queueMode)
		{
			case 1:
				result = 12;
				break;

			case 2:
				result = 28;
				break;

			default:
				result = 24;
				break;
		}

		return result;
	}

	public static AsyncImageQueue getQueue()
	{
		AsyncImageQueue myQueue;

		switch (queueMode)
		{
			case 1:
				myQueue = getQueueOne();
				break;

			case 2:
				myQueue = getQueueTwo();
				break;

			case 3:
				myQueue = getQueueThree();
				break;

			// Modes other than 1 and 2 all share queueThree.
			default:
				myQueue = getQueueThree();
				break;
		}
		return myQueue;
	}

	static AsyncImageQueue getQueueOne()
	{
		if (queueOne != null)
		{
			return queueOne;
		}
		queueOne = new AsyncImageQueue();
		return queueOne;
	}

	private static AsyncImageQueue getQueueTwo()
	{
		if (queueTwo != null)
		{
			return queueTwo;
		}

		queueTwo = new AsyncImageQueue();
		return queueTwo;
	}

	private static AsyncImageQueue getQueueThree()
	{
		if (queueThree != null)
		{
			return queueThree;
		}

		queueThree = new AsyncImageQueue();
		return queueThree;
	}
}
