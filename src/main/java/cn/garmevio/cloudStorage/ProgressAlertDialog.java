package cn.garmevio.cloudStorage;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.ui.ImageButton;

/**
 * A page whose container slides in from above and slides out downwards, telling the listener
 * confirm or cancel only after the hide animation ends.
 */
public class ProgressAlertDialog extends RelativeLayout implements IPage {
    protected TextView messageView;
    protected RoundProgressBar progressBar;
    RelativeLayout container;
    ImageButton confirmButton;
    ImageButton cancelButton;
    boolean confirmed;
    boolean animating;
    boolean hidden;
    ProgressAlertDialog$Listener listener;

    protected ProgressAlertDialog() {
        super(null);
    }

    /**
     * Starts the container at -(top + height), fully above the view, and slides it to 0; e.g. top
     * 200 and height 400 start at -600.
     */
    final void show() {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(300L);
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, (float)(-this.container.getTop() - this.container.getHeight()), 0.0F);
        translate.setDuration(300L);
        translate.setAnimationListener(new ProgressAlertDialog$2(this));
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);
        // Fill-after holds the last frame until the end listener clears the animation.
        animationSet.setFillAfter(true);
        this.container.startAnimation(animationSet);
    }

    private void hide() {
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(200L);
        // Moves down by top + height over 200 ms; the end listener then sets GONE and notifies the
        // listener.
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)(this.container.getTop() + this.container.getHeight()));
        translate.setDuration(200L);
        translate.setAnimationListener(new ProgressAlertDialog$3(this));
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
     * Consumes back while animating or still shown, and the first such press starts hide(). The
     * end of hide sends back again, which passes through here because hidden is now true.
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

    /**
     * Reports 0 when there is no progress bar.
     */
    public int getMax() {
        return this.progressBar != null?this.progressBar.getMax():0;
    }

    public void setText(String text) {
        this.messageView.setTextSize(14.0F);
        this.messageView.setText(text);
    }

    public void setListener(ProgressAlertDialog$Listener listener) {
        this.listener = listener;
    }

}
