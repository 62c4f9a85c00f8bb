/*
 * Shows a hue ring and a centre disc in a dialog. Touching or dragging on the ring sets the disc
 * to the colour at the finger's angle. Pressing and then releasing on the disc reports that colour
 * to the listener made in onCreate, which passes it to the dialog's listener if one is set and
 * then dismisses the dialog. The disc starts with the colour given to the constructor.
 */
package cn.garmevio.graffiti;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog
{
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener listener;
    private int initialColor;

    private static class ColorPickerView extends View {
        private OnColorChangedListener listener;
        private Paint ringPaint;
        private Paint centerPaint;
        private final int[] colors;
        private boolean pressed;
        private boolean highlighted;
        private RectF ovalBounds = new RectF();

        ColorPickerView(Context context, OnColorChangedListener listener, int color) {
            super(context);
            this.listener = listener;

            // Seven gradient stops shared by the ring and colorAt; the first and last are equal,
            // so the ring has no seam at angle zero.
            colors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
                    0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
            };

            SweepGradient s = new SweepGradient(0, 0, colors, null);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(s);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(32);

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(color);
            centerPaint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // With a 32 px stroke the radius is 100 - 16 = 84, so the ring spans 68 to 100 from
            // the centre and fits inside the 200 px view.
            float r = 100 - ringPaint.getStrokeWidth()*0.5f;

            canvas.translate(100, 100);

            ovalBounds.set(-r, -r, r, r);
            canvas.drawOval(ovalBounds, ringPaint);

            canvas.drawCircle(0, 0, 32, centerPaint);

            // While the disc is held, an outline is drawn at radius 32 + 5 = 37. It is opaque when
            // the finger is over the disc and half transparent otherwise. The colour is restored
            // afterwards because setAlpha changed it.
            if (pressed) {
                int color = centerPaint.getColor();
                centerPaint.setStyle(Paint.Style.STROKE);

                if (highlighted) {
                    centerPaint.setAlpha(0xFF);
                } else {
                    centerPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0, 32 + centerPaint.getStrokeWidth(), centerPaint);

                centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(color);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(200, 200);
        }

        private int interpolate(int start, int end, float f) {
            // Rounds to the nearest integer; e.g. 255 to 0 at 0.5 gives 255 + round(-127.5) = 128.
            return start + Math.round(f * (end - start));
        }

        /**
         * Blends each ARGB channel between the two stops around position; e.g. 0.25 times 6 gives
         * 1.5, so stops 1 and 2 are mixed at t 0.5.
         */
        private int colorAt(int[] colors, float position) {
            if (position<=0) {
                return colors[0];
            }

            // Without this clamp, a position of 1 would read one past the last stop.
            if (position>=1) {
                return colors[colors.length-1];
            }

            float scaledPos = position * (colors.length-1);
            int leftColorIndex = (int) scaledPos;
            float t = scaledPos - leftColorIndex;

            int leftColor = colors[leftColorIndex];
            int rightColor = colors[leftColorIndex+1];

            int a = interpolate(Color.alpha(leftColor), Color.alpha(rightColor), t);
            int r = interpolate(Color.red(leftColor), Color.red(rightColor), t);
            int g = interpolate(Color.green(leftColor), Color.green(rightColor), t);
            int b = interpolate(Color.blue(leftColor), Color.blue(rightColor), t);

            return Color.argb(a, r, g, b);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Coordinates are relative to the view centre; inside means within the disc's 32 px
            // radius.
            float x = event.getX() - 100;
            float y = event.getY() - 100;
            boolean inside = Math.sqrt(x*x + y*y) <= 32;

            switch (event.getAction()) {
                // A press on the disc only highlights it. A press anywhere else falls through to
                // the move case with pressed false, so the colour is picked at once.
                case MotionEvent.ACTION_DOWN:
                    pressed = inside;
                    if (inside) {
                        highlighted = true;
                        invalidate();
                        break;
                    }
                    // pressed on the ring: pick the color right away
                case MotionEvent.ACTION_MOVE:
                    if (pressed) {
                        if (highlighted != inside) {
                            highlighted = inside;
                            invalidate();
                        }
                    } else {
                        // atan2 gives (-pi, pi]; dividing by 2 pi and adding 1 to negatives maps
                        // it to [0, 1). E.g. straight below the centre gives pi/2, so 0.25.
                        float angle = (float) Math.atan2(y, x);
                        float unit = angle/6.283185f;
                        if (unit<0) {
                            unit += 1;
                        }
                        centerPaint.setColor(colorAt(colors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The colour is committed only when the press both began and ended on the
                    // disc; releasing anywhere else commits nothing.
                    if (pressed) {
                        if (inside) {
                            listener.onColorChanged(centerPaint.getColor());
                        }
                        pressed = false;
                        invalidate();
                    }
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards the choice to the outer listener when one is set, and then closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (ColorPickerDialog.this.listener != null) {
                    ColorPickerDialog.this.listener.onColorChanged(color);
                }
                ColorPickerDialog.this.dismiss();
            }
        };

        setContentView(new ColorPickerView(getContext(), l, initialColor));
        setTitle("Pick a Color");
    }

    protected ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

}
