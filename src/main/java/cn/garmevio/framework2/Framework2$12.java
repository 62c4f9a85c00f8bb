/*
 * Raises the new page in from below over 350 ms; the old page gets no animation.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$12 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, null, newPage, Framework2.translateY(6), listener);
	}
}
