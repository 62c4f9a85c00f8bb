package cn.garmevio.api.req.msgverify;

/**
 * 短信验证接口
 */
public interface VerifyCodeUri
{
}
