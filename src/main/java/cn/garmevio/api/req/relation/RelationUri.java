package cn.garmevio.api.req.relation;

/**
 * 关系接口
 */
public interface RelationUri {
}
