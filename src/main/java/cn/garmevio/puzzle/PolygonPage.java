/*
 * Runs one editable puzzle page. In code it builds a bottom bar, a PolygonPuzzlesFrame that draws
 * the photos inside template polygons, a floating control menu for the tapped photo, and a filter
 * panel with a thumbnail strip, an opacity slider and an apply-to-all button. A caller first runs
 * initWithTemplate or initWithStyle. The second turns a StyleBean into a PolygonTemplate through
 * buildTemplate, and both hand the template and photos to the frame through applyImages. Filter
 * work runs on one worker thread at a time (MakeImageRunnable for the selected photo,
 * MakeAllImageRunnable for the others) and sends results back to the UI thread through Handlers,
 * while selectedIndex, selectedEffectIndex, allEffectApplied, originalSelected and inEffectMode
 * are shared by all these paths. saveToDraftBox writes the page into the shared project on a
 * background thread, and isReady tears the page down.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.clickBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PolygonPage extends BasePage
{
	/**
	 * The frame owns the template, the photos and each photo's filter index and alpha. Nearly
	 * every handler here reads its selection or pushes a change into it.
	 */
	public PolygonPuzzlesFrame puzzlesFrame;
	ShowH5CallBack showH5Callback;
	SaveDraftBoxData saveDraftCallback;
	OpenEditTextInterface editTextListener;
	/**
	 * Called by the background and link buttons. The link path calls it without a null check, so
	 * setColorBarCallBackListener has to run before that button can be tapped.
	 */
	BottomBarCallback bottomBarCallback;

	/**
	 * Each array holds three drawable ids for one filter style. initButtonRes fills the arrays and
	 * getStyleButtonRes picks one by style label for the thumbnail icons.
	 */
	public int[] originalBtnRes;
	public int[] blackWhiteBtnRes;
	public int[] personalityBtnRes;
	public int[] portraitBtnRes;
	public int[] foodBtnRes;
	public int[] windBtnRes;

	private OnOpenH5AddPageListener openH5Listener;

	private Callback callback;
	private int requestCode = 0x1001;
	private Context context = null;
	/**
	 * Index of the photo whose control menu or filter strip is showing, or -1 for none. The
	 * thumbnail task compares it with the index it started for and discards icons built for a
	 * photo that is no longer selected.
	 */
	private int selectedIndex = -1;
	/**
	 * Photo count, reset from the image array by the init methods and applyImages. When it is 1 or
	 * less, the apply-to-all paths do nothing but show a toast, and the slider does not touch the
	 * all-buttons.
	 */
	public int imageCount = 2;
	private StyleBean styleBean;
	private int themeType;
	private String fileTrackingId;
	private String resType;
	private String trackingCode;
	/**
	 * The template being shown. initWithTemplate takes it from the caller, initWithStyle builds
	 * it, the text click handler replaces it, and saveToDraftBox reloads it from the frame before
	 * saving.
	 */
	private PolygonTemplate template;
	/**
	 * Only ever false in this class, so the log in saveToDraftBox runs for any template whose rows
	 * value exceeds 10000.
	 */
	private boolean statsReported = false;
	private RotationImg[] rotationImgs = null;
	/**
	 * One slot for this page's blocking dialog. Every opener dismisses whatever is in the slot
	 * before creating a new dialog, so at most one dialog from this page is on screen.
	 */
	private ProgressDialog progressDialog = null;
	private int bottomMargin = UtilsIni.getRealPixel(10);
	/**
	 * pickedRect and textIndex are set together by the text click handler and read by
	 * computeTemplateOffset. That method therefore has to run after a text has been tapped.
	 */
	private Rect pickedRect;
	private int textIndex = -1;
	private TimerFactory timerFactory;
	/**
	 * Set when a drag on the slider starts. Code that moves the slider itself clears it first, so
	 * its setProgress calls do not count as user edits or start the timer.
	 */
	private boolean isSeeking = false;
	/**
	 * Id of the running throttle timer, or -1 when none runs. A drag starts at most one timer
	 * because onProgressChanged starts a new one only while this is negative.
	 */
	private int timerId = -1;
	public int pageState = 0;
	/**
	 * Applies opacity changes from the slider to the selected photo. Live values go through a
	 * timer while the finger moves, and the final value is pushed once on release.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Stops the throttle timer first, then pushes the progress under the thumb at release.
			// The last value is applied even if it changed after the final timer tick.
			if(isSeeking)
			{
				if(timerId >= 0)
				{
					TimerFactory.stopTimer(timerId);
					timerId = -1;
					PLog.logVerbose("Timer", "stop");
				}
				int selectedIndex = PolygonPage.this.selectedIndex;
				puzzlesFrame.setEffectAlpha(selectedIndex, alphaSeekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			if(!isSeeking)
			{
				isSeeking = true;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags get here, because code that sets the progress clears isSeeking
			// beforehand.
			if(isSeeking)
			{
				// With several photos, a manual alpha change breaks the apply-to-all state. The
				// flag is cleared and both all-buttons get their active icons back so the user can
				// spread the new value again.
				if(imageCount > 1)
				{
					allEffectApplied = false;
					effectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
					sliderAllButton.setVisibility(View.VISIBLE);
					sliderAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
				}
				originalSelected = false;

				// The timer is started on the first change of a drag, with 500 as its timing
				// argument, and onTimer pushes the current progress whenever it fires. The frame
				// is then not redrawn on every progress event.
				if(timerId < 0)
				{
					timerId = TimerFactory.startTimer(timerListener, 500);
				}
			}
		}
	};
	private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		@Override
		public void onTimer()
		{
			// Uses the page's selectedIndex and the live slider position, so a tick after the
			// selection changed writes to the newly selected photo.
			int selectedIndex = PolygonPage.this.selectedIndex;
			PLog.logVerbose("Timer", "running");
			puzzlesFrame.setEffectAlpha(selectedIndex, alphaSeekBar.getProgress());
		}
	};

	/**
	 * Receives taps, long presses and card taps reported by the frame. Outside filter mode a tap
	 * opens or closes the control menu. In filter mode a tap switches which photo the thumbnail
	 * strip previews.
	 */
	private PolygonPuzzlesView.OnItemClickListener itemClickListener = new PolygonPuzzlesView.OnItemClickListener()
	{
		@Override
		public void onItemClick(int index)
		{
			if(!inEffectMode)
			{
				// A tap outside every photo closes the menu and clears the selection in both the
				// page and the frame.
				if(index == -1)
				{
					TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
					controlMenu.setVisibility(View.GONE);
					selectedIndex = -1;
					puzzlesFrame.setSelectedIndex(-1);
				}
				else if(index != selectedIndex)
				{
					TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_点击图片, context);
					TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_拖动图片, context);

					// Centres the menu under the photo and lets it overlap the photo's bottom 2%.
					// Example: offsetX 20, left 100, width 400, menu width 300 gives leftMargin
					// 20+100+50 = 170. offsetY 0, top 200, height 500 gives topMargin 200+490 =
					// 690.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlMenu.getLayoutParams();
					Rect rect = puzzlesFrame.getItemRect(index);
					if(rect != null)
					{
						controlMenu.setVisibility(View.VISIBLE);
						layoutParams.leftMargin = puzzlesFrame.getOffsetX() + rect.left + (rect.width() - controlMenu.getWidth()) / 2;
						layoutParams.topMargin = puzzlesFrame.getOffsetY() + rect.top + (int) (rect.height() * .98f);
						// Keeps the menu on screen. With screen width 1080 and menu width 300,
						// leftMargin is clamped into 0..780, so a computed 900 becomes 780.
						if(layoutParams.leftMargin < 0)
						{
							layoutParams.leftMargin = 0;
						}
						if(layoutParams.leftMargin > ShareData.screenWidth - controlMenu.getWidth())
						{
							layoutParams.leftMargin = ShareData.screenWidth - controlMenu.getWidth();
						}

						controlMenu.setLayoutParams(layoutParams);
					}
					selectedIndex = index;
				}
				else
				{
					// A second tap on the photo that is already selected turns the menu off.
					controlMenu.setVisibility(View.GONE);
					selectedIndex = -1;
					puzzlesFrame.setSelectedIndex(-1);
				}
			}
			else
			{
				// In filter mode the strip follows the tapped photo instead of the control menu
				// appearing.
				if(index == -1)
				{
					if(controlMenu.getVisibility() == View.VISIBLE)
					{
						TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
						controlMenu.setVisibility(View.GONE);
					}
					selectedIndex = -1;
					Animation animation = effectAllFrame.getAnimation();
					// The panel slides out only when effectAllFrame carries a finished animation.
					// A tap during the show animation does not start a hide that would compete
					// with it. effectPanelHideListener does the rest of the teardown.
					if(animation != null && animation.hasEnded())
					{
						if(effectAllFrame.getVisibility() == View.VISIBLE)
							SlibTransAnimation.scaleOut(effectAllFrame, 400, null);
						SlibTransAnimation.slideOutToBottom(effectBottomFrame, 400, effectPanelHideListener);
					}
				}
				else if(index != selectedIndex)
				{
					selectedIndex = index;
					// Any thumbnail task still running was started for the old photo, so it is
					// cancelled. Its posted icons would be dropped anyway by the selectedIndex
					// check inside the task.
					if(scrollViewItemTask != null && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						scrollViewItemTask.cancel(true);
						scrollViewItemTask = null;
					}
					else
					{
						scrollViewItemTask = null;
					}
					effectScrollView.setVisibility(View.INVISIBLE);
					{
						// Icons are removed one at a time from index 0 and their bitmaps recycled.
						// The strip is then empty before the new task appends one icon per filter.
						if(effectItemsLayout != null)
						{
							while(effectItemsLayout.getChildCount() > 0)
							{
								EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
								effectItemsLayout.removeView(iconView);
								iconView.recycleBitmaps();
							}
						}
					}

					effectScrollView.setVisibility(View.VISIBLE);
					{
						// The new task gets the photo's bitmap, its current filter index to mark
						// as checked, and the frame's selected index. The task compares that index
						// with selectedIndex before adding each icon.
						Bitmap bitmap = puzzlesFrame.getSelectedBitmap();
						int skipIndex = puzzlesFrame.getSelectedIndex();
						selectedEffectIndex = puzzlesFrame.getSelectedEffectIndex();

						if(scrollViewItemTask == null)
						{
							scrollViewItemTask = new MakeScrollViewItemTask(getContext());
							scrollViewItemTask.execute(bitmap, selectedEffectIndex, skipIndex);
						}
					}
					// When the slider is open, it jumps to the new photo's alpha. isSeeking is
					// cleared first so this setProgress does not count as a user drag. Values
					// outside 0..100 leave the slider where it is.
					if(alphaLayout.getVisibility() == View.VISIBLE)
					{
						isSeeking = false;
						int progress = puzzlesFrame.getSelectedEffectAlpha();
						if(progress >= 0 && progress <= 100)
						{
							alphaSeekBar.setProgress(progress);
						}
					}
				}
			}
		}

		@Override
		public void onItemLongClick(int index)
		{
			// A long press opens the QR code editor over a tinted screenshot of the activity. The
			// saved code is set on the pressed photo slot, and its file path is also kept in
			// TextTempInfo.cachedName when it is not null.
			Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
			if(bmp != null)
				bmp = Utils.tintBitmap(bmp, 0x4D000000, 0x807F9382);

			EditQRCodeInfoPage editQRCodeInfoPage = new EditQRCodeInfoPage(getContext(), bmp);
			editQRCodeInfoPage.setQRContent(0, null, null);
			editQRCodeInfoPage.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack()
			{
				@Override
				public void onQRCodeSaved(String qRcodeFilePath, Bitmap QRcode)
				{
					if(qRcodeFilePath != null)
					{
						TextTempInfo.cachedName = qRcodeFilePath;
					}
					puzzlesFrame.setQRCode(index, qRcodeFilePath, QRcode);
				}
			});
			MainActivity.activity.showPopPage((IPage) editQRCodeInfoPage);

		}

		@Override
		public void onCardClick(int position, int cardinfocount, List<CardInfo> bcList)
		{
			// A card tap opens the card editor over a tinted screenshot. The editor gets a deep
			// copy of the card list, so the frame's list is unchanged until the editor reports a
			// selection. If the copy fails, the editor receives null.
			Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
			if(bmp != null)
				bmp = Utils.tintBitmap(bmp, 0x4D000000, 0x807F9382);

			EditBusinessCardPage cardPage = new EditBusinessCardPage(getContext(), bmp);
			List<CardInfo> cards = null;
			try
			{
				cards = ArrayListToDeepClone.deepCopyList(bcList);
			}
			catch(IOException e)
			{

			}
			catch(ClassNotFoundException e)
			{

			}

			cardPage.setCardData(cards, cardinfocount);
			cardPage.setCallback(position, new EditBusinessCardPage.EditCardSelCallBack()
			{
				@Override
				public void onCardSelected(int position, List<CardInfo> cardinfos, int cardinfocount)
				{
					// The chosen list is stored in the shared TextTempInfo.cardLists at the card's
					// position and pushed into the frame with the chosen visible count.
					ArrayList<List<CardInfo>> infos = new ArrayList<>();
					infos.add(position, cardinfos);
					TextTempInfo.cardLists = infos;
					puzzlesFrame.setCardInfos(position, cardinfos, cardinfocount);
				}
			});
			MainActivity.activity.showPopPage((IPage) cardPage);
		}
	};
	private boolean inEffectMode = false;
	private Handler handler = new Handler();
	private MakeScrollViewItemTask scrollViewItemTask = null;
	private int selectedEffectIndex = -1;
	/**
	 * One listener serves every button on the page and tells them apart by identity with the
	 * stored view fields.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if(v == rotateButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_旋转图片, context);
				// Rotate, zoom in and zoom out act on the frame's own selected index and do
				// nothing when it is -1.
				int selectedIndex = puzzlesFrame.getSelectedIndex();
				if(selectedIndex != -1)
				{
					puzzlesFrame.rotate(selectedIndex);
				}
			}
			else if(v == changeEffectButton)
			{
				TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_滤镜, context);
				TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_滤镜, context);
				TongJi.trackEvent("首页/创建/封面/选模板/选图/滤镜");
				PLog.logVerbose("EFF", "btn=>lastIndex=>" + selectedIndex);
				TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
				controlMenu.setVisibility(View.GONE);

				{
					// The first use of the filter button hides the "new" badge. The config flag is
					// cleared and saved only if it was still set, so the badge does not come back
					// after a restart.
					if(newEffectBadge.getVisibility() == View.VISIBLE)
					{
						newEffectBadge.setVisibility(View.GONE);
						if(Configure.isShowEffTip())
						{
							Configure.setShowEffTip(false);
							Configure.saveConfig(getContext());
						}
					}
					// The panel opens only from GONE, so a second tap while it is shown does
					// nothing. The strip is rebuilt the same way as in the filter-mode tap path.
					if(effectLayout.getVisibility() == View.GONE)
					{
						effectLayout.setVisibility(View.VISIBLE);
						inEffectMode = true;
						if(scrollViewItemTask != null && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED)
						{
							scrollViewItemTask.cancel(true);
							scrollViewItemTask = null;
						}
						else
						{
							scrollViewItemTask = null;
						}
						{
							if(effectItemsLayout != null)
							{
								while(effectItemsLayout.getChildCount() > 0)
								{
									EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
									effectItemsLayout.removeView(iconView);
									iconView.recycleBitmaps();
								}
							}
						}

						Bitmap bitmap = puzzlesFrame.getSelectedBitmap();
						selectedEffectIndex = puzzlesFrame.getSelectedEffectIndex();
						int skipIndex = puzzlesFrame.getSelectedIndex();
						if(scrollViewItemTask == null)
						{
							scrollViewItemTask = new MakeScrollViewItemTask(getContext());
							scrollViewItemTask.execute(bitmap, selectedEffectIndex, skipIndex);
						}
						// The bottom frame slides up over 400 ms while the apply-all frame scales
						// in. effectPanelShowListener switches the page into filter mode when the
						// slide starts, and the apply-all tip is tried when the scale starts.
						SlibTransAnimation.slideInFromBottom(effectBottomFrame, 400, effectPanelShowListener);
						SlibTransAnimation.scaleIn(effectAllFrame, 400, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								showEffectTips();
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{

							}
						});
					}
				}
			}
			else if(v == effectAllButton || v == sliderAllButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_滤镜_ALL, context);
				// With one photo, or after the current filter has already been spread, the button
				// only shows a toast.
				if(allEffectApplied || imageCount <= 1)
				{
					Toast.makeText(getContext(), "已经是运用效果到所有图片", 200).show();
				}
				else
				{
					// hideEffectTips(true) also clears the saved tip flag, so the apply-all tip is
					// not offered again once the user has used the feature.
					hideEffectTips(true);
					allEffectApplied = true;
					puzzlesFrame.setApplyingAll(true);
					{
						// Values are captured before the worker starts: the selected photo's index
						// becomes the skip index, because that photo already shows the filter, and
						// its alpha is reused for every other photo.
						final int effectIndex = selectedEffectIndex;
						final int imageIndex = puzzlesFrame.getSelectedIndex();
						final int alphaValue = puzzlesFrame.getSelectedEffectAlpha();
						// Stops whichever worker is running. A single-photo worker is cancelled
						// and its private source copy recycled. An all-photos worker is stopped
						// and its queued messages removed, so no stale result reaches the frame.
						if(imageThread != null)
						{
							final Thread thread = imageThread;
							thread.interrupted();
							imageThread = null;
							if(imageRunnable != null)
							{
								if(imageRunnable instanceof MakeImageRunnable)
								{
									MakeImageRunnable makeImageRunnable = (MakeImageRunnable) imageRunnable;
									makeImageRunnable.cancel();
									makeImageRunnable.recycleSource();
								}
								else if(imageRunnable instanceof MakeAllImageRunnable)
								{
									MakeAllImageRunnable makeAllImageRunnable = (MakeAllImageRunnable) imageRunnable;
									makeAllImageRunnable.stop();
									makeAllImageRunnable.removePendingMessages();
								}
							}
						}
						// The worker runs on its own thread and reports through its Handler.
						// Message 0x3 from it clears imageThread and imageRunnable, which lets the
						// next filter change start a fresh worker.
						if(imageThread == null)
						{
							imageRunnable = new MakeAllImageRunnable(effectIndex, imageIndex, alphaValue);
							imageThread = new Thread(imageRunnable);
							imageThread.start();
						}
					}

					// The spinner turns on whichever of the two all-buttons was tapped. The 0x3
					// message of the all-photos worker hides both spinners.
					if(v == effectAllButton)
					{
						if(effectAllLoading.getVisibility() == View.GONE)
							effectAllLoading.setVisibility(View.VISIBLE);
						SlibTransAnimation.rotateContinuously(effectAllLoading, 250, null);
					}
					else
					{
						if(sliderAllLoading.getVisibility() == View.GONE)
							sliderAllLoading.setVisibility(View.VISIBLE);
						SlibTransAnimation.rotateContinuously(sliderAllLoading, 250, null);
					}
					Toast.makeText(getContext(), "将效果运用到全部", 200).show();
				}
			}
			else if(v == alphaBackButton)
			{
				// Leaving the slider brings the filter list and the apply-all button back after a
				// 250 ms delay, while the slider shrinks away over the same 250 ms.
				if(alphaLayout.getVisibility() == View.VISIBLE)
				{
					effectListLayout.setVisibility(View.VISIBLE);
					SlibTransAnimation.slideInFromBottomDelayed(effectListLayout, 250, 250, null);
					SlibTransAnimation.scaleInDelayed(effectAllFrame, 250, 250, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							// If the filter was already spread, the button shows its done icon.
							// Otherwise it gets its active icon back, and the spinner starts on it
							// if the slider's spinner is still running, so an apply-all started
							// from the slider stays visible here.
							if(allEffectApplied)
							{
								effectAllButton.setImageResource(R.drawable.choose_change_all_effect_button_no);
							}
							else
							{
								effectAllButton.setVisibility(View.VISIBLE);
								effectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
								Animation loadingAnimation = sliderAllLoading.getAnimation();
								if(loadingAnimation == null || loadingAnimation.hasEnded())
								{

								}
								else
								{
									SlibTransAnimation.rotateContinuously(effectAllLoading, 250, null);
								}

							}
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Scrolls so the selected icon's left edge sits at the middle of the
							// strip. Example: icon left 600 and strip width 1000 scroll to x 100.
							if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
							{
								View child = effectItemsLayout.getChildAt(selectedEffectIndex);
								int w = effectScrollView.getWidth();
								int x = child.getLeft();
								effectScrollView.smoothScrollTo(x - w / 2, 0);
							}
							showEffectTips();
						}
					});
					SlibTransAnimation.shrinkOut(alphaLayout, 250, new Animation.AnimationListener()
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
							// The view is set GONE only once the shrink animation has ended, and
							// its animation is cleared so the next slide-in starts from a clean
							// state.
							alphaLayout.setVisibility(View.GONE);
							alphaLayout.clearAnimation();
						}
					});
				}
			}
			else if(v == changeImageButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_更换图片, context);
				TongJi.SensorsData.trackClick(R.string.编辑页_编辑封面_内页_编辑封面_内页_点击图片, context);
				// Opens the picker. openPhotoPicker ignores calls that come within one second of
				// the last one.
				openPhotoPicker();
			}
			else if(v == scaleBigButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_放大图片, context);
				int selectedIndex = puzzlesFrame.getSelectedIndex();
				if(selectedIndex != -1)
				{
					puzzlesFrame.zoomIn(selectedIndex);
				}
			}
			else if(v == scaleSmallButton)
			{
				TongJi.SensorsData.trackClick(R.string.编辑页_点击图片_点击图片_缩小图片, context);
				int selectedIndex = puzzlesFrame.getSelectedIndex();
				if(selectedIndex != -1)
				{
					puzzlesFrame.zoomOut(selectedIndex);
				}
			}
			else if(v == templateButton)
			{
				TongJi.trackEvent("首页/创建/封面/选模板/选图/模板");
				// The button is disabled while the template list opens and enabled again 1500 ms
				// later, so repeated taps cannot open the list twice.
				v.setClickable(false);
				long start = System.currentTimeMillis();
				if(editTextListener != null)
				{
					editTextListener.onEditTextClosed();
				}
				Bitmap bmp = Utils.captureActivityBitmap((Activity) context);
				if(bmp != null)
				{
					TemplatePreview pre = null;
					if(styleBean != null)
					{
						pre = styleBean.templatePreview;
					}
					PolygonTemplate p = puzzlesFrame.getTemplate();
					if(p != null)
					{
						// The current card lists are copied into TextTempInfo.cardLists before the
						// template list opens, by index, so a newly chosen template can start from
						// the same cards.
						if(p.cards != null && p.cards.size() > 0)
						{
							ArrayList<List<CardInfo>> cardinfos = new ArrayList<>();
							for(int i = 0; i < p.cards.size(); i++)
							{
								cardinfos.add(i, p.cards.get(i).cardInfos);
							}
							if(cardinfos != null && cardinfos.size() > 0)
							{
								TextTempInfo.cardLists = cardinfos;
							}
						}
					}
					// The screenshot is the list's background. rotationImgs.length tells the list
					// how many photos the templates must hold.
					MainActivity.activity.openModelListPage(pre, themeType, bmp, rotationImgs.length, modelSelectListener, true);
					long end = System.currentTimeMillis();
					PLog.logVerbose("popModelList", " popModelListPage = " + (end - start));
					v.setClickable(false);
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(v != null)
								v.setClickable(true);
						}
					}, 1500);
				}
			}
			else if(v == backgroundButton)
			{
				TongJi.trackEvent("首页/创建/封面/选模板/选图/背景");
				TongJi.SensorsData.trackClick(R.string.编辑页_主页面_编辑背景, context);
				TongJi.SensorsData.trackClick(R.string.编辑页_编辑封面_内页_编辑封面_内页_编辑背景, context);
				// Same 1500 ms double-tap guard as the template button.
				v.setClickable(false);
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(v != null)
							v.setClickable(true);
					}
				}, 1500);
				if(bottomBarCallback != null)
				{
					// The control menu is closed and the selection cleared before background
					// editing starts, so no photo stays highlighted.
					if(controlMenu.getVisibility() == View.VISIBLE)
					{
						TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
						controlMenu.setVisibility(View.GONE);
						selectedIndex = -1;
						puzzlesFrame.setSelectedIndex(selectedIndex);
					}
					PolygonTemplate mTemplate = puzzlesFrame.getTemplate();
					bottomBarCallback.onEditBackground(mTemplate);
				}
			}
			else if(v == puzzlesFrame || v == effectBackButton)
			{
				// A tap on the frame background or the strip's back button takes the same path as
				// hideControlMenu: the menu closes, and in filter mode the panel slides out.
				hideControlMenu();
			}
			else if(v == linkButton)
			{
				TongJi.trackEvent("首页/创建/封面/选模板/选图/链接");
				TongJi.SensorsData.trackClick(R.string.制作H5_编辑页_添加链接, context);
				TongJi.SensorsData.trackClick(R.string.编辑页_编辑封面_内页_编辑封面_内页_添加链接, context);
				TongJi.SensorsData.trackClick(R.string.编辑页_添加链接_添加链接_输入链接, context);
				bottomBarCallback.onAddLink();
			}
		}
	};

	/**
	 * All three constructors run the same two steps, button resources and then the view tree, so
	 * every field used by the listeners exists once construction ends.
	 */
	public PolygonPage(Context context)
	{
		super(context);
		this.context = context;
		initButtonRes();
		initViews();
	}

	public PolygonPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initButtonRes();
		initViews();
	}

	public PolygonPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initButtonRes();
		initViews();
	}

	public void setOpenH5AddPageListener(OnOpenH5AddPageListener listener)
	{
		this.openH5Listener = listener;
	}

	public void setSaveDraftDataListener(SaveDraftBoxData callBack)
	{
		this.saveDraftCallback = callBack;
	}

	public void setShowH5CallBackListener(ShowH5CallBack callBack)
	{
		this.showH5Callback = callBack;
	}

	@Override
	public void setOpenEditTextListener(OpenEditTextInterface editTextListener)
	{
		this.editTextListener = editTextListener;
	}

	/**
	 * Fills the six style icon arrays with three drawable ids each and creates the TimerFactory
	 * instance. The seek bar code itself calls TimerFactory's static methods.
	 */
	public void initButtonRes()
	{
		originalBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_o, R.drawable.choose_effect_button_o_all_hover,
				R.drawable.choose_effect_button_o_hover,
		};
		personalityBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_g, R.drawable.choose_effect_button_bg_g_a_hover,
				R.drawable.choose_effect_button_bg_g_hover,
		};
		windBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_f, R.drawable.choose_effect_button_bg_f_a_hover,
				R.drawable.choose_effect_button_bg_f_hover,
		};
		portraitBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_r, R.drawable.choose_effect_button_bg_r_a_hover,
				R.drawable.choose_effect_button_bg_r_hover,
		};
		foodBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_m, R.drawable.choose_effect_button_bg_m_a_hover,
				R.drawable.choose_effect_button_bg_m_hover,
		};
		blackWhiteBtnRes = new int[]{
				R.drawable.choose_effect_button_bg_w, R.drawable.choose_effect_button_bg_w_a_hover,
				R.drawable.choose_effect_button_bg_w_hover,
		};
		timerFactory = new TimerFactory();
	}

	/**
	 * Matches the label exactly against the six known style labels and returns that style's array.
	 * Any other label returns null, and a null label throws.
	 */
	public int[] getStyleButtonRes(String stlye)
	{
		if(stlye.equals("原图"))
		{
			return originalBtnRes;
		}
		if(stlye.equals("风光"))
		{
			return windBtnRes;
		}
		if(stlye.equals("人像"))
		{
			return portraitBtnRes;
		}
		if(stlye.equals("美食"))
		{
			return foodBtnRes;
		}
		if(stlye.equals("个性"))
		{
			return personalityBtnRes;
		}
		if(stlye.equals("黑白"))
		{
			return blackWhiteBtnRes;
		}
		return null;
	}

	/**
	 * Views built by initViews. The click and animation handlers compare against them and toggle
	 * their visibility, so they must not be replaced after construction.
	 */
	private RelativeLayout controlMenu;
	private FrameLayout changeEffectFrame;
	private ImageView newEffectBadge;
	private ImageButton changeEffectButton;
	private ImageButton changeImageButton;
	private ImageButton rotateButton;
	private ImageButton scaleBigButton;
	private ImageButton scaleSmallButton;
	private LinearLayout templateButton;
	private LinearLayout backgroundButton;
	private LinearLayout linkButton;
	private RelativeLayout effectLayout;
	private FrameLayout effectAllFrame;
	private ImageView effectAllTips;
	private ImageView effectAllButton;
	private ImageView effectAllLoading;
	private FrameLayout effectBottomFrame;
	private LinearLayout effectListLayout;
	private ImageView effectBackButton;
	private ElasticHorizontalScrollView effectScrollView;
	private LinearLayout effectItemsLayout;
	private LinearLayout alphaLayout;
	private LinearLayout alphaBar;
	private SeekBar alphaSeekBar;
	private FrameLayout sliderAllFrame;
	private ImageView sliderAllButton;
	private ImageView sliderAllLoading;
	private ImageView alphaBackButton;
	private LinearLayout bottomBar;
	protected void initViews()
	{
		// Frees decoded images held in the shared ImageLoader's memory cache before this page
		// builds its views and loads its photos.
		ImageLoader.getInstance().clearMemoryCache();
		RelativeLayout.LayoutParams parm = null;
		FrameLayout.LayoutParams fparm = null;
		LinearLayout.LayoutParams lparm = null;
		fparm = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout rLayout = new RelativeLayout(getContext());
		addView(rLayout, fparm);

		// The bar is 67.79% of the screen width, split into three equal cells. Example: width 1080
		// gives a 732 px bar with 244 px cells, holding the template, background and link buttons.
		parm = new RelativeLayout.LayoutParams((int) (ShareData.screenWidth * 0.6779), UtilsIni.getRealPixel(83));
		parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomBar = new LinearLayout(getContext());
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		parm.bottomMargin = bottomMargin;
		rLayout.addView(bottomBar, parm);
		// Id 0x01 lets the puzzle frame be placed ABOVE the bar in the same RelativeLayout.
		bottomBar.setId(0x01);
		{
			LinearLayout left = new LinearLayout(getContext());
			lparm = new LinearLayout.LayoutParams((int) (ShareData.screenWidth * 0.6779) / 3,
					LayoutParams.MATCH_PARENT);
			left.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			bottomBar.addView(left, lparm);
			{
				templateButton = new LinearLayout(getContext());
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				templateButton.setOrientation(LinearLayout.VERTICAL);
				templateButton.setGravity(Gravity.CENTER_HORIZONTAL);
				templateButton.setOnClickListener(clickListener);
				left.addView(templateButton, lparm);

				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				ImageViewX imageX_template = new ImageViewX(getContext());
				imageX_template.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzles_template_btn));
				templateButton.addView(imageX_template, lparm);


				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				TextView text = new TextView(getContext());
				text.setText("模板");
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				text.setTextColor(0xFFFFFFFF);
				templateButton.addView(text, lparm);
			}
		}
		{
			LinearLayout left = new LinearLayout(getContext());
			lparm = new LinearLayout.LayoutParams((int) (ShareData.screenWidth * 0.6779) / 3,
					LayoutParams.MATCH_PARENT);
			left.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			bottomBar.addView(left, lparm);
			{
				backgroundButton = new LinearLayout(getContext());
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				backgroundButton.setOrientation(LinearLayout.VERTICAL);
				backgroundButton.setGravity(Gravity.CENTER_HORIZONTAL);
				backgroundButton.setOnClickListener(clickListener);
				left.addView(backgroundButton, lparm);

				ImageViewX imageX_color = new ImageViewX(getContext());
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imageX_color.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzles_color_btn));
				backgroundButton.addView(imageX_color, lparm);

				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				TextView text = new TextView(getContext());
				text.setText("背景");
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				text.setTextColor(0xFFFFFFFF);
				backgroundButton.addView(text, lparm);
			}
		}
		{
			LinearLayout right = new LinearLayout(getContext());
			lparm = new LinearLayout.LayoutParams((int) (ShareData.screenWidth * 0.6779) / 3,
					LayoutParams.MATCH_PARENT);
			right.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			bottomBar.addView(right, lparm);
			{
				linkButton = new LinearLayout(getContext());
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				linkButton.setOrientation(LinearLayout.VERTICAL);
				linkButton.setGravity(Gravity.CENTER_HORIZONTAL);
				linkButton.setOnClickListener(clickListener);
				right.addView(linkButton, lparm);

				ImageViewX imageX_link = new ImageViewX(getContext());
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imageX_link.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzles_html_eff_btn));
				linkButton.addView(imageX_link, lparm);
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				TextView text = new TextView(getContext());
				text.setText("链接");
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				text.setTextColor(0xFFFFFFFF);
				linkButton.addView(text, lparm);
			}
		}
		// The frame fills everything above the bottom bar. It reports photo taps to
		// itemClickListener and background taps to clickListener.
		puzzlesFrame = new PolygonPuzzlesFrame(getContext());
		parm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		parm.addRule(RelativeLayout.ABOVE, 0x01);
		rLayout.addView(puzzlesFrame, parm);
		puzzlesFrame.setEditMode(Configure.info.photoSize);
		puzzlesFrame.setOnItemClickListener(itemClickListener);
		puzzlesFrame.setOnClickListener(clickListener);
		puzzlesFrame.setOnTextClickListener(new PolygonPuzzlesView.OnTextClickListener()
		{
			@Override
			public void onTextClick(int index, PolygonTemplate temp, Rect rect)
			{
				// Text taps are handled only when an edit-text listener is set. The text index,
				// template and rect are kept for computeTemplateOffset, the menu is closed, and
				// the listener opens the text editor.
				if(editTextListener != null)
				{
					textIndex = index;
					template = temp;
					pickedRect = rect;
					TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
					controlMenu.setVisibility(View.GONE);
					selectedIndex = -1;
					editTextListener.onEditText(index, temp, rect);
				}
			}
		});

		parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		controlMenu = new RelativeLayout(getContext());
		controlMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
		rLayout.addView(controlMenu, parm);
		// INVISIBLE rather than GONE keeps the menu measured and laid out, so
		// controlMenu.getWidth() is valid the first time onItemClick centres it under a photo.
		controlMenu.setVisibility(View.INVISIBLE);
		controlMenu.setClickable(true);

		parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parm.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		controlMenu.addView(linearLayout, parm);
		{
			{
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				changeEffectFrame = new FrameLayout(getContext());
				lparm.rightMargin = UtilsIni.getRealPixel(2);
				linearLayout.addView(changeEffectFrame, lparm);

				fparm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				fparm.gravity = Gravity.CENTER;
				changeEffectButton = new ImageButton(getContext());
				changeEffectButton.setImages(R.drawable.puzzle_control_chang_effect,
						R.drawable.puzzle_control_chang_effect_hover);
				fparm.topMargin = UtilsIni.getRealPixel(4);
				fparm.bottomMargin = UtilsIni.getRealPixel(4);
				changeEffectButton.setOnClickListener(clickListener);
				changeEffectFrame.addView(changeEffectButton, fparm);

				parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				parm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				parm.leftMargin = UtilsIni.dpToPx(26);
				newEffectBadge = new ImageView(getContext());
				newEffectBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				newEffectBadge.setImageResource(R.drawable.puzzle_control_chang_effect_new);
				// The "new" badge on the filter button follows the saved config flag, which the
				// filter button clears on first use.
				if(Configure.isShowEffTip())
				{
					newEffectBadge.setVisibility(View.VISIBLE);
				}
				else
				{
					newEffectBadge.setVisibility(View.GONE);
				}

				controlMenu.addView(newEffectBadge, parm);
			}
			{
				// Each menu button has weight 1 and a 2 px right margin, except the last, so the
				// five buttons share the menu's row.
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				lparm.rightMargin = UtilsIni.getRealPixel(2);
				changeImageButton = new ImageButton(getContext());
				changeImageButton.setImages(R.drawable.puzzle_control_change_image,
						R.drawable.puzzle_control_change_image_hover);
				changeImageButton.setOnClickListener(clickListener);
				linearLayout.addView(changeImageButton, lparm);
			}
			{
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				lparm.rightMargin = UtilsIni.getRealPixel(2);
				rotateButton = new ImageButton(getContext());
				rotateButton.setImages(R.drawable.puzzle_control_scale_rotate,
						R.drawable.puzzle_control_scale_rotate_hover);
				rotateButton.setOnClickListener(clickListener);
				linearLayout.addView(rotateButton, lparm);
			}
			{
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				lparm.rightMargin = UtilsIni.getRealPixel(2);
				scaleBigButton = new ImageButton(getContext());
				scaleBigButton.setImages(R.drawable.puzzle_control_scale_big,
						R.drawable.puzzle_control_scale_big_hover);
				scaleBigButton.setOnClickListener(clickListener);
				linearLayout.addView(scaleBigButton, lparm);
			}
			{
				lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1);
				scaleSmallButton = new ImageButton(getContext());
				scaleSmallButton.setImages(R.drawable.puzzle_control_scale_small,
						R.drawable.puzzle_control_scale_small_hover);
				scaleSmallButton.setOnClickListener(clickListener);
				linearLayout.addView(scaleSmallButton, lparm);
			}
		}

		parm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The filter panel starts GONE. The filter button makes it visible and
		// effectPanelHideListener sets it GONE again after the slide-out.
		effectLayout = new RelativeLayout(getContext());
		parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		effectLayout.setVisibility(View.GONE);
		rLayout.addView(effectLayout, parm);
		{
			parm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			effectBottomFrame = new FrameLayout(getContext());
			parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Id 0x0B anchors the apply-all frame, which is placed ABOVE this bottom frame.
			effectBottomFrame.setId(0x0B);
			effectLayout.addView(effectBottomFrame, parm);
			{
				fparm = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				fparm.gravity = Gravity.CENTER_VERTICAL;
				// The filter list and the opacity slider share this FrameLayout at the same
				// position. The handlers keep only one of them visible at a time.
				effectListLayout = new LinearLayout(getContext());
				effectListLayout.setOrientation(LinearLayout.HORIZONTAL);
				effectListLayout.setPadding(0, 0, 0, bottomMargin);
				effectBottomFrame.addView(effectListLayout, fparm);
				{
					effectBackButton = new ImageView(getContext());
					lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							UtilsIni.getRealPixel(110));
					effectBackButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
					effectBackButton.setScaleType(ImageView.ScaleType.FIT_XY);
					effectBackButton.setOnClickListener(clickListener);
					effectListLayout.addView(effectBackButton, lparm);

					effectScrollView = new ElasticHorizontalScrollView(getContext());
					lparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					effectScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					effectScrollView.setHorizontalScrollBarEnabled(false);
					effectScrollView.setHorizontalFadingEdgeEnabled(false);
					effectListLayout.addView(effectScrollView, lparm);
					{
						effectItemsLayout = new LinearLayout(getContext());
						lparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						effectItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
						effectScrollView.addView(effectItemsLayout, lparm);
						// The elastic scroll view is told which child to stretch on overscroll,
						// namely the row the thumbnail task fills.
						effectScrollView.setChildView(effectItemsLayout);
					}
				}
				fparm = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				fparm.gravity = Gravity.CENTER_VERTICAL;
				alphaLayout = new LinearLayout(getContext());
				alphaLayout.setOrientation(LinearLayout.HORIZONTAL);
				alphaLayout.setPadding(0, 0, 0, bottomMargin);
				alphaLayout.setVisibility(View.GONE);
				effectBottomFrame.addView(alphaLayout, fparm);
				{
					lparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							UtilsIni.getRealPixel(110));
					alphaBar = new LinearLayout(getContext());
					alphaBar.setOrientation(LinearLayout.HORIZONTAL);
					// An empty listener still makes the bar clickable, so taps on the bar itself
					// are consumed instead of reaching the puzzle frame below it.
					alphaBar.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

						}
					});
					alphaLayout.addView(alphaBar, lparm);
					{
						lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1);
						lparm.gravity = Gravity.CENTER_VERTICAL;
						alphaSeekBar = new SeekBar(getContext());
						alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
						alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
						// Max 100 matches the alpha range 0..100 that the frame reports and that
						// the slider refresh paths check.
						alphaSeekBar.setMax(100);
						alphaSeekBar.setPadding(UtilsIni.getRealPixel(30), 0, UtilsIni.getRealPixel(30), 0);
						alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
						alphaBar.addView(alphaSeekBar, lparm);

						lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 0);
						lparm.gravity = Gravity.CENTER;
						// The slider's apply-all button and its spinner overlap in one frame. The
						// spinner stays GONE until an apply-all starts from here.
						sliderAllFrame = new FrameLayout(getContext());
						sliderAllFrame.setPadding(UtilsIni.getRealPixel(20), 0, UtilsIni.getRealPixel(20), 0);
						alphaBar.addView(sliderAllFrame, lparm);
						{
							fparm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							fparm.gravity = Gravity.CENTER;
							sliderAllButton = new ImageView(getContext());
							sliderAllButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							sliderAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
							sliderAllButton.setOnClickListener(clickListener);
							sliderAllFrame.addView(sliderAllButton, fparm);

							fparm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							fparm.gravity = Gravity.CENTER;
							sliderAllLoading = new ImageView(getContext());
							sliderAllLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							sliderAllLoading.setVisibility(View.GONE);
							sliderAllLoading.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
							sliderAllFrame.addView(sliderAllLoading, fparm);
						}

						lparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 0);
						lparm.gravity = Gravity.CENTER;
						alphaBackButton = new ImageView(getContext());
						alphaBackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						alphaBackButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
						alphaBackButton.setPadding(0, 0, UtilsIni.getRealPixel(20), 0);
						alphaBackButton.setOnClickListener(clickListener);
						alphaBar.addView(alphaBackButton, lparm);
					}
				}
			}
		}
		parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		effectAllFrame = new FrameLayout(getContext());
		// Id 0x0C lets the tip image be placed above this frame, which itself sits above the
		// bottom frame, right-aligned.
		parm.addRule(RelativeLayout.ABOVE, 0x0B);
		parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		effectAllFrame.setId(0x0C);
		effectLayout.addView(effectAllFrame, parm);
		{
			parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			parm.addRule(RelativeLayout.ABOVE, 0x0C);
			parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			parm.rightMargin = UtilsIni.getRealPixel(15);
			effectAllTips = new ImageView(getContext());
			effectAllTips.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			effectAllTips.setVisibility(View.GONE);
			effectAllTips.setImageResource(R.drawable.choose_effect_chang_all_tips);
			effectLayout.addView(effectAllTips, parm);

			fparm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			effectAllButton = new ImageView(getContext());
			fparm.gravity = Gravity.CENTER;
			effectAllButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			effectAllButton.setOnClickListener(clickListener);
			effectAllButton.setPadding(UtilsIni.getRealPixel(20), UtilsIni.getRealPixel(20), UtilsIni.getRealPixel(20), UtilsIni.getRealPixel(20));
			effectAllFrame.addView(effectAllButton, fparm);

			fparm = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			effectAllLoading = new ImageView(getContext());
			effectAllLoading.setVisibility(View.GONE);
			fparm.gravity = Gravity.CENTER;
			effectAllLoading.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
			effectAllLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			effectAllFrame.addView(effectAllLoading, fparm);
		}
	}

	/**
	 * Closes the menu and clears the selection in both the page and the frame. Filter mode is left
	 * as it is.
	 */
	@Override
	public void reset()
	{
		if(controlMenu != null && puzzlesFrame != null)
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
			controlMenu.setVisibility(View.GONE);
			selectedIndex = -1;
			puzzlesFrame.setSelectedIndex(selectedIndex);
		}
	}

	public boolean isInEffectMode()
	{
		return inEffectMode;
	}

	/**
	 * Closes the menu and clears the selection. In filter mode it also forgets the selected filter
	 * and, when the apply-all frame's animation has ended, slides the panel out.
	 * effectPanelHideListener then leaves filter mode.
	 */
	public void hideControlMenu()
	{
		if(controlMenu.getVisibility() == View.VISIBLE)
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_收起滤镜, context);
			controlMenu.setVisibility(View.GONE);
		}
		selectedIndex = -1;
		puzzlesFrame.setSelectedIndex(selectedIndex);
		if(inEffectMode)
		{
			selectedEffectIndex = -1;
			Animation animation = effectAllFrame.getAnimation();
			if(animation != null && animation.hasEnded())
			{
				if(effectAllFrame.getVisibility() == View.VISIBLE)
					SlibTransAnimation.scaleOut(effectAllFrame, 400, null);
				SlibTransAnimation.slideOutToBottom(effectBottomFrame, 400, effectPanelHideListener);
			}
		}
	}

	private ThumbItem.Listener modelSelectListener;

	public void setmSelectListener(ThumbItem.Listener Listener)
	{
		this.modelSelectListener = Listener;
	}


	/**
	 * Shows the apply-all tip only when there are several photos, the apply-all frame is visible,
	 * the tip is still hidden, the saved tip flag is set, and the filter has not been spread yet.
	 */
	public void showEffectTips()
	{
		if(imageCount > 1 && effectAllFrame.getVisibility() == View.VISIBLE)
		{
			if(effectAllTips.getVisibility() == View.GONE)
			{
				if(!Configure.isShowEffAllTip())
					return;
				if(allEffectApplied)
					return;
				effectAllTips.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				// The tip grows from nothing around a pivot at 82% of its width and its bottom
				// edge, over 250 ms.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
				scaleAnimation.setDuration(250);
				animationSet.addAnimation(scaleAnimation);
				effectAllTips.startAnimation(animationSet);
			}
		}
	}

	/**
	 * Shrinks the tip toward the same pivot and sets it GONE when the animation ends. With mark
	 * true it also clears and saves the tip flag, so showEffectTips never shows the tip again.
	 */
	public void hideEffectTips(boolean mark)
	{
		if(imageCount > 1)
		{
			if(effectAllTips.getVisibility() == View.VISIBLE)
			{
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1.0f);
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
						effectAllTips.setVisibility(View.GONE);
					}
				});
				animationSet.addAnimation(scaleAnimation);
				effectAllTips.startAnimation(animationSet);
			}
		}
		if(mark)
		{
			if(Configure.isShowEffAllTip())
			{
				Configure.setShowEffAllTip(false);
				Configure.saveConfig(getContext());
			}
		}
	}

	/**
	 * Picks the string resource for a filter name and passes it to trackClick. A name without a
	 * branch sends nothing, and a null name throws.
	 */
	private void reportFilterSelected(String name)
	{
		if(name.equals("ORIGINAL"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_ORIGINAL, context);
		}
		else if(name.equals("OLINA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_OLINA, context);
		}
		else if(name.equals("SARAH"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_SARAH, context);
		}
		else if(name.equals("LISA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_LISA, context);
		}
		else if(name.equals("BRETT"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_BRETT, context);
		}
		else if(name.equals("CARMEN"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_CARMEN, context);
		}
		else if(name.equals("ANNE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_ANNE, context);
		}
		else if(name.equals("ROSE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_ROSE, context);
		}
		else if(name.equals("CARRIE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_CARRIE, context);
		}
		else if(name.equals("ELIZA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_ELIZA, context);
		}
		else if(name.equals("HESTER"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_HESTER, context);
		}
		else if(name.equals("TESS"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_TESS, context);
		}
		else if(name.equals("EMMA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_EMMA, context);
		}
		else if(name.equals("JENNIE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_JENNIE, context);
		}
		else if(name.equals("LUCIE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_LUCIE, context);
		}
		else if(name.equals("KATE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_KATE, context);
		}
		else if(name.equals("SUE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_SUE, context);
		}
		else if(name.equals("GINA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_GINA, context);
		}
		else if(name.equals("JULIET"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_JULIET, context);
		}
		else if(name.equals("NATASHA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_NATASHA, context);
		}
		else if(name.equals("NINA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_NINA, context);
		}
		else if(name.equals("ELIZA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_ELIZA, context);
		}
		else if(name.equals("LUCIE"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_LUCIE, context);
		}
		else if(name.equals("HELEN"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_HELEN, context);
		}
		else if(name.equals("JULIET"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_JULIET, context);
		}
		else if(name.equals("NATASHA"))
		{
			TongJi.SensorsData.trackClick(R.string.编辑页_滤镜_点击图片_选中滤镜_NATASHA, context);
		}
	}

	@Override
	public void setTemplateData(HashMap<String, Object> map, Bitmap maskBitmap, float picSizeRatio, Bitmap tempBitmap)
	{
		puzzlesFrame.setTemplateData(map, maskBitmap, picSizeRatio, tempBitmap);
	}

	@Override
	public int getViewUIWidth()
	{
		return puzzlesFrame.getViewUIWidth();
	}

	@Override
	public int getViewUIHeight()
	{
		return puzzlesFrame.getViewUIHeight();
	}

	/**
	 * Returns null while there is no frame. Otherwise it returns the frame's own hot link editor.
	 */
	@Override
	public HotLinkEditView getmHotLinkEditView()
	{
		if(puzzlesFrame != null)
			return puzzlesFrame.getHotLinkEditView();
		return null;
	}

	@Override
	public List<HotLinkInfo> getAllHotLinkRectInfo()
	{
		if(puzzlesFrame != null)
			return puzzlesFrame.getHotLinkInfos();
		return null;
	}

	private DragScaleView.onDragScaleViewClick dragClickListener = null;

	/**
	 * Stores the listener only when the frame exists. applyImages passes it to the frame with the
	 * hot links, so it has to be set before an init method runs.
	 */
	@Override
	public void setDragViewClickListener(DragScaleView.onDragScaleViewClick listener)
	{
		if(puzzlesFrame != null)
			setOnDragViewClickListener(listener);
	}

	/**
	 * Loads a caller-supplied template and photo infos. Extra settings in parmsMap are copied onto
	 * the template first. Returns true only when the images were handed to the frame.
	 */
	public boolean initWithTemplate(RotationImg[] imgs, PolygonImageInfo[] imginfos, StyleBean style, PolygonTemplate temp, HashMap<String, Object> parmsMap, Callback callback)
	{
		boolean result = false;
		// A do-while(false) block, so each failure can break straight to the return with result
		// still false.
		do
		{
			if(imgs == null || imgs.length < 0)
			{
				break;
			}
			this.callback = callback;
			rotationImgs = imgs;
			imageCount = imgs.length;
			// A single photo has nothing to spread a filter to, so the page starts in the applied
			// state and the apply-all buttons only show a toast.
			if(imageCount <= 1)
			{
				allEffectApplied = true;
			}

			// style and its templatePreview must be non-null, and so must the tracking code,
			// because toString is called on it. These fields are saved with the page in
			// saveToDraftBox.
			themeType = style.templatePreview.getTheme();
			fileTrackingId = style.templatePreview.getFile_tracking_id();
			resType = style.templatePreview.getRestype();
			trackingCode = style.templatePreview.getTracking_code().toString();
			styleBean = style;
			template = temp;
			// Without a template the page cannot be built. The user is told and sent back to the
			// main page, and the method returns false.
			if(temp == null)
			{
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.activity.showMain3DPage(0);
				break;
			}
			List<HotLinkInfo> hotLinkInfos = null;
			// Each key is applied only when it holds the expected boxed type. A missing or wrongly
			// typed value leaves the template field untouched.
			if(parmsMap != null && parmsMap.size() > 0)
			{
				hotLinkInfos = parmsMap.get("hotLink") != null ? (List<HotLinkInfo>) parmsMap.get("hotLink") : null;
				int index = -1;
				if(parmsMap.get("wenliIndex") instanceof Integer)
				{
					index = (Integer) parmsMap.get("wenliIndex");
				}
				// -2 marks "absent". An Integer background colour of -1, which is opaque white
				// 0xFFFFFFFF, is still applied.
				int color = -2;
				if(parmsMap.get("colorBg") instanceof Integer)
				{
					color = (Integer) parmsMap.get("colorBg");
				}
				float alpha = -1;
				if(parmsMap.get("effAlpha") instanceof Float)
				{
					alpha = (Float) parmsMap.get("effAlpha");
				}
				String eff = null;
				if(parmsMap.get("effStr") instanceof String)
				{
					eff = (String) parmsMap.get("effStr");
				}
				String colorfont = null;
				if(parmsMap.get("fontColor") instanceof String)
				{
					colorfont = (String) parmsMap.get("fontColor");
				}
				if(index != -1)
				{
					template.sizeIndex = index;
				}
				if(color != -2)
				{
					template.fontIndex = color;
				}
				if(alpha != -1)
				{
					template.spacing = alpha;
				}
				if(eff != null)
				{
					template.group = eff;
				}
				int font = -1;
				// template and temp are the same object here, so the colour string goes onto every
				// text and the template itself.
				if(colorfont != null && temp != null && temp.texts != null && temp.texts.size() > 0)
				{
					for(int i = 0; i < temp.texts.size(); i++)
					{
						template.texts.get(i).fontColor = colorfont;
					}
					template.fontColor = colorfont;
				}
				// An 8-character string is read as full ARGB. Any other length is read as RGB and
				// made opaque. Example: "80FF0000" gives 0x80FF0000, and "FF3366" gives 0xFF3366 |
				// 0xFF000000 = 0xFFFF3366. The length is checked before spaces are removed.
				if(colorfont != null && !colorfont.equals(""))
				{
					if((colorfont.length() == 8))
					{
						font = (int) Long.parseLong(colorfont.replace(" ", ""), 16);
					}
					else
					{

						font = Integer.parseInt(colorfont.replace(" ", ""), 16) | 0xff000000;
					}
				}
				// -1 doubles as "no colour", so a colour string that parses to 0xFFFFFFFF leaves
				// the foreground and card colours as they were.
				if(font != -1)
				{
					if(temp.variableForegrounds != null)
					{
						for(int k = 0; k < temp.variableForegrounds.size(); k++)
						{
							temp.variableForegrounds.get(k).colorInt = font;
						}
					}
					if(temp.cards != null)
					{
						for(int k = 0; k < temp.cards.size(); k++)
						{
							PolygonCardData data = temp.cards.get(k);
							if(data != null)
							{
								data.textColor = font;
								data.thumbColor = font;
							}
						}
					}
				}
			}
			// isSetTemple false sends the saved photo infos to the frame through setImageInfos.
			applyImages(rotationImgs, imginfos, hotLinkInfos, false);
			if(loadImageListener != null)
				loadImageListener.onTemplateLoaded(temp);
			result = true;
		}
		while(false);
		return result;
	}

	/**
	 * Builds a fresh template from the style for the current photo count, applies parmsMap
	 * overrides and card data, then hands the photos to the frame. Returns false when the template
	 * cannot be built.
	 */
	public boolean initWithStyle(RotationImg[] imgs, StyleBean style, HashMap<String, Object> parmsMap, Callback callback)
	{
		boolean result = false;
		do
		{
			if(imgs == null || imgs.length < 0)
			{
				PLog.logVerbose("startby", "infos == null || infos.length < 0");
				break;
			}
			PLog.logVerbose("startby", " SetImages");

			this.callback = callback;
			rotationImgs = imgs;
			imageCount = rotationImgs.length;
			themeType = style.templatePreview.getTheme();
			fileTrackingId = style.templatePreview.getFile_tracking_id();
			styleBean = style;
			// buildTemplate reads imageCount, set just above, to pick the per-count entries. It
			// also sets allEffectApplied and may set originalSelected.
			template = buildTemplate(style);
			if(template == null)
			{
				PLog.logVerbose("startby", "mTemplate == null  拼图出错，返回主页");
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.activity.showMain3DPage(0);
				break;
			}
			List<HotLinkInfo> hotLinkInfos = null;
			if(parmsMap != null && parmsMap.size() > 0)
			{
				hotLinkInfos = parmsMap.get("hotLink") != null ? (List<HotLinkInfo>) parmsMap.get("hotLink") : null;
				int index = -1;
				if(parmsMap.get("wenliIndex") instanceof Integer)
				{
					index = (Integer) parmsMap.get("wenliIndex");
				}
				int color = -2;
				if(parmsMap.get("colorBg") instanceof Integer)
				{
					color = (Integer) parmsMap.get("colorBg");
				}
				float alpha = -1;
				if(parmsMap.get("effAlpha") instanceof Float)
				{
					alpha = (Float) parmsMap.get("effAlpha");
				}
				String eff = null;
				if(parmsMap.get("effStr") instanceof String)
				{
					eff = (String) parmsMap.get("effStr");
				}
				String colorfont = null;
				if(parmsMap.get("fontColor") instanceof String)
				{
					colorfont = (String) parmsMap.get("fontColor");
				}
				// Chooses how the card lists in parmsMap are merged. When true, the lists are
				// always rebuilt from the card's auto options and their saved selection marks are
				// ignored.
				boolean isSetTemp = false;
				if(parmsMap.get("isSetTemple") instanceof Boolean)
				{
					isSetTemp = (Boolean) parmsMap.get("isSetTemple");
				}
				if(index != -1)
				{
					template.sizeIndex = index;
				}
				if(color != -2)
				{
					template.fontIndex = color;
				}
				if(alpha != -1)
				{
					template.spacing = alpha;
				}
				if(eff != null)
				{
					template.group = eff;
				}
				List<List<CardInfo>> cards = null;
				if(parmsMap.get("selCardInfo") != null)
				{
					try
					{
						cards = (ArrayList<List<CardInfo>>) parmsMap.get("selCardInfo");
					}
					catch(Exception e)
					{

					}

				}
				// Any non-null head picture replaces the preview chosen by buildTemplate. It may
				// be a path or a resource id.
				Object headpic = parmsMap.get("headPic");
				if(headpic != null)
				{

					template.preview = headpic;
				}
				// The special value "DrawableInt" resets every QR slot to the default drawable. A
				// path that exists on the SD card replaces every slot. Slots change only when the
				// picture and position lists have equal length, and remove then add at i keeps
				// that length and the order.
				if(parmsMap.get("qrcodePic") instanceof String)
				{
					String qrcodepic = (String) parmsMap.get("qrcodePic");
					if(qrcodepic.equals("DrawableInt"))
					{
						if(template.qrCodePics != null && template.qrCodePoints != null && template.qrCodePics.size() == template.qrCodePoints.size())
						{
							for(int i = 0; i < template.qrCodePics.size(); i++)
							{
								template.qrCodePics.remove(i);
								template.qrCodePics.add(i, R.drawable.defauqrcode);
							}
						}
					}
					else if(FileUtils.existsOnSdCard(qrcodepic))
					{
						if(template.qrCodePics != null && template.qrCodePoints != null && template.qrCodePics.size() == template.qrCodePoints.size())
						{
							for(int i = 0; i < template.qrCodePics.size(); i++)
							{
								template.qrCodePics.remove(i);
								template.qrCodePics.add(i, qrcodepic);
							}
						}
					}
				}
				int font = -1;

				if(cards != null && cards.size() > 0)
				{//设置名片信息
					if(!isSetTemp)
					{
						// Only lists that have a matching template card are used. Example: 3 saved
						// lists and 2 template cards merge 2.
						int length = 0;
						if(cards.size() < template.cards.size())
						{
							length = cards.size();
						}
						else
						{
							length = template.cards.size();
						}
						for(int i = 0; i < length; i++)
						{
							PolygonCardData data = template.cards.get(i);
							List<CardInfo> list = cards.get(i);
							if(list != null && list.size() > 0)
							{
								// After sorting, the selected entries come first. Scanning back
								// from the end, the first selected entry found is the last of
								// them, so sel + 1 is the number selected. Example: [selected,
								// selected, not] gives sel 1 and a count of 2.
								sortCardInfos(list);
								int sel = list.size() - 1;
								for(; sel >= 0; sel--)
								{
									if(list.get(sel).isSel)
									{
										break;
									}

								}
								if(sel >= 0)
								{
									try
									{
										data.cardInfos = ArrayListToDeepClone.deepCopyList(list);
										// A pending count in TextTempInfo.cardInfoCount wins over
										// the computed one. It is used once and then reset to -1.
										if(TextTempInfo.cardInfoCount != -1)
										{
											data.cardCount = TextTempInfo.cardInfoCount;
											TextTempInfo.cardInfoCount = -1;
										}
										else
										{
											data.cardCount = sel + 1;
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}
									catch(ClassNotFoundException e)
									{
										e.printStackTrace();
									}
								}
								else
								{
									// With nothing selected, the list is rebuilt around the card's
									// auto options. Entries whose key is not an auto option go
									// last as hidden copies.
									if(list != null && list.size() > 0)
									{
										List<CardInfo> selInfos = new ArrayList<>();
										List<CardInfo> noSelVisibleInfos = new ArrayList<>();
										List<CardInfo> noSelinvisibleInfos = new ArrayList<>();
										for(int k = 0; k < list.size(); k++)
										{
											CardInfo info = list.get(k);
											boolean isCon = false;
											for(int s = 0; s < data.autoOptions.size(); s++)
											{
												CardInfo option = data.autoOptions.get(s);
												if(info.key.equals(option.key))
												{
													isCon = true;
												}
											}
											if(!isCon)
											{
												CardInfo unselectedCopy = info.copy();
												unselectedCopy.isSel = false;
												noSelinvisibleInfos.add(unselectedCopy);
											}
										}
										try
										{
											if(data.autoOptions != null)
											{
												// Walks the auto options in their own order. A
												// matching entry with a value becomes a selected
												// copy, and one without a value becomes a visible
												// unselected copy.
												for(int k = 0; k < data.autoOptions.size(); k++)
												{
													CardInfo iconinfo = data.autoOptions.get(k);
													for(int s = 0; s < list.size(); s++)
													{
														CardInfo contentinfo = list.get(s);
														if(iconinfo.key.equals(contentinfo.key))
														{
															if(!TextUtils.isEmpty(contentinfo.itemValue))
															{//有选中项
																CardInfo copyInfo = contentinfo.copy();
																copyInfo.isSel = true;
																selInfos.add(copyInfo);
															}
															else
															{//无选中的显示项
																CardInfo nocontentinfo = contentinfo.copy();
																nocontentinfo.isSel = false;
																noSelVisibleInfos.add(nocontentinfo);
															}
														}
													}
												}
												// Final order: selected, then visible unselected,
												// then hidden, and cardCount counts only the first
												// two groups. Example: options [name, phone] and
												// entries name "A", phone "", mail "x" give [name,
												// phone, mail] with count 2.
												if(noSelVisibleInfos.size() > 0)
												{
													selInfos.addAll(noSelVisibleInfos);//选中项加未选中的显示项
												}
												if(selInfos != null && selInfos.size() > 0)
												{
													data.cardInfos = selInfos;
													data.cardCount = data.cardInfos.size();
													data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
												}
												else
												{
													// If no entry matched any option, deep copies of the
													// options themselves become the visible part.
													data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
													data.cardCount = data.cardInfos.size();
													data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
												}
											}
											else
											{
												data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
												data.cardCount = data.cardInfos.size();
												data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
											}

										}
										catch(IOException e)
										{
											e.printStackTrace();
										}
										catch(ClassNotFoundException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					else
					{
						// Same rebuild as the no-selection case above, applied to every merged
						// list.
						int length = 0;
						if(cards.size() < template.cards.size())
						{
							length = cards.size();
						}
						else
						{
							length = template.cards.size();
						}
						for(int i = 0; i < length; i++)
						{
							PolygonCardData data = template.cards.get(i);
							List<CardInfo> list = cards.get(i);
							if(list != null && list.size() > 0)
							{
								List<CardInfo> selInfos = new ArrayList<>();
								List<CardInfo> noSelVisibleInfos = new ArrayList<>();
								List<CardInfo> noSelinvisibleInfos = new ArrayList<>();
								for(int k = 0; k < list.size(); k++)
								{
									CardInfo info = list.get(k);
									boolean isCon = false;
									for(int s = 0; s < data.autoOptions.size(); s++)
									{
										CardInfo option = data.autoOptions.get(s);
										if(info.key.equals(option.key))
										{
											isCon = true;
										}
									}
									if(!isCon)
									{
										CardInfo unselectedCopy = info.copy();
										unselectedCopy.isSel = false;
										noSelinvisibleInfos.add(unselectedCopy);
									}
								}
								try
								{
									if(data.autoOptions != null)
									{
										for(int k = 0; k < data.autoOptions.size(); k++)
										{
											CardInfo iconinfo = data.autoOptions.get(k);
											for(int s = 0; s < list.size(); s++)
											{
												CardInfo contentinfo = list.get(s);
												if(iconinfo.key.equals(contentinfo.key))
												{
													if(!TextUtils.isEmpty(contentinfo.itemValue))
													{//有选中项
														CardInfo copyInfo = contentinfo.copy();
														copyInfo.isSel = true;
														selInfos.add(copyInfo);
													}
													else
													{//无选中的显示项
														CardInfo nocontentinfo = contentinfo.copy();
														nocontentinfo.isSel = false;
														noSelVisibleInfos.add(nocontentinfo);
													}
												}
											}
										}
										if(noSelVisibleInfos.size() > 0)
										{
											selInfos.addAll(noSelVisibleInfos);//选中项加未选中的显示项
										}
										if(selInfos != null && selInfos.size() > 0)
										{
											data.cardInfos = selInfos;
											data.cardCount = data.cardInfos.size();
											data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
										}
										else
										{
											data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
											data.cardCount = data.cardInfos.size();
											data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
										}
									}
									else
									{
										data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
										data.cardCount = data.cardInfos.size();
										data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
									}

								}
								catch(IOException e)
								{
									e.printStackTrace();
								}
								catch(ClassNotFoundException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				else
				{//初始化名片
					// Without saved lists, each card that has no entries yet is filled from the
					// global CardResource list using the same three-group rebuild.
					if(template.cards != null && template.cards.size() > 0)
					{
						for(int i = 0; i < template.cards.size(); i++)
						{
							PolygonCardData data = template.cards.get(i);
							// The global card list is loaded lazily on first use and shared by
							// every card.
							if(CardResource.cards == null)
							{
								CardResource.loadCards();
							}
							if(data != null)
							{
								if(CardResource.cards != null)
								{
									if(data.cardInfos == null || data.cardInfos.size() == 0)
									{
										try
										{
											List<CardInfo> selInfos = new ArrayList<>();
											List<CardInfo> noSelVisibleInfos = new ArrayList<>();
											List<CardInfo> noSelinvisibleInfos = new ArrayList<>();
											for(int s = 0; s < CardResource.cards.size(); s++)
											{
												CardInfo info = CardResource.cards.get(s);
												boolean isCon = false;
												for(int k = 0; k < data.autoOptions.size(); k++)
												{
													CardInfo option = data.autoOptions.get(k);
													if(info.key.equals(option.key))
													{
														isCon = true;
													}
												}
												if(!isCon)
												{
													CardInfo unselectedCopy = info.copy();
													unselectedCopy.isSel = false;
													noSelinvisibleInfos.add(unselectedCopy);
												}
											}
											if(CardResource.cards != null && data.autoOptions != null)
											{
												for(int k = 0; k < data.autoOptions.size(); k++)
												{
													CardInfo iconinfo = data.autoOptions.get(k);
													for(int s = 0; s < CardResource.cards.size(); s++)
													{
														CardInfo contentinfo = CardResource.cards.get(s);
														if(iconinfo.key.equals(contentinfo.key))
														{
															if(!TextUtils.isEmpty(contentinfo.itemValue))
															{//有选中项
																CardInfo copyInfo = contentinfo.copy();
																copyInfo.isSel = true;
																selInfos.add(copyInfo);
															}
															else
															{//无选中的显示项
																CardInfo nocontentinfo = contentinfo.copy();
																nocontentinfo.isSel = false;
																noSelVisibleInfos.add(nocontentinfo);
															}
														}
													}
												}
												if(noSelVisibleInfos.size() > 0)
												{
													selInfos.addAll(noSelVisibleInfos);//选中项加未选中的显示项
												}
												// Here cardCount is set only when something matched.
												// The options-copy fallback leaves the card's
												// existing count unchanged.
												if(selInfos != null && selInfos.size() > 0)
												{
													data.cardCount = selInfos.size();
													data.cardInfos = selInfos;
													data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
												}
												else
												{
													data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
													data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
												}
											}
											else
											{
												data.cardInfos = ArrayListToDeepClone.deepCopyList(data.autoOptions);
												data.cardInfos.addAll(noSelinvisibleInfos);//显示项加不显示的
											}
										}
										catch(IOException e)
										{
											e.printStackTrace();
										}
										catch(ClassNotFoundException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				// Unlike initWithTemplate, the colour reaches foregrounds and cards only when the
				// template has texts, because all of it sits inside this check.
				if(colorfont != null && template != null && template.texts != null && template.texts.size() > 0)
				{
					for(int i = 0; i < template.texts.size(); i++)
					{
						template.texts.get(i).fontColor = colorfont;
					}
					template.fontColor = colorfont;
					if(colorfont != null && !colorfont.equals(""))
					{
						if((colorfont.length() == 8))
						{
							font = (int) Long.parseLong(colorfont.replace(" ", ""), 16);
						}
						else
						{

							font = Integer.parseInt(colorfont.replace(" ", ""), 16) | 0xff000000;
						}
					}
					if(font != -1)
					{
						if(template.variableForegrounds != null)
						{
							for(int k = 0; k < template.variableForegrounds.size(); k++)
							{
								template.variableForegrounds.get(k).colorInt = font;
							}
						}
						if(template.cards != null)
						{
							for(int k = 0; k < template.cards.size(); k++)
							{
								PolygonCardData data = template.cards.get(k);
								if(data != null)
								{
									data.textColor = font;
									data.thumbColor = font;
								}
							}
						}
					}
				}
			}
			// isSetTemple true sends plain rotation images to the frame through setImages, since a
			// template built from a style has no saved photo infos.
			applyImages(rotationImgs, null, hotLinkInfos, true);
			if(loadImageListener != null)
				loadImageListener.onTemplateLoaded(template);
			result = true;
		}
		while(false);
		return result;
	}

	/**
	 * Collections.sort is stable, so entries keep their relative order within the selected group
	 * and within the unselected group.
	 */
	public void sortCardInfos(List<CardInfo> cardInfos)
	{
		Collections.sort(cardInfos, new Comparator()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareCards((CardInfo) lhs, (CardInfo) rhs);
			}

			// selected cards come first
			public int compareCards(CardInfo lhs, CardInfo rhs)
			{
				if(!lhs.isSel && rhs.isSel)
				{
					return 1;
				}
				else if(lhs.isSel && !rhs.isSel)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
		});
	}

	/**
	 * Copies pending text edits from the shared TextTempInfo into the current template. Texts are
	 * changed only when there are remembered texts.
	 */
	public void applyTextTempInfo()
	{
		if(TextTempInfo.fontColor != null)
		{
			template.fontColor = TextTempInfo.fontColor;
		}
		if(TextTempInfo.memoryTexts.size() > 0)
		{
			int length = template.texts.size();
			int length_s = TextTempInfo.memoryTexts.size();
			for(int i = 0; i < length; i++)
			{
				String code = template.texts.get(i).textType;
				// The nickname text takes the pending name, or the draft's user name while a draft
				// is being edited. It is changed only when the pending name is non-empty.
				if(template.texts.get(i).isNickName)
				{
					if(TextTempInfo.sourcePath != null && (!TextTempInfo.sourcePath.equals("")))
					{
						if(!DraftBoxDatas.isEditingDraft)
						{
							template.texts.get(i).text = TextTempInfo.sourcePath;
						}
						else
						{
							template.texts.get(i).text = TextTempInfo.draftUserName;
						}
					}
				}
				else if(template.hasTextType)
				{
					// Other texts are matched by textType to the first remembered text with the
					// same name and marked edited. This happens only for templates that declared
					// text types.
					for(int j = 0; j < length_s; j++)
					{
						if(TextTempInfo.memoryTexts.get(j).textname.equals(code))
						{
							template.texts.get(i).text = TextTempInfo.memoryTexts.get(j).text;
							template.texts.get(i).edited = true;
							break;
						}
					}
				}
			}
		}
	}

	public void setLoadListenter(OnPolyCompleteLoadImage onPolyCompleteLoadImage)
	{
		loadImageListener = onPolyCompleteLoadImage;

	}

	/**
	 * Turns a StyleBean into a PolygonTemplate for the current imageCount. Every map is keyed by
	 * the decimal count, for example "3". A missing ratio or missing cell points returns null. Bad
	 * numbers in later rects throw.
	 */
	public PolygonTemplate buildTemplate(StyleBean style)
	{
		PolygonTemplate polygonTemplate = new PolygonTemplate();
		int width;
		int height;
		float ratio = 0;
		polygonTemplate.columns = 1;
		polygonTemplate.rows = 1138920;
		if(style.sizeRatio != null)
		{
			// The ratio decides the reference canvas used to turn the style's pixel rects into
			// fractions.
			String str_ratio = style.sizeRatio.get("" + imageCount);
			if(str_ratio != null)
			{
				try
				{
					str_ratio = str_ratio.replace(" ", "");
					ratio = Float.parseFloat(str_ratio);
					polygonTemplate.ratio = ratio;
					// The long side is 2048. Example: ratio 0.75 gives 1536x2048, and ratio 1.5
					// gives 2048x1365.
					if(ratio < 1)
					{
						height = 2048;
						width = (int) (2048 * ratio);
					}
					else
					{
						height = (int) (2048 / ratio);
						width = 2048;
					}
				}
				catch(NumberFormatException e)
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		if(style.point != null)
		{
			List<String> list_points = style.point.get("" + imageCount);
			if(list_points != null && list_points.size() > 0)
			{
				for(String value : list_points)
				{
					// Splits on an ASCII or a full-width comma and pairs the values as x,y. Each
					// string becomes one cell polygon, and an odd trailing value is dropped
					// because of the length / 2.
					String[] str_point = value.split("(,)|(，)");

					PointF[] points = new PointF[str_point.length / 2];
					for(int i = 0; i < str_point.length / 2; i++)
					{
						points[i] = new PointF(Float.parseFloat(str_point[i * 2].replace(" ", "")), Float.parseFloat(str_point[i * 2 + 1].replace(" ", "")));
					}
					polygonTemplate.cellPoints.add(points);

				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		// The background colour uses the same ARGB or opaque-RGB rule as the font colours and is
		// stored in fontIndex.
		if(style.bgcolor != null && (!style.bgcolor.equals("none")))
		{
			int color = 0;
			String cutstr = style.bgcolor;
			if((cutstr.length() == 8))
			{
				color = (int) Long.parseLong(cutstr.replace(" ", ""), 16);
			}
			else
			{

				color = Integer.parseInt(cutstr.replace(" ", ""), 16) | 0xff000000;
			}
			polygonTemplate.fontIndex = color;
		}

		// Any mask path that contains "none" anywhere is treated as absent, which is a looser rule
		// than the foreground check below.
		if(style.maskFgPic != null)
		{
			String mask_path = style.maskFgPic.get("" + imageCount);
			if(!(mask_path == null || mask_path.equals("") || mask_path.equals("none") || mask_path.contains("none")))
			{
				polygonTemplate.category = mask_path;
			}

		}

		if(style.fgpic != null)
		{
			String fg_path = style.fgpic.get("" + imageCount);
			if(!(fg_path == null || fg_path.equals("") || fg_path.equals("none")))
			{
				polygonTemplate.foreground = fg_path;
			}
		}

		// Every non-null bean becomes an entry, even one without a rect. That entry keeps its file
		// path but has no rect points.
		if(style.variableFgMap != null && style.variableFgMap.size() > 0)
		{
			List<VariableFgBean> variableFgBeans = style.variableFgMap.get("" + imageCount);
			if(variableFgBeans != null && variableFgBeans.size() > 0)
			{
				ArrayList<PolygonVariableFgData> dataList = new ArrayList<>();
				for(int i = 0; i < variableFgBeans.size(); i++)
				{
					VariableFgBean fgBean = variableFgBeans.get(i);
					if(fgBean != null)
					{
						PolygonVariableFgData data = new PolygonVariableFgData();
						data.filePath = fgBean.filePath;
						String fg_rect = fgBean.rect;
						if(!(fg_rect == null || fg_rect.equals("") || fg_rect.equals("none")))
						{
							String rect[] = fg_rect.split("(,)|(，)");
							int x = Integer.parseInt(MyStringUtils.removeSpace(rect[0]));
							int y = Integer.parseInt(MyStringUtils.removeSpace(rect[1]));
							int w = Integer.parseInt(MyStringUtils.removeSpace(rect[2]));
							int h = Integer.parseInt(MyStringUtils.removeSpace(rect[3]));
							PointF points_rect[] = new PointF[4];
							// Rect corners go clockwise from top-left as fractions of the
							// reference canvas. Example on 1536x2048: "100,200,300,400" gives
							// (0.065,0.098) at top-left and (0.26,0.293) at bottom-right.
							points_rect[0] = new PointF(x / (float) width, y / (float) height);
							points_rect[1] = new PointF((x + w) / (float) width, y / (float) height);
							points_rect[2] = new PointF((x + w) / (float) width, (y + h) / (float) height);
							points_rect[3] = new PointF(x / (float) width, (y + h) / (float) height);
							data.rect_point = points_rect;
						}
						dataList.add(data);
					}
				}
				polygonTemplate.variableForegrounds = dataList;
			}
		}

		// A watermark needs a rect. Its image depends on where watermarkPic points and whether the
		// rect is wider than tall.
		if(style.watermark != null)
		{
			HashMap<String, String> waterMark_Object = style.watermark.get("" + imageCount);
			if(waterMark_Object != null)
			{
				String rect = waterMark_Object.get("rect");
				if(!(rect == null || rect.equals("") || rect.equals("none")))
				{
					String[] rect_array = rect.split("(,)|(，)");
					int x = Integer.parseInt(MyStringUtils.removeSpace(rect_array[0]));
					int y = Integer.parseInt(MyStringUtils.removeSpace(rect_array[1]));
					int w = Integer.parseInt(MyStringUtils.removeSpace(rect_array[2]));
					int h = Integer.parseInt(MyStringUtils.removeSpace(rect_array[3]));

					PointF[] points_rect = null;
					Object waterImg = null;
					if(style.watermarkPic != null && !style.watermarkPic.equals("none"))
					{
						String markPath = style.watermarkPic;
						if((markPath.contains(FileUtils.getSdCardPath())))
						{
							if(w > h)//横着的
							{
								// The orientation is inserted before the extension, for example
								// "/x/mark.png" with w 300 and h 100 becomes
								// "/x/markHorizontal.png". Without an extension, "Horizontal.img"
								// is appended.
								markPath = markPath.lastIndexOf(".") != -1 ? (markPath.substring(0, markPath.lastIndexOf(".")) + "Horizontal" + markPath.substring(markPath.lastIndexOf("."), markPath.length())) : (markPath + "Horizontal.img");
							}
							else//竖着的
							{
								markPath = markPath.lastIndexOf(".") != -1 ? (markPath.substring(0, markPath.lastIndexOf(".")) + "Vertical" + markPath.substring(markPath.lastIndexOf("."), markPath.length())) : (markPath + "Vertical.img");
							}
							// A missing SD-card file falls back to a resource id from
							// PuzzleConstant. If there is none, the watermark is dropped.
							File file_temp = new File(markPath);
							if(!file_temp.exists())
							{
								int resId = PuzzleConstant.getWatermarkResId(markPath);
								if(resId != -1)
								{
									waterImg = resId;
								}
							}
							else
							{
								waterImg = markPath;
							}
						}
						else
						{
							if(w > h)//横着的
							{
								markPath = markPath.lastIndexOf(".") != -1 ? (markPath.substring(0, markPath.lastIndexOf(".")) + "Horizontal" + markPath.substring(markPath.lastIndexOf("."), markPath.length())) : (markPath + "Horizontal.png");
							}
							else//竖着的
							{
								markPath = markPath.lastIndexOf(".") != -1 ? (markPath.substring(0, markPath.lastIndexOf(".")) + "Vertical" + markPath.substring(markPath.lastIndexOf("."), markPath.length())) : (markPath + "Vertical.png");
							}
							waterImg = markPath;
							// A name missing from assets is mapped to a resource id, or dropped
							// when none exists. Otherwise the asset path is kept.
							if(AssertManagerUtils.isAssetMissing(getContext(), markPath))
							{
								int resId = PuzzleConstant.getWatermarkResId(markPath);
								waterImg = resId != -1 ? Integer.valueOf(resId) : null;
							}
						}
					}
					else if(w > h)
					{//横着的
						// Without a style picture, a built-in drawable is used for each
						// orientation.
						waterImg = R.drawable.puzzle_water_mark_horizontal;
					}
					else
					{//竖着的
						waterImg = R.drawable.puzzle_water_mark_vertical;
					}
					points_rect = new PointF[4];
					points_rect[0] = new PointF(x / (float) width, y / (float) height);
					points_rect[1] = new PointF((x + w) / (float) width, y / (float) height);
					points_rect[2] = new PointF((x + w) / (float) width, (y + h) / (float) height);
					points_rect[3] = new PointF(x / (float) width, (y + h) / (float) height);
					// masks and maskPoints are parallel lists, so both get an entry or neither
					// does.
					if(waterImg != null && points_rect != null)
					{
						polygonTemplate.masks.add(waterImg);
						polygonTemplate.maskPoints.add(points_rect);
					}
				}
			}
		}
		if(style.QRCodes != null)
		{
			HashMap<String, String> qr_object = style.QRCodes.get("" + imageCount);
			if(qr_object != null)
			{
				String rect = qr_object.get("rect");
				if(!(rect == null || rect.equals("") || rect.equals("none")))
				{
					String[] rect_array = rect.split("(,)|(，)");
					int x = Integer.parseInt(MyStringUtils.removeSpace(rect_array[0]));
					int y = Integer.parseInt(MyStringUtils.removeSpace(rect_array[1]));
					int w = Integer.parseInt(MyStringUtils.removeSpace(rect_array[2]));
					int h = Integer.parseInt(MyStringUtils.removeSpace(rect_array[3]));

					Object qrcode = null;
					// A user QR file in the app data folder wins. Otherwise the style picture is
					// used when it can be found, and in every other case the default drawable.
					File qrFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/userqrcode.img");
					if(qrFile.exists())
						qrcode = qrFile.getPath();
					else
					{
						if(style.QRCodesPic == null || style.QRCodesPic.equals("") || style.QRCodesPic.equals("none"))
							qrcode = R.drawable.defauqrcode;
						else
						{
							qrcode = style.QRCodesPic;
							if((qrcode.toString().contains(FileUtils.getSdCardPath())))
							{
								if(!FileUtils.existsOnSdCard(qrcode.toString()))
									qrcode = R.drawable.defauqrcode;
							}
							else
							{
								// Assets are checked by opening the stream and closing it right
								// away. Any IOException means the file is missing and the default
								// drawable is used.
								boolean next = false;
								try
								{
									InputStream open = getContext().getAssets().open(qrcode.toString());
									next = true;
									if(open != null)
									{
										open.close();
										open = null;
									}
								}
								catch(IOException e)
								{
								}
								if(!next)
									qrcode = R.drawable.defauqrcode;
							}
						}
					}
					PointF[] points_rect = new PointF[4];
					points_rect[0] = new PointF(x / (float) width, y / (float) height);
					points_rect[1] = new PointF((x + w) / (float) width, y / (float) height);
					points_rect[2] = new PointF((x + w) / (float) width, (y + h) / (float) height);
					points_rect[3] = new PointF(x / (float) width, (y + h) / (float) height);
					// qrCodePics and qrCodePoints are parallel lists, which initWithStyle relies
					// on when it replaces pictures.
					polygonTemplate.qrCodePics.add(qrcode);
					polygonTemplate.qrCodePoints.add(points_rect);
				}
			}
		}
		if(style.visitCardMap == null || style.visitCardMap.size() <= 0)
		{

		}
		else
		{
			VisitCardBean cardBean = style.visitCardMap.get("" + imageCount);
			if(cardBean != null)
			{
				if(cardBean.rect != null && !cardBean.rect.equals(""))
				{
					PolygonCardData data = new PolygonCardData();
					data.maxOptionCount = cardBean.maxOptionCount;
					data.thumbImageType = cardBean.thumbImageType;
					// Card colours use the same ARGB or opaque-RGB parsing. An empty colour leaves
					// the card's default.
					if(cardBean.thumbImageColor != null && (!cardBean.thumbImageColor.equals("")))
					{
						int color = 0;
						String cutstr = cardBean.thumbImageColor;
						if((cutstr.length() == 8))
						{
							color = (int) Long.parseLong(cutstr.replace(" ", ""), 16);
						}
						else
						{
							color = Integer.parseInt(cutstr.replace(" ", ""), 16) | 0xff000000;
						}
						data.thumbColor = color;
					}

					if(cardBean.textColor != null && (!cardBean.textColor.equals("")))
					{
						int color = 0;
						String cutstr = cardBean.textColor;
						if((cutstr.length() == 8))
						{
							color = (int) Long.parseLong(cutstr.replace(" ", ""), 16);
						}
						else
						{
							color = Integer.parseInt(cutstr.replace(" ", ""), 16) | 0xff000000;
						}
						data.textColor = color;
					}
					String rect = cardBean.rect;
					if(!(rect == null || rect.equals("") || rect.equals("none")))
					{
						String[] rect_array = rect.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.removeSpace(rect_array[0]));
						int y = Integer.parseInt(MyStringUtils.removeSpace(rect_array[1]));
						int w = Integer.parseInt(MyStringUtils.removeSpace(rect_array[2]));
						int h = Integer.parseInt(MyStringUtils.removeSpace(rect_array[3]));
						PointF[] points_rect = new PointF[4];
						points_rect[0] = new PointF(x / (float) width, y / (float) height);
						points_rect[1] = new PointF((x + w) / (float) width, y / (float) height);
						points_rect[2] = new PointF((x + w) / (float) width, (y + h) / (float) height);
						points_rect[3] = new PointF(x / (float) width, (y + h) / (float) height);
						data.points = points_rect;
						data.width = width;
						data.height = height;
					}
					if(cardBean.autoOptionKey != null && cardBean.autoOptionKey.size() > 0)
					{
						data.autoOptions = cardBean.autoOptionKey;
					}
					// A card is kept only when its rect parsed into points with a positive
					// reference size.
					if(data.points != null && data.width > 0 && data.height > 0)
					{
						polygonTemplate.cards.add(data);
					}
				}
			}
		}

		if(style.textDic == null)
		{

		}
		else
		{
			List<HashMap<String, String>> textList = style.textDic.get("" + imageCount);
			if(textList != null)
			{
				for(HashMap<String, String> hashMap : textList)
				{
					// Maps with fewer than 11 entries are skipped whole.
					if(hashMap != null && hashMap.size() >= 11)
					{
						PolygonTextInfo textInfo = new PolygonTextInfo();
						String frame = hashMap.get("Frame");
						// This frame splits on ASCII commas only, unlike the cell points, which
						// also accept full-width commas.
						String[] str_point = frame.split(",");
						PointF[] points = new PointF[str_point.length / 2];
						for(int i = 0; i < str_point.length / 2; i++)
						{
							points[i] = new PointF(Float.parseFloat(str_point[i * 2].replace(" ", "")), Float.parseFloat(str_point[i * 2 + 1].replace(" ", "")));
						}
						textInfo.points = points;
						String str_font = hashMap.get("Font");
						if(!(str_font == null || str_font.equals("") || str_font.equals("none")))
						{
							textInfo.font = PuzzleConstant.mapFontFileName(str_font);
						}
						String value = hashMap.get("FontColor");
						if(!(value == null || value.equals("") || value.equals("none")))
						{
							textInfo.fontColor = value;
						}
						value = hashMap.get("autoStr");
						if(value != null)
						{
							textInfo.autoStr = value;
						}

						value = hashMap.get("leftLineDistance");
						if(!(value == null || value.equals("")))
						{
							textInfo.leftLineDistance = Integer.parseInt(MyStringUtils.removeSpace(value));
						}
						value = hashMap.get("LayoutHeight");
						if(!(value == null || value.equals("")))
						{
							textInfo.layoutHeight = Integer.parseInt(MyStringUtils.removeSpace(value));
						}
						value = hashMap.get("LayoutWidth");
						if(!(value == null || value.equals("")))
						{
							textInfo.layoutWidth = Integer.parseInt(MyStringUtils.removeSpace(value));
						}
						value = hashMap.get("MaxFontSize");
						if(!(value == null || value.equals("")))
						{
							textInfo.maxFontSize = Integer.parseInt(MyStringUtils.removeSpace(value));
						}
						value = hashMap.get("MinFontSize");
						if(!(value == null || value.equals("")))
						{
							textInfo.minFontSize = Integer.parseInt(MyStringUtils.removeSpace(value));
						}
						// Spaces are removed before parsing, and a value that is left empty keeps
						// the default line space.
						value = hashMap.get("linespace");
						PLog.logVerbose("zero0", "lineSpace====>" + value);
						if(!(value == null || value.equals("")))
						{
							value = MyStringUtils.removeSpace(value);
							if(!value.isEmpty())
								textInfo.lineSpace = Integer.parseInt(value);
							PLog.logVerbose("zero0", "textInfo.lineSpace====>" + textInfo.lineSpace);
						}

						value = hashMap.get("alignment");
						if(!(value == null || value.equals("")))
						{
							textInfo.alignment = value;
						}
						// One typed text is enough to make applyTextTempInfo match remembered
						// texts by type for the whole template.
						value = hashMap.get("textType");
						if(!(value == null || value.equals("")))
						{
							textInfo.textType = value;
							polygonTemplate.hasTextType = true;
						}
						polygonTemplate.texts.add(textInfo);
					}
				}
			}
		}
		if(style.userHeader == null)
		{
		}
		else
		{
			UserHeader userHeader = style.userHeader;
			if(userHeader.headerPoint != null)
			{
				// This assumes a header outline exists for the current count. A missing entry
				// throws on split.
				String headerPoint = (String) userHeader.headerPoint.get("" + imageCount);
				String[] str_point = headerPoint.split(",");

				PointF[] points = new PointF[str_point.length / 2];
				for(int i = 0; i < str_point.length / 2; i++)
				{
					points[i] = new PointF(Float.parseFloat(str_point[i * 2].replace(" ", "")), Float.parseFloat(str_point[i * 2 + 1].replace(" ", "")));
				}
				polygonTemplate.outline = points;
			}
			File file = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/pocouser.img");
			File sinaHead = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/sina.img");
			File qzoneHead = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/qzone.img");

			// The preview is the first existing share-head file in a fixed order, otherwise the
			// default header drawable.
			if(file.exists())
			{
				polygonTemplate.preview = file.getPath();
			}
			else if(sinaHead.exists())
			{
				polygonTemplate.preview = sinaHead.getPath();
			}
			else if(qzoneHead.exists())
			{
				polygonTemplate.preview = qzoneHead.getPath();
			}
			else
			{
				polygonTemplate.preview = R.drawable.default_user_header;
			}

			// The nickname text is parsed like a dictionary text. It is marked isNickName so
			// applyTextTempInfo can refill it later.
			if(userHeader.nameTextDic != null)
			{
				UserFonts userFonts = (UserFonts) userHeader.nameTextDic.get("" + imageCount);
				PolygonTextInfo textInfo = new PolygonTextInfo();
				String frame = userFonts.Frame;
				String[] str_point = frame.split(",");
				PointF[] points = new PointF[str_point.length / 2];
				for(int i = 0; i < str_point.length / 2; i++)
				{
					points[i] = new PointF(Float.parseFloat(str_point[i * 2].replace(" ", "")), Float.parseFloat(str_point[i * 2 + 1].replace(" ", "")));
				}
				textInfo.points = points;
				String str_font = userFonts.Font;
				if(!(str_font == null || str_font.equals("") || str_font.equals("none")))
				{
					textInfo.font = PuzzleConstant.mapFontFileName(str_font);
				}
				String value = userFonts.FontColor;
				if(!(value == null || value.equals("") || value.equals("none")))
				{
					textInfo.fontColor = value;
				}
				value = userFonts.autoStr;
				if(value != null)
				{
					textInfo.autoStr = value;
				}

				value = userFonts.leftLineDistance;
				if(!(value == null || value.equals("")))
				{
					textInfo.leftLineDistance = Integer.parseInt(MyStringUtils.removeSpace(value));
				}
				value = userFonts.LayoutHeight;
				if(!(value == null || value.equals("")))
				{
					textInfo.layoutHeight = Integer.parseInt(MyStringUtils.removeSpace(value));
				}
				value = userFonts.LayoutWidth;
				if(!(value == null || value.equals("")))
				{
					textInfo.layoutWidth = Integer.parseInt(MyStringUtils.removeSpace(value));
				}
				value = userFonts.MaxFontSize;
				if(!(value == null || value.equals("")))
				{
					textInfo.maxFontSize = Integer.parseInt(MyStringUtils.removeSpace(value));
				}
				value = userFonts.MinFontSize;
				if(!(value == null || value.equals("")))
				{
					textInfo.minFontSize = Integer.parseInt(MyStringUtils.removeSpace(value));
				}
				value = userFonts.alignment;
				if(value != null && (!value.equals("")))
				{
					textInfo.alignment = value;
				}
				if((TextTempInfo.sourcePath != null) && (!TextTempInfo.sourcePath.equals("")))
				{
					if(!DraftBoxDatas.isEditingDraft)
					{
						textInfo.text = TextTempInfo.sourcePath;
					}
					else
					{
						textInfo.text = TextTempInfo.draftUserName;
					}
				}
				textInfo.isNickName = true;
				polygonTemplate.texts.add(textInfo);
			}
		}

		// With auto beauty on, the style's filter is used with its preset strength. An unknown
		// filter falls back to the original look at strength 0.
		if(Configure.isAutoBeauty())
		{
			String imgEff = style.imgEff;
			int indexFind = MakeMixAndEffect.indexOfColor(imgEff);
			if(indexFind >= 0)
			{
				polygonTemplate.effectIndex = indexFind;
				float alphaF = -1;
				String colorAlpha = MakeMixAndEffect.effectItems.get(indexFind).colorAlpha;
				try
				{
					colorAlpha = colorAlpha.replace(" ", "");
					alphaF = Float.parseFloat(colorAlpha);
				}
				catch(NumberFormatException ex)
				{
					alphaF = -1;
				}
				if(alphaF > 0)
				{
					// A preset strength string is scaled to 0..100, for example "0.6" gives 60. A
					// non-positive or unparseable value gives 0.
					polygonTemplate.effectAlpha = (int) (alphaF * 100f);
				}
				else
				{
					polygonTemplate.effectAlpha = 0;
				}
				if(imgEff.equals("ORIGINAL"))
				{
					originalSelected = true;
				}
			}
			else
			{
				indexFind = MakeMixAndEffect.indexOfColor("ORIGINAL");
				if(indexFind >= 0)
				{
					polygonTemplate.effectIndex = indexFind;
					polygonTemplate.effectAlpha = 0;
					originalSelected = true;
				}
			}
		}
		else
		{
			int indexFind = MakeMixAndEffect.indexOfColor("ORIGINAL");
			if(indexFind >= 0)
			{
				polygonTemplate.effectIndex = indexFind;
				polygonTemplate.effectAlpha = 0;
				originalSelected = true;
			}
		}
		// A freshly built template counts as already spread, so the apply-all button stays in its
		// done state until the user changes a filter.
		allEffectApplied = true;
		return polygonTemplate;
	}

	public DragScaleView.onDragScaleViewClick getOnDragViewClickListener()
	{
		return dragClickListener;
	}

	@Override
	public void setOnDragViewClickListener(DragScaleView.onDragScaleViewClick clickListener)
	{
		this.dragClickListener = clickListener;
	}

	private PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener = null;

	/**
	 * Stored here and passed to the frame by applyImages, so it takes effect only for an init that
	 * runs afterwards.
	 */
	@Override
	public void setPolygonPuzzlesViewOnTouchListener(PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}

	public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener getPolygonPuzzlesViewOnTouchListener()
	{
		return touchListener;
	}

	/**
	 * Hands the template, photos and hot links to the frame. Nothing happens when no template is
	 * set.
	 */
	private void applyImages(RotationImg[] imgs, PolygonImageInfo[] imginfos, List<HotLinkInfo> hotLinkInfos, boolean isSetTemple)
	{
		if(template != null)
		{
			rotationImgs = imgs;
			imageCount = rotationImgs.length;
			// The ratio is set before the template.
			puzzlesFrame.setRatio(template.ratio);
			puzzlesFrame.setTemplate(template);
			if(isSetTemple)
			{
				puzzlesFrame.setImages(rotationImgs, true);
				puzzlesFrame.setHotLinks(hotLinkInfos, dragClickListener);
			}
			else
			{
				puzzlesFrame.setImageInfos(imginfos, imgs, false);
				puzzlesFrame.setHotLinks(hotLinkInfos, dragClickListener);
			}
			// The frame reports loading through this listener. Loading shows a non-cancelable
			// dialog, and the end dismisses it and marks the frame ready.
			puzzlesFrame.setOnInitializeListener(new PolygonPuzzlesView.OnInitializeListener()
			{
				@Override
				public void onInitStart()
				{
					// Any previous dialog is dismissed first so a second load does not leave one
					// behind.
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog = new ProgressDialog(getContext());
					progressDialog.setCancelable(false);
					progressDialog.setMessage("加载图片中");
					progressDialog.show();
				}

				@Override
				public void onInitEnd()
				{
					isLoadingImages = false;
					if(progressDialog != null)
					{
						progressDialog.setCancelable(true);
						progressDialog.dismiss();
						progressDialog = null;
						// Load-finished is set only when a dialog was showing. Init-finished is
						// set in every case.
						puzzlesFrame.setLoadFinished(true);
					}
					puzzlesFrame.setInitFinished(true);

				}
			});
			// The touch listener is forwarded on each call, so a listener set after this call does
			// not reach the frame until the next init.
			puzzlesFrame.setPolygonPuzzlesViewOnTouchListener(touchListener);
		}
	}

	public float getPicSize()
	{
		return puzzlesFrame.getPicSize();
	}

	/**
	 * 保存当前页面的数据，saveToDarftBox为true时写入草稿箱
	 */
	public boolean saveToDraftBox(final boolean saveToDarftBox, final int pageCode, final int pageType, final int pageIndex, int styleFlag, final String templateJsonClassify, final boolean isHot)
	{
		// Returns true in every case. The real outcome arrives later through callback.onResult on
		// the background thread.
		boolean result = true;
		if(template != null && template.rows > 10000 && !statsReported)
		{
			String id = template.rows + "";
			PLog.logVerbose("id:" + id + "未发统计，需要最新统计系统", new Object[0]);
		}
		// The dialog is posted to the UI thread because the saving work below runs on a background
		// thread.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在保存数据");
				progressDialog.show();
			}
		});
		// The frame is the source of truth: its current photos and template are read before the
		// background work starts.
		RotationImg[] imgs = puzzlesFrame.getImages();
		if(imgs != null)
			rotationImgs = imgs;
		template = puzzlesFrame.getTemplate();
		// Records whether this page uses the same photo count and template file id as the shared
		// project, for the rest of the project flow to read.
		AllPageBeans.sameTemplate = rotationImgs.length == AllPageBeans.imageCount && styleBean.templatePreview
				.getFile_tracking_id().equals(AllPageBeans.fileTrackingId);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// editIndex -1 means a new page. Any other value is the index of an existing page
				// being edited.
				if(DraftBoxDatas.editIndex == -1)
				{
					// The project folder and file names are created once per project. A name is
					// the current milliseconds plus a random 0..99, added as numbers before
					// becoming a string, so 5000 and 42 give "5042".
					if(AllPageBeans.current.bgNetPath == null)
					{
						AllPageBeans.current.bgNetPath = System.currentTimeMillis() + new Random().nextInt(100) + "";
						AllPageBeans.current.htmlFileName = System.currentTimeMillis() + new Random().nextInt(100) + "";
						AllPageBeans.current.jsonFileName = System.currentTimeMillis() + new Random().nextInt(100) + "";
					}
					String iconId = System.currentTimeMillis() + new Random().nextInt(100) + "";
					// AllOutPath is the project folder under the temporary draft area, and picPath
					// is its ResImg folder, where the page's photo resources go.
					String AllOutPath = h5Utils.ensureDirectory(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + AllPageBeans.current.bgNetPath);
					h5Utils.ensureDirectory(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp/tempOneH5");
					AllPageBeans.current.htmlName = AllOutPath;
					AllPageBeans.current.picPath = AllPageBeans.current.htmlName + "/ResImg/";
					if(saveToDarftBox)
					{
						h5Utils.ensureDirectory(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + AllPageBeans.current.bgNetPath + "/DraftBox/" + iconId);
						String savePath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + AllPageBeans.current.bgNetPath + "/SmallPic/";
						savePath = h5Utils.ensureDirectory(savePath);

						// Counts the drafts saved into the current project.
						AllPageBeans.current.draftCount++;

						//新创建，循环保存多个自定义点击区域到草稿箱
						List<HotLinkInfo> clickBeanList = puzzlesFrame.getHotLinkInfos();
						// The page bean is produced before captureView, for the reason given in
						// the edit branch below.
						OnePageBean curOnePageBean = puzzlesFrame.makeOnePageBean(iconId, AllPageBeans.current.picPath, pageCode, false, false);

						//主题4的页面放在列表最前面
						boolean liked_item = styleBean.templatePreview.getTheme().intValue() == 4;
						// Theme 4 pages are locked and inserted at the front of the project's page
						// list.
						if(liked_item)
						{
							curOnePageBean.isLocked = true;
						}
						else
						{
							curOnePageBean.isLocked = false;
						}
						saveDraftCallback.saveDraft(iconId, FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + AllPageBeans.current.bgNetPath + "/DraftBox/", liked_item);

						// The thumbnail is a JPEG capture of the puzzle view saved with an ".img"
						// name under SmallPic.
						h5Utils.saveBitmap(savePath, iconId,
								puzzlesFrame.puzzlesView.captureView(), ".img",
								Bitmap.CompressFormat.JPEG);

						for(int i = 0; i < clickBeanList.size(); i++)
						{
							clickBean cb = new clickBean();
							if(clickBeanList.get(i).text.contains("http://"))
							{
								if(!clickBeanList.get(i).text.equals("http://"))
								{

									if(clickBeanList.get(i).text.contains("\n"))
									{
										clickBeanList.get(i).text = clickBeanList.get(i).text.replace("\n", "");
									}
									cb.text = clickBeanList.get(i).text;
								}
							}
							else
							{
								if(clickBeanList.get(i).text != null && !clickBeanList.get(i).text.equals(""))
								{
									if(clickBeanList.get(i).text.contains("\n"))
									{
										clickBeanList.get(i).text = clickBeanList.get(i).text.replace("\n", "");
									}
									cb.text = "http://" + clickBeanList.get(i).text;
								}
							}
							cb.width = clickBeanList.get(i).width;
							cb.height = clickBeanList.get(i).height;
							// Click beans store the centre, so x 100 and width 50 give 125.
							cb.x = clickBeanList.get(i).x + clickBeanList.get(i).width / 2;
							cb.y = clickBeanList.get(i).y + clickBeanList.get(i).height / 2;
							curOnePageBean.clicks.add(cb);
						}

						// Template ids and default colour settings are copied onto the page so it
						// can be rebuilt from the draft.
						curOnePageBean.netPath = fileTrackingId;
						curOnePageBean.jsPath = resType;
						curOnePageBean.netJsPath = trackingCode;
						curOnePageBean.name = ColorWenliConstant.defaultColor;
						curOnePageBean.path = ColorWenliConstant.defaultWenliCode;
						curOnePageBean.enabled = ColorWenliConstant.enabled;

						curOnePageBean.bgNetPath = savePath + iconId + ".img";
						// The same file under the H5DraftBox folder instead of TempDraftBox.
						curOnePageBean.bgName = FileUtils.replaceFirstOccurrence(curOnePageBean.bgNetPath, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
						curOnePageBean.iconNetPath = iconId;
						curOnePageBean.bgPath = iconId;//不要前缀file:///
						curOnePageBean.iconPath = "file://" + AllOutPath + "/ResImg/" + iconId + "/";
						// The project's template settings are applied to the finished bean. Only
						// the returned bean is stored.
						OnePageBean htmlPageBeToPage = h5SuitsUtils.applyTemplateToPage(curOnePageBean, fileTrackingId, pageType, pageIndex, templateJsonClassify);
						if(liked_item)
						{
							AllPageBeans.current.pages.add(0, htmlPageBeToPage);
						}
						else
						{
							AllPageBeans.current.pages.add(htmlPageBeToPage);
						}
						// All drafts are written to storage before the UI is told the save is
						// done.
						H5DraftBoxUtils.saveAllDrafts();
						// Clears the shared draft and text-edit state on the UI thread, closes the
						// dialog and opens the next page, so the next page starts with no pending
						// edits.
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								h5Utils.resetPageSelection();
								DraftBoxDatas.isEditingDraft = false;
								DraftBoxDatas.currentDraft = null;
								TextTempInfo.memoryTexts.clear();
								TextTempInfo.editedItems.clear();
								TextTempInfo.fontColor = null;
								TextTempInfo.textIndex = -1;
								TextTempInfo.pageIndex = -1;
								TextTempInfo.fontIndex = -1;
								TextTempInfo.editingText = null;
								TextTempInfo.isEditing = false;
								TextTempInfo.needRefresh = true;
								if(progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								if(openH5Listener != null)
									openH5Listener.onOpenH5AddPage();
							}
						});
					}
				}
				else
				{
					// Edits replace the page at editIndex. Its old thumbnail and resource folder
					// are deleted and written again.
					int imageIndex = DraftBoxDatas.editIndex;
					String oldIconPath = AllPageBeans.current.pages.get(imageIndex).bgNetPath;
					String oldPicPath = AllPageBeans.current.pages.get(imageIndex).iconPath;
					oldPicPath = oldPicPath.substring("file://".length(), oldPicPath.length());

					String oldPath = AllPageBeans.current.bgNetPath;
					String iconId = DraftBoxDatas.drafts.get(imageIndex).jsonName;
					String ahh = oldPicPath.substring(0, oldPicPath.lastIndexOf("/ResImg/"));
					if(saveToDarftBox)
					{

						h5Utils.ensureDirectory(FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + oldPath + "/DraftBox/" + iconId);

						String savePath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + oldPath + "/SmallPic/";
						savePath = h5Utils.ensureDirectory(savePath);
						// The old thumbnail file and the extracted resource folder are deleted,
						// then the folder is recreated empty for the new resources.
						File oldIconFile = new File(oldIconPath);
						if(oldIconFile.exists())
						{
							oldIconFile.delete();
						}
						//删除旧的封面,和解压出来的文件夹
						FileUtils.deleteDir(oldPicPath);
						h5Utils.ensureDirectory(oldPicPath);
						// Rendered first, as a new page is: captureView below re-measures the view, and a
						// relayout then releases the photos the render reads.
						String savePicPath = AllPageBeans.current.htmlName + "/ResImg/";
						OnePageBean curOnePageBean = puzzlesFrame.makeOnePageBean(iconId, savePicPath, pageCode, false, false);


						// Edited pages are never saved as theme-4 items here, so they keep their
						// place in the list.
						saveDraftCallback.saveDraft(iconId, FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/TempDraftBox/" + oldPath + "/DraftBox/", false);

						h5Utils.saveBitmap(savePath, iconId,
								puzzlesFrame.puzzlesView.captureView(), ".img",
								Bitmap.CompressFormat.JPEG);
						if(styleBean.templatePreview.getTheme().intValue() == 4)
						{
							curOnePageBean.isLocked = true;
						}
						else
						{
							curOnePageBean.isLocked = false;
						}
						List<HotLinkInfo> clickBeanList = puzzlesFrame.getHotLinkInfos();
						// Same link conversion as for a new page: the text is normalised and the
						// rect becomes a centre point.
						for(int i = 0; i < clickBeanList.size(); i++)
						{
							clickBean cb = new clickBean();
							if(clickBeanList.get(i).text.contains("http://"))
							{
								if(!clickBeanList.get(i).text.equals("http://"))
								{
									if(clickBeanList.get(i).text.contains("\n"))
									{
										clickBeanList.get(i).text = clickBeanList.get(i).text.replace("\n", "");
									}
									cb.text = clickBeanList.get(i).text;
								}
							}
							else
							{
								if(clickBeanList.get(i).text != null && !clickBeanList.get(i).text.equals(""))
								{
									if(clickBeanList.get(i).text.contains("\n"))
									{
										clickBeanList.get(i).text = clickBeanList.get(i).text.replace("\n", "");
									}
									cb.text = "http://" + clickBeanList.get(i).text;
								}
							}
							cb.y = clickBeanList.get(i).y + (clickBeanList.get(i).height / 2);
							cb.width = clickBeanList.get(i).width;
							cb.height = clickBeanList.get(i).height;
							cb.x = clickBeanList.get(i).x + (clickBeanList.get(i).width / 2);
							curOnePageBean.clicks.add(cb);
						}

						curOnePageBean.netPath = fileTrackingId;
						curOnePageBean.jsPath = resType;
						curOnePageBean.netJsPath = trackingCode;
						curOnePageBean.name = ColorWenliConstant.defaultColor;
						curOnePageBean.path = ColorWenliConstant.defaultWenliCode;
						curOnePageBean.enabled = ColorWenliConstant.enabled;

						curOnePageBean.bgNetPath = savePath + iconId + ".img";
						curOnePageBean.bgName = FileUtils.replaceFirstOccurrence(curOnePageBean.bgNetPath, "/PocoJanePlus/appdata/TempDraftBox", "/PocoJanePlus/appdata/H5DraftBox");
						curOnePageBean.iconNetPath = iconId;
						curOnePageBean.bgPath = iconId;//不要前缀file:///
						curOnePageBean.iconPath = "file://" + ahh + "/ResImg/" + iconId + "/";

						OnePageBean htmlPageBeToPage = h5SuitsUtils.applyTemplateToPage(curOnePageBean, fileTrackingId, pageType, pageIndex, templateJsonClassify);
						// The edited page keeps its index in the project.
						AllPageBeans.current.pages.set(imageIndex, htmlPageBeToPage);
						H5DraftBoxUtils.saveAllDrafts();
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								h5Utils.resetPageSelection();
								DraftBoxDatas.isEditingDraft = false;
								DraftBoxDatas.currentDraft = null;
								TextTempInfo.memoryTexts.clear();
								TextTempInfo.editedItems.clear();
								TextTempInfo.fontColor = null;
								TextTempInfo.textIndex = -1;
								TextTempInfo.pageIndex = -1;
								TextTempInfo.fontIndex = -1;
								TextTempInfo.editingText = null;
								TextTempInfo.isEditing = false;
								TextTempInfo.needRefresh = true;
								if(progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								if(openH5Listener != null)
									openH5Listener.onOpenH5AddPage();
							}
						});
					}
				}
				// Runs on the background thread after either branch, including when nothing was
				// saved because saveToDarftBox was false.
				callback.onResult(false);
			}
		}).start();
		return result;
	}

	/**
	 * Bound to the looper of the thread that constructs the page. Save work uses it to get back to
	 * that thread.
	 */
	Handler mainHandler = new Handler();

	@Override
	public void clearState()
	{
		puzzlesFrame.clearState();
	}

	/**
	 * Tears the page down and returns true: the frame is detached and released, any thumbnail task
	 * and filter worker stopped, strip bitmaps recycled, and this class's tagged bitmaps released.
	 */
	@Override
	public boolean isReady()
	{
		boolean ready = true;
		// The frame is removed before release. The frame fields stay set, so later calls on the
		// page still reach the released frame.
		removeView(puzzlesFrame);
		dragClickListener = null;
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(puzzlesFrame != null)
		{
			puzzlesFrame.release();
		}
		if(scrollViewItemTask != null && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			scrollViewItemTask.cancel(true);
			scrollViewItemTask = null;
		}
		else
		{
			scrollViewItemTask = null;
		}
		if(imageThread != null)
		{
			final Thread thread = imageThread;
			thread.interrupted();
			imageThread = null;
			if(imageRunnable != null)
			{
				if(imageRunnable instanceof MakeImageRunnable)
				{
					MakeImageRunnable makeImageRunnable = (MakeImageRunnable) imageRunnable;
					makeImageRunnable.cancel();
					makeImageRunnable.recycleSource();
				}
				else if(imageRunnable instanceof MakeAllImageRunnable)
				{
					MakeAllImageRunnable makeAllImageRunnable = (MakeAllImageRunnable) imageRunnable;
					makeAllImageRunnable.stop();
					makeAllImageRunnable.removePendingMessages();
				}
				imageRunnable = null;
			}
		}
		if(effectItemsLayout != null)
		{
			while(effectItemsLayout.getChildCount() > 0)
			{
				EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
				effectItemsLayout.removeView(iconView);
				iconView.recycleBitmaps();
			}
		}
		// Releases every bitmap registered under this class's name in the shared bitmap manager.
		XqBitmapManager.releaseByTag(className, true);
		return ready;
	}

	/**
	 * Time of the last picker opening, used by openPhotoPicker to ignore repeat taps within one
	 * second.
	 */
	private long lastPickerTime = 0;

	/**
	 * Puts the first picked path into the selected slot, then keeps the picker's arguments, the
	 * page's image array and the parent page in step with it.
	 */
	private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onChoose(String path, String[] paths, StyleBean style)
		{
			if(paths != null && paths.length > 0)
			{
				if(paths != null && paths.length > 0)
				{
					// Looks up the gallery record with the same path, so the picker's saved
					// argument list can be updated too.
					ArrayList list = ImageStore.getImages(getContext());
					ImageStore.ImageInfo chosenInfo = null;
					if(list != null)
					{
						ImageStore.ImageInfo[] infos = (ImageStore.ImageInfo[]) list.toArray(new ImageStore.ImageInfo[list.size()]);
						for(int i = 0; i < infos.length; i++)
						{
							if(TextUtils.equals(infos[i].path, paths[0]))
							{
								chosenInfo = infos[i];
								break;
							}
						}
					}
					// The selected index is read before the frame receives the new image, and the
					// same index is used for rotationImgs.
					int index = puzzlesFrame.getSelectedIndex();
					if(chosenInfo != null)
					{
						// When the picker arguments hold an image info array, its entry for the
						// selected photo is replaced, so reopening the picker shows the current
						// choice.
						Object[] params = MainActivity.activity.getPageArgs(2);
						if(params != null && params.length > 0 && params[0] != null)
						{
							ImageStore.ImageInfo[] infos = (ImageStore.ImageInfo[]) params[0];
							int curIndex = puzzlesFrame.getSelectedIndex();
							if(infos != null && curIndex >= 0 && curIndex < infos.length)
							{
								infos[curIndex] = chosenInfo;
							}
						}
					}
					// The EXIF rotation is read from the file so the photo is drawn upright.
					RotationImg img = new RotationImg();
					img.path = paths[0];
					img.rotation = Utils.getExifRotation(paths[0]);
					puzzlesFrame.setImage(puzzlesFrame.getSelectedIndex(), img);
					// The new image replaces the entry in the page's array only when the index is
					// in range. The array is then passed to the PuzzlesPage two levels up, a cast
					// that fails if the page is placed elsewhere.
					if(rotationImgs != null)
					{
						if(index >= 0 && index < rotationImgs.length)
						{
							rotationImgs[index] = img;
						}
						((PuzzlesPage) getParent().getParent()).setRotationImages(rotationImgs);
					}
				}
				// The picker closes whenever at least one path came back.
				MainActivity.activity.closeCurrentPopPage();
			}
		}
	};

	/**
	 * Opens the picker at most once per second, measured from the last opening.
	 */
	public void openPhotoPicker()
	{
		long curTime = Calendar.getInstance().getTimeInMillis();
		if(curTime - lastPickerTime > 1000)
		{
			lastPickerTime = curTime;
			PhotoPickerPage photoListPage = new PhotoPickerPage(getContext());
			photoListPage.setOnChooseListener(chooseImageListener);
			photoListPage.setMode(0);
			photoListPage.rebindPages();
			MainActivity.activity.showPopPage((IPage) photoListPage);
		}
	}

	/**
	 * Bar height plus its margin, or 0 before the bar exists.
	 */
	@Override
	public int getPolygonViewBottomHeight()
	{
		return bottomBar != null ? (bottomBar.getHeight() + bottomMargin) : 0;
	}

	/**
	 * Returns how far, as a fraction of the frame's height, the frame must move up so the tapped
	 * text's bottom edge stays at least one twelfth of the screen above the input area.
	 */
	public float computeTemplateOffset()
	{
		int mTitleBarHeight = UtilsIni.getRealPixel(74);
		float y = template.texts.get(textIndex).points[2].y;
		int margin = template.texts.get(textIndex).layoutHeight;
		// Screen y of the text's bottom edge. It assumes the picked rect is centred between the
		// title bar and the bottom bar and adds the fraction y of its height.
		int v_y = (ShareData.screenHeight - mTitleBarHeight - bottomBar.getHeight() - pickedRect.height()) / 2 + mTitleBarHeight + (int) (pickedRect.height() * y);
		// Lowest screen y the text may reach: the screen height minus the title, bottom and input
		// bar heights and 3 more pixels.
		int tail = ShareData.screenHeight - (Constant.titleBarHeight + Constant.bottomBarHeight + Constant.inputBarHeight + 3);
		// A gap of at least screenHeight/12 needs no move. Otherwise the move is (screenHeight/12
		// - gap) / frame height. Example: height 1920 gives 160, and gap 60 with a 1000 px frame
		// gives 0.1, while gap -40 gives 0.2.
		return tail - v_y >= ShareData.screenHeight / 12 ? 0 : tail - v_y >= 0 ? ((ShareData.screenHeight / 12 - (tail - v_y)) / (float) puzzlesFrame.getHeight()) : (tail - v_y < 0) ? ((v_y - tail + ShareData.screenHeight / 12) / (float) puzzlesFrame.getHeight()) : -1;
	}

	/**
	 * Slides the frame up by the computed fraction over 200 ms, so the text being edited stays
	 * visible.
	 */
	public void animatePuzzleFrame()
	{
		float offset = computeTemplateOffset();
		SlibTransAnimation.slideOutUpBy(puzzlesFrame, 200, new Animation.AnimationListener()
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
				PLog.logVerbose("FF", "onAnimationEnd");
			}
		}, offset);
	}

	public boolean isPuzzleInitialized()
	{
		return puzzlesFrame.isInitialized();
	}

	@Override
	public void stopEditing()
	{
		puzzlesFrame.stopEditing();
	}

	public void setColorBarCallBackListener(BottomBarCallback callBack)
	{
		this.bottomBarCallback = callBack;
	}

	/**
	 * Builds one thumbnail per filter for the selected photo on a background thread and adds the
	 * icons to the strip on the UI thread.
	 */
	private class MakeScrollViewItemTask extends AsyncTask
	{
		private Context context = null;
		private boolean isRunning = false;
		/**
		 * Created with the task, which the listeners create on the UI thread, so runnables posted
		 * here run there.
		 */
		private Handler handler = new Handler();

		public MakeScrollViewItemTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return buildEffectItems(params);
		}

		/**
		 * Parameters: the photo bitmap, the filter index to mark as checked, and the photo index
		 * the strip is for.
		 */
		protected Void buildEffectItems(Object... params)
		{
			isRunning = true;
			final Bitmap sourceBitmap = (Bitmap) params[0];
			final int selIndex = (Integer) params[1];
			final int skipIndex = (Integer) params[2];
			if(sourceBitmap != null)
			{
				// Scales by the larger ratio so the photo covers the tile and the excess is
				// cropped. Example: a 400x300 photo on a 94x90 tile gives 0.235 and 0.3, so it
				// scales by 0.3 to 120x90 with 13 px cut from each side.
				int destWidth = UtilsIni.getRealPixel(94);
				int destHeight = UtilsIni.getRealPixel(90);
				int sourceWidth = sourceBitmap.getWidth();
				int sourceHeight = sourceBitmap.getHeight();
				float scaleFactor = 1;
				if(destWidth / (float) sourceWidth > destHeight / (float) sourceHeight)
				{
					scaleFactor = destWidth / (float) sourceWidth;
				}
				else
				{
					scaleFactor = destHeight / (float) sourceHeight;
				}
				Matrix matrix = new Matrix();
				// The photo is first centred on the tile, then scaled about the tile's centre, so
				// the crop is equal on both sides.
				matrix.postTranslate((destWidth - sourceWidth) / 2f, (destHeight - sourceHeight) / 2f);
				matrix.postScale(scaleFactor, scaleFactor, destWidth / 2f, destHeight / 2f);
				// One small RGB_565 base tile is made once, and every filter works on its own copy
				// of it.
				Bitmap resizedBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(resizedBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(sourceBitmap, matrix, paint);

				for(int i = 0; i < MakeMixAndEffect.effectItems.size(); ++i)
				{
					EffectItem item = MakeMixAndEffect.effectItems.get(i);
					Bitmap effectBitmap = null;
					String effName = item.colorName;
					String effBtnName = item.colorType;

					// Item 0 gets the unfiltered base tile. Every other item gets its filter
					// applied to a fresh copy.
					if(i > 0)
					{
						effectBitmap = MakeMixAndEffect.applyEffectAt(context, resizedBitmap.copy(Bitmap.Config.RGB_565, true), i, true);
					}

					final Bitmap finalBitmap;
					// The filtered image is copied and the original recycled, so each posted icon
					// owns exactly one bitmap.
					if(effectBitmap != null && (!effectBitmap.isRecycled()))
					{
						finalBitmap = effectBitmap.copy(Bitmap.Config.RGB_565, true);
						if(effectBitmap != null && (!effectBitmap.isRecycled()))
						{
							effectBitmap.recycle();
						}
					}
					else
					{
						finalBitmap = resizedBitmap.copy(Bitmap.Config.RGB_565, true);
					}

					// The checked filter is also written to selectedEffectIndex from this
					// background thread, and the scroll after the last icon uses it.
					final boolean isSel;
					if(selIndex == i)
					{
						isSel = true;
						selectedEffectIndex = selIndex;
					}
					else
					{
						isSel = false;
					}

					final int index = i;
					final String finalName = effName;
					final String finalBtnName = effBtnName;
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Icons are added only while the strip is still for this photo. A
							// photo change or a cleared selection makes every later icon of this
							// task recycle its bitmap instead.
							if(skipIndex >= 0 && skipIndex == selectedIndex)
							{
								int j = index;
								String s = finalName;
								String ss = finalBtnName;
								boolean f = isSel;

								// Tiles are 94x110 with 4 px gaps. The first has no left margin
								// and the last has a double right margin.
								int gap = 4;
								int width = UtilsIni.getRealPixel(94);
								int hheight = UtilsIni.getRealPixel(110);
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, hheight);
								if(j == 0)
								{
									iconParams.leftMargin = 0;
								}
								else
								{
									iconParams.leftMargin = UtilsIni.getRealPixel(gap);
								}
								if(j == MakeMixAndEffect.effectItems.size() - 1)
								{
									iconParams.rightMargin = UtilsIni.getRealPixel(gap) * 2;
								}
								else
								{
									iconParams.rightMargin = UtilsIni.getRealPixel(gap);
								}

								EffectIconView iconView = new EffectIconView(getContext());
								iconView.setId(j);
								ItemInfos infos = new ItemInfos();
								infos.filterName = s;
								infos.resIds = getStyleButtonRes(ss);

								if(finalBitmap != null && !finalBitmap.isRecycled())
								{
									infos.thumbnail = finalBitmap;
								}
								iconView.setOnClickListener(effectItemClickListener);
								if(effectItemsLayout != null)
								{
									effectItemsLayout.addView(iconView, iconParams);
									// Only the checked icon gets firstEffectLoad. If the original
									// look has already been spread, its original image is recycled
									// right away.
									if(f)
									{
										iconView.bindItem(infos, firstEffectLoad, f);
										if(allEffectApplied && originalSelected)
										{
											iconView.recycleOriginal();
										}
									}
									else
									{
										iconView.bindItem(infos, f);
									}
								}
								else
								{
									// Without the strip layout the icon is never shown, so its
									// thumbnail is recycled.
									if(finalBitmap != null && !finalBitmap.isRecycled())
									{
										finalBitmap.recycle();
									}
								}
								// After the last icon, a second post scrolls the checked icon's
								// left edge to the strip's middle, once all icons have been added.
								if(j == MakeMixAndEffect.effectItems.size() - 1)
								{
									//发消息滚动到中间
									PolygonPage.this.handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
											{
												View child = effectItemsLayout.getChildAt(selectedEffectIndex);
												int w = effectScrollView.getWidth();
												int x = child.getLeft();
												effectScrollView.smoothScrollTo(x - w / 2, 0);
											}
										}
									});
								}
							}
							else if(finalBitmap != null && (!finalBitmap.isRecycled()))
							{
								finalBitmap.recycle();
							}
						}
					});
				}
				// The base tile can be recycled here because every posted icon holds its own copy.
				if(resizedBitmap != null && (!resizedBitmap.isRecycled()))
				{
					resizedBitmap.recycle();
				}
			}
			isRunning = false;
			return null;
		}
	}

	/**
	 * True until the first thumbnail tap. It is passed only to the checked icon while the strip is
	 * being built.
	 */
	private boolean firstEffectLoad = true;
	/**
	 * imageThread and imageRunnable hold the one running filter worker. Every starter cancels the
	 * old worker before assigning these, and workers clear them when they finish.
	 */
	private Thread imageThread = null;
	private Runnable imageRunnable = null;
	/**
	 * True when every photo shows the same filter, so apply-all only shows a toast. A filter or
	 * alpha change clears it, while an apply-all, a new template or a single photo sets it.
	 */
	private boolean allEffectApplied = false;
	/**
	 * True when the original look is both selected and spread. The strip then recycles the
	 * original icon's image.
	 */
	private boolean originalSelected = false;
	/**
	 * Handles thumbnail taps. An unchecked icon starts filtering the selected photo. A checked one
	 * either spreads the original look or opens the opacity slider.
	 */
	private View.OnClickListener effectItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(firstEffectLoad)
			{
				firstEffectLoad = false;
			}
			int indexEffect = v.getId();
			EffectIconView iconView = (EffectIconView) v;
			Rect rect = new Rect();
			iconView.getHitRect(rect);
			Rect show_rect = new Rect();
			effectScrollView.getDrawingRect(show_rect);
			PLog.logVerbose("SCROLL", "rect4=>" + show_rect.toShortString());
			String name = iconView.getViewText();
			TongJi.SensorsData.trackFilter(name == null ? "" : name, Integer.toString(puzzlesFrame.getSelectedEffectAlpha()), context);
			// Icons near either visible edge nudge the strip by one icon width. Example: width 100
			// and visible left 500 mean an icon whose left edge lies between 380 and 620 scrolls
			// the strip back by 100.
			if(rect.left > show_rect.left - (iconView.getWidth() * 1.2f) && rect.left < show_rect.left + iconView.getWidth() * 1.2f)
			{
				effectScrollView.smoothScrollBy(-iconView.getWidth(), 0);
			}
			else if(rect.right > show_rect.right - iconView.getWidth() * 1.2f && rect.right < show_rect.right + iconView.getWidth() * 1.2f)
			{
				effectScrollView.smoothScrollBy(iconView.getWidth(), 0);
			}
			// Choosing a different filter breaks the apply-all state and moves the check mark from
			// the previous icon to this one.
			if(!iconView.isChecked())
			{
				if(imageCount > 1)
				{
					allEffectApplied = false;
					effectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
				}
				originalSelected = false;
				if(selectedEffectIndex >= 0)
				{
					EffectIconView selectedIconView = (EffectIconView) effectItemsLayout.getChildAt(selectedEffectIndex);
					if(selectedIconView != null)
					{
						selectedIconView.setCheck(false);
					}
				}
				showEffectTips();
				iconView.setCheck(true);
				reportFilterSelected(iconView.getFilterName());
				selectedEffectIndex = indexEffect;
				puzzlesFrame.setApplyingAll(false);

				Bitmap sourceBitmap = puzzlesFrame.getSelectedBitmap();
				int skipIndex = puzzlesFrame.getSelectedIndex();
				// The old worker is stopped as in the apply-all path, so only the newest choice
				// reaches the frame.
				if(imageThread != null)
				{
					final Thread thread = imageThread;
					thread.interrupted();
					imageThread = null;
					if(imageRunnable != null)
					{
						if(imageRunnable instanceof MakeImageRunnable)
						{
							MakeImageRunnable makeImageRunnable = (MakeImageRunnable) imageRunnable;
							makeImageRunnable.cancel();
							makeImageRunnable.recycleSource();
						}
						else if(imageRunnable instanceof MakeAllImageRunnable)
						{
							MakeAllImageRunnable makeAllImageRunnable = (MakeAllImageRunnable) imageRunnable;
							makeAllImageRunnable.stop();
							makeAllImageRunnable.removePendingMessages();
						}
					}
				}
				// The worker gets its own RGB_565 copy of the photo, which recycleSource frees if
				// the worker is cancelled.
				if(sourceBitmap != null && !sourceBitmap.isRecycled() && imageThread == null)
				{
					imageRunnable = new MakeImageRunnable(sourceBitmap.copy(Bitmap.Config.RGB_565, true), indexEffect, skipIndex);
					imageThread = new Thread(imageRunnable);
					imageThread.start();
				}
				iconView.setCheck(true);
			}
			else
			{
				String name1 = iconView.getViewText();
				if(name1 != null)
				{
					// Tapping the checked original icon spreads it to every photo at once through
					// the frame, unless that has already happened.
					if(name1.equals("ORIGINAL"))
					{
						if(!allEffectApplied)
						{
							int selectedEffectIndex = puzzlesFrame.getSelectedEffectIndex();
							int imageIndex = PolygonPage.this.puzzlesFrame.getSelectedEffectAlpha();
							PolygonPage.this.puzzlesFrame.applyEffectToAll(selectedEffectIndex, imageIndex);
							allEffectApplied = true;
							originalSelected = true;
							iconView.recycleOriginal();
							effectAllButton.setImageResource(R.drawable.choose_change_all_effect_button_no);
						}
					}
					else
					{
						// Tapping any other checked icon swaps the list for the opacity slider:
						// the slider slides in after 250 ms while the apply-all frame and the list
						// shrink away.
						alphaLayout.setVisibility(View.VISIBLE);
						SlibTransAnimation.slideInFromBottomDelayed(alphaLayout, 250, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								// isSeeking is cleared before setProgress so showing the slider
								// does not count as a drag. The slider's all-button is dimmed when
								// the filter is already spread, and otherwise carries on a running
								// spinner.
								isSeeking = false;
								int progress = puzzlesFrame.getSelectedEffectAlpha();
								if(progress >= 0 && progress <= 100)
								{
									alphaSeekBar.setProgress(progress);
								}
								if(allEffectApplied)
								{
									Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
									drawable.setAlpha(75);
									sliderAllButton.setImageDrawable(drawable);
								}
								else
								{
									sliderAllButton.setVisibility(View.VISIBLE);
									sliderAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
									Animation loadingAnimation = effectAllLoading.getAnimation();
									if(loadingAnimation == null || loadingAnimation.hasEnded())
									{

									}
									else
									{
										SlibTransAnimation.rotateContinuously(sliderAllLoading, 250, null);
									}
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{

							}
						});
						SlibTransAnimation.scaleOut(effectAllFrame, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								hideEffectTips(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{

							}
						});
						SlibTransAnimation.shrinkOut(effectListLayout, 250, new Animation.AnimationListener()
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
								// The list and the apply-all frame are set GONE only once the list
								// animation ends. alphaBack and the hide listener make them
								// visible again.
								effectListLayout.setVisibility(View.GONE);
								effectAllFrame.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}
	};
	/**
	 * Runs with the panel's slide-in. Filter mode starts and frame editing stops at the start, and
	 * the bottom bar hides at the end. INVISIBLE keeps its space, so the frame above it does not
	 * resize.
	 */
	private Animation.AnimationListener effectPanelShowListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			inEffectMode = true;
			puzzlesFrame.setEditable(false);
			if(allEffectApplied)
			{
				effectAllButton.setImageResource(R.drawable.choose_change_all_effect_button_no);
			}
			else
			{
				effectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			bottomBar.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Runs with the panel's slide-out. The bottom bar returns at the start. At the end every panel
	 * part goes back to its initial state, so the next show starts from the list view.
	 */
	private Animation.AnimationListener effectPanelHideListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			bottomBar.setVisibility(View.VISIBLE);
			hideEffectTips(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			puzzlesFrame.setApplyingAll(false);
			effectLayout.setVisibility(View.GONE);
			effectLayout.clearAnimation();
			if(alphaLayout.getVisibility() == View.VISIBLE)
			{
				alphaLayout.setVisibility(View.GONE);
			}
			alphaLayout.clearAnimation();
			if(effectListLayout.getVisibility() == View.GONE)
			{
				effectListLayout.setVisibility(View.VISIBLE);
			}
			effectListLayout.clearAnimation();
			if(effectAllFrame.getVisibility() == View.VISIBLE)
			{
				effectAllFrame.setVisibility(View.GONE);
			}
			effectAllFrame.clearAnimation();
			// Filter mode ends and editing resumes only here, after the slide-out has finished.
			inEffectMode = false;
			puzzlesFrame.setEditable(true);
			// The strip is emptied and its bitmaps recycled, so reopening the panel builds fresh
			// thumbnails.
			if(scrollViewItemTask != null && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				scrollViewItemTask.cancel(true);
				scrollViewItemTask = null;
			}
			else
			{
				scrollViewItemTask = null;
			}
			{
				if(effectItemsLayout != null)
				{
					while(effectItemsLayout.getChildCount() > 0)
					{
						EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
						effectItemsLayout.removeView(iconView);
						iconView.recycleBitmaps();
					}
				}
			}
		}
	};
	private boolean isLoadingImages = false;
	private OnPolyCompleteLoadImage loadImageListener;
	/**
	 * Tag under which this class's bitmaps are registered with XqBitmapManager and which isReady
	 * releases.
	 */
	private String className = getClass().getName();

	/**
	 * Applies one filter to one photo on a worker thread and hands the result to the frame on the
	 * UI thread. A cancelled worker never delivers.
	 */
	private class MakeImageRunnable implements Runnable
	{
		private Bitmap sourceBitmap = null;
		private int effectIndex = -1;
		private int imageIndex = -1;

		private boolean isCancelled = false;
		/**
		 * Created with the runnable, which the click listener builds on the UI thread, so the
		 * result is posted there.
		 */
		private Handler handler = new Handler();
		private Bitmap resultBitmap = null;

		public MakeImageRunnable(Bitmap sourceBitmap, int effectIndex, int imageIndex)
		{
			this.sourceBitmap = sourceBitmap;
			this.effectIndex = effectIndex;
			this.imageIndex = imageIndex;
		}

		public void cancel()
		{
			isCancelled = true;
		}

		/**
		 * Frees the private source copy once. It is safe to call more than once because it checks
		 * and clears the field.
		 */
		public void recycleSource()
		{
			if(sourceBitmap != null && !sourceBitmap.isRecycled())
			{
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		}

		@Override
		public void run()
		{
			// Cancellation is checked before the filter runs and again before posting. A cancel
			// that arrives between these checks is caught on the UI side.
			if(!isCancelled)
			{
				final int effIndex = effectIndex;
				if(sourceBitmap != null && effectIndex >= 0)
				{
					if(isCancelled)
					{
						return;
					}
					resultBitmap = MakeMixAndEffect.applyEffectAt(getContext(), sourceBitmap, effIndex, false);
				}
				if(effectIndex >= 0 && !isCancelled)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(!isCancelled)
							{
								Bitmap bitmap = resultBitmap;
								int effIndex = effectIndex;
								int index = imageIndex;
								// The alpha comes from the filter's preset strength scaled to
								// 0..100, for example "0.6" gives 60. A missing or non-positive
								// value gives 0.
								String colorAlpha = MakeMixAndEffect.effectItems.get(effIndex).colorAlpha;
								int alpha = 0;
								float alphaF = -1;
								try
								{
									colorAlpha = colorAlpha.replace(" ", "");
									alphaF = Float.parseFloat(colorAlpha);
								}
								catch(NumberFormatException ex)
								{
									alphaF = -1;
								}
								if(alphaF > 0)
								{
									alpha = (int) (alphaF * 100f);
								}
								if(!isCancelled)
								{
									puzzlesFrame.setEffectBitmap(index, effIndex, alpha, bitmap);
								}
								// After delivering, the worker marks itself done and clears the
								// page's worker fields, so the next filter change does not try to
								// stop it.
								isCancelled = true;
								imageRunnable = null;
								imageThread = null;
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Applies one filter to every photo except the skipped one on a worker thread. Each result is
	 * sent as message 0x2, and completion as message 0x3.
	 */
	private class MakeAllImageRunnable implements Runnable
	{
		private int effectIndex = -1;
		private int skipIndex = -1;
		/**
		 * Holds the alpha passed in by the apply-all click, which is given to the frame as the
		 * alpha for every photo.
		 */
		private int viewIndex = 0;
		private boolean isCancelled = false;
		/**
		 * Created with the runnable on the UI thread, so messages are handled there. A stopped
		 * worker ignores any message that is still queued.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(!isCancelled)
				{
					switch(msg.what)
					{
						// arg1 holds the photo index and obj the filtered bitmap, which may be
						// null. When the frame is gone the bitmap is recycled instead.
						case 0x2:
						{
							Bitmap bitmap = (Bitmap) msg.obj;
							int imageIndex = msg.arg1;
							if(puzzlesFrame != null && !isCancelled)
							{
								puzzlesFrame.setEffectBitmap(imageIndex, effectIndex, viewIndex, bitmap);
							}
							else
							{
								if(bitmap != null && (!bitmap.isRecycled()))
								{
									bitmap.recycle();
								}
							}
						}
						break;
						// Completion: both spinners stop, the slider all-button dims to alpha 75
						// of 255, and the main all-button shows its done icon.
						case 0x3:
						{
							effectAllLoading.setVisibility(View.GONE);
							effectAllLoading.clearAnimation();
							sliderAllLoading.setVisibility(View.GONE);
							sliderAllLoading.clearAnimation();
							Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
							drawable.setAlpha(75);
							sliderAllButton.setImageDrawable(drawable);
							effectAllButton.setImageResource(R.drawable.choose_change_all_effect_button_no);
							// If the spread filter is the original look, the flag is set and the
							// checked icon's original image is recycled, as in the strip build.
							if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
							{
								EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(selectedEffectIndex);
								if(iconView.getViewText().equals("ORIGINAL"))
								{
									originalSelected = true;
									iconView.recycleOriginal();

								}
							}
							// Clears the worker fields and ends the frame's apply-all state, so a
							// new filter change can start its own worker.
							isCancelled = true;
							imageRunnable = null;
							imageThread = null;
							puzzlesFrame.setApplyingAll(false);

						}
						break;
					}
				}
			}
		};

		public MakeAllImageRunnable(int effectIndex, int skipIndex, int viewIndex)
		{
			this.effectIndex = effectIndex;
			this.skipIndex = skipIndex;
			this.viewIndex = viewIndex;
		}

		/**
		 * Sets the cancel flag, which the run loop checks between photos and the handler checks
		 * before each message. removePendingMessages also drops what is already queued.
		 */
		public void stop()
		{
			isCancelled = true;
		}

		public void removePendingMessages()
		{
			if(handler != null)
			{
				handler.removeMessages(0x2);
				handler.removeMessages(0x3);
			}
		}

		@Override
		public void run()
		{
			if(!isCancelled)
			{
				// Loops over imageCount as read during the loop and skips the selected photo,
				// which already has the filter.
				for(int i = 0; i < imageCount; i++)
				{
					if(skipIndex != i)
					{
						if(isCancelled)
						{
							return;
						}
						Bitmap sourceBitmap = puzzlesFrame.getItemBitmap(i);
						Bitmap srcBmp = null;
						if(sourceBitmap != null && (!sourceBitmap.isRecycled()) && !isCancelled)
						{
							// Each photo is filtered on an RGB_565 copy, so the frame's bitmap is
							// never changed off the UI thread.
							srcBmp = sourceBitmap.copy(Bitmap.Config.RGB_565, true);
						}
						Bitmap resultBmp = null;
						if(srcBmp != null && effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectItems.size())
						{
							if(isCancelled)
							{
								return;
							}
							resultBmp = MakeMixAndEffect.applyEffectAt(getContext(), srcBmp, effectIndex, false);
						}
						// A result is posted even when the filter produced null or the index was
						// out of range, so the frame still receives one message per photo.
						if(effectIndex >= 0 && !isCancelled)
						{
							handler.obtainMessage(0x2, i, 0, resultBmp).sendToTarget();
						}
					}
				}
				// The completion message follows all per-photo messages on the same handler, so it
				// is handled after them.
				handler.obtainMessage(0x3).sendToTarget();
			}
		}
	}

	/**
	 * Implemented by the owner of the bottom bar. The link button calls onAddLink, and the
	 * background button calls onEditBackground with the frame's current template.
	 */
	public interface BottomBarCallback
	{
		public void onAddLink();

		public void onEditBackground(PolygonTemplate template);
	}

	/**
	 * Receives the page id, the draft folder and whether the page is a locked theme-4 page. It is
	 * called from the save thread before the thumbnail is written.
	 */
	public interface SaveDraftBoxData
	{
		public void saveDraft(String iconId, String savePath, boolean liked_item);
	}

	public interface ShowH5CallBack
	{
	}

	public interface OnFinshMakeAllImg
	{
	}

	/**
	 * Called after an init method has handed the template and photos to the frame.
	 */
	public interface OnPolyCompleteLoadImage
	{
		public void onTemplateLoaded(PolygonTemplate p);
	}

	/**
	 * Called on the UI thread after a save has finished and the shared edit state has been
	 * cleared.
	 */
	public interface OnOpenH5AddPageListener
	{
		public void onOpenH5AddPage();
	}


	/**
	 * onEditText receives the tapped text's index, the template and the frame rect.
	 * onEditTextClosed is called before the template list opens.
	 */
	public interface OpenEditTextInterface
	{
		public void onEditText(int index, PolygonTemplate tmp, Rect bounds);

		public void onEditTextClosed();
	}
}
