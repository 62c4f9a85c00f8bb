/*
 * Runnable that clears the list's scrolling flag and scrolls to the selected item only once the
 * list is laid out; otherwise scrollPending stays set for the container's onLayout.
 */
package cn.garmevio.tsv100;

class DeferredSelectedScroll implements Runnable
{
	SimpleBtnList100 list;
	boolean smooth;

	@Override
	public void run()
	{
		list.scrolling = false;
		if(list.laidOut){
			list.scrollPending = false;
			list.scrollToSelected(smooth);
		}
	}
}
