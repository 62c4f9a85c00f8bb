/*
 * Reload callback whose onLoaded refreshes the page's adapter and layout through onDataLoaded,
 * resets the static photoDeleted flag and allows pull-down again. Failure and no-more-data only
 * dismiss the loading dialog. The page field must be assigned first.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;

class PhotoDeletedRefreshCallbackCopy implements CloudAlbumInnerLayout.setUIDateCallBack{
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
