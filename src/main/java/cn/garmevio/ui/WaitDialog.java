/*
 * Shows a full-screen dialog with no title that holds only a centered ProgressBar and can't be
 * cancelled by the user. The constructor is protected, so only this package or subclasses can
 * create it.
 */
package cn.garmevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WaitDialog extends Dialog {

	protected WaitDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Must be requested before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The full-size frame fills the window so the progress bar can be centered on the whole
		// screen.
		FrameLayout drawBoard = new FrameLayout(getContext());
		drawBoard.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(drawBoard);

		FrameLayout.LayoutParams mulLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mulLayoutParams.gravity = Gravity.CENTER;
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setLayoutParams(mulLayoutParams);
		drawBoard.addView(progressBar);

		// Back presses and outside taps no longer close the dialog; only code calling dismiss or
		// cancel does.
		setCancelable(false);
		super.onCreate(savedInstanceState);
	}
}
