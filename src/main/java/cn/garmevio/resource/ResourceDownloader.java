/*
 * Downloads each task's URLs one after another on a private looper thread, writing each into this
 * instance's temp file and renaming it onto the matching local path. download only posts the task.
 * Outcomes and progress go to a CallbackHandler, which first receives a range for each URL and
 * then scales 0x1000 progress messages into that range. release disconnects the network core,
 * stops the thread and drops the callback.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;

public class ResourceDownloader
{
	/**
	 * Shared by every instance so renames from separate downloader threads never interleave.
	 */
	protected static final Object fileLock = new Object();
	protected HandlerThread workThread;
	protected Handler workHandler;
	protected CallbackHandler callback;
	protected NetCore2 netCore;
	public static int sequence = 1;
	protected String tempPath;
	public ResourceDownloader(Context context, String tempDir, CallbackHandler callback)
	{
		netCore = createNetCore(context);
		netCore.connectTimeout = 40000;
		netCore.readTimeout = 40000;
		this.callback = callback;
		// A null or empty tempDir falls back to the external storage root, and a trailing
		// separator is ensured before the file name is appended.
		if(tempDir == null || tempDir.equals("")) tempDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!tempDir.endsWith(File.separator)) tempDir += File.separator;
		// The sequence number and the creating thread id keep separate downloaders' temp files
		// apart. The thread name reads sequence after the increment, so the first instance uses
		// "1_<id>.tmp" but names its thread "cn_garmevio_ResourceDownloader2".
		tempPath = tempDir + (sequence++) + "_" + Thread.currentThread().getId() + ".tmp";
		workThread = new HandlerThread("cn_garmevio_ResourceDownloader" + sequence);
		workThread.start();
		workHandler = new Handler(workThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				CallbackHandler callback = ResourceDownloader.this.callback;
				switch(msg.what)
				{
					case 1:
						Task task = (Task)msg.obj;
						// A task needs matching non-empty urls and localPaths arrays; anything
						// else fails without network access.
						if(task.urls == null || task.localPaths == null || task.urls.length <= 0 || task.urls.length != task.localPaths.length)
						{
							if(callback != null)
							{
								callback.sendFailure(task);
							}
						}
						else
						{
							NetCore2 netCore = getNetCore();
							if(netCore == null)
							{
								if(callback != null)
								{
									callback.sendFailure(task);
								}
							}
							else
							{
								NetCore2.NetMsg netMsg = null;
								// Each URL owns an equal slice of 0 to 100: with 4 URLs, index 1
								// gets 25 to 50.
								float ratio = 100f / task.urls.length;
								for(int cc = 0; cc < task.urls.length; cc++)
								{
									if(ResourceDownloader.this.callback != null)
									{
										ResourceDownloader.this.callback.sendRange(task, (int)(cc * ratio), (int)((cc + 1) * ratio));
									}
									// An empty URL is skipped but reported as 100% of its slice,
									// so progress still advances.
									if(task.urls[cc] == null || task.urls[cc].equals(""))
									{
										if(ResourceDownloader.this.callback != null)
										{
											Message m = ResourceDownloader.this.callback.obtainMessage();
											m.what = 0x1000;
											m.arg1 = 100;
											ResourceDownloader.this.callback.sendMessage(m);
										}
										continue;
									}
									netMsg = netCore.downloadFile(task.urls[cc], null, tempPath, ResourceDownloader.this.callback);
									// A missing or non-200 response stops the remaining URLs;
									// files already renamed stay in place.
									if(netMsg == null || netMsg.statusCode != 200)
									{
										break;
									}
									synchronized(fileLock)
									{
										File tf = new File(tempPath);
										File cf = new File(task.localPaths[cc]);
										// A failed rename is recorded as status -1 so the check
										// below reports the task as failed.
										if(tf == null || cf == null || !tf.renameTo(cf))
										{
											netMsg.statusCode = -1;
											break;
										}
									}
								}
								// Re-read because release() may have nulled the field during the
								// downloads, and then no result is sent.
								callback = ResourceDownloader.this.callback;
								// netMsg holds the last fetched response, so a task whose URLs are
								// all empty leaves it null and is reported as failed.
								if(task.urls.length > 0 && (netMsg == null || netMsg.statusCode != 200))
								{
									if(callback != null)
									{
										callback.sendFailure(task);
									}
								}
								else
								{
									if(callback != null)
									{
										callback.sendSuccess(task);
									}
								}
							}
						}
						break;
					case 2:
						release();
						break;
				}
			}
		};
	}
	
	protected NetCore2 createNetCore(Context context)
	{
		return new NetCore2();
	}
	
	public void download(Task task)
	{
		if(workHandler != null && task != null)
		{
			Message msg = workHandler.obtainMessage();
			msg.what = 1;
			msg.obj = task;
			workHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Synchronized with release so the worker sees either the live core or null.
	 */
	protected synchronized NetCore2 getNetCore()
	{
		return netCore;
	}
	
	public synchronized void release()
	{
		if(netCore != null)
		{
			netCore.disconnect();
			netCore = null;
		}
		if(workThread != null)
		{
			workThread.quit();
			workThread = null;
		}
		workHandler = null;
		callback = null;
	}
	
	public static class Task
	{
		/**
		 * nextId pre-increments, so the first task gets id 2; ids are shared by all downloaders.
		 */
		public static int idSeed = 1;
		public static int nextId()
		{
			return ++idSeed;
		}
		public int taskId;
		public Task()
		{
			taskId = nextId();
		}
		public String[] urls;
		public String[] localPaths;
		public IDownload owner;
	}
	
	/**
	 * handleMessage keeps the current task and its range. 0x10000 sets them, 0x1000 scales arg1
	 * into the range (range 25 to 50 with arg1 50 gives 37), and success or failure clears the
	 * task, so later progress messages are ignored.
	 */
	public static abstract class CallbackHandler extends Handler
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
				case 0x1000:
					if(currentTask != null)
					{
						onProgress(currentTask, progressStart + (progressEnd - progressStart) * msg.arg1 / 100);
					}
					break;
				case 0x4000:
					onSuccess((Task)msg.obj);
					currentTask = null;
					break;
				case 0x8000:
					onFailure((Task)msg.obj);
					currentTask = null;
					break;
				case 0x10000:
					progressStart = msg.arg1;
					progressEnd = msg.arg2;
					currentTask = (Task)msg.obj;
					break;
			}
		}
		
		protected int progressStart;
		protected int progressEnd;
		protected Task currentTask;
		public abstract void onProgress(Task task, int progress);
		
		public void sendRange(Task task, int startProgress, int endProgress)
		{
			Message msg = obtainMessage();
			msg.what = 0x10000;
			msg.arg1 = startProgress;
			msg.arg2 = endProgress;
			msg.obj = task;
			sendMessage(msg);
		}
		
		public abstract void onSuccess(Task task);
		
		public void sendSuccess(Task task)
		{
			Message msg = obtainMessage();
			msg.what = 0x4000;
			msg.obj = task;
			sendMessage(msg);
		}
		
		public abstract void onFailure(Task task);
		
		public void sendFailure(Task task)
		{
			Message msg = obtainMessage();
			msg.what = 0x8000;
			msg.obj = task;
			sendMessage(msg);
		}
	}
}
