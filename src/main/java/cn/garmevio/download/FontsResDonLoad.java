/*
 * Downloads the first resource of a TemplatePreview into its style JSON directory and records the
 * local path. Both paths write to a file named after the URL's last segment plus "tmp". On
 * success, finishDownload renames that file, points the resource info at it, clears the
 * need-download flag and saves the preview; on failure, onDownloadFailed sets the flag again. The
 * static download method does this synchronously through DownloadUtils. Constructing an instance
 * starts an AsyncTask that streams the file itself and reports start, progress and result to the
 * DownCallback on the UI thread.
 */
package cn.garmevio.download;

import android.os.AsyncTask;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FontsResDonLoad {

	private static String tag = "FontsResDonLoad";

	/**
	 * Also read by the task's worker thread, which passes this same object to finishDownload or
	 * onDownloadFailed.
	 */
	public TemplatePreview preview = null;
	private DownCallback callback = null;

	public FontsResDonLoad(TemplatePreview preview, DownCallback callback) {

		this.preview = preview;
		this.callback = callback;

		// onPreExecute runs inside execute, so only the callback passed here can receive onStart;
		// setCallback affects only later progress and result calls.
		new DownloadRes().execute(new TemplatePreview[]{this.preview});

	}

	public void setCallback(DownCallback callback) {
		this.callback = callback;
	}

	/**
	 * Runs on the caller's thread and returns true only when DownloadUtils reports success; a
	 * missing list, first entry, URL or style path returns false without touching the preview
	 * flags.
	 */
	public static boolean download(TemplatePreview preview) {
		boolean result = false;
		//下载资源
		String url = null;
		if (preview.getRes_arr() != null && !preview.getRes_arr().isEmpty() && preview.getRes_arr().get(0) != null) {
			url = preview.getRes_arr().get(0).getInfo();
		}
		String fileName = url != null ? url.substring(
				url.lastIndexOf("/") + 1,
				url.length()
		) : null;
		if (url != null && preview.getStyleJsonPath() != null && fileName != null) {

			//下载
			String preFilePath = preview.getStyleJsonPath() + fileName;

			//如果已经存在这个文件，删除
			if (FileUtils.existsOnSdCard(preFilePath + "tmp")) {
				FileUtils.deleteFolderByPath(preFilePath + "tmp");
			}

			String styleUrl = url;

			//执行下载
			boolean copyResult = DownloadUtils.downloadWithRetryFromBase(styleUrl, preview.getStyleJsonPath(), fileName + "tmp", "http://assets.example", 4);
			if (copyResult) {//下载成功，更新信息

				//下载成功，更新数据库
				finishDownload(
						preview,
						preFilePath
				);
				//下载成功
				result = true;
			} else {//下载失败
				//失败
				onDownloadFailed(preview);
			}
		}
		return result;
	}

	public static void finishDownload(TemplatePreview preview, String preFilePath) {
		//下载成功，更新库
		FileUtils.renameFile(preFilePath + "tmp", preFilePath);
		// The name is derived again from the URL still stored in the first resource, before
		// setInfo below replaces it with the local path.
		String fontUrl = preview.getRes_arr().get(0).getInfo();
		String fileName = fontUrl.substring(
				fontUrl.lastIndexOf("/") + 1,
				fontUrl.length()
		);
		String loaclPath = preview.getStyleJsonPath() + fileName;
		preview.getRes_arr().get(0).setInfo(loaclPath);
		preview.setNeedDown(false);
		preview.mFontsResDonLoad = null;
		TemplatePreviewUtils.updatePreview(preview);
	}

	/**
	 * The temp file is left in place here and is deleted at the start of the next attempt.
	 */
	public static void onDownloadFailed(TemplatePreview preview) {
		preview.setNeedDown(true);
		preview.mFontsResDonLoad = null;
	}

	/**
	 * Raw AsyncTask: the overrides cast the Object parameters to TemplatePreview[], Integer[] and
	 * Boolean and forward them to the typed helpers below.
	 */
	public class DownloadRes extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			return downloadFile((TemplatePreview[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			onResult((Boolean) o);
		}

		@Override
		protected void onProgressUpdate(Object[] objects) {
			updateProgress((Integer[]) objects);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onStart();
			}
		}

		/**
		 * Runs on the worker thread and assumes the resource list has a first entry; a null URL
		 * returns false without calling onDownloadFailed.
		 */
		protected Boolean downloadFile(TemplatePreview... params) {

			TemplatePreview preView = params[0];

			//下载资源
			String url = preView.getRes_arr().get(0).getInfo();
			String fileName = url != null ? url.substring(
					url.lastIndexOf("/") + 1,
					url.length()
			) : null;
			String preFilePath = preView.getStyleJsonPath() + fileName;

			//如果已经存在这个文件，删除
			if (FileUtils.existsOnSdCard(preFilePath + "tmp")) {
				FileUtils.deleteFolderByPath(preFilePath + "tmp");
			}

			if (url != null && preFilePath != null) {
				File file = new File(preFilePath + "tmp");
				if (!file.exists()) {
					try {
						// If createNewFile throws, the error is only printed and the download
						// still proceeds.
						if (!file.createNewFile()) {
							return false;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					//临时文件无法删除，视为失败
					return false;
				}
				// The file was just created, so this is normally 0.
				long donwloadSize = file.length();
				int downloadPercent = 0;
				HttpURLConnection urlConn = null;
				try {
					URL url0 = new URL(url);
					urlConn = (HttpURLConnection) url0.openConnection();
					urlConn.setRequestMethod("GET");
					// Allows 40 seconds to connect and 90 seconds waiting on each read.
					urlConn.setConnectTimeout(40000);
					urlConn.setReadTimeout(90000);
					urlConn.setDoInput(true);
					urlConn.connect();
					// Any other status falls through to disconnect, onDownloadFailed and false.
					if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						int fileSize = urlConn.getContentLength();
						// The body is copied only when the server length differs from the local
						// size; with an empty local file and a reported length of 0, the copy is
						// skipped yet the download still counts as finished.
						if (donwloadSize != fileSize) {
							InputStream inputStream = urlConn.getInputStream();
							//下载
							ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
							int len;
							int readSize = 0;
							byte arr[] = new byte[1024 * 10];
							FileOutputStream sos = null;
							try {
								sos = new FileOutputStream(preFilePath + "tmp");
								//循环下载
								while ((len = inputStream.read(arr, 0, 1024 * 10)) != -1) {
									readSize += len;
									// 5120 of 20480 bytes gives 25. getContentLength returns -1 when
									// the length is unknown, and then no progress is published.
									if (fileSize > 0) {
										downloadPercent = (int) (((float) readSize / (float) fileSize) * 100);
										publishProgress(new Integer[]{downloadPercent});
									}
									sos.write(arr, 0, len);
								}
							} finally {
								// The nested finally closes the input stream even if closing the
								// file throws.
								try {
									if (sos != null) {
										sos.close();
									}
								} finally {
									byteArr.close();
									inputStream.close();
								}
							}
						}
						//下载成功，更新数据库
						finishDownload(
								preview,
								preFilePath
						);
						//下载成功
						return true;
					}
				} catch (Exception e) {
					// Any exception, including timeouts and write errors, ends in onDownloadFailed
					// and false.
					e.printStackTrace();
					PLog.logVerbose(e.getMessage());
				} finally {
					// This also runs on success, after finishDownload has already renamed the
					// file.
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
				//下载失败
				onDownloadFailed(preview);
				return false;
			}
			return false;
		}

		/**
		 * Runs on the UI thread and forwards only the first value of each publish.
		 */
		protected void updateProgress(Integer... progresses) {
			super.onProgressUpdate(progresses);
			if (callback != null) {
				callback.onProgress(progresses[0]);
			}
		}

		/**
		 * Runs on the UI thread; false covers both a null URL and a failed transfer, so onFailure
		 * cannot tell them apart.
		 */
		protected void onResult(Boolean result) {
			super.onPostExecute(result);
			if (callback != null) {
				if (result) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		}

	}
}
