/*
 * Supplies EffectIconView with its resIds, filterName and thumbnail.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;

public class ItemInfos {
    /**
     * EffectIconView reads indexes 0, 1 and 2.
     */
    public int[] resIds;
    public String filterName;
    public Bitmap thumbnail;
}
