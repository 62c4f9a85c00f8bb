/*
 * Click handler shared by the back button and the empty-state image; the image opens album
 * creation with the current folders and background.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.janeplus.MainActivity;

class CloudAlbumPage$12 implements View.OnClickListener
{
	final CloudAlbumPage page;

	CloudAlbumPage$12(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View v)
	{
		if(v == this.page.backButton)
		{
			MainActivity.instance.onBackPressed();
		}
		else if(v == this.page.emptyImage)
		{
			MainActivity.instance.openCreateAlbumPage(this.page.folders, this.page.pageBackground);
		}
	}
}
