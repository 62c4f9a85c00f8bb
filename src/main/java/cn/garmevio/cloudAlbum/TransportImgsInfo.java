/*
 * Holds one upload's path, destination, size, progress and image URL, plus at most one
 * ProgressListener. notifyProgress calls that listener on the caller's thread and does nothing
 * when none is set.
 */
package cn.garmevio.cloudAlbum;

import android.util.Log;

public class TransportImgsInfo
{
	//照片地址
	public String path;
	//上传至
	public String title;
	//照片大小
	public long size = 0;
	public int state = 0;
	public int retryCount = 0;
	public int errorCode = 0;
	//进度条
	public int progress = 0;
	//图片地址
	public String imageUrl;
	public String remark;


	/**
	 * 更新进度
	 */
	public void notifyProgress()
	{
		if(progressListener != null)
		{
			Log.i("Progress", "----updateProgress()---  ");
			progressListener.onProgressUpdate(this);
		}
	}
	/**
	 * 设置进度监听
	 */
	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}
	public interface ProgressListener
	{
		public void onProgressUpdate(TransportImgsInfo item);
	}
	private ProgressListener progressListener;

}
