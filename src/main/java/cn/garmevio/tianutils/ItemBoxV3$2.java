package cn.garmevio.tianutils;

import android.view.MotionEvent;
import android.view.View;

class ItemBoxV3$2 implements View.OnTouchListener
{
	ItemBoxV3 box;
	@Override
	public boolean onTouch(View view, MotionEvent e)
	{
		// Only single-pointer events report. MOVE is ignored, and any other non-DOWN action,
		// CANCEL included, counts as up.
		if(box.callback != null && e.getPointerCount() == 1)
		{
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					box.callback.onItemDown(box, (ItemBoxV3.Item) view);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					box.callback.onItemUp(box, (ItemBoxV3.Item) view);
					break;
			}
		}
		// Returning false lets the view handle the touch itself, so clicks still fire.
		return false;
	}
}
