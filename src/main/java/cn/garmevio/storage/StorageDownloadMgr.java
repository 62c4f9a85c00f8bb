package cn.garmevio.storage;

import android.content.Context;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.tianutils.CommonUtils;

/**
 * Download manager of the storage service. Files are fetched into the service's temp directory
 * and saved in its package directory.
 */
public class StorageDownloadMgr extends AbsDownloadMgr {

    public StorageDownloadMgr(Context context) {
        super(context, AbsStorageService.tempDir);
    }

    @Override
    protected void initDirectory(Context context) {
        CommonUtils.makeDirs(AbsStorageService.packageDir);
    }
}
