/*
 * Runs downloads through a DownloadTaskThread created with 3 as maxParallel. addDownload wraps an
 * IDownload in a DownloadItem, enqueues it and caches it in downloadItems. A handler on the main
 * looper removes each ended item and forwards the result. notifyResult calls the item's own
 * onComplete, then the per-task Callback; a removal without a result is reported as a failure.
 * addDownloadGroup spreads a batch under one GroupInfo, which counts reports, sends group
 * progress, and ends with a group completion or failure. On success it also tells each
 * DownloadListener about every BaseRes id. The save path is created and initDirectory called
 * before the task thread exists.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;

public abstract class AbsDownloadMgr {
    /**
     * The id passed to these methods is the taskId that addDownload returned; the handler below
     * calls them on the main looper.
     */
    public interface Callback {

        public void onComplete(int id, IDownload download);

        public void onProgress(int id, IDownload download, int progress);

        public void onFailed(int id, IDownload download);
    }

    /**
     * Returned by addDownloadGroup. groupId matches the id given to the group callbacks, and
     * itemIds holds each input's task id in input order, so cancelDownloads(itemIds) cancels the
     * batch.
     */
    public static class DownloadGroupInfo {
        public int groupId;
        public int[] itemIds;
    }

    /**
     * Called once per distinct BaseRes id when a whole group succeeds; key is that id and taskId
     * is the group id.
     */
    public interface DownloadListener {

        public void onGroupProgress(int key, int taskId, IDownload[] downloads);
    }

    public interface Callback2 extends Callback {

        public void onGroupComplete(int id, IDownload[] downloads);

        public void onGroupProgress(int id, IDownload[] downloads, int progress);

        public void onGroupFailed(int id, IDownload[] downloads);
    }

    /**
     * Suffix added by buildImageName; it is static, so changing it affects every manager.
     */
    public static String imageSuffix = ".img";
    protected ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
    protected DownloadTaskThread taskThread;
    /**
     * Cached tasks with high-priority ones at the front. removeItem drops an entry when the
     * handler reports it finished or removed.
     */
    protected ArrayList<DownloadTaskThread.DownloadItem> downloadItems = new ArrayList<DownloadTaskThread.DownloadItem>();

    /**
     * Monitor shared with SyncItemCallback and SyncItemGroupCallback. They set both flags and call
     * notifyAll under its lock, so a waiter can check finished after wait returns.
     */
    protected class SyncItem {
        protected boolean finished;
        protected boolean success;
    }

    /**
     * Registered as the Callback of every task in a group, so per-item events are passed on to
     * callback and also counted.
     */
    protected class GroupInfo implements Callback {

        public int id = ResourceDownloader.Task.nextId();
        protected IDownload[] downloads;
        protected Callback2 callback;
        protected int finishedCount;
        protected boolean hasError;

        public GroupInfo(IDownload[] downloads, Callback2 callback) {
            this.downloads = downloads;
            this.callback = callback;
            finishedCount = 0;
            hasError = false;
        }

        @Override
        public void onProgress(int id, IDownload download, int progress) {
            if (callback != null) {
                callback.onProgress(id, download, progress);
            }
        }

        @Override
        public void onFailed(int id, IDownload download) {
            if (callback != null) {
                callback.onFailed(id, download);
            }
            // hasError is set before updateProgress counts this item, so the final check sees the
            // failure.
            hasError = true;
            updateProgress();
        }

        @Override
        public void onComplete(int id, IDownload download) {
            if (callback != null) {
                callback.onComplete(id, download);
            }
            updateProgress();
        }

        /**
         * Failures count as finished, so progress still reaches 100. Three items report 33, 66,
         * then 100 through integer division, and the clamp caps any extra report at 100.
         */
        protected void updateProgress() {
            finishedCount++;
            if (callback != null && downloads.length > 0) {
                int progress = finishedCount * 100 / downloads.length;
                if (progress >= 100) {
                    progress = 100;
                } else if (progress < 0) {
                    progress = 0;
                }
                callback.onGroupProgress(id, downloads, progress);
            }
            // A single failure turns the end into onGroupFailed, and listeners are told only on
            // full success.
            if (finishedCount >= downloads.length) {
                //通知附加进度回调
                if (!hasError) {
                    if (callback != null) {
                        callback.onGroupComplete(id, downloads);
                    }
                    // Used as a sorted set of ids: a BaseRes id shared by several items is
                    // reported once, and items that are not BaseRes are skipped.
                    SparseIntArray items = new SparseIntArray();
                    for (int i = 0; i < downloads.length; ++i) {
                        IDownload item = downloads[i];
                        if (item instanceof BaseRes) {
                            items.put(((BaseRes) item).id, 0);
                        }
                    }
                    int size = items.size();
                    int len = listeners.size();
                    // One call per id for each listener: 2 ids and 3 listeners make 6 calls.
                    for (int i = 0; i < size; ++i) {
                        int key = items.keyAt(i);
                        for (int j = 0; j < len; ++j) {
                            listeners.get(j).onGroupProgress(key, id, downloads);
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onGroupFailed(id, downloads);
                    }
                }
            }
        }
    }

    public AbsDownloadMgr(Context context, String path) {
        CommonUtils.makeDirs(path);
        // Runs before a subclass constructor body, so initDirectory cannot rely on fields that the
        // subclass sets there.
        this.initDirectory(context);
        this.taskThread = createTaskThread(context, path, 3, createCallbackHandler());
    }

    protected abstract void initDirectory(Context context);

    /**
     * Overridable so a subclass can supply its own task thread.
     */
    protected DownloadTaskThread createTaskThread(Context context, String path, int maxParallel, DownloadTaskThread.CallbackHandler handler) {
        return new DownloadTaskThread(context, path, maxParallel, handler);
    }

    protected DownloadTaskThread.CallbackHandler createCallbackHandler() {
        // Bound to the main looper, so every handler callback and the notifications below run on
        // the UI thread.
        return new DownloadTaskThread.CallbackHandler(Looper.getMainLooper()) {

            @Override
            public void onProgress(DownloadTaskThread.DownloadItem item, int progress) {
                if (item != null) {
                    if (item.callback != null) {
                        item.callback.onProgress(item.taskId, item.owner, progress);
                    }
                }
            }

            // A removal carries no result. Only item.callback hears of it, as a failure, and the
            // owner's onComplete is not called.
            @Override
            public void onRemoved(DownloadTaskThread.DownloadItem item) {
                if (item != null) {
                    //移除item
                    removeItem(item.taskId);
                    notifyFinished(item);
                }
            }

            @Override
            public void onFinished(DownloadTaskThread.DownloadItem item, boolean result) {
                if (item != null) {
                    //移除item
                    removeItem(item.taskId);
                    notifyResult(item, result);
                }
            }

        };
    }

    /**
     * Takes the text between the last '/' and the last '.', or up to the end when no dot follows
     * the slash, then adds imageSuffix before sanitizing. "h/a/pic.jpg" gives "pic.img", "h.com/a"
     * gives "a.img", and a URL ending in '/' gives null.
     */
    public static String buildImageName(String url) {
        String ret = null;
        if (url != null) {
            //取文件名
            int fromIndex = url.lastIndexOf('/') + 1;
            int endIndex = url.lastIndexOf('.');
            if (endIndex <= fromIndex) {
                endIndex = url.length();
            }
            if (endIndex > fromIndex) {
                ret = url.substring(fromIndex, endIndex) + imageSuffix;
                ret = NetCore2.sanitizeFileName(ret);
            }
        }
        return ret;
    }

    /**
     * Keeps the whole last path segment, extension included: "h/a/pic.jpg" gives "pic.jpg". A null
     * URL or one ending in '/' gives null.
     */
    public static String buildFileName(String url) {
        String ret = null;
        if (url != null) {
            //取文件名
            int fromIndex = url.lastIndexOf('/') + 1;
            int endIndex = url.length();
            if (endIndex > fromIndex) {
                ret = url.substring(fromIndex, endIndex);
                ret = NetCore2.sanitizeFileName(ret);
            }
        }
        return ret;
    }

    /*
     * 添加下载任务
     */
    public synchronized int addDownload(IDownload item, boolean callbackOnMainThread, boolean cancelOld, boolean isHighPriority, Callback callback) {
        // Returns the new task id, or 0 when there is no task thread or item is null.
        // callbackOnMainThread and cancelOld are stored as the task's pinned and priority flags.
        int ret = 0;
        //添加任务
        if (this.taskThread != null && item != null) {
            //创建对象
            DownloadTaskThread.DownloadItem task = new DownloadTaskThread.DownloadItem();
            task.callback = callback;
            task.owner = item;
            task.pinned = callbackOnMainThread;
            task.priority = cancelOld;
            ret = task.taskId;

            //添加到队列
            this.taskThread.enqueue(task, isHighPriority);
            //添加到缓存
            if (isHighPriority) {
                this.downloadItems.add(0, task);
            } else {
                this.downloadItems.add(task);
            }
        }
        return ret;
    }

    /*
     * 添加下载任务(cancelOld与isHighPriority均为false)
     */
    public int addDownloadDefault(IDownload item, boolean callbackOnMainThread, Callback callback) {
        return this.addDownload(item, callbackOnMainThread, false, false, callback);
    }

    /**
     * Returns null for a null or empty array. Each item goes through addDownloadDefault, so group
     * items are never high priority.
     */
    public DownloadGroupInfo addDownloadGroup(IDownload[] items, boolean callbackOnMainThread, Callback2 callback) {
        DownloadGroupInfo ret = null;

        //添加下载项组
        if (items != null && items.length > 0) {
            GroupInfo item = new GroupInfo(items, callback);
            ret = new DownloadGroupInfo();
            ret.groupId = item.id;
            ret.itemIds = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                ret.itemIds[i] = this.addDownloadDefault(items[i], callbackOnMainThread, item);
            }
        }

        return ret;
    }

    public void cancelDownload(int id) {
        if (this.taskThread != null) {
            this.taskThread.cancelById(id);
        }
    }

    public void cancelDownloads(int[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                this.cancelDownload(ids[i]);
            }
        }
    }

    /*
     * 移除任务
     */
    protected synchronized int removeItem(int id) {
        // Returns the task's former index, or -1 when absent; only the first match is removed.
        int ret = -1;

        int size = this.downloadItems.size();
        for (int i = 0; i < size; ++i) {
            DownloadTaskThread.DownloadItem item = this.downloadItems.get(i);
            if (item != null && item.taskId == id) {
                ret = i;
                this.downloadItems.remove(i);
                break;
            }
        }

        return ret;
    }

    /**
     * IDownload.onComplete runs first and is the only call that receives result.
     * item.callback gets onComplete when result is true and onFailed otherwise.
     */
    protected void notifyResult(DownloadTaskThread.DownloadItem item, boolean result) {
        // The owner receives the DownloadItem itself; the callback receives taskId and owner.
        if (item.owner != null) {
            item.owner.onComplete(item, result);
        }
        if (item.callback != null) {
            if (result) {
                item.callback.onComplete(item.taskId, item.owner);
            } else {
                item.callback.onFailed(item.taskId, item.owner);
            }
        }
    }

    /**
     * Only item.callback is told, and always through onFailed.
     */
    protected void notifyFinished(DownloadTaskThread.DownloadItem item) {
        if (item.callback != null) {
            item.callback.onFailed(item.taskId, item.owner);
        }
    }
}
