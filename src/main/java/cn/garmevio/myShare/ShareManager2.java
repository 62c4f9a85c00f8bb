/*
 * Turns a share link from a web page into a ShareManager share. handleShareUrl picks the platform
 * type from the query, downloads the image on a background thread, then calls share on the main
 * looper. share installs a ShareManager callback that forwards the outcome once to the static
 * shareCallback and then unregisters itself.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;

/**
 * Shares what a web page asks for with a "jack://action_share/?shareplatform=..&weixinuser=..
 * &sharetxt=..&shareimg=..&sharelink=.." link, through ShareManager.
 */
public class ShareManager2
{
	public interface ShareCallback
	{
		void onSuccess();

		void onFailure();
	}

	public static ShareCallback shareCallback;

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ShareManager2(Context context)
	{
		this.context = context;
	}

	public ShareManager2 setShareCallback(ShareCallback callback)
	{
		shareCallback = callback;
		return this;
	}

	public void handleShareUrl(String url)
	{
		Uri uri = Uri.parse(url);
		String platform = uri.getQueryParameter("shareplatform");
		final int type;
		if("weixin".equals(platform))
		{
			// Only "0" selects 65538; any other value, or none, gives 65537.
			type = "0".equals(uri.getQueryParameter("weixinuser")) ? 65538 : 65537;
		}
		else if("sina".equals(platform))
		{
			type = 65543;
		}
		else if("qqzone".equals(platform))
		{
			type = 65542;
		}
		else
		{
			// An unknown or missing platform ends here, and no callback is called.
			return;
		}
		final String text = uri.getQueryParameter("sharetxt");
		final String image = uri.getQueryParameter("shareimg");
		final String link = uri.getQueryParameter("sharelink");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final File file = new File(context.getCacheDir(), "share2_temp.img");
				// Deleting the file first makes file.exists() below mean this download succeeded.
				// A skipped or failed download therefore shares without an image.
				file.delete();
				if(!TextUtils.isEmpty(image))
				{
					new NetCore2().downloadFile(image, null, file.getAbsolutePath(), null);
				}
				// This step returns to the main looper, because ShareManager shows toasts and
				// starts activities.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						share(type, text, link, file.exists() ? file.getAbsolutePath() : null);
					}
				});
			}
		}).start();
	}

	private void share(int type, String text, String link, String imagePath)
	{
		ShareManager manager = new ShareManager(context);
		manager.setShareCallback(new ShareManager.ShareCallback()
		{
			@Override
			public void onShareSuccess()
			{
				// The callback is cleared before forwarding, so a later ShareManager.notifyResult
				// does not reach this wrapper again.
				ShareManager.shareCallback = null;
				if(shareCallback != null)
				{
					shareCallback.onSuccess();
				}
			}

			@Override
			public void onShareFailed()
			{
				ShareManager.shareCallback = null;
				if(shareCallback != null)
				{
					shareCallback.onFailure();
				}
			}
		});
		boolean started;
		if(type == 65543)
		{
			// For Weibo the link is appended to the text, since that path forwards only title,
			// content and picture.
			started = manager.share(type, text + " " + link, "", "", imagePath);
		}
		else
		{
			started = manager.share(type, text, "", link, imagePath);
		}
		if(!started)
		{
			// A share that could not start is reported through the same wrapper, so
			// shareCallback.onFailure runs.
			ShareManager.notifyResult(false);
		}
	}
}
