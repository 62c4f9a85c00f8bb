/*
 * Pushes the old page down and out while the new page drops in from above, 350 ms each.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$23 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateYBack(5), newPage, Framework2.translateYBack(6), listener);
	}
}
