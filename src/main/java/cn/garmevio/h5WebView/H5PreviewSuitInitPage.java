/*
 * Turns a list of image paths and a list of style templates into a temporary H5 suit draft while
 * showing a spinning indicator. onDataLoaded takes a wake lock, tints the preview bitmap into the
 * background, and then either shows a failure dialog or starts CreateBmpRunnable on a worker
 * thread. The worker assigns images to templates, renders each template twice into a temporary
 * draft folder, publishes the pages as AllPageBeans.current, saves drafts, and posts a finish task
 * that opens the add page. The cancelled flag, isPaused, pendingTasks and finishRunnable connect
 * that worker to onBack, onPause, onResume and onClose. Those methods stop the work, remove posted
 * tasks, or hold back the finish task until the page resumes.
 */
package cn.garmevio.h5WebView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.dao.res_arr;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.ColorWenliConstant;
import cn.garmevio.puzzle.PolygonImageInfo;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleUtils;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class H5PreviewSuitInitPage extends RelativeLayout implements IPage {
	private LinearLayout contentLayout;
	private Bitmap previewBitmap;
	private ImageView loadingImage;
	private TextView tipText;
	/**
	 * Set by the worker once all pages are built. It is cleared when it runs or when the user
	 * forces an exit, and onResume posts it again if it has not run yet.
	 */
	private Runnable finishRunnable;
	/**
	 * True from the start of the worker's run until it finishes or finds no usable template.
	 * onBack uses it to decide whether to ask before leaving.
	 */
	private boolean isInitializing = false;

	/**
	 * While true, the worker does not post finishRunnable and leaves it for onResume to post.
	 */
	private boolean isPaused = false;
	private Thread workThread = null;
	private CreateBmpRunnable bmpTask = null;
	private Handler handler = new Handler(android.os.Looper.getMainLooper());
	private ProgressDialog progressDialog = null;
	private Context context;
	/**
	 * Runnables the worker posts to the main thread, kept so that onBack and onClose can remove
	 * them from the handler.
	 */
	private List<Runnable> pendingTasks = new ArrayList<Runnable>();

	/**
	 * Temporary draft folder created by the worker. It is deleted when the user forces an exit.
	 */
	private String tempDir;
	public H5PreviewSuitInitPage(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public void initView() {
		this.setBackgroundResource(R.drawable.puzzle_page_pg);
		RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(contentLayout, containerParam);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.dpToPx(88.0F),Utils.dpToPx(88.0F));
		loadingImage = new ImageView(getContext());
		loadingImage.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
		loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingImage.setId(10);
		contentLayout.addView(loadingImage, params1);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utils.dpToPx(15.0F);
		tipText = new TextView(getContext());
		tipText.setTextColor(0xffffffff);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f);
		tipText.setText("  初始化套装...");
		contentLayout.addView(tipText, params2);
	}

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Records whether the lock has been let go, so onPause and onClose release it once and
	 * onResume re-acquires it only after a release.
	 */
	private boolean wakeLockReleased = false;
	/**
	 * The wake lock created here is released by onPause and onClose and re-acquired by onResume,
	 * so those methods rely on this one having run first.
	 */
	public void onDataLoaded(Bitmap srcBmp , String[]  paths , List<StyleBean> styleBeanList)
	{
		powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLockReleased = false;
		wakeLock.acquire();

		// The source bitmap is recycled only when tintBitmap returned a different object, so the
		// bitmap kept as the preview is never the one recycled.
		if(srcBmp != null && !srcBmp.isRecycled()) {
			Bitmap bmp = Utils.tintBitmap(srcBmp, 0x4d000000, 0x807F9382);
			if (bmp != null && !bmp.isRecycled() && !bmp.equals(srcBmp)) {
				srcBmp.recycle();
			}
			this.previewBitmap = bmp;
			if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
				this.setBackgroundDrawable(new BitmapDrawable(this.previewBitmap));
			}
		}

		// A null or empty template list fails right away on the main thread, with the same dialog
		// the worker shows when no template fits the images.
		if(styleBeanList != null && styleBeanList.size() >0) {
			startCreateTask(paths , styleBeanList);
		}else

        {
            loadingImage.setImageResource(R.drawable.share_state_fail);
            if (this.alertDialog != null) {
                this.alertDialog.dismiss();
                this.alertDialog = null;
            }
            this.alertDialog = new UIAlertViewDialog(this.getContext());
            this.alertDialog.setMessage("没有可用模板，初始化套装模板失败！").setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.activity.onBackPressed();
                }
            }).create().show();
        }
}

	public void startCreateTask(String[] paths  , List<StyleBean> styleBeanList) {
		bmpTask = new H5PreviewSuitInitPage.CreateBmpRunnable(paths  , styleBeanList);
		workThread = new Thread(bmpTask);
		workThread.start();
	}
	
	/**
	 * Background job that matches images to templates and renders the pages. cancelled is volatile
	 * so the main thread's setCancelled is seen here, and it is checked between the long steps so
	 * that work stops early.
	 */
	class CreateBmpRunnable implements Runnable {
		private List<StyleBean> styleBeans;
		private String[] imagePaths;
		private volatile boolean cancelled = false;

		public CreateBmpRunnable(String[] paths  , List<StyleBean> styleBeans) {

			imagePaths = paths;
			this.styleBeans = styleBeans;
		}
		
		public void setCancelled(boolean cancel) {
			cancelled = cancel;
		}

		@Override
		public void run() {
			isInitializing = true;
			// Views may only be touched on the main thread, so the rotation animation is posted
			// through the handler.
			final Runnable rotateRunnable = new Runnable() {
				
				@Override
				public void run() {
					SlibTransAnimation.rotateContinuously(loadingImage, 400, null);
				}
			};
			handler.post(rotateRunnable);
			int len = imagePaths.length;
			RotationImg[] rotationImgs = new RotationImg[len];
			// Wraps each path with its EXIF rotation, so later rendering gets correctly oriented
			// images in the same order as the paths.
			for (int i = 0; i < len; i++) {
				rotationImgs[i] = new RotationImg();
				rotationImgs[i].path = imagePaths[i];
				rotationImgs[i].rotation = Utils.getExifRotation(imagePaths[i]);
			}

			int count = 0;// @:图片匹配下标位置

			HashMap<StyleBean, ArrayList<RotationImg>> useTemplates = new HashMap<StyleBean, ArrayList<RotationImg>>();

			ArrayList<StyleBean> imgTem = new ArrayList<StyleBean>();

			// Each pass over the templates does two things. A template not yet used claims its
			// minimum number of images if enough remain, and a template already used takes one
			// more image while it holds fewer than its maximum. For example, with 5 images, A (min
			// 2, max 3) and B (min 2, max 2): pass one gives A images 0–1 and B images 2–3, and
			// pass two gives A image 4. The loop exits only when count reaches len or the task is
			// cancelled.
			if (!cancelled) {
				while (!cancelled) {
					if (count >= len)
						break;// @:说明待匹配图片个数已经全部用光

					for (int i = 0; i < styleBeans.size(); i++) {
						StyleBean bean = styleBeans.get(i);
						List<res_arr> rArr = bean.templatePreview.getRes_arr();
						res_arr res = null;
						if (rArr != null && rArr.size() > 0) {
							res = rArr.get(0);
						}

						// A template with no res_arr entry accepts between 1 and 8 images.
						int min = 1, max = 8;
						if (res != null) {
							min = res.getMinPicNum();
							max = res.getMaxPicNum();
						}

						// imgTem keeps the templates in the order they were first used, which sets
						// the page order. useTemplates holds each template's images.
						if (imgTem.contains(bean)) {// *@@*@@*包含当前的模板
							ArrayList<RotationImg> imgs = useTemplates.get(bean);
							if (imgs.size() < max) {// @:判断是否要填充图片的个数最多到最大数max

								if (count <= len - 1) {// @:判断要填充的图片是否用完
									imgs.add(rotationImgs[count]);
									count++;
								}
							}
						} else {// @@@@不包含当前的模板
							if (count + min <= len) {
								imgTem.add(bean);
								ArrayList<RotationImg> imgs = new ArrayList<RotationImg>();
								for (int j = 0; j < min; j++) {
									imgs.add(rotationImgs[count + j]);
								}
								useTemplates.put(bean, imgs);
								count += min;
							}
						}
					}
				}

				if (!cancelled) {
					if (imgTem != null && imgTem.size() > 0) {
						ArrayList<StyleBean> styles = imgTem;
						int len2 = styles.size();
						AllPageBean pageBean = new AllPageBean();
						// The ids are the current time plus a random 0–99. id names the temporary
						// folder, and id2 and id3 become the json and html file names.
						String id = "" + (System.currentTimeMillis() + new Random().nextInt(100));
						String id2 = "" + (System.currentTimeMillis() + new Random().nextInt(100));
						String id3 = "" + (System.currentTimeMillis() + new Random().nextInt(100));
						pageBean.bgNetPath = id;
						pageBean.htmlFileName = id3;
						pageBean.jsonFileName = id2;
						if (!cancelled) {
							// Full renders and drafts go under tempDir, and the smaller renders go
							// into the SmallPic folder.
							tempDir = h5Utils.ensureDirectory(Utils.getStoragePath()
									+ "/PocoJanePlus/appdata/TempDraftBox/" + id);
							String dir = h5Utils.ensureDirectory(Utils.getStoragePath()
									+ "/PocoJanePlus/appdata/TempDraftBox/" + id + "/SmallPic/");
							pageBean.htmlName = tempDir;
							pageBean.bgPath = tempDir+"/ResImg/";
							if (!cancelled) {
								for (int i = 0; i < len2; i++) {
									if (cancelled) {
										break;
									}
									StyleBean bean = styles.get(i);
									HashMap<String, Object> map = PuzzleUtils
											.findColorAndRepeatIndex(bean);
									int colorIndex = (int) map.get("colorIndex");
									int repeat = (int) map.get("repeatIndex");
									int sizeIndex = 0;

									String wenliCode = "20000";
									// 如果可以更换颜色或纹理
									if (ApplyConstant.allowCustomStyle) {
										colorIndex = -1;
										if (i < ColorWenliConstant.usedColorCodes.size() && ColorWenliConstant.usedColorCodes.get(i) != null) {
											bean.bgcolor = ColorWenliConstant.usedColorCodes.get(i);
										}

										// bgcolor is six hex digits, and adding 0xff000000 makes
										// it an opaque ARGB int. For example, "336699" becomes
										// 0xff336699 before it is compared with colorValues.
										int temp = (int) (Long.parseLong("ff" + "000000", 16) + Long.parseLong(bean.bgcolor, 16));
										// 遍历色值数组
										for (int colorCount = 0; colorCount < ColorWenliConstant.colorValues.length; colorCount++) {
											int colorValue = ColorWenliConstant.colorValues[colorCount];// 颜色值
											// 与融合的色值进行比对
											if (temp == colorValue) {
												colorIndex = colorCount;
												break;
											}
										}
									}

									ArrayList<RotationImg> imgs = useTemplates
											.get(bean);
									RotationImg[] rotationImg = (RotationImg[]) imgs.toArray(new RotationImg[imgs.size()]);
									if (cancelled) {
										return;
									}
									PolygonTemplate temp = PuzzleUtils.createTemplate(context, bean, rotationImg.length, false, false);

									boolean bUseWenLi = false;

									// A texture is used only when the flag for this page index is
									// set. repeat becomes -1 in that case.
									if (ApplyConstant.allowCustomStyle && i < ColorWenliConstant.usedFlags.size() && ColorWenliConstant.usedFlags.get(i)) {
										repeat = -1;
										bUseWenLi = true;
										if (i < ColorWenliConstant.usedWenliCodes.size() && ColorWenliConstant.usedWenliCodes.get(i) != null) {
											wenliCode = ColorWenliConstant.usedWenliCodes.get(i);// 纹理码，未选择时为默认值"20000"
											sizeIndex = ColorWenliConstant.findWenliIndex(ColorWenliConstant.usedWenliCodes.get(i));
											temp.sizeIndex = ColorWenliConstant.wenliTextureIds[sizeIndex];
										}

										float[][] spaces = ColorWenliConstant.parseWeights();
										String[][] groups = ColorWenliConstant.parseModes();
										// The spacing and group tables are indexed by color and by
										// sizeIndex - 1. A sizeIndex of 0 or an unmatched color
										// leaves the template's own values in place.
										if (colorIndex >= 0 && sizeIndex >= 1) {
											temp.spacing = spaces[colorIndex][sizeIndex - 1];
											temp.group = groups[colorIndex][sizeIndex - 1];
										}

										// A matched color is applied to text fonts as a hex
										// string, to variable foregrounds as an int, and to card
										// lines and fills as the int's decimal string.
										if (colorIndex >= 0) {
											String colorHex = ColorWenliConstant.borderColorHexes[colorIndex];
											int color = (int) (Long.parseLong("ff" + "000000", 16) + Long.parseLong(colorHex, 16));
											for (int j = 0; j < temp.texts.size(); j++) {
												temp.texts.get(j).fontColor = colorHex;
											}

											if (temp.variableForegrounds != null) {
												for (int j = 0; j < temp.variableForegrounds.size(); j++) {
													temp.variableForegrounds.get(j).colorInt = color;
												}
											}

											if (temp.cards != null) {
												for (int j = 0; j < temp.cards.size(); j++) {
													temp.cards.get(j).lineColor = "" + color;
													temp.cards.get(j).fillColor = "" + color;
												}
											}
										}
									}

									// jasonId names this page's render output and its draft.
									String jasonId = "" + (System.currentTimeMillis() + new Random().nextInt(100));
									// The small render is 600 px wide, scaled up for screens wider
									// than 720 px. For example, a 1080 px screen gives 600 × 1080
									// / 720 = 900.
									int needW = 600;
									int swid = ShareData.screenWidth;
									if (swid > 720) {
										needW = (int) (needW * ((float) swid / 720));
									}
									if (cancelled) {
										return;
									}
									// The first render writes the small image into SmallPic. The
									// second renders at 750 px into the ResImg folder and returns
									// the page bean and the image effects.
									PuzzleUtils.renderTemplate(context, jasonId, dir, temp, rotationImg,needW, false);
									if (cancelled) {
										return;
									}
									HashMap<String, Object> returnMap = PuzzleUtils.renderTemplate(context, jasonId, pageBean.bgPath, temp, rotationImg, 750,true);
									OnePageBean one = null;
									PolygonImageInfo[] infos = null;
									Object page = returnMap.get("OnePageBean");
									Object info = returnMap.get("Effects");
									if (page instanceof OnePageBean) {
										one = (OnePageBean) page;
									}

									if (info != null) {
										infos = (PolygonImageInfo[]) info;
									}
									// A page is saved and added only when the render returned both
									// a page bean and effect infos. Otherwise that template is
									// skipped.
									if (one != null && infos != null) {
										if (cancelled) {
											return;
										}
										// The draft is saved at 750 × 1334 with the color, repeat
										// and texture indexes chosen above.
										PuzzleUtils.saveDraft(context, jasonId,
												Utils.getStoragePath() + "/PocoJanePlus/appdata/TempDraftBox/" + id + "/DraftBox/",
												bean.templatePreview, temp, rotationImg, infos,
												colorIndex, repeat, 750, 1334,
												sizeIndex, bean.bgcolor, false);

										one.netPath = bean.templatePreview.getFile_tracking_id();
										one.jsPath = bean.templatePreview.getRestype();
										one.netJsPath = bean.templatePreview.getTracking_code().toString();
										one.name = bean.bgcolor;// 颜色值
										one.path = wenliCode;// 纹理码
										one.enabled = bUseWenLi;// 是否使用纹理
										// Templates whose theme is 4 produce locked pages.
										if (bean.templatePreview.getTheme() == 4) {
											one.isLocked = true;
										} else {
											one.isLocked = false;
										}

										// bgName is the small image's path with TempDraftBox
										// replaced by H5DraftBox. iconPath is a file URL to this
										// page's ResImg folder.
										one.bgNetPath = dir + jasonId + ".img";
										one.bgName = FileUtils.replaceFirstOccurrence(one.bgNetPath,"/PocoJanePlus/appdata/TempDraftBox","/PocoJanePlus/appdata/H5DraftBox");
										one.iconNetPath = jasonId;// 保存拼图模板id
										one.bgPath = jasonId;
										one.iconPath = "file://"+tempDir + "/ResImg/"+jasonId+"/";
										pageBean.pages.add(one);
									}
								}
								if (!cancelled) {
									// The suit is published as the current page set before it is
									// applied and before drafts are saved.
									AllPageBeans.current = pageBean;

									if (!cancelled) {
										h5SuitsUtils.applySuitToPages();
										H5DraftBoxUtils.saveAllDrafts();

										isInitializing = false;
										finishRunnable = new Runnable() {
											@Override
											public void run() {
												// The task runs only while it is still the current
												// finish task, and it clears the field when it does.
												// Being posted both by the worker and by onResume
												// therefore opens the add page once.
												if (finishRunnable != this) {
													return;
												}
												finishRunnable = null;
												SlibTransAnimation.cancelAnimation(loadingImage);
												System.gc();
												MainActivity.activity.showH5AddPage(false);
											}
										};
										// Both posted tasks are recorded so that a forced exit or
										// onClose can remove them before they run.
										pendingTasks.add(rotateRunnable);
										pendingTasks.add(finishRunnable);
										// While paused, the finish task is only stored. onResume
										// posts it later.
										if (!cancelled && !isPaused) {
											handler.post(finishRunnable);
										}
									}
								}
							}
						}
					} else {
						// No template could take the images, so the failure dialog is shown on the
						// main thread. Its back button leaves the page.
						isInitializing = false;
						if (!cancelled) {
							Runnable failRun = new Runnable() {
								@Override
								public void run() {
									SlibTransAnimation.cancelAnimation(loadingImage);
									loadingImage
											.setImageResource(R.drawable.share_state_fail);
									if (alertDialog != null) {
										alertDialog.dismiss();
										alertDialog = null;
									}
									alertDialog = new UIAlertViewDialog(getContext());
									alertDialog.setMessage("没有可用模板，初始化套装模板失败！")
											.setNegativeButton("返回", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													MainActivity.activity.onBackPressed();
												}
											}).create().show();
								}
							};
							pendingTasks.add(failRun);
							if (!cancelled) {
								handler.post(failRun);
							}
						}
					}
				}
			}
		}
	}

	private UIAlertViewDialog alertDialog = null;

	@Override
	public void onRestore() {

	}

	/**
	 * Returns true while initializing so that the back press is consumed, and asks the user first.
	 * Confirming cancels the worker, removes the posted tasks, resets the global draft and page
	 * state, and deletes the temporary folder. It then leaves the page after 300 ms.
	 */
	@Override
	public boolean onBack() {
		// 正在加载中，点击按钮弹出提示，强制退出
		if (isInitializing == true) {
			if (this.alertDialog != null) {
				this.alertDialog.dismiss();
				this.alertDialog = null;
			}
			this.alertDialog = new UIAlertViewDialog(this.getContext());
			this.alertDialog
					.setMessage("正在初始化套装配置，是否强制退出？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							if (bmpTask != null) {
								bmpTask.setCancelled(true);
							}
							
							if (workThread != null && !workThread.isInterrupted()) {
								workThread.interrupt();
								workThread = null;
							}
							if (pendingTasks != null && pendingTasks.size() > 0) {
								for (int i = 0; i < pendingTasks.size(); i++) {
									Runnable r = pendingTasks.get(i);
									if (r != null)
										handler.removeCallbacks(r);
								}
							}
							pendingTasks.clear();
							H5PreviewSuitInitPage.this.finishRunnable = null;
							H5PreviewSuitInitPage.this.isInitializing = false;
							
							SlibTransAnimation.cancelAnimation(loadingImage);
							loadingImage.setImageResource(R.drawable.share_state_fail);
							
							// The folder is deleted again in the delayed task, which also catches
							// files written by a worker step that was still running when the
							// cancel flag was set.
							FileUtils.deleteDir(tempDir);//删除临时保存文件
							//---点击返回时清空数据
							AllPageBeans.currentIndex = -1;
							//清除所有H5草稿数据
							DraftBoxDatas.drafts = null;
							DraftBoxDatas.drafts = new ArrayList<>();
							AllPageBeans.current = null;
							AllPageBeans.current = new AllPageBean();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									FileUtils.deleteDir(tempDir);//删除临时保存文件
									MainActivity.activity.onBackPressed();
								}
							}, 300);
						}
					}).create().show();
		}
		return isInitializing;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	/**
	 * Pausing keeps the worker from posting the finish task. The wake lock is released only if it
	 * is still held.
	 */
	@Override
	public boolean onPause() {
		isPaused = true;
		if (!wakeLockReleased) {
			wakeLockReleased = true;
			wakeLock.release();
		}
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	/**
	 * Posts any finish task held back during the pause. The guard inside that task keeps it from
	 * running twice.
	 */
	@Override
	public boolean onResume() {
		isPaused = false;
		if (finishRunnable != null && handler != null) {
			handler.post(finishRunnable);
		}
		if (wakeLockReleased) {
			wakeLock.acquire();
			wakeLockReleased = false;
		}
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
	 * Tears down in a set order: release the lock, cancel the worker, remove the posted tasks,
	 * stop the animation, free the preview bitmap, and dismiss the dialog.
	 */
	@Override
	public void onClose() {
		if (!wakeLockReleased) {
			wakeLockReleased = true;
			wakeLock.release();
		}
		if (bmpTask != null) {
			bmpTask.setCancelled(true);
			bmpTask = null;
		}
		if (workThread != null && !workThread.isInterrupted()) {
			workThread.interrupt();
			workThread = null;
		}
		if (pendingTasks != null && pendingTasks.size() > 0) {
			for (int i = 0; i < pendingTasks.size(); i++) {
				Runnable r = pendingTasks.get(i);
				if (r != null)
					handler.removeCallbacks(r);
			}
		}
		pendingTasks.clear();
		
		SlibTransAnimation.cancelAnimation(loadingImage);
		// The background is detached before the bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setBackgroundDrawable(null);
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		// Also removes anything posted that is not in pendingTasks, such as the delayed back task
		// from onBack.
		handler.removeCallbacksAndMessages(null);
	}

}
