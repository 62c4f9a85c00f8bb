/*
 * A RelativeLayout that creates its own LayoutParams subclass for children inflated from XML;
 * those params behave as plain RelativeLayout params.
 */
package cn.garmevio.ui.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The RelativeLayout the app's percent layouts are built on (their children use plain sizes). */
public class PercentRelativeLayout extends RelativeLayout
{
	public PercentRelativeLayout(Context context)
	{
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
	}

	/**
	 * Overriding this makes XML children carry this class's LayoutParams instead of the base
	 * RelativeLayout type.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}
}
