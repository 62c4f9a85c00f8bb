/*
 * Shows a frame layout that slides in from the right through slide_right_in, which every
 * constructor sets, and slides out to the right once when asked. tryExit clears a one-shot flag
 * and starts a 256 ms move to ShareData.screenWidth. When that move ends, the background is
 * removed and MainActivity.activity.onBackPressed() runs, so that activity decides how the page
 * goes away.
 */
package cn.garmevio.ui;

import cn.garmevio.tianutils.ShareData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class PageAnimationFrameLayout extends FrameLayout {
    /**
     * Only ever goes from true to false and nothing resets it, so each instance can exit once.
     */
    private boolean canExit = true;
	
	public PageAnimationFrameLayout(Context context) {
		super(context);
		this.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
	}

	@SuppressWarnings("unused")
	public PageAnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
	}

	@SuppressWarnings("unused")
	public PageAnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in));
	}

	/**
	 * Returns true only on the first call, which starts the slide. Later calls return false and
	 * start nothing, so repeated back presses during the slide neither restart it nor reach
	 * onBackPressed twice.
	 */
	public boolean tryExit(){
	    boolean success = false;
        if(canExit){
            canExit = false;
            startExitAnimation();
            success = true;
        }
        return success;
    }

    private void startExitAnimation(){
        // Moves from x offset 0 to ShareData.screenWidth over 256 ms. fillAfter keeps the view off
        // screen until onBackPressed runs in onAnimationEnd.
        TranslateAnimation exitAnim = new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
        exitAnim.setDuration(256);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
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
