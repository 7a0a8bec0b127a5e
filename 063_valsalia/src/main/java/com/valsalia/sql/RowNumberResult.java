package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.util.RangeList;

import java.sql.SQLException;

/**
 * The records a condition on the record number itself selects (missing from the first commit,
 * written from AbstractTable's lookup by record number): the ranges of first..last that the
 * operator keeps, and the position set over them.
 */
class RowNumberResult
{
    /** The record numbers n of first..last for which "n operator value" holds. */
    static RangeList select(int first, int last, int operator, int value) throws SQLException
    {
        RangeList rows = new RangeList(2);
        switch (operator)
        {
        case 25:
        case 32:
            rows.addRange(Math.max(first, value), Math.min(last, value));
            break;
        case 31:
            rows.addRange(first, Math.min(last, value - 1));
            rows.addRange(Math.max(first, value + 1), last);
            break;
        case 27:
            rows.addRange(Math.max(first, value + 1), last);
            break;
        case 28:
            rows.addRange(first, Math.min(last, value - 1));
            break;
        case 29:
            rows.addRange(Math.max(first, value), last);
            break;
        case 30:
            rows.addRange(first, Math.min(last, value));
            break;
        default:
            throw SQLState.SQLException("Inner error on query by record number with operator " + operator, 393216);
        }
        return rows;
    }

    /** IN (35) keeps the two numbers, BETWEEN (36) the numbers from low to high, within first..last. */
    static RangeList selectRange(int first, int last, int operator, int low, int high)
    {
        RangeList rows = new RangeList(2);
        if (operator == 35)
        {
            rows.addRange(Math.max(first, low), Math.min(last, low));
            rows.addRange(Math.max(first, high), Math.min(last, high));
        }
        else
            rows.addRange(Math.max(first, low), Math.min(last, high));
        return rows;
    }

    /** The position set over the ranges: a list when fewer than five records remain. */
    static ColumnCursor create(String label, RangeList rows)
    {
        Object o = RangeSet.simplify(rows);
        if (o instanceof IntArrayList)
            return new EmptyRowSet(label, (IntArrayList) o, 80);
        return new RowSetFactory(label, (RangeSet) o, 80);
    }
}
