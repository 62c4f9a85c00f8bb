/*
 * Sample OnRefreshListener that fakes work: on a refresh or a load-more it waits 2000 ms through a
 * Handler and then reports success back to the layout, which starts the layout's retract
 * animation.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener
{
	@Override
	public void onRefresh(final PullToRefreshLayout refreshLayout)
	{
		// 下拉刷新操作
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 千万别忘了告诉控件刷新完毕了哦！
				refreshLayout.hideHeader(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout refreshLayout)
	{
		// 加载操作
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 千万别忘了告诉控件加载完毕了哦！
				refreshLayout.finishLoadMore(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}
}
