package cn.garmevio.ResDownloader;

import cn.garmevio.puzzle.ResBase;

/**
 * Fetches the list off the main thread and passes the result, possibly null, to listListener on
 * the main thread.
 */
class ResDownloader$1 implements Runnable
{
	ResDownloader downloader;

	@Override
	public void run()
	{
		final ResBase[] res = downloader.fetchResList();
		downloader.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(downloader.listListener != null) downloader.listListener.onListReceived(res);
			}
		});
	}
}
