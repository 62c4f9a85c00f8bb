/*
 * Holds a raw comparator that orders map keys by String.compareTo, so "B" sorts before "b" and
 * "a10" before "a2".
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import java.util.Comparator;

public class HangzhouHttpSignEncryption {

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static class MapKeyComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Because the comparator is raw, a key that is not a String throws ClassCastException
            // here.
            String lhsKey = (String) lhs;
            String rhsKey = (String) rhs;
            return compareKeys(lhsKey, rhsKey);
        }

        public int compareKeys(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }
}
