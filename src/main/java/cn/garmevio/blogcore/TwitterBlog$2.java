/*
 * Performs the access-token exchange on a background thread, then closes the progress dialog on
 * the handler's thread. onSuccess runs only when token, secret, user id and screen name are all
 * non-empty. Otherwise state becomes 16386, and onFailure runs if a callback is set.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

//异步请求access token
class TwitterBlog$2 implements Runnable
{
	TwitterBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		this.blog.fetchAccessToken();
		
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
				
				if(blog.accessToken != null && blog.accessToken.length() > 0 && blog.tokenSecret != null && blog.tokenSecret.length() > 0 && blog.userId != null && blog.userId.length() > 0 && blog.screenName != null && blog.screenName.length() > 0 && blog.callback != null)
				{
					blog.callback.onSuccess(blog.accessToken, blog.tokenSecret, blog.userId, blog.screenName);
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
