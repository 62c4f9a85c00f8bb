package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.Configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Sends a share to the platform named by its type (65537 WeChat friends, 65538 WeChat moments,
 * 65542 Qzone, 65543 Weibo, 65544 Facebook, 65552 rating on the market page) and holds the login state of the app's account.
 * The result of a share reaches the static shareCallback.
 */
public class ShareManager
{
	public interface ShareCallback
	{
		void onShareSuccess();

		void onShareFailed();
	}

	/** The app's page on the market, where the user rates it. */
	private static final Intent MARKET = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.garmevio.janeplus"));
	/** Callback of the share in progress; the platform's answer goes to it. */
	public static ShareCallback shareCallback;
	/** Code of a WeChat authorization, left by WXEntryActivity for the login page to bind. */
	public static String sharedUrl;

	private Context context;
	private QzoneBlog2 qzoneBlog;
	private CustomFacebookBlog facebookBlog;

	public ShareManager(Context context)
	{
		this.context = context;
	}

	public static void configurePlatformKeys()
	{
		BlogConfig.BO_KE_ID = "janeplus";
		BlogConfig.wechatAppId = "YOUR_WECHAT_APP_ID";
		BlogConfig.wechatAppKey = "YOUR_WECHAT_APP_SECRET";
		BlogConfig.qqAppId = "YOUR_QQ_APP_ID";
		BlogConfig.qqAppKey_1 = "YOUR_QQ_APP_KEY";
		BlogConfig.qqAuthUrl = "auth://tauth.qq.com/";
		BlogConfig.SINA_APP_KEY = "YOUR_SINA_APP_KEY";
		BlogConfig.SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
		BlogConfig.SINA_REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";
		BlogConfig.facebookAppId = "YOUR_FACEBOOK_APP_ID";
		BlogConfig.facebookAppSecret = "YOUR_FACEBOOK_APP_SECRET";
		BlogConfig.facebookRedirectUrl = "https://www.facebook.com/connect/login_success.html";
	}

	/**
	 * True when the app's account is signed in (a user id and an access token are stored).
	 */
	public static boolean ensureQqLogin()
	{
		return !TextUtils.isEmpty(Configure.getPocoUid()) && !TextUtils.isEmpty(Configure.getPocoAccessToken());
	}

	public static void clearLoginInfo(Context context)
	{
		Configure.clearLoginInfo();
		Configure.saveConfig(context);
	}

	public static void showShareError(Context context, int errorCode, boolean isLogin)
	{
		String action = isLogin ? "登录" : "分享";
		String msg;
		switch(errorCode)
		{
			case 20496:
				msg = "未安装客户端，无法" + action;
				break;
			case 20497:
				msg = "已取消" + action;
				break;
			case 20498:
				msg = "客户端版本过低，无法" + action;
				break;
			case 20500:
				msg = "图片不存在，无法" + action;
				break;
			default:
				msg = action + "失败";
				break;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public ShareManager setShareCallback(ShareCallback callback)
	{
		shareCallback = callback;
		return this;
	}

	public QzoneBlog2 getQzoneBlog()
	{
		return qzoneBlog;
	}

	public void setQzoneBlog(QzoneBlog2 blog)
	{
		qzoneBlog = blog;
	}

	public CustomFacebookBlog getFacebookBlog()
	{
		return facebookBlog;
	}

	public boolean checkPlatformInstalled(int type)
	{
		String packageName = null;
		switch(type)
		{
			case 65537:
			case 65538:
				packageName = "com.tencent.mm";
				break;
			case 65542:
				packageName = "com.tencent.mobileqq";
				break;
			case 65543:
				packageName = "com.sina.weibo";
				break;
			case 65544:
				packageName = "com.facebook.katana";
				break;
			case 65553:
				packageName = "com.instagram.android";
				break;
			case 65552:
				return MARKET.resolveActivity(context.getPackageManager()) != null;
		}
		return packageName != null && Tools.isPackageInstalled(context, packageName);
	}

	/**
	 * Starts the share; false when it could not start (the reason is shown as a toast).
	 */
	public boolean share(int type, String title, String content, String url, String imagePath)
	{
		imagePath = toLocalFile(imagePath);
		boolean result = false;
		switch(type)
		{
			case 65537:
			case 65538:
			{
				WeiXinBlog weiXinBlog = new WeiXinBlog(context);
				if(weiXinBlog.isAppAvailable())
				{
					boolean isSession = type == 65537;
					if(!TextUtils.isEmpty(url))
					{
						Bitmap thumb = decodeThumb(imagePath);
						result = weiXinBlog.shareWebpage(url, title, content, thumb, isSession);
					}
					else
					{
						result = weiXinBlog.shareImage(imagePath, null, isSession);
					}
				}
				if(!result)
				{
					showShareError(context, weiXinBlog.errorCode, false);
				}
				break;
			}
			case 65542:
			{
				if(qzoneBlog == null)
				{
					qzoneBlog = new QzoneBlog2(context);
					qzoneBlog.setSendListener(new QzoneBlog2.SendQQorQzoneCompletelistener()
					{
						@Override
						public void onResult(int status)
						{
							notifyResult(status == 1001);
						}
					});
				}
				result = qzoneBlog.shareToQzone(title, imagePath, null, url);
				if(!result)
				{
					showShareError(context, qzoneBlog.state, false);
				}
				break;
			}
			case 65543:
			{
				if(!checkPlatformInstalled(type) || !(context instanceof Activity))
				{
					showShareError(context, 20496, false);
					break;
				}
				Intent intent = new Intent(context, SinaRequestActivity.class);
				intent.putExtra("pic", imagePath);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				((Activity)context).startActivityForResult(intent, 0x7e0);
				result = true;
				break;
			}
			case 65544:
			{
				if(!checkPlatformInstalled(type))
				{
					showShareError(context, 20496, false);
					break;
				}
				if(facebookBlog == null)
				{
					facebookBlog = new CustomFacebookBlog(context);
				}
				facebookBlog.shareLink(title, content, null, url, new CustomFacebookBlog.BindFacebookCallbackV2()
				{
					@Override
					public void onSuccess2(String token, String userId, long expireTime, String name)
					{
						notifyResult(true);
					}

					@Override
					public void onFailure()
					{
						notifyResult(false);
					}
				});
				result = true;
				break;
			}
			case 65552:
			{
				// No callback: the caller lifts its lock when the market page returns (request code 10).
				((Activity)context).startActivityForResult(MARKET, 10);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Hands a platform's answer to the callback of the share in progress.
	 */
	public static void notifyResult(boolean success)
	{
		ShareCallback callback = shareCallback;
		if(callback != null)
		{
			if(success)
			{
				callback.onShareSuccess();
			}
			else
			{
				callback.onShareFailed();
			}
		}
	}

	/**
	 * A path that is no file is taken as an asset (e.g. "shareIcon/icon.png") and copied to the cache.
	 */
	private String toLocalFile(String path)
	{
		if(TextUtils.isEmpty(path) || new File(path).exists())
		{
			return path;
		}
		File out = new File(context.getCacheDir(), "share_" + new File(path).getName());
		try(InputStream in = context.getAssets().open(path);
			FileOutputStream fos = new FileOutputStream(out))
		{
			byte[] buffer = new byte[8192];
			int len;
			while((len = in.read(buffer)) > 0)
			{
				fos.write(buffer, 0, len);
			}
			return out.getAbsolutePath();
		}
		catch(Throwable t)
		{
			return path;
		}
	}

	private static Bitmap decodeThumb(String path)
	{
		if(TextUtils.isEmpty(path))
		{
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if(bitmap == null)
		{
			return null;
		}
		float scale = Math.min(1f, 150f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int)(bitmap.getWidth() * scale)), Math.max(1, (int)(bitmap.getHeight() * scale)), true);
	}
}
