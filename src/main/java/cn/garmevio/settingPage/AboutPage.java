/*
 * Builds the About screen in code: a back button, a centred logo, a title row holding the app
 * version, and an intro image stacked below. The back button and the logo share one click
 * listener, and one touch listener that dims each of them while pressed. Taps on the logo feed
 * toggleDebugMode, which flips debug mode, saves it and asks the resource and user loaders to
 * refresh. The background bitmap passed in is owned by the page and recycled on back or on close.
 */
package cn.garmevio.settingPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import cn.garmevio.config.Configure;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.utils.Utils;

public class AboutPage extends RelativeLayout implements IPage
{
	private Bitmap background = null;
	private LinearLayout titleLayout;
	private ImageView backButton;
	private ImageView logoImage;
	private ImageView titleImage;
	private ImageView introImage;
	private TextView versionText;
	private Context context;
	/**
	 * Placeholder value; initViews replaces it with "v" plus the app version, and it is set again
	 * after each mode switch.
	 */
	private String versionName = "V1.0";
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				MainActivity.activity.onBackPressed();
			}
			else if(v == logoImage)
			{
				toggleDebugMode();
			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_DOWN dims the pressed view to half opacity and ACTION_UP restores it; any
			// other action leaves the alpha unchanged.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}
				else if(v == logoImage)
				{
					logoImage.setAlpha(0.5f);
				}
			}

			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1.0f);
				}
				else if(v == logoImage)
				{
					logoImage.setAlpha(1.0f);
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs and fires clickListener.
			return false;
		}
	};

	public AboutPage(Context context, Bitmap bgBitmap)
	{
		super(context);
		this.context = context;
		this.background = bgBitmap;
		initViews();
	}

	private void initViews()
	{
		// Without a bitmap from the caller, the page uses the app background resource.
		if(background != null)
		{
			setBackgroundDrawable(new BitmapDrawable(background));
		}
		else
		{
			setBackgroundResource(R.drawable.app_bg);
		}
		RelativeLayout.LayoutParams backBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButton = new ImageView(context);
		addView(backButton, backBtnLayoutParams);
		backButton.setBackgroundResource(R.drawable.music_list_back);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);

		RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoImageLayoutParams.topMargin = Utils.getRealPixel(194);
		logoImage = new ImageView(context);
		addView(logoImage, logoImageLayoutParams);
		logoImage.setBackgroundResource(R.drawable.about_logo);
		logoImage.setOnTouchListener(touchListener);
		logoImage.setOnClickListener(clickListener);
		// Ids 1000 and 1001 anchor the BELOW rules: the title row sits under the logo, and the
		// intro image sits under the title row.
		logoImage.setId(1000);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayoutParams.addRule(RelativeLayout.BELOW, 1000);
		titleLayout = new LinearLayout(context);
		addView(titleLayout, titleLayoutParams);
		titleLayout.setId(1001);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1.0F;
		titleParams.gravity = Gravity.CENTER;
		titleImage = new ImageView(context);
		titleLayout.addView(titleImage, titleParams);
		titleImage.setBackgroundResource(R.drawable.about_title);

		LinearLayout.LayoutParams versionTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		versionTextParams.weight = 1.0F;
		versionTextParams.leftMargin = Utils.getRealPixel(10);
		versionTextParams.gravity = Gravity.LEFT | Gravity.TOP;
		versionText = new TextView(context);
		titleLayout.addView(versionText, versionTextParams);
		versionName = "v" + Utils.getAppVersion(getContext());
		versionText.setText(versionName);
		versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		versionText.setTextColor(0xffffffff);

		RelativeLayout.LayoutParams introImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		introImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		introImageParams.addRule(RelativeLayout.BELOW, 1001);
		introImageParams.topMargin = Utils.getRealPixel(31);
		introImage = new ImageView(context);
		addView(introImage, introImageParams);
		introImage.setBackgroundResource(R.drawable.about_introdute);
	}

	/**
	 * Counts logo taps toward the next mode switch; only reaching ten resets it, so the taps need
	 * not be close together in time.
	 */
	private int debugTapCount;

	// Ten taps on the logo switch between debug and normal mode
	private void toggleDebugMode()
	{
		debugTapCount++;
		// Taps one to nine only count; the tenth resets the count to 0 and flips the mode, and the
		// twentieth flips it back.
		if(debugTapCount >= 10)
		{
			debugTapCount = 0;
			// The flag is flipped first, so the branches below act on the new mode.
			Configure.setDebugMode(!Configure.isDebugMode());
			if(Configure.isDebugMode())
			{
				Configure.saveConfig(context);
				MainActivity.activity.setDebugVisible(true);
				Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
			}
			else
			{
				Configure.saveConfig(context);
				MainActivity.activity.setDebugVisible(false);
				Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
			}
			// Runs only when a manager instance already exists; the package update time is zeroed
			// before updatePkgAndTheme(true) is called.
			if(MainNetResourceManager.peekInstance() != null)
			{
				MainNetResourceManager.peekInstance().setPkgUpdateTime(0L);
				MainNetResourceManager.peekInstance().updatePkgAndTheme(true);
			}
			if(UserInfoLoader.getInstance() != null)
			{
				UserInfoLoader.getInstance().updateCategory();
			}
			// Re-reads the app version into the title row after each switch.
			versionName = "v" + Utils.getAppVersion(getContext());
			versionText.setText(versionName);
		}
	}

	private void recycleBackground()
	{
		// The drawable is detached first, so the view never draws the bitmap after it has been
		// recycled.
		setBackgroundDrawable(null);
		if(background != null && !background.isRecycled())
		{
			background.recycle();
			// Nulling the field turns a second call, such as onClose after onBack, into a no-op.
			background = null;
		}
	}

	@Override
	public boolean onBack()
	{
		// Releases the background bitmap before leaving; it returns false, like the other
		// callbacks.
		recycleBackground();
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
	public boolean onDestroy()
	{
		return false;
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
		recycleBackground();
	}

	@Override
	public void onRestore()
	{

	}
}
