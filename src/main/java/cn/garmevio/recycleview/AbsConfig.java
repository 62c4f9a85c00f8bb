package cn.garmevio.recycleview;

/**
 * Pixel measurements the adapters use to place and centre items; centerX is the screen x they
 * centre on.
 */
public abstract class AbsConfig
{
	public int itemWidth = 0;
	public int itemMargin = 0;
	public int paddingStart = 0;
	public int offsetEnd;
	public int centerX;
}
