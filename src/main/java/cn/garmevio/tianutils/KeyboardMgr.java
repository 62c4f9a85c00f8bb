package cn.garmevio.tianutils;

import android.app.Activity;
import android.view.View;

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
}
