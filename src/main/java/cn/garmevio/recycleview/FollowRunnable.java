/*
 * Re-aligns the container's dragImage every 10 ms by posting container.followRunnable again. It
 * stops once followView is null.
 */
package cn.garmevio.recycleview;

class FollowRunnable implements Runnable
{

	DragRecycleViewContainer2 container;

	@Override
	public void run() {
		if (container.followView != null) {
			container.alignToView(container.followView);
			container.handler.postDelayed(container.followRunnable,10);
		}
	}


}
