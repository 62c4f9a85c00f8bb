/*
 * Callbacks an owner receives about a queued item, plus its save directory.
 */
package cn.garmevio.resource;

public interface IDownload {
	void onStart(DownloadTaskThread.DownloadItem item);

	void onFinish(DownloadTaskThread.DownloadItem item);

	void onComplete(DownloadTaskThread.DownloadItem item, boolean result);

	String getSaveDir();
}
