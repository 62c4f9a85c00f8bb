package cn.garmevio.blogcore;

import android.os.Handler;

import java.net.HttpURLConnection;

import cn.garmevio.tianutils.NetCore2;

//异步下载文件
final class Tools$2 implements Runnable
{
	String url;
	String path;
	Handler handler;
	Tools.DownloadCompleteCallback callback;
	
	@Override
	public void run()
	{
		// This download blocks, so run it off the main thread.
		final NetCore2.NetMsg response = new NetCore2().downloadFile(this.url, null, this.path, null);
		
		// The callback runs on the handler's thread. Only HTTP 200 counts as success; a null
		// response is a failure.
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(response != null && response.statusCode == HttpURLConnection.HTTP_OK)
				{
					Tools$2.this.callback.onComplete(true);
				}
				else
				{
					Tools$2.this.callback.onComplete(false);
				}
			}
		});
	}
}
