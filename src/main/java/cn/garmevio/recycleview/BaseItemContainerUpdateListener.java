/*
 * On each animator frame, passes the animated fraction to the container's callback when one is
 * set. It then sets currentSize from the animated value and requests a layout, so onMeasure
 * applies the new width. The animated value must be an Integer, as ValueAnimator.ofInt produces,
 * or the cast fails.
 */
package cn.garmevio.recycleview;

import android.animation.ValueAnimator;

class BaseItemContainerUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	BaseItemContainer container;

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		if(container.animationCallBack != null)
		{
			container.animationCallBack.onAnimationProgress(animation.getAnimatedFraction());
		}

		container.currentSize = (int)animation.getAnimatedValue();
		container.requestLayout();
	}
}
