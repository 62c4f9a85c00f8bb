/*
 * Marks the container as animating for the duration of its animator. It calls the group's
 * onGroupStart when an expand starts. After a collapse ends, it removes the child views and then
 * calls onGroupEnd. At every end it drops the per-animation progress callback.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BaseItemContainerAnimatorListener extends AnimatorListenerAdapter
{
	BaseItemContainer container;

	@Override
	public void onAnimationStart(Animator animation)
	{
		container.animating = true;

		if(container.expanded)
		{
			container.group.onGroupStart();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		container.animating = false;

		if(!container.expanded)
		{
			container.removeItemViews();
			container.group.onGroupEnd();
		}

		container.animationCallBack = null;
	}
}
