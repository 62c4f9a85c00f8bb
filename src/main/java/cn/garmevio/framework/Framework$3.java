/*
 * Pushes leftward: the old page slides out to the left while the new page enters from one width
 * right.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$3 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, Framework.createSlideLeftAnimation(5),
				newView, Framework.createSlideLeftAnimation(6), listener);
	}
}
