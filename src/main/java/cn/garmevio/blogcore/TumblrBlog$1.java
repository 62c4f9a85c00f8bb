/*
 * Fetches a request token off the main thread, then sends handler message 1 whose obj is the
 * authorize URL, or null when no token is held.
 */
package cn.garmevio.blogcore;

import android.os.Handler;
import android.os.Message;

//异步请求未授权的request token
class TumblrBlog$1 implements Runnable
{
	TumblrBlog blog;
	Handler handler;
	
	@Override
	public void run()
	{
		this.blog.requestToken();
		String url = null;
		if(this.blog.oauthToken != null)
		{
			url = "https://www.tumblr.com/oauth/authorize" + "?oauth_token=" + this.blog.oauthToken.token + "&relogin=true";
		}
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = url;
		
		this.handler.sendMessage(msg);
	}
}
