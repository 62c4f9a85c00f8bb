/*
 * Base RecyclerView adapter holding a list of ItemInfo, one selected position (-1 for none) and a
 * listener for selection, click and long-click. Each item view must carry its list index as an
 * Integer tag, which the click helpers use to find the item. Presses select items and centre them
 * against config.centerX. Removals shift selectedPosition so it keeps pointing at the same item.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public abstract class AbsAdapter extends RecyclerView.Adapter
{
	protected ArrayList<ItemInfo> items;
	protected RecyclerView recyclerView;
	protected OnItemClickListener itemClickListener;

	/**
	 * Set by AbsAdapterScrollListener; the click listeners handle presses only while this is true.
	 */
	protected boolean idle;

	protected boolean selectMode;
	/**
	 * -1 means no selection; it is not initialised here, so it holds 0 until assigned.
	 */
	public int selectedPosition;

	public AbsConfig config;

	/**
	 * Offset is the view's screen centre minus config.centerX. For example, left 300 and width 100
	 * give a centre of 350; with centerX 540 the offset is -190, passed to recyclerView.a.
	 */
	protected void centerView(View view)
	{
		if(view != null && recyclerView != null)
		{
			int[] rect = new int[2];
			view.getLocationOnScreen(rect);
			float left = rect[0];
			float centerX = left + view.getWidth() / 2f;
			float offset = centerX - config.centerX;
			recyclerView.a((int)offset, 0);
		}
	}

	protected void notifyItemLongClicked(View view)
	{
		if(view.getTag() != null)
		{
			// The tag must be an Integer list index, or the cast fails.
			int position = (int)view.getTag();
			if(itemClickListener != null)
			{
				itemClickListener.onItemLongClick(items.get(position), position);
			}
		}
	}

	protected void notifyItemClicked(View view)
	{
		if(view.getTag() != null)
		{
			int position = (int)view.getTag();
			if(itemClickListener != null)
			{
				itemClickListener.onItemClick(items.get(position), position);
			}
		}
	}

	protected void onItemPressed(View view)
	{
		if(view.getTag() != null)
		{
			int position = (int)view.getTag();
			// In select mode a repeat press on the selected item still re-centres it and notifies
			// the listener.
			if(selectMode)
			{
				if(selectedPosition != position)
				{
					int selectedBefore = selectedPosition;
					selectedPosition = position;

					// With no earlier selection there is no old position to pass to c.
					if(selectedBefore != -1)
					{
						c(selectedBefore);
					}

					c(selectedPosition);
				}

				centerView(view);

				if(itemClickListener != null)
				{
					itemClickListener.onItemSelected(items.get(position), position);
				}
			}
			else
			{
				selectItem(position, true, true);
			}
		}
	}

	/**
	 * Returns position, or -1 if it is out of range. The earlier selection is cleared first, even
	 * when position is invalid.
	 */
	public int selectItem(int position, boolean needCenter, boolean notifyListener)
	{
		clearSelection();
		if(items != null && items.size() > position && position >= 0)
		{
			selectedPosition = position;

			if(needCenter)
			{
				// With paddingStart 20, itemWidth 100 and offsetEnd 10, contentHalf is 80; with
				// centerX 540 the offset passed with the position to b is 460.
				int contentHalf = config.paddingStart + config.itemWidth / 2 + config.offsetEnd;
				int offset = config.centerX - contentHalf;
				((LinearLayoutManager)recyclerView.getLayoutManager()).b(selectedPosition, offset);
			}

			if(notifyListener)
			{
				if(itemClickListener != null)
				{
					itemClickListener.onItemSelected(items.get(selectedPosition), selectedPosition);
				}
			}

			c();

			return position;
		}

		return -1;
	}

	public void clearSelection()
	{
		if(selectedPosition != -1)
		{
			int selectedBefore = selectedPosition;
			selectedPosition = -1;

			c(selectedBefore);
		}
	}

	public int removeItem(int position)
	{
		if(items != null && items.size() > position && position >= 0)
		{
			// Items after the removed one move down by one: selection 5 becomes 4 when item 2 is
			// removed.
			if(selectedPosition > position)
			{
				selectedPosition -= 1;
			}
			else if(selectedPosition == position)
			{
				selectedPosition = -1;
			}

			items.remove(position);

			d(position);
			// end is the number of items from position to the end of the shortened list.
			int end = items.size() - position;
			a(position, end);

			return position;
		}

		return -1;
	}

	public ArrayList<ItemInfo> getItems()
	{
		return items;
	}

	public static abstract class ItemInfo
	{
		public int viewType = 0xfffffff0;
	}

	public interface OnItemClickListener
	{
		void onItemSelected(ItemInfo info, int position);

		void onItemClick(ItemInfo info, int position);

		void onItemLongClick(ItemInfo info, int position);
	}
}
