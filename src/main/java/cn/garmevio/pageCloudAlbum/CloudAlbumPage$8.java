/*
 * Cancel handler of the rename dialog built in onRetry: it hides the soft keyboard, shows the
 * loading layout that onRetry hid, and dismisses the dialog without renaming.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CloudAlbumPage$8 implements View.OnClickListener
{
	final CloudAlbumPage page;
	final EditText editText;
	final Dialog dialog;

	CloudAlbumPage$8(CloudAlbumPage page, EditText editText, Dialog dialog)
	{
		this.page = page;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		((InputMethodManager)this.page.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
		this.page.loadingLayout.setVisibility(View.VISIBLE);
		this.dialog.dismiss();
	}
}
