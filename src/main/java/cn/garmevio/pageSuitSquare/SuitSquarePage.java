/*
 * Shows the suit-square categories as tabs above a ViewPager, on a page that slides in from the
 * right and slides out again on back. The host calls setPageBackground, which sets the background
 * and starts the slide-in. The adapter is built from UserInfoManager's categories only after that
 * animation ends, and the pager then moves to the stored index. PlazaOnPageChangeListener,
 * attached through the tab strip, keeps currentIndex and the adapter's selected page in step and
 * pauses image loading while the user drags. onBack plays the slide-out, whose end frees the
 * background and calls the activity's back handling again; onClose frees the bitmap, the adapter's
 * pages and the image memory cache.
 */
package cn.garmevio.pageSuitSquare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PagerSlidingTabStrip;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SuitSquarePage extends RelativeLayout implements IPage
{
	private   String         tag          = SuitSquarePage.class.getSimpleName();

	//主题模板广场
	private ViewPager mViewPager;//主题模板广场的ViewPager
	private PagerSlidingTabStrip     mSlidingTabStrip;//主题模板广场的标签
	private SuitSquareViewPagerAdapter adapter;

	private        int        textPadding = Utils.getRealPixel(18);

	protected      ImageLoader imageLoader;
	private ImageButton    backButton;
	private        RelativeLayout topBar        = null;
	private        RelativeLayout contentLayout = null;
	private        RelativeLayout rootLayout    = null;


	/**
	 * onBack returns this flag. It turns false only when the exit animation ends, just before
	 * onBackPressed is called again, so that second call gets false and starts no new animation.
	 */
	private boolean canGoBack = true;
	/**
	 * True while the exit slide runs, so back presses during the slide do not start another one.
	 */
	private boolean exiting   = false;

	/**
	 * Tab to show once the adapter exists; set by setPageBackground and kept current by page
	 * selection.
	 */
	private int    currentIndex = 0;
	/**
	 * Once passed in, this page recycles the bitmap itself, either at the end of the exit
	 * animation or in onClose.
	 */
	private Bitmap background;
	private String filePath;


	/**
	 * Main-thread handler that moves work out of animation callbacks into a later message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());



	public SuitSquarePage(Context context)
	{
		super(context);
		initViews();
	}

	public SuitSquarePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public SuitSquarePage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}


	private void initViews()
	{
		// Paired with ThirdStatistics.endPage in onClose under the same page name.
		ThirdStatistics.startPage(getContext(), "更多推荐");
		if(imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
		}
		rootLayout = new RelativeLayout(getContext());
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(rootLayout, rootParams);

		LayoutParams topBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				Utils.dpToPx(50));
		topBar = new RelativeLayout(getContext());
		// The fixed id is what the BELOW rule on contentParams refers to; the two must stay equal
		// or the content would overlap the top bar.
		topBar.setId(4352);
		topBar.setBackgroundColor(0x33000000);
		rootLayout.addView(topBar, topBarParams);

		//主题模板广场
		mSlidingTabStrip = new PagerSlidingTabStrip(getContext());
		RelativeLayout.LayoutParams tabStripParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		mSlidingTabStrip.setShouldExpand(true);
		// Indicator and underline have zero height, so the selected tab is marked only by its text
		// colour (0xffffffff against 0x99ffffff for the others).
		mSlidingTabStrip.setIndicatorHeight(Utils.getRealPixel(0));
		mSlidingTabStrip.setUnderlineHeight(Utils.getRealPixel(0));
		mSlidingTabStrip.setIndicatorColor(getContext().getResources()
				.getColor(android.R.color.white));
		mSlidingTabStrip.setUnderlineColor(0x00000000);
		mSlidingTabStrip.setDividerColor(0x00000000);
		mSlidingTabStrip.setTabBackground(0x00000000);
		mSlidingTabStrip.setTabPaddingLeftRight(Utils.dpToPx(13));
		mSlidingTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
		mSlidingTabStrip.setOverScrollMode(OVER_SCROLL_NEVER);
		mSlidingTabStrip.setTextColor(0x99ffffff);
		mSlidingTabStrip.setSelectedTextColor(0xffffffff);
		topBar.addView(mSlidingTabStrip, tabStripParams);

		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentParams.addRule(BELOW, 4352);
		contentLayout = new RelativeLayout(getContext());
		rootLayout.addView(contentLayout, contentParams);

		//主题模板广场
		LayoutParams presenterParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager = new ViewPager(getContext());
		mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);


		// Page changes are observed through the tab strip, which is bound to the pager on the next
		// line.
		mSlidingTabStrip.setOnPageChangeListener(new PlazaOnPageChangeListener());

		mSlidingTabStrip.setViewPager(mViewPager);

		contentLayout.addView(mViewPager, presenterParams);

		backButton = new ImageButton(getContext());
		backButton.setImages(R.drawable.main_topbar_back_out,
				R.drawable.main_topbar_back_over);
		backButton.setId(4353);
		backButton.setOnClickListener(backClickListener);
		LayoutParams backButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(ALIGN_PARENT_LEFT);
		backButtonParams.addRule(CENTER_VERTICAL);
		topBar.addView(backButton, backButtonParams);
	}

	/**
	 * Stores the tab to open and the background, falls back to app_bg when the bitmap is null or
	 * already recycled, then starts the slide-in that later loads the adapter. Example:
	 * setPageBackground(2, null) shows app_bg and, after the 256 ms slide, opens tab 2.
	 */
	public void setPageBackground(int page, Bitmap bitmap)
	{
		currentIndex = page;
		background = bitmap;

		if(background == null || background.isRecycled())
		{
			setBackgroundResource(R.drawable.app_bg);
		}
		else
		{
			setBackgroundDrawable(new BitmapDrawable(background));
		}
		startEnterAnimation();
	}

	private void startEnterAnimation()
	{
		// Moves rootLayout from one view width to the right back to its place. If the view has not
		// been laid out yet, getWidth() is 0 and the slide has no visible movement.
		TranslateAnimation enterAnimation = new TranslateAnimation(getWidth(), 0,
				0, 0);
		enterAnimation.setDuration(256);
		enterAnimation.setFillAfter(true);
		enterAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posting runs loadAdapter after this callback returns, so the pager stays empty
				// for the whole slide.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loadAdapter();
					}
				});
			}
		});
		rootLayout.startAnimation(enterAnimation);
	}


	/**
	 * Creates the adapter, refreshes the tab titles and moves to currentIndex. selectPage marks
	 * that index as active: if its page is already cached it starts that page's delayed refresh,
	 * otherwise instantiateItem starts it when the pager creates the page.
	 */
	private void loadAdapter()
	{
		adapter = new SuitSquareViewPagerAdapter(getContext(),
				UserInfoManager.getSuitSquareCategories());
		mViewPager.setAdapter(adapter);
		if(mSlidingTabStrip != null)
		{
			mSlidingTabStrip.notifyDataSetChanged();
		}
		mViewPager.setCurrentItem(currentIndex);
		adapter.selectPage(currentIndex);
		// Resumes image loading, which onBack or a drag may have paused.
		imageLoader.resume();
		mViewPager.getAdapter().getPageTitle(currentIndex).toString();


	}

	/**
	 * Switches tabs; the resulting onPageSelected updates currentIndex and the adapter's
	 * selection.
	 */
	public void setCurrentCategory(int currentCategoryIndex)
	{
		mViewPager.setCurrentItem(currentCategoryIndex);
	}

	private OnClickListener backClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(v == backButton)
			{
				// The back button goes through the activity's back handling rather than closing
				// the page itself.
				MainActivity.activity.onBackPressed();
			}
		}
	};


	@Override
	public boolean onBack()
	{
		// Image loading is paused on every back press, including presses ignored while the
		// slide-out runs.
		imageLoader.pause();
		if(canGoBack && !exiting)
		{
			// Slides out to the right by one width over 256 ms; the end of that animation triggers
			// the real exit.
			animateOut(rootLayout, 256, 0, getWidth(), 0, 0);
		}
		// Stays true until the exit animation has finished.
		return canGoBack;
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
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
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
	public void onRestore()
	{

	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// The exit animation's end may already have recycled and cleared the bitmap; this check
		// avoids recycling it twice.
		if(background != null && !background.isRecycled())
		{
			// The drawable is detached before recycling so the view never draws a recycled bitmap.
			setBackgroundDrawable(null);
			background.recycle();
			background = null;
		}
		if(adapter != null)
		{
			// Releases every page the adapter has cached.
			adapter.release();
		}
		imageLoader.pause();
		imageLoader.clearMemoryCache();


		this.removeAllViews();


		ThirdStatistics.endPage(getContext(), "更多推荐");
	}


	/**
	 * On start it sets exiting. On end it clears the animation, sets canGoBack false and exiting
	 * false, and calls onBackPressed again, which now gets false from onBack. The posted bitmap
	 * recycling and folder deletion run only after that whole sequence has returned.
	 */
	public void animateOut(View v, long duration, float fromX, float toX,
	                       float fromY, float toY)
	{
		TranslateAnimation outAni = new TranslateAnimation(fromX, toX, fromY,
				toY);
		outAni.setDuration(duration);
		outAni.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				exiting = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setBackgroundDrawable(null);
						if(background != null && !background.isRecycled())
						{
							background.recycle();
							background = null;
						}
						// The folder is deleted only when filePath is non-empty and the folder
						// exists on the SD card.
						if(!TextUtils.isEmpty(filePath) && FileUtils.existsOnSdCard(filePath))
						{
							FileUtils.deleteFolderByPath(filePath);
						}
					}
				});
				// Drops the filled-after transform, which setFillAfter would otherwise keep
				// applied.
				v.clearAnimation();

				canGoBack = false;
				exiting = false;
				MainActivity.activity.onBackPressed();
			}
		});
		outAni.setFillAfter(true);
		v.startAnimation(outAni);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * Tracks the visible tab and holds image loading while the user drags between tabs.
	 */
	private class PlazaOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}


		@Override
		public void onPageSelected(int position)
		{
			mViewPager.getAdapter().getPageTitle(position).toString();
			currentIndex = position;
			// adapter is still null until loadAdapter has run after the enter animation.
			if(adapter != null)
			{
				adapter.selectPage(position);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Loading is resumed in both the settling and idle states, so only active dragging
			// keeps it paused.
			if(state == ViewPager.SCROLL_STATE_IDLE)
			{
				if(imageLoader != null)
				{
					imageLoader.resume();
				}
			}
			else if(state == ViewPager.SCROLL_STATE_DRAGGING)
			{
				if(imageLoader != null)
				{
					imageLoader.pause();
				}
			}
			else if(state == ViewPager.SCROLL_STATE_SETTLING)
			{
				if(imageLoader != null)
				{
					imageLoader.resume();
				}
			}
		}
	}
}
