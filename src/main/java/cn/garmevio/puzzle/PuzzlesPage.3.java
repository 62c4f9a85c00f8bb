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
import cn.garmevio.janeplus.R;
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

public class PuzzlesPage extends FrameLayout implements IPage
{
	public static int defaultMode = 0;
	/**
	 * currentMode copies defaultMode once, at class initialization; later changes to defaultMode
	 * do not carry over.
	 */
	public static int currentMode = defaultMode;

	// ===== 页面枚举定义 =====
	// 拼图版本枚举
	public static int polygonPageType = 0x4001;

	private PolygonTemplate template;
	private FrameLayout backgroundPanel;
	private ArrayList<CircleButtonV2> colorButtons;
	private LinearLayout collapseBar;
	private LinearLayout backgroundLayout;
	private LinearLayout optionsLayout;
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
	private ImageViewX rightButton;
	private FrameLayout contentFrame;
	private BasePage currentPage;
	private RotationImg[] rotationImages;
	private RelativeLayout inputOverlay;
	private WatermatkEditText watermarkEditText;

	private String logTag = getClass().getName();
	private final int outputSize = 1024;
	private Context context;
	private int maxOutputSize = 2048;
	private int previewSize = 768;
	private int requestCode = 1795;
	private boolean isEditing = false;
	private int currentIndex = -2;
	public boolean busy = false;
	/**
	 * -1 means no color is selected and the hex colorHex is used as the base color.
	 */
	private int selectedColorIndex = -1;
	/**
	 * -1 means no texture button has been selected yet.
	 */
	private int selectedWenliIndex = -1;
	private int[] colorValues = ColorWenliConstant.colorValues;
	private int[] colorTable = ColorWenliConstant.colorTable;
	private Bitmap backgroundBitmap = null;
	private Bitmap backgroundBitmap2 = null;
	private int pageType = -1;
	private boolean isFirstRun = true;
	private ProgressDialog loadingDialog = null;
	private boolean dirtyFlag = false;
	private int bottomBarMargin = Constant.bottomBarMargin;
	private int bottomBarOffset = Constant.bottomBarOffset;
	SoftKeyboardStateWatcher keyboardWatcher = null;
	private ArrayList<View> pageViews = new ArrayList<>();
	private Handler handler = new Handler();
	private boolean isPaused = false;

	private PolygonPage.OnOpenH5AddPageListener h5AddPageListener = new PolygonPage.OnOpenH5AddPageListener() {
		@Override
		public void onOpenH5AddPage() {
			// While paused, opening page 6 is deferred. Only one pending action is kept, and a
			// later request replaces it.
			if (!PuzzlesPage.this.isPaused) {
				MainActivity.instance.openPage(6);
			} else {
				// 页面暂停时延后打开
				PuzzlesPage.this.pendingRunnable = new Runnable() {
					@Override
					public void run() {
						MainActivity.instance.openPage(6);
					}
				};
			}
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	private int bottomOffset = 0;
	private boolean keyboardVisible = false;

	private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
		@Override
		public void onSoftKeyboardOpened(int bottomMargin) {
			// Only an opening taller than 500 px while a link is being edited moves the link
			// input. Every other opening goes to the watermark editor instead.
			if (bottomMargin > 500 && PuzzlesPage.this.linkEditing) {
				// 链接输入框跟随软键盘上移
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) PuzzlesPage.this.inputContainer.getLayoutParams();
				layoutParams.bottomMargin = bottomMargin;
				PuzzlesPage.this.inputContainer.setLayoutParams(layoutParams);
				// The input is raised at once. Shifting the puzzle frame waits 100 ms, and the
				// distance is computed from the container height plus the keyboard margin.
				PuzzlesPage.this.postDelayed(new MoveBottomRunnable(PuzzlesPage.this.inputContainer.getHeight() + bottomMargin),
						100L);
			} else {
				PuzzlesPage.this.watermarkEditText.setListFrameHeight(bottomMargin - Constant.bottomBarMargin);
				PuzzlesPage.this.watermarkEditText.setTextVisible(View.VISIBLE);
				PuzzlesPage.this.watermarkEditText.setInputVisible(View.GONE);
			}
		}

		@Override
		public void onSoftKeyboardHeightChanged(int height) {
		}

		@Override
		public void onSoftKeyboardClosed() {
			// Closing the keyboard ends link editing: the frame translation is undone, the panel
			// hidden and the flag cleared. The cast assumes currentPage is a PolygonPage whenever
			// linkEditing is true.
			if (PuzzlesPage.this.linkEditing) {
				((PolygonPage) PuzzlesPage.this.currentPage).puzzlesFrame.setTranslationY(0.0F);
				if (PuzzlesPage.this.bottomPanel.getVisibility() != View.GONE) {
					PuzzlesPage.this.bottomPanel.setVisibility(View.GONE);
				}
				PuzzlesPage.this.linkEditing = false;
			} else {
				PuzzlesPage.this.watermarkEditText.setListFrameHeight(Constant.bottomBarOffset);
				PuzzlesPage.this.watermarkEditText.setTextVisible(View.GONE);
				PuzzlesPage.this.watermarkEditText.setInputVisible(View.VISIBLE);
			}
		}
	};

	private TextWatcher linkTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (PuzzlesPage.this.linkIndex != -1 && PuzzlesPage.this.currentPage != null
					&& PuzzlesPage.this.currentPage.getmHotLinkEditView() != null) {
				HotLinkEditView editView = PuzzlesPage.this.currentPage.getmHotLinkEditView();
				// linkIndex is bounds-checked because children can be removed; a delete resets it
				// to -1.
				if (PuzzlesPage.this.linkIndex >= 0 && PuzzlesPage.this.linkIndex < editView.getChildCount()) {
					View child = editView.getChildAt(PuzzlesPage.this.linkIndex);
					if (child instanceof DragScaleView) {
						((DragScaleView) child).setText(editable.toString());
						// 记住最近一次输入的有效链接
						if (!editable.toString().equals("http://") && !editable.toString().equals("")) {
							TextTempInfo.text = editable.toString();
						}
					}
				}
			}
		}
	};

	public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener = new PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener() {
		@Override
		public void onViewTouch(View v, MotionEvent event, ViewGroup parent) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Any touch-down on the puzzle hides the handles of the selected link.
				int index = PuzzlesPage.this.linkIndex;
				if (index != -1 && parent != null && index >= 0 && index < parent.getChildCount()) {
					View child = parent.getChildAt(index);
					if (child instanceof DragScaleView) {
						((DragScaleView) child).setShowHandle(false);
					}
				}
			}
		}
	};

	public DragScaleView.onDragScaleViewClick dragClickListener = new DragScaleView.onDragScaleViewClick() {
		@Override
		public void onClick(ViewGroup parent, DragScaleView view, int index) {
			if (parent instanceof HotLinkEditView) {
				View tipView = ((HotLinkEditView) parent).getTipView();
				if (tipView != null) {
					PuzzlesPage.this.animateHide(tipView);
				}
			}
			// Any click on a link permanently turns off the hot-link tip and saves that setting.
			Configure.setShowHotTip(false);
			Configure.saveConfig(PuzzlesPage.this.getContext());
		}

		@Override
		public void onDeleteClick(ViewGroup parent, DragScaleView view, int index) {
			TongJi.godPolicy.trackClick(R.string.编辑页_添加链接_添加链接_删除链接, PuzzlesPage.this.context);
			if (parent != null) {
				parent.removeView(view);
			}
			// Removing a child shifts the indices of later children, so the stored index cannot be
			// kept.
			PuzzlesPage.this.linkIndex = -1;
		}

		@Override
		public void onDragEnd(ViewGroup parent, DragScaleView view, int index) {
			// The first drag end on a link only shows its handles. A later one, with handles
			// already shown and the bottom panel hidden, opens the link editor. The previously
			// selected link loses its handles.
			PuzzlesPage.this.currentPage.reset();
			int oldIndex = PuzzlesPage.this.linkIndex;
			if (oldIndex != -1 && oldIndex != index && oldIndex >= 0 && oldIndex < parent.getChildCount()) {
				View child = parent.getChildAt(oldIndex);
				if (child instanceof DragScaleView) {
					((DragScaleView) child).setShowHandle(false);
				}
			}
			PuzzlesPage.this.linkIndex = index;
			if (view.isShowHandle()) {
				if (PuzzlesPage.this.bottomPanel.getVisibility() == View.GONE) {
					PuzzlesPage.this.linkEditing = true;
					String text = view.getText();
					if (text != null && !text.equals("")) {
						if (text != null) {
							if (text.contains("http://")) {
								PuzzlesPage.this.linkEditText.setText(text);
							} else {
								PuzzlesPage.this.linkEditText.setText("http://" + text);
							}
						}
					} else {
						PuzzlesPage.this.linkEditText.setText("http://");
						// An empty link falls back to the last remembered link, if there is one.
						if (TextTempInfo.text != null && !TextTempInfo.text.equals("")) {
							if (TextTempInfo.text.contains("http://")) {
								PuzzlesPage.this.linkEditText.setText(TextTempInfo.text);
							} else {
								PuzzlesPage.this.linkEditText.setText("http://" + TextTempInfo.text);
							}
						}
					}
					// The caret goes to the end so typing continues after the prefix.
					PuzzlesPage.this.linkEditText.setSelection(PuzzlesPage.this.linkEditText.getText().length());
					PuzzlesPage.this.linkEditText.setFocusable(true);
					PuzzlesPage.this.linkEditText.setFocusableInTouchMode(true);
					PuzzlesPage.this.linkEditText.requestFocus();

					PuzzlesPage.this.linkEditText.setVisibility(View.VISIBLE);
					PuzzlesPage.this.bottomPanel.setVisibility(View.VISIBLE);
					PuzzlesPage.this.showKeyboard();
				}
			} else {
				view.setShowHandle(true);
			}
		}
	};

	/**
	 * True only while the link input is open; it decides how keyboard open and close events are
	 * handled.
	 */
	private boolean linkEditing = false;

	// ===== 纹理按钮点击监听器 =====
	private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
		@Override
		public void onClick(View v, boolean isColorButton) {
			// Despite its name, this listener handles texture buttons: it sets selectedWenliIndex
			// and unchecks entries of wenliButtons.
			if (!(v instanceof CircleButtonV2)) return;

			CircleButtonV2 clickedBtn = (CircleButtonV2) v;
			int btnId = clickedBtn.getId();
			String colorHex = PuzzlesPage.this.colorHex;

			// 如果按钮已选中, 跳过处理
			if (!clickedBtn.isChecked()) {
				clickedBtn.setCheck(true);

				// ===== 处理纹理按钮 (0 和 -1 表示无纹理) =====
				if (btnId != 0 && btnId != -1) {
					int tableIndex;
					int baseColor;
					String filePath;
					float colorWenliValue;

					// ----- 情况1: 当前无颜色选中 (使用默认颜色) -----
					if (PuzzlesPage.this.selectedColorIndex == -1) {
						// 8位=带alpha, 6位=补不透明alpha
						baseColor = PuzzlesPage.this.colorHex.length() == 8 ? Integer.parseInt(PuzzlesPage.this.colorHex, 16)
								: 0xff000000 | Integer.parseInt(PuzzlesPage.this.colorHex, 16);
						tableIndex = PuzzlesPage.this.colorTable[btnId];
						// Texture button ids start at 1, because 0 and -1 mean no texture, so path
						// and value arrays use btnId - 1. colorTable is indexed by btnId itself,
						// and row 0 serves the default color.
						filePath = PuzzlesPage.this.wenliPaths[0][btnId - 1];
						colorWenliValue = PuzzlesPage.this.colorWenliValues[0][btnId - 1];
					}
					// ----- 情况2: 选中了某个颜色 -----
					else {
						baseColor = PuzzlesPage.this.colorValues[PuzzlesPage.this.selectedColorIndex];
						colorHex = ColorWenliConstant.colorHexes[PuzzlesPage.this.selectedColorIndex];
						tableIndex = PuzzlesPage.this.colorTable[btnId];
						String texturePipe = ColorWenliConstant.wenliColorLists[PuzzlesPage.this.selectedColorIndex].split(",")[btnId - 1];
						PuzzlesPage.this.applyColorToAll(texturePipe, false);
						filePath = PuzzlesPage.this.wenliPaths[PuzzlesPage.this.selectedColorIndex][btnId - 1];
						colorWenliValue = PuzzlesPage.this.colorWenliValues[PuzzlesPage.this.selectedColorIndex][btnId - 1];
					}

					// ===== 启动异步任务处理纹理 =====
					if (PuzzlesPage.this.colorTask != null) {
						PuzzlesPage.this.colorTask.cancel(true);
						PuzzlesPage.this.colorTask = null;
					}
					PuzzlesPage.this.colorTask = new ColorAndWenliTask();

					// The task is never null right after construction. The check that matters is
					// currentPage, which supplies the view width and height.
					if (PuzzlesPage.this.colorTask != null && PuzzlesPage.this.currentPage != null) {
						PuzzlesPage.this.colorTask.execute(
								Integer.valueOf(tableIndex),
								Integer.valueOf(baseColor),
								filePath,
								Float.valueOf(colorWenliValue),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIWidth()),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIHeight())
						);
					}
				}
				// ===== 处理无纹理按钮 (id == 0 或 -1) =====
				else {
					int baseColor;

					if (PuzzlesPage.this.selectedColorIndex == -1) {
						baseColor = PuzzlesPage.this.colorHex.length() == 8 ? Integer.parseInt(PuzzlesPage.this.colorHex, 16)
								: 0xff000000 | Integer.parseInt(PuzzlesPage.this.colorHex, 16);
					} else {
						baseColor = PuzzlesPage.this.colorValues[PuzzlesPage.this.selectedColorIndex];
						colorHex = ColorWenliConstant.colorHexes[PuzzlesPage.this.selectedColorIndex];
						// For the first entry the split accepts both the ASCII and the full-width
						// comma. The per-texture lookups split on the ASCII comma only.
						String texturePipe = ColorWenliConstant.wenliColorLists[PuzzlesPage.this.selectedColorIndex].split("(,)|(，)")[0];
						PuzzlesPage.this.applyColorToAll(texturePipe, false);
					}

					if (PuzzlesPage.this.colorTask != null) {
						PuzzlesPage.this.colorTask.cancel(true);
						PuzzlesPage.this.colorTask = null;
					}
					PuzzlesPage.this.colorTask = new ColorAndWenliTask();

					if (PuzzlesPage.this.colorTask != null && PuzzlesPage.this.currentPage != null) {
						PuzzlesPage.this.colorTask.execute(
								Integer.valueOf(-1),                              // -1 表示无纹理
								Integer.valueOf(baseColor),
								"",
								Float.valueOf(0.0F),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIWidth()),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIHeight())
						);
					}
				}
			}

			// ===== 保存当前选择信息到全局常量 =====
			ColorWenliConstant.defaultColor = colorHex;
			// These globals are refreshed on every tap, even when the tapped button was already
			// checked and nothing was re-rendered.
			ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(btnId);
			ColorWenliConstant.enabled = true;

			// ===== 切换选中的纹理按钮 =====
			if (PuzzlesPage.this.selectedWenliIndex != -1 && PuzzlesPage.this.selectedWenliIndex != btnId) {
				PuzzlesPage.this.wenliButtons.get(PuzzlesPage.this.selectedWenliIndex).setCheck(false);
			}
			PuzzlesPage.this.selectedWenliIndex = btnId;
			TextTempInfo.templateIndex = PuzzlesPage.this.selectedWenliIndex;
		}
	};

	// ===== 颜色按钮点击监听器 =====
	// 作用：将颜色和当前纹理组合后应用到页面
	private CircleButtonV2.OnCkickInterface wenliClickListener = new CircleButtonV2.OnCkickInterface() {
		// Despite its name, this listener handles color buttons: it sets selectedColorIndex and
		// unchecks entries of colorButtons. It combines the chosen color with whichever texture is
		// already selected.
		@Override
		public void onClick(View v, boolean isColorButton) {
			if (!(v instanceof CircleButtonV2)) return;

			CircleButtonV2 clickedBtn = (CircleButtonV2) v;
			int btnId = clickedBtn.getId();
			String colorHex = PuzzlesPage.this.colorHex;

			// An already checked button is only applied again when its id equals bgColorIdx.
			// bgColorIdx is then reset to -1, so a later click on the same checked button does
			// nothing until bgColorIdx is set again.
			if (!clickedBtn.isChecked() || btnId == PuzzlesPage.this.bgColorIdx) {
				clickedBtn.setCheck(true);
				PuzzlesPage.this.bgColorIdx = -1;

				// ----- 情况1: 当前有纹理选中,需要组合颜色和纹理 -----
				if (PuzzlesPage.this.selectedWenliIndex != 0 && PuzzlesPage.this.selectedWenliIndex != -1) {
					int colorValue;
					String textures;
					if (btnId == -1) {
						// A 6-digit hex string gets full opacity OR'd in; for example "336699"
						// becomes 0xff336699.
						colorValue = PuzzlesPage.this.colorHex.length() == 8 ? Integer.parseInt(PuzzlesPage.this.colorHex, 16)
								: 0xff000000 | Integer.parseInt(PuzzlesPage.this.colorHex, 16);
						textures = ColorWenliConstant.wenliColorLists[0];
					} else {
						colorValue = PuzzlesPage.this.colorValues[btnId];
						colorHex = ColorWenliConstant.colorHexes[btnId];
						textures = ColorWenliConstant.wenliColorLists[btnId];
					}
					String texturePipe = textures.split(",")[PuzzlesPage.this.selectedWenliIndex - 1];
					PuzzlesPage.this.applyColorToAll(texturePipe, false);
					int tableIndex = PuzzlesPage.this.colorTable[PuzzlesPage.this.selectedWenliIndex];
					// 默认颜色使用第一行纹理数据
					int row = btnId == -1 ? 0 : btnId;
					String filePath = PuzzlesPage.this.wenliPaths[row][PuzzlesPage.this.selectedWenliIndex - 1];
					float colorWenliValue = PuzzlesPage.this.colorWenliValues[row][PuzzlesPage.this.selectedWenliIndex - 1];

					// ===== 启动/取消异步任务 =====
					if (PuzzlesPage.this.colorTask != null &&
							PuzzlesPage.this.colorTask.getStatus() != AsyncTask.Status.FINISHED) {
						PuzzlesPage.this.colorTask.cancel(true);
					}
					PuzzlesPage.this.colorTask = new ColorAndWenliTask();

					if (PuzzlesPage.this.colorTask != null && PuzzlesPage.this.currentPage != null) {
						PuzzlesPage.this.colorTask.execute(
								Integer.valueOf(tableIndex),
								Integer.valueOf(colorValue),
								filePath,
								Float.valueOf(colorWenliValue),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIWidth()),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIHeight())
						);
					}
				}
				// ----- 情况2: 当前无纹理选中 -----
				else {
					int colorValue;
					if (btnId == -1) {
						colorValue = PuzzlesPage.this.colorHex.length() == 8 ? Integer.parseInt(PuzzlesPage.this.colorHex, 16)
								: 0xff000000 | Integer.parseInt(PuzzlesPage.this.colorHex, 16);
						String defaultTextures = ColorWenliConstant.wenliColorLists[0];
					} else {
						colorValue = PuzzlesPage.this.colorValues[btnId];
						colorHex = ColorWenliConstant.colorHexes[btnId];
						String firstTexture = ColorWenliConstant.wenliColorLists[btnId].split("(,)|(，)")[0];
						PuzzlesPage.this.applyColorToAll(firstTexture, false);
					}

					if (PuzzlesPage.this.colorTask != null) {
						PuzzlesPage.this.colorTask.cancel(true);
						PuzzlesPage.this.colorTask = null;
					}
					PuzzlesPage.this.colorTask = new ColorAndWenliTask();

					if (PuzzlesPage.this.colorTask != null && PuzzlesPage.this.currentPage != null) {
						PuzzlesPage.this.colorTask.execute(
								Integer.valueOf(-1),
								Integer.valueOf(colorValue),
								"",
								Float.valueOf(0.0F),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIWidth()),
								Integer.valueOf(PuzzlesPage.this.currentPage.getViewUIHeight())
						);
					}
				}
			}

			// ===== 取消之前选中的颜色按钮 =====
			if (PuzzlesPage.this.selectedColorIndex != -1 && PuzzlesPage.this.selectedColorIndex != btnId) {
				PuzzlesPage.this.colorButtons.get(PuzzlesPage.this.selectedColorIndex).setCheck(false);
			}

			// ===== 更新选中的颜色索引 =====
			PuzzlesPage.this.selectedColorIndex = btnId;

			// 保存到文本模板
			TextTempInfo.pageIndex = PuzzlesPage.this.selectedColorIndex;
			TextTempInfo.categoryIndex = PuzzlesPage.this.bgColorIdx;

			// ===== 保存当前选择信息到全局常量 =====
			ColorWenliConstant.defaultColor = colorHex;
			ColorWenliConstant.defaultWenliCode = ColorWenliConstant.getWenliCode(PuzzlesPage.this.selectedWenliIndex);
			ColorWenliConstant.enabled = true;
		}
	};

	/**
	 * Shared by both button listeners so either one can cancel the other's task.
	 */
	private ColorAndWenliTask colorTask = null;

	WatermatkEditText.OnInputListener inputListener = new WatermatkEditText.OnInputListener() {
		@Override
		public void onConfirm() {
			// All text callbacks index template.texts with currentIndex, so it must hold a valid
			// index, not its initial -2, before the input UI is used.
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

			// 16385 is polygonPageType (0x4001); only then is currentPage a PolygonPage and the
			// cast valid.
			if (pageType == 16385) {
				((PolygonPage) currentPage).animatePuzzleFrame();
			}

			watermarkEditText.setContainer2Bg(null);
			watermarkEditText.releaseResources();
			releaseBitmaps();
		}

		@Override
		public void onTextChanged(String text)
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

		@Override
		public void onSizeChanged(float fontSize) {
			template.texts.get(currentIndex).fontSize = fontSize;
			template.texts.get(currentIndex).fontSizeChanged = true;
			template.texts.get(currentIndex).needRelayout = true;
			// Only sizes strictly inside these bands are counted. For example, 46 counts as size
			// 1, while 47 or 55 count as none.
			if (fontSize > 44.0F && fontSize < 47.0F) {
				TongJi.godPolicy.trackClick(R.string.编辑页_点击字号_点击文字_点击字号1, context);
			}
			if (fontSize > 48.0F && fontSize < 51.0F) {
				TongJi.godPolicy.trackClick(R.string.编辑页_点击字号_点击文字_点击字号2, context);
			}
			if (fontSize > 51.0F && fontSize < 54.0F) {
				TongJi.godPolicy.trackClick(R.string.编辑页_点击字号_点击文字_点击字号3, context);
			}
			if (fontSize > 60.0F && fontSize < 63.0F) {
				TongJi.godPolicy.trackClick(R.string.编辑页_点击字号_点击文字_点击字号4, context);
			}
			if (fontSize > 72.0F && fontSize < 75.0F) {
				TongJi.godPolicy.trackClick(R.string.编辑页_点击字号_点击文字_点击字号5, context);
			}
			hideKeyboardDelayed();
			currentPage.stopEditing();
		}

		@Override
		public void onFontChanged(String fontName, boolean isVertical) {
			template.texts.get(currentIndex).fontName = fontName;
			template.texts.get(currentIndex).vertical = isVertical;
			template.texts.get(currentIndex).fontChanged = true;
			hideKeyboardDelayed();
			currentPage.stopEditing();
		}

		@Override
		public void onColorChanged(String color) {
			template.texts.get(currentIndex).color = color;
			template.texts.get(currentIndex).colorChanged = true;
			// Only a color change marks the text as edited for TextTempInfo.
			PuzzlesPage.this.textEdited = true;
			TextTempInfo.isEdited = textEdited;
			currentPage.stopEditing();
		}

		@Override
		public void onCancel() {
			PuzzlesPage.this.showKeyboardDelayed();
		}
	};

	/**
	 * 处理点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = 0;
			boolean isInEffect;
			boolean puzzleInitialized;
			// Effect mode and puzzle-initialized state exist only on polygon pages. Other page
			// types treat both as false.
			if (pageType == 16385) {
				isInEffect = ((PolygonPage) currentPage).isInEffectMode();
				puzzleInitialized = ((PolygonPage) currentPage).isPuzzleInitialized();
			} else {
				puzzleInitialized = false;
				isInEffect = false;
			}
			if (v == backButton)
			{
				// busy blocks back navigation until pageCallback.onDone clears it.
				if (!busy)
				{
					if (!isInEffect)
					{
						// Outside effect mode, back works only once the page is ready. Text caches
						// are dropped before the bitmaps are released.
						if (currentPage != null && currentPage.ready && currentPage.isReady()) {
							if (template != null) {
								for (; i < template.texts.size(); i++) {
									template.texts.get(i).cacheBitmap = null;
									template.texts.get(i).cacheRects.clear();
									template.texts.get(i).cacheScale = -1.0F;
								}
							}
							releaseBitmaps();
							MainActivity.instance.onBackPressed();
						}
					} else {
						MainActivity.instance.onBackPressed();
					}
				}
			} else if (v == confirmButton && !puzzleInitialized) {
				TongJi.godPolicy.trackClick(R.string.编辑页_编辑封面_内页_编辑封面_内页_点击勾完成编辑, context);
				confirmPuzzle(true);
			} else if (v != backgroundPanel && v != collapseBar) {
				if (v == inputOverlay) {
					inputOverlay.setVisibility(View.GONE);
					if (pageType == 16385)
					{
						((PolygonPage) currentPage).animatePuzzleFrame();
					}
					watermarkEditText.setContainer2Bg(null);
					watermarkEditText.releaseResources();
					releaseBitmaps();
					hideKeyboardDelayed();
				}
				// bottomPanel 是拼图页添加链接的底部面板
				else if (v == bottomPanel)
				{
					bottomPanel.setVisibility(GONE);
					hideKeyboard();
				}
				// linkConfirmButton 是添加链接的确认按钮
				else if (v == linkConfirmButton)
				{
					TongJi.godPolicy.trackClick(R.string.编辑页_添加链接_添加链接_点击勾完成编辑, context);
					TongJi.godPolicy.trackClick(R.string.编辑页_添加链接_添加链接_点击勾完成编辑, context);
					bottomPanel.setVisibility(GONE);
					hideKeyboard();
				}
			} else {
				TongJi.godPolicy.trackClick(R.string.编辑页_编辑背景_编辑背景_点击收起, context);
				collapseBackgroundPanel();
			}
		}
	};

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean hasPendingTemplate = false;

	private ThumbItem.Listener thumbListener = new ThumbItem.Listener() {
		@Override
		public void onUse(TemplatePreview templatePreview, final StyleBean style) {
			if (style != null && style.templatePreview != null) {
				ModelManageUtils.pendingPath = style.templatePreview.getFile_tracking_id();
			}
			// param[4] is only written when the page parameter array is long enough to hold it.
			Object[] param = MainActivity.instance.getPageParams(2);
			if (param != null && param.length > 4)
			{
				param[4] = style;
			}
			if (style != null && style.templatePreview != null && style.templatePreview.draft != null &&
					DraftBoxDatas.isDraftMode) {
				PLog.logVerbose(PuzzlesPage.this.logTag, "draft-->" + style.templatePreview.draft.toString());
				DraftBoxDatas.drafts.size();
				DraftBoxDatas.currentDraftId = style.templatePreview.draft.id;
				PuzzlesPage.this.loadStyle(style, DraftBoxDatas.currentDraftId);
				// The draft reference is cleared after loading, so using the same style again goes
				// through the template path.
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
				// Non-draft templates are applied 500 ms later, on the handler of the calling
				// thread.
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
	 * -1 means no link view is selected; otherwise it is a child index of the hot-link view.
	 */
	private int linkIndex = -1;

	Calendar calendar = Calendar.getInstance();
	private int dayOfMonth = calendar.get(Calendar.DATE);
	private int month = calendar.get(Calendar.MONTH) + 1;//calendar的月份是从0开始
	private int year = calendar.get(Calendar.YEAR);

	private PolygonPage.OnPolyCompleteLoadImage loadImageListener = new PolygonPage.OnPolyCompleteLoadImage() {
		@Override
		public void onComplete(PolygonTemplate template) {
			PuzzlesPage.this.template = template;
			// Text info is restored only when a template was being waited for.
			if (PuzzlesPage.this.waitingTemplate) {
				if (TextTempInfo.loaded) {
					((PolygonPage) PuzzlesPage.this.currentPage).restoreTextInfo();
				} else {
					((PolygonPage) PuzzlesPage.this.currentPage).restoreTextInfo();
				}
			}
		}
	};

	private PolygonPage.BottomBarCallback bottomBarCallback = new PolygonPage.BottomBarCallback() {
		@Override
		public void onShowBottomBar(PolygonTemplate template) {
			// The previous capture is recycled before a new one is taken, so the old bitmap is not
			// kept alive.
			if (PuzzlesPage.this.backgroundBitmap2 != null && !PuzzlesPage.this.backgroundBitmap2.isRecycled()) {
				PuzzlesPage.this.backgroundBitmap2.recycle();
				PuzzlesPage.this.backgroundBitmap2 = null;
			}
			PuzzlesPage.this.backgroundBitmap2 = PuzzlesPage.this.captureActivityBottom();
			if (PuzzlesPage.this.backgroundBitmap2 != null && !PuzzlesPage.this.backgroundBitmap2.isRecycled()) {
				PuzzlesPage.this.backgroundBitmap2 = Utils.maskBitmap(PuzzlesPage.this.backgroundBitmap2, -10194330, -2140900762);
			}
			if (PuzzlesPage.this.backgroundBitmap2 != null && !PuzzlesPage.this.backgroundBitmap2.isRecycled()) {
				PuzzlesPage.this.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(PuzzlesPage.this.backgroundBitmap2));
			} else {
				// A solid color is used when the capture or mask step yields no usable bitmap.
				PuzzlesPage.this.backgroundLayout.setBackgroundColor(-10721698);
			}
			PuzzlesPage.this.showBottomBar(template);
		}

		@Override
		public void onHideBottomBar() {
			PuzzlesPage.this.hideBottomBar();
		}
	};

	private boolean bottomBarVisible = false;

	private BasePage.Callback pageCallback = new BasePage.Callback() {
		@Override
		public void onDone(boolean done) {
			PuzzlesPage.this.busy = false;
		}
	};

	private StyleBean styleBean = null;
	private boolean dataChanged = false;
	private int bgColorIdx = -1;
	private boolean textEdited = false;
	private String maskFgPath = null;

	class MoveBottomRunnable implements Runnable
	{
		int offset = 0;

		public MoveBottomRunnable(int offset)
		{
			this.offset = offset;
		}

		@Override
		public void run()
		{
			// The computed offset is stored and applied as a negative translation, which moves the
			// frame up above the input.
			int h = getBottomOffsetForKeyboard(offset);
			bottomOffset = h;
			((PolygonPage) currentPage).puzzlesFrame.setTranslationY(-bottomOffset);
		}
	}

	public PuzzlesPage(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		ThirdStatistics.startPage(getContext(), "编辑作品界面");
		// The image loader's memory cache is cleared before this page builds its views.
		ImageLoader.getInstance().clearMemoryCache();
		context = ctx;
		this.initData();
		// Data is initialized before views, since view setup may read it.
		this.initViews();

		// The keyboard watcher is attached last, because its listener touches inputContainer and
		// watermarkEditText, which must already exist.
		keyboardWatcher = new SoftKeyboardStateWatcher(this);
		keyboardWatcher.addListener(keyboardListener);
	}
}
