package cn.garmevio.recycleview;

/**
 * Adds the margins and size used to lay out the child items of an expanded BaseItemContainer.
 */
public abstract class AbsExConfig extends AbsConfig
{
	public int itemLeftMargin = 0;
	public int firstItemExtraMargin = 0;
	public int lastItemRightMargin = 0;
	public int itemWidth2;
	public int itemHeight;
}
