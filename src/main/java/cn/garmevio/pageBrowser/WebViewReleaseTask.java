/*
 * Destroys the WebView inside videoWebView and empties the frame; the field must be set before
 * run, and the setters do nothing afterwards.
 */
package cn.garmevio.pageBrowser;

class WebViewReleaseTask implements Runnable {
    VideoWebView videoWebView;

    @Override
    public void run() {
        if (videoWebView.webView != null) {
            videoWebView.webView.stopLoading();
            videoWebView.webView.destroyDrawingCache();
            videoWebView.webView.destroy();
            videoWebView.webView = null;
            videoWebView.removeAllViews();
        }
    }
}
