/*
 * Builds a static banner: a top block of fixed height, scaled through Utils.getRealPixel, holding
 * a centered line of white text and, below it, a horizontal row of five app icons. No listeners
 * are attached and only the constructor is public, so the view only displays.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class PromotionAppView extends RelativeLayout
{
	private Context context;
	public PromotionAppView(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}
	private TextView facadeTxt;
	private void initViews()
	{
		// The block's height is fixed at the scaled 162 and does not follow its content.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(162));
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		RelativeLayout topLayout = new RelativeLayout(context);
		addView(topLayout, layoutParams);

		LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParams.addRule(CENTER_HORIZONTAL);
		facadeTxt = new TextView(context);
		topLayout.addView(facadeTxt, txtParams);
		facadeTxt.setText("星河通行证账号可登录使用星河科技旗下所有APP");
		facadeTxt.setTextColor(0xffffffff);
		// The single-argument setTextSize takes scaled pixels (sp).
		facadeTxt.setTextSize(10);
		// Id 1000 anchors iconLayout BELOW this text; it resolves only among siblings inside
		// topLayout.
		facadeTxt.setId(1000);

		LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayoutParams.topMargin = Utils.getRealPixel(30);
		iconLayoutParams.addRule(CENTER_HORIZONTAL);
		// The row wraps its content, so the whole group of icons is centered as one unit.
		iconLayoutParams.addRule(BELOW, 1000);
		LinearLayout iconLayout = new LinearLayout(context);
		topLayout.addView(iconLayout, iconLayoutParams);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams jpParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView jpImg = new ImageView(context);
		iconLayout.addView(jpImg, jpParams);
		jpImg.setImageResource(R.drawable.login_jp_app_icon);

		LinearLayout.LayoutParams jkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The first icon has no left margin and each later icon gets a scaled 24, giving four
		// equal gaps between the five icons.
		jkParams.leftMargin = Utils.getRealPixel(24);
		ImageView jkImg = new ImageView(context);
		iconLayout.addView(jkImg, jkParams);
		jkImg.setImageResource(R.drawable.login_jk_app_icon);

		LinearLayout.LayoutParams thirdAppParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		thirdAppParams.leftMargin = Utils.getRealPixel(24);
		ImageView thirdAppImg = new ImageView(context);
		iconLayout.addView(thirdAppImg, thirdAppParams);
		thirdAppImg.setImageResource(R.drawable.login_meiren_app_icon);

		LinearLayout.LayoutParams hcParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hcParams.leftMargin = Utils.getRealPixel(24);
		ImageView hcImg = new ImageView(context);
		iconLayout.addView(hcImg, hcParams);
		hcImg.setImageResource(R.drawable.login_hc_app_icon);

		LinearLayout.LayoutParams pcParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pcParams.leftMargin = Utils.getRealPixel(24);
		ImageView pcImg = new ImageView(context);
		iconLayout.addView(pcImg, pcParams);
		pcImg.setImageResource(R.drawable.login_poco_app_icon);

	}
}
