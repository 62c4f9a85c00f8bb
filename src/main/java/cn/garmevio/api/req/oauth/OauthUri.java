package cn.garmevio.api.req.oauth;

/**
 *
 * 登录接口
 */
public interface OauthUri {
}
