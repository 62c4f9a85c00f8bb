package cn.garmevio.utils;

/**
 * Only declares two empty listener interfaces and has no behaviour of its own.
 */
public class ZipUtilsV2
{
	public interface OnChangeUnZipFileDirListener
	{
	}

	public interface OnChangeUnZipFileTypeListener
	{
	}
}
