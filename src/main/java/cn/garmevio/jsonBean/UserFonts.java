package cn.garmevio.jsonBean;

/**
 * One name text box of a template's nameTextDic (ParseJsonUtils), all values as the JSON strings.
 */
public class UserFonts
{
	public String LayoutWidth;
	public String LayoutHeight;
	public String Font;
	public String linespace;
	public String FontColor;
	public String MaxFontSize;
	public String MinFontSize;
	public String alignment;
	public String autoStr;
	public String maxHeight;
	public String Frame;
	public String topLineDistance;
	public String leftLineDistance;
}
