/*
 * Changes screens without moving the old page and fades the new page in over 600 ms.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$25 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, null,
				newView, Framework.createFadeAnimation(6), listener);
	}
}
