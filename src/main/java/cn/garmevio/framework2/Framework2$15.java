/*
 * Slides the old page out to the right over 350 ms; its end completes the transition.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$15 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateX(9), newPage, null, listener);
	}
}
