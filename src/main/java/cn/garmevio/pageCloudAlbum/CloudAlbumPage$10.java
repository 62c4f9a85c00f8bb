/*
 * Done-button handler of the rename dialog: it hides the soft keyboard, then sends the trimmed
 * text as the new name of the folder at index 1 of page.folders. CloudAlbumPage$10$1 receives the
 * reply on a Handler created on the click thread.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;

class CloudAlbumPage$10 implements View.OnClickListener
{
	final CloudAlbumPage page;
	final EditText editText;
	final Dialog dialog;

	CloudAlbumPage$10(CloudAlbumPage page, EditText editText, Dialog dialog)
	{
		this.page = page;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		((InputMethodManager)this.page.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
		// Index 1 is read without a size check, so folders must hold at least two entries.
		AlbumRequest.updateFolder(this.page.userId, this.page.token, ((FolderInfo)this.page.folders.get(1)).mFolderId, this.editText.getText().toString().trim(), null, null, new Handler(), new CloudAlbumPage$10$1(this));
	}
}
