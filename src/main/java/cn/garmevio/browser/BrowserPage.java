/*
 * Builds its view tree in code: a vertical column with a title bar, a thin horizontal progress bar
 * and a WebView that takes the remaining height. The chrome client copies each page title into the
 * title bar and drives the progress bar. The web client offers every link to UserAction first and
 * otherwise leaves the loading to the WebView. The host calls loadContent to set the background
 * and start loading, and the page passes pause, resume, back and close on to the WebView.
 */
package cn.garmevio.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.UtilsIni;

/**
 * In-app web page (twin of the integral page): title bar with back, a progress bar and a WebView.
 * "jack://action_share/?..." links are shared through UserAction.
 */
public class BrowserPage extends FrameLayout implements IPage {
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    private String pageUrl;

    public BrowserPage(Context context) {
        super(context);
        // The returned instance is not kept. The call is made before any link can reach
        // handleShareAction.
        UserAction.getInstance(context);
        initView();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout titleBar = new FrameLayout(getContext());
        root.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(88)));
        ImageButton backButton = new ImageButton(getContext());
        backButton.setBackgroundResource(R.drawable.music_list_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.onBackPressed();
            }
        });
        titleBar.addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setSingleLine(true);
        titleBar.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(4)));

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A height of 0 with weight 1 makes the WebView take whatever height the title bar and
        // progress bar leave.
        root.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again for the next page once progress drops below
                // 100.
                progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL. When UserAction does not
                // take the link, the default answer lets the WebView load it.
                return UserAction.handleShareAction(url, view) || super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void loadContent(Bitmap bg, String url) {
        if (bg != null) {
            setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
        } else {
            setBackgroundColor(0xff7c9b91);
        }
        pageUrl = url;
        // Nothing loads when url is null or the network is down. pageUrl is still stored, and the
        // background is set in either case.
        if (url != null && NetWorkUtils.isNetworkAvailable(getContext())) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBack() {
        // Back first walks the WebView's history. Returning false hands back to the host once
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Loading stops before destroy, and the WebView must not be used after this.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onResume() {
        // Resume and pause are passed on to the WebView, and both methods still return false.
        webView.onResume();
        return false;
    }

    @Override
    public boolean onPause() {
        webView.onPause();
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
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
