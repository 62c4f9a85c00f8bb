/*
 * Pull-to-refresh view whose refreshable content is a GridViewWithHeaderAndFooter. The three
 * constructors only hand their arguments to PullToRefreshBase, and createRefreshableView supplies
 * the grid.
 */
package cn.garmevio.ui.pullrefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.garmevio.widget.GridViewWithHeaderAndFooter;

/** Pull to refresh around a GridViewWithHeaderAndFooter. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView>
{
	public PullToRefreshGridView(Context context)
	{
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshGridView(Context context, Mode mode)
	{
		super(context, mode);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs)
	{
		// The attrs argument is not handed on, so the grid is built from the context alone.
		return new GridViewWithHeaderAndFooter(context);
	}
}
