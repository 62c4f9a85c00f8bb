/*
 * Holds one app entry as plain mutable fields with a getter and setter each: id, title, icon and
 * download URLs, description, type and image key.
 */
package cn.garmevio.AppMarket;

public class AppItemInfo
{
	private String appId;
	private String title;
	private String iconUrl;
	private String downloadUrl;
	private String description;
	/**
	 * Must be a decimal integer string, since AppMarketCache.addToList parses it; only 1, 2 and 3
	 * put the entry into a list.
	 */
	private String type;
	/**
	 * Passed along with the icon URL when a row queues its icon load.
	 */
	private String imageKey;
	
	public String getImageKey()
	{
		return imageKey;
	}
	public void setImageKey(String imageKey)
	{
		this.imageKey = imageKey;
	}
	
	public String getAppId()
	{
		return appId;
	}
	public void setAppId(String appId)
	{
		this.appId = appId;
	}
	
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
