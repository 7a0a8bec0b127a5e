package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.buffer.IntRowBuffer;
import com.valsalia.global.AppendingIntArray;

import org.junit.jupiter.api.Test;

/**
 * Row-id sets of the engine: intersections give sorted values, small results as a plain array and
 * larger ones as ranges.
 */
class IntRangeSetTest {

    private static IntRangeSet ranges(int[][] pairs) {
        IntRowBuffer rows = new IntRowBuffer(pairs.length);
        int size = 0;
        for (int[] p : pairs) {
            rows.addPair(p[0], p[1]);
            size += p[1] - p[0] + 1;
        }
        return new IntRangeSet(rows, size);
    }

    @Test
    void intersectionsAreSortedAndCompacted() {
        Object small = IntRangeSet.intersect(ranges(new int[][] { { 4, 6 }, { 1, 2 } }), ranges(new int[][] { { 2, 5 } }));
        assertTrue(small instanceof AppendingIntArray);
        AppendingIntArray a = (AppendingIntArray) small;
        assertEquals(3, a.getSize());
        assertEquals(2, a.get(0));
        assertEquals(4, a.get(1));
        assertEquals(5, a.get(2));

        Object large = IntRangeSet.intersect(ranges(new int[][] { { 20, 30 }, { 1, 10 } }), ranges(new int[][] { { 0, 25 } }));
        assertTrue(large instanceof IntRangeSet);
        IntRangeSet r = (IntRangeSet) large;
        assertEquals(16, r.getSize());
        assertEquals(1, r.get(0));
        assertEquals(20, r.get(10));
    }
}
