/*
 * Moves a frame that is waiting for a tap on to the next frame, or closes the dialog and calls
 * onFinish when the tap comes on the last frame.
 */
package cn.garmevio.utils;

import android.view.View;

class AnimationDialogClickListener implements View.OnClickListener
{
	AnimationDialog dialog;

	public void onClick(View view)
	{
		if(dialog.running && dialog.animView.frame != null && dialog.animView.frame.waitForTap) {
			int nextIndex = dialog.frameIndex + 1;
			if(dialog.frames == null || nextIndex >= dialog.frames.size()) {
				dialog.dismiss();
				if(dialog.finishCallback != null) {
					dialog.finishCallback.onFinish();
				}
			}
			else {
				// The frame is set at once, but the old bitmap stays drawn until the callback
				// delivers the new one about 1 ms later.
				dialog.animView.frame = dialog.frames.get(nextIndex);
				dialog.nextFrame(1);
			}
		}
	}
}
