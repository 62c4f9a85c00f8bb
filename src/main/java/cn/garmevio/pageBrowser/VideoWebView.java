/*
 * Wraps a WebView in a FrameLayout so that HTML5 video can take over the same frame in full
 * screen. Both constructors build and configure the WebView. setWebChromeClient links a
 * VideoWebChromeClient back to this view. That client hides the WebView behind the page's custom
 * view in landscape and later restores both. The setters do nothing once webView is null, as after
 * WebViewReleaseTask runs.
 */
package cn.garmevio.pageBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A view to play video on the web page.
 * <p>
 * A instance of {@link VideoWebChromeClient} can be set to listen the video play external event.
 */
public class VideoWebView extends FrameLayout
{
	protected VideoWebViewClient webViewClient;
	protected VideoWebChromeClient webChromeClient;

	public WebView webView;

	public VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initWebView();
	}

	public VideoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initWebView();
	}

	protected void initWebView()
	{
		// The WebView fills the frame and is added first, so a custom view added later lies above
		// it.
		webView = new WebView(getContext());
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		addView(webView);

		WebSettings webSettings = webView.getSettings();
		// App cache and geolocation data live in private app directories named ie_cache and
		// gps_db.
		webSettings.setAppCachePath(getContext().getDir("ie_cache", Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		//  开启javascript
		webSettings.setJavaScriptEnabled(true);
		//  HTML5 DOM Storage api
		webSettings.setDomStorageEnabled(true);
		//  启用地理定位
		webSettings.setGeolocationDatabasePath(getContext().getDir("gps_db", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationEnabled(true);
		//开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		//设置缓存大小
		webSettings.setAppCacheMaxSize(1024*1024*20);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

	}

	public void setWebViewClient(VideoWebViewClient webViewClient)
	{
		if (webView != null)
		{
			this.webViewClient = webViewClient;
			webView.setWebViewClient(webViewClient);
		}
	}

	public void setWebChromeClient(VideoWebChromeClient webChromeClient)
	{
		if (webView != null)
		{
			this.webChromeClient = webChromeClient;
			// onShowCustomView works through videoWebView, so the chrome client has to be
			// installed through this method to have a view to act on.
			this.webChromeClient.setVideoWebView(this);
			webView.setWebChromeClient(webChromeClient);
		}
	}

    public void setDownloadListener(DownloadListener listener) {
		if (webView != null)
		{
			webView.setDownloadListener(listener);
		}
    }

	public void setRequestedOrientation(int requestedOrientation)
	{
		Context context = getContext();
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(requestedOrientation);
        }
	}

	public int getRequestedOrientation()
	{
		Context context = getContext();
		// Outside an Activity the orientation cannot be read, so portrait is reported, and
		// setRequestedOrientation does nothing there.
		return context instanceof Activity ? ((Activity) context).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static class VideoWebChromeClient extends WebChromeClient {

		/**
		 * customView is non-null exactly while a full-screen view is shown; originalOrientation is
		 * saved on show and restored on hide.
		 */
		protected View customView;
		protected WebChromeClient.CustomViewCallback customViewCallback;
		protected VideoWebView videoWebView;
		protected int originalOrientation;

        public void setVideoWebView(VideoWebView videoWebView) {
            this.videoWebView = videoWebView;
        }

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// Only one custom view is shown at a time: a second request is declined by telling its
			// callback it is already hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The current orientation is saved before landscape is forced, so onHideCustomView can
			// put it back.
			originalOrientation = videoWebView.getRequestedOrientation();
            if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				videoWebView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

			if (videoWebView.webView != null)
			{
				videoWebView.webView.setVisibility(View.GONE);
            }

			customView = view;
			customViewCallback = callback;
			{
				if (customView != null) {
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					customView.setLayoutParams(layoutParams);
					videoWebView.addView(customView);
				}
			}
		}

		@Override
		public void onHideCustomView()
		{
			// Does nothing unless a custom view is shown. Otherwise it restores the orientation,
			// removes the view, notifies and clears the callback, then shows the WebView again.
			if (customView != null) {
				if (originalOrientation != videoWebView.getRequestedOrientation())
				{
					videoWebView.setRequestedOrientation(originalOrientation);
	            }
				videoWebView.removeView(customView);
				customView = null;
	            if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
	            }
				if (videoWebView.webView != null)
				{
					videoWebView.webView.setVisibility(View.VISIBLE);
	            }
			}
		}
	}

	public static class VideoWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops loading any page whose certificate fails, instead of proceeding.
			handler.cancel();
		}
	}

}
