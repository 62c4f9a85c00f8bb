package cn.garmevio.cloudStorage;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ProgressAlertDialog$2 implements Animation.AnimationListener {
    final ProgressAlertDialog dialog;

    ProgressAlertDialog$2(final ProgressAlertDialog dlg) {
        dialog = dlg;
    }

    public void onAnimationStart(Animation animation) {
        // Set visible at start, since a previous hide left the container GONE.
        dialog.container.setVisibility(RelativeLayout.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Dropping the finished set ends the fill-after hold on the last frame.
        dialog.container.clearAnimation();
        dialog.container.setAnimation((Animation)null);
    }
}
