/*
 * RelativeLayout whose bitmap backgrounds are registered with XqBitmapManager. Setting a
 * background resource or BitmapDrawable releases the previous entry when the bitmap differs,
 * registers the new one and marks it active, and detaching from the window releases it. Colors and
 * non-bitmap drawables are shown without registration.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;

/**
 * 增强的RelativeLayout提供与XqBitmap管理集成功能
 */
public class RelativeLayoutX extends RelativeLayout
{
	/**
	 * Entry for the background bitmap; it is null when none is registered or after detach.
	 */
	XqBitmap   managedBitmap = null;
	
	public RelativeLayoutX(Context context)
	{
		super(context);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		//暂不支持Bitmap管理
		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resId)
	{
		//清空图像
		if(managedBitmap!=null)
		{
			// Null goes through the override below, which skips registration and only clears the
			// background.
			this.setBackgroundDrawable(null);
			XqBitmapManager.release(managedBitmap);
			managedBitmap = null;
		}
		
		// The manager loads the resource itself. The result is shown through
		// super.setBackgroundDrawable so the override does not register the same bitmap again.
		managedBitmap = XqBitmapManager.loadResource(this, getContext(), resId);
		if(managedBitmap != null)
		{
			//激活图像
			managedBitmap.setActive(true);
				
			//显示本图像
			if(managedBitmap!=null && managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled())
				super.setBackgroundDrawable(new BitmapDrawable(managedBitmap.bitmap));
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		if(background!=null && background instanceof BitmapDrawable)
		{
			Bitmap bmp = ((BitmapDrawable)background).getBitmap();
			if(bmp!=null && !bmp.isRecycled())
			{
				if(managedBitmap != null)
				{
					// A different live bitmap replaces the entry; otherwise the existing entry is
					// kept and pointed at bmp.
					if(managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled() && bmp.equals(managedBitmap.bitmap)==false)
					{
						//如果不是同一个Bitmap 则释放
						super.setBackgroundDrawable(null);
						XqBitmapManager.release(managedBitmap);
						managedBitmap = XqBitmapManager.addBitmap(this, bmp);
					}
					else
					{
						//是同一个Bitmap则不释放
						managedBitmap.bitmap = bmp;
						XqBitmapManager.print("相同的Bitmap不释放");
					}
				}
				else
				{
					managedBitmap = XqBitmapManager.addBitmap(this, bmp);
					XqBitmapManager.print("添加Bitmap成功");
				}
				
				if(managedBitmap != null)
				{
					//激活图像
					managedBitmap.setActive(true);
				}
			}	
		}
		
		//显示本图像
		super.setBackgroundDrawable(background);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Leaves managedBitmap null, so a later setBackgroundDrawable registers the bitmap afresh.
		if(managedBitmap!=null)
		{
			XqBitmapManager.release(managedBitmap);
			managedBitmap = null;
			XqBitmapManager.print("RelativeLayoutX自动释放View的Bitmap成功");
		}
	}
}
