/*
 * Routes item clicks to a drag adapter: a drag start goes to handleDragClick, animated presses
 * select only while the list is idle, and plain and long clicks go to the item listener. adapter
 * must be set before any event.
 */
package cn.garmevio.recycleview;

import android.view.View;

class AbsDragAdapterClickListener extends OnDragClickListener
{
	AbsDragAdapter adapter;

	@Override
	protected void onDragStarted(View view)
	{
		adapter.handleDragClick(view);
	}

	@Override
	public void onAnimationClick(View v)
	{
		if(adapter.idle)
		{
			adapter.onItemPressed(v);
		}
	}

	@Override
	public void onItemClick(View v)
	{
		adapter.notifyItemClicked(v);
	}

	@Override
	public void onItemLongClick(View v)
	{
		adapter.notifyItemLongClicked(v);
	}
}
