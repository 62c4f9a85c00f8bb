/*
 * Handles the server reply to the folder rename sent by CloudAlbumPage$10. Code 0 shows success,
 * reloads the folder list and closes the rename dialog. Code 205 goes to the page's login-expired
 * handling. Any other code reports failure and closes the dialog. A null reply is reported as a
 * network failure.
 */
package cn.garmevio.pageCloudAlbum;

import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;

class CloudAlbumPage$10$1 implements RequestCallback<BaseResponseInfo>
{
	final CloudAlbumPage$10 parentListener;

	CloudAlbumPage$10$1(CloudAlbumPage$10 parentListener)
	{
		this.parentListener = parentListener;
	}

	@Override
	public void onResponse(BaseResponseInfo baseResponseInfo)
	{
		if(baseResponseInfo != null)
		{
			if(baseResponseInfo.mCode == 0)
			{
				Toast.makeText(this.parentListener.page.getContext(), "修改成功", Toast.LENGTH_LONG).show();
				this.parentListener.page.requestFolderList();
				this.parentListener.dialog.dismiss();
			}
			else if(baseResponseInfo.mCode == 205)
			{
				this.parentListener.page.onLoginExpired();
				this.parentListener.page.progressDialog.dismiss();
			}
			else
			{
				Toast.makeText(this.parentListener.page.getContext(), "修改失败,请重新操作", Toast.LENGTH_LONG).show();
				this.parentListener.dialog.dismiss();
			}
		}
		else
		{
			Toast.makeText(this.parentListener.page.getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
			this.parentListener.page.progressDialog.dismiss();
		}
	}
}
