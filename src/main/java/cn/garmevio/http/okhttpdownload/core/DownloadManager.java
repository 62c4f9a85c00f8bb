/*
 * Singleton scheduler that keeps at most five DownloadSample downloads running and queues the
 * rest. addTask registers a new sample, or replaces an equal one, and either starts it or offers
 * it to a FIFO queue. Each started sample gets this manager as its next-task listener. onNextTask
 * removes failed (2) or finished (3) samples from the running list, then polls the queue to start
 * one more.
 */
package cn.garmevio.http.okhttpdownload.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载任务管理
 */
public class DownloadManager implements DownLoaderNextTaskListener {
    private String TAG = DownloadManager.class.getSimpleName();
    private static volatile DownloadManager instance;
    private List<DownloadSample> allSamples;//所有的数据
    private List<DownloadSample> pendingSamples;//未开始的数据
    private List<DownloadSample> finishedSamples;//结束的任务

    /**
     * A FIFO queue: poll returns the sample that was offered earliest.
     */
    private ConcurrentLinkedQueue<DownloadSample> queuedSamples;//队列话的任务

    private List<DownloadSample> runningSamples;//正在运行的任务
    private Object dispatchLock;
    private Object runningLock;
    /**
     * Set to true while onNextTask is pruning and starting. A nested call on the same thread
     * enters the reentrant dispatchLock, sees true and returns without work.
     */
    private boolean dispatching;
    private Handler mainHandler;

    //代理downloader
    private Downloader downloader;

    private DownloadManager() {
        dispatchLock = new Object();
        runningLock = new Object();
        allSamples = new ArrayList<>();
        pendingSamples = new ArrayList<>();
        finishedSamples = new ArrayList<>();
        runningSamples = new ArrayList<>();
        queuedSamples = new ConcurrentLinkedQueue<>();
        mainHandler = new Handler(Looper.getMainLooper());
        // Downloads are delegated through a DownLoaderOperation, which owns its own engine and
        // thread pool.
        this.downloader = new DownLoaderOperation();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when the first
     * calls happen concurrently.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加任务
     * 1：先判断是否已经traget已经存在
     * 2：如果队列数量没有达到最大数量就直接运行
     * 3：如果达到最大的数量 就加入等待队列
     */
    public boolean addTask(DownloadSample sample) {
        boolean actionDownload = false;
        //判断是否存在 存在就不添加，更新数据
        if (sample != null) {
            //加入到所有下载
            if (!allSamples.contains(sample)) {
                //添加到size
                allSamples.add(sample);
                actionDownload = true;
                // The limit of five is checked here and in startNextTask. With five running, a
                // sixth sample is queued and starts only after onNextTask removes a sample in
                // status 2 or 3.
                if (runningSamples.size() < 5) {
                    runningSamples.add(sample);
                    PLog.getTree(TAG).d("开始一个任务=>" + sample.getDownloadingInfo().getUrl());
                    sample.start(this);
                } else {
                    queuedSamples.offer(sample);
                }
            }
            //更新
            else {
                /** 更新下载列表中已存在的listener
                 * 此处一定要把新的listener替换旧的
                 */
                int index = allSamples.indexOf(sample);
                if (index != -1) {
                    DownloadSample old = allSamples.get(index);
                    // Adding at index and then removing index+1 replaces the entry in place. For
                    // example, [A,B] with the new sample S at 0 becomes [S,A,B] and then [S,B].
                    allSamples.add(index, sample);
                    allSamples.remove(index + 1);
                    //如果老的任务下载失败了 让新的任务开始
                    if (old.getDownloadingInfo().getStatus() == 2) {
                        if (runningSamples.size() < 5) {
                            runningSamples.add(sample);
                            //将状态重置为初始状态
                            sample.getDownloadingInfo().setStatus(0);
                            PLog.getTree(TAG).d("开始一个任务=>" + old.getDownloadingInfo().getUrl());
                            sample.start(this);
                            actionDownload = true;
                        } else {
                            queuedSamples.offer(sample);
                            actionDownload = true;
                        }
                    }else {
                        actionDownload = false;
                    }
                }

            }
        }

        return actionDownload;
    }


    /**
     * 清空这监听器 但是保留任务
     */
    public void clearListeners() {
        if (allSamples != null) {
            // Only UI listeners are cleared. Samples stay in every list and keep running.
            for (int i = 0; i < allSamples.size(); i++) {
                DownloadSample task = allSamples.get(i);
                if (task != null) {
                    PLog.logVerbose("RRRRRR","清除所有UI上面的监听器");
                    task.clearUiListeners();
                }
            }
        }
    }

    /**
     * 通过Tag 找到sample
     *
     * @param tag
     * @return
     */
    public DownloadSample findSample(String tag) {
        if (!TextUtils.isEmpty(tag) && allSamples != null) {
            int size = allSamples.size();
            for (int i = 0; i < size; i++) {
                // Returns the first sample whose info label equals tag. A null or empty tag
                // returns null without scanning.
                if (allSamples.get(i).getDownloadingInfo().getLabel().equals(tag)) {
                    return allSamples.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 启动下一个任务
     */
    @Override
    public void onNextTask() {
        synchronized (dispatchLock) {
            if (!dispatching) {
                dispatching = true;
                synchronized (runningLock) {
                    Iterator<DownloadSample> iterator = runningSamples.iterator();
                    while (iterator.hasNext()) {
                        DownloadSample sample = iterator.next();
                        if (sample != null) {
                            // Statuses 2 (failed) and 3 (finished) free a running slot. Removing
                            // through the iterator avoids modifying the list inside the for-each.
                            if (sample.getDownloadingInfo().getStatus() == 2 ||
                                    sample.getDownloadingInfo().getStatus() == 3) {
                                try {
                                    iterator.remove();
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                }
                // startNextTask runs inside dispatchLock but outside runningLock, and starts at
                // most one queued sample per call.
                startNextTask();
                dispatching = false;
            }
        }
    }

    private void startNextTask() {
        int running = runningSamples.size();
        if (running < 5) {
            //队列中取第一个 开始
            if (queuedSamples.size() > 0) {
                DownloadSample next = queuedSamples.poll();
                if (next != null) {
                    runningSamples.add(next);
                    PLog.getTree(TAG).d("进行下一个任务=>" + next.getDownloadingInfo().getUrl());
                    next.start(this);
                }
            }
        } else {
            PLog.getTree(TAG).d("已达到最大的下载数量：" + runningSamples.size());
        }
    }
}
