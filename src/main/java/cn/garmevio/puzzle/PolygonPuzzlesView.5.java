package cn.garmevio.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	private final String cacheKey;
	private PolygonTemplate template;
	public PolygonImageInfo[] imageInfos;
	private PolygonVarFgInfo[] varFgInfos;
	private PolygonHeaderInfo headerInfo;
	private drawTextInfo textInfo;
	private PolygonCardInfo[] cardInfos;
	private PolygonQRCodeInfo[] qrCodeInfos;
	private Object lastBackgroundSource;
	private Object imageLock;
	private XqBitmap backgroundBitmap;
	private XqBitmap maskBitmap;
	private XqBitmap frameBitmap;
	private XqBitmap overlayBitmap;
	public Rect bounds;
	private int maxBitmapSize;
	private boolean ready;
	private boolean isBusy;
	private TimerFactory timerFactory;
	private int timerId;
	private int animStep;
	private Rect cropRect;
	private float scale;
	public boolean needsRefresh;
	private Thread animThread;
	Calendar calendar;

	private void reloadPuzzle(boolean isResetPic)
	{
		if(imageInfos == null)
		{
			return;
		}

		recycleCachedBitmaps();

		ready = false;

		//设置背景
		if(template.background != null)
		{
			// Compared by reference: the same source object skips decoding and keeps the current
			// bitmap.
			if(lastBackgroundSource != template.background)
			{
				lastBackgroundSource = template.background;
				int maxEdge;
				if(bounds.width() > bounds.height())
				{
					maxEdge = bounds.width();
				}
				else
				{
					maxEdge = bounds.height();
				}
				// columns == 0 means the source is a resource id; otherwise it must be a String
				// path, or the cast throws.
				if(template.columns == 0)
				{
					backgroundBitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.background, bounds.width(), bounds.height());
				}
				else
				{
					String path = (String)template.background;
					// Paths under the SD card are read as files; anything else is opened as an
					// asset.
					if(path.contains(FileUtils.getSdCardPath()))
					{
						backgroundBitmap = XqBitmapManager.decodeFile(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							backgroundBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(backgroundBitmap != null)
				{
					backgroundBitmap.setActive(true);
				}

				if(backgroundBitmap != null && backgroundBitmap.bitmap != null)
				{
					//太大就要缩小了
					if(backgroundBitmap.bitmap.getWidth() > maxEdge)
					{
						Bitmap temp = Utils.scaleBitmap(backgroundBitmap.bitmap, maxEdge);
						// The old wrapper is recycled before the scaled copy replaces it.
						XqBitmapManager.recycle(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.wrap(cacheKey, temp);
						if(backgroundBitmap != null)
						{
							backgroundBitmap.setActive(true);
						}
					}
				}
			}
		}
		else
		{
			XqBitmapManager.recycle(backgroundBitmap);
			backgroundBitmap = null;
			lastBackgroundSource = null;
		}

		//生成框
		if(template.sizeIndex != -1 && template.spacing != -1 && template.group != null)
		{
			//生成框图
			int maxEdge;
			if(bounds.height() > bounds.width())
			{
				maxEdge = bounds.height();
			}
			else
			{
				maxEdge = bounds.width();
			}
			// The frame mask is decoded at half the longer view side.
			maxEdge /= 2;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the resource's width without allocating pixels, so scale can relate the
			// full size to the decoded size.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(), template.sizeIndex, opts);
			int showOpenSize = opts.outWidth;
			XqBitmap maskBitmap = XqBitmapManager.decodeResourceMaxEdge(cacheKey, getContext(), template.sizeIndex, maxEdge);
			if(maskBitmap != null && maskBitmap.bitmap != null)
			{
				int width = maskBitmap.bitmap.getWidth();
				int height = maskBitmap.bitmap.getHeight();
				XqBitmap colorMaskBitmap = createColorBitmap(template.fontIndex, width, height);
				Bitmap tempBmp = MakeMixAndEffect.blendBitmaps(colorMaskBitmap.bitmap, maskBitmap.bitmap, 0, template.group, template.spacing);

				//回收
				if(maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled() && tempBmp != null && !tempBmp.equals(maskBitmap.bitmap))
				{
					XqBitmapManager.release(maskBitmap, true);
				}
				else
				{
					XqBitmapManager.release(maskBitmap, false);
				}

				//回收
				if(colorMaskBitmap != null && colorMaskBitmap.bitmap != null && !colorMaskBitmap.bitmap.isRecycled() && tempBmp != null && !tempBmp.equals(colorMaskBitmap.bitmap))
				{
					XqBitmapManager.recycle(colorMaskBitmap);
				}
				else
				{
					XqBitmapManager.release(colorMaskBitmap, false);
				}

				// The previous frame is recycled before the new one is stored.
				XqBitmapManager.recycle(this.frameBitmap);
				this.frameBitmap = XqBitmapManager.wrap(cacheKey, tempBmp);

				if(frameBitmap != null)
				{
					frameBitmap.setActive(true);
					// Example: a 1200 px wide resource shown as a 540 px frame gives scale ≈ 2.22.
					scale = (float)showOpenSize / tempBmp.getWidth();
				}
				overlayBitmap = makeMaskBitmap(template.fontIndex, tempBmp, bounds.width(), bounds.height());
			}
		}
		else
		{
			XqBitmapManager.recycle(overlayBitmap);
			// With no frame settings, the overlay is built without a source bitmap.
			overlayBitmap = makeMaskBitmap(template.fontIndex, null, bounds.width(), bounds.height());
		}

		//设置前景
		if(template.foreground != null)
		{
			// Same reference test as the background: the foreground is decoded again only when its
			// source object changes.
			if(imageLock != template.foreground)
			{
				imageLock = template.foreground;

				int maxEdge;
				if(bounds.width() > bounds.height())
				{
					maxEdge = bounds.width();
				}
				else
				{
					maxEdge = bounds.height();
				}

				if(template.columns == 0)
				{
					maskBitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.foreground, bounds.width(), bounds.height());
				}
				else
				{
					String path = (String)template.foreground;
					if(path.contains(FileUtils.getSdCardPath()))
					{
						maskBitmap = XqBitmapManager.decodeFile(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							maskBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							PLog.logWarning(cacheKey, "AssetManager IOException" + e.toString());
						}
					}
				}

				if(maskBitmap != null)
				{
					maskBitmap.setActive(true);
				}

				if(maskBitmap != null && maskBitmap.bitmap != null)
				{
					//太大就要缩小了
					if(maskBitmap.bitmap.getWidth() > maxEdge)
					{
						Bitmap temp = Utils.scaleBitmap(maskBitmap.bitmap, maxEdge);
						XqBitmapManager.recycle(maskBitmap);
						maskBitmap = XqBitmapManager.wrapActive(cacheKey, temp, true);
					}
				}
			}
		}
		else
		{
			XqBitmapManager.recycle(maskBitmap);
			maskBitmap = null;
			imageLock = null;
		}

		//设置VariableForegrounds
		if(template.variableForegrounds != null && template.variableForegrounds.size() > 0)
		{
			// One slot per entry; null entries leave null slots, so indices still match the
			// template.
			varFgInfos = new PolygonVarFgInfo[template.variableForegrounds.size()];
			for(int i = 0; i < template.variableForegrounds.size(); i++)
			{
				PolygonVariableFgData varFgData = template.variableForegrounds.get(i);
				if(varFgData != null)
				{
					PolygonVarFgInfo info = new PolygonVarFgInfo();
					info.data = varFgData;
					varFgInfos[i] = info;
					loadVarFgBitmap(info);
				}
			}
		}

		//加载头部图片
		if(template.preview != null && template.outline != null)
		{
			headerInfo = new PolygonHeaderInfo();
			headerInfo.imagePath = template.preview;
			headerInfo.points = template.outline;
			loadHeaderBitmap(headerInfo, isResetPic);
		}

		// Photo bitmaps are released here so the loader thread decodes them again.
		if(isResetPic)
		{
			//释放资源
			for(int i = 0; i < imageInfos.length; i++)
			{
				XqBitmapManager.recycle(imageInfos[i].bitmap);
			}
		}

		//加载二维码
		if(template.maskPoints.size() > 0 && template.maskPoints.size() == template.masks.size())
		{
			qrCodeInfos = new PolygonQRCodeInfo[template.maskPoints.size()];
			for(int i = 0; i < template.maskPoints.size(); i++)
			{
				PolygonQRCodeInfo info = new PolygonQRCodeInfo();
				info.source = template.masks.get(i);
				info.points = template.maskPoints.get(i);
				qrCodeInfos[i] = info;
				if(info.source != null && !info.source.equals(""))
				{
					loadQrCodeBitmap(info, isResetPic);
				}
			}
		}

		//设置字体
		textInfo = new drawTextInfo();
		textInfo.setup(getContext(), template, bounds);

		//设置文字气泡
		if(template.cards != null && template.cards.size() > 0)
		{
			cardInfos = new PolygonCardInfo[template.cards.size()];
			for(int i = 0; i < template.cards.size(); i++)
			{
				PolygonCardData cardData = template.cards.get(i);
				// An info is created even for null card data so indices stay aligned.
				PolygonCardInfo info = new PolygonCardInfo();
				if(cardData != null)
				{
					info.cardData = cardData;
				}
				cardInfos[i] = info;
				layoutCard(info);
			}
		}

		// Set before memory sizing and thread start, so drawing may begin while photos are still
		// loading.
		ready = true;

		//计算合适的bitmap大小
		if(imageInfos != null && imageInfos.length > 0)
		{
			// Half the photo count, at least 1, divides the longer side. Example: 5 photos on a
			// 1080 px side give 1080 / 2 = 540.
			int length = imageInfos.length / 2;
			if(length < 1)
			{
				length = 1;
			}
			int allowedSize = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
			int imageMaxEdgeLen = allowedSize / length;
			long ret = 0;
			long total = XqBitmapManager.getUsedMemory();
			long max = XqBitmapManager.getMaxMemory();
			// The body runs at least once even if the edge already starts at or below
			// maxBitmapSize.
			do
			{
				// Budget for every photo at ARGB_8888 (4 bytes per pixel), doubled. Example: 4
				// photos at 540 px need 540*540*4*4*2 = 9,331,200 bytes. While that plus used
				// memory reaches the max, the edge shrinks by 10 and animStep grows by 10.
				int required = XqBitmapManager.getByteCount(imageMaxEdgeLen, imageMaxEdgeLen, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
				ret = required + total;
				if(ret < max)
				{
					break;
				}
				else
				{
					animStep += 10;
					imageMaxEdgeLen -= 10;
				}
			}
			while(imageMaxEdgeLen > maxBitmapSize);
		}

		//开一个线程加载图片吧
		if(animThread == null)
		{
			animThread = new Thread(new AsynchronousLoadPicRunnable(isResetPic));
			animThread.start();
		}

		// postInvalidate may be called off the UI thread.
		postInvalidate();
	}

	private XqBitmap createColorBitmap(int colorValue, int width, int height)
	{
		XqBitmap colorBitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
		if(colorBitmap != null && colorBitmap.bitmap != null)
		{
			Canvas c = new Canvas(colorBitmap.bitmap);
			// Adds anti-aliasing and bitmap filtering to every draw; drawColor then fills the
			// whole bitmap.
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			c.drawColor(colorValue);
		}
		else
		{
			colorBitmap = null;
		}
		return colorBitmap;
	}

	//头部图片
	private void loadHeaderBitmap(PolygonHeaderInfo info, boolean force)
	{
		//头部图片
		if(info != null && info.points != null && (force || (info.bitmap == null)))
		{
			Point[] points = scalePoints(info.points, bounds.width(), bounds.height());
			Point[] offsetPointList = new Point[points.length];
			// Starts far above any scaled coordinate so the first point sets left and top.
			int left = 0x7FFFFFF;
			int top = 0x7FFFFFF;
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < left)
				{
					left = points[i].x;
				}
				if(points[i].y < top)
				{
					top = points[i].y;
				}
			}
			for(int i = 0; i < points.length; i++)
			{
				// Shifts the polygon so its bounding box starts at 0,0; cropRect then holds just
				// its width and height.
				offsetPointList[i] = new Point(points[i].x - left, points[i].y - top);
			}
			cropRect = getBounds(offsetPointList);

			if(cropRect != null)
			{
				XqBitmap srcBitmap = null;
				if(info.imagePath instanceof Integer)
				{
					srcBitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)info.imagePath, cropRect.width(), cropRect.height());
				}
				else if(info.imagePath instanceof String)
				{
					String path = (String)info.imagePath;
					if(path.contains(FileUtils.getSdCardPath()))
					{
						srcBitmap = XqBitmapManager.decodeFile(cacheKey, path, cropRect.width(),  cropRect.height());
					}
					else
					{
						AssetManager assetManager = getContext().getAssets();
						InputStream is = null;
						try
						{
							is = assetManager.open(path);
							srcBitmap = XqBitmapManager.decodeStream(cacheKey, is, cropRect.width(), cropRect.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(srcBitmap != null && srcBitmap.bitmap != null && !srcBitmap.bitmap.isRecycled())
				{
					// RGB_565 drops alpha, so the header is opaque.
					Bitmap temp = BitmapFactoryUtils.centerCropBitmap(srcBitmap.bitmap, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycle(srcBitmap);
					info.bitmap = XqBitmapManager.wrap(cacheKey, temp);
					if(info.bitmap != null)
					{
						info.bitmap.setActive(true);
					}
				}
			}
		}
	}

	//Variable Foregrounds
	private void loadVarFgBitmap(PolygonVarFgInfo info)
	{
		if(info == null || info.data == null || info.data.rect_point == null)
		{
			return;
		}

		Point[] points = scalePoints(info.data.rect_point, bounds.width(), bounds.height());
		// This local bounds hides the field; from here on, sizes come from the scaled polygon, not
		// the view.
		Rect bounds = getValidBounds(points, true);
		if(bounds == null)
		{
			return;
		}
		// A zero-height or zero-width polygon is widened by one pixel so the decode never gets a
		// zero target size.
		if(bounds.bottom == bounds.top)
		{
			bounds.bottom = bounds.bottom + 1;
		}
		if(bounds.left == bounds.right)
		{
			bounds.right = bounds.right + 1;
		}

		String filePath = info.data.filePath;
		if(filePath == null)
		{
			return;
		}

		XqBitmap srcBitmap = null;
		if(filePath.contains(FileUtils.getSdCardPath()))
		{
			srcBitmap = XqBitmapManager.decodeFile(cacheKey, filePath, bounds.width(), bounds.height());
		}
		else
		{
			AssetManager assetManager = getContext().getAssets();
			InputStream is = null;
			try
			{
				is = assetManager.open(filePath);
				srcBitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		if(srcBitmap != null && srcBitmap.bitmap != null && !srcBitmap.bitmap.isRecycled())
		{
			// -1 means no tint. Since -1 is also opaque white (0xFFFFFFFF), a white tint can never
			// be asked for.
			if(info.data.colorInt != -1)
			{

				Bitmap tintedBitmap = MakeMixAndEffect.tintBitmap(srcBitmap.bitmap, info.data.colorInt);
				XqBitmapManager.recycle(srcBitmap);
				srcBitmap = XqBitmapManager.wrap(cacheKey, tintedBitmap);
			}
		}

		if(srcBitmap != null)
		{
			srcBitmap.setActive(true);
		}

		info.bitmap = srcBitmap;
	}

	private class PolygonCardInfo
	{
		int index;
		HashMap<String, CardFontInfo> fontInfos;
		PolygonCardData cardData;
		int iconWidth = 0;
		List<XqBitmap> bitmaps;
	}

	private class PolygonVarFgInfo
	{
		PolygonVariableFgData data;
		XqBitmap bitmap;
	}

	private class PolygonQRCodeInfo
	{
		Object source;
		PointF[] points;
		XqBitmap bitmap;
	}

	private class PolygonHeaderInfo
	{
		Object imagePath;
		PointF[] points;
		XqBitmap bitmap;
	}
}
