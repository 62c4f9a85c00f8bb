/*
 * An image view that builds a StateListDrawable from two drawable resources, showing one while
 * pressed and the other otherwise, and sets a pressed alpha during touches. The first call to
 * setImages or setImagesWithAlpha records the id pair and the alpha. setSwitchState reuses that
 * stored pair to swap which image is normal and which is pressed.
 */
package cn.garmevio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageButton extends AppCompatImageView
{
	private Context context = null;
	private int imageResId = -1;
	private int alternateResId = -1;
	private Bitmap normalBitmap = null;
	private Bitmap pressedBitmap = null;
	/**
	 * Set by the first image call; later calls change only the drawable, not the stored pair or
	 * alpha.
	 */
	private boolean configured;
	private int pressedAlpha = 255;
	private StateListDrawable stateDrawable = null;
	private boolean checked = false;

	public ImageButton(Context context)
	{
		super(context);
		this.context = context;
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public ImageButton(Context context, int imgNormal, int imgPressed)
	{
		super(context);
		this.context = context;
		this.setImages(imgNormal, imgPressed);
	}

	public void setImages(int imgDefault, int imgPressed)
	{
		this.setImagesWithAlpha(imgDefault, imgPressed, pressedAlpha);
	}

	public void setImagesWithAlpha(int imgDefault, int imgPressed, int alpha)
	{
		if (!configured)
		{
			imageResId = imgDefault;
			alternateResId = imgPressed;
			pressedAlpha = alpha;
			configured = true;
			checked = true;
		}
		applyStateDrawable(imgDefault, imgPressed);
	}


	private void applyStateDrawable(int imgDefault, int imgPressed)
	{
		Resources resources = context.getResources();
		// Nothing changes unless both ids are set. The pressed state is added first because a
		// StateListDrawable uses the first state that matches.
		if (imgDefault != -1 && imgPressed != -1)
		{
			stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(imgPressed));
			stateDrawable.addState(new int[] { android.R.attr.state_enabled }, resources.getDrawable(imgDefault));
			if (stateDrawable == null && imgDefault != -1)
			{
				this.setImageResource(imgDefault);
			}
			else
			{
				this.setImageDrawable(stateDrawable);
			}
		}
	}

	public void setMyScaleType(ImageView.ScaleType type)
	{
		this.setScaleType(type);
	}

	public void setChecked(boolean checked)
	{
		// setChecked(true) calls setSwitchState(false), which shows the pair swapped, and then
		// stores true.
		this.setSwitchState(!checked);
		this.checked = checked;
	}

	public void setSwitchState(boolean check)
	{
		if (check)
		{
			this.setImages(imageResId, alternateResId);
		}
		else
		{
			this.setImages(alternateResId, imageResId);
		}
		this.checked = check;
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With the default pressedAlpha of 255, a press causes no visible change.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.setAlpha(pressedAlpha);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			this.setAlpha(255);
		}
		return super.onTouchEvent(event);
	}
}
