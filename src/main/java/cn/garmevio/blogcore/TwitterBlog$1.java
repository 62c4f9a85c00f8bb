/*
 * Fetches a request token off the main thread and sends handler message 1 whose obj is the
 * authorize URL, or null if no token is held.
 */
package cn.garmevio.blogcore;

import android.os.Handler;
import android.os.Message;

//异步请求未授权的request token
class TwitterBlog$1 implements Runnable
{
	TwitterBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		this.blog.requestToken();
		String url = null;
		if(this.blog.oauthToken != null)
		{
			url = "https://api.twitter.com/oauth/authorize" + "?oauth_token=" + this.blog.oauthToken.token;
		}
		
		Message msg = this.handler.obtainMessage();
		msg.obj = url;
		msg.what = 1;
		this.handler.sendMessage(msg);
	}
}
