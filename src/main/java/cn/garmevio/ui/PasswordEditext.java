/*
 * Provides a single-line password field with a show/hide icon at its right edge and optional input
 * limits. A tap that ends over the icon area flips passwordHidden, and applyTransformation then
 * swaps the icon and the masking and notifies the visibility listener. addTextChangedListener
 * wraps the caller's watcher. After each edit the wrapper trims the text if it holds a forbidden
 * blank or runs past maxLength, reports the reason through the limit listener, and then forwards
 * the event.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class PasswordEditext extends EditText {

	private final String tag = "PasswordEditext";

	private Context context;
	private Drawable showIcon;
	private Drawable hideIcon;

	/**
	 * True means masked; while masked the field shows hideIcon, and while visible it shows
	 * showIcon.
	 */
	private boolean passwordHidden = true;

	private TextWatcher textWatcher = null;
	/**
	 * A value of -1 means no length limit. setMaxLengthLimit replaces it only with values above 2.
	 */
	private int maxLength = -1;
	private boolean blankAllowed = true;

	public PasswordEditext(Context context, final int showIconId,
			final int hideIconId) {
		super(context);
		this.context = context;
		showIcon = this.context.getResources().getDrawable(showIconId);
		hideIcon = this.context.getResources().getDrawable(hideIconId);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setSingleLine();
		this.setHint("请输入密码");
		this.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);

		// Key input is limited to the characters in the returned set, and the listener reports a
		// text-password input type.
		this.setKeyListener(new NumberKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				return new String(
						"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
								+ "\\\\|`¬!\"£$¥€%^*()~=#{}[];':,./?/*-_+&#060;&#062;&#064;&#038")
						.toCharArray();
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

		});

		// Runs last so the starting masked state sets its icon and masking; visibleListener is
		// still null here, so no callback fires.
		applyTransformation();
	}

	private void applyTransformation() {
		if (passwordHidden) {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon,
					null);
			this.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			if (visibleListener != null) {
				visibleListener.onPasswordVisibilityChanged(false);
			}
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon,
					null);
			this.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			if (visibleListener != null) {
				visibleListener.onPasswordVisibilityChanged(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The toggle works only when both icons exist; otherwise the touch goes straight to the
		// normal handling.
		if (hideIcon != null && showIcon != null) {

			// Toggles only when the finger lifts, so a down or move over the icon does nothing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();
				Rect rect = new Rect();
				this.getGlobalVisibleRect(rect);

				if (passwordHidden) {
					// Narrows the hit area to the icon width plus 30 px at the right of the
					// visible rect. Example: right 1000 and a 48 px icon give left 922, so a lift
					// with x from 922 to 999 toggles.
					rect.left = rect.right - hideIcon.getIntrinsicWidth() - 30;
				} else {
					rect.left = rect.right - showIcon.getIntrinsicWidth() - 30;
				}

				if (rect.contains(touchX, touchY)) {
					passwordHidden = !passwordHidden;
					applyTransformation();
				}
			}
		}
		// Always passed on, so focus and cursor handling still run even when the icon was tapped.
		return super.onTouchEvent(event);
	}

	/**
	 * Writes TextView's private mCursorDrawableRes field by reflection; any failure is silently
	 * ignored and the cursor stays as it was.
	 */
	public void setCursorDrawable(int resid) {
		try {
			Field cursorDrawableRes = TextView.class
					.getDeclaredField("mCursorDrawableRes");
			cursorDrawableRes.setAccessible(true);
			cursorDrawableRes.set(this, resid);
		} catch (Exception e) {
		}
	}

	public void setMaxLengthLimit(int maxLength) {
		if (maxLength > 2) {
			this.maxLength = maxLength;
		}
	}

	@Override
	public void addTextChangedListener(final TextWatcher callerWatcher) {

		// Each call builds a new wrapper around the given watcher and registers it; wrappers from
		// earlier calls stay registered with the view.
		if (textWatcher != null) {
			textWatcher = null;
		}

		if (textWatcher == null) {
			textWatcher = new TextWatcher() {
				int cursor;

				@Override
				public void afterTextChanged(Editable content) {
					boolean hasBlank = false;
					if (!blankAllowed) {
						hasBlank = hasBlank(content.toString());
						if (hasBlank) {
							// Removes the single character just before the cursor, treating it as
							// the blank just typed. The delete fires this watcher again, which
							// checks the text once more.
							cursor = getSelectionEnd();
							content.delete(cursor - 1, cursor);
							if (customLimitListener != null) {
								customLimitListener.onCustomLimitReached(
										FLAG_HAS_BLANK, "text has blank");
							}
						}
					}
					if (!hasBlank) {
						// Trimming here also re-enters afterTextChanged, so one edit can cause
						// several passes until the text fits.
						if (maxLength != -1
								&& isOverLength(content.toString(), maxLength)) {
							cursor = getSelectionEnd();
							// Cursor before the limit: drop the character before it, or, with the
							// cursor at 0, cut everything past maxLength. Cursor past the limit:
							// cut from maxLength to the cursor, for example max 6, "abcdefg",
							// cursor 7 leaves "abcdef". Cursor exactly at the limit: drop one
							// character.
							if (cursor < maxLength) {
								if (cursor - 1 < 0) {
									if (maxLength < content.toString().length()) {
										content.delete(maxLength, content
												.toString().length());
									}
								} else {
									content.delete(cursor - 1, cursor);
								}
							} else if (cursor > maxLength) {
								content.delete(maxLength, cursor);
							} else {
								content.delete(cursor - 1, cursor);
							}
							if (customLimitListener != null) {
								customLimitListener.onCustomLimitReached(
										FLAG_OVER_MAX_LENTH,
										"text length over the max("
												+ maxLength + ") limit");
							}
						}
					}
					// The caller's watcher sees the content after any trimming made above.
					if (callerWatcher != null) {
						callerWatcher.afterTextChanged(content);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if (callerWatcher != null) {
						callerWatcher.beforeTextChanged(s, start, count, after);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (callerWatcher != null) {
						callerWatcher.onTextChanged(s, start, before, count);
					}

				}
			};
		}

		super.addTextChangedListener(textWatcher);
	}

	private boolean hasBlank(String src) {
		if (src != null) {
			// Checks only for the ASCII space; tabs and other whitespace don't count.
			if (src.replace(" ", "").length() < src.length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts characters above 0xFF as 2 units and the rest as 1. Text is too long when the total
	 * exceeds the limit, except when there is an odd number of wide characters and the total is
	 * exactly one over. With max 6, "abcde中" totals 7 with one wide character and passes, while
	 * "abc中中" totals 7 with two and is over.
	 */
	private boolean isOverLength(String src, int maxLength) {
		if (src != null) {
			int currentLength = 0;
			int chineseNumbers = 0;
			for (int i = 0; i < src.length(); i++) {
				if (src.charAt(i) > 0xff) {// 是否为中文
					chineseNumbers++;
					currentLength += 2;
				} else {
					currentLength += 1;
				}
			}
			if (currentLength > maxLength
					&& !(chineseNumbers % 2 != 0 && currentLength == maxLength + 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passed as the flag argument of onCustomLimitReached to tell a blank rejection from a length
	 * trim.
	 */
	protected final static int FLAG_HAS_BLANK = 1;
	protected final static int FLAG_OVER_MAX_LENTH = 2;

	private OnCustomLimitListener customLimitListener;

	public interface OnCustomLimitListener {
		void onCustomLimitReached(int flag, String message);
	}

	public void setOnCustomLimitListener(OnCustomLimitListener listener) {
		this.customLimitListener = listener;
	}

	private onPasswordVisibleLimitListener visibleListener;

	public interface onPasswordVisibleLimitListener {
		void onPasswordVisibilityChanged(boolean isVisible);
	}

	public void setPasswordVisibleListener(
			onPasswordVisibleLimitListener listener) {
		this.visibleListener = listener;
	}
}
