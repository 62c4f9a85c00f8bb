/*
 * Builds a panel for editing one text slot of a PolygonTemplate. At the top is a title bar holding
 * an EditText, delete, save and mode-switch buttons. Below it a tab bar switches between a font
 * list, a size list and a grid of 22 color swatches. Callers set the template and slot with
 * setTemplate and setSelectIndex, then fill and mark the lists with loadFonts, updateSizeItems and
 * updateSelection. Picks write into template.texts.get(selectIndex) and are reported through
 * OnInputListener. Typed text reaches the listener only while canChangeText is true, and release
 * pauses the shared ImageLoader that loadFonts resumes.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CircleButton;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 拼图模板文字的编辑界面(字体编辑，颜色，大小的更改)
 */

public class WatermatkEditText extends LinearLayout implements
        View.OnClickListener {
    /**
     * Context given to the constructor; passed to the tracking calls in the font click handler and
     * the font tab branch of onClick.
     */
    private Context appContext;
    private String tag = this.getClass().getName();

    /**
     * Last text accepted from the EditText by the watcher or given to setText; the input button
     * puts this value back into the EditText when leaving style mode.
     */
    private String text;
    private LinearLayout inputContainer;
    private ListView fontList;
    private ListView sizeList;
    private EditText editText;
    private LinearLayout listContainer;
    private LinearLayout listFrame;
    public ImageButton textShowButton;

    public ImageButton textInputButton;
    private FontAdapter fontListAdapter;
    private sizeAdapter sizeListAdapter;
    /**
     * Backing lists of the two adapters. The adapters read these fields on every call, so when
     * loadFonts replaces fontItems with a new list the font list sees it without a new setAdapter.
     */
    private ArrayList<ListItemInfo> sizeItems;
    private ArrayList<ListItemInfo> fontItems;


    /**
     * Value set through setSourceText; while the EditText still equals it, the delete button
     * clears the text without asking.
     */
    private String sourceText;
    private FrameLayout deleteContainer;

    /**
     * onClick compares the clicked view against these fields by identity, so each must hold the
     * exact instance that was added to the layout.
     */
    private ImageButton deleteButton;
    private ImageButton saveButton;
    private LinearLayout fontTab;
    private LinearLayout sizeTab;
    private LinearLayout colorTab;
    private LinearLayout tabBar;
    /**
     * splitter and topLine are reused for several created views and, after initViews, refer only
     * to the last one made.
     */
    private ImageView splitter;
    private ImageView divider;
    private ImageView topLine;
    private LinearLayout colorPanel;
    private LinearLayout fontTabContent;
    private LinearLayout colorTabContent;
    private LinearLayout sizeTabContent;

    private ImageView fontIcon;
    private ImageView colorIcon;
    private ImageView sizeIcon;
    private TextView fontLabel;
    private TextView colorLabel;
    private TextView sizeLabel;
    private LinearLayout colorRowOne;
    private LinearLayout colorRowTwo;
    private LinearLayout colorRowThree;
    private LinearLayout colorRowFour;

    /**
     * Receiver of every change this panel reports; each call site checks it for null, so the panel
     * also works with no listener.
     */
    private OnInputListener inputListener;
    /**
     * Template whose texts list is edited. Every list, swatch and updateSelection path indexes it
     * with selectIndex, so both must be set before the user can pick anything.
     */
    private PolygonTemplate template;
    private int selectIndex;
    /**
     * Normal drawables of the 22 swatches. Index i here, in colorHoverResIds and in colorHexValues
     * all describe the same swatch, so the three arrays must keep the same length and order.
     */
    private int[] colorResIds = new int[]{R.drawable.choose_text_color1,
            R.drawable.choose_text_color2, R.drawable.choose_text_color3,
            R.drawable.choose_text_color4, R.drawable.choose_text_color5,
            R.drawable.choose_text_color6, R.drawable.choose_text_color7,
            R.drawable.choose_text_color8, R.drawable.choose_text_color9,
            R.drawable.choose_text_color10, R.drawable.choose_text_color11,
            R.drawable.choose_text_color12, R.drawable.choose_text_color13,
            R.drawable.choose_text_color14, R.drawable.choose_text_color15,
            R.drawable.choose_text_color16, R.drawable.choose_text_color17,
            R.drawable.choose_text_color18, R.drawable.choose_text_color19,
            R.drawable.choose_text_color20, R.drawable.choose_text_color21,
            R.drawable.choose_text_color22};
    /**
     * Drawables for a selected swatch. A swatch click is mapped back to its index by comparing the
     * id the button reports with the entries of this array.
     */
    private int[] colorHoverResIds = new int[]{
            R.drawable.choose_text_color_hover_1,
            R.drawable.choose_text_color_hover_2,
            R.drawable.choose_text_color_hover_3,
            R.drawable.choose_text_color_hover_4,
            R.drawable.choose_text_color_hover_5,
            R.drawable.choose_text_color_hover_6,
            R.drawable.choose_text_color_hover_7,
            R.drawable.choose_text_color_hover_8,
            R.drawable.choose_text_color_hover_9,
            R.drawable.choose_text_color_hover_10,
            R.drawable.choose_text_color_hover_11,
            R.drawable.choose_text_color_hover_12,
            R.drawable.choose_text_color_hover_13,
            R.drawable.choose_text_color_hover_14,
            R.drawable.choose_text_color_hover_15,
            R.drawable.choose_text_color_hover_16,
            R.drawable.choose_text_color_hover_17,
            R.drawable.choose_text_color_hover_18,
            R.drawable.choose_text_color_hover_19,
            R.drawable.choose_text_color_hover_20,
            R.drawable.choose_text_color_hover_21,
            R.drawable.choose_text_color_hover_22
    };
    /**
     * Color strings written to the slot's fontColor and passed to onColorChanged, six hex digits
     * each with no prefix; updateSelection matches them without regard to case.
     */
    private String[] colorHexValues = new String[]{"000000", "353535",
            "5f4239", "82634f", "6c3b4c", "0f2446", "806c92", "c45e6b",
            "c26400", "9b6823", "3c6b8c", "717171", "93a6a9", "44abb4",
            "a89965", "a6806b", "b8a69a", "bdd8cf", "e0d8c2", "bcbcbc",
            "dcdcdc", "ffffff"};

    /**
     * Swatches in creation order, so colorButtons.get(i) belongs to index i of the three arrays
     * above.
     */
    private ArrayList<CircleButton> colorButtons;
    /**
     * Image loader callbacks post their view changes through this handler so they run on the main
     * looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the highlighted swatch, or -1 before any is chosen; kept with selectedColorButton
     * so the old swatch can be reset to its normal drawable when another is picked.
     */
    private int selectedColorIndex = -1;
    /**
     * -1 means no font or size row is marked. The adapters set the selected flag on the row at
     * these indices when they draw it.
     */
    private int selectedFontIndex = -1;
    private int selectedSizeIndex = -1;
    private CircleButton selectedColorButton;
    /**
     * Bounds read from the current slot by updateSizeItems to build the five size steps.
     */
    private int maxSize;
    private int minSize;
    /**
     * Row view most recently bound by either adapter; only a scratch reference during getView.
     */
    private IconItem currentIconItem;
    /**
     * Built on the first loadImage call and reused for every icon after that.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Gate for the text watcher. While false, EditText changes, including ones made in code, are
     * neither stored in text nor sent to onTextChanged2.
     */
    private boolean canChangeText = true;
    private int defaultPadding = Constant.thumbnailSize;
    /**
     * Pixel heights of the tab bar and of the list area below it; listFrame is sized tabHeight +
     * listHeight + 1 to leave room for the one-pixel divider.
     */
    private int tabHeight = Constant.listItemSize;
    private int listHeight = Constant.coverHeight;
    /**
     * Set together by the download dialog's confirm button. The font adapter consumes them the
     * next time it draws that row, then clears the flag.
     */
    private int pendingFontIndex = -1;
    private boolean fontDownloadPending = false;

    /**
     * Scratch item filled by addFontItem and setListItemIndoSize just before it is appended.
     */
    private ListItemInfo tempItem;
    /**
     * Shared ImageLoader singleton; release pauses it and loadFonts resumes it, which affects
     * every user of the same instance.
     */
    private ImageLoader imageLoader;

    /**
     * Code-created panel. Lists, adapters and colorButtons are created before initViews, because
     * initViews hands the adapters to the ListViews and adds each swatch to colorButtons.
     */
    public WatermatkEditText(Context context) {
        super(context);
        this.appContext = context;
        imageLoader = ImageLoader.getInstance();

        // On a 480x800 screen the list area is recomputed as 51.4% of the screen height minus the
        // tab bar: (int)(800 * 0.514) = 411, so listHeight becomes 411 - tabHeight. Only this
        // constructor applies that adjustment.
        if ((ShareData.screenWidth == 480) && (ShareData.screenHeight == 800)) {
            listHeight = (int) (ShareData.screenHeight * 0.514) - tabHeight;
        }


        colorButtons = new ArrayList<CircleButton>();
        fontListAdapter = new FontAdapter();
        sizeListAdapter = new sizeAdapter();
        sizeItems = new ArrayList<ListItemInfo>();
        fontItems = new ArrayList<ListItemInfo>();

        initViews(context);
    }

    /**
     * Layout-inflation constructor; builds the same view tree but keeps listHeight at its field
     * default.
     */
    public WatermatkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;
        imageLoader = ImageLoader.getInstance();
        colorButtons = new ArrayList<CircleButton>();
        fontListAdapter = new FontAdapter();
        sizeListAdapter = new sizeAdapter();
        sizeItems = new ArrayList<ListItemInfo>();
        fontItems = new ArrayList<ListItemInfo>();
        initViews(context);

    }


    /**
     * Empties both item lists after clearing each item's checked flag, preview, subtitle and
     * label, and recycling any Bitmap a size item holds as data. The adapters are notified so the
     * lists draw nothing. The ImageLoader is then paused and its memory cache dropped, so
     * loadFonts must run again before thumbnails can show.
     */
    public void release() {
        if (fontItems != null) {
            for (int i = 0; i < fontItems.size(); i++) {
                ListItemInfo item = fontItems.get(i);
                if (item != null) {
                    item.setChecked(false);
                    item.setPreview((TemplatePreview) null);
                    item.setSubTitle(null);
                    item.setLabel(null);
                }
            }
            PLog.logVerbose("88888", "释放字体");
            fontItems.clear();
            if (fontListAdapter != null) {
                fontListAdapter.notifyDataSetChanged();
            }

        }
        if (sizeItems != null) {
            for (int i = 0; i < sizeItems.size(); i++) {
                ListItemInfo item = sizeItems.get(i);
                if (item != null) {
                    Object data = item.getData();
                    // Only size items are checked for a Bitmap payload; font items are cleared
                    // without this step.
                    if (data != null && data instanceof Bitmap) {
                        Bitmap bmp = (Bitmap) data;
                        if (bmp != null && !bmp.isRecycled()) {
                            PLog.logVerbose("88888", "释放字体Bitmap");
                            bmp.recycle();
                        }
                    }
                    item.setChecked(false);
                    item.setPreview((TemplatePreview) null);
                    item.setSubTitle(null);
                    item.setLabel(null);
                }
            }
            PLog.logVerbose("88888", "释放字体");
            sizeItems.clear();
            if (sizeListAdapter != null) {
                sizeListAdapter.notifyDataSetChanged();
            }

        }
        imageLoader.pause();
        imageLoader.clearMemoryCache();
    }

    /**
     * Rebuilds fontItems from three sources in order: bundled fonts, then downloadable or
     * downloaded ones, then hidden bundled ones. A preview with an empty or null res_arr is
     * skipped, and the first res_arr entry's info becomes the row's subtitle, the value later
     * written as the slot's font. The method then highlights rows with a pending resource, drops
     * duplicates by file_tracking_id, and decides from the local files which non-bundled rows stay
     * locked.
     */
    public void loadFonts() {
        // Undoes the pause made by release so thumbnails can load again.
        imageLoader.resume();
        if (fontItems != null && fontItems.size() > 0) {
            fontItems.clear();
        }
        // Each earlier row is cleared first, so calling this twice does not double the list.
        List<TemplatePreview> assets = TemplatePreviewUtils.loadAssertFontPreviews();
        if (assets != null) {
            for (TemplatePreview info : assets) {
                if (info.getRes_arr() != null && info.getRes_arr().size() > 0) {
                    addFontItem("assets://" + info.getThumb_120(), info.getRes_arr().get(0).getInfo(), false, null, false, false, info);
                }
            }
        }
        List<TemplatePreview> locals = TemplatePreviewUtils.loadNonAssertFontPreviews();
        if (locals != null) {
            for (TemplatePreview info : locals) {
                if (info != null) {
                    if (info.getRes_arr() != null && info.getRes_arr().size() > 0) {
                        // Turns the size into megabytes with one decimal place: e.g. 5242880 /
                        // 1024 = 5120, 5120 / 102.4 = 50.0, rounded to 50, divided by 10 gives
                        // "5.0M".
                        String m = (Math.round(info.getSize() / 1024 / 102.4f) / 10f) + "M";
                        // These rows are enabled, and both their locked and visible flags follow
                        // the preview's needDown flag.
                        addFontItem(info.getThumb_120(), info.getRes_arr().get(0).getInfo(), true, m, info.getNeedDown(), info.getNeedDown(), info);
                    }
                }
            }
        }
        List<TemplatePreview> down = TemplatePreviewUtils.loadHiddenAssertPreviews();
        if (down != null) {
            for (TemplatePreview info : down) {
                if (info.getRes_arr() != null && info.getRes_arr().size() > 0) {
                    addFontItem("assets://" + info.getThumb_120(), info.getRes_arr().get(0).getInfo(), false, null, false, false, info);
                }
            }
        }
        if (fontItems != null) {
            for (int i = 0; i < fontItems.size(); i++) {
                // Rows whose preview holds a pending font resource are highlighted. This runs
                // before duplicates are dropped, so the flag stays on whichever copy is kept.
                if ((fontItems.get(i).getPreview() != null)
                        && (fontItems.get(i).getPreview().mFontsResDonLoad != null)) {
                    fontItems.get(i).setHighlighted(true);
                }
            }
            // Keeps the first item for each file_tracking_id and discards later ones, so a bundled
            // font, added first, wins over a later entry with the same id.
            ArrayList<ListItemInfo> infoList = new ArrayList<ListItemInfo>();
            for (int a = 0; a < fontItems.size(); a++) {
                ListItemInfo info = fontItems.get(a);
                if (info != null) {
                    TemplatePreview temp = info.getPreview();
                    if (temp != null) {
                        boolean noSame = false;
                        for (int i = 0; i < infoList.size(); i++) {
                            ListItemInfo inf = infoList.get(i);
                            if (inf != null) {
                                TemplatePreview te = inf.getPreview();
                                if (te != null) {
                                    if (temp.getFile_tracking_id().equals(te.getFile_tracking_id())) {
                                        // isStyleNeedDown turns true when the kept item needs a
                                        // download and either has not finished downloading, has no
                                        // style path, has a relative style path, or its absolute
                                        // style file does not exist.
                                        boolean isStyleNeedDown = false;
                                        if (te.getNeedDown()) {
                                            //判断已有项是否下载&&是否已有下载好的样式
                                            if (!te.getDownedSuccess()) {
                                                isStyleNeedDown = true;
                                            } else {
                                                if (te.getStyleJsonPath() == null) {
                                                    isStyleNeedDown = true;
                                                } else {
                                                    if (te.getStyleJsonPath().startsWith("/")) {
                                                        File hunkRandomImgFile = new File(te.getStyleJsonPath());
                                                        if (!hunkRandomImgFile.exists()) {
                                                            isStyleNeedDown = true;
                                                        }
                                                    } else {
                                                        isStyleNeedDown = true;
                                                    }
                                                }
                                            }
                                        }
                                        //样式文件不存在时重置当前项的下载状态
                                        if (isStyleNeedDown && temp.getNeedDown()) {
                                            if (temp.getDownedSuccess()) {
                                                if (temp.getStyleJsonPath() == null) {
                                                    temp.setDownedSuccess(false);
                                                } else {
                                                    if (temp.getStyleJsonPath().startsWith("/")) {
                                                        File hunkImgFile = new File(temp.getStyleJsonPath());
                                                        if (!hunkImgFile.exists()) {
                                                            temp.setDownedSuccess(false);
                                                        }
                                                    } else {
                                                        temp.setDownedSuccess(false);
                                                    }
                                                }
                                            }

                                        }
                                        // The duplicate is not added to infoList, and the scan
                                        // stops at the first match.
                                        noSame = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!noSame) {
                            infoList.add(info);
                        }
                    }
                }
            }
            // From here fontItems is the deduplicated list; the adapter reads through this field,
            // so it picks up the replacement on its next call.
            fontItems = infoList;
            //检查本地缓存大小字体名称图片

            Iterator<ListItemInfo> it = fontItems.iterator();
            while (it.hasNext()) {
                ListItemInfo inf = it.next();
                if (!inf.getPreview().getIsAssert()) {
                    String realImgPath = inf.getPreview().getStyleJsonPath();
                    String imgPath = inf.getSubTitle();
                    int lastXieXIngIndex = imgPath.lastIndexOf('/');
                    String realName = imgPath.substring(lastXieXIngIndex + 1, imgPath.length());
                    // Found: the row becomes usable at once, not locked and not visible, and its
                    // subtitle becomes the full local path, which the click handler writes into
                    // the slot. Not found: the row is locked, visible and marked as needing a
                    // download.
                    if (FileUtils.existsOnSdCard(realImgPath + realName)) {
                        inf.getPreview().setDownedSuccess(false);
                        inf.getPreview().setNeedDown(false);
                        inf.setLocked(false);
                        inf.setVisible(false);
                        inf.setSubTitle(realImgPath + realName);
                        inf.getPreview().mFontsResDonLoad = null;
                    } else {
                        inf.getPreview().setDownedSuccess(true);
                        inf.getPreview().setNeedDown(true);
                        inf.setLocked(true);
                        inf.setVisible(true);
                    }
                }

            }
        }
        if (fontListAdapter != null) {
            fontListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one font row. The thumbnail path goes into the color field and is later fed to
     * loadImage, the font value goes into subtitle, isNewFont sets enabled, the size label goes
     * into title, and needDown and isDown set locked and visible.
     */
    private void addFontItem(String imgPath, String content, boolean isNewFont,
                             String fontSize, boolean needDown, boolean isDown,
                             TemplatePreview preview) {
        tempItem = new ListItemInfo();
        tempItem.setColor(imgPath);
        tempItem.setSubTitle(content);
        tempItem.setEnabled(isNewFont);
        tempItem.setTitle(fontSize);
        tempItem.setLocked(needDown);
        tempItem.setVisible(isDown);
        tempItem.setPreview(preview);
        fontItems.add(tempItem);
    }

    /**
     * Appends a size row whose position field holds the computed size that a click writes into the
     * slot's fontSize.
     */
    private void setListItemIndoSize(float size) {
        tempItem = new ListItemInfo();
        tempItem.setPosition(size);
        sizeItems.add(tempItem);
    }

    /**
     * Builds the whole view tree. Top: a line, then the title bar with the input box (EditText
     * plus delete button), save, a splitter and a frame stacking the input and show buttons.
     * Bottom: a line and listFrame, holding the tab bar, a one-pixel divider and listContainer, in
     * which the font list, size list and color panel share space and onClick shows one of them at
     * a time.
     */
    private void initViews(Context context) {

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLine = new ImageView(getContext());
        topLine.setImageResource(R.drawable.black_line);
        topLine.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(topLine, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout titlebar = new LinearLayout(getContext());
        titlebar.setBackgroundColor(0xff5c665e);
        titlebar.setOnClickListener(this);
        addView(titlebar, params);

        LinearLayout.LayoutParams paramsTemp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        paramsTemp.leftMargin = UtilsIni.getRealPixel(12);
        paramsTemp.topMargin = UtilsIni.getRealPixel(12);
        paramsTemp.bottomMargin = UtilsIni.getRealPixel(12);
        inputContainer = new LinearLayout(context);
        inputContainer
                .setBackgroundResource(R.drawable.ft_input_backgound);
        titlebar.addView(inputContainer, paramsTemp);

        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        editText.setGravity(Gravity.CLIP_VERTICAL);
        editText.setHint("请输入...");
        editText.setHintTextColor(0x55000000);
        // Multi-line flags let the keyboard insert line breaks, while setMaxLines(3) limits the
        // box to three visible lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // This watcher is attached first; setTextChangeListener can add more after it.
        editText.addTextChangedListener(textWatcher);
        editText.setMaxLines(3);
        editText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_edittext));
        editText.setCursorVisible(true);
        editText.setPadding(0, 0, 0, 0);
        editText.setOnClickListener(this);
        editText.setEnabled(true);
        Utils.setCursorDrawable(editText, cn.garmevio.janeplus.R.drawable.color_cursor);
        inputContainer.addView(editText, editTextParams);

        paramsTemp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0f);
        // The frame around the delete button is clickable too, widening the tap area; onClick
        // treats the frame and the button the same.
        deleteContainer = new FrameLayout(getContext());
        deleteContainer.setOnClickListener(this);
        inputContainer.addView(deleteContainer, paramsTemp);
        FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteButton = new ImageButton(context);
        deleteButton.setId(4);
        paramsFrame.gravity = Gravity.BOTTOM;
        paramsFrame.leftMargin = UtilsIni.getRealPixel(12);
        paramsFrame.rightMargin = UtilsIni.getRealPixel(2);
        paramsFrame.bottomMargin = UtilsIni.getRealPixel(6);
        deleteButton.setImages(
                R.drawable.text_delect, R.drawable.text_delect_hover);
        deleteButton.setOnClickListener(this);
        deleteContainer.addView(deleteButton, paramsFrame);

        paramsTemp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0f);
        FrameLayout saveContainer = new FrameLayout(getContext());
        titlebar.addView(saveContainer, paramsTemp);

        paramsFrame = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsFrame.gravity = Gravity.BOTTOM;
        paramsFrame.bottomMargin = UtilsIni.getRealPixel(5);
        saveButton = new ImageButton(context);
        saveButton.setId(13);
        saveButton.setOnClickListener(this);
        saveButton.setImages(R.drawable.text_save,
                R.drawable.text_save_hover);
        saveContainer.addView(saveButton, paramsFrame);

        paramsTemp = new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT, 0.0f);
        splitter = new ImageView(getContext());
        splitter.setImageResource(R.drawable.bar_splic);
        splitter.setId(12);
        splitter.setScaleType(ImageView.ScaleType.FIT_XY);
        titlebar.addView(splitter, paramsTemp);

        paramsTemp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0f);
        FrameLayout showContainer = new FrameLayout(getContext());
        showContainer.setId(11);
        titlebar.addView(showContainer, paramsTemp);

        paramsFrame = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsFrame.gravity = Gravity.BOTTOM;
        // The input button starts hidden and shares a frame with the show button; onClick swaps
        // which of the two is visible when switching between text and style mode.
        textInputButton = new ImageButton(context);
        textInputButton.setVisibility(GONE);
        textInputButton.setOnClickListener(this);
        textInputButton.setImages(R.drawable.text_input,
                R.drawable.text_input_hovet);
        showContainer.addView(textInputButton, paramsFrame);

        paramsFrame = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsFrame.gravity = Gravity.BOTTOM;
        textShowButton = new ImageButton(context);
        textShowButton.setOnClickListener(this);
        textShowButton.setImages(R.drawable.text_show,
                R.drawable.text_show_hover);
        showContainer.addView(textShowButton, paramsFrame);

        { // 下栏
            LinearLayout.LayoutParams paramsList = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            topLine = new ImageView(getContext());
            topLine.setImageResource(R.drawable.black_line);
            topLine.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(topLine, paramsList);


            // Height is tab bar + list area + 1 for the divider, the same formula
            // setListFrameHeight uses.
            paramsList = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (tabHeight + listHeight) + 1);
            listFrame = new LinearLayout(getContext());
            listFrame
                    .setBackgroundResource(R.drawable.uichooseeffectviewbg);
            listFrame.setOrientation(VERTICAL);
            addView(listFrame, paramsList);

            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    tabHeight);
            // Three tabs with weight 1 each split the bar's width equally, with fixed-width
            // splitters between them.
            tabBar = new LinearLayout(getContext());
            tabBar.setGravity(Gravity.NO_GRAVITY);
            listFrame.addView(tabBar, params);

            LinearLayout.LayoutParams paramsTempTab = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsTempTab.weight = 1.0f;
            fontTab = new LinearLayout(getContext());
            fontTab.setGravity(Gravity.CENTER);
            fontTab.setOnClickListener(this);
            tabBar.addView(fontTab, paramsTempTab);

            // Splitters between tabs are one pixel wide and 4.3% of the screen height tall,
            // centred vertically.
            paramsTemp = new LinearLayout.LayoutParams(1,
                    (int) (ShareData.screenHeight * 0.043));
            paramsTemp.gravity = Gravity.CENTER_VERTICAL;
            paramsTemp.weight = 0.0f;
            splitter = new ImageView(getContext());
            splitter.setImageResource(R.drawable.bar_splic);
            splitter.setScaleType(ImageView.ScaleType.FIT_XY);
            tabBar.addView(splitter, paramsTemp);

            LinearLayout.LayoutParams paramsOther = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fontTabContent = new LinearLayout(getContext());
            fontTabContent.setOrientation(HORIZONTAL);
            fontTab.addView(fontTabContent, paramsOther);

            LinearLayout.LayoutParams paramsTabTemp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsTabTemp.weight = 1.0f;
            colorTab = new LinearLayout(getContext());
            colorTab.setGravity(Gravity.CENTER);
            colorTab.setOnClickListener(this);
            tabBar.addView(colorTab, paramsTabTemp);

            paramsTemp = new LinearLayout.LayoutParams(1,
                    (int) (ShareData.screenHeight * 0.043));
            paramsTemp.gravity = Gravity.CENTER_VERTICAL;
            paramsTemp.weight = 0.0f;
            splitter = new ImageView(getContext());
            splitter.setImageResource(R.drawable.bar_splic);
            splitter.setScaleType(ImageView.ScaleType.FIT_XY);
            tabBar.addView(splitter, paramsTemp);

            LinearLayout.LayoutParams paramsOtherTab = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            colorTabContent = new LinearLayout(getContext());
            colorTabContent.setOrientation(HORIZONTAL);
            colorTab.addView(colorTabContent, paramsOtherTab);

            paramsTabTemp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            paramsTabTemp.weight = 1.0f;
            sizeTab = new LinearLayout(getContext());
            sizeTab.setGravity(Gravity.CENTER);
            sizeTab.setOnClickListener(this);
            tabBar.addView(sizeTab, paramsTabTemp);

            LinearLayout.LayoutParams paramsOtherTabSize = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sizeTabContent = new LinearLayout(getContext());
            sizeTabContent.setOrientation(HORIZONTAL);
            sizeTab.addView(sizeTabContent, paramsOtherTabSize);

            // Icons and labels carry the same click listener as their tab, so tapping any of the
            // three views switches to that tab.
            LinearLayout.LayoutParams paramsTabContent = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fontIcon = new ImageView(context);
            fontIcon.setOnClickListener(this);
            fontIcon.setImageResource(R.drawable.text_font);
            fontTabContent.addView(fontIcon, paramsTabContent);

            LinearLayout.LayoutParams lbParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbParams.leftMargin = (int) (ShareData.screenWidth * 0.01);
            fontLabel = new TextView(context);
            fontLabel.setOnClickListener(this);
            fontLabel.setTextColor(Color.WHITE);
            fontLabel.setText("字体");
            fontTabContent.addView(fontLabel, lbParams);

            paramsTabContent = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            colorIcon = new ImageView(context);
            colorIcon.setOnClickListener(this);
            colorIcon.setImageResource(R.drawable.text_color);
            colorTabContent.addView(colorIcon, paramsTabContent);

            lbParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbParams.leftMargin = (int) (ShareData.screenWidth * 0.01);
            colorLabel = new TextView(context);
            colorLabel.setOnClickListener(this);
            colorLabel.setTextColor(Color.WHITE);
            colorLabel.setText("颜色");
            colorTabContent.addView(colorLabel, lbParams);

            paramsTabContent = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sizeIcon = new ImageView(context);
            sizeIcon.setOnClickListener(this);
            sizeIcon.setImageResource(R.drawable.text_size);
            sizeTabContent.addView(sizeIcon, paramsTabContent);

            lbParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbParams.leftMargin = (int) (ShareData.screenWidth * 0.01);
            sizeLabel = new TextView(context);
            sizeLabel.setOnClickListener(this);
            sizeLabel.setTextColor(Color.WHITE);
            sizeLabel.setText("字号");
            sizeTabContent.addView(sizeLabel, lbParams);

            paramsTemp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            divider = new ImageView(context);
            divider.setImageResource(R.drawable.black_line);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            listFrame.addView(divider, paramsTemp);
            //list
            paramsTemp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, listHeight);
            // The list area itself has no listener; clicks go to the lists and swatches inside it.
            listContainer = new LinearLayout(getContext());
            listContainer.setOnClickListener(null);
            listFrame.addView(listContainer, paramsTemp);

            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // The font list is the visible panel at start; sizeList and colorPanel begin GONE.
            fontList = new ListView(getContext());
            fontList.setCacheColorHint(0);
            fontList.setDividerHeight(0);
            fontList.setOverScrollMode(OVER_SCROLL_NEVER);
            fontList.setSelector(R.drawable.listview_selector);
            fontList.setAdapter(fontListAdapter);
            fontList.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    // isDownFont marks a row whose preview still holds a pending download
                    // resource; such a row never sets the slot's font in the first branch below.
                    boolean isDownFont = false;
                    if (fontItems.get(position).getPreview() != null) {
                        if ((fontItems.get(position).getPreview().mFontsResDonLoad != null)) {
                            isDownFont = true;
                        }
                        // Tracks each tap with the preview's tracking code, or an empty string
                        // when it has none.
                        String trackingCode = (fontItems.get(position).getPreview().getTracking_code() == null)
                                ? null : fontItems.get(position).getPreview().getTracking_code().toString();
                        TongJi.SensorsData.trackText(((trackingCode == null) ? "" : trackingCode), appContext);
                    }
                    if ((fontItems.get(position).getPreview() != null)) {
                        // Re-syncs locked with the preview's current needDown, which loadFonts may
                        // have changed since the row was built.
                        fontItems.get(position).setLocked(fontItems.get(position).getPreview().getNeedDown());
                    }
                    // Only an unlocked, non-pending row changes the slot here: font and
                    // fontEnabled are written, the listener is told, and the selected mark moves
                    // from the old row to this one.
                    if (!fontItems.get(position).isLocked() && !isDownFont) {
                        template.texts.get(selectIndex).fontEnabled = fontItems.get(position).isEnabled();
                        template.texts.get(selectIndex).font = fontItems.get(position).getSubTitle();
                        if (inputListener != null) {
                            inputListener.onFontChanged(
                                    template.texts.get(selectIndex).font,
                                    template.texts.get(selectIndex).fontEnabled);
                        }

                        if (selectedFontIndex != -1) {
                            fontItems.get(selectedFontIndex).setSelected(false);
                        }
                        selectedFontIndex = position;
                    }

                    // Enabled rows come from the downloadable source. If one still needs a
                    // download, the user is warned when there is no network or else asked to
                    // confirm; confirming only records the row as pending and redraws, and the
                    // adapter then marks it modified and clears its visible flag. Otherwise the
                    // font is written again.
                    if ((fontItems.get(position).isEnabled())) {
                        if ((fontItems.get(position).getPreview().getNeedDown())
                                && !isDownFont) {
                            boolean hasNet = NetWorkUtils.isNetworkAvailable(getContext());
                            if (!hasNet) {
                                Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                            } else {
                                new UIAlertViewDialog(getContext()).setMessage("免费下载此字体？")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        fontDownloadPending = true;
                                        pendingFontIndex = position;
                                        fontListAdapter.notifyDataSetChanged();
                                    }
                                }).create().show();
                            }

                        } else {
                            if (!isDownFont) {
                                template.texts.get(selectIndex).font =
                                        fontItems.get(position).getSubTitle();
                            }
                        }
                    } else {
                        // Rows that are not enabled, from the bundled sources, always write their
                        // subtitle as the slot's font, whatever their locked state.
                        template.texts.get(selectIndex).font =
                                fontItems.get(position).getSubTitle();
                    }
                    // Redraws so the moved selection mark and any lock change show.
                    fontListAdapter.notifyDataSetChanged();
                }
            });
            listContainer.addView(fontList, params);

            //size
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            sizeList = new ListView(getContext());
            sizeList.setCacheColorHint(0);
            sizeList.setOverScrollMode(OVER_SCROLL_NEVER);
            sizeList.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            sizeList.setDividerHeight(0);
            sizeList.setSelector(R.drawable.listview_selector);
            sizeList.setVisibility(View.GONE);
            sizeList.setAdapter(sizeListAdapter);
            // Writes the row's computed size into the slot's fontSize, reports it and moves the
            // selected mark; no lock or download check applies to sizes.
            sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    template.texts.get(selectIndex).fontSize =
                            sizeItems.get(position).getPosition();
                    if (inputListener != null) {
                        inputListener.onSizeChanged(
                                template.texts.get(selectIndex).fontSize);
                    }

                    if (selectedSizeIndex != -1) {
                        sizeItems.get(selectedSizeIndex).setSelected(false);
                    }
                    selectedSizeIndex = position;
                    sizeListAdapter.notifyDataSetChanged();

                }
            });
            listContainer.addView(sizeList, params);

            //Color
            paramsTemp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (ShareData.screenHeight * 0.291));
            paramsTemp.gravity = Gravity.CENTER_VERTICAL;
            colorPanel = new LinearLayout(getContext());
            colorPanel.setOrientation(VERTICAL);
            colorPanel.setVisibility(GONE);
            listContainer.addView(colorPanel, paramsTemp);
            //color1

            paramsTemp = new LinearLayout.LayoutParams(
                    Constant.screenWidthRatio, LayoutParams.WRAP_CONTENT);
            paramsTemp.gravity = Gravity.CENTER_HORIZONTAL;
            paramsTemp.weight = 1.0f;
            paramsTemp.leftMargin = (int) (ShareData.screenWidth * 0.0216);
            colorRowOne = new LinearLayout(getContext());
            colorRowOne.setGravity(Gravity.NO_GRAVITY);
            colorPanel.addView(colorRowOne, paramsTemp);

            paramsTemp = new LinearLayout.LayoutParams(
                    Constant.screenHeightRatio, LayoutParams.WRAP_CONTENT);
            paramsTemp.gravity = Gravity.CENTER_HORIZONTAL;
            paramsTemp.weight = 1.0f;
            paramsTemp.leftMargin = (int) (ShareData.screenWidth * 0.0216);
            colorRowTwo = new LinearLayout(getContext());
            colorRowTwo.setGravity(Gravity.NO_GRAVITY);
            colorPanel.addView(colorRowTwo, paramsTemp);

            paramsTemp = new LinearLayout.LayoutParams(
                    Constant.screenWidthRatio, LayoutParams.WRAP_CONTENT);
            paramsTemp.gravity = Gravity.CENTER_HORIZONTAL;
            paramsTemp.weight = 1.0f;
            paramsTemp.leftMargin = (int) (ShareData.screenWidth * 0.0216);
            colorRowThree = new LinearLayout(getContext());
            colorRowThree.setGravity(Gravity.NO_GRAVITY);
            colorPanel.addView(colorRowThree, paramsTemp);

            paramsTemp = new LinearLayout.LayoutParams(
                    Constant.screenHeightRatio, LayoutParams.WRAP_CONTENT);
            paramsTemp.gravity = Gravity.CENTER_HORIZONTAL;
            paramsTemp.weight = 1.0f;
            paramsTemp.leftMargin = (int) (ShareData.screenWidth * 0.0216);
            colorRowFour = new LinearLayout(getContext());
            colorRowFour.setGravity(Gravity.NO_GRAVITY);
            colorPanel.addView(colorRowFour, paramsTemp);

            // Each swatch gets weight 1 in a zero-width slot, so the swatches in a row split its
            // width evenly; this one params object is shared by all 22 buttons.
            paramsTemp = new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT);
            paramsTemp.weight = 1.0f;

            // Creates one CircleButton per entry of colorResIds, with its matching hover drawable.
            for (int i = 0; i < colorResIds.length; i++) {
                colorButton = new CircleButton(getContext(),
                        colorResIds[i], colorHoverResIds[i]);
                // The button reports an id, and the loop finds the index j whose hover drawable
                // equals it. The previous swatch, if a different one, is reset to its normal
                // drawable; then j becomes the selection, and its color string is written to the
                // slot and reported. An id matching no entry changes nothing.
                colorButton.setOnclickInterface(new CircleButton.OnCkickInterface() {
                    @Override
                    public void onItemClick(int newId) {
                        for (int j = 0; j < colorHoverResIds.length; j++) {
                            if (newId == colorHoverResIds[j]) {
                                if (selectedColorButton != null) {
                                    if (selectedColorIndex != -1) {
                                        if (selectedColorButton != colorButtons.get(j)) {
                                            selectedColorButton.setRes(colorResIds[selectedColorIndex]);
                                        }
                                    }
                                }
                                selectedColorIndex = j;
                                selectedColorButton = colorButtons.get(j);
                                template.texts.get(selectIndex).fontColor = colorHexValues[j];
                                if (inputListener != null) {
                                    inputListener.onColorChanged(colorHexValues[j]);
                                }

                            }
                        }
                    }
                });

                colorButtons.add(colorButton);
                // Rows hold 6, 5, 6 and 5 swatches: indices 0–5, 6–10, 11–16 and 17–21.
                if (i >= 0 && i < 6) {
                    colorRowOne.addView(colorButton, paramsTemp);
                } else if (i >= 6 && i < 11) {
                    colorRowTwo.addView(colorButton, paramsTemp);

                } else if (i >= 11 && i < 17) {
                    colorRowThree.addView(colorButton,
                            paramsTemp);

                } else if (i >= 17 && i < 22) {
                    colorRowFour.addView(colorButton,
                            paramsTemp);
                }
            }
        }
    }

    /**
     * Resizes listFrame to tabHeight + listHeight2 + 1 and listContainer to listHeight2 by
     * replacing their layout params; the listHeight field keeps its old value.
     */
    public void setListFrameHeight(int listHeight2) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                tabHeight + (listHeight2) + 1);
        listFrame.setLayoutParams(params);
        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                listHeight2);
        listContainer.setLayoutParams(params);

    }

    /**
     * Shows the image at iconPath in the item's preview, with a spinning loading icon for http
     * addresses; does nothing when either argument is null. Any earlier spin is stopped and the
     * preview blanked first, so a reused row does not keep showing the previous icon while the new
     * one loads.
     */
    public void loadImage(final String iconPath, final IconItem item) {
        if (item != null && iconPath != null) {
            item.loadingIcon.clearAnimation();
            item.loadingIcon.setAnimation(null);
            item.previewImage.setImageBitmap((Bitmap) null);
            // Stretches the image exactly to the view and caches it in memory and on disk.
            if (imageOptions == null) {
                DisplayImageOptions.Builder builder
                        = new DisplayImageOptions.Builder();
                builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.bitmapConfig(Bitmap.Config.ARGB_8888);
                imageOptions = builder.build();
            }
            // Each callback posts its view changes through mainHandler so they run on the main
            // looper.
            imageLoader.displayImage(iconPath, item.previewImage, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (item.previewImage != null && item.loadingIcon != null && iconPath.startsWith("http")) {
                                item.previewImage.setVisibility(View.GONE);
                                // Rotates from 0 to 359 degrees around the icon's centre, with the
                                // pivot at half its own width and height.
                                RotateAnimation animation = new RotateAnimation(0.0f, 359.0f,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                                // One full turn every 800 ms, repeated until onLoadingComplete
                                // or onLoadingFailed clears it.
                                animation.setDuration(800);
                                animation.setRepeatCount(Animation.INFINITE);
                                item.loadingIcon.setVisibility(View.VISIBLE);
                                item.loadingIcon.startAnimation(animation);
                            } else {
                                item.loadingIcon.clearAnimation();
                                item.loadingIcon.setVisibility(View.GONE);
                                item.previewImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The spinner ends as on completion; the loaded image is not used there.
                    onLoadingComplete(imageUri, view, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Stops the spin and shows the preview, whether the load succeeded or, through
                    // onLoadingFailed, failed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item.previewImage != null && item.loadingIcon != null) {
                                item.loadingIcon.clearAnimation();
                                item.loadingIcon.setAnimation(null);
                                item.loadingIcon.setVisibility(View.GONE);
                                item.previewImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });

        }
    }

    /**
     * Routes a click by comparing the view with stored references: save, delete, the show and
     * input mode buttons, a tap on the EditText, and the three tabs with their icons and labels.
     * Any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        // Save only tracks the tap and calls onConfirm; the panel's own state is left as is.
        if (v == saveButton) {
            TongJi.SensorsData.trackClick(R.string.编辑页_点击文字_点击文字_点击勾完成编辑, this.getContext());
            if (inputListener != null) {
                inputListener.onConfirm();
            }


        } else if (v == deleteButton || v == deleteContainer) {


            // If the text still equals sourceText, it is cleared at once, and canChangeText is set
            // first so the watcher passes the empty text to onTextChanged2. Otherwise a confirm
            // dialog clears it, and whether the listener hears of it depends on canChangeText at
            // that moment.
            if (getTextString().equals(sourceText)) {
                canChangeText = true;
                editText.setText("");
                setDeleteVisible(View.GONE);
            } else {
                new UIAlertViewDialog(getContext()).setMessage("是否清除所有文字？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        editText.setText("");
                        setDeleteVisible(View.GONE);
                    }
                }).create().show();
            }
        } else if (v == textShowButton) {//文字展现
            PLog.logVerbose("text", "onClick v == mText ");
            TongJi.trackEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式");
            TongJi.SensorsData.trackClick(R.string.编辑页_点击文字_点击文字_点击A, this.getContext());
            // Entering style mode: text changes stop flowing to the listener, the show button is
            // swapped for the input button, onEditStart fires, and the tab bar, list area and
            // divider appear.
            canChangeText = false;
            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);
            if (inputListener != null) {
                inputListener.onEditStart();
            }
            setListVisible(View.VISIBLE);
        } else if (v == textInputButton) {//文字输入
            // Back to text mode: the gate is closed first so restoring the saved text into the
            // EditText is not reported as a new edit. The buttons swap back, onCancel fires, and
            // 1000 ms later the gate opens again for typing.
            canChangeText = false;
            editText.setText(text);
            focusEditText();
            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);
            if (inputListener != null) {
                inputListener.onCancel();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    canChangeText = true;
                }
            }, 1000);
        } else if (v == editText) {
            // Tapping the EditText opens the gate again, e.g. after style mode closed it.
            canChangeText = true;
        } else if (v == fontIcon || v == fontLabel || v == fontTab) {
            //模板-编辑文字-修改文字样式-字体
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/字体");
            TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_点击字体, this.getContext());
            TongJi.SensorsData.trackClick(R.string.编辑页_点击文字_点击文字_字体, this.getContext());
            TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_点击文字, appContext);
            // Each tab shows its own panel and hides the other two, sets its icon to the hover
            // drawable and dims its own label to alpha 100 while the other two labels become fully
            // opaque.
            fontList.setVisibility(View.VISIBLE);
            sizeList.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontLabel.setTextColor(Color.argb(100, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(255, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == colorIcon || v == colorLabel || v == colorTab) {
            //模板-编辑文字-修改文字样式-颜色
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/颜色");
            TongJi.SensorsData.trackClick(R.string.编辑页_点击文字_点击文字_颜色, this.getContext());
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.GONE);
            // The color tab shows the swatch panel in place of both lists.
            colorPanel.setVisibility(View.VISIBLE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color_hover);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontLabel.setTextColor(Color.argb(255, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(100, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == sizeIcon || v == sizeLabel || v == sizeTab) {
            //模板-编辑文字-修改文字样式-字号
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/字号");
            TongJi.SensorsData.trackClick(R.string.编辑页_点击文字_点击文字_字号, this.getContext());
            TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_点击字号, this.getContext());
            fontList.setVisibility(View.GONE);
            // The size tab shows the size list, whose rows come from updateSizeItems.
            sizeList.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size_hover);
            fontLabel.setTextColor(Color.argb(255, 255, 255, 255));
            colorLabel.setTextColor(Color.argb(255, 255, 255, 255));
            sizeLabel.setTextColor(Color.argb(100, 255, 255, 255));
        }

    }

    //获取输入文本
    public String getTextString() {
        return editText.getText().toString();
    }

    //设置文本
    public void setText(String text) {
        // The watcher runs inside editText.setText and may already store the text when the gate is
        // open; the field is then assigned here regardless of the gate.
        editText.setText(text);
        this.text = text;

    }

    public void setSourceText(String srcStr) {
        sourceText = srcStr;
    }

    //设置文本输入监听
    public void setTextChangeListener(TextWatcher watcher) {
        // Adds an extra watcher; the built-in one stays attached and runs before it.
        editText.addTextChangedListener(watcher);
    }

    public void setDeleteVisible(int visible) {
        deleteButton.setVisibility(visible);
    }

    /**
     * Shows or hides the whole style area at once: tab bar, list area and divider, while listFrame
     * itself stays.
     */
    public void setListVisible(int visible) {
        tabBar.setVisibility(visible);
        listContainer.setVisibility(visible);
        divider.setVisibility(visible);

    }

    //设置文本展示按钮
    public void setTextVisible(int visible) {
        textShowButton.setVisibility(visible);
    }

    //设置修改按钮
    public void setInputVisible(int visible) {
        textInputButton.setVisibility(visible);
    }

    /**
     * Moves the cursor to the end, makes the field focusable in touch mode, requests focus and
     * selects all text; focusEditText does the same without the select-all.
     */
    public void selectTextAndFocus() {
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.selectAll();
    }

    public void focusEditText() {
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * position must lie within the current text length, as EditText.setSelection requires.
     */
    public void setCursor(int position) {
        editText.setSelection(position);
    }

    //文本输入接口
    public static interface OnInputListener {
        public void onConfirm();

        public void onCancel();

        public void onFontChanged(String font, boolean fontEnabled);

        public void onSizeChanged(float size);

        public void onColorChanged(String argb);

        public void onTextChanged2(String text);

        public void onEditStart();
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    /**
     * Must be set before any pick or updateSelection; the handlers read texts through this field.
     */
    public void setTemplate(PolygonTemplate template) {
        this.template = template;
    }

    /**
     * Index into template.texts of the slot being edited; it must be valid for that list before
     * any pick.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * With a null template or rect it only empties the size list. Otherwise it reads min and max
     * font size and layout width from the current slot and builds five sizes: min, min + d, min +
     * 2d, max and 120% of max, where d = (max - min) / 4 in integer division, each scaled by
     * computeSize.
     */
    public void updateSizeItems(PolygonTemplate template, Rect rect) {


        if (template == null || rect == null) {
            for (int i = 0; i < sizeItems.size(); i++) {
                ListItemInfo item = sizeItems.get(i);
                item.setChecked(false);
                item.setPreview((TemplatePreview) null);
                item.setSubTitle(null);
                item.setLabel(null);
            }
            sizeItems.clear();

            if (sizeListAdapter != null) {
                sizeListAdapter.notifyDataSetChanged();
            }
            return;
        }
        // 取值来自已设置的模板，参数只用于判空
        maxSize = this.template.texts.get(selectIndex).maxFontSize;
        minSize = this.template.texts.get(selectIndex).minFontSize;
        int sizeScale = this.template.texts.get(selectIndex).layoutWidth;

        int spacing = this.template.texts.get(selectIndex).lineSpace;

        // E.g. min 20 and max 60 give d = 10 and steps 20, 30, 40, 60, 72; with layoutWidth 200
        // and a rect height of 400 the stored values are 40, 60, 80, 120 and 144.
        int dis = (maxSize - minSize) / 4;
        for (int i = 0; i < sizeItems.size(); i++) {
            ListItemInfo item = sizeItems.get(i);
            item.setChecked(false);
            item.setPreview((TemplatePreview) null);
            item.setSubTitle(null);
            item.setLabel(null);
        }
        sizeItems.clear();

        // The list is emptied and redrawn before the new rows are added, so stale rows never mix
        // with new ones.
        if (sizeListAdapter != null) {
            sizeListAdapter.notifyDataSetChanged();
        }
        setListItemIndoSize(computeSize(minSize, rect, sizeScale));
        int sizePx = minSize + dis;
        setListItemIndoSize(computeSize(sizePx, rect, sizeScale));
        sizePx = minSize + dis * 2;
        setListItemIndoSize(computeSize(sizePx, rect, sizeScale));
        setListItemIndoSize(computeSize(maxSize, rect, sizeScale));
        // Integer arithmetic truncates: max 55 gives 55 * 120 / 100 = 66.
        sizePx = (maxSize * 120) / 100;
        setListItemIndoSize(computeSize(sizePx, rect, sizeScale));

    }

    /**
     * Scales a size measured against the slot's layout width to the rect's height, in float:
     * sizeValue / sizeScale * height. A sizeScale of 0 gives infinity or NaN, not an exception.
     */
    private float computeSize(int sizeValue, Rect rect, int sizeScale) {
        return (float) sizeValue / (float) sizeScale * rect.height();
    }

    /**
     * A null or recycled bitmap falls back to the default background; otherwise the result of
     * Utils.tintBitmap is wrapped in a BitmapDrawable and set as listFrame's background.
     */
    public void setContainer2Bg(Bitmap img) {
        if (img == null || img.isRecycled()) {
            listFrame.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        } else {
            listFrame.setBackgroundDrawable(new BitmapDrawable(Utils.tintBitmap(img, 0xff647266, 0x80647266)));
        }
    }

    /**
     * Holds the swatch being built in initViews' loop; the click callbacks look swatches up in
     * colorButtons instead.
     */
    private CircleButton colorButton;

    /**
     * Re-marks the font row, size row and swatch matching the slot of the template set through
     * setTemplate. Fonts match on subtitle without regard to case, and the last matching row wins.
     * A fontSize of -1 is matched against computeSize of maxFontSize, which equals the fourth row
     * from updateSizeItems when the same rect is passed; other sizes need exact float equality, so
     * size rows should be rebuilt with the same rect first.
     */
    public void updateSelection(PolygonTemplate template, Rect rect) {
        selectedFontIndex = -1;
        selectedSizeIndex = -1;
        int sizeScale = this.template.texts.get(selectIndex).layoutWidth;
        for (int i = 0; i < fontItems.size(); i++) {
            fontItems.get(i).setSelected(false);
        }
        for (int i = 0; i < sizeItems.size(); i++) {
            sizeItems.get(i).setSelected(false);
        }
        for (int i = 0; i < fontItems.size(); i++) {
            if (this.template.texts.get(selectIndex).font.equalsIgnoreCase(fontItems.get(i).getSubTitle())) {
                selectedFontIndex = i;
            }
        }

        for (int i = 0; i < sizeItems.size(); i++) {
            if (this.template.texts.get(selectIndex).fontSize == -1) {
                float size = computeSize(this.template.texts.get(selectIndex).maxFontSize, rect, sizeScale);
                if (size == sizeItems.get(i).getPosition()) {
                    selectedSizeIndex = i;
                }
            } else {
                if (this.template.texts.get(selectIndex).fontSize == sizeItems.get(i).getPosition()) {
                    selectedSizeIndex = i;
                }
            }

        }
        // The old swatch is reset first, then a swatch whose string matches fontColor, without
        // regard to case, gets its hover drawable. If none matches, the old index and button stay
        // recorded though shown as unselected.
        if (selectedColorButton != null) {
            if (selectedColorIndex != -1) {
                selectedColorButton.setRes(colorResIds[selectedColorIndex]);
            }
        }
        for (int i = 0; i < colorHexValues.length; i++) {
            if (this.template.texts.get(selectIndex).fontColor.equalsIgnoreCase(colorHexValues[i]) && colorButtons != null) {
                colorButtons.get(i).setRes(colorHoverResIds[i]);
                selectedColorButton = colorButtons.get(i);
                selectedColorIndex = i;
            }

        }
        // The adapters set the selected flag on the rows at selectedFontIndex and
        // selectedSizeIndex when they redraw.
        fontListAdapter.notifyDataSetChanged();
        sizeListAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            PLog.logVerbose("text", "afterTextChanged --> text = " + newText);
            PLog.logVerbose("text", "afterTextChanged --> canChangeText = " + canChangeText);
            // Stores and forwards the text only while the gate is open; the delete button is shown
            // for any non-empty text and hidden when empty, whatever the gate.
            if (inputListener != null && canChangeText) {
                text = newText;
                inputListener.onTextChanged2(newText);
            }
            if (!s.toString().equals("")) {
                deleteButton.setVisibility(VISIBLE);

            } else {
                deleteButton.setVisibility(GONE);

            }
        }
    };

    /**
     * Draws fontItems with reusable IconItem rows built in mode 0. getItem returns null and
     * getItemId 0, so the click handler reads fontItems by position instead.
     */
    private class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fontItems.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Returns the recycled view unchanged when the position lies beyond the current list,
            // e.g. during a draw right after the list was cleared or replaced.
            if (fontItems == null || position >= fontItems.size()) {
                return convertView;
            }

            if (convertView == null) {
                convertView = new IconItem(getContext(), 0);
                currentIconItem = (IconItem) convertView;
                convertView.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) convertView.getTag();
            }
            // Sets the selected flag on the remembered row; the flag is cleared elsewhere, by the
            // click handler and updateSelection.
            if (position == selectedFontIndex) {
                fontItems.get(position).setSelected(true);
            }

            // Consumes the pending download set by the dialog: the locked row at pendingFontIndex
            // is marked modified, its visible flag is cleared, and the pending flag is reset so
            // this happens only once.
            if (fontItems.get(position).isLocked() && fontDownloadPending && pendingFontIndex == position) {
                fontItems.get(pendingFontIndex).setModified(true);
                fontItems.get(pendingFontIndex).setVisible(false);
                fontDownloadPending = false;
            }

            currentIconItem.setItemInfo(fontItems.get(position));
            // The thumbnail path was stored in the item's color field by addFontItem.
            loadImage(fontItems.get(position).getColor(), currentIconItem);

            return convertView;
        }
    }


    /**
     * Draws sizeItems with reusable IconItem rows built in mode 1; as with fonts, getItem and
     * getItemId are not used for lookups.
     */
    private class sizeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sizeItems.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = new IconItem(getContext(), 1);
                currentIconItem = (IconItem) convertView;
                convertView.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) convertView.getTag();
            }
            sizeItems.get(position).setLabel("BAUBODN.TTF");//字体文件
            sizeItems.get(position).setImagePath("你好·时光");//示例文字

            // Every row gets the same font label and sample text, and a display ratio of 20 + 3 ×
            // position: 20, 23, 26, 29 and 32 for the five rows. That is separate from the
            // computed size in position, which is what a click applies.
            sizeItems.get(position).setRatio(20 + 3 * position);//字号
            if (position == selectedSizeIndex) {
                sizeItems.get(position).setSelected(true);
            }
            currentIconItem.setItemInfo(sizeItems.get(position));

            return convertView;
        }
    }
}
