package cn.garmevio.api.req.user;

/**
 * 用户操作
 */
public class UserReq
{
}
