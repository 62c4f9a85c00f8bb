package cn.garmevio.Message;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.utils.Utils;

/**
 * The header a pull-to-refresh list of messages or works shows while it is pulled down to refresh: a small
 * spinner and a line of text.
 */
public class MessageListviewHeaderLayout extends LinearLayout
{
	public MessageListviewHeaderLayout(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setMinimumHeight(Utils.dpToPx(60));
		addView(new ProgressBar(context), new LayoutParams(Utils.dpToPx(20), Utils.dpToPx(20)));
		TextView text = new TextView(context);
		text.setText("正在刷新...");
		text.setTextSize(13);
		text.setTextColor(0x80000000);
		text.setPadding(Utils.dpToPx(8), 0, 0, 0);
		addView(text);
	}
}
