/*
 * Mutable holder for one card region of a template: its polygon points, type and style, the list
 * of CardInfo choices and the chosen ones, size and colours. cardIndex starts at -1 and
 * selectedCardInfos starts null.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;

import cn.garmevio.cardpage.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class PolygonCardData
{
	public String title;
	public int cardType;
	public int cardStyle;
	public PointF[] points = null;
	public int cardIndex = -1;
	public int cardCount = 0;
	public int cardFlags = 0;
	public List<CardInfo> cardInfos = new ArrayList<CardInfo>();
	public List<CardInfo> selectedCardInfos = null;
	public int cardOffset = 0;
	public List<CardInfo> autoOptions = new ArrayList<CardInfo>();
	public int maxOptionCount;
	public int width;
	public int height;
	public int textColor;
	public int thumbColor;
	public String thumbImageType;
	public int textSize = -1;
	public String fillColor;
	public String lineColor;
}
