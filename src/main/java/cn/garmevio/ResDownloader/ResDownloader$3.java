package cn.garmevio.ResDownloader;

import cn.garmevio.puzzle.ResBase;

/**
 * Fetches the list, then queues the first valid entry whose index equals resId.
 */
class ResDownloader$3 implements Runnable
{
	int resId;
	ResDownloader downloader;

	@Override
	public void run()
	{
		downloader.fetchResList();
		if(downloader.resList != null)
		{
			ResBase[] list = downloader.resList.toArray(new ResBase[downloader.resList.size()]);
			if(list != null)
			{
				ResBase res;
				for(int i = 0; i < list.length; i++)
				{
					res = list[i];
					if(res != null && res.index == resId && res.isValid())
					{
						downloader.enqueue(res);
						break;
					}
				}
			}
		}
	}
}
