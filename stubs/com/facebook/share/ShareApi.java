// Stand-in for the Facebook SDK (com.facebook), which is not rebuilt here: Facebook sign-in and
// sharing are a platform service.
// The stand-in accepts a post with a link or a title and answers with a new post id.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareApi {
    public static void share(final ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content.contentUrl == null && content.contentTitle == null) {
                    callback.onError(new FacebookException("nothing to share"));
                } else {
                    callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
                }
            }
        });
    }
}
