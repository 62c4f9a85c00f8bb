/*
 * Feeds a list view with one market row per item of the list last given to setList. Each row is
 * reused when the recycled view is already a row, and is then rebound to its item and position.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The rows of the market list: one AppItemLayout per app of the current tab.
 */
public class AppMarketAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<AppItemInfo> list = new ArrayList<AppItemInfo>();

	public AppMarketAdapter(Context context)
	{
		this.context = context;
	}

	public void setList(ArrayList<AppItemInfo> list)
	{
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Any other recycled view, or none, gets a new row instead.
		AppItemLayout row = convertView instanceof AppItemLayout ? (AppItemLayout)convertView : new AppItemLayout(context);
		row.bindInfo(list.get(position), position);
		return row;
	}
}
