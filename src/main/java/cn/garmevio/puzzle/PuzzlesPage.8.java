package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.config.Constant;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.suits.ApplyConstant;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PuzzlesPage extends FrameLayout implements IPage
{

	//!_view + title
	private TextView titleText;//标题
	private FrameLayout contentFrame;//容器
	private PolygonTemplate template;
	private BasePage currentPage;
	public static int defaultMode = 0;
	private ArrayList<View> pageViews;

	private LinearLayout backgroundLayout;
	//!_color && wenli
	private int[] colorValues;
	private int[] colorTable;
	private int selectedColorIndex;
	private ArrayList<CircleButtonV2> colorButtons;
	private int selectedWenliIndex;
	private ArrayList<CircleButtonV2> wenliButtons;

	private String logTag = getClass().getName();
	private int pageType;
	public static int currentMode = 0;
	private boolean textEdited;
	private String[][] wenliPaths;
	private float[][] colorWenliValues;
	private String colorHex;
	private int bgColorIdx;//背景
	private int imageCount;
	private boolean waitingTemplate;
	public static int polygonPageType = 16385;
	private StyleBean styleBean;
	private Bitmap backgroundBitmap2;
	private Bitmap backgroundBitmap;
	private Context context;
	private PuzzlesCompleted callback;
	private WatermatkEditText watermarkEditText;
	private String maskFgPath;
	private int bottomOffset;
	private int bottomOffset2;
	private int defaultWidth;
	private RotationImg[] rotationImages;
	private boolean dataChanged;
	private ColorAndWenliTask colorTask;
	Calendar calendar;

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		PLog.logVerbose("key111", "keyEvent111111111111111");

		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}



	/**
	 * Forwards every global layout pass to the keyboard check; owner must be assigned before this
	 * listener is registered, or the callback dereferences null.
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




	/**
	 * Lifts the puzzle frame by the keyboard offset; currentPage must be a PolygonPage when this
	 * runs.
	 */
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
			bottomOffset = getBottomOffsetForKeyboard(this.offset);
			((PolygonPage)currentPage).puzzlesFrame.setTranslationY(-bottomOffset);

		}

	}


	//!-----------------------------------------------------------------------提供给外界的数据
	public void setImages(RotationImg[] rotationImages, PolygonImageInfo[] infos, StyleBean style, PolygonTemplate pTemplate, int cIndex, int wIndex, int PIndex, String colorHex, boolean isTextEdited)
	{
		// Any missing or null path aborts to the home screen before any field is changed, so a
		// failed call leaves the previous state intact.
		if(rotationImages != null && rotationImages.length > 0)
		{
			for(int i = 0, len = rotationImages.length; i < len; i++)
			{
				if(rotationImages[i].path == null || !(new File(rotationImages[i].path).exists()))
				{
					Toast.makeText(this.getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.activity.goHome();
					return;
				}
			}
			// 查找封面主题的下标，找不到时为0
			int coverIndex = 0;
			for(int i = 0; i < Constant.themeNames.length; i++)
			{
				if(Constant.themeNames[i].equalsIgnoreCase("Cover"))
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

			// Preview preference is the user head, then sina, then qzone, else the bundled default
			// resource.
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

			// Only ever sets the flag to true; passing false keeps an earlier edit.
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
				// Masks are keyed by image count as text, e.g. 3 images looks up "3"; empty,
				// "none" or any value containing "none" means no mask.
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
			MainActivity.activity.goHome();
		}
	}

	/**
	 * Unlike setImages, the title is set before the images are checked, and null entries are also
	 * rejected.
	 */
	public void resumeImages(RotationImg[] rotationImages, StyleBean style)
	{
		// 查找封面主题的下标，找不到时为0
		int coverIndex = 0;
		for(int i = 0; i < Constant.themeNames.length; i++)
		{
			if(Constant.themeNames[i].equalsIgnoreCase("Cover"))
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
					MainActivity.activity.goHome();
					return;
				}
			}

			// Draft restore takes the saved selection from TextTempInfo and clears the draft so it
			// is applied once.
			if(TextTempInfo.isEnabled && DraftBoxDatas.isFromDraft)//草稿恢复
			{
				loadStyle(style, DraftBoxDatas.draftInfo);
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

				// The saved selection and hot links are reused only while TextTempInfo is not
				// enabled.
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
			MainActivity.activity.goHome();
		}
	}


	public void setCallback(PuzzlesCompleted callback)
	{
		this.callback = callback;
	}

	public void setRotationImages(RotationImg[] rotationImages)
	{
		this.rotationImages = rotationImages;
	}

	public interface PuzzlesCompleted
	{
	}

	/**
	 * pageViews entries serve as both the page view and its key, so isViewFromObject compares
	 * identity.
	 */
	private class ColorViewPagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			((ViewPager)container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

	}

	/**
	 * Resets color and texture selection to match the style; returns the extras map for the page.
	 */
	private HashMap<String, Object> applyStyle(StyleBean style)
	{
		CircleButtonV2 button = null;
		HashMap<String, Object> map = null;
		String color = style.bgcolor;
		int colorInt;
		// Uncheck the old color button first; if the style color matches no entry, no color stays
		// selected.
		if(selectedColorIndex != -1)
		{
			button = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			button.setCheck(false);
		}

		if(style.bgcolor != null && !"none".equals(style.bgcolor))
		{
			// Eight hex digits are taken as given with their alpha; shorter values are forced
			// opaque, e.g. "336699" becomes 0xFF336699.
			if(color.length() == 8)
			{
				colorInt = Integer.parseInt(color, 16);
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
		// Applying a style always falls back to texture 0, which means no texture.
		selectedWenliIndex = 0;
		button = wenliButtons.get(selectedWenliIndex);
		button.setCheck(true);

		// A cancelled AsyncTask skips onPostExecute, so a stale result cannot overwrite this
		// style.
		if(colorTask != null)
		{
			colorTask.cancel(true);
			colorTask = null;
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

		// The changed flag is reported once and then cleared.
		map.put("isSetTemple", dataChanged);
		dataChanged = false;
		return map;
	}

	/**
	 * wenliIndex 0 or -1 means no texture; texture tables are indexed by wenliIndex - 1, so index
	 * 1 is the first entry. colorIndex -1 falls back to the color parsed from fontName, or opaque
	 * black.
	 */
	private HashMap<String, Object> buildSelection(int colorIndex, int wenliIndex, int temp, String fontName)
	{
		CircleButtonV2 button = null;
		//无文理
		int wenli = -1;
		//无颜色
		int color = 0xFF000000;
		float value = -1;
		String wenliStr = null;
		String fontColor = null;
		int bgColor;
		if(fontName != null)
		{
			if(fontName.length() == 8)
				color = Integer.parseInt(fontName, 16);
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
				// A font color is only picked automatically while the user has not edited text and
				// the color differs from temp.
				if(!textEdited)
				{
					if(colorIndex != temp)
					{
						fontColor = ColorWenliConstant.wenliColorLists[colorIndex].split(",")[wenliIndex];
					}
				}
			}
		}
		else
		{
			//有文理
			if(colorIndex == -1)
			{
				// Without a chosen color, row 0 of the texture tables is used.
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
						// Entries may be separated by an ASCII or a full-width comma.
						fontColor = ColorWenliConstant.wenliColorLists[colorIndex].split("(,)|(\uff0c)")[wenliIndex - 1];
					}
				}
				wenliStr = wenliPaths[colorIndex][wenliIndex - 1];
				value = colorWenliValues[colorIndex][wenliIndex - 1];
			}
			// colorTable is indexed by wenliIndex itself, not wenliIndex - 1.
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
		// Card info is passed only while waiting for a template that is not yet enabled.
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

	public void applyColorToAll(String color, boolean btnSaveClick)
	{
		// Evaluates true only for page type 16385.
		if(pageType != 16387 && pageType == 16385)
		{
			((PolygonPage)currentPage).puzzlesFrame.templateView.setChangeAllColor(color);
		}
		for(int i = 0; i < template.texts.size(); i++)
		{
			template.texts.get(i).colorChanged = true;
		}
		TextTempInfo.fontName = color;
		if(btnSaveClick)
		{
			currentPage.stopEditing();
		}
		// Clearing the edited flag lets later color choices set the font color again.
		textEdited = false;
		TextTempInfo.isEdited = textEdited;
	}

	private Bitmap captureViewBottom()
	{
		Bitmap bitmap = null;
		bitmap = Utils.captureView(this);
		if(bitmap == null)
		{
			return null;
		}
		// Keeps the bottom strip; e.g. height 1920, coverWidth 300, listItemSize 200 crops from
		// y=1420 with height 500.
		Bitmap retVal = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - Constant.coverWidth - Constant.listItemSize, bitmap.getWidth(), Constant.coverWidth + Constant.listItemSize);
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return retVal;
	}

	private Bitmap captureActivityBottom()
	{
		Bitmap bitmap = null;
		bitmap = Utils.captureActivity((Activity)this.getContext());
		if(bitmap == null)
		{
			return null;
		}
		// Keeps the bottom 38%; e.g. height 2000 crops from y=1240 with height 760.
		Bitmap retVal = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - (int)(bitmap.getHeight() * 0.38), bitmap.getWidth(), (int)(bitmap.getHeight() * (0.38)));
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return retVal;
	}

	private void releaseBitmaps()
	{
		// Fields are nulled after recycling so a repeated call skips them.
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
	 * Arguments in order: texture resource id, background color, effect string, effect alpha
	 * (Float), view width, view height. Result holds "maskBmp", plus "mixBmp" only when a texture
	 * is used.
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

			// 0 and -1 both mean no texture, so only the mask is built.
			if(wenliId != -1 && wenliId != 0)
			{
				// 获取文理资源的尺寸
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds-only decode reads the full texture width without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), wenliId, opts);
				int wenliWidth = opts.outWidth;
				// Thumbnail target is half the larger view side, e.g. 1080x1440 gives 720.
				int size = Math.max(w, h) / 2;

				// 加载文理资源的缩略图
				xqBmp = XqBitmapManager.loadResBitmap(logTag, context, wenliId, size);
				if(xqBmp != null && xqBmp.bitmap != null)
				{
					// 缩放比例
					int xqWidth = xqBmp.bitmap.getWidth();
					int xqHeight = xqBmp.bitmap.getHeight();
					// Scale maps the thumbnail back to full texture size, e.g. 1024 / 512 = 2.0;
					// it stays 1 when either width is 0.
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

					// Same rule for the solid canvas: recycle it only if the blend did not return
					// it.
					if(bkXqBmp != null && bkXqBmp.bitmap != null && !bkXqBmp.bitmap.isRecycled() && mixBmp != null && !mixBmp.equals(bkXqBmp.bitmap))
					{
						XqBitmapManager.recycle(bkXqBmp);
					}
					else
					{
						XqBitmapManager.release(bkXqBmp, false);
					}
				}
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
			// Runs from onPostExecute, so the page is updated on the UI thread.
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
