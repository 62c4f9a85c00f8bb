package cn.garmevio.h5Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a work for upload.
 */
public class h5zipUtils {
	/**
	 * Writes every file under each path into zipFile, with names relative to that path (a plain
	 * file goes in under its own name), and sets the archive comment.
	 */
	public void zip(String[] paths, String zipFile, String comment) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (String path : paths) {
				File f = new File(path);
				if (f.isDirectory()) {
					addDir(out, f, "");
				} else {
					addFile(out, f, f.getName());
				}
			}
			if (comment != null) {
				out.setComment(comment);
			}
		} finally {
			out.close();
		}
	}

	private void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addDir(out, f, prefix + f.getName() + "/");
			} else {
				addFile(out, f, prefix + f.getName());
			}
		}
	}

	private void addFile(ZipOutputStream out, File f, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
