package cn.garmevio.api.req.oauth;

/**
 * 登录请求
 */
public class OauthReq
{
}
