/*
 * Relation kinds, each holding a private numeric type code.
 */
package cn.garmevio.api.req.relation;

/**
 * 关系请求
 */
public class RelationReq
{

    public static enum RelationType
    {
        MY_FAVORITE(11), RESUME_DOWNLOAD(12);

        private int type;
        private RelationType(int type)
        {
            this.type = type;
        }
    }
}
