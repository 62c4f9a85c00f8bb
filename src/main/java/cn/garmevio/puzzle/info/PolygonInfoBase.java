/*
 * A serializable base for polygon info. bounds is transient, so it is not serialized and is null
 * after deserialization.
 */
package cn.garmevio.puzzle.info;

import android.graphics.Rect;

import java.io.Serializable;

public abstract class PolygonInfoBase implements Serializable {
    public transient Rect bounds;
}
