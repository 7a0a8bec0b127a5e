package com.valsalia.expr;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class AggregateFunctionTest {
    @Test
    void aRunFoldsItsRowsSkippingNullsAndRepeatsUnderDistinct() throws Exception {
        RowSet rows = new RowSet();
        rows.rows = new Object[][] { { 1 }, { 2 }, { null }, { 2 } };
        ParameterExpression value = new ParameterExpression(0, null);
        value.bind(rows);
        AggregateFunction count = AggregateFunction.create("COUNT", false, new Object[] { value });
        AggregateFunction distinct = AggregateFunction.create("count", true, new Object[] { value });
        AggregateFunction avg = AggregateFunction.create("AVG", false, new Object[] { value });
        AggregateFunction max = AggregateFunction.create("MAX", false, new Object[] { value });
        AggregateFunction[] all = { count, distinct, avg, max };
        for (AggregateFunction a : all)
            a.reset();
        assertEquals(0, count.evaluate(0, null));
        for (rows.rowIndex = 0; rows.rowIndex < rows.rows.length; rows.rowIndex++)
            for (AggregateFunction a : all)
                a.accumulate(0, null);
        assertEquals(3, count.evaluate(0, null));
        assertEquals(2, distinct.evaluate(0, null));
        assertEquals(0, new BigDecimal("1.666666666666667").compareTo((BigDecimal) avg.evaluate(0, null)));
        assertEquals(2, max.evaluate(0, null));
    }
}
