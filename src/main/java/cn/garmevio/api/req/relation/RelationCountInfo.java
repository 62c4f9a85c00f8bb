package cn.garmevio.api.req.relation;

import cn.garmevio.api.BaseRespInfo;

/**
 * 动作次数返回结果
 */
public class RelationCountInfo extends BaseRespInfo
{
}
