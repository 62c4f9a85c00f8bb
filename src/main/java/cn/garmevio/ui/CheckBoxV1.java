/*
 * Wraps a CheckBox that fills a FrameLayout and forwards the checked state, the listener and
 * clickability to it; setImages gives the box one image for checked and one for unchecked.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

/**
 * A check box drawn with two images, one for unchecked and one for checked. The CheckBox itself
 * is the only child; clickability and checked state go to it.
 */
public class CheckBoxV1 extends FrameLayout
{
	private CheckBox checkBox;

	public CheckBoxV1(Context context)
	{
		super(context);
		checkBox = new CheckBox(context);
		// The box's own background is removed so only the button images show.
		checkBox.setBackgroundDrawable(null);
		addView(checkBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setImages(int uncheckedRes, int checkedRes)
	{
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, and the empty set matches
		// every state, so the checked image must be added before it.
		drawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(checkedRes));
		drawable.addState(new int[]{}, getResources().getDrawable(uncheckedRes));
		checkBox.setButtonDrawable(drawable);
	}

	public CompoundButton getCompoundButton()
	{
		return checkBox;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkBox.setOnCheckedChangeListener(listener);
	}

	public void setChecked(boolean checked)
	{
		checkBox.setChecked(checked);
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	@Override
	public void setClickable(boolean clickable)
	{
		// The inner box handles clicks itself, so it gets the same clickability as the frame.
		super.setClickable(clickable);
		checkBox.setClickable(clickable);
	}
}
