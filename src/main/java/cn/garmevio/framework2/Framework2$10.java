/*
 * Slides the new page in from the left over 350 ms while the old page stays unanimated.
 */
package cn.garmevio.framework2;

import android.view.View;

import cn.garmevio.framework.AnimatorHolder;

class Framework2$10 extends AnimatorHolder
{
	@Override
	public void animate(View oldPage, View newPage, AnimatorListener listener)
	{
		Framework2.playAnimations(oldPage, null, newPage, Framework2.translateXBack(6), listener);
	}
}
