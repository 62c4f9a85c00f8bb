/*
 * Plain data holder for one portfolio item: its ids, name, several image and page links, category,
 * privacy flag and two int timestamps. Every field is public and mutable, with no methods or
 * checks.
 */
package cn.garmevio.userCenterPage;

public class PortfolioInfo {
    /**
     *作品id
     */
    public String portfolioId;
    /**
     *作品url
     */
    public String portfolioUrl;
    /**
     *作品名称
     */
    public String portfolioName;

    /**
     *图片链接
     */
    public String portfolioSrcUrl;

    /**
     *分类名称
     */
    public String catName;

    /**
     *作品当前是否私有
     */
    public int isPrivate;

    /**
     *用户id
     */
    public String userId;

    /**
     *封面图片链接
     */
    public String coverImgUrl;

    /**
     *无cdn地址
     */
    public String portfolioNocdnUrl;

    /**
     *最后更新时间
     */
    public int updateTime;
    /**
     *添加时间
     */
    public int addTime;
}
