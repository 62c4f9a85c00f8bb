/*
 * Contract for a download front end: it returns its engine and builds tasks from a
 * DownloadingInfo.
 */
package cn.garmevio.http.okhttpdownload.core;

import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;

public interface Downloader {

    /** 返回用来做下载的引擎 */
    public DownLoaderEngine getEngine() ;
    /** 创建任务*/
    DownLoaderTask createTask(DownloadingInfo info, boolean autoStart, DownloaderLoadingListener loadingListener);
}
