/*
 * Runs a group of DownloadSample downloads with at most five active at once, and reports group
 * start, progress and result to one listener on the main thread. start launches the first five
 * samples and queues the rest. Each sample calls onNextTask after its onFinish; that moves failed
 * (status 2) and finished (status 3) samples out of the active list, and scheduleNext then starts
 * one queued sample or, when the queue is empty, reports the outcome. state goes from 0 to 1 while
 * samples run, to 2 when a sample fails or the group ends with failures, and to 3 when all
 * succeed. Calling start again in state 2 retries only the failed samples.
 */
package cn.garmevio.http.okhttpdownload.model;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.core.listener.MutilDownloaderLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MutilDownloadSample implements DownLoaderNextTaskListener {
    private MutilDownloaderLoadingListener listener;
    private String tag = MutilDownloadSample.class.getSimpleName();
    /**
     * Group percent written by onProgress and read later by the runnable posted to the main
     * thread.
     */
    private int percent;
    /**
     * Every sample added; its size is the total count in each result.
     */
    private List<DownloadSample> samples = new ArrayList();
    /**
     * Samples seen with status 2 in onNextTask; start retries them in state 2 and then clears this
     * list.
     */
    private List<DownloadSample> failedSamples = new ArrayList();
    private List<DownloadSample> finishedSamples = new ArrayList();
    /**
     * Samples waiting for a free slot; scheduleNext polls them in the order they were offered.
     */
    private ConcurrentLinkedQueue<DownloadSample> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Samples started and not yet moved out by onNextTask; start and scheduleNext add only while
     * it holds fewer than five.
     */
    private List<DownloadSample> activeSamples = new ArrayList();
    private String statusText = "";
    private int state = 0;
    /**
     * Held by both start loops and by onNextTask; samplesLock is taken inside it only while the
     * active list is pruned.
     */
    private Object stateLock = new Object();
    private Object samplesLock = new Object();
    /**
     * Bound to the main looper, so every group listener callback runs on the main thread, after
     * the code that posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set and cleared inside one stateLock block, so another thread never sees it true; only a
     * nested call on the same thread during a dispatch would see it and return at once.
     */
    private boolean dispatching;

    public int getState() {
        return this.state;
    }

    /**
     * Duplicates are skipped by DownloadSample.equals, but a sample without DownloadingInfo is
     * never equal to anything and is added each time.
     */
    public void addSample(DownloadSample sample) {
        if (!this.samples.contains(sample)) {
            this.samples.add(sample);
        }
    }

    /**
     * Each sample loses its listeners, including this group as next-task listener, so running
     * samples stop reporting here and the group no longer advances.
     */
    public void releaseAll() {
        if (this.samples != null) {
            for (int i = 0; i < this.samples.size(); i++) {
                DownloadSample sample = this.samples.get(i);
                if (sample != null) {
                    sample.releaseListeners();
                }
            }
        }
    }

    /**
     * Reuses the listener from the last start call, so it behaves exactly like start with that
     * listener.
     */
    public void resume() {
        start(this.listener);
    }

    /**
     * Acts only in state 0 or 2; in states 1 and 3 it just stores the listener.
     */
    public void start(MutilDownloaderLoadingListener listener) {
        this.listener = listener;
        if (this.state == 0) {
            // An empty group posts start and then a result of 0 finished out of 0, and ends in
            // state 2 without downloading anything.
            if (this.samples == null || this.samples.size() <= 0) {
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onStart(MutilDownloadSample.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                this.state = 2;
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, MutilDownloadSample.this.finishedSamples.size(), MutilDownloadSample.this.samples.size());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onStart(MutilDownloadSample.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // at most five samples download at the same time, the rest wait in the queue
                synchronized (this.stateLock) {
                    // With 7 samples, indexes 0 to 4 start now and 5 and 6 go to pendingQueue;
                    // state becomes 1 as soon as one sample starts.
                    for (int i = 0; i < this.samples.size(); i++) {
                        DownloadSample sample = this.samples.get(i);
                        if (sample != null) {
                            if (this.activeSamples.size() < 5) {
                                this.state = 1;
                                this.activeSamples.add(sample);
                                PLog.logVerbose("IIIII", "开始一个任务" + i + "=>" + sample.getDownloadingInfo().getUrl());
                                // Registered before start, so the task's first callbacks already
                                // reach the group listener.
                                sample.addLoadingListener(this.sampleListener);
                                // Passing this makes every started sample call onNextTask after
                                // its onFinish.
                                sample.start(this);
                            } else {
                                this.pendingQueue.offer(sample);
                            }
                        }
                    }
                }
            }
        } else if (this.state == 2) {
            // In state 2 with no failed samples, it posts start and a result with count 0 and code
            // -1, and starts nothing.
            if (this.failedSamples == null || this.failedSamples.size() <= 0) {
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onStart(MutilDownloadSample.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                this.state = 2;
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, 0, MutilDownloadSample.this.samples.size(), -1);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                if (this.listener != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onStart(MutilDownloadSample.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                synchronized (this.stateLock) {
                    for (int i = 0; i < this.failedSamples.size(); i++) {
                        DownloadSample sample = this.failedSamples.get(i);
                        if (sample != null) {
                            if (this.activeSamples.size() < 5) {
                                this.state = 1;
                                this.activeSamples.add(sample);
                                PLog.logVerbose("IIIII", "重新开始一个任务" + i + "=>" + sample.getDownloadingInfo().getUrl());
                                sample.addLoadingListener(this.sampleListener);
                                sample.start(this);
                            } else {
                                // A queued retry has its status set back from 2 to 0, so
                                // onProgress counts its downloaded length and percent again while
                                // it waits.
                                sample.getDownloadingInfo().setStatus(0);
                                this.pendingQueue.offer(sample);
                            }
                        }
                    }
                    // Cleared after the loop because every failed sample is now active or queued;
                    // later failures refill it in onNextTask.
                    this.failedSamples.clear();
                }
            }
        }
    }

    /**
     * Registered on every sample started by start and turns per-sample events into group events.
     * Start, success and finish do nothing here, because the next step comes through onNextTask
     * instead.
     */
    private DownloaderLoadingListener sampleListener = new DownloaderLoadingListener() {
        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onStart(DownloadingInfo downloadingInfo) {
        }

        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onSuccess(DownloadingInfo downloadingInfo) {
        }

        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onFail(DownloadingInfo downloadingInfo, int reason) {
            // One failure sets the group to state 2 and posts a failure result at once, although
            // other samples may still be running; the next progress event sets state back to 1.
            MutilDownloadSample.this.state = 2;
            if (MutilDownloadSample.this.listener != null) {
                MutilDownloadSample.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, 0, MutilDownloadSample.this.samples.size(), -1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onPreFail(DownloadingInfo downloadingInfo, int reason) {
            // A pre-fail is reported to the group the same way as a failure.
            MutilDownloadSample.this.state = 2;
            if (MutilDownloadSample.this.listener != null) {
                MutilDownloadSample.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, 0, MutilDownloadSample.this.samples.size(), -1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onProgress(DownloadingInfo downloadingInfo, int percent, long downloadLength, long totalLength) {
            // The arguments are ignored; the group figure is rebuilt from every sample's
            // DownloadingInfo each time any sample reports progress.
            long totalPerLen = 0;
            int totalPer = 0;
            long latestDownloadLen = 0;
            if (MutilDownloadSample.this.samples != null && MutilDownloadSample.this.samples.size() > 0) {
                for (int i = 0; i < MutilDownloadSample.this.samples.size(); i++) {
                    DownloadSample sample = MutilDownloadSample.this.samples.get(i);
                    if (sample != null) {
                        // Failed samples (status 2) still add their total length but no downloaded
                        // length or percent, which lowers the group figure.
                        if (sample.getDownloadingInfo().getStatus() != 2) {
                            latestDownloadLen += sample.getDownloadingInfo().getDownloadedLength();
                            totalPer += sample.getDownloadingInfo().getPercent();
                        }
                        totalPerLen += sample.getDownloadingInfo().getTotalLength();
                    }
                }
                // many samples: average of the percents, few samples: ratio of the lengths
                if (MutilDownloadSample.this.samples.size() > 5) {
                    // With more than five samples the mean percent is used: 8 samples whose
                    // percents sum to 400 give 400 / 8 = 50, and failed samples still count in the
                    // divisor.
                    MutilDownloadSample.this.percent = totalPer / MutilDownloadSample.this.samples.size();
                } else {
                    // With five or fewer, bytes are compared: 30 of 120 bytes gives 0.25 * 100 =
                    // 25. When every total length is 0 and nothing is downloaded, 0/0 gives NaN,
                    // which the int cast turns into 0.
                    MutilDownloadSample.this.percent = (int) ((((float) latestDownloadLen) / ((float) totalPerLen)) * 100.0f);
                }
            }
            // Any progress event sets state to 1, even after a failure had set it to 2.
            MutilDownloadSample.this.state = 1;
            if (MutilDownloadSample.this.listener != null) {
                MutilDownloadSample.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The percent is read when the runnable runs, so it may already be a
                            // newer value than the one computed just now.
                            MutilDownloadSample.this.listener.onProgress(MutilDownloadSample.this, MutilDownloadSample.this.percent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
        public void onFinish(DownloadingInfo downloadingInfo) {
        }
    };

    @Override // cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener
    public void onNextTask() {
        synchronized (this.stateLock) {
            if (!this.dispatching) {
                this.dispatching = true;
                // move failed and finished samples out of the active list
                synchronized (this.samplesLock) {
                    Iterator<DownloadSample> iterator = this.activeSamples.iterator();
                    while (iterator.hasNext()) {
                        DownloadSample sample = iterator.next();
                        if (sample != null) {
                            // Only statuses 2 and 3 free a slot; a sample with any other status
                            // stays in the active list and keeps its slot.
                            if (sample.getDownloadingInfo().getStatus() == 2) {
                                if (!this.failedSamples.contains(sample)) {
                                    this.failedSamples.add(sample);
                                }
                                try {
                                    iterator.remove();
                                } catch (Exception e) {
                                }
                                // Skips the status 3 check for a sample that was already removed.
                                continue;
                            }
                            if (sample.getDownloadingInfo().getStatus() == 3) {
                                if (!this.finishedSamples.contains(sample)) {
                                    this.finishedSamples.add(sample);
                                }
                                try {
                                    iterator.remove();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // Runs after pruning, so slots freed by this finish are already counted.
                scheduleNext();
                this.dispatching = false;
            }
        }
    }

    /**
     * Starts at most one queued sample per call, and each finished sample triggers one call, so
     * one freed slot starts one new sample. It checks for completion only when the queue is empty.
     */
    private void scheduleNext() {
        if (this.activeSamples.size() < 5) {
            if (this.pendingQueue.size() > 0) {
                final DownloadSample sample = this.pendingQueue.poll();
                if (sample != null) {
                    this.state = 1;
                    this.activeSamples.add(sample);
                    PLog.logVerbose("IIIII", "进行下一个任务=>" + sample.getDownloadingInfo().getUrl());
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike start, this does not register sampleListener on the queued
                            // sample. The start itself is posted to the main thread, while the
                            // slot is taken at once so later calls see it as used.
                            sample.start(MutilDownloadSample.this);
                        }
                    });
                    return;
                }
                return;
            }
            final int failedCount = this.failedSamples.size();
            final int successCount = this.finishedSamples.size();
            final int runningCount = this.activeSamples.size();
            final int totalCount = this.samples.size();
            // Example: 10 samples, 8 finished, 2 failed and none active means the group is done;
            // with failures it posts (2, 10, -2) in state 2, otherwise (10, 10) in state 3. While
            // samples are still active it returns without reporting.
            if (failedCount + successCount >= totalCount && runningCount == 0) {
                if (failedCount > 0) {
                    this.state = 2;
                    if (this.listener != null) {
                        PLog.logVerbose("IIIII", "下载失败");
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, failedCount, totalCount, -2);
                                } catch (Exception e) {
                                }
                            }
                        });
                        return;
                    }
                    return;
                }
                this.state = 3;
                if (this.listener != null) {
                    PLog.logVerbose("IIIII", "下载成功");
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MutilDownloadSample.this.listener.onResult(MutilDownloadSample.this, successCount, totalCount);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return;
                }
                return;
            }
            return;
        }
        // Reached only when five or more samples are active; nothing is started.
        PLog.logVerbose("IIIII", "已达到最大的下载数量：" + this.activeSamples.size());
    }
}
