/*
 * Shows a web page from the URL passed in the intent, inside a full-screen layout with a header
 * (title, back button, small spinner), a horizontal load-progress bar and a WebView. The
 * WebViewClient runs each URL it meets during loading through parseRedirectUrl; the first non-null
 * Bundle sets redirectHandled, hides the spinner through progressHandler and hands the Bundle back
 * to the caller via setResult and finish. A load error also finishes the activity once. Without a
 * URL it broadcasts the result and callback strings and finishes instead. Types 128 and 32 get a
 * fixed layout; other types sit in a ScrollView with a spacer below.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.UtilsIni;

/**
 *
 * 根据字符串浏览网页 webview
 *
 */
public class WebViewActivity extends Activity {

	//intent extra
	protected String blogUrl;							//blog 的web页地址
	/**
	 * Selects the layout: 128 and 32 give a non-scrolling page, any other value (including 0, the
	 * default when the extra is absent) wraps the page in a ScrollView with a spacer under the
	 * WebView.
	 */
	protected int blogType;								//blog 类型


	//页面控件
	private WebView webView;							//web容器
	/**
	 * Only created for blog types other than 128 and 32; stays null otherwise.
	 */
	private View spacerView;							//填充页面webview 位置 (当登录 认证界面)
	private ImageButton backButton;
	private ProgressBar progressBar;
	
	/**
	 * Sent as extras by broadcastOauthResult; callback starts as an empty string and result as
	 * null.
	 */
	private String callback = "";
	private String result = null;

	private ProgressBar loadingBar = null;				//加载中进度
	/**
	 * Read by the ScrollView's touch listener; while true the listener consumes every touch so the
	 * outer page cannot scroll.
	 */
	private boolean scrollLocked = false;				//scrollview可滚动锁定
	/**
	 * Latches once a result URL or a load error has been handled, so later callbacks for the same
	 * navigation do not call returnResult or finish a second time.
	 */
	private boolean redirectHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//解析 参数
		Intent intent = getIntent();
		blogType = intent.getIntExtra("_BLOG_TYPE_", 0);
		// A missing URL comes back as null and ends the activity at once through
		// finishWithBroadcast.
		blogUrl = intent.getStringExtra("_BLOG_URL_");
		if (blogUrl != null) {
			// requestWindowFeature must run before any content is added, which is why it comes
			// before buildLayout's addContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 设置内容区域
			buildLayout(this);
		} else
			finishWithBroadcast();
	}

	

	/**
	 * Builds the whole view tree in code and starts loading blogUrl; call it only once blogUrl is
	 * known to be non-null, because the final loadUrl dereferences it.
	 */
	public void buildLayout(Context context) {
		LinearLayout.LayoutParams lps;

		LinearLayout rootContainer = new LinearLayout(context);

		rootContainer.setOrientation(LinearLayout.VERTICAL);
		rootContainer.setBackgroundColor(0xffffffff);

		lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addContentView(rootContainer, lps);

		LinearLayout container = null;

		// Types 128 and 32 place the content container directly in the root; all others nest it in
		// a ScrollView so the page plus the bottom spacer can scroll.
		if (blogType != 128
				&& blogType != 32) {
			ScrollView scrollView; 
			//可滚动页面
			lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			scrollView = new ScrollView(context);
			rootContainer.addView(scrollView, lps);

			// Returning true from onTouch consumes the event, so scrolling is blocked while
			// scrollLocked is set; false lets the ScrollView handle the touch normally.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return scrollLocked;	//锁定滚动
				}
			});

			lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(container, lps);
		} else {
			lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			rootContainer.addView(container, lps);
		}

		
		lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		FrameLayout headView = new FrameLayout(context);
		container.addView(headView, lps);
		headView.setId(11);
		
		FrameLayout.LayoutParams lps2 = null;
		// Header height comes from UtilsIni.getRealPixel(74), a layout size converted to device
		// pixels; the FrameLayout wraps to this background image's height.
		lps2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,UtilsIni.getRealPixel(74));
		lps2.gravity = Gravity.LEFT;
		ImageView headBarBg = new ImageView(context);
		headBarBg.setBackgroundColor(0xffc3f3f4);
		headView.addView(headBarBg,lps2);
		
		FrameLayout.LayoutParams lps3 = null;
		lps3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lps3.gravity = Gravity.CENTER;
		TextView titleTextView = new TextView(this);
		titleTextView.setTextColor(0xff2ca3ab);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleTextView.setText("绑定账号");
		headView.addView(titleTextView,lps3);
		
		FrameLayout.LayoutParams lps4 = null;
		lps4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lps4.gravity = Gravity.CENTER_VERTICAL |Gravity.LEFT;
		lps4.leftMargin = UtilsIni.getRealPixel(10);
		backButton = new ImageButton(this,R.drawable.framework_back_btn_out,R.drawable.framework_back_btn_over);

		headView.addView(backButton, lps4);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the header back button down the same path as the hardware back key.
				onBackPressed();
			}
		});
		backButton.setId(12);
		
		
		FrameLayout.LayoutParams lps5 = null;
		lps5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps5.gravity = Gravity.CENTER_VERTICAL |Gravity.RIGHT;
		lps5.rightMargin = UtilsIni.getRealPixel(10);
		// Small spinner shown while a page loads; only progressHandler changes its visibility
		// after this.
		loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		headView.addView(loadingBar, lps5);
		
		
		
		

		lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UtilsIni.getRealPixel(5));
		// Horizontal bar driven by MChromeClient.onProgressChanged; setMax(100) matches the 0 to
		// 100 progress the WebView reports.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setMinimumHeight(3);
		
		progressBar.setId(13);
		container.addView(progressBar, lps);

		lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 lets the WebView take the space left after the header and progress bar in the
		// vertical container.
		lps.weight = 1;
		webView = new WebView(this);
		// Clears the WebView cache, disk files included, before the first load so the page is
		// fetched afresh.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new MWebView());
		webView.setWebChromeClient(new MChromeClient());

		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		container.addView(webView, lps);
		webView.loadUrl(blogUrl.toString());
		// The 400-pixel spacer below the WebView is only added in the scrolling layout.
		if (blogType != 128 
				&& blogType != 32) {
			//底部占位
			lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UtilsIni.getRealPixel(400));
			spacerView = new View(this);
			container.addView(spacerView, lps);
		}
	}

	/**
	 * Mirrors load progress into progressBar and logs JavaScript dialogs and timeouts, which are
	 * then left to the default WebChromeClient behaviour.
	 */
	private class MChromeClient extends WebChromeClient {
		public MChromeClient() {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Example: progress 40 shows the bar filled to 40 of 100; reaching 100 hides it with
			// GONE, which also frees its 5-pixel row.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			PLog.logVerbose("onJsAlert:"+message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			PLog.logVerbose("onJsConfirm:"+message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			PLog.logVerbose("onJsPrompt:"+message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			PLog.logVerbose("onJsBeforeUnload:"+message);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout() {
			PLog.logVerbose("onJsTimeout");
			return super.onJsTimeout();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Each navigation callback checks the URL with parseRedirectUrl while redirectHandled is
	 * false; repeating the check in several callbacks catches a result URL whichever fires first,
	 * and the flag stops the others.
	 */
	private class MWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			if (!redirectHandled) {
				Bundle oauthResult = parseRedirectUrl(url);
				if (oauthResult != null) {
					// Message 0 hides the header spinner and 1 shows it; see progressHandler.
					progressHandler.sendEmptyMessage(0);

					redirectHandled = true;
					returnResult(oauthResult);
				} else {
					progressHandler.sendEmptyMessage(1);
					webview.loadUrl(url);
				}
			}

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PLog.logVerbose("onPageStarted:"+url);
			if (!redirectHandled) {
				Bundle oauthResult = parseRedirectUrl(url);
				if (oauthResult != null) {
					progressHandler.sendEmptyMessage(0);

					redirectHandled = true;
					returnResult(oauthResult);
				} else {
					progressHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			PLog.logVerbose("onTooManyRedirects");
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			PLog.logVerbose("onReceivedHttpAuthRequest");
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			PLog.logVerbose("onPageFinished:"+url);
			if (!redirectHandled) {
				Bundle oauthResult = parseRedirectUrl(url);
				if (oauthResult != null) {
					progressHandler.sendEmptyMessage(0);

					redirectHandled = true;
					returnResult(oauthResult);
				} else {
					// A finished page that is not a result page only hides the spinner.
					progressHandler.sendEmptyMessage(0);

				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			PLog.logVerbose("onReceivedError:"+description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The first load error closes the activity without setResult, so the caller receives
			// the default cancelled result.
			if (!redirectHandled) {
				progressHandler.sendEmptyMessage(0);
				redirectHandled = true;
				finish();
			}
		}
	}

	/**
	 * Null or empty URLs skip the blogType switch; a null return tells the WebViewClient callbacks
	 * the URL is not a result page, so loading goes on.
	 */
	private Bundle parseRedirectUrl(String url) {
		if (url != null && url.length() > 0) {
			switch (blogType) {
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Used when onCreate gets no URL: notifies any receiver for the action before closing.
	 */
	private void finishWithBroadcast() {
		broadcastOauthResult();
		finish();
	}

	private void broadcastOauthResult() {
		// A receiver must register for this exact action string to get the result and callback
		// extras.
		Intent intent = new Intent("com.poco.oauth.app");
		intent.putExtra("result", result);
		intent.putExtra("callback", callback);
		sendBroadcast(intent);
	}

	/**
	 * Adds blogType so the caller can tell which type the extras belong to, then finishes with
	 * result code 12289 for onActivityResult to match.
	 */
	private void returnResult(Bundle result) {
		Intent data = new Intent();
		data.putExtra("_BLOG_TYPE_", blogType);
		data.putExtras(result);

		setResult(12289, data);
		finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so WebViewClient callbacks
	 * post spinner changes here; what 0 hides loadingBar, any other value shows it, and the
	 * isFinishing check skips UI changes once finish has been requested.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
				{
					if (WebViewActivity.this != null && !WebViewActivity.this.isFinishing()) {
						if (loadingBar != null) {
							loadingBar.setVisibility(View.GONE);
						}
					}
				}
				break;
				default:
				{
					if (WebViewActivity.this != null && !WebViewActivity.this.isFinishing()) {
						if (loadingBar != null) {
							loadingBar.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
		}
	};
}
