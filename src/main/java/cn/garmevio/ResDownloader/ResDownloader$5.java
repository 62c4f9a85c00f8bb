package cn.garmevio.ResDownloader;

/**
 * Runs refreshList, which blocks on network, off the main thread.
 */
class ResDownloader$5 implements Runnable
{
	ResDownloader downloader;

	@Override
	public void run()
	{
		downloader.refreshList();
	}
}
