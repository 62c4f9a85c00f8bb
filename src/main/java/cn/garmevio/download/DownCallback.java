/*
 * Listener for one download's start, percentage progress, success and failure.
 */
package cn.garmevio.download;

public interface DownCallback {
	void onStart();
	void onProgress(int percent);
	void onSuccess();
	void onFailure();
}
