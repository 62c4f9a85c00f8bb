/*
 * Builds the first step of a password reset as a view created entirely in code: a top bar with
 * cancel and commit buttons, above rows for country/region, phone number and verification code. A
 * caller fills in the phone, area code, country name and background through setEffectData, and the
 * phone field itself takes no typing. Tapping the get-code text runs getVerityCode on a worker
 * thread, which checks the account first and only then asks for a code. Every outcome is posted
 * back through mHandler to the main looper, where it either starts the 60-second countdown in
 * mtimer or restores the button. Tapping commit sends the phone and typed code through
 * checkVerityCode in the same way, and a correct answer with a user id opens
 * UserResetPswCommitPage before this page closes itself. The flag isTimerDone, shared by the click
 * handler, the posted runnables and the timer, decides whether the get-code text responds.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garmevio.httpService.ResultMessage;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.log.PLog;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseCountryAreaCodePage;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class UserResetPswPage extends RelativeLayout implements IPage
{
	/**
	 * Height of each of the three rows, passed through UtilsIni.getRealPixel3 rather than used
	 * directly as pixels.
	 */
	private final int ITEMHEIGHT = 112;

	ImageView mCancelBtn;
	ImageView mCommitBtn;

	private LinearLayout mLlContain;

	private RelativeLayout mRlCountryAreaCode;
	private TextView mCountryTitle;
	RelativeLayout mRlTo;
	TextView mCountryName;
	private ImageView mToCountryAreaCodePage;
	private RelativeLayout mRlPhone;
	TextView mAreaCode;
	EditTextWithDel mTelPhoneInput;
	private RelativeLayout mRlVerificationCode;
	private TextView mVerificationCodeTitle;
	EditTextWithDel mVerificationCode;
	TextView mGetVerificationCode;

	/**
	 * Area code without the plus sign; getVerityCode sends it as zone_num, while mAreaCode shows
	 * it with a leading "+", initially "+86". setEffectData and mCountryAreaCodeListener replace
	 * it.
	 */
	String mAreaCodeNum = "86";

	private Context mContext;
	private Bitmap mBgBmp;
	private TextView mCenterText;
	private RelativeLayout mTopTabFr;
	private ChooseCountryAreaCodePage mChooseCountryAreaCodePage;

	/**
	 * Field initializers run before this body, including the listeners, mtimer and mHandler
	 * declared further down, so initUI can already attach them to the views it creates.
	 */
	public UserResetPswPage(Context context)
	{
		super(context);
		mContext = context;
		initUI();
	}

	public UserResetPswPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initUI();
	}

	/**
	 * Both input fields share this listener. While an EditTextWithDel lacks focus its compound
	 * drawables are cleared, and they are restored through setDrawable when it gains focus, so
	 * only the focused field shows them.
	 */
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus == false)
			{
				if(v instanceof EditTextWithDel)
					((EditTextWithDel)v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else
			{
				if(v instanceof EditTextWithDel)
					((EditTextWithDel)v).setDrawable();
			}
		}
	};

	/**
	 * One handler serves cancel, commit and the get-code text. NoDoubleClickListener delivers taps
	 * through onNoDoubleClick, and the views are told apart by identity.
	 */
	private NoDoubleClickListener mOnClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			if(v == mCancelBtn)
			{
				hideKeyboard();
				MainActivity.mActivity.onBackPressed();
			}
			else if(v == mCommitBtn)
			{
				hideKeyboard();
				// Spaces are removed after trimming, so an input such as "138 0000 0000" becomes
				// "13800000000", and a field holding only spaces counts as empty.
				String phone = mTelPhoneInput.getText().toString().trim();
				phone = phone.replace(" ", "");
				if(phone.length() == 0)
				{
					ToastUtils.showToastVeritical(getContext(), "请正确填写手机号码");
				}
				else
				{
					// The code is not trimmed, so a field holding only spaces passes this check
					// and is sent as typed.
					String vcode = mVerificationCode.getText().toString();
					if(vcode.length() == 0)
					{
						ToastUtils.showToastVeritical(getContext(), "请填写验证码");
					}
					else
					{
						// CountDownTimer.cancel() does not run onFinish, so isTimerDone and the
						// button text are reset here.
						if(isTimerDone == false)
						{
							mtimer.cancel();
							isTimerDone = true;
							mGetVerificationCode.setText("重新获取");
						}

						checkVerityCode(phone, vcode);
					}
				}
			}
			else if(v == mGetVerificationCode)
			{
				// isTimerDone is false while a request runs or the countdown is on, so taps during
				// that time are ignored without any message.
				if(isTimerDone)
				{
					hideKeyboard();
					String phone = mTelPhoneInput.getText().toString().trim();
					phone = phone.replace(" ", "");
					if(phone.length() == 0)
					{
						Toast toast = Toast.makeText(getContext(), "请正确填写手机号码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						// The cleaned number is kept in phoneNum before the request;
						// checkVerityCode later overwrites it with the number it verified.
						phoneNum = phone;
						boolean connect = NetWorkUtils.isNetworkConnected(getContext());
						if(connect)
						{
							// Clearing the flag before the worker starts blocks a second request.
							// Each failure path in getVerityCode sets it back to true, while
							// success leaves it false until mtimer finishes.
							isTimerDone = false;
							mGetVerificationCode.setFocusable(false);
							getVerityCode(phoneNum, mAreaCodeNum);

						}
						else
						{
							ToastUtils.showToast(getContext(), "无网络连接");
						}
					}
				}
			}
		}
	};

	/**
	 * Hides the soft keyboard for this view's application window token, with no extra flags.
	 */
	final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	/**
	 * Updates three things together: the country name row, the stored area code and the
	 * "+"-prefixed display in the phone row. This keeps mAreaCodeNum and mAreaCode in step, so the
	 * next code request uses the shown zone.
	 */
	private ChooseCountryAreaCodePage.OnCountryAreaCodeListener mCountryAreaCodeListener = new ChooseCountryAreaCodePage.OnCountryAreaCodeListener()
	{
		@Override
		public void getCountryAreaCode(String countryName, String areaCode)
		{
			mCountryName.setText(countryName);
			mAreaCodeNum = areaCode;
			mAreaCode.setText("+" + areaCode);
		}
	};

	/**
	 * Dims a pressed control to half opacity on ACTION_DOWN and restores full opacity on
	 * ACTION_UP. Returning false leaves the event unconsumed, so the click listener still fires.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == mCancelBtn)
				{
					mCancelBtn.setAlpha(0.5f);
				}
				else if(v == mCommitBtn)
				{
					mCommitBtn.setAlpha(0.5f);
				}
				else if(v == mRlTo)
				{
					mRlTo.setAlpha(0.5f);
				}
				else if(v == mGetVerificationCode)
				{
					mGetVerificationCode.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == mCancelBtn)
				{
					mCancelBtn.setAlpha(1f);
				}
				else if(v == mCommitBtn)
				{
					mCommitBtn.setAlpha(1f);
				}
				else if(v == mRlTo)
				{
					mRlTo.setAlpha(1f);
				}
				else if(v == mGetVerificationCode)
				{
					mGetVerificationCode.setAlpha(1f);
				}
			}
			return false;
		}

	};

	/**
	 * Creates the whole view tree. The top bar comes first, then a vertical container placed below
	 * it that holds the country, phone and code rows. Each row is a RelativeLayout of height
	 * getRealPixel3(ITEMHEIGHT), and the first two end with a one-pixel divider at the bottom.
	 */
	private void initUI()
	{
		RelativeLayout.LayoutParams topTabFrLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(50));
		mTopTabFr = new RelativeLayout(mContext);
		addView(mTopTabFr, topTabFrLp);
		mTopTabFr.setBackgroundColor(0x33000000);
		// The id 999 is what fatherParams.addRule(BELOW, 999) refers to, so changing one means
		// changing the other.
		mTopTabFr.setId(999);

		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelParams.leftMargin = Utils.getRealPixel(10);
		mCancelBtn = new ImageView(mContext);
		mCancelBtn.setImageResource(2130838047);
		mCancelBtn.setOnClickListener(mOnClickListener);
		mCancelBtn.setOnTouchListener(mOnTouchListener);
		mTopTabFr.addView(mCancelBtn, cancelParams);

		RelativeLayout.LayoutParams mCenterTextLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCenterTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCenterText = new TextView(getContext());
		mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mCenterText.setTextColor(0xffffffff);
		mCenterText.setText("修改密码");
		mTopTabFr.addView(mCenterText, mCenterTextLp);

		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		okParams.addRule(RelativeLayout.CENTER_VERTICAL);
		okParams.rightMargin = Utils.getRealPixel(10);
		mCommitBtn = new ImageView(getContext());
		mCommitBtn.setImageResource(2130838049);
		mCommitBtn.setOnClickListener(mOnClickListener);
		mCommitBtn.setOnTouchListener(mOnTouchListener);
		mTopTabFr.addView(mCommitBtn, okParams);


		RelativeLayout.LayoutParams fatherParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fatherParams.addRule(RelativeLayout.BELOW, 999);
		fatherParams.topMargin = UtilsIni.getRealPixel3(58);
		mLlContain = new LinearLayout(mContext);
		addView(mLlContain, fatherParams);
		mLlContain.setBackgroundColor(0xb2ffffff);
		mLlContain.setPadding(UtilsIni.getRealPixel3(31), 0, 0, 0);
		mLlContain.setOrientation(LinearLayout.VERTICAL);


		LinearLayout.LayoutParams countryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel3(ITEMHEIGHT));
		countryParams.weight = 1;
		mRlCountryAreaCode = new RelativeLayout(mContext);
		mLlContain.addView(mRlCountryAreaCode, countryParams);

		RelativeLayout.LayoutParams countryTitleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		countryTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
		countryTitleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mCountryTitle = new TextView(mContext);
		mRlCountryAreaCode.addView(mCountryTitle, countryTitleLp);
		mCountryTitle.setText("国家/地区");
		mCountryTitle.setTextColor(0xff535f56);
		mCountryTitle.setGravity(Gravity.CENTER_VERTICAL);
		mCountryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		RelativeLayout.LayoutParams mRlToLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRlToLayoutParams.leftMargin = Utils.getRealPixel3(60);
		mRlToLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRlToLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// This 100 + 100 left margin matches the margins of the phone and code inputs, so the
		// values of all three rows start in one column after their titles.
		mRlToLayoutParams.leftMargin = UtilsIni.getRealPixel3(100 + 100);
		mRlTo = new RelativeLayout(getContext());
		mRlCountryAreaCode.addView(mRlTo, mRlToLayoutParams);

		RelativeLayout.LayoutParams countryNameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		countryNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		countryNameLp.addRule(RelativeLayout.CENTER_VERTICAL);
		mCountryName = new TextView(mContext);
		mRlTo.addView(mCountryName, countryNameLp);
		mCountryName.setText("中国");
		mCountryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mCountryName.setSingleLine();
		mCountryName.setTextColor(0xff535f56);

		//to country area code page
		RelativeLayout.LayoutParams toCountryAreaCodeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toCountryAreaCodeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toCountryAreaCodeLp.addRule(RelativeLayout.CENTER_VERTICAL);
		toCountryAreaCodeLp.rightMargin = UtilsIni.getRealPixel3(48);
		mToCountryAreaCodePage = new ImageView(mContext);
		mRlTo.addView(mToCountryAreaCodePage, toCountryAreaCodeLp);


		//line
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View line1 = new View(mContext);
		mRlCountryAreaCode.addView(line1, lineParams);
		line1.setBackgroundColor(0xffc2cbc3);

		//phone
		LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel3(ITEMHEIGHT));
		phoneParams.weight = 1;
		mRlPhone = new RelativeLayout(mContext);
		mLlContain.addView(mRlPhone, phoneParams);

		RelativeLayout.LayoutParams areaCodeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		areaCodeLp.addRule(RelativeLayout.CENTER_VERTICAL);
		areaCodeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mAreaCode = new TextView(mContext);
		mRlPhone.addView(mAreaCode, areaCodeLp);
		// Shows the default "+86" until setEffectData or the country listener replaces it.
		mAreaCode.setText("+" + mAreaCodeNum);
		mAreaCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mAreaCode.setTextColor(0xff535f56);

		RelativeLayout.LayoutParams telPhoneLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		telPhoneLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		telPhoneLp.addRule(RelativeLayout.CENTER_VERTICAL);
		telPhoneLp.leftMargin = UtilsIni.getRealPixel3(100 + 100);
		mTelPhoneInput = new EditTextWithDel(mContext, -1, -1);
		mRlPhone.addView(mTelPhoneInput, telPhoneLp);
		mTelPhoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTelPhoneInput.setPadding(0, 0, UtilsIni.getRealPixel3(5), 0);
		mTelPhoneInput.setBackgroundColor(0x00000000);
		mTelPhoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTelPhoneInput.setTextColor(0xbf535f56);
		mTelPhoneInput.setHintTextColor(0x4c535f56);
		mTelPhoneInput.setHint("请填写手机号");
		mTelPhoneInput.setSingleLine();
		// TYPE_NULL together with setFocusable(false) keeps the user from typing a number here, so
		// the text comes from setEffectData. The commit and get-code handlers still read it back
		// from this field.
		mTelPhoneInput.setInputType(InputType.TYPE_NULL);
		mTelPhoneInput.setFocusable(false);
		mTelPhoneInput.setCursorDrawable(2130837822);
		mTelPhoneInput.setOnFocusChangeListener(mOnFocusChangeListener);

		//line
		RelativeLayout.LayoutParams mLineTwoLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		mLineTwoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View line2 = new View(mContext);
		mRlPhone.addView(line2, mLineTwoLp);
		line2.setBackgroundColor(0xffc2cbc3);


		//verity code

		LinearLayout.LayoutParams verityParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel3(ITEMHEIGHT));
		verityParams.weight = 1;
		mRlVerificationCode = new RelativeLayout(mContext);
		mLlContain.addView(mRlVerificationCode, verityParams);

		RelativeLayout.LayoutParams verityTitleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		verityTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
		verityTitleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mVerificationCodeTitle = new TextView(mContext);
		mRlVerificationCode.addView(mVerificationCodeTitle, verityTitleLp);
		mVerificationCodeTitle.setText("验证码");
		mVerificationCodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mVerificationCodeTitle.setTextColor(0xff535f56);

		RelativeLayout.LayoutParams verityNumLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		verityNumLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		verityNumLp.addRule(RelativeLayout.CENTER_VERTICAL);
		// LEFT_OF 1001 ends the code input at the vertical split line, which in turn sits LEFT_OF
		// 1002, the get-code text. Both ids are assigned further down; RelativeLayout resolves
		// these rules at layout time, so the later assignment still takes effect.
		verityNumLp.addRule(RelativeLayout.LEFT_OF, 1001);
		verityNumLp.leftMargin = UtilsIni.getRealPixel3(100 + 100);
		mVerificationCode = new EditTextWithDel(getContext(), -1, -1);
		mRlVerificationCode.addView(mVerificationCode, verityNumLp);
		mVerificationCode.setPadding(0, 0, UtilsIni.getRealPixel3(5), 0);
		mVerificationCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mVerificationCode.setBackgroundColor(0x00000000);
		mVerificationCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mVerificationCode.setTextColor(0xbf535f56);
		mVerificationCode.setHintTextColor(0x4c535f56);
		mVerificationCode.setHint("验证码");
		mVerificationCode.setSingleLine();
		mVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		mVerificationCode.setMaxLengthLimit(6);
		mVerificationCode.setCursorDrawable(2130837822);
		mVerificationCode.setOnFocusChangeListener(mOnFocusChangeListener);

		//split line
		RelativeLayout.LayoutParams splitLineLp = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		splitLineLp.rightMargin = Utils.getRealPixel3(40);
		splitLineLp.addRule(RelativeLayout.CENTER_VERTICAL);
		splitLineLp.addRule(RelativeLayout.LEFT_OF, 1002);
		splitLineLp.setMargins(0 , UtilsIni.getRealPixel3(11), 0, UtilsIni.getRealPixel3(11));
		View line3 = new View(mContext);
		mRlVerificationCode.addView(line3, splitLineLp);
		line3.setBackgroundColor(0xffc2cbc3);
		line3.setId(1001);

		//get verity code
		RelativeLayout.LayoutParams getVerityCodeLp = new RelativeLayout.LayoutParams(UtilsIni.getRealPixel3(199), ViewGroup.LayoutParams.WRAP_CONTENT);
		getVerityCodeLp.addRule(RelativeLayout.CENTER_VERTICAL);
		getVerityCodeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mGetVerificationCode = new TextView(mContext);
		mRlVerificationCode.addView(mGetVerificationCode, getVerityCodeLp);
		mGetVerificationCode.setId(1002);
		mGetVerificationCode.setGravity(Gravity.CENTER);
		mGetVerificationCode.setTextColor(0xff8eb89a);
		mGetVerificationCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mGetVerificationCode.setText("获取验证码");
		mGetVerificationCode.setOnTouchListener(mOnTouchListener);
		mGetVerificationCode.setOnClickListener(mOnClickListener);
	}

	/**
	 * Of these IPage callbacks, only onClose does any work: every boolean one returns false and
	 * onRestore is empty.
	 */
	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// Stops the countdown so onTick no longer rewrites the button text after the page has
		// closed.
		mtimer.cancel();
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}


	/**
	 * True when the get-code text may start a request. It is written by the click handler, by the
	 * runnables posted to mHandler and by mtimer's callbacks.
	 */
	boolean isTimerDone = true;
	/**
	 * A 60-second countdown that ticks every second. onTick shows the whole seconds left: with
	 * 45300 ms remaining, 45300 / 1000 = 45 gives the text "45s重新获取". onFinish makes the button
	 * usable again.
	 */
	CountDownTimer mtimer = new CountDownTimer(60000, 1000)
	{
		@Override
		public void onTick(long arg0)
		{
			isTimerDone = false;
			mGetVerificationCode.setText(arg0 / 1000 + "s重新获取");
		}

		@Override
		public void onFinish()
		{
			isTimerDone = true;
			mGetVerificationCode.setEnabled(true);
			mGetVerificationCode.setText("重新获取");
		}
	};

	Thread verityThread = null;
	private Thread checkThread = null;
	/**
	 * Runs two requests in sequence on a new thread. First ServiceUtils.checkPocoAccent is called
	 * with zone_num, account and account_type "mobile". Only when that returns code 0 with
	 * isVerifyCorrect set does ServiceUtils.getVerityCode follow, with zone_num, phone and reset
	 * "0". Every outcome is posted to mHandler so that the toasts and the button text are changed
	 * on the main looper.
	 */
	final void getVerityCode(final String phone, final String areaCode)
	{
		// This text stays until a posted result replaces it, either with the countdown or with the
		// retry text.
		mGetVerificationCode.setText("正在获取...");

		verityThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("zone_num", areaCode);
					json.put("account", phone);
					json.put("account_type", "mobile");
				} catch(JSONException e)
				{
					// A failed put only prints the trace; the request is still sent with whatever
					// fields were added.
					e.printStackTrace();
				}
				ResultMessage result = ServiceUtils.checkPocoAccent(json);
				if(result != null)
				{
					// The account check is handled in four ways. Code 0 with isVerifyCorrect leads
					// to the send, and code 0 without it is reported as an unregistered phone. A
					// non-zero code gets a general failure toast, and a null result is reported as
					// a network error.
					if(result.code == 0)
					{
						if(result.isVerifyCorrect)
						{
							JSONObject json1 = new JSONObject();
							try
							{
								json1.put("zone_num", areaCode);
								json1.put("phone", phone);
								json1.put("reset", "0");
							} catch(JSONException e)
							{
								e.printStackTrace();
							}
							final ResultMessage result1 = ServiceUtils.getVerityCode(json1);

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(result1 != null)
									{
										if(result1.code == 0)
										{
											ToastUtils.showToastVeritical(getContext(), "验证码发送成功");
										}
										else
										{
											String msg = "获取验证码失败";
											ToastUtils.showToastVeritical(getContext(), msg);
										}
									}
									else
									{
										ToastUtils.showToastVeritical(getContext(), "获取验证码失败，网络异常");
									}

									// The countdown starts only when the send returned a non-null
									// result with code 0. Any other case shows the retry text and
									// sets isTimerDone back to true, so the user can ask again.
									if(result1 != null && (result1 == null || result1.code == 0))
									{
										if(mtimer != null)
											mtimer.start();
									}
									else
									{
										mGetVerificationCode.setText("重新获取");
										isTimerDone = true;
									}
									verityThread = null;
								}
							});
						}
						else
						{

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToastVeritical(getContext(), "手机还未注册，请重新输入注册的手机");
									mGetVerificationCode.setText("重新获取");
									isTimerDone = true;
								}
							});
						}
					}
					else
					{


						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String msg = "获取验证码失败";
								ToastUtils.showToastVeritical(getContext(), msg);
								mGetVerificationCode.setText("重新获取");
								isTimerDone = true;
							}
						});
					}

				}
				else
				{


					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToastVeritical(getContext(), "获取验证码失败，网络异常");
							mGetVerificationCode.setText("重新获取");
							isTimerDone = true;
						}
					});
				}
			}
		});
		verityThread.start();
	}

	String phoneNum;
	String verityCode;
	String userId;

	/**
	 * Opens the commit step and then closes this page. The background is passed on as a mutable
	 * ARGB_8888 copy made by Bitmap.copy, so the next page gets its own bitmap rather than mBgBmp;
	 * a null background stays null.
	 */
	final void onVerifyOk()
	{
		Bitmap bmp = null;
		if (mBgBmp != null) bmp = mBgBmp.copy(Bitmap.Config.ARGB_8888, true);

		UserResetPswCommitPage page = new UserResetPswCommitPage(getContext());
		page.setEffectData(bmp, phoneNum);
		page.setPhoneNumAndVerityCode(phoneNum, verityCode, userId);
		// The fields phoneNum, verityCode and userId must already hold the values stored by
		// checkVerityCode, because the commit page receives them from here.
		MainActivity.mActivity.popupPage(page, UserResetPswCommitPage.class.getSimpleName());
		MainActivity.mActivity.closePopupPage(UserResetPswPage.this);
	}

	/**
	 * Shows a loading dialog, then sends phone and verify_code to ServiceUtils.checkVerityCode on
	 * a new thread and handles the reply on the main looper. Any dialog left from an earlier call
	 * is dismissed first, so mLoadingDlg holds only the current one.
	 */
	final void checkVerityCode(final String phone, final String vcode)
	{
		if(mLoadingDlg != null)
		{
			mLoadingDlg.dismiss();
			mLoadingDlg = null;
		}
		mLoadingDlg = new LoadingDialogV1(getContext());
		mLoadingDlg.show("请稍后...");

		checkThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("phone", phone);
					json.put("verify_code", vcode);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				final ResultMessage result = ServiceUtils.checkVerityCode(json);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before any branch runs, so every outcome,
						// including the silent one below, leaves no spinner on screen.
						if (mLoadingDlg != null) {
							mLoadingDlg.dismiss();
							mLoadingDlg = null;
						}
						if (result != null)
						{
							if (result.code == 0)
							{
								if (result.isVerifyCorrect)
								{
									// The verified values are stored in fields because onVerifyOk
									// reads them from there, not from parameters.
									phoneNum = phone;
									verityCode = vcode;
									userId = result.userId;

									// A correct code with a null or empty userId goes no further:
									// the dialog is already gone and no message is shown.
									if(userId != null && userId.length() > 0)
									{
										onVerifyOk();
									}
								} else
									{
									ToastUtils.showToastVeritical(getContext(), "验证码错误");
								}
							} else
							{
								String msg = "获取验证码失败";
								// A non-empty notice from the server replaces the default failure
								// text.
								if(result.notice != null && result.notice.length() > 0)
									msg = result.notice;
								ToastUtils.showToastVeritical(getContext(), msg);
							}
						} else
						{
							ToastUtils.showToastVeritical(getContext(), "校验失败，网络异常");
						}
					}
				});
			}
		});
		checkThread.start();
	}

	/**
	 * Bound to the main looper, so the worker threads in getVerityCode and checkVerityCode post
	 * their UI updates through it.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	LoadingDialogV1 mLoadingDlg;

	private EditPhoneCallBack editPhoneCallBack = null;

	/**
	 * A callback with a single method that receives a phone number; setEditPhoneCallBack stores an
	 * instance in editPhoneCallBack.
	 */
	public interface EditPhoneCallBack{
		public void sucessEditPhone(String phone);
	}

	public void setEditPhoneCallBack(EditPhoneCallBack e)
	{
		this.editPhoneCallBack = e;
	}

	/**
	 * Fills the page from the caller. A non-null bmp becomes the background drawable and is kept
	 * in mBgBmp for onVerifyOk to copy, while null falls back to a resource background. The phone,
	 * zone number and zone name go into the fields and views. zoneNum is stored without a plus and
	 * shown with one, so "852" displays as "+852". initUI has already run from either constructor,
	 * so the view null checks pass.
	 */
	public void setEffectData(Bitmap bmp, String phone, String zoneNum, String zoneName)
	{
		mBgBmp = bmp;
		if (mBgBmp != null)
		{
			setBackgroundDrawable(new BitmapDrawable(mBgBmp));
		}
		else
		{
			setBackgroundResource(2130837516);
		}

		phoneNum = phone;
		if(mTelPhoneInput != null)
		{
			mTelPhoneInput.setText(phoneNum);
		}

		if(mAreaCode != null)
		{
			mAreaCodeNum = zoneNum;
			mAreaCode.setText("+" + zoneNum);
		}


		if(mCountryName != null)
		{
			mCountryName.setText(zoneName);
		}
		PLog.out("my", "phone: " + phoneNum + "  zoneNum: " + zoneNum + " zoneName: " + zoneName);
	}
}
