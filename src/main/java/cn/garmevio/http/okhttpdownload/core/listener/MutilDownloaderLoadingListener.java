package cn.garmevio.http.okhttpdownload.core.listener;

import cn.garmevio.http.okhttpdownload.model.MutilDownloadSample;

/**
 * Callbacks of a group of downloads (MutilDownloadSample), on the main thread.
 */
public interface MutilDownloaderLoadingListener {
	void onStart(MutilDownloadSample sample);

	/** The group has ended without a failure. */
	void onResult(MutilDownloadSample sample, int count, int total);

	/** The group failed: count of total, with an error code (-1 a sample failed, -2 at the end). */
	void onResult(MutilDownloadSample sample, int count, int total, int code);

	void onProgress(MutilDownloadSample sample, int percent);
}
