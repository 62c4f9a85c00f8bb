/*
 * A Runnable that clears the list's scrolling flag and, once the list is laid out, centres its
 * selection.
 */
package cn.garmevio.tianutils;

class SimpleBtnListScrollTask implements Runnable
{
    boolean smooth;
	SimpleBtnList list;

	@Override
	public void run()
	{
		list.scrolling = false;
		if(list.laidOut)
		{
			list.pendingScroll = false;
			list.scrollToSelected(smooth);
		}
	}

}
