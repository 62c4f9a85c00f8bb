/*
 * Defines a page transition strategy: animate receives the outgoing and incoming views and a
 * start/end listener, and getAddType defaults to none.
 */
package cn.garmevio.framework;

import android.view.View;

public abstract class AnimatorHolder
{
	public interface AnimatorListener
	{
		void onAnimationStart();
		void onAnimationEnd();
	}
	
	public enum AddType
	{
		none,
		pre,
		last,
	}
	
	public abstract void animate(View pre, View last, AnimatorListener listener);
	public AddType getAddType()
	{
		return AddType.none;
	}
}
