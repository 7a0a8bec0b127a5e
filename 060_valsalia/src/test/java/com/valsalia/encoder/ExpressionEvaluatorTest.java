package com.valsalia.encoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.IntSet;
import com.valsalia.sql.CacheEntry;
import com.valsalia.sql.ExpressionIndex;
import com.valsalia.sql.StatementBinder;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The expression evaluator the tables' conditions and the aggregates rest on.
 */
class ExpressionEvaluatorTest {
    @Test
    void orOfEqualitiesOnOneColumnBecomesAnInList() throws SQLException {
        ColumnRef x = new ColumnRef("x");
        Object or = new BinaryOperation(59, new BinaryOperation(25, x, Integer.valueOf(1)),
                new BinaryOperation(25, x, Integer.valueOf(3)));

        Object simplified = ExpressionOperators.evaluateExpression(or, null);

        assertTrue(simplified instanceof BinaryOperation);
        assertEquals("X IN (1,3)", ((BinaryOperation) simplified).appendTo(new StringBuffer()).toString());
        x.setValue(Integer.valueOf(3));
        assertEquals(Boolean.TRUE, ((Expression) simplified).evaluate(0, null));
        x.setValue(Integer.valueOf(2));
        assertEquals(Boolean.FALSE, ((Expression) simplified).evaluate(0, null));
    }

    @Test
    void constantsOfAProductAreFoldedBeforeTheColumnIsKnown() throws SQLException {
        ColumnRef x = new ColumnRef("x");
        Object product = new BinaryOperation(15, x, new BinaryOperation(15, Integer.valueOf(2), Integer.valueOf(3)));

        Expression folded = (Expression) ExpressionOperators.evaluateExpression(product, null);

        assertEquals("X*6", folded.appendTo(new StringBuffer()).toString());
        x.setValue(Integer.valueOf(7));
        assertEquals(42, ((Number) folded.evaluate(0, null)).intValue());
    }

    @Test
    void squareRootIsABuiltInFunctionOfOneArgument() throws SQLException {
        Expression root = (Expression) ExpressionOperators.createFunctionCall("sqrt", new Object[] {Integer.valueOf(16)});

        assertEquals(4.0, ((Number) root.evaluate(0, null)).doubleValue());
        assertThrows(SQLException.class, () -> ExpressionOperators.createFunctionCall("SQRT", new Object[0]));
        assertThrows(SQLException.class, () -> ExpressionOperators.createFunctionCall("NO_SUCH_FUNCTION", new Object[0]));
    }

    @Test
    void cachedRowsOfTwoConditionsJoinByAndOrOr() {
        CacheEntry a = new ExpressionIndex("a", rows(1, 3, 5), null);
        CacheEntry b = new ExpressionIndex("b", rows(5, 4, 3), null);

        assertEquals("[3, 5]", java.util.Arrays.toString(StatementBinder.joinDistinctResults("a&b", 58, a, b).toRecordSet(null).rows));
        assertEquals("[1, 3, 4, 5]", java.util.Arrays.toString(StatementBinder.joinDistinctResults("a|b", 59, a, b).toRecordSet(null).rows));
    }

    private static IntSet rows(int... numbers) {
        IntSet set = new IntSet(numbers.length);
        for (int n : numbers) {
            set.add(n);
        }
        return set;
    }
}
