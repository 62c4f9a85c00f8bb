/*
 * Callback fired when a pull past the refresh threshold is released.
 */
package cn.garmevio.gridview;

/**
 * 刷新接口
 */
public interface OnRefreshListener
{
	void onRefresh();
}
