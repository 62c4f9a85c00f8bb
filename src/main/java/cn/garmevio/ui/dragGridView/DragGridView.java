/*
 * Starts a drag when a finger rests on a grid item for the long-press timeout without moving past
 * the touch slop. startDrag snapshots the item, hides its cell through the DragGridBaseAdapter and
 * tells the long-press listener. While dragging, dispatchTouchEvent sends events straight to
 * onTouchEvent, which asks the adapter to reorder on each new cell and shows all cells again on
 * release. dispatchDraw paints the snapshot under the finger.
 */
package cn.garmevio.ui.dragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView whose items can be reordered: a long press picks an item up, a copy of it follows
 * the finger, and the adapter moves the item to each cell it is dragged over. Letting go puts it
 * down there.
 */
public class DragGridView extends GridView
{
	public interface onLongListener
	{
		void onLongPress();
	}

	private final Handler handler = new Handler();
	private final Paint dragPaint = new Paint();
	private onLongListener longListener;
	private boolean dragging;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private float downX, downY, touchX, touchY;
	/**
	 * Distance from the item's top-left corner to the finger at the press, so the snapshot keeps
	 * its place relative to the finger.
	 */
	private int offsetX, offsetY;

	private final Runnable startDrag = new Runnable()
	{
		@Override
		public void run()
		{
			// getChildAt counts only visible children, so the adapter position is made relative to
			// the first visible one; a null child means the item left the screen and no drag
			// starts.
			View item = getChildAt(dragPosition - getFirstVisiblePosition());
			if(item == null)
			{
				return;
			}
			dragging = true;
			item.setDrawingCacheEnabled(true);
			Bitmap cache = item.getDrawingCache();
			// A separate bitmap is made from the cache before the cache is destroyed below.
			dragBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
			item.destroyDrawingCache();
			item.setDrawingCacheEnabled(false);
			offsetX = (int)downX - item.getLeft();
			offsetY = (int)downY - item.getTop();
			// Stops parents from taking the gesture over while the item is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			((DragGridBaseAdapter)getAdapter()).setHideItem(dragPosition);
			if(longListener != null)
			{
				longListener.onLongPress();
			}
			invalidate();
		}
	};

	public DragGridView(Context context)
	{
		super(context);
		dragPaint.setAlpha(200);
	}

	public void setOnLongListener(onLongListener listener)
	{
		longListener = listener;
	}

	/** True while an item is being dragged. */
	public boolean getCurrentDragState()
	{
		return dragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = touchX = ev.getX();
				downY = touchY = ev.getY();
				dragPosition = pointToPosition((int)downX, (int)downY);
				if(dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter)
				{
					handler.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = ev.getX();
				touchY = ev.getY();
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				// Moving beyond the slop before the timeout cancels the pending drag, so the
				// gesture stays a normal grid scroll.
				if(!dragging && (Math.abs(touchX - downX) > slop || Math.abs(touchY - downY) > slop))
				{
					handler.removeCallbacks(startDrag);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(startDrag);
				break;
		}
		if(dragging)
		{
			return onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!dragging)
		{
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter)getAdapter();
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int)ev.getX(), (int)ev.getY());
				// Example: dragging item 2 over cell 5 calls reorderItems(2, 5) and then hides
				// cell 5, where the dragged item now is.
				if(target != INVALID_POSITION && target != dragPosition && !adapter.isSpareItem(target))
				{
					adapter.reorderItems(dragPosition, target);
					dragPosition = target;
					adapter.setHideItem(dragPosition);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				dragBitmap = null;
				adapter.setHideItem(-1);
				invalidate();
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if(dragging && dragBitmap != null)
		{
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
