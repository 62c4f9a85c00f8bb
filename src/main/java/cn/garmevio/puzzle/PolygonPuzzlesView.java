/*
 * Custom View that puts one photo in each polygon cell of a PolygonTemplate, whose points are
 * fractions of the view size, and layers a fill or tiled texture, background, overlay, foreground,
 * extra foregrounds, texts, QR codes and info cards around the photos. Setting a template and
 * images, or a size change, starts layoutAsync; its thread runs reloadPuzzle, which loads the
 * decorations and starts AsynchronousLoadPicRunnable to decode every photo through
 * updateImageBitmap. onDraw cuts each cell's bitmap to its polygon and keeps the results in
 * bitmapCache, while dispatchTouchEvent drags, pinches, swaps and reports taps. renderPage
 * rebuilds the page at export size and saves the pieces as atlas images described by a
 * OnePageBean.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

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
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.image.filter;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.ArrayListToDeepClone;
import java.io.IOException;
import java.io.InputStream;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.h5Data.OneImgBean;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.Data2StringUtils;
import cn.garmevio.utils.JniUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import android.graphics.Region;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.MotionEvent;

/**
 * Worker threads (layout, loader, setRotationImage and processImage) and the UI thread share
 * imageInfos and the bitmaps inside its entries, and bitmapCache is guarded by synchronized blocks
 * on itself. Most methods dereference template and bounds, so a template is set first and the view
 * must be sized before photos can be laid out.
 */
public class PolygonPuzzlesView extends View {

    /**
     * Told when a tap lands inside one of the template's text areas. index is the position in
     * template.texts, and cropRect receives the whole view bounds, not the text area.
     * dispatchTouchEvent calls it at most once per second and clears the cell selection right
     * after.
     */
    public interface OnTextClickListener {

        void onTextClick(int index, PolygonTemplate polygonTemplate, Rect cropRect);

    }

    /**
     * Tap and selection events from dispatchTouchEvent and the template setters. onItemClick gets
     * the selected cell index, or -1 whenever the selection is cleared or a tap misses every cell.
     */
    public interface OnItemClickListener {

        void onItemClick(int index);

        /**
         * The cardIndex parameter receives the card's maxOptionCount, and cardInfos receives the
         * card's own selectedCardInfos list, the same object the view keeps, not a copy.
         */
        void onCardClick(int index, int cardIndex, List<CardInfo> cardInfos);

        /**
         * Called when a QR code area is tapped (a plain tap, at most once per second), with the
         * index of that QR code slot.
         */
        void onItemLongClick(int index);
    }

    /**
     * onInitStart is posted to the main thread when a layout pass is about to start the photo
     * loader; onInitEnd is posted once that loader has decoded every photo and applied their
     * effects.
     */
    public interface OnInitializeListener {

        void onInitStart();

        void onInitEnd();
    }

    /**
     * Header picture state: imagePath is an Integer resource id or a String path on external
     * storage or in assets, points is the outline as fractions of the view, and bitmap is the
     * picture center-cropped to the outline's bounding box.
     */
    private class PolygonHeaderInfo {
        Object imagePath;
        XqBitmap bitmap;
        PointF[] points;
    }

    /**
     * Per-card data made by layoutCard: index is the number of rows that fit in the view, bitmaps
     * holds one icon per row, fontInfos maps each CardInfo key to its wrapped lines and text size,
     * and iconWidth is the shared icon column width in view pixels.
     */
    private class PolygonCardInfo {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        int index;
        HashMap<String, CardFontInfo> fontInfos;
        int iconWidth = 0;
    }

    /**
     * One variable foreground: data gives the area, the file path and the tint color, and bitmap
     * is the decoded, optionally tinted image that onDraw stretches over the area.
     */
    private class PolygonVarFgInfo {
        XqBitmap bitmap;
        PolygonVariableFgData data;
    }

    /**
     * One QR code slot: source is an Integer resource id or a path, points is its area as
     * fractions of the view, and bitmap is the image center-cropped to that area.
     */
    private class PolygonQRCodeInfo {
        Object source;
        XqBitmap bitmap;
        PointF[] points;
    }

    private OnInitializeListener initListener;
    private OnItemClickListener itemClickListener;
    private OnTextClickListener textClickListener;
    /**
     * One entry per photo, in the order of template.cellPoints; the array index is the cell index
     * used by the listeners, bitmapCache and the hit tests. Worker threads replace the bitmaps
     * inside the entries while onDraw reads them.
     */
    public PolygonImageInfo[] imageInfos;
    /**
     * True once a single-finger move has recorded its start point; later moves shift the touched
     * cell's offsets, and a release while it is set may swap two photos.
     */
    private boolean dragging;
    /**
     * Size of the header outline's bounding box moved to the origin; loadHeaderBitmap sets it and
     * clipCallback crops the picked picture to it.
     */
    private Rect cropRect;
    /**
     * Color string last given to setChangeAllColor, passed unchanged to drawTexts.
     */
    private String allColor;
    private int lastX;
    private int lastY;
    /**
     * Offsets of the touched cell when a drag or pinch began; every move is applied relative to
     * these.
     */
    private int dragStartLeft;
    private int dragStartTop;
    /**
     * Scale for the tiled texture: the texture's natural width over the width it was decoded at,
     * set in reloadPuzzle, or the value given to setEffectParams. onDraw and makeMaskBitmap
     * multiply it by the view's long edge over baseSize.
     */
    private float scale;
    /**
     * View rectangle (0, 0, width, height), created by updateSize on the first size change. Until
     * then setImages defers layout, and onDraw and touch handling return at once.
     */
    public Rect bounds;
    /**
     * Picker opened by showPhotoPicker; clipCallback closes it once the clipped header is in
     * place.
     */
    PhotoPickerPage photoPicker;
    /**
     * Id from timerFactory for the 150 ms tap highlight; 0 means no timer has been started yet.
     */
    private int timerId;
    /**
     * Text renderer rebuilt by every reloadPuzzle for the current template and bounds.
     */
    private drawTextInfo textInfo;
    private PolygonTemplate template;
    /**
     * These three arrays are rebuilt by reloadPuzzle from the template's QR code, card and
     * variable foreground lists, in the same order, and their bitmaps are released before each
     * rebuild.
     */
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private PolygonVarFgInfo[] varFgInfos;
    private PolygonHeaderInfo headerInfo;
    private Object headerData;
    private Object qrCodeData;
    private final int maxSize = 1000;
    /**
     * Tag under which every bitmap of this view is registered with XqBitmapManager;
     * releaseResources frees everything still held under it.
     */
    private final String cacheKey = PolygonPuzzlesView.class.getSimpleName();
    /**
     * Selected cell index, or -1 when nothing is selected.
     */
    private int lastSelectedIndex = -1;
    /**
     * Maps a cell index to that cell's photo already cut to its polygon at cell size. onDraw
     * reuses these while memoryOk is true, and processImage replaces an entry with one built from
     * the original file.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Index of the template text area hit by the last tap, or -1.
     */
    private int fgIndex = -1;
    /**
     * True while the photo loader runs and during swapImages; setMaskImage refuses new effect
     * masks while it is set.
     */
    private boolean isLoading = false;
    /**
     * While true, onDraw draws nothing and processImage does not store its result.
     */
    private boolean isBusy = false;
    /**
     * Cap in pixels for the long edge that processImage decodes at, and the per-photo edge assumed
     * by hasEnoughMemory; the memory loop in reloadPuzzle stops shrinking at it.
     */
    private int maxBitmapSize = 640;
    /**
     * Cell under a dragged photo when it differs from the dragged one, or -1; that cell is drawn
     * inset, and outlined when there is no overlay.
     */
    private int dragTarget = -1;
    /**
     * Cell whose bitmapCache entry was last stored by processImage. While it differs from
     * cacheIndex, onDraw masks the touched cell again on every draw instead of reusing its cache
     * entry.
     */
    private int currentIndex = -1;
    /**
     * Main-thread handler used for the delayed sharper rebuild that zooming schedules.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Template background, drawn stretched over bounds just above the fill or texture.
     */
    private XqBitmap backgroundBitmap = null;
    /**
     * Template foreground, drawn stretched over bounds above the overlay, at half opacity while a
     * photo is dragged over another cell.
     */
    private XqBitmap maskBitmap = null;
    /**
     * Texture tile (the texture blended with the fill color) that onDraw repeats over the whole
     * view; when null the view is filled with template.fontIndex.
     */
    private XqBitmap frameBitmap = null;
    /**
     * Bitmap the size of the view drawn at the origin above the photos and header; built by
     * makeMaskBitmap or supplied through setEffectParams and setBackground.
     */
    private XqBitmap overlayBitmap = null;
    private int offsetHLX = -1;
    private int offsetHLY = -1;
    Calendar calendar = Calendar.getInstance();
    /**
     * Day, month and year are read once, when the view is created.
     */
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private int month = calendar.get(Calendar.MONTH) + 1;
    private int year = calendar.get(Calendar.YEAR);
    /**
     * Debounce times: downTime for header taps, lastFgClickTime for cards, lastTextClickTime for
     * text areas and lastReleaseTime for QR codes; each kind of tap fires at most once per 1000
     * ms.
     */
    private long downTime = 0L;
    private long lastFgClickTime = 0L;
    private long lastTextClickTime = 0L;
    private long lastReleaseTime = 0L;
    /**
     * Photo count from the last setImages or setImagesInfo, used by hasEnoughMemory.
     */
    private int imageCount = 0;

    /**
     * Receives the clipped header picture: shows a center crop of it at once and writes the full
     * bitmap to a fixed file on a worker thread, so later layouts and exports load the header from
     * that path.
     */
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack() {
        @Override
        public void onClip(final Bitmap bmp) {
            if (bmp != null) {
                // The previous header bitmap is let go before the new crop takes its place.
                XqBitmap xm = headerInfo.bitmap;
                XqBitmapManager.release(xm);
                // The preview is center-cropped to the crop rectangle's size in RGB_565, which has
                // no alpha, so the header image is drawn opaque; before the save below recycles bmp.
                Bitmap clip = BitmapFactoryUtils.centerCropBitmap(bmp, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
                // Save the clipped header image in the background, then release it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The same file is overwritten by every clip.
                        File file = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/pocouser.img");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        ImageUtils2Java.saveBitmap(bmp, 100, file.getPath());
                        // The path fields are written under the headerInfo lock; the template and
                        // TextTempInfo receive the same path so exports and text code see the new
                        // header.
                        synchronized (headerInfo) {
                            headerInfo.imagePath = file.getPath();

                            template.headerPic = file.getPath();
                            if (file.getPath() != null) {
                                TextTempInfo.headerImagePath = file.getPath();
                            }
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                }).start();

                // The crop is registered under cacheKey, so releaseResources frees it with the
                // rest.
                headerInfo.bitmap = XqBitmapManager.addBitmap(cacheKey, clip);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setActive(true);
                }

                invalidate();
                // The picker the photo came from closes under the clip page, which closes next.
                MainActivity.activity.closePopPage((IPage) photoPicker);
            }
        }
    };

    /**
     * Time of the last accepted photo choice, for a one-second debounce.
     */
    private long lastChooseTime = 0L;
    /**
     * Called by the picker that showPhotoPicker opens. Only the first output path is used: its
     * EXIF rotation is read, and a ClipPage is shown over a small capture of the current activity;
     * the clip page later calls clipCallback.
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onChoose(String srcPath, String[] outPath, StyleBean styleData) {
            long current = Calendar.getInstance().getTimeInMillis();
            // Choices arriving within 1000 ms of the last accepted one are ignored.
            if (current - lastChooseTime > 1000L) {
                lastChooseTime = current;

                if (outPath != null && outPath.length > 0) {
                    RotationImg img = new RotationImg();
                    img.path = outPath[0];
                    img.rotation = Utils.getExifRotation(outPath[0]);

                    ClipPage page = new ClipPage(getContext());
                    Bitmap bmp = Utils.captureActivitySmallThumbnail((Activity) getContext());
                    page.init(bmp, img, clipCallback);
                    MainActivity.activity.showPopPage((IPage) page);
                }
            }
        }
    };

    /**
     * Worker started by setRotationImage; each new call interrupts the previous one and replaces
     * the reference.
     */
    private Thread loadThread = null;
    private boolean loadPending = false;
    /**
     * Cell index that delayedRunnable rebuilds, written by scheduleDelayed just before posting.
     */
    private int delayedIndex = 0;

    /**
     * Posted by scheduleDelayed; builds the sharper cached bitmap for delayedIndex once zooming
     * has paused.
     */
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            loadImageAsync(delayedIndex);
        }
    };

    /**
     * Held by each layout thread for the whole of reloadPuzzle, so two layouts never run their
     * reload at the same time.
     */
    private Object imageLock = new Object();
    private Thread layoutThread = null;
    private boolean layoutRunning = false;

    // 25: redraw, 26: recompute the layout and request a new one
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 25) {
                // Redraw requests still queued are dropped, since the one invalidate covers them
                // all.
                removeMessages(25);
                invalidate();
            } else if (message.what == 26) {
                // Sent by the photo loader 200 ms after it finishes. false reruns reloadPuzzle for
                // the decorations only: animThread is already set, so no new loader starts and the
                // decoded photos are kept.
                layoutAsync(false);
                requestLayout();
            }
        }
    };

    /**
     * Photo loader thread started by reloadPuzzle; a new loader starts only while this is null or
     * when a reset is asked for.
     */
    private Thread animThread = null;
    /**
     * Pixels subtracted from the per-photo decode edge in updateImageBitmap; the memory loop in
     * reloadPuzzle adds 10 for every step it shrinks the expected edge.
     */
    private int animStep = 0;
    /**
     * Reference page edge for texture tiles: tiles are scaled by the view's long edge (or the
     * export height) over this. setSize changes it.
     */
    private int baseSize = 2048;
    private float drawScale = 1.0F;
    /**
     * True for 150 ms after a tap on a cell, during which the selected cell is drawn inset;
     * timerListener clears it.
     */
    public boolean needsRefresh = false;
    /**
     * Touch position at which the current drag started.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Spread between the two fingers when a pinch began; it is the divisor for every new scale.
     */
    private int dragOffset = 0;
    /**
     * Cell scale when the pinch began.
     */
    private float dragProgress = 0.0F;
    /**
     * True once a pinch has recorded its start values; every finger release resets it.
     */
    private boolean isTouchHandled = false;
    /**
     * Stays true from touch-down until a finger moves more than 5 pixels or a second finger lands;
     * only while it is true does a release count as a tap.
     */
    private boolean clickCandidate = false;
    private boolean showHighLight = false;
    private boolean canDown = true;

    /**
     * One-shot end of the tap highlight: clears needsRefresh, asks for a redraw from the timer
     * thread and stops its own timer.
     */
    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            needsRefresh = false;
            postInvalidate();
            TimerFactory.stopTimer(timerId);
        }
    };

    private TimerFactory timerFactory = new TimerFactory();

    /**
     * Clickable, so super.dispatchTouchEvent consumes the down event and the view keeps receiving
     * the rest of each gesture. The drawing cache stays off; captureView turns it on only for a
     * snapshot.
     */
    public PolygonPuzzlesView(Context context) {
        super(context);
        setClickable(true);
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
     * Starts a fresh set of photos; template must already be set, since each photo takes the
     * template cell polygon at the same index. Photos beyond the template's cell count get no
     * points, so drawing, hit tests and export skip them. Without bounds, the layout waits for
     * onSizeChanged.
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
                if (template != null && i < template.cellPoints.size()) {
                    info.points = template.cellPoints.get(i);
                }
                // With template effects on, every photo takes the template's effect and its alpha;
                // imageIndex is the field this class uses as the effect's blend opacity.
                if (template.useTemplateEffect && template.effectIndex >= 0) {
                    info.effectIndex = template.effectIndex;
                    info.imageIndex = template.effectAlpha;
                }
                imageInfos[i] = info;
            }
            if (bounds != null) {
                // true resets every photo: decoded bitmaps are released and each photo is refit to
                // its cell.
                layoutAsync(true);
            }
        } else {
            PLog.logDebug("startby", "images == null || mTemplate == null");
        }
    }

    /**
     * Restores photos from getImagesInfo into new entries; image, points and cutRect are shared
     * with the given entries. template is used without a null check, so it must be set.
     * layoutAsync(false) keeps the restored scale and offsets, because updateImageBitmap refits
     * only entries marked selected in that mode. A null array falls back to setImages.
     */
    public void setImagesInfo(PolygonImageInfo[] infos, RotationImg[] imgs, boolean useTemplateEffect) {
        if (infos != null) {
            dragTarget = -1;
            lastSelectedIndex = -1;
            template.useTemplateEffect = useTemplateEffect;
            imageCount = infos.length;
            imageInfos = new PolygonImageInfo[infos.length];
            if (imageInfos != null && infos != null) {
                for (int i = 0; i < imageInfos.length; i++) {
                    PolygonImageInfo info = new PolygonImageInfo();
                    info.image = infos[i].image;
                    info.points = infos[i].points;
                    info.cutRect = infos[i].cutRect;
                    info.effectIndex = infos[i].effectIndex;
                    info.imageIndex = infos[i].imageIndex;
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
     * Snapshot for a later setImagesInfo: image, points, cutRect, effect, opacity, scale, offsets
     * and sizes are carried, with objects shared; bitmaps, rotation and flip state are not, and
     * changed is cleared. Returns null when there are no photos.
     */
    public PolygonImageInfo[] getImagesInfo() {
        PolygonImageInfo[] infos;
        if (imageInfos != null && imageInfos.length > 0) {
            infos = new PolygonImageInfo[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfo info = new PolygonImageInfo();
                info.image = imageInfos[i].image;
                info.points = imageInfos[i].points;
                info.cutRect = imageInfos[i].cutRect;
                info.effectIndex = imageInfos[i].effectIndex;
                info.imageIndex = imageInfos[i].imageIndex;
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
     * Photo records in cell order, shared rather than copied, or null when there are no photos.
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
     * Per-photo effect choice, ignored while the template's own effect is in use. effects needs at
     * least one element per photo. Only the indexes change: no cached bitmap is dropped and no
     * redraw is asked for.
     */
    public void setImagesEffect(ImgEffect[] effects) {
        if (imageInfos != null && effects != null && !template.useTemplateEffect) {
            for (int i = 0; i < imageInfos.length; i++) {
                imageInfos[i].effectIndex = effects[i].effectId;
                imageInfos[i].imageIndex = effects[i].position;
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


    /**
     * Set by each layout from hasEnoughMemory; enables bitmapCache use in onDraw and the sharper
     * rebuilds after zooms and photo changes.
     */
    private boolean memoryOk;
    /**
     * False while reloadPuzzle reloads the decorations; onDraw and touch handling do nothing until
     * it is true again.
     */
    private boolean ready;
    /**
     * Cell touched at the last down event, or -1. Drags and pinches act on it, and onDraw masks it
     * again on each draw until processImage stores a fresh copy.
     */
    private int cacheIndex;
    /**
     * While true, onDraw neither reads nor fills bitmapCache.
     */
    private boolean isInteractive;
	/**
	 * Last loaded background and foreground sources, compared by identity so a layout reloads a
	 * layer only when the template points at a different object.
	 */
	private Object lastBackgroundSource;
	private Object lastForegroundSource;
	/**
	 * Fill color parsed by setChangeAllColor and passed to drawTexts.
	 */
	private int fillColor;
	/**
	 * Pinch pivot measured from the image's left edge (dragIndex) and top edge (pivotOffsetY) at
	 * pinch start; they keep that image point under the fingers' midpoint while the scale changes.
	 */
	private int dragIndex;
	private int pivotOffsetY;
	private float pinchStartAngle;



    /**
     * Switches to another template and moves every existing photo onto the new template's cell at
     * the same index, then relays out with a full reset when the view is sized. Photos beyond the
     * new cell count keep their old points.
     */
    public void setTemplate1(PolygonTemplate template)
    {
        if(template != null )
        {
            cacheIndex = -1;
            // Listeners hear about the cleared selection only when there was a selection to clear.
            if(lastSelectedIndex != -1)
            {
                lastSelectedIndex = -1;
                if(itemClickListener!=null)itemClickListener.onItemClick(lastSelectedIndex);
            }
            this.template = template;
            if(imageInfos != null)
            {
                for(int i = 0; imageInfos != null && i < imageInfos.length; ++i)
                {
                    PolygonImageInfo info = imageInfos[i];
                    if(info != null && i < this.template.cellPoints.size())
                    {
                        info.points = this.template.cellPoints.get(i);
                    }
                }
                if(bounds != null)
                {
                    layoutAsync(true);
                }
            }
        }
    }


    /**
     * Switches the template without moving photos to new cells or starting a layout; the next
     * layout picks it up.
     */
    public void setTemplate(final PolygonTemplate template)
    {
        if(template != null )
        {
            cacheIndex = -1;
            if(lastSelectedIndex != -1)
            {
                lastSelectedIndex = -1;
                if(itemClickListener != null)itemClickListener.onItemClick(lastSelectedIndex);
            }
            this.template = template;
        }
    }


    /**
     * Width of the laid-out view, 0 before the first size change; getViewUIHeight below does the
     * same for the height.
     */
    public int getViewUIWidth()
    {
        return (bounds != null ? bounds.width() : 0);
    }


    public int getViewUIHeight()
    {
        return (bounds != null ? bounds.height() : 0);
    }


    /**
     * Bounding rectangle in view pixels of a cell's polygon; null for a bad index, before sizing,
     * or when the polygon has no area.
     */
    public Rect getImageRect(int index)
    {
        if(imageInfos != null && bounds != null)
        {
            if(index >= 0 && index < imageInfos.length)
            {
                PolygonImageInfo info = imageInfos[index];
                if(info != null && info.points != null)
                {
                    Rect r = getBounds(scalePoints(info.points, bounds.width(), bounds.height()));
                    if(r != null)
                    {
                        return r;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Turns the cell's current bitmap by 90 degrees and refits it through rotateImage90 instead of
     * decoding again. A pending delayed rebuild is cancelled, and the cached copy is recycled but
     * left in the cache, where onDraw finds it recycled and masks the cell again. imageInfos must
     * be set.
     */
    public void reloadImage(int index)
    {
        mainHandler.removeCallbacks(delayedRunnable);
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfo info = imageInfos[index];
            if(info != null)
            {
                currentIndex = -1;
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                    }
                }
                rotateImage90(info);
                invalidate();
            }
        }

    }


    /**
     * Applies a texture choice. All four keys must be present with the right boxed type, since the
     * casts unbox directly. wenliIndex becomes template.sizeIndex (the texture resource), effAlpha
     * becomes spacing, effStr becomes group, and colorBg becomes fontIndex unless it is -2, which
     * keeps the current color. mixBitmap becomes the tiled texture and bk the overlay, both handed
     * to the manager.
     */
    public void setEffectParams(HashMap<String, Object> params, Bitmap mixBitmap, float scale, Bitmap bk)
    {
        XqBitmapManager.release(frameBitmap);
        this.scale = scale;
        if(params != null && params.size() > 0)
        {
            int detxure = (int) params.get("wenliIndex");
            int color = (int) params.get("colorBg");
            float alpread = (float) params.get("effAlpha");
            String group=(String)params.get("effStr");
            template.sizeIndex = detxure;
            template.spacing = alpread;
            template.group = group;
            if(color != -2){
                template.fontIndex = color;
            }

        }
        frameBitmap = XqBitmapManager.addBitmap(cacheKey, mixBitmap);
        if (frameBitmap != null){
            frameBitmap.setActive(true);
        }
        XqBitmapManager.release(overlayBitmap);
        overlayBitmap = XqBitmapManager.addBitmap(cacheKey, bk);
        if (overlayBitmap != null){
            overlayBitmap.setActive(true);
        }
        postInvalidate();
    }


    /**
     * Puts a new image into QR slot index. A center crop at the slot's size replaces the given
     * bitmap, which is then recycled; when the crop fails the given bitmap itself is kept.
     * template.qrCodePics is updated so later layouts load the same source.
     */
    public void setQRCodeImage(int index, String source, Bitmap bitmap)
    {
        synchronized(qrCodeInfos)
        {
            if(qrCodeInfos != null)
            {
                if(index >= 0 && index < qrCodeInfos.length && bitmap != null && !bitmap.isRecycled())
                {
                    XqBitmapManager.release(qrCodeInfos[index].bitmap);
                    Rect r = getBounds(scalePoints(qrCodeInfos[index].points, bounds.width(), bounds.height()));
                    if(r != null)
                    {
                        Bitmap tmpBitmap = BitmapFactoryUtils.centerCropBitmap(bitmap, r.width(), r.height(), Bitmap.Config.RGB_565);
                        if(tmpBitmap != null && !tmpBitmap.isRecycled())
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.addBitmap(cacheKey, tmpBitmap);
                            if(bitmap != null && !bitmap.isRecycled())
                                bitmap.recycle();
                        }
                        else
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.addBitmap(cacheKey, bitmap);
                        }
                        qrCodeInfos[index].source = source;
                        template.qrCodePics.set(index, source);
                        invalidate();
                    }
                }
            }
        }
    }


    /**
     * Replaces a card's chosen rows and lays the card out again. The list is deep-copied so later
     * edits by the caller do not reach the view. The copy is kept only if cardOffset equals one
     * more than the index of the last entry marked isSel; otherwise, and for a null or empty list,
     * the template's full cardInfos list is used with every row counted.
     */
    public void setCardChoices(int index, List<CardInfo> cardInfos, int cardOffset)
    {
        if(this.cardInfos != null)
        {
            synchronized(this.cardInfos)
            {
                if(index >= 0 && index < this.cardInfos.length)
                {
                    PolygonCardInfo info = this.cardInfos[index];
                    if(info != null && info.cardData != null)
                    {
                        if(cardInfos != null && cardInfos.size() > 0)
                        {
                            if(info.cardData.selectedCardInfos != null && info.cardData.selectedCardInfos.size() > 0)
                            {
                                // The old selection is cleared first; if the copy below throws,
                                // the list stays cleared.
                                info.cardData.selectedCardInfos.clear();
                            }
                            int curIndex = -1;
                            for(int i = cardInfos.size() - 1; i >= 0; i--)
                            {
                                if(cardInfos.get(i).isSel)
                                {
                                    curIndex = i;
                                    break;
                                }
                            }
                            try
                            {
                                info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(cardInfos);
                                // Example: five entries with the last isSel at index 2 and
                                // cardOffset 3 keep the copy with cardCount 3; the same list with
                                // cardOffset 4, or with nothing marked, falls back to the template
                                // list.
                                if(curIndex < 0 || cardOffset != curIndex + 1)
                                {
                                    info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(info.cardData.cardInfos);
                                    info.cardData.cardCount = info.cardData.cardInfos.size();
                                }
                                else
                                {
                                    info.cardData.cardCount = cardOffset;
                                }
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(info.cardData.cardInfos);
                                info.cardData.cardCount = info.cardData.cardInfos.size();
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Icons and text layout are dropped so layoutCard builds them again for
                        // the new rows.
                        if(info.bitmaps != null)
                        {
                            for(int i = 0; i < info.bitmaps.size(); ++i)
                            {
                                XqBitmapManager.release(info.bitmaps.get(i));
                            }
                            info.bitmaps.clear();
                            info.bitmaps = null;
                        }
                        if(info.fontInfos != null)
                        {
                            info.fontInfos.clear();
                            info.fontInfos = null;
                        }
                        layoutCard(info);
                        postInvalidate();
                    }
                }
            }
        }
    }


    /**
     * Replaces the overlay layer, not backgroundBitmap, with a bitmap already held by the manager;
     * a redraw is asked for only when resize is true. MaskFgTask uses it to install an overlay
     * built off the UI thread.
     */
    public void setBackground(XqBitmap bitmap, boolean resize)
    {
        XqBitmapManager.release(overlayBitmap);
        overlayBitmap = bitmap;
        if(resize)
        {
            postInvalidate();
        }
    }


    /**
     * Builds the overlay: a width x height canvas filled with bkColor (-1 gives opaque white) or
     * covered with tiles of bitmap, then cut by the template.category shape through
     * filter.applyShapeMatting. The shape comes from external storage when its path contains the
     * storage root, else from assets, and is shrunk to the view's long edge, then resized to the
     * canvas. Returns null without a category, for a zero size, or when the shape does not load.
     */
    public XqBitmap makeMaskBitmap(int bkColor, Bitmap bitmap, int width, int height)
    {
        XqBitmap srcBitmap = null;
        if(template.category != null)
        {
            // The widest shape allowed is the view's long edge.
            int maxSize = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
            String str = template.category;
            if(str.contains(FileUtils.getSdCardPath()))
            {
                srcBitmap = XqBitmapManager.loadBitmap(cacheKey, str, bounds.width(), bounds.height());
            }
            else
            {
                AssetManager am = getContext().getAssets();
                try
                {
                    InputStream ins = am.open(str);
                    srcBitmap = XqBitmapManager.decodeStream(cacheKey, ins, bounds.width(), bounds.height());
                    if(ins != null)
                    {
                        ins.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(srcBitmap != null && srcBitmap.bitmap != null)
            {
                if(srcBitmap.bitmap.getWidth() > maxSize)
                {
                    Bitmap dstBitmap = Utils.scaleBitmap(srcBitmap.bitmap, maxSize);
                    XqBitmapManager.release(srcBitmap);
                    srcBitmap = XqBitmapManager.addBitmap(cacheKey, dstBitmap);
                }
            }
        }
        else
        {
            XqBitmapManager.release((XqBitmap) null);
            srcBitmap = null;
        }

        XqBitmap dstBitmap = null;
        if((srcBitmap != null && srcBitmap.bitmap != null) && width != 0 && height != 0)
        {
            if(srcBitmap.bitmap.getWidth() != width || srcBitmap.bitmap.getHeight() != height)
            {
                XqBitmap tmpBitmap = XqBitmapManager.resizeBitmap(cacheKey, srcBitmap.bitmap, width, height, true);
                if(tmpBitmap != null)
                {
                    XqBitmapManager.release(srcBitmap);
                    srcBitmap = tmpBitmap;
                }
            }

            PaintFlagsDrawFilter f = new PaintFlagsDrawFilter( 0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            dstBitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
            if(dstBitmap != null && dstBitmap.bitmap != null)
            {
                Canvas tmpCanvas = new Canvas(dstBitmap.bitmap);
                tmpCanvas.setDrawFilter(f);
                if(bitmap == null)
                {
                    tmpCanvas.drawColor(bkColor == -1 ? 0xffffffff : bkColor);
                }
                else
                {
                    PLog.logVerbose("Mask", "循环画Bitmap");
                    // tile the texture over the whole view, scaled relative to the base size
                    int maxSize = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
                    float ratio = maxSize / (float) baseSize;
                    int cutCellWidth = (int) (bitmap.getWidth() * scale * ratio);
                    int cutCellHeight = (int) (bitmap.getHeight() * scale * ratio);
                    // Ceiling division gives enough tiles to cover the view. Example: a 1080 x
                    // 1920 view with baseSize 2048 gives ratio 0.9375; a 200 pixel tile at scale 1
                    // becomes 187 pixels wide, and (1080 + 186) / 187 = 6 columns cover 1122
                    // pixels.
                    int xCount = (bounds.width() + cutCellWidth - 1) / cutCellWidth;
                    int yCount = (bounds.height() + cutCellHeight - 1) / cutCellHeight;
                    Matrix cutMatrix = new Matrix();
                    for (int i = 0; i < yCount; ++i)
                    {
                        for (int j = 0; j < xCount; ++j)
                        {
                            cutMatrix.reset();
                            cutMatrix.setScale(scale * ratio, scale * ratio);
                            int tmpX = j * cutCellWidth;
                            int tmpY = i * cutCellHeight;
                            cutMatrix.postTranslate(tmpX, tmpY);
                            tmpCanvas.drawBitmap(bitmap, cutMatrix, null);
                        }
                    }
                }
                PLog.logVerbose("Mask", "调用底层");
                // Shape and canvas have the same size here; the shape is released once matting is
                // done, and the canvas is returned to the caller.
                filter.applyShapeMatting(dstBitmap.bitmap, srcBitmap.bitmap);
                XqBitmapManager.release(srcBitmap);
            }

        }
        return dstBitmap;
    }


    /**
     * Cached masked bitmaps in key order; array positions are not cell indexes when some cells
     * have no entry, and an entry may already be recycled.
     */
    public Bitmap[] getCacheBitmaps()
    {
        Bitmap[] bitmaps = null;
        if(bitmapCache != null)
        {
            int len = bitmapCache.size();
            bitmaps = new Bitmap[len];
            for(int i = 0; i < len; i++)
            {
                bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
            }
        }
        return bitmaps;
    }

    /**
     * Opens the photo picker for the header picture; a choice goes through chooseImageListener to
     * a ClipPage and then to clipCallback.
     */
    public void showPhotoPicker()
    {
        photoPicker = new PhotoPickerPage(this.getContext());
        photoPicker.setOnChooseListener( chooseImageListener);
        photoPicker.setMode(0);
        photoPicker.refreshPage();
        MainActivity.activity.showPopPage((IPage) photoPicker);
    }


    /**
     * Replaces one cell's photo on a worker thread, interrupting and replacing the earlier worker.
     * The new photo is decoded through updateImageBitmap(info, true, true), so it is refit to the
     * cell and its effect mask rebuilt; with memoryOk a sharper cached copy is also started, and
     * message 25 asks the UI thread for a redraw.
     */
    public void setRotationImage(final int index, final RotationImg image)
    {
        mainHandler.removeCallbacks(delayedRunnable);
        if(index >= 0 && index < imageInfos.length)
        {
            if(loadThread != null && !loadThread.isInterrupted())
            {
                loadThread.interrupt();
                loadThread = null;
            }
            loadThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(memoryOk)
                    {
                        if(oldbitmap != null && !oldbitmap.isRecycled())
                        {
                            oldbitmap.recycle();
                            bitmapCache.remove(index);
                        }
                    }
                    PolygonImageInfo info = imageInfos[index];
                    if(info != null)
                    {
                        info.image = image;
                        XqBitmapManager.release(info.bitmap);
                        info.bitmap = null;
                        XqBitmapManager.release(info.maskBitmap);
                        info.maskBitmap = null;
                        synchronized(bitmapCache)
                        {
                            Bitmap bitmap = bitmapCache.get(index);
                            if(bitmap != null && !bitmap.isRecycled())
                            {
                                bitmap.recycle();
                                bitmapCache.remove(index);
                            }
                        }
                        updateImageBitmap(info, true, true);
                        if(memoryOk)
                            loadImageAsync(index);

                        if(handler != null)
                            handler.obtainMessage(25).sendToTarget();
                    }
                    loadThread = null;
                }
            });
            loadThread.start();
        }
    }


    /**
     * Caps the long edge that processImage decodes at; also the per-photo size assumed by
     * hasEnoughMemory.
     */
    public void setOutputSize(int maxBitmapSize)
    {
        this.maxBitmapSize = maxBitmapSize;
    }


    /**
     * Out-of-range indexes clear the selection; no listener is told either way.
     */
    public void setSelected(int index)
    {
        if(imageInfos != null)
        {
            if(index < imageInfos.length && index >= 0)
                lastSelectedIndex = index;
            else
                lastSelectedIndex = -1;
            invalidate();
        }
    }


    public int getSelected()
    {
        return lastSelectedIndex;
    }


    /**
     * Grows the cell's scale by 0.05 and moves the offsets so the image point at the cell's center
     * stays put. xCenter is that point measured from the image's left edge, so the offset shifts
     * by xCenter times the scale ratio minus one. Example: a 400 pixel wide cell, offsetX -100 and
     * scale 1.0 give xCenter 300; at 1.05 the new offsetX is -100 - 15 = -115.
     */
    public void zoomIn(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
                PolygonImageInfo info = imageInfos[index];
                Rect r = info.cutRect;
                if(r != null)
                {
                    float oldScale = info.scale;
                    int xCenter = r.width() / 2 - info.offsetX;
                    int yCenter = r.height() / 2 - info.offsetY;
                    int offsetXTmp = info.offsetX;
                    int offsetYTmp = info.offsetY;
                    info.scale += 0.05;
                    if(info.scale < info.minScale)
                    {
                        info.scale = info.minScale;
                    }
                    info.offsetX = offsetXTmp - (int) (xCenter * info.scale / oldScale - xCenter);
                    info.offsetY = offsetYTmp - (int) (yCenter * info.scale / oldScale - yCenter);
                }
            // currentIndex -1 stops onDraw from reusing the cache entry of the touched cell
            // (cacheIndex); with memoryOk, a sharper copy is built 500 ms after the last zoom
            // step.
            currentIndex = -1;
            invalidate();
            if(memoryOk)
                scheduleDelayed(index, 500);
        }
    }


    /**
     * Same as zoomIn with a scale 0.05 smaller; the scale never drops below minScale, the
     * cover-fit value, and when it was already there the ratio is 1 and the offsets stay as they
     * were.
     */
    public void zoomOut(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
                PolygonImageInfo info = imageInfos[index];
                Rect r = info.cutRect;
                if(r != null)
                {
                    float oldScale = info.scale;
                    int xCenter = r.width() / 2 - info.offsetX;
                    int yCenter = r.height() / 2 - info.offsetY;
                    int offsetXTmp = info.offsetX;
                    int offsetYTmp = info.offsetY;
                    info.scale -= 0.05;
                    if(info.scale < info.minScale)
                    {
                        info.scale = info.minScale;
                    }
                    info.offsetX = offsetXTmp - (int) (xCenter * info.scale / oldScale - xCenter);
                    info.offsetY = offsetYTmp - (int) (yCenter * info.scale / oldScale - yCenter);
                }
            currentIndex = -1;
            invalidate();
            if(memoryOk)
                scheduleDelayed(index, 500);
        }
    }


    /**
     * Swaps the photos, effects, opacities and rotations of two cells, then refits both. With
     * reload, both photos are decoded again on the calling thread through updateImageBitmap;
     * without it, the decoded bitmaps and effect masks are exchanged and fitImageToFrame refits
     * each to its new cell. isLoading is true throughout, so setMaskImage refuses masks meanwhile.
     */
    public void swapImages(int dstIndex, int srcIndex, boolean reload)
    {
        isLoading = true;
        // A drop outside every cell arrives from dispatchTouchEvent as -1 and fails this check, so
        // nothing is swapped.
        if(dstIndex >= 0 && dstIndex < imageInfos.length && srcIndex >= 0 && srcIndex < imageInfos.length)
        {
            RotationImg image = imageInfos[dstIndex].image;
            int imageIndex = imageInfos[dstIndex].imageIndex;
            int effectIndex = imageInfos[dstIndex].effectIndex;
            int rotation = imageInfos[dstIndex].rotation;

            imageInfos[dstIndex].image = imageInfos[srcIndex].image;
            imageInfos[dstIndex].imageIndex = imageInfos[srcIndex].imageIndex;
            imageInfos[dstIndex].effectIndex = imageInfos[srcIndex].effectIndex;
            imageInfos[dstIndex].rotation = imageInfos[srcIndex].rotation;

            imageInfos[srcIndex].image = image;
            imageInfos[srcIndex].imageIndex = imageIndex;
            imageInfos[srcIndex].effectIndex = effectIndex;
            imageInfos[srcIndex].rotation = rotation;

            // Cached copies of both cells are dropped so onDraw masks the swapped photos again.
            if(memoryOk)
            {
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(dstIndex);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(dstIndex);
                    }
                    oldbitmap = bitmapCache.get(srcIndex);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(srcIndex);
                    }
                }
            }
            if(reload )
            {
                XqBitmapManager.release(imageInfos[dstIndex].bitmap);
                XqBitmapManager.release(imageInfos[dstIndex].maskBitmap);
                XqBitmapManager.release(imageInfos[srcIndex].bitmap);
                XqBitmapManager.release(imageInfos[srcIndex].maskBitmap);

                updateImageBitmap(imageInfos[dstIndex], reload, true);
                updateImageBitmap(imageInfos[srcIndex], reload, true);
            }
            else
            {
                XqBitmap oldBitmap = imageInfos[dstIndex].bitmap;
                XqBitmap oldMask = imageInfos[dstIndex].maskBitmap;
                imageInfos[dstIndex].bitmap = imageInfos[srcIndex].bitmap;
                imageInfos[dstIndex].maskBitmap = imageInfos[srcIndex].maskBitmap;
                imageInfos[srcIndex].bitmap = oldBitmap;
                imageInfos[srcIndex].maskBitmap = oldMask;
                fitImageToFrame(imageInfos[dstIndex]);
                fitImageToFrame(imageInfos[srcIndex]);
            }
            invalidate();
        }
        isLoading = false;
    }


    /**
     * Decoded preview bitmap of the selected cell, shared rather than copied; null when nothing is
     * selected. The cell must already have a bitmap.
     */
    public Bitmap getSelectedImageBitmap()
    {
        Bitmap bitmap = null;
        if(imageInfos != null && lastSelectedIndex >= 0 && lastSelectedIndex < imageInfos.length)
        {
            bitmap = imageInfos[lastSelectedIndex].bitmap.bitmap;
        }
        return bitmap;
    }


    /**
     * Same for any cell, read under the imageInfos lock that setEffectForAll also takes.
     */
    public Bitmap getImageBitmap(int index)
    {
        Bitmap bitmap = null;

        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos)
            {
                bitmap = imageInfos[index].bitmap.bitmap;
            }
        }
        return bitmap;
    }


    /**
     * Source path of the selected photo, or null when nothing is selected.
     */
    public String getSelectedImage()
    {
        String path = null;
        if(imageInfos != null && lastSelectedIndex >= 0 && lastSelectedIndex < imageInfos.length)
        {
            path = imageInfos[lastSelectedIndex].image.path;
        }
        return path;
    }


    public int getSelectImageEffectIndex()
    {
        return getEffectIndex(lastSelectedIndex);
    }


    /**
     * Effect index of a cell, or -1 for a bad index.
     */
    public int getEffectIndex(int index)
    {
        int alph = -1;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            alph = imageInfos[index].effectIndex;
        }
        return alph;
    }


    public int getSelectImageEffectAlph()
    {
        return getEffectAlpha(lastSelectedIndex);
    }


    /**
     * Effect opacity of a cell, held in imageIndex, or 0 for a bad index.
     */
    public int getEffectAlpha(int index)
    {
        int alph = 0;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            alph = imageInfos[index].imageIndex;
        }
        return alph;
    }


    /**
     * Sets a cell's effect opacity; with memoryOk the cached copy is dropped so the next draw
     * blends again at the new opacity. A redraw is asked for even for a bad index.
     */
    public void setEffectAlpha(int index, int alph)
    {

        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {

            imageInfos[index].imageIndex = alph;
            if(memoryOk)
            {
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
        }
        invalidate();
    }


    /**
     * Gives every cell the same effect index and opacity and drops their effect masks and cached
     * copies. onDraw blends only when a mask is present, so the cells show their plain photos
     * until setMaskImage supplies new masks.
     */
    public void setEffectForAll(int effectIndex, int alph)
    {

        if(imageInfos != null && imageInfos.length > 0)
        {
            synchronized(imageInfos)
            {
                for(int i = 0; i < imageInfos.length; i++)
                {
                    PolygonImageInfo info = imageInfos[i];

                    XqBitmapManager.release(info.maskBitmap);
                    info.maskBitmap = null;
                    if(memoryOk)
                    {
                        synchronized(bitmapCache)
                        {
                            Bitmap oldbitmap = bitmapCache.get(i);
                            if(oldbitmap != null && !oldbitmap.isRecycled())
                            {
                                oldbitmap.recycle();
                                bitmapCache.remove(i);
                            }
                        }
                    }
                    info.effectIndex = effectIndex;
                    info.imageIndex = alph;
                }
            }
            invalidate();
        }
    }


    /**
     * Installs a prefiltered effect image for a cell, and the view takes over the bitmap. The
     * effect index and opacity change only for an index inside MakeMixAndEffect.effectItems. While
     * photos are loading the call is refused and the bitmap is recycled.
     */
    public void setMaskImage(int index, int effectIndex, int alph, Bitmap bitmap)
    {
        if(!isLoading)
        {
            if(imageInfos != null && index >= 0 && index < imageInfos.length)
            {
                synchronized(imageInfos[index])
                {
                    XqBitmapManager.release(imageInfos[index].maskBitmap);
                    imageInfos[index].maskBitmap = null;
                    imageInfos[index].maskBitmap = XqBitmapManager.addBitmap(cacheKey, bitmap);
                    if(imageInfos[index].maskBitmap != null)
                    {
                        imageInfos[index].maskBitmap.setActive(true);
                    }

                    if(effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectItems.size())
                    {
                        imageInfos[index].effectIndex = effectIndex;
                        imageInfos[index].imageIndex = alph;
                    }
                }
                if(memoryOk)
                {
                    synchronized(bitmapCache)
                    {
                        Bitmap oldbitmap = bitmapCache.get(index);
                        if(oldbitmap != null && !oldbitmap.isRecycled())
                        {
                            oldbitmap.recycle();
                            bitmapCache.remove(index);
                        }
                    }
                }
                invalidate();
            }
        }
        else
        {
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

    }


    /**
     * Snapshot through the drawing cache after measuring at exactly 256 x 256. When half the
     * screen width exceeds 400, a capture wider than that is scaled down to it; otherwise the
     * capture is always scaled to 450 pixels wide, up or down. Example: with a 1080 pixel screen,
     * a 1080 wide capture becomes 540 wide.
     */
    public Bitmap captureView()
    {
        Bitmap bitmap = null;
        if(this.isDrawingCacheEnabled())
        {
            this.destroyDrawingCache();
        }
        else
        {
            this.setDrawingCacheEnabled(true);
        }
        this.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        this.buildDrawingCache();
        bitmap = this.getDrawingCache();
        if(bitmap != null && !bitmap.isRecycled())
        {

            if(ShareData.screenWidth / 2 > 400)
            {
                if(bitmap.getWidth() > ShareData.screenWidth / 2)
                {
                    float per = ShareData.screenWidth / 2.0F / bitmap.getWidth();
                    Matrix matrixPer = new Matrix();
                    matrixPer.postScale(per, per);// 长和宽放大缩小的比例
                    Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixPer, true);
                    if(bitmap != null && !bitmap.isRecycled())
                    {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    bitmap = mirrorBitmap;
                }
            }
            else
            {
                float per = (float) 450 / bitmap.getWidth();
                Matrix matrixPer = new Matrix();
                matrixPer.postScale(per, per);// 长和宽放大缩小的比例
                Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixPer, true);
                if(bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = mirrorBitmap;
            }
        }
        return bitmap;

    }





    /**
     * 生成一页的图片数据
     *@param curPagefileDir 该页的文件夹
     *@param mainDirName 大文件夹
     *@param cachePhotoSize  解码图片的最大边长
     *@param deleteCacheBitmap ture:删除缓存的图片 false:不删除缓存图片
     */
    public OnePageBean renderPage(String curPagefileDir, String mainDirName, int cachePhotoSize, boolean deleteCacheBitmap, boolean forSave) {
        // Builds the page for export at a 750 x 1334 reference size, independent of the view's
        // size, and fills page with the background (imgsA), a photo atlas (imgsB), the header
        // (imgsH), category and extra foregrounds (imgsC), texts and cards (imgsD, imgsE) and QR
        // codes (imgsG). Returns null when bounds or imageInfos is null. With deleteCacheBitmap
        // the view's own bitmaps are released first, leaving it nothing to draw until they are
        // loaded again.
        OnePageBean page = new OnePageBean();
        //临时目录
        String materials = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp/cache/";
        // The scratch folder is emptied before use and deleted again at the end.
        if(FileUtils.hasContent(materials))//文件夹存在则删除；
            FileUtils.deleteFolderByPath(materials);
        // When the folder exists, pieces are written there and decoded again when packed;
        // otherwise they are kept as bitmaps in memory.
        boolean create_MaterialsFileDirs = FileUtils.makeDirsOnSdCard(materials);
        if(bounds != null && imageInfos != null) {
            recycleCachedBitmaps();

            ArrayList<Point> imageSizes = new ArrayList<Point>();
            int i;

            //启用内存回收
            boolean recycleMemory = deleteCacheBitmap;

            // 在回收内存前计算图片的宽高
            for(i = 0; i < imageInfos.length; ++i){
                Point size = new Point();
                if(imageInfos[i] != null && imageInfos[i].points != null && imageInfos[i].bitmap != null && imageInfos[i].bitmap.bitmap != null){

                    size.x = imageInfos[i].bitmap.bitmap.getWidth();
                    size.y = imageInfos[i].bitmap.bitmap.getHeight();

                    //开启内存回收
                    if(recycleMemory) {

                        XqBitmapManager.release(imageInfos[i].bitmap);
                        imageInfos[i].bitmap = null;
                    }
                }
                // Effect masks are not needed here either, because export applies effects again to
                // the decoded file.
                if(imageInfos[i] != null && imageInfos[i].maskBitmap != null && recycleMemory) {
                    XqBitmapManager.release(imageInfos[i].maskBitmap);
                    imageInfos[i].maskBitmap = null;
                }

                imageSizes.add(size);
            }
            // 清理内存
            if(recycleMemory) {
                XqBitmapManager.release(backgroundBitmap);
                backgroundBitmap = null;
                XqBitmapManager.release(overlayBitmap);
                overlayBitmap = null;
                XqBitmapManager.release(frameBitmap);
                frameBitmap = null;
                XqBitmapManager.release(maskBitmap);
                maskBitmap = null;
                if(qrCodeInfos != null && qrCodeInfos.length > 0) {
                    for(i = 0; i < qrCodeInfos.length; ++i) {
                        if(qrCodeInfos[i] != null && qrCodeInfos[i].bitmap != null) {
                            XqBitmapManager.release(qrCodeInfos[i].bitmap);
                            qrCodeInfos[i].bitmap = null;
                        }
                    }
                }
                if(cardInfos != null && cardInfos.length > 0) {
                    for(i = 0; i < cardInfos.length; ++i) {
                        if(cardInfos[i] != null && cardInfos[i].bitmaps != null) {
                            for(int j = 0; j < cardInfos[i].bitmaps.size(); ++j) {
                                XqBitmapManager.release(cardInfos[i].bitmaps.get(j));
                            }
                            cardInfos[i].bitmaps.clear();
                        }
                    }
                }
                if(varFgInfos != null && varFgInfos.length > 0){
                    for(i = 0; i < varFgInfos.length; ++i){
                        if(varFgInfos[i] != null && varFgInfos[i].bitmap != null){
                            XqBitmapManager.release(varFgInfos[i].bitmap);
                            varFgInfos[i].bitmap = null;
                        }
                    }
                }
            }



            int actualSize = this.baseSize;
            // Atlas files go into curPagefileDir inside mainDirName.
            String filePath = new File(new File(mainDirName), curPagefileDir).getAbsolutePath();


            // A 750 x 1334 page plus a one pixel border on each side; bg records the inner area at
            // atlas position (1, 1).
            Bitmap canvasBitmap = Bitmap.createBitmap(752, 1336, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // Same texture tiling as onDraw, at page size. op reads only the resource's natural
            // width, which sampleSize holds; the texture is decoded at up to 668 pixels and
            // blended with the fill color in group mode at spacing strength.
            if(this.template.sizeIndex != -1 && this.template.spacing != -1 && this.template.group != null) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(this.getResources(), this.template.sizeIndex, op);
                int sampleSize = op.outWidth;

                XqBitmap textureBitmap = XqBitmapManager.loadResource(cacheKey, this.getContext(), this.template.sizeIndex, 668);
                if (textureBitmap != null && textureBitmap.bitmap != null) {

                    int width = textureBitmap.bitmap.getWidth();
                    int height = textureBitmap.bitmap.getHeight();

                    XqBitmap colorBitmap = createColorBitmap(this.template.fontIndex, width, height);
                    Bitmap bitmap = MakeMixAndEffect.blendBitmaps(colorBitmap.bitmap, textureBitmap.bitmap, 0, this.template.group, this.template.spacing);

                    //结果与原图不同时才回收原图
                    if (textureBitmap != null && textureBitmap.bitmap != null
                            && !textureBitmap.bitmap.isRecycled() && bitmap != null && !bitmap.equals(textureBitmap.bitmap)) {
                        XqBitmapManager.release(textureBitmap, true);
                    } else {
                        XqBitmapManager.release(textureBitmap, false);
                    }
                    if(colorBitmap != null && colorBitmap.bitmap != null
                            && !colorBitmap.bitmap.isRecycled() && bitmap != null && !bitmap.equals(colorBitmap.bitmap)) {
                        XqBitmapManager.release(colorBitmap, true);
                    } else {
                        XqBitmapManager.release(colorBitmap, false);
                    }

                    if(bitmap != null && !bitmap.isRecycled()) {
                        // texture_scale restores the natural width and width_scale maps the
                        // reference size to the page. Example: natural width 400, decoded 334,
                        // baseSize 2048: 1.198 x 0.652 makes tiles about 260 pixels wide, so rows,
                        // which counts tiles across, is (750 + 259) / 260 = 3.
                        float texture_scale = (float)sampleSize / bitmap.getWidth();
                        float width_scale = (float)1336 / this.baseSize;
                        int textureWidth = (int)(bitmap.getWidth() * texture_scale * width_scale);
                        int textureHeight = (int)(bitmap.getHeight() * texture_scale * width_scale);
                        int rows = (750 + textureWidth - 1) / textureWidth;
                        int columns = (1334 + textureHeight - 1) / textureHeight;
                        Matrix canvasMatrix = new Matrix();

                        for(int r = 0; r < columns; ++r) {
                            for(int c = 0; c < rows; ++c) {
                                canvasMatrix.reset();
                                canvasMatrix.setScale(texture_scale * width_scale, texture_scale * width_scale);
                                canvasMatrix.postTranslate(c * textureWidth, r * textureHeight);
                                canvas.drawBitmap(bitmap, canvasMatrix, null);
                            }
                        }

                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        // A flat fill stands in when blending returned nothing.
                        canvas.drawColor(this.template.fontIndex);
                    }
                }
            } else {
                canvas.drawColor(this.template.fontIndex);
            }

            if (canvasBitmap != null && !canvasBitmap.isRecycled()){
                OneImgBean bg = new OneImgBean();
                bg.left = 0;
                bg.top = 0;
                bg.height = canvasBitmap.getHeight() - 2;
                bg.width = canvasBitmap.getWidth() - 2;
                bg.atlasX = 1;
                bg.atlasY = 1;
                // The time plus a random suffix keeps names of pages saved in the same millisecond
                // apart.
                String cacheName = "bg_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                String r = h5Utils.saveBitmap(filePath, cacheName, canvasBitmap,
                        Bitmap.CompressFormat.JPEG, ".img");
                if (r != null) {
                    bg.name = cacheName;
                    bg.path = "file://" + r;
                    page.imgsA.add(bg);
                }
            }

            if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }


            XqBitmap foregroundBitmap;
            float shade_scale_x;
            int shadowWidth;
            int shadowHeight;
            // With a foreground, pieces are built in a 1152 x 2048 space, 1.536 times the page,
            // and divided by shade_scale_x when placed; without one they are built directly at 750
            // x 1334.
            if(this.template.foreground != null) {

                String filePathBitmap = (String) this.template.foreground;
                XqBitmap sourceBitmap;
                if(filePathBitmap.contains(FileUtils.getSdCardPath())) {
                    sourceBitmap = XqBitmapManager.loadBitmap(this.cacheKey, filePathBitmap, cachePhotoSize, cachePhotoSize);
                } else {
                    AssetManager assets = this.getContext().getAssets();
                    sourceBitmap = null;

                    try {
                        InputStream is = assets.open(filePathBitmap);
                        sourceBitmap = XqBitmapManager.decodeStream(this.cacheKey, is, cachePhotoSize, cachePhotoSize);
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(sourceBitmap != null && sourceBitmap.bitmap != null && !sourceBitmap.bitmap.isRecycled()) {
                    // The foreground is stretched to the whole 1152 x 2048 space so crops of it
                    // line up with the scaled cell bounds.
                    foregroundBitmap = XqBitmapManager.resizeBitmap(this.cacheKey, sourceBitmap.bitmap, 1152, 2048, true);
                    XqBitmapManager.release(sourceBitmap);
                } else {
                    foregroundBitmap = sourceBitmap;
                }
                shade_scale_x = 1.536f;
                shadowHeight = 2048;
                shadowWidth = 1152;
            } else {
                foregroundBitmap = null;
                shade_scale_x = 1;
                shadowHeight = 1334;
                shadowWidth = 750;
            }


            for(i = 0; i < this.imageInfos.length; ++i) {
                PolygonImageInfo curImageSize = this.imageInfos[i];
                Point curSize = imageSizes.get(i);
                // Cells with no points, no photo or no recorded preview size are skipped.
                if(curImageSize != null && curImageSize.points != null && curImageSize.image != null && curSize.x > 0 && curSize.y > 0) {

                    Point[] scaledPoints = this.scalePoints(curImageSize.points, shadowWidth, shadowHeight);
                    Rect scaledBounds = this.getBounds(scaledPoints);
                    if(scaledBounds != null) {

                        // Export size of the photo: preview size times the cell scale, mapped from
                        // view pixels to the build space. Whichever of the two is smaller snaps to
                        // the cell bounds when within one pixel of them, so the photo fills the
                        // cell without a rounding gap.
                        int w = Math.round(curImageSize.scale * curSize.x);
                        int h = Math.round(curSize.y * curImageSize.scale);
                        float scaledW = (float) w * shadowWidth / this.bounds.width();
                        float scaledH = (float) h * shadowHeight / this.bounds.height();
                        if (scaledW < scaledH) {
                            w = Math.abs(scaledW - scaledBounds.width()) < 1.0F ? scaledBounds.width() : Math.round(scaledW);
                            h = Math.round(scaledH);
                        } else {

                            w = Math.round(scaledW);
                            h = Math.abs(scaledH - scaledBounds.height()) < 1.0F ? scaledBounds.height() : Math.round(scaledH);
                        }
                        // h becomes the longer edge, the decode limit for the original file,
                        // capped at cachePhotoSize. Example: a 600 x 400 preview at scale 1.2 in a
                        // 1080 x 1920 view, built at 750 x 1334, gives 500 x 334, so the file is
                        // decoded to fit 500 pixels.
                        h = w>h ? w : h;

                        if(h > cachePhotoSize) {
                            h = cachePhotoSize;
                        }


                        XqBitmap photoBitmap = XqBitmapManager.loadBitmap(cacheKey, curImageSize.image.path, h, h);
                        if(photoBitmap != null && photoBitmap.bitmap != null) {
                            XqBitmap resultImageBmp = photoBitmap;
                            XqBitmap effectBitmap;
                            // The file's own rotation, then the mirror, then the cell's turn, in
                            // the same order as processImage; each step releases the bitmap it
                            // replaces.
                            if(Math.abs(curImageSize.image.rotation % 360) != 0) {

                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.setRotate(curImageSize.image.rotation % 360);
                                effectBitmap = XqBitmapManager.cropBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), rotateMatrix, false);

                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            if(curImageSize.flipped) {

                                Matrix maskMatrix = new Matrix();
                                maskMatrix.setScale(-1.0F, 1.0F);
                                effectBitmap = XqBitmapManager.cropBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), maskMatrix, false);
                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            if(resultImageBmp != null && Math.abs(curImageSize.rotation % 360) != 0 &&  resultImageBmp!= null && resultImageBmp.bitmap!= null) {
                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.setRotate(curImageSize.rotation % 360);
                                effectBitmap = XqBitmapManager.cropBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), rotateMatrix, true);

                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            Bitmap filteredBitmap = null;
                            // The effect runs on a mutable copy and is blended back at imageIndex
                            // opacity only when that opacity is above 0; otherwise the copy is
                            // recycled unused.
                            if(resultImageBmp != null && resultImageBmp.bitmap != null && curImageSize.effectIndex > 0){
                                filteredBitmap = MakeMixAndEffect.applyEffectAt(this.getContext(), resultImageBmp.bitmap.copy(Bitmap.Config.ARGB_8888, true), curImageSize.effectIndex, true);

                            }
                            // Scale from the decoded size to the export width w, so the masked
                            // piece matches what the preview showed.
                            float size_scale = (float)w / resultImageBmp.bitmap.getWidth();

                            // Offsets are mapped to the build space; integer division truncates
                            // them toward zero.
                            int offsetX = curImageSize.offsetX * shadowWidth / this.bounds.width();
                            int offsetY = curImageSize.offsetY * shadowHeight / this.bounds.height();

                            Bitmap effectBitmapPiece;
                            if (filteredBitmap != null && !filteredBitmap.isRecycled() && curImageSize.imageIndex > 0) {//图片蒙版、滤镜都执行
                                Bitmap blendBitmap = ImageProcessor.blendWithOpacityAndConfig(resultImageBmp.bitmap, filteredBitmap, curImageSize.imageIndex, Bitmap.Config.ARGB_8888);
                                XqBitmapManager.release(resultImageBmp);
                                if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                                    filteredBitmap.recycle();
                                }

                                // The blend stands in for both inputs, which are freed; the
                                // default filter then runs on the masked piece.
                                effectBitmapPiece = this.createMaskedImage(blendBitmap, scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                if(blendBitmap != null && !blendBitmap.isRecycled()) {
                                    blendBitmap.recycle();
                                }

                                if(effectBitmapPiece != null && !effectBitmapPiece.isRecycled()){
                                    effectBitmapPiece = MakeMixAndEffect.applyDefaultFilter(effectBitmapPiece);
                                }
                            } else {
                                if (filteredBitmap != null && !filteredBitmap.isRecycled()) {//滤镜执行，图片蒙版不执行
                                    filteredBitmap.recycle();
                                }

                                effectBitmapPiece = this.createMaskedImage(resultImageBmp.bitmap, scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);

                                XqBitmapManager.release(resultImageBmp);
                                if (effectBitmapPiece != null && !effectBitmapPiece.isRecycled()){
                                    effectBitmapPiece = MakeMixAndEffect.applyDefaultFilter(effectBitmapPiece);
                                }
                            }

                            OneImgBean piece;
                            // A rectangular cell with no foreground needs no mask: the piece is
                            // saved as JPEG and placed as is.
                            if(this.template.foreground == null && this.matchesCorners(scaledPoints) ) {//不透明
                                piece = new OneImgBean();
                                piece.left = scaledBounds.left;
                                piece.top = scaledBounds.top;
                                piece.height = scaledBounds.height();
                                piece.width = scaledBounds.width();
                                // With the scratch folder the piece lives only in its file, so its
                                // bitmap reference is dropped.
                                if (create_MaterialsFileDirs) {
                                    piece.picPath = h5Utils.saveBitmap(materials, "pic" + i, effectBitmapPiece, Bitmap.CompressFormat.JPEG, ".img");
                                    piece.hasMask = false;
                                    piece.maskFilePath = null;
                                    effectBitmapPiece = null;
                                }

                                piece.bitmap = effectBitmapPiece;
                                page.imgsB.add(piece);
                            } else {

                                // Masked pieces are saved first; picPath points at this file and
                                // the mask is saved on its own as PNG.
                                String cacheName = h5Utils.saveBitmap(materials, "pic" + i, effectBitmapPiece, Bitmap.CompressFormat.JPEG, ".img");
                                String maskPath;
                                if(this.template.foreground != null) {
                                    if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {

                                        // The mask is the cell polygon at build size, and
                                        // shadeBitmap the part of the foreground over the cell.
                                        Bitmap mask = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                        Bitmap shadeBitmap = this.cropBitmap(foregroundBitmap.bitmap, scaledBounds);

                                        if (shadeBitmap == null || shadeBitmap.isRecycled() ) {//透明

                                            piece = new OneImgBean();
                                            piece.left = scaledBounds.left / shade_scale_x;
                                            piece.top = scaledBounds.top / shade_scale_x;
                                            piece.height = scaledBounds.height() / shade_scale_x;
                                            piece.width = scaledBounds.width() / shade_scale_x;
                                            // Bounds, mask and piece are divided by shade_scale_x
                                            // to land in page coordinates.
                                            Bitmap scaled = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                            if(scaled != null && !scaled.isRecycled() && !scaled.equals(mask)) {
                                                mask.recycle();
                                            }

                                            if (create_MaterialsFileDirs){
                                                piece.picPath = cacheName;
                                                maskPath = h5Utils.saveBitmap(materials, "mask" + i, scaled, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                piece.maskFilePath = maskPath;
                                                piece.hasMask = true;
                                                scaled = null;
                                            }
                                            // Without the scratch folder the piece carries the
                                            // scaled photo in memory instead of a mask file.
                                            if (!create_MaterialsFileDirs) {
                                                if (scaled != null && !scaled.isRecycled()) {
                                                    scaled.recycle();
                                                }
                                                scaled = effectBitmapPiece != null ? this.scaleBitmap(1.0F / shade_scale_x, effectBitmapPiece) : null;
                                            }
                                            piece.bitmap = scaled;
                                            page.imgsB.add(piece);
                                        }else {
                                            //遮罩尺寸与蒙版不同时缩放到蒙版尺寸
                                            if(shadeBitmap.getWidth() != mask.getWidth() || shadeBitmap.getHeight() != mask.getHeight()){
                                                Matrix matrix = new Matrix();
                                                int maskWidth = shadeBitmap.getWidth();
                                                int maskHeight = shadeBitmap.getHeight();
                                                int canvasBmpWidth = mask.getWidth();
                                                int canvasBmpHeight = mask.getHeight();
                                                matrix.setScale(((float)canvasBmpWidth / maskWidth), ((float)canvasBmpHeight / maskHeight));
                                                Bitmap scaledBitmap = Bitmap.createBitmap(canvasBmpWidth, canvasBmpHeight, shadeBitmap.getConfig());
                                                new Canvas(scaledBitmap).drawBitmap(shadeBitmap, matrix, null);
                                                shadeBitmap.recycle();
                                                shadeBitmap = scaledBitmap;
                                            }

                                            if(shadeBitmap == null || shadeBitmap.isRecycled() ) {//透明

                                                piece = new OneImgBean();
                                                piece.left = scaledBounds.left / shade_scale_x;
                                                piece.top = scaledBounds.top / shade_scale_x;
                                                piece.height = scaledBounds.height() / shade_scale_x;
                                                piece.width = scaledBounds.width() / shade_scale_x;
                                                Bitmap scaled = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                                if(scaled != null && !scaled.isRecycled() && !scaled.equals(mask)) {
                                                    mask.recycle();
                                                }

                                                if (create_MaterialsFileDirs){
                                                    piece.picPath = cacheName;
                                                    maskPath = h5Utils.saveBitmap(materials, "mask" + i, scaled, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                    piece.maskFilePath = maskPath;
                                                    piece.hasMask = true;
                                                    scaled = null;
                                                }
                                                if (!create_MaterialsFileDirs) {
                                                    if (scaled != null && !scaled.isRecycled()) {
                                                        scaled.recycle();
                                                    }
                                                    scaled = effectBitmapPiece != null ? this.scaleBitmap(1.0F / shade_scale_x, effectBitmapPiece) : null;
                                                }
                                                piece.bitmap = scaled;
                                                page.imgsB.add(piece);
                                            }else {

                                                // The foreground part is applied to the mask through
                                                // filter.applyShade before the mask is scaled to
                                                // page size.
                                                filter.applyShade(mask, shadeBitmap);
                                                if(shadeBitmap != null && !shadeBitmap.isRecycled()) {
                                                    shadeBitmap.recycle();
                                                }

                                                piece = new OneImgBean();
                                                piece.left = scaledBounds.left / shade_scale_x;
                                                piece.top = scaledBounds.top / shade_scale_x;
                                                piece.height = scaledBounds.height() / shade_scale_x;
                                                piece.width = scaledBounds.width() / shade_scale_x;
                                                Bitmap scaled = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                                if(scaled != null && !scaled.isRecycled() && !scaled.equals(mask)) {
                                                    mask.recycle();
                                                }

                                                if (create_MaterialsFileDirs){
                                                    piece.picPath = cacheName;
                                                    maskPath = h5Utils.saveBitmap(materials, "mask" + i, scaled, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                    piece.maskFilePath = maskPath;
                                                    piece.hasMask = true;
                                                    scaled = null;
                                                }
                                                if (!create_MaterialsFileDirs) {
                                                    if (scaled != null && !scaled.isRecycled()) {
                                                        scaled.recycle();
                                                    }
                                                    scaled = effectBitmapPiece != null ? this.scaleBitmap(1.0F / shade_scale_x, effectBitmapPiece) : null;
                                                }
                                                piece.bitmap = scaled;
                                                page.imgsB.add(piece);

                                            }
                                        }
                                    } else {
                                        // Foreground named but not loaded: only the polygon mask
                                        // is used.
                                        piece = new OneImgBean();
                                        piece.left = scaledBounds.left / shade_scale_x;
                                        piece.top = scaledBounds.top / shade_scale_x;
                                        piece.height = scaledBounds.height() / shade_scale_x;
                                        piece.width = scaledBounds.width() / shade_scale_x;
                                        Bitmap scaledPiece = this.scaleBitmap(1.0F / shade_scale_x, effectBitmapPiece);
                                        if(scaledPiece != null && !scaledPiece.isRecycled() && !scaledPiece.equals(effectBitmapPiece)) {
                                            effectBitmapPiece.recycle();
                                        }

                                        if (create_MaterialsFileDirs){
                                            piece.picPath = cacheName;
                                            Bitmap polygonMask = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                            maskPath = h5Utils.saveBitmap(materials, "mask" + i, polygonMask, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                            piece.maskFilePath = maskPath;
                                            piece.hasMask = true;
                                            scaledPiece = null;
                                        }
                                        piece.bitmap = scaledPiece;
                                        page.imgsB.add(piece);
                                    }
                                } else {
                                    // No foreground and a cell that is not a plain rectangle: the
                                    // polygon mask alone, at page size.
                                    piece = new OneImgBean();
                                    piece.left = scaledBounds.left;
                                    piece.top = scaledBounds.top;
                                    piece.height = scaledBounds.height();
                                    piece.width = scaledBounds.width();

                                    if (create_MaterialsFileDirs) {
                                        piece.picPath = cacheName;
                                        Bitmap polygonMask = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                        piece.maskFilePath = h5Utils.saveBitmap(materials, "mask" + i, polygonMask, Bitmap.CompressFormat.PNG, ".img");
                                        piece.hasMask = true;
                                        effectBitmapPiece = null;
                                    }

                                    piece.bitmap = effectBitmapPiece;
                                    page.imgsB.add(piece);
                                }
                            }
                        }
                    }
                }
            }
            String shadeCachePath;
            // With the scratch folder the foreground is saved and released so the atlas steps run
            // without it; the header step reads it back.
            if(create_MaterialsFileDirs && foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
                shadeCachePath = h5Utils.saveBitmap(materials, "mask", foregroundBitmap.bitmap, Bitmap.CompressFormat.PNG, ".img");
                XqBitmapManager.release(foregroundBitmap);
                foregroundBitmap = null;
            } else {
                shadeCachePath = null;
            }

            // 把所有图片块拼成一张大图
            if (page.imgsB != null && page.imgsB.size() > 0) {
                ArrayList<OneImgBean> polygonPieces = new ArrayList<OneImgBean>();
                polygonPieces.addAll(page.imgsB);
                Collections.sort(polygonPieces, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return compareBeans((OneImgBean) a, (OneImgBean) b);

                    }

                    public int compareBeans(OneImgBean lhs, OneImgBean rhs) {
                        int ret = 0;
                        if (lhs.width < rhs.width) {
                            ret = 1;
                        } else if (lhs.width > rhs.width) {
                            ret = -1;
                        } else if (lhs.height < rhs.height) {
                            ret = 1;
                        } else if (lhs.height > rhs.height) {
                            ret = -1;
                        }
                        return ret;
                    }
                });
                float sumWidth = polygonPieces.get(0).width + 2.0F;
                float sumHeight = 2.0F + polygonPieces.get(0).height;
                polygonPieces.get(0).atlasX = 1.0F;
                polygonPieces.get(0).atlasY = 1.0F;
                ArrayList<OneImgBean> otherPieces = new ArrayList<OneImgBean>();
                otherPieces.addAll(polygonPieces);
                otherPieces.remove(0);
                ArrayList<OneImgBean> placedPieces = new ArrayList<OneImgBean>();
                // Example: widths 400, 300, 90 and heights 300, 200, 150 give width 402. The 300
                // piece starts a band at y 308 and the height becomes 509; the 90 piece fits
                // beside it, since 402 - 302 - 5 = 95 >= 92, at x 308.
                for (int j = 0; j < otherPieces.size(); j++) {
                    OneImgBean pos = otherPieces.get(j);
                    if (placedPieces.contains(pos))
                        continue;
                    float posWidth = 2.0F + pos.width;
                    float posHeight = 2.0F + pos.height;
                    sumHeight = 5.0F + posHeight + sumHeight;
                    pos.atlasX = 1.0F;
                    pos.atlasY = sumHeight - posHeight + 1.0F;
                    placedPieces.add(pos);
                    for (int g = j + 1; g < otherPieces.size(); g++) {
                        OneImgBean candidate = otherPieces.get(g);
                        if (placedPieces.contains(candidate))
                            continue;
                        float candidateWidth = candidate.width + 2.0F;
                        if (candidate.height + 2.0F <= posHeight && sumWidth - posWidth - 5.0F >= candidateWidth) {
                            candidate.atlasX = 5.0F + posWidth + 1.0F;
                            candidate.atlasY = sumHeight - posHeight + 1.0F;
                            placedPieces.add(candidate);
                            break;
                        }
                    }
                }
                canvasBitmap = Bitmap.createBitmap((int) sumWidth, (int) sumHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
                for (int cur = 0; cur < polygonPieces.size(); cur++) {
                    OneImgBean piece = polygonPieces.get(cur);
                    Bitmap pieceBitmap;
                    // Pieces are read back from their files, which are deleted right after.
                    if (create_MaterialsFileDirs) {
                        pieceBitmap = BitmapUtils.decodeSampledFile(piece.picPath);
                        FileUtils.deleteFolderByPath(piece.picPath);
                    } else {
                        pieceBitmap = piece.bitmap;
                    }

                    if (pieceBitmap != null && !pieceBitmap.isRecycled()) {
                        // Each piece is stretched over its slot grown by one pixel on every side,
                        // so the border carries the piece's own edge colors.
                        canvas.drawBitmap(pieceBitmap, null, new Rect((int) (piece.atlasX - 1.0F), (int) (piece.atlasY - 1.0F)
                                        , (int) (piece.atlasX + piece.width + 1.0F), (int) (piece.atlasY + piece.height + 1.0F))
                                , null);
                        pieceBitmap.recycle();
                    }
                    piece.bitmap = null;
                }

                String fileName = "Pic_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                PLog.logVerbose("SAVE","图片保存成jpg");
                String maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                        Bitmap.CompressFormat.JPEG, ".img");
                // Every piece names the same atlas file; a failed save drops all photo pieces.
                if (maskName != null) {
                    for (int cur = 0; cur < polygonPieces.size(); cur++) {
                        OneImgBean piece = polygonPieces.get(cur);
                        piece.name = fileName;
                        piece.path = "file://" + maskName;
                    }
                } else {
                    page.imgsB.clear();
                }
                // 有蒙版时再拼一张蒙版大图
                boolean hasMaskPiece = false;
                for (int k = 0; k < polygonPieces.size(); k++) {
                    if (polygonPieces.get(k).maskFilePath != null) {
                        hasMaskPiece = true;
                        break;
                    }
                }
                if (hasMaskPiece) {
                    canvasBitmap = Bitmap.createBitmap((int) sumWidth, (int) sumHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(canvasBitmap);
                    for (int cur = 0; cur < polygonPieces.size(); cur++) {
                        OneImgBean piece = polygonPieces.get(cur);
                        Bitmap pieceBitmap;
                        if (create_MaterialsFileDirs) {
                            pieceBitmap = BitmapUtils.decodeSampledFile(piece.maskFilePath);
                            FileUtils.deleteFolderByPath(piece.maskFilePath);
                        } else {
                            pieceBitmap = piece.bitmap;
                        }

                        if (pieceBitmap != null && !pieceBitmap.isRecycled()) {
                            canvas.drawBitmap(pieceBitmap, null, new Rect((int) (piece.atlasX - 1.0F), (int) (piece.atlasY - 1.0F)
                                            , (int) (piece.atlasX + piece.width + 1.0F), (int) (piece.atlasY + piece.height + 1.0F))
                                    , null);
                            pieceBitmap.recycle();
                        }
                        piece.bitmap = null;
                    }
                    fileName = "shade_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                    PLog.logVerbose("SAVE","图片保存成png");
                    maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                            Bitmap.CompressFormat.PNG, ".img");
                    if (maskName != null) {
                        for (int cur = 0; cur < polygonPieces.size(); cur++) {
                            OneImgBean piece = polygonPieces.get(cur);
                            piece.maskName = fileName;
                            piece.maskPath = "file://" + maskName;
                        }
                    } else {
                        page.imgsB.clear();
                    }
                }

            }

            // Header picture: cut to its outline, shaded by the foreground when there is one, and
            // added to imgsH.
            if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.imagePath != null) {
                if(create_MaterialsFileDirs && shadeCachePath != null) {
                    Bitmap bitmap = BitmapUtils.decodeSampledFile(shadeCachePath);
                    foregroundBitmap = XqBitmapManager.addBitmap(cacheKey, bitmap);
                }

                Point[] scaledPoints = this.scalePoints(this.headerInfo.points, shadowWidth, shadowHeight);
                Rect scaledBounds = this.getBounds(scaledPoints);
                Object headerSource = this.headerInfo.imagePath;
                XqBitmap headerBitmap;
                if(headerSource instanceof Integer) {
                    headerBitmap = XqBitmapManager.loadResource(cacheKey, this.getContext(), ((Integer)headerSource).intValue(), scaledBounds.width(), scaledBounds.height());
                } else if(headerSource instanceof String) {
                    String path = (String)headerSource;
                    if(path.contains(FileUtils.getSdCardPath())) {
                        headerBitmap = XqBitmapManager.loadBitmap(cacheKey, path, scaledBounds.width(), scaledBounds.height());
                    } else {
                        AssetManager assets = this.getContext().getAssets();
                        headerBitmap = null;

                        try {
                            InputStream stream = assets.open(path);
                            headerBitmap = XqBitmapManager.decodeStream(cacheKey, stream, scaledBounds.width(), scaledBounds.height());
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    headerBitmap = null;
                }
                Point[] maskPoints = new Point[scaledPoints.length];
                if(headerBitmap != null && headerBitmap.bitmap != null && !headerBitmap.bitmap.isRecycled()) {
                    for(int j = 0; j < scaledPoints.length; ++j) {
                        maskPoints[j] = new Point(scaledPoints[j].x - scaledBounds.left, scaledPoints[j].y - scaledBounds.top);
                    }

                    if(maskPoints != null && maskPoints.length > 0) {
                        Bitmap headerMask = Bitmap.createBitmap(scaledBounds.width(), scaledBounds.height(), Bitmap.Config.ARGB_8888);

                        Canvas maskCanvas = new Canvas(headerMask);
                        Path maskPath = this.buildPath(maskPoints);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        paint.setAntiAlias(true);
                        paint.setColor(Color.RED);
                        maskCanvas.drawPath(maskPath, paint);
                        Bitmap canvasBmp = Bitmap.createBitmap(scaledBounds.width(), scaledBounds.height(), Bitmap.Config.ARGB_8888);
                        Canvas headerCanvas = new Canvas(canvasBmp);
                        headerCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        float coverScale;
                        // Cover scale: the larger of the two ratios, so the picture fills the box
                        // and is centered. Example: a 200 x 100 picture in a 150 x 150 box scales
                        // by 1.5 to 300 x 150 and shifts left by 75.
                        if((float)scaledBounds.width() / headerBitmap.bitmap.getWidth() > (float)scaledBounds.height() / headerBitmap.bitmap.getHeight()) {
                            coverScale = (float)scaledBounds.width() / headerBitmap.bitmap.getWidth();
                        } else {
                            coverScale = (float)scaledBounds.height() / headerBitmap.bitmap.getHeight();
                        }

                        Matrix headerMatrix = new Matrix();
                        headerMatrix.postScale(coverScale, coverScale);
                        headerMatrix.postTranslate((scaledBounds.width() - headerBitmap.bitmap.getWidth() * coverScale) / 2.0F, (scaledBounds.height() - coverScale * headerBitmap.bitmap.getHeight()) / 2.0F);
                        if(headerMatrix != null) {
                            headerCanvas.drawBitmap(headerBitmap.bitmap, headerMatrix, paint);

                            XqBitmapManager.release(headerBitmap);
                            headerBitmap = null;
                            if(headerMask != null && !headerMask.isRecycled()) {
                                // The filled polygon in headerMask cuts canvasBmp to the header shape. headerMask
                                // is recycled right after, and the check further down covers the
                                // case where this block did not run.
                                JniUtils.getMaskedBitmap(canvasBmp, headerMask);
                                headerMask.recycle();
                                if(canvasBmp != null && !canvasBmp.isRecycled()) {
                                    OneImgBean headerImage;
                                    if(this.template.foreground == null) {
                                        headerImage = new OneImgBean();
                                        headerImage.left = scaledBounds.left;
                                        headerImage.top = scaledBounds.top;
                                        headerImage.height = scaledBounds.height();
                                        headerImage.width = scaledBounds.width();
                                        headerImage.bitmap = canvasBmp;
                                        page.imgsH.add(headerImage);
                                    } else if(foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled() ) {

                                        Bitmap shadeBitmap = this.cropBitmap(foregroundBitmap.bitmap, scaledBounds);
                                        if (!(shadeBitmap == null || shadeBitmap.isRecycled()) ) {
                                            //遮罩尺寸与头像不同时缩放到头像尺寸
                                            if(shadeBitmap.getWidth() != canvasBmp.getWidth() || shadeBitmap.getHeight() != canvasBmp.getHeight()) {
                                                Matrix matrix = new Matrix();
                                                int maskWidth = shadeBitmap.getWidth();
                                                int maskHeight = shadeBitmap.getHeight();
                                                int canvasBmpWidth = canvasBmp.getWidth();
                                                int canvasBmpHeight = canvasBmp.getHeight();
                                                matrix.setScale(((float)canvasBmpWidth / maskWidth), ((float)canvasBmpHeight / maskHeight));
                                                Bitmap scaledBitmap = Bitmap.createBitmap(canvasBmpWidth, canvasBmpHeight, shadeBitmap.getConfig());
                                                new Canvas(scaledBitmap).drawBitmap(shadeBitmap, matrix, null);
                                                shadeBitmap.recycle();
                                                shadeBitmap = scaledBitmap;
                                            }

                                            if (!(shadeBitmap == null ||  shadeBitmap.isRecycled()) ) {
                                                filter.applyShade(canvasBmp, shadeBitmap);
                                                if(shadeBitmap != null && !shadeBitmap.isRecycled()) {
                                                    shadeBitmap.recycle();
                                                }
                                                headerImage = new OneImgBean();
                                                headerImage.left = scaledBounds.left / shade_scale_x;
                                                headerImage.top = scaledBounds.top / shade_scale_x;
                                                headerImage.height = scaledBounds.height() / shade_scale_x;
                                                headerImage.width = scaledBounds.width() / shade_scale_x;
                                                headerImage.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                                page.imgsH.add(headerImage);

                                            } else {
                                                headerImage = new OneImgBean();
                                                headerImage.left = scaledBounds.left / shade_scale_x;
                                                headerImage.top = scaledBounds.top / shade_scale_x;
                                                headerImage.height = scaledBounds.height() / shade_scale_x;
                                                headerImage.width = scaledBounds.width() / shade_scale_x;
                                                headerImage.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                                page.imgsH.add(headerImage);
                                            }
                                        } else {
                                            headerImage = new OneImgBean();
                                            headerImage.left = scaledBounds.left / shade_scale_x;
                                            headerImage.top = scaledBounds.top / shade_scale_x;
                                            headerImage.height = scaledBounds.height() / shade_scale_x;
                                            headerImage.width = scaledBounds.width() / shade_scale_x;
                                            headerImage.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                            page.imgsH.add(headerImage);
                                        }
                                    } else {
                                        headerImage = new OneImgBean();
                                        headerImage.left = scaledBounds.left / shade_scale_x;
                                        headerImage.top = scaledBounds.top / shade_scale_x;
                                        headerImage.height = scaledBounds.height() / shade_scale_x;
                                        headerImage.width = scaledBounds.width() / shade_scale_x;
                                        headerImage.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                        page.imgsH.add(headerImage);
                                    }
                                }
                            }
                        }

                        if(headerMask != null && !headerMask.isRecycled()) {
                            headerMask.recycle();
                        }
                    }

                    XqBitmapManager.release(headerBitmap);
                }
            }

            // The foreground is not needed after the header.
            XqBitmapManager.release(foregroundBitmap);
            // Category layer: with columns 0 the template's sources are resource ids, otherwise
            // paths, the same rule reloadPuzzle uses. The image is shrunk to 1334 wide when wider
            // and then scaled to 750 wide for imgsC.
            if(this.template.category != null) {
                XqBitmap categoryBitmap = null;
                if(this.template.columns == 0) {
                    categoryBitmap = XqBitmapManager.loadResource(this.cacheKey, this.getContext(), Integer.parseInt(this.template.category), 750, 1334);
                } else {
                    String categoryPath = this.template.category;
                    if(categoryPath.contains(FileUtils.getSdCardPath())) {
                        categoryBitmap = XqBitmapManager.loadBitmap(this.cacheKey, categoryPath, 750, 1334);
                    } else {
                        AssetManager assets = this.getContext().getAssets();

                        try {
                            InputStream stream = assets.open(categoryPath);
                            categoryBitmap = XqBitmapManager.decodeStream(this.cacheKey, stream, 750, 1334);
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (categoryBitmap != null && categoryBitmap.bitmap != null && categoryBitmap.bitmap.getWidth() > 1334) {
                    Bitmap scaledCategory = Utils.scaleBitmap(categoryBitmap.bitmap, 1334);
                    if (scaledCategory != null) {
                        XqBitmapManager.release(categoryBitmap);
                    }

                    categoryBitmap = XqBitmapManager.addBitmap(this.cacheKey, scaledCategory);
                }

                if(categoryBitmap != null && categoryBitmap.bitmap != null && !categoryBitmap.bitmap.isRecycled()) {
                    Rect pageBounds = new Rect(0, 0, 750, 1334);
                    OneImgBean categoryImage = new OneImgBean();
                    categoryImage.left = pageBounds.left;
                    categoryImage.top = pageBounds.top;
                    categoryImage.height = pageBounds.height();
                    categoryImage.width = pageBounds.width();
                    float scale = (float)750 / categoryBitmap.bitmap.getWidth();
                    // The manager entry is released with false before scaleBitmap, which recycles
                    // its input whenever the scale is not 1.
                    XqBitmapManager.release(categoryBitmap, false);
                    categoryImage.bitmap = this.scaleBitmap(scale, categoryBitmap.bitmap);
                    page.imgsC.add(categoryImage);
                }
            }
            // Extra foregrounds at page size; an area of zero width or height is widened to one
            // pixel, and a colorInt other than -1 tints the image.
            if(this.varFgInfos != null && this.varFgInfos.length > 0){
                for(i =0; i < varFgInfos.length; ++i){
                    PolygonVarFgInfo info = varFgInfos[i];
                    if(info == null || info.data == null || info.data.rect_point == null) continue;
                    Rect fgBounds = this.getValidBounds(this.scalePoints(info.data.rect_point, 750, 1334), true);
                    if(fgBounds == null) continue;
                    if(fgBounds.bottom == fgBounds.top){//同一点
                        ++ fgBounds.bottom;
                    }
                    if(fgBounds.right == fgBounds.left){
                        ++fgBounds.right;
                    }
                    XqBitmap xqBitmap = null;

                    String fgPath = info.data.filePath;
                    if(fgPath.contains(FileUtils.getSdCardPath())){

                        xqBitmap = XqBitmapManager.loadBitmap(cacheKey, fgPath, fgBounds.width(), fgBounds.height());
                    }else{
                        AssetManager assets = this.getContext().getAssets();
                        try{
                            InputStream stream = assets.open(fgPath);
                            xqBitmap = XqBitmapManager.decodeStream(this.cacheKey, stream, fgBounds.width(), fgBounds.height());
                            if(stream != null){
                                stream.close();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    if(xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) continue;
                    if(info.data.colorInt != -1){
                        Bitmap resultBitmap = MakeMixAndEffect.tintBitmap(xqBitmap.bitmap, info.data.colorInt);
                        XqBitmapManager.release(xqBitmap);
                        xqBitmap = XqBitmapManager.addBitmap(this.cacheKey, resultBitmap);
                    }
                    if(xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) continue;
                    OneImgBean fgImage = new OneImgBean();
                    fgImage.left = fgBounds.left;
                    fgImage.top = fgBounds.top;
                    fgImage.height = fgBounds.height();
                    fgImage.width = fgBounds.width();
                    // Released with false before scaleBitmap for the same reason as the category
                    // layer.
                    XqBitmapManager.release(xqBitmap,false);
                    // The image is scaled by the height ratio. fgImage.height is a float, so the
                    // division is not an integer one.
                    float varFgScale = fgImage.height / xqBitmap.bitmap.getHeight();
                    fgImage.bitmap = this.scaleBitmap(varFgScale, xqBitmap.bitmap);
                    page.imgsC.add(fgImage);

                }

            }
            /*
            * 添加文字
            * */
            if (this.template.texts.size() > 0) {
                for (int textIndex = 0; textIndex < this.template.texts.size(); ++textIndex) {
                    String fontName = Painter.getFontName(this.template, textIndex);
                    String textAlign = Painter.getAlign(this.template, textIndex);
                    int indent = Painter.getIndent(this.template, textIndex);
                    String text;
                    if(Painter.getFixedText(this.template, textIndex) != null) {
                        text = Painter.getFixedText(this.template, textIndex);
                        // One specific literal is replaced by an empty string.
                        if(text.equals("昵称")) {
                            text = "";
                        }
                    } else {
                        String defaultText = Painter.getDefaultText(this.template, textIndex);
                        //第6回前面空出四行
                        if(defaultText.contains("第") && defaultText.contains("6") && defaultText.contains("回")){
                            defaultText = "\n\n\n\n第6回";
                        }
                        if(defaultText.contains("味") && defaultText.contains("之") && defaultText.contains("选")){
                            defaultText = "味之选";
                        }
                        String shownText = defaultText.equals("昵称") ? "" : defaultText;
                        text = Data2StringUtils.toText(this.template.texts.get(textIndex).key);
                        if (text != null){
                            this.template.texts.get(textIndex).text = text;
                        } else {
                            text = shownText;
                        }
                    }

                    Painter.getTypeface(this.template, textIndex);
                    int baseHeight = Painter.getBaseHeight(this.template, textIndex);
                    Painter.getFontStyle(this.template, textIndex);
                    int fontSize = Painter.getFontSize(this.template, textIndex);
                    Painter.getShadowColor(this.template, textIndex);
                    Painter.getType(this.template, textIndex);

                    // The text box is the bounding box of the four corner points, mapped to page
                    // pixels.
                    float[] cornerXs = new float[]{
                            this.template.texts.get(textIndex).points[0].x,
                            this.template.texts.get(textIndex).points[1].x,
                            this.template.texts.get(textIndex).points[2].x,
                            this.template.texts.get(textIndex).points[3].x};
                    float[] cornerYs = new float[]{
                            this.template.texts.get(textIndex).points[0].y,
                            this.template.texts.get(textIndex).points[1].y,
                            this.template.texts.get(textIndex).points[2].y,
                            this.template.texts.get(textIndex).points[3].y};
                    float min_x = minOf(cornerXs);
                    float min_y = minOf(cornerYs);
                    float max_x = maxOf(cornerXs);
                    float max_y = maxOf(cornerYs);
                    Paint textPaint = Painter.createPaint(this.getContext(), template, textIndex, 1334, this.bounds.height(), text);
                    float text_max_width = 750 * max_x - 750 * min_x;
                    float baseline = -textPaint.ascent();
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float text_height = fontMetrics.bottom - fontMetrics.top;
                    float line_spacing = 0.0F;

                    // Line spacing is 20% of the line height, except when the template's spacing
                    // is 0 or the font is one of four named fonts.
                    if (Painter.getLineSpacing(this.template, textIndex) != 0 && fontName.indexOf("ZpixEX2_EX.ttf") == -1 && fontName.indexOf("Default") == -1 && fontName.indexOf("zzgfjyrstybcgt.otf") == -1 && fontName.indexOf("BNHRDFAN.TTF") == -1) {
                        line_spacing = (float) (text_height * 0.2);
                    }

                    float text_limit_height = 1334 * max_y - 1334 * min_y;
                    // Lines that fit in the box. Below one, BigDecimal rounding mode 4 (half up)
                    // decides: a box 40 pixels high with 60 pixel lines gives 0.67 and so one
                    // line, while 0.4 would give none.
                    float text_height_float = text_limit_height / (text_height + line_spacing);
                    int text_lines;
                    if (text_height_float < 1.0F) {
                        BigDecimal text_num = new BigDecimal("" + text_height_float);
                        text_lines = text_num.setScale(0, 4).intValue();
                    } else {
                        text_lines = (int) text_height_float;
                    }
                    // A line taller than the box draws nothing when the paint's size is above half
                    // the design size mapped to page height.
                    if (text_height > text_limit_height && textPaint.getTextSize() > (float) fontSize / baseHeight * 1334 * 0.5) {
                        text_lines = 0;
                    }
                    StringBuilder text_line = new StringBuilder();
                    int text_length = text.length();
                    float[] charWidths = new float[text_length];
                    textPaint.getTextWidths(text, charWidths);
                    float max_width = 0;
                    ArrayList<StringBuilder> text_array = new ArrayList<>();
                    int text_num = 1;
                    float char_width = 0;
                    // Greedy wrap: character widths, rounded up, are added until the box width is
                    // passed; the character that passes it starts the next line, and a newline or
                    // carriage return ends a line at once.
                    for (int j = 0; j < text_length; j++) {
                        char c = text.charAt(j);
                        max_width += (float) Math.ceil(charWidths[j]);
                        if (j == 0)
                            char_width = (float) Math.ceil(charWidths[j]);
                        if (max_width <= text_max_width) {
                            if (c == '\n' || c == '\r') {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                max_width = 0;
                            } else
                                text_line.append(c);
                        }
                        if (max_width > text_max_width) {
                            if (c == '\n' || c == '\r') {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                max_width = 0;
                            } else {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                text_line.append(c);
                                max_width = charWidths[j];
                            }
                        }
                    }

                    // contains compares StringBuilder identity, so this appends the final line
                    // object unless that very object was already added.
                    if (!text_array.contains(text_line)) {
                        text_array.add(text_line);
                    }

                    float text_left = 750 * min_x;
                    float text_right = 750 * max_x;
                    float text_top = 1334 * min_y;
                    // The bitmap is one first-character width wider and one line height taller
                    // than the box.
                    Bitmap text_Bitmap = Bitmap.createBitmap((int) (text_max_width + char_width), (int) (text_limit_height + text_height), Bitmap.Config.ARGB_8888);
                    Canvas text_canvas = new Canvas(text_Bitmap);
                    text_canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    float line_x = 0;
                    for (int k = 0; k < text_array.size(); k++) {
                        // With a single line only the first line is drawn, aligned in the box
                        // width; Left adds the template indent. An empty first line draws nothing.
                        if (text_lines == 1) {//只有一行文字
                            String lineText = text_array.get(0).toString();
                            if (!StringUtils.isEmpty(lineText)) {
                                int lineLength = lineText.length();
                                float[] lineWidths = new float[lineLength];
                                textPaint.getTextWidths(lineText, lineWidths);
                                float lineWidth = 0;
                                for (int c = 0; c < lineLength; c++) {
                                    lineWidth += (float) Math.ceil(lineWidths[c]);
                                }
                                float start_x;
                                if (textAlign.equals("Left")) {
                                    //左对齐时加缩进
                                    start_x = indent > 0 ? Painter.getIndent(this.template, textIndex) : 0.0F;
                                } else if (textAlign.equals("Center")) {
                                    start_x = (text_right - text_left) / 2.0F - lineWidth / 2.0F;
                                } else if (textAlign.equals("Right")) {
                                    start_x = text_right - text_left - lineWidth;
                                } else {
                                    start_x = line_x;
                                }
                                text_canvas.drawText(lineText, start_x, baseline, textPaint);
                                break;
                            }
                        } else if (k < text_lines) {//多行文字
                            String lineText = text_array.get(k).toString();
                            int lineLength = lineText.length();
                            float[] lineWidths = new float[lineLength];
                            textPaint.getTextWidths(lineText, lineWidths);
                            float lineWidth = 0;
                            for (int c = 0; c < lineLength; c++) {
                                lineWidth += (float) Math.ceil(lineWidths[c]);
                            }
                            if (textAlign.equals("Left")) {
                                line_x = 0;
                            } else if (textAlign.equals("Center")) {
                                line_x = (text_right - text_left) / 2.0F - lineWidth / 2.0F;
                            } else if (textAlign.equals("Right")) {
                                line_x = text_right - text_left - lineWidth;
                            }
                            text_canvas.drawText(lineText, line_x, k * text_height + baseline + k * line_spacing, textPaint);
                        }
                    }
                    OneImgBean textImage = new OneImgBean();
                    // Placement is in page pixels, truncated to whole pixels.
                    textImage.left = (int) (750 * min_x);
                    textImage.top = (int) (1334 * min_y);
                    textImage.width = text_max_width + char_width;
                    textImage.height = text_limit_height + text_height;
                    textImage.bitmap = text_Bitmap;
                    if (!this.template.texts.get(textIndex).textType.equals("cc1")) {//cc1水印
                        page.imgsE.add(textImage);
                    } else {
                        page.imgsD.add(textImage);
                    }
                }
            }
            /*
            *二维码
            */
            if (this.qrCodeInfos != null && qrCodeInfos.length > 0) {
                // QR codes: each is decoded at 1334 divided by half the code count (at least 1),
                // so 667 for four codes, then center-cropped and scaled to its area.
                for (int qrIndex = 0; qrIndex < qrCodeInfos.length; qrIndex++) {
                    PolygonQRCodeInfo qrcode = qrCodeInfos[qrIndex];
                    if (qrcode == null || qrcode.source == null || qrcode.points == null) continue;
                    Rect qrrect = this.getBounds(this.scalePoints(qrcode.points, 750, 1334));
                    int reSize =1334 / (qrCodeInfos.length /2 < 1?1:qrCodeInfos.length /2);
                    Object resource=qrcode.source;
                    XqBitmap bitmap = null;
                    if (resource instanceof Integer) {
                        bitmap = XqBitmapManager.loadResource(this.cacheKey,  this.getContext(), ((Integer) resource).intValue(),  reSize);
                    } else if (resource instanceof String) {
                        String path = (String) resource;
                        if (path.contains(FileUtils.getSdCardPath())) {
                            bitmap = XqBitmapManager.loadBitmap(this.cacheKey,path,reSize);
                        } else {
                            AssetManager assets = this.getContext().getAssets();
                            try {
                                InputStream is = assets.open(path);
                                bitmap = XqBitmapManager.decodeStream(this.cacheKey,is,reSize);
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled()) continue;
                    if (qrrect != null) {
                        //强制改变大小
                        Bitmap qrRect = BitmapFactoryUtils.centerCropBitmap(bitmap.bitmap, qrrect.width(), qrrect.height(), Bitmap.Config.RGB_565);
                        XqBitmapManager.release(bitmap);
                        // The center crop forces the image to the slot's exact size and aspect.
                        bitmap = XqBitmapManager.addBitmap(this.cacheKey,qrRect);
                    }
                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled() || qrrect == null) continue;
                    OneImgBean sourceImage = new OneImgBean();
                    sourceImage.left = qrrect.left;
                    sourceImage.top = qrrect.top;
                    sourceImage.height = qrrect.height();
                    sourceImage.width = qrrect.width();
                    XqBitmapManager.release(bitmap, false);
                    float qrScale = (float) qrrect.width() / bitmap.bitmap.getWidth();
                    sourceImage.bitmap = this.scaleBitmap(qrScale, bitmap.bitmap);
                    // The scaled image is copied into an ARGB bitmap that is saved on its own as
                    // JPEG, named by qrName and qrPath; sourceImage.bitmap still joins the shared
                    // atlas.
                    Bitmap qrBitmap = Bitmap.createBitmap(sourceImage.bitmap.getWidth(), sourceImage.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas qrCanvas = new Canvas(qrBitmap);
                    qrCanvas.drawBitmap(sourceImage.bitmap,null,new Rect(0, 0, sourceImage.bitmap.getWidth(),  sourceImage.bitmap.getHeight()),null);
                    String fileName = "QRcode_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                    //原图保存
                    String oldName = h5Utils.saveBitmapToDirectory(filePath, fileName, qrBitmap,
                            Bitmap.CompressFormat.JPEG, ".img",false);

                    sourceImage.qrName = fileName;
                    sourceImage.qrPath = oldName;
                    page.imgsG.add(sourceImage);
                }
            }
            // 名片
            if (this.cardInfos != null && this.cardInfos.length > 0) {
                // Cards: one bitmap for the icon column and one for the text rows, both the height
                // of the counted rows, made only when an icon width was found and at least one row
                // fits.
                for (int cardIndex = 0; cardIndex < cardInfos.length; cardIndex++) {
                    PolygonCardInfo card = this.cardInfos[cardIndex];
                    // Cards without points or chosen rows are skipped.
                    if (card == null || card.cardData == null || card.cardData.points == null || card.cardData.selectedCardInfos == null || card.cardData.selectedCardInfos.size() <= 0)
                        continue;
                    PolygonCardData cardInfo = card.cardData;
                    Point[] cardPoint = this.scalePoints(cardInfo.points, 750, 1334);
                    Rect cardRect = this.getBounds(cardPoint);
                    // Card sizes share a base of 1334/height. Example: a height of 1334
                    // gives rows of 90, icons of 80 and a margin of 20, and iconOffset = 5 centres each
                    // icon in its row.
                    int cardSpacing = (int) (90.0F * ((float) 1334 / cardInfo.height));
                    int cardIconSize = (int) (80.0F * ((float) 1334 / cardInfo.height));
                    // cardHeight holds one row per maxOptionCount.
                    int cardHeight = cardSpacing * cardInfo.maxOptionCount;
                    int cardMagin = (int) ((float) 1334 / cardInfo.height * 20.0F);
                    int iconOffset = (cardSpacing - cardIconSize) / 2;
                    // iconWidth was measured in view pixels, so it is mapped to page width.
                    int iconWidth = (int) (card.iconWidth * ((float)750 / this.bounds.width()));

                    if (iconWidth > 0 && card.index > 0) {
                        Bitmap cardIconBitmap = Bitmap.createBitmap(iconWidth, cardHeight, Bitmap.Config.ARGB_8888);
                        Canvas cardIconCanvas = new Canvas(cardIconBitmap);
                        cardIconCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        Matrix cardIconMatrix = new Matrix();
                        for (int k = 0; k < card.index; k++) {
                            CardInfo cardTitle = card.cardData.selectedCardInfos.get(k);
                            PolygonCardData t = card.cardData;
                            if (t == null) continue;
                            String title = card.cardData.thumbImageType;
                            // Icons come from assets named by thumbImageType and the entry key,
                            // tinted with the text color; a missing file is skipped.
                            String cardName = "CardIcon/" + title + "_" + cardTitle.key + ".png";
                            AssetManager assets = this.getContext().getAssets();
                            try {
                                InputStream stream = assets.open(cardName);
                                XqBitmap cardBitmap = XqBitmapManager.decodeStream(this.cacheKey, stream, iconWidth, cardIconSize);
                                stream.close();
                                if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
                                    Bitmap iconBitmap = MakeMixAndEffect.tintBitmap(cardBitmap.bitmap, t.textColor);
                                    XqBitmapManager.release(cardBitmap);
                                    cardBitmap = XqBitmapManager.addBitmap(this.cacheKey,iconBitmap);
                                    if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
                                        cardIconMatrix.reset();
                                        //强制改变大小
                                        float scale_icon = (float) cardIconSize / cardBitmap.bitmap.getHeight();
                                        cardIconMatrix.setScale(scale_icon, scale_icon);
                                        cardIconMatrix.postTranslate(0, cardSpacing * k + iconOffset);
                                        cardIconCanvas.drawBitmap(cardBitmap.bitmap, cardIconMatrix, null);
                                        XqBitmapManager.release(cardBitmap);
                                    }
                                }
                            } catch (IOException e) {
                            }
                        }

                        OneImgBean cardImage = new OneImgBean();
                        cardImage.left = cardRect.left;
                        cardImage.top = cardRect.top;
                        cardImage.width = iconWidth;
                        cardImage.height = cardHeight;
                        cardImage.bitmap = cardIconBitmap;
                        page.imgsE.add(cardImage);
                        Bitmap cardTitleBitmap = Bitmap.createBitmap(cardRect.width(), cardHeight, Bitmap.Config.ARGB_8888);
                        Canvas cardTitleCanvas = new Canvas(cardTitleBitmap);
                        cardTitleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                        if (card.cardData.selectedCardInfos != null && card.fontInfos != null && card.index > 0) {
                            Paint cardPaint = new Paint();
                            if (card.cardData != null)
                                cardPaint.setColor(card.cardData.textColor);
                            cardPaint.setAntiAlias(true);
                            for (int k = 0; k < card.index; k++) {
                                CardInfo cardTitle = card.cardData.selectedCardInfos.get(k);
                                if (cardTitle == null) continue;
                                if(TextUtils.isEmpty(cardTitle.itemValue))continue;
                                // Text starts after the icon column and the margin.
                                int cardStart = iconWidth> 0 ? iconWidth+ cardMagin : 0;
                                CardFontInfo cardFontInfo = card.fontInfos.get(cardTitle.key);
                                if (cardFontInfo != null && cardFontInfo.texts != null && cardFontInfo.texts.size() > 0) {
                                    // textSize is the font size in view pixels, mapped to
                                    // page height.
                                    int font_size = (int)(cardFontInfo.textSize * ((float)1334 / this.bounds.height()));
                                    //强制改变字体大小
                                    cardPaint.setTextSize(font_size);
                                    float baseline = -cardPaint.ascent();
                                    int line_count = cardFontInfo.texts.size();
                                    int line_magin = (int) (0.2F * font_size);
                                    int line_height = font_size;
                                    // Centers the block of lines, each font_size high with 20%
                                    // gaps, in the row height.
                                    int paddingTop = (cardSpacing - (line_count * line_height + (line_count - 1) * line_magin)) / 2;
                                    for (int j = 0; j < line_count; j++) {
                                        StringBuilder line_string = cardFontInfo.texts.get(j);
                                        if (line_string == null || line_string.length() <= 0) continue;
                                        //强制改变多行文本的位置
                                        cardTitleCanvas.drawText(line_string.toString(), 0, line_string.length(), cardStart, cardSpacing * k + paddingTop + baseline + (line_magin + line_height) * j, cardPaint);
                                    }
                                }
                            }
                        }
                        OneImgBean cardTitleImage = new OneImgBean();
                        cardTitleImage.left = cardRect.left;
                        cardTitleImage.top = cardRect.top;
                        cardTitleImage.width = cardRect.width();
                        cardTitleImage.height = cardHeight;
                        cardTitleImage.bitmap = cardTitleBitmap;
                        page.imgsE.add(cardTitleImage);
                    }
                }
            }

            // Header, category, foreground, text, card and QR bitmaps go into one PNG atlas:
            // sorted widest first, the first at (0, 0), each next one in a new band 25 pixels
            // lower, with at most one no taller piece beside it 25 pixels to the right. Unlike the
            // photo atlas there is no border.
            List<OneImgBean> unionImage = new ArrayList<OneImgBean>();
            unionImage.addAll(page.imgsH);
            unionImage.addAll(page.imgsC);
            unionImage.addAll(page.imgsD);
            unionImage.addAll(page.imgsE);
            unionImage.addAll(page.imgsF);
            unionImage.addAll(page.imgsG);
            if (unionImage != null && unionImage.size() > 0) {
                ArrayList<OneImgBean> sortedImages = new ArrayList<OneImgBean>();
                sortedImages.addAll(unionImage);
                Collections.sort(sortedImages, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return compareBeans((OneImgBean) a, (OneImgBean) b);
                    }

                    public int compareBeans(OneImgBean lhs, OneImgBean rhs) {
                        int ret = 0;
                        if (lhs.width < rhs.width) {
                            ret = 1;
                        } else if (lhs.width > rhs.width) {
                            ret = -1;
                        } else if (lhs.height < rhs.height) {
                            ret = 1;
                        } else if (lhs.height > rhs.height) {
                            ret = -1;
                        }
                        return ret;

                    }
                });
                float actualWidth = sortedImages.get(0).width;
                float actualHeight = sortedImages.get(0).height;
                sortedImages.get(0).atlasX = 0;
                sortedImages.get(0).atlasY = 0;

                ArrayList<OneImgBean> otherImages = new ArrayList<OneImgBean>();
                otherImages.addAll(sortedImages);
                otherImages.remove(0);
                ArrayList<OneImgBean> placedImages = new ArrayList<OneImgBean>();
                for (int j = 0; j < otherImages.size(); j++) {
                    OneImgBean t = otherImages.get(j);
                    if (placedImages.contains(t)) continue;
                    float w = t.width;
                    float h = t.height;
                    // Example: widths 750, 300, 200 with heights 1334, 100, 80: the 300 piece goes
                    // at y 1359, the 200 piece at x 325 in the same band, and the height ends at
                    // 1459.
                    actualHeight = 25.0F + h + actualHeight;
                    t.atlasX = 0;
                    t.atlasY = actualHeight - h;
                    placedImages.add(t);
                    for (int g = j + 1; g < otherImages.size(); g++) {
                        OneImgBean candidate = otherImages.get(g);
                        if (placedImages.contains(candidate)) continue;
                        float candidateWidth = candidate.width;
                        if (candidate.height <= h && actualWidth - w - 25.0F >= candidateWidth) {
                            candidate.atlasX = 25.0F + w;
                            candidate.atlasY = actualHeight - h;
                            placedImages.add(candidate);
                            break;
                        }
                    }
                }
                // One extra pixel each way covers the fractional sizes.
                canvasBitmap = Bitmap.createBitmap((int) (1.0F + actualWidth), (int) (1.0F + actualHeight), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
                for (int cur = 0; cur < unionImage.size(); cur++) {
                    OneImgBean image = unionImage.get(cur);
                    Bitmap bitmap = image.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Bitmaps are drawn unscaled at their slots and recycled at once.
                        canvas.drawBitmap(bitmap, image.atlasX, image.atlasY, null);
                        bitmap.recycle();
                    }
                    image.bitmap = null;
                }
                String fileName = "all_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                String maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                        Bitmap.CompressFormat.PNG, ".img");
                // A failed save empties every list that went into this atlas.
                if (maskName != null) {
                    PLog.logVerbose("SAVE","图片保存成png");
                    for (int cur = 0; cur < unionImage.size(); cur++) {
                        OneImgBean image = unionImage.get(cur);
                        image.name = fileName;
                        image.path = "file://" + maskName;
                    }
                } else {
                    page.imgsH.clear();
                    page.imgsC.clear();
                    page.imgsD.clear();
                    page.imgsE.clear();
                    page.imgsF.clear();
                    page.imgsG.clear();
                    page.imgsG.clear();
                }

            }
            if(FileUtils.hasContent(materials)){//删除缓存文件夹
                FileUtils.deleteFolderByPath(materials);
            }

            // isBusy is cleared, which lets onDraw draw again.
            isBusy = false;
        } else {
            page = null;
        }

        return page;
    }



    /**
     * True when the four points are exactly the corners of their bounding box, meaning the cell is
     * an axis-aligned rectangle. Each point is checked against each corner, so repeated points
     * count twice: two corners given twice each also reach 4.
     */
    public boolean matchesCorners(Point[] points) {
        boolean result = false;

        if (points != null && points.length == 4) {
            Rect region = getBounds(points);
            if (region != null) {
                Point[] corners = new Point[4];

                Point topLeft = new Point();
                topLeft.x = region.left;
                topLeft.y = region.top;
                corners[0] = topLeft;

                Point topRight = new Point();
                topRight.x = region.left + region.width();
                topRight.y = region.top;
                corners[1] = topRight;


                Point bottomRight = new Point();
                bottomRight.x = region.left + region.width();
                bottomRight.y = region.top + region.height();
                corners[2] = bottomRight;

                Point bottomLeft = new Point();
                bottomLeft.x = region.left;
                bottomLeft.y = region.top + region.height();
                corners[3] = bottomLeft;

                int matchCount = 0;

                for (int i = 0; i < points.length; ++i) {
                    Point point = points[i];

                    for (int j = 0; j < corners.length; ++j) {
                        Point corner = corners[j];
                        if (corner.x == point.x && corner.y == point.y) {
                            ++matchCount;
                        }
                    }
                }

                if (matchCount == 4) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Returns the same object when scale is 1; otherwise a new bitmap of at least 1 x 1 pixel, and
     * the input is recycled, so callers must not use it afterwards.
     */
    private Bitmap scaleBitmap(float scale, Bitmap originalBitmap) {
        Bitmap scaledBitmap = originalBitmap;

        if (scale != 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            int newWidth = (int) (originalBitmap.getWidth() * scale);
            int newHeight = (int) (originalBitmap.getHeight() * scale);

            if (newWidth <= 0) newWidth = 1;
            if (newHeight <= 0) newHeight = 1;

            scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, originalBitmap.getConfig());
            Canvas canvas = new Canvas(scaledBitmap);
            // 抗锯齿
            PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(drawFilter);

            canvas.drawBitmap(originalBitmap, matrix, null);
            originalBitmap.recycle();
        }

        return scaledBitmap;
    }


    /**
     * Interrupts and drops the worker threads, releases every layer and per-item bitmap, empties
     * the masked-bitmap cache and finally releases everything tagged cacheKey. The init listener
     * is removed first, so a pending end callback finds no listener.
     */
    public void releaseResources() {
        if (this.initListener != null) {
            this.initListener = null;
        }

        int i;
        if (this.layoutThread != null && !this.layoutThread.isInterrupted()) {
            this.layoutThread.interrupt();
            this.layoutThread = null;
            PLog.logVerbose("666666", "释放线程加载图片");
        }

        if (this.animThread != null && !this.animThread.isInterrupted()) {
            this.animThread.interrupt();
            this.animThread = null;
            PLog.logVerbose("666666", "释放异步加载图片线程");
        }

        if (this.loadThread != null && !this.loadThread.isInterrupted()) {
            this.loadThread.interrupt();
            this.loadThread = null;
            PLog.logVerbose("666666", "释放替换图片线程");
        }

        // 释放边框位图
        XqBitmapManager.release(frameBitmap);
        frameBitmap = null;
        // 释放背景位图
        XqBitmapManager.release(backgroundBitmap);
        backgroundBitmap = null;
        // 释放遮罩位图
        XqBitmapManager.release(maskBitmap);
        maskBitmap = null;
        // 释放覆盖层位图
        XqBitmapManager.release(overlayBitmap);
        overlayBitmap = null;

        // 释放头部信息位图
        if (this.headerInfo != null) {
            XqBitmapManager.release(this.headerInfo.bitmap);
            this.headerInfo.bitmap = null;
        }

        // 释放所有图片位图和遮罩
        if (this.imageInfos != null && this.imageInfos.length > 0) {
            for (i = 0; i < this.imageInfos.length; ++i) {
                PolygonImageInfo item = this.imageInfos[i];
                XqBitmapManager.release(item.bitmap);
                item.bitmap = null;
                XqBitmapManager.release(item.maskBitmap);
                item.maskBitmap = null;
            }
        }

        int j;
        // 释放二维码位图
        if (this.qrCodeInfos != null && this.qrCodeInfos.length > 0) {
            for (j = 0; j < this.qrCodeInfos.length; ++j) {
                PolygonQRCodeInfo item = this.qrCodeInfos[j];
                if (item != null && item.bitmap != null) {
                    XqBitmapManager.release(item.bitmap);
                    item.bitmap = null;
                }
            }
        }

        // 释放名片位图
        if (this.cardInfos != null && this.cardInfos.length > 0) {
            for (int cardIndex = 0; cardIndex < this.cardInfos.length; ++cardIndex) {
                PolygonCardInfo item = this.cardInfos[cardIndex];
                if (item != null && item.bitmaps != null) {
                    for (j = 0; j < item.bitmaps.size(); ++j) {
                        XqBitmapManager.release(item.bitmaps.get(j));
                    }
                    item.bitmaps.clear();
                }
            }
        }

        // 释放可变前景位图
        if (this.varFgInfos != null && this.varFgInfos.length > 0) {
            for (j = 0; j < this.varFgInfos.length; ++j) {
                PolygonVarFgInfo item = this.varFgInfos[j];
                if (item != null && item.bitmap != null) {
                    XqBitmapManager.release(item.bitmap);
                    item.bitmap = null;
                }
            }
        }

        // 释放缓存的位图
        recycleCachedBitmaps();
        // 销毁绘制缓存
        if (this.isDrawingCacheEnabled()) {
            this.destroyDrawingCache();
        }

        // 释放缓存管理器资源
        XqBitmapManager.releaseByTag(cacheKey, true);
    }


    /**
     * Frees only the masked-bitmap cache and the texture tile; draws rebuild the cache and the
     * next layout reloads the tile.
     */
    public void releaseBitmapsLight() {
        // 释放缓存的位图
        recycleCachedBitmaps();

        // 释放边框位图
        XqBitmapManager.release(frameBitmap);
        frameBitmap = null;

    }


    /**
     * Recycles every cached masked bitmap and empties the cache, all under its lock.
     */
    private void recycleCachedBitmaps() {
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                Bitmap bitmap = bitmapCache.valueAt(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }


    /**
     * Every call runs processImage on a new thread.
     */
    private void loadImageAsync(final int index) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                processImage(index);
            }
        }).start();
    }


    /**
     * Debounce: each call cancels the pending run, so only the last index is rebuilt, delay
     * milliseconds after the last call.
     */
    private void scheduleDelayed(int index, int delay) {
        delayedIndex = index;
        mainHandler.removeCallbacks(delayedRunnable);
        mainHandler.postDelayed(delayedRunnable, delay);
    }



    /**
     * Builds a sharper masked bitmap for one cell from the original file and stores it in
     * bitmapCache. The file is decoded at the preview size times the cell scale, capped at
     * maxBitmapSize, then rotated, mirrored, filtered and masked like the preview.
     */
    private void processImage(final int index) {
        if (imageInfos == null ||
                index < 0 ||
                index >= imageInfos.length) {
            return;
        }

        PolygonImageInfo info = imageInfos[index];
        if (info == null ||
                info.points == null ||
                info.bitmap == null ||
                info.bitmap.bitmap == null) {
            return;
        }

        // bounds must be set, since the cell polygon is scaled to it.
        int displayWidth = bounds.width();
        int displayHeight = bounds.height();

        // 1. 计算目标尺寸
        int bitmapWidth = info.bitmap.bitmap.getWidth();
        int bitmapHeight = info.bitmap.bitmap.getHeight();

        Point[] scaledPoints = scalePoints(info.points, displayWidth, displayHeight);
        // Example: a 500 x 375 preview at scale 1.6 asks for 800 pixels, capped at 640.
        int width = (int) (info.scale * bitmapWidth);
        int height = (int) (info.scale * bitmapHeight);
        int targetSize = (width > height) ? width : height;
        if (targetSize > maxBitmapSize) {
            targetSize = maxBitmapSize;
        }

        // 2. 从缓存管理器获取缩放后图片
        XqBitmap loadedBitmap = XqBitmapManager.loadBitmap(cacheKey, info.image.path, targetSize, targetSize);
        if (loadedBitmap == null || loadedBitmap.bitmap == null) {
            return;
        }

        // 检查bitmap尺寸，确保不超过最大尺寸
        int showSize = (loadedBitmap.bitmap.getWidth() > loadedBitmap.bitmap.getHeight()) ?
                loadedBitmap.bitmap.getWidth() : loadedBitmap.bitmap.getHeight();
        // Only an edge more than 20 pixels above the target is scaled down again.
        if (showSize > targetSize + 20) {
            Bitmap newBitmap = Utils.scaleBitmap(loadedBitmap.bitmap, targetSize);
            XqBitmapManager.release(loadedBitmap);
            loadedBitmap = XqBitmapManager.addBitmap(cacheKey, newBitmap);
        }

        // 处理原图的旋转和翻转
        XqBitmap processedBitmap = loadedBitmap;
        if (processedBitmap != null && processedBitmap.bitmap != null
                && (Math.abs(info.image.rotation % 360) != 0 || info.flipped)) {
            if (Math.abs(info.image.rotation % 360) != 0 && processedBitmap != null && processedBitmap.bitmap != null) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(info.image.rotation % 360);

                int originalWidth = processedBitmap.bitmap.getWidth();
                int originalHeight = processedBitmap.bitmap.getHeight();
                XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheKey, processedBitmap.bitmap,
                         0, 0,
                        originalWidth, originalHeight,
                        rotateMatrix, false);
                XqBitmapManager.release(processedBitmap);
                processedBitmap = rotatedBitmap;
            }

            if (info.flipped && processedBitmap != null && processedBitmap.bitmap != null) {
                Matrix flipMatrix = new Matrix();
                flipMatrix.setScale(-1F, 1F);

                int flippedWidth = processedBitmap.bitmap.getWidth();
                int flippedHeight = processedBitmap.bitmap.getHeight();
                XqBitmap flippedBitmap = XqBitmapManager.cropBitmap(cacheKey, processedBitmap.bitmap,
                         0, 0,
                        flippedWidth, flippedHeight,
                        flipMatrix, false);
                XqBitmapManager.release(processedBitmap);
                processedBitmap = flippedBitmap;
            }
        }

        // 3. 应用滤镜效果
        XqBitmap filteredBitmap = null;
        if (processedBitmap != null && processedBitmap.bitmap != null && info.effectIndex > 0 && info.effectIndex > 0) {
            Bitmap filteredBmp = MakeMixAndEffect.applyEffectAt(getContext(), processedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, true);
            XqBitmapManager.release(filteredBitmap);
            filteredBitmap = XqBitmapManager.addBitmap(this.cacheKey, filteredBmp);

        }

        // 4. 处理旋转
        if (processedBitmap != null && processedBitmap.bitmap != null && Math.abs(info.rotation % 360) != 0) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(info.rotation % 360);

            int originalWidth = processedBitmap.bitmap.getWidth();
            int originalHeight = processedBitmap.bitmap.getHeight();
            XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheKey, processedBitmap.bitmap,
                     0, 0,
                    originalWidth, originalHeight,
                    rotateMatrix, false);
            XqBitmapManager.release(processedBitmap);
            processedBitmap = rotatedBitmap;
        }

        XqBitmap rotatedFilteredBitmap = filteredBitmap;
        if (filteredBitmap != null && filteredBitmap.bitmap != null && Math.abs(info.rotation % 360) != 0) {
            if (filteredBitmap != null) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(info.rotation % 360);

                int filteredWidth = filteredBitmap.bitmap.getWidth();
                int filteredHeight = filteredBitmap.bitmap.getHeight();
                rotatedFilteredBitmap = XqBitmapManager.cropBitmap(cacheKey, filteredBitmap.bitmap,
                         0, 0,
                        filteredWidth, filteredHeight,
                        rotateMatrix, false);
                XqBitmapManager.release(filteredBitmap);
            }
        }

        if (processedBitmap == null || processedBitmap.bitmap == null) {
            return;
        }

        // 5. 计算缩放比例
        float scaleFactor = (float) width / processedBitmap.bitmap.getWidth();

        // 6. 混合滤镜图并生成最终图片
        Bitmap finalBitmap;
        // With a filtered copy and opacity above 0 the two are blended before masking, as onDraw
        // does with the effect mask.
        if (rotatedFilteredBitmap != null && rotatedFilteredBitmap.bitmap != null &&
                !rotatedFilteredBitmap.bitmap.isRecycled() && info.imageIndex > 0) {
            Bitmap blendedBitmap = ImageProcessor.blendWithOpacityAndConfig(
                    processedBitmap.bitmap,
                    rotatedFilteredBitmap.bitmap,
                    info.imageIndex, Bitmap.Config.ARGB_8888);
            XqBitmapManager.release(processedBitmap);
            XqBitmapManager.release(rotatedFilteredBitmap);
            finalBitmap = createMaskedImage(blendedBitmap, scaledPoints,
                    info.offsetX, info.offsetY,
                    info.rotation, scaleFactor);
            if (blendedBitmap != null && !blendedBitmap.isRecycled()) {
                blendedBitmap.recycle();
            }
        } else {
            finalBitmap = createMaskedImage(processedBitmap.bitmap, scaledPoints,
                    info.offsetX, info.offsetY,
                    info.rotation, scaleFactor);
            XqBitmapManager.release(processedBitmap);
        }

        // 7. 线程安全地更新缓存
        if (!isBusy) {
            synchronized (bitmapCache) {

                // 更新当前索引
                currentIndex = index;

                // 释放旧的缓存图片
                Bitmap oldBitmap = bitmapCache.get(index);
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
                // 添加新的缓存图片
                bitmapCache.put(index, finalBitmap);

                postInvalidate();
            }

        }
    }


    // 命中测试：图片
    private int hitTestImage(int x, int y) {
        // Topmost cell under (x, y), testing from the last cell down; cells without points or a
        // bitmap are ignored. Region.setPath clips the polygon to its bounding box. Returns -1 for
        // none.
        if (imageInfos == null) {
            return -1;
        }

        // 从最后一个开始测试（z轴顺序）
        for (int i = imageInfos.length - 1; i >= 0; --i) {
            PolygonImageInfo info = imageInfos[i];
            if (info != null && info.points != null && info.bitmap != null) {
                // 缩放点坐标
                Point[] scaledPoints = scalePoints(info.points, bounds.width(), bounds.height());

                // 构建路径
                Path path = buildPath(scaledPoints);

                // 获取边界
                Rect region = getBounds(scaledPoints);
                if (region != null) {
                    Region hitRegion = new Region();
                    hitRegion.set(region);
                    hitRegion.setPath(path, hitRegion);

                    // 检查点击点是否在区域内
                    if (hitRegion.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }


    // 命中测试：二维码
    private int hitTestQRCode(int x, int y) {
        // Same polygon test for QR code areas; a slot counts even before its image has loaded.
        if (qrCodeInfos == null) {
            return -1;
        }

        for (int i = qrCodeInfos.length - 1; i >= 0; --i) {
            PolygonQRCodeInfo info = qrCodeInfos[i];
            if (info != null && info.points != null) {
                Point[] scaledPoints = scalePoints(info.points, bounds.width(), bounds.height());
                Path path = buildPath(scaledPoints);
                Rect region = getBounds(scaledPoints);

                if (region != null) {
                    Region hitRegion = new Region();
                    hitRegion.set(region);
                    hitRegion.setPath(path, hitRegion);

                    if (hitRegion.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }


    // 命中测试：名片
    private int hitTestCard(int x, int y) {
        // Same test for card areas, which layoutCard trims to the rows that fit.
        if (cardInfos == null) {
            return -1;
        }

        for (int i = cardInfos.length - 1; i >= 0; --i) {
            PolygonCardInfo info = cardInfos[i];
            if (info != null && info.cardData != null && info.cardData.points != null) {
                Point[] scaledPoints = scalePoints(info.cardData.points, bounds.width(), bounds.height());
                Path path = buildPath(scaledPoints);
                Rect region = getBounds(scaledPoints);

                if (region != null) {
                    Region hitRegion = new Region();
                    hitRegion.set(region);
                    hitRegion.setPath(path, hitRegion);

                    if (hitRegion.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }


    // 命中测试：头部
    private boolean hitTestHeader(int x, int y) {
        // True only when the point is inside the header outline and the header picture is loaded.
        if (headerInfo != null && headerInfo.points != null && headerInfo.bitmap != null) {
            Point[] scaledPoints = scalePoints(headerInfo.points, bounds.width(), bounds.height());
            Path path = buildPath(scaledPoints);
            Rect region = getBounds(scaledPoints);

            if (region != null) {
                Region hitRegion = new Region();
                hitRegion.set(region);
                hitRegion.setPath(path, hitRegion);

                if (hitRegion.contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }


    // 命中测试：模板中的区域，从后往前
    private int hitTestTemplateItem(int x, int y) {
        // Index of the topmost template text area under the point, or -1.
        for (int i = template.texts.size() - 1; i >= 0; --i) {
            PointF[] textPoints = template.texts.get(i).points;

            if (textPoints != null) {
                Point[] scaledPoints = scalePoints(textPoints, bounds.width(), bounds.height());
                Path path = buildPath(scaledPoints);
                Rect region = getBounds(scaledPoints);

                if (region != null) {
                    Region hitRegion = new Region();
                    hitRegion.set(region);
                    hitRegion.setPath(path, hitRegion);

                    if (hitRegion.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }


    // 更新尺寸
    private void updateSize(int width, int height) {
        // Records the new view size; with photos set a layout starts, resetting the photos when
        // template.visible is true.
        bounds = new Rect(0, 0, width, height);

        if (this.imageInfos != null) {
            if (this.template.visible) {
                layoutAsync(true);
            } else {
                layoutAsync(false);
            }
        }

    }



    // 异步布局
    private void layoutAsync(final boolean needsUpdate) {
        // Starts a layout thread. Under imageLock it posts onInitStart when a photo loader will
        // start, checks memory and runs reloadPuzzle. needsUpdate true resets every photo; false
        // keeps their placement.
        if (this.layoutThread != null && !this.layoutThread.isInterrupted()) {
            this.layoutThread.isInterrupted();
            this.layoutThread = null;
        }

        // The older thread reference is replaced without being stopped; imageLock keeps layouts from
        // running at the same time.
        this.layoutThread = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (imageLock) {
                    // The start callback is posted to the main looper so the listener runs on the
                    // UI thread, only when reloadPuzzle starts a loader, whose end closes the dialog.
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (initListener != null && (animThread == null || needsUpdate)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (initListener != null) {
                                    initListener.onInitStart();
                                }

                            }
                        });
                    }
                    // Both paths reload; memoryOk only decides whether bitmapCache and the sharper
                    // rebuilds are used.
                    if (hasEnoughMemory(imageCount)) {
                        memoryOk = true;
                        reloadPuzzle(needsUpdate);
                    } else {
                        memoryOk = false;
                        reloadPuzzle(needsUpdate);
                    }
                }

            }
        });
        layoutThread.start();

    }


    /**
     * This reports ready.
     */
    public boolean isReady() {
        // True once reloadPuzzle has loaded the decorations, even while photos are still loading.
        return ready;
    }

    public boolean isLoading() {
        return isLoading;
    }


    /**
     * True when a quarter of the smaller of the heap limit and the available memory exceeds four
     * bytes per pixel of one maxBitmapSize square per photo. Example: 640 and 6 photos need
     * 9,830,400, so that smaller figure must pass 39,321,600.
     */
    public boolean hasEnoughMemory(int imageCount) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long mem = Utils.getAvailableMemory(this.getContext());
        maxMemory = (maxMemory < mem) ? maxMemory : mem;
        long needSize = (long) maxBitmapSize * maxBitmapSize * imageCount * 4L;
        return maxMemory / 4L > needSize;
    }



	/**
	 * Runs on a layout thread under imageLock. Reloads, in order, background, texture and overlay,
	 * foreground, extra foregrounds, header, QR codes, texts and cards, then sets ready, shrinks
	 * the decode size for memory and starts a photo loader when none exists or isResetPic asks for
	 * one.
	 */
	private void reloadPuzzle(boolean isResetPic)
	{
		if(imageInfos == null)
		{
			return;
		}

		// Cached masked bitmaps belong to the old layout.
		recycleCachedBitmaps();

		// onDraw and touches wait until the decorations are in place.
		ready = false;

		//设置背景
		if(template.background != null)
		{
			// Identity check: the background is reloaded only when the template points at a
			// different source object.
			if(lastBackgroundSource != template.background)
			{
				lastBackgroundSource = template.background;
				int maxEdge;
				if(bounds.width() > bounds.height())
				{
					maxEdge = bounds.width();
				}
				else
				{
					maxEdge = bounds.height();
				}
				// columns 0 marks templates whose sources are resource ids; otherwise they are
				// paths, on external storage when they contain its root and in assets otherwise.
				if(template.columns == 0)
				{
					backgroundBitmap = XqBitmapManager.loadResource(cacheKey, getContext(), (Integer)template.background, bounds.width(), bounds.height());
				}
				else
				{
					String path = (String)template.background;
					if(path.contains(FileUtils.getSdCardPath()))
					{
						backgroundBitmap = XqBitmapManager.loadBitmap(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							backgroundBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(backgroundBitmap != null)
				{
					backgroundBitmap.setActive(true);
				}

				if(backgroundBitmap != null && backgroundBitmap.bitmap != null)
				{
					//太大就要缩小了
					if(backgroundBitmap.bitmap.getWidth() > maxEdge)
					{
						Bitmap temp = Utils.scaleBitmap(backgroundBitmap.bitmap, maxEdge);
						XqBitmapManager.release(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.addBitmap(cacheKey, temp);
						if(backgroundBitmap != null)
						{
							backgroundBitmap.setActive(true);
						}
					}
				}
			}
		}
		else
		{
			XqBitmapManager.release(backgroundBitmap);
			backgroundBitmap = null;
			lastBackgroundSource = null;
		}

		//生成框
		if(template.sizeIndex != -1 && template.spacing != -1 && template.group != null)
		{
			//生成框图
			int maxEdge;
			// The texture is decoded at half the view's long edge. scale then holds natural width
			// over blended width, and onDraw multiplies it by long edge over baseSize, so tiles
			// show at natural size relative to a baseSize-wide page. Example: natural 400 decoded
			// at 334 gives scale 1.198.
			if(bounds.height() > bounds.width())
			{
				maxEdge = bounds.height();
			}
			else
			{
				maxEdge = bounds.width();
			}
			maxEdge /= 2;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(), template.sizeIndex, opts);
			int showOpenSize = opts.outWidth;
			XqBitmap maskBitmap = XqBitmapManager.loadResource(cacheKey, getContext(), template.sizeIndex, maxEdge);
			if(maskBitmap != null && maskBitmap.bitmap != null)
			{
				int width = maskBitmap.bitmap.getWidth();
				int height = maskBitmap.bitmap.getHeight();
				// The texture is blended with a bitmap of the fill color; each input is freed only
				// when the blend returned a different bitmap.
				XqBitmap colorMaskBitmap = createColorBitmap(template.fontIndex, width, height);
				Bitmap tempBmp = MakeMixAndEffect.blendBitmaps(colorMaskBitmap.bitmap, maskBitmap.bitmap, 0, template.group, template.spacing);

				//回收
				if(maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled() && tempBmp != null && !tempBmp.equals(maskBitmap.bitmap))
				{
					XqBitmapManager.release(maskBitmap, true);
				}
				else
				{
					XqBitmapManager.release(maskBitmap, false);
				}

				//回收
				if(colorMaskBitmap != null && colorMaskBitmap.bitmap != null && !colorMaskBitmap.bitmap.isRecycled() && tempBmp != null && !tempBmp.equals(colorMaskBitmap.bitmap))
				{
					XqBitmapManager.release(colorMaskBitmap);
				}
				else
				{
					XqBitmapManager.release(colorMaskBitmap, false);
				}

				XqBitmapManager.release(this.frameBitmap);
				this.frameBitmap = XqBitmapManager.addBitmap(cacheKey, tempBmp);

				if(frameBitmap != null)
				{
					frameBitmap.setActive(true);
					scale = (float)showOpenSize / tempBmp.getWidth();
				}
				XqBitmapManager.release(overlayBitmap);
				// The overlay is rebuilt from the blended tile; tempBmp itself stays registered as
				// frameBitmap.
				overlayBitmap = makeMaskBitmap(template.fontIndex, tempBmp, bounds.width(), bounds.height());
			}
		}
		else
		{
			XqBitmapManager.release(overlayBitmap);
			// Without a texture the overlay is the category shape filled with fontIndex.
			overlayBitmap = makeMaskBitmap(template.fontIndex, null, bounds.width(), bounds.height());
		}

		//设置前景
		if(template.foreground != null)
		{
			if(lastForegroundSource != template.foreground)
			{
				lastForegroundSource = template.foreground;

				int maxEdge;
				if(bounds.width() > bounds.height())
				{
					maxEdge = bounds.width();
				}
				else
				{
					maxEdge = bounds.height();
				}

				if(template.columns == 0)
				{
					// Same source rules as the background.
					maskBitmap = XqBitmapManager.loadResource(cacheKey, getContext(), (Integer)template.foreground, bounds.width(), bounds.height());
				}
				else
				{
					String path = (String)template.foreground;
					if(path.contains(FileUtils.getSdCardPath()))
					{
						maskBitmap = XqBitmapManager.loadBitmap(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							maskBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							PLog.logWarning(cacheKey, "AssetManager IOException" + e.toString());
						}
					}
				}

				if(maskBitmap != null)
				{
					maskBitmap.setActive(true);
				}

				if(maskBitmap != null && maskBitmap.bitmap != null)
				{
					//太大就要缩小了
					if(maskBitmap.bitmap.getWidth() > maxEdge)
					{
						Bitmap temp = Utils.scaleBitmap(maskBitmap.bitmap, maxEdge);
						XqBitmapManager.release(maskBitmap);
						maskBitmap = XqBitmapManager.addBitmap(cacheKey, temp, true);
					}
				}
			}
		}
		else
		{
			XqBitmapManager.release(maskBitmap);
			maskBitmap = null;
			lastForegroundSource = null;
		}

		//设置VariableForegrounds
		if(template.variableForegrounds != null && template.variableForegrounds.size() > 0)
		{
			// Extra foregrounds are rebuilt on every layout; their old bitmaps are released first.
			for(int i = 0; varFgInfos != null && i < varFgInfos.length; i++)
			{
				if(varFgInfos[i] != null)
				{
					XqBitmapManager.release(varFgInfos[i].bitmap);
				}
			}
			varFgInfos = new PolygonVarFgInfo[template.variableForegrounds.size()];
			for(int i = 0; i < template.variableForegrounds.size(); i++)
			{
				PolygonVariableFgData varFgData = template.variableForegrounds.get(i);
				if(varFgData != null)
				{
					PolygonVarFgInfo info = new PolygonVarFgInfo();
					info.data = varFgData;
					varFgInfos[i] = info;
					loadVarFgBitmap(info);
				}
			}
		}

		//加载头部图片
		if(template.preview != null && template.outline != null)
		{
			if(headerInfo != null)
			{
				XqBitmapManager.release(headerInfo.bitmap);
			}
			headerInfo = new PolygonHeaderInfo();
			headerInfo.imagePath = template.preview;
			headerInfo.points = template.outline;
			loadHeaderBitmap(headerInfo, isResetPic);
		}

		// A reset releases every decoded photo; the loader started below decodes them again.
		if(isResetPic)
		{
			//释放资源
			for(int i = 0; i < imageInfos.length; i++)
			{
				XqBitmapManager.release(imageInfos[i].bitmap);
			}
		}

		//加载二维码
		if(template.qrCodePoints.size() > 0 && template.qrCodePoints.size() == template.qrCodePics.size())
		{
			for(int i = 0; qrCodeInfos != null && i < qrCodeInfos.length; i++)
			{
				if(qrCodeInfos[i] != null)
				{
					XqBitmapManager.release(qrCodeInfos[i].bitmap);
				}
			}
			qrCodeInfos = new PolygonQRCodeInfo[template.qrCodePoints.size()];
			for(int i = 0; i < template.qrCodePoints.size(); i++)
			{
				PolygonQRCodeInfo info = new PolygonQRCodeInfo();
				info.source = template.qrCodePics.get(i);
				info.points = template.qrCodePoints.get(i);
				qrCodeInfos[i] = info;
				// Slots with a null or empty source stay without an image.
				if(info.source != null && !info.source.equals(""))
				{
					loadQrCodeBitmap(info, isResetPic);
				}
			}
		}

		//设置字体
		textInfo = new drawTextInfo();
		textInfo.setup(getContext(), template, bounds);

		//设置文字气泡
		if(template.cards != null && template.cards.size() > 0)
		{
			for(int i = 0; cardInfos != null && i < cardInfos.length; i++)
			{
				if(cardInfos[i] != null && cardInfos[i].bitmaps != null)
				{
					for(int j = 0; j < cardInfos[i].bitmaps.size(); j++)
					{
						XqBitmapManager.release(cardInfos[i].bitmaps.get(j));
					}
				}
			}
			cardInfos = new PolygonCardInfo[template.cards.size()];
			for(int i = 0; i < template.cards.size(); i++)
			{
				PolygonCardData cardData = template.cards.get(i);
				PolygonCardInfo info = new PolygonCardInfo();
				if(cardData != null)
				{
					info.cardData = cardData;
				}
				cardInfos[i] = info;
				layoutCard(info);
			}
		}

		// Set before the photos load; cells without a bitmap are skipped by onDraw and the hit
		// tests meanwhile.
		ready = true;

		//计算合适的bitmap大小
		if(imageInfos != null && imageInfos.length > 0)
		{
			int length = imageInfos.length / 2;
			if(length < 1)
			{
				length = 1;
			}
			int allowedSize = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
			int imageMaxEdgeLen = allowedSize / length;
			long ret = 0;
			long total = XqBitmapManager.getUsedMemory();
			long max = XqBitmapManager.getMaxMemory();
			do
			{
				int required = XqBitmapManager.getBitmapSize(imageMaxEdgeLen, imageMaxEdgeLen, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
				ret = required + total;
				if(ret < max)
				{
					break;
				}
				else
				{
					animStep += 10;
					imageMaxEdgeLen -= 10;
				}
			}
			while(imageMaxEdgeLen > maxBitmapSize);
		}

		//开一个线程加载图片吧
		if(animThread == null || isResetPic)
		{
			animThread = new Thread(new AsynchronousLoadPicRunnable(isResetPic));
			animThread.start();
		}

		postInvalidate();
	}


	/**
	 * Bitmap of the given size filled with one color, or null when it cannot be created.
	 */
	private XqBitmap createColorBitmap(int colorValue, int width, int height)
	{
		XqBitmap colorBitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
		if(colorBitmap != null && colorBitmap.bitmap != null)
		{
			Canvas c = new Canvas(colorBitmap.bitmap);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			c.drawColor(colorValue);
		}
		else
		{
			colorBitmap = null;
		}
		return colorBitmap;
	}


	//头部图片
	private void loadHeaderBitmap(PolygonHeaderInfo info, boolean force)
	{
		//头部图片
		if(info != null && info.points != null && (force || (info.bitmap == null)))
		{
			// Loads the header when forced or when none is loaded yet. The outline is moved to the
			// origin to get the crop size, which cropRect keeps for clipCallback, and the picture
			// is center-cropped to it.
			Point[] points = scalePoints(info.points, bounds.width(), bounds.height());
			Point[] offsetPointList = new Point[points.length];
			int left = 0x7FFFFFF;
			int top = 0x7FFFFFF;
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < left)
				{
					left = points[i].x;
				}
				if(points[i].y < top)
				{
					top = points[i].y;
				}
			}
			for(int i = 0; i < points.length; i++)
			{
				offsetPointList[i] = new Point(points[i].x - left, points[i].y - top);
			}
			cropRect = getBounds(offsetPointList);

			if(cropRect != null)
			{
				XqBitmap srcBitmap = null;
				if(info.imagePath instanceof Integer)
				{
					srcBitmap = XqBitmapManager.loadResource(cacheKey, getContext(), (Integer)info.imagePath, cropRect.width(), cropRect.height());
				}
				else if(info.imagePath instanceof String)
				{
					String path = (String)info.imagePath;
					if(path.contains(FileUtils.getSdCardPath()))
					{
						srcBitmap = XqBitmapManager.loadBitmap(cacheKey, path, cropRect.width(),  cropRect.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							srcBitmap = XqBitmapManager.decodeStream(cacheKey, is, cropRect.width(), cropRect.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(srcBitmap != null && srcBitmap.bitmap != null && !srcBitmap.bitmap.isRecycled())
				{
					Bitmap temp = BitmapFactoryUtils.centerCropBitmap(srcBitmap.bitmap, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.release(srcBitmap);
					info.bitmap = XqBitmapManager.addBitmap(cacheKey, temp);
					if(info.bitmap != null)
					{
						info.bitmap.setActive(true);
					}
				}
			}
		}
	}


	//Variable Foregrounds
	private void loadVarFgBitmap(PolygonVarFgInfo info)
	{
		// Loads one extra foreground at its area's size; the local bounds hides the field. A zero
		// width or height is widened to one pixel, and a colorInt other than -1 tints the image.
		// info.bitmap may end up null.
		if(info == null || info.data == null || info.data.rect_point == null)
		{
			return;
		}

		Point[] points = scalePoints(info.data.rect_point, bounds.width(), bounds.height());
		Rect bounds = getValidBounds(points, true);
		if(bounds == null)
		{
			return;
		}
		if(bounds.bottom == bounds.top)
		{
			bounds.bottom = bounds.bottom + 1;
		}
		if(bounds.left == bounds.right)
		{
			bounds.right = bounds.right + 1;
		}

		String filePath = info.data.filePath;
		if(filePath == null)
		{
			return;
		}

		XqBitmap srcBitmap = null;
		if(filePath.contains(FileUtils.getSdCardPath()))
		{
			srcBitmap = XqBitmapManager.loadBitmap(cacheKey, filePath, bounds.width(), bounds.height());
		}
		else
		{
			AssetManager assetManager = getContext().getAssets();
			InputStream is = null;
			try
			{
				is = assetManager.open(filePath);
				srcBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		if(srcBitmap != null && srcBitmap.bitmap != null && !srcBitmap.bitmap.isRecycled())
		{
			if(info.data.colorInt != -1)
			{

				Bitmap tintedBitmap = MakeMixAndEffect.tintBitmap(srcBitmap.bitmap, info.data.colorInt);
				XqBitmapManager.release(srcBitmap);
				srcBitmap = XqBitmapManager.addBitmap(cacheKey, tintedBitmap);
			}
		}

		if(srcBitmap != null)
		{
			srcBitmap.setActive(true);
		}

		info.bitmap = srcBitmap;
	}



    /**
     * Fits a card into the view and prepares its drawing data: trims the rows to the view height,
     * rewrites the card's points to the trimmed rectangle, decodes and tints one icon per row at a
     * common size, and wraps each row's text into at most two lines.
     */
    private void layoutCard(PolygonCardInfo cardInfo) {
        if (cardInfo == null || cardInfo.cardData == null || cardInfo.cardData.points == null) return;
        if (cardInfo.cardData.selectedCardInfos == null || cardInfo.cardData.selectedCardInfos.size() <= 0) {
            return;
        }

        int offsetCount = cardInfo.cardData.cardCount;
        PolygonCardData cardData = cardInfo.cardData;
        // cardRect is the card's current area in view pixels.
        Point[] scaledPoints = scalePoints(cardData.points, bounds.width(), bounds.height());
        Rect cardRect = getBounds(scaledPoints);

        // All card metrics scale with view height over height. Example: a 640 px view with
        // height 1280 gives rows of 45, icons of 40, text of 25, a gap of 20, a minimum text
        // size of 11 and itemPadding 2.
        int heightPerCard = (int) (90 * ((float) bounds.height() / cardData.height));
        int iconHeight = (int) (80 * ((float) bounds.height() / cardData.height));
        int textHeight = (int) (50 * ((float) bounds.height() / cardData.height));
        int itemGap = (int) (40 * ((float) bounds.height() / cardData.height));
        int textMinHeight = (int) (22 * ((float) bounds.height() / cardData.height));
        int itemPadding = (heightPerCard - iconHeight) / 2;

        // Drop rows until the card fits inside the view
        int bottom = cardRect.top + offsetCount * heightPerCard;
        // Each pass drops the last row until the bottom edge sits at least itemPadding above the
        // view's bottom. Example: top 100, cardCount 5 and heightPerCard 90 give bottom 550. In a
        // 500 px view with padding 5, one row is dropped, leaving bottom 460 and 4 rows. If the
        // top alone is too low, offsetCount reaches zero or below and every later row loop is
        // skipped.
        while (bottom > bounds.height() - itemPadding) {
            bottom -= heightPerCard;
            offsetCount--;
        }
        // index is the number of rows that onDraw and renderPage will draw.
        cardInfo.index = offsetCount;
        int trimmedHeight = bottom - cardRect.top;

        // The new points replace the template card's own, so the next layout starts from the
        // trimmed rectangle; the row count is worked out again from cardCount each time.
        cardData.points = new PointF[] {
                new PointF((float) cardRect.left / bounds.width(), (float) cardRect.top / bounds.height()),
                new PointF((float) cardRect.right / bounds.width(), (float) cardRect.top / bounds.height()),
                new PointF((float) cardRect.right / bounds.width(), (float) (cardRect.top + trimmedHeight) / bounds.height()),
                new PointF((float) cardRect.left / bounds.width(), (float) (cardRect.top + trimmedHeight) / bounds.height()),
        };

        // The first pass reads only icon sizes, to find the widest.
        List<Point> sizes = new ArrayList<Point>();
        for (int i = 0; i < offsetCount; i++) {
            CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
            if (cardInfo.cardData != null) {
                String iconPath = "CardIcon/" + cardInfo.cardData.thumbImageType + "_" + info.key + ".png";
                AssetManager am = getContext().getAssets();
                try {
                    InputStream istr = am.open(iconPath);
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(istr, null, op);
                    istr.close();
                    Point size = new Point();
                    size.x = op.outWidth;
                    size.y = op.outHeight;
                    sizes.add(size);
                } catch (IOException ignore) {
                }
            }
        }

        Point widestPoint = findWidestPoint(sizes);
        if (widestPoint.x != 0) {
            // The widest icon is scaled to the icon height. Example: 120 x 60 with an icon height
            // of 40 gives a width of 80.
            widestPoint.x *= (float)iconHeight / widestPoint.y;
        }
        widestPoint.y = iconHeight;
        cardInfo.iconWidth = widestPoint.x;

        int textWidth;
        if (widestPoint.x > 0) {
            // Text gets the card width left after the icon column and the gap.
            textWidth = cardRect.width() - (widestPoint.x + itemGap);
        } else {
            textWidth = cardRect.width();
        }

        List<XqBitmap> bitmaps = null;
        if ((widestPoint.x > 0) && (offsetCount > 0)) {
            bitmaps = new ArrayList<XqBitmap>();
            XqBitmap bitmap;
            for (int i = 0; i < offsetCount; i++) {
                CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
                if (cardInfo.cardData != null) {
                    String iconPath = "CardIcon/" + cardInfo.cardData.thumbImageType + "_" + info.key + ".png";
                    AssetManager am = getContext().getAssets();
                    bitmap = null;
                    try {
                        InputStream istr = am.open(iconPath);
                        bitmap = XqBitmapManager.decodeStream(cacheKey, istr, widestPoint.x, widestPoint.y);
                        istr.close();
                        // A nonzero thumbColor tints the icon. The unfiltered icon is
                        // released and the filtered one takes its place.
                        if (null != bitmap && null != bitmap.bitmap && !bitmap.bitmap.isRecycled() && cardData.thumbColor != 0) {
                            Bitmap filterBitmap = MakeMixAndEffect.tintBitmap(bitmap.bitmap, cardData.thumbColor);
                            XqBitmapManager.release(bitmap);
                            bitmap = XqBitmapManager.addBitmap(cacheKey, filterBitmap);
                        }

                        if (null != bitmap) {
                            bitmap.setActive(true);
                        }
                    } catch (IOException ignore) {
                    }
                } else {
                    bitmap = null;
                }
                // A missing icon adds null, keeping list positions aligned with rows.
                bitmaps.add(bitmap);
            }
            cardInfo.bitmaps = bitmaps;
        }

        HashMap<String, CardFontInfo> fontInfos = null;
        if (((cardInfo.cardData.selectedCardInfos != null) && (cardInfo.cardData.selectedCardInfos.size() > 0)) && (offsetCount > 0)) {
            fontInfos = new HashMap<String, CardFontInfo>();
        } else {
            return;
        }
        // Each row with a value gets wrapped lines and a text size, keyed by its CardInfo key.
        for (int i = 0; i < offsetCount; i++) {
            CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
            if (info == null || TextUtils.isEmpty(info.itemValue)) {
                continue;
            }

            CardFontInfo fontInfo = new CardFontInfo();
            Paint paint = new Paint();
            paint.setTextSize(textHeight);
            paint.setAntiAlias(true);

            String itemValue = info.itemValue;
            List<StringBuilder> lineTexts = new ArrayList<StringBuilder>();
            int newLineIndex = itemValue.indexOf('\n');
            int carriageReturnIndex = itemValue.indexOf('\r');
            int lineIndex = -1;

            // Split at the first line break, whichever of '\n' and '\r' comes first
            if (newLineIndex != -1 || carriageReturnIndex == -1) {
            	if (newLineIndex != -1 && carriageReturnIndex == -1) {
                    lineIndex = newLineIndex;
                } else if (newLineIndex != -1 && carriageReturnIndex != -1) {
                	lineIndex = newLineIndex < carriageReturnIndex ? newLineIndex : carriageReturnIndex;
                }
            } else {
                lineIndex = carriageReturnIndex;
            }

            String[] lines;
            if (lineIndex != -1) {
                lines = new String[2];
                lines[0] = itemValue.substring(0, lineIndex);
                // Only the first break splits the text; any further breaks are removed from the
                // rest.
                lines[1] = itemValue.substring(lineIndex + 1, itemValue.length()).replace("\n", "").replace("\r", "");
            } else {
                lines = new String[] {itemValue};
            }

            int currentHeight;
            int lineCount = 0;
            // One source line: the font shrinks one pixel at a time from textHeight until the line
            // fits or textMinHeight is reached, then the text wraps; at most two lines are kept
            // and the rest is dropped.
            if (lines.length == 1) {
                String singleLine = lines[0];
                float singleLineTextWidth = paint.measureText(singleLine);
                int adjustedTextHeight = textHeight;
                while (singleLineTextWidth > textWidth) {
                    if (adjustedTextHeight - 1 < textMinHeight) {
                        adjustedTextHeight = textMinHeight;
                        break;
                    }
                    paint.setTextSize(--adjustedTextHeight);
                    singleLineTextWidth = paint.measureText(singleLine);
                }
                paint.setTextSize(adjustedTextHeight);
                currentHeight = adjustedTextHeight;

                lineCount++;
                float currentWidth = 0;
                char[] chars = singleLine.toCharArray();
                float[] widths = new float[singleLine.length()];
                paint.getTextWidths(singleLine, widths);
                StringBuilder newLineText = new StringBuilder();
                for (int charIndex = 0, len = singleLine.length(); charIndex < len; charIndex++) {
                    char c = chars[charIndex];
                    currentWidth += widths[charIndex];
                    if (currentWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        newLineText = new StringBuilder();
                        currentWidth = widths[charIndex];
                        newLineText.append(c);
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                if (lineCount < 3) {
                    if (newLineText != null && newLineText.length() > 0) {
                        lineTexts.add(newLineText);
                    }
                }
            } else {
                // Two source lines: both are laid out at the minimum size.
                currentHeight = textMinHeight;
                float singleLineTextWidth;
                String singleLine = lines[0];
                paint.setTextSize(textMinHeight);
                lineCount++;
                singleLineTextWidth = 0;
                char[] chars = singleLine.toCharArray();
                float[] widths = new float[singleLine.length()];
                paint.getTextWidths(singleLine, widths);
                StringBuilder newLineText = new StringBuilder();
                for (int charIndex = 0, len = singleLine.length(); charIndex < len; charIndex++) {
                    char c = chars[charIndex];
                    singleLineTextWidth += widths[charIndex];
                    if (singleLineTextWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        newLineText = new StringBuilder();
                        singleLineTextWidth = widths[charIndex];
                        newLineText.append(c);
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                if (newLineText != null && newLineText.length() > 0) {
                    lineTexts.add(newLineText);
                }

                // The overflow of the first line is carried over into the second line
                String secondLine = lines[1];
                if (lineTexts.size() > 1) {
                    secondLine = lineTexts.get(1).toString() + secondLine;
                    lineTexts.remove(1);
                }
                singleLineTextWidth = 0;
                newLineText = new StringBuilder();
                char[] secondLineChars = secondLine.toCharArray();
                float[] secondLineWidths = new float[secondLine.length()];
                paint.getTextWidths(secondLine, secondLineWidths);
                for (int charIndex = 0, len = secondLine.length(); charIndex < len; charIndex++) {
                    char c = secondLineChars[charIndex];
                    singleLineTextWidth += secondLineWidths[charIndex];
                    // The second line is cut at the first character that overflows.
                    if (singleLineTextWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        break;
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                // True only when the second source line fit, so the loop above has not added it
                // yet.
                if ((lineCount < 3) && !lineTexts.contains(newLineText)) {
                    if (newLineText != null && newLineText.length() > 0) {
                        lineTexts.add(newLineText);
                    }
                }
            }

            fontInfo.textSize = currentHeight;
            fontInfo.texts = lineTexts;
            fontInfos.put(info.key, fontInfo);
        }
        cardInfo.fontInfos = fontInfos;
    }


    /**
     * Returns the widest size itself, not a copy, so the caller's change reaches the list entry; a
     * null or empty list gives (0, 0).
     */
    private Point findWidestPoint(List<Point> points) {
        Point result;
        if (points == null || points.size() == 0) {
            result = new Point();
            result.x = 0;
            result.y = 0;
        } else {
            result = points.get(0);
            for (int i = 1; i < points.size(); i++) {
                if (points.get(i).x > result.x) {
                    result = points.get(i);
                }
            }
            if (result.x < 0) {
                result.x = 0;
            }
        }
        return result;
    }


    /**
     * Loads one QR image unless it is loaded already and reload is false. Sources are decoded to
     * the view's long edge divided by half the slot count (at least 1), so 960 for a 1920 high
     * view with four slots, then center-cropped to the slot.
     */
    private void loadQrCodeBitmap(PolygonQRCodeInfo qrCodeInfo, boolean reload) {
        if (qrCodeInfo != null) {
            if (qrCodeInfo.points == null) {
                return;
            }

            if ((!reload) && (qrCodeInfo.bitmap != null)) {
                return;
            }

            XqBitmap bitmap = null;
            int count = (int) (qrCodeInfos.length / 2f);
            if (count < 1) {
                count = 1;
            }
            int maxSize = (bounds.height() > bounds.width() ? bounds.height() : bounds.width()) / count;
            if (qrCodeInfo.source instanceof Integer) {
                bitmap = XqBitmapManager.loadResource(cacheKey, getContext(), (int)qrCodeInfo.source, maxSize);
            } else if ((qrCodeInfo.source instanceof String)) {
                String path = (String)qrCodeInfo.source;
                if (path.contains(FileUtils.getSdCardPath())) {
                    bitmap = XqBitmapManager.loadBitmap(cacheKey, path, maxSize);
                } else {
                    AssetManager am = getContext().getAssets();
                    InputStream istr = null;
                    try {
                        istr = am.open(path);
                        bitmap = XqBitmapManager.decodeStream(cacheKey, istr, maxSize);
                        if (istr != null) {
                            istr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null) {
                bitmap.setActive(true);
            }
            Rect cutRect = getBounds(scalePoints(qrCodeInfo.points, bounds.width(), bounds.height()));
            if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && cutRect != null) {
                Bitmap centerCropBitmap = BitmapFactoryUtils.centerCropBitmap(bitmap.bitmap, cutRect.width(), cutRect.height(), Bitmap.Config.RGB_565);
                XqBitmapManager.release(bitmap);
                qrCodeInfo.bitmap = XqBitmapManager.addBitmap(cacheKey, centerCropBitmap);
                if (null != qrCodeInfo.bitmap) {
                    qrCodeInfo.bitmap.setActive(true);
                }
            } else {
                qrCodeInfo.bitmap = bitmap;
            }
        }
    }


    /**
     * Turns the cell bitmap and its effect mask 90 degrees clockwise and refits the photo to cover
     * the cell. rotation keeps the total turn, wrapping from 270 to 0, so rebuilds from the file
     * can turn it again. cutRect must be set.
     */
    private void rotateImage90(PolygonImageInfo imageInfo) {
        if (imageInfo == null || imageInfo.points == null) {
            return;
        }

        if (imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            XqBitmap bitmap = imageInfo.bitmap;
            XqBitmap newBitmap = XqBitmapManager.cropBitmap(cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
            imageInfo.bitmap = newBitmap;
            XqBitmapManager.release(bitmap);

            Rect rect = imageInfo.cutRect;
            int offsetX = 0;
            int offsetY = 0;
            int newWidth = imageInfo.bitmap.bitmap.getWidth();
            int newHeight = imageInfo.bitmap.bitmap.getHeight();
            float newBitmapRatio = (float) newWidth / newHeight;
            // Cover fit: the relatively shorter side matches the cell and the other overflows,
            // centered by a negative offset. Example: a 300 x 600 bitmap in a 400 x 400 cell gets
            // width 400, height 800, offsetY -200 and scale 1.333.
            if (newBitmapRatio < (float) rect.width() / rect.height()) {
                newWidth = rect.width();
                newHeight = (int) (newWidth / newBitmapRatio);
                offsetY = (rect.height() - newHeight) / 2;
            } else {
                newHeight = rect.height();
                newWidth = (int) (newBitmapRatio * newHeight);
                offsetX = (rect.width() - newWidth) / 2;
            }
            imageInfo.scale = (float) newWidth / imageInfo.bitmap.bitmap.getWidth();
            imageInfo.minScale = imageInfo.scale;
            imageInfo.offsetX = offsetX;
            imageInfo.offsetY = offsetY;
            imageInfo.rotation += 90;
            if (imageInfo.rotation >= 360) {
                imageInfo.rotation = 0;
            }
        }
        if (imageInfo.maskBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            XqBitmap bitmap = imageInfo.maskBitmap;
            imageInfo.maskBitmap = XqBitmapManager.cropBitmap(cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
            XqBitmapManager.release(bitmap);
        }
    }


    /**
     * Refits a cell's bitmap to cover its polygon's bounding box after a swap, centering it and
     * resetting minScale; cutRect is left as it is.
     */
    private void fitImageToFrame(PolygonImageInfo imageInfo) {
        if (imageInfo.bitmap == null || imageInfo.bitmap.bitmap == null) {
            return;
        }
        Point[] scaledPoints = scalePoints(imageInfo.points, bounds.width(), bounds.height());
        Point[] newPoints = new Point[scaledPoints.length];
        int minX = 134217727;
        int minY = 134217727;
        for (int i = 0; i < scaledPoints.length; i++) {
            if (scaledPoints[i].x < minX) {
                minX = scaledPoints[i].x;
            }
            if (scaledPoints[i].y < minY) {
                minY = scaledPoints[i].y;
            }
        }
        for (int i = 0; i < scaledPoints.length; i++) {
            newPoints[i] = new Point(scaledPoints[i].x - minX, scaledPoints[i].y - minY);
        }
        Rect rect = getBounds(newPoints);
        int offsetX = 0;
        int offsetY = 0;
        int newWidth = imageInfo.bitmap.bitmap.getWidth();
        int newHeight = imageInfo.bitmap.bitmap.getHeight();
        float newBitmapRatio = (float) newWidth / newHeight;

        if (newBitmapRatio < (float) rect.width() / rect.height()) {
            newWidth = rect.width();
            newHeight = (int) (newWidth / newBitmapRatio);
            offsetY = (rect.height() - newHeight) / 2;

            imageInfo.scale = (float) newWidth / imageInfo.bitmap.bitmap.getWidth();
        } else {
            newHeight = rect.height();
            newWidth = (int) (newBitmapRatio * newHeight);
            offsetX = (rect.width() - newWidth) / 2;

            imageInfo.scale = (float) newHeight / imageInfo.bitmap.bitmap.getHeight();
        }
        imageInfo.minScale = imageInfo.scale;
        imageInfo.offsetX = offsetX;
        imageInfo.offsetY = offsetY;
    }


    /**
     * Decodes a cell's photo at the view's long edge divided by half the photo count (at least 1),
     * minus animStep, and applies the file's rotation and the mirror. notifyUI true refits it to
     * the cell; false keeps the stored fit. apply also builds the effect mask.
     */
    private void updateImageBitmap(PolygonImageInfo info, boolean notifyUI, boolean apply) {
        if (info == null || info.points == null) {
            return;
        }

        int count = (int)(imageInfos.length / 2f);
        if (count < 1) {
            count = 1;
        }
        // Example: a 1920 high view with 6 photos allows 1920 / 3 = 640 pixels before animStep.
        int imageAreaMax = (this.bounds.height() > this.bounds.width() ? this.bounds.height() : this.bounds.width()) / count;
        imageAreaMax -= animStep;

        info.bitmap = XqBitmapManager.loadBitmap(cacheKey, info.image.path, imageAreaMax, imageAreaMax, Bitmap.Config.ARGB_8888);
        if (info.bitmap != null) {
            info.bitmap.setActive(true);
        }

        // The decoded result is scaled down again when either edge still passes the limit.
        if (info.bitmap != null && info.bitmap.bitmap != null
                && (info.bitmap.bitmap.getWidth() > imageAreaMax || info.bitmap.bitmap.getHeight() > imageAreaMax)) {
            Bitmap nb = Utils.scaleBitmap(info.bitmap.bitmap, imageAreaMax);
            if (nb != null) {
                XqBitmapManager.release(info.bitmap);
                info.bitmap = null;
                info.bitmap = XqBitmapManager.addBitmap(cacheKey, nb);
                if (info.bitmap != null) {
                    info.bitmap.setActive(true);
                }
            }
        }

        // image.rotation is the file's own orientation and is applied here; info.rotation is the
        // user's turn and is handled below.
        int rotateAngle = info.image.rotation % 360;
        if (Math.abs(rotateAngle) != 0 && null != info.bitmap && null != info.bitmap.bitmap) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateAngle);
            XqBitmap bitmapSrc = info.bitmap;
            info.bitmap = XqBitmapManager.cropBitmap(cacheKey, bitmapSrc.bitmap, 0, 0, bitmapSrc.bitmap.getWidth(), bitmapSrc.bitmap.getHeight(), matrix, false);
            if (null != info.bitmap) {
                info.bitmap.setActive(true);
            }
            XqBitmapManager.release(bitmapSrc);
        }

        if (null != info.bitmap && null != info.bitmap.bitmap && info.flipped) {
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            XqBitmap unflipped = info.bitmap;
            info.bitmap = XqBitmapManager.cropBitmap(cacheKey, unflipped.bitmap, 0, 0, unflipped.bitmap.getWidth(), unflipped.bitmap.getHeight(), m, false);
            if (null != info.bitmap) {
                info.bitmap.setActive(true);
            }
            XqBitmapManager.release(unflipped);
        }

        if (notifyUI) {
            if ((info.bitmap != null && info.bitmap.bitmap != null)) {
                // A refit resets the cell's turn, since the freshly decoded bitmap carries none.
                info.rotation = 0;
                Point[] points = scalePoints(info.points, this.bounds.width(), this.bounds.height());
                final Rect cutRect = getBounds(points);
                if (cutRect != null) {
                    info.cutRect = cutRect;
                    int offsetX = 0;
                    int offsetY = 0;
                    int newWidth = info.bitmap.bitmap.getWidth();
                    int newHeight = info.bitmap.bitmap.getHeight();
                    float newBitmapRatio = (float) newWidth / newHeight;
                    if (newBitmapRatio < (float) cutRect.width() / cutRect.height()) {
                        newWidth = cutRect.width();
                        newHeight = (int) (newWidth / newBitmapRatio);
                        offsetY = (cutRect.height() - newHeight) / 2;
                        info.scale = (float) newWidth / info.bitmap.bitmap.getWidth(); //保持宽就是cutRect的宽
                    } else {
                        newHeight = cutRect.height();
                        newWidth = (int) (newBitmapRatio * newHeight);
                        offsetX = (cutRect.width() - newWidth) / 2;
                        info.scale = (float) newHeight / info.bitmap.bitmap.getHeight(); //保持高就是cutRect的高
                    }
                    info.minScale = info.scale;
                    info.offsetX = offsetX;
                    info.offsetY = offsetY;
                    postInvalidate();
                    if (apply){
                        if (info.effectIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null) {
                            // apply rebuilds the effect mask from a mutable copy of the fitted
                            // photo, replacing any old mask.
                            Bitmap maskBmp = MakeMixAndEffect.applyEffectAt(this.getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, false);
                            XqBitmapManager.release(info.maskBitmap);
                            info.maskBitmap = XqBitmapManager.addBitmap(cacheKey, maskBmp);
                            if (info.maskBitmap != null) {
                                info.maskBitmap.setActive(true);
                            }
                        }
                        postInvalidate();
                    }
                }
            }
        } else{
            // Keeping the fit: only entries marked selected are refit and then unmarked, and the
            // stored turn is applied again to the fresh bitmap; redraws go through message 25.
            if ((info.bitmap != null && info.bitmap.bitmap != null)) {
                if (info.selected) {
                    info.rotation = 0;
                    Point[] points = scalePoints(info.points, this.bounds.width(), this.bounds.height());
                    final Rect cutRect = getBounds(points);
                    if (cutRect == null) {
                        return;
                    }
                    info.cutRect = cutRect;
                    int offsetX = 0;
                    int offsetY = 0;
                    int newWidth = info.bitmap.bitmap.getWidth();
                    int newHeight = info.bitmap.bitmap.getHeight();
                    float newBitmapRatio = (float) newWidth / newHeight;
                    if (newBitmapRatio < (float) cutRect.width() / cutRect.height()) {
                        newWidth = cutRect.width();
                        newHeight = (int) (newWidth / newBitmapRatio);
                        offsetY = (cutRect.height() - newHeight) / 2;
                        info.scale = (float) newWidth / info.bitmap.bitmap.getWidth(); //保持宽就是cutRect的宽
                    } else {
                        newHeight = cutRect.height();
                        newWidth = (int) (newBitmapRatio * newHeight);
                        offsetX = (cutRect.width() - newWidth) / 2;
                        info.scale = (float) newHeight / info.bitmap.bitmap.getHeight(); //保持高就是cutRect的高
                    }
                    info.minScale = info.scale;
                    info.offsetX = offsetX;
                    info.offsetY = offsetY;
                    info.selected = false;
                }
                int rotateAngle2 = info.rotation % 360;
                if (Math.abs(rotateAngle2) != 0 && null != info.bitmap && null != info.bitmap.bitmap) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotateAngle2);
                    XqBitmap bitmapSrc = info.bitmap;
                    info.bitmap = XqBitmapManager.cropBitmap(cacheKey, bitmapSrc.bitmap, 0, 0, bitmapSrc.bitmap.getWidth(), bitmapSrc.bitmap.getHeight(), matrix, false);
                    if (null != info.bitmap) {
                        info.bitmap.setActive(true);
                    }
                    XqBitmapManager.release(bitmapSrc);
                }
            }

            if (handler != null) {
                handler.obtainMessage(25).sendToTarget();
            }

            if (apply){
                // The effect mask is made only when missing, so a mask set by setMaskImage is
                // kept.
                if (info.effectIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null && info.maskBitmap == null) {
                    Bitmap maskBmp = MakeMixAndEffect.applyEffectAt(this.getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, false);
                    XqBitmapManager.release(info.maskBitmap);
                    info.maskBitmap = XqBitmapManager.addBitmap(cacheKey, maskBmp);
                    if (info.maskBitmap != null) {
                        info.maskBitmap.setActive(true);
                    }
                }
                if (handler != null) {
                    handler.obtainMessage(25).sendToTarget();
                }
            }
        }
    }


    /**
     * Copies rect out of bitmap into a new ARGB bitmap; parts of rect outside the source stay
     * transparent. null for missing input.
     */
    private Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Bitmap bmp = null;
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return null;
        } else {
            bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
            return bmp;
        }
    }


	
	/**
	 * Opaque white polygon on a transparent bitmap the size of its bounding box, used as the
	 * export mask; null when the polygon has no area.
	 */
	private Bitmap createPolygonMask(Point[] points, int w, int h, int style, float scale)
	{
		int minx = 0x07FFFFFF;
		int miny = 0x07FFFFFF;
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minx)
				minx = points[i].x;
			if(points[i].y < miny)
				miny = points[i].y;
		}
		
		Point[] shiftedPoints = new Point[points.length];
		
		for(int i = 0; i < points.length; i++)
		{
			shiftedPoints[i] = new Point(points[i].x - minx, points[i].y - miny);
		}
		
		Bitmap mask = null;
		Rect bounds = getBounds(shiftedPoints);
		if(bounds == null)
		{
			mask = null;
		}
		else
		{
			mask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(mask);
			
			Path maskPath = buildPath(shiftedPoints);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			
			p.setColor(0xFFFFFFFF);
			canvas.drawPath(maskPath, p);
		}
		
		return mask;
	}

	
	/**
	 * Draws image scaled by scale and moved by the offsets, which are in cell pixels, into a
	 * bitmap the size of the polygon's bounding box, then keeps only the pixels inside the polygon
	 * through JniUtils.getMaskedBitmap. Returns null for a polygon without area or a missing
	 * image; the input image is not recycled.
	 */
	private Bitmap createMaskedImage(Bitmap image, Point[] points, int offx, int offy, int angle, float scale)
	{
		int minx = 0x07FFFFFF;
		int miny = 0x07FFFFFF;
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minx)
				minx = points[i].x;
			if(points[i].y < miny)
				miny = points[i].y;
		}
		
		Point[] shiftedPoints = new Point[points.length];
		
		for(int i = 0; i < points.length; i++)
		{
			shiftedPoints[i] = new Point(points[i].x - minx, points[i].y - miny);
		}
		
		Bitmap newImage = null;
		Rect bounds = getBounds(shiftedPoints);
		if(bounds == null)
		{
			newImage = null;
		}
		else
		{
			Bitmap mask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(mask);
			
			Path maskPath = buildPath(shiftedPoints);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			
			p.setColor(0xFFFF0000);
			canvas.drawPath(maskPath, p);
			
			newImage = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas(newImage);
			
			newCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			newCanvas.drawColor(Color.TRANSPARENT);
			
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			m.postTranslate(offx, offy);
			
			if(m == null || image == null || image.isRecycled())
			{
				if(newImage != null && !newImage.isRecycled())
				{
					newImage.recycle();
				}
				if(mask != null && !mask.isRecycled())
				{
					mask.recycle();
					mask = null;
				}
				newImage = null;
			}
			else
			{
				newCanvas.drawBitmap(image, m, p);
				JniUtils.getMaskedBitmap(newImage, mask);
				if(mask != null && !mask.isRecycled())
				{
					mask.recycle();
					mask = null;
				}
			}
		}
		
		return newImage;
	}

	
	
	/**
	 * Maps fractional points to pixels of a width x height area, rounding and clamping into [0,
	 * width] and [0, height]. Example: (0.5, 1.2) in 1080 x 1920 gives (540, 1920). null in, null
	 * out.
	 */
	private Point[] scalePoints(PointF[] points, int width, int height)
	{
		Point[] scaledPoints = null;
		
		if(points != null)
		{
			scaledPoints = new Point[points.length];
			for(int index = 0; index < points.length; index++)
			{
				scaledPoints[index] = new Point();
				scaledPoints[index].x = Math.round(points[index].x * width);
				if(scaledPoints[index].x < 0)
					scaledPoints[index].x = 0;
				if(scaledPoints[index].x > width)
					scaledPoints[index].x = width;
				scaledPoints[index].y = Math.round(points[index].y * height);
				if(scaledPoints[index].y < 0)
					scaledPoints[index].y = 0;
				if(scaledPoints[index].y > height)
					scaledPoints[index].y = height;
			}
		}
		return scaledPoints;
	}

	
	/**
	 * Closed polygon path; points must hold at least one point.
	 */
	private Path buildPath(Point[] points)
	{
		Path polygonPath = new Path();
		polygonPath.moveTo(points[0].x, points[0].y);
		
		for(int i = 1; i < points.length; i++)
		{
			polygonPath.lineTo(points[i].x, points[i].y);
		}
		polygonPath.lineTo(points[0].x, points[0].y);
		return polygonPath;
	}

	
	/**
	 * Bounding box that must have positive width and height, else null.
	 */
	private Rect getBounds(Point[] points)
	{
		return getValidBounds(points, false);
	}

	
	/**
	 * Bounding box of the points, with right and bottom being the largest coordinates.
	 * shouldHaveArea true accepts a box of zero width or height; false requires both to be
	 * positive. null for null points, an empty array or a failed check.
	 */
	private Rect getValidBounds(Point[] points, boolean shouldHaveArea)
	{
		Rect bounds = null;
		if(points != null)
		{
			bounds = new Rect(0x07FFFFFF, 0x07FFFFFF, 0, 0);
			
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < bounds.left)
				{
					bounds.left = points[i].x;
				}
				if(points[i].x > bounds.right)
				{
					bounds.right = points[i].x;
				}
				if(points[i].y < bounds.top)
				{
					bounds.top = points[i].y;
				}
				if(points[i].y > bounds.bottom)
				{
					bounds.bottom = points[i].y;
				}
			}
			boolean valid;
			if(shouldHaveArea)
			{
				valid = ((bounds.left <= bounds.right) && (bounds.top <= bounds.bottom));
			}
			else
			{
				valid = ((bounds.left < bounds.right) && (bounds.top < bounds.bottom));
			}
			if(!valid)
				bounds = null;
		}
		
		return bounds;
	}

	
	public PolygonTemplate getTemplate()
	{return this.template;}

	
	/**
	 * Every size change lays the view out again at the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateSize(w, h);
	}

	
	/**
	 * Changes baseSize, the reference edge for texture tiles in both preview and export.
	 */
	public void setSize(int size)
	{
		this.baseSize = size;
	}

	
	/**
	 * Largest value; values must not be empty. minOf below returns the smallest the same way.
	 */
	private float maxOf(float[] values)
	{
		float mx = values[0];
		for(int i = 1; i < values.length; i++)
		{
			if(values[i] > mx)
			{mx = values[i];}
		}
		return mx;
	}

	
	private float minOf(float[] values)
	{
		float mx = values[0];
		for(int i = 1; i < values.length; i++)
		{
			if(values[i] < mx)
			{mx = values[i];}
		}
		return mx;
	}

	
	/**
	 * Shrinks rect by 10 dp on each side, for the pressed look of a drop target or a freshly
	 * tapped cell; null when nothing is left. Example: at 3 pixels per dp a 50 pixel wide cell
	 * loses 60 pixels and yields null.
	 */
	public Rect insetRect(Rect rect)
	{
		if(rect == null)
			return null;
		
		Rect newRect = new Rect();
		newRect.left = rect.left + UtilsIni.dpToPx(10);
		newRect.top = rect.top + UtilsIni.dpToPx(10);
		newRect.right = rect.right - UtilsIni.dpToPx(10);
		newRect.bottom = rect.bottom - UtilsIni.dpToPx(10);
		
		if(newRect.left >= newRect.right || newRect.top >= newRect.bottom)
			return null;
		
		return newRect;
	}

	
	/**
	 * Draws, bottom to top: fill or tiled texture, background, each photo cut to its cell, header,
	 * overlay, foreground, extra foregrounds, texts, QR codes and cards. Nothing is drawn before
	 * sizing, before reloadPuzzle has set ready, or while isBusy.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bounds == null || imageInfos == null || isBusy || !ready)
			return;
		
		Paint p = new Paint();
		p.setColor(0xFF000000);
		p.setAntiAlias(true);
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if(frameBitmap == null)
		{
			canvas.drawColor(template.fontIndex);
		}
		else
		{
			// Example: a 334 pixel tile with scale 1.198 in a 1080 x 1920 view with baseSize 2048
			// is about 375 pixels wide, so 3 columns cover 1080.
			float ratio = ((bounds.width() > bounds.height()) ? bounds.width() : bounds.height()) / (float)this.baseSize;
			Bitmap image = frameBitmap.bitmap;
			if(image != null)
			{
				int iw = (int)(image.getWidth() * this.scale * ratio);
				int ih = (int)(image.getHeight() * this.scale * ratio);
				
				// number of tiles needed to cover the bounds
				int xn = (bounds.width() + (iw - 1)) / iw;
				int yn = (bounds.height() + (ih - 1)) / ih;
				
				Matrix m = new Matrix();
				for(int yi = 0; yi < yn; yi++)
				{
					for(int xi = 0; xi < xn; xi++)
					{
						m.reset();
						m.setScale(this.scale * ratio, this.scale * ratio);
						m.postTranslate(xi * iw, yi * ih);
						canvas.drawBitmap(image, m, null);
					}
				}
			}
			else
			{
				canvas.drawColor(template.fontIndex);
			}
		}
		
		if(backgroundBitmap != null && backgroundBitmap.bitmap != null
				&& backgroundBitmap.bitmap.isRecycled() == false)
		{
			// The background is stretched over the whole view.
			canvas.drawBitmap(backgroundBitmap.bitmap, null, this.bounds, p);
		}
		
		Point[] points = null;
		Rect cutRect = null;
		for(int i = 0; i < imageInfos.length; i++)
		{
			PolygonImageInfo imageInfo = imageInfos[i];
			if(imageInfo == null)
				continue;
			if(imageInfo.points == null)
				continue;
			if(imageInfo.bitmap == null)
				continue;
			
			points = scalePoints(imageInfo.points, this.bounds.width(), this.bounds.height());
			cutRect = imageInfo.cutRect;
			
			if(cutRect != null)
			{
				Bitmap bitmap = null;
				// The cache is used only with memoryOk and while isInteractive is false; otherwise
				// every cell is masked on every draw.
				if(this.memoryOk && !this.isInteractive)
				{
					synchronized(this.bitmapCache)
					{
						bitmap = this.bitmapCache.get(i);
					}
				}
				// The cell is masked again when it is the touched cell and processImage has not
				// stored a fresh copy for it, or when no usable cached copy exists. With an effect
				// mask and opacity above 0, the photo is first blended with that mask.
				if((this.cacheIndex == i && this.currentIndex != i) || (bitmap == null || bitmap.isRecycled()))
				{
					synchronized(imageInfo)
					{
						if(imageInfo.maskBitmap != null && imageInfo.maskBitmap.bitmap != null && !imageInfo.maskBitmap.bitmap.isRecycled() && imageInfo.imageIndex > 0 && imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
						{
							Bitmap blend = ImageProcessor.blendWithOpacityAndConfig(imageInfo.bitmap.bitmap, imageInfo.maskBitmap.bitmap, imageInfo.imageIndex, Bitmap.Config.ARGB_8888);
							bitmap = createMaskedImage(blend, points, imageInfo.offsetX, imageInfo.offsetY, imageInfo.rotation, imageInfo.scale);
							if(blend != null && !blend.isRecycled())
							{
								blend.recycle();
								blend = null;
							}
						}
						else if(imageInfo.bitmap != null)
						{
							bitmap = createMaskedImage(imageInfo.bitmap.bitmap, points, imageInfo.offsetX, imageInfo.offsetY, imageInfo.rotation, imageInfo.scale);
						}
					}
					// The freshly masked copy is stored back into the cache.
					if(this.memoryOk && !this.isInteractive)
					{
						synchronized(this.bitmapCache)
						{
							this.bitmapCache.put(i, bitmap);
						}
					}
				}
				if(bitmap != null && !bitmap.isRecycled())
				{
					// The drop target, and the selected cell during the tap highlight, are drawn
					// 10 dp smaller.
					if(this.dragTarget == i || (this.lastSelectedIndex == i && this.needsRefresh))
						cutRect = insetRect(cutRect);
					
					if(cutRect != null)
					{
						try
						{
							canvas.drawBitmap(bitmap, null, cutRect, null);
						}
						catch(Exception e)
						{}
					}
				}
				// Without an overlay the drop target also gets a 2 pixel green outline along its
				// polygon.
				if(this.overlayBitmap == null && this.dragTarget == i)
				{
					p.setColor(0xFF00FF00);
					p.setStrokeWidth(2.0f);
					p.setStyle(Paint.Style.STROKE);
					
					for(int pi = 0; pi < points.length; pi++)
					{
						if(pi != points.length - 1)
						{
							canvas.drawLine(points[pi].x, points[pi].y, points[pi + 1].x, points[pi + 1].y, p);
						}
						else
						{
							canvas.drawLine(points[pi].x, points[pi].y, points[0].x, points[0].y, p);
						}
					}
				}
			}
		}
		if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.bitmap != null && this.headerInfo.bitmap.bitmap != null)
		{
			Point[] headerPoints = scalePoints(this.headerInfo.points, this.bounds.width(), this.bounds.height());
			Rect itemRect = getBounds(headerPoints);
			// The header is masked on every draw and the result recycled right after.
			Bitmap topBitmap = createMaskedImage(this.headerInfo.bitmap.bitmap, headerPoints, 0, 0, 0, 1f);
			if(topBitmap != null && itemRect != null)
			{
				canvas.drawBitmap(topBitmap, null, itemRect, null);
				if(topBitmap != null && !topBitmap.isRecycled())
				{
					topBitmap.recycle();
					topBitmap = null;
				}
			}
		}
		// The overlay is built at the view's size, so it is drawn unscaled at the origin.
		if(this.overlayBitmap != null && overlayBitmap.bitmap != null)
			canvas.drawBitmap(overlayBitmap.bitmap, 0, 0, null);
		
		if(this.maskBitmap != null && this.maskBitmap.bitmap != null && !this.maskBitmap.bitmap.isRecycled())
		{
			// Half opacity while dragging lets the cells under the foreground show through.
			if(this.dragTarget != -1)
			{
				p.setAlpha(128);
			}
			else
			{
				p.setAlpha(0xFF);
			}
			canvas.drawBitmap(this.maskBitmap.bitmap, null, this.bounds, p);
		}
		if(this.varFgInfos != null && this.varFgInfos.length > 0)
		{
			Rect rect = null;
			Bitmap vfImage;
			for(int pi = 0; pi < this.varFgInfos.length; pi++)
			{
				vfImage = null;
				if(this.varFgInfos[pi] != null && varFgInfos[pi].bitmap != null && varFgInfos[pi].data != null && varFgInfos[pi].data.rect_point != null)
				{
					// Zero-size areas are widened to one pixel, as in loadVarFgBitmap.
					rect = getValidBounds(scalePoints(varFgInfos[pi].data.rect_point, this.bounds.width(), this.bounds.height()), true);
					vfImage = varFgInfos[pi].bitmap.bitmap;
					if(rect != null && vfImage != null && !vfImage.isRecycled())
					{
						if(rect.bottom == rect.top)
							rect.bottom = rect.bottom + 1;
						if(rect.right == rect.left)
							rect.right = rect.right + 1;
						canvas.drawBitmap(vfImage, null, rect, null);
					}
				}
			}
		}
		// Texts are drawn by textInfo with the colors from setChangeAllColor.
		if(this.textInfo != null)
		{
			this.textInfo.drawTexts(canvas, this.fillColor, this.allColor, -1, -1.0f, false);
		}
		if(this.qrCodeInfos != null)
		{
			for(int i = 0; i < this.qrCodeInfos.length; i++)
			{
				PolygonQRCodeInfo qrCodeInfo = this.qrCodeInfos[i];
				if(qrCodeInfo == null)
					continue;
				if(qrCodeInfo.points == null)
					continue;
				if(qrCodeInfo.bitmap == null)
					continue;
				if(qrCodeInfo.bitmap.bitmap == null)
					continue;
				
				points = scalePoints(qrCodeInfo.points, this.bounds.width(), this.bounds.height());
				Rect qrRect = getBounds(points);
				if(qrCodeInfo.bitmap.bitmap != null && qrRect != null)
				{
					// QR images are stretched to their slot rectangles.
					canvas.drawBitmap(qrCodeInfo.bitmap.bitmap, null, qrRect, null);
				}
			}
		}
		
		if(this.cardInfos != null && this.cardInfos.length > 0)
		{
			for(int i = 0; i < this.cardInfos.length; ++i)
			{
				if(this.cardInfos[i] == null || this.cardInfos[i].cardData == null)
					continue;
				
				points = scalePoints(this.cardInfos[i].cardData.points, this.bounds.width(), this.bounds.height());
				Rect rect = getBounds(points);
				if(rect == null)
					continue;
				
				// Card sizes are design units scaled by bounds height / cardData.height. With height
				// 1600 and cardData.height 800 the factor is 2: rows are 180, icons 160, the margin 80,
				// and the icon offset 10.
				int cardHeight = (int)(90.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.height));
				int iconSize = (int)(80.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.height));
				int hmargin = (int)(40.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.height));
				int iconVOffset = (cardHeight - iconSize) / 2;
				
				Matrix matrix = new Matrix();
				// Icons are drawn only when there is exactly one per counted row.
				if(this.cardInfos[i].index > 0 && this.cardInfos[i].bitmaps != null && this.cardInfos[i].bitmaps.size() == this.cardInfos[i].index)
				{
					for(int j = 0; j < this.cardInfos[i].bitmaps.size(); ++j)
					{
						XqBitmap bitmap = this.cardInfos[i].bitmaps.get(j);
						if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled())
						{
							matrix.reset();
							float scale = (float)iconSize / (float)(bitmap.bitmap.getHeight());
							matrix.setScale(scale, scale);
							matrix.postTranslate(rect.left, rect.top + cardHeight * j + iconVOffset);
							
							canvas.drawBitmap(bitmap.bitmap, matrix, null);
						}
					}
				}
				
				if(this.cardInfos[i].index > 0 && this.cardInfos[i].fontInfos != null)
				{
					Paint textP = new Paint();
					if(this.cardInfos[i].cardData != null)
						textP.setColor(this.cardInfos[i].cardData.textColor);
					textP.setAntiAlias(true);
					int textLeft;
					if(this.cardInfos[i].cardData.selectedCardInfos != null && this.cardInfos[i].fontInfos != null)
					{
						CardInfo card;
						for(int j = 0; j < this.cardInfos[i].index; ++j)
						{
							card = this.cardInfos[i].cardData.selectedCardInfos.get(j);
							
							if(card == null || TextUtils.isEmpty(card.itemValue))
								continue;
							
							// Text starts after the icon column and margin, or at the card's left
							// edge without icons.
							textLeft = this.cardInfos[i].iconWidth > 0 ? this.cardInfos[i].iconWidth + hmargin : 0;
							
							CardFontInfo item = this.cardInfos[i].fontInfos.get(card.key);
							if(item != null && item.texts != null && item.texts.size() > 0)
							{
								textP.setTextSize(item.textSize);
								float baseline = -textP.ascent();
								int line_gap = (int)(0.2f * item.textSize);
								int line_height = (item.textSize * item.texts.size() + (item.texts.size() - 1) * line_gap);
								int topOffset = (cardHeight - line_height) / 2;
								for(int k = 0; k < item.texts.size(); ++k)
								{
									StringBuilder curString = item.texts.get(k);
									if(curString == null || curString.length() <= 0)
										continue;
									char[] chars = curString.toString().toCharArray();
									canvas.drawText(chars, 0, chars.length, rect.left + textLeft, rect.top + cardHeight * j + topOffset + baseline + (item.textSize + line_gap) * k, textP);
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Applies one color, a 6 or 8 digit hex string, to texts, card icons and card text, and extra
	 * foregrounds. fillColor adds an opaque alpha to the value: "ff0000" gives 0xFFFF0000 for both
	 * fillColor and textColor. A null, empty or unparsable color leaves result false, so cards are
	 * not changed, but the extra foregrounds still take the default white.
	 */
	public void setChangeAllColor(String color)
	{
		
		allColor = color;
		int textColor = 0xFFFFFFFF;
		boolean result = false;
		try
		{
			if(color != null && !color.equals(""))
			{
				fillColor = (int)(Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));
				if(color.length() == 8)
					textColor = (int)Long.parseLong(color, 16);
				else
					textColor = 0xFF000000 | Integer.parseInt(color, 16);
				
				template.fontColor = color;
				result = true;
			}
		}
		catch(NumberFormatException nfe)
		{}
		
		if(cardInfos != null && cardInfos.length > 0)
		{
			PolygonCardInfo cardInfo;
			for(int i = 0; i < cardInfos.length && result; ++i)
			{
				cardInfo = cardInfos[i];
				if(cardInfo == null)
					continue;
				
				if(cardInfo.cardData != null)
				{
					cardInfo.cardData.thumbColor = textColor;
					cardInfo.cardData.textColor = textColor;
				}
				
				if(cardInfo.bitmaps != null && cardInfo.bitmaps.size() > 0)
				{
					Bitmap tempBitmap;
					for(int j = 0; j < cardInfo.bitmaps.size(); ++j)
					{
						XqBitmap bitmap = cardInfo.bitmaps.get(j);
						if(bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled())
							continue;
						
						tempBitmap = MakeMixAndEffect.tintBitmap(bitmap.bitmap, textColor);
						
						if(tempBitmap != null && !tempBitmap.isRecycled() && !tempBitmap.equals(bitmap.bitmap))
						{
							XqBitmapManager.release(bitmap);
							bitmap = XqBitmapManager.addBitmap(cacheKey, tempBitmap);
							if(bitmap != null)
							{bitmap.setActive(true);}
							// The tinted icon takes the old one's place in the list.
							cardInfo.bitmaps.remove(j);
							cardInfo.bitmaps.add(j, bitmap);
						}
					}
				}
			}
		}
		if(varFgInfos != null && varFgInfos.length > 0)
		{
			PolygonVarFgInfo varFgInfo;
			for(int i = 0; i < varFgInfos.length; ++i)
			{
				varFgInfo = varFgInfos[i];
				if(varFgInfo == null || varFgInfo.data == null)
					continue;
				
				varFgInfo.data.colorInt = textColor;
				if(varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled())
				{
					Bitmap tempBitmap = MakeMixAndEffect.tintBitmap(varFgInfo.bitmap.bitmap, textColor);
					
					if(tempBitmap != null && !tempBitmap.isRecycled() && !tempBitmap.equals(varFgInfo.bitmap.bitmap))
					{
						XqBitmapManager.release(varFgInfo.bitmap);
						varFgInfo.bitmap = XqBitmapManager.addBitmap(cacheKey, tempBitmap);
						if(varFgInfo.bitmap != null)
						{varFgInfo.bitmap.setActive(true);}
					}
				}
			}
		}
	}


	public void setIsCanDown(boolean _canDown){canDown = _canDown;}


	/**
	 * Handles photo gestures ahead of the normal touch handling. Down picks the touched cell; one
	 * finger drags its photo and marks another cell under the finger as drop target; two fingers
	 * pinch-zoom it around their midpoint. Release swaps photos dropped on another cell and sends
	 * taps to text, card, QR, header or cell listeners; after the last finger lifts the photo is
	 * pulled back to cover its cell.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean b = false;

		if(imageInfos == null || bounds == null || !ready)
		{
			b = super.dispatchTouchEvent(event);
			return b;
		}

		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(action == MotionEvent.ACTION_DOWN)
		{
			dragTarget = -1;
			// cacheIndex is the cell the gesture acts on, or -1 when the touch misses every cell.
			cacheIndex = hitTestImage(x, y);
			// currentIndex -1 makes onDraw mask the touched cell live during the gesture.
			currentIndex = -1;
			invalidate();
			isTouchHandled = false;
			dragging = false;
			clickCandidate = true;
		}
		else if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN)
		{
			dragTarget = -1;
			currentIndex = -1;
			invalidate();
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			int count = event.getPointerCount();
			if(cacheIndex >= 0 && cacheIndex < imageInfos.length)
			{
				PolygonImageInfo logo = imageInfos[cacheIndex];
				Rect cutRect = logo.cutRect;
				if(count == 1)
				{
					dragTarget = -1;
					// dragTarget is set only while the finger is over a different cell.
					int hitIndex = hitTestImage(x, y);
					if(hitIndex != cacheIndex)
					{
						dragTarget = hitIndex;
					}
					isTouchHandled = false;
					if(dragging)
					{
						int dx = x - downX;
						int dy = y - downY;
						logo.offsetX = dragStartLeft + dx;
						logo.offsetY = dragStartTop + dy;

						if(Math.abs(dx) > 5 || Math.abs(dy) > 5)
						{
							clickCandidate = false;
						}
					}

					// The first move only records the start; later moves follow the finger from
					// there.
					if(!dragging)
					{
						dragStartLeft = logo.offsetX;
						dragStartTop = logo.offsetY;
						downX = x;
						downY = y;
						dragging = true;
					}
				}
				else
				{
					dragTarget = -1;
					clickCandidate = false;
					dragging = false;

					int x1 = (int)event.getX(0);
					int y1 = (int)event.getY(0);
					int x2 = (int)event.getX(1);
					int y2 = (int)event.getY(1);
					int width = Math.abs(x1 - x2);
					int height = Math.abs(y1 - y2);
					int len = width > height ? width : height;
					float angle = this.angleBetween(x1, y1, x2, y2);
					if(isTouchHandled)
					{
						// New scale is the start scale times the current spread over the start
						// spread, where spread is the larger of the horizontal and vertical finger
						// distances. Example: 200 growing to 300 at scale 1.0 gives 1.5. It never
						// goes below minScale.
						logo.scale = dragProgress * len / dragOffset;
						if(logo.scale < logo.minScale)
						{
							logo.scale = logo.minScale;
						}

						// Moves the offsets so the image point under the starting midpoint stays
						// there: the pivot distance grows by the scale ratio and the offset gives
						// up that growth. Example: pivot 100 from the image edge, offset 0, scale
						// 1.0 to 1.5 gives offset -50.
						logo.offsetX = dragStartLeft - (int)(dragIndex * logo.scale / dragProgress - (dragIndex));
						logo.offsetY = dragStartTop - (int)(pivotOffsetY * logo.scale / dragProgress - (pivotOffsetY));

					}

					// The first two-finger move records start spread, scale, pivot and offsets.
					if(!isTouchHandled)
					{
						isTouchHandled = true;
						dragOffset = len;
						dragProgress = logo.scale;
						int x0 = x1 < x2 ? x1 : x2;
						int y0 = y1 < y2 ? y1 : y2;
						int pivotX = x0 + width / 2 - cutRect.left;
						int pivotY = y0 + height / 2 - cutRect.top;
						dragIndex = pivotX - logo.offsetX;
						pivotOffsetY = pivotY - logo.offsetY;
						dragStartLeft = logo.offsetX;
						dragStartTop = logo.offsetY;
						pinchStartAngle = angle;
					}
				}
				invalidate();
			}
		}
		else if(action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_2_UP)
		{
			// A drag released over another cell swaps the two photos and clears the selection.
			if(dragging)
			{
				int hitIndex = hitTestImage(x, y);
				if(hitIndex != cacheIndex)
				{
					lastSelectedIndex = -1;
					if(itemClickListener != null)
					{
						itemClickListener.onItemClick(lastSelectedIndex);
					}

					swapImages(cacheIndex, hitIndex, false);
				}
			}
			// Tap: the first item hit in the order text area, card, QR code, header, cell wins;
			// each of the first four fires at most once per second and clears the cell selection.
			if(clickCandidate)
			{
				if(ready)
				{
					lastSelectedIndex = hitTestImage(x, y);
					fgIndex = hitTestTemplateItem(x, y);
					int cardIndex = hitTestCard(x, y);
					int qrCodeIndex = hitTestQRCode(x, y);

					if(fgIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - lastTextClickTime > 1000)
						{
							lastTextClickTime = cal.getTimeInMillis();
							if(fgIndex != -1 && textClickListener != null)
							{
								textClickListener.onTextClick(fgIndex, template, bounds);
							}
						}
						lastSelectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(cardIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - lastFgClickTime > 1000)
						{
							lastFgClickTime = cal.getTimeInMillis();
							if(itemClickListener != null && cardInfos[cardIndex] != null && cardInfos[cardIndex].cardData != null)
								itemClickListener.onCardClick(cardIndex, cardInfos[cardIndex].cardData.maxOptionCount, cardInfos[cardIndex].cardData.selectedCardInfos);
						}
						lastSelectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(qrCodeIndex != -1)
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - lastReleaseTime > 1000)
						{
							lastReleaseTime = cal.getTimeInMillis();
							if(itemClickListener != null)
								itemClickListener.onItemLongClick(qrCodeIndex);
						}
						lastSelectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else if(hitTestHeader(x, y))
					{
						Calendar cal = Calendar.getInstance();
						if(cal.getTimeInMillis() - downTime > 1000)
						{
							downTime = cal.getTimeInMillis();
							showPhotoPicker();
						}
						lastSelectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(lastSelectedIndex);
						}
					}
					else
					{
						// Plain cell tap, or a miss giving -1: starts the 150 ms inset highlight
						// and reports the index, only when a listener is set.
						if(itemClickListener != null)
						{
							needsRefresh = true;
							if(timerId != 0)
								TimerFactory.stopTimer(timerId);
							timerId = timerFactory.startTimer(timerListener, 150);
							itemClickListener.onItemClick(lastSelectedIndex);
						}
					}
				}
				else
				{
					lastSelectedIndex = hitTestImage(x, y);
					if(itemClickListener != null)
					{
						needsRefresh = true;
						if(timerId != 0)
							TimerFactory.stopTimer(timerId);
						timerId = timerFactory.startTimer(timerListener, 150);
						itemClickListener.onItemClick(lastSelectedIndex);
					}
				}

			}
			isTouchHandled = false;
			dragging = false;

			// After the last finger lifts, the offsets are clamped so the scaled photo covers the
			// cell: between cell size minus scaled size and 0. Example: a 400 pixel cell with a
			// 300 pixel bitmap at scale 1.5 allows offsetX from -50 to 0.
			if(action == MotionEvent.ACTION_UP && cacheIndex >= 0 && cacheIndex < imageInfos.length)
			{
				PolygonImageInfo logo = imageInfos[cacheIndex];
				Rect cutRect = logo.cutRect;

				if(logo.offsetX > 0)
				{
					logo.offsetX = 0;
				}
				if(logo.offsetX < cutRect.width() - (logo.bitmap.bitmap.getWidth() * logo.scale))
				{
					logo.offsetX = (int)(cutRect.width() - (logo.bitmap.bitmap.getWidth() * logo.scale));
				}
				if(logo.offsetY > 0)
				{
					logo.offsetY = 0;
				}
				if(logo.offsetY < cutRect.height() - (logo.bitmap.bitmap.getHeight() * logo.scale))
				{
					logo.offsetY = (int)(cutRect.height() - (logo.bitmap.bitmap.getHeight() * logo.scale));
				}
			}
			invalidate();
			clickCandidate = false;
			dragTarget = -1;
		}

		b = super.dispatchTouchEvent(event);
		return b;
	}


	/**
	 * Angle in radians of the line between two points, from acos of the axis distances over the
	 * length, plus pi when the second point is higher; coincident points divide zero by zero and
	 * give NaN.
	 */
	private float angleBetween(int x1, int y1, int x2, int y2)
	{
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int len = (int)Math.sqrt(dx * dx + dy * dy);

		// y of the left and of the right point
		int rightY;
		int leftY;
		if(x1 < x2)
		{
			rightY = y2;
			leftY = y1;
		}
		else
		{
			rightY = y1;
			leftY = y2;
		}

		float angle;
		if(leftY < rightY)
		{
			angle = (float)(Math.PI / 2 + Math.acos(dy / (double)len));
		}
		else
		{
			angle = (float)Math.acos(dx / (double)len);
		}

		if(y2 < y1)
		{
			angle = (float)(angle + Math.PI);
		}

		return angle;
	}


	public void refresh()
	{
		this.invalidate();
	}


	/**
	 * Builds an overlay with makeMaskBitmap off the UI thread and installs it with setBackground.
	 * params are, in order: an Integer passed as the background color, the texture Bitmap, the
	 * width, the height and a Boolean passed as setBackground's resize flag. owner must be set
	 * before execute.
	 */
	private class MaskFgTask extends AsyncTask
	{

		int        index;
		Bitmap     bitmap;
		int        dispWidth;
		int        dispHeight;
		boolean    bFlip;
		PolygonPuzzlesView owner;

		@Override
		protected Object doInBackground(Object... params)
		{
			return loadMaskInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyMask((XqBitmap)result);
		}

		protected XqBitmap loadMaskInBackground(Object... params)
		{
			index = ((Integer)params[0]).intValue();
			bitmap = (Bitmap)params[1];
			dispWidth = ((Integer)params[2]).intValue();
			dispHeight = ((Integer)params[3]).intValue();
			bFlip = ((Boolean)params[4]).booleanValue();
			return owner.makeMaskBitmap(index, bitmap, dispWidth, dispHeight);
		}

		protected void applyMask(XqBitmap bitmap)
		{
			owner.setBackground(bitmap, bFlip);
			super.onPostExecute(bitmap);
		}

	}


	/**
	 * Told on the UI thread when a mask made by MaskFgTaskRunnble is ready.
	 */
	interface OnMaskLoadedListener
	{
		void onMaskLoaded(XqBitmap bitmap, int index);
	}

	/**
	 * Runnable form of the same work: runs makeMaskBitmap, with index passed as the background
	 * color, and sends the result as message 1 to handler; handler and owner must be set, and a
	 * null or recycled result sends nothing.
	 */
	class MaskFgTaskRunnble implements Runnable
	{
		OnMaskLoadedListener callback;
		int        index;
		Bitmap     bitmap;
		int        dispWidth;
		int        dispHeight;
		boolean    bFlip;
		Handler    handler;
		PolygonPuzzlesView owner;

		@Override
		public void run()
		{
			XqBitmap mask = owner.makeMaskBitmap(index, bitmap, dispWidth, dispHeight);
			if(mask != null && mask.bitmap != null && !mask.bitmap.isRecycled())
			{
				Message msg = handler.obtainMessage(1, mask);
				msg.sendToTarget();
			}
		}

	}


	private class PolygonWaterInfo
	{

	}


	/**
	 * Photo loader started by reloadPuzzle. isNeedFlip is passed as updateImageBitmap's notifyUI,
	 * so true refits every photo and false keeps stored placements.
	 */
	class AsynchronousLoadPicRunnable implements Runnable
	{
		private boolean isNeedFlip = false;

		public AsynchronousLoadPicRunnable(boolean isNeedFlip)
		{
			this.isNeedFlip = isNeedFlip;
		}

		@Override
		public void run()
		{
			// isLoading stays true for the whole load and effect pass.
			isLoading = true;
			// The first pass decodes every photo; the second adds effect masks, asking for a
			// redraw after each so cells update as they finish.
			for(int i = 0; i < imageInfos.length; i++)
			{
				PolygonImageInfo logo = imageInfos[i];
				updateImageBitmap(logo, isNeedFlip, false);
			}
			//特效
			for(int i = 0; i < imageInfos.length; i++)
			{
				PolygonImageInfo logo = imageInfos[i];
				if(logo != null && logo.effectIndex > 0)
				{
					if(logo.bitmap != null && logo.bitmap.bitmap != null)
					{
						Bitmap specialBitmap = MakeMixAndEffect.applyEffectAt(getContext(), logo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), logo.effectIndex, false);
						XqBitmapManager.release(logo.maskBitmap);
						logo.maskBitmap = null;
						logo.maskBitmap = XqBitmapManager.addBitmap(cacheKey, specialBitmap);
						if(logo.maskBitmap != null)
						{
							logo.maskBitmap.setActive(true);
							if(handler != null)
							{
								Message message = handler.obtainMessage(25);
								message.sendToTarget();
							}
						}
					}
				}
			}

			// onInitEnd is posted to the main thread once all photos and effects are done.
			if(initListener != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if(initListener != null)
						{
							initListener.onInitEnd();
						}
					}
				});
			}

			// 200 ms later, message 26 runs a layout without reset, which reloads the decorations,
			// keeps the photos and calls requestLayout.
			handler.sendEmptyMessageDelayed(26, 200L);
			isLoading = false;
		}
	}
}
