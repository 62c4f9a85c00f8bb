/*
 * Animation listener that, when an animation ends, sets the stored view to the stored visibility;
 * both fields must be set before that happens.
 */
package cn.garmevio.cloudAlbum.animation;

import android.view.View;
import android.view.animation.Animation;

final class AnimationUtils$1 implements Animation.AnimationListener {
    View view;
    int visibility;

    AnimationUtils$1() {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(this.visibility);
    }
}
