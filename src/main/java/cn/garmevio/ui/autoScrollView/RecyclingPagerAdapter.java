/*
 * Keeps the pages the pager destroys in a list and passes the most recently removed one to getView
 * as convertView when the next page is made.
 */
package cn.garmevio.ui.autoScrollView;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** A PagerAdapter that makes its pages in getView and hands removed pages back as convertView. */
public abstract class RecyclingPagerAdapter extends PagerAdapter
{
	private final ArrayList<View> recycled = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Takes from the end of the list; null when no page has been removed yet.
		View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
		// Kept views are not sorted by position, so getView must accept a convertView from any
		// page.
		recycled.add((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
