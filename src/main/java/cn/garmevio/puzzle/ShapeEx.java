/*
 * Extends Shape with public rotation, stroke, corner, scale and edge fields, defaulting to a
 * stroke of 2 and scales of 1 and 0.5.
 */
package cn.garmevio.puzzle;

import cn.garmevio.graphics.Shape;

public class ShapeEx extends Shape
{
    public float rotationAngle;
    public float strokeWidth = 2;
    public int cornerCount;
    public float scaleX = 1;
    public float scaleY = 0.5f;
    public float left;
    public float right;
    public float top;
    public float bottom;
}
