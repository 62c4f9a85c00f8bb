/*
 * Mutable data holder for one polygon template. It holds the aspect ratio and outline, per-cell
 * point arrays, and the background, effect, mask, QR-code and watermark layers with their point
 * arrays. It also holds card regions as PolygonCardData and text entries as PolygonTextInfo. Many
 * numeric fields start at -1, and variableForegrounds starts null until it is set.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.jsonBean.PolygonVariableFgData;

import java.util.ArrayList;

public class PolygonTemplate
{
	public int templateId;
	public String name;
	public float ratio;
	public PointF[] outline;
	public int columns = 1;
	public int rows = -1;
	public Object background;
	public Object preview;
	public Object foreground;
	public ArrayList<PointF[]> cellPoints = new ArrayList<PointF[]>();
	public int fontIndex = -1;
	public int sizeIndex = -1;
	public float spacing = -1;
	public String group = null;
	public ArrayList<Object> effects = new ArrayList<Object>();
	public ArrayList<PointF[]> effectPoints = new ArrayList<PointF[]>();

	public ArrayList<Object> masks = new ArrayList<>();
	public ArrayList<PointF[]> maskPoints = new ArrayList<>();

	public ArrayList<PolygonCardData> cards = new ArrayList<PolygonCardData>();
	public ArrayList<PolygonVariableFgData> variableForegrounds = null;
	public boolean editable = false;
	/**
	 * Painter's accessors index this list directly, so an entry has to exist for every index they
	 * are given.
	 */
	public ArrayList<PolygonTextInfo> texts = new ArrayList<>();
	public boolean visible = true;
	public int maxCount = -1;
	public String category = null;

	// background colour or texture
	public int bgType;
	public int bgColor;
	public int defaultColor;
	public Object bgValue;
	public int textureRes = -1;
	public int textureAlpha = -1;
	public String textureEffect;
	public int wenliIndex = -1;
	// template-wide photo effect
	public boolean useTemplateEffect;
	public int effectIndex = -1;
	public int effectAlpha;
	public String effStr;
	public float effAlpha;
	// texts, cards and extra layers
	public String fontColor;
	public boolean hasCardText;
	public boolean hasTextType;
	public String maskPic;
	public Object headerPic;
	public PointF[] headerPoints;
	public ArrayList<Object> qrCodePics = new ArrayList<Object>();
	public ArrayList<PointF[]> qrCodePoints = new ArrayList<PointF[]>();
	public ArrayList<Object> watermarkPics = new ArrayList<Object>();
	public ArrayList<PointF[]> watermarkPoints = new ArrayList<PointF[]>();
	public String waterInfo;
}
