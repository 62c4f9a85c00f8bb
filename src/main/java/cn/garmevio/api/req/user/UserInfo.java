package cn.garmevio.api.req.user;

import cn.garmevio.api.BaseRespInfo;

/**
 * 用户数据
 */
public class UserInfo extends BaseRespInfo
{
}
