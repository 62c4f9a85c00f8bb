/*
 * Relays transfer status from TransportImgs to the page's status bar, and does nothing when the
 * message is null. Each update recolors, fills and shows the bar, and logs a statistics event for
 * some states. It also tags the bar with a Boolean that openAlbumWithFlag later passes to the
 * transport page. States 1024 and 8450 also stamp the folder update time in seconds.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.widget.Toast;

import cn.garmevio.cloudAlbum.MoreFunctionWindow;
import cn.garmevio.statistics.TongJi;

import java.util.Date;

class CloudAlbumPage$1 implements TransportImgs$Callback
{
	final CloudAlbumPage page;

	CloudAlbumPage$1(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void onStatusChanged(int state, String msg)
	{
		if(msg != null)
		{
			// A hide scheduled for an earlier message must not remove this new one, so any pending
			// hide is dropped first.
			this.page.handler.removeCallbacks(this.page.hideStatusRunnable);
			if((state == 4096) || (state == 1048576))
			{
				this.page.statusText.setBackgroundColor(-39322);
			}
			else
			{
				this.page.statusText.setBackgroundColor(-14367837);
			}
			this.page.statusText.setText(msg);
			if(this.page.statusText.getVisibility() != View.VISIBLE)
			{
				this.page.statusText.setVisibility(View.VISIBLE);
			}
			// 按传输状态记录统计事件
			if(state == 256)
			{
				TongJi.onEvent("传输列表/正在上传bar");
			}
			else if((state == 8449) || (state == 2162689))
			{
				TongJi.onEvent("传输列表/等待传输bar");
			}
			else if((state == 2048) || (state == 4096) || (state == 524288) || (state == 1048576))
			{
				TongJi.onEvent("传输列表/传输失败bar");
			}
			if((state == 256) || (state == 512) || (state == 1024) || (state == 2048) || (state == 4096) || (state == 8450) || (state == 8449))
			{
				this.page.statusText.setTag(Boolean.valueOf(true));
			}
			else
			{
				this.page.statusText.setTag(Boolean.valueOf(false));
			}
			if((state == 1024) || (state == 8450))
			{
				// 更新文件夹最新时间
				MoreFunctionWindow.folderInfo.mUpdateTime = String.valueOf(new Date().getTime() / 1000L);
				MoreFunctionWindow.formatDates();
			}
			if((state == 8450) || (state == 2162690) || (state == 4096) || (state == 1048576))
			{
				// Only these states let the bar fade away, three seconds later, unless a newer
				// message cancels the hide first.
				this.page.handler.postDelayed(this.page.hideStatusRunnable, 3000L);
				if(state == 2162690)
				{
					Toast.makeText(this.page.getContext(), "下载成功", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
