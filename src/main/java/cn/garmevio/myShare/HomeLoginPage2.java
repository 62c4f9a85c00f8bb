/*
 * Builds a full-screen login page entirely in code: a background image with an overlay, a title
 * bar with a back button, and a form of country, phone and password rows with a login button and
 * two text links. Below the form sits a row of four social login icons. All clickable views share
 * one ClickHandler, and the edit fields get focus and text listeners. Phone login and the
 * account-binding methods each replace the single progressDialog and hand the work to a background
 * thread. The social logins lazily create their API objects, and activity results for two of them
 * come back through onActivityResult, while the host drives the page through the LifecycleCallback
 * methods.
 */
package cn.garmevio.myShare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blogcore.QqApi;
import cn.garmevio.blogcore.SinaApi;
import cn.garmevio.blogcore.WechatApi;
import cn.garmevio.janeplus.LifecycleCallback;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.DimenUtils;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.ViewClickListener;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.DensityUtils;
import cn.garmevio.utils.ScreenUtils;

/**
 * A RelativeLayout whose whole child tree is built by initViews, which both constructors call
 * before returning.
 */
public class HomeLoginPage2 extends RelativeLayout implements LifecycleCallback {
    /**
     * At most one dialog is referenced at a time: every method that shows one first dismisses and
     * nulls the previous one, and dismissProgress clears it.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Field initializers run after super() returns but before the constructor body calls
     * initViews, so this listener and headerHeight are ready when the views are built. This one
     * instance serves the back, login, forgot-password and create-account views and all four
     * social icons.
     */
    private ViewClickListener clickListener = new ClickHandler(this);
    /**
     * Height of the title bar; the form is then placed below that bar by its id.
     */
    private int headerHeight = ScreenUtils.getRealPixel(74);
    /**
     * Downscaled background built in initViews. It stays null if decoding fails, in which case
     * bgImage shows no image. It is recycled in onDestroy.
     */
    private Bitmap bgBitmap;
    private RelativeLayout titleBar;
    private LinearLayout formLayout;
    private LinearLayout bottomLayout;
    private ImageView overlayImage;
    private RelativeLayout otherLoginRow;
    private RelativeLayout thirdPartyRow;
    private TextView orText;
    private ImageView leftLine;
    private ImageView rightLine;
    private LinearLayout phonePrefixLayout;
    private ImageView phoneIcon;
    private TextView phonePrefix;
    private ImageView phoneLine;
    private ImageView passwordLine;
    private LinearLayout passwordIconLayout;
    private ImageView passwordIcon;

    ImageView backButton;
    ImageView facebookButton;
    ImageView wechatButton;
    ImageView qqButton;
    ImageView sinaButton;

    TextView loginButton;
    TextView forgetPwdButton;
    TextView createAccountButton;
    EditTextWithDel phoneEdit;
    EditTextWithDel passwordEdit;

    /**
     * Both drawables feed the state drawable used as the login button's background.
     */
    Drawable loginBgNormal;
    Drawable loginBgHover;

    /**
     * Each API client is created lazily by its login method and then reused; onActivityResult
     * forwards only to clients that already exist.
     */
    SinaApi sinaApi;
    ShareApi shareApi;
    QqApi qqApi;
    WechatApi wechatApi;
    /**
     * Receives onCancel when back is pressed; it may be null, and every use checks for that.
     */
    LoginListener loginListener;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread even when
     * posted from a worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView bgImage;
    private RelativeLayout countryRow;
    private TextView countryLabel;

    private TextView countryValue;
    private ImageView countryArrow;
    private RelativeLayout phoneRow;
    private RelativeLayout passwordRow;
    private FrameLayout linkBar;

    /**
     * There is no constructor without an AttributeSet, so the page is always built with
     * attributes, and its views exist as soon as construction ends.
     */
    public HomeLoginPage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public HomeLoginPage2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    /**
     * Shows a toast, replaces any open dialog with a new one, then runs LoginRunnable with the
     * phone and code on a new thread, keeping the work off the UI thread.
     */
    private void startLogin(String phone, String code) {
        Toast.makeText(this.getContext(), "开始登陆", Toast.LENGTH_SHORT).show();
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(this.getContext(), "", "请稍后...");
        // Style 0 is ProgressDialog.STYLE_SPINNER.
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.show();
        // A fresh thread for each call; no reference to it is kept.
        Thread testThread = new Thread(new LoginRunnable(this, phone, code));
        testThread.start();
    }

    /**
     * Uses the same dialog replacement as startLogin, then runs BindWeiboTask on a new thread. The
     * task's constructor takes the values in a different order from this method's parameters:
     * nickname first, account fourth.
     */
    final void bindWeiboAccount(String account, String password, String phone, long time, String nikeName) {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(this.getContext(), "", "绑定Lumo微博中...");
        this.progressDialog.setProgressStyle(0);
        Thread testThread = new Thread(new BindWeiboTask(this, nikeName, password, account, phone, time));
        testThread.start();
    }

    /**
     * Like bindWeiboAccount but with no time value. BindCredentialsTask is started directly, not
     * wrapped in a new Thread like the other tasks.
     */
    final void bindWeiboCredentials(String account, String password, String phone, String nikeName) {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(this.getContext(), "", "绑定Lumo微博中...");
        this.progressDialog.setProgressStyle(0);
        (new BindCredentialsTask(this, account, password, phone, nikeName)).start();
    }

    final void hideKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE. Flag 0 hides the keyboard
        // with no extra conditions.
        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
    }

    /**
     * Builds each child view in a fixed order. Later views refer to earlier ones by the ids set
     * here: 1 for the title bar, 1000 for the phone icon box, 10 for the "or" text, 20 for the
     * centre anchor, 21 for Sina and 22 for QQ. Renumbering an id or adding a view before its
     * anchor breaks the relative rules.
     */
    public void initViews() {
        // Decodes the background at an eighth of the screen size, for example 135 x 240 on a 1080
        // x 1920 screen. It is stretched to fill the page with FIT_XY anyway.
        Bitmap image = BitmapUtils.decodeBitmap(this.getContext(), Integer.valueOf(R.drawable.login_bg_pic), ScreenUtils.getScreenWidth() / 8, ScreenUtils.getScreenHeight() / 8);
        // Only a live decoded bitmap is passed to createBackgroundBitmap; otherwise bgBitmap stays
        // null.
        if (image != null && !image.isRecycled()) {
            this.bgBitmap = DensityUtils.createBackgroundBitmap(image);
        }


        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT throughout. The background and the overlay
        // both fill the page, and the overlay is added second so it draws on top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        this.bgImage = new ImageView(this.getContext());
        this.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        if(this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.bgImage.setImageBitmap(this.bgBitmap);
        }

        this.addView(this.bgImage, lp);
        lp = new RelativeLayout.LayoutParams(-1, -1);
        this.overlayImage = new ImageView(this.getContext());
        this.overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.overlayImage.setImageResource(R.drawable.login_login_bg);
        this.addView(this.overlayImage, lp);
        lp = new RelativeLayout.LayoutParams(-1, this.headerHeight);
        // Rule 10 is ALIGN_PARENT_TOP. The id set next lets the form use BELOW on this bar.
        lp.addRule(10);
        this.titleBar = new RelativeLayout(this.getContext());
        this.titleBar.setId(1);
        this.addView(this.titleBar, lp);
        this.backButton = new ImageView(this.getContext());
        this.backButton.setImageResource(R.drawable.music_list_back);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL.
        lps.addRule(9);
        lps.addRule(15);
        lps.leftMargin = DimenUtils.getRealPixel(10);
        this.backButton.setLayoutParams(lps);
        this.backButton.setOnClickListener(this.clickListener);
        this.titleBar.addView(this.backButton);
        // The form is 540 scaled pixels wide, sits BELOW id 1 (rule 3) and is centred horizontally
        // (rule 14), and gravity 1 centres its children horizontally.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ScreenUtils.getScaledPixel(540), -2);
        lp3.addRule(3, 1);
        lp3.addRule(14);
        lp3.topMargin = ScreenUtils.getScaledPixel(111);
        this.formLayout = new LinearLayout(this.getContext());
        this.formLayout.setGravity(1);
        this.formLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.formLayout, lp3);
        // Each form row is 73 scaled pixels tall, with a 60-pixel gap below it.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, ScreenUtils.getScaledPixel(73));
        lp4.bottomMargin = ScreenUtils.getScaledPixel(60);
        this.countryRow = new RelativeLayout(this.getContext());
        this.formLayout.addView(this.countryRow, lp4);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.addRule(9);
        lp5.addRule(15);
        this.countryLabel = new TextView(this.getContext());
        this.countryRow.addView(this.countryLabel, lp5);
        this.countryLabel.setText("国家/地区");
        // Unit 1 is COMPLEX_UNIT_DIP, so 17 is in dp; colour -1 is opaque white.
        this.countryLabel.setTextSize(1, 17.0F);
        this.countryLabel.setTextColor(-1);

        lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.addRule(9);
        lp5.addRule(15);
        // Starts the value 200 scaled pixels from the row's left edge, the same offset as the
        // phone and password fields, so the three columns line up.
        lp5.leftMargin = ScreenUtils.getScaledPixel(200);
        this.countryValue = new TextView(this.getContext());
        this.countryRow.addView(this.countryValue, lp5);
        this.countryValue.setText("中国");
        this.countryValue.setTextSize(1, 17.0F);
        this.countryValue.setTextColor(-1);

        lp5 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 11 is ALIGN_PARENT_RIGHT, which puts the arrow at the row's right end.
        lp5.addRule(11);
        lp5.addRule(15);
        lp5.rightMargin = ScreenUtils.getScaledPixel(10);
        this.countryArrow = new ImageView(this.getContext());
        this.countryRow.addView(this.countryArrow, lp5);
        this.countryArrow.setBackgroundResource(R.drawable.login_turn_right);

        // A line one pixel high, pinned to the row's bottom by rule 12, serves as the row's
        // underline; the phone and password rows repeat it.
        lp5 = new RelativeLayout.LayoutParams(-1, 1);
        lp5.addRule(12);
        View borderLine = new View(this.getContext());
        this.countryRow.addView(borderLine, lp5);
        borderLine.setBackgroundResource(R.drawable.login_edit_bottom_line);

        lp4 = new LinearLayout.LayoutParams(-1, ScreenUtils.getScaledPixel(73));
        lp4.bottomMargin = ScreenUtils.getScaledPixel(60);
        this.phoneRow = new RelativeLayout(this.getContext());
        this.formLayout.addView(this.phoneRow, lp4);
        lp5 = new RelativeLayout.LayoutParams(-2, -1);
        this.phonePrefixLayout = new LinearLayout(this.getContext());
        this.phonePrefixLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.phonePrefixLayout.setGravity(16);
        this.phoneRow.addView(this.phonePrefixLayout, lp5);
        // Id 1000 anchors phonePrefix, which is placed RIGHT_OF it by rule 1.
        this.phonePrefixLayout.setId(1000);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -1);
        llp.gravity = 16;
        this.phoneIcon = new ImageView(this.getContext());
        this.phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.phoneIcon.setImageResource(R.drawable.login_user_phone);
        this.phonePrefixLayout.addView(this.phoneIcon, llp);

        lp5 = new RelativeLayout.LayoutParams(-2, -2);
        lp5.addRule(1, 1000);
        lp5.addRule(15);
        lp5.leftMargin = ScreenUtils.getScaledPixel(10);
        this.phonePrefix = new TextView(this.getContext());
        this.phoneRow.addView(this.phonePrefix, lp5);
        this.phonePrefix.setText("+86");
        this.phonePrefix.setTextSize(1, 17.0F);
        this.phonePrefix.setTextColor(-1);

        lp5 = new RelativeLayout.LayoutParams(-1, -1);
        lp5.leftMargin = ScreenUtils.getScaledPixel(200);
        this.phoneEdit = new EditTextWithDel(this.getContext(), -1, R.drawable.title_edit_del);
        // Gravity 19 is CENTER_VERTICAL (16) combined with LEFT (3).
        this.phoneEdit.setGravity(19);
        // The transparent background leaves only the underline visible, and the right padding
        // keeps text off the field's edge.
        this.phoneEdit.setBackgroundColor(0);
        this.phoneEdit.setPadding(0, 0, ScreenUtils.getScaledPixel(5), 0);
        this.phoneEdit.setTextSize(1, 17.0F);
        this.phoneEdit.setTextColor(this.getContext().getResources().getColor(android.R.color.white));
        this.phoneEdit.setHintTextColor(Integer.MAX_VALUE);
        this.phoneEdit.setHint("请输入手机号码");
        this.phoneEdit.setSingleLine();
        // Input type 3 is TYPE_CLASS_PHONE, which brings up a phone-number keypad.
        this.phoneEdit.setInputType(3);
        this.phoneEdit.setCursorDrawable(R.drawable.color_cursor);
        this.phoneRow.addView(this.phoneEdit, lp5);
        this.phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
        this.phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));

        lp5 = new RelativeLayout.LayoutParams(-1, 1);
        lp5.addRule(12);
        this.phoneLine = new ImageView(this.getContext());
        this.phoneLine.setScaleType(ImageView.ScaleType.FIT_XY);
        this.phoneLine.setImageResource(R.drawable.login_edit_bottom_line);
        this.phoneRow.addView(this.phoneLine, lp5);

        lp4 = new LinearLayout.LayoutParams(-1, ScreenUtils.getScaledPixel(73));
        lp4.bottomMargin = ScreenUtils.getScaledPixel(60);
        this.passwordRow = new RelativeLayout(this.getContext());
        this.formLayout.addView(this.passwordRow, lp4);
        lp5 = new RelativeLayout.LayoutParams(-2, -1);
        this.passwordIconLayout = new LinearLayout(this.getContext());
        this.passwordIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.passwordIconLayout.setGravity(16);
        this.passwordRow.addView(this.passwordIconLayout, lp5);
        llp = new LinearLayout.LayoutParams(-2, -1);
        this.passwordIcon = new ImageView(this.getContext());
        this.passwordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.passwordIcon.setImageResource(R.drawable.login_lock_psw);
        this.passwordIconLayout.addView(this.passwordIcon, llp);

        lp5 = new RelativeLayout.LayoutParams(-1, -1);
        lp5.leftMargin = ScreenUtils.getScaledPixel(200);
        this.passwordEdit = new EditTextWithDel(this.getContext(), -1, R.drawable.title_edit_del);
        this.passwordEdit.setGravity(19);
        this.passwordEdit.setBackgroundColor(0);
        this.passwordEdit.setPadding(0, 0, ScreenUtils.getScaledPixel(5), 0);
        this.passwordEdit.setTextSize(1, 17.0F);
        this.passwordEdit.setTextColor(this.getContext().getResources().getColor(android.R.color.white));
        this.passwordEdit.setHintTextColor(Integer.MAX_VALUE);
        this.passwordEdit.setHint("请输入密码");
        this.passwordEdit.setSingleLine();
        // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the typed
        // characters are masked.
        this.passwordEdit.setInputType(129);
        this.passwordEdit.setCursorDrawable(R.drawable.color_cursor);
        this.passwordRow.addView(this.passwordEdit, lp5);
        this.passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
        this.passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

        lp5 = new RelativeLayout.LayoutParams(-1, 1);
        lp5.addRule(12);
        this.passwordLine = new ImageView(this.getContext());
        this.passwordLine.setScaleType(ImageView.ScaleType.FIT_XY);
        this.passwordLine.setImageResource(R.drawable.login_edit_bottom_line);
        this.passwordRow.addView(this.passwordLine, lp5);

        lp4 = new LinearLayout.LayoutParams(-1, -2);
        this.loginButton = new TextView(this.getContext());
        this.loginButton.setGravity(17);
        this.loginButton.setText("登录");
        this.loginButton.setTextSize(1, 19.0F);
        this.loginButton.setTextColor(-7423846);
        // The login button starts disabled and uses the normal and hover images as its state
        // background.
        this.loginButton.setEnabled(false);
        this.loginBgNormal = this.getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        this.loginBgHover = this.getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        this.loginButton.setBackgroundDrawable(ScreenUtils.createStateDrawable(this.getContext(), this.loginBgNormal, this.loginBgHover));
        this.loginButton.setOnClickListener(this.clickListener);
        this.formLayout.addView(this.loginButton, lp4);

        lp4 = new LinearLayout.LayoutParams(-1,-2);
        lp4.topMargin = ScreenUtils.getScaledPixel(48);
        this.linkBar = new FrameLayout(this.getContext());
        this.formLayout.addView(this.linkBar, lp4);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-2, -2);
        // Gravity 3 (LEFT) and gravity 5 (RIGHT) put the two links at opposite ends of the
        // full-width frame.
        flp.gravity = 3;
        this.forgetPwdButton = new TextView(this.getContext());
        this.forgetPwdButton.setPadding(ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10));
        this.forgetPwdButton.setGravity(17);
        this.forgetPwdButton.setTextColor(Color.rgb(255, 255, 255));
        this.forgetPwdButton.setTextSize(1, 12.0F);
        this.forgetPwdButton.setText("忘记密码");
        this.forgetPwdButton.setOnClickListener(this.clickListener);
        this.linkBar.addView(this.forgetPwdButton, flp);
        flp = new FrameLayout.LayoutParams(-2, -2);
        flp.gravity = 5;
        this.createAccountButton = new TextView(this.getContext());
        this.createAccountButton.setPadding(ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10), ScreenUtils.getScaledPixel(10));
        this.createAccountButton.setGravity(17);
        this.createAccountButton.setTextColor(Color.rgb(255, 255, 255));
        this.createAccountButton.setTextSize(1, 12.0F);
        this.createAccountButton.setText("创建账号");
        this.createAccountButton.setOnClickListener(this.clickListener);
        this.linkBar.addView(this.createAccountButton, flp);

        // The width is the screen width less 24 dp on each side, plus one pixel; for example, 1080
        // - 2 * 72 + 1 = 937 px at 3x density. The block is pinned to the bottom (rule 12),
        // centred (rule 14) and sits 90 scaled pixels above the bottom edge.
        lp = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth() - DensityUtils.dpToPx(24.0F) * 2 + 1, -2);
        lp.addRule(12);
        lp.addRule(14);
        lp.bottomMargin = ScreenUtils.getScaledPixel(90);
        this.bottomLayout = new LinearLayout(this.getContext());
        this.bottomLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.bottomLayout, lp);

        lp4 = new LinearLayout.LayoutParams(-1, -2);
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(-2, -2);
        this.otherLoginRow = new RelativeLayout(this.getContext());
        this.bottomLayout.addView(this.otherLoginRow, lp4);
        // Rule 13 is CENTER_IN_PARENT, so the "or" text with id 10 sits in the middle of the row.
        rll.addRule(13);
        this.orText = new TextView(this.getContext());
        this.orText.setPadding(ScreenUtils.getScaledPixel(5), 0, ScreenUtils.getScaledPixel(5), 0);
        this.orText.setTextSize(1, 12.0F);
        this.orText.setTextColor(Color.argb(200, 255, 255, 255));
        this.orText.setText("or");
        this.orText.setId(10);
        this.otherLoginRow.addView(this.orText, rll);
        RelativeLayout.LayoutParams tll = new RelativeLayout.LayoutParams(-1, 1);
        tll.addRule(15);
        // A MATCH_PARENT width with LEFT_OF id 10 makes this line run from the row's left edge to
        // the text; the right line mirrors it with RIGHT_OF.
        tll.addRule(0,10);
        this.leftLine = new ImageView(this.getContext());
        this.leftLine.setScaleType(ImageView.ScaleType.FIT_XY);
        this.leftLine.setImageResource(R.drawable.login_edit_bottom_line);
        this.otherLoginRow.addView(this.leftLine, tll);
        RelativeLayout.LayoutParams lll = new RelativeLayout.LayoutParams(-1, 1);
        lll.addRule(15);
        lll.addRule(1,10);
        this.rightLine = new ImageView(this.getContext());
        this.rightLine.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rightLine.setImageResource(R.drawable.login_edit_bottom_line);
        this.otherLoginRow.addView(this.rightLine, lll);

        lp4 = new LinearLayout.LayoutParams(-1, -2);
        lp4.topMargin = ScreenUtils.getScaledPixel(50);

        this.thirdPartyRow = new RelativeLayout(this.getContext());
        this.bottomLayout.addView(this.thirdPartyRow, lp4);
        rll = new RelativeLayout.LayoutParams(0, 1);
        rll.addRule(13);

        // Zero-width centre anchor the social login icons are laid out around
        View actionBarView = new View(this.getContext());
        // The inner two icons attach to id 20.
        actionBarView.setId(20);
        this.thirdPartyRow.addView(actionBarView, rll);

        // Each icon is a 60 dp square. Sina sits LEFT_OF the anchor with half of the 24 dp gap,
        // and QQ sits RIGHT_OF it with the other half, so the inner gap is 24 dp and centred.
        // WeChat and Facebook then hang off those two with a full 24 dp each, giving 4 * 60 + 3 *
        // 24 = 312 dp in all.
        rll = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(60.0F));
        rll.addRule(0,20);
        rll.addRule(15);
        rll.rightMargin = DensityUtils.dpToPx(24.0F) / 2;

        this.sinaButton = new ImageView(this.getContext());
        // Id 21 lets WeChat sit LEFT_OF Sina.
        this.sinaButton.setId(21);
        this.sinaButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.sinaButton.setImageResource(R.drawable.login_sina_icon);
        this.sinaButton.setOnClickListener(this.clickListener);
        this.thirdPartyRow.addView(this.sinaButton, rll);

        rll = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(60.0F));
        rll.addRule(0,21);
        rll.addRule(15);
        rll.rightMargin = DensityUtils.dpToPx(24.0F);
        this.wechatButton = new ImageView(this.getContext());
        this.wechatButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.wechatButton.setImageResource(R.drawable.login_wexin_icon);
        this.wechatButton.setOnClickListener(this.clickListener);
        this.thirdPartyRow.addView(this.wechatButton, rll);

        rll = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(60.0F));
        rll.addRule(1,20);
        rll.addRule(15);
        rll.leftMargin = DensityUtils.dpToPx(24.0F) / 2;
        this.qqButton = new ImageView(this.getContext());
        // Id 22 lets Facebook sit RIGHT_OF QQ.
        this.qqButton.setId(22);
        this.qqButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.qqButton.setImageResource(R.drawable.login_qq_icon);
        this.qqButton.setOnClickListener(this.clickListener);
        this.thirdPartyRow.addView(this.qqButton, rll);

        rll = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(60.0F));
        rll.addRule(1,22);
        rll.addRule(15);
        rll.leftMargin = DensityUtils.dpToPx(24.0F);
        this.facebookButton = new ImageView(this.getContext());
        this.facebookButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.facebookButton.setImageResource(R.drawable.login_facebook_icon);
        this.facebookButton.setOnClickListener(this.clickListener);
        this.thirdPartyRow.addView(this.facebookButton, rll);

    }

    /**
     * Does nothing unless onSinaLogin has created sinaApi. Otherwise it replaces the dialog and
     * runs BindSessionTask with the account on a new thread.
     */
    public void bindBlogAccount(String account) {
        if(this.sinaApi != null) {
            if(this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }

            this.progressDialog = ProgressDialog.show(this.getContext(), "", "绑定中...");
            this.progressDialog.setProgressStyle(0);
            new Thread(new BindSessionTask(this, account)).start();
        }

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.qqApi != null) {
            this.qqApi.handleActivityResult(requestCode, resultCode, data, 28784);
        }

        if(this.shareApi != null) {
            this.shareApi.handleActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        if(this.loginListener != null) {
            this.loginListener.onCancel();
        }

        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Does nothing when no dialog is open, and nulls the field so later calls skip the dismiss.
     */
    public void dismissProgress() {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Creates SinaApi on first use. If isAuthorized reports true, authorize() is called; otherwise
     * authUrl is stored through LoginCache.cacheLogin with the flag true.
     */
    public void onSinaLogin() {
        if(this.sinaApi == null) {
            this.sinaApi = new SinaApi(this.getContext());
        }

        if(this.sinaApi.isAuthorized()) {
            this.sinaApi.authorize();
        } else {
            LoginCache.cacheLogin(getContext(), this.sinaApi.authUrl, true);
        }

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
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean checkPendingPhone() {
        boolean needLoad = false;
        if(LoginCache.pendingPhone != null && LoginCache.pendingPhone.length() > 0) {
            this.bindBlogAccount(LoginCache.pendingPhone);
            LoginCache.pendingPhone = null;
            needLoad = true;
        }

        return needLoad;
    }

    @Override
    public boolean onRestart() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Recycles the background only once and nulls the field, so a repeated call does nothing.
        // Drawing a recycled bitmap throws, so bgImage should not be drawn after this.
        if(this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * Creates ShareApi on first use and calls share with a ShareCallback and null; its activity
     * results come back through onActivityResult.
     */
    public void onQqLogin() {
        if(this.shareApi == null) {
            this.shareApi = new ShareApi(this.getContext());
        }

        this.shareApi.share(new ShareCallback(this), null);
    }

    /**
     * Creates QqApi on first use and logs in with a WeiboCallback; onActivityResult forwards
     * results to this same instance.
     */
    public void onWeiboLogin() {
        if(this.qqApi == null) {
            this.qqApi = new QqApi(this.getContext());
        }

        this.qqApi.login(new WeiboCallback(this));
    }

    /**
     * Creates WechatApi on first use and logs in with a WechatCallback; onActivityResult does not
     * forward anything to wechatApi.
     */
    public void onWechatLogin() {
        if(this.wechatApi == null) {
            this.wechatApi = new WechatApi(this.getContext());
        }

        this.wechatApi.login(new WechatCallback(this));
    }

    /**
     * Replaces any earlier listener; passing null stops cancel notifications.
     */
    public void setOnLoginListener(LoginListener l) {
        this.loginListener = l;
    }

    public void setPhoneNum(String phone) {
        // phoneEdit exists once construction ends, because both constructors run initViews.
        // setText also fires the phone TextWatcher.
        this.phoneEdit.setText(phone);
    }

}
