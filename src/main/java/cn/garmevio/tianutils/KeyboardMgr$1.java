package cn.garmevio.tianutils;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class KeyboardMgr$1 implements ViewTreeObserver.OnGlobalLayoutListener
{
	KeyboardMgr mgr;
	@Override
	public void onGlobalLayout()
	{
		if(mgr.rootView != null && mgr.activity != null)
		{
			Rect rect = new Rect();
			mgr.rootView.getWindowVisibleDisplayFrame(rect);
			// Covered height is screen minus status bar minus visible frame, e.g. 1920 - 60 - 1100
			// = 760. Only a value above minHeightDiff counts as shown.
			int height = ShareData.screenHeight - ShareData.getStatusBarHeight(mgr.activity) - (rect.bottom - rect.top);
			if(height > mgr.minHeightDiff)
			{
				// A changed height reports show again even while shown. Hide needs an earlier
				// keyboard (lastKeyboardHeight > 0), and that value is never reset.
				boolean b = (mgr.lastKeyboardHeight != height);
				mgr.lastKeyboardHeight = height;
				if(b)
				{
					mgr.keyboardShown = true;
					if(mgr.callback != null)
					{
						mgr.callback.onKeyboardShow(mgr);
					}
				}
				else
				{
					if(!mgr.keyboardShown)
					{
						mgr.keyboardShown = true;
						if(mgr.callback != null)
						{
							mgr.callback.onKeyboardShow(mgr);
						}
					}
				}
			}
			else
			{
				if(mgr.lastKeyboardHeight > 0)
				{
					if(mgr.keyboardShown)
					{
						mgr.keyboardShown = false;
						if(mgr.callback != null)
						{
							mgr.callback.onKeyboardHide(mgr);
						}
					}
				}
			}
		}
	}
}
