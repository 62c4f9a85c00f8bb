package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import java.util.Comparator;

public class HangzhouHttpSignEncryption {

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static class MapKeyComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            String str1 = (String) lhs;
            String str2 = (String) rhs;
            return compareKeys(str1, str2);
        }

        // Sorts keys with String.compareTo, which orders by UTF-16 code unit, so "B" sorts before
        // "a". A key that is not a String fails with ClassCastException.
        public int compareKeys(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }
}
