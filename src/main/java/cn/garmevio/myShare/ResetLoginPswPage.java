/*
 * Builds, entirely in code, a screen where the user picks a country code, enters a phone number,
 * requests an SMS code and submits it to begin resetting a login password. Construction runs
 * initViews, which stacks rows in a vertical container and wires a shared touch listener and click
 * listener. Text watchers on both inputs enable the confirm button only while both fields hold
 * text. The get-code button sends a request through VerifyCodeHelper; on success it starts a
 * 60-second countdown that gates further requests through canRequestCode. Confirming checks the
 * code remotely and, on success, stores phone and code, opens ResetPswPage and closes this page,
 * while onClose cancels pending work and recycles the tinted background.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.VerifyCodeInfo;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class ResetLoginPswPage extends RelativeLayout implements IPage {

	/**
	 * Created in checkVerifyCode and cleared by dismissLoadingDialog, so at most one loading
	 * dialog is tracked at a time.
	 */
	private LoadingDialogV1 loadingDialog;
	/**
	 * This field and verifyCode below are filled only when checkVerifyCode gets code 0, just
	 * before openResetPswPage reads them to pass on to ResetPswPage.
	 */
	private String phone;
	private String verifyCode;
	/**
	 * Not used by this page itself; it is only handed to ResetPswPage in openResetPswPage.
	 */
	private OnShareLoginListener loginListener;
	/**
	 * Decoded at one-eighth of the screen size and tinted in initViews. It is also given to the
	 * country picker and copied for dialogs, and it is recycled in onClose.
	 */
	private Bitmap blurredBackground; // 模糊背景图
	/**
	 * Its width is replaced by the country label's measured width in the pre-draw listener, so the
	 * phone input starts in the same column as the country button.
	 */
	private RelativeLayout countryCodeContainer; // 国家码容器
	private RelativeLayout codeIconContainer; // 验证码图标容器
	private ChooseCountryAreaCodePage countryAreaCodePage;
	private int topBarHeight = UtilsIni.getRealPixel(74); // 顶部栏高度(px值)
	private RelativeLayout topBar; // 顶部栏(返回按钮)
	private ImageView backButton; // 返回按钮
	private LinearLayout contentLayout; // 内容容器
	private RelativeLayout countryRow; // 国家/地区行
	private TextView countryLabel; // 国家/地区标签
	private RelativeLayout countryButton; // 国家选择按钮
	private TextView countryNameText; // 国家名称文本
	private ImageView countryArrow; // 国家选择箭头
	private String countryCode = "86"; // 默认国家码
	/**
	 * Receives the picker's choice and updates three things: the shown country name, the code sent
	 * with requests, and the "+code" prefix. For example, code "852" shows "+852".
	 */
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener countryCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
		@Override
		public void onCountrySelected(String countryName, String code) {
			countryNameText.setText(countryName);
			countryCode = code;
			countryCodeText.setText("+" + code);
		}
	};

	private RelativeLayout phoneRow; // 手机号输入行
	private ImageView phoneIcon; // 手机图标
	private TextView countryCodeText; // 国家码文本
	private EditTextWithDel phoneInput; // 手机号输入框
	private ImageView phoneBottomLine; // 手机号输入框底部线

	private RelativeLayout codeRow; // 验证码输入行
	private ImageView codeIcon; // 验证码图标
	private EditTextWithDel codeInput; // 验证码输入框
	private ImageView codeDivider; // 验证码分隔线
	private TextView getCodeButton; // 获取验证码按钮
	private ImageView codeBottomLine; // 验证码底部线

	private TextView okButton; // 确定按钮
	private Drawable btnBgDrawable;
	private Drawable btnBgHoverDrawable;

	// 按下时半透明的触控反馈
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v == backButton) {
					backButton.setAlpha(0.5f);
				} else if (v == countryButton) {
					countryButton.setAlpha(0.5f);
				} else if (v == getCodeButton) {
					getCodeButton.setAlpha(0.5f);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v == backButton) {
					backButton.setAlpha(1f);
				} else if (v == countryButton) {
					countryButton.setAlpha(1f);
				} else if (v == getCodeButton) {
					getCodeButton.setAlpha(1f);
				}
			}
			return false;
		}
	};

	/**
	 * One click handler is shared by the back, country, get-code and confirm views.
	 * NoDoubleClickListener filters repeated taps before onValidClick runs.
	 */
	private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onValidClick(View v) {
			if (v == backButton) {
				hideKeyboard();
				MainActivity.activity.onBackPressed();
			} else if (v == countryButton) {
				// A new picker is created on each tap and shown as a pop page over this one, with
				// the tinted background passed in.
				countryAreaCodePage = new ChooseCountryAreaCodePage(getContext(), blurredBackground);
				countryAreaCodePage.setCountryAreaCodeListener(countryCodeListener);
				hideKeyboard();
				MainActivity.activity.showPopPage(countryAreaCodePage);
			} else if (v == okButton) {
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				// Spaces are removed after trimming, so " 138 0000 " becomes "1380000". An empty
				// result stops with a dialog before any request is sent.
				String phone = phoneInput.getText().toString().trim();// 手机号
				phone = phone.replace(" ", ""); // 去除空格
				if (phone.length() == 0) {
					// This dialog uses a fresh capture of the activity, not the tinted background
					// used by the get-code branch.
					Bitmap bitmap = Utils.captureActivityBitmap((Activity) getContext());
					CustomDialog dialog = new CustomDialog(getContext(), bitmap, "请输入手机号！",
							null, "确定", null);
					MainActivity.activity.showPopPage(dialog);
					return;
				} else {
					// The code is used as typed, without trimming.
					String verifyCode = codeInput.getText().toString();//验证码
					// Only emptiness is checked here. Correctness is left to the server check, and
					// length is already capped at six by the input.
					if (verifyCode.length() != 0) {
						checkVerifyCode(phone, verifyCode, countryCode);
					} else {
						ToastUtils.showToast(ResetLoginPswPage.this.getContext(), "请填写验证码");
						return;
					}
				}
			} else if (v == getCodeButton) {
				hideKeyboard();
				// canRequestCode is false while a request is pending or the countdown runs, so
				// taps during that time do nothing.
				if (canRequestCode) {
					String phone = phoneInput.getText().toString().trim();// 手机号
					phone = phone.replace(" ", ""); // 去除空格
					if (phone.length() == 0) {
						// The dialog gets a mutable copy of the background, or null if no
						// background was decoded.
						CustomDialog dialog = new CustomDialog(ResetLoginPswPage.this.getContext(), blurredBackground != null ? blurredBackground.copy(Bitmap.Config.ARGB_8888, true) : null, "请输入手机号！",
								null, "确定", null);
						MainActivity.activity.showPopPage(dialog);
						return;
					} else {
						// The flag is cleared before sending so a second tap cannot start a
						// parallel request. requestVerifyCode sets it back on any failure, and the
						// countdown's onFinish sets it back after a success.
						canRequestCode = false;
						getCodeButton.setFocusable(false); // 禁止重新获取验证码焦点
						requestVerifyCode(phone, countryCode);
					}
				}
			}
		}
	};

	private boolean canRequestCode = true; // 获取验证码的开关

	/**
	 * Counts 60 seconds in one-second ticks; for example, millisUntilFinished 42000 shows
	 * "42s重新获取". It is started only after the server reports the code was sent.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			canRequestCode = false;
			getCodeButton.setText(millisUntilFinished / 1000 + "s重新获取");
		}

		@Override
		public void onFinish() {
			// Re-opens requests and restores the label once the minute ends.
			canRequestCode = true;
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新获取");
		}
	};

	/**
	 * Main-looper handler passed to VerifyCodeHelper with each request.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only while a code request is in flight, so onClose can cancel it; the result callback
	 * clears it.
	 */
	private RequestTask verifyRequestTask = null;

	/**
	 * All three constructors build the whole view tree immediately through initViews.
	 */
	public ResetLoginPswPage(Context context) {
		super(context);
		initViews();
	}

	public ResetLoginPswPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ResetLoginPswPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Builds the view tree top-down and starts the statistics page that onClose ends. The order
	 * matters because later layout rules, the pre-draw listener and the watchers refer to ids and
	 * fields set earlier.
	 */
	public void initViews() {
		ThirdStatistics.startPage(getContext(), "忘记密码");

		// ========== 背景 ==========
		Bitmap source = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
		// The source is decoded small and tinted; the result becomes this view's background. The
		// source is then recycled, since only blurredBackground is kept.
		if (source != null && !source.isRecycled()) {
			blurredBackground = Utils.tintBitmap(source, 0xff7f9382, 0x807f9382);
			if (blurredBackground != null) {
				setBackgroundDrawable(new BitmapDrawable(blurredBackground));
			}
			if (source != null && !source.isRecycled()) {
				source.recycle();
			}
		}

		// ========== 顶部栏(返回按钮) ==========
		LayoutParams topBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		topBarParams.addRule(ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(getContext());
		// Id 1 lets the content container be placed with BELOW 1.
		topBar.setId(1);
		addView(topBar, topBarParams);
		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		LayoutParams params8 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params8.addRule(ALIGN_PARENT_LEFT);
		params8.addRule(CENTER_VERTICAL);
		params8.leftMargin = UtilsIni.getRealPixel(10);
		backButton.setLayoutParams(params8);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		topBar.addView(backButton);

		// ========== 内容容器 ==========
		LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The content column is inset 71 units on each side and sits 111 units below the top bar.
		contentParams.leftMargin = UtilsIni.getRealPixel(71);
		contentParams.rightMargin = UtilsIni.getRealPixel(71);
		contentParams.addRule(BELOW, 1);
		contentParams.addRule(CENTER_HORIZONTAL);
		contentParams.topMargin = UtilsIni.getRealPixel(111);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, contentParams);

		// ========== 国家/地区行 ==========
		LinearLayout.LayoutParams countryRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		countryRow = new RelativeLayout(getContext());
		contentLayout.addView(countryRow, countryRowParams);

		// 国家/地区标签 "国家/地区"
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		countryLabel = new TextView(getContext());
		countryRow.addView(countryLabel, params);
		countryLabel.setText("国家/地区");
		countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryLabel.setTextColor(Color.WHITE);
		// RelativeLayout resolves rule ids only among children of the same row. Each row therefore
		// uses 1001 and 1002 for its own left and right anchors.
		countryLabel.setId(1001);
		// After the first layout pass, sets the phone and code rows' left containers to the
		// label's measured width so all three inputs line up in one column. The listener removes
		// itself so it runs once, and returns false to skip that frame so it redraws with the new
		// widths.
		countryLabel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				countryLabel.getViewTreeObserver().removeOnPreDrawListener(this);
				int width = countryLabel.getMeasuredWidth();
				ViewGroup.LayoutParams layoutParams = countryCodeContainer.getLayoutParams();
				layoutParams.width = width;
				countryCodeContainer.setLayoutParams(layoutParams);
				ViewGroup.LayoutParams layoutParams2 = codeIconContainer.getLayoutParams();
				layoutParams2.width = width;
				codeIconContainer.setLayoutParams(layoutParams2);
				return false;
			}
		});


		//国家/地区 选择按钮
		LayoutParams countryButtonParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Anchored right of the label (1001) with a 60-unit gap, the same gap the inputs below
		// use.
		countryButtonParams.addRule(RelativeLayout.RIGHT_OF, 1001);
		countryButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		countryButtonParams.leftMargin = UtilsIni.getRealPixel(60);
		countryButton = new RelativeLayout(getContext());
		countryRow.addView(countryButton, countryButtonParams);
		countryButton.setId(1002);
		countryButton.setOnClickListener(clickListener);
		countryButton.setOnTouchListener(touchListener);

		// 国家名称文本
		LayoutParams layoutParams1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(ALIGN_PARENT_LEFT);
		layoutParams1.addRule(CENTER_VERTICAL);
		countryNameText = new TextView(getContext());
		countryButton.addView(countryNameText, layoutParams1);
		countryNameText.setText("中国");
		countryNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryNameText.setSingleLine();
		countryNameText.setTextColor(Color.WHITE);

		// 国家选择箭头
		LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(CENTER_VERTICAL);
		layoutParams2.rightMargin = UtilsIni.getRealPixel(10);
		countryArrow = new ImageView(getContext());
		countryButton.addView(countryArrow, layoutParams2);
		countryArrow.setBackgroundResource(R.drawable.login_choose_country_arrow);

		// 国家/地区行底部线
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		layoutParams3.addRule(ALIGN_PARENT_BOTTOM);
		View divider = new View(getContext());
		countryRow.addView(divider, layoutParams3);
		divider.setBackgroundResource(R.drawable.login_edit_bottom_line);
		// ========== 手机号输入行 ==========
		LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		phoneRow = new RelativeLayout(getContext());
		contentLayout.addView(phoneRow, phoneRowParams);

		// WRAP_CONTENT is later replaced by the country label's width in the pre-draw listener.
		LayoutParams params2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		countryCodeContainer = new RelativeLayout(getContext());
		phoneRow.addView(countryCodeContainer, params2);
		// Id 1002 within phoneRow, so the phone input's RIGHT_OF 1002 rule points at this
		// container.
		countryCodeContainer.setId(1002);

		LayoutParams phoneIconParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		phoneIconParams.addRule(CENTER_VERTICAL);
		phoneIconParams.addRule(ALIGN_PARENT_LEFT);
		phoneIcon = new ImageView(getContext());
		phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		phoneIcon.setImageResource(R.drawable.login_user_phone);
		countryCodeContainer.addView(phoneIcon, phoneIconParams);
		phoneIcon.setId(1000);

		LayoutParams params3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(ALIGN_PARENT_RIGHT);
		params3.addRule(CENTER_VERTICAL);
		countryCodeText = new TextView(getContext());
		countryCodeContainer.addView(countryCodeText, params3);
		countryCodeText.setText("+" + countryCode);
		countryCodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		countryCodeText.setTextColor(Color.WHITE);

		// 手机号输入框
		LayoutParams params4 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params4.leftMargin = UtilsIni.getRealPixel(60);
		params4.addRule(RIGHT_OF, 1002);
		phoneInput = new EditTextWithDel(getContext(), LayoutParams.MATCH_PARENT, R.drawable.login_edit_delete);
		phoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		phoneInput.setBackgroundColor(Color.TRANSPARENT);
		phoneInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		phoneInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		// Integer.MAX_VALUE is 0x7FFFFFFF, which is white with alpha 0x7F.
		phoneInput.setHintTextColor(Integer.MAX_VALUE); // 半透明白色
		phoneInput.setHint("请输入手机号码");
		phoneInput.setSingleLine();
		// Numeric keyboard only; spaces are still stripped before the number is used.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setCursorDrawable(R.drawable.color_cursor);
		phoneRow.addView(phoneInput, params4);
		// Hides the delete icon when focus leaves and lets updateDrawable restore it when focus
		// returns.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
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
		});
		// Enables the confirm button with a normal/pressed selector only while both inputs are
		// non-empty. Otherwise the button is disabled and shows the hover drawable in every state.
		// Both callbacks apply the same rule, and the null checks cover text changes before
		// okButton, which is created last in initViews, exists.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (okButton != null && codeInput != null) {
					if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgDrawable, btnBgHoverDrawable));
					} else {
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHoverDrawable, btnBgHoverDrawable));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("LoginPage", "centerTelInput.afterTextChanged");
				if (okButton != null && codeInput != null) {
					if (s.toString().length() > 0 && codeInput.getText().toString().length() > 0) {
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgDrawable, btnBgHoverDrawable));
					} else {
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHoverDrawable, btnBgHoverDrawable));
					}
				}
			}
		});

		LayoutParams params12 = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		params12.addRule(ALIGN_PARENT_BOTTOM);
		phoneBottomLine = new ImageView(getContext());
		phoneBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
		phoneBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
		phoneRow.addView(phoneBottomLine, params12);

		// ========== 验证码输入行 ==========
		LinearLayout.LayoutParams codeRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		// The bottom margin separates the code row from the confirm button.
		codeRowParams.bottomMargin = UtilsIni.getRealPixel(60);
		codeRow = new RelativeLayout(getContext());
		contentLayout.addView(codeRow, codeRowParams);

		RelativeLayout.LayoutParams codeIconContainerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		codeIconContainer = new RelativeLayout(getContext());
		codeRow.addView(codeIconContainer, codeIconContainerParams);
		codeIconContainer.setId(1003);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		codeIcon = new ImageView(getContext());
		codeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		codeIcon.setImageResource(R.drawable.login_identifying_code);
		codeIconContainer.addView(codeIcon, params6);

		// 验证码输入框
		RelativeLayout.LayoutParams codeInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// In codeRow, the input sits between the icon container (1003) and the view with id 1002,
		// which here is codeDivider. countryButton.getId() only supplies the number.
		codeInputParams.addRule(RelativeLayout.RIGHT_OF, codeIconContainer.getId());
		codeInputParams.leftMargin = UtilsIni.getRealPixel(60);
		codeInputParams.addRule(RelativeLayout.LEFT_OF, countryButton.getId());
		codeInput = new EditTextWithDel(getContext(), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		codeInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
		codeInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		codeInput.setHintTextColor(Integer.MAX_VALUE); // 半透明白色
		codeInput.setHint("验证码");
		codeInput.setSingleLine();
		// The code input is capped at six characters by EditTextWithDel.
		codeInput.setMaxLengthLimit(6);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setCursorDrawable(R.drawable.color_cursor);
		codeRow.addView(codeInput, codeInputParams);
		codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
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
		});
		// Mirrors the phone watcher with the inputs swapped, so a change in either field re-checks
		// the same both-non-empty rule.
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (okButton != null && phoneInput != null) {
					if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
						Log.d("LoginPage",
								"centerVerificationcodeInput. centerOkLogin.setEnabled(true);");
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgDrawable, btnBgHoverDrawable));
					} else {
						Log.d("LoginPage",
								"centerVerificationcodeInput. centerOkLogin.setEnabled(false);");
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHoverDrawable, btnBgHoverDrawable));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (okButton != null && phoneInput != null) {
					if (phoneInput.getText().toString().length() > 0 && s.toString().length() > 0) {
						okButton.setEnabled(true);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgDrawable, btnBgHoverDrawable));
					} else {
						okButton.setEnabled(false);
						okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHoverDrawable, btnBgHoverDrawable));
					}
				}
			}
		});

		// 验证码分隔线
		LayoutParams params9 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// LEFT_OF 1001 resolves to getCodeButton, which takes id 1001 in this row, so the divider
		// sits just left of the button.
		params9.addRule(RelativeLayout.LEFT_OF, countryLabel.getId());
		params9.addRule(RelativeLayout.CENTER_VERTICAL);
		params9.rightMargin = UtilsIni.getRealPixel(17);
		codeDivider = new ImageView(getContext());
		codeDivider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		codeDivider.setImageResource(R.drawable.login_edit_text_cursor);
		// Takes id 1002 so the code input's LEFT_OF rule points at this divider.
		codeDivider.setId(countryButton.getId());
		codeRow.addView(codeDivider, params9);

		// 获取验证码按钮
		LayoutParams getCodeButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		getCodeButton = new TextView(getContext());
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextColor(Color.rgb(255, 255, 255));
		getCodeButton.setText("获取验证码");
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Takes id 1001 so the divider's LEFT_OF rule resolves to this button.
		getCodeButton.setId(countryLabel.getId());
		getCodeButton.setOnClickListener(clickListener);
		getCodeButton.setOnTouchListener(touchListener);
		codeRow.addView(getCodeButton, getCodeButtonParams);

		LayoutParams layoutParams5 = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		layoutParams5.addRule(ALIGN_PARENT_BOTTOM);
		codeBottomLine = new ImageView(getContext());
		codeBottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
		codeBottomLine.setImageResource(R.drawable.login_edit_bottom_line);
		codeRow.addView(codeBottomLine, layoutParams5);


		// ========== 确定按钮 ==========
		LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		okButton = new TextView(getContext());
		okButton.setGravity(Gravity.CENTER);
		okButton.setText("确定");
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		okButton.setTextColor(0xff8eb89a);
		// Starts disabled, with the hover drawable for both states, until the watchers see text in
		// both inputs.
		okButton.setEnabled(false);
		btnBgDrawable = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		btnBgHoverDrawable = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		okButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnBgHoverDrawable, btnBgHoverDrawable));
		okButton.setOnClickListener(clickListener);
		contentLayout.addView(okButton, okButtonParams);
	}

	/**
	 * 请求验证码
	 *
	 * @param phone
	 */
	private void requestVerifyCode(String phone, String countryCode) {
		Utils.hideKeyboard(getContext(), getApplicationWindowToken());
		// The label keeps this text until the callback replaces it with the countdown or "重新获取".
		getCodeButton.setText("正在获取...");
		// Sends the request with purpose "find" and the chosen country code. Outcomes: code 0
		// starts the countdown and toasts success; 10101 shows a not-registered dialog; any other
		// code toasts the server notice; null toasts a network error. Every non-zero or null
		// outcome relabels the button and sets canRequestCode back to true.
		verifyRequestTask = VerifyCodeHelper.getVerifyCodeTask(countryCode, phone, "find", mainHandler,
				new RequestCallback<VerifyCodeInfo>() {
					@Override
					public void onResult(VerifyCodeInfo info) {
						// Cleared first so onClose does not try to cancel a finished task.
						verifyRequestTask = null;
						String notice = null;
						if (info != null) {
							switch (info.mCode) {
								case 0:
									notice = "验证码发送成功";
									// The null check covers a result that arrives after onClose
									// has cleared the timer.
									if (countDownTimer != null) {
										countDownTimer.start();
									}
									break;
								case 10101:
									CustomDialog dialog = new CustomDialog(ResetLoginPswPage.this.getContext(), blurredBackground != null ? blurredBackground.copy(Bitmap.Config.ARGB_8888, true) : null, "该手机还未注册。请重新输入！",
											null, "确定", null);
									MainActivity.activity.showPopPage(dialog);
									getCodeButton.setText("重新获取");
									canRequestCode = true;
									// Returns before the toast, so this case shows only the
									// dialog.
									return;
								default:
									notice = info.mNotice;
									getCodeButton.setText("重新获取");
									canRequestCode = true;
									break;
							}
						} else {
							notice = "获取验证码失败，网络异常";
							getCodeButton.setText("重新获取");
							canRequestCode = true;
						}

						ToastUtils.showToast(getContext(), notice);
					}
				});
	}

	/**
	 * Shows a loading dialog, then asks the server to check the code for purpose "find". On code 0
	 * it saves phone and code and moves to the reset page; otherwise it toasts the server notice
	 * or a network error. Any earlier dialog is dismissed first so the field never loses track of
	 * one still showing.
	 */
	private void checkVerifyCode(final String phone, final String verifyCode, String countryCode) {
		dismissLoadingDialog();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.showWithMessage("请稍后...");
		VerifyCodeHelper.checkVerifyCodeAsync(countryCode, phone, verifyCode, "find", mainHandler,
				new RequestCallback<VerifyCodeInfo>() {
					@Override
					public void onResult(VerifyCodeInfo info) {
						// Dismissed before branching, so every outcome, including moving on,
						// removes the loading dialog.
						dismissLoadingDialog();
						String notice = null;
						if (info != null) {
							switch (info.mCode) {
								case 0:
									// The fields are set before openResetPswPage because it reads
									// them rather than these parameters.
									ResetLoginPswPage.this.phone = phone;
									ResetLoginPswPage.this.verifyCode = verifyCode;
									openResetPswPage();
									return;
								default:
									notice = info.mNotice;
									break;
							}
						} else {
							notice = "校验失败,网络异常";
						}

						ToastUtils.showToast(getContext(), notice);
					}
				});
	}

	/**
	 * 关闭加载框
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Passes the phone, code, country code and login listener to ResetPswPage. It shows that page
	 * tagged with its simple class name, then closes this page.
	 */
	private void openResetPswPage() {
		ResetPswPage resetPswPage = new ResetPswPage(getContext());
		resetPswPage.setResetInfo(phone, verifyCode, countryCode);
		resetPswPage.setOnLoginListener(loginListener);
		MainActivity.activity.showTaggedPopPage(resetPswPage, ResetPswPage.class.getSimpleName());
		MainActivity.activity.closePopPage(this);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the soft keyboard for this page's window before navigating away or sending.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	public void setOnLoginListener(OnShareLoginListener listener) {
		loginListener = listener;
	}

	/**
	 * This and the IPage callbacks after it, up to onClose, take no action and return false.
	 */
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

	public boolean onRestart() {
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
	 * Releases what the page holds: cancels an in-flight code request and the countdown, and nulls
	 * both so a late callback finds no timer to start. It then recycles the tinted background and
	 * ends the statistics page started in initViews.
	 */
	@Override
	public void onClose() {
		if (verifyRequestTask != null) {
			verifyRequestTask.cancel();
		}
		verifyRequestTask = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = null;
		// The view background and any country picker created here use this same bitmap directly,
		// while dialogs received copies.
		if (blurredBackground != null && !blurredBackground.isRecycled()) {
			blurredBackground.recycle();
			blurredBackground = null;
		}
		ThirdStatistics.endPage(getContext(), "忘记密码");
	}

	@Override
	public void onRestore() {

	}
}
