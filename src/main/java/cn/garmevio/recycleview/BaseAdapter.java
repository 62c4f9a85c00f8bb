package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Drag adapter base whose ViewHolder only wraps the item view.
 */
public abstract class BaseAdapter extends AbsDragAdapter
{
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
