/*
 * Shows a full-screen page for editing the user's nickname: a title bar with back and confirm
 * buttons sits above a text field that refuses blanks and more than 16 characters. setData fills
 * in the background and current name and raises the keyboard. Confirming strips all spaces,
 * rejects an empty result, hands the name to the registered EditNickNameCallBack and closes the
 * page through MainActivity, while back just calls the activity's onBackPressed. The shared click
 * and touch listeners tell the two buttons apart by identity. Most page lifecycle hooks do nothing
 * and return false.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.utils.Utils;

/**
 * 昵称编辑界面
 */
public class UserNickNamePage extends PageAnimationFrameLayout implements IPage
{
	/**
	 * Heights come from Utils.getRealPixel; the content strip starts titleHeight below the top of
	 * the page.
	 */
	private int titleHeight  = Utils.getRealPixel(74);
	private int contentHeight = Utils.getRealPixel(90);
	private RelativeLayout titleBar;
	private ImageView backButton;
	private TextView titleText;
	private ImageView okButton;
	private EditTextWithDel nickNameEdit;
	private EditNickNameCallBack callBack;

	public UserNickNamePage(Context context)
	{
		super(context);
		initViews();
	}
	
	public UserNickNamePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}
	
	public UserNickNamePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	public void initViews()
	{
		// Default background, replaced by setData when a usable bitmap is given.
		this.setBackgroundResource(R.drawable.puzzle_page_pg);
		//标题栏
		LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, titleHeight);
		titleLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		titleBar = new RelativeLayout(getContext());
		this.addView(titleBar, titleLayoutParams);
		titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.title_bg_color));
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = Utils.getRealPixel(10);
		
		backButton  = new ImageView(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
		titleBar.addView(backButton, rlp);

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 15);
		titleText.setTextColor(0xFFFFFFFF);
		titleText.setText("修改昵称");
		titleBar.addView(titleText, rlp);

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.rightMargin = Utils.getRealPixel(10);

		okButton  = new ImageView(getContext());
		okButton.setImageResource(R.drawable.music_list_ok);
		okButton.setOnClickListener(clickListener);
		okButton.setOnTouchListener(touchListener);
		titleBar.addView(okButton, rlp);
		
		//内容区
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight);
		contentLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// In this FrameLayout the top margin puts the edit area directly below the title bar
		// instead of overlapping it.
		contentLayoutParams.topMargin = titleHeight;
		FrameLayout contentLayout = new FrameLayout(getContext());
		// Semi-transparent white (alpha 0xB2) so the page background shows through the edit strip.
		contentLayout.setBackgroundColor(0xB2FFFFFF);
		this.addView(contentLayout, contentLayoutParams);
		
		LayoutParams nickNameEditLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		nickNameEdit = new EditTextWithDel(getContext(), -1, R.drawable.title_edit_del);
		nickNameEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		nickNameEdit.setBackgroundColor(Color.TRANSPARENT);
		nickNameEdit.setPadding(Utils.getRealPixel(40), 0, Utils.getRealPixel(20), 0);
		nickNameEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 15);
		nickNameEdit.setTextColor(0xFF333333);
		nickNameEdit.setHintTextColor(0x99535F56);
		nickNameEdit.setHint("请输入昵称");
		nickNameEdit.setCursorDrawable(R.drawable.color_cursor);
		nickNameEdit.requestFocus();
		// Blank input and more than 16 characters are rejected by the field itself, which reports
		// the reason through the listener below.
		nickNameEdit.setAllowBlank(false);
		nickNameEdit.setMaxLengthLimit(16);
		nickNameEdit.setOnCustomLimitListener(new EditTextWithDel.OnCustomLimitListener() {
			@Override
			public void onLimitExceeded(int type, String text) {
				// 1: 含空格, 2: 超出长度
				if(type == 1)
				{
					Toast.makeText(getContext(), "昵称不能含空格", Toast.LENGTH_SHORT).show();
				}else if(type == 2)
				{
					Toast.makeText(getContext(), "昵称不能超过16字符(8个汉字)!", Toast.LENGTH_SHORT).show();
				}

			}
		});
		contentLayout.addView(nickNameEdit, nickNameEditLayoutParams);
		
	}
	

	public void setData(Bitmap bitmap, String nickname)
	{
		// Background falls back to the default resource when the source bitmap is null or
		// recycled, or when tinting yields no usable bitmap.
		if(bitmap != null && !bitmap.isRecycled())
		{
			Bitmap desktopBmp = Utils.tintBitmap(bitmap, 0x80000000,
					0x33000000);
			if(desktopBmp != null && !desktopBmp.isRecycled())
			{
				Drawable drawable = new BitmapDrawable(getContext().getResources(), desktopBmp);
				UserNickNamePage.this.setBackgroundDrawable(drawable);
			}
			else
			{
				this.setBackgroundResource(R.drawable.puzzle_page_pg);
			}	
		}
		else
		{
			this.setBackgroundResource(R.drawable.puzzle_page_pg);
		}
		// A null name shows as an empty field; the next line moves the cursor to the end of the
		// text.
		nickNameEdit.setText(nickname==null?"":nickname);
		nickNameEdit.setSelection(nickNameEdit.getText().length());
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it opens the keyboard only if it is
		// currently hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == backButton)
			{
				// The keyboard is hidden before leaving in both branches so it does not stay up
				// over the previous page.
				Utils.hideKeyboard( getContext(), getApplicationWindowToken());
				MainActivity.activity.onBackPressed();
			}else if(v == okButton)
			{
				Utils.hideKeyboard( getContext(), getApplicationWindowToken());
				String nickname = nickNameEdit.getText().toString();
				// e.g. " Ann Lee " becomes "Ann Lee" and then "AnnLee"; an all-space entry ends up
				// empty and is rejected below with the page left open.
				nickname = nickname.trim();
				nickname = nickname.replace(" ", "");
				if(nickname == null || nickname.length() == 0)
				{
					Toast.makeText(getContext(), "昵称不能为空！", Toast.LENGTH_SHORT).show();
					return ;
				}
				// Without a callback the name is dropped but the page still closes.
				if(callBack != null)
				{
					callBack.onNickNameChanged(nickname);
				}
				// Closing happens only after a non-empty name has been handed on.
				MainActivity.activity.closePopPage(UserNickNamePage.this);
			}
		}
	};
	
	
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pressing dims the touched button to half opacity and lifting restores it.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}else if(v == okButton)
				{
					okButton.setAlpha(0.5f);
				}
				
			}else  if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1.0f);
				}else if(v == okButton)
				{
					okButton.setAlpha(1.0f);
				}
			}
			// Returning false leaves the event unconsumed so the button's OnClickListener still
			// fires.
			return false;
		}
	};
	

	/**
	 * Must be set before the user confirms; otherwise the new name is not delivered.
	 */
	public void setCallBack(EditNickNameCallBack callBack)
	{
		this.callBack = callBack;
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
	public boolean onPause() {

		return false;
	}

	@Override
	public boolean onResume() {

		return false;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onBack() {
		// Back key handling is left to tryExit from PageAnimationFrameLayout.
		return tryExit();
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
	 * Receives the space-free, non-empty nickname when the confirm button is pressed.
	 */
	public interface  EditNickNameCallBack
	{
		public void  onNickNameChanged(String name);
	}

}
