/*
 * Plain field holder for one portfolio. Its ids, counts and flags are strings, while addTime and
 * updateTime are longs.
 */
package cn.garmevio.apiManage.Portfolio.entity;

/**
 * <b> 作品集广场中一个作品的实体类 </b>
 */
public class PLazaInfo
{
	public String portfolioId;
	public String userId;
	public String nickname;
	public String userIcon;
	public String portfolioName;
	public String coverImgUrl;
	public String portfolioUrl;
	public String portfolioUrlNoCdn;
	public String sourcePortfolioUrl;
	public String catId;
	public String catName;
	public String isDelete;
	public String hitCount;
	public String isHot;
	public String isApply;
	public String checkStatus;
	public long addTime;
	public long updateTime;
}
