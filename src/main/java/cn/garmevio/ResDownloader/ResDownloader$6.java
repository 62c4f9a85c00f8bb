package cn.garmevio.ResDownloader;

import cn.garmevio.puzzle.ResBase;

/**
 * Ensures files for bases[start, start + count), with the end clamped to bases.length. Each result
 * is reported on the main thread together with its index.
 */
class ResDownloader$6 implements Runnable
{
	int start;
	int count;
	ResBase[] bases;
	ResDownloader downloader;

	@Override
	public void run()
	{
		int end = start + count;
		if(end > bases.length)
		{
			end = bases.length;
		}
		for(int i = start; i < end; i++)
		{
			final boolean success = downloader.ensureLocalFile(bases[i]);
			final int index = i;
			downloader.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(downloader.thumbListener != null) downloader.thumbListener.onThumbDownloaded(success, bases[index], index);
				}
			});
		}
	}
}
