/*
 * Turns a filter expression into a row filter, either through a named index or, where nameIndex
 * does not know the expression's index key, by computing record numbers over 1 to the record
 * count. On the index route, execute turns the operand into low/high key pairs, and newCursor asks
 * resultFiller to collect matching records into a list or bit set. findIndex reports which route
 * applies and builds an index on demand when distinct keys are given. A position returned by
 * nameIndex selects the IndexKey in handles at that same position.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.TaskPool;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.expression.Operators;
import com.valsalia.filter.SequenceFilter;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.IntBitSet;
import com.valsalia.global.IntCollection;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndex;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

/**
 * A query that resolves expressions through named indexes, or on record
 * numbers where no index is found.
 */
public abstract class QueryBase extends TableBase {
    /**
     * Parallel to handles: position i from nameIndex.indexOf selects handles[i], which is cast to
     * IndexKey.
     */
    protected transient NameIndex nameIndex = null;
    protected transient Object[] handles = null;
    /**
     * May be null; newCursor then returns a cursor with no rows.
     */
    protected ResultFiller resultFiller;
    private TaskPool pool;

    protected QueryBase(String s, TaskPool tp) {
        super(s);
        pool = tp;
    }

    @Override
    protected int findIndex(int type, String indexKey, Object[] distinctKeys)
            throws SQLException {
        // Without a name index, 0 is returned and nothing is built.
        if (nameIndex == null)
            return 0;
        int hashIndex = nameIndex.indexOf(indexKey);
        // A missing index is built once from the distinct keys, then looked up again.
        if (hashIndex < 0 && distinctKeys != null) {
            ResultFiller.buildIndex(this, indexKey, distinctKeys, 0);
            hashIndex = nameIndex.indexOf(indexKey);
        }
        if (hashIndex < 0) {
            // Results: 1 when the index is found, 2 for lookup codes -1 or -2, and 0 for any other
            // negative code.
            if (hashIndex == -2
                    || hashIndex == -1)
                return 2;
            else
                return 0;
        }
        return 1;
    }

    /**
     * Execute expression, through the index named by the expression or, where
     * there is none, on record numbers.
     *
     * @param expr
     *            the expression to execute.
     * @param lang
     *            passed on to operator evaluation.
     * @return the filtered record numbers.
     * @throws SQLException
     *             if the index lookup fails.
     */
    @Override
    protected RowFilter execute(Expression expr, int lang)
            throws SQLException {
        String text=null;
        // Converted with text null; the code below handles Number, Object[] and, for operator 38,
        // byte[] results.
        Object valueObj = ExpressionUtil.convert(
                expr.operator, expr.operand, 32, text);
        // This description names every cursor built below.
        String resfName = Expression.describe(expr, valueObj).toString();

        byte[][] rangeKeys = null;
        int indexKey = nameIndex.indexOf(expr.indexKey);
        if (indexKey == -2
                || indexKey == -1) {
            // No usable index: work on record numbers.
            if (expr.operator == 37 && valueObj instanceof Number) {
                // Operator 37 with a number selects one record: with 10 records, 5 gives a one-row
                // list, while 0 or 11 gives an empty cursor.
                int row = ((Number) valueObj).intValue();
                IntList idx;
                SequenceBase cursor;
                if (row >= 1 && row <= getRecordCount(false)) {
                    idx = new IntList(1);
                    idx.add(row);
                    cursor = new ListCursor(resfName, idx, expr.cursorType);
                } else {
                    cursor = ListCursor.empty(resfName);
                }
                return cursor.toFilter(expr.cursorType);
            }
            SequenceFilter filter = null;
            if (valueObj instanceof Number) {
                // Any other operator with a number becomes a sequence filter over records 1 to the
                // record count.
                filter = Sequences.createFilter(1, getRecordCount(false),
                        expr.operator, ((Number) valueObj).intValue());
            } else if (valueObj instanceof Object[]) {
                Object objs[] = (Object[]) valueObj;
                IntList idx = new IntList(objs.length);
                for (int i = 0; i < objs.length; ++i) {
                    if (objs[i] instanceof Number) {
                        int row = ((Number) objs[i]).intValue();
                        // Non-number entries are skipped; for operator 40, numbers outside 1 to
                        // the record count are also dropped, while other operators keep every
                        // number.
                        if (expr.operator == 40) {
                            if (row > 0 && row <= getRecordCount(false))
                                idx.add(row);
                        } else
                            idx.add(row);
                    }
                }
                // Operator 40 needs at least one kept number; operator 41 needs exactly two
                // numbers in order, e.g. {3,7} but not {7,3}. Any other case leaves filter null
                // and gives an empty cursor.
                if (expr.operator == 40 && idx.size() > 0
                        || expr.operator == 41 && idx.size() == 2
                        && idx.get(0) <= idx.get(1)) {
                    if (expr.operator == 40)
                        filter = Sequences.createFilter(1, getRecordCount(false),
                                expr.operator, idx.toArray());
                    else
                        filter = Sequences.createFilter(1, getRecordCount(false),
                                expr.operator, idx.get(0),
                                idx.get(1));
                }
            } else if (expr.operator == 99
                    || expr.operator == 96) {
                // Operators 99 and 96 with a non-number, non-array value cover the whole range 1
                // to the record count, using filter flags 0x05.
                filter = new SequenceFilter(
                        0x05);
                filter.setRange(1, getRecordCount(false));
            }
            SequenceBase cursor;
            if (filter == null)
                cursor = ListCursor.empty(resfName);
            else
                cursor = Sequences.createCursor(resfName, filter);
            return cursor.toFilter(expr.cursorType);
        }

        // Past the -1/-2 branch, any other negative code is an internal error.
        if (indexKey < 0)
            throw SQLState.SQLException("Inner error on query with index expression",
                    393216);
        if (expr.operator != 41 && expr.operator != 40) {
            if (expr.operator == 38) {
                // Operator 38 expects the converted value to be a byte[] prefix.
                byte[] prefix = (byte[]) valueObj;
                rangeKeys = ((IndexKey) handles[indexKey])
                        .keyRange(prefix, text);
                // Cut the range keys down to the length of the given key.
                if (rangeKeys[0] instanceof byte[] && prefix.length != rangeKeys[0].length) {
                    if (prefix.length >= rangeKeys[0].length) {
                        return ListCursor.empty(resfName).toFilter(expr.cursorType);
                    }
                    rangeKeys[0] = ByteArrays.copy(rangeKeys[0], 0, prefix.length);
                    rangeKeys[1] = ByteArrays.copy(rangeKeys[1], 0, prefix.length);
                }
            } else if (expr.operator != 99 && expr.operator != 96) {
                rangeKeys = ((IndexKey) handles[indexKey])
                        .keyRange(valueObj, text);
            } else {
                // Operators 99 and 96 pass a pair of null keys.
                rangeKeys = new byte[2][];
            }
        } else {
            Object vs[] = (Object[]) valueObj;
            if (expr.operator == 41) {
                // The pair forms a range only when compute(35, low, high) yields Boolean true;
                // otherwise the result is empty.
                Object ordered = Operators.compute(35, vs[0], vs[1], lang, text);
                if (!(ordered instanceof Boolean) || !(Boolean) ordered) {
                    return ListCursor.empty(resfName).toFilter(expr.cursorType);
                }
            } else if (vs.length == 0) {
                return ListCursor.empty(resfName).toFilter(expr.cursorType);
            }
            // Value i fills slots 2i and 2i+1, so three values give six keys.
            rangeKeys = new byte[vs.length * 2][];
            for (int i = 0; i < vs.length; ++i) {
                byte k[][] = ((IndexKey) handles[indexKey])
                        .keyRange(vs[i], text);
                rangeKeys[i * 2 + 0] = k[0];
                rangeKeys[i * 2 + 1] = k[1];
            }
            // Sort the key pairs, keeping the two keys of each pair together.
            if (expr.operator == 40 && vs.length > 1) {
                // The second and first keys go into parallel arrays that are sorted together and
                // written back at the same index a, so each value's two keys stay paired.
                byte[][] minIdx = new byte[vs.length][];
                byte[][] maxIdx = new byte[vs.length][];
                for (int a = 0; a < vs.length; ++a) {
                    minIdx[a] = rangeKeys[a * 2 + 1];
                    maxIdx[a] = rangeKeys[a * 2 + 0];
                }
                ByteArrays.sort(minIdx, maxIdx, 0,
                        vs.length, text);
                rangeKeys = new byte[vs.length * 2][];
                for (int a = 0; a < vs.length; ++a) {
                    rangeKeys[a * 2 + 0] = maxIdx[a];
                    rangeKeys[a * 2 + 1] = minIdx[a];
                }
            }
        }
        boolean useBitSet = false;
        if (useBitSet) {
            switch (expr.operator) {
                case 30:
                    if (Operators.isTextType(SqlTypes.typeOf(expr.dataType))) {
                        useBitSet = false;
                        break;
                    }
                case 32:
                case 33:
                case 34:
                case 35:
                case 37:
                case 38:
                case 40:
                case 41:
                    final long maxBitSetSize = 2000000;
                    if (getRecordCount(false) <= maxBitSetSize)
                        useBitSet = true;
                    else
                        useBitSet = false;
                    break;
                default:
                    useBitSet = false;
                    break;
            }
        }
        // Gets the index position, the key array and the pool's temp path.
        SequenceBase cursor = newCursor(indexKey, expr, rangeKeys, resfName, pool, pool.tempPath, useBitSet);
            // Each candidate record is visited with gotoRecord and kept only if it is not deleted
            // and still matches the expression; this moves the table's current record. The kept
            // values form a new list cursor of the same type.
            if (expr.recheck) {
                IntList idx = new IntList(1000);
                cursor.beforeFirst();
                while (cursor.next()) {
                    int row = cursor.recordNumber();
                    if (gotoRecord(row) && !isDeleted() &&
                            Operators.matches(expr, lang, text)) {
                        idx.add(cursor.current());
                    }
                }
                cursor = new ListCursor(resfName, idx,
                        cursor.type);
            }

        return cursor.toFilter(expr.cursorType);
    }

    protected SequenceBase newCursor(int index, Expression expr,
            Object[] idx, final String recfName,
            TaskPool pool, String tempPath, boolean useBitSet)
            throws SQLException {
        // A bit set sized to the record count, or a list with initial capacity 5.
        IntCollection indexSet;
        if (useBitSet)
            indexSet = new IntBitSet(getRecordCount(false));
        else
            indexSet = new IntList(5);
        int type = 94;
        IndexKey indexKey = (IndexKey) handles[index];
        // Without a filler the set stays empty, so the cursor has no rows.
        if (resultFiller != null) {
            resultFiller.fill(indexKey, indexSet, expr, idx,
                    pool, tempPath, useBitSet);
        }
        if (useBitSet)
            return new BitSetCursor(recfName, (IntBitSet) indexSet);
        // List cursors built here get type 94.
        return new ListCursor(recfName, (IntList) indexSet,
                type);
    }
}
