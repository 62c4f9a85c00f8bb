/*
 * Full-screen page that shows one image file. Still images go to SimplePreviewV2, while .gif and
 * .GIF files go to a centred GifView sized to fit the screen, with a spinner shown until GifView
 * reports that loading has finished. Every touch stream passes through dispatchTouchEvent first,
 * which closes the page through the activity's back handling when a finger lifts without having
 * moved more than 10 pixels. The IPage hooks do nothing apart from onClose, which destroys the
 * GifView, and the boolean hooks return false.
 */
package cn.garmevio.ImageBrowserPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.gif.GifView;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class ImageBrowserPage extends RelativeLayout implements IPage {
    Activity activity;
    private SimplePreviewV2 previewView;
    private ProgressBar loadingBar;
    private GifView gifView;

    protected ImageBrowserPage(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws; BackClickListener and the
        // tap-to-close logic both use this field.
        activity = (Activity) context;
        previewView = new SimplePreviewV2(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams centered = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centered.addRule(CENTER_IN_PARENT);
        gifView = new GifView(context);
        gifView.setVisibility(View.GONE);
        addView(gifView, centered);
        loadingBar = new ProgressBar(context);
        loadingBar.setVisibility(View.GONE);
        // The spinner gets its own params object built from centered rather than sharing the one
        // gifView uses.
        addView(loadingBar, new LayoutParams(centered));
    }

    /**
     * Tap-detection state, reset on each ACTION_DOWN.
     */
    private boolean moved;
    private float downX;
    private float downY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float eventX = ev.getX();
        float eventY = ev.getY();
        // getAction is not masked, so only first-pointer DOWN, UP and MOVE match here; pointer
        // down and up events carry other codes and fall through.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                // Example: moves that stay within 10 px of a down point at (200, 300), such as to
                // (205, 308), leave moved false, so the lift counts as a tap and closes the page.
                if (!moved) {
                    activity.onBackPressed();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(eventX - downX) > 10 || Math.abs(eventY - downY) > 10) {
                    moved = true;
                }
                break;
        }

        // Children still receive every event after the check above, including the tap that closes
        // the page.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onClose() {
        // Releases the GifView when the page closes.
        gifView.destroy();
    }

    @Override
    public void onRestore() {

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
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    /**
     * Only a path ending in exactly .gif or .GIF takes the GIF branch; any other path, including a
     * mixed-case .Gif, goes to the preview.
     */
    public void setImage(String filePath){
        if (!filePath.endsWith(".gif") && !filePath.endsWith(".GIF")){
            previewView.setImageSource(filePath);
        }else{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only decode that fills outWidth and outHeight without allocating pixels; if
            // the bounds cannot be read, outWidth is -1 and the sizing below is skipped.
            BitmapFactory.decodeFile(filePath, opts);

            // GIFs 250 px wide or less keep GifView's own size.
            if(opts.outWidth > 250)
            {
                int target_w = opts.outWidth;
                int target_h = opts.outHeight;

                // Shrinks to the screen width and then to the screen height, keeping the aspect
                // ratio with integer division; for example, 2000×1000 on a 1080×1920 screen
                // becomes 1080×540, and the height check then leaves it unchanged.
                if(target_w > ShareData.screenWidth)
                {
                    target_w = ShareData.screenWidth;
                    target_h = (target_w * opts.outHeight / opts.outWidth);
                }
                if(target_h > ShareData.screenHeight)
                {
                    target_h = ShareData.screenHeight;
                    target_w = (target_h * opts.outWidth / opts.outHeight);
                }

                gifView.setDisplaySize(target_w, target_h);
                gifView.requestLayout();
            }

            gifView.setGifImage(filePath);
            gifView.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            // The spinner stays visible until the load listener below hides it.
            loadingBar.setVisibility(View.VISIBLE);
            gifView.setOnLoadListener(new GifView.OnLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    // GifView calls this on its decoding thread, so the spinner is hidden through
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }

    }
}
