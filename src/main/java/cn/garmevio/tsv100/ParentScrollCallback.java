/*
 * Forwards the core's scroll requests to the container, truncating targetX to int and scrolling
 * either smoothly or at once.
 */
package cn.garmevio.tsv100;

class ParentScrollCallback implements FastHSVCore100.ParentCallback
{
	FastHSV100 view;

	@Override
	public void requestScroll(FastHSVCore100 core, float targetX, boolean smooth)
	{
		int x = (int)targetX;
		if(smooth){
			view.smoothScrollTo(x, 0);
		}else{
			view.scrollTo(x, 0);
		}
	}
}
