/*
 * Orders SortModel rows by comparing their pinyin lists entry by entry with String.compareTo, so
 * the first differing entry decides; any argument that is not a SortModel fails the cast.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * @ClassName PinyinComparator
 * @Description 排列电话区号
 */

public class PinyinComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareModels((SortModel) lhs, (SortModel) rhs);
    }

    public int compareModels(SortModel lmodel, SortModel rmodel) {
        int ret;
        ArrayList<String> l = lmodel.getPinyinList();
        ArrayList<String> r = rmodel.getPinyinList();

        int len = (l.size() < r.size() ? l.size() : r.size());
        for (int i = 0; i < len; i++) {
            if (l.get(i).compareTo(r.get(i)) != 0) {
                ret = l.get(i).compareTo(r.get(i));
                return ret;
            }

        }

        // When all shared entries match, the shorter list comes first, e.g. ["zhong"] before
        // ["zhong","guo"]; otherwise the result is 1.
        ret = l.size() < r.size() ? -1 : 1;
        return ret;
    }
}
