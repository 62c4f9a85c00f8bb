package cn.garmevio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded zip files; the listener may rename each unpacked file.
 */
public class ZipUtils
{
	public interface OnChangeUnZipFileDirListener
	{
	}

	public interface OnChangeUnZipFileTypeListener
	{
		/** The name the entry is written under, e.g. "a.jpg" to "a.img". */
		String onChangeFileName(String name);
	}

	/**
	 * Unpacks zipPath into destDir, keeping the folders of the entries. Existing files are
	 * replaced when overwrite is true and kept otherwise. extras is handed on by the downloader with the task and is not needed here.
	 *
	 * @return false when the zip can't be read or a file can't be written
	 */
	public static boolean unzip(String zipPath, String destDir, HashMap<Integer, Object> extras, boolean overwrite, OnChangeUnZipFileTypeListener listener)
	{
		byte[] buffer = new byte[8192];
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath)))
		{
			ZipEntry entry;
			String destPath = new File(destDir).getCanonicalPath() + File.separator;
			while((entry = zis.getNextEntry()) != null)
			{
				File out = new File(destDir, entry.getName());
				if(!(out.getCanonicalPath() + File.separator).startsWith(destPath))
				{
					throw new IOException("Zip entry outside target dir: " + entry.getName());
				}
				if(entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				if(listener != null)
				{
					out = new File(out.getParentFile(), listener.onChangeFileName(out.getName()));
				}
				if(out.exists() && !overwrite)
				{
					continue;
				}
				out.getParentFile().mkdirs();
				try(OutputStream os = new FileOutputStream(out))
				{
					int len;
					while((len = zis.read(buffer)) != -1)
					{
						os.write(buffer, 0, len);
					}
				}
			}
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
