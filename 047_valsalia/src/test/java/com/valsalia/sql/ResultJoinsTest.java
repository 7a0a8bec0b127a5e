package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.IntList;

import org.junit.jupiter.api.Test;

class ResultJoinsTest {
    private static final int PARAMETER = -2147483546, RENAME = -2147483545, CONSTANT = -2147483544,
            NULLABLE = -2147483543, MIXED = -2147483542, PARAMETER_SLOT = -2147483541;

    @Test
    void planCodesSortOnceAndReduceToTheSlotTheyPlan() {
        IntList stack = new IntList();
        stack.addAll(new int[] {3, CONSTANT, 3, PARAMETER});
        stack.endTerm();
        assertArrayEquals(new int[] {PARAMETER, CONSTANT, 3}, stack.toArray());
        assertEquals(PARAMETER_SLOT, ResultJoins.operatorOf(stack.toArray()));
        assertEquals(3, ResultJoins.operatorOf(new int[] {CONSTANT, 3}));
        assertEquals(MIXED, ResultJoins.operatorOf(new int[] {1, 2}));
        assertEquals(RENAME, ResultJoins.operatorOf(new int[] {PARAMETER}));
        assertEquals(CONSTANT, ResultJoins.operatorOf(new int[] {CONSTANT}));
        assertEquals(NULLABLE, ResultJoins.operatorOf(new int[] {NULLABLE, 2}));
    }
}
