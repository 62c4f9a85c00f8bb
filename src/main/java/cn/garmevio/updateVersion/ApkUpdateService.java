/*
 * Checks a server for a newer app build, downloads the package to external storage, and uses
 * broadcasts to ask the main activity whether to update or install. onCreate runs init, which
 * registers UpdateReceiver and, two seconds later, starts CheckRunnable on a worker thread.
 * checkUpdate parses the reply and fills versionDir, apkPath, newVersion and downloadUrl for the
 * later steps. Activity replies reach UpdateReceiver, which either starts UpdateRunnable to
 * download through downloadApk or launches the installer. Worker threads report back through
 * handler messages 0, 1 and 2, and the flags and state fields are shared between those threads and
 * the receiver.
 */
package cn.garmevio.updateVersion;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkUpdateService extends Service{
	private Context context;
	private UpdateReceiver updateReceiver;
	private String logTag = "ApkUpdateService";
	
	/**
	 * Appended to versionDir to form the package path; the leading slash supplies the separator.
	 */
	private final String apkFileName = "/jane.apk";
	private String apkPath = null;

	private Handler handler;
	/**
	 * Set by an app_exit command. While it is true, a finished check sends no prompt, and a
	 * successful download stops the service instead of asking to install.
	 */
	private boolean exitRequested = false;
	private boolean checkFinished = false;
	private boolean updateAvailable = false;
	private String newInfo = "";

	private String saveDir = null;
	private String versionDir = null;
	private String newVersion = null;
	private String downloadUrl = "";
	private String checkUrl;
	private String clientVersion = "";
	private String updateVersion = "0";
	/**
	 * Download progress: 3 while downloadApk runs, 4 after a complete download, and 5 initially,
	 * on restart or after a failed download.
	 */
	private int state = 5;

	public ApkUpdateService() {
		// Created in the constructor, so it is bound to the constructing thread's looper. Worker
		// threads send message codes here instead of stopping the service themselves.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Download succeeded: ask the activity to install unless it has requested an
					// exit.
					case 0:
						if (exitRequested) {
							shutdownService();
						} else {
							sendQueryInstall();
						}
						break;
					// Download failed: obj carries an optional reason from UpdateRunnable. It is
					// prefixed with a fixed failure text before being broadcast to the activity as
					// download_fail.
					case 1:
						String info = (String) msg.obj;
						if (info != null && info.length() > 0) {
							info = "更新下载失败," + info;
						} else {
							info = "更新下载失败.";
						}
						Intent intent = new Intent();
						intent.setAction("cn.garmevio.janePlus.MainActivity");
						intent.putExtra("cmd", "download_fail");
						intent.putExtra("info", info);
						context.sendBroadcast(intent);
						shutdownService();
						break;
					// Sent for no update, a failed check or an explicit exit command; every branch
					// ends the service.
					case 2:
						Log.i(logTag, "--没有更新退出更新服务--");
						shutdownService();
						break;
					default:
						shutdownService();
						break;
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Passing the service as the context ties the receiver registration and broadcasts to it;
		// init does not read the intent argument.
		init(ApkUpdateService.this,null);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {

	}
	/**
	 * 初始化并检查更新版本
	 */
	public void init(Context context , Intent intent) {
		this.context = context;
		this.checkFinished = false;
		checkUrl = cn.garmevio.apiManage.APIConfig.host("http://update.example") + "/andupdate/update_jk.php" ;
		PLog.logVerbose("update", "mCheckUrl = " + checkUrl);
		// 注册广播
		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.garmevio.updateVersion.ApkUpdateService");
		// Only senders holding the given permission can deliver commands to UpdateReceiver.
		this.context.registerReceiver(updateReceiver, intentFilter, "cn.garmevio.janeplus.permission.UPDATE", null);

		// External storage is used only if it is mounted and the update folder exists or can be
		// created. Otherwise saveDir stays null and the service stops without checking.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath();
			sdcardPath += "/PocoJanePlus/appdata/update";
			boolean exist = true;
			File dir = new File(sdcardPath);
			if (!dir.exists()) {
				if (true != dir.mkdirs()) {
					exist = false;
				}
			}
			if (exist) {
				this.saveDir = sdcardPath;
			}
		}

		if (this.saveDir == null) {
			shutdownService();
		} else {
			// 2s后开启更新线程
			Log.i(logTag, "onCreateCheckRunnable");
			Handler checkHandler = new Handler();
			Runnable checkRunnable = new Runnable() {
				@Override
				public void run() {
					new Thread(new CheckRunnable()).start();
				}
			};
			// The delay gives onStartCommand, which follows onCreate on the main thread, time to
			// store the app_ver and app_update_ver extras before CheckRunnable reads clientVersion
			// and updateVersion.
			checkHandler.postDelayed(checkRunnable, 2000); // 延时2s
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		exitRequested = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing extras fall back to an empty string and "0", so the query string and
				// version parsing never see null.
				clientVersion = bundle.getString("app_ver");
				updateVersion = bundle.getString("app_update_ver");
				if (clientVersion == null)
					clientVersion = "";
				else {
					// A client version containing this marker switches the check to another server
					// script. This must happen before CheckRunnable appends its query to checkUrl.
					if(clientVersion.contains("88.8.8")){
						checkUrl = cn.garmevio.apiManage.APIConfig.host("http://update.example") + "/andupdate/update_jk_off.php" ;
					}
				}
				if (updateVersion == null)
					updateVersion = "0";
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		try {
			context.unregisterReceiver(updateReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Ending the process after unregistering the receiver also ends any running check or
		// download thread.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void shutdownService() {
		Log.i(logTag, "--ApkUpdateService stop()--");
		stopSelf();
	}

	private void sendQueryUpdate() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.janePlus.MainActivity");
		intent.putExtra("cmd", "query_update");
		intent.putExtra("info", newInfo);
		intent.putExtra("ver", newVersion);
		context.sendBroadcast(intent);
	}

	private void sendQueryInstall() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.janePlus.MainActivity");
		intent.putExtra("cmd", "query_install");
		context.sendBroadcast(intent);
	}

	private void sendUpdateFail() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.janePlus.MainActivity");
		intent.putExtra("cmd", "update_fail");
		context.sendBroadcast(intent);
	}

	private void sendUpdateNo() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.janePlus.MainActivity");
		intent.putExtra("cmd", "update_no");
		context.sendBroadcast(intent);
	}

	class CheckRunnable implements Runnable {
		@Override
		public void run() {
			String urlParam = "os_ver=" + Build.VERSION.RELEASE;
			urlParam += "&update_ver=" + updateVersion;
			urlParam += "&cpu=" + Build.CPU_ABI;
			urlParam += "&client_ver=" + clientVersion;

			// The random value makes each request URL distinct; it is appended to the query built
			// above.
			checkUrl += "?" + urlParam + "&random=" + Math.random();

			Log.i(logTag,"updateUrl:"+ checkUrl);

			Log.i(logTag, "CheckRunnable_mCheckUrl");

			checkFinished = false;
			// checkUpdate returns status and info. The status is "yes" when the server version is
			// newer, "fail" on a non-200 reply or an I/O error, and otherwise "no".
			String[] result = checkUpdate(checkUrl, updateVersion);
			checkFinished = true;
			// Only a yes result records the update and its info, which later app_live prompts
			// reuse.
			if (result[0] == "yes") {
				updateAvailable = true;
				// [0] -> yes/no
				// [1] -> new info
				newInfo = result[1];
				// checkUpdate sets versionDir. A package left by an earlier complete download
				// skips straight to the install prompt.
				File apkFile = new File(versionDir + apkFileName);
				Log.i(logTag, "apkFile+" + apkFile.getPath());
				// With an exit requested, no prompt is sent and control falls through to message
				// 2, which stops the service.
				if (!exitRequested) {
					if (apkFile.exists()) {
						Log.i(logTag, "queryInstall()+查询安装");
						sendQueryInstall();
						return;
					}
					Log.i(logTag, "queryUpdate()+检测更新");
					sendQueryUpdate();
					return;
				}
			} else if (result[0].equals("fail")) {
				Log.i(logTag, "queryUpdate()+检测失败");
				sendUpdateFail();
			} else {
				Log.i(logTag, "queryUpdate()+发送无版本更新广播");
				sendUpdateNo();
			}
			Log.i(logTag, "--没有更新，退出服务");
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	}

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is built. what starts as 1 (failure) and becomes 0 only after
		 * a download with a positive size, so any exception or incomplete download reports
		 * failure.
		 */
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			message.what = 1;
			try {
				File dir = new File(versionDir);
				if (!dir.exists()) {
					if (true == dir.mkdirs()) {
					}
				}

				File apkFile = new File(apkPath);
				if (apkFile != null) {
					// downloadUrl was filled by checkUpdate; the random query makes each download
					// URL distinct.
					downloadUrl += "?" + Math.random();
					state = 3;
					long fileSize = downloadApk(downloadUrl, apkFile);
					if (fileSize > 0) {
						state = 4;
						message.what = 0;
					} else {
						state = 5;
					}
				}
			} catch (Exception e) {
				// Only two exception messages map to a user-facing reason: storage full, and the
				// text downloadApk throws on HTTP 404. Any other failure leaves obj null, which
				// the handler turns into the plain failure text.
				String errorMsg = e.getMessage();
				if (errorMsg != null) {
					if (errorMsg.equals("No space left on device")) {
						message.obj = "存储卡空间不足!";
					} else if (errorMsg.equals("can't connect server")) {
						message.obj = "连接服务器失败!";
					}
				}
			}
			handler.sendMessage(message);
		}
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("cmd");
			if (cmd == null) {
				return;
			}
			// Commands are matched with contains in this order, so app_exit and app_live are
			// tested before the bare exit branch, which would also match app_exit.
			if (cmd.contains("download")) {
				Log.i(logTag, "UpdateReceiver_开始下载最新版的apk");
				startDownload();
			} else if (cmd.contains("install")) {
				Log.i(logTag, "UpdateReceiver_install");
				// apkPath comes from the most recent checkUpdate run.
				installApk(apkPath);
				shutdownService();
			} else if (cmd.contains("app_exit")) {
				Log.i(logTag, "UpdateReceiver_app_exit");
				exitRequested = true;
			} else if (cmd.contains("app_live")) {
				Log.i(logTag, "UpdateReceiver_app_live");
				exitRequested = false;
				// On app_live the prompt is repeated: install if the download finished. Otherwise,
				// once the check is done and no download is running, it asks about the update
				// again or stops when none is available.
				if (state == 4) {
					sendQueryInstall();
				} else if (checkFinished && state != 3) {
					if (updateAvailable == true) {
						sendQueryUpdate();
					} else {
						shutdownService();
					}
				}
			} else if (cmd.contains("exit")) {
				Log.i(logTag, "UpdateReceiver_exit");
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}
	}

	private void startDownload() {
		// Resetting state means a retried download starts from the not-downloaded value.
		state = 5;
		new Thread(new UpdateRunnable()).start();
	}

	/**
	 * Streams the URL into a temporary file in versionDir and renames it to apkFile only when the
	 * bytes read equal Content-Length or the length is unknown (-1). Returns the bytes written, or
	 * -1 when the sizes differ. Exceptions reach UpdateRunnable after the connection and streams
	 * are closed.
	 */
	public long downloadApk(String urlStr, File apkFile) throws Exception {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		boolean result = false;
		long size = 0;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			int fileSize = conn.getContentLength();

			// A 404 is reported with the message that UpdateRunnable maps to a connection failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("can't connect server");
			}
			is = conn.getInputStream();

			String cacheFileName = versionDir + "/jane.tmp";
			File cacheFile = new File(cacheFileName);
			fos = new FileOutputStream(cacheFile, false);

			int count;
			int downloaded = 0;
			double percent;
			byte[] buffer = new byte[4 * 1024];
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
				downloaded += count;
				percent = (downloaded * 100 / fileSize);
				if(percent % 5 == 0) {

				}
			}
			fos.close();
			// Example: with Content-Length 1048576 and 1048576 bytes read, the file is renamed and
			// 1048576 is returned. If only 1000000 bytes are read, the temporary file stays and -1
			// is returned.
			if (fileSize < 0 || downloaded == fileSize) {
				cacheFile.renameTo(apkFile);
				result = true;
				size = downloaded;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return (result == true) ? size : -1;
	}

	/**
	 * Fetches the check URL, decodes the body as GBK and extracts the first ver, url and info
	 * sections by plain index search. As side effects it sets newVersion, versionDir, apkPath and
	 * downloadUrl, which CheckRunnable, UpdateRunnable and installApk rely on.
	 */
	public String[] checkUpdate(String url, String cur_ver) {
		URL requestUrl = null;
		try {
			requestUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The status defaults to "no", which is also returned for a malformed URL.
		String[] result = new String[]{"no", "", ""};
		if (requestUrl != null) {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) requestUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					InputStreamReader reader = new InputStreamReader(is, "GBK");
					BufferedReader br = new BufferedReader(reader);
					String line = "";
					StringBuffer buffer = new StringBuffer();
					while ((line = br.readLine()) != null) {
						buffer.append(line).append("\n");
					}
					br.close();
					reader.close();
					is.close();
					String document = buffer.toString();
					if (buffer != null) {
						String TAG_VER = "<ver>";
						String TAG_VER2 = "</ver>";
						int tagStart = document.indexOf(TAG_VER);
						int tagEnd = document.indexOf(TAG_VER2);
						if (tagStart != -1 && tagEnd != -1) {
							String new_ver = document.substring(tagStart + TAG_VER.length(), tagEnd);
							new_ver = trimNewlines(new_ver);

							Log.i(logTag, " checkUpdate() new_ver= " + new_ver);
							// Dotted versions are compared as versionToLong values against
							// clientVersion. For example, server 1.2.3 gives 200020003 and client
							// 1.2.0 gives 200020000, so the result is "yes". newVersion holds the
							// numeric form, while versionDir keeps the text.
							if (new_ver.contains(".")) {
								Log.i(logTag, " new_ver.contains(\".\") ");
								long new_ver_long = versionToLong(new_ver);
								long cur_ver_long = versionToLong(clientVersion);
								newVersion = new_ver_long + "";
								versionDir = saveDir + "/" + new_ver;
								apkPath = versionDir + apkFileName;
								if (new_ver_long > cur_ver_long) {
									result[0] = "yes";
								}
							} else {
								// A plain number is compared directly with cur_ver, the
								// app_update_ver extra, which defaults to "0"; here newVersion
								// keeps the text.
								Log.i(logTag, " !new_ver.contains(\".\") ");
								newVersion = new_ver;
								versionDir = saveDir + "/" + new_ver;
								apkPath = versionDir + apkFileName;
								long new_ver_long = Long.parseLong(new_ver);
								long cur_ver_long = Long.parseLong(cur_ver);
								if (new_ver_long > cur_ver_long) {
									result[0] = "yes";
								}
							}
						}

						String TAG_URL = "<url>";
						String TAG_URL2 = "</url>";
						tagStart = document.indexOf(TAG_URL);
						tagEnd = document.indexOf(TAG_URL2);
						if (tagStart != -1 && tagEnd != -1) {
							String new_url = document.substring(tagStart + TAG_URL.length(), tagEnd);
							new_url = trimNewlines(new_url);
							downloadUrl = new_url;
						}

						String TAG_INFO = "<info>";
						String TAG_INFO2 = "</info>";
						tagStart = document.indexOf(TAG_INFO);
						tagEnd = document.indexOf(TAG_INFO2);
						if (tagStart != -1 && tagEnd != -1) {
							String new_info = document.substring(tagStart + TAG_INFO.length(), tagEnd);
							new_info = trimNewlines(new_info);
							result[1] = new_info;
						}

						Log.i(logTag, "CheckRunnable+ " + result[0]);
						Log.i(logTag, "CheckRunnable+ " + result[1]);
						Log.i(logTag, "CheckRunnable+ " + downloadUrl);
					}
				} else {
					// Any status other than 200 marks the check as failed.
					result[0] = "fail";
				}

				conn.disconnect();
			} catch (IOException e) {
				result[0] = "fail";
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return result;
	}

	/**
	 * Cuts the version at the first underscore, then encodes major.minor.patch as major*200000000
	 * + minor*10000 + patch. For example, "2.5.1_b" gives 400050001 and "2.5" gives 400050000. A
	 * string without a dot returns 0.
	 */
	private long versionToLong(String version) {
		long result = 0;
		Log.i(logTag, " version2long version111= " + version);
		if (version.contains(".")) {
			int pos = version.indexOf("_");
			if (pos != -1)
				version = version.substring(0, pos);
			Log.i(logTag, " version2long version222= " + version);
			String[] parts = version.split(".");
			if (parts == null) {
				Log.i(logTag, " version2long str==null ");
			}
			int pos1 = version.indexOf(".");
			int pos2 = version.lastIndexOf(".");
			if (pos1 != -1 && pos2 != -1) {
				result += Long.parseLong(version.substring(0, pos1)) * 200000000;
				if (pos2 > pos1) {
					result += Long.parseLong(version.substring(pos1 + 1, pos2)) * 10000;
					result += Long.parseLong(version.substring(pos2 + 1, version.length()));
				} else {
					result += Long.parseLong(version.substring(pos1 + 1, version.length())) * 10000;
				}
			}
			Log.i(logTag, " version2long ver =  " + result);
		}
		return result;
	}

	/**
	 * Drops one leading CR or LF, or both characters of a leading CRLF. For strings longer than
	 * three characters it also drops a final LF and a CR just before the last character. Example:
	 * "\r\n1.2\r\n" (length 7) gets start 2 and end 5, giving "1.2".
	 */
	private String trimNewlines(String string) {
		if (string == null) {
			return string;
		}
		int length = string.length();
		if (length == 0) {
			return string;
		}
		int len = length - 1;
		int start = 0;
		int end = len + 1;

		if (string.charAt(0) == '\r' || string.charAt(0) == '\n') {
			start++;
		}
		if (len > 0 && string.charAt(1) == '\n' && string.charAt(0) == '\r') {
			start++;
		}

		if (len > 2) {
			if (string.charAt(len) == '\n') {
				end--;
			}
			if (string.charAt(len - 1) == '\r') {
				end--;
			}
		}
		return (start != 0 || end != len) ? string.substring(start, end) : string;
	}

	/**
	 * Opens the downloaded package with the system handler for the package-archive MIME type.
	 * NEW_TASK is required because the start comes from a non-activity context.
	 */
	private void installApk(String apkPath) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
