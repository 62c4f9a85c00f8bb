/*
 * Hands out one shared DownLoaderOperation, created on the first getDownloader call and reused
 * after that.
 */
package cn.garmevio.httpService;

import cn.garmevio.http.okhttpdownload.core.DownLoaderOperation;

public class DownloaderFactory {

    private static DownLoaderOperation downloader;

    public static DownLoaderOperation getDownloader() {
        if (downloader == null) {
            downloader = new DownLoaderOperation();
        }
        return downloader;
    }
}
