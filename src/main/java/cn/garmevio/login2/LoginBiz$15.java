package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;

final class LoginBiz$15 extends RequestTask {
	APIConfig val$config;
	String val$user_id;
	String val$access_token;
	String val$poco_id;
	String val$img_url;
	String val$content;
	Handler val$handler;
	RequestCallback val$callback;

	/**
	 * Cancellation is checked before the request and again just before the callback, on whichever
	 * thread delivers it. A late cancel therefore still stops delivery.
	 */
	public void run() {
		if (isCancelled()) {
			return;
		}
		final BaseResponseInfo result_ok = LoginBiz.shareToPoco(
				this.val$config.getPublishWorldArticleUrl(),
				this.val$config.getVersion(), this.val$config.getPlatform(),
				this.val$user_id, this.val$access_token, this.val$poco_id,
				this.val$img_url, this.val$content);
		if (this.val$handler != null) {
			this.val$handler.post(new Runnable() {
				public void run() {
					if (LoginBiz$15.this.isCancelled())
						return;
					LoginBiz$15.this.val$callback.onResult(result_ok);
				}
			});
		} else if (!isCancelled())
			this.val$callback.onResult(result_ok);
	}
}
