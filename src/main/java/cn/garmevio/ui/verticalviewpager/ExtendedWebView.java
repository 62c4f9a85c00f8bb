/*
 * Reports whether the web content can scroll further vertically: a negative direction checks for
 * room upward, and any other direction checks for room downward.
 */
package cn.garmevio.ui.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canScrollInDirection(int direction) {
		boolean result;
		int offset = this.computeVerticalScrollOffset();
		// A range of zero means the content fits the view. For example, with a range of 500,
		// downward scrolling is allowed only while the offset is below 499.
		int range = this.computeVerticalScrollRange() - this.computeVerticalScrollExtent();

		if (range == 0) {
			result = false;
		} else if (direction < 0) {
			result = offset > 0;
		} else {
			result = offset < range - 1;
		}

		return result;
	}
}
