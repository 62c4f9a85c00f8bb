/*
 * Holds phone area codes as rows of name, code and pinyin, and turns them into SortModel entries
 * for the country list. getCountryList puts the HOT rows first, in table order, with the star
 * letter that heads SideBar.LETTERS. The other rows follow, sorted with PinyinComparator.
 * getAreaName looks a code up in the same two tables.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName ChooseAreaUtils
 * @Description 国家和地区电话区号表：前四项为常用（★），其余按拼音排序
 */
public class ChooseAreaUtils {
    // 名称, 区号, 拼音
    private static final String[][] HOT = {
            {"中国", "86", "zhong guo"},
            {"中国香港", "852", "zhong guo xiang gang"},
            {"中国澳门", "853", "zhong guo ao men"},
            {"中国台湾", "886", "zhong guo tai wan"},
    };
    /**
     * Each row's third cell must be non-empty, since its first character becomes the group letter.
     * Codes may repeat: 美国 and 加拿大 both use "1".
     */
    private static final String[][] COUNTRIES = {
            {"阿根廷", "54", "a gen ting"}, {"阿联酋", "971", "a lian qiu"}, {"埃及", "20", "ai ji"},
            {"爱尔兰", "353", "ai er lan"}, {"奥地利", "43", "ao di li"}, {"澳大利亚", "61", "ao da li ya"},
            {"巴基斯坦", "92", "ba ji si tan"}, {"巴西", "55", "ba xi"}, {"比利时", "32", "bi li shi"},
            {"波兰", "48", "bo lan"}, {"丹麦", "45", "dan mai"}, {"德国", "49", "de guo"},
            {"俄罗斯", "7", "e luo si"}, {"法国", "33", "fa guo"}, {"菲律宾", "63", "fei lv bin"},
            {"芬兰", "358", "fen lan"}, {"韩国", "82", "han guo"}, {"荷兰", "31", "he lan"},
            {"柬埔寨", "855", "jian pu zhai"}, {"老挝", "856", "lao wo"},
            {"马来西亚", "60", "ma lai xi ya"}, {"美国", "1", "mei guo"}, {"加拿大", "1", "jia na da"}, {"蒙古", "976", "meng gu"},
            {"缅甸", "95", "mian dian"}, {"墨西哥", "52", "mo xi ge"}, {"南非", "27", "nan fei"},
            {"挪威", "47", "nuo wei"}, {"葡萄牙", "351", "pu tao ya"}, {"日本", "81", "ri ben"},
            {"瑞典", "46", "rui dian"}, {"瑞士", "41", "rui shi"}, {"沙特阿拉伯", "966", "sha te a la bo"},
            {"泰国", "66", "tai guo"}, {"土耳其", "90", "tu er qi"}, {"西班牙", "34", "xi ban ya"},
            {"希腊", "30", "xi la"}, {"新加坡", "65", "xin jia po"}, {"新西兰", "64", "xin xi lan"},
            {"意大利", "39", "yi da li"}, {"印度", "91", "yin du"}, {"印度尼西亚", "62", "yin du ni xi ya"},
            {"英国", "44", "ying guo"}, {"越南", "84", "yue nan"},
    };

    public static List<SortModel> getCountryList() {
        List<SortModel> list = new ArrayList<>();
        for (String[] c : HOT) {
            list.add(toModel(c, "★"));
        }
        List<SortModel> others = new ArrayList<>();
        for (String[] c : COUNTRIES) {
            // The group letter is the first pinyin character uppercased, e.g. "a gen ting" gives
            // "A".
            others.add(toModel(c, c[2].substring(0, 1).toUpperCase()));
        }
        // Only the non-hot rows are sorted, so the hot rows stay on top whatever the comparator
        // does with the star.
        Collections.sort(others, new PinyinComparator());
        list.addAll(others);
        return list;
    }

    /**
     * 区号对应的国家或地区名，如 "86" -> "中国"；未知区号返回 ""
     */
    public static String getAreaName(String areaCode) {
        // HOT is searched before COUNTRIES and the first match wins, so "1" returns 美国, which
        // precedes 加拿大. A null code matches no row and gives "".
        for (String[][] table : new String[][][]{HOT, COUNTRIES}) {
            for (String[] c : table) {
                if (c[1].equals(areaCode)) {
                    return c[0];
                }
            }
        }
        return "";
    }

    private static SortModel toModel(String[] c, String letter) {
        SortModel model = new SortModel();
        model.setCountryName(c[0]);
        model.setAreaCode(c[1]);
        model.setSortLetter(letter);
        model.setPinyinList(CharacterParser.getInstance().getSyllables(c[2]));
        model.setSortKey(c[2]);
        return model;
    }
}
