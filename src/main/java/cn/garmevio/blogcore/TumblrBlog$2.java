/*
 * Loads user info on a background thread and copies the name into the blog. Then, on the handler's
 * thread, it closes the progress dialog and reports through the blog's callback. Success needs a
 * non-empty access token, secret, blog URL and user name. Otherwise state becomes 16386, and
 * onFailure runs if a callback exists.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

//异步请求用户信息
class TumblrBlog$2 implements Runnable
{
	TumblrBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		UserInfo userInfo = this.blog.fetchUserInfo();
		
		if(userInfo != null)
			this.blog.userName = userInfo.name;
		
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(blog.progressDialog != null)
				{
					blog.progressDialog.dismiss();
					blog.progressDialog = null;
				}
				
				if(blog.accessToken != null && blog.accessToken.length() > 0 && blog.tokenSecret != null && blog.tokenSecret.length() > 0 && blog.blogUrl != null && blog.blogUrl.length() > 0 && blog.userName != null && blog.userName.length() > 0 && blog.callback != null)
				{
					blog.callback.onSuccess(blog.accessToken, blog.tokenSecret, blog.blogUrl, blog.userName);
				}
				else
				{
					blog.state = 16386;
					
					if(blog.callback != null)
					{
						blog.callback.onFailure();
					}
				}
			}
		});
	}
}
