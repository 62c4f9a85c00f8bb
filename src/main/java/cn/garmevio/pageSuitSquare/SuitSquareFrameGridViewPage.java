/*
 * Shows a two-column pull-to-refresh grid of suit packages taken from the shared AllSuits.packages
 * list, keeping only locked ones. Pulling down runs GetAllPlazaWorksTask, which fetches suit and
 * theme JSON over HTTP and compares it with the copies stored on disk. When either differs, the
 * task parses both, links each package to its theme, writes the JSON to temp files, moves them
 * over the stored copies and replaces AllSuits.themes and AllSuits.packages. Back on the UI thread
 * it rebuilds items and notifies the adapter, whose cells load thumbnails through ImageLoader and
 * open a preview on tap. release() sets loadCancelled and cancels the task, so a running sync
 * stops at its next check.
 */
package cn.garmevio.pageSuitSquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.Message.MessageListviewFooterLayout;
import cn.garmevio.Message.MessageListviewHeaderLayout;
import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.pageSquare.ItemInfo;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.suits.SuitsThemeUnit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshBase;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshGridView;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.GridViewWithHeaderAndFooter;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SuitSquareFrameGridViewPage extends FrameLayout
{
    DisplayImageOptions displayOptions;
    protected ImageLoader imageLoader;

    private Context context;
    private PullToRefreshGridView refreshGridView;

    private GridView gridView;
    private RefreshGridViewAdapter adapter;
    /**
     * Backing list for the adapter; a forced refresh swaps this reference to a freshly built list
     * instead of editing it in place.
     */
    private List<ItemInfo> items = new ArrayList<>();
    private CategoryInfo categoryInfo;

    /**
     * Default request size passed to the task, which overwrites it from its second argument on the
     * background thread.
     */
    private int pageSize = 12;
    /**
     * Starts at 1 and is reset to 1 by a forced refresh, then advanced by pageSize + 1 after each
     * rebuild; for example, 1 becomes 14 with pageSize 12.
     */
    private int pageIndex = 1;

    private int itemWidth;
    private int itemHeight;
    /**
     * Side padding, horizontal gap and vertical spacing all start from this one scaled size.
     */
    private int itemSpacing = Utils.getRealPixel(11);
    private int sidePadding = itemSpacing;
    private int verticalSpacing = itemSpacing;

    private int columnCount = 2;

    /**
     * Width-to-height ratio of a cell image; it is below 1, so cells are taller than they are
     * wide.
     */
    private float itemAspectRatio = 282f / 501f;

    private boolean destroyed = false;
    /**
     * Appended to the stored JSON file names to name the temporary files that the task writes
     * before moving them into place.
     */
    private final String tempSuffix = "_tmp";

    /**
     * Set by release(); the task checks it before parsing and again before moving files, so once
     * it is set a sync that has not reached those checks stops there.
     */
    private boolean loadCancelled;

    public SuitSquareFrameGridViewPage(Context context)
    {
        super(context);
		this.context = context;
        // Splits the screen width, minus both side paddings and the gaps between columns, evenly;
        // with a width of 1080 and a spacing of 20 this gives (1080 - 40 - 20) / 2 = 510.
        itemWidth = (ShareData.screenWidth - sidePadding * 2 - itemSpacing * (columnCount - 1)) / columnCount;
        // Derives the height from the ratio, truncated; width 510 gives 510 * 501 / 282 ≈ 906.
        itemHeight = (int) (itemWidth / itemAspectRatio);
		// Runs before initView so that imageLoader and displayOptions are set before the adapter
		// can request images.
		initImageLoader();
        initView();
    }

    public SuitSquareFrameGridViewPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		this.context = context;
        itemWidth = (ShareData.screenWidth - sidePadding * 2 - itemSpacing * (columnCount - 1)) / columnCount;
        itemHeight = (int) (itemWidth / itemAspectRatio);
		initImageLoader();
        initView();
    }

    public SuitSquareFrameGridViewPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
		this.context = context;
        itemWidth = (ShareData.screenWidth - sidePadding * 2 - itemSpacing * (columnCount - 1)) / columnCount;
        itemHeight = (int) (itemWidth / itemAspectRatio);
		initImageLoader();
        initView();
    }

	/**
	 * 初始化图片加载器
	 */
	public void initImageLoader() {
		// Fetches the shared loader and empties its memory cache only on first use; later calls
		// only rebuild the options.
		if (imageLoader == null){
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache(); // 清楚所有内存缓存对象
		}

		// Loading, failure and empty-URI states all show the same half-transparent white fill.
		// Images are cached in memory and on disk and decoded as RGB_565, the view is reset before
		// each load, and loading starts after 100 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(Color.argb(0x80, 0xFF, 0xFF, 0xFF)))// 加载时显示
				.showImageOnFail(new ColorDrawable(Color.argb(0x80, 0xFF, 0xFF, 0xFF)))// 加载图片失败
				.showImageForEmptyUri(new ColorDrawable(Color.argb(0x80, 0xFF, 0xFF, 0xFF)))// URL为空时显示
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true)// 开始加载时候重置View
				.delayBeforeLoading(100).build();
	}

    /**
     * Fills items from the packages already in AllSuits.packages without any network call. Only
     * packages whose isLocked() is true are kept, with the thumbnail as image and the linked theme
     * name, when present, as description. Entries are appended to whatever items already holds.
     */
    public void loadCategoryItems(CategoryInfo categoryInfo)
    {
        this.categoryInfo = categoryInfo;

        if(AllSuits.packages != null && AllSuits.packages.size() > 0){
            for(int i = 0; i < AllSuits.packages.size(); i++){
                OneSuitsPackage osp = AllSuits.packages.get(i);
                if(osp != null) {
                    if (osp.isLocked()){
                        ItemInfo info = new ItemInfo();
                        info.source = osp;
                        info.imageUrl = osp.getThumbPath();
                        if(osp.themeRef != null){
                            info.description = osp.themeRef.getThemeName();
                        }
                        items.add(info);
                    }
                }
            }
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the pull-to-refresh grid, its empty-state view and the adapter, and wires pull-down
     * to a new GetAllPlazaWorksTask.
     */
    public void initView()
    {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Mode BOTH enables pulling in either direction, but a pull-up only closes the refresh
        // indicator straight away.
        refreshGridView = new PullToRefreshGridView(getContext(), PullToRefreshBase.Mode.BOTH);
        MessageListviewHeaderLayout headerLayout = new MessageListviewHeaderLayout(getContext());
        refreshGridView.setHeaderLayout(headerLayout);
        MessageListviewFooterLayout footerLayout = new MessageListviewFooterLayout(getContext());
        refreshGridView.setFooterLayout(footerLayout);
        gridView = refreshGridView.getRefreshableView();
        gridView.setHorizontalSpacing(itemSpacing);
        gridView.setPadding(sidePadding, 0, sidePadding, 0);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setNumColumns(columnCount);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshGridView.setScrollingWhileRefreshingEnabled(true);
        gridView.setOnScrollListener(new SuitSquareFrameGridViewPage.RefreshGridViewScrollListener());
        FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lpp.gravity = Gravity.CENTER_HORIZONTAL;
        // Empty-state view shown by the pull-to-refresh grid when the adapter has no items: a
        // no-wifi icon placed well down the page and two lines of faded text.
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lpp);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLp.topMargin = Utils.getRealPixel(448);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView image = new ImageView(getContext());
        image.setBackgroundResource(R.drawable.no_wifi);
        container.addView(image, iconLp);
        iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        iconLp.topMargin = Utils.getRealPixel(22);
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0x99000000);
        textView.setAlpha(0.4f);
        textView.setGravity(Gravity.CENTER);
        textView.setText("加载失败");
        container.addView(textView, iconLp);
        iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        iconLp.topMargin = Utils.getRealPixel(22);
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0x99000000);
        textView.setAlpha(0.4f);
        textView.setGravity(Gravity.CENTER);
        textView.setText("请检查网络");
        container.addView(textView, iconLp);
        refreshGridView.setEmptyView(container);
        adapter = new RefreshGridViewAdapter();
        this.addView(refreshGridView, lpp);
        // Adds a non-selectable spacer footer as tall as sidePadding, so the last row gets the
        // same gap below it as at the sides; a plain GridView offers no footer method.
        if(gridView instanceof GridViewWithHeaderAndFooter)
        {
            FrameLayout fl = new FrameLayout(getContext());
            fl.setLayoutParams(new AbsListView.LayoutParams(ShareData.screenWidth, sidePadding));
            ((GridViewWithHeaderAndFooter)gridView).addFooterView(fl, null, false);
        }
        gridView.setAdapter(adapter);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Each pull creates a new task with the current category, pageSize and
                // forceRefresh true. Without a network the indicator is closed at once so it does
                // not keep spinning.
                if(NetWorkUtils.isNetworkAvailable(getContext()))
                {
                    loadTask = new GetAllPlazaWorksTask();
                    loadTask.execute(categoryInfo, pageSize, true);
                }
                else
                {
                    ToastUtils.showToast(getContext(), "无网络连接");
                    refreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                //没有加载更多 不能继续刷新
                refreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Never cleared, so only the first startRefreshDelayed call on an instance schedules anything.
     */
    private boolean refreshPending = false;

    public void startRefreshDelayed()
    {
        if(!refreshPending)
        {
            refreshPending = true;
            // After a one-second delay, puts the pull-to-refresh view into its refreshing state.
            postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    refreshGridView.setRefreshing();

                }
            }, 1000);
        }
    }

    /**
     * Flags the page as released, cancels any running task with interruption, empties the image
     * memory cache and closes the refresh indicator.
     */
    public void release()
    {
        destroyed = true;
        loadCancelled = true;

        if(loadTask != null && !loadTask.isCancelled())
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        imageLoader.clearMemoryCache();
	    refreshGridView.onRefreshComplete();
    }

    /**
     * Records in scrollIdle whether the grid has come to rest.
     */
    class RefreshGridViewScrollListener implements AbsListView.OnScrollListener
    {
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if(scrollState == SCROLL_STATE_IDLE)
                scrollIdle = true;
            else
                scrollIdle = false;
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {


        }
    }

    private boolean scrollIdle = true;

    public CategoryInfo getCategoryInfoData() {
        return categoryInfo;
    }

    /**
     * Set true once new JSON has been moved into place and published to AllSuits, and false when
     * the filtered lists come out empty.
     */
    private boolean suitsLoaded = false;//标记：本地有没有套图文件和主题文件

    public void setCategoryInfoData(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * Resolves both paths to canonical form, which removes .. segments and symbolic links, then
     * requires the target to start with the base plus a separator. For example, base /a/b accepts
     * /a/b/c.json but rejects /a/bc.json and /a/b/../x. A null base is treated as the empty path,
     * and an IOException yields false, so the caller skips that entry.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 适配器
     */
    class RefreshGridViewAdapter extends BaseAdapter
    {
        /**
         * Handles a tap on a cell when there is a network: resolves the package thumbnail to a
         * URI, prefers a disk-cached copy from ImageLoader if one exists, and opens the suit
         * preview in MainActivity.
         */
        private SuitSquarePlazaItemView.ItemViewListener itemListener = new SuitSquarePlazaItemView.ItemViewListener()
        {
            @Override
            public void onItemClick(int position, ItemInfo info)
            {
				if (NetWorkUtils.isNetworkAvailable(context)) {
					if (info != null && info.source instanceof OneSuitsPackage) {
                        OneSuitsPackage item = (OneSuitsPackage) info.source;
                        String previewPath = item.getThumbPath();
                        String url = null;
                        // Remote thumbnails are used as they are; paths under the SD card root and
                        // all other paths become URIs through FrescoUtils.buildUri with different
                        // type codes.
                        if (previewPath.startsWith("http")) {
                            url = "" + previewPath;
                        } else if (previewPath.startsWith(FileUtils.getSdCardPath())) {
                            //放在sdCard里
                            url = FrescoUtils.buildUri(1, previewPath);
                        } else {
                            url = FrescoUtils.buildUri(4, previewPath);
                        }
                        // 磁盘缓存以 assets:// 形式的地址为键
                        String cacheKey = url.startsWith("asset:///") ? "assets://" + url.substring(url.indexOf(":") + 4) : url;
                        File file = imageLoader.getDiskCache().get(cacheKey);
                        Uri uri = null;
                        // When a cached file exists, its local path, turned into a URI with the
                        // context, replaces the original address.
                        if(file != null) {
                            //有缓存 就用缓存的
                            uri = Uri.parse(FrescoUtils.buildUriWithContext(getContext(), 1, file.getAbsolutePath()));
                        }else {
                            uri = Uri.parse(url);
                        }
                        //点击进去预览
                        MainActivity.activity.showH5SuitPreview(item, item.getThumbPath(), uri, 2);
                    }
				} else {
					ToastUtils.showToast(context, "无网络连接");
				}
            }
        };

        @Override
        public int getCount()
        {
            // Returns 0 when items is null.
            return items != null? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Positions out of range give null instead of throwing.
            if(position >= 0 && position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when given, because every view this adapter returns is a
         * SuitSquarePlazaItemView sized to itemWidth by itemHeight. The click listener is set
         * again on each call because a recycled view may come from another position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ItemInfo info = items.get(position);
            final SuitSquarePlazaItemView itemView;
            if(convertView == null)
            {
                itemView = new SuitSquarePlazaItemView(SuitSquareFrameGridViewPage.this.getContext());
                itemView.setImageSize(itemWidth, itemHeight);
                itemView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            else
            {
                itemView = (SuitSquarePlazaItemView) convertView;
            }
            itemView.setItemViewListener(itemListener);

            if(info != null)
            {
                itemView.bind(info, position);
                final SuitSquarePlazaItemView currentItem = itemView;
                // Loads the thumbnail into the cell. The listener marks the cell as not loaded and
                // hides its page line while loading or after a failure, then marks it loaded and
                // shows the line once the bitmap arrives; currentItem is a final copy so that the
                // anonymous listener can use it.
                imageLoader.displayImage(info.imageUrl, itemView.imageView, displayOptions,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        currentItem.setLoadState(false);
                        currentItem.getPageLine().setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        currentItem.setLoadState(false);
                        currentItem.getPageLine().setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        currentItem.setLoadState(true);
                        currentItem.getPageLine().setVisibility(View.VISIBLE);
                    }
                });
            }

            return itemView;
        }
    }
    /**
     * 拉取套图和主题数据，有变化时更新本地文件和内存数据
     */
    private GetAllPlazaWorksTask loadTask = null;
    /**
     * Syncs suit and theme data in the background. It expects three arguments: the category, the
     * page size and a force-refresh flag; any other count skips all work and just returns the
     * current AllSuits.packages.
     */
    private class GetAllPlazaWorksTask extends AsyncTask<Object, Object, Object>
    {
        private CategoryInfo category;
        private boolean forceRefresh = false;

        @Override
        protected Object doInBackground(Object... objects) {

            //下载套图 和 模板 保存起来---》如果已经存在 就不弄了
            if (objects != null && objects.length == 3) {
                if (objects[0] instanceof CategoryInfo) {
                    category = (CategoryInfo) objects[0];
                }

                if (objects[1] instanceof Integer) {
                    pageSize = (Integer) objects[1];
                }

                if (objects[2] instanceof Boolean) {
                    forceRefresh = (Boolean) objects[2];
                }

                // Work happens only for a category with a non-empty id, and a forced refresh
                // restarts paging at 1.
                if (!TextUtils.isEmpty(category.catId)) {
                    if (forceRefresh) {
                        pageIndex = 1;
                    }

                    //获取套图
                    String version = null;
                    // Debug builds send a fixed version string; other builds send the installed
                    // app version.
                    if (Configure.isDebugMode()) {
                        version = "88.8.8";
                    }else{
                        version = Utils.getAppVersion(context);
                    }
                    HttpExecutor httpExecutor=new HttpExecutor();
                    // Both URLs carry the version and a random number=random number pair, so each
                    // request URL differs. Both requests are POSTs with a timeout of 5000.
                    String suitsUrl = cn.garmevio.apiManage.APIConfig.host("http://api.example") + "/jane_admin/material/app_api/suit/android.php?version="+ version + "&" + new Random().nextInt(1000) + "=" + new Random().nextInt(1000);;
                    String themesUrl = cn.garmevio.apiManage.APIConfig.host("http://api.example") + "/jane_admin/material/app_api/theme/android.php?version="+ version + "&" + new Random().nextInt(1000) + "=" + new Random().nextInt(1000);;
                    String dataSuit = httpExecutor.requestWithTimeout(suitsUrl, "POST", 5000, null, null, null, null);
                    String dataTheme = httpExecutor.requestWithTimeout(themesUrl, "POST", 5000, null, null, null, null);

                    // Stored copies of the last accepted JSON, on the SD card or in internal
                    // storage; their contents are compared with the fresh responses.
                    File oldThemeFile = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.themeDir + SuitsConstant.themeJsonName, SuitsConstant.themeDir + SuitsConstant.themeJsonName);
                    File oldSuitFile = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.packageDir +SuitsConstant.packageJsonName, SuitsConstant.packageDir + SuitsConstant.packageJsonName);
                    String oldDataTheme = FileUtils.readTextFile(oldThemeFile.getAbsolutePath());
                    String oldDataSuit = FileUtils.readTextFile(oldSuitFile.getAbsolutePath());
                    boolean jsonTheme = false;
                    boolean jsonSuit = false;
                    ArrayList<OneSuitsTheme> arrayListThemes = null;
                    ArrayList<OneSuitsPackage> arrayListSuits = null;
                    // A JSON counts as unchanged only when both the stored and the fresh copy are
                    // non-empty and equal, so an empty stored file always counts as changed.
                    if(!TextUtils.isEmpty(oldDataTheme)
                            && !TextUtils.isEmpty(dataTheme)
                            && oldDataTheme.equals(dataTheme) ){
                        jsonTheme = true;
                    }
                    if(!TextUtils.isEmpty(oldDataSuit)
                            && !TextUtils.isEmpty(dataSuit)
                            && oldDataSuit.equals(dataSuit) ){
                        jsonSuit = true;
                    }

                    // Sync goes ahead only if the task is not cancelled, both responses are
                    // non-empty and at least one differs from its stored copy; otherwise AllSuits
                    // stays as it was.
                    if(!loadCancelled && !isCancelled()
                            && !TextUtils.isEmpty(dataTheme)
                            && !TextUtils.isEmpty(dataSuit)
                            && (!jsonTheme || !jsonSuit)) {//只要这两个JSON有一个不同，就要更新下载
                        boolean isSyncRefresh = true;
                        // A parse exception in either JSON abandons the whole sync and leaves the
                        // files and AllSuits unchanged.
                        try {
                            arrayListThemes = h5SuitsUtils.parseThemeJson(dataTheme);
                        } catch (Exception e) {
                            isSyncRefresh = false;
                        }
                        try {
                            arrayListSuits = h5SuitsUtils.parsePackageJson(dataSuit);
                        } catch (Exception e) {
                            isSyncRefresh = false;
                        }

                        if (isSyncRefresh) {
                            if(arrayListThemes != null) {
                                for (int i = 0; i < arrayListThemes.size(); i++) {//模板循环
                                    OneSuitsTheme suitsTheme = arrayListThemes.get(i);
                                    if (suitsTheme != null) {
                                        // For each theme unit, the suit file lives in a subfolder
                                        // named by the theme id. That subfolder is under the
                                        // download folder on the SD card for themes that need
                                        // downloading, and under SuitsConstant.themeDir otherwise.
                                        // Paths that escape that base are skipped before parsing.
                                        for (int j = 0; j < suitsTheme.SuitsThemeUnitArray.size(); j++) {//单版循环
                                            SuitsThemeUnit themeUnit = suitsTheme.SuitsThemeUnitArray.get(j);
                                            if (themeUnit != null) {
                                                String suitFileName = themeUnit.getThemeUnitJsonName();
                                                String suitFilePath = "";
                                                String suitBaseDir;
                                                if (suitsTheme.isNeedDownLoad()) {//需要下载
                                                    suitBaseDir = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/suits/";
                                                    suitFilePath = suitBaseDir + suitsTheme.getThemeId() + "/" + suitFileName;
                                                } else {
                                                    suitBaseDir = SuitsConstant.themeDir;
                                                    suitFilePath = SuitsConstant.themeDir + suitsTheme.getThemeId() + "/" + suitFileName;
                                                }
                                                if (!isInsideDir(suitBaseDir, suitFilePath)) {
                                                    continue;
                                                }
                                                String zipPath = suitsTheme.getThemeDownPath();
                                                // Strips the extension from the theme's download
                                                // path to get its unpacked folder; for example,
                                                // x/t1.zip gives x/t1/.
                                                String zipDirPath = zipPath.substring(0, zipPath.lastIndexOf(".")) + "/";
                                                themeUnit.suit = h5SuitsUtils.parseSuit(false, suitFilePath, context, suitsTheme.isNeedDownLoad(), suitsTheme.getThemeId(), zipDirPath);
                                            }
                                        }

                                    }
                                }
                            }
                            //给套图绑定模板
                            if(arrayListSuits != null) {
                                // Links each package to the first theme whose id equals the
                                // package's getPackageName(). Packages with no match, null
                                // packages and packages with a null name are collected and removed
                                // afterwards, since removing inside the index loop would skip
                                // entries.
                                ArrayList<OneSuitsPackage> removeSuitsList = new ArrayList<>();
                                for (int i = 0; i < arrayListSuits.size(); i++) {//套图循环
                                    boolean containTheme = false;
                                    OneSuitsPackage guiSuit = arrayListSuits.get(i);
                                    if (guiSuit != null) {
                                        String themeId = guiSuit.getPackageName();
                                        if (themeId != null) {
                                            if(arrayListThemes != null) {
                                                for (int j = 0; j < arrayListThemes.size(); j++) {//模板循环
                                                    OneSuitsTheme guiTheme = arrayListThemes.get(j);
                                                    if (guiTheme != null && guiTheme.getThemeId().equals(themeId)) {
                                                        guiSuit.themeRef = guiTheme;
                                                        containTheme = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (!containTheme) {
                                        removeSuitsList.add(guiSuit);//加进去待删除数组中
                                    }
                                }

                                for(int i = 0; i < removeSuitsList.size(); i++) {
                                    arrayListSuits.remove(removeSuitsList.get(i));//删除无用数据
                                }

                            }
                            // Publishing needs both lists to be non-empty after filtering;
                            // otherwise suitsLoaded is cleared and nothing is written.
                            if(arrayListSuits != null
                                    && arrayListSuits.size() != 0
                                    && arrayListThemes != null
                                    && arrayListThemes.size() != 0){

                                File themeFileTemp = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.themeDir + SuitsConstant.themeJsonName + tempSuffix, SuitsConstant.themeDir + SuitsConstant.themeJsonName + tempSuffix);
                                File suitFileTemp = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.packageDir +SuitsConstant.packageJsonName + tempSuffix, SuitsConstant.packageDir + SuitsConstant.packageJsonName + tempSuffix);
                                // Writes to temp files first and moves them over the stored copies
                                // only if both writes succeeded and the task is still live, so a
                                // failed write leaves the old stored JSON in place.
                                boolean isWriteTheme = FileUtils.writeStringToFile(dataTheme, themeFileTemp.getAbsolutePath());
                                boolean isWriteSuit = FileUtils.writeStringToFile(dataSuit, suitFileTemp.getAbsolutePath());
                                if(!loadCancelled && !isCancelled() && isWriteTheme && isWriteSuit) {
                                    boolean isMoveTheme = FileUtils.moveFile(themeFileTemp, oldThemeFile);
                                    boolean isMoveSuit = FileUtils.moveFile(suitFileTemp, oldSuitFile);
                                    // The shared AllSuits lists change only after both moves
                                    // succeed. If either move fails, the temp and stored files are
                                    // all deleted, so the next sync finds empty stored copies and
                                    // treats both JSON as changed.
                                    if(isMoveTheme
                                            && isMoveSuit) {
                                        AllSuits.themes = arrayListThemes;
                                        AllSuits.packages = arrayListSuits;
                                        suitsLoaded = true;
                                    }else{
                                        FileUtils.deleteFile(themeFileTemp);
                                        FileUtils.deleteFile(oldThemeFile);
                                        FileUtils.deleteFile(suitFileTemp);
                                        FileUtils.deleteFile(oldSuitFile);
                                    }
                                }
                            }else{
                                suitsLoaded = false;
                            }
                        }
                    }

                }
            }
            // Returns the shared package list whether or not it was replaced; onPostExecute reads
            // AllSuits.packages directly.
            return  AllSuits.packages;
        }

        /**
         * Runs on the UI thread. With no packages it only shows a network-error toast; otherwise a
         * forced refresh rebuilds items from the locked packages, the same way loadCategoryItems
         * does, and redraws the grid. The refresh indicator is closed in every case.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (AllSuits.packages != null && AllSuits.packages.size() != 0) {
                if (forceRefresh) {
                    List<ItemInfo> newItems = new ArrayList<>();
                    if(AllSuits.packages != null && AllSuits.packages.size() > 0){
                        for(int i = 0; i < AllSuits.packages.size(); i++){
                            OneSuitsPackage osp = AllSuits.packages.get(i);
                            if(osp != null) {
                                if (osp.isLocked()){
                                    ItemInfo info = new ItemInfo();
                                    info.source = osp;
                                    info.imageUrl = osp.getThumbPath();
                                    if(osp.themeRef != null){
                                        info.description = osp.themeRef.getThemeName();
                                    }
                                    newItems.add(info);
                                }
                            }
                        }
                    }

                    if(items != null && items.size() > 0)
                        items.clear();
                    items = newItems;

                    pageIndex = pageIndex + pageSize + 1;
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }else{
                ToastUtils.showToast(getContext(), "网络异常");
            }


            refreshGridView.onRefreshComplete();

        }
    }

}
