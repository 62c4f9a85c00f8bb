/*
 * Horizontal scroll container that keeps its drawing core in step with the visible window. Every
 * scroll or size change passes the current width and left scroll offset to core.setViewport, and
 * the core then redraws only the items inside that window. Each touch event is first shown to an
 * optional listener and then handled as usual.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FastHSV100 extends HorizontalScrollView
{
	/*
	* 绘图与触摸分析核心，滚动或尺寸变化时同步其视窗
	 */
	public FastHSVCore100 core;
	protected View.OnTouchListener touchListener;

	public FastHSV100(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	public FastHSV100(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init()
	{
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(core != null){
			core.setViewport(getWidth(), l);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(core != null){
			core.setViewport(w, getScrollX());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (touchListener != null) {
			// The listener's return value is ignored, so it can only observe events and cannot
			// consume them.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

}
