package cn.garmevio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above the items and footer rows below them. Each
 * header or footer takes one whole row, i.e. getNumColumns() adapter positions; the last row of
 * items is filled up with empty cells.
 */
public class GridViewWithHeaderAndFooter extends GridView
{
	private static class FixedViewInfo
	{
		View view;
		Object data;
		boolean isSelectable;
	}

	private final ArrayList<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();
	private final ArrayList<FixedViewInfo> footers = new ArrayList<FixedViewInfo>();
	private ListAdapter innerAdapter;
	private HeaderFooterAdapter wrapper;

	public GridViewWithHeaderAndFooter(Context context)
	{
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable)
	{
		headers.add(fixed(v, data, isSelectable));
		refresh();
	}

	public void addFooterView(View v, Object data, boolean isSelectable)
	{
		footers.add(fixed(v, data, isSelectable));
		refresh();
	}

	public int getHeaderViewCount()
	{
		return headers.size();
	}

	private FixedViewInfo fixed(View v, Object data, boolean isSelectable)
	{
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.data = data;
		info.isSelectable = isSelectable;
		return info;
	}

	private void refresh()
	{
		if(innerAdapter != null)
		{
			super.setAdapter(wrap(innerAdapter));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		innerAdapter = adapter;
		super.setAdapter(wrap(adapter));
	}

	private HeaderFooterAdapter wrap(ListAdapter adapter)
	{
		if(wrapper != null)
		{
			wrapper.adapter.unregisterDataSetObserver(wrapper.observer);
		}
		wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
		return wrapper;
	}

	private int columns()
	{
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Holds a header or footer and measures it at the full width of the grid. */
	private class FullWidthLayout extends FrameLayout
	{
		FullWidthLayout(Context context)
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int full = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class HeaderFooterAdapter extends android.widget.BaseAdapter implements WrapperListAdapter
	{
		private final ListAdapter adapter;
		/** The item cell got last: a row's cells are got left to right, and GridView takes a row's height from its last cell. */
		private View lastItem;
		private DataSetObserver observer;

		HeaderFooterAdapter(ListAdapter adapter)
		{
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer = new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated()
				{
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public ListAdapter getWrappedAdapter()
		{
			return adapter;
		}

		private int itemCells()
		{
			int n = columns();
			return (adapter.getCount() + n - 1) / n * n;
		}

		@Override
		public int getCount()
		{
			return (headers.size() + footers.size()) * columns() + itemCells();
		}

		/** The header or footer at this position, or null for an item cell. */
		private FixedViewInfo fixedAt(int position)
		{
			int n = columns(), headerCells = headers.size() * n;
			if(position < headerCells)
			{
				return headers.get(position / n);
			}
			int footerPos = position - headerCells - itemCells();
			return footerPos >= 0 ? footers.get(footerPos / n) : null;
		}

		@Override
		public Object getItem(int position)
		{
			FixedViewInfo info = fixedAt(position);
			if(info != null)
			{
				return info.data;
			}
			int item = position - headers.size() * columns();
			return item < adapter.getCount() ? adapter.getItem(item) : null;
		}

		@Override
		public long getItemId(int position)
		{
			int item = position - headers.size() * columns();
			return fixedAt(position) == null && item < adapter.getCount() ? adapter.getItemId(item) : -1;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			FixedViewInfo info = fixedAt(position);
			if(info != null)
			{
				return info.isSelectable && position % columns() == 0;
			}
			int item = position - headers.size() * columns();
			return item < adapter.getCount() && adapter.isEnabled(item);
		}

		@Override
		public int getViewTypeCount()
		{
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position)
		{
			FixedViewInfo info = fixedAt(position);
			int item = position - headers.size() * columns();
			if(info != null || item >= adapter.getCount())
			{
				// headers, footers and fillers: kept out of the active views (which an IGNORE view is reused from, then
				// recycled as an item if the items changed before their notify) and out of the scrap heaps
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			return adapter.getItemViewType(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FixedViewInfo info = fixedAt(position);
			int item = position - headers.size() * columns();
			if(info == null && item < adapter.getCount())
			{
				return lastItem = adapter.getView(item, convertView, parent);
			}
			if(info != null && position % columns() == 0)
			{
				ViewGroup holder = (ViewGroup)info.view.getParent();
				if(holder == null)
				{
					holder = new FullWidthLayout(parent.getContext());
					holder.addView(info.view);
				}
				return holder;
			}
			// an empty cell beside a header or footer, or after the last item: as tall as the cell before it in its row
			View filler = new View(parent.getContext());
			filler.setVisibility(INVISIBLE);
			filler.setMinimumHeight(info != null ? info.view.getMeasuredHeight() : lastItem.getMeasuredHeight());
			return filler;
		}
	}
}
