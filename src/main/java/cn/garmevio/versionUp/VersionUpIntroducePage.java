/*
 * A full-screen page, opened from the update dialog, that shows the update's detail URL in a web
 * view. The constructor records a screen view and builds the layout. loadWebPage then sets up the
 * web view and either loads the URL or, with no network, shows the no-network layout instead. The
 * page's title fills the header and its load progress drives the bar. Share links are caught and
 * passed to ShareManager2, and downloads are handed off outside the page. Backing out walks the
 * web history first and only then tells the GoBackListener.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.config.UrlAgreementManager;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.CustomWebview;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.ui.percent.PercentRelativeLayout;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;

public class VersionUpIntroducePage extends PageAnimationFrameLayout implements IPage
{
	private final String tag = "VersionUpIntroducePage";
	private Context context;
	private PercentRelativeLayout rootLayout;
	//头部
	private TextView titleTv;
	private ImageButton backBtn;
	//webView
	private String url;
	private CustomWebview webView;
	//进度条
	private ProgressBar progressBar;
	//分享
	private ShareManager2 shareManager;
	//无网
	private LinearLayout noNetLayout;
	
	public VersionUpIntroducePage(Context context,String url)
	{
		super(context);
		this.context = context;
		this.url = url;
		TongJi.SensorsData.trackScreenView(R.string.popup_popup页_主页面,this.context);
		initViews();
	}
	
	private void initViews()
	{
		rootLayout = (PercentRelativeLayout) LayoutInflater.from(context).inflate(R.layout.version_up_introduce_page, null);
		final PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootLayout, params);
		//头部
		titleTv = (TextView) rootLayout.findViewById(R.id.version_up_introduce_title_tv);
		backBtn = (ImageButton) rootLayout.findViewById(R.id.version_up_introduce_back);
		backBtn.setOnClickListener(backClickListener);
		//webView
		webView = (CustomWebview) rootLayout.findViewById(R.id.version_up_introduce_web_view);
		progressBar = (ProgressBar) rootLayout.findViewById(R.id.version_up_introduce_pb);
		// onProgressChanged reports progress from 0 to 100, so the bar's max matches that range,
		// and the bar starts visible before the first report.
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		//无网络
		noNetLayout = (LinearLayout) rootLayout.findViewById(R.id.version_up_introduce_no_net);
		loadWebPage();
	}

	private void loadWebPage(){
		if(webView != null){
			//支持javascript
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setDownloadListener(downloadListener);
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					// At 100 the load is complete and the bar is hidden; any other value shows it
					// again, so a new navigation brings the bar back.
					if(newProgress == 100){
						progressBar.setVisibility(GONE);
					}else{
						progressBar.setVisibility(VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}

				@Override
				public void onReceivedTitle(WebView view, String title)
				{
					super.onReceivedTitle(view, title);
					titleTv.setText(title);
				}
			});
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Here url is the link being navigated to, not the page field. Share links are
					// consumed by returning true, so the web view never tries to load the custom
					// scheme. The manager is created once and reused, and each callback clears the
					// static ShareManager2.shareCallback after its toast.
					if (url.contains("jack://action_share/?")){
						if (shareManager == null) {
							shareManager = new ShareManager2(context);
						}
						shareManager.setShareCallback(new ShareManager2.ShareCallback()
						{
							@Override
							public void onSuccess()
							{
								ToastUtils.showToast(context, "分享成功");
								ShareManager2.shareCallback = null;
							}

							@Override
							public void onFailure()
							{
								ToastUtils.showToast(context, "分享失败");
								ShareManager2.shareCallback = null;
							}
						}).handleShareUrl(url);
						return true;
					}
					// Other links fall back to WebViewClient's default, which lets the web view
					// load them itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
		}
		// The network is checked only once, when the page is built; with no network the web view
		// stays hidden and no URL is loaded.
		if (!NetWorkUtils.isNetworkAvailable(getContext())) {
			webView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		} else {
			webView.loadUrl(url);
		}
	}

	private GoBackListener goBackListener = null;

	public void setGoBackListener(GoBackListener goBackListener) {
		this.goBackListener = goBackListener;
	}

	public interface GoBackListener {
		void onGoBack();
	}

	/**
	 * The IPage lifecycle and key hooks are not used by this page: onClose and onRestore do
	 * nothing, and the rest return false.
	 */
	@Override
	public void onClose()
	{

	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onBack()
	{
		// Returns true when the web view consumed the back press by stepping back in its history.
		// With no history left it returns false, first letting a set listener show the dialog
		// again.
		boolean ret = false;
		if (webView != null && webView.canGoBack()) {
			// 网页回退
			ret = true;
			webView.goBack();
		}
		if (!ret && goBackListener != null) {
			goBackListener.onGoBack();
		}
		return ret;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode,KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode,KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode,int resultCode,Intent data)
	{
		return false;
	}

	/**
	 * Any file the web view would download is passed instead to UrlAgreementManager.openLink,
	 * together with the external-web action string.
	 */
	private DownloadListener downloadListener = new DownloadListener(){
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			//跳转外部浏览器
			UrlAgreementManager.openLink(context,"jack://action_externalWeb/?",url);
		}
	};

	private NoDoubleClickListener backClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			// The header back button goes through the activity's back handling rather than calling
			// onBack directly.
			if (v == backBtn) {
				MainActivity.activity.onBackPressed();
			}
		}
	};
}
