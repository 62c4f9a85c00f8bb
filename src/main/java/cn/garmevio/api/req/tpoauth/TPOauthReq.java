package cn.garmevio.api.req.tpoauth;

/**
 * 第三方登录
 */
public class TPOauthReq {
}
