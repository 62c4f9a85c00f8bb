/*
 * Holds one batch of download items plus the success count, failures and callback that
 * MutilDownloader updates per item.
 */
package cn.garmevio.http.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutilDownLoadTask
{
	public String taskId="";
	private Integer status=0;
	public MutilDownLoadTask()
	{
	}
	public List<DownLoadTask> tasks=new ArrayList<DownLoadTask>();
	/**
	 * Keyed by item uuid; its size plus completedCount reaching tasks.size() marks the batch
	 * finished.
	 */
	public Map<Long, DownLoadTask> failedTasks=new HashMap<>();
	public int completedCount=0;
	public MultiHttpCallBack callback=null;

	public MultiHttpCallBack getCallback(){
		return callback;
	}
	public String getTaskId(){
		return  taskId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
