/*
 * Pull-to-refresh view whose refreshable content is a plain ListView. The constructors only
 * forward their arguments to PullToRefreshBase.
 */
package cn.garmevio.ui.pullrefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode)
	{
		super(context, mode);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		// The attrs argument is not used; the list gets only the context.
		return new ListView(context);
	}
}
