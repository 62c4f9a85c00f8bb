/*
 * Slides the old page out to the right while the new page enters from the left, 350 ms.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$27 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateX(9), newPage, Framework2.translateX(10), listener);
	}
}
