/*
 * Draws a horizontal row of equal-width slots and turns single-finger taps into item down, up and
 * click callbacks for subclasses. The view measures itself as wide as all slots together. The
 * enclosing scroller reports its viewport width and offset through updateScroll, so onDraw visits
 * only slots that can be seen. Each slot spans leftPadding + itemWidth + rightPadding; drawing
 * translates to the slot's left padding, and hit testing divides x by the slot width.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FastHSVCore extends View
{
	public static class ItemInfo
	{
		public int key = -16;
	}

	public int itemWidth = 0;
	public int itemHeight = 0;
	public int leftPadding = 0;
	public int rightPadding = 0;
	public int touchSlop = 0;
	protected ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	protected int viewWidth = 0;
	protected int scrollX = 0;
	protected boolean touchActive = false;
	protected boolean clickPending = false;
	protected boolean initialized = false;
	protected float downX = 0;
	protected float downY = 0;
	protected int pressedIndex = -1;

	public FastHSVCore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FastHSVCore(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		initialized = true;
	}

	/*
	user functions
	 */

	public void updateScroll(int width, int x)
	{
		viewWidth = width;
		scrollX = x;
		invalidate();
	}

	/*
	callback
	 */

	protected void onDraw(Canvas canvas)
	{
		if(initialized)
		{
			int itemW = leftPadding + itemWidth + rightPadding;
			int size = items.size();
			if(itemW > 0 && items != null && size > 0)
			{
				//只绘制可见范围内的选项
				int visibleCount = getVisibleCount(viewWidth, itemW);

				// First slot touching the viewport. Example: slot width 100, scrollX 250 and
				// viewWidth 300 give index 2 and a visible count of ceil(400 / 100) = 4, so slots
				// 2 to 5 are drawn, clamped to the last item.
				int index = scrollX / itemW;
				if(index < 0) index = 0;
				else if(index >= size) index = size - 1;

				int lastIndex = index + visibleCount - 1;
				if(lastIndex >= size) lastIndex = size - 1;

				int count = lastIndex - index + 1;
				if(count > 0)
				{
					int x = index * itemW;
					int i;
					for(i = index; i <= lastIndex; i++)
					{
						canvas.save();
						canvas.translate(leftPadding + x, 0);
						drawItem(canvas, i, items.get(i));
						canvas.restore();

						x += itemW;
					}
				}
			}
		}
	}

	protected void drawItem(Canvas canvas, int index, ItemInfo item)
	{}

	protected int getVisibleCount(int viewWidth, int itemW)
	{
		// One extra slot is added to the width so that a partly shown slot at each edge is still
		// covered.
		return itemW > 0? (int)Math.ceil((viewWidth + itemW) / (float)itemW) : 0;
	}

	//触摸事件
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				clickPending = false;
				onTouchUp(ev);
				touchActive = false;
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(ev);
				break;
		}
		// Always consumes the event, so the later moves and the up arrive at this view.
		return true;
	}

	protected void onTouchMove(MotionEvent ev)
	{
		if(clickPending)
		{
			float dx = downX - ev.getX();
			float dy = downY - ev.getY();
			// A move beyond touchSlop horizontally, or beyond twice touchSlop vertically, turns
			// the gesture into a drag and cancels the click.
			if(Math.abs(dx) > touchSlop || Math.abs(dy) > (touchSlop << 1))
			{
				clickPending = false;
			}
		}
	}

	protected void onTouchDown(MotionEvent ev)
	{
		touchActive = true;
		// Only a press with a single pointer can become a click.
		if(ev.getPointerCount() == 1) clickPending = true;
		else clickPending = false;
		if(clickPending)
		{
			downX = ev.getX();
			downY = ev.getY();
			pressedIndex = indexAt((int)downX);
			if(pressedIndex >= 0) onItemDown(pressedIndex);
		}
	}

	protected void onTouchUp(MotionEvent ev)
	{
		if(ev.getPointerCount() == 1) touchActive = false;
		if(pressedIndex >= 0)
		{
			onItemUp(pressedIndex);
			if(clickPending)
			{
				int index = indexAt((int) ev.getX());
				// The click fires only if the release lands in the same slot as the press. A
				// cancel clears clickPending first, so it still sends onItemUp but never a click.
				if(pressedIndex == index) onItemClick(pressedIndex);
				clickPending = false;
			}
			pressedIndex = -1;
		}
	}

	protected int indexAt(int x)
	{
		if(items != null)
		{
			int itemW = leftPadding + itemWidth + rightPadding;
			int size = items.size();
			if(itemW > 0 && size > 0)
			{
				// Example: slot width 100 and x 250 give slot 2.
				int i = x / itemW;
				if(i >= 0 && i < size) return i;
			}
		}
		return -1;
	}

	//callback
	protected void onItemDown(int index)
	{}

	protected void onItemUp(int index)
	{}

	protected void onItemClick(int index)
	{}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension((leftPadding + itemWidth + rightPadding) * items.size(), itemHeight);
	}
}
