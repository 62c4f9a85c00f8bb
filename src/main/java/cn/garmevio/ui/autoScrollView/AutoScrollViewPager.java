package cn.garmevio.ui.autoScrollView;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * A banner pager that turns to the next page every INTERVAL ms, back to the first after the
 * last, until release().
 */
public class AutoScrollViewPager extends ViewPager
{
	public static final int INTERVAL = 3000;

	private final Runnable turnPage = new Runnable()
	{
		@Override
		public void run()
		{
			if(getAdapter() != null && getAdapter().getCount() > 1)
			{
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context)
	{
		super(context);
		postDelayed(turnPage, INTERVAL);
	}

	/** Stops turning pages. */
	public void release()
	{
		removeCallbacks(turnPage);
	}
}
