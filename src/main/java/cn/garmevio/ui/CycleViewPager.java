package cn.garmevio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages repeat without end: after the last page comes the first again.
 * startAutoScroll turns to the next page every AUTO_SCROLL_INTERVAL ms while the view is attached.
 */
public class CycleViewPager extends ViewPager
{
	public static final int AUTO_SCROLL_INTERVAL = 3000;
	/** Pages shown on each side of the start, enough that the ends are never reached. */
	private static final int LOOPS = 1000;

	/** The pages of one round; the pager asks it for position % getCount(). */
	public static abstract class CyclePagerAdapter extends PagerAdapter
	{
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	private CyclePagerAdapter cycleAdapter;
	private boolean autoScroll;
	private final Runnable turnPage = new Runnable()
	{
		@Override
		public void run()
		{
			if(autoScroll && cycleAdapter != null && cycleAdapter.getCount() > 1)
			{
				setCurrentItem(getCurrentItem() + 1, true);
			}
			postDelayed(this, AUTO_SCROLL_INTERVAL);
		}
	};

	public CycleViewPager(Context context)
	{
		super(context);
	}

	public void setCycleAdapter(final CyclePagerAdapter adapter)
	{
		cycleAdapter = adapter;
		setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return adapter.getCount() > 1 ? adapter.getCount() * LOOPS * 2 : adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return adapter.isViewFromObject(view, object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				return adapter.instantiateItem(container, position % adapter.getCount());
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				adapter.destroyItem(container, position % adapter.getCount(), object);
			}
		});
		if(adapter.getCount() > 1)
		{
			setCurrentItem(adapter.getCount() * LOOPS, false);
		}
	}

	public void startAutoScroll()
	{
		autoScroll = true;
		removeCallbacks(turnPage);
		postDelayed(turnPage, AUTO_SCROLL_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(autoScroll)
		{
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}
}
