/*
 * Folder grid tap handler, which ignores a null folders list and positions past its end. A folder
 * whose name and photo count are both empty opens album creation. Any other folder opens its album
 * page, with a snapshot of the current page as the background. In both cases, folderInfos is then
 * stored at index 1 of page params slot 22.
 */
package cn.garmevio.pageCloudAlbum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import cn.garmevio.http.download.StringUtils;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.storage2.entity.FolderInfo;

class CloudAlbumPage$6 implements AdapterView.OnItemClickListener
{
	final CloudAlbumPage page;

	CloudAlbumPage$6(CloudAlbumPage page)
	{
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long l)
	{
		if((this.page.folders != null) && (pos < this.page.folders.size()))
		{
			if((StringUtils.isEmpty(((FolderInfo) this.page.folders.get(pos)).mFolderName)) && (StringUtils.isEmpty(((FolderInfo) this.page.folders.get(pos)).mPhotoCount)))
			{
				MainActivity.instance.openCreateAlbumPage(this.page.folders, this.page.pageBackground);
			}
			else
			{
				// 截取当前页面作为下一页的背景
				Bitmap bmp = Bitmap.createBitmap(this.page.pageView.getWidth(), this.page.pageView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				// The page is drawn at its current width and height, so it must already be laid
				// out.
				this.page.pageView.draw(canvas);
				BitmapDrawable bmp2 = new BitmapDrawable(bmp);

				MainActivity.instance.openAlbumPage((FolderInfo) this.page.folders.get(pos), this.page.pageBackground, false, bmp2);
			}
			// The returned array must have at least two elements; it is written back after index 1
			// is replaced.
			Object[] objs = MainActivity.instance.getPageParams(22);
			objs[1] = this.page.folderInfos;
			MainActivity.instance.setPageParams(22, objs);
		}
	}
}
