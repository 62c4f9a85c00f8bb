/*
 * Front end for one download: it owns an HttpConfig and at most one InterFileLoader. Each download
 * overload fills the config and creates a SimpleDownloader only when no loader exists yet,
 * rebuilds one from the same config when the current loader is paused, and then calls start.
 * cancel, setCallBack and pause act on the loader and do nothing before the first download.
 */
package cn.garmevio.http.download;

import android.util.Log;

import java.util.HashMap;

public class HttpConnect {
	private InterFileLoader loader = null;

    private HttpConfig config;

	public void cancel() {
		if (loader != null) {
			loader.cancel();
		}
	}

	public void setCallBack(HttpCallBack callBack) {
		if (loader != null) {
			loader.setCallBack(callBack);
		}
	}

	public enum Method {
		UNKNOW, GET, POST, FILE
	}

	public HttpConnect() {
		this(null);
	}

	public HttpConnect(HttpConfig configIn) {
        // A null config is replaced by a fresh HttpConfig with its defaults.
        config = configIn == null ? new HttpConfig() : configIn;
	}

	/**
	 * The url and file name are written only on the first call; a call after pause reuses the
	 * earlier config and ignores these arguments, and a call while not paused only logs and calls
	 * start on the current loader again.
	 */
	public void download(String urlStr, String fileName, HttpCallBack callBack) {
		if (loader == null) {
            config.fileName = fileName;
            config.url = urlStr;
            loader = new SimpleDownloader(callBack, config);
		} else {
			if (loader.isPaused()) {
                loader = new SimpleDownloader(callBack, config);
			} else {
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start();
	}

	/**
	 * On the first call this also stores the unzip path, flag and filter; the overload below
	 * leaves unZipFilter as it was.
	 */
	public void download(String urlStr, String fileName, String unZipPath, boolean unZip, HashMap<Integer, Object> filter, HttpCallBack callBack) {
		if (loader == null) {
            config.fileName = fileName;
            config.url = urlStr;
            config.unZipPath = unZipPath;
            config.unZip = unZip;
            config.unZipFilter = filter;
            loader = new SimpleDownloader(callBack, config);
		} else {
			if (loader.isPaused()) {
                loader = new SimpleDownloader(callBack, config);
			} else {
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start();
	}

	public void download(String urlStr, String fileName, String unZipPath, boolean unZip, HttpCallBack callBack) {
		if (loader == null) {
            config.fileName = fileName;
            config.url = urlStr;
            config.unZipPath = unZipPath;
            config.unZip = unZip;
            loader = new SimpleDownloader(callBack, config);
		} else {
			if (loader.isPaused()) {
                loader = new SimpleDownloader(callBack, config);
			} else {
				Log.d("HTTPDOWN", "资源正在下载");
			}
		}
		loader.start();
	}

    /**
     * Only sets the paused flag; the next download call then builds a new downloader from the same
     * config.
     */
    public void pause() {
        if (loader != null) {
            loader.setPaused(true);
        }
    }
}
