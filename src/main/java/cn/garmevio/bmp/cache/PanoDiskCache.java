/*
 * Keeps the panoCache folder on external storage small when the cache is created. The constructor
 * builds the folder path from the mounted storage root and trims it at once. Trimming adds up the
 * files with ".cache" in their names. If they pass 10 MB, or free space drops below 10 MB, it
 * sorts the folder oldest first and deletes from the front.
 */
package cn.garmevio.bmp.cache;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 本地缓存
 */
public class PanoDiskCache {

	public PanoDiskCache() {
		trimCache(getCacheDirPath());
	}

	/**
	 * Sorts ascending by modification time, so the oldest file comes first.
	 */
	private class FileLastModifiedSort implements Comparator<Object> {
		public int compare(Object lhs, Object rhs) {
			File file0 = (File) lhs;
			File file1 = (File) rhs;
			return file0.lastModified() > file1.lastModified() ? 1 : file0
					.lastModified() == file1.lastModified() ? 0 : -1;
		}
	}

	private boolean trimCache(String destPath) {
		File dir = new File(destPath);
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return true;
		}
		// 1. 确认该磁盘可写
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			// 计算缓存文件大小
			if (files[i].getName().contains(".cache")) {
				dirSize += files[i].length();
			}
		}
		// 2. 确认是否需要删除文件
		if (dirSize > 10 * 1024 * 1024 || 10 > getAvailableMb()) {
			// 删除四成老的文件
			int removeFactor = (int) ((0.4 * files.length) + 1);
			// Time Sort
			Arrays.sort(files, new FileLastModifiedSort());
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(".cache")) {
					files[i].delete();
				}
			}
		}
		// 3. 可用剩余空间容量应大于10M
		if (getAvailableMb() > 10) {
			return true;
		}
		return false;
	}

	private int getAvailableMb() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The available block count times the block size, divided twice by 1024, gives whole
		// megabytes.
		double blockSize = stat.getAvailableBlocks();
		return (int) (stat.getBlockSize() * blockSize / 1024 / 1024);
	}

	private String getCacheDirPath() {
		String cachePath = getExternalRootPath();
		return cachePath + File.separator + "panoCache";
	}

	private String getExternalRootPath() {
		File sdExternalDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdExternalDir = Environment.getExternalStorageDirectory();
		}
		return sdExternalDir != null ? sdExternalDir.toString() : "";
	}
}
