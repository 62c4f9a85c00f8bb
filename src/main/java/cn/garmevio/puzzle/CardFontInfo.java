/*
 * Holds editable text lines, the selected line index and a text size.
 */
package cn.garmevio.puzzle;

import java.util.List;

public class CardFontInfo {
    public int selectedIndex = 0;
    public List<StringBuilder> texts;
    public int textSize;
}
