/*
 * Builds, entirely in code, a page where a signed-in user replaces their phone number, with
 * optional side images and a content column between them. The user may pick a country through a
 * pop-up page that updates the shared areaCode, then types a number and asks for a code. The code
 * request is gated by canRequestCode and a 60-second countdown. Confirming runs two chained server
 * calls: a code check, then the number change. Only when the change succeeds are the stored login
 * settings updated, the callback set through setEditPhoneCallBack called and the page closed.
 * setEffectData supplies the current number that a new one must differ from.
 */
package cn.garmevio.pageAbout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.VerifyCodeInfo;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

/**
 * Page view that owns its side bitmaps and frees them on back or close; clicks on the back,
 * country, get-code and confirm views all go through one click listener and one touch listener.
 */
public class UserPhoneEditPage2 extends RelativeLayout implements IPage {

    private Context context;

    /**
     * Optional images for the side strips; when either is null that strip shows plain white
     * instead, and once recycled the field is set to null.
     */
    private Bitmap leftBitmap, rightBitmap;

    /**
     * 两侧图片的宽度
     */
    private int sideWidth = Utils.getRealPixel(68);

    // 图片和内容
    private ImageView leftImage,rightImage;
    private LinearLayout contentLayout;

    private RelativeLayout titleLayout;
    private RelativeLayout backButton;

    private ImageView backIcon;
    private TextView backText,tipText;
    private RelativeLayout currentPhoneLayout;
    private TextView currentPhoneLabel,currentPhoneText;
    private RelativeLayout countryLayout;
    private TextView countryLabel;
    private RelativeLayout countryButton;
    private TextView countryName;
    private ImageView countryArrow;
    private RelativeLayout phoneLayout;
    private TextView areaCodeText;
    private EditTextWithDel phoneInput;
    private RelativeLayout verifyCodeLayout;
    private TextView verifyCodeLabel;
    private EditTextWithDel verifyCodeInput;
    private TextView getCodeButton;
    private RelativeLayout confirmButton;
    private TextView confirmText;

    /**
     * Number the user has now, set by setEffectData and again after a successful change; a code
     * request for this same number is refused.
     */
    private String currentPhone;

    /**
     * Dialling code without the plus sign; the default matches the initial country name shown, and
     * it changes only when the country page reports a choice.
     */
    private String areaCode = "86";

    /**
     * Reference to the most recent country page opened; each tap on the country button replaces it
     * with a new page.
     */
    private ChooseCountryAreaCodePage countryPage;


    /**
     * The bitmaps must be stored before initViews runs, because it reads them to decide between an
     * image and a white fill.
     */
    public UserPhoneEditPage2(Context context, Bitmap leftBitmap, Bitmap rightBitmap) {
        super(context);
        this.context = context;
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
        initViews();
    }

    /**
     * Lays out three children of this RelativeLayout: left strip, content column, right strip,
     * with the column stretched between the two strips through ids.
     */
    private void initViews() {
        // left
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(
                sideWidth, LayoutParams.MATCH_PARENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftImage = new ImageView(getContext());
        addView(leftImage, rlLp);
        if (leftBitmap != null) {
            leftImage.setImageBitmap(leftBitmap);
        } else {
            // A missing bitmap still leaves a strip of sideWidth, filled white, so the content
            // column keeps the same width either way.
            leftImage.setBackgroundColor(0xFFFFFFFF);
        }
        leftImage.setId(1000);

        // 内容部分
        rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ids 1000 and 1001 tie the column to the two strips; RelativeLayout resolves these
        // rules when it lays out its children, so the right strip can be added after the column.
        rlLp.addRule(RelativeLayout.RIGHT_OF, 1000);
        rlLp.addRule(RelativeLayout.LEFT_OF, 1001);
        contentLayout = new LinearLayout(getContext());
        addView(contentLayout, rlLp);
        contentLayout.setBackgroundResource(R.drawable.app_bg);
        initContentLayout();

        // right
        rlLp = new RelativeLayout.LayoutParams(
                sideWidth, LayoutParams.MATCH_PARENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightImage = new ImageView(getContext());
        addView(rightImage, rlLp);
        if (rightBitmap != null) {
            rightImage.setImageBitmap(rightBitmap);
        } else {
            rightImage.setBackgroundColor(0xFFFFFFFF);
        }
        rightImage.setId(1001);
    }

    /**
     * Builds the column top to bottom: title bar with back button, tip, current number, then three
     * rows of equal height (country, number, code) and the confirm button.
     */
    private void initContentLayout(){
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(Utils.getRealPixel(42), 0, Utils.getRealPixel(42), 0);
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(214));
        titleLayout = new RelativeLayout(context);
        contentLayout.addView(titleLayout, llLp);
        titleLayout.setId(999);

        RelativeLayout.LayoutParams rlLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.leftMargin = Utils.getRealPixel(-20);
        backButton = new RelativeLayout(context);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        titleLayout.addView(backButton,rlLp);

        RelativeLayout.LayoutParams rlBackButtonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.music_list_back);
        backButton.addView(backIcon,rlBackButtonLp);
        backIcon.setId(998);

        rlLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.RIGHT_OF, 998);
        // The negative margin pulls the label back over the icon's width, so the two overlap
        // inside the back button.
        rlLp.leftMargin = Utils.getRealPixel(-50);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backText = new TextView(getContext());
        backText.setTextSize(15);
        backText.setTextColor(Color.WHITE);
        backText.setText("返回");
        backButton.addView(backText,rlLp);

        llLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llLp.gravity = Gravity.CENTER_HORIZONTAL;
        llLp.topMargin=Utils.getRealPixel(30);
        tipText = new TextView(context);
        contentLayout.addView(tipText,llLp);
        tipText.setText("更换手机后，下次登录使用新手机号登录");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        tipText.setTextColor(0xe0ffffff);

        llLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llLp.gravity = Gravity.CENTER_HORIZONTAL;
        llLp.topMargin=Utils.getRealPixel(23);
        currentPhoneLayout = new RelativeLayout(context);
        contentLayout.addView(currentPhoneLayout,llLp);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        currentPhoneLabel = new TextView(context);
        currentPhoneLayout.addView(currentPhoneLabel,rlLp);
        currentPhoneLabel.setText("当前手机号：");
        currentPhoneLabel.setTextColor(0xe0ffffff);
        currentPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        currentPhoneLabel.setId(900);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.RIGHT_OF,900);
        currentPhoneText = new TextView(context);
        currentPhoneLayout.addView(currentPhoneText,rlLp);
        // Blank text gives the wrap_content view some width until setEffectData fills in the real
        // number.
        currentPhoneText.setText("           ");
        currentPhoneText.setTextColor(0xffffffff);
        currentPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

        // Height shared by the country, number and code rows, each drawn with a one-pixel line at
        // its bottom.
        final int ItemHeight=Utils.getRealPixel(88);
        // Left offset shared by the country button, number input and code input, so their contents
        // start on one vertical line after the labels.
        final int lineMarginLeft=Utils.getRealPixel(162);


        llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ItemHeight);
        llLp.topMargin = Utils.getRealPixel(70);
        countryLayout = new RelativeLayout(context);
        contentLayout.addView(countryLayout,llLp);

        rlLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryLabel = new TextView(context);
        countryLayout.addView(countryLabel,rlLp);
        countryLabel.setText("国家/地区");
        countryLabel.setTextColor(0xffffffff);
        countryLabel.setGravity(Gravity.CENTER_VERTICAL);
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);



        // The country button fills the row right of the label's column, so a tap anywhere after
        // the offset opens the picker.
        rlLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.leftMargin=lineMarginLeft;
        countryButton = new RelativeLayout(context);
        countryLayout.addView(countryButton, rlLp);
        countryButton.setOnClickListener(clickListener);
        countryButton.setOnTouchListener(touchListener);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        countryName = new TextView(context);
        countryButton.addView(countryName,rlLp);
        countryName.setText("中国");
        countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        countryName.setSingleLine();
        countryName.setTextColor(0xffffffff);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        countryArrow = new ImageView(context);
        countryButton.addView(countryArrow,rlLp);
        countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View countryLine = new View(context);
        countryLayout.addView(countryLine,rlLp);
        countryLine.setBackgroundResource(R.drawable.setting_line2);

        llLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ItemHeight);
        phoneLayout = new RelativeLayout(context);
        contentLayout.addView(phoneLayout,llLp);

        rlLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        areaCodeText = new TextView(context);
        phoneLayout.addView(areaCodeText,rlLp);
        // Shows the default code with a plus, for example "86" shows as "+86"; the country
        // listener rewrites it the same way.
        areaCodeText.setText("+" + areaCode);
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        areaCodeText.setTextColor(0xffffffff);

        rlLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.leftMargin=lineMarginLeft;
        phoneInput = new EditTextWithDel(context,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        phoneLayout.addView(phoneInput,rlLp);

        phoneInput.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        phoneInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        phoneInput.setBackgroundColor(0x00000000);
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        phoneInput.setTextColor(0xffffffff);
        phoneInput.setHintTextColor(0x4CFFFFFF);
        phoneInput.setHint("请填写手机号");
        phoneInput.setSingleLine();
        phoneInput.setCursorDrawable(R.drawable.color_cursor);
        // Only digits are offered by the keyboard; spaces that still reach the text are stripped
        // before use in the click listener.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setOnFocusChangeListener(focusListener);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View phoneLine = new View(context);
        phoneLayout.addView(phoneLine,rlLp);
        phoneLine.setBackgroundResource(R.drawable.setting_line2);

        llLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ItemHeight);
        verifyCodeLayout = new RelativeLayout(context);
        contentLayout.addView(verifyCodeLayout,llLp);

        rlLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        verifyCodeLabel = new TextView(context);
        verifyCodeLayout.addView(verifyCodeLabel,rlLp);
        verifyCodeLabel.setText("验证码");
        verifyCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        verifyCodeLabel.setTextColor(0xffffffff);

        rlLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Here 1001 refers to the vertical divider in this same row (set below), not the right
        // strip, because RelativeLayout rules only match siblings.
        rlLp.addRule(RelativeLayout.LEFT_OF, 1001);
        rlLp.leftMargin=lineMarginLeft;
        verifyCodeInput = new EditTextWithDel(getContext(),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        verifyCodeLayout.addView(verifyCodeInput,rlLp);

        verifyCodeInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        verifyCodeInput.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        verifyCodeInput.setBackgroundColor(0x00000000);
        verifyCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        verifyCodeInput.setTextColor(0xffffffff);
        verifyCodeInput.setHintTextColor(0x4CFFFFFF);
        verifyCodeInput.setHint("验证码");
        verifyCodeInput.setSingleLine();
        // Codes longer than six characters cannot be typed; the confirm path only checks that the
        // code is not empty.
        verifyCodeInput.setMaxLengthLimit(6);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setCursorDrawable(R.drawable.color_cursor);
        verifyCodeInput.setOnFocusChangeListener(focusListener);

        rlLp = new RelativeLayout.LayoutParams(1,LayoutParams.MATCH_PARENT);
        rlLp.rightMargin=Utils.getRealPixel(40);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The divider sits just left of the get-code button (id 1002) with a right gap, and the
        // code input ends at the divider.
        rlLp.addRule(RelativeLayout.LEFT_OF, 1002);
        // setMargins keeps the right gap set above and adds the same small top and bottom inset,
        // so the divider is shorter than the row.
        rlLp.setMargins(0,UtilsIni.getRealPixel(11),rlLp.rightMargin,UtilsIni.getRealPixel(11));
        View loginVerifyCodeDivideLine = new View(context);
        verifyCodeLayout.addView(loginVerifyCodeDivideLine,rlLp);
        loginVerifyCodeDivideLine.setBackgroundResource(R.drawable.about_vertical_dividing_line);
        loginVerifyCodeDivideLine.setId(1001);

        rlLp=new RelativeLayout.LayoutParams(UtilsIni.getRealPixel(199),LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getCodeButton = new TextView(context);
        verifyCodeLayout.addView(getCodeButton,rlLp);
        getCodeButton.setId(1002);
        getCodeButton.setGravity(Gravity.CENTER);
        getCodeButton.setTextColor(0xffffffff);
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        getCodeButton.setText("获取验证码");
        getCodeButton.setOnTouchListener(touchListener);
        getCodeButton.setOnClickListener(clickListener);

        rlLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View verifyCodeLine = new View(context);
        verifyCodeLayout.addView(verifyCodeLine,rlLp);
        verifyCodeLine.setBackgroundResource(R.drawable.setting_line2);


        llLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        llLp.topMargin=Utils.getRealPixel(80);
        confirmButton = new RelativeLayout(context);
        contentLayout.addView(confirmButton,llLp);

        confirmButton.setOnClickListener(clickListener);
        confirmButton.setOnTouchListener(touchListener);
        confirmButton.setBackgroundResource(R.drawable.about_button);

        rlLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmText = new TextView(context);
        confirmButton.addView(confirmText,rlLp);
        confirmText.setText("确定");
        confirmText.setTextSize(16);
        confirmText.setTextColor(0xff8EB69A);
    }

    /**
     * Call this with the user's present number before the page is used; null is shown as empty and
     * also never equals a typed number.
     */
    public void setEffectData(String phone) {
        this.currentPhone = phone;
        currentPhoneText.setText(phone != null ? phone : "");
    }

    /**
     * Shared by both inputs: losing focus clears their compound drawables, gaining focus has the
     * field rebuild them through updateDrawable.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (v instanceof EditTextWithDel) {
                    ((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                if (v instanceof EditTextWithDel) {
                    ((EditTextWithDel) v).updateDrawable();
                }
            }
        }
    };

    /**
     * Called by the country page with the chosen name and dialling code; the new code is used by
     * later code requests and confirms, not by ones already sent.
     */
    private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
        @Override
        public void onCountrySelected(String name, String code) {
            countryName.setText(name);
            areaCode = code;
            areaCodeText.setText("+" + areaCode);
        }
    };

    /**
     * One listener for all four tappable views, told apart by identity; each branch hides the
     * keyboard first.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == backButton) {
                Utils.hideKeyboard(context, getApplicationWindowToken());
                MainActivity.activity.onBackPressed();
            } else if (v == confirmButton) {
                Utils.hideKeyboard(context, getApplicationWindowToken());
                // The number is trimmed and every space removed, so " 138 0013 8000 " becomes
                // "13800138000"; the code below is taken as typed.
                String phone = phoneInput.getText().toString().trim();
                phone = phone.replace(" ", "");
                if (phone.length() == 0) {
                    ToastUtils.showToast(getContext(), "请输入手机号！");
                    return;
                }
                String code = verifyCodeInput.getText().toString();
                if (code.length() == 0) {
                    ToastUtils.showToast(getContext(), "请填写验证码！");
                    return;
                }
                // The current areaCode is passed as a value here, so the chain that follows keeps
                // it even if the user picks another country meanwhile.
                verifyCodeThenUpdate(phone, code,areaCode);
            }else if (v == getCodeButton) {
                Utils.hideKeyboard(context, getApplicationWindowToken());
                // Taps while a request is pending or the countdown runs are ignored; the flag is
                // cleared here before the request and set again only on failure or when the
                // countdown ends.
                if (canRequestCode) {
                    String phone = phoneInput.getText().toString().trim();
                    phone = phone.replace(" ", "");
                    if (phone.length() == 0) {
                        Toast toast = Toast.makeText(getContext(), "请输入手机号！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else if(phone.equals(currentPhone)){
                        ToastUtils.showToast(getContext(), "新更改的手机号和不能和当前的手机号相同！");
                        return;
                    }
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        canRequestCode = false;
                        getCodeButton.setFocusable(false);
                        requestVerifyCode(phone,areaCode);
                    } else {
                        ToastUtils.showToast(getContext(), "无网络连接");
                    }
                }
            }else if(v==countryButton){
                // The country page gets its own mutable copy of the left image, since this page
                // may recycle the original on back or close; once recycled, the field is null and
                // the page gets null.
                countryPage = new ChooseCountryAreaCodePage(context, leftBitmap != null ? leftBitmap.copy(Bitmap.Config.ARGB_8888,true) : null);
                countryPage.setCountryAreaCodeListener(countryListener);
                Utils.hideKeyboard(context, getApplicationWindowToken());
                MainActivity.activity.showPopPage(countryPage);
            }
        }
    };

    /**
     * Dims a tapped view to half opacity on press and restores it on release; returning false lets
     * the click listener still receive the tap.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5F);
                } else if (v == confirmButton) {
                    confirmButton.setAlpha(0.5F);
                } else if(v==countryButton){
                    countryButton.setAlpha(0.5F);
                } else if(v == getCodeButton){
                    getCodeButton.setAlpha(0.5F);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1.0F);
                } else if (v == confirmButton) {
                    confirmButton.setAlpha(1.0F);
                } else if(v==countryButton){
                    countryButton.setAlpha(1.0F);
                }  else if(v == getCodeButton){
                    getCodeButton.setAlpha(1.0F);

                }
            }

            return false;
        }
    };

    /**
     * Gate for the get-code button, shared by the click listener, the countdown and the request
     * callback.
     */
    private boolean canRequestCode = true;
    /**
     * Counts 60 seconds in one-second ticks; it is started only after the server accepts a code
     * request and cancelled in onClose.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            canRequestCode = false;
            // Whole seconds left, with integer division rounding down: 45300 ms shows "45s重新获取".
            getCodeButton.setText((millisUntilFinished / 1000) + "s重新获取");
        }

        @Override
        public void onFinish() {
            canRequestCode = true;
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新获取");
        }
    };
    /**
     * Handler tied to the main looper, handed to each request helper along with the callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RequestTask requestTask = null;

    /**
     * Sends the code request with the "mobile" type and keeps the task so onClose can cancel it;
     * the callback clears it.
     */
    private void requestVerifyCode(String phone, String pocoArea) {
        getCodeButton.setText("正在获取...");
        requestTask = VerifyCodeHelper.getVerifyCodeTask(pocoArea, phone, "mobile", handler, new RequestCallback<VerifyCodeInfo>() {
            @Override
            public void onResult(VerifyCodeInfo info) {
                requestTask = null;
                String msg;
                if (info != null) {
                    // Code 0 counts as sent and starts the countdown, which keeps the button
                    // locked; any other code shows the server's notice and unlocks the button at
                    // once.
                    switch (info.mCode) {
                        case 0:
                            msg = "验证码发送成功";
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            break;
                        default:
                            msg = info.mNotice;
                            getCodeButton.setText("重新获取");
                            canRequestCode = true;
                            break;
                    }
                } else {
                    msg = "获取验证码失败，网络异常";
                    getCodeButton.setText("重新获取");
                    canRequestCode = true;
                }
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    /**
     * At most one loading dialog is held; each step dismisses the previous one before showing a
     * new one.
     */
    private LoadingDialogV1 loadingDialog;

    /**
     * First of the two confirm steps: checks the typed code against the server, and only on code 0
     * moves on to updatePhone.
     */
    private void verifyCodeThenUpdate(final String phone, String code,final String areaCode) {
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");
        VerifyCodeHelper.checkVerifyCodeAsync(areaCode, phone, code, "mobile", handler, new RequestCallback<VerifyCodeInfo>() {
            @Override
            public void onResult(VerifyCodeInfo info) {
                dismissLoading();
                String msg;
                if (info != null) {
                    switch (info.mCode) {
                        case 0:
                            // Passes the stored uid, area and phone as the old values plus the
                            // newly entered area and number; returning here skips the toast, since
                            // updatePhone reports its own result.
                            updatePhone(Configure.getPocoUid(), Configure.getPocoArea(), Configure.getPocoPhone(), areaCode,phone);
                            return;
                        default:
                            msg = info.mNotice;
                    }
                } else {
                    msg = "校验失败,网络异常";
                }
                ToastUtils.showToast(getContext(), msg);

            }
        });
    }

    /**
     * Closes and drops the held dialog; calling it with no dialog does nothing, so every step can
     * call it freely.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Second confirm step: asks the server to change the number using the stored access token,
     * with a fresh loading dialog shown meanwhile.
     */
    private void updatePhone(String uid, final String pocoArea, final String oldPhone, final String countryCode, final String phone) {
        dismissLoading();
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.showWithMessage("请稍后...");
        LoginBiz.changePhoneNumberAsync(uid, Configure.getPocoAccessToken(), countryCode, phone, pocoArea, oldPhone, true, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                dismissLoading();
                if (result != null) {
                    if (result.mCode == 0) {
                        // The new area, country name and number are written to the stored settings
                        // and saved before the caller is told, so later reads of Configure already
                        // see them.
                        Configure.setPocoArea(countryCode);
                        Configure.setPocoAreaName(countryName.getText().toString());
                        Configure.setPocoPhone(phone);
                        Configure.saveConfig(getContext());
                        currentPhone = phone;
                        // The caller gets the new number, the areaCode field's current value and
                        // the country name shown now; callBack is read without a null test, so it
                        // must be set before a change can succeed.
                        callBack.onPhoneEdited(currentPhone,areaCode,countryName.getText().toString());
                        MainActivity.activity.closePopPage(UserPhoneEditPage2.this);
                    } else {
                        ToastUtils.showToast(getContext(), result.mNotice);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "更改手机号失败，网络异常");
                }
            }
        });
    }

    /**
     * Receiver of the successful change, set through setEditPhoneCallBack; the page stores it and
     * calls it only after the server confirms the change.
     */
    private EditPhoneCallBack callBack = null;

    /**
     * 提供修改手机号成功和其他数据给调用者（回调）
     */
    public void setEditPhoneCallBack(EditPhoneCallBack callBack) {
        this.callBack = callBack;
    }

    public interface EditPhoneCallBack {
        void onPhoneEdited(String phone, String areaCode, String areaName);
    }

    /**
     * Recycles each side bitmap once and nulls the field; the isRecycled test and the null check
     * make a repeat call from both onBack and onClose harmless.
     */
    private void recycleBitmaps() {
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    @Override
    public boolean onBack() {
        recycleBitmaps();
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
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onClose() {
        // A pending code request and the countdown are cancelled when the page closes, and the
        // side bitmaps are freed.
        if(requestTask != null){
            requestTask.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Cleared after cancelling so a later onClose does not cancel the same task twice.
        requestTask = null;
        recycleBitmaps();
    }

    @Override
    public void onRestore() {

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
}
