package cn.garmevio.cloudAlbum1.albumPullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Content list of the inner page's PullToRefreshLayout: it can be pulled down when its top is
 * shown and pulled up when its last item is shown in full.
 */
public class PullableListView extends ListView implements Pullable
{
	public PullableListView(Context context)
	{
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean canPullDown()
	{
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp()
	{
		if(getCount() == 0)
		{
			return true;
		}
		int last = getLastVisiblePosition();
		return last == getCount() - 1 && getChildAt(last - getFirstVisiblePosition()) != null
				&& getChildAt(last - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
	}
}
