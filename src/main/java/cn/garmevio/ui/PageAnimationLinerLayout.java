/*
 * Gives a linear layout the same one-shot page exit as the frame variant. Its constructors set
 * slide_right_in as the entry animation, and tryExit starts a single 256 ms slide to
 * ShareData.screenWidth, after which the background is cleared and
 * MainActivity.activity.onBackPressed() runs.
 */
package cn.garmevio.ui;

import cn.garmevio.tianutils.ShareData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class PageAnimationLinerLayout extends LinearLayout {
	/**
	 * Set to false by the first tryExit and never reset.
	 */
	private boolean canExit = true;

	public PageAnimationLinerLayout(Context context) {
		super(context);
		this.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
	}

	@SuppressWarnings("unused")
	public PageAnimationLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAnimation(AnimationUtils.loadAnimation(getContext(),	R.anim.slide_right_in));
	}

	/**
	 * True means the exit slide was started now; false means it already ran or is running.
	 */
	public boolean tryExit() {
		boolean success = false;
		if (canExit) {
			canExit = false;
			startExitAnimation();
			success = true;
		}
		return success;
	}

	private void startExitAnimation() {
		// Moves from x offset 0 to the screen width, so with fillAfter the view rests just past
		// the right edge until the activity handles the back press.
		TranslateAnimation exitAnim = new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
		exitAnim.setDuration(256);
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setBackgroundDrawable(null);
				MainActivity.activity.onBackPressed();
			}
		});
		exitAnim.setFillAfter(true);
		startAnimation(exitAnim);
	}
}
