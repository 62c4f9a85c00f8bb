/*
 * Hosts a FastItemList inside a horizontal scroll view with the scrollbar hidden. On every scroll
 * and size change it passes the list the current width and scroll offset, so the list draws only
 * visible items. Scrolling to the selected item waits for a layout: the pendingScroll and
 * scrollPosted flags let either onLayout or a posted ScrollToSelectedRunnable perform the scroll,
 * whichever finds the view laid out.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FastHSV extends HorizontalScrollView
{
	public FastItemList itemList;
	protected boolean laidOut = false;
	protected boolean scrollPosted = false;
	protected boolean pendingScroll = false;
	protected OnTouchListener touchListener;

	public FastHSV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FastHSV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		setHorizontalScrollBarEnabled(false);
	}

	protected void scrollToSelected(boolean smooth)
	{
		if(itemList != null)
		{
			int index = itemList.getSelectedIndex();
			if(index >= 0)
			{
				int itemW = itemList.leftPadding + itemList.itemWidth + itemList.rightPadding;
				// Centres the selected slot in the viewport. Example: index 3, slot width 100 and
				// content width 300 give 300 - (300 - 100) / 2 = 200. The scroll view clamps
				// values outside its range.
				int x = index * itemW - (getWidth() - getPaddingLeft() - getPaddingRight() - itemW) / 2;
				if(smooth) smoothScrollTo(x, 0);
				else scrollTo(x, 0);
			}
			else
			{
				scrollTo(0, 0);
			}
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if(changed)
		{
			laidOut = true;
			if(pendingScroll && !scrollPosted)
			{
				pendingScroll = false;
				scrollToSelected(false);
			}
		}
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(itemList != null) itemList.updateScroll(getWidth(), l);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(itemList != null) itemList.updateScroll(w, getScrollX());
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener only observes: its return value is ignored and the event still goes through
		// normal dispatch.
		if(touchListener != null) touchListener.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	static class ScrollToSelectedRunnable implements Runnable
	{
		FastHSV view;
		boolean smooth;

		@Override
		public void run() {
			this.view.scrollPosted = false;
			if(this.view.laidOut) {
				this.view.pendingScroll = false;
				this.view.scrollToSelected(this.smooth);
			}

		}
	}
}
