package cn.garmevio.login2;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.login2.entity.AliyunInfo;

final class LoginBiz$11 implements Runnable {
	APIConfig val$config;
	String val$user_id;
	String val$access_token;
	String val$file_base_name_count;
	boolean val$beauty_id;
	Handler val$handler;
	RequestCallback val$callback;

	/**
	 * Runs fetchAliyunInfo against getOssTokenUrl. Without a handler, the callback runs on the
	 * thread calling run(). val$callback is not null-checked.
	 */
	public void run() {
		final AliyunInfo result_ok = LoginBiz.fetchAliyunInfo(this.val$config.getOssTokenUrl(),
				this.val$config.getVersion(), this.val$config.getPlatform(), this.val$user_id,
				this.val$access_token, this.val$file_base_name_count, this.val$beauty_id);
		if (this.val$handler != null) {
			this.val$handler.post(new Runnable() {
				public void run() {
					LoginBiz$11.this.val$callback.onResult(result_ok);
				}
			});
		} else
			this.val$callback.onResult(result_ok);
	}
}
