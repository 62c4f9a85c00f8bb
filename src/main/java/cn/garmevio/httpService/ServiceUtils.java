package cn.garmevio.httpService;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.ui.UIAlertViewDialog;

public class ServiceUtils
{
	/**
	 * Code 205 triggers a token refresh, then a retry once the new tokens are saved. Code 216
	 * shows the session-expired dialog. Other codes are ignored. A null handler is replaced by one
	 * on the main looper.
	 */
	public static void handleResponseCode(int code, Handler mHandler, final ManageResponseCodeCallback callback)
	{
		if(mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper());
		}
		// Reads MainActivity.activity once, before the switch. The refresh callback saves the
		// config with this captured context.
		final Context context = MainActivity.activity;
		switch(code)
		{
		case 205://自动刷新accessToken
			LoginBiz.loginByRefreshTokenAsync(Configure.getPocoUid(), Configure.getPocoRefreshToken(), mHandler, new RequestCallback<LoginInfo>()
			{
				@Override
				public void onResult(LoginInfo info)
				{
					if(info != null)
					{
						if(info.mCode == 0)
						{
							// The retry happens only when all three values came back non-empty.
							// Otherwise nothing is saved and the callback is not called.
							if(!TextUtils.isEmpty(info.accessToken)
									&& !TextUtils.isEmpty(info.expireTime)
									&& !TextUtils.isEmpty(info.refreshToken))
							{//保存AccessToken
								Configure.setPocoAccessToken(info.accessToken);
								Configure.setPocoExpireTime(info.expireTime);
								Configure.setPocoRefreshToken(info.refreshToken);
								Configure.saveConfig(context);
								if(callback != null)
								{
									callback.onRetry();
								}
							}
						}
						else if(info.mCode == BaseResponseInfo.CODE_216)
						{
							showSessionExpiredDialog();
						}
					}
					else
					{
						PLog.logVerbose("ServerJsonUtil", "\u5237\u65b0accessToken\u5931\u8d25");
					}
				}
			});
			break;
		case 216:
			showSessionExpiredDialog();
			break;
		}
	}

	/**
	 * 弹出会话过期对话框
	 */
	public static void showSessionExpiredDialog()
	{
		final Context context = MainActivity.activity;
		// Posting to the main looper lets this be called from any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				//弹出对话框，提示重新登录
				new UIAlertViewDialog(context).setMessage("\u60a8\u7684\u8d26\u53f7\u5df2\u8fc7\u671f\n\u8bf7\u91cd\u65b0\u767b\u5f55")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								ShareManager.clearLoginInfo(context);
								if(MainActivity.activity.getPreviousPageId() > -1)
								{
									MainActivity.activity.goBack();
								}
								else
								{
									MainActivity.activity.onResume();
								}
							}
						}).setCancelable(false).create().show();
			}
		});
	}
}
