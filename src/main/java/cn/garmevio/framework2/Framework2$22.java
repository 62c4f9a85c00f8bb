/*
 * Pushes the old page out to the right while the new page enters from the left, 350 ms.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$22 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, Framework2.translateXBack(5), newPage, Framework2.translateXBack(6), listener);
	}
}
