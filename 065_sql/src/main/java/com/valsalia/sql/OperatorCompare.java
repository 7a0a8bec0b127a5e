package com.valsalia.sql;

/**
 * Turns the comparison of an index entry with a searched value into the search flags: 1 the entry
 * matches, 2 no later entry can match, 4 no entry before it (nor below it) can match. Operator
 * codes: 25 equal, 26 not equal, 27 greater, 28 less, 29 greater or equal, 30 less or equal.
 */
public final class OperatorCompare {
    static final int FOUND = 1, AFTER = 2, BEFORE = 4;

    private OperatorCompare() {
    }

    /**
     * Flags for entries in ascending order; compared is the entry's comparison with the value,
     * where Integer.MIN_VALUE and Integer.MAX_VALUE mean the shorter one is a prefix of the other.
     */
    public static int ascendingResult(int compared, int operator) {
        int c = compared == Integer.MIN_VALUE || compared == Integer.MAX_VALUE ? 0 : compared;
        switch (operator) {
            case 25:
                return c == 0 ? FOUND : (c > 0 ? AFTER : BEFORE);
            case 26:
                return c == 0 ? 0 : FOUND;
            case 27:
                return c > 0 ? FOUND : BEFORE;
            case 28:
                return c < 0 ? FOUND : AFTER;
            case 29:
                return c >= 0 ? FOUND : BEFORE;
            case 30:
                return c <= 0 ? FOUND : AFTER;
            default:
                return 0;
        }
    }

    /**
     * Flags for entries in descending order, where what follows an entry is less than it: the
     * ascending flags with AFTER and BEFORE swapped.
     */
    public static int descendingResult(int compared, int operator) {
        int flags = ascendingResult(compared, operator);
        return (flags & FOUND) | ((flags & AFTER) != 0 ? BEFORE : 0) | ((flags & BEFORE) != 0 ? AFTER : 0);
    }
}
