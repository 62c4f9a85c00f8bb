/*
 * Holds a list of image infos with an adapter that renders them as ThumbItem thumbnails, and a
 * content layout that animateIn fades and slides in from above and animateOut fades and slides out
 * downward. Closing runs through the back key: onBack starts animateOut, whose end sends another
 * back press that onBack then lets pass, and finally reports the confirmed flag to the listener.
 * ButtonClickListener sets that flag from the upload and cancel buttons, and AnimateInRunnable
 * calls animateIn.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.ThumbItem;
import cn.garmevio.ui.ImageButton;

import java.util.List;

public class UploadFailDialog extends RelativeLayout implements IPage{
    private List<ImageStore.ImageInfo> imageInfos;
    /**
     * The list is stored as given and read by the adapter on each getCount and getView; null gives
     * an empty adapter.
     */
    public void setImageInfos(List<ImageStore.ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }
    /**
     * Package-private so that ButtonClickListener can compare the clicked view against these
     * buttons.
     */
    ImageButton uploadButton;
    ImageButton cancelButton;
    /**
     * True when the upload button closed the dialog; read at the end of the exit animation to
     * choose between onConfirm and onCancel.
     */
    boolean confirmed;
    private RelativeLayout contentLayout;
    /**
     * exiting is true while animateOut runs and exited becomes true once it has ended; together
     * they decide onBack's result.
     */
    private boolean exiting;
    private boolean exited;

    protected UploadFailDialog() {
        super(null);
    }

    /**
     * Adapter over the dialog's imageInfos; its dialog field must be set before use, because every
     * method reads through it.
     */
    class MyAdater extends BaseAdapter {
        UploadFailDialog dialog;
        @Override
        public int getCount() {
            return dialog.imageInfos == null ? 0 : dialog.imageInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A view is reused only when its tag is set, since each new ThumbItem is tagged with
         * itself; a null entry returns the passed view unchanged, which may be null.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ImageStore.ImageInfo info = dialog.imageInfos.get(position);
            if (info != null) {
                ThumbItem item = null;
                if (view == null || view.getTag() == null) {
                    item = new ThumbItem(dialog.getContext());
                    item.setTag(item);
                    view = item;
                } else {
                    item = (ThumbItem)view.getTag();
                }
                item.setImage(info);
            }
            return view;
        }
    }
    /**
     * Fades the content in while sliding it from an offset of -(top + height), which puts its
     * bottom edge at the parent's top, over 300 ms; for example, top 100 and height 400 start it
     * 500 px up. The content becomes visible as the slide starts, and its animation is cleared
     * when the slide ends.
     */
    final void animateIn() {
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(300);
        TranslateAnimation translateAnim = new TranslateAnimation(
                0, 0, -contentLayout.getTop() - contentLayout.getHeight(), 0);
        translateAnim.setDuration(300);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentLayout.setVisibility(VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.clearAnimation();
                contentLayout.setAnimation(null);
            }
        });
        // AnimationSet(false) lets each child keep its own interpolator, and fillAfter holds the
        // final frame.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(translateAnim);
        animSet.setFillAfter(true);
        contentLayout.startAnimation(animSet);
    }
    public interface Listener {
        void onConfirm();
        void onCancel();
    }
    /**
     * Notified after the exit animation ends; a null listener is skipped.
     */
    private Listener listener;
    /**
     * Fades out and slides the content down by its top plus its height over 200 ms, marking
     * exiting for the duration.
     */
    private void animateOut() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(200);
        TranslateAnimation translateAnim = new TranslateAnimation(
                0, 0, 0, contentLayout.getTop() + contentLayout.getHeight());
        translateAnim.setDuration(200);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exiting = true;
                exited = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            // At the end the content is hidden, a back press is sent (onBack now sees exited and
            // returns false), and only then is the listener told which button was chosen.
            @Override
            public void onAnimationEnd(Animation animation) {
                exiting = false;
                exited = true;
                contentLayout.setVisibility(GONE);
                contentLayout.clearAnimation();
                contentLayout.setAnimation(null);
                MainActivity.activity.onBackPressed();
                if (listener != null) {
                    if (confirmed) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                }
            }
        });
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(translateAnim);
        animSet.setFillAfter(true);
        contentLayout.startAnimation(animSet);
    }
    /**
     * Returns false only after the exit animation has finished. Example: the first press starts
     * animateOut and returns true, a press during the animation is absorbed with true, and the
     * press sent at its end returns false.
     */
    @Override
    public boolean onBack() {
        boolean ret = true;
        if (!exiting) {
            if (!exited) {
                animateOut();
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
