/*
 * Static helpers that start view animations, mostly wrapping one TranslateAnimation,
 * RotateAnimation or ScaleAnimation in an AnimationSet and passing the caller's listener to the
 * inner animation. Slide distances use RELATIVE_TO_SELF, so 1 means one full width or height of
 * the view itself. Helpers that call setFillAfter(true) leave the view transformed when they end;
 * the others let it snap back to its laid-out place. animateBackgroundColor is the only one that
 * uses the property animator, which changes the view's real background rather than a drawing
 * transform.
 */
package cn.garmevio.transitions;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class SlibTransAnimation {
	/**
	 * Cancels the running animation and detaches it, so a kept fill-after transform stops being
	 * applied.
	 */
	public static void cancelAnimation(View v) {
		Animation animation = v.getAnimation();
		if (animation != null) {
			animation.cancel();
			v.setAnimation(null);
		}
	}

	public static void slideInFromBottomDelayed(View v, long duration, int delay, AnimationListener listener) {
		slideVertical(v, duration, delay, 1, 0, listener);
	}

	public static void slideInFromBottom(View v, long duration, AnimationListener listener) {
		slideVertical(v, duration, 0, 1, 0, listener);
	}

	/**
	 * Moves the view vertically between startY and endY, both measured in multiples of its own
	 * height. For example, 1 to 0 starts it one full height below its place and ends where it is
	 * laid out.
	 */
	public static void slideVertical(View v, long duration, int delay, float startY, float endY, AnimationListener listener) {
		Animation animation = null;
		AnimationSet animationSet = new AnimationSet(true);
		// Visibility is set first because a translation does not make a GONE or INVISIBLE view
		// appear.
		v.setVisibility(View.VISIBLE);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, startY,
				Animation.RELATIVE_TO_SELF, endY);
		animation.setDuration(duration);
		// The delay is in milliseconds and is placed on the inner animation, so the fill-after set
		// holds the start offset too.
		animation.setStartOffset(delay);
		animationSet.addAnimation(animation);
		// Fill-after on the set keeps the final offset; without it the view jumps back to startY
		// when the animation ends.
		animationSet.setFillAfter(true);
		animation.setAnimationListener(listener);
		v.startAnimation(animationSet);

	}

	/**
	 * -1 starts the view one full width to the left of its place.
	 */
	public static void slideInFromLeft(View v, long duration, AnimationListener listener) {
		slideHorizontal(v, duration, 0, -1, 0, listener);
	}

	/**
	 * margin is a fraction of the view's height, so 0.5 starts it half its height above its place
	 * and slides it down.
	 */
	public static void slideInFromTopBy(View v, long duration, AnimationListener listener, float margin) {
		TranslateAnimation slideInFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -margin, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInFromTop.setDuration(duration);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(slideInFromTop);
		slideInFromTop.setAnimationListener(listener);
		v.startAnimation(animationSet);
	}

	/**
	 * Horizontal counterpart of slideVertical, with startX and endX in multiples of the view's own
	 * width.
	 */
	public static void slideHorizontal(View v, long duration, int delay, float startX, float endX, AnimationListener listener) {
		Animation animation = null;
		AnimationSet animationSet = new AnimationSet(true);
		v.setVisibility(View.VISIBLE);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animationSet.addAnimation(animation);
		animationSet.setFillAfter(true);
		animation.setAnimationListener(listener);
		v.startAnimation(animationSet);

	}

	/**
	 * Runs the same steps as slideHorizontal.
	 */
	public static void slideHorizontalRange(View v, long duration, int delay, float startX, float endX, AnimationListener listener) {
		Animation animation = null;
		AnimationSet animationSet = new AnimationSet(true);
		v.setVisibility(View.VISIBLE);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animationSet.addAnimation(animation);
		animationSet.setFillAfter(true);
		animation.setAnimationListener(listener);
		v.startAnimation(animationSet);

	}

	public static void slideInFromRightDelayed(View v, long duration, int delay, AnimationListener listener) {
		slideHorizontalRange(v, duration, delay, 1, 0, listener);
	}

	public static void slideInFromRight(View v, long duration, AnimationListener listener) {
		slideInFromRightDelayed(v, duration, 0, listener);
	}

	/**
	 * The view does not have its visibility changed, and fill-after keeps it one width to the left
	 * after the animation.
	 */
	public static void slideOutToLeft(View v, long duration, AnimationListener listener) {
		AnimationSet animationSet = new AnimationSet(true);
		Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutAnimation.setDuration(duration);
		slideOutAnimation.setAnimationListener(listener);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(slideOutAnimation);
		v.startAnimation(animationSet);
	}

	public static void slideOutToRight(View v, long duration, AnimationListener listener) {
		AnimationSet animationSet = new AnimationSet(true);
		Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutAnimation.setDuration(duration);
		slideOutAnimation.setAnimationListener(listener);
		animationSet.addAnimation(slideOutAnimation);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
	}

	/**
	 * No fill-after is set, so when the animation ends the view is drawn back at its place; the
	 * listener's end callback is where a caller can hide it.
	 */
	public static void slideOutToBottom(View v, long duration, AnimationListener listener) {
		AnimationSet as = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		translateAnimation.setDuration(duration);
		as.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		v.startAnimation(as);
	}

	public static void slideOutToTop(View v, long duration, AnimationListener listener) {
		AnimationSet as = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		translateAnimation.setDuration(duration);
		as.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		v.startAnimation(as);
	}

	/**
	 * Starts one height above and ends in place. Without fill-after, nothing changes when it
	 * finishes, because the end position is the laid-out one.
	 */
	public static void slideInFromTop(View v, long duration, AnimationListener listener) {
		AnimationSet as = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(duration);
		as.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		v.startAnimation(as);
	}

	/**
	 * Slides up by margin times the view's height and holds there through fill-after.
	 */
	public static void slideOutUpBy(View v, long duration,
	        AnimationListener listener, float margin) {
		AnimationSet as = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, -margin);
		translateAnimation.setDuration(duration);
		as.setFillAfter(true);
		as.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		v.startAnimation(as);
	}

	public static void rotateContinuously(View v, long duration, AnimationListener listener) {
		v.setVisibility(View.VISIBLE);
		AnimationSet as = new AnimationSet(true);
		// Rotates about the view's centre, stopping at 359 so the 0 of the next repeat is not
		// drawn twice. The set shares its own interpolator, so each turn follows the set's easing
		// rather than a linear speed.
		Animation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setAnimationListener(listener);
		as.addAnimation(rotateAnimation);
		v.startAnimation(as);
	}

	public static void rotateFast(View v, long duration, AnimationListener listener) {
		// false lets the child keep its own LinearInterpolator; with true the set's interpolator
		// would replace it.
		AnimationSet as = new AnimationSet(false);
		// 3599 degrees is almost ten turns per duration, at a steady speed with no easing between
		// repeats.
		Animation rotateAnimation = new RotateAnimation(0, 3599, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		rotateAnimation.setDuration(duration);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setAnimationListener(listener);
		as.addAnimation(rotateAnimation);
		v.startAnimation(as);

	}

	public static void rotateBack(View v, long duration, AnimationListener listener) {
		AnimationSet as = new AnimationSet(true);
		// Counterpart of rotateOut: it starts from the -55 degree tilt that rotateOut leaves and
		// returns to 0.
		Animation rotateAnimation = new RotateAnimation(-55, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setAnimationListener(listener);
		as.addAnimation(rotateAnimation);
		v.startAnimation(as);
	}

	public static void rotateOut(View v, long duration, AnimationListener listener) {
		AnimationSet as = new AnimationSet(true);
		Animation rotateAnimation = new RotateAnimation(0, -55, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);
		// Fill-after keeps the view at -55 degrees until rotateBack or another animation replaces
		// it.
		as.setFillAfter(true);
		as.addAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(listener);
		v.startAnimation(as);
	}

	public static void shake(View v, long duration, AnimationListener listener) {
		// This constructor uses absolute pixels, so the view moves from 5 px right to 5 px left of
		// its place.
		Animation shakeAnimation = new TranslateAnimation(5f, -5.0f, 0, 0);
		shakeAnimation.setDuration(100);
		// One pass plus 4 reversed repeats gives 5 passes of 100 ms each, 500 ms in all. The fifth
		// pass runs 5 to -5, and with no fill-after the view then returns to 0.
		shakeAnimation.setRepeatCount(4);
		shakeAnimation.setRepeatMode(Animation.REVERSE);
		shakeAnimation.setAnimationListener(listener);
		v.startAnimation(shakeAnimation);
	}

	public static void slideAndTilt(View v, long duration, AnimationListener listener, float margin) {

		AnimationSet animationSet = new AnimationSet(true);
		// Slides down from margin heights above while tilting; both children share the set's
		// interpolator and duration.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-margin, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(duration);
		animationSet.addAnimation(translateAnimation);

		// The pivot is the bottom-left corner (x 0, y 1 of its own size). The tilt eases from -10
		// to -8 degrees and stays at -8 through fill-after.
		RotateAnimation rotateAnimation = new RotateAnimation(-10f, -8f,
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        1f);
		rotateAnimation.setDuration(duration);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(listener);
		v.startAnimation(animationSet);

	}

	public static void tiltBack(View v, long duration, AnimationListener listener, float margin) {

		AnimationSet animationSet = new AnimationSet(true);

		// Starts at the -8 degree tilt that slideAndTilt leaves, about the same bottom-left pivot,
		// and ends upright.
		RotateAnimation rotateAnimation = new RotateAnimation(-8f, 0f,
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        1f);
		rotateAnimation.setDuration(duration);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(listener);
		v.startAnimation(animationSet);

	}

	public static void animateBackgroundColor(View v,int fromColor,int toColor,int durtion){
		// ObjectAnimator calls setBackgroundColor on each frame. The ArgbEvaluator blends alpha,
		// red, green and blue one by one, whereas interpolating the packed int would carry values
		// between channels and show unrelated colours on the way.
		ValueAnimator anim = ObjectAnimator.ofInt(v, "backgroundColor",fromColor, toColor);
		anim.setDuration(durtion);
		anim.setEvaluator(new ArgbEvaluator());
		anim.start();
	}

	/** Grows the view from nothing to its size, about its centre; it stays so (fill-after). */
	public static void scaleIn(View v, long duration, AnimationListener listener) {
		scaleInDelayed(v, duration, 0, listener);
	}

	/**
	 * Grows the view from zero to full size about its centre after delay milliseconds. Here
	 * fill-after is set on the ScaleAnimation itself, because no AnimationSet is used.
	 */
	public static void scaleInDelayed(View v, long duration, int delay, AnimationListener listener) {
		Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration);
		scale.setStartOffset(delay);
		scale.setFillAfter(true);
		scale.setAnimationListener(listener);
		v.startAnimation(scale);
	}

	/** Shrinks the view about its centre to nothing; it stays so (fill-after). */
	public static void scaleOut(View v, long duration, AnimationListener listener) {
		Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration);
		scale.setFillAfter(true);
		scale.setAnimationListener(listener);
		v.startAnimation(scale);
	}

	/** Shrinks the view's height to nothing towards its bottom edge; it stays so (fill-after). */
	public static void shrinkOut(View v, long duration, AnimationListener listener) {
		// Only the y scale changes; with the pivot at y 1.0 the top edge moves down while the
		// bottom edge stays fixed.
		Animation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		scale.setDuration(duration);
		scale.setFillAfter(true);
		scale.setAnimationListener(listener);
		v.startAnimation(scale);
	}
}
