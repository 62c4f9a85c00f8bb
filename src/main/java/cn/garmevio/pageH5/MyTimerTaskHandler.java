/*
 * Applies the progress ticks posted by MusicSettingPage.MyTimerTask on the handler's thread.
 * Message 1 pushes the task's progress into the row if it is visible, and at 100 it clears
 * downloading, resets the row and cancels the track's timer.
 */
package cn.garmevio.pageH5;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MyTimerTaskHandler extends Handler {
	MusicSettingPage.MyTimerTask task;
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1){//更新进度条
			View childView = task.page.listView.getChildAt(task.position - task.page.listView.getFirstVisiblePosition());
			MusicSettingPage.ListIconView icon = null;
			if(childView instanceof MusicSettingPage.ListIconView){
				icon = (MusicSettingPage.ListIconView) childView;
				icon.setProgress(task.info.progress);
			}
			if(task.info.progress >= 100){
				task.info.progress = 0;
				task.info.downloading = false;
				if(icon != null){
					icon.setSelectState(0);	
					icon.setProgress(task.info.progress);
				}
				if(task.info != null && task.info.timer != null){
					task.info.timer.cancel();
					task.info.timer = null;
				}
			}
		}
	}
}
