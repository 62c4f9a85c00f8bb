/*
 * A first-in, first-out queue of image requests, synchronized on each call, that skips repeated
 * paths and keeps within the current cache limit.
 */
package cn.garmevio.PickImages;

import java.util.ArrayList;

public class AsyncImageQueue
{

	public static int defaultLimit = 28;

	//信息队列
	private ArrayList<AsynImageInfo> infos;

	public AsyncImageQueue()
	{
		infos = new ArrayList<AsynImageInfo>();
	}

	/**
	 * A path already queued, compared ignoring case, is not added again. If the size then exceeds
	 * CacheImages.getCacheLimit(), only the oldest entry is removed.
	 */
	public synchronized void enqueue(AsynImageInfo info)
	{
		boolean isExist = false;
		for(int i = 0,size = infos.size();i < size ;i++ ){
			if(infos.get(i).getPath().equalsIgnoreCase(info.getPath()))
			{
				isExist = true;
				break;
			}
		}
		if(!isExist)
		{
			infos.add(info);
		}
		if(infos.size() > CacheImages.getCacheLimit())
		{
			infos.remove(0);
		}
	}

	public synchronized AsynImageInfo dequeue()
	{
		AsynImageInfo info = null;
		if (infos.size() > 0)
		{
			info = infos.get(0);
			infos.remove(0);
		}
		return info;
	}
}
