/*
 * Runs upload and download jobs requested through start intents and reports their progress,
 * completion, retries and failures as broadcasts. onStartCommand reads the "type" extra and either
 * builds an UploadTask or DownloadTask or cancels a running task matched by its "acid". Each task
 * checks its input and then adds itself to uploadTasks or downloadTasks; otherwise it broadcasts
 * an invalid event. Callbacks from AliyunStorage or the download manager become broadcasts with
 * type codes that AbsStorageReceiver dispatches. onCreate must run before any task is built,
 * because it sets broadcastAction and creates the shared download manager; the service lifecycle
 * calls onCreate before onStartCommand.
 */
package cn.garmevio.storage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;

import java.io.File;
import java.util.ArrayList;

public abstract class AbsStorageService extends Service {

    /**
     * Null until onCreate sets it to the package name plus ".MYMSG"; every broadcast except
     * completion uses it.
     */
    public static String broadcastAction = null;
    protected static String tempDir = null;
    protected static String packageDir = null;

    /**
     * Tasks add themselves here when their input is valid, and are removed on cancel or once every
     * file has ended.
     */
    protected ArrayList<UploadTask> uploadTasks = new ArrayList<UploadTask>();
    protected ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    /**
     * Static, so it is created once and kept even if the service is created again.
     */
    protected static StorageDownloadMgr downloadMgr;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the path <external storage>/.POCO/<package name>/temp.
     */
    protected String getTempDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".POCO" + File.separator + getApplicationContext().getPackageName() + File.separator + "temp";
    }

    protected String getPackageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".POCO" + File.separator + getApplicationContext().getPackageName();
    }

    @Override
    public void onCreate() {
        // Set before any task can broadcast, because onCreate runs before onStartCommand.
        broadcastAction = getApplicationContext().getPackageName() + ".MYMSG";
        packageDir = getPackageDir();
        tempDir = getTempDir();

        //初始化下载管理
        if (downloadMgr == null) {
            downloadMgr = new StorageDownloadMgr(getApplicationContext());
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing "type" reads as 0 and falls through to default, doing nothing.
            switch (intent.getIntExtra("type", 0)) {
                // 上传
                case 256: {
                    int acid = intent.getIntExtra("acid", 0);
                    String[] paths = intent.getStringArrayExtra("paths");
                    int[] ids = intent.getIntArrayExtra("ids");
                    String userId = intent.getStringExtra("userId");
                    boolean isAlbum = intent.getBooleanExtra("isAlbum", false);
                    String token = intent.getStringExtra("accessToken");
                    int folderId = intent.getIntExtra("folderId", 0);

                    // Combines the intent's values with the subclass getters for bucket, endpoint,
                    // key id and app key.
                    AliyunStorage.AliUploadStruct uploadStruct = new AliyunStorage.AliUploadStruct();
                    uploadStruct.accessToken = token;
                    uploadStruct.endpoint = getEndpoint();
                    uploadStruct.folderId = folderId;
                    uploadStruct.isAlbum = isAlbum;
                    uploadStruct.paths = paths;
                    uploadStruct.bucket = getBucket();
                    uploadStruct.appKey = getAppKey();
                    uploadStruct.accessKeyId = getAccessKeyId();
                    uploadStruct.userId = userId;
                    // The result is not kept here, because a valid task adds itself to
                    // uploadTasks.
                    new UploadTask(getApplicationContext(), acid, ids, uploadStruct);
                    break;
                }
                // 取消上传
                case 2097152: {
                    int acid = intent.getIntExtra("acid", 0);
                    // Cancels only the first task with a matching acid; the break matters because
                    // remove shifts later items while len stays the same.
                    int len = uploadTasks.size();

                    for (int i = 0; i < len; i++) {
                        UploadTask task = uploadTasks.get(i);
                        if (task.acid == acid) {
                            task.cancel();
                            uploadTasks.remove(i);
                            break;
                        }
                    }
                    break;
                }
                // 下载
                case 65536:
                    int acid = intent.getIntExtra("acid", 0);
                    String[] urls = intent.getStringArrayExtra("urls");
                    int[] ids = intent.getIntArrayExtra("ids");
                    String userId = intent.getStringExtra("userId");

                    // Variables declared in this case share scope with the next case, which is why
                    // the cancel branch below assigns acid instead of declaring it.
                    new DownloadTask(acid, urls, ids, userId);
                    break;
                // 取消下载
                case 4194304:
                    acid = intent.getIntExtra("acid", 0);
                    // Same first-match-and-break search as the upload cancel.
                    int len = downloadTasks.size();

                    for (int i = 0; i < len; i++) {
                        DownloadTask task = downloadTasks.get(i);
                        if (task.acid == acid) {
                            task.cancel();
                            downloadTasks.remove(i);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Returns the superclass's start mode, so restart behaviour is not set here.
        return super.onStartCommand(intent, flags, startId);
    }
    protected void sendProgress(int type, int activityId, int taskId, int progress) {
        Intent it = new Intent(broadcastAction);
        it.putExtra("type", type);
        it.putExtra("acid", activityId);
        it.putExtra("id", taskId);
        it.putExtra("progress", progress);
        sendBroadcast(it);
    }

    protected void sendCompleted(int type, int activityId, String userId, String path, String url, int taskId, int folderId) {
        // Completion uses the fixed action "cn.garmevio.storage.MSG" instead of broadcastAction, so a
        // receiver must register for both.
        Intent it = new Intent("cn.garmevio.storage.MSG");
        it.putExtra("type", type);
        it.putExtra("acid", activityId);
        it.putExtra("userId", userId);
        it.putExtra("path", path);
        it.putExtra("url", url);
        it.putExtra("id", taskId);
        it.putExtra("folderId", folderId);
        sendBroadcast(it);
    }

    /**
     * For uploads, "url" carries the retry text instead of a server path.
     */
    protected void sendTaskUpdate(int type, int activityId, String userId, String path, String url, int taskId, int folderId) {
        Intent it = new Intent(broadcastAction);
        it.putExtra("type", type);

        it.putExtra("acid", activityId);
        it.putExtra("userId", userId);
        it.putExtra("path", path);
        it.putExtra("url", url);
        it.putExtra("id", taskId);
        it.putExtra("folderId", folderId);
        sendBroadcast(it);
    }

    /**
     * No folderId is sent; for uploads "url" carries the error message.
     */
    protected void sendFailed(int type, int activityId, String userId, String path, String url, int taskId) {
        Intent it = new Intent(broadcastAction);
        it.putExtra("type", type);
        it.putExtra("acid", activityId);
        it.putExtra("userId", userId);
        it.putExtra("path", path);
        it.putExtra("url", url);
        it.putExtra("id", taskId);
        sendBroadcast(it);
    }

    /**
     * Carries only type, acid and userId, since no file was started.
     */
    protected void sendInvalid(int type, int activityId, String userId) {
        Intent it = new Intent(broadcastAction);
        it.putExtra("type", type);
        it.putExtra("acid", activityId);
        it.putExtra("userId", userId);
        sendBroadcast(it);
    }


    /**
     * Links one upload request to its AliyunStorage job; ids[i] is the caller's id for paths[i],
     * so progress and results are reported under that id.
     */
    protected class UploadTask {
        public final AliyunStorage.AliUploadStruct struct;
        public final int acid;
        public final int[] ids;
        public AliyunStorage storage;

        public UploadTask(Context context, int acid, int[] ids, AliyunStorage.AliUploadStruct struct) {
            this.acid = acid;
            this.struct = struct;
            this.ids = ids;

            // Requires non-null paths and ids of the same length and a non-null userId; two empty
            // arrays also pass this check.
            if (this.struct.paths != null && this.ids != null && this.struct.paths.length == this.ids.length && struct.userId != null) {

                storage = createStorage(context, this.struct, new AliyunStorage.Callback() {

                    // Starts counting from the number of paths; each complete or fail counts one
                    // down.
                    private CloudTask cloudTask = new CloudTask(struct.paths.length);

                    @Override
                    public void onProgress(int index, long current, long amount) {
                        // Float division turns bytes into a percentage, e.g. current 512 of amount
                        // 2048 gives 25; integer division would give 0.
                        sendProgress(512, acid, ids[index], (int) ((float) current / (float) amount * 100));
                    }

                    @Override
                    public void onComplete(int index, String serverPath) {
                        sendCompleted(1024, acid, struct.userId, struct.paths[index], serverPath, ids[index], struct.folderId);

                        onTaskEnd();
                    }

                    @Override
                    public void onUpdate(int index, String retry) {
                        sendTaskUpdate(1, acid, struct.userId, struct.paths[index], retry, ids[index], struct.folderId);

                    }

                    @Override
                    public void onFail(int index, String msg) {
                        sendFailed(2048, acid, struct.userId, struct.paths[index], msg, ids[index]);

                        onTaskEnd();
                    }

                    @Override
                    public void onError() {
                        // Reports every path as failed with no message; each onFail also runs
                        // onTaskEnd, so the count reaches the end and the task is removed.
                        for (int i = 0; i < struct.paths.length; i++) {
                            onFail(i, null);
                        }
                    }

                    public void onTaskEnd() {
                        cloudTask.countDown();

                        if (cloudTask.isAllDone()) {
                            // Removed only after every path has completed or failed; retries do
                            // not count.
                            uploadTasks.remove(UploadTask.this);
                        }
                    }
                });

                // Only valid tasks are added, so any task found by cancel has a storage to cancel.
                uploadTasks.add(this);
            } else {
                // storage stays null on this path.
                sendInvalid(4096, acid, struct.userId);
            }
        }

        public void cancel() {
            storage.cancel();
        }
    }

    /**
     * Wraps one download group in the shared download manager and reports each file under the id
     * the caller gave for it.
     */
    protected class DownloadTask {
        public final String[] urls;
        public final int acid;
        public final int[] ids;
        public final String userId;
        public AbsDownloadMgr.DownloadGroupInfo groupInfo;

        public DownloadTask(int acid, String[] urls, int[] ids, String userId) {
            this.acid = acid;
            this.urls = urls;
            this.ids = ids;
            this.userId = userId;

            // Requires non-null urls and ids of the same, non-zero length; unlike uploads, no
            // userId check is made.
            if (this.urls != null && this.ids != null && this.urls.length == this.ids.length && this.urls.length > 0) {
                StorageRes[] ress = new StorageRes[this.urls.length];
                for (int i = 0; i < urls.length; i++) {
                    StorageRes res = new StorageRes();
                    res.state = 4;
                    res.url = urls[i];
                    // taskId goes with each resource so the callbacks below can report the
                    // caller's id.
                    res.taskId = ids[i];
                    ress[i] = res;
                }
                groupInfo = downloadMgr.addDownloadGroup(ress, false, new AbsDownloadMgr.Callback2() {
                    @Override
                    public void onGroupProgress(int id, IDownload[] downloads, int progress) {

                    }

                    @Override
                    public void onProgress(int id, IDownload download, int progress) {
                        sendProgress(131072, acid, ((BaseRes) download).taskId, progress);
                    }

                    @Override
                    public void onComplete(int id, IDownload download) {
                        // Downloads report folderId 0 and the local path where the file was saved.
                        sendCompleted(262144, acid, userId, (String) ((BaseRes) download).localPath, ((BaseRes) download).url, ((BaseRes) download).taskId, 0);
                    }

                    @Override
                    public void onFailed(int id, IDownload download) {
                        sendFailed(524288, acid, userId, null, ((BaseRes) download).url, ((BaseRes) download).taskId);
                    }

                    @Override
                    public void onGroupComplete(int id, IDownload[] downloads) {
                        // A group that completes or fails is removed from downloadTasks the same
                        // way.
                        downloadTasks.remove(DownloadTask.this);
                    }

                    @Override
                    public void onGroupFailed(int id, IDownload[] downloads) {
                        downloadTasks.remove(DownloadTask.this);
                    }
                });

                downloadTasks.add(this);
            } else {
                sendInvalid(1048576, acid, userId);
            }
        }

        public void cancel() {
            // Cancels the items recorded in groupInfo when the group was added.
            downloadMgr.cancelDownloads(groupInfo.itemIds);
        }
    }


    /**
     * Subclasses provide the bucket, endpoint, access key id and app key placed in each upload
     * struct.
     */
    public abstract String getBucket();

    public abstract String getEndpoint();

    public abstract String getAccessKeyId();

    public abstract String getAppKey();

    /**
     * A hook that subclasses can override to return a different AliyunStorage for each upload.
     */
    protected AliyunStorage createStorage(Context context, AliyunStorage.AliUploadStruct struct, AliyunStorage.Callback callback){
        return new AliyunStorage(context, struct, callback);
    }

}
