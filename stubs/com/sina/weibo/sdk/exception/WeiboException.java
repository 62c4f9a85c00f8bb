// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in
// and sharing are a platform service that is not rebuilt here.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
