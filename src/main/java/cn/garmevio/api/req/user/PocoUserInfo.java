/*
 * Response model extending BaseRespInfo, with an empty nested AccessTokenInfo.
 */
package cn.garmevio.api.req.user;

import cn.garmevio.api.BaseRespInfo;

/**
 * 登陆账号信息
 */
public class PocoUserInfo extends BaseRespInfo {

    public static class AccessTokenInfo {
    }

}
