/*
 * A SurfaceView that clears to a background colour or shader and then, depending on displayMode,
 * draws a bitmap shape the user can drag and pinch-zoom or plays a looping Movie. All drawing
 * happens on a dedicated HandlerThread through CoreHandler. Touch handlers on the UI thread change
 * currentShape, and requestRedraw hands the handler a copy of it together with a message whose
 * code is the display mode. The surface callbacks pass the holder and the view size to the handler
 * and switch its running flag. When the fingers lift, the shape is brought back within bounds,
 * either at once or through tween frames that a timer replays.
 */
package cn.garmevio.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.graphics.BaseViewHandler;
import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ProcessQueue;
import cn.garmevio.tianutils.SimpleTimer;
import cn.garmevio.transitions.TweenLite;

import java.util.ArrayList;

@Deprecated
public class SimplePreview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set to null on detach and recreated in onAttachedToWindow.
	 */
	protected HandlerThread renderThread;
	/**
	 * Bound to renderThread's looper, so handleMessage and every draw method run on that thread.
	 */
	protected CoreHandler coreHandler;
	/**
	 * Written on the UI thread by the surface callbacks and read by the render thread, so it is
	 * accessed only through the synchronized getter and setter.
	 */
	protected SurfaceHolder surfaceHolder;

	/**
	 * Margin in pixels on each side; it is doubled when the usable area is computed.
	 */
	public int padding = 5;

	// 16: draw the bitmap shape, 32: play the movie, anything else: background only
	protected int displayMode = 0;

	/**
	 * The fit-to-view scale is computed only for the first positive size, so later surface size
	 * changes do not refit the shape.
	 */
	protected boolean sizeInitialized = false;

	/**
	 * Changed only on the UI thread; the render thread sees copies made by requestRedraw.
	 */
	protected ShapeEx currentShape;
	protected float touchX;
	protected float touchY;
	protected float firstTouchX;
	protected float firstTouchY;
	protected float secondTouchX;
	protected float secondTouchY;
	/**
	 * Anchor point: the finger position for a drag, or the midpoint of the two fingers for a
	 * pinch.
	 */
	protected float baseX;
	protected float baseY;
	/**
	 * Distance between the two fingers when the pinch began; pinchShape divides by it.
	 */
	protected float baseDistance;

	/**
	 * Shape position and scale when the gesture began, so moves are applied as offsets from these
	 * values.
	 */
	protected float startShapeX;
	protected float startShapeY;
	protected float startScaleX;
	protected float startScaleY;

	protected boolean inGesture;
	/**
	 * Tween frames that the animation timer consumes from the front.
	 */
	protected ArrayList<Shape> animFrames = new ArrayList<>();

	public SimplePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimplePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		// The thread must be started before its looper can be passed to the handler.
		renderThread = new HandlerThread("preview");
		renderThread.start();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		coreHandler = new CoreHandler(renderThread.getLooper());
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// After a detach the thread is recreated. Colour, shader, movie and start time are carried
		// over from the old handler; size and running come from the next layoutPreview.
		if(renderThread == null)
		{
			renderThread = new HandlerThread("preview");
			renderThread.start();
			CoreHandler previous = coreHandler;
			coreHandler = new CoreHandler(renderThread.getLooper());
			if(previous != null) coreHandler.copyState(previous);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(renderThread != null)
		{
			// Quitting the looper drops any draw messages still pending.
			renderThread.quit();
			renderThread = null;
		}
	}

	protected void layoutPreview(int width, int height)
	{
		if(coreHandler == null) return;
		if(width <= 0 || height <= 0) return;
		if(!sizeInitialized)
		{
			if(currentShape != null)
			{
				// Example: a 500x300 view with padding 5 gives 490x290; a 1000x400 bitmap gives
				// minScaleX 0.49 and minScaleY 0.725, so scale is 0.49 and the whole bitmap fits.
				// The cap at 1 keeps small bitmaps from being enlarged.
				int viewWidth = width - (padding << 1);
				int viewHeight = height - (padding << 1);

				// Placing the pivot at the view centre centres the shape, because drawBitmapShape
				// scales and rotates around the pivot.
				currentShape.x = width / 2.0f - currentShape.pivotX;
				currentShape.y = height / 2.0f - currentShape.pivotY;

				float minScaleX = (float)viewWidth / currentShape.width;
				float minScaleY = (float)viewHeight / currentShape.height;
				float scale = minScaleX > minScaleY ? minScaleY : minScaleX;
				if(scale > 1.0f) scale = 1.0f;
				currentShape.defaultScale = scale;
				currentShape.scaleX = scale;
				currentShape.scaleY = scale;
				currentShape.minScale = scale;

				// The bitmap may be zoomed until it covers twice the view along one axis, and
				// never less than 1. In the example above this gives max(1.0, 1.5) = 1.5.
				float maxScaleX = (float)(width << 1) / currentShape.width;
				float maxScaleY = (float)(height << 1) / currentShape.height;
				currentShape.maxScale = maxScaleX > maxScaleY ? maxScaleX : maxScaleY;
				if(currentShape.maxScale < 1.0f) currentShape.maxScale = 1.0f;
			}

			sizeInitialized = true;
		}
		coreHandler.setSize(width, height);
		coreHandler.setRunning(true);
		requestRedraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are consumed but ignored unless a bitmap shape is shown. Returning true keeps
		// the later events of the gesture arriving.
		if(displayMode != 16 || currentShape == null) return true;

		switch(event.getPointerCount())
		{
			case 1:
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						touchX = event.getX();
						touchY = event.getY();
						onTouchDown(event);
						break;
					case MotionEvent.ACTION_UP:
						onTouchUp(event);
						break;
					case MotionEvent.ACTION_MOVE:
						onTouchMove(event);
						break;
					default:
						onTouchCancel(event);
						break;
				}
				break;
			case 2:
				// getAction is not masked, so the pointer index stays encoded:
				// ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP concern pointer 1, and
				// ACTION_POINTER_UP concerns pointer 0. Three or more pointers are ignored.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_POINTER_2_DOWN:
						firstTouchX = event.getX(0);
						firstTouchY = event.getY(0);
						secondTouchX = event.getX(1);
						secondTouchY = event.getY(1);
						onSecondPointerDown(event);
						break;
					case MotionEvent.ACTION_MOVE:
						onPinchMove(event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						onFirstPointerLifted(event);
						break;
					case MotionEvent.ACTION_POINTER_2_UP:
						onSecondPointerLifted(event);
						break;
				}
				break;
		}

		return true;
	}

	protected void requestRedraw()
	{
		// The handler gets a copy because the UI thread keeps changing currentShape while the
		// render thread draws later. Other modes only post their code.
		if(displayMode == 16)
		{
			if(currentShape != null && coreHandler != null)
			{
				coreHandler.enqueueShape(16, (ShapeEx)currentShape.copy());
			}
		}
		else
		{
			coreHandler.postMessage(displayMode);
		}
	}

	protected void onTouchDown(MotionEvent event)
	{
		inGesture = true;
		stopAnimation();
		setBasePoint(touchX, touchY);
		requestRedraw();
	}

	/**
	 * Example: base (100,100) with the shape at (20,30); a finger moved to (130,90) puts the shape
	 * at (50,20) through moveShape.
	 */
	protected void setBasePoint(float x, float y)
	{
		baseX = x;
		baseY = y;
		startShapeX = currentShape.x;
		startShapeY = currentShape.y;
	}

	protected void onSecondPointerDown(MotionEvent event)
	{
		inGesture = true;
		stopAnimation();
		setPinchBase(firstTouchX, firstTouchY, secondTouchX, secondTouchY);
		requestRedraw();
	}

	protected void setPinchBase(float firstX, float firstY, float secondX, float secondY)
	{
		// The midpoint becomes the anchor, so moving both fingers together pans the shape.
		setBasePoint((firstX + secondX) / 2.0f, (firstY + secondY) / 2.0f);
		baseDistance = ImageUtils.hypot(firstX - secondX, firstY - secondY);
		startScaleX = currentShape.scaleX;
		startScaleY = currentShape.scaleY;
	}

	protected void onTouchMove(MotionEvent event)
	{
		moveShape(event.getX(), event.getY());
		requestRedraw();
	}

	protected void moveShape(float x, float y)
	{
		currentShape.x = x - baseX + startShapeX;
		currentShape.y = y - baseY + startShapeY;
	}

	protected void onPinchMove(MotionEvent event)
	{
		pinchShape(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		requestRedraw();
	}

	/**
	 * The scale follows the ratio of the finger distances. The offset moves the pivot away from
	 * the anchor by the same ratio, so the content under the fingers stays put. Example:
	 * baseDistance 100 and distance 150 give ratio 1.5; a start scale of 0.5 becomes 0.75, and a
	 * pivot 40px right of the anchor gets offsetX 20. When the distance is 10 or less, scaling is
	 * skipped and the shape only pans.
	 */
	protected void pinchShape(float firstX, float firstY, float secondX, float secondY)
	{
		float offsetX = 0;
		float offsetY = 0;
		float distance = ImageUtils.hypot(firstX - secondX, firstY - secondY);
		if(distance > 10)
		{
			float ratio = distance / baseDistance;
			offsetX = (startShapeX + currentShape.pivotX - baseX) * (ratio - 1.0f);
			offsetY = (startShapeY + currentShape.pivotY - baseY) * (ratio - 1.0f);
			currentShape.scaleX = startScaleX * ratio;
			currentShape.scaleY = currentShape.scaleX;
		}
		currentShape.x = (firstX + secondX) / 2.0f - baseX + startShapeX + offsetX;
		currentShape.y = (firstY + secondY) / 2.0f - baseY + startShapeY + offsetY;
	}

	protected void onTouchUp(MotionEvent event)
	{
		inGesture = false;

		float scale = 0;
		float viewWidth = getWidth() - (padding << 1);
		float viewHeight = getHeight() - (padding << 1);
		float minX = 0;
		float maxX = 0;
		float minY = 0;
		float maxY = 0;
		float x;
		float y;

		// Target scale: clamped down to maxScale, kept if above defaultScale, otherwise reset to
		// minScale, which layoutPreview sets equal to defaultScale.
		if(currentShape.scaleX > currentShape.maxScale)
		{
			scale = currentShape.maxScale;
		}
		else
		{
			if(currentShape.scaleX > currentShape.defaultScale)
			{
				scale = currentShape.scaleX;
			}
			else
			{
				scale = currentShape.minScale;
			}
		}

		float shapeWidth = currentShape.width * scale;
		// If the scaled shape is wider than the usable area, the pivot is clamped between minX and
		// maxX, treating the pivot as the shape's centre. Example: width 500, padding 5,
		// shapeWidth 800 gives a pivot range of 95 to 405. A narrower shape is simply centred.
		if(shapeWidth > viewWidth)
		{
			minX = getWidth() - padding - shapeWidth / 2.0f;
			maxX = shapeWidth / 2.0f + padding;
			if(currentShape.x + currentShape.pivotX < minX)
			{
				x = minX - currentShape.pivotX;
			}
			else if(currentShape.x + currentShape.pivotX > maxX)
			{
				x = maxX - currentShape.pivotX;
			}
			else
			{
				x = currentShape.x;
			}
		}
		else
		{
			x = getWidth() / 2.0f - currentShape.pivotX;
		}

		float shapeHeight = currentShape.height * scale;
		if(shapeHeight > viewHeight)
		{
			minY = getHeight() - padding - shapeHeight / 2.0f;
			maxY = shapeHeight / 2.0f + padding;
			if(currentShape.y + currentShape.pivotY < minY)
			{
				y = minY - currentShape.pivotY;
			}
			else if(currentShape.y + currentShape.pivotY > maxY)
			{
				y = maxY - currentShape.pivotY;
			}
			else
			{
				y = currentShape.y;
			}
		}
		else
		{
			y = getHeight() / 2.0f - currentShape.pivotY;
		}

		// The result is animated only for a visible change, more than 0.1 in scale or 5px in
		// position; smaller changes are applied at once.
		if(Math.abs(currentShape.scaleX - scale) > 0.1 || Math.abs(currentShape.x - x) > 5 || Math.abs(currentShape.y - y) > 5)
		{
			TweenLite tween = new TweenLite();
			int time = 500;
			int frameRate = 30;

			tween.setRangeDuration(currentShape.scaleX, scale, time);
			float[] scaleRange = tween.computeSamples(258, frameRate);
			tween.setRangeDuration(currentShape.x, x, time);
			float[] xRange = tween.computeSamples(258, frameRate);
			tween.setRangeDuration(currentShape.y, y, time);
			float[] yRange = tween.computeSamples(258, frameRate);

			// All three sample arrays come from the same duration and rate, so the length of the
			// scale array is used for x and y too.
			int frameCount = scaleRange.length;
			Shape nextFrame;
			animFrames.clear();
			for(int i = 0; i < frameCount; i++)
			{
				nextFrame = new Shape();
				nextFrame.x = xRange[i];
				nextFrame.y = yRange[i];
				nextFrame.scaleX = scaleRange[i];
				nextFrame.scaleY = nextFrame.scaleX;
				animFrames.add(nextFrame);
			}

			startAnimation();
		}
		else
		{
			currentShape.x = x;
			currentShape.y = y;
			currentShape.scaleX = scale;
			currentShape.scaleY = scale;
		}

		requestRedraw();
	}

	/**
	 * Pointer 0 lifted, so the remaining finger is index 1. Re-anchoring on it keeps the next
	 * one-finger move from jumping.
	 */
	protected void onFirstPointerLifted(MotionEvent event)
	{
		touchX = event.getX(1);
		touchY = event.getY(1);
		setBasePoint(touchX, touchY);
	}

	protected void onSecondPointerLifted(MotionEvent event)
	{
		touchX = event.getX(0);
		touchY = event.getY(0);
		setBasePoint(touchX, touchY);
	}

	/**
	 * A cancel, or any other single-pointer action, is handled as a release, so the shape still
	 * settles within bounds.
	 */
	protected void onTouchCancel(MotionEvent event)
	{
		onTouchUp(event);
	}

	public synchronized SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}

	public synchronized void setSurfaceHolder(SurfaceHolder holder)
	{
		surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		setSurfaceHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		layoutPreview(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Drawing is stopped before the holder is cleared, so the render thread does not keep
		// drawing to a surface that is going away.
		if(coreHandler != null) coreHandler.setRunning(false);
		setSurfaceHolder(null);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		if(coreHandler != null) coreHandler.setColor(color);
	}

	public void setBackgroundBitmap(Bitmap bg)
	{
		if(coreHandler != null) coreHandler.setTexture(bg);
	}

	protected SimpleTimer animTimer;

	protected void startAnimation()
	{
		stopAnimation();
		int size = animFrames.size();
		if(size > 0)
		{
			animTimer = new SimpleTimer(30, size, new SimpleTimer.TimerEventListener() {
				@Override
				public void onTick(int currentTick)
				{
					// stopAnimation may null the timer while ticks are still arriving. Each tick
					// applies the next frame and requests a redraw.
					if(currentShape == null || animTimer == null) return;
					if(animFrames.size() > 0)
					{
						Shape frame = animFrames.remove(0);
						currentShape.x = frame.x;
						currentShape.y = frame.y;
						currentShape.scaleX = frame.scaleX;
						currentShape.scaleY = frame.scaleY;
						requestRedraw();
					}
				}
			});
			animTimer.start();
		}
	}

	protected void stopAnimation()
	{
		if(animTimer != null)
		{
			animTimer.stop();
			animTimer = null;
		}
	}

	/**
	 * Runs on renderThread. lock, running, shader, color and viewWidth/viewHeight are inherited
	 * from BaseViewHandler.
	 */
	protected class CoreHandler extends BaseViewHandler
	{
		protected Movie movie;
		protected ProcessQueue shapeQueue = new ProcessQueue();
		protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		protected android.graphics.Paint paint = new Paint();
		protected Matrix matrix = new Matrix();

		public CoreHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Drawing holds the lock and is skipped when the handler is not running or there is no
			// holder. Throwables are printed so the thread keeps handling messages.
			synchronized(lock)
			{
				if(running)
				{
					try
					{
						SurfaceHolder holder = getSurfaceHolder();
						if(holder != null)
						{
							switch(msg.what)
							{
								case 16:
									drawBitmapShape(holder);
									break;
								case 32:
									drawMovieFrame(holder);
									break;
								default:
									drawFrame(holder);
									break;
							}
						}
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}

		protected void drawFrame(SurfaceHolder holder)
		{
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{
				drawBackground(canvas);


				holder.unlockCanvasAndPost(canvas);
			}
		}

		protected void drawBackground(Canvas canvas)
		{
			canvas.save();
			// Clearing to transparent first keeps a translucent background colour from building up
			// across frames.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			if(shader != null)
			{
				canvas.setDrawFilter(drawFilter);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setShader(shader);
				canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
			}
			else
			{
				canvas.drawColor(color);
			}
			canvas.restore();
		}

		protected void drawBitmapShape(SurfaceHolder holder)
		{
			// Takes one queued shape for each message. A missing or recycled bitmap skips the
			// frame.
			ShapeEx shape = (ShapeEx)shapeQueue.pop();
			if(shape == null || shape.bmp == null || shape.bmp.isRecycled()) return;

			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{
				drawBackground(canvas);

				canvas.save();
				canvas.setDrawFilter(drawFilter);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				matrix.reset();
				// The bitmap is translated to (x,y), then scaled and rotated around the pivot in
				// view coordinates, so the pivot stays fixed while the shape zooms.
				matrix.postTranslate(shape.x, shape.y);
				matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.pivotX, shape.y + shape.pivotY);
				matrix.postRotate(shape.degree, shape.x + shape.pivotX, shape.y + shape.pivotY);
				canvas.drawBitmap(shape.bmp, matrix, paint);
				canvas.restore();

				holder.unlockCanvasAndPost(canvas);
			}
		}

		protected long startTime;

		protected void drawMovieFrame(SurfaceHolder holder)
		{
			Movie movie = this.movie;
			if(movie != null)
			{
				Canvas canvas = holder.lockCanvas();
				if(canvas != null)
				{
					long now = SystemClock.uptimeMillis();

					drawBackground(canvas);

					canvas.save();
					canvas.setDrawFilter(drawFilter);

					// A startTime of 0 means not yet started, so the first frame sets the time
					// origin. Example: duration 2000 and 4500ms elapsed give relTime 500. A zero
					// duration is replaced by 1000 to avoid a modulo by zero.
					if(startTime == 0)
					{
						startTime = now;
					}

					int duration = movie.duration();
					if(duration == 0)
					{
						duration = 1000;
					}

					int relTime = (int)((now - startTime) % duration);
					movie.setTime(relTime);

					// The movie is only scaled down, around the view centre. Example: a 400x300
					// view and an 800x300 movie give ratio min(0.5, 1) = 0.5.
					if(viewWidth < movie.width() || viewHeight < movie.height())
					{
						float ratioW = (float)viewWidth / (float)movie.width();
						float ratioH = (float)viewHeight / (float)movie.height();
						float ratio = ratioW < ratioH ? ratioW : ratioH;
						canvas.scale(ratio, ratio, viewWidth / 2.0f, viewHeight / 2.0f);
					}

					movie.draw(canvas, (viewWidth - movie.width()) / 2, (viewHeight - movie.height()) / 2);
					canvas.restore();

					// keep roughly 30 frames per second
					long timeCost = SystemClock.uptimeMillis() - now;
					if(timeCost > 33) timeCost = 33;
					// Each movie frame schedules the next. Example: a cost of 10ms gives a 24ms
					// delay; costs are capped at 33 so the delay is at least 1ms.
					sendEmptyMessageDelayed(32, 34 - timeCost);

					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		public void postMessage(int mode)
		{
			// A 1ms delay queues the draw on the render thread instead of running it on the
			// caller's thread.
			sendEmptyMessageDelayed(mode, 1);
		}

		public void enqueueShape(int mode, ShapeEx shape)
		{
			shapeQueue.push(shape);
			sendEmptyMessageDelayed(mode, 1);
		}

		/**
		 * Carries the background and movie playback position over to a handler on a new thread.
		 */
		private void copyState(CoreHandler other)
		{
			setColor(other.color);
			shader = other.shader;
			movie = other.movie;
			startTime = other.startTime;
		}
	}
}
