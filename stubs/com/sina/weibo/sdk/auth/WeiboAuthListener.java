// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in
// and sharing are a platform service that is not rebuilt here.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
