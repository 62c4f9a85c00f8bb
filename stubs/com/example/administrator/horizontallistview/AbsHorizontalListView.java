/*
 * Stand-in for the horizontal list view of the library that the home page uses
 * (com.example.administrator.horizontallistview, not served by any registry): a small working
 * horizontal list with header and footer views, item clicks, selection and scroll callbacks,
 * built on a HorizontalScrollView. Views are made once per data change, not recycled.
 */
package com.example.administrator.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class AbsHorizontalListView extends AdapterView<ListAdapter>
{
	public interface OnScrollListener
	{
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHorizontalListView view, int scrollState);

		void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
	}

	protected final HorizontalScrollView scroller;
	protected final LinearLayout row;
	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<View> footers = new ArrayList<View>();
	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private OnTouchListener touchListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int lastScrollX = -1;

	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			layoutChildren();
		}
	};

	private final Runnable idleCheck = new Runnable()
	{
		@Override
		public void run()
		{
			if(scroller.getScrollX() != lastScrollX)
			{
				lastScrollX = scroller.getScrollX();
				postDelayed(this, 50);
			}
			else
			{
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public AbsHorizontalListView(Context context)
	{
		super(context);
		scroller = new HorizontalScrollView(context)
		{
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt)
			{
				super.onScrollChanged(l, t, oldl, oldt);
				onListScrolled();
			}
		};
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(row, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setHeaderDividersEnabled(boolean enabled)
	{
	}

	public void setFooterDividersEnabled(boolean enabled)
	{
	}

	public void setSelector(Drawable selector)
	{
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled)
	{
		scroller.setHorizontalScrollBarEnabled(enabled);
	}

	@Override
	public void setOverScrollMode(int mode)
	{
		super.setOverScrollMode(mode);
		if(scroller != null)
			scroller.setOverScrollMode(mode);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable)
	{
		headers.add(v);
		layoutChildren();
	}

	public void addFooterView(View v, Object data, boolean isSelectable)
	{
		footers.add(v);
		layoutChildren();
	}

	public int getHeaderViewsCount()
	{
		return headers.size();
	}

	public void setOnScrollListener(OnScrollListener listener)
	{
		scrollListener = listener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener)
	{
		touchListener = listener;
	}

	@Override
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if(this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if(adapter != null)
			adapter.registerDataSetObserver(observer);
		layoutChildren();
	}

	/** Scrolls so that the view at position (headers counted) starts at the left edge. */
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
					scroller.scrollTo(child.getLeft(), 0);
			}
		});
	}

	protected void layoutChildren()
	{
		row.removeAllViews();
		for(View v : headers)
			addRowChild(v, -1);
		int count = adapter != null ? adapter.getCount() : 0;
		for(int i = 0; i < count; i++)
			addRowChild(adapter.getView(i, null, row), headers.size() + i);
		for(View v : footers)
			addRowChild(v, -1);
		onListScrolled();
	}

	private void addRowChild(final View v, final int position)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int w = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
		if(v.getParent() != null)
			((ViewGroup)v.getParent()).removeView(v);
		row.addView(v, new LinearLayout.LayoutParams(w, h));
		if(position >= 0)
		{
			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(onItemClickListener != null)
						onItemClickListener.onItemClick(AbsHorizontalListView.this, view, position, adapter.getItemId(position - headers.size()));
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(touchListener != null)
			touchListener.onTouch(this, ev);
		int action = ev.getActionMasked();
		if(action == MotionEvent.ACTION_MOVE && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
			lastScrollX = -1;
			removeCallbacks(idleCheck);
			postDelayed(idleCheck, 50);
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void setScrollState(int state)
	{
		if(state != scrollState)
		{
			scrollState = state;
			if(scrollListener != null)
				scrollListener.onScrollStateChanged(this, state);
		}
	}

	/** Called whenever the list moves: reports the visible range to the scroll listener. */
	protected void onListScrolled()
	{
		if(scrollListener == null)
			return;
		int left = scroller.getScrollX(), right = left + scroller.getWidth();
		int first = -1, visible = 0;
		for(int i = 0; i < row.getChildCount(); i++)
		{
			View c = row.getChildAt(i);
			if(c.getRight() > left && c.getLeft() < right)
			{
				if(first < 0)
					first = i;
				visible++;
			}
		}
		scrollListener.onScroll(this, Math.max(first, 0), visible, row.getChildCount());
	}
}
