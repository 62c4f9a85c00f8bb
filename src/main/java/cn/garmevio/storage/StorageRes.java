package cn.garmevio.storage;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.resource.ResourceDownloader;

/**
 * One photo to download. BaseRes.onStart takes getSaveDir() as the directory the file is saved in.
 */
public class StorageRes extends BaseRes {

    public StorageRes() {
        super(ResourceDownloader.Task.nextId());
    }

    @Override
    public String getSaveDir() {
        return AbsStorageService.packageDir;
    }

    @Override
    public void onComplete(DownloadTaskThread.DownloadItem item, boolean result) {
    }
}
