/*
 * Plain data holder for one list entry: text, link, payload, badge count and flags.
 */
package cn.garmevio.userCenterPage;

public class ItemInfo {
    public boolean selected = false;
    public boolean hidden = false;
    public String title;
    public String subtitle;
    public String linkUrl;
    public Object payload;
    public String badgeCount = "0";
    public boolean enabled = false;
}
