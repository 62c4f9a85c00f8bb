/*
 * A deprecated subclass of SimpleBtnList that adds public offset and scale fields, all defaulting
 * to zero. It also declares SubLayout, a FrameLayout subclass. All constructors only forward to
 * their superclasses.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@Deprecated
public class SimpleBtnListV2 extends SimpleBtnList
{
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Both scale factors start at 0f, not 1f.
	 */
	public float scaleX = 0f;
	public float scaleY = 0f;

	public SimpleBtnListV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SimpleBtnListV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public static class SubLayout extends FrameLayout
	{
		public SubLayout(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public SubLayout(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
		}
	}

}
