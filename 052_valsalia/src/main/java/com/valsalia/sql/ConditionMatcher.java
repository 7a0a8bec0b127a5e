package com.valsalia.sql;

/**
 * Whether an index key meets a comparison with the condition's value, written from the B-tree
 * node's searches, which hand it the key's comparison with that value (negative, 0 or positive;
 * Integer.MAX_VALUE when one is a prefix of the other, which counts as equal) and the
 * condition's opcode (25 and 32 =, 27 &gt;, 28 &lt;, 29 &gt;=, 30 &lt;=, 31 !=). The answer is the
 * nodes' bit set: 1 the key matches, 2 it is beyond the last key that can match, 4 it is before
 * the first one.
 */
final class ConditionMatcher {
    private ConditionMatcher() {
    }

    static int match(int compare, int opcode) {
        int c = compare == Integer.MAX_VALUE ? 0 : compare;
        switch (opcode) {
            case 25:
            case 32:
                return c == 0 ? 1 : c > 0 ? 2 : 4;
            case 27:
                return c > 0 ? 1 : 4;
            case 28:
                return c < 0 ? 1 : 2;
            case 29:
                return c >= 0 ? 1 : 4;
            case 30:
                return c <= 0 ? 1 : 2;
            case 31:
                return c != 0 ? 1 : 0;
            default:
                return 0;
        }
    }
}
