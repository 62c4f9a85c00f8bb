/*
 * Copies files bundled in the Android AssetManager to app-private storage, to a given directory or
 * to the external storage root, checks whether assets or asset directories exist, and reads assets
 * as text or decodes them as a Bitmap. copyAssetToInternal streams the bytes itself, while the
 * directory and external-storage copies hand the opened stream to FileUtils.saveStream. An
 * optional OnChangeCopyFileTypeListener renames the destination file, but the asset is still
 * opened under its original path. Failures are logged through PLog or printStackTrace and come
 * back as false or null rather than being thrown.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * asset 目录文件操作
 */
public class AssertManagerUtils {
	/**
	 * 拷贝assert文件至应用私有目录
	 */
	public static boolean copyAssetFile(Context context, String storePath) {
		// storePath is the asset path to read, not a destination. With a null listener, the output
		// keeps the asset's last path segment as its name.
		return copyAssetToInternal(context, storePath, null);
	}

	/**
	 * 拷贝assert文件至应用私有目录
	 *
	 * @param context
	 * @param assertFileName assert文件夹下文件名字
	 * @param listener       拷贝后重命名文件名，可为null
	 * @return true：拷贝成功 false：拷贝失败
	 */
	public static boolean copyAssetToInternal(Context context, String assertFileName, OnChangeCopyFileTypeListener listener) {
		boolean bSuccess = false;
		if (assertFileName == null) {
			return false;
		}
		String fileName = assertFileName;
		// Only the part after the last "/" names the output file, so "fonts/a.ttf" is written as
		// "a.ttf". The full path is still used to open the asset.
		int index = assertFileName.lastIndexOf("/");
		if (index != -1) {
			fileName = assertFileName.substring(index + 1, assertFileName.length());
		}

		if (fileName != null) {
			String desFileName = fileName;

			if (listener != null) {
				// The listener sees the bare file name, and its result becomes the name passed to
				// openFileOutput.
				desFileName = listener.convertFileName(fileName);
			}
			AssetManager assets = context.getAssets();

			FileOutputStream fos = null;
			InputStream inStram = null;
			try {
				inStram = assets.open(assertFileName);
				int availableSize = inStram.available();
				// 确保私有目录有足够空间
				// The copy runs only when the asset's available() byte count is below the usable
				// space of the private files directory; otherwise false is returned.
				if (availableSize < context.getFilesDir().getUsableSpace()) {
					// 获取私有目录
					fos = context.openFileOutput(desFileName, Context.MODE_PRIVATE);
					BufferedInputStream bufInsteram = new BufferedInputStream(inStram);
					BufferedOutputStream bufOutStream = new BufferedOutputStream(fos);
					int len;
					// The copy runs in chunks of up to 2048 bytes until read returns -1 at end of
					// stream.
					byte[] bleck = new byte[2048];
					while ((len = bufInsteram.read(bleck)) != -1) {
						bufOutStream.write(bleck, 0, len);
					}
					// 冲缓冲
					bufOutStream.flush();
					// 释放资源
					if (bufInsteram != null) {
						bufInsteram.close();
					}
					if (bufOutStream != null) {
						bufOutStream.close();
					}
					// Success is set only after the flush and both closes complete. An IOException
					// before this point, or a failed space check, leaves the result false.
					bSuccess = true;
				}
			} catch (FileNotFoundException e) {
				PLog.logWarning("AssertEx", "FileNotFoundException" + e);
			} catch (IOException e) {
				PLog.logWarning("AssertEx", "IOException" + e);
			} finally {
				// The raw streams are closed again here so they are released even when an
				// exception skipped the buffered closes above.
				if (inStram != null) {
					try {
						inStram.close();
					} catch (IOException e) {
						PLog.logWarning("AssertEx", "IOException" + e);
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						PLog.logWarning("AssertEx", "IOException" + e);
					}
				}
			}
		}
		return bSuccess;
	}

	/**
	 * 判断assert文件是否不存在
	 */
	public static boolean isAssetMissing(Context context, String assertFileName) {
		boolean bIsMissing = false;
		AssetManager assets = context.getAssets();

		try {
			// Opening and immediately closing the asset is the probe. Any IOException counts as
			// missing, not only a file that is absent.
			assets.open(assertFileName).close();
			PLog.logWarning("AssertEx", "file");
		} catch (IOException e) {
			PLog.logWarning("AssertEx", "IOException" + e);
			bIsMissing = true;
		}

		return bIsMissing;
	}

	/**
	 * 判断assets中的目录是否存在且不为空
	 * @param oldPath assets中的目录
	 */
	public static boolean assetDirExists(Context context, String oldPath) {
		boolean flag = false;
		AssetManager am = context.getAssets();
		String fileNames[];
		try {
			fileNames = am.list(oldPath);// 获取assets目录下的所有文件及目录名
			// A null or empty listing returns false, just like an IOException does.
			if (fileNames != null && fileNames.length > 0) {
				flag = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return flag;
		}
		return flag;
	}

	/**
	 * 完整拷贝了dir目录以及其子目录(此方法只能拷贝目录)
	 * @param dir    需求:内置目录中新建的目录dir
	 * @param oldPath assets中要拷贝的目录oldPath
	 */
	public static void copyAssetDirectory(Context context, String dir, String oldPath, OnChangeCopyFileTypeListener listener) {
		AssetManager am = context.getAssets();
		String fileNames[];
		try {
			fileNames = am.list(oldPath);// 获取assets目录下的所有文件及目录名
			if (fileNames == null) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		for (String fileName : fileNames) {
			// 忽略images sounds webkit文件夹
			if ((oldPath.length() == 0) && (fileName.equals("images") || fileName.equals("sounds") || fileName.equals("webkit"))) {
				continue;
			}

			// Entries without a dot are treated as subdirectories and walked recursively. The
			// asset path grows by File.separator while dir stays the same, so each file's relative
			// asset path is carried into its destination name under dir.
			if (!fileName.contains(".")) { // 目录
				if (oldPath.length() == 0) {
					copyAssetDirectory(context, dir, fileName, listener);
				} else {
					copyAssetDirectory(context, dir, oldPath + File.separator + fileName, listener);
				}
			}
			if (oldPath.length() == 0) {
				copyAssetFile(context, dir, fileName, listener);
			} else {
				copyAssetFile(context, dir, oldPath + File.separator+fileName, listener);
				PLog.logVerbose("ResFileLoader", "FilePath11:" + oldPath + File.separator+fileName);
			}
		}
	}


	/**
	 * 从asset中读取文字
	 *
	 * @param context
	 * @param assertFile
	 * @return null if open failed
	 */
	public static String readAssetText(Context context, String assertFile) {
		String assertString = null;
		// A null context, or a null or empty path, returns null without touching the assets.
		if((context != null) && (assertFile != null) && !assertFile.isEmpty()) {
			AssetManager assets = context.getAssets();
			try {
				InputStream inStram = assets.open(assertFile);
				try {
					assertString = streamToText(inStram);
				} finally {
					// The inner finally closes the asset stream whether or not the conversion
					// succeeds. An open failure is caught by the outer handler.
					inStram.close();
				}
			} catch (IOException e) {

				PLog.logWarning("AssertEx", "IOException" + e);
			}
		}
		return assertString;
	}

	public static String  streamToText (InputStream inStram) {
		String ret = null;
		if (inStram != null) {
			try {
				// readLine strips line terminators, so "a\nb" becomes "ab". The default charset is
				// used. On any exception the result is null, and the caller must close the stream.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStram));
				StringBuffer sBuffer = new StringBuffer();
				String line = new String("");
				while ((line = reader.readLine()) != null) {
					sBuffer.append(line);
				}
				ret = sBuffer.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 把assets中的文件拷贝到dir目录下
	 */
	public static boolean copyAssetFile(Context context, String dir, String filename, OnChangeCopyFileTypeListener listener) {
		boolean flag = false;
		// A trailing "/" is added so that "out" plus "x.png" gives "out/x.png".
		if (dir != null && !dir.endsWith("/")) {
			dir = dir + "/";
		}
		AssetManager am = context.getAssets();
		try {
			// With a listener, the converted name is applied to the full asset path given, not
			// just to its last segment.
			flag = FileUtils.saveStream(am.open(filename), listener != null ? dir + listener.convertFileName(filename) : dir + filename);
		} catch (IOException e) {
			PLog.logWarning("AssertEx", "IOException" + e);
		}
		return flag;
	}

	/**
	 * 加载内置文件转成bitmap
	 */
	public static Bitmap loadAssetBitmap(Context context, String fileName) {
		Bitmap bt = null;
		AssetManager am = context.getResources().getAssets();
		InputStream fis;
		try {
			fis = am.open(fileName);
			// decodeStream yields null when the data cannot be decoded, so callers must handle a
			// null Bitmap.
			bt = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bt;
	}

	public static String readAssetAsString(Context context, String path) {
		String strRet = null;
		AssetManager am = context.getAssets();
		InputStream inputStream;
		try {
			inputStream = am.open(path);
			if (inputStream == null) return strRet;
		} catch (IOException e1) {
			return strRet;
		}

		// Line breaks are dropped here in the same way as in streamToText.
		strRet = readStreamAsString(inputStream);

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strRet;
	}

	/**
	 * Unlike streamToText, an IOException returns whatever lines were read so far, or "", rather
	 * than null.
	 */
	public static String readStreamAsString(InputStream inputStream) {
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				strBuilder.append(line);
			}

			if (bufferedReader != null) {
				// Closing the reader also closes inputStream, so the later close in
				// readAssetAsString acts on an already closed stream.
				bufferedReader.close();
			}

		} catch (IOException e) {
			PLog.logWarning("FileEro", "IOException inputStream2String" + e);

		}
		return strBuilder.toString();
	}

	/**
	 * 把assets中的文件拷贝到sd卡跟目录下
	 *
	 * @param context
	 * @param desFileName    sd卡文件名字
	 * @param assertFileName assert文件夹下文件名字
	 * @return true：拷贝成功 false：拷贝失败
	 */
	public static boolean copyAssetToSdCard(Context context, String desFileName, String assertFileName) {
		boolean bSuccess = false;

		if (desFileName != null && assertFileName != null) {
			AssetManager assets = context.getAssets();

			try {
				InputStream inStram = assets.open(assertFileName);
				// The destination is the external storage root path, then File.separator, then
				// desFileName. Both names must be non-null or false is returned.
				bSuccess = FileUtils.saveStream(inStram, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + desFileName);
			} catch (IOException e) {
				PLog.logWarning("AssertEx", "IOException" + e);
			}
		}
		return bSuccess;
	}

	/**
	 * Maps a source name to a destination file name. copyAssetToInternal passes the last path
	 * segment, while copyAssetFile passes the full asset path.
	 */
	public interface OnChangeCopyFileTypeListener {
		String convertFileName(String fileName);
	}
}
