/*
 * Plain bean for one group header in the transfer list: a title, an icon resource id, and an item
 * count that the adapter shows beside the title when it is not zero.
 */
package cn.garmevio.cloudAlbum1;

public class TransGroupInfo {
    private String title;
    private int count;
    private int iconRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
