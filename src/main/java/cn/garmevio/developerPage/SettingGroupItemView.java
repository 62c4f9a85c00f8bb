/*
 * A settings row built in code. A white title sits on the left, and on the right sit an arrow icon
 * and a checkbox, with the checkbox hidden at first. Its fields are public so the owning page can
 * set the title and swap which right-hand widget is visible. An optional horizontal container can
 * sit between title and arrow, but the only constructor passes false, so extraContainer stays null
 * for every row made through it.
 */
package cn.garmevio.developerPage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class SettingGroupItemView extends RelativeLayout
{
	public LinearLayout extraContainer;
	public TextView titleText;
	public CheckBox checkBox;
	public ImageView arrowIcon;
	private Context context;
	
	public SettingGroupItemView(Context context)
	{
		super(context);
		this.context = context;
		
		buildLayout(false);
	}
	private void buildLayout(boolean hasExtraContainer)
	{
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		titleText = new TextView(context);
		// Ids 1 and 2 are anchors inside this row only: the optional container is placed RIGHT_OF
		// the title and LEFT_OF the arrow.
		titleText.setId(1);
		titleText.setTextSize(15);
		titleText.setTextColor(Color.WHITE);
		addView(titleText, layoutParams);

		{
			layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel(12);
			arrowIcon = new ImageView(context);
			arrowIcon.setId(2);
			arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			arrowIcon.setImageResource( R.drawable.setting_arrow );
			addView(arrowIcon, layoutParams);
			
			// The checkbox is aligned to the same right edge as the arrow at a fixed 118 by 75
			// scaled size. Callers show one and hide the other, as the log row does, so they do
			// not overlap.
			layoutParams = new LayoutParams(Utils.getRealPixel(118), Utils.getRealPixel(75));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = Utils.getRealPixel(12);
			checkBox = new CheckBox(context);
			checkBox.setVisibility(GONE);
			// The checkbox image comes from the state list below rather than the platform default.
			checkBox.setButtonDrawable( createStateDrawable(R.drawable.check_on, R.drawable.check_off) );
			addView(checkBox, layoutParams);
			
			if(hasExtraContainer)
			{
				layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
				layoutParams.addRule(RelativeLayout.LEFT_OF, 2);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				extraContainer = new LinearLayout(context);
				extraContainer.setOrientation(LinearLayout.HORIZONTAL);
				extraContainer.setGravity(Gravity.RIGHT);
				addView(extraContainer, layoutParams);
			}
		}
	}
	
	/**
	 * StateListDrawable picks the first entry whose states match. The checked image therefore wins
	 * whenever the box is checked; otherwise an enabled box shows the default image. A box that is
	 * both disabled and unchecked matches neither entry.
	 */
	public Drawable createStateDrawable( int checkedId, int defaultId )
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(checkedId));
		drawable.addState(new int[]{android.R.attr.state_enabled}, context.getResources().getDrawable(defaultId));
		// Bounds are set to the drawable's intrinsic size, which is taken from its current state
		// image.
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		return drawable;
	}

}
