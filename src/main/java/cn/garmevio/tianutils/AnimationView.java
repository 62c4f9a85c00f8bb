/*
 * Plays a list of frames inside a view. start decodes the first frame on the calling thread; every
 * later frame goes through ProcessThread, which decodes on a background HandlerThread and hands
 * the bitmap back only after both the decode and the previous frame's duration are done. Each
 * delivered frame replaces the shown bitmap, triggers a redraw and queues the next frame unless it
 * waits for a tap. A frame source may be a file path, an Integer or a ready Bitmap; a Bitmap
 * source is shown as is, so recycle steps skip it while it is the current frame's source.
 */
package cn.garmevio.tianutils;

import cn.garmevio.utils.MakeBmp;
import cn.garmevio.ImageBrowserPage.MakeBmpV2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class AnimationView extends View
{
	/**
	 * One frame: source is anything loadBitmap accepts, and duration is the delay in milliseconds
	 * that showNextFrame passes on when queuing the following frame.
	 */
	public static class AnimFrameData
	{
		public Object source;

		//每帧持续时间
		public long duration;

		//为true时停在该帧，点击后才切换到下一帧
		public boolean waitForTap = false;

		protected static int idCounter = 1;
		/**
		 * The static counter is pre-incremented, so the first frame created gets id 2.
		 */
		protected int id = ++idCounter;
	}

	public interface Callback
	{
		public void onTap();

		public void onFinish();
	}

	public AnimFrameData currentFrame;
	/**
	 * May be the current frame's own source Bitmap, which is why every recycle step compares it
	 * with currentFrame.source first.
	 */
	public Bitmap currentBitmap;

	/**
	 * showNextFrame advances this before enqueuing, so it can run one ahead of currentFrame while
	 * a decode is pending.
	 */
	protected int frameIndex;
	protected ArrayList<? extends AnimFrameData> frames;
	protected boolean loop;
	/**
	 * playing gates tap handling and running gates frame delivery; start sets both and stop clears
	 * both.
	 */
	protected boolean playing;
	protected boolean useMakeBmpV2;
	protected Callback callback;
	protected boolean running;

	Matrix matrix = new Matrix();
	/**
	 * Gravity bits read by onDraw; FILL on only one axis scales both axes by the same factor.
	 */
	public int gravity;

	/**
	 * Wires the tap listener and builds a new ProcessThread whose results arrive on the looper of
	 * the thread calling init; start calls it again after stop has released the old thread.
	 */
	protected void init()
	{
		setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps are ignored unless playing. onTap fires on every tap, but only a frame
					// marked waitForTap advances on a tap.
					if(playing == false) return;

					if(callback != null) callback.onTap();

					if(currentFrame != null && currentFrame.waitForTap)
					{
						// The tap path ignores loop: on the last frame it reports finish instead
						// of wrapping.
						int nextIndex = frameIndex + 1;
						if (frames != null && nextIndex < frames.size())
						{
							currentFrame = frames.get(nextIndex);
							// showNextFrame raises frameIndex to nextIndex itself and queues that
							// frame with a 1 ms delay, so it shows as soon as it is decoded.
							showNextFrame(1);
						}
						else
						{
							if (callback != null) callback.onFinish();
						}
					}
				}
			}
		);

		processThread = new ProcessThread(getContext(), useMakeBmpV2, new ProcessThreadCallback()
		{
			@Override
			public void onFrameReady(AnimFrameData frame, Bitmap bitmap)
			{
				if (running)
				{
					// The old bitmap is recycled unless it is the current frame's own source
					// Bitmap, which the frame list still holds.
					if(currentBitmap != null && (currentFrame == null || currentFrame.source != currentBitmap))
					{
						currentBitmap.recycle();
						currentBitmap = null;
					}

					if(frame != null)
					{
						currentFrame = frame;
						currentBitmap = bitmap;
						invalidate();

						// A frame marked waitForTap holds until tapped.
						if(!currentFrame.waitForTap)
						{
							showNextFrame(currentFrame.duration);
						}
					}
					else
					{
						// A null frame is the end marker showNextFrame queues after the last
						// frame.
						if(callback != null) callback.onFinish();
					}
				}
				else
				{
					// After stop, a delivered bitmap is recycled rather than shown.
					if (bitmap != null)
					{
						bitmap.recycle();
					}
				}
			}
		});
	}

	public AnimationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(currentBitmap != null && !currentBitmap.isRecycled())
		{
			float ratioX = 1, ratioY = 1;
			int offsetX = 0, offsetY = 0;

			// Left and top keep offset 0; centre and right or bottom offsets use the unscaled size
			// here and are redone below if the other axis fills.
			switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
			{
				case Gravity.CENTER_HORIZONTAL:
					offsetX = (getWidth() - currentBitmap.getWidth()) / 2;
					break;
				case Gravity.RIGHT:
					offsetX = getWidth() - currentBitmap.getWidth();
					break;
				case Gravity.FILL_HORIZONTAL:
					int w = currentBitmap.getWidth();
					if(w > 0)
					{
						ratioX = (float)getWidth() / w;
					}
					break;
			}

			switch(gravity & Gravity.VERTICAL_GRAVITY_MASK)
			{
				case Gravity.CENTER_VERTICAL:
					offsetY = (getHeight() - currentBitmap.getHeight()) / 2;
					break;
				case Gravity.BOTTOM:
					offsetY = getHeight() - currentBitmap.getHeight();
					break;
				case Gravity.FILL_VERTICAL:
					int h = currentBitmap.getHeight();
					if(h > 0)
					{
						ratioY = (float)getHeight() / h;
					}
					break;
			}

			// When only one axis fills, the other takes the same ratio to keep the aspect and its
			// centre or end offset is recomputed with the scaled size. Example: view 1080x1920,
			// bitmap 540x800, FILL_HORIZONTAL|CENTER_VERTICAL gives ratio 2, scaled height 1600
			// and offsetY (1920-1600)/2 = 160. When both axes fill, each keeps its own ratio and
			// the image stretches.
			if(ratioX == 1 && ratioY != 1)
			{
				ratioX = ratioY;
				switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
				{
					case Gravity.CENTER_HORIZONTAL:
						offsetX = (getWidth() - (int)(currentBitmap.getWidth() * ratioX)) / 2;
						break;
					case Gravity.RIGHT:
						offsetX = getWidth() - (int)(currentBitmap.getWidth() * ratioX);
						break;
				}
			}
			else if(ratioX != 1 && ratioY == 1)
			{
				ratioY = ratioX;
				switch(gravity & Gravity.VERTICAL_GRAVITY_MASK)
				{
					case Gravity.CENTER_VERTICAL:
						offsetY = (getHeight() - (int)(currentBitmap.getHeight() * ratioY)) / 2;
						break;
					case Gravity.BOTTOM:
						offsetY = getHeight() - (int)(currentBitmap.getHeight() * ratioY);
						break;
				}
			}

			// Scale is applied before translate, so the offsets are in view pixels and are not
			// scaled.
			matrix.reset();
			matrix.postScale(ratioX, ratioY);
			matrix.postTranslate(offsetX, offsetY);

			canvas.drawBitmap(currentBitmap, matrix, null);
		}
	}

	/**
	 * Restarts from frame 0; with a null or empty list it reports finish at once.
	 */
	public void start()
	{
		playing = true;
		running = true;
		if(processThread == null) init();

		frameIndex = 0;
		if(frames != null && frameIndex < frames.size())
		{
			currentFrame = frames.get(frameIndex);
			currentBitmap = loadBitmap(getContext(), currentFrame.source, useMakeBmpV2);
			invalidate();

			if(!currentFrame.waitForTap)
			{
				showNextFrame(currentFrame.duration);
			}
		}
		else
		{
			if(callback != null) callback.onFinish();
		}
	}

	/**
	 * Queues the frame at the advanced index to be delivered after delay; past the end without
	 * loop it queues null, which onFrameReady turns into onFinish. With loop, index 3 of a 3-frame
	 * list wraps to 0.
	 */
	protected void showNextFrame(long delay)
	{
		frameIndex++;

		if (loop && frameIndex >= frames.size())
		{
			frameIndex = 0;
		}
		if (frames != null && frameIndex < frames.size())
		{
			processThread.enqueue(frames.get(frameIndex), delay);
		}
		else
		{
			processThread.enqueue(null, delay);
		}
	}

	public void stop()
	{
		// Recycles the shown bitmap unless it is the frame's own source, and ends the decode thread;
		// start makes a new one.
		playing = false;
		running = false;

		if(currentBitmap != null)
		{
			if(currentFrame == null || currentFrame.source != currentBitmap)
			{
				currentBitmap.recycle();
			}
			currentBitmap = null;
		}

		if(processThread != null)
		{
			processThread.release();
			processThread = null;
		}
	}

	protected ProcessThread processThread;

	protected interface ProcessThreadCallback
	{
		void onFrameReady(AnimFrameData frame, Bitmap bitmap);
	}

	/**
	 * One queued request; bitmap is filled in on the decode thread and read on the result thread.
	 */
	protected static class ThreadInfo
	{
		public AnimFrameData frame;
		public long delay;
		public Bitmap bitmap;

		public ThreadInfo(AnimFrameData frame, long delay)
		{
			this.frame = frame;
			this.delay = delay;
		}
	}

	/**
	 * Handles one request at a time: dispatchNext starts the delay timer and the decode together,
	 * and deliverCurrent acts only after both have finished. queue, current and pendingCount carry
	 * no locking, so enqueue belongs on the thread that built this object, where results also
	 * arrive.
	 */
	protected static class ProcessThread
	{
		protected HandlerThread thread;
		protected Handler decodeHandler;
		protected Handler resultHandler;
		protected Context context;
		protected boolean useMakeBmpV2;
		protected boolean alive;
		protected ArrayList<ThreadInfo> queue;
		protected ProcessThreadCallback callback;

		protected ThreadInfo current;
		protected int pendingCount = 0;

		public ProcessThread(Context context, boolean useMakeBmpV2, ProcessThreadCallback callback)
		{
			queue = new ArrayList<>();

			this.context = context;
			this.useMakeBmpV2 = useMakeBmpV2;
			this.callback = callback;

			thread = new HandlerThread("my_anim_thread");
			thread.start();

			// Runs on the worker: fills in the request's bitmap, then posts the same ThreadInfo
			// back. resultHandler is assigned below, which works because nothing is sent until
			// enqueue.
			decodeHandler = new Handler(thread.getLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.obj != null)
					{
						Message result = resultHandler.obtainMessage();
						result.obj = msg.obj;
						if(msg.obj instanceof ThreadInfo)
						{
							AnimFrameData frame = ((ThreadInfo)msg.obj).frame;
							if(frame != null)
							{
								((ThreadInfo)msg.obj).bitmap = loadBitmap(ProcessThread.this.context, frame.source, ProcessThread.this.useMakeBmpV2);
							}
						}
						resultHandler.sendMessage(result);
					}
				}
			};

			// new Handler() binds to the constructing thread's looper, so deliveries and
			// onFrameReady run there; each reply counts as the decode half of pendingCount.
			resultHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.obj != null)
					{
						pendingCount--;

						deliverCurrent();
					}
				}
			};

			alive = true;
		}

		public void enqueue(AnimFrameData frame, long delay)
		{
			queue.add(new ThreadInfo(frame, delay));
			dispatchNext();
		}

		//帧的延时和解码都完成后才回调（pendingCount从2减到0）
		protected void dispatchNext()
		{
			if(alive && pendingCount == 0 && queue.size() > 0)
			{
				pendingCount = 2;
				current = queue.remove(0);
				// Example: a 100 ms delay with a 30 ms decode delivers at about 100 ms, while a
				// 250 ms decode delivers at about 250 ms.
				resultHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pendingCount--;
						deliverCurrent();
					}
				}, current.delay);
				Message msg = decodeHandler.obtainMessage();
				msg.obj = current;
				decodeHandler.sendMessage(msg);
			}
		}

		protected void deliverCurrent()
		{
			if(pendingCount > 0) return;

			// current is cleared and pendingCount zeroed before the callback, so a frame the
			// callback enqueues starts at once; the dispatchNext after it then finds the slot busy
			// or takes the next queued request.
			ThreadInfo temp = current;
			current = null;
			pendingCount = 0;

			if(temp != null)
			{
				callback.onFrameReady(temp.frame, temp.bitmap);
			}

			dispatchNext();
		}

		/**
		 * With current null and alive false, a delay or decode still in flight ends in a
		 * deliverCurrent that calls back nothing and dispatches nothing.
		 */
		public void release()
		{
			if(thread != null)
			{
				thread.quit();
				thread = null;
			}
			current = null;
			alive = false;
			queue.clear();
		}
	}

	/**
	 * Sources other than String, Integer or Bitmap give null.
	 */
	protected static Bitmap loadBitmap(Context context, Object source, boolean useMakeBmpV2)
	{
		if(useMakeBmpV2)
		{  return loadBitmapV2(context, source);  }
		else
		{  return loadBitmapScaled(context, source);  }
	}

	protected static Bitmap loadBitmapV2(Context context, Object source)
	{
		Bitmap bmp = null;
		if(source instanceof String || source instanceof Integer)
		{
			bmp = MakeBmpV2.decodeSampledBitmap(context, source, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(source instanceof Bitmap)
		{
			// The same Bitmap object is returned, not a copy.
			bmp = (Bitmap)source;
		}
		return bmp;
	}

	/**
	 * Treats a String as a file path and decodes it to a screen-scale-based size; Integer and
	 * Bitmap sources are handled as in loadBitmapV2.
	 */
	protected static Bitmap loadBitmapScaled(Context context, Object source)
	{
		Bitmap bmp = null;
		if(source instanceof String)
		{
			// Example: screenScale 1.5 gives ratio 0.75, so an 800x600 file targets 600x450; each
			// side is kept at least 1.
			float ratio = ShareData.screenScale / 2.0f;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads the size without pixels; an unreadable file leaves the
			// sizes below 1 and the method returns null.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)source, opts);
			if(opts.outWidth >= 1 && opts.outHeight >= 1)
			{
				float width = opts.outWidth * ratio;
				if(width < 1) width = 1;
				float height = opts.outHeight * ratio;
				if(height < 1) height = 1;

				bmp = MakeBmpV2.decodeSampledBitmap(context, source, 0, -1, (int)width, (int)height, Bitmap.Config.ARGB_8888);
				if(bmp != null)
				{
					// Resizes to the exact target, then recycles the sampled intermediate.
					Bitmap bmp2 = MakeBmp.scaleAndRotateBitmap(bmp, (int)width, (int)height, 2, 0, Bitmap.Config.ARGB_8888);
					bmp.recycle();
					bmp = bmp2;
				}
			}
		}
		else if(source instanceof Integer)
		{
			bmp = MakeBmpV2.decodeSampledBitmap(context, source, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(source instanceof Bitmap)
		{
			bmp = (Bitmap)source;
		}
		return bmp;
	}
}
