/*
 * Passes one download's result to a thread waiting on syncItem. On completion or failure it sets
 * success and finished and wakes all waiters under the item's lock; progress is ignored. syncItem
 * must be set first, since both result methods lock it.
 */
package cn.garmevio.resource;

class SyncItemCallback implements AbsDownloadMgr.Callback {

    AbsDownloadMgr.SyncItem syncItem;

    @Override
    public void onProgress(int id, IDownload download, int progress) {
    }

    @Override
    public void onFailed(int id, IDownload download) {
        synchronized (this.syncItem) {
            this.syncItem.success = false;
            this.syncItem.finished = true;
            this.syncItem.notifyAll();
        }
    }

    @Override
    public void onComplete(int id, IDownload download) {
        synchronized (this.syncItem) {
            this.syncItem.success = true;
            this.syncItem.finished = true;
            this.syncItem.notifyAll();
        }
    }
}
