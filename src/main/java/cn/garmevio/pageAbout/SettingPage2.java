/*
 * A settings page built as a RelativeLayout that the host drives through IPage. The constructor
 * crops two narrow side strips from the bitmaps it is given, then builds a centre column with a
 * back button and a scrollable list of rows, and slides that column in. A single
 * NoDoubleClickListener handles row clicks by comparing the clicked view with the stored row
 * fields, and opens pop pages through MainActivity.activity, checks for updates, or launches the
 * market or a browser feedback page. A separate listener toggles the auto-beautify checkbox and
 * saves it through Configure. Going back takes two onBack calls: the first plays the exit
 * animation, and the second recycles the strips and lets the host close the page.
 */
package cn.garmevio.pageAbout;

import cn.garmevio.tianutils.ShareData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.settingPage.CacheClearLoadingPage;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.updateVersion.UpdateAPK;
import cn.garmevio.userCenterPage.ModifyPasswordPage;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 设置界面
 */
public class SettingPage2 extends RelativeLayout implements IPage {

    /**
     * Stored from the constructor and used for tracking calls and for building child views.
     */
    private Context context;

    /**
     * Side image views, each sideWidth wide, showing the cropped strips on either side of the
     * content column.
     */
    private ImageView leftImage;
    private ImageView rightImage;

    /**
     * Cropped strips owned by this page. They are created in the constructor and recycled only by
     * recycleBitmaps on the final back step. The phone-edit flow passes copies of them, not these
     * objects.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    /**
     * Width in pixels of each side strip, converted from a design value of 68. It also sets the
     * crop ratio in the constructor.
     */
    private int sideWidth = Utils.getRealPixel(68);

    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private LinearLayout listLayout;

    /**
     * Row views, which the click listener identifies by object identity. accountItem, passwordItem
     * and phoneItem are only created when a phone number is bound, so they can stay null.
     */
    private ItemView accountItem;
    private ItemView passwordItem;
    private ItemView phoneItem;
    private ItemView photoItem;
    private ItemView autoBeautifyItem;
    private ItemView cacheSettingItem;
    private ItemView clearCacheItem;
    private ItemView resetItem;
    private ItemView versionItem;
    private ItemView updateItem;
    private ItemView praiseItem;
    private ItemView feedbackItem;

    /**
     * Clicks on this button go to MainActivity.activity.onBackPressed, so they pass through onBack
     * and its exit animation.
     */
    public ImageButton backButton;

    /**
     * One listener for every clickable row. Rows that match no branch, such as versionItem or the
     * auto-beautify row itself, do nothing on click.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            if (view == passwordItem) { // 修改密码
                TongJi.trackEvent("首页/关于/设置/修改密码");
                TongJi.SensorsData.trackClick(R.string.设置_主页面_修改密码, context);
                // Takes a capture of the current activity screen and tints it to give the pop page
                // its background.
                Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) context);
                Bitmap blurBitmap = Utils.tintBitmap(bgBitmap, -8416382, -2139122814);
                ModifyPasswordPage pageModify = new ModifyPasswordPage(context, blurBitmap);
                MainActivity.activity.showTaggedPopPage(pageModify, ModifyPasswordPage.class.getSimpleName());
            } else if (view == phoneItem) { // 修改手机号
                TongJi.SensorsData.trackClick(R.string.设置_主页面_修改手机号, context);
                TongJi.trackEvent("首页/关于/设置/手机号");
                // The phone check is repeated at click time. At build time the row only exists
                // when a phone was present, so the toast branch runs only if the phone was cleared
                // after the page was built.
                if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
                    {
                        //当前可以更改手机号
                        //弹窗
                        Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) getContext());
                        CustomDialog dlg = new CustomDialog(getContext(), bgBitmap,
                                "是否更换手机号?", "取消", "更换", new CustomDialog.Listener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                //进入修改页面
                                UserPhonePswCheckPage2 editPhonePage = new UserPhonePswCheckPage2(getContext(),
                                        leftBitmap != null ? leftBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                                        rightBitmap != null ? rightBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
                                editPhonePage.setData(Configure.getPocoPhone(), Configure.getPocoUid());
                                // After a successful edit, shows the new number in this row. The
                                // null checks cover the case where the row or its value text was
                                // never created.
                                editPhonePage.setEditPhoneCallBack(new UserPhoneEditPage2.EditPhoneCallBack() {
                                    @Override
                                    public void onPhoneEdited(String phone, String areaCode, String areaName) {
                                        if (null != phoneItem && null != phoneItem.valueText) {
                                            phoneItem.valueText.setText(phone);
                                        }
                                    }
                                });
                                MainActivity.activity.showTaggedPopPage(editPhonePage, UserPhonePswCheckPage2.class.getSimpleName());
                            }
                        });
                        // The dialog is shown first. Its confirm callback then opens the check
                        // page on top of it.
                        MainActivity.activity.showTaggedPopPage(dlg, CustomDialog.class.getSimpleName());
                    }
                } else {
                    // 当前手机号为空
                    Toast.makeText(getContext(), "不是手机号注册账号，无法更改手机号登录", Toast.LENGTH_SHORT).show();
                }
            } else if (view == clearCacheItem) { // 清除缓存
                TongJi.trackEvent("首页/关于/设置/清除缓存");
                TongJi.SensorsData.trackScreenView(R.string.设置_设置页_清除缓存, context);
                Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) getContext());
                CustomDialog dlg = new CustomDialog(getContext(), bgBitmap,
                        "注意！此功能会将所有\n已下载过的素材清除。",
                        "取消", "确认清除", new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {
                        TongJi.SensorsData.trackClick(R.string.设置_清除缓存_清楚缓存_取消, context);
                    }

                    @Override
                    public void onConfirm() {
                        TongJi.SensorsData.trackClick(R.string.设置_主页面_清除缓存, context);
                        TongJi.SensorsData.trackClick(R.string.设置_清除缓存_清楚缓存_确认清除, context);
                        // Captures the screen again at confirm time instead of reusing the capture
                        // taken before the dialog opened.
                        Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) getContext());
                        Bitmap blurBitmap = Utils.tintBitmap(bgBitmap, -8416382, -2139122814);
                        CacheClearLoadingPage pageLoading = new CacheClearLoadingPage(getContext());
                        // The second argument is false here and true in the reset branch. That
                        // flag and the tint colour are the only differences between the two
                        // clearing flows.
                        pageLoading.startClearing(blurBitmap, false);
                        pageLoading.setRecly(false);
                        MainActivity.activity.showTaggedPopPage(pageLoading, CacheClearLoadingPage.class.getSimpleName());
                    }
                });
                MainActivity.activity.showTaggedPopPage(dlg, CustomDialog.class.getSimpleName());
            } else if (view == resetItem) { // 重置
                TongJi.trackEvent("首页/关于/设置/重置");
                TongJi.SensorsData.trackClick(R.string.设置_主页面_重置, context);
                TongJi.SensorsData.trackScreenView(R.string.设置_设置页_重置, context);
                Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) getContext());
                CustomDialog dlg = new CustomDialog(getContext(), bgBitmap,
                        "注意！此功能会将所有\n已下载过的素材清除\n并将素材恢复到初始状态。",
                        "取消", "重置", new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {
                        TongJi.SensorsData.trackClick(R.string.设置_重置_重置_取消, context);
                    }

                    @Override
                    public void onConfirm() {
                        TongJi.SensorsData.trackClick(R.string.设置_重置_重置_确认重置, context);
                        Bitmap bgBitmap = Utils.captureActivityBitmap((Activity) getContext());
                        // Reset uses a different second tint colour from clear-cache. Everything
                        // else matches apart from the flag passed to startClearing.
                        Bitmap blurBitmap = Utils.tintBitmap(bgBitmap, -8416382, -1887464574);
                        CacheClearLoadingPage pageLoading = new CacheClearLoadingPage(getContext());
                        pageLoading.startClearing(blurBitmap, true);
                        pageLoading.setRecly(false);
                        MainActivity.activity.showTaggedPopPage(pageLoading, CacheClearLoadingPage.class.getSimpleName());
                    }
                });
                MainActivity.activity.showTaggedPopPage(dlg, CustomDialog.class.getSimpleName());
            } else if (view == updateItem) { // 更新
                // The activity context is set on UpdateAPK before checkUpdate is called.
                UpdateAPK.setActivityContext(getContext());
                UpdateAPK.checkUpdate(getContext(), true, null);
            } else if (view == praiseItem) { // 给个好评
                TongJi.SensorsData.trackClick(R.string.设置_主页面_给个好评, context);
                TongJi.trackEvent("首页/关于/设置/给个好评");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's market page. If no activity can handle the market URI,
                // startActivity throws, and the catch shows a toast instead.
                intent.setData(Uri.parse("market://details?id=cn.garmevio.janeplus"));
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "未安装浏览器,打开错误!", 200).show();
                }
            } else if (view == feedbackItem) { // 问题反馈
                TongJi.SensorsData.trackClick(R.string.设置_主页面_问题反馈, context);
                TongJi.trackEvent("首页/关于/设置/问题反馈 ");
                // openReportPage calls startActivity with no try block, so this browser check
                // comes first and shows a toast when no browser is available.
                if (Utils.isBrowserAvailable(getContext())) {
                    openReportPage();
                } else {
                    Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            } else if (view == backButton) {
                // Goes through the activity's back handling rather than closing directly, so
                // onBack can run the exit animation.
                MainActivity.activity.onBackPressed();
            }
        }
    };

    /**
     * Attached only to the checkbox icon of the auto-beautify row. Turning the option off applies
     * at once. Turning it on applies at once unless the VM heap limit is under 128 MB, in which
     * case a confirm dialog appears and the change happens only on its positive button.
     */
    private NoDoubleClickListener autoBeautifyListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (autoBeautifyItem != null && autoBeautifyItem.checkIcon != null && autoBeautifyItem.checkIcon == v) {
                if (!autoBeautifyItem.checked) {
                    TongJi.trackEvent("首页/关于/设置/自动美化");
                    TongJi.SensorsData.trackClick(R.string.设置_主页面_自动美化, context);
                    TongJi.SensorsData.trackScreenView(R.string.设置_设置页_自动美化, context);
                    // Integer division truncates the result. For example, a maxMemory of 134217727
                    // bytes gives 127 MB, so the warning dialog is shown.
                    final long jvmMaxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);//获得虚拟机最大内存(MB)
                    if (jvmMaxMemory < 128) {
                        //提示信息
                        new UIAlertViewDialog(getContext())
                                .setTitle("温馨提示")
                                .setMessage("亲的手机型号配置较低，设置自动美化可能会崩溃哦！是否设置？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TongJi.SensorsData.trackClick(R.string.设置_自动美化_自动美化_开, context);
                                        dialog.dismiss();
                                        autoBeautifyItem.setChecked(true);
                                        Configure.setAutoBeauty(true);
                                        Configure.saveConfig(getContext());
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        TongJi.SensorsData.trackClick(R.string.设置_自动美化_自动美化_开, context);
                        autoBeautifyItem.setChecked(true);
                        Configure.setAutoBeauty(true);
                    }
                } else {
                    TongJi.SensorsData.trackClick(R.string.设置_自动美化_自动美化_关, context);
                    autoBeautifyItem.setChecked(false);
                    Configure.setAutoBeauty(false);
                }
                // This runs after every branch, including when only the dialog was shown and
                // nothing has changed yet. That is why the dialog's positive button calls
                // saveConfig again after applying the change.
                Configure.saveConfig(getContext());
            }
        }
    };

    /**
     * Dims the back button to half alpha on press and restores it on release. It returns false so
     * the click listener still receives the tap.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (view == backButton) {
                    backButton.setAlpha(0.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (view == backButton) {
                    backButton.setAlpha(1f);
                }
            }
            return false;
        }
    };

    /**
     * The incoming bitmaps are recycled here after cropping, so the caller must not use them
     * afterwards. Either one may be null, in which case that side's image view stays empty.
     */
    public SettingPage2(Context context, Bitmap leftBitmap, Bitmap rightBitmap) {
        super(context);
        this.context = context;
        TongJi.SensorsData.trackScreenView(R.string.设置_设置页_主页面, context);

        // This is the strip width as a fraction of half the screen. For example, with sideWidth 68
        // and screenWidth 1080 the scale is 68/540 ≈ 0.1259. A 720-pixel-wide bitmap then gives a
        // strip (int)(90.67) = 90 pixels wide.
        float scale = sideWidth / (ShareData.screenWidth / 2f);
        if (leftBitmap != null) {
            int width = leftBitmap.getWidth();
            // Keeps the right edge of the left bitmap, the part nearest the centre. In the
            // 720-pixel example the strip starts at x = 720 − 90 = 630.
            this.leftBitmap = Bitmap.createBitmap(leftBitmap, width - (int) (width * scale), 0, (int) (width * scale), leftBitmap.getHeight());
            leftBitmap.recycle();
        }
        if (rightBitmap != null) {
            // For the right bitmap the strip is taken from x = 0, its left edge, the part nearest
            // the centre.
            this.rightBitmap = Bitmap.createBitmap(rightBitmap, 0, 0, (int) (scale * rightBitmap.getWidth()), rightBitmap.getHeight());
            rightBitmap.recycle();
        }
        initViews();
    }

    /**
     * Lays out the left strip, the content column and the right strip. The content column sits
     * between ids 1000 and 1001, and the entry animation starts only after every view has been
     * added.
     */
    private void initViews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sideWidth, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        leftImage = new ImageView(context);
        addView(leftImage, lp);
        leftImage.setImageBitmap(leftBitmap);
        // The content column's RIGHT_OF rule refers to this id.
        leftImage.setId(1000);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RIGHT_OF, 1000);
        // Id 1001 is only assigned to rightImage further down. RelativeLayout resolves its rules
        // at layout time, so referring to it here works.
        lp.addRule(LEFT_OF, 1001);
        contentLayout = new LinearLayout(getContext());
        addView(contentLayout, lp);
        contentLayout.setBackgroundResource(R.drawable.app_bg);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // This must run after contentLayout exists, because every row is added inside it.
        initMenuItems();

        lp = new RelativeLayout.LayoutParams(sideWidth, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        rightImage = new ImageView(context);
        addView(rightImage, lp);
        rightImage.setImageBitmap(rightBitmap);
        rightImage.setId(1001);

        playEnterAnimation();
    }

    /**
     * Builds a back-button header 120 design pixels tall, then a ScrollView that holds a vertical
     * list. The list has section titles (type 0, titleHeight) and rows (type 1 with an arrow, type
     * 2 with a checkbox, both itemHeight).
     */
    private void initMenuItems() {
        LinearLayout.LayoutParams lpBackBtnLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(120));
        RelativeLayout backBtnLayout = new RelativeLayout(context);
        contentLayout.addView(backBtnLayout, lpBackBtnLayout);
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            backButton = new ImageButton(context);
            backBtnLayout.addView(backButton, lp);
            backButton.setOnClickListener(clickListener);
            backButton.setOnTouchListener(touchListener);
            backButton.setImages(R.drawable.cancel, R.drawable.cancel_hover);
        }

        LinearLayout.LayoutParams lpScrollView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        contentLayout.addView(scrollView, lpScrollView);

        LinearLayout.LayoutParams lpListLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, lpListLayout);

        LinearLayout.LayoutParams lpItem;
        int titleHeight = Utils.getRealPixel(106);
        int itemHeight = Utils.getRealPixel(88);

        // The account section is built only when a phone number is bound. Otherwise its three row
        // fields stay null.
        if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
            // 账户
            lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
            accountItem = new ItemView(getContext(), 0);
            accountItem.titleText.setText("账户");
            listLayout.addView(accountItem, lpItem);

            // 修改密码
            lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            passwordItem = new ItemView(getContext(), 1);
            passwordItem.labelText.setText("修改密码");
            passwordItem.setOnClickListener(clickListener);
            listLayout.addView(passwordItem, lpItem);

            //手机号
            lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            phoneItem = new ItemView(getContext(), 1);
            phoneItem.labelText.setText("手机号");
            phoneItem.setOnClickListener(clickListener);
            listLayout.addView(phoneItem, lpItem);
        }

        // 照片
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        photoItem = new ItemView(getContext(), 0);
        photoItem.titleText.setText("照片");
        listLayout.addView(photoItem, lpItem);

        // 自动美化
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        autoBeautifyItem = new ItemView(getContext(), 2);
        autoBeautifyItem.setOnClickListener(clickListener);
        autoBeautifyItem.labelText.setText("自动美化");
        // Sets the checkbox from the saved setting before any listener is attached. checkIcon
        // exists because the row is type 2.
        autoBeautifyItem.setChecked(Configure.isAutoBeauty());
        autoBeautifyItem.checkIcon.setOnClickListener(autoBeautifyListener);
        listLayout.addView(autoBeautifyItem, lpItem);

        // 缓存设置
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        cacheSettingItem = new ItemView(getContext(), 0);
        cacheSettingItem.titleText.setText("缓存设置");
        listLayout.addView(cacheSettingItem, lpItem);

        // 清除缓存
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        clearCacheItem = new ItemView(getContext(), 1);
        clearCacheItem.setOnClickListener(clickListener);
        clearCacheItem.labelText.setText("清除缓存");
        listLayout.addView(clearCacheItem, lpItem);

        // 重置
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        resetItem = new ItemView(getContext(), 1);
        resetItem.setOnClickListener(clickListener);
        resetItem.labelText.setText("重置");
        listLayout.addView(resetItem, lpItem);

        // 版本
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        versionItem = new ItemView(getContext(), 0);
        versionItem.titleText.setText("版本");
        versionItem.setOnClickListener(clickListener);
        listLayout.addView(versionItem, lpItem);

        // 检查更新
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        updateItem = new ItemView(getContext(), 1);
        updateItem.setOnClickListener(clickListener);
        updateItem.labelText.setText("检查更新");
        listLayout.addView(updateItem, lpItem);

        // 给个好评
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        praiseItem = new ItemView(getContext(), 1);
        praiseItem.setOnClickListener(clickListener);
        praiseItem.labelText.setText("给个好评");
        listLayout.addView(praiseItem, lpItem);

        // 问题反馈
        lpItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        feedbackItem = new ItemView(getContext(), 1);
        feedbackItem.setOnClickListener(clickListener);
        feedbackItem.labelText.setText("问题反馈");
        listLayout.addView(feedbackItem, lpItem);
    }

    /**
     * Shows a phone number in the phone row. It does nothing when the account section was never
     * built.
     */
    public void setEffect(String phone) {
        if (null != phoneItem) {
            phoneItem.valueText.setText(phone);
        }
    }

    /**
     * 驱动浏览器打开反馈页
     */
    private String openReportPage() {
        //获取程序最大内存
        String memory = "";
        // Builds the feedback URL and opens it in a browser, then returns the URL. Fixed
        // parameters come from a Bundle, and phone_type is appended separately at the end.
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Converts bytes to whole megabytes. For example, 268435456 bytes gives 256, so memory
        // becomes "256MB".
        Long jvmMaxMemory = maxMemory / 1024 / 1024;
        memory = jvmMaxMemory + "MB";

        //这里首先要获得存放参数信息的Bundle对象
        Bundle bundle = new Bundle();
        bundle.putString("appname", "jianke_app_android");
        bundle.putString("client_ver", Utils.getAppVersion(getContext()).trim());
        bundle.putString("os_ver", Build.VERSION.RELEASE);
        bundle.putString("memory", memory);
        bundle.putString("os_type", "android");

        //拼接反馈url
        String params = "";
        // The base address depends on Configure.isDebugMode. The report route and its trailing &
        // are appended to it.
        String tempStr = (Configure.isDebugMode() ? "http://tw.report.example/zt/web" : "http://zt.report.example");
        String reportHeadUrl = tempStr + "/index.php?r=report/show/index&";
        String reportUrl;
        {
            //尝试获取编码型号
            String deviceName = Build.MODEL;
            //获取手机信息
            String deviceDesc = PhoneTools.getDeviceDesc(new PhoneTools().getDeviceInfo());
            // deviceName defaults to the raw Build.MODEL. It becomes the URL-encoded text "model,
            // description" only when the description is non-empty. If encoding throws, the raw
            // model is kept.
            if (!TextUtils.isEmpty(deviceDesc)) {
                try {
                    deviceName = URLEncoder.encode(Build.MODEL + ", " + deviceDesc, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            StringBuilder sb = new StringBuilder(reportHeadUrl);
            //获得请求的参数字符串
            params = buildQueryString(bundle);
            sb.append(params);

            bundle.putString("phone_type", deviceName);

            //拼接反馈url
            StringBuffer sBuffer = new StringBuffer(sb.toString());
            sBuffer.append("&");
            // The final shape is base + route + "appname=…&client_ver=…&…" in the order
            // bundle.keySet() returns, followed by "&phone_type=" and the device name.
            tempStr = "phone_type" + "=" + bundle.getString("phone_type");
            sBuffer.append(tempStr);
            reportUrl = sBuffer.toString();
        }

        //构造URL对象
        Uri uri = Uri.parse(reportUrl);
        //构造Intent对象
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        //启动浏览器
        getContext().startActivity(intent);
        return reportUrl;
    }

    /**
     * 将bundle参数拼接为查询字符串
     */
    private String buildQueryString(Bundle bundle) {
        // A null bundle gives an empty string. Each value is appended exactly as getString returns
        // it.
        if (bundle == null) {
            return "";
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();

        for (String key : bundle.keySet()) {
            // The first flag puts & only between pairs. For example, keys a and b give "a=1&b=2",
            // one key gives "a=1", and an empty bundle gives "".
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            sb.append(key).append("=").append(bundle.getString(key));
        }

        return sb.toString();
    }

    /**
     * Fades the content column from half to full opacity while it slides up from one own-height
     * below its place, over 350 ms. Only the content column moves; the side strips stay where they
     * are.
     */
    private void playEnterAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        alpha.setDuration(350);
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        trans.setDuration(350);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the finished animation is removed from the column, so the
                // fillAfter state no longer applies.
                contentLayout.clearAnimation();
                contentLayout.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setFillAfter(true);
        contentLayout.startAnimation(set);
    }

    /**
     * These flags drive onBack. exiting is true while the exit animation runs, and exited becomes
     * true when it ends.
     */
    private boolean exiting = false;
    private boolean exited = false;

    /**
     * Reverses the entry animation: the column fades to half opacity and slides down by its own
     * height. Its end callback triggers the second onBack call.
     */
    private void playExitAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
        alpha.setDuration(350);
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        trans.setDuration(350);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set when the animation starts, so a back press during the 350 ms slide is
                // absorbed by onBack instead of starting the animation again.
                exiting = true;
                exited = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exiting = false;
                exited = true;
                contentLayout.clearAnimation();
                contentLayout.setAnimation(null);
                // Hides the side strips before calling back again. That call runs recycleBitmaps,
                // which recycles the bitmaps these views display.
                leftImage.setVisibility(GONE);
                rightImage.setVisibility(GONE);
                // Calls back again with exited now true, so onBack recycles the bitmaps and
                // returns false to let the host remove the page.
                MainActivity.activity.onBackPressed();
            }
        });
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setFillAfter(true);
        contentLayout.startAnimation(set);
    }

    /**
     * Recycles each strip once and clears the field. The null and isRecycled checks make repeat
     * calls harmless.
     */
    private void recycleBitmaps() {
        if (null != leftBitmap && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (null != rightBitmap && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * No results are consumed here, so false is always returned.
     */
    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The first call starts the exit animation and returns true. Calls while it runs return true
     * and do nothing else. The call made from the animation's end recycles the bitmaps and returns
     * false. The tracking click fires on every call.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.设置_主页面_返回, context);
        if (!exiting) {
            if (!exited) {
                playExitAnimation();
            } else {
                recycleBitmaps();
                return false;
            }
        }
        return true;
    }

    /**
     * Lifecycle hooks here do no work and return false.
     */
    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    /**
     * Key events are not handled by this page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Nothing happens when the page is shown.
     */
    public void onPageShow() {

    }

    @Override
    public void onRestore() {
    }

    /**
     * One list row whose layout depends on type: 0 is a section title at the bottom left, 1 is a
     * label with a value text and an arrow, and any other type is a label with a checkbox. Views
     * that a type does not build stay null. For example, labelText is null on type 0 and checkIcon
     * is null on type 1.
     */
    class ItemView extends RelativeLayout {
        private Context context;
        public RelativeLayout container;
        public TextView titleText;
        public TextView labelText;
        public ImageView arrowIcon;
        public TextView valueText;
        public ImageView checkIcon;
        /**
         * Starts true to match the check_on image the checkbox row is created with. setChecked
         * updates both together.
         */
        public boolean checked = true;

        public ItemView(Context context, int type) {
            super(context);
            this.context = context;
            setupLayout(context, type);
        }

        /**
         * Only valid on a checkbox row. Other types leave checkIcon null.
         */
        public void setChecked(boolean isCheck) {
            checked = isCheck;
            if (checked) {
                checkIcon.setImageResource(R.drawable.check_on);
            } else {
                checkIcon.setImageResource(R.drawable.check_off);
            }

        }

        private void setupLayout(Context context, int type) {
            // Horizontal padding of 42 design pixels on both sides, applied to every row type.
            setPadding(Utils.getRealPixel(42), 0, Utils.getRealPixel(42), 0);

            RelativeLayout.LayoutParams lp;
            if (type == 0) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_LEFT);
                lp.addRule(ALIGN_PARENT_BOTTOM);
                // Lifts the title 20 design pixels above the bottom edge, clear of the divider
                // line.
                lp.bottomMargin = Utils.getRealPixel(20);
                titleText = new TextView(context);
                titleText.setTextColor(0xffffffff);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                addView(titleText, lp);
            } else {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.leftMargin = Utils.getRealPixel(20);
                container = new RelativeLayout(context);
                addView(container, lp);

                {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(ALIGN_PARENT_LEFT);
                    lp.addRule(CENTER_VERTICAL);
                    labelText = new TextView(context);
                    labelText.setTextColor(0xffffffff);
                    labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    container.addView(labelText, lp);
                }
                if (type == 1) {
                    {
                        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(ALIGN_PARENT_RIGHT);
                        lp.addRule(CENTER_VERTICAL);
                        arrowIcon = new ImageView(context);
                        // Id 8 is what the value text's LEFT_OF rule refers to, so the value sits
                        // just left of the arrow. The id only needs to be unique within this
                        // container.
                        arrowIcon.setId(8);
                        arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        arrowIcon.setImageResource(R.drawable.login_choose_country_arrow);
                        container.addView(arrowIcon, lp);
                    }

                    {
                        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(CENTER_VERTICAL);
                        lp.addRule(LEFT_OF, 8);
                        // Leaves an 11 dp gap between the value text and the arrow.
                        lp.rightMargin = Utils.dpToPx(11);
                        valueText = new TextView(context);
                        valueText.setTextColor(0xffffffff);
                        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        container.addView(valueText, lp);
                    }
                } else {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(ALIGN_PARENT_RIGHT);
                    lp.addRule(CENTER_VERTICAL);
                    // The negative margin pushes the checkbox 9 dp to the right, into the row's
                    // right padding.
                    lp.rightMargin = Utils.dpToPx(-9);
                    checkIcon = new ImageView(context);
                    checkIcon.setImageResource(R.drawable.check_on);
                    container.addView(checkIcon, lp);
                }
            }

            // A 1-pixel divider along the bottom of every row, whatever its type.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            final View line = new View(context);
            addView(line, lp);
            line.setBackgroundResource(R.drawable.setting_line2);
        }
    }

    /**
     * Start is not handled; this returns false like the other lifecycle hooks.
     */
    @Override
    public boolean onStart() {
        return false;
    }
}
