/*
 * Shows images while registering each bitmap it displays with XqBitmapManager, so the manager can
 * track and release it. The setImage methods release the previous entry when a different bitmap
 * arrives, then register the new one and mark it active before handing it to ImageView. When the
 * registered bitmap is gone, onDraw skips drawing and calls recycleCallback. Detaching releases
 * the entry, and attaching registers again whatever bitmap the drawable still holds.
 * usesPlainDrawable marks non-bitmap drawables, which bypass all of this.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;

//改进的ImageView
public class ImageViewX extends ImageView
{
	/**
	 * Manager entry for the bitmap currently shown; it is null when nothing is registered, which
	 * includes the time between detach and the next attach.
	 */
	XqBitmap   managedBitmap = null;
	/**
	 * True while a non-bitmap drawable is shown, so onDraw draws normally even though
	 * managedBitmap is null.
	 */
	boolean    usesPlainDrawable = false;
	/** Told when the manager has recycled the shown bitmap, so the owner can load it again. */
	Callback   recycleCallback = null;

	public interface Callback
	{
		void onBitmapRecycle();
	}

	public void setBmppRecycleCallback(Callback callback)
	{
		recycleCallback = callback;
	}

	 
	public ImageViewX(Context context)
	{
		super(context);
	}

	public ImageViewX(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageResource(int resId)
	{
		//清空上次图像
		if(managedBitmap != null)
		{
			// This goes through this class's setImageDrawable, so passing null only clears the
			// view and sets usesPlainDrawable to true until the branch below resets it.
			setImageDrawable(null);
			XqBitmapManager.release(managedBitmap);
			managedBitmap = null;
		}
		
		// Loaded only to learn the drawable type. Bitmap resources are decoded again below into a
		// bitmap this view registers itself, while other kinds go through ImageView unmanaged.
		Drawable d = getContext().getResources().getDrawable(resId);
		if(d instanceof BitmapDrawable)
		{
			usesPlainDrawable = false;
			Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), resId);
			if(bmp != null && !bmp.isRecycled())
			{
				managedBitmap = XqBitmapManager.addBitmap(this, bmp);
				if(managedBitmap!=null)
				{
					//激活图像
					managedBitmap.setActive(true);
					// The drawable is then handed straight to super.setImageDrawable, skipping
					// this class's override so bmp is not compared and registered a second time.
					usesPlainDrawable = false;
					
					//显示本图像
					if(managedBitmap!=null && managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled())
						super.setImageDrawable(new BitmapDrawable(getContext().getResources(), bmp));
				}
			}
		}
		else
		{
			usesPlainDrawable = true;
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		if(drawable instanceof BitmapDrawable)
		{
			this.usesPlainDrawable = false;
			Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
			if(bmp!=null && !bmp.isRecycled())
			{
				if(managedBitmap != null)
				{
					// A different live bitmap replaces the entry. If the old entry's bitmap is
					// already null or recycled, the else branch instead reuses that entry for bmp
					// and refreshes its whenTime.
					if(managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled() && bmp.equals(managedBitmap.bitmap)==false)
					{
						//如果不是同一个Bitmap 则释放
						this.setImageDrawable(null);
						XqBitmapManager.print("自动释放上一次View的Bitmap成功");
						XqBitmapManager.release(managedBitmap);
						managedBitmap = XqBitmapManager.addBitmap(this, bmp);
					}
					else
					{
						//是同一个Bitmap则不释放
						managedBitmap.bitmap = bmp;
						managedBitmap.whenTime = System.currentTimeMillis();
						XqBitmapManager.print("相同的Bitmap不释放");
					}
				}
				else
				{
					managedBitmap = XqBitmapManager.addBitmap(this, bmp);
				}
				
				if(managedBitmap != null)
				{
					//激活图像
					managedBitmap.setActive(true);
				}
			}		
			
			// Set again because the recursive setImageDrawable(null) above marks the view as
			// plain.
			this.usesPlainDrawable = false;
		}
		else
		{
			//未知的drawable类型
			this.usesPlainDrawable = true;
		}
		
		//显示本图像
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// Null or recycled input is ignored and the current image stays.
		if(bitmap!=null && !bitmap.isRecycled())
		{
			if(managedBitmap != null)
			{
				//如果图像不同则更换
				if(managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled() && bitmap.equals(managedBitmap.bitmap)==false)
				{
					//如果旧图像不同则更换
					this.setImageDrawable(null);
					//管理中去掉旧图像View
					XqBitmapManager.print("自动释放上一次View的Bitmap成功");
					XqBitmapManager.release(managedBitmap);
					managedBitmap = XqBitmapManager.addBitmap(this, bitmap);
				}
				else
				{
					//管理中更换新图像
					managedBitmap.bitmap = bitmap;
					XqBitmapManager.print("相同的Bitmap不释放");
				}
				
			}
			else
			{
				managedBitmap = XqBitmapManager.addBitmap(this, bitmap);
				XqBitmapManager.print("产生新Bitmap成功");
			}
			
			if(managedBitmap != null)
			{
				//激活图像
				managedBitmap.setActive(true);
					
				//显示本图像
				if(managedBitmap.bitmap!=null && !managedBitmap.bitmap.isRecycled()){
					usesPlainDrawable = false;
					super.setImageBitmap(bitmap);
				}
			}		
		}
	}
	
	/**
	 * Takes an entry that is already managed rather than registering the bitmap; an entry equal to
	 * the current one is just reactivated and shown.
	 */
	public void setImageBitmap(XqBitmap xqBmp)
	{
		if(xqBmp!=null && xqBmp.bitmap!=null && !xqBmp.bitmap.isRecycled())
		{
			if(managedBitmap != null && managedBitmap.equals(xqBmp)==false)
			{
				//如果旧图像不同则更换
				this.setImageDrawable(null);
				//管理中去掉旧图像View
				XqBitmapManager.print("自动释放上一次View的Bitmap成功");
				XqBitmapManager.release(managedBitmap);
				managedBitmap = null;
			}
			
			managedBitmap = xqBmp;
			//激活图像
			managedBitmap.setActive(true);
				
			//显示本图像
			usesPlainDrawable = false;
			super.setImageBitmap(managedBitmap.bitmap);
		}
	}
	
	@Override 
	protected void onDraw(Canvas c)
	{
		if(usesPlainDrawable == false)
		{
			// Covers both the case of no entry and the case of an entry whose bitmap is recycled.
			// Only the second case calls recycleCallback, so the owner can set the image again.
			if(managedBitmap == null || managedBitmap.bitmap == null || managedBitmap.bitmap.isRecycled() == true)
			{
				XqBitmapManager.print("没有图片，不画");
				if(managedBitmap != null && recycleCallback != null)
				{
					recycleCallback.onBitmapRecycle();
				}
			}		
			else
			{
				super.onDraw(c);
			}
		}
		else
		{
			super.onDraw(c);
		}
	}
	
	
	// ==========================================
	// == 生命周期管理 ==
	// ==========================================

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// After this managedBitmap is null until the view is attached again.
		if(managedBitmap != null)
		{
			XqBitmapManager.release(managedBitmap);
			managedBitmap = null;
			XqBitmapManager.print("自动释放View的Bitmap成功");
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Restores the entry that onDetachedFromWindow dropped when the view comes back still
		// holding the same BitmapDrawable; a recycled bitmap calls recycleCallback instead.
		if(managedBitmap == null && usesPlainDrawable == false && getDrawable() instanceof BitmapDrawable)
		{
			Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
			if(bmp != null && !bmp.isRecycled())
			{
				managedBitmap = XqBitmapManager.addBitmap(this, bmp);
				if(managedBitmap != null)
					managedBitmap.setActive(true);
			}
			else if(recycleCallback != null)
			{
				recycleCallback.onBitmapRecycle();
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}
}
