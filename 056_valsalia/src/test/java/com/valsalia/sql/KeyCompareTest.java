package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KeyCompareTest {

    private static int judge(WholeKeyCondition q, String key, boolean descending) {
        return KeyCompare.compare(descending, key.getBytes(), null, q.lowerBound, q.upperBound, q.matchFlags);
    }

    @Test
    void aRangeLetsItsKeysThroughAndTellsTheWalkWhereItEnds() {
        // BETWEEN "B" AND "D": 1 in it, 2 past it, 4 before it
        WholeKeyCondition between = new WholeKeyCondition(1078, new int[] {0}, new Object[1]);
        between.keyValues = new byte[][] {"B".getBytes(), "D".getBytes()};
        between.setBounds();
        assertEquals(4, judge(between, "A", false));
        assertEquals(1, judge(between, "B", false));
        assertEquals(1, judge(between, "D", false));
        assertEquals(2, judge(between, "E", false));
        // a descending key walks from the top down: past the range is below it
        assertEquals(2, judge(between, "A", true));
        // "> B" leaves B out; a LIKE prefix matches the keys that start with it
        WholeKeyCondition above = new WholeKeyCondition(1031, new int[] {0}, new Object[1]);
        above.keyValues = new byte[][] {"B".getBytes()};
        above.setBounds();
        assertEquals(4, judge(above, "B", false));
        WholeKeyCondition like = new WholeKeyCondition(1071, new int[] {0}, new Object[1]);
        like.keyValues = new byte[][] {"AB".getBytes()};
        like.setBounds();
        assertEquals(1, judge(like, "ABX", false));
        assertEquals(2, judge(like, "AC", false));
    }
}
