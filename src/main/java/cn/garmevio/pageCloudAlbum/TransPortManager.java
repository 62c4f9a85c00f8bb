/*
 * Keeps the app-wide upload and download queues for cloud album transfers, grouping TransPortInfo
 * tasks in transInfoMap by a state code: waiting for wifi, in progress, or failed. addTransInfos
 * gives each task an id and a state, stores it in the database on a background thread, and routes
 * it through enqueueUpload or enqueueDownload. Those methods pick a bucket from the wifi-only
 * setting and the current network, and start a CATransThread for in-progress work. cloudListener
 * takes progress, completion, failure and invalid events, moves tasks between buckets, trims the
 * thread's list and drops the thread once that list is empty. After each change notifyTransStatus
 * summarizes the buckets for every registered TransInfoCallBack.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.NetworkMonitor;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 传输队列(上传和下载)
 */
public class TransPortManager {

	/**
	 * Created lazily by getInstance without synchronization; the context from the first call is
	 * kept for the life of the process.
	 */
	public static TransPortManager instance;
	/**
	 * This class only ever resets these two to null, when a task with the matching actId finishes
	 * or fails, or on any upload or download event while editing.
	 */
	public static TransPortInfo uploadingInfo;      // 正在上传队列
	public static TransPortInfo downloadingInfo;    // 正在下载队列
	public CATransThread uploadThread;              // 上传线程
	public CATransThread downloadThread;            // 下载线程
	/**
	 * Handler() binds to the Looper of the thread that builds the manager, so the first
	 * getInstance call must run on a thread that has a Looper; each CATransThread receives this
	 * handler.
	 */
	private Handler handler = new Handler();        // 主线程handler
	/**
	 * Read once in the constructor, so the authorization checks in enqueueUpload and
	 * enqueueDownload see the values captured when the singleton was created.
	 */
	private String userId;
	private String userToken;
	private Context context;
	/**
	 * Serializes the background database insert in addTransInfos with the background delete in
	 * onCompleted, so they never touch sqlHelper at the same time.
	 */
	private static final Object lock = new Object();    //锁
	/**
	 * Zero means not yet seeded; nextTransId seeds it on first use within each process.
	 */
	public static int transIdSeed = 0;                  // 任务ID 
	/**
	 * Static and shared, so a callback stays registered until removeCallBack is called, even if
	 * its owner is gone.
	 */
	public static List<TransInfoCallBack> callBacks = new ArrayList<TransInfoCallBack>();
	/**
	 * Set while tasks are in progress, so that a later call to notifyTransStatus can report
	 * success once the in-progress bucket empties; a failure resets it to 0, and no success
	 * message follows.
	 */
	private static int pendingState = 0;    // 传输标记 (正在上传 = 211; 正在下载 = 985; 无 = 0)

	// 数据表 (32769 等待wifi上传, 32770 上传中, 32771 上传失败, 36865 等待wifi下载, 36866 下载中, 36867 下载失败)
	public static Map<Integer, List<TransPortInfo>> transInfoMap = new LinkedHashMap<Integer, List<TransPortInfo>>();

	private CASqlHelper sqlHelper;
	/**
	 * Holds a single listener; a second setTransListener call replaces the first.
	 */
	private TransListener transListener;

	/**
	 * Private so instances come only from getInstance; sqlHelper is obtained once here and reused
	 * by the background threads.
	 */
	private TransPortManager(Context context) {

		this.context = context;
		userId = Configure.getPocoUid();            // 当前用户id
		userToken = Configure.getPocoAccessToken(); // 当前用户token

		sqlHelper = CASqlHelper.getInstance(context);
	}

	/**
	 * Later calls ignore their context argument and return the existing instance.
	 */
	public static TransPortManager getInstance(Context context) {

		if (instance == null) {
			instance = new TransPortManager(context);
		}

		return instance;
	}

	/** 生产唯一Id */
	private static int nextTransId() {

		if (transIdSeed == 0) {

			// Keeps bits 0-7 of the pid in bits 16-23, e.g. pid 18 gives 18 << 16 = 0x120000,
			// which the mask leaves unchanged.
			int appId = (android.os.Process.myPid() << 16) & 0x00ffffff;

			// Continuing the example, the seed becomes 0x03000000 | 0x120000 = 0x03120000.
			transIdSeed = 0x03000000 | appId;
		}

		// Pre-increment, so the first id returned is the seed plus one, e.g. 0x03120001, and the
		// seed value itself is never handed out.
		return ++transIdSeed;
	}

	/* 
	 *  上传/下载 监听器
	 */
	public void setTransListener(TransListener listener) {
	
		this.transListener = listener;
	}

	/** 清空上传队列 */
	public void clearUploadQueue() {
	
		// Empties the thread's list in place; the thread object and the buckets in transInfoMap
		// are left as they are.
		if (uploadThread != null && uploadThread.getTransPortInfos() != null) {
	
			uploadThread.getTransPortInfos().clear();
		}
	}

	/** 清空下载队列 */
	public void clearDownloadQueue() {
	
		if (downloadThread != null && downloadThread.getTransPortInfos() != null) {
	
			downloadThread.getTransPortInfos().clear();
		}
	}

	/** 恢复等待wifi的队列 */
	public void retryPendingTasks() {
	
		// Copies the waiting bucket before handing it to enqueueUpload, which may append the list
		// it receives to a bucket or store it as a bucket.
		List<TransPortInfo> uploadList = null;
		if (transInfoMap.containsKey(32769)) {
	
			uploadList = new ArrayList<>();
			uploadList.addAll(transInfoMap.get(32769));
		}
	
		// Only a non-empty waiting bucket is re-enqueued, and only then is it cleared.
		if (uploadList != null && uploadList.size() > 0) {
	
			enqueueUpload(uploadList);
	
			transInfoMap.get(32769).clear();
		}
	
		// The download side repeats the upload steps with the 36865 bucket and enqueueDownload.
		List<TransPortInfo> downloadList = null;
		if (transInfoMap.containsKey(36865)) {
	
			downloadList = new ArrayList<TransPortInfo>();
			downloadList.addAll(transInfoMap.get(36865));
		}
	
		if (downloadList != null && downloadList.size() > 0) {
	
			enqueueDownload(downloadList);
	
			transInfoMap.get(36865).clear();
		}
	}

	/**
	 * The monitor is unregistered before the listener is added, and then registered again with
	 * this context.
	 */
	public void startNetworkMonitor() {

		NetworkMonitor monitor = NetworkMonitor.getInstance();

		monitor.unregister();

		monitor.addListener(new NetworkMonitor.NetworkListener() {
	
			@Override
			public void onNetworkChanged(int networkType) {
	
				// -1 is handled as no connection and only logged; any other type may trigger a
				// retry.
				if (networkType != -1) {
					// 网络连接
					Log.d("TransPortManager", "\u7f51\u7edc\u5df2\u8fde\u63a5");
	
					// 上传文件恢复
					if (!(ConfigInfo.wifiTransportImgs && NetWorkUtils.isWifi(context) || !ConfigInfo.wifiTransportImgs
							&& NetWorkUtils.isNetworkAvailable(context))) {
	                    // 没有符合条件
	
						return;
					}

					// Reached only when wifi-only is set and wifi is up, or when wifi-only is off
					// and any network is up; otherwise the tasks stay in the waiting buckets.
					retryPendingTasks();

				} else {
					Log.d("TransPortManager", "\u65e0\u7f51\u7edc\u8fde\u63a5");
				}
			}
		});
	
		monitor.register(context);
	}

	/** 设置传输数据列表 */
	public void addTransInfos(final List<TransPortInfo> transInfos, final int transState) {

		// A null or empty list shows a toast and returns, so nothing is stored or queued.
		if (transInfos == null || transInfos != null && transInfos.size() == 0) {
			ToastUtils.showToast(context, "\u9009\u56fe\u5f02\u5e38,\u8bf7\u91cd\u65b0\u9009\u56fe!");
			return;
		}

		// 传输列表
		Log.d("TransPortManager", "setTransInfos");

		// Every task gets a fresh id before the database insert, so the stored row carries the
		// same id that onCompleted later passes to deleteByActId.
		for (int i = 0; i < transInfos.size(); i++) {
			TransPortInfo info = transInfos.get(i);
	
			int transId = nextTransId();
			// 设置任务id
			info.setActId(transId);
			// 设置任务状态
			info.setState(transState);
		}
	
		// 数据库操作
		final List<TransPortInfo> insertInfos = new ArrayList<TransPortInfo>(transInfos);
		// The insert runs off the calling thread on a copy, because enqueueUpload or
		// enqueueDownload may store the caller's list itself as a bucket and append to it later.
		new Thread(new Runnable() {
	
			public void run() {
	
				synchronized (lock) {
					sqlHelper.insertTransPortInfos(insertInfos);
				}
			}
		}).start();
	
		// Only the two in-progress states are routed to a queue; any other transState is stored in
		// the database and left there.
		if (transState == 32770) {
			enqueueUpload(transInfos);
		} else if (transState == 36866) {
			enqueueDownload(transInfos);
		}
	}

	/** 
	 * 上传队列 
	 * 
	 * @param transInfos
	 */
	public void enqueueUpload(List<TransPortInfo> transInfos) {

		// 判断授权
		if (userId == null || userToken == null || TextUtils.isEmpty(userId)
				|| TextUtils.isEmpty(userToken)) {
			// With no user id or token the tasks are not placed in any bucket; the database rows
			// written by addTransInfos stay.
			ToastUtils.showToast(context, "\u6388\u6743\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55!");
			return;
		}

		// Three-way choice: wifi-only without wifi parks the tasks in 32769; otherwise any
		// available network moves them to 32770 and starts the thread; with no network they go to
		// 32771.
		if (ConfigInfo.wifiTransportImgs && !NetWorkUtils.isWifi(context)) {

			// 等待wifi上传
			for (int i = 0; i < transInfos.size(); i++) {

				TransPortInfo info = transInfos.get(i);
				info.setProgress(0); // 进度
				info.setState(32769);
			}

			// When the bucket is missing, the caller's list itself becomes the bucket, so the
			// caller's list grows when later batches are appended.
			if (transInfoMap.containsKey(32769)) {
				transInfoMap.get(32769).addAll(transInfos);
			} else {
				transInfoMap.put(32769, transInfos);
			}

			Log.d("TransPortManager", "setUpLoadType = WIFI");
			notifyTransStatus();
		} else if (NetWorkUtils.isNetworkAvailable(context)) {

			// 上传中
			for (int i = 0; i < transInfos.size(); i++) {
	
				TransPortInfo info = transInfos.get(i);
				info.setProgress(0); // 进度
				info.setState(32770);
			}

			if (transInfoMap.containsKey(32770)) {
				transInfoMap.get(32770).addAll(transInfos);
			} else {
				transInfoMap.put(32770, transInfos);
			}

			notifyTransStatus();
			// The thread starts after the bucket has been updated, so it is given the full
			// in-progress list, including earlier tasks.
			startUploadThread();

		} else {

			// 上传失败 (异常网络)
			for (int i = 0; i < transInfos.size(); i++) {
				TransPortInfo info = transInfos.get(i);
				info.setProgress(0); // 进度
				info.setState(32771);
			}
	
			if (transInfoMap.containsKey(32771)) {
				transInfoMap.get(32771).addAll(transInfos);
			} else {
				transInfoMap.put(32771, transInfos);
			}
	
			notifyTransStatus();
		}
	}

	private void startUploadThread() {

		// Hands the whole 32770 bucket to the thread, replacing whatever list it held before.
		List<TransPortInfo> uploadTransInfos = transInfoMap.get(32770);   // 取出上传队列

		if (uploadThread == null) {
			// cloudListener is registered with StorageReceiver each time a new thread object is
			// created, which is after every time a drained thread was set to null.
			StorageReceiver.addListener(cloudListener);

			uploadThread = new CATransThread(context, handler);
		}

		// 重新设置任务队列
		uploadThread.setOperationType(32770);
		uploadThread.setTransPortInfos(uploadTransInfos);

		// A thread that is already running only receives the new list; start is called only when
		// isAlive is false.
		if (uploadThread != null && !uploadThread.isAlive()) {
			uploadThread.start();
			Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5df2\u542f\u52a8");
		}
	}

	/** 
	 * 下载队列
	 * 
	 * @param downloadList
	 */
	public void enqueueDownload(List<TransPortInfo> downloadList) {

		// 判断授权
		if (userId == null || userToken == null || TextUtils.isEmpty(userId)
				|| TextUtils.isEmpty(userToken)) {
			ToastUtils.showToast(context, "\u6388\u6743\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55!");
			return;
		}

		// Follows the same three-way choice as enqueueUpload, using the download codes 36865,
		// 36866 and 36867.
		if (ConfigInfo.wifiTransportImgs && !NetWorkUtils.isWifi(context)) {
	
			// 等待wifi下载
			for (int i = 0; i < downloadList.size(); i++) {
	
				TransPortInfo info = downloadList.get(i);
				info.setProgress(0); // 进度
				info.setState(36865);
			}

			if (transInfoMap.containsKey(36865)) {
				transInfoMap.get(36865).addAll(downloadList);
			} else {
				transInfoMap.put(36865, downloadList);
			}

			notifyTransStatus();

		} else if (NetWorkUtils.isNetworkAvailable(context)) {
	
			// 下载中
			for (int i = 0; i < downloadList.size(); i++) {
	
				TransPortInfo info = downloadList.get(i);
				info.setProgress(0); // 进度
				info.setState(36866);
			}

			if (transInfoMap.containsKey(36866)) {
				transInfoMap.get(36866).addAll(downloadList);
			} else {
				transInfoMap.put(36866, downloadList);
			}

			notifyTransStatus();
			startDownloadThread();

		} else {

			// 下载失败(无网)
			for (int i = 0; i < downloadList.size(); i++) {
				TransPortInfo info = downloadList.get(i);
				info.setProgress(0); // 进度
				info.setState(36867);
			}
	
			if (transInfoMap.containsKey(36867)) {
				transInfoMap.get(36867).addAll(downloadList);
			} else {
				transInfoMap.put(36867, downloadList);
			}

			notifyTransStatus();
		}
	}

	private void startDownloadThread() {

		// Hands the whole 36866 bucket to the download thread, replacing its previous list.
		List<TransPortInfo> downloadTransInfos = transInfoMap.get(36866);   // 取出下载队列

		if (downloadThread == null) {
			StorageReceiver.addListener(cloudListener);

			downloadThread = new CATransThread(context, handler);
		}

		// 重新设置任务队列
		downloadThread.setOperationType(36866);
		downloadThread.setTransPortInfos(downloadTransInfos);

		if (downloadThread != null && !downloadThread.isAlive()) {
			downloadThread.start();
			Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5df2\u542f\u52a8");
		}
	}

	/** 
	 * 获取传输状态 ,回调数据 
	 * 
	 * 	回调类型 (正在传输或等待wifi = 1; 传输失败 = -1; 
	 * 		全部上传成功 = 32772; 全部下载成功 = 36868; 无 = 0 )
	 */
	public void notifyTransStatus() {
		// Priority order is in progress, then failed, then waiting for wifi, then the success
		// marker. For example, 3 uploading and 2 failed give type 1 with only the uploading count,
		// and the failures are reported once the in-progress buckets are empty.
		int type = 0;
		String message = "";

		List<TransPortInfo> uploadingList = transInfoMap.containsKey(32770) ? transInfoMap
				.get(32770) : null;
		List<TransPortInfo> errorUploadList = transInfoMap.containsKey(32771) ? transInfoMap
				.get(32771) : null;
		List<TransPortInfo> waitUploadList = transInfoMap.containsKey(32769) ? transInfoMap
				.get(32769) : null;

		List<TransPortInfo> downloadingList = transInfoMap.containsKey(36866) ? transInfoMap
				.get(36866) : null;
		List<TransPortInfo> errorDownloadList = transInfoMap.containsKey(36867) ? transInfoMap
				.get(36867) : null;
		List<TransPortInfo> waitDownloadList = transInfoMap.containsKey(36865) ? transInfoMap
				.get(36865) : null;

		if ((uploadingList != null && uploadingList.size() > 0)
				|| (downloadingList != null && downloadingList.size() > 0)) {
			// 优先上传下载逻辑 (正在上传或下载), 合并展示

			if (uploadingList != null && uploadingList.size() > 0) {
				message = uploadingList.size() + "\u5f20\u7167\u7247\u6b63\u5728\u4e0a\u4f20";

				// If uploads and downloads are both in progress, both counts go into the message,
				// but pendingState ends at 985 because the download check runs last.
				pendingState = 211;
			}

			if (downloadingList != null && downloadingList.size() > 0) {
				message += downloadingList.size() + " \u5f20\u7167\u7247\u6b63\u5728\u4e0b\u8f7d";

				pendingState = 985;
			}

			type = 1;
		} else if ((errorUploadList != null && errorUploadList.size() > 0)
				|| (errorDownloadList != null && errorDownloadList.size() > 0)) {

			if (errorUploadList != null && errorUploadList.size() > 0) {
				message = errorUploadList.size() + "\u5f20\u7167\u7247\u4e0a\u4f20\u5931\u8d25";
			}

			if (errorDownloadList != null && errorDownloadList.size() > 0) {
				message += errorDownloadList.size() + " \u5f20\u7167\u7247\u4e0b\u8f7d\u5931\u8d25";

			}

			type = -1;
			// Clearing the marker here means that a run ending in failure never produces the
			// all-succeeded message later.
			pendingState = 0;

		} else if ((waitUploadList != null && waitUploadList.size() > 0)
				|| (waitDownloadList != null && waitDownloadList.size() > 0)) {

			if (waitUploadList != null && waitUploadList.size() > 0) {
				message = waitUploadList.size() + "\u5f20\u7167\u7247\u7b49\u5f85wifi\u4e0a\u4f20";

			}

			if (waitDownloadList != null && waitDownloadList.size() > 0) {
				message += waitDownloadList.size() + " \u5f20\u7167\u7247\u7b49\u5f85wifi\u4e0b\u8f7d";

			}

			type = 1;
		} else {

			// 传输成功标记
			if (pendingState != 0) {

				// The bucket must exist and be empty. For example, two uploads both complete, the
				// second onCompleted leaves 32770 empty, and this branch gives type 32772 and
				// resets the marker, so the next call reports type 0.
				if (pendingState == 211 && uploadingList != null
						&& uploadingList.size() == 0) {
		
					message = "" + "\u5168\u90e8\u7167\u7247\u4e0a\u4f20\u6210\u529f";

					pendingState = 0;
					type = 32772;
				} else if (pendingState == 985 && downloadingList != null
						&& downloadingList.size() == 0) {
					message = "" + "\u5168\u90e8\u7167\u7247\u4e0b\u8f7d\u6210\u529f";

					pendingState = 0;
					type = 36868;
				}
			}
		}
		// Callbacks are called even when nothing matched, with type 0 and an empty message.
		for (int i = 0; i < callBacks.size(); i++) {
			callBacks.get(i).onTransStatus(type, message);
		}
	}

	/** 
	 * 监听传输进度和结果
	 */
	private CloudListener cloudListener = new CloudListener() {
	
		@Override
		public void onProgress(int type, int acid, int id, int progress) {

			// While editing, progress events are dropped and task progress is not updated.
			if (CloudAlbumOperationCallback.isEditing) {
				// 编辑状态不更新进度
				return;
			}

			// findTransInfo writes the progress into the matched task as a side effect; type
			// values other than 512 and 131072 leave info null.
			TransPortInfo info = null;
			// Only these two type values are handled. Any other type is ignored.
			if (type == 512) {
				// 上传进度

				info = findTransInfo(acid, 32770, progress);

			} else if (type == 131072) {

				// 下载进度
				info = findTransInfo(acid, 36866, progress);
			}

			if (info != null) {

				info.notifyProgress();
			}
		}

		@Override
		public void onCompleted(int type, int acid, String userId, String path, String url,
				int id, int folderId) {

			// While editing, a completion clears the thread's list and drops the thread only when
			// that list is non-empty; the tasks stay in transInfoMap, yet the database row is
			// still deleted below.
			if (CloudAlbumOperationCallback.isEditing) {
				if (type == 1024) {
					//上传
					uploadingInfo = null;
					if (uploadThread != null) //非Null
					{
						if (uploadThread.getTransPortInfos() != null && uploadThread.getTransPortInfos().size() > 0) {
							uploadThread.getTransPortInfos().clear();
							uploadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0a\u4f20\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
				} else if (type == 262144) {
					// 下载
					downloadingInfo = null;
					if (downloadThread != null) //非Null
					{
						if (downloadThread.getTransPortInfos() != null && downloadThread.getTransPortInfos().size() > 0) {
							downloadThread.getTransPortInfos().clear();
							downloadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0b\u8f7d\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
					Utils.scanMediaFile(context, path);
				}
			} else {

				// Outside editing, type 1024 is matched against the upload bucket and 262144
				// against the download bucket.
				Log.d("TransPortManager", "OnComplete, acid = " + acid);

				if (type == 1024) {

					// Passing 0 as completeSize also resets the found task's progress to 0 before
					// the task is removed.
					TransPortInfo info = findTransInfo(acid, 32770, 0);

					if (info != null) {
						transInfoMap.get(32770).remove(info);
						Log.d("TransPortManager", "\u4e0a\u4f20\u603b\u8868\u5df2\u5220\u9664\u6210\u529f\u961f\u5217!");
					}
					if (uploadingInfo != null && uploadingInfo.getActId() == acid) {
						uploadingInfo = null;
					}
		
					// 移除线程列表成功的对象
					
					if (uploadThread != null) {
		
						// info is null when the actId was not in the bucket; contains(null) is
						// then false and the thread's list is only checked for emptiness.
						if (uploadThread.getTransPortInfos().contains(info)) {
		
							uploadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + uploadThread.getTransPortInfos().size());
						}

						// An empty list ends the manager's hold on the thread, so the next enqueue
						// creates a new one; otherwise resumeThread is called on it.
						if (uploadThread.getTransPortInfos().size() == 0) {

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							uploadThread = null;
						} else {
							// 线程未结束, 恢复

							uploadThread.resumeThread();
						}
					}

					// This only logs; an empty in-progress bucket is left in the map, which
					// notifyTransStatus needs before it can report success.
					if (!transInfoMap.containsKey(32770)
							|| transInfoMap.containsKey(32770)
							&& transInfoMap.get(32770).size() == 0) {
						Log.d("TransPortManager", "OnComplete \u6ca1\u6709\u53ef\u4ee5\u4e0a\u4f20\u7684\u961f\u5217");

					}

					// 通知上传完成
					if (transListener != null) {
						transListener.onUploadFinished();
					}
				} else if (type == 262144) {
					// Download completion mirrors the upload steps against the 36866 bucket.
					TransPortInfo info = findTransInfo(acid, 36866, 0);
					if (info != null) {
						transInfoMap.get(36866).remove(info);
						Log.d("TransPortManager", "\u4e0b\u8f7d\u603b\u8868\u5df2\u5220\u9664\u6210\u529f\u961f\u5217!");
					}
					if (downloadingInfo != null && downloadingInfo.getActId() == acid) {
						downloadingInfo = null;
					}
		
					// 移除线程列表成功的对象
					if (downloadThread != null) {
		
						if (downloadThread.getTransPortInfos().contains(info)) {
		
							downloadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + downloadThread.getTransPortInfos().size());
						}

						if (downloadThread.getTransPortInfos().size() == 0) {
		
							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							downloadThread = null;
						} else {
							// 线程未结束, 恢复
		
							downloadThread.resumeThread();
						}
					}
		
					if (!transInfoMap.containsKey(36866)
							|| transInfoMap.containsKey(36866)
							&& transInfoMap.get(36866).size() == 0) {
						Log.d("TransPortManager", "OnComplete \u6ca1\u6709\u53ef\u4ee5\u4e0a\u4f20\u7684\u961f\u5217");

					}
		
					// 通知下载完成
					if (transListener != null) {
						transListener.onDownloadFinished();
					}
					// The downloaded file at path is passed to the media scan after the queue
					// updates.
					Utils.scanMediaFile(context, path);
				}
			}
		
			// 删除数据库数据
			new Thread(new Runnable() {
				public void run() {
		
					// The row is deleted on every onComplete, in editing mode too and for any
					// type value.
					synchronized (lock) {
						sqlHelper.deleteByActId(acid);
					}
				}
			}).start();
		
			// Runs after the bucket changes, so an emptied in-progress bucket can produce the
			// success message.
			notifyTransStatus();
		
			Log.d("TransPortManager", "OnComplete finish");
		}

		@Override
		public void onTaskUpdate(int type, int acid, String userId, String path, String url,
				int id, int folderId) {
		}

		@Override
		public void onFailed(int type, int acid, String userId, String path, String url, int id) {

			// Editing handling for failures mirrors onCompleted's but does not scan any file.
			if (CloudAlbumOperationCallback.isEditing) {

				if (type == 2048) {
					//上传
					uploadingInfo = null;
					if (uploadThread != null) //非Null
					{
						if (uploadThread.getTransPortInfos() != null && uploadThread.getTransPortInfos().size() > 0) {
							uploadThread.getTransPortInfos().clear();
							uploadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0a\u4f20\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
				} else if (type == 524288) {
					// 下载
					downloadingInfo = null;
					if (downloadThread != null) //非Null
					{
						if (downloadThread.getTransPortInfos() != null && downloadThread.getTransPortInfos().size() > 0) {
							downloadThread.getTransPortInfos().clear();
							downloadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0b\u8f7d\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
				}
			} else {
				if (type == 2048) {

					// Moves the failed task from the in-progress bucket to the failed bucket,
					// creating that bucket on first use.
					TransPortInfo info = findTransInfo(acid, 32770, 0);

					if (info != null) {
						transInfoMap.get(32770).remove(info);
					}
					if (uploadingInfo != null && uploadingInfo.getActId() == acid) {
						uploadingInfo = null;
					}

					if (info != null) {
						info.setState(32771);

						if (transInfoMap.containsKey(32771)) {
							transInfoMap.get(32771).add(info);
						} else {
							List<TransPortInfo> list = new ArrayList<TransPortInfo>();
							list.add(info);

							transInfoMap.put(32771, list);
						}
					}

					// With no network, every remaining in-progress task is also marked failed. For
					// example, 3 uploading with one failing offline leaves 3 in 32771, 32770
					// empty, and the thread's list cleared, so the thread is dropped below.
					if (!NetWorkUtils.isNetworkAvailable(context)) {

						List<TransPortInfo> list = transInfoMap.get(32770);
						for (int i = 0; i < list.size(); i++) {
							TransPortInfo upInfo = list.get(i);
							upInfo.setState(32771);
	
							transInfoMap.get(32771).add(upInfo);
						}

						transInfoMap.get(32770).clear();

						if (uploadThread != null && uploadThread.getTransPortInfos() != null) {
							uploadThread.getTransPortInfos().clear();
						}
					}
		
					// 移除线程列表错误的对象
		
					if (uploadThread != null) {
		
						if (uploadThread.getTransPortInfos().contains(info)) {
		
							uploadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + uploadThread.getTransPortInfos().size());
						}

						if (uploadThread.getTransPortInfos().size() == 0) {

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							uploadThread = null;
						} else {
							// 线程未结束, 恢复

							uploadThread.resumeThread();
						}
					}

					// 通知上传完成
					if (transListener != null) {
						transListener.onUploadFinished();
					}
				} else if (type == 524288) {

					// Download failure mirrors the upload steps using 36866 and 36867.
					TransPortInfo info = findTransInfo(acid, 36866, 0);

					if (info != null) {
						transInfoMap.get(36866).remove(info);
					}
					if (downloadingInfo != null && downloadingInfo.getActId() == acid) {
						downloadingInfo = null;
					}

					if (info != null) {
						info.setState(36867);

						if (transInfoMap.containsKey(36867)) {
							transInfoMap.get(36867).add(info);
						} else {
							List<TransPortInfo> list = new ArrayList<TransPortInfo>();
							list.add(info);

							transInfoMap.put(36867, list);
						}
					}

					if (!NetWorkUtils.isNetworkAvailable(context)) {

						List<TransPortInfo> list = transInfoMap.get(36866);
						for (int i = 0; i < list.size(); i++) {
							TransPortInfo acInfo = list.get(i);
							acInfo.setState(36867);
	
							transInfoMap.get(36867).add(acInfo);
						}

						transInfoMap.get(36866).clear();

						if (downloadThread != null && downloadThread.getTransPortInfos() != null) {
							downloadThread.getTransPortInfos().clear();
						}
					}
		
					// 移除线程列表错误的对象
		
					if (downloadThread != null) {
		
						if (downloadThread.getTransPortInfos().contains(info)) {
		
							downloadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + downloadThread.getTransPortInfos().size());
						}

						if (downloadThread.getTransPortInfos().size() == 0) {

							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							downloadThread = null;
						} else {
							// 线程未结束, 恢复

							downloadThread.resumeThread();
						}
					}

					// 通知下载完成
					if (transListener != null) {
						transListener.onDownloadFinished();
					}
				}
			}
		
			// The summary reflects the tasks moved to the failed bucket, so callbacks receive type
			// -1 unless something is still in progress.
			notifyTransStatus();
		
			Log.d("TransPortManager", "OnFail");
		}

		@Override
		public void onInvalid(int type, int acid, String userId) {

			// Invalid events follow the onFailed steps, with 4096 for uploads and 1048576 for
			// downloads.
			if (CloudAlbumOperationCallback.isEditing) {

				if (type == 4096) {
					//上传
					uploadingInfo = null;
					if (uploadThread != null) //非Null
					{
						if (uploadThread.getTransPortInfos() != null && uploadThread.getTransPortInfos().size() > 0) {
							uploadThread.getTransPortInfos().clear();
							uploadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0a\u4f20\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
				} else if (type == 1048576) {
					// 下载
					downloadingInfo = null;
					if (downloadThread != null) //非Null
					{
						if (downloadThread.getTransPortInfos() != null && downloadThread.getTransPortInfos().size() > 0) {
							downloadThread.getTransPortInfos().clear();
							downloadThread = null;
						}
					}
					Log.d("TransPortManager", "\u7f16\u8f91\u72b6\u6001 : OnComplete \u4e0b\u8f7d\u7ebf\u7a0b, \u5df2\u505c\u6b62!");
				}
			} else {
				// Unlike onFailed, this branch leaves uploadingInfo as it is.
				if (type == 4096) {

					TransPortInfo info = findTransInfo(acid, 32770, 0);

					if (info != null) {
						transInfoMap.get(32770).remove(info);
					}

					if (info != null) {
						info.setState(32771);

						if (transInfoMap.containsKey(32771)) {
							transInfoMap.get(32771).add(info);
						} else {
							List<TransPortInfo> list = new ArrayList<TransPortInfo>();
							list.add(info);

							transInfoMap.put(32771, list);
						}
					}

					if (!NetWorkUtils.isNetworkAvailable(context)) {

						List<TransPortInfo> list = transInfoMap.get(32770);
						for (int i = 0; i < list.size(); i++) {
							TransPortInfo upInfo = list.get(i);
							upInfo.setState(32771);

							transInfoMap.get(32771).add(upInfo);
						}

						transInfoMap.get(32770).clear();

						if (uploadThread != null && uploadThread.getTransPortInfos() != null) {
							uploadThread.getTransPortInfos().clear();
						}
					}

					// 移除线程列表错误的对象

					if (uploadThread != null) {

						if (uploadThread.getTransPortInfos().contains(info)) {

							uploadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + uploadThread.getTransPortInfos().size());
						}

						if (uploadThread.getTransPortInfos().size() == 0) {

							Log.d("TransPortManager", "\u4e0a\u4f20\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							uploadThread = null;
						} else {
							// 线程未结束, 恢复

							uploadThread.resumeThread();
						}
					}

					// 通知上传完成
					if (transListener != null) {
						transListener.onUploadFinished();
					}
				} else if (type == 1048576) {

					// For downloads, downloadingInfo is likewise left as it is.
					TransPortInfo info = findTransInfo(acid, 36866, 0);

					if (info != null) {
						transInfoMap.get(36866).remove(info);
					}

					if (info != null) {
						info.setState(36867);

						if (transInfoMap.containsKey(36867)) {
							transInfoMap.get(36867).add(info);
						} else {
							List<TransPortInfo> list = new ArrayList<TransPortInfo>();
							list.add(info);

							transInfoMap.put(36867, list);
						}
					}

					if (!NetWorkUtils.isNetworkAvailable(context)) {

						List<TransPortInfo> list = transInfoMap.get(36866);
						for (int i = 0; i < list.size(); i++) {
							TransPortInfo acInfo = list.get(i);
							acInfo.setState(36867);

							transInfoMap.get(36867).add(acInfo);
						}

						transInfoMap.get(36866).clear();

						if (downloadThread != null && downloadThread.getTransPortInfos() != null) {
							downloadThread.getTransPortInfos().clear();
						}
					}

					// 移除线程列表错误的对象

					if (downloadThread != null) {

						if (downloadThread.getTransPortInfos().contains(info)) {

							downloadThread.getTransPortInfos().remove(info);

							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5220\u9664\u5df2\u6210\u529f\u961f\u5217! \u5269\u4f59\u961f\u5217 = " + downloadThread.getTransPortInfos().size());
						}

						if (downloadThread.getTransPortInfos().size() == 0) {

							Log.d("TransPortManager", "\u4e0b\u8f7d\u7ebf\u7a0b\u5df2\u7ed3\u675f");
							downloadThread = null;
						} else {
							// 线程未结束, 恢复

							downloadThread.resumeThread();
						}
					}

					// 通知下载完成
					if (transListener != null) {
						transListener.onDownloadFinished();
					}
				}
			}

			notifyTransStatus();

			Log.d("TransPortManager", "OnError");
		}
	};

	/**
	 * Receives the type code and message built by notifyTransStatus: 1, -1, 32772, 36868 or 0.
	 */
	public interface TransInfoCallBack {
	
		public void onTransStatus(int state, String message);
	}

	/**
	 * Linear search of one bucket by actId that returns the first match, or null when the bucket
	 * is missing or has no match; a completeSize of 0 or more overwrites the task's progress, and
	 * a negative one leaves it.
	 */
	public TransPortInfo findTransInfo(int actId, int transState, int completeSize) {
	
		if (transInfoMap.containsKey(transState)) {
	
			List<TransPortInfo> list = transInfoMap.get(transState);
	
			for (int i = 0; i < list.size(); i++) {
	
				if (actId == list.get(i).getActId()) {
	
					if (completeSize >= 0) {
						list.get(i).setProgress(completeSize);
					}
	
					return list.get(i);
				}
			}
		}
	
		return null;
	}

	/**
	 * Null is ignored, but duplicates are not, so a callback added twice is notified twice per
	 * notifyTransStatus.
	 */
	public void addCallBack(TransInfoCallBack callBack) {
	
		if (callBack != null) {
	
			callBacks.add(callBack);
		}
	}

	/**
	 * Removes only the first occurrence of the callback.
	 */
	public void removeCallBack(TransInfoCallBack callBack) {
	
		if (callBacks.contains(callBack)) {
	
			callBacks.remove(callBack);
		}
	}

	/**
	 * Called by cloudListener after each upload or download completes, fails or becomes invalid
	 * outside editing mode, once for each task event rather than once per batch.
	 */
	public interface TransListener {
	
		/** 上传完成 */
		public void onUploadFinished();
	
		/** 下载完成 */
		public void onDownloadFinished();
	}
}
