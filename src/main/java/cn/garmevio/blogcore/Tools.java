/*
 * Static helpers used by the blog classes: a package-installed check, a timestamp suffix for
 * unique strings, decoding a network reply body to text, and a header-only GIF test. Two Runnable
 * holders keep their inputs in package-private fields that the caller fills before running them.
 * ToastTask shows a toast. DownloadTask downloads on whatever thread runs it, then posts the
 * result to its Handler, which calls the DownloadCompleteCallback there.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.NetCore2;
import android.widget.Toast;
import android.os.Handler;
import java.net.HttpURLConnection;

public class Tools
{
	private final static char[] hexDigits = 
	{
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	/**
	 * 判断程序包是否已安装
	 * 
	 * @param context Context对象
	 * @param packageName 包名
	 * @return 包是否已安装
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean result = false;
		
		// Null or empty names skip the lookup and report false.
		if(packageName != null && !"".equals(packageName))
		{
			try
			{
				synchronized(context)
				{
					PackageManager mgr = context.getPackageManager();
					// Throws NameNotFoundException for an unknown package, so reaching the next
					// line is what proves it is installed.
					mgr.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					
					result = true;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				result = false;
			}
			catch(RuntimeException e)
			{
				// Any other runtime failure from the package manager is also read as not
				// installed.
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * 在字符串后追加当前时间戳
	 * 
	 * @param value 字符串
	 * @return 追加后的字符串
	 */
	public static String appendTimestamp(String value)
	{
		// Example: if the clock reads 123 ms, "img" becomes "img123" and null becomes "123".
		return (value == null) ? String.valueOf(System.currentTimeMillis()) : (value + System.currentTimeMillis());
	}
	
	public static String bodyToString(NetCore2.NetMsg msg)
	{
		String result = null;
		
		if(msg != null)
		{
			if(msg.data != null)
			{
				// Bytes are decoded with the platform default charset; a null message or null data
				// gives null.
				result = new String(msg.data);
			}
		}
		
		return result;
	}
	
	public interface DownloadCompleteCallback
	{
		public void onComplete(boolean success);
	}
	
	public static boolean isGifFile(String path)
	{
		boolean isGif = false;
		
		if(path != null && path.length() > 0)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the header is read, so no pixels are allocated; outMimeType stays null for a
			// missing or undecodable file.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			
			if(opts.outMimeType != null && opts.outMimeType.length() > 0 && opts.outMimeType.equals("image/gif"))
			{
				isGif = true;
			}
		}
		
		return isGif;
	}

	//异步显示toast
	static final class ToastTask implements Runnable
	{
		Context context;
		String text;
		int duration;

		@Override
		public void run()
		{
			Toast.makeText(this.context, this.text, this.duration).show();
		}
	}

	//异步下载文件
	static final class DownloadTask implements Runnable
	{
		String url;
		String path;
		Handler handler;
		Tools.DownloadCompleteCallback callback;

		@Override
		public void run()
		{
			final NetCore2.NetMsg response = new NetCore2().downloadFile(this.url, null, this.path, null);

			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Only HTTP 200 counts as success; a null response or any other status reports
					// false. The callback runs on the Handler's thread and must be non-null.
					if(response != null && response.statusCode == HttpURLConnection.HTTP_OK)
					{
						DownloadTask.this.callback.onComplete(true);
					}
					else
					{
						DownloadTask.this.callback.onComplete(false);
					}
				}
			});
		}
	}
}
