/*
 * Custom view that draws a horizontal strip of variable-width items and turns raw touches into
 * press, release and click callbacks. Its measured size is the content width and height. A parent
 * scroll container feeds in the visible window through setViewport, and onDraw then uses
 * indexAtOffset to find the first visible item and draws items in order until the window's right
 * edge is passed. Drawing places each item right after the previous item's width, so item offsets
 * are expected to be ascending and contiguous. Requests to scroll to an item are handed to the
 * parent through ParentCallback.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 以横向滚动为基准，尺寸只取内容宽、高（不使用Layout中的宽、高设定）
 */
public class FastHSVCore100 extends View
{
	//移动超过此距离即不再视为点击
	public int touchSlop;
	//内容的宽、高
	protected int contentWidth;
	protected int contentHeight;
	/**
	 * Subclasses supply the size, hit test and drawing of one item; draw works in item-local
	 * coordinates because the canvas is already translated, while hitTest receives content x
	 * unchanged.
	 */
	public static abstract class ItemInfo
	{
		public int offset;//在内容中的起始位置
		abstract public int measureWidth(FastHSVCore100 view);
		abstract public int measureHeight(FastHSVCore100 view);
		abstract public boolean hitTest(FastHSVCore100 view, float x, float y);
		public abstract void draw(FastHSVCore100 view, Canvas canvas, int index);
	}
	protected ArrayList<ItemInfo> items;
	//父类视窗
	protected int viewWidth;
	protected int scrollX;
	protected boolean touching;
	//是否仍可能构成点击
	protected boolean tapPending;
	//初始化完成后为true
	protected boolean initialized;
	//按下坐标
	protected float downX;
	protected float downY;
	//按下的单元，-1 表示没有
	protected int pressedIndex;

	//通信工具
	public static interface ControlCallback
	{
		void onItemPress(FastHSVCore100 view, ItemInfo item, int index);
		void onItemRelease(FastHSVCore100 view, ItemInfo item, int index);
		void onItemClick(FastHSVCore100 view, ItemInfo item, int index);
	}
	protected ControlCallback controlCallback;

	public static interface ParentCallback
	{
		void requestScroll(FastHSVCore100 view, float targetX, boolean smooth);
	}
	protected ParentCallback parentCallback;

	public FastHSVCore100(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public FastHSVCore100(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		touchSlop = 0;
		contentWidth = 0;
		contentHeight = 0;
		items = new ArrayList<>();
		viewWidth = 0;
		scrollX = 0;
		touching = false;
		tapPending = false;
		initialized = false;
		downX = 0;
		downY = 0;
		pressedIndex = -1;

		initialized = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(initialized && items != null){
			int size = items.size();
			if(size > 0){
				//1.全部划过
				if(scrollX <= -viewWidth || scrollX >= contentWidth){
					return;
				}
				//2.find first child
				int index = indexAtOffset(scrollX);
				if(index > -1){
					ItemInfo item = items.get(index);
					int offset = item.offset;
					// finish is the window's right edge in content coordinates.
					int finish = scrollX + viewWidth;

					//3.draw children
					for(; index < size; index++){
						item = items.get(index);
						canvas.save();
						canvas.translate(offset, 0);
						// Clipping to the item's measured box keeps its drawing out of
						// neighbouring items.
						canvas.clipRect(0, 0, item.measureWidth(this), item.measureHeight(this));
						item.draw(this, canvas, index);
						canvas.restore();
						offset += item.measureWidth(this);
						// Stops once the next item would start at or beyond the right edge; e.g.
						// items 100 wide, scrollX 250, viewWidth 300: items at 200, 300, 400 and
						// 500 are drawn, and the loop stops at offset 600 >= 550.
						if(offset >= finish){
							return;
						}
					}
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored, so contentWidth and contentHeight must be set before
		// layout for the view to get any size.
		setMeasuredDimension(contentWidth, contentHeight);
	}

	//	[触摸分析系统] 分{ 触点 + 拖动 }2大块
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Masking strips the pointer index, so secondary-pointer actions such as
		// ACTION_POINTER_DOWN match no case and are ignored.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				handleDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
				handleUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				// Clearing tapPending first means a cancelled gesture still releases the pressed
				// item but is never reported as a click.
				tapPending = false;
				handleUp(event);
				touching = false;
				break;
		}
		// Returning true keeps this view receiving the rest of the gesture's MOVE and UP events.
		return true;
	}
	protected void handleDown(MotionEvent event)
	{
		touching = true;
		// Only a single-finger down can become a tap.
		if(event.getPointerCount() == 1){
			tapPending = true;
		}else{
			tapPending = false;
		}
		//开始Touch分析
		if(tapPending){
			downX = event.getX();
			downY = event.getY();
			pressedIndex = hitTest(downX, downY);
			if(pressedIndex >= 0){
				// The x given is relative to the pressed item's left edge, but the callbacks shown
				// do not pass it on.
				notifyPress(pressedIndex, downX - items.get(pressedIndex).offset, downY);
			}
		}
	}
	protected void handleMove(MotionEvent event)
	{
		if(tapPending){
			float dx = downX - event.getX();
			float dy = downY - event.getY();
			// The vertical tolerance is twice touchSlop; e.g. touchSlop 10 ends the tap after more
			// than 10 px sideways or more than 20 px vertically.
			if((Math.abs(dx) > touchSlop) || (Math.abs(dy) > (touchSlop << 1))){
				tapPending = false;
			}
		}
	}
	protected void handleUp(MotionEvent event)
	{
		if(event.getPointerCount() == 1){
			touching = false;
		}
		if(pressedIndex >= 0){
			//判断按下松开，是否是同一个单元按钮？
			int index = hitTest(event.getX(), event.getY());
			float dx = 0;
			if(index >= 0){
				dx = downX - items.get(index).offset;
			}
			notifyRelease(pressedIndex, dx, downY);
			//<判断点击>
			if(tapPending){
				if(pressedIndex == index && index >= 0){
					notifyClick(pressedIndex, dx, downY);
				}
				tapPending = false;
			}
			// Resetting to -1 makes any later UP without a new press do nothing.
			pressedIndex = -1;
		}
	}
	//用于通知是否按下，松开
	protected void notifyPress(int index, float x, float y)
	{
		if(controlCallback != null){
			controlCallback.onItemPress(this, items.get(index), index);
		}
	}
	protected void notifyRelease(int index, float x, float y)
	{
		if(controlCallback != null){
			controlCallback.onItemRelease(this, items.get(index), index);
		}
	}
	protected void notifyClick(int index, float x, float y)
	{
		if(controlCallback != null){
			controlCallback.onItemClick(this, items.get(index), index);
		}
	}

	//由父容器同步视窗宽度与滚动位置
	public void setViewport(int w, int scrollX)
	{
		viewWidth = w;
		this.scrollX = scrollX;
		// invalidate schedules onDraw with the new window.
		invalidate();
	}
	/**
	 * Linear search from the nearer end: targets below half the content width scan forward for the
	 * first item starting beyond the target, others scan backward for the last item starting at or
	 * before it. E.g. offsets 0, 100, 200 and contentWidth 300: target 150 is not below 150, so
	 * the backward scan skips 200 and returns 1. Targets between -viewWidth and 0 resolve to item
	 * 0; targets outside that range return -1.
	 */
	protected int indexAtOffset(float targetOffset)
	{
		if(items != null){
			if(targetOffset > -viewWidth && targetOffset < contentWidth){
				int size = items.size();
				if(targetOffset < (contentWidth >> 1)){
					for(int index = 1; index < size; index++){
						if(targetOffset < items.get(index).offset){
							return index - 1;
						}
					}
					return size - 1;
				}else{
					for(int index = size - 1; index >= 0; index--){
						if(targetOffset >= items.get(index).offset){
							return index;
						}
					}
					return 0;
				}
			}
		}
		return -1;
	}

	protected int hitTest(float x, float y)
	{
		// The candidate is chosen by x alone, so y is checked only by the item's own hitTest.
		int index = indexAtOffset(x);
		if(!hitTestItem(x, y, index)){
			//-1 表示未命中
			index = -1;
		}
		return index;
	}

	protected boolean hitTestItem(float x, float y, int index)
	{
		if(items != null && index >= 0){
			return items.get(index).hitTest(this, x, y);
		}
		return false;
	}

	/*
	* 请求父容器把指定单元滚动到视窗中间
	 */
	public void scrollToItem(int index, boolean smooth)
	{
		if(parentCallback == null || items == null){
			return;
		}
		if(index > -1 && index < items.size()){
			ItemInfo item = items.get(index);
			// The target left edge centers the item: offset 400, width 100, viewWidth 300 gives
			// (100 - 300) / 2 + 400 = 300, placing the item at 100..200 of the 300 px window.
			parentCallback.requestScroll(this, (item.measureWidth(this) - viewWidth) / 2.0F + item.offset, smooth);
		}
	}
}
