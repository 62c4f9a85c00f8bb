/*
 * Lazily created singleton that splits a spelling into lower-case syllables at runs of whitespace.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

/**
 * @ClassName CharacterParser
 * @Description 汉字转拼音：国家名的拼音随国家表给出（ChooseAreaUtils），此处只按音节切分
 */
public class CharacterParser {
    private static CharacterParser instance;

    /**
     * Synchronized so two first callers can't create two instances.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * "zhong guo" -> [zhong, guo]
     */
    public java.util.ArrayList<String> getSyllables(String spelling) {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        // Trimming first avoids an empty leading piece; a blank spelling splits to one empty
        // string, which the length test drops, giving an empty list.
        for (String s : spelling.trim().split("\\s+")) {
            if (s.length() > 0) {
                list.add(s.toLowerCase());
            }
        }
        return list;
    }
}
