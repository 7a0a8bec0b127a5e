package com.valsalia.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.SubQueryExpression;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/** The LIKE, BETWEEN, IN and subquery rules of the predicates the planner builds and evaluates. */
class SqlPredicateTest {
    private static Object eval(Object predicate) throws Exception {
        return ((SqlPredicate) predicate).evaluate(0, null);
    }

    @Test
    void likeMatchesWildcardsEscapesAndNot() throws Exception {
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createLike("abxc", "a%c", null, null)));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createLike("abc", "a_c", null, null)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createLike("abcd", "a_c", null, null)));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createLike("a%c", "a\\%c", Character.valueOf('\\'), null)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createLike("abc", "a\\%c", Character.valueOf('\\'), null)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createLike("abxc", "a%c", null, Boolean.TRUE)));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createILike("ABXC", "a%c", null, null)));
        // no wildcard: an equality on the literal
        assertEquals(25, SqlPredicate.createLike("abc", "abc", null, null).operator);
    }

    @Test
    void betweenAndItsConstantForms() throws Exception {
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createBetween(Integer.valueOf(5), null, Integer.valueOf(1), Integer.valueOf(9), null)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createBetween(Integer.valueOf(5), Boolean.TRUE, Integer.valueOf(1), Integer.valueOf(9), null)));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createBetween(Integer.valueOf(10), Boolean.TRUE, Integer.valueOf(1), Integer.valueOf(9), null)));
        assertEquals(Boolean.FALSE, SqlPredicate.createBetween(Integer.valueOf(5), null, Integer.valueOf(9), Integer.valueOf(1), null));
        assertEquals(25, ((SqlPredicate) SqlPredicate.createBetween("x", null, Integer.valueOf(4), Integer.valueOf(4), null)).operator);
    }

    @Test
    void inListNotInAndNull() throws Exception {
        Object[] list = {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)};
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createIn(Integer.valueOf(3), null, list)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createIn(Integer.valueOf(4), null, list)));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createIn(Integer.valueOf(2), Boolean.TRUE, list)));
        assertNull(eval(SqlPredicate.createIn(null, null, list)));
        // a NULL element: a match is TRUE, else the result is unknown
        Object[] withNull = {null, Integer.valueOf(1)};
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createIn(Integer.valueOf(1), null, withNull)));
        assertNull(eval(SqlPredicate.createIn(Integer.valueOf(4), Boolean.TRUE, withNull)));
    }

    /** A subquery node over one INTEGER column holding the given rows, as the planner attaches it. */
    private static SubQueryExpression subquery(int... values) {
        ObjectArrayList rows = new ObjectArrayList();
        for (int v : values)
            rows.add((Object) new Object[]{Integer.valueOf(v)});
        SubQueryExpression node = new SubQueryExpression();
        node.setResult(new ArrayResultSet(new ColumnDescriptor[]{
                new ColumnDescriptor(null, 0, "N", Types.INTEGER, 1, 10, 0, null)}, rows, 0, null));
        return node;
    }

    private static SubQueryExpression quantified(int quantifier, int... values) {
        SubQueryExpression node = subquery(values);
        node.operator = quantifier;
        return node;
    }

    @Test
    void subqueryExistsInAndQuantifiedComparisons() throws Exception {
        assertEquals(Boolean.TRUE, eval(new SqlPredicate(38, null, subquery(1))));
        assertEquals(Boolean.FALSE, eval(new SqlPredicate(38, Boolean.TRUE, subquery(1))));
        assertEquals(Boolean.FALSE, eval(new SqlPredicate(38, null, subquery())));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createIn(Integer.valueOf(2), null, subquery(1, 2, 3))));
        assertEquals(Boolean.FALSE, eval(SqlPredicate.createIn(Integer.valueOf(5), null, subquery(1, 2, 3))));
        assertEquals(Boolean.TRUE, eval(SqlPredicate.createIn(Integer.valueOf(5), Boolean.TRUE, subquery(1, 2, 3))));
        // 2 > ANY (1,2,3), 2 > ALL (1,2,3), 4 > ALL (1,2,3), and ALL over no rows
        assertEquals(Boolean.TRUE, eval(new SqlPredicate(27, Integer.valueOf(2), quantified(128, 1, 2, 3))));
        assertEquals(Boolean.FALSE, eval(new SqlPredicate(27, Integer.valueOf(2), quantified(127, 1, 2, 3))));
        assertEquals(Boolean.TRUE, eval(new SqlPredicate(27, Integer.valueOf(4), quantified(127, 1, 2, 3))));
        assertEquals(Boolean.TRUE, eval(new SqlPredicate(27, Integer.valueOf(0), quantified(127))));
    }
}
