/*
 * Base class for download listeners: every hook is an empty default to override as needed, and
 * errorCode starts at -1.
 */
package cn.garmevio.http.download;

import java.io.File;
import java.net.HttpURLConnection;

public abstract class HttpCallBack {

	public int errorCode = -1;

	public void onStart() {
	}

	public void onConnected(HttpURLConnection conn) {

	}

	public void onProgress(long total, long current) {

	}

	public void onSuccess(String t) {
	}

	/**
	 * Unless overridden, a failure is passed to onSuccess with the same text, so a subclass that
	 * overrides only onSuccess still gets the message.
	 */
	public void onFailure(int errorCode, String t) {
		this.onSuccess(t);
	}

	public void onFileDownloaded(File file){

	}

	public void onError(Throwable e, int errorCode, String strMsg) {

	}

	public void onCancel() {

	}

}
