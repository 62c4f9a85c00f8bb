/*
 * On a message with what 1, passes the XqBitmap in msg.obj and task.index to
 * task.callback.onMaskLoaded; task must be set before messages arrive.
 */
package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.bmp.cache.XqBitmap;

class PolygonPuzzlesView$MaskFgTaskRunnble$1 extends Handler {
	
	PolygonPuzzlesView.MaskFgTaskRunnble task;
		
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 1) {
			XqBitmap maskbitmap = (XqBitmap)msg.obj;
        	task.callback.onMaskLoaded(maskbitmap, task.index);
        }
	}
}
