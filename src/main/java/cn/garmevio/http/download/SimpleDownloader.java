/*
 * Downloads one URL into a file on a new thread per start. It writes to fileName plus ".tmp" and
 * renames that file only when the body is complete. The volatile paused flag is the only state: it
 * starts true, start sets it false and runs load, and load sets it true again on success or error,
 * so start can be called again afterwards. Callbacks are posted to the main looper and read
 * callBack only when they run, so once cancel nulls it, queued events do nothing.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loader of HttpConnect: fetches config.url into the file config.fileName on its own thread and
 * reports to the callback on the main thread (onStart, onProgress, onFileDownloaded or onError).
 * setPaused(true) or cancel stops the transfer at the next buffer.
 */
class SimpleDownloader implements InterFileLoader
{
	private final HttpConfig config;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile HttpCallBack callBack;
	private volatile boolean paused = true;

	SimpleDownloader(HttpCallBack callBack, HttpConfig config)
	{
		this.callBack = callBack;
		this.config = config;
	}

	@Override
	public void setCallBack(HttpCallBack callback)
	{
		this.callBack = callback;
	}

	@Override
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	@Override
	public boolean isPaused()
	{
		return paused;
	}

	@Override
	public void start()
	{
		// Ignored while a transfer is running, so one loader never has two threads writing the
		// same tmp file.
		if(!paused) return;
		paused = false;
		post(new Runnable() { public void run() { if(callBack != null) callBack.onStart(); } });
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				load();
			}
		}).start();
	}

	@Override
	public void cancel()
	{
		paused = true;
		callBack = null;
	}

	private void load()
	{
		HttpURLConnection conn = null;
		int code = -1;
		try
		{
			conn = (HttpURLConnection)new URL(config.url).openConnection();
			conn.setConnectTimeout(config.connectTimeout);
			conn.setReadTimeout(config.connectTimeout);
			for(String key : config.headers.keySet())
			{
				conn.addRequestProperty(key, config.headers.get(key));
			}
			code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK)
			{
				// Any other status, 206 included, is reported through onError with code holding
				// that status.
				throw new Exception("http status " + code);
			}
			// getContentLength gives -1 when the server sends no length, and that -1 is passed to
			// onProgress as total.
			final long total = conn.getContentLength();
			final File file = new File(config.fileName);
			if(file.getParentFile() != null) file.getParentFile().mkdirs();
			File tmp = new File(config.fileName + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[config.bufferSize];
			long done = 0;
			int n;
			try
			{
				// paused is checked before each read, so pause or cancel stops the loop after the
				// current buffer.
				while(!paused && (n = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, n);
					done += n;
					// The count is copied into a final local so each posted event keeps its own
					// value.
					final long current = done;
					post(new Runnable() { public void run() { if(callBack != null) callBack.onProgress(total, current); } });
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			if(paused)
			{
				// A stopped transfer is not resumed: the partial tmp file is deleted and no
				// callback fires.
				tmp.delete();
				return;
			}
			if(!tmp.renameTo(file))
			{
				throw new Exception("can't write " + file);
			}
			paused = true;
			post(new Runnable() { public void run() { if(callBack != null) callBack.onFileDownloaded(file); } });
		}
		catch(final Exception e)
		{
			// Resetting paused lets start run again after an error. errorCode stays -1 when the
			// failure happened before a response code arrived.
			paused = true;
			final int errorCode = code;
			post(new Runnable() { public void run() { if(callBack != null) callBack.onError(e, errorCode, e.getMessage()); } });
		}
		finally
		{
			if(conn != null) conn.disconnect();
		}
	}

	private void post(Runnable r)
	{
		handler.post(r);
	}
}
