/*
 * Builds row-id sets from integer ranges and represents the larger ones as a column over a
 * RangeSet. scopeFor and scopeForPair turn a comparison operator and its operands into an IntScope
 * of inclusive ranges built from the operands and the row bounds. fromScope sorts those ranges and
 * counts the ids they cover. It returns an IndexedRows list for fewer than five ids and otherwise
 * this class over a RangeSet. The intersect helpers combine two such columns, or one with a bitset
 * column.
 */
package com.valsalia.sql;

import com.valsalia.rowset.IntScope;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class IntScopeRowidList extends ColumnBase
{
    /**
     * Shared scratch arrays for the operands. Each entry point locks its array while filling it
     * and running computeScope, so concurrent callers do not overwrite each other's operands.
     */
    private static final int[] singleValue = new int[1];
    private static final int[] pairValues = new int[2];

    protected RangeSet rowids;

    public static final ColumnBase fromScope(String label, IntScope scope)
    {
        Object ids;

        // Sorts the ranges by their start, which is column 0.
        scope.sort(new int[] {0}, new boolean[] {false});
        int childCount = 0;
        for (int i = 0; i < scope.size(); i++)
        {
            // A range whose start exceeds its end adds nothing. For example, [3,7] adds 5 ids and
            // [9,8] adds none.
            if (scope.get(i)[0] <= scope.get(i)[1])
            {
                childCount +=
                    (scope.get(i)[1] - scope.get(i)[0] + 1);
            }
        }
        // Small sets are expanded into a plain list. For example, ranges [2,3] and [7,7] give 2, 3
        // and 7.
        if (childCount < 5)
        {
            ids = new IntList(childCount);
            if (childCount > 0)
            {
                for (int i = 0; i < scope.size(); i++)
                {
                    for (int j = scope.get(i)[0];
                            j <= scope.get(i)[1]; j++)
                    {
                        ((IntList) ids).add(j);
                    }
                }
            }
            return new IndexedRows(label, (IntList) ids, 0);
        }
        ids = new RangeSet(scope, childCount);
        return new IntScopeRowidList(label, (RangeSet) ids, 80);
    }

    public static final IntScope scopeFor(int upperRows, int lowerRows,
                                          int op, int operand)
            throws SQLException
    {
        IntScope scope;

        synchronized (singleValue)
        {
            singleValue[0] = operand;
            scope = computeScope(upperRows, lowerRows, op, singleValue);
        }
        return scope;
    }

    public static final IntScope scopeForPair(int upperRows, int lowerRows,
            int op, int operand1, int operand2) throws SQLException
    {
        IntScope scope;

        synchronized (pairValues)
        {
            pairValues[0] = operand1;
            pairValues[1] = operand2;
            scope = computeScope(upperRows, lowerRows, op, pairValues);
        }
        return scope;
    }

    private static final IntScope computeScope(int from, int to, int op,int[] v) throws SQLException
    {
        int bottom = from, top = to;

        IntScope scope = new IntScope(5);
        // With from 1 and to 100, LESS_THAN 10 gives [1,9], GREATER_THAN 10 gives [11,100], and
        // EQUAL 10 gives [10,10] with no clipping.
        switch (op)
        {
            case SymbolID.EQUAL:
            case SymbolID.EXACT_EQUAL:
            case 201:
                bottom = top = v[0];
                break;
            case SymbolID.LESS_THAN:
                bottom = from;
                top = v[0] - 1;
                break;
            case SymbolID.LESS_THAN_OR_EQUAL:
                bottom = from;
                top = v[0];
                break;
            case SymbolID.GREATER_THAN:
                bottom = v[0] + 1;
                top = to;
                break;
            case SymbolID.GREATER_THAN_OR_EQUAL:
                bottom = v[0];
                top = to;
                break;
            case SymbolID.NOT_EQUAL:
                // NOT_EQUAL with from 1 and to 100: v 5 splits into [1,4] and [6,100], v 1 gives
                // [2,100], v 100 gives [1,99], and v 0 or v 101 keeps [1,100].
                int below = v[0] - 1;
                int above = v[0] + 1;
                if (above <= from || below >= to)
                {
                    break;
                }
                if (below < from)
                {
                    bottom = above <= from ? from : above;
                    top = to;
                }
                else if (above > to)
                {
                    bottom = from;
                    top = below <= to ? below : to;
                }
                else
                {
                    scope.add(from, below);
                    scope.add(above, to);
                    return scope;
                }
                break;
            case SymbolID.IN:
                // Adds one single-point range per operand, which through these entry points is one
                // or two ranges.
                for (int i = 0; i < v.length; i++)
                {
                    scope.add(v[i], v[i]);
                }
                return scope;
            case SymbolID.BETWEEN:
                // Clips [v0,v1] to the bounds. For example, with from 1 and to 100, BETWEEN 0 and
                // 50 gives [1,50].
                bottom = v[0] <= from ? from : v[0];
                top = v[1] >= to ? to : v[1];
                break;
            default:
                // Any operator not listed above raises an SQLException.
                throw SQLState.SQLException("IntScopeRowidList can't support calculate type " + op, 270337);
        }
        // The range may come out empty. For example, LESS_THAN 1 with from 1 yields [1,0], which
        // fromScope counts as zero ids.
        scope.add(bottom, top);
        return scope;
    }

    public IntScopeRowidList(String label, RangeSet rs, int m)
    {
        // The RangeSet's byte size is also what capacity reports.
        super(label, m, rs.getByteSize());
        rowids = rs;
    }

    public int size()
    {
        return rowids.size();
    }

    public int capacity()
    {
        return rowids.getByteSize();
    }

    protected int currentValue()
    {
        // Reads the id at the cursor's current position within the RangeSet.
        return rowids.get(position);
    }

    public CellValue get(int i)
    {
        // The index only picks the type through resolveType. The value always wraps the whole
        // RangeSet.
        return new BitmapColumnValue(rowids, true, resolveType(this, i));
    }

    protected static final  ColumnBase intersect(String label,
                                                 IntScopeRowidList s,
                                                 IntScopeRowidList s2)
    {
        // RangeSet.intersect returns either an IntList or a RangeSet, and that choice decides the
        // column class. The type comes from the first column.
        Object r = RangeSet.intersect(s.rowids, s2.rowids);
        if (r instanceof IntList)
        {
            return new IndexedRows(label, (IntList) r, s.type);
        }
        return new IntScopeRowidList(label, (RangeSet) r, s.type);
    }

    protected static final  ColumnBase intersectWith(String label,
            IntScopeRowidList s, BitSetColumn b)
    {
        // The bitset is turned into a list and intersected with this set's ids, so the result is
        // always an IndexedRows list.
        return new IndexedRows(label, IntList.intersection(s.rowids, b.bitSet.toIntList()), s.type);
    }
}
