/*
 * Fetches an upload token from the URL in config with the stored user id and access token, then
 * hands the parsed token object, possibly null, to the callback. Delivery goes through the
 * handler's queue when a handler is set, otherwise on whatever thread ran the task. The fields and
 * a non-null callback must be set first.
 */
package cn.garmevio.apiManage.common;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;

final class QiniuUploadTokenTask extends RequestTask
{
	String userId;
	String accessToken;

	RequestCallback callback;
	Handler handler;
	APIConfig config;

	@Override
	public void run()
	{
		// Cancellation is checked here and again at delivery, so a task cancelled while the
		// request runs or while the Runnable is queued never calls back.
		if(!isCancelled())
		{
			final QiniuOssUploadTokenInfo token = CommonRequest.requestQiniuUploadToken(config.getQiniuOssUploadTokenUrl(), config.getVersion(), config.getPlatform(), userId, accessToken);

			if(handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(!isCancelled())
						{
							callback.onResult(token);
						}
					}
				});
			}
			else
			{
				if(!isCancelled())
				{
					callback.onResult(token);
				}
			}
		}
	}
}
