/*
 * Reload callback that refreshes the page's adapter and reruns onDataLoaded once data arrives.
 * Success, failure and no-more-data all dismiss the loading dialog, and the page must be assigned
 * first.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;

class RefreshCallback implements CloudAlbumInnerLayout.setUIDateCallBack{
    CloudAlbumInnerPage page;

    @Override
    public void onLoaded() {
        page.photoAdapter.notifyDataSetChanged();
        page.onDataLoaded();
        page.loadingDialog.dismiss();
    }

    @Override
    public void onFailed() {
        page.loadingDialog.dismiss();
    }

    @Override
    public void onNoMoreData() {
        page.loadingDialog.dismiss();
    }
}
