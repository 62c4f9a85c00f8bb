/*
 * Done-button handler installed while the trimmed name is over 8 characters; it only shows a
 * too-long warning and does not rename.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.cloudAlbum.ToastUtils;

class CloudAlbumPage$11$1 implements View.OnClickListener
{
	final CloudAlbumPage$11 parentWatcher;

	CloudAlbumPage$11$1(CloudAlbumPage$11 parentWatcher)
	{
		this.parentWatcher = parentWatcher;
	}

	@Override
	public void onClick(View v)
	{
		ToastUtils.showToast(this.parentWatcher.page.getContext(), "相册名字已超过8个字,请您重新命名");
	}
}
