package cn.garmevio.ResDownloader;

import cn.garmevio.puzzle.ResBase;

/**
 * Downloads the entry matching resId directly, bypassing the queue. No download listeners are
 * notified.
 */
class ResDownloader$4 implements Runnable
{
	int resId;
	ResDownloader downloader;

	@Override
	public void run()
	{
		if(downloader.resList == null) downloader.fetchResList();
		if(downloader.resList != null)
		{
			ResBase res;
			int len = downloader.resList.size();
			for(int i = 0; i < len; i++)
			{
				res = downloader.resList.get(i);
				if(res.index == resId)
				{
					if(true == downloader.ensureLocalFile(res) && true == downloader.downloadResource(res, null))
					{
						downloader.onResDownloaded(res);
						downloader.onQueueDone();
					}
					break;
				}
			}
		}
	}
}
