package cn.garmevio.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the low-memory mode: it keeps only the shown page and its direct neighbours
 * (ViewPager's smallest offscreen limit) alive.
 */
public class LazyViewPager extends ViewPager
{
	public LazyViewPager(Context context)
	{
		super(context);
		setOffscreenPageLimit(1);
	}
}
