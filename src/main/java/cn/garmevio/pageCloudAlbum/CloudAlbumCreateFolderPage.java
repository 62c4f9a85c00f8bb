/*
 * Page that lets the user name a new cloud album and then routes onward by the inherited mode
 * value once the layout reports the folder as created. The constructor stores the uid and token
 * used to reload the folder list. onFolderCreated then shows a confirm dialog, closes the pop-up
 * pages with an event, or reloads folders, and the dialog's confirm path re-fetches folders, finds
 * the new one by name and opens it. The remaining methods are page hooks: an enter slide on
 * prepareData, a first-time integral reward on onResume and a one-shot exit slide on back.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.CloudAlbumCreateFolderLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面-云相册，创建新相册
 */

public class CloudAlbumCreateFolderPage extends CloudAlbumCreateFolderLayout implements IPage {
    /**
     * Guards onBack: true until the first back press, then false for the rest of this page's life.
     */
    private boolean exitAvailable = true;
    /**
     * Set by the folder-list callback to the folder whose name matches the created one; as a
     * field, its value outlives a single fetch.
     */
    private FolderInfo selectedFolder;

    public CloudAlbumCreateFolderPage(Context context) {
        super(context);
        // userId takes the uid and accessToken takes the access token. Both go to
        // fetchFolderInfos in showConfirmDialog, in that order.
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
        // Opens the statistics page span that onClose ends under the same label.
        ThirdStatistics.startPage(this.context, "新建相册");
    }

    @Override
    protected void bindRefresh(CloudAlbumRefreshInterface refreshInterface, boolean refresh) {

    }

    @Override
    protected void onCancel() {
        // Cancel goes through the activity's back handling rather than closing pop pages directly.
        MainActivity.activity.onBackPressed();
    }

    @Override
    protected void onRequestError() {
        ServiceUtils.showSessionExpiredDialog();
    }

    /**
     * Full white 0xffffffff when the input changed, otherwise white with alpha 0x33 (51 of 255,
     * about 20%) so the confirm text looks dimmed.
     */
    @Override
    protected void setRightTextBtnColor(boolean mChanged) {
        if (mChanged) {
            confirmBtn.setTextColor(0xffffffff);
        } else {
            confirmBtn.setTextColor(0x33ffffff);
        }
    }

    /**
     * createAlbum is the name to look for in the reloaded list; the other five arguments go
     * straight to setupDialog in the same order.
     */
    protected void showConfirmDialog(final String createAlbum, String rightText, String leftText, String finalText, String dialogTitle, List<String> list) {
        MyDialog myDialog = new MyDialog(context, resIdMap.get(config.dialog), resIdMap, config, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                // Dismiss path: closes all pop pages and posts a CAEvent instead of opening the
                // new album.
                TongJi.trackEvent("新建相册/返回（相册创建页）");
                MainActivity.activity.closePopPages();
                EventBus.getDefault().post(new CAEvent(16719873));
            }

            @Override
            public void onConfirm(final String selectedFolderName) {
                // Collects every non-null folder name from the reload so the inner page receives
                // the full list.
                final List<String> folderNames = new ArrayList<String>();
                AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
                    @Override
                    public void onStart() {
                        onRequestError();
                    }

                    @Override
                    public void onSuccess(FolderInfos folderInfos) {
                        // With an empty list nothing happens here; onFinish still shows the hidden
                        // content again.
                        if (folderInfos.mFolderInfos.size() > 0) {
                            for (int i = 0; i < folderInfos.mFolderInfos.size(); i++) {
                                if (folderNames != null && null != folderInfos.mFolderInfos.get(i).mFolderName) {
                                    folderNames.add(folderInfos.mFolderInfos.get(i).mFolderName);
                                }
                                // The loop does not stop on a match, so with names A, B, A and
                                // createAlbum A, folderNames gets three entries and selectedFolder
                                // ends as the third folder.
                                if (null != folderInfos.mFolderInfos.get(i).mFolderName && folderInfos.mFolderInfos.get(i).mFolderName.equals(createAlbum)) {
                                    selectedFolder = folderInfos.mFolderInfos.get(i);
                                }
                            }
                            // Opens the new album only when a match was found; otherwise a toast
                            // reports the data error and the content hidden in onFolderCreated is
                            // shown again.
                            if (null != folderNames && null != selectedFolder && folderNames.size() > 0) {
                                MainActivity.activity.closePopPages();
                                MainActivity.activity.showCloudAlbumInner(placeholder, selectedFolder, folderNames, null);
                                EventBus.getDefault().post(new CAEvent(16719874));
                            } else {
                                ToastUtils.showToast(context,"数据出错");
                                contentLayout.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Shows the content layout hidden before the dialog, whatever the fetch
                        // result.
                        contentLayout.setVisibility(VISIBLE);
                    }
                });
            }
        });
        myDialog.setupDialog(rightText, leftText, finalText, dialogTitle, list);
        myDialog.show();
    }

    @Override
    protected void saveFolder(String editText, FolderInfo folderInfo, int currentMode) {
        // Forwards the typed name, folder, folderTitle and current mode to the classified page
        // instead of saving here.
        MainActivity.activity.showCloudAlbumClassified(placeholder, editText, folderInfo, folderTitle, currentMode);
    }

    @Override
    protected void onSaveSuccess() {
    }

    @Override
    protected void onFolderCreated(String folderName) {
        TongJi.trackEvent("新建相册/创建（相册创建页)");
        // The mode value selects the follow-up; a mode other than these four does nothing after
        // the statistics event.
        if (mode == 4096) {
            // Content stays hidden while the dialog is up; the confirm path's callbacks make it
            // visible again.
            contentLayout.setVisibility(GONE);
            showConfirmDialog(folderName,"回首页", "好", "相册创建成功\n马上去上传照片吧", null, null);
        } else if (mode == 12289) {
            MainActivity.activity.closePopPages();
            EventBus.getDefault().post(new CAEvent(16723970));
        } else if (mode == 4097) {
            getFolderInfos();
        } else if (mode == 20481) {
            MainActivity.activity.closePopPages();
            EventBus.getDefault().post(new CAEvent(16728067, folderTitle));
        }
    }


    @Override
    protected void onFolderLoaded(FolderInfo folderInfo) {
        // The screenshot is taken before closePopPages, so the drawable shows the screen as it is
        // now; it goes to the inner album page with existingNames.
        Bitmap bmp = Utils.captureActivityBitmap((Activity) context);
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        MainActivity.activity.showCloudAlbumInner(placeholder, folderInfo, existingNames, drawable);
        MainActivity.activity.closePopPages();
        EventBus.getDefault().post(new CAEvent(16719876));
    }


    @Override
    public boolean onResume() {
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        // The reward flag is keyed by user id and reads as true when missing, so each user gets
        // the NewCloudAlbumFolder integral once and the flag is then stored as false.
        if(prefs.getPrefs().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId,true) == true) {
            UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.NewCloudAlbumFolder);
            prefs.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId, false);
        }
    	return false;
    }

    @Override
    protected void prepareData() {
        // Slides the page in using the inRightLeftAnim entry of resIdMap.
        startAnimation(AnimationUtils.loadAnimation(context, resIdMap.get(config.inRightLeftAnim)));
    }

    @Override
    public boolean onPause() {
    	return false;
    }

    @Override
    public void onClose() {
        ThirdStatistics.endPage(context, "新建相册");
    }

    public boolean onPrepareBack() {
        return false;
    }

    public boolean onExit() {
        return false;
    }

    @Override
    public boolean onBack() {
        // Only the first back press is consumed: it starts the exit slide and returns true. The
        // flag is never reset, so every later call returns false.
        if (exitAvailable) {
            exitAvailable = false;
            startExitAnimation();
            return true;
        } else {
            return false;
        }
    }

    private void startExitAnimation() {
        // Slides horizontally from 0 to the full screen width over 256 ms; setFillAfter keeps the
        // page at its end position until onBackPressed runs in onAnimationEnd.
        TranslateAnimation exitAnim = new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
        exitAnim.setDuration(256);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.activity.onBackPressed();
            }
        });
        exitAnim.setFillAfter(true);
        startAnimation(exitAnim);
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean isModal() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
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
