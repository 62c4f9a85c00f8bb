/*
 * A WebView whose client classes forward page-start, page-finish, error and progress events to one
 * WeiboWebViewCallback, letting the callback cancel navigation to chosen URLs. Each client's
 * weiboWebView field and the view's callback must be set before loading, since the clients call
 * through them without null checks.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView
{
	protected WeiboWebViewCallback callback;
	
	public WeiboWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WeiboWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public interface WeiboWebViewCallback
	{
		//页面开始加载时调用，返回true则停止加载
		public boolean shouldOverrideUrl(String url);
		
		//访问的页面已经载入完毕
		public void onPageFinished2(String url);
		
		//加载网页的进度已经改变
		public void onProgressChanged2(int newProgress);
		
		//载入网页失败
		public void onReceivedError2(int errorCode);
	}
	
	public class WeiboWebViewClient extends WebViewClient
	{
		WeiboWebView weiboWebView;
		
		//当前页面准备开始生成时调用的方法
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Returning true stops the load as it starts, so a URL such as a redirect target can
			// be caught before the page shows.
			if(weiboWebView.callback.shouldOverrideUrl(url))
			{
				view.stopLoading();
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The callback is told before the default handling runs.
			weiboWebView.callback.onPageFinished2(url);
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			weiboWebView.callback.onReceivedError2(errorCode);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	public class WeiboChromeClient extends WebChromeClient
	{
		WeiboWebView weiboWebView;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			weiboWebView.callback.onProgressChanged2(newProgress);
			
			super.onProgressChanged(view, newProgress);
		}
	}
}
