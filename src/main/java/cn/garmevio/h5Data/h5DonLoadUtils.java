/*
 * Downloads one resource file over HTTP in an AsyncTask and stores it at a fixed path under the
 * storage folder, writing into a sibling file with a tmp suffix and renaming it onto the target
 * only after a 200 response. The static resType must be set before the task runs, since it picks
 * the target; the inner task reads the outer instance's callback and url. A non-null callback
 * hears onStart, progress percentages, then onSuccess or onFail, all on the UI thread.
 */
package cn.garmevio.h5Data;

import android.os.AsyncTask;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.blankj.utilcode.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * h5资源下载
 *
 */
public class h5DonLoadUtils {
	private static String TAG = "FontsResDonLoad";

	/**
	 * Any value other than the three RES_TYPE constants, including the default -1, leaves the
	 * target path null, and the task returns false without downloading.
	 */
	public static int resType = -1;
	public static int RES_TYPE_MUSIC = 0;
	public static int RES_TYPE_SUIT = 1;
	public static int RES_TYPE_SUIT_ALT = 2;


	public interface DownCallback {
		void onStart();

		void onProgress(int progress);

		void onSuccess();

		void onFail();
	}

	public String url;
	private DownCallback callback;

	//下载文件，边下边存
	public class DownloadRes extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onStart();
			}
		}

		/**
		 * Reads only params[0] as the URL and returns true once the server answered 200, the body
		 * was handled as below and renameTmpFile ran without throwing.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			String downloadUrl = params[0];
			String localPath = null;
			if (resType == RES_TYPE_MUSIC) {
				localPath = Utils.getStoragePath() + "//PocoJanePlus/appdata/music/music.json";
			} else if (resType == RES_TYPE_SUIT) {
				localPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits//" + SuitsConstant.packageJsonName;
			} else if (resType == RES_TYPE_SUIT_ALT) {
				localPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits//" + SuitsConstant.themeJsonName;
			}
			boolean res = false;

			// A temp file left from an earlier run is removed first; if that fails, the check
			// below ends the task with false.
			if (FileUtils.existsOnSdCard(localPath + "tmp")) {
				boolean deleted = FileUtils.deleteFolderByPath(localPath + "tmp");
				PLog.logVerbose(TAG, "id --> 下载之前删除可能存在的临时文件  filePath+ tmp--》" + localPath + "tmp" + "" + "  res --> " + deleted);
			}

			if (localPath != null) {
				File mfile = new File(localPath);
				if (!mfile.getParentFile().exists()) {
					mfile.getParentFile().mkdirs();
				}
			}

			if (downloadUrl != null && localPath != null) {
				File tmpFile = new File(localPath + "tmp");
				// If the temp file still exists, it could not be deleted and the task reports failure.
				if (!tmpFile.exists()) {
					try {
						// createNewFile returning false fails the task at once; if it throws, the
						// error is printed and the download still goes ahead.
						if(!tmpFile.createNewFile()){
							return false;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The temp file was just created, so cacheSize is 0; a Content-Length of 0
					// therefore skips reading and still renames the empty file as a success, while
					// an unknown length (-1) is read in full.
					long cacheSize = tmpFile.length();

					HttpURLConnection conn = null;
					InputStream inputStream = null;
					FileOutputStream fos = null;
					try {
						conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
						conn.setRequestMethod("GET");
						// Timeouts are in milliseconds, 40 s to connect and 90 s per read; a
						// timeout throws into the catch below and the task fails.
						conn.setConnectTimeout(40000);
						conn.setReadTimeout(90000);
						conn.setDoInput(true);
						conn.connect();
						boolean r = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
						if (r) {
							int allSize = conn.getContentLength();
							if (cacheSize != allSize) {
								inputStream = conn.getInputStream();
								ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024 * 10];
								int len = 0;
								int downloaded = 0;
								fos = new FileOutputStream(localPath + "tmp");
								while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
									downloaded += len;
									if (allSize > 0) {
										// Whole percent: with allSize 20480 and 10240 bytes read,
										// 0.5 * 100 gives 50; nothing is published when the length
										// is unknown.
										int progress = (int) (((float) downloaded / allSize) * 100);
										publishProgress(progress);
									}
									fos.write(buffer, 0, len);
								}
								fos.close();

								arrayOutputStream.close();
								inputStream.close();
							}

							renameTmpFile(url, localPath);
							res = true;
						}
					} catch (Exception e) {
						PLog.logVerbose(TAG, "id --> Exception e");
						e.printStackTrace();
						PLog.logVerbose(e.getMessage());
					} finally {
						CloseUtils.closeIO(fos);
						CloseUtils.closeIO(inputStream);
						if (conn != null) {
							conn.disconnect();
						}
					}

					// Any failure removes the temp file, so no partial download is left beside the
					// target.
					if (!res) {
						deleteTmpFile(localPath);
					}

					return res;
				} else {
					PLog.logVerbose("zero5", "临时文件无法删除 下载失败");
					res = false;
					return res;
				}
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (callback != null) {
				callback.onProgress(values[0]);
				PLog.logVerbose(TAG, "id --> " + "mDownCallback.downing( " + values[0] + "); ");
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (callback != null) {
				if (aBoolean) {
					callback.onSuccess();
				} else {
					callback.onFail();
					PLog.logVerbose(TAG, "id --> " + " mDownCallback.fail()");
				}
			}
		}
	}

	//下载成功
	public static void renameTmpFile(String oldPath, String path) {
		FileUtils.renameFile(path + "tmp", path);
	}

	//下载失败
	public static void deleteTmpFile(String path) {
		FileUtils.deleteByPath(path + "tmp");
	}
}
