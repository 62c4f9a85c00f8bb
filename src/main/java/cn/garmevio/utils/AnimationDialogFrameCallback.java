/*
 * Receives each frame that ProcessThread has finished and either shows it and schedules the next
 * one or, for the null end marker, closes the dialog and calls onFinish.
 */
package cn.garmevio.utils;

import android.graphics.Bitmap;

class AnimationDialogFrameCallback implements AnimationDialog.ProcessThreadCallback
{
	AnimationDialog dialog;

	public void onFrameProcessed(AnimationDialog.AnimFrameData frame, Bitmap result)
	{
		// After release, accepting is false, so a late result is recycled here instead of being
		// drawn.
		if(dialog.accepting) {
			// The bitmap on screen is freed before the new one replaces it, so only one decoded
			// frame stays in memory.
			if(dialog.animView.bitmap != null) {
				dialog.animView.bitmap.recycle();
				dialog.animView.bitmap = null;
			}
			if(frame != null) {
				dialog.animView.frame = frame;
				dialog.animView.bitmap = result;
				dialog.animView.invalidate();

				if(!dialog.animView.frame.waitForTap) {
					dialog.nextFrame(dialog.animView.frame.delay);
				}
			}
			else {
				dialog.dismiss();
				if(dialog.finishCallback != null) {
					dialog.finishCallback.onFinish();
				}
			}
		}
		else {
			if(result != null) {
				result.recycle();
			}
		}
	}
}
