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
import android.util.AttributeSet;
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

/**
 * Editing page for one puzzle page. It hosts the background colour and texture pickers, the text
 * editor and the hot-link editor, and shifts the layout around the soft keyboard.
 */
public class PuzzlesPage extends FrameLayout implements IPage {
    public static int defaultMode = 0;
    public static int currentMode = 0;
    /**
     * Equals the pageType value checked before treating currentPage as a PolygonPage.
     */
    public static int polygonPageType = 16385;
    private PolygonTemplate template;
    private FrameLayout backgroundPanel;
    private ArrayList<CircleButtonV2> colorButtons;
    private LinearLayout collapseBar;
    private LinearLayout backgroundLayout;
    private LinearLayout rightPanel;
    private ArrayList<CircleButtonV2> wenliButtons;
    private String colorHex;
    private float[][] colorWenliValues;
    private String[][] wenliPaths;
    private RelativeLayout bottomPanel;
    private LinearLayout inputContainer;
    private EditTextWithDel linkEditText;
    private ImageView linkConfirmButton;
    private Runnable pendingRunnable;
    private boolean waitingTemplate;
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
    private String logTag = this.getClass().getName();
    private final int bitmapLimit = 1024;
    private Context context = null;
    private int defaultWidth = 2048;
    private int defaultHeight = 768;
    private int bottomOffset2 = 1795;
    private boolean isEditing = false;
    /**
     * -2 means no text is being edited. onInputListener indexes template.texts with this value.
     */
    private int currentIndex = -2;
    public boolean busy = false;
    /**
     * -1 means nothing is selected. A selected index is used to uncheck the matching button in
     * colorButtons or wenliButtons.
     */
    private int selectedColorIndex = -1;
    private int selectedWenliIndex = -1;
    private int[] colorValues = ColorWenliConstant.colorValues;
    private int[] colorTable = ColorWenliConstant.wenliTextureIds;
    private Bitmap backgroundBitmap = null;
    private Bitmap backgroundBitmap2 = null;
    private int pageType = -1;
    private boolean isFirstRun = true;
    private ProgressDialog loadingDialog = null;
    private boolean dirtyFlag = false;
    private int bottomBarMargin = Constant.listItemSize;
    private int bottomBarOffset = Constant.coverWidth;
    SoftKeyboardStateWatcher keyboardWatcher = null;
    private ArrayList<View> pageViews = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * While true, inputListener defers opening page 6 into pendingRunnable.
     */
    private boolean isPaused = false;

    /**
     * Moves the puzzle frame up so the link input stays above the keyboard.
     */
    class MoveBottomRunnable implements Runnable {
        int offset = 0;

        public MoveBottomRunnable(int offset) {
            this.offset = offset;
        }

        @Override
        public void run() {
            // Relies on currentPage being a PolygonPage, whose puzzlesFrame is moved up by the
            // computed offset.
            bottomOffset = getBottomOffsetForKeyboard(offset);
            ((PolygonPage) currentPage).puzzlesFrame.setTranslationY(-bottomOffset);
        }
    }

    public PuzzlesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThirdStatistics.startPage(getContext(), "编辑作品界面");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image cache is emptied before this page builds its views and loads its bitmaps.
        imageLoader.clearMemoryCache();
        this.context = context;
        // initData runs before initViews. The keyboard watcher is attached last because its
        // listener uses inputContainer and watermarkEditText.
        this.initData();
        this.initViews();
        this.keyboardWatcher = new SoftKeyboardStateWatcher(this);
        this.keyboardWatcher.addListener(this.keyboardListener);
    }

    private PolygonPage.OnOpenH5AddPageListener inputListener = new PolygonPage.OnOpenH5AddPageListener() {
        @Override
        public void onOpenAddPage() {
            if (!isPaused) {
                MainActivity.activity.openPage(6);
            } else {
                // opened later, once the page is resumed
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.activity.openPage(6);
                    }
                };
            }
        }
    };
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    private int bottomOffset = 0;
    private boolean keyboardVisible = false;

    private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            // The link layout is used only for keyboard heights above 500 px while a link is being
            // edited. Any other show, including a short keyboard during link editing, switches the
            // watermark editor instead.
            if (keyboardHeight > 500 && linkEditing) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                params.bottomMargin = keyboardHeight;
                inputContainer.setLayoutParams(params);
                // The frame shift is posted 100 ms later. It uses the container height read now
                // plus the keyboard height.
                postDelayed(new MoveBottomRunnable(inputContainer.getHeight() + keyboardHeight), 100L);
            } else {
                // The list frame takes the keyboard height minus one list item. onKeyboardHidden
                // restores it to Constant.coverWidth.
                watermarkEditText.setListFrameHeight(keyboardHeight - Constant.listItemSize);
                watermarkEditText.setTextVisible(View.VISIBLE);
                watermarkEditText.setInputVisible(View.GONE);
            }
        }

        @Override
        public void onKeyboardHeightChanged(int keyboardHeight) {
        }

        @Override
        public void onKeyboardHidden() {
            // Hiding the keyboard ends link editing: the frame returns to its resting position and
            // the link panel closes.
            if (linkEditing) {
                ((PolygonPage) currentPage).puzzlesFrame.setTranslationY(0.0F);
                if (bottomPanel.getVisibility() != View.GONE) {
                    bottomPanel.setVisibility(View.GONE);
                }

                linkEditing = false;
            } else {
                watermarkEditText.setListFrameHeight(Constant.coverWidth);
                watermarkEditText.setTextVisible(View.GONE);
                watermarkEditText.setInputVisible(View.VISIBLE);
            }
        }
    };

    private TextWatcher linkTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (linkIndex != -1) {
                if (currentPage != null) {
                    if (currentPage.getmHotLinkEditView() != null) {
                        HotLinkEditView linkView = currentPage.getmHotLinkEditView();
                        if (linkIndex >= 0 && linkIndex < linkView.getChildCount()) {
                            View curView = linkView.getChildAt(linkIndex);
                            if (curView instanceof DragScaleView) {
                                ((DragScaleView) curView).setText(s.toString());
                                if (!s.toString().equals("http://") && !s.toString().equals("")) {
                                    TextTempInfo.text = s.toString();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener = new PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener() {
        @Override
        public void onViewTouch(View view, MotionEvent event, ViewGroup paper) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch on the puzzle hides the handle of the selected link but keeps linkIndex,
                // so the next drag end can still compare against it.
                int index = linkIndex;
                if (index != -1) {
                    if (paper != null) {
                        if (index >= 0 && index < paper.getChildCount()) {
                            View child = paper.getChildAt(index);
                            if (child instanceof DragScaleView) {
                                ((DragScaleView) child).setShowHandle(false);
                            }
                        }
                    }
                }
            }
        }
    };
    public DragScaleView.onDragScaleViewClick dragClickListener = new DragScaleView.onDragScaleViewClick() {
        @Override
        public void onClick(ViewGroup paper, DragScaleView view, int index) {
            if (paper instanceof HotLinkEditView) {
                View tipView = ((HotLinkEditView) paper).getTipView();
                if (tipView != null) {
                    animateHide(tipView);
                }
            }

            Configure.setShowHotTip(false);
            Configure.saveConfig(PuzzlesPage.this.getContext());
        }

        @Override
        public void onDeleteClick(ViewGroup paper, DragScaleView view, int index) {
            TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_删除链接, PuzzlesPage.this.context);
            if (paper != null) {
                paper.removeView(view);
            }

            // Removing a child shifts the index of every later sibling, so the selection is
            // dropped rather than left pointing at a different link.
            linkIndex = -1;
        }

        @Override
        public void onDragEnd(ViewGroup paper, DragScaleView view, int index) {
            // The previously selected link is deselected before this one becomes the selection, so
            // at most one shows its handle.
            currentPage.reset();
            int previous = linkIndex;
            if (previous != -1) {
                if (previous != index) {
                    if (previous >= 0 && previous < paper.getChildCount()) {
                        View child = paper.getChildAt(previous);
                        if (child instanceof DragScaleView) {
                            ((DragScaleView) child).setShowHandle(false);
                        }
                    }
                }
            }

            linkIndex = index;
            // The first tap shows the handle. A tap on a link already showing it opens the link
            // editor, unless the panel is already open.
            if (view.isShowHandle()) {
                if (bottomPanel.getVisibility() == View.GONE) {
                    linkEditing = true;
                    boolean isEmpty = false;
                    String text = view.getText();
                    if (text != null && !text.equals("")) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    if (isEmpty) {
                        // fall back to the last link that was typed
                        linkEditText.setText("http://");
                        if (TextTempInfo.text != null) {
                            if (!TextTempInfo.text.equals("")) {
                                if (TextTempInfo.text.contains("http://")) {
                                    String lastText = TextTempInfo.text;
                                    linkEditText.setText(lastText);
                                } else {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("http://");
                                    builder.append(TextTempInfo.text);
                                    linkEditText.setText(builder.toString());
                                }
                            }
                        }
                    } else {
                        if (text != null) {
                            if (text.contains("http://")) {
                                linkEditText.setText(text);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                builder.append("http://");
                                builder.append(text);
                                linkEditText.setText(builder.toString());
                            }
                        }
                    }

                    // The cursor is placed at the end so typing continues after the prefix.
                    linkEditText.setSelection(linkEditText.getText().length());
                    linkEditText.setFocusable(true);
                    linkEditText.setFocusableInTouchMode(true);
                    linkEditText.requestFocus();
                    linkEditText.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    showKeyboard();
                }
            } else {
                view.setShowHandle(true);
            }

        }
    };
    private boolean linkEditing = false;
    /**
     * Handles the buttons whose ids index colorTable. It applies that texture, or plain colour for
     * ids 0 and -1, using the current colour selection, and records the id in selectedWenliIndex.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onCheckClick(View view, boolean checked) {
            if (view instanceof CircleButtonV2) {
                CircleButtonV2 v = (CircleButtonV2) view;
                int id = v.getId();
                String hex = colorHex;
                if (!v.isChecked()) {
                    v.setCheck(true);
                    if (id != 0 && id != -1) {
                        int texture;
                        String path;
                        int color;
                        float value;
                        if (selectedColorIndex == -1) {
                            // A colour string of exactly 8 hex digits is read as ARGB, and any
                            // other length gets an opaque alpha. For example, "FF8800" becomes
                            // 0xFFFF8800.
                            color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            texture = colorTable[id];
                            // Ids 0 and -1 mean no texture, so the texture rows start at id 1 and
                            // are read at id - 1, while colorTable is indexed by the id itself.
                            // Row 0 is used while no colour is selected.
                            path = wenliPaths[0][id - 1];
                            value = colorWenliValues[0][id - 1];
                        } else {
                            color = colorValues[selectedColorIndex];
                            hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                            texture = colorTable[id];
                            String textColor = ColorWenliConstant.wenliColorLists[selectedColorIndex].split(",")[id - 1];
                            applyColorToAll(textColor, false);
                            path = wenliPaths[selectedColorIndex][id - 1];
                            value = colorWenliValues[selectedColorIndex][id - 1];
                        }
                        // Only the newest task should paint the background, so one still pending
                        // is cancelled first and its result cannot land after this one.
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null)
                            colorTask.execute(texture, color, path, value, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    } else {
                        // no texture: plain colour only
                        int color;
                        if (selectedColorIndex == -1) {
                            color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                        } else {
                            color = colorValues[selectedColorIndex];
                            hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                            // This split also accepts a full-width comma. Only the first entry is
                            // used when no texture is applied.
                            String textColor = ColorWenliConstant.wenliColorLists[selectedColorIndex].split("(,)|(，)")[0];
                            applyColorToAll(textColor, false);
                        }
                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null)
                            colorTask.execute(-1, color, "", 0.0F, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    }
                }

                // The stored defaults are updated even when the clicked button was already checked
                // and nothing was redrawn.
                ColorWenliConstant.defaultColor = hex;
                ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(id);
                ColorWenliConstant.enabled = true;
                if (selectedWenliIndex != -1 && selectedWenliIndex != id) {
                    wenliButtons.get(selectedWenliIndex).setCheck(false);
                }

                selectedWenliIndex = id;
                TextTempInfo.templateIndex = selectedWenliIndex;
            }
        }
    };
    /**
     * Handles the buttons whose ids index colorValues. It reapplies the current texture in the new
     * colour and records the id in selectedColorIndex.
     */
    private CircleButtonV2.OnCkickInterface wenliClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onCheckClick(View view, boolean checked) {
            if (view instanceof CircleButtonV2) {
                CircleButtonV2 v = (CircleButtonV2) view;
                int id = v.getId();
                String hex = colorHex;
                // A checked button is normally ignored. The one matching bgColorIdx is let through
                // once to force a reapply, and bgColorIdx is then cleared.
                if (!v.isChecked() || id == bgColorIdx) {
                    v.setCheck(true);
                    bgColorIdx = -1;
                    // With a texture selected, the texture is rebuilt in the new colour. Texture
                    // ids 0 and -1 mean plain colour only.
                    if (selectedWenliIndex != 0 && selectedWenliIndex != -1) {
                        int color;
                        String colorList;
                        if (id == -1) {
                            color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            colorList = ColorWenliConstant.wenliColorLists[0];
                        } else {
                            color = colorValues[id];
                            hex = ColorWenliConstant.colorHexes[id];
                            colorList = ColorWenliConstant.wenliColorLists[id];
                        }

                        // The colour list holds one text colour per texture, separated by commas,
                        // so texture id n selects entry n - 1.
                        String textColor = colorList.split(",")[selectedWenliIndex - 1];
                        applyColorToAll(textColor, false);

                        int texture = colorTable[selectedWenliIndex];
                        // Colour id -1 stands for the custom colorHex, which shares row 0 of the
                        // texture tables.
                        int row = id == -1 ? 0 : id;
                        String path = wenliPaths[row][selectedWenliIndex - 1];
                        float value = colorWenliValues[row][selectedWenliIndex - 1];
                        // Unlike the plain-colour paths, a finished task is left alone here. A
                        // running one is still cancelled.
                        if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED)
                            colorTask.cancel(true);
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null)
                            colorTask.execute(texture, color, path, value, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    } else {
                        int color;
                        if (id == -1) {
                            color = colorHex.length() == 8 ? Integer.parseInt(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            String colorList = ColorWenliConstant.wenliColorLists[0];
                        } else {
                            color = colorValues[id];
                            hex = ColorWenliConstant.colorHexes[id];
                            String textColor = ColorWenliConstant.wenliColorLists[id].split("(,)|(，)")[0];
                            applyColorToAll(textColor, false);
                        }

                        if (colorTask != null) {
                            colorTask.cancel(true);
                            colorTask = null;
                        }
                        colorTask = new ColorAndWenliTask();
                        if (colorTask != null && currentPage != null)
                            colorTask.execute(-1, color, "", 0.0F, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    }

                }
                if (selectedColorIndex != -1 && selectedColorIndex != id) {
                    colorButtons.get(selectedColorIndex).setCheck(false);
                }

                selectedColorIndex = id;
                TextTempInfo.textSizeIndex = selectedColorIndex;
                // If the reapply branch above ran, bgColorIdx is already -1 here.
                TextTempInfo.categoryIndex = bgColorIdx;
                ColorWenliConstant.defaultColor = hex;
                ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(selectedWenliIndex);
                ColorWenliConstant.enabled = true;
            }
        }
    };
    private ColorAndWenliTask colorTask = null;
    WatermatkEditText.OnInputListener onInputListener = new WatermatkEditText.OnInputListener() {
        @Override
        public void onFontChanged(String fontName, boolean fontFlag) {
            // Every callback here indexes template.texts by currentIndex, which starts at -2. It
            // must hold a valid text index before the editor reports anything.
            template.texts.get(currentIndex).fontName = fontName;
            template.texts.get(currentIndex).fontFlag = fontFlag;
            template.texts.get(currentIndex).fontChanged = true;
            hideKeyboardDelayed();
            currentPage.stopEditing();
        }

        @Override
        public void onCancel() {
            hideKeyboardDelayed();
        }

        @Override
        public void onSizeChanged(float size) {
            template.texts.get(currentIndex).textSize = size;
            template.texts.get(currentIndex).sizeChanged = true;
            template.texts.get(currentIndex).sizeSet = true;
            // Each size band reports its own statistics event. Sizes between the bands, such as 48
            // or 55, are not reported.
            if (size > 44.0F && size < 47.0F)
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号1, context);

            if (size > 48.0F && size < 51.0F)
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号2, context);

            if (size > 51.0F && size < 54.0F)
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号3, context);

            if (size > 60.0F && size < 63.0F)
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号4, context);

            if (size > 72.0F && size < 75.0F)
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击字号_点击文字_点击字号5, context);

            hideKeyboardDelayed();
            currentPage.stopEditing();
        }

        @Override
        public void onColorChanged(String color) {
            template.texts.get(currentIndex).color = color;
            template.texts.get(currentIndex).colorChanged = true;
            textEdited = true;
            TextTempInfo.isEdited = textEdited;
            currentPage.stopEditing();
        }

        @Override
        public void onEditStart() {
            prepareTextInput();
        }

        @Override
        public void onConfirm() {
            String text = watermarkEditText.getTextString();
            hideKeyboardDelayed();
            inputOverlay.setVisibility(View.GONE);
            // Empty text is stored as well; both branches record the same change.
            if (TextUtils.equals(text, "")) {
                template.texts.get(currentIndex).text = text;
                template.texts.get(currentIndex).textChanged = true;
                currentPage.stopEditing();
            } else {
                template.texts.get(currentIndex).text = text;
                template.texts.get(currentIndex).textChanged = true;
                currentPage.stopEditing();
            }

            if (pageType == 16385) {
                ((PolygonPage) currentPage).animatePuzzleFrame();
            }

            // The editor's background and bitmaps are released on confirm, the same as when
            // inputOverlay is tapped.
            watermarkEditText.setContainer2Bg(null);
            watermarkEditText.releaseResources();
            releaseBitmaps();
        }

        @Override
        public void onTextChanged2(String text) {
            inputOverlay.setVisibility(View.VISIBLE);
            if (template != null) {
                template.texts.get(currentIndex).edited = true;
                if (TextUtils.equals(text, "")) {
                    template.texts.get(currentIndex).text = text;
                    template.texts.get(currentIndex).textChanged = true;
                    currentPage.stopEditing();
                } else {
                    template.texts.get(currentIndex).text = text;
                    template.texts.get(currentIndex).textChanged = true;
                    currentPage.stopEditing();
                }
            }

        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            boolean puzzleInitialized = false;
            boolean effectMode = false;
            // 16385 equals polygonPageType, and the PolygonPage casts below rely on that match.
            if (PuzzlesPage.this.pageType == 16385) {
                effectMode = ((PolygonPage) PuzzlesPage.this.currentPage).isInEffectMode();
                puzzleInitialized = ((PolygonPage) PuzzlesPage.this.currentPage).isPuzzleInitialized();
            }
            if (view == PuzzlesPage.this.backButton) {
                // Back is ignored while busy. pageCallback clears the flag when the page reports a
                // result.
                if (PuzzlesPage.this.busy) {
                    return;
                }

                if (effectMode) {
                    MainActivity.activity.onBackPressed();
                } else {
                    // Back is ignored until the current page reports itself ready.
                    if ((PuzzlesPage.this.currentPage == null) || (!PuzzlesPage.this.currentPage.ready) || (!PuzzlesPage.this.currentPage.isReady())) {
                        return;
                    }
                    if (PuzzlesPage.this.template != null) {
                        // Cached text bitmaps and cards are cleared and scales reset to -1 before
                        // leaving the page.
                        for (int i = 0; i < PuzzlesPage.this.template.texts.size(); i++) {
                            PuzzlesPage.this.template.texts.get(i).cachedBitmap = null;
                            PuzzlesPage.this.template.texts.get(i).cards.clear();
                            PuzzlesPage.this.template.texts.get(i).scale = -1.0F;

                        }
                    }
                    PuzzlesPage.this.releaseBitmaps();
                    MainActivity.activity.onBackPressed();
                }

            } else if (view == PuzzlesPage.this.confirmButton) {
                // Confirm does nothing while the polygon page reports its puzzle as initialised.
                if (puzzleInitialized)
                    return;
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑封面_内页_编辑封面_内页_点击勾完成编辑, PuzzlesPage.this.context);
                PuzzlesPage.this.confirmPuzzle(true);

            } else if ((view == PuzzlesPage.this.backgroundPanel) || (view == PuzzlesPage.this.collapseBar)) {
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑背景_编辑背景_点击收起, PuzzlesPage.this.context);
                PuzzlesPage.this.collapseBackground();

            } else if (view == PuzzlesPage.this.inputOverlay) {
                PuzzlesPage.this.inputOverlay.setVisibility(View.GONE);
                if (PuzzlesPage.this.pageType == 16385) {
                    ((PolygonPage) PuzzlesPage.this.currentPage).animatePuzzleFrame();
                }
                PuzzlesPage.this.watermarkEditText.setContainer2Bg(null);
                PuzzlesPage.this.watermarkEditText.releaseResources();
                PuzzlesPage.this.releaseBitmaps();
                PuzzlesPage.this.hideKeyboardDelayed();
            } else if (view == PuzzlesPage.this.bottomPanel) {
                PuzzlesPage.this.bottomPanel.setVisibility(View.GONE);
                PuzzlesPage.this.hideKeyboard();
            } else if (view == PuzzlesPage.this.linkConfirmButton) {
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_点击勾完成编辑, PuzzlesPage.this.context);
                TongJi.godPolicy.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_点击勾完成编辑, PuzzlesPage.this.context);
                PuzzlesPage.this.bottomPanel.setVisibility(View.GONE);
                PuzzlesPage.this.hideKeyboard();
            }
        }
    };
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasPendingTemplate = false;
    private ThumbItem.Listener thumbItemListener = new ThumbItem.Listener() {
        @Override
        public void onStyleClick(TemplatePreview preview, final StyleBean style) {
            if (style != null && style.templatePreview != null) {
                ModelManageUtils.fileTrackingId = style.templatePreview.getFile_tracking_id();
            }
            Object[] params = MainActivity.activity.getPageParams(2);
            // The style replaces slot 4 of page 2's parameters only when that slot exists.
            if (params != null && params.length > 4) {
                params[4] = style;
            }
            if (style != null && style.templatePreview != null && style.templatePreview.draft != null && DraftBoxDatas.isDraftMode) {
                PLog.log(logTag, "draft-->" + style.templatePreview.draft.toString());
                DraftBoxDatas.drafts.size();
                DraftBoxDatas.currentDraftPath = style.templatePreview.draft.path;
                loadStyle(style, DraftBoxDatas.currentDraftPath);
                // The draft is cleared after loading, so a later click on the same style applies
                // the template instead of the draft.
                style.templatePreview.draft = null;
            } else {
                PLog.log(logTag, "draft--> null");
                // The template is applied 500 ms later on a Handler bound to the calling thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PuzzlesPage.this.setTempleData(style);
                    }
                }, 500L);
            }
        }

        @Override
        public void onThumbClick(TemplatePreview preview, ThumbInfo info) {
        }

        @Override
        public void onPreviewClick(TemplatePreview preview) {
        }
    };
    /**
     * Index of the selected link among the link view's children; -1 means none.
     */
    private int linkIndex = -1;
    Calendar calendar = Calendar.getInstance();
    private int currentDay = this.calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Calendar.MONTH is zero-based, so 1 is added and January gives 1.
     */
    private int currentMonth = this.calendar.get(Calendar.MONTH) + 1;
    private int currentYear = this.calendar.get(Calendar.YEAR);
    private PolygonPage.OnPolyCompleteLoadImage loadImageListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onTemplateLoaded(PolygonTemplate loaded) {
            // The loaded template is kept even when no load is awaited; only the text info step is
            // skipped.
            template = loaded;
            if (!waitingTemplate) {
                return;
            }

            if (TextTempInfo.isEnabled) {
                ((PolygonPage) currentPage).applyTextTempInfo();
            } else {
                ((PolygonPage) currentPage).applyTextTempInfo();
            }
        }
    };
    private PolygonPage.BottomBarCallback bottomBarCallback = new PolygonPage.BottomBarCallback() {
        @Override
        public void onShow(PolygonTemplate shown) {
            // The previous capture is recycled before a new one is taken, so at most one
            // background bitmap is held.
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundBitmap2.recycle();
                backgroundBitmap2 = null;
            }
            backgroundBitmap2 = captureBackground();
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundBitmap2 = Utils.tintBitmap(backgroundBitmap2, -10194330, -2140900762);
            }
            // Capture or tint may leave null or a recycled bitmap, and a solid colour is used in
            // that case.
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
            } else {
                backgroundLayout.setBackgroundColor(-10721698);
            }
            updateBottomBar(shown);
        }

        @Override
        public void onHide() {
            PuzzlesPage.this.resetBottomBar();
        }
    };
    private boolean bottomBarVisible = false;
    private BasePage.Callback pageCallback = new BasePage.Callback() {
        @Override
        public void onResult(boolean cancelled) {
            busy = false;
        }
    };
    private StyleBean styleBean = null;
    private boolean isDirty = false;
    private int bgColorIdx = -1;
    private boolean textEdited = false;
    private String pendingPath = null;
}
