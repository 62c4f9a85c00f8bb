/*
 * Counts the decode step of the current frame as done and lets onFrameDone deliver the frame.
 */
package cn.garmevio.utils;

import android.os.Handler;
import android.os.Message;

class ProcessThreadDoneHandler extends Handler
{
	AnimationDialog.ProcessThread processThread;

	public void handleMessage(Message msg)
	{
		if(msg.obj != null) {
			processThread.pending--;
			processThread.onFrameDone();
		}
	}
}
