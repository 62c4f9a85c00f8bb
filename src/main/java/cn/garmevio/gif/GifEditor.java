/*
 * A custom View that shows GIF frames held by a GifFrameMgr. Each draw decodes the current frame's
 * encoded bytes into a bitmap, scales and centres it in the padded area, rotates it by the
 * manager's offset, and can lay a photo-frame bitmap over it. setGifData shows frame 0; a
 * DrawThread loop advances the manager with nextFrame, sleeps for the frame's duration and posts
 * an invalidate, so onDraw repaints and reports the index to the progress listener. The playing
 * and paused flags and currentFrame are shared between that thread and the UI thread.
 */
package cn.garmevio.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class GifEditor extends View {
	private GifFrameMgr frameMgr = null;
	/**
	 * Written by DrawThread and read by onDraw on the UI thread; null means nothing is drawn.
	 */
	private GifFrame currentFrame = null;
	/**
	 * playing keeps the DrawThread loop running; while paused is also set, the loop polls every 10
	 * ms without advancing.
	 */
	private boolean playing = false;
	private boolean paused = false;
	private DrawThread drawThread = null;
	private boolean stopped = false;
	private boolean looping = true;
	private int pendingFrame = -1;
	private int pendingCount = 0;

	/**
	 * Explicit content size from setWidth/setHeight; zero means unset, and onMeasure then copies
	 * the manager's frame size into these fields.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private OnPlayProgress progressListener = null;

	public GifEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public GifEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public void init() {
	}

	public interface OnPlayProgress{
		void onProgress(int index);
	}

	/**
	 * A null or empty manager is stored but leaves currentFrame as it was and triggers no redraw.
	 */
	public void setGifData(GifFrameMgr frameMgr) {
		this.frameMgr = frameMgr;
		if (frameMgr != null && frameMgr.getFrameCount() > 0) {
			this.currentFrame = frameMgr.getFrame(0);
			postInvalidate();
		}
	}

	public void setProgressListener(OnPlayProgress listener){
		this.progressListener = listener;
	}

	public void setWidth(int width){
		mWidth = width;
	}

	public void setHeight(int height){
		mHeight = height;
	}

	public boolean isPlaying() {
		return playing && !paused;
	}


	/**
	 * With no manager the default View drawing runs; with a manager but no frame bytes nothing is
	 * drawn. While playing, the listener fires on every draw, not only when a frame advances.
	 */
	protected void onDraw(Canvas canvas) {
		if (this.frameMgr == null) {
			super.onDraw(canvas);
		} else {
			if (this.currentFrame == null || this.currentFrame.data == null) {
				return;
			}

			drawFrame(canvas, this.currentFrame);
			if(this.progressListener!=null && isPlaying())
				this.progressListener.onProgress(this.frameMgr.getCurrentIndex());
		}
	}

	public void drawFrame(Canvas canvas, GifFrame frame) {
		if (frame == null) {
			return;
		}

		int baseWidth = this.frameMgr.getFrameWidth();
		int baseHeight = this.frameMgr.getFrameHeight();
		int currentIdx = this.frameMgr.getCurrentIndex();
		boolean pingPong = this.frameMgr.isPingPong();
		int direction = this.frameMgr.getDirection();
		int offset = this.frameMgr.getOffset();

		// In ping-pong mode a backward index is mapped to its place in the full bounce cycle of
		// length 2n-2, e.g. 5 frames, index 3 going back gives 5+(5-3)-2 = 5, index 1 gives 7.
		// This index picks the overlay bitmap.
		if (pingPong) {
			int numFrames = this.frameMgr.getFrameCount();
			int mTmp = 0;
			if (direction != -1 || currentIdx == 0) {
				mTmp = currentIdx;
			} else {
				mTmp = numFrames - currentIdx + numFrames - 2;
			}
			currentIdx = mTmp;
		}

		// Clears no paint flags and adds anti-aliasing and bilinear filtering, so scaled bitmaps
		// are smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		int paddingLeft = this.getPaddingLeft();
		int paddingTop = this.getPaddingTop();
		int paddingRight = this.getPaddingRight();
		int paddingBottom = this.getPaddingBottom();
		int selfWidth = this.getWidth();
		int selfHeight = this.getHeight();
		int drawWidth = selfWidth - paddingRight - paddingLeft;
		int drawHeight = selfHeight - paddingTop - paddingBottom;
		// With zero or negative content size nothing is drawn, not even the black background.
		if ((drawWidth > 0) && (drawHeight > 0)) {
			int frameWidth = frame.width;
			int frameHeight = frame.height;
			// The frame is scaled by the same ratio as the view to the base size, so baseWidth and
			// baseHeight must be non-zero. E.g. drawWidth 330, base 165, frame 100 wide gives 200,
			// centred at paddingLeft + 65.
			int correctW = drawWidth * frameWidth / baseWidth;
			int correctH = drawHeight * frameHeight / baseHeight;
			int l = paddingLeft + (drawWidth - correctW) / 2;
			int t = paddingTop + (drawHeight - correctH) / 2;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Frame bytes are a compressed image that is decoded again on every draw.
			Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length, options);

			// Only offsets that are not a multiple of 360 rotate; a 90-degree turn swaps the
			// bitmap's sides, yet it is still stretched into the correctW by correctH rectangle.
			if (offset%360 != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(offset);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			}

			// Black fill clears the last frame and the letterbox bands around a smaller frame.
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bitmap, null, new Rect(l, t, l + correctW, t + correctH), null); // draw image

			GifPhotoFrame photoFrame = null;
			if (this.frameMgr != null) {
				photoFrame = this.frameMgr.getPhotoFrame();
				if (photoFrame != null) {
					List<Bitmap> bms = photoFrame.bitmaps;
					// The overlay list must be non-empty, since its size is the modulo divisor;
					// frames beyond its size wrap round to earlier bitmaps.
					int index = currentIdx % bms.size();
					bitmap = bms.get(index);
					// The overlay is scaled by the view-to-base ratio, e.g. 100 px with drawWidth
					// 330 and base 165 gives 200 px.
					int picWidth = bitmap.getWidth() * drawWidth / baseWidth;
					int picHeight = bitmap.getHeight() * drawHeight / baseHeight;

					// An alignment outside 0 to 5 draws no overlay.
					switch (photoFrame.alignment) {
					case 0: // fill all
						canvas.drawBitmap(bitmap, null, new Rect(paddingLeft, paddingTop, paddingLeft + drawWidth, paddingTop + drawHeight), null);
						break;
					case 1: // center
						l = (drawWidth - picWidth) / 2 + paddingLeft;
						t = (drawHeight - picHeight) / 2 + paddingTop;
						canvas.drawBitmap(bitmap, null, new Rect(l, t, l + picWidth, t + picHeight), null);
						break;
					case 2: // left to top
						canvas.drawBitmap(bitmap, null, new Rect(paddingLeft, paddingTop, paddingLeft + picWidth, paddingTop + picHeight), null);
						break;
					case 3: // right to top
						canvas.drawBitmap(bitmap, null, new Rect(paddingLeft + drawWidth - picWidth, paddingTop, paddingLeft + drawWidth, paddingTop + picHeight), null);
						break;
					case 4: // left to bottom
						canvas.drawBitmap(bitmap, null, new Rect(paddingLeft, paddingTop + drawHeight - picHeight, paddingLeft + picWidth, paddingTop + drawHeight), null);
						break;
					case 5: // right to bottom
						canvas.drawBitmap(bitmap, null, new Rect(paddingLeft + drawWidth - picWidth, paddingTop + drawHeight - picHeight, paddingLeft + drawWidth,
								paddingTop + drawHeight), null);
						break;
					}
				}
			}
		}
	}

	/**
	 * The local mWidth and mHeight shadow the fields. Once the fields are filled from a manager
	 * they stay non-zero, so a later manager with a different frame size does not change the
	 * measurement.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mWidth = 0;
		int mHeight = 0;

		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		int paddingTop = this.getPaddingTop();
		int paddingBottom = this.getPaddingBottom();

		int widthSize = MeasureSpec.getSize(widthMeasureSpec); // unused
		int heightSize = MeasureSpec.getSize(heightMeasureSpec); // unused

		// Unless both setWidth and setHeight gave a size, the frame size from frameMgr is used.
		// Without frameMgr and an explicit size, only the padding is measured.
		if ((this.mWidth == 0 || this.mHeight == 0) && this.frameMgr != null) {
			this.mWidth = this.frameMgr.getFrameWidth();
			this.mHeight = this.frameMgr.getFrameHeight();
		}
		mWidth = this.mWidth;
		mHeight = this.mHeight;

		// Padding is added to the content size, which is then raised to at least the suggested
		// minimum; resolveSize then applies the parent's EXACTLY or AT_MOST limit.
		mWidth = Math.max((paddingLeft + paddingRight + this.mWidth), getSuggestedMinimumWidth());
		mHeight = Math.max((paddingTop + paddingBottom + this.mHeight), getSuggestedMinimumHeight());

		int measureWidth = resolveSize(mWidth, widthMeasureSpec);
		int measureHeight = resolveSize(mHeight, heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * owner must be set before start; with no manager, run returns at once.
	 */
	private class DrawThread extends Thread {
		GifEditor owner;

		public void run() {
			if (this.owner.frameMgr == null) {
				return;
			}
			while (this.owner.playing) {
				if (!this.owner.paused) {
					this.owner.currentFrame = this.owner.frameMgr.nextFrame();
					if (this.owner.currentFrame != null) {
						long time = this.owner.currentFrame.duration;
						this.owner.postInvalidate();
						// Sleeps for the frame's duration in milliseconds before the next advance.
						SystemClock.sleep(time);
					}
				} else {
					SystemClock.sleep(10L);
				}
			}
			// Clears the owner's reference once playing turns false and the loop ends.
			this.owner.drawThread = null;
		}
	}

	protected Runnable countdownTask = new Runnable() {
		public void run() {
			GifEditor.this.pendingCount--;
			if ((GifEditor.this.pendingCount == 0) && (GifEditor.this.pendingFrame != -1) && (!GifEditor.this.stopped) && (!GifEditor.this.looping)) {
			}
			// After every run pendingCount is back at zero, whatever its value before the
			// decrement.
			GifEditor.this.pendingCount = 0;
		}
	};
}
