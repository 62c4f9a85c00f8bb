/*
 * A deprecated horizontal scroller that hosts a centred horizontal LinearLayout of item views. Its
 * click listener finds the clicked view's index and reports the matching ItemInfo id through
 * Callback. Scrolling to the selected item can be deferred: a changed container layout sets
 * laidOut and runs a pending scroll. SimpleBtnListScrollTask clears scrolling and scrolls once
 * laidOut is set.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

@Deprecated
public class SimpleBtnList extends HorizontalScrollView
{
	public int normalTextColor = 0xff8c8c8c;
	public int selectedTextColor = 0xff32bea0;
	public float textSize = 12;
	public int itemPaddingLeft = 0;
	public int itemPaddingRight = 0;

	protected OnTouchListener touchListener;

	protected boolean laidOut = false;
	protected boolean scrolling = false;
	protected boolean pendingScroll = false;

	protected LinearLayout container;
	public ArrayList<View> itemViews = new ArrayList<View>();
	/**
	 * Must stay index-aligned with itemViews, since a click on item i reads itemInfos.get(i).
	 */
	public ArrayList<ItemInfo> itemInfos;

	protected int selectedIndex = -1;

	protected Callback callback;

	protected OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(itemViews != null)
			{
				int size = itemViews.size();
				View itemView;
				for (int i = 0; i < size; i++)
				{
					itemView = itemViews.get(i);
					if(itemView == v)
					{
						if(callback != null)
						{
							callback.onItemClick(v, itemInfos.get(i).itemId, i);
						}
						break;
					}
				}
			}
		}
	};

	public SimpleBtnList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SimpleBtnList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context)
	{
		setHorizontalScrollBarEnabled(false);

		container = new LinearLayout(getContext()){
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			{
				super.onLayout(changed, l, t, r, b);
				// Only a layout that changed size or position marks the list laid out and runs a
				// deferred scroll, and only while no scroll task is pending.
				if(changed)
				{
					laidOut = true;

					if(pendingScroll && !scrolling)
					{
						pendingScroll = false;
						scrollToSelected(false);
					}
				}
			}
		};
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		container.setLayoutParams(params);
		addView(container);
	}

	/**
	 * Centres the selected item by summing the padded widths of earlier items and subtracting half
	 * the free space; e.g. items 100 wide with 10+10 padding, index 2 and a 300 px inner width
	 * give 240 - (300-120)/2 = 150. An index out of range scrolls back to the start.
	 */
	protected void scrollToSelected(boolean smooth)
	{
		if(selectedIndex >= 0 && selectedIndex < itemViews.size())
		{
			int scrollX = 0;

			for(int i = 0; i < selectedIndex; i++)
			{
				scrollX += itemViews.get(i).getWidth() + itemPaddingLeft + itemPaddingRight;
			}

			int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int selectedWidth = itemViews.get(selectedIndex).getWidth() + itemPaddingLeft + itemPaddingRight;

			scrollX -= (totalWidth - selectedWidth) / 2;

			if(smooth)
			{
				smoothScrollTo(scrollX, 0);
			}
			else
			{
				scrollTo(scrollX, 0);
			}
		}
		else
		{
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener only observes: its return value is ignored and normal dispatch always
		// follows.
		if(touchListener != null)
		{
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface Callback
	{
		void onItemClick(View v, int item_id, int index);
	}

	public static class ItemInfo
	{
		public int itemId;
	}

}
