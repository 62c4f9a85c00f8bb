package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Editing page hosting the puzzle content, the link editor, the watermark input overlay and the
 * colour/texture panel. It is driven through IPage. initData must run before initViews, because
 * initViews reads defaultMode and colorPagerAdapter. Every listener field must also be assigned
 * before initViews, since each setter captures the field's value at that moment.
 */
public class PuzzlesPage extends FrameLayout implements IPage {
	public static int defaultMode = 0;
	public static int currentMode = 0;
	public static int polygonPageType = 16385;

	private int pageType;
	private int bottomBarMargin;
	private int bottomBarOffset;

	private PolygonTemplate template;

	private Context context;

	public boolean busy;

	private String logTag = getClass().getName();

	private final int defaultWidth;
	private int frameWidth;
	private int frameHeight;

	private Runnable pendingRunnable;

	private RelativeLayout topBar;
	private ImageViewX backButton;
	private TextView titleText;
	private ImageViewX confirmButton;
	private ImageViewX cancelButton;

	private FrameLayout contentFrame;
	private BasePage currentPage;

	private boolean isPaused;

	private ArrayList<View> pageViews;
	private FrameLayout backgroundPanel;
	private LinearLayout backgroundLayout;
	private LinearLayout collapseBar;
	private ImageView collapseArrow;
	private ImageView firstDot;
	private ImageView secondDot;
	private LinearLayout colorLayout;
	private LinearLayout firstColorRow;
	private LinearLayout borderLayout;
	private LinearLayout sizeLayout;
	private LinearLayout rotateLayout;
	private LinearLayout flipLayout;
	private LinearLayout secondPageSecondRow;
	private LinearLayout secondPageThirdRow;

	private ElasticHorizontalScrollView colorScrollView;
	private ArrayList<CircleButtonV2> wenliButtons;
	private ArrayList<CircleButtonV2> colorButtons;
	private CircleButtonV2 colorButton;

	private float[][] colorWenliValues;
	private String[][] wenliPaths;


	private boolean bottomBarVisible;
	private RelativeLayout bottomPanel;
	private LinearLayout inputContainer;
	private ImageView editIcon;
	private EditTextWithDel linkEditText;
	private LinearLayout confirmLayout;
	private ImageView linkConfirmButton;
	private boolean linkEditing;

	private ColorViewPage colorViewPage;
	private ColorViewPagerAdapter colorPagerAdapter;
	private ColorAndWenliTask colorTask;
	private Handler handler;
	private Handler mainHandler;
	SoftKeyboardStateWatcher keyboardWatcher;

	private RelativeLayout inputOverlay;
	private WatermatkEditText watermarkEditText;
	private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener;
	private TextWatcher linkTextWatcher;
	private CircleButtonV2.OnCkickInterface wenliClickListener;
	private CircleButtonV2.OnCkickInterface colorClickListener;
	WatermatkEditText.OnInputListener inputListener;

    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener;
	private View.OnClickListener clickListener;
	public DragScaleView.onDragScaleViewClick dragClickListener;
	Calendar calendar;

	/**
	 * instantiateItem returns the page view itself, which is why isViewFromObject compares by
	 * identity. Pages come from pageViews, which must be filled before the adapter is attached.
	 */
	private class ColorViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The default result keeps existing pages in place. Changing pageViews later needs
		 * notifyDataSetChanged and will not rebuild pages already shown.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}


	/**
	 * Back handling. Each open layer is closed in a fixed priority and the method returns true:
	 * colour panel, effect menu, watermark overlay, link editor. Only when none is open is the
	 * template state copied into TextTempInfo, and then the method returns false.
	 */
	@Override
	public boolean clearState() {
		boolean temp = false;
		TongJi.godPolicy.trackClick(R.string.编辑页_编辑封面_内页_返回, context);
		// This is reset on every back press, including the ones consumed by closing a layer.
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

						// The release is posted rather than called directly, so it runs after this
						// animation callback has returned and the panel is already gone.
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
			watermarkEditText.releaseResources();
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
				String defaltText = template.texts.get(i).defaultText;
				String fontName = template.texts.get(i).fontName;
				String text = template.texts.get(i).text;
				String fontColor = template.texts.get(i).fontColor;
				String fontPath = template.texts.get(i).fontPath;
				float fontSize = template.texts.get(i).fontSize;
				boolean italic = template.texts.get(i).italic;
				MemoryTextInfo textInfo = new MemoryTextInfo();
				textInfo.fontName = fontName;
				textInfo.text = text;
				textInfo.textColor = fontColor;
				textInfo.fontPath = fontPath;
				textInfo.textSize = fontSize;
				textInfo.italic = italic;
				Boolean isTemp = template.texts.get(i).isTemp;
				// fontName is checked for null before the equals calls. defaltText must be
				// non-null here or equals throws. A text is kept only when it differs from its
				// default and is not empty.
				if (fontName != null && !defaltText.equals(fontName) && !fontName.equals("")) {

					// isTemp is a boxed Boolean, so a null value throws on unboxing. A temporary
					// text outside draft mode is stored as the nickname instead of going into
					// memoryTexts.
					if (isTemp && !DraftBoxDatas.fromDraft) {
						TextTempInfo.sourcePath = fontName;

						Configure.setNickName(TextTempInfo.sourcePath);
						Configure.saveConfig(getContext());
					} else {
						TextTempInfo.memoryTexts.add(textInfo);
					}
				}

			}
			TextTempInfo.hotLinks.clear();
			List<HotLinkInfo> tempHotLinks = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
			if(tempHotLinks != null)
			{
				for (int i=0; i<tempHotLinks.size(); i++) {
					HotLinkInfo info = tempHotLinks.get(i);
					if(info != null)
					{
						// Fields are copied into a new object so the saved list does not share
						// instances with the frame. Null entries are skipped.
						HotLinkInfo copyInfo = new HotLinkInfo();
						copyInfo.link = info.link;
						copyInfo.area = info.area;
						copyInfo.index = info.index;
						TextTempInfo.hotLinks.add(copyInfo);
					}
				}
			}
			if(template.cards != null && template.cards.size() > 0)
			{
				ArrayList<List<CardInfo>> cardLists = new ArrayList<>();
				for(int i = 0; i < template.cards.size(); i++)
				{
					PolygonCardData card = template.cards.get(i);
					// This is overwritten on every pass, so the last card's textSize is the one
					// kept.
					TextTempInfo.textSize = card.textSize;
					cardLists.add(card.cardInfos);
				}
				if(cardLists != null && cardLists.size() > 0)
				{
					TextTempInfo.cardLists = cardLists;
				}
			}
			// Cleared so that a second back press does not save the same template again.
			template = null;
		}
		return temp;
	}

	@Override public boolean onStop() {
		return false;
	}

	/**
	 * Pairs with initButtonRes: the keyboard listener is removed here and added back there. The
	 * two calls must stay balanced so the listener is registered at most once.
	 */
	@Override
	public boolean reset() {
		isPaused = true;
		keyboardWatcher.removeListener(keyboardListener);
		return false;
	}

	@Override public boolean onStart() {
		return false;
	}

	@Override public boolean stopEditing() {
		return false;
	}

	/**
	 * Clears the paused flag and reposts any runnable held while paused. The repost needs both
	 * pendingRunnable and handler to be non-null.
	 */
	@Override
	public boolean initButtonRes() {
		isPaused = false;

		if (pendingRunnable != null && handler != null) {
			handler.post(pendingRunnable);
		}
		keyboardWatcher.addListener(keyboardListener);
		return false;
	}

	@Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onClose() {
		ThirdStatistics.endPage(getContext(), "编辑作品界面");
		keyboardWatcher.removeListener(keyboardListener);
		watermarkEditText.releaseResources();
		setBackgroundDrawable(null);
		if (contentFrame != null) {
			contentFrame.removeAllViews();
		}
		// The colour task is cancelled before releaseBitmaps so it cannot keep working on bitmaps
		// that are being freed.
		if (colorTask != null) {
			colorTask.cancel(true);
			colorTask = null;
		}
		if (currentPage != null) {
			currentPage.isReady();
		}
		releaseBitmaps();
		currentPage = null;

		// logTag is this class's name, so this clears the bitmap group keyed by that name.
		XqBitmapManager.clearGroup(logTag, true);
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
		ShareData.initScreenInfo((Activity) getContext());
		colorPagerAdapter = new ColorViewPagerAdapter();
		// Top bar height, 50 dp. The field is static, so every instance shares the last value set.
		// initViews uses it both as the bar height and as the content frame's top margin.
		defaultMode = Utils.dpToPx(50);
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
		backButtonParams.leftMargin = ShareData.getRealPixel(10);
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
		confirmParams.rightMargin = ShareData.getRealPixel(10);
		confirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
		confirmButton = new ImageViewX(getContext());
		confirmButton.setImageResource(R.drawable.music_list_ok);
		// The ids 102 and 103 let the shared clickListener tell confirm from cancel. Both buttons
		// sit in the same right-aligned spot, and cancel starts hidden.
		confirmButton.setId(102);
		confirmButton.setLayoutParams(confirmParams);
		confirmButton.setOnClickListener(clickListener);
		topBar.addView(confirmButton);
		//取消按钮
		cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelParams.rightMargin = ShareData.getRealPixel(10);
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
		// Content fills the screen below the top bar. For example, a 1920 px screen at density 3
		// gives 1920 - 150 = 1770 px.
		LayoutParams contentParams = new LayoutParams(ShareData.screenWidth, ShareData.screenHeight - defaultMode);
		contentParams.gravity = Gravity.LEFT | Gravity.TOP;
		contentParams.topMargin = defaultMode;
		contentFrame.setLayoutParams(contentParams);
		this.addView(contentFrame);
		FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// inputOverlay, bottomPanel and backgroundPanel are full-screen, start hidden and carry
		// clickListener, so taps outside their content reach that listener. Children added later
		// draw on top, so backgroundPanel is the topmost.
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
		bottomPanel = new RelativeLayout(getContext());
		bottomPanel.setVisibility(GONE);
		bottomPanel.setOnClickListener(clickListener);
		this.addView(bottomPanel,editParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// bottomBarMargin and bottomBarOffset are read once here, so they must hold their final
		// values before initViews runs.
		layoutParams.bottomMargin = bottomBarMargin + bottomBarOffset + 1;
		inputContainer = new LinearLayout(getContext());
		inputContainer.setBackgroundResource(R.drawable.hot_link_edit);
		inputContainer.setOnClickListener(clickListener);
		bottomPanel.addView(inputContainer,layoutParams);
		LinearLayout.LayoutParams pEditlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With weight 1, confirmLayout takes the width left over after the fixed 57 dp done
		// column, which has weight 0.
		pEditlParams.weight = 1;
		pEditlParams.leftMargin = Utils.dpToPx(11);
		confirmLayout = new LinearLayout(getContext());
		confirmLayout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(Utils.dpToPx(4));
		bg.setColor(0xfff4f3f3);
		confirmLayout.setBackgroundDrawable(bg);
		inputContainer.addView(confirmLayout,pEditlParams);

		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		fillParams.gravity = Gravity.CENTER_VERTICAL;
		fillParams.leftMargin = Utils.scalePx(25);
		editIcon = new ImageView(getContext());
		editIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		editIcon.setImageResource(R.drawable.hot_link_url_icon);
		confirmLayout.addView(editIcon,fillParams);

		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextParams.gravity = Gravity.CENTER_VERTICAL;
		linkEditText = new EditTextWithDel(getContext(),-1, R.drawable.title_edit_del);
		linkEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// A transparent background lets the rounded grey fill of confirmLayout show around the
		// text.
		linkEditText.setBackgroundColor(0);
		linkEditText.setPadding(Utils.scalePx(25),0,Utils.scalePx(25),0);
		linkEditText.setTextSize(15);
		linkEditText.setMinHeight(Utils.dpToPx(31));
		linkEditText.setHint("给热区添加链接");
		linkEditText.setHintTextColor(0x80000000);
		linkEditText.addTextChangedListener(linkTextWatcher);
		linkEditText.setCursorDrawable(R.drawable.color_cursor);
		linkEditText.setButtonCallback(new EditTextWithDel.buttonCallback() {
			@Override
			public void onAction() {
				TongJi.godPolicy.trackClick(R.string.编辑页_添加链接_添加链接_清空链接, context);
			}
		});
		confirmLayout.addView(linkEditText,editTextParams);
		LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams
				(Utils.dpToPx(57),RelativeLayout.LayoutParams.MATCH_PARENT);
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
		collapseArrow = new ImageView(getContext());
		topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		collapseArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		collapseArrow.setImageResource(R.drawable.exit_back_down);
		collapseBar.addView(collapseArrow,topLp);

		backgroundImage = new ImageView(getContext());
		topLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		backgroundImage.setImageResource(R.drawable.choose_bg_color_center);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundLayout.addView(backgroundImage,topLp);
		colorLayout = new LinearLayout(getContext());
		colorLayout.setOrientation(LinearLayout.VERTICAL);
		// This empty listener consumes taps that fall between buttons, so they stop here instead
		// of reaching backgroundPanel's clickListener. rotateLayout does the same.
		colorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout.LayoutParams colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		firstColorRow = new LinearLayout(getContext());
		colorLayout.addView(firstColorRow,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		borderLayout = new LinearLayout(getContext());
		colorLayout.addView(borderLayout,colorLp);
		colorLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorLp.gravity = Gravity.CENTER_HORIZONTAL;
		sizeLayout = new LinearLayout(getContext());
		colorLayout.addView(sizeLayout,colorLp);
		// Each button is one seventh of the screen width, so a six-button row uses 6/7 of it. On a
		// 1080 px screen, 1080 / 7 = 154 px.
		FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
		colorButtons = new ArrayList<CircleButtonV2>();

		// The first page holds colour indices 0 to 16 in rows of 6, 5 and 6. colorImageIds and
		// colorImageHoverIds need at least 17 entries or this loop throws.
		for (int i = 0; i < 17; i++) {
			colorButton = new CircleButtonV2(getContext(),ColorWenliConstant.colorImageIds[i],ColorWenliConstant.colorImageHoverIds[i]);
			// The view id is the index into the ColorWenliConstant arrays, so click handlers can
			// map a button back to its colour.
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
		buttonLp = new FrameLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);

		// The second page holds indices 17 to 33 in rows of 6, 5 and 6. Entries from 34 onward are
		// still created and added to colorButtons, but they are placed in no row.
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

		// pageViews must already be a list at this point. The order added here is the page order,
		// and the dot logic assumes colour first.
		pageViews.add(colorLayout);
		pageViews.add(rotateLayout);

		LinearLayout.LayoutParams colorViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.getScreenWidth() / 7 * 3);
		colorViewPage = new ColorViewPage(getContext());
		colorViewPage.setChangeViewCallback(new ColorViewPage.ChangeViewCallback() {
			@Override
			public void onDirectionChanged(boolean toRight, boolean alphaOnly) {
			}

			@Override
			public void onPageChanged(int index) {
				// Only two pages exist, so any index other than 0 lights the second dot.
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
		colorViewPage.setAdapter(colorPagerAdapter);
		colorViewPage.setCurrentItem(0, false);
		backgroundLayout.addView(colorViewPage,colorViewLayout);
		LinearLayout.LayoutParams linLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linLayout.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout dots = new LinearLayout(getContext());
		dots.setOrientation(LinearLayout.HORIZONTAL);
		backgroundLayout.addView(dots,linLayout);

		LinearLayout.LayoutParams liLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		liLp.rightMargin = Utils.dpToPx(5);
		liLp.leftMargin = Utils.dpToPx(5);
		liLp.bottomMargin = Utils.dpToPx(5);
		firstDot = new ImageView(getContext());
		firstDot.setImageResource(R.drawable.main_dot_do);
		dots.addView(firstDot,liLp);
		liLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		liLp.bottomMargin = Utils.dpToPx(5);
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

		for (int i = 0; i < ColorWenliConstant.wenliImageIds.length; i++) {
			linearLp = new LinearLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);

			CircleButtonV2 button2 = new CircleButtonV2(getContext(),ColorWenliConstant.wenliImageIds[i],ColorWenliConstant.wenliHoverImageIds[i]);
			// As with colours, the id is the index into the wenli arrays used by
			// wenliClickListener.
			button2.setId(i);
			wenliButtons.add(button2);

			// A half-button margin at both ends lets the first and last textures scroll clear of
			// the edge, 77 px on a 1080 px screen. With a single texture only the left margin is
			// applied, because the checks are else-if.
			if (i == 0) {
				linearLp.leftMargin = Utils.getScreenWidth() / 7 / 2;
			} else if (i == ColorWenliConstant.wenliImageIds.length - 1) {
				linearLp.rightMargin = Utils.getScreenWidth() / 7 / 2;
			}

			button2.setOnclickInterface(wenliClickListener);
			mLinearLayout.addView(button2,linearLp);
		}
	}
}
