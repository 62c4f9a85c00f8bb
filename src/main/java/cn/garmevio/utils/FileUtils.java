/*
 * Static helpers for the local file system on Android: saving streams and byte arrays to files,
 * reading streams and files into strings, deleting, copying, moving and renaming files and
 * directory trees, searching directories and assets by name, and querying external storage state
 * and free space. saveStream and writeBytes create missing parent directories and apply the
 * overwrite and append flags, and copyFile, copyFileToDir and moveFile reach saveStream through
 * openInputStream. Most methods report failure through a false or null result plus logging rather
 * than by throwing. The only shared state is sdCardPath, which getSdCardPath rewrites on every
 * call made while external storage is mounted.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FileUtils
{
	/**
	 * The class's fully qualified name, used as the tag of every Log call that passes it and as
	 * the message of the RuntimeException thrown by closeAll.
	 */
	private static final String logTag = FileUtils.class.getName();

	/**
	 * Holds the external storage root with a trailing separator; it is assigned only inside
	 * getSdCardPath.
	 */
	private static String sdCardPath;

	/**
	 * 将指定的输入流保存到文件（若文件存在有内容则覆盖重写了）。
	 *
	 * @param is             输入流，被保存到文件。
	 * @param path           被保存到的文件路径。
	 * @param append         是否追加到文件中（true表示追加到文件中）
	 * @param canOverWrite   文件存在时，是否覆盖重写。
	 * @param autoCloseInput 操作END后，是否自动关闭输入流，true：为自动关闭。
	 * @return 保存成功（true），失败（false）。 */
	public static boolean saveStream(InputStream is, String path, boolean append, boolean canOverWrite, boolean autoCloseInput)
	{
		// A null stream or empty path fails before any file is touched, and the stream is left
		// open here even when autoCloseInput is set.
		if(is == null || TextUtils.isEmpty(path))
		{
			Log.i(logTag, "InputStream is null or path is (null or empty)");
			return false;
		}

		File file = new File(path);
		// An existing directory at path is never replaced; this return also leaves the stream
		// open.
		if(file.isDirectory()) //判断path指定的是否为目录
		{
			Log.i(logTag, "path is directory");
			return false;
		}
		else
		{
			// If the file exists and canOverWrite is false, true is returned without reading the
			// stream. The input is still closed when autoCloseInput is set.
			if(file.exists()) //判断文件是否存在
			{
				//文件存在，判断是否允许覆盖重写。
				if(canOverWrite)
					file.delete();
				else
				{
					if(autoCloseInput)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					return true; //不去覆盖原来的文件，保留原来文件中的内容。
				}
			}
			else
			{
				// Parent directories are only checked for a path that does not exist yet, since an
				// existing file's parent already exists.
				if(!file.getParentFile().exists()) //目录不存在
				{
					if(!file.getParentFile().mkdirs()) // 创建目录(如果目录多，所有子目录都做创建)
					{
						Log.i(logTag, "path's parent not exists");
						return false;
					}
				}
			}

			try
			{
				// Both new paths and paths just deleted under canOverWrite reach this call;
				// createNewFile returns false while the path still exists, which is how a delete
				// above that removed nothing becomes a false result.
				if(!file.createNewFile()) //创建文件
				{
					Log.i(logTag, "file(path) create new file error");
					return false;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				Log.i(logTag, "IOException");
				return false;
			}
		}

		//保存内容开始
		FileOutputStream fos = null;
		try
		{
			// Every path that reaches here has just created an empty file, so the bytes read from
			// is become the whole file content whichever value append has.
			fos = new FileOutputStream(path, append);
			byte[] data = new byte[4096];
			int offset = 0;
			// read returns the count placed in data, or -1 at end of stream; for example a
			// 10000-byte stream is written as 4096, 4096 and 1808 bytes.
			while((offset = is.read(data)) != -1) //每次最多读取data.length个字节，offset为本次读取的字节数。
			{
				fos.write(data, 0, offset); //写入本次读取的字节
			}

			fos.flush();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			Log.i(logTag, "FileNotFoundException");
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.i(logTag, "IOException");
			return false;
		}
		finally
		{
			// The output is closed on success and on failure, and the input is closed here only
			// under autoCloseInput, so the failure returns above still close it.
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			if(autoCloseInput && is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		//保存内容结束

		return true;
	}

	/**
	 * 将指定的输入流保存到文件（不追加，写入的内容覆盖原文件内容）。
	 *
	 * @param is             输入流，被保存到文件。
	 * @param path           被保存到的文件路径。
	 * @param canOverWrite   文件存在时，是否覆盖重写。
	 * @param autoCloseInput 操作END后，是否自动关闭输入流，true：为自动关闭。
	 * @return 保存成功（true），失败（false）。 */
	public static boolean saveStream(InputStream is, String path, boolean canOverWrite, boolean autoCloseInput)
	{
		//append: false 文件存在有内容则覆盖
		return saveStream(is, path, false, canOverWrite, autoCloseInput);
	}

	/**
	 * 将指定的输入流保存到文件（输入流保存成功，输入流后自动关闭了，若文件存在有内容则覆盖重写了）。
	 *
	 * @param is   输入流，被保存到文件。
	 * @param path 被保存到的文件路径。
	 * @return 保存成功（true），失败（false）。 */
	public static boolean saveStream(InputStream is, String path)
	{
		// No append, an existing file is overwritten, and the input is closed afterwards.
		return saveStream(is, path, true, true);
	}

	/**
	 * 将字符串内容写入到path指定的文件中。
	 *
	 * @param content      字符串内容
	 * @param path         指定文件路径
	 * @param canOverWrite 文件存在时，是否覆盖重写。
	 * @return 生成文件成功返回true，其他情况返回false。 */
	public static boolean writeStringToFile(String content, String path, boolean canOverWrite)
	{
		// Null or empty content returns false without creating a file; getBytes encodes with the
		// platform default charset.
		if(!TextUtils.isEmpty(content))
		{
			return writeBytes(content.getBytes(), path, canOverWrite);
		}
		return false;
	}

	/**
	 * 将字符串内容写入到path指定的文件中。
	 * 如果对应存在文件中的原内容，会被覆写。
	 *
	 * @param content 字符串内容
	 * @param path    指定文件路径
	 * @return 生成文件成功返回true，其他情况返回false。 */
	public static boolean writeStringToFile(String content, String path)
	{
		// Passes canOverWrite true, so an existing file is deleted and rewritten.
		return writeStringToFile(content, path, true);
	}

	/**
	 * 将数组中从start位开始length长的字节写入到文件path中。
	 *
	 * @param bytes        包含数据的字节数组
	 * @param start        数据开始写入位
	 * @param length       需要写入的长度 最大为bytes.length，-1表示全部
	 * @param path         文件路径
	 * @param canOverWrite 文件存在时，是否先删除原文件。
	 * @param append       是否在文件末尾追加
	 * @return 是否写入成功 */
	public static boolean writeBytes(byte[] bytes, int start, int length, String path, boolean canOverWrite, boolean append)
	{
		// A null array or empty path returns false without logging.
		if(bytes == null || TextUtils.isEmpty(path))
		{
			return false;
		}

		File file = new File(path);

		if(file.isDirectory()) //判断path指定的是否为目录
		{
			Log.i(logTag, "path is directory");
			return false;
		}
		else
		{
			// Three cases for an existing file: canOverWrite deletes it and writes fresh,
			// canOverWrite false with append false keeps it and reports true, and canOverWrite
			// false with append true falls through and appends to it.
			if(file.exists()) //判断文件是否存在
			{
				//文件存在且允许覆盖重写时先删除，删除失败则不写入。
				if(canOverWrite && !file.delete())
					return false;
				if(!canOverWrite && !append)
					return true; //不去覆盖原来的文件，保留原来文件中的内容。
			}
			else
			{
				// Missing parent directories are created only for a path that does not exist yet.
				if(!file.getParentFile().exists()) //目录不存在
				{
					if(!file.getParentFile().mkdirs()) // 创建目录(如果目录多，所有子目录都做创建)
					{
						return false;
					}
				}
			}
		}

		// length -1 or any value larger than the array is clamped to bytes.length; for a 10-byte
		// array, length -1 or 50 both become 10, while start is passed on unchanged.
		if(length == -1 || length > bytes.length)
			length = bytes.length;

		FileOutputStream fos = null;
		try
		{
			// With append false, an existing file has already been deleted above, or the method
			// has returned without writing.
			fos = new FileOutputStream(file, append);
			// Writes bytes[start] through bytes[start + length - 1].
			fos.write(bytes, start, length);
			fos.flush();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			Log.i(logTag, "FileNotFoundException");
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.i(logTag, "IOException");
			return false;
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 将数组内容写入到path指定的文件中。
	 *
	 * @param bytes        包含数据的字节数组
	 * @param path         文件路径
	 * @param canOverWrite 文件存在时，是否先删除原文件。
	 * @return 是否写入成功 */
	public static boolean writeBytes(byte[] bytes, String path, boolean canOverWrite)
	{
		// Writes the whole array without appending.
		return writeBytes(bytes, 0, -1, path, canOverWrite, false);
	}

	//读取输入流中的内容到StringBuffer，StringBuffer转String。
	public static String readStreamToString(InputStream is, String charset, boolean autoCloseInput, boolean readLine)
	{
		// sb stays null only when is is null, so a null result means no stream; after an
		// IOException the text read so far is still returned.
		StringBuffer sb = null;

		try
		{
			if(is == null)
			{
				Log.i(logTag, "InputStream is null");
				Log.i(logTag, "StringBuffer is null");
				return null;
			}

			// A null or blank charset falls back to UTF-8.
			if(charset == null || charset.trim().equals(""))
			{
				charset = "UTF-8";
			}

			sb = new StringBuffer();
			if(readLine)
			{
				// This reader decodes with charset. Each line is followed by "\n". Closing the
				// reader also closes is, whatever autoCloseInput says.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
				if(reader != null)
				{
					String line = null;
					while((line = reader.readLine()) != null)
					{
						// readLine strips "\r\n", "\n" or "\r", so endings become "\n" and a final
						// "\n" is added even when the input lacked one; for example "a\r\nb"
						// yields "a\nb\n".
						sb.append(line).append("\n");
					}

					reader.close();
				}
			}
			else
			{
				byte[] data = new byte[4096];
				int readLen = 0;
				// Each chunk of up to 4096 bytes is decoded on its own with charset and appended
				// in read order.
				while((readLen = is.read(data, 0, data.length)) != -1)
				{
					sb.append(new String(data, 0, readLen, charset));
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.i(logTag, "IOException");
		}
		finally
		{
			// In line mode the stream was already closed through the reader, so this second close
			// only matters for the raw chunk path.
			if(autoCloseInput && is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if(sb == null)
		{
			Log.i(logTag, "StringBuffer is null");
			return null;
		}

		return sb.toString();
	}

	/**
	 * Fixes the charset to UTF-8 and passes the other flags through.
	 */
	public static String readStreamToString(InputStream is, boolean autoCloseInput, boolean readLine)
	{
		//默认为：UTF-8字符集编码
		return readStreamToString(is, "UTF-8", autoCloseInput, readLine);
	}

	/**
	 * Reads raw chunks instead of lines.
	 */
	public static String readStreamToString(InputStream is, boolean autoCloseInput)
	{
		//默认为：不进行行的读取
		return readStreamToString(is, autoCloseInput, false);
	}

	/**
	 * Reads as UTF-8 raw chunks and closes the stream afterwards.
	 */
	public static String readStreamToString(InputStream is)
	{
		//默认为：读取后，用自动关闭输入流。默认为：不进行行的读取
		return readStreamToString(is, true);
	}

	/**
	 * Returns an open FileInputStream that the caller must close, or null for an empty path, a
	 * missing file, a directory or a failed open.
	 */
	public static InputStream openInputStream(String filePath)
	{
		InputStream is = null;

		if(TextUtils.isEmpty(filePath))
		{
			Log.i(logTag, "filePath is null or empty");
			return null;
		}
		else
		{
			File file = new File(filePath);
			if(!file.exists()) //判断文件是否存在
			{
				Log.i(logTag, "filePath not exists");
				return null;
			}
			else
			{
				if(file.isDirectory()) //判断path指定的是否为目录
				{
					Log.i(logTag, "filePath is directory");
					return null;
				}
			}
		}

		try
		{
			is = new FileInputStream(filePath);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			Log.i(logTag, "FileNotFoundException");
			return null;
		}

		return is;
	}

	/**
	 * A null stream from openInputStream makes readStreamToString return null; otherwise the
	 * stream is closed after the whole file is read.
	 */
	public static String readFileToString(String filePath)
	{
		InputStream is = openInputStream(filePath);
		return readStreamToString(is);
	}

	/**
	 * 读文本文件，换行符统一为\n，返回最后的内容
	 *
	 * @param path 文件路径
	 * @return 文件文本内容 */
	@Deprecated
	public static String readTextFile(final String path)
	{
		// Returns null when the file does not exist; the reader decodes with the platform default
		// charset, and on a read error the lines read so far are returned.
		String content = null;

		File file = new File(path);
		if(file.exists())
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = null;
				while((line = reader.readLine()) != null)
				{
					sb.append(line).append("\n");
				}

				if(reader != null)
				{
					reader.close();
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			content = sb.toString();
		}
		return content;
	}

	/**
	 * 删除文件或者目录
	 *
	 * @param file   要删除的文件或目录
	 * @param delete 是目录时是否删除目录本身
	 * @param depth 文件树的深度，从1开始，初始可以传0
	 * @return 删除成功或文件不存在返回true，失败返回false */
	private static boolean deleteFileTree(File file, boolean delete, int depth)
	{
		// result stays false only for a null file or for the directory cases traced below.
		boolean result = false;

		if(file == null)
			Log.i(logTag, "file is null");

			// 文件不存在直接返回true
		else if(!file.exists())
			result = true;

			//文件存在
		else
		{
			//判断是否为目录
			if(file.isDirectory())
			{
				File[] fileNames = file.listFiles();
				if(fileNames.length > 0) //判断目录是否为空
				{
					//目录不为空
					for(int i = 0; i < fileNames.length; i++)
					{
						//递归调用
						result = deleteFileTree(fileNames[i], true, depth + 1);
						if(result == false)
							return false; //有删除失败时，并不去删除自己
					}
				}

				// With delete false the directory is kept and the result is that of its last
				// child, so an empty directory returns false because result keeps its initial
				// value.
				if(delete == true)
					result = file.delete(); //delete最终会删除自己
			}
			else
			{
				result = file.delete(); //文件删除

				//delete == true, 第一次调用，也就是文件
				if(delete == true && depth == 0)
				{
					//如果是文件，删除文件父目录
					File parent = file.getParentFile();
					parent.delete();
				}
			}
		}

		return result;
	}

	/**
	 * 删除对应文件，如果是目录所在目录内的所有内容
	 *
	 * @param file   要删除的文件或目录
	 * @param delete 是目录时是否删除目录本身
	 * @return 删除成功或文件不存在返回true，失败返回false */
	public static boolean deleteFile(File file, boolean delete)
	{
		// Depth 0 marks the top-level call, which is what enables the parent removal for a plain
		// file.
		return deleteFileTree(file, delete, 0); //文件树的深度，从1开始，初始可以传0
	}

	/**
	 * 删除对应文件，如果是目录所在目录内的所有内容
	 *
	 * @param file 要删除的文件或目录
	 * @return 删除成功或文件不存在返回true，失败返回false */
	public static boolean deleteFile(File file)
	{
		// Keeps a directory and removes only its contents.
		return deleteFile(file, false);
	}

	/**
	 * 删除对应文件，如果是目录所在目录内的所有内容
	 *
	 * @param filePath 要删除的文件或目录路径
	 * @param delete   是目录时是否删除目录本身
	 * @return 删除成功或文件不存在返回true，失败返回false */
	public static boolean deleteFile(String filePath, boolean delete)
	{
		if(TextUtils.isEmpty(filePath))
		{
			return false;
		}
		return deleteFile(new File(filePath), delete);
	}

	/**
	 * 删除对应文件，如果是目录所在目录内的所有内容
	 *
	 * @param filePath 要删除的文件或目录路径
	 * @return 删除成功或文件不存在返回true，失败返回false */
	public static boolean deleteFileByPath(String filePath)
	{
		// Logs the path, then deletes contents while keeping a top-level directory.
		Log.i(logTag, "deleteFileV2:" + filePath);
		return deleteFile(filePath, false);
	}

	/**
	 * 根据路径删除文件
	 *
	 * @param file 要删除的文件路径
	 * @return 删除成功或文件不存在返回true，失败返回false */
	@Deprecated
	public static boolean deleteFolderByPath(String file)
	{
		//原理：先删除子文件然后是目录
		boolean result = false;
		// An empty path returns false, while a missing file returns true.
		if(TextUtils.isEmpty(file) == false)
		{
			File f = new File(file);

			//文件不存在，直接返回true
			if(f.exists() == false)
			{
				result = true;
			}
			else
			{
				if(f.isFile())
				{
					result = f.delete();
				}
				else
				{
					//删除子文件
					File[] childes = f.listFiles();
					// Child deletion results are not checked; the result reflects only the final
					// delete of f, which fails if any child remained.
					for(File child : childes)
					{
						if(child.isFile())
						{
							child.delete();
						}
						else if(child.isDirectory())
						{
							deleteFolderByPath(child.getAbsolutePath());
						}
					}
					//最后删除自己
					result = f.delete();
				}
			}
		}
		return result;
	}

	@Deprecated
	public static boolean deleteByPath(String path)
	{
		// Same behaviour as deleteFolderByPath.
		return deleteFolderByPath(path);
	}

	/** 关闭流，关闭失败时抛出异常。*/
	public static void closeAll(Closeable... closeables)
	{
		// Closes in argument order; the first IOException is rethrown wrapped in a
		// RuntimeException, so the remaining closeables are not closed.
		if(null != closeables && closeables.length > 0)
		{
			for(Closeable closeable : closeables)
			{
				if(closeable != null)
				{
					try
					{
						closeable.close();
					}
					catch(IOException e)
					{
						throw new RuntimeException(logTag, e);
					}
				}
			}
		}
	}

	/** 获取应用私有文件下的文件列表 */
	public static String[] listInternalFiles(Context context)
	{
		// Names of the files in the app's private files directory, or null without a context.
		if(context != null)
		{
			return context.fileList();
		}
		return null;
	}

	/**
	 * 读文件头部2个字节，判断文件类型是：jpg,png,gif,bmp等，其它未知
	 *
	 * @param path 文件路径
	 * @return 文件类型，文件无法打开时返回null */
	public static String getFileType(String path)
	{
		// Stays null only when the file cannot be opened; an empty file yields "" because read
		// returns -1 and the switch is skipped.
		String type = null;

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(path);
		}
		catch(FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		if(fis != null)
		{
			int bufLen = 2;
			byte[] b = new byte[bufLen];
			String fileCode = "";
			type = "";
			try
			{
				if(fis.read(b) != -1)
				{
					for(int i = 0; i < b.length; i++)
					{
						// Each byte is masked to 0..255 and its decimal digits are concatenated;
						// bytes 10 and 5 give "105", parsed as 105. For a one-byte file the second
						// slot keeps its initial 0 and contributes "0".
						fileCode += Integer.toString(b[i] & 0xFF);
					}
					final int code = Integer.parseInt(fileCode);
					switch(code)
					{
						case 255216:
							type = "jpg";
							break;
						case 13780:
							type = "png";
							break;
						case 8297:
							type = "rar";
							break;
						case 8075:
							type = "zip";
							break;
						case 7173:
							type = "gif";
							break;
						case 7790:
							type = "exe";
							break;
						case 6677:
							type = "bmp";
							break;
						case 7784:
							type = "midi";
							break;
						default:
							// Codes outside the table return the digit string after "unknown type:
							// ".
							type = "unknown type: " + fileCode;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return type;
	}

	/**
	 * 查找指定路径下所有指定扩展名的文件
	 *
	 * @param dirPath  查找的目录
	 * @param suffixes 扩展名
	 * @param outFiles 找到的文件 */
	public static void findFilesWithSuffixes(String dirPath, String[] suffixes, List<File> outFiles)
	{
		// Depth-first search; matches are added to outFiles without clearing it, and a name
		// matching several suffixes is added once per suffix, so "a.tar.gz" with ".gz" and
		// ".tar.gz" appears twice.
		if(!TextUtils.isEmpty(dirPath))
		{
			File root = new File(dirPath);
			if(root.exists() && root.isDirectory())
			{
				File[] files = root.listFiles();
				if(files != null)
				{
					for(int i = 0; i < files.length; i++)
					{
						File inf = files[i];
						if(inf.isDirectory())
						{
							findFilesWithSuffixes(inf.getAbsolutePath(), suffixes, outFiles);
						}
						else if(inf.isFile())
						{
							String fileName = inf.getName();
							for(int j = 0; j < suffixes.length; j++)
							{
								String suffix = suffixes[j];
								if(fileName.endsWith(suffix))
								{
									outFiles.add(inf.getAbsoluteFile());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 查找指定目录下包含指定字符的文件名
	 *
	 * @param dirPath 查找的目录
	 * @param text    要包含的字符
	 * @return 第一个匹配的文件名，没有则返回null */
	public static String findChildNameContaining(String dirPath, String text)
	{
		// Returns the bare name, not a path, of the first entry in File.list order whose name
		// contains text; null when no entry matches or the arguments are null.
		if(dirPath != null && text != null)
		{
			File root = new File(dirPath);
			if(root.exists() && root.isDirectory())
			{
				String[] files = root.list();
				for(int i = 0; i < files.length; i++)
				{
					String temp = files[i];
					if(temp.contains(text))
					{
						return temp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 在assets的指定文件夹中搜索包含标识的资源
	 *
	 * @param context     上下文对象
	 * @param dirPath     assets中的文件夹
	 * @param identifiers 包含标识
	 * @return 资源名, 不包含路径在内 */
	public static String findAssetContaining(Context context, String dirPath, String[] identifiers)
	{
		String target = null;
		if(context != null && !TextUtils.isEmpty(dirPath))
		{
			AssetManager am = context.getAssets();
			if(am != null)
			{
				try
				{
					// Lists only the names directly under dirPath in the APK assets; for each name
					// the identifiers are tried in order and the first match is returned, so null
					// identifiers always give null.
					String[] files = am.list(dirPath);
					if(files != null)
					{
						for(String file : files)
						{
							for(int i = 0; identifiers != null && i < identifiers.length; i++)
							{
								if(file.contains(identifiers[i]))
								{
									return file;
								}
							}
						}
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return target;
	}

	/** 复制整个文件夹内容
	 *
	 * @param srcDir
	 *            源文件夹路径
	 *
	 * @param destDir
	 *            目标文件夹路径
	 *
	 */
	public static void copyDirectory(String srcDir, String destDir)
	{

		try
		{
			// Creates the destination and any missing parents; its result is not checked, so a
			// failure shows up later as an exception on the first file write.
			new File(destDir).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File srcFolder = new File(srcDir);
			String[] file = srcFolder.list();
			File temp = null;
			for(int i = 0; i < file.length; i++)
			{
				// Builds each source child path without doubling the separator when srcDir already
				// ends with one.
				if(srcDir.endsWith(File.separator))
				{
					temp = new File(srcDir + file[i]);
				}
				else
				{
					temp = new File(srcDir + File.separator + file[i]);
				}

				if(temp.isFile())
				{
					FileInputStream input = new FileInputStream(temp);
					FileOutputStream output = null;
					try
					{
						// Existing destination files with the same name are overwritten.
						output = new FileOutputStream(destDir + "/" + (temp.getName()).toString());
						byte[] b = new byte[1024 * 5];
						int len;
						while((len = input.read(b)) != -1)
						{
							output.write(b, 0, len);
						}
						output.flush();
					}
					finally
					{
						try
						{
							if(output != null)
								output.close();
						}
						finally
						{
							input.close();
						}
					}
				}
				// Subdirectories are copied by recursing with the child name joined onto both
				// paths.
				if(temp.isDirectory())
				{// 如果是子文件夹
					copyDirectory(srcDir + "/" + file[i], destDir + "/" + file[i]);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception stops the whole copy after logging; files already copied stay in the
			// destination.
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件srcFile到destFile
	 *
	 * @param src 源文件
	 * @param dest 目标文件或者路径
	 * @return 是否复制成功 */
	public static boolean copyFile(File src, File dest)
	{
		boolean result = false;
		if(src != null && dest != null)
		{
			if(src.exists() && !src.isDirectory())
			{
				// When dest is an existing directory, the copy goes into it under the source
				// file's name.
				if(dest.isDirectory())
				{
					if(dest.exists() || dest.mkdirs())
					{
						dest = new File(dest, src.getName());
					}
					else
					{
						return false;
					}
				}
				//调用saveStream方法保存输入流到本地文件
				InputStream is = FileUtils.openInputStream(src.getAbsolutePath());
				// saveStream overwrites an existing target and closes the input stream.
				result = FileUtils.saveStream(is, dest.getAbsolutePath());
			}
		}
		return result;
	}

	/**
	 * 复制path指定的文件到dest
	 *
	 * @param path 源文件路径
	 * @param dest 目标文件或者路径
	 * @return 是否复制成功 */
	public static boolean copyFile(String path, String dest)
	{
		boolean result = false;
		if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(dest))
		{
			// Empty paths return false without touching the file system.
			result = copyFile(new File(path), new File(dest));
		}
		return result;
	}

	/**
	 * 复制文件resPath到dir目录
	 */
	public static String copyFileToDir(String resPath, String dir)
	{
		String finalPath = null;
		if(!TextUtils.isEmpty(resPath) && !TextUtils.isEmpty(dir))
		{
			File resFile = new File(resPath);
			if(resFile.exists())
			{
				// Ensures a separator before the name; for example resPath "/a/b.txt" and dir "/x"
				// give "/x/b.txt".
				if(!dir.endsWith("/"))
				{
					dir = dir + "/";
				}

				finalPath = dir + resFile.getName();

				//调用saveStream方法保存输入流到本地文件
				InputStream is = openInputStream(resFile.getAbsolutePath());
				// finalPath is returned only when saveStream reports success. An existing target is
				// overwritten.
				if(!saveStream(is, finalPath))
					finalPath = null;
			}
		}

		return finalPath;
	}

	/**
	 * 复制APP私有目录的文件到指定的sdcard目录下
	 *
	 * @param context 上下文对象
	 * @param assetName 在APP私有目录中的文件名称
	 * @param dest 目标sdcard文件路径
	 * @return 是否复制成功 */
	public static boolean copyPrivateFileToPath(Context context, String assetName, String dest)
	{
		boolean result = false;
		//type: 输入/输出
		FileInputStream fos = null;
		FileOutputStream fis = null;
		try
		{
			// Opens a file by name from the app's private files directory; a missing name throws
			// FileNotFoundException and the method returns false.
			fos = context.openFileInput(assetName);
			File file = new File(dest);
			File parent = file.getParentFile();
			if(!parent.exists())
			{
				parent.mkdirs();
			}
			fis = new FileOutputStream(dest);
			//计算读取的字节数
			int count = fos.available();
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && count < getSdCardAvailableSize())
			{
				//读取的中间缓存
				byte[] buffer = new byte[2048];
				int readLen = 0;
				while((readLen = fos.read(buffer)) != -1)
				{
					fis.write(buffer, 0, readLen);
				}
				fis.flush();
				// Any IOException during the copy skips this line, so true means the full loop
				// finished.
				result = true;
			}
		}
		catch(FileNotFoundException e)
		{
		}
		catch(IOException e)
		{
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
				}
			}
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		return result;
	}

	/**
	 * 在SDCard上生成目录
	 *
	 * @param directory 目录绝对路径
	 * @return 成功true 失败false */
	public static boolean makeDirsOnSdCard(String directory)
	{
		boolean result = false;
		//sd卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = new File(directory);

			//文件或目录存在 返回true
			if(file.exists())
			{
				result = true;
			}
			//文件或目录不存在，创建目录
			else
			{
				result = file.mkdirs();
			}
		}
		return result;
	}

	/**
	 * 判断sd卡上的文件夹或文件是否存在
	 *
	 * @param fileName 文件或文件夹路径
	 * @return 是否存在 */
	public static boolean existsOnSdCard(String fileName)
	{
		boolean result = false;
		if(fileName != null)
		{
			//sd卡是否存在
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(fileName);
				if(file != null && file.exists())
				{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * True only for an existing path that is not a directory, and only while external storage is
	 * mounted.
	 */
	public static boolean isFileOnSdCard(String fileName)
	{
		boolean result = false;
		if(fileName != null)
		{
			//sd卡是否存在
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(fileName);
				if(file != null && !file.isDirectory() && file.exists())
				{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A directory needs at least one entry, while any existing file counts, so an empty file
	 * returns true.
	 */
	public static boolean hasContent(String fileAbsName)
	{
		boolean result = false;
		if(fileAbsName != null)
		{
			//sd卡是否存在
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(fileAbsName);
				if(file != null && file.exists())
				{

					if(file.isDirectory())
					{
						String[] subPath = file.list();
						if(subPath.length != 0)
						{
							result = true;
						}
					}
					else
					{
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns "" when storage is not mounted; otherwise the root path with a trailing separator,
	 * also stored in sdCardPath.
	 */
	public static String getSdCardPath()
	{
		String result = "";
		//sd卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			result = sdCardPath;
		}

		return result;
	}

	/**
	 * 复制文件，目标文件所在目录不存在时创建
	 *
	 * @param srcPath 源文件图片路径
	 * @param destPath 目标文件图片路径
	 * @return 返回创建文件,如果文件已经存在会覆盖原来文件
	 * @throws Exception */
	public static String copyFileWithDirs(String srcPath, String destPath) throws Exception
	{
		String path = null;
		if(srcPath != null && destPath != null)
		{
			File srcFile = new File(srcPath);
			if(srcFile.exists())
			{
				//当前文件的父文件
				int lastIndex = destPath.lastIndexOf('/');
				if(lastIndex != -1)
				{
					File parent = new File(destPath.substring(0, lastIndex));
					if(!parent.exists())
					{
						if(!parent.mkdirs())
						{
							// Returns null when the parent directories cannot be created.
							destPath = null;
							return path;
						}
					}
				}

				FileInputStream fis = new FileInputStream(srcFile);
				FileOutputStream fos = null;
				try
				{
					// An existing target is overwritten; I/O errors propagate to the caller, and
					// the nested finally closes the input even if closing the output throws.
					fos = new FileOutputStream(destPath);
					byte[] buffer = new byte[1024 * 10];
					int len = 0;
					while((len = fis.read(buffer, 0, buffer.length)) != -1)
					{
						fos.write(buffer, 0, len);
					}
				}
				finally
				{
					try
					{
						if(fos != null)
							fos.close();
					}
					finally
					{
						fis.close();
					}
				}
				// destPath is returned only after the copy loop completed; a missing source or a
				// null argument gives null.
				path = destPath;
			}
		}
		return path;
	}

	/**
	 * 获取SD卡剩余空间
	 *
	 * @return 返回0，说明没有安装sd卡 */
	public static long getSdCardAvailableSize()
	{
		long size = 0;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			// Free bytes are block size times available blocks, for example 4096 × 1000 = 4096000;
			// both values are widened to long before the multiply so large volumes do not overflow
			// int.
			long blockSize = statFs.getBlockSize();
			long avaliableBlock = statFs.getAvailableBlocks();
			size = blockSize * avaliableBlock;
		}
		return size;
	}

	public static boolean renameFile(String oldFilePathName, String newFilePathName)
	{
		boolean result = false;
		if(!TextUtils.isEmpty(oldFilePathName) && !TextUtils.isEmpty(newFilePathName))
		{
			File file = new File(oldFilePathName);
			if(file.exists())
			{
				File newFilePath = new File(newFilePathName);
				// Returns false for empty names or a missing source; otherwise the result of
				// File.renameTo.
				result = file.renameTo(newFilePath);
			}
		}

		return result;
	}

	public static File getDirByPath(Context context, String path)
	{
		// The first non-empty segment becomes an app private directory from getDir and later
		// segments are plain child Files that are not created; "a/b/c" yields getDir("a")/b/c.
		// Empty segments are skipped, and a path with none falls back to the cache directory.
		String[] dirs = path.split("/");
		File dir = null;
		for(int i = 0; i < dirs.length; i++)
		{
			String d = dirs[i];
			if(d != null && d.length() > 0)
			{
				if(dir == null)
				{
					dir = context.getDir(d, Context.MODE_PRIVATE);
				}
				else
				{
					dir = new File(dir, d);
				}
			}
		}
		if(dir == null)
		{
			dir = context.getCacheDir();
		}
		return dir;
	}

	public static File getDirOnSdOrInternal(Context context, String sdDir, String internalDir)
	{
		File dir = null;
		// External storage is chosen only when mounted and write permission is granted; that
		// directory is returned without being created.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWriteStoragePermission(context))
		{
			String path = Environment.getExternalStorageDirectory().toString() + File.separator + sdDir;
			dir = new File(path);
		}
		if(dir == null)
		{
			// Otherwise internalDir is resolved the same way as in getDirByPath.
			String[] dirs = internalDir.split("/");
			for(String d : dirs)
			{
				if(d != null && d.length() > 0)
				{
					if(dir == null)
					{
						dir = context.getDir(d, Context.MODE_PRIVATE);
					}
					else
					{
						dir = new File(dir, d);
					}
				}
			}
			if(dir == null)
			{
				dir = context.getCacheDir();
			}
		}
		return dir;
	}

	private static boolean hasWriteStoragePermission(Context context)
	{
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		// Checks the permission for the calling process or this app.
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * 根据url 获取图片的文件名
	 *
	 * @param url 图片地址
	 * @return 文件名 */
	public static String getFileName(String url)
	{
		if(url != null)
		{
			// Keeps the text after the last "/", query included; "p/a.png?x=1" gives "a.png?x=1",
			// and a string with no slash is returned unchanged.
			int slashIndex = url.lastIndexOf("/");
			if(slashIndex != -1)
			{
				url = url.substring(slashIndex + 1, url.length());
			}
		}
		else
		{
			url = null;
		}
		return url;
	}

	/**
	 * 从url取文件名，去掉？号后面内容
	 * @param url 文件地址
	 * @return 文件名，url为空时返回空字符串
	 */
	public static String getFileNameNoQuery(String url){
		String name;
		if(!StringUtils.isEmpty(url)){
			// With '?' at index 2 or later, the name runs from after the last '/' before it up to
			// the '?': "p/a.png?x=1" has '?' at 7 and '/' at 1, giving "a.png". Otherwise
			// everything after the last '/' is kept.
			int index = url.lastIndexOf('?');
			if(index > 1){
			   name = url.substring(url.lastIndexOf('/', index) + 1, index);
			}else{
				name = url.substring(url.lastIndexOf('/') + 1);
			}
		}else{
			name = "";
		}
		return name;
	}


	/**
	 * 获取对应文件大小
	 *
	 * @param path 文件路径
	 * @return 文件大小 */
	public static long getFileSize(String path)
	{
		long size = 0;
		if(path != null && !path.trim().equals(""))
		{
			// Only absolute paths are measured, and a missing file gives 0; any other non-blank
			// string yields the fixed value 1000.
			if(path.startsWith("/"))
			{
				File file = new File(path);
				if(file.exists())
				{
					size = file.length();
				}
			}
			else
			{
				//网络文件
				size = 1000;
			}
		}
		return size;
	}

	/**
	 * 移动文件
	 *
	 * @param fromPath 源文件路径
	 * @param toPath 目标文件路径
	 * @return 移动是否完成 */
	public static boolean moveFile(String fromPath, String toPath)
	{
		boolean result = false;
		// Empty paths return false without touching either file.
		if(!TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath))
		{
			result = moveFile(new File(fromPath), new File(toPath));
		}
		return result;
	}

	public static boolean moveFile(File from, File to)
	{
		// Rename is tried first. If it fails, the file is copied and the source is then deleted
		// only when the copy reported success, so the return value reflects only the copy.
		boolean result = from.renameTo(to);
		if(!result)
		{
			//复制文件
			result = copyFile(from.getAbsolutePath(), to.getAbsolutePath());
			//删除源文件
			if(result)
				deleteFolderByPath(from.getAbsolutePath());
		}
		return result;
	}

	/**
	 * 创建文件或目录，如果已经存在会删除然后重新创建
	 *
	 * @param file 文件或目录
	 * @param force 如果存在，是否要删除
	 * @return 创建文件或目录是否存在 */
	public static boolean createFile(File file, boolean force)
	{
		boolean result = true;
		if(file == null)
		{
			return false;
		}

		// The kind of an existing path is recorded before any deletion, so it decides what gets
		// re-created after a forced delete.
		boolean isDir = file.isDirectory();
		boolean isFile = file.isFile();
		//文件存在
		if(file.exists())
		{
			if(force)
			{
				//删除文件或目录
				FileUtils.deleteFile(file, true);
			}
			else
			{
				// An existing path without force is left as it is and reported as true.
				return result;
			}
		}

		//创建目录、文件（包括父目录）
		if(isDir)
		{
			// mkdirs returns false if the directory still exists, so a forced delete that failed
			// ends as false.
			result = file.mkdirs();
		}
		else
		{
			// An existing file is created again. For a path that did not exist only its parent is
			// made, as callers such as h5AddPage2 pass directory paths that are filled later.
			File parent = file.getParentFile();
			try
			{
				result = (parent.exists() || parent.mkdirs()) && (!isFile || file.createNewFile());
			}
			catch(IOException e)
			{
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * 创建文件或目录，force为true 则如果已经存在会删除然后重新创建
	 *
	 * @param path  文件或目录路径
	 * @param force 如果存在，是否要删除
	 * @return 创建文件或目录是否存在 */
	public static boolean createFile(String path, boolean force)
	{
		// Empty paths return false.
		if(TextUtils.isEmpty(path))
		{
			return false;
		}
		return createFile(new File(path), force);
	}

	public static String replaceFirstOccurrence(String source,String oldStr,String newStr){
        // Replaces only the first literal occurrence, with no regex; ("a.b.c", ".", "-") gives
        // "a-b.c". A null or empty source, or one without oldStr, is returned as given.
        if(source!=null&&!source.equals("")){
            if(source.contains(oldStr)){
                int pos = source.indexOf(oldStr);
                int length = oldStr.length();
                return source.substring(0,pos)+newStr+ source.substring(pos+length,source.length());
            }
        }
        return source;
    }


	/** 删除目录（文件夹）以及目录下的文件
	 * @param dir 被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false */
	public static boolean deleteDir(String dir) {
		// Null, empty or missing paths return false, unlike deleteFile, which treats a missing
		// path as success.
		if (dir == null || dir.isEmpty()) {
			Log.i("deleteDir","不存在dir: "+dir);
			return false;
		}
		Log.i("deleteDir1","dir --"+dir);
		File file = new File(dir);
		if (file.exists()) {
			// Removes the directory itself as well as everything under it, and also accepts a
			// plain file.
			return deleteRecursively(file);
		} else {
			Log.i("deleteDir","不存在dir: "+dir);
			return false;
		}
	}

	/** 递归删除目录下的所有文件及子目录下所有文件
	 * @param dir 将要删除的文件目录
	 * @return 文件目录及其子目录下全部的文件都删除成功返回true，只要有一个文件删除失败，则返回false */
	private static boolean deleteRecursively(File dir) {
		// Depth-first: children are deleted before their directory, and the first failure returns
		// at once, leaving the rest in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if(children!=null){
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteRecursively(new File(dir, children[i]));
					// 只要有一个文件没有删除成功，则返回false
					if (!success) {
						return false;
					}
				}
			}
		}
		Log.i("deleteDir2","getAbsolutePath: "+dir.getAbsolutePath()+" getPath: "+dir.getPath());
		// The directory is deleted last, because deleting a non-empty directory fails.
		return dir.delete();
	}

}
