/*
 * Builds a phone-number-and-password login page as a RelativeLayout that also acts as an IPage in
 * the app's page stack. Every constructor creates a LoginStyle and then runs initViews, which
 * adds, in order, a tinted background, a top bar with a back button, a logo, a form column
 * (country row, phone row, password row, login button, two text links) and a bottom strip of
 * third-party login icons. A single NoDoubleClickListener routes every tap: it checks the fields
 * before handing the phone login to LoginStyle, opens the country, reset and register pages
 * through MainActivity, and starts the third-party dialogs. The chosen area code is held in
 * countryCode and updated by the country page's callback. The IPage hooks pass activity results to
 * LoginStyle's social-login objects, finish a pending WeChat bind on resume, and recycle the
 * background bitmap on close.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

/**
 * Holds every view it builds in a field so that the shared touch and click listeners can find the
 * tapped view by identity comparison instead of by id.
 */
public class HomeLoginPage extends RelativeLayout implements IPage {
    private RelativeLayout topBar;
    private ImageView backButton;
    private ImageView logoImage;

    private LinearLayout formContainer;
    private RelativeLayout countryContainer;
    private RelativeLayout countryCodeLayout;
    private ImageView phoneIcon;
    private TextView phoneCodeText;
    private TextView countryLabel;
    private TextView countryNameText;
    private ImageView countryArrowImage;
    private EditTextWithDel phoneEdit;

    private RelativeLayout phoneRow;
    private RelativeLayout phoneCodeLayout;
    private ImageView phoneUnderline;
    private RelativeLayout passwordRow;
    private RelativeLayout lockLayout;
    private ImageView lockIcon;
    private PasswordEditext passwordEdit;
    private ImageView passwordUnderline;

    private TextView loginButton;
    private FrameLayout linkContainer;
    private TextView forgotPswText;
    private TextView createAccountText;

    private RelativeLayout orDividerLayout;
    private ImageView leftDividerLine;
    private TextView orText;
    private ImageView rightDividerLine;
    private LinearLayout thirdPartyContainer;
    private TableLayout thirdPartyTable;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView facebookIcon;
    private ImageView moreLoginIcon;

    private ChooseCountryAreaCodePage countryPage;
    private Bitmap backgroundBitmap;
    private Drawable loginBtnBg;
    private Drawable loginBtnHoverBg;

    /**
     * Computed when the field is initialised, which happens before any constructor body runs, so
     * initViews can already use it as the top bar's fixed height.
     */
    private int topBarHeight = UtilsIni.getRealPixel(74);
    /**
     * Area code with no leading plus sign. It is shown as "+86" until the country picker replaces
     * it, and it is the value LoginStyle.login receives.
     */
    private String countryCode = "86";
    /**
     * Starts false, so the Facebook icon is built hidden. The first tap on the "more" icon sets it
     * to true, and no shown code sets it back.
     */
    private boolean moreLoginExpanded = false;
    /**
     * Passed on to LoginStyle, to the reset and register pages, and told of a failure in onBack.
     * It has to be set before those taps happen, or they pass null along.
     */
    private OnShareLoginListener loginListener;
    /**
     * Handed to LoginStyle only when the phone login button is used, and only when it is non-null.
     */
    private BindCallback bindCallback;
    private LoginStyle loginStyle;

    /**
     * LoginStyle is created before initViews so it already exists by the time clickListener can
     * pass it a tap. The other two constructors do the same.
     */
    public HomeLoginPage(Context context) {
        super(context);
        loginStyle = new LoginStyle(getContext(), this);
        initViews();
    }

    public HomeLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loginStyle = new LoginStyle(getContext(), this);
        initViews();
    }

    public HomeLoginPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loginStyle = new LoginStyle(getContext(), this);
        initViews();
    }

    /**
     * Runs once per instance from the constructors. A second call would add a second copy of every
     * child view, because each step appends with addView. It opens a statistics page that onClose
     * ends.
     */
    public void initViews(){
        ThirdStatistics.startPage(getContext(), "登录界面");
        TongJi.SensorsData.trackScreenView(R.string.登录_登录页_主页面, getContext());

        // Decodes the background at about one eighth of the screen size, for example 135x240 for a
        // 1080x1920 screen. The bitmap is then stretched as the view background, so a small decode
        // keeps memory low.
        Bitmap oriBmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
        if (oriBmp != null && !oriBmp.isRecycled()) {
            // tintBitmap may return the same bitmap or a new one. The source is recycled only when
            // it differs from the displayed result, so the bitmap in use is never recycled here.
            backgroundBitmap = Utils.tintBitmap(oriBmp, 0xff7f9382, 0x807f9382);
            if (backgroundBitmap != null) this.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            if (oriBmp != backgroundBitmap && !oriBmp.isRecycled()) {
                oriBmp.recycle();
            }
        }

        // The top bar gets id 1 so that the logo can be placed with a BELOW rule against it.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(getContext());
        topBar.setId(1);
        this.addView(topBar, topParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = UtilsIni.getRealPixel(10);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchAlphaListener);
        topBar.addView(backButton);

        RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoImageParams.topMargin = Utils.getRealPixel(30);
        logoImageParams.addRule(RelativeLayout.BELOW, topBar.getId());
        logoImage = new ImageView(getContext());
        this.addView(logoImage, logoImageParams);
        logoImage.setImageResource(R.drawable.login_logo2);
        // The id is set after addView but before layout runs, which is early enough for the form
        // container's BELOW rule to resolve.
        logoImage.setId(2);

        RelativeLayout.LayoutParams formContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        formContainerParams.leftMargin = UtilsIni.getRealPixel(71);
        formContainerParams.rightMargin = UtilsIni.getRealPixel(71);
        formContainerParams.addRule(RelativeLayout.BELOW, logoImage.getId());
        formContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        formContainerParams.topMargin = UtilsIni.getRealPixel(35);
        formContainer = new LinearLayout(getContext());
        formContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        this.addView(formContainer, formContainerParams);

        // The country, phone and password rows all use the same fixed height of getRealPixel(100),
        // so they stack evenly inside the vertical form.
        LinearLayout.LayoutParams countryContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        countryContainer = new RelativeLayout(getContext());
        formContainer.addView(countryContainer, countryContainerParams);

        RelativeLayout.LayoutParams countryNameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout countryNameLayout = new RelativeLayout(getContext());
        countryContainer.addView(countryNameLayout, countryNameLayoutParams);
        // The id exists only so that countryCodeLayout can be placed RIGHT_OF this label column.
        countryNameLayout.setId(1001); //指定ID

        RelativeLayout.LayoutParams countryLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countryLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryLabel = new TextView(getContext());
        countryNameLayout.addView(countryLabel, countryLabelParams);
        countryLabel.setText("国家/地区");
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryLabel.setTextColor(Color.WHITE);
        // Runs once after the first measure. It copies the label's measured width onto
        // phoneCodeLayout and lockLayout, so all three left columns share one width and the
        // country text, phone field and password field start at the same x. The listener removes
        // itself first so later draws skip it. Returning false drops this draw pass, so the next
        // pass lays out with the new widths. Both layouts are created later in initViews, but they
        // exist by the time a draw happens.
        countryLabel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                countryLabel.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = countryLabel.getMeasuredWidth();
                ViewGroup.LayoutParams codeParams = phoneCodeLayout.getLayoutParams();
                codeParams.width = width;
                phoneCodeLayout.setLayoutParams(codeParams);

                ViewGroup.LayoutParams passwordParams = lockLayout.getLayoutParams();
                passwordParams.width = width;
                lockLayout.setLayoutParams(passwordParams);

                return false;
            }
        });

        // Fills the rest of the row to the right of the label with a 60-unit gap. The whole area
        // is the tap target that opens the country picker and is dimmed when pressed.
        RelativeLayout.LayoutParams countryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        countryParams.addRule(RelativeLayout.RIGHT_OF, countryNameLayout.getId());
        countryParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryParams.leftMargin = UtilsIni.getRealPixel(60);
        countryCodeLayout = new RelativeLayout(getContext());
        countryContainer.addView(countryCodeLayout, countryParams);
        countryCodeLayout.setId(1002); //指定ID
        countryCodeLayout.setOnClickListener(clickListener);
        countryCodeLayout.setOnTouchListener(touchAlphaListener);

        RelativeLayout.LayoutParams countryTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countryTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryNameText = new TextView(getContext());
        countryCodeLayout.addView(countryNameText, countryTextParams);
        countryNameText.setText("中国");
        countryNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryNameText.setSingleLine();
        countryNameText.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.rightMargin = UtilsIni.getRealPixel(10);
        countryArrowImage = new ImageView(getContext());
        countryCodeLayout.addView(countryArrowImage, arrowParams);
        countryArrowImage.setBackgroundResource(R.drawable.login_choose_country_arrow);

        // A line one pixel high pinned to the bottom of the row, drawn with the same resource as
        // the other field underlines.
        RelativeLayout.LayoutParams countrylineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        countrylineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View countryUnderline = new View(getContext());  //国家分隔线
        countryContainer.addView(countryUnderline, countrylineParams);
        countryUnderline.setBackgroundResource(R.drawable.login_edit_bottom_line);

        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        phoneRow = new RelativeLayout(getContext());
        formContainer.addView(phoneRow, phoneRowParams);

        RelativeLayout.LayoutParams phoneCodeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        phoneCodeLayout = new RelativeLayout(getContext());
        phoneRow.addView(phoneCodeLayout, phoneCodeLayoutParams);
        // The editor's RIGHT_OF rule resolves against this id only among phoneRow's children.
        phoneCodeLayout.setId(1002); //指定ID

        RelativeLayout.LayoutParams phoneIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        phoneIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneIcon = new ImageView(getContext());
        phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        phoneIcon.setImageResource(R.drawable.login_user_phone);
        phoneCodeLayout.addView(phoneIcon, phoneIconParams);
        phoneIcon.setId(1000);

        RelativeLayout.LayoutParams codeTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        codeTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneCodeText = new TextView(getContext());
        phoneCodeLayout.addView(phoneCodeText, codeTextParams);
        // Shows the default code as "+86". countryCodeListener rewrites this text together with
        // countryCode so the two stay in step.
        phoneCodeText.setText("+" + countryCode);
        phoneCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        phoneCodeText.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams editPhoneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editPhoneParams.leftMargin = UtilsIni.getRealPixel(60);
        editPhoneParams.addRule(RelativeLayout.RIGHT_OF, phoneCodeLayout.getId());
        // EditTextWithDel takes a text colour and the delete drawable when it is constructed. The
        // hint and cursor are configured below.
        phoneEdit = new EditTextWithDel(getContext(), Color.WHITE, R.drawable.login_edit_delete);
        phoneEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        phoneEdit.setBackgroundColor(Color.TRANSPARENT);
        phoneEdit.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        phoneEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
        phoneEdit.setHintTextColor(0x7fffffff);
        phoneEdit.setHint("请输入手机号码");
        phoneEdit.setSingleLine();
        // Limits the keyboard to digits. Any spaces that still end up in the text are removed when
        // the login button is handled.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setCursorDrawable(R.drawable.color_cursor);
        phoneEdit.setOnClickListener(clickListener);
        phoneRow.addView(phoneEdit, editPhoneParams);
        // On blur it clears all compound drawables. On focus it asks updateDrawable to restore
        // them, so only the focused phone field shows its drawable.
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() { //光标获取失去焦点监听
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (view instanceof EditTextWithDel) {
                        ((EditTextWithDel) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    if (view instanceof EditTextWithDel) {
                        ((EditTextWithDel) view).updateDrawable();
                    }
                }
            }
        });

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        phoneUnderline = new ImageView(getContext());
        phoneUnderline.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneUnderline.setImageResource(R.drawable.login_edit_bottom_line);
        phoneRow.addView(phoneUnderline, lineParams);

        //密码
        LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        passwordRow = new RelativeLayout(getContext());
        formContainer.addView(passwordRow, passwordRowParams);

        // The 185-unit width is only a starting value. The pre-draw listener on countryLabel
        // replaces it with the label's measured width.
        RelativeLayout.LayoutParams lockLayoutParams = new RelativeLayout.LayoutParams(UtilsIni.getRealPixel(185), ViewGroup.LayoutParams.MATCH_PARENT);
        lockLayout = new RelativeLayout(getContext());
        passwordRow.addView(lockLayout, lockLayoutParams);
        lockLayout.setId(1003); //指定ID

        RelativeLayout.LayoutParams lockIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lockIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockIcon.setImageResource(R.drawable.login_lock_psw);
        lockLayout.addView(lockIcon, lockIconParams);

        RelativeLayout.LayoutParams editPhoneParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editPhoneParams1.leftMargin = UtilsIni.getRealPixel(60);
        editPhoneParams1.addRule(RelativeLayout.RIGHT_OF, lockLayout.getId());
        // The two drawables are the password field's show and hide toggle images, in that order.
        passwordEdit = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide); //showRes, hideRes
        passwordEdit.setPadding(0, 0, UtilsIni.getRealPixel(25), 0);
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        passwordEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
        passwordEdit.setHintTextColor(0x7fffffff);
        passwordEdit.setHint("请输入密码");
        passwordEdit.setCursorDrawable(R.drawable.color_cursor);
        passwordEdit.setOnClickListener(clickListener);
        passwordRow.addView(passwordEdit, editPhoneParams1);

        RelativeLayout.LayoutParams psdlineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        psdlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        passwordUnderline = new ImageView(getContext());
        passwordUnderline.setScaleType(ImageView.ScaleType.FIT_XY);
        passwordUnderline.setImageResource(R.drawable.login_edit_bottom_line);
        passwordRow.addView(passwordUnderline, psdlineParams);

        //登录
        LinearLayout.LayoutParams loginButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loginButtonParam.topMargin = UtilsIni.getRealPixel(60);
        loginButton = new TextView(getContext());
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setText("登录");
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        loginButton.setTextColor(0xff8eb89a);
        loginBtnBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        loginBtnHoverBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        // The normal and hover drawables are combined by UtilsIni.newSelector into one background,
        // so the button changes its look while pressed with no touch listener of its own.
        loginButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), loginBtnBg, loginBtnHoverBg));
        loginButton.setOnClickListener(clickListener);
        formContainer.addView(loginButton, loginButtonParam);

        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linkParams.topMargin = UtilsIni.getRealPixel(21);
        // A FrameLayout lets the two links sit at opposite edges through gravity LEFT and gravity
        // RIGHT on the same line.
        linkContainer = new FrameLayout(getContext());
        formContainer.addView(linkContainer, linkParams);

        FrameLayout.LayoutParams forgotPswTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        forgotPswTextParams.gravity = Gravity.LEFT;
        forgotPswText = new TextView(getContext());
        forgotPswText.setPadding(UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10));
        forgotPswText.setGravity(Gravity.CENTER);
        forgotPswText.setTextColor(Color.rgb(255, 255, 255));
        forgotPswText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        forgotPswText.setText("忘记密码?");
        forgotPswText.setOnClickListener(clickListener);
        forgotPswText.setOnTouchListener(touchAlphaListener);
        linkContainer.addView(forgotPswText, forgotPswTextParams); //忘记密码?

        FrameLayout.LayoutParams createAccountTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createAccountTextParams.gravity = Gravity.RIGHT;
        createAccountText = new TextView(getContext());
        createAccountText.setPadding(UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10), UtilsIni.getRealPixel(10));
        createAccountText.setGravity(Gravity.CENTER);
        createAccountText.setTextColor(Color.rgb(255, 255, 255));
        createAccountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        createAccountText.setText("创建账号");
        createAccountText.setOnClickListener(clickListener);
        createAccountText.setOnTouchListener(touchAlphaListener);
        linkContainer.addView(createAccountText, createAccountTextParams); //创建账号

        // The width is the screen width minus 24dp on each side, plus one pixel. For example, a
        // 1080 px screen at density 3 gives 1080 - 144 + 1 = 937. The strip is anchored to the
        // page bottom, not to the form, so it stays low on any screen.
        RelativeLayout.LayoutParams thirdPartyContainerParams = new RelativeLayout.LayoutParams(ShareData.screenWidth - Utils.dpToPx(24) * 2 + 1, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdPartyContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thirdPartyContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        thirdPartyContainerParams.bottomMargin = UtilsIni.getRealPixel(90);
        thirdPartyContainer = new LinearLayout(getContext());
        thirdPartyContainer.setOrientation(LinearLayout.VERTICAL);
        addView(thirdPartyContainer, thirdPartyContainerParams);

        LinearLayout.LayoutParams divideLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Holds the "or" divider: the text is centred, and the two lines reach outward from it
        // through LEFT_OF and RIGHT_OF rules on its id 10.
        orDividerLayout = new RelativeLayout(getContext());//左右分割线
        thirdPartyContainer.addView(orDividerLayout, divideLayoutParams);

        RelativeLayout.LayoutParams orParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        orParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        orText = new TextView(getContext());
        orText.setPadding(UtilsIni.getRealPixel(5), 0, UtilsIni.getRealPixel(5), 0);
        orText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        orText.setTextColor(Color.argb(200, 255, 255, 255));
        orText.setText("or");
        orText.setId(10); //指定ID
        orDividerLayout.addView(orText, orParams);

        // MATCH_PARENT combined with LEFT_OF makes the line run from the parent's left edge up to
        // the "or" text. The right line below mirrors this.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.addRule(RelativeLayout.LEFT_OF, orText.getId());
        leftDividerLine = new ImageView(getContext());
        leftDividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
        leftDividerLine.setImageResource(R.drawable.login_edit_bottom_line);
        orDividerLayout.addView(leftDividerLine, leftParams);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.RIGHT_OF, orText.getId());
        rightDividerLine = new ImageView(getContext());
        rightDividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
        rightDividerLine.setImageResource(R.drawable.login_edit_bottom_line);
        orDividerLayout.addView(rightDividerLine, rightParams);

        LinearLayout.LayoutParams thirdPartyTableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdPartyTableParams.gravity = Gravity.CENTER_HORIZONTAL;
        thirdPartyTableParams.topMargin = UtilsIni.getRealPixel(50);
        thirdPartyTable = new TableLayout(getContext());
        thirdPartyContainer.addView(thirdPartyTable, thirdPartyTableParams);

        // All icons share one TableRow. Each is 60dp square, with half-margins of 12dp, so the
        // visible gaps between WeChat, Weibo and "more" are 24dp each. The Facebook icon adds a
        // further 24dp gap when it is shown.
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        TableRow tableRow = new TableRow(getContext());
        thirdPartyTable.addView(tableRow, tableRowParams);

        TableRow.LayoutParams wechatIconParams = new TableRow.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
        wechatIconParams.rightMargin = Utils.dpToPx(24) / 2;
        wechatIcon = new ImageView(getContext());  //微信
        wechatIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wechatIcon.setImageResource(R.drawable.login_wexin_icon);
        wechatIcon.setOnClickListener(clickListener);
        wechatIcon.setOnTouchListener(touchAlphaListener);
        tableRow.addView(wechatIcon, wechatIconParams);

        TableRow.LayoutParams weiboIconParams = new TableRow.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
        weiboIconParams.leftMargin = Utils.dpToPx(24) / 2;
        weiboIconParams.rightMargin = Utils.dpToPx(24) / 2;
        weiboIcon = new ImageView(getContext());  //微博
        weiboIcon.setId(21); //指定ID
        weiboIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        weiboIcon.setImageResource(R.drawable.login_sina_icon);
        weiboIcon.setOnClickListener(clickListener);
        weiboIcon.setOnTouchListener(touchAlphaListener);
        tableRow.addView(weiboIcon, weiboIconParams);

        TableRow.LayoutParams moreIconParams = new TableRow.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
        moreIconParams.leftMargin = Utils.dpToPx(24) / 2;
        moreLoginIcon = new ImageView(getContext());  //更多登录方式
        moreLoginIcon.setId(22); //指定ID
        moreLoginIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        moreLoginIcon.setImageResource(R.drawable.login_more_icon);
        moreLoginIcon.setOnClickListener(clickListener);
        moreLoginIcon.setOnTouchListener(touchAlphaListener);
        tableRow.addView(moreLoginIcon, moreIconParams);

        TableRow.LayoutParams facebookIconParams = new TableRow.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
        facebookIconParams.leftMargin = Utils.dpToPx(24);
        facebookIcon = new ImageView(getContext());  //facebook
        facebookIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        facebookIcon.setImageResource(R.drawable.login_facebook_icon);
        facebookIcon.setOnClickListener(clickListener);
        facebookIcon.setOnTouchListener(touchAlphaListener);
        // moreLoginExpanded is always false at this point, so the Facebook icon always starts
        // GONE. The first tap on the "more" icon reveals it.
        if (moreLoginExpanded) {
            facebookIcon.setVisibility(VISIBLE);
        } else {
            facebookIcon.setVisibility(GONE);
        }
        tableRow.addView(facebookIcon, facebookIconParams);
    }

    /**
     * Stores the listener and also forwards it to LoginStyle. The stored copy is passed later to
     * the reset and register pages and used by onBack.
     */
    public void setOnLoginListener(OnShareLoginListener listener) {
        this.loginListener = listener;
        loginStyle.setOnShareLoginListener(loginListener);
    }

    /**
     * Pre-fills the phone field. The login button still applies its own trimming and space removal
     * to this text.
     */
    public void setPhoneNum(String phoneNum){
        phoneEdit.setText(phoneNum);
    }

    /**
     * Receives the choice from ChooseCountryAreaCodePage and updates the visible name, the stored
     * code and the "+code" label together. For example, an area code of "852" makes phoneCodeText
     * read "+852" and sends "852" to login.
     */
    private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
        @Override
        public void onCountrySelected(String countryName, String areaCode) {
            countryNameText.setText(countryName);
            countryCode = areaCode;
            phoneCodeText.setText("+" + areaCode);
        }
    };

    /**
     * Dims the pressed view to half opacity on ACTION_DOWN and restores it on ACTION_UP. It
     * returns false so the event carries on and clickListener still receives the click.
     */
    private OnTouchListener touchAlphaListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == backButton) {  //返回
                        backButton.setAlpha(0.5f);
                    } else if (v == countryCodeLayout) {
                        countryCodeLayout.setAlpha(0.5f);
                    } else if (v == forgotPswText){
                        forgotPswText.setAlpha(0.5f);
                    } else if (v == createAccountText){
                        createAccountText.setAlpha(0.5f);
                    } else if (v == wechatIcon) {
                        wechatIcon.setAlpha(0.5f);
                    } else if (v == weiboIcon) {
                        weiboIcon.setAlpha(0.5f);
                    } else if (v == facebookIcon) {
                        facebookIcon.setAlpha(0.5f);
                    } else if (v == moreLoginIcon) {
                        moreLoginIcon.setAlpha(0.5f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v == backButton) {  //返回
                        backButton.setAlpha(1.0f);
                    } else if (v == countryCodeLayout) {
                        countryCodeLayout.setAlpha(1.0f);
                    } else if (v == forgotPswText){
                        forgotPswText.setAlpha(1.0f);
                    } else if (v == createAccountText){
                        createAccountText.setAlpha(1.0f);
                    } else if (v == wechatIcon) {
                        wechatIcon.setAlpha(1.0f);
                    } else if (v == weiboIcon) {
                        weiboIcon.setAlpha(1.0f);
                    } else if (v == facebookIcon) {
                        facebookIcon.setAlpha(1.0f);
                    } else if (v == moreLoginIcon) {
                        moreLoginIcon.setAlpha(1.0f);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Every tappable view on the page shares this one listener, which picks a branch by comparing
     * the view against the stored fields.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == backButton) {  //返回
                // Hides the keyboard before leaving the page so it does not stay open over the
                // page beneath.
                hideKeyboard();
                MainActivity.activity.onBackPressed();
            } else if (v == countryCodeLayout) {  //国家或地区
                TongJi.SensorsData.trackClick(R.string.登录_主页面_选择国家和地区, getContext());
                // Builds a new picker page on every tap, giving it this page's background bitmap
                // and the listener that writes the chosen code back here.
                countryPage = new ChooseCountryAreaCodePage(getContext(), backgroundBitmap);
                countryPage.setCountryAreaCodeListener(countryCodeListener);
                hideKeyboard();
                MainActivity.activity.showTaggedPopPage(countryPage, ChooseCountryAreaCodePage.class.getSimpleName());
            } else if (v == loginButton) {  //登录
                hideKeyboard();
                // Normalises the phone text before it is checked. For example, " 138 0000 0000 "
                // becomes "13800000000", and text made only of spaces becomes empty and triggers
                // the prompt.
                String userName = phoneEdit.getText().toString().trim().replace(" ", "");
                if(0 == userName.length()){
                    // The dialog receives an ARGB_8888 copy of the background, so whatever it does
                    // with that bitmap leaves the page's own bitmap untouched. It receives null
                    // when there is no background.
                    CustomDialog dialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "请输入手机号码！", null, "确定", null);
                    MainActivity.activity.showPopPage(dialog);
                } else {
                    // The password is neither trimmed nor stripped of spaces, unlike the phone
                    // number, so a password of spaces alone passes the empty check.
                    String userPsw = passwordEdit.getText().toString();
                    if(0 == userPsw.length()){
                        CustomDialog dialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "请输入密码！", null, "确定", null);
                        MainActivity.activity.showPopPage(dialog);
                    } else {
                        TongJi.trackEvent("首页/登录/手机号登录");
                        // The bind callback is passed on just before login, so a callback set at
                        // any earlier time is used. When none was set, LoginStyle keeps whatever
                        // it already had.
                        if (bindCallback != null) {
                            loginStyle.setBindCallback(bindCallback);
                        }
                        // Sends the cleaned number, the raw password, the stored area code, the
                        // displayed country name and the background bitmap to LoginStyle, which
                        // performs the actual login.
                        loginStyle.login(userName, userPsw, countryCode, countryNameText.getText().toString(), backgroundBitmap);
                    }
                }
            } else if (v == forgotPswText){ //忘记密码
                TongJi.SensorsData.trackClick(R.string.登录_主页面_忘记密码, getContext());
                // Opens the reset page with the same login listener, then closes this page. The
                // new page is shown before this one is closed.
                ResetLoginPswPage resetLoginPswPage = new ResetLoginPswPage(getContext());
                resetLoginPswPage.setOnLoginListener(loginListener);
                MainActivity.activity.showTaggedPopPage(resetLoginPswPage, ResetLoginPswPage.class.getSimpleName());
                MainActivity.activity.closePopPage(HomeLoginPage.this);
            } else if (v == createAccountText){ //创建账号
                TongJi.SensorsData.trackClick(R.string.登录_主页面_创建帐号, getContext());
                // Follows the same order as the reset branch: register page shown first with the
                // same listener, this page closed second.
                RegisterLoginPage registerLoginPage = new RegisterLoginPage(getContext());
                registerLoginPage.setOnLoginListener(loginListener);
                MainActivity.activity.showTaggedPopPage(registerLoginPage, RegisterLoginPage.class.getSimpleName());
                MainActivity.activity.closePopPage(HomeLoginPage.this);
            } else if (v == wechatIcon){//微信
                TongJi.SensorsData.trackClick(R.string.登录_主页面_微信登录, getContext());
                TongJi.trackEvent("简客/登录/微信登录");
                TongJi.SensorsData.trackScreenView(R.string.登录_登录页_第三方登录, getContext());
                loginStyle.showWeixinLoginDialog();

            } else if (v == weiboIcon) {//微博
                TongJi.SensorsData.trackClick(R.string.登录_主页面_微博登录, getContext());
                TongJi.SensorsData.trackScreenView(R.string.登录_登录页_第三方登录, getContext());
                TongJi.trackEvent("简客/登录/微博登录");
                loginStyle.showSinaLoginDialog();

            } else if (v == facebookIcon) {//facebook登录
                TongJi.SensorsData.trackClick(R.string.登录_主页面_Facebook登录, getContext());
                TongJi.SensorsData.trackScreenView(R.string.登录_登录页_第三方登录, getContext());
                TongJi.trackEvent("简客/登录/Facebook登录");
                loginStyle.showFacebookLoginDialog();
            } else if (v == moreLoginIcon){//更多
                // The "more" icon has two roles. The first tap only reveals the Facebook icon and
                // swaps its own image to QQ. Every tap after that starts the QQ login dialog.
                if(moreLoginExpanded){
                    TongJi.SensorsData.trackClick(R.string.登录_主页面_QQ登录, getContext());
                    TongJi.SensorsData.trackScreenView(R.string.登录_登录页_第三方登录, getContext());
                    TongJi.trackEvent("简客/登录/QQ登录");
                    loginStyle.showQqLoginDialog();
                } else {
                    TongJi.SensorsData.trackClick(R.string.登录_主页面_点击更多登录方式, getContext());
                    moreLoginExpanded = true;
                    moreLoginIcon.setImageResource(R.drawable.login_qq_icon);
                    facebookIcon.setVisibility(VISIBLE);
                }
            } else if (v == phoneEdit) {
                TongJi.SensorsData.trackClick(R.string.登录_主页面_输入手机号码, getContext());
            } else if (v == passwordEdit) {
                TongJi.SensorsData.trackClick(R.string.登录_主页面_输入密码, getContext());
            }
        }
    };

    /**
     * Uses the application window token, so the soft keyboard is hidden whichever field currently
     * holds focus.
     */
    private void hideKeyboard() {
        ((InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    /**
     * Holds the callback until the phone login button is pressed, where it is forwarded to
     * LoginStyle only if non-null.
     */
    public void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////IPage接口//////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onBack() {
        // Leaving through the back path counts as a failed login for loginListener. The method
        // returns false in every case.
        TongJi.SensorsData.trackClick(R.string.登录_主页面_返回, getContext());
        if(loginListener != null)
        {
            loginListener.onLoginFailed();
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the same request code, result code and data to each social-login helper that
        // LoginStyle currently holds, skipping any that are null. The method returns false
        // whatever they do.
        if(loginStyle.getSinaBlog() != null){
            loginStyle.getSinaBlog().onActivityResult(requestCode, resultCode, data, 28784);
        }
        if(loginStyle.getFacebookBlog() != null){
            loginStyle.getFacebookBlog().onActivityResult(requestCode, resultCode, data);
        }
        if(loginStyle.getQzoneBlog() != null){
            loginStyle.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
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

    @Override
    public boolean onResume() {
        boolean intercept = false;
        // A non-empty ShareManager.sharedUrl is treated as a pending WeChat authorisation. It is
        // bound through LoginStyle and then cleared so the next resume does not bind it again, and
        // only this path returns true.
        if(ShareManager.sharedUrl != null && ShareManager.sharedUrl.length() > 0){    // 微信授权
            loginStyle.bindWeixin(ShareManager.sharedUrl);
            ShareManager.sharedUrl = null;
            intercept = true;
        } else{// 延迟弹出输入法
            // Posts the keyboard toggle 100 ms later, after the page has resumed, instead of
            // toggling it immediately.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((android.view.inputmethod.InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }, 100);

        }
        return intercept;
    }

    /**
     * Has no body, so leaving the page keeps every field and the background bitmap as they are.
     */
    public void onPageLeave() {

    }

    @Override
    public void onClose() {
        // Recycles the background only if it is still alive and then nulls the field, so later
        // checks such as the dialog copy guard see no bitmap. It ends the statistics page that
        // initViews started.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        ThirdStatistics.endPage(getContext(), "登录界面");
    }

    /**
     * This flag and the three below always return false, and none of them read page state.
     */
    public boolean isBackInterceptEnabled() {
        return false;
    }

    public boolean isTitleBarHidden() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean onStart() {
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
}
