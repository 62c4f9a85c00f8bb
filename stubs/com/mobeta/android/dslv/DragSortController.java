/*
 * Stand-in for com.mobeta.android.dslv.DragSortController (mobeta DragSortListView, not served by
 * the registry): small working replacement written from this app's callers, with the members they
 * call only. Decides where a drag starts and builds the floating view.
 */
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController
{
	private DragSortListView listView;
	private int dragHandleId;

	public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId)
	{
		this.listView = listView;
		this.dragHandleId = dragHandleId;
	}

	/** The list position whose drag handle is under the touch, or -1. */
	public int startDragPosition(MotionEvent ev)
	{
		if(listView == null) return -1;
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		int position = listView.pointToPosition(x, y);
		if(position == DragSortListView.INVALID_POSITION) return -1;
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if(row == null) return -1;
		View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
		if(handle == null) return -1;
		Rect r = new Rect();
		handle.getHitRect(r);
		View p = (View)handle.getParent();
		while(p != null && p != row)
		{
			r.offset(p.getLeft(), p.getTop());
			p = p.getParent() instanceof View ? (View)p.getParent() : null;
		}
		r.offset(row.getLeft(), row.getTop());
		return r.contains(x, y) ? position : -1;
	}

	/** The view drawn under the finger while the row at position is dragged. */
	public View onCreateFloatView(int position)
	{
		if(listView == null) return null;
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	/** Called as the floating view moves; point is its top-left, touch the finger. */
	public void onDragFloatView(View floatView, Point point, Point touch)
	{
	}
}
