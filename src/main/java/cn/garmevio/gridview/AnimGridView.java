/*
 * A GridView that remembers one selected ThumbItem and drops it on the next touch. setSelThumbItem
 * hides the previous item's operationLayout and clears its background; passing an item installs
 * touchListener, whose first touch calls setSelThumbItem(null), which also removes the listener.
 * setAdapter accepts only adapters that implement the AnimGridBaseAdapter marker.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ThumbItem;

/**
 * 可记录当前选中项的 GridView
 */
public class AnimGridView extends GridView
{

	private BaseAdapter		bAdapter;
	private ThumbItem		selThumbItem;
	private String			thumbItemTag				= "ThumbItem";
	private int				columnCount	= 2;
	private boolean			isTouchable	= true;
	/**
	 * Returns false so the touch still reaches the grid's own handling after the selection is
	 * cleared.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			PLog.logVerbose("--click", "onTouch(View v, MotionEvent event)");
			setSelThumbItem(null);
			return false;
		}

	};

	private int mScrollOffset;
	private Handler mHandler;

	public AnimGridView(Context context)
	{
		super(context);
		mScrollOffset = 0;
		mHandler = new Handler();
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);

		// A null adapter reaches the grid but leaves bAdapter as it was; a non-null one must
		// implement the marker and also extend BaseAdapter, or the cast throws ClassCastException.
		if (adapter != null)
		{
			if (adapter instanceof AnimGridBaseAdapter)//如果实现了AnimGridBaseAdapter接口，做操作
			{
				bAdapter = (BaseAdapter) adapter;
			}
			else
			{
				throw new IllegalStateException("the adapter must be implements DragGridAdapter");
			}
		}
	}

	public void setSelThumbItem(ThumbItem selThumbItem)
	{
		PLog.logVerbose("--click", "setSelThumbItem(ThumbItem thumbItem)");
		if (this.selThumbItem != null)
		{
			this.selThumbItem.operationLayout.setBackgroundDrawable(null);
			this.selThumbItem.operationLayout.setVisibility(View.GONE);
			this.selThumbItem = null;
		}

		if (selThumbItem != null)
		{
			setOnTouchListener(touchListener);
			this.selThumbItem = selThumbItem;
		}
		else
			setOnTouchListener(null);
	}

	public ThumbItem getSelThumbItem()
	{
		return selThumbItem;
	}

}
