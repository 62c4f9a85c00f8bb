/*
 * Three verification-code purposes, each keeping its lowercase string in the package-private type
 * field.
 */
package cn.garmevio.api.req.msgverify;

/**
 * 短信验证请求
 */
public class VerifyCodeReq
{

    public enum VCodeType
    {
        REGISTER("register"),
        BIND_MOBILE("bind_mobile"),
        FIND("find");
        String type;
        VCodeType(String t)
        {
            this.type = t;
        }
    }
}
