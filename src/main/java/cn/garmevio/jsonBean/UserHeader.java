/*
 * Holds per-key font settings for the user name text and header point strings.
 */
package cn.garmevio.jsonBean;

import java.util.HashMap;

public class UserHeader
{
	public HashMap<String, UserFonts> nameTextDic;
	public HashMap<String, String> headerPoint;
}
