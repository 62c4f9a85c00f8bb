/*
 * Click handler that closes the AlertDialogV1 stored in its dialog field.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

class CloudAlbumPage$7 implements View.OnClickListener
{
	AlertDialogV1 dialog;

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
