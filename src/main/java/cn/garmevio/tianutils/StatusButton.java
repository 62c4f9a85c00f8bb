/*
 * An ImageView holding a protected selected flag, which both constructors set to false through
 * reset; subclasses may call reset to clear it again.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatusButton extends ImageView
{
	protected boolean selected;
	
	public StatusButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		reset();
	}
	public StatusButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		reset();
	}
	
	protected void reset()
	{
		selected = false;
	}
}
