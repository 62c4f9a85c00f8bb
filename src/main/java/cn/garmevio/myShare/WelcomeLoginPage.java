/*
 * Builds a full-screen welcome page for logged-out users as a FrameLayout page that MainActivity
 * shows and closes. It draws a screen-sized background with a dark overlay, then lays out a logo,
 * a login button that opens HomeLoginPage with the stored login listener, a browse button that
 * leaves through the activity's back handling, and an empty top-right area whose long press closes
 * the page. Touching either button dims it until release. Statistics mark the page start in
 * initViews and the page end in onClose, where the back listener is also notified.
 */
package cn.garmevio.myShare;

import cn.garmevio.tianutils.ShareData;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

/**
 * Of the IPage hooks only onClose does work; the others return false.
 */
public class WelcomeLoginPage extends FrameLayout implements IPage {
    /**
     * Screen-sized copy built in initViews; stays null if decoding the drawable fails, and then
     * the background view shows nothing.
     */
    private Bitmap backgroundBitmap;
    private ImageView backgroundView;
    private ImageView loginBgView;
    private ImageView logoView;
    private ImageView loginButton;
    private ImageView casualBrowseButton;
    private TextView secretView;
    /**
     * Read at click time and handed to each new HomeLoginPage, so it must be set before the user
     * taps login; may be null.
     */
    private OnShareLoginListener loginListener;
    /**
     * Notified from onClose when set; may be null.
     */
    private OnShareBackListener shareBackListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == loginButton) {
                TongJi.trackEvent("简客/登录");
                HomeLoginPage loginPage = new HomeLoginPage(getContext());
                loginPage.setOnLoginListener(loginListener);
                MainActivity.activity.showTaggedPopPage(loginPage, HomeLoginPage.class.getSimpleName());
            } else if(v == casualBrowseButton) {
                TongJi.SensorsData.trackClick(R.string.首页_主页面_随便看看, pageContext);
                TongJi.trackEvent("简客/随便看看");
                // Browsing without logging in reuses the activity's back handling to leave this
                // page.
                MainActivity.activity.onBackPressed();
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the pressed button (login to 0.7, browse to 0.5) on ACTION_DOWN and restores
            // full opacity on ACTION_UP; returning false lets the click listener still receive the
            // tap.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(v == loginButton) {
                    loginButton.setAlpha(0.7f);
                }
                if(v == casualBrowseButton) {
                    casualBrowseButton.setAlpha(0.5f);
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(v == loginButton) {
                    loginButton.setAlpha(1f);
                }
                if(v == casualBrowseButton) {
                    casualBrowseButton.setAlpha(1f);
                }
            }
            return false;
        }
    };
    /**
     * Set when the top-right area is long-pressed.
     */
    private boolean longPressed = false;
    private Context pageContext;

    public WelcomeLoginPage(Context context) {
        super(context);
        this.pageContext = context;
        // Only this constructor records the screen view and stores pageContext.
        TongJi.SensorsData.trackScreenView(R.string.主页面_未登录, pageContext);
        initViews();
    }

    public WelcomeLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WelcomeLoginPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews() {
        ThirdStatistics.startPage(getContext(), "选择身份界面");

        // Decodes the drawable fitted to the screen size held in ShareData, then copies it into an
        // exact screen-sized ARGB_8888 bitmap at the top-left; if the decoded image is smaller,
        // the uncovered area stays transparent.
        Bitmap temp = BitmapFactoryUtils.decodeFitBitmap(
                getContext(), R.drawable.login_bg_pic, ShareData.screenWidth, ShareData.screenHeight);
        if (temp != null && !temp.isRecycled()) {
            backgroundBitmap = Bitmap.createBitmap(
                    ShareData.screenWidth, ShareData.screenHeight, Bitmap.Config.ARGB_8888);
            // Drawn in order: the image, then 0x1a000000, which is black at alpha 26 of 255 (about
            // 10 percent), darkening the whole bitmap.
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawBitmap(temp, 0, 0, null);
            // The decoded bitmap is recycled once drawn, since only the copy is kept.
            temp.recycle();
            // 半透明黑色遮罩
            canvas.drawColor(0x1a000000);
        }


        FrameLayout.LayoutParams params;

        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        backgroundView = new ImageView(getContext());
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundView.setImageBitmap(backgroundBitmap);
        }
        this.addView(backgroundView, params);

        // Bottom strip 228 layout units tall behind the two buttons.
        params = new LayoutParams(LayoutParams.FILL_PARENT, UtilsIni.getRealPixel(228));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        loginBgView = new ImageView(getContext());
        loginBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(loginBgView, params);

        loginBgView.setBackgroundResource(R.drawable.login_login_bg);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = UtilsIni.getRealPixel(173);
        logoView = new ImageView(getContext());
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoView.setImageResource(R.drawable.login_logo);
        this.addView(logoView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = UtilsIni.getRealPixel(148);
        loginButton = new ImageView(getContext());
        loginButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loginButton.setImageResource(R.drawable.login_login_btn);
        loginButton.setOnClickListener(clickListener);
        loginButton.setOnTouchListener(touchListener);
        this.addView(loginButton, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The browse button sits lower than the login button by the converted 90 units: its bottom
        // margin is getRealPixel(148) minus getRealPixel(90).
        params.bottomMargin = UtilsIni.getRealPixel(148) - UtilsIni.getRealPixel(90);
        casualBrowseButton = new ImageView(getContext());
        casualBrowseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        casualBrowseButton.setImageResource(R.drawable.login_casual_browse);
        casualBrowseButton.setOnClickListener(clickListener);
        casualBrowseButton.setOnTouchListener(touchListener);
        this.addView(casualBrowseButton, params);

        // A 250-by-250 TextView with no text in the top-right corner serves only as a long-press
        // area; its size comes from Utils.getRealPixel, unlike the UtilsIni calls above.
        params = new LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        secretView = new TextView(getContext());
        secretView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                MainActivity.activity.closePopPage(WelcomeLoginPage.this);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        this.addView(secretView, params);
    }

    public void setOnLoginListener(OnShareLoginListener listener) {
        this.loginListener = listener;
    }

    public void setOnShareBackListener(OnShareBackListener listener) {
        this.shareBackListener = listener;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Notifies the back listener if one is set, then ends the statistics page opened in initViews,
     * keeping the start and end calls paired.
     */
    @Override
    public void onClose() {
        if(shareBackListener != null) {
            shareBackListener.onBack();
        }
        ThirdStatistics.endPage(getContext(), "选择身份界面");
    }

    public void onRelease() {

    }
}
