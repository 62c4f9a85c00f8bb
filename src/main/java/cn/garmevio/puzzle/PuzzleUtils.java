/*
 * Turns a StyleBean into a PolygonTemplate, renders that template with the user's photos, and
 * records the result as a draft. createTemplate picks every layout value by image count and stores
 * shapes as fractions of a reference frame whose longer side is 2048. renderTemplate scales those
 * fractions back onto a canvas and draws the layers in a fixed order: background, photo cells,
 * avatar, foreground, variable foregrounds, texts, QR codes and cards. In plain mode everything
 * goes onto one bitmap that is saved as path/name; in H5 mode the pieces are collected in
 * OnePageBean lists, packed into atlas images and saved under path/name. Working bitmaps share the
 * tag "createBitmapWithoutView" so they can be released together at the end, and saveDraft feeds
 * addDraftData, which appends to the static DraftBoxDatas list.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.h5Data.OneImgBean;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.Data2StringUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 拼图模板工具类
 */
public class PuzzleUtils
{
	/**
	 * STYLE JSON内容转化为 PolygonTemplate 模板
	 * @param context
	 * @param style		样式内容
	 * @param imgCnt	图片数量
	 * @param autoFilterColor  是否自动分配图片滤镜
	 * @param cantSetImg	未使用
	 * @return  模板对象
	 */
	public static PolygonTemplate createTemplate(Context context, StyleBean style, int imgCnt, boolean autoFilterColor, boolean cantSetImg)
	{
		// bgType 1 makes renderTemplate treat foreground as a path String; only bgType 0 casts it
		// to an Integer resource id.
		PolygonTemplate temp = new PolygonTemplate();
		temp.bgType = 1;
		temp.defaultColor = 1138920;
		// Every per-layout map in StyleBean is keyed by the image count as a string, so a
		// three-photo layout reads key "3". A missing sizeRatio map or a missing entry ends the
		// call with null.
		if(style.sizeRatio == null)
		{
			return null;
		}
		String size = style.sizeRatio.get("" + imgCnt);
		if(size == null)
		{
			return null;
		}
		int width;
		int height;
		try
		{
			//样式对象 长宽比转浮点
			float f = Float.parseFloat(size.replace(" ", ""));
			temp.ratio = f;		//样式长宽比
			if(f < 1)
			{
				height = 2048;
				width = (int)(f * 2048);
			}
			else
			{
				height = (int)(2048 / f);
				width = 2048;
			}
		}
		catch(NumberFormatException e)
		{
			return null;
		}

		if(style.point == null)
		{
			return null;
		}
		// The list holds one outline string per photo cell, so its size sets how many cells the
		// template has. A missing or empty list returns null.
		List<String> strPoint = style.point.get("" + imgCnt);
		if(strPoint == null || strPoint.size() <= 0)
		{
			return null;
		}

		/**
		 * 解析异形图片轮廓描述
		 */
		for(String pointStr : strPoint)
		{
			// The split pattern accepts an ASCII comma or a full-width comma. Values are paired as
			// x,y, and integer division drops an odd trailing value. The values are stored as they
			// are, with no division, so renderTemplate treats them as fractions of the frame. A
			// malformed number here throws NumberFormatException out of the method instead of
			// returning null.
			String[] xyStr = pointStr.split("(,)|(，)");
			PointF[] point = new PointF[xyStr.length / 2];
			for(int i = 0; i < xyStr.length / 2; i++)
			{
				float x = Float.parseFloat(xyStr[i * 2].replace(" ", ""));
				float y = Float.parseFloat(xyStr[i * 2 + 1].replace(" ", ""));
				point[i] = new PointF(x, y);
			}
			temp.cellPoints.add(point);
		}

		/**
		 * 解析背景颜色
		 */
		if(style.bgcolor != null && !style.bgcolor.equals("none"))
		{
			String color = style.bgcolor;
			// An eight-digit value is read as ARGB through Long, because values above 0x7fffffff
			// overflow Integer.parseInt; the int cast keeps the bit pattern, so "80FF0000" becomes
			// 0x80FF0000. Any other length is read as RGB and forced opaque, so "FF0000" becomes
			// 0xFFFF0000.
			if(color.length() == 8)
			{
				int alpha = (int) Long.parseLong(color.replace(" ", ""), 16);
				temp.bgColor = alpha;
			}
			else
			{
				int rgb = Integer.parseInt(color.replace(" ", ""), 16);
				temp.bgColor = rgb | 0xff000000;
			}
		}

		/**
		 * 样式蒙版路径
		 */
		if(style.maskFgPic != null)
		{
			// The mask path is rejected when it contains "none" anywhere; the foreground check
			// below rejects only an exact "none" or an empty string.
			String pic = style.maskFgPic.get("" + imgCnt);
			if(pic != null &&
					!pic.equals("") &&
					!pic.equals("none") &&
					!pic.contains("none"))
			{
				temp.maskPic = pic;
			}
		}

		/**
		 * 样式前景图路径
		 */
		if(style.fgpic != null)
		{
			String pic = style.fgpic.get("" + imgCnt);
			if(pic != null &&
					!pic.equals("") &&
					!pic.equals("none"))
			{
				temp.foreground = pic;
			}
		}

		/**
		 * 模板异形框内可变前景数据
		 */
		if(style.variableFgMap != null && style.variableFgMap.size() > 0)
		{
			// Entries with no usable rect keep rect_point null but are still added; renderTemplate
			// skips them when drawing.
			List<VariableFgBean> list = style.variableFgMap.get("" + imgCnt);
			if(list != null && list.size() > 0)
			{
				ArrayList<PolygonVariableFgData> q = new ArrayList<>();
				for(int k = 0; k < list.size(); k++)
				{
					VariableFgBean variableFgBean = list.get(k);
					if(variableFgBean != null)
					{
						PolygonVariableFgData data = new PolygonVariableFgData();
						data.filePath = variableFgBean.filePath;
						String rect = variableFgBean.rect;
						if(rect != null && !rect.equals("") && !rect.equals("none"))
						{
							// The rect is "x,y,w,h" in reference-frame pixels, after
							// MyStringUtils.cleanNumber. It becomes four corners, clockwise from
							// the top left, as fractions of the frame. Example: width 1536, x 384
							// and w 768 give x fractions 0.25 and 0.75. Fewer than four parts
							// throw ArrayIndexOutOfBoundsException.
							String[] rectStrs = rect.split("(,)|(，)");
							int x = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[0]));
							int y = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[1]));
							int rectWidth = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[2]));
							int rectHeight = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[3]));

							PointF[] point = {
									new PointF((float) (x) / width, (float) (y) / height),
									new PointF((float) (x + rectWidth) / width, (float) (y) / height),
									new PointF((float) (x + rectWidth) / width, (float) (y + rectHeight) / height),
									new PointF((float) (x) / width, (float) (y + rectHeight) / height),
							};
							data.rect_point = point;
						}

						q.add(data);
					}
				}
				temp.variableForegrounds = q;
			}
		}

		/**
		 * 解析水印图片与水印坐标
		 */
		if(style.watermark != null)
		{
			HashMap<String, String> watermark = style.watermark.get("" + imgCnt);

			if(watermark != null)
			{
				// The watermark rect uses the same "x,y,w,h" pixel format as the other rects, and
				// its orientation (w > h) chooses the image variant.
				String rect = watermark.get("rect");
				if(rect != null &&
						!rect.equals("") &&
						!rect.equals("none"))
				{
					String[] rectStrs = rect.split("(,)|(，)");
					int x = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[0]));
					int y = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[1]));
					int w = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[2]));
					int h = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[3]));

					/**
					 * 确定水印图片，宽大于高时用横图
					 */
					String temPic = style.watermarkPic;
					Object pic;
					if(temPic != null && !temPic.equals("none"))
					{
						String picName;
						// A name containing the SD card root is checked as a file on storage; any
						// other name is checked as an asset. When the variant is missing,
						// PuzzleConstant.getWatermarkResId supplies a drawable id, and a result of
						// -1 sets pic to null, so no watermark is added.
						if(temPic.contains(FileUtils.getSdCardPath()))
						{
							if(w > h)
							{
								int index = temPic.lastIndexOf(".");
								if(index != -1)
								{
									String end = temPic.substring(index, temPic.length());
									picName = temPic.substring(0, index) + "Horizontal" + end;
								}
								else
								{
									picName = temPic + "Horizontal.img";
								}
							}
							else
							{
								int index = temPic.lastIndexOf(".");
								if(index != -1)
								{
									String end = temPic.substring(index, temPic.length());
									picName = temPic.substring(0, index) + "Vertical" + end;
								}
								else
								{
									picName = temPic + "Vertical.img";
								}
							}
							pic = picName;

							if(!new File(picName).exists())
							{
								int resId = PuzzleConstant.getWatermarkResId(picName);
								if(resId != -1)
								{
									pic = resId;
								}
								else
								{
									pic = null;
								}
							}
						}
						else
						{
							if(w > h)
							{
								int index = temPic.lastIndexOf(".");
								if(index != -1)
								{
									String end = temPic.substring(index, temPic.length());
									picName = temPic.substring(0, index) + "Horizontal" + end;
								}
								else
								{
									picName = temPic + "Horizontal.png";
								}
							}
							else
							{
								int index = temPic.lastIndexOf(".");
								if(index != -1)
								{
									String end = temPic.substring(index, temPic.length());
									picName = temPic.substring(0, index) + "Vertical" + end;
								}
								else
								{
									picName = temPic + "Vertical.png";
								}
							}
							pic = picName;
							if(AssertManagerUtils.isAssetMissing(context, picName))
							{
								int resId = PuzzleConstant.getWatermarkResId(picName);
								if(resId != -1)
								{
									pic = resId;
								}
								else
								{
									pic = null;
								}
							}
						}
					}
					else if(w > h)
					{
						pic = R.drawable.puzzle_water_mark_horizontal;
					}
					else
					{
						pic = R.drawable.puzzle_water_mark_vertical;
					}

					PointF[] point = {
							new PointF((float) (x) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y + h) / height),
							new PointF((float) (x) / width, (float) (y + h) / height),
					};

					// watermarkPics and watermarkPoints are parallel lists, and adding to both or
					// to neither keeps their indexes aligned.
					if(pic != null && point != null)
					{
						temp.watermarkPics.add(pic);
						temp.watermarkPoints.add(point);
					}
				}
			}
		}

		/**
		 * 解析二维码
		 */
		if(style.QRCodes != null)
		{
			HashMap<String, String> QRCodes = style.QRCodes.get("" + imgCnt);
			if(QRCodes != null)
			{
				String rect = QRCodes.get("rect");
				if(rect != null &&
						!rect.equals("") &&
						!rect.equals("none"))
				{
					String[] rectStrs = rect.split("(,)|(，)");               //分隔符可能是中文逗号
					int x = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[0]));
					int y = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[1]));
					int w = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[2]));
					int h = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[3]));

					Object pic;
					//优先使用用户二维码图片
					File file = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/userqrcode.img");
					if(file.exists())
					{
						pic = file.getPath();
					}
					else if(style.QRCodesPic != null && !style.QRCodesPic.equals("") && !style.QRCodesPic.equals("none"))
					{
						String temPic = style.QRCodesPic;
						pic = temPic;
						if(temPic.contains(FileUtils.getSdCardPath()))
						{
							//外部路径
							if(!FileUtils.isFileOnSdCard(temPic))
							{
								pic = R.drawable.defauqrcode;
							}
						}
						else
						{
							//assets 内部路径 判断图片是否存在
							AssetManager asset = context.getAssets();
							boolean exist = false;
							try
							{
								InputStream stream = asset.open(temPic);
								exist = true;
								if(stream != null)
								{
									stream.close();
								}
							}
							catch(IOException e)
							{
							}
							if(!exist)
							{
								pic = R.drawable.defauqrcode;
							}
						}
					}
					else
					{
						pic = R.drawable.defauqrcode;
					}

					PointF[] point = {
							new PointF((float) (x) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y + h) / height),
							new PointF((float) (x) / width, (float) (y + h) / height),
					};

					// Unlike a watermark, a QR entry is always added once its rect parses, so
					// qrCodePics and qrCodePoints stay the same length. renderTemplate checks for
					// that before drawing.
					temp.qrCodePics.add(pic);
					temp.qrCodePoints.add(point);
				}
			}
		}

		/**
		 * 名片模板
		 */
		if(style.visitCardMap != null && style.visitCardMap.size() > 0)
		{
			VisitCardBean visitCardBean = style.visitCardMap.get("" + imgCnt);
			if(visitCardBean != null && visitCardBean.rect != null && !visitCardBean.rect.equals(""))
			{
				// Card data collects display options, colours and an area; the card is kept only
				// if the area parses (see the check at the end of this block).
				PolygonCardData polygonCardData = new PolygonCardData();

				/**
				 * 最大可选项个数
				 */
				polygonCardData.maxOptionCount = visitCardBean.maxOptionCount;

				/**
				 * 头像样式
				 */
				polygonCardData.thumbImageType = visitCardBean.thumbImageType;

				/**
				 * 头像的颜色
				 */
				String thumbImageColor = visitCardBean.thumbImageColor;
				if(thumbImageColor != null && !thumbImageColor.equals(""))
				{
					// Colours use the same rule as the background: eight hex digits are ARGB,
					// anything else is RGB made opaque.
					if(thumbImageColor.length() == 8)
					{
						int alpha = (int) Long.parseLong(thumbImageColor.replace(" ", ""), 16);
						polygonCardData.thumbColor = alpha;
					}
					else
					{
						int rgb = Integer.parseInt(thumbImageColor.replace(" ", ""), 16);
						polygonCardData.thumbColor = rgb | 0xff000000;
					}
				}
				/**
				 * 字体的颜色
				 */
				String textColor = visitCardBean.textColor;
				if(textColor != null && !textColor.equals(""))
				{
					if(textColor.length() == 8)
					{
						int alpha = (int) Long.parseLong(textColor.replace(" ", ""), 16);
						polygonCardData.textColor = alpha;
					}
					else
					{
						int rgb = Integer.parseInt(textColor.replace(" ", ""), 16);
						polygonCardData.textColor = rgb | 0xff000000;
					}
				}

				String rect = visitCardBean.rect;
				if(rect != null &&
						!rect.equals("") &&
						!rect.equals("none"))
				{
					String[] rectStrs = rect.split("(,)|(，)");
					int x = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[0]));
					int y = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[1]));
					int w = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[2]));
					int h = Integer.parseInt(MyStringUtils.cleanNumber(rectStrs[3]));

					PointF[] point = {
							new PointF((float) (x) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y) / height),
							new PointF((float) (x + w) / width, (float) (y + h) / height),
							new PointF((float) (x) / width, (float) (y + h) / height),
					};

					// The reference frame size is stored with the card, so renderTemplate can
					// scale its fixed item metrics by canvasHeight / height.
					polygonCardData.points = point;
					polygonCardData.width = width;
					polygonCardData.height = height;
				}

				if(visitCardBean.autoOptionKey != null && visitCardBean.autoOptionKey.size() > 0)
				{
					/**
					 * 默认自动选中的选项
					 */
					polygonCardData.autoOptions = visitCardBean.autoOptionKey;
				}
				// An empty or "none" rect leaves points null and width 0, so such a card is
				// dropped here.
				if(polygonCardData.points != null && polygonCardData.width > 0 && polygonCardData.height > 0)
				{
					temp.cards.add(polygonCardData);
				}
			}
		}

		/**
		 * 解析文本框对象
		 */
		if(style.textDic != null)
		{
			List<HashMap<String, String>> v = style.textDic.get("" + imgCnt);
			if(v != null)
			{
				for(HashMap<String, String> hash : v)
				{
					// A text entry with fewer than 11 keys is ignored entirely, so every field
					// below is optional only within an entry that is already complete enough.
					if(hash != null && hash.size() >= 11)
					{
						PolygonTextInfo textInfo = new PolygonTextInfo();

						/*
						 * 文本框(轮廓)位置 数据样例  "Frame":"110,1175,1050,1175,1050,1300,110,1300"
						 */
						String frame = hash.get("Frame");
						// Frame is split on ASCII commas only, unlike the rect fields.
						// renderTemplate reads points 0 to 3 of every text, so a frame needs at
						// least four pairs.
						String[] strFrames = frame.split(",");
						PointF[] fullPointFs = new PointF[strFrames.length / 2];

						for(int i = 0; i < strFrames.length / 2; i++)
						{
							float x = Float.parseFloat(strFrames[i * 2].replace(" ", ""));
							float y = Float.parseFloat(strFrames[i * 2 + 1].replace(" ", ""));
							fullPointFs[i] = new PointF(x, y);
						}
						textInfo.points = fullPointFs;

						/*
						 * 艺术字体路径
						 */
						String font = hash.get("Font");
						if(font != null &&
								!font.equals("") &&
								!font.equals("none"))
						{
							// Font names from the style go through PuzzleConstant.mapFontFileName
							// before they are stored.
							textInfo.font = PuzzleConstant.mapFontFileName(font);
						}

						/*
						 * 默认文字颜色 数据样例 "FontColor":"000000CC"
						 */
						String fontColor = hash.get("FontColor");
						if(fontColor != null &&
								!fontColor.equals("") &&
								!fontColor.equals("none"))
						{
							textInfo.fontColor = fontColor;
						}

						String autoStr = hash.get("autoStr");
						if(autoStr != null)
						{
							textInfo.autoStr = autoStr;
						}

						/*
						 * 字体左行距
						 */
						String letf = hash.get("leftLineDistance");
						// Numeric fields are cleaned with MyStringUtils.cleanNumber and parsed as
						// ints; a missing or empty key keeps the PolygonTextInfo default. A value
						// that is still non-numeric throws NumberFormatException.
						if(letf != null && !letf.equals(""))
						{
							letf = MyStringUtils.cleanNumber(letf);
							int boxKk = Integer.parseInt(letf);
							textInfo.leftLineDistance = boxKk;
						}

						/*
						 * 容器的高度 宽度
						 */
						String layoutHeight = hash.get("LayoutHeight");
						if(layoutHeight != null && !layoutHeight.equals(""))
						{
							layoutHeight = MyStringUtils.cleanNumber(layoutHeight);
							int boxHeight = Integer.parseInt(layoutHeight);
							textInfo.layoutHeight = boxHeight;
						}

						String layoutWidth = hash.get("LayoutWidth");
						if(layoutWidth != null && !layoutWidth.equals(""))
						{
							layoutWidth = MyStringUtils.cleanNumber(layoutWidth);
							int boxWidth = Integer.parseInt(layoutWidth);
							textInfo.layoutWidth = boxWidth;
						}

						/*
						 * 最大字体,最小字体
						 */
						String maxFontSize = hash.get("MaxFontSize");
						if(maxFontSize != null && !maxFontSize.equals(""))
						{
							maxFontSize = MyStringUtils.cleanNumber(maxFontSize);
							int maxFont = Integer.parseInt(maxFontSize);
							textInfo.maxFontSize = maxFont;
						}

						String minFontSize = hash.get("MinFontSize");
						if(minFontSize != null && !minFontSize.equals(""))
						{
							minFontSize = MyStringUtils.cleanNumber(minFontSize);
							int maxFont = Integer.parseInt(minFontSize);
							textInfo.minFontSize = maxFont;
						}

						/*
						 * 行距
						 */
						String lineSpace = hash.get("linespace");
						PLog.logVerbose("PuzzleText", "lineSpace====>" + lineSpace);
						if(lineSpace != null && !lineSpace.equals(""))
						{
							lineSpace = MyStringUtils.cleanNumber(lineSpace);
							int maxFont = Integer.parseInt(lineSpace);
							textInfo.lineSpace = maxFont;
							PLog.logVerbose("PuzzleText", "textInfo.lineSpace====>" + textInfo.lineSpace);
						}

						/*
						 * 文字排列方式 Left / Center / Right
						 */
						String alignment = hash.get("alignment");
						if(alignment != null && !alignment.equals(""))
						{
							textInfo.alignment = alignment;
						}

						/*
						 * textType 用来标识名片对象
						 */
						String textType = hash.get("textType");
						// Any non-empty textType marks the whole template as having card text, and
						// addDraftData saves that as hasCardText.
						if(textType != null && !textType.equals(""))
						{
							textInfo.textType = textType;
							temp.hasCardText = true;
						}

						temp.texts.add(textInfo);
					}
				}
			}
		}
		UserHeader userHeader = style.userHeader;
		if(userHeader != null)
		{
			/* 头像框位置 */
			HashMap headerPoint = userHeader.headerPoint;
			if(headerPoint != null)
			{
				// The avatar frame must have an entry for this image count; if it is missing,
				// frame is null and split throws NullPointerException.
				String frame = (String)headerPoint.get("" + imgCnt);
				String[] strFrames = frame.split(",");
				PointF[] point = new PointF[strFrames.length / 2];

				for(int i = 0; i < strFrames.length / 2; i++)
				{
					float x = Float.parseFloat(strFrames[i * 2].replace(" ", ""));
					float y = Float.parseFloat(strFrames[i * 2 + 1].replace(" ", ""));
					point[i] = new PointF(x, y);
				}

				temp.headerPoints = point;
			}

			/* 头像路径 */
			File userFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/pocouser.img");
			File sinaFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/sina.img");
			File qqFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/ShareHead/qzone.img");
			if(userFile.exists())
			{
				temp.headerPic = userFile.getPath();
			}
			else if(sinaFile.exists())
			{
				temp.headerPic = sinaFile.getPath();
			}
			else if(qqFile.exists())
			{
				temp.headerPic = qqFile.getPath();
			}
			else
			{
				temp.headerPic = R.drawable.default_user_header;
			}

			/* 昵称框 */
			HashMap nameTextDic = userHeader.nameTextDic;
			if(nameTextDic != null)
			{
				// The nickname box is parsed like a textDic entry but from UserFonts fields,
				// without the 11-key check and without lineSpace or textType.
				UserFonts userFonts = (UserFonts)nameTextDic.get("" + imgCnt);
				PolygonTextInfo textInfo = new PolygonTextInfo();

				String frame = userFonts.Frame;
				String[] strFrames = frame.split(",");
				PointF[] point = new PointF[strFrames.length / 2];

				for(int i = 0; i < strFrames.length / 2; i++)
				{
					float x = Float.parseFloat(strFrames[i * 2].replace(" ", ""));
					float y = Float.parseFloat(strFrames[i * 2 + 1].replace(" ", ""));
					point[i] = new PointF(x, y);
				}

				textInfo.points = point;

				String font = userFonts.Font;
				if(font != null &&
						!font.equals("") &&
						!font.equals("none"))
				{
					textInfo.font = PuzzleConstant.mapFontFileName(font);
				}
				String fontColor = userFonts.FontColor;
				if(fontColor != null &&
						!fontColor.equals("") &&
						!fontColor.equals("none"))
				{
					textInfo.fontColor = fontColor;
				}

				String autoStr = userFonts.autoStr;
				if(autoStr != null)
				{
					textInfo.autoStr = autoStr;
				}

				String letf = userFonts.leftLineDistance;
				if(letf != null && !letf.equals(""))
				{
					textInfo.leftLineDistance = Integer.parseInt(MyStringUtils.cleanNumber(letf));
				}

				String layoutHeight = userFonts.LayoutHeight;
				if(layoutHeight != null && !layoutHeight.equals(""))
				{
					layoutHeight = MyStringUtils.cleanNumber(layoutHeight);
					int boxHeight = Integer.parseInt(layoutHeight);
					textInfo.layoutHeight = boxHeight;
				}

				String layoutWidth = userFonts.LayoutWidth;
				if(layoutWidth != null && !layoutWidth.equals(""))
				{
					layoutWidth = MyStringUtils.cleanNumber(layoutWidth);
					int boxHeight = Integer.parseInt(layoutWidth);
					textInfo.layoutWidth = boxHeight;
				}

				String maxFontSize = userFonts.MaxFontSize;
				if(maxFontSize != null && !maxFontSize.equals(""))
				{
					maxFontSize = MyStringUtils.cleanNumber(maxFontSize);
					int maxFont = Integer.parseInt(maxFontSize);
					textInfo.maxFontSize = maxFont;
				}
				String minFontSize = userFonts.MinFontSize;
				if(minFontSize != null && !minFontSize.equals(""))
				{
					minFontSize = MyStringUtils.cleanNumber(minFontSize);
					int maxFont = Integer.parseInt(minFontSize);
					textInfo.minFontSize = maxFont;
				}

				String alignment = userFonts.alignment;
				if(alignment != null && !alignment.equals(""))
				{
					textInfo.alignment = alignment;
				}

				// The nickname text is filled only when TextTempInfo.sourcePath is non-empty. It
				// is sourcePath for a new work and TextTempInfo.draftUserName when
				// DraftBoxDatas.isFromDraft is set.
				if(TextTempInfo.sourcePath != null && !TextTempInfo.sourcePath.equals(""))
				{
					if(!DraftBoxDatas.isFromDraft)
					{
						textInfo.text = TextTempInfo.sourcePath;
					}
					else
					{
						textInfo.text = TextTempInfo.draftUserName;
					}
				}

				// isNickName is what addDraftData writes out as isUserName.
				textInfo.isNickName = true;
				temp.texts.add(textInfo);
			}
		}

		/**
		 * 图片效果编号与效果不透明度
		 */
		if(autoFilterColor)
		{
			// The effect name is looked up with MakeMixAndEffect.indexOfColor. Its colorAlpha
			// string, in the range 0 to 1, becomes a percentage, so "0.6" gives 60; an unparsable
			// or non-positive value gives 0. An unknown name, or autoFilterColor false, falls back
			// to the "ORIGINAL" entry at alpha 0, and the index stays unset if even that lookup
			// fails.
			String effStr = style.imgEff;
			int effIndex = MakeMixAndEffect.indexOfColor(effStr);
			if(effIndex >= 0)
			{
				temp.effectIndex = effIndex;
				String colorAlpha = MakeMixAndEffect.effectItems.get(effIndex).colorAlpha;
				float alpha = -1;
				try
				{
					alpha = Float.parseFloat(colorAlpha.replace(" ", ""));
				}
				catch(NumberFormatException e)
				{

				}
				if(alpha > 0)
				{
					int temAlpha = (int)(alpha * 100);
					temp.effectAlpha = temAlpha;
				}
				else
				{
					temp.effectAlpha = 0;
				}

				if(effStr.equals("ORIGINAL"))
				{
				}
			}
			else
			{
				effIndex = MakeMixAndEffect.indexOfColor("ORIGINAL");
				if(effIndex >= 0)
				{
					temp.effectIndex = effIndex;
					temp.effectAlpha = 0;
				}
			}
		}
		else
		{
			int effIndex = MakeMixAndEffect.indexOfColor("ORIGINAL");
			if(effIndex >= 0)
			{
				temp.effectIndex = effIndex;
				temp.effectAlpha = 0;
			}
		}

		return temp;
	}

	/**
	 * 按模板绘制成品图；createH5 为 true 时生成 h5 结构化数据
	 */
	public static HashMap<String, Object> renderTemplate(Context context, String name, String path, PolygonTemplate template, RotationImg[] imgs, int width, boolean createH5)
	{
		// The staging directory is deleted at the start and at the end of each render.
		// isAvailable, from FileUtils.hasContent on that directory, chooses between staging H5
		// pieces there as files and keeping them as bitmaps in OneImgBean.bitmap.
		String cachePath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp/cache/";
		if(FileUtils.existsOnSdCard(cachePath))
		{
			FileUtils.deleteByPath(cachePath);
		}
		boolean isAvailable = FileUtils.hasContent(cachePath);        //h5 图片先保存在sd卡上

		if(template == null)
		{
			return null;
		}
		// The output height comes from the width and the ratio, so width 1080 with ratio 0.75
		// gives 1440. A null template, a non-positive width or a non-positive ratio returns null
		// before anything is allocated.
		float ratio = template.ratio;
		if(width <= 0 || ratio <= 0)
		{
			return null;
		}

		int height = (int)(width / ratio);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// In H5 mode the returned map carries the page data under "OnePageBean"; "Effects" is
		// added whenever imgs is non-null.
		OnePageBean bean = null;
		if(createH5)
		{
			bean = new OnePageBean();
			map.put("OnePageBean", bean);
		}

		//h5 画布尺寸固定
		int canvasWidth = createH5 ? 750 : width;
		int canvasHeight = createH5 ? 1334 : height;

		String article = null;
		// H5 files go into the directory path/name; plain mode creates path if needed and saves
		// the final JPEG there under name.
		if(createH5)
		{
			File parentDir = new File(path);
			File articleDir = new File(parentDir, name);
			article = articleDir.getAbsolutePath();
		}
		else
		{
			File file = new File(path);
			if(!file.exists())
			{
				file.mkdirs();
			}
		}

		Bitmap canvasBitmap;
		// The H5 canvas is 2 px larger in each dimension. The background entry records that
		// one-pixel margin with atlasX and atlasY of 1 and with width and height reduced by 2.
		if(createH5)
		{
			canvasBitmap = Bitmap.createBitmap(canvasWidth + 2, canvasHeight + 2, Bitmap.Config.ARGB_8888);
		}
		else
		{
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));   //抗画布锯齿

		/**
		 * 背景纹理或背景色
		 */
		if(template.textureRes != -1 && template.textureAlpha != -1 && template.textureEffect != null)
		{
			// maxU is the longer canvas side including the 2 px margin, in both modes; half of it
			// is the size limit passed to loadResource.
			int maxU = (canvasHeight + 2 > canvasWidth + 2) ? (canvasHeight + 2) : (canvasWidth + 2);
			int contentRadius = maxU / 2;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode gives the texture's original width picLib, which is later used
			// to undo any downscaling done by loadResource.
			BitmapFactory.decodeResource(context.getResources(), template.textureRes, options);
			int picLib = options.outWidth;

			XqBitmap colourW = XqBitmapManager.loadResource(
					"createBitmapWithoutView",
					context, template.textureRes, contentRadius);

			if(colourW != null && colourW.bitmap != null)
			{
				int bufW = colourW.bitmap.getWidth();
				int bufH = colourW.bitmap.getHeight();

				// A plain bitmap filled with bgColor, the same size as the texture, is blended
				// under the texture using textureEffect and textureAlpha.
				XqBitmap shader = createFilledBitmap(
						"createBitmapWithoutView",
						template.bgColor,
						bufW, bufH);

				Bitmap scaleDst = MakeMixAndEffect.blendBitmaps(shader.bitmap, colourW.bitmap, 0, template.textureEffect, template.textureAlpha);

				// Each source is released with recycling only when blendBitmaps returned a
				// different bitmap. If the result is one of the sources, that source is released
				// with the flag false, so the bitmap still used as scaleDst is not handed over for
				// recycling.
				if(colourW != null && colourW.bitmap != null && !colourW.bitmap.isRecycled() && scaleDst != null
						&& !scaleDst.equals(colourW.bitmap))
				{
					XqBitmapManager.release(colourW, true);
				}
				else
				{
					XqBitmapManager.release(colourW, false);
				}

				if(shader != null && shader.bitmap != null && !shader.bitmap.isRecycled() && scaleDst != null
						&& !scaleDst.equals(shader.bitmap))
				{
					XqBitmapManager.release(shader);
				}
				else
				{
					XqBitmapManager.release(shader, false);
				}

				if(scaleDst != null && !scaleDst.isRecycled())
				{
					//标准尺寸 2048 绘制纹理，再按画布缩放平铺
					float ratioBit = (float)picLib / scaleDst.getWidth();
					float ratioScale = (float)maxU / 2048;

					int la = (int)(scaleDst.getWidth() * ratioBit * ratioScale); // 每个拼块的宽度
					int lb = (int)(scaleDst.getHeight() * ratioBit * ratioScale);// 每个拼块的长度

					// Ceiling division covers the canvas with whole tiles; with 1080 / 360 that is
					// 3 across, and a last tile that reaches past the edge is clipped by the
					// canvas.
					int testa = (canvasWidth + la - 1) / la;
					int testb = (canvasHeight + lb - 1) / lb;

					Matrix fillMatrix = new Matrix();
					for(int i = 0; i < testb; i++)
					{
						for(int j = 0; j < testa; j++)
						{
							fillMatrix.reset();
							fillMatrix.setScale(ratioBit * ratioScale, ratioBit * ratioScale);
							fillMatrix.postTranslate(j * la, i * lb);
							canvas.drawBitmap(scaleDst, fillMatrix, null);
						}
					}
					if(scaleDst != null && !scaleDst.isRecycled())
					{
						scaleDst.recycle();
					}
				}
				else
				{
					// If the blend produced nothing usable, the background falls back to a flat
					// bgColor.
					canvas.drawColor(template.bgColor);
				}
			}
		}
		else
		{
			canvas.drawColor(template.bgColor);
		}

		// The H5 background is saved as a JPEG straight away and listed in imgsA; if the save
		// fails, imgsA gets no background entry.
		if(createH5 && canvasBitmap != null && !canvasBitmap.isRecycled())
		{
			OneImgBean backgroundImage = new OneImgBean();

			backgroundImage.left = 0;
			backgroundImage.top = 0;

			backgroundImage.height = canvasBitmap.getHeight() - 2;
			backgroundImage.width = canvasBitmap.getWidth() - 2;

			backgroundImage.atlasX = 1;
			backgroundImage.atlasY = 1;

			// File names are the current milliseconds plus a random 0–99 suffix, and the same
			// scheme is used for every saved H5 image.
			String namebg = "bg_" + System.currentTimeMillis() + new Random().nextInt(100);
			String bitBg = h5Utils.saveBitmap(article, namebg, canvasBitmap, Bitmap.CompressFormat.JPEG, ".img");
			if(bitBg != null)
			{
				backgroundImage.name = namebg;
				backgroundImage.path = "file://" + bitBg;
				bean.imgsA.add(backgroundImage);
			}
		}

		/**
		 * 蒙版
		 */
		XqBitmap maskBitmap = null;
		float maskScale;
		int areaWidth;
		int areaHeight;
		// With a template mask, cells are rendered in a larger mask space and divided by maskScale
		// on output. H5 uses 1152×2048, which is 1.536 times 750×1334, and plain mode uses twice
		// the output size. Example: an H5 cell left edge of 576 in mask space maps to 576 / 1.536
		// = 375 on the canvas.
		if(template.maskPic != null)
		{
			int picTempWidth;
			int picTempHeight;
			float picStdWidth;
			if(createH5)
			{
				picTempWidth = 1152;
				picTempHeight = 2048;
				picStdWidth = 1.536f;
			}
			else
			{
				picTempWidth = width * 2;
				picTempHeight = height * 2;
				picStdWidth = 2.0f;
			}
			String id = template.maskPic;
			XqBitmap anpackId = null;
			// A mask path containing the SD card root is loaded from storage; any other path is
			// read from assets.
			if(id.contains(FileUtils.getSdCardPath()))
			{
				anpackId = XqBitmapManager.loadBitmap(
						"createBitmapWithoutView",
						id, width, height);
			}
			else
			{
				AssetManager asset = context.getAssets();
				try
				{
					InputStream stream = asset.open(id);
					anpackId = XqBitmapManager.decodeStream(
							"createBitmapWithoutView",
							stream, width, height);
					if(stream != null)
					{
						stream.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			// A loaded mask is resized exactly to the mask area. If loading fails, maskBitmap
			// stays null or empty, and the per-cell branches below take their no-mask fallbacks.
			if(anpackId != null && anpackId.bitmap != null && !anpackId.bitmap.isRecycled())
			{
				maskBitmap = XqBitmapManager.resizeBitmap(
						"createBitmapWithoutView",
						anpackId.bitmap, picTempWidth, picTempHeight, true);
				XqBitmapManager.release(anpackId);
			}
			else
			{
				maskBitmap = anpackId;
			}
			maskScale = picStdWidth;
			areaHeight = picTempHeight;
			areaWidth = picTempWidth;
		}
		else if(createH5)
		{
			maskScale = 1.0f;
			areaHeight = 1334;
			areaWidth = 750;
		}
		else
		{
			maskScale = 1.0f;
			areaHeight = height;
			areaWidth = width;
		}

		/**
		 * 拼块图片
		 */
		String maskPath = null;
		// maskRemain tracks which mask object still needs releasing at the end; it is cleared once
		// the H5 mask has been saved and released.
		XqBitmap maskRemain = maskBitmap;
		if(imgs != null)
		{
			// One PolygonImageInfo is built per image, with its cell outline taken by index.
			// Images beyond the number of cells get no points and are skipped. Each image gets the
			// template effect index, and the template effect alpha is stored in imageIndex.
			PolygonImageInfo[] effects = new PolygonImageInfo[imgs.length];
			for(int i = 0; i < imgs.length; i++)
			{
				PolygonImageInfo effect = new PolygonImageInfo();
				effect.image = imgs[i];
				if(template != null && i < template.cellPoints.size())
				{
					effect.points = template.cellPoints.get(i);
				}
				effect.effectIndex = template.effectIndex;
				effect.imageIndex = template.effectAlpha;
				effects[i] = effect;
			}
			map.put("Effects", effects);

			for(int i = 0; i < effects.length; i++)
			{
				PolygonImageInfo effect = effects[i];
				if(effect == null || effect.points == null || effect.image == null)
				{
					continue;
				}
				// Cell fractions are scaled into the cell area; a cell whose bounding rect has
				// zero width or height is skipped.
				Point[] points = scalePoints(effect.points, areaWidth, areaHeight);
				Rect rect = getBoundingRect(points);
				if(rect == null)
				{
					continue;
				}
				// The photo is decoded at about the size of its cell so it does not have to be
				// scaled down again in memory.
				XqBitmap xqBitmap = XqBitmapManager.loadBitmap(
						"createBitmapWithoutView",
						effect.image.path, rect.width(), rect.height());
				if(xqBitmap == null || xqBitmap.bitmap == null)
				{
					continue;
				}
				//原图旋转角度
				if(Math.abs(effect.image.rotation % 360) != 0)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(effect.image.rotation % 360);
					XqBitmap rotated = XqBitmapManager.cropBitmap("createBitmapWithoutView", xqBitmap.bitmap,
							0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
					XqBitmapManager.release(xqBitmap);
					xqBitmap = rotated;
				}
				//水平翻转
				if(effect.flipped)
				{
					Matrix matrix = new Matrix();
					matrix.setScale(-1.0f, 1.0f);
					XqBitmap flipped = XqBitmapManager.cropBitmap("createBitmapWithoutView", xqBitmap.bitmap,
							0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
					XqBitmapManager.release(xqBitmap);
					xqBitmap = flipped;
				}
				XqBitmap srcBitmap;
				if(xqBitmap != null && Math.abs(effect.rotation % 360) != 0 && xqBitmap.bitmap != null)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(effect.rotation % 360);
					srcBitmap = XqBitmapManager.cropBitmap("createBitmapWithoutView", xqBitmap.bitmap,
							0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, true);
					XqBitmapManager.release(xqBitmap);
				}
				else
				{
					srcBitmap = xqBitmap;
				}
				Bitmap effectBitmap;
				// A filter effect is applied only for effectIndex > 0, and to a mutable copy, so
				// srcBitmap keeps the unfiltered pixels for blending.
				if(srcBitmap != null && srcBitmap.bitmap != null && effect.effectIndex > 0)
				{
					effectBitmap = MakeMixAndEffect.applyEffectAt(context,
							srcBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), effect.effectIndex, true);
				}
				else
				{
					effectBitmap = null;
				}
				//图片居中铺满拼块
				float picScale = effect.scale;
				int left = effect.offsetX;
				int top = effect.offsetY;
				if(srcBitmap != null && srcBitmap.bitmap != null)
				{
					// Once the photo is fitted, the cell rotation is reset to 0 and passed to the
					// masking calls as 0.
					effect.rotation = 0;
					float bmpRatio = (float)srcBitmap.bitmap.getWidth() / srcBitmap.bitmap.getHeight();
					if(bmpRatio < (float)rect.width() / rect.height())
					{
						left = 0;
						int rectW = rect.width();
						top = (rect.height() - (int)(rectW / bmpRatio)) / 2;
						picScale = (float)rectW / srcBitmap.bitmap.getWidth();
					}
					else
					{
						top = 0;
						int rectH = rect.height();
						left = (rect.width() - (int)(rectH * bmpRatio)) / 2;
						picScale = (float)rectH / srcBitmap.bitmap.getHeight();
					}
				}
				Bitmap picBitmap;
				// When both exist and imageIndex (the effect opacity as a percentage) is positive,
				// the filtered result is blended over the original. The blend is then cut to the
				// cell outline and given the default filter.
				if(effectBitmap != null && !effectBitmap.isRecycled() && effect.imageIndex > 0)
				{
					Bitmap blended = ImageProcessor.blendWithOpacityAndConfig(srcBitmap.bitmap, effectBitmap, effect.imageIndex,
							Bitmap.Config.ARGB_8888);
					XqBitmapManager.release(srcBitmap);
					if(effectBitmap != null && !effectBitmap.isRecycled())
					{
						effectBitmap.recycle();
					}
					Bitmap masked = createMaskedBitmap(blended, points, left, top, effect.rotation, picScale);
					if(blended != null && !blended.isRecycled())
					{
						blended.recycle();
					}
					picBitmap = masked != null && !masked.isRecycled() ? MakeMixAndEffect.applyDefaultFilter(masked) : masked;
				}
				else
				{
					picBitmap = createMaskedBitmap(srcBitmap.bitmap, points, left, top, effect.rotation, picScale);
					XqBitmapManager.release(srcBitmap);
					if(picBitmap != null && !picBitmap.isRecycled())
					{
						picBitmap = MakeMixAndEffect.applyDefaultFilter(picBitmap);
					}
					if(effectBitmap != null && !effectBitmap.isRecycled())
					{
						effectBitmap.recycle();
					}
				}

				// A rectangular cell with no template mask needs no cut-out. Plain mode draws it
				// straight into its rect, and H5 stores it either as a staged JPEG or as an
				// in-memory bitmap without a mask.
				if(template.maskPic == null && isRectangle(points))
				{
					//矩形拼块无需蒙版
					if(createH5)
					{
						OneImgBean onebean = new OneImgBean();
						onebean.left = rect.left;
						onebean.top = rect.top;
						onebean.height = rect.height();
						onebean.width = rect.width();
						if(isAvailable)
						{
							onebean.picPath = h5Utils.saveBitmap(cachePath, "pic" + i, picBitmap,
									Bitmap.CompressFormat.JPEG, ".img");
							onebean.hasMask = false;
							onebean.maskPath = null;
							picBitmap = null;
						}
						onebean.bitmap = picBitmap;
						bean.imgsB.add(onebean);
						effect.savedToH5 = true;
					}
					else if(picBitmap != null && !picBitmap.isRecycled())
					{
						canvas.drawBitmap(picBitmap, null, rect, null);
						picBitmap.recycle();
					}
					continue;
				}

				// In H5 mode the picture is staged as "pic<i>" before masking, because H5 keeps
				// the mask as a separate image instead of cutting the photo.
				String picPath = null;
				if(createH5)
				{
					picPath = h5Utils.saveBitmapToDirectory(cachePath, "pic" + i, picBitmap, Bitmap.CompressFormat.JPEG,
							".img", false);
				}
				if(template.maskPic != null)
				{
					// scaledRect converts the cell rect from mask space to canvas units.
					Rect scaledRect = new Rect((int)(rect.left / maskScale), (int)(rect.top / maskScale),
							(int)(rect.right / maskScale), (int)(rect.bottom / maskScale));
					if(maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled())
					{
						// polyMask is the white cell outline and maskPart is the template mask
						// cropped to the cell. maskPart is resized to polyMask's size if they
						// differ, and is then applied to polyMask for H5 output and, in plain mode
						// only, to the picture.
						Bitmap polyMask = createPolygonMask(points, left, top, effect.rotation, picScale);
						Bitmap maskPart = cropBitmap(maskBitmap.bitmap, rect);
						if(maskPart != null && !maskPart.isRecycled())
						{
							if(maskPart.getWidth() != polyMask.getWidth()
									|| maskPart.getHeight() != polyMask.getHeight())
							{
								Matrix matrix = new Matrix();
								int srcW = maskPart.getWidth();
								int srcH = maskPart.getHeight();
								int dstW = polyMask.getWidth();
								int dstH = polyMask.getHeight();
								matrix.setScale((float)dstW / srcW, (float)dstH / srcH);
								Bitmap resized = Bitmap.createBitmap(dstW, dstH, maskPart.getConfig());
								new Canvas(resized).drawBitmap(maskPart, matrix, null);
								maskPart.recycle();
								maskPart = resized;
							}
							if(maskPart != null && !maskPart.isRecycled())
							{
								filter.applyMask(polyMask, maskPart);
								if(!createH5)
								{
									filter.applyMask(picBitmap, maskPart);
								}
								if(maskPart != null && !maskPart.isRecycled())
								{
									maskPart.recycle();
								}
								if(createH5)
								{
									OneImgBean onebean = new OneImgBean();
									onebean.left = rect.left / maskScale;
									onebean.top = rect.top / maskScale;
									onebean.height = rect.height() / maskScale;
									onebean.width = rect.width() / maskScale;
									// H5 coordinates and the mask image are divided by maskScale
									// so they match the 750×1334 page. scaleBitmap recycles its
									// input whenever the ratio is not 1.
									Bitmap scaledMask = scaleBitmap(1.0f / maskScale, polyMask);
									if(scaledMask != null && !scaledMask.isRecycled() && !scaledMask.equals(polyMask))
									{
										polyMask.recycle();
									}
									// With staging available the entry points to files; otherwise
									// it keeps the bitmap in memory.
									if(isAvailable)
									{
										onebean.picPath = picPath;
										onebean.maskPath = h5Utils.saveBitmap(cachePath, "mask" + i, scaledMask,
												Bitmap.CompressFormat.PNG, ".img");
										onebean.hasMask = true;
									}
									onebean.bitmap = picBitmap;
									bean.imgsB.add(onebean);
									effect.savedToH5 = true;
								}
								else if(picBitmap != null && !picBitmap.isRecycled())
								{
									canvas.drawBitmap(picBitmap, null, scaledRect, null);
									picBitmap.recycle();
								}
							}
							else if(createH5)
							{
								OneImgBean onebean = new OneImgBean();
								onebean.left = rect.left / maskScale;
								onebean.top = rect.top / maskScale;
								onebean.height = rect.height() / maskScale;
								onebean.width = rect.width() / maskScale;
								Bitmap scaledMask = scaleBitmap(1.0f / maskScale, polyMask);
								if(scaledMask != null && !scaledMask.isRecycled() && !scaledMask.equals(polyMask))
								{
									polyMask.recycle();
								}
								if(isAvailable)
								{
									onebean.picPath = picPath;
									onebean.maskPath = h5Utils.saveBitmap(cachePath, "mask" + i, scaledMask,
											Bitmap.CompressFormat.PNG, ".img");
									onebean.hasMask = true;
									onebean.bitmap = null;
								}
								else
								{
									onebean.bitmap = scaledMask;
								}
								bean.imgsB.add(onebean);
								effect.savedToH5 = true;
							}
							else if(picBitmap != null && !picBitmap.isRecycled())
							{
								canvas.drawBitmap(picBitmap, null, scaledRect, null);
								picBitmap.recycle();
							}
						}
						else if(createH5)
						{
							OneImgBean onebean = new OneImgBean();
							onebean.left = rect.left / maskScale;
							onebean.top = rect.top / maskScale;
							onebean.height = rect.height() / maskScale;
							onebean.width = rect.width() / maskScale;
							Bitmap scaledMask = scaleBitmap(1.0f / maskScale, polyMask);
							if(scaledMask != null && !scaledMask.isRecycled() && !scaledMask.equals(polyMask))
							{
								polyMask.recycle();
							}
							if(isAvailable)
							{
								onebean.picPath = picPath;
								onebean.maskPath = h5Utils.saveBitmap(cachePath, "mask" + i, scaledMask,
										Bitmap.CompressFormat.PNG, ".img");
								onebean.hasMask = true;
								onebean.bitmap = null;
							}
							else
							{
								onebean.bitmap = scaledMask;
							}
							bean.imgsB.add(onebean);
							effect.savedToH5 = true;
						}
						else if(picBitmap != null && !picBitmap.isRecycled())
						{
							canvas.drawBitmap(picBitmap, null, scaledRect, null);
							picBitmap.recycle();
						}
					}
					else if(createH5)
					{
						OneImgBean onebean = new OneImgBean();
						onebean.left = rect.left / maskScale;
						onebean.top = rect.top / maskScale;
						onebean.height = rect.height() / maskScale;
						onebean.width = rect.width() / maskScale;
						Bitmap scaledPic = scaleBitmap(1.0f / maskScale, picBitmap);
						if(scaledPic != null && !scaledPic.isRecycled() && !scaledPic.equals(picBitmap))
						{
							picBitmap.recycle();
						}
						if(isAvailable)
						{
							onebean.picPath = picPath;
							Bitmap polyMask = createPolygonMask(points, left, top, effect.rotation, picScale);
							onebean.maskPath = h5Utils.saveBitmap(cachePath, "mask" + i, polyMask,
									Bitmap.CompressFormat.PNG, ".img");
							onebean.hasMask = true;
							onebean.bitmap = null;
						}
						else
						{
							onebean.bitmap = scaledPic;
						}
						bean.imgsB.add(onebean);
						effect.savedToH5 = true;
					}
					else if(picBitmap != null && !picBitmap.isRecycled())
					{
						canvas.drawBitmap(picBitmap, null, scaledRect, null);
						picBitmap.recycle();
					}
				}
				else if(createH5)
				{
					OneImgBean onebean = new OneImgBean();
					onebean.left = rect.left;
					onebean.top = rect.top;
					onebean.height = rect.height();
					onebean.width = rect.width();
					if(isAvailable)
					{
						onebean.picPath = picPath;
						Bitmap polyMask = createPolygonMask(points, left, top, effect.rotation, picScale);
						onebean.maskPath = h5Utils.saveBitmap(cachePath, "mask" + i, polyMask,
								Bitmap.CompressFormat.PNG, ".img");
						onebean.hasMask = true;
						picBitmap = null;
					}
					onebean.bitmap = picBitmap;
					bean.imgsB.add(onebean);
					effect.savedToH5 = true;
				}
				else if(picBitmap != null && !picBitmap.isRecycled())
				{
					canvas.drawBitmap(picBitmap, null, rect, null);
					picBitmap.recycle();
				}
			}

			// The full template mask is saved once for H5 and then released. maskRemain is cleared
			// so the final release does not touch it again, and the avatar step reloads it from
			// maskPath.
			if(createH5 && isAvailable && maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled())
			{
				maskPath = h5Utils.saveBitmap(cachePath, "mask", maskBitmap.bitmap, Bitmap.CompressFormat.PNG, ".img");
				XqBitmapManager.release(maskBitmap);
				maskRemain = null;
			}

			/**
			 * h5 拼块图片合并为一张图，蒙版合并为一张图
			 */
			if(createH5 && bean.imgsB != null && bean.imgsB.size() > 0)
			{
				ArrayList<OneImgBean> list = new ArrayList<OneImgBean>();
				list.addAll(bean.imgsB);
				// Cell pictures are packed into one atlas: sorted widest first, then tallest. The
				// first piece sits at (1,1) and sets the atlas width to its width + 2. Each later
				// row holds one piece at x 1, plus at most one partner to its right that is no
				// taller and fits, with 5 px gaps and 1 px margins.
				Collections.sort(list, new Comparator<OneImgBean>()
				{
					@Override
					public int compare(OneImgBean o1, OneImgBean o2)
					{
						if(o1.width < o2.width)
						{
							return 1;
						}
						else if(o1.width > o2.width)
						{
							return -1;
						}
						else if(o1.height < o2.height)
						{
							return 1;
						}
						else
						{
							return o1.height > o2.height ? -1 : 0;
						}
					}
				});
				// Example: pieces 400×300, 300×200 and 100×150 give mapWidth 402 and a first row
				// of 302. The 300×200 piece gets atlasY 509 - 202 + 1 = 308. The 100×150 piece
				// needs 102 but only 402 - 302 - 5 = 95 is free, so it starts its own row at
				// atlasY 515, and the atlas is 402×666.
				float mapWidth = list.get(0).width + 2.0f;
				float firstHeight = 2.0f + list.get(0).height;
				list.get(0).atlasX = 1.0f;
				list.get(0).atlasY = 1.0f;
				ArrayList<OneImgBean> rowOneData = new ArrayList<OneImgBean>();
				rowOneData.addAll(list);
				rowOneData.remove(0);
				ArrayList<OneImgBean> tempList = new ArrayList<OneImgBean>();
				float rowH = firstHeight;
				rows:
				for(int i = 0; i < rowOneData.size(); i++)
				{
					OneImgBean data = rowOneData.get(i);
					if(tempList.contains(data))
					{
						continue;
					}
					float leftW = 2.0f + data.width;
					float leftH = 2.0f + data.height;
					float rowBottom = 5.0f + leftH + rowH;
					data.atlasX = 1.0f;
					data.atlasY = rowBottom - leftH + 1.0f;
					tempList.add(data);
					for(int j = i + 1; j < rowOneData.size(); j++)
					{
						OneImgBean temData = rowOneData.get(j);
						if(tempList.contains(temData))
						{
							continue;
						}
						float temrightW = temData.width + 2.0f;
						if(temData.height + 2.0f <= leftH && mapWidth - leftW - 5.0f >= temrightW)
						{
							temData.atlasX = 5.0f + leftW + 1.0f;
							temData.atlasY = rowBottom - leftH + 1.0f;
							tempList.add(temData);
							rowH = rowBottom;
							continue rows;
						}
					}
					rowH = rowBottom;
				}

				// Each piece is drawn into its slot including the 1 px border, from its staged
				// file (deleted after reading) or from its held bitmap. Every entry then shares
				// the one saved JPEG name and path; if the save fails, imgsB is emptied.
				Bitmap picMap = Bitmap.createBitmap((int)mapWidth, (int)rowH, Bitmap.Config.ARGB_8888);
				Canvas picCanvas = new Canvas(picMap);
				for(int i = 0; i < list.size(); i++)
				{
					OneImgBean data = list.get(i);
					Bitmap tem;
					if(isAvailable)
					{
						tem = BitmapUtils.decodeSampledFile(data.picPath);
						FileUtils.deleteByPath(data.picPath);
					}
					else
					{
						tem = data.bitmap;
					}
					if(tem != null && !tem.isRecycled())
					{
						picCanvas.drawBitmap(tem, null,
								new Rect((int)(data.atlasX - 1.0f), (int)(data.atlasY - 1.0f),
										(int)(data.atlasX + data.width + 1.0f), (int)(data.atlasY + data.height + 1.0f)), null);
						tem.recycle();
					}
					data.bitmap = null;
				}
				String picName = "Pic_" + System.currentTimeMillis() + new Random().nextInt(100);
				PLog.logVerbose("SAVE", "图片保存成jpg");
				String picUrl = h5Utils.saveBitmap(article, picName, picMap, Bitmap.CompressFormat.JPEG, ".img");
				if(picUrl != null)
				{
					for(int i = 0; i < list.size(); i++)
					{
						OneImgBean data = list.get(i);
						data.name = picName;
						data.path = "file://" + picUrl;
					}
				}
				else
				{
					bean.imgsB.clear();
				}

				// The mask atlas is built only when at least one piece has a maskPath. It uses the
				// same slots and is saved as PNG so its alpha survives; a failed save also empties
				// imgsB.
				boolean hasMask = false;
				for(int i = 0; i < list.size(); i++)
				{
					if(list.get(i).maskPath != null)
					{
						hasMask = true;
						break;
					}
				}
				if(hasMask)
				{
					Bitmap shadeMap = Bitmap.createBitmap((int)mapWidth, (int)rowH, Bitmap.Config.ARGB_8888);
					Canvas shadeCanvas = new Canvas(shadeMap);
					for(int i = 0; i < list.size(); i++)
					{
						OneImgBean data = list.get(i);
						Bitmap tem;
						if(isAvailable)
						{
							tem = BitmapUtils.decodeSampledFile(data.maskPath);
							FileUtils.deleteByPath(data.maskPath);
						}
						else
						{
							tem = data.bitmap;
						}
						if(tem != null && !tem.isRecycled())
						{
							shadeCanvas.drawBitmap(tem, null,
									new Rect((int)(data.atlasX - 1.0f), (int)(data.atlasY - 1.0f),
											(int)(data.atlasX + data.width + 1.0f), (int)(data.atlasY + data.height + 1.0f)),
									null);
							tem.recycle();
						}
						data.bitmap = null;
					}
					String shadeName = "shade_" + System.currentTimeMillis() + new Random().nextInt(100);
					PLog.logVerbose("SAVE", "图片保存成png");
					String shadeUrl = h5Utils.saveBitmap(article, shadeName, shadeMap, Bitmap.CompressFormat.PNG, ".img");
					if(shadeUrl != null)
					{
						for(int i = 0; i < list.size(); i++)
						{
							OneImgBean data = list.get(i);
							data.maskName = shadeName;
							data.maskPath = "file://" + shadeUrl;
						}
					}
					else
					{
						bean.imgsB.clear();
					}
				}
			}
		}

		/**
		 * 头像
		 */
		if(template.headerPic != null && template.headerPoints != null)
		{
			// In H5 mode the full mask was released after saving, so it is decoded again from
			// maskPath for the avatar.
			if(createH5 && isAvailable && maskPath != null)
			{
				maskRemain = XqBitmapManager.addBitmap("createBitmapWithoutView", BitmapUtils.decodeSampledFile(maskPath));
			}
			// The avatar frame is scaled in the same area space as the cells, so the template mask
			// lines up with it.
			Point[] points = scalePoints(template.headerPoints, areaWidth, areaHeight);
			Rect rect = getBoundingRect(points);
			Object headerPic = template.headerPic;
			XqBitmap headBitmap = null;
			// An Integer headerPic is a drawable id; a String is read from storage when it
			// contains the SD card root and from assets otherwise.
			if(headerPic instanceof Integer)
			{
				headBitmap = XqBitmapManager.loadResource("createBitmapWithoutView", context, ((Integer)headerPic).intValue(),
						rect.width(), rect.height());
			}
			else if(headerPic instanceof String)
			{
				String headerPath = (String)headerPic;
				if(headerPath.contains(FileUtils.getSdCardPath()))
				{
					headBitmap = XqBitmapManager.loadBitmap("createBitmapWithoutView", headerPath, rect.width(), rect.height());
				}
				else
				{
					AssetManager asset = context.getAssets();
					try
					{
						InputStream stream = asset.open(headerPath);
						headBitmap = XqBitmapManager.decodeStream("createBitmapWithoutView", stream, rect.width(),
								rect.height());
						if(stream != null)
						{
							stream.close();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			// The frame points are made relative to their bounding rect. They are drawn as a
			// filled path into shape, which JniUtils.getMaskedBitmap then uses to cut headOut.
			Point[] relPoints = new Point[points.length];
			if(headBitmap != null && headBitmap.bitmap != null && !headBitmap.bitmap.isRecycled())
			{
				for(int i = 0; i < points.length; i++)
				{
					relPoints[i] = new Point(points[i].x - rect.left, points[i].y - rect.top);
				}
				if(relPoints != null && relPoints.length > 0)
				{
					Bitmap shape = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
					Canvas shapeCanvas = new Canvas(shape);
					Path path2 = buildPolygonPath(relPoints);
					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					paint.setAntiAlias(true);
					paint.setColor(0xffff0000);
					shapeCanvas.drawPath(path2, paint);
					Bitmap headOut = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
					Canvas headCanvas = new Canvas(headOut);
					headCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					//头像等比铺满头像框
					float headScale;
					// The avatar uses the larger of the two scale ratios, so it covers the frame.
					// Example: a 200×100 frame with a 100×100 avatar gives ratios 2 and 1, so
					// scale 2; the 200×200 result is centred with y offset (100 - 200) / 2 = -50.
					if((float)rect.width() / headBitmap.bitmap.getWidth()
							> (float)rect.height() / headBitmap.bitmap.getHeight())
					{
						headScale = (float)rect.width() / headBitmap.bitmap.getWidth();
					}
					else
					{
						headScale = (float)rect.height() / headBitmap.bitmap.getHeight();
					}
					Matrix matrix = new Matrix();
					matrix.postScale(headScale, headScale);
					matrix.postTranslate((rect.width() - headBitmap.bitmap.getWidth() * headScale) / 2.0f,
							(rect.height() - headScale * headBitmap.bitmap.getHeight()) / 2.0f);
					Bitmap leftover;
					if(matrix != null)
					{
						headCanvas.drawBitmap(headBitmap.bitmap, matrix, paint);
						XqBitmapManager.release(headBitmap);
						if(shape != null && !shape.isRecycled())
						{
							JniUtils.getMaskedBitmap(headOut, shape);
							shape.recycle();
							if(headOut != null && !headOut.isRecycled())
							{
								Rect scaledRect = new Rect((int)(rect.left / maskScale), (int)(rect.top / maskScale),
										(int)(rect.right / maskScale), (int)(rect.bottom / maskScale));
								// With a template mask, the avatar is cut by the mask crop in the
								// same way as a cell. H5 entries go into imgsH scaled by 1 /
								// maskScale, and plain mode draws into scaledRect.
								if(template.maskPic != null)
								{
									if(maskRemain != null && maskRemain.bitmap != null && !maskRemain.bitmap.isRecycled())
									{
										Bitmap maskPart = cropBitmap(maskRemain.bitmap, rect);
										if(maskPart != null && !maskPart.isRecycled())
										{
											if(maskPart.getWidth() != headOut.getWidth()
													|| maskPart.getHeight() != headOut.getHeight())
											{
												Matrix matrix1 = new Matrix();
												int srcW = maskPart.getWidth();
												int srcH = maskPart.getHeight();
												int dstW = headOut.getWidth();
												int dstH = headOut.getHeight();
												matrix1.setScale((float)dstW / srcW, (float)dstH / srcH);
												Bitmap resized = Bitmap.createBitmap(dstW, dstH, maskPart.getConfig());
												new Canvas(resized).drawBitmap(maskPart, matrix1, null);
												maskPart.recycle();
												maskPart = resized;
											}
											if(maskPart != null && !maskPart.isRecycled())
											{
												filter.applyMask(headOut, maskPart);
												if(maskPart != null && !maskPart.isRecycled())
												{
													maskPart.recycle();
												}
												if(createH5)
												{
													OneImgBean headBean = new OneImgBean();
													headBean.left = rect.left / maskScale;
													headBean.top = rect.top / maskScale;
													headBean.height = rect.height() / maskScale;
													headBean.width = rect.width() / maskScale;
													headBean.bitmap = scaleBitmap(1.0f / maskScale, headOut);
													bean.imgsH.add(headBean);
												}
												else if(headOut != null && !headOut.isRecycled())
												{
													canvas.drawBitmap(headOut, null, scaledRect, null);
													headOut.recycle();
												}
											}
											else if(createH5)
											{
												OneImgBean headBean = new OneImgBean();
												headBean.left = rect.left / maskScale;
												headBean.top = rect.top / maskScale;
												headBean.height = rect.height() / maskScale;
												headBean.width = rect.width() / maskScale;
												headBean.bitmap = scaleBitmap(1.0f / maskScale, headOut);
												bean.imgsH.add(headBean);
											}
											else if(headOut != null && !headOut.isRecycled())
											{
												canvas.drawBitmap(headOut, null, scaledRect, null);
												headOut.recycle();
											}
										}
										else if(createH5)
										{
											OneImgBean headBean = new OneImgBean();
											headBean.left = rect.left / maskScale;
											headBean.top = rect.top / maskScale;
											headBean.height = rect.height() / maskScale;
											headBean.width = rect.width() / maskScale;
											headBean.bitmap = scaleBitmap(1.0f / maskScale, headOut);
											bean.imgsH.add(headBean);
										}
										else if(headOut != null && !headOut.isRecycled())
										{
											canvas.drawBitmap(headOut, null, scaledRect, null);
											headOut.recycle();
										}
									}
									else if(createH5)
									{
										OneImgBean headBean = new OneImgBean();
										headBean.left = rect.left / maskScale;
										headBean.top = rect.top / maskScale;
										headBean.height = rect.height() / maskScale;
										headBean.width = rect.width() / maskScale;
										headBean.bitmap = scaleBitmap(1.0f / maskScale, headOut);
										bean.imgsH.add(headBean);
									}
									else if(headOut != null && !headOut.isRecycled())
									{
										canvas.drawBitmap(headOut, null, scaledRect, null);
										headOut.recycle();
									}
								}
								else if(createH5)
								{
									OneImgBean headBean = new OneImgBean();
									headBean.left = rect.left;
									headBean.top = rect.top;
									headBean.height = rect.height();
									headBean.width = rect.width();
									headBean.bitmap = headOut;
									bean.imgsH.add(headBean);
								}
								else if(headOut != null && !headOut.isRecycled())
								{
									canvas.drawBitmap(headOut, null, rect, null);
									headOut.recycle();
								}
							}
							headBitmap = null;
							leftover = null;
						}
						else
						{
							headBitmap = null;
							leftover = shape;
						}
					}
					else
					{
						leftover = shape;
					}
					if(leftover != null && !leftover.isRecycled())
					{
						leftover.recycle();
					}
				}
				// headBitmap was set to null on the paths that already released it, so this
				// releases only a bitmap that was loaded but never used.
				XqBitmapManager.release(headBitmap);
			}
		}
		// Releases the template mask, or its H5 reload, once the cells and the avatar no longer
		// need it.
		XqBitmapManager.release(maskRemain);

		/**
		 * 前景图
		 */
		if(template.foreground != null)
		{
			// bgType 0 means foreground is a drawable id; any other bgType casts it to a path
			// String.
			XqBitmap logBitmap = null;
			if(template.bgType == 0)
			{
				logBitmap = XqBitmapManager.loadResource(
						"createBitmapWithoutView",
						context, ((Integer)template.foreground).intValue(), canvasWidth, canvasHeight);
			}
			else
			{
				String foregroundPath = (String)template.foreground;
				if(foregroundPath.contains(FileUtils.getSdCardPath())) //sd卡资源
				{
					logBitmap = XqBitmapManager.loadBitmap(
							"createBitmapWithoutView",
							foregroundPath, canvasWidth, canvasHeight);
				}
				else   //资源文件
				{
					AssetManager asset = context.getAssets();
					try
					{
						InputStream stream = asset.open(foregroundPath);
						logBitmap = XqBitmapManager.decodeStream(
								"createBitmapWithoutView",
								stream, canvasWidth, canvasHeight);
						if(stream != null)
						{
							stream.close();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			// A foreground wider than the canvas height is limited to canvasHeight before drawing.
			if(logBitmap != null && logBitmap.bitmap != null && logBitmap.bitmap.getWidth() > canvasHeight)
			{
				Bitmap tem = Utils.scaleBitmap(logBitmap.bitmap, canvasHeight);
				if(tem != null)
				{
					XqBitmapManager.release(logBitmap);
				}
				logBitmap = XqBitmapManager.addBitmap("createBitmapWithoutView", tem);
			}
			if(logBitmap != null && logBitmap.bitmap != null && !logBitmap.bitmap.isRecycled())
			{
				Rect bounds = new Rect(0, 0, canvasWidth, canvasHeight);

				// In H5 mode the foreground is scaled to the page width and listed in imgsC; in
				// plain mode it is stretched over the whole canvas.
				if(createH5)
				{
					OneImgBean one = new OneImgBean();

					one.left = bounds.left;
					one.top = bounds.top;

					one.height = bounds.height();
					one.width = bounds.width();

					float scaleRatio = (float)canvasWidth / logBitmap.bitmap.getWidth();
					XqBitmapManager.release(logBitmap, false);
					one.bitmap = scaleBitmap(scaleRatio, logBitmap.bitmap);

					bean.imgsC.add(one);
				}
				else
				{
					canvas.drawBitmap(logBitmap.bitmap, null, bounds, null);
					XqBitmapManager.release(logBitmap);
				}
			}
		}

		/**
		 * 可变前景
		 */
		if(template.variableForegrounds != null && template.variableForegrounds.size() > 0)
		{
			for(int j = 0; j < template.variableForegrounds.size(); j++)
			{
				PolygonVariableFgData fgData = template.variableForegrounds.get(j);
				if(fgData == null || fgData.rect_point == null)
				{
					continue;
				}

				// Variable foreground bounds allow zero width or height (containBorder true) and
				// are then grown by 1 px, so the decode and the draw get a non-empty size.
				// Example: top and bottom both 500 give a bottom of 501.
				Rect bounds = computeBoundingRect(scalePoints(fgData.rect_point, canvasWidth, canvasHeight), true);     //可变前景画框区域

				if(bounds == null)
				{
					continue;
				}
				if(bounds.bottom == bounds.top)
				{
					bounds.bottom = bounds.bottom + 1;
				}
				if(bounds.right == bounds.left)
				{
					bounds.right = bounds.right + 1;
				}

				XqBitmap qrfBitmap = null;

				String filePath = fgData.filePath;

				if(filePath.contains(FileUtils.getSdCardPath())) //sd卡资源
				{
					qrfBitmap = XqBitmapManager.loadBitmap(
							"createBitmapWithoutView",
							filePath, bounds.width(), bounds.height());
				}
				else   //资源文件
				{
					AssetManager asset = context.getAssets();
					try
					{
						InputStream stream = asset.open(filePath);
						qrfBitmap = XqBitmapManager.decodeStream("createBitmapWithoutView",
								stream, bounds.width(), bounds.height());
						if(stream != null)
						{
							stream.close();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}

				/**
				 * 上色
				 */
				if(qrfBitmap != null && qrfBitmap.bitmap != null && !qrfBitmap.bitmap.isRecycled() && fgData.colorInt != -1)
				{
					Bitmap tem = MakeMixAndEffect.tintBitmap(qrfBitmap.bitmap, fgData.colorInt);
					XqBitmapManager.release(qrfBitmap);
					qrfBitmap = XqBitmapManager.addBitmap("createBitmapWithoutView", tem);
				}

				/**
				 * 绘制
				 */
				if(qrfBitmap != null && qrfBitmap.bitmap != null && !qrfBitmap.bitmap.isRecycled())
				{
					if(createH5)
					{
						OneImgBean qrBean = new OneImgBean();
						qrBean.left = bounds.left;
						qrBean.top = bounds.top;
						qrBean.height = bounds.height();
						qrBean.width = bounds.width();

						XqBitmapManager.release(qrfBitmap, false);

						/**
						 * 缩放至合适大小
						 */
						qrBean.bitmap = scaleBitmap(qrBean.height / qrfBitmap.bitmap.getHeight(), qrfBitmap.bitmap);

						bean.imgsC.add(qrBean);
					}
					else
					{
						canvas.drawBitmap(qrfBitmap.bitmap, null, bounds, null);
						XqBitmapManager.release(qrfBitmap);
					}
				}
			}
		}

		/**
		 * 文字
		 */
		if(template.texts.size() > 0)
		{
			for(int i = 0; i < template.texts.size(); i++)
			{
				// fontSize holds Painter.getWidthUnits, the base against which the maximum and
				// minimum font sizes are scaled to the canvas height.
				Painter.getType(template, i);
				int fontSize = Painter.getWidthUnits(template, i);
				Painter.getFontName(template, i);
				int typeMaxLength = Painter.getMaxFontSize(template, i);  //最大字体
				int typeMinLength = Painter.getMinFontSize(template, i);  //最小字体
				Painter.getLineSpacing(template, i);
				String Font = Painter.getFontPath(template, i);
				String alignType = Painter.getAlignment(template, i);    //文字对齐方式

				// The box is the bounding range of the first four frame points, kept as fractions:
				// k and t are the left and right edges, l and h the top and bottom.
				float[] xs = {template.texts.get(i).points[0].x, template.texts.get(i).points[1].x,
						template.texts.get(i).points[2].x, template.texts.get(i).points[3].x};
				float[] ys = {template.texts.get(i).points[0].y, template.texts.get(i).points[1].y,
						template.texts.get(i).points[2].y, template.texts.get(i).points[3].y};
				float k = minValue(xs);    //最左边位置
				float t = maxValue(xs);    //最右边位置
				float l = minValue(ys);    //最上方位置
				float h = maxValue(ys);    //最下方位置

				String temString;
				// User text wins; the default nickname placeholder is cleared to an empty string.
				// Without user text, two particular default strings are replaced with fixed text,
				// and card text from Data2StringUtils.getCardText, when present, replaces the
				// default and is also stored in autoStr.
				if(Painter.getUserText(template, i) != null)
				{
					temString = Painter.getUserText(template, i);

					//去除默认昵称
					if(temString.equals("昵称"))
					{
						temString = "";
					}
				}
				else
				{
					String defaultText = Painter.getDefaultText(template, i);
					if(defaultText.contains("第") && defaultText.contains("6") && defaultText.contains("回"))
					{
						defaultText = "\n\n\n\n第6回";
					}
					if(defaultText.contains("味") && defaultText.contains("之") && defaultText.contains("选"))
					{
						defaultText = "味之选";
					}
					String shownText = defaultText.equals("昵称") ? "" : defaultText;

					/**
					 * 名片类数据预设
					 */
					temString = Data2StringUtils.getCardText(template.texts.get(i).textType);
					if(temString != null)
					{
						template.texts.get(i).autoStr = temString;
					}
					else
					{
						temString = shownText;
					}
				}
				// canvasHeight is passed for both size arguments of Painter.createPaint.
				Paint paint = Painter.createPaint(context, template, i, canvasHeight, canvasHeight, temString);

				// The box is converted to pixels; for example k 0.1 and t 0.9 on a 750-wide canvas
				// give textWidth 600.
				float textWidth = canvasWidth * t - canvasWidth * k;
				float base = -paint.ascent();
				Paint.FontMetrics f = paint.getFontMetrics();
				float c = f.bottom - f.top;
				float textHeight = canvasHeight * h - canvasHeight * l;
				float c1;
				// With an indent set, rows get an extra gap of 20% of the line height, except with
				// one specific font file, which gets none.
				if(Painter.getIndent(template, i) != 0)
				{
					if(Font.indexOf("ZpixEX2_EX.ttf") != -1)
					{
						c1 = 0;
					}
					else
					{
						c1 = (float)(c * 0.2);
					}
				}
				else
				{
					c1 = 0;
				}

				// rows is how many lines of height c + c1 fit. A value below 1 is rounded half up,
				// so 0.5 or more still allows one row; larger values are truncated, so 300 / 60 =
				// 5.
				float rows = textHeight / (c + c1);
				int prtMax = rows < 1 ? new BigDecimal("" + rows).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : (int)rows;
				// baldrt is the maximum font size scaled from the base size to this canvas height.
				// For example, max 60 over base 2048 at canvasHeight 1334 gives about 39.1.
				float baldrt = (float)typeMaxLength / fontSize * canvasHeight;
				int rowLimit;
				// When one line is taller than the box and the paint is larger than half of
				// baldrt, rowLimit becomes 0, and the drawing loop draws nothing unless the
				// fitting loop below recomputes it.
				if(c > textHeight && paint.getTextSize() > baldrt * 0.5)
				{
					rowLimit = 0;
				}
				else
				{
					rowLimit = prtMax;
				}
				// aft is one of 12 equal steps between the scaled maximum and minimum sizes. With
				// max 60, min 30, base 2048 and canvasHeight 1334 it is (39.1 - 19.5) / 12 ≈ 1.63. After
				// the twelfth step the size reaches the minimum.
				float aft = (baldrt - (float)typeMinLength / fontSize * canvasHeight) / 12.0f;
				if(!template.texts.get(i).fixedFontSize)
				{
					//逐级缩小字号直到行数放得下
					paint.setTextSize(0.5f * baldrt);
					int p = 0;
					int fitRows = rowLimit;
					while(p < 12)
					{
						Paint.FontMetrics f1 = paint.getFontMetrics();
						c = f1.bottom - f1.top;
						float rowCount = textHeight / (c + c1);
						if(rowCount < 1)
						{
							fitRows = new BigDecimal("" + rowCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						}
						else
						{
							fitRows = (int)rowCount;
						}
						int hkl = temString.length();
						float[] textWidth1 = new float[hkl];
						paint.getTextWidths(temString, textWidth1);
						int textRow1 = 1;
						float textLineWidth1 = 0;
						// Rows are counted with the same rule that is used to break lines below:
						// widths are rounded up, a newline starts a new row, and a character that
						// overflows moves to a new row carrying its own width.
						for(int j = 0; j < hkl; j++)
						{
							char str = temString.charAt(j);
							textLineWidth1 += (float)Math.ceil(textWidth1[j]);
							if(textLineWidth1 <= textWidth)
							{
								if(str == '\n' || str == '\r')
								{
									/* 遇到换行重新计算 */
									textRow1++;
									textLineWidth1 = 0;
								}
							}
							else if(str != '\n' && str != '\r')
							{
								/* 本行放不下，该字移到下一行 */
								textRow1++;
								textLineWidth1 = textWidth1[j];
							}
							else
							{
								textRow1++;
								textLineWidth1 = 0;
							}
						}
						if(textRow1 <= fitRows)
						{
							break;
						}
						if(textRow1 > fitRows)
						{
							template.texts.get(i).fontSize = baldrt - (p + 1) * aft;
							paint.setTextSize((baldrt - (p + 1) * aft) * 0.5f);
							Paint.FontMetrics f2 = paint.getFontMetrics();
							c = f2.bottom - f2.top;
							float rowCount2 = textHeight / (c + c1);
							if(rowCount2 < 1)
							{
								fitRows = new BigDecimal("" + rowCount2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							}
							else
							{
								fitRows = (int)rowCount2;
							}
						}
						p++;
					}
					base = -paint.ascent();
					rowLimit = fitRows;
				}

				/* 换行的处理部分*/
				StringBuilder stringBuilder = new StringBuilder();
				List<StringBuilder> builderList = new ArrayList<StringBuilder>();
				int hkl = temString.length();
				float[] textWidth1 = new float[hkl];
				paint.getTextWidths(temString, textWidth1);
				float textLineWidth1 = 0;
				float requestWidth1 = 0;
				for(int j = 0; j < hkl; j++)
				{
					char str = temString.charAt(j);
					textLineWidth1 += (float)Math.ceil(textWidth1[j]);
					if(j == 0)
					{
						requestWidth1 = (float)Math.ceil(textWidth1[j]);
					}
					if(textLineWidth1 <= textWidth)
					{
						if(str != '\n' && str != '\r')
						{
							stringBuilder.append(str);
						}
						else
						{
							/* 遇到换行重新计算 */
							builderList.add(stringBuilder);
							stringBuilder = new StringBuilder();
							textLineWidth1 = 0;
						}
					}
					else if(str != '\n' && str != '\r')
					{
						/* 本行放不下，该字移到下一行 */
						builderList.add(stringBuilder);
						stringBuilder = new StringBuilder();
						stringBuilder.append(str);
						textLineWidth1 = textWidth1[j];
					}
					else
					{
						builderList.add(stringBuilder);
						stringBuilder = new StringBuilder();
						textLineWidth1 = 0;
					}
				}
				// StringBuilder compares by identity, and a fresh builder is created after each
				// add, so the trailing line is always appended, even when it is empty.
				if(!builderList.contains(stringBuilder))
				{
					builderList.add(stringBuilder);
				}

				float bgX = k * canvasWidth;
				float endX = t * canvasWidth;

				// The text is drawn into its own bitmap, textWidth + requestWidth1 wide and one
				// line taller than the box, before it is placed on the page.
				Bitmap bm = Bitmap.createBitmap((int)(textWidth + requestWidth1), (int)(textHeight + c), Bitmap.Config.ARGB_8888);
				Canvas temp2 = new Canvas(bm);
				temp2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				float begX = 0;

				for(int a = 0; a < builderList.size(); a++)
				{
					// When only one row fits, only the first line is drawn, at baseline base, and
					// the loop then stops. An alignment other than Left, Center or Right places it
					// at begX 0.
					if(rowLimit == 1)
					{
						String textType1 = builderList.get(0).toString();
						if(!StringUtils.isEmpty(textType1))
						{
							int hfkl = textType1.length();
							float[] textWidth2 = new float[hfkl];
							paint.getTextWidths(textType1, textWidth2);
							float textLineWidth2 = 0;
							for(int j = 0; j < hfkl; j++)
							{
								textLineWidth2 += (float)Math.ceil(textWidth2[j]);
							}
							temp2.drawText(textType1, alignType.equals("Left") ? 0.0f
									: alignType.equals("Center") ? (endX - bgX) / 2.0f - textLineWidth2 / 2.0f
									: alignType.equals("Right") ? endX - bgX - textLineWidth2 : begX, base, paint);
							break;
						}
					}
					else if(a < rowLimit)
					{
						String textType1 = builderList.get(a).toString();
						int hfkl = textType1.length();
						float[] textWidth2 = new float[hfkl];
						paint.getTextWidths(textType1, textWidth2);
						float textLineWidth2 = 0;
						for(int j = 0; j < hfkl; j++)
						{
							textLineWidth2 += (float)Math.ceil(textWidth2[j]);
						}
						if(alignType.equals("Left"))
						{
							begX = 0;
						}
						else if(alignType.equals("Center"))
						{
							begX = (endX - bgX) / 2.0f - textLineWidth2 / 2.0f;
						}
						else if(alignType.equals("Right"))
						{
							begX = endX - bgX - textLineWidth2;
						}
						temp2.drawText(textType1, begX, a * c + base + a * c1, paint);
					}
				}

				/*******h5结构化数据********/
				if(createH5)
				{
					OneImgBean textImage = new OneImgBean();
					textImage.left = (int)(canvasWidth * k);
					textImage.top = (int)(canvasHeight * l);
					textImage.width = textWidth + requestWidth1;
					textImage.height = textHeight + c;
					textImage.bitmap = bm;
					if(template.texts.get(i).textType.equals("cc1"))
					{
						bean.imgsE.add(textImage);
					}
					else
					{
						bean.imgsE.add(textImage);
					}
				}
				else
				{
					Rect bounds = new Rect();
					bounds.left = (int)(canvasWidth * k);
					bounds.top = (int)(canvasHeight * l);
					bounds.right = (int)(bounds.left + textWidth + requestWidth1);
					bounds.bottom = (int)(bounds.top + textHeight + c);
					canvas.drawBitmap(bm, null, bounds, null);
					bm.recycle();
				}
			}
		}

		/**
		 * 绘制二维码
		 */
		if(template.qrCodePoints.size() > 0 && template.qrCodePoints.size() == template.qrCodePics.size())
		{
			for(int j = 0; j < template.qrCodePoints.size(); j++)
			{
				PointF[] rectPoints = template.qrCodePoints.get(j);
				Object qrcode = template.qrCodePics.get(j);
				if(qrcode == null || rectPoints == null)
				{
					continue;
				}

				Rect bounds = getBoundingRect(scalePoints(rectPoints, canvasWidth, canvasHeight));

				// maxQlen limits the decode size to the longer canvas side divided by half the QR
				// count (at least 1). Example: a 750×1334 canvas with 2 codes gives 1334; with 4
				// codes it gives 667.
				int maxNum = template.qrCodePoints.size() / 2;
				int maxQlen = (canvasHeight > canvasWidth ? canvasHeight : canvasWidth) / (maxNum < 1 ? 1 : maxNum);

				XqBitmap userqrBitmap = null;
				if(qrcode instanceof Integer)
				{
					userqrBitmap = XqBitmapManager.loadResource(
							"createBitmapWithoutView",
							context, ((Integer)qrcode).intValue(), maxQlen);
				}
				else if(qrcode instanceof String)
				{
					String qrPath = (String)qrcode;
					if(qrPath.contains(FileUtils.getSdCardPath())) //sd卡资源
					{
						userqrBitmap = XqBitmapManager.loadBitmap(
								"createBitmapWithoutView",
								qrPath, maxQlen);
					}
					else   //资源文件
					{
						AssetManager asset = context.getAssets();
						try
						{
							InputStream stream = asset.open(qrPath);
							userqrBitmap = XqBitmapManager.decodeStream(
									"createBitmapWithoutView",
									stream, maxQlen);
							if(stream != null)
							{
								stream.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				/**
				 * 缩放到与模板对应的矩形
				 */
				if(userqrBitmap != null && userqrBitmap.bitmap != null && !userqrBitmap.bitmap.isRecycled() && bounds != null)
				{
					// The QR image is centre-cropped to exactly the bounds size in RGB_565 before
					// it is drawn or saved.
					Bitmap createH5P = BitmapFactoryUtils.centerCropBitmap(userqrBitmap.bitmap, bounds.width(), bounds.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.release(userqrBitmap);
					userqrBitmap = XqBitmapManager.addBitmap(
							"createBitmapWithoutView",
							createH5P);
				}
				if(userqrBitmap != null && userqrBitmap.bitmap != null && !userqrBitmap.bitmap.isRecycled() && bounds != null)
				{
					if(createH5)
					{
						OneImgBean oneImgBean = new OneImgBean();

						oneImgBean.left = bounds.left;
						oneImgBean.top = bounds.top;

						oneImgBean.height = bounds.height();
						oneImgBean.width = bounds.width();

						XqBitmapManager.release(userqrBitmap, false);
						oneImgBean.bitmap = scaleBitmap((float)bounds.width() / userqrBitmap.bitmap.getWidth(), userqrBitmap.bitmap);

						// In H5 mode each QR code is also saved as its own JPEG through
						// saveQrCodeImage, and is listed in imgsG, which the final atlas packs as
						// well.
						OneImgBean qrcodeBean = saveQrCodeImage(oneImgBean, article);

						bean.imgsG.add(qrcodeBean);
					}
					else
					{
						canvas.drawBitmap(userqrBitmap.bitmap, null, bounds, null);
						XqBitmapManager.release(userqrBitmap);
					}
				}
			}
		}

		/**
		 * 绘制名片（根据名片数据）
		 */
		if(template.cards != null && template.cards.size() > 0)
		{
			/**
			 * 添加默认名片数据
			 */
			if(template.cards != null && template.cards.size() > 0)
			{
				for(int i = 0; i < template.cards.size(); i++)
				{
					PolygonCardData polygonCardData = template.cards.get(i);
					// The card list is loaded lazily; a card that already has selected entries
					// keeps them, and the default selection below runs only for empty ones.
					if(CardResource.cards == null)
					{
						CardResource.loadCards();
					}
					if(polygonCardData != null && CardResource.cards != null &&
							(polygonCardData.selectedCardInfos == null || polygonCardData.selectedCardInfos.size() == 0))
					{
						try
						{
							List<CardInfo> selectCards = new ArrayList<CardInfo>();
							List<CardInfo> customCards = new ArrayList<CardInfo>();
							List<CardInfo> otherCards = new ArrayList<CardInfo>();

							// otherCards receives unselected copies of every known card whose key
							// is not among autoOptions, and these are later appended after the
							// chosen ones.
							for(int ii = 0; ii < CardResource.cards.size(); ii++)
							{
								CardInfo temCardInfo = CardResource.cards.get(ii);
								boolean itemExist = false;
								for(int j = 0; j < polygonCardData.autoOptions.size(); j++)
								{
									CardInfo temSelCard = polygonCardData.autoOptions.get(j);
									if(temCardInfo.key.equals(temSelCard.key))
									{
										itemExist = true;
									}
								}
								if(!itemExist)
								{
									CardInfo itemCard = temCardInfo.copy();
									itemCard.isSel = false;

									otherCards.add(itemCard);
								}
							}

							if(CardResource.cards != null && polygonCardData.autoOptions != null)
							{
								// autoOptions are processed in order. Cards with a stored
								// itemValue become selected copies, and cards without one become
								// unselected copies placed after them. cardCount counts both
								// groups together.
								for(int j = 0; j < polygonCardData.autoOptions.size(); j++)
								{
									CardInfo temCardInfo = polygonCardData.autoOptions.get(j);
									for(int k = 0; k < CardResource.cards.size(); k++)
									{
										CardInfo temCard = CardResource.cards.get(k);
										if(temCardInfo.key.equals(temCard.key))
										{
											if(!TextUtils.isEmpty(temCard.itemValue))
											{
												CardInfo savedCard = temCard.copy();
												savedCard.isSel = true;
												selectCards.add(savedCard);
											}
											else
											{
												CardInfo customCard = temCard.copy();
												customCard.isSel = false;
												customCards.add(customCard);
											}
										}
									}
								}
								if(customCards.size() > 0)
								{
									selectCards.addAll(customCards);
								}
								if(selectCards != null && selectCards.size() > 0)
								{
									polygonCardData.cardCount = selectCards.size();     //显示的名片个数
									polygonCardData.selectedCardInfos = selectCards;
									polygonCardData.selectedCardInfos.addAll(otherCards);
								}
								else
								{
									// When no autoOption matches a known card, a deep copy of
									// autoOptions followed by the other cards is used, and
									// cardCount is left unchanged.
									polygonCardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptions);
									polygonCardData.selectedCardInfos.addAll(otherCards);
								}
							}
							else
							{
								polygonCardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptions);
								polygonCardData.selectedCardInfos.addAll(otherCards);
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

			/**
			 * 绘制名片
			 */
			for(int i = 0; i < template.cards.size(); i++)
			{
				PolygonCardData polygonCardData = template.cards.get(i);
				if(polygonCardData == null || polygonCardData.points == null || polygonCardData.selectedCardInfos == null
						|| polygonCardData.selectedCardInfos.size() <= 0)
				{
					continue;
				}
				int cardOffset = polygonCardData.cardCount;
				Rect bounds = getBoundingRect(scalePoints(polygonCardData.points, canvasWidth, canvasHeight));

				//名片项高度, 缩略图高度, 字体大小, 横向边距, 最小字体
				int itemHeight = (int)(90.0f * ((float)canvasHeight / polygonCardData.height));
				int graphHeight = (int)(80.0f * ((float)canvasHeight / polygonCardData.height));
				int textSize = (int)(50.0f * ((float)canvasHeight / polygonCardData.height));
				int XSPACE = (int)(40.0f * ((float)canvasHeight / polygonCardData.height));
				int MINTEXTSIZE = (int)(22.0f * ((float)canvasHeight / polygonCardData.height));

				int margin = (itemHeight - graphHeight) / 2;

				//超出画布的项不显示
				int creaH = itemHeight * cardOffset + bounds.top;
				int differ = cardOffset;
				// Items that would run past the bottom margin are dropped from the end. For
				// example, with top 1200, four items of 58 and canvasHeight 1334, the loop goes 1432 →
				// 1374 → 1316, so differ ends at 2.
				while(creaH > canvasHeight - margin)
				{
					creaH -= itemHeight;
					differ--;
				}

				// The card area is rewritten to the height of the items that survive, which
				// changes template.cards in place, so later renders and drafts see the trimmed
				// area.
				int plusGraphHeight = creaH - bounds.top;
				polygonCardData.points = new PointF[]{new PointF((float)bounds.left / canvasWidth, (float)bounds.top / canvasHeight),
						new PointF((float)bounds.right / canvasWidth, (float)bounds.top / canvasHeight),
						new PointF((float)bounds.right / canvasWidth, (float)(bounds.top + plusGraphHeight) / canvasHeight),
						new PointF((float)bounds.left / canvasWidth, (float)(plusGraphHeight + bounds.top) / canvasHeight)};

				// Icon sizes come from bounds-only decodes of the first differ entries; a missing
				// asset is skipped, so cardSizes can be shorter than differ.
				List<Point> cardSizes = new ArrayList<Point>();
				for(int j = 0; j < differ; j++)
				{
					CardInfo cardInfo = polygonCardData.selectedCardInfos.get(j);
					if(polygonCardData != null)
					{
						String file = "CardIcon/" + polygonCardData.thumbImageType + "_" + cardInfo.key + ".png";
						AssetManager asset = context.getAssets();
						try
						{
							InputStream stream = asset.open(file);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(stream, null, options);
							stream.close();
							Point p = new Point();
							p.x = options.outWidth;
							p.y = options.outHeight;
							cardSizes.add(p);
						}
						catch(IOException e)
						{

						}
					}
				}

				// The widest icon sets the icon column, scaled to graphHeight. Example: a widest
				// icon of 120×80 with graphHeight 52 gives (int)(120 × 0.65) = 78; with no icons
				// the column width is 0.
				Point max1X = findMaxXPoint(cardSizes);
				int maxX = max1X.x;
				int cardImgWidth;
				if(maxX != 0)
				{
					cardImgWidth = (int)(maxX * ((float)graphHeight / max1X.y));        //缩略图高度固定，宽度等比缩放
				}
				else
				{
					cardImgWidth = maxX;
				}
				int textWidth;
				// The text column is the card width minus the icon column and XSPACE, or the full
				// width when there are no icons.
				if(cardImgWidth > 0)
				{
					textWidth = bounds.width() - (cardImgWidth + XSPACE);
				}
				else
				{
					textWidth = bounds.width();
				}

				//名片文字大小计算
				HashMap<String, CardFontInfo> fontSize = null;

				if(polygonCardData.selectedCardInfos != null && polygonCardData.selectedCardInfos.size() > 0 && differ > 0)
				{
					fontSize = new HashMap<String, CardFontInfo>();

					for(int j = 0; j < differ; j++)
					{
						CardInfo cardInfo = polygonCardData.selectedCardInfos.get(j);
						if(cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue))
						{
							CardFontInfo fontInfo = new CardFontInfo();

							Paint paint = new Paint();
							paint.setTextSize(textSize);
							paint.setAntiAlias(true);
							String temString = cardInfo.itemValue;

							//按第一个换行符拆成两段
							int nIndex = temString.indexOf('\n');
							int rIndex = temString.indexOf('\r');
							int splitIndex = rIndex;
							if(nIndex != -1 || rIndex == -1)
							{
								if(nIndex != -1 && rIndex == -1)
								{
									splitIndex = nIndex;
								}
								else if(nIndex != -1 && rIndex != -1)
								{
									splitIndex = nIndex < rIndex ? nIndex : rIndex;
								}
								else
								{
									splitIndex = -1;
								}
							}
							String[] name1;
							if(splitIndex != -1)
							{
								name1 = new String[2];
								name1[0] = temString.substring(0, splitIndex);
								name1[1] = temString.substring(splitIndex + 1, temString.length()).replace("\n", "")
										.replace("\r", "");
							}
							else
							{
								name1 = new String[]{temString};
							}

							List<StringBuilder> builderList = new ArrayList<StringBuilder>();
							int curTextSize;
							// A single part shrinks 1 px at a time until it fits the column or
							// reaches MINTEXTSIZE. It is then wrapped, and a third row stops the
							// loop without being added, so at most two rows are kept.
							if(name1.length == 1)
							{
								String text = name1[0];
								float measured = paint.measureText(text);
								curTextSize = textSize;
								while(measured > textWidth)
								{
									if(curTextSize - 1 < MINTEXTSIZE)
									{
										curTextSize = MINTEXTSIZE;
										break;
									}
									curTextSize--;
									paint.setTextSize(curTextSize);
									measured = paint.measureText(text);
								}
								paint.setTextSize(curTextSize);

								int hkl = text.length();
								float[] textWidth1 = new float[hkl];
								paint.getTextWidths(text, textWidth1);
								float textLineWidth1 = 0;
								StringBuilder stringBuilder = new StringBuilder();
								int textRow1 = 1;
								for(int m = 0; m < hkl; m++)
								{
									char str = text.charAt(m);
									textLineWidth1 += textWidth1[m];
									if(textLineWidth1 <= textWidth)
									{
										stringBuilder.append(str);
									}
									else
									{
										builderList.add(stringBuilder);
										textRow1++;
										stringBuilder = new StringBuilder();
										stringBuilder.append(str);
										textLineWidth1 = textWidth1[m];
									}
									if(textRow1 > 2)
									{
										break;
									}
								}
								if(textRow1 < 3 && stringBuilder != null && stringBuilder.length() > 0)
								{
									builderList.add(stringBuilder);
								}
							}
							else
							{
								/*第一段*/
								String text = name1[0];
								paint.setTextSize(MINTEXTSIZE);
								int hkl = text.length();
								float[] textWidth1 = new float[hkl];
								paint.getTextWidths(text, textWidth1);
								float textLineWidth1 = 0;
								int textRow1 = 1;
								StringBuilder stringBuilder = new StringBuilder();
								for(int m = 0; m < hkl; m++)
								{
									char str = text.charAt(m);
									textLineWidth1 += textWidth1[m];
									if(textLineWidth1 <= textWidth)
									{
										stringBuilder.append(str);
									}
									else
									{
										builderList.add(stringBuilder);
										textRow1++;
										stringBuilder = new StringBuilder();
										stringBuilder.append(str);
										textLineWidth1 = textWidth1[m];
									}
									if(textRow1 > 2)
									{
										break;
									}
								}
								if(stringBuilder != null && stringBuilder.length() > 0)
								{
									builderList.add(stringBuilder);
								}

								/*第二段，与第一段溢出部分拼接*/
								String text1 = name1[1];
								String dd;
								if(builderList.size() > 1)
								{
									dd = builderList.get(1).toString() + text1;
									builderList.remove(1);
								}
								else
								{
									dd = text1;
								}

								StringBuilder stringBuilder1 = new StringBuilder();
								int hkl1 = dd.length();
								float[] textWidth11 = new float[hkl1];
								paint.getTextWidths(dd, textWidth11);
								float textLineWidth11 = 0;
								int textRow11 = textRow1;
								for(int m = 0; m < hkl1; m++)
								{
									char str1 = dd.charAt(m);
									textLineWidth11 += textWidth11[m];
									if(textLineWidth11 > textWidth)
									{
										builderList.add(stringBuilder1);
										textRow11 = textRow1 + 1;
										break;
									}
									stringBuilder1.append(str1);
									if(textRow1 > 2)
									{
										break;
									}
								}
								if(textRow11 < 3 && textRow11 == textRow1 && stringBuilder1.length() > 0)
								{
									builderList.add(stringBuilder1);
								}
								curTextSize = MINTEXTSIZE;
							}

							fontInfo.textSize = curTextSize;
							fontInfo.texts = builderList;

							fontSize.put(cardInfo.key, fontInfo);
						}
					}
				}

				//名片图形绘制
				int iconHeight = itemHeight * polygonCardData.maxOptionCount;
				if(cardImgWidth > 0 && differ > 0)
				{
					Bitmap bitmap = Bitmap.createBitmap(cardImgWidth, iconHeight, Bitmap.Config.ARGB_8888);
					Canvas cardCanvas = new Canvas(bitmap);
					cardCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					Matrix matrix = new Matrix();

					for(int j = 0; j < differ; j++)
					{
						CardInfo cardInfo = polygonCardData.selectedCardInfos.get(j);
						if(polygonCardData != null)
						{
							String file = "CardIcon/" + polygonCardData.thumbImageType + "_" + cardInfo.key + ".png";
							AssetManager asset = context.getAssets();
							try
							{
								XqBitmap tem = XqBitmapManager.decodeStream(
										"createBitmapWithoutView",
										asset.open(file), cardImgWidth, graphHeight);
								if(tem != null && tem.bitmap != null && !tem.bitmap.isRecycled())
								{
									Bitmap coverBit = MakeMixAndEffect.tintBitmap(tem.bitmap, polygonCardData.textColor);
									XqBitmapManager.release(tem);
									XqBitmap colored = XqBitmapManager.addBitmap(
											"createBitmapWithoutView",
											coverBit);
									if(colored != null && colored.bitmap != null && !colored.bitmap.isRecycled())
									{
										matrix.reset();
										float scal = (float)graphHeight / colored.bitmap.getHeight();
										matrix.setScale(scal, scal);
										matrix.postTranslate(0, itemHeight * j + margin);

										cardCanvas.drawBitmap(colored.bitmap, matrix, null);
										XqBitmapManager.release(colored);
									}
								}
							}
							catch(IOException ex)
							{

							}
						}
					}

					if(createH5)
					{
						OneImgBean oneImgBean = new OneImgBean();
						oneImgBean.left = bounds.left;
						oneImgBean.top = bounds.top;
						oneImgBean.width = cardImgWidth;
						oneImgBean.height = iconHeight;
						oneImgBean.bitmap = bitmap;
						bean.imgsE.add(oneImgBean);
					}
					else
					{
						Rect bounds1 = new Rect();
						bounds1.left = bounds.left;
						bounds1.top = bounds.top;
						bounds1.right = bounds1.left + cardImgWidth;
						bounds1.bottom = bounds1.top + iconHeight;
						canvas.drawBitmap(bitmap, null, bounds1, null);
						bitmap.recycle();
					}
				}
				if(differ > 0)
				{
					//名片文字绘制
					Bitmap textBitmap = Bitmap.createBitmap(bounds.width(), iconHeight, Bitmap.Config.ARGB_8888);
					Canvas textCanvas = new Canvas(textBitmap);
					textCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					if(polygonCardData.selectedCardInfos != null && fontSize != null && differ > 0)
					{
						Paint paint = new Paint();
						if(polygonCardData != null)
						{
							paint.setColor(polygonCardData.textColor);
						}
						paint.setAntiAlias(true);

						for(int j = 0; j < differ; j++)
						{
							CardInfo cardInfo = polygonCardData.selectedCardInfos.get(j);
							if(cardInfo != null && !TextUtils.isEmpty(cardInfo.itemValue))
							{
								// Text starts after the icon column. The rows are centred in the
								// item using the nominal textSize: with item 58, text 32 and gap
								// 6, one row gives RowY 13 and two rows give (58 - 70) / 2 = -6.
								int textx = cardImgWidth > 0 ? cardImgWidth + XSPACE : 0;
								CardFontInfo cardFontInfo = fontSize.get(cardInfo.key);
								if(cardFontInfo != null && cardFontInfo.texts != null && cardFontInfo.texts.size() > 0)
								{
									int curTextSize = cardFontInfo.textSize;
									paint.setTextSize(curTextSize);
									float base = -paint.ascent();
									int rowCount = cardFontInfo.texts.size();
									int betweenSpace = (int)(0.2f * textSize);
									int RowY = (itemHeight - (rowCount * textSize + (rowCount - 1) * betweenSpace)) / 2;
									for(int l = 0; l < rowCount; l++)
									{
										StringBuilder content = cardFontInfo.texts.get(l);
										if(content != null && content.length() > 0)
										{
											textCanvas.drawText(content.toString(), 0, content.length(), textx,
													itemHeight * j + RowY + base + (betweenSpace + textSize) * l, paint);
										}
									}
								}
							}
						}
					}

					if(createH5)
					{
						OneImgBean oneImgBean = new OneImgBean();
						oneImgBean.left = bounds.left;
						oneImgBean.top = bounds.top;
						oneImgBean.width = bounds.width();
						oneImgBean.height = iconHeight;
						oneImgBean.bitmap = textBitmap;
						bean.imgsE.add(oneImgBean);
						// In H5 mode the text bitmap stays in imgsE, and continue skips the
						// plain-mode drawing below.
						continue;
					}
					Rect bounds1 = new Rect();
					bounds1.left = bounds.left;
					bounds1.top = bounds.top;
					bounds1.right = bounds1.left + bounds.width();
					bounds1.bottom = bounds1.top + iconHeight;
					canvas.drawBitmap(textBitmap, null, bounds1, null);
					textBitmap.recycle();
				}
			}
		}

		if(createH5)        //所有元素合并为一张图
		{
			// All remaining H5 layers (avatar, foregrounds, texts, imgsD, QR codes) are packed
			// into one PNG atlas with the same row algorithm as the cells, but with 25 px gaps, no
			// border and pieces drawn at their own size. Example: a 750×1334 foreground followed
			// by a 600×60 text puts the text at atlasY 25 + 60 + 1334 - 60 = 1359.
			ArrayList<OneImgBean> allData = new ArrayList<OneImgBean>();
			allData.addAll(bean.imgsH);
			allData.addAll(bean.imgsC);
			allData.addAll(bean.imgsE);
			allData.addAll(bean.imgsD);
			allData.addAll(bean.imgsG);

			if(allData != null && allData.size() > 0)
			{
				ArrayList<OneImgBean> sortedData = new ArrayList<OneImgBean>();
				sortedData.addAll(allData);
				Collections.sort(sortedData, new Comparator<OneImgBean>()
				{
					@Override
					public int compare(OneImgBean o1, OneImgBean o2)
					{
						if(o1.width < o2.width)
						{
							return 1;
						}
						else if(o1.width > o2.width)
						{
							return -1;
						}
						else if(o1.height < o2.height)
						{
							return 1;
						}
						else
						{
							return o1.height > o2.height ? -1 : 0;
						}
					}
				});
				float mPicMapWidth = sortedData.get(0).width;
				float mPicMapHeight = sortedData.get(0).height;

				sortedData.get(0).atlasX = 0;
				sortedData.get(0).atlasY = 0;

				ArrayList<OneImgBean> rowOneData = new ArrayList<OneImgBean>();
				rowOneData.addAll(sortedData);
				rowOneData.remove(0);

				ArrayList<OneImgBean> tempList = new ArrayList<OneImgBean>();

				float rowH = mPicMapHeight;

				rows:
				for(int i = 0; i < rowOneData.size(); i++)
				{
					OneImgBean data = rowOneData.get(i);

					if(tempList.contains(data))
					{
						continue;
					}

					float leftW = data.width;
					float leftH = data.height;
					float rowBottom = 25.0f + leftH + rowH;
					data.atlasX = 0;
					data.atlasY = rowBottom - leftH;

					tempList.add(data);

					for(int j = i + 1; j < rowOneData.size(); j++)
					{
						OneImgBean temData = rowOneData.get(j);
						if(tempList.contains(temData))
						{
							continue;
						}

						float temrightW = temData.width;
						if(temData.height <= leftH && mPicMapWidth - leftW - 25.0f >= temrightW)
						{
							temData.atlasX = 25.0f + leftW;
							temData.atlasY = rowBottom - leftH;

							tempList.add(temData);
							rowH = rowBottom;
							continue rows;
						}
					}
					rowH = rowBottom;
				}

				// The atlas is 1 px larger than the packed size in each dimension. Each piece's
				// bitmap is recycled after drawing, and every entry then shares the atlas name and
				// path.
				Bitmap bitmap = Bitmap.createBitmap((int)(1.0f + mPicMapWidth), (int)(1.0f + rowH), Bitmap.Config.ARGB_8888);
				Canvas allCanvas = new Canvas(bitmap);

				for(int i = 0; i < allData.size(); i++)
				{
					OneImgBean datas = allData.get(i);
					Bitmap tem = datas.bitmap;
					if(tem != null && !tem.isRecycled())
					{
						allCanvas.drawBitmap(tem, datas.atlasX, datas.atlasY, null);
						tem.recycle();
					}
					datas.bitmap = null;
				}

				String name1 = "all_" + System.currentTimeMillis() + new Random().nextInt(100);
				String pathc = h5Utils.saveBitmap(article, name1, bitmap, Bitmap.CompressFormat.PNG, ".img");

				if(pathc != null)
				{
					PLog.logVerbose("SAVE", "图片保存成png");
					for(int i = 0; i < allData.size(); i++)
					{
						OneImgBean data = allData.get(i);
						data.name = name1;
						data.path = "file://" + pathc;
					}
				}
				else
				{
					bean.imgsH.clear();
					bean.imgsC.clear();
					bean.imgsE.clear();
					bean.imgsE.clear();
					bean.imgsD.clear();
					bean.imgsG.clear();
					bean.imgsG.clear();
				}
			}
		}

		// Plain mode saves the finished canvas as a JPEG named name in path; H5 mode has already
		// saved its images under path/name.
		if(!createH5 && canvasBitmap != null && !canvasBitmap.isRecycled())
		{
			h5Utils.saveBitmap(path, name, canvasBitmap, Bitmap.CompressFormat.JPEG, ".img");
		}

		//清除当前所有图片资源
		XqBitmapManager.releaseByTag("createBitmapWithoutView", true);

		if(FileUtils.existsOnSdCard(cachePath))
		{
			FileUtils.deleteByPath(cachePath);
		}

		return map;
	}

	/**
	 * 查找 x 最大的尺寸
	 * @param sizes
	 * @return
	 */
	private static Point findMaxXPoint(List<Point> sizes)
	{
		// Returns the size with the largest x, keeping the first one on ties, and clamps a
		// negative x to 0 in that same Point. An empty or null list gives (0,0), which leaves the
		// card icon column at width 0.
		Point point = null;
		if(sizes == null || sizes.size() == 0)
		{
			point = new Point();
			point.x = 0;
			point.y = 0;
		}
		else
		{
			point = sizes.get(0);
			for(int i = 1; i < sizes.size(); i++)
			{
				if(sizes.get(i).x > point.x)
				{
					point = sizes.get(i);
				}
			}
			if(point.x < 0)
			{
				point.x = 0;
			}
		}

		return point;
	}

	/**
	 * 判断4个点是否正好组成其外接矩形
	 * @param point
	 * @return
	 */
	public static boolean isRectangle(Point[] point)
	{
		// Counts how many points land on a corner of their bounding rect, and exactly four counts
		// as a rectangle. Example: (0,0), (100,0), (100,50), (0,50) all match; a slanted quad such
		// as (10,0), (100,0), (90,50), (0,50) matches only 2. Null input or any count other than
		// four points gives false.
		boolean isMatch = false;

		if(point == null || point.length != 4)
		{
			return isMatch;
		}

		//获取四个位置坐标点的最小区域
		Rect rect = getBoundingRect(point);

		if(rect == null)
		{
			return isMatch;
		}

		//矩形的四个顶点
		Point[] borderPoints = new Point[4];
		Point point1 = new Point();
		point1.x = rect.left;
		point1.y = rect.top;
		borderPoints[0] = point1;

		Point point2 = new Point();
		point2.x = rect.left + rect.width();
		point2.y = rect.top;
		borderPoints[1] = point2;

		Point point3 = new Point();
		point3.x = rect.left + rect.width();
		point3.y = rect.top + rect.height();
		borderPoints[2] = point3;

		Point point4 = new Point();
		point4.x = rect.left;
		point4.y = rect.top + rect.height();
		borderPoints[3] = point4;

		int matchCount = 0;
		for(int k = 0; k < point.length; k++)
		{
			Point vertex = point[k];

			for(int j = 0; j < borderPoints.length; j++)
			{
				Point corner = borderPoints[j];

				if(corner.x == vertex.x && corner.y == vertex.y)
				{
					matchCount++;
				}
			}
		}

		if(matchCount == 4)
		{
			isMatch = true;
		}

		return isMatch;
	}

	/**
	 * 二维码图片保存为 jpg 文件
	 * @param newTempleFive
	 * @param article 保存目录
	 * @return
	 */
	private static OneImgBean saveQrCodeImage(OneImgBean newTempleFive, String article)
	{
		// Draws the bitmap into a new ARGB_8888 copy and saves that copy as a JPEG in the article
		// directory. qrName and qrPath are set on the same bean, and qrPath is whatever
		// saveBitmapToDirectory returns. The bean keeps its original bitmap for the atlas.
		Bitmap tem = newTempleFive.bitmap;

		Bitmap cropBitmap = Bitmap.createBitmap(tem.getWidth(), tem.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(cropBitmap).drawBitmap(tem, null, new Rect(0, 0, tem.getWidth(), tem.getHeight()), null);

		String fileName = "QRcode_" + System.currentTimeMillis() + new Random().nextInt(100);
		String pathc = h5Utils.saveBitmapToDirectory(article, fileName,
				cropBitmap, Bitmap.CompressFormat.JPEG, ".img", true);

		newTempleFive.qrName = fileName;
		newTempleFive.qrPath = pathc;

		return newTempleFive;
	}

	/**
	 * 创建 异形图片轮廓
	 * @param points
	 * @param left
	 * @param top
	 * @param rotation
	 * @param scale
	 * @return
	 */
	private static Bitmap createPolygonMask(Point[] points, int left, int top, int rotation, float scale)
	{
		// Moves the outline to its minimum corner and fills it in opaque white on a bitmap the
		// size of its bounding box, so a cell's local mask lines up with its cropped picture. A
		// degenerate outline returns null.
		Bitmap bitmap = null;

		//求位置坐标最小值minX，minY
		int minX = MAX_VALUME;
		int minY = MAX_VALUME;
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minX)
			{
				minX = points[i].x;
			}
			if(points[i].y < minY)
			{
				minY = points[i].y;
			}
		}

		//所有点减去最小点位置
		Point[] temPoints = new Point[points.length];
		for(int i = 0; i < points.length; i++)
		{
			temPoints[i] = new Point(points[i].x - minX, points[i].y - minY);
		}

		Rect rect = getBoundingRect(temPoints);

		if(rect != null)
		{
			bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Path path = buildPolygonPath(temPoints);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			canvas.drawPath(path, paint);
		}
		return bitmap;
	}

	/**
	 * 按异形轮廓裁剪图片
	 */
	private static Bitmap createMaskedBitmap(Bitmap createTmp, Point[] points, int left, int top, int rotation, float scale)
	{
		//求位置坐标最小值minX，minY
		int minX = MAX_VALUME;
		int minY = MAX_VALUME;
		// The minimum x and y become the origin, so the outline is drawn relative to its own
		// bounding box.
		for(int i = 0; i < points.length; i++)
		{
			if(points[i].x < minX)
			{
				minX = points[i].x;
			}
			if(points[i].y < minY)
			{
				minY = points[i].y;
			}
		}

		//所有点减去最小点位置
		Point[] temPoints = new Point[points.length];
		for(int i = 0; i < points.length; i++)
		{
			temPoints[i] = new Point(points[i].x - minX, points[i].y - minY);
		}

		Rect rect = getBoundingRect(temPoints);

		Bitmap out = null;
		if(rect != null)
		{
			// The outline is filled into a stencil bitmap; only the stencil's coverage matters to
			// JniUtils.getMaskedBitmap.
			Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Path path = buildPolygonPath(temPoints);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setColor(0xffff0000);
			canvas.drawPath(path, paint);

			//输出图片位置以左上角 0，0 为基点
			out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas outCanvas = new Canvas(out);
			outCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));   //抗画布锯齿
			outCanvas.drawColor(Color.TRANSPARENT);

			// The source is scaled by scale and offset by left and top, the cover-fit values from
			// renderTemplate, then cut by the stencil. The source is not recycled here. A null or
			// recycled source returns null after freeing both work bitmaps.
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(left, top);

			if(matrix != null && createTmp != null && !createTmp.isRecycled())
			{
				outCanvas.drawBitmap(createTmp, matrix, paint);
				JniUtils.getMaskedBitmap(out, bitmap);

				if(bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
			else
			{
				if(out != null && !out.isRecycled())
				{
					out.recycle();
				}
				if(bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
				out = null;
			}
		}
		return out;
	}

	/**
	 * 根据背景色查找颜色序号
	 * @param style
	 * @return
	 */
	public static HashMap<String, Object> findColorAndRepeatIndex(StyleBean style)
	{
		// Uses the same colour rule as createTemplate but without removing spaces, then finds the
		// first equal entry in ColorWenliConstant.colorValues. Both indexes get that same
		// position, or -1 when there is no bgcolor or no match; an unparsable colour throws
		// NumberFormatException.
		int colorIndex = -1;
		int repeatIndex = -1;
		if(style.bgcolor != null && !style.bgcolor.equals("none"))
		{
			String color = style.bgcolor;
			int rgb = -1;
			if(color.length() == 8)
			{
				rgb = (int) Long.parseLong(color, 16);
			}
			else
			{
				rgb = Integer.parseInt(color, 16) | 0xff000000;
			}

			for(int i = 0; i < ColorWenliConstant.colorValues.length; i++)
			{
				if(rgb == ColorWenliConstant.colorValues[i])
				{
					colorIndex = i;
					repeatIndex = i;
					break;
				}
			}
		}

		HashMap<String, Object> out = new HashMap<String, Object>();
		out.put("colorIndex", colorIndex);
		out.put("repeatIndex", repeatIndex);
		return out;
	}

	/**
	 * 保存为草稿
	 */
	public static void saveDraft(Context context, String draftId, String draftDir, TemplatePreview preview, PolygonTemplate template,
			RotationImg[] imgs, PolygonImageInfo[] infos, int colorIndex, int repeatIndex, int width, int height, int styleIndex, String styleName, boolean isH5)
	{
		// Marks the draft as in progress in static DraftBoxDatas state, and does nothing further
		// when preview is null. This method sets isSaving to true but never clears it.
		DraftBoxDatas.curJsonName = draftId;
		DraftBoxDatas.isSaving = true;
		if(preview != null)
		{
			String file_tracking_id = preview.getFile_tracking_id();
			PLog.logVerbose("suit", "JsonId = " + file_tracking_id);
			PLog.logVerbose("suit", "templatePreview.getId() = " + preview.getId());
			PLog.logVerbose("suit", "templatePreview.getFile_tracking_id() = " + preview.getFile_tracking_id());
			preview.setIsDraft(true);
			TemplatePreviewUtils.updatePreview(preview);
			String headerPath = null;
			if(template.headerPic != null)
			{
				headerPath = template.headerPic.toString();
			}
			//头像为文件路径时复制到草稿目录
			if(template.headerPic != null && template.headerPic.toString().contains("."))
			{
				RotationImg[] imgs1 = {new RotationImg()};
				imgs1[0].path = template.headerPic.toString();
				DraftBoxUtils.renameDraftImages(draftId, imgs1, draftDir, context);
				String fileName = imgs1[0].path.substring(imgs1[0].path.lastIndexOf('/') + 1, imgs1[0].path.lastIndexOf('.')) + ".ing";
				headerPath = draftDir + File.separator + draftId + File.separator + fileName;
			}
			String qrPath;
			if(template.qrCodePics != null && template.qrCodePics.size() > 0)
			{
				// Only the first QR picture is saved. A path with a dot is copied like the avatar,
				// a drawable id is recorded as "DrawableInt", and anything else leaves qrPath
				// null.
				Object qrcode = template.qrCodePics.get(0);
				if(qrcode != null)
				{
					if(qrcode instanceof String)
					{
						String qrPic = (String)qrcode;
						if(qrPic.contains("."))
						{
							RotationImg[] imgs1 = {new RotationImg()};
							imgs1[0].path = qrPic;
							DraftBoxUtils.renameDraftImages(draftId, imgs1, draftDir, context);
							String fileName = imgs1[0].path.substring(imgs1[0].path.lastIndexOf('/') + 1, imgs1[0].path.lastIndexOf('.'))
									+ ".ing";
							qrPath = draftDir + File.separator + draftId + File.separator + fileName;
						}
						else
						{
							qrPath = null;
						}
					}
					else if(qrcode instanceof Integer)
					{
						qrPath = "DrawableInt";
					}
					else
					{
						qrPath = null;
					}
				}
				else
				{
					qrPath = null;
				}
			}
			else
			{
				qrPath = null;
			}
			// 16385 makes addDraftData mark the draft "WAG" and append it to the end of the list;
			// the draft files are then created, the images renamed and the JSON written.
			addDraftData(false, -1, 16385, draftDir, draftId, file_tracking_id, imgs, infos, null, template, colorIndex, styleIndex, repeatIndex,
					styleName, isH5, width, height, headerPath, qrPath);
			DraftBoxUtils.initDraftFiles(draftId, draftDir);
			DraftBoxUtils.renameDraftImages(draftId, null, draftDir, context);
			DraftBoxUtils.saveDraftJsonByName(draftId);
		}
	}

	/**
	 * 生成草稿数据并加入草稿列表
	 * @param toFirst 是否插入到列表开头
	 * @param index 替换位置，-1 表示新增
	 */
	public static void addDraftData(boolean toFirst, int index, int type, String draftDir, String draftId, String trackingId, RotationImg[] imgs,
			PolygonImageInfo[] infos, List<HotLinkInfo> list, PolygonTemplate template, int colorIndex, int wenIndex, int repeatIndex,
			String color, boolean isModify, int width, int height, String headerPath, String qrPath)
	{
		// Type 16385 maps to "WAG" and 16387 to "JOIN"; any other type leaves draft.type unset.
		DraftBoxDatas.draftdata draft = new DraftBoxDatas.draftdata();
		if(type == 16385)
		{
			draft.type = "WAG";
		}
		else if(type == 16387)
		{
			draft.type = "JOIN";
		}
		draft.jsonName = draftId;
		draft.jsonId = trackingId;
		draft.colorIndex = "" + colorIndex;
		draft.repeatIndex = "" + repeatIndex;
		// infos needs at least imgs.length entries, because each image's state is read from
		// infos[i]. Each copied picture is named after its source's base name with ".ing", so
		// "/x/photo.jpg" becomes draftDir/draftId/photo.ing, and a source without a dot throws.
		for(int i = 0; i < imgs.length; i++)
		{
			DraftBoxDatas.ImgsData data = new DraftBoxDatas.ImgsData();
			data.pic = infos[i].image.path;
			String fileName = data.pic.substring(data.pic.lastIndexOf('/') + 1, data.pic.lastIndexOf('.')) + ".ing";
			data.copyPic = draftDir + File.separator + draftId + File.separator + fileName;
			data.oriRotation = data.rotation = "" + infos[i].image.rotation;
			data.effectIndex = "" + infos[i].effectIndex;
			data.effectAlpha = infos[i].imageIndex;
			data.xOffset = "" + infos[i].offsetX;
			data.yOffset = "" + infos[i].offsetY;
			data.scale = "" + infos[i].scale;
			data.minScale = "" + infos[i].minScale;
			data.state = "" + infos[i].state;
			data.angle = "" + infos[i].rotation;
			if(infos[i].savedToH5)
			{
				data.savedToH5 = 1;
			}
			else
			{
				data.savedToH5 = 0;
			}
			if(infos[i].flipped)
			{
				data.xInvert = "1";
			}
			else
			{
				data.xInvert = "0";
			}
			draft.imgs.add(data);
		}
		if(list != null)
		{
			for(int i = 0; i < list.size(); i++)
			{
				HotLinkInfo info = list.get(i);
				if(info != null)
				{
					DraftBoxDatas.LinkData data = new DraftBoxDatas.LinkData();
					data.rect = info.rectF;
					data.linkText = info.text;
					draft.hotLinks.add(data);
				}
			}
		}
		// Every text box is saved, including its computed fontSize as defaultSize, so a reopened
		// draft can start from the fitted size.
		for(int i = 0; i < template.texts.size(); i++)
		{
			DraftBoxDatas.textData data = new DraftBoxDatas.textData();
			data.fontColor = template.texts.get(i).fontColor;
			data.autoStr = template.texts.get(i).autoStr;
			data.leftLineDistance = "" + template.texts.get(i).leftLineDistance;
			data.font = template.texts.get(i).font;
			data.layoutHeight = "" + template.texts.get(i).layoutHeight;
			data.layoutWidth = "" + template.texts.get(i).layoutWidth;
			data.maxFontSize = "" + template.texts.get(i).maxFontSize;
			data.minFontSize = "" + template.texts.get(i).minFontSize;
			data.alignment = template.texts.get(i).alignment;
			data.textType = template.texts.get(i).textType;
			data.lineSpace = "" + template.texts.get(i).lineSpace;
			data.direction = "" + template.texts.get(i).direction;
			data.movable = template.texts.get(i).movable ? "1" : "0";
			data.saveStr = template.texts.get(i).text;
			if(template.texts.get(i).topLayer)
			{
				data.topLayer = "1";
			}
			else
			{
				data.topLayer = "0";
			}
			data.defaultSize = "" + template.texts.get(i).fontSize;
			if(template.texts.get(i).fixedFontSize)
			{
				data.fixedFontSize = "1";
			}
			else
			{
				data.fixedFontSize = "0";
			}
			if(template.texts.get(i).isNickName)
			{
				data.isUserName = "1";
			}
			else
			{
				data.isUserName = "0";
			}
			draft.texts.add(data);
		}
		draft.rectWidth = width;
		draft.rectHeight = height;
		draft.wenIndex = "" + wenIndex;
		draft.color = color;
		if(isModify)
		{
			draft.isModify = "1";
		}
		else
		{
			draft.isModify = "0";
		}
		draft.clrBackground = template.bgColor;
		draft.background = "" + template.background;
		// maskFgPic first takes the foreground and is overwritten below by maskPic when a template
		// mask exists.
		draft.maskFgPic = template.foreground == null ? null : "" + template.foreground;
		draft.ratio = "" + template.ratio;
		draft.maskVisible = template.visible ? "1" : "0";
		draft.maxCount = "" + template.maxCount;
		draft.templateId = "" + template.templateId;
		for(int i = 0; i < template.watermarkPoints.size(); i++)
		{
			new DraftBoxDatas.waterPoint().points = template.watermarkPoints.get(i).toString();
		}
		draft.waterInfo = template.waterInfo;
		if(template.hasCardText)
		{
			draft.hasCardText = "1";
		}
		else
		{
			draft.hasCardText = "0";
		}
		if(headerPath != null)
		{
			draft.headerPic = headerPath;
		}
		if(template.editable)
		{
			draft.editFlag = "1";
		}
		else
		{
			draft.editFlag = "0";
		}
		draft.effDefaultIndex = "" + template.effectIndex;
		draft.effAlpha = "" + template.effectAlpha;
		if(template.maskPic != null)
		{
			draft.maskFgPic = template.maskPic;
		}
		// A saved QR path is also stored in TextTempInfo.cachedName.
		if(qrPath != null)
		{
			draft.qrcodePic = qrPath;
			TextTempInfo.cachedName = qrPath;
		}
		// The selected cards of each card area are deep-copied into the draft, and a failed copy
		// stores an empty list. cardsCheckCount is overwritten on every pass, so the last card's
		// count wins.
		if(template.cards != null && template.cards.size() > 0)
		{
			for(int i = 0; i < template.cards.size(); i++)
			{
				PolygonCardData data = template.cards.get(i);
				if(data != null)
				{
					ArrayList selectedCards = new ArrayList();
					if(data.selectedCardInfos != null && data.selectedCardInfos.size() > 0)
					{
						try
						{
							selectedCards = ArrayListToDeepClone.deepCopyArrayList(data.selectedCardInfos);
						}
						catch(IOException e1)
						{
							e1.printStackTrace();
						}
						catch(ClassNotFoundException e1)
						{
							e1.printStackTrace();
						}
					}
					draft.cardsCheckCount = data.cardCount;
					draft.cards.add(selectedCards);
				}
			}
		}
		// A non-negative index replaces an existing draft, toFirst inserts at the front, and
		// otherwise the draft is appended; index takes priority over toFirst.
		if(index != -1)
		{
			DraftBoxDatas.drafts.set(index, draft);
		}
		else if(toFirst)
		{
			DraftBoxDatas.drafts.add(0, draft);
		}
		else
		{
			DraftBoxDatas.drafts.add(draft);
		}
	}

	private static Path buildPolygonPath(Point[] points)
	{
		// Builds a closed path through the points in order and returns to the first point, so at
		// least one point is required.
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		for(int i = 1; i < points.length; i++)
		{
			path.lineTo(points[i].x, points[i].y);
		}

		path.lineTo(points[0].x, points[0].y);
		return path;
	}

	public static Rect getBoundingRect(Point[] points)
	{
		// A strict bounding rect: a zero width or zero height returns null, which callers use to
		// skip empty shapes.
		return computeBoundingRect(points, false);
	}

	/**
	 * 外接矩形计算时的坐标初始最小值
	 */
	private final static int MAX_VALUME = 0x7ffffff;

	/**
	 * 求最小点四边型区域
	 * @param points
	 * @param containBorder true:允许宽或高为0,false:宽高必须大于0
	 * @return
	 */
	public static Rect computeBoundingRect(Point[] points, boolean containBorder)
	{
		// The rect starts inverted, with left and top at MAX_VALUME and right and bottom at 0, so
		// it only works for non-negative coordinates such as those from scalePoints. An empty
		// array stays inverted and returns null. Example: (5,5) and (5,20) form a vertical line,
		// which returns null in strict mode and a rect 0 px wide with containBorder.
		Rect rect = null;
		if(points != null)
		{
			rect = new Rect(MAX_VALUME, MAX_VALUME, 0, 0);
			for(int i = 0; i < points.length; i++)
			{
				if(points[i].x < rect.left)
				{
					rect.left = points[i].x;
				}
				if(points[i].x > rect.right)
				{
					rect.right = points[i].x;
				}
				if(points[i].y < rect.top)
				{
					rect.top = points[i].y;
				}
				if(points[i].y > rect.bottom)
				{
					rect.bottom = points[i].y;
				}
			}
			if(containBorder)
			{
				if(rect.left > rect.right || rect.top > rect.bottom)
				{
					rect = null;
				}
			}
			else
			{
				if(rect.left >= rect.right || rect.top >= rect.bottom)
				{
					rect = null;
				}
			}
		}
		return rect;
	}

	/**
	 * 将PointF的形式转换为Point
	 * @param fPoints 需要转换的坐标数组
	 * @param width view 宽度
	 * @param height view 高度
	 * @return
	 */
	public static Point[] scalePoints(PointF[] fPoints, int width, int height)
	{
		// Each fraction is multiplied by the size, rounded and clamped to the range 0 to size.
		// Example: 0.333 × 750 = 249.75 becomes 250, -0.1 becomes 0, and 1.2 becomes 750. Null
		// input returns null.
		Point[] points = null;
		if(fPoints != null)
		{
			points = new Point[fPoints.length];
			for(int i = 0; i < fPoints.length; i++)
			{
				points[i] = new Point();
				points[i].x = Math.round(fPoints[i].x * width);
				if(points[i].x < 0)
				{
					points[i].x = 0;
				}
				if(points[i].x > width)
				{
					points[i].x = width;
				}
				points[i].y = Math.round(fPoints[i].y * height);
				if(points[i].y < 0)
				{
					points[i].y = 0;
				}
				if(points[i].y > height)
				{
					points[i].y = height;
				}
			}
		}
		return points;
	}

	/**
	 * float数组中 最大值
	 * @param floats
	 * @return
	 */
	public static float maxValue(float[] floats)
	{
		// Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException.
		float max = floats[0];
		for(int i = 0; i < floats.length; i++)
		{
			if(floats[i] > max)
			{
				max = floats[i];
			}
		}
		return max;
	}

	/**
	 * float数组中 最小值
	 * @param floats
	 * @return
	 */
	public static float minValue(float[] floats)
	{
		// Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException.
		float min = floats[0];
		for(int i = 0; i < floats.length; i++)
		{
			if(floats[i] < min)
			{
				min = floats[i];
			}
		}
		return min;
	}

	/**
	 * 从bitmap中抠取rect区域，左上角对齐
	 * @param bitmap
	 * @param rect
	 * @return
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, Rect rect)
	{
		// Returns a new bitmap the size of rect, with the source shifted so the rect's top-left
		// corner lands at 0,0; any part of rect outside the source stays transparent. The source
		// is not recycled.
		Bitmap out = null;
		if(bitmap != null && !bitmap.isRecycled() && rect != null)
		{
			out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			new Canvas(out).drawBitmap(bitmap, -rect.left, -rect.top, null);
		}
		return out;
	}

	public static XqBitmap createFilledBitmap(String key, int color, int width, int height)
	{
		// Allocates the bitmap under the given manager key, so releaseByTag with that key frees
		// it, and fills it with one colour; returns null if allocation fails.
		XqBitmap out = XqBitmapManager.createBitmap(
				key,
				width, height,
				Bitmap.Config.ARGB_8888);
		if(out != null && out.bitmap != null)
		{
			Canvas canvas = new Canvas(out.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			out = null;
		}
		return out;
	}

	public static Bitmap scaleBitmap(float ratio, Bitmap src)
	{
		Bitmap dst = null;
		// A ratio of exactly 1 returns src itself. Any other ratio returns a new bitmap, truncated
		// to at least 1×1, and recycles src, so callers must not use src afterwards. Example: 0.5
		// on 301×100 gives 150×50; 1 / 1.536 on 400×300 gives 260×195.
		if(ratio != 1.0f)
		{
			Matrix matrix = new Matrix();
			Bitmap.Config config = src.getConfig();
			matrix.postScale(ratio, ratio);
			int bufW = (int)(src.getWidth() * ratio);
			int bufH = (int)(src.getHeight() * ratio);
			bufW = (bufW > 0) ? bufW : 1;
			bufH = (bufH > 0) ? bufH : 1;
			dst = Bitmap.createBitmap(bufW, bufH, config);
			Canvas canvas = new Canvas(dst);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(src, matrix, null);

			src.recycle();
		}
		else
		{
			dst = src;
		}
		return dst;
	}
}
