/*
 * A process-wide static holder for text-editing state shared between screens: texts and links,
 * source and save paths, selected page, template, category, font and text indexes, edit flags and
 * cached card lists. Nothing is per instance, so every reader and writer sees the same values; -1
 * marks an unset index or size.
 */
package cn.garmevio.puzzle;

import cn.garmevio.cardpage.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class TextTempInfo {
    public static ArrayList<MemoryTextInfo> memoryTexts = new ArrayList<>();
    public static ArrayList<HotLinkInfo> hotLinks = new ArrayList<>();
    public static String sourcePath = "";
    public static String savePath = "";
    public static int pageIndex = -1;
    public static int templateIndex = -1;
    public static int categoryIndex = -1;
    public static boolean isEdited = false;
    public static boolean isEnabled = true;
    public static String fontName = null;
    public static ArrayList<List<CardInfo>> cardLists;
    public static Object cachedData;
    public static String cachedName;
    public static String title;
    public static String text;
    public static int textSize = -1;

    /**
     * Resets only the card lists, the cached data and name, and textSize; paths, indexes, flags
     * and every other field keep their values until set again.
     */
    public static void clearAll() {
        if (cardLists != null) {
            cardLists.clear();
            for (int i = 0; i < cardLists.size(); i++) {
                cardLists.get(i).clear();
            }
            cardLists = null;
        }
        cachedData = null;
        cachedName = null;
        textSize = -1;
    }

    public static String lastLink = "";
    public static String draftUserName;
    public static String fontColor;
    public static int fontIndex = -1;
    public static int textIndex = -1;
    public static String editingText;
    public static boolean isEditing = false;
    public static boolean needRefresh = false;
    public static ArrayList<Integer> editedItems = new ArrayList<>();
    public static int cardInfoCount = -1;
    public static String headerImagePath;
}
