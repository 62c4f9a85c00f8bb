/*
 * Shows one cloud album photo in a full-screen pager, as a page hosted by the main activity, and
 * fills in the hooks its base layout calls. These hooks cover confirming a deletion, queuing the
 * selected photos as download tasks with a short loading dialog, cutting a strip from the
 * placeholder image as the bar backgrounds, and animating the top and bottom bars. A deletion sets
 * dataChanged, and every pause after that posts an event on the default EventBus. Back is handled
 * once: the first onBack slides the page off to the right, and when the slide ends it asks the
 * activity to go back again.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumPagerLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudAlbumPagerPage extends CloudAlbumPagerLayout implements IPage {

    /**
     * Set by onDeleted and never cleared here, so once a photo is deleted every later onPause
     * posts the event.
     */
    private boolean dataChanged = false;
    /**
     * Guards the exit animation so it starts at most once; see onBack.
     */
    private boolean canExit = true;

    public CloudAlbumPagerPage(Context context) {
        super(context);
        // userId and accessToken are filled from the account uid and access token.
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void bindRefresh(CloudAlbumRefreshInterface refreshInterface, boolean isLoading) {

    }

    @Override
    protected void goBack() {
        MainActivity.activity.onBackPressed();
    }

    @Override
    protected void onDeleteError() {
        // A failed delete is reported as an expired session through the shared session-expired
        // dialog.
        ServiceUtils.showSessionExpiredDialog();
    }

    @Override
    protected void onDownload(String imageUrl) {
        MainActivity.activity.showCloudAlbumMove(placeholder, folderName, imageUrl, 20481);
    }

    @Override
    protected void hideMenu() {
        // This opens the delete confirmation: confirming calls deletePhoto, and cancelling makes
        // the overlay visible again.
        showMyDialog("取消", "删除图片", "确定要删除该图片吗?", null, null);
    }

    private void showMyDialog(String leftButton, String rightButton, String title, String message,
                              List<String> content) {
        // The dialog style, resource ids and config come from the base layout, and the callback
        // runs on whichever button the user picks.
        final MyDialog dialog = new MyDialog(context, resIds.get(config.dialogStyle), resIds, config,
                new MyDialog.DialogCallBack() {
                    @Override
                    public void onCancel() {
                        overlay.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onConfirm(String edit) {
                        deletePhoto();
                    }
                });
        dialog.setupDialog(leftButton, rightButton, title, message, null);
        dialog.show();
    }

    @Override
    protected void updateInfo() {
        // 0xffffffff is opaque white in ARGB.
        infoText.setTextColor(0xffffffff);
        closeButton.setBackgroundResource(resIds.get(config.closeButtonBackground));
        shareButton.setBackgroundResource(resIds.get(config.shareButtonBackground));
    }

    @Override
    protected void setControlsVisible(boolean isVisible) {
        // Each bar's visibility is switched first and then the matching animation is started on
        // it, with the animation resources looked up through resIds from config keys.
        if (isVisible) {
            topBar.setVisibility(GONE);
            topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(config.topBarHideAnim)));
            bottomBar.setVisibility(GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(config.bottomBarHideAnim)));
        } else {
            topBar.setVisibility(VISIBLE);
            topBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(config.topBarShowAnim)));
            bottomBar.setVisibility(VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resIds.get(config.bottomBarShowAnim)));
        }
    }

    @Override
    protected void initConfig() {
        // Plays the page enter animation on this whole view.
        startAnimation(AnimationUtils.loadAnimation(context, resIds.get(config.pageEnterAnim)));
    }

    @Override
    protected void onShare(List<PhotoInfo> photoUrl) {
        // A null list does nothing: no statistics event, no queued transfer and no dialog.
        if (photoUrl != null) {
            TongJi.trackEvent("照片详情/保存到本地");
            startTransport(photoUrl);
            final Dialog loadingDialog = new Dialog(context, resIds.get(config.dialogStyle));
            loadingDialog.setContentView(resIds.get(config.loadingDialogLayout));
            TextView loadingText = (TextView) loadingDialog.findViewById(resIds.get(config.loadingTextId));
            loadingText.setText("开始下载");
            loadingDialog.show();
            // Not cancelable, so back cannot dismiss it; the posted runnable closes it after 3000
            // ms whether or not the transfers have finished.
            loadingDialog.setCancelable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 3000L);
        }
    }

    @Override
    protected void onDeleted() {
        dataChanged = true;
    }

    @Override
    protected void setupViews() {
        if (placeholder != null) {
            // The cast assumes placeholder is a BitmapDrawable; any other drawable type throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) placeholder).getBitmap();
            Matrix matrix = new Matrix();
            // The same factor is used on both axes, so the aspect ratio is kept.
            matrix.postScale(ShareData.screenWidth / bitmap.getWidth(), ShareData.screenWidth / bitmap.getWidth());
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // crop a strip from the top of the scaled bitmap
            Bitmap bg = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), UtilsIni.dpToPx(45));
            // dst is only an intermediate copy and is recycled once the strip has been cut from
            // it.
            dst.recycle();
            if (bg != null) {
                // The same strip backs both bars.
                topBar.setBackgroundDrawable(new BitmapDrawable(bg));
                bottomBar.setBackgroundDrawable(new BitmapDrawable(bg));
            }
        }
    }

    private void startTransport(List<PhotoInfo> photos) {
        // Builds one transfer entry per photo from its source URL, its locally cached file path
        // and its size.
        List<TransPortInfo> tasks = new ArrayList<>();
        // A null list gives an empty task list, which is still handed to the manager.
        for (int i = 0; (photos != null) && i < photos.size(); i++) {
            TransPortInfo info = new TransPortInfo();
            info.setSourcePath(photos.get(i).sourcePhotoUrl);
            // The local path is the disk-cache file stored under the photo URL with the _s260
            // suffix.
            info.setFilePath(imageLoader.getDiskCache().get(photos.get(i).photoUrl +
                    "_s260").getPath());
            long volume = 0;
            try {
                // An unparsable or null photoVolume throws NumberFormatException, which is caught,
                // so the size stays 0.
                volume = Long.parseLong(photos.get(i).photoVolume);
            } catch (NumberFormatException e) {
            }
            info.setSize(volume);
            tasks.add(info);
        }
        // All entries are queued in one call.
        TransPortManager.getInstance(context).addTransInfos(tasks, 36866);
    }

    @Override
    public boolean onBack() {
        // The first call starts the exit animation and reports the press as handled; later calls
        // return false without restarting it.
        if (canExit) {
            canExit = false;
            playExitAnimation();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onResume() {
    	return false;
    }

    @Override
    public boolean onPause() {
        if (dataChanged) {
            // Posted from onPause, so several deletions lead to one event per pause rather than
            // one per deletion.
            EventBus.getDefault().post(new CAEvent(16728065));
        }
    	return false;
    }

    private void playExitAnimation() {
        // Slides the whole page right by one screen width, from where it is to fully off screen,
        // over 256 ms.
        TranslateAnimation animation = new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
        animation.setDuration(256);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // canExit is already false, so an onBack call caused by this press returns false
                // instead of starting the animation again.
                MainActivity.activity.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the page at its off-screen end position after the animation instead of letting it
        // snap back into view.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    /**
     * This and the following state queries always report false for this page.
     */
    public boolean isLoading() {
        return false;
    }

    public boolean isSelectionMode() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isMultiSelect() {
        return false;
    }

    public boolean isDownloading() {
        return false;
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public void onRestore() {
    }
}
