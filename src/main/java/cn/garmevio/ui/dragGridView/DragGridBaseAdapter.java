package cn.garmevio.ui.dragGridView;

import android.widget.BaseAdapter;

/** The adapter of a DragGridView: it moves its items as the user drags one across the grid. */
public abstract class DragGridBaseAdapter extends BaseAdapter
{
	/** Moves the item at fromPosition to toPosition, shifting the ones between. */
	public abstract void reorderItems(int fromPosition, int toPosition);

	/** The cell at this position is the dragged one and is drawn hidden; -1 shows all cells. */
	public abstract void setHideItem(int hiddenPosition);

	/** True for a position the dragged item may not be dropped on. */
	public abstract boolean isSpareItem(int nextPosition);
}
