package cn.garmevio.puzzle;

import android.graphics.RectF;

/**
 * One hot link box of a page: its area as fractions of the link overlay (rectF), the same area
 * on the 750x1334 reference canvas (x, y, width, height), the link text and whether its handle
 * shows.
 */
public class HotLinkInfo
{
	public RectF rectF;
	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	public boolean showHandle;
}
