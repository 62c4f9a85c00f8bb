/*
 * Infers whether the soft keyboard is visible on each global layout pass. It takes the screen
 * height, removes the status bar and the window's visible frame, and counts what is left as
 * keyboard height when it exceeds minHeightDiff. LayoutListener reads and updates the manager's
 * state through its mgr field and reports each change to Callback.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘管理
 */
public class KeyboardMgr
{
	/**
	 * 控制回调
	 */
	public static interface Callback
	{
		/**
		 * 键盘显示
		 */
		void onKeyboardShow(KeyboardMgr mgr);
		/**
		 * 键盘隐藏
		 */
		void onKeyboardHide(KeyboardMgr mgr);
	}

	/**
	 * 活动
	 */
	protected Activity activity;

	/**
	 * 检测根布局 
	 */
	protected View rootView;

	/**
	 * 回调
	 */
	protected Callback callback;

	/**
	 * 键盘显示
	 */
	protected boolean keyboardShown;

	/**
	 * 上次的键盘高度
	 */
	protected int lastKeyboardHeight;

	/**
	 * 判断有效键盘的最小高度差
	 */
	protected int minHeightDiff;

	static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		KeyboardMgr mgr;
		@Override
		public void onGlobalLayout()
		{
			if(mgr.rootView != null && mgr.activity != null)
			{
				Rect rect = new Rect();
				mgr.rootView.getWindowVisibleDisplayFrame(rect);
				// With screen height 1920, a status bar of 60 and a visible frame 1200 high,
				// height is 660.
				int height = ShareData.screenHeight - ShareData.getStatusBarHeight(mgr.activity) - (rect.bottom - rect.top);
				if(height > mgr.minHeightDiff)
				{
					// While the keyboard is open, a new height reports show again. The same height
					// reports show only if the keyboard was marked hidden.
					boolean heightChanged = (mgr.lastKeyboardHeight != height);
					mgr.lastKeyboardHeight = height;
					if(heightChanged)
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
					// Hide is reported only once some keyboard height has been seen and the
					// keyboard is marked shown. lastKeyboardHeight keeps its value after a hide.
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
}
