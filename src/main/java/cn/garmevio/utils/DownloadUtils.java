package cn.garmevio.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
	/**
	 * 下载文件
	 * 
	 * @param urlPath
	 *            下载的URL地址
	 * @param cachePath
	 *            缓存路径
	 * @param filePath
	 *            docPath or a complete path
	 * @return 如果下载成功返回true，否则false
	 */
	public static boolean downloadFile(String urlPath, String cachePath, String filePath) {
		// All three arguments must be non-null. Any null returns false without touching the disk.
		boolean result = urlPath != null && cachePath != null && filePath != null;
		if(result) {
			File f = new File(cachePath);
			if(f.exists() || f.mkdirs()) {
				// A filePath that does not contain cachePath is appended directly, so cachePath
				// needs its own trailing separator.
				if(!filePath.contains(cachePath)) filePath = cachePath + filePath; // 说明是docPath
				f = new File(filePath);
				// An existing file counts as already downloaded and is neither fetched again nor
				// checked.
				if(f.exists()) {
					result = true;
				} else {
					try {
						if(!f.createNewFile()) {
							return false;
						}
					} catch(IOException e) {
						e.printStackTrace();
					}
					// The file was just created, so old_len is normally 0. The body is skipped
					// only when the reported Content-Length equals it.
					long old_len = f.length();

					try
					{
						URL url = new URL(urlPath);
						HttpURLConnection con = (HttpURLConnection)url.openConnection();
						con.setRequestMethod("GET");
						// Connect and read each time out after 3 * 60 * 1000 = 180000 ms.
						con.setConnectTimeout(3 * 60 * 1000);
						con.setReadTimeout(3 * 60 * 1000);
						con.setDoInput(true);
						con.connect();

						// A status other than 200, or any exception, falls through to deleting the
						// file and returning false.
						if(con.getResponseCode() == HttpURLConnection.HTTP_OK) //判断请求的状态
						{
							if(old_len != con.getContentLength()) {
								InputStream inputStream = null;
								try {
									inputStream = con.getInputStream();
									ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
									//读取大小
									int size = 0;
									//读取缓存
									byte[] buffer = new byte[1024 * 10];
									FileOutputStream fos = new FileOutputStream(filePath);
									try {
										//利用输出流写入字节
										while((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
											fos.write(buffer, 0, size);
										}
										fos.flush();
									} finally {
										fos.close();
									}
									outputstream.close();
								} finally {
									try {
										//关闭输入流
										if(inputStream != null) inputStream.close();
									} finally {
										con.disconnect();
									}
								}
								return true;
							}
							return true;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// 下载失败，删除已创建的文件
					FileUtils.deleteFile(f);
					result = false;
				}
			} else result = false;
		}

		return result;
	}

	/**
	 * 下载文件
	 * 
	 * @param urlPath
	 *            下载的URL地址
	 * @param filePath
	 *            docPath or a complete path
	 * @return 如果下载成功返回true，否则false
	 */
	public static boolean downloadFileToDir(String urlPath, String filePath)
	{
		boolean result = urlPath != null && filePath != null;
		if(result) {
			// The parent directory becomes the cache path, so filePath always contains it. A bare
			// file name has no parent, and the call returns false.
			result = downloadFile(urlPath, new File(filePath).getParent(), filePath);
		}
		return result;
	}

	/**
	 * 下载文件，有域名重试的机制
	 * @param urlPath
	 *            下载的URL地址
	 * @param filePath
	 *            docPath or a complete path
	 * @param retryBaseUrl 重试域名
	 * @param retryCount 重试次数
	 * @return 如果下载成功返回true，否则false
	 */
	public static boolean downloadWithRetry(String urlPath, String filePath, String retryBaseUrl, int retryCount)
	{
		if(urlPath == null || filePath == null) {
			return false;
		}
		
		String baseUrl = null;
		if(urlPath.contains(".garmevio.cn")){
			// baseUrl keeps everything up to and including the first ".garmevio.cn".
			baseUrl = urlPath.substring(0,urlPath.indexOf(".garmevio.cn") + ".garmevio.cn".length());
		}
		String nextUrl = urlPath;
		do{
			if(downloadFileToDir(nextUrl,filePath)){
				return true;
			}
			// After one swap nextUrl no longer contains baseUrl, so the next failure resets to
			// urlPath. Attempts alternate between the two hosts. replaceFirst reads baseUrl as a
			// regular expression.
			if(baseUrl != null && nextUrl.contains(baseUrl)){
				nextUrl = nextUrl.replaceFirst(baseUrl,retryBaseUrl);
			}else{
				nextUrl = urlPath;
			}
			// The body runs at least once, so retryCount of 0 or less still makes one attempt.
			retryCount --;
		}while(retryCount > 0);

		return false;
	}

	/**
	 * 下载文件，有域名重试的机制
	 * @param urlPath
	 *            下载的URL地址
	 * @param filePath 文件存储的目录
	 * @param fileName 存储的文件名称
	 * @param retryBaseUrl 重试域名
	 * @param retryCount 重试次数
	 * @return 如果下载成功返回true，否则false
	 */
	public static boolean downloadWithRetryFromBase(String urlPath, String filePath ,String fileName, String retryBaseUrl, int retryCount){
		if(urlPath == null || filePath == null || fileName == null) {
			return false;
		}
		if(!filePath.endsWith("/")){
			filePath += "/";
		}
		return downloadWithRetry(urlPath,filePath+fileName,retryBaseUrl,retryCount);
	}
}
