/*
 * Builds a full-screen page where the signed-in user changes their password: a top bar with back
 * and done buttons sits over a translucent block holding two password rows. Tapping done hides the
 * keyboard and checks both fields in a fixed order. When they pass, it shows a loading dialog and
 * sends the change through LoginBiz with the uid and access token stored in Configure. The reply
 * callback closes the dialog, then closes the page, shows the server notice or toasts an error.
 * Page statistics start while the UI is built and end in onClose.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.ui.PasswordEditext;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

public class ModifyPasswordPage extends PageAnimationFrameLayout implements IPage
{
	/**
	 * Optional background passed in by the caller; when null the app background resource is used
	 * instead, and onBack may recycle it and drop the reference.
	 */
	private Bitmap backgroundBitmap;
	private ImageView backIcon;
	private TextView doneButton;
	private RelativeLayout oldPasswordRow;
	private PasswordEditext oldPasswordInput;
	private RelativeLayout newPasswordRow;
	private PasswordEditext newPasswordInput;
	private LoadingDialogV1 loadingDialog;

	/**
	 * The listener and handler fields below are assigned after super(context) returns and before
	 * buildUi runs, so the views built there receive non-null listeners.
	 */
	public ModifyPasswordPage(Context context, Bitmap bitmap)
	{
		super(context);
		this.backgroundBitmap = bitmap;
		buildUi();
	}

	private void buildUi()
	{
		// Paired with ThirdStatistics.endPage in onClose under the same page name.
		ThirdStatistics.startPage(getContext(), "修改密码");
		int h;

		if(backgroundBitmap != null)
		{
			this.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}
		else
		{
			this.setBackgroundResource(R.drawable.app_bg);
		}

		/** top bar */
		h = Utils.getRealPixel(85);
		// The top bar is 85 scaled pixels tall; its height is reused below to push the password
		// block down.
		LayoutParams topBarLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		topBarLP.gravity = Gravity.TOP;
		FrameLayout topBar = new FrameLayout(getContext());
		addView(topBar, topBarLP);
		// 0x33000000 is black at about 20 percent alpha, darkening the background behind the bar
		// without hiding it.
		topBar.setBackgroundColor(0x33000000);
		{
			// back icon
			FrameLayout.LayoutParams lp =
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;
			backIcon = new ImageView(getContext());
			topBar.addView(backIcon, lp);
			Drawable drawable = Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
			backIcon.setImageDrawable(drawable);
			backIcon.setOnClickListener(clickListener);

			// title
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			TextView title = new TextView(getContext());
			topBar.addView(title, lp);
			title.setTextSize(17);
			title.setTextColor(0xffffffff);
			title.setText("修改密码");

			// done button
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.rightMargin = Utils.getRealPixel(40);
			lp.gravity = Gravity.RIGHT;
			doneButton = new TextView(getContext());
			topBar.addView(doneButton, lp);
			doneButton.setTextSize(17);
			doneButton.setTextColor(0xffffffff);
			doneButton.setText("完成");
			doneButton.setGravity(Gravity.CENTER);
			doneButton.setOnClickListener(clickListener);
			// The touch listener only dims the label while pressed; the click listener does the
			// actual work.
			doneButton.setOnTouchListener(touchListener);
		}

		/** user input password */
		h = Utils.getRealPixel(88);
		{
			LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Places the password block 40 scaled pixels below the bar, computed as the top bar
			// height plus the gap.
			lp.topMargin = topBarLP.height + Utils.getRealPixel(40);

			LinearLayout passwordLayout = new LinearLayout(getContext());
			addView(passwordLayout, lp);
			passwordLayout.setBackgroundColor(0xcdffffff);
			passwordLayout.setOrientation(LinearLayout.VERTICAL);

			{
				// Each row has the fixed height h (88 scaled pixels) and the same 60-pixel left
				// inset as the other row, so both rows line up.
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
				lp2.leftMargin = Utils.getRealPixel(60);
				oldPasswordRow = new RelativeLayout(getContext());
				passwordLayout.addView(oldPasswordRow, lp2);

				// 标题
				RelativeLayout.LayoutParams lp3 =
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp3.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView title = new TextView(getContext());
				oldPasswordRow.addView(title, lp3);
				title.setText("原密码");
				title.setTextSize(17);
				title.setTextColor(0xff57484b);

				// 用户输入
				lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The input fills the row but starts 217 scaled pixels from the left so it clears
				// the row title.
				lp3.leftMargin = Utils.getRealPixel(217);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp3.addRule(RelativeLayout.CENTER_VERTICAL);
				oldPasswordInput = new PasswordEditext(getContext(), R.drawable.password_show1,R.drawable.password_hide1);
				oldPasswordRow.addView(oldPasswordInput, lp3);
				oldPasswordInput.setPadding(0, 0, Utils.getRealPixel(22), 0);
				oldPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				oldPasswordInput.setTextColor(0xbf535f56);
				oldPasswordInput.setHintTextColor(0x4c535f56);
				oldPasswordInput.setHint("请输入原密码");
				// Typing stops at 20 characters, matching the upper bound that is checked when
				// done is pressed.
				oldPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				oldPasswordInput.setCursorDrawable(R.drawable.color_cursor);
				// Each toggle of this field's visibility records two click events, one for the old
				// and one for the new password, with the pair chosen by whether the text became
				// visible or hidden.
				oldPasswordInput.setPasswordVisibleListener(new PasswordEditext.onPasswordVisibleLimitListener()
				{
					@Override
					public void onPasswordVisibilityChanged(boolean isVisible)
					{
						if(isVisible) {
							TongJi.SensorsData.trackClick(R.string.设置_修改密码_修改密码_原密码_输入密码, getContext());
							TongJi.SensorsData.trackClick(R.string.设置_修改密码_修改密码_新密码_输入密码, getContext());
						}else{
							TongJi.SensorsData.trackClick(R.string.设置_修改密码_修改密码_原密码_输入可见_隐藏, getContext());
							TongJi.SensorsData.trackClick(R.string.设置_修改密码_修改密码_新密码_输入可见_隐藏, getContext());
						}
					}
				});

				// bottom line
				RelativeLayout.LayoutParams lpBottomLine = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				// A one-pixel divider pinned to the bottom of the old-password row separates it
				// from the new-password row.
				lpBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				View bottomLine = new View(getContext());
				oldPasswordRow.addView(bottomLine, lpBottomLine);
				bottomLine.setBackgroundColor(0xffc2cbc3);
			}

			{
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
				lp2.leftMargin = Utils.getRealPixel(60);
				newPasswordRow = new RelativeLayout(getContext());
				passwordLayout.addView(newPasswordRow, lp2);

				// 标题
				RelativeLayout.LayoutParams lp3 =
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp3.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView title = new TextView(getContext());
				newPasswordRow.addView(title, lp3);
				title.setText("新密码");
				title.setTextSize(17);
				title.setTextColor(0xff57484b);

				// 用户输入
				lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp3.leftMargin = Utils.getRealPixel(217);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp3.addRule(RelativeLayout.CENTER_VERTICAL);
				newPasswordInput = new PasswordEditext(getContext(), R.drawable.password_show1,R.drawable.password_hide1);
				newPasswordRow.addView(newPasswordInput, lp3);
				newPasswordInput.setPadding(0, 0, Utils.getRealPixel(22), 0);
				newPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				newPasswordInput.setTextColor(0xbf535f56);
				newPasswordInput.setHintTextColor(0x4c535f56);
				newPasswordInput.setHint("请输入新密码");
				newPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				newPasswordInput.setCursorDrawable(R.drawable.color_cursor);
			}
		}
	}

	@Override
	public boolean onBack()
	{
		TongJi.SensorsData.trackClick(R.string.设置_修改密码_返回, getContext());
		// tryExit comes from the animated base layout; only when it returns false is the
		// background bitmap recycled and cleared, and that same value is returned. The isRecycled
		// check skips a bitmap that is already released.
		boolean result = tryExit();
		if(!result)
		{
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
			{
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
		}
		return result;
	}

	@Override
	public void onRestore()
	{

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
	public boolean onStart()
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
	public void onClose()
	{
		ThirdStatistics.endPage(getContext(),"修改密码");
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Extends NoDoubleClickListener, so the work goes in onValidClick. The keyboard is hidden
	 * first for both buttons, and the back icon goes through the activity's own back handling.
	 */
	private View.OnClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View view)
		{
			Utils.hideKeyboard(getContext(), getApplicationWindowToken());
			if(view == backIcon)
			{
				MainActivity.activity.onBackPressed();
			}
			else if(view == doneButton)
			{
				TongJi.SensorsData.trackClick(R.string.设置_修改密码_修改密码_完成, getContext());
				// Checks run in this order: old empty, new empty, old length, new length, and the
				// first failing check shows its toast and stops. Both values are trimmed first, so
				// "   " counts as empty and " abcdefg " is 7 characters and fails the 8-20 check.
				String oldPassword = oldPasswordInput.getText().toString().trim();
				if(oldPassword.equals(""))
				{
					ToastUtils.showToast(getContext(), "请输入原密码");
				}
				else
				{
					String newPassword = newPasswordInput.getText().toString().trim();
					if(newPassword.equals(""))
					{
						ToastUtils.showToast(getContext(), "请输入新密码");
					}
					else if(oldPassword.length() < 8 || oldPassword.length() > 20)
					{
						ToastUtils.showToast(getContext(), "原密码长度应为8-20位！");
					}
					else if(newPassword.length() < 8 || newPassword.length() > 20)
					{
						ToastUtils.showToast(getContext(), "新密码长度应为8-20位！");
					}
					else
					{
						modifyPassword(oldPassword,newPassword);
					}
				}
			}
		}
	};

    /**
     * Handler on the main looper, passed to changePasswordAsync and, for the session codes, to
     * ServiceUtils.handleResponseCode.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
	private void modifyPassword(String oldPas,String newPas) {
		// Dismisses any dialog still held before making a new one, so pressing done again before a
		// reply never leaves an earlier dialog showing with no reference.
		dismissLoading();
		loadingDialog = new LoadingDialogV1(getContext());
		loadingDialog.showWithMessage("请稍后...");
		// The uid and access token are read from Configure at the moment of the call, not when the
		// page was built.
		LoginBiz.changePasswordAsync(Configure.getPocoUid(), Configure.getPocoAccessToken(), oldPas, newPas, handler, new RequestCallback<BaseResponseInfo>()
		{
			@Override
			public void onResult(final BaseResponseInfo info) {
				// The dialog is closed before any branch, so success, a server error and a null
				// reply all remove the spinner.
				dismissLoading();
				if(info != null) {
					// mCode 0 means success: a toast is shown, then MainActivity is asked to close
					// this pop page.
					if (info.mCode == 0) {
						ToastUtils.showToast(getContext(),"密码修改成功！");
						MainActivity.activity.closePopPage(ModifyPasswordPage.this);
					}else if (info.mCode == 10002) {
						// Code 10002 shows the server's notice in a modal alert with a single
						// confirm button instead of a toast.
						new UIAlertViewDialog(getContext())
								.setTitle("提示")
								.setMessage(info.mNotice)
								.setPositiveButton("确定", null)
								.create().show();
					} else {
						// Any other code toasts the server notice, or a fallback message when the
						// notice is empty; CODE_205 and CODE_216 are then also passed to
						// ServiceUtils.handleResponseCode.
						ToastUtils.showToast(getContext(),!TextUtils.isEmpty(info.mNotice) ? info.mNotice : "修改密码失败");

						if(info.mCode == BaseResponseInfo.CODE_205 || info.mCode == BaseResponseInfo.CODE_216)
						{
							ServiceUtils.handleResponseCode(info.mCode, handler, null);
						}
					}
				} else {
					// A null reply is reported to the user as a network failure.
					ToastUtils.showToast(getContext(),"修改密码失败，网络异常");
				}
			}
		});
	}

	/**
	 * Does nothing when no dialog is held; clearing the field after dismissing makes a second call
	 * a no-op.
	 */
	private void dismissLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Dims the done label to half alpha on press and restores it on release; it returns false so
	 * the event still reaches the click listener.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				doneButton.setAlpha(0.5f);
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				doneButton.setAlpha(1f);
			}
			return false;
		}
	};
}
