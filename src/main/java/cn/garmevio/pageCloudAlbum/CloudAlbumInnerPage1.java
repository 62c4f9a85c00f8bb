/*
 * Runs the page for a single cloud album folder. It shows the folder's photos, switches between a
 * normal mode and a multi-select mode, and turns the user's actions into uploads, downloads, moves
 * and deletions. The constructor attaches the page to TransPortManager and to the default
 * EventBus, and onClose detaches it from both, so every page that is built must later be closed.
 * Selection state is shared through static fields on CloudAlbumOperationCallback:
 * onSelectionChanged sets isSelectMode and onBack clears it. Transfer progress arrives through
 * transInfoCallback, and EventBus codes handled in onCreateSuccess trigger reloads, title changes
 * and the photo picker.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumInnerLayout;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.CloudAlbumPopUpWindow;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields used here but not declared here, such as titleText, folderInfo, photoInfos, handler,
 * resourceIds and config, are inherited from CloudAlbumInnerLayout. The IPage lifecycle hooks near
 * the end of the class all return false and do no work.
 */
public class CloudAlbumInnerPage1 extends CloudAlbumInnerLayout implements IPage
{
    // Name of the folder made from the move page (event 16728067).
    private String targetFolder;

    /**
     * Each step here has a partner in onClose: addCallBack is undone by removeCallBack, startPage
     * by endPage, and register by unregister.
     */
    public CloudAlbumInnerPage1(Context context)
    {
        super(context);
        // userId and accessToken hold the uid and access token from Configure. They are later
        // handed to the pop-up window in onEditClick.
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
        transPortManager = TransPortManager.getInstance(this.context);
        // transInfoCallback is an instance field initializer, so Java has already assigned it when
        // the constructor body runs after super(context). It is therefore not null when it is
        // registered here.
        transPortManager.addCallBack(transInfoCallback);
        ThirdStatistics.startPage(this.context, "选图");
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing, so requests made through the base class show no progress indicator on this
     * page.
     */
    @Override
    protected void setProgressVisible(boolean visible)
    {

    }

    /**
     * Leaves through the hosting activity's back handling rather than by closing this page
     * directly.
     */
    @Override
    protected void goBack()
    {
        MainActivity.activity.onBackPressed();
    }

    /**
     * Returns true only when the title contains the "selected" string resource, which is how
     * select mode is detected here; in that case it restores normal mode. Otherwise it returns
     * false and leaves the back press to the caller. The test reads the title text, not
     * CloudAlbumOperationCallback.isSelectMode.
     */
    @Override
    public boolean onBack()
    {
        boolean ret = false;
        if(titleText.getText().toString().contains(StringUtils.getString(context, R.string.cloudalbuminnerlayout_selected)))
        {
            normalMode = true;
            CloudAlbumOperationCallback.isSelectMode = false;
            // removeAll called with the list itself empties it in place, so any other holder of
            // the same list object also sees it empty.
            if(CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0)
                CloudAlbumOperationCallback.selectedPhotoIds.removeAll(CloudAlbumOperationCallback.selectedPhotoIds);
            for(int i = 0; i < photoInfos.size(); i++)
                photoInfos.get(i).selected = false;
            // Takes the grid's bottom margin back to zero, undoing the barHeight margin set in
            // onSelectionChanged, and turns pull-down refresh back on.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            refreshLayout.setLayoutParams(layoutParams);
            refreshLayout.setCanPullDown(true);
            listAdapter.notifyDataSetChanged();
            doneButton.setVisibility(View.GONE);
            // The action bar and top bar are hidden at once. The runnable below brings back the
            // title and the normal toolbar 200 ms later, after the top bar's hide animation has
            // started.
            actionBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animSelectBarOut)));
            actionBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            topBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animHide)));
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Falls back to a fixed title when folderInfo or its name is null.
                    String default_title = folderInfo != null && folderInfo.mFolderName != null ? folderInfo.mFolderName : "云相册";
                    titleText.setText(default_title);
                    topBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animShow)));
                    topBar.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animEnter)));
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }, 200);
            ret = true;
        }
        return ret;
    }

    public void onShow()
    {

    }

    /**
     * Releases what the page acquired: cached images, the background bitmap, the transfer
     * callback, refresh hooks, adapter callbacks, the shared selection, the icon bitmaps, the
     * statistics page and the EventBus subscription. Bitmaps recycled here cannot be drawn again,
     * so the page must not be shown after this call.
     */
    @Override
    public void onClose()
    {
        if(imageLoader != null)
        {
            imageLoader.pause();
            imageLoader.clearMemoryCache();
            System.gc();
        }

        // The background is detached before its bitmap is recycled, so the view no longer refers
        // to a recycled bitmap.
        startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animExit)));
        setBackgroundDrawable(null);

        if(backgroundDrawable != null)
        {
            // backgroundDrawable must be a BitmapDrawable; any other Drawable type makes this cast
            // throw ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) backgroundDrawable;
            if(drawable != null)
            {
                Bitmap bitmap = drawable.getBitmap();
                if(bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
        }
        if(transInfoCallback != null && transPortManager != null)
        {
            transPortManager.removeCallBack(transInfoCallback);
        }
        if(refreshListener != null)
        {
            refreshListener = null;
        }
        if(refreshLayout != null)
        {
            refreshLayout.stopTimer();
            refreshLayout.setOnRefreshListener(null);
        }
        if(listAdapter != null)
        {
            listAdapter.clearCallback();
        }
        if(CloudAlbumOperationCallback.selectedPhotoIds != null && CloudAlbumOperationCallback.selectedPhotoIds.size() > 0)
        {
            // The list is emptied, not dropped: the photo adapters add to it on the next visit.
            CloudAlbumOperationCallback.selectedPhotoIds.removeAll(CloudAlbumOperationCallback.selectedPhotoIds);
        }
        // icon bitmaps are not recycled on models whose name contains "mi"
        if(!Build.MODEL.toLowerCase().contains("mi".toLowerCase()))
        {
            if(moveButton != null)
                recycleImage(moveButton);
            if(copyButton != null)
                recycleImage(copyButton);
            if(downloadButton != null)
                recycleImage(downloadButton);
        }
        // Resets the static isCaptured flag on CloudAlbumMainPage so the main page does not keep
        // the value this page left behind.
        CloudAlbumMainPage.isCaptured = false;
        ThirdStatistics.endPage(context, "选图");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the view's drawable before recycling its bitmap so the view stops referring to it.
     * The drawable must be a BitmapDrawable or null; a null drawable skips the recycle.
     */
    private void recycleImage(ImageView imageView)
    {
        if(imageView != null)
        {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            if(drawable != null)
            {
                Bitmap bitmap = drawable.getBitmap();
                if(bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Every request failure that the base class reports here is answered with the session-expired
     * dialog.
     */
    @Override
    protected void onRequestFailed()
    {
        ServiceUtils.showSessionExpiredDialog();
    }

    /**
     * Despite its name, it sets the shared isUploading flag to true, which isEditing later reads
     * to hide the status bar. It then hides the bar with an animation, but only if the bar is
     * visible.
     */
    @Override
    protected void onSelectionCancel()
    {
        CloudAlbumOperationCallback.isUploading = true;
        if (selectionBar.getVisibility() == View.VISIBLE)
        {
            selectionBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animHide)));
            selectionBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEditClick()
    {
        // A new pop-up is built on each click. Menu id 32769 opens folder creation with request
        // code 12290, 32770 enters select mode, and 32771 starts a two-step confirmation that ends
        // in deleteFolder.
        popUpWindow = new CloudAlbumPopUpWindow(context, inflater, resourceIds, config);
        popUpWindow.bind(userId, accessToken, folderInfo, folderNames, new CloudAlbumPopUpWindow.PopUpWindowCallback()
        {
            @Override
            public void onItemClick(int id)
            {
                switch (id)
                {
                    case 32769:
                        MainActivity.activity.showCloudAlbumCreateFolder(placeholder, folderNames, folderInfo, null, 12290);
                        break;
                    case 32770:
                        enterSelectMode();
                        break;
                    case 32771:
                        // The footer and toolbar stay hidden while the dialogs are up, and each
                        // cancel brings them back. Confirming the second dialog calls deleteFolder
                        // without bringing them back here.
                        footerLayout.setVisibility(GONE);
                        toolbarLayout.setVisibility(GONE);
                        MyDialog dialog_delete_albumInfo = new MyDialog(context, resourceIds.get(config.dialogStyle), resourceIds, config, new MyDialog.DialogCallBack()
                        {
                            @Override
                            public void onCancel()
                            {
                                footerLayout.setVisibility(VISIBLE);
                                toolbarLayout.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onConfirm(String inputValue)
                            {
                                MyDialog dialog_delete_album = new MyDialog(context, resourceIds.get(config.dialogStyle), resourceIds, config, new MyDialog.DialogCallBack()
                                {
                                    @Override
                                    public void onCancel()
                                    {
                                        footerLayout.setVisibility(VISIBLE);
                                        toolbarLayout.setVisibility(VISIBLE);
                                    }

                                    @Override
                                    public void onConfirm(String inputValue)
                                    {
                                        deleteFolder();
                                    }
                                });
                                dialog_delete_album.setupDialog("取消", "确认删除", "删除相册后,将不可恢复,\n确定要删除该相册吗?",
                                        null, null);
                                dialog_delete_album.show();
                            }
                        });
                        dialog_delete_albumInfo.setupDialog("取消", "删除相册", "该相册内的照片也会被删除,\n确认要删除该相册吗?",
                                null, null);
                        dialog_delete_albumInfo.show();
                        break;
                }
            }
        });
        popUpWindow.showAtLocation((View) contentLayout.findViewById(resourceIds.get(config.popupAnchorId)), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
        popUpWindow.setOutsideTouchable(true);
        // The pop-up's second entry is enabled only when photoInfos is non-empty; a null list also
        // disables it.
        if(photoInfos != null && photoInfos.size() > 0)
            popUpWindow.setSecondEnabled(true);
        else
            popUpWindow.setSecondEnabled(false);
    }

    /**
     * Opens the full-screen pager with the tapped photo's group id, the photo itself and the map
     * of grouped photos.
     */
    @Override
    protected void onItemClick(String groupId, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> folderPhoto)
    {
        MainActivity.activity.showCloudAlbumPager(placeholder, groupId, photoInfo, folderPhoto);
    }

    /**
     * A count above zero gives enabled backgrounds and an opaque white title. A count of zero or
     * less gives disabled backgrounds and white at alpha 0x33, which is 51/255 or about 20%
     * opacity.
     */
    @Override
    protected void onSelectionCountChanged(int count)
    {
        if (count > 0)
        {
            downloadButton.setBackgroundResource(resourceIds.get(config.primaryActionEnabledBg));
            copyButton.setBackgroundResource(resourceIds.get(config.secondaryActionEnabledBg));
            actionBarTitleText.setTextColor(0xffffffff);
        }
        else
        {
            downloadButton.setBackgroundResource(resourceIds.get(config.primaryActionDisabledBg));
            copyButton.setBackgroundResource(resourceIds.get(config.secondaryActionDisabledBg));
            actionBarTitleText.setTextColor(0x33ffffff);
        }
    }

    /**
     * Enters the select-mode layout: the flag is set at once, the normal bars are hidden, and the
     * action bar appears 200 ms later.
     */
    @Override
    protected void onSelectionChanged()
    {
        CloudAlbumOperationCallback.isSelectMode = true;
        backButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        toolbarLayout.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animExit)));
        toolbarLayout.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        topBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animHide)));
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                actionBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animSelectBarIn)));
                actionBar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A bottom margin of barHeight keeps the grid above the selection bar.
                // Pull-down refresh stays off until exitSelectionMode turns it back on.
                layoutParams.setMargins(0, 0, 0, barHeight);
                refreshLayout.setLayoutParams(layoutParams);
                refreshLayout.setCanPullDown(false);
                topBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animShow)));
                topBar.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    /**
     * saveToLocal queues the transfers and already calls onBack. The 500 ms dialog below is
     * non-cancelable.
     */
    @Override
    protected void downloadPhotos(List<PhotoInfo> selectedPhotos)
    {
        saveToLocal(selectedPhotos);
        final Dialog dialog = new Dialog(context, resourceIds.get(config.dialogStyle));
        dialog.setContentView(resourceIds.get(config.dialogLayout));
        ((TextView) dialog.findViewById(resourceIds.get(config.dialogTextId))).setText("开始下载");
        dialog.show();
        dialog.setCancelable(false);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.dismiss();
            }
        }, 500);
        // The second onBack runs only if isSelectMode is still true, meaning the onBack inside
        // saveToLocal did not match the title and did not clear the flag.
        if(CloudAlbumOperationCallback.isSelectMode)
            onBack();
    }

    /**
     * Passes the current folder's id and selectedIds to the move page with request code 12289.
     */
    @Override
    protected void onMoveClick()
    {
        // folderInfo must be non-null here.
        MainActivity.activity.showCloudAlbumMove(placeholder, folderInfo.mFolderId, selectedIds, 12289);
    }

    /**
     * Despite its name, it hides the footer and action bar and asks the user to confirm deleting
     * the selected photos. showDialog brings both bars back whichever button is pressed.
     */
    @Override
    protected void onCopyClick()
    {
        footerLayout.setVisibility(View.GONE);
        actionBar.setVisibility(View.GONE);
        showDialog("取消", "删除图片", "确定要删除选中的图片吗?", null, null);
    }

    @Override
    protected void onFooterClick()
    {
        // Drops the image loader's memory cache before the picker opens its own images.
        imageLoader.clearMemoryCache();
        openPhotoPicker();
    }

    @Override
    protected void onSelectionBarClick()
    {
        MainActivity.activity.showCloudAlbumTransport(placeholder, true, folderNames);
    }

    /**
     * Does nothing on purpose; on this page the list is loaded through bindRefresh and the folder
     * list through getFolderInfos.
     */
    @Override
    protected void getPageData()
    {
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the view calls below are made on the
     * UI thread. Codes that match no branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateSuccess(CAEvent event)
    {
        int event_code = event.getCode();
        if(event_code == 16719874 || event_code == 16719876)
        {
            openPhotoPicker();
        }
        else if(event_code == 16719875)
        {
            // nothing to do for this event
        }
        else if(event_code == 16723971)
        {
            // Requires a non-null folderInfo.
            titleText.setText(folderInfo.mFolderName);
        }
        else if(event_code == 16723969 || event_code == 16728066)
        {
            // Leaves select mode first, then reloads from page 1 after 300 ms, once onBack's own
            // 200 ms layout restore has run. pageIndex must be reset before bindRefresh so the
            // reload starts at the first page.
            onBack();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pageIndex = 1;
                    bindRefresh(new CloudAlbumRefreshInterface()
                    {
                        @Override
                        public void startRefresh()
                        {
                            refreshLayout.hideHeader(0);
                        }

                        @Override
                        public void finishRefresh()
                        {

                        }

                        @Override
                        public void resetRefresh()
                        {

                        }
                    }, true);
                }
            }, 300);
            // The dialog is shown at once, cannot be cancelled with back, and closes after 1000
            // ms, while the reload goes on.
            final Dialog dialog = new Dialog(context, resourceIds.get(config.dialogStyle));
            dialog.setContentView(resourceIds.get(config.dialogLayout));
            dialog.show();
            dialog.setCancelable(false);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.dismiss();
                }
            }, 1000);
        }
        else if(event_code == 16723970)
        {
            getFolderInfos();
        }
        else if(event_code == 16728065)
        {
            // nothing to do for this event
        }
        else if(event_code == 16728067)
        {
            // The event data must be a String; any other type makes this cast throw. A null or
            // empty name is ignored and the folder list is not fetched.
            String folderName = (String) event.getData();
            if(folderName != null && !TextUtils.isEmpty(folderName) && !folderName.equals(""))
            {
                targetFolder = folderName;
                getFolderInfos();
            }
        }
        else if(event_code == 16728065)
        {
            pageIndex = 1;
            bindRefresh(new CloudAlbumRefreshInterface()
            {
                @Override
                public void startRefresh()
                {
                    refreshLayout.hideHeader(0);
                }

                @Override
                public void finishRefresh()
                {

                }

                @Override
                public void resetRefresh()
                {

                }
            }, true);
        }
    }

    @Override
    protected void onLayoutReady()
    {
        // Plays the enter animation once the base class reports the layout ready; onClose plays
        // animExit for the matching exit.
        contentLayout.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animEnter)));
    }

    @Override
    protected void onFolderLoaded(FolderInfo folderInfo)
    {
        // Moves the selected photos into the folder that was just loaded, using its id.
        // onMoveSuccess then posts code 16723969, which onCreateSuccess in this class handles by
        // leaving select mode and reloading.
        moveSelected(folderInfo.mFolderId);
    }

    @Override
    protected void onMoveSuccess()
    {
        EventBus.getDefault().post(new CAEvent(16723969));
    }

    /**
     * An empty or null message only hides the status bar through onSelectionCancel. A non-empty
     * message shows the text on a red background for state -1 and on a green background for any
     * other state.
     */
    private TransPortManager.TransInfoCallBack transInfoCallback = new TransPortManager.TransInfoCallBack()
    {
        @Override
        public void onTransStatus(int state, String message)
        {
            if(message != null && !TextUtils.isEmpty(message) && !message.equals(""))
            {
                selectionTitleText.setText(message);
                if (selectionBar.getVisibility() == View.GONE)
                {
                    selectionBar.setVisibility(View.VISIBLE);
                    selectionBar.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.animShow)));
                }
                if (state == -1)
                {
                    selectionTitleText.setBackgroundColor(0xffff6666);
                }
                else
                {
                    selectionTitleText.setBackgroundColor(0xff24c3a3);
                }
                // Stamps the folder's update time in whole seconds; for example, 12,345,678 ms
                // becomes "12345". folderInfo must be non-null here.
                folderInfo.mUpdateTime = String.valueOf(new Date().getTime() / 1000);
                // States 32772 and 36868 schedule a reload, but only in normal mode. Three seconds
                // later the bar is hidden and the list is reloaded from page 1 with no header
                // callbacks.
                if((state == 32772 || state == 36868) && normalMode && !CloudAlbumOperationCallback.isSelectMode && normalMode)
                {
                    imageLoader.clearMemoryCache();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onSelectionCancel();
                            pageIndex = 1;
                            bindRefresh(new CloudAlbumRefreshInterface()
                            {
                                @Override
                                public void startRefresh()
                                {

                                }

                                @Override
                                public void finishRefresh()
                                {

                                }

                                @Override
                                public void resetRefresh()
                                {

                                }
                            },false);
                        }
                    }, 3000);
                }
            }
            else
            {
                onSelectionCancel();
            }
        }
    };

    /**
     * Builds a single-purpose picker limited to 20 choices and titled with the folder name, so
     * folderInfo must be non-null. The chosen images are queued for upload into this folder.
     */
    private void openPhotoPicker()
    {
        final PhotoPickerPage photoPicker = new PhotoPickerPage(context);
        photoPicker.setAlbumConfig(resourceIds, config);
        photoPicker.setOnChooseCloudAlbumListener(new PhotoPickerPage.OnChooseImageListener()
        {
            @Override
            public void onChoose(String SelectImage, String[] paths, StyleBean mStyle)
            {
                if(paths != null)
                {
                    MainActivity.activity.closePopPage(photoPicker);
                    ArrayList<ImageStore.ImageInfo> imagesInfo = ImageStore.getAllImages(context);
                    ArrayList<ImageStore.ImageInfo> chooseImagesInfo = new ArrayList<ImageStore.ImageInfo>();
                    // Each chosen path is matched against every image ImageStore returns, and only
                    // the first match is kept. Paths with no match are dropped, and the output
                    // follows the order of paths. For example, paths [a, b] with only b in the
                    // store give a single transfer.
                    if(paths != null && imagesInfo != null)
                    {
                        for(int i = 0; paths != null && i < paths.length; i++)
                        {
                            for(int j = 0; j < imagesInfo.size(); j++)
                            {
                                if(imagesInfo.get(j).path.equals(paths[i]))
                                {
                                    chooseImagesInfo.add(imagesInfo.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    List<TransPortInfo> transPortInfos = new ArrayList<TransPortInfo>();
                    for(int i = 0; i < chooseImagesInfo.size(); i++)
                    {
                        TransPortInfo transPortInfo = new TransPortInfo();
                        // The folder id goes into the folderId field, and folderInfo must be
                        // non-null.
                        transPortInfo.setAlbumName(folderInfo.mFolderName);
                        transPortInfo.setFolderId(folderInfo.mFolderId);
                        transPortInfo.setFilePath(chooseImagesInfo.get(i).path);
                        transPortInfo.setSourcePath(chooseImagesInfo.get(i).path);
                        transPortInfo.setSourcePath(chooseImagesInfo.get(i).path);
                        transPortInfos.add(transPortInfo);
                    }
                    // Queues the uploads under transfer type 32770; progress then comes back
                    // through transInfoCallback.
                    transPortManager.addTransInfos(transPortInfos, 32770);
                }
            }
        });
        photoPicker.setFunction(0);
        photoPicker.setTitleTip("将照片添加到\"" + folderInfo.mFolderName + "\"");
        photoPicker.setChooseMaxNumber(20);
        photoPicker.refreshPage();
        MainActivity.activity.showPopPage(photoPicker);
    }

    /**
     * Builds one transfer per selected photo and queues them under type 36866, then leaves select
     * mode through onBack. A null list queues an empty batch.
     */
    public void saveToLocal(List<PhotoInfo> selectedPhotos)
    {
        TongJi.trackEvent("相册内页/保存至本地（多选）");
        List<TransPortInfo> transPortInfos = new ArrayList<TransPortInfo>();
        for(int i = 0; selectedPhotos != null && i < selectedPhotos.size(); i++)
        {
            TransPortInfo transPortInfo = new TransPortInfo();
            transPortInfo.setSourcePath(selectedPhotos.get(i).sourcePhotoUrl);
            // The local file path comes from the disk cache under the photo URL plus "_s260"; for
            // example, "x.jpg" is looked up as "x.jpg_s260".
            String imagePath = imageLoader.getDiskCache().get(selectedPhotos.get(i).photoUrl + "_s260").getPath();
            transPortInfo.setFilePath(imagePath);
            long length = 0;
            try
            {
                // A photoVolume of "2048" gives a size of 2048. A non-numeric or null value makes
                // parseLong throw NumberFormatException, which is caught here, and the size stays
                // 0.
                length = Long.parseLong(selectedPhotos.get(i).photoVolume);
            }
            catch (NumberFormatException e)
            {
            }
            transPortInfo.setSize(length);
            transPortInfos.add(transPortInfo);
        }
        transPortManager.addTransInfos(transPortInfos, 36866);
        onBack();
    }

    /**
     * Both buttons bring back the footer and action bar hidden by onCopyClick, and only confirm
     * calls deleteSelected.
     */
    protected void showDialog(String leftText, String rightText, String title, String value, List<String> optionArray)
    {
        MyDialog dialog = new MyDialog(context, resourceIds.get(config.dialogStyle), resourceIds, config, new MyDialog.DialogCallBack()
        {
            @Override
            public void onCancel()
            {
                footerLayout.setVisibility(VISIBLE);
                actionBar.setVisibility(VISIBLE);
            }

            @Override
            public void onConfirm(String inputValue)
            {
                footerLayout.setVisibility(VISIBLE);
                actionBar.setVisibility(VISIBLE);
                deleteSelected();
            }
        });
        dialog.setupDialog(leftText, rightText, title, value, optionArray);
        dialog.show();
    }

    /**
     * Despite its name, it has side effects: it asks the manager to report the transfer status
     * again, and it hides the status bar when isUploading is set. It always returns false.
     */
    public boolean isEditing()
    {
        if(transPortManager != null)
            transPortManager.notifyTransStatus();
        if(CloudAlbumOperationCallback.isUploading && selectionBar.getVisibility() == View.VISIBLE)
        {
            selectionBar.setVisibility(View.GONE);
        }
        return false;
    }

    public boolean isRefreshing()
    {
        return false;
    }

    public boolean isMenuShowing()
    {
        return false;
    }

    public boolean isDragging()
    {
        return false;
    }

    public boolean isBusy()
    {
        return false;
    }

    /**
     * This hook and the key hooks below return false without acting on what they receive.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Assigned once in the constructor. onClose checks it for null before removing the callback.
     */
    private TransPortManager transPortManager;

    @Override
    public boolean onStart()
    {
        return false;
    }

    @Override
    public boolean onResume()
    {
        return false;
    }

    @Override
    public boolean onPause()
    {
        return false;
    }

    @Override
    public boolean onStop()
    {
        return false;
    }

    @Override
    public void onRestore()
    {
    }
}
