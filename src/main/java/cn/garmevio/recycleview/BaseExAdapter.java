/*
 * Drag adapter for expandable groups, whose items list several view types. While a container
 * animates open or shut, the callback classes scroll the list through scrollByFraction or
 * centerView.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseExAdapter extends AbsDragAdapter
{
	protected boolean singleItemMode;

	/**
	 * Scrolls by a fraction of the child's distance from the list's left edge minus paddingStart.
	 * For example, with the child at 400, the list at 0 and padding 20, fraction 0.5 passes 190 to
	 * a; each call measures from the current position.
	 */
	protected void scrollByFraction(View child, float fraction)
	{
		if(child != null && recyclerView != null)
		{
			int[] rec = new int[2];
			recyclerView.getLocationOnScreen(rec);
			float containerLeft = rec[0];
			child.getLocationOnScreen(rec);
			float childLeft = rec[0];
			float distance = childLeft - containerLeft;
			float finalDistance = distance - config.paddingStart;
			float scroll = finalDistance * fraction;
			recyclerView.a((int)scroll, 0);
		}
	}

	public static abstract class ItemInfo extends AbsDragAdapter.ItemInfo
	{
		/**
		 * Entry 0 is this item's own viewType; BaseItemContainer.addItems makes one child view for
		 * each entry from index 1.
		 */
		public int[] viewTypes = new int[1];

		public ItemInfo()
		{
			viewTypes[0] = viewType;
		}
	}

	public interface OnItemClickListener extends AbsAdapter.OnItemClickListener
	{

	}

	public static class ExViewHolder extends RecyclerView.ViewHolder
	{
		public ExViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
