/*
 * Builds, in code, a full-screen Android page that lets the user save a piece of work either to
 * the draft box or to the collection. It also shows a follow-permission toggle, a
 * save-to-draft-box prompt, a no-modify prompt and a low-storage notice. Clicks route through one
 * shared listener that hides and shows views, checks SD-card space and reports the user's choice
 * to the host through the callback. The host then drives the collection ring through
 * showUploading, setCircleProgress and either showUploadFailed or showSaveFailed, and calls
 * clearSaving when it is done. A screen wake lock is taken at construction, released in onPause
 * and onClose, and taken again in onResume.
 */
package cn.garmevio.savePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.JanePlusApplication;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.SDCardUtils;
import cn.garmevio.utils.Utils;

/**
 * A page view that holds all of its child views as fields, so the click listener and the
 * host-facing status methods can flip their visibility later.
 */
public class SaveBtnsPage extends RelativeLayout implements IPage
{
	/**
	 * Host hooks for the page: the page calls one of these, and then the host is expected to
	 * report progress or failure back through the public show methods.
	 */
	public interface SaveBtnsPageCallBack
	{
		/**
		 * Called when a draft-box save starts, either right away in auto-save mode or after the
		 * draft-box tile passes its SD-card and space checks.
		 */
		public void onSaveStart();
		/**
		 * allowFollow mirrors the follow toggle; toDraft is true only when the user answered yes
		 * to also keeping the work in the draft box.
		 */
		public void onSaveConfirm(boolean allowFollow, boolean toDraft);
	}
	/**
	 * May be null; with no callback set, a draft-box tap does nothing, and collection choices
	 * still show the spinner but report nothing.
	 */
	private cn.garmevio.savePage.SaveBtnsPage.SaveBtnsPageCallBack callback;
	
	private Context context;
	private RelativeLayout contentLayout;
	private LinearLayout saveToLayout;
	private TextView saveToLabel;
	private ImageView saveToArrow;
	//META 作品集 && 草稿箱
	private LinearLayout collectionLayout;
	private RelativeLayout collectionIconLayout;
	private ImageButton uploadButton;
	private ImageView uploadRing;
	private TextView statusText;
	private LinearLayout draftLayout;
	private RelativeLayout draftIconLayout;
	private ImageButton draftButton;
	private ImageView draftRing;
	private TextView draftLabel;
	//META 不再提示 + 信息
	private RelativeLayout collectionDialog;
	private ImageButton collectionConfirmButton;
	private ImageButton collectionCancelButton;
	private RelativeLayout checkArea;
	private RelativeLayout checkLayout;
	private ImageView checkIcon;
	//META 保存到草稿箱 信息
	private RelativeLayout draftDialog;
	private ImageButton draftYesButton;
	private ImageButton draftNoButton;
	//META 空间不足
	private RelativeLayout storageDialog;
	private ImageButton storageOkButton;
	//META 是否允许被follow opinion
	private RelativeLayout followLayout;
	private ImageView followOffIcon;
	private ImageView followOnIcon;
	/**
	 * Ring that showLoadingAnimation last set spinning; this is either draftRing or uploadRing.
	 */
	private ImageView loadingView;
	/**
	 * Page background; onClose recycles it only when recycleScreen is true, otherwise it only
	 * drops the reference.
	 */
	private Bitmap background;
	/**
	 * Set true when a save is handed to the callback and cleared by clearSaving; onBack returns
	 * it.
	 */
	private boolean saving = false;
	/**
	 * When true, the constructor starts a draft-box save immediately, without waiting for a tap.
	 */
	private boolean autoSave = false;
	private boolean uploadFailed = false;
	/**
	 * Starts true to match followOnIcon, which is shown at first, and is flipped by the two follow
	 * icons.
	 */
	private boolean allowFollow = true;
	/**
	 * Records which path reached the storage notice: true for the draft-box tile, false for the
	 * collection prompt, so the OK button knows where to return.
	 */
	private boolean draftMode = false;
	public boolean enabled = true;
	PowerManager powerManager = null;
	WakeLock wakeLock = null;
	/**
	 * Progress ring frames in display order; setCircleProgress maps a fraction onto an index into
	 * this array of 49 entries.
	 */
	private int[] progressFrames = new int[] {
			R.drawable.business_video_progress_3,
			R.drawable.business_video_progress_4,
			R.drawable.business_video_progress_5,
			R.drawable.business_video_progress_6,
			R.drawable.business_video_progress_7,
			R.drawable.business_video_progress_8,
			R.drawable.business_video_progress_9,
			R.drawable.business_video_progress_10,
			R.drawable.business_video_progress_11,
			R.drawable.business_video_progress_12,
			R.drawable.business_video_progress_13,
			R.drawable.business_video_progress_14,
			R.drawable.business_video_progress_15,
			R.drawable.business_video_progress_16,
			R.drawable.business_video_progress_17,
			R.drawable.business_video_progress_18,
			R.drawable.business_video_progress_19,
			R.drawable.business_video_progress_20,
			R.drawable.business_video_progress_21,
			R.drawable.business_video_progress_22,
			R.drawable.business_video_progress_23,
			R.drawable.business_video_progress_24,
			R.drawable.business_video_progress_25,
			R.drawable.business_video_progress_26,
			R.drawable.business_video_progress_27,
			R.drawable.business_video_progress_28,
			R.drawable.business_video_progress_29,
			R.drawable.business_video_progress_30,
			R.drawable.business_video_progress_31,
			R.drawable.business_video_progress_32,
			R.drawable.business_video_progress_33,
			R.drawable.business_video_progress_34,
			R.drawable.business_video_progress_35,
			R.drawable.business_video_progress_36,
			R.drawable.business_video_progress_37,
			R.drawable.business_video_progress_38,
			R.drawable.business_video_progress_39,
			R.drawable.business_video_progress_40,
			R.drawable.business_video_progress_41,
			R.drawable.business_video_progress_42,
			R.drawable.business_video_progress_43,
			R.drawable.business_video_progress_44,
			R.drawable.business_video_progress_45,
			R.drawable.business_video_progress_46,
			R.drawable.business_video_progress_47,
			R.drawable.business_video_progress_48,
			R.drawable.business_video_progress_49,
			R.drawable.business_video_progress_49,
			R.drawable.business_video_progress_50,
	};
	/**
	 * Tracks whether the wake lock is currently released, so acquire and release calls stay paired
	 * across pause, resume and close.
	 */
	private boolean wakeLockReleased = false;
	/**
	 * When true, onClose recycles the background bitmap, because this page owns it;
	 * setRecycleScreen can change this after construction.
	 */
	private boolean recycleScreen = true;

	/**
	 * The wake lock is taken before any view is built, and initViews must run before the auto-save
	 * branch, because that branch uses draftLayout and draftRing.
	 */
	public SaveBtnsPage(Context context, boolean autoSave, Bitmap bitmap, boolean recycleScreen, SaveBtnsPageCallBack callback)
	{
		super(context);
		acquireWakeLock();
		this.context = context; 
		this.background = bitmap;
		this.callback = callback;
		this.autoSave = autoSave;
		this.recycleScreen = recycleScreen;
		initViews();
		// Auto-save skips the choice screen: the draft tile stops taking taps, the collection tile
		// is hidden, and the draft ring starts spinning before the host is told to save.
		if (this.autoSave)
		{
			draftLayout.setOnClickListener(null);
			collectionLayout.setVisibility(View.GONE);
			showLoadingAnimation(draftLayout, draftRing);
			if (callback != null)
			{
				saving = true;
				callback.onSaveStart();
			}
		}
	}
	
	
	/**
	 * Holds the screen fully awake while the page is up; wakeLockReleased is reset so that onPause
	 * and onClose know there is a hold to release.
	 */
	private void acquireWakeLock()
	{
		powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLockReleased = false;
		wakeLock.acquire();
	}
	
	/**
	 * Lays out the whole page inside contentLayout: the heading, the two save tiles, three hidden
	 * centred prompts and the follow toggle; sizes are fractions of ShareData's screen size or
	 * scaled through Utils.getRealPixel.
	 */
	public void initViews()
	{
		// Falls back to the app's stock background when no bitmap is given or when the given one
		// is already recycled, because drawing a recycled bitmap would fail.
		if (background != null && !background.isRecycled())
		{
			this.setBackgroundDrawable(new BitmapDrawable(background));
		}
		else
		{
			this.setBackgroundResource(R.drawable.app_bg);
		}
		LayoutParams lp0 = null;
		LinearLayout.LayoutParams lp1 = null;
		contentLayout = new RelativeLayout(getContext());
		// Its branch in the listener is empty, but setting a listener makes the layer clickable,
		// so taps on blank areas are absorbed by this page.
		contentLayout.setOnClickListener(clickListener);
		lp0 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(contentLayout, lp0);
		
		//META 保存到   ~~
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.topMargin = (int) (ShareData.screenHeight * 0.2398);
		saveToLayout = new LinearLayout(getContext());
		saveToLayout.setOrientation(LinearLayout.HORIZONTAL);
		saveToLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(saveToLayout, lp0);
		
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveToLabel = new TextView(getContext());
		saveToLabel.setText("保存到");
		saveToLabel.setTextColor(getContext().getResources().getColor(android.R.color.white));
		saveToLabel.setTextSize(15);
		saveToLayout.addView(saveToLabel, lp1);
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveToArrow = new ImageView(getContext());
		lp1.leftMargin = Utils.getRealPixel(12);
		saveToArrow.setScaleType(ScaleType.CENTER_INSIDE);
		saveToArrow.setImageResource(R.drawable.type_arrow);
		saveToLayout.addView(saveToArrow, lp1);
		
		//META 草稿箱
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp0.topMargin = (int) (ShareData.screenHeight * 0.3348);
		// Centres the pair of 176-pixel rings with a 108-pixel gap between them. For example, with
		// unscaled pixels on a 720-pixel-wide screen: (720 - 352 - 108) / 2 = 130 on each side.
		lp0.leftMargin = (ShareData.screenWidth - Utils.getRealPixel(176) * 2 - Utils.getRealPixel(108)) / 2;
		draftLayout = new LinearLayout(context);
		draftLayout.setOrientation(LinearLayout.VERTICAL);
		draftLayout.setOnClickListener(clickListener);
		contentLayout.addView(draftLayout, lp0);
		
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		draftIconLayout = new RelativeLayout(context);
		draftLayout.addView(draftIconLayout, lp1);
		
		// The ring and the button sit at the centre of the same RelativeLayout, so the 72-pixel
		// button is drawn inside the 176-pixel ring.
		lp0 = new RelativeLayout.LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		draftRing = new ImageView(context);
		draftRing.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
		draftIconLayout.addView(draftRing, lp0);
		
		lp0 = new RelativeLayout.LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		draftButton = new ImageButton(context, R.drawable.save_drafts_alterview_savedrafts_but, R.drawable.save_drafts_alterview_savedrafts_but_hover);
		draftIconLayout.addView(draftButton, lp0);
		
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		lp1.topMargin = Utils.getRealPixel(23);
		draftLabel = new TextView(context);
		draftLabel.setText("草稿箱");
		draftLabel.setTextSize(14);
		draftLabel.setTextColor(Color.WHITE);
		draftLayout.addView(draftLabel, lp1);
		
		//META 作品集
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp0.topMargin = (int) (ShareData.screenHeight * 0.3348);
		// Mirrors the draft tile's left margin on the right side, so the two tiles sit
		// symmetrically about the centre.
		lp0.rightMargin = (ShareData.screenWidth - Utils.getRealPixel(176) * 2 - Utils.getRealPixel(108)) / 2;
		collectionLayout = new LinearLayout(context);
		collectionLayout.setOrientation(LinearLayout.VERTICAL);
		collectionLayout.setOnClickListener(clickListener);
		contentLayout.addView(collectionLayout, lp0);
		
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		collectionIconLayout =  new RelativeLayout(context);
		collectionLayout.addView(collectionIconLayout, lp1);
		
		lp0 = new RelativeLayout.LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		uploadRing = new ImageView(context);
		uploadRing.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
		collectionIconLayout.addView(uploadRing, lp0);
		
		lp0 = new RelativeLayout.LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		uploadButton = new ImageButton(context, R.drawable.save_upload_normal, R.drawable.save_upload_hover);
		collectionIconLayout.addView(uploadButton, lp0);
		
		lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		lp1.topMargin = Utils.getRealPixel(23);
		statusText = new TextView(context);
		statusText.setText("作品集");
		statusText.setTextSize(14);
		statusText.setTextColor(Color.WHITE);
		collectionLayout.addView(statusText, lp1);
		
		//META 提示信息1
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), (int) (ShareData.screenHeight * 0.2857));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		collectionDialog = new RelativeLayout(getContext());
		collectionDialog.setVisibility(View.GONE);
		contentLayout.addView(collectionDialog, lp0);
		
		lp0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.2122));
		RelativeLayout textLayout = new RelativeLayout(getContext());
		textLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		collectionDialog.addView(textLayout, lp0);
		
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.topMargin = (int) (ShareData.screenHeight * 0.0475);
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		{
			tv.setText("保存至作品集后,将不可再次\n进行修改，是否继续？\n作品如未完成，可保存到草稿箱。");
		}
		textLayout.addView(tv, lp0);
		
		// A transparent tap target, half the prompt wide, laid over the lower part of the text
		// band, so that taps anywhere near the checkbox row toggle it.
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), (int) (ShareData.screenHeight * 0.2122 / 2f));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.bottomMargin = (int) (ShareData.screenHeight * 0.01);
		checkArea = new RelativeLayout(getContext());
		checkArea.setOnClickListener(clickListener);
		textLayout.addView(checkArea, lp0);
		
		// checkLayout has no listener of its own; taps land on checkArea, which toggles checkIcon.
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.18), LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.bottomMargin = (int) (ShareData.screenHeight * 0.03536);
		checkLayout = new RelativeLayout(getContext());
		textLayout.addView(checkLayout, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView tempIv = new ImageView(getContext());
		tempIv.setAlpha(0.5f);
		// This id is only a layout anchor: the label below is placed RIGHT_OF 4 so that it follows
		// the empty box.
		tempIv.setId(4);
		tempIv.setBackgroundResource(R.drawable.savepage_choose1);
		checkLayout.addView(tempIv, lp0);
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The ticked image sits on top of the empty box and starts hidden; its visibility is the
		// checkbox state that the confirm and yes/no handlers read.
		checkIcon = new ImageView(getContext());
		checkIcon.setAlpha(0.5f);
		checkIcon.setVisibility(View.GONE);
		checkIcon.setBackgroundResource(R.drawable.savepage_choose2);
		checkLayout.addView(checkIcon, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.RIGHT_OF, 4);
		lp0.addRule(RelativeLayout.CENTER_VERTICAL);
		tv = new TextView(getContext());
		tv.setText("不再提示");
		tv.setTextSize(10);
		tv.setAlpha(0.5f);
		tv.setTextColor(Color.WHITE);
		checkLayout.addView(tv, lp0);
		
		// Each button row holds two half-width ImageButtons, with a TextView of the same size
		// stacked on top to give the caption; the right-hand pair is pinned with
		// ALIGN_PARENT_RIGHT.
		lp0 = new LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.07350000000000001) - Utils.getRealPixel(1));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout buttonsLayout = new RelativeLayout(getContext());
		collectionDialog.addView(buttonsLayout, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		collectionCancelButton = new ImageButton(context);
		collectionCancelButton.setOnClickListener(clickListener);
		collectionCancelButton.setImages(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
		collectionCancelButton.setMyScaleType(ScaleType.FIT_XY);
		buttonsLayout.addView(collectionCancelButton, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		tv = new TextView(context);
		tv.setText("取消");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		buttonsLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		collectionConfirmButton = new ImageButton(context);
		collectionConfirmButton.setOnClickListener(clickListener);
		collectionConfirmButton.setImages(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
		collectionConfirmButton.setMyScaleType(ScaleType.FIT_XY);
		buttonsLayout.addView(collectionConfirmButton, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv = new TextView(context);
		tv.setText("继续");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		buttonsLayout.addView(tv, lp0);
		
		//META 提示信息2
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), (int) (ShareData.screenHeight * 0.2857));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		draftDialog = new RelativeLayout(getContext());
		draftDialog.setVisibility(View.GONE);
		contentLayout.addView(draftDialog, lp0);
		
		lp0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.2122));
		textLayout = new RelativeLayout(getContext());
		textLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		draftDialog.addView(textLayout, lp0);
		
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		// Adds extra spacing of 0.01351 of the screen height and scales the line height by 0.8.
		tv.setLineSpacing((float) (ShareData.screenHeight * 0.01351), 0.8f);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		tv.setText(" 保存至作品集后，作品将不可修改。\n是否将作品同时保存至草稿箱?");
		textLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.07350000000000001) - Utils.getRealPixel(1));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsLayout = new RelativeLayout(getContext());
		draftDialog.addView(buttonsLayout, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		draftNoButton = new ImageButton(context);
		draftNoButton.setOnClickListener(clickListener);
		draftNoButton.setImages(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
		draftNoButton.setMyScaleType(ScaleType.FIT_XY);
		buttonsLayout.addView(draftNoButton, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		tv = new TextView(context);
		tv.setText("否");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		buttonsLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		draftYesButton = new ImageButton(context);
		draftYesButton.setOnClickListener(clickListener);
		draftYesButton.setImages(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
		draftYesButton.setMyScaleType(ScaleType.FIT_XY);
		buttonsLayout.addView(draftYesButton, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958 / 2f), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv = new TextView(context);
		tv.setText("是");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		buttonsLayout.addView(tv, lp0);

		//META 提示信息3
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), (int) (ShareData.screenHeight * 0.2857));
		lp0.addRule(RelativeLayout.CENTER_IN_PARENT);
		storageDialog = new RelativeLayout(getContext());
		storageDialog.setVisibility(View.GONE);
		contentLayout.addView(storageDialog, lp0);
		
		lp0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.2122));
		textLayout = new RelativeLayout(getContext());
		textLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
		storageDialog.addView(textLayout, lp0);
		
		lp0 = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6958), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.topMargin = (int) (ShareData.screenHeight * 0.028);
		tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setLineSpacing((float) (ShareData.screenHeight * 0.01351), 0.8f);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		tv.setText("您的手机内存卡不足，\n请清理内存后再保存到草稿箱!");
		textLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams(LayoutParams.FILL_PARENT, (int) (ShareData.screenHeight * 0.07350000000000001) - Utils.getRealPixel(1));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsLayout = new RelativeLayout(getContext());
		storageDialog.addView(buttonsLayout, lp0);
		
		// The storage notice has a single button, so it and its caption span the full prompt width
		// rather than half.
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		storageOkButton = new ImageButton(context);
		storageOkButton.setOnClickListener(clickListener);
		storageOkButton.setImages(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
		storageOkButton.setMyScaleType(ScaleType.FIT_XY);
		buttonsLayout.addView(storageOkButton, lp0);
		
		lp0 = new LayoutParams((int) (ShareData.screenWidth * 0.6958), LayoutParams.FILL_PARENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv = new TextView(context);
		tv.setText("确定");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		buttonsLayout.addView(tv, lp0);

		//META 是否允许被follow
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (ShareData.screenHeight * 0.06194));
		lp0.topMargin = (int) (ShareData.screenHeight * 0.6344);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		followLayout = new RelativeLayout(getContext());
		contentLayout.addView(followLayout, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv = new TextView(getContext());
		tv.setId(101);
		tv.setText("允许被follow");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		followLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The hint line goes below the title (id 101), and the switch icons go to the right of the
		// hint (id 102).
		lp0.addRule(RelativeLayout.BELOW, 101);
		lp0.topMargin = Utils.getRealPixel(5);
		tv = new TextView(getContext());
		tv.setId(102);
		tv.setText("允许作品当作模版，被其他用户使用");
		tv.setTextColor(0x99FFFFFF);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		followLayout.addView(tv, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.CENTER_VERTICAL);
		lp0.addRule(RelativeLayout.RIGHT_OF, 102);
		lp0.bottomMargin = Utils.getRealPixel(33);
		lp0.leftMargin = Utils.getRealPixel(28);
		// Off and on icons share the same position, and the listener keeps exactly one of them
		// visible; on is shown at start, matching allowFollow = true.
		followOffIcon = new ImageView(getContext());
		followOffIcon.setVisibility(View.GONE);
		followOffIcon.setOnClickListener(clickListener);
		followOffIcon.setImageResource(R.drawable.close_apply_icon);
		followLayout.addView(followOffIcon, lp0);
		
		lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.CENTER_VERTICAL);
		lp0.addRule(RelativeLayout.RIGHT_OF, 102);
		lp0.bottomMargin = Utils.getRealPixel(33);
		lp0.leftMargin = Utils.getRealPixel(28);
		followOnIcon = new ImageView(getContext());
		followOnIcon.setOnClickListener(clickListener);
		followOnIcon.setVisibility(View.VISIBLE);
		followOnIcon.setImageResource(R.drawable.open_apply_icon);
		followLayout.addView(followOnIcon, lp0);
	}
	
	/**
	 * Hides or shows the heading, both tiles and the follow row together, so that a prompt or
	 * notice can own the screen; the prompts themselves are toggled separately.
	 */
	private void setControlsHidden(boolean hidden)
	{
		if (hidden)
		{
			saveToLayout.setVisibility(View.GONE);
			draftLayout.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
		}
		else
		{
			saveToLayout.setVisibility(View.VISIBLE);
			draftLayout.setVisibility(View.VISIBLE);
			collectionLayout.setVisibility(View.VISIBLE);
			followLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dispatches on the identity of the clicked view. Views that are detached from this listener,
	 * such as a tile during a save, stop reaching their branch.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View view)
		{
			// A collection tap never saves straight away; it first asks whether to also keep a
			// copy in the draft box, and saving starts from draftYesButton or draftNoButton.
			if (view == collectionLayout)
			{
				setControlsHidden(true);
				draftDialog.setVisibility(View.VISIBLE);
			}
			else if (view == draftLayout)
			{
				// Without a callback, a draft-box tap is ignored completely, and the controls stay
				// visible.
				if (callback != null)
				{
					setControlsHidden(true);
					if(SDCardUtils.isAvailable())
					{
						// Set before the space check, so that if the storage notice appears, its
						// OK button returns to the main controls rather than to the draft prompt.
						draftMode = true;
						// Constant.limit is the minimum free SD-card space, compared in the units
						// that FileUtils.getSdCardAvailableSize returns.
						if(FileUtils.getSdCardAvailableSize() > Constant.limit)
						{
							if (DraftBoxDatas.isFromDraft)
							{
								// Detaching the listener stops repeat taps from starting a second
								// save while this one runs; showLoadingAnimation then re-centres
								// the draft tile and spins its ring.
								draftLayout.setOnClickListener(null);
								collectionLayout.setVisibility(View.GONE);
								showLoadingAnimation(draftLayout, draftRing);
								saving = true;
								callback.onSaveStart();
							}
							else
							{
								draftLayout.setOnClickListener(null);
								collectionLayout.setVisibility(View.GONE);
								showLoadingAnimation(draftLayout, draftRing);
								saving = true;
								callback.onSaveStart();
							}
						}
						else
						{
							storageDialog.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Uses the application context, so the toast does not hold on to this
						// page's context.
						Toast.makeText(JanePlusApplication.getAppContext(), "SDCard不可用", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if (view == checkArea)
			{
				// Toggles the tick; nothing is stored until a confirm button is pressed while the
				// tick is shown.
				if (checkIcon.getVisibility() == View.VISIBLE)
				{
					checkIcon.setVisibility(View.GONE);
				}
				else
				{
					checkIcon.setVisibility(View.VISIBLE);
				}
			}
			else if (view == collectionConfirmButton)
			{
				// A ticked box is stored with Configure.setNoModifyTip and written with saveConfig
				// before the save starts.
				if (checkIcon.getVisibility() == View.VISIBLE)
				{
					Configure.setNoModifyTip(true);
					Configure.saveConfig(getContext());
				}
				setControlsHidden(true);
				collectionDialog.setVisibility(View.GONE);
				// Stops repeat taps while uploading; showUploadFailed and showSaveFailed attach
				// the listener again so the user can retry.
				collectionLayout.setOnClickListener(null);
				draftLayout.setVisibility(View.GONE);
				showLoadingAnimation(collectionLayout, uploadRing);
				if (callback != null)
				{
					saving = true;
					callback.onSaveConfirm(allowFollow, false);
				}
			}
			else if (view == draftYesButton)
			{
				TongJi.trackEvent("保存界面-----弹框提示是否保存草稿和作品----是");
				TongJi.SensorsData.trackClick(R.string.保存页_保存到作品集_弹框确认_是, context);
				// Cleared here, so that if space runs out, the storage notice's OK button brings
				// this prompt back.
				draftMode = false;
				//作品集保存前检查剩余空间
				if(FileUtils.getSdCardAvailableSize() > Constant.limit)
				{
					if (checkIcon.getVisibility() == View.VISIBLE)
					{
						Configure.setNoModifyTip(true);
						Configure.saveConfig(getContext());
					}
					setControlsHidden(true);
					draftDialog.setVisibility(View.GONE);
					collectionLayout.setOnClickListener(null);
					draftLayout.setVisibility(View.GONE);
					showLoadingAnimation(collectionLayout, uploadRing);
					if (callback != null)
					{
						saving = true;
						callback.onSaveConfirm(allowFollow, true);
					}
				}
				else
				{
					// Swaps the prompt for the storage notice; since draftMode is false, OK leads
					// back to this prompt.
					draftDialog.setVisibility(View.GONE);
					storageDialog.setVisibility(View.VISIBLE);
					setControlsHidden(true);
				}
			}
			else if (view == collectionCancelButton)
			{
				// Brings back the main tiles and follow row after the prompt is dismissed.
				setControlsHidden(false);
				collectionDialog.setVisibility(View.GONE);
			}
			else if (view == draftNoButton)
			{
				TongJi.trackEvent("保存界面-----弹框提示是否保存草稿和作品----否");
				TongJi.SensorsData.trackClick(R.string.保存页_保存到作品集_弹框确认_否, context);
				draftMode = false;
				// The tick is read here too, though it lives inside collectionDialog; it keeps
				// whatever state it was last given.
				if (checkIcon.getVisibility() == View.VISIBLE)
				{
					Configure.setNoModifyTip(true);
					Configure.saveConfig(getContext());
				}
				setControlsHidden(true);
				draftDialog.setVisibility(View.GONE);
				collectionLayout.setOnClickListener(null);
				draftLayout.setVisibility(View.GONE);
				showLoadingAnimation(collectionLayout, uploadRing);
				if (callback != null)
				{
					saving = true;
					callback.onSaveConfirm(allowFollow, false);
				}
			}
			else if (view == contentLayout)
			{
				
			}
			else if (view == followOffIcon)
			{
				// Turning follow on: the on icon is shown, and allowFollow is passed to the next
				// onSaveConfirm call.
				followOffIcon.setVisibility(View.GONE);
				followOnIcon.setVisibility(View.VISIBLE);
				allowFollow = true;
				TongJi.trackEvent("保存界面-----允许被follow开关");
				TongJi.SensorsData.trackClick(R.string.保存页_点击勾_允许被follow, context);
			}
			else if (view == followOnIcon)
			{
				// Turning follow off is the mirror of the branch above; both directions record the
				// same click event.
				followOffIcon.setVisibility(View.VISIBLE);
				followOnIcon.setVisibility(View.GONE);
				allowFollow = false;
				TongJi.trackEvent("保存界面-----允许被follow开关");
				TongJi.SensorsData.trackClick(R.string.保存页_点击勾_允许被follow, context);
			}
			else if(storageOkButton == view)
			{
				storageDialog.setVisibility(View.GONE);
				// With draftMode true, control returns to the main tiles; otherwise the draft-box
				// prompt is shown again for another choice.
				if(draftMode)
					setControlsHidden(false);
				else
					draftDialog.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * The host calls this when a save has finished or has been abandoned, so that onBack stops
	 * reporting a save in progress.
	 */
	public void clearSaving()
	{
		saving = false;
	}
	
	/**
	 * Lets the host decide, after construction, whether onClose should recycle the background
	 * bitmap.
	 */
	public void setRecycleScreen(boolean recycle)
	{
		this.recycleScreen =recycle ;
	}
	
	/**
	 * Moves the collection tile from spinner to progress mode: the rotation is cancelled, the tile
	 * is re-centred, and the ring shows the first progress frame before any setCircleProgress
	 * calls.
	 */
	public void showUploading()
	{
		// The spin must be cancelled before frames are set, or the progress ring would keep
		// rotating.
		Animation ani = uploadRing.getAnimation();
		if (ani != null)
		{
			ani.cancel();
			uploadRing.setAnimation(null);
		}
		draftLayout.setVisibility(View.GONE);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		collectionLayout.setLayoutParams(lp1);
		uploadButton.setVisibility(View.VISIBLE);
		collectionLayout.setVisibility(View.VISIBLE);
		// Shows progressFrames[0], which is the first frame because (int)(49 * 0) is 0.
		setCircleProgress(0f);
		statusText.setText("正在上传");
	}
	
	/**
	 * Turns the collection tile into a retry button showing a failure ring. Re-attaching the
	 * listener means a tap goes back through the draft-box prompt to start a new save.
	 */
	public void showUploadFailed()
	{
		uploadFailed = true;
		enabled = false;
		Animation ani = uploadRing.getAnimation();
		if (ani != null)
		{
			ani.cancel();
			uploadRing.setAnimation(null);
		}
		draftLayout.setVisibility(View.GONE);
		collectionLayout.setVisibility(View.VISIBLE);
		uploadRing.setImageResource(R.drawable.share_state_fail);
		uploadButton.setVisibility(View.GONE);
		statusText.setText("上传失败，再次上传");
		collectionLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Same retry state as showUploadFailed, differing only in the status text shown under the
	 * ring.
	 */
	public void showSaveFailed()
	{
		uploadFailed = true;
		enabled = false;
		Animation ani = uploadRing.getAnimation();
		if (ani != null)
		{
			ani.cancel();
			uploadRing.setAnimation(null);
		}
		draftLayout.setVisibility(View.GONE);
		collectionLayout.setVisibility(View.VISIBLE);
		uploadRing.setImageResource(R.drawable.share_state_fail);
		uploadButton.setVisibility(View.GONE);
		statusText.setText("保存失败，再次保存");
		collectionLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Centres the given tile by replacing its layout params, which drops its side margins, then
	 * spins the given ring 0 to 359 degrees about its centre every 800 ms without end, until it is
	 * cancelled.
	 */
	private void showLoadingAnimation(LinearLayout layout, ImageView iv)
	{
		loadingView = iv;
		// Hidden while its layout params are replaced, then shown again in the new centred
		// position.
		layout.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(lp);
		layout.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
		RotateAnimation ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(800);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setFillAfter(true);
		iv.startAnimation(ra);
	}
	
	/**
	 * Expects a fraction from 0 to 1; values above 1 are capped before indexing.
	 */
	public void setCircleProgress(float percent)
	{
		if (percent > 1f) percent = 1f;
		// Truncates toward zero. With 49 frames, 0.5 gives 24 and 0.999 gives 48; 1.0 gives 49,
		// which the next line clamps to the last index, 48.
		int t = (int) (progressFrames.length * percent);
		if (t >= progressFrames.length) t = progressFrames.length - 1;
		uploadRing.setImageResource(progressFrames[t]);
	}

	/**
	 * Returns the saving flag to the page framework, so its answer changes once a save is handed
	 * off and again after clearSaving.
	 */
	@Override
	public boolean onBack()
	{
		return saving;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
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
	 * Releases the screen hold when the page is paused; the flag makes a later onClose skip a
	 * second release.
	 */
	@Override
	public boolean onPause()
	{
		if(!wakeLockReleased)
		{
			wakeLockReleased = true;
			wakeLock.release();
		}
		return false;
	}

	/**
	 * Takes the hold again only if onPause or onClose released it, so that acquires never stack
	 * up.
	 */
	@Override
	public boolean onResume()
	{
		if(wakeLockReleased)
		{
			wakeLock.acquire();
			wakeLockReleased = false;
		}
		return false;
	}
	
	/**
	 * Releases the wake lock if it is still held, frees or drops the background, and stops either
	 * ring's animation so that no spin outlives the page.
	 */
	@Override
	public void onClose()
	{
		if(!wakeLockReleased)
		{
			wakeLockReleased = true;
			wakeLock.release();
		}
		// The background drawable is detached before the bitmap is recycled, so the view never
		// draws a recycled bitmap.
		if (recycleScreen)
		{
			this.setBackgroundDrawable(null);
			if (background != null && !background.isRecycled())
			{
				background.recycle();
				background = null;
			}
		}
		else
		{
			this.setBackgroundDrawable(null);
			background = null;
		}
		// Either ring may have a rotation still running, whether from showLoadingAnimation or from
		// a save that never reported back.
		if (uploadRing != null)
		{
			if (uploadRing.getAnimation() != null)
			{
				uploadRing.getAnimation().cancel();
				uploadRing.clearAnimation();
			}
		}
		if (draftRing != null)
		{
			if (draftRing.getAnimation() != null)
			{
				draftRing.getAnimation().cancel();
				draftRing.clearAnimation();
			}
		}
	}

	/**
	 * Nothing is restored: all page state comes from the constructor and the host's later calls.
	 */
	@Override
	public void onRestore()
	{
	}
}
