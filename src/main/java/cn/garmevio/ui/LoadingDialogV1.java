/*
 * A borderless, full-width dialog that plays a 40-frame image animation with a caption below it.
 * show and showWithMessage start a looping animation. A Timer task fires every interval
 * milliseconds and, while animState isn't 243, posts message 241 to a Handler, which sets the next
 * frame or wraps the index. Message 242 and stopAnimation cancel the task. animState is 244 while
 * running and 243 when stopped. dismiss stops the animation and cancels the timer; the back key
 * and outside taps don't close the dialog.
 */
package cn.garmevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可标题的加载提示框
 */
public class LoadingDialogV1 extends Dialog {
	private Context context;
	private RelativeLayout rootLayout;
	private ImageView imageView;
	private TextView textView;

	private Timer timer = null;

	private int backgroundColor = 0x66000000;
	private int animState = 244;
	private int[] frameIds = null;
	private AnimTimerTask animTask = null;
	private int frameIndex = 0;
	private boolean loop = false;
	/**
	 * The handler is created without a looper argument, so it is bound to the thread that
	 * constructs the dialog, and frames change on that thread only.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 241: {
					// Only this thread changes frameIndex while the animation runs. Reaching the end
					// resets it to 0, so a looping animation restarts; a non-looping one posts 242 to stop.
					if (frameIndex >= frameIds.length && animState == 244) {
						frameIndex = 0;
						if (!loop) {
							obtainMessage(242, 0, 0, null).sendToTarget();
						}
					} else if (frameIndex >= 0 && frameIndex < frameIds.length && animState == 244) {
						// At the 35 ms interval used by show, one cycle is 40 frame ticks plus one
						// reset tick: 41 × 35 = 1435 ms.
						imageView.setImageResource(frameIds[frameIndex]);
						frameIndex++;
					}
				}
				break;
				// Stopping through this message resets the same state as stopAnimation and clears
				// the displayed frame.
				case 242: {
					if (animTask != null) {
						frameIndex = 0;
						timer.purge();
						animTask.cancel();
						animState = 243;
						animTask = null;
						imageView.setImageResource(0);
					}
				}
				break;
			}
		}
	};

	public LoadingDialogV1(Context context) {
		super(context);
		this.context = context;
		// Stopping cancels only the task, and the next start schedules a new task on the same
		// timer; dismiss cancels the timer and the next start creates a new one.
		timer = new Timer();
		initFrames();
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, as a window feature can't be requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is full width and as tall as its content, and its transparent background
		// leaves only the image and caption visible.
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setAttributes(lp);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(rootLayout);
		this.setCanceledOnTouchOutside(false);
	}

	private void initFrames() {
		this.frameIds = new int[]{
				R.drawable.previewindicatorview1,
				R.drawable.previewindicatorview2,
				R.drawable.previewindicatorview3,
				R.drawable.previewindicatorview4,
				R.drawable.previewindicatorview5,
				R.drawable.previewindicatorview6,
				R.drawable.previewindicatorview7,
				R.drawable.previewindicatorview8,
				R.drawable.previewindicatorview9,
				R.drawable.previewindicatorview10,
				R.drawable.previewindicatorview11,
				R.drawable.previewindicatorview12,
				R.drawable.previewindicatorview13,
				R.drawable.previewindicatorview14,
				R.drawable.previewindicatorview15,
				R.drawable.previewindicatorview16,
				R.drawable.previewindicatorview17,
				R.drawable.previewindicatorview18,
				R.drawable.previewindicatorview19,
				R.drawable.previewindicatorview20,
				R.drawable.previewindicatorview21,
				R.drawable.previewindicatorview22,
				R.drawable.previewindicatorview23,
				R.drawable.previewindicatorview24,
				R.drawable.previewindicatorview25,
				R.drawable.previewindicatorview26,
				R.drawable.previewindicatorview27,
				R.drawable.previewindicatorview28,
				R.drawable.previewindicatorview29,
				R.drawable.previewindicatorview30,
				R.drawable.previewindicatorview31,
				R.drawable.previewindicatorview32,
				R.drawable.previewindicatorview33,
				R.drawable.previewindicatorview34,
				R.drawable.previewindicatorview35,
				R.drawable.previewindicatorview36,
				R.drawable.previewindicatorview37,
				R.drawable.previewindicatorview38,
				R.drawable.previewindicatorview39,
				R.drawable.previewindicatorview40
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back is consumed: it records a click through TongJi.SensorsData.trackClick and returns
		// true, so the dialog stays open.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			res = super.onKeyDown(keyCode, event);
		} else {
			TongJi.SensorsData.trackClick(R.string.登录_第三方登录_返回, context);
			res = true;
		}
		return res;
	}

	private void initViews() {
		this.rootLayout = new RelativeLayout(context);
		this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams imgParams;
		RelativeLayout.LayoutParams txtParams;

		imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.imageView = new ImageView(context);
		this.rootLayout.addView(imageView, imgParams);
		// The id lets the caption's BELOW rule refer to the image.
		imageView.setId(1000);

		txtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.BELOW, 1000);
		txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative top margin pulls the caption up toward the image.
		txtParams.topMargin = Utils.getRealPixel(-20);
		this.textView = new TextView(context);
		this.rootLayout.addView(textView, txtParams);
		textView.setText("");
		textView.setTextColor(0x80ffffff);
	}

	@Override
	public void setTitle(CharSequence title) {
		// This writes to the caption under the animation, not to the window title, which onCreate
		// removes.
		textView.setText(title);
	}

	public void showWithMessage(String message) {
		super.show();
		this.textView.setText(message);
		this.startAnimation(true, 35);
	}

	@Override
	public void show() {
		super.show();
		// Starts a looping animation that advances one frame every 35 ms.
		this.startAnimation(true, 35);
	}

	@Override
	public void dismiss() {
		this.stopAnimation();
		// A cancelled Timer can't schedule again, so it is dropped here and startAnimation creates
		// a new one on the next show.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.dismiss();
	}

	protected void startAnimation(boolean loop, int interval) {
		// Stopping first keeps only one task running. State is reset before scheduling with no
		// delay, so the first tick shows frame 0.
		this.stopAnimation();
		this.loop = loop;
		this.frameIndex = 0;
		this.animState = 244;
		this.animTask = new AnimTimerTask();
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(this.animTask, 0, interval);
	}

	private void stopAnimation() {
		if (this.animTask != null) {
			this.frameIndex = 0;
			this.animState = 243;
			// purge clears earlier cancelled tasks from the timer queue. A tick already posted may
			// still reach the handler, but it finds animState 243 and does nothing.
			timer.purge();
			this.animTask.cancel();
			this.animTask = null;
			this.imageView.setBackgroundResource(0);
		}
	}

	private class AnimTimerTask extends TimerTask {
		@Override
		public void run() {
			// Frame stepping and the end-of-cycle reset happen on the handler's thread.
			if (animState != 243) {
				handler.obtainMessage(241, 0, 0, null).sendToTarget();
			}
		}
	}
}
