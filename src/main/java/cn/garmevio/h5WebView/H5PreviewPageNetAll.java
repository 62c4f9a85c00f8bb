/*
 * Shows a network-hosted H5 work full-screen in a WebView and overlays it with replay, one-tap
 * apply, a share panel, a privacy toggle for the user's own works, and reporting. The host is
 * expected to call setUrl, setShareInfo and updateShareButtons; setUrl also derives the apply.json
 * address used later. The page signals back through fixed callback URLs, which
 * shouldOverrideUrlLoading turns into changes to the overlay, the bottom bar and the loading
 * layer. One-tap apply first fetches apply.json on a worker thread. messageHandler, on the main
 * looper, then runs applySuit, any template downloads and openDownloadedSuits, which ends by
 * handing the parsed templates to the batch photo picker. Lifecycle callbacks pause and resume the
 * page's music through JavaScript and destroy the WebView.
 */
package cn.garmevio.h5WebView;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.DownCallback;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.core.listener.MutilDownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;
import cn.garmevio.http.okhttpdownload.model.MutilDownloadSample;
import cn.garmevio.httpService.DownloaderFactory;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.wxapi.SendWXAPI;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.pageH5.MusicInfo;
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
import cn.garmevio.ui.UIAlertViewDialogV2;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.ClipBoardUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络H5作品预览页：播放、分享、公私密设置、举报和一键套用
 */
@SuppressLint("JavascriptInterface")
public class H5PreviewPageNetAll extends RelativeLayout implements IPage
{

    /**
     * Share text fields start empty and are filled by setShareInfo; each share button passes
     * shareTitle, shareUrl and shareIconUrl from here, so a share made before setShareInfo sends
     * empty strings.
     */
    private String shareTitle = "";
    private String shareSubtitle = "";
    private String shareIconUrl = "";
    private String shareUrl = "";

    /* 界面元素 */
    RelativeLayout maskLayout;//遮罩
    /**
     * Top gradient bar inside maskLayout that parents backButton, privacyButton and
     * openSharePanelButton, so sliding it out in hideGradientLayers takes those three buttons with
     * it.
     */
    private RelativeLayout gradientTopLayout;//顶上的渐变
    /**
     * Back button inside the overlay; it disappears together with maskLayout.
     */
    private ImageButton backButton;//顶部返回（外部）
    /**
     * Second back button added straight to this page rather than to the mask, so it can be shown
     * while the overlay is hidden; each path that hides the mask makes it visible.
     */
    private ImageButton topBackButton;
    /**
     * Created in the constructor; a callback is attached before every share call, and
     * shareCallback detaches itself after each result.
     */
    ShareManager shareManager;

    /**
     * Holds only the WebView; openLocalSuits and the private openDownloadedSuits empty it after
     * destroying the WebView.
     */
    private RelativeLayout webContainer;
    private WebView webView;

    /**
     * Shown only for the user's own works by updateShareButtons; it uses the same drawable and
     * corner position as openSharePanelButton, and the two are never visible at once.
     */
    private ImageView privacyButton;//公私密点击

    /**
     * Bottom gradient that the "showshadowtop" callback hides and the "showshadow" callback shows,
     * so the page decides whether the lower edge is darkened.
     */
    private ImageView gradientBottomView;//底部的渐变

    private LinearLayout replayContainer;
    private LinearLayout applyContainer;
    /**
     * Replay button background; its id 101 lets musicApplyLayout be placed RIGHT_OF it.
     */
    private RelativeLayout musicPlayLayout;
    /**
     * One-tap apply button, hidden until updateShareButtons is called with hasApply true.
     */
    private RelativeLayout musicApplyLayout;
    private LinearLayout replayWrapper;
    private LinearLayout applyWrapper;
    /**
     * Bottom bar holding replay and apply; it is made visible together with the overlay and set
     * INVISIBLE whenever playback takes over or an external link opens.
     */
    private RelativeLayout contentLayout;
    /**
     * Loading layer over the web content; the page's "closeloading" callback hides it and replay
     * shows it again.
     */
    private H5LoadingLayout loadingLayout;
    /**
     * Hint bubble over the apply button, shown by showApplyTip and hidden for good once apply is
     * tapped.
     */
    private ImageButton applyTipButton;

    /**
     * Opens the share panel; only visible for works that are not the user's own.
     */
    private ImageView openSharePanelButton;

    //页面相关
    private int pageHeight;
    /**
     * Web page size fitted to a 750:1334 portrait ratio inside the screen; see initLayout for the
     * computation.
     */
    private int pageWidth;

    private ImageButton qzoneShareButton;
    private ImageButton momentsShareButton;
    private ImageButton weiboShareButton;

    /**
     * Set true by setWorkIds and overwritten by updateShareButtons, so the last of the two calls
     * wins.
     */
    private boolean isOwnWork = false;
    private int iconSizeLarge = Utils.getRealPixel(83);//大按钮尺寸
    private int iconSizeSmall = Utils.getRealPixel(74);//小按钮尺寸

    /**
     * Message code posted by fetchRunnable once apply.json has been saved and accepted;
     * messageHandler answers it with applySuit.
     */
    private final int stateReady = 2;
    /**
     * Message code posted when the last pending template download succeeds; messageHandler answers
     * it by opening the downloaded suits.
     */
    private final int stateTemplatesReady = 3;

    /**
     * The three ids are stored by setWorkIds and passed unchanged to the privacy request.
     */
    private String userId;
    private String ownerId;
    private String worksId;
    /**
     * Left margin between share panel items, 6% of the screen width; a 1080-px-wide screen gives
     * 1080 * 0.06 = 64.8, truncated to 64 px.
     */
    private int itemSpacing = (int) (ShareData.screenWidth * 0.06);//间距px

    /**
     * Key into catNames used to label analytics events; stays null until setCatId gets a non-null
     * value.
     */
    private String catId;

    /**
     * Current visibility of the work; it picks the privacy dialog text and is flipped locally only
     * after the server accepts a change.
     */
    boolean isPublic = false;

    /**
     * Spinner shown during the privacy request; dismissProgress clears and nulls it so only one is
     * held at a time.
     */
    protected ProgressDialog progressDialog = null;
    private Thread reportThread;

    /**
     * pageUrl carries the appended query parameters and is what the WebView loads and replays;
     * originalUrl keeps the address as given and is what a report sends.
     */
    private String pageUrl;
    private String originalUrl;

    /**
     * Notified after the server accepts a privacy change with code 0, so the host can refresh its
     * list.
     */
    private OnUpdateStatusCallBack updateStatusCallBack;

    public OnUpdateStatusCallBack getOnUpdateStatusCallBack() {
        return updateStatusCallBack;
    }

    public void setOnUpdateStatusCallBack(OnUpdateStatusCallBack listener) {
        updateStatusCallBack = listener;
    }

    //回调作品状态更改
    public interface OnUpdateStatusCallBack {
        /**
         * Called once per accepted privacy change, after isPublic has been flipped and the toast
         * shown.
         */
        public void onStatusUpdated();
    }

    /**
     * Maps category ids to display labels for analytics; filled once by initCatNames from
     * initLayout.
     */
    private HashMap<String, String> catNames = new HashMap<String, String>();

    /**
     * A null argument is ignored, so an earlier id is kept.
     */
    public void setCatId(String catId) {
        if (catId != null)
            this.catId = catId;
    }

    /**
     * Fixed table of category ids "3" to "9"; any other id gets an empty label from getCatName.
     */
    private void initCatNames() {
        catNames.put("3", "婚礼");
        catNames.put("4", "情感");
        catNames.put("5", "旅行");
        catNames.put("6", "聚会");
        catNames.put("7", "个人");
        catNames.put("8", "亲子");
        catNames.put("9", "其他");
    }

    /**
     * Returns the label for catId or "" when it is unknown or null (HashMap.get accepts a null
     * key), so analytics calls never receive null.
     */
    private String getCatName(String catId) {
        String catName = catNames.get(catId);
        return catName == null ? "" : catName;
    }


    /**
     * 一键套用配置的本地保存路径
     */
    private String applyJsonFilePath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/apply/apply.json";

    /**
     * 主题部分
     **/
    private String suitId;      //要下载的主题Id
    /**
     * Both ids are read from ApplyConstant inside applySuit after apply.json has been parsed.
     */
    private String relatedSuitId;  //相关主题Id
    /**
     * Set as a side effect of checkSuitNeedDown; applySuit calls it for suitId and then
     * relatedSuitId, so the related entry replaces the primary one whenever relatedSuitId matches
     * a package or theme.
     */
    private OneSuitsPackage suitsPackage;    //当前套装
    /**
     * Multi-file download created only when openDownloadedSuits finds something to fetch;
     * downloadListener releases and nulls it when the batch ends, and a null value means nothing
     * was queued.
     */
    private MutilDownloadSample downloadTask;
    private boolean primarySuitNeedDown = false;  //当前主题是否需要下载
    private boolean relatedSuitNeedDown = false;  //相关主题是否下载
    /**
     * Music file name read from apply.json in applySuit; used both to look up the music list and
     * as the local file name under the music folder.
     */
    private String musicFileName;
    /**
     * apply.json address derived by setUrl from the folder of the page URL.
     */
    private String applyJsonUrl;
    /**
     * Local apply.json path set by applySuit and read again by every parseSuit call in the apply
     * flow.
     */
    private String applyJsonPath;

    /**
     * Set by onPause and cleared by onResume; the WebView callbacks check it after each load so
     * page music stays paused while the page is in the background.
     */
    private boolean isPaused = false;

    /**
     * Kept separately from getContext() and assigned in the constructor before initLayout, which
     * builds the WebView from this field.
     */
    private Context context;

    /**
     * Set only to true by checkMusic and never reset here; hasMusic means the name was found in
     * the music list, musicExists that the file is already on storage, and musicNetUrl is the
     * download address from that list entry.
     */
    private boolean hasMusic;
    private boolean musicExists;
    private String musicNetUrl = null;


    /**
     * Records the page start for statistics, creates the share manager, stores the context, logs
     * the screen view, then builds every view; the context must be stored before initLayout runs.
     */
    public H5PreviewPageNetAll(Context context) {
        super(context);
        ThirdStatistics.startPage(getContext(), "播放作品(广)");
        shareManager = new ShareManager(context);
        this.context = context;
        TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_作品详情, this.context);
        initLayout();
    }

    /**
     * Shows the hint only when the configuration flag is still on and the apply button is already
     * visible, so callers must set musicApplyLayout's visibility before calling this.
     */
    private void showApplyTip() {
        if (Configure.isShowApplyTip()) {
            if (musicApplyLayout.getVisibility() == View.VISIBLE) {
                applyTipButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the page in z-order: the white root with the WebView, then the loading layer, the
     * mask overlay, the top back button, the bottom bar and, last and topmost, the share panel
     * mask; a view added later draws above those before it.
     */
    public void initLayout() {
        initCatNames();

        // Full-size white background that hosts webContainer; the other layers are added to this
        // page directly so they sit above it.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(0xffffffff);
        addView(layout, layoutParams);

        //计算出网页尺寸
        pageHeight = ShareData.screenHeight;
        // Fits a 750:1334 box to the screen by height first. A 1080x1920 screen gives 1920 * 750 /
        // 1334 = 1079, which fits; a 1080x2400 screen gives 1349, too wide, so the width becomes
        // 1080 and the height 1080 * 1334 / 750 = 1920.
        pageWidth = (pageHeight * 750) / 1334;
        if (pageWidth > ShareData.screenWidth) {
            pageWidth = ShareData.screenWidth;
            pageHeight = (pageWidth * 1334) / 750;
        }

        //屏幕中部布局
        this.webContainer = new RelativeLayout(getContext());
        // The container fills the page and is centred, so the WebView inside it covers the whole
        // screen.
        LayoutParams webcontainer = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webcontainer.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(webContainer, webcontainer);

        //页面布局webview
        LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Uses the stored context field, which the constructor assigns before calling initLayout.
        this.webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //支持宽视口
        webSettings.setUseWideViewPort(true);
        // Zoom controls, scroll bars and saved form data are all turned off so the work shows as a
        // fixed full-screen page.
        webSettings.setBuiltInZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);//滚动条
        webView.setVerticalScrollBarEnabled(false);//滚动条
        webView.getSettings().setSaveFormData(false);
        //清理缓存
        webView.clearCache(true);
        // Cache and history are cleared on creation so a previously viewed work is not served from
        // cache.
        webView.clearHistory();
        // Every navigation passes through this client; the page signals the app by requesting
        // fixed callback URLs instead of calling a JavaScript bridge.
        webView.setWebViewClient(new WebViewClient() {
            // Left empty: nothing needs to happen when a load starts.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each callback is accepted on any of three fixed hosts. "showshadow" reveals the
                // overlay with the bottom gradient, and stopLoading makes sure the callback
                // address is never fetched as a real page.
                if (url.equals("http://www.studio-a.example/showshadow") || url.equals("http://www.studio-b.example/showshadow") || url.equals("http://app-callback.example/showshadow")) {
                    //显示外部莫
                    maskLayout.setVisibility(View.VISIBLE);
                    gradientBottomView.setVisibility(View.VISIBLE);
                    topBackButton.setVisibility(View.GONE);
                    // The bottom bar is made visible in both overlay callbacks so replay and apply
                    // appear with the mask.
                    contentLayout.setVisibility(View.VISIBLE);
                    webView.stopLoading();
                } else if (url.equals("http://www.studio-a.example/showshadowtop") || url.equals("http://www.studio-b.example/showshadowtop") || url.equals("http://app-callback.example/showshadowtop")) {
                    //显示内部莫
                    maskLayout.setVisibility(View.VISIBLE);
                    // The "showshadowtop" variant shows the overlay without the bottom gradient.
                    topBackButton.setVisibility(View.GONE);
                    gradientBottomView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    webView.stopLoading();
                } else if (url.equals("http://www.studio-a.example/closeloading") || url.equals("http://www.studio-b.example/closeloading") || url.equals("http://app-callback.example/closeloading")) {
                    //关闭进度加载
                    loadingLayout.setVisibility(View.GONE);
                } else if (url.contains("jump=0") && isWebUrl(url))
                {
                    // HTTP or HTTPS links carrying jump=0 stay inside this WebView.
                    webView.loadUrl(url);
                } else {
                    // Any other link, including non-web schemes, is handed to an outside app
                    // through openUrl, and the bottom bar is hidden.
                    contentLayout.setVisibility(View.INVISIBLE);
                    openUrl(url);
                }
                // A new navigation may restart the page's music, so the pause is re-sent while
                // this page is paused.
                if (isPaused)
                    webView.loadUrl("javascript:pauseMusic()");//页面暂停时保持音乐暂停
                // Always true, so the WebView never navigates on its own; each allowed load goes
                // through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Starts the element with id "audio" once loading ends; on a page without that
                // element the injected script fails inside the page and the Java side is
                // unaffected.
                view.loadUrl("javascript:(function() { " + "var audio1 = document.getElementById('audio'); audio1.play(); })()");
                // Runs after the autoplay script, so a paused page pauses again straight away.
                if (isPaused)
                    webView.loadUrl("javascript:pauseMusic()");//页面暂停时保持音乐暂停
            }
        });
        webContainer.addView(webView, layoutParam);

        //加载层
        loadingLayout = new H5LoadingLayout(getContext(), 0);
        // The loading layer fills the page and starts visible until the page sends "closeloading".
        LayoutParams loadingParam = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        loadingLayout.setVisibility(View.VISIBLE);
        // Tapping the loading layer shows the overlay and bottom bar, so controls can be reached
        // before loading ends.
        loadingLayout.setOnCkickListener(new H5LoadingLayout.onClick() {
            @Override
            public void onTap() {
                //显示内部莫
                maskLayout.setVisibility(View.VISIBLE);
                topBackButton.setVisibility(View.GONE);
                gradientBottomView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        // Added after the web content, so it covers the WebView.
        addView(loadingLayout, loadingParam);

        //遮罩
        LayoutParams maskParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tapping empty parts of the overlay hides it through clickListener.
        maskLayout = new RelativeLayout(getContext());
        maskLayout.setOnClickListener(clickListener);
        // Added above the loading layer, so the overlay controls stay reachable while loading is
        // shown.
        addView(maskLayout, maskParam);

        //顶部渐变背景
        LayoutParams gradientTopLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top gradient pinned to the top edge; its height follows its content, which is the
        // buttons added below.
        gradientTopLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gradientTopLayout = new RelativeLayout(getContext());
        gradientTopLayout.setBackgroundResource(R.drawable.jianbian_up);
        maskLayout.addView(gradientTopLayout, gradientTopLayoutParam);

        //底部渐变的背景
        LayoutParams gradientLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom gradient pinned to the bottom edge of the overlay.
        gradientLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gradientBottomView = new ImageView(getContext());
        gradientBottomView.setBackgroundResource(R.drawable.jianbian_down);
        maskLayout.addView(gradientBottomView, gradientLayoutParam);

        //顶部返回
        backButton = new ImageButton(getContext());
        // Left-side back button inside the top gradient, 25 scaled px from the left and 18 from
        // the top.
        backButton.setImageResource(R.drawable.preview_back);
        LayoutParams backBtnParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnParam.leftMargin = Utils.getRealPixel(25);
        backBtnParam.topMargin = Utils.getRealPixel(18);
        backButton.setLayoutParams(backBtnParam);
        gradientTopLayout.addView(backButton);
        // Touch listener dims buttons on press; the click listener then handles the action.
        backButton.setOnTouchListener(touchAlphaListener);
        backButton.setOnClickListener(clickListener);

        //顶部返回
        topBackButton = new ImageButton(getContext());
        // Same position as backButton but with its own pressed image, so the two never show
        // together.
        topBackButton.setImages(R.drawable.preview_back2, R.drawable.preview_back2hover);
        LayoutParams topBackBtnParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBackBtnParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topBackBtnParam.leftMargin = Utils.getRealPixel(25);
        topBackBtnParam.topMargin = Utils.getRealPixel(18);
        topBackButton.setLayoutParams(topBackBtnParam);
        // Starts hidden; it appears only after the overlay is dismissed or replay starts.
        topBackButton.setVisibility(View.GONE);
        // Added to the page root, not the mask, so hiding the mask keeps it on screen.
        addView(topBackButton);
        topBackButton.setOnTouchListener(touchAlphaListener);
        topBackButton.setOnClickListener(clickListener);

        //公私密点击，自己的作品
        privacyButton = new ImageView(getContext());
        // Right-side corner button inside the top gradient, 25 scaled px from the right.
        privacyButton.setImageResource(R.drawable.preview_back_more);
        LayoutParams privacyButtonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        privacyButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        privacyButtonParam.rightMargin = Utils.getRealPixel(25);
        privacyButtonParam.topMargin = Utils.getRealPixel(18);
        privacyButton.setLayoutParams(privacyButtonParam);
        // Hidden until updateShareButtons reports the work as the user's own.
        privacyButton.setVisibility(View.GONE);
        gradientTopLayout.addView(privacyButton);
        privacyButton.setOnTouchListener(touchAlphaListener);
        privacyButton.setOnClickListener(clickListener);

        openSharePanelButton = new ImageView(getContext());
        // Occupies the same corner as privacyButton; updateShareButtons shows exactly one of them.
        openSharePanelButton.setImageResource(R.drawable.preview_back_more);
        LayoutParams openSharePanelButtonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        openSharePanelButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openSharePanelButtonParam.rightMargin = Utils.getRealPixel(25);
        openSharePanelButtonParam.topMargin = Utils.getRealPixel(18);
        openSharePanelButton.setLayoutParams(openSharePanelButtonParam);
        // Hidden until updateShareButtons reports the work as someone else's.
        openSharePanelButton.setVisibility(View.GONE);
        gradientTopLayout.addView(openSharePanelButton);
        openSharePanelButton.setOnClickListener(clickListener);

        //底部的音乐播放容器
        LayoutParams contentLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom bar centred horizontally and pinned to the bottom edge.
        contentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout = new RelativeLayout(getContext());
        // Id 1 gives the bottom bar an identity for relative layout rules.
        contentLayout.setId(1);
        // Bottom margin is 2.243% of the screen height; a 1920-px-tall screen gives 43 px.
        contentLayoutParam.bottomMargin = (int) (ShareData.screenHeight * 0.02243);
        addView(contentLayout, contentLayoutParam);

        //从头播放
        LayoutParams replayContainerParam = new LayoutParams(Utils.getRealPixel(118), Utils.getRealPixel(118));
        // Square 118-scaled-px replay button on the left of the bar.
        replayContainerParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        musicPlayLayout = new RelativeLayout(getContext());
        // Id 101 is the anchor the apply button's RIGHT_OF rule refers to.
        musicPlayLayout.setId(101);
        // The whole square takes the tap, so the icon inside needs no listener of its own.
        musicPlayLayout.setOnClickListener(clickListener);
        musicPlayLayout.setOnTouchListener(touchAlphaListener);
        musicPlayLayout.setBackgroundResource(R.drawable.music_bg2);
        contentLayout.addView(musicPlayLayout, replayContainerParam);

        LayoutParams replayWrapperParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrapper centres the replay icon inside the square.
        replayWrapperParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayWrapper = new LinearLayout(getContext());
        replayWrapper.setOrientation(LinearLayout.VERTICAL);
        replayWrapper.setGravity(Gravity.CENTER);
        musicPlayLayout.addView(replayWrapper, replayWrapperParam);

        LinearLayout.LayoutParams replayParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        replayParam.gravity = Gravity.CENTER;

        replayContainer = new LinearLayout(getContext());
        replayContainer.setOrientation(LinearLayout.VERTICAL);
        replayWrapper.addView(replayContainer, replayParam);

        LinearLayout.LayoutParams replayIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        replayIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageButton replayButton = new ImageButton(getContext());
        // Normal and pressed images are the same, so the only press feedback is the alpha change
        // on the square.
        replayButton.setImages(R.drawable.mreplaybtn, R.drawable.mreplaybtn);
        replayContainer.addView(replayButton, replayIconParam);

        //一键套用
        LayoutParams applyContainerParam = new LayoutParams(Utils.getRealPixel(118), Utils.getRealPixel(118));
        // Placed RIGHT_OF id 101, 190 scaled px to the right of the replay button.
        applyContainerParam.addRule(RelativeLayout.RIGHT_OF, 101);
        applyContainerParam.leftMargin = Utils.getRealPixel(190);
        musicApplyLayout = new RelativeLayout(getContext());
        // Hidden until updateShareButtons is called with hasApply true.
        musicApplyLayout.setVisibility(View.GONE);
        musicApplyLayout.setOnClickListener(clickListener);
        musicApplyLayout.setOnTouchListener(touchAlphaListener);
        musicApplyLayout.setBackgroundResource(R.drawable.music_bg2);
        contentLayout.addView(musicApplyLayout, applyContainerParam);

        LayoutParams applyWrapperParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the apply icon inside its square.
        applyWrapperParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        applyWrapper = new LinearLayout(getContext());
        applyWrapper.setOrientation(LinearLayout.VERTICAL);
        applyWrapper.setGravity(Gravity.CENTER);
        musicApplyLayout.addView(applyWrapper, applyWrapperParam);

        LinearLayout.LayoutParams applyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyParam.gravity = Gravity.CENTER;

        applyContainer = new LinearLayout(getContext());
        applyContainer.setOrientation(LinearLayout.VERTICAL);
        applyWrapper.addView(applyContainer, applyParam);

        LinearLayout.LayoutParams applyIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageButton applyButton = new ImageButton(getContext());
        // Same image for normal and pressed; the square's alpha change gives the press feedback.
        applyButton.setImages(R.drawable.applybtn, R.drawable.applybtn);
        applyContainer.addView(applyButton, applyIconParam);

        //一键套用提示
        LayoutParams applyTipParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        applyTipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        applyTipParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Sits just above the bottom bar: the bar's margin plus the 118-scaled-px button height,
        // so on a 1920-px-tall screen the bottom margin is 43 px plus the scaled 118.
        applyTipParam.bottomMargin = (int) (ShareData.screenHeight * 0.02243) + Utils.getRealPixel(118);
        applyTipParam.rightMargin = Utils.getRealPixel(96);
        applyTipButton = new ImageButton(getContext());
        applyTipButton.setVisibility(View.GONE);
        applyTipButton.setImages(R.drawable.tip_apply, R.drawable.tip_apply);
        applyTipButton.setLayoutParams(applyTipParam);
        // Added to the mask, so the tip disappears whenever the overlay is hidden.
        maskLayout.addView(applyTipButton);


        // Built last, so the share panel mask covers every other layer when opened.
        initSharePanel();

    }

    /**
     * One listener serves every clickable view and picks the action by comparing view identity in
     * order; a view that matches none does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both back buttons forward to the activity's back handling, which reaches onBack.
            if (view == topBackButton || view == backButton) {
                MainActivity.activity.onBackPressed();
            } else if (view == privacyButton) {
                // Logs the corner tap and the corner screen view before the dialog appears.
                TongJi.SensorsData.trackClick(R.string.作品集_作品详情_点击作品_点击右上角, getContext());
                TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_作品详情页右上角, context);
                String message;
                // isPublic picks the label and analytics event shown on the dialog's confirm
                // button.
                if (isPublic) {
                    TongJi.SensorsData.trackClick(R.string.作品集_作品详情右上角_点击作品_点击右上角_设为公开作品, getContext());
                    message = "设为公开作品";
                } else {
                    TongJi.SensorsData.trackClick(R.string.作品集_作品详情右上角_点击作品_点击右上角_设为私密作品, getContext());
                    message = "设为私密作品";
                }
                // Two-button dialog: confirm sends the privacy change, cancel only logs and
                // closes.
                UIAlertViewDialogV2.Builder dialogBuilder = new UIAlertViewDialogV2.Builder(H5PreviewPageNetAll.this.getContext());
                dialogBuilder.setPositiveButton(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Requests the opposite of the current state; isPublic itself changes only
                        // when the server answers with success.
                        updatePrivacy(worksId, userId, ownerId, !isPublic);
                    }
                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TongJi.SensorsData.trackClick(R.string.作品集_作品详情右上角_点击作品_点击右上角_取消, getContext());
                        dialogInterface.dismiss();
                    }
                });
                dialogBuilder.create().show();
            } else if (view == openSharePanelButton) {
                TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_作品缩略图右下角, context);
                // The mask is shown first, then its colour fades from transparent to 0xb4000000
                // over 200 ms while the panel slides up from the bottom.
                sharePanelMask.setVisibility(View.VISIBLE);
                SlibTransAnimation.animateBackgroundColor(sharePanelMask, 0, 0xb4000000, 200);
                SlibTransAnimation.slideInFromBottom(sharePanel, 200L, new Animation.AnimationListener() {

                    // Animation callbacks are empty; the panel needs no work when the slide ends.
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
            } else if (view == musicPlayLayout) {
                // Replay reloads pageUrl behind the loading layer, hides the overlay and bottom
                // bar, and shows the top back button.
                TongJi.SensorsData.trackClick(R.string.作品集_作品详情_点击作品_从头播放, context);
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                maskLayout.setVisibility(View.GONE);
                topBackButton.setVisibility(View.VISIBLE);
                //重刷
                if (webView != null) {
                    webView.loadUrl(pageUrl);
                }
            } else if (view == musicApplyLayout) {
                // Any tap on apply turns the hint off permanently, even without a network.
                Configure.setShowApplyTip(false);
                applyTipButton.setVisibility(View.GONE);
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    TongJi.sendUrl("作品集----一键套用");
                    TongJi.sendUrl("广场----一键套用");
                    TongJi.SensorsData.trackClick(R.string.作品集_作品详情_点击作品_一键套用, context);
                    TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_下载素材成功, context);
                    TongJi.SensorsData.trackUse(getCatName(catId), "广场页", context);
                    // Resets the shared size index before a new apply run.
                    ApplyConstant.sizeIndex = 0;
                    // apply.json is fetched on a worker thread because fetchApplyJson makes a
                    // blocking HTTP call with a 5-second timeout.
                    new Thread(fetchRunnable).start();
                } else {
                    // Without a network only the failure event and a toast happen; nothing is
                    // fetched.
                    TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_下载素材失败, context);
                    ToastUtils.showToast(getContext(), "无网络连接");
                }

            } else if (view == momentsShareButton) {
                // Shares to WeChat Moments with the code 65538, the same code the panel's Moments
                // button uses.
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享微信朋友圈");
                ToastUtils.showToast(getContext(), "开始微信朋友圈分享");
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    // The callback is attached before each share because shareCallback detaches
                    // itself after any result.
                    shareManager.setShareCallback(shareCallback).share(65538, shareTitle, null, shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == weiboShareButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享微博");
                ToastUtils.showToast(getContext(), "开始新浪微博分享");
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    // Weibo share appends the app tag to the title.
                    shareManager.setShareCallback(shareCallback).share(65543, shareTitle + " #简客# ", "", shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == qzoneShareButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                TongJi.trackEvent("首页/创建/保存/标题/类型/保存至/作品集/分享QQ空间");
                ToastUtils.showToast(getContext(), "开始QQ空间分享");
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    // QQ Zone share uses the plain title.
                    shareManager.setShareCallback(shareCallback).share(65542, shareTitle, "", shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (maskLayout == view) {
                //隐藏外部莫
                maskLayout.setVisibility(View.GONE);
                // Dismissing the overlay shows the top back button so the page can still be left.
                topBackButton.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                // Called after the mask is already set to GONE, and hideGradientLayers acts only
                // while the mask is visible.
                hideGradientLayers();

            } else if (view == sharePanelMask || view == cancelLayout) {
                // Slides the panel down over 200 ms and fades the backdrop out from the slide's
                // start; the mask is hidden only at the end, so taps during the animation still
                // land on it.
                SlibTransAnimation.slideOutToBottom(sharePanel, 200L, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        SlibTransAnimation.animateBackgroundColor(sharePanelMask, 0xb4000000, 0, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sharePanelMask.setVisibility(View.GONE);
                    }
                });
            } else if (view == momentsButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                ToastUtils.showToast(getContext(), "开始微信朋友圈分享");
                // Stores the share code so shareCallback can label the success event; 65538 is
                // recorded as Moments there.
                sharePlatform = 65538;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    shareManager.setShareCallback(shareCallback).share(65538, shareTitle, null, shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == wechatButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                ToastUtils.showToast(getContext(), "开始微信普通分享");
                sharePlatform = 65537;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    // WeChat friend share sends an empty title and puts title, app tag and URL in
                    // the description field.
                    shareManager.setShareCallback(shareCallback).share(65537, "", shareTitle + "#简客# - " + shareUrl, shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == weiboButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                ToastUtils.showToast(getContext(), "开始新浪微博分享");
                // 65543 is recorded as Weibo by shareCallback.
                sharePlatform = 65543;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    shareManager.setShareCallback(shareCallback).share(65543, shareTitle + " #简客# ", "", shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == qzoneButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                ToastUtils.showToast(getContext(), "开始QQ空间分享");
                // 65542 is recorded as QQ Zone by shareCallback.
                sharePlatform = 65542;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    shareManager.setShareCallback(shareCallback).share(65542, shareTitle, "", shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == facebookButton) {
                TongJi.SensorsData.trackClick(R.string.H5套装_主页面_一键套用_分享套装, context);
                ToastUtils.showToast(getContext(), "开始fackbook分享");
                // 65544 is recorded as Facebook by shareCallback.
                sharePlatform = 65544;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    shareManager.setShareCallback(shareCallback).share(65544, shareTitle, "", shareUrl, shareIconUrl);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (view == copyLinkButton) {
                TongJi.SensorsData.trackClick(R.string.作品集_作品缩略图右下角_点击作品缩略图右下角_复制链接, context);
                // Copies the share URL, not the page URL, to the clipboard.
                ClipBoardUtils.copyText(getContext(), shareUrl);
                ToastUtils.showToast(getContext(), "复制分享链接地址成功");
            } else if (view == reportButton) {
                // Reports originalUrl, the address before setUrl appended its query parameters.
                reportWork(originalUrl);
            }
        }
    };

    /**
     * Share panel views, built by initSharePanel and compared by identity in clickListener.
     */
    private RelativeLayout sharePanelMask;
    private RelativeLayout sharePanel;
    private RelativeLayout cancelLayout;
    private LinearLayout momentsButton;
    private LinearLayout wechatButton;
    private LinearLayout weiboButton;
    private LinearLayout qzoneButton;
    private LinearLayout facebookButton;
    private LinearLayout copyLinkButton;
    private LinearLayout reportButton;

    /**
     * Stacks the panel bottom-up with ids: cancel (21) at the bottom, a divider (22) above it, and
     * the share area above that, holding a first row of five share targets and a second row with
     * copy link and report.
     */
    private void initSharePanel() {

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sharePanelMask = new RelativeLayout(getContext());
        sharePanelMask.setVisibility(View.GONE);
        sharePanelMask.setOnClickListener(clickListener);
        // The mask fills the page and closes the panel when tapped outside it.
        addView(sharePanelMask, layoutParams);

        LayoutParams sharePanelParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePanelParam.addRule(ALIGN_PARENT_BOTTOM);
        sharePanel = new RelativeLayout(getContext());
        sharePanelMask.addView(sharePanel, sharePanelParam);

        // Cancel row height is 8.687% of the screen height; a 1920-px-tall screen gives 166 px.
        LayoutParams cancelParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.08686999999999995));
        cancelParam.addRule(ALIGN_PARENT_BOTTOM);
        cancelLayout = new RelativeLayout(getContext());
        // Id 21 is the anchor for the divider's ABOVE rule.
        cancelLayout.setId(21);
        cancelLayout.setBackgroundColor(0xffffffff);
        cancelLayout.setOnClickListener(clickListener);
        cancelLayout.setOnTouchListener(touchAlphaListener);
        sharePanel.addView(cancelLayout, cancelParam);

        LayoutParams textParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView text = new TextView(getContext());
        text.setText("取消");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        text.setTextColor(0xff666666);
        cancelLayout.addView(text, textParam);


        // Divider 0.28% of the screen height; 1920 px tall gives 5 px.
        LayoutParams lineParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.0028));
        // Id 22 is the anchor the share area's ABOVE rule uses.
        lineParam.addRule(ABOVE, 21);
        RelativeLayout line = new RelativeLayout(getContext());
        line.setId(22);
        line.setBackgroundColor(0xffe9eae9);
        sharePanel.addView(line, lineParam);

        // Share area 27.36% of the screen height; a 1920-px-tall screen gives 525 px.
        LayoutParams shareParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.2736));
        shareParam.addRule(ABOVE, 22);
        RelativeLayout shareSdk = new RelativeLayout(getContext());
        shareSdk.setBackgroundColor(0xffffffff);
        sharePanel.addView(shareSdk, shareParam);

        LayoutParams shareScrollParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // First row starts 2.952% of the screen height below the area's top and is centred
        // horizontally.
        shareScrollParam.topMargin = (int) (ShareData.screenHeight * 0.02952);
        shareScrollParam.addRule(CENTER_HORIZONTAL);
        LinearLayout shareScroll = new LinearLayout(getContext());
        // Id 31 lets the second row align its left edge with the first.
        shareScroll.setId(31);
        shareScroll.setOrientation(LinearLayout.HORIZONTAL);
        shareSdk.addView(shareScroll, shareScrollParam);

        //朋友圈
        LinearLayout.LayoutParams momentsParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each item is a vertical icon-over-label column; the column takes the click, so the icon
        // and label need no listeners.
        momentsButton = new LinearLayout(getContext());
        momentsButton.setOrientation(LinearLayout.VERTICAL);
        momentsButton.setOnClickListener(clickListener);
        shareScroll.addView(momentsButton, momentsParam);

        LinearLayout.LayoutParams momentsIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        momentsIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView momentsIcon = new ImageView(getContext());
        momentsIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        momentsIcon.setImageResource(R.drawable.center_share_freind_icon2);
        momentsButton.addView(momentsIcon, momentsIconParam);

        LinearLayout.LayoutParams momentsTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        momentsTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        // Label gap below each icon is 0.56% of the screen height, 10 px on a 1920-px-tall screen.
        momentsTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView momentsText = new TextView(getContext());
        momentsText.setText("朋友圈");
        momentsText.setTextColor(0xff000000);
        // Labels are black at 30% alpha, which shows as grey.
        momentsText.setAlpha(0.3f);
        momentsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        momentsButton.addView(momentsText, momentsTextParam);

        //微信
        LinearLayout.LayoutParams wechatParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every item after the first gets itemSpacing on its left, so the gaps sit only between
        // items.
        wechatParam.leftMargin = itemSpacing;
        wechatButton = new LinearLayout(getContext());
        wechatButton.setOrientation(LinearLayout.VERTICAL);
        wechatButton.setOnClickListener(clickListener);
        shareScroll.addView(wechatButton, wechatParam);

        LinearLayout.LayoutParams wechatIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wechatIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView wechatIcon = new ImageView(getContext());
        wechatIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wechatIcon.setImageResource(R.drawable.center_share_weixin_icon2);
        wechatButton.addView(wechatIcon, wechatIconParam);

        LinearLayout.LayoutParams wechatTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wechatTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        wechatTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView wechatText = new TextView(getContext());
        wechatText.setText("微信");
        wechatText.setTextColor(0xff000000);
        wechatText.setAlpha(0.3f);
        wechatText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        wechatButton.addView(wechatText, wechatTextParam);

        //微博
        LinearLayout.LayoutParams weiboParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weiboParam.leftMargin = itemSpacing;
        weiboButton = new LinearLayout(getContext());
        weiboButton.setOrientation(LinearLayout.VERTICAL);
        weiboButton.setOnClickListener(clickListener);
        shareScroll.addView(weiboButton, weiboParam);

        LinearLayout.LayoutParams weiboIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weiboIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView weiboIcon = new ImageView(getContext());
        weiboIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        weiboIcon.setImageResource(R.drawable.center_share_sina_icon2);
        weiboButton.addView(weiboIcon, weiboIconParam);

        LinearLayout.LayoutParams weiboTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weiboTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        weiboTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView weiboText = new TextView(getContext());
        weiboText.setText("微博");
        weiboText.setTextColor(0xff000000);
        weiboText.setAlpha(0.3f);
        weiboText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        weiboButton.addView(weiboText, weiboTextParam);

        //qq空间
        LinearLayout.LayoutParams qzoneParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qzoneParam.leftMargin = itemSpacing;
        qzoneButton = new LinearLayout(getContext());
        qzoneButton.setOrientation(LinearLayout.VERTICAL);
        qzoneButton.setOnClickListener(clickListener);
        shareScroll.addView(qzoneButton, qzoneParam);

        LinearLayout.LayoutParams qzoneIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qzoneIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView qzoneIcon = new ImageView(getContext());
        qzoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        qzoneIcon.setImageResource(R.drawable.center_share_qzon_icon2);
        qzoneButton.addView(qzoneIcon, qzoneIconParam);

        LinearLayout.LayoutParams qzoneTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qzoneTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        qzoneTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView qzoneText = new TextView(getContext());
        qzoneText.setText("QQ空间");
        qzoneText.setTextColor(0xff000000);
        qzoneText.setAlpha(0.3f);
        qzoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        qzoneButton.addView(qzoneText, qzoneTextParam);

        LinearLayout.LayoutParams facebookParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        facebookParam.leftMargin = itemSpacing;
        facebookButton = new LinearLayout(getContext());
        facebookButton.setOrientation(LinearLayout.VERTICAL);
        facebookButton.setOnClickListener(clickListener);
        shareScroll.addView(facebookButton, facebookParam);

        LinearLayout.LayoutParams facebookIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        facebookIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView facebookIcon = new ImageView(getContext());
        facebookIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        facebookIcon.setImageResource(R.drawable.center_share_facebook_icon2);
        facebookButton.addView(facebookIcon, facebookIconParam);

        LinearLayout.LayoutParams facebookTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        facebookTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        facebookTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView facebookText = new TextView(getContext());
        facebookText.setText("Facebook");
        facebookText.setTextColor(0xff000000);
        facebookText.setAlpha(0.3f);
        facebookText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        facebookButton.addView(facebookText, facebookTextParam);

        LayoutParams shareScroll2Param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareScroll2Param.addRule(ALIGN_PARENT_BOTTOM);
        // The second row is pinned to the bottom of the share area and aligned left with row id
        // 31, so copy link sits under the first item.
        shareScroll2Param.addRule(RelativeLayout.ALIGN_LEFT, 31);

        LinearLayout shareScroll2 = new LinearLayout(getContext());
        shareScroll2.setOrientation(LinearLayout.HORIZONTAL);
        shareSdk.addView(shareScroll2, shareScroll2Param);

        //复制链接
        LinearLayout.LayoutParams copyLinkParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Copy link is the second row's first item and gets no left margin.
        copyLinkButton = new LinearLayout(getContext());
        copyLinkButton.setOrientation(LinearLayout.VERTICAL);
        copyLinkButton.setOnClickListener(clickListener);
        shareScroll2.addView(copyLinkButton, copyLinkParam);

        LinearLayout.LayoutParams copyLinkIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyLinkIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView copyLinkIcon = new ImageView(getContext());
        copyLinkIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        copyLinkIcon.setImageResource(R.drawable.center_share_clipboard_icon2);
        copyLinkButton.addView(copyLinkIcon, copyLinkIconParam);

        LinearLayout.LayoutParams copyLinkTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyLinkTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        copyLinkTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView copyLinkText = new TextView(getContext());
        copyLinkText.setText("复制链接");
        copyLinkText.setTextColor(0xff000000);
        copyLinkText.setAlpha(0.3f);
        copyLinkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        copyLinkButton.addView(copyLinkText, copyLinkTextParam);

        //个人举报
        LinearLayout.LayoutParams reportParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Report follows copy link with the same spacing as the first row.
        reportParam.leftMargin = itemSpacing;
        reportButton = new LinearLayout(getContext());
        reportButton.setOrientation(LinearLayout.VERTICAL);
        reportButton.setOnClickListener(clickListener);
        shareScroll2.addView(reportButton, reportParam);

        LinearLayout.LayoutParams reportIconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reportIconParam.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView reportIcon = new ImageView(getContext());
        reportIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        reportIcon.setImageResource(R.drawable.center_report_icon2);
        reportButton.addView(reportIcon, reportIconParam);

        LinearLayout.LayoutParams reportTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reportTextParam.gravity = Gravity.CENTER_HORIZONTAL;
        reportTextParam.topMargin = (int) (ShareData.screenHeight * 0.0056);
        TextView reportText = new TextView(getContext());
        reportText.setText("举报");
        reportText.setTextColor(0xff000000);
        reportText.setAlpha(0.3f);
        reportText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        reportButton.addView(reportText, reportTextParam);

    }

    /**
     * Slides both gradients out over 2000 ms, but only while the mask is visible. Whichever slide
     * ends first hides the mask and shows the top back button; the second finds the mask already
     * gone and does nothing.
     */
    private void hideGradientLayers() {
        if (this.maskLayout.getVisibility() == View.VISIBLE) {
            SlibTransAnimation.slideOutToTop(this.gradientTopLayout, 2000L, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The visibility check keeps the second animation end from repeating the work.
                    if (H5PreviewPageNetAll.this.maskLayout.getVisibility() == View.VISIBLE) {
                        H5PreviewPageNetAll.this.maskLayout.setVisibility(View.GONE);
                        topBackButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            SlibTransAnimation.slideOutToBottom(this.gradientBottomView, 2000L, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {

                    if (H5PreviewPageNetAll.this.maskLayout.getVisibility() == View.VISIBLE) {
                        H5PreviewPageNetAll.this.maskLayout.setVisibility(View.GONE);
                        topBackButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /*===========================              底部音乐一键套用              =================================*/

    /* 按下时的透明度效果 */
    private View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        // Gives press feedback by lowering alpha or changing the background on ACTION_DOWN and
        // restoring it on ACTION_UP.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press on either back button dims topBackButton.
                if (view == topBackButton || view == backButton) {
                    topBackButton.setAlpha(0.5f);
                } else if (view == musicPlayLayout) {
                    musicPlayLayout.setAlpha(0.5f);
                } else if (view == musicApplyLayout) {
                    musicApplyLayout.setAlpha(0.5f);
                } else if (view == cancelLayout) {
                    // The cancel row shows press feedback by switching to a light grey background
                    // instead of alpha.
                    cancelLayout.setBackgroundColor(0xffeaeaea);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (view == topBackButton) {
                    topBackButton.setAlpha(1.0f);
                } else if (view == musicPlayLayout) {
                    musicPlayLayout.setAlpha(1.0f);
                } else if (view == musicApplyLayout) {
                    musicApplyLayout.setAlpha(1.0f);
                } else if (view == cancelLayout) {
                    cancelLayout.setBackgroundColor(0xffffffff);
                }
            }
            // Returns false so the event continues and clickListener still gets the click.
            return false;
        }
    };

    /**
     * @param jsonPath 一键套用配置路径
     * @return 是否含有id>=200000的模板
     */
    private boolean hasNetTemplate(String jsonPath) {
        // Reads template names from the saved apply.json and reports whether any parses to 200000
        // or more; a name that is not an integer makes Integer.parseInt throw.
        boolean result = false;
        ArrayList<String> templateNames = h5SuitsUtils.readTemplateNames(true, jsonPath, context, primarySuitNeedDown);
        for (int i = 0; i < templateNames.size(); i++) {
            if (Integer.parseInt(templateNames.get(i)) >= 200000) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Handles one share result: toasts, logs success under the recorded platform code, then
     * detaches itself so a stale callback cannot fire for a later share.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void onShareSuccess() {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            // A code not listed, such as the starting -1, logs no share event.
            switch (sharePlatform) {
                case 65537:
                    TongJi.SensorsData.trackShare(getCatName(catId), "微信好友", "作品详情页", context);
                    break;
                case 65538:
                    TongJi.SensorsData.trackShare(getCatName(catId), "朋友圈", "作品详情页", context);
                    break;
                case 65542:
                    TongJi.SensorsData.trackShare(getCatName(catId), "QQ空间", "作品详情页", context);
                    break;
                case 65543:
                    TongJi.SensorsData.trackShare(getCatName(catId), "微博", "作品详情页", context);
                    break;
                case 65544:
                    TongJi.SensorsData.trackShare(getCatName(catId), "facebook", "作品详情页", context);
                    break;
            }
            shareManager.shareCallback = null;
        }

        @Override
        public void onShareFailed() {
            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            shareManager.shareCallback = null;
        }
    };

    /**
     * Starts at -1 and is set only by the share panel buttons.
     */
    private int sharePlatform = -1;

    /* 公私密更改 */
    private void updatePrivacy(String worksId, String userId, String ownerId, boolean modifyToPublic) {

        //如果要进行新的公私密设置，清除进度条
        dismissProgress();

        String message, privacy;
        // Logs the click and shows a spinner while the request runs; the spinner is cleared at the
        // top of the result callback.
        TongJi.SensorsData.trackClick(R.string.作品集_作品详情右上角_点击作品_点击右上角_设为公开作品, context);
        message = "正在设置...";
        privacy = modifyToPublic ? "private" : "public";

        //开始更改公私密状态
        progressDialog = ProgressDialog.show(H5PreviewPageNetAll.this.getContext(), "", message);
        // The dialog closes only through dismissProgress, at the start of a new request or when
        // the result arrives.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Sends the privacy change with the given ids; mainHandler is passed along for the result
        // callback.
        PortfolioRequest.deletePortfolioAsync(worksId, userId, ownerId, privacy, mainHandler, new
                RequestCallback<BaseResponseInfo>() {
                    @Override
                    public void onResult(BaseResponseInfo response) {
                        //更改完成后清除进度条
                        dismissProgress();
                        // A null response counts as a network failure.
                        if (response != null) {
                            // Code 0 is success; a non-empty notice from the server replaces the
                            // default toast text.
                            if (response.mCode == 0) {
                                String text = "更改成功";
                                if (!TextUtils.isEmpty(response.mNotice))
                                    text = response.mNotice;
                                else {

                                    TongJi.SensorsData.trackClick(R.string.作品集_作品详情右上角_点击作品_点击右上角_设为私密作品, context);
                                }

                                // Flipped only after success, so a failed request leaves the
                                // dialog label as it was.
                                isPublic = !isPublic;
                                ToastUtils.showToast(H5PreviewPageNetAll.this.getContext(), text);

                                if (updateStatusCallBack != null) {
                                    updateStatusCallBack.onStatusUpdated();
                                }

                            } else if (response.mCode == BaseResponseInfo.CODE_205 || response.mCode == BaseResponseInfo.CODE_216)//token失效
                            {
                                // Codes 205 and 216 mark an expired token and go to the shared
                                // response handling.
                                ServiceUtils.handleResponseCode(response.mCode, mainHandler, null);
                            } else {
                                // Any other code shows the server's notice as given.
                                ToastUtils.showToast(getContext(), response.mNotice);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), "网络异常,更改私密性失败");
                        }
                    }
                });
    }

    /**
     * Safe to call repeatedly; after the first call progressDialog is null and nothing happens.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /* 举报 */
    private void reportWork(final String workUrl) {
        // Posts the report on a new thread because PortfolioRequest.postComment blocks and returns
        // only a success flag.
        reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the signed-in user's uid and nickname with the work URL.
                boolean success = PortfolioRequest.postComment(Configure.getPocoUid(), Configure.getPocoNick(), workUrl);

                if (success)
                    ToastUtils.showToast(H5PreviewPageNetAll.this.getContext(), "举报成功!");
                else
                    ToastUtils.showToast(H5PreviewPageNetAll.this.getContext(), "举报失败!");
            }
        });

        reportThread.start();
    }

    /**
     * Stores the ids for the privacy request and marks the work as the user's own;
     * updateShareButtons later overwrites isOwnWork.
     */
    public void setWorkIds(String worksId, String ownerId, String userId) {
        isOwnWork = true;
        this.worksId = worksId;
        this.ownerId = ownerId;
        this.userId = userId;
    }

    /**
     * isPublic from the caller sets the starting state the privacy dialog is based on.
     */
    public void setShareInfo(String title, String subtitle, String url, boolean isPublic, String iconUrl) {
        shareTitle = title;
        shareSubtitle = subtitle;
        shareIconUrl = iconUrl;
        this.isPublic = isPublic;
        shareUrl = url;
    }

    /**
     * 设置页面地址
     *
     * @param url
     */
    public void setUrl(String url) {
        // Derives the apply.json address from the URL's last folder, then appends the fixed query
        // parameters. "a/w/9/index.html?x=1" gives "a/w/9/apply.json" and loads
        // "a/w/9/index.html?x=1&poco=janeplusnet&version=1.4". A URL with no "/" makes
        // substring(0, -1) throw.
        this.pageUrl = url;
        this.originalUrl = url;
        applyJsonUrl = url.substring(0, url.lastIndexOf("/")) + "/apply.json";
        // Chooses "&" or "?" so the parameters join an existing query string correctly.
        if (pageUrl.contains("?")) {
            pageUrl = pageUrl + "&poco=janeplusnet&version=1.4";
        } else {
            pageUrl = pageUrl + "?poco=janeplusnet&version=1.4";
        }
        if (webView != null) {
            webView.loadUrl(this.pageUrl);
        }
    }

    /**
     * Looks the music name up in the bundled music list; on the first match it records the
     * download address and checks whether the file is already on storage. A null name leaves every
     * flag untouched.
     */
    public void checkMusic(Context context, String musicName) {
        if (musicName != null) {
            // Only a name containing ".mp3" loses its extension: "song.mp3" becomes "song", while
            // "song.wav" is compared whole.
            String name = musicName.contains(".mp3") ? musicName.substring(0, musicName.lastIndexOf(".")) : musicName;
            List<MusicInfo> musicInfoList = h5SuitsUtils.loadMusicList(context);
            for (int i = 0; i < musicInfoList.size(); i++) {
                if (musicInfoList.get(i).getName().equals(name)) {
                    hasMusic = true;
                    musicNetUrl = musicInfoList.get(i).getLyricsUrl();
                    // The file check uses the full name, extension included, under the music
                    // folder.
                    String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/music/" + musicName;
                    File file = new File(path);
                    if (file.exists()) {
                        musicExists = true;
                    }
                    break;
                }
            }
        }
    }

    /*================================= 一键套用相关 ==============================================*/

    private boolean fetchApplyJson() {
        // Fetches apply.json, replaces the local copy and decides whether it can be applied;
        // returns true only when the file was written and accepted, and every false path shows a
        // toast first.
        HttpExecutor executor = new HttpExecutor();
        // POST with a 5000 ms timeout; a null result means the request failed.
        String content = executor.requestWithTimeout(applyJsonUrl, "POST", 5000, null, null, null, null);
        //成功拉取
        if (content != null) {
            try {
                // Deletes any old copy, creates the parent folders if needed, then creates a fresh
                // empty file for the new content.
                File model = new File(applyJsonFilePath);
                if (model.exists()) {
                    model.delete();
                }
                if (!model.getParentFile().exists()) {
                    model.getParentFile().mkdirs();
                }
                if (!model.exists()) {
                    model.createNewFile();
                }
                // Written as UTF-8 before the check below, because hasNetTemplate reads the saved
                // file, not the string.
                H5DraftBoxUtils.writeStringToFileWithCharset(content, model, "UTF-8");
                // Rejects a file that lacks "sourceThemeID" but names a template id of 200000 or
                // more.
                boolean isHaveNetTemplate = content.contains("sourceThemeID");
                if (!isHaveNetTemplate && hasNetTemplate(applyJsonFilePath)) {
                    //应用提示语
                    ToastUtils.showToast(getContext(), "抱歉，您所套用的部分模板不在当前版本，去试试其他作品吧～");
                    return false;
                } else
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showToast(getContext(), "该套装无法被套用!");
            }
        } else {
            ToastUtils.showToast(getContext(), "该套装无法被套用!");
        }
        // An IOException also ends here with false, after its toast.
        return false;
    }

    /**
     * Looks id up as a package name first and then as a theme id; a package match wins. It sets
     * suitsPackage as a side effect (wrapping a lone theme in a new package) and returns that
     * entry's download flag; with no match it returns false and leaves suitsPackage unchanged.
     */
    private boolean checkSuitNeedDown(String id) {
        boolean needDown = false;
        int themeIndex = 0;
        int packageIndex = 0;
        boolean hasPackage = false;
        boolean hasTheme = false;

        //1,在套装列表中查找
        for (int i = 0; i < AllSuits.packages.size(); i++) {
            if (AllSuits.packages.get(i).getPackageName().equals(id)) {
                hasPackage = true;
                packageIndex = i;
                break;
            }
        }

        //2,在主题列表中查找
        for (int i = 0; i < AllSuits.themes.size(); i++) {
            if (AllSuits.themes.get(i).getThemeId().equals(id)) {
                hasTheme = true;
                themeIndex = i;
                break;
            }
        }

        if (hasPackage) {
            suitsPackage = AllSuits.packages.get(packageIndex);
            //如果套装需要下载
            if (suitsPackage.isNeedDownLoad()) {
                needDown = true;
            }
        } else if (hasTheme) {
            suitsPackage = new OneSuitsPackage();
            suitsPackage.setPackageName(id);
            suitsPackage.themeRef = AllSuits.themes.get(themeIndex);
            //如果主题需要下载
            if (suitsPackage.themeRef.isNeedDownLoad()) {
                needDown = true;
            }
        }
        return needDown;
    }

    /*获取需要下载的字体  */
    private ArrayList<oneNeedDownFont> getNeedDownFonts() {
        // Collects the fonts of suitsPackage whose preview entry still needs downloading, writing
        // each preview's first resource info into the font entry as its download path; entries
        // without a preview, flag or resource are skipped.
        ArrayList<oneNeedDownFont> arr = new ArrayList<>();
        if (suitsPackage != null) {
            ArrayList<oneNeedDownFont> fontsIdList = suitsPackage.fontList;
            if (fontsIdList != null) {
                for (int i = 0; i < fontsIdList.size(); i++) {
                    if (fontsIdList.get(i) != null) {
                        TemplatePreview preview = TemplatePreviewUtils.findFontPreviewByTrackingId(fontsIdList.get(i).getFontName());
                        if (preview != null && preview.getNeedDown()) {
                            List<res_arr> resArr = preview.getRes_arr();
                            if (resArr != null && resArr.size() > 0 && resArr.get(0) != null) {
                                fontsIdList.get(i).setFontPath(resArr.get(0).getInfo());
                                arr.add(fontsIdList.get(i));
                            }
                        }
                    }
                }
            }
        }
        return arr;
    }

    /* 获取需要下载的模板 */
    private ArrayList<String> getNeedDownIds(String jsonPath) {
        // Returns the template names from apply.json whose preview still needs downloading. Names
        // of 200000 or more are looked up as name plus SuitsConstant.version, others as the parsed
        // number, so "007" is looked up as "7"; the list keeps the original names.
        ArrayList<String> templateNames = h5SuitsUtils.readTemplateNames(true, jsonPath, context, primarySuitNeedDown);
        ArrayList<String> needDownIds = new ArrayList<>();
        for (int i = 0; i < templateNames.size(); i++) {
            String curStyleBeanName = templateNames.get(i);
            String id;
            if (Integer.parseInt(curStyleBeanName) >= 200000) {
                id = "" + (SuitsConstant.version + Integer.parseInt(curStyleBeanName));
            } else {
                id = String.valueOf(Integer.parseInt(curStyleBeanName));
            }
            TemplatePreview preview = TemplatePreviewUtils.findNonFontPreviewByTrackingId(id);
            if (preview != null && preview.getNeedDown() && !preview.getDownedSuccess()) {
                needDownIds.add(curStyleBeanName);
            }
        }
        return needDownIds;
    }

    private void showLoadingPage() {
        // The loading page gets a snapshot of this page at 1/6 scale as its backdrop and is
        // registered under its class name, which the download callbacks use to find it again.
        ProgressLoadingPage progressLoadingPage = new ProgressLoadingPage(getContext());
        progressLoadingPage.setEffect(Utils.captureViewScaled(this, 1.0f / 6));
        progressLoadingPage.startLoading();
        MainActivity.activity.showTaggedPopPage(progressLoadingPage, ProgressLoadingPage.class.getSimpleName());

    }

    /* 下载模板 */
    private int downloadedCount = 0;

    /**
     * Counts templates already being downloaded elsewhere; they are removed from the total the
     * progress and completion checks expect.
     */
    private int skippedCount = 0;

    /**
     * Starts a downloader for each pending template that has none yet. Completion is declared when
     * successes equal the list size minus skipped ones: with five names and one already
     * downloading, the fourth success posts stateTemplatesReady and the second shows 2 / 4 = 0.5
     * progress.
     */
    private void downloadTemplates(final ArrayList<String> templatesNeedDown) {
        // Both downloadedCount and skippedCount are reset here for each call.
        downloadedCount = 0;//每次下载将下载个数设置为0
        skippedCount = 0;
        for (int i = 0; i < templatesNeedDown.size(); i++) {
            String curStyleBeanName = templatesNeedDown.get(i);
            String id;
            // Same id shift as getNeedDownIds, so the preview found here is the one that was
            // counted.
            if (Integer.parseInt(curStyleBeanName) >= 200000) {
                id = "" + (SuitsConstant.version + Integer.parseInt(curStyleBeanName));
            } else {
                id = String.valueOf(Integer.parseInt(curStyleBeanName));
            }
            final TemplatePreview preview = TemplatePreviewUtils.findNonFontPreviewByTrackingId(id);
            if (preview != null && preview.getNeedDown() && !preview.getDownedSuccess()) {
                // A template with an existing downloader is treated as in progress and counted as
                // skipped.
                if (preview.mStyleResDownLoad == null) {
                    if (NetWorkUtils.isNetworkAvailable(context)) {
                        // The callbacks close over templatesNeedDown, so progress is measured
                        // against the list passed to this call.
                        preview.mStyleResDownLoad = new StyleResDownLoad(context, preview, new DownCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess() {
                                // Marks the preview downloaded in the database before updating
                                // progress, so a later getNeedDownIds no longer returns it.
                                downloadedCount++;
                                preview.setDownedSuccess(true);
                                preview.setNeedDown(false);
                                TemplatePreviewUtils.updatePreview(preview);

                                IPage proccessLoadingPage = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
                                // skippedCount is read when each download finishes, after the loop
                                // has counted every skipped item.
                                float progress = downloadedCount * 1.0f / (templatesNeedDown.size() - skippedCount);
                                if (proccessLoadingPage instanceof ProgressLoadingPage) {
                                    ((ProgressLoadingPage) proccessLoadingPage).setmCircleProgress(progress);
                                }

                                //下载完成
                                if (downloadedCount == templatesNeedDown.size() - skippedCount) {
                                    // Handled on the main looper, which opens the downloaded
                                    // suits.
                                    messageHandler.sendEmptyMessage(stateTemplatesReady);
                                }
                            }

                            @Override
                            public void onFailure() {
                                // Clearing the downloader lets a later apply create a new one
                                // instead of counting this template as skipped.
                                preview.mStyleResDownLoad = null;

                                IPage proccessLoadingPage = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
                                if (proccessLoadingPage instanceof ProgressLoadingPage) {
                                    ((ProgressLoadingPage) proccessLoadingPage).showFailure();
                                }
                            }
                        });
                    } else {
                        // Without a network the template gets no downloader and no skip count, so
                        // it still counts toward the expected total.
                        Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
                    }
                } else//正在下载不处理,统计数字加加
                {
                    skippedCount++;
                    continue;
                }

            }
        }
    }

    /**
     * Runs on the worker thread started by the apply click; only an accepted apply.json moves the
     * flow on to the main looper.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            //拉取成功，开始一键套用
            if (fetchApplyJson()) {
                //执行一键套用
                messageHandler.sendEmptyMessage(stateReady);
            }
        }
    };

    /**
     * Main-looper handler passed to the privacy request and to token error handling.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bound to the main looper so applySuit and the suit opening run on the UI thread even when
     * posted from worker or download threads.
     */
    MyHandler messageHandler = new MyHandler(Looper.getMainLooper());

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored.
            switch (msg.what) {
                case stateReady: {
                    applySuit();
                }
                break;
                case stateTemplatesReady: {
                    ToastUtils.showToast(getContext(), "下载模版成功");
                    // Opens suits from the shared suits folder using the ids applySuit stored.
                    openDownloadedSuits(Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/", suitId, relatedSuitId);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Turns on apply mode, reads colours, constants and music from apply.json, works out which
     * suits need downloading, pauses the page music and shows the loading page; then it downloads
     * pending templates or goes straight to openDownloadedSuits.
     */
    private void applySuit() {
        //开启一键套用
        ApplyConstant.enabled = true;
        // Resolves to the same file fetchApplyJson wrote; java.io.File reduces the doubled
        // separator to one.
        applyJsonPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/apply/" + File.separator + "apply.json";
        h5SuitsUtils.readColorWenliData(true, applyJsonPath, context, primarySuitNeedDown);
        h5SuitsUtils.readApplyConstants(true, applyJsonPath, context, primarySuitNeedDown);
        musicFileName = h5SuitsUtils.readMusicName(true, applyJsonPath, context, primarySuitNeedDown);
        checkMusic(getContext(), musicFileName);

        // Both suit ids come from ApplyConstant, which readApplyConstants has just filled, so
        // these lines must stay after the reads above.
        suitId = ApplyConstant.savePath;
        relatedSuitId = ApplyConstant.tempPath;
        //需要下载?
        primarySuitNeedDown = checkSuitNeedDown(suitId);
        relatedSuitNeedDown = checkSuitNeedDown(relatedSuitId);
        //停止播放音乐
        if (webView != null && !isDestroyed) {
            TongJi.SensorsData.trackClick(R.string.作品集_作品详情_点击作品_停止_播放页面, context);
            webView.loadUrl("javascript:pauseMusic()");
        }
        // Shown before any download starts, because the download callbacks look this page up by
        // its tag.
        showLoadingPage();

        if (getNeedDownIds(applyJsonPath).size() > 0) {
            // With templates pending, the suits are opened only after the last one succeeds,
            // through stateTemplatesReady.
            downloadTemplates(getNeedDownIds(applyJsonPath));
        } else {
            openDownloadedSuits(Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/", suitId, relatedSuitId);
        }
    }


    /**
     * 下载当前主题,相关主题,字体,音乐,开启下载任务
     *
     * @param suitsPath     主题所在目录
     * @param suitId        当前要下载的主题Id
     * @param relatedSuitId 相关主题Id
     */
    public void openDownloadedSuits(String suitsPath, final String suitId, String relatedSuitId) {
        // Queues downloads for the primary suit, the related suit, missing music and pending fonts
        // in one task. When nothing is queued it builds the applied suit at once; otherwise
        // downloadListener does the same when the batch ends.
        ArrayList<oneNeedDownFont> fonts = getNeedDownFonts();
        boolean currentSuit = primarySuitNeedDown;
        boolean relatedSuit = relatedSuitNeedDown;
        // Music is fetched only when the name was found in the list, the file is not on storage,
        // and a download address exists.
        boolean music = hasMusic && !musicExists && musicNetUrl != null;
        boolean currentSuitExists = false;
        // A suit folder counts as present only when it holds more than one entry; a present
        // primary suit makes the related download unnecessary.
        if (new File(suitsPath + File.separator + suitId).exists()
                && new File(suitsPath + File.separator + suitId).listFiles().length > 1) {
            //当前主题存在的情况下，相关主题是不需要下载的
            currentSuitExists = true;
            relatedSuit = false;
        }
        // A primary suit bundled in the app's assets also counts as present and cancels the
        // related download.
        if (relatedSuit && !AssertManagerUtils.isAssetMissing(getContext(), "suits/" + suitId)) {
            currentSuitExists = true;
            relatedSuit = false;
        }
        boolean relatedSuitExists;
        // A present related suit folder cancels the primary download in the same way.
        if (new File(suitsPath + File.separator + relatedSuitId).exists()
                && new File(suitsPath + File.separator + relatedSuitId).listFiles().length > 1) {
            //相关主题存在的情况下，当前主题是不需要下载的
            relatedSuitExists = true;
            currentSuit = false;
        } else {
            relatedSuitExists = false;
        }
        // Bundled assets also cancel the primary download.
        if (currentSuit && !AssertManagerUtils.isAssetMissing(getContext(), "suits/" + suitId)) {
            currentSuitExists = true;
            currentSuit = false;
        }

        //有需要下载的内容时创建下载任务
        if (fonts.size() > 0 || currentSuit || relatedSuit || music) {
            // The task is created only when at least one item needs fetching; later samples are
            // added only if it exists.
            downloadTask = new MutilDownloadSample();
        }

        //下载主题
        if (primarySuitNeedDown) {
            // Looks up the theme archive address; a null address or a present folder means no
            // sample.
            String url = h5SuitsUtils.findThemeFileName(suitId);
            if (url != null && !currentSuitExists) {
                // Downloads into the suits folder with unpacking enabled and labels the sample
                // with suitId, which onFinish reads back through info.getLabel().
                DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), url,
                        suitsPath, true, suitsPath + File.separator + suitId, null, suitId);

                sample.addLoadingListener(new DownloaderLoadingListener() {
                    @Override
                    public void onStart(DownloadingInfo info) {

                    }

                    @Override
                    public void onSuccess(DownloadingInfo info) {

                    }

                    @Override
                    public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {

                    }

                    @Override
                    public void onFinish(DownloadingInfo info) {

                        //加载
                        FileUtils.deleteFolderByPath(info.getFilePath());
                        // The label gives the folder the downloaded theme was placed in.
                        String id = info.getLabel();

                        String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + id;
                        // Parses each theme unit that has no suit yet from the downloaded folder.
                        // The resource directory is the theme download path without its extension,
                        // so "t/5001.zip" gives "t/5001/".
                        ArrayList<SuitsThemeUnit> savedSuitTpl = suitsPackage.themeRef.SuitsThemeUnitArray;

                        if (savedSuitTpl != null && savedSuitTpl.size() > 0) {
                            for (int i = 0; i < savedSuitTpl.size(); i++) {
                                String themeUnitName = savedSuitTpl.get(i).getThemeUnitJsonName();
                                if (savedSuitTpl.get(i).suit == null) {
                                    String jsonPath = path + File.separator + themeUnitName;
                                    String packageJson = suitsPackage.themeRef.getThemeDownPath();
                                    String jsonPathDir = packageJson.substring(0, packageJson.lastIndexOf(".")) + "/";
                                    savedSuitTpl.get(i).suit = h5SuitsUtils.parseSuit(false, jsonPath, context, true, id, jsonPathDir);
                                }
                            }
                        }

                        //下载完毕，将主题和套装也保存
                        if (Integer.parseInt(suitId) < 40000)//主题
                        {
                            // For ids below 40000 the parsed units are stored on the matching
                            // package; otherwise on the matching theme, so later opens reuse them.
                            for (int x = 0; x < AllSuits.packages.size(); x++) {
                                if (AllSuits.packages.get(x).getPackageName().equals(suitsPackage.getPackageName())) {
                                    AllSuits.packages.get(x).themeRef.setSuitsThemeUnits(savedSuitTpl);
                                }
                            }
                        } else {
                            for (int j = 0; j < AllSuits.themes.size(); j++) {
                                if (AllSuits.themes.get(j).getThemeId().equals(suitsPackage.themeRef.getThemeId())) {
                                    AllSuits.themes.get(j).setSuitsThemeUnits(savedSuitTpl);
                                }
                            }
                        }
                    }
                });
                // Guard needed because the task exists only when the earlier checks found
                // something to fetch.
                if (downloadTask != null) {
                    downloadTask.addSample(sample);
                }
            }
        }
        //下载相关主题
        if (relatedSuitNeedDown && !relatedSuitId.equals(suitId)) {
            // Skipped when the related id equals suitId, so the same archive is not queued twice.
            String url = h5SuitsUtils.findThemeFileName(relatedSuitId);
            if (url != null && !relatedSuitExists) {
                DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), url,
                        suitsPath, true, suitsPath + File.separator + relatedSuitId, null, relatedSuitId);

                sample.addLoadingListener(new DownloaderLoadingListener() {
                    @Override
                    public void onStart(DownloadingInfo info) {

                    }

                    @Override
                    public void onSuccess(DownloadingInfo info) {

                    }

                    @Override
                    public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {

                    }

                    @Override
                    public void onFinish(DownloadingInfo info) {
                        //加载
                        FileUtils.deleteFolderByPath(info.getFilePath());
                        String id = info.getLabel();

                        String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + id;
                        // Parses into suitsPackage's theme units, the same way as the primary
                        // download.
                        ArrayList<SuitsThemeUnit> savedSuitTpl = suitsPackage.themeRef.SuitsThemeUnitArray;

                        if (savedSuitTpl != null && savedSuitTpl.size() > 0) {
                            for (int i = 0; i < savedSuitTpl.size(); i++) {
                                //ThemeUnit的json名
                                String themeUnitName = savedSuitTpl.get(i).getThemeUnitJsonName();
                                if (savedSuitTpl.get(i).suit == null) {
                                    String jsonPath = path + File.separator + themeUnitName;//各套装的json路径
                                    String packageJson = suitsPackage.themeRef.getThemeDownPath();
                                    String jsonPathDir = packageJson.substring(0, packageJson.lastIndexOf(".")) + "/";
                                    savedSuitTpl.get(i).suit = h5SuitsUtils.parseSuit(false, jsonPath, context, true, id, jsonPathDir);
                                }
                            }
                        }
                        //下载完毕，将主题和套装也保存
                        if (Integer.parseInt(suitId) < 40000)//主题
                        {
                            for (int x = 0; x < AllSuits.packages.size(); x++) {
                                if (AllSuits.packages.get(x).getPackageName().equals(suitsPackage.getPackageName())) {
                                    AllSuits.packages.get(x).themeRef.setSuitsThemeUnits(savedSuitTpl);
                                }
                            }
                        } else {
                            for (int j = 0; j < AllSuits.themes.size(); j++) {
                                if (AllSuits.themes.get(j).getThemeId().equals(suitsPackage.themeRef.getThemeId())) {
                                    AllSuits.themes.get(j).setSuitsThemeUnits(savedSuitTpl);
                                }
                            }
                        }
                    }
                });
                // Added to the same task, so one progress bar covers both suits.
                if (downloadTask != null) {
                    downloadTask.addSample(sample);
                }
            }
        }

        //下载背景音乐
        if (music) {
            // Music goes into the music folder under musicFileName, the path the applied suit's
            // musicPath points to.
            DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), musicNetUrl, Utils.getStoragePath() + "/PocoJanePlus/appdata/music",
                    true, Utils.getStoragePath() + "/PocoJanePlus/appdata/music" + File.separator + musicFileName, null, musicFileName);
            sample.addLoadingListener(new DownloaderLoadingListener() {
                @Override
                public void onStart(DownloadingInfo info) {

                }

                @Override
                public void onSuccess(DownloadingInfo info) {

                }

                @Override
                public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {

                }

                // Nothing is done on finish; the file's presence under the music folder is all
                // later steps use.
                @Override
                public void onFinish(DownloadingInfo info) {

                }
            });
            if (downloadTask != null) {
                downloadTask.addSample(sample);
            }
        }
        //下载字体资源
        if (fonts != null && fonts.size() > 0) {
            // Fonts are downloaded into the Fonts folder without unpacking, each labelled with its
            // font name.
            String path = Utils.getStoragePath() + "/PocoJanePlus/appdata/Fonts";
            for (int x = 0; x < fonts.size(); x++) {
                final oneNeedDownFont curFont = fonts.get(x);
                if (null != curFont) {
                    final String fontName = curFont.getFontName();
                    final String fontUrl = curFont.getFontPath();
                    if (fontUrl != null) {
                        // A font without a download path is skipped.
                        DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), fontUrl, path, false, null, null, fontName);
                        sample.addLoadingListener(new DownloaderLoadingListener() {
                            @Override
                            public void onStart(DownloadingInfo info) {

                            }

                            @Override
                            public void onSuccess(DownloadingInfo info) {
                                // Finds the preview by the label, records the downloaded file in
                                // its first resource entry, clears the need-down flag and the font
                                // downloader, and saves the preview, so getNeedDownFonts skips it
                                // next time.
                                TemplatePreview preview = TemplatePreviewUtils.findFontPreviewByTrackingId(info.getLabel());
                                if (preview != null) {
                                    List<res_arr> resArr = preview.getRes_arr();
                                    if (resArr != null && resArr.size() > 0) {
                                        res_arr curArr = resArr.get(0);
                                        curArr.setInfo(info.getFilePath());
                                    } else {
                                        List<res_arr> newResArr = new ArrayList<>();
                                        res_arr curArr = new res_arr();
                                        curArr.setInfo(info.getFilePath());
                                        newResArr.add(curArr);
                                    }
                                    preview.setNeedDown(false);
                                    //字体
                                    preview.mFontsResDonLoad = null;
                                    TemplatePreviewUtils.updatePreview(preview);
                                }
                            }

                            @Override
                            public void onProgress(DownloadingInfo info, int percent, long downloadLength, long totalLength) {

                            }
                        });
                        if (downloadTask != null) {
                            downloadTask.addSample(sample);
                        }
                    }
                }
            }
        }
        // Nothing to download: close the loading page and build the applied suit at once.
        if (downloadTask == null) {
            MainActivity.activity.closePopPageByTag(ProgressLoadingPage.class.getSimpleName());

            SuitsThemeUnit themeUnit = new SuitsThemeUnit();
            // The applied suit is always a unit named apply.json, parsed from the downloaded
            // apply.json path.
            themeUnit.setThemeUnitJsonName("apply.json");
            if (themeUnit.suit == null) {
                // Needs suitsPackage with a theme reference; its download path minus the extension
                // gives the resource folder.
                String packageJson = suitsPackage.themeRef.getThemeDownPath();
                String jsonPathDir = packageJson.substring(0, packageJson.lastIndexOf(".")) + "/";
                // apply.json is parsed against the resources of the chosen suit.
                themeUnit.suit = h5SuitsUtils.parseSuit(true, applyJsonPath, context, primarySuitNeedDown, suitId, jsonPathDir);

                //套用apply.json 添加音乐url
                if (hasMusic) {
                    // The local file path and the download address are both stored, so the suit
                    // can play music from storage or fetch it.
                    themeUnit.suit.musicName = musicFileName;
                    themeUnit.suit.musicPath = "file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/music" + File.separator + musicFileName;
                    themeUnit.suit.musicNetPath = musicNetUrl;
                }

                // Published globally; openLocalSuits and the private openDownloadedSuits read
                // AllSuits.suit to find templates.
                AllSuits.suit = themeUnit.suit;
                //只有主题的套用才保存默认套装
                if (Integer.parseInt(suitId) < 40000)//主题
                {
                    // Only ids below 40000 also become the default suit.
                    AllSuits.defaultSuit = themeUnit.suit;
                }
            }

            //一键套用的模板单元
            AllSuits.themeUnit = themeUnit;

            //相关主题需下载时从下载目录打开
            if (relatedSuitNeedDown) {
                // Picks the downloaded-folder overload when the related suit needed downloading,
                // and the local overload otherwise.
                openDownloadedSuits(suitId, relatedSuitId);
            } else {
                openLocalSuits(suitId, relatedSuitId);
            }
        } else {
            // All queued samples run under one listener, which finishes the apply when the batch
            // ends.
            downloadTask.start(downloadListener);
        }
    }

    /**
     * Reports batch progress to the loading page and, when the batch ends, releases the task and
     * builds the applied suit as in the no-download path.
     */
    private MutilDownloaderLoadingListener downloadListener = new MutilDownloaderLoadingListener() {
        @Override
        public void onStart(MutilDownloadSample sample) {

        }

        @Override
        public void onResult(MutilDownloadSample sample, int successCount, int failCount) {

            //释放所有资源
            downloadTask.releaseAll();
            // Nulled so the next openDownloadedSuits call starts from a fresh state.
            downloadTask = null;
            //下载完成后显示完成状态
            IPage proccessLoadingPage = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (proccessLoadingPage instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) proccessLoadingPage).showSuccess();
            }
            //稍后关闭加载页并套用
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after showSuccess, so the success state is visible briefly
                    // before the loading page closes.
                    MainActivity.activity.closePopPageByTag(ProgressLoadingPage.class.getSimpleName());
                    SuitsThemeUnit themeUnit = new SuitsThemeUnit();
                    themeUnit.setThemeUnitJsonName("apply.json");

                    if (themeUnit.suit == null) {
                        // Same build as the no-download path: parse apply.json, attach music,
                        // publish the suit.
                        String packageJson = suitsPackage.themeRef.getThemeDownPath();
                        String jsonPathDir = packageJson.substring(0, packageJson.lastIndexOf(".")) + "/";
                        themeUnit.suit = h5SuitsUtils.parseSuit(true, applyJsonPath, context, primarySuitNeedDown, suitId, jsonPathDir);

                        /*套用apply.json 添加音乐url*/
                        if (hasMusic) {
                            themeUnit.suit.musicName = musicFileName;
                            themeUnit.suit.musicPath = "file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/music" + File.separator + musicFileName;
                            themeUnit.suit.musicNetPath = musicNetUrl;
                        }

                        AllSuits.suit = themeUnit.suit;

                        //只有主题的套用才保存默认套装
                        if (Integer.parseInt(suitId) < 40000)//主题
                        {
                            AllSuits.defaultSuit = themeUnit.suit;
                        }
                    }

                    //一键套用的模板单元
                    AllSuits.themeUnit = themeUnit;

                    //相关主题需下载时从下载目录打开
                    if (relatedSuitNeedDown) {
                        // Same choice of opening path, based on relatedSuitNeedDown.
                        openDownloadedSuits(suitId, relatedSuitId);
                    } else {
                        openLocalSuits(suitId, relatedSuitId);
                    }
                }
            }, 100);


        }

        @Override
        public void onResult(MutilDownloadSample sample, int successCount, int failCount, int current) {

            // This overload marks the batch as failed on the loading page.
            IPage proccessLoadingPage = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (proccessLoadingPage instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) proccessLoadingPage).showFailure();
            }
        }

        @Override
        public void onProgress(MutilDownloadSample sample, int progress) {

            // Converts percent to a fraction; 45 becomes 0.45 on the circle.
            float value = progress / 100f;
            IPage proccessLoadingPage = MainActivity.activity.getPopPageByTag(ProgressLoadingPage.class.getSimpleName());
            if (proccessLoadingPage instanceof ProgressLoadingPage) {
                ((ProgressLoadingPage) proccessLoadingPage).setmCircleProgress(value);
            }
        }
    };

    /**
     * 打开本地套装
     *
     * @param id       套装Id
     * @param suitPath 套装目录名
     */
    private void openLocalSuits(String id, String suitPath) {

        //获取指定路径在套装路径下的固定路径
        String localPath = SuitsConstant.packageDir + suitPath;

        //如果套装有包含模版，则开始以模版方式寻找以下内容
        if (AllSuits.suit != null) {
            // Builds a StyleBean for each template of the applied suit from local or bundled files
            // and registers its preview in the database; if any succeed it loads the themes,
            // destroys the WebView and opens the batch photo picker.
            List<StyleBean> successThemes = new ArrayList<>();

            //模板数量
            int themeCount = AllSuits.suit.templates.size();
            // A null template entry is skipped.
            for (int i = 0; i < themeCount; i++) {
                SuitOneTemplate oneTemplate = AllSuits.suit.templates.get(i);
                if (oneTemplate != null) {
                    String themeStr = oneTemplate.templateId + "";
                    // Folder for the template under the package folder, used when the JSON must be
                    // searched for.
                    String themePath = localPath + File.separator + themeStr;

                    String address = null;
                    // An explicit template path wins; Uri.decode turns escapes such as "%20" back
                    // into characters.
                    if (!TextUtils.isEmpty(oneTemplate.templatePath)) {
                        //文件名，获取escape之后的正确链接
                        address = Uri.decode(oneTemplate.templatePath);
                    }

                    //计算数据库中的模板id
                    long themeIdInt;
                    // Database ids for templates of 200000 and above are shifted by
                    // SuitsConstant.version; lower ids are used as is.
                    if (Integer.parseInt(themeStr) >= 200000) {
                        themeIdInt = Integer.parseInt(themeStr) + SuitsConstant.version;
                    } else {
                        themeIdInt = Integer.parseInt(themeStr);
                    }

                    //未指定json文件名时从数据库或目录中查找
                    if (address == null) {
                        List<res_arr> resArr = TemplatePreviewUtils.getResArrByTrackingId(themeIdInt + "");

                        //重新以当前本地模版id，在数据库中查找resarr
                        if (resArr == null) {
                            // If the shifted id has no resources, the plain template id is tried
                            // next.
                            resArr = TemplatePreviewUtils.getResArrByTrackingId(Integer.parseInt(themeStr) + "");//全路径未找到，则以模版名称查找info
                        }
                        //模版id对应的resArr中的info也获取不到路径的时候，在文件夹下去寻找
                        if (resArr != null && resArr.size() > 0) {
                            res_arr curArr = resArr.get(0);
                            if (curArr != null && !TextUtils.isEmpty(curArr.getInfo())) {
                                address = curArr.getInfo();
                            } else {
                                // Falls back to a bundled asset in the template folder whose name
                                // ends in one of the listed JSON spellings.
                                address = FileUtils.findAssetContaining(getContext(), themePath, new String[]
                                        {
                                                ".json", ".Json", ".JSon", ".JSOn", ".JSON"
                                        });
                            }

                        } else {
                            address = FileUtils.findAssetContaining(getContext(), themePath, new String[]
                                    {
                                            ".json", ".Json", ".JSon", ".JSOn", ".JSON"
                                    });
                        }
                    }

                    //如果json路径获取到
                    if (address != null) {
                        // Reuses the stored preview when one exists; otherwise a new one is built
                        // for this id.
                        TemplatePreview preview = TemplatePreviewUtils.findNonFontPreviewByTrackingId(themeIdInt + "");

                        if (preview == null) {
                            preview = new TemplatePreview();
                            preview.setId(themeIdInt);
                            preview.setFile_tracking_id(themeIdInt + "");
                            preview.setTheme(0);
                            // The first category key found in the address, ignoring case, sets the
                            // theme category; with no match it stays 0.
                            for (int index = 0; index < Constant.categoryKeys.length; index++) {
                                if (address.toLowerCase().contains(Constant.categoryKeys[index].toLowerCase())) {
                                    preview.setTheme(index);
                                    break;
                                }
                            }
                            preview.setIsDraft(false);
                        }

                        // Local templates are marked neither downloaded nor needing download, and
                        // visible.
                        preview.setDownedSuccess(false);
                        preview.setNeedDown(false);
                        preview.setIsHide(false);

                        //主题路径和资源文件路径
                        if (Integer.parseInt(themeStr) >= 200000) {
                            // Templates of 200000 and above are marked as bundled assets and given
                            // their folder as the style path.
                            preview.setIsAssert(true);
                            preview.setStyleJsonPath(localPath + File.separator + themeStr + File.separator);
                        }
                        // Reuses the first stored resource entry, or creates one pointing at the
                        // found address.
                        List<res_arr> resArr = TemplatePreviewUtils.getResArrByTrackingId(themeIdInt + "");
                        res_arr curArr;
                        if (resArr != null && resArr.size() > 0) {
                            curArr = resArr.get(0);
                        } else {
                            resArr = new ArrayList<>();
                            curArr = new res_arr();
                            curArr.setInfo(address);
                            resArr.add(curArr);
                        }
                        preview.setRes_arr(resArr);

                        // Only templates of 200000 and above are written back to the database.
                        if (Integer.parseInt(themeStr) >= 200000) {
                            TemplatePreviewUtils.updatePreview(preview);
                        }

                        StyleBean curBean = ParseJsonUtils.parseStyleJson(context, preview);
                        if (curBean != null) {
                            HashMap<String, String> picRatio = curBean.sizeRatio;

                            if (picRatio != null) {
                                List<Integer> numberSort = new ArrayList<>();
                                for (Map.Entry<String, String> oneMap : picRatio.entrySet()) {
                                    String number = oneMap.getKey();
                                    if (!TextUtils.isEmpty(number)) {
                                        numberSort.add(Integer.parseInt(number));
                                    }
                                }
                                // Sorts picture counts in descending order; keys "1", "3", "2"
                                // give [3, 2, 1], so max is 3 and min is 1.
                                Collections.sort(numberSort, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compare((Integer) o1, (Integer) o2);
                                    }

                                    public int compare(Integer o1, Integer o2) {
                                        if (o1 < o2) {
                                            return 1;
                                        } else if (o1 > o2) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });

                                if (numberSort.size() > 0) {
                                    curArr.setMaxPicNum(numberSort.get(0));
                                    curArr.setMinPicNum(numberSort.get(numberSort.size() - 1));
                                    if (Integer.parseInt(themeStr) >= 200000) {
                                        TemplatePreviewUtils.updatePreview(preview);
                                    }
                                    // Here a template counts as a success only when it has at
                                    // least one picture count key.
                                    successThemes.add(curBean);
                                }
                            }
                        }
                    }
                }
            }
            //启动成功的模板开始套装预览
            if (successThemes.size() > 0) {
                AllSuits.initialized = true;
                boolean isXmasSuit = false;
                // Ids from 30000 up to but not including 40000 set the flag passed to
                // loadDefaultThemes.
                if (Integer.parseInt(id) >= 30000 && Integer.parseInt(id) < 40000)
                    isXmasSuit = true;
                // In apply mode the themes are loaded by suit id; otherwise the package's theme id
                // is used.
                if (ApplyConstant.enabled)//一键套用保存的模板是suitId
                    h5SuitsUtils.loadAppliedThemes(getContext(), true, id, true);
                else
                    h5SuitsUtils.loadDefaultThemes(getContext(), isXmasSuit, suitsPackage.themeRef.getThemeId(), true);
                // The WebView is destroyed and removed before the picker opens, so the page stops
                // playing.
                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
                webContainer.removeAllViews();


                Bitmap bmp = null;
                // An optional saved screen background is decoded to screen size and passed to the
                // picker; without it the picker gets null.
                String bitmapPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img";
                if (FileUtils.existsOnSdCard(bitmapPath)) {
                    bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), bitmapPath, ShareData.screenWidth, ShareData.screenHeight);
                }
                MainActivity.activity.showBatchPhotoPicker(successThemes, bmp);
            } else {
                // No usable template: the user is told and nothing else changes.
                ToastUtils.showToast(getContext(), "抱歉，您所套用的部分模板不在当前版本，去试试其他作品吧～");
            }
        }
    }

    /**
     * 打开下载后的主题
     *
     * @param id          套装Id
     * @param suitPathDir 套装下载下来后的目录名
     */
    private void openDownloadedSuits(String id, String suitPathDir) {
        //获取指定路径在套装路径下的固定路径
        String localPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + suitPathDir;

        //如果套装有包含模版，则开始以模版方式寻找以下内容
        if (AllSuits.suit != null) {
            // Same flow as openLocalSuits but reads templates from the downloaded suits folder,
            // marks them downloaded, and deletes the suit folder when none can be used.
            List<StyleBean> successThemes = new ArrayList<>();

            //模板数量
            int themeCount = AllSuits.suit.templates.size();
            for (int i = 0; i < themeCount; i++) {
                SuitOneTemplate oneTemplate = AllSuits.suit.templates.get(i);
                if (oneTemplate != null) {
                    String themeId = oneTemplate.templateId + "";
                    String themePath = localPath + File.separator + themeId;

                    String address = null;
                    if (!TextUtils.isEmpty(oneTemplate.templatePath)) {
                        //文件名，获取escape之后的正确链接
                        address = Uri.decode(oneTemplate.templatePath);
                    }

                    //计算数据库中的模板id
                    long themeIdInt;
                    // Same id shift as the local flow.
                    if (Integer.parseInt(themeId) >= 200000) {
                        themeIdInt = Integer.parseInt(themeId) + SuitsConstant.version;
                    } else {
                        themeIdInt = Integer.parseInt(themeId);
                    }

                    //未指定json文件名时从数据库或目录中查找
                    if (address == null) {
                        List<res_arr> resArr = TemplatePreviewUtils.getResArrByTrackingId(themeIdInt + "");

                        //重新以当前本地模版id，在数据库中查找resarr
                        if (resArr == null) {
                            resArr = TemplatePreviewUtils.getResArrByTrackingId(Integer.parseInt(themeId) + "");//全路径未找到，则以模版名称查找info
                        }
                        //模版id对应的resArr中的info也获取不到路径的时候，在文件夹下去寻找
                        if (resArr != null && resArr.size() > 0) {
                            res_arr curArr = resArr.get(0);
                            if (curArr != null && !TextUtils.isEmpty(curArr.getInfo())) {
                                address = curArr.getInfo();
                            } else {
                                List<File> fileList = new ArrayList<>();
                                // Searches the downloaded template folder for files with a JSON
                                // suffix and takes only the first file's name, not its full path.
                                FileUtils.findFilesWithSuffixes(themePath, new String[]
                                        {
                                                "json", "JSON", "Json"
                                        }, fileList);
                                if (fileList.size() > 0) {
                                    address = fileList.get(0).getName();
                                }
                            }

                        } else {
                            List<File> fileList = new ArrayList<>();
                            FileUtils.findFilesWithSuffixes(themePath, new String[]
                                    {
                                            "json", "JSON", "Json"
                                    }, fileList);
                            if (fileList.size() > 0) {
                                address = fileList.get(0).getName();
                            }
                        }
                    }

                    //如果json路径获取到
                    if (address != null) {
                        // Reuses or creates the preview the same way as the local flow.
                        TemplatePreview preview = TemplatePreviewUtils.findNonFontPreviewByTrackingId(themeIdInt + "");
                        if (preview == null) {
                            preview = new TemplatePreview();
                            preview.setId(themeIdInt);
                            preview.setFile_tracking_id(themeIdInt + "");
                            preview.setTheme(0);
                            for (int index = 0; index < Constant.categoryKeys.length; index++) {
                                if (address.toLowerCase().contains(Constant.categoryKeys[index].toLowerCase())) {
                                    preview.setTheme(index);
                                    break;
                                }
                            }
                            preview.setIsDraft(false);
                        }
                        // Downloaded templates are marked as downloaded and no longer needing
                        // download.
                        preview.setNeedDown(false);
                        preview.setDownedSuccess(true);
                        preview.setIsHide(false);
                        //主题路径和资源文件路径
                        if (Integer.parseInt(themeId) >= 200000) {
                            // Templates of 200000 and above point their style path into the
                            // downloaded folder and are not flagged as assets.
                            preview.setIsAssert(false);
                            preview.setStyleJsonPath(localPath + File.separator + themeId + File.separator);
                        }
                        List<res_arr> resArr = TemplatePreviewUtils.getResArrByTrackingId(themeIdInt + "");
                        res_arr curArr;
                        if (resArr != null && resArr.size() > 0) {
                            curArr = resArr.get(0);
                        } else {
                            resArr = new ArrayList<>();
                            curArr = new res_arr();
                            curArr.setInfo(address);
                            resArr.add(curArr);
                        }

                        preview.setRes_arr(resArr);
                        // Only templates of 200000 and above are saved to the database.
                        if (Integer.parseInt(themeId) >= 200000) {
                            TemplatePreviewUtils.updatePreview(preview);
                        }

                        StyleBean curBean = ParseJsonUtils.parseStyleJson(context, preview);
                        if (curBean != null) {
                            HashMap<String, String> picRatio = curBean.sizeRatio;

                            if (picRatio != null) {
                                List<Integer> numberSort = new ArrayList<>();
                                for (Map.Entry<String, String> oneMap : picRatio.entrySet()) {
                                    String number = oneMap.getKey();
                                    if (!TextUtils.isEmpty(number)) {
                                        numberSort.add(Integer.parseInt(number));
                                    }
                                }
                                Collections.sort(numberSort, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compare((Integer) o1, (Integer) o2);
                                    }

                                    public int compare(Integer o1, Integer o2) {
                                        if (o1 < o2) {
                                            return 1;
                                        } else if (o1 > o2) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });

                                if (numberSort.size() > 0) {
                                    curArr.setMaxPicNum(numberSort.get(0));
                                    curArr.setMinPicNum(numberSort.get(numberSort.size() - 1));
                                    if (Integer.parseInt(themeId) >= 200000) {
                                        TemplatePreviewUtils.updatePreview(preview);
                                    }
                                }
                            }
                            // Here any template whose style JSON parses counts as a success, even
                            // without picture count keys.
                            successThemes.add(curBean);
                        }
                    }
                }
            }
            //启动成功的模板开始套装预览
            if (successThemes.size() > 0) {
                AllSuits.initialized = true;
                boolean isXmasSuit = false;
                if (Integer.parseInt(id) >= 30000 && Integer.parseInt(id) < 40000)
                    isXmasSuit = true;
                if (ApplyConstant.enabled)//一键套用保存的模板是suitId
                    h5SuitsUtils.loadAppliedThemes(getContext(), true, id, true);
                else
                    h5SuitsUtils.loadDefaultThemes(getContext(), isXmasSuit, suitsPackage.themeRef.getThemeId(), true);
                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
                webContainer.removeAllViews();


                Bitmap bmp = null;
                String bitmapPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img";
                if (FileUtils.existsOnSdCard(bitmapPath)) {
                    bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), bitmapPath, ShareData.screenWidth, ShareData.screenHeight);
                }
                MainActivity.activity.showBatchPhotoPicker(successThemes, bmp);
            } else {
                //没有可用模板时删除该主题目录
                String delPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + suitsPackage.getPackageName();
                // Deletes the package folder only when it exists and holds entries, so a later
                // apply downloads it again.
                File Dir = new File(delPath);
                if (Dir.exists()) {
                    if (Dir.listFiles().length > 0) {
                        FileUtils.deleteDir(delPath);
                    }
                }
            }
        }
    }

    /*=============================end================================*/

    private boolean isDestroyed = false;

    /**
     * Marks the page destroyed before tearing down the views and WebView, so later pause calls
     * skip the WebView; returns false so the host goes on with its own back handling.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.作品集_作品详情_返回, context);
        loadingLayout.clearContainer();
        isDestroyed = true;
        removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        return false;
    }

    /**
     * True only for http and https schemes, case-insensitive; any other scheme or a missing one
     * returns false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Opens the link with any app that handles ACTION_VIEW; when none exists the exception is
     * printed and nothing else happens.
     */
    private void openUrl(String c_PressHref) {
        Uri uri = Uri.parse(c_PressHref);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No work on stop; false lets the host carry on.
     */
    @Override
    public boolean onStop() {
        return false;
    }

    /**
     * Sets isPaused first so loads finishing later also pause, then pauses the page music unless
     * the WebView is destroyed.
     */
    @Override
    public boolean onPause() {
        isPaused = true;
        //停止播放音乐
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
     * Clears and destroys the WebView.
     */
    @Override
    public boolean onDestroy() {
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
     * Clears isPaused and asks the page to resume its music.
     */
    @Override
    public boolean onResume() {
        isPaused = false;
        //开始播放音乐
        try {
            if (webView != null) {
                webView.loadUrl("javascript:playMusic()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*=======生命周期===========*/

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not handled here.
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Key events are left to the host.
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Removes WeChat listeners and ends the statistics page started in the constructor.
     */
    @Override
    public void onClose() {
        //移除微信监听
        SendWXAPI.removeAllListener();

        ThirdStatistics.endPage(getContext(), "播放作品(广)");
    }

    @Override
    public void onRestore() {

    }

    /**
     * Sets the corner button and bottom bar for the work's owner. Own works show the privacy
     * button and show apply only when allowMoreButton and hasApply are both true; other works show
     * the share button and show apply with its hint when hasApply is true. Without apply, replay
     * is re-laid out centred at wrap-content size.
     */
    public void updateShareButtons(boolean ownWork, boolean hasApply) {

        isOwnWork = ownWork;

        if (isOwnWork) {
            privacyButton.setVisibility(View.VISIBLE);
            openSharePanelButton.setVisibility(View.GONE);
            // Apply is hidden first and re-shown only when both conditions below hold.
            musicApplyLayout.setVisibility(View.GONE);
            if (allowMoreButton) {
                if (hasApply) {
                    musicApplyLayout.setVisibility(View.VISIBLE);
                } else {
                    musicApplyLayout.setVisibility(View.GONE);
                    // Replacing the layout params drops the 118-px square and left alignment,
                    // centring replay alone in the bar.
                    LayoutParams replayContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    replayContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    musicPlayLayout.setLayoutParams(replayContainerParam);
                }
            } else {
                LayoutParams replayContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                replayContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                musicPlayLayout.setLayoutParams(replayContainerParam);
            }

        } else {
            privacyButton.setVisibility(View.GONE);
            openSharePanelButton.setVisibility(View.VISIBLE);

            if (hasApply) {
                musicApplyLayout.setVisibility(View.VISIBLE);
                // Called after musicApplyLayout is visible, because showApplyTip checks that
                // visibility.
                showApplyTip();
            } else {
                musicApplyLayout.setVisibility(View.GONE);
                LayoutParams replayContainerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                replayContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                musicPlayLayout.setLayoutParams(replayContainerParam);
            }
        }
    }

    /**
     * Lets owners see the apply button too; it starts true.
     */
    private boolean allowMoreButton = true;
}
