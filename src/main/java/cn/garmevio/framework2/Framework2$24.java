/*
 * Pushes the old page up and out while the new page rises in from below, 350 ms each.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$24 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateY(5), newPage, Framework2.translateY(6), listener);
	}
}
