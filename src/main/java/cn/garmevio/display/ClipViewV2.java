package cn.garmevio.display;

import android.content.Context;

/**
 * Declares only the constructor, so it behaves exactly as ClipView does.
 */
public class ClipViewV2 extends ClipView
{
	public ClipViewV2(Context context)
	{
		super(context);
	}
}
