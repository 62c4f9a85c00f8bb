/*
 * Shows the cloud album folder picker as a pop-up page on CloudAlbumClassifiedLayout and answers
 * that layout's hooks. Results go out through calls on MainActivity.activity that open the album
 * page or close pop-ups, and through CAEvent codes posted on the EventBus. After an album is
 * created, a dialog reloads the folder list. The IPage lifecycle and key callbacks return false,
 * and onBack plays a slide-out before the page actually goes back.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudAlbum1.CloudAlbumClassifiedLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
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

public class CloudAlbumClassifiedPage extends CloudAlbumClassifiedLayout implements IPage {
    /**
     * True until the first back press. That press is consumed to start the slide-out; the
     * onBackPressed fired when the slide ends finds it false and lets the back go through.
     */
    private boolean pendingExit = true;

    public CloudAlbumClassifiedPage(Context context) {
        super(context);
        // userId and accessToken hold the uid and the access token here, and fetchFolderInfos
        // receives them as such.
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void bindRefresh(CloudAlbumRefreshInterface callback, boolean headerRefresh) {
        // Don't need refresh functionality
    }

    @Override
    protected void showSelectList() {
        // Only recolours the action button to opaque white (0xffffffff).
        actionButton.setTextColor(0xffffffff);
    }

    @Override
    protected void goBack() {
        MainActivity.activity.onBackPressed();
    }

    @Override
    protected void showError() {
        ServiceUtils.showSessionExpiredDialog();
    }

    @Override
    protected void onConfirmClick() {
        saveAlbum(catId);
    }

    @Override
    protected void onUploadSuccess() {
        // 4096 shows the "upload now" dialog with the list hidden. 12289 and 20481 close the popup
        // and post an event, 20481 with folderTitle as data. 4097 reloads folders. Other modes do
        // nothing.
        if (mode == 4096) {
            listLayout.setVisibility(View.GONE);
            String buttonGotoHome = "回首页";
            String buttonGo = "好";
            String title = "相册创建成功\n马上去上传照片吧";
            showCreateDialog(buttonGotoHome, buttonGo, title, null, null);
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
    public void onRefresh() {
        TongJi.trackEvent("新建相册/创建（相册创建页)");

        PrefsHelper ph = PrefsHelper.getInstance(context);
        // The flag is kept per user and defaults to true when never written. For example, user id
        // 42 reads first_new_cloud_album_folder_42.
        boolean isFirstFolder = ph.getPrefs().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId, true);
        if (isFirstFolder) {
            // A user's first folder earns integral once; storing false afterwards stops a second
            // award for that id.
            UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.NewCloudAlbumFolder);

            ph.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId, false);
        }
    }

    /**
     * Builds the dialog shown after creation. Cancel brings the list back and closes the pop-ups,
     * while confirm fetches the folders again to open the new album.
     */
    private void showCreateDialog(String cancel, String confirm, String title, String placeHolder, List<String> albumNames) {
        MyDialog dlg = new MyDialog(context, iconIdMap.get(config.dialogIcon), iconIdMap,
                config, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel()
            {
                listLayout.setVisibility(View.VISIBLE);
                MainActivity.activity.closePopPages();
                EventBus.getDefault().post(new CAEvent(16719873));
            }

            @Override
            public void onConfirm(String folderName)
            {
                // The folder list is fetched fresh so that the new album and every folder name can
                // be passed to the album page.
                final List<String> folderNames = new ArrayList<String>();
                AlbumDataDealt.fetchFolderInfos(context, userId, accessToken,
                        handler, true,
                        new AlbumDataCallBack<FolderInfos>()
                        {
                            @Override
                            public void onStart()
                            {
                                showError();
                            }

                            @Override
                            public void onSuccess(FolderInfos albumInfos)
                            {
                                // An empty folder list opens nothing and shows no toast.
                                if (albumInfos.mFolderInfos.size() > 0)
                                {
                                    for (int i = 0; i < albumInfos.mFolderInfos.size(); i++)
                                    {
                                        if (folderNames != null && albumInfos.mFolderInfos.get(i).mFolderName != null)
                                        {
                                            folderNames.add(albumInfos.mFolderInfos.get(i).mFolderName);
                                        }
                                        // The entry named albumTitle becomes folderInfo; with
                                        // duplicate names, the last one wins.
                                        if (albumInfos.mFolderInfos.get(i).mFolderName != null && albumInfos.mFolderInfos.get(i).mFolderName.equals(albumTitle))
                                        {
                                            folderInfo = albumInfos.mFolderInfos.get(i);
                                        }
                                    }
                                    // The album page opens only when a matching folder was found;
                                    // otherwise a toast is shown and the list comes back.
                                    if (folderNames != null && folderInfo != null && folderNames.size() > 0) {
                                        MainActivity.activity.showCloudAlbumInner(placeholder, folderInfo, folderNames, null);
                                        MainActivity.activity.closePopPages();
                                        EventBus.getDefault().post(new CAEvent(16719874));
                                    } else {
                                        ToastUtils.showToast(context, "数据输错");
                                        listLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onFinish()
                            {
                                listLayout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        dlg.setupDialog(cancel, confirm, title, placeHolder, albumNames);

        dlg.show();
    }

    @Override
    protected void setupBackground() {
        Animation animation = AnimationUtils.loadAnimation(context, iconIdMap.get(config.enterAnim));
        this.startAnimation(animation);
    }

    @Override
    protected void onFolderSelected(FolderInfo folderInfo) {
        // The current screen is captured and handed to the album page as its background, so
        // context must be an Activity for this cast.
        Bitmap bitmap = Utils.captureActivityBitmap((Activity) context);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        MainActivity.activity.showCloudAlbumInner(placeholder, folderInfo, folderNames, drawable);
        MainActivity.activity.closePopPages();
        EventBus.getDefault().post(new CAEvent(16719876));
    }

    @Override
    protected void onFolderUpdated() {
        MainActivity.activity.closePopPages();
        EventBus.getDefault().post(new CAEvent(16723971));
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onBack() {
        if(pendingExit) {
            pendingExit = false;
            this.slideOutAndExit();
            return true;
        } else {
            return false;
        }
    }

    private void slideOutAndExit() {
        // Slides the page right by one screen width over 256 ms; setFillAfter keeps it at that end
        // position once the animation stops.
        TranslateAnimation animation = new TranslateAnimation(0f, ShareData.screenWidth, 0f, 0f);
        animation.setDuration(256);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This second back press reaches onBack with pendingExit false, so the page closes
                // normally.
                MainActivity.activity.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        this.startAnimation(animation);
    }

    @Override
    public void onClose() {
        // Drops the folder chosen during this visit.
        if (folderInfo != null) {
            folderInfo = null;
        }
    }

    @Override
    public boolean onPause() {
        // This lifecycle hook and the key and result hooks below all return false, reporting each
        // event as not handled.
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onDestroy() {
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
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
