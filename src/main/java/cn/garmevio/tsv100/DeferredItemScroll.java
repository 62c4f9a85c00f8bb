/*
 * Runnable that later asks the view's core to center item index, when a core exists.
 */
package cn.garmevio.tsv100;

class DeferredItemScroll implements Runnable
{
	int index;
	boolean smooth;
	FastHSV100 view;

	@Override
	public void run()
	{
		if(view.core != null){
			view.core.scrollToItem(index, smooth);
		}
	}
}
