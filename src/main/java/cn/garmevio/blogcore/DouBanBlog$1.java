package cn.garmevio.blogcore;

import android.os.Handler;

class DouBanBlog$1 implements Runnable {
	DouBanBlog blog;
	Handler handler;


	@Override
	public void run() {
		//耗时操作，获取access_token
		blog.fetchAccessToken();
		//获取最新的用户信息
		UserInfo info = blog.getUserInfo();
		if(info != null){
			blog.userName = info.name;
		}
		//切换到主线程
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (blog.dialog != null) {
					blog.dialog.dismiss();
					blog.dialog = null;
				}
				if (blog.accessToken != null && blog.accessToken.length() > 0
						&& blog.expiresIn != null && blog.expiresIn.length() > 0
						&& blog.userId != null && blog.userId.length() > 0
						&& blog.userName != null && blog.userName.length() > 0
						&& blog.callback != null) {
					blog.callback.onBindSuccess(blog.accessToken, blog.expiresIn, blog.userId, blog.userName);
				}
				else {
					blog.state = 16386;
					if(blog.callback != null) {
						blog.callback.onBindFailed();
					}
				}
			}
		});
	}
}
