package cn.garmevio.api.req.user;

/**
 * 用户接口
 */
public interface UserUri {
}
