/*
 * Builds a task key by joining a URL and a directory as url_[dir.
 */
package cn.garmevio.http.okhttpdownload.core;

public class DownloaderUtils {

	/** 构建任务依赖的数据key */

	public static String buildTaskKey(String url, String dir) {
		return new StringBuilder(url).append("_[").append(dir).toString();
	}
}
