/*
 * Slides the old page right by its own width over 350 ms while the new page stays still.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$32 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, Framework.createSlideLeftAnimation(9),
				newView, null, listener);
	}
}
