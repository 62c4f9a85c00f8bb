/*
 * Tracks cloud album photo transfers in six shared static queues: uploading, waiting and failed,
 * for both uploads and downloads. It turns storage-service events into status messages for
 * registered callbacks. uploadImgs and saveToLocal either start a batch through StorageService and
 * move its items into the active queue, or, when only-Wi-Fi transport is configured and the device
 * is not on Wi-Fi, park them in the waiting queues and start a network monitor. cloudListener
 * receives progress, success, failure and error events, finds the item by its batch key and
 * per-item code, moves it between queues and calls notifyState. On a network change the monitor
 * replays the waiting queues with the stored user id and token.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.util.Log;

import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.config.Configure;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.NetworkMonitor;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransportImgs {

    /**
     * Created lazily by getInstance; the upload and download methods reach the shared queues
     * through it, so getInstance must have run first.
     */
    private static TransportImgs instance = null;
    // 正在上传的照片数组
    public static List<TransportImgsInfo> uploadingImgs = new ArrayList<>();
    // 等待上传的照片数组
    public static List<TransportImgsInfo> waitingUploadImgs = new ArrayList<>();
    // 上传失败的照片数组
    public static List<TransportImgsInfo> failedUploadImgs = new ArrayList<>();
    // 正在下载的照片数组
    public static List<TransportImgsInfo> downloadingImgs = new ArrayList<>();
    // 等待下载的照片数组
    public static List<TransportImgsInfo> waitingDownloadImgs = new ArrayList<>();
    // 下载失败的照片数组
    public static List<TransportImgsInfo> failedDownloadImgs = new ArrayList<>();
    // 上传&下载状态
    private static int state = -1;
    public static boolean paused = false;
    // 结束上传
    public static boolean allFinished = false;
    Context context;
    static String userId;
    static String accessToken;

    /**
     * Duplicates are rejected by addCallback; each callback receives a message only when
     * notifyState produced a non-empty text.
     */
    private List<Callback> callbacks = new ArrayList<>();// 回调

    private NetworkMonitor networkMonitor;
    private NetworkMonitor.NetworkListener networkListener;
    /**
     * Guards startNetworkMonitor2 so a second start does not add the listener again, and lets
     * stopNetworkMonitor2 skip work when nothing is registered.
     */
    private boolean networkMonitoring = false;

    // 上传&下载回调
    public CloudListener cloudListener = new CloudListener() {

        @Override
        public void onFailed(int id, int taskId, String remotePath, String name,
                             String msg, int errorCode) {
            // Upload item failure: the item's progress is reset and it moves from uploading to
            // failed. notifyState runs even if no item matched, so the message still reflects the
            // current queues.
            if (id == 2048) {
                TransportImgsInfo info = findImgInfo(id, taskId, errorCode, -1);
                if (info != null) {
                    info.progress = 0;
                    uploadingImgs.remove(info);
                    failedUploadImgs.add(info);
                }
                notifyState(2048);
            }else if (id == 524288) {
                TransportImgsInfo info = findImgInfo(id, taskId, errorCode, -1);
                if (info != null) {
                    info.progress = 0;
                    downloadingImgs.remove(info);
                    failedDownloadImgs.add(info);
                }
                notifyState(524288);
            }
        }

        @Override
        public void onError(int id, int taskId, String msg) {
            // Batch-wide error: every uploading item is marked with the error id, reset to zero
            // progress and moved as a group into the failed queue.
            if (4096 == id) {
                for (int i = 0; i < uploadingImgs.size(); i++) {
                    uploadingImgs.get(i).retryCount = 4096;
                    uploadingImgs.get(i).progress = 0;
                }
                failedUploadImgs.addAll(uploadingImgs);
                uploadingImgs.clear();
                notifyState(4096);
            } else if (1048576 == id) {
                for (int i = 0; i < downloadingImgs.size(); i++) {
                    downloadingImgs.get(i).retryCount = 1048576;
                    downloadingImgs.get(i).progress = 0;
                }
                failedDownloadImgs.addAll(downloadingImgs);
                downloadingImgs.clear();
                notifyState(1048576);
            }
        }

        @Override
        public void onSuccess(int id, int taskId, String remotePath, String localPath,
                              String fileId, int errorCode) {
            if (id == 1024) {
                // The integral for the first successful import is awarded once per user. The
                // preference key includes the current user id and defaults to true, and it is
                // switched to false right after the award.
                PrefsHelper p = PrefsHelper.getInstance(context);
                boolean first_import_photo_to_cloud_album_success = p.getPrefs().getBoolean("first_import_photo_to_cloud_album_" + UserInfoManager.getInstance().userId, true);
                if (first_import_photo_to_cloud_album_success) {
                    UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.ActionId.ImportPhotoToCloudAlbum);
                    p.putBoolean("first_import_photo_to_cloud_album_" + UserInfoManager.getInstance().userId, false);
                }

                TransportImgsInfo info = findImgInfo(id, taskId, errorCode, -1);
                if (info != null) {
                    uploadingImgs.remove(info);
                }

                notifyState(1024);
            } else if (id == 262144) {
                TransportImgsInfo info = findImgInfo(id, taskId, errorCode, -1);
                if (info != null) {
                    downloadingImgs.remove(info);
                }
                // Only a non-empty saved path is passed to Utils.scanFile, and only while a
                // context is held.
                if (localPath != null && localPath.length() > 0 && context != null) {
                    Utils.scanFile(context, localPath);
                }
                notifyState(262144);
            }
        }

        @Override
        public void onProgress(int id, int taskId, int errorCode, int percent) {
            // A negative percent would leave progress untouched; a real percent is stored on the
            // matched item before notifyProgress runs.
            TransportImgsInfo info = findImgInfo(id, taskId, errorCode, percent);
            if (info != null) {
                info.notifyProgress();
            }
        }
    };

    public static TransportImgs getInstance() {
        // Not synchronized, so the singleton is only created once when calls come from one thread.
        // The transport flag is reassigned on every call, not only on creation.
        if (instance == null) {
            instance = new TransportImgs();
        }
        CloudAlbumConfigInit.transportFlag = 8449;
        return instance;
    }

    // 找到需要刷新进度的那个item
    private TransportImgsInfo findImgInfo(int id, int taskId, int errorCode, int percent) {
        if (id >= 256 && id <= 4096) {
            for (int i = 0; i < uploadingImgs.size(); i++) {
                TransportImgsInfo itemInfo = uploadingImgs.get(i);
                if (itemInfo.state == taskId && itemInfo.errorCode == errorCode) {
                    if (percent >= 0) {
                        itemInfo.progress = percent;
                    }
                    itemInfo.retryCount = id;
                    return itemInfo;
                }
            }
        } else if (id >= 65536 && id <= 1048576) {
            for (int i = 0; i < downloadingImgs.size(); i++) {
                TransportImgsInfo itemInfo = downloadingImgs.get(i);
                if (itemInfo.state == taskId && itemInfo.errorCode == errorCode) {
                    if (percent >= 0) {
                        itemInfo.progress = percent;
                    }
                    itemInfo.retryCount = id;
                    return itemInfo;
                }
            }
        }

        return null;
    }

    // 记录状态, 根据各队列生成提示并通知回调
    private void notifyState(int id) {
        // The raw event id is stored before it may be rewritten below, so refreshState replays the
        // original event rather than the summarised one.
        state = id;
        // These two ids are only sent by the Wi-Fi-waiting branches of uploadImgs and saveToLocal.
        // Any other id stops the monitor, but only once both waiting queues are empty.
        if (state == 2162689
                || state == 8449) {
            startNetworkMonitor2();
        } else {
            if (waitingUploadImgs.size() == 0 && waitingDownloadImgs.size() == 0) {
                stopNetworkMonitor2();
            }
        }
        String msg = "";
        // Active transfers take priority: if anything is uploading or downloading, the message
        // reports those counts and the waiting and final branches below are skipped because msg is
        // no longer empty.
        if (uploadingImgs.size() > 0 &&
                downloadingImgs.size() > 0) {
            msg = (uploadingImgs.size() + "张照片正在上传," + downloadingImgs.size() + "张照片正在下载");
        } else if (uploadingImgs.size() > 0) {
            msg = (uploadingImgs.size() + "张照片正在上传");
        } else if (downloadingImgs.size() > 0) {
            msg = (downloadingImgs.size() + "张照片正在下载");
        }

        if (!allFinished) {// 传输结束后不再通知传输状态
            if (msg.isEmpty()) {
                if (waitingUploadImgs.size() > 0 &&
                        waitingDownloadImgs.size() > 0) {
                    // With both waiting queues non-empty, the two counts are summed into one
                    // number; for example, 3 waiting uploads and 2 waiting downloads give 5.
                    msg = (waitingUploadImgs.size() + waitingDownloadImgs.size()) + "张照片等待wifi传输";
                } else if (waitingUploadImgs.size() > 0) {
                    msg = (waitingUploadImgs.size() + "张照片等待wifi上传");
                } else if (waitingDownloadImgs.size() > 0) {
                    msg = (waitingDownloadImgs.size() + "张照片等待wifi下载");
                }
            }

            // Final summary, reached only when nothing is active or waiting. A success id with
            // both failed queues empty becomes 8450 or 2162690. Otherwise any failed items produce
            // a failure message with id 4096 or 1048576. For example, event 1024 with one failed
            // upload falls to the else branch and reports one failure under id 4096. Each of these
            // sets allFinished.
            if (msg.isEmpty() && uploadingImgs.size() == 0 && downloadingImgs.size() == 0) {
                if (id == 1024 && failedUploadImgs.size() == 0 && failedDownloadImgs.size() == 0) {// 上传
                    if (failedUploadImgs.size() == 0 && failedDownloadImgs.size() == 0) {
                        id = 8450;
                        allFinished = true;
                        msg = "全部照片上传成功";
                    }
                } else if (id == 262144 && failedUploadImgs.size() == 0 && failedDownloadImgs.size() == 0) {// 下载
                    if (failedUploadImgs.size() == 0 && failedDownloadImgs.size() == 0) {
                        id = 2162690;
                        allFinished = true;
                        msg = "全部照片下载成功";
                    }
                } else {
                    if (downloadingImgs.size() == 0 && failedUploadImgs.size() > 0) {
                        msg = (failedUploadImgs.size() + "张照片上传失败，点击查看列表");
                        id = 4096;
                        allFinished = true;
                    } else if (uploadingImgs.size() == 0 && failedDownloadImgs.size() > 0) {
                        msg = (failedDownloadImgs.size() + "张照片下载失败，点击查看列表");
                        id = 1048576;
                        allFinished = true;
                    }
                }
            }
        }

        for (int i = 0; i < callbacks.size(); i++) {
            Callback callback = callbacks.get(i);
            if (callback != null) {
                if (callback != null && !msg.isEmpty()) {
                    callback.onStatusChanged(id, msg);
                }
            }
        }
    }

    // 等待wifi,保存本地或者上传照片
    private void startNetworkMonitor2() {
        Log.i("newwork", "startNetworkMonitor() ");
        networkMonitor = NetworkMonitor.getInstance();
        // The singleton reference is refreshed even when returning early. Without a context there
        // is nothing to register with, and an active monitor must not receive the listener twice.
        if (context == null || networkMonitoring) {
            return;
        }
        // Any earlier registration is dropped before registering again.
        networkMonitor.unregister();
        if (networkListener == null) {
            networkListener = new NetworkMonitor.NetworkListener() {
                @Override
                public void onNetworkChanged(int network) {
                    Log.i("newwork", "networkType = " + network);
                    // Any value other than -1 triggers a replay of the waiting queues, which only
                    // happens if a context and both credentials are stored.
                    if (network != -1) {
                        Log.i("newwork", "重新下载wifi等待队列 = " + network);
                        if (context != null) {
                            if (userId != null && accessToken != null) {
                                loadWaitingWifiImgs2(context, userId, accessToken);
                            }
                        }

                    }
                }
            };
        }
        networkMonitor.addListener(networkListener);
        networkMonitor.register(context);
        networkMonitoring = true;
    }

    // 停止网络监听
    private void stopNetworkMonitor2() {
        Log.i("newwork", "stopNetworkMonitor() ");
        if (networkMonitoring) {
            networkMonitor = NetworkMonitor.getInstance();

            networkMonitor.unregister();
            if (null != networkListener) {
                networkMonitor.removeListener(networkListener);
                // The listener is discarded, so the next start builds a fresh one.
                networkListener = null;
            }
            networkMonitoring = false;
        }
    }

    // 上传wifi网络切换时载入等待队列照片
    public void loadWaitingWifiImgs2(Context context, String userId, String accessToken) {
        Log.i("newwork", " loadWaitingWifiImgs( context,   userId = " + this.userId + " accessToken = " + this.accessToken);
        this.context = context;
        this.userId = userId;
        this.accessToken = accessToken;
        // Waiting uploads need non-empty credentials; waiting downloads below do not. Both are
        // copied into new lists because uploadImgs and saveToLocal remove items from the waiting
        // queues while walking the list they are given.
        if (this.userId != null && this.accessToken != null && !this.userId.isEmpty() && !this.accessToken.isEmpty() && waitingUploadImgs.size() > 0) {
            List<TransportImgsInfo> list = new ArrayList<>();
            list.addAll(waitingUploadImgs);
            uploadImgs(context, this.userId, this.accessToken, list);
        }
        if (instance.waitingDownloadImgs.size() > 0) {
            List<TransportImgsInfo> list = new ArrayList<>();
            list.addAll(waitingDownloadImgs);
            saveToLocal(context, list);
        }
    }

    // 上传照片
    public void uploadImgs(Context context, String userId, String accessToken, List<TransportImgsInfo> images) {
        if (context == null || userId == null || accessToken == null
                || images == null || images.size() <= 0) {
            return;
        }
        this.context = context;
        this.userId = userId;
        this.accessToken = accessToken;

        // Only-Wi-Fi mode off Wi-Fi: items are reset, removed from the failed and waiting queues
        // so none appears twice, then appended to waiting. notifyState(8449) then starts the
        // network monitor.
        if (Configure.configInfo.onlyWifiTransport && !NetWorkUtils.isWifi(this.context)) {// 无网并且开启wifi只传输
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    TransportImgsInfo info = images.get(i);
                    info.state = 0;
                    info.retryCount = -512;
                    if (instance.failedUploadImgs.contains(info)) {
                        instance.failedUploadImgs.remove(info);
                    }
                    if (instance.waitingUploadImgs.contains(info)) {
                        instance.waitingUploadImgs.remove(info);
                    }
                }
                waitingUploadImgs.addAll(images);
                notifyState(8449);
            }
            return;
        }

        allFinished = false;

        // The listener is registered before the upload starts, so events for this batch reach
        // cloudListener.
        StorageReceiver.setCloudListener(cloudListener);

        // 上传
        TongJi.add("首页/个人信息/云相册/上传照片");
        // Each image gets code index + 10, so the first is 10, the second 11. Together with the
        // returned batch state, this code is how findImgInfo later tells the items apart.
        int[] errorCodes = new int[images.size()];
        String[] paths = new String[images.size()];
        // The first image's remark is sent for the whole batch.
        String remark = images.get(0).remark;
        for (int i = 0; i < images.size(); i++) {
            errorCodes[i] = i + 10;
            paths[i] = images.get(i).path;
        }
        int state = StorageService.uploadFiles(this.context, paths, errorCodes, userId, accessToken, true, remark);// 将图片上传到服务器

        for (int i = 0; i < images.size(); i++) {
            TransportImgsInfo info = images.get(i);
            // Every item of the batch shares the same returned state value, which acts as the
            // batch key matched against taskId.
            info.state = state;
            info.retryCount = 512;
            info.errorCode = errorCodes[i];
            if (instance.failedUploadImgs.contains(info)) {
                instance.failedUploadImgs.remove(info);
            }
            if (instance.waitingUploadImgs.contains(info)) {
                instance.waitingUploadImgs.remove(info);
            }
        }
        uploadingImgs.addAll(images);

        notifyState(256);

        // Drains anything left in the waiting queues now that a transfer can start.
        loadWaitingWifiImgs2(this.context, this.userId, this.accessToken);
    }

    // 保存到本地相册
    public void saveToLocal(Context context, List<TransportImgsInfo> images) {
        if (context == null || images == null || images.size() <= 0) {
            return;
        }
        this.context = context;
        // Same parking rule as uploadImgs, but progress is also reset, and the waiting id 2162689
        // starts the network monitor.
        if (Configure.configInfo.onlyWifiTransport && !NetWorkUtils.isWifi(this.context)) {// 无网并且开启wifi只传输
            if (images != null) {
                for (int i = 0; images != null && i < images.size(); i++) {
                    TransportImgsInfo info = images.get(i);
                    info.state = 0;
                    info.retryCount = -131072;
                    info.progress = 0;
                    if (instance.failedDownloadImgs.contains(info)) {
                        instance.failedDownloadImgs.remove(info);
                    }
                    if (instance.waitingDownloadImgs.contains(info)) {
                        instance.waitingDownloadImgs.remove(info);
                    }
                }
                waitingDownloadImgs.addAll(images);
                notifyState(2162689);
            }
            return;
        }

        allFinished = false;

        StorageReceiver.setCloudListener(cloudListener);

        // 保存到本地相册
        TongJi.add("首页/个人信息/云相册/保存到本地");

        int[] errorCodes = new int[images.size()];
        String[] paths = new String[images.size()];

        for (int i = 0; i < images.size(); i++) {
            errorCodes[i] = i + 10;
            paths[i] = images.get(i).path;
        }

        // Downloads use the same per-item codes (index + 10) and the same batch key as uploads,
        // without credentials.
        int state = StorageService.downloadFiles(context, paths, errorCodes);// 将图片下载到本地

        for (int i = 0; paths != null && i < images.size(); i++) {
            TransportImgsInfo info = images.get(i);
            info.state = state;
            info.retryCount = 131072;
            info.errorCode = errorCodes[i];

            if (instance.failedDownloadImgs.contains(info)) {
                instance.failedDownloadImgs.remove(info);
            }
            if (instance.waitingDownloadImgs.contains(info)) {
                instance.waitingDownloadImgs.remove(info);
            }
        }

        downloadingImgs.addAll(images);

        notifyState(65536);

        // Drains the waiting queues after starting the download. Waiting uploads still need stored
        // credentials from an earlier uploadImgs or setAuth call.
        loadWaitingWifiImgs2(context, this.userId, this.accessToken);
    }

    // 添加回调
    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    // 移除回调
    public void removeCallback(Callback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    // 传输状态
    public interface Callback {
        // 状态改变
        void onStatusChanged(int state, String msg);
    }

    // 设置登录信息
    public void setAuth(String userId, String accessToken) {
        // Stores the credentials the network listener uses when it replays waiting uploads.
        this.userId = userId;
        this.accessToken = accessToken;
    }

    // 刷新状态
    public void refreshState() {
        // Re-runs notifyState with the last raw event id so a newly added callback can receive the
        // current message.
        if (-1 != state) {
            notifyState(state);
        }
    }

}
