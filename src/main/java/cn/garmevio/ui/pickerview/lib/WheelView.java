/*
 * Draws the items of a NumericWheelAdapter as rows one seventh of the view tall, placed by a pixel
 * offset in which row i sits at the centre when the offset equals i times the row height. Dragging
 * changes the offset directly. On release a fling is computed only for where it would end, and a
 * Scroller animates to that row. computeScroll then calls settle, which stores the row as current
 * and tells the listener.
 */
package cn.garmevio.ui.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;
import android.view.View;

import cn.garmevio.ui.pickerview.adapter.NumericWheelAdapter;
import cn.garmevio.ui.pickerview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of items: the middle row is the current item. Dragging or flinging turns the
 * wheel; when it comes to rest on a row, that row becomes current and the listener is told.
 */
public class WheelView extends View
{
	private static final int VISIBLE_ITEMS = 7;

	private NumericWheelAdapter adapter;
	private OnItemSelectedListener listener;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int gravity = Gravity.CENTER;
	private boolean customTextSize;
	private float textSizeSp = 16;
	/** Scroll offset in pixels: current item times item height plus the part row. */
	private float offset;
	private float lastY;
	private int currentItem;
	private boolean cyclic;

	public WheelView(Context context)
	{
		super(context);
		scroller = new Scroller(context);
	}

	public void setAdapter(NumericWheelAdapter adapter)
	{
		this.adapter = adapter;
		// Keeps the current index inside the new item count; with an empty adapter the -1 here is
		// raised to 0 by setCurrentItem.
		setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
	}

	public void setCurrentItem(int index)
	{
		// A running scroll is stopped first so computeScroll does not overwrite the new offset.
		scroller.forceFinished(true);
		currentItem = Math.max(0, index);
		offset = currentItem * itemHeight();
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	/** Gravity.LEFT, RIGHT or CENTER: where the text stands in the row. */
	/** A cyclic wheel goes round: after the last item comes the first again. */
	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
		invalidate();
	}

	public void setGravity(int gravity)
	{
		this.gravity = gravity;
		invalidate();
	}

	/** With this on, setTextSize sets the text size; otherwise it follows the row height. */
	public void setCustomTextSizeEnable(boolean enable)
	{
		customTextSize = enable;
	}

	/** In sp. */
	public void setTextSize(float size)
	{
		textSizeSp = size;
		invalidate();
	}

	private float itemHeight()
	{
		int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		// Example: a 350 px tall view gives 50 px rows. Before layout the height is 0 and 1 is
		// used, which is why onSizeChanged recomputes the offset.
		return h > 0 ? (float)h / VISIBLE_ITEMS : 1;
	}

	private int count()
	{
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		offset = currentItem * itemHeight();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(count() == 0)
		{
			return;
		}
		float itemHeight = itemHeight();
		textPaint.setTextSize(customTextSize ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()) : itemHeight * 0.5f);
		float centerY = getHeight() / 2f;
		// Example: offset 120 with 50 px rows gives floor(2.4) - 3 - 1 = -2, so rows -2 to 7 are
		// tried; the extra row at each end fills in partly visible rows while scrolling.
		int first = (int)Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
		for(int i = first; i <= first + VISIBLE_ITEMS + 2; i++)
		{
			if(!cyclic && (i < 0 || i >= count()))
			{
				continue;
			}
			float y = centerY + i * itemHeight - offset;
			float distance = Math.abs(y - centerY) / (getHeight() / 2f);
			// The threshold is 1/7 of half the height, which is half a row, so only the row
			// nearest the centre gets the dark colour; setAlpha must come after setColor and fades
			// rows towards the edges, down to 20%.
			textPaint.setColor(distance < 0.5f / VISIBLE_ITEMS * 2 ? 0xff333333 : 0xffaaaaaa);
			textPaint.setAlpha((int)(255 * Math.max(0.2f, 1 - distance)));
			String text = adapter.getItem(((i % count()) + count()) % count());
			float textWidth = textPaint.measureText(text);
			int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			float x = horizontal == Gravity.LEFT ? getPaddingLeft() : (horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - textWidth : (getWidth() - textWidth) / 2);
			// The baseline is shifted so the text's vertical middle lands on y.
			canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
		// the lines above and below the current row
		textPaint.setColor(0xffdddddd);
		textPaint.setAlpha(255);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, textPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up raises the offset and brings later items to the centre.
				offset = clampOffset(offset + lastY - event.getY());
				lastY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int)-velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// fling, then snap to the row the fling ends on
				scroller.fling(0, (int)offset, 0, velocity, 0, 0, cyclic ? Integer.MIN_VALUE / 2 : 0, cyclic ? Integer.MAX_VALUE / 2 : (int)((count() - 1) * itemHeight()));
				int end = Math.round(scroller.getFinalY() / itemHeight());
				scroller.forceFinished(true);
				// A 300 ms scroll from the current offset to that row then runs, driven by
				// computeScroll.
				scroller.startScroll(0, (int)offset, 0, (int)(end * itemHeight() - offset), 300);
				invalidate();
				break;
		}
		return true;
	}

	private float clampOffset(float value)
	{
		return cyclic ? value : Math.max(0, Math.min(value, (count() - 1) * itemHeight()));
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			offset = scroller.getCurrY();
			if(scroller.isFinished())
			{
				settle();
			}
			invalidate();
		}
	}

	private void settle()
	{
		scroller.forceFinished(true);
		int row = Math.round(offset / itemHeight());
		// A cyclic row is wrapped into the item range, e.g. row -3 with 10 items gives 7, and the
		// offset is reset to match so it does not keep growing; otherwise the row is clamped.
		int index = cyclic && count() > 0 ? ((row % count()) + count()) % count() : Math.max(0, Math.min(count() - 1, row));
		offset = index * itemHeight();
		currentItem = index;
		if(listener != null)
		{
			// The listener is called on every settle, even when the index is unchanged.
			listener.onItemSelected(index);
		}
	}
}
