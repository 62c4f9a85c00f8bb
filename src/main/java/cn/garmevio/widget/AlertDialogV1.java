/*
 * A dialog base with no title bar whose content view is an empty LinearLayout, wrapped and
 * centred. Outside touches do not cancel it, and its protected constructor and final onCreate
 * leave subclasses to build on it.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AlertDialogV1 extends Dialog
{
	private LinearLayout contentLayout;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title request comes before setContentView, because window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		contentLayout = new LinearLayout(getContext());
		setContentView(contentLayout, flp);
		setCanceledOnTouchOutside(false);
	}

	protected AlertDialogV1(Context context)
	{
		super(context);
	}
}
