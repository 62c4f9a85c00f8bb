/*
 * Shows a full-page confirmation page over a tinted background bitmap. A message panel with one or
 * two image buttons fades in as it slides down from above the screen, and it slides out downward
 * when dismissed. Buttons never call the listener directly. Each one sets the confirmed flag and
 * calls the activity's onBackPressed. onBack starts the hide animation the first time and returns
 * false once dismissed. When the hide animation ends, it calls onBackPressed again, then calls
 * onCancel or onConfirm and recycles the background.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class CustomDialog extends RelativeLayout implements IPage{

	private Context context;
	private Bitmap backgroundBitmap;
	/**
	 * Sizes are fractions of the screen. On a 1080-pixel-wide screen the panel is (int)(1080 *
	 * 0.7209) = 778 pixels wide.
	 */
	private int dialogWidth = (int) (ShareData.screenWidth * 0.7209); // 默认对话框宽
	private int dialogHeight = (int) (ShareData.screenHeight * 0.243); // 默认对话框高
	private String message; // 提示语
	private String cancelText; // 取消文本
	private String confirmText; // 确定文本
	private RelativeLayout.LayoutParams params = null;
	private Listener listener;
	private RelativeLayout contentLayout = null;
	private ImageButton cancelButton = null;
	private ImageButton confirmButton = null;
	private int contentTopMargin = (int) (ShareData.screenHeight * 0.3049); // 窗口的顶部偏移
	private int titleHeight = (int) (ShareData.screenHeight * 0.1737); // 标题的高度
	private int buttonHeight = (int) (ShareData.screenHeight * 0.06862); // 按钮的高度
	/**
	 * Starts true, so a back press without a button tap ends in onCancel. true maps to onCancel
	 * and false to onConfirm.
	 */
	private boolean confirmed = true;

	public interface Listener
	{
		void onConfirm();

		void onCancel();
	}

	public CustomDialog(Context context, Bitmap backgroundBitmap, String message, String cancelText, String confirmText, Listener listener)
	{

		super(context);
		this.context = context;
		this.backgroundBitmap = backgroundBitmap;
		this.message = message;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
		this.listener = listener;
		initViews();
		// Here the panel has not been laid out, so getTop and getHeight are 0 and the slide offset
		// is 0. The delayed rerun in initViews uses the real position.
		showAnimation();
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	private void initViews()
	{
		if (backgroundBitmap != null)
		{
			backgroundBitmap = Utils.tintBitmap(backgroundBitmap, 0xff7f9382, 0x807f9382);
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		} else
		{
			this.setBackgroundResource(R.drawable.app_bg);
		}
		
		// The panel is centred horizontally, sits contentTopMargin from the top, and stays
		// invisible until an animation starts.
		params = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
		contentLayout = new RelativeLayout(context);
		contentLayout.setVisibility(View.INVISIBLE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = contentTopMargin;
		this.addView(contentLayout, params);

		params = new RelativeLayout.LayoutParams(dialogWidth, titleHeight);
		TextView titleView = new TextView(context);
		titleView.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
		// The fixed id lets the button row be placed below the title with a BELOW rule.
		titleView.setId(7);
		titleView.setText(message);
		titleView.setTextSize(14);
		titleView.setLineSpacing(16, 1);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		contentLayout.addView(titleView, params);

		params = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 7);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout buttonLayout = new LinearLayout(context);
		contentLayout.addView(buttonLayout, params);

		int itemHeight = buttonHeight;
		int itemWidth = dialogWidth;
		// With a cancel label, each button takes half the width, for example 778 / 2 = 389.
		// Without one, only the confirm button is built, and it spans the full width.
		if (cancelText != null)
		{
			itemWidth = dialogWidth / 2;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.weight = 1;
			RelativeLayout rl = new RelativeLayout(context);
			buttonLayout.addView(rl, params2);

			cancelButton = new ImageButton(context);
			cancelButton.setOnClickListener(buttonClickListener);
			cancelButton.setImages(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
			cancelButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
			params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			// The label is added after the image button at the same size, so the text is drawn
			// over the button image.
			rl.addView(cancelButton, params);

			TextView cancelTextView = new TextView(context);
			params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			cancelTextView.setText(cancelText);
			cancelTextView.setTextSize(14.5f);
			cancelTextView.setTextColor(0xffffffff);
			cancelTextView.setGravity(Gravity.CENTER);
			rl.addView(cancelTextView, params);
		}

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both cells carry weight 1, so they split the row evenly.
		params2.weight = 1;
		RelativeLayout rl = new RelativeLayout(context);
		buttonLayout.addView(rl, params2);

		confirmButton = new ImageButton(context);
		confirmButton.setImages(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
		confirmButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
		confirmButton.setOnClickListener(buttonClickListener);
		params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		rl.addView(confirmButton, params);

		TextView confirmTextView = new TextView(context);
		params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		confirmTextView.setText(confirmText);
		confirmTextView.setTextSize(14.5f);
		confirmTextView.setTextColor(0xffffffff);
		confirmTextView.setGravity(Gravity.CENTER);
		rl.addView(confirmTextView, params);
		
		contentLayout.setVisibility(View.INVISIBLE);
		// A 5 ms delay posts the rerun after the current layout pass has been scheduled.
		Handler handler = new Handler();
		// run the animation again once the layout has its position
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				showAnimation();
			}
		}, 5);
	}

	private OnClickListener buttonClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Cancel sets the flag to true and confirm sets it to false. The hide animation's end
			// maps true to onCancel and false to onConfirm.
			if (v == cancelButton)
			{
				confirmed = true;
				MainActivity.activity.onBackPressed();

			} else if (v == confirmButton)
			{
				confirmed = false;
				MainActivity.activity.onBackPressed();
			}
		}
	};

	private void showAnimation()
	{
		int duration = 250;
		AlphaAnimation va = new AlphaAnimation(0, 1);
		va.setDuration(duration);
		// Starts the panel (top + height) pixels above its place, just off the top of the screen.
		// With top 585 and height 466 it slides down from -1051.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -contentLayout.getTop() - contentLayout.getHeight(), 0);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				contentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				contentLayout.clearAnimation();
				contentLayout.setAnimation(null);
			}
		});

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(va);
		set.addAnimation(ta);
		// fillAfter holds the end state until onAnimationEnd clears the animation.
		set.setFillAfter(true);
		contentLayout.startAnimation(set);
	}

	/**
	 * Guards onBack: animating blocks a second hide while one runs, and dismissed makes the next
	 * back press return false.
	 */
	private boolean animating = false;
	private boolean dismissed = false;

	private void hideAnimation()
	{
		int duration = 150;
		AlphaAnimation va = new AlphaAnimation(1, 0);
		va.setDuration(duration);
		// Moves the panel down by its top plus its height, the reverse of the show offset.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, contentLayout.getTop() + contentLayout.getHeight());
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
				dismissed = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animating = false;
				dismissed = true;
				contentLayout.setVisibility(View.GONE);
				contentLayout.clearAnimation();
				contentLayout.setAnimation(null);
				// This second back press finds dismissed set, so onBack returns false here.
				MainActivity.activity.onBackPressed();
				if (listener != null)
				{
					if (confirmed) // set by cancel and by a back press; the confirm button clears it
						listener.onCancel();
					else
						listener.onConfirm();
				}
				// Recycled after the listener runs; the reference is then cleared so a second call
				// does nothing.
				recycleBackground();
			}
		});

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(va);
		set.addAnimation(ta);
		set.setFillAfter(true);
		contentLayout.startAnimation(set);
	}
	
	private void recycleBackground(){
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	@Override
	public boolean onBack()
	{
		// Returns true for the first back press, which starts the hide, and for any press during
		// the animation, which is ignored. It returns false only once the panel is dismissed.
		boolean result = true;
		if (!animating)
		{
			if (!dismissed)
			{
				hideAnimation();
			} else
			{
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean onStop() {
		// The remaining page hooks return false or do nothing.
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onRestore() {
		
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onDestroy() {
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
}
