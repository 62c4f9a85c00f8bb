package cn.garmevio.tianutils;

import android.content.Context;
import android.widget.Scroller;

/**
 * The scroller LoopViewPager puts into its ViewPager: every page turn takes scrollDuration ms,
 * so automatic turning moves slowly instead of ViewPager's short snap.
 */
public class ViewPagerScroller extends Scroller
{
	public int scrollDuration = 800;

	public ViewPagerScroller(Context context)
	{
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
}
