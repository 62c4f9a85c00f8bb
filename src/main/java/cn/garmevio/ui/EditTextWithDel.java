/*
 * An EditText that shows a right-hand drawable, which swaps to a clear icon while text is present
 * and clears the text when that icon's area is tapped. It can also strip spaces and trim text past
 * a length limit. The internal TextWatcher drives this: after each change it refreshes the
 * drawable, removes a space or trims excess characters, and reports the limit type to an
 * OnCustomLimitListener. That watcher is installed by initDrawables, which only the image-id
 * constructor calls, or by the first call to addTextChangedListener. Until then the space and
 * length settings are stored but not applied.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextWithDel extends EditText {
    /**
     * Shown at the right end while the field is empty; it stays null when the id is -1 or the
     * image-id constructor isn't used.
     */
    private Drawable defaultDrawable;
    /**
     * Shown while text is present; when null, a touch never clears the text.
     */
    private Drawable clearDrawable;
    private Context context;

    /**
     * 编辑框文本监听
     */
    private TextWatcher textWatcher = null;
    /**
     * 单个参数可设置的最大长度(单字节字符)
     */
    private int maxLength = -1;
    /**
     * 是否允许输入空格
     */
    private boolean allowBlank = true;

    /**
     * Extra pixels that widen the clear-icon hit area to the left, on top of the icon width and a
     * fixed 20 px.
     */
    public int clearMargin = 0;

    public EditTextWithDel(Context context, int imgDefault, int imgClear) {
        super(context);
        this.context = context;
        initDrawables(imgDefault, imgClear);
    }

    /**
     * Neither XML constructor loads drawables or installs the internal watcher.
     */
    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 自定义限制监听,主要用于向外提供是否超出限定字符长度，以及是否允许空格
     */
    private OnCustomLimitListener limitListener;

    public void setOnCustomLimitListener(OnCustomLimitListener listener) {
        this.limitListener = listener;
    }

    private void initDrawables(int imgDefault, int imgClear) {
        if (imgDefault != -1) {
            defaultDrawable = context.getResources().getDrawable(imgDefault);
        }
        if (imgClear != -1) {
            clearDrawable = context.getResources().getDrawable(imgClear);
        }
        // Passing null installs the internal watcher with no wrapped listener, so updateDrawable
        // can then show the icon that matches the current text.
        this.addTextChangedListener(null);
        this.updateDrawable();
    }

    /**
     * 编辑框光标(线条)的颜色
     */
    public void setCursorDrawable(int resId) {
        // Any exception, such as the field not existing, is swallowed and leaves the cursor as it
        // was.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, resId); // 设置光标
        } catch (Exception e) {
        }
    }

    /**
     * The internal watcher calls this after every change; when both drawables are null, it removes
     * the right drawable.
     */
    public void updateDrawable() {
        if (length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, defaultDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback fires for every touch event, including moves, before the clear check.
        if (buttonCallback != null) {
            buttonCallback.onAction();
        }
        if (this.clearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Raw screen coordinates are needed because getGlobalVisibleRect reports the
                // view's bounds in screen coordinates too.
                final int eventX = (int) event.getRawX(); // 取得绝对坐标
                final int eventY = (int) event.getRawY(); // 取得绝对坐标
                Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
                Rect rect = new Rect();
                getGlobalVisibleRect(rect);
                // getGlobalVisibleRect(rect)获得此View本身在屏幕上面的位置信息，rect用来存放
                rect.left = rect.right - this.clearDrawable.getIntrinsicWidth() - 20 - this.clearMargin;
                if (rect.contains(eventX, eventY)) {
                    // When the internal watcher is installed, clearing the text makes it switch
                    // back to the default drawable.
                    this.setText("");
                }
            }
        }
        // The event always continues to EditText, so focus and cursor handling still run, even
        // after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /****************************************************************
     * 设置关于编辑框能输入的相关参数 包括最大限制长度，是否能输入空格
     ************************************************************************************************************************/

    /**
     * 设置是否（true）允许输入空格，否则（false）
     */
    public void setAllowBlank(boolean enabled) {
        this.allowBlank = enabled;
    }

    /**
     * 设置参数可设置的最大(单字节字符)长度值
     *
     * @param max
     */
    public void setMaxLengthLimit(int max) {
        // Values of 2 or less are ignored and the previous limit stays; -1 means no limit.
        if (max > 2) {
            this.maxLength = max;
        }
    }

    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        // A non-null watcher first recurses with null to install the internal watcher. It then
        // falls into the next branch and is registered as a separate listener after it.
        if (textWatcher == null && watcher != null) {
            addTextChangedListener(null);
        }
        // Once the internal watcher exists, later calls only add the given watcher, so the
        // internal one is never installed twice.
        if (textWatcher != null) {
            if (watcher != null) {
                super.addTextChangedListener(watcher);
            }
            return;
        }

        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                int selection;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (watcher != null) {
                        watcher.beforeTextChanged(s, start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (watcher != null) {
                        watcher.onTextChanged(s, start, before, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The drawable is refreshed first, so the icon follows the text even when a
                    // limit check below edits it.
                    updateDrawable();
                    boolean isMod = false;
                    if (!allowBlank) {
                        if (hasSpaces(s.toString())) {
                            isMod = true;
                            // Only the first space in the text is removed. Deleting from the
                            // Editable runs this watcher again for the new text.
                            int space = s.toString().indexOf(' ');
                            s.delete(space, space + 1);
                            if (limitListener != null) {
                                limitListener.onLimitExceeded(TYPE_HAS_BLANK, "text has blank");
                            }
                        }
                    }
                    // This is skipped when a space was just removed; the rerun caused by that
                    // deletion does the length check.
                    if (!isMod && maxLength != -1) {
                        if (exceedsLength(s.toString(), maxLength)) {
                            // Example with limit 8 and ten ASCII characters: the cursor at 5
                            // removes index 4, at 10 removes indices 8 and 9, and at 8 removes
                            // index 7. As with spaces, each deletion reruns this watcher, which
                            // checks the new text again.
                            selection = getSelectionEnd();
                            if (selection < maxLength) {
                                // With the cursor at 0 or 1, the text is cut back to maxLength
                                // characters instead, if it is longer than that.
                                if (selection - 1 > 0) {
                                    s.delete(selection - 1, selection);
                                } else if (maxLength < s.toString().length()) {
                                    s.delete(maxLength, s.toString().length());
                                }
                            } else if (selection > maxLength) {
                                s.delete(maxLength, selection);
                            } else {
                                s.delete(selection - 1, selection);
                            }
                            if (limitListener != null) {
                                limitListener.onLimitExceeded(TYPE_MAX_LENGTH, "text length over the max(" + maxLength + ") limit");
                            }
                        }
                    }

                    // The wrapped watcher's afterTextChanged runs only after any edits made here.
                    if (watcher != null) {
                        watcher.afterTextChanged(s);
                    }
                }
            };
        }
        super.addTextChangedListener(textWatcher);
    }

    private buttonCallback buttonCallback;

    public void setButtonCallback(buttonCallback callback) {
        buttonCallback = callback;
    }

    public interface buttonCallback {
        void onAction();
    }

    /**
     * 使用去除空格之后的长度与原始长度比较，判断是否含有空格
     */
    private boolean hasSpaces(String input) {
        // Only the ASCII space counts; tabs and other whitespace are not detected.
        if (input != null) {
            if (input.replace(" ", "").length() < input.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测字符串长度，其中汉字及双字节字符长度限定为2<br>
     * （根据Unicode码值大于255的字符按双字节字符计算）<br>
     * 另：若输入的双字节字符个数为奇数，且实际长度恰好比设定值大一位时<br>
     * 放行，即：<br>
     * 例如：设定值为8，则字符串<br>
     * Abc初豇中<br>
     * 不会被提示超过最大限制长度
     *
     * @return 是否超过最大限制长度
     */
    private boolean exceedsLength(String input, int maxLength) {
        boolean bExceeds = false;
        if (input != null) {
            int nRealSize = 0;
            int nChineseLen = 0;
            for (int i = 0; i < input.length(); ++i) {
                // Characters above 0xff count as 2 units and all others as 1.
                if (input.charAt(i) > 0xff) {// 非ASCII字符
                    nRealSize += 2;
                    nChineseLen++;
                } else {
                    nRealSize += 1;
                }
            }

            // The allowance needs an odd count of wide characters. With limit 8, nine ASCII
            // characters give 9, which is maxLength + 1, but the wide count 0 is even, so the text
            // exceeds. "Ab" plus four wide characters gives 10 and also exceeds.
            if (nRealSize > maxLength) {
                if (nChineseLen % 2 == 0 || nRealSize != (maxLength + 1)) {
                    bExceeds = true;
                }
            }
        }
        return bExceeds;
    }


    /****************************************************************
     * 自定义一些回调接口
     ************************************************************************************************************************/
    public interface OnCustomLimitListener {
        /**
         * 当具体的限制超过其具体的限制值时调用
         *
         * @param limitType 该参数作为限制类型传递值
         * @param msg       可作为回调错误信息
         */
        void onLimitExceeded(int limitType, String msg);
    }


    /**
     * 内部使用的几种限制类型
     */
    private final static int TYPE_MAX_LENGTH = 2;
    /**
     * These are the values passed as limitType: 1 after a space is removed and 2 after text is
     * trimmed for length.
     */
    private final static int TYPE_HAS_BLANK = 1;
}
