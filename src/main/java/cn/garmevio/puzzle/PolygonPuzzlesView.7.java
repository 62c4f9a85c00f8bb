package cn.garmevio.puzzle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Draws a polygon collage: a background, photo cells cut to polygons, then header, overlay, mask,
 * foregrounds, texts, QR codes and cards. Later layers cover earlier ones. Shape points are
 * fractions of the view size.
 */
public class PolygonPuzzlesView extends View
{
	/**
	 * Icons are drawn only when bitmaps holds exactly count entries. Text rows read the first
	 * count entries of cardData.selectedCardInfos.
	 */
	private class PolygonCardInfo
	{
		PolygonCardData cardData;
		List<XqBitmap> bitmaps;
		HashMap<String, CardFontInfo> fontInfos;
		
		int count;
		int iconWidth = 0;
	}
	
	private class PolygonVarFgInfo
	{
		PolygonVariableFgData data;
		XqBitmap bitmap;
	}
	
	private class PolygonQRCodeInfo
	{
		Object source;
		XqBitmap bitmap;
		PointF[] points;
	}
	
	// tiled background pattern
	private XqBitmap frameBitmap;
	private XqBitmap overlayBitmap;
	private XqBitmap backgroundBitmap;
	private XqBitmap maskBitmap;
	
	
	private PolygonCardInfo[] cardInfos;
	private PolygonVarFgInfo[] varFgInfos;
	private PolygonQRCodeInfo[] qrCodeInfos;
	private PolygonHeaderInfo headerInfo;
	public PolygonImageInfo[] imageInfos;
	
	public Rect bounds;
	private boolean isInteractive;
	private boolean canDown;
	private int lastSelectedIndex;
	private int dragTarget;
	private float scale;
	
	private int cacheIndex;
	private int currentIndex;
	
	public boolean needsRefresh;
	private int baseSize;
	
	private drawTextInfo textInfo;
	
	private PolygonTemplate template;
	private int timerId;
	
	private boolean isBusy;
	private boolean memoryOk;
	private final int maxSize;
	private SparseArray<Bitmap> bitmapCache;
	Calendar calendar;
	
	private boolean ready;
	
	private int fillColor;
	private String allColor;
	private final String cacheKey;
	
	/**
	 * Returns a white-filled polygon bitmap sized to the points' bounding box, or null when that
	 * box has no width or height.
	 */
	private Bitmap createPolygonMask(Point[] points, int w, int h, int style, float scale)
	{
		int minx = 0x07FFFFFF;
		int miny = 0x07FFFFFF;
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minx)
				minx = points[i].x;
			if(points[i].y < miny)
				miny = points[i].y;
		}
		
		// Shifting by the minimum puts the box at the origin, so the bitmap is no larger than the
		// shape. For example, (10,20),(50,20),(30,60) becomes (0,0),(40,0),(20,40), giving a 40x40
		// bitmap.
		Point[] points2 = new Point[points.length];
		
		for(int i = 0; i < points.length; i++)
		{
			points2[i] = new Point(points[i].x - minx, points[i].y - miny);
		}
		
		Bitmap mask = null;
		Rect bounds = getBounds(points2);
		if(bounds == null)
		{
			mask = null;
		}
		else
		{
			mask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(mask);
			
			Path maskPath = buildPath(points2);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			
			p.setColor(0xFFFFFFFF);
			canvas.drawPath(maskPath, p);
		}
		
		return mask;
	}
	
	/**
	 * The image is scaled first and then offset, so offx and offy are in output pixels. Returns
	 * null for a degenerate polygon or a missing or recycled image. The temporary mask is always
	 * recycled before returning.
	 */
	private Bitmap createMaskedImage(Bitmap image, Point[] points, int offx, int offy, int angle, float scale)
	{
		int minx = 0x07FFFFFF;
		int miny = 0x07FFFFFF;
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minx)
				minx = points[i].x;
			if(points[i].y < miny)
				miny = points[i].y;
		}
		
		Point[] points2 = new Point[points.length];
		
		for(int i = 0; i < points.length; i++)
		{
			points2[i] = new Point(points[i].x - minx, points[i].y - miny);
		}
		
		Bitmap newImage = null;
		Rect bounds = getBounds(points2);
		if(bounds == null)
		{
			newImage = null;
		}
		else
		{
			Bitmap mask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(mask);
			
			Path maskPath = buildPath(points2);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			
			p.setColor(0xFFFF0000);
			canvas.drawPath(maskPath, p);
			
			newImage = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas(newImage);
			
			newCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			newCanvas.drawColor(0);
			
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			m.postTranslate(offx, offy);
			
			if(m == null || image == null || image.isRecycled())
			{
				if(newImage != null && !newImage.isRecycled())
				{
					newImage.recycle();
				}
				if(mask != null && !mask.isRecycled())
				{
					mask.recycle();
					mask = null;
				}
				newImage = null;
			}
			else
			{
				newCanvas.drawBitmap(image, m, p);
				// The polygon mask is filled opaque red and handed to JniUtils after the image is
				// drawn, so the image must already be in newImage here.
				JniUtils.getMaskedBitmap(newImage, mask);
				if(mask != null && !mask.isRecycled())
				{
					mask.recycle();
					mask = null;
				}
			}
		}
		
		return newImage;
	}
	
	
	/**
	 * Points are fractions of the target size and are clamped into [0, width] and [0, height]. For
	 * a width of 800, 0.25 becomes 200 and 1.1 becomes 800. Null input gives null.
	 */
	private Point[] scalePoints(PointF[] points, int width, int height)
	{
		Point[] scaledPoints = null;
		
		if(points != null)
		{
			scaledPoints = new Point[points.length];
			for(int index = 0; index < points.length; index++)
			{
				scaledPoints[index] = new Point();
				scaledPoints[index].x = Math.round(points[index].x * width);
				if(scaledPoints[index].x < 0)
					scaledPoints[index].x = 0;
				if(scaledPoints[index].x > width)
					scaledPoints[index].x = width;
				scaledPoints[index].y = Math.round(points[index].y * height);
				if(scaledPoints[index].y < 0)
					scaledPoints[index].y = 0;
				if(scaledPoints[index].y > height)
					scaledPoints[index].y = height;
			}
		}
		return scaledPoints;
	}
	
	/**
	 * Needs at least one point; an empty array throws. The final lineTo back to the first point
	 * closes the outline.
	 */
	private Path buildPath(Point[] points)
	{
		Path polygonPath = new Path();
		polygonPath.moveTo(points[0].x, points[0].y);
		
		for(int i = 1; i < points.length; i++)
		{
			polygonPath.lineTo(points[i].x, points[i].y);
		}
		polygonPath.lineTo(points[0].x, points[0].y);
		return polygonPath;
	}
	
	private Rect getBounds(Point[] points)
	{
		return getValidBounds(points, false);
	}
	
	/**
	 * The box starts at left/top 0x07FFFFFF and right/bottom 0, which relies on non-negative
	 * coordinates (scalePoints clamps them). An empty array yields null. With shouldHaveArea true,
	 * a zero-width or zero-height box is still accepted; with false, both extents must be
	 * positive.
	 */
	private Rect getValidBounds(Point[] points, boolean shouldHaveArea)
	{
		Rect bounds = null;
		if(points != null)
		{
			bounds = new Rect(0x07FFFFFF, 0x07FFFFFF, 0, 0);
			
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < bounds.left)
				{
					bounds.left = points[i].x;
				}
				if(points[i].x > bounds.right)
				{
					bounds.right = points[i].x;
				}
				if(points[i].y < bounds.top)
				{
					bounds.top = points[i].y;
				}
				if(points[i].y > bounds.bottom)
				{
					bounds.bottom = points[i].y;
				}
			}
			boolean valid;
			if(shouldHaveArea)
			{
				valid = ((bounds.left <= bounds.right) && (bounds.top <= bounds.bottom));
			}
			else
			{
				valid = ((bounds.left < bounds.right) && (bounds.top < bounds.bottom));
			}
			if(!valid)
				bounds = null;
		}
		
		return bounds;
	}
	
	public PolygonTemplate getTemplate()
	{return this.template;}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateSize(w, h);
	}
	
	public void setSize(int size)
	{
		this.baseSize = size;
	}
	
	/**
	 * The array must hold at least one value.
	 */
	private float maxOf(float[] values)
	{
		float mx = values[0];
		for(int i = 1; i < values.length; i++)
		{
			if(values[i] > mx)
			{mx = values[i];}
		}
		return mx;
	}
	
	private float minOf(float[] values)
	{
		float mx = values[0];
		for(int i = 1; i < values.length; i++)
		{
			if(values[i] < mx)
			{mx = values[i];}
		}
		return mx;
	}
	
	/**
	 * Shrinks by 10dp on every side, or returns null if that leaves nothing. If dpToPx(10) gives
	 * 30, a 100-pixel-wide rect becomes 40 wide.
	 */
	public Rect insetRect(Rect rect)
	{
		if(rect == null)
			return null;
		
		Rect newRect = new Rect();
		newRect.left = rect.left + Utils.dpToPx(10);
		newRect.top = rect.top + Utils.dpToPx(10);
		newRect.right = rect.right - Utils.dpToPx(10);
		newRect.bottom = rect.bottom - Utils.dpToPx(10);
		
		if(newRect.left >= newRect.right || newRect.top >= newRect.bottom)
			return null;
		
		return newRect;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Nothing is drawn until bounds and images exist, no rebuild is running, and the view is
		// ready.
		if(bounds == null || imageInfos == null || isBusy || !ready)
			return;
		
		Paint p = new Paint();
		p.setColor(0xFF000000);
		p.setAntiAlias(true);
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		if(frameBitmap == null)
		{
			canvas.drawColor(template.backgroundColor);
		}
		else
		{
			// Tile scale follows the longer side relative to baseSize, so the pattern keeps its
			// density at any view size.
			float ratio = ((bounds.width() > bounds.height()) ? bounds.width() : bounds.height()) / (float)this.baseSize;
			Bitmap image = frameBitmap.bitmap;
			if(image != null)
			{
				int iw = (int)(image.getWidth() * this.scale * ratio);
				int ih = (int)(image.getHeight() * this.scale * ratio);
				
				// number of tiles needed to cover the bounds
				int xn = (bounds.width() + (iw - 1)) / iw;
				// This is ceiling division, so a partial tile covers the remainder. A 1000-pixel
				// width with 300-pixel tiles needs (1000+299)/300 = 4 tiles.
				int yn = (bounds.height() + (ih - 1)) / ih;
				
				Matrix m = new Matrix();
				for(int yi = 0; yi < yn; yi++)
				{
					for(int xi = 0; xi < xn; xi++)
					{
						m.reset();
						m.setScale(this.scale * ratio, this.scale * ratio);
						m.postTranslate(xi * iw, yi * ih);
						canvas.drawBitmap(image, m, null);
					}
				}
			}
			else
			{
				canvas.drawColor(template.backgroundColor);
			}
		}
		
		if(backgroundBitmap != null && backgroundBitmap.bitmap != null
				&& backgroundBitmap.bitmap.isRecycled() == false)
		{
			canvas.drawBitmap(backgroundBitmap.bitmap, null, this.bounds, p);
		}
		
		Point[] points = null;
		Rect cutRect = null;
		for(int i = 0; i < imageInfos.length; i++)
		{
			PolygonImageInfo imageInfo = imageInfos[i];
			if(imageInfo == null)
				continue;
			if(imageInfo.points == null)
				continue;
			if(imageInfo.bitmap == null)
				continue;
			
			points = scalePoints(imageInfo.points, this.bounds.width(), this.bounds.height());
			cutRect = imageInfo.cutRect;
			
			if(cutRect != null)
			{
				Bitmap bitmap = null;
				// Cached cell bitmaps are used only when memory allows and no interaction is in
				// progress. During interaction each cell is rebuilt every frame.
				if(this.memoryOk && !this.isInteractive)
				{
					synchronized(this.bitmapCache)
					{
						bitmap = this.bitmapCache.get(i);
					}
				}
				// Rebuild when the cell is marked as cacheIndex but is not currentIndex, or when
				// there is no usable cached bitmap.
				if((this.cacheIndex == i && this.currentIndex != i) || (bitmap == null || bitmap.isRecycled()))
				{
					synchronized(imageInfo)
					{
						// A positive imageIndex blends the photo with the cell's mask bitmap at
						// that value before cutting. The blended copy is recycled once the masked
						// image exists.
						if(imageInfo.maskBitmap != null && imageInfo.maskBitmap.bitmap != null && !imageInfo.maskBitmap.bitmap.isRecycled() && imageInfo.imageIndex > 0 && imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null)
						{
							Bitmap blend = ImageProcessor.blendWithOpacityAndConfig(imageInfo.bitmap.bitmap, imageInfo.maskBitmap.bitmap, imageInfo.imageIndex, Bitmap.Config.ARGB_8888);
							bitmap = createMaskedImage(blend, points, imageInfo.offsetX, imageInfo.offsetY, imageInfo.rotation, imageInfo.scale);
							if(blend != null && !blend.isRecycled())
							{
								blend.recycle();
								blend = null;
							}
						}
						else if(imageInfo.bitmap != null)
						{
							bitmap = createMaskedImage(imageInfo.bitmap.bitmap, points, imageInfo.offsetX, imageInfo.offsetY, imageInfo.rotation, imageInfo.scale);
						}
					}
					if(this.memoryOk && !this.isInteractive)
					{
						synchronized(this.bitmapCache)
						{
							this.bitmapCache.put(i, bitmap);
						}
					}
				}
				if(bitmap != null && !bitmap.isRecycled())
				{
					// The dragged cell, or the last selected cell during a refresh, is drawn 10dp
					// smaller on every side. If the inset leaves nothing, the cell is skipped.
					if(this.dragTarget == i || (this.lastSelectedIndex == i && this.needsRefresh))
						cutRect = insetRect(cutRect);
					
					if(cutRect != null)
					{
						try
						{
							canvas.drawBitmap(bitmap, null, cutRect, null);
						}
						catch(Exception e)
						{}
					}
				}
				// The green outline is drawn only when there is no overlay, which would otherwise
				// cover it.
				if(this.overlayBitmap == null && this.dragTarget == i)
				{
					p.setColor(0xFF00FF00);
					p.setStrokeWidth(2.0f);
					p.setStyle(Paint.Style.STROKE);
					
					for(int pi = 0; pi < points.length; pi++)
					{
						if(pi != points.length - 1)
						{
							canvas.drawLine(points[pi].x, points[pi].y, points[pi + 1].x, points[pi + 1].y, p);
						}
						else
						{
							canvas.drawLine(points[pi].x, points[pi].y, points[0].x, points[0].y, p);
						}
					}
				}
			}
		}
		if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.bitmap != null && this.headerInfo.bitmap.bitmap != null)
		{
			Point[] headerPoints = scalePoints(this.headerInfo.points, this.bounds.width(), this.bounds.height());
			Rect itemRect = getBounds(headerPoints);
			// The header image is cut again on every draw and recycled right after it is painted.
			Bitmap topBitmap = createMaskedImage(this.headerInfo.bitmap.bitmap, headerPoints, 0, 0, 0, 1f);
			if(topBitmap != null && itemRect != null)
			{
				canvas.drawBitmap(topBitmap, null, itemRect, null);
				if(topBitmap != null && !topBitmap.isRecycled())
				{
					topBitmap.recycle();
					topBitmap = null;
				}
			}
		}
		if(this.overlayBitmap != null && overlayBitmap.bitmap != null)
			canvas.drawBitmap(overlayBitmap.bitmap, 0, 0, null);
		
		if(this.maskBitmap != null && this.maskBitmap.bitmap != null && !this.maskBitmap.bitmap.isRecycled())
		{
			// The mask is drawn at half opacity while a cell is being dragged, so the cell under
			// it stays visible.
			if(this.dragTarget != -1)
			{
				p.setAlpha(128);
			}
			else
			{
				p.setAlpha(0xFF);
			}
			canvas.drawBitmap(this.maskBitmap.bitmap, null, this.bounds, p);
		}
		if(this.varFgInfos != null && this.varFgInfos.length > 0)
		{
			Rect rect = null;
			Bitmap vfImage;
			for(int pi = 0; pi < this.varFgInfos.length; pi++)
			{
				vfImage = null;
				if(this.varFgInfos[pi] != null && varFgInfos[pi].bitmap != null && varFgInfos[pi].data != null && varFgInfos[pi].data.rect_point != null)
				{
					// Foreground boxes may be zero-sized here; they are widened to 1 pixel below
					// so the bitmap still has a target.
					rect = getValidBounds(scalePoints(varFgInfos[pi].data.rect_point, this.bounds.width(), this.bounds.height()), true);
					vfImage = varFgInfos[pi].bitmap.bitmap;
					if(rect != null && vfImage != null && !vfImage.isRecycled())
					{
						if(rect.bottom == rect.top)
							rect.bottom = rect.bottom + 1;
						if(rect.right == rect.left)
							rect.right = rect.right + 1;
						canvas.drawBitmap(vfImage, null, rect, null);
					}
				}
			}
		}
		if(this.textInfo != null)
		{
			this.textInfo.drawTexts(canvas, this.fillColor, this.allColor, -1, -1.0f, false);
		}
		if(this.qrCodeInfos != null)
		{
			for(int i = 0; i < this.qrCodeInfos.length; i++)
			{
				PolygonQRCodeInfo qrCodeInfo = this.qrCodeInfos[i];
				if(qrCodeInfo == null)
					continue;
				if(qrCodeInfo.points == null)
					continue;
				if(qrCodeInfo.bitmap == null)
					continue;
				if(qrCodeInfo.bitmap.bitmap == null)
					continue;
				
				points = scalePoints(qrCodeInfo.points, this.bounds.width(), this.bounds.height());
				Rect qrRect = getBounds(points);
				if(qrCodeInfo.bitmap.bitmap != null && qrRect != null)
				{
					canvas.drawBitmap(qrCodeInfo.bitmap.bitmap, null, qrRect, null);
				}
			}
		}
		
		if(this.cardInfos != null && this.cardInfos.length > 0)
		{
			for(int i = 0; i < this.cardInfos.length; ++i)
			{
				if(this.cardInfos[i] == null || this.cardInfos[i].cardData == null)
					continue;
				
				points = scalePoints(this.cardInfos[i].cardData.points, this.bounds.width(), this.bounds.height());
				Rect rect = getBounds(points);
				if(rect == null)
					continue;
				
				// Card sizes are design units scaled by bounds height / cardStyle. With height
				// 1600 and cardStyle 800 the factor is 2: rows are 180, icons 160, the margin 80,
				// and the icon offset 10.
				int cardHeight = (int)(90.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.cardStyle));
				int iconSize = (int)(80.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.cardStyle));
				int hmargin = (int)(40.0f * ((float)this.bounds.height() / this.cardInfos[i].cardData.cardStyle));
				int iconVOffset = (cardHeight - iconSize) / 2;
				
				Matrix matrix = new Matrix();
				if(this.cardInfos[i].count > 0 && this.cardInfos[i].bitmaps != null && this.cardInfos[i].bitmaps.size() == this.cardInfos[i].count)
				{
					for(int j = 0; j < this.cardInfos[i].bitmaps.size(); ++j)
					{
						XqBitmap bitmap = this.cardInfos[i].bitmaps.get(j);
						if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled())
						{
							matrix.reset();
							float scale = (float)iconSize / (float)(bitmap.bitmap.getHeight());
							matrix.setScale(scale, scale);
							matrix.postTranslate(rect.left, rect.top + cardHeight * j + iconVOffset);
							
							canvas.drawBitmap(bitmap.bitmap, matrix, null);
						}
					}
				}
				
				if(this.cardInfos[i].count > 0 && this.cardInfos[i].fontInfos != null)
				{
					Paint textP = new Paint();
					if(this.cardInfos[i].cardData != null)
						textP.setColor(this.cardInfos[i].cardData.textColor);
					textP.setAntiAlias(true);
					int textLeft;
					if(this.cardInfos[i].cardData.selectedCardInfos != null && this.cardInfos[i].fontInfos != null)
					{
						CardInfo card;
						for(int j = 0; j < this.cardInfos[i].count; ++j)
						{
							card = this.cardInfos[i].cardData.selectedCardInfos.get(j);
							
							if(card == null || TextUtils.isEmpty(card.itemValue))
								continue;
							
							textLeft = this.cardInfos[i].iconWidth > 0 ? this.cardInfos[i].iconWidth + hmargin : 0;
							
							CardFontInfo item = this.cardInfos[i].fontInfos.get(card.key);
							if(item != null && item.texts != null && item.texts.size() > 0)
							{
								textP.setTextSize(item.textSize);
								// Negating the ascent puts the top of the text at the line's y.
								// Lines are spaced by textSize plus a 20% gap and centered in the
								// row. With size 40 and 3 lines: gap 8, block 136, and in a 180
								// row the top offset is 22.
								float baseline = -textP.ascent();
								int line_gap = (int)(0.2f * item.textSize);
								int line_height = (item.textSize * item.texts.size() + (item.texts.size() - 1) * line_gap);
								int topOffset = (cardHeight - line_height) / 2;
								for(int k = 0; k < item.texts.size(); ++k)
								{
									StringBuilder curString = item.texts.get(k);
									if(curString == null || curString.length() <= 0)
										continue;
									char[] chars = curString.toString().toCharArray();
									canvas.drawText(chars, 0, chars.length, rect.left + textLeft, rect.top + cardHeight * j + topOffset + baseline + (item.textSize + line_gap) * k, textP);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void setChangeAllColor(String color)
	{
		
		// The hex value is added to an opaque black alpha, so "ff8800" gives 0xFFFF8800.
		fillColor = (int)(Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));
		allColor = color;
		int textColor = 0xFFFFFFFF;
		boolean result = false;
		try
		{
			if(color != null && !color.equals(""))
			{
				// Eight digits are read as ARGB. Any other length is made fully opaque.
				if(color.length() == 8)
					textColor = Integer.parseInt(color, 16);
				else
					textColor = 0xFF000000 | Integer.parseInt(color, 16);
				
				template.color = color;
				result = true;
			}
		}
		catch(NumberFormatException nfe)
		{}
		
		if(cardInfos != null && cardInfos.length > 0)
		{
			PolygonCardInfo cardInfo;
			// Cards are left unchanged unless the colour parsed and was stored in the template.
			for(int i = 0; i < cardInfos.length && result; ++i)
			{
				cardInfo = cardInfos[i];
				if(cardInfo == null)
					continue;
				
				if(cardInfo.cardData != null)
				{
					cardInfo.cardData.color = textColor;
					cardInfo.cardData.textColor = textColor;
				}
				
				if(cardInfo.bitmaps != null && cardInfo.bitmaps.size() > 0)
				{
					Bitmap tempBitmap;
					for(int j = 0; j < cardInfo.bitmaps.size(); ++j)
					{
						XqBitmap bitmap = cardInfo.bitmaps.get(j);
						if(bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled())
							continue;
						
						tempBitmap = MakeMixAndEffect.tintBitmap(bitmap.bitmap, textColor);
						
						// A replacement is made only when tinting produced a new bitmap. The old
						// one is released to XqBitmapManager and the new one is registered under
						// cacheKey. Removing and re-adding at j keeps the icon order.
						if(tempBitmap != null && !tempBitmap.isRecycled() && !tempBitmap.equals(bitmap.bitmap))
						{
							XqBitmapManager.release(bitmap);
							bitmap = XqBitmapManager.obtain(cacheKey, tempBitmap);
							if(bitmap != null)
							{bitmap.setActive(true);}
							cardInfo.bitmaps.remove(j);
							cardInfo.bitmaps.add(j, bitmap);
						}
					}
				}
			}
		}
		if(varFgInfos != null && varFgInfos.length > 0)
		{
			PolygonVarFgInfo varFgInfo;
			for(int i = 0; i < varFgInfos.length; ++i)
			{
				varFgInfo = varFgInfos[i];
				if(varFgInfo == null || varFgInfo.data == null)
					continue;
				
				varFgInfo.data.colorInt = textColor;
				if(varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled())
				{
					Bitmap tempBitmap = MakeMixAndEffect.tintBitmap(varFgInfo.bitmap.bitmap, textColor);
					
					if(tempBitmap != null && !tempBitmap.isRecycled() && !tempBitmap.equals(varFgInfo.bitmap.bitmap))
					{
						// Releases the untinted foreground before the tinted copy takes its place
						// under cacheKey.
						XqBitmapManager.release(varFgInfo.bitmap);
						varFgInfo.bitmap = XqBitmapManager.obtain(cacheKey, tempBitmap);
						if(varFgInfo.bitmap != null)
						{varFgInfo.bitmap.setActive(true);}
					}
				}
			}
		}
	}

	public void setIsCanDown(boolean _canDown){canDown = _canDown;}
}
