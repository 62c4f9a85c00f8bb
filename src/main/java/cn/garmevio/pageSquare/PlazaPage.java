/*
 * Full-screen plaza page: a translucent top bar holding a back button and a tab strip, above a
 * ViewPager with one page per square category. showWithBackground sets the backdrop and slides the
 * root layout in from the right. Only when that slide ends does setupPages create the adapter from
 * UserInfoManager's categories, so the pager stays empty until then. Tab changes are reported to
 * the statistics helpers, passed to the adapter and stored in ApplyConstant.heightIndex, and image
 * loading pauses while the user drags. onBack slides the page out and calls the activity's back
 * handling again, and onClose releases the backdrop bitmap, the category pages and the image
 * memory cache.
 */
package cn.garmevio.pageSquare;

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

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PagerSlidingTabStrip;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广场页
 */
public class PlazaPage extends RelativeLayout implements IPage {

    private String tag = PlazaPage.class.getSimpleName();

    protected ImageLoader imageLoader;//图片加载对象
    private int titleSize = Utils.getRealPixel(18);
    private RelativeLayout topBar = null;

    private ImageButton backButton;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PlazaViewPagerAdapter pagerAdapter;

    private RelativeLayout contentContainer = null;

    private RelativeLayout rootLayout = null;

    private Bitmap background;

    /**
     * canGoBack turns false once the exit animation has finished, so a later onBack returns false
     * and starts no new slide-out.
     */
    private boolean canGoBack = true;//能否响应退回事件
    /**
     * True from the start to the end of the exit slide. While it is true, repeated back presses
     * are consumed without restarting the animation.
     */
    private boolean exiting = false;//正在执行退出动画
    private int currentIndex = 0;//当前分类索引
    private String cachePath;//缓存路径

    /**
     * Bound to the main looper. Runnables posted from animation callbacks run after the current
     * callback returns, on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PlazaPage(Context context) {
        super(context);
        initView();
    }

    public PlazaPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlazaPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Paired with ThirdStatistics.endPage in onClose under the same page name.
        ThirdStatistics.startPage(getContext(),"广场首页");
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        rootLayout = new RelativeLayout(getContext());
        LayoutParams rootParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, rootParams);

        //create top bar
        LayoutParams topBarParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                Utils.getRealPixel(50));
        topBar = new RelativeLayout(getContext());
        // The id lets contentParams below anchor the content with RelativeLayout.BELOW;
        // backButton's id serves the same purpose for the tab strip's RIGHT_OF rule.
        topBar.setId(4352);
        topBar.setBackgroundColor(0x33000000);
        rootLayout.addView(topBar, topBarParams);

        //create back button
        backButton = new ImageButton(getContext());
        backButton.setImages(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setId(4353);
        backButton.setOnClickListener(backClickListener);
        LayoutParams backParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        topBar.addView(backButton, backParams);


        //tabStrip
        tabStrip = new PagerSlidingTabStrip(getContext());
        LayoutParams tabStripParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The negative margin pulls the tab strip 25 design units left, so it overlaps the right
        // part of the back button's area.
        tabStripParams.leftMargin = -Utils.getRealPixel(25);
        tabStripParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(Utils.getRealPixel(4));
        tabStrip.setUnderlineHeight(Utils.getRealPixel(4));
        tabStrip.setIndicatorColor(getContext().getResources().getColor(android.R.color.white));
        tabStrip.setUnderlineColor(0x00000000);
        tabStrip.setDividerColor(0x00000000);
        tabStrip.setTabBackground(0x00000000);
        tabStrip.setTabPaddingLeftRight(Utils.getRealPixel(13));
        tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tabStrip.setTypeface(null, Typeface.NORMAL);
        tabStrip.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabStrip.setTextColor(0x99ffffff);
        tabStrip.setSelectedTextColor(0xffffffff);

        topBar.addView(tabStrip, tabStripParams);

        //create content
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, topBar.getId());
        contentContainer = new RelativeLayout(getContext());
        rootLayout.addView(contentContainer, contentParams);

        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager = new ViewPager(getContext());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The page listener is registered before setViewPager binds the strip to the pager, which
        // has no adapter yet at this point.
        tabStrip.setOnPageChangeListener(new PlazaOnPageChangeListener());
        tabStrip.setViewPager(viewPager);
        contentContainer.addView(viewPager, viewPagerParams);

    }

    /**
     * 设置分类和初始背景
     *
     * @param index
     * @param bmp
     */
    public void showWithBackground(int index, Bitmap bmp) {
        currentIndex = index;
        // The index argument is overwritten at once, so the category actually opened is the one
        // stored in ApplyConstant.heightIndex, which onPageSelected updates on every tab change.
        currentIndex = ApplyConstant.heightIndex;
        background = bmp;
        // A missing or already recycled bitmap falls back to the app_bg resource. A live bitmap is
        // kept in background so onClose or the exit cleanup can recycle it.
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            setBackgroundResource(R.drawable.app_bg);
        }

        startEnterAnimation();

    }


    private void startEnterAnimation() {
        // Slides the root layout in from one screen width to the right over 300 ms. fillAfter
        // keeps it at its final position.
        TranslateAnimation animation = new TranslateAnimation(ShareData.screenWidth, 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers page creation until the animation callback has returned, so the
                // category pages are built only after the slide is finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupPages();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(animation);
    }

    /**
     * 显示分类和布局样式
     */
    private void setupPages() {
        // A new adapter is created on each call, and each one builds a page for every category.
        pagerAdapter = new PlazaViewPagerAdapter(getContext(), UserInfoManager.getSquareCategories());
        viewPager.setAdapter(pagerAdapter);
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
        // onPageSelected ignores the position already held in currentIndex, so the adapter and
        // the tracking for this first page are handled here.
        viewPager.setCurrentItem(currentIndex);
        pagerAdapter.setCurrentPosition(currentIndex);
        imageLoader.resume();

        String title = viewPager.getAdapter().getPageTitle(currentIndex).toString();
        TongJi.trackEvent("首页/广场/"+title);
        trackCategory(title);
    }

    /**
     * 设置打开的分类
     */
    public void setCurrentCategory(int currentIndex){
        // If the pager moves to a different page, onPageSelected runs and does the tracking and
        // adapter updates. Before setupPages has run, the pager has no adapter.
        viewPager.setCurrentItem(currentIndex);
    }

    private class PlazaOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Skips reselection of the tracked page, including the first page, which setupPages
            // already handled.
            if (position == currentIndex) {
                return;
            }

            String title = viewPager.getAdapter().getPageTitle(position).toString();
            TongJi.trackEvent("首页/广场/"+title);
            trackCategory(title);

            // The direction is found by comparing against the old currentIndex, so this has to
            // come before currentIndex is updated below.
            if (position < currentIndex) {
                TongJi.SensorsData.trackClick(R.string.广场页_主页面_左滑列表, getContext());
            } else {
                TongJi.SensorsData.trackClick(R.string.广场页_主页面_右滑列表, getContext());
            }
            currentIndex = position;
            // Stored so the next showWithBackground reopens on this category.
            ApplyConstant.heightIndex = position;
            if (pagerAdapter != null) {
                pagerAdapter.setCurrentPosition(position);
            }
            if ("杂志".equals(title)) {
                TongJi.trackEvent("广场----杂志分类");
            }
        }

        /**
         * Image loading is paused only while the user drags.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (imageLoader != null) {
                    imageLoader.resume();
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (imageLoader != null) {
                    imageLoader.pause();
                }
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                if (imageLoader != null) {
                    imageLoader.resume();
                }
            }
        }
    }

    private void trackCategory(String category) {
        // Sends one click event for each known category title. A title of a single space, or any
        // title not listed here, sends nothing.
        if (category.equals(" ") || category == null) {
            return;
        }
        if (category.equals("婚礼")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击婚礼, getContext());
        } else if (category.equals("情感")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击情感, getContext());
        } else if (category.equals("旅行")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击旅行, getContext());
        } else if (category.equals("聚会")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击聚会, getContext());
        } else if (category.equals("个人")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击个人, getContext());
        } else if (category.equals("亲子")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击亲子, getContext());
        } else if (category.equals("其他")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击其他, getContext());
        } else if (category.equals("杂志")) {
            TongJi.SensorsData.trackClick(R.string.广场页_主页面_点击杂志, getContext());
        }
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // MainActivity.activity.onBackPressed is called, so the back button takes the same
            // route as the system back key.
            if (v == backButton) {
                MainActivity.activity.onBackPressed();
            }
        }
    };


    /**
     * Every IPage hook in this block returns false and does nothing; the page's real work happens
     * in onBack and onClose.
     */
    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onStart() {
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
    public boolean onBack() {
        // The tracking event, the image loader pause and the ApplyConstant.enabled reset happen on
        // every call, even while an exit is already running.
        TongJi.SensorsData.trackClick(R.string.广场页_主页面_返回, getContext());
        imageLoader.pause();
        // Starts the slide-out only on the first press: 256 ms, moving right by the page width.
        if (canGoBack && !exiting) {
            slideOutAndExit(rootLayout, 256, 0, this.getWidth(), 0, 0);
        }
        ApplyConstant.enabled = false;
        // Returns true while the exit is pending or running, which consumes the press. Once the
        // animation has ended, canGoBack is false and this returns false.
        return canGoBack;
    }

    /**
     * Plays a translate on view and, when it ends, resets the exit flags and calls the activity's
     * back handling again; the resource cleanup is posted to the handler.
     */
    public void slideOutAndExit(final View view, long duration, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);//沿X轴从完全显示变的完全隐藏
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exiting = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This cleanup runs only after the rest of this callback, including the
                // onBackPressed call below, because it is posted to the main handler.
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                setBackgroundDrawable(null);
                                if (background != null && !background.isRecycled()) {
                                    background.recycle();
                                    background = null;
                                    PLog.logVerbose(tag, "sh");
                                }
                                if (!TextUtils.isEmpty(cachePath) && FileUtils.existsOnSdCard(cachePath)) {
                                    FileUtils.deleteFolderByPath(cachePath);
                                }
                            }
                        }
                );
                // clearAnimation removes the filled-after end position. canGoBack is set false
                // before onBackPressed, so if that call routes back into onBack it returns false.
                view.clearAnimation();
                canGoBack = false;
                exiting = false;
                MainActivity.activity.onBackPressed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Keeps the view off-screen between the end of the animation and clearAnimation in
        // onAnimationEnd.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public void onClose() {
        // Recycles the backdrop only if the exit cleanup has not already done so; in both paths
        // background is set to null afterwards.
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(null);
            background.recycle();
            background = null;
        }
        if (pagerAdapter != null) {
            // Calls onDestroy on every category page that the current adapter created.
            pagerAdapter.releasePages();
        }
        imageLoader.pause();
        // The image loader is left paused here; setupPages resumes it when the page is next shown.
        imageLoader.clearMemoryCache();
        ThirdStatistics.endPage(getContext(),"广场首页");
    }

    public void onRestart() {

    }
}
