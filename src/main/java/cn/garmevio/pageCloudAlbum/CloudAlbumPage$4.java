/*
 * Right-button handler: builds a CloudAlbumSettingPage in the page's context, hands it the page
 * background, and opens it through the main activity.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;

class CloudAlbumPage$4 implements View.OnClickListener
{
	final CloudAlbumPage page;

	CloudAlbumPage$4(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View v)
	{
		CloudAlbumSettingPage settingPage = new CloudAlbumSettingPage(this.page.getContext());
		settingPage.setPageData(this.page.pageBackground);
		MainActivity.instance.openPage((IPage) settingPage);
	}
}
