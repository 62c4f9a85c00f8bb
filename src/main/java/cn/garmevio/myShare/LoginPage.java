/*
 * Builds a full-screen login chooser with a tinted, downscaled background bitmap, a back button, a
 * heading flanked by two divider lines, a row of four social-login icons and a button that opens
 * the phone-number login page. One NoDoubleClickListener routes clicks by comparing the clicked
 * view against the stored fields. One touch listener dims those same views while they are pressed.
 * The social logins are handed to a LoginStyle built in the constructor; the page later forwards
 * activity results to it and, on resume, passes it any pending URL from ShareManager. The tinted
 * bitmap belongs to this page and is recycled on back or close.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class LoginPage extends RelativeLayout implements IPage
{
	private Context context;
	private OnShareLoginListener listener;
	public LoginPage(Context context)
	{
		super(context);
		this.context = context;
		// Decodes at one eighth of the screen size in each dimension, e.g. a 1080x1920 screen asks
		// for about 135x240, which keeps a bitmap that is only stretched as a background small.
		Bitmap src = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
		if(src != null && !src.isRecycled())
		{
			bg = Utils.tintBitmap(src, 0xff7f9382, 0x807f9382);
			// tintBitmap may hand back the source itself; src is recycled only when a different
			// bitmap came back, otherwise bg would be recycled while still in use.
			if(src != bg && !src.isRecycled())
			{
				src.recycle();
			}
		}
		// style must exist before any icon click reaches mOnClickListener, and it is created here
		// before initViews wires the listeners.
		style = new LoginStyle(this.context, this);
		initViews();
	}
	private LoginStyle style;
	private ImageButton mBackBtn;
	private RelativeLayout weixinLayout;
	private View phoneNumView;
	private TextView phoneNumTxt;
	private View smsPswView;
	private LinearLayout socialLayout;
	private ImageView wexinIcon;
	private ImageView sinaIcon;
	private ImageView qqIcon;
	private ImageView facebookIcon;
	private RelativeLayout smsLayout;
	/**
	 * Tinted background owned by this page; null if decoding failed or after recycleBackground has
	 * run.
	 */
	private Bitmap bg;
	private TextView smsTxt;
	private ImageView smsArrow;

	/**
	 * Field initializers run before the constructor body even though they are declared below it,
	 * so this listener and onTouch are already non-null when initViews attaches them.
	 */
	private NoDoubleClickListener mOnClickListener = new NoDoubleClickListener()
	{

		@Override
		public void onValidClick(View v)
		{
			if(v == mBackBtn)
			{
				// Frees the bitmap before leaving; onBack may call recycleBackground again, which
				// then finds bg null and skips.
				recycleBackground();
				MainActivity.activity.onBackPressed();
			}
			else if(v == wexinIcon)
			{
				TongJi.trackEvent("简客/登录/微信登录");
				style.showWeixinLoginDialog();
			}
			else if(v == sinaIcon)
			{
				TongJi.trackEvent("简客/登录/微博登录");
				style.showSinaLoginDialog();
			}
			else if(v == facebookIcon)
			{
				TongJi.trackEvent("简客/登录/Facebook登录");
				style.showFacebookLoginDialog();
			}
			else if(v == qqIcon)
			{
				TongJi.trackEvent("简客/登录/QQ登录");
				style.showQqLoginDialog();
			}
			else if(v == smsLayout)
			{
				// 跳转至手机号登录页面
				HomeLoginPage loginPage = new HomeLoginPage(context);
				// The new page gets the same listener, so a login there reports to whoever
				// registered on this page; it is null if setOnLoginListener was never called.
				loginPage.setOnLoginListener(listener);
				MainActivity.activity.showTaggedPopPage(loginPage,HomeLoginPage.class.getSimpleName());
				// The phone-number page is shown under its class-name tag first, then this chooser
				// is closed.
				MainActivity.activity.closePopPage(LoginPage.this);
			}
		}
	};
	/**
	 * Dims a known view to half opacity on ACTION_DOWN and restores full opacity on ACTION_UP;
	 * views not listed are ignored.
	 */
	public View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == mBackBtn)
				{
					mBackBtn.setAlpha(0.5f);
				}
				else if(v == wexinIcon)
				{
					wexinIcon.setAlpha(0.5f);
				}
				else if(v == sinaIcon)
				{
					sinaIcon.setAlpha(0.5f);
				}
				else if(v == facebookIcon)
				{
					facebookIcon.setAlpha(0.5f);
				}
				else if(v == qqIcon)
				{
					qqIcon.setAlpha(0.5f);
				}
				else if(v == smsLayout)
				{
					smsLayout.setAlpha(0.5f);
				}
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == mBackBtn)
				{
					mBackBtn.setAlpha(1.0f);
				}
				else if(v == wexinIcon)
				{
					wexinIcon.setAlpha(1f);
				}
				else if(v == sinaIcon)
				{
					sinaIcon.setAlpha(1f);
				}
				else if(v == facebookIcon)
				{
					facebookIcon.setAlpha(1f);
				}
				else if(v == qqIcon)
				{
					qqIcon.setAlpha(1f);
				}
				else if(v == smsLayout)
				{
					smsLayout.setAlpha(1f);
				}
			}
			// Leaving the event unconsumed lets the view's normal handling go on, so onValidClick
			// still fires.
			return false;
		}
	};

	private void initViews()
	{
		// When decoding failed, bg is null and the layout keeps its default background.
		if(bg != null)
		{
			setBackgroundDrawable(new BitmapDrawable(bg));
		}

		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(ALIGN_PARENT_TOP);
		backParams.addRule(CENTER_VERTICAL);
		backParams.leftMargin = UtilsIni.getRealPixel(10);
		mBackBtn = new ImageButton(context);
		addView(mBackBtn, backParams);
		mBackBtn.setBackgroundResource(R.drawable.music_list_back);
		mBackBtn.setOnClickListener(mOnClickListener);
		mBackBtn.setOnTouchListener(onTouch);

		LayoutParams weixinLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		weixinLayoutParams.addRule(CENTER_HORIZONTAL);
		weixinLayoutParams.addRule(ALIGN_PARENT_TOP);
		weixinLayoutParams.topMargin = UtilsIni.getRealPixel(328);
		weixinLayout = new RelativeLayout(context);
		addView(weixinLayout, weixinLayoutParams);
		// Id 1001 lets socialLayout be placed BELOW this heading row.
		weixinLayout.setId(1001);

		LayoutParams phoneNumTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneNumTxtParams.addRule(CENTER_HORIZONTAL);
		phoneNumTxt = new TextView(context);
		weixinLayout.addView(phoneNumTxt, phoneNumTxtParams);
		phoneNumTxt.setText("登录简客");
		phoneNumTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.5f);
		phoneNumTxt.setTextColor(0xccffffff);
		// Id 1000 anchors the two 1-pixel divider lines LEFT_OF and RIGHT_OF this text; the lookup
		// is among siblings inside weixinLayout.
		phoneNumTxt.setId(1000);

		// MATCH_PARENT width combined with LEFT_OF stretches the line from the parent's left edge
		// to the text, less the two margins; the right line mirrors this.
		LayoutParams leftViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		leftViewParams.addRule(LEFT_OF,1000);
		leftViewParams.addRule(CENTER_VERTICAL);
		leftViewParams.leftMargin = UtilsIni.getRealPixel(94);
		leftViewParams.rightMargin	= UtilsIni.getRealPixel(36);
		phoneNumView = new View(context);
		weixinLayout.addView(phoneNumView,leftViewParams);
		phoneNumView.setBackgroundResource(R.drawable.login_edit_bottom_line);


		LayoutParams rightViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		rightViewParams.addRule(RIGHT_OF,1000);
		rightViewParams.addRule(CENTER_VERTICAL);
		rightViewParams.rightMargin = UtilsIni.getRealPixel(94);
		rightViewParams.leftMargin	= UtilsIni.getRealPixel(36);
		smsPswView = new View(context);
		weixinLayout.addView(smsPswView,rightViewParams);
		smsPswView.setBackgroundResource(R.drawable.login_edit_bottom_line);

		LayoutParams socialLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		socialLayoutParams.addRule(BELOW, 1001);
		socialLayoutParams.topMargin = UtilsIni.getRealPixel(111);
		socialLayout = new LinearLayout(context);
		addView(socialLayout, socialLayoutParams);
		socialLayout.setOrientation(LinearLayout.HORIZONTAL);
		socialLayout.setPadding(UtilsIni.getRealPixel(47),0,UtilsIni.getRealPixel(47),0);
		socialLayout.setId(1002);

		// Each icon is 60dp square with weight 1, so the space left in the padded row is split
		// equally among the four icons and they spread evenly.
		LinearLayout.LayoutParams wexinLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
		wexinLayoutParams.weight = 1;
		wexinIcon = new ImageView(context);
		socialLayout.addView(wexinIcon, wexinLayoutParams);
		wexinIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		wexinIcon.setImageResource(R.drawable.login_wexin_icon);
		wexinIcon.setOnClickListener(mOnClickListener);
		wexinIcon.setOnTouchListener(onTouch);

		LinearLayout.LayoutParams sinaLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
		sinaLayoutParams.weight = 1;
		sinaIcon = new ImageView(context);
		socialLayout.addView(sinaIcon, sinaLayoutParams);
		sinaIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sinaIcon.setImageResource(R.drawable.login_sina_icon);
		sinaIcon.setOnClickListener(mOnClickListener);
		sinaIcon.setOnTouchListener(onTouch);


		LinearLayout.LayoutParams qqLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(60), Utils.dpToPx(60));
		qqLayoutParams.weight = 1;
		qqIcon = new ImageView(context);
		socialLayout.addView(qqIcon, qqLayoutParams);
		qqIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		qqIcon.setImageResource(R.drawable.login_qq_icon);
		qqIcon.setOnClickListener(mOnClickListener);
		qqIcon.setOnTouchListener(onTouch);

		LinearLayout.LayoutParams facebookLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(60),Utils.dpToPx(60));
		facebookLayoutParams.weight = 1;
		facebookIcon = new ImageView(context);
		socialLayout.addView(facebookIcon, facebookLayoutParams);
		facebookIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		facebookIcon.setImageResource(R.drawable.login_facebook_icon);
		facebookIcon.setOnClickListener(mOnClickListener);
		facebookIcon.setOnTouchListener(onTouch);

		LayoutParams smsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsLayoutParams.addRule(CENTER_HORIZONTAL);
		// The phone-number button is pinned to the bottom edge and does not depend on the rows
		// above.
		smsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		smsLayoutParams.bottomMargin = UtilsIni.getRealPixel(98);
		smsLayout = new RelativeLayout(context);
		addView(smsLayout, smsLayoutParams);
		smsLayout.setBackgroundResource(R.drawable.login_button_border);
		smsLayout.setOnClickListener(mOnClickListener);
		smsLayout.setOnTouchListener(onTouch);

		LayoutParams smsTxtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsTxtParams.addRule(CENTER_VERTICAL);
		smsTxtParams.leftMargin = UtilsIni.getRealPixel(36);
		smsTxt = new TextView(context);
		smsLayout.addView(smsTxt, smsTxtParams);
		smsTxt.setText("手机号登录");
		smsTxt.setTextColor(0xc0ffffff);
		smsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		// Id 2000 anchors smsArrow RIGHT_OF this label.
		smsTxt.setId(2000);

		LayoutParams smsArrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsArrowParams.addRule(CENTER_VERTICAL);
		smsArrowParams.addRule(RIGHT_OF, 2000);
		smsArrowParams.leftMargin = UtilsIni.getRealPixel(20);
		smsArrow = new ImageView(context);
		smsLayout.addView(smsArrow, smsArrowParams);
		smsArrow.setBackgroundResource(R.drawable.login_turn_right);
		smsArrow.setAlpha(0.7f);

	}
	/**
	 * The listener is only read when the phone-number button is clicked, so it must be set before
	 * then to be passed on.
	 */
	public void setOnLoginListener(OnShareLoginListener loginListener)
	{
		listener = loginListener;
	}

	/**
	 * Sets bg to null after recycling so that repeat calls from the back button, onBack and
	 * onClose do nothing.
	 */
	private void recycleBackground()
	{
		if(bg != null && !bg.isRecycled())
		{
			bg.recycle();
			bg = null;
		}
	}

	//----------------------IPage接口------------------------//
	@Override
	public boolean onBack()
	{
		// Frees the bitmap on this path as well as in onClose; whichever runs second finds bg
		// null.
		recycleBackground();
		return false;
	}

	public boolean isBackInterceptEnabled()
	{
		return false;
	}

	public boolean isTitleBarHidden()
	{
		return false;
	}

	public boolean isFullScreen()
	{
		return false;
	}

	public boolean isToolbarVisible()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		boolean b = false;

		// A non-empty pending URL is bound through style and then cleared so that it is used only
		// once; true is returned only in that case, e.g. an empty string is skipped and false is
		// returned.
		if(ShareManager.sharedUrl != null && ShareManager.sharedUrl.length() > 0)
		{
			style.bindWeixin(ShareManager.sharedUrl);
			ShareManager.sharedUrl = null;
			b = true;
		}

		return b;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Each of the three objects is null-checked because style may not have created it; every
		// one that exists receives the same result.
		if(style.getSinaBlog() != null)
		{
			style.getSinaBlog().onActivityResult(requestCode, resultCode, intent, 28784);
		}
		if(style.getFacebookBlog() != null)
		{
			style.getFacebookBlog().onActivityResult(requestCode, resultCode, intent);
		}
		if(style.getQzoneBlog() != null)
		{
			style.getQzoneBlog().onActivityResult(requestCode, resultCode, intent);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	public void onPageLeave()
	{
	}

	@Override
	public void onClose()
	{
		recycleBackground();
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
