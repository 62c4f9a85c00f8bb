package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.CreditInfo;

final class LoginBiz$10 implements Runnable {
	APIConfig val$config;
	String val$user_id;
	String val$action_id;
	String val$access_token;
	Handler val$handler;
	RequestCallback val$callback;

	/**
	 * Runs fetchCreditInfo against getCreditTriggerUrl. The fields must be set before run(), and
	 * val$callback is used without a null check.
	 */
	public void run() {
		final CreditInfo result_ok = LoginBiz.fetchCreditInfo(this.val$config.getCreditTriggerUrl(),
				this.val$config.getVersion(), this.val$config.getPlatform(), this.val$user_id, this.val$action_id,
				this.val$access_token);
		if (this.val$handler != null) {
			this.val$handler.post(new Runnable() {
				public void run() {
					LoginBiz$10.this.val$callback.onResult(result_ok);
				}
			});
		} else
			this.val$callback.onResult(result_ok);
	}
}
