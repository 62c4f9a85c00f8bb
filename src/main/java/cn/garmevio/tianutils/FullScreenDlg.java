/*
 * A Dialog whose content is the contentLayout frame; onCreate reads that field once, so it should
 * be assigned before the dialog is first shown.
 */
package cn.garmevio.tianutils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class FullScreenDlg extends Dialog
{
	public FrameLayout contentLayout;

	protected FullScreenDlg(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(contentLayout);
	}

	@Override
	public void show()
	{
		super.show();
	}
}
