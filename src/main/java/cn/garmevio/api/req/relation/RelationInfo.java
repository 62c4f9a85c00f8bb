package cn.garmevio.api.req.relation;

/**
 * 关系类
 */
public class RelationInfo
{
}
