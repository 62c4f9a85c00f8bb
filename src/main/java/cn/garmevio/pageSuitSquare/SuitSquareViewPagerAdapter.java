/*
 * Supplies one SuitSquareFrameGridViewPage per category to a ViewPager and titles each tab with
 * the category name. Pages are created once per position and kept in pageCache; destroyItem only
 * detaches the view, so a returning page reuses its loaded items. selectPage records the active
 * position and starts that page's delayed refresh if the page exists, and instantiateItem starts
 * it for a page created while already selected. release frees every cached page.
 */
package cn.garmevio.pageSuitSquare;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SuitSquareViewPagerAdapter extends PagerAdapter
{

	private Context                                      context;
	/**
	 * Entries are never removed, so every page that has been shown stays in memory until release.
	 */
	private HashMap<Integer, SuitSquareFrameGridViewPage> pageCache = new HashMap<Integer, SuitSquareFrameGridViewPage>(); //按位置缓存已创建的页面
	private List<CategoryInfo>                           categories = new ArrayList<CategoryInfo>();
	private int  currentPosition  = -1;
	private int  previousPosition = -1;


	public SuitSquareViewPagerAdapter(Context context, List<CategoryInfo> infos)
	{
		super();
		this.context = context;
		if(infos != null)
		{
			// A null list leaves the empty default, so getCount returns 0.
			categories = infos;
		}
	}


	/**
	 * Selecting the position that is already active does nothing. Example: with 2 active,
	 * selectPage(3) refreshes page 3 if it is cached, and a second selectPage(3) does nothing.
	 */
	public void selectPage(int position)
	{
		previousPosition = currentPosition;
		currentPosition = position;

		if(currentPosition != -1 && currentPosition != previousPosition)
		{
			previousPosition = currentPosition;
			SuitSquareFrameGridViewPage newPage = pageCache.get(currentPosition);
			if(newPage != null)
			{
				newPage.startRefreshDelayed();
			}
		}
	}

	@Override
	public int getCount()
	{
		return categories != null ? categories.size() : 0;
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		SuitSquareFrameGridViewPage suitSquareGridViewPage = null;
		if(pageCache.containsKey(position))
		{
			suitSquareGridViewPage = pageCache.get(position);
		}
		else
		{
			suitSquareGridViewPage = new SuitSquareFrameGridViewPage(context);
			// Category items are loaded only when the page is first created, not when a cached
			// page is reused.
			suitSquareGridViewPage.loadCategoryItems(categories.get(position));
		}

		// Covers a page that selectPage marked active before the page existed.
		if(currentPosition != -1 && currentPosition == position && suitSquareGridViewPage != null)
		{
			suitSquareGridViewPage.startRefreshDelayed();
		}

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		pageCache.put(position, suitSquareGridViewPage);
		container.addView(suitSquareGridViewPage, layoutParams);
		return suitSquareGridViewPage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only detaches the view; the page stays in pageCache for reuse.
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}


	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		// An empty category list gives an empty title.
		if(categories != null && categories.size() > 0)
		{
			CategoryInfo categoryInfo = categories.get(position);
			if(categoryInfo != null)
			{
				return categoryInfo.catName;
			}
		}
		return "";
	}

	public void release()
	{

		if(pageCache != null && pageCache.size() > 0)
		{
			Iterator<Map.Entry<Integer, SuitSquareFrameGridViewPage>> iterator = pageCache.entrySet().iterator();
			while(iterator.hasNext())
			{
				Map.Entry<Integer, SuitSquareFrameGridViewPage> entry = iterator.next();
				SuitSquareFrameGridViewPage pageView = entry.getValue();
				if(pageView != null)
				{
					pageView.release();
				}
			}

		}
	}
}
