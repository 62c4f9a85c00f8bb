package cn.garmevio.pageBrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class UserAction 
{
	private static final String TAG=UserAction.class.getName();
	public static boolean enabled=false;
	private static volatile UserAction instance;
	/**
	 * Static, so the constructor's assignment is visible to the static handleUrl; it holds
	 * whatever context the first getInstance call passed.
	 */
	private static Context context;
	
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that first called
	 * getInstance.
	 */
	private static Handler handler;

	private UserAction(Context context)
	{
		this.context=context;
		handler=new Handler();
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static UserAction getInstance(Context context)
	{
		if(instance==null)
		{
			synchronized (UserAction.class)
			{
				if(instance==null)
				{
					instance=new UserAction(context);
				}
			}
		}

		return instance;
	}

	/**
	 * A null URL or an unknown marker returns false, leaving the URL to normal WebView handling.
	 */
	public static boolean handleUrl(String url,WebView webView)
	{
		if(url!=null)
		{
			PLog.logVerbose(TAG, "分享url 1111 --"+url);
			if(url.contains("jane://action_share/?"))
			{
				final ShareManager shareManager=new ShareManager(context);
				
				int index=url.indexOf("jane://action_share/?");
				// Everything after the marker is the query. For example,
				// ...?sharetxt=hi%20there&sharelink=x gives sharetxt -> "hi there" and sharelink
				// -> "x".
				final String params=url.substring(index+"jane://action_share/?".length(), url.length());
				PLog.logVerbose(TAG, "111 params "+params);

				String[] result=params.split("&");
				HashMap<String, String> hashMap=new HashMap<String, String>();
				for(int j=0;result!=null &&j<result.length;j++)
				{
					// Only the text between the first and second '=' becomes the value, so a raw
					// '=' inside a value cuts it short.
					String[] pair=result[j].split("=");
					if(pair!=null)
					{
						// a parameter without a value ("key=") yields a single element
						String value=pair.length>1?pair[1]:"";
						try
						{
							value = URLDecoder.decode(value, "utf-8");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						hashMap.put(pair[0], value);
					}
				}    
				
				PLog.logVerbose(TAG, "111 hashMap "+hashMap.toString());
				
				// The platform is matched on the raw URL, not the parsed map, and the first
				// matching branch wins. A weixin share without a weixinuser flag, or one with no
				// known platform, keeps -100.
				int platform=-100;
				if(url.contains("shareplatform=weixin")&& url.contains("weixinuser=1") )
				{
					platform= 65538;
				}
				else if(url.contains("shareplatform=sina"))
				{
					platform= 65543;
				}
				else if(url.contains("shareplatform=qq"))
				{
					platform= 65542;
				}
				else if(url.contains("shareplatform=weixin")&& url.contains("weixinuser=0"))
				{
					platform= 65537;
				}
				
				final String text=hashMap.get("sharetxt");
				final String link=hashMap.get("sharelink");
				final String imgUrl=hashMap.get("shareimg");
				final int platform_share=platform;
				
				//分享图片
				new Thread(new Runnable()
				{
					public void run()
					{
						// Every share downloads to this same temp path, replacing the previous
						// image.
						final String shareImgFile=FileUtils.getSdCardPath()+"PocoJanePlus/appdata/tempImg/"+"temp.img";
						PLog.logVerbose(TAG, "shareImgFile --"+shareImgFile);
						
						if(FileUtils.existsOnSdCard(shareImgFile))
						{
							//先删除以前的临时文件
							FileUtils.deleteFolderByPath(shareImgFile);
						}
						DownloadUtils.downloadFileToDir(imgUrl, shareImgFile);
						
						// The share call is posted back to the handler's thread only after the
						// download call returns.
						handler.post(new Runnable()
						{	
							@Override
							public void run()
							{
								//分享
								shareManager.share(platform_share, text, "", link, shareImgFile);
							}
						});
					}
				}).start();

				// True is returned at once; the download and the share finish later on other
				// threads.
				return true;
			}
			else if(url.contains("jane://action_squreLogin/"))
			{
				return true;
			}
			else if(url.contains("jane://action_squreConfirmUnLogin"))
			{
				return true;
			}
			else if(url.contains("jane://action_externalWeb") && url.contains("openURL="))
			{
				int index=url.indexOf("openURL=");
				// The target is everything after the first openURL=, so it must be the last
				// parameter. For example, openURL=a%2Fb decodes to a/b.
				String openUrl=url.substring(index+"openURL=".length(), url.length());

				try
				{
					openUrl = URLDecoder.decode(openUrl, "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				if(context!=null &&Utils.isBrowserAvailable(context))
				{
					
					Uri uri =  Uri.parse(openUrl);
					Intent intent=new Intent(Intent.ACTION_VIEW,uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and the selector leaves the intent resolved only by
					// its action, category and data.
					intent.setComponent(null);
					intent.setSelector(null);
					MainActivity.activity.startActivity(intent);
					return true;
				}
				else
				{
					// Without a browser, a toast is shown and the method falls through to return
					// false.
					Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}
}
