/*
 * Wraps account service calls: uploading a head icon to OSS with short-lived credentials, updating
 * the user's nickname and icon, and reacting to session codes. An icon upload runs
 * getOssUploadToken first, which stores the bucket in a shared static field, and then
 * postUserHeadAndCoverV2 puts the file into that bucket. handleResponseCode refreshes the access
 * token for code 205 and shows a re-login dialog for 216. The dialog is built on the main thread
 * using MainActivity.activity.
 */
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
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.login2.entity.AliyunInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.storage.AbsAliyunBase;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.ui.UIAlertViewDialog;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONObject;

public class ServiceUtils
{
	/** Bucket named by the last getOssUploadToken; postUserHeadAndCoverV2 puts into it. */
	private static String ossBucket;

	/**
	 * The head icon at path goes up through getOssUploadToken and postUserHeadAndCoverV2;
	 * userIconUrl is its address.
	 */
	public static ResultUpIconMessage postUserIcon(JSONObject json, String field, String path, String contentType, HttpExecutor.HttpProgressListener listener)
	{
		// A null token means the service call failed outright, and the caller gets null instead of
		// a code.
		ResultOssUploadToken token = getOssUploadToken(json);
		if(token == null)
		{
			return null;
		}
		ResultUpIconMessage result = new ResultUpIconMessage();
		// The token code is kept when it is not 0. On 0 the upload's own code replaces it, so a
		// final 0 means the file was stored.
		result.code = token.code;
		if(token.code == 0)
		{
			JSONObject key = new JSONObject();
			try
			{
				key.put("key", token.iconFileKey);
			}
			catch(Exception e)
			{
			}
			// The upload blocks this thread, and MainActivity.activity supplies the Context for
			// the OSS client.
			result.code = postUserHeadAndCoverV2(key, MainActivity.activity, token.identify, token.expireIn, token.accessKey, token.accessToken, path, listener).code;
			// Set from the token even when the upload code is not 0, so callers check code before
			// using it.
			result.userIconUrl = token.iconFileUrl;
		}
		return result;
	}

	/** Upload credentials and one object name for json's user_id and access_token (the OSS token service). */
	public static ResultOssUploadToken getOssUploadToken(JSONObject json)
	{
		APIConfig config = APIConfig.getInstance();
		AliyunInfo info = LoginBiz.fetchAliyunInfo(config.getOssTokenUrl(), config.getVersion(), config.getPlatform(), json.optString("user_id"), json.optString("access_token"), "1", false);
		if(info == null)
		{
			return null;
		}
		ResultOssUploadToken result = new ResultOssUploadToken();
		// AliyunInfo holds a non-200 envelope code in mCode, and then no message.
		result.resultCode = info.mMsg != null ? 200 : info.mCode;
		result.code = info.mCode;
		// Credentials and names are filled only on code 0 with at least one file name. Otherwise
		// they stay null, and ossBucket keeps the previous bucket.
		if(info.mCode == 0 && info.fileBaseNameArr != null && !info.fileBaseNameArr.isEmpty())
		{
			// Stored statically for postUserHeadAndCoverV2, which reads it instead of taking a
			// bucket argument. Each successful token call overwrites it.
			ossBucket = info.bucketName;
			result.accessKey = info.accessKeyId;
			result.accessToken = info.accessKeySecret;
			result.identify = info.securityToken;
			result.expireIn = info.expireIn;
			result.iconFileKey = info.fileBaseNameArr.get(0);
			// The first address is taken in step with the first name, so the two lists are read as
			// parallel.
			result.iconFileUrl = info.fileBaseNameUrlArr.get(0);
		}
		return result;
	}

	/** PUTs the file at path to the object json's "key" names, with getOssUploadToken's credentials; code 0 once stored. */
	public static ResultUpImageMessage postUserHeadAndCoverV2(JSONObject json, Context context, final String identify, final String expireIn, final String accessKey, final String accessToken, String path, final HttpExecutor.HttpProgressListener listener)
	{
		ResultUpImageMessage result = new ResultUpImageMessage();
		// The bucket comes from the last successful getOssUploadToken, so that call must come
		// first.
		PutObjectRequest request = new PutObjectRequest(ossBucket, json.optString("key"), path);
		// listener must be non-null. The SDK's long byte counts are cast to int before they are
		// passed on.
		request.setProgressCallback((req, current, total) -> listener.onProgress((int)total, (int)current));
		try
		{
			new AbsAliyunBase()
			{
				@Override
				protected OSSFederationToken getFederationToken2()
				{
					// Expiry in epoch seconds, with expireIn read as a count of seconds: now at
					// 1,000,000 s and "3600" give 1,003,600.
					return new OSSFederationToken(accessKey, accessToken, identify, System.currentTimeMillis() / 1000 + Long.parseLong(expireIn));
				}
			}.getClient(context).putObject(request);
			// Reached only when putObject returns without throwing. Any failure leaves code at -1.
			result.code = 0;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/** Sends json's nickname and user_icon as the profile of json's user (User/UpdateUserInfo). */
	public static ResultMessage updatePocoUserInfo(JSONObject json)
	{
		// Missing keys become empty strings through optString, so an absent nickname is sent as
		// "".
		UserInfo info = new UserInfo();
		info.nickName = json.optString("nickname");
		info.avatarUrl = json.optString("user_icon");
		BaseResponseInfo response = LoginBiz.updateUserInfoWithConfig(json.optString("user_id"), json.optString("access_token"), info);
		if(response == null)
		{
			return null;
		}
		ResultMessage result = new ResultMessage();
		result.code = response.mCode;
		return result;
	}

	/**
	 * Only codes 205 and 216 are handled, and any other code does nothing. A null handler is
	 * replaced by a main-looper handler, which is then passed to the async refresh.
	 */
	public static void handleResponseCode(int code, Handler mHandler, final ManageResponseCodeCallback callback)
	{
		if(mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper());
		}
		final Context context = MainActivity.activity;
		switch(code)
		{
		case 205://自动刷新accessToken
			// Refreshes with the stored uid and refresh token. The answer arrives asynchronously,
			// so this method returns before any retry happens.
			LoginBiz.loginByRefreshTokenAsync(Configure.getPocoUid(), Configure.getPocoRefreshToken(), mHandler, new RequestCallback<LoginInfo>()
			{
				@Override
				public void onResult(LoginInfo info)
				{
					if(info != null)
					{
						if(info.mCode == 0)
						{
							// All three values must be non-empty. Otherwise nothing is saved and
							// onRetry is not called.
							if(!TextUtils.isEmpty(info.accessToken)
									&& !TextUtils.isEmpty(info.expireTime)
									&& !TextUtils.isEmpty(info.refreshToken))
							{//保存AccessToken
								Configure.setPocoAccessToken(info.accessToken);
								Configure.setPocoExpireTime(info.expireTime);
								Configure.setPocoRefreshToken(info.refreshToken);
								// The new tokens are set and persisted before onRetry runs.
								Configure.saveConfig(context);
								if(callback != null)
								{
									callback.onRetry();
								}
							}
						}
						else if(info.mCode == BaseResponseInfo.CODE_216)
						{
							// The refresh itself can report the session as expired, which leads to
							// the same dialog as code 216.
							showSessionExpiredDialog();
						}
					}
					else
					{
						// A null info is only logged, and no retry or dialog follows.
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
		// Posting to the main looper lets callers on any thread, such as the refresh callback,
		// show the dialog.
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
								// Login info is cleared first, so the page shown next sees the
								// user as logged out.
								ShareManager.clearLoginInfo(context);
								// With a previous page the user is sent back. Otherwise the
								// activity's onResume is called to refresh the current page.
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
