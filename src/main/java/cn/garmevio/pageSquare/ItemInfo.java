/*
 * Display data for one grid cell; source keeps the record it was built from.
 */
package cn.garmevio.pageSquare;

public class ItemInfo {
    public String thumbUrl;
    public String imageUrl;
    public String title;
    public String description;
    public Object source;
}
