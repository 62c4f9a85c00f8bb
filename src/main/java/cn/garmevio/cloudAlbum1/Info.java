/*
 * Snapshot of a view's geometry: four rectangles plus rotation degree, scale and scale type.
 */
package cn.garmevio.cloudAlbum1;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {

    RectF sourceRect = new RectF();
    RectF targetRect = new RectF();
    RectF startRect = new RectF();
    RectF endRect = new RectF();
    float degree;
    float scale;
    ImageView.ScaleType scaleType;

    /**
     * RectF.set copies the coordinates into this object's own rectangles, so later changes to the
     * arguments don't alter it.
     */
    public Info(RectF sourceRect, RectF targetRect, RectF startRect, RectF endRect, float degree, float scale, ImageView.ScaleType scaleType) {
        this.sourceRect.set(sourceRect);
        this.targetRect.set(targetRect);
        this.startRect.set(startRect);
        this.endRect.set(endRect);
        this.degree = degree;
        this.scaleType = scaleType;
        this.scale = scale;
    }
}
