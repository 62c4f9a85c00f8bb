/*
 * Shows an about panel that seems to open between two tinted halves of a screenshot, then slides
 * the halves back together before closing. The host passes the screenshot to setScreenBmp, which
 * builds the panel, cuts and tints the image into left and right strips layered above it, recycles
 * the original and starts the enter slide. The first back press runs startExitAnimation. Its
 * listener hides the panel and calls the activity's back handler again after 50 ms, and that
 * second onBack frees the bitmaps and lets the host remove the page. One shared click listener
 * routes every tap on the panel: sharing, the settings page, two hidden tap counters for debug
 * mode and the developer page, and closing.
 */
package cn.garmevio.pageAbout;

import cn.garmevio.tianutils.ShareData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.developerPage.DeveloperDebugPage;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.CenterSharePopPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.Utils;

public class AboutPage2 extends RelativeLayout implements IPage {
    @Override
    public boolean onBack() {
        // onBack runs twice during a close. The first time exitDone is false, so it starts the
        // slide and returns true to keep the page. The second time it is called from the exit
        // listener with exitDone true, so it frees the strip bitmaps and returns false so the host
        // goes on to remove the page. setScreenBmp must have run first, because the slide uses
        // leftImage and rightImage.
        boolean consumed = false;
        if (!exitDone) {
            startExitAnimation();
            consumed = true;
        } else {
            recycleLeftRightBitmaps();
            recycleDrawables();
            clickListener = null;
        }
        return consumed;
    }

    public boolean isBackIntercepted() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isRemovable() {
        return false;
    }

    public boolean isSingleInstance() {
        return false;
    }

    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public boolean onPause() {
        // Ends the statistics page that the constructor opened, so the two calls must keep
        // matching page names.
        ThirdStatistics.endPage(getContext(), "关于页");
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    /**
     * Counts taps on debugZone; the third one opens the developer page and resets the count to
     * zero.
     */
    private int debugTapCount;
    private TextView debugZone;

    /**
     * Replaced in buildViews and after each debug toggle by "v" plus the installed app version,
     * before the label ever shows it.
     */
    private String version = "v1.0";
    private String className = getClass().getName();
    private Context context = null;
    /**
     * Screenshot handed in through setScreenBmp. buildViews recycles it once the two halves are
     * cut, so the caller must not use it afterwards.
     */
    private Bitmap screenBitmap = null;
    /**
     * Tinted halves of the screenshot, wrapped by leftDrawable and rightDrawable and shown by
     * leftImage and rightImage. The settings page gets mutable copies because these are recycled
     * when this page closes.
     */
    private Bitmap leftBitmap = null;
    private Bitmap rightBitmap = null;
    private Drawable leftDrawable = null;
    private Drawable rightDrawable = null;
    private ImageView leftImage = null;
    private RelativeLayout content = null;
    private ImageView rightImage = null;
    private ImageButton appIconButton = null;
    private ImageView appNameImage = null;
    private TextView versionLabel = null;
    private ImageView introImage = null;
    private ImageButton shareFriendButton = null;
    private TextView shareLabel = null;
    private ImageButton extraButton = null;
    private TextView extraLabel = null;
    private ImageButton settingButton;
    private TextView settingLabel;

    private Handler handler = new Handler();
    private int slideOffset = Utils.getRealPixel(68);

    private OnClickListener clickListener = new OnClickListener() {
        // Set when a tap closes the page through onBackPressed. The next tap that reaches the
        // listener only clears it and does nothing else, so a second tap during the exit slide
        // starts no other action.
        boolean consumed;

        @Override
        public void onClick(View view) {
            if (consumed) {
                consumed = false;
                return;
            }
            // A tap on the panel background, or on any view not matched below, asks the activity
            // to go back.
            if (view == content) {
                consumed = true;
                MainActivity.activity.onBackPressed();
            } else if (view == appIconButton) {
                toggleDebugMode();
            } else if (view == shareFriendButton || view == shareLabel) {
                TongJi.SensorsData.trackScreenView(R.string.分享_分享页_主页面,AboutPage2.this.context);
                TongJi.SensorsData.trackScreenView(R.string.分享_分享页_分享方式,AboutPage2.this.context);
                // 截个图
                Bitmap bitmap = Utils.captureActivityBitmap((Activity) context);
                // 分享菜单
                CenterSharePopPage share = new CenterSharePopPage(getContext());
                share.setShareData(bitmap,
                        "来吧！用简客让更多人遇见你的时光，你的故事，你的美好。", "",
                        Configure.isDebugMode() ? "http://test.share.example/app/wap/share/share.php"
                                : "http://share.example/share/share.php",
                        false, 0, "shareIcon/icon.png");
                MainActivity.activity.showTaggedPopPage(share,
                        CenterSharePopPage.class.getSimpleName());
            } else if(view == settingLabel || view == settingButton){
                UserInfo info = UserInfoManager.buildUserInfo();
                // Copies are passed because this page recycles leftBitmap and rightBitmap in
                // onBack. Each copy stays null when its half was never cut.
                Bitmap leftCopy = null;
                if(leftBitmap != null)
                    leftCopy = leftBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap rightCopy = null;
                if(rightBitmap != null)
                    rightCopy = rightBitmap.copy(Bitmap.Config.ARGB_8888, true);
                SettingPage2 settingPage = new SettingPage2(getContext(), leftCopy, rightCopy);
                settingPage.setEffect(info.phone);
                MainActivity.activity.showPopPage(settingPage);
            } else if (view == debugZone){
                openDeveloperPage();
            }
            else {
                consumed = true;
                MainActivity.activity.onBackPressed();
            }
        }
    };

    public AboutPage2(Context context) {
        super(context);
        this.context = context;

        // Starts timing the statistics page as soon as the page is constructed; onPause ends it.
        ThirdStatistics.startPage(getContext(), "关于页");
    }

    public void setScreenBmp(Bitmap bmp) {
        // Must be called once after construction, because it builds every view and starts the
        // enter slide.
        screenBitmap = bmp;
        TongJi.trackEvent("关于");
        buildViews();
    }

    private FrameLayout frameContainer;

    private void buildViews() {
        // The panel is centered and is narrower than the screen by slideOffset on each side. For
        // example, with screenWidth 720 and slideOffset 68 it is 584 wide, which leaves 68 pixels
        // at each edge for the slid-apart strips.
        LayoutParams containerLP = new LayoutParams(ShareData.screenWidth - slideOffset
                * 2, LayoutParams.MATCH_PARENT);
        frameContainer = new FrameLayout(getContext());
        containerLP.addRule(CENTER_HORIZONTAL);
        addView(frameContainer, containerLP);
        {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content = new RelativeLayout(context);
            content.setBackgroundResource(R.drawable.app_bg);
            frameContainer.addView(content, layoutParams);
            content.setOnClickListener(clickListener);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            appIconButton = new ImageButton(context);
            appIconButton.setImages(R.drawable.about_app_icon,
                    R.drawable.about_app_icon);
            // The numeric ids 1, 2, 3, 4, 5 and 9 are used only by the BELOW and ALIGN rules.
            // Those rules stack icon, name, intro, share button, share label, settings button and
            // settings label from top to bottom, so changing an id means changing every rule that
            // names it.
            appIconButton.setId(1);
            appIconButton.setOnClickListener(clickListener);
            lp.topMargin = Utils.getRealPixel(70);
            content.addView(appIconButton, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            appNameImage = new ImageView(context);
            appNameImage.setImageResource(R.drawable.about_app_name);
            lp.addRule(BELOW, 1);
            lp.addRule(CENTER_HORIZONTAL);
            appNameImage.setId(2);
            content.addView(appNameImage, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            versionLabel = new TextView(context);
            version = "v" + Utils.getAppVersion(getContext());
            versionLabel.setText(version);
            versionLabel.setTextColor(0xffffffff);
            versionLabel.setTextSize(9);
            // Places the version text to the right of the app name, aligned with its top.
            lp.addRule(ALIGN_TOP, 2);
            lp.addRule(RIGHT_OF, 2);
            lp.leftMargin = Utils.getRealPixel(12);
            content.addView(versionLabel, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(510));
            introImage = new ImageView(context);
            introImage.setImageResource(R.drawable.about_introdute2);
            lp.addRule(CENTER_HORIZONTAL);
            lp.addRule(BELOW, 2);
            introImage.setId(3);
            lp.topMargin = Utils.getRealPixel(18);
            content.addView(introImage, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            shareFriendButton = new ImageButton(context);
            shareFriendButton.setImages(
                    R.drawable.about_sharefriend_normal,
                    R.drawable.about_sharefriend_highlight);
            shareFriendButton.setId(4);
            shareFriendButton.setOnClickListener(clickListener);
            lp.addRule(BELOW, 3);
            lp.addRule(CENTER_HORIZONTAL);
            lp.topMargin = Utils.getRealPixel(35);
            content.addView(shareFriendButton, lp);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            shareLabel = new TextView(context);
            shareLabel.setId(5);
            shareLabel.setText("分享给好友");
            shareLabel.setGravity(Gravity.CENTER);
            shareLabel.setOnClickListener(clickListener);
            shareLabel.setTextColor(0xffffffff);
            shareLabel.setTextSize(9.5f);
            lp.addRule(BELOW, 4);
            lp.addRule(CENTER_HORIZONTAL);
            lp.topMargin = Utils.getRealPixel(14);
            content.addView(shareLabel, lp);

            // setting button
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.addRule(BELOW, 5);
            lp.addRule(CENTER_HORIZONTAL);
            lp.topMargin = Utils.getRealPixel(38);

            settingButton = new ImageButton(getContext());
            settingButton.setImages(
                    R.drawable.setting,
                    R.drawable.setting_hover);
            settingButton.setId(9);
            settingButton.setOnClickListener(clickListener);
            content.addView(settingButton, lp);

            // setting label
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            settingLabel = new TextView(context);
            settingLabel.setText("设置");
            settingLabel.setTextColor(0xffffffff);
            settingLabel.setTextSize(9.5f);
            settingLabel.setOnClickListener(clickListener);
            settingLabel.setGravity(Gravity.CENTER);
            lp.addRule(BELOW, 9);
            lp.addRule(CENTER_HORIZONTAL);
            lp.topMargin = Utils.getRealPixel(14);
            content.addView(settingLabel, lp);

            //调试区域
            lp = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
            lp.addRule(ALIGN_PARENT_BOTTOM);
            debugZone = new TextView(getContext());
            debugZone.setTextColor(0xFFFF0000);
            debugZone.setGravity(Gravity.CENTER);
            debugZone.setOnClickListener(clickListener);
            content.addView(debugZone, lp);
        }

        // Each half is width / 2 wide. For an odd width such as 721, both halves are 360 wide and
        // the last pixel column is dropped.
        if (screenBitmap != null && screenBitmap.getWidth() > 0
                && screenBitmap.getHeight() > 0) {
            int width = screenBitmap.getWidth();
            int height = screenBitmap.getHeight();
            leftBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, width / 2,
                    height);
            rightBitmap = Bitmap.createBitmap(screenBitmap, width / 2, 0,
                    width / 2, height);
        }

        // Tinting replaces the fields with the returned bitmaps. The drawables below wrap these
        // tinted results, so they share their bitmaps with leftBitmap and rightBitmap.
        leftBitmap = Utils.tintBitmap(leftBitmap, 0xff7f9382, 0x8f7f9382);
        rightBitmap = Utils.tintBitmap(rightBitmap, 0xff7f9382,
                0x8f7f9382);
        leftDrawable = new BitmapDrawable(leftBitmap);
        rightDrawable = new BitmapDrawable(rightBitmap);

        // The halves now carry the image, so the full screenshot is freed here.
        recycleScreenBitmap();

        // The strips are added after the panel container, so they are drawn above it and cover it
        // until they slide apart.
        LayoutParams lp = new LayoutParams(ShareData.screenWidth / 2,
                LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        leftImage = new ImageView(context);
        leftImage.setBackgroundDrawable(leftDrawable);
        addView(leftImage, lp);

        lp = new LayoutParams(ShareData.screenWidth / 2, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        rightImage = new ImageView(context);
        rightImage.setBackgroundDrawable(rightDrawable);
        addView(rightImage, lp);

        startEnterAnimation();
    }

    private void startEnterAnimation() {
        leftImage.setVisibility(VISIBLE);
        // The left strip moves left by screenWidth/2 - slideOffset and stays there through
        // fill-after. With 720 and 68 it ends at -292, which leaves its rightmost 68 pixels on
        // screen. The right strip mirrors this move.
        TranslateAnimation moveAnim = new TranslateAnimation(0f, slideOffset
                - ShareData.screenWidth / 2f, 0f, 0f);
        moveAnim.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnim);
        animationSet.setFillAfter(true);
        leftImage.startAnimation(animationSet);

        moveAnim = new TranslateAnimation(0f, ShareData.screenWidth / 2f
                - slideOffset, 0f, 0f);
        moveAnim.setDuration(300);
        moveAnim.setFillAfter(true);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnim);
        rightImage.startAnimation(moveAnim);
    }

    /**
     * Counts taps on the app icon; the tenth tap flips debug mode and resets the count.
     */
    private int debugToggleCount = 0;

    private void toggleDebugMode() {
        ++debugToggleCount;
        if (debugToggleCount >= 10) {
            debugToggleCount = 0;
            // The new mode is saved and shown at once. When the managers exist, clearing the last
            // update time forces a package and theme check, and the category list is reloaded.
            Configure.setDebugMode(!Configure.isDebugMode());
            if (Configure.isDebugMode()) {
                Configure.saveConfig(context);
                MainActivity.activity.setDebugVisible(true);
                Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
            } else {
                Configure.saveConfig(context);
                MainActivity.activity.setDebugVisible(false);
                Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
            }
            if (MainNetResourceManager.peekInstance() != null) {
                MainNetResourceManager.peekInstance().setPkgUpdateTime(0L);
				MainNetResourceManager.peekInstance().updatePkgAndTheme(true);
            }
            if (UserInfoLoader.getInstance() != null) {
                UserInfoLoader.getInstance().updateCategory();
            }
            // The version is read again after the switch and shown in the label.
            version = "v" + Utils.getAppVersion(getContext());
            versionLabel.setText(version);
        }
    }
        
    private void openDeveloperPage(){
    	++debugTapCount;
    	if(debugTapCount >= 3){
    		debugTapCount = 0;
    		DeveloperDebugPage page = new DeveloperDebugPage(context);
    		MainActivity.activity.showPopPage(page);
    	}
    }

    private boolean exiting = false;
    private boolean exitDone = false;

    /**
     * The guard makes repeat back presses during the slide do nothing. Both strips slide from
     * their open position back to 0, so they close over the panel.
     */
    private void startExitAnimation() {
        if (!exiting) {
            exiting = true;
            TranslateAnimation moveAnim = new TranslateAnimation(slideOffset
                    - ShareData.screenWidth / 2f, 0f, 0f, 0f);
            // The left slide lasts 10 ms longer than the right one, and its listener finishes the
            // close, so the page is removed only after both strips are back in place.
            moveAnim.setDuration(300 + 10);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(moveAnim);
            animationSet.setFillAfter(true);
            // the left slide drives the page close
            moveAnim.setAnimationListener(new ExitAnimationListener());

            moveAnim = new TranslateAnimation(ShareData.screenWidth / 2f
                    - slideOffset, 0f, 0f, 0f);
            moveAnim.setDuration(300);
            moveAnim.setFillAfter(true);

            new AnimationSet(true).addAnimation(moveAnim);

            leftImage.startAnimation(animationSet);
            rightImage.startAnimation(moveAnim);
        }
    }

    /**
     * Links the end of the left closing slide to the second onBack call.
     */
    class ExitAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // The share and setting buttons and their labels are disabled while the page slides
            // out.
            settingButton.setClickable(false);
            shareFriendButton.setClickable(false);
            settingLabel.setClickable(false);
            shareLabel.setClickable(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the panel behind the closed strips. After 50 ms it marks the exit done and
            // goes back again, so the next onBack takes its cleanup branch instead of animating.
            content.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitDone = true;
                    MainActivity.activity.onBackPressed();
                }
            }, 50);
        }
    }

    private void recycleLeftRightBitmaps() {
        PLog.logVerbose(className, "recycleLeftRightBmp");
        // Each field is cleared after recycling, so a later call skips it.
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
            PLog.logVerbose(className, "回收mLeftBmp");
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
            PLog.logVerbose(className, "回收mRightBmp");
        }
    }

    private void recycleScreenBitmap() {
        PLog.logVerbose(className, "recycleScreenBmp");
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
            PLog.logVerbose(className, "回收mScreenBmp");
        }
    }

    /**
     * The drawables wrap the same bitmaps that onBack has just recycled, so the isRecycled checks
     * normally skip them. This only frees a drawable bitmap that recycleLeftRightBitmaps did not
     * reach.
     */
    private void recycleDrawables() {
        PLog.logVerbose(className, "recycleDrawable");
        if (leftDrawable != null) {
            PLog.logVerbose(className, "准备回收mLeftDrawable！=null");
            Bitmap bitmap = ((BitmapDrawable) leftDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                PLog.logVerbose(className, "回收mLeftDrawable");
            }
        }
        if (rightDrawable != null) {
            PLog.logVerbose(className, "准备回收mRightDrawable！=null");
            Bitmap bitmap = ((BitmapDrawable) rightDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                PLog.logVerbose(className, "回收mRightDrawable");
            }
        }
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
