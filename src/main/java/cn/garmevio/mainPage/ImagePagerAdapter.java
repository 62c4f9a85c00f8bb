/*
 * Supplies recycled pager pages, each a full-size horizontal LinearLayout holding one ImageView.
 * getView reuses the passed-in view when it has one, maps the position to a list index and sets
 * the background only when the item is an Integer drawable resource. Other item types leave a
 * reused view's previous image in place.
 */
package cn.garmevio.mainPage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.ui.autoScrollView.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter
{
	private Context context;
	private List<Object> items;
	/**
	 * Size taken once in the constructor and used as the modulo base in getRealPosition, so an
	 * empty list with infinite true would throw ArithmeticException.
	 */
	private int itemCount;
	private boolean infinite;

	public ImagePagerAdapter(Context context, List<Object> items)
	{
		this.context = context;
		this.items = items;
		this.itemCount = items.size();
	}

	@Override
	public int getCount()
	{
		// Integer.MAX_VALUE lets the pager scroll almost without end, and getRealPosition wraps
		// each position back into the list.
		return infinite ? Integer.MAX_VALUE : items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container)
	{
		ViewPagerIconView holder;
		if(view == null)
		{
			holder = new ViewPagerIconView(context);
			holder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		}
		else
		{
			holder = (ViewPagerIconView) view;
		}
		Object item = items.get(getRealPosition(position));
		if(item instanceof Integer)
		{
			int resId = (Integer) item;
			holder.icon.setBackgroundResource(resId);
		}
		return holder;
	}

	private int getRealPosition(int position)
	{
		// With infinite true and three items, position 7 maps to index 1.
		return infinite ? position % itemCount : position;
	}

	class ViewPagerIconView extends LinearLayout
	{
		private ImageView icon;

		public ViewPagerIconView(Context context)
		{
			super(context);
			init();
		}

		public void init()
		{
			this.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			icon = new ImageView(this.getContext());
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(icon, lp);
		}
	}
}
