/*
 * Routes item view clicks to the adapter: animated presses reach onItemPressed only while the list
 * is idle, while plain and long clicks go to the item listener. adapter must be set before the
 * first click.
 */
package cn.garmevio.recycleview;

import android.view.View;

import cn.garmevio.utils.OnAnimationClickListener;

class AbsAdapterClickListener extends OnAnimationClickListener
{
	AbsAdapter adapter;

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
