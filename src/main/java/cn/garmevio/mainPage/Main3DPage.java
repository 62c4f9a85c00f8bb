/*
 * Builds the app's home screen in code and keeps it current. The screen has a logo bar at the top,
 * a horizontal list of template thumbnails with ads mixed in, a row of page dots, and create,
 * plaza and profile buttons. setEffectPage is the refresh entry point: it takes pending suit and
 * ad updates from MainNetResourceManager, rebuilds items, resets the adapter and dots, checks
 * login, loads the avatar and may offer an unfinished draft. Scrolling drives selectDot, which
 * moves currentIndex and shows the "more" panel at the last item; the list's touch listener then
 * counts left swipes there to open more recommendations. initViews registers with EventBus, and
 * onClose must run to unregister and to recycle the dot bitmaps.
 */
package cn.garmevio.mainPage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.Message.MessageManager;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.AppMarket.AppMarketPage2;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.H5Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.MainNetResourceManager;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.jsonParse.MainAdBusyResource;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareBackListener;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.myShare.WelcomeLoginPage;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.PortfolioAndPlazaParse;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Data2StringUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.versionUp.VersionUpManager;
import cn.garmevio.widget.RoundedImageView;

import com.example.administrator.horizontallistview.AbsHorizontalListView;
import com.example.administrator.horizontallistview.AdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.garmevio.tianutils.ShareData;
/**
 * Plugs into the host's page lifecycle through IPage. Every lifecycle callback except onResume and
 * onClose does nothing and returns false. All sizes below are computed once, when the page is
 * built.
 */
public class Main3DPage extends RelativeLayout implements IPage {
    private final int topBarHeight = Utils.getRealPixel(100);
    private final int bottomBarHeight = Utils.getRealPixel(127);
    private final int spacing = Utils.getRealPixel(5);
    private final int smallSpacing = Utils.getRealPixel(8);
    /**
     * Field initializers read ShareData when the page is built, so the screen size must already be
     * set by then. The list takes all height left after the two bars and the small gap. For
     * example, a 1280-pixel screen with scaled bars of 100 and 127 and a gap of 8 gives 1045.
     */
    private final int listHeight = ShareData.screenHeight - topBarHeight - bottomBarHeight - smallSpacing;

    private Context context;

    private FrameLayout logoContainer;
    private ImageView logoView;
    private H3DListView listView;
    private RelativeLayout bottomLayout;
    private LinearLayout dotsLayout;
    private RelativeLayout createLayout;
    public ImageView createButton;
    private ImageView plazaButton;
    private RoundedImageView headButton;
    private FrameLayout headBadgeFrame;
    private ImageView headBadgeBg;
    private TextView headBadgeText;
    private ImageButton recommendButton;
    private RelativeLayout moreRecommendView;

    //停在最后一项时向左滑动的次数，-1 表示不在最后一项
    private static int lastItemSwipeCount = -1;

    private int topOffset = Utils.getRealPixel(60);

	private List<ImageView> dotViews = new ArrayList<ImageView>();
	private List<MainItemInfo> items = new ArrayList<MainItemInfo>();
	protected ImageLoader imageLoader;

	private final float ratio = 0.5622189f;			//表示图片宽高比
	private int galleryWidth = 0;					//画廊宽度
	private int itemWidth = 0;						//图片显示宽度
	/**
	 * Thumbnails fill the full list height, while their width comes from ratio in the constructor.
	 */
	private int itemHeight = listHeight;					//图片显示的高度
	private int itemSlotWidth = 0;					//item及间距宽度
	/**
	 * Left inset that centres one item on screen. It is also the width of the header and footer
	 * spacers, so the first and last items can scroll to the middle.
	 */
	private int centerOffset;
	private boolean dotsVisible = true;			//点的可见性
	public int dotNormalRes = R.drawable.main_dot_undo;
	public int dotSelectedRes = R.drawable.main_dot_do;
	public Bitmap dotNormalBitmap = null;
	public Bitmap dotSelectedBitmap = null;
	public int dotMargin = Utils.getRealPixel(2);		//点的间距
	/**
	 * Index into items of the centred entry. List positions are one higher because of the header
	 * spacer.
	 */
	public int currentIndex = 0;

	/**
	 * Geometry must be computed before initViews, because the header width, row size and centre
	 * offset depend on it. The dot bitmaps are decoded after initViews; refreshDots and selectDot
	 * use dotNormalRes and dotSelectedRes while those bitmaps are null or recycled.
	 */
	public Main3DPage(Context context) {
		super(context);

		this.context = context;

        // Item width follows the fixed aspect ratio. For example, listHeight 1045 minus spacing 5
        // gives 1040, and 1040 * 0.5622189 ≈ 584.7, which truncates to 584.
        galleryWidth = listHeight - spacing;
        itemWidth = (int)(galleryWidth * ratio);
        itemSlotWidth = itemWidth;
        // On a 720-pixel-wide screen with itemSlotWidth 584, the inset is (720 - 584) / 2 = 68.
        centerOffset = (ShareData.screenWidth - itemSlotWidth) / 2;

		initViews();
        dotNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_undo);
        dotSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_dot_do);

		//上传用户信息
		long t = System.currentTimeMillis();
		// The profile upload runs only for a logged-in user; the current time is sent as its last
		// argument.
		if(ShareManager.ensureQqLogin()) {
			TongJi.SensorsData.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(), Configure.getPocoLocation(), Configure.getPocoPhone(), Configure.getPocoExtra(), String.valueOf(t));
		}
	}

    /**
     * Layout-inflation constructor. It uses the same geometry but neither decodes the dot bitmaps
     * nor uploads the profile, so its dots are drawn from resource ids.
     */
    public Main3DPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        galleryWidth = listHeight - spacing;
        itemWidth = (int)(galleryWidth * ratio);
        itemSlotWidth = itemWidth;
        centerOffset = (ShareData.screenWidth - itemSlotWidth) / 2;

        initViews();
    }

    /**
     * Builds the whole view tree by hand. The numeric ids 11, 12, 1, 2 and 3 are set on views
     * before the RelativeLayout rules that point at them are used. The click, item-click and touch
     * listeners are fields initialized before the constructor body runs, so they are already
     * non-null here.
     */
    private void initViews() {
		TongJi.SensorsData.trackScreenView(R.string.主页面_已登录_随便看看, context);
		ThirdStatistics.startPage(getContext(), "首页");

		if(imageLoader == null) imageLoader = ImageLoader.getInstance();
		//已登录时拉取未读消息数
		if(ShareManager.ensureQqLogin()){
			MessageManager.fetchUnReadCount();
		}
		// Image loading stays paused and the memory cache starts empty until setEffectPage or
		// getView calls resume.
		imageLoader.pause();
		imageLoader.clearMemoryCache();
        // Options for list thumbnails: a half-transparent white fill while loading, on failure and
        // for an empty URI. RGB_565 uses half the memory of ARGB_8888, and the 100 ms delay keeps
        // quick flings from starting loads.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.argb(128, 255, 255, 255)))
                .showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)))
                .showImageForEmptyUri(new ColorDrawable(Color.argb(128, 255, 255, 255)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100)
                .build();

        setBackgroundResource(R.drawable.app_bg_main);

        //顶部logo布局
        RelativeLayout.LayoutParams logoContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        logoContainer = new FrameLayout(getContext());
        // The list below is positioned with BELOW 11, so this id must stay unique among this
        // page's children.
        logoContainer.setId(11);
        addView(logoContainer, logoContainerParams);

        //logo
        FrameLayout.LayoutParams logoViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoViewParams.gravity = Gravity.CENTER;
        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.main_logo);
        logoView.setOnClickListener(clickListener);
        logoView.setOnTouchListener(touchListener);
        logoContainer.addView(logoView, logoViewParams);

        // 精彩推荐按钮
        recommendButton = new ImageButton(getContext());
        FrameLayout.LayoutParams recommendViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recommendViewParams.gravity = Gravity.RIGHT | Gravity.TOP;
        recommendButton.setImages(R.drawable.recom_normal, R.drawable.recom_hover);
        recommendButton.setOnClickListener(clickListener);
        // The remote switch decides visibility first; the channel check below can still hide the
        // button.
        if(Configure.isRecommendSwitchOn()) {
            recommendButton.setVisibility(VISIBLE);
        }
        else {
            recommendButton.setVisibility(GONE);
        }
        // 如果渠道号后是r1， 则隐藏此入口
        String channel = Utils.getFlavorVersion(getContext());
        // The button is hidden when the channel contains "r1" and its last 'r' is among the last
        // two characters. For example, "abcr1" has 'r' at 3, and 3 + 3 > 5, so it is hidden. "r1x"
        // gives 0 + 3, which is not greater than 3, so it stays.
        if(!TextUtils.isEmpty(channel) && channel.contains("r1") && (channel.lastIndexOf("r") + 3) > channel.length()) {
            recommendButton.setVisibility(GONE);
        }
        logoContainer.addView(recommendButton, recommendViewParams);

        //中部画卷布局
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, listHeight + smallSpacing);
        listViewParams.addRule(BELOW, 11);

        listView = new H3DListView(getContext());
        listView.setId(12);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setBackgroundColor(0x00000000);
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setPadding(0, 0, 0, smallSpacing);
        listView.setHorizontalScrollBarEnabled(false);
        addView(listView, listViewParams);

        // Header and footer spacers are added as non-selectable, so they take no clicks. They
        // shift adapter index p to list position p + 1, which is why setEffectPage selects
        // currentIndex + 1 and onItemClick subtracts the header count.
        AbsHorizontalListView.LayoutParams listHeaderParams = new AbsHorizontalListView.LayoutParams(centerOffset, LayoutParams.MATCH_PARENT);
        View headerView = new View(getContext());
        headerView.setLayoutParams(listHeaderParams);

        View footerView = new View(getContext());
        footerView.setLayoutParams(listHeaderParams);
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

		// This is only the rounding left by the integer halving of centerOffset. A 720-pixel
		// screen with a 584 slot gives 68 * 2 + 584 - 720 = 0; a 585 slot gives 67 * 2 + 585 - 720
		// = -1.
		int offset = (centerOffset * 2 + itemSlotWidth) - ShareData.screenWidth;
        listView.setCenterOffset(offset);

        listView.setOnItemClickListener(itemClickListener);
        // The touch listener counts left swipes on the last item. The scroll listener pauses image
        // loading while moving and keeps the selected dot in step.
        listView.setOnTouchListener(new HorzontalListViewTouch());
        listView.setOnScrollListener(new HorizontalListViewPauseOnScrollListener(imageLoader, true, true));
        adapter = new HorizontalListAdapter();
        listView.setAdapter(adapter);

        //底部按钮布局
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight);
        // Id 12 is the list, so the bottom bar starts right under it.
        bottomParams.addRule(BELOW, 12);
        bottomLayout = new RelativeLayout(getContext());
        addView(bottomLayout, bottomParams);

        //点
        RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(CENTER_HORIZONTAL);
        dotsParams.topMargin = Utils.getRealPixel(16);
        dotsParams.bottomMargin = Utils.getRealPixel(20);

        dotsLayout = new LinearLayout(getContext());
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Id 1 anchors the button row below the dots through BELOW 1.
        dotsLayout.setId(1);
        bottomLayout.addView(dotsLayout, dotsParams);

        //三个按钮区
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(BELOW, 1);
        createLayout = new RelativeLayout(getContext());
        bottomLayout.addView(createLayout, childParams);

        //制作按钮
        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(CENTER_HORIZONTAL);
        childParams.addRule(ALIGN_PARENT_TOP);
        createButton = new ImageView(getContext());
        createButton.setImageResource(R.drawable.main_create_btn);
        // Id 2 lets the plaza and profile buttons sit to the left and right of the create button.
        createButton.setId(2);
        createButton.setOnClickListener(clickListener);
        createLayout.addView(createButton, childParams);

        //广场按钮
        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10-pixel padding is taken off the margin, so the visible gap between the icons stays
        // 45 scaled pixels.
        childParams.rightMargin = Utils.getRealPixel(45) - Utils.getRealPixel(10);
        childParams.addRule(CENTER_VERTICAL);
        childParams.addRule(LEFT_OF, 2);
        plazaButton = new ImageView(getContext());
        plazaButton.setImageResource(R.drawable.main_plazza_btn);
        plazaButton.setPadding(Utils.getRealPixel(10), Utils.getRealPixel(10), Utils.getRealPixel(10), Utils.getRealPixel(10));
        plazaButton.setOnClickListener(clickListener);
        createLayout.addView(plazaButton, childParams);

        //个人中心按钮（圆形）
        childParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(32) + Utils.getRealPixel(10) * 2, Utils.getRealPixel(32) + Utils.getRealPixel(10) * 2);
        childParams.leftMargin = Utils.getRealPixel(45) - Utils.getRealPixel(10);
        childParams.addRule(CENTER_VERTICAL);
        childParams.addRule(RIGHT_OF, 2);
        headButton = new RoundedImageView(getContext());
        // Id 3 is what the unread badge aligns its top-right corner to.
        headButton.setId(3);
        headButton.setOval(true);
        headButton.setBorderWidth(2.7f);
        headButton.setBorderColor(0x99ffffff);
        headButton.setScaleType(ImageView.ScaleType.FIT_XY);
        headButton.setImageResource(R.drawable.main_head_btn);
        headButton.setPadding(Utils.getRealPixel(10), Utils.getRealPixel(10), Utils.getRealPixel(10), Utils.getRealPixel(10));
        headButton.setOnClickListener(clickListener);
        headButton.setOnTouchListener(touchListener);
        createLayout.addView(headButton, childParams);

        //未读消息按钮
        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.topMargin = Utils.getRealPixel(8);
        childParams.addRule(ALIGN_RIGHT, 3);
        childParams.addRule(ALIGN_TOP, 3);
        headBadgeFrame = new FrameLayout(getContext());
        // The badge stays hidden until setEffectPage or onUserInfoChange finds a non-zero unread
        // count.
        headBadgeFrame.setVisibility(View.GONE);
        createLayout.addView(headBadgeFrame, childParams);
        //未读消息底图
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fparams.gravity = Gravity.CENTER;
        headBadgeBg = new ImageView(getContext());
        headBadgeBg.setImageResource(R.drawable.main_head_count_bg);
        headBadgeFrame.addView(headBadgeBg, fparams);
        //数字
        fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fparams.gravity = Gravity.CENTER;
        headBadgeText = new TextView(getContext());
        // Only a placeholder number; each path that shows the badge overwrites the text with the
        // real count.
        headBadgeText.setText("28");
        headBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        headBadgeText.setTextColor(0xffffffff);
        headBadgeFrame.addView(headBadgeText, fparams);

        // 更多推荐
        childParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childParams.addRule(CENTER_VERTICAL);
        childParams.addRule(ALIGN_PARENT_RIGHT);
        // The right margin scales with screen width: 5.22%, or about 37 pixels on a 720-pixel
        // screen.
        childParams.rightMargin = (int) (ShareData.screenWidth * 0.0522);
        moreRecommendView = new RelativeLayout(getContext());
        // INVISIBLE rather than GONE, because selectDot tests for exactly INVISIBLE before showing
        // it at the last item.
        moreRecommendView.setVisibility(View.INVISIBLE);
        moreRecommendView.setBackgroundResource(R.drawable.more_recommend);
        moreRecommendView.setOnClickListener(clickListener);
        moreRecommendView.setOnTouchListener(touchListener);
        // Added to the page root, not the bottom bar, so CENTER_VERTICAL centres it over the whole
        // screen height.
        addView(moreRecommendView, childParams);

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout inner = new LinearLayout(getContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        moreRecommendView.addView(inner, lparams);

        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.CENTER_HORIZONTAL;
        llparams.topMargin = Utils.getRealPixel(5);
        ImageView arrow = new ImageView(getContext());
        arrow.setBackgroundResource(R.drawable.more_recommend_arrow);
        inner.addView(arrow, llparams);

        llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llparams.gravity = Gravity.CENTER_HORIZONTAL;
        llparams.topMargin = Utils.getRealPixel(7);
        TextView tv = new TextView(getContext());
        tv.setText("左滑更多推荐");
        tv.setTextColor(0x99485649);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // A width of one em leaves room for about one character per line, so the label stacks
        // vertically.
        tv.setEms(1);
        inner.addView(tv, llparams);

        // Registration comes last so the badge views already exist. The subscriber is sticky, so
        // EventBus may deliver the latest unread-count event right away.
        EventBus.getDefault().register(this);
    }

	/**
	 * Main refresh, expected on each return to the home screen. A selectedIndex of 0 or less keeps
	 * the current currentIndex; a positive value moves the list there.
	 */
	public void setEffectPage(int selectedIndex){
		imageLoader.resume();
		//检查版本升级
		if(VersionUpManager.status != 5) {//检查新版本
			VersionUpManager versionUpManager = new VersionUpManager(getContext());
			versionUpManager.checkUpdate();
		}

		//提取资源更新
		if(MainNetResourceManager.peekInstance().isSuitsUpdated()) {
			ArrayList<OneSuitsTheme> themes = MainNetResourceManager.peekInstance().getThemeList();
			ArrayList<OneSuitsPackage> packages = MainNetResourceManager.peekInstance().getPackageList();
			if(themes != null && packages != null) {
				synchronized(AllSuits.themes) {
					AllSuits.themes = themes;
				}
				AllSuits.packages = packages;
				MainNetResourceManager.peekInstance().setThemeList(null);
				MainNetResourceManager.peekInstance().setPackageList(null);
				MainNetResourceManager.peekInstance().setSuitsUpdated(false);

                List<TemplatePreview> newPreviewList = TemplatePreviewUtils.loadNonAssertNewPreviews();
                TemplatePreviewUtils.syncPreviews(getContext(), newPreviewList, new ArrayList<>());
			}
		}

        // A ready ad bundle is moved into MainAdBusyResource and cleared from the manager;
        // otherwise a fresh fetch is requested. Either way, the cache read below may hold an older
        // bundle.
        if(MainNetResourceManager.peekInstance().isMainAdReady()) {
			MainAdBundle cache = MainNetResourceManager.peekInstance().getMainAdBundle();
			if(cache != null) {
				MainAdBusyResource.setCache(cache);
				MainNetResourceManager.peekInstance().setMainAdBundle(null);
				MainNetResourceManager.peekInstance().setMainAdReady(false);
			}
        }
        else{
            MainNetResourceManager.peekInstance().updateMainAd(true);
        }

        // A non-zero count shows the badge; a zero count leaves its visibility as it was.
        if(MessageManager.getUnReadCount() != 0){
            headBadgeText.setText(""+MessageManager.getUnReadCount());
            headBadgeFrame.setVisibility(View.VISIBLE);
        }

        MainAdBundle mainCache = MainAdBusyResource.getCache();
        //refreshListView

        List<MainItemInfo> list = new ArrayList<MainItemInfo>();
        if(AllSuits.packages != null)
        {
        	// Iterates a copy, so a later reassignment of AllSuits.packages cannot change the list
        	// mid-loop.
        	ArrayList<OneSuitsPackage> originalPackages = new ArrayList<OneSuitsPackage>(AllSuits.packages);
			if(originalPackages.size() > 0) {
				for(int i = 0; i < originalPackages.size(); i ++) {
					// Outside debug mode only the first 30 package indexes are examined. Hidden
					// packages use up indexes, so if 5 of them are hidden, 25 templates appear.
					if(i>=30 && !Configure.isDebugMode()){   //模板不显示超过30个
						break;
					}
					OneSuitsPackage op = originalPackages.get(i);
					if(op.isHidden()){
						continue;
					}

					MainItemInfo mainItemInfo = new MainItemInfo();
					String path = op.getThumbPath();
					String url = "";
					// Thumbnail paths become loadable URIs. http paths are kept as they are, paths
					// under app storage get FrescoUtils scheme 1, and any other path gets scheme 4
					// for assets. title holds this image URI, and imagePath only holds a label.
					if(path.startsWith("http")) {
						url = url + path;
					} else if (path.startsWith(Utils.getStoragePath())) {
						url = FrescoUtils.buildUri(1, path);  //sd 卡
					} else {
						url = FrescoUtils.buildUri(4, path);  //asset
					}

					mainItemInfo.type = MainItemInfo.TYPE_PAGE;
					mainItemInfo.title = url;
					mainItemInfo.url = op.getUrl();
					mainItemInfo.imagePath = "套装" + i;
					mainItemInfo.extra = op;

					list.add(mainItemInfo);

					// Each listed package reports its show-count URL on every refresh, not once
					// per session.
					if(!TextUtils.isEmpty(op.getShowCountUrl())) {
						TongJi.sendUrl(op.getShowCountUrl());
					}
				}
			}
        }

        // Ad slots hp1 to hp8 are interleaved with templates. With templates T0 to T4, hp1 goes to
        // 0, giving [A1, T0, ...]. hp2 goes to 1 + 1 = 2, giving [A1, T0, A2, T1, ...]. hp3 goes
        // to 2 + 2 = 4, so ads alternate with templates. A missing slot, or one without a picture,
        // is skipped and does not change podCount.
        if(mainCache != null && mainCache.adDataMap != null && !mainCache.adDataMap.isEmpty()) {
			// hp1-hp8
			HashMap<String, AdData> adDataMap = mainCache.adDataMap;

			int pageSize = list.size();
        	//插入首页广告
			int podCount = 0, position;
			for(int i = 0; i < 8; i++) {
				String key = "hp" + (i + 1);
				if(adDataMap.containsKey(key)) {
					AdData adData = adDataMap.get(key);
					if(adData == null || TextUtils.isEmpty(adData.getPic())) {
						continue;
					}

					StatisticsMonitor.sendShowMonitor(adData.getShow_monitor());

					MainItemInfo mainItemInfo = new MainItemInfo();
					mainItemInfo.type = MainItemInfo.TYPE_WEB;
					mainItemInfo.title = adData.getPic();
					mainItemInfo.url = adData.getUrl();
					mainItemInfo.imagePath = "广告" + (i + 1);
					mainItemInfo.extra = adData;

					long startTime = adData.begin_time;
					long endTime = adData.end_time;
					Data2StringUtils.getTimeSpan(System.currentTimeMillis(), endTime);

					// podCount counts ads already inserted, so each slot lands after its share of
					// templates. A target past the end of the list simply appends.
					position = i + podCount;
					if(position >= pageSize) {
						list.add(mainItemInfo);
					}
					else {
					    // With isHidePreItem, the ad replaces the entry just before its slot
					    // instead of pushing it right. From [A1, T0, T1] with hp2, position 2
					    // becomes 1, T0 is removed and A2 goes there. On the first slot nothing
					    // precedes it, so it is placed at the front.
					    if(adData.isHidePreItem()) {
					        if(i == 0) {
                                podCount++;
                                position = 0;
                            } else {
                                position = position - 1;
                                list.remove(position);
                            }
                        }
                        else {
                            podCount++;
                        }
                        list.add(position, mainItemInfo);
					}
					pageSize = list.size();
				}
			}
        }



		// Outside debug mode the list is cut to 20 entries from the tail, so ads appended at the
		// end are the first to go.
		if(Configure.isDebugMode()){
			items = list;
		}else{
			//条目最多为20个，
			if(list.size() > 20){
				for(int m = list.size() - 1; m >= 20; m --){
					list.remove(m);
				}
			}
			items = list;
		}
		adapter.notifyDataSetChanged();

        if(selectedIndex > 0) {
            currentIndex = selectedIndex;
        }
		// The +1 skips the header spacer view.
		listView.setSelection(currentIndex + 1);

		// The dots must be rebuilt after items changes, because selectDot indexes dotsLayout
		// children by item index.
		refreshDots();

		//检查登录状态
		UserInfoLoader.getInstance().updateCategory();
		// While Constant.debugEnabled is true and nobody is logged in, the welcome login page
		// opens and the flag is cleared, so it opens only once. Later calls pass (false, true),
		// which returns false with no popup.
		if(checkLogin(Constant.debugEnabled, !Constant.debugEnabled)) {
            UserInfoManager.portfolios = PortfolioAndPlazaParse.loadPortfolios(getContext(), Configure.getPocoUid());

            // The avatar is first decoded from ImageLoader's cache file at button size. If that
            // yields nothing, loadHeadImage is called with the URL as both arguments, which skips
            // its disk-cache removal.
            String icon = null;
            if(!TextUtils.isEmpty(Configure.getPocoHeadIcon())){
                String httpToFilePath = ImageLoaderConfig.getCachePath(Configure.getPocoHeadIcon());
                icon = httpToFilePath;
            }else{
                icon = null;
            }
            boolean isCache = false;
            if(!TextUtils.isEmpty(icon)){
                int outImageSize = Utils.getRealPixel(32) + Utils.getRealPixel(10) * 2;
                Bitmap bmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), icon, outImageSize, outImageSize);
                if(bmp != null && !bmp.isRecycled()){
                    isCache = true;
                    headButton.setImageBitmap(bmp);
                }else{
                    isCache = false;
                }
            }
            if(!isCache){
                loadHeadImage(Configure.getPocoHeadIcon(), Configure.getPocoHeadIcon());
            }
		}

        // Asks for the next package and theme update; its result is picked up by the
        // isSuitsUpdated branch on a later refresh.
        if(MainNetResourceManager.peekInstance() != null) {
            MainNetResourceManager.peekInstance().updatePkgAndTheme(false);
        }

        // The draft offer appears only on a repeat launch of the same app version. On a first run
        // or a version change, the temporary H5 and draft folders are deleted instead.
        if(!Configure.isFirstRun() && (Utils.getAppVersion(getContext()).equals(Configure.appVer))){
			showDraftDialog();
        } else {
	        String tmpPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5";
	        File cacheH5Dir = new File(tmpPath);
	        if(cacheH5Dir.exists() && cacheH5Dir.listFiles().length > 0){
	        	FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
	        }
			FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox");
        }

	}

	/**
	 * 草稿箱加载逻辑
	 */
    public void showDraftDialog() {
		String tmpPath = Utils.getStoragePath()+"/PocoJanePlus/appdata/TempDraftBox";

		File draftBox = new File(tmpPath);

		List<String> names = new ArrayList<>();
		if(draftBox.exists() && draftBox.listFiles().length > 0){
			if(draftBox.listFiles()[0].listFiles().length > 1){
				for (int i = 0; i < draftBox.listFiles()[0].listFiles().length; i++) {
					String name = draftBox.listFiles()[0].listFiles()[i].getName();
					names.add(name);
				}

				if(names.contains("DraftBox") && names.contains("HtmlData") && names.contains("ResImg")){
					new UIAlertViewDialog(getContext())
							.setMessage("您上一次编辑的作品尚未完成，\n是否继续编辑？")
							.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							H5Constant.debugMode = false;
							String tmpPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5";
							File cacheH5Dir = new File(tmpPath);
							if (cacheH5Dir.exists() && cacheH5Dir.listFiles().length > 0) {
								FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
								FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
								H5DraftBoxUtils.loadH5DraftBoxes();
							}
							FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox");
						}
					}).setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							//进入草稿箱
							MainActivity.activity.closePopPages();
							H5Constant.debugMode = true;

							String clickPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5";
							File clickCacheH5Dir = new File(clickPath);
							if (clickCacheH5Dir.exists() && clickCacheH5Dir.listFiles().length > 0) {
								H5DraftBoxUtils.loadTempDraftBoxes();
								if (AllPageBeans.allPages.size() > 0) {
									AllPageBeans.currentIndex = 0;
								}
								AllSuits.initialized = true;

								MainActivity.activity.showH5AddPage(false);
							} else {
								H5DraftBoxUtils.loadTempDraftBoxes();
								if (AllPageBeans.allPages.size() > 0) {
									AllPageBeans.currentIndex = 0;
								}
								AllSuits.initialized = true;

								MainActivity.activity.showH5AddPage(false);
							}
						}
					}).setCancelable(false).create().show();
				}
			}
		}
	}

	/**
	 * Rebuilds one unselected dot per item. There are no dots for zero or one item, or when
	 * dotsVisible is false. No dot is selected here; the first onScroll call after layout
	 * highlights one through selectDot.
	 */
	private void refreshDots(){
		if(dotsLayout != null){
			dotsLayout.removeAllViews();
		}

		if(!dotsVisible){
			return;
		}

		if(items != null && items.size() <= 1){
			return;
		}

		int count = items.size();
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.leftMargin = dotMargin;
		lparams.rightMargin = dotMargin;
		for(int i = 0; i < count; i ++){
			ImageView view = new ImageView(getContext());
			if(dotNormalBitmap == null || dotNormalBitmap.isRecycled()){
				view.setImageResource(dotNormalRes);
			}else{
				view.setImageBitmap(dotNormalBitmap);
			}
			dotsLayout.addView(view, lparams);
		}
	}

	/**
	 * Clears the dot at the old currentIndex and highlights the new one. Indexes past the dot
	 * count are ignored, and an entry that is not an ImageView is skipped.
	 */
	private void selectDot(int index){
		int lastIndex = currentIndex;
		//取消选中状态
		if(dotsVisible && (items == null || items.size() > 1)){
			if(lastIndex < dotsLayout.getChildCount()){
				View itemView = dotsLayout.getChildAt(lastIndex);
				if(itemView instanceof ImageView){
					ImageView view = (ImageView) itemView;
					if(dotNormalBitmap == null || dotNormalBitmap.isRecycled()){
						view.setImageResource(dotNormalRes);
					}else{
						view.setImageBitmap(dotNormalBitmap);
					}
				}
			}

			if(index < dotsLayout.getChildCount()){
				View itemView = dotsLayout.getChildAt(index);
				if(itemView instanceof ImageView){
					ImageView view = (ImageView) itemView;
					if(dotSelectedBitmap == null || dotSelectedBitmap.isRecycled()){
						view.setImageResource(dotSelectedRes);
					}else{
						view.setImageBitmap(dotSelectedBitmap);
					}
				}
			}

			currentIndex = index;
			// The visibility checks make the panel and counter react only when the focus enters or
			// leaves the last item, not on every scroll frame.
			if (moreRecommendView != null) {
				if (currentIndex == items.size() - 1) {
					if (moreRecommendView.getVisibility() == View.INVISIBLE) {
						moreRecommendView.setVisibility(View.VISIBLE);
						atLastItem = true;
						// Reaching the end by a fling starts the count at 0, so the next left
						// swipe makes it 1 and can open the page. Reaching it while dragging
						// leaves -1; that finger's release raises it only to 0, so one more swipe
						// is needed.
						if (!touching && lastItemSwipeCount == -1) {
							lastItemSwipeCount = 0;
						}
					}
				} else {
					if (moreRecommendView.getVisibility() == View.VISIBLE) {
						moreRecommendView.setVisibility(View.INVISIBLE);
						atLastItem = false;
						lastItemSwipeCount = -1;
					}
				}
			}
		}
	}

	/**
	 * Every branch except recommendButton first stores currentIndex with saveScreenBackground.
	 * Most also save a screenshot to screenBg.img or hand a scaled capture to the next page.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
        {
            if(v == createButton)
            {
				TongJi.SensorsData.trackClick(R.string.首页_主页面_点击制作H5, context);

                Bitmap bmp = Utils.captureViewScaled(Main3DPage.this, 1.0f / 6);
                String bg_path =  "/PocoJanePlus/appdata/screenBg.img";  //截图保存路径
                // The save path is split into a directory and a base name.
                // "/PocoJanePlus/appdata/screenBg.img" gives "/PocoJanePlus/appdata/" and "screenBg",
                // and saveBitmap appends ".img" again.
                String dir = bg_path.substring(0, bg_path.lastIndexOf("/") + 1);
                String fileName = bg_path.substring(bg_path.lastIndexOf("/") + 1, bg_path.lastIndexOf("."));
                h5Utils.saveBitmap(Utils.getStoragePath() + dir, fileName, bmp, Bitmap.CompressFormat.JPEG, ".img");
                saveScreenBackground();

				// Setting -1 clears any previous page choice before the default themes load. A
				// negative result from loadDefaultThemes means nothing is applied and the editor
				// does not open.
				AllPageBeans.currentIndex = -1;
                int i = h5SuitsUtils.loadDefaultThemes(getContext(), false, null, true);
                if( i >= 0 ) {
                    ApplyConstant.widthIndex = 0;
                    // Starts from the first unit of the loaded theme and its suit, with the width
                    // index reset to 0 and no default suit.
                    AllSuits.suit = AllSuits.packageThemes.get(i).SuitsThemeUnitArray.get(0).suit;
                    AllSuits.defaultSuit = null;
                    h5SuitsUtils.applySuitByTemplate();

					MainActivity.activity.showH5AddPage(false);
                }
            }
            else if(v == plazaButton)
            {
                //广场
                saveScreenBackground();
                //存储背景图
                Bitmap bmp = Utils.captureView(Main3DPage.this);
                String bg_path =  "/PocoJanePlus/appdata/screenBg.img";  //截图保存路径
                String dir = bg_path.substring(0, bg_path.lastIndexOf("/") + 1);
                String fileName = bg_path.substring(bg_path.lastIndexOf("/") + 1, bg_path.lastIndexOf("."));
                h5Utils.saveBitmap(Utils.getStoragePath() + dir, fileName, bmp, Bitmap.CompressFormat.JPEG, ".img");


                // The full-size capture goes to disk; the page itself receives a one-sixth-scale
                // copy tinted with the two colour values.
                bmp = Utils.tintBitmap(Utils.captureViewScaled(Main3DPage.this, 1.0f / 6), 0xff7f9382, 0x8f7f9382);
                MainActivity.activity.showPlazaPage(0, bmp);
            }
            else if(v == headButton)
            {
                //进入个人中心
                if(checkLogin(false, false))
                {
                    // Runs only when already logged in; otherwise checkLogin(false, false) opens
                    // the normal login page instead.
                    Bitmap bmp = Utils.captureViewScaled(Main3DPage.this, 1.0f / 6);
                    String bg_path =  "/PocoJanePlus/appdata/screenBg.img";  //截图保存路径
                    String dir = bg_path.substring(0, bg_path.lastIndexOf("/") + 1);
                    String fileName = bg_path.substring(bg_path.lastIndexOf("/") + 1, bg_path.lastIndexOf("."));
                    h5Utils.saveBitmap(Utils.getStoragePath() + dir, fileName, bmp, Bitmap.CompressFormat.JPEG, ".img");
                    saveScreenBackground();
                    MainActivity.activity.showPortfolioPage();
                }
            }
            else if(v == logoView){
				TongJi.SensorsData.trackClick(R.string.首页_主页面_打开logo设置, context);

				saveScreenBackground();
				MainActivity.activity.setAboutScreenBitmap(Utils.captureViewScaled(Main3DPage.this, 1.0f / 6));
            } else if(v == recommendButton) {
                MainActivity.activity.showPopPage(new AppMarketPage2(getContext()));
                TongJi.trackEvent("精彩推荐界面");
				TongJi.SensorsData.trackClick(R.string.首页_主页面_打开精彩推荐, context);
            } else if(v == moreRecommendView) {
                showMoreRecommend();
				TongJi.SensorsData.trackClick(R.string.首页_主页面_打开更多推荐, context);

                TongJi.trackEvent("首页----更多推荐");
            }
		}
	};

	/**
	 * Reached both from the panel click and from the swipe in HorzontalListViewTouch. currentIndex
	 * is saved before the screen is captured.
	 */
	public void showMoreRecommend() {
		saveScreenBackground();

		Bitmap bmp = Utils.captureView(Main3DPage.this);

		String bg_path =  "/PocoJanePlus/appdata/screenBg.img";  //截图保存路径
		String dir = bg_path.substring(0, bg_path.lastIndexOf("/") + 1);
		String fileName = bg_path.substring(bg_path.lastIndexOf("/") + 1, bg_path.lastIndexOf("."));
		h5Utils.saveBitmap(Utils.getStoragePath() + dir, fileName, bmp, Bitmap.CompressFormat.JPEG, ".img");

		bmp = Utils.tintBitmap(Utils.captureViewScaled(Main3DPage.this, 1.0f / 6), 0xff7f9382, 0x8f7f9382);
		MainActivity.activity.showSuitSquarePage(0, bmp);
	}

    /**
     * Puts currentIndex into slot 0 of the activity's page arguments for page 0, creating a
     * one-element array when none exists yet.
     */
    private void saveScreenBackground() {
        Object[] out = MainActivity.activity.getPageArgs(0);
        if(out == null) {
            out = new Object[1];
        }
        out[0] = currentIndex;
        MainActivity.activity.putPageArgs(0, out);
    }

	/**
	 * Nothing opens without a network; only a toast is shown. An item reacts only after its
	 * thumbnail has finished loading.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!NetWorkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showToast(getContext(), "无网络连接");
			}else{
				// Converts the list position to an item index. The header spacer gives -1 and is
				// ignored.
				int itemPosition = position - listView.getHeaderViewsCount();
				if (itemPosition == -1) {
					return;
				}
				MainItemInfo info = items.get(itemPosition);
				if(info != null) {
					if (info.type == MainItemInfo.TYPE_PAGE) {
						if(info.extra instanceof OneSuitsPackage && view instanceof MainItemView) {
							MainItemView itemView = (MainItemView) view;
							if(itemView.itemImage != null && itemView.itemImage.isLoaded()) {

								String itemImagePath = info.title;
								if(itemImagePath.startsWith("asset:///")) {
									itemImagePath = "assets://" + itemImagePath.substring(itemImagePath.indexOf(":") + 4);
								}

								File file = imageLoader.getDiskCache().get(itemImagePath);
								// A thumbnail already on disk is passed on as a local-file URI
								// (scheme 1); otherwise the preview receives the original
								// thumbnail URI.
								Uri uri = file != null ? Uri.parse(FrescoUtils.buildUriWithContext(getContext(), 1, file.getAbsolutePath())) : Uri.parse(info.title);
								OneSuitsPackage op = (OneSuitsPackage) info.extra;
								TongJi.logEvent(op.getStatId());
								if(!TextUtils.isEmpty(op.getClickCountUrl())) {
									TongJi.sendUrl(op.getClickCountUrl());
								}

								Bitmap bmp = Utils.captureView(Main3DPage.this);
								String bg_path =  "/PocoJanePlus/appdata/screenBg.img";  //截图保存路径
								String dir = bg_path.substring(0, bg_path.lastIndexOf("/") + 1);
								String fileName = bg_path.substring(bg_path.lastIndexOf("/") + 1, bg_path.lastIndexOf("."));
								h5Utils.saveBitmap(Utils.getStoragePath() + dir, fileName, bmp, Bitmap.CompressFormat.JPEG, ".img");

								saveScreenBackground();
								MainActivity.activity.showH5SuitPreview(op, info.url, uri, 1);
							}
						}
					} else if(info.type == MainItemInfo.TYPE_WEB  && view instanceof MainItemView) {

						if(info.extra instanceof AdData && view instanceof MainItemView) {
							MainItemView itemView = (MainItemView) view;
							if(itemView.itemImage != null && itemView.itemImage.isLoaded()) {
								AdData adData = (AdData) info.extra;
								String adBanner = adData.getAdBanner();
								if (adBanner != null) {
									if (adBanner.startsWith("http://")) {
										if(NetWorkUtils.isNetworkAvailable(getContext())){
											TongJi.sendUrl(adBanner);
										}
									} else {
										TongJi.logEvent(adBanner);
									}
								}
								// 广告点击量统计
								StatisticsMonitor.sendClickMonitor(adData.getClick_monitor());

								// Ad URLs that contain the marker host open in an in-app browser
								// page; all others go to an external browser through ACTION_VIEW.
								// Both routes grant the WatchAD points. The toast shows only when
								// no browser is available.
								if (adData.url.contains("vendor.example")) {
									BrowserPage pageView = new BrowserPage(getContext());
									pageView.loadContent(Utils.captureActivityBitmap((Activity)getContext()), PhoneTools.formatUrl(adData.url));
									MainActivity.activity.showPopPage(pageView);

									Log.d("UserIntegralManager", "onItemClick: 看广告(内跳)触发积分行为 -> adData.url=" + adData.url);
									UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.WatchAD, "YOUR_APP_ID", adData.url);
								}
								else if(Utils.isBrowserAvailable(getContext())){
									Uri uri = Uri.parse(PhoneTools.formatUrl(info.url));
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									getContext().startActivity(it);
									Log.d("UserIntegralManager", "onItemClick: 看广告(外跳)触发积分行为 -> adData.url=" + adData.url);
									UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.WatchAD, "YOUR_APP_ID", adData.url);
								}
								else{
									Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			}
		}
	};

	private HorizontalListAdapter adapter;
    /**
     * Row views are created at itemSlotWidth by itemHeight only when none is recycled; a reused
     * view keeps its existing size.
     */
    class HorizontalListAdapter extends BaseAdapter {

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
			MainItemInfo info = items.get(position);
			MainItemView childView = null;
		 	if(convertView == null){
		 		childView = new MainItemView(getContext());
		 		childView.setLayoutParams(new AbsHorizontalListView.LayoutParams(itemSlotWidth, itemHeight));
		 	}else{
		 		childView = (MainItemView) convertView;
		 	}

		 	if(info != null) {
		 		childView.setItemInfo(info, position);
		 		// Image loading restarts only when this row's stored URL differs from the item's
		 		// title, so a row recycled for the same item is not reloaded. The stored value is
		 		// the unconverted title, matching what the comparison reads.
		 		if(FrescoUtils.isValueChanged(childView.itemImage.getImageUrl(), info.title)) {
		 			if(imageLoader != null) imageLoader.resume();

					String itemImagePath = info.title;
					if(itemImagePath.startsWith("asset:///")) {
						itemImagePath = "assets://" + itemImagePath.substring(itemImagePath.indexOf(":") + 4);
					}
		 			imageLoader.displayImage(itemImagePath, childView.itemImage, displayOptions, childView.itemImage.getLoadingListener());
		 			childView.itemImage.setImageUrl(info.title);
		 		}
		 	}
			return childView;
		}
	}

	/**
	 * The state numbers follow the list convention in the case comments: 0 is idle, 1 is a finger
	 * drag and 2 is a fling. scrolling is set to true only during a finger drag, and the swipe
	 * check requires it.
	 */
	class HorizontalListViewPauseOnScrollListener implements AbsHorizontalListView.OnScrollListener {

		private final boolean pauseOnScroll;
		private final boolean pauseOnFling;
		private ImageLoader imageLoader;
		/**
		 * @param imageLoader ImageLoader instance for controlling
		 * @param pauseOnScroll Whether {@link ImageLoader#pause()} should be called during scrolling
		 * @param pauseOnFling Whether {@link ImageLoader#pause()} should be called during fling
		 */
		public HorizontalListViewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			this.pauseOnScroll = pauseOnScroll;
			this.pauseOnFling = pauseOnFling;
			this.imageLoader = imageLoader;
		}

		@Override
		public void onScrollStateChanged(AbsHorizontalListView view, int scrollState) {
			switch (scrollState) {
			case 0: //静止
				if(imageLoader != null) {
					imageLoader.resume();
					scrolling = false;
				}
				break;
			case 1: //手指拖动
				if (pauseOnScroll && imageLoader != null) {
					imageLoader.pause();
					scrolling = true;
				}
				break;
			case 2: //惯性滑动
				if (pauseOnFling && imageLoader != null) {
					imageLoader.pause();
					scrolling = false;
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The -1 removes the header spacer. With list positions 2, 3 and 4 visible, 2 + 3 / 2
			// - 1 = 2, so the middle view, list position 3, is item 2. Results below 0, such as
			// when only the header and one item show, are clamped to 0.
			int selectedIndex = firstVisibleItem + (visibleItemCount / 2) - 1;
			if(selectedIndex < 0){
				selectedIndex = 0;
			}
			selectDot(selectedIndex);
        }
    }

	/**
	 * Returns true only for a logged-in user and never waits for a login. skipLogin opens the
	 * welcome login page and hides this page until that page reports back. Otherwise the normal
	 * login page opens unless biggerTitleLogin is set. Both pages share loginListener.
	 */
	public boolean checkLogin(boolean skipLogin, boolean biggerTitleLogin) {
		boolean is_login = false;
		if (ShareManager.ensureQqLogin()) {
			is_login = true;
		} else {
			if (skipLogin) {
				Constant.debugEnabled = false;
				//这里在首页弹出一个登录框
				setVisibility(View.INVISIBLE);
				WelcomeLoginPage login = new WelcomeLoginPage(this.getContext());
				login.setOnShareBackListener(new OnShareBackListener() {
					@Override
					public void onBack() {
						setVisibility(View.VISIBLE);
					}
				});
				login.setOnLoginListener(loginListener);
				MainActivity.activity.showTaggedPopPage(login, WelcomeLoginPage.class.getSimpleName());
			} else if (!biggerTitleLogin) {
				TongJi.SensorsData.trackScreenView(R.string.首页_主页面_登录, context);

				//弹出普通login页面
				HomeLoginPage login = new HomeLoginPage(this.getContext());
				login.setOnLoginListener(loginListener);
				MainActivity.activity.showTaggedPopPage(login, HomeLoginPage.class.getSimpleName());
			}
		}
		return is_login;
	}

	/**
	 * The avatar reloads when UserInfoLoader reports an update. onClose removes this listener so
	 * it cannot outlive the page.
	 */
	private void getAllUserInfos() {

		String uid = Configure.getPocoUid();
		String token = Configure.getPocoAccessToken();

		if (UserInfoLoader.getInstance() != null) {
			UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {

				@Override
				public void onUserInfoUpdated(String uid, String headImage) {
					loadHeadImage(uid, headImage);
				}
			});
			UserInfoLoader.getInstance().updateUserInfo(uid, token);
		}

	}

    DisplayImageOptions displayOptions;

	/**
	 * The default head drawable covers loading, failure and an empty URI. When uid is non-empty
	 * and differs from the image URL, the disk-cache entry keyed by uid is removed first.
	 * setEffectPage passes the URL twice, so it never removes anything.
	 */
	public void loadHeadImage(String uid, String headImage) {

		 DisplayImageOptions options = new DisplayImageOptions.Builder()
         .showImageOnLoading(getContext().getResources().getDrawable(R.drawable.main_head_btn))
         .showImageOnFail(getContext().getResources().getDrawable(R.drawable.main_head_btn))
         .showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.main_head_btn))
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .considerExifParams(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();

		 if(imageLoader != null) {
			 imageLoader.resume();
			 if(!TextUtils.isEmpty(uid) && !uid.equalsIgnoreCase(headImage)) {
					 imageLoader.getDiscCache().remove(uid);
			 }
			 imageLoader.displayImage(headImage, headButton, options, new SimpleImageLoadingListener() {
				 @Override
				 public void onLoadingStarted(String imageUri, View view) {
					 super.onLoadingStarted(imageUri, view);
				 }

				 @Override
				 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					 super.onLoadingFailed(imageUri, view, failReason);
				 }

				 @Override
				 public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					 super.onLoadingComplete(imageUri, view, bmp);
				 }

				 @Override
				 public void onLoadingCancelled(String imageUri, View view) {
					 super.onLoadingCancelled(imageUri, view);
				 }
			 });
		 }
	}

	/**
	 * Runs on the main thread and reacts only to the unread-count event. A zero count hides just
	 * the number; the badge background keeps its current visibility.
	 */
	@Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
	public void onUserInfoChange(UserInfoChangeEvent event) {

		if(event == UserInfoChangeEvent.CHANGE_UN_READ_MESSAGE_COUNT){
			if(MessageManager.getUnReadCount() != 0){
				headBadgeFrame.setVisibility(View.VISIBLE);
				if(headBadgeText.getVisibility() == View.INVISIBLE){
					headBadgeText.setVisibility(View.VISIBLE);
				}
				headBadgeText.setText(String.valueOf(MessageManager.getUnReadCount()));
			}else{
				//设置隐藏
				headBadgeText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns false, as do onStop, onPause, onDestroy, onStart, onActivityResult and both key
	 * callbacks below.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onResume() {
		if(!ShareManager.ensureQqLogin()){
			// Clearing the bitmap before setting the resource drops any avatar bitmap loaded
			// earlier.
			headButton.setImageBitmap(null);
			headButton.setImageResource(R.drawable.main_head_btn);
		}
		//上传用户信息
		long t = System.currentTimeMillis();
		if(ShareManager.ensureQqLogin()) {
			TongJi.SensorsData.trackUserProfile(Configure.getPocoUid(), Configure.getPocoSex(), Configure.getPocoBirthday(), Configure.getPocoLocation(), Configure.getPocoPhone(), Configure.getPocoExtra(), String.valueOf(t));
		}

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

	/**
	 * Ends the page: removes the user-info listener, pauses and clears image memory, and recycles
	 * the dot bitmaps, which makes later dot updates fall back to resource ids. It then
	 * unregisters from EventBus, pairing with the registration in initViews.
	 */
	@Override
	public void onClose() {
		if (UserInfoLoader.getInstance() != null) {
			//清除Listener：
			UserInfoLoader.getInstance().setUserInfoListener(null);
		}

		imageLoader.pause();
		imageLoader.clearMemoryCache();
        if(dotSelectedBitmap != null && !dotSelectedBitmap.isRecycled()) {
            dotSelectedBitmap.recycle();
        }
        if(dotNormalBitmap != null && !dotNormalBitmap.isRecycled()) {
            dotNormalBitmap.recycle();
        }

		ThirdStatistics.endPage(getContext(), "首页");

		TongJi.SensorsData.trackClick(R.string.首页_主页面_退出APP, context);

        EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRestore() {
	}

    /**
     * Set to false after the first swipe-triggered opening and never reset, so the swipe opens
     * more recommendations at most once per page instance.
     */
    private boolean allowMoreRecommend = true;

    private boolean atLastItem = false;
    private boolean touching = false;
    private boolean scrolling = false;
	class HorzontalListViewTouch implements OnTouchListener{
        float downX;
        float downY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
                downX = event.getX();
                downY = event.getY();
                touching = true;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
                // A positive value means the finger ended left of where it started, which is a
                // left swipe.
                float x = downX - event.getX();
                touching = false;
                if (x > 0 && currentIndex == items.size() - 1 && atLastItem) {
                    lastItemSwipeCount++;
                    // Opening needs a swipe longer than 20% of the screen width, for example 144
                    // pixels on a 720-pixel screen. The list must also be in a finger drag, and
                    // this must be at least the first counted swipe at the end.
                    if (x > ShareData.screenWidth * 0.2f && scrolling && lastItemSwipeCount >= 1 && allowMoreRecommend) {
                        allowMoreRecommend = false;
						showMoreRecommend();
                    }
                } else {
                    // A rightward swipe, or a release away from the last item while still flagged
                    // there, resets the count to 0.
                    if(atLastItem) {
                        lastItemSwipeCount = 0;
                    }
                }
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			}
			// Returns false so the list still gets the event and scrolls normally.
			return false;
		}
	}

    /**
     * Dims the touched view to half opacity on press and restores it on release. Returning false
     * lets the click listener still fire.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == headButton) {
                        headButton.setAlpha(0.5f);
                    } else if (v == logoView) {
                        logoView.setAlpha(0.5f);
                    } else if (v == moreRecommendView) {
                        moreRecommendView.setAlpha(0.5f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v == headButton) {
                        headButton.setAlpha(1.0f);
                    } else if (v == logoView) {
                        logoView.setAlpha(1.0f);
                    } else if (v == moreRecommendView) {
                        moreRecommendView.setAlpha(1.0f);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * After a login from either login page, this reloads the user info and the portfolio list for
     * the new uid.
     */
    private OnShareLoginListener loginListener = new AbsOnLoginListener(getContext()) {
        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();

            getAllUserInfos();
            UserInfoManager.portfolios = PortfolioAndPlazaParse.loadPortfolios(getContext(), Configure.getPocoUid());
        }
    };
}
