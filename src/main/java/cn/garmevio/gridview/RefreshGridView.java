/*
 * Pull-to-refresh layout whose content is an AnimGridView sized from screen-scaled pixel values.
 * setupContentView builds and styles the grid and registers the base layout as its scroll
 * listener, so the base class's onScroll drives load-more. isTop and isBottom tell the base touch
 * handling whether the grid is at its top or at its end, and getLastItemBottom reports where the
 * last item ends on screen.
 */
package cn.garmevio.gridview;

import cn.garmevio.tianutils.ShareData;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import cn.garmevio.utils.Utils;

public class RefreshGridView extends RefreshAdaterView<AnimGridView>
{
	/**
	 * These initializers run after the base constructor has already called setupContentView, so
	 * the fields end up holding the literal values while the grid keeps the scaled values applied
	 * there.
	 */
	private boolean		enabled			= true;
	private int			horizontalPadding = 18;
	private int			horizontalSpacing	= 702;
	private int			columnWidth		= 333;


	public RefreshGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);	
	}

	public RefreshGridView(Context context)
	{
		this(context,null);
		
	}

	public RefreshGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs,0);
		
	}

	@Override
	protected void setupContentView(Context context)
	{
		horizontalPadding = Utils.getRealPixel(18);
		// 702 equals two 333 columns plus the two 18 side paddings, so the spacing is the screen
		// width left after them; the same value is used as vertical spacing.
		horizontalSpacing = ShareData.screenWidth - Utils.getRealPixel(702);
		columnWidth = Utils.getRealPixel(333);
		contentView = new AnimGridView(context);
		contentView.setHorizontalSpacing(horizontalSpacing);
		contentView.setVerticalSpacing(horizontalSpacing);
		contentView.setColumnWidth(columnWidth);
		contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		contentView.setCacheColorHint(0);
	    contentView.setVerticalScrollBarEnabled(false); 
	    contentView.setSelector(new ColorDrawable(0));
	    contentView.setClipToPadding(true);
	    contentView.setVerticalFadingEdgeEnabled(false);
	    contentView.setVerticalScrollBarEnabled(false);
	    contentView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
	    contentView.setGravity(Gravity.TOP);
	    
	    // Scroll events go to RefreshLayoutBase.onScroll, which starts load-more.
	    contentView.setOnScrollListener(this);
		contentView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		contentView.setAdapter(adapter);
	}

	/**
	 * True only when the first child's top is not above the grid (or there is no child), position
	 * 0 is the first visible item, and this layout's scrollY does not exceed the header's measured
	 * height.
	 */
	@Override
	protected boolean isTop()
	{
		return !(contentView.getChildAt(0) != null
				&& contentView.getChildAt(0).getTop() < 0)
				&& contentView.getFirstVisiblePosition() == 0 && getScrollY() <= headerView.getMeasuredHeight();
	}
	
	/**
	 * True when the last adapter item is visible and its bottom edge in screen coordinates is at
	 * or above ShareData.screenHeight; false with no adapter.
	 */
	@Override
	protected boolean isBottom()
	{
		boolean flag=false;
		if (contentView != null && contentView.getAdapter() != null
				&& contentView.getLastVisiblePosition() == contentView.getAdapter().getCount() - 1) {
			
			// Children are indexed from the first visible position, so the last visible item is
			// child last minus first; positions 6 to 11 give child 5.
			if (contentView.getChildAt(contentView.getLastVisiblePosition()-contentView.getFirstVisiblePosition())!=null) {			
				View lastVisiableChild = contentView.getChildAt(contentView
						.getLastVisiblePosition()-contentView.getFirstVisiblePosition());
				int[] location=new int[2];
			    lastVisiableChild.getLocationOnScreen(location);
			    int lastVisiblePositionY=location[1]+lastVisiableChild.getHeight();
			    
				if (lastVisiblePositionY<=ShareData.screenHeight) {//最后一项已完全显示在屏幕内
					flag=true;
					Log.i("clica", "已到底部"+lastVisiableChild.getHeight());
				}
			}
		}
		return flag;
	}
	
	//最后一项可见时，返回其底边在屏幕上的 y 坐标，否则返回 0
	@Override
	protected int getLastItemBottom() {
		// Same lookup as isBottom, but returns the raw screen y; the base only logs it.
		int lastItemBottom=0;
		if (contentView != null && contentView.getAdapter() != null
				&& contentView.getLastVisiblePosition() == contentView.getAdapter().getCount() - 1) {
			
			if (contentView.getChildAt(contentView.getLastVisiblePosition()-contentView.getFirstVisiblePosition())!=null) {			
				View lastVisiableChild = contentView.getChildAt(contentView
						.getLastVisiblePosition()-contentView.getFirstVisiblePosition());
				int[] location=new int[2];
			    lastVisiableChild.getLocationOnScreen(location);
			     lastItemBottom=location[1]+lastVisiableChild.getHeight();
			}
		}
		return lastItemBottom;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only logs; load-more is started from onScroll in the base class.
		Log.i("scrolly", "onScroll()-- mScroller.getCurrY()---> "+scroller.getCurrY());
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("scrolly", "onScroll()--scrolledY---> "+view.getScrollY());
		}		
	}
	
	public AnimGridView getGridView() {
		return contentView;
	}
}
