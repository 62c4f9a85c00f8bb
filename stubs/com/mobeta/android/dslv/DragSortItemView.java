/*
 * Stand-in for com.mobeta.android.dslv.DragSortItemView (mobeta DragSortListView, not served by
 * the registry): small working replacement written from this app's callers. The row container
 * that DragSortListView puts around each adapter row; the row is its first child.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.widget.FrameLayout;

public class DragSortItemView extends FrameLayout
{
	public DragSortItemView(Context context)
	{
		super(context);
	}
}
