/*
 * Shows a full-screen loading overlay: a centred 88dp image that steps through a fixed sequence of
 * progress drawables above a short status label, over a dimmed bitmap or a plain colour. Callers
 * pass a 0–1 fraction to setmCircleProgress, change state with startLoading, showSuccess or
 * showFailure, and may swap the backdrop with setEffect; onClose recycles that backdrop bitmap.
 * The loading, finished and canExit flags are shared by these methods and the two click handlers:
 * only after showFailure does a tap on the image reach the callback and a tap on the page trigger
 * a back press through MainActivity.
 */
package cn.garmevio.h5WebView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import java.util.TimerTask;

public class ProgressLoadingPage extends FrameLayout implements IPage{

    private LinearLayout contentLayout;
    private ImageView progressImage;
    private TextView statusText;
    private Bitmap background;
    /**
     * Set by startLoading and cleared by showSuccess and showFailure; onBack reports it to the
     * page host.
     */
    private boolean loading = false;
    /**
     * Set only by showFailure; it gates the image click callback.
     */
    private boolean finished = false;
    /**
     * Fraction from 0 to 1 that picks the shown frame; initView draws its starting value 0 as
     * frame 0, and TimerTaskEx advances it.
     */
    private float progressFraction = 0f;
    private ProgressCallBack progressCallBack = null;

    /**
     * Frames for setmCircleProgress in the order they are shown as the fraction rises; the array
     * has 49 entries, and fraction f picks index (int)(f * 49), so each entry covers an equal
     * slice of 0–1.
     */
    private int[] progressDrawables = {
            R.drawable.business_video_progress_3
            ,R.drawable.business_video_progress_4
            ,R.drawable.business_video_progress_5
            ,R.drawable.business_video_progress_6
            ,R.drawable.business_video_progress_7
            ,R.drawable.business_video_progress_8
            ,R.drawable.business_video_progress_9
            ,R.drawable.business_video_progress_10
            ,R.drawable.business_video_progress_11
            ,R.drawable.business_video_progress_12
            ,R.drawable.business_video_progress_13
            ,R.drawable.business_video_progress_14
            ,R.drawable.business_video_progress_15
            ,R.drawable.business_video_progress_16
            ,R.drawable.business_video_progress_17
            ,R.drawable.business_video_progress_18
            ,R.drawable.business_video_progress_19
            ,R.drawable.business_video_progress_20
            ,R.drawable.business_video_progress_21
            ,R.drawable.business_video_progress_22
            ,R.drawable.business_video_progress_23
            ,R.drawable.business_video_progress_24
            ,R.drawable.business_video_progress_25
            ,R.drawable.business_video_progress_26
            ,R.drawable.business_video_progress_27
            ,R.drawable.business_video_progress_28
            ,R.drawable.business_video_progress_29
            ,R.drawable.business_video_progress_30
            ,R.drawable.business_video_progress_31
            ,R.drawable.business_video_progress_32
            ,R.drawable.business_video_progress_33
            ,R.drawable.business_video_progress_34
            ,R.drawable.business_video_progress_35
            ,R.drawable.business_video_progress_36
            ,R.drawable.business_video_progress_37
            ,R.drawable.business_video_progress_38
            ,R.drawable.business_video_progress_39
            ,R.drawable.business_video_progress_40
            ,R.drawable.business_video_progress_41
            ,R.drawable.business_video_progress_42
            ,R.drawable.business_video_progress_43
            ,R.drawable.business_video_progress_44
            ,R.drawable.business_video_progress_45
            ,R.drawable.business_video_progress_46
            ,R.drawable.business_video_progress_47
            ,R.drawable.business_video_progress_48
            ,R.drawable.business_video_progress_49
            ,R.drawable.business_video_progress_49
            ,R.drawable.business_video_progress_50
    };
    /**
     * Set only by showFailure; until then taps on the page background do nothing.
     */
    private boolean canExit = false;

    /**
     * Attached to the progress image; the tap is forwarded only when finished is true and a
     * callback is set, so taps while loading or after only showSuccess are ignored.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(finished && progressCallBack != null){
                progressCallBack.onClick2(ProgressLoadingPage.this);
            }
        }
    };
    /**
     * Percent counter used only by TimerTaskEx, which clamps it to 100 before deriving
     * progressFraction.
     */
    int progressPercent = 0;

    /**
     * Every constructor builds the child views through initView, so the image and text exist
     * before any other method runs.
     */
    public ProgressLoadingPage(Context context) {
        super(context);
        initView();
    }

    public ProgressLoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProgressLoadingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * On a fresh instance background is still null, so the colour branch runs and the
     * dimmed-bitmap branch is skipped.
     */
    public void initView() {
        if (background != null && !background.isRecycled()) {
            background = Utils.dimBitmap(background);
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            setBackgroundColor(0x647266);
        }
        // Taps on the page itself reach onValidClick, which triggers a back press only once
        // showFailure has set canExit.
        setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onValidClick(View v) {
                if(canExit) {
                    MainActivity.activity.onBackPressed();
                }
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, layoutParams);

        // The image is fixed at 88dp square; CENTER_INSIDE shrinks a larger frame to fit but never
        // enlarges a smaller one.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                Utils.dpToPx(88f),Utils.dpToPx(88f));
        layoutParams2.gravity = Gravity.CENTER;

        progressImage = new ImageView(getContext());
        progressImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Must come after progressImage is assigned, because setmCircleProgress sets its image
        // resource; with progressFraction at 0 this shows frame 0.
        setmCircleProgress(progressFraction);
        contentLayout.addView(progressImage, layoutParams2);
        progressImage.setOnClickListener(clickListener);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.gravity = Gravity.CENTER;
        layoutParams3.topMargin = Utils.dpToPx(10f);

        statusText = new TextView(getContext());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusText.setText("下载素材中");
        statusText.setTextColor(0xccffffff);
        contentLayout.addView(statusText, layoutParams3);
    }

    public ProgressCallBack getProgressCallBack() {
        return progressCallBack;
    }

    public void setProgressCallBack(ProgressCallBack progressCallBack) {
        this.progressCallBack = progressCallBack;
    }

    /**
     * A null or recycled bitmap leaves the backdrop unchanged. The old bitmap is detached from the
     * view before recycle so the view never holds a recycled bitmap, and if dimBitmap yields
     * nothing usable a fixed colour is used instead.
     */
    public void setEffect(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (background != null && !background.isRecycled()) {
                setBackgroundDrawable(null);
                background.recycle();
                background = null;
            }
            background = Utils.dimBitmap(bitmap);
            if (background != null && !background.isRecycled()) {
                setBackgroundDrawable(new BitmapDrawable(background));
            } else {
                setBackgroundColor(0x80647266);
            }
        }
    }

    /**
     * Only sets the flag; the image and text are left as they are.
     */
    public void startLoading() {
        loading = true;
    }

    /**
     * Clears loading but leaves finished and canExit as they were, so after a success alone
     * neither click handler acts.
     */
    public void showSuccess() {
        loading = false;
        progressImage.setImageResource(R.drawable.share_state_success);
        statusText.setText("下载成功!");
    }

    /**
     * From here on a tap on the image goes to progressCallBack and a tap on the page triggers a
     * back press.
     */
    public void showFailure() {
        finished = true;
        loading = false;
        progressImage.setImageResource(R.drawable.share_state_fail);
        statusText.setText("下载失败!");
        canExit = true;
    }

    /**
     * Values above 1 are clamped to 1, then index = (int)(progress * 49) is capped at 48. Example:
     * 0.5 gives 24.5, frame 24; 1.0 gives 49, capped to the last frame 48. Progress must not be at
     * or below -1/49, since the cast would then give a negative index.
     */
    public void setmCircleProgress(float progress) {
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        int currentIndex = (int)((progress * progressDrawables.length));
        currentIndex = currentIndex >= progressDrawables.length ? progressDrawables.length - 1: currentIndex;
        progressImage.setImageResource(progressDrawables[currentIndex]);
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * True between startLoading and either showSuccess or showFailure.
     */
    @Override
    public boolean onBack() {
        return loading;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onStop() {
        return false;
    }

    /**
     * Releases the backdrop the same way setEffect does, detaching before recycle; a second call
     * finds background null and does nothing.
     */
    @Override
    public void onClose() {
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(null);
            background.recycle();
            background = null;
        }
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
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    /**
     * Receives the image tap after a failure; being private, it can only be named inside this
     * class.
     */
    private interface ProgressCallBack{
        void onClick2(ProgressLoadingPage page);

    }
    /**
     * 模拟进度的定时任务
     */
    class TimerTaskEx extends TimerTask
    {
        /**
         * run dereferences this field, so it must be assigned before the task is scheduled.
         */
        ProgressLoadingPage page;

        /**
         * Each run adds 5 twice with a clamp in between: from 0 the first run shows 0.05 and
         * leaves 10, the second shows 0.15 and leaves 20, the tenth shows 0.95 and leaves 100, and
         * from the eleventh run on the fraction stays at 1.0.
         */
        @Override
        public void run() {
            page.progressPercent += 5;
            if(page.progressPercent >= 100){
                page.progressPercent = 100;
            }
            page.progressFraction = page.progressPercent / 100.0f;
            page.progressPercent += 5;

            // The task runs on the Timer's thread and views may only be changed on the UI thread,
            // so the frame update is posted to the view.
            page.post(new Runnable() {
                @Override
                public void run() {
                    page.setmCircleProgress(page.progressFraction);
                }
            });

        }
    }

}
