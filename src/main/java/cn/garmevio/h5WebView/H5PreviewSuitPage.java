/*
 * Shows a suit package's H5 preview in a WebView, with a top bar and bottom gradient that slide in
 * and out, two back buttons, a share button and an apply button. Tapping apply checks whether the
 * package's theme JSON files and fonts are already on storage. Anything missing is queued into one
 * MutilDownloadSample, sometimes only after an unlock popup (share, rating or credit). When
 * everything is present, startSuitPreviewLocal or startSuitPreviewDownloaded registers every
 * template in the preview database and parses its style JSON. It then destroys the WebView and
 * passes the StyleBeans to the activity's batch photo picker. loadSuitPage must run before apply
 * does anything, because applySuit and the preview methods read suitPackage, and the
 * downloadSample and isFromSd fields carry state from one apply tap to the next.
 */
package cn.garmevio.h5WebView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.core.listener.MutilDownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;
import cn.garmevio.http.okhttpdownload.model.MutilDownloadSample;
import cn.garmevio.httpService.DownloaderFactory;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.wxapi.SendWXAPI;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.myShare.CenterSharePopPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.pageH5.UnlockSharePage3;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.suits.SuitOneTemplate;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.suits.SuitsThemeUnit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.suits.oneNeedDownFont;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Page hosted by MainActivity through IPage; every boolean lifecycle callback here returns false,
 * and the page talks to the hosted H5 content only through loadUrl calls and intercepted
 * navigation URLs.
 */
public class H5PreviewSuitPage extends RelativeLayout implements IPage {
    /**
     * Created in initViews and destroyed in onStop, in onDestroy and just before the photo picker
     * opens; onPause skips its JavaScript call only once onDestroy has set isDestroyed.
     */
    private WebView webView;
    /**
     * Latest non-null title reported by the page, used as the share title both in the share sheet
     * and in the share-to-unlock flow.
     */
    private String pageTitle = "";
    /**
     * Set by onPause and cleared by onResume; the WebViewClient reads it to send pauseMusic again
     * after each intercepted navigation and each finished page load, so page audio stays stopped
     * while the page is paused.
     */
    private boolean isPaused = false;
    private RelativeLayout webContainer;
    /**
     * Computed in initViews as the largest 750:1334 box that fits the screen; see the worked
     * numbers there.
     */
    private int screenHeight, screenWidth;
    private H5LoadingLayout loadingLayout;
    private ImageView applyButton;
    private ImageViewX shareButton;
    private ImageButton backButton, floatingBackButton;
    private RelativeLayout menuLayout;
    private ImageView bottomGradient;
    /**
     * The URL actually loaded, with the poco and version query parameters appended by
     * loadSuitPage.
     */
    private String pageUrl;
    /**
     * The URL exactly as passed to loadSuitPage, without the appended query; sharing uses this
     * form.
     */
    private String baseUrl;
    /**
     * Image passed to loadSuitPage; the share button does nothing unless it is non-null and has a
     * non-empty path, and its relative path goes into both share calls.
     */
    private Uri imageUri;
    private int enterMethod = -1;// 1 返回 首页进来,2返回更多推荐页

    //解锁
    private RelativeLayout topBar;
    /**
     * Lock badge near the apply button; updateLockIcon shows it only for a package that still
     * needs downloading and carries a lockObject.
     */
    private ImageView lockIcon;
    /**
     * Set by loadSuitPage; updateLockIcon, applySuit, downloadSuit and both preview starters all
     * read its themeRef, package name and font list.
     */
    private OneSuitsPackage suitPackage;
    /**
     * Only updateLockIcon assigns this, and only ever to true, so once set it stays set for the
     * life of the page.
     */
    private boolean needDownload = false;

    /**
     * 单套装下载字段
     */
    private MutilDownloadSample downloadSample;
    /**
     * Root for downloaded packages; a package directory is this path plus the package name.
     * updateLockIcon checks it and startSuitPreviewDownloaded deletes a package directory under it
     * when nothing in it could be parsed.
     */
    private String suitsDirPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/";
    /**
     * Set by applySuit: true when the package has to be downloaded, false for a package found
     * under SuitsConstant.suitDir. The batch success callback reads it to pick which preview
     * starter to run.
     */
    private boolean isFromSd = false;
    /**
     * One listener shared by both back buttons, the share button, the apply button and the menu
     * overlay; it is nulled in onClose.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        // Taps passed on by NoDoubleClickListener are dispatched here by comparing the view
        // against each stored button reference.
        @Override
        public void onValidClick(View v) {
            // Both back buttons hand the press to the activity's back handling, so the page never
            // closes itself.
            if (v == floatingBackButton || v == backButton) {
                MainActivity.activity.onBackPressed();
            } else if (v == shareButton) {
                // Without an image Uri that has a path, the share tap has no effect.
                if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
                    Bitmap bitmap = null;
                    // The background bitmap is optional; when the screenBg file is missing, null
                    // is passed to the share sheet.
                    if (FileUtils.existsOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img"))
                        bitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth, ShareData.screenHeight);
                    CenterSharePopPage shareSheet = new CenterSharePopPage(context);
                    shareSheet.setShareData(bitmap, pageTitle, "", baseUrl, false, 1, FrescoUtils.getRelativePath(imageUri));
                    // The popup is registered under its class simple name, the same tagging scheme
                    // the download listener uses to find its progress page.
                    MainActivity.activity.showTaggedPopPage(shareSheet, CenterSharePopPage.class.getSimpleName());
                }
            } else if (v == applyButton) {
                applySuit();
            } else if (v == menuLayout) {
                menuLayout.setVisibility(GONE);
                floatingBackButton.setVisibility(VISIBLE);
                hideMenuWithAnimation();
            }
        }
    };
    /**
     * Main-looper handler handed to CreditRequest.requestCreditConsumeAsync in both credit unlock
     * paths.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drives one ProgressLoadingPage popup for the whole batch; every callback looks the popup up
     * again by its class-name tag instead of keeping a reference, so a popup closed meanwhile is
     * simply skipped by the instanceof checks.
     */
    private MutilDownloaderLoadingListener downloadListener = new MutilDownloaderLoadingListener() {
        // The progress popup gets a background captured from this page at a 0.16666667 scale
        // factor before it is shown.
        @Override
        public void onStart(MutilDownloadSample sample) {
            ProgressLoadingPage progressPage = new ProgressLoadingPage(getContext());
            progressPage.setEffect(Utils.captureViewScaled(H5PreviewSuitPage.this, 0.16666667f));
            progressPage.startLoading();
            MainActivity.activity.showTaggedPopPage(progressPage, ProgressLoadingPage.class.getSimpleName());
        }

        // Three-argument result: the whole batch succeeded. It shows the success state, and 100 ms
        // later closes the popup, credits the user for using new material and starts the matching
        // preview.
        @Override
        public void onResult(MutilDownloadSample sample, int current, int total) {
            IPage page = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (page instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) page).showSuccess();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.activity.closePopPageByTag(ProgressLoadingPage.class.getSimpleName());
                    PLog.getTree("UserIntegralManager").d("download index's package succese, and isFromSD=" + isFromSd);

                    //积分
                    UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.UseNewMaterial, "janeplus", "JPSPackage", suitPackage.getPackageName());

                    // isFromSd picks the storage root: true means the package sits under
                    // suitsDirPath, false means SuitsConstant.suitDir.
                    if (isFromSd) {
                        startSuitPreviewDownloaded();
                    } else {
                        startSuitPreviewLocal();
                    }
                }
            }, 100);
        }


        // Four-argument result: it only switches the popup to its failure state and leaves it
        // open, so no preview starts.
        @Override
        public void onResult(MutilDownloadSample sample, int total, int finish, int percentage) {
            IPage page = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (page instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) page).showFailure();
            }
        }

        @Override
        public void onProgress(MutilDownloadSample sample, int percentage) {
            // Maps the 0..100 percentage to the 0..1 progress value, for example 45 becomes 0.45.
            float progress = percentage / 100.0f;
            IPage page = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (page instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) page).setmCircleProgress(progress);
            }
        }
    };
    /**
     * Set only by onDestroy; onPause checks it before calling into the WebView.
     */
    boolean isDestroyed = false;
    private Context context;

    /**
     * All views are built at once, but the page stays blank until loadSuitPage supplies a package
     * and URL.
     */
    public H5PreviewSuitPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Builds the view tree in z-order: a white background holding the WebView container, then the
     * loading cover, the menu overlay, the floating back button, the apply button and finally the
     * lock icon. Later children of a RelativeLayout draw over earlier ones, so this order decides
     * what sits on top.
     */
    public void initViews() {
        // Opens a statistics page session that onClose ends under the same name.
        ThirdStatistics.startPage(getContext(), "播放套装");
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout bgLayout = new RelativeLayout(getContext());
        bgLayout.setBackgroundColor(Color.WHITE);
        addView(bgLayout, rl);
        screenHeight = ShareData.screenHeight;
        // Fits a 750:1334 box to the screen height first; for a 720x1600 screen, 1600*750/1334
        // gives 899, which exceeds 720, so the width clamps to 720 and the height becomes
        // 720*1334/750 = 1280.
        screenWidth = ((screenHeight * 750) / 1334);
        // When the height-based width is wider than the screen, the width is fixed instead and the
        // height derived from it.
        if (screenWidth > ShareData.screenWidth) {
            screenWidth = ShareData.screenWidth;
            screenHeight = (screenWidth * 1334) / 750;
        }

        webContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webContainerParams.addRule(CENTER_IN_PARENT);
        bgLayout.addView(webContainer, webContainerParams);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // JavaScript must stay enabled because the page is driven by playMusic, pauseMusic and
            // the audio script injected after load.
            webView.getSettings().setJavaScriptEnabled(true);
            //支持文件选取
            webView.getSettings().setAllowFileAccess(true);
            //可加速界面展现,
            webView.getSettings().setUseWideViewPort(true);
            //不支持缩放
            webView.getSettings().setBuiltInZoomControls(false);
        }
        //设置滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //设置表单不保存
        if (webView.getSettings() != null) {
            webView.getSettings().setSaveFormData(false);
        }
        // Cache and history are cleared before the first load, so each page instance starts
        // without earlier pages' state.
        webView.clearCache(true);
        webView.clearHistory();
        // Only the title is taken from the chrome client; it later names the shared link.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title keeps whatever title was stored before.
                if (title != null) {
                    pageTitle = title;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // The H5 page signals the app by navigating to special URLs: showshadow brings up the
            // menu, closeloading removes the loading cover, a URL containing jump=0 is loaded
            // inside the WebView, and any other URL is opened outside the app. It always returns
            // true, so the WebView never navigates on its own; in-page loads happen only through
            // the explicit loadUrl call.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each signal is accepted from any of three hosts and must match the whole URL
                // exactly, so a signal URL with extra query text falls through to the later
                // branches.
                if (url.equals("http://www.h5-host.example/showshadow") || url.equals("http://www.h5-mirror.example/showshadow") || url.equals("http://janeplus.callback/showshadow")) {
                    menuLayout.setVisibility(VISIBLE);
                    floatingBackButton.setVisibility(GONE);
                    showMenuWithAnimation();
                    // Stops the pending signal load so the current page stays on screen.
                    webView.stopLoading();
                } else if (url.equals("http://www.h5-host.example/closeloading") || url.equals("http://www.h5-mirror.example/closeloading") || url.equals("http://janeplus.callback/closeloading")) {
                    // The loading cover is emptied and hidden for good; nothing in this page shows
                    // it again.
                    loadingLayout.clearContainer();
                    loadingLayout.setVisibility(GONE);
                } else if (url.contains("jump=0")) {
                    // The check matches jump=0 anywhere in the URL, for example in a query such as
                    // ?a=1&jump=0.
                    webView.loadUrl(url);
                } else {
                    // Every other link is handed to an external activity through openExternalUrl.
                    openExternalUrl(url);
                }
                // Navigation may restart audio, so pauseMusic is sent again while the page is
                // paused.
                if (isPaused) {
                    webView.loadUrl("javascript:pauseMusic()");
                }
                return true;
            }


            //页面加载完成后，自动播放音乐
            @Override
            public void onPageFinished(WebView view, String url) {
                // Plays the element with id audio once a page finishes loading; a page without
                // that element only raises a script error inside the page.
                view.loadUrl("javascript:(function() { var audio1 = document.getElementById('audio'); audio1.play(); })()");
                // The autoplay above runs first, so a paused page gets pauseMusic right after it.
                if (isPaused) {
                    webView.loadUrl("javascript:pauseMusic()");
                }
            }
        });
        webContainer.addView(webView, webParams);

        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Covers the WebView until the page sends the closeloading signal.
        loadingLayout = new H5LoadingLayout(getContext(), 0);
        loadingLayout.setVisibility(VISIBLE);
        // A tap on the loading cover brings in the menu the same way the showshadow signal does.
        loadingLayout.setOnCkickListener(new H5LoadingLayout.onClick() {
            @Override
            public void onTap() {
                menuLayout.setVisibility(VISIBLE);
                floatingBackButton.setVisibility(GONE);
                showMenuWithAnimation();
            }
        });
        addView(loadingLayout, loadingLp);

        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen overlay above the loading cover; its own click listener hides the menu when
        // empty space is tapped.
        menuLayout = new RelativeLayout(getContext());
        menuLayout.setOnClickListener(clickListener);
        addView(menuLayout, menuLp);

        RelativeLayout.LayoutParams topBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(getContext());
        // The top bar is the part hideMenuWithAnimation and showMenuWithAnimation slide in and out
        // at the top.
        topBar.setBackgroundResource(R.drawable.jianbian_up);
        menuLayout.addView(topBar, topBarLp);

        RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpBack.addRule(ALIGN_PARENT_LEFT);
        lpBack.leftMargin = Utils.getRealPixel(25);
        lpBack.topMargin = Utils.getRealPixel(18);
        backButton = new ImageButton(getContext());
        backButton.setImageResource(R.drawable.preview_back);
        backButton.setOnClickListener(clickListener);
        backButton.setLayoutParams(lpBack);
        topBar.addView(backButton);

        RelativeLayout.LayoutParams floatLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floatLp.addRule(ALIGN_PARENT_LEFT);
        floatLp.leftMargin = Utils.getRealPixel(25);
        floatLp.topMargin = Utils.getRealPixel(18);
        floatingBackButton = new ImageButton(getContext());
        // Unlike the top-bar back button, this one has a hover image and sits outside menuLayout,
        // so it stays visible while the menu is hidden.
        floatingBackButton.setImages(R.drawable.preview_back2, R.drawable.preview_back2hover);
        floatingBackButton.setOnClickListener(clickListener);
        floatingBackButton.setLayoutParams(floatLp);
        // Starts hidden because the menu is visible at start; the show and hide paths flip these
        // two views in opposite directions.
        floatingBackButton.setVisibility(GONE);
        addView(floatingBackButton);

        RelativeLayout.LayoutParams lpShare = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpShare.addRule(ALIGN_PARENT_RIGHT);
        lpShare.rightMargin = Utils.getRealPixel(25);
        lpShare.topMargin = Utils.getRealPixel(18);
        shareButton = new ImageViewX(getContext());
        shareButton.setImageResource(R.drawable.preview_share);
        shareButton.setOnClickListener(clickListener);
        shareButton.setLayoutParams(lpShare);
        topBar.addView(shareButton);

        RelativeLayout.LayoutParams bottomGradientLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomGradientLp.addRule(ALIGN_PARENT_BOTTOM);
        bottomGradient = new ImageView(getContext());
        // The gradient starts hidden; only the slide animations move it, at the bottom edge.
        bottomGradient.setVisibility(GONE);
        bottomGradient.setBackgroundResource(R.drawable.jianbian_down);
        menuLayout.addView(bottomGradient, bottomGradientLp);

        //立即使用按钮
        RelativeLayout.LayoutParams applyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyParams.addRule(ALIGN_PARENT_BOTTOM);
        applyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Bottom margin is half of 4.315% of the screen height, for example 1920 * 0.04315 / 2 =
        // 41.4, truncated to 41 px.
        applyParams.bottomMargin = (int) (ShareData.screenHeight * 0.04315 / 2);
        applyButton = new ImageView(getContext());
        applyButton.setImageResource(R.drawable.suit_apply_btn);
        applyButton.setOnClickListener(clickListener);
        addView(applyButton, applyParams);

        //解锁图标添加
        RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockParams.addRule(ALIGN_PARENT_BOTTOM);
        lockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The badge is placed by screen fractions, for example 172 px up and 464 px from the right
        // on a 1080x1920 screen (1920 * 0.09 and 1080 * 0.4304, truncated).
        lockParams.bottomMargin = (int) (ShareData.screenHeight * 0.09);
        lockParams.rightMargin = (int) (ShareData.screenWidth * 0.4304);
        lockIcon = new ImageView(getContext());
        // Hidden until updateLockIcon decides otherwise.
        lockIcon.setVisibility(GONE);
        lockIcon.setImageResource(R.drawable.package_unlock);
        addView(lockIcon, lockParams);
    }

    //更新解锁图标显示
    private void updateLockIcon() {
        // Needs suitPackage to be set. A package that isNeedDownLoad reports counts as needing
        // download when its directory under suitsDirPath has no content, or when any theme unit's
        // JSON file is missing from it; the badge is then shown only if the theme has a
        // lockObject.
        String zipName = suitPackage.getPackageName();
        String suitDir = suitsDirPath + zipName;
        //判断是否全部下载
        if (suitPackage.isNeedDownLoad()) {
            //本地存在
            if (FileUtils.hasContent(suitDir)) {
                // One missing JSON file is enough to set the flag, and the loop keeps checking the
                // rest without clearing it.
                ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                if (themeArray != null && themeArray.size() > 0) {
                    for (int i = 0; i < themeArray.size(); i++) {
                        SuitsThemeUnit unit = themeArray.get(i);
                        String jsonName = unit.getThemeUnitJsonName();
                        // Each unit's JSON file is expected directly inside the package directory.
                        if (!FileUtils.existsOnSdCard(suitDir + File.separator + jsonName)) {
                            needDownload = true;
                        }
                    }
                }
            } else {
                needDownload = true;
            }

        }

        // A package that needs no download never shows the badge, whatever its lock.
        if (needDownload) {
            if (suitPackage.themeRef.lockObject != null) {
                lockIcon.setVisibility(VISIBLE);
            } else {
                lockIcon.setVisibility(GONE);
            }
        } else {
            lockIcon.setVisibility(GONE);
        }

    }


    /**
     * @param movNeedDown whether the suit package itself has to be downloaded
     */
    public void downloadSuit(boolean movNeedDown, ArrayList<oneNeedDownFont> needDownFonts, String zipDir, String zipName, String suitDir) {
        // Queues the package zip (when movNeedDown) and every listed font into one new
        // MutilDownloadSample and starts it with downloadListener; if neither is needed it starts
        // startSuitPreviewDownloaded at once. zipDir is where the zip is saved, zipName its label
        // and file name, and suitDir where the JSON files are read from when the zip is not
        // downloaded. needDownFonts is read here before any null check, so callers must pass a
        // list, which may be empty.
        if (movNeedDown || needDownFonts.size() > 0) {
            downloadSample = new MutilDownloadSample();
        }

        //下载套装
        if (movNeedDown) {
            // The zip URL comes from the package, not from the page URL.
            String url = suitPackage.getZipPath();
            // The sample is labelled with zipName; onSuccess reads that label back as the package
            // name to find the extracted JSON files.
            DownloadSample suitSample = new DownloadSample(DownloaderFactory.getDownloader(), url, zipDir,
                    true, zipDir + File.separator + zipName, null, zipName);
            suitSample.addLoadingListener(new DownloaderLoadingListener() {

                @Override
                public void onStart(DownloadingInfo info) {

                }

                @Override
                public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {
                }

                @Override
                public void onFinish(DownloadingInfo info) {
                }

                // After the zip succeeds, each theme unit whose suit is still null is parsed from
                // suits/<label>/<json name>; parsed suits are cached on the unit, so later applies
                // reuse them.
                @Override
                public void onSuccess(DownloadingInfo info) {
                    // Removes whatever is at the downloaded file's path before the JSON files are
                    // parsed.
                    FileUtils.deleteFolderByPath(info.getFilePath());
                    String packageName = info.getLabel();
                    String rootPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + packageName;
                    ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                    if (themeArray != null && themeArray.size() > 0) {
                        for (int i = 0; i < themeArray.size(); i++) {
                            SuitsThemeUnit unit = themeArray.get(i);
                            String packageNumber = unit.getThemeUnitJsonName();
                            if (unit.suit == null) {
                                //解析json
                                String jsonPath = rootPath + File.separator + packageNumber;
                                String rootPathForm = suitPackage.themeRef.getThemeDownPath();
                                // The image root is the theme download path cut at its last dot,
                                // for example a/b/pack.zip becomes a/b/pack/. That path must
                                // contain a dot, or substring(0, -1) throws.
                                int first_point = rootPathForm.lastIndexOf(".");
                                String imageRootPath = rootPathForm.substring(0, first_point) + "/";
                                unit.suit = h5SuitsUtils.parseSuit(false, jsonPath, context, true, packageName, imageRootPath);
                            }
                        }
                    }
                }
            });

            // The zip is added before the fonts, and downloadListener reports on the batch as a
            // whole, not per file.
            downloadSample.addSample(suitSample);

        }
        // Each font is saved into the shared Fonts directory and labelled with its font name,
        // which onFinish uses to find the matching preview record.
        if (needDownFonts != null && needDownFonts.size() > 0) {
            String new_file_path = Utils.getStoragePath() + "/PocoJanePlus/appdata/Fonts";
            for (int i = 0; i < needDownFonts.size(); i++) {
                oneNeedDownFont oneneed = needDownFonts.get(i);
                // Null entries in the font list are skipped rather than queued.
                if (oneneed != null) {
                    String fontName = oneneed.getFontName();
                    String url = oneneed.getFontPath();
                    DownloadSample fontSample = new DownloadSample(DownloaderFactory.getDownloader(), url, new_file_path,
                            false, null, null, fontName);
                    fontSample.addLoadingListener(new DownloaderLoadingListener() {
                        @Override
                        public void onStart(DownloadingInfo info) {

                        }

                        @Override
                        public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {
                        }

                        // On finish, the font's preview record has its first resource entry
                        // pointed at the downloaded file path (a new list is made when it has
                        // none). It is then marked as no longer needing download and saved.
                        @Override
                        public void onFinish(DownloadingInfo info) {
                            // A font with no preview record under its label is downloaded but not
                            // recorded.
                            TemplatePreview preview = TemplatePreviewUtils.findFontPreviewByTrackingId(info.getLabel());
                            if (preview != null) {
                                List<res_arr> res_arrList = preview.getRes_arr();
                                if (res_arrList != null && res_arrList.size() > 0) {
                                    res_arr onerar = res_arrList.get(0);
                                    onerar.setInfo(info.getFilePath());
                                } else {
                                    res_arrList = new ArrayList<>();
                                    res_arr onerar1 = new res_arr();
                                    onerar1.setInfo(info.getFilePath());
                                    res_arrList.add(onerar1);
                                    preview.setRes_arr(res_arrList);
                                }
                                preview.setNeedDown(false);
                                preview.mFontsResDonLoad = null;
                                TemplatePreviewUtils.updatePreview(preview);
                            }
                        }
                    });
                    downloadSample.addSample(fontSample);
                }
            }
        }

        // When only fonts are missing, the theme JSON files are already local and are parsed from
        // suitDir right away, before the batch starts.
        if (!movNeedDown) {
            //套装无需下载，直接解析
            ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
            if (themeArray != null && themeArray.size() > 0) {
                for (int i = 0; i < themeArray.size(); i++) {
                    SuitsThemeUnit unit = themeArray.get(i);
                    String packageNumber = unit.getThemeUnitJsonName();
                    if (unit.suit == null) {
                        //解析json
                        String jsonPath = suitDir + File.separator + packageNumber;
                        String rootPathForm = suitPackage.themeRef.getThemeDownPath();
                        int first_point = rootPathForm.lastIndexOf(".");
                        String imageRootPath = rootPathForm.substring(0, first_point) + "/";
                        unit.suit = h5SuitsUtils.parseSuit(false, jsonPath, context, true, zipName, imageRootPath);
                    }
                }
            }
        }
        // With no batch built, the preview starts at once from the downloaded-package location.
        if (downloadSample == null) {
            startSuitPreviewDownloaded();
        } else {
            downloadSample.start(downloadListener);
        }
    }


    /**
     * Runs on an apply tap and does nothing until loadSuitPage has set a package with a themeRef.
     * If an earlier tap already built a download batch, its state decides the action: wait,
     * resume, or parse and preview. Otherwise the method works out what is missing and builds the
     * batch, routing through an unlock popup first when a locked package itself must be
     * downloaded.
     */
    private void applySuit() {
        if (suitPackage != null && suitPackage.themeRef != null) {
            // Records a use event labelled with the entry point; any enterMethod other than 1 or 2
            // records nothing.
            switch (enterMethod) {
                case 1:
                    TongJi.SensorsData.trackUse("", "首页", context);//神策统计 使用主题
                    break;
                case 2:
                    TongJi.SensorsData.trackUse("", "更多推荐页", context);//神策统计 使用主题
                    break;
            }
            String zipName = suitPackage.getPackageName();

            // Packages that need downloading live under the suits root on storage; the else branch
            // handles packages under SuitsConstant.suitDir.
            if (suitPackage.isNeedDownLoad()) {
                // Set before any download starts, because downloadListener reads it when the batch
                // succeeds.
                isFromSd = true;
                if (downloadSample != null) {
                    // 1: downloading, 2: paused, 3: complete
                    if(downloadSample.getState() == 1){
                        // A batch still running only shows a toast; nothing is queued twice.
                        ToastUtils.showToast(context,"整个进行下载中，请稍等片刻");
                    }else if (downloadSample.getState() == 2) {
                        // A paused batch resumes under the same downloadListener it started with.
                        downloadSample.resume();
                    } else if (downloadSample.getState() == 3) {
                        // A completed batch means the files are on storage, so any unit not yet
                        // parsed is parsed from suits/<package> before the preview starts.
                        String rootPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/";
                        String filePath = rootPath + zipName;
                        ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                        if (themeArray != null && themeArray.size() > 0) {
                            for (int i = 0; i < themeArray.size(); i++) {
                                SuitsThemeUnit unit = themeArray.get(i);
                                String packageNumber = unit.getThemeUnitJsonName();
                                if (unit.suit == null) {
                                    //解析json
                                    String jsonPath = filePath + File.separator + packageNumber;
                                    String rootPathForm = suitPackage.themeRef.getThemeDownPath();
                                    int first_point = rootPathForm.lastIndexOf(".");
                                    String imageRootPath = rootPathForm.substring(0, first_point) + "/";
                                    unit.suit = h5SuitsUtils.parseSuit(false, jsonPath, context, true, zipName, imageRootPath);
                                }
                            }
                        }
                        startSuitPreviewDownloaded();
                    }
                } else {
                    // First tap: the need-download test is the same one updateLockIcon uses, an
                    // empty directory or any missing theme JSON.
                    String rootPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/";
                    String filePath = rootPath + zipName;
                    boolean movNeedDown = false;
                    if (FileUtils.hasContent(filePath)) {

                        ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                        if (themeArray != null && themeArray.size() > 0) {
                            for (int i = 0; i < themeArray.size(); i++) {
                                SuitsThemeUnit unit = themeArray.get(i);
                                String jsonName = unit.getThemeUnitJsonName();
                                if (!FileUtils.existsOnSdCard(filePath + File.separator + jsonName)) {
                                    movNeedDown = true;
                                }
                            }
                        }

                    } else {
                        movNeedDown = true;
                    }
                    // Only fonts whose preview record still needs downloading and has a first
                    // resource entry are kept; that entry's info becomes the font's download URL.
                    // Fonts without a record are silently left out.
                    ArrayList<oneNeedDownFont> needDownFonts = suitPackage.fontList;
                    final ArrayList<oneNeedDownFont> needDownFonts_save = new ArrayList<>();
                    if (needDownFonts != null) {

                        for (int i = 0; i < needDownFonts.size(); i++) {
                            if (needDownFonts.get(i) != null) {
                                TemplatePreview singleTpl = TemplatePreviewUtils.findFontPreviewByTrackingId(needDownFonts.get(i).getFontName());
                                // A font whose record says it is already downloaded is left out of
                                // the batch.
                                if (singleTpl != null && singleTpl.getNeedDown()) {
                                    List<res_arr> res_arrs = singleTpl.getRes_arr();
                                    if (res_arrs != null && res_arrs.size() > 0 && res_arrs.get(0) != null) {
                                        String info = res_arrs.get(0).getInfo();
                                        // The URL is written into the package's own font entry, so
                                        // suitPackage.fontList keeps it after this call.
                                        needDownFonts.get(i).setFontPath(info);
                                        needDownFonts_save.add(needDownFonts.get(i));
                                    }
                                }
                            }
                        }
                    }
                    //获取分享权限
                    if (movNeedDown) {
                        // Unlocking is asked for only when the package itself must be downloaded;
                        // a package that lacks only fonts downloads straight away. lockState 1
                        // opens the share-mode popup, 2 the rating-mode popup, and any other state
                        // or no lock downloads directly.
                        if (suitPackage.themeRef.lockObject != null) {
                            if (suitPackage.themeRef.lockObject.lockState == 1) {
                                // Share mode: the user unlocks either by sharing or by spending
                                // credit.
                                UnlockSharePage3 sharePage = new UnlockSharePage3(getContext());
                                sharePage.setMode(sharePage.MODE_SHARE);
                                // Copies movNeedDown into a final local for the inner classes; on
                                // this path it is always true.
                                final boolean finalMovNeedDown = movNeedDown;
                                sharePage.setOpenShareListener(new UnlockSharePage3.OpenShareInterface() {
                                    // Registers the share-result listener before the share starts,
                                    // so the result reaches it. Code 0 counts as unlocked and
                                    // starts downloadSuit; any other code shows a failure toast.
                                    // Either way every SendWXAPI listener is removed afterwards.
                                    @Override
                                    public void onShareRequested() {
                                        SendWXAPI.addListener(new SendWXAPI.WXCallListener() {
                                            @Override
                                            public void onCallFinish(int code) {
                                                switch (code) {
                                                    case 0:
                                                        TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_朋友圈解锁, getContext());//神策统计 解锁弹框页 主页面 朋友圈解锁
                                                        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");
                                                        Toast.makeText(getContext(), "解锁成功!",
                                                                Toast.LENGTH_SHORT).show();
                                                        downloadSuit(finalMovNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                                                        break;
                                                    default:
                                                        Toast.makeText(getContext(), "解锁失败!",
                                                                Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                                // Removing all listeners after one result keeps
                                                // later shares from reaching this unlock.
                                                SendWXAPI.removeAllListener();
                                            }
                                        });

                                        ShareManager shareManager = new ShareManager(getContext());
                                        // The share reuses the page title, the raw page URL and
                                        // the preview image's relative path.
                                        shareManager.share(65538, pageTitle, "", baseUrl, FrescoUtils.getRelativePath(imageUri));

                                    }

                                    // Credit unlock: sends a consume request naming the theme; a
                                    // result with mCode 0 stores the new credit total (when
                                    // present), records statistics and starts downloadSuit. A null
                                    // result or any other code only shows a failure toast.
                                    @Override
                                    public void onIntegralEnough() {
                                        String[] args2 = {"janeplus", "JPSTheme", zipName};
                                        CreditRequest.requestCreditConsumeAsync(mainHandler, new RequestCallback<CreditConsumerInfo>() {
                                            @Override
                                            public void onResult(CreditConsumerInfo info) {
                                                if (info != null && info.mCode == 0) {
                                                    //update user credit total
                                                    if (!info.creditTotal.isEmpty()) {
                                                        // The stored credit total is updated and saved
                                                        // before the download starts.
                                                        Configure.setPocoIntegral(String.valueOf(info.creditTotal));
                                                        Configure.saveConfig(getContext());
                                                    }
                                                    TongJi.trackEvent("模板解锁/积分免解锁");
                                                    TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_积分解锁, getContext());//神策统计 解锁弹框页 主页面 积分解锁
                                                    Toast.makeText(getContext(), "积分解锁成功", Toast.LENGTH_SHORT).show();
                                                    downloadSuit(finalMovNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                                                } else {
                                                    Toast.makeText(context, "积分解锁失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken, 1050, args2);

                                    }

                                    @Override
                                    public void onRatingReturned() {
                                    }
                                });
                                // The popup only collects the unlock; downloading starts from its
                                // callbacks.
                                MainActivity.activity.showPopPage(sharePage);

                            } else if (suitPackage.themeRef.lockObject.lockState == 2) {
                                // Rating mode: unlock by rating or by spending credit; the share
                                // callback is left empty.
                                UnlockSharePage3 sharePage = new UnlockSharePage3(getContext());
                                sharePage.setMode(sharePage.MODE_RATE);
                                final boolean finalMovNeedDown = movNeedDown;
                                sharePage.setOpenShareListener(new UnlockSharePage3.OpenShareInterface() {
                                    @Override
                                    public void onShareRequested() {

                                    }

                                    @Override
                                    public void onIntegralEnough() {
                                        String[] args2 = {"janeplus", "JPSTheme", zipName};
                                        CreditRequest.requestCreditConsumeAsync(mainHandler, new RequestCallback<CreditConsumerInfo>() {
                                            @Override
                                            public void onResult(CreditConsumerInfo info) {
                                                if (info != null && info.mCode == 0) {
                                                    //update user credit total
                                                    if (!info.creditTotal.isEmpty()) {
                                                        Configure.setPocoIntegral(String.valueOf(info.creditTotal));
                                                        Configure.saveConfig(getContext());
                                                    }
                                                    TongJi.trackEvent("模板解锁/积分免解锁");
                                                    TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_积分解锁, getContext());//神策统计 解锁弹框页 主页面 积分解锁
                                                    Toast.makeText(getContext(), "积分解锁成功", Toast.LENGTH_SHORT).show();
                                                    downloadSuit(finalMovNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                                                } else {
                                                    Toast.makeText(context, "积分解锁失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken, 1050, args2);

                                    }

                                    // A returned rating counts as an unlock without any result
                                    // check and starts the download.
                                    @Override
                                    public void onRatingReturned() {
                                        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");
                                        downloadSuit(finalMovNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                                    }
                                });
                                MainActivity.activity.showPopPage(sharePage);
                            } else {
                                // An unknown lock state downloads the same way as no lock at all.
                                downloadSuit(movNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                            }
                        } else {
                            downloadSuit(movNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                        }
                    } else {
                        downloadSuit(movNeedDown, needDownFonts_save, rootPath, zipName, filePath);
                    }

                }

            } else {
                // Set for the batch success callback, which then starts startSuitPreviewLocal.
                isFromSd = false;
                // Same reuse of an existing batch as in the download branch, but with files read
                // from SuitsConstant.suitDir.
                if (downloadSample != null) {
                    // 1: downloading, 2: paused, 3: complete
                    if(downloadSample.getState() == 1){
                        ToastUtils.showToast(context,"整个进行下载中，请稍等片刻");
                    }else if (downloadSample.getState() == 2) {
                        downloadSample.resume();
                    } else if (downloadSample.getState() == 3) {
                        String rootPath = SuitsConstant.suitDir;
                        String filePath = rootPath + zipName;
                        ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                        if (themeArray != null && themeArray.size() > 0) {
                            for (int i = 0; i < themeArray.size(); i++) {
                                SuitsThemeUnit unit = themeArray.get(i);
                                String packageNumber = unit.getThemeUnitJsonName();
                                if (unit.suit == null) {
                                    //解析json
                                    String jsonPath = filePath + File.separator + packageNumber;
                                    String rootPathForm = suitPackage.themeRef.getThemeDownPath();
                                    int first_point = rootPathForm.lastIndexOf(".");
                                    String imageRootPath = rootPathForm.substring(0, first_point) + "/";
                                    // Units here are parsed with the fourth parseSuit argument
                                    // false, where the download branch passes true.
                                    unit.suit = h5SuitsUtils.parseSuit(false, jsonPath, context, false, zipName, imageRootPath);
                                }
                            }
                        }
                        // A completed batch here had only fonts, so the preview starts from the
                        // local package location.
                        startSuitPreviewLocal();
                    }
                } else {
                    // First tap for a local package: only fonts can be missing, so no unlock popup
                    // is shown and no zip is queued.
                    String rootPath = SuitsConstant.suitDir;
                    String filePath = rootPath + zipName;
                    ArrayList<oneNeedDownFont> needDownFonts = suitPackage.fontList;
                    final ArrayList<oneNeedDownFont> needDownFonts_save = new ArrayList<>();
                    if (needDownFonts != null) {

                        for (int i = 0; i < needDownFonts.size(); i++) {
                            if (needDownFonts.get(i) != null) {
                                TemplatePreview singleTpl = TemplatePreviewUtils.findFontPreviewByTrackingId(needDownFonts.get(i).getFontName());
                                if (singleTpl != null && singleTpl.getNeedDown()) {
                                    List<res_arr> res_arrs = singleTpl.getRes_arr();
                                    if (res_arrs != null && res_arrs.size() > 0 && res_arrs.get(0) != null) {
                                        String info = res_arrs.get(0).getInfo();
                                        needDownFonts.get(i).setFontPath(info);
                                        needDownFonts_save.add(needDownFonts.get(i));
                                    }
                                }
                            }
                        }
                    }

                    // A batch is built only when at least one font is missing.
                    if (needDownFonts_save.size() > 0) {
                        downloadSample = new MutilDownloadSample();
                    }
                    if (needDownFonts_save != null && needDownFonts_save.size() > 0) {
                        String new_file_path = Utils.getStoragePath() + "/PocoJanePlus/appdata/Fonts";
                        for (int i = 0; i < needDownFonts_save.size(); i++) {
                            oneNeedDownFont oneneed = needDownFonts_save.get(i);
                            if (oneneed != null) {
                                String fontName = oneneed.getFontName();
                                String url = oneneed.getFontPath();
                                // Fonts are labelled and stored the same way as in downloadSuit,
                                // and recorded by the same onFinish logic below.
                                DownloadSample fontSample = new DownloadSample(DownloaderFactory.getDownloader(), url, new_file_path,
                                        false, null, null, fontName);
                                fontSample.addLoadingListener(new DownloaderLoadingListener() {
                                    @Override
                                    public void onStart(DownloadingInfo info) {
                                    }

                                    @Override
                                    public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {

                                    }

                                    @Override
                                    public void onFinish(DownloadingInfo info) {

                                        TemplatePreview preview = TemplatePreviewUtils.findFontPreviewByTrackingId(info.getLabel());
                                        if (preview != null) {
                                            List<res_arr> res_arrList = preview.getRes_arr();
                                            if (res_arrList != null && res_arrList.size() > 0) {
                                                res_arr onerar = res_arrList.get(0);
                                                onerar.setInfo(info.getFilePath());
                                            } else {
                                                res_arrList = new ArrayList<>();
                                                res_arr onerar1 = new res_arr();
                                                onerar1.setInfo(info.getFilePath());
                                                res_arrList.add(onerar1);
                                                preview.setRes_arr(res_arrList);
                                            }
                                            preview.setNeedDown(false);
                                            preview.mFontsResDonLoad = null;
                                            TemplatePreviewUtils.updatePreview(preview);
                                        }
                                    }
                                });


                                //添加
                                downloadSample.addSample(fontSample);
                            }
                        }
                    }

                    //full asset
                    ArrayList<SuitsThemeUnit> themeArray = suitPackage.themeRef.SuitsThemeUnitArray;
                    // Theme JSON files are parsed from the local package directory before the font
                    // batch starts, so they are ready when the batch finishes.
                    if (themeArray != null && themeArray.size() > 0) {
                        for (int i = 0; i < themeArray.size(); i++) {
                            SuitsThemeUnit unit = themeArray.get(i);
                            String packageNumber = unit.getThemeUnitJsonName();
                            if (unit.suit == null) {
                                //解析json
                                String jsonPath = filePath + File.separator + packageNumber;
                                String rootPathForm = suitPackage.themeRef.getThemeDownPath();
                                int first_point = rootPathForm.lastIndexOf(".");
                                String imageRootPath = rootPathForm.substring(0, first_point) + "/";
                                unit.suit = h5SuitsUtils.parseSuit(false, jsonPath, context, false, zipName, imageRootPath);
                            }
                        }
                    }
                    // With no fonts to fetch, the preview starts at once; otherwise
                    // downloadListener starts it after the batch succeeds.
                    if (downloadSample == null) {
                        startSuitPreviewLocal();
                    } else {
                        downloadSample.start(downloadListener);
                    }
                }

            }
        }
    }


    /**
     * Picks one theme unit of the package at random and makes its parsed suit current. Each of its
     * templates is then registered as a preview record under SuitsConstant.suitDir, its style JSON
     * parsed, and its picture-count range stored from the style's size keys. When at least one
     * style qualifies, the WebView is torn down and the styles go to the photo picker. The theme
     * unit list must not be empty, since nextInt(0) throws.
     */
    private void startSuitPreviewLocal() {

        String rootPath = SuitsConstant.suitDir;
        String packageNumber = suitPackage.getPackageName();
        String jsonPath = rootPath + packageNumber;
        Random rand = new Random();
        int no ;
        // With one unit the index is 0; otherwise it is uniform over 0..size-1, for example 0, 1
        // or 2 for three units.
        if (suitPackage.themeRef.SuitsThemeUnitArray.size() == 1) {
            no = 0;
        } else {
            no = rand.nextInt(suitPackage.themeRef.SuitsThemeUnitArray.size());
        }
        // The chosen index is published in ApplyConstant.widthIndex, and the same suit becomes
        // both the current and the default suit.
        ApplyConstant.widthIndex = no;
        AllSuits.suit = suitPackage.themeRef.SuitsThemeUnitArray.get(no).suit;
        AllSuits.defaultSuit = suitPackage.themeRef.SuitsThemeUnitArray.get(no).suit;
        // A unit whose suit was never parsed yields no preview at all.
        if (AllSuits.suit != null) {
            List<StyleBean> beans = new ArrayList<>();
            for (int i = 0; i < AllSuits.suit.templates.size(); i++) {
                SuitOneTemplate sot = AllSuits.suit.templates.get(i);
                if (sot != null) {
                    String jsonName = null;
                    String strId = "" + sot.templateId;//解析json文件
                    String path = jsonPath + File.separator + sot.templateId;//路径
                    if (!TextUtils.isEmpty(sot.templatePath)) {
                        jsonName = FileUtils.getFileName(sot.templatePath);
                    }

                    // templateId must be numeric text, or parseInt throws NumberFormatException.
                    long templateId = Integer.parseInt(strId);

                    // The record id is the template id offset by SuitsConstant.version; with a
                    // version of 100000, template 37 would get 100037.
                    long dbId = SuitsConstant.version + templateId;

                    // Without a template path, the JSON name comes first from the stored resource
                    // entry's info, and otherwise from an asset search under the template's
                    // folder.
                    if (jsonName == null) {
                        List<res_arr> tplResArrs = TemplatePreviewUtils.loadResArrByPreviewId(dbId);
                        if (tplResArrs != null && tplResArrs.size() > 0) {
                            res_arr rar = tplResArrs.get(0);
                            if (rar != null && !TextUtils.isEmpty(rar.getInfo())) {
                                jsonName = rar.getInfo();
                            } else {
                                // The search accepts these case variants of the .json suffix.
                                String[] extras = {".json", ".Json", ".JSon", ".JSOn", ".JSON"};
                                jsonName = FileUtils.findAssetContaining(getContext(), path, extras);
                            }
                        } else {
                            String[] extras = {".json", ".Json", ".JSon", ".JSOn", ".JSON"};
                            jsonName = FileUtils.findAssetContaining(getContext(), path, extras);
                        }

                    }
                    // A template whose JSON cannot be named is skipped and adds no style.
                    if (jsonName != null) {
                        sot.templatePath = jsonPath + File.separator + sot.templateId + File.separator + jsonName;
                        // An existing record is reused as is; a new one takes the index of the
                        // first category key found in the JSON name (ignoring case) as its theme,
                        // or 0 when none matches.
                        TemplatePreview pre = TemplatePreviewUtils.findNonFontPreviewByTrackingId(dbId + "");
                        if (pre == null) {
                            pre = new TemplatePreview();
                            pre.setId(dbId);
                            pre.setFile_tracking_id(dbId + "");
                            pre.setTheme(0);
                            for (int index = 0; index < Constant.categoryKeys.length; index++) {
                                if (jsonName.toLowerCase().contains(Constant.categoryKeys[index].toLowerCase())) {
                                    pre.setTheme(index);
                                    PLog.logVerbose("suit", "2222Constant.ThemeEnName[theme] = " + Constant.categoryKeys[index] + " theme=" + index);
                                    break;
                                }
                            }
                            pre.setIsDraft(false);
                        }

                        // These flags mark the record as a bundled asset that is neither
                        // downloaded nor pending a download.
                        pre.setDownedSuccess(false);
                        pre.setNeedDown(false);
                        pre.setIsAssert(true);
                        pre.setIsHide(false);
                        pre.setStyleJsonPath(jsonPath + File.separator + sot.templateId + File.separator);

                        // An existing resource list is kept untouched, so its info may still
                        // differ from jsonName; only a new list is seeded with jsonName.
                        List<res_arr> tplResArrs = TemplatePreviewUtils.loadResArrByPreviewId(dbId);
                        res_arr rar;
                        if (tplResArrs != null && tplResArrs.size() > 0) {
                            rar = tplResArrs.get(0);
                        } else {
                            tplResArrs = new ArrayList<>();
                            rar = new res_arr();
                            rar.setInfo(jsonName);
                            tplResArrs.add(rar);
                        }

                        pre.setRes_arr(tplResArrs);//保存多个json数据，String
                        TemplatePreviewUtils.updatePreview(pre);

                        // The style is parsed from the record just saved, so its JSON path and
                        // resource entry must already be stored.
                        StyleBean bean = ParseJsonUtils.parseStyleJson(context, pre);
                        if (bean != null) {
                            HashMap<String, String> map = bean.sizeRatio;
                            if (map != null) {
                                List<Integer> orderKeys = new ArrayList<>();
                                Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
                                while (entries.hasNext()) {
                                    Map.Entry<String, String> entry = entries.next();
                                    String key = entry.getKey();
                                    if (!TextUtils.isEmpty(key)) {
                                        // Each non-empty size key must be an integer string, or
                                        // parseInt throws.
                                        orderKeys.add(Integer.parseInt(key));
                                    }
                                }
                                //开始排序
                                Collections.sort(orderKeys, new Comparator<Integer>() {
                                    // Sorts the keys in descending order, so the first key is the
                                    // largest and the last the smallest: keys 9, 1 and 4 give max
                                    // 9 and min 1.
                                    @Override
                                    public int compare(Integer o1, Integer o2) {
                                        if (o1 < o2) {
                                            return 1;
                                        }

                                        if (o1 > o2) {
                                            return -1;
                                        }

                                        return 0;
                                    }
                                });

                                // In this local variant, a style is collected only when sizeRatio
                                // yields at least one key.
                                if (orderKeys.size() > 0) {
                                    rar.setMaxPicNum(orderKeys.get(0));
                                    rar.setMinPicNum(orderKeys.get(orderKeys.size() - 1));
                                    TemplatePreviewUtils.updatePreview(pre);
                                    beans.add(bean);
                                }
                            }
                        }
                    }
                }
            }

            // Marks suits as initialized and loads the default themes for this theme id, then
            // destroys and removes the WebView before opening the picker, so the page's audio and
            // content stop.
            if (beans.size() > 0) {

                AllSuits.initialized = true;
                h5SuitsUtils.loadDefaultThemes(getContext(), true, suitPackage.themeRef.getThemeId(), true);

                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
                webContainer.removeAllViews();
                Bitmap screenBg = null;
                if (FileUtils.existsOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img"))
                    screenBg = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth, ShareData.screenHeight);
                MainActivity.activity.showBatchPhotoPicker(beans, screenBg);
            }
        }
    }

    /**
     * Same flow as startSuitPreviewLocal, but it reads the package from suitsDirPath, finds JSON
     * files on the file system and marks records as downloaded rather than asset. When no style
     * can be built, it deletes the package directory. The theme unit list must not be empty.
     */
    private void startSuitPreviewDownloaded() {
        String rootPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/";
        String packageNumber = suitPackage.getPackageName();
        String jsonPath = rootPath + packageNumber;
        Random rand = new Random();
        int no ;
        // Index choice matches the local variant: 0 for a single unit, otherwise random over all
        // units.
        if (suitPackage.themeRef.SuitsThemeUnitArray.size() == 1) {
            no = 0;
        } else {
            no = rand.nextInt(suitPackage.themeRef.SuitsThemeUnitArray.size());
        }
        ApplyConstant.widthIndex = no;
        AllSuits.suit = suitPackage.themeRef.SuitsThemeUnitArray.get(no).suit;
        AllSuits.defaultSuit = suitPackage.themeRef.SuitsThemeUnitArray.get(no).suit;
        if (AllSuits.suit != null) {
            List<StyleBean> beans = new ArrayList<>();
            for (int i = 0; i < AllSuits.suit.templates.size(); i++) {
                SuitOneTemplate sot = AllSuits.suit.templates.get(i);
                if (sot != null) {
                    String jsonName = null;
                    String strId = "" + sot.templateId;//解析json文件
                    String path = jsonPath + File.separator + sot.templateId;//路径
                    if (!TextUtils.isEmpty(sot.templatePath)) {
                        jsonName = FileUtils.getFileName(sot.templatePath);
                    }

                    // Non-numeric template ids throw here as in the local variant.
                    long templateId = Integer.parseInt(strId);

                    long dbId = SuitsConstant.version + templateId;

                    // The fallback searches the template folder on storage for files with these
                    // suffixes and takes the first file found.
                    if (jsonName == null) {
                        List<res_arr> tplResArrs = TemplatePreviewUtils.loadResArrByPreviewId(dbId);
                        if (tplResArrs != null && tplResArrs.size() > 0) {
                            res_arr rar = tplResArrs.get(0);
                            if (rar != null && !TextUtils.isEmpty(rar.getInfo())) {
                                jsonName = rar.getInfo();
                            } else {
                                List<File> jsonFiles = new ArrayList<>();
                                // Suffixes here have no leading dot, unlike the asset search in
                                // the local variant.
                                String[] extras2 = {"json", "JSON", "Json"};
                                FileUtils.findFilesWithSuffixes(path, extras2, jsonFiles);
                                if (jsonFiles.size() > 0) {
                                    jsonName = jsonFiles.get(0).getName();
                                }
                            }
                        } else {
                            List<File> jsonFiles = new ArrayList<>();
                            String[] extras2 = {"json", "JSON", "Json"};
                            FileUtils.findFilesWithSuffixes(path, extras2, jsonFiles);
                            if (jsonFiles.size() > 0) {
                                jsonName = jsonFiles.get(0).getName();
                            }
                        }

                    }
                    // Records are looked up and created exactly as in the local variant, with the
                    // same category-key theme rule.
                    if (jsonName != null) {
                        sot.templatePath = jsonPath + File.separator + sot.templateId + File.separator + jsonName;
                        TemplatePreview pre = TemplatePreviewUtils.findNonFontPreviewByTrackingId(dbId + "");
                        if (pre == null) {
                            pre = new TemplatePreview();
                            pre.setId(dbId);
                            pre.setFile_tracking_id(dbId + "");
                            pre.setTheme(0);
                            for (int index = 0; index < Constant.categoryKeys.length; index++) {
                                if (jsonName.toLowerCase().contains(Constant.categoryKeys[index].toLowerCase())) {
                                    pre.setTheme(index);
                                    break;
                                }
                            }
                            pre.setIsDraft(false);
                        }
                        // These flags mark the record as downloaded and ready, not as a bundled
                        // asset.
                        pre.setNeedDown(false);
                        pre.setIsAssert(false);
                        pre.setDownedSuccess(true);
                        pre.setIsHide(false);
                        pre.setStyleJsonPath(jsonPath + File.separator + sot.templateId + File.separator);

                        List<res_arr> tplResArrs = TemplatePreviewUtils.loadResArrByPreviewId(dbId);
                        res_arr rar;
                        if (tplResArrs != null && tplResArrs.size() > 0) {
                            rar = tplResArrs.get(0);
                        } else {
                            tplResArrs = new ArrayList<>();
                            rar = new res_arr();
                            rar.setInfo(jsonName);
                            tplResArrs.add(rar);
                        }

                        pre.setRes_arr(tplResArrs);//保存多个json数据，String
                        TemplatePreviewUtils.updatePreview(pre);

                        StyleBean bean = ParseJsonUtils.parseStyleJson(context, pre);
                        if (bean != null) {
                            HashMap<String, String> map = bean.sizeRatio;
                            if (map != null) {
                                List<Integer> orderKeys = new ArrayList<>();
                                Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
                                while (entries.hasNext()) {
                                    Map.Entry<String, String> entry = entries.next();
                                    String key = entry.getKey();
                                    if (!TextUtils.isEmpty(key)) {
                                        orderKeys.add(Integer.parseInt(key));
                                    }
                                }
                                //开始排序
                                Collections.sort(orderKeys, new Comparator<Integer>() {
                                    // Descending comparator, identical to the local variant: the
                                    // first key becomes the maximum picture count and the last the
                                    // minimum.
                                    @Override
                                    public int compare(Integer o1, Integer o2) {
                                        if (o1 < o2) {
                                            return 1;
                                        }

                                        if (o1 > o2) {
                                            return -1;
                                        }

                                        return 0;
                                    }
                                });

                                // Without any size key, the range is left unset, but the style is
                                // still collected below.
                                if (orderKeys.size() > 0) {
                                    rar.setMaxPicNum(orderKeys.get(0));
                                    rar.setMinPicNum(orderKeys.get(orderKeys.size() - 1));
                                    TemplatePreviewUtils.updatePreview(pre);
                                }
                            }
                            // Unlike the local variant, a style is collected whenever it parses,
                            // whether or not it has size keys.
                            beans.add(bean);
                        }
                    }
                }
            }

            // The handoff to the picker is the same as in the local variant.
            if (beans.size() > 0) {

                AllSuits.initialized = true;
                h5SuitsUtils.loadDefaultThemes(getContext(), true, suitPackage.themeRef.getThemeId(), true);

                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
                webContainer.removeAllViews();
                Bitmap screenBg = null;
                if (FileUtils.existsOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img"))
                    screenBg = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth, ShareData.screenHeight);
                MainActivity.activity.showBatchPhotoPicker(beans, screenBg);
            } else {
                // With no usable style, the package directory is deleted, after which the
                // hasContent checks treat the package as needing download again.
                String zipName = suitPackage.getPackageName();

                String filePath = suitsDirPath + zipName;
                File file = new File(filePath);
                // Only an existing directory with at least one entry is deleted.
                if (file.exists() && file.listFiles().length > 0) {
                    FileUtils.deleteDir(filePath);
                }
            }
        }
    }

    /**
     * Slides the top bar out upward and the bottom gradient out downward over 5000 ms, and only
     * starts when the menu is visible.
     */
    private void hideMenuWithAnimation() {
        if (menuLayout.getVisibility() == VISIBLE) {
            SlibTransAnimation.slideOutToTop(topBar, 5000L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // Whichever animation ends first hides the menu and shows the floating back
                // button; the second finds the menu already gone and does nothing.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (menuLayout.getVisibility() == VISIBLE) {
                        menuLayout.setVisibility(GONE);
                        floatingBackButton.setVisibility(VISIBLE);
                    }
                }
            });
            // The bottom gradient runs the same end check, so the order in which the two
            // animations finish does not matter.
            SlibTransAnimation.slideOutToBottom(bottomGradient, 5000L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (menuLayout.getVisibility() == VISIBLE) {
                        menuLayout.setVisibility(GONE);
                        floatingBackButton.setVisibility(VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Slides the top bar in from above and the gradient in from below over 5000 ms, and only
     * starts when the menu is gone.
     */
    private void showMenuWithAnimation() {
        if (menuLayout.getVisibility() == GONE) {
            SlibTransAnimation.slideInFromTop(topBar, 5000L, new Animation.AnimationListener() {
                // The menu becomes visible as each animation starts, not when it ends, so the
                // sliding views are seen while they move.
                @Override
                public void onAnimationStart(Animation animation) {
                    menuLayout.setVisibility(VISIBLE);
                    floatingBackButton.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            SlibTransAnimation.slideInFromBottom(bottomGradient, 5000L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuLayout.setVisibility(VISIBLE);
                    floatingBackButton.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
    }

    /**
     * Call before the user can tap apply; values other than 1 and 2 turn off the use statistics.
     */
    public void setEnterMethod(int method) {
        enterMethod = method;
    }

    /**
     * Stores the package and image, loads the page and updates the lock badge. url must be
     * non-null; for example a/b becomes a/b?poco=janeplussuit&version=1.4, while a/b?id=3 becomes
     * a/b?id=3&poco=janeplussuit&version=1.4.
     */
    public void loadSuitPage(OneSuitsPackage suitPackage, String url, Uri imageUri) {
        baseUrl = url;
        if (url.contains("?")) {
            url += "&poco=janeplussuit&version=1.4";
        } else {
            url += "?poco=janeplussuit&version=1.4";
        }
        // The package must be stored before updateLockIcon runs, because that method reads it.
        this.suitPackage = suitPackage;
        pageUrl = url;
        this.imageUri = imageUri;
        if (webView != null) {
            webView.loadUrl(url);
        }

        // The badge is worked out once per loadSuitPage call; later downloads do not update it.
        updateLockIcon();

    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW for it; when none exists, the
     * exception is caught and only logged.
     */
    private void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Marks the page paused so later page loads are paused as well, then asks the current page to
     * pause its music; any exception from the WebView is logged and ignored.
     */
    @Override
    public boolean onPause() {
        isPaused = true;
        try {
            if (webView != null && !isDestroyed) {
                webView.loadUrl("javascript:pauseMusic()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Destroys the WebView without clearing the reference, so onDestroy later acts on the same
     * instance.
     */
    @Override
    public boolean onStop() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    /**
     * Clears the pause flag and asks the page to resume music; there is no isDestroyed check here.
     */
    @Override
    public boolean onResume() {
        isPaused = false;
        try {
            if (webView != null) {
                webView.loadUrl("javascript:playMusic()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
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

    /**
     * Releases the download batch, drops the click listener and child views, clears every
     * SendWXAPI listener (which also ends a pending share unlock) and ends the statistics session
     * opened in initViews.
     */
    @Override
    public void onClose() {
        if (downloadSample != null) {
            downloadSample.releaseAll();
        }

        if (clickListener != null) {
            clickListener = null;
        }


        this.removeAllViews();
        SendWXAPI.removeAllListener();
        ThirdStatistics.endPage(getContext(), "播放套装");
    }

    @Override
    public void onRestore() {

    }

    /**
     * Marks the page destroyed, clears the shared current suit and destroys the WebView.
     */
    @Override
    public boolean onDestroy() {
        isDestroyed = true;
        // Clears only AllSuits.suit; defaultSuit and the other shared values set by the preview
        // starters keep their values.
        AllSuits.suit = null;
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        return false;
    }

}
