/*
 * Serializable data holder for one square category: its id, name, a count, and add and update
 * times, with equality keyed on the category id.
 */
package cn.garmevio.savePage;

import android.text.TextUtils;

import java.io.Serializable;

public class CategoryInfo implements Serializable
{
	public String catId = "";//广场的分类id
	public String catName = "";//广场的分类名
	public int artCount;//广场的分类总数量
	public long addTime;//添加时间
	public long updateTime;

	/**
	 * Two instances match when their catId strings are equal under TextUtils.equals, so two null
	 * ids also match; any other pair falls back to Object identity.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof CategoryInfo)
		{
			CategoryInfo info = (CategoryInfo)o;
			if(info != null && TextUtils.equals(info.catId,catId))
			{
				return true;
			}
		}
		return super.equals(o);
	}
}
