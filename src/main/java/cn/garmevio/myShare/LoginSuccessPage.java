/*
 * Shows a login-success screen made of a tinted, downscaled background, a full-size overlay image,
 * a back arrow in a top bar, a success image and a button below it. The back arrow and the button
 * do the same thing: each closes the pop pages tagged WelcomeLoginPage and LoginSuccessPage. Only
 * the attribute-set constructors exist, and each runs initViews during construction. The tinted
 * bitmap is kept in dst and recycled in onClose.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class LoginSuccessPage extends RelativeLayout implements IPage
{
	/**
	 * A field initializer, so it is set before the constructor body calls initViews and sizes the
	 * top bar there.
	 */
	private final int title_height = UtilsIni.getRealPixel(74);

	public LoginSuccessPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}


	public LoginSuccessPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	private Bitmap dst;
	private ImageView bgView, middleBgView;
	private RelativeLayout topLayout;
	private ImageView backView, successView;
	private ImageView followBtnView;

	/**
	 * Initialized before the constructor body runs, so it is ready when initViews attaches it.
	 */
	private OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backView)
			{
				// Both branches are identical, so either control dismisses the welcome page and
				// this page, in that order.
				MainActivity.activity.closePopPageByTag(WelcomeLoginPage.class.getSimpleName());
				MainActivity.activity.closePopPageByTag(LoginSuccessPage.class.getSimpleName());
			}
			else if(v == followBtnView)
			{
				MainActivity.activity.closePopPageByTag(WelcomeLoginPage.class.getSimpleName());
				MainActivity.activity.closePopPageByTag(LoginSuccessPage.class.getSimpleName());
			}
		}
	};
	public void initViews()
	{
		// Same one-eighth-of-screen decode as the login chooser, which keeps the stretched
		// background bitmap small.
		Bitmap src = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.login_bg_pic, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
		if (src != null && !src.isRecycled())
		{
			dst = Utils.tintBitmap(src, 0xff7f9382, 0x807f9382);
			if (dst != null)
			{
				// dst serves both as the layout background and as bgView's image, so both share
				// the one bitmap recycled in onClose.
				setBackgroundDrawable(new BitmapDrawable(dst));
			}
			// The source is recycled only when tintBitmap returned a separate bitmap; recycling a
			// shared one would break dst.
			if (src != null && src != dst && !src.isRecycled())
			{
				src.recycle();
			}
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgView = new ImageView(getContext());
		bgView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (dst != null && !dst.isRecycled())
		{
			bgView.setImageBitmap(dst);
		}
		addView(bgView, layoutParams);

		// Added after bgView, so this FIT_XY overlay draws on top of it; RelativeLayout draws
		// children in the order they were added.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		middleBgView = new ImageView(getContext());
		middleBgView.setScaleType(ImageView.ScaleType.FIT_XY);
		middleBgView.setImageResource(R.drawable.login_login_bg);
		addView(middleBgView, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, title_height);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		topLayout = new RelativeLayout(getContext());
		topLayout.setId(1);
		addView(topLayout, layoutParams);
		backView = new ImageView(getContext());
		backView.setImageResource(R.drawable.music_list_back);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		backParams.leftMargin = UtilsIni.getRealPixel(10);
		backView.setLayoutParams(backParams);
		backView.setOnClickListener(onClickListener);
		topLayout.addView(backView);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Utils.getRealPixel(393);
		layoutParams.addRule(CENTER_HORIZONTAL);
		successView = new ImageView(getContext());
		successView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		successView.setImageResource(R.drawable.login_success);
		// Id 10 lets followBtnView be placed BELOW the success image.
		successView.setId(10);
		addView(successView, layoutParams);

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Utils.getRealPixel(230);
		layoutParams.addRule(BELOW, 10);
		layoutParams.addRule(CENTER_HORIZONTAL);
		followBtnView = new ImageView(getContext());
		followBtnView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		followBtnView.setImageResource(R.drawable.login_success_btn);
		followBtnView.setId(11);
		followBtnView.setOnClickListener(onClickListener);
		addView(followBtnView, layoutParams);
	}

	//---------------Ipage----------------//
	@Override
	public boolean onBack()
	{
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
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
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
		// Frees the bitmap used by the background and bgView; nulling it makes a second close do
		// nothing.
		if(dst != null && !dst.isRecycled())
		{
			dst.recycle();
			dst = null;
		}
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
