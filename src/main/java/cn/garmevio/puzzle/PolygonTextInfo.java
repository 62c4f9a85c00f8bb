package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.util.ArrayList;

/**
 * One text slot of a template: its frame, font and layout settings from the template file, the
 * user's text and edit state, and the laid out lines drawTextInfo caches. Sizes and baseY start at
 * -1 (unset).
 */
public class PolygonTextInfo
{
	// template data
	public String key;
	public String textType = "";
	public String autoStr;
	public Object data;
	public PointF[] points;
	public String font = "Default";
	public String fontColor;
	public float fontSize = -1;
	public int maxFontSize = -1;
	public int minFontSize = -1;
	public int textSizeIndex = -1;
	public int lineSpace;
	public float lineSpacing;
	public float lineHeight;
	public int leftLineDistance;
	public int layoutWidth;
	public int layoutHeight;
	public String alignment;
	public String textAlign;
	public int direction;
	public String style;
	public String textKey;
	public boolean isBold;
	public boolean italic;
	public boolean singleLine;
	public boolean fixedFontSize;
	public boolean movable = true;
	public boolean topLayer;
	public boolean fontEnabled;
	public boolean isNickName;

	// user edits
	public String text;
	public boolean edited;
	public boolean textChanged;
	public boolean fontChanged;
	public boolean sizeChanged;
	public boolean alignChanged;
	public boolean colorChanged;
	public float scale = -1;
	public ArrayList<CardInfo> cards = new ArrayList<>();

	// layout cache
	public Paint paint;
	public Bitmap cachedBitmap;
	public float baseY = -1;
	public ArrayList<String> lines = new ArrayList<>();
	public ArrayList<Float> lineXs = new ArrayList<>();
}
