/*
 * Builds a developer-options screen entirely in code. A translucent top bar holds a back button
 * and a title, and below it a scroll view holds two setting rows, each followed by a thin white
 * divider. One row switches the global PLog.enabled flag through its checkbox. The other copies
 * the app's database file into a folder under storage and shows the copied path in a dialog. The
 * back button and both rows share one onClick handler that tells them apart by reference, while
 * checkbox changes arrive through onCheckedChanged. None of the page lifecycle callbacks do any
 * work.
 */
package cn.garmevio.developerPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

public class DeveloperDebugPage extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IPage
{
	/**
	 * A single params field is reused for every child. Each view gets a freshly assigned object
	 * before its addView, so afterwards the field holds only the last one made.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	
	private RelativeLayout topBar;
	private ImageButton backButton;
	private TextView titleView;
	
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	
	private SettingGroupItemView logItem;
	private SettingGroupItemView copyDbItem;
	
	public DeveloperDebugPage(Context context)
	{
		super(context);
		initView();
	}
	
	private void initView()
	{
		setBackgroundResource(R.drawable.app_bg);
		
		//top bar
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
		topBar = new RelativeLayout(getContext());
		// Id 1 is the anchor for the scroll view's BELOW rule further down, so the two must change
		// together.
		topBar.setId(1);
		// ARGB color: black with alpha 0x3e (62 of 255, about 24% opaque), which darkens the
		// background image behind the bar.
		topBar.setBackgroundColor(0x3e000000);
		addView(topBar, layoutParams);
		{
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backButton = new ImageButton(getContext());
			backButton.setImages(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
			backButton.setOnClickListener(this);
			topBar.addView(backButton, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView = new TextView(getContext());
			titleView.setTextSize(16);
			titleView.setText("开发者选项");
			titleView.setTextColor(Color.WHITE);
			topBar.addView(titleView, layoutParams);
		}
		//scrollView & contentLayout
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the scroll view under the view with id 1, the top bar, so the content starts
		// below it instead of behind it.
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		scrollView = new ScrollView(getContext());
		addView(scrollView, layoutParams);
		{
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setPadding(Utils.getRealPixel(15), 0, Utils.getRealPixel(15), 0);
			scrollView.addView(contentLayout, layoutParams);
			
			{				
				//文本显示项目
				LinearLayout.LayoutParams linearParams;
				//显示log信息选项
				linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(80));
				logItem = new  SettingGroupItemView(getContext());
				logItem.titleText.setText("控制台显示Log信息");
				logItem.arrowIcon.setVisibility(GONE);
				logItem.checkBox.setVisibility(VISIBLE);
				// The checkbox starts from the flag's value at build time. The listener is
				// attached only after this call, so this initial setChecked cannot trigger
				// onCheckedChanged or its toast.
				logItem.checkBox.setChecked(PLog.enabled);
				logItem.checkBox.setOnCheckedChangeListener(this);
				// Tapping anywhere on the row also toggles the flag, via the logItem branch in
				// onClick.
				logItem.setOnClickListener(this);
				contentLayout.addView(logItem, linearParams); 
				//设置分割线
				linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
				// A TextView one scaled pixel high with a white background serves as a horizontal
				// divider line.
				TextView logDivider = new TextView(getContext());
				logDivider.setBackgroundColor(Color.WHITE);
				contentLayout.addView(logDivider, linearParams);
				//拷贝数据库
				linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(80));
				copyDbItem = new SettingGroupItemView(getContext());
				copyDbItem.titleText.setText("拷贝数据库到SD卡目录");
				copyDbItem.setOnClickListener(this);
				contentLayout.addView(copyDbItem, linearParams);
				//设置分割线
				linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
				TextView copyDbDivider = new TextView(getContext());
				copyDbDivider.setBackgroundColor(Color.WHITE);
				contentLayout.addView(copyDbDivider, linearParams);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// All three clickable views share this listener, so the source is identified by reference
		// comparison.
		if(v == backButton)
		{
			//call back
			MainActivity.activity.onBackPressed();
		}
		else if(v == logItem)
		{
			// Changing the checkbox fires onCheckedChanged, which writes PLog.enabled. A row tap
			// therefore takes the same path as tapping the checkbox itself.
			logItem.checkBox.setChecked( !PLog.enabled );
		}
		else if(v == copyDbItem)
		{
			//拷贝数据库
			File db = getContext().getDatabasePath("janeplus-db");
			// getDatabasePath resolves the name inside the app's database directory. When the file
			// is missing, nothing is copied and the user sees no message.
			if(db.exists())
			{
				PLog.logVerbose("Developer", "src db path:"+db);
				ToastUtils.showToast(getContext(), "开始拷贝...");
				String copyPath = null;
				try
				{
					// The target is a PocoJanePlus folder under Utils.getStoragePath(). The
					// returned string is what the success dialog shows as the copied path.
					copyPath = FileUtils.copyFileToDir(db.getAbsolutePath(), Utils.getStoragePath()+"/PocoJanePlus");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// copyPath stays null when the copy throws. Then only the stack trace is printed and no
				// dialog appears.
				if(copyPath != null)
				{
					AlertDialog dialog = new AlertDialog(getContext());
					dialog.setMessageText("拷贝成功, 目录:"+copyPath);
					dialog.show();
				}
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the log row's checkbox is handled here. The toast and debug log echo the value that
		// was just stored.
		if(buttonView == logItem.checkBox)
		{
			PLog.enabled =  isChecked;
			ToastUtils.showToast(getContext(), "show log:"+PLog.enabled);
			PLog.logDebug("show log:"+PLog.enabled);
		}
	}

	@Override
	public boolean onBack()
	{
		// This hook and every lifecycle hook below are empty. The boolean ones all return false.
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
		
	}

	@Override
	public void onClose()
	{
		
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
