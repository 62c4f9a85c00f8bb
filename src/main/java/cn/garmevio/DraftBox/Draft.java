/*
 * Groups an array of RotationImg objects, a path string, and a selected flag that starts false.
 */
package cn.garmevio.DraftBox;

import cn.garmevio.puzzle.RotationImg;

public class Draft
{
    public RotationImg[] imgs;
    public String path;
    public boolean selected = false;
}
