/*
 * Keeps a FIFO of the newest items: push drops the oldest once size exceeds capacity, and pop
 * returns null when empty.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public class ProcessQueue
{
	public int capacity = 1;

	private ArrayList<Object> items = new ArrayList<Object>();

	public synchronized void push(Object item)
	{
		items.add(item);
		if(items.size() > capacity)
		{
			items.remove(0);
		}
	}

	public synchronized Object pop()
	{
		Object rl = null;

		if(items.size() > 0)
		{
			rl = items.get(0);
			items.remove(0);
		}

		return rl;
	}
}
