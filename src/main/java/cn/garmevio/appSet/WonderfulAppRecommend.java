package cn.garmevio.appSet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.utils.Utils;

/**
 * The "精彩推荐" (recommended apps) pop page opened by the home page's recommend button. The app
 * holds no list of recommended apps, so the page shows its title bar and an empty-list note; back
 * closes it.
 */
public class WonderfulAppRecommend extends FrameLayout implements IPage
{
	private ImageView backButton;

	public WonderfulAppRecommend(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		setClickable(true);
		ThirdStatistics.startPage(context, "精彩推荐");

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90), Gravity.TOP));
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_btn_out);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.activity.closePopPage(WonderfulAppRecommend.this);
			}
		});
		titleBar.addView(backButton, new LinearLayout.LayoutParams(Utils.getRealPixel(90), LayoutParams.MATCH_PARENT));
		TextView title = new TextView(context);
		title.setText("精彩推荐");
		title.setTextSize(18);
		title.setTextColor(0xff333333);
		titleBar.addView(title);

		TextView empty = new TextView(context);
		empty.setText("暂无推荐应用");
		empty.setTextColor(0x99000000);
		addView(empty, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		ThirdStatistics.endPage(getContext(), "精彩推荐");
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
