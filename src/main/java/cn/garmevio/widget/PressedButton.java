/*
 * Image button that shows one image at rest and another while pressed, built as a
 * StateListDrawable from either two resource ids or two bitmaps. It also lowers the image alpha
 * while touched. drawMode records which source was set last (1 for ids, 2 for bitmaps, 0 for
 * none), and setSwitchState uses it to swap the two images so the button can act as a two-state
 * switch. setChecked wraps setSwitchState and notifies the listener, and onDraw rotates the image
 * about the center measured in onMeasure.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.pocolibs.R;

public class PressedButton extends ImageView
{
	/**
	 * Angle in degrees applied in onDraw, set through setRotate.
	 */
	private int rotation;
	private int drawMode;
	private int measuredWidth, measuredHeight;
	
	/**
	 * -1 means no resource. The ids are recorded on the first applyResources call and keep their
	 * original order after later swaps.
	 */
	private int normalResId = -1; 
	private int pressedResId = -1;
	/**
	 * Owned by this view: setBitmapsWithAlpha recycles them when they are replaced.
	 */
	private Bitmap normalBitmap = null;
	private Bitmap pressedBitmap = null;
	
	private StateListDrawable stateDrawable = null;
	
	/**
	 * Image alpha shown while a finger is down, kept within 0..255 by clampAlpha; 255 leaves the
	 * image unchanged.
	 */
	private int pressedAlpha = 255;
	private boolean checked = false;
	private boolean configured;
	/**
	 * True when normalBitmap and pressedBitmap hold the pair in reversed order, so setSwitchState
	 * can recover the original order.
	 */
	private boolean swapped;
	private OnCheckedChangeListener checkedListener;
	/**
	 * When false, touches still reach ImageView but the alpha is not changed.
	 */
	private boolean uiEnabled = true;
	
	public PressedButton(Context c)
	{
		this(c, null);
	}
	
	public PressedButton(Context c, int normalImg, int pressedImg)
	{
		super(c);
		setImageResources(normalImg, pressedImg);
	}
	
	public PressedButton(Context c, AttributeSet attrs)
	{
		this(c, attrs, 0);
	}
	
	public PressedButton(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		
		setScaleType(ScaleType.CENTER_INSIDE);
		
		if(attrs != null)
		{
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PressedButton, defStyle, 0);
			normalResId = a.getResourceId(R.styleable.PressedButton_normalImg, -1);
			pressedResId = a.getResourceId(R.styleable.PressedButton_pressedImg, -1);
			pressedAlpha = a.getInteger(R.styleable.PressedButton_pressedAlpha, 255);
			a.recycle();
			
			// Runs even when neither attribute is given. With a -1 id no drawable is built, but
			// drawMode still becomes 1.
			applyResources(normalResId, pressedResId, pressedAlpha);
		}
	}
	
	public void setUIEnable(boolean b)
	{
		uiEnabled = b;
	}
	
	public void setImageResources(int normalImg, int pressedImg)
	{
		applyResources(normalImg, pressedImg, pressedAlpha);
	}
	
	private void applyResources(int normalImg, int pressedImg, int pressedAlpha)
	{
		// Only the first call with both ids records the ids and alpha. Later calls from
		// setSwitchState pass the pair reversed, so the stored original order stays intact and
		// their alpha argument is ignored.
		if(!configured)
		{
			normalResId = normalImg;
			pressedResId = pressedImg;
			this.pressedAlpha = clampAlpha(pressedAlpha);
			configured = normalImg != -1 && pressedImg != -1;
			checked = true;
		}
		
		drawMode = 1;
		
		setStateResources(normalImg, pressedImg);
	}
			
	private void setStateResources(int normalImg, int pressedImg)
	{
		Resources r = getContext().getResources();
		
		if(normalImg != -1 && pressedImg != -1)
		{		
			stateDrawable = new StateListDrawable();
			// The pressed state must be added first. StateListDrawable uses the first matching
			// entry and a pressed button is also enabled, so the reverse order would never show
			// the pressed image.
			stateDrawable.addState(new int[]{ android.R.attr.state_pressed }, r.getDrawable(pressedImg));
			stateDrawable.addState(new int[]{ android.R.attr.state_enabled }, r.getDrawable(normalImg));
			
			if(stateDrawable == null && normalImg != -1)
			{
				setImageResource(normalImg);
			}
			else
			{
				setImageDrawable(stateDrawable);
			}
		}
	}
	
	private int clampAlpha(int alpha)
	{
		if(alpha < 0)
		{
			alpha = 0;
		}
		else if(alpha > 255)
		{
			alpha = 255;
		}
		return alpha;
	}
	
	public void setBitmaps(Bitmap normal, Bitmap pressed)
	{
		setBitmapsWithAlpha(normal, pressed, pressedAlpha);
	}
	
	public void setBitmapsWithAlpha(Bitmap normal, Bitmap pressed, int alpha)
	{
		// Old bitmaps are recycled before the new pair is stored.
		if(normalBitmap != null && !normalBitmap.isRecycled())
		{
			normalBitmap.recycle();
			normalBitmap = null;
		}
		if(pressedBitmap != null && !pressedBitmap.isRecycled())
		{
			pressedBitmap.recycle();
			pressedBitmap = null;
		}
		normalBitmap = normal;
		pressedBitmap = pressed;
		
		// If either new bitmap is null or recycled, the fields keep the new values but the shown
		// drawable, the alpha and drawMode stay as they were.
		if(normalBitmap != null && !normalBitmap.isRecycled() && pressedBitmap != null && !pressedBitmap.isRecycled())
		{
			pressedAlpha = clampAlpha(alpha);
			
			drawMode = 2;
			setStateBitmaps(normalBitmap, pressedBitmap);
		}
	}
	
	private void setStateBitmaps(Bitmap normal, Bitmap pressed)
	{
		if(normal != null && pressed != null)
		{
			Resources r = getContext().getResources();
			stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(r, pressed));
			stateDrawable.addState(new int[]{ android.R.attr.state_enabled }, new BitmapDrawable(r, normal));
			
			if(stateDrawable == null && normal != null)
			{
				setImageBitmap(normal);
			}
			else
			{
				setImageDrawable(stateDrawable);
			}
		}
	}
	
	// ========== setChecked(boolean) ==========
	// ========== 类似于SwitchButton ==========
	
	public void setChecked(boolean checked)
	{
		// setChecked(true) passes false, so setSwitchState shows the images swapped. The field
		// that setSwitchState stored is then replaced by the argument before the listener runs.
		setSwitchState(!checked);
		this.checked = checked;
		
		if(checkedListener != null)
		{
			checkedListener.onCheckedChanged(this, checked);
		}
	}
	
	//其实这个才是切换的顶层代码
	//所以setChecked(boolean)类似于setPressed()逻辑
	public void setSwitchState(boolean checked)
	{
		// In mode 1 the stored ids keep their first order, so true shows them as given and false
		// shows them reversed; applyResources does not re-record the ids once both were set.
		if(drawMode == 1)
		{
			if(checked)
			{
				setImageResources(normalResId, pressedResId);
			}
			else
			{
				setImageResources(pressedResId, normalResId);
			}
		}
		else if(drawMode == 2)
		{
			Bitmap n = normalBitmap;
			Bitmap p = pressedBitmap;
			// Example: starting with normal A and pressed B, a call with false stores B as normal
			// and sets swapped. A following call with true reads the fields back as A and B and
			// restores that order.
			if(swapped)
			{
				n = pressedBitmap;
				p = normalBitmap;
			}
			
			//先置空，避免setBitmaps回收正在使用的图像
			normalBitmap = null;
			pressedBitmap = null;
			
			if(checked)
			{
				swapped = false;
				setBitmaps(n, p);
			}
			else
			{
				swapped = true;
				setBitmaps(p, n);
			}
		}

		this.checked = checked;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean b = false;
		if(!uiEnabled)
		{
			b = super.onTouchEvent(event);
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)//按下
			{
				//按下时设置透明度
				setAlpha(pressedAlpha);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)//放开~离开 cancel
			{
				//抬起时恢复透明度
				setAlpha(255);
			}
	
			b = super.onTouchEvent(event);
		}
		return b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		
		// Falls back to the current size when measurement reports zero.
		if(measuredWidth == 0)
		{
			measuredWidth = getWidth();
		}
		if(measuredHeight == 0)
		{
			measuredHeight = getHeight();
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		// The pivot is the center in whole pixels; for example, a 101 by 60 view rotates about
		// (50, 30).
		canvas.rotate(rotation, measuredWidth / 2, measuredHeight / 2);
		super.onDraw(canvas);
		canvas.restore();
	}
	
	public void setRotate(int angle)
	{
		rotation = angle;
		invalidate();
	}
	
	/**
	 * 接口：按钮状态改变
	 * <p>仅可使用setChecked()参与控制结果
	 */
	public interface OnCheckedChangeListener
	{
		public void onCheckedChanged(View v, boolean isChecked);
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		checkedListener = listener;
	}
}
