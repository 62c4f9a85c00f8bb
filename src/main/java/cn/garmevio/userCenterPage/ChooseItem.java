/*
 * A fixed-height list row with a title on the left, an optional check mark and an optional
 * right-side arrow. Both the check mark and the arrow start hidden. The constructor builds every
 * child inside an inner RelativeLayout, and the setters only change the title text or the
 * visibility of the two icons.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class ChooseItem extends RelativeLayout
{
	public TextView titleView;
	public ImageView checkView;
	private ImageView arrowView;

	public ChooseItem(Context context)
	{
		super(context);

		// The inner row is 88 units tall through Utils.getRealPixel and wraps its content in
		// width; all children are placed inside it.
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(88));
		RelativeLayout rootView = new RelativeLayout(context);
		addView(rootView, layoutParams);

		// 标题文字
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.leftMargin = Utils.getRealPixel(30);
		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(0xf0333333);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.addView(titleView, layoutParams);

		// 箭头图标
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Utils.getRealPixel(30);
		arrowView = new ImageView(getContext());
		// Id 2 is the anchor that the check mark's LEFT_OF rule refers to; changing one value
		// without the other breaks that placement.
		arrowView.setId(2);
		arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowView.setImageResource(R.drawable.portfolio_arrow);
		arrowView.setVisibility(View.GONE);
		rootView.addView(arrowView, layoutParams);

		// 选中标识
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 2);
		layoutParams.rightMargin = Utils.getRealPixel(30);
		checkView = new ImageView(context);
		checkView.setImageResource(R.drawable.userinfo_area_edit_ok);
		checkView.setVisibility(View.GONE);
		rootView.addView(checkView, layoutParams);

		// 分割线
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layoutParams.leftMargin = Utils.getRealPixel(30);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View divideView = new View(context);
		divideView.setBackgroundColor(0xffc2cbc3);
		rootView.addView(divideView, layoutParams);
	}

	public void setText(String text)
	{
		titleView.setText(text);
	}

	public void setCheckVisible(boolean visible)
	{
		// Uses GONE rather than INVISIBLE, so a hidden mark takes no space in the row.
		checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setArrowVisible(boolean visible)
	{
		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
