/*
 * Lays out a count label at the left and an upload label at the right, both full height. Callers
 * update the count and attach the upload action.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Bottom bar of the picker in cloud-upload mode: the number of chosen photos and the upload button.
 */
public class CountUploadLayout extends RelativeLayout
{
	public TextView countText;
	public TextView uploadBtn;

	public CountUploadLayout(Context context)
	{
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		countText = new TextView(context);
		countText.setTextColor(0xffffffff);
		countText.setGravity(Gravity.CENTER_VERTICAL);
		// Paddings here are raw pixels, not scaled by density.
		countText.setPadding(20, 0, 20, 0);
		addView(countText, params);
		// This call must come after countText exists, and it does not touch uploadBtn. E.g. 0
		// shows "已选0张".
		setCountText(0);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		uploadBtn = new TextView(context);
		uploadBtn.setText("上传");
		uploadBtn.setTextColor(0xffffffff);
		uploadBtn.setGravity(Gravity.CENTER);
		uploadBtn.setPadding(20, 0, 20, 0);
		addView(uploadBtn, params);
	}

	public void setCountText(int count)
	{
		countText.setText("已选" + count + "张");
	}
}
