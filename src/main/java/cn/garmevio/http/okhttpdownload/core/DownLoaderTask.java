/*
 * Runs one resumable HTTP download for a DownloadingInfo on the engine's pool. run waits while the
 * engine is paused and takes the info's lock, then calls download. download either accepts a final
 * file that is already present, or resumes a temp file named with the _tmp suffix using a Range
 * request. Writes go through ProgressReportingRandomAccessFile, so each write updates the lengths,
 * speed and percent. On success the suffix is stripped by moving the file, a zip may be extracted,
 * and status becomes 3; on failure status becomes 2. onPreSuccess, onPreFail, onRangeProgress and
 * onFinish run on the pool thread. onProgress, onSuccess and onFail are posted to the handler of
 * the thread that created the task.
 */
package cn.garmevio.http.okhttpdownload.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.OkHttpFactory;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.ZipUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载任务
 */
public class DownLoaderTask implements Runnable {

    private static final String TAG = DownLoaderTask.class.getSimpleName();

    private final DownLoaderEngine engine;

    final DownloadingInfo info;


    // 回调到创建任务的线程
    private final Handler handler = new Handler(Looper.myLooper());


    private OkHttpClient httpClient;

    final DownloaderLoadingListener loadingListener;

    /**
     * A buffer of 1024 * 8 = 8192 bytes is used both for the read array and for the
     * BufferedInputStream.
     */
    private final int bufferSize = 1024 * 8;

    /**
     * These are the codes download returns: 1 for success, 0 when a step fails before or during
     * the transfer, and -1 when the response is null or not successful. On failure, run passes the
     * code to onPreFail and onFail.
     */
    private int stateUnknown = -1;
    private int stateFailed = 0;
    private int stateSuccess = 1;

    /**
     * Set to true when a result is not success. copyStream stops its loop once the flag is set,
     * and updateProgress then stops setting status 1. Nothing in this class resets it to false.
     */
    private boolean interrupted;

    private ProgressReportingRandomAccessFile outputFile;

    /**
     * Appended to the file name while downloading. After success, run removes it by moving the
     * file to the name without the suffix.
     */
    private final String tmpSuffix = "_tmp";

    /**
     * Set in onStart. The write path measures average speed from this time.
     */
    private long startTime;

    /**
     * Holds the last runnable posted to handler. Each new post first removes it, so a progress
     * update still pending is dropped when a newer progress update or the result is posted.
     */
    Runnable callbackRunnable = null;

    public DownLoaderTask(DownLoaderEngine engine, DownloadingInfo info, DownloaderLoadingListener loadingListener) {
        this.engine = engine;
        this.info = info;
        httpClient = OkHttpFactory.getOkHttpClientFactory(30 * 1000);
        this.loadingListener = loadingListener;
    }

    @Override
    public void run() {
        // 1:如果任务暂停了 则等待暂停的任务继续执行
        if (waitIfPaused()) return;


        // 2：获取锁 看任务是否相同 相同则等待
        ReentrantLock loadFromUrlLock = info.lock;
        // isLocked only triggers a log message that another task holds this info's lock. The
        // lock() call below still blocks until that lock is released.
        if (loadFromUrlLock.isLocked()) {
            PLog.logVerbose(TAG, "down already is loading. Waiting... [%s]");
        }
        // The lock is taken before the try block, so the finally block unlocks only a lock this
        // thread holds.
        loadFromUrlLock.lock();

        try {
            //开始任务
            onStart();
            // 3:执行下载
            int downloadResult = download();
            //判断是否成功
            if (downloadResult == stateSuccess) {
                // 4 判断是否要解压
                String filePath = info.getFilePath();
                // 4.1 如果是结尾有添加_tmp 就删除
                if (filePath != null && filePath.endsWith(tmpSuffix)) {
                    // The suffix is stripped by length. For example, /d/a.zip_tmp has 12
                    // characters, minus 4 leaves /d/a.zip.
                    filePath = filePath.substring(0, filePath.length() - tmpSuffix.length());
                    //修改文件的名字
                    FileUtils.moveFile(info.getFilePath(), filePath);
                }
                //给info设置路径
                info.setFilePath(filePath);
                // 4.1 如果是zip结尾则开始解压
                if (info.isUnzip() && !TextUtils.isEmpty(info.getUnzipDir())) {
                    // Extraction happens only when unzip is set, unzipDir is non-empty and the
                    // file type equals zip in any case.
                    String type = FileUtils.getFileType(filePath);
                    if (type.equalsIgnoreCase("zip")) {
                        HashMap<Integer, Object> extras = info.getExtras();
                        //解压到某个目录
                        ZipUtils.unzip(filePath, info.getUnzipDir(), extras, true, unzipListener);
                    }
                }
                //设置下载完成
                info.setStatus(3);
                //回调任务下载完毕
                if(loadingListener != null){
                    try {
                        // onPreSuccess runs on the pool thread before onSuccess is posted.
                        // Exceptions it throws are printed and do not change the result.
                        loadingListener.onPreSuccess(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                //成功回调
                if(callbackRunnable!= null){
                    handler.removeCallbacks(callbackRunnable);
                }
                callbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(loadingListener!=null){
                            try {
                                loadingListener.onSuccess(info);
                            } catch (Exception e) {
                            }
                        }
                    }
                } ;

                // Posting the success runnable after removing the pending one can drop the last
                // queued onProgress, so onSuccess is the final handler callback.
                handler.post(callbackRunnable);
            } else {
                // Setting interrupted here also stops updateProgress from marking status 1 again.
                interrupted = true ;
                //设置下载失败
                info.setStatus(2);
                // 不相同需要替换 同时下载百分比 和大小
                if (info.getTotalLength() > 0 && info.getDownloadedLength() > info.getTotalLength()) {
                    // When the recorded bytes exceed a known total, the file is deleted and the
                    // counters are reset, so the next attempt starts from zero. For example, a
                    // total of 100 with 120 downloaded triggers this.
                    FileUtils.deleteFolderByPath(info.getFilePath());
                    info.setPercent(0);
                    info.setDownloadedLength(0);
                    PLog.logVerbose("VVVVV","删除出错的文件"+info.getFilePath());
                }
                if(loadingListener!= null){
                    try{
                        loadingListener.onPreFail(info,downloadResult);
                    } catch (Exception e){

                    }
                }
                if(callbackRunnable!= null){
                    handler.removeCallbacks(callbackRunnable);
                }

                //回调 失败
                callbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(loadingListener!=null){
                            try {
                                loadingListener.onFail(info,downloadResult);
                            } catch (Exception e){

                            }

                        }
                    }
                } ;
                handler.post(callbackRunnable);
            }
        } finally {
            // The lock is released in every outcome, including exceptions from download or unzip,
            // so a waiting task with the same lock can proceed.
            loadFromUrlLock.unlock();
        }

        // onFinish runs on the pool thread after unlock for both success and failure. It runs
        // before the posted onSuccess or onFail is handled.
        if (loadingListener != null) {
            try {
                loadingListener.onFinish(info);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 全部的下载逻辑 写在这里
     * 下载过程
     * 1：如果文件已存在则说明下完了
     * 2：不存在则使用临时文件 从已下载的位置继续往文件中追加
     */
    private int download() {
        String url = info.getUrl();
        //默认为成功
        int state = stateSuccess;

        // The final name is the URL's file name without its query string, placed in info.getDir().
        // The temp name is that name plus _tmp.
        String fileName = FileUtils.getFileNameNoQuery(url);
        //给文件名加上temp
        String tampName = fileName + tmpSuffix;
        //新建文件
        File targetFile = new File(info.getDir(), fileName);
        //如果文件存在
        if (targetFile.exists()) {
            //检查路径
            if (TextUtils.isEmpty(info.getFilePath())) {
                // A final file that is already present counts as complete, and no network request
                // is made. filePath is filled in only when it was empty.
                info.setFilePath(targetFile.getAbsolutePath());
            }
            long localFileLength = 0;
            try {
                // The size is read from info.getFilePath(). A failed read leaves 0, which then
                // becomes both lengths.
                localFileLength = FileUtils.getFileSize(info.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置下载完成度 下载大小和总大小一样
            info.setDownloadedLength(localFileLength);
            info.setTotalLength(localFileLength);
            //检查大小
            info.setTotalLength(localFileLength);
            // Percent is forced to 100 and reported through updateProgress, so listeners get
            // onRangeProgress and onProgress even without a transfer.
            info.setPercent(100);
            //任务结束时间
            long endTime = System.currentTimeMillis();
            updateProgress(100);
        } else {
            File tmpFile = new File(info.getDir(), tampName);
            //检查路径
            if (TextUtils.isEmpty(info.getFilePath())) {
                // filePath points at the temp file only when nothing set it earlier. After
                // success, run removes the suffix from this path.
                info.setFilePath(tmpFile.getAbsolutePath());
            }
            long localFileLength = 0;
            // The length of a temp file that already exists becomes the resume offset.
            if (tmpFile.exists()) {
                //准备完成
                localFileLength = tmpFile.length();
            } else {
                try {
                    tmpFile.getParentFile().mkdirs();
                    // createNewFile returns false when the file already exists, and that counts as
                    // a failure here.
                    boolean isNewFileCreated = tmpFile.createNewFile();
                    if (!isNewFileCreated) {
                        PLog.logVerbose(TAG, "create new File failure file=" + tmpFile.getAbsolutePath());
                        return stateFailed;
                    }
                } catch (IOException e) {
                    PLog.logVerbose(TAG, e + " file=" + tmpFile.getAbsolutePath());
                    return stateFailed;
                }
            }

            try {
                // 这里每次获取都是创建新的对象
                //到这里准备好了temp文件 pos
                outputFile = new ProgressReportingRandomAccessFile(tmpFile, "rw", localFileLength);

            } catch (FileNotFoundException e) {
                PLog.logVerbose(TAG, e + "FileNotFoundException");
                return stateFailed;
            }


            // 先检查文件是否存在 以及文件的大小
            // 如果文件已存在且也和服务器大小一样就直接返回
            // 不存在的话就直接下载 往文件中追加的
            Request request = new Request.Builder().url(url)
                    .header("RANGE", "bytes=" + localFileLength + "-")
                    .build();

            Response response = null;
            try {
                // The request sends Range bytes=offset- (for example bytes=5000- after 5000 bytes,
                // or bytes=0- for a fresh file) and is executed synchronously on this pool thread.
                response = httpClient.newCall(request).execute();

            } catch (IOException e) {
                PLog.logVerbose(TAG, "" + e);
                CloseUtils.closeIOQuietly(outputFile);
                return stateFailed;
            }
            // A null or unsuccessful response returns -1 after closing the file. The temp file is
            // kept, so a later run resumes from its length.
            if (response != null && response.isSuccessful()) {
                try {
                    InputStream inputStream = response.body().byteStream();
                    try {
                        //服务器总长度 totalLength
                        long totalCount = response.body().contentLength();
                        // If a resume gets a code other than 206, the body is the whole file, so
                        // the temp file is truncated and writing restarts at 0. With 206,
                        // contentLength covers only the rest, so the offset is added back: 5000
                        // plus 3000 gives 8000. An unknown length of -1 stays -1.
                        if (localFileLength > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                            // 服务器未按范围返回 从头重新写入
                            outputFile.setLength(0);
                            outputFile.position = 0;
                            localFileLength = 0;
                        } else if (totalCount >= 0) {
                            // 范围请求返回的是剩余长度
                            totalCount += localFileLength;
                        }
                        // 如果info的总长度不等于0  就用info的总长度
                        if (info.getTotalLength() == 0) {
                            // The response total is used only while info's total is still 0. A
                            // total set earlier is kept.
                            info.setTotalLength(totalCount);
                        }
                        // An offset already beyond the total means the temp file does not match.
                        // The file at info's path is deleted and the task fails, so the next run
                        // restarts. An unknown total (-1) skips this check.
                        if (info.getTotalLength() >= 0 && localFileLength > info.getTotalLength()) {
                            //直接删当前的文件
                            FileUtils.deleteFolderByPath(info.getFilePath());
                            info.setPercent(0);
                            info.setDownloadedLength(0);
                            return stateFailed;
                        }
                        // A temp file already at full size returns success without reading the
                        // body, and run then renames it.
                        if (localFileLength == info.getTotalLength() && localFileLength > 0) {
                            updateProgress(100);
                            return stateSuccess;
                        }
                        //返回copyresult=-1 文件出問題了
                        long copyResult = localFileLength + copyStream(inputStream, outputFile);
                        // The offset plus the copied count must equal the known total. For
                        // example, 5000 plus 3000 against 8000 succeeds, while a short copy fails.
                        // With an unknown total, only interrupted decides.
                        if ((info.getTotalLength() >= 0 && copyResult != info.getTotalLength()) || interrupted) {
                            state = stateFailed;
                        }
                    } catch (Exception e) {
                        return stateFailed;
                    } finally {
                        // The body and the file are closed quietly on every exit from this block,
                        // including the early returns above.
                        CloseUtils.closeIOQuietly(response.body());
                        CloseUtils.closeIOQuietly(outputFile);
                    }
                } catch (IOException e) {
                    return stateFailed;
                }
            } else {
                state = stateUnknown;
                CloseUtils.closeIOQuietly(outputFile);
                if (response != null) {
                    PLog.logVerbose(TAG, "下载文件失败了~ code=" + response.code() + "url=" + url);
                }
            }
        }
        return state;
    }


    /**
     * Appends the whole stream to out and returns the number of bytes written, or -1 when either
     * argument is null. Its finally block closes the file and both streams and sets httpClient to
     * null.
     */
    public int copyStream(InputStream in, RandomAccessFile out) throws Exception {
        int count = -1;
        if (in == null || out == null)
            return count;
        count = 0;
        // Read bytes to the buffer
        byte[] data = new byte[bufferSize];
        BufferedInputStream bis = new BufferedInputStream(in, bufferSize);

        try {
            //开始的时候写到temp上面
            out.seek(out.length());
            while (!interrupted) {
                //返回读取的byte 个数
                int bytesRead = bis.read(data, 0, data.length);
                if (bytesRead == -1) {
                    break;
                }
                if (interrupted) {
                    // An interrupt seen between the read and the write throws, and download
                    // catches that as a failure.
                    throw new RuntimeException("task interrupt");
                }

                // 写文件
                out.write(data, 0, bytesRead);
                //取得写入文件的
                count += bytesRead;
            }
        } finally {
            try {
                // 释放了Okhttp文件流
                out.close();
                in.close();
                bis.close();
            } catch (Exception e) {
            }
            httpClient = null;
        }
        return count;
    }

    /**
     * Records the time the speed is measured from, sets status 1, and posts one onProgress with
     * the current values, replacing any pending post.
     */
    protected void onStart() {
        //开始的时间
        startTime = System.currentTimeMillis();
        // 1: 正在下载
        info.setStatus(1);
        //通过handler回调进度
        if(callbackRunnable!=null){
            handler.removeCallbacks(callbackRunnable);
        }
        callbackRunnable = new Runnable() {
            @Override
            public void run() {
                if(loadingListener!= null){
                    try{
                        loadingListener.onProgress(info, info.getPercent(), info.getDownloadedLength(), info.getTotalLength());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        handler.post(callbackRunnable);
    }

    public void updateProgress(int progress) {
        info.setPercent(progress);
        if(loadingListener!= null){
            try{
                // onRangeProgress runs synchronously on the calling thread, which during a
                // download is the pool thread. onProgress is posted afterwards.
                loadingListener.onRangeProgress(info, info.getPercent(), info.getDownloadedLength(), info.getTotalLength());
            } catch (Exception e){

            }
        }
        // Status goes back to 1 only while interrupted is false.
        if(!interrupted){
            // 1: 正在下载
            info.setStatus(1);
        }
        //通过handler回调进度
        if(callbackRunnable!=null){
            // Removing the pending post before adding the new one leaves at most one queued
            // progress update on the handler thread.
            handler.removeCallbacks(callbackRunnable);
        }
        callbackRunnable = new Runnable() {
            @Override
            public void run() {
                if(loadingListener!= null){
                    try{
                        loadingListener.onProgress(info, info.getPercent(), info.getDownloadedLength(), info.getTotalLength());
                    } catch (Exception e){

                    }
                }
            }
        };
        handler.post(callbackRunnable);
    }

    /**
     * @return true if the task was interrupted while waiting, false otherwise
     */
    private boolean waitIfPaused() {
        // Checks the flag without the lock, then again inside the engine's monitor, and waits on
        // that monitor once. Any notify on it resumes the task, with no recheck of the flag.
        boolean interrupted = false;
        AtomicBoolean pause = engine.getPaused();
        if (pause.get()) {
            synchronized (engine.getPauseLock()) {
                if (pause.get()) {
                    PLog.logVerbose(TAG, "DownLoader is paused. Waiting...  [%s]");
                    try {
                        //等待 resume 被调用
                        engine.getPauseLock().wait();
                    } catch (InterruptedException e) {
                        interrupted = true ;
                        PLog.logVerbose(TAG, "Task was interrupted [%s]");
                        // Returns true so that run skips the whole task.
                        return interrupted;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 洗牌下载逻辑和进度回调的逻辑
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        /**
         * position is the absolute file offset, including the resumed bytes. sessionBytes counts
         * only the bytes written in this run and feeds the speed calculation.
         */
        private long position = 0;
        private long lastReportTime;
        private long sessionBytes = 0 ;
        public ProgressReportingRandomAccessFile(File file, String mode, long position) throws FileNotFoundException {
            super(file, mode);
            this.position = position;
            this.lastReportTime = System.currentTimeMillis();
        }


        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            //写入position
            long progress = position += count;
            //设置下载的大小
            sessionBytes += count;
            position = progress;
            // downloadedLength tracks the absolute position, so a resumed task reports bytes from
            // before this run as well.
            info.setDownloadedLength(position);
            //当前时间
            long endTime = System.currentTimeMillis();
            // Elapsed whole seconds since onStart, raised to 1 when under a second so the division
            // cannot divide by zero. For example, 40000 bytes in 2500 ms gives 2 s and a speed of
            // 20000.
            long downTime = (endTime - startTime)/1000;
            if(downTime == 0){
                downTime += 1;
            }
            //平均速度
            long speed = sessionBytes / downTime;
            //平均速度
            info.setSpeed(speed);
            //设置下载百分比
            int percent = info.getTotalLength() > 0 ? (int) ((position * 100) / info.getTotalLength()) : 0;
            // Percent uses the absolute position. For example, 4000 of 8000 gives 50, and a total
            // of zero or unknown gives 0.
            info.setPercent(percent);
            //每秒或下载完成时回调一次进度
            if ((System.currentTimeMillis() - lastReportTime) >= 1000 || percent == 100) {
                lastReportTime = System.currentTimeMillis();
                DownLoaderTask.this.updateProgress(percent);
            }

        }
    }
    /**
     * Renames a zip entry ending in .jpg, .png, .jpeg, .bmp or .gif (in any case) to the same base
     * name with .img. For example, photo.PNG becomes photo.img. A null name, a name without a dot,
     * or any other extension passes unchanged.
     */
    public static ZipUtils.OnChangeUnZipFileTypeListener unzipListener = new ZipUtils.OnChangeUnZipFileTypeListener() {
        @Override
        public String onChangeFileName(String name) {
            if (name != null) {
                int index = name.lastIndexOf(".");
                if (index != -1) {
                    String ex = name.substring(index, name.length());
                    if (ex.equalsIgnoreCase(".jpg") || ex.equalsIgnoreCase(".png") || ex.equalsIgnoreCase(".jpeg") || ex.equalsIgnoreCase(".bmp") || ex.equalsIgnoreCase(".gif")) {
                        name = name.substring(0, index) + ".img";
                    }
                }
            }
            return name;
        }
    };
}
