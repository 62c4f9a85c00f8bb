/*
 * A full-screen page where the user names the current H5 work, picks a category from a grid and
 * sets it private or public, then saves it as a draft, uploads it as a portfolio, or both.
 * bindData supplies the categories, the music player and a background to tint. The confirm button
 * checks the title and category, then opens a SaveBtnsPage whose callbacks run worker threads. The
 * upload path writes files under temp/H5UpLoad, gives them fixed names, compresses PNG images,
 * zips the folder and uploads it. Along the way it reads and resets global state in AllPageBeans,
 * AllSuits, DraftBoxDatas and ApplyConstant, and posts every view change back to the main thread.
 */
package cn.garmevio.savePage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.H5Constant;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.h5Data.h5zipUtils;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.httpService.qiniu.Qiniu;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.PngCompress;
import cn.garmevio.janeplus.R;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.writeApplyJSON;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.PortfolioPage;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RelativeLayoutX;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lives as a page inside MainActivity through the IPage callbacks, and finds its save popup by the
 * SaveBtnsPage simple class name. It reads that popup to show upload progress and results.
 */
public class SavePage extends RelativeLayout implements IPage {

    // 标题栏
    private RelativeLayoutX titleBar;
    /**
     * Height of the top bar, scaled from a design value by Utils.getRealPixel so it adapts to the
     * screen.
     */
    private final int titleBarHeight = Utils.getRealPixel(74);

    private ImageView backButton;
    private ImageView confirmButton;
    private TextView titleText;

    /**
     * Holds the work's title; its text is written into htmlPath on save and passed as the title on
     * upload.
     */
    private EditTextWithDel titleEdit;

    /**
     * Shows the current title length over the 18-character limit, for example "5/18"; textWatcher
     * keeps it up to date.
     */
    private TextView countText;

    // 私密提示
    private LinearLayout contentLayout;
    /**
     * Visible only while the lock checkbox is checked, matching isSecret.
     */
    private LinearLayout lockTipLayout;
    private ImageView lockIcon;
    private TextView lockTipText;

    // 选择类型
    private LinearLayout typeSelector;
    private TextView typeLabel;
    private ImageView typeArrow;
    /**
     * Three-column grid of categories; the highlighted cell is the one whose position equals
     * selectedCategory.
     */
    private GridView categoryGrid;
    private GridAdapter gridAdapter;

    /**
     * Tinted bitmap owned by this page; it is recycled before being replaced in bindData and again
     * in onClose.
     */
    private Bitmap background;

    /**
     * Its checked state is the private flag, saved into AllPageBeans.current.enabled and sent to
     * the server as isPrivate.
     */
    private CheckBox lockCheckBox;

    /**
     * Set only while the upload package is built, then passed to uploadPortfolio as the portfolio
     * title.
     */
    private String savedTitle = null;

    private h5zipUtils zipUtils;
    /**
     * Source folders for the zip; the save path fills it with the single H5UpLoad folder.
     */
    private String[] zipPaths;

    /**
     * Starts and stops the 500 ms timer that moves the fake progress; timers are identified by
     * timerId.
     */
    private TimerFactory timerFactory;

    private Context context;
    /**
     * Folder that receives upload.zip; the save path sets it to temp/H5UpLoad2.
     */
    private String uploadDir = "";
    /**
     * Path of janeplus.jpg inside the upload folder, used as the share thumbnail once upload
     * succeeds.
     */
    private String sharePicPath = "";
    /**
     * Passed to h5zipUtils.zip as the archive comment.
     */
    private String zipComment = "Android Java Zip 测试.";
    /**
     * -1 means no progress timer is running; every stop path checks it, stops the timer and resets
     * it to -1.
     */
    private int timerId = -1;
    /**
     * Mirrors the lock checkbox; after a successful upload, points are reported only when it is
     * true.
     */
    private boolean isSecret;

    // 类型列表
    private List<CategoryInfo> categories = new ArrayList<>();
    /**
     * Index into categories; -1 means nothing is chosen, which blocks confirm. Bodies that run
     * later fall back to 0 when it is out of range.
     */
    private int selectedCategory = -1;

    // 各页模板id，逗号分隔
    private String templateIds = "";
    /**
     * Player handed in by bindData; it is released when either save callback starts.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Records the tapped position and reports click statistics with the category name. It then
     * refreshes the grid so getView highlights only the new position.
     */
    private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedCategory = position;
            String installName = categories.get(selectedCategory).catName;
            TongJi.SensorsData.trackClick(R.string.保存页_主页面_选择类型, getContext());
            TongJi.trackEvent("首页/创建/保存/标题/" + installName);

            if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Each of the three constructors stores the context and builds the whole view tree in
     * initViews.
     */
    public SavePage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SavePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SavePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Builds every view in code. The ids 1, 2, 20 and 221 tie the RelativeLayout rules together
     * (BELOW, ALIGN_TOP, ALIGN_RIGHT, LEFT_OF), so changing an id means changing the rules that
     * use it. The initial title, counter and lock state come from AllPageBeans.current, which must
     * be set before this page is built.
     */
    private void initViews() {
        ThirdStatistics.startPage(getContext(), "保存界面");
        TongJi.SensorsData.trackClick(R.string.保存_保存页_主页面, getContext());
        // 标题栏
        LayoutParams titleBarLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleBarLayoutParams.addRule(ALIGN_PARENT_TOP);

        titleBar = new RelativeLayoutX(getContext());
        // Id 1 is what the title input's BELOW rule points to.
        titleBar.setId(1);
        addView(titleBar, titleBarLayoutParams);

        // 返回按钮
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        LayoutParams backButtonLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);
        backButtonLayoutParams.addRule(CENTER_VERTICAL);
        backButtonLayoutParams.leftMargin = Utils.getRealPixel(10);
        backButton.setLayoutParams(backButtonLayoutParams);
        backButton.setOnClickListener(clickListener);
        titleBar.addView(backButton);

        // 标题
        LayoutParams titleTextLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setText("标题");
        titleText.setLayoutParams(titleTextLayoutParams);
        titleBar.addView(titleText, titleTextLayoutParams);

        // 确定按钮
        LayoutParams confirmButtonLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        confirmButtonLayoutParams.rightMargin = Utils.getRealPixel(10);
        confirmButtonLayoutParams.addRule(CENTER_VERTICAL);

        confirmButton = new ImageView(getContext());
        confirmButton.setImageResource(R.drawable.music_list_ok);
        confirmButton.setId(101);
        confirmButton.setLayoutParams(confirmButtonLayoutParams);
        confirmButton.setOnClickListener(clickListener);
        titleBar.addView(confirmButton);

        // 标题输入框
        LayoutParams titleEditLayoutParams = new LayoutParams(Utils.getRealPixel(563), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin is a share of the screen height: on a 1920 px screen, 1920 × 0.0803 =
        // 154.176, which becomes 154 px.
        titleEditLayoutParams.topMargin = (int) (ShareData.screenHeight *0.0803);
        titleEditLayoutParams.addRule(CENTER_HORIZONTAL);
        titleEditLayoutParams.addRule(BELOW, 1);

        titleEdit = new EditTextWithDel(getContext(), Color.WHITE, R.drawable.title_edit_del);
        // The input itself accepts up to 140 characters; the 18-character limit is enforced by
        // textWatcher and by the confirm check.
        titleEdit.setMaxLengthLimit(140);
        titleEdit.setId(2);
        titleEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleEdit.setBackgroundResource(R.drawable.titile_edit_pg);
        // Right padding of 10 dp + 43 dp keeps the text clear of the delete icon drawn by
        // EditTextWithDel.
        titleEdit.setPadding(Utils.dpToPx(20.0f), 0, Utils.dpToPx(10.0f) + Utils.dpToPx(43.0f), 0);
        titleEdit.setTextSize(15);
        titleEdit.setTextColor(0xFF8EB89A);
        titleEdit.setHintTextColor(0x66000000);
        titleEdit.addTextChangedListener(textWatcher);
        titleEdit.setCursorDrawable(R.drawable.color_cursor);
        titleEdit.setHint("请输入标题");
        // htmlPath is where the save paths store the title, so reopening a saved draft shows its
        // previous title here.
        if (AllPageBeans.current.htmlPath != null) {
            titleEdit.setText(AllPageBeans.current.htmlPath);
        }
        addView(titleEdit, titleEditLayoutParams);

        // 中部内容
        LayoutParams contentLayoutParams = new LayoutParams(Utils.getRealPixel(563), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(BELOW, 2);
        contentLayoutParams.addRule(CENTER_HORIZONTAL);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setId(20);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, contentLayoutParams);

        // 标题输入字数
        LinearLayout.LayoutParams countTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countTextLayoutParams.gravity = Gravity.RIGHT;
        countTextLayoutParams.rightMargin = Utils.getRealPixel(10);
        countText = new TextView(getContext());
        countText.setTextColor(0xFFFFFFFF);
        if (AllPageBeans.current.htmlPath != null) {
            // Counter starts from the restored title's length, for example a 7-character title
            // gives "7/18".
            countText.setText(AllPageBeans.current.htmlPath.length() + "/18");
        }
        contentLayout.addView(countText, countTextLayoutParams);

        // 内容-提示
        LinearLayout.LayoutParams lockTipLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockTipLayout = new LinearLayout(getContext());
        // Starts hidden; the enabled check below then sets its real visibility.
        lockTipLayout.setVisibility(INVISIBLE);
        lockTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(lockTipLayout, lockTipLayoutParams);

        LinearLayout.LayoutParams lockIconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockIconLayoutParams.gravity = Gravity.CENTER;
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockIcon.setImageResource(R.drawable.save_page_lock_tip);
        lockTipLayout.addView(lockIcon, lockIconLayoutParams);

        LinearLayout.LayoutParams lockTipTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockTipTextLayoutParams.leftMargin = Utils.getRealPixel(10);
        lockTipText = new TextView(getContext());
        lockTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        lockTipText.setTextColor(0xFFFFFFFF);
        lockTipText.setText(R.string.lock_clip_tip);
        lockTipLayout.addView(lockTipText, lockTipTextLayoutParams);

        // 选择类型
        LinearLayout.LayoutParams typeSelectorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeSelectorLayoutParams.topMargin = Utils.dpToPx(38.0f);

        typeSelector = new LinearLayout(getContext());
        typeSelector.setGravity(Gravity.CENTER_VERTICAL);
        typeSelector.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(typeSelector, typeSelectorLayoutParams);

        LinearLayout.LayoutParams typeLabelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeLabel = new TextView(getContext());
        typeLabel.setTextColor(getResources().getColor(android.R.color.white));
        typeLabel.setText("选择类型");
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        typeSelector.addView(typeLabel, typeLabelLayoutParams);

        LinearLayout.LayoutParams typeArrowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeArrowLayoutParams.leftMargin = Utils.getRealPixel(10);

        typeArrow = new ImageView(getContext());
        typeArrow.setImageResource(R.drawable.type_arrow);
        typeSelector.addView(typeArrow, typeArrowLayoutParams);

        // 类型分类网格
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridLayoutParams.topMargin = Utils.dpToPx(15.0f);

        categoryGrid = new GridView(getContext());
        categoryGrid.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        // A transparent selector stops the grid from drawing its own press highlight;
        // ItemView.setChosen shows the selection instead.
        categoryGrid.setSelector(new ColorDrawable(0));
        categoryGrid.setVerticalScrollBarEnabled(false);
        categoryGrid.setVerticalFadingEdgeEnabled(false);
        categoryGrid.setHorizontalSpacing(Utils.getRealPixel(50));
        categoryGrid.setVerticalSpacing(Utils.getRealPixel(40));
        categoryGrid.setNumColumns(3);
        // The adapter starts with the empty list; bindData later gives it the real categories.
        gridAdapter = new GridAdapter(categories);
        categoryGrid.setAdapter(gridAdapter);
        categoryGrid.setOnItemClickListener(categoryClickListener);
        contentLayout.addView(categoryGrid, gridLayoutParams);

        LayoutParams checkBoxLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The lock box lines up with the right edge of the content column (id 20) and the top of
        // the title input (id 2).
        checkBoxLayoutParams.addRule(ALIGN_RIGHT, 20);
        checkBoxLayoutParams.addRule(ALIGN_TOP, 2);

        lockCheckBox = new CheckBox(getContext());
        lockCheckBox.setId(221);
        lockCheckBox.setButtonDrawable(getContext().getResources().getDrawable(R.drawable.portfolio_lock_icon));
        // The work's enabled flag serves as its private flag. Both branches send the same
        // statistics events and differ only in tip visibility and isSecret.
        if (!AllPageBeans.current.enabled) {
            lockTipLayout.setVisibility(INVISIBLE);
            isSecret = false;
            TongJi.trackEvent("作品集---设为公开/私密");
            TongJi.SensorsData.trackClick(R.string.保存页_主页面_设为私密性, getContext());
        } else {
            lockTipLayout.setVisibility(VISIBLE);
            isSecret = true;
            TongJi.trackEvent("作品集---设为公开/私密");
            TongJi.SensorsData.trackClick(R.string.保存页_主页面_设为私密性, getContext());
        }
        lockCheckBox.setChecked(AllPageBeans.current.enabled);
        // Keeps the tip visibility and isSecret in step with every later toggle.
        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lockTipLayout.setVisibility(VISIBLE);
                    isSecret = true;
                } else {
                    lockTipLayout.setVisibility(INVISIBLE);
                    isSecret = false;
                }
            }
        });
        addView(lockCheckBox, checkBoxLayoutParams);

        LayoutParams lineLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The divider image sits left of the lock box and spans the height of the title input.
        lineLayoutParams.addRule(LEFT_OF, 221);
        lineLayoutParams.addRule(ALIGN_TOP, 2);
        lineLayoutParams.addRule(ALIGN_BOTTOM, 2);
        ImageView line = new ImageView(getContext());
        line.setImageResource(R.drawable.savepage_line);
        addView(line, lineLayoutParams);

        // One zip helper is reused for every upload attempt this page makes.
        zipUtils = new h5zipUtils();
    }

    /**
     * Sets up the page's data: the background, the user info, the category list, the preselected
     * category and the list of template ids. It must be called before confirm can succeed, because
     * the categories list starts empty and no category can be chosen from an empty grid.
     */
    public void bindData(List<CategoryInfo> data, MediaPlayer player, Bitmap bkg) {
        mediaPlayer = player;
        // 设置背景
        if (bkg == null || bkg.isRecycled()) {
            setBackgroundResource(R.drawable.app_bg);
        } else {
            // The old tinted bitmap is detached from the view before it is recycled, so the view
            // never draws a recycled bitmap.
            if (background != null && !background.isRecycled()) {
                setBackgroundDrawable(null);
                background.recycle();
                background = null;
            }
            // tintBitmap returns the bitmap this page keeps and later recycles.
            background = Utils.tintBitmap(bkg, 0xFF647266, 0x4C647266);
            setBackgroundDrawable(new BitmapDrawable(background));
        }

        // 获取用户信息
        UserInfoLoader.getInstance().updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());

        if (data != null) {
            categories = data;

            // Restores the draft's category: htmlNetPath holds the catId written by an earlier
            // save. Entries with an empty catId are skipped, and if several match, the last one
            // wins.
            if (AllPageBeans.current.htmlNetPath != null) {
                for (int i = 0; i < data.size(); i++) {

                    if (AllPageBeans.current.htmlNetPath != null) {
                        if (!data.get(i).catId.equals("")) {
                            if (AllPageBeans.current.htmlNetPath.equals(data.get(i).catId)) {
                                selectedCategory = i;
                            }
                        }
                    }
                }
            }

            // The list is swapped in and the adapter set again so the grid rebuilds with the
            // restored selection.
            if (gridAdapter != null) {
                gridAdapter.setCategories(data);
                categoryGrid.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            }

            // 拼接模板id
            for (int i = 0; i < AllPageBeans.current.pages.size(); i++) {
                Log.d("SavePage", "setEffectType: the " + i + " -> template id -> " + AllPageBeans.current.pages.get(i).netPath);
                // Joins every page's netPath with commas and no comma after the last; pages "12"
                // and "34" give "12,34" when templateIds starts empty.
                if (i == AllPageBeans.current.pages.size()-1) {
                    templateIds = templateIds + AllPageBeans.current.pages.get(i).netPath;
                } else {
                    templateIds = templateIds + AllPageBeans.current.pages.get(i).netPath + ",";
                }
            }
            Log.d("SavePage", "setEffectType: the templateIds -> " + templateIds);
        }
    }


    /**
     * 设置一个页面应用模板id及数量同时计算总和
     * @param oneAllPage
     */
    public void fillTemplateIds(AllPageBean oneAllPage) {
        // Rebuilds the global template id list and author id for statistics. Each page's netPath
        // must parse as an int, otherwise parseInt throws. A null bean leaves the list empty, but
        // the author id is still set.
        AllPageBeans.templateIds.clear();
        AllPageBeans.authorId = null;
		if(oneAllPage != null)
        {
            for(int i = 0 ; i < oneAllPage.pages.size() ; i ++)
            {
                OnePageBean temp = oneAllPage.pages.get(i);
                String netId = "";

                // 超过偏移量的id减去偏移量
                if(Integer.parseInt(temp.netPath) > Constant.maxFileSize)
                {
                    // Ids above Constant.maxFileSize have that offset removed, so maxFileSize + 25
                    // is stored as "25"; smaller ids are kept as they are.
                    netId = ""+(Integer.parseInt(temp.netPath) - Constant.maxFileSize);
                }
                else
                {
                    netId = temp.netPath;
                }
                AllPageBeans.templateIds.add(netId);
            }

        }

        // The default author id is used unless ApplyConstant.authorId parses to a number below
        // 40000, in which case that id is used; it too must be numeric.
        AllPageBeans.authorId = ApplyConstant.defaultAuthorId;
        // 作者id小于40000时改用该作者id
        if(Integer.parseInt(ApplyConstant.authorId) < 40000)
        {
            AllPageBeans.authorId = ApplyConstant.authorId;
        }
    }

    private Thread uploadThread = null;
    private void uploadPortfolio(final String userId, final String accessToken, final String title,
                                 final String typeId, final String typeName, final boolean isPrivate,
                                 final String portfolioZipPath, final String sharePicPath, final boolean isH5) {
        // Runs the whole upload on a new thread. It uploads the zip to Qiniu, creates the
        // portfolio record on the server, and then posts the result handling to the main thread,
        // because the SaveBtnsPage and the dialogs may only be touched there.
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The popup is switched to its uploading state on the main looper before the
                // network work begins.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
                        if (page instanceof SaveBtnsPage) {
                            ((SaveBtnsPage) page).showUploading();
                        }
                    }
                });

                // Blocks this worker thread until the upload ends; the listener reports progress
                // as a percentage.
                final Qiniu.QiniuUploadResult coverPic = Qiniu.uploadFile(portfolioZipPath, userId, accessToken, true,
                        new Qiniu.QiniuUploadProgressListener() {
                            @Override
                            public void onProgress(int percent) {
                                PLog.logVerbose("SavePage", "progress=>" + percent);
                                // Percent is scaled to the first 85% of the circle: 60% becomes
                                // 0.60 × 0.85 = 0.51.
                                float progress = percent / 100.0f;
                                if (progress <= 1.00f) {
                                    final float virtualProgress = progress * 0.85f;
                                    SavePage.this.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
                                            if (page instanceof SaveBtnsPage) {
                                                ((SaveBtnsPage) page).setCircleProgress(virtualProgress);
                                            }
                                        }
                                    });
                                } else {
                                    // The timerId guard ensures that only one progress timer is
                                    // ever started, however often this branch runs.
                                    if (timerId == -1) {
                                        timerId = timerFactory.startTimer(progressListener, 500);
                                    }
                                }
                            }
                        });
                // The upload only counts as successful when Qiniu returned a result and set both
                // its key and urlPrefix, because both URLs below are built from them.
                if (coverPic == null || TextUtils.isEmpty(coverPic.key) || TextUtils.isEmpty(Qiniu.urlPrefix)) {
                    // Failure is shown on the UI thread: resetUpload stops the timer and switches
                    // the popup to its upload-failed state.
                    SavePage.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // 上传失败
                            resetUpload();
                            ToastUtils.showToast(getContext(), "上传失败");
                        }
                    });
                } else {
                    TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_保存到作品集_成功_弹框分享, getContext());
                    // Both URLs use the fixed names janeplus.html and janeplus.jpg, which are the
                    // names the save path gives the files before zipping.
                    String entityUrl = Qiniu.urlPrefix + "janeplus.html";
                    String coverUrl = Qiniu.urlPrefix + "janeplus.jpg";

                    // A synchronous server call on the worker thread. typeId must be numeric for
                    // parseInt, and the private and H5 flags are sent as 1 or 0.
                    final PortfolioInfo result = PortfolioRequest.createPortfolio(userId, accessToken, entityUrl, entityUrl,
                            coverPic.key, title, coverUrl, Integer.parseInt(typeId), isPrivate ? 1 : 0, isH5 ? 1 : 0);

                    SavePage.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                // mCode 0 is success. The codes 10002 to 10005 get their own
                                // messages, and every other code goes to ServiceUtils.
                                switch (result.mCode) {
                                    case 0:
                                        // Success is accepted only when the id, the CDN URL and
                                        // the non-CDN URL are all present; otherwise it is treated
                                        // as a failed upload.
                                        if (TextUtils.isEmpty(result.portfolioId) || TextUtils.isEmpty(result.portfolioUrl) || TextUtils.isEmpty(result.portfolioUrlNoCdn)) {
                                            resetUpload();
                                            ToastUtils.showToast(getContext(), "上传失败");
                                        } else {
                                            // The fake progress timer is stopped before the circle
                                            // is set to 1.0, so it cannot overwrite the full
                                            // value.
                                            if (timerId != -1) {
                                                timerFactory.stopTimer(timerId);
                                                timerId = -1;
                                            }

                                            IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
                                            if (page instanceof SaveBtnsPage) {
                                                ((SaveBtnsPage) page).setCircleProgress(1.0f);
                                            }

                                            //分享缩略图
                                            String sharePath = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/share.img";
                                            // A failed thumbnail copy is only logged; sharePath is
                                            // still handed to the share page.
                                            try {
                                                FileUtils.copyFile(sharePicPath, Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/share.img");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            //缓存上传页面的截图
                                            cacheCover(coverUrl);

                                            // 打开作品集分享页面
                                            MainActivity.activity.closePopPages();
                                            // Cleared so that the next confirm rebuilds the
                                            // package instead of reusing this one.
                                            zipReady = false;
                                            Log.d("SavePage", "run: is secret lock -> " + AllPageBeans.current.enabled);
                                            // Points are reported only when the work was marked
                                            // private, using the comma-joined templateIds from
                                            // bindData.
                                            if (isSecret) {
                                                // 上报积分
                                                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.UseAndSaveMaterial, "janeplus",
                                                        "JPSTemplate", templateIds);
                                            }
                                            // The new portfolio's URL and id are kept globally for
                                            // other pages to read.
                                            AllPageBeans.portfolioUrl = result.portfolioUrl;
                                            AllPageBeans.portfolioId = result.portfolioId;
                                            TongJi.trackEvent("保存至/作品集");
                                            TongJi.SensorsData.trackClick(R.string.保存页_点击勾_保存到作品集, getContext());
                                            TongJi.SensorsData.trackClick(R.string.保存_保存页_保存到作品集, getContext());
                                            // If the page this opens is a PortfolioPage, it is
                                            // refreshed and shown the share sheet; otherwise
                                            // showPortfolioPage is tried instead.
                                            IPage page1 = MainActivity.activity.openDefaultPage(6, 12, true, false, null, false);
                                            if (page1 instanceof PortfolioPage) {
                                                PortfolioPage portfolioPage = (PortfolioPage) page1;
                                                portfolioPage.refresh();
                                                portfolioPage.refresh();
                                                portfolioPage.showSharePage(title, typeName, result.portfolioUrl, result.portfolioUrl, isPrivate, sharePath, result.catId);
                                            } else {
                                                page1 = MainActivity.activity.showPortfolioPage();
                                                if (page1 instanceof PortfolioPage) {
                                                    PortfolioPage portfolioPage = (PortfolioPage) page1;
                                                    portfolioPage.showSharePage(title, typeName, result.portfolioUrl, result.portfolioUrl, isPrivate, sharePath, result.catId);
                                                }
                                            }
                                        }
                                        break;
                                    // These two codes show the server's own notice text instead of
                                    // the generic failure message.
                                    case 10002:
                                    case 10003:
                                        // 上传失败
                                        resetUpload();
                                        ToastUtils.showToast(getContext(), result.mNotice);
                                        break;
                                    // A restricted account gets a dialog that cannot be cancelled;
                                    // confirming it clears the saved login and goes back.
                                    case 10004:
                                        // 账号被限制
                                        resetUpload();
                                        new UIAlertViewDialog(getContext())
                                                .setMessage("抱歉，您的账号已被限制，无法登录")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        ShareManager.clearLoginInfo(getContext());
                                                        MainActivity.activity.goBack();
                                                    }
                                                }).setCancelable(false).create().show();
                                        break;
                                    // This restriction only blocks publishing, so its dialog can
                                    // be cancelled and just dismisses itself.
                                    case 10005:
                                        // 账号被限制无法发布作品至广场
                                        resetUpload();
                                        new UIAlertViewDialog(getContext())
                                                .setMessage("抱歉，您的账号已被限制，无法发布作品至广场！")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }).create().show();
                                        break;
                                    // Other codes are passed to ServiceUtils with a handler on the
                                    // main looper, falling back to the view's own handler.
                                    default:
                                        ServiceUtils.handleResponseCode(result.mCode, handler != null ? handler : getHandler(), null);
                                        // 上传失败
                                        resetUpload();
                                        ToastUtils.showToast(getContext(), "上传失败");
                                        break;
                                }
                            } else {
                                // 上传失败
                                resetUpload();
                                // A null result from the create call is reported as a network
                                // error.
                                ToastUtils.showToast(getContext(), "上传失败，网络异常");
                            }
                        }
                    });
                }
            }
        });
        uploadThread.start();
    }


    /**
     * 缓存上传页面截图
     */
    public void cacheCover(String url) {

        // 复制temp文件夹下面的内容到H5DraftBox
        if (DraftBoxDatas.isFromDraft) {
            // After a successful upload, removes the work's folder and resets the editor state.
            // For a work reopened from drafts, tempH5 is copied into H5DraftBox first and then
            // deleted; in debug mode tempH5 is rebuilt if it is missing or empty.
            FileUtils.deleteByPath(AllPageBeans.current.htmlName);
            FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
            if (H5Constant.debugMode) {
                File tempH5 = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
                if (!tempH5.exists() || tempH5.length() <= 0) {
                    h5Utils.rebuildTemp();
                }
            }
            FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
            DraftBoxDatas.drafts = new ArrayList<>();
            AllPageBeans.current = new AllPageBean();
        } else {
            FileUtils.deleteByPath(AllPageBeans.current.htmlName);
            DraftBoxDatas.drafts = new ArrayList<>();
            AllPageBeans.current = new AllPageBean();
        }
        //清除资源总集
        AllPageBeans.currentIndex = -1;
        // From here on, any code that needs the finished work must use its own captured values,
        // because the current work, its index and the suits are all reset at this point.
        AllSuits.defaultSuit = null;
        H5Constant.debugMode = false;
        AllSuits.suit = null;

        // Both upload folders are rebuilt from the storage root, the same way the save path builds
        // them.
        String temp = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/H5UpLoad";
        String temp2 = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/H5UpLoad2";
        String cachePic = temp + File.separator + "janeplus.jpg";
        // ImageLoaderConfig gives the cache file for the cover URL; copying the local janeplus.jpg
        // there lets the cover show without downloading it again.
        String cachePicUrl = ImageLoaderConfig.getCachePath(url);

        if (FileUtils.existsOnSdCard(cachePic)) {
            FileUtils.copyFile(cachePic, cachePicUrl);
        }
        //清除专用套餐属性
        ApplyConstant.exclusiveSuit = false;
        // Ends the popup's saving state so it can be used again.
        IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
        if (page instanceof SaveBtnsPage) {
            ((SaveBtnsPage) page).clearSaving();
        }
    }

    /**
     * Undoes a failed network upload: it stops any progress timer and switches the popup to
     * upload-failed. It must run on the main thread.
     */
    public void resetUpload() {
        if (timerId != -1) {
            timerFactory.stopTimer(timerId);
            timerId = -1;
        }
        IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
        if (page instanceof SaveBtnsPage) {
            SaveBtnsPage saveBtnsPage = (SaveBtnsPage) page;
            saveBtnsPage.clearSaving();
            saveBtnsPage.showUploadFailed();
        }
    }

    /**
     * Same clean-up as resetUpload, but it shows the save-failed state; it is used when the local
     * package could not be built.
     */
    public void cancelUpload() {
        if (timerId != -1) {
            timerFactory.stopTimer(timerId);
            timerId = -1;
        }
        IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
        if (page instanceof SaveBtnsPage) {
            SaveBtnsPage saveBtnsPage = (SaveBtnsPage) page;
            saveBtnsPage.clearSaving();
            saveBtnsPage.showSaveFailed();
        }
    }

    /**
     * True once upload.zip has been built; it is cleared by every confirm and after a successful
     * upload, so each confirm packages the work again.
     */
    private boolean zipReady = false;
    /**
     * Bound to the main looper, so worker threads can post view changes through it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Back calls the activity's back handling. Confirm checks, in order, for an empty title, then
     * a missing category, then a title longer than 18 characters, showing one toast for the first
     * check that fails. If all pass, it opens the save popup, whose callbacks do the real work.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                MainActivity.activity.onBackPressed();
            } else if (view == confirmButton) {
                TongJi.SensorsData.trackClick(R.string.保存_保存页_点击勾, getContext());
                TongJi.SensorsData.trackClick(R.string.保存页_主页面_点击勾成编辑, getContext());
                // Text that is empty or only spaces counts as empty.
                if (titleEdit.getText().toString() == null || titleEdit.getText().toString().equals("") ||
                        titleEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedCategory == -1) {
                        Toast.makeText(getContext(), "请选择类型", Toast.LENGTH_SHORT).show();
                    } else if (titleEdit.length() > 18) {
                        // Checks the input's length, so a 19-character title is rejected here even
                        // though the input allows up to 140.
                        Toast.makeText(getContext(), "标题太长!", Toast.LENGTH_SHORT).show();
                    } else {
                        TongJi.SensorsData.trackClick(R.string.保存页_主页面_输入标题, getContext());
                        // Posted so the focus is cleared and the keyboard hidden after this click
                        // has been handled.
                        clearTitleFocus();
                        zipReady = false;
                        // 子页面
                        SaveBtnsPage saveBtnsPage = new SaveBtnsPage(getContext(), false, background, false, new SaveBtnsPage.SaveBtnsPageCallBack() {
                            // onSaveConfirm runs the upload path every time. isSave also writes
                            // the draft first, and isUpload is passed through as the H5 flag of
                            // the portfolio.
                            @Override
                            public void onSaveConfirm(final boolean isUpload, final boolean isSave) {
                                if (isSave) {
                                    TongJi.SensorsData.trackClick(R.string.保存页_点击勾_保存到草稿箱, getContext());
                                    TongJi.trackEvent("保存至/草稿箱");
                                    H5Constant.jsLoaded = false;
                                    releasePlayer(mediaPlayer);
                                    AllSuits.themeIndex = 0;
                                    AllSuits.pageIndex = 0;
                                    AllSuits.unitIndex = 0;
                                }
                                // Playback is released and the suit indices reset to 0 on the UI
                                // thread before the worker starts, for every choice.
                                H5Constant.jsLoaded = false;
                                releasePlayer(mediaPlayer);
                                AllSuits.themeIndex = 0;
                                AllSuits.pageIndex = 0;
                                AllSuits.unitIndex = 0;
                                new Thread(new Runnable() {
                                    private String temp;
                                    private String temp2;

                                    @Override
                                    public void run() {
                                        // Writes the title, category id and lock flag into the
                                        // current work. It then saves the page JSON, the suit
                                        // files and the version file under htmlName, and places
                                        // the work first in the draft lists.
                                        if (isSave) {
                                            //保存草稿
                                            TongJi.trackEvent(AllPageBeans.current.title + "");
                                            String tagId;
                                            CategoryInfo category;
                                            // An out-of-range index falls back to the first
                                            // category; this needs categories to hold at least one
                                            // entry.
                                            if (selectedCategory >= 0 && selectedCategory < categories.size()) {
                                                category = categories.get(selectedCategory);
                                            } else {
                                                selectedCategory = 0;
                                                category = categories.get(0);
                                            }

                                            if (titleEdit.getText().toString() != null)
                                                AllPageBeans.current.htmlPath = titleEdit.getText().toString();

                                            if (category != null) {
                                                tagId = category.catId;
                                                AllPageBeans.current.htmlNetPath = tagId;
                                            }

                                            boolean lock = lockCheckBox.isChecked();

                                            AllPageBeans.current.enabled = lock;
                                            // The serialised page JSON is stored in the title
                                            // field, so the statistics events above and below
                                            // report that JSON.
                                            String draftJson = H5DraftBoxUtils.savePageJson(AllPageBeans.current, false);
                                            AllPageBeans.current.title = draftJson;
                                            H5DraftBoxUtils.saveSuitFile(AllSuits.suit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitdraft.json");
                                            if (AllSuits.defaultSuit != null) {
                                                H5DraftBoxUtils.saveSuitFile(AllSuits.defaultSuit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitpackagedraft.json");
                                            }
                                            H5DraftBoxUtils.writeVersion(AllPageBeans.current.htmlName + "/version.json");
                                            if (DraftBoxDatas.isFromDraft) {//如果是修改，修改是从草稿箱开始操作的，草稿箱list的位置和是否是从草稿箱来的标志不用变

                                                // For a reopened draft, the entries at currentIndex
                                                // are removed from both lists and the current work
                                                // is put at index 0; for example, index 2 moves to
                                                // 0. Both lists change together so their positions
                                                // stay matched.
                                                if (AllPageBeans.currentIndex != -1) {
                                                    AllPageBeans.allPages.remove(AllPageBeans.currentIndex);
                                                    DraftBoxDatas.pageDrafts.remove(AllPageBeans.currentIndex);
                                                    AllPageBeans.allPages.add(0, AllPageBeans.current);
                                                    DraftBoxDatas.pageDrafts.add(0, DraftBoxDatas.drafts);
                                                    FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
                                                }
                                            } else {//不是修改都是直接产生新的可编辑缩略图，添加到最新
                                                AllPageBeans.allPages.add(0, AllPageBeans.current);
                                                DraftBoxDatas.pageDrafts.add(0, DraftBoxDatas.drafts);
                                            }
                                            // The new order is saved, then TempDraftBox is copied
                                            // into H5DraftBox; this path does not delete
                                            // TempDraftBox.
                                            H5DraftBoxUtils.saveDraftOrder(AllPageBeans.allPages);
                                            FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
                                        }
                                        //保存到作品集
                                        TongJi.trackEvent(AllPageBeans.current.title + "");
                                        // The upload path picks the category again, so it also
                                        // works when the draft block did not run.
                                        String tagId;
                                        CategoryInfo category;
                                        if (selectedCategory >= 0 && selectedCategory < categories.size()) {
                                            category = categories.get(selectedCategory);
                                        } else {
                                            selectedCategory = 0;
                                            category = categories.get(0);
                                        }

                                        // Builds the upload package only when no zip is ready.
                                        // Every failure posts saveFailed and returns, so nothing
                                        // is uploaded.
                                        if (!zipReady) {
                                            AllPageBean allPageBean = AllPageBeans.current;

                                            // The title is read from the input on this worker
                                            // thread and kept in savedTitle for the upload call.
                                            if (titleEdit.getText().toString() != null) {
                                                savedTitle = titleEdit.getText().toString();
                                                allPageBean.htmlPath = savedTitle;
                                            }

                                            boolean lock = lockCheckBox.isChecked();

                                            allPageBean.enabled = lock;
                                            if (category != null) {
                                                tagId = category.catId;
                                                allPageBean.htmlNetPath = tagId;
                                            }

                                            //生成页面html
                                            h5Utils.applyResourceUrls(allPageBean);
                                            // htmlName is the work's folder and htmlFileName the
                                            // base name of its html, giving
                                            // <htmlName>/<htmlFileName>.html.
                                            String htmlName = allPageBean.htmlName;
                                            String extraB = allPageBean.htmlFileName;
                                            String htmlPath = htmlName + "/" + extraB + ".html";
                                            String allresImgPath = htmlName + "/ResImg/";

                                            // The first page's background is the source for the
                                            // small image, the large image and the share picture.
                                            String bgNetPath = allPageBean.pages.get(0).bgNetPath;

                                            // 生成小图和大图
                                            Bitmap bg1 = BitmapFactoryUtils.decodeFitBitmap(getContext(), bgNetPath, 341, 606);
                                            // A 341×606 copy is saved as smallpic, and a tinted
                                            // 750×1334 copy as bigpic, both as JPEG in the work's
                                            // ResImg folder.
                                            Bitmap bgCopy1 = bg1.copy(Bitmap.Config.RGB_565, true);
                                            h5Utils.saveBitmap(allresImgPath, "smallpic", bgCopy1, ".img", Bitmap.CompressFormat.JPEG);

                                            bg1 = BitmapFactoryUtils.decodeFitBitmap(getContext(), bgNetPath, 750, 1334);
                                            Bitmap bgRGB = Utils.tintBitmap(bg1, -1, 0x33FFFFFF);
                                            h5Utils.saveBitmap(allresImgPath, "bigpic", bgRGB, ".img", Bitmap.CompressFormat.JPEG);

                                            // H5UpLoad holds the files to zip; H5UpLoad2 holds the
                                            // zip itself, so the archive is never written inside
                                            // the folder being zipped.
                                            temp = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/H5UpLoad";
                                            temp2 = Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/H5UpLoad2";
                                            FileUtils.makeDirsOnSdCard(temp);
                                            FileUtils.makeDirsOnSdCard(temp2);

                                            // ResImg is copied after both pictures are written so
                                            // the package includes them.
                                            FileUtils.copyDirectory(allresImgPath, temp + "/ResImg/");

                                            // Posted to the main thread; cancelUpload clears the
                                            // saving state and shows save failed.
                                            final Runnable saveFailed = new Runnable() {
                                                @Override
                                                public void run() {
                                                    TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_保存到作品集_失败, getContext());
                                                    cancelUpload();
                                                }
                                            };
                                            // Both the html and the background picture must be
                                            // copied, and each copy must return a non-null result;
                                            // an exception counts as failure.
                                            boolean copied = false;
                                            try {
                                                copied = FileUtils.copyFileToDir(htmlPath, temp) != null
                                                        && FileUtils.copyFileToDir(bgNetPath, temp) != null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (!copied) {
                                                handler.post(saveFailed);
                                                return;
                                            }

                                            // flags is set to the page count before one template
                                            // statistic is sent per page with the chosen category
                                            // id.
                                            allPageBean.flags = allPageBean.pages.size();
                                            for (int i = 0; i < allPageBean.flags; i++) {
                                                OnePageBean onePageBean = allPageBean.pages.get(i);
                                                TongJi.SensorsData.trackTemplate(onePageBean.jsPath, onePageBean.netJsPath, category.catId, context);
                                            }
                                            // The apply.json description of the work must be
                                            // written, or the package is abandoned.
                                            if (!writeApplyJSON.save(temp + "/apply.json", allPageBean)) {
                                                handler.post(saveFailed);
                                                return;
                                            }

                                            // 统计模板id
                                            fillTemplateIds(allPageBean);

                                            // The copied html and picture keep their source names
                                            // in temp, so their temp paths are rebuilt here.
                                            String htmlTempPath = temp + "/" + extraB + ".html";
                                            // The picture's file name is the text after the last
                                            // slash, for example ".../bg/a1.jpg" gives "a1.jpg".
                                            String picTempName = bgNetPath.substring(bgNetPath.lastIndexOf("/") + 1, bgNetPath.length());
                                            String picTempPath = temp + "/" + picTempName;

                                            String rightHtmlPath = temp + "/janeplus.html";
                                            sharePicPath = temp + "/janeplus.jpg";

                                            // Renamed to the fixed names janeplus.html and
                                            // janeplus.jpg, the names uploadPortfolio builds its
                                            // URLs from.
                                            FileUtils.renameFile(htmlTempPath, rightHtmlPath);
                                            FileUtils.renameFile(picTempPath, sharePicPath);

                                            // 压缩ResImg下的图片
                                            String reImgPath = temp + "/ResImg";
                                            // Walks ResImg one level deep and compresses files
                                            // whose path contains ".img" and whose content is PNG.
                                            // Inside subfolders, paths containing "all_" are
                                            // skipped.
                                            File reImgPaths = new File(reImgPath);
                                            File[] reImgList = reImgPaths.listFiles();

                                            for (int i = 0; i < reImgList.length; i++) {
                                                if (reImgList[i].isDirectory()) {
                                                    File[] reImgAllList = reImgList[i].listFiles();
                                                    for (int j = 0; j < reImgAllList.length; j++) {
                                                        // These three tests decide each file: ".img" in the
                                                        // path, PNG content, and no "all_" in the path.
                                                        boolean imgPic = reImgAllList[j].getAbsolutePath().contains(".img");
                                                        boolean face = BitmapFactoryUtils.isPngFile(reImgAllList[j].getAbsolutePath());
                                                        boolean pic = reImgAllList[j].getAbsolutePath().contains("all_");

                                                        if (imgPic && face && !pic) {
                                                            boolean done = false;
                                                            File imgName = null;

                                                            try {
                                                                String path = reImgAllList[j].getAbsolutePath();
                                                                // The name is cut at the first ".img" and ".png" is
                                                                // added, so ".../p1/a.img" becomes ".../p1/a.png".
                                                                String newName = reImgAllList[j].getAbsolutePath().substring(0, reImgAllList[j].getAbsolutePath().indexOf(".img")) + ".png";
                                                                String imgNamePath = newName;
                                                                imgName = new File(imgNamePath);

                                                                // The file is moved to the .png name, then
                                                                // PngCompress gets the original .img path after -o
                                                                // and the .png name last.
                                                                reImgAllList[j].renameTo(imgName);
                                                                // 压缩
                                                                PngCompress.compresspng(new String[]{"", "-s10", "-o", path, newName});
                                                                done = true;
                                                            } catch (Exception e) {
                                                                // If the rename or compression throws, the .png file
                                                                // is moved back to its original .img name.
                                                                imgName.renameTo(new File(reImgAllList[j].getAbsolutePath()));
                                                            }

                                                            // After a successful call the .png file is deleted.
                                                            if (done && imgName.exists()) {
                                                                imgName.delete();
                                                            }

                                                        }
                                                    }

                                                } else {
                                                    // Top-level files get the same rename, compress and
                                                    // delete steps, but without the "all_" exclusion.
                                                    boolean imgPic = reImgList[i].getAbsolutePath().contains(".img");
                                                    boolean face = BitmapFactoryUtils.isPngFile(reImgList[i].getAbsolutePath());

                                                    if (imgPic && face) {
                                                        boolean done = false;
                                                        File imgName = null;

                                                        try {
                                                            String path = reImgList[i].getAbsolutePath();
                                                            String newName = reImgList[i].getAbsolutePath().substring(0, reImgList[i].getAbsolutePath().indexOf(".img")) + ".png";
                                                            String imgNamePath = newName;
                                                            imgName = new File(imgNamePath);

                                                            reImgList[i].renameTo(imgName);
                                                            // 压缩
                                                            PngCompress.compresspng(new String[]{"", "-s10", "-o", path, newName});
                                                            done = true;
                                                        } catch (Exception e) {
                                                            imgName.renameTo(new File(reImgList[i].getAbsolutePath()));
                                                        }

                                                        if (done && imgName.exists()) {
                                                            imgName.delete();
                                                        }

                                                    }
                                                }

                                            }

                                            // The zip goes into H5UpLoad2, which is created here
                                            // if it is still missing.
                                            uploadDir = temp2;

                                            File file = new File(uploadDir);
                                            if (!file.exists()) {
                                                file.mkdir();
                                            }

                                            // Only the H5UpLoad folder is zipped; zipReady becomes
                                            // true only if zip returns without an exception.
                                            zipPaths = new String[1];
                                            zipPaths[0] = temp;

                                            try {
                                                zipUtils.zip(zipPaths, uploadDir + "/upload.zip", zipComment);
                                                zipReady = true;
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (zipReady) {
                                            // The upload starts only when a network is available;
                                            // otherwise the popup is reset and a no-network toast
                                            // is shown.
                                            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                                                TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_保存到作品集_成功, getContext());
                                                TongJi.SensorsData.trackClick(R.string.模板列表页_模板操作_上传作品集, getContext());
                                                uploadPortfolio(Configure.getPocoUid(), Configure.getPocoAccessToken(), savedTitle, category.catId, category.catName, lockCheckBox.isChecked(),
                                                        uploadDir + "/upload.zip", sharePicPath, isUpload);
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_保存到作品集_失败, getContext());
                                                        resetUpload();
                                                        ToastUtils.showToast(getContext(), "无网络连接");
                                                    }
                                                });
                                            }
                                        } else {
                                            // No zip was built, so the save-failed state is shown
                                            // instead of upload-failed.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TongJi.SensorsData.trackClick(R.string.保存页_选择保存作品集_保存到作品集_失败, getContext());
                                                    cancelUpload();
                                                }

                                            });
                                        }
                                    }
                                }).start();

                            }

                            // onSaveStart is the draft-only choice. It writes the draft the same
                            // way as onSaveConfirm does, then clears the temporary draft folder
                            // and all editor state, and on the main thread closes the popups and
                            // opens the draft list.
                            @Override
                            public void onSaveStart() {
                                TongJi.trackEvent("保存至/草稿箱");
                                H5Constant.jsLoaded = false;
                                releasePlayer(mediaPlayer);
                                AllSuits.themeIndex = 0;
                                AllSuits.pageIndex = 0;
                                AllSuits.unitIndex = 0;
                                // Runs on a new thread because it writes several JSON files and
                                // copies folders.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TongJi.trackEvent(AllPageBeans.current.title + "");
                                        CategoryInfo category;
                                        String tagId;
                                        // The same fallback to the first category applies, so
                                        // categories must not be empty.
                                        if (selectedCategory >= 0 && selectedCategory < categories.size()) {
                                            category = categories.get(selectedCategory);
                                        } else {
                                            selectedCategory = 0;
                                            category = categories.get(0);
                                        }

                                        if (titleEdit.getText().toString() != null)
                                            AllPageBeans.current.htmlPath = titleEdit.getText().toString();

                                        if (category != null) {
                                            tagId = category.catId;
                                            AllPageBeans.current.htmlNetPath = tagId;
                                        }

                                        boolean lock = lockCheckBox.isChecked();

                                        AllPageBeans.current.enabled = lock;
                                        String draftJson = H5DraftBoxUtils.savePageJson(AllPageBeans.current, false);
                                        AllPageBeans.current.title = draftJson;
                                        H5DraftBoxUtils.saveSuitFile(AllSuits.suit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitdraft.json");
                                        if (AllSuits.defaultSuit != null) {
                                            H5DraftBoxUtils.saveSuitFile(AllSuits.defaultSuit, AllPageBeans.current, AllPageBeans.current.htmlName + "/suitData/suitpackagedraft.json");
                                        }
                                        H5DraftBoxUtils.writeVersion(AllPageBeans.current.htmlName + "/version.json");
                                        // A reopened draft is moved from currentIndex to the front
                                        // of both lists; a new work is simply added at the front.
                                        if (DraftBoxDatas.isFromDraft) {//如果是修改，修改是从草稿箱开始操作的，草稿箱list的位置和是否是从草稿箱来的标志不用变
                                            if (AllPageBeans.currentIndex != -1) {
                                                AllPageBeans.allPages.remove(AllPageBeans.currentIndex);
                                                DraftBoxDatas.pageDrafts.remove(AllPageBeans.currentIndex);
                                                AllPageBeans.allPages.add(0, AllPageBeans.current);
                                                DraftBoxDatas.pageDrafts.add(0, DraftBoxDatas.drafts);
                                                FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempH5");
                                            }
                                        } else {//不是修改都是直接产生新的可编辑缩略图，添加到最新
                                            AllPageBeans.allPages.add(0, AllPageBeans.current);
                                            DraftBoxDatas.pageDrafts.add(0, DraftBoxDatas.drafts);
                                        }
                                        H5DraftBoxUtils.saveDraftOrder(AllPageBeans.allPages);
                                        FileUtils.copyDirectory(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox", Utils.getStoragePath() + "/PocoJanePlus/appdata/H5DraftBox");
                                        // TempDraftBox is deleted only after its copy into
                                        // H5DraftBox has finished.
                                        FileUtils.deleteByPath(Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox");
                                        // The drafts list, the current work, its index and both
                                        // suits are reset, so the next editing session starts
                                        // empty.
                                        DraftBoxDatas.drafts = new ArrayList<>();
                                        AllPageBeans.current = new AllPageBean();
                                        //清除资源总集
                                        AllPageBeans.currentIndex = -1;
                                        AllSuits.suit = null;
                                        AllSuits.defaultSuit = null;

                                        // Popup and page changes are posted to the main looper
                                        // because this runs on the worker thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
                                                if (page instanceof SaveBtnsPage) ((SaveBtnsPage) page).clearSaving();
                                                MainActivity.activity.closePopPages();
                                                MainActivity.activity.openDraftList();
                                                H5Constant.debugMode = false;
                                                ApplyConstant.exclusiveSuit = false;
                                                MainActivity.activity.openDefaultPage(6, 12, true, false, null, false);
                                            }
                                        });
                                    }

                                }).start();
                            }
                        });
                        // All drafts are saved on the UI thread before the popup is shown.
                        H5DraftBoxUtils.saveAllDrafts();
                        // The popup is tagged with its simple class name; that tag is how the rest
                        // of this page finds it.
                        MainActivity.activity.showTaggedPopPage(saveBtnsPage, SaveBtnsPage.class.getSimpleName());
                    }
                }

            }
        }
    };

    /**
     * Hides the keyboard for the title input's window; used when leaving with back.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    }

    private void clearTitleFocus() {
        // Posted so it runs after the current event has finished; it hides the keyboard through
        // this page's window token.
        this.post(new Runnable() {
            @Override
            public void run() {
                titleEdit.clearFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    /**
     * Reports two click events and hides the keyboard, then returns false like every other IPage
     * callback in this class.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.保存页_主页面_点击勾成编辑, getContext());
        TongJi.SensorsData.trackClick(R.string.保存页_主页面_返回, getContext());
        hideKeyboard();
        return false;
    }

    /**
     * The lifecycle and key callbacks from here to onPageKeyUp do nothing and return false.
     */
    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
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
     * Ends the page statistics, stops any running progress timer, frees the tinted background and
     * resumes ImageLoader.
     */
    @Override
    public void onClose() {
        ThirdStatistics.endPage(getContext(), "保存界面");
        if (timerId != -1) {timerFactory.stopTimer(timerId);timerId = -1;}

        // The view drops the drawable before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(null);
            background.recycle();
            background = null;
        }
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().resume();
        }
    }

    @Override
    public void onRestore() {
    }

    /**
     * Starts at 85 to continue from the 0.85 cap used for real upload progress.
     */
    private int progress = 85;
    /**
     * Each 500 ms tick adds 1 while progress is below 99; from 85 it takes 14 ticks, about 7
     * seconds, to reach 99, where it stays until the upload ends.
     */
    private TimerFactory.OnTimerListener progressListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            if (progress < 99) {
                progress++;

                IPage page = MainActivity.activity.getPopPageByTag(SaveBtnsPage.class.getSimpleName());
                if (page instanceof SaveBtnsPage) {
                    ((SaveBtnsPage) page).setCircleProgress(progress / 100.0f);
                }
            }
        }
    };

    /**
     * Reads the category list by reference; setCategories swaps it, and callers call
     * notifyDataSetChanged afterwards.
     */
    class GridAdapter extends BaseAdapter {
        private List<CategoryInfo> items;

        public GridAdapter(List<CategoryInfo> items) {
            this.items = items;
        }

        public void setCategories(List<CategoryInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id because categories have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView item;
            // A recycled cell is reused as an ItemView; every cell this adapter creates is an
            // ItemView.
            if (convertView == null) {
                item = new ItemView(getContext());
                item.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                item = (ItemView) convertView;
            }

            // The label and the highlight are set every time because a recycled cell may still
            // show another category.
            item.setLabel(items.get(position).catName);
            if (position == selectedCategory) {
                item.setChosen(true);
            } else {
                item.setChosen(false);
            }
            return item;
        }
    }

    /**
     * Stacks an unchecked background, a checked background and a centred label in a FrameLayout;
     * setChosen switches between the two looks.
     */
    class ItemView extends FrameLayout {
        private ImageView uncheckedIcon; // 未选择
        private ImageView checkedIcon; // 选择状态下的图标
        private TextView label; // 标签名称

        public ItemView(Context context) {
            super(context);
            buildChildren();
        }

        public void setLabel(String text) {
            if (label != null) label.setText(text);
        }

        /**
         * The unchecked icon always stays visible underneath; being chosen only shows the checked
         * icon over it and changes the label colour.
         */
        public void setChosen(boolean state) {
            if (state) {
                if (checkedIcon != null) checkedIcon.setVisibility(VISIBLE);
                label.setTextColor(0xFF8EB89A);
            } else {
                if (checkedIcon != null) checkedIcon.setVisibility(INVISIBLE);
                label.setTextColor(0xFFFFFFFF);
            }
        }

        /**
         * Children are added in drawing order, so the label sits on top of both icons.
         */
        private void buildChildren() {
            FrameLayout.LayoutParams uncheckedIconLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            uncheckedIcon = new ImageView(getContext());
            uncheckedIcon.setImageResource(R.drawable.type_uncheck);
            uncheckedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(uncheckedIcon, uncheckedIconLayoutParams);

            FrameLayout.LayoutParams checkedIconLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkedIcon = new ImageView(getContext());
            checkedIcon.setImageResource(R.drawable.type_check);
            checkedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(checkedIcon, checkedIconLayoutParams);

            FrameLayout.LayoutParams labelLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLayoutParams.gravity = Gravity.CENTER;
            label = new TextView(getContext());
            label.setTextColor(0xFFFFFFFF);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(label, labelLayoutParams);
        }
    }

    /**
     * Enforces the 18-character limit while typing and updates the counter.
     */
    TextWatcher textWatcher = new TextWatcher() {
        // Length of the input after the current change, read in onTextChanged.
        private int lastLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastLength = titleEdit.length();
        }

        // Cursor end position, used to remove the character just before it.
        int selectionEnd = 0;

        @Override
        public void afterTextChanged(Editable s) {
            // If a change makes the text longer than 18, the character before the cursor is
            // removed. For example, typing a 19th character at the end gives lastLength 19 and
            // selectionEnd 19, so the range 18 to 19 is deleted.
            if (s != null) {
                int length = s.toString().length();
                if (countText != null) {
                    countText.setText(length + "/18");
                }
                if (lastLength > 18) {
                    if (titleEdit != null) {
                        selectionEnd = titleEdit.getSelectionEnd();
                    }
                    // This delete fires the watcher again with 18 characters, which corrects the
                    // counter and removes nothing more.
                    s.delete(selectionEnd - 1, selectionEnd);
                }
            }
        }
    };
    /**
     * 释放播放器
     */
    public void releasePlayer(MediaPlayer player) {
        // A null player is ignored; release errors are only logged, and System.gc is requested
        // after release.
        if (player != null) {
            try {
                player.release();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
