/*
 * Reload callback for a CloudAlbumInnerPage. When the photos load, it refreshes the adapter,
 * reruns onDataLoaded, clears CloudAlbumBigPhotoPage.photoDeleted and re-enables pull-down. Every
 * outcome dismisses the loading dialog, and the page field must be set before use.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;

class PhotoDeletedRefreshCallback implements CloudAlbumInnerLayout.setUIDateCallBack {
    CloudAlbumInnerPage page;

    @Override
    public void onLoaded() {
        page.photoAdapter.notifyDataSetChanged();
        page.onDataLoaded();
        CloudAlbumBigPhotoPage.photoDeleted = false;
        PullToRefreshLayout.setCanPullDown(true);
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
