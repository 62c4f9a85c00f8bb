/*
 * Holds one country row: its display name, its area code, the sort letter whose first character
 * groups rows in SortAdapter, and the pinyin list that PinyinComparator compares entry by entry.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import java.util.ArrayList;

public class SortModel {
    private String countryName;
    private String areaCode;
    private String sortLetter; // 显示首字母
    /**
     * Must be non-null for PinyinComparator, which reads its size and entries.
     */
    private ArrayList<String> pinyinList;
    private String sortKey;

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public ArrayList<String> getPinyinList() {
        return pinyinList;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setPinyinList(ArrayList<String> pinyinList) {
        this.pinyinList = pinyinList;
    }
}
