/*
 * Shows an image file behind a square crop outline, lets the user pan it with one finger and
 * pinch-zoom it with two, and renders the part inside the square as a new bitmap. The first onDraw
 * starts a worker thread that decodes the file and calls layoutCrop, then posts a message so
 * imageReady is set and the listener notified on the handler's thread; setImage must therefore
 * precede the first draw, and layout must precede the end of decoding. Gestures update offsetX,
 * offsetY and zoom and rebuild matrix as scale-then-translate, the one matrix used for drawing and
 * by getClipBitmap.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.Utils;

import java.lang.reflect.Method;

public class ClipView extends View {
    private Paint maskPaint;
    private Paint borderPaint;
    private Paint imagePaint;
    private Paint dashPaint;
    /**
     * Side of the crop square in view pixels, 75% of the shorter view side; cropLeft and cropTop
     * center it in the view.
     */
    private int cropSize;

    private int cropLeft;

    private int cropTop;
    private Path cropPath;
    private Rect cropRect;

    /**
     * Current on-screen image size, imageWidth or imageHeight times zoom; startPinch uses it to
     * turn the finger midpoint into a fraction of the image.
     */
    private float bitmapScaledWidth, bitmapScaledHeight;

    private PorterDuffXfermode srcInMode;

    /**
     * Maps bitmap pixels to view pixels by postScale(zoom) then postTranslate(offsetX, offsetY),
     * so offsetX and offsetY are the image's top-left corner on screen.
     */
    private Matrix matrix;
    private Bitmap bitmap;
    private int viewWidth, viewHeight;
    private int layerFlags;

    private PaintFlagsDrawFilter drawFilter;

    private float downX, downY;

    final private int zeroBase = 0;
    private float scale = 1f; // 缩放比例
    private float zoom = 1.f;
    private float minScale = 1f, maxScale = 20f; // 最小与最大缩放比例

    private float offsetX = 0.f, offsetY = 0.f; // 图片绘制偏移值
    private float moveDeltaX = 0, moveDeltaY = 0;
    /**
     * Finger movement since the down event at the first drag move; later moves subtract it, so the
     * image stays put on that first move.
     */
    private float dragStartX, dragStartY;

    /**
     * Guards onDraw so the decode thread is started once for the life of the view.
     */
    private boolean decodeStarted = false;

    /** 图片位移量 */
    private float startOffsetX, startOffsetY;
    /** 图片宽高 */
    private int imageWidth, imageHeight;
    /** 开始捏合时的比例因子 */
    private float pinchStartScale;
    /** 初始的两指距离 */
    private double pinchStartDistance;
    /** 初始的图片宽度 */
    private float pinchStartWidth;
    /** 初始的图片高度 */
    private float pinchStartHeight;
    /** 初始双指位置相对于图片的位置比例 */
    private float pinchFocusRatioX, pinchFocusRatioY;

    private String imagePath;

    /**
     * touchingCrop gates all movement; it is set only when a finger goes down inside the crop
     * square and cleared when any finger lifts.
     */
    private boolean touchingCrop = false, dragging = false, pinching = false;

    /**
     * Largest bitmap side the drawing canvas reports, read by reflection; zero when unknown, which
     * loadBitmap treats as no limit.
     */
    private int maxBitmapWidth;
    private int maxBitmapHeight;

    /**
     * Set on the handler's thread; until true, nothing is drawn and touches never start a gesture.
     */
    private boolean imageReady = false;
    /**
     * Built with the no-argument constructor during view construction, so it runs on the looper of
     * the thread that creates the view; this carries decodeTask's result back to the drawing and
     * listener code.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                {
                    imageReady = true;
                    if(loadListener != null)
                    {
                        loadListener.onLoaded();
                    }

                    invalidate();
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    public ClipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaints();
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initPaints();
    }

    private void initPaints()
    {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(150);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(4);
        float[] fArray = {5,5,5,5};
        PathEffect myEffect = new DashPathEffect(fArray,1);
        dashPaint.setPathEffect(myEffect);

        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        layerFlags = Canvas.ALL_SAVE_FLAG;

        matrix = new Matrix();

        // Turns on anti-aliasing and bitmap filtering for every draw, smoothing the scaled image.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();

        // Decoding waits for the first draw because readMaxBitmapSize needs a live Canvas.
        if(!decodeStarted){
            decodeStarted = true;

            readMaxBitmapSize(canvas);

            new Thread(decodeTask).start();
        }

        if(imageReady)
        {
            canvas.setDrawFilter(drawFilter);

            imagePaint.reset();
            imagePaint.setAntiAlias(true);

            canvas.drawBitmap(bitmap, matrix, imagePaint);
            canvas.drawPath(cropPath, dashPaint);

            canvas.restore();

            super.onDraw(canvas);
        }
    }

    /**
     * Handles touches at dispatch time and always returns true, so this view consumes every event
     * it receives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        float currentX;
        float currentY;

        PLog.logVerbose("ClipView","X==>"+x);
        PLog.logVerbose("ClipView","Y==>"+y);

        switch (action)
        {
            // No break: ACTION_DOWN falls into ACTION_POINTER_DOWN. A second finger also resets
            // dragging and pinching, so each pointer change starts a new baseline. The hit test
            // uses the first pointer's position, not the new finger's.
            case MotionEvent.ACTION_DOWN:
                PLog.logVerbose("ClipView","MotionEvent==>ACTION_DOWN");
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isInsideCrop(x, y))
                {
                    touchingCrop = true;
                    downX = event.getX();
                    downY = event.getY();

                    dragging = false;
                    pinching = false;

                    PLog.logVerbose("ClipView","downX==>"+downX);
                    PLog.logVerbose("ClipView","downY==>"+downY);

                }
                break;

            // Falls through, so lifting any finger ends the gesture and clears touchingCrop; the
            // remaining finger moves nothing until a new down lands inside the square.
            case MotionEvent.ACTION_UP:
                PLog.logVerbose("ClipView","MotionEvent.ACTION_UP");
            case MotionEvent.ACTION_POINTER_UP:
                PLog.logVerbose("ClipView","MotionEvent.ACTION_POINTER_UP");
                dragging = false;
                pinching = false;
                touchingCrop = false;

                // Only the left and top edges are limited: the image's top-left may not sit right
                // of or below the square's. With cropLeft 90, an offsetX of 150 becomes 90, while
                // -300 is kept.
                if (offsetX > cropLeft) {
                    offsetX = cropLeft;
                }

                if (offsetY > cropTop) {
                    offsetY = cropTop;
                }

                matrix.reset();
                matrix.postScale(zoom, zoom);
                matrix.postTranslate(offsetX, offsetY);

                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchingCrop)
                {
                    currentX = event.getX();
                    currentY = event.getY();
                    PLog.logVerbose("ClipView","currentX==>"+currentX);
                    PLog.logVerbose("ClipView","currentY==>"+currentY);

                    if (event.getPointerCount() == 1)
                    {
                        // The offset applied is this delta minus the delta recorded at the first
                        // move, added to the offset held at that moment. Down at x 100, first move
                        // at 104, next at 130: dx is 26.
                        moveDeltaX = currentX - downX;
                        moveDeltaY = currentY - downY;

                        PLog.logVerbose("ClipView","disX==>"+(moveDeltaX));
                        PLog.logVerbose("ClipView","disY==>"+(moveDeltaY));

                        // If we're not expecting a drag, start one.
                        if (!dragging) {
                            // Record the start x/y for this potential drag
                            dragging = true;
                            dragStartX = moveDeltaX;
                            dragStartY = moveDeltaY;
                            startOffsetX = offsetX;
                            startOffsetY = offsetY;
                            PLog.logVerbose("ClipView","preStartX==>"+startOffsetX);
                            PLog.logVerbose("ClipView","preStartY==>"+startOffsetY);

                        } // Otherwise, calculate delta for translation
                        else {
                            matrix.reset();

                            float dx = moveDeltaX - dragStartX;
                            float dy = moveDeltaY - dragStartY;
                            offsetX = dx + startOffsetX;
                            offsetY = dy + startOffsetY;

                            matrix.postScale(zoom, zoom);
                            matrix.postTranslate(offsetX, offsetY);
                            invalidate();
                        }

                    } else if (event.getPointerCount() == 2)
                    {
                        float x1 = (int) event.getX(0);
                        float y1 = (int) event.getY(0);
                        float x2 = (int) event.getX(1);
                        float y2 = (int) event.getY(1);

                        float spanX = Math.abs(x1 - x2);
                        float spanY = Math.abs(y1 - y2);
                        double length = getPinchDistance(event);

                        if (!pinching) {
                            pinching = true;
                            startPinch(x1, x2, y1, y2, spanX, spanY, length);
                        }
                        // 计算缩放值
                        else {
                            // Zoom is relative to the pinch start, so fingers twice as far apart
                            // double pinchStartScale, then clamped to minScale..maxScale.
                            scale = (float) (length / pinchStartDistance);
                            zoom = pinchStartScale * scale;
                            if (zoom > maxScale) {
                                zoom = maxScale;
                            } else if (zoom < minScale) {
                                zoom = minScale;
                            }
                            float bitmapHeight = imageHeight * zoom;
                            float bitmapWidth = imageWidth * zoom;

                            bitmapScaledHeight = bitmapHeight;
                            bitmapScaledWidth = bitmapWidth;

                            // 因缩放的时候双指的坐标值是以图片作为基准进行位移，因此这里先要算出之前的双指所在的坐标点距离图片边界的距离值，
                            // 根据此距离比例因子和当前的图片大小来算出在新的图片尺寸下之前双指所在的坐标点对应的位置，使缩放平顺
                            offsetX = startOffsetX + (int) ((pinchStartWidth - bitmapWidth) * pinchFocusRatioX);
                            // With a start width of 1000, a focus ratio of 0.5 and a new width of
                            // 2000, offsetX moves 500 left, keeping the point under the fingers'
                            // midpoint in place.
                            offsetY = startOffsetY + (int) ((pinchStartHeight - bitmapHeight) * pinchFocusRatioY);

                            matrix.reset();
                            matrix.postScale(zoom, zoom);
                            matrix.postTranslate(offsetX, offsetY);
                            invalidate();
                        }
                    }

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * Hit-tests the crop square; false until the image is ready and layoutCrop has built the
     * square.
     */
    private boolean isInsideCrop(int x, int y)
    {
        if (!imageReady || cropRect == null || cropPath == null) return false;

        Region region = new Region();
        region.set(cropRect);
        region.setPath(cropPath, region);

        boolean result = region.contains(x, y);

        return result;
    }

    /**
     * 开始捏合
     */
    private void startPinch(float x1, float x2, float y1, float y2, float interalX, float interalY, double length) {
        // Records the pinch baseline: offsets, zoom, on-screen size and finger distance at this
        // moment, plus where the fingers' midpoint falls across the image as fractions of its
        // width and height. The locals offsetX and offsetY shadow the fields.
        startOffsetX = offsetX;
        startOffsetY = offsetY;
        // 取出两指落点的Y坐标最小值
        float offsetY = y1 < y2 ? y1 : y2;
        // 取出两指落点的X坐标最小值
        float offsetX =  x1 < x2 ? x1 : x2;
        offsetX += interalX / 2;
        offsetY += interalY / 2;
        offsetX -= startOffsetX;
        offsetY -= startOffsetY;
        // A midpoint at x 400 on an image at offsetX 100 and 600 wide gives ratio 0.5; values
        // outside 0..1 mean the midpoint is off the image.
        pinchFocusRatioX = offsetX / bitmapScaledWidth;
        pinchFocusRatioY = offsetY / bitmapScaledHeight;
        pinchStartDistance = length;
        pinchStartScale = zoom;
        pinchStartHeight = bitmapScaledHeight;
        pinchStartWidth = bitmapScaledWidth;
    }

    /**
     * Only stores the path; decodeTask reads it once, when the first draw starts decoding, so a
     * later call does not change the image shown.
     */
    public void setImage(String path)
    {
        imagePath = path;
    }

    /**
     * The part of the image inside the crop square, at its on-screen size. Null until the image
     * is ready.
     */
    public Bitmap getClipBitmap()
    {
        if (!imageReady || bitmap == null) return null;
        Bitmap out = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifts drawing so the square's top-left lands at the output origin, then draws through
        // the on-screen matrix so the result matches what the user sees.
        canvas.translate(-cropLeft, -cropTop);
        canvas.drawBitmap(bitmap, matrix, imagePaint);
        return out;
    }

    /**
     * Runs on the decode thread. Fits the image so its shorter side exactly spans the crop square,
     * centers it and sets zoom limits. View 720x1280 and image 1000x2000: cropSize 540, cropLeft
     * 90, cropTop 370, zoom 0.54, image 540x1080 at offset (90, 100), maxScale 3.24.
     */
    private void layoutCrop()
    {
        // If no layout has happened yet, nothing here is set up and the square stays undefined.
        if (viewHeight == 0) return;

        bitmapScaledHeight = bitmap.getHeight();
        bitmapScaledWidth = bitmap.getWidth();
        imageWidth = (int) bitmapScaledWidth;
        imageHeight = (int) bitmapScaledHeight;

        final int viewLength = viewWidth < viewHeight ? viewWidth : viewHeight;

        cropSize = (int) (viewLength * 0.75f);

        float ratio = 0;
        int cropWidth = 0;
        int cropHeight = 0;
        // cropWidth is the on-screen image width that makes the shorter side equal cropSize: for
        // 2000x1000, ratio 2 gives cropHeight 540 and cropWidth 1080, so zoom is 1080/2000 = 0.54.
        ratio = bitmap.getWidth() / (float) bitmap.getHeight();
        if(ratio < 1){
            cropWidth = cropSize;
            cropHeight = (int) (cropWidth/ratio);
        }
        else {
            cropHeight = cropSize;
            cropWidth = (int) (cropHeight*ratio);
        }

        cropLeft = (viewWidth - cropSize) / 2;
        cropTop = (viewHeight - cropSize) / 2;

        cropPath = new Path();
        cropPath.moveTo(cropLeft, cropTop);
        cropPath.lineTo(cropLeft + cropSize, cropTop);
        cropPath.lineTo(cropLeft + cropSize, cropTop + cropSize);
        cropPath.lineTo(cropLeft, cropTop + cropSize);
        cropPath.lineTo(cropLeft, cropTop);

        cropRect = new Rect(cropLeft, cropTop, cropLeft + cropSize, cropTop + cropSize);

        float scaleMin = cropWidth  / (float) bitmap.getWidth();
        minScale = scaleMin;
        zoom = scaleMin;
        bitmapScaledHeight = imageHeight * zoom;
        bitmapScaledWidth = imageWidth * zoom;
        offsetY = (viewHeight - bitmapScaledHeight)/2;
        offsetX = viewWidth /2 - bitmapScaledWidth/2;

        maxScale = minScale * 6;
        matrix.reset();
        matrix.postScale(zoom, zoom);
        matrix.postTranslate(offsetX, offsetY);
    }

    /**
     * 返回两指距离
     */
    private double getPinchDistance(MotionEvent event) {
        float offsetX = Math.abs(event.getX(0) - event.getX(1));
        float offsetY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    /**
     * Only records the size; layoutCrop reads it later on the decode thread and does not rerun on
     * later layouts.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Calls the Canvas methods getMaximumBitmapHeight and getMaximumBitmapWidth by name; if any
     * lookup or call fails, the exception is swallowed and both limits keep their earlier value,
     * zero on first use.
     */
    private void readMaxBitmapSize(Canvas canvas){
        try
        {
            Method methodH = Canvas.class.getMethod("getMaximumBitmapHeight");
            Method methodW = Canvas.class.getMethod("getMaximumBitmapWidth");

            int h = 0;
            int w = 0;
            Object o;
            if(methodH != null)
            {
                o = methodH.invoke(canvas);
                if(o != null)
                {
                    h = (int)o;
                }
            }

            if(methodW != null)
            {
                o = methodW.invoke(canvas);
                if(o != null)
                {
                    w = (int)o;
                }
            }
            maxBitmapWidth = w;
            maxBitmapHeight = h;
        }
        catch(Exception e)
        {}
    }

    /**
     * Decodes path downsampled to fit a memory budget and the canvas limit, then applies the EXIF
     * rotation for JPEG or unknown types; returns null if decoding fails.
     */
    public Bitmap loadBitmap(String path, float memFrac)
    {
        // Side of a square that fits memFrac of the heap at 4 bytes per pixel, halved. A 256 MiB
        // heap with memFrac 0.4 gives about 26.8 million pixels, square root about 5181, halved to
        // 2590.
        int maxSize = (int)(Math.sqrt((int)(Runtime.getRuntime().maxMemory() * memFrac) / 4) / 2);
        int maxside = maxBitmapWidth;

        if (maxside > maxBitmapHeight) maxside = maxBitmapHeight;

        if (maxside > 0 && maxSize > maxside) maxSize = maxside;

        System.out.println("maxSize:" + maxSize);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;

        int size = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
        // Integer division of the longer side by the budget: a 6000-pixel photo with maxSize 2590
        // gives 2, and anything shorter than 2590 gives 0, raised to 1.
        opts.inSampleSize = size / maxSize;
        if (opts.inSampleSize == 0) opts.inSampleSize = 1;

        Bitmap bmp = null;

        // Up to three decode attempts, each OutOfMemoryError raising the sample size by one.
        for (int i = 0; i < 3; i ++)
        {
            try
            {
                bmp = BitmapFactory.decodeFile(path, opts);
                break;
            }
            catch (OutOfMemoryError e)
            {
                opts.inSampleSize ++;
            }
        }

        if (bmp != null)
        {
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            System.out.println("bitmap width:" + w);
            System.out.println("bitmap height:" + h);

            // When the canvas limit is known and still exceeded, rescales through
            // Utils.scaleBitmap, halving the target side after each OutOfMemoryError.
            if (maxside > 0)
            {
                int longSide = w > h ? w : h;
                if (longSide > maxside)
                {
                    for (int i = 0; i < 3; i ++)
                    {
                        try
                        {
                            bmp = Utils.scaleBitmap(bmp, maxside);
                        }
                        catch(OutOfMemoryError e)
                        {
                            maxside = maxside / 2;
                        }
                    }
                }
            }
        }

        // The bounds pass filled outMimeType; rotation is applied only to JPEG or unknown types,
        // and the unrotated bitmap is recycled.
        if (bmp != null && (opts.outMimeType == null || opts.outMimeType.equals("image/jpeg")))
        {
            int rota = Utils.getExifRotation(path);
            if (rota != 0)
            {
                android.graphics.Matrix m = new android.graphics.Matrix();
                m.setRotate(rota);
                Bitmap obmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
                bmp.recycle();
                bmp = obmp;
            }
        }

        return(bmp);
    }

    /**
     * Runs on the worker thread started by onDraw. If decoding yields null it returns without
     * posting, so imageReady stays false and the view shows nothing.
     */
    private Runnable decodeTask = new Runnable()
    {

        @Override
        public void run()
        {
            bitmap = loadBitmap(imagePath, 0.4f);

            if (bitmap == null) return;

            layoutCrop();

            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Called on the handler's thread once the image is ready, just before a redraw is requested.
     */
    public static interface OnLoadFinished
    {
        void onLoaded();
    }

    private OnLoadFinished loadListener;

    public void setOnBitmapLoadFinishedListener(OnLoadFinished listener)
    {
        loadListener = listener;
    }

}
