package cn.garmevio.api.req.tpoauth;

/**
 * 第三方接口
 */
public interface TPOauthUri {
}
