/*
 * Lazy singleton whose constructor stores the first context and a Handler in static fields.
 * handleShareAction is static and builds a ShareManager2 from that context, so getInstance must
 * run first.
 */
package cn.garmevio.browser;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import cn.garmevio.myShare.ShareManager2;

public class UserAction {
	private static Context context;
	private static volatile UserAction instance = null;
	private static Handler handler;
    private static final String TAG = UserAction.class.getName();

	public static boolean enabled = false;
	
	private UserAction(Context ctx) {
		context = ctx;
		handler = new Handler();
	}
	
	/**
	 * Double-checked locking on the volatile instance. Contexts passed after the first call are
	 * ignored.
	 */
	public static UserAction getInstance(Context ctx) {
		if (instance == null) {
			synchronized (UserAction.class) {
				if (instance == null)
					instance = new UserAction(ctx);
			}
		}
		return instance;
	}
	
	public static boolean handleShareAction(String url, final WebView view) {
        boolean handled = false;
		// Only URLs containing the share marker are handled. Any other URL returns false so the
		// caller can process it.
		if (url.contains("jack://action_share/?")) {
			ShareManager2 shareManager = new ShareManager2(context);
            shareManager.handleShareUrl(url);
            handled = true;
		}
        return handled;
	}

}
