/*
 * Adds size, pivot, scale limits, a matrix and user data to Shape. setScale clamps each axis to
 * the limits, and copy builds a new instance of the runtime class and fills it through copyFrom.
 */
package cn.garmevio.graphics;

import android.graphics.Matrix;

public class ShapeEx extends Shape
{
    public int width;
    public int height;
    public float pivotX;
    public float pivotY;

    // 缩放
    public float maxScale = 2.0f;
    public float defaultScale = 1.0f;
    public float minScale = 0.5f;

    public Matrix matrix = new Matrix();
    public Object userData; //放一些自己的数据

    public void setScale(float scaleX, float scaleY)
    {
        // With the default limits, 3.0 becomes 2.0 and 0.2 becomes 0.5.
        if (scaleX > maxScale) this.scaleX = maxScale;
        else if (scaleX < minScale) this.scaleX = minScale;
        else this.scaleX = scaleX;

        if (scaleY > maxScale) this.scaleY = maxScale;
        else if (scaleY < minScale) this.scaleY = minScale;
        else this.scaleY = scaleY;
    }

    public void copyFrom(ShapeEx from)
    {
        bmp = from.bmp;

        pivotX = from.pivotX;
        pivotY = from.pivotY;

        scaleX = from.scaleX;
        scaleY = from.scaleY;
        width = from.width;
        height = from.height;

        x = from.x;
        y = from.y;

        degree = from.degree;
        flip = from.flip;

        maxScale = from.maxScale;
        defaultScale = from.defaultScale;
        minScale = from.minScale;

        // bmp, matrix and userData are assigned by reference, so the two shapes share them.
        matrix = from.matrix;

        userData = from.userData;
    }

    public Object copy()
    {
        Object shape = null;

        try
        {
            // Needs a public no-argument constructor; if creation fails, the stack trace is
            // printed and null is returned.
            shape = getClass().getConstructor().newInstance();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        if (shape != null)
        {
            ((ShapeEx) shape).copyFrom(this);
        }

        return shape;
    }
}
