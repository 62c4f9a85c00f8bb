package cn.garmevio.mainPage;

import android.content.Context;
import android.view.View;

import com.example.administrator.horizontallistview.AbsHorizontalListView;

/**
 * The home page's gallery: a horizontal list whose items shrink with their distance from the
 * middle, that settles with one item in the middle and selects by centring.
 */
public class H3DListView extends AbsHorizontalListView
{
	private int centerOffset = 0;

	public H3DListView(Context context)
	{
		super(context);
	}

	/**
	 * The pixels by which the header, item and footer slots miss the width of the list (0 or
	 * -1 after integer division); taken into account when an item is centred.
	 */
	public void setCenterOffset(int offset)
	{
		centerOffset = offset;
	}

	private int scrollXFor(View child)
	{
		return child.getLeft() + (child.getWidth() - scroller.getWidth() + centerOffset) / 2;
	}

	@Override
	public void setSelection(final int position)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				View child = row.getChildAt(position);
				if(child != null)
					scroller.scrollTo(scrollXFor(child), 0);
			}
		});
	}

	@Override
	protected void setScrollState(int state)
	{
		super.setScrollState(state);
		if(state == OnScrollListener.SCROLL_STATE_IDLE)
		{
			View nearest = null;
			int best = Integer.MAX_VALUE;
			for(int i = getHeaderViewsCount(); i < row.getChildCount(); i++)
			{
				View c = row.getChildAt(i);
				int d = Math.abs(scrollXFor(c) - scroller.getScrollX());
				if(d < best && c.getWidth() > 0)
				{
					best = d;
					nearest = c;
				}
			}
			if(nearest != null && best > 0)
				scroller.smoothScrollTo(scrollXFor(nearest), 0);
		}
	}

	@Override
	protected void onListScrolled()
	{
		super.onListScrolled();
		int center = scroller.getScrollX() + scroller.getWidth() / 2;
		int w = Math.max(scroller.getWidth(), 1);
		for(int i = 0; i < row.getChildCount(); i++)
		{
			View c = row.getChildAt(i);
			float d = Math.min(1f, Math.abs((c.getLeft() + c.getRight()) / 2 - center) / (float)w);
			c.setScaleX(1f - 0.2f * d);
			c.setScaleY(1f - 0.2f * d);
		}
	}
}
