/*
 * Draws the star and A to Z as evenly spaced slots down a vertical bar and maps touches on the bar
 * to a letter. dispatchTouchEvent turns the touch height into an index, stores it in chosen,
 * reports each new letter to the listener and redraws. onDraw then draws that letter fully opaque
 * and the rest dimmed.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.utils.UtilsIni;

/**
 * @ClassName SideBar
 * @Description 国家列表右侧的字母索引栏，触摸时回调所在字母
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private OnTouchingLetterChangedListener listener;
    /**
     * A value of -1 means no letter is pressed.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextSize(UtilsIni.getRealPixel(22));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setAlpha(i == chosen ? 255 : 160);
            // Subtracting half of ascent plus descent centres the glyph on the slot. With a height
            // of 540 each slot is 20 high, and "A" (i = 1) centres at 30.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // E.g. y = 45 on a 540-high bar gives 45 / 540 * 27 = 2.25, truncated to 2, which is "B".
        // Touches below the bar give 27 or more and are ignored. The listener fires only when the
        // index changes, and UP or CANCEL just clears the highlight.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        return true;
    }
}
