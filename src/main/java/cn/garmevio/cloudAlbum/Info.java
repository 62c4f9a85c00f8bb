package cn.garmevio.cloudAlbum;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Value holder for a view transition: its own copies of four rectangles plus scale, rotation and
 * scale type. The constructor takes rotation before the scale type.
 */
public class Info {
    RectF startRect = new RectF();
    RectF endRect = new RectF();
    RectF fromRect = new RectF();
    RectF toRect = new RectF();
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;

    public Info(RectF start, RectF end, RectF from, RectF to, float rotatedScale, float rotatedDegree, ImageView.ScaleType scaletype) {
        startRect.set(start);
        endRect.set(end);
        fromRect.set(from);
        toRect.set(to);
        scale = rotatedScale;
        scaleType = scaletype;
        rotation = rotatedDegree;
    }
}
