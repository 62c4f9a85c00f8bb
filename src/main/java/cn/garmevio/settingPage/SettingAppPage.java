/*
 * Builds a settings screen as a vertical page: a translucent top bar with a back button and title,
 * above a scroll view of rows made by the inner ItemView class. Every tappable row and the back
 * button share itemClickListener, which matches the clicked view by identity and opens confirm
 * dialogs, pop pages through MainActivity.activity, an update check, the app market or a feedback
 * page in the browser. The auto-beautify check icon has its own listener, which flips the row's
 * state and writes it through Configure. The background bitmap given to setEffect is shared state:
 * the password page gets a copy, the cache-clearing page gets the same object, and onClose
 * recycles it. A statistics page starts in initViews and ends in onClose.
 */
package cn.garmevio.settingPage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationLinerLayout;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.updateVersion.UpdateAPK;
import cn.garmevio.userCenterPage.ModifyPasswordPage;
import cn.garmevio.userCenterPage.UserPhoneEditPage;
import cn.garmevio.userCenterPage.UserPhonePswCheckPage;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Both constructors build the whole view tree at once, so every row field is set before any
 * listener can fire, except the three account rows, which may stay null.
 */
public class SettingAppPage extends PageAnimationLinerLayout implements IPage {
    public SettingAppPage(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor for layout inflation; attrs only reach the parent class, and the same views are
     * built as in the code constructor.
     */
    public SettingAppPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    //顶部栏
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Top bar height in pixels, worked out once per instance from 50dp.
     */
    private int topBarHeight = Utils.dpToPx(50.0f);
    //设置列表
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * accountItem, changePasswordItem and phoneItem stay null when no phone number is stored; the
     * click listener compares views against them, and a null field never equals a clicked view, so
     * those branches simply never match.
     */
    private ItemView accountItem;
    private ItemView changePasswordItem;
    private ItemView phoneItem;
    private ItemView photoItem;
    private ItemView autoBeautifyItem;
    private ItemView cacheSettingItem;
    private ItemView clearCacheItem;
    private ItemView resetItem;
    private ItemView versionItem;
    private ItemView checkUpdateItem;
    private ItemView rateItem;
    private ItemView feedbackItem;
    private ItemView aboutItem;
    /**
     * One height shared by every row, including group headers and the trailing spacer.
     */
    private int itemHeight = Utils.getRealPixel(90);
    //背景
    private Bitmap backgroundBitmap;

    /**
     * The top bar is added before the scroll view, so the vertical layout puts the bar on top and
     * the scroll view fills the rest of the height. The statistics page started here is ended in
     * onClose.
     */
    private void initViews() {
        ThirdStatistics.startPage(getContext(), "设置");
        setOrientation(LinearLayout.VERTICAL);

        //初始化顶部栏
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        topBar = new RelativeLayout(getContext());
        addView(topBar, topBarParams);
        topBar.setBackgroundColor(0x33000000);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageView(getContext());
        backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        // The back button goes through the shared click listener, which matches v == backButton;
        // its touch listener only dims it while pressed.
        backButton.setOnClickListener(itemClickListener);
        backButton.setOnTouchListener(backTouchListener);
        topBar.addView(backButton, backParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("设置");
        topBar.addView(titleView, titleParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.rightMargin = Utils.getRealPixel(10);

        //设置列表
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        // No scroll bar, no fading edge and no overscroll glow, so the list scrolls with no edge
        // effects over the background image.
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(scrollView, scrollParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, contentParams);
        //账户面板，仅手机号注册的账号显示
        if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
            LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            // Layout 0 makes a header with only titleView, layout 1 a row with label, value and
            // arrow, and layout 2 a row with label and check icon; the boolean adds a divider at
            // the bottom.
            accountItem = new ItemView(getContext(), 0, false);
            accountItem.titleView.setText("账户");
            contentLayout.addView(accountItem, accountParams);
            LinearLayout.LayoutParams changePasswordParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            changePasswordItem = new ItemView(getContext(), 1, true);
            changePasswordItem.labelView.setText("修改密码");
            changePasswordItem.setOnClickListener(itemClickListener);
            contentLayout.addView(changePasswordItem, changePasswordParams);
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            phoneItem = new ItemView(getContext(), 1, false);
            phoneItem.labelView.setText("手机号");
            if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
                phoneItem.valueView.setText(Configure.getPocoPhone());
            }
            phoneItem.setOnClickListener(itemClickListener);
            contentLayout.addView(phoneItem, phoneParams);
        }

        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        photoItem = new ItemView(getContext(), 0, false);
        photoItem.titleView.setText("照片");
        contentLayout.addView(photoItem, photoParams);
        LinearLayout.LayoutParams autoBeautifyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // Only the check icon toggles this setting; the row itself goes to itemClickListener,
        // which has no branch for this row, so tapping the label does nothing.
        autoBeautifyItem = new ItemView(getContext(), 2, false);
        autoBeautifyItem.setOnClickListener(itemClickListener);
        autoBeautifyItem.labelView.setText("自动美化");
        // New check rows always show the on image, so this call is what makes a stored off value
        // visible; it must come after construction, once checkView exists.
        autoBeautifyItem.setChecked(Configure.isAutoBeauty());
        autoBeautifyItem.checkView.setOnClickListener(autoBeautifyClickListener);
        contentLayout.addView(autoBeautifyItem, autoBeautifyParams);

        LinearLayout.LayoutParams cacheSettingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        cacheSettingItem = new ItemView(getContext(), 0, false);
        cacheSettingItem.titleView.setText("缓存设置");
        contentLayout.addView(cacheSettingItem, cacheSettingParams);
        LinearLayout.LayoutParams clearCacheParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        clearCacheItem = new ItemView(getContext(), 1, true);
        clearCacheItem.setOnClickListener(itemClickListener);
        clearCacheItem.labelView.setText("清除缓存");
        contentLayout.addView(clearCacheItem, clearCacheParams);
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        resetItem = new ItemView(getContext(), 1, false);
        resetItem.setOnClickListener(itemClickListener);
        resetItem.labelView.setText("重置");
        contentLayout.addView(resetItem, resetParams);

        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        versionItem = new ItemView(getContext(), 0, false);
        versionItem.titleView.setText("版本");
        // A header row with a click listener; no branch in itemClickListener matches it, so
        // tapping it has no effect.
        versionItem.setOnClickListener(itemClickListener);
        contentLayout.addView(versionItem, versionParams);
        LinearLayout.LayoutParams checkUpdateParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        checkUpdateItem = new ItemView(getContext(), 1, true);
        checkUpdateItem.setOnClickListener(itemClickListener);
        checkUpdateItem.labelView.setText("检查更新");
        contentLayout.addView(checkUpdateItem, checkUpdateParams);
        LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        rateItem = new ItemView(getContext(), 1, true);
        rateItem.setOnClickListener(itemClickListener);
        rateItem.labelView.setText("给个好评");
        contentLayout.addView(rateItem, rateParams);
        LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        feedbackItem = new ItemView(getContext(), 1, true);
        feedbackItem.setOnClickListener(itemClickListener);
        feedbackItem.labelView.setText("问题反馈");
        contentLayout.addView(feedbackItem, feedbackParams);
        LinearLayout.LayoutParams aboutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        aboutItem = new ItemView(getContext(), 1, false);
        aboutItem.setOnClickListener(itemClickListener);
        aboutItem.labelView.setText("关于");
        contentLayout.addView(aboutItem, aboutParams);

        //留出空位
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // An untitled header row at the end adds one row of empty space below the last item.
        ItemView item = new ItemView(getContext(), 0, false);
        item.setOnClickListener(itemClickListener);
        contentLayout.addView(item, spaceParams);
    }

    /**
     * A null or recycled bitmap falls back to the app_bg resource and leaves backgroundBitmap as
     * it was. A usable bitmap is kept and recycled in onClose, so the caller must not use it after
     * the page closes.
     */
    public void setEffect(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            backgroundBitmap = bitmap;
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        } else {
            setBackgroundResource(R.drawable.app_bg);
        }
    }

    /**
     * One row of the list in one of three shapes chosen by the layout argument; which view fields
     * are non-null depends on that shape.
     */
    class ItemView extends RelativeLayout {
        public TextView titleView;
        public TextView labelView;
        public TextView valueView;
        public ImageView checkView;
        /**
         * Content and divider are inset by contentMargin, 15dp plus 18dp, so 33dp from the left
         * edge, while headers use only the 15dp leftPadding.
         */
        private int leftPadding = Utils.dpToPx(15.0f), contentMargin = leftPadding + Utils.dpToPx(18.0f), arrowMargin = Utils.dpToPx(23.0f);
        /**
         * Starts true to match the check_on image that initLayout sets on new check rows.
         */
        public boolean checked = true;
        public boolean showLine = false;
        private Context context;
        public RelativeLayout contentLayout;
        public ImageView lineView;
        public ImageView arrowView;

        /**
         * @param layout 0：分组标题，1：带箭头的选项，其他：带勾选框的选项
         */
        public ItemView(Context context, int layout, boolean withLine) {
            // showLine must be set before initLayout runs, because initLayout reads it to decide
            // on the divider.
            super(context);
            this.context = context;
            showLine = withLine;
            initLayout(context, layout);
        }

        /**
         * Call only on rows built with a layout other than 0 or 1; only those have a checkView,
         * and on others this throws a NullPointerException.
         */
        public void setChecked(boolean value) {
            checked = value;
            if (checked) {
                checkView.setImageResource(R.drawable.check_on);
            } else {
                checkView.setImageResource(R.drawable.check_off);
            }
        }

        /**
         * Header rows get no background and no contentLayout; all other rows get a selector
         * background from Utils.newSelector, a label, and then an arrow with value text or a check
         * icon.
         */
        private void initLayout(Context context, int layout) {
            if (layout == 0) {
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleParams.leftMargin = leftPadding;
                titleParams.bottomMargin = Utils.dpToPx(10.0f);
                titleView = new TextView(context);
                titleView.setTextColor(Color.argb(153, 255, 255, 255));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                addView(titleView, titleParams);
            } else {
                // The two translucent white drawables give the row its touch feedback through
                // Utils.newSelector.
                setBackgroundDrawable(Utils.newSelector(context, new ColorDrawable(Color.argb(200, 255, 255, 255)), new ColorDrawable(Color.argb(155, 255, 255, 255))));
                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                contentParams.leftMargin = contentMargin;
                contentLayout = new RelativeLayout(context);
                addView(contentLayout, contentParams);
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
                labelView = new TextView(context);
                labelView.setTextColor(0xff535f56);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contentLayout.addView(labelView, labelParams);
                if (layout == 1) {
                    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    arrowParams.rightMargin = Utils.dpToPx(23.0f);
                    arrowView = new ImageView(context);
                    // The arrow gets id 8 so the value text can be placed with LEFT_OF 8;
                    // RelativeLayout resolves that rule among siblings in this row's
                    // contentLayout, so each row reusing the same id does not clash.
                    arrowView.setId(8);
                    arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    arrowView.setImageResource(R.drawable.setting_arrow);
                    contentLayout.addView(arrowView, arrowParams);
                    RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    valueParams.addRule(RelativeLayout.LEFT_OF, 8);
                    valueParams.rightMargin = Utils.dpToPx(11.0f);
                    // Value text sits just left of the arrow and stays empty unless set, as the
                    // phone row does with the stored number.
                    valueView = new TextView(context);
                    valueView.setTextColor(0x7f535f56);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    contentLayout.addView(valueView, valueParams);
                } else {
                    RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    checkParams.rightMargin = Utils.dpToPx(6.0f);
                    checkView = new ImageView(context);
                    checkView.setImageResource(R.drawable.check_on);
                    contentLayout.addView(checkView, checkParams);
                }

                // The divider is one pixel high at the bottom of the row, inset by contentMargin
                // so it lines up with the labels rather than the screen edge.
                if (showLine) {
                    RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    lineParams.leftMargin = contentMargin;
                    lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lineView = new ImageView(context);
                    lineView.setScaleType(ImageView.ScaleType.FIT_XY);
                    lineView.setImageResource(R.drawable.setting_line);
                    addView(lineView, lineParams);
                }
            }
        }

    }

    /**
     * Turning the setting on is tracked and may need confirmation; turning it off is neither
     * tracked nor confirmed. The final saveConfig after the branch runs at once on every path, and
     * in the prompt path it runs before the user answers, which is why the confirm handler sets
     * and saves the value itself.
     */
    private NoDoubleClickListener autoBeautifyClickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            // The listener acts only when the clicked view is this row's check icon.
            if (autoBeautifyItem != null && autoBeautifyItem.checkView != null && autoBeautifyItem.checkView == v) {
                if (!autoBeautifyItem.checked) {
                    TongJi.trackEvent("首页/个人信息/头像/昵称/设置/自动美化");
                    //可用内存不足128MB时先提示
                    if ((Runtime.getRuntime().maxMemory() / (1024 * 1024)) < 128) {
                        new UIAlertViewDialog(getContext())
                                .setTitle("温馨提示")
                                .setMessage("亲的手机型号配置较低，设置自动美化可能会崩溃哦！是否设置？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling leaves the check off and the setting
                                        // unchanged, since only this handler switches it on in the
                                        // low-memory path.
                                        dialog.dismiss();
                                        autoBeautifyItem.setChecked(true);
                                        Configure.setAutoBeauty(true);
                                        Configure.saveConfig(getContext());
                                    }
                                }).create().show();
                    } else {
                        autoBeautifyItem.setChecked(true);
                        Configure.setAutoBeauty(true);
                    }
                } else {
                    autoBeautifyItem.setChecked(false);
                    Configure.setAutoBeauty(false);
                }
                Configure.saveConfig(getContext());
            }
        }
    };

    /**
     * Dispatch relies on view identity; a row with no matching branch, such as the headers and the
     * spacer, is ignored.
     */
    private NoDoubleClickListener itemClickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == changePasswordItem) {
                //修改密码
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/修改密码");
                // The password page gets its own mutable ARGB_8888 copy, so recycling this page's
                // bitmap in onClose does not affect it; with no background it gets null.
                ModifyPasswordPage userCenterSetPasswordPage = new ModifyPasswordPage(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
                MainActivity.activity.showTaggedPopPage(userCenterSetPasswordPage, ModifyPasswordPage.class.getSimpleName());
            } else if (v == phoneItem) {
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/手机号");
                // The phone row exists only when a number is stored, but the number is checked
                // again here, and the toast covers the case where it is empty.
                if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
                    // A snapshot of this page is used as the dialog backdrop.
                    Bitmap bmp = Utils.captureView(SettingAppPage.this);
                    CustomDialog customDialog = new CustomDialog(getContext(), bmp, "是否更换手机号?", "取消", "更换", new CustomDialog.Listener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            // The whole activity is captured and tinted to make the next page's
                            // background; the cast needs the page's context to be an Activity.
                            Bitmap bmp = Utils.tintBitmap(Utils.captureActivityBitmap((Activity) getContext()), 0x807f9382, 0xb37f9382);
                            UserPhonePswCheckPage userPhonePswCheckPage = new UserPhonePswCheckPage(getContext(), bmp);
                            // The check page gets the stored phone and uid; the callback writes
                            // the new number into the phone row if that row and its value text
                            // exist.
                            userPhonePswCheckPage.setData(Configure.getPocoPhone(), Configure.getPocoUid());
                            userPhonePswCheckPage.setEditPhoneCallBack(new UserPhoneEditPage.EditPhoneCallBack() {
                                @Override
                                public void onPhoneChanged(String phone) {
                                    //更新手机号
                                    if (phoneItem != null && phoneItem.valueView != null) {
                                        phoneItem.valueView.setText(phone);
                                    }
                                }
                            });
                            MainActivity.activity.showTaggedPopPage(userPhonePswCheckPage, UserPhonePswCheckPage.class.getSimpleName());
                        }
                    });
                    // The dialog is pushed as a tagged pop page under its simple class name.
                    MainActivity.activity.showTaggedPopPage(customDialog, CustomDialog.class.getSimpleName());
                } else {
                    Toast.makeText(getContext(), "不是手机号注册账号，无法更改手机号登录", Toast.LENGTH_SHORT).show();
                }
            } else if (v == clearCacheItem) {
                //清除缓存
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/清除缓存");
                Bitmap bmp = Utils.captureView(SettingAppPage.this);
                CustomDialog customDialog = new CustomDialog(getContext(), bmp, "注意！此功能会将所有\n已下载过的素材清除。", "取消", "确认清除", new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Clear and reset differ only in the second argument to startClearing,
                        // false here and true for reset; both pass backgroundBitmap itself, not a
                        // copy.
                        CacheClearLoadingPage cacheClearLoadingPage = new CacheClearLoadingPage(getContext());
                        cacheClearLoadingPage.startClearing(backgroundBitmap, false);
                        cacheClearLoadingPage.setRecly(false);
                        MainActivity.activity.showTaggedPopPage(cacheClearLoadingPage, CacheClearLoadingPage.class.getSimpleName());
                    }
                });
                MainActivity.activity.showTaggedPopPage(customDialog, CustomDialog.class.getSimpleName());
            } else if (v == resetItem) {
                //重置
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/重置");
                Bitmap bmp = Utils.captureView(SettingAppPage.this);
                CustomDialog customDialog = new CustomDialog(getContext(), bmp, "注意！此功能会将所有\n已下载过的素材清除\n并将素材恢复到初始状态。", "取消", "重置", new CustomDialog.Listener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        CacheClearLoadingPage cacheClearLoadingPage = new CacheClearLoadingPage(getContext());
                        cacheClearLoadingPage.startClearing(backgroundBitmap, true);
                        cacheClearLoadingPage.setRecly(false);
                        MainActivity.activity.showTaggedPopPage(cacheClearLoadingPage, CacheClearLoadingPage.class.getSimpleName());
                    }
                });
                MainActivity.activity.showTaggedPopPage(customDialog, CustomDialog.class.getSimpleName());
            } else if (v == checkUpdateItem) {
                //检查更新
                UpdateAPK.setActivityContext(getContext());
                UpdateAPK.checkUpdate(getContext(), true, null);
            } else if (v == rateItem) {
                //给个好评
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/给个好评");
                ThirdStatistics.startPage(getContext(), "给个好评");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                // If no app handles this market details intent, startActivity throws, the toast is
                // shown, and the started statistics page is not ended.
                Uri rateUri = Uri.parse("market://details?id=cn.garmevio.janeplus");
                rateIntent.setData(rateUri);
                try {
                    getContext().startActivity(rateIntent);
                    ThirdStatistics.endPage(getContext(), "给个好评");
                } catch (Exception e) {
                    Toast.makeText(
                            getContext(), "未安装浏览器,打开错误!",
                            200).show();
                }
            } else if (v == feedbackItem) {
                //问题反馈
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/问题反馈");
                ThirdStatistics.startPage(getContext(), "问题反馈");
                // The browser check comes first, because openFeedbackPage starts a view intent
                // with no error handling of its own.
                if (Utils.isBrowserAvailable(getContext())) {
                    openFeedbackPage();
                    ThirdStatistics.endPage(getContext(), "问题反馈");
                } else {
                    Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            } else if (v == aboutItem) {
                //关于
                TongJi.trackEvent("首页/个人信息/头像/昵称/设置/关于");
                // The about page gets a null background and is pushed untagged.
                AboutPage aboutPage = new AboutPage(getContext(), null);
                MainActivity.activity.showPopPage(aboutPage);
            } else if (v == backButton) {
                MainActivity.activity.onBackPressed();
            }
        }
    };

    /**
     * Returns false on every event, so the click listener still receives the tap after the alpha
     * change.
     */
    private View.OnTouchListener backTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1f);
                }
            }
            return false;
        }
    };

    @Override
    public boolean onBack() {
        return tryExit();
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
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
    public void onClose() {
        // Recycles only a bitmap that setEffect stored; the cache-clearing page received this same
        // object, while the password page holds its own copy.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Ends the statistics page started in initViews.
        ThirdStatistics.endPage(getContext(), "设置");
    }

    public void onReturn() {

    }

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 打开信息反馈页面
     */
    private String openFeedbackPage() {
        // Heap limit in whole megabytes with a suffix, e.g. 256MB. Bundle values become the query
        // through buildQueryString, the debug flag picks the base address, phone_type is appended
        // on its own, and the finished address is opened in a view intent and returned.
        String memory = Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB";
        Bundle arg = new Bundle();
        arg.putString("appname", "jianke_app_android");
        arg.putString("client_ver", Utils.getAppVersion(getContext()).trim());
        arg.putString("os_ver", Build.VERSION.RELEASE);
        arg.putString("memory", memory);
        arg.putString("os_type", "android");
        String baseUrl = "http://feedback.example/index.php?r=report/show/index&";
        // In debug mode the test server's address replaces the base.
        if (Configure.isDebugMode()) {
            baseUrl = "http://test.feedback.example/zt/web/index.php?r=report/show/index&";
        }
        //加入手机型号
        String phoneType = Build.MODEL; //手机型号
        // With a non-empty device description, phoneType becomes the URL-encoded text model,
        // comma, description; with an empty one, or if encoding throws, it stays the raw
        // Build.MODEL.
        String brand = PhoneTools.getDeviceDesc(new PhoneTools().getDeviceInfo());
        if (!TextUtils.isEmpty(brand)) {
            try {
                phoneType = URLEncoder.encode(Build.MODEL + ", " + brand, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The query is built before phone_type goes into the bundle, so it is absent from that
        // query and appears only once, via the manual append below.
        String url = baseUrl + buildQueryString(arg);
        arg.putString("phone_type", phoneType);
        StringBuffer buffer = new StringBuffer(url);
        buffer.append("&")
                .append("phone_type").append("=").append(arg.getString("phone_type"));
        Uri uri = Uri.parse(buffer.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
        return buffer.toString();
    }

    /**
     * Joins each key and its string value as key=value with & between them, in keySet iteration
     * order; values go in as stored, with no encoding. A null or empty bundle gives an empty
     * string, and two keys a=1 and b=2 give a=1&b=2 in whatever order keySet returns them.
     */
    private String buildQueryString(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(key + "=" + bundle.getString(key));
        }
        return sb.toString();
    }

}
