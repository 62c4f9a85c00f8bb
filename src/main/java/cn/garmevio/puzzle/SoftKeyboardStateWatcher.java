/*
 * Tracks whether the soft keyboard is shown by comparing the root view's full height with the
 * window's visible frame on each global layout pass. It then tells registered listeners about
 * show, hide and height-change transitions. keyboardVisible alone decides which event fires, and
 * the constructor's initial value sets where it starts. Listeners are called in the order they
 * were added.
 */
package cn.garmevio.puzzle;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监测输入法弹出与收起
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{

	/**
	 * 查看监听器
	 */
	public interface SoftKeyboardStateListener
	{

		void onKeyboardShown(int keyboardHeight);

		void onKeyboardHidden();

		void onKeyboardHeightChanged(int height);
	}

	//自身状态
	private boolean keyboardVisible;
	//要查看的view
	private final View rootView;
	//状态监听
	private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
	private int keyboardHeight;
	private long lastNotifyTime;

	/**
	 * 判断对应的view是否显示
	 */
	public SoftKeyboardStateWatcher(View rootView, boolean initialKeyboardVisible)
	{
		this.rootView = rootView;
		this.keyboardVisible = initialKeyboardVisible;
		// Registration happens in the constructor, so layout passes reach onGlobalLayout as soon
		// as the object exists, even before any listener is added.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * 判断对应的view是否显示
	 */
	public SoftKeyboardStateWatcher(View rootView)
	{
		this(rootView, false);
	}

	/**
	 * 监听view的变化
	 */
	@Override
	public void onGlobalLayout()
	{
		final Rect r = new Rect();
		//当前视图最外层的容器
		rootView.getWindowVisibleDisplayFrame(r);
		//获取当前窗口可视区域的大小 y
		final int visibleHeight = r.bottom - r.top;
		//该view的高度 裁剪对应的区域
		final int heightDiff = rootView.getRootView().getHeight() - visibleHeight;

		// A gap over 100 pixels counts as a shown keyboard; for example, a 2000-pixel root with a
		// 1150-pixel visible frame gives 850. A gap of exactly 100 matches no branch, so the state
		// stays as it was.
		final boolean isVisible = heightDiff > 100;

		if (!keyboardVisible && isVisible)
		{
			//显示输入键盘
			keyboardVisible = true;
			notifyKeyboardShown(heightDiff);
		}
		else if (keyboardVisible && heightDiff < 100)
		{
			//隐藏输入键盘
			keyboardVisible = false;
			notifyKeyboardHidden();
		}
		else if (keyboardVisible && isVisible)
		{
			// While the keyboard is shown, height changes are reported at most once per 300 ms; a
			// change inside that window is dropped, not delivered later.
			if (System.currentTimeMillis() - lastNotifyTime > 300)
			{
				lastNotifyTime = System.currentTimeMillis();
				notifyKeyboardHeightChanged(heightDiff);
			}

		}
	}

	/**
	 * 添加状态监听事件
	 */
	public void addListener(SoftKeyboardStateListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * 移除状态监听事件
	 */
	public void removeListener(SoftKeyboardStateListener listener)
	{
		listeners.remove(listener);
	}


	/**
	 * 通知各个listener 输入键盘监听事件发生变化
	 */
	private void notifyKeyboardShown(int keyboardHeight)
	{
		this.keyboardHeight = keyboardHeight;
		for (SoftKeyboardStateListener listener : listeners)
		{
			// Null entries in the list are skipped.
			if (null != listener)
			{
				listener.onKeyboardShown(keyboardHeight);
			}
		}
	}

	private void notifyKeyboardHeightChanged(int height)
	{
		this.keyboardHeight = height;
		for (SoftKeyboardStateListener listener : listeners)
		{
			if (null != listener)
			{
				listener.onKeyboardHeightChanged(height);
			}
		}
	}

	private void notifyKeyboardHidden()
	{
		for (SoftKeyboardStateListener listener : listeners)
		{
			if (null != listener)
			{
				listener.onKeyboardHidden();
			}
		}
	}
}
