/*
 * Builds a user-centre screen as a FrameLayout page: a cover banner with avatar, name and work
 * count, a two-column grid of the user's works under a transparent header row, a title bar that
 * fades in as the grid scrolls, and a bottom share sheet. The constructor builds the whole view
 * tree in code through initView. refresh binds cached user data and, once checkLogin passes, asks
 * UserInfoLoader for fresh data. initGridData seeds the grid from UserInfoManager.portfolios and
 * then starts loadPortfolios on a background thread. Background results come back through
 * mainHandler, and the loadThread and loadCancelled pair lets a newer load make older ones drop
 * their results. The page registers with EventBus in initView, and onClose releases bitmaps, stops
 * loading and unregisters.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.Message.MessageManager;
import cn.garmevio.Message.MyMessagePage;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.wapDuty.WapDutyRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5WebView.H5LoadingLayout;
import cn.garmevio.h5WebView.H5PreviewPageNetAll;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.BindCallback;
import cn.garmevio.myShare.CenterSharePage;
import cn.garmevio.myShare.RegisterLoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.myShare.WelcomeLoginPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.ui.UIAlertViewDialogV2;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.ClipBoardUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.GridViewWithHeaderAndFooter;
import cn.garmevio.widget.RoundedImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import cn.garmevio.widget.ImageViewX;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PortfolioPage extends FrameLayout implements IPage {
    private static final String TAG = PortfolioPage.class.getSimpleName();

    private ImageView arrowImage;
    private FrameLayout rootFrame;
    private ImageView backgroundImage;
    private ImageView backButton;
    private ImageViewX coverImage;
    private ImageView coverMask;
    private RoundedImageView avatarImage;
    private ImageView portfolioIcon;
    private ImageView createButton;

    private LinearLayout nameRow;
    private RelativeLayout headerContainer;
    private LinearLayout headerInfo;
    private TextView nameText;
    private TextView countText;

    private GridViewWithHeaderAndFooter gridView;
    private LinearLayout bottomBar;

    private RelativeLayout titleBar;
    private ImageView titleBarBackground;
    private TextView titleText;
    private FrameLayout draftCountLayout;
    private ImageView draftCountDot;
    private TextView draftCountText;
    private TextView draftText;
    private LinearLayout draftLayout;
    private RelativeLayout draftContent;
    private ImageView draftIcon;
    private RelativeLayout messageLayout;
    private TextView messageCountText;
    private RelativeLayout messageDot;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private RelativeLayout loadingContainer;
    private H5LoadingLayout loadingLayout;

    private LinearLayout integralLayout;
    private TextView integralText;

    private LinearLayout cloudAlbumLayout;
    private RelativeLayout cloudAlbumContainer;
    private RelativeLayout integralContainer;

    /**
     * Six percent of screen width, used as the gap between share icons in a row. With a
     * 1080-pixel-wide screen this is (int) 64.8 = 64.
     */
    private int sidePadding = (int) (ShareData.screenWidth * 0.06);
    /**
     * Title bar height in pixels. The grid and the background are both pushed down by this amount,
     * so it must match the height given to titleBar.
     */
    private int titleBarHeight = Utils.dpToPx(50.0f);
    /**
     * Height of the cover banner. It sizes rootFrame, the cover decode in setImageFromPath and the
     * derived title-bar strip in setBlurredCover.
     */
    private int coverHeight = Utils.dpToPx(250.0f);
    private int avatarSize = Utils.dpToPx(80.0f);
    /**
     * Top margin for arrowImage, derived from the avatar size. If dpToPx gives 240 for 80 dp and
     * 39 for 13 dp, the margin is (240 - 39) / 2 = 100.
     */
    private int avatarTopMargin = (avatarSize - Utils.dpToPx(13.0f)) / 2;
    private RelativeLayout headerView;
    private ImageAdapter imageAdapter;
    private int spacing16 = Utils.getRealPixel(16);
    private int spacing24 = Utils.getRealPixel(24);
    private int horizontalSpacing = Utils.getRealPixel(22);
    private int listPadding = Utils.getRealPixel(26);
    private int verticalSpacing = Utils.getRealPixel(26);
    /**
     * Height of the transparent header row added to the grid. The grid starts titleBarHeight below
     * the top, so titleBarHeight plus this header ends exactly at the bottom of the cover, and the
     * first row of works begins just under the banner.
     */
    private int headerHeight = coverHeight - titleBarHeight;
    /**
     * Number of works shown in countText. It is written by initGridData and by the main-thread
     * posts in loadPortfolios, and the failure path of loadPortfolios reads it to decide whether
     * to show the empty message.
     */
    private int itemCount = 0;

    /**
     * Width-to-height ratio of a grid cell. The constructors divide itemWidth by it, so a
     * 503-pixel-wide cell becomes (int) (503 / 0.56273764) = 893 pixels tall.
     */
    private float aspectRatio = 0.56273764F;
    private RelativeLayout overlayLayout;
    private RelativeLayout sharePanel;
    private LinearLayout weixinLayout;
    private LinearLayout weiboLayout;
    private LinearLayout qzoneLayout;
    private LinearLayout facebookLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout deleteLayout;
    private LinearLayout friendCircleLayout;
    private RelativeLayout cancelLayout;

    private List<TemplatePreview> templatePreviews = new ArrayList<>();
    /**
     * Backing list of ImageAdapter, one ItemInfo per work. initGridData appends to it on the main
     * thread. loadPortfolios replaces the reference on the main thread, and deletePortfolio
     * removes single entries. Grid positions passed to the item callbacks index into this list.
     */
    private ArrayList<ItemInfo> items = new ArrayList<>();
    /**
     * Work chosen by the last onShareClick. shareCallback reads its catId for analytics and the
     * delete button checks its owner, so both expect it to be set first.
     */
    private PortfolioInfo selectedPortfolio;

    private int columnCount = 2;
    /**
     * Data index of the cell whose long-press overlay is showing, or -1 when none. onItemClick,
     * onCopyClick and the delete dialogs reset it. While it is not -1, a tap only clears the
     * overlay instead of opening a work.
     */
    private int longPressPosition = -1;
    protected ProgressDialog progressDialog = null;
    /**
     * Index and item of the work picked in onShareClick. The share-sheet delete uses them to find
     * the on-screen cell and to remove the entry after the server confirms.
     */
    private int selectedIndex = -1;
    private ItemInfo selectedItem;
    /**
     * Share code of the last share button pressed. It is set before each share call so
     * shareCallback can turn it into an analytics label. It stays -1 until a button is pressed.
     */
    private int shareChannel = -1;
    /**
     * Share text, link and local cover file set by onShareClick. Most share buttons do nothing
     * while any of them is null. The image path is null when the cover is not yet in the image
     * loader's disk cache.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareImagePath;
    /**
     * Maps a catId string to a category label for share analytics. initCategories fills it, and
     * getCategoryName reads it.
     */
    private HashMap<String, String> categoryNames = new HashMap<>();

    /**
     * Records where bottomBar is attached: 0 means headerContainer over the cover, 1 means the
     * grid's headerView, and -1 means neither. attachBottomBar uses it to detach the bar from its
     * old parent before adding it to the new one.
     */
    private int bottomBarState = -1;
    /**
     * Current title-bar fade from 0 to 255, computed in onScroll. setBlurredCover reapplies it so
     * a rebuilt title-bar bitmap keeps the fade the scroll position calls for.
     */
    private int titleAlpha = 0;
    /**
     * True while the grid's scroll state is 0 (idle). loadPortfolios also overwrites it with
     * whether imageAdapter exists.
     */
    private boolean scrollIdle = true;
    /**
     * Chosen per share button before sharing. It is true only for the QQ-zone button. When it is
     * true, shareCallback calls scheduleSharePhotoIntegral instead of incomeIntegral.
     */
    private boolean skipIntegralReward = false;
    /**
     * Bitmaps this page owns and shows. releaseResources detaches each one from its view and then
     * recycles it.
     */
    private Bitmap headBitmap;
    private Bitmap coverBitmap;
    private Bitmap titleBarBitmap;
    private Bitmap bottomBitmap;
    private Context context;
    private ShareManager shareManager;

    public PortfolioPage(Context context) {
        super(context);
        this.context = context;
        shareManager = new ShareManager(context);
        initView();
        // Cell width splits the screen minus both outer paddings and one inner gap between
        // columnCount columns. With a 1080-pixel screen, padding 26 and spacing 22, this is (1080
        // - 52 - 22) / 2 = 503, and itemHeight is 893. Both are computed after initView, and
        // nothing in initView reads them.
        itemWidth = (ShareData.screenWidth - listPadding * 2 - horizontalSpacing * (columnCount - 1)) / columnCount;
        itemHeight = (int) (itemWidth / aspectRatio);
    }

    /**
     * Same construction as the single-argument constructor. The field initializers, including
     * clickListener and touchAlphaListener, run before this body, so initView can attach them to
     * views.
     */
    public PortfolioPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        shareManager = new ShareManager(context);
        initView();
        itemWidth = (ShareData.screenWidth - listPadding * 2 - horizontalSpacing * (columnCount - 1)) / columnCount;
        itemHeight = (int) (itemWidth / aspectRatio);
    }

    /**
     * Set once setImageFromPath has shown a cover from the local cache. loadCoverImage's
     * onLoadingStarted then keeps that cover's blurred background instead of drawing the default
     * one. The avatar dialog clears it before loading a new cover.
     */
    private boolean coverLoaded = false;

    /**
     * The order of the addView calls sets the stacking order, bottom to top: the cover frame, the
     * tinted background, the grid, the title bar, the empty message, the loading spinner and the
     * share page. initSharePanel then adds the share overlay above all of them.
     */
    public void initView() {
        ThirdStatistics.startPage(getContext(), "作品集首页");
        TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_主页面, getContext());
        // imageLoader has no initializer, so it is null on the first call and takes the shared
        // ImageLoader singleton. Its memory cache is emptied at that point, so bitmaps held from
        // earlier screens are dropped.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.clearMemoryCache();
        }

        initCategories();
        // Options for grid covers. A half-transparent white drawable stands in while loading, on
        // failure and for an empty URL. RGB_565 uses half the memory of ARGB_8888.
        // resetViewBeforeLoading clears a recycled cell so it does not show the previous work's
        // cover during the 100 ms delay.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageOnFail(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageForEmptyUri(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true).delayBeforeLoading(100)
                .build();
        Constant.needRefresh = false;
        Constant.needReload = false;


        // rootFrame holds the cover image, its dark mask and the header info at coverHeight. It is
        // added first, so everything else draws over it, and the transparent grid header lets it
        // show through.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        rootFrame = new FrameLayout(getContext());

        addView(rootFrame, params);


        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        coverImage = new ImageViewX(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.portfolio_cover);
        // A tap on the cover goes to the coverImage branch of clickListener, which offers to
        // change the cover. touchAlphaListener dims views while pressed, but it lists no case for
        // coverImage.
        coverImage.setOnClickListener(clickListener);
        coverImage.setOnTouchListener(touchAlphaListener);
        rootFrame.addView(coverImage, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // A black layer at 20 percent opacity over the cover. It darkens the cover so the white
        // name and count text stay readable on bright covers.
        coverMask = new ImageView(getContext());
        coverMask.setBackgroundColor(Color.BLACK);
        coverMask.setAlpha(0.2f);
        //覆盖层
        rootFrame.addView(coverMask, params);


        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Full-size layer over the cover holding the avatar, name row and arrow. onScroll fades
        // its alpha. When the grid is empty it is also the parent of bottomBar.
        headerContainer = new RelativeLayout(getContext());
        rootFrame.addView(headerContainer, params);


        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerInfo = new LinearLayout(getContext());
        // Id 1 lets arrowImage use ALIGN_TOP against this column.
        headerInfo.setId(1);
        headerInfo.setOrientation(LinearLayout.VERTICAL);
        headerInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContainer.addView(headerInfo, rlp);

        LinearLayout.LayoutParams llp;
        final int avatarLayoutSize = avatarSize;
        llp = new LinearLayout.LayoutParams(avatarLayoutSize, avatarLayoutSize);
        avatarImage = new RoundedImageView(getContext());
        avatarImage.setId(201);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The later calls win: setScaleType(FIT_XY) replaces the CENTER_CROP set above, and
        // setOval(true) makes the avatar round regardless of the corner radius.
        avatarImage.setCornerRadius(50f);
        avatarImage.setBorderWidth(Utils.getRealPixel(3));
        avatarImage.setBorderColor(Color.argb(0xe6, 0xff, 0xff, 0xff));
        avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarImage.setImageResource(R.drawable.login_user_default_pic);
        avatarImage.setOval(true);
        avatarImage.setOnClickListener(clickListener);
        avatarImage.setOnTouchListener(touchAlphaListener);
        headerInfo.addView(avatarImage, llp);


        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.getRealPixel(36);

        nameRow = new LinearLayout(getContext());
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER);
        headerInfo.addView(nameRow, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameText = new TextView(getContext());
        nameText.setTextColor(Color.WHITE);
        nameText.setText("");
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        nameRow.addView(nameText, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int) (ShareData.screenWidth * 0.03133);
        portfolioIcon = new ImageView(getContext());
        portfolioIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        portfolioIcon.setImageResource(R.drawable.portfolio_icon);
        nameRow.addView(portfolioIcon, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int) (ShareData.screenWidth * 0.02);
        countText = new TextView(getContext());
        countText.setTextColor(Color.WHITE);
        countText.setText("");
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        nameRow.addView(countText, llp);


        // Arrow placed at the top of headerInfo, pushed down by avatarTopMargin and 250 real
        // pixels in from the right edge.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_TOP, 1);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Utils.getRealPixel(250);
        rlp.topMargin = avatarTopMargin;
        arrowImage = new ImageView(getContext());
        arrowImage.setId(101);
        arrowImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowImage.setImageResource(R.drawable.portfolio_head_arrow);
        headerContainer.addView(arrowImage, rlp);

        // Tinted cover background behind the grid, starting under the title bar. It is filled by
        // setBlurredCover and slides up with the list through onScroll.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.topMargin = titleBarHeight;
        backgroundImage = new ImageView(getContext());
        addView(backgroundImage, params);
        // Runs once after the first layout and scrolls the image content down by headerHeight, so
        // the tinted background starts where the first grid row starts rather than behind the
        // transparent header.
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself before scrolling. Otherwise every later layout pass
                // would scroll the background back to -headerHeight and undo the offset onScroll
                // sets.
                backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                backgroundImage.scrollTo(0, -headerHeight);


            }
        });

        // Placed titleBarHeight down, like the background. The header row added in initGridData is
        // transparent, so the cover behind it stays visible until the list scrolls.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.LEFT | Gravity.TOP;
        flp.topMargin = titleBarHeight;
        gridView = new GridViewWithHeaderAndFooter(getContext());
        //去除按压背景
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        // Two columns, matching columnCount. The padding parity in ImageAdapter and the
        // child-index arithmetic in the item callbacks both assume this value, so they must change
        // together.
        gridView.setNumColumns(2);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setOnScrollListener(new GridViewScrollListener());
        addView(gridView, flp);

        // onItemClick stores the first visible position in AllSuits.lastIndex before opening a
        // work. A page built while it is set jumps back to that position. onBack and the draft
        // button reset it to -1.
        if(AllSuits.lastIndex != -1)
        {
            gridView.setSelection(AllSuits.lastIndex);
        }

        // The title bar sits over the top of the grid. Its empty click listener consumes taps so
        // they do not fall through to the grid header and open the cover or avatar.
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        flp.gravity = Gravity.LEFT | Gravity.TOP;
        titleBar = new RelativeLayout(getContext());
        //拦截点击事件
        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        addView(titleBar, flp);


        flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        // The empty message sits 55.906 percent down the screen. On a 1920-pixel-tall screen that
        // is (int) 1073.4 = 1073 pixels.
        flp.topMargin = (int) (ShareData.screenHeight * 0.55906);
        emptyLayout = new LinearLayout(getContext());
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(emptyLayout, flp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyText = new TextView(getContext());
        emptyText.setText("你还没留下任何作品哦");
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        emptyText.setTextColor(0x55000000);
        emptyLayout.addView(emptyText, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = Utils.getRealPixel(80);
        // Create button in the empty state. clickListener's createButton branch loads default
        // themes and opens the editor.
        createButton = new ImageView(getContext());
        createButton.setImageResource(R.drawable.portfolio_create);
        createButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        createButton.setOnClickListener(clickListener);
        createButton.setOnTouchListener(touchAlphaListener);
        emptyLayout.addView(createButton, llp);


        // Blurred strip behind the title text. It stays GONE until setBlurredCover gives it a
        // bitmap, and onScroll then drives its alpha.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleBarBackground = new ImageView(getContext());
        titleBarBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        titleBarBackground.setVisibility(View.GONE);
        titleBar.addView(titleBarBackground, rlp);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageView(getContext());
        backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchAlphaListener);
        titleBar.addView(backButton, rlp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        titleText.setTextColor(Color.WHITE);
        titleText.setText("个人中心");
        titleBar.addView(titleText, rlp);

        //草稿箱
        rlp = new RelativeLayout.LayoutParams(Utils.dpToPx(70.0f), Utils.dpToPx(31.0f));
        // Draft button on the right of the title bar. Its id 1000 is the anchor the message button
        // uses with LEFT_OF.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Utils.dpToPx(10);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        draftLayout = new LinearLayout(getContext());
        draftLayout.setOrientation(LinearLayout.HORIZONTAL);
        draftLayout.setGravity(Gravity.CENTER);
        draftLayout.setBackgroundResource(R.drawable.portfolio_draft_bg);
        draftLayout.setId(1000);
        draftLayout.setOnClickListener(clickListener);
        draftLayout.setOnTouchListener(touchAlphaListener);
        //填充到titleBar中
        titleBar.addView(draftLayout, rlp);

        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        draftContent = new RelativeLayout(getContext());
        draftLayout.addView(draftContent, llp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = Utils.dpToPx(5.0f);
        draftIcon = new ImageView(getContext());
        draftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        draftIcon.setImageResource(R.drawable.draft_icon);
        // Id 10 anchors the draft count badge with RIGHT_OF. The badge's negative left margin
        // pulls it back over the icon's corner.
        draftIcon.setId(10);
        draftContent.addView(draftIcon, rlp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.leftMargin = -Utils.dpToPx(7.0f);
        rlp.topMargin = +Utils.dpToPx(3.0f);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.RIGHT_OF, 10);
        // Draft count badge. refresh shows it with AllPageBeans.allPages.size() when that list has
        // entries and hides it otherwise.
        draftCountLayout = new FrameLayout(getContext());
        draftCountLayout.setId(11);
        draftContent.addView(draftCountLayout, rlp);

        flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        draftCountDot = new ImageView(getContext());
        draftCountDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        draftCountDot.setImageResource(R.drawable.portfolio_draft_dot);
        draftCountLayout.addView(draftCountDot, flp);

        flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        draftCountText = new TextView(getContext());
        draftCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
        draftCountText.setTextColor(0xffffffff);
        draftCountText.setText("0");
        draftCountLayout.addView(draftCountText, flp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Utils.dpToPx(10.0f);
        draftText = new TextView(getContext());
        draftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.5f);
        draftText.setTextColor(0xffffffff);
        draftText.setText("草稿箱");
        draftContent.addView(draftText, rlp);


        // Message button placed left of the draft button by anchoring to id 1000. Its unread badge
        // is filled here and later by onUserInfoChange.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.LEFT_OF, 1000);
        rlp.rightMargin = Utils.getRealPixel(28);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        messageLayout = new RelativeLayout(getContext());
        titleBar.addView(messageLayout, rlp);
        messageLayout.setBackgroundResource(R.drawable.portfolio_message_bg);
        messageLayout.setOnClickListener(clickListener);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView messageIcon;
        messageIcon = new ImageView(getContext());
        messageLayout.addView(messageIcon, rlp);
        messageIcon.setImageResource(R.drawable.portfolio_message_icon);
        messageIcon.setId(1001);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.RIGHT_OF, 1001);
        rlp.leftMargin = -Utils.dpToPx(5.0f);
        rlp.topMargin = +Utils.dpToPx(1.0f);
        // Unread badge, INVISIBLE rather than GONE so the message button keeps its size when the
        // count drops to zero.
        messageDot = new RelativeLayout(getContext());
        messageLayout.addView(messageDot, rlp);
        messageDot.setBackgroundResource(R.drawable.portfolio_draft_dot);
        messageDot.setVisibility(View.INVISIBLE);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageCountText = new TextView(getContext());
        messageDot.addView(messageCountText, rlp);
        messageCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
        messageCountText.setTextColor(0xffffffff);
        messageCountText.setText("0");
        // Reads the unread count once at build time. Later changes arrive through the sticky
        // onUserInfoChange subscriber.
        if (MessageManager.getUnReadCount() != 0) {
            messageDot.setVisibility(View.VISIBLE);
            messageCountText.setText("" + MessageManager.getUnReadCount());
        }


        //加载动画
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Spinner area below the cover, hidden at first. initGridData shows it when there are no
        // cached works, and loadPortfolios hides it once the server answers.
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        flp.topMargin = coverHeight;
        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setVisibility(View.INVISIBLE);
        addView(loadingContainer, flp);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout = new H5LoadingLayout(getContext(), 1);
        loadingLayout.setBackgroundColor(0x00000000);
        loadingContainer.addView(loadingLayout, rlp);


        // Full-screen share page, kept GONE until showSharePage. Its empty click listener stops
        // taps reaching views beneath. onBack may tear it down and set the field to null, after
        // which showSharePage does nothing.
        sharePage = new CenterSharePage(getContext());
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sharePage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        sharePage.setVisibility(View.GONE);
        addView(sharePage, flp);

        // Registration comes after messageDot and messageCountText exist, because both subscribers
        // are sticky: EventBus delivers the last posted matching event at once during register,
        // and onUserInfoChange touches those views.
        EventBus.getDefault().register(this);
        // The share sheet is built last, so its overlay is the top child and covers the whole page
        // when shown.
        initSharePanel();
    }

    /**
     * Builds the hidden share sheet. A full-screen overlay holds a bottom panel stacked upward
     * through ABOVE rules: the cancel row (id 21), an 8-pixel grey bar (id 22), then a white block
     * with a row of five share targets and a row with copy-link and delete. Tapping the overlay
     * outside the panel closes it like cancel.
     */
    private void initSharePanel() {
        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout = new RelativeLayout(getContext());
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.setOnClickListener(clickListener);
        addView(overlayLayout, rlp);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sharePanel = new RelativeLayout(getContext());
        overlayLayout.addView(sharePanel, rlp);

        // Cancel row height is 8.687 percent of screen height. At 1920 pixels that is (int) 166.8
        // = 166.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.08686999999999995));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        cancelLayout = new RelativeLayout(getContext());
        cancelLayout.setId(21);
        cancelLayout.setBackgroundColor(Color.WHITE);
        cancelLayout.setOnClickListener(clickListener);
        cancelLayout.setOnTouchListener(touchAlphaListener);
        sharePanel.addView(cancelLayout, rlp);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView textView = new TextView(getContext());
        textView.setText("取消");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(0xff666666);
        cancelLayout.addView(textView, rlp);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(8));
        rlp.addRule(RelativeLayout.ABOVE, 21);
        RelativeLayout bar = new RelativeLayout(getContext());
        bar.setId(22);
        bar.setBackgroundColor(0xffe9ebea);
        sharePanel.addView(bar, rlp);

        // The two parts are cast separately and then added. At 1920 pixels, (int) 525.3 + (int)
        // 56.7 = 525 + 56 = 581 pixels.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.2736) + (int) (ShareData.screenHeight * 0.02952));
        rlp.addRule(RelativeLayout.ABOVE, 22);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(Color.WHITE);
        sharePanel.addView(layout, rlp);


        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.topMargin = (int) (ShareData.screenHeight * 0.02952);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Id 31 lets the second row use ALIGN_LEFT with this row, so the copy-link icon lines up
        // under the first share icon.
        linearLayout.setId(31);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(linearLayout, rlp);


        LinearLayout.LayoutParams llp;

        // Each share target is a vertical icon-and-label column. The first has no left margin and
        // each following one adds sidePadding, so the row is centred as a whole.
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        friendCircleLayout = new LinearLayout(getContext());
        friendCircleLayout.setOrientation(LinearLayout.VERTICAL);
        friendCircleLayout.setOnClickListener(clickListener);
        linearLayout.addView(friendCircleLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_freind_icon2);
        friendCircleLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        TextView tv = new TextView(getContext());
        tv.setText("朋友圈");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        friendCircleLayout.addView(tv, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = sidePadding;
        weixinLayout = new LinearLayout(getContext());
        weixinLayout.setOrientation(LinearLayout.VERTICAL);
        weixinLayout.setOnClickListener(clickListener);
        linearLayout.addView(weixinLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_weixin_icon2);
        weixinLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("微信");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        weixinLayout.addView(tv, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = sidePadding;
        weiboLayout = new LinearLayout(getContext());
        weiboLayout.setOrientation(LinearLayout.VERTICAL);
        weiboLayout.setOnClickListener(clickListener);
        linearLayout.addView(weiboLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_sina_icon2);
        weiboLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("微博");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        weiboLayout.addView(tv, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = sidePadding;
        qzoneLayout = new LinearLayout(getContext());
        qzoneLayout.setOrientation(LinearLayout.VERTICAL);
        qzoneLayout.setOnClickListener(clickListener);
        linearLayout.addView(qzoneLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_qzon_icon2);
        qzoneLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("QQ空间");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        qzoneLayout.addView(tv, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = sidePadding;
        facebookLayout = new LinearLayout(getContext());
        facebookLayout.setOrientation(LinearLayout.VERTICAL);
        facebookLayout.setOnClickListener(clickListener);
        linearLayout.addView(facebookLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_facebook_icon2);
        facebookLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("Facebook");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        facebookLayout.addView(tv, llp);


        // Second row, pinned to the bottom of the white block and left-aligned with the first row.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, 31);
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(linearLayout, rlp);


        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        copyLinkLayout = new LinearLayout(getContext());
        // The bottom margin matches the first row's top margin, so both rows keep the same gap
        // from the block's edges.
        llp.topMargin = Utils.getRealPixel(42);
        llp.bottomMargin = (int) (ShareData.screenHeight * 0.02952);
        copyLinkLayout.setOrientation(LinearLayout.VERTICAL);
        copyLinkLayout.setOnClickListener(clickListener);
        linearLayout.addView(copyLinkLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_clipboard_icon2);
        copyLinkLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("复制链接");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        copyLinkLayout.addView(tv, llp);



        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = sidePadding;
        llp.topMargin = Utils.getRealPixel(42);
        deleteLayout = new LinearLayout(getContext());
        deleteLayout.setOrientation(LinearLayout.VERTICAL);
        deleteLayout.setOnClickListener(clickListener);
        linearLayout.addView(deleteLayout, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.center_share_delete_icon2);
        deleteLayout.addView(imageView, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        llp.topMargin = Utils.getRealPixel(12);
        tv = new TextView(getContext());
        tv.setText("删除");
        tv.setTextColor(0xff000000);
        tv.setAlpha(0.3f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        deleteLayout.addView(tv, llp);


    }

    /**
     * Builds the bottom bar (integral on the left, cloud album on the right) on the first call
     * only. It then moves the bar so it has one parent: headerContainer when the list is empty, or
     * headerView when the bar should scroll with the list. Passing any other layout only sets the
     * state to -1 and does not move the bar.
     */
    private void attachBottomBar(RelativeLayout parentLayout) {
        if (bottomBar == null) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBar = new LinearLayout(getContext());
            bottomBar.setBackgroundResource(R.drawable.shadow1);
            bottomBar.setOrientation(LinearLayout.HORIZONTAL);
            bottomBar.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams llp;
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Both halves get weight 1 and are separated by a 1-pixel line, so each takes half the
            // width.
            llp.weight = 1.0f;
            integralContainer = new RelativeLayout(getContext());
            bottomBar.addView(integralContainer, llp);


            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            integralLayout = new LinearLayout(getContext());
            integralContainer.setOnClickListener(clickListener);
            integralContainer.addView(integralLayout, rlp);

            integralLayout.setOrientation(LinearLayout.HORIZONTAL);
            integralLayout.setOnClickListener(clickListener);


            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = Utils.getRealPixel(20);
            ImageView imageView;
            imageView = new ImageView(getContext());
            integralLayout.addView(imageView, llp);
            imageView.setImageResource(R.drawable.portfolio_integral);

            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.leftMargin = Utils.getRealPixel(17);
            llp.bottomMargin = Utils.getRealPixel(12);
            llp.gravity = Gravity.BOTTOM;
            integralText = new TextView(getContext());
            integralLayout.addView(integralText, llp);
            integralText.setTextColor(Color.WHITE);
            integralText.setTextSize(13);
            // The integral label is filled at build time only if Configure holds a value.
            // bindUserInfo and onLoginEvent refresh it later.
            if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
                integralText.setText("积分 " + Configure.getPocoIntegral());
            }

            llp = new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.BOTTOM;
            llp.bottomMargin = Utils.getRealPixel(25);
            imageView = new ImageView(getContext());
            bottomBar.addView(imageView, llp);
            imageView.setBackgroundResource(R.drawable.portfolio_vertial_line);


            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llp.weight = 1.0f;
            cloudAlbumContainer = new RelativeLayout(getContext());
            bottomBar.addView(cloudAlbumContainer, llp);

            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cloudAlbumLayout = new LinearLayout(getContext());
            cloudAlbumContainer.addView(cloudAlbumLayout, rlp);

            cloudAlbumContainer.setOnClickListener(clickListener);
            cloudAlbumLayout.setOrientation(LinearLayout.HORIZONTAL);
            cloudAlbumLayout.setOnClickListener(clickListener);

            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = Utils.getRealPixel(20);
            imageView = new ImageView(getContext());
            cloudAlbumLayout.addView(imageView, llp);
            imageView.setImageResource(R.drawable.portfolio_cloud_album);

            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.leftMargin = Utils.getRealPixel(17);
            llp.bottomMargin = Utils.getRealPixel(12);
            llp.gravity = Gravity.BOTTOM;
            TextView tv = new TextView(getContext());
            cloudAlbumLayout.addView(tv, llp);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(13);
            tv.setText("云相册");

        }


        // Trace: the list is empty, so the bar goes into headerContainer and the state becomes 0.
        // The works then load, so the bar is removed from headerContainer, added to headerView,
        // and the state becomes 1. A repeated call with the same parent adds nothing.
        if (bottomBar != null) {
            if (parentLayout == headerContainer) {
                if (bottomBarState == 1) {
                    headerView.removeView(bottomBar);
                }
                if (bottomBarState != 0) {
                    // Bar height is 6.8 percent of screen height, which is (int) 130.56 = 130 on a
                    // 1920-pixel screen.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.068));
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    headerContainer.addView(bottomBar, rlp);
                }

                bottomBarState = 0;
            } else if (parentLayout == headerView) {
                if (bottomBarState == 0) {
                    headerContainer.removeView(bottomBar);
                }
                if (bottomBarState != 1) {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.068));
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    headerView.addView(bottomBar, rlp);
                }

                bottomBarState = 1;
            } else {
                bottomBarState = -1;
            }
        }

    }

    private CenterSharePage sharePage;

    /**
     * Resumes image loading and updates the draft badge. The two checks cover complementary cases:
     * a non-empty list shows its size, and a null or empty list hides the badge. It then rebinds
     * the cached user and fetches fresh data only when checkLogin passes.
     */
    public void refresh() {
        if (imageLoader != null) {
            imageLoader.resume();
        }


        //草稿箱
        if (AllPageBeans.allPages != null && AllPageBeans.allPages.size() > 0) {
            int count = AllPageBeans.allPages.size();
            draftCountText.setText("" + count);
            draftCountLayout.setVisibility(View.VISIBLE);
        }
        if (AllPageBeans.allPages == null || AllPageBeans.allPages.size() == 0) {
            draftCountLayout.setVisibility(View.GONE);
        }

        userInfo = UserInfoManager.buildUserInfo();
        bindUserInfo(userInfo);

        // When not logged in, checkLogin has already opened the login page, and the fetch is left
        // to that page's success listener.
        if (!checkLogin())
            return;

        loadUserInfo(Configure.getPocoUid());

    }

    /**
     * Passes the seven strings to the share page unchanged. A capture of this view becomes the
     * share page's background, and the page is then shown.
     */
    public void showSharePage(
            String bm_std, String bm_nsv, String md,
            String does, final boolean postRecommend, String mark, String sh) {
        if (sharePage != null) {
            sharePage.setShareData(bm_std, bm_nsv, md, does, postRecommend, mark, sh);
            Bitmap bmp = Utils.captureView(this);
            sharePage.setBg(bmp);
            sharePage.setVisibility(VISIBLE);
        }
    }

    /**
     * When ShareManager.ensureQqLogin() is false, shows WelcomeLoginPage and returns false. On
     * login success the listener loads user info and reloads UserInfoManager.portfolios from local
     * storage through PortfolioAndPlazaParse.loadPortfolios. The grid itself is not rebuilt there.
     */
    public boolean checkLogin() {
        if (!ShareManager.ensureQqLogin()) {
            final WelcomeLoginPage page = new WelcomeLoginPage(getContext());
            page.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                    String userId = Configure.getPocoUid();
                    loadUserInfo(userId);
                    UserInfoManager.portfolios = PortfolioAndPlazaParse.loadPortfolios(getContext(), Configure.getPocoUid());
                }
            });
            MainActivity.activity.showTaggedPopPage(page, WelcomeLoginPage.class.getSimpleName());
            return false;
        }
        return true;
    }

    /**
     * Installs two update listeners on the UserInfoLoader singleton and then triggers
     * updateUserInfo. The first updates the avatar and, if changed, the nickname. The second
     * updates the cover and nickname. releaseResources sets both back to null so the loader stops
     * calling into a closed page.
     */
    private void loadUserInfo(String userId) {
        if (UserInfoLoader.getInstance() != null) {

            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String cp, String bm) {
                    userInfo = UserInfoManager.buildUserInfo();
                    // download is false here, so no loading placeholder is set and the avatar is
                    // not switched to the default picture while the new one loads.
                    loadAvatar(cp, bm, false);
                    if (userInfo.nickName != null && userInfo.nickName.length() > 0) {
                        if (!userInfo.nickName.equals(nameText.getText().toString())) {
                            nameText.setText(userInfo.nickName);
                        }
                    }
                }
            });

            UserInfoLoader.getInstance().setExtraUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String cp, String bm) {
                    userInfo = UserInfoManager.buildUserInfo();
                    loadCover(cp, bm, false);
                    if (userInfo.nickName != null && userInfo.nickName.length() > 0) {
                        nameText.setText(userInfo.nickName);
                    }
                }
            });
            UserInfoLoader.getInstance().updateUserInfo(userId, Configure.getPocoAccessToken());
        }
    }

    DisplayImageOptions displayOptions;

    private UserInfo userInfo;


    /**
     * For the avatar and the cover, tries the local cache file first and falls back to the image
     * loader only when that fails. With a null userInfo every value is null, setImageFromPath
     * returns false, and the loader is given a null URL, so showImageForEmptyUri puts the default
     * picture in place.
     */
    private void bindUserInfo(UserInfo userInfo) {
        String userHead = null;
        String userCover = null;
        String userName = null;
        if (userInfo != null) {
            userHead = userInfo.avatarUrl;
            userCover = userInfo.userSpace;
            userName = userInfo.nickName;
        }
        if (!setImageFromPath(avatarImage, userHead)) {
            loadAvatar(userHead, userHead, true);
        }
        if (!setImageFromPath(coverImage, userCover)) {
            loadCover(userCover, userCover, true);
        }
        if (userName != null && userName.length() > 0) {
            nameText.setText(userInfo.nickName);
        }

        // The label is refreshed only when Configure holds an integral and the bar already exists,
        // because integralText is created by attachBottomBar.
        if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
            if (integralText != null) {
                if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
                    integralText.setText("积分" + " " + Configure.getPocoIntegral());
                } else {
                    integralText.setText("积分" + " ");
                }
            }
        }


    }


    /**
     * Maps the URL to a local cache path with ImageLoaderConfig.getCachePath and decodes it at the
     * target size: screen width by coverHeight for the cover, avatarSize square for the avatar.
     * Any other view gets size 0 and returns false. It returns true only when a usable bitmap was
     * set. For the cover it also keeps the bitmap and rebuilds the blurred backgrounds.
     */
    private boolean setImageFromPath(ImageView v, String s) {
        if (v != null) {
            if (!TextUtils.isEmpty(s)) {
                s = ImageLoaderConfig.getCachePath(s);
                if (!TextUtils.isEmpty(s)) {
                    if (v != null) {
                        int width = 0;
                        int height = 0;
                        if (v == coverImage) {
                            width = ShareData.screenWidth;
                            height = coverHeight;
                        } else if (v == avatarImage) {
                            width = avatarSize;
                            height = avatarSize;
                        }
                        Bitmap bmp = null;
                        if (width > 0 && height > 0) {
                            bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), s, width, height);
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            v.setImageBitmap(bmp);
                            if (v == coverImage) {
                                coverBitmap = bmp;
                                setBlurredCover(coverBitmap);
                                // Marks the cover as shown from cache, so a later loadCoverImage
                                // start does not replace its blurred background with the default
                                // cover's.
                                coverLoaded = true;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Plain avatar load with retry false. The disk cache is never cleared on this path.
     */
    private void loadAvatar(String cp, String bm, boolean download) {
        loadAvatarImage(cp, bm, download, false);
    }

    /**
     * Removes backslashes from both strings, so "a\/b.jpg" becomes "a/b.jpg", and then displays bm
     * in the avatar. When retry is true and cp differs from bm ignoring case, the disk-cache entry
     * for cp is removed first. The listener overrides only call super and change nothing.
     */
    private void loadAvatarImage(String cp, String bm, boolean download, boolean retry) {
        if (!TextUtils.isEmpty(cp)) {
            cp = cp.replace("\\", "");
        }
        if (!TextUtils.isEmpty(bm)) {
            bm = bm.replace("\\", "");
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // With download true the default picture shows while loading. With false the view keeps
        // what it shows until the new image arrives.
        if (download) {
            builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        }
        builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();
        if (imageLoader != null) {
            imageLoader.resume();
            if (retry && !TextUtils.isEmpty(cp) && !cp.equalsIgnoreCase(bm)) {
                imageLoader.getDiskCache().remove(cp);
            }
            imageLoader.displayImage(bm, avatarImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    super.onLoadingStarted(s, view);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    super.onLoadingFailed(s, view, failReason);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bmp) {
                    super.onLoadingComplete(s, view, bmp);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    super.onLoadingCancelled(s, view);
                }
            });
        }
    }

    private void loadCover(String cp, String bm, boolean download) {
        loadCoverImage(cp, bm, download, false);
    }

    /**
     * Works like loadAvatarImage for the cover, but its listener keeps coverBitmap and the blurred
     * title bar and background in step with what the cover shows. uploadImage calls it with retry
     * true and the old URL as cp, so the old key's cached file is removed before the new one
     * loads.
     */
    private void loadCoverImage(String cp, String bm, boolean download, boolean retry) {
        if (!TextUtils.isEmpty(cp)) {
            cp = cp.replace("\\", "");
        }
        if (!TextUtils.isEmpty(bm)) {
            bm = bm.replace("\\", "");
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // coverImage (ImageViewX) recycles the bitmap it shows when it lets it go: it gets one of its own, not the one the resources share.
        Drawable cover = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.portfolio_cover));
        if (download) {
            builder.showImageOnLoading(cover);

        }
        builder.showImageOnFail(cover);
        builder.showImageForEmptyUri(cover);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();
        if (imageLoader != null) {
            imageLoader.resume();
            // Example: the old cover key "a.jpg" and the new "b.jpg" differ, so the disk file for
            // "a.jpg" is removed and then "b.jpg" is displayed.
            if (retry && !TextUtils.isEmpty(cp) && !cp.equalsIgnoreCase(bm)) {
                imageLoader.getDiskCache().remove(cp);
            }
            imageLoader.displayImage(bm, coverImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // If a cached cover is already showing, its blurred background is kept.
                    // Otherwise the default cover is decoded and blurred while the real one loads.
                    if (!coverLoaded) {
                        coverBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.portfolio_cover, ShareData.screenWidth, coverHeight);
                        setBlurredCover(coverBitmap);
                    }
                    super.onLoadingStarted(s, view);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure or cancel the cover view shows the default drawable, so the
                    // backgrounds are rebuilt from the same default resource to match it.
                    coverBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.portfolio_cover, ShareData.screenWidth, coverHeight);
                    setBlurredCover(coverBitmap);
                    super.onLoadingFailed(s, view, failReason);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bmp) {
                    coverBitmap = bmp;
                    setBlurredCover(coverBitmap);
                    super.onLoadingComplete(s, view, bmp);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    coverBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.portfolio_cover, ShareData.screenWidth, coverHeight);
                    setBlurredCover(coverBitmap);
                    super.onLoadingCancelled(s, view);
                }
            });
        }
    }


    /**
     * Turns the grid's scroll position into the parallax background offset, the title-bar fade and
     * the header fade. All three are derived from the top of the first child.
     */
    class GridViewScrollListener implements AbsListView.OnScrollListener {
        public GridViewScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrollIdle = scrollState == 0;
            switch (scrollState) {
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While the first visible position is 0 or less, child 0 is the header row, and its
            // top (0 at rest, negative when scrolled) measures how far the list has moved.
            if (firstVisibleItem <= 0) {
                View vSelect = view.getChildAt(0);
                if (vSelect != null) {
                    int top = vSelect.getTop();
                    // Example with headerHeight 600: at rest the offset is 600; after scrolling
                    // 200 it is 400; at 600 or more it is clamped to 0, so the background stops at
                    // the title bar.
                    int backgroundOffset = top + headerHeight;
                    if (backgroundOffset <= 0) {
                        backgroundOffset = 0;
                    }
                    backgroundImage.scrollTo(0, -backgroundOffset);

                    if (top < 0) {
                        top = -top;
                    }

                    //top--> 超出标题栏的高度,alpha--> 导航栏透明度渐变
                    int titleScroll = top - (headerHeight - titleBarHeight);
                    // The fade starts once the header has scrolled all but one title-bar height.
                    // With headerHeight 600 and titleBarHeight 150: a scroll of 450 gives 0, a
                    // scroll of 525 gives 75 and alpha (int) (75 / 150 * 255) = 127, and a scroll
                    // of 600 gives 255.
                    if (titleScroll <= 0) {
                        titleScroll = 0;
                    }
                    titleAlpha = (int) ((float) titleScroll / (float) titleBarHeight * 255f);

                    titleBarBackground.setAlpha(titleAlpha);
                    titleText.setAlpha(titleAlpha / 255f);

                    //头部信息渐隐
                    int headerScroll = top - Utils.getRealPixel(20);//从顶部滚动20的时候开始改变
                    // The header fades from a scroll of 20 real pixels across headerInfo's height.
                    // With a height of 300, a scroll of 170 gives 1 - 150 / 300 = 0.5, and a
                    // scroll of 320 gives 0.
                    headerAlpha = 1f - (float) headerScroll / (float) headerInfo.getHeight();
                    headerContainer.setAlpha(headerAlpha);
                }
            } else {
                // Once the header row is off screen, the title bar is fully shown, the background
                // is pinned at offset 0, and the header alpha is reset for when it scrolls back.
                titleAlpha = 255;
                backgroundImage.scrollTo(0, 0);
                titleBarBackground.setAlpha(255);
                titleText.setAlpha(1.0f);
                headerContainer.setAlpha(1.0f);
            }

        }

    }

    /**
     * Derives two tinted bitmaps from the cover: a title-bar strip and a full-height background.
     * Either one falls back to the puzzle_page_pg resource when no bitmap is available. It is
     * called each time the cover changes.
     */
    public void setBlurredCover(Bitmap bmp) {
        if(AllSuits.lastIndex != -1) {
            backgroundImage.setImageResource(R.drawable.puzzle_page_pg);
        }
        if (bmp != null && !bmp.isRecycled()) {
            // The cover is scaled so its height equals coverHeight, as on screen, and drawn into a
            // screenWidth by titleBarHeight canvas, so only its top strip is kept. A
            // 1500-pixel-tall bitmap with coverHeight 750 gives a scale of 0.5.
            float scale = coverHeight / (float) bmp.getHeight();
            Bitmap tmp = Bitmap.createBitmap(ShareData.screenWidth, titleBarHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmp);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            canvas.drawBitmap(bmp, matrix, null);
            if (tmp != null && !tmp.isRecycled()) {
                // The strip is tinted with the same two colour arguments used for the screenshots
                // behind the message and photo-editing pages.
                titleBarBitmap = Utils.tintBitmap(tmp, -2139122814, -1283484798);
                titleBarBackground.setAlpha(titleAlpha);
                // The title text is hidden again after a rebuild. The next onScroll sets its alpha
                // from the scroll position.
                titleText.setAlpha(0.0f);
                titleBarBackground.setVisibility(View.VISIBLE);
                titleBarBackground.setImageBitmap(titleBarBitmap);
            }
        }

        if (bmp != null && !bmp.isRecycled()) {
            // The cover is centre-cropped to the area below the title bar and tinted. The untinted
            // crop is recycled only when the tint returned a different bitmap, so the bitmap that
            // is kept is never recycled.
            Bitmap bottom = BitmapFactoryUtils.centerCropBitmap(bmp, ShareData.screenWidth, ShareData.screenHeight - titleBarHeight, Bitmap.Config.ARGB_8888);
            if (bottom != null && !bottom.isRecycled()) {
                Bitmap tinted = Utils.tintBitmap(bottom, -2135243332, -1279605316);
                if (tinted != null && !tinted.isRecycled() && !tinted.equals(bottom)) {
                    bottom.recycle();
                }
                if (tinted != null && !tinted.isRecycled()) {
                    bottomBitmap = tinted;
                }
            }
        }

        if (bottomBitmap == null || bottomBitmap.isRecycled()) {
            backgroundImage.setImageResource(R.drawable.puzzle_page_pg);
        } else {
            // Clearing the drawable first detaches the old bitmap before the new drawable is
            // attached.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setImageDrawable(new BitmapDrawable(bottomBitmap));
        }
    }

    /**
     * Expects userInfo to be set, as refresh does, because each cached work's userId is compared
     * with userInfo.userId. It adds a transparent header of headerHeight and a zero-height footer,
     * fills items from the cached works, picks the list, empty or loading state, places the bottom
     * bar, and always ends by starting a server load.
     */
    public void initGridData() {
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
        }
        // A new header is made on each call. It is the grid's first row and is not selectable, so
        // taps on it are mapped to the avatar or cover by the touch listener below.
        headerView = new RelativeLayout(getContext());
        AbsListView.LayoutParams alp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(alp);
        //列表头部透明区域：点头像区域打开头像，点其他区域打开封面
        headerView.setOnTouchListener(new OnTouchListener() {
            private boolean avatarPressed = false;
            private boolean coverPressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gridView.getFirstVisiblePosition() <= 0) {
                    float x = event.getX();
                    float y = event.getY();
                    // Converts the avatar's position from cover coordinates into header
                    // coordinates by subtracting titleBarHeight and listPadding, then adds the
                    // scroll distance. Example: avatar top 300 in the cover, title bar 150,
                    // scrolled 100, gives header y 250 to 250 plus the avatar height.
                    int avatarTop = headerInfo.getTop() + avatarImage.getTop() - titleBarHeight;
                    int avatarLeft = headerInfo.getLeft() + avatarImage.getLeft() - listPadding;
                    int nameTop = headerInfo.getTop() + nameRow.getTop() - titleBarHeight;
                    int nameLeft = headerInfo.getLeft() + nameRow.getLeft() - listPadding;
                    int top = gridView.getChildAt(0).getTop();
                    if (top < 0) {
                        top = -top;
                    }
                    if (x >= avatarLeft && x <= avatarLeft + avatarImage.getWidth() && y >= avatarTop + top
                            && y <= top + avatarTop + avatarImage.getHeight()) {
                        // ACTION_DOWN returns true so the header keeps receiving the gesture.
                        // ACTION_UP fires a click only if DOWN started in the same zone. A press
                        // on the avatar released over the cover clicks nothing, because
                        // coverPressed was cleared on DOWN.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            avatarPressed = true;
                            coverPressed = false;
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP && avatarPressed) {
                            clickListener.onClick(avatarImage);
                        }
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            coverPressed = true;
                            avatarPressed = false;
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP && coverPressed) {
                            clickListener.onClick(coverImage);
                        }
                    }
                }
                return false;
            }
        });
        gridView.addHeaderView(headerView, null, false);
        FrameLayout footView = new FrameLayout(getContext());
        footView.setLayoutParams(new AbsListView.LayoutParams(ShareData.screenWidth, 0));
        gridView.addFooterView(footView, null, false);
        gridView.setAdapter(imageAdapter);
        if (UserInfoManager.portfolios != null && UserInfoManager.portfolios.size() > 0) {
            for (int i = 0; i < UserInfoManager.portfolios.size(); i++) {
                PortfolioInfo p = UserInfoManager.portfolios.get(i);
                // Field mapping from a work to a cell: title carries the cover URL that
                // ImageAdapter loads, subtitle is the work name, hidden is set from isPrivate,
                // linkUrl holds addTime, enabled comes from isApply, and badgeCount holds
                // hitCount.
                if (p.userId.equals(userInfo.userId)) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.payload = p;
                    itemInfo.subtitle = p.portfolioName;
                    itemInfo.hidden = p.isPrivate > 0;
                    itemInfo.title = p.coverImgUrl;
                    itemInfo.linkUrl = p.addTime;
                    itemInfo.enabled = p.isApply > 0;
                    itemInfo.badgeCount = p.hitCount;
                    items.add(itemInfo);
                }
            }
            if (items.size() > 0 && imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            // With nothing cached, the empty message stays hidden and the spinner shows until
            // loadPortfolios decides which state applies.
            emptyLayout.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        }
        itemCount = items.size();
        countText.setText("" + itemCount);
        // With works, the grid shows and the bottom bar scrolls in the header. Without works, the
        // grid is INVISIBLE and the bar sits on the cover instead.
        if (itemCount > 0) {
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            attachBottomBar(headerView);
        } else {
            gridView.setVisibility(View.INVISIBLE);
            attachBottomBar(headerContainer);
        }
        loadPortfolios(Configure.getPocoUid());
    }

    /**
     * One listener for all tappable views. It picks a branch by comparing the clicked view against
     * the fields, so a view is handled only if it has a branch here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                TongJi.SensorsData.trackClick(R.string.作品集_作品缩略图右下角_点击作品缩略图右下角_取消,getContext());
                MainActivity.activity.goBack();
            } else if (v == createButton) {
                AllPageBeans.currentIndex = -1;
                int defaultIndex = h5SuitsUtils.loadDefaultThemes(getContext(), false, null, true);
                if(defaultIndex >= 0){
                    ApplyConstant.widthIndex = 0;
                    AllSuits.suit = AllSuits.packageThemes.get(defaultIndex).SuitsThemeUnitArray.get(0).suit;
                    AllSuits.defaultSuit = null;
                    h5SuitsUtils.applySuitByTemplate();
                    MainActivity.activity.showH5AddPage(false);
                }
            } else if (v == avatarImage) {
                TongJi.trackEvent("首页/个人信息/头像");
                TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击头像,getContext());
                TongJi.SensorsData.trackScreenView(R.string.作品集_作品集_头像,getContext());
                Bitmap result = Utils.captureActivityBitmap((Activity) getContext());
                UserInfoManagerPage page = new UserInfoManagerPage(getContext(), result);
                page.onShow();
                page.setOnBackClickListener(new UserInfoManagerPage.OnBackClickListener() {
                    @Override
                    public void onValueChanged(boolean isAvatar, String key, String url) {
                        userInfo = UserInfoManager.buildUserInfo();
                        if (isAvatar) {
                            loadAvatar(key, url, false);
                        } else {
                            // Cleared so that the new cover's onLoadingStarted draws the default
                            // blurred background until the load completes.
                            coverLoaded = false;
                            loadCover(key, url, false);
                        }
                        if (userInfo.nickName != null && userInfo.nickName.length() > 0) {
                            nameText.setText(userInfo.nickName);
                        }
                    }

                    @Override
                    public void onPathChanged(boolean isAvatar, String path) {

                    }

                    @Override
                    public void onUpdated() {
                        userInfo = UserInfoManager.buildUserInfo();
                        if (userInfo.nickName != null && userInfo.nickName.length() > 0) {
                            nameText.setText(userInfo.nickName);
                        }
                        if (!TextUtils.isEmpty(userInfo.credit)) {
                            integralText.setText("积分" + userInfo.credit);
                        }
                    }
                });
                MainActivity.activity.showTaggedPopPage(page, UserInfoManagerPage.class.getSimpleName());
            } else if (v == integralLayout || v == integralContainer) {
                TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击积分,context);
                IntegralPage page = new IntegralPage(getContext());
                // The integral page gets a request URL built from the current user id and access
                // token, plus a capture of the activity as its background.
                String url = WapDutyRequest.requestUserInfo(UserInfoManager.buildUserInfo().userId, UserInfoManager.buildUserInfo().accessToken);
                page.loadContent(Utils.captureActivityBitmap((Activity) getContext()), url);
                page.setJumpFromPortfolio(true);//表明是从作品集跳转过去的
                MainActivity.activity.showPopPage(page);
            } else if (v == cloudAlbumLayout || v == cloudAlbumContainer) {
                // The cloud album needs a phone number in Configure. Without one,
                // showRegisterLogin asks the user to register or bind first.
                if (!TextUtils.isEmpty(Configure.getPocoPhone())) {
                    TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击云相册,getContext());
                    TongJi.trackEvent("首页/个人信息/云相册");
                    Bitmap result = Utils.captureActivityBitmap((Activity) getContext());
                    Drawable bitmapDrawable = new BitmapDrawable(result);
                    Object[] ary = MainActivity.activity.getPageArgs(20);
                    if (ary != null) {
                        // The previous capture in page-argument slot 0 is recycled before the new
                        // one is stored, so at most one capture is kept there.
                        Object oldScreenshot = ary[0];
                        if (oldScreenshot != null) {
                            ((Bitmap) oldScreenshot).recycle();
                        }
                        ary[0] = null;
                        ary[0] = result;
                    }
                    MainActivity.activity.showCloudAlbumMain(bitmapDrawable);
                } else {
                    showRegisterLogin();
                }


            } else if (v == draftLayout || v == draftText) {
                TongJi.trackEvent("首页/个人信息/草稿箱");
                TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击草稿箱,getContext());
                ApplyConstant.enabled = false;
                AllSuits.lastIndex = -1;
                MainActivity.activity.openDraftList();
            } else if (v == coverImage) {
                TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击封面,getContext());
                // The cover flow: the dialog sets pickerSource to cover mode, openPhotoPicker
                // shows the picker, photoChooseListener opens the editor, and
                // editBackListener.onPathChanged uploads the result with uploadImage.
                UIAlertViewDialogV2.Builder builder = new UIAlertViewDialogV2.Builder(getContext());
                builder.setPositiveButton("更换封面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pickerSource = EditHeadIconImgPage.modeCover;
                        openPhotoPicker();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (v == overlayLayout || v == cancelLayout) {


                // Closes the share sheet: the panel slides down over 200 ms, the overlay colour
                // fades to 0 at the same time, and the overlay is hidden when the slide ends.
                SlibTransAnimation.slideOutToBottom(sharePanel, 200L, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        SlibTransAnimation.animateBackgroundColor(overlayLayout, -1275068416, 0, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overlayLayout.setVisibility(View.GONE);
                    }
                });

            } else if (v == friendCircleLayout) {
                // Each share button stores its code in shareChannel and passes the same code to
                // share, so shareCallback can map it back to an analytics label. Nothing is sent
                // without a network connection.
                ToastUtils.showToast(getContext(), "开始微信朋友圈分享");
                shareChannel = 65538;
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    if (shareTitle != null && shareUrl != null && shareImagePath != null) {
                        skipIntegralReward = false;
                        shareManager.setShareCallback(shareCallback).share(65538, shareTitle, null, shareUrl, shareImagePath);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (v == weixinLayout) {
                ToastUtils.showToast(getContext(), "开始微信普通分享");

                //设置当前分享平台
                shareChannel = 65537;

                // WeChat receives an empty title and a combined text of the work title, the tag
                // and the link, for example "Trip#简客# - " followed by the URL.
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    if (shareTitle != null && shareUrl != null && shareImagePath != null) {
                        //不跳过加积分
                        skipIntegralReward = false;
                        shareManager.setShareCallback(shareCallback).share(65537, "", shareTitle + "#简客# - " + shareUrl, shareUrl, shareImagePath);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }

            } else if (v == weiboLayout) {
                ToastUtils.showToast(getContext(), "开始新浪微博分享");
                shareChannel = 65543;
                // Weibo gets the title followed by " #简客# " as its content and an empty second
                // text.
                if (NetWorkUtils.isNetworkAvailable(getContext())) {
                    if (shareTitle != null && shareUrl != null && shareImagePath != null) {
                        skipIntegralReward = false;
                        String content = shareTitle + " #简客# ";
                        shareManager.setShareCallback(shareCallback).share(65543, content, "", shareUrl, shareImagePath);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (v == qzoneLayout) {
                ToastUtils.showToast(getContext(), "开始QQ空间分享");

                //设置当前分享平台
                shareChannel = 65542;

                // QQ zone is the only target that sets skipIntegralReward to true, so a success
                // there schedules the integral instead of awarding it at once.
                if (NetWorkUtils.isNetworkAvailable(getContext())) {

                    if (shareTitle != null && shareUrl != null && shareImagePath != null) {
                        //跳过加积分
                        skipIntegralReward = true;
                        //分享
                        shareManager.setShareCallback(shareCallback).share(65542,
                                shareTitle, "",//分享的内容
                                shareUrl, shareImagePath);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (v == facebookLayout) {
                ToastUtils.showToast(getContext(), "开始fackbook分享");
                shareChannel = 65544;
                // The Facebook branch passes the stored title, link and image path straight to
                // share without the null check the other targets make.
                if (NetWorkUtils.isNetworkAvailable(getContext())) {

                    //不跳过加积分
                    skipIntegralReward = false;
                    //分享链接，分享图片
                    shareManager.setShareCallback(shareCallback).share(65544, shareTitle, "", shareUrl, shareImagePath);
                } else {
                    ToastUtils.showToast(getContext(), "无网络连接，无法分享");
                }
            } else if (v == copyLinkLayout) {
                TongJi.SensorsData.trackClick(R.string.作品集_作品缩略图右下角_点击作品缩略图右下角_复制链接,getContext());
                // Copies the link stored by the last onShareClick.
                ClipBoardUtils.copyText(getContext(), shareUrl);
                ToastUtils.showToast(getContext(), "复制分享链接地址成功");
            } else if (v == deleteLayout) {
                TongJi.trackEvent("作品集----分享入口----删除作品");
                // Deletion is offered only when a work is selected and owned by the current user.
                // Both buttons clear the long-press overlay of the selected cell if it is on
                // screen.
                if (selectedIndex != -1 && selectedPortfolio != null &&
                        selectedItem != null && selectedPortfolio != null && selectedPortfolio.userId.equals(userInfo.userId)) {
                    new UIAlertViewDialog(getContext()).setMessage("是否删除该作品？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            longPressPosition = -1;
                            if (selectedItem != null) {
                                selectedItem.selected = false;
                                // Converts a data index into a grid child index. The header takes
                                // one row of columnCount positions, and children start at the
                                // first visible position. With the header visible, data index 3 is
                                // child 3 + 2 = 5. With first visible position 4, it is 3 - 4 + 2
                                // = 1.
                                int p = selectedIndex - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                                if (p >= 0 && p < gridView.getChildCount()) {
                                    View child = gridView.getChildAt(p);
                                    if (child != null && child instanceof PortfolioGridItemView) {
                                        PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                                        ItemInfo info = itemView.getmItemInfo();
                                        if (info != null) {
                                            if (selectedItem.equals(info)) {
                                                itemView.resetOverlay(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TongJi.SensorsData.trackClick(R.string.作品集_作品缩略图右下角_点击作品缩略图右下角_删除作品,getContext());
                            longPressPosition = -1;
                            if (selectedItem != null) {
                                selectedItem.selected = false;
                                int p = selectedIndex - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                                if (p >= 0 && p < gridView.getChildCount()) {
                                    View child = gridView.getChildAt(p);
                                    if (child != null && child instanceof PortfolioGridItemView) {
                                        PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                                        ItemInfo info = itemView.getmItemInfo();
                                        if (info != null) {
                                            if (selectedItem.equals(info)) {
                                                itemView.resetOverlay(true);
                                            }
                                        }
                                    }
                                }
                            }
                            // The dialog is closed, the server delete starts, and the share sheet
                            // slides away. The list changes only when deletePortfolio's callback
                            // reports success.
                            dialog.dismiss();
                            //调用删除的网络接口
                            deletePortfolio(Configure.getPocoUid(), selectedPortfolio.portfolioId, selectedItem);
                            //收起分享面板
                            SlibTransAnimation.slideOutToBottom(sharePanel, 200L, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    SlibTransAnimation.animateBackgroundColor(overlayLayout, -1275068416, 0, 200);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    overlayLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }).create().show();
                }
            } else if (v == messageLayout) {
                // Opens the message page over a capture of the activity, tinted with the same
                // arguments as the title bar.
                TongJi.trackEvent("我的消息");
                TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击我的消息,getContext());
                //我的消息
                Bitmap result = Utils.captureActivityBitmap((Activity) getContext());
                if (result != null && !result.isRecycled()) {
                    result = Utils.tintBitmap(result, -2139122814, -1283484798);
                }
                IPage myMessagePage = new MyMessagePage(getContext(), result);
                MainActivity.activity.showPopPage(myMessagePage);
            }
        }
    };

    /**
     * Assigned in initView and set to null in releaseResources. Methods that check it for null
     * skip image work after the page is closed.
     */
    protected ImageLoader imageLoader;
    /**
     * Mode handed to EditHeadIconImgPage. The cover dialog sets it to
     * EditHeadIconImgPage.modeCover, and it is -1 before that.
     */
    private int pickerSource = -1;


    /**
     * Takes the first chosen path, or null if none, closes the picker, and opens the crop editor
     * over a tinted capture. The editor reports back through editBackListener.
     */
    private PhotoPickerPage.OnChooseImageListener photoChooseListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onChoose(String host, String[] v, StyleBean bean) {
            String path = v != null && v.length > 0 ? v[0] : null;
            MainActivity.activity.closeCurrentPopPage();

            Bitmap result = Utils.captureActivityBitmap((Activity) getContext());
            if (result != null) {
                result = Utils.tintBitmap(result, -2139122814, -1283484798);
            }
            EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), path, result, pickerSource, editBackListener);
            MainActivity.activity.showTaggedPopPage(page, EditHeadIconImgPage.class.getSimpleName());
        }
    };

    /**
     * Only onPathChanged acts. It uploads the edited file as a cover, passing false whatever
     * isAvatar holds, or deletes the file and warns when there is no network.
     */
    private UserInfoManagerPage.OnBackClickListener editBackListener = new UserInfoManagerPage.OnBackClickListener() {
        @Override
        public void onUpdated() {

        }

        @Override
        public void onPathChanged(boolean isAvatar, String path) {
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                uploadImage(false, path);
            } else {
                FileUtils.deleteFileByPath(path);
                ToastUtils.showToast(getContext(), "无网络连接");
            }
        }

        @Override
        public void onValueChanged(boolean isAvatar, String key, String url) {

        }
    };

    /**
     * Category ids as strings mapped to labels. getCategoryName returns an empty string for an id
     * not listed here, so "4" gives "情感" and "1" gives "".
     */
    private void initCategories() {
        categoryNames.put("3", "婚礼");
        categoryNames.put("4", "情感");
        categoryNames.put("5", "旅行");
        categoryNames.put("6", "聚会");
        categoryNames.put("7", "个人");
        categoryNames.put("8", "亲子");
        categoryNames.put("9", "其他");
    }

    private String getCategoryName(String catId) {
        String name = categoryNames.get(catId);
        return name == null ? "" : name;
    }

    /**
     * Registration or phone-binding page for the cloud album. A successful bind awards the
     * RelateMobilePhone integral. A successful registration refreshes user info and puts the raw
     * integral value into integralText.
     */
    private void showRegisterLogin() {
        RegisterLoginPage page = new RegisterLoginPage(getContext());
        page.setTipTv("使用云相册需注册美人通行证");
        page.setWithHead(true);
        page.setUserId(userInfo.userId);
        MainActivity.activity.showPopPage(page);
        page.setBindCallback(new BindCallback() {
            @Override
            public void onSuccess() {
                userInfo = UserInfoManager.buildUserInfo();
                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.RelateMobilePhone);
            }

            @Override
            public void onFailure() {
            }

            public void onRegisterSuccess() {
                UserInfoLoader.getInstance().setUserUpdateListener(new UserInfoLoader.UpdateListener() {
                    @Override
                    public void onUpdated() {
                        integralText.setText(Configure.getPocoIntegral());
                        userInfo = UserInfoManager.buildUserInfo();
                    }
                });
                UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
            }
        });
    }

    /**
     * Shows the photo picker in mode 0 with photoChooseListener attached. refreshPage runs before
     * the page is shown.
     */
    public void openPhotoPicker() {
        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setOnChooseListener(photoChooseListener);
        page.setMode(0);
        page.refreshPage();
        MainActivity.activity.showTaggedPopPage(page, PhotoPickerPage.class.getSimpleName());
    }

    /**
     * On success, awards or schedules the share integral depending on skipIntegralReward, then
     * reports the share under the selected work's category and the label for shareChannel. Both
     * outcomes clear the static ShareManager.shareCallback. The listed channels read
     * selectedPortfolio, so onShareClick must have run first.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void onShareSuccess() {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            if (skipIntegralReward) {
                UserIntegralManager.getInstance(getContext()).scheduleSharePhotoIntegral();
            } else {
                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.SharePhotoToThirdPart);
            }

            switch (shareChannel) {
                case 65543:
                    TongJi.SensorsData.trackShare(getCategoryName(selectedPortfolio.catId), "微博", "作品详情页", context);
                    break;
                case 65537:
                    TongJi.SensorsData.trackShare(getCategoryName(selectedPortfolio.catId), "微信好友", "作品详情页", context);
                    break;
                case 65544:
                    TongJi.SensorsData.trackShare(getCategoryName(selectedPortfolio.catId), "facebook", "作品详情页", context);
                    break;
                case 65542:
                    TongJi.SensorsData.trackShare(getCategoryName(selectedPortfolio.catId), "QQ空间", "作品详情页", context);
                    break;
                case 65538:
                    TongJi.SensorsData.trackShare(getCategoryName(selectedPortfolio.catId), "朋友圈", "作品详情页", context);
                    break;
                default:
                    break;
            }

            ShareManager.shareCallback = null;
        }

        @Override
        public void onShareFailed() {
            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            ShareManager.shareCallback = null;
        }
    };
    /**
     * Dims the listed views to half opacity on ACTION_DOWN and restores them on ACTION_UP. It
     * returns false so the view's click listener still receives the gesture.
     */
    private OnTouchListener touchAlphaListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == createButton) {
                    createButton.setAlpha(0.5f);
                } else if (v == avatarImage) {
                    avatarImage.setAlpha(0.5f);
                } else if (v == nameRow) {
                    nameRow.setAlpha(0.5f);
                } else if (v == backButton) {
                    backButton.setAlpha(0.5f);
                } else if (v == draftLayout) {
                    draftLayout.setAlpha(0.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == createButton) {
                    createButton.setAlpha(1f);
                } else if (v == avatarImage) {
                    avatarImage.setAlpha(1f);
                } else if (v == nameRow) {
                    nameRow.setAlpha(1f);
                } else if (v == backButton) {
                    backButton.setAlpha(1f);
                } else if (v == draftLayout) {
                    draftLayout.setAlpha(1f);
                }
            }
            return false;
        }
    };
    /**
     * Entries for GridAdapter's decode path, at most maxCacheSize, with the oldest removed first.
     * Every access in getCachedBitmap and in the preload loop holds its monitor.
     */
    ArrayList<MyCacheImage> imageCache = new ArrayList<MyCacheImage>();
    private int itemHeight;
    private int itemWidth;
    /**
     * Starts at 20. getCachedBitmap adjusts it through getItemCount according to the visible cell
     * count and available memory.
     */
    private int maxCacheSize = 20;
    /**
     * Round-robin cursor of the preload thread over imageCache. getCachedBitmap repositions it so
     * decoding starts near the newest entries.
     */
    private int cacheIndex = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents a second preload thread from starting. The preload runnable clears it when its loop
     * ends.
     */
    private boolean loaderRunning = false;
    /**
     * Set by releaseResources. It stops the preload loop, makes decodeCacheImage return null, and
     * makes posted bitmaps be dropped.
     */
    private boolean released = false;
    /**
     * Thread of the newest loadPortfolios call. An older thread sees that this no longer points at
     * it and stops.
     */
    private Thread loadThread = null;
    private boolean loadCancelled = false;

    /**
     * True once the calling load was cancelled or a newer reload replaced it.
     */
    private boolean isLoadCancelled() {
        // Example: load A starts, and then loadPortfolios starts load B and stores B here. When A
        // next checks, loadThread is B rather than A, so A returns without touching items.
        return loadCancelled || loadThread != Thread.currentThread();
    }


    class MyCustomCoverImageView extends ImageView{

        protected MyCustomCoverImageView(){
            super(null);
        }
    }

    /**
     * Decodes cache entries one at a time on a background thread. An empty list also counts as
     * full, so the loop ends before the modulo could divide by zero. Each decoded bitmap is posted
     * to the main thread for the matching visible cell.
     */
    private Runnable preloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            while(true) {
                MyCacheImage cacheImg;
                synchronized (imageCache) {
                    int count = imageCache.size();
                    boolean full = true;
                    for (int i = 0; i < count; i++) {
                        if (!imageCache.get(i).loading) {
                            full = false;
                            break;
                        }
                    }
                    //所有缓存项都已开始解码
                    if (full)
                        break;
                    // Moves to the next entry, wrapping around. With 3 entries and cursor 2, the
                    // next pick is 0.
                    cacheIndex = (cacheIndex + 1) % imageCache.size();
                    cacheImg = imageCache.get(cacheIndex);
                }
                // The entry is marked outside the lock before decoding, so later passes skip it.
                // Only the single preload thread marks entries.
                if(cacheImg != null && !cacheImg.loading)
                {
                    cacheImg.loading = true;
                    final Bitmap bitmap = decodeCacheImage(cacheImg);
                    final ItemInfo itemInfo = cacheImg.itemInfo;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The release check runs on the main thread, so a bitmap finished
                            // after onClose is not pushed into views that were already cleared.
                            if (!released)
                                setItemBitmap(itemInfo, bitmap);
                        }
                    });
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                }
                if (released)
                    break;
            }

            loaderRunning = false;
        }
    };

    /**
     * Called from releaseResources after released is set. It recycles each visible
     * PortfolioGridItemView.
     */
    public void resetItemViews() {
        if (gridView == null || gridView == null)
            return;
        int childCount = gridView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = gridView.getChildAt(i);
            if (v instanceof PortfolioGridItemView) {
                ((PortfolioGridItemView) v).recycle();
            }
        }
    }

    /**
     * Builds cells as PortfolioGridItemView. The outer padding follows the column: even positions
     * are the left column and get left padding, odd positions get right padding. Position 0 gets
     * listPadding on the left and position 1 on the right. This relies on two columns and on data
     * positions that do not count the header.
     */
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemInfo info = (ItemInfo) getItem(position);
            PortfolioGridItemView holder;
            if (convertView == null) {
                holder = new PortfolioGridItemView(getContext());
                holder.setImageSize(itemWidth, itemHeight);
                AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if ((position & 1) != 0) {
                    holder.setPadding(0, 0, listPadding, 0);
                } else {
                    holder.setPadding(listPadding, 0, 0, 0);
                }
                holder.setLayoutParams(alp);
            } else {
                // A reused view that is a ViewGroup is taken to be a PortfolioGridItemView. Any
                // other view is replaced with a new cell.
                if (convertView instanceof ViewGroup) {
                    holder = (PortfolioGridItemView) convertView;

                    if ((position & 1) != 0) {
                        holder.setPadding(0, 0, listPadding, 0);
                    } else {
                        holder.setPadding(listPadding, 0, 0, 0);
                    }
                } else {
                    holder = new PortfolioGridItemView(getContext());
                    holder.setImageSize(itemWidth, itemHeight);
                    AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if ((position & 1) != 0) {
                        holder.setPadding(0, 0, listPadding, 0);
                    } else {
                        holder.setPadding(listPadding, 0, 0, 0);
                    }
                    holder.setLayoutParams(alp);
                }
            }
            holder.setItemViewListener(itemViewListener);
            if (info != null) {
                holder.bindItem(info, position);
                final PortfolioGridItemView h = holder;
                // Loads the cover only when the cell's recorded path differs from this item's URL,
                // so rebinding the same item does not restart the load. setImagePath records the
                // new URL afterwards.
                if (FrescoUtils.isValueChanged(holder.itemImage.getImagePath(), info.title)) {
                    imageLoader.displayImage(info.title, holder.itemImage, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            //加载中
                            h.itemImage.setMarked(false);
                            // While loading or after completing, the lock icon shows only for
                            // hidden items. On failure the separator line and the lock are both
                            // hidden.
                            h.getItemImgLine().setVisibility(View.INVISIBLE);
                            if (h.getmItemInfo() != null && h.getmItemInfo().hidden) {
                                h.getItemLock().setVisibility(View.VISIBLE);
                            } else {
                                h.getItemLock().setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            h.itemImage.setMarked(false);
                            h.getItemImgLine().setVisibility(View.INVISIBLE);
                            h.getItemLock().setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            h.itemImage.setMarked(true);
                            h.getItemImgLine().setVisibility(View.VISIBLE);
                            if (h.getmItemInfo() != null && h.getmItemInfo().hidden) {
                                h.getItemLock().setVisibility(View.VISIBLE);
                            } else {
                                h.getItemLock().setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    holder.itemImage.setImagePath(info.title);
                }
                // A recycled cell bound to the long-pressed position gets its overlay drawn again.
                // Other cells are reset by the overlay code in the item callbacks.
                if (longPressPosition != -1) {
                    if (longPressPosition == position) {
                        holder.refreshOverlay();
                    }
                }
            }
            return holder;
        }
    }

    /**
     * Alternative adapter that takes cell bitmaps from imageCache instead of the image loader.
     * Every method reads page, so page must be set before a grid calls it. A first request returns
     * null and queues a decode, and setItemBitmap fills the cell when the decode finishes.
     */
    class GridAdapter extends BaseAdapter {
        PortfolioPage page;

        @Override
        public int getCount() {
            return page.items != null ? page.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < page.items.size() ? page.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemInfo info = page.items.get(position);

            PortfolioGridItemView holder;
            if (convertView == null) {
                holder = new PortfolioGridItemView(page.getContext());
                holder.setImageSize(page.itemWidth, page.itemHeight);
                holder.setLayoutParams(new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                holder = (PortfolioGridItemView) convertView;
            }

            holder.setItemViewListener(page.itemViewListener);
            if (info != null) {
                holder.bindItem(info, position);
                Bitmap itemBmp = page.getCachedBitmap(info);
                holder.setItemImageBitmap(itemBmp);
            }

            return holder;
        }
    }

    /**
     * One preload entry: the item it decodes for, its bitmap (null until decodeCacheImage sets
     * it), and loading, which becomes true once the preload thread takes it.
     */
    public class MyCacheImage {
        public ItemInfo itemInfo;
        public Bitmap bitmap = null;
        public boolean loading = false;
    }

    /**
     * Callbacks from grid cells. Each index is a data index into items, and the child-index
     * arithmetic converts it to an on-screen cell.
     */
    private PortfolioGridItemView.ItemViewListener itemViewListener = new PortfolioGridItemView.ItemViewListener() {
        @Override
        public void onDeleteClick(final int index, final ItemInfo info) {
            // Deletion is offered only for a PortfolioInfo owned by the current user. It is the
            // same dialog as the share-sheet delete but uses the index and item the cell passed
            // in, and it has no panel to close.
            if (info.payload instanceof PortfolioInfo) {
                final PortfolioInfo portfolio = (PortfolioInfo) info.payload;
                if (portfolio != null && portfolio.userId.equals(userInfo.userId)) {
                    new UIAlertViewDialog(getContext()).setMessage("是否删除该作品？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            longPressPosition = -1;
                            if (info != null) {
                                info.selected = false;
                                int p = index - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                                if (p >= 0 && p < gridView.getChildCount()) {
                                    View child = gridView.getChildAt(p);
                                    if (child != null && child instanceof PortfolioGridItemView) {
                                        PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                                        ItemInfo boundItem = itemView.getmItemInfo();
                                        if (boundItem != null) {
                                            if (info.equals(boundItem)) {
                                                itemView.resetOverlay(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            longPressPosition = -1;
                            if (info != null) {
                                info.selected = false;
                                int p = index - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                                if (p >= 0 && p < gridView.getChildCount()) {
                                    View child = gridView.getChildAt(p);
                                    if (child != null && child instanceof PortfolioGridItemView) {
                                        PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                                        ItemInfo boundItem = itemView.getmItemInfo();
                                        if (boundItem != null) {
                                            if (info.equals(boundItem)) {
                                                itemView.resetOverlay(true);
                                            }
                                        }
                                    }
                                }
                            }
                            dialog.dismiss();
                            //调用删除的网络接口
                            deletePortfolio(Configure.getPocoUid(), portfolio.portfolioId, info);
                        }
                    }).create().show();
                }
            }

        }

        @Override
        public void onItemLongPress(int index, final ItemInfo info) {
            // Records the new long-pressed index. If a different cell held the overlay, its
            // selected flag is cleared and its on-screen overlay is reset without animation.
            TongJi.trackEvent("作品集----长按删除");
            int lastPosition = longPressPosition;
            longPressPosition = index;
            if (lastPosition != -1) {
                if (lastPosition != index) {
                    ItemInfo oldItem = items.get(lastPosition);
                    oldItem.selected = false;
                    int p = lastPosition - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                    if (p >= 0 && p < gridView.getChildCount()) {
                        View child = gridView.getChildAt(p);
                        if (child != null && child instanceof PortfolioGridItemView) {
                            PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                            ItemInfo boundItem = itemView.getmItemInfo();
                            if (boundItem != null) {
                                if (oldItem.equals(boundItem)) {
                                    itemView.resetOverlay(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClick(final int index, final ItemInfo info) {
            TongJi.SensorsData.trackClick(R.string.作品集_作品详情_点击作品_浏览作品详情,context);
            TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击作品,context);

            // Saves the top of the first child in AllSuits.mode and the first visible position in
            // AllSuits.lastIndex, which a rebuilt page uses to restore the scroll.
            int top = gridView.getChildAt(0).getTop();
            AllSuits.mode = top;
            AllSuits.lastIndex = gridView.getFirstVisiblePosition();


            int lastPosition = longPressPosition;
            longPressPosition = -1;

            if (lastPosition != -1) {
                if (lastPosition != index) {
                    ItemInfo oldItem = (ItemInfo) items.get(lastPosition);
                    oldItem.selected = false;
                    int p = lastPosition - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                    if (p >= 0 && p < gridView.getChildCount()) {
                        View child = gridView.getChildAt(p);
                        if (child != null && child instanceof PortfolioGridItemView) {
                            PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                            ItemInfo boundItem = itemView.getmItemInfo();
                            if (boundItem != null) {
                                if (oldItem.equals(boundItem)) {
                                    itemView.resetOverlay(true);
                                }
                            }
                        }
                    }
                }
            }

            // A tap while an overlay shows only clears it. Example: long-press item 3, then tap
            // item 5. Item 3's overlay is cleared and nothing opens, and a second tap on item 5
            // opens it.
            if (lastPosition == -1) {
                //查看作品，先检查网络
                if(NetWorkUtils.isNetworkAvailable(getContext())){
                    if (info.payload instanceof PortfolioInfo) {
                        PortfolioInfo p = (PortfolioInfo) info.payload;
                        //检查封面缓存文件
                        File tmpFile = imageLoader.getDiskCache().get(p.coverImgUrl);
                        // A work whose cover is not yet in the disk cache does not open and shows
                        // no message. Works with isApply above 0 open through
                        // MainActivity.showPortfolioH5Preview. The others get a preview page built
                        // here with the source URL, ids and share data. Both reload the list when
                        // the preview reports a status change.
                        if (tmpFile != null) {
                            ThirdStatistics.startPage(getContext(), "播放作品(作)");
                            if (p.isApply > 0) {
                                H5PreviewPageNetAll tmpPage = MainActivity.activity.showPortfolioH5Preview(p, tmpFile, userInfo.nickName);
                                tmpPage.setOnUpdateStatusCallBack(new H5PreviewPageNetAll.OnUpdateStatusCallBack() {
                                    @Override
                                    public void onStatusUpdated() {
                                        loadPortfolios(Configure.getPocoUid());
                                    }
                                });
                            } else {
                                H5PreviewPageNetAll tmpPage = new H5PreviewPageNetAll(getContext());
                                tmpPage.setUrl(p.sourcePortfolioUrl);
                                tmpPage.updateShareButtons(true, p.isApply > 0);
                                if (info != null && tmpFile != null) {
                                    tmpPage.setOnUpdateStatusCallBack(new H5PreviewPageNetAll.OnUpdateStatusCallBack() {
                                        @Override
                                        public void onStatusUpdated() {
                                            loadPortfolios(Configure.getPocoUid());
                                        }
                                    });
                                    tmpPage.setWorkIds(Configure.getPocoUid(), p.portfolioId, Configure.getPocoAccessToken());
                                    tmpPage.setShareInfo(p.portfolioName, userInfo.nickName, p.portfolioUrl, p.isPrivate > 0, tmpFile.getAbsolutePath());
                                }
                                if (info != null) {
                                    MainActivity.activity.showTaggedPopPage(tmpPage, H5PreviewPageNetAll.class.getSimpleName());
                                }
                            }
                            ThirdStatistics.endPage(getContext(), "播放作品(作)");
                        }
                    }
                }else{
                    ToastUtils.showToast(getContext(), "无网络连接");
                }
            }
        }

        @Override
        public void onCopyClick(int index, ItemInfo info) {
            // Clears the long-press state. The overlay is reset only when copy was tapped on the
            // cell that holds it.
            int lastPosition = longPressPosition;
            longPressPosition = -1;
            if (lastPosition != -1) {
                if (lastPosition == index) {
                    ItemInfo oldItem = items.get(lastPosition);
                    oldItem.selected = false;
                    int p = lastPosition - gridView.getFirstVisiblePosition() + columnCount * gridView.getHeaderViewCount();
                    if (p >= 0 && p < gridView.getChildCount()) {
                        View child = gridView.getChildAt(p);
                        if (child != null && child instanceof PortfolioGridItemView) {
                            PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                            ItemInfo boundItem = itemView.getmItemInfo();
                            if (boundItem != null) {
                                if (oldItem.equals(boundItem)) {
                                    itemView.resetOverlay(true);
                                }
                            }
                        }
                    }
                }
            }


        }

        @Override
        public void onShareClick(int index, ItemInfo info) {
            TongJi.SensorsData.trackClick(R.string.作品集_作品缩略图右下角_点击作品缩略图右下角_分享作品,getContext());
            // Resets the selection and then fills it from the tapped item. The image path is null
            // when the cover is not in the disk cache, and that stops the share buttons that check
            // it.
            selectedPortfolio = null;
            shareImagePath = null;
            shareTitle = null;
            shareUrl = null;
            selectedIndex = -1;
            selectedItem = null;

            // The cast expects the payload to be a PortfolioInfo, which is what initGridData and
            // loadPortfolios store.
            selectedPortfolio = (PortfolioInfo) info.payload;
            File file = imageLoader.getDiskCache().get(selectedPortfolio.coverImgUrl);
            shareImagePath = file != null ? file.getAbsolutePath() : null;
            shareTitle = info.subtitle;
            shareUrl = selectedPortfolio.portfolioUrl;
            selectedIndex = index;
            selectedItem = info;

            shareImagePath = file != null ? file.getAbsolutePath() : null;
            shareTitle = info.subtitle;
            shareUrl = selectedPortfolio.portfolioUrl;
            selectedIndex = index;
            selectedItem = info;

            if (info.payload instanceof PortfolioInfo) {
                PortfolioInfo p = (PortfolioInfo) info.payload;
                selectedPortfolio = p;
            }


            // Shows the overlay, fades its colour in over 200 ms and slides the panel up from the
            // bottom at the same time.
            overlayLayout.setVisibility(View.VISIBLE);
            SlibTransAnimation.animateBackgroundColor(overlayLayout, 0, -1275068416, 200);
            SlibTransAnimation.slideInFromBottom(sharePanel, 200L, new Animation.AnimationListener() {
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
        }
    };

    /**
     * Last header alpha computed in onScroll.
     */
    private float headerAlpha = 0f;


    /**
     * Replaces any running load with a new thread. On a zero mCode it saves the server list
     * locally, replaces UserInfoManager.portfolios, builds new items for userId off the main
     * thread, and posts the swap and the view update. A null reply shows a network message. An
     * empty page shows the empty state.
     */
    public void loadPortfolios(final String userId) {
        if (loadThread != null) {
            // loadCancelled is set back to false a few lines later, so an older thread actually
            // stops because loadThread no longer points at it.
            loadCancelled = true;
            loadThread.isInterrupted();
            loadThread = null;
        }
        loadCancelled = false;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // isLoadCancelled is checked between steps so an outdated thread stops before it
                // writes shared state or posts to the views.
                if (isLoadCancelled()) {
                    if (loadThread == Thread.currentThread()) loadThread = null;
                    return;
                }

                final GetPortfolioInfo info = PortfolioRequest.getPortfolio(userId, Configure.getPocoAccessToken());
                if (!isLoadCancelled() && info != null && info.mCode == 0) {
                    if (isLoadCancelled()) {
                        if (loadThread == Thread.currentThread()) loadThread = null;
                        return;
                    }

                    //服务器数据作为第一数据
                    PortfolioAndPlazaParse.savePortfolios(getContext(), Configure.getPocoUid(), info.portfolios);
                    UserInfoManager.portfolios = new ArrayList<>(info.portfolios);
                    info.portfolios = null;
                    if (isLoadCancelled()) {
                        if (loadThread == Thread.currentThread()) loadThread = null;
                        return;
                    }
                    // When the server returns no works, items keeps its previous content, and the
                    // final post counts whatever it holds.
                    if (UserInfoManager.portfolios != null && UserInfoManager.portfolios.size() > 0) {
                        if (isLoadCancelled()) {
                            if (loadThread == Thread.currentThread()) loadThread = null;
                            return;
                        }
                        final int size = UserInfoManager.portfolios.size();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                itemCount = size;
                                countText.setText("" + itemCount);
                            }
                        });
                        final ArrayList<ItemInfo> _items = new ArrayList<ItemInfo>();
                        if (isLoadCancelled()) {
                            if (loadThread == Thread.currentThread()) loadThread = null;
                            return;
                        }
                        for (int i = 0; i < UserInfoManager.portfolios.size(); i++) {
                            PortfolioInfo p = UserInfoManager.portfolios.get(i);
                            // Only non-null works whose userId equals the requested id become
                            // cells.
                            if (p != null && p.userId.equals(userId)) {
                                ItemInfo itemInfo = new ItemInfo();
                                itemInfo.title = p.coverImgUrl;
                                itemInfo.subtitle = p.portfolioName;
                                itemInfo.hidden = p.isPrivate > 0;
                                itemInfo.payload = p;
                                itemInfo.linkUrl = p.addTime;
                                itemInfo.enabled = p.isApply > 0;
                                itemInfo.badgeCount = p.hitCount;

                                _items.add(itemInfo);
                            }
                        }
                        // The reference is replaced on the main thread and the adapter is
                        // notified at once, so it never reads a list it was not told about.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                items = _items;
                                if (imageAdapter != null) {
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    if (isLoadCancelled()) {
                        if (loadThread == Thread.currentThread()) loadThread = null;
                        return;
                    }
                    // Handler runs posts in order, so when this runs the earlier post has already
                    // put the new list in items.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            itemCount = items.size();
                            countText.setText("" + itemCount);

                            if (itemCount > 0) {
                                gridView.setVisibility(View.VISIBLE);
                                attachBottomBar(headerView);
                                emptyLayout.setVisibility(View.GONE);
                                loadingContainer.setVisibility(View.GONE);

                                // scrollIdle is set to whether imageAdapter exists, and the
                                // adapter is notified only then.
                                scrollIdle = imageAdapter != null;
                                if (scrollIdle)
                                {
                                    imageAdapter.notifyDataSetChanged();
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (!isLoadCancelled()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info == null) {
                                ToastUtils.showToastWithGravity(getContext(), "网络异常");
                            }

                            if (itemCount == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingContainer.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
                // The reference is cleared only if it is still this thread, so a newer load's
                // reference survives.
                if (loadThread == Thread.currentThread()) loadThread = null;
            }
        });
        loadThread.start();
    }

    /**
     * Safe to call repeatedly. The field is set to null after dismissing, so a second call does
     * nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a spinner and then, on a new thread, requests an upload token and sends the file with
     * the OSS client. Once the upload succeeds, the profile is updated on the server, and the
     * result is handled on the main thread: the new URL is stored and the local file copied into
     * the image cache under that URL, so it shows without downloading.
     */
    public void uploadImage(final boolean isAvatar, final String path) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadAssist assist = new UploadAssist(context);
                try {
                    assist.setAvatarKey("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TokenInfo tokenInfo = assist.requestToken(Configure.getPocoUid(), Configure.getPocoAccessToken());
                if (tokenInfo != null) {
                    String objectKey = tokenInfo.getFileBaseNames()[0] + NetCore2.getExtension(path);
                    // The public URL is the first base URL plus the path's suffix from its last
                    // ".", so "/tmp/cover.png" adds ".png". path must contain a "." for this
                    // substring call.
                    final String imageUrl = tokenInfo.getFileBaseNameUrls()[0] + path.substring(path.lastIndexOf("."), path.length());
                    OSSClient client = assist.getClient(context);
                    if (client != null) {
                        // The outcomes in the onFailure callback, the null-client branch and the
                        // null-token branch dismiss the spinner, delete the temporary file and
                        // show an avatar or cover failure message.
                        client.asyncPutObject(new PutObjectRequest(tokenInfo.getBucketName(), objectKey, path),
                                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                dismissProgress();
                                FileUtils.deleteFileByPath(path);
                                if (isAvatar) {
                                    cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传用户头像失败");
                                } else {
                                    cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传封面失败");
                                }
                            }

                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    UserInfo newInfo = new UserInfo();
                                    if (isAvatar) {
                                        newInfo.avatarUrl = imageUrl;
                                    } else {
                                        newInfo.userSpace = imageUrl;
                                    }
                                    final BaseResponseInfo response = LoginBiz.updateUserInfoWithConfig(Configure.getPocoUid(), Configure.getPocoAccessToken(), newInfo);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            if (response != null) {
                                                if (response.mCode == 0) {
                                                    // Avatar success: the head-icon setting is cleared,
                                                    // the file is copied to the cache path of the new
                                                    // URL, the new URL is stored, and CHANGE_HEAD_ICON
                                                    // is posted through EventBus.
                                                    if (isAvatar) {
                                                        Configure.setPocoHeadIcon("");
                                                        String newUrl = imageUrl;
                                                        String cachePath = ImageLoaderConfig.getCachePath(newUrl);
                                                        FileUtils.copyFile(path, cachePath);
                                                        Configure.setPocoHeadIcon(newUrl);
                                                        cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传用户头像成功");
                                                        FileUtils.deleteFileByPath(path);
                                                        EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_HEAD_ICON);
                                                    } else {
                                                        // Cover success keeps the old URL so loadCoverImage
                                                        // can remove its cached file, saves the config,
                                                        // rebuilds userInfo and shows the new cover.
                                                        String oldUrl = Configure.getPocoCoverIcon();
                                                        String newUrl = imageUrl;
                                                        String cachePath = ImageLoaderConfig.getCachePath(newUrl);
                                                        FileUtils.copyFile(path, cachePath);
                                                        Configure.setPocoCoverIcon(newUrl);
                                                        Configure.saveConfig(getContext());
                                                        userInfo = UserInfoManager.buildUserInfo();
                                                        loadCoverImage(oldUrl, newUrl, false, true);
                                                        ToastUtils.showToastWithGravity(getContext(), "上传封面成功");
                                                        FileUtils.deleteFileByPath(path);
                                                    }
                                                } else {
                                                    cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(),
                                                            !TextUtils.isEmpty(response.mNotice) ? response.mNotice : "上传失败");
                                                    // Codes CODE_205 and CODE_216 are also passed to
                                                    // ServiceUtils.handleResponseCode after the message
                                                    // is shown.
                                                    if (response.mCode == BaseResponseInfo.CODE_205
                                                            || response.mCode == BaseResponseInfo.CODE_216) {
                                                        ServiceUtils.handleResponseCode(response.mCode, mainHandler, null);
                                                    }
                                                }
                                            } else if (isAvatar) {
                                                FileUtils.deleteFileByPath(path);
                                                cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传头像失败，网络异常");
                                            } else {
                                                FileUtils.deleteFileByPath(path);
                                                cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传封面失败，网络异常");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        dismissProgress();
                        FileUtils.deleteFileByPath(path);
                        if (isAvatar) {
                            cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传用户头像失败");
                        } else {
                            cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传封面失败");
                        }
                    }
                } else {
                    dismissProgress();
                    FileUtils.deleteFileByPath(path);
                    if (isAvatar) {
                        cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传用户头像失败");
                    } else {
                        cn.garmevio.cloudAlbum1.ToastUtils.showToast(getContext(), "上传封面失败");
                    }
                }
            }
        }).start();
    }


    /**
     * Shows a spinner and asks the server to delete the work, handing mainHandler to the request
     * for its callback. On success the item is removed from items and its payload from
     * UserInfoManager.portfolios, the list is saved locally and reloaded from the server. CODE_205
     * is passed to ServiceUtils. Other codes show the server notice if there is one.
     */
    private void deletePortfolio(String userId, String portfolioId, final ItemInfo info) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getContext(), "", "正在删除...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        PortfolioRequest.deletePortfolioAsync(userId, Configure.getPocoAccessToken(), portfolioId, mainHandler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo baseResponseInfo) {
                dismissProgress();
                if (baseResponseInfo != null) {
                    if (baseResponseInfo.mCode == 0) {
                        ToastUtils.showToastWithGravity(getContext(), "删除成功!");
                        synchronized (items) {
                            // The item is found with indexOf, so a list replaced by a reload in
                            // the meantime that no longer contains it is left unchanged.
                            int index = items.indexOf(info);
                            if (index != -1) {
                                items.remove(index);
                            }
                        }
                        if (imageAdapter != null)
                        {
                            imageAdapter.notifyDataSetChanged();
                        }
                        if (info.payload instanceof PortfolioInfo) {
                            PortfolioInfo infoPayload = (PortfolioInfo) info.payload;
                            int i = UserInfoManager.portfolios.indexOf(infoPayload);
                            if (i != -1) {
                                UserInfoManager.portfolios.remove(i);
                            }
                            //保存到本地
                            PortfolioAndPlazaParse.savePortfolios(getContext(), Configure.getPocoUid(), UserInfoManager.portfolios);
                            loadPortfolios(userInfo.userId);//刷新整个列表
                        }
                    } else if (baseResponseInfo.mCode == BaseResponseInfo.CODE_205) {
                        ServiceUtils.handleResponseCode(BaseResponseInfo.CODE_205, mainHandler, null);
                        ToastUtils.showToastWithGravity(getContext(), "删除失败");
                    } else {
                        if (!TextUtils.isEmpty(baseResponseInfo.mNotice)) {
                            ToastUtils.showToastWithGravity(getContext(), baseResponseInfo.mNotice);
                        }
                    }
                } else {
                    ToastUtils.showToastWithGravity(getContext(), "删除失败，网络异常");
                }

            }
        });
    }

    //启动后台解码线程
    private void startPreload() {
        // Starts a preload thread only when none is running. The runnable clears loaderRunning
        // when it finishes.
        if (!loaderRunning) {
            Thread thread = new Thread(preloadRunnable);
            thread.start();
            loaderRunning = true;
        }
    }

    /**
     * Searches the visible children for the cell bound to itemInfo and gives it the bitmap. If the
     * item is off screen nothing happens here, but the bitmap stays in its cache entry for the
     * next getView.
     */
    private void setItemBitmap(ItemInfo itemInfo, Bitmap bmp) {
        if (gridView == null) {
            return;
        }
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = gridView.getChildAt(i);
            if (child != null && child instanceof PortfolioGridItemView) {
                PortfolioGridItemView itemView = (PortfolioGridItemView) child;
                if (itemView != null) {
                    ItemInfo boundItem = itemView.getmItemInfo();
                    if (boundItem != null && boundItem.equals(itemInfo)) {
                        itemView.setItemImageBitmap(bmp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the cached bitmap for itemInfo, matched by identity, which may still be null while
     * decoding. On a miss it removes the oldest entry if the cache is full, repositions
     * cacheIndex, queues a new entry, starts the preload thread and returns null.
     */
    private Bitmap getCachedBitmap(ItemInfo itemInfo) {
        synchronized (imageCache) {
            int count = imageCache.size();
            Bitmap bmp = null;
            for (int i = 0; i < count; i++) {
                MyCacheImage tmp = imageCache.get(i);
                if (tmp.itemInfo == itemInfo) {
                    bmp = tmp.bitmap;
                    return bmp;
                }
            }
            if (imageCache.size() >= maxCacheSize)
            {
                MyCacheImage first = imageCache.get(0);
                imageCache.remove(0);
            }
            // The cursor is set so the preload thread starts near the newest entries. With 9
            // entries and 6 visible cells it becomes 3, so after the new entry is added the next
            // pick is index 4. A negative result becomes -1, so the next pick is index 0.
            cacheIndex = imageCache.size() - getItemCount();
            if (cacheIndex < 0) {
                cacheIndex = -1;
            }
            MyCacheImage tmp = new MyCacheImage();
            tmp.itemInfo = itemInfo;
            imageCache.add(tmp);
            startPreload();
        }
        return null;
    }

    private int getItemCount() {
        // Returns last minus first visible position, for example 9 - 2 = 7. When that is positive
        // it also resizes maxCacheSize from the smaller of the VM memory limit and
        // PhoneTools.getMemory scaled by 1024 * 1024.
        int visibleCount = gridView.getLastVisiblePosition() - gridView.getFirstVisiblePosition();
        if (visibleCount > 0) {
            long maxMem = Runtime.getRuntime().maxMemory();
            long totalMem = PhoneTools.getMemory(getContext()) * 1024 * 1024;
            if (maxMem >= totalMem)
                maxMem = totalMem;
            // Estimated cost per cell is itemWidth squared times 8 / 1024. With itemWidth 503 that
            // is 1976, and 7 visible cells plus 6 gives 25688. A 256 MB limit gives 268435456 /
            // 2048 = 131072, which is larger, so maxCacheSize becomes 2 * 3 + 7 = 13.
            if(maxMem / 2048 > itemWidth * itemWidth * 8 / 1024 * (visibleCount + 6))
            {
                maxCacheSize = columnCount * 3 + visibleCount;
            }
            else if(maxMem / 2048 > itemWidth * itemWidth * 8 / 1024 * (visibleCount + 4))
            {
                maxCacheSize = columnCount * 2 + visibleCount;
            }
            else
            {
                maxCacheSize = columnCount + visibleCount;
            }
        }
        return visibleCount;
    }

    /**
     * Decodes the entry's title URL and stores the bitmap in the entry. After release it returns
     * null without decoding.
     */
    public Bitmap decodeCacheImage(MyCacheImage cacheImage) {
        if (released) {
            return null;
        }
        cacheImage.bitmap = decodeBitmap(cacheImage.itemInfo.title);
        return cacheImage.bitmap;
    }

    /**
     * Decodes a cover at cell size in two passes. The first reads only the bounds. inSampleSize is
     * the longer side over itemHeight, so 2000×1500 with itemHeight 893 gives 2. The argument is
     * read as a file only when it equals FileUtils.getSdCardPath(); otherwise it is an asset path.
     */
    public Bitmap decodeBitmap(String httpUrl)
    {
        Bitmap ret = null;
        if(httpUrl.equals(FileUtils.getSdCardPath()))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //获取这个图片的宽和高
            BitmapFactory.decodeFile(httpUrl, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Integer division, so an image shorter than itemHeight gives 0. BitmapFactory treats
            // values below 1 as 1, so 800 by 600 with itemHeight 893 decodes at full size.
            options.inSampleSize = Math.max(width, height) / itemHeight;
            options.inJustDecodeBounds = false;
            Bitmap orgBmp = BitmapFactory.decodeFile(httpUrl, options);
            if(orgBmp != null)
            {
                width = orgBmp.getWidth();
                height = orgBmp.getHeight();
                float scale;
                // Takes the larger of the two ratios so the scaled image covers the whole cell.
                // 1000 by 750 against 503 by 893 gives 0.503 and 1.19, so the scale is 1.19 and
                // the result is 1190 by 893.
                if((float)itemWidth / width > (float)itemHeight / height)
                {
                    scale = (float)itemWidth / width;
                }
                else
                {
                    scale = (float)itemHeight / height;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((itemWidth - width) / 2.0f, (itemHeight - height) / 2.0f);
                if ((orgBmp != null) && (matrix != null)) {
                    // createBitmap can return its source unchanged, so the source is recycled only
                    // when a different bitmap came back.
                    ret = Bitmap.createBitmap(orgBmp, 0, 0, width, height, matrix, true);
                    if ((orgBmp != null) && (!orgBmp.isRecycled()) && (ret != null)) {
                        if (!orgBmp.equals(ret)) {
                            orgBmp.recycle();
                        }
                    }
                }
                else if ((orgBmp != null) && (!orgBmp.isRecycled())) {
                    orgBmp.recycle();
                }
            }
        }
        else
        {
            AssetManager am = getContext().getAssets();
            InputStream is = null;
            // The asset branch follows the same sample-then-scale steps as the file branch. An
            // IOException from opening or reading the asset is printed, and the method returns
            // null.
            try {
                is = am.open(httpUrl);
                if(is != null)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    //获取这个图片的宽和高
                    BitmapFactory.decodeStream(is, null, options);
                    //读取尺寸后流已读完，重新打开再解码
                    is.close();
                    is = am.open(httpUrl);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // Same integer sample size as the file branch, computed from the bounds read
                    // on the first stream.
                    options.inSampleSize = Math.max(width, height) / itemHeight;
                    options.inJustDecodeBounds = false;
                    Bitmap orgBmp = BitmapFactory.decodeStream(is, null, options);
                    if(is != null)
                    {
                        is.close();
                    }
                    if(orgBmp != null)
                    {
                        width = orgBmp.getWidth();
                        height = orgBmp.getHeight();
                        float scale;
                        if((float)itemWidth / width > (float)itemHeight / height)
                        {
                            scale = (float)itemWidth / width;
                        }
                        else
                        {
                            scale = (float)itemHeight / height;
                        }
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate((itemWidth - width) / 2.0f, (itemHeight - height) / 2.0f);
                        if ((orgBmp != null) && (matrix != null)) {
                            ret = Bitmap.createBitmap(orgBmp, 0, 0, width, height, matrix, true);
                            if ((orgBmp != null) && (!orgBmp.isRecycled()) && (ret != null)) {
                                if (!orgBmp.equals(ret)) {
                                    orgBmp.recycle();
                                }
                            }
                        }
                        else if ((orgBmp != null) && (!orgBmp.isRecycled())) {
                            orgBmp.recycle();
                        }
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Hides the keyboard 100 ms later on the main thread, using this view's window token.
     */
    private void hideSoftInput() {
        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                }
            }, 100);
        }

    }


    /**
     * Consumes back only while the share page is visible. If the share page does not handle it, it
     * is paused, stopped, closed, removed and set to null. ApplyConstant.enabled and
     * AllSuits.lastIndex are reset on every call, so a later page does not restore this grid's
     * scroll.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.作品集_主页面_返回, getContext());
        boolean ret = false;
        if (sharePage != null) {
            if (sharePage.getVisibility() == View.VISIBLE) {
                ret = true;
                // imageLoader is used here without a null check, so it expects the page not to be
                // closed yet.
                imageLoader.resume();

                if (!sharePage.onBack()) {
                    sharePage.onPause();//释放分享页
                    sharePage.onStop();
                    sharePage.onClose();
                    sharePage.setVisibility(GONE);
                    removeView(sharePage);
                    sharePage = null;
                }
            }
        }

        ApplyConstant.enabled = false;
        AllSuits.lastIndex = -1;

        return ret;
    }

    @Override
    public boolean onStop() {
        // The lifecycle calls below forward to the share page only while it is visible, and each
        // returns false.
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onStop();
        }
        return false;
    }

    @Override
    public boolean onPause() {
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onPause();
        }
        return false;
    }

    @Override
    public boolean onDestroy() {
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onDestroy();
        }
        return false;
    }

    @Override
    public boolean onStart() {
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onStart();
        }
        return false;
    }

    /**
     * Hides the keyboard, forwards to a visible share page and resumes image loading. If the share
     * sheet is still up, it slides away, so the grid is uncovered when the page comes back.
     */
    @Override
    public boolean onResume() {
        hideSoftInput();
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onResume();
        }
        imageLoader.resume();

        if (sharePanel.getVisibility() == View.VISIBLE) {
            SlibTransAnimation.slideOutToBottom(sharePanel, 200L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    SlibTransAnimation.animateBackgroundColor(overlayLayout, -1275068416, 0, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayLayout.setVisibility(View.GONE);
                }
            });
        }

        return false;
    }

    /**
     * Forwards results to a visible share page and to shareManager's QQ-zone helper when there is
     * one.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        hideSoftInput();
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onActivityResult(requestCode, resultCode, data);
        }
        if (shareManager != null && shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onPageKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onPageKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Resources are released while the views still exist, because releaseResources detaches
     * bitmaps from them. Only then are the views removed and the EventBus subscription dropped.
     */
    @Override
    public void onClose() {
        ThirdStatistics.endPage(getContext(), "作品集首页");
        releaseResources();
        removeAllViews();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops image loading and the list thread, and marks the page released for the preload thread.
     * Each owned bitmap is detached from its view before recycling, so a later draw does not reach
     * a recycled bitmap. The UserInfoLoader listeners are set to null.
     */
    private void releaseResources() {
        if (loadingLayout != null) {
            loadingLayout.clearContainer();
            loadingLayout = null;
        }

        if (imageLoader != null) {
            imageLoader.pause();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }

        if (sharePage != null && sharePage.getVisibility() == View.VISIBLE) {
            sharePage.onClose();
        }

        if (loadThread != null) {
            // Both assignments make isLoadCancelled true for a thread that is still running, so it
            // returns at its next check.
            loadCancelled = true;
            loadThread.isInterrupted();
            loadThread = null;
        }

        if (headBitmap != null && !headBitmap.isRecycled()) {
            avatarImage.setImageDrawable(null);
            headBitmap.recycle();
            headBitmap = null;
        }

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverImage.setImageDrawable(null);
            coverBitmap.recycle();
            coverBitmap = null;
        }

        if (titleBarBitmap != null && !titleBarBitmap.isRecycled()) {
            titleBarBackground.setImageDrawable(null);
            titleBarBitmap.recycle();
            titleBarBitmap = null;
        }


        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            backgroundImage.setImageDrawable(null);
            bottomBitmap.recycle();
            bottomBitmap = null;
        }

        released = true;
        resetItemViews();

        if (UserInfoLoader.getInstance() != null) {
            UserInfoLoader.getInstance().setUserInfoListener((UserInfoLoader.UpdateUserInfoListener) null);
            UserInfoLoader.getInstance().setExtraUserInfoListener(null);
        }

    }

    @Override
    public void onRestore() {
        if (sharePage != null && sharePage.getVisibility() == VISIBLE) {
            sharePage.onRestore();
        }
    }




    /**
     * Sticky, main-thread subscriber. It refreshes the integral label from Configure once the
     * bottom bar exists, and the event's own content is not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {

        if (integralText != null) {
            if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
                integralText.setText("积分" + " " + Configure.getPocoIntegral());
            } else {
                integralText.setText("积分" + " ");
            }
        }
    }

    /**
     * Reacts only to CHANGE_UN_READ_MESSAGE_COUNT. It shows the badge with the current count, or
     * hides it when the count is zero.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoChangeEvent event) {
        if (event == UserInfoChangeEvent.CHANGE_UN_READ_MESSAGE_COUNT) {
            if (MessageManager.getUnReadCount() != 0) {
                if (messageDot.getVisibility() == View.INVISIBLE) {
                    messageDot.setVisibility(View.VISIBLE);
                }
                messageCountText.setText(String.valueOf(MessageManager.getUnReadCount()));
            } else {
                messageDot.setVisibility(View.INVISIBLE);
            }
        }
    }


}
