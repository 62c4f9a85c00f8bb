/*
 * Carries one download's inputs (URL, directory, unzip settings, extras and lock) and its mutable
 * progress (status, file path, percent, lengths and speed). DownLoaderTask updates the progress
 * while it runs. The status values set by the shown code are 0 for initial or reset, 1 for
 * downloading, 2 for failed and 3 for finished. DownloadManager reads status to free slots and to
 * decide on restarts.
 */
package cn.garmevio.http.okhttpdownload.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载任务的相关信息 关于这次下载任务的进度 和状态都保存在这里
 */
public class DownloadingInfo {
    //状态
    int status = 0;
    //下载地址
    private String url;
    //存储的文件夹
    private String dir;
    //存储的文件
    private String filePath;
    //具体的下载百分比
    private int percent;
    //文件总大小
    private long totalLength;
    //已下载的长度
    private long downloadedLength;
    //下载速度
    private long speed;
    //标签：追踪任务
    private String label = "";
    //hashCode
    private int taskHash;

    /**
     * When true and unzipDir is non-empty, a finished file of type zip is extracted into unzipDir.
     */
    private boolean unzip = false ;

    private String unzipDir ;
    // 这次任务的锁
    ReentrantLock lock;
    //额外的数据
    public HashMap<Integer, Object> extras;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the map itself, which is passed as is to the unzip call.
     */
    public HashMap<Integer, Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<Integer, Object> extras) {
        this.extras = extras;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Equality compares only url and dir, through the null-safe TextUtils.equals, and ignores
     * every progress field.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadingInfo) {
            DownloadingInfo info = (DownloadingInfo) o;
            if (info != null) {
                if (TextUtils.equals(info.getUrl(), url)) {
                    if (TextUtils.equals(info.getDir(), dir)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Set to the temp path while downloading and to the stripped final path after success.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDir() {
        return dir;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }


    public boolean isUnzip() {
        return unzip;
    }

    public String getUnzipDir() {
        return unzipDir;
    }

    /**
     * 初始化
     *
     * @param url
     * @param dir
     * @param isUnzip
     * @param unzipDir
     */
    public DownloadingInfo(String url, String dir, boolean isUnzip, String unzipDir,ReentrantLock lock) {
        // DownLoaderTask.run locks this lock around the whole download, so tasks that share one
        // lock object run one at a time.
        this.lock = lock ;
        this.url = url;
        this.dir = dir;
        this.unzip = isUnzip;
        this.unzipDir = unzipDir;
        // taskHash is the hashCode of the url_[dir key from DownloaderUtils.
        taskHash = DownloaderUtils.buildTaskKey(url, dir).hashCode();
    }
}
