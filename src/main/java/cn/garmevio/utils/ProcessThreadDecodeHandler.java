/*
 * Runs on the worker handler. It decodes the bitmap of a queued ThreadInfo and passes that same
 * ThreadInfo on to the UI handler.
 */
package cn.garmevio.utils;

import android.os.Handler;
import android.os.Message;

class ProcessThreadDecodeHandler extends Handler
{
	AnimationDialog.ProcessThread processThread;

	public void handleMessage(Message msg)
	{
		if(msg.obj != null) {
			Message m = processThread.uiHandler.obtainMessage();
			m.obj = msg.obj;
			// A ThreadInfo with a null frame, the end marker, is still forwarded with no result,
			// so its pending count drops like any other frame's.
			if(msg.obj instanceof AnimationDialog.ThreadInfo) {
				if(((AnimationDialog.ThreadInfo)msg.obj).frame != null) {
					((AnimationDialog.ThreadInfo)msg.obj).result = AnimationDialog.loadBitmap(processThread.activity, ((AnimationDialog.ThreadInfo)msg.obj).frame.source);
				}
			}
			processThread.uiHandler.sendMessage(m);
		}
	}
}
