/*
 * Downloads one music item's file in the background with an AsyncTask that the constructor starts.
 * Start, percent progress, success and failure are reported to a callback on the main thread.
 * Bytes from the item's lyrics URL go to its url path plus "tmp". On success the temp file is
 * renamed to that path, on failure it is deleted, and both cases clear the item's downloader
 * field. Each report reads the callback field at that moment, so setCallback can swap it while the
 * task runs.
 */
package cn.garmevio.download;

import android.os.AsyncTask;
import android.os.Handler;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageH5.MusicInfo;
import cn.garmevio.utils.FileUtils;

import com.blankj.utilcode.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MusicResDonLoad{
    private static String TAG="FontsResDonLoad";
    public MusicInfo musicInfo = null;
    private DownCallback callback = null;
    private Handler mHandler = new Handler();

    /**
     * executeOnExecutor calls onPreExecute on the calling thread right away, so a callback given
     * only later through setCallback misses onDownloadStart.
     */
    public MusicResDonLoad(MusicInfo musicInfo, DownCallback callback) {
        this.musicInfo = musicInfo;
        this.callback = callback;
        DownloadRes downloadRes = new DownloadRes();
        downloadRes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.musicInfo);
    }

    /**
     * Methods are called on the main thread; onDownloading receives whole percents, normally
     * 0..100.
     */
    public interface DownCallback {
        void onDownloadStart();
        void onDownloading(int progress);
        void onDownloadSuccess();
        void onDownloadFail();
    }
    public void setCallback(DownCallback callback) {
        this.callback = callback;
    }
    public class DownloadRes extends AsyncTask<MusicInfo, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(MusicInfo... musicInfos) {
            return download(musicInfos);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDownloadFinished(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(callback!=null)
            {
                callback.onDownloadStart();
            }
        }

        /**
         * Uses only the first argument; returns true after any 200 reply whose body was saved and
         * renamed, otherwise false.
         */
        protected Boolean download(MusicInfo... musicInfos) {
            Boolean downloadResult = false;
            MusicInfo musicInfo = musicInfos[0];
            String filePath = musicInfo.getUrl();
            // A leftover temp file from an earlier run is removed first, so the file created below
            // starts empty.
            if (FileUtils.existsOnSdCard(filePath+"tmp")) {
                boolean deleted = FileUtils.deleteFolderByPath(filePath+"tmp");
                PLog.logVerbose(TAG,"id --> 下载之前删除可能存在的临时文件  filePath+ tmp--》"+filePath+"tmp  res --> " + deleted);
            }
            String downUrl = musicInfo.getLyricsUrl();
            if (downUrl == null || filePath == null) {
                downloadResult = false;
            } else {
                File savefilename = new File(filePath+ "tmp");
                savefilename.getParentFile().mkdirs();
                // If the temp file still exists here, its deletion above failed and the download
                // is given up.
                if (!savefilename.exists()) {
                    try {
                        if (!savefilename.createNewFile()) {
                            return false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The file is new, so hasread is 0 and the body is read unless the server
                    // reports a length of exactly 0; an unknown length (-1) still reads.
                    long hasread = savefilename.length();
                    HttpURLConnection httpURLConnection = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(downUrl);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setConnectTimeout(40000);
                        httpURLConnection.setReadTimeout(90000);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.connect();
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            int totalSize = httpURLConnection.getContentLength();
                            if (hasread != totalSize) {
                                is = httpURLConnection.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buf = new byte[10240];
                                int process = 0;
                                int len;
                                fos = new FileOutputStream(filePath + "tmp");
                                while ((len = is.read(buf, 0, buf.length)) != -1) {
                                    process += len;
                                    // Percent is cumulative bytes over Content-Length, e.g. 30720
                                    // of 102400 bytes gives 30; with an unknown length (-1)
                                    // nothing is published.
                                    float f = (float) process / (float) totalSize;
                                    f *= 100;
                                    int result = (int) f;
                                    if (totalSize > 0) {
                                        publishProgress(result);
                                    }
                                    fos.write(buf, 0, len);
                                }
                                fos.close();
                                baos.close();
                                is.close();
                            }
                            // Reached for every 200 reply, including one whose body was skipped,
                            // which then leaves an empty file at the target.
                            MusicResDonLoad.finishDownload(MusicResDonLoad.this.musicInfo, filePath);
                            downloadResult = true;
                        }
                    } catch (Exception e) {
                        PLog.logVerbose(TAG,"id --> Exception e");
                        e.printStackTrace();
                        PLog.logVerbose(e.getMessage());
                        downloadResult = false;
                    } finally {
                        // Closes the streams again on every path, including after an exception.
                        CloseUtils.closeIO(fos);
                        CloseUtils.closeIO(is);
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                    // Any failure after the temp file was created deletes it and clears the item's
                    // downloader field.
                    if (!downloadResult) {
                        MusicResDonLoad.discardTmp(MusicResDonLoad.this.musicInfo);
                    }
                } else {
                    downloadResult = false;
                    PLog.logVerbose("DownloadCheck", "临时文件无法删除 下载失败");
                }
            }

            return downloadResult;
        }

        /**
         * Runs on the main thread through onProgressUpdate and forwards only the first value.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if(callback!=null)
            {
                callback.onDownloading(values[0]);
                PLog.logVerbose("DownloadProgress", "id --> mDownCallback.downing( " + values[0] + "); ");
            }
        }

        /**
         * Runs on the main thread through onPostExecute with the result returned by download.
         */
        protected void onDownloadFinished(Boolean downloadResult) {
            super.onPostExecute(downloadResult);
            if (callback!=null) {
                if (downloadResult) {
                    callback.onDownloadSuccess();
                } else {
                    callback.onDownloadFail();
                    PLog.logVerbose(TAG,"id --> "+" mDownCallback.fail()");
                }
            }
        }
    }

    /**
     * Renames the temp file onto the target; downloader is cleared whatever the rename returns.
     */
    public static void finishDownload(MusicInfo item, String filePath) {
         FileUtils.renameFile(filePath + "tmp", filePath);

        item.downloader = null;
    }// 结束下载   把tmp改回去

    /**
     * Clears downloader first, then deletes the temp file derived from the item's url.
     */
    public static void discardTmp(MusicInfo item) {
        item.downloader = null;
        FileUtils.deleteByPath(item.getUrl()+"tmp");
    }
}
