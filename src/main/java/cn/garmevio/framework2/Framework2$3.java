/*
 * Pushes the old page out to the left while the new page enters from the right, 350 ms.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$3 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateX(5), newPage, Framework2.translateX(6), listener);
	}
}
