/*
 * Field holder with no accessors; every value, including position and alpha, stays a String.
 */
package cn.garmevio.jsonBean;

/**
 * One entry of Effect/PuzzleEffect.json (EffectParse.loadEffectItems).
 */
public class EffectItem
{
	public String colorPushID;
	public String colocPic;
	public String colorPos;
	public String colorAlpha;
	public String colorName;
	public String colorType;
	public String colorID;
}
