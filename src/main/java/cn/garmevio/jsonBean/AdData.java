/*
 * Plain holder of one ad slot. Every field is public and most have accessors; begin_time and
 * end_time have only setters, so they are read through the fields.
 */
package cn.garmevio.jsonBean;

import java.util.List;

/**
 * One home ad slot (hp1-hp8) as MainNetResourceManager stores it in Adv/mainad.json.
 */
public class AdData
{
	public String pic;
	public String url;
	public long begin_time;
	public long end_time;
	public boolean hidePreItem;
	/** statistics code or URL reported on a click */
	public String adBanner;
	/** decoded monitor URLs (StatisticsMonitor) */
	public List<String> click_monitor;
	public List<String> show_monitor;

	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	public void setBegin_time(long begin_time) { this.begin_time = begin_time; }
	public void setEnd_time(long end_time) { this.end_time = end_time; }

	public boolean isHidePreItem() { return hidePreItem; }
	public void setHidePreItem(boolean hidePreItem) { this.hidePreItem = hidePreItem; }

	/**
	 * No setter exists; adBanner is assigned through the public field.
	 */
	public String getAdBanner() { return adBanner; }

	public List<String> getClick_monitor() { return click_monitor; }
	public void setClick_monitor(List<String> click_monitor) { this.click_monitor = click_monitor; }

	public List<String> getShow_monitor() { return show_monitor; }
	public void setShow_monitor(List<String> show_monitor) { this.show_monitor = show_monitor; }
}
