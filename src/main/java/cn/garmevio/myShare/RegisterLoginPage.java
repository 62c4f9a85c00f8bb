/*
 * Builds a registration and phone-binding page entirely in code: a country-code row, a
 * phone-number row, a verification-code row with a resend countdown, a confirm button and an
 * agreement link over a tinted background. Tapping the send button requests a code for the typed
 * number and current areaCode. Tapping confirm checks the code; on success it stores phone and
 * code and opens the next page. The withHead flag picks the flow: "bind_mobile" requests lead to a
 * password page, "register" requests lead to an account-info page. tokenInfo, userId, the login
 * listener and the bind callback are read only at navigation time, so setters must run before the
 * user reaches that point.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.VerifyCodeInfo;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class RegisterLoginPage extends RelativeLayout implements IPage{
    private final String logTag = "RegisterLoginPage";
    /**
     * areaCode starts as "86" and is replaced only by the country picker; it is shown as "+86" and
     * sent with both the code request and the code check.
     */
    private String phone,verifyCode,areaCode = "86";
    /**
     * Height of the top bar; the tip text and the form are placed below it through its view id 1.
     */
    private int titleBarHeight = UtilsIni.getRealPixel(74);
    private RelativeLayout topBar;
    private ImageView backIcon;
    private RelativeLayout countryBtn;
    private ImageView countryArrow;
    private ImageView phoneIcon,codeIcon,phoneBottomLine,codeBottomLine;
    private TextView countryLabel,countryName,areaCodeText;
    /**
     * Tinted background built in initViews; it is handed directly to the country picker, copied
     * for the password page and recycled in onClose.
     */
    private Bitmap bgBitmap;
    private RelativeLayout countryRow,phoneRow,areaCodeLayout,codeRow, codeIconLayout;
    private EditTextWithDel phoneInput,codeInput;
    private TextView confirmBtn,sendCodeBtn,agreementText;
    private Drawable btnBg;
    private Drawable btnBgHover;
    private TextView tipText;
    private OnShareLoginListener loginListener;
    private ChooseCountryAreaCodePage countryPage;
    private LinearLayout formLayout;
    /**
     * At most one loading dialog is kept; dismissLoading closes it and clears the field before a
     * new one is made or after a result arrives.
     */
    protected LoadingDialogV1 loadingDialog = null;
    /**
     * Main-looper handler passed to both verification requests in VerifyCodeHelper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True selects the phone-binding flow ("bind_mobile" and SetPswPage); false selects account
     * creation ("register" and RegisterLoginInfoPage).
     */
    private boolean withHead = false;
    private ImageView codeDivider;
    /**
     * When set, gotoNextPage passes this token to the password page; otherwise it passes userId
     * instead.
     */
    private TokenInfo tokenInfo;
    private String userId;
    private BindCallback bindCallback;

    /**
     * All three constructors build the whole view tree through initViews, so the page is usable
     * right after construction.
     */
    public RegisterLoginPage(Context context) {
        super(context);
        initViews();
    }

    public RegisterLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RegisterLoginPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Records page statistics, then builds the background and every child view in order. Later
     * steps depend on earlier ones: ids set on views are used by later layout rules, and the text
     * watchers look up confirmBtn, which is created near the end.
     */
    public void initViews() {
        ThirdStatistics.startPage(getContext(), "创建账号");
        TongJi.SensorsData.trackScreenView(R.string.注册_注册页_主页面, getContext());
        int screenWidth = ShareData.screenWidth;
        int screenHeight = ShareData.screenHeight;

        // Decodes the background at one eighth of the screen size in each dimension (a 1080x1920
        // screen gives a 135x240 target), which keeps the bitmap small before it is tinted and
        // stretched.
        Bitmap oriBgBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, screenWidth / 8, screenHeight / 8);
        if (oriBgBitmap != null && !oriBgBitmap.isRecycled()){
            // The tinted result is a separate bitmap. That is why the original can be recycled
            // below while bgBitmap stays in use.
            bgBitmap = Utils.tintBitmap(oriBgBitmap, 0xff7f9382, 0x807f9382);
            if (bgBitmap != null){
                setBackgroundDrawable(new BitmapDrawable(bgBitmap));
            }

            // Only the decoded source is freed here; bgBitmap lives until onClose.
            if (oriBgBitmap != null && !oriBgBitmap.isRecycled()){
                oriBgBitmap.recycle();
            }
        }

        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(getContext());
        // Id 1 is used by the tip text and the form through their BELOW rules, so it must stay
        // unique among this layout's direct children.
        topBar.setId(1);
        addView(topBar, topBarParams);

        backIcon = new ImageView(getContext());
        backIcon.setImageResource(R.drawable.music_list_back);
        RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        backIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backIconParams.leftMargin = UtilsIni.getRealPixel(10);
        backIcon.setLayoutParams(backIconParams);
        backIcon.setOnClickListener(clickListener);
        backIcon.setOnTouchListener(pressAlphaListener);
        topBar.addView(backIcon);

        //创建账号提示文本
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.topMargin = Utils.dpToPx(7);
        // The tip has no text until setTipTv is called. showRegisteredDialog later uses that
        // text's presence to choose a longer message.
        tipParams.addRule(RelativeLayout.BELOW, 1);
        tipText = new TextView(getContext());
        tipText.setTextColor(0xffffffff);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tipText, tipParams);

        //表单布局
        RelativeLayout.LayoutParams formLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formLayoutParams.leftMargin = UtilsIni.getRealPixel(71);
        formLayoutParams.rightMargin = UtilsIni.getRealPixel(71);
        formLayoutParams.addRule(RelativeLayout.BELOW, 1);
        formLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The form sits below the top bar with equal side margins; all three rows and the confirm
        // button stack vertically inside it.
        formLayoutParams.topMargin = UtilsIni.getRealPixel(111);

        //水平居中的纵向布局
        formLayout = new LinearLayout(getContext());
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // Id 2 lets the agreement text be placed below the whole form.
        formLayout.setId(2);
        addView(formLayout, formLayoutParams);

        //选择国家地区行布局
        LinearLayout.LayoutParams countryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        countryRow = new RelativeLayout(getContext());
        formLayout.addView(countryRow, countryParams);

        //选择国家或地区的标签
        RelativeLayout.LayoutParams countryLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        countryLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryLabel = new TextView(getContext());
        countryRow.addView(countryLabel, countryLabelParams);
        countryLabel.setText("国家/地区");
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryLabel.setTextColor(0xffffffff);
        // RelativeLayout resolves ids among the children of the same parent. That is why 1001 and
        // 1002 are used again inside the phone and code rows without clashing with the ids here.
        countryLabel.setId(1001);

        // Runs once before the first draw, after the label has been measured. It copies the
        // label's width onto the area-code block and the code-icon block, so the phone and code
        // inputs start at the same horizontal offset as the country button (each has the same left
        // margin of 60).
        countryLabel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so later redraws do not resize the rows
                // again.
                countryLabel.getViewTreeObserver().removeOnPreDrawListener(this);
                int areaCodeLayoutWidth = countryLabel.getMeasuredWidth();
                ViewGroup.LayoutParams arealCodeLayoutParams = areaCodeLayout.getLayoutParams();
                arealCodeLayoutParams.width = areaCodeLayoutWidth;
                areaCodeLayout.setLayoutParams(arealCodeLayoutParams);

                ViewGroup.LayoutParams codeIconLayoutParams = codeIconLayout.getLayoutParams();
                codeIconLayoutParams.width = areaCodeLayoutWidth;
                codeIconLayout.setLayoutParams(codeIconLayoutParams);

                // Returning false skips the current draw pass, so the next pass draws with the new
                // widths instead of showing the old layout for one frame.
                return false;
            }
        });

        //选择国家和地区按钮
        RelativeLayout.LayoutParams countryBtnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 1001 is the country label in this row, so the button fills the rest of the row to its
        // right.
        countryBtnParams.addRule(RelativeLayout.RIGHT_OF, 1001);
        countryBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryBtnParams.leftMargin = UtilsIni.getRealPixel(60);
        countryBtn = new RelativeLayout(getContext());
        countryRow.addView(countryBtn,countryBtnParams);
        countryBtn.setId(1002);
        countryBtn.setOnClickListener(clickListener);
        countryBtn.setOnTouchListener(pressAlphaListener);

        RelativeLayout.LayoutParams countryNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryName = new TextView(getContext());
        countryBtn.addView(countryName, countryNameParams);
        countryName.setText("中国");
        countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        countryName.setSingleLine();
        countryName.setTextColor(0xffffffff);

        //选择国家和地区的箭头
        RelativeLayout.LayoutParams countryArrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countryArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryArrowParams.rightMargin = UtilsIni.getRealPixel(10);
        countryArrow = new ImageView(getContext());
        countryBtn.addView(countryArrow, countryArrowParams);
        countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

        //国家或地区行分隔线
        RelativeLayout.LayoutParams countryDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        countryDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View countryDivider = new View(getContext());
        countryRow.addView(countryDivider,countryDividerParams);
        countryDivider.setBackgroundResource(R.drawable.login_edit_bottom_line);

        //手机号码输入布局
        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        phoneRow = new RelativeLayout(getContext());
        formLayout.addView(phoneRow, phoneRowParams);

        //显示手机号码图标布局
        RelativeLayout.LayoutParams phoneIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        areaCodeLayout = new RelativeLayout(getContext());
        phoneRow.addView(areaCodeLayout,phoneIconParams);
        // Id 1002 here only matters inside phoneRow, where the phone input is placed to the right
        // of this block.
        areaCodeLayout.setId(1002);

        RelativeLayout.LayoutParams getPhoneIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        getPhoneIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        getPhoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneIcon = new ImageView(getContext());
        phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        areaCodeLayout.addView(phoneIcon, getPhoneIconParams);
        phoneIcon.setImageResource(R.drawable.login_user_phone);
        phoneIcon.setId(1000);

        RelativeLayout.LayoutParams areaCodeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        areaCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        areaCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        areaCodeText = new TextView(getContext());
        areaCodeLayout.addView(areaCodeText, areaCodeParams);
        // Displays the current code with a plus sign; countryAreaCodeListener rewrites it when
        // another country is picked.
        areaCodeText.setText("+" + areaCode);
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        areaCodeText.setTextColor(0xffffffff);

        //手机号码输入框
        RelativeLayout.LayoutParams phoneInputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        phoneInputParams.leftMargin = UtilsIni.getRealPixel(60);
        phoneInputParams.addRule(RelativeLayout.RIGHT_OF, 1002);
        phoneInput = new EditTextWithDel(getContext(),0xffffffff,R.drawable.login_edit_delete);
        phoneInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        phoneInput.setBackgroundColor(Color.TRANSPARENT);
        phoneInput.setPadding(0,0,UtilsIni.getRealPixel(5),0);
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        phoneInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        phoneInput.setHintTextColor(0x7fffffff);
        phoneInput.setHint("请输入手机号码");
        phoneInput.setSingleLine();
        // Digits only. Spaces are still stripped before use in the click handler in case
        // setPhoneNum supplies formatted text.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setCursorDrawable(R.drawable.color_cursor);
        phoneInput.setOnClickListener(clickListener);
        phoneRow.addView(phoneInput,phoneInputParams);
        // The same focus handler is used for both inputs. On losing focus it clears the compound
        // drawables; on gaining focus it restores them through EditTextWithDel.updateDrawable.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    }
                }else{
                    if (v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).updateDrawable();
                    }
                }
            }
        });

        //手机号码输入框输入监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // confirmBtn and codeInput are created later in initViews, so the null check
                // covers any text change that happens before they exist.
                if (confirmBtn != null && codeInput != null) {
                    // The confirm button is enabled only when both fields have text. For example,
                    // "13800138000" with an empty code keeps it disabled; typing one code digit
                    // enables it through the code watcher.
                    if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
                        confirmBtn.setEnabled(true);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBg, btnBgHover));
                    } else {
                        confirmBtn.setEnabled(false);
                        // When disabled, the hover drawable is used for both states, so the button
                        // looks the same when pressed. When enabled, normal is btnBg and pressed
                        // is btnBgHover.
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHover, btnBgHover));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("LoginPage", "centerTelInput.afterTextChanged");
                if (confirmBtn != null && codeInput != null) {
                    if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
                        confirmBtn.setEnabled(true);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBg, btnBgHover));
                    } else {
                        confirmBtn.setEnabled(false);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHover, btnBgHover));
                    }
                }
            }
        });

        //手机号码行底部分隔线
        RelativeLayout.LayoutParams phoneBLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        phoneBLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        phoneBottomLine = new ImageView(getContext());
        phoneBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneRow.addView(phoneBottomLine,phoneBLineParams);
        phoneBottomLine.setImageResource(R.drawable.login_edit_bottom_line);

        //验证码输入布局
        LinearLayout.LayoutParams codeRowParams = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
        // The bottom margin spaces the confirm button away from the code row.
        codeRowParams.bottomMargin = UtilsIni.getRealPixel(60);
        codeRow = new RelativeLayout(getContext());
        formLayout.addView(codeRow,codeRowParams);

        //创建显示验证码的图标
        RelativeLayout.LayoutParams codeIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        codeIconLayout = new RelativeLayout(getContext());
        codeRow.addView(codeIconLayout,codeIconParams);
        // Id 1003 anchors the left edge of the code input inside codeRow.
        codeIconLayout.setId(1003);

        LinearLayout.LayoutParams getCodeIconParams = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        codeIcon = new ImageView(getContext());
        codeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        codeIconLayout.addView(codeIcon,getCodeIconParams);
        codeIcon.setImageResource(R.drawable.login_identifying_code);

        //创建验证码输入框
        RelativeLayout.LayoutParams codeInputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        codeInputParams.leftMargin = UtilsIni.getRealPixel(60);
        // The code input spans from the icon block (1003) to the divider (1002 in this row), which
        // sits left of the send button (1001 in this row).
        codeInputParams.addRule(RelativeLayout.RIGHT_OF,1003);
        codeInputParams.addRule(RelativeLayout.LEFT_OF,1002);

        codeInput = new EditTextWithDel(getContext(),0xffffffff,-1);
        codeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        codeInput.setBackgroundColor(Color.TRANSPARENT);
        codeInput.setPadding(0,0,UtilsIni.getRealPixel(5),0);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        codeInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        codeInput.setHintTextColor(0x7fffffff);
        codeInput.setHint("验证码");
        codeInput.setSingleLine();
        // Input is capped at six characters.
        codeInput.setMaxLengthLimit(6);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setCursorDrawable(R.drawable.color_cursor);
        codeRow.addView(codeInput, codeInputParams);
        codeInput.setOnClickListener(clickListener);

        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    }
                }else{
                    if (v instanceof EditTextWithDel){
                        ((EditTextWithDel)v).updateDrawable();
                    }
                }
            }
        });

        //创建中间验证码输入框的输入监听
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher with the roles swapped: s is the code here, and the
                // phone text is read from phoneInput.
                if (confirmBtn != null && phoneInput != null) {
                    if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
                        Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(true);");
                        confirmBtn.setEnabled(true);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBg, btnBgHover));
                    } else {
                        Log.d("LoginPage", "centerVerificationcodeInput. centerOkLogin.setEnabled(false);");
                        confirmBtn.setEnabled(false);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHover, btnBgHover));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmBtn != null && phoneInput != null) {
                    if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
                        confirmBtn.setEnabled(true);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBg, btnBgHover));
                    } else {
                        confirmBtn.setEnabled(false);
                        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHover, btnBgHover));
                    }
                }
            }
        });

        //获取验证码按钮分割线
        RelativeLayout.LayoutParams codeDividerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 1001 in codeRow is the send-code button defined just below. The forward reference works
        // because RelativeLayout resolves rules at layout time.
        codeDividerParams.addRule(RelativeLayout.LEFT_OF,1001);
        codeDividerParams.rightMargin = UtilsIni.getRealPixel(17);
        codeDivider = new ImageView(getContext());
        codeDivider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        codeDivider.setImageResource(R.drawable.login_edit_text_cursor);
        codeDivider.setId(1002);
        codeRow.addView(codeDivider, codeDividerParams);

        //获取验证码按钮
        RelativeLayout.LayoutParams sendCodeBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendCodeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendCodeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeBtn = new TextView(getContext());
        sendCodeBtn.setGravity(Gravity.CENTER);
        sendCodeBtn.setTextColor(Color.rgb(255, 255, 255));
        sendCodeBtn.setText("获取验证码");
        sendCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        codeRow.addView(sendCodeBtn,sendCodeBtnParams);
        // The send button's id is assigned only after the divider's LEFT_OF rule was set. The rule
        // is resolved when layout runs, by which time both views exist.
        sendCodeBtn.setId(1001);
        sendCodeBtn.setOnClickListener(clickListener);
        sendCodeBtn.setOnTouchListener(pressAlphaListener);

        //验证码行底部分隔线
        RelativeLayout.LayoutParams codeBLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        codeBLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        codeBottomLine = new ImageView(getContext());
        codeBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
        codeRow.addView(codeBottomLine,codeBLineParams);
        codeBottomLine.setImageResource(R.drawable.login_edit_bottom_line);

        //确定按钮
        LinearLayout.LayoutParams confirmBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
        confirmBtn = new TextView(getContext());
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setText("确定");
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        confirmBtn.setTextColor(0xff8eb89a);
        // The button starts disabled because both inputs start empty; the text watchers take over
        // from here.
        confirmBtn.setEnabled(false);
        btnBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        btnBgHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        confirmBtn.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHover, btnBgHover));
        confirmBtn.setOnClickListener(clickListener);
        formLayout.addView(confirmBtn,confirmBtnParams);

        //协议文本
        RelativeLayout.LayoutParams agreementParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Id 2 is the form layout, so the agreement link always follows the confirm button.
        agreementParams.addRule(RelativeLayout.BELOW, 2);
        agreementParams.topMargin = Utils.dpToPx(30);
        agreementText = new TextView(getContext());
        agreementText.setTextColor(0xffffffff);
        agreementText.setText("注册即表示同意《美人信息用户协议》");
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        agreementText.setPadding(Utils.dpToPx(5),Utils.dpToPx(5),Utils.dpToPx(5),Utils.dpToPx(5));
        agreementText.setOnClickListener(clickListener);
        addView(agreementText, agreementParams);

        //底部应用推广
        RelativeLayout.LayoutParams appViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        PromotionAppView appView = new PromotionAppView(getContext());
        // The promotion strip is added in every case and only its visibility depends on the
        // configuration switch.
        if (Configure.isAppIconSwitchOn()){
            appView.setVisibility(View.VISIBLE);
        }else {
            appView.setVisibility(View.GONE);
        }
        addView(appView, appViewParams);
    }

    /**
     * Must be called before any request is sent, because withHead is read when each request and
     * the navigation are built.
     */
    public void setWithHead(boolean hasHead){
        this.withHead = hasHead;
    }

    public TokenInfo getTokenInfo(){
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo){
        this.tokenInfo = tokenInfo;
    }

    /**
     * Used only in the bind flow when no tokenInfo was supplied.
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    public void setOnLoginListener(OnShareLoginListener listener){
        loginListener = listener;
    }

    /**
     * Both overloads ignore calls if tipText is missing; the int form takes a string resource id.
     */
    public void setTipTv(String tip){
        if (tipText != null){
            tipText.setText(tip);
        }
    }

    public void setTipTv(int tip){
        if (tipText != null){
            tipText.setText(tip);
        }
    }

    /**
     * Sets the phone field programmatically, which fires the phone text watcher and updates the
     * confirm button.
     */
    public void setPhoneNum(String phoneNum){
        phoneInput.setText(phoneNum);
    }

    public void setBindCallback(BindCallback bindCallback){
        this.bindCallback = bindCallback;
    }

    /**
     * Holds the in-flight code request so onClose can cancel it. It is cleared when the result
     * arrives.
     */
    private RequestTask verifyRequest = null;
    /**
     * Guards the send button: set to false on tap before the request starts, kept false while the
     * countdown runs, and reset on failure, dialog cancel or countdown end.
     */
    private boolean codeSendable = true;
    /**
     * 60-second countdown with one-second ticks, started only after a successful send. The label
     * shows whole seconds left, for example 59000 ms remaining gives "59s重新获取".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeSendable = false;
            sendCodeBtn.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            // The button becomes usable again only here once a send has succeeded.
            codeSendable = true;
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText("重新获取");
        }
    };
    /**
     * Hides the keyboard, shows a pending label and starts the request. The purpose string is
     * "bind_mobile" when withHead is true, else "register".
     */
    private void requestVerifyCode(String phoneNumber, final String areaCode) {
        Utils.hideKeyboard(getContext(), getApplicationWindowToken());
        sendCodeBtn.setText("正在获取...");

        // The phone number and purpose are captured when the request is built, so later edits to
        // the inputs do not change this request.
        verifyRequest = VerifyCodeHelper.getVerifyCodeTask(areaCode, phoneNumber, withHead ? "bind_mobile" : "register", handler, new RequestCallback<VerifyCodeInfo>() {
            @Override
            public void onResult(VerifyCodeInfo info) {
                // Cleared first so onClose does not try to cancel a request that has already
                // finished.
                verifyRequest = null;
                String tip = "获取验证码失败，网络异常";
                if (info != null) {
                    PLog.logVerbose("RegisterLoginPage", info.toString());
                    // Code 0 starts the countdown. Code 10100 opens the registered-number dialog
                    // and returns without a toast. Any other code shows the server notice and
                    // re-enables sending. A null result keeps the default network-error tip.
                    switch (info.mCode) {
                        case 0:
                            TongJi.SensorsData.trackClick(R.string.注册_验证码_获取验证码_获取成功, getContext());
                            tip = "验证码发送成功";
                            // countDownTimer is null after onClose, so a result arriving after the
                            // page closed does not start it.
                            if (countDownTimer != null){
                                countDownTimer.start();
                            }
                            break;
                        case 10100: //手机号码已被注册
                            TongJi.SensorsData.trackClick(R.string.注册_验证码_获取验证码_获取失败, getContext());
                            showRegisteredDialog(phoneNumber);
                            // Returning here leaves codeSendable false. The dialog's cancel button
                            // resets it, and its confirm button closes this page.
                            return;
                        default:
                            TongJi.SensorsData.trackClick(R.string.注册_验证码_获取验证码_获取失败, getContext());
                            // The toast shows the server's own notice for every code other than 0
                            // and 10100.
                            tip = info.mNotice;
                            sendCodeBtn.setText("重新获取");
                            codeSendable = true;
                            break;
                    }
                } else {
                    // A null result means no usable reply; the default tip set above is shown.
                    TongJi.SensorsData.trackClick(R.string.注册_验证码_获取验证码_获取失败, getContext());
                    sendCodeBtn.setText("重新获取");
                    codeSendable = true;
                }
                ToastUtils.showToast(getContext(), tip);
            }
        });
    }

    /**
     * Offers to switch to the login page for a number that is already registered. The dialog
     * background is a capture of the current activity, which needs getContext() to be an Activity.
     */
    private void showRegisteredDialog(final String phoneNumber){
        Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
        String tip = "该手机号码已注册美人通行证";
        // A non-empty tip text means the page was opened with a heading, and then the longer
        // three-line question is shown.
        if (tipText != null && tipText.getText().length() > 0) {
            tip = "该手机号码已注册美人通\n行证,是否退出当前账户，\n使用该手机号码登录?";
        }
        CustomDialog dialog = new CustomDialog(getContext(), bmp, tip, "取消", "登录", new CustomDialog.Listener() {
            @Override
            public void onCancel() {
                // Cancel restores the original send label and allows a new request.
                sendCodeBtn.setText("获取验证码");
                codeSendable = true;
            }

            @Override
            public void onConfirm() {
                // Confirm carries the number, login listener and bind callback over to a new login
                // page, then closes this page.
                HomeLoginPage phonePage = new HomeLoginPage(getContext());
                phonePage.setOnLoginListener(loginListener);
                phonePage.setPhoneNum(phoneNumber);
                phonePage.setBindCallback(bindCallback);
                MainActivity.activity.showPopPage(phonePage);
                MainActivity.activity.closePopPage(RegisterLoginPage.this);
            }
        });
        // The dialog is shown through the same pop-page stack as the other pages.
        MainActivity.activity.showPopPage(dialog);
    }

    /**
     * Safe to call repeatedly; the field is null after the first call.
     */
    private void dismissLoading(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows a loading dialog and checks the code against the same purpose used to request it.
     */
    private void checkVerifyCode(final String phoneNumber, final String codeNumber, String areaCode) {
        // Any earlier loading dialog is dismissed first, so two quick confirms leave only one on
        // screen.
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");

        // areaCode is passed in at click time, so a later country change does not affect a check
        // already in progress.
        VerifyCodeHelper.checkVerifyCodeAsync(areaCode, phoneNumber, codeNumber, withHead ? "bind_mobile" : "register", handler, new RequestCallback<VerifyCodeInfo>() {
            @Override
            public void onResult(VerifyCodeInfo info) {
                dismissLoading();
                String tip = "校验失败,网络异常";
                if (info != null) {
                    PLog.logVerbose("RegisterLoginPage", info.toString());
                    switch (info.mCode) {
                        case 0:
                            // Only a successful check fills the phone and verifyCode fields, which
                            // gotoNextPage then hands on.
                            phone = phoneNumber;
                            verifyCode = codeNumber;
                            gotoNextPage();
                            return;
                        default:
                            // On failure the server notice replaces the network-error tip. A null
                            // result keeps the network-error tip.
                            tip = info.mNotice;
                            break;
                    }
                }
                ToastUtils.showToast(getContext(), tip);
            }
        });
    }

    /**
     * Opens the next step with the verified phone, code and area code, then closes this page. Both
     * branches use tagged pop pages named after the target class.
     */
    private void gotoNextPage(){
        if (withHead){ //绑定手机号流程
            // The password page gets its own copy of the background, because this page recycles
            // bgBitmap in onClose.
            SetPswPage passwordPage = new SetPswPage(getContext(), bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null);
            // A token account takes precedence; without tokenInfo, the userId set by setUserId is
            // passed instead.
            if (tokenInfo != null){
                passwordPage.setTokenAccountInfo(phone, verifyCode, areaCode, tokenInfo);
            }else {
                passwordPage.setPhoneAccountInfo(phone, verifyCode, areaCode, userId);
            }
            passwordPage.setBindCallback(bindCallback);
            MainActivity.activity.showTaggedPopPage(passwordPage, SetPswPage.class.getSimpleName());
            MainActivity.activity.closePopPage(RegisterLoginPage.this);
        }else { //创建账号
            RegisterLoginInfoPage infoPage = new RegisterLoginInfoPage(getContext());
            infoPage.setAccountInfo(phone, verifyCode, areaCode);
            infoPage.setOnLoginListener(loginListener);
            MainActivity.activity.showTaggedPopPage(infoPage, RegisterLoginInfoPage.class.getSimpleName());
            MainActivity.activity.closePopPage(RegisterLoginPage.this);
        }
    }

    /**
     * Dims the back icon, country button or send button to half opacity on press and restores full
     * opacity on release. Other views are left unchanged.
     */
    private View.OnTouchListener pressAlphaListener = new OnTouchListener() { //点击透明度
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == event.ACTION_DOWN) {
                if (v == backIcon) {
                    backIcon.setAlpha(0.5f);
                } else if (v == countryBtn){
                    countryBtn.setAlpha(0.5f);
                } else if (v == sendCodeBtn){
                    sendCodeBtn.setAlpha(0.5f);
                }
            } else if (event.getAction() == event.ACTION_UP) {
                if (v == backIcon) {
                    backIcon.setAlpha(1.0f);
                } else if (v == countryBtn){
                    countryBtn.setAlpha(1.0f);
                }else if (v == sendCodeBtn){
                    sendCodeBtn.setAlpha(1.0f);
                }
            }
            // Returning false lets the same touch still reach the click listener.
            return false;
        }
    };

    /**
     * Called by the country picker with the chosen name and code.
     */
    private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
        @Override
        public void onCountrySelected(String country, String areaCode) {
            countryName.setText(country);
            // Updates the outer field explicitly, because the parameter of the same name hides it.
            // For example, picking code "852" makes later requests use "852" and shows "+852".
            RegisterLoginPage.this.areaCode = areaCode;
            areaCodeText.setText("+" + areaCode);
        }
    };

    /**
     * One handler for all clickable views, dispatched by identity. It goes through
     * NoDoubleClickListener's onValidClick.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() { //点击事件
        @Override
        public void onValidClick(final View v) {
            if (v == backIcon) { //退回上一步
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                MainActivity.activity.onBackPressed();
            } else if (v == countryBtn) { //选择国家和地区
                TongJi.SensorsData.trackClick(R.string.注册_主页面_选择国家和地区, getContext());
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                // The picker receives this page's bitmap itself, not a copy.
                countryPage = new ChooseCountryAreaCodePage(getContext(), bgBitmap);
                countryPage.setCountryAreaCodeListener(countryAreaCodeListener);
                MainActivity.activity.showPopPage(countryPage);
            } else if (v == confirmBtn) { //确认
                TongJi.SensorsData.trackClick(R.string.注册_验证码_输入验证码_确定, getContext());
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                // Leading and trailing whitespace and inner spaces are removed. For example, " 138
                // 0013 8000 " becomes "13800138000". The code text is used as typed.
                String phone = phoneInput.getText().toString().trim();
                phone = phone.replace(" ", "");
                if (phone.length() == 0) {// 空电话号码
                    Bitmap bitmap = Utils.captureActivityBitmap((Activity) getContext());
                    // An empty phone number shows a blocking dialog; an empty code shows a short
                    // toast instead.
                    CustomDialog dialog = new CustomDialog(getContext(), bitmap, "请输入手机号！", null, "确定", null);
                    MainActivity.activity.showPopPage(dialog);
                } else {
                    String code = codeInput.getText().toString();
                    if (code.length() == 0) { // 空验证码
                        Toast toast = Toast.makeText(getContext(), "请填写验证码", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
                        toast.show();
                    } else {
                        checkVerifyCode(phone, code, areaCode);
                    }
                }
            } else if (v == sendCodeBtn){ //验证码获取按钮

                TongJi.SensorsData.trackClick(R.string.注册_主页面_获取验证码, getContext());
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                // Taps are ignored while a request is pending or the countdown is running.
                if (codeSendable) {
                    String phone = phoneInput.getText().toString().trim();
                    phone = phone.replace(" ","");
                    if (phone.length() == 0) {// 空电话号码
                        Bitmap bitmap = Utils.captureActivityBitmap((Activity) getContext());
                        CustomDialog dialog = new CustomDialog(getContext(), bitmap, "请输入手机号！", null, "确定", null);
                        MainActivity.activity.showPopPage(dialog);
                    } else {
                        // Cleared before the request, so a second tap before the reply cannot send
                        // twice.
                        codeSendable = false;
                        sendCodeBtn.setFocusable(false);
                        requestVerifyCode(phone, areaCode);
                    }
                }
            } else if (v == agreementText){ //查看用户协议按钮
                TongJi.SensorsData.trackClick(R.string.注册_主页面_查看用户协议, getContext());
                // The user agreement opens on top of this page, which stays open.
                UserAgreePage userAgreePage = new UserAgreePage(getContext());
                MainActivity.activity.showTaggedPopPage(userAgreePage, UserAgreePage.class.getSimpleName());
            } else if (v == phoneInput){
                TongJi.SensorsData.trackClick(R.string.注册_主页面_输入手机号码, getContext());
            } else if (v == codeInput){
                TongJi.SensorsData.trackClick(R.string.注册_验证码_输入验证码, getContext());
            }
        }
    };

    /**
     * Records the back action for statistics, then returns false.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.注册_主页面_返回, getContext());
        return false;
    }

    /**
     * The remaining page hooks return false or do nothing. Cleanup is done only in onClose.
     */
    public boolean isBackIntercepted() {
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
    public boolean onResume() {
        return false;
    }

    public void onPageLeave() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
        // Cancels a code request still in flight, so its callback does not run against a closed
        // page.
        if (verifyRequest != null){
            verifyRequest.cancel();
        }
        verifyRequest = null;

        // The timer is cancelled and then nulled. requestVerifyCode checks for null, so a late
        // success cannot restart it.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = null;

        // Frees the tinted background. The password page holds its own copy and is not affected.
        if (bgBitmap != null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
            bgBitmap = null;
        }
        // Closes the statistics page opened at the start of initViews under the same name.
        ThirdStatistics.endPage(getContext(), "创建账号");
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
