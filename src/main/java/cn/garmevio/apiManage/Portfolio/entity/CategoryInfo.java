/*
 * Holds one portfolio category; the parsers here look categories up with List.contains, so a match
 * depends on catId alone.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * <b>  作品集分类的信息实体，按分类id判断是否相等 </b>
 *
 */
public class CategoryInfo implements Serializable
{
	public String catId = "";
	public String catName = "";
	public int artCount;
	public long addTime;
	public long updateTime;

	@Override
	public boolean equals(Object o) {
		if (o instanceof CategoryInfo) {
			CategoryInfo categoryInfo = (CategoryInfo) o;
			if (categoryInfo != null && TextUtils.equals(categoryInfo.catId, catId)) {
				return true;
			}
		}
		// With differing ids or a non-CategoryInfo argument, equality falls back to reference
		// identity.
		return super.equals(o);
	}
}
