/*
 * Collects a password to finish binding an account to a phone number, in one of two modes chosen
 * by which setter ran. With a TokenInfo from setTokenAccountInfo, setPswByTp registers the
 * third-party user through TPLoginRequest with the phone and code. Otherwise setPswByPhone sends
 * the ticket from setPhoneAccountInfo to LoginBiz.resetPasswordAsync. Both success paths write
 * account, password and phone details into Configure, save it, reset UserInfoLoader's update time,
 * notify the BindCallback and close the page; failures only show a toast. onClose recycles the
 * constructor's background bitmap and ends the statistics page that initView starts.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.TokenInfo;
import cn.garmevio.httpService.checkTPAndRelatePhone.TPLoginRequest;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.myShare.ChooseCountryAreaCode.ChooseAreaUtils;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class SetPswPage extends RelativeLayout implements IPage
{
	public String phone;
	public String verifyCode;
	/**
	 * Kept whenever a setter receives a null or empty area code.
	 */
	public String areaCode = "86";
	public String password;
	/**
	 * Read only by the phone path, which sends it with the reset and stores it as the account id
	 * on success.
	 */
	public String ticket;//票据
	/**
	 * A non-null value routes submission to the third-party path in confirmSetPsw.
	 */
	public TokenInfo tokenInfo;
	private RelativeLayout titleBar;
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
	private Bitmap bgBitmap;
	private int titleBarHeight = UtilsIni.getRealPixel(74);
	/**
	 * Optional. It is notified only after a successful save, just before the page closes.
	 */
	private BindCallback bindCallback;

	private View.OnClickListener clickListener = new View.OnClickListener() {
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
				confirmSetPsw();
			}
		}
	};

	/**
	 * This page takes ownership of bmp: it becomes the background and is recycled in onClose, so
	 * the caller must not recycle or reuse it afterwards.
	 */
	public SetPswPage(Context context, Bitmap bmp)
	{
		super(context);
		this.bgBitmap = bmp;
		initView();
	}

	/**
	 * This constructor and the next leave bgBitmap null, so initView falls back to the app_bg_main
	 * resource.
	 */
	public SetPswPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public SetPswPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView()
	{
		// Paired with ThirdStatistics.endPage in onClose under the same page name.
		ThirdStatistics.startPage(getContext(), "设置账号信息");
		//背景
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
		else
		{
			setBackgroundResource(R.drawable.app_bg_main);
		}

		LayoutParams lp;
		LinearLayout.LayoutParams lp2;

		//标题栏
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		titleBar.setId(1);
		addView(titleBar, lp);

		//返回按钮
		backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = UtilsIni.getRealPixel(10);
		backButton.setLayoutParams(lp);
		backButton.setOnClickListener(clickListener);
		titleBar.addView(backButton);

		//输入内容布局
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = UtilsIni.getRealPixel(71);
		lp.rightMargin = UtilsIni.getRealPixel(71);
		// Places the content below the title bar, whose id was set to 1 above.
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
		// The password field's RIGHT_OF rule refers to this id. Rules are resolved at layout time,
		// so setting it after addView still takes effect.
		pswIcon.setId(1000);

		//密码输入框
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, 1000);
		lp.leftMargin = UtilsIni.getRealPixel(60);
		passwordEdit = new PasswordEditext(getContext(), R.drawable.password_show, R.drawable.password_hide);
		passwordEdit.setPadding(0, 0, UtilsIni.getRealPixel(30), 0);
		passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5F);
		passwordEdit.setTextColor(getContext().getResources().getColor(android.R.color.white));
		passwordEdit.setHintTextColor(0x7fffffff);  //设置提示为半透明的白色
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
	 * Selects the third-party path, since confirmSetPsw checks tokenInfo != null. A null or empty
	 * areaCode leaves the current value, e.g. "86" by default.
	 */
	public void setTokenAccountInfo(String phone, String verifyCode, String areaCode, TokenInfo tokenInfo)
	{
		this.phone = phone;
		this.verifyCode = verifyCode;
		if(!TextUtils.isEmpty(areaCode))
		{
			this.areaCode = areaCode;
		}
		this.tokenInfo = tokenInfo;
	}

	/**
	 * Selects the phone path as long as tokenInfo stays null.
	 */
	public void setPhoneAccountInfo(String phone, String verifyCode, String areaCode, String ticket)
	{
		this.ticket = ticket;
		this.phone = phone;
		this.verifyCode = verifyCode;
		if(!TextUtils.isEmpty(areaCode))
		{
			this.areaCode = areaCode;
		}
		this.ticket = ticket;
	}

	private boolean confirmSetPsw()
	{
		// Empty input, or a length outside 8 to 20, shows a dialog and returns false. For example,
		// 21 characters is rejected while 20 is sent on to one of the two request paths.
		boolean psw = false;
		String password = passwordEdit.getText().toString();
		if(password.length() == 0)
		{
			// The dialog gets a copy because this page recycles bgBitmap in onClose.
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
				this.password = password;
				// If both setters were called, tokenInfo decides, and the ticket goes unused.
				if(tokenInfo != null)
				{
					setPswByTp(password, phone, areaCode, verifyCode);
				}
				else
				{
					setPswByPhone(password, phone, areaCode, verifyCode);
				}
			}
		}
		return psw;
	}

	/**
	 * 手机修改密码绑定账号
	 */
	private void setPswByPhone(final String password, final String phone, String areaCode, String verifyCode)
	{
		// Closes any earlier loading dialog before opening a new one, so only one is referenced at
		// a time.
		dismissLoading();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.showWithMessage("请稍后...");
		loadingDialog.show();
		// password and phone are final because the callback stores them. The callback reads
		// areaCode from the field, which is the same value confirmSetPsw passed in.
		LoginBiz.resetPasswordAsync(ticket, areaCode, phone, verifyCode, password, handler, new RequestCallback<BaseResponseInfo>() {
			@Override
			public void onResult(BaseResponseInfo baseResponseInfo)
			{
				dismissLoading();
				if(baseResponseInfo != null)
				{
					if(baseResponseInfo.mCode == 0)
					{
						// Records the ticket as the account id, followed by the password, area and
						// phone, with PHONE as the account type.
						Configure.setPocoUid(ticket);
						Configure.setPocoPsw(password);
						Configure.setPocoArea(SetPswPage.this.areaCode);
						Configure.setPocoAreaName(ChooseAreaUtils.getAreaName(SetPswPage.this.areaCode));
						Configure.setPocoPhone(phone);
						Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());

						// A single save after all the setters persists them together.
						Configure.saveConfig(getContext());
						if(UserInfoLoader.getInstance() != null)
						{
							// Resets the loader's last update time to 0 now that the account
							// changed; this is skipped when no loader instance exists.
							UserInfoLoader.getInstance().setLastUpdateTime(0L);
						}
						// Runs before the page is closed.
						if(null != bindCallback)
						{
							bindCallback.onSuccess();
						}
						MainActivity.activity.closePopPage(SetPswPage.this);
					}
					else
					{
						ToastUtils.showToast(getContext(), "设置密码失败");
					}
				}
				else
				{
					ToastUtils.showToast(getContext(), "设置密码失败，网络异常");
				}
			}
		});
	}

	/**
	 * Handler tied to the main looper, handed to both async requests.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * tp修改密码绑定手机号
	 */
	private void setPswByTp(final String password, final String phone, String areaCode, String verifyCode)
	{
		dismissLoading();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.showWithMessage("请稍后...");
		loadingDialog.show();
		// Only reached with a non-null tokenInfo. Its userId and nickName go into the request, and
		// its tokens are stored on success.
		TPLoginRequest.registerUserAsync(tokenInfo.userId, password, tokenInfo.nickName, true, verifyCode, phone, areaCode, handler, new RequestCallback<BaseResponseInfo>() {
			@Override
			public void onResult(BaseResponseInfo baseResponseInfo)
			{
				dismissLoading();
				if(baseResponseInfo != null)
				{
					if(baseResponseInfo.mCode == 0)
					{
						// Unlike the phone path, the account id comes from tokenInfo, and the
						// access token, refresh token and expiry are saved as well.
						Configure.setPocoUid(tokenInfo.userId);
						Configure.setPocoAccessToken(tokenInfo.accessToken);
						Configure.setPocoRefreshToken(tokenInfo.refreshToken);
						Configure.setPocoExpireTime(tokenInfo.expiresAt);
						Configure.setPocoPsw(password);

						Configure.setPocoArea(SetPswPage.this.areaCode);
						Configure.setPocoAreaName(ChooseAreaUtils.getAreaName(SetPswPage.this.areaCode));
						Configure.setPocoPhone(phone);
						Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());

						Configure.saveConfig(getContext());
						if(UserInfoLoader.getInstance() != null)
						{
							UserInfoLoader.getInstance().setLastUpdateTime(0L);
						}
						if(null != bindCallback)
						{
							bindCallback.onSuccess();
						}
						MainActivity.activity.closePopPage(SetPswPage.this);
					}
					else
					{
						ToastUtils.showToast(getContext(), "设置密码失败");
					}
				}
				else
				{
					ToastUtils.showToast(getContext(), "设置密码失败，网络异常");
				}
			}
		});
	}

	private void dismissLoading()
	{
		// Clearing the reference makes repeat calls no-ops.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void setBindCallback(BindCallback bindCallback)
	{
		this.bindCallback = bindCallback;
	}

	@Override
	public boolean onBack()
	{
		// These hooks, up to onClose, do no work, and the boolean ones all return false.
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
		// Recycles the bitmap given to the first constructor. It does nothing after the attribute
		// constructors, where bgBitmap stayed null.
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
		ThirdStatistics.endPage(getContext(), "设置账号信息");
	}

	public void onHide()
	{
	}
}
