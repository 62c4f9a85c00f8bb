/*
 * Loads images on one background HandlerThread and reports the results on the main thread. Code 12
 * takes one entry from CacheImages.getQueue() and reposts it as 11, which decodes a local file
 * into a square thumbnail. Code 15 takes one entry from AppMarketCache.getImageQueue() and reposts
 * it as 16, which reads a cached thumbnail or downloads the URL. Both paths post 4 with the bitmap
 * or 2 with the exception to resultHandler, which passes them to the static ImageLoaderCallback.
 * workHandler exists only once the looper starts, so sendWorkMessage waits for onLooperPrepared.
 */
package cn.garmevio.PickImages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.garmevio.AppMarket.AppMarketCache;
import cn.garmevio.AppMarket.ImageSaveUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class AsynImageLoader extends HandlerThread implements AsynImage
{
	private final static String TAG = AsynImageLoader.class.getSimpleName();
	/**
	 * Static, so every loader instance reports to whichever callback was set last; quit clears it.
	 */
	private static AsynImage.ImageLoaderCallback callback;
	private int thumbSize;

	private static class LoaderInfo
	{
		public String url;
		public String fileName;
		public Object result;

		public LoaderInfo(String url)
		{
			this.url = url;
		}

		public LoaderInfo(String url, String fileName)
		{
			this.url = url;
			this.fileName = fileName;
		}
	}

	private  Handler.Callback workCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Each 12 moves only one queued entry, so one message is needed per queued image,
				// and an empty queue makes it a no-op.
				case 12:
				{
					//异步加载图片进来
					AsynImageInfo info = CacheImages.getQueue().dequeue();
					// workHandler is null after quit, in which case the dequeued entry is dropped.
					if (info != null && workHandler != null)
					{
						Message newMsg = workHandler.obtainMessage();
						newMsg.what = 11;
						newMsg.obj = new LoaderInfo(info.getPath());
						if (workHandler != null)
						{
							workHandler.sendMessage(newMsg);
						}
					}
				}
				break;

				case 15:
				{
					//从素材库请求图片信息
					AsynImageInfo info = AppMarketCache.getImageQueue().dequeue();
					if (info != null)
					{
						Message newMsg = Message.obtain();
						newMsg.what = 16;
						newMsg.obj = new LoaderInfo(info.getPath(), info.getName());
						Handler handler = workHandler;
						if (handler != null)
						{
							handler.sendMessage(newMsg);
						}
					}
				}
				break;

				case 11:
				{
					LoaderInfo loaderInfo;
					Object msgObj;
					Handler toHandler;
					msgObj = msg.obj;
					toHandler = resultHandler;
					if (msgObj == null)
					{
						return (false);
					}

					loaderInfo = (LoaderInfo)msgObj;
					try
					{
						// Recomputed on each message because queueMode can change between loads:
						// Utils.getRealPixel of 114 normally, of 80 in mode 1, used for both
						// sides.
						thumbSize = Utils.getRealPixel(114);
						if (CacheImages.queueMode == 1)
						{
							thumbSize = Utils.getRealPixel(80);
						}
						Bitmap result;
						result = ImageUtils.loadBitmap(loaderInfo.url, thumbSize, thumbSize);
						if (result != null)
						{
							loaderInfo.result = result;
							// Targets resultHandler, so the result is handled on the main looper
							// rather than on this thread.
							msg = Message.obtain(toHandler, 4, loaderInfo);
							msg.sendToTarget();
						}
						else
						{
							// A null decode becomes an exception so the catch reports it as code 2
							// like any other error.
							throw new Exception("URL解析成图片失败");
						}
					} catch (Exception e)
					{
						loaderInfo.result = e;
						msg = Message.obtain(toHandler, 2, loaderInfo);
						msg.sendToTarget();
					}
				}
				break;

				case 16:
				{
					LoaderInfo loaderInfo;
					Object msgObj;
					Handler toHandler;

					msgObj = msg.obj;
					toHandler = resultHandler;
					if (msgObj == null)
					{
						return (false);
					}
					loaderInfo = (LoaderInfo)msgObj;
					try
					{
						// Without a name there is no cache file to look for, so the message is
						// dropped and the callback hears neither success nor failure.
						if (loaderInfo.fileName == null)
						{
							return false;
						}
						Bitmap result;
						// A name "abc" maps to the thumb directory plus "/abc.img".
						String savePath = ImageSaveUtils.getThumbDir() + "/" + loaderInfo.fileName + ".img";
						File saveFile = new File(savePath);
						result = null;
						if (saveFile.exists())
						{
							result = BitmapFactory.decodeFile(savePath);
						}
						if (result == null)
						{
							// Downloads only when no cached file decoded, and the finally closes
							// the stream even if decoding throws.
							InputStream in = new URL(loaderInfo.url).openStream();
							try
							{
								result = BitmapFactory.decodeStream(in);
							}
							finally
							{
								in.close();
							}
							if (result != null)
							{
								// Only freshly downloaded bitmaps are handed to ImageSaveUtils
								// under the same name; a cache hit above skips this.
								ImageSaveUtils.enqueueImage(new ImgAndPath(loaderInfo.fileName, result));
							}
							else
							{
								throw new Exception("Decode the Url to Bitmap failed");
							}
						}
						loaderInfo.result = result;
						msg = Message.obtain(toHandler, 4, loaderInfo);
						msg.sendToTarget();
					} catch (Exception e)
					{
						loaderInfo.result = e;
						msg = Message.obtain(toHandler, 2, loaderInfo);
						msg.sendToTarget();
					}
				}
				break;

				default:
					break;
			}
			return true;
		}
	};

	private  Handler.Callback resultCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Results that arrive after quit find workHandler null and are dropped, so no callback
			// runs after shutdown.
			if (workHandler == null)
			{
				return (false);
			}
			LoaderInfo loaderInfo;
			Object msgObj = msg.obj;
			AsynImage.ImageLoaderCallback loaderCallback = callback;

			if (msgObj == null)
			{
				return (false);
			}
			loaderInfo = (LoaderInfo)msgObj;
			if (loaderCallback == null)
			{
				return (false);
			}

			switch (msg.what)
			{
				// Code 1 is accepted but ignored; any code other than 1, 2 or 4 returns false.
				case 1:
					//开始加载，不做处理
					break;

				case 4:
					loaderCallback.onLoadSucceeded(loaderInfo.url, (Bitmap)loaderInfo.result);
					break;

				case 2:
					loaderCallback.onLoadFailed(loaderInfo.url, (Throwable)loaderInfo.result);
					break;

				default:
					return (false);
			}
			return (true);
		}
	};

	private Handler workHandler;

	private Handler resultHandler;

	public AsynImageLoader()
	{
		super(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		// Bound to the main looper, so both ImageLoaderCallback methods run on the UI thread.
		resultHandler = new Handler(Looper.getMainLooper(), resultCallback); //主线程 消息队列

	}

	@Override
	protected void onLooperPrepared()
	{
		super.onLooperPrepared();
		synchronized (AsynImageLoader.this)
		{
			// Created under the monitor and followed by notifyAll, which wakes any sendWorkMessage
			// caller that is waiting for this handler.
			workHandler = new Handler(Looper.myLooper(), workCallback); //工作线程。。。
			AsynImageLoader.this.notifyAll();
		}
	}

	@Override
	public boolean quit()
	{
			if (workHandler != null)
			{
				// Clears pending work and result codes from this thread's queue. Results already
				// posted to resultHandler are filtered instead by its workHandler check.
				workHandler.removeMessages(11);
				workHandler.removeMessages(13);
				workHandler.removeMessages(1);
				workHandler.removeMessages(2);
				workHandler.removeMessages(4);
				workHandler.removeMessages(12);
				workHandler.removeMessages(14);
				workHandler.removeMessages(15);
				workHandler.removeMessages(16);
				workHandler = null;
				callback = null;
			}
			return super.quit();
	}
	/** The page that hears of each loaded or failed image (AppMarketPage2). */
	public void setCallback(AsynImage.ImageLoaderCallback callback)
	{
		AsynImageLoader.callback = callback;
	}

	public void sendWorkMessage(int message)
	{
		// Does nothing if the thread was never started or has already ended.
		if (this.isAlive())
		{
			Message msg;
			synchronized (AsynImageLoader.this)
			{
				// Re-checks both conditions after each wake-up, and an interrupt just loops back
				// to waiting.
				for (; isAlive() && workHandler == null;)
				{
					try
					{
						AsynImageLoader.this.wait();
					} catch (InterruptedException e)
					{
					}
				}
			}
			// Can still be null if quit ran while the caller was waiting.
			if (workHandler != null)
			{
				msg = workHandler.obtainMessage();
				msg.what = message;
				workHandler.sendMessage(msg);
			}
		}
	}

}
