package cn.garmevio.cloudAlbum1.albumPullToRefresh;

/**
 * The layout casts its second child to this type on every move.
 */
public interface Pullable
{
	/*** 是否可以下拉，如果不需要下拉功能可以直接return false*** @return true如果可以下拉否则返回false*/
	public boolean canPullDown();

	/*** 判断是否可以上拉，如果不需要上拉功能可以直接return false*** @return true如果可以上拉否则返回false*/
	public boolean canPullUp();

}
