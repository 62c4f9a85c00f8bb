/*
 * Hide-animation listener: while the slide-out runs, animating makes onBack consume presses. At
 * the end it marks the dialog hidden and makes the container gone before clearing the fill-after
 * transform so it does not reappear. It then calls the activity's back press and reports onConfirm
 * or onCancel from the confirmed flag.
 */
package cn.garmevio.cloudStorage;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.MainActivity;

class UploadFailAlertDialog$5 implements Animation.AnimationListener {
    final UploadFailAlertDialog dialog;

    UploadFailAlertDialog$5(UploadFailAlertDialog dlg) {
        dialog = dlg;
    }

    public void onAnimationStart(Animation animation) {
        dialog.animating = true;
        dialog.hidden = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        dialog.animating = false;
        dialog.hidden = true;
        dialog.container.setVisibility(RelativeLayout.GONE);
        dialog.container.clearAnimation();
        dialog.container.setAnimation((Animation) null);
        MainActivity.instance.onBackPressed();
        if (dialog.listener != null) {
            if (dialog.confirmed) {
                dialog.listener.onConfirm();
            } else {
                dialog.listener.onCancel();
            }
        }
    }
}
