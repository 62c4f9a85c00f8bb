/*
 * Wraps one download (url, save directory, optional unzip) for a Downloader and spreads its events
 * to any number of listeners. The constructor builds the DownloadingInfo and marks the sample
 * startable only when the url, save directory and client are all present. start then creates a
 * task whose one listener is an inner dispatcher. The dispatcher forwards each callback first to
 * the single listener and then to the registered list, and swallows their exceptions. After
 * onFinish it calls the next-task listener, which lets an owner start another download. The list
 * is guarded by listenersLock, and equality between samples rests on their DownloadingInfo.
 */
package cn.garmevio.http.okhttpdownload.model;

import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.okhttpdownload.core.DownLoaderTask;
import cn.garmevio.http.okhttpdownload.core.Downloader;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownLoaderNextTaskListener;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadSample {
    /**
     * Created by start and given to the downloader's task; it reads the listener fields below at
     * every callback, so later changes to them take effect at once.
     */
    private DownloaderLoadingListener dispatchListener;
    private Downloader downloader;
    /**
     * Stays null when the constructor returns early, and then start does nothing and equals is
     * always false.
     */
    private DownloadingInfo downloadingInfo;
    /**
     * Called once per onFinish, after every listener has seen that event, so the owner can read
     * the final status before scheduling more work.
     */
    private DownLoaderNextTaskListener nextTaskListener;
    /**
     * Single listener, notified before the registered list on every event.
     */
    private DownloaderLoadingListener loadingListener;
    /**
     * Created lazily by the first addLoadingListener call and null until then, so every reader
     * checks for null first.
     */
    private List<DownloaderLoadingListener> loadingListeners;
    private DownLoaderTask task;
    private final String tag = DownloadSample.class.getSimpleName();
    /**
     * True only when the constructor ran to the end; start checks it before creating a task.
     */
    private boolean started = false;
    /**
     * Guards the contents of loadingListeners during adding, clearing and dispatching.
     */
    private Object listenersLock = new Object();
    private String lastError = null;

    /**
     * On an empty url or save directory, or a null client, it logs and returns, leaving started
     * false and downloader and downloadingInfo null.
     */
    public DownloadSample(Downloader downloaderClient, String url, String saveDir
            , boolean unZip, String unZipDir, HashMap<Integer, Object> extras
            , String label) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDir)) {
            PLog.logVerbose(tag, "download url null");
            return;
        }
        if (downloaderClient == null) {
            PLog.logVerbose(tag, "downloaderClient null");
            return;
        }
        this.downloader = downloaderClient;
        DownloadingInfo downloadingInfo = new DownloadingInfo(url, saveDir, unZip, unZipDir,
                this.downloader.getEngine().getUrlLock(url));
        // Extras are attached only for unzip downloads; they are dropped otherwise.
        if (unZip) {
            downloadingInfo.setExtras(extras);
        }
        if (!TextUtils.isEmpty(label)) {
            downloadingInfo.setLabel(label);
        }
        this.downloadingInfo = downloadingInfo;
        // Set last, so a true value means downloader and downloadingInfo are both assigned.
        started = true;
    }

    public void setLoadingListener(DownloaderLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public DownloadingInfo getDownloadingInfo() {
        return downloadingInfo;
    }

    /**
     * Ignores null and any listener already in the list by equals, and returns the live list
     * itself rather than a copy.
     */
    public List<DownloaderLoadingListener> addLoadingListener(DownloaderLoadingListener listener) {
        if (loadingListeners == null) {
            loadingListeners = new ArrayList<>();
        }
        synchronized (listenersLock) {
            if (listener != null) {
                if (!loadingListeners.contains(listener)) {
                    loadingListeners.add(listener);
                }
            }
        }
        return loadingListeners;
    }

    /**
     * Empties the list but keeps the list object, and nulls the other three listeners. A task
     * already running keeps the dispatcher, so from then on it reaches no listener and no longer
     * triggers the next task.
     */
    public void releaseListeners() {
        if (loadingListeners != null) {
            synchronized (listenersLock) {
                loadingListeners.clear();
            }
        }
        loadingListener = null;
        nextTaskListener = null;
        dispatchListener = null;
    }

    /**
     * Unlike releaseListeners, it clears only the registered list: the single listener and the
     * next-task listener stay, so the owner still gets onNextTask.
     */
    public void clearUiListeners() {
        if (loadingListeners != null) {
            synchronized (listenersLock) {
                PLog.logVerbose("RRRRRR", "清除所有UI上面的监听器1");
                loadingListeners.clear();
            }
        }
    }

    /**
     * Returns false and creates nothing when the constructor bailed out. Each successful call
     * replaces nextTaskListener, builds a new dispatcher and creates a new task with it.
     */
    public boolean start(DownLoaderNextTaskListener listener) {
        boolean result = false;
        if (started) {
            result = true;
            nextTaskListener = listener;
            // forwards every callback to the single listener and to all registered listeners
            dispatchListener = new DownloaderLoadingListener() {

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onStart(DownloadingInfo downloadingInfo) {
                    PLog.logVerbose("EEEEEE", "onStart=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onStart(downloadingInfo);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onStart(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onSuccess(DownloadingInfo downloadingInfo) {
                    PLog.logVerbose("EEEEEE", "onSuccess=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onSuccess(downloadingInfo);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onSuccess(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onFail(DownloadingInfo downloadingInfo, int reason) {
                    PLog.logVerbose("EEEEEE", "onFail=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onFail(downloadingInfo, reason);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onFail(downloadingInfo, reason);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                // Unlike the other events, progress is forwarded without being logged.
                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onProgress(DownloadingInfo downloadingInfo, int percent, long downloadLength, long totalLength) {
                    if (loadingListener != null) {
                        try {
                            loadingListener.onProgress(downloadingInfo, percent, downloadLength, totalLength);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onProgress(downloadingInfo, percent, downloadLength, totalLength);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onRangeProgress(DownloadingInfo downloadingInfo, int percent, long downloadLength, long totalLength) {
                    if (loadingListener != null) {
                        try {
                            loadingListener.onRangeProgress(downloadingInfo, percent, downloadLength, totalLength);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onRangeProgress(downloadingInfo, percent, downloadLength, totalLength);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onPreSuccess(DownloadingInfo downloadingInfo) {
                    PLog.logVerbose("EEEEEE", "onPreSuccess=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onPreSuccess(downloadingInfo);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onPreSuccess(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onPreFail(DownloadingInfo downloadingInfo, int reason) {
                    PLog.logVerbose("EEEEEE", "onPreFail=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onPreFail(downloadingInfo, reason);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            for (DownloaderLoadingListener l : loadingListeners) {
                                if (l != null) {
                                    try {
                                        l.onPreFail(downloadingInfo, reason);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }

                @Override // cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener
                public void onFinish(DownloadingInfo downloadingInfo) {
                    PLog.logVerbose("EEEEEE", "onFinish=>" + downloadingInfo.getLabel());
                    if (loadingListener != null) {
                        try {
                            loadingListener.onFinish(downloadingInfo);
                        } catch (Exception e) {
                        }
                    }
                    if (loadingListeners != null) {
                        synchronized (listenersLock) {
                            // Only this event walks a copy of the list. The lock is reentrant, so
                            // a listener may add or remove listeners from inside onFinish on the
                            // same thread without disturbing this loop.
                            for (DownloaderLoadingListener l : new ArrayList<>(loadingListeners)) {
                                if (l != null) {
                                    try {
                                        l.onFinish(downloadingInfo);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every listener has had onFinish, and only from onFinish, not from
                    // onSuccess or onFail.
                    if (nextTaskListener != null) {
                        try {
                            nextTaskListener.onNextTask();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            // The dispatcher is the only listener handed to the task; the caller's listeners are
            // reached only through it.
            this.task = this.downloader.createTask(this.downloadingInfo, true, this.dispatchListener);
        }
        return result;
    }

    @Override // java.lang.Object
    public boolean equals(Object sample) {
        if (sample instanceof DownloadSample) {
            DownloadSample downloadSample = (DownloadSample) sample;
            if (downloadSample.downloadingInfo != null && this.downloadingInfo != null) {
                return this.downloadingInfo.equals(downloadSample.downloadingInfo);
            }
        }
        return false;
    }
}
