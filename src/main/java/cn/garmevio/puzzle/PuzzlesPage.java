/*
 * Builds the screen for editing a photo puzzle template. Its parts are a top bar, a content frame
 * that hosts a PolygonPage, a text input overlay, a hot link URL panel and a sliding background
 * color and wenli picker. setImages, resumeImages, setTempleData and loadStyle fill the selection
 * fields and then call applyImageSelection, which builds a settings map and creates a new
 * PolygonPage. Color and wenli taps start a ColorAndWenliTask that composes bitmaps off the UI
 * thread and hands them back to the current page through setTemplateData. Much state is shared
 * through static fields of TextTempInfo, ColorWenliConstant and DraftBoxDatas; for example, onBack
 * stores texts and hot links there and the next entry reads them back. A save-draft listener on
 * the page calls saveDraftAsync, which writes draft files on a worker thread.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.widget.ImageViewX;
import java.util.ArrayList;
import java.util.Calendar;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.util.AttributeSet;
import cn.garmevio.janeplus.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import java.util.List;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.utils.FileUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import android.graphics.Point;
import android.graphics.PointF;
import cn.garmevio.utils.ArrayListToDeepClone;
import java.util.HashMap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.widget.Toast;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.suits.ApplyConstant;

/**
 * Hosts the editing screen as a FrameLayout whose children stack in the order they are added: top
 * bar, content frame with the current page, text input overlay, link input panel, then background
 * picker panel, so later ones draw over earlier ones. As an IPage it receives back, pause, resume
 * and close from the host; onStop, onStart, onDestroy, onActivityResult and both key callbacks
 * return false.
 */
public class PuzzlesPage extends FrameLayout implements IPage {

    public interface PuzzlesCompleted {}

    // Pages of the color picker pager, backed by pageViews
    private class ColorViewPagerAdapter extends PagerAdapter {
        /**
         * There are two pages after initViews, because pageViews gets dotLayout and then
         * rotateLayout: the first holds color buttons 0 to 16 and the second holds the rows from
         * id 17 up.
         */
        @Override
        public int getCount() {
            return PuzzlesPage.this.pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup group, int i, Object o) {
            ((ViewPager) group).removeView(PuzzlesPage.this.pageViews.get(i));
        }

        /**
         * The page view itself is the key object, which is why isViewFromObject compares by
         * identity and destroyItem removes the same list entry by position.
         */
        @Override
        public Object instantiateItem(ViewGroup group, int i) {
            ((ViewPager) group).addView(PuzzlesPage.this.pageViews.get(i));
            return PuzzlesPage.this.pageViews.get(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Uses the PagerAdapter default, POSITION_UNCHANGED, so notifyDataSetChanged keeps the
         * existing pages in place.
         */
        @Override
        public int getItemPosition(Object o) {
            return super.getItemPosition(o);
        }
    }

    /**
     * Set by initData to 50 dp in pixels and used as the top bar height and the content frame's
     * top margin; it is static, so every instance writes the same value.
     */
    public static int defaultMode = 0;
    public static int currentMode = 0;
    /**
     * Page type shared across instances. 16385 makes confirmPuzzle save through PolygonPage and
     * makes buildPuzzleBitmap tile the wenli; loadDraft sets 16387 for drafts of type JOIN, which
     * buildPuzzleBitmap draws as one scaled image.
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
    /**
     * Cap in pixels on the value returned by getPhotoSize.
     */
    private int defaultWidth = 2048;
    private int defaultHeight = 768;
    private int bottomOffset2 = 1795;
    private boolean isEditing = false;
    /**
     * -2 means no text is being edited. inputListener indexes template.texts with this value.
     */
    private int currentIndex = -2;
    /**
     * Set by confirmPuzzle and cleared by pageCallback when the page reports its result; while it
     * is set, the back button and further confirms are ignored.
     */
    public boolean busy = false;
    /**
     * Index of the checked color button, equal to its id and to a row of colorValues, colorHexes
     * and wenliPaths; -1 means no preset color, and the custom colorHex is used instead.
     */
    private int selectedColorIndex = -1;
    /**
     * Index of the checked wenli button, equal to its id. Both 0 and -1 mean no texture, and any
     * other value n reads column n - 1 of wenliPaths and colorWenliValues.
     */
    private int selectedWenliIndex = -1;
    private int[] colorValues = ColorWenliConstant.colorValues;
    /**
     * Texture resource ids indexed by wenli id; the listeners and buildSelection read it only for
     * ids other than 0 and -1.
     */
    private int[] colorTable = ColorWenliConstant.wenliTextureIds;
    /**
     * Capture of this view's bottom strip, shown behind the text editor. backgroundBitmap2 is the
     * tinted activity capture shown behind the background picker. releaseBitmaps recycles both.
     */
    private Bitmap backgroundBitmap = null;
    private Bitmap backgroundBitmap2 = null;
    /**
     * Stays -1 until applyImageSelection stores the type it was given. Many of the casts of
     * currentPage to PolygonPage are guarded by a check for 16385 here.
     */
    private int pageType = -1;
    /**
     * Makes saveDraftAsync act only on its first call for this instance; later save requests
     * return without writing.
     */
    private boolean isFirstRun = true;
    private ProgressDialog loadingDialog = null;
    private boolean dirtyFlag = false;
    /**
     * The sum of these two plus one is the link input row's bottom margin, until the keyboard
     * listener replaces it with the keyboard height.
     */
    private int bottomBarMargin = Constant.listItemSize;
    private int bottomBarOffset = Constant.coverWidth;
    SoftKeyboardStateWatcher keyboardWatcher = null;
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Handler bound to the constructing thread's looper; onResume posts the deferred H5 add-page
     * request through it.
     */
    private Handler handler = new Handler();
    /**
     * While true, h5AddPageListener defers opening page 6 into pendingRunnable.
     */
    private boolean isPaused = false;

    /**
     * Shifts the puzzle frame up by the amount getBottomOffsetForKeyboard returns, so the selected
     * hot link sits above the given keyboard line. Callers post it 100 ms after moving the link
     * input row.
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

    /**
     * Opens the H5 add page at once while the screen is active. While paused, only the latest
     * request is kept in pendingRunnable; onResume posts it and then clears it, so a deferred
     * request runs once.
     */
    private PolygonPage.OnOpenH5AddPageListener h5AddPageListener = new PolygonPage.OnOpenH5AddPageListener() {
        @Override
        public void onOpenH5AddPage() {
            if (!isPaused) {
                MainActivity.activity.showH5AddPage(false);
            } else {
                // opened later, once the page is resumed
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.activity.showH5AddPage(false);
                    }
                };
            }
        }
    };
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Last upward shift applied by MoveBottomRunnable, in pixels.
     */
    private int bottomOffset = 0;
    private boolean keyboardVisible = false;

    /**
     * Serves two editors that share the keyboard. With link editing on and a keyboard taller than
     * 500 px, the link row is lifted by the keyboard height and the frame is shifted. Otherwise
     * the text editor's list frame is resized to keyboard height minus Constant.listItemSize (for
     * example 800 - 100 = 700 if listItemSize were 100) and its text row is shown instead of its
     * input row.
     */
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            if (keyboardHeight > 500 && linkEditing) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                params.bottomMargin = keyboardHeight;
                inputContainer.setLayoutParams(params);
                postDelayed(new MoveBottomRunnable(inputContainer.getHeight() + keyboardHeight), 100L);
            } else {
                watermarkEditText.setListFrameHeight(keyboardHeight - Constant.listItemSize);
                watermarkEditText.setTextVisible(View.VISIBLE);
                watermarkEditText.setInputVisible(View.GONE);
            }
        }

        @Override
        public void onKeyboardHeightChanged(int keyboardHeight) {
        }

        // Hiding the keyboard ends link editing: the frame shift is undone, the link panel is
        // hidden and linkEditing is cleared. For the text editor it restores the list frame to
        // Constant.coverWidth and swaps back to the input row.
        @Override
        public void onKeyboardHidden() {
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
                        // linkIndex can be past the last child, for example after
                        // clearActiveHandle sets it to the child count, so out-of-range values are
                        // skipped here.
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
    /**
     * On a touch down in the puzzle view, hides the handle of the link at linkIndex in the touched
     * group. linkIndex itself is kept, so that link stays the selected one.
     */
    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener = new PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener() {
        @Override
        public void onViewTouch(View view, MotionEvent event, ViewGroup paper) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
    /**
     * Link callbacks. A click hides the tip view with animateHide and turns the hot tip off in
     * saved config, so the tip setting stays off from then on.
     */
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

        // Removing the view shifts the indices of later links down by one. linkIndex is reset to
        // -1 so that no old index points at a different link.
        @Override
        public void onDeleteClick(ViewGroup paper, DragScaleView view, int index) {
            TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_删除链接, PuzzlesPage.this.context);
            if (paper != null) {
                paper.removeView(view);
            }

            linkIndex = -1;
        }

        // The first drag end on a link only selects it and shows its handle. A further drag end on
        // the link whose handle is showing opens the URL panel, if the panel is hidden. The
        // previously selected link, if different, loses its handle first.
        @Override
        public void onDragEnd(ViewGroup paper, DragScaleView view, int index) {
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

                    // Puts the cursor at the end, then focuses the field, shows the panel and
                    // forces the keyboard. The keyboard listener then lifts the row above the
                    // keyboard, which depends on linkEditing having been set above.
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
    /**
     * True while the URL panel is open; read by the keyboard listener and by onBack, and cleared
     * when the keyboard hides.
     */
    private boolean linkEditing = false;
    /**
     * Texture button tap. An unchecked button becomes checked and starts a background composition.
     * The color comes from preset row selectedColorIndex or, when that is -1, from colorHex, and a
     * preset color also recolors all texts from wenliColorLists. Re-tapping the checked button
     * skips the composition but still runs the bookkeeping below.
     */
    private CircleButtonV2.OnCkickInterface wenliClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onToggle(View view, boolean checked) {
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
                            // A colorHex of 8 digits is parsed through long as ARGB, so "80ff0000"
                            // gives 0x80ff0000; 6 digits get full alpha, so "ff8800" gives
                            // 0xffff8800.
                            color = colorHex.length() == 8 ? (int) Long.parseLong(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            texture = colorTable[id];
                            path = wenliPaths[0][id - 1];
                            value = colorWenliValues[0][id - 1];
                        } else {
                            color = colorValues[selectedColorIndex];
                            hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                            texture = colorTable[id];
                            // The text color for texture n is entry n - 1 of the preset's
                            // comma-separated list. This split is on ASCII commas only, while the
                            // no-texture branch below also accepts full-width commas and takes
                            // entry 0.
                            String textColor = ColorWenliConstant.wenliColorLists[selectedColorIndex].split(",")[id - 1];
                            applyColorToAll(textColor, false);
                            path = wenliPaths[selectedColorIndex][id - 1];
                            value = colorWenliValues[selectedColorIndex][id - 1];
                        }
                        // Only the newest task can deliver a result: a cancelled AsyncTask does
                        // not get onPostExecute, so an older composition cannot overwrite this
                        // one.
                        if (colorAndWenliTask != null) {
                            colorAndWenliTask.cancel(true);
                            colorAndWenliTask = null;
                        }
                        colorAndWenliTask = new ColorAndWenliTask();
                        if (colorAndWenliTask != null && currentPage != null)
                            colorAndWenliTask.execute(texture, color, path, value, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    } else {
                        // no texture: plain colour only
                        int color;
                        if (selectedColorIndex == -1) {
                            color = colorHex.length() == 8 ? (int) Long.parseLong(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                        } else {
                            color = colorValues[selectedColorIndex];
                            hex = ColorWenliConstant.colorHexes[selectedColorIndex];
                            String textColor = ColorWenliConstant.wenliColorLists[selectedColorIndex].split("(,)|(，)")[0];
                            applyColorToAll(textColor, false);
                        }
                        if (colorAndWenliTask != null) {
                            colorAndWenliTask.cancel(true);
                            colorAndWenliTask = null;
                        }
                        colorAndWenliTask = new ColorAndWenliTask();
                        if (colorAndWenliTask != null && currentPage != null)
                            colorAndWenliTask.execute(-1, color, "", 0.0F, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    }
                }

                // Reached on every tap, checked or not. It stores the effective hex and the wenli
                // code in ColorWenliConstant, unchecks the previously selected texture button if
                // it differs, and publishes the new index as TextTempInfo.templateIndex.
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
     * Color button tap. A tap is acted on when the button is unchecked, or when its id equals
     * bgColorIdx, the template's own color index; bgColorIdx is then set to -1, so that re-tap is
     * accepted once. With a texture selected, the texture is recomposed over the new color;
     * otherwise only a plain color is sent.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onToggle(View view, boolean checked) {
            if (view instanceof CircleButtonV2) {
                CircleButtonV2 v = (CircleButtonV2) view;
                int id = v.getId();
                String hex = colorHex;
                if (!v.isChecked() || id == bgColorIdx) {
                    v.setCheck(true);
                    bgColorIdx = -1;
                    if (selectedWenliIndex != 0 && selectedWenliIndex != -1) {
                        int color;
                        String colorList;
                        if (id == -1) {
                            color = colorHex.length() == 8 ? (int) Long.parseLong(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            colorList = ColorWenliConstant.wenliColorLists[0];
                        } else {
                            color = colorValues[id];
                            hex = ColorWenliConstant.colorHexes[id];
                            colorList = ColorWenliConstant.wenliColorLists[id];
                        }

                        String textColor = colorList.split(",")[selectedWenliIndex - 1];
                        applyColorToAll(textColor, false);

                        int texture = colorTable[selectedWenliIndex];
                        // The custom color, id -1, uses row 0 of wenliPaths and colorWenliValues;
                        // for example id -1 with texture 3 reads wenliPaths[0][2].
                        int row = id == -1 ? 0 : id;
                        String path = wenliPaths[row][selectedWenliIndex - 1];
                        float value = colorWenliValues[row][selectedWenliIndex - 1];
                        if (colorAndWenliTask != null && colorAndWenliTask.getStatus() != AsyncTask.Status.FINISHED)
                            colorAndWenliTask.cancel(true);
                        colorAndWenliTask = new ColorAndWenliTask();
                        if (colorAndWenliTask != null && currentPage != null)
                            colorAndWenliTask.execute(texture, color, path, value, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    } else {
                        int color;
                        if (id == -1) {
                            color = colorHex.length() == 8 ? (int) Long.parseLong(colorHex, 16) : 0xff000000 | Integer.parseInt(colorHex, 16);
                            String colorList = ColorWenliConstant.wenliColorLists[0];
                        } else {
                            color = colorValues[id];
                            hex = ColorWenliConstant.colorHexes[id];
                            String textColor = ColorWenliConstant.wenliColorLists[id].split("(,)|(，)")[0];
                            applyColorToAll(textColor, false);
                        }

                        if (colorAndWenliTask != null) {
                            colorAndWenliTask.cancel(true);
                            colorAndWenliTask = null;
                        }
                        colorAndWenliTask = new ColorAndWenliTask();
                        if (colorAndWenliTask != null && currentPage != null)
                            colorAndWenliTask.execute(-1, color, "", 0.0F, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
                    }

                }
                // Bookkeeping for every tap: uncheck the old color button, store the index, and
                // publish the index, bgColorIdx, hex and wenli code to TextTempInfo, which
                // resumeImages reads back, and to ColorWenliConstant.
                if (selectedColorIndex != -1 && selectedColorIndex != id) {
                    colorButtons.get(selectedColorIndex).setCheck(false);
                }

                selectedColorIndex = id;
                TextTempInfo.pageIndex = selectedColorIndex;
                TextTempInfo.categoryIndex = bgColorIdx;
                ColorWenliConstant.defaultColor = hex;
                ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(selectedWenliIndex);
                ColorWenliConstant.enabled = true;
            }
        }
    };
    /**
     * At most one composition task is tracked. Each new one cancels this one first, and onClose
     * cancels it too.
     */
    private ColorAndWenliTask colorAndWenliTask = null;

	/**
	 * Text editor callbacks. All of them except onEditStart and onCancel index template.texts with
	 * currentIndex, so they rely on showTextEditor having set a valid index and template first;
	 * while currentIndex is still -2 they would throw.
	 */
	WatermatkEditText.OnInputListener inputListener = new WatermatkEditText.OnInputListener() {
		@Override
		public void onConfirm() {
			// Confirm stores the text even when it is empty, so a text can be cleared, then closes
			// the overlay and hides the keyboard.
			String text = watermarkEditText.getTextString();
			hideKeyboardDelayed();
			inputOverlay.setVisibility(View.GONE);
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

			// The editor lets go of the captured bitmap before releaseBitmaps recycles it, so the
			// view is not left holding a recycled bitmap.
			watermarkEditText.setContainer2Bg(null);
			watermarkEditText.release();
			releaseBitmaps();
		}

		// Live typing: the overlay stays visible, the entry is marked as edited and the text is
		// written through on every change.
		@Override
		public void onTextChanged2(String text)
		{
			inputOverlay.setVisibility(View.VISIBLE);
			if (template != null)
			{
				PuzzlesPage.this.template.texts.get(currentIndex).edited = true;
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

		@Override
		public void onEditStart() {
			PuzzlesPage.this.hideKeyboardDelayed();
		}

		// A font size pick fixes the size for that text and sends a tap event for five open
		// ranges: 44-47, 48-51, 51-54, 60-63 and 72-75. The bounds are exclusive, so 50 sends the
		// second event while 51 or 47.5 sends none.
		@Override
		public void onSizeChanged(float fontSize) {
			template.texts.get(currentIndex).fontSize = fontSize;
			template.texts.get(currentIndex).sizeChanged = true;
			template.texts.get(currentIndex).fixedFontSize = true;
			if (fontSize > 44.0F && fontSize < 47.0F) {
				TongJi.SensorsData.trackClick(R.string.编辑页_点击字号_点击文字_点击字号1, context);
			}
			if (fontSize > 48.0F && fontSize < 51.0F) {
				TongJi.SensorsData.trackClick(R.string.编辑页_点击字号_点击文字_点击字号2, context);
			}
			if (fontSize > 51.0F && fontSize < 54.0F) {
				TongJi.SensorsData.trackClick(R.string.编辑页_点击字号_点击文字_点击字号3, context);
			}
			if (fontSize > 60.0F && fontSize < 63.0F) {
				TongJi.SensorsData.trackClick(R.string.编辑页_点击字号_点击文字_点击字号4, context);
			}
			if (fontSize > 72.0F && fontSize < 75.0F) {
				TongJi.SensorsData.trackClick(R.string.编辑页_点击字号_点击文字_点击字号5, context);
			}
			hideKeyboardDelayed();
			currentPage.stopEditing();
		}

		// The second argument is stored in fontEnabled as it stands.
		@Override
		public void onFontChanged(String fontName, boolean isVertical) {
			template.texts.get(currentIndex).font = fontName;
			template.texts.get(currentIndex).fontEnabled = isVertical;
			template.texts.get(currentIndex).fontChanged = true;
			hideKeyboardDelayed();
			currentPage.stopEditing();
		}

		// Marks the texts as colored by the user. buildSelection only derives a font color while
		// textEdited is false, so this keeps a later rebuild from replacing the chosen color;
		// applyColorToAll clears the flag again.
		@Override
		public void onColorChanged(String color) {
			template.texts.get(currentIndex).fontColor = color;
			template.texts.get(currentIndex).colorChanged = true;
			PuzzlesPage.this.textEdited = true;
			TextTempInfo.isEdited = textEdited;
			currentPage.stopEditing();
		}

		// Shows the keyboard again after a cancel.
		@Override
		public void onCancel() {
			PuzzlesPage.this.showKeyboardDelayed();
		}
	};

    /**
     * One listener for all tappable chrome, matched by view identity. Effect mode and puzzle state
     * are read only for the polygon page type; otherwise both stay false.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            boolean puzzleInitialized = false;
            boolean effectMode = false;
            if (PuzzlesPage.this.pageType == 16385) {
                effectMode = ((PolygonPage) PuzzlesPage.this.currentPage).isInEffectMode();
                puzzleInitialized = ((PolygonPage) PuzzlesPage.this.currentPage).isPuzzleInitialized();
            }
            // Back button, ignored while busy. In effect mode it goes straight to the activity
            // back. Otherwise it needs a ready page; it then drops each text's cached bitmap and
            // cards and resets its scale to -1, before releasing bitmaps and going back.
            if (view == PuzzlesPage.this.backButton) {
                if (PuzzlesPage.this.busy) {
                    return;
                }

                if (effectMode) {
                    MainActivity.activity.onBackPressed();
                } else {
                    if ((PuzzlesPage.this.currentPage == null) || (!PuzzlesPage.this.currentPage.ready) || (!PuzzlesPage.this.currentPage.isReady())) {
                        return;
                    }
                    if (PuzzlesPage.this.template != null) {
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
                // Confirm is skipped while the page reports its puzzle as initialized.
                if (puzzleInitialized)
                    return;
                TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑封面_内页_编辑封面_内页_点击勾完成编辑, PuzzlesPage.this.context);
                PuzzlesPage.this.confirmPuzzle(true);

            } else if ((view == PuzzlesPage.this.backgroundPanel) || (view == PuzzlesPage.this.collapseBar)) {
                TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑背景_编辑背景_点击收起, PuzzlesPage.this.context);
                PuzzlesPage.this.hideBackgroundLayout();

            } else if (view == PuzzlesPage.this.inputOverlay) {
                // Tapping outside the text editor closes it the same way the back key does.
                PuzzlesPage.this.inputOverlay.setVisibility(View.GONE);
                if (PuzzlesPage.this.pageType == 16385) {
                    ((PolygonPage) PuzzlesPage.this.currentPage).animatePuzzleFrame();
                }
                PuzzlesPage.this.watermarkEditText.setContainer2Bg(null);
                PuzzlesPage.this.watermarkEditText.release();
                PuzzlesPage.this.releaseBitmaps();
                PuzzlesPage.this.hideKeyboardDelayed();
            } else if (view == PuzzlesPage.this.bottomPanel) {
                // Both views close the URL panel and hide the keyboard; linkEditing is cleared
                // later, by the keyboard listener, once it sees the keyboard hide.
                PuzzlesPage.this.bottomPanel.setVisibility(View.GONE);
                PuzzlesPage.this.hideKeyboard();
            } else if (view == PuzzlesPage.this.linkConfirmButton) {
                TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_添加链接_添加链接_点击勾完成编辑, PuzzlesPage.this.context);
                PuzzlesPage.this.bottomPanel.setVisibility(View.GONE);
                PuzzlesPage.this.hideKeyboard();
            }
        }
    };
    /**
     * Main-looper handler. buildPuzzleBitmap runs on the task's background thread, yet it must
     * call currentPage.clearState on the UI thread through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasPendingTemplate = false;

	/**
	 * Template thumbnail picked. If the style carries a draft and a draft is being edited, the
	 * draft is loaded now and its reference cleared, so it is used once. Otherwise the style is
	 * applied with setTempleData 500 ms later. The style is also stored at index 4 of the page
	 * args when that slot exists.
	 */
	private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
		@Override
		public void onUse(TemplatePreview templatePreview, final StyleBean style) {
			if (style != null && style.templatePreview != null) {
				ModelManageUtils.pendingPath = style.templatePreview.getFile_tracking_id();
			}
			Object[] param = MainActivity.activity.getPageArgs(2);
			if (param != null && param.length > 4)
			{
				param[4] = style;
			}
			if (style != null && style.templatePreview != null && style.templatePreview.draft != null &&
					DraftBoxDatas.isEditingDraft) {
				PLog.logVerbose(PuzzlesPage.this.logTag, "draft-->" + style.templatePreview.draft.toString());
				DraftBoxDatas.drafts.size();
				DraftBoxDatas.curJsonName = style.templatePreview.draft.path;
				PuzzlesPage.this.loadStyle(style, DraftBoxDatas.curJsonName);
				style.templatePreview.draft = null;
			} else {
				PLog.logVerbose(PuzzlesPage.this.logTag, "draft--> null");
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						PuzzlesPage.this.setTempleData(style);
					}
				};
				handler.postDelayed(runnable, 500);
			}
		}

		@Override
		public void onDelete(TemplatePreview templatePreview, ThumbInfo thumbInfo) {
		}

		@Override
		public void onCopy(TemplatePreview templatePreview) {
		}
	};
    /**
     * Child index, in the hot link view, of the selected link; -1 means none. After
     * clearActiveHandle it can also be one past the last child.
     */
    private int linkIndex = -1;
    Calendar calendar = Calendar.getInstance();
    private int dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);
    private int month = this.calendar.get(Calendar.MONTH) + 1;
    private int year = this.calendar.get(Calendar.YEAR);
    /**
     * Template load callback. The loaded template always replaces the field, but applyTextTempInfo
     * runs only in style mode, set by setTempleData or resumeImages, whatever isEnabled holds.
     */
    private PolygonPage.OnPolyCompleteLoadImage loadImageListener = new PolygonPage.OnPolyCompleteLoadImage() {
        @Override
        public void onTemplateLoaded(PolygonTemplate loaded) {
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
    /**
     * Background edit opens the picker over a tinted capture of the bottom part of the activity.
     * The previous capture is recycled first, and a solid color is used when the capture fails.
     */
    private PolygonPage.BottomBarCallback bottomBarCallback = new PolygonPage.BottomBarCallback() {
        @Override
        public void onEditBackground(PolygonTemplate shown) {
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundBitmap2.recycle();
                backgroundBitmap2 = null;
            }
            backgroundBitmap2 = captureActivityBottom();
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundBitmap2 = Utils.tintBitmap(backgroundBitmap2, -10194330, -2140900762);
            }
            if (backgroundBitmap2 != null && !backgroundBitmap2.isRecycled()) {
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
            } else {
                backgroundLayout.setBackgroundColor(-10721698);
            }
            showBackgroundPanel(shown);
        }

        @Override
        public void onAddLink() {
            ((PolygonPage) currentPage).puzzlesFrame.addHotLink(dragClickListener);
        }
    };
    /**
     * True while the background picker panel is shown; onBack checks it before any other layer.
     */
    private boolean bottomBarVisible = false;
    /**
     * Ends the busy state that confirmPuzzle started.
     */
    private BasePage.Callback pageCallback = new BasePage.Callback() {
        @Override
        public void onResult(boolean cancelled) {
            busy = false;
        }
    };
    private StyleBean styleBean = null;
    /**
     * Set by setTempleData and passed once as isSetTemple by applyStyle, which then clears it.
     */
    private boolean dataChanged = false;
    /**
     * Index of the color that came with the template or draft. colorClickListener accepts one tap
     * on that already-checked button, and buildSelection derives a font color only when the
     * selection differs from it.
     */
    private int bgColorIdx = -1;
    /**
     * True once the user has changed the text color directly. It stops buildSelection from picking
     * a font color and is saved with drafts.
     */
    private boolean textEdited = false;
    /**
     * Foreground mask for the current image count, or null; the composition task draws it with
     * buildPuzzleBitmap.
     */
    private String maskFgPath = null;

    private CircleButtonV2 colorButton;
    private ImageView colorTopImage;
    private LinearLayout dotLayout;
    private ImageView firstDot;
    private ImageView secondDot;
    private LinearLayout borderLayout;
    private LinearLayout rotateLayout;
    private LinearLayout sizeLayout;
    private LinearLayout firstColorRow;
    private LinearLayout flipLayout;
    private LinearLayout secondPageSecondRow;
    private LinearLayout secondPageThirdRow;
    private ElasticHorizontalScrollView colorScrollView;
    private PolygonImageInfo[] imageInfos;
    private ImageView editIcon;
    private LinearLayout confirmLayout;
    private ColorViewPage colorViewPage;
    private ColorViewPagerAdapter pageAdapter;
    private int colorMode;
    private PuzzlesCompleted completedCallback;
    /**
     * Number of photos, used as the string key into maskFgPic; for example 3 photos read key "3".
     */
    private int imageCount;
    /**
     * Used by onKeyboardVisibilityChanged as the last visible window height; it is 0 before the
     * first measurement.
     */
    private int colorIndex;
    private int colorPageNum;
    private int colorArrayLength;
    private int logoCount;
    private boolean templateSelected;
    private String linkText;


    /**
     * initData must run before initViews, which reads defaultMode and pageAdapter. The keyboard
     * watcher is attached last, so its listener only ever sees finished views.
     */
    public PuzzlesPage(Context context) {
        super(context);
        ThirdStatistics.startPage(getContext(), "编辑作品界面");
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        this.context = context;
        this.initData();
        this.initViews();
        this.keyboardWatcher = new SoftKeyboardStateWatcher(this);
        this.keyboardWatcher.addListener(this.keyboardListener);
    }




	/**
	 * Back is handled layer by layer, topmost first: background picker, effect menu, text editor,
	 * then URL panel, and each of these consumes the key by returning true. With no layer open and
	 * a template present, edits are copied into TextTempInfo for the next entry, and false is
	 * returned so the host completes the back.
	 */
	@Override
	public boolean onBack() {
		boolean temp = false;
		TongJi.SensorsData.trackClick(R.string.编辑页_编辑封面_内页_返回, context);
		// This is onPause on every back press, including the ones consumed by closing a layer.
		TextTempInfo.isEdited = false;
		boolean inEffectMode = false;
		if(pageType == 16385)
		{
			inEffectMode = ((PolygonPage)currentPage).isInEffectMode();
		}
		if(bottomBarVisible){
			if (backgroundLayout.getVisibility() == View.VISIBLE) {

				SlibTransAnimation.slideOutToBottom(backgroundLayout, 100, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						bottomBarVisible = false;
						backgroundPanel.setVisibility(GONE);

						// releaseBitmaps is posted rather than called inside the animation
						// callback, so the recycling runs after that callback has returned.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								releaseBitmaps();
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
			return true;
		}else if(inEffectMode){

			if (pageType == 16385) {
				((PolygonPage) currentPage).hideControlMenu();
			}
			return true;
		} else if(inputOverlay.getVisibility() == View.VISIBLE){
			inputOverlay.setVisibility(View.GONE);
			if (pageType == 16385) {
				((PolygonPage) currentPage).animatePuzzleFrame();
			}
			watermarkEditText.setContainer2Bg(null);
			watermarkEditText.release();
			releaseBitmaps();
			hideKeyboardDelayed();
			return true;

		}else if(linkEditing){
			bottomPanel.setVisibility(View.GONE);
			hideKeyboard();
			return true;
		}
		else if(template != null){
			//存临时数据
			TextTempInfo.fontName = template.name;
			TextTempInfo.memoryTexts.clear();
			int size = template.texts.size();
			for(int i = 0; i < size; i++)
			{
				String defaltText = template.texts.get(i).autoStr;
				String fontName = template.texts.get(i).font;
				String text = template.texts.get(i).text;
				String fontColor = template.texts.get(i).fontColor;
				String fontPath = template.texts.get(i).font;
				float fontSize = template.texts.get(i).fontSize;
				boolean italic = template.texts.get(i).italic;
				MemoryTextInfo textInfo = new MemoryTextInfo();
				textInfo.fontName = fontName;
				textInfo.text = text;
				textInfo.textColor = fontColor;
				textInfo.fontPath = fontPath;
				textInfo.textSize = fontSize;
				textInfo.italic = italic;
				textInfo.textname = template.texts.get(i).textType;
				Boolean isTemp = template.texts.get(i).isNickName;
				// text is checked for null before the equals calls. defaltText must be
				// non-null here or equals throws. A text is kept only when it differs from its
				// default and is not empty.
				if (text != null && !defaltText.equals(text) && !text.equals("")) {

					if (isTemp && !DraftBoxDatas.isFromDraft) {
						TextTempInfo.sourcePath = text;

						Configure.setNickName(TextTempInfo.sourcePath);
						Configure.saveConfig(getContext());
					} else {
						TextTempInfo.memoryTexts.add(textInfo);
					}
				}

			}
			// Hot links are copied into new objects, though rectF is the same reference as in the
			// page's list.
			TextTempInfo.hotLinks.clear();
			List<HotLinkInfo> tempHotLinks = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
			if(tempHotLinks != null)
			{
				for (int i=0; i<tempHotLinks.size(); i++) {
					HotLinkInfo info = tempHotLinks.get(i);
					if(info != null)
					{
						HotLinkInfo copyInfo = new HotLinkInfo();
						copyInfo.text = info.text;
						copyInfo.rectF = info.rectF;
						copyInfo.showHandle = info.showHandle;
						TextTempInfo.hotLinks.add(copyInfo);
					}
				}
			}
			// Each card overwrites TextTempInfo.textSize, so the last card's size is kept; with
			// three cards it is cards[2].textSize.
			if(template.cards != null && template.cards.size() > 0)
			{
				ArrayList<List<CardInfo>> cardLists = new ArrayList<>();
				for(int i = 0; i < template.cards.size(); i++)
				{
					PolygonCardData card = template.cards.get(i);
					TextTempInfo.textSize = card.textSize;
					cardLists.add(card.cardInfos);
				}
				if(cardLists != null && cardLists.size() > 0)
				{
					TextTempInfo.cardLists = cardLists;
				}
			}
			// Cleared after saving; the next load sets it again through onTemplateLoaded,
			// loadDraft, setImages or showTextEditor.
			template = null;
		}
		return temp;
	}


	@Override public boolean onStop() {
		return false;
	}


	/**
	 * Pairs with onResume: the keyboard listener is removed here and added back there. The
	 * two calls must stay balanced so the listener is registered at most once.
	 */
	@Override
	public boolean onPause() {
		isPaused = true;
		keyboardWatcher.removeListener(keyboardListener);
		return false;
	}


	@Override public boolean onStart() {
		return false;
	}


	@Override public boolean onDestroy() {
		return false;
	}


	/**
	 * Runs, once, the H5 request that was deferred while paused, and re-registers the keyboard
	 * listener that onPause removed.
	 */
	@Override
	public boolean onResume() {
		isPaused = false;

		if (pendingRunnable != null && handler != null) {
			handler.post(pendingRunnable);
			pendingRunnable = null;
		}
		keyboardWatcher.addListener(keyboardListener);
		return false;
	}


	@Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}


	/**
	 * Teardown: the listener is removed, the editor and views are released, a pending composition
	 * is cancelled and the captures are recycled. Then every XqBitmap registered under logTag is
	 * released, which covers the masks and textures the task loaded.
	 */
	@Override
	public void onClose() {
		ThirdStatistics.endPage(getContext(), "编辑作品界面");
		keyboardWatcher.removeListener(keyboardListener);
		watermarkEditText.release();
		setBackgroundDrawable(null);
		if (contentFrame != null) {
			contentFrame.removeAllViews();
		}
		if (colorAndWenliTask != null) {
			colorAndWenliTask.cancel(true);
			colorAndWenliTask = null;
		}
		if (currentPage != null) {
			currentPage.isReady();
		}
		releaseBitmaps();
		currentPage = null;

		XqBitmapManager.releaseByTag(logTag, true);
		System.gc();
		ThirdStatistics.endPage(getContext(), "编辑作品界面");
	}


	@Override
	public void onRestore() {

	}


	/**
	 * 初始化数据
	 */
	private void initData() {
		// ShareData is initialised with the activity before initViews reads screen sizes from it.
		ShareData.init((Activity) getContext());
		pageAdapter = new ColorViewPagerAdapter();
		// Converted once here and read by initViews for the top bar, so this must come before
		// initViews.
		defaultMode = UtilsIni.dpToPx(50);
		// Two tables indexed [color row][wenli id - 1]: blend weights and texture mode paths.
		colorWenliValues = ColorWenliConstant.parseWeights();
		wenliPaths = ColorWenliConstant.parseModes();

	}


	/**
	 * 初始化界面
	 */
	private void initViews() {
		ThirdStatistics.startPage(getContext(), "编辑作品界面");
		FrameLayout.LayoutParams topBarParams;
		setBackgroundColor(0xff7a847c);
		//顶部bar
		topBar = new RelativeLayout(getContext());
		topBar.setBackgroundDrawable(new ColorDrawable(0x33000000));
		topBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				defaultMode);
		topBarParams.gravity = Gravity.LEFT | Gravity.TOP;
		topBar.setLayoutParams(topBarParams);
		this.addView(topBar);
		//顶部bar上的三个按钮
		RelativeLayout.LayoutParams backButtonParams;
		RelativeLayout.LayoutParams titleParams;
		RelativeLayout.LayoutParams confirmParams;
		RelativeLayout.LayoutParams cancelParams;

		backButton = new ImageViewX(getContext());
		backButton.setImageResource(R.drawable.music_list_back);
		backButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonParams.leftMargin = UtilsIni.getRealPixel(10);
		backButton.setLayoutParams(backButtonParams);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton);


		titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setTextColor(Color.WHITE);
		titleText.setText("Jane Plus");
		titleText.setLayoutParams(titleParams);
		topBar.addView(titleText, titleParams);

		confirmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		confirmParams.rightMargin = UtilsIni.getRealPixel(10);
		confirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
		confirmButton = new ImageViewX(getContext());
		confirmButton.setImageResource(R.drawable.music_list_ok);
		// The cancel button shares the confirm button's right-aligned spot but starts hidden.
		confirmButton.setId(102);
		confirmButton.setLayoutParams(confirmParams);
		confirmButton.setOnClickListener(clickListener);
		topBar.addView(confirmButton);
		//取消按钮
		cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelParams.rightMargin = UtilsIni.getRealPixel(10);
		cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButton = new ImageViewX(getContext());
		cancelButton.setImageResource(R.drawable.music_list_ok);
		cancelButton.setId(103);
		cancelButton.setLayoutParams(cancelParams);
		cancelButton.setOnClickListener(clickListener);
		cancelButton.setVisibility(GONE);
		topBar.addView(cancelButton);
		//界面的主要内容
		contentFrame = new FrameLayout(getContext());
		// Fills the screen below the top bar: the height is the screen height minus the bar
		// height, and the frame is pushed down by the same amount.
		LayoutParams contentParams = new LayoutParams(ShareData.screenWidth, ShareData.screenHeight - defaultMode);
		contentParams.gravity = Gravity.LEFT | Gravity.TOP;
		contentParams.topMargin = defaultMode;
		contentFrame.setLayoutParams(contentParams);
		this.addView(contentFrame);
		FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Full-screen layer over the content, with the editor pinned to its bottom. Taps on its
		// empty area reach clickListener, which closes the text editor.
		inputOverlay = new RelativeLayout(getContext());
		inputOverlay.setOnClickListener(clickListener);
		inputOverlay.setVisibility(GONE);
		this.addView(inputOverlay,overlayParams);
		RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		watermarkEditText = new WatermatkEditText(getContext());
		watermarkEditText.setId(1001);
		watermarkEditText.setOnInputListener(inputListener);
		inputOverlay.addView(watermarkEditText,watermarkParams);




		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Full-screen URL layer; tapping it closes the URL editor. The row inside gets a click
		// listener with no matching branch, so taps on the row are consumed there instead of
		// closing the panel.
		bottomPanel = new RelativeLayout(getContext());
		bottomPanel.setVisibility(GONE);
		bottomPanel.setOnClickListener(clickListener);
		this.addView(bottomPanel,editParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = bottomBarMargin + bottomBarOffset + 1;
		inputContainer = new LinearLayout(getContext());
		inputContainer.setBackgroundResource(R.drawable.hot_link_edit);
		inputContainer.setOnClickListener(clickListener);
		bottomPanel.addView(inputContainer,layoutParams);
		LinearLayout.LayoutParams pEditlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pEditlParams.weight = 1;
		pEditlParams.leftMargin = UtilsIni.dpToPx(11);
		confirmLayout = new LinearLayout(getContext());
		confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(UtilsIni.dpToPx(4));
		bg.setColor(0xfff4f3f3);
		confirmLayout.setBackgroundDrawable(bg);
		inputContainer.addView(confirmLayout,pEditlParams);

		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		fillParams.gravity = Gravity.CENTER_VERTICAL;
		fillParams.leftMargin = UtilsIni.getRealPixel(25);
		editIcon = new ImageView(getContext());
		editIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		editIcon.setImageResource(R.drawable.hot_link_url_icon);
		confirmLayout.addView(editIcon,fillParams);

		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextParams.gravity = Gravity.CENTER_VERTICAL;
		// Text field with a clear button. The clear action is only tracked here; the watcher above
		// copies each change into the selected link.
		linkEditText = new EditTextWithDel(getContext(),-1, R.drawable.title_edit_del);
		linkEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		linkEditText.setBackgroundColor(Color.TRANSPARENT);
		linkEditText.setPadding(UtilsIni.getRealPixel(25),0,UtilsIni.getRealPixel(25),0);
		linkEditText.setTextSize(15);
		linkEditText.setMinHeight(UtilsIni.dpToPx(31));
		linkEditText.setHint("给热区添加链接");
		linkEditText.setHintTextColor(0x80000000);
		linkEditText.addTextChangedListener(linkTextWatcher);
		linkEditText.setCursorDrawable(R.drawable.color_cursor);
		linkEditText.setButtonCallback(new EditTextWithDel.buttonCallback() {
			@Override
			public void onAction() {
				TongJi.SensorsData.trackClick(R.string.编辑页_添加链接_添加链接_清空链接, context);
			}
		});
		confirmLayout.addView(linkEditText,editTextParams);
		LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams
				(UtilsIni.dpToPx(57),RelativeLayout.LayoutParams.MATCH_PARENT);
		confirmButtonParams.weight = 0;
		FrameLayout doneLayout = new FrameLayout(getContext());
		inputContainer.addView(doneLayout,confirmButtonParams);
		FrameLayout.LayoutParams confirmParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		confirmParams1.gravity = Gravity.CENTER | Gravity.BOTTOM;
		linkConfirmButton = new ImageView(getContext());
		linkConfirmButton.setImageDrawable(Utils.newSelector(getContext(),R.drawable.text_save,R.drawable.text_save_hover));
		linkConfirmButton.setOnClickListener(clickListener);
		doneLayout.addView(linkConfirmButton,confirmParams1);

		//底部颜色
		backgroundPanel = new FrameLayout(getContext());
		LayoutParams backgroundPanelParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundPanel.setVisibility(GONE);
		backgroundPanel.setOnClickListener(clickListener);
		this.addView(backgroundPanel, backgroundPanelParam);
		backgroundLayout = new LinearLayout(getContext());
		FrameLayout.LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.BOTTOM;
		backgroundLayout.setOrientation(LinearLayout.VERTICAL);
		backgroundLayout.setVisibility(GONE);
		backgroundPanel.addView(backgroundLayout,panelParams);
		ImageView backgroundImage = new ImageView(getContext());
		LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		backgroundImage.setImageResource(R.drawable.choose_bgcolor_top);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundLayout.addView(backgroundImage, topLp);

		collapseBar = new LinearLayout(getContext());
		LinearLayout.LayoutParams collapseLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		collapseLp.gravity = Gravity.CENTER;
		collapseBar.setOrientation(LinearLayout.VERTICAL);
		backgroundLayout.addView(collapseBar,collapseLp);
		collapseBar.setOnClickListener(clickListener);
		colorTopImage = new ImageView(getContext());
		topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorTopImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		colorTopImage.setImageResource(R.drawable.exit_back_down);
		collapseBar.addView(colorTopImage,topLp);

		backgroundImage = new ImageView(getContext());
		topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		backgroundImage.setImageResource(R.drawable.choose_bg_color_center);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundLayout.addView(backgroundImage,topLp);
		dotLayout = new LinearLayout(getContext());
		dotLayout.setOrientation(LinearLayout.VERTICAL);
		// The empty click listeners make the two pager pages clickable, so taps between color
		// buttons stop here instead of reaching backgroundPanel and closing the picker.
		dotLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout.LayoutParams colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		firstColorRow = new LinearLayout(getContext());
		dotLayout.addView(firstColorRow,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		borderLayout = new LinearLayout(getContext());
		dotLayout.addView(borderLayout,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		sizeLayout = new LinearLayout(getContext());
		dotLayout.addView(sizeLayout,colorLp);
		// Each button is a square one seventh of the screen width wide, for example 154 px on a
		// 1080 px wide screen.
		FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(ShareData.screenWidth / 7, ShareData.screenWidth / 7);
		colorButtons = new ArrayList<CircleButtonV2>();

		// Button ids equal their index, which the color listener uses to index colorValues,
		// colorHexes and colorButtons. Page one holds ids 0 to 16 in rows of 6, 5 and 6.
		for (int i = 0; i < 17; i++) {
			colorButton = new CircleButtonV2(getContext(),ColorWenliConstant.colorImageIds[i],ColorWenliConstant.colorImageHoverIds[i]);
			colorButton.setId(i);
			colorButtons.add(colorButton);

			if (i >= 0 && i < 6) {
				firstColorRow.addView(colorButton, buttonLp);
			} else if (i >= 6 && i < 11) {
				borderLayout.addView(colorButton, buttonLp);
			} else if (i >= 11 && i < 17) {
				sizeLayout.addView(colorButton, buttonLp);
			}

			colorButton.setOnclickInterface(colorClickListener);
		}

		rotateLayout = new LinearLayout(getContext());
		rotateLayout.setOrientation(LinearLayout.VERTICAL);
		rotateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		flipLayout = new LinearLayout(getContext());
		rotateLayout.addView(flipLayout,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		secondPageSecondRow = new LinearLayout(getContext());
		rotateLayout.addView(secondPageSecondRow,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		secondPageThirdRow = new LinearLayout(getContext());
		rotateLayout.addView(secondPageThirdRow,colorLp);
		buttonLp = new FrameLayout.LayoutParams(ShareData.screenWidth / 7, ShareData.screenWidth / 7);

		// Page two continues from id 17, again in rows of 6, 5 and 6, covering ids 17 to 33.
		for (int i = 17; i < ColorWenliConstant.colorImageIds.length; i++) {
			colorButton = new CircleButtonV2(getContext(),ColorWenliConstant.colorImageIds[i],ColorWenliConstant.colorImageHoverIds[i]);
			colorButton.setId(i);
			colorButtons.add(colorButton);

			if (i >= 17 && i < 23) {
				flipLayout.addView(colorButton, buttonLp);
			} else if (i >= 23 && i < 28) {
				secondPageSecondRow.addView(colorButton, buttonLp);
			} else if (i >= 28 && i < 34) {
				secondPageThirdRow.addView(colorButton, buttonLp);
			}

			colorButton.setOnclickInterface(colorClickListener);
		}

		pageViews.add(dotLayout);
		pageViews.add(rotateLayout);

		// The pager height is three button rows; with integer division, 1080 / 7 = 154 and 154 * 3
		// = 462 px.
		LinearLayout.LayoutParams colorViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ShareData.screenWidth / 7 * 3);
		colorViewPage = new ColorViewPage(getContext());
		colorViewPage.setChangeViewCallback(new ColorViewPage.ChangeViewCallback() {
			@Override
			public void onDirectionChanged(boolean toRight, boolean alphaOnly) {
			}

			@Override
			public void onPageChanged(int index) {
				// Page 0 lights the first dot; any other page lights the second.
				if (index == 0) {
					firstDot.setImageResource(R.drawable.main_dot_do);
					secondDot.setImageResource(R.drawable.main_dot_undo);
				} else {
					secondDot.setImageResource(R.drawable.main_dot_do);
					firstDot.setImageResource(R.drawable.main_dot_undo);
				}
			}
		});
		colorViewPage.initListener();
		colorViewPage.setAdapter(pageAdapter);
		colorViewPage.setCurrentItem(0, false);
		backgroundLayout.addView(colorViewPage,colorViewLayout);
		LinearLayout.LayoutParams linLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linLayout.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout dots = new LinearLayout(getContext());
		dots.setOrientation(LinearLayout.HORIZONTAL);
		backgroundLayout.addView(dots,linLayout);

		LinearLayout.LayoutParams liLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		liLp.rightMargin = UtilsIni.dpToPx(5);
		liLp.leftMargin = UtilsIni.dpToPx(5);
		liLp.bottomMargin = UtilsIni.dpToPx(5);
		firstDot = new ImageView(getContext());
		firstDot.setImageResource(R.drawable.main_dot_do);
		dots.addView(firstDot,liLp);
		liLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		liLp.bottomMargin = UtilsIni.dpToPx(5);
		secondDot = new ImageView(getContext());
		secondDot.setImageResource(R.drawable.main_dot_undo);
		dots.addView(secondDot,liLp);

		backgroundImage = new ImageView(getContext());
		topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImage.setImageResource(R.drawable.choose_bg_color_down);
		backgroundLayout.addView(backgroundImage,topLp);

		colorScrollView = new ElasticHorizontalScrollView(getContext());
		colorLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		colorScrollView.setHorizontalScrollBarEnabled(false);
		backgroundLayout.addView(colorScrollView,colorLp);

		LinearLayout mLinearLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		colorScrollView.addView(mLinearLayout,linearLp);
		colorScrollView.setChildView(mLinearLayout);

		wenliButtons = new ArrayList<CircleButtonV2>();

		// Wenli button ids equal their index, and the listeners treat id 0 as no texture. Half a
		// button of margin pads both ends of the strip.
		for (int i = 0; i < ColorWenliConstant.wenliImageIds.length; i++) {
			linearLp = new LinearLayout.LayoutParams(ShareData.screenWidth / 7, ShareData.screenWidth / 7);

			CircleButtonV2 wenliButton = new CircleButtonV2(getContext(),ColorWenliConstant.wenliImageIds[i],ColorWenliConstant.wenliHoverImageIds[i]);
			wenliButton.setId(i);
			wenliButtons.add(wenliButton);

			if (i == 0) {
				linearLp.leftMargin = ShareData.screenWidth / 7 / 2;
			} else if (i == ColorWenliConstant.wenliImageIds.length - 1) {
				linearLp.rightMargin = ShareData.screenWidth / 7 / 2;
			}

			wenliButton.setOnclickInterface(wenliClickListener);
			mLinearLayout.addView(wenliButton,linearLp);
		}
	}




	/**
	 * Infers the keyboard state from changes in visible window height, which is kept in
	 * colorIndex; the first call only records the height. A drop of more than 500 px while link
	 * editing counts as the keyboard appearing: 1920 to 1100 gives 820, so the row's bottom margin
	 * becomes 820 and the frame shift is computed from 820 plus the row height. Any rise counts as
	 * hiding and ends link editing.
	 */
	private void onKeyboardVisibilityChanged(View rootView)
	{
		int newHeight = getVisibleHeight(rootView);

		// 判断高度是否改变
		if(newHeight != colorIndex)
		{
			if(colorIndex > 0)
			{
				// 可见高度变小说明软键盘弹出
				if(newHeight < colorIndex)
				{
					keyboardVisible = true;
					int offset = colorIndex - newHeight;
					if(offset > 500)
					{
						if(linkEditing)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)inputContainer.getLayoutParams();
							params.bottomMargin = offset;
							inputContainer.setLayoutParams(params);
							PuzzlesPage.this.postDelayed(new MoveBottomRunnable(offset + inputContainer.getHeight()), 100);
						}
					}
				}
				else if(newHeight > colorIndex)
				{
					keyboardVisible = false;
					if(linkEditing)
					{
						((PolygonPage)currentPage).puzzlesFrame.setTranslationY(0);
						if(bottomPanel.getVisibility() != View.GONE)
						{
							bottomPanel.setVisibility(View.GONE);
						}
						linkEditing = false;
					}
				}
			}
			colorIndex = newHeight;


		}

	}


	/**
	 * 计算窗口可见高度
	 */
	private int getVisibleHeight(View rootView)
	{
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}


	/**
	 * Re-registers the drag listener, hides the selected link's handle and resets the page. It
	 * then sets linkIndex to the current child count, one past the last link, which every index
	 * check here treats as out of range.
	 */
	public void clearActiveHandle()
	{
		if(currentPage != null && currentPage.getmHotLinkEditView() != null)
		{
			HotLinkEditView hotLinkEditView = currentPage.getmHotLinkEditView();
			int childCount = hotLinkEditView.getChildCount();
			currentPage.setDragViewClickListener(dragClickListener);
			if(linkIndex != -1 && linkIndex >= 0 && linkIndex < hotLinkEditView.getChildCount())
			{
				View linkView = hotLinkEditView.getChildAt(linkIndex);
				if(linkView instanceof DragScaleView)
				{
					DragScaleView dragView = (DragScaleView)linkView;
					dragView.setShowHandle(false);
				}
			}
			currentPage.reset();
			linkIndex = childCount;
		}
	}


	/**
	 * Upward shift that keeps the selected link above a keyboard line keyboardY from the page
	 * bottom. topMargin is half the space left after the bottom bar and the UI height: a page of
	 * 1800 with bottom bar 200 and UI 1200 gives 200. With keyboardY 900 the limit is 900 - 200 =
	 * 700, so a link bottom of 850 yields 150. Returns 0 when there is no selected link or when it
	 * fits.
	 */
	private int getBottomOffsetForKeyboard(int keyboardY)
	{
		int offset = 0;
		if(currentPage != null)
		{
			HotLinkEditView hotLinkEditView = ((PolygonPage)currentPage).getmHotLinkEditView();
			if(linkIndex != -1 && hotLinkEditView != null)
			{
				if(linkIndex < hotLinkEditView.getChildCount())
				{
					View linkView = hotLinkEditView.getChildAt(linkIndex);
					if(linkView instanceof DragScaleView)
					{
						DragScaleView dragView = (DragScaleView)linkView;
						Rect rect = dragView.getCutRect();
						int height = currentPage.getHeight();
						int uiHeight = currentPage.getViewUIHeight();
						int bottomViewHeight = currentPage.getPolygonViewBottomHeight();
						int visibleBottom = height - keyboardY;
						int topMargin = (height - bottomViewHeight - uiHeight) / 2;
						if(rect.bottom > visibleBottom - topMargin)
						{
							offset = rect.bottom - (visibleBottom - topMargin);
						}
					}
				}
			}
		}
		return offset;
	}


	/**
	 * Shrinks the view to nothing around its bottom centre over 250 ms, then sets it GONE; does
	 * nothing unless the view is visible.
	 */
	public void animateHide(final View view)
	{
		if(view != null && view.getVisibility() == View.VISIBLE)
		{
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation scaleAnimation =
				new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			scaleAnimation.setDuration(250);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					view.setVisibility(View.GONE);
				}
			});
			animationSet.addAnimation(scaleAnimation);
			view.startAnimation(animationSet);
		}
	}



	/**
	 * Posted so it runs after the current event. toggleSoftInput flips the keyboard state, so a
	 * call while the keyboard is already up would hide it instead.
	 */
	private void showKeyboardDelayed()
	{
		PuzzlesPage.this.post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null)
				{
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}


	/**
	 * The same toggle as showKeyboardDelayed, but run at once.
	 */
	private void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}


	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}


	/**
	 * Posted so that the hide runs after the current event, for example after the overlay has been
	 * hidden.
	 */
	private void hideKeyboardDelayed()
	{
		PuzzlesPage.this.post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}

		});
	}


	public void setCancelButtonRes()
	{
		backButton.setImageResource(cn.garmevio.janeplus.R.drawable.puzzles_beauty_cancel_btn);
		PLog.logVerbose("startby", "setCanclBtnRes() --OK");
	}


	/**
	 * Confirm runs only when not busy and the page is ready, and it sets busy until pageCallback
	 * clears it. Changed nickname texts are saved to config unless a draft is being edited. The
	 * polygon page then saves with the current color, wenli and text state, and TextTempInfo is
	 * reset with isEnabled true, so the next resumeImages applies the style again, or loads the
	 * draft when coming from one.
	 */
	public void confirmPuzzle(final boolean show)
	{
		if(!busy)
		{
			if(currentPage != null && currentPage.ready)
			{
				busy = true;
				if(template != null)
				{
					int size = template.texts.size();
					for(int i = 0; i < size; i++)
					{
						String text = template.texts.get(i).autoStr;
						String cachedData = template.texts.get(i).text;
						Boolean fields = template.texts.get(i).isNickName;
						// A text counts as changed when it is not null, not empty and different
						// from its default autoStr; autoStr must be non-null.
						if(cachedData != null && (!text.equals(cachedData)) && !cachedData.equals(""))
						{
							if(fields && !DraftBoxDatas.isEditingDraft)
							{
								TextTempInfo.sourcePath = cachedData;
								Configure.setNickName(TextTempInfo.sourcePath);
								Configure.saveConfig(PuzzlesPage.this.getContext());
							}
						}
					}
				}
				releaseBitmaps();
				int photoSize = getPhotoSize();
				if(polygonPageType == 16385)
				{
					((PolygonPage)currentPage).saveToDraftBox(show, photoSize, selectedColorIndex, selectedWenliIndex,
						bgColorIdx, colorHex, textEdited);
				}


				TextTempInfo.pageIndex = -1;
				TextTempInfo.templateIndex = -1;
				TextTempInfo.categoryIndex = -1;
				TextTempInfo.title = null;
				TextTempInfo.isEdited = true;
				TextTempInfo.isEnabled = true;
			}
		}
	}


	/**
	 * Writes the draft on a worker thread, at most once per instance. A new draft is written
	 * straight under jsonName. An existing draft is first written under a timestamped temporary
	 * name; the old draft file is then deleted, and the text file and folder are renamed to the
	 * current draft name.
	 */
	private void saveDraftAsync(final String jsonName, final String basePath, final boolean toGallery)
	{
		if(isFirstRun)
		{
			isFirstRun = false;

			// 新建草稿
			if(!DraftBoxDatas.isEditingDraft)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						RotationImg[] curImages = null;
						PolygonImageInfo[] curBitmaps = null;

						PolygonTemplate curTemplate = null;
						List<HotLinkInfo> infos = null;
						Rect rect = null;
						DraftBoxDatas.curJsonName = jsonName;
						PLog.logVerbose("plusdev", "新建DraftBoxDatas.curJsonName:" + DraftBoxDatas.curJsonName);
						DraftBoxDatas.hasNewDraft = true;
						// Page data is read from the views here, on the worker thread.
						if(pageType == 16385)
						{
							curImages = ((PolygonPage)currentPage).puzzlesFrame.getImages();
							curBitmaps = ((PolygonPage)currentPage).puzzlesFrame.getImagesInfo();
							curTemplate = ((PolygonPage)currentPage).puzzlesFrame.getTemplate();
							rect = ((PolygonPage)currentPage).puzzlesFrame.puzzlesView.bounds;
							infos = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
						}
						String jsonId = styleBean.templatePreview.getFile_tracking_id();
						if(styleBean.templatePreview != null)
						{
							Log.i(logTag, " 11110000 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
							styleBean.templatePreview.setIsDraft(true);
							TemplatePreviewUtils.updatePreview(styleBean.templatePreview);
							Log.i(logTag, " 1111000 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
						}
						String maskFgPath = null;
						if(curTemplate.preview != null)
						{
							maskFgPath = curTemplate.preview.toString();
						}
						// A preview path containing a dot is a file. It is copied into the draft
						// folder, and the stored path becomes basePath, then jsonName, then the
						// base name of the path that renameDraftImages left in the array with an
						// .ing ending; for example, head.png gives head.ing. Other previews keep
						// their toString value.
						if(curTemplate.preview != null && curTemplate.preview.toString().contains("."))
						{
							RotationImg[] rotationImgs_real = new RotationImg[1];
							rotationImgs_real[0] = new RotationImg();
							rotationImgs_real[0].path = curTemplate.preview.toString();
							DraftBoxUtils.renameDraftImages(jsonName, rotationImgs_real, basePath, getContext());
							String imgName = rotationImgs_real[0].path;
							String fitName = imgName.substring(imgName.lastIndexOf('/') + 1, imgName.lastIndexOf('.')) + ".ing";
							maskFgPath = basePath + File.separator + jsonName + File.separator + fitName;
						}
						String cutImagePath = null;
						if(curTemplate.qrCodePics != null && curTemplate.qrCodePics.size() > 0)
						{
							Object mask = curTemplate.qrCodePics.get(0);
							if(mask != null)
							{
								if(mask instanceof String)
								{
									String maskTemp = (String)mask;
									if(maskTemp.contains("."))
									{
										RotationImg[] rotationImgs_real = new RotationImg[1];
										rotationImgs_real[0] = new RotationImg();
										rotationImgs_real[0].path = maskTemp;
										DraftBoxUtils.renameDraftImages(jsonName, rotationImgs_real, basePath, getContext());
										String imgName = rotationImgs_real[0].path;
										String fitName = imgName.substring(imgName.lastIndexOf('/') + 1, imgName.lastIndexOf('.')) + ".ing";
										cutImagePath = basePath + File.separator + jsonName + File.separator + fitName;
									}
								}
								else if(mask instanceof Integer)
								{
									// Marker for a QR image given as a resource id; loadDraft maps
									// it back to the default QR drawable.
									cutImagePath = "DrawableInt";
								}
							}
						}
						// -1 is passed as the draft id for a new draft; the overwrite path passes
						// the id returned by deleteDraftFile.
						PuzzleUtils.addDraftData(toGallery, -1, pageType, basePath, jsonName,
							jsonId, curImages, curBitmaps, infos, curTemplate, selectedColorIndex, selectedWenliIndex,
							bgColorIdx, colorHex, textEdited, rect.width(), rect.height(), maskFgPath, cutImagePath);
						DraftBoxUtils.initDraftFiles(jsonName, basePath);
						DraftBoxUtils.renameDraftImages(jsonName, null, basePath, getContext());
						DraftBoxUtils.saveDraftJsonByName(jsonName);
					}
				}).start();
			}
			// 覆盖已有草稿：先写入临时目录，再改名为当前草稿名
			else
			{
				dirtyFlag = false;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						RotationImg[] curImages = null;
						PolygonImageInfo[] curBitmaps = null;
						PolygonTemplate curTemplate = null;
						List<HotLinkInfo> infos = null;
						Rect rect = null;
						String curJsonName = DraftBoxDatas.curJsonName;
						PLog.logVerbose("plusdev", "草稿箱 DraftBoxDatas.curJsonName:" + DraftBoxDatas.curJsonName);
						String tempJsonName = DraftBoxUtils.generateTimeStamp();
						PLog.logVerbose("plusdev", "草稿箱 tempJsonName:" + tempJsonName);
						DraftBoxDatas.hasNewDraft = true;
						DraftBoxUtils.initDraftFiles(tempJsonName, basePath);
						if(pageType == 16385)
						{
							curImages = ((PolygonPage)currentPage).puzzlesFrame.getImages();
							curBitmaps = ((PolygonPage)currentPage).puzzlesFrame.getImagesInfo();
							curTemplate = ((PolygonPage)currentPage).puzzlesFrame.getTemplate();
							rect = ((PolygonPage)currentPage).puzzlesFrame.puzzlesView.bounds;
							infos = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
						}
						String jsonId = styleBean.templatePreview.getFile_tracking_id();
						if(styleBean.templatePreview != null)
						{
							Log.i(logTag, " 1111 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
							styleBean.templatePreview.setIsDraft(true);
							Log.i(logTag, "222 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
							TemplatePreviewUtils.updatePreview(styleBean.templatePreview);
						}
						DraftBoxUtils.renameDraftImages(tempJsonName, curImages, basePath, getContext());
						String maskFgPath = null;
						if(curTemplate.preview != null)
						{
							maskFgPath = curTemplate.preview.toString();
						}
						if(curTemplate.preview != null && curTemplate.preview.toString().contains("."))
						{
							RotationImg[] rotationImgs_real = new RotationImg[1];
							rotationImgs_real[0] = new RotationImg();
							rotationImgs_real[0].path = curTemplate.preview.toString();
							DraftBoxUtils.renameDraftImages(tempJsonName, rotationImgs_real, basePath, getContext());
							String imgName = rotationImgs_real[0].path;
							String fitName = imgName.substring(imgName.lastIndexOf('/') + 1, imgName.lastIndexOf('.')) + ".ing";
							maskFgPath = basePath + File.separator + curJsonName + File.separator + fitName;
						}
						String cutImagePath = null;
						if(curTemplate.qrCodePics != null && curTemplate.qrCodePics.size() > 0)
						{
							Object mask = curTemplate.qrCodePics.get(0);
							if(mask != null)
							{
								if(mask instanceof String)
								{
									String maskTemp = (String)mask;
									if(maskTemp.contains("."))
									{
										RotationImg[] rotationImgs_real = new RotationImg[1];
										rotationImgs_real[0] = new RotationImg();
										rotationImgs_real[0].path = maskTemp;
										DraftBoxUtils.renameDraftImages(tempJsonName, rotationImgs_real, basePath, getContext());
										String imgName = rotationImgs_real[0].path;
										String fitName = imgName.substring(imgName.lastIndexOf('/') + 1, imgName.lastIndexOf('.')) + ".ing";
										cutImagePath = basePath + File.separator + curJsonName + File.separator + fitName;
									}
								}
								else if(mask instanceof Integer)
								{
									cutImagePath = "DrawableInt";
								}
							}
						}
						// The existing draft file is deleted here and its id is reused for the
						// rewritten data.
						int draftID = DraftBoxUtils.deleteDraftFile(DraftBoxDatas.curJsonName, basePath);
						if(rect != null)
						{
							PuzzleUtils.addDraftData(toGallery, draftID, pageType, basePath, curJsonName,
								jsonId, curImages, curBitmaps, infos, curTemplate, selectedColorIndex, selectedWenliIndex,
								bgColorIdx, colorHex, textEdited, rect.width(), rect.height(), maskFgPath, cutImagePath);
						}
						DraftBoxUtils.saveDraftJsonByName(curJsonName);

						// The text file is renamed inside the temporary folder before the folder
						// itself is renamed, since the file's path depends on the folder name.
						File tempFile = new File(basePath + tempJsonName + "/" + tempJsonName + ".txt");
						File curFile = new File(basePath + tempJsonName + "/" + curJsonName + ".txt");
						if(tempFile.exists())
						{
							tempFile.renameTo(curFile);
						}
						File tempFileDir = new File(basePath + tempJsonName);
						File curFileDir = new File(basePath + curJsonName);
						if(tempFileDir.exists())
						{
							tempFileDir.renameTo(curFileDir);
						}

						// Page args slot 0 is refreshed with picker infos from the saved draft,
						// each rotation parsed from its stored string.
						Object[] pageArgs = MainActivity.activity.getPageArgs(2);
						if(pageArgs != null)
						{
							pageArgs[0] = null;
							DraftBoxDatas.draftdata data = DraftBoxUtils.findDraftByName(curJsonName);
							int size = data.imgs.size();
							ImageStore.ImageInfo[] pickerInfos = new ImageStore.ImageInfo[size];
							for(int i = 0; i < size; i++)
							{
								pickerInfos[i] = new ImageStore.ImageInfo();
								pickerInfos[i].path = data.imgs.get(i).copyPic;
								pickerInfos[i].rotation = Integer.parseInt(data.imgs.get(i).rotation);
							}
							pageArgs[0] = pickerInfos;
						}
						// From now on the screen edits this draft.
						DraftBoxDatas.isEditingDraft = true;
						DraftBoxDatas.curJsonName = curJsonName;
					}
				}).start();
			}
		}
	}



	/**
	 * Restores a saved draft by name. Button checks are cleared first, then loadDraft fills the
	 * template, indices, images and links. The page is built with waitingTemplate false, so
	 * initWithTemplate uses the restored layout. The mask for the image count is stored and also
	 * put in template.category.
	 */
	public void loadStyle(final StyleBean styleBean, String image)
	{
		polygonPageType = 16385;
		this.styleBean = styleBean;
		waitingTemplate = false;

		if(selectedColorIndex != -1)
		{
			CircleButtonV2 button = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			button.setCheck(false);
		}
		if(selectedWenliIndex != -1)
		{
			CircleButtonV2 button = wenliButtons.get(selectedWenliIndex);
			selectedWenliIndex = -1;
			button.setCheck(false);
		}

		ArrayList<HotLinkInfo> infoList = new ArrayList<HotLinkInfo>();
		loadDraft(styleBean, image, infoList);

		imageCount = rotationImages.length;

		maskFgPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			String path = styleBean.maskFgPic.get(imageCount + "");
			if(path != null)
			{
				// An empty value, "none", or any value containing "none" means no mask.
				if(!path.equals("")
					&& !path.equals("none")
					&& !path.contains("none"))
				{
					maskFgPath = path;
					template.category = maskFgPath;
				}
			}
		}
		applyImageSelection(polygonPageType, imageInfos, infoList);
		Object[] pageArgs = MainActivity.activity.getPageArgs(2);
		if(pageArgs != null)
		{
			pageArgs[0] = RotationImg.toPickerInfos(rotationImages);
		}
	}



	/**
	 * Composes the page background on the task's thread. It loads the mask and sizes it to
	 * outWidth x outHeight, paints the wenli tiles or a plain color into a new bitmap, then cuts
	 * that bitmap with the mask through applyShapeMatting. Returns null when maskFile is null,
	 * when the mask fails to load, or when either output size is 0.
	 */
	public Bitmap buildPuzzleBitmap(String maskFile,
									int bgIndex,
									Bitmap wenliBitmap,
									float scale,
									int outWidth, int outHeight)
	{
		Bitmap result = null;
		Bitmap mask = null;
		XqBitmap xqBmp = null;
		if(maskFile != null)
		{
			// clearState must run on the UI thread, hence the post.
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(currentPage != null)
					{
						currentPage.clearState();
					}
				}
			});
			int size = outWidth > outHeight ? outWidth : outHeight;
			// Paths under the SD card root are loaded as files; anything else is opened as an
			// asset name.
			if(maskFile.contains(FileUtils.getSdCardPath()))
			{
				xqBmp = XqBitmapManager.loadBitmap(logTag, maskFile, outWidth, outHeight);
			}
			else
			{
				AssetManager assetManager = getContext().getAssets();
				InputStream in = null;
				try
				{
					in = assetManager.open(maskFile);
					xqBmp = XqBitmapManager.decodeStream(logTag, in, outWidth, outHeight);
					if(in != null)
					{
						in.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			// A mask wider than the larger output side is scaled down first; outputs of 1080 x
			// 1920 give size 1920, so a 2048 wide mask is reduced.
			if(xqBmp != null && xqBmp.bitmap != null && xqBmp.bitmap.getWidth() > size)
			{
				mask = Utils.scaleBitmap(xqBmp.bitmap, size);
				XqBitmapManager.release(xqBmp);
				xqBmp = XqBitmapManager.addBitmap(logTag, mask);
			}
		}
		else
		{
			XqBitmapManager.release(null);
		}


		if(xqBmp != null && xqBmp.bitmap != null)
		{
			if(outWidth != 0 && outHeight != 0)
			{
				// The mask is then brought to the exact output size; the old bitmap is released
				// only if the resize succeeded.
				if(xqBmp.bitmap.getWidth() != outWidth || xqBmp.bitmap.getHeight() != outHeight)
				{
					boolean didUpdateCutOperations = true;
					XqBitmap temp = XqBitmapManager.resizeBitmap(this.logTag, xqBmp.bitmap, outWidth, outHeight, didUpdateCutOperations);
					if(temp != null)
					{
						XqBitmapManager.release(xqBmp);
						xqBmp = temp;
					}
				}

				// 作图
				result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
				if(result != null)
				{
					PaintFlagsDrawFilter setFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
					Canvas canvas = new Canvas(result);
					canvas.setDrawFilter(setFilter);
					if(wenliBitmap != null && !wenliBitmap.isRecycled())
					{
						if(polygonPageType == 16385)
						{
							// Tiles the wenli at scale times output/2048 and rounds the tile
							// counts up. Outputs of 1080 x 1920 give a ratio of 1920 / 2048 =
							// 0.9375, so a 512 px tile at scale 2 becomes 960 px, which gives
							// (1080 + 959) / 960 = 2 columns and 2 rows.
							int realSize = outWidth > outHeight ? outWidth : outHeight;
							float ratio = (float)realSize / 2048f;
							int scaleWidth = (int)(wenliBitmap.getWidth() * scale * ratio);
							int scaleHeight = (int)(wenliBitmap.getHeight() * scale * ratio);
							int maxX = (outWidth + scaleWidth - 1) / scaleWidth;
							int maxY = (outHeight + scaleHeight - 1) / scaleHeight;
							// 拼图
							Matrix matrix = new Matrix();
							for(int y = 0; y < maxY; y++)
							{
								for(int x = 0; x < maxX; x++)
								{
									matrix.reset();
									matrix.setScale(scale * ratio, scale * ratio);
									matrix.postTranslate(x * scaleWidth, y * scaleHeight);
									canvas.drawBitmap(wenliBitmap, matrix, null);
								}
							}
						}
						else if(polygonPageType == 16387)
						{
							float ratio = (float)outWidth / 768f;
							Matrix matrix = new Matrix();
							matrix.setScale(ratio, ratio);
							XqBitmapManager.scaleBitmap(logTag, wenliBitmap, ratio, matrix, Bitmap.Config.ARGB_8888);
							canvas.drawBitmap(wenliBitmap, matrix, null);
						}
					}
					else
					{
						// Without a wenli, the result is filled with bgIndex as an ARGB color; -1
						// gives opaque white.
						canvas.drawColor(bgIndex == -1 ? 0xFFFFFFFF : bgIndex);
					}

					// The mask's alpha cuts the filled bitmap, and then the mask is released.
					if(xqBmp != null && xqBmp.bitmap != null && result != null && !result.isRecycled())
					{
						PLog.logVerbose("Mask", "调用底层");
						filter.applyShapeMatting(result, xqBmp.bitmap);
						XqBitmapManager.release(xqBmp);
					}
					else
					{
						XqBitmapManager.release(xqBmp);
					}
				}
			}
		}
		else
		{
			result = null;
		}
		return result;
	}


	/**
	 * Solid color bitmap registered under logTag; null if the allocation fails.
	 */
	private XqBitmap createFilledBitmap(int color, int width, int height)
	{
		XqBitmap xqBmp = XqBitmapManager.createBitmap(logTag, width, height, Bitmap.Config.ARGB_8888);

		if(xqBmp != null && xqBmp.bitmap != null)
		{
			// 作图
			Canvas canvas = new Canvas(xqBmp.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			xqBmp = null;
		}

		return xqBmp;
	}



    /**
     * Rebuilds editor state from the draft whose jsonName equals path; such a draft must exist,
     * since data is used unchecked. From it come the page type, the photos, a fresh template with
     * per-cell image infos and cut rects, hot links, card selections, text attributes, header and
     * QR pictures, and the color and wenli indices. Numeric fields are stored as strings and
     * parsed, so a non-numeric one throws.
     */
    private void loadDraft(StyleBean styleBean, String path, List<HotLinkInfo> hotLinks) {
        DraftBoxDatas.draftdata data = null;
        for (int i = 0; i < DraftBoxDatas.drafts.size(); i++) {
            if (DraftBoxDatas.drafts.get(i).jsonName.equals(path)) {
                data = DraftBoxDatas.drafts.get(i);
                break;
            }
        }
        String nickName = data.nickName;
        // "WAG" selects the polygon type 16385 and "JOIN" selects 16387; any other type keeps the
        // previous value.
        if (data.type.equals("WAG")) {
            polygonPageType = 16385;
        } else if (data.type.equals("JOIN")) {
            polygonPageType = 16387;
        }
        this.styleBean = styleBean;

        rotationImages = new RotationImg[data.imgs.size()];
        for (int i = 0; i < data.imgs.size(); i++) {
            int o = Integer.parseInt(data.imgs.get(i).rotation);
            String ph = data.imgs.get(i).copyPic;
            rotationImages[i] = new RotationImg();
            rotationImages[i].rotation = o;
            rotationImages[i].path = ph;
        }
        currentPage = null;
        PolygonTemplate tmp = null;    //模板数据
        if (polygonPageType == 16385) {
            currentPage = new PolygonPage(getContext());
            ((PolygonPage) currentPage).setOpenH5AddPageListener(h5AddPageListener);
            ((PolygonPage) currentPage).imageCount = data.imgs.size();
            // The template is created only for type 16385, and the loops below read it.
            tmp = PuzzleUtils.createTemplate(getContext(), styleBean, data.imgs.size(), Configure.isAutoBeauty(), false);
        }
        currentPage = null;
        imageInfos = new PolygonImageInfo[data.imgs.size()];

        // One image info per template cell; the template must not have more cells than the draft
        // has images.
        for (int i = 0; i < tmp.cellPoints.size(); i++) {
            imageInfos[i] = new PolygonImageInfo();
            imageInfos[i].points = tmp.cellPoints.get(i);//点
        }
        for (int i = 0; i < data.imgs.size(); i++) {
            imageInfos[i].image = new RotationImg();
            String str = data.imgs.get(i).copyPic;
            imageInfos[i].image.path = str;
            imageInfos[i].image.rotation = Integer.parseInt(data.imgs.get(i).rotation);
            // Cell points are normalized; toPoints scales them by the draft's saved rect size, and
            // toRect takes their bounding box.
            Point[] pt = toPoints(imageInfos[i].points, data.rectWidth, data.rectHeight);
            imageInfos[i].cutRect = toRect(pt);
            imageInfos[i].effectIndex = Integer.parseInt(data.imgs.get(i).effectIndex);
            imageInfos[i].imageIndex = data.imgs.get(i).effectAlpha;
            imageInfos[i].offsetX = Integer.parseInt(data.imgs.get(i).xOffset);
            imageInfos[i].offsetY = Integer.parseInt(data.imgs.get(i).yOffset);
            imageInfos[i].selected = Integer.parseInt(data.imgs.get(i).state) == 0 ? false : true;
            imageInfos[i].rotation = Integer.parseInt(data.imgs.get(i).angle);
            imageInfos[i].scale = Float.parseFloat(data.imgs.get(i).scale);
            imageInfos[i].minScale = Float.parseFloat(data.imgs.get(i).minScale);
            // "1" flips, "0" does not, and any other value leaves the default.
            if (data.imgs.get(i).xInvert.equals("1")) {
                imageInfos[i].flipped = true;
            } else if (data.imgs.get(i).xInvert.equals("0")) {
                imageInfos[i].flipped = false;
            }

        }
        //加载热区数据
        for (int i = 0; i < data.hotLinks.size(); i++) {
            DraftBoxDatas.LinkData info = data.hotLinks.get(i);
            if (info != null) {
                HotLinkInfo linkInfo = new HotLinkInfo();
                linkInfo.rectF = info.rect;
                linkInfo.text = info.linkText;
                hotLinks.add(linkInfo);
            }

        }
        //加载照片夹数据
        if (data != null && data.cards != null && data.cards.size() > 0 && data.cards.size() <= tmp.cards.size()) {
            // Card selections are restored only when the draft has no more card groups than the
            // template.
            for (int i = 0; i < data.cards.size(); i++) {
                ArrayList<CardInfo> infos = data.cards.get(i);
                if (infos != null && infos.size() > 0) {
                    PolygonCardData card = tmp.cards.get(i);
                    card.selectedCardInfos = infos;
                    // The card count is the saved check count if set; else the size of the card's
                    // own list; else one past the last selected entry, so selections [true, false,
                    // true, false] give 3 and none selected gives 0.
                    if (data.cardsCheckCount != -1) {
                        card.cardCount = data.cardsCheckCount;
                    } else {
                        if(card.cardInfos!=null) {
                            card.cardCount = card.cardInfos.size();
                        }else {
                            int selectedIndex = -1;
                            for (int j = infos.size() - 1; j >= 0; j--) {
                                if (infos.get(j).isSel) {
                                    selectedIndex = j;
                                    break;
                                }
                            }
                            if (selectedIndex >= 0) {
                                card.cardCount = selectedIndex + 1;
                            } else {
                                card.cardCount = 0;
                            }
                        }
                    }
                }
            }
        }

        // TextTempInfo.cardInfoCount keeps the last card's count. The selections are deep-copied,
        // so edits to the template's lists do not reach TextTempInfo.cardLists.
        if (tmp.cards != null && tmp.cards.size() > 0) {
            ArrayList listInfos = new ArrayList<>();
            for (int i = 0; i < tmp.cards.size(); i++) {
                PolygonCardData card = tmp.cards.get(i);
                TextTempInfo.cardInfoCount = card.cardCount;
                listInfos.add(card.selectedCardInfos);
            }

            if (listInfos != null && listInfos.size() > 0) {
                //保存 卡片
                try {
                    TextTempInfo.cardLists = ArrayListToDeepClone.deepCopyArrayList(listInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        template = tmp;
        template.fontIndex = data.fontIndex;
        template.background = data.background;
        template.foreground = data.maskFgPic;
        template.ratio = Float.parseFloat(data.ratio);
        template.name = data.styleName;
        if (data.editFlag.equals("1")) {//是否可编辑
            template.editable = true;
        } else if (data.editFlag.equals("0")) {
            template.editable = false;
        }
        // The text is set from content and then from saveStr, so saveStr is what remains.
        // Alignment is parsed as a number and stored back as a string, "0" when empty, so "02"
        // becomes "2".
        for (int i = 0; i < data.texts.size(); i++) {
            template.texts.get(i).text = data.texts.get(i).content;
            template.texts.get(i).style = data.texts.get(i).style;
            template.texts.get(i).textKey = data.texts.get(i).textKey;
            template.texts.get(i).direction = Integer.parseInt(data.texts.get(i).direction);
            String s = data.texts.get(i).alignment;
            boolean is = TextUtils.isEmpty(s);
            int ma = is == true ? 0 : Integer.parseInt(s);
            template.texts.get(i).alignment = "" + ma;//为空时默认为0
            template.texts.get(i).text = data.texts.get(i).saveStr;
            template.texts.get(i).fontSize = Float.parseFloat(data.texts.get(i).defaultSize);
            template.texts.get(i).fixedFontSize = data.texts.get(i).fixedFontSize.equals("1") ? true : false;
            template.texts.get(i).movable = data.texts.get(i).movable.equals("1") ? true : false;

            template.texts.get(i).isNickName = data.texts.get(i).isUserName.equals("1") ? true : false;
        }

        // A header value containing a dot is a file path; otherwise the default header drawable id
        // is used. The value also goes to TextTempInfo.cachedData, which the selection maps pass
        // on as headPic.
        if (data.headerPic != null) {
            String value = data.headerPic;
            if (value.contains(".")) {
                template.preview = value;
                TextTempInfo.cachedData = value;
            } else {
                template.preview = cn.garmevio.janeplus.R.drawable.default_user_header;
                TextTempInfo.cachedData = cn.garmevio.janeplus.R.drawable.default_user_header;
            }
        }
        if (data.qrcodePic != null) {
            String qrCode = data.qrcodePic;
            TextTempInfo.cachedName = qrCode;
            // The literal "DrawableInt" selects the default QR drawable. Any other value is used
            // only if it exists on the SD card. Either way, the QR codes are replaced only when
            // qrCodePics and qrCodePoints have the same length.
            if (qrCode.equals("DrawableInt")) {
                if (template.qrCodePics != null && template.qrCodePoints != null && template.qrCodePics.size() == template.qrCodePoints.size()) {
                    for (int i = 0; i < template.qrCodePics.size(); i++) {
                        template.qrCodePics.remove(i);
                        template.qrCodePics.add(i, Integer.valueOf(cn.garmevio.janeplus.R.drawable.defauqrcode));
                    }
                }
            } else if (FileUtils.existsOnSdCard(qrCode) && template.qrCodePics != null && template.qrCodePoints != null
                    && template.qrCodePics.size() == template.qrCodePoints.size()) {
                // remove followed by add at the same index replaces that entry, so the list keeps
                // its length.
                for (int i = 0; i < template.qrCodePics.size(); i++) {
                    template.qrCodePics.remove(i);
                    template.qrCodePics.add(i, qrCode);
                }
            }
        }
        if (data.maskVisible.equals("1")) {//蒙板是否显示
            template.visible = true;
        } else if (data.maskVisible.equals("0")) {
            template.visible = false;
        }
        template.maxCount = Integer.parseInt(data.maxCount);
        template.templateId = Integer.parseInt(data.templateId);
        // With a preset color index, the hex comes from the preset table; otherwise the draft's
        // own color string is used.
        selectedColorIndex = Integer.parseInt(data.colorIndex);
        selectedWenliIndex = Integer.parseInt(data.wenIndex);
        bgColorIdx = Integer.parseInt(data.repeatIndex);
        if (selectedColorIndex >= 0) {
            colorHex = ColorWenliConstant.colorHexes[selectedColorIndex];
        } else {
            colorHex = data.color;
        }
        // Color and wenli overrides count as off when the hex equals the style's own bgcolor and
        // there is no texture.
        if (styleBean.bgcolor.equals(colorHex) && selectedWenliIndex <= 0) {
            ColorWenliConstant.enabled = false;
        } else {
            ColorWenliConstant.enabled = true;
        }
        if (data.isModify.equals("1")) {
            textEdited = true;
        } else if (data.isModify.equals("0")) {
            textEdited = false;
        }
        //保存到临时数据中
        TextTempInfo.pageIndex = selectedColorIndex;
        TextTempInfo.templateIndex = selectedWenliIndex;
        TextTempInfo.categoryIndex = bgColorIdx;
        TextTempInfo.title = colorHex;
        TextTempInfo.isEdited = textEdited;
        // Left false after a restore, so applyImageSelection builds the selection from these restored
        // indices rather than from applyStyle.
        TextTempInfo.isEnabled = false;
    }


    /**
     * Maps normalized points to pixels, rounding and clamping them to [0, width] and [0, height];
     * (0.25, 1.1) with 800 x 600 gives (200, 600). Null in gives null out.
     */
    private Point[] toPoints(PointF[] src, int width, int height) {
        Point[] out = null;
        if (src != null) {
            out = new Point[src.length];
            for (int i = 0; i < src.length; i++) {
                out[i] = new Point();
                out[i].x = Math.round(src[i].x * width);
                if (out[i].x < 0) {
                    out[i].x = 0;
                }
                if (out[i].x > width) {
                    out[i].x = width;
                }
                out[i].y = Math.round(src[i].y * height);
                if (out[i].y < 0) {
                    out[i].y = 0;
                }
                if (out[i].y > height) {
                    out[i].y = height;
                }
            }
        }
        return out;
    }


    /**
     * Bounding box of the points, starting from a large left and top and zero right and bottom.
     * Returns null for null input, for no points, or for a box with no width or height; (200,0),
     * (800,0), (800,600) give Rect(200, 0, 800, 600).
     */
    private Rect toRect(Point[] points) {
        Rect rect = null;
        if (points != null) {
            rect = new Rect(0x7FFFFFF, 0x7FFFFFF, 0, 0);
            for (int i = 0; i < points.length; i++) {
                if (points[i].x < rect.left) {
                    rect.left = points[i].x;
                }
                if (points[i].x > rect.right) {
                    rect.right = points[i].x;
                }
                if (points[i].y < rect.top) {
                    rect.top = points[i].y;
                }
                if (points[i].y > rect.bottom) {
                    rect.bottom = points[i].y;
                }
            }
            if (rect.left >= rect.right || rect.top >= rect.bottom) {
                rect = null;
            }
        }
        return rect;
    }


    /**
     * Side length in pixels from the heap limit and the page's picture ratio: a ratio below 1
     * divides, any other multiplies, then the square root is taken and capped at defaultWidth. For
     * example, 268435456 bytes and ratio 0.5 give sqrt(536870912) = 23170, capped to 2048. A ratio
     * of 0 gives infinity, which also ends at 2048.
     */
    public int getPhotoSize() {
        int imgSize;
        long size = Runtime.getRuntime().maxMemory();
        float num = ((PolygonPage) currentPage).getPicSize();
        // 根据可用内存与图片比例确定照片的宽高像素值
        if (num < 1f) {
            imgSize = (int) Math.sqrt(size / num);
        } else {
            imgSize = (int) Math.sqrt(num * size);
        }
        return imgSize > defaultWidth ? defaultWidth : imgSize;
    }


    /**
     * Central build step. The settings map comes from applyStyle only in style mode with
     * TextTempInfo.isEnabled set; every other case uses buildSelection with the stored indices.
     * For type 16385, a new PolygonPage replaces the old one when there is none or the old one is
     * ready. The new page gets all the listeners, the first link with a visible handle becomes
     * linkIndex, and the page starts from the style or from the restored template.
     */
    private void applyImageSelection(int type, PolygonImageInfo[] imageInfos, List<HotLinkInfo> hotLinks) {
        pageType = type;
        HashMap<String, Object> out;
        if (waitingTemplate) {
            if (TextTempInfo.isEnabled) {
                out = applyStyle(styleBean);
            } else {
                out = buildSelection(selectedColorIndex, selectedWenliIndex, bgColorIdx, colorHex);
            }
        } else {
            out = buildSelection(selectedColorIndex, selectedWenliIndex, bgColorIdx, colorHex);
        }

        // A page that is not ready yet is kept, so a rebuild requested while it loads changes only
        // pageType.
        if (type == 16385 && (currentPage == null || currentPage.ready)) {
            contentFrame.removeAllViews();
            currentPage = null;
            System.gc();

            final PolygonPage polygonPage = new PolygonPage(getContext());
            polygonPage.setOpenH5AddPageListener(h5AddPageListener);
            currentPage = polygonPage;
            polygonPage.setLoadListenter(loadImageListener);
            polygonPage.setmSelectListener(thumbListener);
            currentPage.setOnDragViewClickListener(dragClickListener);
            currentPage.setPolygonPuzzlesViewOnTouchListener(touchListener);
            currentPage.setOpenEditTextListener(new PolygonPage.OpenEditTextInterface() {
                @Override
                public void onEditText(final int index, final PolygonTemplate tmpl, final Rect rect) { //点击热区动作
                    // Opens the editor only when it is not already open. If the page reports an
                    // offset, the puzzle frame first slides up by it, and the editor opens after
                    // that animation ends.
                    if (inputOverlay.getVisibility() == GONE) {
                        TongJi.trackEvent("首页/模板/编辑文字");
                        TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.制作H5_编辑页_点击字体, context);
                        TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_点击文字_点击文字_输入文字, context);
                        TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑封面_内页_编辑封面_内页_点击文字, context);

                        // 回收预览界面切出的背景
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }

                        final float off = ((PolygonPage) currentPage).computeTemplateOffset();
                        if (off != 0) {
                            //往上移动，隐藏预览拼图
                            SlibTransAnimation.slideOutUpBy(((PolygonPage) currentPage).puzzlesFrame, 200L, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTextEditor(tmpl, index, rect);
                                        }
                                    });


                                }
                            }, off);
                        } else {
                            showTextEditor(tmpl, index, rect);
                        }
                    }

                }

                @Override
                public void onEditTextClosed() {
                    if (template != null) {
                        TextTempInfo.fontName = null;
                        int len = template.texts.size();
                        for (int i = 0; i < len; i++) {//遍历 获取的比对字符串
                            String subject = template.texts.get(i).autoStr; //默认字符串
                            String target = template.texts.get(i).text; //处理后字符串
                            String key = template.texts.get(i).textType;
                            MemoryTextInfo memoryInfo = new MemoryTextInfo();
                            memoryInfo.text = target;
                            memoryInfo.textname = key;
                            Boolean isNickName = template.texts.get(i).isNickName;
                            if (target != null && !subject.equals(target) && !target.equals("")) {
                                if (!isNickName || DraftBoxDatas.hasNewDraft) {
                                    //遍历集合，如果结果中已有重复的条目，则先去除当前条目，再添加新的结果集条目
                                    for (int j = 0; j < TextTempInfo.memoryTexts.size(); j++) {
                                        if (TextTempInfo.memoryTexts.get(j).textname.equals(key)) {
                                            TextTempInfo.memoryTexts.remove(j);
                                            break;
                                        }
                                    }
                                    TextTempInfo.memoryTexts.add(memoryInfo);
                                } else {
                                    TextTempInfo.sourcePath = target;
                                    Configure.setNickName(TextTempInfo.sourcePath);
                                    Configure.saveConfig(getContext());
                                }

                            }
                        }
                        //开始保存热区
                        TextTempInfo.hotLinks.clear();
                        List<HotLinkInfo> links = ((PolygonPage) currentPage).puzzlesFrame.getHotLinkInfos();
                        if (links != null) {
                            for (int i = 0; i < links.size(); i++) {
                                HotLinkInfo info = links.get(i);
                                if (info != null) {
                                    HotLinkInfo infoTmp = new HotLinkInfo();
                                    infoTmp.text = info.text;
                                    infoTmp.showHandle = info.showHandle;
                                    infoTmp.rectF = info.rectF;
                                    TextTempInfo.hotLinks.add(infoTmp);
                                }

                            }
                        }

                    }

                }
            });
            ((PolygonPage) currentPage).setShowH5CallBackListener(new PolygonPage.ShowH5CallBack() {
            });
            ((PolygonPage) currentPage).setSaveDraftDataListener(new PolygonPage.SaveDraftBoxData() {
                @Override
                public void saveDraft(String outPath, String smallImg, boolean isSaveH5) {
                    saveDraftAsync(outPath, smallImg, isSaveH5);
                }
            });
            polygonPage.setColorBarCallBackListener(bottomBarCallback);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            currentPage.setLayoutParams(lp);
            contentFrame.addView(currentPage);

            if (hotLinks != null) {
                if (hotLinks != null && hotLinks.size() > 0) {
                    for (int i = 0; i < hotLinks.size(); i++) {
                        HotLinkInfo info = hotLinks.get(i);
                        if (info != null && info.showHandle == true) {
                            linkIndex = i;
                            break;
                        }
                    }
                }
                // Links are put under "hotLink" only when a list was given; both map builders
                // return a new HashMap, so the put is allowed.
                out.put("hotLink", hotLinks);

            }
            // Style mode closes any open text editor and starts from the style; otherwise the
            // restored images, infos and template are used.
            if (waitingTemplate) {
                inputOverlay.setVisibility(GONE);
                hideKeyboardDelayed();
                ((PolygonPage) currentPage).initWithStyle(rotationImages, styleBean, out, pageCallback);
            } else {
                ((PolygonPage) currentPage).initWithTemplate(rotationImages, imageInfos, styleBean, template, out, pageCallback);
            }
        }
        PLog.logVerbose("startby", "SetSelPage(int type,PolygonImageInfo[] imgEff) --OK");

    }


    /**
     * The capture is taken before the overlay is made visible, so it shows the page rather than
     * the editor. currentIndex is set here for inputListener. A stored text is shown as is; with
     * none, the default autoStr is normalized and also given as the source text.
     */
    private void showTextEditor(PolygonTemplate tmpl, int position, Rect rect) {
        backgroundBitmap = captureViewBottom();
        currentIndex = position;
        String value = "";
        if(tmpl.texts.get(position).text!=null){
            value = tmpl.texts.get(position).text;
        }else {
            value = tmpl.texts.get(position).autoStr;
            value = normalizeText(value);
            watermarkEditText.setSourceText(value);
        }
        watermarkEditText.setText(value);
        watermarkEditText.setCursor(value.length());
        watermarkEditText.setTemplate(tmpl);
        watermarkEditText.setSelectIndex(position);
        watermarkEditText.updateSizeItems(tmpl, rect);
        watermarkEditText.setInputVisible(GONE);
        watermarkEditText.focusEditText();
        template = tmpl;
        showKeyboardDelayed();
        inputOverlay.setVisibility(VISIBLE);
        watermarkEditText.setTextVisible(VISIBLE);
        watermarkEditText.setContainer2Bg(backgroundBitmap);
        watermarkEditText.loadFonts();
        watermarkEditText.updateSelection(tmpl, rect);
    }


    /**
     * Two fixed replacements: a string that contains all three characters of either set, anywhere
     * and in any order, is replaced whole by the fixed string.
     */
    private String normalizeText(String txt) {
        if (txt.contains("第") && txt.contains("6") && txt.contains("回")) {
            txt = "\n\n\n\n第6回";
        }
        if (txt.contains("味") && txt.contains("之") && txt.contains("选")) {
            txt = "味之选";
        }
        return txt;
    }


    /**
     * Slides the picker out over 100 ms; only then does it release the captures, including the one
     * shown as the picker's background, and hide the panel.
     */
    private void hideBackgroundLayout() {
        if (backgroundLayout.getVisibility() == VISIBLE) {
            SlibTransAnimation.slideOutToBottom(backgroundLayout, 100L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBarVisible = false;
                    releaseBitmaps();//回收背景图片，避免过多占用内存
                    backgroundPanel.setVisibility(GONE);
                }
            });
        }
    }


    /**
     * Slides the picker in only if it is hidden; the panel and bottomBarVisible are set at once.
     */
    private void showBackgroundPanel(final PolygonTemplate tmp) {
        TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.制作H5_编辑页_编辑背景, context);
        template = tmp;
        backgroundPanel.setVisibility(VISIBLE);
        bottomBarVisible = true;

        if (backgroundLayout.getVisibility() == GONE) {
            SlibTransAnimation.slideInFromBottom(backgroundLayout, 100L, new Animation.AnimationListener() {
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
    }


    /**
     * Enters style-editing mode. It resets the shared selection indices to -1 and the title to
     * null, and sets isEnabled so that applyImageSelection uses applyStyle.
     */
    public void setTempleData(StyleBean styleBean) {
        // The title depends on whether the style's theme index equals the index of "Cover" in
        // Constant.categoryKeys, or 0 when no key matches.
        int idx = styleBean.templatePreview.getTheme();
        int cate = 0;
        for (int i = 0; i < Constant.categoryKeys.length; i++) {
            if (Constant.categoryKeys[i].equalsIgnoreCase("Cover")) {
                cate = i;
                break;
            }
        }
        if (cate == idx) {
            titleText.setText("封面");
        } else {
            titleText.setText("模板");
        }
        polygonPageType = 16385;
        this.styleBean = styleBean;
        waitingTemplate = true;
        TextTempInfo.pageIndex = -1;
        TextTempInfo.templateIndex = -1;
        TextTempInfo.categoryIndex = -1;
        TextTempInfo.title=null;
        TextTempInfo.isEdited = false;
        TextTempInfo.isEnabled = true;

        maskFgPath = null;
        if (styleBean != null && styleBean.maskFgPic != null) {
            // imageCount here is whatever the last set or resume call stored.
            String path = styleBean.maskFgPic.get("" + imageCount);
            if (path != null && !path.equals("") && !path.equals("none") && !path.contains("none")) {
                maskFgPath = path;
            }
        }
        dataChanged = true;
        // -1 means no user link yet. applyImageSelection sets it if the history holds a user link.
        linkIndex = -1;

        applyImageSelection(polygonPageType, null, TextTempInfo.hotLinks);
    }



	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		PLog.logVerbose("key111", "keyEvent111111111111111");

		return super.dispatchKeyEventPreIme(event);
	}


	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}


	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}




	/**
	 * Forwards each global layout pass to owner.onKeyboardVisibilityChanged. No constructor sets
	 * owner or anchorView, so both must be assigned before the listener is registered.
	 */
	class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener
	{
		PuzzlesPage owner;
		private View anchorView;

		@Override
		public void onGlobalLayout()
		{
			owner.onKeyboardVisibilityChanged(anchorView);
		}

	}



	//!-----------------------------------------------------------------------提供给外界的数据
	public void setImages(RotationImg[] rotationImages, PolygonImageInfo[] infos, StyleBean style, PolygonTemplate pTemplate, int cIndex, int wIndex, int PIndex, String colorHex, boolean isTextEdited)
	{
		// Fresh entry with chosen photos and a prepared template. Every photo path must exist;
		// otherwise a toast is shown and showMain3DPage(0) is called. The default header is the
		// first existing one of three saved files, else a drawable. Indices are stored and
		// published with isEnabled and waitingTemplate both false, so applyImageSelection uses
		// buildSelection and initWithTemplate with the given infos.
		if(rotationImages != null && rotationImages.length > 0)
		{
			for(int i = 0, len = rotationImages.length; i < len; i++)
			{
				if(rotationImages[i].path == null || !(new File(rotationImages[i].path).exists()))
				{
					Toast.makeText(this.getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.activity.showMain3DPage(0);
					return;
				}
			}
			// 查找封面主题的下标，找不到时为0
			int coverIndex = 0;
			for(int i = 0; i < Constant.categoryKeys.length; i++)
			{
				if(Constant.categoryKeys[i].equalsIgnoreCase("Cover"))
				{
					coverIndex = i;
					break;
				}
			}
			if(style.templatePreview.getTheme() == coverIndex)
			{
				titleText.setText("\u5c01\u9762");
			}
			else
			{
				titleText.setText("\u6a21\u677f");
			}
			polygonPageType = 16385;
			this.rotationImages = rotationImages;
			this.styleBean = style;
			imageCount = rotationImages.length;
			//设置默认头像
			File userHeadImg = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/pocouser.img");
			File sinaHeadImg = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/sina.img");
			File qzoneHeadImg = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/qzone.img");

			if(userHeadImg.exists())
			{
				//myself
				pTemplate.preview = userHeadImg.getPath();
			}
			else if(sinaHeadImg.exists())
			{
				//sinhead
				pTemplate.preview = sinaHeadImg.getPath();
			}
			else if(qzoneHeadImg.exists())
			{
				//qqhead
				pTemplate.preview = qzoneHeadImg.getPath();
			}
			else
			{//default
				pTemplate.preview = cn.garmevio.janeplus.R.drawable.default_user_header;
			}

			this.template = pTemplate;
			this.selectedColorIndex = cIndex;
			this.selectedWenliIndex = wIndex;
			this.bgColorIdx = PIndex;
			this.colorHex = colorHex;

			// This only raises textEdited; false leaves the current value.
			if(isTextEdited)
				textEdited = isTextEdited;
			TextTempInfo.pageIndex = cIndex;
			TextTempInfo.templateIndex = wIndex;
			TextTempInfo.categoryIndex = PIndex;
			TextTempInfo.title = this.colorHex;
			TextTempInfo.isEdited = isTextEdited;
			TextTempInfo.isEnabled = false;
			this.waitingTemplate = false;
			maskFgPath = null;
			if(style != null && style.maskFgPic != null)
			{
				String path = style.maskFgPic.get("" + this.imageCount);
				if(path == null || "".equals(path) || "none".equals(path) || path.contains("none"))
				{
					path = null;
				}
				maskFgPath = path;
			}
			applyImageSelection(polygonPageType, infos, null);

			PLog.logVerbose("startby", "setImage() --OK");
		}
		else
		{
			Toast.makeText(this.getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.activity.showMain3DPage(0);
		}
	}


	/**
	 * Re-entry with photos. style must not be null, because the title is set before any check.
	 * When coming from a draft with isEnabled set, the draft is reloaded, and then the indices
	 * from TextTempInfo override the draft's own. Otherwise style mode is entered: with isEnabled
	 * false the saved indices and hot links are reused, and with it true applyStyle starts from
	 * the style's defaults.
	 */
	public void resumeImages(RotationImg[] rotationImages, StyleBean style)
	{
		// 查找封面主题的下标，找不到时为0
		int coverIndex = 0;
		for(int i = 0; i < Constant.categoryKeys.length; i++)
		{
			if(Constant.categoryKeys[i].equalsIgnoreCase("Cover"))
			{
				coverIndex = i;
				break;
			}
		}
		if(style.templatePreview.getTheme() == coverIndex)
		{
			titleText.setText("\u5c01\u9762");
		}
		else
		{
			titleText.setText("\u6a21\u677f");
		}

		if(rotationImages != null && rotationImages.length > 0)
		{
			for(int i = 0, len = rotationImages.length; i < len; i++)
			{
				if(rotationImages[i] == null || rotationImages[i].path == null || !(new File(rotationImages[i].path).exists()))
				{
					PLog.logVerbose("startby", "infos[i].pic == null || !(new File(infos[i].pic).exists()");
					Toast.makeText(this.getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.activity.showMain3DPage(0);
					return;
				}
			}

			if(TextTempInfo.isEnabled && DraftBoxDatas.isFromDraft)//草稿恢复
			{
				loadStyle(style, DraftBoxDatas.curJsonName);
				selectedColorIndex = TextTempInfo.pageIndex;
				selectedWenliIndex = TextTempInfo.templateIndex;
				bgColorIdx = TextTempInfo.categoryIndex;
				colorHex = TextTempInfo.title;
				textEdited = TextTempInfo.isEdited;
				style.templatePreview.draft = null;
			}
			else
			{
				polygonPageType = 16385;
				this.styleBean = style;
				this.rotationImages = rotationImages;
				imageCount = rotationImages.length;
				this.waitingTemplate = true;
				PLog.logVerbose("startby", "isStart = true;");

				if(!TextTempInfo.isEnabled)
				{
					selectedColorIndex = TextTempInfo.pageIndex;
					selectedWenliIndex = TextTempInfo.templateIndex;
					bgColorIdx = TextTempInfo.categoryIndex;
					colorHex = TextTempInfo.title;
					textEdited = TextTempInfo.isEdited;
				}

				maskFgPath = null;
				if(style != null && style.maskFgPic != null)
				{
					String path = style.maskFgPic.get("" + this.imageCount);
					if(path == null || "".equals(path) || "none".equals(path) || path.contains("none"))
					{
						path = null;
					}
					maskFgPath = path;
				}

				if(!TextTempInfo.isEnabled)
				{
					applyImageSelection(polygonPageType, null, TextTempInfo.hotLinks);
				}
				else
				{
					applyImageSelection(polygonPageType, null, null);
				}
			}
		}
		else
		{
			PLog.logVerbose("startby", "infos == null || infos.length <= 0 ");
			Toast.makeText(this.getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.activity.showMain3DPage(0);
		}
	}



	public void setCallback(PuzzlesCompleted completedCallback)
	{
		this.completedCallback = completedCallback;
	}


	public void setRotationImages(RotationImg[] rotationImages)
	{
		this.rotationImages = rotationImages;
	}


	/**
	 * Selection from the style's own bgcolor. The hex is parsed as in the listeners and matched
	 * against colorValues; a match checks that button and sets both selectedColorIndex and
	 * bgColorIdx, so "ff0000" matches an entry equal to 0xffff0000. The texture is reset to button
	 * 0. TextTempInfo is overwritten with isEnabled cleared, so the next build uses
	 * buildSelection.
	 */
	private HashMap<String, Object> applyStyle(StyleBean style)
	{
		CircleButtonV2 button = null;
		HashMap<String, Object> map = null;
		String color = style.bgcolor;
		int colorInt;
		if(selectedColorIndex != -1)
		{
			button = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			button.setCheck(false);
		}

		// A null or "none" bgcolor leaves the color selection unset and colorHex unchanged.
		if(style.bgcolor != null && !"none".equals(style.bgcolor))
		{
			if(color.length() == 8)
			{
				colorInt = (int) Long.parseLong(color, 16);
			}
			else
			{
				colorInt = Integer.parseInt(color, 16) | 0xFF000000;
			}
			for(int i = 0, len = colorValues.length; i < len; i++)
			{
				if(colorInt == colorValues[i])
				{
					selectedColorIndex = i;
					bgColorIdx = i;
					break;
				}
			}
			colorHex = color;
			if(selectedColorIndex != -1)
			{
				button = colorButtons.get(selectedColorIndex);
				button.setCheck(true);
			}
		}

		if(selectedWenliIndex != -1)
		{
			button = wenliButtons.get(selectedWenliIndex);
			selectedWenliIndex = -1;
			button.setCheck(false);
		}
		selectedWenliIndex = 0;
		button = wenliButtons.get(selectedWenliIndex);
		button.setCheck(true);

		if(colorAndWenliTask != null)
		{
			colorAndWenliTask.cancel(true);
			colorAndWenliTask = null;
		}
		ColorWenliConstant.defaultColor = colorHex;
		ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(selectedWenliIndex);

		TextTempInfo.pageIndex = selectedColorIndex;
		TextTempInfo.templateIndex = selectedWenliIndex;
		TextTempInfo.categoryIndex = bgColorIdx;
		TextTempInfo.title = colorHex;
		TextTempInfo.isEdited = false;
		TextTempInfo.isEnabled = false;
		map = new HashMap<String, Object>();

		if(TextTempInfo.cardLists != null && TextTempInfo.cardLists.size() > 0)
		{
			map.put("selCardInfo", TextTempInfo.cardLists);
		}
		if(TextTempInfo.cachedData != null)
		{
			map.put("headPic", TextTempInfo.cachedData);
		}
		if(TextTempInfo.cachedName != null)
		{
			map.put("qrcodePic", TextTempInfo.cachedName);
		}

		// isSetTemple is true only on the first build after setTempleData.
		map.put("isSetTemple", dataChanged);
		dataChanged = false;
		return map;
	}


	/**
	 * Builds the page settings map from indices; fontName is parsed as the hex background color
	 * used when no preset color is chosen. For example, colorIndex 3, wenliIndex 2, temp -1 and
	 * unedited text give colorBg colorValues[3], wenli colorTable[2], effStr wenliPaths[3][1],
	 * effAlpha colorWenliValues[3][1], and fontColor the second entry of wenliColorLists[3].
	 */
	private HashMap<String, Object> buildSelection(int colorIndex, int wenliIndex, int temp, String fontName)
	{
		CircleButtonV2 button = null;
		//无文理
		int wenli = -1;
		//无颜色
		int color = 0xFF000000;
		// Defaults: no texture (-1), opaque black and no weight.
		float value = -1;
		String wenliStr = null;
		String fontColor = null;
		int bgColor;
		if(fontName != null)
		{
			if(fontName.length() == 8)
				color = (int) Long.parseLong(fontName, 16);
			else
				color = Integer.parseInt(fontName, 16) | 0xFF000000;
		}
		if(colorIndex != -1)
		{
			button = colorButtons.get(colorIndex);
			if(!button.isChecked())
				button.setCheck(true);
		}
		if(wenliIndex != -1)
		{
			button = wenliButtons.get(wenliIndex);
			if(!button.isChecked())
				button.setCheck(true);
		}

		if(wenliIndex == 0 || wenliIndex == -1)
		{
			if(colorIndex == -1)
			{
				bgColor = color;
			}
			else
			{
				bgColor = colorValues[colorIndex];
				if(!textEdited)
				{
					// A font color is derived only when the text color was not set by hand and the
					// color differs from temp, the template's own color index.
					if(colorIndex != temp)
					{
						fontColor = ColorWenliConstant.wenliColorLists[colorIndex].split(",")[0];
					}
				}
			}
		}
		else
		{
			//有文理
			if(colorIndex == -1)
			{
				wenliStr = wenliPaths[0][wenliIndex - 1];
				value = colorWenliValues[0][wenliIndex - 1];
				bgColor = color;
			}
			else
			{
				bgColor = colorValues[colorIndex];
				if(!textEdited)
				{
					if(colorIndex != temp)
					{
						fontColor = ColorWenliConstant.wenliColorLists[colorIndex].split("(,)|(\uff0c)")[wenliIndex - 1];
					}
				}
				wenliStr = wenliPaths[colorIndex][wenliIndex - 1];
				value = colorWenliValues[colorIndex][wenliIndex - 1];
			}
			wenli = colorTable[wenliIndex];
		}

		if(ApplyConstant.enabled && colorIndex < 0)
		{
			bgColor = color;
		}

		ColorWenliConstant.defaultColor = fontName;
		ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(wenliIndex);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("wenliIndex", wenli);
		map.put("colorBg", bgColor);
		map.put("effAlpha", value);
		map.put("effStr", wenliStr);
		map.put("fontColor", fontColor);
		// Card selections are passed only in style mode, with isEnabled cleared and a non-empty
		// list.
		if(this.waitingTemplate && !TextTempInfo.isEnabled && TextTempInfo.cardLists != null && TextTempInfo.cardLists.size() > 0)
		{
			map.put("selCardInfo", TextTempInfo.cardLists);
		}
		if(TextTempInfo.cachedData != null)
		{
			map.put("headPic", TextTempInfo.cachedData);
		}
		if(TextTempInfo.cachedName != null)
		{
			map.put("qrcodePic", TextTempInfo.cachedName);
		}

		return map;
	}


	/**
	 * Sets one color on every text in template, which must be set, and, for the polygon page, on
	 * the whole puzzle view. textEdited is cleared, so buildSelection may choose font colors
	 * again. stopEditing runs only for a save click.
	 */
	public void applyColorToAll(String color, boolean btnSaveClick)
	{
		if(pageType != 16387 && pageType == 16385)
		{
			((PolygonPage)currentPage).puzzlesFrame.puzzlesView.setChangeAllColor(color);
		}
		for(int i = 0; i < template.texts.size(); i++)
		{
			template.texts.get(i).fontColor = color;
			template.texts.get(i).colorChanged = true;
		}
		TextTempInfo.fontName = color;
		if(btnSaveClick)
		{
			currentPage.stopEditing();
		}
		textEdited = false;
		TextTempInfo.isEdited = textEdited;
	}


	/**
	 * Crops the bottom strip of height Constant.coverWidth + Constant.listItemSize from a capture
	 * of this view and recycles the full capture; a capture 1920 tall with a 600 strip gives rows
	 * 1320 to 1920. Null if the capture fails.
	 */
	private Bitmap captureViewBottom()
	{
		Bitmap bitmap = null;
		bitmap = Utils.captureView(this);
		if(bitmap == null)
		{
			return null;
		}
		Bitmap retVal = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - Constant.coverWidth - Constant.listItemSize, bitmap.getWidth(), Constant.coverWidth + Constant.listItemSize);
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return retVal;
	}


	/**
	 * Crops the bottom 38% of an activity capture; 1920 tall gives (int) 729.6 = 729 rows starting
	 * at 1191.
	 */
	private Bitmap captureActivityBottom()
	{
		Bitmap bitmap = null;
		bitmap = Utils.captureActivityBitmap((Activity)this.getContext());
		if(bitmap == null)
		{
			return null;
		}
		Bitmap retVal = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - (int)(bitmap.getHeight() * 0.38), bitmap.getWidth(), (int)(bitmap.getHeight() * (0.38)));
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return retVal;
	}


	/**
	 * The picker's background drawable is dropped before its bitmap is recycled. Fields are nulled
	 * after recycling, so a repeated call recycles nothing twice. Also clears the editor's size
	 * items.
	 */
	private void releaseBitmaps()
	{
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if(backgroundLayout != null)
			backgroundLayout.setBackgroundDrawable(null);
		if(backgroundBitmap2 != null && !backgroundBitmap2.isRecycled())
		{
			backgroundBitmap2.recycle();
			backgroundBitmap2 = null;
		}
		watermarkEditText.updateSizeItems((PolygonTemplate)null, (Rect)null);
	}


	/**
	 * Background composition task with positional parameters: texture resource id (-1 or 0 for
	 * none), ARGB color, mode path, weight, view width and view height. doInBackground builds the
	 * bitmaps off the UI thread, and onPostExecute hands them to currentPage on it.
	 */
	private class ColorAndWenliTask extends AsyncTask
	{
		int wenliId = -1;
		int colorBg = -1;
		float scale = 1;
		String effStr = null;
		float effAlpha = -1;

		@Override
		protected void onPostExecute(Object result)
		{
			HashMap<String, Bitmap> map = (HashMap<String, Bitmap>)result;
			applyResult(map);
		}

		/**
		 * With a texture, the resource's full width is read without decoding pixels, a copy is
		 * loaded at half the larger view side, and scale is the full width over the loaded width,
		 * for example 1024 / 512 = 2, so tiling at that scale covers the same area as the full
		 * image. The copy is blended onto a solid color canvas, and the inputs are released unless
		 * the blend returned one of them.
		 */
		protected HashMap<String, Bitmap> buildMaskBitmaps(Object... result)
		{
			wenliId = ((Integer)result[0]).intValue();
			colorBg = ((Integer)result[1]).intValue();
			effStr = (String)result[2];
			effAlpha = ((Float)result[3]).floatValue();
			//View控件大小
			int w = ((Integer)result[4]).intValue();
			int h = ((Integer)result[5]).intValue();
			XqBitmap xqBmp = null;
			Bitmap mixBmp = null;
			Bitmap maskBmp = null;
			HashMap<String, Bitmap> res = new HashMap<String, Bitmap>();

			if(wenliId != -1 && wenliId != 0)
			{
				// 获取文理资源的尺寸
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), wenliId, opts);
				int wenliWidth = opts.outWidth;
				int size = Math.max(w, h) / 2;

				// 加载文理资源的缩略图
				xqBmp = XqBitmapManager.loadResource(logTag, context, wenliId, size);
				if(xqBmp != null && xqBmp.bitmap != null)
				{
					// 缩放比例
					int xqWidth = xqBmp.bitmap.getWidth();
					int xqHeight = xqBmp.bitmap.getHeight();
					// A zero loaded or full width leaves scale at its default of 1.
					if(xqWidth != 0 && (float)wenliWidth / xqWidth != 0)
					{
						scale = (float)wenliWidth / xqWidth;
					}
					// 创建一张新的画布(单色)
					XqBitmap bkXqBmp = createFilledBitmap(colorBg, xqWidth, xqHeight);

					// 将文理背景和画布混合
					mixBmp = MakeMixAndEffect.blendBitmaps(bkXqBmp.bitmap, xqBmp.bitmap, 0, effStr, effAlpha);

					// 回收资源
					if(xqBmp != null && xqBmp.bitmap != null && !xqBmp.bitmap.isRecycled() && mixBmp != null && !mixBmp.equals(xqBmp.bitmap))
					{
						XqBitmapManager.release(xqBmp, true);
					}
					else
					{
						XqBitmapManager.release(xqBmp, false);
					}

					if(bkXqBmp != null && bkXqBmp.bitmap != null && !bkXqBmp.bitmap.isRecycled() && mixBmp != null && !mixBmp.equals(bkXqBmp.bitmap))
					{
						XqBitmapManager.release(bkXqBmp);
					}
					else
					{
						XqBitmapManager.release(bkXqBmp, false);
					}
				}
				// With a texture, mixBmp is returned along with the mask; without one, only the
				// mask is returned.
				maskBmp = buildPuzzleBitmap(maskFgPath, colorBg, mixBmp, scale, w, h);
				res.put("mixBmp", mixBmp);
				res.put("maskBmp", maskBmp);
			}
			else
			{
				maskBmp = buildPuzzleBitmap(maskFgPath, colorBg, null, scale, w, h);
				res.put("maskBmp", maskBmp);
			}
			return res;
		}

		/**
		 * Runs on the UI thread. maskBmp may be null when no mask was loaded, and currentPage must
		 * still be set; onClose cancels the task before it clears currentPage.
		 */
		protected void applyResult(HashMap<String, Bitmap> result)
		{
			Bitmap bmp = (Bitmap)result.get("mixBmp");
			Bitmap mask = (Bitmap)result.get("maskBmp");
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 0 表示无文理，按 -1 传出
			if(wenliId == 0)
			{
				wenliId = -1;
			}
			map.put("wenliIndex", wenliId);
			map.put("colorBg", colorBg);
			map.put("effAlpha", effAlpha);
			map.put("effStr", effStr);
			currentPage.setTemplateData(map, bmp, scale, mask);
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object[] result)
		{
			return buildMaskBitmaps(result);
		}

	}
}
