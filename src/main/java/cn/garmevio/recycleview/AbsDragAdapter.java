/*
 * Adds drag-to-reorder and dismissal to AbsAdapter. A drag click on a draggable item in a
 * DragRecycleView starts a drag. Moves reorder the list and keep the view tags and
 * selectedPosition matching it. Dismissals remove the item. Each step is reported to the optional
 * OnDragCallBack before the list changes, so the callbacks see the item at its old position.
 */
package cn.garmevio.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsDragAdapter extends AbsAdapter implements IItemTouchHelperAdapter
{
	protected OnDragClickListener dragClickListener;
	protected boolean dragEnabled;
	protected OnDragCallBack dragCallBack;

	/**
	 * With no tag, or an item that is not draggable, the click only calls the listener's
	 * animateScaleBack; dragClickListener must be set for that case.
	 */
	protected void handleDragClick(View view)
	{
		if(view.getTag() != null)
		{
			int position = (int)view.getTag();
			if(dragCallBack != null)
			{
				dragCallBack.onDragClicked((ItemInfo)items.get(position), position);
			}

			// The list must hold AbsDragAdapter.ItemInfo entries here, or the cast fails.
			if((((ItemInfo)items.get(position)).draggable) && recyclerView instanceof DragRecycleView)
			{
				startDrag(recyclerView.b(view));
			}
			else
			{
				dragClickListener.animateScaleBack();
			}
		}
		else
		{
			dragClickListener.animateScaleBack();
		}

	}

	public void startDrag(RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.e();
		if(dragCallBack != null)
		{
			dragCallBack.onDragStarted((ItemInfo)items.get(position), position);
		}

		((DragRecycleView)recyclerView).startDrag(viewHolder);
	}

	/**
	 * Moves the item at the first holder's position to the second holder's position, and always
	 * returns true.
	 */
	public boolean onItemMove(RecyclerView.ViewHolder viewHolder1, RecyclerView.ViewHolder viewHolder2)
	{
		int position1 = viewHolder1.e();
		int position2 = viewHolder2.e();

		// Neighbours just swap tags; for longer jumps the visible tags in between shift by one,
		// and the dragged view takes the target index.
		if(Math.abs(position1 - position2) <= 1)
		{
			viewHolder1.a.setTag(position2);
			viewHolder2.a.setTag(position1);
		}
		else
		{
			updateTagsBetween(position1, position2);
			viewHolder1.a.setTag(position2);
		}

		if(dragCallBack != null)
		{
			dragCallBack.onItemMoved((ItemInfo)items.get(position1), position1, position2);
		}

		// Remove then insert: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
		AbsAdapter.ItemInfo item = items.remove(position1);
		items.add(position2, item);

		// Same example: a selection at 2 (C) falls in (0, 2], so it drops to 1, where C now sits.
		if(selectedPosition == position1)
		{
			selectedPosition = position2;
		}
		else if(selectedPosition > position1 && selectedPosition <= position2)
		{
			selectedPosition -= 1;
		}
		else if(selectedPosition < position1 && selectedPosition >= position2)
		{
			selectedPosition += 1;
		}

		b(position1, position2);

		return true;
	}

	/**
	 * Shifts by one the tags of visible children between from and to, so each tag again matches
	 * its list index after the move. If the from child is off screen, the shift starts at the
	 * first child for a forward move or the last child for a backward one. For example, with from
	 * 1, to 4 and children tagged 0 to 5, the tags at indices 2 to 4 become 1 to 3.
	 */
	private void updateTagsBetween(int from, int to)
	{
		int indexFrom = -1;
		int indexTo = -1;

		LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		for(int i = 0;i < layoutManager.u();i++)
		{
			View view = layoutManager.i(i);
			int position = (int)view.getTag();
			if(position == to)
			{
				indexTo = i;
			}
			else if(position == from)
			{
				indexFrom = i;
			}
		}

		if(indexFrom == -1)
		{
			indexFrom = from < to ? 0 : layoutManager.u() - 1;
		}

		if(from < to)
		{
			for(int i = indexFrom + 1;i <= indexTo;i++)
			{
				View view = layoutManager.i(i);
				int position = (int)view.getTag();
				view.setTag(position - 1);
			}
		}
		else
		{
			for(int i = indexTo;i < indexFrom;i++)
			{
				View view = layoutManager.i(i);
				int position = (int)view.getTag();
				view.setTag(position + 1);
			}
		}
	}

	/**
	 * The callback fires only for an in-range position; removeItem returns -1 and changes nothing
	 * for any other position.
	 */
	public void onItemDismiss(RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.e();
		if(position >= 0 && position < items.size())
		{
			if(dragCallBack != null)
			{
				dragCallBack.onItemDismissed((ItemInfo)items.get(position), position);
			}
		}
		removeItem(position);
	}

	public void onDragFinished(RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.e();
		if(dragCallBack != null && position >= 0 && position < items.size())
		{
			dragCallBack.onDragEnded((ItemInfo)items.get(position), position);
		}
	}

	public static abstract class ItemInfo extends AbsAdapter.ItemInfo
	{
		public boolean draggable = false;
	}

	public interface OnDragCallBack
	{
		void onItemDismissed(ItemInfo itemInfo, int position);

		void onItemMoved(ItemInfo itemInfo, int positionFrom, int positionTO);

		void onDragStarted(ItemInfo itemInfo, int position);

		void onDragEnded(ItemInfo itemInfo, int position);

		void onDragClicked(ItemInfo itemInfo, int position);
	}
}
