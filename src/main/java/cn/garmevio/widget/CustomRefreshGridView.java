/*
 * A pull-to-refresh container whose scrolling content is a GridView. The base class calls
 * setupContentView to build the grid. This class supplies grid settings, forwards item listeners
 * and answers the base's isTop and isBottom edge checks. Each grid setting lives in a field and is
 * pushed to the grid by the constructor and again by its setter, so the grid gets the defaults at
 * construction and later changes when they are made.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garmevio.gridview.RefreshAdaterView;

public class CustomRefreshGridView extends RefreshAdaterView<GridView>
{
	/**
	 * This flag and the one below are stored by their setters but, unlike the five settings that
	 * follow, are not reapplied by the constructor.
	 */
	private boolean verticalFadingEdgeEnabled;

	private boolean verticalScrollBarEnabled;

	private int horizontalSpacing = 10; // 栏与栏之间的间隔 <p>
										// 参照：@android:attr/horizontalSpacing
	private int verticalSpacing = 10; // 行间距 <p>
										// 参照：@android:attr/verticalSpacing
	private int overScrollMode = OVER_SCROLL_NEVER; // 值：OVER_SCROLL_NEVER = 2、OVER_SCROLL_IF_CONTENT_SCROLLS =
													// 1、OVER_SCROLL_ALWAYS = 0
	private int numColumns = 1; // 列数 <p>属性：android:numColumns <p>
								// 参照： @android:attr/numColumns
	private int cacheColorHint = 0; // 缓存色 快速滚动的时候背景色 <p> 参照：
									// @android:attr/cacheColorHint

	public CustomRefreshGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// setupContentView runs inside the base constructor, before the defaults above are set.
		contentView.setHorizontalSpacing(horizontalSpacing);
		contentView.setVerticalSpacing(verticalSpacing);
		contentView.setOverScrollMode(overScrollMode);
		contentView.setNumColumns(numColumns);
		contentView.setCacheColorHint(cacheColorHint);
	}

	public CustomRefreshGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@Override
	protected void setupContentView(Context context)
	{
		// Registers this view as the grid's scroll listener, so grid scroll events reach this
		// class.
		contentView = new GridView(context);
		contentView.setOnScrollListener(this);
	}

	/**
	 * The setters store the value and forward it only once the grid exists. A value stored before
	 * super returns is replaced by the field initializer, and the constructor then applies the
	 * field.
	 */
	public void setHorizontalSpacing(int horizontalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
		if(contentView != null) contentView.setHorizontalSpacing(this.horizontalSpacing);
	}

	public void setVerticalSpacing(int verticalSpacing)
	{
		this.verticalSpacing = verticalSpacing;
		if(contentView != null) contentView.setVerticalSpacing(this.verticalSpacing);
	}

	@Override
	public void setOverScrollMode(int overScrollMode)
	{
		this.overScrollMode = overScrollMode;
		if(contentView != null) contentView.setOverScrollMode(this.overScrollMode);
	}

	public void setNumColumns(int numColumns)
	{
		this.numColumns = numColumns;
		if(contentView != null) contentView.setNumColumns(this.numColumns);
	}

	public void setCacheColorHint(int cacheColorHint)
	{
		this.cacheColorHint = cacheColorHint;
		if(contentView != null) contentView.setCacheColorHint(cacheColorHint);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled)
	{
		this.verticalScrollBarEnabled = verticalScrollBarEnabled;
		if(contentView != null) contentView.setVerticalScrollBarEnabled(this.verticalScrollBarEnabled);
	}

	@Override
	public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled)
	{
		this.verticalFadingEdgeEnabled = verticalFadingEdgeEnabled;
		if(contentView != null) contentView.setVerticalFadingEdgeEnabled(this.verticalFadingEdgeEnabled);
	}

	/**
	 * The drawable is not kept in a field, so a call made before the grid exists has no effect.
	 */
	public void setSelector(Drawable d)
	{
		if(contentView != null)
		{
			contentView.setSelector(d);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		// A null listener is ignored, so the current listener stays in place.
		if(contentView != null && listener != null) contentView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
	{
		// Unlike setOnItemClickListener, null is passed on, which clears the listener.
		if(contentView != null) contentView.setOnItemLongClickListener(listener);
	}

	public GridView getGridView()
	{
		return this.contentView;
	}

	@Override
	protected boolean isTop()
	{
		// There is no null check here, so the grid and headerView must already exist. Example:
		// with a header measured at 120 and the first item showing, scrollY 80 gives true and
		// scrollY 150 gives false.
		return (contentView.getFirstVisiblePosition() == 0 && getScrollY() <= headerView.getMeasuredHeight());
	}

	@Override
	protected boolean isBottom()
	{
		// With no grid or adapter the answer is false. Otherwise, with 20 items, the result is
		// true only when position 19 is the last visible one and the inherited yOffset is
		// negative.
		if(contentView == null || contentView.getAdapter() == null) return false;

		// 最后一项可见且正在向上拖动
		return (contentView.getLastVisiblePosition() == contentView.getAdapter().getCount() - 1 && yOffset < 0);
	}

	/**
	 * Scroll-state changes from the grid are ignored here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{}

	@Override
	protected int getLastItemBottom()
	{
		// Always 0, whatever the grid shows.
		return 0;
	}
}
