/*
 * Clear-button handler of the rename dialog; emptying a non-empty name lets the CloudAlbumPage$11
 * watcher hide this button.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.widget.EditText;

class CloudAlbumPage$9 implements View.OnClickListener
{
	final CloudAlbumPage page;
	final EditText editText;

	CloudAlbumPage$9(CloudAlbumPage page, EditText editText)
	{
		this.page = page;
		this.editText = editText;
	}

	@Override
	public void onClick(View v)
	{
		this.editText.setText("");
	}
}
