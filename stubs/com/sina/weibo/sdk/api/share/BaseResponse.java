// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in
// and sharing are a platform service that is not rebuilt here.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    public String transaction;
    public int errCode;
    public String errMsg;
}
