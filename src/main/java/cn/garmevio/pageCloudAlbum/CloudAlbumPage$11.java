package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.cloudAlbum.ToastUtils;

/**
 * Watches the rename field. An empty name hides the clear button; a trimmed name over 8 characters
 * swaps the done action for a warning, and a trimmed name of 1 to 8 characters puts the rename
 * back.
 */
class CloudAlbumPage$11 implements TextWatcher
{
	final CloudAlbumPage page;
	final EditText editText;
	final ImageButton clearButton;
	final TextView doneText;
	final Dialog dialog;

	CloudAlbumPage$11(CloudAlbumPage page, EditText editText, ImageButton clearButton, TextView doneText, Dialog dialog)
	{
		this.page = page;
		this.editText = editText;
		this.clearButton = clearButton;
		this.doneText = doneText;
		this.dialog = dialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// An all-space string has length > 0 but trims to empty, so neither branch runs for it.
		if((s.length() == 0) && (this.editText.getText().toString().trim().length() == 0))
		{
			this.clearButton.setVisibility(View.GONE);
			ToastUtils.showToast(this.page.getContext(), "请输入相册名称");
		}
		else if((s.length() != 0) && (this.editText.getText().toString().trim().length() > 0))
		{
			// Compares the trimmed length, so leading and trailing spaces do not count toward the
			// 8.
			if(this.editText.getText().toString().trim().length() > 8)
			{
				ToastUtils.showToast(this.page.getContext(), "相册名字已超过规定字数");
				this.doneText.setOnClickListener(new CloudAlbumPage$11$1(this));
			}
			else
			{
				this.doneText.setOnClickListener(new CloudAlbumPage$10(this.page, this.editText, this.dialog));
			}
		}
	}
}
