/*
 * Abstract FrameLayout item view implementing IItem. Subclasses fill themselves in bindItem, which
 * BaseItemContainer.addItems calls with the container's item info and the index of the view type
 * the child stands for, starting at 1.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseItem extends FrameLayout implements IItem
{
	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public abstract void bindItem(AbsAdapter.ItemInfo value, int index);
}
