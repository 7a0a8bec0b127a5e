package com.valsalia.sql;

/**
 * How an index key that compares as c to the bound of a condition (c below 0: the key is
 * smaller) answers the condition's comparison: bit 1 takes the key, bit 2 ends a scan in key
 * order (no later key can match), bit 4 skips the keys before this one (none of them can
 * match). The operators are 30 '<', 31 '<=', 32 '>', 33 '>=', 34 '<>' and 35 '='.
 */
public final class KeyMatcher {
    private KeyMatcher() {
    }

    public static int match(int c, int operator) {
        switch (operator) {
            case 30:
                return c < 0 ? 1 : 2;
            case 31:
                return c <= 0 ? 1 : 2;
            case 32:
                return c > 0 ? 1 : 4;
            case 33:
                return c >= 0 ? 1 : 4;
            case 34:
                return c != 0 ? 1 : 0;
            case 35:
                return c == 0 ? 1 : c > 0 ? 2 : 4;
            default:
                return 1;
        }
    }

    /** The same for keys in descending order: the scan ends and skips on the other sides. */
    public static int matchReversed(int c, int operator) {
        int bits = match(c, operator);
        int swapped = bits & 1;
        if ((bits & 2) != 0) {
            swapped |= 4;
        }
        if ((bits & 4) != 0) {
            swapped |= 2;
        }
        return swapped;
    }
}
