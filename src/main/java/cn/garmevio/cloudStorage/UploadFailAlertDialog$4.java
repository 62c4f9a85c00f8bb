/*
 * Show-animation listener: the container becomes visible as the slide-in starts, and at the end
 * clearing the animation drops the fill-after transform, leaving it at its layout position.
 */
package cn.garmevio.cloudStorage;

import android.view.View;
import android.view.animation.Animation;

class UploadFailAlertDialog$4 implements Animation.AnimationListener {
    final UploadFailAlertDialog dialog;

    UploadFailAlertDialog$4(UploadFailAlertDialog dlg) {
        dialog = dlg;
    }

    public void onAnimationStart(Animation animation) {
        dialog.container.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        dialog.container.clearAnimation();
        dialog.container.setAnimation((Animation)null);
    }
}
