package cn.garmevio.ResDownloader;

import cn.garmevio.puzzle.ResBase;

/**
 * Writes the progress value into resId of the current item, then notifies every download listener
 * with the current counts.
 */
class ResDownloader$8 extends ResDownloader.ProgressCallback
{
	ResDownloader downloader;

	ResDownloader$8(ResDownloader downloader)
	{
		downloader.super();
		this.downloader = downloader;
	}

	@Override
	public void onProgress(int val)
	{
		ResBase res = null;
		if(currentRes != null)
		{
			res = (ResBase)currentRes;
			res.resId = val;
		}
		for(int i = 0, len = downloader.downloadListeners.size(); i < len; i++)
		{
			downloader.downloadListeners.get(i).onDownloadProgress(res, downloader.pendingCount, downloader.completedCount);
		}
	}
}
