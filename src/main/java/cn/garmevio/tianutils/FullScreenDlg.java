package cn.garmevio.tianutils;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;

public class FullScreenDlg extends Dialog
{
	public FrameLayout contentLayout;

	protected FullScreenDlg()
	{
		super(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// contentLayout must be set before the first show, because onCreate installs it.
		setContentView(contentLayout);
	}

	@Override
	public void show()
	{
		super.show();
	}
}
