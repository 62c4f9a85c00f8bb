/*
 * Schedules file downloads through HttpConnect with a cap on how many run at once. Items whose
 * download state is 4 or 12 are eligible. Starting one sets state 2 and registers it by uuid in a
 * running map. Each finished or failed transfer removes it and rescans, so completions pull the
 * next eligible item in. startSingleDownload works over taskList alone. startMultiDownload works
 * over one MutilDownLoadTask's items, counting successes and failures on it and reporting
 * aggregate progress, success or failure through its MultiHttpCallBack. A failed item gets state
 * 5, which neither scan picks up again.
 */
package cn.garmevio.http.download;

import android.os.SystemClock;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MutilDownloader {

    /**
     * Items startSingleDownload scans in order; list position decides which eligible item starts
     * first.
     */
    private List<DownLoadTask> taskList = new ArrayList<>();
    /**
     * Items currently transferring, keyed by uuid; its size is what the cap is compared against.
     */
    private Map<Long, DownLoadTask> runningTasks = new HashMap<>();
    private List<DownLoadTask> finishedTasks = new ArrayList<>();
    /**
     * Cap for startSingleDownload only; startMultiDownload compares against a literal 5 instead.
     */
    private int maxConcurrent = 5;

    private List<MutilDownLoadTask> multiTaskList = new ArrayList<>();
    private Map<Long, MutilDownLoadTask> runningMultiTasks = new HashMap<>();

    /**
     * Starts eligible items from taskList until runningTasks reaches maxConcurrent. The scan does
     * not stop at the cap: every further eligible item reaches the else branch, which only marks
     * currentDownLoadItem with state 12. Callbacks call this again with null, so a rescan after a
     * completion never marks anything. Example: with 4 running and eligible items A and B, A
     * starts, then B finds 5 running and the passed item, if any, gets state 12.
     */
    public void startSingleDownload(DownLoadTask currentDownLoadItem) {
        //筛选接下来该下载哪个任务
        int len = taskList.size();
        for (int i = 0; i < len; i++) {
            if (taskList.get(i).getDownloadState() == 4 || taskList.get(i).getDownloadState() == 12) {
                if (runningTasks.size() < maxConcurrent) {
                    final DownLoadTask item = taskList.get(i);
                    item.setDownloadState(2);
                    // Each item gets a random 64-bit uuid once and keeps it when started again, so
                    // runningTasks and failedTasks key it the same way each time.
                    if (item.getUuid() == null) {
                        item.setUuid(UUID.randomUUID().getLeastSignificantBits());
                    }
                    if (item.getUuid() != null) {
                        runningTasks.put(item.getUuid(), item);
                    }
                    // A fresh HttpConnect per start; the unzip variant also passes the unzip
                    // target path and filter.
                    HttpConnect c = new HttpConnect();
                    if (item.isUnZip()){
                        c.download(item.getDownloadUrl(), item.getDownloadFilePath(), item.getUnZipPath(), item.isUnZip(),item.getUnZipFilter(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                PLog.logVerbose("HTTPDOWN", "onPreStart");
                                PLog.logVerbose("HTTPDOWN", "开始下载" + item.getId());
                                super.onStart();
                            }
                            @Override
                            public void onProgress(long count, long current) {
                                PLog.logVerbose("HTTPDOWN", item.getId() + "已经下载字节数" + current);
                                PLog.logVerbose("HTTPDOWN", item.getId() + "总共字节==>" + count);
                                item.setProgressCount(count);
                                item.setCurrentProgress(current);
                                // Every progress report sets state 2 again, so a state written
                                // elsewhere while the transfer runs is overwritten by the next
                                // report.
                                item.setDownloadState(2);
                                super.onProgress(count, current);
                            }
                            @Override
                            public void onFileDownloaded(File file) {
                                PLog.logVerbose("HTTPDOWN", "onSuccess");
                                PLog.logVerbose("HTTPDOWN", "下载成功" + file.getAbsolutePath());
                                item.setDownloadState(6);
                                // The slot must be freed before the rescan; otherwise the
                                // recursive call would still see the map full and start nothing.
                                runningTasks.remove(item.getUuid());
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");
                                startSingleDownload(null);
                                super.onFileDownloaded(file);
                            }
                            @Override
                            public void onError(Throwable t, int errorNo, String strMsg) {
                                PLog.logVerbose("HTTPDOWN", "onFailure");
                                PLog.logVerbose("HTTPDOWN", "下载失败，错误代码是：" + strMsg);
                                item.setDownloadState(5);
                                runningTasks.remove(item.getUuid());
                                // Sleeps one second on the thread delivering the callback before
                                // rescanning, which delays the next start after a failure.
                                SystemClock.sleep(1000);
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");
                                startSingleDownload(null);
                                super.onError(t, errorNo, strMsg);

                            }
                        });
                    }else {
                        c.download(item.getDownloadUrl(), item.getDownloadFilePath(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                            @Override
                            public void onProgress(long count, long current) {
                                PLog.logVerbose("HTTPDOWN", item.getId() + "总共字节==>" + count + "\n已经下载字节数" + current);
                                item.setProgressCount(count);
                                item.setCurrentProgress(current);
                                item.setDownloadState(2);
                                super.onProgress(count, current);
                            }
                            @Override
                            public void onFileDownloaded(File file) {
                                item.setDownloadState(6);
                                runningTasks.remove(item.getUuid());
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");
                                startSingleDownload(null);
                                super.onFileDownloaded(file);
                            }
                            @Override
                            public void onError(Throwable t, int errorNo, String strMsg) {
                                PLog.logVerbose("HTTPDOWN", "onFailure");
                                PLog.logVerbose("HTTPDOWN", "下载失败，错误代码是：" + strMsg);
                                item.setDownloadState(5);
                                runningTasks.remove(item.getUuid());
                                SystemClock.sleep(1000);
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");
                                startSingleDownload(null);
                                super.onError(t, errorNo, strMsg);
                            }
                        });
                    }
                    item.setHttp(c);
                } else {
                    if (currentDownLoadItem != null) {
                        // With no slot free, the caller's item is set to state 12, which still
                        // counts as eligible on a later scan.
                        currentDownLoadItem.setDownloadState(12);
                    }
                }
            }
        }
    }

    /**
     * Starts eligible items of multiTask while the passed runningTasks map holds fewer than 5
     * entries. The parameter shadows the field, so the caller chooses which map bounds concurrency
     * and can share one map across several multi-tasks. Each item's callback updates
     * multiTask.completedCount and failedTasks, then calls this method again with the same pair.
     * Failed items stay in state 5, so this method starts none of the batch's items again once
     * each has succeeded or failed.
     */
    public void startMultiDownload(final MutilDownLoadTask multiTask, final Map<Long, DownLoadTask> runningTasks) {
        //把多个item下载完
        List<DownLoadTask> tempList = multiTask.tasks;
        int len = tempList.size();
        for (int i = 0; i < len; i++) {
            //还没有下载的执行下载操作
            if (tempList.get(i).getDownloadState() == 4 || tempList.get(i).getDownloadState() == 12) {
                if (runningTasks.size() < 5) {
                    final DownLoadTask item = tempList.get(i);
                    item.setDownloadState(2);
                    if (item.getUuid() == null) {
                        item.setUuid(UUID.randomUUID().getLeastSignificantBits());
                    }
                    if (item.getUuid() != null) {
                        runningTasks.put(item.getUuid(), item);
                    }
                    HttpConnect c = new HttpConnect();
                    if (item.isUnZip()){
                        c.download(item.getDownloadUrl(), item.getDownloadFilePath(), item.getUnZipPath(), item.isUnZip(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                PLog.logVerbose("HTTPDOWN", "开始下载" + item.getId());
                                super.onStart();
                            }
                            @Override
                            public void onProgress(long count, long current) {
                                item.setProgressCount(count);
                                item.setCurrentProgress(current);
                                item.setDownloadState(2);
                                MultiHttpCallBack task=multiTask.getCallback();

                                // In this branch the status is set even when no callback is
                                // registered.
                                multiTask.setStatus(2);

                                // Reports counts of items, not bytes: with 4 items, 1 completed
                                // and 1 failed, onProgress(4, 2) is sent on each byte-level
                                // progress report of any item.
                                if (task != null) {
                                    task.onProgress(multiTask.tasks.size(), multiTask.completedCount + multiTask.failedTasks.size());
                                }
                                super.onProgress(count, current);
                            }
                            @Override
                            public void onFileDownloaded(File file) {
                                item.setDownloadState(6);

                                runningTasks.remove(item.getUuid());
                                // An item recorded as failed before is dropped from failedTasks,
                                // so completed plus failed never counts it twice.
                                multiTask.failedTasks.remove(item.getUuid());
                                // Only this branch guards the increment with counterLock.
                                synchronized (counterLock){
                                    multiTask.completedCount++;
                                }
                                MultiHttpCallBack task=multiTask.getCallback();

                                // Success is declared once completedCount reaches the item count;
                                // with 3 items all done, status becomes 6 even without a callback,
                                // and onSuccess(taskId) fires if one is set.
                                if(multiTask.completedCount>=multiTask.tasks.size()) {
                                    multiTask.setStatus(6);
                                    if (task != null) {
                                        PLog.logVerbose("LOADING", "监听器回调");
                                        task.onSuccess(multiTask.getTaskId());
                                    }
                                } else if (task != null && multiTask.failedTasks.size() > 0 && multiTask.failedTasks.size() + multiTask.completedCount == multiTask.tasks.size()) {
                                    // The failure report fires only on the call that makes
                                    // completed plus failed equal the item count: with 3 items, 2
                                    // completed and 1 failed, status becomes 5 and
                                    // onTaskFailed(id, 2, 1) is sent.
                                    multiTask.setStatus(5);
                                    task.onTaskFailed(multiTask.getTaskId(),multiTask.completedCount,multiTask.failedTasks.size());
                                }

                                //取消当前下载
                                item.setHttp(null);
                                // Runs after the aggregate callbacks, so a listener reacting to
                                // onSuccess or onTaskFailed still sees the item holding its
                                // connection.
                                item.cancel();

                                // Rescan after the slot is freed, so the next item in state 4 or
                                // 12 can take it.
                                startMultiDownload(multiTask, runningTasks);
                                super.onFileDownloaded(file);
                            }
                            @Override
                            public void onError(Throwable t, int errorNo, String strMsg) {
                                PLog.logVerbose("HTTPDOWN", "onFailure");
                                PLog.logVerbose("HTTPDOWN", "下载失败，错误代码是：" + strMsg);
                                item.setDownloadState(5);
                                runningTasks.remove(item.getUuid());
                                // A one-second pause on the callback's thread before the failure
                                // is recorded and the list rescanned.
                                SystemClock.sleep(1000);
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");
                                // Recorded by uuid, so a second failure of the same item replaces
                                // its entry rather than adding one.
                                multiTask.failedTasks.put(item.getUuid(),item);

                                MultiHttpCallBack task=multiTask.getCallback();

                                // On this path only the failure sum is checked; an error can never
                                // trigger onSuccess because completedCount does not change here.
                                if (task != null && multiTask.failedTasks.size() > 0 && multiTask.failedTasks.size() + multiTask.completedCount == multiTask.tasks.size()) {
                                    multiTask.setStatus(5);
                                    task.onTaskFailed(multiTask.getTaskId(),multiTask.completedCount,multiTask.failedTasks.size());
                                }

                                //取消当前下载
                                item.setHttp(null);
                                item.cancel();

                                startMultiDownload(multiTask, runningTasks);
                                super.onError(t, errorNo, strMsg);
                            }
                        });
                    }else {
                        // Plain download without unzip; its callbacks mirror the unzip branch,
                        // with the differences noted below.
                        c.download(item.getDownloadUrl(), item.getDownloadFilePath(), new HttpCallBack() {
                            @Override
                            public void onStart() {
                                PLog.logVerbose("HTTPDOWN", "开始下载" + item.getId());
                                super.onStart();
                            }
                            @Override
                            public void onProgress(long count, long current) {
                                item.setProgressCount(count);
                                item.setCurrentProgress(current);
                                item.setDownloadState(2);

                                MultiHttpCallBack task=multiTask.getCallback();

                                // Here the status is set to 2 only when a callback is registered.
                                if (task != null) {
                                    multiTask.setStatus(2);
                                    task.onProgress(multiTask.tasks.size(), multiTask.completedCount + multiTask.failedTasks.size());
                                }
                                super.onProgress(count, current);
                            }
                            @Override
                            public void onFileDownloaded(File file) {
                                PLog.logVerbose("HTTPDOWN", "下载成功" + file.getAbsolutePath());
                                item.setDownloadState(6);

                                runningTasks.remove(item.getUuid());
                                multiTask.failedTasks.remove(item.getUuid());
                                multiTask.completedCount++;
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");

                                MultiHttpCallBack task = multiTask.getCallback();
                                // Success here needs an exact count match and a registered
                                // callback before status 6 is set; with no callback the status is
                                // left unchanged.
                                if (task != null && multiTask.completedCount == multiTask.tasks.size()) {
                                    multiTask.setStatus(6);
                                    PLog.logVerbose("LOADING", "下载成功回调");
                                    task.onSuccess(multiTask.getTaskId());
                                } else if (task != null && multiTask.failedTasks.size() > 0 && multiTask.failedTasks.size() + multiTask.completedCount == multiTask.tasks.size()) {
                                    multiTask.setStatus(5);
                                    task.onTaskFailed(multiTask.getTaskId(),multiTask.completedCount,multiTask.failedTasks.size());
                                }

                                //取消当前下载
                                item.setHttp(null);
                                item.cancel();

                                startMultiDownload(multiTask, runningTasks);
                                super.onFileDownloaded(file);
                            }
                            @Override
                            public void onError(Throwable t, int errorNo, String strMsg) {
                                PLog.logVerbose("HTTPDOWN", "onFailure");
                                PLog.logVerbose("HTTPDOWN", "下载失败，错误代码是：" + strMsg);
                                item.setDownloadState(5);
                                runningTasks.remove(item.getUuid());
                                SystemClock.sleep(1000);
                                PLog.logVerbose("HTTPDOWN", "下载下一个资源");

                                multiTask.failedTasks.put(item.getUuid(),item);

                                MultiHttpCallBack task=multiTask.getCallback();

                                // With no callback registered, failures are still recorded but the
                                // status is never set to 5.
                                if (task != null && multiTask.failedTasks.size() > 0 && multiTask.failedTasks.size() + multiTask.completedCount == multiTask.tasks.size()) {
                                    multiTask.setStatus(5);
                                    task.onTaskFailed(multiTask.getTaskId(),multiTask.completedCount,multiTask.failedTasks.size());
                                }

                                //取消当前下载
                                item.setHttp(null);
                                item.cancel();

                                // Rescan even after a failure, so the remaining eligible items
                                // still start.
                                startMultiDownload(multiTask, runningTasks);
                                super.onError(t, errorNo, strMsg);

                            }
                        });
                    }
                    item.setHttp(c);
                }
            }
        }
    }

    /**
     * Lock object used only for the completedCount increment in the unzip branch of
     * startMultiDownload.
     */
    private Object counterLock = new Object();

}
