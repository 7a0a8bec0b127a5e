package com.valsalia.sql;

/**
 * Compares an index entry's key with the key an index page walk seeks, as IndexNode and IndexPage
 * find where a key goes. The result's bits: 1 the entry satisfies the operator (the walk stops
 * there), 4 the entry's key is below the sought one (the keys under the entry are passed by).
 */
public final class KeyCompare {

    private KeyCompare() {
    }

    /**
     * cmp is the entry's key compared with the sought key (below zero where the entry's is lower);
     * operator a comparison code as IndexFilter searches with them: 1031 above, 1032 below, 1033
     * not below, 1034 not above, 1035 not equal, 1036 equal.
     */
    public static int compareFlags(int cmp, int operator) {
        boolean taken;
        switch (operator) {
            case 1031: taken = cmp > 0; break;
            case 1032: taken = cmp < 0; break;
            case 1033: taken = cmp >= 0; break;
            case 1034: taken = cmp <= 0; break;
            case 1035: taken = cmp != 0; break;
            case 1036: taken = cmp == 0; break;
            default: throw new IllegalArgumentException("No comparison operator " + operator);
        }
        return (taken ? 1 : 0) | (cmp < 0 ? 4 : 0);
    }
}
