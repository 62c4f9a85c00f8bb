/*
 * Stand-in for com.mobeta.android.dslv.DragSortListView (mobeta DragSortListView, not served by
 * the registry): small working replacement written from this app's callers, with the members they
 * call only. A ListView whose rows (wrapped in DragSortItemView) are dragged by their drag handle;
 * on release the DropListener gets the old and the new position.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView
{
	public interface DropListener
	{
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private DragSortController controller;
	private int dragInitMode;
	private int floatBackgroundColor;
	private float floatScale = 1.0f;
	private float maxScrollSpeed = 0.5f;

	private int dragFrom = -1;
	private Bitmap floatBitmap;
	private View hiddenRow;
	private int touchOffsetY;
	private int floatTop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DragSortListView(Context context)
	{
		super(context);
		controller = new DragSortController(this, 0, 0, 0, 0, 0);
	}

	public void setDropListener(DropListener listener)
	{
		dropListener = listener;
	}

	public void setDragInitMode(int mode)
	{
		dragInitMode = mode;
	}

	/** Rows are dragged by the child with this id. */
	public void setDragHandleView(int id)
	{
		controller = new DragSortController(this, id, dragInitMode, 0, 0, 0);
	}

	public void setFloadViewBackgroundColor(int color)
	{
		floatBackgroundColor = color;
	}

	public void setFloatViewScalRatio(float ratio)
	{
		floatScale = ratio;
	}

	public void setMaxScrollSpeed(float speed)
	{
		maxScrollSpeed = speed;
	}

	@Override
	public void setAdapter(final ListAdapter adapter)
	{
		super.setAdapter(adapter == null ? null : new ItemWrapAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) return true;
		return dragFrom >= 0 || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(dragFrom < 0)
		{
			if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) return true;
			return super.onTouchEvent(ev);
		}
		int y = (int)ev.getY();
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				floatTop = y - touchOffsetY;
				Point point = new Point(0, floatTop);
				controller.onDragFloatView(hiddenRow, point, new Point((int)ev.getX(), y));
				floatTop = point.y;
				int edge = getHeight() / 6;
				if(y < edge) scrollListBy(-(int)((edge - y) * maxScrollSpeed));
				else if(y > getHeight() - edge) scrollListBy((int)((y - getHeight() + edge) * maxScrollSpeed));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endDrag(y, true);
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag(y, false);
				break;
		}
		return true;
	}

	private boolean startDrag(MotionEvent ev)
	{
		int position = controller.startDragPosition(ev);
		if(position < 0) return false;
		View row = controller.onCreateFloatView(position);
		if(row == null || row.getWidth() == 0 || row.getHeight() == 0) return false;
		floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(floatBitmap));
		hiddenRow = row;
		row.setVisibility(View.INVISIBLE);
		dragFrom = position;
		floatTop = row.getTop();
		touchOffsetY = (int)ev.getY() - row.getTop();
		invalidate();
		return true;
	}

	private void endDrag(int y, boolean drop)
	{
		int from = dragFrom;
		int center = floatTop + (floatBitmap != null ? floatBitmap.getHeight() / 2 : 0);
		int to = pointToPosition(getWidth() / 2, Math.max(0, Math.min(getHeight() - 1, center)));
		if(to == INVALID_POSITION) to = center < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		to = Math.max(0, Math.min(getCount() - getFooterViewsCount() - 1, to - getHeaderViewsCount()));
		if(hiddenRow != null) hiddenRow.setVisibility(View.VISIBLE);
		hiddenRow = null;
		floatBitmap = null;
		dragFrom = -1;
		invalidate();
		if(drop && dropListener != null) dropListener.drop(from - getHeaderViewsCount(), to);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if(floatBitmap != null)
		{
			float w = floatBitmap.getWidth() * floatScale;
			float h = floatBitmap.getHeight() * floatScale;
			float left = (getWidth() - w) / 2;
			RectF dst = new RectF(left, floatTop, left + w, floatTop + h);
			paint.setColor(floatBackgroundColor);
			canvas.drawRect(dst, paint);
			canvas.drawBitmap(floatBitmap, null, dst, null);
		}
	}

	/** Hands the adapter's rows to the list, each inside a DragSortItemView. */
	private class ItemWrapAdapter extends android.widget.BaseAdapter
	{
		private final ListAdapter adapter;

		ItemWrapAdapter(ListAdapter adapter)
		{
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated()
				{
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount()
		{
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position)
		{
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DragSortItemView item = convertView instanceof DragSortItemView ? (DragSortItemView)convertView : new DragSortItemView(getContext());
			View old = item.getChildCount() > 0 ? item.getChildAt(0) : null;
			View row = adapter.getView(position, old, item);
			if(row != old)
			{
				item.removeAllViews();
				if(row.getParent() instanceof ViewGroup) ((ViewGroup)row.getParent()).removeView(row);
				item.addView(row);
			}
			item.setVisibility(View.VISIBLE);
			return item;
		}
	}
}
