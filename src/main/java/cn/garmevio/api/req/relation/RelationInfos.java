package cn.garmevio.api.req.relation;

import cn.garmevio.api.BaseRespInfo;

/**
 * 关系集
 */
public class RelationInfos extends BaseRespInfo
{
}
