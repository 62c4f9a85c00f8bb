/*
 * Callback for loading more items once the list reaches its end.
 */
package cn.garmevio.gridview;

/**
 * 滚动到底部，加载更多
 */
public interface OnLoadListener
{
    void onLoad();
}
