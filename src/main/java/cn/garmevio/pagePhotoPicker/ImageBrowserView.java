/*
 * Displays a single image by path: GIF files play in a GifView with a spinner until loading
 * finishes, and all other files go to a SimplePreviewV2. The three views are stacked in one grey
 * container, and setImage decides which of them is visible. dispatchTouchEvent watches every
 * gesture that reaches the view and treats a tap without movement as a request to go back, while
 * still passing the event on to the children. recycleImages frees only the preview's bitmap.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.gif.GifView;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class ImageBrowserView extends RelativeLayout {
    private String tag = "ImageBrowserView";
    private Context context;
    private Activity activity;
    private RelativeLayout container;
    private SimplePreviewV2 preview;
    private GifView gifView;

    /**
     * Position recorded at ACTION_DOWN, compared with every move to tell a tap from a drag.
     */
    private float downX = 0;
    private float downY = 0;
    private boolean moved = false; // save the move event

    public ImageBrowserView(Context context) {
        super(context);
        this.context = context;
        this.activity = MainActivity.activity;
        initViews();
    }

    private void initViews() {
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        container.setBackgroundColor(0xff6c7366);
        addView(container, rlParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        preview = new SimplePreviewV2(context);
        container.addView(preview, params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifView = new GifView(context);
        // Default GIF box of 280x400 real pixels; setImage falls back to it for narrow or
        // unreadable GIFs.
        gifView.setDisplaySize(Utils.getRealPixel(280), Utils.getRealPixel(400));
        gifView.setScaleType(2);
        container.addView(gifView, params2);
        // The GIF view and the spinner stay hidden until setImage is given a GIF.
        gifView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        container.addView(progressBar, params3);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            // A move of more than 10 px on either axis marks a drag, e.g. down at (100,100) then
            // move to (105,112) sets moved because 12 > 10.
            if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                moved = true;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            moved = false;
        } else if (action == MotionEvent.ACTION_UP) {
            if (!moved) {
                // An ACTION_UP with no drag since the last ACTION_DOWN counts as a tap and goes
                // back.
                MainActivity.activity.onBackPressed();
            }
        }
        // The event is always passed on, so the preview still receives drags and taps.
        return super.dispatchTouchEvent(ev);
    }

    public void setImage(String image) {
        // Detection is by suffix only, and only the all-lowercase or all-uppercase forms count; a
        // name ending in ".Gif" goes to the preview.
        if (image.endsWith(".gif") || image.endsWith(".GIF")) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, opt);
            // GIFs wider than 250 px are fitted to the screen with their aspect ratio kept, e.g.
            // 1000x600 on a 720x1280 screen gives width 720 and height 720*600/1000 = 432; integer
            // division truncates.
            if (opt.outWidth > 250) {
                int width = opt.outWidth;
                int height = opt.outHeight;
                if (width > ShareData.screenWidth) {
                    width = ShareData.screenWidth;
                    height = (width * opt.outHeight) / opt.outWidth;
                }
                if (height > ShareData.screenHeight) {
                    height = ShareData.screenHeight;
                    width = (height * opt.outWidth) / opt.outHeight;
                }
                gifView.setDisplaySize(width, height);
                gifView.requestLayout();
            } else {
                // Covers narrow GIFs and unreadable ones, where outWidth is -1.
                gifView.setDisplaySize(Utils.getRealPixel(280), Utils.getRealPixel(400));
                gifView.requestLayout();
            }
            gifView.setGifImage(image);
            gifView.setVisibility(VISIBLE);
            if (preview != null) {
                preview.setVisibility(GONE);
            }
            // The spinner shows until the GifView reports that loading has finished.
            progressBar.setVisibility(VISIBLE);
            gifView.setOnLoadListener(new GifView.OnLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    // Posted through handler so the visibility change runs on the looper the
                    // handler was bound to when this view was constructed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(GONE);
                        }
                    });
                }
            });
        } else {
            // Hides the GIF view and the spinner so that a previously shown GIF does not stay on
            // top of the preview.
            gifView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            if (preview != null) {
                preview.setVisibility(VISIBLE);
                preview.setImageSource(image);
            }
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that built this
     * view.
     */
    Handler handler = new Handler();
    private ProgressBar progressBar;

    public void recycleImages() {
        // Only the preview's image is released; the GIF view is left as it is.
        PLog.logVerbose("recycleBmb2", "清除ViewPage 中的 mPreview.ClearAll() ");
        if (preview != null) {
            preview.releaseImage();
        }
    }
}
