/*
 * Base for view animators; each instance creates its own AnimatorSet and starts with a duration of
 * 1000.
 */
package cn.garmevio.anim;

import android.animation.AnimatorSet;

public abstract class BaseViewAnimator {

    private AnimatorSet animatorSet;
    private long duration = 1000;

    public BaseViewAnimator() {
        animatorSet = new AnimatorSet();
    }
}
