/*
 * Shows template categories as a horizontally paged list, one page per category, with a bottom
 * strip of category icons kept in step with the pager. init builds the background, creates either
 * a lazy or a plain pager (one test, repeated at every pager access), selects the category, and
 * either slides the page in or, in restore mode, shows it at once. Icon taps move the pager, and
 * page changes re-highlight icons, log statistics and update the shared index and selection. One
 * category can stay locked behind a share dialog. Back presses run a slide-out that re-enters
 * onBack to finish closing.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.wxapi.SendWXAPI;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.LazyViewPager;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ModelListPage extends ModeBasePage implements IPage
{
	/**
	 * Static, so it is shared by every instance: the constructor clears it, and onResume recycles
	 * the adapter once when it is set, then clears it again.
	 */
	public static boolean needReload = false;
	/**
	 * Written by both page-change listeners with the new selection; nothing in this class reads
	 * it.
	 */
	public static int selectedThemeIndex = 0;

	/**
	 * Pager page to show; it follows selection, except when a locked category bounces the pager to
	 * a neighbouring page.
	 */
	public static int currentPageIndex = 0;
	/**
	 * Both sizes pass through Utils.getRealPixel; their sum is the icon strip height and the start
	 * offset of its slide-in.
	 */
	public static final int iconBottomMargin = Utils.getRealPixel(30);
	public static final int iconSize = Utils.getRealPixel(115);
	private String className = this.getClass().getName();

	ThumbItem.Listener thumbListener = null;

	private RelativeLayout.LayoutParams layoutParams = null;

	private RelativeLayout contentLayout = null;
	private ImageButton cancelButton = null;
	private ElasticHorizontalScrollView iconScrollView;

	private ViewPager viewPager;

	private LazyViewPager lazyViewPager;

	private Icon selectedIcon = null;

	private LinearLayout iconContainer = null;

	private ImageView debugToggleView;

	private List<Icon> iconList = new ArrayList<Icon>();

	private MyViewPagerAdapter pagerAdapter;

	/**
	 * Selected icons get this background and white text; the others get normalBgRes and
	 * normalTextColor.
	 */
	private int selectedBgRes = R.drawable.choosetemplatebutbghover;
	private int normalBgRes = R.drawable.choosetemplatebutbg;
	private int normalTextColor = 0xFF93BB9F;


	// 模板分类图标
	private int[] hoverIconRes = new int[] { R.drawable.theme_emotion_hover, R.drawable.theme_webbing_hover, R.drawable.theme_baby_hover, R.drawable.theme_person_hover, R.drawable.theme_travel_hover, R.drawable.theme_party_hover, R.drawable.theme_other_hover, };

	// 模板分类图标
	private int[] iconRes = new int[] { R.drawable.theme_emotion, R.drawable.theme_webbing, R.drawable.theme_baby, R.drawable.theme_person, R.drawable.theme_travel, R.drawable.theme_party, R.drawable.theme_other, };


	// 模板分类名
	private String[] themeNames = Constant.categoryNames;

	// 顶部条
	private RelativeLayout topBar = null;

	// 是否是从轨迹恢复
	private boolean hasSavedState = false;
	/**
	 * When true the init bitmap is used untouched; otherwise it is tinted through Utils.tintBitmap
	 * first.
	 */
	private boolean rawBackground = false;

	private RelativeLayout pageView = null;

	// 恢复模式下各分类的滚动位置
	private int[] pendingFirst = { 0, 0 };
	/**
	 * Two-entry arrays handed to the adapter by updateTheme in restore mode, then replaced by zero
	 * arrays so they take effect once.
	 */
	private int[] pendingSecond = { 0, 0 };


	/**
	 * Built in init, installed by initViews, and recycled only by recycleBackground.
	 */
	private Drawable backgroundDrawable = null;


	public ModelListPage(Context context)
	{
		super(context);
		// Alias of this, used inside the animation listeners.
		this.pageView = this;
		ModelListPage.needReload = false;
	}

	/**
	 * Call before init: init reads rawBackground and this.hasSavedState from here, and passes its
	 * own hasSavedState argument only to super.init.
	 */
	public void setRestoreFlags(boolean hasSavedState, boolean rawBackground)
	{
		this.hasSavedState = hasSavedState;
		this.rawBackground = rawBackground;
	}

	/**
	 * 恢复模式下,设置每个分类的滚动位置
	 */
	public void setSavedPositions(int[] pendingFirst, int[] pendingSecond)
	{
		// Kept by reference, not copied; they reach the adapter only if set before init runs
		// updateTheme.
		this.pendingFirst = pendingFirst;
		this.pendingSecond = pendingSecond;
	}

	@Override
	public void init(int type, Bitmap bg, int index, ThumbItem.Listener listener, boolean hasSavedState)
	{
		// The background must exist before initViews reads it, and updateTheme needs the adapter
		// and pager that initViews creates.
		super.init(type, bg, index, listener, hasSavedState);

		// A null or recycled bitmap leaves backgroundDrawable null, so initViews falls back to a
		// solid colour.
		if (bg != null && !bg.isRecycled())
		{
			if (rawBackground)
			{
				backgroundDrawable = new android.graphics.drawable.BitmapDrawable(bg);

			}
			else
			{
            this.backgroundDrawable = new android.graphics.drawable.BitmapDrawable(Utils.tintBitmap(bg, 0x807F9382, 0x807F9382));
			}
		}
		thumbListener = listener;

		initViews();

		updateTheme();

		// Restored pages show their content at once with no entry animation.
		if (this.hasSavedState)
		{
			contentLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// 入场动画
			animateIn();
		}

		// 滚动至当前选择处..
		if (type != 4)
		{
			// The 500 ms delay lets layout give the icons real positions; before layout getLeft is
			// 0 and the strip would not scroll. Type 4 skips this step.
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					scrollToSelected();
				}
			}, 500);
		}

	}


	/** 页面入场动画 */
	private void animateIn()
	{
		// Slides up from one screen height below to rest in 150 ms; fillAfter holds the end
		// position until onAnimationEnd clears it.
		TranslateAnimation animation = new TranslateAnimation(0, 0, ShareData.screenHeight, 0);
		animation.setDuration(150);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
				pageView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				pageView.clearAnimation();
				// With index 4 no icons are created, so there is nothing to slide in.
				if (index != 4) //不是素材库模式才动画图标..
				{
					animateIconsIn();
				}
			}
		});

		animation.setFillAfter(true);
		pageView.startAnimation(animation);

	}

	private void animateIconsIn()
	{
		// Starts exactly one strip height below its place, so the strip rises from the bottom
		// edge.
		TranslateAnimation animation = new TranslateAnimation(0, 0, iconSize + iconBottomMargin, 0);
		animation.setDuration(150);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
				iconContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				iconContainer.clearAnimation();

				// 如果是情感模板，且未进行帮助显示引导,开始引导动画
				if (index == 0 && Configure.isHelpFlagUnset("viewpageshow"))
				{
					// The flag is added before scrolling, so this guide runs only once; the smooth
					// move to page 0 is the guide itself.
					handler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							Configure.addHelpFlag("viewpageshow");
							// The same memory test as initViewPager, so only the pager that was
							// actually created is touched.
							if (Configure.isEasyOutMemory())
							{
								if (lazyViewPager != null)
								{
									lazyViewPager.setCurrentItem(0, true);
								}
							}
							else
							{
								if (viewPager != null)
								{
									viewPager.setCurrentItem(0, true);
								}
							}
						}
					}, 300);
				}
			}
		});

		animation.setFillAfter(true);
		iconContainer.startAnimation(animation);

	}

	/** 初始化界面视图 */
	private void initViews()
	{
		if (backgroundDrawable != null)
		{
			// Without a usable bitmap the page uses a fixed solid colour instead.
			this.setBackgroundDrawable(backgroundDrawable);
		}
		else
		{
			this.setBackgroundColor(0xFF9DB2A1);
		}
		TongJi.trackEvent("选模板界面");
		TongJi.SensorsData.trackScreenView(R.string.模板列表_模板列表页_主页面, context);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topBar = new RelativeLayout(context);
		// The id lets contentLayout be placed BELOW the top bar.
		topBar.setId(0x1000);
		addView(topBar, layoutParams);
		initTopBar();

		// 中间内容区
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 0x1000);
		contentLayout = new RelativeLayout(context);
		addView(contentLayout, layoutParams);

		// 滑动pager
		initViewPager();

		// 初始化底部图标滚动
		initIconScroll();
	}

	/** 初始化滑动pager */
	private void initViewPager()
	{
		// Only one of lazyViewPager and viewPager is created, and the other stays null.
		// thumbListener is already set because init assigns it before initViews.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		if (Configure.isEasyOutMemory())
		{
			lazyViewPager = new LazyViewPager(context);
			contentLayout.addView(lazyViewPager, layoutParams);
			pagerAdapter = new MyViewPagerAdapter(context, 1, listType, thumbListener);
			pagerAdapter.setTemplatePreview(templatePreview);
			// In lazy mode with index 4 no page-change listener is attached, so swipes do not
			// touch icons.
			if(index != 4)
			{
				lazyViewPager.setOnPageChangeListener(new LazyViewPagerOnPageChangeListener());
			}
			lazyViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
			lazyViewPager.setAdapter(pagerAdapter);
		}
		else
		{
			viewPager = new ViewPager(context);
			contentLayout.addView(viewPager, layoutParams);
			pagerAdapter = new MyViewPagerAdapter(context, 1, listType, thumbListener);
			pagerAdapter.setTemplatePreview(templatePreview);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
			viewPager.setAdapter(pagerAdapter);
		}
	}




	private void initIconScroll()
	{
		iconScrollView = new ElasticHorizontalScrollView(context);
		iconScrollView.setHorizontalScrollBarEnabled(false);
		iconScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		iconScrollView.setBackgroundResource(R.drawable.iconbackground);
		// The strip is pinned to the bottom of the content area; with index 4 it stays empty.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSize + iconBottomMargin);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(iconScrollView, layoutParams);

		// 创建图标位置
		if (index != 4)
		{
			// 图标容器
			iconContainer = new LinearLayout(context);
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSize + iconBottomMargin);
			iconContainer.setOrientation(LinearLayout.HORIZONTAL);
			iconScrollView.addView(iconContainer, layoutParams);
			// Tells the elastic scroll view which child to stretch.
			iconScrollView.setChildView(iconContainer);
			// 初始化
			createIcons();
		}
	}


	/** 初始化顶部条 */
	private void initTopBar()
	{

		cancelButton = new ImageButton(context);
		cancelButton.setImages(R.drawable.cancel, R.drawable.cancel_hover);
		// Click handling compares views by reference, so this id is not used for dispatch.
		cancelButton.setId(0x1088);
		cancelButton.setOnClickListener(buttonClickListener);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topBar.addView(cancelButton, layoutParams);

		// Has no image; it is an invisible 80x80 tap target at the right of the top bar.
		debugToggleView = new ImageView(context);
		debugToggleView.setOnClickListener(buttonClickListener);
		layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(80), Utils.getRealPixel(80));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topBar.addView(debugToggleView, layoutParams);
	}

	/**
	 * Counts taps on debugToggleView; the 11th tap (count 11 > 10) flips debug mode and resets the
	 * count to 0.
	 */
	private int debugClickCount = 0;

	// 按钮点击监听器
	private OnClickListener buttonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == cancelButton)
			{
				// The listener is removed first, so a second quick tap cannot call onBackPressed
				// again.
				cancelButton.setOnClickListener(null);
				MainActivity.activity.onBackPressed();
			}
			else if (v == debugToggleView)
			{
				debugClickCount++;
				if (debugClickCount > 10)
				{
					Configure.setDebugMode(!Configure.isDebugMode());
					debugClickCount = 0;
					ModelListPage.this.invalidate();
					Toast.makeText(getContext(), Configure.isDebugMode() ? "进入调试状态" : "进入正常状态", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/** 创建底部图标项 */
	public void createIcons()
	{
		// Spare width after 5.5 icon widths is split into six margins. With a 720 px screen and
		// 115 px icons: 720 - 632.5 = 87.5, cast to 87, and 87/6 gives a 14 px margin on each
		// side.
		int width = (int) (ShareData.screenWidth - iconSize * 5.5);
		int margin = (int) (((float) width / 6f));
		// Stops one short of themeNames, so the last category name gets no icon; it is also
		// bounded by hoverIconRes.
		for (int i = 0; i < themeNames.length - 1 && i < hoverIconRes.length; i++)
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
			param.weight = 1;
			param.leftMargin = margin;
			param.rightMargin = margin;
			param.bottomMargin = iconBottomMargin;

			// 当前选中项显示为选中状态..
			Icon btn = new Icon(context);
			// selection comes from updateTheme; the matching icon is highlighted and becomes
			// selectedIcon.
			if (i == selection)
			{
				btn.setImageResource(hoverIconRes[i]);
				btn.setBackgroundResource(selectedBgRes);
				// The id encodes the position as i + 0x1002; the listeners subtract 0x1002 to get
				// the position back.
				btn.setId(i + 0x1002);
				selectedIcon = btn;
				btn.setTextColor(0xFFFFFFFF);
				btn.setText(themeNames[i]);
			}
			else
			{
				btn.setImageResource(iconRes[i]);
				btn.setBackgroundResource(normalBgRes);
				btn.setId(i + 0x1002);
				btn.setTextColor(normalTextColor);
				btn.setText(themeNames[i]);
			}

			btn.setTextSize(9);
			
			// 个人分类未解锁时显示锁图标
			if (i == ModelTheme.indexToSelection.get(3) && Configure.isPersonThemeSwitchOn() && Configure.isHelpFlagUnset("isPersonThemeShow"))
			{
				// The lock badge stays on while the switch is on and the "isPersonThemeShow" flag
				// is unset.
				btn.setLockViewVisibility(View.VISIBLE);
			}
			
			iconContainer.addView(btn, param);			
			btn.setOnClickListener(iconClickListener);

			// In the page listeners iconList serves only as a size bound.
			iconList.add(btn);
		}
	}

	/** 图标统计 */
	private void reportThemeEvent(int index)
	{
		// Positions 0 to 6 each log their own click event; any other value logs nothing.
		switch (index)
		{
		case 0:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_情感, context);
			break;
		case 1:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_婚礼, context);
			break;
		case 2:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_亲子, context);
			break;
		case 3:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_个人, context);
			break;
		case 4:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_旅行, context);
			break;
		case 5:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_聚会, context);
			break;
		case 6:
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_其他, context);
			break;
		}
	}
	

	/**
	 * A tap on the icon that is already selected does nothing. A tap on the locked icon opens the
	 * unlock dialog and leaves the highlight and the page unchanged.
	 */
	private NoDoubleClickListener iconClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			// 如果不是已经点击过的..
			if (v != selectedIcon)
			{
				Icon newBtn = (Icon) v;
				// Recovers the position from the id that createIcons set.
				int newSelection = newBtn.getId() - 0x1002;		
				
				//个人Tab的处理
				if (newSelection == ModelTheme.indexToSelection.get(3) && Configure.isPersonThemeSwitchOn() && Configure.isHelpFlagUnset("isPersonThemeShow"))
				{
					showUnlockDialog();		
				}
				else //非个人Tab点击
				{
					// 取消当前选的图标
					selectedIcon.setImageResource(iconRes[selectedIcon.getId() - 0x1002]);
					// The old icon goes back to its normal image, looked up through its own id.
					selectedIcon.setBackgroundResource(normalBgRes);
					selectedIcon.setTextColor(normalTextColor);

					// 换入热烈选中的图标
					selectedIcon = newBtn;
					// After this, setCurrentItem makes onPageSelected find the id already
					// matching, so it skips re-highlighting but still logs and updates index.
					selection = newSelection;

					selectedIcon.setImageResource(hoverIconRes[selection]);
					selectedIcon.setBackgroundResource(selectedBgRes);
					selectedIcon.setTextColor(0xFFFFFFFF);
					currentPageIndex = selection;
					if (Configure.isEasyOutMemory())
					{
						lazyViewPager.setCurrentItem(currentPageIndex);
					}
					else
					{
						viewPager.setCurrentItem(currentPageIndex);
					}

					// 如果是从轨迹恢复返回的,清空滚动位置
					if (hasSavedState)
					{
						// Once the user picks another category, the restored scroll offsets no
						// longer apply.
						pendingFirst[0] = 0;
						pendingSecond[0] = 0;
						pendingFirst[1] = 0;
						pendingSecond[1] = 0;
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Cancel only closes the dialog. Confirm registers a result listener and then starts the
	 * share. On code 0 the badge on child 3 is hidden, the flag is saved and the plain pager moves
	 * to page 3; any other code shows a failure toast. All listeners are removed after the first
	 * result.
	 */
	private void showUnlockDialog()
	{	
		AlertDialog dialog = new AlertDialog(getContext());						
		dialog.setTitleText("提示");
		dialog.setMessageText("此分类需要分享到朋友圈才能解锁!");
		dialog.addButton("取消", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog.addButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{								
				// Registered before share is called, so the result cannot arrive with no listener
				// in place.
				SendWXAPI.addListener(new SendWXAPI.WXCallListener() {								
					@Override
					public void onCallFinish(int errCode)
					{								
						switch (errCode)
						{
							case 0:
							{							
								((Icon)iconContainer.getChildAt(3)).setLockViewVisibility(View.INVISIBLE);
								Toast.makeText(context, "解锁成功!", Toast.LENGTH_SHORT).show();
								Configure.addHelpFlag("isPersonThemeShow");
								Configure.saveConfig(context);		
								
								if (viewPager != null)
								{
									viewPager.setCurrentItem(3);
								}	
							}
							break;
							default:
								Toast.makeText(context, "解锁失败!", Toast.LENGTH_SHORT).show();								
								break;
						}
														
						SendWXAPI.removeAllListener();
					}
				});								
				// The share link depends on debug mode.
				new ShareManager(context).share(65538, "来吧！用简客让更多人遇见你的时光，你的故事，你的美好。", "", ( Configure.isDebugMode() ? "http://test.share.example/app/wap/share/share.php" : "http://share.example/share/share.php"),
				"shareIcon/icon.png");													
			}
		});				
		dialog.show();													
	}

	// 滚动至当前选中项
	private void scrollToSelected()
	{
		// Centres the icon on screen: with left 400, width 115 and a 720 px screen, 400 + 57 - 360
		// gives a scroll target of 97. It needs selectedIcon to be set and laid out.
		final int target = selectedIcon.getLeft() + selectedIcon.getWidth() / 2 - ShareData.screenWidth / 2;

		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				iconScrollView.smoothScrollTo(target, 0);
			}
		}, 10);
	}

	/** 根据当前分类设置选中项与分页数据 */
	private void updateTheme()
	{
		// Normal mode has 7 pages; index 4 has a single page and logs its own statistics.
		int pageCount;
		if (this.index != 4)
		{
			ThirdStatistics.startPage(getContext(), "选模板");
			pageCount = 7;
		}
		else
		{
			ThirdStatistics.startPage(getContext(), "选封面模板");
			TongJi.trackEvent("首页/创建/设置封面/素材库");
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_素材库, context);
			TongJi.SensorsData.trackScreenView(R.string.模板列表_模板列表页_素材库, context);
			pageCount = 1;
		}
		// indexToSelection maps the category index to the pager and icon position.
		selection = ModelTheme.indexToSelection.get(this.index);
		currentPageIndex = selection;
		if (hasSavedState)
		{
			// In restore mode the open mode and saved offsets go to the adapter before
			// setThemeAndCount.
			pagerAdapter.setPageOpenMode(true);
			pagerAdapter.setSelectionAndOffsets(pendingFirst, pendingSecond);
			pagerAdapter.setThemeAndCount(this.index, pageCount);
			if (Configure.isEasyOutMemory())
			{
				lazyViewPager.setCurrentItem(currentPageIndex);
			}
			else
			{
				viewPager.setCurrentItem(currentPageIndex);
			}
			pendingFirst = new int[] { 0, 0 };
			pendingSecond = new int[] { 0, 0 };
		}
		else
		{
			pagerAdapter.setThemeAndCount(this.index, pageCount);
			if (Configure.isEasyOutMemory())
			{
				lazyViewPager.setCurrentItem(currentPageIndex);
			}
			else
			{
				viewPager.setCurrentItem(currentPageIndex);
			}
		}
	}

	/**
	 * Keeps the icon strip, selection, index and statistics in step with swipes on the plain
	 * pager.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Skips positions outside the icon range.
			if (iconList == null || position < 0 || position > iconList.size())
			{
				return;
			}

			int oldSelection = selection;

			Icon btn = selectedIcon;
			// Re-highlighting happens only when the page was reached by swiping rather than by an
			// icon tap.
			if (btn.getId() - 0x1002 != position)
			{
				// 取消当前选的图标
				selectedIcon.setImageResource(iconRes[selectedIcon.getId() - 0x1002]);
				selectedIcon.setBackgroundResource(normalBgRes);
				selectedIcon.setTextColor(normalTextColor);

				// 换入热烈选中的图标
				selectedIcon = (Icon) iconContainer.getChildAt(position);
				selection = selectedIcon.getId() - 0x1002;
				selectedThemeIndex = selection;
				selectedIcon.setImageResource(hoverIconRes[selection]);
				selectedIcon.setBackgroundResource(selectedBgRes);
				selectedIcon.setTextColor(0xFFFFFFFF);

				scrollToSelected();

				// The bound keeps pagePaths from being indexed past its seven entries.
				if (selection < pagePaths.length)
				{
					TongJi.trackEvent(pagePaths[selection]);
				}
			}

			// Runs on every page selection, including those started by icon taps.
			reportThemeEvent(selection);

			// 切换到另一个分类
			index = ModelTheme.selectionToIndex.get(selection);
			
			// 个人tab帮助显示
			if (selection == ModelTheme.indexToSelection.get(3) && Configure.isPersonThemeSwitchOn() && Configure.isHelpFlagUnset("isPersonThemeShow"))
			{
				// A locked category bounces back toward the side the user came from: with
				// oldSelection 2 and the locked page at 3, the pager returns to page 2, then the
				// dialog opens.
				if (selection > oldSelection)
				{
					currentPageIndex = selection - 1;
					viewPager.setCurrentItem(selection - 1, true);
				}
				else
				{
					currentPageIndex = selection + 1;
					viewPager.setCurrentItem(selection + 1, true);
				}			
				showUnlockDialog();			
			}		
		}
	}

	/**
	 * Indexed by selection and logged by both page listeners.
	 */
	private static final String[] pagePaths = new String[] { "首页/创建/内页/选模板/情感", "首页/创建/内页/选模板/婚礼", "首页/创建/内页/选模板/亲子", "首页/创建/内页/选模板/个人", "首页/创建/内页/选模板/旅行", "首页/创建/内页/选模板/聚会 ", "首页/创建/内页/选模板/其他", };

	/**
	 * Same logic as MyOnPageChangeListener, applied to the lazy pager.
	 */
	private class LazyViewPagerOnPageChangeListener implements LazyViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			if (iconList == null || position < 0 || position > iconList.size())
			{
				return;
			}
			int oldSelection = selection;
			Icon btn = selectedIcon;
			if (btn.getId() - 0x1002 != position)
			{
				// 取消当前选的图标
				selectedIcon.setImageResource(iconRes[selectedIcon.getId() - 0x1002]);
				selectedIcon.setBackgroundResource(normalBgRes);
				selectedIcon.setTextColor(normalTextColor);

				// 换入热烈选中的图标
				selectedIcon = (Icon) iconContainer.getChildAt(position);
				selection = selectedIcon.getId() - 0x1002;
				selectedThemeIndex = selection;
				selectedIcon.setImageResource(hoverIconRes[selection]);
				selectedIcon.setBackgroundResource(selectedBgRes);
				selectedIcon.setTextColor(0xFFFFFFFF);

				scrollToSelected();

				if (selection < pagePaths.length)
				{
					TongJi.trackEvent(pagePaths[selection]);
				}
			}

			reportThemeEvent(selection);

			// 切换到另一个分类
			index = ModelTheme.selectionToIndex.get(selection);
			
			// 个人tab帮助显示
			if (selection == ModelTheme.indexToSelection.get(3) && Configure.isPersonThemeSwitchOn() && Configure.isHelpFlagUnset("isPersonThemeShow"))
			{
				// Same bounce as in the plain listener, driving lazyViewPager.
				if (selection > oldSelection)
				{
					currentPageIndex = selection - 1;
					lazyViewPager.setCurrentItem(selection - 1, true);
				}
				else
				{
					currentPageIndex = selection + 1;
					lazyViewPager.setCurrentItem(selection + 1, true);
				}			
				showUnlockDialog();			
			}
		}
	}

	/**
	 * 将模板预览列表转换为样式列表
	 */
	public static List<StyleBean> convertToStyleBeans(List<TemplatePreview> list)
	{
		// A null list gives an empty result; null entries and failed parses are dropped.
		List<StyleBean> styleBeans = new ArrayList<StyleBean>();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				TemplatePreview temp = list.get(i);
				if (temp != null)
				{
					StyleBean bean = null;
					// Templates that still need downloading get an empty bean instead of a parsed
					// one.
					if (temp.getNeedDown())
					{
						bean = new StyleBean();
					}
					else
					{
						bean = ParseJsonUtils.parseStyleJson(MainActivity.activity, temp);
					}
					if (bean != null)
					{
						// Every kept bean points back to its source preview.
						bean.templatePreview = temp;
						styleBeans.add(bean);
					}
				}
			}
		}

		return styleBeans;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}


	/**
	 * First press: the slide-out starts and true is returned, so the press is consumed. When the
	 * animation ends it sets canClose false and calls onBackPressed, and this second pass returns
	 * false so the page closes. In restore mode false comes back at once with no animation.
	 */
	@Override
	public boolean onBack()
	{
		// While closing is true, presses neither log again nor restart the animation.
		if (canClose && !closing)
		{
			TongJi.SensorsData.trackClick(R.string.模板列表页_素材库_返回, context);
			TongJi.SensorsData.trackClick(R.string.模板列表页_主页面_返回, context);
		}
		if (hasSavedState)
		{
			canClose = false;
		}
		if (canClose && !closing)
		{
			animateOut(this, 256, 0, 0, 0, ShareData.screenHeight);
		}
		// Runs on every back press, whether or not the page closes.
		h5Utils.resetPageSelection();
		return canClose;
	}

	/**
	 * Cleared by restore mode or at the end of the slide-out.
	 */
	private boolean canClose = true; // 是否可以关闭界面
	private boolean closing = false; // 是否正在out动画中

	public void animateOut(final View v, long duration, float fromX, float toX, float fromY, float toY)
	{

		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		// onBack passes 256 ms and a drop from y 0 to one screen height.
		animation.setDuration(duration);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
				// Set when the slide-out starts, so onBack cannot start a second one.
				closing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				v.clearAnimation();
				// Must be false before onBackPressed re-enters onBack, so that call returns false.
				canClose = false;
				closing = false;
				MainActivity.activity.onBackPressed();
			}
		});

		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Recycles the inherited bitmap at most once, then drops the reference.
	 */
	private void recycleBitmap()
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	public boolean onLowMemory()
	{
		// Frees cached images in memory only.
		imageLoader.clearMemoryCache();
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		// Resumes the image loader's paused tasks.
		imageLoader.resume();
		if (pagerAdapter != null && needReload)
		{
			pagerAdapter.recycle();
			needReload = false;
		}

		// The 200 ms delay lets the window settle before the keyboard is hidden.
		handler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				Utils.hideKeyboard(context, getApplicationWindowToken());
			}
		}, 200);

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

	@Override
	public void onClose()
	{
		// Views are torn down before the restore-mode arguments are written.
		clearViews();
		ImageLoader.getInstance().clearMemoryCache();
		if (hasSavedState)
		{
			// In restore mode the current index is written back to page args 8 and to the config,
			// so the caller sees the category last shown.
			Object[] args = MainActivity.activity.getPageArgs(8);
			if (args != null)
			{
				args[0] = index;
				Configure.info.modelTheme = index;
			}
			else
			{
				Toast.makeText(context, "onClose时数据出错", Toast.LENGTH_LONG).show();
			}
		}


		//! <Statistics BEG>
		if (index != 4)
		{
			// Ends the same page name that updateTheme started.
			ThirdStatistics.endPage(getContext(), "选模板");
		}
		else
		{
			ThirdStatistics.endPage(getContext(), "选封面模板");
		}

		//! <Statistics END>

		// 清除监听器,回收资源
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(null);
		}

		if (debugToggleView != null)
		{
			debugToggleView.setOnClickListener(null);
		}

		if (buttonClickListener != null)
		{
			buttonClickListener = null;
		}

		// Asks for garbage collection after releasing views and listeners.
		System.gc();

	}

	public void clearViews()
	{

		// Detached before recycleBackground, so the view keeps no hold on a recycled bitmap.
		this.setBackgroundDrawable(null);

		if (index != 4 && iconContainer != null)
		{
			int count = iconContainer.getChildCount();
			for (int i = 0; i < count; i++)
			{
				((Icon) iconContainer.getChildAt(i)).setOnClickListener(null);
			}
			iconContainer.removeAllViews();
		}

		// In restore mode the background and the inherited bitmap are kept and not recycled.
		if (!hasSavedState)
		{
			recycleBackground();
			recycleBitmap();
		}

		if (Configure.isEasyOutMemory())
		{
			if (lazyViewPager != null)
			{
				lazyViewPager.setAdapter(null);
				// Only the lazy pager's listener is removed here.
				lazyViewPager.setOnPageChangeListener(null);
				lazyViewPager.removeAllViews();
				lazyViewPager.destroyDrawingCache();
			}
		}
		else
		{
			if (viewPager != null)
			{
				viewPager.setAdapter(null);
				viewPager.removeAllViews();
				viewPager.destroyDrawingCache();
			}
		}

		if (pagerAdapter != null)
		{
			// Lets the adapter free its own pages after both pagers drop it.
			pagerAdapter.destroyPages();
		}
	}

	public void recycleBackground()
	{

		if (backgroundDrawable != null)
		{
			// init only assigns BitmapDrawable, so the cast holds. In raw mode the bitmap is the
			// one passed to init.
			Bitmap bmp = ((BitmapDrawable) backgroundDrawable).getBitmap();
			if (bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
			}
			backgroundDrawable = null;
		}
	}
}
