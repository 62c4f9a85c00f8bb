/*
 * Pushes upward: the old page moves up by its height while the new page enters from below.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$29 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, Framework.createSlideUpAnimation(9),
				newView, Framework.createSlideUpAnimation(10), listener);
	}
}
