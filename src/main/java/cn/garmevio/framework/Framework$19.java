/*
 * Fades the old page out over 600 ms while the new page appears without any animation.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$19 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, Framework.createFadeAnimation(9),
				newView, null, listener);
	}
}
