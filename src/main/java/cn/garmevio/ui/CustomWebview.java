/*
 * A WebView that logs each vertical scroll range the framework computes, under the tag mywebview,
 * and returns the base value unchanged; both constructors only pass through to WebView.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class CustomWebview extends WebView{

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomWebview(Context context) {
        super(context);
    }

    @Override
    protected int computeVerticalScrollRange() {
        int result = super.computeVerticalScrollRange();
        Log.i("mywebview", "computeVerticalScrollRange"+result);
        return result;
    }
}
