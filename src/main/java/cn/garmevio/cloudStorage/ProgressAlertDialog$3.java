package cn.garmevio.cloudStorage;

import android.view.View;
import android.view.animation.Animation;

import cn.garmevio.janeplus.MainActivity;

class ProgressAlertDialog$3 implements Animation.AnimationListener {
    final ProgressAlertDialog dialog;

    ProgressAlertDialog$3(ProgressAlertDialog dlg) {
        dialog = dlg;
    }

    public void onAnimationStart(Animation animation) {
        // Makes onBack consume every press until the slide-out ends.
        dialog.animating = true;
        dialog.hidden = false;
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        dialog.animating = false;
        dialog.hidden = true;
        dialog.container.setVisibility(View.GONE);
        dialog.container.clearAnimation();
        dialog.container.setAnimation((Animation) null);
        // With hidden now true, this press falls through onBack so the page can close; the
        // listener runs after.
        MainActivity.activity.onBackPressed();
        if (dialog.listener != null) {
            // Only the confirm button sets this true; a plain back leaves the earlier value.
            if (dialog.confirmed) {
                dialog.listener.onConfirm();
            } else {
                dialog.listener.onCancel();
            }
        }
    }
}
