/*
 * A page-style dialog with a message and a RoundProgressBar: show fades its container in while
 * sliding it down from above, and hide fades it out while sliding it further down. The animating
 * and hidden flags, set only by the hide listener, decide what onBack does. When the hide ends,
 * the container is made gone, the activity's back press is called, and the listener gets onConfirm
 * or onCancel from the confirmed flag that a button click stored.
 */
package cn.garmevio.cloudStorage;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.ui.ImageButton;

public class ProgressAlertDialog extends RelativeLayout implements IPage {
    protected TextView messageView;
    protected RoundProgressBar progressBar;
    RelativeLayout container;
    ImageButton confirmButton;
    ImageButton cancelButton;
    /**
     * Read when the hide ends to pick onConfirm or onCancel; it is false unless a confirm click
     * sets it.
     */
    boolean confirmed;
    /**
     * True while the hide animation runs; onBack then consumes the press without starting another
     * hide.
     */
    boolean animating;
    /**
     * Set when the hide animation ends; after that onBack returns false.
     */
    boolean hidden;
    Listener listener;

    protected ProgressAlertDialog() {
        super(null);
    }

    final void show() {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(300L);
        // Starts offset up by top plus height, so the bottom edge begins at the parent's top: top
        // 100 and height 400 give -500, spanning -400 to 0.
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, (float)(-this.container.getTop() - this.container.getHeight()), 0.0F);
        translate.setDuration(300L);
        translate.setAnimationListener(new ShowAnimationListener(this));
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);
        // Fill-after holds the final transform until ShowAnimationListener clears the animation.
        animationSet.setFillAfter(true);
        this.container.startAnimation(animationSet);
    }

    private void hide() {
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(200L);
        // Ends offset down by top plus height, 500 px for top 100 and height 400.
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)(this.container.getTop() + this.container.getHeight()));
        translate.setDuration(200L);
        translate.setAnimationListener(new HideAnimationListener(this));
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);
        animationSet.setFillAfter(true);
        this.container.startAnimation(animationSet);
    }

    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onClose() {
    }

    public void onRelease() {
    }

    /**
     * Returns true to consume back while the hide runs or when it starts the hide; once hidden it
     * returns false.
     */
    public boolean onBack() {
        boolean ret = false;
        if(!this.animating) {
            if(!this.hidden) {
                this.hide();
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }

    public boolean onStop() {
        return false;
    }

    public boolean onPause() {
        return false;
    }

    public boolean onResume() {
        return false;
    }

    public boolean onStart() {
        return false;
    }

    public boolean onRestart() {
        return false;
    }

    public void onRestore() {
    }

    public void setMax(int max) {
        if(this.progressBar != null) {
            this.progressBar.setMax(max);
        }

    }

    public void setProgress(int progress) {
        if(this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }

    }

    public int getMax() {
        return this.progressBar != null?this.progressBar.getMax():0;
    }

    public void setText(String text) {
        // Resets the text size to 14 on each call; messageView must not be null.
        this.messageView.setTextSize(14.0F);
        this.messageView.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Calls show on the dialog field, which must be set before run.
     */
    static class ShowRunnable implements Runnable {
        ProgressAlertDialog dialog;

        @Override
        public void run() {
            dialog.show();
        }
    }

    static class ShowAnimationListener implements Animation.AnimationListener {
        final ProgressAlertDialog dialog;

        ShowAnimationListener(final ProgressAlertDialog dlg) {
            dialog = dlg;
        }

        public void onAnimationStart(Animation animation) {
            // Makes the container visible as the slide-in starts, so it is seen moving.
            dialog.container.setVisibility(RelativeLayout.VISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Clearing drops the fill-after transform, leaving the container at its layout
            // position, where the slide ended.
            dialog.container.clearAnimation();
            dialog.container.setAnimation(null);
        }
    }

    static class HideAnimationListener implements Animation.AnimationListener {
        final ProgressAlertDialog dialog;

        HideAnimationListener(ProgressAlertDialog dlg) {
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
            // Gone is set before the animation is cleared, so dropping the transform does not show
            // the container back at its resting place.
            dialog.container.setVisibility(View.GONE);
            dialog.container.clearAnimation();
            dialog.container.setAnimation(null);
            MainActivity.activity.onBackPressed();
            if (dialog.listener != null) {
                if (dialog.confirmed) {
                    dialog.listener.onConfirm();
                } else {
                    dialog.listener.onCancel();
                }
            }
        }
    }

    static class ButtonClickListener implements View.OnClickListener {
        ProgressAlertDialog dialog;

        @Override
        public void onClick(View v) {
            // Any view other than the two buttons is ignored; the dialog field must be set before
            // a click.
            if (v == dialog.confirmButton) {
                dialog.confirmed = true;
                MainActivity.activity.onBackPressed();
            } else if (v == dialog.cancelButton) {
                dialog.confirmed = false;
                MainActivity.activity.onBackPressed();
            }
        }
    }
}
