/*
 * On each animation frame, re-centres the given item view, ignoring the fraction.
 */
package cn.garmevio.recycleview;

class BaseExAdapterItemCallBack implements BaseItemContainer.AnimationCallBack
{
	BaseItem item;
	BaseExAdapter adapter;

	@Override
	public void onAnimationProgress(float fraction)
	{
		adapter.centerView(item);
	}
}
