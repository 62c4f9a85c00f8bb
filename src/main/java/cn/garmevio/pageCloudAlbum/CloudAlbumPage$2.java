/*
 * Hides the status bar by squashing it toward its top over one second, then setting GONE.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

class CloudAlbumPage$2 implements Runnable
{
	final CloudAlbumPage page;

	CloudAlbumPage$2(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void run()
	{
		this.page.scaleAndSetVisibility(this.page.statusText, 1000, 1.0f, 0.0f, 0.0f, View.GONE);
	}
}
