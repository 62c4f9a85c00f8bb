/*
 * Lets the user choose a new password after phone verification, submits it, and then sends them to
 * the phone login page. Every constructor calls initView, which builds the whole view tree in
 * code. setResetInfo must supply the phone, verification code and area code before the button is
 * pressed, because requestReset reads those fields. A tap on submit hides the keyboard and checks
 * that the length is 8 to 20. requestReset then calls LoginBiz.loginByPhoneCodeOrPasswordAsync and
 * shows a loading dialog until the callback. On success a HomeLoginPage prefilled with the phone
 * replaces this page, and onClose recycles the tinted background bitmap.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class ResetPswPage extends RelativeLayout implements IPage
{
	public String phone;
	public String verifyCode;
	public String password;
	/**
	 * Scaled by UtilsIni.getRealPixel, like every size and margin set in initView.
	 */
	private int titleBarHeight = UtilsIni.getRealPixel(74);
	private Bitmap bgBitmap;
	private RelativeLayout topBar;
	private ImageView backButton;
	private LinearLayout contentLayout;
	private RelativeLayout inputRow;
	private ImageView pswIcon;
	private PasswordEditext passwordEdit;
	private ImageView bottomLine;
	private TextView submitButton;
	private Drawable btnNormal;
	private Drawable btnHover;
	private LoadingDialogV1 loadingDialog;
	private OnShareLoginListener loginListener;
	/**
	 * setResetInfo replaces this with whatever it is given, even null or empty, with no fallback
	 * to this default.
	 */
	private String areaCode = "86";

	/**
	 * One listener serves both buttons and tells them apart by identity. Both branches hide the
	 * soft keyboard first, so it does not stay open over the previous page or the dialog that
	 * follows.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				MainActivity.activity.onBackPressed();
			}
			else if(v == submitButton)
			{
				Utils.hideKeyboard(getContext(), getApplicationWindowToken());
				confirmReset();
			}
		}
	};

	public ResetPswPage(Context context)
	{
		super(context);
		initView();
	}

	public ResetPswPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public ResetPswPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView()
	{
		// Asks for a background of about one eighth of the screen size, since it is only stretched
		// behind the page. On a 1080x1920 screen the bounds passed are 135x240.
		Bitmap bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
		if(bmp != null && !bmp.isRecycled())
		{
			bgBitmap = Utils.tintBitmap(bmp, 0xFF7F9382, 0x807F9382);
			if(bgBitmap != null)
			{
				setBackgroundDrawable(new BitmapDrawable(bgBitmap));
			}
			// tintBitmap may hand back the same bitmap. The source is recycled only when it
			// differs from bgBitmap, so the bitmap now used as the background is not recycled
			// here.
			if(bmp != null && bmp != bgBitmap && !bmp.isRecycled())
			{
				bmp.recycle();
			}
		}

		LayoutParams lp;
		LinearLayout.LayoutParams lp2;

		//标题栏
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(getContext());
		// Id 1 lets contentLayout sit below this bar through its addRule(BELOW, 1).
		topBar.setId(1);
		addView(topBar, lp);

		//返回按钮
		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = UtilsIni.getRealPixel(10);
		backButton.setLayoutParams(lp);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton);

		//输入内容布局
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = UtilsIni.getRealPixel(71);
		lp.rightMargin = UtilsIni.getRealPixel(71);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = UtilsIni.getRealPixel(111);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, lp);

		//新密码
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(100));
		inputRow = new RelativeLayout(getContext());
		contentLayout.addView(inputRow, lp2);

		//密码icon
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		pswIcon = new ImageView(getContext());
		pswIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		pswIcon.setImageResource(R.drawable.login_edit_psw);
		inputRow.addView(pswIcon, lp);
		// The password field's RIGHT_OF rule refers to this id. RelativeLayout resolves rules at
		// layout time, so setting it after addView still takes effect.
		pswIcon.setId(1000);

		//密码输入框
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, 1000);
		lp.leftMargin = UtilsIni.getRealPixel(60);
		passwordEdit = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
		passwordEdit.setPadding(0, 0, UtilsIni.getRealPixel(25), 0);
		passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		passwordEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
		passwordEdit.setHintTextColor(0x80ffffff);  //设置提示为半透明的白色
		passwordEdit.setHint("设置新密码");
		passwordEdit.setCursorDrawable(R.drawable.color_cursor);  //设置光标样式
		inputRow.addView(passwordEdit, lp);

		//底部线条
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLine = new ImageView(getContext());
		bottomLine.setScaleType(ImageView.ScaleType.FIT_XY);
		bottomLine.setImageResource(R.drawable.login_edit_bottom_line);
		inputRow.addView(bottomLine, lp);

		//按钮
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = UtilsIni.getRealPixel(60);
		submitButton = new TextView(getContext());
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setText("完成");
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		submitButton.setTextColor(0xFF8EB89A);
		btnNormal = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
		btnHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
		submitButton.setBackgroundDrawable(UtilsIni.newSelector(getContext(), btnNormal, btnHover));
		submitButton.setOnClickListener(clickListener);
		contentLayout.addView(submitButton, lp2);
	}

	/**
	 * Must run before submit, because requestReset sends these values and the phone is also handed
	 * to the login page on success.
	 */
	public void setResetInfo(String phone, String verifyCode, String areaCode)
	{
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.areaCode = areaCode;
	}

	public void setOnLoginListener(OnShareLoginListener listener)
	{
		this.loginListener = listener;
	}

	/**
	 * 检查密码输入是否符合规则
	 */
	private boolean confirmReset()
	{
		// Returns true only when the input passed and a request was sent. Empty input, or a length
		// outside 8 to 20, shows a dialog instead; for example, 5 characters is rejected while 8
		// characters is submitted.
		boolean psw = false;
		String password = passwordEdit.getText().toString();
		if(password.length() == 0)
		{
			// The dialog gets its own mutable copy of the background because onClose recycles
			// bgBitmap. With no bitmap, the dialog receives null.
			CustomDialog icd = new CustomDialog(getContext(), bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "请设置新密码！", null, "确定", null);
			MainActivity.activity.showPopPage(icd);
			passwordEdit.setText("");
		}
		else
		{
			if(password.length() < 8 || password.length() > 20)
			{
				CustomDialog icd = new CustomDialog(getContext(), bgBitmap != null ? bgBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "密码长度应为8-20位！", null, "确定", null);
				MainActivity.activity.showPopPage(icd);
			}
			else
			{
				psw = true;
				// The local variable shadows the field, so this.password is needed to keep the
				// accepted value.
				this.password = password;
				requestReset(password, verifyCode);
			}
		}

		return psw;
	}

	/**
	 * Handler tied to the main looper, passed to LoginBiz along with the request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 请求重置密码
	 */
	private void requestReset(String password, String verifyCode)
	{
		// Closes any dialog left from an earlier tap before opening a new one, so only one loading
		// dialog is referenced at a time.
		dismissLoading();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.showWithMessage("请稍后...");
		LoginBiz.loginByPhoneCodeOrPasswordAsync(areaCode, phone, verifyCode, password, handler, new RequestCallback<LoginInfo>()
		{
			@Override
			public void onResult(LoginInfo baseResponseInfo)
			{
				dismissLoading();
				// A null result is reported as a network failure, and a non-zero mCode as a failed
				// change.
				if(baseResponseInfo != null)
				{
					if(baseResponseInfo.mCode == 0)
					{
						ToastUtils.showToast(getContext(), "修改密码成功！");
						//修改密码成功，进入手机号登录页面
						HomeLoginPage userLoginPage = new HomeLoginPage(getContext());
						userLoginPage.setOnLoginListener(loginListener);
						userLoginPage.setPhoneNum(phone);
						MainActivity.activity.showPopPage(userLoginPage);
						MainActivity.activity.closePopPage(ResetPswPage.this);

					}
					else
					{
						ToastUtils.showToast(getContext(), "修改密码失败");
					}
				}
				else
				{
					ToastUtils.showToast(getContext(), "修改密码失败，网络异常");
				}
			}
		});
	}

	private void dismissLoading()
	{
		// Clearing the reference makes repeat calls no-ops, so both requestReset and its callback
		// can call this freely.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public boolean onBack()
	{
		// The lifecycle and key hooks from here to onClose do no work, and the boolean ones all
		// return false.
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// After this, the background drawable refers to a recycled bitmap, so the page must not be
		// drawn again. Dialogs opened earlier hold their own copies and are unaffected.
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	public void onHide()
	{

	}
}
