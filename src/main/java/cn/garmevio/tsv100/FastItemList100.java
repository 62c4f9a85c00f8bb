/*
 * Subclass of the core that adds a public selectedIndex, with -1 meaning none, and declares its
 * own abstract ItemInfo extending the core's item contract.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;

public class FastItemList100 extends FastHSVCore100
{
	/*Fields*/
	public int selectedIndex = -1;

	public FastItemList100(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FastItemList100(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public abstract static class ItemInfo extends FastHSVCore100.ItemInfo {}
}
