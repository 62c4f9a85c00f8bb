/*
 * Shows one image in a view, either a static bitmap or an animated GIF, and lets the user pan and
 * pinch-zoom static images. setImageSource picks the path: a file path is probed for its MIME type
 * and decoded either into a Movie or into a bitmap held by a ShapeEx, while a Bitmap source is
 * wrapped directly. fitShapeToSize then derives the default, minimum and maximum scales from the
 * view size. Touch callbacks move or scale the shape, and onTouchUp computes a snapped scale and
 * position that the TweenLite animates across repeated onDraw calls; GIFs redraw continuously from
 * the uptime clock, and releaseImage drops all image state.
 */
package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.transitions.TweenLite;
import cn.garmevio.utils.ImageUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SimplePreviewV2 extends BaseViewV3
{
    private final String TAG = "SimplePreviewV2";

    public static final int SCALE_MODE_1 = 1;//完全显示，只缩小不放大
    public static final int SCALE_MODE_2 = 2;//完全显示，可放大可缩小
    public static final int SCALE_MODE_3 = 3;//铺满视图

    /**
     * animFrames is passed to the tween's setEase and animDuration to its setRangeDuration
     * whenever onTouchUp starts a snap-back animation.
     */
    public int animFrames = 18;
    public int animDuration = 400;
    /**
     * Margin in px that is subtracted twice from each view dimension, both when fitting and when
     * snapping after a touch.
     */
    public int defSpaceSize = 5;
    /**
     * Used as a left-shift count, so the maximum scale lets the image reach the view size times
     * 2^defMaxSize; 1 allows double, 0 allows the view size.
     */
    public int defMaxSize = 1;

    public boolean gifAsJpgOrPng = false;
    private ImageLoader imageLoader;

    public Object source;
    protected ShapeEx shape;
    protected Movie movie;
    /**
     * Zero means the GIF clock has not started; onDraw sets it on the first drawn frame and
     * releaseImage resets it.
     */
    protected long gifStartTime;

    /**
     * startX/startY/startScale hold the shape state when a snap animation starts, and the deltas
     * hold the distance to the target; onDraw applies start + delta * tween value.
     */
    protected int scaleMode;
    protected float startX;
    protected float startY;
    protected float startScale;
    protected float deltaX;
    protected float deltaY;
    protected float deltaScale;
    protected TweenLite tween;
    /**
     * True from a finger going down until onTouchUp; while set, onDraw does not apply tween
     * progress, so dragging and animation never fight.
     */
    protected boolean touching;

    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    protected Paint paint = new Paint();
    protected Matrix matrix = new Matrix();

    private Context context;

    public SimplePreviewV2(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public SimplePreviewV2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public int getDef_space_size() {
        return defSpaceSize;
    }

    /**
     * 默认为5,单位px,边界预留空间
     * 如果不想要预留空间可使用setDef_space_size(0);
     */
    public void setDef_space_size(int def_space_size) {
        this.defSpaceSize = def_space_size;
    }

    public int getDef_max_size() {
        return defMaxSize;
    }

    /**
     * 默认为1,单位为2的指数倍数，图片可该边边界的放大倍数。
     * 如果不想让图片被放大，可使用setDef_max_size(0);
     */
    public void setDef_max_size(int defMaxSize) {
        this.defMaxSize = defMaxSize;
    }

    // 初始化
    @Override
    protected void init()
    {
        // Mode 2 is the default, so a fitted image can later be enlarged as well as shrunk.
        setScaleMode(SCALE_MODE_2);
        tween = new TweenLite();
        touchEnabled = true;
        PLog.logDebug(TAG, "mContext: " + context);
        if (context != null) {
            imageLoader = ImageLoader.getInstance();
            final ImageLoaderConfiguration config = ImageLoaderConfig.getLoaderConfig(context);
            imageLoader.init(config);
        }
    }

    /**
     * 是否将gif作为jpg或png类型处理，不设置默认为gif
     * 为true时将gif作为jpg或png类型处理，图片显示静止图
     * 为false时作为gif类型处理
     */
    public void setGifAsJpgOrPng(boolean asJpgOrPng) {
        this.gifAsJpgOrPng = asJpgOrPng;
    }

    // 设置图片,图片地址。
    public void setImageSource(Object source) {
        // A null source is ignored and the current image stays.
        if(source != null) {
            this.source = source;
            if(source instanceof String) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if(opts != null) {
                    opts.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the header is read, which fills outMimeType
                    // without allocating pixels.
                    BitmapFactory.decodeFile((String) source, opts);
                    // When the type cannot be read, nothing is decoded, although source is already
                    // stored and the view is still invalidated.
                    if(opts.outMimeType != null && !opts.outMimeType.equals("")) {
                        if(!gifAsJpgOrPng && opts.outMimeType.equals("image/gif")) {
                            //gif
                            CommonUtils.prepareForMovie(this);
                            try {
                                InputStream is = new FileInputStream((String) source);
                                // The whole file is read into memory because Movie.decodeByteArray
                                // takes an array; on any failure movie keeps its previous value.
                                final byte[] bytes = readStream(is);
                                is.close();
                                int len = bytes.length;
                                movie = Movie.decodeByteArray(bytes, 0, len);
                            } catch(Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            //jpg, png
                            CommonUtils.prepareForBitmap(this);
                            shape = new ShapeEx();

                            // The EXIF rotation is passed both to the sampled decode and to
                            // cropAndRotateBitmap.
                            int rotation = Utils.getExifRotation((String) source);
                            Bitmap bmp = MakeBmpV2.decodeSampledBitmap(getContext(), source, rotation, -1f, -1, -1, Bitmap.Config.ARGB_8888);
                            shape.bmp = MakeBmp.cropAndRotateBitmap(bmp, -1, -1, -1f, rotation, Bitmap.Config.ARGB_8888);

                            // The bitmap returned by decodeSampledBitmap is recycled once the
                            // processed result has been stored in the shape.
                            if(bmp != null && !bmp.isRecycled()){
                                bmp.recycle();
                            }
                            if(shape.bmp != null) {
                                shape.width = shape.bmp.getWidth();
                                shape.height = shape.bmp.getHeight();
                            }
                            // Centring the pivot makes onDraw scale and rotate the image around
                            // its own middle.
                            shape.pivotX = shape.width / 2.0f;
                            shape.pivotY = shape.height / 2.0f;
                            if(this != null) {
                                // Before layout getWidth and getHeight return 0, so nothing is
                                // fitted here and onSizeChanged does the fitting later.
                                fitShapeToSize(this.getWidth(), this.getHeight());
                            }
                        }
                    }
                }
            } else if(source instanceof Bitmap) {
                CommonUtils.prepareForBitmap(this);
                shape = new ShapeEx();
                // The caller's bitmap is used as is; releaseImage compares source with shape.bmp
                // so that it does not recycle this bitmap.
                shape.bmp = (Bitmap) source;
                shape.width = shape.bmp.getWidth();
                shape.height = shape.bmp.getHeight();
                shape.pivotX = shape.width / 2.0f;
                shape.pivotY = shape.height / 2.0f;
                fitShapeToSize(this.getWidth(), this.getHeight());
            } else if(source instanceof Integer) {
            }
            invalidate();
        }

    }

    // 设置预览模式,可设置预览图片在相应长宽下的范围
    public void setScaleMode(int mode)
    {
        // An unknown mode is ignored and the previous mode is kept.
        switch(mode) {
            case SCALE_MODE_1:
            case SCALE_MODE_2:
            case SCALE_MODE_3:
                scaleMode = mode;
                break;
        }
    }

    // 适应视图大小
    protected void fitShapeToSize(int w, int h)
    {
        // Example: view 1080x1920, image 2000x1000, margin 5 gives sw = 1070/2000 = 0.535 and sh =
        // 1910/1000 = 1.91; modes 1 and 2 use 0.535 (whole image visible), mode 3 uses 1.91 (view
        // filled).
        if (w > 0 && h > 0)
        {
            if (shape != null) {
                // Places the shape so that its pivot, the image centre, sits at the view centre.
                shape.x = w / 2.0f - shape.pivotX;
                shape.y = h / 2.0f - shape.pivotY;

                float sw = (float)(w - (defSpaceSize * 2)) / shape.width;
                float sh = (float)(h - (defSpaceSize * 2)) / shape.height;

                if (scaleMode == SCALE_MODE_3) {
                    shape.defaultScale = (sw > sh) ? sw: sh;
                } else {
                    shape.defaultScale = (sw > sh) ? sh: sw;
                    if (scaleMode == SCALE_MODE_1 && shape.defaultScale > 1.0f) {
                        shape.defaultScale = 1.0f;
                    }
                }

                shape.scaleX = shape.defaultScale;
                shape.scaleY = shape.defaultScale;
                shape.minScale = shape.defaultScale;

                // With defMaxSize 1 in the example above, sw = 2160/2000 = 1.08 and sh = 3840/1000
                // = 3.84, so maxScale is 3.84.
                sw = (float)(w << defMaxSize) / shape.width;
                sh = (float)(h << defMaxSize) / shape.height;
                shape.maxScale = (sw > sh) ? sw: sh;
                // Keeping maxScale at least 1 always allows zooming to the image's native size.
                if (shape.maxScale < 1.0f) {
                    shape.maxScale = 1.0f;
                }
                // In fill mode the required scale can exceed the zoom limit, so all scale values
                // are pulled down to maxScale.
                if (scaleMode == SCALE_MODE_3 && shape.defaultScale > shape.maxScale) {
                    shape.defaultScale = shape.maxScale;
                    shape.scaleX = shape.maxScale;
                    shape.scaleY = shape.maxScale;
                    shape.minScale = shape.maxScale;
                }
            }
        }
    }

    /**
     * 从inputStream中获取字节流
     */
    private static byte[] readStream(InputStream inStream) {
        // Reads in 1024-byte chunks until read returns -1; after an exception it returns the bytes
        // read so far, and closing the stream is left to the caller.
        ByteArrayOutputStream bops = new ByteArrayOutputStream(1024);
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inStream.read(data)) >= 0) {
                bops.write(data, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bops.toByteArray();
    }

    // 跟随触控缩放
    protected void zoomByPointers(ShapeEx shape, float x0, float y0, float x1, float y1)
    {
        // The scale factor is the current finger distance over initialDistance from setPinchBase:
        // fingers 200 px apart at the start and 300 px now give 1.5 times startScaleX.
        float dist = ImageUtils.hypot(x0 - x1, y0 - y1);
        float offX = 0;
        float offY = 0;
        // At 10 px or less the scale is left unchanged and only the midpoint translation is
        // applied.
        if (dist > 10f)
        {
            // The new scale is the start scale times the ratio of distances.
            float scale_val = dist / initialDistance;

            // Scaling happens around the pivot, so the pivot is shifted by its offset from the
            // pinch start point times (scale - 1); this keeps the point under the fingers in
            // place.
            offX = (shapeStartX + shape.pivotX - dragStartX) * (scale_val - 1);
            offY = (shapeStartY + shape.pivotY - dragStartY) * (scale_val - 1);

            shape.scaleX = startScaleX * scale_val;
            shape.scaleY = shape.scaleX;
        }

        shape.x = offX + (((x0 + x1) / 2 - dragStartX) + shapeStartX);
        shape.y = offY + (((y0 + y1) / 2 - dragStartY) + shapeStartY);

    }

    // 手指触控开始事件
    @Override
    protected void onTouchDown(MotionEvent ev)
    {
        touching = true;
        if (shape != null)
        {
            // Finishes any running snap animation before the new drag base is recorded.
            tween.complete();

            saveDragStart(shape, downX, downY);

            invalidate();
        }
    }

    // 手指触控移动事件
    @Override
    protected void onTouchMove(MotionEvent ev)
    {
        if (touching && shape != null)
        {
            moveShape(shape, ev.getX(), ev.getY());
            invalidate();
        }
    }

    // 手指触控结束事件
    @Override
    protected void onTouchUp(MotionEvent ev)
    {
        if (touching && shape != null)
        {
            // Target scale: above maxScale is clamped to maxScale, between defaultScale and
            // maxScale it is kept, and at or below defaultScale it returns to minScale.
            float sx;
            if (shape.scaleX > shape.maxScale) {
                sx = shape.maxScale;
            } else if(shape.scaleX > shape.defaultScale) {
                sx = shape.scaleX;
            } else {
                sx = shape.minScale;
            }
            float sw = shape.width * sx;
            float end_x = 0;
            // When the scaled width exceeds the usable width, the image centre must stay between
            // right and left so that no gap opens at an edge: view 1080, margin 5, scaled width
            // 2000 gives a range of 75 to 1005; a narrower image is centred.
            if(sw > (getWidth() - (defSpaceSize * 2))) {
                float right = getWidth() - defSpaceSize - (sw / 2f);
                float left = defSpaceSize + (sw / 2f);

                if (shape.x + shape.pivotX < right) {
                    end_x = right - shape.pivotX;
                } else if (shape.x + shape.pivotX > left) {
                    end_x = left - shape.pivotX;
                } else {
                    end_x = shape.x;
                }
            } else {
                end_x = getWidth() / 2.0f - shape.pivotX;
            }
            float sh = shape.height * sx;
            float end_y = 0;
            if(sh > (getHeight() - (defSpaceSize * 2))) {
                float bottom = getHeight() - defSpaceSize - (sh / 2f);
                float top = defSpaceSize + (sh / 2f);

                if (shape.y + shape.pivotY < bottom) {
                    end_y = bottom - shape.pivotY;
                } else if (shape.y + shape.pivotY > top) {
                    end_y = top - shape.pivotY;
                } else {
                    end_y = shape.y;
                }
            } else {
                end_y = getHeight() / 2.0f - shape.pivotY;
            }
            // Snaps directly when the target is within 0.1 in scale and 5 px in position;
            // otherwise an animation is started.
            if (Math.abs(shape.scaleX - sx) > 0.1 || Math.abs(shape.x - end_x) > 5 || Math.abs(shape.y - end_y) > 5)
            {
                startX = shape.x;
                startY = shape.y;
                startScale = shape.scaleX;
                deltaScale = sx - shape.scaleX;
                deltaX = end_x - shape.x;
                deltaY = end_y - shape.y;
                // The tween runs from 0 to 1, and onDraw uses its value as the interpolation
                // factor.
                tween.setRangeDuration(0.0f, 1.0f, animDuration);
                tween.setEase(animFrames);
            }
            else {
                shape.x = end_x;
                shape.y = end_y;
                shape.scaleX = sx;
                shape.scaleY = sx;
            }

            invalidate();
        }
        touching = false;
    }

    // 设置缩放基点
    protected void setPinchBase(ShapeEx shape, float x0, float y0, float x1, float y1)
    {
        // The drag base is the midpoint between the two fingers, so zoomByPointers translates
        // relative to that midpoint.
        saveDragStart(shape, (x0 + x1) / 2, (y0 + y1) / 2);

        initialDistance = ImageUtils.hypot(x0 - x1, y0 - y1);
        startScaleX = shape.scaleX;
        startScaleY = shape.scaleY;
    }

    // 第二手指触控开始
    @Override
    protected void onSecondPointerDown(MotionEvent ev)
    {
        // A second finger also counts as touching, so onDraw will not apply tween progress while a
        // pinch is in progress.
        touching = true;
        if (shape != null)
        {
            tween.complete();
            setPinchBase(shape, pointer0X, pointer0Y, pointer1X, pointer1Y);
            invalidate();
        }
    }

    // 第二手指触控移动事件
    @Override
    protected void onSecondPointerMove(MotionEvent ev)
    {
        if (touching && shape != null)
        {
            zoomByPointers(shape, ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
            invalidate();
        }
    }

    // 第二手指离开
    @Override
    protected void onSecondPointerUp(MotionEvent ev)
    {
        if (touching && shape != null)
        {
            if (ev.getPointerCount() == 2)
            {
                // When one of two fingers lifts, the other finger becomes the new single-finger
                // drag base, so onTouchMove continues without a jump.
                int idx = (ev.getActionIndex() == 0)? 1: 0;
                downX = ev.getX(idx);
                downY = ev.getY(idx);

                saveDragStart(shape, downX, downY);

                invalidate();
            }
            else if (ev.getPointerCount() > 2)
            {
                // With three or more fingers, the first two pointers other than the lifted one
                // form the new pinch: lifting index 0 uses 1 and 2, lifting index 1 uses 0 and 2,
                // any other uses 0 and 1.
                int idx0 = 0;
                int idx1 = 1;
                if (ev.getActionIndex() == 0)
                {
                    idx0 = 1;
                    idx1 = 2;
                }
                else if (ev.getActionIndex() == 1)
                {
                    idx1 = 2;
                }

                pointer0X = ev.getX(idx0);
                pointer0Y = ev.getY(idx0);
                pointer1X = ev.getX(idx1);
                pointer1Y = ev.getY(idx1);

                setPinchBase(shape, pointer0X, pointer0Y, pointer1X, pointer1Y);

                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(shape != null) {
            // The matrix translates the bitmap to shape.x/y, then scales and rotates it around the
            // pivot's position in view coordinates.
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            matrix.reset();
            matrix.postTranslate(shape.x, shape.y);
            matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.pivotX, shape.y + shape.pivotY);
            matrix.postRotate(shape.degree, shape.x + shape.pivotX, shape.y + shape.pivotY);
            if(shape.bmp != null && !shape.bmp.isRecycled()) {
                canvas.drawBitmap(shape.bmp, matrix, paint);
            }
            canvas.restore();
            // Tween progress is applied after this frame is drawn and invalidate requests the next
            // frame, so each frame shows the values from the previous step.
            if (!touching && !tween.isFinished())
            {
                float factor = tween.getValue();

                shape.scaleX = startScale + deltaScale * factor;
                shape.scaleY = shape.scaleX;

                shape.x = startX + deltaX * factor;
                shape.y = startY + deltaY * factor;

                invalidate();
            }
        } else {
            if(movie != null) {
                float width = getWidth();
                float height = getHeight();
                if (width <= 0.0F || height <= 0.0F)
                    return;

                canvas.save();
                canvas.setDrawFilter(drawFilter);
                long now = SystemClock.uptimeMillis();
                // The GIF timeline is measured from the first drawn frame, and the elapsed time
                // loops by taking it modulo the duration.
                if (gifStartTime == 0L) {
                    gifStartTime = now;
                }
                int duration = movie.duration();
                // Movie.duration can return 0; using 1000 instead keeps the modulo from dividing
                // by zero.
                if (duration == 0) {
                    duration = 1000;
                }
                int relTime = (int)((now - gifStartTime) % duration);
                movie.setTime(relTime);

                // Mode 2 always fits the GIF to the view, including enlarging it; other modes
                // scale only when the GIF is larger than the view. Example: a 400x300 GIF in a
                // 1080x1920 view in mode 2 gives min(2.7, 6.4) = 2.7.
                if(scaleMode == SCALE_MODE_2 || width < movie.width() || height < movie.height()) {
                    float scaleW = width / movie.width();
                    float scaleH = height / movie.height();
                    float scale = (scaleW < scaleH) ? scaleW : scaleH;
                    //等比适应视图大小
                    canvas.scale(scale, scale, width / 2.0f, height / 2.0f);
                }

                // Centres the GIF at native size; the canvas scale above, taken around the view
                // centre, keeps it centred after scaling.
                float cx = (width - movie.width()) / 2.0F;
                float cy = (height - movie.height()) / 2.0F;
                movie.draw(canvas, cx, cy);
                canvas.restore();

                // Invalidating on every frame keeps the GIF animating for as long as a movie is
                // set.
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Refitting on every size change resets any user zoom and pan to the default fit.
        fitShapeToSize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void releaseImage() {
        long memory = Utils.getAvailableMemory(context);
        String memoryStr = memory / 1024 / 1024 + " M ";

        // Only a bitmap the view decoded itself is recycled; a Bitmap passed in as the source is
        // the same object as shape.bmp and is left to the caller.
        if(shape != null && shape.bmp != null && source != shape.bmp) {
            if(shape.bmp != null && !shape.bmp.isRecycled()) {
                shape.bmp.recycle();
                PLog.logDebug("recycleBmb2", "m_img.m_bmp.recycle();");
            }
            shape.bmp = null;
            String filename = "";
            if(source instanceof String) {
                filename = (String) source;
            }
            PLog.logDebug("recycleBmb2", "回收页面SimplePreviewV2 " + filename);
            PLog.logDebug("viewpage", "回收页面SimplePreviewV2 " + filename);
        }
        // Clearing gifStartTime makes the next GIF start from its first frame.
        source = null;
        shape = null;
        movie = null;
        gifStartTime = 0;
    }
}
