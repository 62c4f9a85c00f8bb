/*
 * Same handshake for a whole group. Only onGroupComplete and onGroupFailed set success and
 * finished on syncItem and call notifyAll under its lock; per-item and progress events are
 * ignored. Waiters therefore wake once, after GroupInfo has counted every item in the group.
 */
package cn.garmevio.resource;

class SyncItemGroupCallback implements AbsDownloadMgr.Callback2 {

    AbsDownloadMgr.SyncItem syncItem;

    @Override
    public void onProgress(int id, IDownload download, int progress) {
    }

    @Override
    public void onFailed(int id, IDownload download) {
    }

    @Override
    public void onComplete(int id, IDownload download) {
    }

    @Override
    public void onGroupFailed(int id, IDownload[] downloads) {
        synchronized (this.syncItem) {
            this.syncItem.success = false;
            this.syncItem.finished = true;
            this.syncItem.notifyAll();
        }
    }

    @Override
    public void onGroupComplete(int id, IDownload[] downloads) {
        synchronized (this.syncItem) {
            this.syncItem.success = true;
            this.syncItem.finished = true;
            this.syncItem.notifyAll();
        }
    }

    @Override
    public void onGroupProgress(int id, IDownload[] downloads, int progress) {
    }
}
