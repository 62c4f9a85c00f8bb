/*
 * Runs a download queue on one background looper thread that feeds a fixed set of
 * ResourceDownloader instances, one per concurrency slot. enqueue and cancelById only post
 * messages, and the queue, the slot table and the downloaders' completion callbacks are all
 * handled on that same thread, because each downloader reports through a MyCallbackHandler bound
 * to its looper. Each dispatch pass drops items that need no download, then starts at most one
 * item in the first free slot. Every success or failure frees its slot and dispatches again, and
 * outcomes go to the caller's CallbackHandler on its own looper.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskThread
{
	protected HandlerThread workThread;
	protected Handler workHandler;
	/**
	 * Pending items not yet given to a downloader, in start order; only touched on the work
	 * thread.
	 */
	protected ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
	protected ResourceDownloader[] downloaders;
	/**
	 * Null entries mark idle slots; activeCount counts the others.
	 */
	protected DownloadItem[] activeItems;
	protected int activeCount;
	protected int maxConcurrent;
	protected CallbackHandler callback;
	public DownloadTaskThread(Context context, String tempDir, int concurrentCount, CallbackHandler callback)
	{
		// Non-positive counts become one slot.
		maxConcurrent = (concurrentCount > 0)? concurrentCount : 1;
		this.callback = callback;
		activeCount = 0;
		workThread = new HandlerThread("cn_garmevio_DownloadTaskThread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					// notifyStart fires when the item arrives, even if checkItem later drops it.
					case 1:
						DownloadItem item = (DownloadItem)msg.obj;
						if(item != null)
						{
							notifyStart(item);
							addToQueue(item, msg.arg1 == 1);
						}
						break;
					case 2:
						if(workThread != null)
						{
							workThread.quit();
						}
						workThread = null;
						if(downloaders != null)
						{
							for(int cc = 0; cc < downloaders.length; cc++)
							{
								downloaders[cc].release();
							}
						}
						downloaders = null;
						if(items != null)
						{
							items.clear();
						}
						break;
					// Only items still queued are cancelled, never one already in a slot; the
					// index steps back after each removal so the shifted entry is still checked.
					case 4:
						int count = items.size();
						for(int cc = 0; cc < count; cc++)
						{
							item = items.get(cc);
							if(item.taskId == msg.arg1)
							{
								item = items.remove(cc);
								cc--;
								count--;
								if(callback != null)
								{
									callback.sendRemoved(item);
								}
							}
						}
						break;
				}
			}
		};
		activeItems = new DownloadItem[maxConcurrent];
		downloaders = new ResourceDownloader[maxConcurrent];
		for(int cc = 0; cc < maxConcurrent; cc++)
		{
			// Downloader callbacks run on this same looper, so they never race the queue code.
			downloaders[cc] = createDownloader(context, tempDir, new MyCallbackHandler(workThread.getLooper()));
		}
	}
	
	protected ResourceDownloader createDownloader(Context context, String tempDir, ResourceDownloader.CallbackHandler callback)
	{
		return new ResourceDownloader(context, tempDir, callback);
	}
	
	public synchronized void enqueue(DownloadItem item, boolean prepend)
	{
		if(workHandler != null)
		{
			Message msg = workHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = prepend? 1 : 0;
			msg.obj = item;
			workHandler.sendMessage(msg);
		}
	}
	
	public void cancelById(int taskId)
	{
		if(workHandler != null)
		{
			Message msg = workHandler.obtainMessage();
			msg.what = 4;
			msg.arg1 = taskId;
			workHandler.sendMessage(msg);
		}
	}
	
	protected void addToQueue(DownloadItem item, boolean prepend)
	{
		if(prepend)
		{
			items.add(0, item);
		}
		else
		{
			items.add(item);
		}
		dispatch();
	}
	
	/**
	 * Starts at most one item per call; each enqueue and each finished download calls it again.
	 */
	protected void dispatch()
	{
		if(activeCount < maxConcurrent)
		{
			int count = items.size();
			for(int cc = 0; cc < count; cc++)
			{
				DownloadItem item = items.get(cc);
				if(checkItem(item))
				{
					items.remove(cc);
					cc--;
					count--;
				}
			}
			if(count <= 0 || downloaders == null) return;
			int idleIndex = -1;
			if(activeItems != null)
			{
				for(int cc = 0; cc < maxConcurrent; cc++)
				{
					if(activeItems[cc] == null)
					{
						idleIndex = cc;
						break;
					}
				}
			}
			if(idleIndex > -1)
			{
				DownloadItem item = null;
				// Slot 0 takes the first priority item, else the queue head; other slots take only
				// non-priority items. With queue [A, P] and only P marked priority, a free slot 0
				// takes P and a free slot 1 takes A; a queue of only priority items leaves slot 1
				// idle.
				if(idleIndex == 0)
				{
					for(int cc = 0; cc < count; cc++)
					{
						item = items.get(cc);
						if(item.priority)
						{
							item = items.remove(cc);
							break;
						}
						else
						{
							item = null;
						}
					}
					if(item == null)
					{
						item = items.remove(0);
					}
				}
				else
				{
					for(int cc = 0; cc < count; cc++)
					{
						item = items.get(cc);
						if(!item.priority)
						{
							item = items.remove(cc);
							break;
						}
						else
						{
							item = null;
						}
					}
				}
				if(item != null)
				{
					activeCount++;
					activeItems[idleIndex] = item;
					downloaders[idleIndex].download(item);
				}
			}
		}
	}
	
	/**
	 * True means the item leaves the queue. If all URLs are null, it is reported as removed. If
	 * all target files are already present, their URLs are cleared and it gets onFinish and a
	 * false result. Otherwise it stays, with the URLs of existing files cleared.
	 */
	protected boolean checkItem(DownloadItem item)
	{
		boolean finished = true;
		if(allNull(item.urls))
		{
			if(callback != null)
			{
				callback.sendRemoved(item);
			}
		}
		else
		{
			//检查本地文件是否存在
			removeExisting(item.localPaths, item.urls);
			if(allNull(item.urls))
			{
				notifyFinish(item);
				if(callback != null)
				{
					callback.sendResult(item, false);
				}
			}
			else
			{
				finished = false;
			}
		}
		return finished;
	}
	
	/**
	 * Matches by identity; an unknown item leaves activeCount unchanged.
	 */
	protected void releaseSlot(DownloadItem item)
	{
		if(activeItems != null)
		{
			for(int cc = 0; cc < maxConcurrent; cc++)
			{
				if(activeItems[cc] == item)
				{
					activeItems[cc] = null;
					activeCount--;
					break;
				}
			}
		}
	}
	
	/**
	 * The send methods post to the caller's looper, where handleMessage calls the matching
	 * abstract method.
	 */
	public abstract static class CallbackHandler extends Handler
	{
		public CallbackHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1:
					onProgress((DownloadItem)msg.obj, msg.arg1);
					break;
				case 2:
					onFinished((DownloadItem)msg.obj, msg.arg1 == 1);
					break;
				case 4:
					onRemoved((DownloadItem)msg.obj);
					break;
			}
		}
		
		public void sendProgress(DownloadItem item, int progress)
		{
			Message msg = obtainMessage();
			msg.what = 1;
			msg.obj = item;
			msg.arg1 = progress;
			sendMessage(msg);
		}
		
		public abstract void onProgress(DownloadItem item, int progress);
		
		/**
		 * arg1 is 1 for success and 2 for failure.
		 */
		public void sendResult(DownloadItem item, boolean success)
		{
			Message msg = obtainMessage();
			msg.what = 2;
			msg.obj = item;
			if(success)
			{
				msg.arg1 = 1;
			}
			else
			{
				msg.arg1 = 2;
			}
			sendMessage(msg);
		}
		
		public abstract void onFinished(DownloadItem item, boolean success);
		
		public void sendRemoved(DownloadItem item)
		{
			Message msg = obtainMessage();
			msg.what = 4;
			msg.obj = item;
			sendMessage(msg);
		}
		
		public abstract void onRemoved(DownloadItem item);
	}
	
	public static class DownloadItem extends ResourceDownloader.Task
	{
		public AbsDownloadMgr.Callback callback;
		public boolean pinned = false;
		public boolean priority = false;
	}
	
	protected class MyCallbackHandler extends ResourceDownloader.CallbackHandler
	{
		public MyCallbackHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void onSuccess(ResourceDownloader.Task task)
		{
			// The slot is freed before dispatch so the next queued item can take it.
			if(task != null)
			{
				notifyFinish((DownloadItem)task);
				if(callback != null)
				{
					callback.sendResult((DownloadItem)task, true);
				}
				releaseSlot((DownloadItem)task);
			}
			dispatch();
		}
		
		@Override
		public void onProgress(ResourceDownloader.Task task, int progress)
		{
			if(callback != null)
			{
				callback.sendProgress((DownloadItem)task, progress);
			}
		}
		
		@Override
		public void onFailure(ResourceDownloader.Task task)
		{
			// Failures reach the caller as removals, not as a false result.
			if(callback != null)
			{
				callback.sendRemoved((DownloadItem)task);
			}
			releaseSlot((DownloadItem)task);
			dispatch();
		}
	}
	
	
	
	
	
	/**
	 * An empty array counts as all null; {null, "a"} gives false.
	 */
	private static boolean allNull(String[] paths)
	{
		boolean ret = false;
		for(int cc = 0; cc < paths.length; cc++)
		{
			if(paths[cc] != null)
			{
				return ret;
			}
		}
		ret = true;
		return ret;
	}
	
	/**
	 * A zero-length file counts as missing, so its URL is kept.
	 */
	private static void removeExisting(String[] localPaths, String[] urls)
	{
		for(int cc = 0; cc < localPaths.length; cc++)
		{
			String path = localPaths[cc];
			if(path != null && path.length() > 0)
			{
				File f = new File(path);
				if(f.exists() && f.length() > 0)
				{
					urls[cc] = null;
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Owner hooks run on the work thread and are skipped when the item has no owner.
	 */
	protected static void notifyStart(DownloadItem item)
	{
		if(item != null && item.owner != null)
		{
			item.owner.onStart(item);
		}
	}

	protected static void notifyFinish(DownloadItem item)
	{
		if(item != null && item.owner != null)
		{
			item.owner.onFinish(item);
		}
	}
}
