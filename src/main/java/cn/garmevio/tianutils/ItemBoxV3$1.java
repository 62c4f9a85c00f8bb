package cn.garmevio.tianutils;

import android.view.View;

class ItemBoxV3$1 implements View.OnClickListener
{
	ItemBoxV3 box;
	@Override
	public void onClick(View view)
	{
		if(box.callback != null)
		{
			// The cast expects an Item, as createItems attaches this listener to Items.
			box.callback.onItemClick(box, (ItemBoxV3.Item) view);
		}
	}
}
