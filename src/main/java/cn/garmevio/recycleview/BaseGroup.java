/*
 * Abstract group header view: a BaseItem that is also an IGroup. BaseItemContainer calls its
 * onGroupStart and onGroupEnd around adding and removing its child items.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public abstract class BaseGroup extends BaseItem implements IGroup
{
	public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
