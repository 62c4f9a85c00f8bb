package cn.garmevio.storage;

/**
 * Listener for the upload and download broadcasts that AbsStorageReceiver dispatches by their
 * "type" extra.
 */
public interface CloudListener {

    void onProgress(int type, int acid, int id, int progress);

    void onCompleted(int type, int acid, String userId, String path, String url, int id, int folderId);

    void onTaskUpdate(int type, int acid, String userId, String path, String url, int id, int folderId);

    void onFailed(int type, int acid, String userId, String path, String url, int id);

    void onInvalid(int type, int acid, String userId);
}
