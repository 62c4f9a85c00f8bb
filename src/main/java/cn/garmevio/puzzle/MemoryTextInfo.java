/*
 * Holds text with font settings; size defaults to -1, path and color to null.
 */
package cn.garmevio.puzzle;

public class MemoryTextInfo {
    public String fontName;
    public String text;
    public String fontPath = null;
    public float textSize = -1;
    public String textColor = null;
    public boolean italic = false;
    public String textname;
}
