/*
 * Grid item data: an image file path and whether its filtered overlay is showing.
 */
package cn.garmevio.DraftBox.Page;

/**
 *  网格项数据类
 */
public class ItemInfo {
    public String path;
    public boolean filtered = false;
}
