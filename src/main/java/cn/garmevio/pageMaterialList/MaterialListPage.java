/*
 * Shows a full-screen theme browser: a tinted screenshot background, a top bar holding a back
 * button and either a scrollable row of theme icons or a fixed "封面" label, and a pager of
 * thumbnail pages below it. init builds the layout, slides it in from the right, sizes the adapter
 * and puts the selected icon and pager page in step. Icon taps then move the pager, and page
 * changes move the icon highlight, with both paths sharing selectedIcon and selection. Index 4
 * gets one page, no icons and no page listener, and Configure.isEasyOutMemory() picks which of the
 * two pager classes is created and driven. Back slides the layout out and then issues the back
 * press again, while onClose drops listeners, bitmaps and pages.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.pageModelList.ModeBasePage;
import cn.garmevio.pageModelList.MyViewPagerAdapter;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.LazyViewPager;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaterialListPage extends ModeBasePage implements IPage{
	private String tag = this.getClass().getName();
	/** 主题名字 */
	public static final String[] THEME_NAMES = {"情感", "婚礼", "亲子", "个人", "旅行", "聚会", "其他"};
	/* Override-----------------------------------------------------------------------------------*/
	public boolean isBackIntercepted() {
		return false;
	}

	public boolean isMenuDisabled() {
		return false;
	}

	public boolean isTitleHidden() {
		return false;
	}

	public boolean isSwipeDisabled() {
		return false;
	}

	/** 图标的宽 */
	public static final int ITEM_WIDTH = Utils.getRealPixel(120);
	/** 背景 */
	private Drawable backgroundDrawable = null;
	/**
	 * Only half of this is used, as the gap between the top bar and the pager container.
	 */
	private int topMargin = Utils.getRealPixel(18);
	/** 布局参数 */
	private RelativeLayout.LayoutParams layoutParams = null;
	private RelativeLayout topBar = null;
	/** 滚动或翻页都是在该控件内进行的 */
	private RelativeLayout pagerContainer = null;
	private RelativeLayout rootLayout = null;
	/**  容纳IconButton的 */
	private LinearLayout iconContainer = null;
	/** 当前选中的 Icon */
	private Icon selectedIcon = null;
	/** 存放所有的Icon对象 */
	private List<Icon> icons = new ArrayList<>();
	/** 分类 */
	private String[] themeLabels = THEME_NAMES;
	/** 用于滚动图标 */
	private ElasticHorizontalScrollView iconScrollView;
	/** 应该由这个控件来管理 MyViewPagerAdapter */
	private ViewPager viewPager;
	private LazyViewPager lazyViewPager;
	private MyViewPagerAdapter pagerAdapter;
	/**
	 * Cleared only when the slide-out animation ends, so the second onBackPressed fired from there
	 * makes onBack return false instead of starting another slide.
	 */
	private boolean backEnabled = true;
	/**动画进行的标志 */
	private boolean animating = false;
	private ImageButton backButton = null;// 返回。

	public MaterialListPage(Context context) {
		super(context);
	}

	/**
	 * @param currentPosition	当前主题
	 * @param lastScreenShot	用于生成背景的图片
	 * @param listType 			 view类型
	 * @param thumbItemListener	 缩略图的点击事件监听器
	 * 
	 * */
	@Override
	public void init(int currentPosition, Bitmap lastScreenShot, int listType, ThumbItem.Listener thumbItemListener, boolean templateEnable) {
		// Runs before buildLayout, which reads the inherited listType, listener and
		// templatePreview when it builds the adapter.
		super.init(currentPosition, lastScreenShot, listType, thumbItemListener, templateEnable);
		Bitmap bk = Utils.tintBitmap(lastScreenShot, 0x807F9382, 0x807F9382);
		// The tinted bitmap becomes the background only if it exists and is not recycled;
		// otherwise buildLayout falls back to a solid color.
		if (bk != null && !bk.isRecycled()) {
			backgroundDrawable = new BitmapDrawable(bk);
		}
		// index keeps the theme position, while selection is its mapped icon and page position;
		// both must be set before buildLayout, because initIconBar and initViewPager branch on
		// index and createIcons highlights selection.
		index = currentPosition;
		selection = ModelTheme.indexToSelection.get(index);
		buildLayout();
		startSlideAnimation();
		// Theme 4 has no icon row, so its adapter gets a single page; every other theme gets one
		// page per label, seven with THEME_NAMES.
		if(currentPosition != 4) {
			pagerAdapter.setThemeAndCount(index, themeLabels.length);
			// 延迟一定时间让图标滚动到选中的位置
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToSelected();
				}
			}, 20);
		} else {
			pagerAdapter.setThemeAndCount(index, 1);
		}
		// iconContainer exists only when index is not 4, so in that case no icon is highlighted.
		if (iconContainer != null) {
			selectedIcon = (Icon) iconContainer.getChildAt(selection);
			selectedIcon.setIconState(true);
		}

		// Jumps without animation, so the page matching the highlighted icon is shown as the
		// layout slides in.
		if (Configure.isEasyOutMemory()) {
			lazyViewPager.setCurrentItem(selection);
		} else {
			viewPager.setCurrentItem(selection);
		}
	}
	private void startSlideAnimation() {
		// Moves the whole page from one screen width to the right back to its place; fill-after
		// keeps it at the end position once the 300 ms run is over.
		TranslateAnimation animation = new TranslateAnimation(ShareData.screenWidth, 0, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		rootLayout.startAnimation(animation);
	}
	private void buildLayout() {
		rootLayout = new RelativeLayout(context);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, layoutParams);
		if (backgroundDrawable != null) {
			rootLayout.setBackgroundDrawable(backgroundDrawable);
		} else {
			rootLayout.setBackgroundColor(0xffb1c0b5);
		}
		// The top bar
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(74));
		topBar = new RelativeLayout(context);

		// 顶部栏背景
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill);
		// Kept in the inherited bitmap field so recycleTopBarBitmap can free it on close.
		bitmap = bm;
		Drawable drawable = new BitmapDrawable(getResources(), bm);
		((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(drawable);

		// The pager container's BELOW rule refers to this id, so the two values must stay the
		// same.
		topBar.setId(4352);
		rootLayout.addView(topBar, layoutParams);

		initBackButton();

		// 创建放置图标的 ScrollView 和 LinearLayout
		initIconBar();

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 4352);
		layoutParams.topMargin = topMargin / 2;
		pagerContainer = new RelativeLayout(context);
		rootLayout.addView(pagerContainer, layoutParams);
		// ViewPager
		initViewPager();
	}
	/** 创建显示照片的ViewPager对象 */
	private void initViewPager() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Only one of lazyViewPager and viewPager is ever created; init, the click listener and
		// releaseViews make the same check to pick the pager they touch.
		if (Configure.isEasyOutMemory()) {
			lazyViewPager = new LazyViewPager(context);
			pagerContainer.addView(lazyViewPager, layoutParams);
			pagerAdapter = new MyViewPagerAdapter(context, 3, listType, listener);
			pagerAdapter.setTemplatePreview(this.templatePreview);
			// With no icon row for theme 4 there is nothing to keep in step, so no page listener
			// is attached.
			if(index != 4) {
				lazyViewPager.setOnPageChangeListener(new LazyViewPagerOnPageChangeListener());
			}
			lazyViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


			lazyViewPager.setAdapter(pagerAdapter);
		} else {
			// Mirrors the branch above with the standard ViewPager and MyOnPageChangeListener.
			this.viewPager = new ViewPager(context);
			this.pagerContainer.addView(this.viewPager,layoutParams);
			this.pagerAdapter = new MyViewPagerAdapter(context, 3, listType, listener);
			this.pagerAdapter.setTemplatePreview(this.templatePreview);
			if(index != 4) {
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
			this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


			this.viewPager.setAdapter(this.pagerAdapter);
		}
	}
	private void initBackButton() {
		backButton = new ImageButton(context);
		backButton.setImages(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		backButton.setId(4353);
		backButton.setOnClickListener(backClickListener);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(backButton, layoutParams);
	}

	/** 初始化上面的图标区域 */
	private void initIconBar() {
		if(this.index != 4) {
			iconScrollView = new ElasticHorizontalScrollView(this.context);
			iconScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			iconScrollView.setHorizontalScrollBarEnabled(false);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The 100 margin leaves room for the back button, and scrollToSelected adds the same
			// 100 when it centers an icon, so the two must change together.
			layoutParams.leftMargin = Utils.getRealPixel(100);
			topBar.addView(iconScrollView, layoutParams);

			iconContainer = new LinearLayout(context);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			iconContainer.setOrientation(LinearLayout.HORIZONTAL);
			iconScrollView.addView(iconContainer, layoutParams);
			iconScrollView.setChildView(iconContainer);

			// 将图标添加到布局里，选择当前浏览的图标
			createIcons();
		} else {
			TextView textView = new TextView(this.getContext());
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setText("封面");
			textView.setTextSize(17);
			textView.setTextColor(Color.GRAY);
			textView.setTextColor(Color.WHITE);
			topBar.addView(textView,layoutParams);
		}
	}

	public void createIcons() {
		int tempWidth = ShareData.screenWidth;
		// Spaces the icons so that five fit across the screen; for example, a 720 screen width
		// with a 120 ITEM_WIDTH gives (720 - 600) / 6 = 20, so each icon gets 10 of padding on
		// each side. All seven labels are added, so the row scrolls.
		int leftSpace = (int) ((tempWidth - (5 * ITEM_WIDTH) ) / 6.0f);
		for (int i = 0; i < themeLabels.length; i++) {
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayoutParams.weight = 1;
			Icon icon = new Icon(context, i);
			if (i == selection) {
				selectedIcon = icon;
				icon.setText(themeLabels[i]);
				icon.setIconState(true);
			} else {
				icon.setText(themeLabels[i]);
				icon.setIconState(false);
			}
			// The id is 4354 plus the theme position; the click and page listeners subtract 4354
			// to get the position back.
			icon.setId(4354 + i);
			icon.setOnClickListener(iconClickListener);
			iconContainer.addView(icon, linearLayoutParams);
			icon.setPadding(leftSpace / 2 ,0,leftSpace / 2,0);
			icons.add(icon);
		}
	}

	/** 将图标滚动到选中的位置 */
	private void scrollToSelected() {
		// Puts the icon's center at the screen center: its center inside the row, plus the 100
		// left margin, minus half the screen. For example, left 300, width 140 and screen 720 give
		// 300 + 70 + 100 - 360 = 110.
		int scrollX = selectedIcon.getLeft() + selectedIcon.getWidth() / 2 + Utils.getRealPixel(100) - ShareData.screenWidth / 2;
		// scrollX is fixed when this method runs; only the scroll itself waits the extra 30 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iconScrollView.smoothScrollTo(scrollX, 0);
			}
		}, 30);
	}

	/** 图标的点击事件监听器 */
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 点击的是正在显示的icon则什么都不做
			if (view == selectedIcon)
			{
				PLog.logVerbose("person", "点击的是正在显示的主题");
				return;
			}
			Icon icon = (Icon) view;
			//上面的icon的id是从4354开始的，所以减去它就对应主题的下标
			int id = icon.getId() - 4354;

			//如果个人主题 有按钮存在并且这个按钮打开了 同时是对应个人主题，就停止
			if((id == ModelTheme.indexToSelection.get(3)
					&& Configure.isPersonThemeSwitchOn()
					&& Configure.isHelpFlagUnset("isPersonThemeShow")))
			{
				return;
			}

			// The highlight and selection change before the pager moves, so the onPageSelected
			// that follows finds the id already matching and does not swap icons again.
			selectedIcon.setIconState(false);
			selectedIcon = icon;
			selection = id;
			selectedIcon.setIconState(true);
			PLog.logVerbose("person", "点击的主题 mThemeButton = " + selection);
			if (Configure.isEasyOutMemory()) {
				lazyViewPager.setCurrentItem(selection, true);
			} else {
				viewPager.setCurrentItem(selection, true);
			}
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes the tap through the activity's back handling, which runs the same slide-out
			// path as a hardware back press.
			if (v == backButton) {
				MainActivity.activity.onBackPressed();
			}
		}
	};
	private class LazyViewPagerOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			PLog.logVerbose("person", "onPageSelected  = index = " + index);
			// 将 icon 设置为当前页对应的状态
			if (iconContainer != null && selectedIcon != null && lazyViewPager != null) {
				// Pages beyond the number of icons have no icon to highlight, so they are ignored.
				if (index >= iconContainer.getChildCount()) {
					return;
				}
				if (selectedIcon.getId() - 4354 != index) {
					selectedIcon.setIconState(false);
					selectedIcon = (Icon) iconContainer.getChildAt(index);
					selectedIcon.setIconState(true);
				}
				// The previous position tells which way the user was paging when the locked theme
				// is reached.
				int selectionTemp = selection;
				selection = selectedIcon.getId() - 4354;
				scrollToSelected();

				//如果是个人主题 有按钮存在并且这个按钮打开了 同时是对应个人主题，就跳过该页
				if(selection == ModelTheme.indexToSelection.get(3)
						&& Configure.isPersonThemeSwitchOn()
						&& Configure.isHelpFlagUnset("isPersonThemeShow"))
				{
					PLog.logVerbose("person", "个人主题 要解锁" +index);
					// The locked personal page is skipped in the direction of travel: if it sits
					// at p, arriving from p - 1 goes on to p + 1 and arriving from p + 1 goes back
					// to p - 1.
					if(selection > selectionTemp)
					{
						//选中下一个主题
						lazyViewPager.setCurrentItem(selection + 1, true);
					}
					else
					{
						lazyViewPager.setCurrentItem(selection -1, true);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Same logic as the lazy listener, applied to the standard ViewPager.
			PLog.logVerbose("person", "onPageSelected  = index = " + index);
			// 将 icon 设置为当前页对应的状态
			if (iconContainer != null && selectedIcon != null && viewPager != null) {
				if (index >= iconContainer.getChildCount()) {
					return;
				}
				if (selectedIcon.getId() - 4354 != index) {
					selectedIcon.setIconState(false);
					selectedIcon = (Icon) iconContainer.getChildAt(index);
					selectedIcon.setIconState(true);
				}
				int selectionTemp = selection;
				selection = selectedIcon.getId() - 4354;
				scrollToSelected();

				//如果是个人主题 有按钮存在并且这个按钮打开了 同时是对应个人主题，就跳过该页
				if(selection == ModelTheme.indexToSelection.get(3)
						&& Configure.isPersonThemeSwitchOn()
						&& Configure.isHelpFlagUnset("isPersonThemeShow"))
				{
					PLog.logVerbose("person", "个人主题 要解锁" +index);
					// Skips the locked personal page in the direction of travel, as the lazy
					// listener does.
					if(selection > selectionTemp)
					{
						//选中下一个主题
						viewPager.setCurrentItem(selection + 1, true);
					}
					else
					{
						viewPager.setCurrentItem(selection -1, true);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public boolean onBack() {
		// The first press starts the slide-out and returns true so the page stays open; later
		// presses during the slide also return true. After the slide ends, backEnabled is false
		// and the next call returns false.
		if (backEnabled && !animating) {
			TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_返回, context);
			// Slides the root layout from its place to one full width to the right over 256 ms.
			slideOutView(rootLayout, 256, 0, getWidth(), 0, 0);
		}
		return backEnabled;
	}
	public void slideOutView(View view, long duration, float fromX, float toX, float fromY, float toY) {
		TranslateAnimation ta = new TranslateAnimation(fromX, toX, fromY, toY);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the back press is sent again, and backEnabled
				// goes false first so that this second press is not caught by onBack.
				view.clearAnimation();
				backEnabled = false;
				animating = false;
				MainActivity.activity.onBackPressed();
			}
		});
		ta.setFillAfter(true);
		view.startAnimation(ta);
	}
	/* Override-----------------------------------------------------------------------------------*/
	@Override
	public boolean onResume() {
		// Only the inherited image loader is resumed; false is returned, as from the other
		// lifecycle callbacks below.
		imageLoader.resume();
		return false;
	}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onPause() {
		return false;
	}
	@Override
	public boolean onStart() {
		return false;
	}
	@Override
	public boolean onStop() {
		return false;
	}
	@Override
	public void onRestore() {
	}
	@Override
	public void onClose() {
		// The image cache is cleared and views are released before the collector is asked to run,
		// so the freed bitmaps can be reclaimed.
		imageLoader.clearMemoryCache();
		releaseViews();
		System.gc();
	}
	/** 回收Views */
	public void releaseViews() {
		// Backgrounds are detached before their bitmaps are recycled further down, so no view
		// still draws a recycled bitmap.
		this.setBackgroundDrawable(null);
		rootLayout.setBackgroundDrawable(null);
		topBar.setBackgroundDrawable(null);
		backButton.setOnClickListener(null);

		// The icon row exists only for themes other than 4.
		if (iconContainer != null) {
			int tempCount = iconContainer.getChildCount();
			for (int i = 0; i < tempCount; i++) {
				Icon tempView = (Icon) iconContainer.getChildAt(i);
				tempView.setOnClickListener(null);
			}
			iconContainer.removeAllViews();
		}
		recycleBackground();
		recycleTopBarBitmap();

		// Only the pager that initViewPager created is non-null, so the same flag picks which one
		// to detach.
		if (Configure.isEasyOutMemory()) {
			if (lazyViewPager != null) {
				lazyViewPager.setAdapter(null);
				lazyViewPager.setOnPageChangeListener(null);
				lazyViewPager.removeAllViews();
				lazyViewPager.destroyDrawingCache();
			}
		}else {
			if (viewPager != null) {
				viewPager.setAdapter(null);
				viewPager.setOnPageChangeListener(null);
				viewPager.removeAllViews();
				viewPager.destroyDrawingCache();
			}
		}

		// The adapter's pages are destroyed after both pagers have been detached from it.
		if (pagerAdapter != null) {
			pagerAdapter.destroyPages();
		}
	}
	/** 回收背景 */
	public void recycleBackground() {
		if (backgroundDrawable != null) {
			// The cast holds because init only ever assigns a BitmapDrawable to this field.
			BitmapDrawable bd = (BitmapDrawable) backgroundDrawable;
			Bitmap bmp = bd.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			backgroundDrawable = null;
		}
	}
	private void recycleTopBarBitmap() {
		// Frees the top bar fill image that buildLayout decoded; nulling the field makes a second
		// call do nothing.
		if(bitmap != null) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
}
