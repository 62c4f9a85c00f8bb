/*
 * Base downloadable resource backed by a single file. onStart fills the task's one url and local
 * path: the name comes from buildImageName, in the folder from getSaveDir. onFinish copies that
 * path into localPath and moves state 4 to 2. id is fixed at construction and taskId starts at -1.
 */
package cn.garmevio.resource;

import java.io.File;

public abstract class BaseRes implements IDownload, Cloneable {

    public int taskId;

    public final int id;
    /**
     * 资源路径
     */
    public String url;
    public Object localPath;

    /**
     * 单个素材状态
     */
    public int state = 1;

    public BaseRes(int id) {
        this.taskId = -1;
        this.id = id;
    }


    @Override
    public void onStart(DownloadTaskThread.DownloadItem task) {
        if (task != null) {
            if (task.pinned) {

            }
            //生成本地地址
            task.localPaths = new String[1];
            // Both arrays have length 1 even when no name can be built. A null url then leaves
            // slot 0 null, and onFinish keeps the old localPath.
            task.urls = new String[1];
            String name = AbsDownloadMgr.buildImageName(this.url);
            if (name != null && !name.equals("")) {
                String dir = this.getSaveDir();
                task.localPaths[0] = dir + File.separator + name;
                task.urls[0] = this.url;
            }
        }
    }

    @Override
    public void onFinish(DownloadTaskThread.DownloadItem task) {
        if (task != null) {
            if (task.urls.length > 0) {
                if (task.localPaths[0] != null) {
                    this.localPath = task.localPaths[0];
                }

                // Only state 4 changes; every other state is kept.
                if (this.state == 4) {
                    this.state = 2;
                }
            }
        }
    }
}
