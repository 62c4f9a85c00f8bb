/*
 * Status-bar tap handler that opens the transport page through openAlbumWithFlag.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

class CloudAlbumPage$5 implements View.OnClickListener
{
	final CloudAlbumPage page;

	CloudAlbumPage$5(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View v)
	{
		this.page.openAlbumWithFlag();
	}
}
