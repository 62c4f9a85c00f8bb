/*
 * A horizontal, centred row of three TextViews on a translucent black panel. The message is white,
 * and the sign and points are amber. Callers fill each part through its own setter.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The view of JiFenToast: three texts in a row, e.g. "分享成功", "+", "10". */
public class JiFenToastView extends LinearLayout
{
	private TextView messageText;
	private TextView signText;
	private TextView pointsText;

	public JiFenToastView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xcc000000);
		// 20 design pixels, scaled to this screen's width and used as padding on all four sides.
		int pad = Utils.getRealPixel(20);
		setPadding(pad, pad, pad, pad);
		// The order of these calls fixes the left-to-right order of message, sign and points.
		messageText = addText(context, Color.WHITE);
		signText = addText(context, 0xffffcc00);
		pointsText = addText(context, 0xffffcc00);
	}

	/**
	 * The TextView is added without layout params, so the row's default wrap-content params apply.
	 */
	private TextView addText(Context context, int color)
	{
		TextView tv = new TextView(context);
		tv.setTextColor(color);
		addView(tv);
		return tv;
	}

	public void setMessage(String s)
	{
		messageText.setText(s);
	}

	public void setSign(String s)
	{
		signText.setText(s);
	}

	public void setPoints(String s)
	{
		pointsText.setText(s);
	}
}
