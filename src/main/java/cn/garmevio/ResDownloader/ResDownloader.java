/*
 * Keeps a remote list of downloadable resources in step with local storage and downloads them,
 * leaving parsing, storage, filtering and the actual resource download to subclasses through
 * abstract hooks. fetchResList loads the remote list into resList once, and getAvailableRes
 * compares it with loadLocalRes to find what still needs fetching. enqueue puts items on
 * downloadQueue, and one DownloadRunnable worker at a time drains it on a background thread,
 * calling ensureLocalFile and then downloadResource for each item. Listener callbacks are posted
 * to the main looper through handler, while pendingCount and completedCount are shared by the
 * worker, queueTask and the progress callbacks.
 */
package cn.garmevio.ResDownloader;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.puzzle.ResBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public abstract class ResDownloader
{
	protected String listUrl;
	protected String customListUrl;

	protected String resUrl;
	protected String cacheDir;

	/**
	 * Passed unchanged to loadLocalRes and isFiltered by getAvailableRes; refreshList passes null
	 * to loadLocalRes instead.
	 */
	protected int[] filterTypes;
	/**
	 * Null until a fetch succeeds; fetchResList fills it at most once, so enqueue and the tasks
	 * use null to mean the list is still needed.
	 */
	protected ArrayList<ResBase> resList;
	/**
	 * Length of the last array built by getAvailableRes, so saveResList runs only when that length
	 * changes.
	 */
	protected int resCount;

	/**
	 * Also used as the monitor for queue changes and for the worker's running flag, so enqueuing
	 * and the worker's exit check cannot interleave.
	 */
	protected ArrayList<ResBase> downloadQueue;

	protected ArrayList<OnDownloadListener> downloadListeners;
	protected OnGetDownloadListListener listListener;
	protected OnDownThumbListener thumbListener;
	protected Handler handler;
	/**
	 * Guards only the one-time list fetch in fetchResList.
	 */
	protected Object lock;
	/**
	 * Items queued for the current worker run; queueTask resets it to the queue size when it
	 * starts a worker, and the worker's final post clears it.
	 */
	int pendingCount;
	int completedCount;

	public ResDownloader()
	{
		handler = new Handler(Looper.getMainLooper());
		lock = new Object();
		downloadQueue = new ArrayList<ResBase>();
		downloadListeners = new ArrayList<OnDownloadListener>();

		downloadTask = new DownloadRunnable();
		downloadTask.owner = this;

		// Used by the queue worker; it stores the percentage in the current item's resId field and
		// snapshots both counters before posting, so listeners on the main thread see the counts
		// as they were when progress was reported.
		progressCallback = new ProgressCallback()
		{
			@Override
			public void onProgress(int p)
			{
				ResBase res = null;
				if(currentRes != null)
				{
					res = (ResBase)currentRes;
					res.resId = p;
				}
				final ResBase postedRes = res;
				final int postedPending = pendingCount, postedCompleted = completedCount;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						for(int i = 0, len = downloadListeners.size(); i < len; i++)
						{
							downloadListeners.get(i).onDownloadProgress(postedRes, postedPending, postedCompleted);
						}
					}
				});
			}
		};
	}

	private DownloadRunnable downloadTask;
	private ProgressCallback progressCallback;

	public void enqueue(final ResBase res)
	{
		// With no list yet, the fetch is blocking network I/O, so it runs on a new thread, and the
		// item is queued only if the fetch produced a list.
		if(resList == null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					fetchResList();
					if(resList != null) queueTask(res);
				}
			}).start();
		}
		else
		{
			queueTask(res);
		}
	}

	/**
	 * Returns false unless data is a String and padding is 1. Data already containing cacheDir
	 * counts as local; otherwise the file is fetched from resUrl and data is replaced with the
	 * local path.
	 */
	public boolean ensureLocalFile(ResBase res)
	{
		if(res == null || res.data == null || res.padding != 1) return false;
		if(((String)res.data).indexOf(cacheDir) == -1)
		{
			String file = (String)res.data;
			String url = resUrl + file;
			String dst;
			// The extension is swapped for .img, e.g. data "a/b.png" gives cacheDir + "a/b.img",
			// and "a/b" gives cacheDir + "a/b.img".
			int lastDot = file.lastIndexOf('.');
			if(lastDot != -1) dst = cacheDir + file.substring(0, lastDot) + ".img";
			else dst = cacheDir + file + ".img";
			// A name such as "../x.png" would resolve outside cacheDir, so it is rejected before
			// anything is written.
			if(!isInsideDir(cacheDir, dst)) return false;
			if(downloadFile(url, dst, null))
			{
				res.data = dst;
				return true;
			}
			else return false;
		}
		else return true;
	}

	private static boolean isInsideDir(String dir, String path)
	{
		try
		{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps "/data/cache2/x" from matching a base of "/data/cache".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Returns true on any HTTP 200 response, including when the existing file is kept, and false
	 * on a null argument, another status code or any exception, which is only logged.
	 */
	public boolean downloadFile(String src, String dst, ProgressCallback callback)
	{
		boolean ret = false;
		if(src == null || dst == null) return ret;
		File dstFile = new File(dst);
		boolean exist = dstFile.exists();
		long fileSize = 0;
		if(exist) fileSize = dstFile.length();
		InputStream in;
		try
		{
			URL url = new URL(src);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.connect();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				int len = conn.getContentLength();
				// an existing file of the same size is taken as already downloaded
				if(!exist || fileSize != len)
				{
					in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int bufSize = 10 * 1024, size;
					byte[] buf = new byte[bufSize];
					int totalSize = 0;
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(dst);
						while ((size = in.read(buf, 0, bufSize)) != -1)
						{
							totalSize += size;
							fos.write(buf, 0, size);
							// The product is taken in long because totalSize * 100 passes the int
							// range beyond about 21 MB; e.g. 5,000 of 20,000 bytes reports 25. An
							// unknown length (-1) skips progress.
							if(callback != null && len > 0) callback.onProgress((int)((long)totalSize * 100 / len));
						}
					}
					finally
					{
						try
						{
							if(fos != null) fos.close();
						}
						finally
						{
							out.close();
							in.close();
						}
					}
				}
				ret = true;
			}
		}
		catch(Exception e)
		{
			PLog.logVerbose(e.getMessage());
		}
		return ret;
	}

	protected abstract ArrayList<ResBase> parseList(InputStream in, boolean decrypt);

	protected abstract void onListUpdated();

	protected abstract void onListParsed(ArrayList<ResBase> list);

	protected abstract boolean downloadResource(ResBase res, ProgressCallback progressCallback);

	/**
	 * Returns null when cacheDir cannot be created; otherwise returns getAvailableRes, which is
	 * null if the fetch failed.
	 */
	final ResBase[] fetchResList()
	{
		ResBase[] ret = null;
		File resPath = new File(cacheDir);
		if(resPath.exists() || resPath.mkdirs())
		{
			synchronized(lock)
			{
				// Checked under lock so concurrent callers fetch only once; a failed fetch leaves
				// resList null and the next call tries again.
				if(resList == null)
				{
					ArrayList<ResBase> list = null;
					try
					{
						// The random query value makes each request URL differ, so an HTTP cache
						// does not return an older list.
						URL url = new URL(listUrl + "?random=" + Math.random());
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(20 * 1000);
						conn.setReadTimeout(20 * 1000);
						conn.setDoInput(true);
						conn.connect();
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							InputStream in = conn.getInputStream();
							try
							{
								list = parseList(in, false);
							}
							finally
							{
								try
								{
									in.close();
								}
								catch(Exception e2)
								{
								}
							}
						}
					}
					catch(Exception e)
					{
					}
					resList = list;
				}
			}
			ret = getAvailableRes();
		}
		return ret;
	}

	/**
	 * Lists remote resources that lack a valid local copy, are not filtered and are themselves
	 * valid; it is empty when the remote list is empty or loadLocalRes returns null, and null only
	 * when resList is null.
	 */
	public ResBase[] getAvailableRes()
	{
		ResBase[] ret = null;
		if(resList != null)
		{
			ArrayList<ResBase> list = new ArrayList<ResBase>();
			int size = resList.size();
			if(size > 0)
			{
				ResBase[] localList = loadLocalRes(filterTypes);
				if(localList != null)
				{
					ResBase remoteRes, localRes;
					boolean dl;
					int llLen = localList.length;
					for(int i = 0, j; i < size; i++)
					{
						remoteRes = resList.get(i);
						dl = true;
						for(j = 0; j < llLen; j++)
						{
							localRes = localList[j];
							if(remoteRes.index == localRes.index)
							{
								if(localRes.isValid())
								{
									dl = false;
								}
								break;
							}
						}
						if(dl && !isFiltered(remoteRes, filterTypes) && remoteRes.isValid())
						{
							// Items left in level 3 (finished) by an earlier run go back to 0,
							// because they are offered for download again.
							if(remoteRes.level == 3) remoteRes.level = 0;
							list.add(remoteRes);
						}
					}
				}
			}
			ret = list.toArray(new ResBase[list.size()]);
			if(resCount != ret.length)
			{
				resCount = ret.length;
				saveResList(ret);
			}
		}
		return ret;
	}

	protected abstract ResBase[] loadLocalRes(int[] filterTypes);

	protected abstract void saveResList(ResBase[] array);

	protected abstract void onResListReady(ResBase[] array);

	protected abstract void onDownloadFinished(ResBase[] res, int count);

	protected abstract boolean isFiltered(ResBase res, int[] filterTypes);

	/**
	 * Uses customListUrl when set and asks parseList to decrypt. Every candidate is downloaded on
	 * the calling thread before the posted callbacks, which receive all candidates whether or not
	 * each download succeeded.
	 */
	final void refreshList()
	{
		String url = customListUrl == null ? listUrl : customListUrl;
		boolean dl;
		ArrayList<ResBase> list = null, toDownload = null;
		try
		{
			url = url + "?random=" + Math.random();
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.connect();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = conn.getInputStream();
				list = parseList(in, true);
				in.close();
			}
		}
		catch(Exception e)
		{
		}
		if(list != null)
		{
			onListParsed(list);
			toDownload = new ArrayList<ResBase>();
			ResBase remoteRes, localRes;
			ResBase[] localList = loadLocalRes(null);
			int size = list.size();
			int llLen = localList == null ? 0 : localList.length;
			for(int i = 0, j; i < size; i++)
			{
				remoteRes = list.get(i);
				dl = true;
				for(j = 0; j < llLen; j++)
				{
					localRes = localList[j];
					if(remoteRes.index == localRes.index)
					{
						if(localRes.isValid())
						{
							dl = false;
						}
						break;
					}
				}
				if(dl)
				{
					// Only maxLines 1 entries must pass isValid to become candidates.
					if(remoteRes.maxLines == 1) dl = remoteRes.isValid();
					if(dl)
					{
						toDownload.add(remoteRes);
					}
				}
			}
			onListUpdated();
			size = toDownload.size();
			for(int i = 0; i < size; i++)
			{
				remoteRes = toDownload.get(i);
				if(remoteRes.maxLines == 1 && true == ensureLocalFile(remoteRes) && true == downloadResource(remoteRes, null))
				{
					onResDownloaded(remoteRes);
				}
				// maxLines 2 entries need only the file from ensureLocalFile, and are skipped when
				// hasLocalResource already reports the index.
				if(remoteRes.maxLines == 2 && !hasLocalResource(remoteRes.index) && true == ensureLocalFile(remoteRes))
				{
					onResDownloaded(remoteRes);
				}
			}
			final ResBase[] finalList = toDownload.toArray(new ResBase[toDownload.size()]);
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onResListReady(finalList);
					onQueueDone();
				}
			});
		}
	}

	/**
	 * Removes the first queued item with this index; the worker calls it whether the download
	 * succeeded or not.
	 */
	private void removeFromQueue(int res)
	{
		synchronized(downloadQueue)
		{
			for(int i = 0, len = downloadQueue.size(), index; i < len; i++)
			{
				index = downloadQueue.get(i).index;
				if(index == res)
				{
					downloadQueue.remove(i);
					break;
				}
			}
		}
	}

	protected abstract void onQueueDone();

	/**
	 * Returns the first item still at level 1; the worker calls it while already holding the same
	 * monitor, which Java allows.
	 */
	private ResBase nextPending()
	{
		ResBase ret = null;
		synchronized(downloadQueue)
		{
			for(int i = 0, len = downloadQueue.size(); i < len; i++)
			{
				ret = downloadQueue.get(i);
				if(ret.level == 1) return ret;
			}
			ret = null;
		}
		return ret;
	}

	/**
	 * Items are matched by index, so enqueuing one already in the queue does nothing.
	 */
	private void queueTask(ResBase res)
	{
		boolean exist = false;
		synchronized(downloadQueue)
		{
			for(int i = 0, len = downloadQueue.size(); i < len; i++)
			{
				if(res.index == downloadQueue.get(i).index)
				{
					exist = true;
					break;
				}
			}
			if(exist == false)
			{
				res.level = 1;
				downloadQueue.add(res);
				pendingCount++;
			}
			// running is set before the thread starts and under the queue lock, so a second
			// enqueue in the meantime joins the queue instead of starting another worker.
			if(!exist && !downloadTask.running)
			{
				pendingCount = downloadQueue.size();
				downloadTask.running = true;
				new Thread(downloadTask).start();
			}
		}
	}

	private class DownloadRunnable implements Runnable
	{
		public boolean running;

		ResDownloader owner;

		@Override
		public void run()
		{
			// Drains the queue until nextPending finds no level 1 item, collects the successful
			// items, then posts one summary to the main thread.
			running = true;
			final ResBase[] finished;
			// completedCount is reset per run, so progress reports count only this run's items.
			owner.completedCount = 0;
			boolean ret;
			ArrayList<ResBase> done = new ArrayList<>();
			int runPending = 0;
			while(true)
			{
				final ResBase item;
				// Checking for work and clearing running under the queue lock lets queueTask
				// start a new worker for any item added after this point.
				synchronized(owner.downloadQueue)
				{
					item = owner.nextPending();
					if(item == null)
					{
						runPending = owner.pendingCount;
						running = false;
					}
				}
				if(item == null) break;
				// level: 1 queued, 2 downloading, 3 finished, 4 failed
				item.level = 2;
				owner.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						for(int i = 0, len = owner.downloadListeners.size(); i < len; i++)
						{
							owner.downloadListeners.get(i).onDownloadStart(item);
						}
					}
				});
				// Lets progress reports from downloadResource attach the percentage to this item.
				owner.progressCallback.currentRes = item;
				ret = true == owner.ensureLocalFile(item) && owner.downloadResource(item, owner.progressCallback);
				item.level = ret ? 3 : 4;
				owner.removeFromQueue(item.index);
				owner.completedCount++;
				if(ret)
				{
					done.add(item);
					owner.onResDownloaded(item);
					owner.handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							for(int i = 0, len = owner.downloadListeners.size(); i < len; i++)
							{
								owner.downloadListeners.get(i).onDownloadItemDone(item);
							}
						}
					});
				}
			}
			finished = done.toArray(new ResBase[done.size()]);
			final int count = runPending;
			owner.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// onQueueDone runs before getAvailableRes, which recomputes resCount and may
					// call saveResList, and both run before the finish callbacks.
					owner.onQueueDone();
					owner.getAvailableRes();
					owner.onDownloadFinished(finished, count);
					for(int i = 0, len = owner.downloadListeners.size(); i < len; i++)
					{
						owner.downloadListeners.get(i).onDownloadComplete(finished, count);
					}
					// Reset only after listeners have received the run's pending count, and only
					// if no new run has started.
					synchronized(owner.downloadQueue)
					{
						if(!running) owner.pendingCount = 0;
					}
				}
			});
		}
	}

	protected abstract void onResDownloaded(ResBase res);

	public interface OnGetDownloadListListener
	{
		void onListReceived(ResBase[] list);
	}

	public interface OnDownThumbListener
	{
		void onThumbDownloaded(boolean success, ResBase res, int index);
	}

	/**
	 * Every method is called on the main thread when triggered by the queue worker's handler
	 * posts.
	 */
	public interface OnDownloadListener
	{
		void onDownloadStart(ResBase res);

		void onDownloadItemDone(ResBase res);

		void onDownloadProgress(ResBase res, int pendingCount, int completedCount);

		void onDownloadComplete(ResBase[] res, int pendingCount);
	}

	/**
	 * Inner class, so each instance belongs to a ResDownloader; currentRes is set by the worker
	 * before each download.
	 */
	public abstract class ProgressCallback
	{
		public Object currentRes;

		public abstract void onProgress(int val);
	}

	protected abstract boolean hasLocalResource(int resId);

	static class ListFetchTask implements Runnable
	{
		ResDownloader downloader;

		@Override
		public void run()
		{
			// Blocking fetch on this task's thread; the result, possibly null, goes to
			// listListener on the main thread.
			final ResBase[] res = downloader.fetchResList();
			downloader.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(downloader.listListener != null) downloader.listListener.onListReceived(res);
				}
			});
		}
	}

	/**
	 * Fetches the list if needed, then enqueues the first valid resource whose index equals resId;
	 * nothing happens if none matches.
	 */
	static class EnqueueByIdTask implements Runnable
	{
		int resId;
		ResDownloader downloader;

		@Override
		public void run()
		{
			downloader.fetchResList();
			if(downloader.resList != null)
			{
				ResBase[] list = downloader.resList.toArray(new ResBase[downloader.resList.size()]);
				if(list != null)
				{
					ResBase res;
					for(int i = 0; i < list.length; i++)
					{
						res = list[i];
						if(res != null && res.index == resId && res.isValid())
						{
							downloader.enqueue(res);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads on the calling thread without the queue, so no listener events fire, and
	 * onQueueDone is called directly rather than posted, only after success.
	 */
	static class DirectDownloadTask implements Runnable
	{
		int resId;
		ResDownloader downloader;

		@Override
		public void run()
		{
			if(downloader.resList == null) downloader.fetchResList();
			if(downloader.resList != null)
			{
				ResBase res;
				int len = downloader.resList.size();
				for(int i = 0; i < len; i++)
				{
					res = downloader.resList.get(i);
					if(res.index == resId)
					{
						if(true == downloader.ensureLocalFile(res) && true == downloader.downloadResource(res, null))
						{
							downloader.onResDownloaded(res);
							downloader.onQueueDone();
						}
						break;
					}
				}
			}
		}
	}

	static class RefreshListTask implements Runnable
	{
		ResDownloader downloader;

		@Override
		public void run()
		{
			downloader.refreshList();
		}
	}

	static class ThumbDownloadTask implements Runnable
	{
		int start;
		int count;
		ResBase[] bases;
		ResDownloader downloader;

		@Override
		public void run()
		{
			// end is clamped to the array, e.g. start 8, count 5 and 10 elements fetch indices 8
			// and 9 only.
			int end = start + count;
			if(end > bases.length)
			{
				end = bases.length;
			}
			for(int i = start; i < end; i++)
			{
				// Each thumbnail is reported separately with its own success flag and position in
				// bases.
				final boolean success = downloader.ensureLocalFile(bases[i]);
				final int index = i;
				downloader.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(downloader.thumbListener != null) downloader.thumbListener.onThumbDownloaded(success, bases[index], index);
					}
				});
			}
		}
	}

	/**
	 * Unlike the constructor's callback, listeners are called directly on the reporting thread
	 * with live counter values rather than posted snapshots.
	 */
	static class ListenerProgressCallback extends ProgressCallback
	{
		ResDownloader downloader;

		ListenerProgressCallback(ResDownloader downloader)
		{
			// ProgressCallback is an inner class, so its constructor needs an enclosing
			// ResDownloader, given through this qualified super call.
			downloader.super();
			this.downloader = downloader;
		}

		@Override
		public void onProgress(int val)
		{
			ResBase res = null;
			if(currentRes != null)
			{
				res = (ResBase)currentRes;
				res.resId = val;
			}
			for(int i = 0, len = downloader.downloadListeners.size(); i < len; i++)
			{
				downloader.downloadListeners.get(i).onDownloadProgress(res, downloader.pendingCount, downloader.completedCount);
			}
		}
	}
}
