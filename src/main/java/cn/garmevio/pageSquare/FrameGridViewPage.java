/*
 * Shows a category's plaza works as a two-column pull-to-refresh grid of cover, avatar, title and
 * nickname cells. loadCategory fills the grid from the per-category cache in
 * UserInfoManager.pLazaGroups. Pulling down runs GetAllPlazaWorksTask to fetch the first page and
 * rewrite that cache; pulling up fetches the next page and appends it. plazaInfos holds the raw
 * records and items the cell data the adapter reads, and the two are replaced or extended together
 * while page names the next page to request. Tapping a cell opens the work's web preview once its
 * cover is on disk, and onDestroy cancels tasks and stops cache writes.
 */
package cn.garmevio.pageSquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.garmevio.Message.MessageListviewFooterLayout;
import cn.garmevio.Message.MessageListviewHeaderLayout;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.PLazaInfo;
import cn.garmevio.h5WebView.H5PreviewPageNetAll;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshBase;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshGridView;
import cn.garmevio.userCenterPage.PortfolioAndPlazaParse;
import cn.garmevio.userCenterPage.UserInfoManager;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 广场页网格显示
 */
public class FrameGridViewPage extends FrameLayout {

    /**
     * Universal-image-loader singleton fetched in initImageOptions; it must be set before the
     * adapter binds any cell.
     */
    protected ImageLoader imageLoader;
    /**
     * Avatar options: the default header drawable serves as placeholder, failure image and
     * empty-URL image.
     */
    DisplayImageOptions defaultOptions;
    /**
     * Cover options, with a half-transparent white placeholder for loading, failure and empty
     * URLs.
     */
    DisplayImageOptions colorOptions;
    private PullToRefreshGridView refreshView;
    private GridView gridView;
    private RefreshGridViewAdapter adapter;
    private Context context;

    private CategoryInfo categoryInfo;

    /**
     * Cell image size in pixels, computed once in each constructor from the screen width.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * A single spacing value drives the side padding and both gaps, so changing it moves all
     * three.
     */
    private int spacing = Utils.dpToPx(11.0f);

    private int padding = spacing;
    private int verticalSpacing = spacing;
    private int columnCount = 2;//列数
    private float aspectRatio = 0.56273764f;//图片宽高比

    /**
     * Raw records behind the grid, kept in step with items, which has one ItemInfo per non-null
     * record.
     */
    public List<PLazaInfo> plazaInfos = new ArrayList<>();
    // 是否已开始自动刷新
    private boolean loading = false;

    /**
     * Kept so onDestroy can cancel a running fetch.
     */
    private GetAllPlazaWorksTask refreshTask = null;
    private GetAllPlazaWorksTask loadMoreTask = null;

    /**
     * Set by onDestroy and read on the worker thread to skip writing the cache.
     */
    private boolean destroyed = false;


    public FrameGridViewPage(Context context) {
        super(context);
        this.context = context;
        // Width is what remains after two side paddings and the column gaps, split per column.
        // With a 1080-pixel screen and spacing 30: (1080 - 60 - 30) / 2 = 495, and itemHeight =
        // 495 / 0.56273764, truncated to 879.
        itemWidth = (int) ((ShareData.screenWidth - (2 * padding) - ((columnCount - 1) * spacing)) / columnCount);
        itemHeight = (int) (itemWidth / aspectRatio);

        // Image options are built before initView, so they exist before any cell binds images.
        initImageOptions();
        initView();
    }

    public FrameGridViewPage(Context context, AttributeSet attrs) {
        // Same setup as the one-argument constructor; the attributes go only to FrameLayout.
        super(context, attrs);
        this.context = context;
        itemWidth = (int) ((ShareData.screenWidth - (2 * padding) - ((columnCount - 1) * spacing)) / columnCount);
        itemHeight = (int) (itemWidth / aspectRatio);


        initImageOptions();
        initView();
    }

    public FrameGridViewPage(Context context, AttributeSet attrs, int defStyle) {
        // Same setup as the one-argument constructor; the attributes and style go only to
        // FrameLayout.
        super(context, attrs, defStyle);
        this.context = context;
        itemWidth = (int) ((ShareData.screenWidth - (2 * padding) - ((columnCount - 1) * spacing)) / columnCount);
        itemHeight = (int) (itemWidth / aspectRatio);

        initImageOptions();
        initView();
    }

    /**
     * 图片加载配置
     */
    public void initImageOptions() {
        // Only the first call fetches the singleton and clears its memory cache; later calls just
        // rebuild both option objects.
        if (null == imageLoader) {
            imageLoader = ImageLoader.getInstance();
            //清除图片内存缓存
            imageLoader.clearMemoryCache();
        }

        // resetViewBeforeLoading blanks a reused cell's old cover before the new one arrives.
        // RGB_565 uses half the memory of ARGB_8888 by dropping alpha, and both option sets wait
        // 100 ms before each load.
        colorOptions = new DisplayImageOptions.Builder().showImageOnLoading(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageOnFail(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageForEmptyUri(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff))).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100)
                .build();

        defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_header)
                .showImageOnFail(R.drawable.default_user_header)
                .showImageForEmptyUri(R.drawable.default_user_header).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .delayBeforeLoading(100)
                .build();
    }

    /**设置分类并加载本地缓存的作品数据*/
    public void loadCategory(CategoryInfo categoryInfo){
        // The category is stored even without a cache, so later pulls fetch for it.
        this.categoryInfo = categoryInfo;

        // With no cache map at all, both lists stay as they are and only the adapter is notified.
        if (null != UserInfoManager.pLazaGroups){
            // 使用本地缓存的广场网格数据
            List<PLazaInfo> pLazaInfos = UserInfoManager.pLazaGroups.get(this.categoryInfo.catId);
            // An empty or missing cached list leaves plazaInfos as it was, and items is then
            // rebuilt from those earlier records.
            if (null != pLazaInfos && pLazaInfos.size() > 0){
                if (plazaInfos.size() > 0){
                    plazaInfos.clear();
                }
                plazaInfos.addAll(pLazaInfos);
            }

            // items is rebuilt from scratch, skipping null records, so positions follow the
            // non-null records in order.
            items.clear();
            if (plazaInfos != null && plazaInfos.size() > 0){
                for (int i = 0; i < plazaInfos.size(); i++) {
                    PLazaInfo pLazaInfo = plazaInfos.get(i);
                    if (pLazaInfo != null){
                        ItemInfo item = new ItemInfo();
                        item.source = pLazaInfo;
                        item.thumbUrl = pLazaInfo.userIcon;
                        item.imageUrl = pLazaInfo.coverImgUrl;
                        item.title = pLazaInfo.portfolioName;
                        item.description = pLazaInfo.nickname;
                        items.add(item);
                    }
                }
            }
        }
        if (null != adapter){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Declared below loadCategory, but like every field initializer it runs before any constructor
     * body, so it exists when initView and loadCategory use it.
     */
    private List<ItemInfo> items = new ArrayList<>();
    // 列表是否处于静止状态
    private boolean scrollIdle = true;
    /**
     * 数据请求页
     */
    private int page = 1;

    /**
     * Rows per request; the task also overwrites it with its second argument.
     */
    private int pageSize = 12;

    public void initView() {

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Mode BOTH turns on both the pull-down refresh and the pull-up load-more callbacks
        // registered below.
        refreshView = new PullToRefreshGridView(getContext(), PullToRefreshBase.Mode.BOTH);
        refreshView.setHeaderLayout(new MessageListviewHeaderLayout(getContext()));
        refreshView.setFooterLayout(new MessageListviewFooterLayout(getContext()));
        gridView = refreshView.getRefreshableView();
        // 设置格子间的横间距
        gridView.setHorizontalSpacing(spacing);
        // 设置格子间的竖间距
        gridView.setVerticalSpacing(verticalSpacing);
        // 设置左右内边距
        gridView.setPadding(padding, 0, padding, 0);

        // 去除顶部和底部渐变
        gridView.setVerticalFadingEdgeEnabled(false);
        // 关闭拖到边缘时的阴影效果
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 不显示滚动条
        gridView.setVerticalScrollBarEnabled(false);
        // 设置列数
        gridView.setNumColumns(columnCount);
        // 设置selector为透明
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 在刷新的同时可以滚动
        refreshView.setScrollingWhileRefreshingEnabled(true);
        // 监听滚动状态变化
        gridView.setOnScrollListener(new RefreshGridViewScrollListener());

        // 设置空数据提示
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText("广场无数据,请上拉或者下拉刷新");
        refreshView.setEmptyView(textView);

        // 设置适配器
        adapter = new FrameGridViewPage.RefreshGridViewAdapter();
        addView(refreshView, params);

        // 如果是Header-Footer的列表，添加一个底部留白的Footer
        if (gridView instanceof GridViewWithHeaderAndFooter) {
            FrameLayout view = new FrameLayout(getContext());
            GridView.LayoutParams layoutParams = new GridView.LayoutParams(ShareData.screenWidth, padding);
            view.setLayoutParams(layoutParams);
            ((GridViewWithHeaderAndFooter) gridView).addFooterView(view, null, false);
        }
        gridView.setAdapter(adapter);
        // 添加下拉刷新监听器
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                if (NetWorkUtils.isNetworkAvailable(getContext())){
                    refreshTask = new GetAllPlazaWorksTask();
                    // true makes the task reset page to 1 and rewrite this category's cache.
                    refreshTask.execute(categoryInfo, pageSize, true);
                }else {
                    ToastUtils.showToast(getContext(), "无网络连接");
                    // No task runs without network, so the indicator is closed here; otherwise it
                    // would keep spinning.
                    refreshView.onRefreshComplete();
                }

            }

            // 添加上拉加载更多监听事件
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                if (NetWorkUtils.isNetworkAvailable(getContext())){
                    loadMoreTask = new GetAllPlazaWorksTask();
                    // false appends the page named by the current page value.
                    loadMoreTask.execute(categoryInfo, pageSize, false);
                }else {
                    ToastUtils.showToast(getContext(), "无网络连接");
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 网格适配器
     */
    class RefreshGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions out of range give null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemInfo info = items.get(position);
            PlazaItemView view;
            // New cells get the fixed itemWidth by itemHeight image size once; reused cells keep
            // it, so only their data is rebound.
            if (convertView == null) {
                view = new PlazaItemView(getContext());
                view.setImageSize(itemWidth, itemHeight);
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = (PlazaItemView) convertView;
            }

            // The listener is set on every bind because cells are reused across positions.
            view.setItemViewListener(itemClickListener);
            if (info != null) {
                view.bind(info, position);

                // 加载用户头像
                imageLoader.displayImage(info.thumbUrl, view.headImage, defaultOptions);
                // holder is a final copy so the loader callbacks can reach this cell; the
                // callbacks' own view argument is the cover ImageView.
                final PlazaItemView holder = view;
                // 加载作品大图
                imageLoader.displayImage(info.imageUrl, view.coverImage, colorOptions, new SimpleImageLoadingListener() {
                    // The line under the cover stays hidden while loading and after a failure, and
                    // appears only once the cover has loaded.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.setLoadState(false);
                        holder.getPageLine().setVisibility(View.INVISIBLE);
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.setLoadState(false);
                        holder.getPageLine().setVisibility(View.INVISIBLE);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.setLoadState(true);
                        holder.getPageLine().setVisibility(View.VISIBLE);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
            return view;
        }

        /**
         * 监听Item点击事件
         */
        private PlazaItemView.ItemViewListener itemClickListener = new PlazaItemView.ItemViewListener() {
            @Override
            public void onItemClick(int position, ItemInfo info) {
                // A work opens only when the network is up, the source is a PLazaInfo, both URLs
                // are non-empty and the cover is already in the disk cache.
                if (NetWorkUtils.isNetworkAvailable(context)){
                    // 打开作品页面
                    if (info != null && info.source instanceof PLazaInfo) {
                        PLazaInfo plazaInfo = (PLazaInfo) info.source;
                        if (!TextUtils.isEmpty(plazaInfo.portfolioUrl) && !TextUtils.isEmpty(plazaInfo.portfolioUrlNoCdn)) {
                            // The cached cover file becomes the share image; if the cover hasn't
                            // finished downloading, the tap does nothing.
                            File cacheFile = imageLoader.getDiskCache().get(info.imageUrl);
                            if (null != cacheFile) {
                                // isApply must be a numeric string, since Integer.parseInt throws
                                // NumberFormatException otherwise. Values above zero use the
                                // activity's plaza preview; any other value builds a generic web
                                // preview page.
                                if (Integer.parseInt(plazaInfo.isApply) > 0) {
                                    MainActivity.activity.showPlazaH5Preview(plazaInfo, cacheFile);
                                }else {
                                    H5PreviewPageNetAll h5PreviewPageNetAll = new H5PreviewPageNetAll(getContext());
                                    h5PreviewPageNetAll.setUrl(plazaInfo.portfolioUrl);
                                    h5PreviewPageNetAll.updateShareButtons(false, Integer.parseInt(plazaInfo.isApply) > 0);
                                    //设置分享数据
                                    if (info != null && cacheFile != null) {
                                        // Sharing uses the no-CDN URL, while the page itself loads
                                        // portfolioUrl.
                                        h5PreviewPageNetAll.setShareInfo(plazaInfo.nickname, plazaInfo.portfolioName, plazaInfo.portfolioUrlNoCdn, false, cacheFile.getAbsolutePath());
                                    }
                                    if (info != null) {
                                        // The page is pushed with the class's simple name as its
                                        // tag.
                                        MainActivity.activity.showTaggedPopPage(h5PreviewPageNetAll, H5PreviewPageNetAll.class.getSimpleName());
                                    }
                                }
                            }
                        }
                    }
                }else {
                    ToastUtils.showToast(context, "无网络连接");
                }

            }
        };
    }

    /**
     * Fetches one page of works for a category. The arguments must be exactly a CategoryInfo, an
     * Integer page size and a Boolean refresh flag; any other count makes doInBackground return
     * null, which onPostExecute reports as a network error.
     */
    private class GetAllPlazaWorksTask extends AsyncTask<Object, Object, Object> {
        /**
         * Set on the worker thread from the third argument and read again in onPostExecute to
         * choose between replacing and appending.
         */
        private boolean refresh = false;
        private CategoryInfo category;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null && params.length == 3) {
                if (params[0] instanceof CategoryInfo) {
                    category = (CategoryInfo) params[0];
                }
                if (params[1] instanceof Integer) {
                    // Writes the outer pageSize, so the size passed in is kept for later requests.
                    pageSize = (Integer) params[1];
                }
                if (params[2] instanceof Boolean) {
                    refresh = (Boolean) params[2];
                }
                // An empty catId skips the request and yields null.
                if (!TextUtils.isEmpty(category.catId)) {
                    if (refresh) {
                        // Reset before the request, so a refresh always asks for page 1.
                        page = 1;
                    }
                    // Runs synchronously on the task's worker thread, and catId must parse as an
                    // int.
                    GetPlazaPortfolioInfo getPlazaPortfolioInfo = PortfolioRequest.getPlazaPortfolios(Integer.parseInt(category.catId), page, pageSize);
                    if (null != getPlazaPortfolioInfo) {
                        if (refresh) {
                            // Only refreshes with code 0 and a non-null list reach the cache, so
                            // load-more pages never touch it; an empty list still replaces the
                            // cached one.
                            if ((getPlazaPortfolioInfo != null)
                                    && (getPlazaPortfolioInfo.mCode == 0)
                                    && (getPlazaPortfolioInfo.plazaList != null)) {
                                // 数据请求成功
                                if (!destroyed) {
                                    // onPostExecute then adds 1, so the next load-more
                                    // requests page 2, then 3, and so on. The
                                    // destroyed check keeps a finished page from writing the
                                    // cache.
                                    page = 1;
                                    UserInfoManager.pLazaGroups.put(category.catId, getPlazaPortfolioInfo.plazaList);
                                    // The reply list itself goes into the shared map, and the
                                    // whole map is then persisted.
                                    PortfolioAndPlazaParse.savePlazaWorks(context, UserInfoManager.pLazaGroups);
                                }
                            }
                        }
                    }
                    // Returned even with a non-zero code, so onPostExecute can show the error
                    // toast.
                    return getPlazaPortfolioInfo;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            // null comes from bad arguments, an empty catId or no reply from the request.
            if (object == null) {
                // 网络连接异常
                ToastUtils.showToast(getContext(), "网络异常");
            } else if (object instanceof GetPlazaPortfolioInfo) {
                GetPlazaPortfolioInfo portfolioInfo = (GetPlazaPortfolioInfo) object;
                if (portfolioInfo != null && portfolioInfo.mCode == 0) {
                    // A successful reply with no rows changes nothing and shows no toast; only the
                    // indicator is closed below.
                    if ((portfolioInfo.mCode == 0) && (portfolioInfo.plazaList != null) && (portfolioInfo.plazaList.size() > 0)) {
                        if (refresh) {
                            // 数据请求成功
                            if (null != plazaInfos && plazaInfos.size() > 0) {
                                plazaInfos.clear();
                            }
                            // plazaInfos is a copy of the reply, so later load-more appends do not
                            // change the cached list.
                            plazaInfos = new ArrayList<>(portfolioInfo.plazaList);

                            // The new list is built on the side and swapped in whole, so the
                            // adapter never sees a half-filled list.
                            List<ItemInfo> newItems = new ArrayList<>();
                            if (plazaInfos != null) {
                                for (int i = 0; i < plazaInfos.size(); i++) {
                                    PLazaInfo pLazaInfo = plazaInfos.get(i);
                                    if (pLazaInfo != null) {
                                        ItemInfo item = new ItemInfo();
                                        item.source = pLazaInfo;
                                        item.thumbUrl = pLazaInfo.userIcon;
                                        item.imageUrl = pLazaInfo.coverImgUrl;
                                        item.title = pLazaInfo.portfolioName;
                                        item.description = pLazaInfo.nickname;
                                        newItems.add(item);
                                    }
                                }
                            }

                            if (items != null && items.size() > 0){
                                items.clear();
                            }
                            // 覆盖Items
                            items = newItems;

                            // After a refresh this takes page from 1 to 2.
                            page += 1;
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // 上拉加载更多
                            int lastScrollLine = plazaInfos.size();
                            // lastScrollLine, the old size, is the position of the first appended
                            // row. With 12 rows shown and 12 more arriving, it is 12, and page
                            // goes from 2 to 3.
                            plazaInfos.addAll(portfolioInfo.plazaList);
                            List<ItemInfo> newItems = new ArrayList<>();
                            // Only the new page is converted and appended, so earlier items stay
                            // untouched.
                            for (int i = 0; i < portfolioInfo.plazaList.size(); i++) {
                                PLazaInfo pLazaInfo = portfolioInfo.plazaList.get(i);
                                if (pLazaInfo != null) {
                                    ItemInfo item = new ItemInfo();
                                    item.source = pLazaInfo;
                                    item.thumbUrl = pLazaInfo.userIcon;
                                    item.imageUrl = pLazaInfo.coverImgUrl;
                                    item.title = pLazaInfo.portfolioName;
                                    item.description = pLazaInfo.nickname;
                                    newItems.add(item);
                                }
                            }

                            items.addAll(newItems);
                            page += 1;

                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }

                            // Skipped while the user is scrolling, so the grid doesn't jump under
                            // their finger.
                            if (scrollIdle) {
                                gridView.smoothScrollToPosition(lastScrollLine);
                            }
                        }
                    }
                } else {
                    // 网络连接异常
                    ToastUtils.showToast(getContext(), "网络异常");
                }
            }

            // Runs on every outcome, so the pull header or footer always closes.
            refreshView.onRefreshComplete();
        }
    }

    /**
     * 延迟一秒后自动触发刷新，只执行一次
     */
    public void startRefreshDelayed() {
        if (!loading){
            loading = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Puts the refresh view into its refreshing state one second after the call,
                    // on the view's UI thread.
                    refreshView.setRefreshing();
                }
            }, 1000);
        }
    }

    /**
     * 监听滚动状态的改变，记录列表是否静止
     */
    class RefreshGridViewScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Touch scrolling and flinging both count as moving.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scrollIdle = true;
            } else {
                scrollIdle = false;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    public void onDestroy() {
        // Set first so a task already past its request skips the cache write.
        destroyed = true;
        if (refreshTask != null && !refreshTask.isCancelled()) {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so its result never reaches the grid.
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }
        // Clears the shared singleton's memory cache for every user of the loader, not just this
        // grid.
        imageLoader.clearMemoryCache();
        refreshView.onRefreshComplete();
    }

    public CategoryInfo getCategoryInfoData() {
        return categoryInfo;
    }

    public void setCategoryInfoData(CategoryInfo categoryInfo) {
        // Only stores the category; unlike loadCategory it neither reads the cache nor redraws.
        this.categoryInfo = categoryInfo;
    }
}
