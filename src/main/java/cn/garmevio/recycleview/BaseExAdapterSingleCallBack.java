/*
 * On each animation frame, re-centres the item in single-item mode; otherwise it scrolls by the
 * fraction of the group view's distance.
 */
package cn.garmevio.recycleview;

class BaseExAdapterSingleCallBack implements BaseItemContainer.AnimationCallBack
{
	BaseItemContainer container;
	BaseItem item;
	BaseExAdapter adapter;

	@Override
	public void onAnimationProgress(float fraction)
	{
		if(adapter.singleItemMode)
		{
			adapter.centerView(item);
		}
		else
		{
			adapter.scrollByFraction(container.group, fraction);
		}
	}
}
