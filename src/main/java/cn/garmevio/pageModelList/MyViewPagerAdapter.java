/*
 * Supplies one FrameViewPage per tab to a ViewPager and caches each page by position.
 * setThemeAndCount fixes the page count and refreshes, and because getItemPosition always answers
 * POSITION_NONE, every refresh rebuilds all pages. instantiateItem reuses a cached page or builds
 * one, then applies the list item info, plus the saved selection and offset in open mode.
 * destroyItem detaches and recycles a page but keeps it cached for reuse. destroyPages releases
 * every cached page and empties the cache.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyViewPagerAdapter extends PagerAdapter {
	private String className = this.getClass().getName();

	private Context context;
	private int pageKind = 0;

	private ThumbItem.Listener itemListener = null;

	/**
	 * Entries outlive destroyItem, so a page swiped back into view is the same recycled object.
	 */
	private HashMap<Integer, FrameViewPage> pageViews = new HashMap<Integer, FrameViewPage>();

	private int themeId;
	private int pageTotal = 0; // 标签页总数
	private int tabType = 1;
	private TemplatePreview templatePreview = null;
	private boolean openMode = false;
	/**
	 * Indexed by page position; positions past the array length get no saved value.
	 */
	private int[] selections = new int[]{0, 0}; // 当前选择项集合
	private int[] offsets = new int[]{0, 0}; // 列表滑动偏移

	public MyViewPagerAdapter(Context context, int tabType, int pageKind,
			ThumbItem.Listener itemListener) {
		this.context = context;
		this.tabType = tabType;
		this.pageKind = pageKind;
		this.itemListener = itemListener;
	}

	public void setPageOpenMode(boolean open) {
		openMode = open;
	}

	
	public void setSelectionAndOffsets(int[] selections, int[] offsets) {
		this.selections = selections;
		this.offsets = offsets;
	}

	/**
	 * Example: a size of 3 makes getCount return 3, and the refresh rebuilds pages 0 to 2.
	 */
	public void setThemeAndCount(int theme_id, int size) {
		themeId = theme_id;
		pageTotal = size;

		notifyDataSetChanged();
	}

	public void setTemplatePreview(TemplatePreview tp){
		templatePreview = tp;
	}
	
	/**
	 * Calls updateUi on every cached page, whether attached or not.
	 */
	public void recycle() {
		if (pageViews != null) {
			for (Map.Entry<Integer, FrameViewPage> entry: pageViews.entrySet()) {
				entry.getValue().updateUi();
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(pageViews.containsKey(position)){
			FrameViewPage page = pageViews.get(position);
			container.removeView(page);// 从ViewPager中删除当前页
			page.recycle();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 从MyViewPager中获得当前页
		FrameViewPage view = null;
		// Positions 0 to 6 each log their own tab click, and other positions log nothing.
		trackPageTab(position);
		if (pageViews.containsKey(position)) {
			view = pageViews.get(position);
		} else {
			view = new FrameViewPage(context, tabType, pageKind,
					itemListener);
		}
		view.setPosition(position);
		if (openMode) {
			view.setPageOpenMode(openMode);
			// The saved selection and offset are applied only in open mode.
			if (selections != null && position < selections.length) {
				view.setSelection(selections[position]);
			}
			if (offsets != null && position < offsets.length) {
				view.setOffset(offsets[position]);
			}
		}
		// With exactly one page, 4 is used. Otherwise ModelTheme.selectionToIndex must hold an entry
		// for every position.
		int imageHeight = 4;
		if (pageTotal != 1) {
			imageHeight = ModelTheme.selectionToIndex.get(position);
		}
		view.setListItemInfo(imageHeight);

		// Added at index 0, below the container's existing children.
		container.addView(view, 0);
		pageViews.put(position, view);
		return view;
	}

	@Override
	public int getCount() {
		return pageTotal;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes every notifyDataSetChanged drop and re-instantiate all pages.
		return POSITION_NONE;
	}

	private void trackPageTab(int pageIndex) {
		switch (pageIndex) {
			case 0:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_其他,context);
				break;
			case 1:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_情感,context);
				break;
			case 2:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_婚礼,context);
				break;
			case 3:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_亲子,context);
				break;
			case 4:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_个人,context);
				break;
			case 5:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_旅行,context);
				break;
			case 6:
				TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_聚会,context);
				break;
		}
	}

	/**
	 * After this, instantiateItem builds fresh pages.
	 */
	public void destroyPages() {
		if (pageViews != null) {
			for (Map.Entry<Integer, FrameViewPage> entry: pageViews.entrySet()) {
				entry.getValue().release();
			}
		}
		pageViews.clear();
	}
}
