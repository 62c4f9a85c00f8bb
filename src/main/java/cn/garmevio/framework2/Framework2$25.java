/*
 * Fades the new page in from transparent over 600 ms; the old page gets no animation.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$25 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, null, newPage, Framework2.fade(6), listener);
	}
}
