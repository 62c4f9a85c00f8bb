package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;

final class LoginBiz$14 extends RequestTask {
	APIConfig val$config;
	String val$user_id;
	String val$access_token;
	Handler val$handler;
	RequestCallback val$callback;

	public void run() {
		// If the task is already cancelled, no request is made and the callback never fires.
		if (isCancelled()) {
			return;
		}
		final BeautyIdToPocoIdInfo result_ok = LoginBiz.fetchBeautyIdToPocoId(
				this.val$config.getChangeToPocoIdUrl(),
				this.val$config.getVersion(), this.val$config.getPlatform(),
				this.val$user_id, this.val$access_token);
		if (this.val$handler != null) {
			this.val$handler.post(new Runnable() {
				public void run() {
					// Checked again at delivery, so a cancel during the request suppresses the
					// callback.
					if (LoginBiz$14.this.isCancelled())
						return;
					LoginBiz$14.this.val$callback.onResult(result_ok);
				}
			});
		} else if (!isCancelled())
			this.val$callback.onResult(result_ok);
	}
}
