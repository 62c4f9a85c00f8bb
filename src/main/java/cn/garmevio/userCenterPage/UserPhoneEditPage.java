/*
 * Builds, entirely in code, a full-screen page where a signed-in user replaces the phone number
 * bound to the account, and drives that change through three server calls. The "get code" tap
 * checks the typed number and the network, then calls fetchVerifyCode, which starts a 60-second
 * countdown on success. The OK tap sends the typed code to checkCode, which on success calls
 * submitPhoneChange; that method saves the new area and phone in Configure, notifies the callback
 * and closes the page. canRequestCode, areaCode, currentPhone, loadingDialog and requestTask are
 * shared across these steps. Callers should call setEffectData and setEditPhoneCallBack before the
 * user reaches the final step.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

/**
 * 更换手机号页面
 */
public class UserPhoneEditPage extends RelativeLayout implements IPage {
  /**
   * Kept for building child views and for hiding the soft keyboard in the click handler.
   */
  private Context    context;
  /**
   * Optional page background; when null, SetupViews uses R.drawable.app_bg instead.
   */
  private Bitmap     background;
  private RelativeLayout    titleBar;
  private ImageView   backButton;
  private TextView    titleText;
  private ImageView   okButton;
  private TextView    tipText;
  private RelativeLayout    currentPhoneLayout;
  private TextView    currentPhoneLabel;
  private TextView    currentPhoneText;
  private LinearLayout contentLayout;
  private RelativeLayout    countryRow;
  private TextView    countryLabel;
  private RelativeLayout countryButton;
  private TextView     countryName;
  private ImageView        arrowImage;
  private RelativeLayout    phoneRow;
  private TextView areaCodeText;
  private EditTextWithDel phoneInput;
  private RelativeLayout    codeRow;
  private TextView    codeLabel;
  private EditTextWithDel codeInput;
  private TextView        getCodeText;
  private ChooseCountryAreaCodePage countryPage;
  /**
   * At most one dialog is held at a time; checkCode and submitPhoneChange call dismissLoading
   * before they replace it.
   */
  private LoadingDialogV1 loadingDialog;
  private final int requestCode = 0x70;
  /**
   * Set by setEffectData and compared with the typed number before a code is requested;
   * submitPhoneChange overwrites it after a successful change.
   */
  private String currentPhone;
  //默认区域码为中国86
  private String areaCode = "86";

  /**
   * The listener and timer fields have initializers, which Java runs after super() and before this
   * body, so they are non-null when SetupViews attaches them.
   */
  public UserPhoneEditPage(Context context, Bitmap bmp) {
    super(context);
    this.context = context;
    this.background = bmp;
    SetupViews();
  }

  /**
   * Records the page-start statistic, which is paired with endPage in onClose. It then stacks the
   * title bar, tip, current-number line and a three-row form, using the ids 997, 998 and 999 as
   * RelativeLayout BELOW anchors.
   */
  private void SetupViews() {
    ThirdStatistics.startPage(getContext(), "个人信息/设置/更换手机号");
    if (background != null) {
      setBackgroundDrawable(new BitmapDrawable(background));
    } else {
      setBackgroundResource(R.drawable.app_bg);
    }
    LayoutParams lp;
    LinearLayout.LayoutParams rowLp;
    //标题
    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    titleBar = new RelativeLayout(context);
    addView(titleBar, lp);
    titleBar.setBackgroundColor(0x33000000);
    // This id lets the tip text position itself below the title bar through the BELOW rule.
    titleBar.setId(997);
    {
      //返回键
      lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      lp.addRule(RelativeLayout.CENTER_VERTICAL);
      lp.leftMargin = Utils.dpToPx(10);
      backButton = new ImageView(context);
      backButton.setImageResource(R.drawable.music_list_back);
      backButton.setOnClickListener(clickListener);
      backButton.setOnTouchListener(touchListener);
      titleBar.addView(backButton, lp);
      //除返回键其他
      {
        //标题
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(0xffffffff);
        titleText.setText("新手机号");
        titleBar.addView(titleText, lp);
        //完成按钮
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = Utils.dpToPx(10);
        okButton = new ImageView(getContext());
        okButton.setImageResource(R.drawable.music_list_ok);
        okButton.setOnClickListener(clickListener);
        okButton.setOnTouchListener(touchListener);
        titleBar.addView(okButton, lp);
      }
    }
    //提示文本
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.BELOW, 997);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.topMargin = Utils.getRealPixel(46);
    tipText = new TextView(context);
    addView(tipText, lp);
    tipText.setText("更换手机后，下次登录使用新手机号登录");
    tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    // Integer.MAX_VALUE read as ARGB is 0x7fffffff, which is white at roughly half opacity.
    tipText.setTextColor(Integer.MAX_VALUE);
    tipText.setId(998);
    //当前手机文本
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.BELOW, 998);
    lp.topMargin = Utils.getRealPixel(23);
    currentPhoneLayout = new RelativeLayout(context);
    addView(currentPhoneLayout, lp);
    currentPhoneLayout.setId(999);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    currentPhoneLabel = new TextView(context);
    currentPhoneLayout.addView(currentPhoneLabel, lp);
    currentPhoneLabel.setText("当前手机号：");
    currentPhoneLabel.setTextColor(Integer.MAX_VALUE);
    currentPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    currentPhoneLabel.setId(900);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.RIGHT_OF, 900);
    currentPhoneText = new TextView(context);
    currentPhoneLayout.addView(currentPhoneText, lp);
    // Blank spaces fill the slot until setEffectData supplies the real number.
    currentPhoneText.setText("           ");
    currentPhoneText.setTextColor(0xffffffff);
    currentPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    //信息编辑部分
    //LinearLayout
    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.BELOW, 999);
    lp.topMargin = UtilsIni.getRealPixel(35);
    contentLayout = new LinearLayout(context);
    addView(contentLayout, lp);
    contentLayout.setBackgroundColor(0xb2ffffff);
    // Padding on the left only, so every row, including its bottom divider, is inset while still
    // reaching the right edge.
    contentLayout.setPadding(UtilsIni.getRealPixel(31), 0, 0, 0);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    {
      //国家/地区行
      rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(112));
      rowLp.weight = 1;
      countryRow = new RelativeLayout(context);
      contentLayout.addView(countryRow, rowLp);
      {
        //标签
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryLabel = new TextView(context);
        countryRow.addView(countryLabel, lp);
        countryLabel.setText("国家/地区");
        countryLabel.setTextColor(0xff535f56);
        countryLabel.setGravity(Gravity.CENTER_VERTICAL);
        countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        //选择按钮
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 200-pixel left margin matches the phone and code inputs, so the value column lines
        // up across all three rows.
        lp.leftMargin = UtilsIni.getRealPixel(200);
        countryButton = new RelativeLayout(getContext());
        countryRow.addView(countryButton, lp);
        countryButton.setOnClickListener(clickListener);
        countryButton.setOnTouchListener(touchListener);
        {
          //国家/地区名称文本
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          lp.addRule(RelativeLayout.CENTER_VERTICAL);
          countryName = new TextView(context);
          countryButton.addView(countryName, lp);
          countryName.setText("中国");
          countryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
          countryName.setSingleLine();
          countryName.setTextColor(0xff535f56);
          //箭头
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          lp.addRule(RelativeLayout.CENTER_VERTICAL);
          lp.rightMargin = UtilsIni.getRealPixel(48);
          arrowImage = new ImageView(context);
          countryButton.addView(arrowImage, lp);
          arrowImage.setBackgroundResource(R.drawable.setting_arrow);
        }
        //分割线
        {
          lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          View view = new View(context);
          countryRow.addView(view, lp);
          view.setBackgroundColor(0xffc2cbc3);
        }
      }
      //手机号码行
      rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(112));
      rowLp.weight = 1;
      phoneRow = new RelativeLayout(context);
      contentLayout.addView(phoneRow, rowLp);
      {
        //+**区号显示
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        areaCodeText = new TextView(context);
        phoneRow.addView(areaCodeText, lp);
        // Starts as "+86" from the default areaCode; countryListener rewrites it when another
        // country is picked.
        areaCodeText.setText("+" + areaCode);
        areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        areaCodeText.setTextColor(0xff535f56);
        //手机号输入
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = UtilsIni.getRealPixel(200);
        phoneInput = new EditTextWithDel(context, Color.WHITE, R.drawable.title_edit_del);
        phoneRow.addView(phoneInput, lp);
        phoneInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        phoneInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        phoneInput.setBackgroundColor(Color.TRANSPARENT);
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneInput.setTextColor(0xbf535f56);
        phoneInput.setHintTextColor(0x4c535f56);
        phoneInput.setHint("请填写新的手机号码");
        phoneInput.setSingleLine();
        phoneInput.setCursorDrawable(R.drawable.color_cursor);
        // The number input class gives a digit keypad; spaces can still arrive, for example by
        // paste, and the click handler strips them.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setOnFocusChangeListener(focusListener);

        //分割线
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View view = new View(context);
        phoneRow.addView(view, lp);
        view.setBackgroundColor(0xffc2cbc3);
      }

      //验证码行
      rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(112));
      rowLp.weight = 1;
      codeRow = new RelativeLayout(context);
      contentLayout.addView(codeRow, rowLp);
      {
        //标题
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        codeLabel = new TextView(context);
        codeRow.addView(codeLabel, lp);
        codeLabel.setText("验证码");
        codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeLabel.setTextColor(0xff535f56);
        //输入
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The input extends up to the divider with id 1001. That divider sits left of getCodeText
        // (1002), which is pinned to the right edge at 259 pixels wide. RelativeLayout resolves
        // these ids at layout time, so the views can be added after this rule.
        lp.addRule(RelativeLayout.LEFT_OF, 1001);
        lp.leftMargin = UtilsIni.getRealPixel(200);
        codeInput = new EditTextWithDel(getContext(), Color.WHITE, -1);
        codeRow.addView(codeInput, lp);
        codeInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
        codeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        codeInput.setBackgroundColor(Color.TRANSPARENT);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeInput.setTextColor(0xbf535f56);
        codeInput.setHintTextColor(0x4c535f56);
        codeInput.setHint("验证码");
        codeInput.setSingleLine();
        codeInput.setCursorDrawable(R.drawable.color_cursor);
        // Limits the code input to 6 characters.
        codeInput.setMaxLengthLimit(6);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setOnFocusChangeListener(focusListener);
        //分割线
        lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.LEFT_OF, 1002);
        lp.setMargins(0, UtilsIni.getRealPixel(11), 0, UtilsIni.getRealPixel(11));
        View view = new View(context);
        codeRow.addView(view, lp);
        view.setBackgroundColor(0xffc2cbc3);
        view.setId(1001);
        //获取验证码
        lp = new LayoutParams(UtilsIni.getRealPixel(259), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getCodeText = new TextView(context);
        codeRow.addView(getCodeText, lp);
        getCodeText.setId(1002);
        getCodeText.setGravity(Gravity.CENTER);
        getCodeText.setTextColor(0xff8eb89a);
        getCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        getCodeText.setText("获取验证码");
        getCodeText.setOnTouchListener(touchListener);
        getCodeText.setOnClickListener(clickListener);

      }
    }
  }

  /**
   * A null phone shows as an empty label but leaves currentPhone null, so the same-number check in
   * the click handler can never match.
   */
  public void setEffectData(String phone) {
    this.currentPhone = phone;
    currentPhoneText.setText(phone != null ? phone : "");
  }
  /**
   * Called only after the server confirms the change. It is dereferenced without a null check, so
   * it must be set before that point.
   */
  private EditPhoneCallBack callBack = null;

  public void setEditPhoneCallBack(EditPhoneCallBack callBack) {
    this.callBack = callBack;
  }

  /**
   * Receives the new number without its area code once the change has been saved to Configure.
   */
  public interface EditPhoneCallBack {
    void onPhoneChanged(String phone);
  }

  /**
   * Dispatches on the identity of the clicked view. Each branch hides the keyboard first, so a
   * toast or popup page is not covered.
   */
  private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override
    public void onValidClick(View v) {
      if (v == backButton) {
        Utils.hideKeyboard(context, getApplicationWindowToken());
        MainActivity.activity.onBackPressed();
      } else if (v == okButton) {
        Utils.hideKeyboard(context, getApplicationWindowToken());
        // Trims, then removes inner spaces, so " 138 0013 8000 " becomes "13800138000".
        String newPhone = phoneInput.getText().toString().trim();
        newPhone = newPhone.replace(" ", "");
        if (newPhone.length() == 0) {
          ToastUtils.showToast(getContext(), "请输入手机号！");
        } else {
          // The code text is sent as typed, without trimming. Only emptiness is checked here; the
          // server decides whether the code is valid.
          String code = codeInput.getText().toString();
          if (code.length() == 0) {
            ToastUtils.showToast(getContext(), "请填写验证码！");
          } else {
            //开始提交更改
            checkCode(newPhone, code, areaCode);
          }
        }

      } else if (v == getCodeText) {
        Utils.hideKeyboard(context, getApplicationWindowToken());
        // Stays false from the moment a request is sent until that request fails or the countdown
        // finishes, so taps in between do nothing.
        if (canRequestCode) {
          String newPhone = phoneInput.getText().toString().trim();
          newPhone = newPhone.replace(" ", "");
          if (newPhone.length() == 0) {//空白的手机号
            Toast toast = Toast.makeText(getContext(), "请输入手机号！", Toast.LENGTH_SHORT);
            toast.setGravity(128, 0, 0);
            toast.show();
          } else {
            // Compares digits only, not the area code, so an identical number under a different
            // country is still refused.
            if (newPhone.equals(currentPhone)) {
              ToastUtils.showToast(getContext(), "新更改的手机号和不能和当前的手机号相同！");
            } else {
              if (NetWorkUtils.isNetworkAvailable(getContext())) {
                // Cleared before the request is sent, so a second tap during the network call
                // cannot start another request.
                canRequestCode = false;
                getCodeText.setFocusable(false);
                fetchVerifyCode(newPhone, areaCode);
              } else {
                ToastUtils.showToast(getContext(), "无网络连接");
              }
            }
          }
        }
      } else if (v == countryButton) {
        // A new chooser is built on every tap; its listener writes back the chosen name and area
        // code.
        countryPage = new ChooseCountryAreaCodePage(getContext(), null);
        countryPage.setCountryAreaCodeListener(countryListener);
        Utils.hideKeyboard(context, getApplicationWindowToken());
        MainActivity.activity.showPopPage(countryPage);
      }
    }
  };

  /**
   * UserPhoneEditPage.this is required because the parameter shadows the field. A change here does
   * not clear the typed number or a code already requested for the old area code.
   */
  private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
    @Override
    public void onCountrySelected(String name, String areaCode) {
      countryName.setText(name);
      UserPhoneEditPage.this.areaCode = areaCode;
      areaCodeText.setText("+" + areaCode);
    }
  };

  /**
   * Dims the four tappable views to half opacity on press and restores them on release. It returns
   * false so the click listener still receives the tap.
   */
  private OnTouchListener touchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (v == backButton) {
          backButton.setAlpha(0.5f);
        } else if (v == okButton) {
          okButton.setAlpha(0.5f);
        } else if (v == countryButton) {
          countryButton.setAlpha(0.5f);
        } else if (v == getCodeText) {
          getCodeText.setAlpha(0.5f);
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (v == backButton) {
          backButton.setAlpha(1.0f);
        } else if (v == okButton) {
          okButton.setAlpha(1.0f);
        } else if (v == countryButton) {
          countryButton.setAlpha(1.0f);
        } else if (v == getCodeText) {
          getCodeText.setAlpha(1.0f);
        }
      }
      return false;
    }
  };

  /**
   * Removes the trailing drawable (the delete icon) from an input when it loses focus, and asks
   * the input to redraw it when focus returns.
   */
  View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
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

  //是否可以获取验证码
  private boolean canRequestCode = true;
  /**
   * Runs for 60 seconds with one tick per second. The tick value is milliseconds remaining, and
   * integer division turns 59400 into "59s".
   */
  private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
    @Override
    public void onTick(long l) {
      // Re-asserted on each tick, so a failure path that set the flag to true cannot reopen
      // requests while the countdown runs.
      canRequestCode = false;
      getCodeText.setText((l/1000) + "s重新获取");
    }

    @Override
    public void onFinish() {
      // Requests are allowed again only when the full minute has passed.
      canRequestCode = true;
      getCodeText.setEnabled(true);
      getCodeText.setText("重新获取");
    }
  };

  /**
   * Bound to the main looper and passed to every request helper used on this page.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Holds only the pending code-fetch task. It is cleared when the result arrives and cancelled in
   * onClose; the verify and submit calls are not stored here.
   */
  private RequestTask requestTask = null;

  /**
   * These lifecycle hooks do nothing and return false; onClose is the one hook with cleanup.
   */
  @Override
  public boolean onStart() {
    return false;
  }

  @Override
  public boolean onStop() {
    return false;
  }

  @Override
  public boolean onBack() {
    return false;
  }

  @Override
  public boolean onPause() {
    return false;
  }

  @Override
  public void onRestore() {

  }

  //获取验证码
  private void fetchVerifyCode(String newPhone, String areaCode) {
    getCodeText.setText("正在获取...");
    requestTask = VerifyCodeHelper.getVerifyCodeTask(areaCode, newPhone, "mobile", handler, new RequestCallback<VerifyCodeInfo>() {
      @Override
      public void onResult(VerifyCodeInfo result) {
        requestTask = null;
        String text;
        if (result != null) {
          switch (result.mCode) {
            case 0:
              text = "验证码发送成功";
              //开始倒计时
              if (countDownTimer != null) {
                countDownTimer.start();
              }
              break;
            default:
              text = result.mNotice;
              getCodeText.setText("重新获取");
              canRequestCode = true;
              break;
          }
        } else {
          text = "获取验证码失败，网络异常";
          getCodeText.setText("重新获取");
          canRequestCode = true;
        }
        ToastUtils.showToast(getContext(), text);
      }
    });
  }

  //修改绑定手机号，需要校验
  private void checkCode(final String phone, String captcha, final String areaCode) {
    // Clears any dialog left from an earlier attempt before showing a new one, so dialogs never
    // stack.
    dismissLoading();
    loadingDialog = new LoadingDialogV1(getContext());
    loadingDialog.showWithMessage("请稍后...");
    VerifyCodeHelper.checkVerifyCodeAsync(areaCode, phone, captcha, "mobile", handler, new RequestCallback<VerifyCodeInfo>() {
      @Override
      public void onResult(VerifyCodeInfo result) {
        dismissLoading();
        String message;
        if (result != null) {
          switch (result.mCode) {
            case 0:
              // Arguments are the user id, the stored old area and phone, then the new area and
              // phone. The early return skips the toast, and submitPhoneChange shows its own
              // dialog.
              submitPhoneChange(Configure.getPocoUid(),Configure.getPocoArea(),Configure.getPocoPhone(),areaCode, phone);
              return;
            default:
              message = result.mNotice;
              break;
          }
        } else {
          // A null result is reported as a network failure, matching the convention in
          // fetchVerifyCode.
          message = "校验失败,网络异常";
        }
        ToastUtils.showToast(getContext(), message);
      }
    });
  }

  /**
   * Dismisses the dialog and clears the reference, so the method can be called repeatedly without
   * effect.
   */
  private void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  /**
   * The old values come from the caller and the access token from Configure. The library call
   * receives the new pair before the old pair. Every result dismisses the dialog first; a non-zero
   * mCode shows the server's notice.
   */
  private void submitPhoneChange(String uid, String areaCode, String phone, final String newAreaCode, final String newPhone) {
    dismissLoading();
    loadingDialog = new LoadingDialogV1(getContext());
    loadingDialog.showWithMessage("请稍后...");
    LoginBiz.changePhoneNumberAsync(uid, Configure.getPocoAccessToken(), newAreaCode, newPhone, areaCode, phone, true, handler, new RequestCallback<BaseResponseInfo>() {
      @Override
      public void onResult(BaseResponseInfo info) {
        dismissLoading();
        if (info != null) {
          if (info.mCode == 0) {
            //更改成功
            Configure.setPocoArea(newAreaCode);
            // Stores whatever country name is on screen, which is "中国" unless the chooser has been
            // used.
            Configure.setPocoAreaName(countryName.getText().toString());
            Configure.setPocoPhone(newPhone);
            // The new values are written to Configure and saved before the callback runs, so the
            // callback sees the updated configuration.
            Configure.saveConfig(getContext());//保存配置
            currentPhone = newPhone;
            callBack.onPhoneChanged(currentPhone);
            // Closing the page leads to onClose, which stops the countdown and any pending code
            // request.
            MainActivity.activity.closePopPage(UserPhoneEditPage.this);//关闭当前页
          } else {
            ToastUtils.showToast(getContext(), info.mNotice);
          }
        } else {
          ToastUtils.showToast(getContext(), "更改手机号失败，网络异常");
        }
      }
    });
  }

  @Override
  public boolean onResume() {
    return false;
  }

  @Override
  public boolean onDestroy() {
    return false;
  }

  /**
   * Cancels the pending code fetch and the countdown, so later ticks or results do not update a
   * closed page. It also ends the statistic that SetupViews started.
   */
  @Override
  public void onClose() {
    if (requestTask != null) {
      requestTask.cancel();
    }
    requestTask = null;
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    ThirdStatistics.endPage(getContext(), "个人信息/设置/更换手机号");
  }

  /**
   * Ignores activity results, including any that carry requestCode, and returns false.
   */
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
