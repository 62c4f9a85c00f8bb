/*
 * Refresh layout whose content is an AbsListView, passing adapter and visible-position calls
 * straight through to contentView. The subclass creates contentView in setupContentView, which the
 * base constructor calls, so these methods work from construction on.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * 可刷新的带有 Adapter 的控件。
 * 
 * @param <T>
 *            带有 Adapter 的列表控件
 */
public abstract class RefreshAdaterView<T extends AbsListView> extends RefreshLayoutBase<T>
{

	public RefreshAdaterView(Context context, AttributeSet attrs)
	{
		// defStyle 0 is handed to RefreshLayoutBase, which does not forward it to ViewGroup.
		this(context, attrs,0);
	}

	public RefreshAdaterView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs,defStyle);
	}

	/**
	 * 为控件设置适配器
	 * 
	 * @param adapter
	 *            设置的适配器
	 */
	public void setAdapter(ListAdapter adapter)
	{
		contentView.setAdapter(adapter);
	}

	/**
	 * 得到控件设置的适配器
	 * 
	 * @return 返回适配器
	 */
	public ListAdapter getAdapter()
	{
		return contentView.getAdapter();
	}

	/**
	 * 返回内容控件中第一个可见项的位置
	 */
	public int getFirstVisiblePosition()
	{
		return contentView.getFirstVisiblePosition();
	}

	/**
	 * 返回内容控件中最后一个可见项的位置
	 */
	public int getLastVisiblePosition()
	{
		return contentView.getLastVisiblePosition();
	}

}
