/*
 * Pushes downward: the old page moves down by its height while the new page enters from above.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$40 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, Framework.createSlideUpAnimation(5),
				newView, Framework.createSlideUpAnimation(6), listener);
	}
}
