/*
 * Changes screens without moving the old page and slides the new page in from one width left.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$10 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, null,
				newView, Framework.createSlideRightAnimation(6), listener);
	}
}
