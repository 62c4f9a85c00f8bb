package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The view of JiFenToast: three texts in a row, e.g. "分享成功", "+", "10". */
public class JiFenToastView extends LinearLayout
{
	private TextView text1;
	private TextView text2;
	private TextView text3;

	public JiFenToastView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xcc000000);
		int pad = Utils.getRealPixel(20);
		setPadding(pad, pad, pad, pad);
		text1 = addText(context, Color.WHITE);
		text2 = addText(context, 0xffffcc00);
		text3 = addText(context, 0xffffcc00);
	}

	private TextView addText(Context context, int color)
	{
		TextView tv = new TextView(context);
		tv.setTextColor(color);
		addView(tv);
		return tv;
	}

	public void settext1(String s)
	{
		text1.setText(s);
	}

	public void settext2(String s)
	{
		text2.setText(s);
	}

	public void settext3(String s)
	{
		text3.setText(s);
	}
}
