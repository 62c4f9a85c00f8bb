/*
 * Holds the negative integer codes reported when a download fails.
 */
package cn.garmevio.http.okhttpdownload.core;

/**
 * 下载回调标识码
 */
public class DownloadErroCode
{
	public final static int ERRO_NO_FILE = -1;
	public final static int ERRO_DOWNLOAD = -2;
}
