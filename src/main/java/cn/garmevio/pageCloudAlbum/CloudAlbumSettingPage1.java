/*
 * Settings page for the cloud album, built on the settings base layout and hosted by the main
 * activity. It shows the user's avatar and nickname, saves the reported storage usage to shared
 * preferences, and keeps a switch in step with ConfigInfo.wifiTransportImgs. Turning the switch
 * off opens a confirmation dialog, and its buttons set the flag, save the configuration and, on
 * confirm with a network, retry pending transfers. Page statistics start in the constructor and in
 * onResume and end in onPause, and the first back press slides the page off before going back.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.CloudAlbumSettingLayout;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.ConfigInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CloudAlbumSettingPage1 extends CloudAlbumSettingLayout implements IPage {

    /**
     * Assigned in showLoading and null until then.
     */
    private RoundedImageView avatarView;
    private boolean canExit = true;

    public CloudAlbumSettingPage1(Context context) {
        super(context);
        // Page statistics start here as well as in onResume.
        ThirdStatistics.startPage(getContext(), "云相册设置");
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();
    }

    @Override
    protected void bindRefresh(CloudAlbumRefreshInterface refreshInterface, boolean isLoading) {

    }

    @Override
    protected void onReady() {
        // The listener is attached before the initial setChecked below, so that call fires it
        // whenever it changes the switch state.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TongJi.trackEvent("WIFI传输开关/WIFI传输");
                // This branch sets the flag and saves it.
                if (isChecked) {
                    ConfigInfo.wifiTransportImgs = true;
                    Configure.saveConfig(context);
                } else {
                    // The dialog does not block: saveConfig runs right away with the flag
                    // unchanged, and the dialog callbacks later set and save the final value.
                    showDialog("取消", "继续", "当前为蜂窝数据,\n继续上传将会消耗手机流量,\n是否继续", null, null);
                    Configure.saveConfig(context);
                    // The content area stays hidden until either dialog button shows it again.
                    contentLayout.setVisibility(GONE);
                }
            }
        });
        if (ConfigInfo.wifiTransportImgs) {
            toggle.setChecked(true);
        } else {
            toggle.setChecked(false);
        }
    }

    @Override
    protected void showLoading() {
        // The avatar view is looked up from root through resIds each time this hook runs.
        avatarView = (RoundedImageView) root.findViewById(resIds.get(config.avatarViewId));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setOval(true);
        avatarView.setBorderWidth(0.0F);
        avatarView.setBorderColor(Color.argb(0x99, 255, 255, 255));
        // The default picture is set first, before the image loader is asked to load the head icon
        // into the same view.
        avatarView.setImageResource(R.drawable.login_user_default_pic);
        // RGB_565 decodes at two bytes per pixel with no alpha channel.
        DisplayImageOptions options = buildImageOptions(Bitmap.Config.RGB_565);
        imageLoader.displayImage(Configure.getPocoHeadIcon(), avatarView, options);
        // The nickname goes into the label named cacheLabel.
        cacheLabel.setText(Configure.getPocoNick());
    }

    @Override
    protected void refreshSetting() {
        startAnimation(AnimationUtils.loadAnimation(context, resIds.get(config.pageEnterAnim)));
    }

    @Override
    protected void onStorageUsage(int currentVolume, int maxVolume) {
        CloudAlbumOperationCallback.showCheck = false;
        try {
            // Mode 0 is Context.MODE_PRIVATE; both volumes are stored as decimal strings, so 120
            // is saved as "120".
            SharedPreferences.Editor UserVolume = context.getSharedPreferences("UserVolume", 0).edit();
            UserVolume.putString("formatUsedVolume", "" + currentVolume);
            UserVolume.putString("formatMaxVolume", "" + maxVolume);
            // commit writes synchronously; any exception is printed and otherwise ignored.
            UserVolume.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void goBack() {
        MainActivity.activity.onBackPressed();
    }

    @Override
    protected void onStorageError() {
        // Storage errors are reported as an expired session.
        ServiceUtils.showSessionExpiredDialog();
    }

    @Override
    protected void onClearCache() {
        MainActivity.activity.showCloudAlbumTransport(placeholder, true, folderNames);
    }

    @Override
    public boolean onBack() {
        // The first call starts the exit animation and reports the press as handled; later calls
        // return false without restarting it.
        if (canExit) {
            canExit = false;
            playExitAnimation();
            return true;
        }
        return false;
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
        // Pairs with the endPage call in onPause.
        ThirdStatistics.startPage(getContext(), "云相册设置");
    	return false;
    }

    public void showDialog(String leftButton, String rightButton, String title, String message,
                           List<String> content) {
        final MyDialog dialog = new MyDialog(context, resIds.get(config.dialogStyle), resIds, config, new MyDialog.DialogCallBack() {
            @Override
            public void onCancel() {
                // Cancel puts the switch and flag back to true; setChecked(true) also fires the
                // listener's checked branch, so the event is tracked and the config saved there
                // before the flag is set and saved again here.
                contentLayout.setVisibility(VISIBLE);
                TongJi.trackEvent("传输列表/取消（蜂窝网络上传）");
                toggle.setChecked(true);
                ConfigInfo.wifiTransportImgs = true;
                Configure.saveConfig(context);
            }

            @Override
            public void onConfirm(String edit) {
                TongJi.trackEvent("传输列表/确认（蜂窝网络上传）");
                contentLayout.setVisibility(VISIBLE);
                // When the dialog came from the switch, the switch is already unchecked, so this
                // call does not fire the listener again.
                toggle.setChecked(false);
                ConfigInfo.wifiTransportImgs = false;
                Configure.saveConfig(context);
                // Pending transfers are retried only when a network is available; otherwise
                // nothing is retried here.
                if (NetWorkUtils.isNetworkAvailable(context)) {
                    TransPortManager.getInstance(context).retryPendingTasks();
                }
            }
        });
        dialog.setupDialog(leftButton, rightButton, title, message, content);
        dialog.show();
    }

    @Override
    public boolean onPause() {
        ThirdStatistics.endPage(getContext(), "云相册设置");
    	return false;
    }

    private void playExitAnimation() {
        // Slides the whole page right by one screen width over 256 ms.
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
        // snap back.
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
