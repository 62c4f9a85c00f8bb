/*
 * A full-screen dialog that plays a list of frames. Each frame's bitmap comes from a file path, an
 * Integer or a Bitmap, and is held for its delay or until a tap. show draws the first frame at
 * once on the calling thread. Each later frame goes through nextFrame to ProcessThread, which
 * decodes it on a worker handler while a delay timer runs on the UI handler. The frame is handed
 * on only when both have finished. AnimationDialogFrameCallback then swaps in the new bitmap and
 * schedules the next frame; a null frame past the end dismisses the dialog and calls onFinish.
 */
package cn.garmevio.utils;

import cn.garmevio.ImageBrowserPage.MakeBmpV2;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.tianutils.FullScreenDlg;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;

public class AnimationDialog extends FullScreenDlg
{
	public static class AnimFrameData
	{
		public Object source;
		public long delay;
		public boolean waitForTap = false;

		/**
		 * count starts at 1 and is incremented before it is read, so the first frame object gets 2
		 * and the next gets 3.
		 */
		protected int serialNumber = ++count;

		protected static int count = 1;
	}
	public interface Callback
	{
		public void onFinish();
	}

	public AnimationDialog(Context context)
	{
		super(context);
	}

	public void show()
	{
		super.show();
		showFrame();
	}

	protected void showFrame()
	{
		running = true;
		accepting = true;
		frameIndex = 0;

		// Right after frameIndex is reset this only catches a null or empty list; in that case the
		// dialog closes and onFinish runs without drawing anything.
		if(frames == null || frameIndex >= frames.size()) {
			dismiss();
			if(finishCallback != null) {
				finishCallback.onFinish();
			}
		}
		else {
			animView.frame = frames.get(frameIndex);
			animView.bitmap = loadBitmap(getContext(), animView.frame.source);
			animView.invalidate();

			// A waitForTap frame schedules nothing; AnimationDialogClickListener moves on when the
			// user taps.
			if(!animView.frame.waitForTap) {
				nextFrame(animView.frame.delay);
			}
		}
	}

	protected void nextFrame(long delay)
	{
		// frameIndex is advanced when a frame is queued, not when it is shown. Example: with 3
		// frames, the call made while frame 2 is shown moves frameIndex to 3 and queues null;
		// after the delay the callback sees that null and ends the dialog.
		frameIndex++;

		if(frames != null && frameIndex < frames.size()) {
			processThread.enqueue(frames.get(frameIndex), delay);
		}
		else {
			processThread.enqueue(null, delay);
		}
	}

	public void dismiss()
	{
		// Release runs before the superclass dismiss. It clears accepting so frames that are
		// decoded late get recycled instead of shown, and stops the worker thread.
		release();
		super.dismiss();
	}

	protected void release()
	{
		running = false;
		accepting = false;

		if(animView != null && animView.bitmap != null) {
			animView.bitmap.recycle();
			animView.bitmap = null;
		}

		if(processThread != null) {
			processThread.quit();
			processThread = null;
		}
	}

	protected static class ThreadInfo
	{
		public ThreadInfo(AnimFrameData _frame, long _delay)
		{
			frame = _frame;
			delay = _delay;
		}

		public AnimFrameData frame;
		public Bitmap result;
		public long delay;
	}
	protected interface ProcessThreadCallback
	{
		public void onFrameProcessed(AnimFrameData frame, Bitmap result);
	}
	protected static class ProcessThread
	{
		protected Activity activity;
		protected HandlerThread thread;
		protected Handler workerHandler;
		protected Handler uiHandler;
		protected ArrayList<ThreadInfo> queue;
		protected ProcessThreadCallback callback;
		protected boolean started;

		protected ThreadInfo current;
		// counts the delay timer and the decoding; the frame is delivered when both are done
		protected int pending;
		public void enqueue(AnimFrameData frame, long delay)
		{
			queue.add(new ThreadInfo(frame, delay));
			processNext();
		}
		protected void processNext()
		{
			if(started && pending == 0 && queue.size() > 0) {
				// Two steps must finish before the frame is handed on: the delay runnable below
				// and the decode reply that comes back through uiHandler. Each step subtracts one.
				// Until both are done no other queued frame starts, so only one frame is in flight
				// at a time.
				pending = 2;
				current = queue.remove(0);
				uiHandler.postDelayed(new Runnable() {
					public void run()
					{
						pending--;
						onFrameDone();
					}
				}, current.delay);
				Message msg = workerHandler.obtainMessage();
				msg.obj = current;
				workerHandler.sendMessage(msg);
			}
		}
		protected void onFrameDone()
		{
			// After quit, current is null, so a late timer or reply reaching zero delivers
			// nothing, and processNext stops because started is false.
			if(pending <= 0) {
				ThreadInfo cur = current;
				current = null;
				pending = 0;

				if(cur != null) {
					callback.onFrameProcessed(cur.frame, cur.result);
				}

				processNext();
			}
		}

		public void quit()
		{
			if(thread != null) {
				thread.quit();
				thread = null;
			}
			current = null;
			started = false;
			queue.clear();
		}
	}

	protected static class AnimView extends View
	{
		public AnimView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		public AnimView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		public AnimFrameData frame;
		public Bitmap bitmap;
		public int gravity;
		protected void onDraw(Canvas canvas)
		{
			// Skipping a recycled bitmap keeps a draw that comes after release or a swap from
			// touching freed pixels.
			if(bitmap != null && !bitmap.isRecycled()) {
				int x, y;

				// horizontal pull bits of the gravity
				switch(gravity & 0x06) {
					case 0:
						x = (getWidth() - bitmap.getWidth()) / 2;
						break;
					case 2:
						x = 0;
						break;
					case 4:
						x = getWidth() - bitmap.getWidth();
						break;
					default:
						x = 0;
						break;
				}

				// vertical pull bits of the gravity
				switch(gravity & 0x60) {
					case 0:
						y = (getHeight() - bitmap.getHeight()) / 2;
						break;
					case 64:
						y = getHeight() - bitmap.getHeight();
						break;
					default:
						y = 0;
						break;
				}

				System.out.println("x = " + x + ", y = " + y);

				canvas.drawBitmap(bitmap, x, y, null);
			}
		}
	}

	protected static Bitmap loadBitmap(Context context, Object source)
	{
		if(source instanceof String) {
			// A path is decoded at its own size times screenScale / 2. Example: a screenScale of
			// 1.5 turns an 800x600 file into 600x450. Each side is clamped to at least 1.
			float scale = ShareData.screenScale / 2.0F;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)source, opts);

			// Only the bounds were decoded above. A missing or unreadable file leaves outWidth and
			// outHeight at -1, and the method returns null.
			if(opts.outWidth >= 1 && opts.outHeight >= 1) {
				float w = opts.outWidth * scale;
				if(w < 1) w = 1;
				float h = opts.outHeight * scale;
				if(h < 1) h = 1;

				Bitmap bmp1 = MakeBmpV2.decodeSampledBitmap(context, source, 0, -1, (int)w, (int)h, Bitmap.Config.ARGB_8888);
				if(bmp1 != null) {
					Bitmap bmp2 = MakeBmp.scaleAndRotateBitmap(bmp1, (int)w, (int)h, 2, 0, Bitmap.Config.ARGB_8888);
					bmp1.recycle();
					return bmp2;
				}
			}
		}
		else if(source instanceof Integer) {
			return MakeBmpV2.decodeSampledBitmap(context, source, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(source instanceof Bitmap) {
			// The given Bitmap itself is returned, not a copy. Since the shown bitmap is recycled
			// on swap and on release, a Bitmap used as a source is freed when the dialog is done
			// with it.
			return (Bitmap)source;
		}

		return null;
	}

	protected ArrayList<AnimFrameData> frames;
	protected AnimView animView;
	protected Callback finishCallback;
	/**
	 * running gates taps in AnimationDialogClickListener; accepting decides whether
	 * AnimationDialogFrameCallback shows a processed frame or recycles it.
	 */
	protected boolean running;
	protected boolean accepting;
	protected int frameIndex;
	protected ProcessThread processThread;
}
