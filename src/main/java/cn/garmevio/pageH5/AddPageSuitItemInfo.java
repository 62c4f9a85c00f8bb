/*
 * Plain mutable holder for one suit entry: resource path, icon URL, name, lock object, list
 * position and display flags, some behind getters and setters and the rest public.
 */
package cn.garmevio.pageH5;

import cn.garmevio.suits.LockObject;

public class AddPageSuitItemInfo
{
	private String resPath;
	public String iconUrl;
	public String suitName;
	public LockObject lockObject = null;
	/**
	 * Stays -1 until setPosition is called.
	 */
	private int position = -1;
	public String desc = null;
	public boolean selected = false;
	public boolean visible = true;
	public boolean newFlag = false;
	
	/**
	 * Status codes 0 to 4; no field of this class stores one.
	 */
	public static int STATUS_NORMAL = 0;
	public static int STATUS_DOWNLOADING = 1;
	public static int STATUS_DOWNLOADED = 2;
	public static int STATUS_UPDATE = 3;
	public static int STATUS_PAUSED = 4;
	
	public String getResPath()
	{
		return resPath;
	}
	
	public void setResPath(String path)
	{
		resPath = path;
	}

	public void setSuitName(String name)
	{
		suitName = name;
	}
	
	public boolean getSelected()
	{
		return selected;
	}
	public void setSelected(boolean select)
	{
		selected = select;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(int pos)
	{
		position = pos;
	}
	
	public String getIconUrl()
	{
		return iconUrl;
	}
	
	public void setIconUrl(String url)
	{
		iconUrl = url;
	}
	
	public boolean getVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean value)
	{
		visible = value;
	}
}
