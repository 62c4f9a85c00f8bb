/*
 * Turns an EditText's right compound drawable into a clear button. The drawable is captured once
 * at construction and hidden, then shown only while the field has focus and holds text. The focus
 * and text callbacks toggle it by swapping the right drawable in or out, and a touch released over
 * its horizontal span empties the field.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {
    /**
     * Null when no right drawable was given in XML; then no listeners are registered and the field
     * behaves as a plain EditText.
     */
    private Drawable clearIcon;// 因为我们不能直接给EditText设置一个带点击事件的Drawable，所有我们需要为这个Drawable
                               // 绑定事件
    private boolean hasFocus;// 是否获得焦点

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passes the platform's default EditText style so XML-inflated instances look like
        // ordinary edit fields.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获取EditText的DrawableRight
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            return;
        }
        // Bounds must be set here because setCompoundDrawables draws with whatever bounds the
        // drawable already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距
     * 之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slot is non-null only while the icon is shown, so a tap over a hidden icon
            // clears nothing.
            if (getCompoundDrawables()[2] != null) {

                // Example: width 300, paddingRight 10, a 40-wide icon and no drawable padding give
                // totalPaddingRight 50, so an x between 250 and 290 counts as a hit.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three slots are passed back unchanged so only the right one is toggled.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Without focus the icon stays hidden, even when text is set from code.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
