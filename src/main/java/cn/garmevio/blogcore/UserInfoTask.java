/*
 * Runs a TengXunBlog profile lookup, meant for a worker thread, then on the handler's thread
 * closes the blog's progress dialog and reports success or failure to its bind callback.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

class UserInfoTask implements Runnable
{
    TengXunBlog blog;
    Handler handler;
    
    public void run()
    {
        // Blocks on the network; names are copied only when the lookup returns a profile, so a
        // failure keeps earlier values.
        UserInfo userinfo = blog.getUserInfo();
        if(userinfo != null)
        {
        	blog.userName = userinfo.name;
        	blog.nickName = userinfo.nickname;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(blog.progressDialog != null)
                {
                	blog.progressDialog.dismiss();
                	blog.progressDialog = null;
                }
                // Success needs token, expiry, openId, both names non-empty and a callback;
                // otherwise state becomes 16386 and onBindFailed runs if a callback exists.
                if(blog.accessToken != null && blog.accessToken.length() > 0
                		&& blog.expiresIn != null && blog.expiresIn.length() > 0
                        && blog.openId != null && blog.openId.length() > 0
                        && blog.userName != null && blog.userName.length() > 0
                        && blog.nickName != null && blog.nickName.length() > 0
                        && blog.bindCallback != null)
                	blog.bindCallback.onBindSuccess(blog.accessToken, blog.expiresIn,
                			blog.openId, blog.userName, blog.nickName);
                else {
                	blog.state = 16386;
		        	if(blog.bindCallback != null)
		        	{
		                blog.bindCallback.onBindFailed();
		            }
                }
            }
        });
    }

    /**
     * Both arguments must be non-null, since run uses them without checks.
     */
    UserInfoTask(TengXunBlog blog1, Handler handler1) {
        super();
        blog = blog1;
        handler = handler1;
    }
}
