package cn.garmevio.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.Calendar;

public class PuzzlesPage extends FrameLayout implements IPage {

    public static int defaultMode = 0;
    public static int currentMode = 0;
    /**
     * pageType is compared with the literal 16385 elsewhere in this class. The two values have to
     * match for the PolygonPage casts to hold.
     */
    public static int polygonPageType = 16385;

    private PolygonTemplate template;

    private FrameLayout backgroundPanel;

    private ArrayList<CircleButtonV2> colorButtons;

    private LinearLayout collapseBar;

    private LinearLayout backgroundLayout;

    private LinearLayout tabBar;

    private ArrayList<CircleButtonV2> wenliButtons;

    private String colorHex;

    private float[][] colorWenliValues;

    private String[][] wenliPaths;

    private RelativeLayout bottomPanel;

    private LinearLayout inputContainer;

    private EditTextWithDel linkEditText;

    private ImageView linkConfirmButton;

    private Runnable pendingRunnable;

    private boolean reloadOnComplete;

    private RelativeLayout topBar;

    private ImageViewX backButton;

    private TextView titleText;

    private ImageViewX confirmButton;

    private ImageViewX cancelButton;

    private FrameLayout contentFrame;

    private BasePage currentPage;

    private RotationImg[] rotationImages;

    private RelativeLayout inputOverlay;

    private WatermatkEditText watermarkEditText;

    private String logTag = getClass().getName();

    private final int baseSize;

    private Context context;

    private int defaultWidth;

    private int defaultHeight;

    private int bottomOffset2;

    private boolean isInited;

    /**
     * -2 means no text is selected yet.
     */
    private int currentIndex;

    public boolean busy;

    /**
     * -1 means the custom color from colorHex rather than a preset.
     */
    private int selectedColorIndex;

    /**
     * -1 and 0 both mean no texture.
     */
    private int selectedWenliIndex;

    private int[] colors;

    private int[] wenliIds;

    private Bitmap backgroundBitmap;

    private Bitmap bottomBarBitmap;

    private int pageType;

    private boolean isFirstRun;

    private ProgressDialog progressDialog;

    private boolean dirtyFlag;

    private int bottomBarMargin;

    private int bottomBarOffset;

    SoftKeyboardStateWatcher keyboardWatcher;

    private ArrayList<View> pageViews;

    private Handler handler;

    private boolean isPaused;

    private PolygonPage.OnOpenH5AddPageListener h5AddPageListener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private int bottomOffset;

    private boolean keyboardVisible;

    private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener;

    private TextWatcher linkTextWatcher;

    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener;

    public DragScaleView.onDragScaleViewClick dragClickListener;

    private boolean linkEditing;

    private CircleButtonV2.OnCkickInterface wenliClickListener;

    private CircleButtonV2.OnCkickInterface colorClickListener;

    private ColorAndWenliTask colorTask;

    WatermatkEditText.OnInputListener inputListener;

    private View.OnClickListener clickListener;

    private Handler mainHandler;

    private boolean hasPendingTemplate;

    private ThumbItem.Listener thumbListener;

    /**
     * -1 means no link is selected.
     */
    private int linkIndex;

    Calendar calendar;

    private int day;

    private int month;

    private int year;

    private PolygonPage.OnPolyCompleteLoadImage loadImageListener;

    private PolygonPage.BottomBarCallback bottomBarCallback;

    private boolean waitingTemplate;

    private BasePage.Callback pageCallback;

    private StyleBean styleBean;

    private boolean styleLoaded;

    /**
     * Holds a color id that should be re-applied even if its button is already checked. -1 means
     * none.
     */
    private int forcedColorIndex;

    private boolean textColorChanged;

    private String extraInfo;

    /**
     * Moves the puzzle frame up by the offset derived from the keyboard. The negative translation
     * lifts it so the link input stays visible.
     */
    class MoveBottomRunnable implements Runnable {
        int offset = 0;

        public MoveBottomRunnable(int offset) {
            this.offset = offset;
        }

        @Override
        public void run() {
            bottomOffset = getBottomOffsetForKeyboard(offset);
            ((PolygonPage) currentPage).puzzlesFrame.setTranslationY(-bottomOffset);
        }
    }

    public PuzzlesPage(Context context) {
        super(context);
        baseSize = 1024;
        this.context = null;
        defaultWidth = 2048;
        defaultHeight = 768;
        bottomOffset2 = 1795;
        isInited = false;
        currentIndex = -2;
        busy = false;
        selectedColorIndex = -1;
        selectedWenliIndex = -1;
        colors = ColorWenliConstant.colorValues;
        wenliIds = ColorWenliConstant.wenliIds;
        backgroundBitmap = null;
        bottomBarBitmap = null;
        pageType = -1;
        isFirstRun = true;
        progressDialog = null;
        dirtyFlag = false;
        bottomBarMargin = Constant.barHeight;
        bottomBarOffset = Constant.listFrameHeight;
        keyboardWatcher = null;
        pageViews = new ArrayList<>();
        handler = new Handler();
        isPaused = false;
        // While paused, opening page 6 is stored in pendingRunnable instead of run. A later
        // request replaces an earlier one.
        h5AddPageListener = new PolygonPage.OnOpenH5AddPageListener() {
            @Override
            public void onOpenH5AddPage() {
                if (!isPaused) {
                    MainActivity.activity.openPage(6);
                } else {
                    // run once the page is resumed
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.activity.openPage(6);
                        }
                    };
                }
            }
        };
        layoutListener = null;
        bottomOffset = 0;
        keyboardVisible = false;
        keyboardListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardShown(int bottomMargin) {
                // Only a keyboard taller than 500 px during link editing lifts the link input.
                // Every other show event is handled as watermark text input.
                if (bottomMargin > 500 && linkEditing) {
                    // lift the link input above the keyboard
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                    layoutParams.bottomMargin = bottomMargin;
                    inputContainer.setLayoutParams(layoutParams);
                    // The frame shift is posted 100 ms later, after the new bottom margin has been
                    // applied. The offset is the container height plus the keyboard height, e.g.
                    // 120 + 800 = 920.
                    PuzzlesPage.this.postDelayed(new MoveBottomRunnable(inputContainer.getHeight() + bottomMargin),
                            100L);
                } else {
                    // The list frame takes the space above the keyboard, minus the bar height.
                    watermarkEditText.setListFrameHeight(bottomMargin - Constant.barHeight);
                    watermarkEditText.setTextVisible(View.VISIBLE);
                    watermarkEditText.setInputVisible(View.GONE);
                }
            }

            @Override
            public void onKeyboardHeightChanged(int height) {}

            @Override
            public void onKeyboardHidden() {
                // Hiding the keyboard ends link editing. The frame moves back to its resting
                // position and the link panel closes.
                if (linkEditing) {
                    ((PolygonPage) currentPage).puzzlesFrame.setTranslationY(0.0F);
                    if (bottomPanel.getVisibility() != View.GONE) {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    linkEditing = false;
                } else {
                    watermarkEditText.setListFrameHeight(Constant.listFrameHeight);
                    watermarkEditText.setTextVisible(View.GONE);
                    watermarkEditText.setInputVisible(View.VISIBLE);
                }
            }
        };
        linkTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // A linkIndex of -1 means no link is selected. The bounds check covers children
                // that were removed after the index was stored.
                if (linkIndex != -1 && currentPage != null
                        && currentPage.getmHotLinkEditView() != null) {
                    HotLinkEditView editView = currentPage.getmHotLinkEditView();
                    if (linkIndex >= 0 && linkIndex < editView.getChildCount()) {
                        View childAt = editView.getChildAt(linkIndex);
                        if (childAt instanceof DragScaleView) {
                            ((DragScaleView) childAt).setText(editable.toString());
                            if (!editable.toString().equals("http://") && !editable.toString().equals("")) {
                                TextTempInfo.lastLink = editable.toString();
                            }
                        }
                    }
                }
            }
        };
        touchListener = new PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener() {
            @Override
            public void onTouch(View view, MotionEvent event, ViewGroup group) {
                // A touch on the frame hides the handle of the selected link before anything else
                // happens.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int index = linkIndex;
                    if (index != -1 && group != null && index >= 0 && index < group.getChildCount()) {
                        View childAt = group.getChildAt(index);
                        if (childAt instanceof DragScaleView) {
                            ((DragScaleView) childAt).setShowHandle(false);
                        }
                    }
                }
            }
        };
        dragClickListener = new DragScaleView.onDragScaleViewClick() {
            @Override
            public void onTipClick(ViewGroup group, DragScaleView view, int index) {
                if (group instanceof HotLinkEditView) {
                    View tipView = ((HotLinkEditView) group).getTipView();
                    if (tipView != null) {
                        animateHide(tipView);
                    }
                }
                // The link tip is switched off in the saved configuration, so it stays hidden on
                // later visits.
                Configure.setShowLinkTip(false);
                Configure.save(getContext());
            }

            @Override
            public void onDeleteClick(ViewGroup group, DragScaleView view, int index) {
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_删除链接,
                        context);
                if (group != null) {
                    group.removeView(view);
                }
                // The selection is cleared after a removal because removeView shifts the indices
                // of the children that follow.
                linkIndex = -1;
            }

            @Override
            public void onItemClick(ViewGroup group, DragScaleView view, int index) {
                // The first click on a link shows its handle. A click on a link that already shows
                // its handle opens the editor.
                currentPage.hideHandles();
                int lastIndex = linkIndex;
                if (lastIndex != -1 && lastIndex != index && lastIndex >= 0 && lastIndex < group.getChildCount()) {
                    View childAt = group.getChildAt(lastIndex);
                    if (childAt instanceof DragScaleView) {
                        ((DragScaleView) childAt).setShowHandle(false);
                    }
                }
                linkIndex = index;
                if (view.isShowHandle()) {
                    // second click on a selected link opens the link editor
                    if (bottomPanel.getVisibility() == View.GONE) {
                        linkEditing = true;
                        String text = view.getText();
                        if (text != null && !text.equals("")) {
                            if (text != null) {
                                if (text.contains("http://")) {
                                    linkEditText.setText(text);
                                } else {
                                    linkEditText.setText("http://" + text);
                                }
                            }
                        } else {
                            linkEditText.setText("http://");
                            if (TextTempInfo.lastLink != null && !TextTempInfo.lastLink.equals("")) {
                                if (TextTempInfo.lastLink.contains("http://")) {
                                    linkEditText.setText(TextTempInfo.lastLink);
                                } else {
                                    linkEditText.setText("http://" + TextTempInfo.lastLink);
                                }
                            }
                        }
                        // The cursor goes to the end so typing continues after the prefix.
                        linkEditText.setSelection(linkEditText.getText().length());
                        linkEditText.setFocusable(true);
                        linkEditText.setFocusableInTouchMode(true);
                        linkEditText.requestFocus();
                        linkEditText.setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);
                        showKeyboardDelayed();
                    }
                } else {
                    view.setShowHandle(true);
                }
            }
        };
        linkEditing = false;
        wenliClickListener = new CircleButtonV2.OnCkickInterface() {
            @Override
            public void onClick(View view, boolean checked) {
                if (view instanceof CircleButtonV2) {
                    CircleButtonV2 button = (CircleButtonV2) view;
                    int id = button.getId();
                    String hex = colorHex;
                    if (!button.isCheck()) {
                        button.setCheck(true);
                        if (id != 0 && id != -1) {
                            int wenliId;
                            String wenliPath;
                            int color;
                            float scale;
                            if (selectedColorIndex == -1) {
                                // A stored hex of exactly 8 digits is parsed as given, alpha
                                // included. Any other length gets alpha forced to opaque, so
                                // "336699" becomes 0xff336699.
                                color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16)
                                        : 0xff000000 | Integer.parseInt(colorHex, 16);
                                wenliId = wenliIds[id];
                                // Button ids 0 and -1 mean no texture, so texture button n reads
                                // column n-1 of wenliPaths and colorWenliValues, while wenliIds is
                                // indexed by n itself.
                                wenliPath = wenliPaths[0][id - 1];
                                scale = colorWenliValues[0][id - 1];
                            } else {
                                color = colors[selectedColorIndex];
                                hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                                wenliId = wenliIds[id];
                                // Each wenliColors entry is a comma-separated list with one text
                                // color per texture, picked by the same n-1 column as the texture
                                // path.
                                String wenliColor = ColorWenliConstant.wenliColors[selectedColorIndex].split(",")[id - 1];
                                applyColorToAll(wenliColor, false);
                                wenliPath = wenliPaths[selectedColorIndex][id - 1];
                                scale = colorWenliValues[selectedColorIndex][id - 1];
                            }
                            // Any earlier task is cancelled before a new one starts, so colorTask
                            // only ever refers to the latest selection.
                            if (colorTask != null) {
                                colorTask.cancel(true);
                                colorTask = null;
                            }
                            colorTask = new ColorAndWenliTask();
                            if (colorTask != null && currentPage != null) {
                                // The arguments are texture id, ARGB color, texture path, texture
                                // scale, view width and view height. The plain-color branch passes
                                // -1, "" and 0 for the texture parts.
                                colorTask.execute(Integer.valueOf(wenliId), Integer.valueOf(color), wenliPath,
                                        Float.valueOf(scale), Integer.valueOf(currentPage.getViewUIWidth()),
                                        Integer.valueOf(currentPage.getViewUIHeight()));
                            }
                        } else {
                            // no texture: plain color only
                            int color;
                            if (selectedColorIndex == -1) {
                                color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16)
                                        : 0xff000000 | Integer.parseInt(colorHex, 16);
                            } else {
                                color = colors[selectedColorIndex];
                                hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                                // Without a texture the first color in the list is used. Both the
                                // ASCII comma and the full-width comma (U+FF0C) count as
                                // separators here.
                                String wenliColor = ColorWenliConstant.wenliColors[selectedColorIndex].split("(,)|(\uff0c)")[0];
                                applyColorToAll(wenliColor, false);
                            }
                            if (colorTask != null) {
                                colorTask.cancel(true);
                                colorTask = null;
                            }
                            colorTask = new ColorAndWenliTask();
                            if (colorTask != null && currentPage != null) {
                                colorTask.execute(Integer.valueOf(-1), Integer.valueOf(color), "",
                                        Float.valueOf(0.0F), Integer.valueOf(currentPage.getViewUIWidth()),
                                        Integer.valueOf(currentPage.getViewUIHeight()));
                            }
                        }
                    }
                    // The shared color and texture state is written even when the clicked button
                    // was already checked. It is then flagged as changed.
                    ColorWenliConstant.currentColorHex = hex;
                    ColorWenliConstant.currentWenliCode = ColorWenliConstant.getWenliCode(id);
                    ColorWenliConstant.isChanged = true;
                    // Only one texture button stays checked. The previous one is unchecked before
                    // the index moves to the new id.
                    if (selectedWenliIndex != -1 && selectedWenliIndex != id) {
                        wenliButtons.get(selectedWenliIndex).setCheck(false);
                    }
                    selectedWenliIndex = id;
                    TextTempInfo.wenliIndex = selectedWenliIndex;
                }
            }
        };
        colorClickListener = new CircleButtonV2.OnCkickInterface() {
            @Override
            public void onClick(View view, boolean checked) {
                if (view instanceof CircleButtonV2) {
                    CircleButtonV2 button = (CircleButtonV2) view;
                    int id = button.getId();
                    String hex = colorHex;
                    // An already checked color is normally ignored. A button whose id equals
                    // forcedColorIndex is applied once more, after which the force is cleared.
                    if (!button.isCheck() || id == forcedColorIndex) {
                        button.setCheck(true);
                        forcedColorIndex = -1;
                        // A selectedWenliIndex of 0 or -1 means no texture is active, so only the
                        // plain color is applied.
                        if (selectedWenliIndex != 0 && selectedWenliIndex != -1) {
                            int color;
                            String wenliColorList;
                            if (id == -1) {
                                color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16)
                                        : 0xff000000 | Integer.parseInt(colorHex, 16);
                                wenliColorList = ColorWenliConstant.wenliColors[0];
                            } else {
                                color = colors[id];
                                hex = ColorWenliConstant.colorHexes[id];
                                wenliColorList = ColorWenliConstant.wenliColors[id];
                            }
                            String wenliColor = wenliColorList.split(",")[selectedWenliIndex - 1];
                            applyColorToAll(wenliColor, false);
                            int wenliId = wenliIds[selectedWenliIndex];
                            // the custom color (-1) uses the first row of textures
                            int row = id == -1 ? 0 : id;
                            String wenliPath = wenliPaths[row][selectedWenliIndex - 1];
                            float scale = colorWenliValues[row][selectedWenliIndex - 1];
                            // Unlike the other paths, a finished task is left alone here and only
                            // a running one is cancelled.
                            if (colorTask != null
                                    && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
                                colorTask.cancel(true);
                            }
                            colorTask = new ColorAndWenliTask();
                            if (colorTask != null && currentPage != null) {
                                colorTask.execute(Integer.valueOf(wenliId), Integer.valueOf(color), wenliPath,
                                        Float.valueOf(scale), Integer.valueOf(currentPage.getViewUIWidth()),
                                        Integer.valueOf(currentPage.getViewUIHeight()));
                            }
                        } else {
                            int color;
                            if (id == -1) {
                                color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16)
                                        : 0xff000000 | Integer.parseInt(colorHex, 16);
                                String wenliColorList = ColorWenliConstant.wenliColors[0];
                            } else {
                                color = colors[id];
                                hex = ColorWenliConstant.colorHexes[id];
                                String wenliColor = ColorWenliConstant.wenliColors[id].split("(,)|(\uff0c)")[0];
                                applyColorToAll(wenliColor, false);
                            }
                            if (colorTask != null) {
                                colorTask.cancel(true);
                                colorTask = null;
                            }
                            colorTask = new ColorAndWenliTask();
                            if (colorTask != null && currentPage != null) {
                                colorTask.execute(Integer.valueOf(-1), Integer.valueOf(color), "",
                                        Float.valueOf(0.0F), Integer.valueOf(currentPage.getViewUIWidth()),
                                        Integer.valueOf(currentPage.getViewUIHeight()));
                            }
                        }
                    }
                    // Only one color button stays checked. The previous one is unchecked unless it
                    // is the same button.
                    if (selectedColorIndex != -1 && selectedColorIndex != id) {
                        colorButtons.get(selectedColorIndex).setCheck(false);
                    }
                    selectedColorIndex = id;
                    TextTempInfo.colorIndex = selectedColorIndex;
                    TextTempInfo.forcedColorIndex = forcedColorIndex;
                    ColorWenliConstant.currentColorHex = hex;
                    ColorWenliConstant.currentWenliCode = ColorWenliConstant.getWenliCode(selectedWenliIndex);
                    ColorWenliConstant.isChanged = true;
                }
            }
        };
        colorTask = null;
        inputListener = new WatermatkEditText.OnInputListener() {
            @Override
            public void onInputDone() {
                String textString = watermarkEditText.getTextString();
                hideKeyboardDelayed();
                inputOverlay.setVisibility(View.GONE);
                if (TextUtils.equals(textString, "")) {
                    // currentIndex must point into template.texts before any input callback fires.
                    // Its initial value of -2 does not.
                    template.texts.get(currentIndex).text = textString;
                    template.texts.get(currentIndex).textChanged = true;
                    currentPage.refresh();
                } else {
                    template.texts.get(currentIndex).text = textString;
                    template.texts.get(currentIndex).textChanged = true;
                    currentPage.refresh();
                }
                // Only page type 16385 hosts a PolygonPage, so the cast is guarded by this check.
                if (pageType == 16385) {
                    ((PolygonPage) currentPage).animatePuzzleFrame();
                }
                watermarkEditText.setContainer2Bg(null);
                watermarkEditText.release();
                releaseBitmaps();
            }

            @Override
            public void onInputText(String text) {
                inputOverlay.setVisibility(View.VISIBLE);
                if (template != null) {
                    template.texts.get(currentIndex).editing = true;
                    if (TextUtils.equals(text, "")) {
                        template.texts.get(currentIndex).text = text;
                        template.texts.get(currentIndex).textChanged = true;
                        currentPage.refresh();
                    } else {
                        template.texts.get(currentIndex).text = text;
                        template.texts.get(currentIndex).textChanged = true;
                        currentPage.refresh();
                    }
                }
            }

            @Override
            public void onInputHide() {
                hideKeyboardDelayed();
            }

            @Override
            public void onSizeChanged(float size) {
                template.texts.get(currentIndex).size = size;
                template.texts.get(currentIndex).sizeChanged = true;
                template.texts.get(currentIndex).customSize = true;
                // Font-size statistics use open ranges. Sizes exactly on a bound, such as 47 or
                // 51, and sizes outside the listed ranges are not tracked.
                if (size > 44.0F && size < 47.0F) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号1,
                            context);
                }
                if (size > 48.0F && size < 51.0F) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号2,
                            context);
                }
                if (size > 51.0F && size < 54.0F) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号3,
                            context);
                }
                if (size > 60.0F && size < 63.0F) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号4,
                            context);
                }
                if (size > 72.0F && size < 75.0F) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号5,
                            context);
                }
                hideKeyboardDelayed();
                currentPage.refresh();
            }

            @Override
            public void onFontChanged(String font, boolean fontEnabled) {
                template.texts.get(currentIndex).font = font;
                template.texts.get(currentIndex).fontEnabled = fontEnabled;
                template.texts.get(currentIndex).fontChanged = true;
                hideKeyboardDelayed();
                currentPage.refresh();
            }

            @Override
            public void onColorChanged(String color) {
                template.texts.get(currentIndex).color = color;
                template.texts.get(currentIndex).colorChanged = true;
                textColorChanged = true;
                TextTempInfo.textColorChanged = textColorChanged;
                currentPage.refresh();
            }

            @Override
            public void onMoreClick() {
                onInputMore();
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean effectMode;
                boolean puzzleInitialized;
                // Effect mode and puzzle state are only read from a PolygonPage. For other page
                // types both count as false.
                if (pageType == 16385) {
                    effectMode = ((PolygonPage) currentPage).isInEffectMode();
                    puzzleInitialized = ((PolygonPage) currentPage).isPuzzleInitialized();
                } else {
                    puzzleInitialized = false;
                    effectMode = false;
                }
                if (view == backButton) {
                    // Back is ignored while busy. pageCallback.onFinish clears the flag.
                    if (!busy) {
                        if (!effectMode) {
                            // Outside effect mode, back only works once the page reports ready.
                            // The cached bitmaps and cards of every text are cleared first.
                            if (currentPage != null && currentPage.ready && currentPage.isReady()) {
                                if (template != null) {
                                    for (int i = 0; i < template.texts.size(); i++) {
                                        template.texts.get(i).cachedBitmap = null;
                                        template.texts.get(i).cardList.clear();
                                        template.texts.get(i).scaleOverride = -1.0F;
                                    }
                                }
                                releaseBitmaps();
                                MainActivity.activity.onBackPressed();
                            }
                        } else {
                            MainActivity.activity.onBackPressed();
                        }
                    }
                } else if (view == confirmButton && !puzzleInitialized) {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑封面_内页_编辑封面_内页_点击勾完成编辑,
                            context);
                    confirmPuzzle(true);
                } else if (view != backgroundPanel && view != collapseBar) {
                    if (view == inputOverlay) {
                        inputOverlay.setVisibility(View.GONE);
                        if (pageType == 16385) {
                            ((PolygonPage) currentPage).animatePuzzleFrame();
                        }
                        watermarkEditText.setContainer2Bg(null);
                        watermarkEditText.release();
                        releaseBitmaps();
                        hideKeyboardDelayed();
                    } else if (view == bottomPanel) {
                        bottomPanel.setVisibility(View.GONE);
                        hideKeyboard();
                    } else if (view == linkConfirmButton) {
                        TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_点击勾完成编辑,
                                context);
                        TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_点击勾完成编辑,
                                context);
                        bottomPanel.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                } else {
                    TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑背景_编辑背景_点击收起,
                            context);
                    collapseBackgroundPanel();
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
        hasPendingTemplate = false;
        thumbListener = new ThumbItem.Listener() {
            @Override
            public void onStyleSelected(TemplatePreview preview, final StyleBean style) {
                if (style != null && style.templatePreview != null) {
                    ModelManageUtils.trackingId = style.templatePreview.getFile_tracking_id();
                }
                // Slot 4 of the arguments for page 2 holds the chosen style. It is only written
                // when the array is long enough.
                Object[] args = MainActivity.activity.getPageArgs(2);
                if (args != null && args.length > 4) {
                    args[4] = style;
                }
                // In draft mode a style with a draft loads from the draft path. The draft
                // reference is then cleared, so the draft is used only once.
                if (style != null && style.templatePreview != null && style.templatePreview.draft != null && DraftBoxDatas.isDraftMode) {
                    PLog.d(logTag, "draft-->" + style.templatePreview.draft.toString());
                    DraftBoxDatas.drafts.size();
                    DraftBoxDatas.draftPath = style.templatePreview.draft.path;
                    loadStyle(style, DraftBoxDatas.draftPath);
                    style.templatePreview.draft = null;
                } else {
                    PLog.d(logTag, "draft--> null");
                    // Without a draft, the template data is applied after 500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTempleData(style);
                        }
                    }, 500L);
                }
            }

            @Override
            public void onThumbSelected(TemplatePreview preview, ThumbInfo info) {}

            @Override
            public void onPreviewSelected(TemplatePreview preview) {}
        };
        linkIndex = -1;
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        loadImageListener = new PolygonPage.OnPolyCompleteLoadImage() {
            @Override
            public void onComplete(PolygonTemplate polygonTemplate) {
                template = polygonTemplate;
                // Texts are only redrawn when a reload was requested. The template reference is
                // updated every time.
                if (reloadOnComplete) {
                    if (TextTempInfo.fromDraft) {
                        ((PolygonPage) currentPage).refreshTexts();
                    } else {
                        ((PolygonPage) currentPage).refreshTexts();
                    }
                }
            }
        };
        bottomBarCallback = new PolygonPage.BottomBarCallback() {
            @Override
            public void onTemplateChanged(PolygonTemplate polygonTemplate) {
                // The previous bottom bar bitmap is recycled before a new screenshot is taken, so
                // only one is held at a time.
                if (bottomBarBitmap != null && !bottomBarBitmap.isRecycled()) {
                    bottomBarBitmap.recycle();
                    bottomBarBitmap = null;
                }
                // tinted screenshot of the bottom area as the bar background
                bottomBarBitmap = captureActivityBottom();
                if (bottomBarBitmap != null && !bottomBarBitmap.isRecycled()) {
                    bottomBarBitmap = Utils.tintBitmap(bottomBarBitmap, -10194330, -2140900762);
                }
                if (bottomBarBitmap != null && !bottomBarBitmap.isRecycled()) {
                    backgroundLayout.setBackgroundDrawable(new BitmapDrawable(bottomBarBitmap));
                } else {
                    // A solid color is the fallback when the capture or tint gives no usable
                    // bitmap.
                    backgroundLayout.setBackgroundColor(-10721698);
                }
                updateBottomBar(polygonTemplate);
            }

            @Override
            public void onReset() {
                PuzzlesPage.this.resetBottomBar();
            }
        };
        waitingTemplate = false;
        pageCallback = new BasePage.Callback() {
            @Override
            public void onFinish(boolean success) {
                busy = false;
            }
        };
        styleBean = null;
        styleLoaded = false;
        forcedColorIndex = -1;
        textColorChanged = false;
        extraInfo = null;
        ThirdStatistics.startPage(getContext(), "编辑作品界面");
        ImageLoader.getInstance().clearMemoryCache();
        // context stays null until here. The listeners above only read it when they fire, after
        // construction.
        this.context = context;
        initData();
        // On 480x800 screens the offset becomes (int)(800 * 0.514) - barHeight, which is 411 -
        // barHeight.
        if (Utils.screenWidth == 480 && Utils.screenHeight == 800) {
            bottomBarOffset = (int) (Utils.screenHeight * 0.514) - bottomBarMargin;
        }
        // initData runs before initViews. The keyboard watcher is attached last because its
        // listener touches views that initViews builds.
        initViews();
        keyboardWatcher = new SoftKeyboardStateWatcher(this);
        keyboardWatcher.addListener(keyboardListener);
    }
}
