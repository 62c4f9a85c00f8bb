/*
 * Plain data holder for one main-page entry and its kind, page or web.
 */
package cn.garmevio.mainPage;

public class MainItemInfo
{
	public String title;
	public String url;
	public String imagePath;
	public Object extra;
	//类型，0意味着页面，1意味着网页
	public int type = 0;
	public static int TYPE_PAGE = 0;
	public static int TYPE_WEB = 1;
}
