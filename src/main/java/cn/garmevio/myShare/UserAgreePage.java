/*
 * Shows the user agreement from the app's assets in a WebView below a title bar with a back
 * button. The back button asks MainActivity to close this pop page, and onClose then destroys the
 * WebView. The other page callbacks do nothing and return false.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.UtilsIni;

/**
 * 用户协议页：注册页点击“用户协议”弹出，显示 assets/agreement/user_agreement.html
 */
public class UserAgreePage extends RelativeLayout implements IPage {
    private WebView webView;

    public UserAgreePage(Context context) {
        super(context);
        setBackgroundResource(R.drawable.app_bg);

        RelativeLayout titleBar = new RelativeLayout(context);
        // This id lets the WebView be placed BELOW the bar, so it must match the 1000 used in that
        // rule.
        titleBar.setId(1000);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(88)));
        ImageButton backButton = new ImageButton(context);
        backButton.setBackgroundResource(R.drawable.music_list_back);
        // LayoutParams here means RelativeLayout's, which fits because the title bar is a
        // RelativeLayout as well.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        titleBar.addView(backButton, lp);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.closePopPage(UserAgreePage.this);
            }
        });
        TextView titleText = new TextView(context);
        titleText.setText("用户协议");
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not beside the back button, so it stays in the
        // middle however wide the button is.
        lp.addRule(CENTER_IN_PARENT);
        titleBar.addView(titleText, lp);

        webView = new WebView(context);
        // The WebView is transparent so the app_bg set on the page shows behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(BELOW, 1000);
        addView(webView, lp);
        webView.loadUrl("file:///android_asset/agreement/user_agreement.html");
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void onClose() {
        // After this the WebView cannot be used again, so a closed page must not be shown again.
        webView.destroy();
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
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
