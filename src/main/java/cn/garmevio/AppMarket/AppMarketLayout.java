/*
 * Market page body built in code: a title bar with a back button, three tabs, a list of app rows
 * and a hidden ad container. The constructor wires a Handler, an ad callback and a click listener
 * back to this layout. It then shows a wait dialog and starts AppSetsManager2.loadApps. The
 * handler later calls updateData, which picks a non-empty tab, fills the list from AppMarketCache
 * and builds the bottom ad bar. Tab clicks set AppMarketCache.tabType and call refreshList, and
 * loaded icons arrive through updateItemImage.
 */
package cn.garmevio.AppMarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.ConfigIni;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;

public class AppMarketLayout extends RelativeLayout {
	private ListView listView;
	private AppMarketAdapter adapter;
	/**
	 * Created with handler; AppMarketLayoutHandler clears its uiHandler's pending messages once
	 * data has arrived.
	 */
	AppSetsManager2 setsManager;

	public RelativeLayout adContainer;

	private ImageView tabIconOne;
	private ImageView tabIconTwo;
	public BottomAdvBar bottomAdvBar;
	public AdViewCallBack adCallback;
	public Handler handler;
	/**
	 * Dismissed and set to null by AppMarketLayoutHandler when a result message arrives.
	 */
	ProgressDialog progressDialog;
	private boolean thirdListEmpty;

	protected AppMarketLayout() {
		super(null);
	}

	// Title bar (back 11), tabs 12/13/14, the list, the ad container; then loads the apps behind a wait dialog.
	public AppMarketLayout(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setClickable(true);
		// Each helper holds a back reference to this layout; handler must exist before
		// setsManager, which receives it at the end of the constructor.
		AppMarketLayoutHandler layoutHandler = new AppMarketLayoutHandler();
		layoutHandler.layout = this;
		handler = layoutHandler;
		AppMarketLayoutAdCallback ads = new AppMarketLayoutAdCallback();
		ads.layout = this;
		adCallback = ads;
		AppMarketLayoutClickListener clicks = new AppMarketLayoutClickListener();
		clicks.layout = this;

		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		page.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90)));
		ImageView back = new ImageView(context);
		back.setId(11);
		back.setImageResource(R.drawable.framework_back_btn_out);
		back.setOnClickListener(clicks);
		titleBar.addView(back, new LinearLayout.LayoutParams(Utils.getRealPixel(90), LayoutParams.MATCH_PARENT));
		TextView title = new TextView(context);
		title.setText("精品推荐");
		title.setTextSize(18);
		title.setTextColor(0xff333333);
		titleBar.addView(title);

		LinearLayout tabs = new LinearLayout(context);
		page.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(80)));
		// Only the marks of tabs 12 and 14 are kept; tab 13's is dropped, so updateTabIcons shows
		// no mark while tab type 3 is chosen.
		tabIconOne = addTab(tabs, 12, "推荐一", clicks);
		addTab(tabs, 13, "推荐二", clicks);
		tabIconTwo = addTab(tabs, 14, "推荐三", clicks);
		listView = new ListView(context);
		// Zero height with weight 1 lets the list fill the space between the tabs and the ad
		// container.
		page.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		adContainer = new RelativeLayout(context);
		// Stays GONE until the ad callback reports the bar visible.
		adContainer.setVisibility(GONE);
		page.addView(adContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Shown before loading starts, so it covers the page until AppMarketLayoutHandler
		// dismisses it.
		progressDialog = ProgressDialog.show(context, null, "正在加载...");
		setsManager = new AppSetsManager2(handler);
		setsManager.loadApps();
	}

	// One tab: its word and, under it, the mark shown while it is chosen.
	private ImageView addTab(LinearLayout tabs, int id, String text, OnClickListener clicks) {
		// Weight 1 gives each tab an equal share of the row width; the click listener tells tabs
		// apart by this id.
		FrameLayout tab = new FrameLayout(getContext());
		tab.setId(id);
		tab.setOnClickListener(clicks);
		tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		TextView word = new TextView(getContext());
		word.setText(text);
		tab.addView(word, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ImageView mark = new ImageView(getContext());
		mark.setBackgroundColor(0xff7f9382);
		// Starts hidden; updateTabIcons shows it for the chosen tab.
		mark.setVisibility(INVISIBLE);
		tab.addView(mark, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(6), Gravity.BOTTOM));
		return mark;
	}

	// 更新数据，并展示主体界面
	public void updateData() {
		// A size of -1 means empty, and emptyListCount counts empty lists. With showOtherAppList off
		// only list two is checked, and if it is empty all three count as empty.
		int oneSize = -1;
		int twoSize = -1;
		int emptyListCount = 0;
		int threeSize = -1;
		if (ConfigIni.showOtherAppList) {
			if (AppMarketCache.getListOne().size() > 0) {
				oneSize = 1;
			} else {
				emptyListCount++;
			}

			if (AppMarketCache.getListThree().size() > 0) {
				threeSize = 1;
			} else {
				emptyListCount++;
				thirdListEmpty = true;
			}

			if (AppMarketCache.getListTwo().size() > 0) {
				twoSize = 1;
			} else {
				emptyListCount++;
			}
		} else {
			if (AppMarketCache.getListTwo().size() > 0) {
				twoSize = 1;
			} else {
				emptyListCount = 3;
			}
		}

		// With nothing to show, a toast appears and no adapter is set, but the ad bar is still
		// built below.
		if (emptyListCount == 3) {// 什么都没有
			Toast.makeText(getContext(), "无法更新数据,请检查手机网络.", Toast.LENGTH_SHORT)
					.show();
		} else {// 至少有一个有数据
			// Preference order is list one, then three, then two; e.g. list one empty and list
			// three filled selects tab type 3.
			if (oneSize > 0)// 默认
			{
				AppMarketCache.setTabType(1);
			} else if (threeSize > 0) {
				AppMarketCache.setTabType(3);
			} else if (twoSize > 0) {
				AppMarketCache.setTabType(2);
			}
			updateTabIcons();
			setAdapter(AppMarketCache.getCurrentList());
		}

		// Runs on both paths and builds a new BottomAdvBar on each call.
		showBottomAdv();
	}

	public void showBottomAdv() {
		bottomAdvBar = new BottomAdvBar(getContext());
		bottomAdvBar.setOnCallBackListener(adCallback);
		bottomAdvBar.initAndShow();
	}

	// 设置适配器
	public void setAdapter(ArrayList<AppItemInfo> list) {
		// A new adapter each time rather than updating the old one; the list given is
		// AppMarketCache's own list, not a copy.
		adapter = new AppMarketAdapter(getContext());
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	public void refreshList() {
		updateTabIcons();
		setAdapter(AppMarketCache.getCurrentList());
	}

	// 更新图片
	public void updateTabIcons() {
		int type = AppMarketCache.tabType;

		tabIconOne.setVisibility(INVISIBLE);
		tabIconTwo.setVisibility(INVISIBLE);
		switch (type) {
		case 1:
			tabIconOne.setVisibility(VISIBLE);
			break;
		case 2:
			tabIconTwo.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
	}

	// 更新数据
	public void updateItemImage(String url, Bitmap bitmap) {
		if (url != null) {
			// getChildCount covers only rows the ListView currently holds as children; rows bound
			// later look the bitmap up in AppMarketCache instead.
			int count = listView.getChildCount();

			AppItemLayout row;
			for (int i = 0; i < count; i++) {
				// Every child is cast to AppItemLayout, so the list must hold only such rows.
				row = (AppItemLayout) listView.getChildAt(i);

				// The icon URL match ignores case, and the loop stops at the first match, so a
				// second row with the same icon keeps its old image.
				if (row.info.getIconUrl() != null
						&& row.info.getIconUrl().equalsIgnoreCase(url)) {
					row.iconView.setImageBitmap(bitmap);
					break;
				}
			}
		}
	}

	/**
	 * Passed to BottomAdvBar through setOnCallBackListener; AppMarketLayoutAdCallback is the
	 * implementation used here.
	 */
	public interface AdViewCallBack {
		void onVisibilityChange(boolean visibility);
	}
}
