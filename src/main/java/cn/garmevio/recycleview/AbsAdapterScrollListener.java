/*
 * Keeps the adapter's idle flag in step with the RecyclerView scroll state; any state other than 0
 * clears it, so presses made during scrolling are ignored.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.RecyclerView;

class AbsAdapterScrollListener extends RecyclerView.OnScrollListener
{
	AbsAdapter adapter;

	@Override
	public void a(RecyclerView rv, int newState)
	{
		// 0: scroll state idle
		if(newState == 0)
		{
			adapter.idle = true;
		}
		else
		{
			adapter.idle = false;
		}

		super.a(rv, newState);
	}
}
