/*
 * Refresh listener that loads nothing: both pull-to-refresh and load-more wait two seconds and
 * then tell the layout they finished, passing 0.
 */
package cn.garmevio.cloudAlbum;

import android.os.Handler;
import android.os.Message;

public  class MyListener implements PullToRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.finishRefresh(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.finishLoadMore(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }
}
