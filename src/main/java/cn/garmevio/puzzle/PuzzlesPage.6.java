package cn.garmevio.puzzle;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.config.Configure;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.ImageViewX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PuzzlesPage extends FrameLayout implements IPage
{
	private String TAG = this.getClass().getName(); // 打印类名

	public static int defaultMode = 0;
	public static int currentMode = 0;
	private BasePage currentPage;
	public static int polygonPageType = 16385;

	private RelativeLayout topBar;
	private ImageViewX backButton;
	private TextView titleText;
	private ImageViewX confirmButton;
	private PolygonTemplate template;
	private boolean waitingTemplate;
	private boolean linkEditing;
	private boolean dirtyFlag;

	private boolean keyboardVisible;
	private int selectedColorIndex;
	private int selectedWenliIndex;

	private final int defaultWidth;

	private int selectedBorderIndex;

	private int selectedAlphaIndex;

	public boolean busy;

	private boolean isFirstRun;

	private int pageType;

	private StyleBean styleBean;

	private int colorIndex;

	private RotationImg[] rotationImages;


	/**
	 * Tracks the window's visible height in colorIndex. The first change only records a baseline,
	 * because colorIndex starts at 0 and the branch needs colorIndex > 0.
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
					// Shrinks of 500 px or less are ignored, so only a drop that large counts as
					// the keyboard covering a link being edited.
					if(offset > 500)
					{
						if(linkEditing)
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)inputContainer.getLayoutParams();
							params.bottomMargin = offset;
							inputContainer.setLayoutParams(params);
							// Runs 100 ms later. The offset passed in already includes the input
							// bar height measured now.
							PuzzlesPage.this.postDelayed(new MoveBottomRunnable(offset + inputContainer.getHeight()), 100);
						}
					}
				}
				else if(newHeight > colorIndex)
				{
					// When the visible height grows back, the keyboard is treated as closed. The
					// frame is returned to its place and link editing ends.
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
			// Remember this height as the baseline for the next comparison.
			colorIndex = newHeight;


		}

	}

	SoftKeyboardStateWatcher keyboardWatcher;

	/**
	 * 计算窗口可见高度
	 */
	private int getVisibleHeight(View rootView)
	{
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int height = r.bottom - r.top;
		return height;
	}

	// 上移拼图，使正在编辑的链接不被软键盘遮挡
	class MoveBottomRunnable implements Runnable
	{
		int offset = 0;

		public MoveBottomRunnable(int top)
		{
			offset = top;
		}

		@Override
		public void run()
		{
			bottomOffset = getBottomOffsetForKeyboard(offset);
			((PolygonPage)currentPage).puzzlesFrame.setTranslationY(-bottomOffset);

		}
	}

	/**
	 * Hides the handle of the active link and resets the page. linkIndex then becomes the child
	 * count, one past the last child, so no child passes the later "< getChildCount()" checks.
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
	 * Returns how far the active link's bottom sits below the visible area, or 0 if it already
	 * fits. For example, height 2000, keyboardY 900, bottom bar 200 and UI height 1400 give
	 * visibleBottom 1100 and topMargin 200. A rect bottom of 1000 then gives an offset of 100.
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
						// Half the space left over after the bottom bar and the puzzle UI, which
						// is the gap above the centred puzzle.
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

	private int imageCount;

	private ArrayList<CircleButtonV2> colorButtons;

	private ArrayList<CircleButtonV2> wenliButtons;

	private PolygonImageInfo[] imageInfos;

	private String maskFgPath;

	/**
	 * Shrinks the view toward its bottom centre over 250 ms. A scale animation does not change
	 * visibility, so the view is set to GONE when it ends.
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

	private int bgColorIdx;

	private String colorHex;

	public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener;


	/**
	 * Posting defers the toggle until pending view work on this view has run. SHOW_FORCED toggles
	 * the keyboard rather than only opening it.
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

	private void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}


	private RelativeLayout bottomPanel;

	private LinearLayout inputContainer;


	WatermatkEditText.OnInputListener inputListener;

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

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
	 * busy lets only the first call through. This method never clears it.
	 */
	public void confirmPuzzle(final boolean show)
	{
		if(!busy)
		{
			busy = true;
			if(currentPage != null && currentPage.ready)
			{
				if(template != null)
				{
					int size = template.texts.size();
					for(int i = 0; i < size; i++)
					{
						String text = template.texts.get(i).hotLinks;
						String cachedData = template.texts.get(i).cachedData;
						Boolean fields = template.texts.get(i).cardLists;
						// Saves edited text as the nickname only when it differs from hotLinks, is
						// non-empty, the text is flagged by cardLists, and no draft is being
						// edited.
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
				// Bitmaps are released before the page renders the full-size output.
				releaseBitmaps();
				int photoSize = getPhotoSize();
				if(polygonPageType == 16385)
				{
					((PolygonPage)currentPage).savePuzzle(show, photoSize, selectedColorIndex, selectedWenliIndex,
						bgColorIdx, colorHex, textEdited);
				}


				// Clears the shared text-template selection after saving, so the next page starts
				// with no selection.
				TextTempInfo.pageIndex = -1;
				TextTempInfo.templateIndex = -1;
				TextTempInfo.categoryIndex = -1;
				TextTempInfo.title = null;
				TextTempInfo.isEdited = true;
				TextTempInfo.isEnabled = true;
			}
		}
	}


	Calendar calendar;

	/**
	 * Writes the draft on a background thread, and only on the first call while isFirstRun is set.
	 * A new draft is written under jsonName. Otherwise the current draft is rebuilt in a
	 * time-stamped folder and renamed over it.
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
						if(pageType == 16385)
						{
							curImages = ((PolygonPage)currentPage).puzzlesFrame.getImages();
							curBitmaps = ((PolygonPage)currentPage).puzzlesFrame.getImagesInfo();
							curTemplate = ((PolygonPage)currentPage).puzzlesFrame.getTemplate();
							rect = ((PolygonPage)currentPage).puzzlesFrame.puzzlesView.viewRect;
							infos = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
						}
						String jsonId = styleBean.templatePreview.getFile_tracking_id();
						if(styleBean.templatePreview != null)
						{
							Log.i(TAG, " 11110000 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
							styleBean.templatePreview.setIsDraft(true);
							TemplatePreviewUtils.updatePreview(styleBean.templatePreview);
							Log.i(TAG, " 1111000 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
						}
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
							DraftBoxUtils.renameDraftImages(jsonName, rotationImgs_real, basePath, getContext());
							String imgName = rotationImgs_real[0].path;
							// Keeps only the file name, with its extension replaced by ".ing". For
							// example, "a/b/mask.png" becomes "mask.ing".
							String fitName = imgName.substring(imgName.lastIndexOf('/') + 1, imgName.lastIndexOf('.')) + ".ing";
							maskFgPath = basePath + File.separator + jsonName + File.separator + fitName;
						}
						String cutImagePath = null;
						if(curTemplate.masks != null && curTemplate.masks.size() > 0)
						{
							Object mask = curTemplate.masks.get(0);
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
									// A mask given as an Integer has no file, so this marker
									// string is stored in place of a path.
									cutImagePath = "DrawableInt";
								}
							}
						}
						// -1 as the draft id marks a new draft.
						PuzzleUtils.fillDraftData(toGallery, -1, pageType, basePath, jsonName,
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
						// Files are renamed into the temp folder first. The recorded paths below
						// already use curJsonName, because that folder is renamed to curJsonName
						// at the end.
						String tempJsonName = DraftBoxUtils.generateTimeStamp();
						PLog.logVerbose("plusdev", "草稿箱 tempJsonName:" + tempJsonName);
						DraftBoxDatas.hasNewDraft = true;
						DraftBoxUtils.initDraftFiles(tempJsonName, basePath);
						if(pageType == 16385)
						{
							curImages = ((PolygonPage)currentPage).puzzlesFrame.getImages();
							curBitmaps = ((PolygonPage)currentPage).puzzlesFrame.getImagesInfo();
							curTemplate = ((PolygonPage)currentPage).puzzlesFrame.getTemplate();
							rect = ((PolygonPage)currentPage).puzzlesFrame.puzzlesView.viewRect;
							infos = ((PolygonPage)currentPage).puzzlesFrame.getHotLinkInfos();
						}
						String jsonId = styleBean.templatePreview.getFile_tracking_id();
						if(styleBean.templatePreview != null)
						{
							Log.i(TAG, " 1111 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
							styleBean.templatePreview.setIsDraft(true);
							Log.i(TAG, "222 templeData.templatePreview   JsonId " + jsonId + " isDraft= " + String.valueOf(styleBean.templatePreview.getIsDraft()));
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
						if(curTemplate.masks != null && curTemplate.masks.size() > 0)
						{
							Object mask = curTemplate.masks.get(0);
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
						// The id returned for the deleted draft is passed on, so the rewritten
						// draft takes the old one's place.
						int draftID = DraftBoxUtils.deleteDraftFile(DraftBoxDatas.curJsonName, basePath);
						if(rect != null)
						{
							PuzzleUtils.fillDraftData(toGallery, draftID, pageType, basePath, curJsonName,
								jsonId, curImages, curBitmaps, infos, curTemplate, selectedColorIndex, selectedWenliIndex,
								bgColorIdx, colorHex, textEdited, rect.width(), rect.height(), maskFgPath, cutImagePath);
						}
						DraftBoxUtils.saveDraftJsonByName(curJsonName);

						// The json file is renamed inside the temp folder first, then the folder
						// itself gets the current draft's name.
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

						// Replaces the picker's images with the draft's images. Each stored
						// rotation is text and must parse as an integer.
						Object[] obj = MainActivity.instance.getPageParams(2);
						if(obj != null)
						{
							obj[0] = null;
							DraftBoxDatas.draftdata data = DraftBoxUtils.findDraftByName(curJsonName);
							int size = data.images.size();
							ImageStore.ImageInfo[] pickerInfos = new ImageStore.ImageInfo[size];
							for(int i = 0; i < size; i++)
							{
								pickerInfos[i] = new ImageStore.ImageInfo();
								pickerInfos[i].path = data.images.get(i).path;
								pickerInfos[i].rotation = Integer.parseInt(data.images.get(i).rotation);
							}
							obj[0] = pickerInfos;
						}
						// From here on, further saves take the overwrite path for this draft.
						DraftBoxDatas.isEditingDraft = true;
						DraftBoxDatas.curJsonName = curJsonName;
					}
				}).start();
			}
		}
	}

	private int linkIndex;

	public DragScaleView.onDragScaleViewClick dragClickListener;

	private boolean textEdited;


	/**
	 * Clears the previous colour and texture selections before applying the new style.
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
		applyStyleLinks(styleBean, image, infoList);

		imageCount = rotationImages.length;

		maskFgPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			// maskFgPic is keyed by the image count as text. For example, 3 images look up "3".
			String path = styleBean.maskFgPic.get(imageCount + "");
			if(path != null)
			{
				// Empty values and any value containing "none" mean no foreground mask.
				if(!path.equals("")
					&& !path.equals("none")
					&& !path.contains("none"))
				{
					maskFgPath = path;
					template.category = maskFgPath;
				}
			}
		}
		applyPageImages(polygonPageType, imageInfos, infoList);
		// Hands the current images and rotations back to the picker page in slot 0.
		Object[] obj = MainActivity.instance.getPageParams(2);
		if(obj != null)
		{
			obj[0] = null;
			ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[rotationImages.length];
			for(int i = 0; i < rotationImages.length; i++)
			{
				infos[i] = new ImageStore.ImageInfo();
				infos[i].path = rotationImages[i].path;
				infos[i].rotation = rotationImages[i].rotation;
			}
			obj[0] = infos;
		}
	}


	/**
	 * Builds an outWidth x outHeight image from a texture or a plain colour, then cuts it with the
	 * mask. Returns null when there is no mask, the mask could not be decoded, or either size is
	 * 0.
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
			currentPage.clearState();
			int size = outWidth > outHeight ? outWidth : outHeight;
			// Paths under the SD card are read as files. Anything else is opened from the app's
			// assets.
			if(maskFile.contains(FileUtils.getSdCardPath()))
			{
				xqBmp = XqBitmapManager.decodeFile(TAG, maskFile, outWidth, outHeight);
			}
			else
			{
				AssetManager assetManager = getContext().getAssets();
				InputStream in = null;
				try
				{
					in = assetManager.open(maskFile);
					xqBmp = XqBitmapManager.decodeStream(TAG, in, outWidth, outHeight);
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
			// Masks wider than the longer output side are shrunk to that side before being scaled
			// to the exact size.
			if(xqBmp != null && xqBmp.bitmap != null && xqBmp.bitmap.getWidth() > size)
			{
				mask = Utils.resizeBitmap(xqBmp.bitmap, size);
				XqBitmapManager.release(xqBmp);
				xqBmp = XqBitmapManager.wrapBitmap(TAG, mask);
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
				if(xqBmp.bitmap.getWidth() != outWidth || xqBmp.bitmap.getHeight() != outHeight)
				{
					boolean didUpdateCutOperations = true;
					XqBitmap temp = XqBitmapManager.scaleBitmap(this.TAG, xqBmp.bitmap, outWidth, outHeight, didUpdateCutOperations);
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
							int realSize = outWidth > outHeight ? outWidth : outHeight;
							// Textures are sized for a 2048 px long side. For example, a 1080x1920
							// output gives a ratio of 0.9375, and a 512 px texture at scale 1
							// becomes a 480 px tile.
							float ratio = (float)realSize / 2048f;
							int scaleWidth = (int)(wenliBitmap.getWidth() * scale * ratio);
							int scaleHeight = (int)(wenliBitmap.getHeight() * scale * ratio);
							// Ceiling division, so the last partial tile still covers the edge.
							// With 480 px tiles, 1080 needs 3 columns and 1920 needs 4 rows.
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
							XqBitmapManager.transformBitmap(TAG, wenliBitmap, ratio, matrix, Bitmap.Config.ARGB_8888);
						}
					}
					else
					{
						// -1 means white. Any other value is drawn directly as an ARGB colour.
						canvas.drawColor(bgIndex == -1 ? 0xFFFFFFFF : bgIndex);
					}

					if(xqBmp != null && xqBmp.bitmap != null && result != null && !result.isRecycled())
					{
						PLog.logVerbose("Mask", "调用底层");
						// Applies the mask's shape to the drawn image in place. The mask is
						// released either way.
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
	 * Returns a width x height bitmap filled with one colour, or null if it could not be created.
	 */
	private XqBitmap createFilledBitmap(int color, int width, int height)
	{
		XqBitmap xqBmp = XqBitmapManager.createBitmap(TAG, width, height, Bitmap.Config.ARGB_8888);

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


}
