/*
 * Horizontal scroll view that holds one horizontal LinearLayout of FrameLayout items, reports
 * which item was clicked, and centers the selected item. Centering needs laid-out widths, so a
 * request made too early sets scrollPending. The container's onLayout then runs the pending scroll
 * on a changed layout, unless scrolling is set, in which case DeferredSelectedScroll clears the
 * flag and does the scroll itself. The selected item's position comes from summing the widths and
 * horizontal margins of the items before it. Each touch event is first shown to an optional
 * listener.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 横向排列、可横向滑动选择的简单按钮列表
 */
public class SimpleBtnList100 extends HorizontalScrollView
{
	public static class Item extends FrameLayout
	{
		public Item(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		public Item(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
	}

	//事件
	public static interface Callback
	{
		void onItemClick(Item item, int index);
	}

	/*Fields*/
	protected LinearLayout container;
	/**
	 * Set once the container reports a changed layout; nothing shown here clears it.
	 */
	protected boolean laidOut;
	protected boolean scrolling;
	protected boolean scrollPending;
	protected ArrayList<Item> items;
	protected int selectedIndex;
	protected Callback clickCallback;
	protected View.OnTouchListener touchListener;

	public SimpleBtnList100(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	public SimpleBtnList100(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	protected void init(Context context)
	{
		laidOut = false;
		scrolling = false;
		scrollPending = false;
		items = new ArrayList<>();
		selectedIndex = -1;
		setHorizontalScrollBarEnabled(false);

		container = new LinearLayout(getContext()){
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			{
				super.onLayout(changed, l, t, r, b);
				if(changed){
					laidOut = true;
					//布局完成后执行等待中的滚动
					if(scrollPending && !scrolling){
						scrollPending = false;
						scrollToSelected(false);
					}
				}
			}
		};
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		LayoutParams lpContainer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpContainer.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		container.setLayoutParams(lpContainer);
		addView(container);
	}
	/**
	 * Finds the clicked view in items by identity and reports it with its position; a view not
	 * found in items produces no callback.
	 */
	protected OnClickListener itemClickHandler = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(items != null){
				int size = items.size();
				Item item;
				for(int index = 0; index < size; index++){
					item = items.get(index);
					if(item == v){
						if(clickCallback != null){
							clickCallback.onItemClick(item, index);
						}
						return;
					}
				}
			}
		}
	};
	//把选中项滚动到视窗中间
	protected void scrollToSelected(boolean smooth)
	{
		if(selectedIndex >= 0 && selectedIndex < items.size()){
			int offset = 0;
			// Sums each earlier item's width plus its left and right margins to get the selected
			// item's left edge inside the container.
			for(int index = 0; index < selectedIndex; index++){
				Item item = items.get(index);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
				int leftMargin = 0;
				int rightMargin = 0;
				if(lp != null){
					leftMargin = lp.leftMargin;
					rightMargin = lp.rightMargin;
				}
				offset += leftMargin + rightMargin + item.getWidth();
			}
			int scrollX;
			Item item = items.get(selectedIndex);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
			int leftMargin = 0;
			int rightMargin = 0;
			if(lp != null){
				leftMargin = lp.leftMargin;
				rightMargin = lp.rightMargin;
			}
			int size = leftMargin + rightMargin + item.getWidth();
			// Centers the item in the padded viewport: offset 300, item size 100, width 500 with
			// no padding gives 300 - (500 - 100) / 2 = 100, so the item sits at 200..300 of the
			// 500 px window.
			scrollX = offset - ((getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2);
			if(smooth){
				smoothScrollTo(scrollX, 0);
			}else{
				scrollTo(scrollX, 0);
			}
		}else{
			// Without a valid selection the list returns to its start.
			scrollTo(0, 0);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (touchListener != null) {
			// As in FastHSV100, the listener's return value is ignored, so it cannot stop normal
			// dispatch.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

}
