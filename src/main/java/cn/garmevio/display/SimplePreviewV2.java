/*
 * Displays a bitmap shape that the user can drag and pinch-zoom, or, when no shape is set, an
 * animated Movie played in a loop. On a size change, fitShapeToSize centres the shape and sets its
 * min, default and max scales. One finger drags, and a second finger switches to pinch zoom around
 * the fingers' midpoint. On release, onSingleUp computes a clamped scale and position and either
 * snaps to them or starts a tween, whose progress onDraw applies each frame while no drag is
 * active. A touch that never moves past touchSlop ends in performClick.
 */
package cn.garmevio.display;

import cn.garmevio.utils.Utils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tianutils.SimpleHorizontalListView;
import cn.garmevio.transitions.TweenLite;

/**
 * 拖拽 + 缩放 + Movie
 */
public class SimplePreviewV2 extends BaseViewV3
{
	// /////////////////////////////////////////////
	
	protected int preferredWidth;
	protected int preferredHeight;
	
	// /////////////////////////////////////////////
	
	// shape
	protected ShapeEx shape;
	// fit model
	protected int fitMode;
	// animation
	protected TweenLite tween;
	public int tweenEase = 18;
	public int tweenDuration = 400;
	// padding
	public int padding = 5;
	
	/**
	 * Movement radius in pixels beyond which a touch no longer counts as a tap.
	 */
	protected int touchSlop;
	
	protected boolean tapPending = false;
	protected boolean dragging;
	// animation status
	protected float animStartScale;
	protected float animDeltaScale;
	protected float animStartX;
	protected float animDeltaX;
	protected float animStartY;
	protected float animDeltaY;
	
	// /////////////////////////////////////////////
	
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();
	
	// /////////////////////////////////////////////
	
	protected Movie movie;
	/**
	 * Uptime of the first Movie frame; 0 means playback has not started, and the next draw sets
	 * it.
	 */
	protected long movieStartTime;
	
	// /////////////////////////////////////////////
	
	public SimplePreviewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initState();
	}
	
	public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initState();
	}
	
	// /////////////////////////////////////////////
	
	@Override
	protected void initState()
	{
		// Fit mode 2 lets small images scale up to fill the view.
		setFitMode(2);
		
		tween = new TweenLite();
		
		touchEnabled = true;
		touchSlop = Utils.getRealPixel(20);
	}
	
	/**
	 * 屏幕适应模式
	 *
	 * @param mode <br /> 1：缩放到适应大小，但不超过原图大小，2：缩放到适应大小<br/>
	 * 其他值忽略<br />
	 */
	public void setFitMode(int mode)
	{
		switch(mode)
		{
			case 1:
			case 2:
				this.fitMode = mode;
				break;
		}
	}
	
	// /////////////////////////////////////////////
	
	protected void fitShapeToSize(int width, int height)
	{
		// Example: a 1000x500 view, padding 5 and a 2000x1000 bitmap give 990/2000 = 0.495 and
		// 490/1000 = 0.49, so the smaller value, 0.49, fits both sides; mode 1 caps any upscale at
		// 1.
		if(width > 0 && height > 0 && shape != null)
		{
			// Bitmap默认显示在中央
			shape.x = width / 2.0f - shape.pivotX;
			shape.y = height / 2.0f - shape.pivotY;
			
			float scale = (float)(width - (padding << 1)) / shape.width;
			float scale2 = (float)(height - (padding << 1)) / shape.height;
			scale = scale > scale2 ? scale2 : scale;
			if(fitMode == 1 && scale > 1)
				scale = 1.0f;
			shape.minScale = scale;
			shape.scaleX = shape.minScale;
			shape.scaleY = shape.minScale;
			shape.defaultScale = scale;
			
			// 自适应范围
			scale = (float)(width << 1) / shape.width;
			scale2 = (float)(height << 1) / shape.height;
			shape.maxScale = scale > scale2 ? scale : scale2;
			if(shape.maxScale < 1)
				shape.maxScale = 1;
		}
	}
	
	/**
	 * 双指缩放
	 */
	@Override
	protected void scaleCenteredShape(ShapeEx shape, float x1, float y1, float x2, float y2)
	{
		float offsetX = 0;
		float offsetY = 0;
		
		// 计算两个手指之间的距离
		float distance = ImageUtils.hypot(x1 - x2, y1 - y2);
		float scale;
		
		// With the pointers 10 pixels or less apart, the scale is left unchanged and the offsets
		// stay zero, so only the midpoint drag applies.
		if(distance > 10)
		{
			scale = distance / this.initialDistance;
			
			// The offset pushes the shape centre away from the pinch reference point in proportion
			// to the scale change, which keeps that point under the fingers. A centre of 300, a
			// reference of 200 and a scale of 2 give an offset of 100, so the centre moves to 400.
			offsetX = (scale - 1) * ((startShapeX + shape.pivotX) - this.touchOffsetX);
			offsetY = ((startShapeY + shape.pivotY) - this.touchOffsetY) * (scale - 1);
			
			shape.scaleX = startScaleX * scale;
			shape.scaleY = shape.scaleX;
		}
		
		float midX = (x1 + x2) / 2;
		float midY = (y1 + y2) / 2;
		
		// 拖拽
		shape.x = offsetX + (midX - this.touchOffsetX + startShapeX);
		shape.y = offsetY + (midY - this.touchOffsetY + startShapeY);
	}
	
	// /////////////////////////////////////////////
	
	@Override
	protected void onSingleDown(MotionEvent event)
	{
		dragging = true;
		// A new touch counts as a potential tap until it moves past touchSlop.
		tapPending = true;
		
		if(shape != null)
		{
			// 停止动画
			tween.complete();
			
			// 记录开始positions
			startDrag(shape, downX, downY);
			
			invalidate();
		}
	}
	
	@Override
	protected void onSingleMove(MotionEvent event)
	{
		if(dragging && shape != null)
		{
			// 拖拽
			dragShape(shape, event.getX(), event.getY());
			
			invalidate();
		}
		
		// 移动超出范围则不算Tap
		if(tapPending)
		{
			if(ImageUtils.hypot(downX - event.getX(), downY - event.getY()) > touchSlop)
				tapPending = false;
		}
	}
	
	@Override
	protected void onSingleUp(MotionEvent event)
	{
		if(dragging && shape != null)
		{
			float scale;
			// Target scale: anything over maxScale clamps to it, anything above minScale stays as
			// is, and anything else returns to defaultScale.
			if(shape.scaleX > shape.maxScale)
				scale = shape.maxScale;
			else if(shape.scaleX > shape.minScale)
				scale = shape.scaleX;
			else
				scale = shape.defaultScale;
			float finalX;
			float finalY;
			
			float scaledWidth = shape.width * scale;
			// When the image at the target scale is wider than the padded view, its centre is kept
			// between vmax and vmin so no gap opens at either edge. With a view of 1000, padding 5
			// and a scaled width of 2000, vmax is -5 and vmin is 1005, so the left edge stays at
			// or left of 5. Narrower images are centred.
			if(scaledWidth > getWidth() - (padding << 1))
			{
				float vmax = getWidth() - padding - scaledWidth / 2.0f;
				float vmin = padding + scaledWidth / 2.0f;
				
				if(shape.x + shape.pivotX < vmax)
					finalX = vmax - shape.pivotX;
				else if(shape.x + shape.pivotX > vmin)
					finalX = vmin - shape.pivotX;
				else
					finalX = shape.x;
			}
			else
			{
				finalX = getWidth() / 2.0f - shape.pivotX;
			}
			
			float scaledHeight = shape.height * scale;
			// Same clamp, applied vertically.
			if(scaledHeight > getHeight() - (padding << 1))
			{
				float vmax = getHeight() - padding - scaledHeight / 2.0f;
				float vmin = padding + scaledHeight / 2.0f;
				
				if(shape.y + shape.pivotY < vmax)
					finalY = vmax - shape.pivotY;
				else if(shape.y + shape.pivotY > vmin)
					finalY = vmin - shape.pivotY;
				else
					finalY = shape.y;
			}
			else
			{
				finalY = getHeight() / 2.0f - shape.pivotY;
			}
			
			// Changes above 0.1 in scale or 5 pixels in position are animated; smaller ones snap
			// directly.
			if(Math.abs(shape.scaleX - scale) > 0.1 || Math.abs(shape.x - finalX) > 5 || Math.abs(shape.y - finalY) > 5)
			{
				// 记录动画的开始值
				animStartScale = shape.scaleX;
				animStartX = shape.x;
				animStartY = shape.y;
				
				// 记录动画的偏移量
				animDeltaScale = scale - shape.scaleX;
				animDeltaX = finalX - shape.x;
				animDeltaY = finalY - shape.y;
				
				// 启动动画
				tween.setRangeDuration(0, 1, tweenDuration);
				tween.setEase(tweenEase);
			}
			else
			{
				shape.x = finalX;
				shape.y = finalY;
				shape.scaleX = scale;
				shape.scaleY = shape.scaleX;
			}
			
			invalidate();
		}
		
		dragging = false;
		
		// Tap
		if(tapPending)
		{
			tapPending = false;
			performClick();
		}
	}
	
	// /////////////////////////////////////////////
	
	protected void zoomByPointers(ShapeEx shape, float x1, float y1, float x2, float y2)
	{
		float midX = (x1 + x2) / 2;
		float midY = (y1 + y2) / 2;
		
		// 记录开始positions
		startDrag(shape, midX, midY);
		
		// 记录手指之间的距离
		this.initialDistance = ImageUtils.hypot(x1 - x2, y1 - y2);
		
		// 保存缩放倍数
		this.startScaleX = shape.scaleX;
		this.startScaleY = shape.scaleY;
	}
	
	@Override
	protected void onPointerDown(MotionEvent event)
	{
		dragging = true;
		// A second finger cancels any pending tap.
		tapPending = false;
		
		if(shape != null)
		{
			// 停止动画
			tween.complete();
			
			// 记录开始positions
			zoomByPointers(shape, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
			
			invalidate();
		}
	}
	
	@Override
	protected void onMultiMove(MotionEvent event)
	{
		if(dragging && shape != null)
		{
			// 拖拽、缩放
			scaleCenteredShape(shape, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			
			invalidate();
		}
	}
	
	@Override
	protected void onPointerUp(MotionEvent event)
	{
		tapPending = false;
		
		if(dragging && shape != null)
		{
			// At a pointer-up with two pointers down, one remains, and dragging restarts from it
			// so the shape does not jump from the old midpoint.
			if(event.getPointerCount() == 2)
			{
				int index = event.getActionIndex() != 0 ? 0 : 1;
				downX = event.getX(index);
				downY = event.getY(index);
				
				startDrag(shape, downX, downY);
				
				invalidate();
			}
			else if(event.getPointerCount() > 2)
			{
				// With three or more pointers, the first two that were not lifted become the new
				// pinch baseline.
				int index1 = 0;
				int index2 = 1;
				
				// 跳过抬起的手指
				if(event.getActionIndex() == 0)
				{
					index1 = 1;
					index2 = 2;
				}
				else if(event.getActionIndex() == 1)
				{
					index2 = 2;
				}
				
				firstPointerX = event.getX(index1);
				firstPointerY = event.getY(index1);
				secondPointerX = event.getX(index2);
				secondPointerY = event.getY(index2);
				
				zoomByPointers(shape, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
				
				invalidate();
			}
		}
	}
	
	// /////////////////////////////////////////////
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(shape != null)
		{
			// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
			// 绘制图片
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			matrix.reset();
			
			// 平移 + 缩放 + 旋转
			matrix.postTranslate(shape.x, shape.y);
			matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.pivotX, shape.y + shape.pivotY);
			matrix.postRotate(shape.degree, shape.x + shape.pivotX, shape.y + shape.pivotY);
			
			canvas.drawBitmap(shape.bmp, matrix, paint);
			canvas.restore();
			// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
			
			// 动画
			if(!dragging && !tween.isFinished())
			{
				float value = tween.getValue();
				
				shape.scaleX = animStartScale + (animDeltaScale * value);
				shape.scaleY = shape.scaleX;
				shape.x = animStartX + (animDeltaX * value);
				shape.y = animStartY + (animDeltaY * value);
				
				invalidate();
			}
		}
		else if(movie != null)
		{
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float maxSize = Utils.getRealPixel(540);
			
			if(viewWidth > 0 && viewHeight > 0)
			{
				// 绘制图片
				canvas.save();
				
				canvas.setDrawFilter(drawFilter);
				
				long currentTime = SystemClock.uptimeMillis();
				if(movieStartTime == 0)
					movieStartTime = currentTime;
				int duration = movie.duration();
				// A zero duration would make the modulo below divide by zero, so 1000 ms is used
				// instead.
				if(duration == 0)
					duration = 1000;
				int relTime = (int)((currentTime - movieStartTime) % duration);
				movie.setTime(relTime);
				
				// In fit mode 2, or when the movie is larger than maxSize, it is scaled to fit a
				// maxSize square around the view centre; otherwise it draws at natural size.
				if(fitMode == 2 || maxSize < movie.width() || maxSize < movie.height())
				{
					float scale = maxSize / movie.width();
					float scale2 = maxSize / movie.height();
					scale = scale < scale2 ? scale : scale2;
					
					canvas.scale(scale, scale, viewWidth / 2, viewHeight / 2);
				}
				
				movie.draw(canvas, (viewWidth - movie.width()) / 2.0f, (viewHeight - movie.height()) / 2.0f);
				
				canvas.restore();
				
				// 动画
				invalidate();
			}
		}
	}
	
	// /////////////////////////////////////////////
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The preferred sizes are folded into the parent's specs before the base measure runs.
		widthMeasureSpec = SimpleHorizontalListView.resolveMeasureSpec(this.preferredWidth, widthMeasureSpec);
		heightMeasureSpec = SimpleHorizontalListView.resolveMeasureSpec(this.preferredHeight, heightMeasureSpec);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH)
	{
		// The shape is refit before the base class handles the change, so it matches the new size.
		fitShapeToSize(w, h);
		
		super.onSizeChanged(w, h, oldW, oldH);
	}
}
