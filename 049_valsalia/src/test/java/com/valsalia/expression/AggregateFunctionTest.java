package com.valsalia.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** A group's aggregate: NULL inputs are skipped, DISTINCT inputs are taken once. */
class AggregateFunctionTest {
    private static Object aggregate(String name, boolean distinct, Object... inputs) throws Exception {
        AggregateFunction f = AggregateFunction.create(name, distinct, new Object[] {null});
        for (Object input : inputs) {
            f.setValue(input);
            f.accumulate(0, null);
        }
        return f.evaluate(0, null);
    }

    @Test
    void nullsAndDistinctInputs() throws Exception {
        assertEquals(6L, ((Number) aggregate("SUM", true, 2, 4, 2, null)).longValue());
        assertEquals(6L, ((Number) aggregate("SUM", false, null, 2, 4)).longValue());
        assertEquals(3.0, ((Number) aggregate("AVG", false, null, 2, 4)).doubleValue());
        assertEquals(0, ((Number) aggregate("COUNT", true)).intValue());
        assertNotNull(aggregate("STDDEV", false, null, 2, 4));
    }
}
