/*
 * Fetches the Renren profile on the thread running it and copies uid and name into the owner. It
 * then posts to handler to dismiss the owner's dialog and report through its bind callback; owner
 * and handler must be set before run.
 */
package cn.garmevio.blogcore;

import android.os.Handler;

class RenrenUserInfoTask implements Runnable {
    Handler handler;
    RenrenBlog owner;

    @Override
    public void run()
    {
        UserInfo info = owner.fetchUserInfo();
        // A failed fetch leaves earlier userId and userName in place, and those can still produce
        // onSuccess.
        if(info != null)
        {
            owner.userId = info.id;
            owner.userName = info.token;
        }
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                // All four values must be non-empty and a callback set; otherwise state becomes
                // 16386, replacing any code fetchUserInfo set.
                if(owner.accessToken != null && owner.accessToken.length() > 0
                        && owner.expiresIn != null && owner.expiresIn.length() > 0
                        && owner.userId != null && owner.userId.length() > 0
                        && owner.userName != null && owner.userName.length() > 0
                        && owner.bindCallback != null)
                {
                    owner.bindCallback.onSuccess(owner.accessToken, owner.expiresIn, owner.userId, owner.userName);
                }
                else
                {
                    owner.state = 16386;
                    if(owner.bindCallback != null)
                    {
                        owner.bindCallback.onFailure();
                    }
                }
            }
        });
    }
}
