/*
 * Callback receiving a total size and the progress reached so far.
 */
package cn.garmevio.http.download;

public interface UploadProgress {
	void onProgress(long totalSize, long progress);
}
