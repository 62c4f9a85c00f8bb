/*
 * Infers soft-keyboard state from how the visible window frame of a root view changes on each
 * global layout pass. The inner layout listener compares the current usable height with the last
 * one and keeps the height from before the keyboard appeared as a baseline. It writes
 * keyboardHeight and keyboardShowing back into the outer watcher before notifying its listeners.
 * Changes in the view's own height are reported separately through onHeightChanged.
 */
package cn.garmevio.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.garmevio.apiManage.utils.log.PLog;

import java.util.List;

@SuppressWarnings("deprecation")
public class KeyBoardWatcher
{
	public interface KeyBoardWatcherListener
	{
		public void onHeightChanged();

		public void onKeyboardVisibilityChanged(boolean isShowing);

		public void onKeyboardHeightChanged(boolean isShowing, int height);
	}

	private View rootView;
	private int keyboardHeight;
	private boolean keyboardShowing;
	private List<KeyBoardWatcherListener> listeners;
	private String tag;

	/**
	 * Height of the window's visible display frame, which shrinks when the keyboard covers part of
	 * the window.
	 */
	private int getUsableHeight(View view)
	{
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener
	{
		KeyBoardWatcher watcher;
		private int viewHeight;
		private int oldHeight;
		private int oldUsableHeight;
		/**
		 * Usable height captured just before the keyboard first showed; it is kept while the
		 * keyboard stays up, so later resizes are measured from it.
		 */
		private int hiddenUsableHeight;

		private void checkLayoutChange(View view)
		{
			int usableHeightNow = watcher.getUsableHeight(view);
			oldHeight = viewHeight;
			viewHeight = view.getHeight();
			// The first layout only records the height, so listeners hear only about changes
			// between two non-zero heights.
			if(oldHeight != 0 && viewHeight != 0 && oldHeight != viewHeight)
			{
				if(watcher.listeners != null && watcher.listeners.size() > 0)
				{
					for(int i = 0; i < watcher.listeners.size(); i++)
					{
						try
						{
							KeyBoardWatcherListener listener = watcher.listeners.get(i);
							if(listener != null)
							{
								listener.onHeightChanged();
							}
						}
						catch(Exception e)
						{
							// 忽略监听器抛出的异常
						}
					}
				}
			}
			PLog.logVerbose(watcher.tag, "usableHeightNow" + usableHeightNow);
			if(usableHeightNow != oldUsableHeight)
			{
				// On the first pass oldUsableHeight is 0, so that measurement only seeds the
				// baseline.
				if(oldUsableHeight > 0)
				{
					int heightDifference = 0;
					if(usableHeightNow < oldUsableHeight || (watcher.keyboardShowing && usableHeightNow < hiddenUsableHeight))
					{
						// 键盘弹出
						if(!watcher.keyboardShowing)
						{
							hiddenUsableHeight = oldUsableHeight;
						}
						// Example: a baseline of 1800 and a usable height of 1000 give
						// keyboardHeight 800; a later rise to 1100 while showing is still below
						// 1800, so 700 is reported.
						heightDifference = hiddenUsableHeight - usableHeightNow;

						// 键盘弹出后视图变小,记录键盘高度
						watcher.keyboardHeight = heightDifference;
						watcher.keyboardShowing = true;

						if(watcher.listeners != null && watcher.listeners.size() > 0)
						{
							for(int i = 0; i < watcher.listeners.size(); i++)
							{
								try
								{
									KeyBoardWatcherListener listener = watcher.listeners.get(i);
									if(listener != null)
									{
										listener.onKeyboardHeightChanged(watcher.keyboardShowing, watcher.keyboardHeight);
									}
								}
								catch(Exception e)
								{
									// 忽略监听器抛出的异常
								}
							}
						}
					}
					else if(usableHeightNow > oldUsableHeight)
					{
						// 键盘收起后视图变大
						watcher.keyboardShowing = false;

						// Showing is reported through onKeyboardHeightChanged and hiding only
						// through onKeyboardVisibilityChanged(false); keyboardHeight keeps its
						// last value.
						if(watcher.listeners != null && watcher.listeners.size() > 0)
						{
							for(int i = 0; i < watcher.listeners.size(); i++)
							{
								try
								{
									KeyBoardWatcherListener listener = watcher.listeners.get(i);
									if(listener != null)
									{
										listener.onKeyboardVisibilityChanged(watcher.keyboardShowing);
									}
								}
								catch(Exception e)
								{
									// 忽略监听器抛出的异常
								}
							}
						}
					}
				}
				oldUsableHeight = usableHeightNow;
			}
		}

		@Override
		public void onGlobalLayout()
		{
			checkLayoutChange(watcher.rootView);
		}

	}
}
