/*
 * Builds Android Paint objects for template text and for user-added text, loading each named
 * typeface once and reusing it from a static cache that both builders share. createPaint reads one
 * entry of PolygonTemplate.texts through the accessors below. It scales that entry's font size
 * from template units to the drawn height and turns a hex colour string into an opaque ARGB int.
 * createPaintForInfo does the same from a TextAddView.TextInfo, without scaling. loadTypeface
 * looks a font name up in the fonts folder on external storage and then in the app's assets,
 * falling back to Typeface.DEFAULT.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import cn.garmevio.textPage.TextAddView;
import cn.garmevio.utils.FileUtils;

import java.io.IOException;
import java.util.HashMap;

public class Painter
{
	/**
	 * Keyed by the trimmed font name alone: whichever builder loads a name first stores it, and
	 * every later lookup of that name in either builder returns that same Typeface.
	 */
	public static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/**
	 * index selects an entry of data.texts and must be in range, or the first accessor throws
	 * IndexOutOfBoundsException; templateWidth and templateHeight map sizes given in
	 * template-width units onto the height being drawn.
	 */
	public static Paint createPaint(Context context, PolygonTemplate data, int index, float templateHeight, float templateWidth, String text)
	{
		String fontName = getFontName(data, index).trim();
		int initSize = getLeftUnits(data, index);
		int size = getTopUnits(data, index);
		String color = getColor(data, index);
		int leftPos = getWidthUnits(data, index);
		boolean isBold = data.texts.get(index).isBold;
		// a font size of -1 means none was set, so the size is derived from the units
		float fontSize = data.texts.get(index).fontSize / templateWidth * templateHeight;
		// The -1 sentinel goes through the same scaling as fontSize, so an unset size matches
		// exactly. Example: fontSize 30, templateWidth 600, templateHeight 900 gives 45; if unset,
		// maxFontSize 40 over layoutWidth 400 times 900 gives 90.
		float textSize = fontSize != -1.0f / templateWidth * templateHeight ? fontSize : (float)initSize / leftPos * templateHeight;
		Paint paint = new Paint();
		// Adding 0xff000000 to a six-digit RGB hex string sets full alpha before the cast to int,
		// so "ff0000" becomes 0xffff0000, opaque red; a string that is not hex makes parseLong
		// throw NumberFormatException.
		final long baseValue = Long.parseLong("ff000000", 16);
		int code = (int)(Long.parseLong(color, 16) + baseValue);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float textH = fm.bottom - fm.top;
		paint.setColor(code);

		// Only half the computed size is applied, so the two examples above draw at 22.5 and 45.
		paint.setTextSize(textSize * 0.5f);
		Typeface typeface = Typeface.DEFAULT;
		if(typefaceCache.containsKey(fontName))
		{
			typeface = typefaceCache.get(fontName);
		}
		else
		{
			typeface = loadTypeface(context, fontName, isBold);
			typefaceCache.put(fontName, typeface);
		}
		paint.setTypeface(typeface);
		paint.setAntiAlias(true);

		return paint;
	}

	/**
	 * Uses info.size as given, with no template scaling or halving, and passes info.downFont to
	 * loadTypeface as the bold flag.
	 */
	public static Paint createPaintForInfo(Context context, TextAddView.TextInfo info)
	{
		String fontName = info.font.trim();
		String color = info.color;
		float size = info.size;
		boolean isBd = info.downFont;
		final long baseValue = Long.parseLong("ff000000", 16);
		int code = (int)(baseValue + Long.parseLong(color, 16));

		Paint paint = new Paint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textH = fm.bottom - fm.top;
		paint.setColor(code);
		paint.setTextSize(size);
		Typeface typeface;
		if(typefaceCache.containsKey(fontName))
		{
			typeface = typefaceCache.get(fontName);
		}
		else
		{
			typeface = loadTypeface(context, fontName, isBd);
			typefaceCache.put(fontName, typeface);
		}
		paint.setTypeface(typeface);
		paint.setAntiAlias(true);

		return paint;
	}

	public static Typeface loadTypeface(Context context, String fontName, boolean bd)
	{
		Typeface typeface = null;
		// A URL-style name is cut down to the text after its last slash, so only the file name is
		// looked up locally.
		if(fontName.contains("http://"))
		{
			fontName = fontName.substring(fontName.lastIndexOf("/") + 1, fontName.length());
		}

		// Three reserved names go straight to Typeface.DEFAULT, as does any name found in neither
		// place below.
		if(!fontName.equals("lihei pro.ttf") && !fontName.equals("Heiti SC") && !fontName.equals("Default"))
		{
			// This one name is replaced by a different file name before any lookup.
			if(fontName.equals("Helvetica CE 35 Thin.ttf"))
			{
				fontName = "Helvetica Neue CE 35 Thin.ttf";
			}
			// The external-storage fonts folder is checked first; if a file found there fails to
			// load, the default face is used and the assets are not tried.
			if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/" + fontName))
			{
				try
				{
					typeface = Typeface.createFromFile(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/" + fontName);
				}
				catch(Exception ex)
				{
					typeface = Typeface.DEFAULT;
				}
			}
			else
			{
				try
				{
					// Opening and then closing the asset makes a missing file throw IOException
					// here, which sends control to the external-storage retry below.
					context.getAssets().open("Fonts/" + fontName).close();
					typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontName);
				}
				catch(IOException e)
				{
					// The folder prefix is added only when it is not already present, so a name
					// that already holds the full path is used unchanged.
					if(fontName != null && !fontName.contains(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/"))
					{
						fontName = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/" + fontName;
					}
					if(FileUtils.existsOnSdCard(fontName))
					{
						typeface = Typeface.createFromFile(fontName);
					}
					else
					{
						typeface = Typeface.DEFAULT;
					}
				}
			}
		}
		else
		{
			typeface = Typeface.DEFAULT;
		}

		return typeface;
	}

	/**
	 * Like every accessor below, this reads data.texts.get(index), which throws
	 * IndexOutOfBoundsException for an index outside the list.
	 */
	public static String getFontName(PolygonTemplate data, int index)
	{
		return data.texts.get(index).font;
	}

	/**
	 * Returns the entry's alignment, the same field that getAlignment and getAlign return.
	 */
	public static String getText(PolygonTemplate data, int index)
	{
		return data.texts.get(index).alignment;
	}

	public static String getColor(PolygonTemplate data, int index)
	{
		return data.texts.get(index).fontColor;
	}

	public static String getLabel(PolygonTemplate data, int index)
	{
		return data.texts.get(index).autoStr;
	}

	public static int getTextSizeIndex(PolygonTemplate data, int index)
	{
		return data.texts.get(index).textSizeIndex;
	}

	/**
	 * Returns the entry's text field, as getFixedText and getUserText do.
	 */
	public static String getFontPath(PolygonTemplate data, int index)
	{
		return data.texts.get(index).text;
	}

	/**
	 * Reads layoutWidth, which createPaint uses as the divisor when no font size is set.
	 */
	public static int getWidthUnits(PolygonTemplate data, int index)
	{
		return data.texts.get(index).layoutWidth;
	}

	public static int getHeightUnits(PolygonTemplate data, int index)
	{
		return data.texts.get(index).layoutHeight;
	}

	/**
	 * Reads maxFontSize, the numerator of createPaint's fallback size; getMaxFontSize returns the
	 * same field.
	 */
	public static int getLeftUnits(PolygonTemplate data, int index)
	{
		return data.texts.get(index).maxFontSize;
	}

	/**
	 * Reads minFontSize, as getMinFontSize does.
	 */
	public static int getTopUnits(PolygonTemplate data, int index)
	{
		return data.texts.get(index).minFontSize;
	}

	public static String getAlignment(PolygonTemplate data, int index)
	{
		return data.texts.get(index).alignment;
	}

	public static PointF[] getPoints(PolygonTemplate data, int index)
	{
		return data.texts.get(index).points;
	}

	public static String getAlign(PolygonTemplate data, int index)
	{
		return data.texts.get(index).alignment;
	}

	public static int getIndent(PolygonTemplate data, int index)
	{
		return data.texts.get(index).leftLineDistance;
	}

	public static String getFixedText(PolygonTemplate data, int index)
	{
		return data.texts.get(index).text;
	}

	public static String getDefaultText(PolygonTemplate data, int index)
	{
		return data.texts.get(index).autoStr;
	}

	public static String getUserText(PolygonTemplate data, int index)
	{
		return data.texts.get(index).text;
	}

	public static String getTypeface(PolygonTemplate data, int index)
	{
		return data.texts.get(index).font;
	}

	public static int getBaseHeight(PolygonTemplate data, int index)
	{
		return data.texts.get(index).layoutHeight;
	}

	public static String getFontStyle(PolygonTemplate data, int index)
	{
		return data.texts.get(index).style;
	}

	/**
	 * The float fontSize is truncated toward zero, so 12.9 becomes 12 and an unset -1 stays -1.
	 */
	public static int getFontSize(PolygonTemplate data, int index)
	{
		return (int)data.texts.get(index).fontSize;
	}

	public static int getMaxFontSize(PolygonTemplate data, int index)
	{
		return data.texts.get(index).maxFontSize;
	}

	public static int getMinFontSize(PolygonTemplate data, int index)
	{
		return data.texts.get(index).minFontSize;
	}

	/**
	 * Returns fontColor, the same string that getColor gives.
	 */
	public static String getShadowColor(PolygonTemplate data, int index)
	{
		return data.texts.get(index).fontColor;
	}

	public static String getType(PolygonTemplate data, int index)
	{
		return data.texts.get(index).textType;
	}

	public static int getLineSpacing(PolygonTemplate data, int index)
	{
		return data.texts.get(index).lineSpace;
	}
}
