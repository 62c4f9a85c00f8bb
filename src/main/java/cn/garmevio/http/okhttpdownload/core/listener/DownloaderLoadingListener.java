package cn.garmevio.http.okhttpdownload.core.listener;

import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;

/**
 * Callbacks of one download. The "pre" callbacks run on the download thread before the matching
 * main-thread ones; every method does nothing unless overridden.
 */
public abstract class DownloaderLoadingListener {
	public void onStart(DownloadingInfo downloadingInfo) {
	}

	public void onProgress(DownloadingInfo downloadingInfo, int percent, long downloadLength, long totalLength) {
	}

	public void onRangeProgress(DownloadingInfo downloadingInfo, int percent, long downloadLength, long totalLength) {
	}

	public void onPreSuccess(DownloadingInfo downloadingInfo) {
	}

	public void onSuccess(DownloadingInfo downloadingInfo) {
	}

	public void onPreFail(DownloadingInfo downloadingInfo, int reason) {
	}

	public void onFail(DownloadingInfo downloadingInfo, int reason) {
	}

	public void onFinish(DownloadingInfo downloadingInfo) {
	}
}
