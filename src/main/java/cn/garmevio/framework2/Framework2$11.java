/*
 * Drops the new page in from above over 350 ms; the old page gets no animation.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$11 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, null, newPage, Framework2.translateYBack(6), listener);
	}
}
