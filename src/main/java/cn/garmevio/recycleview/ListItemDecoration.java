/*
 * Adds spacing before each list item: above it when orientation is 0, to its left when 1. The
 * first item and any view whose Integer tag is 0 get no spacing.
 */
package cn.garmevio.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置item的间距
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration
{

	private int spacing;
	private int orientation;

	@Override
	public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int space = spacing;
		int index = ((RecyclerView.LayoutParams)view.getLayoutParams()).f();
		//如果第一项是占位的，根据占位信息决定是否加间距
		if (view.getTag() != null) {
			// When a tag is present it decides alone and index is ignored. A tagged first item
			// still gets spacing unless its tag is 0, and the tag must be an Integer.
			if (((Integer)view.getTag()) == 0) {
				space = 0;
			}
		}else if (index == 0) {
			space = 0;
		}
		// Any other orientation leaves outRect as it was passed in.
		if (orientation == 0) {
			outRect.set(0, space, 0, 0);
		}else if (orientation == 1) {
			outRect.set(space, 0, 0, 0);
		}
	}
	
}
