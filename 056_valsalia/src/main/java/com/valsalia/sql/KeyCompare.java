package com.valsalia.sql;

import com.valsalia.global.ByteArrays;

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

    /**
     * Judges an index entry's key against a query's range, as the index pages' readFields walk
     * it: bit 1 the key is in the range (a bound is compared over its own length, so a LIKE
     * prefix bounds both sides) and the filter, where there is one, accepts it; bit 2 it lies past
     * the range in the walk's order (the walk stops); bit 4 it lies before the range (the keys
     * under the entry are passed by). A descending first key part walks from the upper bound down.
     */
    public static int compare(boolean descending, byte[] key, Filter filter, byte[] lowerBound,
            byte[] upperBound, int matchFlags) {
        boolean below = lowerBound != null && isBelow(key, 0, key.length, lowerBound, (matchFlags & 1) != 0);
        boolean above = upperBound != null && isAbove(key, 0, key.length, upperBound, (matchFlags & 2) != 0);
        boolean match = !below && !above && (filter == null || filter.accept(key));
        return walkFlags(match, below, above, descending);
    }

    /**
     * Judges an index entry's key against a scan's ranges, one per key column (the column's bytes
     * sized by the index's keyLengths), as the index pages' writeFields walk it; the bits as the
     * other compare gives them, bits 2 and 4 from the key's first column alone.
     */
    public static int compare(byte[] key, BaseIndex index, SortContext context, Cursor cursor) {
        boolean match = true, below = false, above = false, descending = false;
        for (int i = 0; i < context.columns.length; i++) {
            int column = context.columns[i], offset = 0;
            int length = index.keyLengths == null ? key.length : index.keyLengths[column];
            for (int c = 0; c < column; c++)
                offset += index.keyLengths[c];
            byte[][] range = context.keyRanges[i];
            if (range == null || range.length == 0)
                continue;
            byte[] first = range[0], last = range[range.length - 1];
            boolean low = false, high = false, in = true;
            switch (context.operators[i]) {
                case 1031: low = isBelow(key, offset, length, first, false); break;
                case 1033: low = isBelow(key, offset, length, first, true); break;
                case 1032: high = isAbove(key, offset, length, first, false); break;
                case 1034: high = isAbove(key, offset, length, first, true); break;
                case 1035: in = ByteArrays.compare(key, offset, Math.min(length, first.length), first) != 0; break;
                case 1081:
                    in = false;
                    for (byte[] value : range)
                        in |= ByteArrays.compare(key, offset, Math.min(length, value.length), value) == 0;
                    // fall through: the list's first and last bound it
                default:
                    low = isBelow(key, offset, length, first, true);
                    high = isAbove(key, offset, length, last, true);
            }
            match &= in && !low && !high;
            if (column == 0) {
                below = low;
                above = high;
                descending = index.descending != null && index.descending[0];
            }
        }
        return walkFlags(match && (cursor == null || cursor.accept(key)), below, above, descending);
    }

    private static boolean isBelow(byte[] key, int offset, int length, byte[] bound, boolean inclusive) {
        int cmp = ByteArrays.compare(key, offset, Math.min(length, bound.length), bound);
        return cmp < 0 || cmp == 0 && !inclusive;
    }

    private static boolean isAbove(byte[] key, int offset, int length, byte[] bound, boolean inclusive) {
        int cmp = ByteArrays.compare(key, offset, Math.min(length, bound.length), bound);
        return cmp > 0 || cmp == 0 && !inclusive;
    }

    private static int walkFlags(boolean match, boolean below, boolean above, boolean descending) {
        return (match ? 1 : 0) | ((descending ? below : above) ? 2 : 0) | ((descending ? above : below) ? 4 : 0);
    }
}
