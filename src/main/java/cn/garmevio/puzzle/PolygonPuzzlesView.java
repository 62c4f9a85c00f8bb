package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {

    public interface OnTextClickListener {

        void onTextClick(int index, PolygonTemplate polygonTemplate, Rect cropRect);

    }

    public interface OnItemClickListener {

        void onItemClick(int index);

        void onCardClick(int index, int cardIndex, List<CardInfo> cardInfos);

        void onItemLongClick(int index);
    }

    public interface OnInitializeListener {

        void onInitStart();

        void onInitEnd();
    }

    private class PolygonHeaderInfo {
        Object imagePath;
        XqBitmap bitmap;
        PointF[] points;
    }

    private class PolygonCardInfo {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        int index;
        HashMap<String, CardFontInfo> fontInfos;
        int iconWidth = 0;
    }

    private class PolygonVarFgInfo {
        XqBitmap bitmap;
        PolygonVariableFgData data;
    }

    private class PolygonQRCodeInfo {
        Object source;
        XqBitmap bitmap;
        PointF[] points;
    }

    private OnInitializeListener initListener;
    private OnItemClickListener itemClickListener;
    private OnTextClickListener textClickListener;
    public PolygonImageInfo[] imageInfos;
    private boolean dragging;
    private Rect cropRect;
    private String allColor;
    private int lastX;
    private int lastY;
    private int dragStartLeft;
    private int dragStartTop;
    private float scale;
    public Rect bounds;
    PhotoPickerPage photoPicker;
    private int timerId;
    private drawTextInfo textInfo;
    private PolygonTemplate template;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private PolygonVarFgInfo[] varFgInfos;
    private PolygonHeaderInfo headerInfo;
    private Object headerData;
    private Object qrCodeData;
    private final int maxSize = 1000;
    private final String cacheKey = PolygonPuzzlesView.class.getSimpleName();
    private int lastSelectedIndex = -1;
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private int fgIndex = -1;
    private boolean isLoading = false;
    private boolean isBusy = false;
    private int maxBitmapSize = 640;
    private int dragTarget = -1;
    private int currentIndex = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private XqBitmap backgroundBitmap = null;
    private XqBitmap maskBitmap = null;
    private XqBitmap frameBitmap = null;
    private XqBitmap overlayBitmap = null;
    private int offsetHLX = -1;
    private int offsetHLY = -1;
    Calendar calendar = Calendar.getInstance();
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Calendar.MONTH counts from 0, so January becomes 1. The date is read once, when the view is
     * created.
     */
    private int month = calendar.get(Calendar.MONTH) + 1;
    private int year = calendar.get(Calendar.YEAR);
    private long downTime = 0L;
    private long lastFgClickTime = 0L;
    private long lastTextClickTime = 0L;
    private long lastReleaseTime = 0L;
    private int imageCount = 0;

    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack() {
        @Override
        public void onClip(final Bitmap bmp) {
            if (bmp != null) {
                // Save the clipped header image in the background, then release it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every clip is saved to this one fixed path, so a new clip overwrites the
                        // previous file.
                        File file = new File(FileUtils.getSdcardPath() + "SampleStudio/appdata/Resource/ShareHead/sampleuser.img");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        ImageUtils2Java.saveBitmap(bmp, 100, file.getPath());
                        // The path fields are written under the headerInfo lock; headerInfo must
                        // already be set when a clip arrives.
                        synchronized (headerInfo) {
                            headerInfo.imagePath = file.getPath();

                            template.headerImagePath = file.getPath();
                            if (file.getPath() != null) {
                                TextTempInfo.headerImagePath = file.getPath();
                            }
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                }).start();

                // The previous header bitmap is released before the new one is obtained under the
                // same cache key.
                XqBitmap xm = headerInfo.bitmap;
                XqBitmapManager.release(xm);
                // The preview is center-cropped to the crop rectangle's size in RGB_565, which has
                // no alpha, so the header image is drawn opaque.
                Bitmap clip = BitmapFactoryUtils.centerCropBitmap(bmp, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
                headerInfo.bitmap = XqBitmapManager.obtain(cacheKey, clip);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setActive(true);
                }

                invalidate();
            }
        }
    };

    private long lastChooseTime = 0L;
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onChoose(String srcPath, String[] outPath, StyleBean styleData) {
            long current = Calendar.getInstance().getTimeInMillis();
            // Choices less than one second after the last accepted one are dropped, and only an
            // accepted choice moves the window, so a double tap opens one clip page.
            if (current - lastChooseTime > 1000L) {
                lastChooseTime = current;

                // Only the first output path is used; a null or empty result opens nothing.
                if (outPath != null && outPath.length > 0) {
                    RotationImg img = new RotationImg();
                    img.path = outPath[0];
                    img.rotation = Utils.getExifRotation(outPath[0]);

                    ClipPage page = new ClipPage(getContext());
                    // The view's context is cast to Activity here, so this listener requires the
                    // view to live in an Activity.
                    Bitmap bmp = Utils.captureActivitySmallThumbnail((Activity) getContext());
                    page.init(bmp, img, clipCallback);
                    MainActivity.activity.openPopupPage((IPage) page);
                }
            }
        }
    };

    private Thread loadThread = null;
    private boolean loadPending = false;
    private int delayedIndex = 0;

    /**
     * Reads delayedIndex when it runs, not when it is posted, so later changes to the index take
     * effect.
     */
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            loadImageAsync(delayedIndex);
        }
    };

    private Object imageLock = new Object();
    private Thread layoutThread = null;
    private boolean layoutRunning = false;

    // 25: redraw, 26: recompute the layout and request a new one
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 25) {
                // Drops any redraws still queued, so a burst of 25 messages yields one invalidate.
                removeMessages(25);
                invalidate();
            } else if (message.what == 26) {
                resetLayout();
                requestLayout();
            }
        }
    };

    private Thread animThread = null;
    private int animStep = 0;
    private int baseSize = 2048;
    private float drawScale = 1.0F;
    public boolean needsRefresh = false;
    private int downX = 0;
    private int downY = 0;
    private int dragOffset = 0;
    private float dragProgress = 0.0F;
    private boolean isTouchHandled = false;
    private boolean clickCandidate = false;
    private boolean showHighLight = false;
    private boolean canDown = true;

    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // Runs once: it clears the refresh flag, and postInvalidate is valid from any thread,
            // so the redraw does not depend on the timer's calling thread.
            needsRefresh = false;
            postInvalidate();
            TimerFactory.stopTimer(timerId);
        }
    };

    private TimerFactory timerFactory = new TimerFactory();

    public PolygonPuzzlesView(Context context) {
        super(context);
        setClickable(true);
        // Any existing drawing cache is destroyed before caching is turned off, so no stale
        // snapshot is kept.
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet set) {
        super(context, set);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    /**
     * Needs a template; without one the call only logs. Drag and selection indices are reset
     * because they point into the array being replaced.
     */
    public void setImages(RotationImg[] imgs, boolean useTemplateEffect) {
        if (imgs != null && template != null) {
            dragTarget = -1;
            lastSelectedIndex = -1;
            template.useTemplateEffect = useTemplateEffect;
            imageCount = imgs.length;
            imageInfos = new PolygonImageInfo[imgs.length];
            for (int i = 0; i < imgs.length; i++) {
                PolygonImageInfo info = new PolygonImageInfo();
                info.image = imgs[i];
                // Images are paired with template polygons by position; images past the polygon
                // count keep no polygon.
                if (template != null && i < template.polygons.size()) {
                    info.polygon = template.polygons.get(i);
                }
                // A template effect is applied only when it is enabled and its type is not
                // negative.
                if (template.useTemplateEffect && template.effectType >= 0) {
                    info.effectType = template.effectType;
                    info.effectValue = template.effectValue;
                }
                imageInfos[i] = info;
            }
            // Layout runs only once bounds are known; otherwise the images wait for it.
            if (bounds != null) {
                layoutAsync(true);
            }
        } else {
            PLog.d("startby", "images == null || mTemplate == null");
        }
    }

    /**
     * A null infos falls back to setImages with template effects on. The template must be set,
     * since it is dereferenced here.
     */
    public void setImagesInfo(PolygonImageInfo[] infos, RotationImg[] imgs, boolean useTemplateEffect) {
        if (infos != null) {
            dragTarget = -1;
            lastSelectedIndex = -1;
            template.useTemplateEffect = useTemplateEffect;
            imageCount = infos.length;
            imageInfos = new PolygonImageInfo[infos.length];
            if (imageInfos != null && infos != null && !template.useTemplateEffect) {
                // Each entry is a fresh object, so later edits in the view do not change the
                // caller's infos. Fields that hold objects are still shared.
                for (int i = 0; i < imageInfos.length; i++) {
                    PolygonImageInfo info = new PolygonImageInfo();
                    info.image = infos[i].image;
                    info.polygon = infos[i].polygon;
                    info.bounds = infos[i].bounds;
                    info.effectType = infos[i].effectType;
                    info.effectValue = infos[i].effectValue;
                    info.scale = infos[i].scale;
                    info.offsetX = infos[i].offsetX;
                    info.offsetY = infos[i].offsetY;
                    info.originWidth = infos[i].originWidth;
                    info.originHeight = infos[i].originHeight;
                    info.minScale = infos[i].minScale;
                    info.changed = infos[i].changed;
                    imageInfos[i] = info;
                }
            }
            if (bounds != null) {
                layoutAsync(false);
            }
        } else {
            setImages(imgs, true);
        }
    }

    /**
     * Returns copies with changed cleared, or null when nothing is loaded or the array is empty.
     */
    public PolygonImageInfo[] getImagesInfo() {
        PolygonImageInfo[] infos;
        if (imageInfos != null && imageInfos.length > 0) {
            infos = new PolygonImageInfo[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfo info = new PolygonImageInfo();
                info.image = imageInfos[i].image;
                info.polygon = imageInfos[i].polygon;
                info.bounds = imageInfos[i].bounds;
                info.effectType = imageInfos[i].effectType;
                info.effectValue = imageInfos[i].effectValue;
                info.scale = imageInfos[i].scale;
                info.offsetX = imageInfos[i].offsetX;
                info.offsetY = imageInfos[i].offsetY;
                info.originWidth = imageInfos[i].originWidth;
                info.originHeight = imageInfos[i].originHeight;
                info.minScale = imageInfos[i].minScale;
                info.changed = false;
                infos[i] = info;
            }
        } else {
            infos = null;
        }
        return infos;
    }

    /**
     * The returned array is new, but it holds the view's own RotationImg objects.
     */
    public RotationImg[] getImages() {
        RotationImg[] imgs;
        if (imageInfos != null) {
            imgs = new RotationImg[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                imgs[i] = imageInfos[i].image;
            }
        } else {
            imgs = null;
        }
        return imgs;
    }

    /**
     * Effects are matched by position, so effects needs at least as many entries as imageInfos.
     * The call is ignored while template effects are on.
     */
    public void setImagesEffect(ImgEffect[] effects) {
        if (imageInfos != null && effects != null && !template.useTemplateEffect) {
            for (int i = 0; i < imageInfos.length; i++) {
                imageInfos[i].effectType = effects[i].effectType;
                imageInfos[i].effectValue = effects[i].effectValue;
            }
        }
    }

    public void setInitializeListener(OnInitializeListener listener) {
        initListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        textClickListener = listener;
    }
}
