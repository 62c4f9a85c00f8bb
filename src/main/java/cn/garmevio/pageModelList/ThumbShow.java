/*
 * A grid cell that shows a theme's entry thumbnail: a background layer behind a smaller centered
 * preview, plus a tip strip and a red "new" dot. setThemeBtn cancels earlier work, loads up to
 * maxPreviews previews for the theme and calls refreshImages, which shows placeholders and then
 * starts a Timer slideshow from a background thread. Each timer tick calls showPreview, which
 * decodes local thumbnails or queues remote ones for the thumbLoader thread. Both paths post
 * showImages to the main handler, which cross-fades the new images in. The cancelled, loading and
 * downloading flags are shared between these threads, and the pendingThumbs queue is locked on
 * itself.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.gridview.AnimGridView;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThumbShow extends FrameLayout
{

    private static String TAG = ThumbShow.class.getSimpleName();
    private Timer                slideTimer;
    private TimerTask            slideTask;
    private TemplatePreview      currentPreview;
    public ImageViewX topImage;
    public ImageViewX bottomImage;
    public ImageViewX previewImage;
    private List<TemplatePreview> previews;
    private ImageView tipImage;
    private ImageView redDotImage;
    /**
     * Cap on the preview list; the trimming loops in setThemeBtn and the timer task enforce it.
     */
    private int maxPreviews = 3;
    private int thumbWidth = Utils.getRealPixel(333);
    private int thumbHeight = Utils.getRealPixel(592);
    private int themeId = 0;
    private int themeType = 0;
    private RelativeLayout container = null;
    private int iconSize = 8;
    private boolean needsLayout = true;
    /**
     * Download queue read by thumbLoader; every access locks on the list itself, and new requests
     * go to the front so the latest request is fetched first.
     */
    private ArrayList<TemplatePreview>    pendingThumbs = new ArrayList<TemplatePreview>();
    private Context context;


    /**
     * self is assigned before initViews because initViews registers the listeners through self.
     */
    public ThumbShow(Context context, int position, int themeType, ThumbItem.Listener listener)
    {
        super(context);
        this.context = context;
        self = this;
        this.position = position;
        this.themeType = themeType;
        this.listener = listener;
        this.initViews();
    }


    /**
     * Cancels any running slideshow and pending downloads first, so work for a previous theme
     * cannot overwrite this cell; the red dot defaults to visible until a click stores false for
     * this theme id.
     */
    public void setThemeBtn(int themeId)
    {
        this.cancelLoading();
        this.themeId = themeId;

        if (SPUtils.getInstance("MaterialEntranceRedDot").getBoolean(Integer.toString(this.themeId), true))
            this.redDotImage.setVisibility(VISIBLE);
        else
            this.redDotImage.setVisibility(GONE);
        // updateLayout casts the existing layout params, so initViews must have run first, which
        // the constructor guarantees.
        this.updateLayout();

        //只显示maxPreviews个预览图
        this.previews = this.getShowTemplatePreviews();
        // Removes the element at index maxPreviews-1 until the size fits; e.g. with 5 previews and
        // a cap of 3, index 2 is removed twice, leaving the first two and the last.
        while (this.previews != null && this.previews.size() > this.maxPreviews) {
            this.previews.remove(this.maxPreviews - 1);
        }

        // Reset so the start thread in refreshImages and the timer task are allowed to proceed.
        this.cancelled = false;
        this.refreshImages();
    }

    private void updateLayout()
    {
        // Relies on the AbsListView.LayoutParams that initViews set on this view.
        AbsListView.LayoutParams layout = (AbsListView.LayoutParams)getLayoutParams();
        layout.width = thumbWidth;
        layout.height = thumbHeight;
        setLayoutParams(layout);


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bottomImage.getLayoutParams();
        params.width = thumbWidth;
        params.height = thumbHeight;
        bottomImage.setLayoutParams(params);
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomImage.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        params = (FrameLayout.LayoutParams)container.getLayoutParams();
        params.width = thumbWidth;
        params.gravity = Gravity.BOTTOM;
        container.setLayoutParams(params);

        tipImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
        lp.topMargin = Utils.getRealPixel(25);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Preview is 65% of the cell in each dimension; e.g. a 333 x 592 cell gives (int)216.45 =
        // 216 by (int)384.8 = 384.
        lp.width = (int)(thumbWidth * .65f);
        lp.height = (int)(thumbHeight * .65f);
        previewImage.setLayoutParams(lp);

        Bitmap resultBmp= BitmapFactory.decodeResource(getResources(), R.drawable.material_center_choose_template_thumber_image2);
        needsLayout = true;
        // scaleBitmap reads the vertical field, so the placeholder's size depends on the last
        // preview shown.
        Bitmap scaleBmp = scaleBitmap(resultBmp);
        if (scaleBmp != null && !scaleBmp.isRecycled()) {
            previewImage.setImageBitmap(scaleBmp);
            previewImage.setBackgroundDrawable(null);
            hasBackground  = false;
            // Raw pixel padding leaves room for the shadow background drawn around the preview.
            previewImage.setPadding(17,17,17,17);
            previewImage.setBackgroundResource(R.drawable.img_shadow);
        }

    }



    public void initViews() {
        int w = thumbWidth;
        int h = thumbHeight;

        // The cell lives in an AbsListView-based grid, which is why updateLayout casts to this
        // type.
        setLayoutParams(new AbsListView.LayoutParams(w, h));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.TOP;
        topImage = new ImageViewX(context);
        // Children draw in the order added: topImage, bottomImage, container, then previewImage on
        // top.
        addView(topImage, params);
        topImage.setScaleType(ImageView.ScaleType.FIT_XY);
        topImage.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);


        params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.TOP;
        bottomImage = new ImageViewX(context);
        addView(bottomImage, params);
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomImage.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        // The container's height is derived from the width with a fixed ratio, so it scales with
        // the cell.
        params = new FrameLayout.LayoutParams(w, (int) (w * 0.8918919f));
        params.gravity = Gravity.BOTTOM;
        container = new RelativeLayout(context);
        addView(container, params);


        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipImage = new ImageView(context);
        container.addView(tipImage, recParams);
        tipImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);


        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchors the red dot near the container's bottom-left, offset by scaled margins.
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotParams.leftMargin = Utils.getRealPixel(206);
        dotParams.bottomMargin = Utils.getRealPixel(126);
        redDotImage = new ImageView(context);
        redDotImage.setImageResource(R.drawable.src_update_icon);
        container.addView(redDotImage, dotParams);
        redDotImage.setVisibility(GONE);

        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // vertical is still at its initializer value of true here, so the top margin is applied at
        // construction.
        if (this.vertical)
            flParams.topMargin = Utils.getRealPixel(25);
        flParams.gravity = Gravity.CENTER_HORIZONTAL;
        flParams.width = (int)(thumbWidth * .65f);
        flParams.height = (int)(thumbHeight * .65f);
        previewImage = new ImageViewX(context);
        addView(previewImage, flParams);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Both listeners are field initializers and are therefore already built when initViews
        // runs from the constructor.
        self.setOnLongClickListener(longClickListener);
        self.setOnClickListener(clickListener);
    }


    /**
     * Shows placeholder images at once, then starts the slideshow on another thread only if no
     * load is in progress and previews exist.
     */
    private void refreshImages()
    {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.material_center_choose_template_thumber_image_blur_image);
        Drawable bg = createBlurDrawable(bmp);

        Bitmap resultBmp= BitmapFactory.decodeResource(getResources(), R.drawable.material_center_choose_template_thumber_image2);
        // The background layer gets the raw placeholder bitmap at full cell size.
        setImageWithFade(bottomImage, new BitmapDrawable(bmp), thumbWidth, thumbHeight);
        Bitmap scaleBmp = scaleBitmap(resultBmp);
        if (scaleBmp != null && !scaleBmp.isRecycled()) {
            setImageWithFade(previewImage, new BitmapDrawable(scaleBmp), -1, -1);
        }

        // loading stays true until showImages or cancelLoading clears it, which blocks a second
        // start.
        if (!this.loading && this.previews != null && this.previews.size() > 0) {
            this.loading = true;
            // The captured id lets the thread detect that setThemeBtn switched themes before it
            // ran.
            final int id = this.themeId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locks the same monitor as cancelLoading, so a cancel either completes before
                    // this check or is seen by it.
                    synchronized (ThumbShow.this) {
                        if (!ThumbShow.this.cancelled && ThumbShow.this.themeId == id) ThumbShow.this.startSlideshow();
                    }
                }
            }).start();
        }
    }


    /**
     * Stops any existing timer and task first, so each view drives at most one slideshow.
     */
    public void startSlideshow()
    {

        if (this.slideTimer != null) {
            this.slideTimer.cancel();
            this.slideTimer = null;
        }
        if (this.slideTask != null) {
            this.slideTask.cancel();
            this.slideTask = null;
        }
        this.cancelled = false;
        if (this.slideTimer == null) {
            final Timer timer = new Timer();
            this.slideTimer = timer;
            this.slideTask = new TimerTask() {
                @Override
                public void run()
                {
                    //先去遍历所有的，至少有一个下载成功
                    boolean next = true;
                    // Runs only when there are at least two previews; it looks for one whose
                    // download has succeeded.
                    for (int i=0; i<ThumbShow.this.previews.size() && ThumbShow.this.previews.size() > 1; i++) {
                        if (!ThumbShow.this.previews.get(i).getDownedSuccess()) {
                            continue;
                        } else {
                            next = false;
                            break;
                        }
                    }
                    // a successfully downloaded preview exists: reload the list
                    if (!next) {
                        // Reloading from the database picks up previews whose paths changed after
                        // a download.
                        ThumbShow.this.previews = ThumbShow.this.getShowTemplatePreviews();
                        while (ThumbShow.this.previews != null && ThumbShow.this.previews.size() > ThumbShow.this.maxPreviews) {
                            ThumbShow.this.previews.remove(ThumbShow.this.maxPreviews - 1);
                        }
                    }
                    // The modulo keeps the index valid if the reload shrank the list; e.g. index 5
                    // with 3 previews shows index 2.
                    ThumbShow.this.slideIndex = ThumbShow.this.slideIndex % ThumbShow.this.previews.size();
                    ThumbShow.this.showPreview(ThumbShow.this.previews.get(ThumbShow.this.slideIndex));
                    ThumbShow.this.slideIndex++;
                    // A single preview is shown once and the timer then stops, rather than
                    // repeating the same image.
                    if (ThumbShow.this.previews.size() == 1) {
                        timer.cancel();
                    }
                }
            };
            // First tick runs immediately, then every 3000 ms on the Timer's own thread, not the
            // UI thread.
            slideTimer.scheduleAtFixedRate(slideTask, 0, 3000);
        }

    }



    /*
	 * Image overlays and helpers
	 */




    private Handler mainHandler = new Handler();
    /**
     * Chooses the scale factor in scaleBitmap; showPreview updates it on the timer thread before
     * scaling.
     */
    boolean vertical = true;

    /**
     * Runs on the timer thread, so decoding, blurring and scaling stay off the main thread; only
     * showImages is posted back.
     */
    private void showPreview(final TemplatePreview preview)
    {
        if (!this.cancelled) {
            this.currentPreview = preview;

            this.vertical = this.currentPreview.isVetical();

            Bitmap bmp = null;
            // For a remote preview this queues a download and returns null, so nothing is posted
            // here and thumbLoader later posts the images itself.
            if (bmp == null && preview != null) bmp = loadPreviewBitmap(preview);
            final Drawable bg = createBlurDrawable(bmp);
            final Bitmap scaleBmp = scaleBitmap(bmp);
            // The source is recycled after both derived bitmaps are built; showImages checks
            // isRecycled again before use.
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showImages(bg, scaleBmp);
                }
            });
        }
    }

    /**
     * Scales uniformly so the width matches thumbWidth, then applies the fake-glass filter; e.g. a
     * 120-wide source with thumbWidth 333 is scaled by 2.775 in both axes. Returns null for a
     * null, recycled or zero-sized bitmap.
     */
    private Drawable createBlurDrawable(Bitmap bmp)
    {
        Bitmap blurBmp = null;
        Drawable bg = null;

        if (bmp != null && !bmp.isRecycled() && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Matrix matrix = new Matrix();
            float scale = 1.0f * thumbWidth / w;
            matrix.postScale(scale, scale);

            blurBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        }

        if (blurBmp != null && !blurBmp.isRecycled()) {
            blurBmp = filter.applyFakeGlass(blurBmp, 0x33000000);
            bg = new BitmapDrawable(blurBmp);
        }

        return bg;
    }

    /**
     * Scales uniformly to a fraction of thumbWidth, with a wider fraction when vertical is false;
     * e.g. with thumbWidth 333 a vertical preview becomes about 198 px wide and a landscape one
     * about 270. Returns null for unusable input.
     */
    private Bitmap scaleBitmap(Bitmap bmp) {
        Bitmap thumbBmp = null;
        if (bmp != null && !bmp.isRecycled() && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Matrix matrix = new Matrix();
            float scale;
            if (this.vertical) scale = 1.0f * thumbWidth * 0.5945946f / w;
            else scale = 1.0f * thumbWidth * 0.8108108f / w;
            matrix.postScale(scale, scale);

            thumbBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        }
        return thumbBmp;
    }

    /**
     * Main-thread sink for both loading paths; results are dropped after a cancel or if either
     * image is missing.
     */
    private void showImages(Drawable bg, Bitmap thumbImage)
    {
        if (!this.cancelled && bg != null && thumbImage != null && !thumbImage.isRecycled()) {
            setImageWithFade(bottomImage, bg, thumbWidth, thumbHeight);
            tipImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);


            if (thumbImage != null && !thumbImage.isRecycled()) {
                setImageWithFade(previewImage, new BitmapDrawable(thumbImage), -1, -1);
            }
            // Clearing loading allows a later refreshImages to start a new slideshow.
            this.loading = false;
        }
    }

    /**
     * A width and height of -1 keep the view's current size. Reuses the view's TransitionDrawable
     * where possible: the old layer-1 drawable moves to layer 0, the new one goes to layer 1, and
     * a 500 ms cross-fade runs between them.
     */
    private void setImageWithFade(ImageView imageView, Drawable bg, int width, int height)
    {
        TransitionDrawable drawables = null;
        BitmapDrawable oldBmp = null;

        if (imageView != null && bg != null) {
            if (height != -1 && width != -1) {
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.width = width;
                imageParams.height = height;
                imageView.setLayoutParams(imageParams);
            }

            Drawable currentDrawable = imageView.getDrawable();
            if (currentDrawable instanceof TransitionDrawable) {
                drawables = (TransitionDrawable) currentDrawable;
                // The casts expect BitmapDrawable layers, which is what every caller passes in.
                BitmapDrawable oldbmp1 = (BitmapDrawable) drawables.findDrawableByLayerId(drawables.getId(0));
                if (oldbmp1 != null) oldbmp1.getBitmap();
                oldBmp = (BitmapDrawable) drawables.findDrawableByLayerId(drawables.getId(1));
            } else if (currentDrawable instanceof BitmapDrawable) {
                oldBmp = (BitmapDrawable) currentDrawable;
            }

            if (drawables == null) {
                drawables = new TransitionDrawable(new Drawable[]{
                        oldBmp, bg
                });
                // Layer ids 0 and 1 let later calls find and replace the layers with
                // findDrawableByLayerId.
                drawables.setId(0, 0);
                drawables.setId(1, 1);
                drawables.setCrossFadeEnabled(true);
                imageView.setImageDrawable(drawables);
            } else {
                drawables.setDrawableByLayerId(drawables.getId(0), oldBmp);
                drawables.setDrawableByLayerId(drawables.getId(1), bg);
            }
            drawables.startTransition(500);
        }
    }


    /**
     * A thumb_120 containing "http:" is queued for download and yields null; an absolute local
     * path is decoded with a sample size of 2; any other value yields null.
     */
    private Bitmap loadPreviewBitmap(TemplatePreview preview)
    {
        if (preview != null && preview.getThumb_120() != null) {
            if (preview.getThumb_120().contains("http:")) {
                queueThumbDownload(preview);
            } else if (preview.getThumb_120().startsWith(File.separator)) {
                return BitmapFactoryUtils.decodeBitmapSampled(getContext(), preview.getThumb_120(), 2, Bitmap.Config.ARGB_8888, false, 0, true);
            }
        }
        return null;
    }

    private boolean loading = false;

    /*
	 *	Previews
	 */

    private List<TemplatePreview> getShowTemplatePreviews() {
        List<TemplatePreview> allVisible = new ArrayList<>();
        // Takes up to 3 visible previews for the theme; if there are none, it falls back to the
        // first entry from loadNonAssertPreviewsByTheme. The returned list is never null, though
        // it may be empty.
        allVisible.addAll(TemplatePreviewUtils.loadVisiblePreviews(3, themeId));
        if (allVisible != null && allVisible.size() <= 0) {
            List<TemplatePreview> allPreviews = TemplatePreviewUtils.loadNonAssertPreviewsByTheme(themeId);
            if (allPreviews != null && allPreviews.size() > 0) {
                allVisible.add(allPreviews.get(0));
            }
        }
        return allVisible;
    }


    /**
     * Index of the next slide; setThemeBtn does not reset it, so a new theme continues from the
     * old position modulo its size.
     */
    private int slideIndex = 0;
    /**
     * A download already under way finishes its current network call; thumbLoader then stops at
     * its next cancelled check.
     */
    public synchronized void cancelLoading()
    {
        this.cancelled = true;

        if (this.slideTimer != null) {
            this.slideTimer.cancel();
            this.slideTimer = null;
        }
        if (this.slideTask != null) {
            this.slideTask.cancel();
            this.slideTask = null;
        }
        this.loading = false;
        synchronized (this.pendingThumbs) {
            this.pendingThumbs.clear();
        }
    }

    private boolean cancelled = false;

    // 缩略图下载
    private void queueThumbDownload(TemplatePreview preview)
    {
        if (!cancelled) {
            synchronized(pendingThumbs) {
                if (!pendingThumbs.contains(preview)) {
                    pendingThumbs.add(0, preview);
                }
            }
            if (!downloading) {
                downloading = true;
                new Thread(thumbLoader).start();
            }
        }
    }

    /**
     * Drains the queue one item at a time, downloading each thumbnail, then decoding, blurring and
     * scaling it, and posting it to showImages. It checks cancelled between steps so a cancel
     * takes effect between network calls.
     */
    private Runnable thumbLoader = new Runnable() {
        @Override
        public void run()
        {
            if (!cancelled) {
                do {
                    TemplatePreview img = null;
                    synchronized(pendingThumbs) {
                        if (pendingThumbs.isEmpty()) break;
                        img = pendingThumbs.remove(0);
                    }

                    // Local file name is the remote name without its extension plus ".img"; e.g.
                    // "/a/b/pic.jpg" gives "pic.img".
                    String name = img.getThumb_120().substring(img.getThumb_120().lastIndexOf(File.separator) + 1, img.getThumb_120().lastIndexOf(".")) + ".img";
                    if (cancelled) break;
                    // Fetches getThumb_80 into the style folder with up to 4 attempts.
                    boolean downLoading = DownloadUtils.downloadWithRetry(img.getThumb_80(), img.getStyleJsonPath() + name, cn.garmevio.apiManage.APIConfig.host("http://thumbs.example"), 4);
                    if (downLoading) {
                        File file_120 = new File(img.getStyleJsonPath() + name);
                        if (file_120 != null && file_120.exists() && file_120.length() > 0) {
                            // Pointing thumb_120 at the local file makes the next
                            // loadPreviewBitmap decode it directly instead of queueing it again.
                            img.setThumb_120(img.getStyleJsonPath() + name);
                            img.setThumb_80(name);
                            if (cancelled) break;

                            Bitmap bmp = BitmapFactory.decodeFile(img.getThumb_120());
                            Drawable bg = createBlurDrawable(bmp);
                            final Drawable bd = bg;
                            final Bitmap scaleBmp = scaleBitmap(bmp);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showImages(bd, scaleBmp);
                                }
                            });
                        }
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {

                    }
                }while(pendingThumbs.size() > 0);
            }
            // Cleared on exit so the next queueThumbDownload starts a fresh loader thread.
            downloading = false;
        }
    };

    private boolean downloading = false;
    private boolean hasBackground = false;
    private android.widget.FrameLayout.LayoutParams layoutParams = null;
    public int position;

    /**
     * Same object as this; the listener classes use it to reach the view's parent.
     */
    private ThumbShow self;
    /**
     * Clears the grid's current selection when the parent is an AnimGridView, and returns false so
     * the long click is not consumed.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ViewParent parent = self.getParent();
            AnimGridView agv = null;
            if (parent != null && parent instanceof AnimGridView) {
                agv = (AnimGridView)parent;
            }
            if (agv != null && agv.getSelThumbItem() != null) agv.setSelThumbItem(null);
            return false;
        }
    };

    /**
     * Stores false for this theme id so later setThemeBtn calls hide the dot, then opens the
     * material list page with a screenshot of the hosting Activity. context must be an Activity
     * for the cast.
     */
    private OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {

            SPUtils.getInstance("MaterialEntranceRedDot").put(Integer.toString(themeId), false);
            if (redDotImage.getVisibility() == VISIBLE) redDotImage.setVisibility(GONE);

            ViewParent parent = self.getParent();
            AnimGridView agv = null;
            if (parent != null && parent instanceof AnimGridView) {
                agv = (AnimGridView)parent;
            }
            if (agv != null && agv.getSelThumbItem() != null) agv.setSelThumbItem(null);
            Bitmap bmp = Utils.captureActivityBitmap((Activity) context);
            MainActivity.activity.showMaterialListPage(null, themeId, bmp,themeType,listener,false);

        }
    };
    /**
     * Passed unchanged to showMaterialListPage on click.
     */
    private ThumbItem.Listener listener;
}
