/*
 * Runs the H5 editor's main screen as an IPage view: a left list of page thumbnails framed by
 * head, add and tail rows, a right list of suit icons that pick animation sets and music, a bottom
 * bar for sort, preview and music, and a top bar for back and save. The constructors only prepare
 * image loading; setData must follow, restoring draft state, filling pageItems and suitItems, then
 * creating adapters, views and tips in that order. State is shared through static holders such as
 * AllPageBeans.current, DraftBoxDatas.drafts, AllSuits and ApplyConstant. Delete and copy keep
 * rows, page beans and drafts aligned, then save every draft.
 */
package cn.garmevio.pageH5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.H5Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.WriteHtml52;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.http.okhttpdownload.core.DownloadManager;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;
import cn.garmevio.httpService.DownloaderFactory;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.myShare.AbsOnLoginListener;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.LoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.savePage.SavePage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.LockObject;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.Suit;
import cn.garmevio.suits.SuitOneTemplate;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.suits.SuitsThemeUnit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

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

/**
 * Lives in MainActivity's page stack through IPage. Its lifecycle callbacks stop music on pause,
 * release the background bitmap and the suit rows on destroy or close, and let onBack decide
 * whether the page may leave. Nothing is visible until setData has run.
 */
public class h5AddPage2 extends RelativeLayout implements IPage {

    /**
     * Set by listViewAdapter.getView to the row view it has just bound, so it holds whichever row
     * was bound last; setData's posted runnable clicks that row's image. It is public and is
     * replaced on every bind.
     */
    public AddPageIconItem currentIconItem;
    /**
     * Likewise the suit row view that listViewSuitAdapter.getView bound last.
     */
    private AddPageSuitIconItem currentSuitItem;
    /**
     * Tinted copy of the saved screen background, decoded at a quarter of the screen size and
     * drawn behind the left pane. It stays null when the file is missing or decoding fails, and
     * releaseResources recycles and clears it.
     */
    private Bitmap backgroundBitmap;
    /**
     * When true, setData clicks the last bound page row once the list has laid out, then clears
     * the flag.
     */
    private boolean autoClickFirst;

    /**
     * Loads suit icons with displayOptions. ImageLoader.getInstance returns the library's single
     * instance, so this field and imageLoader are the same object, and pausing or clearing one
     * affects both lists.
     */
    private ImageLoader iconImageLoader;
    private DisplayImageOptions displayOptions;

    private RelativeLayout leftLayout;
    private RelativeLayout listContainer;
    private RelativeLayout rightLayout;
    private ListView pageListView;
    private ListView suitListView;

    private listViewAdapter pageAdapter;
    private listViewSuitAdapter suitAdapter;

    /**
     * Rows of the page list, in order: one TYPE_EMPTY head row, the image rows, a TYPE_ADD row
     * while there are fewer than maxPageCount pages, and one TYPE_LOADING tail row. Image row r
     * maps to page r - offset - 1 of AllPageBeans.current.pages, where offset is 1 when no page is
     * locked and a default cover row fills row 1.
     */
    private ArrayList<AddPageItemInfo> pageItems;
    /**
     * Rows of the suit list: a placeholder at row 0, one row per non-null theme of
     * AllSuits.packageThemes, then a bottom row. Row r normally stands for theme r - 1, which is
     * why the suit listeners subtract one from the position.
     */
    private ArrayList<AddPageSuitItemInfo> suitItems;

    private RelativeLayout topBar;
    private ImageViewX backButton;
    private ImageViewX saveButton;
    private TextView testLabel;

    private RelativeLayout playContainer;
    private ImageViewX playVideoBg;
    private ImageViewX playBg;
    private ImageViewX musicLeftBg;
    private ImageViewX musicRightBg;
    private ImageButton musicButton;
    private ImageButton playButton;
    private ImageButton sortButton;

    private ImageButton windTip;
    private ImageButton innerPageTip;
    private ImageButton effectTip;
    private ImageButton orderTip;
    private ImageButton playTip;

    private Vibrator vibrator;

    /**
     * Returned by onBack. It starts true and turns false once the user confirms leaving or when
     * there is no page to lose.
     */
    public boolean canExit = true;

    private boolean isInitialized = false;

    /**
     * Mirror of AllPageBeans.current.pages.size(), refreshed by setData, delete and copy; it is -1
     * only before setData. Almost every enable and visibility choice reads it, so it has to be
     * updated right after the page list changes.
     */
    private int pageCount = -1;
    /**
     * Upper bound on pages: at this count the add row is dropped, copying is refused and the plus
     * button shows a toast.
     */
    private int maxPageCount = 20;
    private StyleBean styleBean;
    private int topBarHeight = 0;
    /**
     * Row count that ended at the last scroll callback, that is first visible position plus
     * visible count. The row at lastVisibleIndex - 1 is the one currently dimmed; -1 means no row
     * has been dimmed yet.
     */
    private int lastVisibleIndex = -1;
    /**
     * The only player for suit and draft music. playMusic creates it when it is null, and
     * releasePlayer sets it back to null when that same object is released.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Images of the draft being reopened, built by loadDraftTemplate and handed to the puzzles
     * page.
     */
    private RotationImg[] rotationImgs;

    /**
     * True after the user deselects a suit. While true, onResume and the music button do not start
     * music again; selecting a suit sets it back to false.
     */
    private boolean userPickedMusic = false;
    private ImageLoader imageLoader;

    /**
     * Set by a long press that highlights a row. onScroll clears every highlight once the first
     * child has moved more than a tenth of the screen height away from savedScrollTop, its top at
     * the moment of the long press.
     */
    private boolean isDragging = false;
    private int savedScrollTop;

    /**
     * Filled by prepareDraft: previews usable for the reopened draft, drafts whose template
     * preview could not be found, and previews still marked as needing a download. Each call to
     * prepareDraft clears all three first.
     */
    private List<TemplatePreview> draftPreviews = new ArrayList<TemplatePreview>();
    private ArrayList<DraftBoxDatas.draftdata> invalidDrafts = new ArrayList<>();
    private List<TemplatePreview> needDownloadPreviews = new ArrayList<TemplatePreview>();

    private Context context;
    private String logTag = getClass().getName();

    /**
     * Only this constructor records page statistics. None of the three constructors builds views,
     * so setData has to be called before the page is shown.
     */
    public h5AddPage2(Context context) {
        super(context);
        this.context = context;
        ThirdStatistics.startPage(getContext(), "创建作品");
        initImageLoader();
        TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_主页面, this.context);
    }

    public h5AddPage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initImageLoader();
    }

    public h5AddPage2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initImageLoader();
    }

    /**
     * The memory cache is cleared only while iconImageLoader is still null, that is once per
     * instance. The options show a half-transparent white drawable while loading, on failure and
     * for an empty URI, cache in memory and on disk, and decode as RGB_565, two bytes a pixel
     * instead of four.
     */
    private void initImageLoader() {
        if(iconImageLoader == null){
            iconImageLoader = ImageLoader.getInstance();
            iconImageLoader.clearMemoryCache();
        }

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageOnFail(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                .showImageForEmptyUri(new ColorDrawable(Color.argb(0x80, 0xff, 0xff, 0xff)))
                        // 设置缓存选项
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                        // 设置图片解码信息
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Entry point after construction. It decides from AllPageBeans.currentIndex whether a saved
     * draft is being reopened, moves that draft into the working state on first entry, counts the
     * pages, builds both row lists, creates the adapters and views, shows tips and may click the
     * first row. A second call would add a second set of views to this layout.
     */
    public void setData(boolean autoClickFirst)
    {
        this.autoClickFirst = autoClickFirst;
        H5Constant.jsLoaded = true;
        imageLoader = ImageLoader.getInstance();
        Bitmap tempBmp = null;

        // The background is decoded at a quarter of the screen in each direction, for example 270
        // by 480 on a 1080 by 1920 screen, and only kept after tinting.
        if(new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img").exists())
        {
            tempBmp = BitmapFactoryUtils.decodeFitBitmap(getContext(),Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth / 4, ShareData.screenHeight / 4);
        }

        if (tempBmp != null && !tempBmp.isRecycled()) {
            backgroundBitmap = Utils.tintBitmap(tempBmp, 0xff7f9382, 0x807f9382);
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A draft is being reopened when AllPageBeans.currentIndex points at a saved entry, any
        // value above -1. The result is stored in DraftBoxDatas.isFromDraft, which later steps
        // here and other pages read.
        boolean useExistingDraft = false;
        useExistingDraft = AllPageBeans.currentIndex > -1;
        DraftBoxDatas.isFromDraft = useExistingDraft;

        useExistingDraft = DraftBoxDatas.isFromDraft;

        // Runs only on the first entry, while the working page list is still empty; when the user
        // comes back from editing one page, current already holds pages and is kept. The saved
        // entry is deep-copied so edits leave it untouched until saving, and its drafts are copied
        // into DraftBoxDatas.drafts.
        if (useExistingDraft && AllPageBeans.current.pages.size() == 0)
        {
            AllPageBean tempDB;
            tempDB = AllPageBeans.allPages.get(AllPageBeans.currentIndex);
            AllPageBeans.current = AllPageBean.deepCopy(AllPageBeans.allPages.get(AllPageBeans.currentIndex));
            DraftBoxDatas.drafts = DraftBoxDatas.copyDraftList(DraftBoxDatas.pageDrafts.get(AllPageBeans.currentIndex));

            try {
                String htmlPath = AllPageBeans.current.htmlName;
                // Swaps the first TempDraftBox in the path for H5DraftBox, so a htmlName of
                // ".../TempDraftBox/x" gives ".../H5DraftBox/x"; htmlPath and replacePath both
                // hold that result.
                String replacePath = htmlPath = FileUtils.replaceFirstOccurrence(htmlPath, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
                File file = new File(htmlPath);
                // Outside debug mode the saved folder is copied twice: into temp/tempH5 as the
                // backup that onBack copies back into H5DraftBox when the user leaves without
                // saving, and into TempDraftBox as the working copy. The saved folder is then
                // deleted. Any exception only prints its stack trace.
                FileUtils.createFile(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5", !H5Constant.debugMode);
                if (!H5Constant.debugMode) {
                    FileUtils.copyDirectory(file.getPath(), Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5/" + file.getName());
                }
                FileUtils.createFile(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox", !H5Constant.debugMode);

                if (!H5Constant.debugMode) {
                    FileUtils.copyDirectory(file.getPath(), Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/" + file.getName());
                }
                FileUtils.deleteByPath(replacePath);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A stored package suit becomes AllSuits.defaultSuit; if its theme id matches one in
            // AllSuits.themes, the default themes for that id are loaded. With no file or no match
            // the plain defaults are loaded instead.
            String packageDraftPath = AllPageBeans.current.htmlName + "/suitData/suitpackagedraft.json";//路径
            boolean toDefaultPackageTheme = false;
            if (new File(packageDraftPath).exists()) {
                AllSuits.defaultSuit = null;
                AllSuits.defaultSuit = H5DraftBoxUtils.loadSuit(packageDraftPath);
                String id = AllSuits.defaultSuit.themeId;

                for (int i = 0; i < AllSuits.themes.size(); i++) {
                    if (AllSuits.themes.get(i).getThemeId().equals(id)) {
                        toDefaultPackageTheme = true;
                        h5SuitsUtils.loadDefaultThemes(getContext(), true, id, true);
                        break;
                    }
                }
            }
            if (!toDefaultPackageTheme) {
                h5SuitsUtils.loadDefaultThemes(getContext(), false, null, true);
            }
            // A stored suit restores AllSuits.suit, which buildPageList uses to mark the selected
            // suit row and to start its music.
            String suitDraftPath = AllPageBeans.current.htmlName + "/suitData/suitdraft.json";
            if (new File(suitDraftPath).exists()) {
                AllSuits.suit = null;
                AllSuits.suit= H5DraftBoxUtils.loadSuit(suitDraftPath);
                String   id = AllSuits.suit.themeId;
            }
        }

        pageCount = AllPageBeans.current.pages.size();

        // Unless ApplyConstant.enabled, both ApplyConstant paths follow the current suit's theme
        // id. A reopened draft that has a default suit then overrides savePath with the default
        // suit's theme id.
        if (!ApplyConstant.enabled) {
            if (AllSuits.suit != null) {
                ApplyConstant.savePath = AllSuits.suit.themeId;
                ApplyConstant.tempPath = AllSuits.suit.themeId;
            }
        }

        if (DraftBoxDatas.isFromDraft && AllSuits.defaultSuit != null) {
            ApplyConstant.savePath = AllSuits.defaultSuit.themeId;
        }
        // The order matters: the adapters read the lists built here, initViews attaches the
        // adapters, and updateTipVisibility touches tip views that only initViews creates, so
        // calling it earlier would fail on null views.
        buildPageList();
        pageAdapter = new listViewAdapter(getContext());
        suitAdapter = new listViewSuitAdapter(getContext());
        initViews();
        updateTipVisibility();
        // Posting with no delay lets the list lay out first, so currentIconItem is a bound row
        // when the runnable runs. If no row has been bound by then, nothing is clicked and
        // autoClickFirst stays true.
        if (this.autoClickFirst) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentIconItem != null &&
                            currentIconItem.imageView != null &&
                            currentIconItem.imageContainer != null) {
                        currentIconItem.imageView.performClick();
                        h5AddPage2.this.autoClickFirst = false;
                    }
                }
            }, 0);
        }
    }

    /**
     * Shows onboarding tips; this method only shows them. Each tip needs its Configure flag and a
     * state condition, and the Qipao flags chain them: the inner-page tip is cleared by the plus
     * button, which queues the effect tip; the music button consumes that and may show the order
     * tip; the sort button consumes the order tip and queues the play tip, which the play button
     * consumes.
     */
    private void updateTipVisibility() {
        // The cover tip appears while there is no page, the inner-page tip when exactly one page,
        // the cover, exists.
        if (pageCount < 1 && Configure.isShowFengMianTip()) {
            windTip.setVisibility(VISIBLE);
        }
        if (pageCount == 1 && Configure.isShowNeiYeTip()) {
            Qipao.innerPageTipShowing = true;
            innerPageTip.setVisibility(VISIBLE);
        }
        if (Configure.isShowEffTip() && Qipao.effectTipPending) {
            Qipao.effectTipPending = false;
            effectTip.setVisibility(VISIBLE);
        }
        if (Configure.isShowPlayTip() && Qipao.playTipPending) {
            playTip.setVisibility(VISIBLE);
        }
        if (Configure.isShowOrderTip() && Qipao.sortEnabled) {
            Qipao.orderTipShowing = true;
            orderTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebuilds both row lists from AllPageBeans.current, pageCount and AllSuits. With two pages
     * and none locked the page rows are [head, default cover with index -1 and disabled, page 0,
     * page 1, add, tail]; with the first page locked, [head, page 0, page 1, add, tail]; with no
     * page, [head, disabled empty image, disabled add, tail]. Building suit rows may also start
     * the current suit's music.
     */
    private void buildPageList()
    {
        pageItems = new ArrayList<AddPageItemInfo>();

        AddPageItemInfo blankItem = new AddPageItemInfo();
        blankItem.setType(AddPageItemInfo.TYPE_EMPTY);

        pageItems.add(blankItem);

        if (pageCount < 1) {
            AddPageItemInfo emptyItem = new AddPageItemInfo();
            emptyItem.setType(AddPageItemInfo.TYPE_IMAGE);
            emptyItem.setEnabled(false);
            emptyItem.setPosition(emptyItem.deleteType);
            pageItems.add(emptyItem);
        } else {
            // Any locked page counts as the cover. Without one, offset adds a loop pass for the
            // default cover row, so pass k + 1 shows page k with index k; with a locked page, pass
            // k is page k. Pass 0 gets deleteType as its position and every later pass copyType.
            boolean lockedExist = false;
            for (int i = 0; i < pageCount; i++) {
                if (AllPageBeans.current.pages.get(i).isLocked)
                    lockedExist = true;
            }
            // 没有封面时首项为默认封面
            int offset = lockedExist ? 0 : 1;
            for (int i = 0; i < pageCount + offset; i++) {
                AddPageItemInfo imageItem = new AddPageItemInfo();
                imageItem.setType(AddPageItemInfo.TYPE_IMAGE);
                if (i == 0) {
                    imageItem.setPosition(imageItem.deleteType);
                } else {
                    imageItem.setPosition(imageItem.copyType);
                }
                if (lockedExist) {
                    imageItem.setIndex(i);
                    imageItem.setEnabled(true);
                    imageItem.setPath("file://" + AllPageBeans.current.pages.get(i).bgNetPath);
                } else {
                    imageItem.setIndex(i - 1);
                    if (i == 0) {
                        imageItem.setPath("file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img");
                        imageItem.setEnabled(false);
                    } else {
                        imageItem.setPath("file://" + AllPageBeans.current.pages.get(i - 1).bgNetPath);
                        imageItem.setEnabled(true);
                    }
                }
                pageItems.add(imageItem);
            }
        }
        // At 20 pages the add row is left out; with no page it is added but disabled, because a
        // cover has to come first.
        if (pageCount < maxPageCount) {
            AddPageItemInfo addItem = new AddPageItemInfo();
            addItem.setType(AddPageItemInfo.TYPE_ADD);
            addItem.addDisabled = pageCount < 1;
            pageItems.add(addItem);
        }
        // The tail row always closes the list; delete and copy rely on this and treat the
        // second-to-last row as the add row.
        AddPageItemInfo spaceItem = new AddPageItemInfo();
        spaceItem.setType(AddPageItemInfo.TYPE_LOADING);
        pageItems.add(spaceItem);

        suitItems = new ArrayList<AddPageSuitItemInfo>();

        // The placeholder head row keeps each suit row number one above its theme index.
        final AddPageSuitItemInfo firstSuitItem = new AddPageSuitItemInfo();
        firstSuitItem.setPosition(AddPageSuitItemInfo.STATUS_NORMAL);
        suitItems.add(firstSuitItem);

        if (AllSuits.packageThemes != null) {
            for (int i = 0; i < AllSuits.packageThemes.size(); i++) {
                AddPageSuitItemInfo addSuitItem = new AddPageSuitItemInfo();
                OneSuitsTheme theme = AllSuits.packageThemes.get(i);

                if (theme != null) {
                    // Themes that need no download keep a thumbnail path relative to
                    // SuitsConstant.suitDir. Web URLs pass through; paths under the storage root
                    // and all other paths are wrapped by FrescoUtils.buildUri with different
                    // kinds. The result goes into desc, which the suit adapter loads as the icon.
                    String iconUrl = theme.getThemeThumbImagePath();
                    if (!theme.isNeedDownLoad()) {
                        iconUrl = SuitsConstant.suitDir + iconUrl;
                    }

                    String displayUrl;
                    if (iconUrl.startsWith("http")) {
                        displayUrl = "" + iconUrl;
                    } else {
                        if (iconUrl.startsWith(Utils.getStoragePath())) {
                            displayUrl = FrescoUtils.buildUri(1, iconUrl);
                        } else {
                            displayUrl = FrescoUtils.buildUri(4, iconUrl);
                        }

                    }
                    // With ApplyConstant.enabled the first theme shows
                    // ApplyConstant.sourceMusicIcon instead of its thumbnail.
                    if (i == 0 && ApplyConstant.enabled) {
                        displayUrl = ApplyConstant.sourceMusicIcon;
                    }
                    addSuitItem.desc = displayUrl;
                    addSuitItem.setIconUrl(theme.getThemeName());
                    addSuitItem.setSuitName(theme.getStatisticsTag());

                    // A downloadable theme needs a download when its folder under appdata/suits is
                    // empty or missing, when it lists no units, or when the first unit whose json
                    // file is missing is not apply.json; the scan stops at that first missing
                    // file. Example: units a.json and apply.json with only a.json on disk give
                    // needDown false.
                    if (theme.isNeedDownLoad()) {
                        boolean needDown = false;
                        String themeDir = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + theme.getThemeId();

                        if (FileUtils.hasContent(themeDir)) {
                            ArrayList<SuitsThemeUnit> units = theme.SuitsThemeUnitArray;
                            if (units != null && units.size() > 0) {
                                for (int z = 0; z < units.size(); z++) {
                                    String jsonName = units.get(z).getThemeUnitJsonName();
                                    if (!FileUtils.existsOnSdCard(themeDir + File.separator + jsonName)) {
                                        if (jsonName.equals("apply.json")) {
                                            needDown = false;
                                        } else {
                                            needDown = true;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                needDown = true;
                            }
                        } else {
                            needDown = true;
                        }

                        // Rows still waiting for a download carry their own copy of the theme's
                        // lock data.
                        if (needDown) {
                            if (theme.lockObject != null) {
                                LockObject lockObj = new LockObject();
                                lockObj.lockState = theme.lockObject.lockState;
                                lockObj.lockKey = theme.lockObject.lockKey;
                                lockObj.lockText = theme.lockObject.lockText;
                                lockObj.lockImage = theme.lockObject.lockImage;
                                addSuitItem.lockObject = lockObj;
                            }

                            // A running or past download task, found by theme id, decides the row
                            // state: the branch logged as failed shows STATUS_DOWNLOADED, the one
                            // logged as finished keeps the default, and any other status gets a UI
                            // listener for row suitItems.size(), the row this item takes when
                            // added below, plus STATUS_UPDATE. With no task the row shows
                            // STATUS_DOWNLOADED.
                            DownloadSample sample = DownloadManager.getInstance().findSample(theme.getThemeId());

                            if (sample != null) {
                                if (sample.getDownloadingInfo().getStatus() == 2) {
                                    PLog.logVerbose("EEEEEE", "下载失败" + theme.getThemeId());
                                    addSuitItem.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADED);
                                } else if (sample.getDownloadingInfo().getStatus() == 3) {
                                    PLog.logVerbose("EEEEEE", "下载成功" + theme.getThemeId());
                                } else {
                                    PLog.logVerbose("EEEEEE", "正在下载" + theme.getThemeId());
                                    sample.addLoadingListener(new ThemeUIDownloaderLoadingListener(suitItems.size()));
                                    addSuitItem.setPosition(AddPageSuitItemInfo.STATUS_UPDATE);
                                }
                            } else {
                                addSuitItem.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADED);
                            }

                        } else {
                            // Themes whose files are present get STATUS_DOWNLOADING; built-in
                            // themes get the same below.
                            addSuitItem.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADING);

                            // If this theme is the current suit, its row is marked selected only
                            // when the page set has a background script, hidden as a plain icon,
                            // and recorded in selectedSuitIndex as the row it is about to occupy.
                            // With ApplyConstant.enabled this happens only for the first theme
                            // with sizeIndex 0, or a later theme with a non-zero sizeIndex.
                            if (AllSuits.suit != null && AllSuits.suit.themeId.equals(theme.getThemeId())) {
                                if (ApplyConstant.enabled) {
                                    if (suitItems.size() == 1 && ApplyConstant.sizeIndex == 0) {
                                        addSuitItem.setSelected(AllPageBeans.current.bgJsPath != null);
                                        addSuitItem.setVisible(false);
                                        selectedSuitIndex = 1;
                                    } else if (suitItems.size() != 1 && ApplyConstant.sizeIndex != 0) {
                                        addSuitItem.setSelected(AllPageBeans.current.bgJsPath != null);
                                        addSuitItem.setVisible(false);
                                        selectedSuitIndex = suitItems.size();
                                    }
                                } else {
                                    addSuitItem.setSelected(AllPageBeans.current.bgJsPath != null);
                                    addSuitItem.setVisible(false);
                                    selectedSuitIndex = suitItems.size();
                                }

                                if (DraftBoxDatas.isFromDraft) {
                                    String srtBgMusicPath = AllPageBeans.current.bgName;
                                    if (srtBgMusicPath.contains("file:///android_asset/")) {
                                        String fileName = srtBgMusicPath.substring(("file:///android_asset/").length(), srtBgMusicPath.length());
                                        AssetManager assetManager = getContext().getAssets();
                                        AssetFileDescriptor assetFd = null;
                                        try {
                                            assetFd = assetManager.openFd(fileName);
                                            playMusic(null, assetFd, true);
                                        } catch (IOException e) {
                                        }
                                    } else {
                                        if (srtBgMusicPath.contains("file://")) {
                                            srtBgMusicPath = srtBgMusicPath.substring(("file://").length(), srtBgMusicPath.length());
                                        }
                                        playMusic(srtBgMusicPath, null, false);
                                    }

                                } else {
                                    if (pageCount > 0) {
                                        String srtBgMusicPath = AllPageBeans.current.bgName;
                                        if (srtBgMusicPath.contains("file:///android_asset/")) {
                                            String fileName = srtBgMusicPath.substring(("file:///android_asset/").length(), srtBgMusicPath.length());
                                            AssetManager assetManager = getContext().getAssets();
                                            AssetFileDescriptor assetFd = null;
                                            try {
                                                assetFd = assetManager.openFd(fileName);
                                                playMusic(null, assetFd, true);
                                            } catch (IOException e) {
                                            }
                                        } else {
                                            if (srtBgMusicPath.contains("file://")) {
                                                srtBgMusicPath = srtBgMusicPath.substring(("file://").length(), srtBgMusicPath.length());
                                            }
                                            playMusic(srtBgMusicPath, null, false);
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        addSuitItem.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADING);
                        if (AllSuits.suit != null && AllSuits.suit.themeId.equals(theme.getThemeId())) {

                            // Same selection and music steps as for downloaded themes above,
                            // except that bgName is checked for null before it is read.
                            boolean selected = AllPageBeans.current.bgJsPath != null;
                            if (ApplyConstant.enabled) {
                                if (suitItems.size() == 1 && ApplyConstant.sizeIndex == 0) {
                                    addSuitItem.setSelected(selected);
                                    addSuitItem.setVisible(false);
                                    selectedSuitIndex = 1;
                                } else if (suitItems.size() != 1 && ApplyConstant.sizeIndex != 0) {
                                    addSuitItem.setSelected(selected);
                                    addSuitItem.setVisible(false);
                                    selectedSuitIndex = suitItems.size();
                                }
                            } else {
                                addSuitItem.setSelected(selected);
                                addSuitItem.setVisible(false);
                                selectedSuitIndex = suitItems.size();
                            }

                            if (DraftBoxDatas.isFromDraft) {

                                String srtBgMusicPath = AllPageBeans.current.bgName;
                                if (srtBgMusicPath != null) {
                                    if (srtBgMusicPath.contains("file:///android_asset/")) {
                                        String fileName = srtBgMusicPath.substring(("file:///android_asset/").length(), srtBgMusicPath.length());
                                        AssetManager assetManager = getContext().getAssets();
                                        AssetFileDescriptor assetFd = null;
                                        try {
                                            assetFd = assetManager.openFd(fileName);
                                            playMusic(null, assetFd, true);
                                        } catch (IOException e) {
                                        }
                                    } else {
                                        if (srtBgMusicPath.contains("file://")) {
                                            srtBgMusicPath = srtBgMusicPath.substring(("file://").length(), srtBgMusicPath.length());
                                        }
                                        playMusic(srtBgMusicPath, null, false);
                                    }
                                }
                            } else {
                                if (pageCount > 0) {
                                    String srtBgMusicPath = AllPageBeans.current.bgName;
                                    if (srtBgMusicPath != null) {
                                        if (srtBgMusicPath.contains("file:///android_asset/")) {
                                            String fileName = srtBgMusicPath.substring(("file:///android_asset/").length(), srtBgMusicPath.length());
                                            AssetManager assetManager = getContext().getAssets();
                                            AssetFileDescriptor assetFd = null;
                                            try {
                                                assetFd = assetManager.openFd(fileName);
                                                playMusic(null, assetFd, true);
                                            } catch (IOException e) {
                                            }
                                        } else {
                                            if (srtBgMusicPath.contains("file://")) {
                                                srtBgMusicPath = srtBgMusicPath.substring(("file://").length(), srtBgMusicPath.length());
                                            }
                                            playMusic(srtBgMusicPath, null, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The theme id is kept as the row's resource path.
                    addSuitItem.setResPath(theme.getThemeId());
                    suitItems.add(addSuitItem);
                }
            }
        }

        // The bottom row closes the suit list; the suit adapter draws it with showBottomState.
        AddPageSuitItemInfo spaceSuitItem = new AddPageSuitItemInfo();
        spaceSuitItem.setPosition(AddPageSuitItemInfo.STATUS_PAUSED);
        suitItems.add(spaceSuitItem);

        // Undoes the pause that row clicks, preview, save and sort apply before leaving for
        // another page.
        imageLoader.resume();
    }

    /**
     * Builds the view tree. leftLayout fills the page and holds the page pane, 71.4% of the width
     * at the left, and the suit pane, 28.6% at the right; on a 1080-pixel screen that is 771 and
     * 308 pixels. The tip buttons are added to this view last, so they draw above both lists.
     * pageAdapter and suitAdapter must already exist.
     */
    private void initViews()
    {
        topBarHeight = Utils.getRealPixel(74);
        LayoutParams rootLayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftLayout = new RelativeLayout(getContext());
        this.addView(leftLayout, rootLayParams);
        LayoutParams containerLayParams = new LayoutParams((int) (ShareData.screenWidth * 0.714), -1);
        containerLayParams.addRule(ALIGN_PARENT_LEFT);

        listContainer = new RelativeLayout(getContext());
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            leftLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), backgroundBitmap));
        } else {
            leftLayout.setBackgroundColor(0xffc7d9c9);
        }
        listContainer.setBackgroundColor(0xffc7d9c9);
        // clickListener has no branch for listContainer, so a tap on the pane's background does
        // nothing else.
        listContainer.setOnClickListener(clickListener);
        leftLayout.addView(listContainer, containerLayParams);

        LayoutParams pageListViewParams = new LayoutParams((int) (ShareData.screenWidth * 0.714), -1);
        pageListView = new ListView(getContext());
        pageListView.setCacheColorHint(0x00000000);
        pageListView.setDividerHeight(0);
        pageListView.setOverScrollMode(OVER_SCROLL_NEVER);
        pageListView.setSelector(R.drawable.listview_selector);
        pageListView.setVerticalScrollBarEnabled(false);
        pageListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pageListView.setAdapter(pageAdapter);

        // Both flags are true, so image loading pauses during touch scrolls and flings; the
        // listener also saves the scroll offset and dims rows.
        pageListView.setOnScrollListener(new ListViewPauseOnScrollListener(imageLoader,
                true, true));
        listContainer.addView(pageListView, pageListViewParams);

        topBar = new RelativeLayout(getContext());
        LayoutParams topBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        topBarParams.addRule(ALIGN_PARENT_LEFT);
        topBarParams.addRule(ALIGN_PARENT_TOP);
        topBar.setLayoutParams(topBarParams);
        listContainer.addView(topBar);
        backButton = new ImageViewX(getContext());
        backButton.setImageResource(R.drawable.top_bar_back);

        LayoutParams backBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backBtnParams.addRule(ALIGN_PARENT_LEFT);
        backBtnParams.leftMargin = Utils.getRealPixel(10);
        backBtnParams.topMargin = Utils.getRealPixel(3);
        backButton.setLayoutParams(backBtnParams);
        topBar.addView(backButton);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);

        testLabel = new TextView(getContext());
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_IN_PARENT);
        testLabel.setText("");
        testLabel.setTextColor(0xffff0000);
        topBar.addView(testLabel, labelParams);

        saveButton = new ImageViewX(getContext());
        saveButton.setId(101);
        saveButton.setImageResource(R.drawable.top_bar_save);
        LayoutParams saveBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveBtnParams.addRule(ALIGN_PARENT_RIGHT);
        saveButton.setLayoutParams(saveBtnParams);
        saveButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
        topBar.addView(saveButton);
        saveButton.setOnClickListener(clickListener);
        saveButton.setOnTouchListener(touchListener);


        // The bottom bar is 54.82% of the width by 15.456% of the height, centred at the bottom of
        // the page pane. playBg gets id 11 so the music and sort controls can be placed RIGHT_OF
        // and LEFT_OF it, each with a margin of 8.7% of the width.
        playContainer = new RelativeLayout(getContext());
        LayoutParams playCntParams = new LayoutParams((int) (ShareData.screenWidth * 0.5482), (int) (ShareData.screenHeight * 0.15456));
        playCntParams.addRule(ALIGN_PARENT_BOTTOM);
        playCntParams.addRule(CENTER_HORIZONTAL);
        playContainer.setLayoutParams(playCntParams);
        listContainer.addView(playContainer);

        playVideoBg = new ImageViewX(getContext());
        playVideoBg.setImageResource(R.drawable.play_video_bg);
        LayoutParams playVideoBgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playVideoBgParams.addRule(CENTER_IN_PARENT);
        playVideoBg.setLayoutParams(playVideoBgParams);
        playContainer.addView(playVideoBg);

        playBg = new ImageViewX(getContext());
        playBg.setId(11);
        playBg.setImageResource(R.drawable.play_bg);
        LayoutParams playBgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playBgParams.addRule(CENTER_IN_PARENT);
        playBg.setLayoutParams(playBgParams);
        playContainer.addView(playBg);

        musicLeftBg = new ImageViewX(getContext());
        musicLeftBg.setImageResource(R.drawable.music_bg);
        LayoutParams musicLeftBgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        musicLeftBgParams.addRule(LEFT_OF, 11);
        musicLeftBgParams.rightMargin = (int) Math.ceil(ShareData.screenWidth * 0.087);
        musicLeftBgParams.addRule(CENTER_VERTICAL);
        musicLeftBg.setLayoutParams(musicLeftBgParams);
        playContainer.addView(musicLeftBg);

        musicRightBg = new ImageViewX(getContext());
        musicRightBg.setImageResource(R.drawable.music_bg);
        LayoutParams musicRightBgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        musicRightBgParams.addRule(RIGHT_OF, 11);
        musicRightBgParams.addRule(CENTER_VERTICAL);
        musicRightBgParams.leftMargin = (int) Math.ceil(ShareData.screenWidth * 0.087);
        musicRightBg.setLayoutParams(musicRightBgParams);
        playContainer.addView(musicRightBg);

        musicButton = new ImageButton(getContext());
        musicButton.setImages(R.drawable.musicclick_uenable, R.drawable.musicclick);
        musicButton.setAlpha(1f);
        // With no page the music and play buttons show only their disabled images; their click
        // branches check the page count as well.
        if (pageCount == 0) {
            musicButton.setImages(R.drawable.musicclick_uenable, R.drawable.musicclick_uenable);
            musicButton.setAlpha(0.2f);
        }
        LayoutParams musicBtnBgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        musicBtnBgParams.addRule(RIGHT_OF, 11);
        musicBtnBgParams.addRule(CENTER_VERTICAL);
        musicBtnBgParams.leftMargin = (int) Math.ceil(ShareData.screenWidth * 0.087);
        musicButton.setLayoutParams(musicBtnBgParams);
        playContainer.addView(musicButton);
        musicButton.setOnClickListener(clickListener);

        playButton = new ImageButton(getContext());
        playButton.setImages(R.drawable.play, R.drawable.play_unenable);
        if (pageCount == 0) {
            playButton.setImages(R.drawable.play_unenable, R.drawable.play_unenable);
        }
        LayoutParams playBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playBtnParams.addRule(CENTER_IN_PARENT);
        playButton.setLayoutParams(playBtnParams);
        playContainer.addView(playButton);
        playButton.setOnClickListener(clickListener);

        sortButton = new ImageButton(getContext());
        // The sort images depend on pageCount and on locked pages; updateSortButtonState picks
        // them.
        updateSortButtonState();
        LayoutParams sortBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sortBtnParams.addRule(LEFT_OF, 11);
        sortBtnParams.addRule(CENTER_VERTICAL);
        sortBtnParams.rightMargin = (int) Math.ceil(ShareData.screenWidth * 0.087);
        sortButton.setLayoutParams(sortBtnParams);
        playContainer.addView(sortButton);
        sortButton.setOnClickListener(clickListener);

        LayoutParams rightLayout = new LayoutParams((int) (ShareData.screenWidth * 0.286), -1);
        rightLayout.addRule(ALIGN_PARENT_RIGHT);
        this.rightLayout = new RelativeLayout(getContext());
        leftLayout.addView((RelativeLayout) (this.rightLayout), rightLayout);

        LayoutParams suitListLayParams = new LayoutParams((int) (ShareData.screenWidth * 0.286), -1);
        suitListView = new ListView(getContext());
        // The suit list is shown only once a page exists; onResume and deleting the last page hide
        // it again.
        if (pageCount > 0) {
            suitListView.setVisibility(VISIBLE);
        } else {
            suitListView.setVisibility(INVISIBLE);
        }
        suitListView.setCacheColorHint(0x00000000);
        suitListView.setDividerHeight(0);
        suitListView.setOverScrollMode(OVER_SCROLL_NEVER);
        suitListView.setSelector(R.drawable.listview_selector);
        suitListView.setVerticalScrollBarEnabled(false);
        suitListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        suitListView.setSelection(1);
        suitListView.setAdapter(suitAdapter);
        ((RelativeLayout) this.rightLayout).addView(suitListView, suitListLayParams);

        // Restores the scroll saved before leaving for another page: AllSuits.pageIndex is the
        // first visible page row and AllSuits.themeIndex the pixel top of the first child, which
        // the scroll listener keeps updated.
        if (AllSuits.pageIndex != -1) {
            pageListView.setSelectionFromTop(AllSuits.pageIndex, AllSuits.themeIndex);
        }
        if (AllSuits.unitIndex != -1) {
            suitListView.setSelectionFromTop(AllSuits.unitIndex, 0);
        }

        // Slides the page pane in from the left over 400 ms.
        SlibTransAnimation.slideInFromLeft(listContainer, 400, null);

        // Tip positions are fractions of the screen size. Every tip starts GONE; only
        // updateTipVisibility and the button handlers change that.
        LayoutParams windParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        windParams.addRule(ALIGN_PARENT_LEFT);
        windParams.leftMargin = (int) (ShareData.screenWidth * 0.5497);
        windParams.topMargin = (int) (ShareData.screenHeight * 0.2212);
        windTip = new ImageButton(getContext());
        windTip.setVisibility(GONE);
        windTip.setImages(R.drawable.tip_fengmin, R.drawable.tip_fengmin);
        windTip.setLayoutParams(windParams);
        this.addView(windTip);

        LayoutParams innerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerParams.addRule(ALIGN_PARENT_LEFT);
        innerParams.leftMargin = (int) (ShareData.screenWidth * 0.5497);
        innerParams.topMargin = (int) (ShareData.screenHeight * 0.5599);
        innerPageTip = new ImageButton(getContext());
        innerPageTip.setVisibility(GONE);
        innerPageTip.setImages(R.drawable.tip_neiye, R.drawable.tip_neiye);
        innerPageTip.setLayoutParams(innerParams);
        this.addView(innerPageTip);

        LayoutParams effectParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        effectParams.addRule(ALIGN_PARENT_LEFT);
        effectParams.leftMargin = (int) (ShareData.screenWidth * 0.4058);
        effectParams.topMargin = (int) (ShareData.screenHeight * 0.7948);
        effectTip = new ImageButton(getContext());
        effectTip.setVisibility(GONE);
        effectTip.setImages(R.drawable.tip_effect2, R.drawable.tip_effect2);
        effectTip.setLayoutParams(effectParams);
        this.addView(effectTip);

        LayoutParams orderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderParams.addRule(ALIGN_PARENT_LEFT);
        orderParams.leftMargin = (int) (ShareData.screenWidth * 0.01976);
        orderParams.topMargin = (int) (ShareData.screenHeight * 0.7948);
        orderTip = new ImageButton(getContext());
        orderTip.setVisibility(GONE);
        orderTip.setImages(R.drawable.tip_order, R.drawable.tip_order);
        orderTip.setLayoutParams(orderParams);
        this.addView(orderTip);

        LayoutParams playTipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playTipParams.addRule(ALIGN_PARENT_LEFT);
        playTipParams.leftMargin = (int) (ShareData.screenWidth * 0.2119);
        playTipParams.topMargin = (int) (ShareData.screenHeight * 0.7744);
        playTip = new ImageButton(getContext());
        playTip.setVisibility(GONE);
        playTip.setImages(R.drawable.tip_play, R.drawable.tip_play);
        playTip.setLayoutParams(playTipParams);
        this.addView(playTip);
    }

    /**
     * Handles scroll events of the page list: image loading pauses while the list moves, and the
     * last visible row is tracked so it can be dimmed.
     */
    class ListViewPauseOnScrollListener implements AbsListView.OnScrollListener {

        private final boolean pauseOnScroll;
        private final boolean pauseOnFling;
        private ImageLoader imageLoader;

        public ListViewPauseOnScrollListener(ImageLoader imageLoader,
                                             boolean pauseOnScroll,
                                             boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
            this.imageLoader = imageLoader;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    if (pauseOnFling && imageLoader != null) {
                        imageLoader.pause();
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    if (pauseOnScroll && imageLoader != null) {
                        imageLoader.pause();
                    }
                    break;
                // When scrolling stops, the first child's top is saved for restoring later,
                // loading resumes, and the rows are rebound so images paused mid-scroll get
                // loaded.
                case SCROLL_STATE_IDLE:
                    AllSuits.themeIndex = pageListView.getChildAt(0).getTop();
                    if (imageLoader != null) {
                        imageLoader.resume();
                    }
                    pageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        /**
         * First drops a long-press highlight after a large drag. Then, while the list's last two
         * rows are off screen, the last visible row (first + visible - 1) is dimmed; once they
         * come into view it is un-dimmed. Example: 8 rows, first 0 and 5 visible give end 5, not
         * above 6, so row 4 is dimmed; scrolling to first 2 gives end 7, above 6, so row 4 is
         * un-dimmed.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (isDragging) {
                AllSuits.themeIndex = pageListView.getChildAt(0).getTop();
                if (Math.abs(savedScrollTop - AllSuits.themeIndex) > ShareData.screenHeight / 10) {
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getLocalImage()) {
                            pageItems.get(i).setLocalImage(false);
                        }
                    }
                    isDragging = false;
                }
            }
            if (firstVisibleItem + visibleItemCount <= totalItemCount - 2) {
                // When the end row has not moved, it is only re-dimmed if it sits exactly two rows
                // from the end.
                if (firstVisibleItem + visibleItemCount == lastVisibleIndex) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount - 2) {
                        lastVisibleIndex = firstVisibleItem + visibleItemCount;
                        if (lastVisibleIndex - 1 < pageItems.size() && !pageItems.get(lastVisibleIndex - 1).getDimmed()) {
                            pageItems.get(lastVisibleIndex - 1).setDimmed(true);
                            pageAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A changed end row moves the dim from the old row to the new one; a callback
                    // with nothing visible, first 0 and count 0, is ignored.
                    if (firstVisibleItem != 0 || visibleItemCount != 0) {
                        if (lastVisibleIndex != -1) {
                            if (lastVisibleIndex - 1 < pageItems.size()) {
                                pageItems.get(lastVisibleIndex - 1).setDimmed(false);
                            }
                            lastVisibleIndex = firstVisibleItem + visibleItemCount;
                            if (lastVisibleIndex - 1 < pageItems.size() && !pageItems.get(lastVisibleIndex - 1).getDimmed()) {
                                pageItems.get(lastVisibleIndex - 1).setDimmed(true);
                                pageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            lastVisibleIndex = firstVisibleItem + visibleItemCount;
                            if (lastVisibleIndex - 1 < pageItems.size() && !pageItems.get(lastVisibleIndex - 1).getDimmed()) {
                                pageItems.get(lastVisibleIndex - 1).setDimmed(true);
                                pageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else {
                if (lastVisibleIndex != -1) {
                    if (pageItems.size() - 1 >= lastVisibleIndex - 1) {
                        if (lastVisibleIndex - 1 < pageItems.size()) {
                            if (pageItems.get(lastVisibleIndex - 1).getDimmed()) {
                                pageItems.get(lastVisibleIndex - 1).setDimmed(false);
                                pageAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns a row position, not pixels; callers store it in AllSuits.pageIndex.
     */
    public int getCurrrentScrollY()
    {
        return pageListView.getFirstVisiblePosition();
    }

    /**
     * Binds pageItems rows to AddPageIconItem views. Every bind installs fresh listeners for
     * delete, copy, image click, plus, long press and plain click; they find their page through
     * the item info they receive, not through the bound position.
     */
    private class listViewAdapter extends BaseAdapter {

        public listViewAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View returnedView;

            // New views keep themselves as their tag and recycled views are read back from it;
            // either way currentIconItem becomes this row.
            if (convertView == null) {
                currentIconItem = new AddPageIconItem(getContext(), 0);
                returnedView = currentIconItem;
                returnedView.setTag(currentIconItem);
            } else {
                returnedView = convertView;
                currentIconItem = (AddPageIconItem) returnedView.getTag();
            }
            currentIconItem.setOnDelClickListener(new AddPageIconItem.OnDelClickListener() {
                @Override
                public void onDelete(AddPageItemInfo itemInfo) {
                    // Clears the long-press highlight of the row whose path matches the item's.
                    // Paths are compared with ==, so the match holds when the item info shares its
                    // path object with a pageItems row.
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (itemInfo.getPath() != null && pageItems.get(i).getPath() == itemInfo.getPath()) {
                            pageItems.get(i).setLocalImage(false);
                            if (pageAdapter != null) {
                                pageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                // Deletes the page of the matching row; the default cover row never matches. It
                // clears highlights, takes the page index as row - offset - 1, updates rows,
                // deletes the page's files, removes the bean and the draft at that index, saves
                // all drafts and restores the add row if needed. Example with no locked page: rows
                // [head, default cover, page 0, page 1, add, tail]; deleting row 3 removes page 1.
                @Override
                public void onConfirmDelete(AddPageItemInfo itemInfo) {

                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getLocalImage()) {
                            pageItems.get(i).setLocalImage(false);
                        }
                    }
                    pageAdapter.notifyDataSetChanged();

                    boolean lockedExist = false;
                    for (int i = 0; i < AllPageBeans.current.pages.size(); i++) {
                        if (AllPageBeans.current.pages.get(i).isLocked)
                            lockedExist = true;
                    }
                    int offset = lockedExist ? 0 : 1;

                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getPath() != null && pageItems.get(i).getPath() == itemInfo.getPath() && !pageItems.get(i).getPath().equals("file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img")) {
                            TongJi.SensorsData.trackClick(R.string.编辑页_主页面_删除内页, getContext());
                            // More than four rows means removing one still leaves head, an image
                            // row, add and tail. With a locked cover, deleting row 1, the cover,
                            // replaces it with a default cover row instead of removing it. With
                            // four rows or fewer the row is replaced by a blank image row so the
                            // list keeps its shape.
                            if (pageItems.size() > 4) {
                                if (lockedExist) {
                                    if (i == 1) {
                                        AddPageItemInfo imageItem = new AddPageItemInfo();
                                        imageItem.setType(AddPageItemInfo.TYPE_IMAGE);
                                        imageItem.setPosition(imageItem.deleteType);
                                        imageItem.setIndex(i);
                                        imageItem.setEnabled(true);
                                        imageItem.setPath("file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img");
                                        pageItems.set(i, imageItem);
                                    } else {
                                        pageItems.remove(i);
                                    }
                                } else {
                                    pageItems.remove(i);
                                }
                                // Row positions have shifted, so every dim is cleared and the
                                // scroll listener starts over.
                                for (int j = 0; j < pageItems.size(); j++)
                                    pageItems.get(j).setDimmed(false);
                            } else {
                                AddPageItemInfo spaceItem = new AddPageItemInfo();
                                spaceItem.setType(AddPageItemInfo.TYPE_IMAGE);
                                pageItems.set(i, spaceItem);
                            }

                            // Renumbers rows: after the cover is replaced every row gets index row
                            // - 2 and the new default cover row is disabled; otherwise each row
                            // from the deleted position on moves down one index.
                            if (lockedExist) {
                                if (i == 1) {
                                    for (int j = 0; j < pageItems.size(); j++) {
                                        pageItems.get(j).enabled = true;
                                        pageItems.get(j).index = j - 2;
                                    }
                                    pageItems.get(i).enabled = false;
                                } else {
                                    for (int j = i; j < pageItems.size(); j++) {
                                        pageItems.get(j).enabled = true;
                                        pageItems.get(j).index--;
                                    }
                                }
                            } else {
                                for (int j = i; j < pageItems.size(); j++) {
                                    pageItems.get(j).enabled = true;
                                    pageItems.get(j).index--;
                                }
                            }
                            File srcImg = new File(AllPageBeans.current.htmlName + "/DraftBox/" + AllPageBeans.current.pages.get(i - offset - 1).bgPath);
                            if (srcImg.exists()) {
                                FileUtils.deleteByPath(AllPageBeans.current.htmlName + "/DraftBox/" + AllPageBeans.current.pages.get(i - offset - 1).bgPath);
                            }
                            File img = new File(AllPageBeans.current.pages.get(i - offset - 1).bgNetPath);
                            if (img.exists()) {
                                img.delete();
                            }
                            String img2 = AllPageBeans.current.pages.get(i - offset - 1).iconPath;
                            FileUtils.deleteByPath(img2.substring(("file://").length(), img2.length()));

                            // pages and DraftBoxDatas.drafts share indexes, so both lose the same
                            // entry, and flags counts down with the pages.
                            AllPageBeans.current.pages.remove(i - offset - 1);
                            AllPageBeans.current.flags--;
                            DraftBoxDatas.drafts.remove(i - offset - 1);

                            pageCount = AllPageBeans.current.pages.size();
                            if (pageAdapter != null) {
                                pageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Once no page is left the suit list slides out over 200 ms and the music
                    // stops.
                    if (suitListView.getVisibility() == VISIBLE && pageCount == 0) {
                        SlibTransAnimation.slideOutToBottom(suitListView, 200, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                suitListView.setVisibility(INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        stopMusic();
                    }
                    updateSortButtonState();

                    // After a delete the second-to-last row should be the add row. When it is not,
                    // because it was dropped at 20 pages, and pageCount is now below the limit, a
                    // new add row goes in just before the tail row. Example: deleting one of 20
                    // pages leaves 19 and brings the add row back.
                    int count = pageItems.size() - 2;

                    if (pageCount < maxPageCount) {
                        int type = pageItems.get(count).getType();
                        AddPageItemInfo addItemInfo = pageItems.get(count);
                        if (type != AddPageItemInfo.TYPE_ADD) {
                            AddPageItemInfo AddItemInfo = new AddPageItemInfo();
                            AddItemInfo.setType(AddPageItemInfo.TYPE_ADD);
                            int c = pageItems.size() - 1;

                            pageItems.add(c, AddItemInfo);
                        }
                    }
                    // The row above the loading row is the add row; it stays disabled while there
                    // is no page.
                    pageItems.get(pageItems.size() - 2).addDisabled = pageCount < 1;

                    // Persists the changed draft list before the rows are redrawn.
                    H5DraftBoxUtils.saveAllDrafts();
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }
                }

                // Duplicates the matching row's page right after it: its draft folder, draft data,
                // resource images, small picture and page bean are copied under a new folder name,
                // later rows' indexes rise by one, and the add row is dropped if the limit is
                // reached. Only the first match is copied; at the limit a toast is shown instead.
                @Override
                public void onCopy(AddPageItemInfo itemInfo) {
                    TongJi.SensorsData.trackClick(R.string.编辑页_主页面_复制内页, getContext());
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getLocalImage()) {
                            pageItems.get(i).setLocalImage(false);
                        }
                    }
                    pageAdapter.notifyDataSetChanged();

                    boolean lockedExist = false;
                    for (int i = 0; i < AllPageBeans.current.pages.size(); i++) {
                        if (AllPageBeans.current.pages.get(i).isLocked)
                            lockedExist = true;
                    }
                    int offset = lockedExist ? 0 : 1;

                    if (pageCount < maxPageCount) {
                        for (int i = 0; i < pageItems.size(); i++) {
                            if (pageItems.get(i).getPath() != null && pageItems.get(i).getPath() == itemInfo.getPath() && !pageItems.get(i).getPath().equals("file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img")) {

                                Random random = new Random();
                                long time = System.currentTimeMillis();
                                // The name is a numeric sum, not a concatenation: a time of 1000
                                // and a random 42 give "1042"; the trailing "" only turns the sum
                                // into a string.
                                String cacheFolderName = time + random.nextInt(100) + "";

                                // Draft folders live under TempDraftBox in a path built from the
                                // current bgNetPath; preDraftCount is the row's page index and
                                // preDraftName the folder of its draft.
                                String suitPath = AllPageBeans.current.bgNetPath;
                                String srcPath = suitPath + "/DraftBox/";//文件夹草稿路径

                                String preDraftPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/" + srcPath;
                                int preDraftCount = i - offset - 1;
                                String preDraftName = DraftBoxDatas.drafts.get(preDraftCount).jsonName;//对应页的草稿名字

                                String newDraftPath = preDraftPath + cacheFolderName;//新草稿路径
                                String copyDraftPath = preDraftPath + preDraftName;//原草稿路径

                                try {
                                    FileUtils.copyDirectory(copyDraftPath, newDraftPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Files whose name contains "txt" are removed from the new draft
                                // folder.
                                File draftDir = new File(newDraftPath);
                                File[] draftFiles = draftDir.listFiles();
                                for (int z = 0; draftFiles != null && z < draftFiles.length; z++) {
                                    if (draftFiles[z].getName().contains("txt")) {
                                        File textFile = new File(draftFiles[z].getAbsolutePath());
                                        if (textFile.exists()) {
                                            textFile.delete();
                                        }
                                    }
                                }

                                // The draft data is copied and pointed at the new folder: jsonName
                                // becomes the new name, and the first occurrence of the old name
                                // in each copyPic path is replaced. The copy goes in right after
                                // its source, keeping drafts aligned with pages.
                                DraftBoxDatas.draftdata oldDraft = DraftBoxDatas.drafts.get(preDraftCount);
                                DraftBoxDatas.draftdata newDraft = DraftBoxDatas.copyDraft(oldDraft);
                                newDraft.jsonName = cacheFolderName;
                                for (int t = 0; t < newDraft.imgs.size(); t++) {
                                    String tempPath = newDraft.imgs.get(t).copyPic;
                                    tempPath = FileUtils.replaceFirstOccurrence(tempPath, preDraftName, cacheFolderName);
                                    newDraft.imgs.get(t).copyPic = tempPath;
                                }

                                // The new draft's files are set up before it is inserted and its
                                // json saved under the new name.
                                DraftBoxUtils.initDraftFiles(cacheFolderName, preDraftPath);
                                DraftBoxDatas.drafts.add(preDraftCount + 1, newDraft);
                                DraftBoxUtils.saveDraftJsonByName(cacheFolderName);
                                String preResPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/" + suitPath + "/ResImg/";
                                String rescopyDraftPath = preResPath + preDraftName;//原资源草稿路径
                                String rescopyresDraftPath = preResPath + cacheFolderName;//新资源草稿路径
                                try {
                                    FileUtils.copyDirectory(rescopyDraftPath, rescopyresDraftPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The small picture is copied through a scratch folder so it can
                                // be renamed: old.img is copied into TempSamllPic, renamed to the
                                // new name, copied back into SmallPic, and the scratch folder is
                                // removed.
                                String imgPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/" + suitPath + "/SmallPic/";
                                String imgPathFile = imgPath + preDraftName + ".img";
                                String tempPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/TempSamllPic/";
                                File tmpFile = new File(tempPath);
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                tmpFile.mkdirs();
                                try {
                                    FileUtils.copyFileToDir(imgPathFile, tempPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                File copyimg = new File(tempPath + preDraftName + ".img");
                                if (copyimg.exists()) {
                                    String newName = tempPath + cacheFolderName + ".img";
                                    copyimg.renameTo(new File(newName));
                                }
                                FileUtils.copyDirectory(tempPath, imgPath);
                                if (tmpFile.exists()) {
                                    FileUtils.deleteFolderByPath(tempPath);
                                }

                                // The page bean is copied with its resource paths renamed and
                                // inserted after its source, matching the draft insertion;
                                // pageCount and the sort button follow.
                                OnePageBean copiedPage = AllPageBean.copyOnePage(AllPageBeans.current.pages.get(preDraftCount));
                                OnePageBean renamedPage = OnePageBean.replaceResPath(copiedPage, preDraftName, cacheFolderName);
                                AllPageBeans.current.pages.add(preDraftCount + 1, renamedPage);
                                AllPageBeans.current.flags++;
                                pageCount = AllPageBeans.current.pages.size();
                                updateSortButtonState();

                                // The row is cloned and its path renamed so the copy's thumbnail
                                // points at the new files; rows after it are enabled and their
                                // page indexes raised by one.
                                AddPageItemInfo copyInfo = AddPageItemInfo.copyOf(pageItems.get(i)); //克隆一份新的对象
                                copyInfo.path = FileUtils.replaceFirstOccurrence(copyInfo.path, preDraftName, cacheFolderName);
                                pageItems.add(i + 1, copyInfo);
                                for (int j = i + 1; j < pageItems.size(); j++) {
                                    pageItems.get(j).enabled = true;
                                    pageItems.get(j).index++;
                                }
                                for (int j = 0; j < pageItems.size(); j++)
                                    pageItems.get(j).setDimmed(false);
                                // At 20 pages the add row, when it is second to last, is removed.
                                if (pageCount >= maxPageCount) {
                                    int oldtype = pageItems.get(pageItems.size() - 2).getType();
                                    AddPageItemInfo oldItemInfo = pageItems.get(pageItems.size() - 2);
                                    if (oldtype == AddPageItemInfo.TYPE_ADD) {
                                        pageItems.remove(pageItems.size() - 2);
                                    }
                                }
                                H5DraftBoxUtils.saveAllDrafts();
                                if (pageAdapter != null) {
                                    pageAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "已达上限，请删除一些模版!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            currentIconItem.setImgClickListener(new AddPageIconItem.OnImgClickListerer() {
                // Opens the clicked page for editing. The player is released, image loading paused
                // and cleared, scroll positions saved, and the page index taken as row - offset -
                // 1; the default cover row gives -1, since it is row 1 with offset 1.
                @Override
                public void onImgClick(int positionimg, AddPageItemInfo info) {
                    releasePlayer(mediaPlayer);
                    imageLoader.pause();
                    imageLoader.clearMemoryCache();
                    AllSuits.pageIndex = pageListView.getFirstVisiblePosition();
                    AllSuits.unitIndex = suitListView.getFirstVisiblePosition();
                    boolean lockedExist = false;
                    for (int i = 0; i < AllPageBeans.current.pages.size(); i++) {
                        if (AllPageBeans.current.pages.get(i).isLocked)
                            lockedExist = true;
                    }
                    int offset = lockedExist ? 0 : 1;
                    int index = -1;
                    for (int j = 0; j < pageItems.size(); j++) {
                        if (info.getPath() != null && pageItems.get(j).getPath() == info.getPath()) {
                            index = j - offset - 1;
                            break;
                        }
                    }
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getLocalImage()) {
                            pageItems.get(i).setLocalImage(false);
                        }
                    }

                    pageAdapter.notifyDataSetChanged();

                    // With no page, any image click picks a cover template: the cover tip is
                    // switched off for good and the template list opens with a snapshot of the
                    // screen as its background.
                    if (pageCount < 1) {
                        TongJi.trackEvent("首页/创建/封面");
                        ThirdStatistics.startPage(getContext(), "选封面模板");
                        TongJi.SensorsData.trackClick(R.string.编辑页_主页面_设置封面, getContext());
                        AllSuits.selectedIndex = 0;
                        DraftBoxDatas.isEditingDraft = false;
                        DraftBoxDatas.editMode = DraftBoxDatas.MODE_COVER;
                        DraftBoxDatas.editIndex = -1;
                        Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                        windTip.setVisibility(GONE);
                        Configure.setShowFengMianTip(false);
                        Configure.saveConfig(getContext());
                        MainActivity.activity.showModelListPage(null, 4, bmp, 0, null, false, 0);
                        ThirdStatistics.endPage(getContext(), "选封面模板");
                    } else {
                        // positionimg 0 is the cover row. Index -1 means the default cover is
                        // shown, so a new cover template is chosen; otherwise the cover's draft is
                        // prepared and opened in the puzzles page, with cacheIndex set to its
                        // image count and cacheKey to its jsonId.
                        if (positionimg == 0) {
                            TongJi.trackEvent("首页/创建/封面");
                            AllSuits.selectedIndex = 0;
                            DraftBoxDatas.editMode = DraftBoxDatas.MODE_COVER;
                            DraftBoxDatas.editIndex = index;
                            if (index == -1) {
                                DraftBoxDatas.isEditingDraft = false;
                                Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                                MainActivity.activity.showModelListPage(null, 4, bmp, 0, null, false, 0);
                            } else {
                                DraftBoxDatas.isEditingDraft = true;
                                DraftBoxDatas.curJsonName = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).jsonName;
                                TemplatePreview stPreview = prepareDraft(DraftBoxDatas.drafts, DraftBoxDatas.editIndex);

                                if (DraftBoxDatas.editIndex != -1) {
                                    AllPageBeans.cacheIndex = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).imgs.size();
                                    AllPageBeans.cacheKey = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).jsonId;
                                }
                                loadDraftTemplate(stPreview, DraftBoxDatas.editIndex);
                            }
                        } else {
                            TongJi.trackEvent("首页/创建/内页");
                            TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_编辑封面_内页, context);
                            TongJi.SensorsData.trackClick(R.string.编辑页_主页面_添加内页, context);
                            // An inner page opens its draft the same way, provided the index has a
                            // draft.
                            if (index < DraftBoxDatas.drafts.size()) {
                                AllSuits.selectedIndex = index;
                                DraftBoxDatas.editMode = DraftBoxDatas.MODE_INNER;
                                DraftBoxDatas.isEditingDraft = true;
                                DraftBoxDatas.editIndex = index;
                                DraftBoxDatas.curJsonName = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).jsonName;
                                TemplatePreview stPreview = prepareDraft(DraftBoxDatas.drafts, DraftBoxDatas.editIndex);
                                if (DraftBoxDatas.editIndex != -1) {
                                    AllPageBeans.cacheIndex = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).imgs.size();
                                    AllPageBeans.cacheKey = DraftBoxDatas.drafts.get(DraftBoxDatas.editIndex).jsonId;
                                }
                                loadDraftTemplate(stPreview, DraftBoxDatas.editIndex);
                            }
                        }
                    }
                }
            });

            currentIconItem.setPlusClickListener(new AddPageIconItem.onPlusClickLitener() {
                // Adds an inner page by opening the template list. The player is released and
                // loading paused before the cover check, so both also happen when only the toast
                // is shown. The new page goes at the end, hence selectedIndex = pageCount and no
                // draft in edit.
                @Override
                public void onPlusClick() {
                    if (pageCount < maxPageCount) {
                        TongJi.trackEvent("首页/创建/内页");
                        TongJi.SensorsData.trackClick(R.string.编辑页_主页面_添加内页, context);
                        ThirdStatistics.startPage(getContext(), "选模板");
                        TongJi.SensorsData.trackClick(R.string.编辑页_编辑封面_内页_编辑封面_内页_更换模板, context);
                        releasePlayer(mediaPlayer);
                        imageLoader.pause();
                        imageLoader.clearMemoryCache();
                        AllSuits.pageIndex = pageListView.getFirstVisiblePosition();
                        AllSuits.unitIndex = suitListView.getFirstVisiblePosition();
                        if (pageCount < 1) {
                            Toast.makeText(getContext(), "请先设置封面", Toast.LENGTH_SHORT).show();
                        } else {
                            AllSuits.selectedIndex = pageCount;
                            DraftBoxDatas.isEditingDraft = false;
                            DraftBoxDatas.editIndex = -1;
                            DraftBoxDatas.curJsonName = null;
                            for (int i = 0; i < pageItems.size(); i++) {
                                if (pageItems.get(i).getLocalImage()) {
                                    pageItems.get(i).setLocalImage(false);
                                }
                            }

                            pageAdapter.notifyDataSetChanged();
                            Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                            // Using the plus button ends the inner-page tip for good and queues
                            // the effect tip.
                            if (Qipao.innerPageTipShowing) {
                                Qipao.effectTipPending = true;
                                Qipao.innerPageTipShowing = false;
                                innerPageTip.setVisibility(GONE);
                                Configure.setShowNeiYeTip(false);
                                Configure.saveConfig(getContext());
                            }
                            ThirdStatistics.endPage(getContext(), "选模板");
                            MainActivity.activity.showModelListPage(null, 0, bmp, 0, null, false, 0);
                        }
                    } else {
                        Toast.makeText(getContext(), "模版太多，请删除一些!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            currentIconItem.setImgOnLongClickListener(new AddPageIconItem.onImgLongClickListener() {
                // Here the index is row - 1, without offset, and row 1 (index 0) is never
                // highlighted. A row with a real thumbnail gets the highlight, a 50 ms vibration
                // and the drag state that onScroll watches.
                @Override
                public void onImgLongClick(AddPageItemInfo info) {
                    int index = -1;
                    for (int j = 0; j < pageItems.size(); j++) {
                        if (info.getPath() != null && pageItems.get(j).getPath() == info.getPath()) {
                            index = j - 1;
                            break;
                        }
                    }
                    for (int i = 0; i < pageItems.size(); i++) {
                        pageItems.get(i).setLocalImage(false);
                    }
                    if (index != 0) {
                        if (pageItems.get(index + 1).getPath() != null && !pageItems.get(index + 1).getPath().equals("file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/cover_default.img") && pageCount > 0) {
                            isDragging = true;
                            savedScrollTop = pageListView.getChildAt(0).getTop();
                            vibrator.vibrate(50);
                            pageItems.get(index + 1).setLocalImage(true);
                            pageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            currentIconItem.setOnClickListener(new View.OnClickListener() {
                // A tap on the row outside its controls clears every highlight.
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < pageItems.size(); i++) {
                        if (pageItems.get(i).getLocalImage()) {
                            pageItems.get(i).setLocalImage(false);
                        }
                    }
                    pageAdapter.notifyDataSetChanged();
                }
            });

            // Binds the item and starts loading its thumbnail; both happen on every bind, recycled
            // view or not.
            currentIconItem.setItemInfo(pageItems.get(position));
            loadThumbnail(pageItems.get(position).getPath(), currentIconItem);
            return returnedView;
        }
    }

    /**
     * Binds suitItems rows. The head row shows a placeholder, the bottom row its own state, and
     * each theme row its item plus an icon that is only reloaded when desc differs from the key
     * stored on the icon, so rebinding the same row does not load it again.
     */
    private class listViewSuitAdapter extends BaseAdapter {

        public listViewSuitAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return suitItems != null ? suitItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View returnedView;
            if (convertView == null) {
                currentSuitItem = new AddPageSuitIconItem(getContext());
                returnedView = currentSuitItem;
                returnedView.setTag(currentSuitItem);
            } else {
                returnedView = convertView;
                currentSuitItem = (AddPageSuitIconItem) returnedView.getTag();
            }
            AddPageSuitItemInfo info = suitItems.get(position);
            if (info != null) {
                currentSuitItem.setImgClickListener(suitIconListener);
                currentSuitItem.bindPosition(position, info);

                if (info.getPosition() == AddPageSuitItemInfo.STATUS_NORMAL) {
                    currentSuitItem.showPlaceholder();
                } else if (info.getPosition() == AddPageSuitItemInfo.STATUS_PAUSED) {
                    currentSuitItem.showBottomState();
                } else {
                    currentSuitItem.bindItem(info);
                    String currentUri = currentSuitItem.circleIcon.getIconKey();
                    if (FrescoUtils.isValueChanged(currentUri, info.desc)) {
                        String uri = info.desc;
                        if(uri.startsWith("asset:///")){
                            uri = "assets://" + uri.substring(uri.indexOf(":") + 4);
                        }
                        iconImageLoader.displayImage(uri, currentSuitItem.circleIcon, displayOptions);
                        currentSuitItem.circleIcon.setIconKey(info.desc);
                    }
                }
            }
            return returnedView;
        }
    }

    /**
     * Loads a page thumbnail with the shared RGB_565 defaults; every listener callback only
     * forwards to its base class.
     */
    public void loadThumbnail(String path, final AddPageIconItem itemView) {
        this.imageLoader.displayImage(path, itemView.imageView, ImageLoaderConfig.buildDisplayOptionsWithDefaults(Bitmap.Config.RGB_565), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * Called from onDestroy and onClose: empties suitItems, so the suit adapter reports no rows,
     * and recycles the background bitmap.
     */
    public void releaseResources() {
        if (suitItems != null) {
            for (int i = 0; i < suitItems.size(); i++) {
                AddPageSuitItemInfo itemInfo = suitItems.get(i);
            }

            suitItems.clear();
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * The page handles no activity results.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * With pages present and exit not confirmed, a dialog asks whether to leave unsaved. Leaving
     * deletes the working folder, restores the saved draft from temp/tempH5 when one was reopened,
     * resets shared state, sets exitConfirmed and calls onBackPressed again, so the next onBack
     * skips the dialog. With no page, TempDraftBox is deleted, the backup restored and canExit set
     * false. Returns canExit.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_退出编辑页, context);
        TongJi.SensorsData.trackClick(R.string.编辑页_主页面_返回, context);
        TongJi.SensorsData.trackClick(R.string.编辑页_编辑音乐_返回, context);
        if (AllPageBeans.current.pages.size() > 0) {
            if (!exitConfirmed) {
                new UIAlertViewDialog(getContext())
                        .setMessage("模板尚未保存，是否退出？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TongJi.SensorsData.trackClick(R.string.编辑页_退出编辑页_点击编辑页返回键_弹框提示_取消, context);
                                dialog.dismiss();
                            }
                        }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TongJi.SensorsData.trackClick(R.string.编辑页_退出编辑页_点击编辑页返回键_弹框提示_退出, context);
                        // Shared state is reset so the next editing session starts fresh: a new
                        // empty AllPageBean, an empty draft list, no suit and scroll positions at
                        // 0.
                        H5Constant.debugMode = false;
                        if (DraftBoxDatas.isFromDraft) {
                            FileUtils.deleteByPath(AllPageBeans.current.htmlName);
                            FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
                            FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
                        } else {
                            FileUtils.deleteByPath(AllPageBeans.current.htmlName);
                        }
                        AllSuits.pageIndex = 0;
                        AllSuits.themeIndex = 0;
                        AllSuits.unitIndex = 0;

                        stopMusic();
                        releasePlayer(mediaPlayer);
                        AllSuits.pageIndex = 0;
                        AllSuits.unitIndex = 0;
                        AllPageBeans.currentIndex = -1;
                        DraftBoxDatas.drafts = null;
                        DraftBoxDatas.drafts = new ArrayList<>();
                        AllPageBeans.current = null;
                        AllPageBeans.current = new AllPageBean();
                        AllSuits.suit = null;
                        AllSuits.defaultSuit = null;
                        canExit = false;
                        exitConfirmed = true;
                        imageLoader.pause();
                        imageLoader.clearMemoryCache();

                        h5Utils.resetPageSelection();
                        dialog.dismiss();
                        MainActivity.activity.onBackPressed();
                    }
                }).create().show();

            }
        } else {
            FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox");

            if (DraftBoxDatas.isFromDraft) {
                FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
                FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
            }
            canExit = false;
        }
        TongJi.SensorsData.trackClick(R.string.解锁弹框页_主页面_返回, context);

        return canExit;
    }
    /**
     * Set when the user confirms leaving; it stays true for this instance.
     */
    private boolean exitConfirmed = false;
    @Override
    public boolean onStart() {
        return false;
    }

    /**
     * Stops but keeps the player, so onResume can start the music again through playMusicPath.
     */
    @Override
    public boolean onPause() {
        stopMusic();
        return false;
    }

    @Override
    public boolean onDestroy() {
        releaseResources();
        return false;
    }

    /**
     * On return the suit list stays hidden without pages. When it is visible and the user has not
     * turned music off, the page's bgName plays, or the suit's music when bgName is null.
     */
    @Override
    public boolean onResume() {
        if (pageCount == 0) {
            suitListView.setVisibility(INVISIBLE);
        }
        if (H5Constant.jsLoaded && pageCount > 0 && suitListView.getVisibility() == VISIBLE) {
            if (!userPickedMusic && AllPageBeans.current != null && AllPageBeans.current.bgName != null) {
                playMusicPath(AllPageBeans.current.bgName);
            } else if (!userPickedMusic && AllSuits.suit != null) {
                playMusicPath(AllSuits.suit.musicPath);
            }
        }
        return false;
    }

    /**
     * Pausing the shared loader and removing every download listener keeps downloads that finish
     * later from touching this page's views.
     */
    @Override
    public void onClose() {
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().pause();
            ImageLoader.getInstance().clearMemoryCache();
        }
        if (DownloadManager.getInstance() != null) {
            DownloadManager.getInstance().clearListeners();
        }
        releaseResources();
        ThirdStatistics.endPage(getContext(), "创建作品");
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onStop() {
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

    public void playMusicPath(String path) {
        String srtBgMusicPath = path;
        if (srtBgMusicPath.contains("file:///android_asset/")) {
            String fileName = srtBgMusicPath.substring(("file:///android_asset/").length(), srtBgMusicPath.length());
            AssetManager assetManager = getContext().getAssets();
            AssetFileDescriptor assetFd = null;
            try {
                assetFd = assetManager.openFd(fileName);
                playMusic(null, assetFd, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (srtBgMusicPath.contains("file://")) {
                srtBgMusicPath = srtBgMusicPath.substring(("file://").length(), srtBgMusicPath.length());
            }
            playMusic(srtBgMusicPath, null, false);
        }
    }

    /**
     * Stops only a playing player and keeps it for playMusic to reset. isPlaying can throw
     * IllegalStateException for a player in a bad state, which counts as not playing. The
     * statistics calls run on every call, even with no player.
     */
    private void stopMusic() {
        TongJi.SensorsData.trackClick(R.string.编辑页_点击预览_点击预览_停止_播放音乐, context);
        TongJi.SensorsData.trackClick(R.string.编辑页_编辑音乐_编辑音乐_无, context);
        boolean isStart = false;
        if (mediaPlayer != null) {
            try {
                isStart = mediaPlayer.isPlaying();
            } catch (IllegalStateException ep) {
            }
            if (isStart) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Exceptions from release are printed and ignored; the field is cleared only when the given
     * player is the current one.
     */
    public void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.release();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A released player can't be reset, so playMusic makes a new one.
            if (mp == mediaPlayer) mediaPlayer = null;
        }
    }

    /**
     * Enables sorting with more than two pages, or with exactly two when neither is locked; any
     * other count shows the disabled image. Qipao.sortEnabled mirrors the result and gates the
     * order tip. Example: a locked cover plus one inner page leaves sorting off.
     */
    public void updateSortButtonState() {
        if (pageCount > 2) {
            sortButton.setImages(R.drawable.sort, R.drawable.sort_unenable);
            Qipao.sortEnabled = true;
        } else if (pageCount == 2) {
            boolean isLock = false;
            for (int i = 0; i < 2; i++) {
                if (AllPageBeans.current.pages.get(i).isLocked) {
                    isLock = true;
                }
            }
            if (isLock) {
                sortButton.setImages(R.drawable.sort_unenable, R.drawable.sort_unenable);
                Qipao.sortEnabled = false;
            } else {
                sortButton.setImages(R.drawable.sort, R.drawable.sort_unenable);
                Qipao.sortEnabled = true;
            }
        } else {
            sortButton.setImages(R.drawable.sort_unenable, R.drawable.sort_unenable);
            Qipao.sortEnabled = false;
        }
    }

    /**
     * Saves scroll positions and frees the player and image cache before MainActivity shows the
     * order page.
     */
    private void openSortPage() {
        TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_更换顺序, context);
        TongJi.trackEvent("首页/创建/排序");
        releasePlayer(mediaPlayer);
        imageLoader.pause();
        imageLoader.clearMemoryCache();
        AllSuits.pageIndex = getCurrrentScrollY();
        AllSuits.unitIndex = suitListView.getFirstVisiblePosition();
        MainActivity.activity.refreshOrderPage();

    }

    int modeNone = 0;
    int modeCover = 1;
    int modeInner = 2;

    /**
     * Returns true at once when ensureQqLogin reports a login. Otherwise it shows a login page,
     * the phone-first kind when Configure says so, and returns false; after a successful login the
     * user is only told to save again, since the save is not retried.
     */
    public boolean checkLogin() {
        boolean result = true;

        if (!ShareManager.ensureQqLogin()) {
            TongJi.trackEvent("简客/登录");
            if (Configure.isPhoneUiFirst()) {
                HomeLoginPage page = new HomeLoginPage(getContext());
                page.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        // The fresh uid and token refresh the stored user info.
                        String userId = Configure.getPocoUid();
                        String token = Configure.getPocoAccessToken();
                        UserInfoLoader.getInstance().updateUserInfo(userId,token);

                        if (ImageLoader.getInstance() != null) {
                            ImageLoader.getInstance().resume();
                        }
                        new UIAlertViewDialog(h5AddPage2.this.getContext()).setTitle("登录成功，请重新保存").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    }
                });

                MainActivity.activity.showTaggedPopPage(page, HomeLoginPage.class.getSimpleName());
            } else {
                LoginPage page = new LoginPage(getContext());
                page.setOnLoginListener(new AbsOnLoginListener(getContext()) {
                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        if (ImageLoader.getInstance() != null) {
                            ImageLoader.getInstance().resume();
                        }
                        new UIAlertViewDialog(h5AddPage2.this.getContext()).setTitle("登录成功，请重新保存").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    }

                    @Override
                    public void onLoginFailed() {
                    }
                });
                MainActivity.activity.showTaggedPopPage(page, LoginPage.class.getSimpleName());
            }
            return false;
        }

        return result;
    }

    /**
     * Decodes the screen background again at quarter size for the save page and hands over the
     * player passed in.
     */
    private void openSavePage(MediaPlayer mp, Bitmap bgbp) {
        SavePage savePage = new SavePage(getContext());
        Bitmap tempBmp = BitmapFactoryUtils.decodeFitBitmap(getContext(), Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth / 4, ShareData.screenHeight / 4);
        savePage.bindData(UserInfoManager.getPublishCategories(), mp, tempBmp);
        MainActivity.activity.showTaggedPopPage(savePage, SavePage.class.getSimpleName());
    }

    /**
     * Row in suitItems of the selected suit, -1 when none; buildPageList may set it while building
     * rows.
     */
    private int selectedSuitIndex = -1;
    /**
     * Suit row callbacks: select applies a theme unit and plays its music, click starts a
     * download, deselect turns music off.
     */
    private AddPageSuitIconItem.OnImgClickListerer2 suitIconListener = new AddPageSuitIconItem.OnImgClickListerer2() {
        // The previous row is unselected in its data and, when on screen, in its view, found by
        // its offset from the first visible position.
        @Override
        public void onSuitSelect(int position, AddPageSuitItemInfo itemInfo) {

            int old = selectedSuitIndex;
            selectedSuitIndex = position;
            // sizeIndex holds the theme index of the row; buildPageList compares it with 0 to
            // choose the selected row when ApplyConstant is enabled.
            ApplyConstant.sizeIndex = position - 1;
            userPickedMusic = false;

            if (old != -1 && old != selectedSuitIndex) {
                AddPageSuitItemInfo oldItem = suitItems.get(old);
                oldItem.setSelected(false);
                oldItem.setVisible(true);

                int offset = old - suitListView.getFirstVisiblePosition();

                if (offset >= 0 && offset < suitListView.getChildCount()) {
                    View view = suitListView.getChildAt(offset);
                    if (view instanceof AddPageSuitIconItem) {
                        ((AddPageSuitIconItem) view).specialPole.setVisibility(GONE);
                        ((AddPageSuitIconItem) view).circleIcon.clearAnimation();
                        ((AddPageSuitIconItem) view).specialPole.clearAnimation();
                        ((AddPageSuitIconItem) view).selectedRing.setVisibility(INVISIBLE);
                    }
                }
            }

            // Picks a unit of the theme at random. In debug mode it cycles through
            // H5Constant.version instead: with three units the picks run 0, 1, 2, then 0 with the
            // counter reset to -1, and the label shows the pick.
            int index = selectedSuitIndex - 1;
            if (index >= 0 && index < AllSuits.packageThemes.size()) {
                Random random = new Random();
                if (AllSuits.packageThemes.get(index) != null && AllSuits.packageThemes.get(index).SuitsThemeUnitArray != null) {
                    int pickedUnit = random.nextInt(AllSuits.packageThemes.get(index).SuitsThemeUnitArray.size());
                    if (Configure.isDebugMode()) {

                        if (H5Constant.version + 1 < AllSuits.packageThemes.get(index).SuitsThemeUnitArray.size()) {
                            pickedUnit = H5Constant.version + 1;
                            H5Constant.version = pickedUnit;
                            testLabel.setText("测试第" + pickedUnit + "套数据");
                        } else {
                            H5Constant.version = -1;
                            testLabel.setText("测试第" + 0 + "套数据");
                            pickedUnit = 0;
                        }
                    }
                    ApplyConstant.widthIndex = pickedUnit;
                    int arraysize = AllSuits.packageThemes.get(index).SuitsThemeUnitArray.size();
                    // When the last unit is apply.json that unit is used whatever was picked; with
                    // four units ending in apply.json that is unit 3. widthIndex still records the
                    // pick.
                    int usedUnit = AllSuits.packageThemes.get(index).SuitsThemeUnitArray.get(arraysize - 1).getThemeUnitJsonName().equals("apply.json") ? arraysize - 1 : pickedUnit;
                    Suit instance = AllSuits.packageThemes.get(index).SuitsThemeUnitArray.get(usedUnit).suit;
                    if (instance != null) {
                        // The chosen suit becomes current and its music starts, asset and file
                        // URLs handled as in playMusicPath.
                        AllSuits.suit = instance;
                        String suitMusicPath = AllSuits.suit.musicPath;
                        if (suitMusicPath.contains("file:///android_asset/")) {

                            String fileName = suitMusicPath.substring(("file:///android_asset/").length(), suitMusicPath.length());
                            AssetManager assetManager = getContext().getAssets();
                            AssetFileDescriptor assetFd = null;
                            try {
                                assetFd = assetManager.openFd(fileName);
                                playMusic(null, assetFd, true);
                            } catch (IOException e) {
                            }

                        } else {

                            if (suitMusicPath.contains("file://")) {
                                suitMusicPath = suitMusicPath.substring(("file://").length(), suitMusicPath.length());
                            }
                            playMusic(suitMusicPath, null, false);
                        }


                        // tempPath always follows the new suit; savePath only does when its
                        // numeric value is 40000 or more. The suit is then applied to the template
                        // and its interval animations added.
                        if (AllSuits.suit != null) {
                            ApplyConstant.tempPath = AllSuits.suit.themeId;
                            if (Integer.parseInt(ApplyConstant.savePath) >= 40000) {
                                ApplyConstant.savePath = AllSuits.suit.themeId;
                            }
                            h5SuitsUtils.applySuitByTemplate();
                            h5SuitsUtils.addIntervalAnimations();

                        }

                    }
                }
            }

        }

        // Starts downloading the theme for this row into appdata/suits with a theme-level listener
        // and a UI listener for the row. The loading look and the activity notice appear only when
        // the manager accepted the task.
        @Override
        public void onSuitClick(int position, View view, AddPageSuitItemInfo itemInfo) {
            final int index = position - 1;
            if (index >= 0 && index < AllSuits.packageThemes.size()) {
                final OneSuitsTheme theme = AllSuits.packageThemes.get(index);

                if (theme != null) {
                    String downPath = theme.getThemeDownPath();
                    String desDirPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/";
                    DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(),
                            downPath, desDirPath, true, desDirPath + File.separator + theme.getThemeId(), null, theme.getThemeId());
                    sample.setLoadingListener(new ThemeDownloaderLoadingListener(getContext()));
                    sample.addLoadingListener(new ThemeUIDownloaderLoadingListener(position));

                    boolean enqueued = DownloadManager.getInstance().addTask(sample);
                    if (enqueued) {
                        if (view instanceof AddPageSuitIconItem) {
                            MainActivity.activity.notifyThemeDownload();
                            ((AddPageSuitIconItem) view).showLoading();
                        }
                    }
                }
            }
        }

        // A deselect means no music: it stops and stays off on resume and when the music pane
        // reopens.
        @Override
        public void onSuitDeselect(int position, AddPageSuitItemInfo itemInfo) {
            userPickedMusic = true;
            stopMusic();
        }
    };

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Follows one download for the suit row at position. View updates happen only while that row
     * is on screen; state changes go into suitItems and appear at the next bind.
     */
    class ThemeUIDownloaderLoadingListener extends DownloaderLoadingListener {
        private int position = -1;

        public ThemeUIDownloaderLoadingListener(int position) {
            super();
            this.position = position;
        }

        /**
         * Shows showUnlock on the row's view while data arrives.
         */
        @Override
        public void onProgress(DownloadingInfo info, int throughput, long downloadLength, long totalLength) {

            if (position != -1 && suitListView != null) {
                int offset = position - suitListView.getFirstVisiblePosition();
                if (offset >= 0 && offset < suitListView.getChildCount()) {
                    View view = suitListView.getChildAt(offset);
                    if (view instanceof AddPageSuitIconItem) {
                        ((AddPageSuitIconItem) view).showUnlock();
                    }
                }
            }
        }

        /**
         * A failed download puts the row back to STATUS_DOWNLOADED, the state that offers
         * downloading, while holding the lock on suitItems.
         */
        @Override
        public void onFail(DownloadingInfo info, int randRes) {
            synchronized (suitItems) {
                AddPageSuitItemInfo itemInfo = suitItems.get(position);
                if (itemInfo != null) {
                    itemInfo.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADED);
                }
            }
        }

        @Override
        public void onStart(DownloadingInfo info) {
        }

        /**
         * Puts the visible row back into its idle look.
         */
        @Override
        public void onFinish(DownloadingInfo info) {
            if (position != -1 && suitListView != null) {
                int offset = position - suitListView.getFirstVisiblePosition();
                if (offset >= 0 && offset < suitListView.getChildCount() && suitListView != null) {
                    View view = suitListView.getChildAt(offset);
                    if (view instanceof AddPageSuitIconItem) {
                        ((AddPageSuitIconItem) view).showIdle();
                    }
                }
            }
        }

        /**
         * The task label is the theme id. The applied theme's units are rebuilt from the theme
         * found by that id: each unit gets a new Suit whose fields are copied and whose animation,
         * foreground and delay lists are deep-copied, so later edits to the applied theme leave
         * the source alone. If a deep copy throws, the unit keeps what was copied so far.
         */
        @Override
        public void onSuccess(DownloadingInfo info) {
            final String id = info.getLabel();
            if (!TextUtils.isEmpty(id)) {
                PLog.logVerbose(logTag, "开始查找下载主题");
                OneSuitsTheme oneSuitsThemeTemp = h5SuitsUtils.findThemeById(id);
                OneSuitsTheme appliedTheme = h5SuitsUtils.findAppliedTheme(id);
                if (appliedTheme != null) {
                    if (oneSuitsThemeTemp != null && oneSuitsThemeTemp.SuitsThemeUnitArray.size() > 0) {
                        appliedTheme.SuitsThemeUnitArray.clear();
                        for (int i = 0; i < oneSuitsThemeTemp.SuitsThemeUnitArray.size(); i++) {
                            SuitsThemeUnit suitsThemeUnit = new SuitsThemeUnit();
                            suitsThemeUnit.setThemeUnitId(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).getThemeUnitId());
                            suitsThemeUnit.setThemeUnitJsonName(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).getThemeUnitJsonName());
                            Suit suit = null;
                            if (oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit != null) {
                                suit = new Suit();
                                Suit baseSuit = oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit;
                                suit.themeId = baseSuit.themeId;
                                suit.name = baseSuit.name;
                                suit.rhythm = baseSuit.rhythm;
                                suit.musicName = baseSuit.musicName;
                                suit.musicPath = baseSuit.musicPath;
                                suit.musicNetPath = baseSuit.musicNetPath;
                                suit.pageNum = baseSuit.pageNum;

                                try {
                                    suit.intervalAnimationUp =
                                            ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.intervalAnimationUp);
                                    suit.intervalAnimationDown =
                                            ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.intervalAnimationDown);
                                    for (int j = 0; j < oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.picAnimationJsonLists.size(); j++) {
                                        ArrayList animationUnits = new ArrayList<>();
                                        animationUnits = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.picAnimationJsonLists.get(j));
                                        suit.picAnimationJsonLists.add(animationUnits);
                                    }

                                    suit.textAnimationJsonList = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.textAnimationJsonList);
                                    suit.titleAnimationJsonList = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.titleAnimationJsonList);
                                    for (int j = 0; j < oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.SuitFGs.size(); j++) {
                                        ArrayList animationUnits = new ArrayList<>();
                                        animationUnits = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.SuitFGs.get(j));
                                        suit.SuitFGs.add(animationUnits);
                                    }
                                    // Templates keep only their id and path.
                                    for (int j = 0; j < oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.templates.size(); j++) {
                                        SuitOneTemplate temp = new SuitOneTemplate();
                                        temp.templateId = oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.templates.get(j).templateId;
                                        temp.templatePath = oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.templates.get(j).templatePath;

                                        suit.templates.add(temp);
                                    }
                                    suit.delayTimeList = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.delayTimeList);
                                    suit.BgdelayTimeList = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.BgdelayTimeList);
                                    suit.FgPicdelayTimeList = ArrayListToDeepClone.deepCopyArrayList(oneSuitsThemeTemp.SuitsThemeUnitArray.get(i).suit.FgPicdelayTimeList);
                                } catch (ClassNotFoundException e) {
                                } catch (IOException e) {
                                }
                            }
                            suitsThemeUnit.suit = suit;
                            appliedTheme.SuitsThemeUnitArray.add(suitsThemeUnit);
                        }
                    }
                }
            }

            // The row is then marked STATUS_DOWNLOADING, the state buildPageList gives themes
            // whose files are present.
            synchronized (suitItems) {
                AddPageSuitItemInfo suitItem = suitItems.get(position);
                if (suitItem != null) {
                    suitItem.setPosition(AddPageSuitItemInfo.STATUS_DOWNLOADING);
                }
            }
        }
    }
    /**
     * Opens a draft page in the puzzles page and does nothing without a preview. Every image must
     * still exist; the first missing one shows an alert, stops the loop, and nothing opens.
     * Otherwise the template style is parsed, its first resource gives the picture limits (1 and 8
     * when there is none), the picker arguments are stored with putPageArgs(2, …), and the puzzles
     * page opens.
     */
    private void loadDraftTemplate(TemplatePreview templatePreview, int index) {
        TemplatePreview[] templatePreviews = {templatePreview};
        if (templatePreviews == null || templatePreviews[0] == null) {
            return;
        }
        int preDraftCount = DraftBoxDatas.drafts.get(index).imgs.size();
        ArrayList<DraftBoxDatas.ImgsData> imgdata = DraftBoxDatas.drafts.get(index).imgs;
        if (imgdata != null) {
            rotationImgs = new RotationImg[imgdata.size()];
            int i;
            // Each image uses its copyPic if that file exists, otherwise its pic, which is then
            // written back into the draft. If neither exists, an alert shows and the loop stops.
            for (i = 0; i < imgdata.size(); i++) {
                if (new File(imgdata.get(i).copyPic).exists()) {
                    rotationImgs[i] = new RotationImg();
                    rotationImgs[i].path = imgdata.get(i).copyPic;
                    rotationImgs[i].rotation = Integer.parseInt(imgdata.get(i).rotation);
                } else if (new File(imgdata.get(i).pic).exists()) {
                    rotationImgs[i] = new RotationImg();
                    rotationImgs[i].path = imgdata.get(i).pic;
                    imgdata.get(i).copyPic = imgdata.get(i).pic;
                    rotationImgs[i].rotation = Integer.parseInt(imgdata.get(i).rotation);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("图片已不存在,将删除该草稿");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.show();
                    break;
                }
            }


            // i reaches the list size only when the loop never broke, that is when every image was
            // found.
            if (i >= imgdata.size()) {
                StyleBean stylebean = ParseJsonUtils.parseStyleJson(getContext(), templatePreviews[0]);

                if (stylebean != null) {
                    List<res_arr> arr = stylebean.templatePreview.getRes_arr();
                    res_arr res = null;
                    if (arr != null && arr.size() > 0)
                        res = arr.get(0);
                    int maxSize = 8;
                    int minSize = 1;
                    if (res != null) {
                        minSize = res.getMinPicNum();
                        maxSize = res.getMaxPicNum();
                    }
                    if (rotationImgs.length >= 0) {
                        // The picker's slot 0 holds its own image records (MainActivity.createPage reads them back).
                        Object[] args = {RotationImg.toPickerInfos(rotationImgs), 4, maxSize, minSize, stylebean, false, null, false, null};
                        MainActivity.activity.putPageArgs(2, args);
                        MainActivity.activity.pushPageId(2);
                    }
                    DraftBoxDatas.isEditingDraft = true;
                    styleBean = stylebean;
                    MainActivity.activity.showPuzzlesPage(rotationImgs, styleBean, false);
                }
            }
        }
    }

    /**
     * Builds the preview for reopening draft index: the local draft preview with its jsonId is
     * marked as a draft and saved, then the non-font preview with that id is cloned, given the
     * draft's images and small picture, and returned. Without such a preview or its resources the
     * draft goes to invalidDrafts and null comes back, so loadDraftTemplate does nothing. index
     * must be within draftdata.
     */
    private TemplatePreview prepareDraft(ArrayList<DraftBoxDatas.draftdata> draftdata, int index) {
        this.draftPreviews.clear();
        this.invalidDrafts.clear();
        this.needDownloadPreviews.clear();
        TemplatePreview result = null;

        if (draftdata != null && draftdata.size() > 0) {
            DraftBoxDatas.draftdata dataDraft = draftdata.get(index);
            if (dataDraft != null) {

                String styleId = dataDraft.jsonId;

                TemplatePreview local = TemplatePreviewUtils.findDraftPreviewByTrackingId(styleId);
                if (local != null) {
                    local.setIsDraft(true);
                    TemplatePreviewUtils.updatePreview(local);
                }

                TemplatePreview tp = TemplatePreviewUtils.findNonFontPreviewByTrackingId(styleId);

                if (tp != null && tp.getRes_arr() != null) {
                    TemplatePreview copy = (TemplatePreview) tp.clone();

                    // A preview still needing a download is recorded, but its clone is returned
                    // anyway.
                    if (tp.getNeedDown() != null && tp.getNeedDown()) {
                        this.needDownloadPreviews.add(tp);
                    }

                    copy.draft = toDraft(dataDraft);
                    copy.setThumb_120(dataDraft.saveSmallPic);
                    result = copy;
                    this.draftPreviews.add(0, result);
                } else {
                    this.invalidDrafts.add(dataDraft);
                }
            }
        }
        return result;
    }

    /**
     * Converts the stored images to RotationImg using copyPic and oriRotation rather than the
     * edited rotation, with the draft's folder name as path; null when the draft has no image
     * list.
     */
    private Draft toDraft(DraftBoxDatas.draftdata data) {
        Draft result = null;

        ArrayList<DraftBoxDatas.ImgsData> imgs = data.imgs;
        if (imgs != null) {
            result = new Draft();

            RotationImg[] rotationImgs = null;
            int count = imgs.size();
            rotationImgs = new RotationImg[count];
            for (int i = 0; i < count; i++) {
                DraftBoxDatas.ImgsData img = imgs.get(i);
                rotationImgs[i] = new RotationImg();
                rotationImgs[i].path = img.copyPic;
                rotationImgs[i].rotation = Integer.parseInt(img.oriRotation);
            }

            result.imgs = rotationImgs;
            result.path = data.jsonName;
        }
        return result;
    }

    /**
     * Plays one source on the shared player: a new player is made when none exists, otherwise the
     * old one is reset to idle so setDataSource is allowed again. An asset plays from its
     * descriptor's offset and length, and the descriptor may be closed once setDataSource returns.
     * prepare blocks until ready; playback starts in onPrepared and, at the first completion,
     * restarts with looping on. Failures are printed and nothing plays.
     */
    private void playMusic(String musicPath, AssetFileDescriptor assetmusic, boolean isAsset) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
            } else {
                mediaPlayer.reset();
            }

            if (isAsset) {
                mediaPlayer.setDataSource(assetmusic.getFileDescriptor(), assetmusic.getStartOffset(), assetmusic.getLength());
                assetmusic.close();
            } else {
                mediaPlayer.setDataSource(musicPath);
            }
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.start();
                            mediaPlayer.setLooping(true);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener for the page-pane controls, told apart by identity. Sort and music exclude each
     * other; play, save and back are checked separately.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sortButton) {
                TongJi.SensorsData.trackClick(R.string.编辑页_主页面_更换顺序, getContext());
                // Sorting needs at least two pages; with exactly two it opens only when neither is
                // locked, matching updateSortButtonState. The local flag stays true when no page
                // is locked.
                if (AllPageBeans.current.pages.size() > 1) {
                    if (AllPageBeans.current.pages.size() == 2) {
                        boolean ishavelocked = true;
                        for (int i = 0; i < 2; i++) {
                            if (AllPageBeans.current.pages.get(i).isLocked)
                                ishavelocked = false;
                        }
                        if (ishavelocked) {
                            openSortPage();
                        }
                    } else {
                        openSortPage();
                    }
                }
                // Any tap on sort hides the order tip; if it was the active tip it is switched off
                // for good and the play tip is queued.
                orderTip.setVisibility(GONE);
                if (Qipao.orderTipShowing) {
                    Qipao.orderTipShowing = false;
                    Qipao.orderTipShown = true;
                    Qipao.playTipPending = true;
                    Configure.setShowOrderTip(false);
                    Configure.saveConfig(getContext());
                }
            } else if (view == musicButton) {
                // Toggles the suit pane: hiding it over 200 ms stops the music, showing it plays
                // the current suit's music unless the user turned music off.
                if (pageCount > 0) {
                    TongJi.SensorsData.trackClick(R.string.编辑页_点击预览_点击预览_编辑音乐, context);
                    TongJi.trackEvent("首页/创建/通用效果");
                    TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_编辑音乐, context);
                    if (suitListView.getVisibility() == View.VISIBLE) {
                        TongJi.SensorsData.trackClick(R.string.编辑页_编辑动画_编辑动画_收起动画列表, context);
                        SlibTransAnimation.slideOutToBottom(suitListView, 200, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                suitListView.setVisibility(INVISIBLE);
                                ThirdStatistics.endPage(getContext(), "选音乐界面");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        stopMusic();
                    } else if (suitListView.getVisibility() == INVISIBLE) {
                        TongJi.SensorsData.trackClick(R.string.编辑页_编辑音乐_编辑音乐_点击勾完成编辑, context);
                        SlibTransAnimation.slideInFromBottom(suitListView, 200, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                suitListView.setVisibility(View.VISIBLE);
                                ThirdStatistics.startPage(getContext(), "选音乐界面");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (!userPickedMusic && AllSuits.suit != null) {
                            TongJi.SensorsData.trackClick(R.string.编辑页_编辑音乐_编辑音乐_选中音乐, context);
                            String musicpath = AllSuits.suit.musicPath;
                            if (musicpath.contains("file:///android_asset/")) {

                                String fileName = musicpath.substring(("file:///android_asset/").length(), musicpath.length());
                                AssetManager assetManager = getContext().getAssets();
                                AssetFileDescriptor assetFd = null;
                                try {
                                    assetFd = assetManager.openFd(fileName);
                                    playMusic(null, assetFd, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (musicpath.contains("file://")) {
                                    musicpath = musicpath.substring(("file://").length(), musicpath.length());
                                }
                                playMusic(musicpath, null, false);
                            }
                        }
                    }
                }
                // Any tap also hides the effect tip; if it was pending it is switched off for
                // good, and the order tip follows when allowed, sorting is enabled and it was not
                // shown before.
                effectTip.setVisibility(GONE);
                if (Qipao.effectTipPending) {
                    Qipao.effectTipPending = false;
                    Qipao.effectTipShown = true;
                    Configure.setShowEffTip(false);
                    Configure.saveConfig(getContext());
                    if (Configure.isShowOrderTip() && Qipao.sortEnabled && !Qipao.orderTipShown) {
                        Qipao.orderTipShowing = true;
                        orderTip.setVisibility(VISIBLE);
                    }
                }
            }
            if (view == playButton) {
                // Preview: music is stopped and released, positions saved and the suit's interval
                // animations added, then the page set is written to an HTML file with the web base
                // URL and app script path set first. The preview opens only if that file exists;
                // the play tip is switched off.
                if (AllPageBeans.current.pages.size() > 0) {
                    TongJi.trackEvent("首页/创建/预览");
                    TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_点击预览, context);
                    TongJi.SensorsData.trackClick(R.string.编辑页_主页面_点击预览, context);
                    TongJi.SensorsData.trackClick(R.string.编辑页_点击预览_点击预览_滑动页面, context);
                    TongJi.SensorsData.trackScreenView(R.string.制作H5_编辑页_编辑动画, context);
                    TongJi.SensorsData.trackClick(R.string.编辑页_主页面_编辑动画, context);
                    stopMusic();
                    releasePlayer(mediaPlayer);
                    imageLoader.pause();
                    imageLoader.clearMemoryCache();
                    AllSuits.pageIndex = getCurrrentScrollY();
                    AllSuits.unitIndex = suitListView.getFirstVisiblePosition();

                    if (AllSuits.suit != null) {
                        h5SuitsUtils.addIntervalAnimations();
                    }
                    AllSuits.suitId = AllPageBeans.current.bgJsPath;
                    AllSuits.suitName = AllPageBeans.current.bgName;
                    AllPageBeans.current.baseUrl = H5Constant.jsUrl;
                    AllPageBeans.current.janePlusJsPath = "file:///android_asset/h5Floder/appjs/janeplushx0.js";
                    String tempHtmlPath = WriteHtml52.writeHtml(AllPageBeans.current, false, true, false);

                    File file = new File(tempHtmlPath);
                    if (Qipao.playTipPending) {
                        Qipao.playTipPending = false;
                        playTip.setVisibility(GONE);
                        Configure.setShowPlayTip(false);
                        Configure.saveConfig(getContext());
                    }
                    if (file.exists()) {
                        MainActivity.activity.showH5Preview("file://" + tempHtmlPath);
                    }
                }
            }
            if (view == saveButton) {
                TongJi.trackEvent("首页/创建/保存");
                TongJi.SensorsData.trackClick(R.string.编辑页_主页面_点击保存, context);
                // Saving needs a cover, counted as any locked page. Then loading pauses,
                // animations are added, positions saved, music stopped, and the save page opens
                // once login is confirmed.
                int coverCount = 0;
                for (OnePageBean bean : AllPageBeans.current.pages) {
                    if (bean.isLocked)
                        coverCount++;
                }
                if (coverCount == 0) {
                    ToastUtils.showToast(context, "请设置封面");
                } else {
                    imageLoader.pause();
                    imageLoader.clearMemoryCache();
                    if (AllPageBeans.current.pages.size() > 0) {
                        if (AllSuits.suit != null) {
                            h5SuitsUtils.addIntervalAnimations();
                        }
                        AllSuits.pageIndex = getCurrrentScrollY();
                        AllSuits.unitIndex = suitListView.getFirstVisiblePosition();
                        stopMusic();

                        boolean isLogin = checkLogin();
                        if (isLogin) {
                            openSavePage(mediaPlayer, backgroundBitmap);
                        }
                    }
                }
            }

            // Goes through the activity, which calls onBack and its unsaved-work dialog.
            if (view == backButton) {
                MainActivity.activity.onBackPressed();
            }
        }
    };

    /**
     * Dims back and save to half opacity while pressed and restores them on release; returning
     * false lets the click listener still get the tap.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (view == backButton) {
                    backButton.setAlpha(0.5f);
                } else if (view == saveButton) {
                    saveButton.setAlpha(0.5f);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view == backButton) {
                    backButton.setAlpha(1f);
                } else if (view == saveButton) {
                    saveButton.setAlpha(1f);
                }
            }
            return false;
        }
    };
}
