/*
 * Changes screens without moving the old page and slides the new page down from one height above.
 */
package cn.garmevio.framework;

import android.view.View;

final class Framework$11 extends AnimatorHolder
{
	@Override
	public void animate(View oldView, View newView, AnimatorHolder.AnimatorListener listener)
	{
		Framework.startTransitionAnimations(oldView, null,
				newView, Framework.createSlideUpAnimation(6), listener);
	}
}
