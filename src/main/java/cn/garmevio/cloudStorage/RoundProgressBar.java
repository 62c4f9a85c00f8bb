/*
 * Draws a circular progress view: a full background ring, then an arc from the top running
 * clockwise in proportion to progress over max, and optionally a centered "progress/ max" label.
 * Geometry comes from viewSize and strokeWidth, not from the measured size. setMax and
 * updateProgress keep 0 <= progress <= max and redraw only when a value changes.
 */
package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.UtilsIni;

/**
 * 带文字的进度
 */
public class RoundProgressBar extends View {
    protected int backgroundColor;
    protected int progressColor;
    protected int textColor;
    protected int textSize;
    protected Typeface typeface;
    protected int viewSize = 100;
    protected boolean showText = false;
    protected int strokeWidth = 0;
    private Paint paint;
    protected int progress;
    protected int max;
    private PaintFlagsDrawFilter drawFilter;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.max = 100;

        // init runs before the size is scaled below.
        ShareData.init(context);
        this.backgroundColor = 1291845631;
        this.progressColor = Color.WHITE;
        this.textColor = Color.WHITE;
        this.textSize = UtilsIni.getRealPixel(50);
        this.paint = new Paint();
        this.typeface = Typeface.createFromAsset(this.getContext().getAssets(), "Fonts/CODE Light.otf");
    }

    private void drawProgressRing(Canvas canvas) {
        int center = this.viewSize / 2;
        // The radius is pulled in by half the stroke so the stroke stays within viewSize: viewSize
        // 100 and stroke 10 give center 50 and radius 45, with the stroke from 40 to 50.
        int radius = center - this.strokeWidth / 2;
        this.paint.reset();
        this.paint.setColor(this.backgroundColor);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float)this.strokeWidth);
        canvas.drawCircle((float)center, (float)center, (float)radius, this.paint);
        Log.v("round", "center: " + center);
        Log.v("round", "radius: " + radius);
        Log.v("round", "m_progress: " + this.progress);
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setColor(this.progressColor);
        RectF rect = new RectF((float)(center - radius), (float)(center - radius), (float)(center + radius), (float)(center + radius));
        this.paint.setStyle(Paint.Style.STROKE);
        // a max of 0 draws an empty arc
        float sweep = this.max > 0 ? (float)(this.progress * 360 / this.max) : 0.0F;
        // The sweep uses integer math before the cast: progress 25 and max 100 give 90 degrees,
        // while progress 1 and max 400 give 0. The arc starts at -90, which is twelve o'clock.
        canvas.drawArc(rect, -90.0F, sweep, false, this.paint);
    }

    private void drawProgressText(Canvas canvas) {
        int center = this.viewSize / 2;
        this.paint.reset();
        this.paint.setStrokeWidth(0.0F);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize((float)this.textSize);
        String txt = this.progress + "/ " + this.max;
        float textWidth = this.paint.measureText(txt);
        // x centers the measured text; the baseline sits a third of the text size below center, 10
        // px for size 30, which brings the glyphs near the middle.
        canvas.drawText(String.valueOf(txt), (float)center - textWidth / 2.0F, (float)(center + this.textSize / 3), this.paint);
    }

    /**
     * Clamps into 0..max, so -5 becomes 0 and 150 with max 100 becomes 100, and invalidates only
     * when the stored value changes.
     */
    public synchronized void updateProgress(int progress, boolean isDot) {
        int _progress = progress;
        if(progress < 0) {
            _progress = 0;
        }

        if(_progress > this.max) {
            _progress = this.max;
        }

        if(_progress != this.progress) {
            this.progress = _progress;
            this.invalidate();
        }

    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter is made once and reused on every draw.
        if(this.drawFilter == null) {
            this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        }

        canvas.setDrawFilter(this.drawFilter);
        this.drawProgressRing(canvas);
        if(this.showText) {
            this.drawProgressText(canvas);
        }

    }

    /**
     * A negative max becomes 0, and a progress above the new max is pulled down to it: progress 80
     * with setMax(50) gives 50.
     */
    public synchronized void setMax(int max) {
        int _max = max;
        if(max < 0) {
            _max = 0;
        }

        if(_max != this.max) {
            this.max = _max;
            this.postInvalidate();
            if(this.progress > _max) {
                this.progress = _max;
            }

            this.invalidate();
        }

    }

    public synchronized void setProgress(int progress) {
        this.updateProgress(progress, false);
    }

    /**
     * These setters do not redraw; the new value shows at the next draw.
     */
    public void setStrockSize(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setViewSize(int viewSize) {
        this.viewSize = viewSize;
    }
}
