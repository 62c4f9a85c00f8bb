package cn.garmevio.api.req.msgverify;

import cn.garmevio.api.BaseRespInfo;

/**
 * 验证码返回实体
 */
public class VerifyCodeInfo extends BaseRespInfo
{
}
