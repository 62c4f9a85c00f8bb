/*
 * Tracks the drag of a list item and reports it to an IDragCallBack listener. startDrag records
 * the dragged view, calls onDragStart, then passes the holder to itemTouchHelper. While dragView
 * is set, onTouchEvent records raw screen coordinates, calls onDragMove, and reports entering or
 * leaving the listener's getDragRect through onHoverChanged. A release inside that rect sets
 * releasedInside. The nested DragCallBack then returns a zero duration and asks the adapter to
 * dismiss the item. dragView is shared state: it is set in startDrag and cleared in DragCallBack's
 * d override.
 */
package cn.garmevio.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖拽的RecyclerView，拖动时可移动item位置
 */
public class DragRecycleView extends RecyclerView
{

	/**
	 * Non-null only between startDrag and the clean-up in DragCallBack.d. Every listener call in
	 * onTouchEvent is gated on it.
	 */
	private View dragView;
	/**
	 * Supplies the per-item ItemInfo list and the move, finish and dismiss hooks that DragCallBack
	 * calls.
	 */
	protected AbsDragAdapter adapter;
	private IDragCallBack dragCallBack;
	protected int touchX;	//记录ACTION_UP/ACTION_MOVE时的x坐标
	protected int touchY;	//记录ACTION_UP/ACTION_MOVE时的y坐标
	private boolean releasedInside;	//松手时位于指定区域内，此时不播放回位动画
	/**
	 * Last hover state reported to the listener, so onHoverChanged fires only on a change and not
	 * on every move.
	 */
	private boolean hovering;

	/**
	 * The view reported here is the same dragView that DragCallBack later passes to onDragEnd.
	 */
	protected void startDrag(ViewHolder vh) {

		dragView = vh.a;
		// For a BaseItemContainer, its inner group is reported as the dragged view instead of the
		// container.
		if (vh.a instanceof BaseItemContainer) {
			dragView = ((BaseItemContainer)vh.a).group;
		}
		if (dragCallBack != null) {
			dragCallBack.onDragStart(dragView);
		}
		itemTouchHelper.b(vh);

	}
	
	private ItemTouchHelper itemTouchHelper;

	protected DragRecycleView()
	{
		super(null,null);
	}
	
	/**
	 * Reads and clears its owner's drag state, so owner must refer to the DragRecycleView before
	 * any of these overrides run.
	 */
	class DragCallBack extends ItemTouchHelper.Callback
	{

		DragRecycleView owner;

		/**
		 * Returning the adapter's dragEnabled flag lets the adapter switch this behaviour on and
		 * off.
		 */
		@Override
		public boolean a() {
			return owner.adapter.dragEnabled;
		}

		/**
		 * Returns 0 unless startDrag has set dragView and the ItemInfo that getItemInfos holds for
		 * viewHolder.e() is marked draggable.
		 */
		@Override
		public int a(RecyclerView recyclerView, ViewHolder viewHolder) {
			//15：上下左右四个方向都可拖动
			return owner.dragView != null && ((AbsDragAdapter.ItemInfo)owner.adapter.getItemInfos().get(viewHolder.e())).draggable ? b(15,0) : 0;
		}

		/**
		 * A target whose ItemInfo is not draggable is refused, so those items keep their place;
		 * other targets are left to the superclass.
		 */
		@Override
		public boolean a(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder viewHolder1) {
			return ((AbsDragAdapter.ItemInfo)owner.adapter.getItemInfos().get(viewHolder1.e())).draggable ? super.a(recyclerView, viewHolder, viewHolder1) : false;
		}

		/**
		 * The adapter's onItemMove result is returned unchanged.
		 */
		@Override
		public boolean b(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder viewHolder1) {
			return owner.adapter.onItemMove(viewHolder, viewHolder1);
		}

		@Override
		public void a(ViewHolder viewHolder, int i) {

		}

		/**
		 * A zero duration when released inside the rect means the item gets no settle animation
		 * before it is dismissed below.
		 */
		@Override
		public long a(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
			return owner.releasedInside ? 0 : super.a(recyclerView,animationType,animateDx,animateDy);
		}

		@Override
		public void d(RecyclerView recyclerView, ViewHolder viewHolder) {
			super.d(recyclerView, viewHolder);
			// Order: hover is cleared, onDragEnd gets the delete flag, then the adapter's
			// onDragFinished, then onItemDismiss only for an inside release. dragView is nulled
			// last, so a repeated call does nothing.
			if (owner.dragView != null) {
				if (owner.dragCallBack != null) {
					owner.dragCallBack.onHoverChanged(false);
					owner.dragCallBack.onDragEnd(owner.dragView,owner.releasedInside);
				}
				owner.adapter.onDragFinished(viewHolder);
				if (owner.releasedInside) {
					owner.releasedInside = false;
					owner.adapter.onItemDismiss(viewHolder);
				}
				owner.dragView = null;
			}
		}
	}

	/**
	 * getDragRect is called on every move and up event during a drag. It must return a non-null
	 * Rect in the same raw screen coordinates as getRawX and getRawY.
	 */
	public interface IDragCallBack
	{
		void onDragStart(View dragView);

		void onDragEnd(View dragView,boolean delete);

		void onHoverChanged(boolean hover);

		void onDragMove(View dragView);

		Rect getDragRect();
	}

	public void setDragCallBack(IDragCallBack dragCallBack) {
		this.dragCallBack = dragCallBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts with both flags cleared; a listener with an active
				// dragView gets an explicit hover-off.
				releasedInside = false;
				hovering = false;
				if (dragCallBack != null && dragView != null) {
					dragCallBack.onHoverChanged(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				touchX = (int)e.getRawX();
				touchY = (int)e.getRawY();
				if (dragCallBack != null && dragView != null) {
					// Only the release point decides deletion. A drag that hovered over the rect
					// but ends outside it leaves releasedInside false.
					if (dragCallBack.getDragRect().contains(touchX,touchY)) {
						releasedInside = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = (int)e.getRawX();
				touchY = (int)e.getRawY();
				if (dragCallBack != null && dragView != null) {
					dragCallBack.onDragMove(dragView);
					Rect rect = dragCallBack.getDragRect();
					if (rect.contains(touchX, touchY)) {
						if (!hovering) {
							hovering = true;
							dragCallBack.onHoverChanged(true);
						}
					}else {
						if (hovering) {
							hovering = false;
							dragCallBack.onHoverChanged(false);
						}
					}
				}
				break;
		}
		// The event is always passed on to RecyclerView after it has been recorded.
		return super.onTouchEvent(e);
	}
}
