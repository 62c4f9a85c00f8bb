package cn.garmevio.puzzle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {
    private TimerFactory timerFactory;
    private boolean isInteractive;
    private Thread animThread ;
    private int timerId;
    private int maxBitmapSize;
    private Thread loadThread2 ;
    private Thread loadThread ;

    private Object lock;

    public Rect bounds;
    public PolygonImageInfo[] imageInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private XqBitmap backgroundBitmap;
    private XqBitmap frameBitmap;
    private XqBitmap maskBitmap;
    private XqBitmap overlayBitmap;
    private SparseArray<Bitmap> bitmapCache;
    Calendar calendar;
    private PolygonCardInfo[] cardInfos;
    private final String cacheKey;
    private PolygonHeaderInfo headerInfo;
    private int currentIndex;
    private Handler handler2;
    private OnInitializeListener initListener;
    private PolygonTemplate template;
    PhotoPickerPage photoPicker;
    public boolean needsRefresh;
    private int currentImageIndex;
    private PolygonVarFgInfo[] varFgInfos;
    private int delayedIndex;
    private Runnable delayedRunnable;
    private final int maxSize;
    private drawTextInfo textInfo;
    private boolean memoryOk;
    private boolean isBusy;

    private class PolygonQRCodeInfo {
        PointF[] points;
        Object source;
        XqBitmap bitmap;
    }

    private class PolygonCardInfo {

        int iconWidth = 0;
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        HashMap<String, CardFontInfo> fontInfos;
        int index;
    }

    private class PolygonVarFgInfo {
        PolygonVariableFgData data;
        XqBitmap bitmap;
    }

    /**
     * This is true when the four points equal the corners of their bounding rectangle, i.e. an
     * axis-aligned rectangle. A point is counted once for each corner it equals, and a point
     * repeated in the input is counted each time.
     */
    public boolean matchesCorners(Point[] points) {
        boolean result = false;

        // null or any count other than four is never a match.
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

                    for (int i2 = 0; i2 < corners.length; ++i2) {
                        Point corner = corners[i2];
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
     * When scale is not 1 the original is recycled and a new bitmap is returned; when scale is 1
     * the same object comes back. Callers must use only the return value.
     */
    private Bitmap scaleBitmap(float scale, Bitmap originalBitmap) {
        Bitmap scaledBitmap = originalBitmap;

        if (scale != 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            int newWidth = (int) (originalBitmap.getWidth() * scale);
            int newHeight = (int) (originalBitmap.getHeight() * scale);

            // Sides are at least 1 px: a 1 px side at scale 0.5 would truncate to 0, and
            // createBitmap rejects that.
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
     * The listener is cleared first, so onInitStart posts that are still queued see null and do
     * nothing.
     */
    public void releaseResources() {
        if (this.initListener != null) {
            this.initListener = null;
        }

        int i;
        if (this.loadThread2 != null && !this.loadThread2.isInterrupted()) {
            Thread.interrupted();
            this.loadThread2 = null;
            PLog.logVerbose("666666", "释放线程加载图片");
        }

        if (this.animThread != null && !this.animThread.isInterrupted()) {
            Thread.interrupted();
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
            for (int i2 = 0; i2 < this.cardInfos.length; ++i2) {
                PolygonCardInfo item = this.cardInfos[i2];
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
        XqBitmapManager.releaseGroup(cacheKey, true);
    }

    /**
     * This frees only the rendered cache and the frame; all other bitmaps stay loaded.
     */
    public void releaseBitmapsLight() {
        // 释放缓存的位图
        recycleCachedBitmaps();

        // 释放边框位图
        XqBitmapManager.release(frameBitmap);
        frameBitmap = null;

    }

    /**
     * Entries already recycled are skipped, and the cache is emptied so stale indices are not
     * drawn.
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
     * Each call starts its own thread; nothing cancels earlier ones, so the last processImage to
     * finish decides the cached bitmap.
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
     * Removing the pending callback before posting keeps only the newest request; delayedIndex is
     * overwritten, so the runnable sees the last index.
     */
    private void scheduleDelayed(int index, int delay) {
        delayedIndex = index;
        handler2.removeCallbacks(delayedRunnable);
        handler2.postDelayed(delayedRunnable, delay);
    }


    /**
     * This returns silently on an out-of-range index or missing data. bounds must already be set
     * by updateSize.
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

        int displayWidth = bounds.width();
        int displayHeight = bounds.height();

        // 1. 计算目标尺寸
        int bitmapWidth = info.bitmap.bitmap.getWidth();
        int bitmapHeight = info.bitmap.bitmap.getHeight();

        Point[] scaledPoints = scalePoints(info.points, displayWidth, displayHeight);
        int width = (int) (info.scale * bitmapWidth);
        int height = (int) (info.scale * bitmapHeight);
        // The target is the longer side of the image after info.scale, capped at maxBitmapSize.
        // For example, scale 0.5 on 3000×2000 gives 1500×1000 and a target of 1500 before the cap.
        // The uncapped width is still used for scaleFactor below.
        int targetSize = (width > height) ? width : height;
        if (targetSize > maxBitmapSize) {
            targetSize = maxBitmapSize;
        }

        // 2. 从缓存管理器获取缩放后图片
        XqBitmap loadedBitmap = XqBitmapManager.decodeFile(cacheKey, info.image.path, targetSize, targetSize);
        if (loadedBitmap == null || loadedBitmap.bitmap == null) {
            return;
        }

        // 检查bitmap尺寸，确保不超过最大尺寸
        int showSize = (loadedBitmap.bitmap.getWidth() > loadedBitmap.bitmap.getHeight()) ?
                loadedBitmap.bitmap.getWidth() : loadedBitmap.bitmap.getHeight();
        // A decoded image up to 20 px larger than the target is kept as is. With a target of 1000,
        // a 1015 px side is kept and a 1021 px side is rescaled.
        if (showSize > targetSize + 20) {
            Bitmap newBitmap = Utils.scaleBitmap(loadedBitmap.bitmap, targetSize);
            XqBitmapManager.release(loadedBitmap);
            loadedBitmap = XqBitmapManager.wrap(cacheKey, newBitmap);
        }

        // 处理原图的旋转和翻转
        XqBitmap processedBitmap = loadedBitmap;
        if (processedBitmap != null && processedBitmap.bitmap != null
                && (Math.abs(info.image.rotation % 360) != 0 || info.flipped)) {
            // rotation % 360 can be negative; taking the absolute value means any multiple of 360,
            // including -360, counts as no rotation.
            if (Math.abs(info.image.rotation % 360) != 0 && processedBitmap != null && processedBitmap.bitmap != null) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(info.image.rotation % 360);

                int originalWidth = processedBitmap.bitmap.getWidth();
                int originalHeight = processedBitmap.bitmap.getHeight();
                XqBitmap rotatedBitmap = XqBitmapManager.createBitmap(cacheKey, processedBitmap.bitmap,
                        0, 0,
                        originalWidth, originalHeight,
                        rotateMatrix, false);
                // Each derived bitmap is built from the previous one's pixels, so the previous one
                // is released only after the new one exists.
                XqBitmapManager.release(processedBitmap);
                processedBitmap = rotatedBitmap;
            }

            if (info.flipped && processedBitmap != null && processedBitmap.bitmap != null) {
                Matrix flipMatrix = new Matrix();
                flipMatrix.setScale(-1F, 1F);

                int flippedWidth = processedBitmap.bitmap.getWidth();
                int flippedHeight = processedBitmap.bitmap.getHeight();
                XqBitmap flippedBitmap = XqBitmapManager.createBitmap(cacheKey, processedBitmap.bitmap,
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
            // The effect runs on a mutable ARGB_8888 copy, so processedBitmap keeps the unfiltered
            // pixels that serve as the base of the blend.
            Bitmap filteredBmp = MakeMixAndEffect.applyEffectAt(getContext(), processedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, true);
            XqBitmapManager.release(filteredBitmap);
            filteredBitmap = XqBitmapManager.wrap(this.cacheKey, filteredBmp);

        }

        // 4. 处理旋转
        if (processedBitmap != null && processedBitmap.bitmap != null && Math.abs(info.rotation % 360) != 0) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(info.rotation % 360);

            int originalWidth = processedBitmap.bitmap.getWidth();
            int originalHeight = processedBitmap.bitmap.getHeight();
            XqBitmap rotatedBitmap = XqBitmapManager.createBitmap(cacheKey, processedBitmap.bitmap,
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
                rotatedFilteredBitmap = XqBitmapManager.createBitmap(cacheKey, filteredBitmap.bitmap,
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
        // The blend happens only when a filtered bitmap exists and imageIndex is above 0;
        // imageIndex is passed as the blend's opacity value. Otherwise the unfiltered image is
        // masked directly.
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
            // blendedBitmap is recycled here, so createMaskedImage must return a separate bitmap
            // or the cached result would be unusable.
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
            // This locks the same monitor as recycleCachedBitmaps, so a cached entry cannot be
            // recycled while it is being replaced.
            synchronized (bitmapCache) {

                // 更新当前索引
                currentIndex = index;

                // 释放旧的缓存图片
                Bitmap oldBitmap = bitmapCache.get(index);
                // Only one bitmap is kept per index; the previous one for this index is recycled
                // before it is overwritten.
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
                // 添加新的缓存图片
                bitmapCache.put(index, finalBitmap);

                // This runs on a worker thread, so invalidate() is not allowed here.
                postInvalidate();
            }

        }
    }

    // 命中测试：图片
    private int hitTestImage(int x, int y) {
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
                    Region region2 = new Region();
                    region2.set(region);
                    // The hit area is the polygon path clipped to its bounding rectangle, not the
                    // rectangle itself.
                    region2.setPath(path, region2);

                    // 检查点击点是否在区域内
                    if (region2.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    // 命中测试：二维码
    private int hitTestQRCode(int x, int y) {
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
                    Region region2 = new Region();
                    region2.set(region);
                    region2.setPath(path, region2);

                    if (region2.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    // 命中测试：名片
    private int hitTestCard(int x, int y) {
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
                    Region region2 = new Region();
                    region2.set(region);
                    region2.setPath(path, region2);

                    if (region2.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    // 命中测试：头部
    private boolean hitTestHeader(int x, int y) {
        if (headerInfo != null && headerInfo.points != null && headerInfo.bitmap != null) {
            Point[] scaledPoints = scalePoints(headerInfo.points, bounds.width(), bounds.height());
            Path path = buildPath(scaledPoints);
            Rect region = getBounds(scaledPoints);

            if (region != null) {
                Region region2 = new Region();
                region2.set(region);
                region2.setPath(path, region2);

                if (region2.contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 命中测试：模板中的区域，从后往前
    private int hitTestTemplateItem(int x, int y) {
        // template and template.texts must be non-null here.
        for (int i = template.texts.size() - 1; i >= 0; --i) {
            PointF[] textPoints = template.texts.get(i).points;

            if (textPoints != null) {
                Point[] scaledPoints = scalePoints(textPoints, bounds.width(), bounds.height());
                Path path = buildPath(scaledPoints);
                Rect region = getBounds(scaledPoints);

                if (region != null) {
                    Region region2 = new Region();
                    region2.set(region);
                    region2.setPath(path, region2);

                    if (region2.contains(x, y)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    // 更新尺寸
    private void updateSize(int width, int height) {
        // bounds always starts at 0,0. A new layout runs only once imageInfos exist.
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
        if (this.loadThread2 != null && !this.loadThread2.isInterrupted()) {
            this.loadThread2.isInterrupted();
            this.loadThread2 = null;
        }

        // The older thread reference is replaced without being stopped; lock keeps layouts from
        // running at the same time.
        this.loadThread2 = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    // The start callback is posted to the main looper so the listener runs on the
                    // UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (initListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is checked again because it may be cleared between
                                // posting and running.
                                if (initListener != null) {
                                    initListener.onInitStart();
                                }

                            }
                        });
                    }
                    // Both branches reload the puzzle; only memoryOk differs, so the reload itself
                    // decides how to use less memory.
                    if (hasEnoughMemory(currentImageIndex)) {
                        memoryOk = true;
                        reloadPuzzle(needsUpdate);
                    } else {
                        memoryOk = false;
                        reloadPuzzle(needsUpdate);
                    }
                }

            }
        });
        loadThread2.start();

    }

    /**
     * This reports isInteractive.
     */
    public boolean isReady() {
        return isInteractive;
    }

    public boolean hasEnoughMemory(int imageCount) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long mem = Utils.getAvailableMemory(this.getContext());
        maxMemory = (maxMemory < mem) ? maxMemory : mem;
        // The long cast comes first so the product cannot overflow int. It assumes 4 bytes per
        // pixel: with maxBitmapSize 1024 and 3 images the need is 1024 × 1024 × 3 × 4 = 12,582,912
        // bytes.
        long needSize = (long) maxBitmapSize * maxBitmapSize * imageCount * 4L;
        // The budget is the smaller of the heap limit and the available memory, and only a quarter
        // of it may be used. The 12 MB example therefore needs a budget above about 48 MB.
        return maxMemory / 4L > needSize;
    }
}
