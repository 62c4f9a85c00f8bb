/*
 * Builds a full-screen personal-information page in code: a translucent top bar with back and
 * settings buttons sits over a scroll view of rows for the user's profile, cloud album and points,
 * plus a logout button. The constructor's initView builds the views and registers with EventBus.
 * onShow then fills the points row from a cached UserInfo and, after a login check, asks
 * UserInfoLoader for fresh data through one-shot listeners that clear themselves once called. One
 * NoDoubleClickListener routes each tappable row and button to a pop page or dialog on
 * MainActivity.activity, and a sticky EventBus subscription keeps the points label and its stored
 * value in step. onClose undoes initView's side effects, so each built page should be closed once.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.apiManage.wapDuty.WapDutyRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.myShare.WelcomeLoginPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.settingPage.SettingAppPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPage so MainActivity can drive it through lifecycle and key callbacks; only onBack
 * and onClose do any work here.
 */
public class UserInfoManagerPage extends FrameLayout implements IPage {

    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView settingButton;
    private LinearLayout contentLayout;
    private ItemView myInfoItem;
    private ItemView cloudAlbumItem;
    private ItemView integralItem;
    private TextView logoutButton;

    private int topBarHeight = Utils.dpToPx(50.0F);
    private int headerHeight = Utils.dpToPx(100.0F);

    private int avatarSize = Utils.dpToPx(80.0F);
    /**
     * Row heights come from Utils.getRealPixel while the top bar uses dpToPx, so the rows and the
     * bar scale by different rules.
     */
    private int itemHeight = Utils.getRealPixel(90);
    private int serviceItemHeight = Utils.getRealPixel(95);

    private int paddingLarge = Utils.dpToPx(20.0F);
    private int paddingMedium = Utils.dpToPx(15.0F);
    private int paddingSmall = Utils.dpToPx(13.0F);

    protected ImageLoader imageLoader;
    /**
     * Snapshot from UserInfoManager.buildUserInfo(), rebuilt after each loader or bind callback;
     * openBindPage reads its userId, so it must be non-null by the time that runs.
     */
    private UserInfo userInfo;
    /**
     * Holds the head-icon path read in initView; onBack compares it with the current stored value
     * to tell whether the icon changed while this page was open.
     */
    private String savedUserId;

    /**
     * Set by the host through setOnBackClickListener; every use checks for null, so a page without
     * one just skips the notifications.
     */
    private OnBackClickListener backClickListener;

    /**
     * Handed to EditHeadIconImgPage. Only onPathChanged acts: with no network it deletes the file
     * at the reported path and shows a toast.
     */
    private OnBackClickListener defaultBackListener = new OnBackClickListener() {
        @Override
        public void onPathChanged(boolean isCover, String value) {
            if (!NetWorkUtils.isNetworkAvailable(getContext())){
                FileUtils.deleteFileByPath(value);
                ToastUtils.showToast(getContext(), "无网络连接");
            }
        }
        @Override
        public void onValueChanged(boolean isCover, String oldValue, String newValue) {

        }
        @Override
        public void onUpdated() {

        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhotoPickerPage.OnChooseImageListener imageChooseListener  = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onChoose(String folderPath, String[] files, StyleBean styleBean) {
            // Only the first chosen file is used; a null or empty array passes null to the edit
            // page.
            String filePath = files != null && files.length > 0 ? files[0] : null;
            // The picker is closed before the screenshot is taken, so the capture is made without
            // the picker on top.
            MainActivity.activity.closeCurrentPopPage();
            Bitmap bitmap = Utils.captureActivityBitmap((Activity)getContext());
            // The capture gets the same two tint colours used for every backdrop in this file
            // before it goes to the edit page together with editMode.
            bitmap = Utils.tintBitmap(bitmap, 0x807F9382, 0xB37F9382);
            EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), filePath, bitmap, editMode, defaultBackListener);
            MainActivity.activity.showTaggedPopPage(page, EditHeadIconImgPage.class.getSimpleName());
        }
    };
    private Bitmap backgroundBitmap;
    private int editMode = -1;

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            // One listener serves every tappable view and dispatches by identity;
            // NoDoubleClickListener decides which taps reach onValidClick.
            if (view == backButton){
                MainActivity.activity.onBackPressed();
            }else if (view == settingButton){
                // 行为统计：点击 【我的】 -> 【设置】
                TongJi.SensorsData.trackClick(R.string.作品集_头像_点击头像_设置,getContext());
                SettingAppPage page = new SettingAppPage(getContext());
                Bitmap bitmap = Utils.captureActivityBitmap((Activity)getContext());
                // Only a live capture is tinted; a null or recycled capture is passed to setEffect
                // unchanged.
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap = Utils.tintBitmap(bitmap,0x807F9382, 0xB37F9382);
                }
                page.setEffect(bitmap);
                MainActivity.activity.showTaggedPopPage(page, SettingAppPage.class.getSimpleName());
            }else if (view == myInfoItem){
                // 行为统计：点击 【我的】 -> 【我的资料】
                TongJi.SensorsData.trackClick(R.string.作品集_头像_点击头像_我的资料,getContext());
                // The new page gets a mutable ARGB_8888 copy rather than the page's own bitmap,
                // because onClose recycles backgroundBitmap; with no usable bitmap it gets null.
                MainActivity.activity.showPopPage(new UserMaterialPage(getContext(),backgroundBitmap != null && !backgroundBitmap.isRecycled() ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null));
            }else if (view == cloudAlbumItem){
                // A non-empty stored phone number is the gate: users who have one open the cloud
                // album, and the rest are sent to the bind page.
                if (!TextUtils.isEmpty(Configure.getPocoPhone())){
                    // 行为统计：点击 【我的】 -> 【云相册】
                    TongJi.SensorsData.trackClick(R.string.作品集_头像_点击头像_云相册,getContext());
                    TongJi.trackEvent("首页/个人信息/云相册");


                    Bitmap bitmap = Utils.captureActivityBitmap((Activity)getContext());
                    Drawable dr = new BitmapDrawable(bitmap);
                    // The capture is also stored in slot 0 of the page arguments kept under key
                    // 20, and any bitmap already there is recycled first, so repeated visits do
                    // not pile up old captures.
                    Object[] pageArgs = MainActivity.activity.getPageArgs(20);
                    if(pageArgs != null)
                    {
                        if(pageArgs[0] != null)
                        {
                            ((Bitmap)pageArgs[0]).recycle();
                        }
                        pageArgs[0] = null;
                        pageArgs[0] = bitmap;
                    }
                    // The drawable and pageArgs[0] share one bitmap, so recycling that slot later
                    // also invalidates the drawable given to the album.
                    MainActivity.activity.showCloudAlbumMain(dr);

                    // This page closes itself once the album is shown.
                    MainActivity.activity.closePopPage(UserInfoManagerPage.this);
                }
                else{
                    openBindPage(cloudAlbumItem);
                }
            }else if (view == integralItem){
                // 行为统计：点击 【我的】 -> 【积分】
                TongJi.trackEvent("首页/个人信息/积分");
                TongJi.SensorsData.trackClick(R.string.作品集_头像_点击头像_积分,getContext());

                IntegralPage page = new IntegralPage(getContext());
                // The request string is built from a freshly built UserInfo rather than the cached
                // userInfo field, so it uses the latest stored userId and access token.
                String params = WapDutyRequest.requestUserInfo(UserInfoManager.buildUserInfo().userId, UserInfoManager
                        .buildUserInfo().accessToken);
                // IntegralPage gets the current screen capture and the request string in a single
                // loadContent call before it is shown.
                page.loadContent(Utils.captureActivityBitmap((Activity)getContext()), params);
                MainActivity.activity.showPopPage(page);
            }else if (view == logoutButton){
                // Nothing happens on cancel; all logout work is in the positive button's handler.
                new UIAlertViewDialog(getContext()).setMessage("是否退出登录?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 行为统计：点击 【我的】 -> 【注销】
                        TongJi.SensorsData.trackClick(R.string.作品集_头像_点击头像_退出登录,getContext());

                        dialog.dismiss();
                        // The head-icon and cover images are removed from the image loader's disc
                        // cache by their stored paths, and empty paths are skipped.
                        String headIconPath = Configure.getPocoHeadIcon();
                        if (!TextUtils.isEmpty(headIconPath)){
                            imageLoader.getDiscCache().remove(headIconPath);
                        }
                        String coverPath = Configure.getPocoCoverIcon();
                        if (!TextUtils.isEmpty(coverPath)){
                            imageLoader.getDiscCache().remove(coverPath);
                        }
                        // Profile fields are blanked and the configuration is saved before the
                        // login info is cleared; goBack then leaves the page.
                        Configure.setPocoIntegral("");
                        Configure.setPocoArea("");
                        Configure.setPocoSex("");
                        Configure.setPocoBirthday("");

                        Configure.saveConfig(getContext());
                        ShareManager.clearLoginInfo(getContext());

                        MainActivity.activity.goBack();
                    }
                }).create().show();
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the back or settings icon to half opacity on press and restores it on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                if (v == backButton){
                    backButton.setAlpha(0.5f);
                }else if (v == settingButton){
                    settingButton.setAlpha(0.5f);
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                if (v == backButton){
                    backButton.setAlpha(1.0f);
                }else if (v == settingButton){
                    settingButton.setAlpha(1.0f);
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    public UserInfoManagerPage(Context context, Bitmap bitmap) {
        super(context);
        // The bitmap must be assigned before initView, which tints it and uses it as the page
        // background.
        backgroundBitmap = bitmap;
        initView();
    }

    /**
     * With this constructor and the next one, backgroundBitmap stays null, so the background
     * depends on what tintBitmap returns for null; a null result selects R.drawable.app_bg.
     */
    public UserInfoManagerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserInfoManagerPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the whole view tree and registers with EventBus last. The order matters: the sticky
     * onIntegralChange subscription can be delivered during register and writes to integralItem,
     * so that row must already exist. Calling initView again without onClose would make EventBus
     * reject the second registration of the same subscriber.
     */
    public void initView() {
        ThirdStatistics.startPage(getContext(),"个人信息首页");
        // 行为统计：我的资料页面
        TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_我的资料,getContext());
        // Read before anything can change it, so onBack can detect a changed head icon.
        savedUserId = Configure.getPocoHeadIcon();

        userInfo = UserInfoManager.buildUserInfo();

        // Uses the ImageLoader singleton unless imageLoader is already set; logout relies on it
        // for disc-cache removal.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // The background field is replaced by its tinted result. If that result is null or already
        // recycled, the app background resource is used instead.
        backgroundBitmap = Utils.tintBitmap(backgroundBitmap,0x807F9382, 0xB37F9382);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }else {
            setBackgroundResource(R.drawable.app_bg);
        }

        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,topBarHeight);
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        topBar = new RelativeLayout(getContext());
        // An empty click listener makes the bar clickable, so it consumes taps on its blank area.
        topBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addView(topBar,layoutParams);
        topBar.setBackgroundColor(0x33000000);

        // 返回
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageView(getContext());
        backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        topBar.addView(backButton,backButtonParams);

        // 标题
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        titleText.setTextColor(Color.WHITE);
        titleText.setText("个人信息");
        topBar.addView(titleText,titleTextParams);

        // 设置
        RelativeLayout.LayoutParams settingButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        settingButtonParams.rightMargin = Utils.dpToPx(10);
        settingButton = new ImageView(getContext());
        settingButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        settingButton.setImageResource(R.drawable.setting_icon);
        settingButton.setOnClickListener(clickListener);
        settingButton.setOnTouchListener(touchListener);
        topBar.addView(settingButton,settingButtonParams);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The scroll view starts below the top bar through topMargin, so the two children never
        // overlap in this FrameLayout.
        layoutParams.topMargin = topBarHeight;
        ScrollView scrollView = new ScrollView(getContext());
        addView(scrollView,layoutParams);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, contentParams);

        // 我的
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        // The first row and the logout button get a top margin of getRealPixel(40) to separate the
        // groups.
        itemParams.topMargin = Utils.getRealPixel(40);
        myInfoItem = new ItemView(getContext(), ItemView.MODE_NORMAL_VALUE, true);
        myInfoItem.setOnClickListener(clickListener);
        myInfoItem.nameView.setText("我的资料");
        contentLayout.addView(myInfoItem,itemParams);

        // title
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                serviceItemHeight);
        // The service header is a caption-only ItemView with no click listener. In MODE_SERVICE
        // only titleView is created, so nameView and valueView stay null on it.
        ItemView servieView = new ItemView(getContext(), ItemView.MODE_SERVICE, false);
        servieView.titleView.setText("增值服务");
        contentLayout.addView(servieView,itemParams);
        // 云相册
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        cloudAlbumItem = new ItemView(getContext(), ItemView.MODE_NORMAL_VALUE, true);
        cloudAlbumItem.setOnClickListener(clickListener);
        cloudAlbumItem.nameView.setText("云相册");
        contentLayout.addView(cloudAlbumItem,itemParams);
        // 积分
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        // This row has no divider, and its valueView receives the points value from showNickName
        // and onIntegralChange.
        integralItem = new ItemView(getContext(), ItemView.MODE_NORMAL_VALUE, false);
        integralItem.setOnClickListener(clickListener);
        integralItem.nameView.setText("积分");
        contentLayout.addView(integralItem,itemParams);
        // 退出登录
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        itemParams.topMargin = Utils.getRealPixel(40);
        // A bottom margin of one itemHeight leaves scrollable space after the last control.
        itemParams.bottomMargin = itemHeight;
        logoutButton = new TextView(getContext());
        // Uses the same pressed and normal selector as the ItemView rows, so the button reads as
        // one more row.
        logoutButton.setBackgroundDrawable(Utils.newSelector(getContext(),new ColorDrawable(0xB2FFFFFF),new ColorDrawable(Integer.MAX_VALUE)));
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setText("退出登录");
        logoutButton.setTextColor(0xFF535F56);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        logoutButton.setOnClickListener(clickListener);
        contentLayout.addView(logoutButton,itemParams);

        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Callbacks a host uses to learn about changes made from this page. In the bind-failure path,
     * the call with true carries head-icon paths and the call with false carries cover paths, and
     * one onUpdated follows the pair.
     */
    public interface OnBackClickListener{
        void onPathChanged(boolean isCover,String value);
        void onValueChanged(boolean isCover, String oldValue, String newValue);
        void onUpdated();
    }

    public void setOnBackClickListener(OnBackClickListener backClickListener){
        this.backClickListener = backClickListener;
    }

    /**
     * Shows cached data at once, then fetches fresh data only if already logged in. When the user
     * is not logged in, checkLogin opens the login page, and its success callback performs the
     * same fetch.
     */
    public void onShow() {
        refreshUserInfo(userInfo);
        if (checkLogin()){
            getAllUserInfos();
        }
    }

    public boolean checkLogin(){
        boolean isLogin = true;
        // When ensureQqLogin fails, the welcome login page is shown and false is returned, so
        // onShow skips the fetch until login succeeds.
        if(!ShareManager.ensureQqLogin()){
            WelcomeLoginPage loginPage = new WelcomeLoginPage(getContext());
            loginPage.setOnLoginListener(new AbsOnLoginListener(getContext()){
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    getAllUserInfos();
                    // After a login, the portfolios for the new uid are also reloaded into
                    // UserInfoManager.portfolios.
                    UserInfoManager.portfolios = PortfolioAndPlazaParse.loadPortfolios(UserInfoManagerPage.this.getContext(), Configure.getPocoUid());
                }
            });
            MainActivity.activity.showTaggedPopPage(loginPage, WelcomeLoginPage.class.getSimpleName());
            isLogin = false;
        }
        return isLogin;
    }

    private void getAllUserInfos() {
        // Does nothing without a loader instance. The listener removes itself after its first
        // callback, so each call gives one refresh, and a later call replaces any pending
        // listener.
        if (UserInfoLoader.getInstance() != null){
            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String userSpace, String userName) {
                    // userInfo is rebuilt from stored data before being shown, so the points row
                    // reflects the stored values at the time of this callback.
                    userInfo = UserInfoManager.buildUserInfo();
                    refreshAvatar(userSpace, userName, false);
                    showNickName(userInfo);
                    UserInfoLoader.getInstance().setUserInfoListener(null);
                }
            });
            String pocoId = Configure.getPocoUid();
            String accessToken = Configure.getPocoAccessToken();
            UserInfoLoader.getInstance().updateUserInfo(pocoId, accessToken);
        }
    }

    /**
     * Passes the avatar URL as both paths to refreshAvatar with needWrite true, then shows points
     * from the same object; a null UserInfo gives null paths and an empty points label.
     */
    private void refreshUserInfo(UserInfo newUserInfo) {
        String nickName = null;
        if (newUserInfo != null){
            nickName = newUserInfo.avatarUrl;
        }
        refreshAvatar(nickName, nickName, true);
        showNickName(newUserInfo);
    }

    /**
     * Writes userInfo.credit into the points row's value; a null UserInfo or empty credit shows an
     * empty string.
     */
    private void showNickName(UserInfo userInfo) {
        String nickName = "";

        if (userInfo != null && !TextUtils.isEmpty(userInfo.credit)){
            nickName = userInfo.credit;
        }
        integralItem.valueView.setText(nickName);
    }

    private void refreshAvatar(String oldPath,String newPath,boolean needWrite) {
    }

    /**
     * Requires userInfo to be non-null, because its userId is passed to the register page.
     */
    private void openBindPage(View view){
        RegisterLoginPage registerLoginPage = new RegisterLoginPage(getContext());
        registerLoginPage.setTipTv("使用云相册需注册美人通行证");
        registerLoginPage.setWithHead(true);
        registerLoginPage.setUserId(userInfo.userId);
        MainActivity.activity.showPopPage(registerLoginPage);
        registerLoginPage.setBindCallback(new BindCallback() {
            @Override
            public void onSuccess() {
                // On a successful bind, the points label is refreshed from rebuilt data and an
                // integral income for relating a mobile phone is requested.
                userInfo = UserInfoManager.buildUserInfo();
                showNickName(userInfo);
                // 关联手机增加积分
                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.RelateMobilePhone);
            }

            @Override
            public void onFailure() {
                // The head-icon and cover paths are read before the refresh, so the one-shot
                // listener can report old and new values side by side.
                final String oldPath = Configure.getPocoHeadIcon();
                final String coverPath = Configure.getPocoCoverIcon();
                UserInfoLoader.getInstance().setUserUpdateListener(new UserInfoLoader.UpdateListener() {
                    @Override
                    public void onUpdated() {
                        userInfo = UserInfoManager.buildUserInfo();
                        if (backClickListener != null){
                            // The head-icon pair is reported as (old path, avatarUrl) and the
                            // cover pair as (cover path, userSpace), followed by one onUpdated.
                            backClickListener.onValueChanged(true, oldPath, userInfo.avatarUrl);
                            backClickListener.onValueChanged(false, coverPath, userInfo.userSpace);
                            backClickListener.onUpdated();
                        }
                        showNickName(userInfo);
                        UserInfoLoader.getInstance().setUserUpdateListener(null);
                    }
                });
                String pocoId = Configure.getPocoUid();
                String accessToken = Configure.getPocoAccessToken();
                UserInfoLoader.getInstance().updateUserInfo(pocoId, accessToken);
            }
        });
    }

    /**
     * Sticky delivery on the main thread means an IntegralEvent posted before registration is
     * applied as soon as the page registers, and the label update always runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent event) {
        boolean isAdd = event.isIncome;
        int value = event.points;
        Log.d("UserInfoManagerPage",
                "onIntegralChange: the value = " + value + ", isAdd = " + isAdd);
        // An income event adds its points to the stored total, treating an empty store as 0; any
        // other event replaces the total with its points. For example, a stored "120" with an
        // income of 30 becomes "150", and a non-income event of 30 sets "30". A stored string that
        // is not a decimal integer makes Integer.parseInt throw NumberFormatException.
        String flagPoint = isAdd ? (TextUtils.isEmpty(Configure.getPocoIntegral()) ? "0" : Configure.getPocoIntegral()) : "0";
        int old = isAdd ? Integer.parseInt(flagPoint): 0;
        Configure.setPocoIntegral(String.valueOf(old + value));
        // The total is saved right away, so it persists even if the page closes next.
        Configure.saveConfig(getContext());
        integralItem.valueView.setText(Configure.getPocoIntegral());
    }

    @Override
    public boolean onBack() {
        // 行为统计：返回
        TongJi.SensorsData.trackClick(R.string.作品集_头像_返回, this.getContext());
        if (backClickListener != null){
            // The head-icon change is reported only when the current path differs from the one
            // read in initView, and a null savedUserId skips the check. onUpdated is sent whenever
            // a listener is set, and the method returns false in every case.
            if (savedUserId != null && !savedUserId.equals(Configure.getPocoHeadIcon())){
                backClickListener.onValueChanged(true, savedUserId, Configure.getPocoHeadIcon());
            }
            backClickListener.onUpdated();
        }
        return false;
    }

    /**
     * These remaining lifecycle and key hooks do nothing and return false.
     */
    @Override
    public boolean onStart() {
        return false;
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
    public void onClose() {
        // The background drawable is detached before the bitmap is recycled, so the view never
        // draws a recycled bitmap.
        setBackgroundDrawable(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Clears both loader listeners so that pending loader callbacks no longer reach this
        // closed page.
        if (UserInfoLoader.getInstance() != null){
            UserInfoLoader.getInstance().setUserInfoListener(null);
            UserInfoLoader.getInstance().setUserUpdateListener(null);
        }
        // Pairs with the register call at the end of initView.
        EventBus.getDefault().unregister(this);
        ThirdStatistics.endPage(getContext(),"个人信息首页");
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
    public boolean onDestroy() {
        return false;
    }

    /**
     * A row whose children depend on mode. MODE_SERVICE builds only a caption, MODE_NORMAL_VALUE
     * builds a name, value and arrow, MODE_BADGE builds a name, a dot badge and an arrow, and any
     * other mode builds a name and a check mark.
     */
    class ItemView extends RelativeLayout
	{
		public static final int MODE_NORMAL_VALUE = 1;
		public static final int MODE_BADGE = 2;
		public static final int MODE_SERVICE= 0;

		public RelativeLayout contentLayout;
		public TextView nameView;
		public TextView valueView;
		public ImageView arrowView;
		public ImageView checkView;
        public TextView titleView;
        private Context context;

        private int leftPadding = Utils.dpToPx(15.0F);
        private int contentLeftMargin = Utils.getRealPixel(53);
        private int arrowPadding = Utils.dpToPx(23.0F);

		public boolean clickable = true;
		public RelativeLayout badgeLayout;
		public boolean dividerVisible = false;
		/**
		 * dividerVisible must be assigned before buildLayout, which reads it; mode is used only
		 * during construction.
		 */
		public ItemView(Context context, int mode, boolean dividerVisible)
		{
			super(context);
            this.context = context;
			this.dividerVisible = dividerVisible;
			buildLayout(context, mode);
		}

        private void buildLayout(Context context, int mode) {
            // Service mode builds only titleView at the bottom-left and sets no background
            // selector, so the row is not styled as a button.
            if (mode == MODE_SERVICE){
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = leftPadding;
                layoutParams.bottomMargin = Utils.getRealPixel(15);
                titleView = new TextView(context);
                titleView.setTextColor(0x9AFFFFFF);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                addView(titleView,layoutParams);
            }else {
                // Non-service rows get a pressed and normal colour selector, and their content is
                // indented by contentLeftMargin.
                setBackgroundDrawable(Utils.newSelector(context,new ColorDrawable(0xB2FFFFFF),new ColorDrawable(Integer.MAX_VALUE)));
                LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);
                contentParams.leftMargin = contentLeftMargin;
                contentLayout = new RelativeLayout(context);
                addView(contentLayout, contentParams);

                LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
                nameView = new TextView(context);
                nameView.setTextColor(0xFF535F56);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                contentLayout.addView(nameView, nameParams);

                if (mode == MODE_BADGE || mode == MODE_NORMAL_VALUE){
                    LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams
                            .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    arrowParams.rightMargin = Utils.getRealPixel(30);
                    arrowView = new ImageView(context);
                    // The fixed id 8 lets the value or badge view be placed LEFT_OF the arrow; it
                    // only needs to be unique within contentLayout.
                    arrowView.setId(8);
                    arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    arrowView.setImageResource(R.drawable.portfolio_arrow);
                    contentLayout.addView(arrowView, arrowParams);
                    if (mode == MODE_NORMAL_VALUE){
                        LayoutParams valueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        valueParams.addRule(RelativeLayout.LEFT_OF, 8);
                        valueParams.rightMargin = Utils.dpToPx(11.0F);
                        valueView = new TextView(context);
                        valueView.setTextColor(0x9A535F56);
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        contentLayout.addView(valueView, valueParams);
                    }else {
                        LayoutParams badgeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        badgeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        badgeParams.addRule(RelativeLayout.LEFT_OF, 8);
                        badgeParams.rightMargin = Utils.getRealPixel(10);
                        badgeLayout = new RelativeLayout(context);
                        badgeLayout.setBackgroundResource(R.drawable.version_new_funtion_tip_dot);
                        contentLayout.addView(badgeLayout, badgeParams);
                        LayoutParams valueParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        valueParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        valueView = new TextView(context);
                        valueView.setTextColor(Color.WHITE);
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        // In badge mode the valueView is the badge's text and starts as "1",
                        // centred inside the dot background.
                        valueView.setText("1");
                        badgeLayout.addView(valueView, valueParams);
                    }
                }else{
                    // Any other mode gets a check mark at the right instead of an arrow and has no
                    // valueView.
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.rightMargin = Utils.getRealPixel(10);
                    checkView = new ImageView(context);
                    checkView.setImageResource(R.drawable.check_on);
                    contentLayout.addView(checkView, params);
                }
                // The divider is a one-pixel line along the bottom, indented like the content;
                // service rows never get one because this block is inside the non-service branch.
                if (dividerVisible){
                    LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    dividerParams.leftMargin = contentLeftMargin;
                    dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    View view = new View(getContext());
                    addView(view, dividerParams);
                    view.setBackgroundColor(0xFFC2CBC3);
                }
            }
        }



	}
}
