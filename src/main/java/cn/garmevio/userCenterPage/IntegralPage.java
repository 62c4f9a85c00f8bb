package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IPage so the hosting activity can drive it through back, resume, pause and close
 * callbacks.
 */
public class IntegralPage extends PageAnimationFrameLayout implements IPage {
    private Context context;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton infoButton;
    private WebView webView;
    /**
     * Kept from loadContent and passed to the cloud-album and user-info pages opened from links;
     * stays null when loadContent got no bitmap.
     */
    private Bitmap backgroundBitmap;
    /**
     * True while the how-to-earn intro is loaded; while set, the info button is hidden, and the
     * next back step clears it.
     */
    private boolean introShown;
    /**
     * Decides whether the cloud-album link closes only this page or all pop pages, and whether the
     * user-center link opens a UserInfoManagerPage.
     */
    private boolean jumpFromPortfolio;
    /**
     * Last URL given to loadContent; onResume reloads it whenever the network is up.
     */
    private String pageUrl;
    /**
     * Set when a page title matches the notice text and never cleared, so from then on the back
     * button only shows the session dialog.
     */
    private boolean tokenExpired; // 帐号已过期
    /* 分享 */
    private ShareManager shareManager;
    /**
     * -1 means no recognised platform; otherwise it holds the value chosen by
     * getSharePlatformType.
     */
    private int shareType = -1;
    private String shareLink;
    private String shareImage;
    private String weixinUser;
    private String sharePlatform;
    private String shareText;
    private boolean shareSuccess;
    /**
     * Bound to the looper of the thread that builds the page, so the download thread can post the
     * share call back to it.
     */
    private Handler handler = new Handler();
    /* 网络状态 */
    private boolean networkAvailable = true;
    /* 标题历史记录 */
    private List<String> titleHistory = new ArrayList<>();


    /**
     * Both constructors run initView once. The context must be an Activity, because link handlers
     * cast it to take screenshots.
     */
    public IntegralPage(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public IntegralPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * A null bg falls back to a fixed colour. The URL is always stored for onResume, but it is
     * loaded now only if initView found a network and onClose has not destroyed the WebView.
     */
    public void loadContent(Bitmap bg, String url) {
        if (bg != null) {
            backgroundBitmap = bg;
            setBackgroundDrawable(new BitmapDrawable(bg));
        } else {
            setBackgroundColor(0xff7c9b91);
        }
        pageUrl = url;
        if (networkAvailable && webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setJumpFromPortfolio(boolean jumpFromPortfolio) {
        this.jumpFromPortfolio = jumpFromPortfolio;
    }

    /**
     * Writes 0 into slot 0 of page 0's argument array, creating a one-element array when
     * MainActivity holds none yet.
     */
    private void resetHomeState() {
        Object[] values = MainActivity.activity.getPageArgs(0);
        if (values == null) {
            values = new Object[1];
        }

        values[0] = 0;
        MainActivity.activity.putPageArgs(0, values);
    }

    /**
     * Without a network, only the offline layout is added, and webView, titleView and infoButton
     * stay null; every later use of them depends on that null state.
     */
    private void initView() {
        ThirdStatistics.startPage(getContext(), "积分首页");
        if (NetWorkUtils.isNetworkAvailable(context)) {
            networkAvailable = true;
            addView(inflate(context, R.layout.integral_page_layout, null));
            titleView = (TextView) findViewById(R.id.integral_page_tv_title);
            infoButton = (ImageButton) findViewById(R.id.integral_page_ib_info);
            infoButton.setOnClickListener(clickListener);

            webView = (WebView) findViewById(R.id.integral_page_web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.integral_page_pb);
            // WebChromeClient reports progress as 0 to 100, so the bar's maximum matches it
            // directly.
            progressBar.setMax(100);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each title received is pushed onto titleHistory so back navigation can
                    // restore the one before it.
                    if (titleView != null && title != null) {
                        titleView.setText(title);
                        titleHistory.add(title);
                        // A page showing this notice title marks the login token as expired.
                        if (title.equals("温馨提示")) {
                            Log.d("IntegralPage", "onReceivedTitle: token is expired!");
                            tokenExpired = true;
                        }
                    }
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar is hidden only at exactly 100; any lower value shows it again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(GONE);

                    } else {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(newProgress);
                    }

                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // While offline, every navigation is consumed by returning true, so the
                    // WebView stays on its current page.
                    if (!NetWorkUtils.isNetworkAvailable(context)) {
                        return true;
                    }
                    if (null != url) {
                        // Links are matched with contains, so the first listed scheme found
                        // anywhere in the URL wins, in this order.
                        if (url.contains("jack://action_tj/?")) {
                            // Only logs the id parameter as a statistics event; the WebView does
                            // not navigate.
                            TongJi.logEvent(parseParams(url).get("id"));
                            return true;
                        } else if (url.contains("jack://action_square/?")) {
                            LinkedHashMap<String, String> params = parseParams(url);
                            if (params != null) {
                                String classID = params.get("classId");
                                // A screenshot of the current activity becomes the plaza page's
                                // background.
                                Bitmap bg = Utils.captureActivityBitmap((Activity) getContext());
                                if (classID != null && !classID.isEmpty()) {
                                    MainActivity.activity.showPlazaPage(Integer.parseInt(classID), bg);
                                    return true;
                                }
                            }
                            // Without a usable classId, returning false lets the WebView load the
                            // link itself.
                            return false;
                        } else if (url.contains("jack://action_model/?")) {
                            if (parseParams(url) != null) {
                                Integer.parseInt(parseParams(url).get("index"));
                            }
                            // This page is closed and back is pressed before the scaled capture
                            // and the template switch.
                            MainActivity.activity.closePopPage(IntegralPage.this);
                            MainActivity.activity.onBackPressed();
                            //切换为自定义模板
                            Bitmap bm = Utils.captureViewScaled(IntegralPage.this, 0.16666667F);
                            // Splits the fixed path into its directory, up to and including the
                            // last slash, and its base name, between the last slash and the dot.
                            // For a path ending appdata/screenBg.img this gives a directory ending
                            // appdata/ and the name screenBg, which saveBitmap writes back with
                            // the .img extension under the storage root.
                            String temp_path = "/PocoJanePlus/appdata/screenBg.img".substring(0, "/PocoJanePlus/appdata/screenBg.img".lastIndexOf("/") + 1);
                            String temp_name = "/PocoJanePlus/appdata/screenBg.img".substring("/PocoJanePlus/appdata/screenBg.img".lastIndexOf("/") + 1, "/PocoJanePlus/appdata/screenBg.img".lastIndexOf("."));
                            h5Utils.saveBitmap(Utils.getStoragePath() + temp_path, temp_name, bm, Bitmap.CompressFormat.JPEG, ".img");
                            // Home page arguments and the current page index are reset before a
                            // template is looked up.
                            resetHomeState();
                            AllPageBeans.currentIndex = -1;
                            //查找是否存在已添加的自定义模板
                            int index = h5SuitsUtils.loadDefaultThemes(getContext(), false, null, true);
                            // A non-negative index points into AllSuits.packageThemes; the suit of
                            // that theme's first unit is applied and the H5 add page is shown.
                            if (index >= 0) {
                                ApplyConstant.widthIndex = 0;
                                final int LOOK = 0;
                                AllSuits.suit = AllSuits.packageThemes.get(index).SuitsThemeUnitArray.get(LOOK).suit;
                                AllSuits.defaultSuit = null;
                                h5SuitsUtils.applySuitByTemplate();
                                MainActivity.activity.showH5AddPage(true);
                            }
                            // All pop pages are closed whether or not a template was found.
                            MainActivity.activity.closePopPages();

                            return true;
                        } else if (url.contains("jack://action_ad_index/?")) {
                            // getParam returns everything after position= up to the end of the
                            // URL, so position must be the last parameter: ...?position=3 gives 3.
                            // When position is missing the result is empty and parseInt throws.
                            int position = Integer.parseInt(getParam(url, "position"));
                            MainActivity.activity.showMain3DPage(position);
                            MainActivity.activity.closePopPages();
                            return true;
                        } else if (url.contains("jack://action_externalWeb/?")) {
                            // Any actionId is credited before openURL is handed to the system
                            // browser.
                            LinkedHashMap<String, String> params = parseParams(url);
                            String externalUrl = params.get("openURL");
                            String actionId = params.get("actionId");
                            if (actionId != null && !actionId.isEmpty()) {
                                UserIntegralManager.getInstance(context).incomeIntegral(actionId);
                            }
                            openInBrowser(externalUrl);
                            return true;
                        } else if (url.contains("jack://action_insideWeb/?")) {
                            // Credits the action the same way as the external link, but opens the
                            // URL in an in-app BrowserPage, and only when it is non-empty.
                            LinkedHashMap<String, String> params = parseParams(url);
                            String actionId = params.get("actionId");
                            if (actionId != null && !actionId.isEmpty()) {
                                UserIntegralManager.getInstance(context).incomeIntegral(actionId);
                            }
                            String insideUrl = params.get("openURL");
                            Log.d("IntegralPage", "shouldOverrideUrlLoading: the external url -> " + (insideUrl == null ? "null" : insideUrl));
                            if (insideUrl != null && !insideUrl.isEmpty()) {
                                Log.d("IntegralPage","shouldOverrideUrlLoading: the inside url -> " + insideUrl);
                                openInsideWeb(insideUrl);
                            }
                            return true;
                        } else if (url.contains("jack://action_cloudAlbum/")) {
                            // Coming from the portfolio, only this page closes; otherwise all pop
                            // pages close before the cloud album opens over the saved background.
                            if (jumpFromPortfolio) {
                                MainActivity.activity.closePopPage(IntegralPage.this);
                            } else {
                                MainActivity.activity.closePopPages();
                            }
                            MainActivity.activity.showCloudAlbumMain(new BitmapDrawable(backgroundBitmap));
                            return true;
                        } else if (url.contains("jack://action_userCenter/")) {
                            // This page always closes; a user-info page replaces it only when it
                            // was reached from the portfolio.
                            MainActivity.activity.closePopPage(IntegralPage.this);
                            if (jumpFromPortfolio) {
                                UserInfoManagerPage userInfoPage = new UserInfoManagerPage(getContext(), backgroundBitmap);
                                userInfoPage.onShow();
                                MainActivity.activity.showTaggedPopPage(userInfoPage, UserInfoManagerPage.class.getSimpleName());
                            }
                            return true;
                        } else if (url.contains("jack://action_feedback/")) {
                            // The feedback URL is built from device details, and any actionId is
                            // credited as for the web links.
                            String feedbackUrl = getFeedbackUrl();
                            LinkedHashMap<String, String> params = parseParams(url);
                            String actionId = params.get("actionId");
                            if (actionId != null && !actionId.isEmpty()) {
                                UserIntegralManager.getInstance(context).incomeIntegral(actionId);
                            }
                            openInBrowser(feedbackUrl);
                            return true;
                        } else if (url.contains("jack://action_changeCredit/?")) {
                            LinkedHashMap<String, String> params = parseParams(url);
                            // The new total is posted as an IntegralEvent for EventBus
                            // subscribers; parseInt throws when credit_total is missing or not
                            // numeric.
                            String creditString = params.get("credit_total");
                            EventBus.getDefault().post(new IntegralEvent(Integer.parseInt(creditString), false));
                            return true;
                        } else if (url.contains("jack://action_share/?")) {
                            Map<String, String> param = parseParams(url);
                            // Share values go into fields because the download thread and its
                            // posted runnable read them later.
                            sharePlatform = param.get("shareplatform");
                            if (sharePlatform.equals("weixin")) {
                                weixinUser = param.get("weixinuser");
                            }

                            shareText = param.get("sharetxt");
                            shareImage = param.get("shareimg");
                            shareLink = param.get("sharelink");
                            getSharePlatformType();

                            if (shareManager == null) {
                                shareManager = new ShareManager(context);
                            }
                            // When the platform check fails, nothing is shared, but the link is
                            // still consumed.
                            if (shareManager.checkPlatformInstalled(shareType)) {
                                // The image download runs on a separate thread, and the share call
                                // is posted back through handler.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The temp path is fixed, so any image left from an
                                        // earlier share is removed before this download writes to
                                        // it.
                                        final String path = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/tempImg/temp.img";
                                        if (FileUtils.existsOnSdCard(path)) {
                                            FileUtils.deleteDir(path);
                                        }
                                        DownloadUtils.downloadFileToDir(shareImage, path);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String summary = "";
                                                String msg = shareText;
                                                // Builds summary and message for each type: for
                                                // 65543 the summary is a fixed tag and the message
                                                // is shareText; for 65538 shareText becomes the
                                                // summary; for 65542 the summary is a fixed text.
                                                if (shareType == 65543) {
                                                    summary = " #简客# ";
                                                    msg = shareText;
                                                } else if (shareType == 65538) {
                                                    summary += shareText;
                                                } else if (shareType == 65537) {
                                                    summary += "";
                                                } else if (shareType == 65542) {
                                                    if (TextUtils.isEmpty("")) {
                                                        summary = "简客";
                                                    }
                                                }
                                                // Either outcome shows a toast and then clears
                                                // ShareManager.shareCallback.
                                                shareManager.setShareCallback(new ShareManager.ShareCallback() {
                                                    @Override
                                                    public void onShareSuccess() {
                                                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                                                        ShareManager.shareCallback = null;
                                                    }

                                                    @Override
                                                    public void onShareFailed() {
                                                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                                                        ShareManager.shareCallback = null;
                                                    }
                                                });
                                                // qqzone takes the message and summary the other way round
                                                if (shareType == 65542) {
                                                    shareSuccess = shareManager.share(shareType, msg, summary, shareLink, path);
                                                } else {
                                                    shareSuccess = shareManager.share(shareType, summary, msg, shareLink, path);
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else {
            networkAvailable = false;
            addView(inflate(context, R.layout.integral_page_no_network_view, null));
        }
        // Runs for both layouts, so each layout must contain this back button id.
        backButton = (ImageButton) findViewById(R.id.integral_page_ib_back);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * weixin with weixinuser "0" gives 65538, and any other weixinuser gives 65537; sina gives
     * 65543, qqzone 65542, and anything else -1. Matching is case-sensitive, and a weixin link
     * needs weixinUser set.
     */
    private void getSharePlatformType() {
        shareType = -1;

        if (sharePlatform.equals("weixin")) {
            if (weixinUser.equals("0")) {
                shareType = 65538;
                return;
            } else {
                shareType = 65537;
                return;
            }
        }

        if (sharePlatform.equals("sina")) {
            shareType = 65543;
            return;
        }

        if (sharePlatform.equals("qqzone")) {
            shareType = 65542;
            return;
        }

        shareType = -1;
    }

    /**
     * Returns the URL-decoded text from just after the first name= to the end of the string, or an
     * empty string when name= is absent. It only suits the last parameter: in x?a=1&position=2,
     * position gives 2 but a gives 1&position=2.
     */
    private String getParam(String str, String name) {
        String findName = name + "=";
        String resultStr = "";
        if (str.contains(findName)) {
            try {
                int start = str.indexOf(findName);
                start += findName.length();
                resultStr = URLDecoder.decode(str.substring(start, str.length()), "utf-8");
                Log.d("IntegralPage", "getParam: the param -> " + resultStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultStr;
    }

    /**
     * Takes everything after the first '?', or the whole string when there is none, and walks it
     * one character at a time. Returns null when that text is empty or has no '=' after its first
     * character.
     */
    private LinkedHashMap<String, String> parseParams(String url) {
        LinkedHashMap<String, String> out = null;
        int index = url.indexOf('?');
        String src = url.substring(index + 1, url.length());
        String key = null;
        String val = null;

        if (src != null && !src.equals("")) {
            index = src.indexOf("=");
            if (index > 0) {
                out = new LinkedHashMap<String, String>();
                for (int i = 0; i < src.length(); i++) {
                    char temp = src.charAt(i);

                    switch (temp) {
                        // The first '=' of a pair starts its value, and later ones stay inside it,
                        // so a=b=c maps a to b=c.
                        case '=':
                            if (val != null) {
                                val = val + temp;
                            } else {
                                val = "";
                            }
                            break;
                        // A pair is stored only with a non-empty key and a value, so a bare key
                        // with no '=' is dropped. A value with bad percent encoding is stored
                        // undecoded. A repeated key overwrites the earlier value but keeps its
                        // first position.
                        case '&':
                            if (key != null && val != null && !key.equals("")) {
                                try {
                                    out.put(key, URLDecoder.decode(val, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    out.put(key, val);
                                }
                            }
                            key = null;
                            val = null;
                            break;
                        default:
                            if (val != null) {
                                if (val != null) {
                                    val = val + temp;
                                } else {
                                    val = "" + temp;
                                }
                            } else {
                                if (key != null) {
                                    key = key + temp;
                                } else {
                                    key = "" + temp;
                                }
                            }
                            break;
                    }
                }

                // The last pair has no trailing '&', so it is stored here, keeping the raw value
                // if decoding fails.
                if (key != null && val != null && !key.equals("")) {
                    try {
                        val = URLDecoder.decode(val, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    out.put(key, val);
                }
            }
        }
        return out;
    }

    private String getFeedbackUrl() {
        // Converts maxMemory from bytes to whole megabytes, e.g. 268435456 becomes 256 and is sent
        // as 256MB.
        long memory = Long.valueOf(Runtime.getRuntime().maxMemory()) / 1024 / 1024;
        Bundle bundle = new Bundle();

        bundle.putString("appname", "jianke_app_android");
        bundle.putString("client_ver", Utils.getAppVersion(context).trim());
        bundle.putString("os_ver", Build.VERSION.RELEASE);
        bundle.putString("memory", memory + "MB");

        PhoneTools tools = new PhoneTools();
        String imei = PhoneTools.getDeviceDesc(tools.getDeviceInfo());
        String phone_type = Build.MODEL;
        // With a device description, phone_type becomes the URL-encoded "model, description";
        // without one it is the raw model name.
        if (!TextUtils.isEmpty(imei)) {
            try {
                phone_type = URLEncoder.encode(Build.MODEL + ", " + imei, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        // phone_type is added to the bundle only after buildQuery has run, so it is always
        // appended last, while the other values go in unencoded.
        String feedbackUrl = "http://m.feedback.example/app/feedback/index.php?" + buildQuery(bundle);
        bundle.putString("phone_type", phone_type);
        StringBuffer sb = new StringBuffer(feedbackUrl);
        sb.append("&").append("phone_type" + "=" + bundle.getString("phone_type"));
        feedbackUrl = sb.toString();
        return feedbackUrl;
    }

    /**
     * Joins each key=value pair with '&' in the order keySet returns them, without encoding; a
     * null bundle gives an empty string.
     */
    private String buildQuery(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(key + "=" + parameters.getString(key));
        }
        return sb.toString();
    }

    /* 在浏览器中打开网页 */
    private void openInBrowser(String url) {
        if (Utils.isBrowserAvailable(getContext())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity run from a context that may not be an Activity; when no
            // browser is available, a toast is shown instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /* 打开内部网页 */
    private void openInsideWeb(String url) {
        // The new page gets a screenshot of the activity as its background and is shown as a pop
        // page over this one.
        BrowserPage browserPage = new BrowserPage(context);
        browserPage.loadContent(Utils.captureActivityBitmap((Activity) context), url);
        MainActivity.activity.showPopPage(browserPage);
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.integral_page_ib_back: {
                    // While the token is expired, back only shows the session-expired dialog and
                    // neither navigates nor leaves the page.
                    if (tokenExpired) {
                        ServiceUtils.showSessionExpiredDialog();
                        return;
                    }
                    // Same as onBack, except that with no web history the activity handles back
                    // directly instead of tryExit.
                    if (networkAvailable && webView != null && webView.canGoBack()) {
                        webView.goBack();
                        // Assumes each page pushed exactly one title: history [A, B] becomes [A]
                        // after goBack, and A is shown.
                        if (titleHistory.size() > 0) {
                            titleHistory.remove(titleHistory.size() - 1);
                            if (titleView != null && titleHistory.size() > 0) {
                                titleView.setText(titleHistory.get(titleHistory.size() - 1));
                            }
                        }
                        if (introShown) {
                            infoButton.setVisibility(VISIBLE);
                            introShown = false;
                        }
                    } else {
                        MainActivity.activity.onBackPressed();
                    }
                    break;
                }

                case R.id.integral_page_ib_info: {
                    // The intro loads into the same WebView as a new history entry, so the next
                    // back returns to the earlier page and shows the info button again.
                    if (!introShown) {
                        ThirdStatistics.startPage(getContext(), "如何获得积分");
                        String integralIntroUrl = "http://www.credit.example/jane_plus/wap/credit_description.php?version=" + Utils.getAppVersion(context);
                        PLog.logInfo("integralIntroUrl=%s", integralIntroUrl);
                        webView.loadUrl(integralIntroUrl);
                        infoButton.setVisibility(INVISIBLE);
                        introShown = true;
                    }
                    ThirdStatistics.endPage(getContext(), "如何获得积分");
                    break;
                }
            }
        }
    };

    @Override
    public boolean onBack() {
        if (networkAvailable && webView != null && webView.canGoBack()) {
            webView.goBack();
            if (titleHistory.size() > 0) {
                titleHistory.remove(titleHistory.size() - 1);
                if (titleView != null && titleHistory.size() > 0) {
                    titleView.setText(titleHistory.get(titleHistory.size() - 1));
                }
            }
            if (introShown) {
                infoButton.setVisibility(VISIBLE);
                introShown = false;
            }
            return true;
        } else {
            return tryExit();
        }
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

    @Override
    public boolean onResume() {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            networkAvailable = true;
            if (webView != null) {
                webView.loadUrl(pageUrl);
            }
        } else {
            networkAvailable = false;
        }
        return false;
    }

    @Override
    public boolean onPause() {
        // Ends the statistics page that initView started.
        ThirdStatistics.endPage(getContext(), "积分首页");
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

    @Override
    public void onClose() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onDestroy() {
        return false;
    }
}
