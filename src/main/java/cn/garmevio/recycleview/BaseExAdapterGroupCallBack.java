/*
 * On each frame of a container's animation, scrolls the list by the animated fraction of the group
 * view's distance from its start.
 */
package cn.garmevio.recycleview;

class BaseExAdapterGroupCallBack implements BaseItemContainer.AnimationCallBack
{
	BaseItemContainer container;
	BaseExAdapter adapter;

	@Override
	public void onAnimationProgress(float fraction)
	{
		adapter.scrollByFraction(container.group, fraction);
	}
}
