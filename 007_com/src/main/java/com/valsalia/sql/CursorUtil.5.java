package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Level;
import com.dorlafen.global.RowBuffer;
import com.dorlafen.global.VisitedSet;
import com.valsalia.country.ExternalSorter;
import com.valsalia.country.Operators;
import com.valsalia.country.RowWriter;
import com.valsalia.graph.Advancer;
import com.valsalia.graph.Positionable;
import com.valsalia.graph.Rewindable;

/**
 * Static helpers for positioning cursors, nested-loop row fetching, row filtering
 * and materializing joined rows.
 */
public final class CursorUtil {

    private static final int BIND_MODE_LOCAL = 0x01;

    /**
     * Adds one row of resolved values for the flagged columns, but only when every
     * column is flagged and has a non-null source value.
     */
    private static void applyConvertedValues(RowBuffer target, Object[] values,
                                            boolean[] isLocalQuery,
                                            int mode,
                                            String encoding) {

        Object[] converted = new Object[values.length];
        int validLength = 0;
        for (int j = 0; j < values.length; j++) {
            if (!isLocalQuery[j])
                continue;
            try {
                converted[j] = Operators .resolve(values[j], mode, encoding);
                // The count uses the source value, not the converted one. A column whose resolve
                // throws is not counted, so any failure suppresses the row.
                if (values[j] != null) {
                    validLength++;
                }
            } catch (SQLException e) {
                // a column that cannot be resolved is left empty
            }
        }
        // An empty values array gives 0 == 0 and adds an empty row.
        if (validLength == values.length)
            target.add(converted);
    }

    /** Positions the data set, and its index cursor if any, before the first row. */
    protected static final void closeCursor(PlanItem dataSet, Positionable fi) throws SQLException {
        if (fi == null) {
            dataSet.beforeFirst();
        } else {
            // With an index cursor, only these two kinds of data set are repositioned themselves.
            // Other kinds move only through the index cursor.
            if (dataSet instanceof ResultSetDataSet || dataSet instanceof TableScan) {
                dataSet.beforeFirst();
            }
            fi.beforeFirst();
        }
    }

    /** Positions the data set, and its index cursor if any, after the last row. */
    protected static final void endCursor(PlanItem dataSet, Positionable fi) throws SQLException {
        if (fi == null) {
            dataSet.afterLast();
        } else {
            if (dataSet instanceof ResultSetDataSet || dataSet instanceof TableScan) {
                dataSet.afterLast();
            }
            fi.afterLast();
        }
    }

    /** Positions the stream before its first entry. */
    protected static final void closeStream(Rewindable di) throws SQLException {
        di.beforeFirst();
    }

    /** Positions the stream after its last entry. */
    protected static final void endStream(Rewindable di) throws SQLException {
        di.afterLast();
    }

    /** Moves the data set by {@code amount} rows, through its index cursor when one is given. */
    static protected boolean advanceWithFilter(PlanItem dataSet, Advancer ci, int amount) throws SQLException {
        if (ci == null) {
            return dataSet.moveRelative(amount);
        } else {
            // applyFilter runs only after a successful advance, and both must succeed.
            return ci.advance(amount) && dataSet.applyFilter(ci);
        }
    }

    /** Nested-loop move over the joined tables by {@code i} matching rows (backwards when negative). */
    static protected final void executeNestedLoop(int i, PlanItem[] dataSets, Object[] values, ExecutionContext executon, CachedResult cache, int tempFileLevel, ConnectOptions options) throws SQLException {
        // Resumes at the level where the previous move stopped. The level is saved back to
        // cache.generation at the end.
        int index = cache.generation;
        int step = 1;
        // A negative count moves backwards: the count becomes positive and each step is -1.
        if (i < 0) {
            i = -i;
            step = -step;
        }

        outer:
        while (i > 0) {
            // Depth-first walk. A success descends one level, and a failure backs up so the outer
            // level advances.
            if (advanceWithFilter(dataSets[index], cache.cache2[index][index], step)) {
                if (canFillFrom(index, dataSets, cache.source, cache.cache2[index][index], options.withNulls, options)) {
                    if (cache.indexMap[index] != null) {
                        for (int j = 0; j < cache.indexMap[index].length; j++) {
                            int ti = cache.indexMap[index][j];
                            if (cache.dynamicFlags != null && cache.dynamicFlags[ti])
                                continue;
                            cache.resultValues[ti] = Operators .resolve(values[ti], options.mode, options.encoding);
                        }
                    }
                    // Only a full-depth combination that passes the filters counts toward i.
                    if (index == dataSets.length - 1) {
                        if (allMatch(cache.cache, options)) {
                            i--;
                        }

                    } else {
                        index++;
                        // The next level is refilled from the values bound at outer levels. It is
                        // then placed at its start or end to match the direction.
                        fillColumn(cache.cache2, index, cache.source, dataSets, executon, 1003, tempFileLevel, options);
                        if (step > 0) {
                            closeCursor(dataSets[index], cache.cache2[index][index]);
                        } else {
                            endCursor(dataSets[index], cache.cache2[index][index]);
                        }
                    }
                }
            } else {
                // The outermost table is exhausted, so fewer moves than requested were made.
                if (index == 0)
                    break outer;
                index--;
            }
            executon.tick();
        }
        cache.generation = index;
    }

    /**
     * Passes {@code row} to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setRowLimit(PageSlot _this, int row) throws SQLException {
        if (_this instanceof ResultHolder2) {

            ResultHolder2 tmp = (ResultHolder2) _this;
            // Only an ExternalSorter cursor receives the limit; other cursors are left as they
            // are.
            if (tmp.cursor instanceof ExternalSorter) {
                tmp.cursor.limitRows(row);
            }

        } else {
            // Any slot that is not a ResultHolder2 is cast to CachedResult.
            CachedResult cache = (CachedResult) _this;
            if (cache.cache2 != null && cache.cache2[0][0] != null) {
                cache.cache2[0][0].deleteRow(row);
            }
        }
    }

    /**
     * Passes a value for position {@code row} to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setParameter(PageSlot _this, int row, Object value) throws SQLException {
        if (_this instanceof ResultHolder2) {

            ResultHolder2 rs = (ResultHolder2) _this;
            if (rs.cursor instanceof ExternalSorter) {
                rs.cursor.updateRow(row, KeyConverter.toKey(value));
            }

        } else {
            CachedResult cache = (CachedResult) _this;
            if (cache.cache2 != null && cache.cache2[0][0] != null) {
                cache.cache2[0][0].evaluate(row, value);
            }
        }
    }

    /**
     * Passes a value to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setValueAt(PageSlot dataSet, Object value, int index) throws SQLException {
        if (dataSet instanceof ResultHolder2) {

            ((ResultHolder2) dataSet).cursor.setRowBytes(KeyConverter.toKey(value), index);
        } else {
            CachedResult resultValues = (CachedResult) dataSet;
            if (resultValues.cache2 != null && resultValues.cache2[0][0] != null) {
                resultValues.cache2[0][0].setObject(value);
            }
        }
    }

    /**
     * Moves the materialized cursor by {@code i} rows that pass the filters (backwards when negative).
     */
    static protected final void drainLoop(int i, PlanItem[] dataSets, int[] mappings, ExternalSorter op, Object[] values, ConnectOptions options) throws SQLException {
        int step = 1;
        if (i < 0) {
            i = -i;
            step = -step;
        }
        while (i > 0) {
            // Only rows passing the filters count toward i, and an exhausted cursor ends the move
            // early.
            if (op.advanceCursor(step)) {
                if (allMatch(values, options))
                    i--;
            } else {
                break;
            }
        }
    }

    /**
     * Counts or estimates the number of rows the result will produce.
     */
    protected static final int computeRowCount(boolean isLocal, PlanItem[] dataSets, Object[] cache, ExecutionContext cr, PageSlot _this, ConnectOptions options) throws SQLException {
        int tmpFile = 0;
        if (_this instanceof CachedResult) {
            CachedResult cache_n = (CachedResult) _this;

            // With aggregate blocks the result is always a single row.
            if (cache_n.blocks != null) {
                tmpFile = 1;
            } else if (isLocal && cache_n.source.values != null) {
                if (dataSets.length != 0) {
                    tmpFile = 0;
                    int i = 0;
                    int index = 0;
                    // ownerId caps the exact count, and counting stops once that many rows are
                    // found.
                    index += _this.ownerId;

                    // All levels are rewound before and after counting, so every cursor ends
                    // before its first row whatever the count moved.
                    for (int k = 0; k < dataSets.length; k++) {
                        closeCursor(dataSets[k], cache_n.cache2[k][k]);
                    }

                    outer:for (;tmpFile < index;) {
                        if (advanceWithFilter(dataSets[i], cache_n.cache2[i][i], 1)) {

                            if (canFillFrom(i, dataSets, cache_n.source, cache_n.cache2[i][i], options.withNulls, options)) {
                                if (i == dataSets.length - 1) {
                                    tmpFile++;
                                } else {
                                    i++;
                                    fillColumn(cache_n.cache2, i, cache_n.source, dataSets, cr, 1003, index, options);
                                    closeCursor(dataSets[i], cache_n.cache2[i][i]);
                                }
                            }
                        } else {
                            if (i == 0)
                                break outer;
                            i--;

                        }
                        cr.tick();
                    }

                    for (int k = 0; k < dataSets.length; k++) {
                        closeCursor(dataSets[k], cache_n.cache2[k][k]);
                    }
                } else {
                    int i = 0;

                    // With no tables there is one row, or as many as the longest array-valued
                    // column. For example, arrays of 2 and 5 elements give 5.
                    tmpFile = 1;
                    if (cache_n.indexMap[i] != null) {
                        for (int j = 0; j < cache_n.indexMap[i].length; j++) {
                            int ti = cache_n.indexMap[i][j];
                            if (cache_n.dynamicFlags != null && cache_n.dynamicFlags[ti])
                                continue;
                            cache_n.resultValues[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);
                            if (cache_n.resultValues[ti] instanceof Object[]) {
                                if (tmpFile < ((Object[]) cache_n.resultValues[ti]).length) {
                                    tmpFile = ((Object[]) cache_n.resultValues[ti]).length;
                                }
                            }
                        }
                    }
                }
            } else {
                // Estimate only: the product of each table's maximum size, except that the first
                // table uses its index cursor's row count when one exists. For example, a count of
                // 10 with two tables of 100 and 50 gives 50,000.
                tmpFile = 1;
                for (int i = 0; i < dataSets.length; i++) {
                    if (i > 0 || cache_n.cache2[i][i] == null) {
                        tmpFile *= dataSets[i].getMaxBytes(isLocal);
                    } else {
                        tmpFile *= cache_n.cache2[i][i].getRowCount();
                    }
                }
            }
            // Example: a product that wraps to Integer.MIN_VALUE becomes 0 | 2^28 = 268,435,456.
            // Any negative product ends up non-negative and at least 2^28.
            if (tmpFile < 0) {
                // overflowed product: keep it positive and large
                tmpFile = tmpFile & Integer.MAX_VALUE | (1 << 28);
            }

        } else {
            tmpFile = (int) ((ResultHolder2) _this).cursor.getRowCount();
        }
        return tmpFile;
    }

    /**
     * Nested-loop fetch into a RowBuffer, up to {@code limit} rows, with aggregate blocks when present.
     */
    static protected void fetchRows(PlanItem[] dataSets, Object[] cache, RowBuffer rd, ExecutionContext cr, CachedResult ref, int limit, boolean isLocal, ConnectOptions options) throws SQLException {

        // Continues from the level reached by the previous fetch.
        int index = ref.generation;
        // An aggregate keeps a single row, added only while the buffer is empty, so a limit of 2
        // is never reached and the loop runs until every joined row has been fed to the blocks.
        // With a limit of 1 it would stop after the first row.
        if (limit <= 1 && ref.blocks != null) {
            limit = 2;
        }
        if (dataSets.length != 0) {
            outer:
            while (rd.size() < limit) {

                if (advanceWithFilter(dataSets[index], ref.cache2[index][index], 1)) {
                    if (canFillFrom(index, dataSets, ref.source, ref.cache2[index][index], options.withNulls, options)) {

                        if (ref.indexMap[index] != null) {
                            for (int j = 0; j < ref.indexMap[index].length; j++) {
                                int li = ref.indexMap[index][j];
                                // Flagged columns are left unresolved here. With aggregate blocks
                                // they are filled after the loop.
                                if (ref.dynamicFlags != null && ref.dynamicFlags[li])
                                    continue;
                                ref.resultValues[li] = Operators .resolve(cache[li], options.mode, options.encoding);
                            }
                        }
                        if (index == dataSets.length - 1) {
                            // Blocks are evaluated for every full-depth row, without the filter
                            // test used for plain rows.
                            if (ref.blocks != null) {
                                for (int i = 0; i < ref.blocks.length; i++) {
                                    ref.blocks[i].evaluate(options.mode, options.encoding);
                                }
                                if (rd.size() == 0) {
                                    rd.add(ArgumentUtil.copyOf(ref.resultValues));
                                }
                            } else {
                                if (allMatch(ref.cache, options)) {

                                    // The extra trailing slot, when present, carries the innermost
                                    // table's value object and its hasMoreRows flag.
                                    if (ref.resultValues.length > cache.length) {
                                        ref.resultValues[cache.length] = new BoundValue( dataSets[index] .getValueObject(),  dataSets[index].hasMoreRows());
                                    }

                                    // resultValues is reused for every row, so each buffered row
                                    // must be a copy.
                                    rd.add(ArgumentUtil.copyOf(ref.resultValues));
                                }
                            }
                        } else {
                            index++;
                            fillColumn(ref.cache2, index, ref.source, dataSets, cr, 1003, limit, options);
                            closeCursor(dataSets[index], ref.cache2[index][index]);
                        }
                    }
                } else {
                    if (index == 0)
                        break outer;
                    index--;

                }
                cr.tick();
            }
            // After an aggregate with no row, a local query may still get one row from the flagged
            // columns. Otherwise the single row has its flagged columns refreshed, or is dropped
            // if the filters fail.
            if (ref.blocks != null && ref.dynamicFlags != null) {
                if (rd.size() == 0) {
                    if (isLocal) {
                        applyConvertedValues(rd, cache, ref.dynamicFlags, options.mode, options.encoding);
                    }
                } else {
                    copyNewColumns(rd, cache, ref, options);
                }
            }
            // Saved so the next fetch resumes at this level.
            ref.generation = index;
        } else {

            // With zero tables there is one evaluation. tmpFile records the longest array among
            // the resolved columns for the expansion below.
            int tmpFile = 0;
            if (ref.indexMap[index] != null) {
                for (int j = 0; j < ref.indexMap[index].length; j++) {
                    int ti = ref.indexMap[index][j];
                    if (ref.dynamicFlags != null && ref.dynamicFlags[ti])
                        continue;
                    ref.resultValues[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);
                    if (ref.resultValues[ti] instanceof Object[]) {
                        if (tmpFile < ((Object[]) ref.resultValues[ti]).length) {
                            tmpFile = ((Object[]) ref.resultValues[ti]).length;
                        }
                    }
                }
            }

            if (ref.blocks != null) {
                for (int m = 0; m < ref.blocks.length; m++) {
                    ref.blocks[m].evaluate(options.mode, options.encoding);
                }
                if (rd.size() == 0) {
                    rd.add(ArgumentUtil.copyOf(ref.resultValues));
                }
            } else {
                if (allMatch(ref.cache, options)) {

                    if (ref.resultValues.length > cache.length) {
                        ref.resultValues[cache.length] = new BoundValue( dataSets[index].getValueObject(),  dataSets[index].hasMoreRows());
                    }

                    rd.add(ArgumentUtil.copyOf(ref.resultValues));
                }
            }

            if (ref.blocks != null && ref.dynamicFlags != null) {
                if (rd.size() == 0) {
                    if (isLocal) {
                        applyConvertedValues(rd, cache, ref.dynamicFlags, options.mode, options.encoding);
                    }
                } else {
                    copyNewColumns(rd, cache, ref, options);

                }
                // Blocks are finished only in this single-evaluation path.
                for (int m = 0; m < ref.blocks.length; m++) {

                    ref.blocks[m].finish();

                }
            }

            // expand array-valued columns of the last row into one row per element
            if (tmpFile > 0) {
                Object[] last = (Object[]) rd.get(rd.size() - 1);
                for (int m = 0; m < tmpFile; m++) {
                    Object[] array = ArgumentUtil.copyOf(last);
                    for (int j = 0; j < ref.indexMap[index].length; j++) {
                        int ti = ref.indexMap[index][j];
                        if ((last[ti] instanceof Object[]) && (ref.dynamicFlags == null || !ref.dynamicFlags[ti])) {
                            Object[] fst = (Object[]) last[ti];
                            if (fst.length > m) {
                                array[ti] = fst[m];
                            } else {
                                array[ti] = null;
                            }
                        }

                    }
                    rd.add(array);
                }
            }
        }
    }

    /**
     * Fetch from the materialized cursor: positions the tables from each stored row and evaluates the projection.
     */
    static protected void fetchRowsSimple(PlanItem[] dataSets, Object[] cache, RowBuffer rd, ExecutionContext cr, ResultHolder2 ref, int limit, boolean isLocal, ConnectOptions options) throws SQLException {

        while (rd.size() < limit) {
            if (!ref.cursor.advanceCursor(1L))
                break;
            if (ref.reader != null) {
                if (ref.hasColumns) {
                    ref.cursor.decodeRow(null, 0, options.mode);
                } else {
                    ref.cursor.encodeRow(null, 0, options.mode);
                }
            }

            // Each stored row holds one key per table listed in types. acceptValue repositions
            // those tables so the projection reads their current row.
            for (int i = 0; i < ref.types.length; i++) {

                dataSets[ref.types[i]].acceptValue(ref.cursor .getFieldBytes(i));
            }

            // Every projection column is resolved here, flagged ones included.
            for (int k = 0; k < cache.length; k++) {

                ref.resultValues[k] = Operators.resolve(cache[k], options.mode, options.encoding);
            }
            if (allMatch(ref.cache, options)) {

                if (ref.resultValues.length > cache.length) {
                    ref.resultValues[cache.length] = new BoundValue( dataSets[ref.types[0]].getValueObject(),  dataSets[ref.types[0]] .hasMoreRows());
                }
                // With a reader and no columns the buffer holds one row. The first match is added
                // and each later match overwrites row 0, so a limit above 1 is never reached and
                // the cursor is read to its end.
                if (ref.reader != null && !ref.hasColumns && rd.size() == 1) {
                    rd.set(0, ArgumentUtil.copyOf(ref.resultValues));
                } else {
                    if (ref.reader != null && ref.reader.expression != null) {

                        // clear the columns whose mask bits are set in the evaluated flag
                        int flag = 0;
                        // Example: flag 5 with mask pair {3, 4} gives 5 & 4 != 0, so column 3
                        // becomes null, while a pair {1, 2} is left alone. A non-numeric result
                        // clears nothing.
                        Object value = ref.reader.expression .evaluate( options.mode,  options.encoding);
                        if (value instanceof Number) {
                            flag = ((Number) value).intValue();
                        }
                        if (flag != 0) {
                            int[][] maskArray = ref.reader.maskPairs;
                            for (int i = 0; i < maskArray.length; i++) {
                                if ((flag & maskArray[i][1]) != 0) {
                                    ref.resultValues[maskArray[i][0]] = null;

                                }
                            }
                        }
                    }
                    rd.add(ArgumentUtil.copyOf(ref.resultValues));
                }
            }
            cr.tick();
        }
        // When nothing matched, a local query may still return one row built from the flagged
        // columns.
        if (rd.size() == 0) {
            if (isLocal && ref.dynamicFlags != null) {
                applyConvertedValues(rd, cache, ref.dynamicFlags, options.mode, options.encoding);
            }
        }

    }

    /**
     * CONNECT BY: walks the hierarchy from {@code key} and appends matching rows to {@code rows}.
     */
    private static void connectByRecurse(PageSlot _this, StatementHandle select, VisitedSet set, int index, Object key, PlanItem dataSet, Object[] cache, RowBuffer rows,
                                                 ExecutionContext executon, int max, ConnectOptions options) throws SQLException {

        // The tracker reports this depth while this level's rows are tested.
        if (select.levelTracker != null) {
            select.levelTracker.set(Level.of(index));
        }
        Object[] array = new Object[cache.length + 1];
        if (select.startNode == null) {
            dataSet.beforeFirst();
            while (rows.size() < max && dataSet.moveRelative(1L)) {
                // The operator's result is compared by reference, so only the Boolean.TRUE
                // constant counts as a match.
                if ((options.withNulls || !dataSet.hasMoreRows())&& allMatch(_this.cache, options)
                        && Operators
                        .applyOperator( 1036,
                                Operators
                                .resolve(
                                        select.condition,
                                        options.mode, options.encoding),
                                key,
                                options.mode, options.encoding) == Boolean.TRUE) {

                    for (int i = 0; i < cache.length; i++) {
                        array[i] = Operators .resolve(cache[i], options.mode, options.encoding);

                    }
                    Object value2 = dataSet.getValueObject();

                    // A value already in the set closes a cycle. With noCycle the row is skipped
                    // silently; otherwise the query fails with error 5174. Recursion only follows
                    // values newly added to the set, and only while rows.size() < max, so the
                    // depth stays bounded.
                    if (set.contains(value2)) {
                        if (select.noCycle) {

                        } else {
                            throw ExceptionFactory .create("CONNECT BY loop in user data", 5174);
                        }
                    } else {
                        array[cache.length] = new BoundValue(value2, dataSet.hasMoreRows());
                        rows.add(array);
                        // The array now belongs to rows, so the next match needs a fresh one.
                        array = new Object[cache.length + 1];

                        set.add(value2);
                        // The recursive call moves this same data set, so the current value is
                        // saved here and restored through acceptValue afterwards, letting the
                        // outer scan go on from this row.
                        Object value = dataSet.getValueObject();

                        connectByRecurse(_this, select, set, index + 1, Operators .resolve(select.startExpression,  options.mode, options.encoding), dataSet, cache, rows,executon, max, options);
                        dataSet.acceptValue(value);

                        // The recursive call set the tracker to deeper levels, so this level is
                        // restored before further rows are tested.
                        if (select.levelTracker != null) {
                            select.levelTracker.set(Level.of(index));
                        }
                    }
                }
                executon.tick();
            }
        } else {
            // The key must be on the start node before openFilter, so that the filter is opened
            // for this key.
            select.startNode.priorValue = key;
            Advancer ref = dataSet.openFilter(select.startNode);
            closeCursor(dataSet, ref);
            while (rows.size() < max && ref.advance(1L) && dataSet.applyFilter(ref)) {
                if ((options.withNulls || !dataSet.hasMoreRows()) && allMatch(_this.cache, options)) {
                    for (int i = 0; i < cache.length; i++) {
                        array[i] = Operators .resolve(cache[i], options.mode, options.encoding);
                    }

                    Object value2 = dataSet.getValueObject();
                    if (set.contains(value2)) {
                        if (select.noCycle) {

                        } else {
                            throw ExceptionFactory .create("CONNECT BY loop in user data", 5174);
                        }
                    } else {
                        array[cache.length] = new BoundValue(value2, dataSet.hasMoreRows());
                        rows.add(array);
                        array = new Object[cache.length + 1];
                        set.add(value2);
                        connectByRecurse(_this, select, set, index + 1, Operators .resolve(select.startExpression,  options.mode, options.encoding), dataSet, cache, rows,executon, max, options);
                        if (select.levelTracker != null) {
                            select.levelTracker.set(Level.of(index));
                        }
                    }

                }

                executon.tick();
            }
        }
    }

    /**
     * True if every filter evaluates to true; no filters count as true.
     */
    private static final boolean allMatch(Object[] filters, ConnectOptions options) throws SQLException {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {

                // Stops at the first filter that is false.
                if (!Operators .asBoolean(filters[i],  options.mode,  options.encoding))
                    return false;

            }
        }
        return true;

    }

    /**
     * Refreshes the flagged columns of the last row when the filters match, else removes that row.
     */
    static private final void copyNewColumns(RowBuffer rd, Object[] cache, CachedResult ref, ConnectOptions options) throws SQLException {
        // Expects a non-empty buffer and non-null dynamicFlags, as both callers check before
        // calling.
        if (allMatch(ref.cache, options)) {
            Object[] last = (Object[]) rd.peek(rd.size() - 1);
            for (int ti = 0; ti < ref.dynamicFlags.length; ti++) {
                if (ref.dynamicFlags[ti])
                    last[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);

            }

        } else {
            rd.remove(rd.size() - 1);

        }
    }

    /**
     * Releases the previous materialized cursor and builds a new one.
     */
    protected static void rebuildResult(ResultHolder2 result, ColumnFilter filter, PlanItem[] joins,
                                    ColumnStore upd, RowWriter select, ExecutionContext cr, int newLimit, ConnectOptions options) throws SQLException {

        // Each build gets a fresh square matrix of cursor references, one row and column per
        // joined table.
        ByteCursor[][] cursorRefs = new ByteCursor[joins.length][joins.length];
        // The old cursor is released before its replacement is built.
        if (result.cursor != null) {
            result.cursor.release();
        }
        result.cursor = runAllStages(joins, filter, cursorRefs, upd, select, cr, newLimit, options);

    }

    /**
     * Materializes the joined rows into a new cursor, either by nested loops over the key
     * tables or by re-reading the rows of an existing cursor.
     */
    static private ExternalSorter buildJoinResult(PlanItem[] joins, ColumnFilter filter,
                                                  ByteCursor[][] cursorRefs, ColumnStore upd,
                                                  RowWriter select,
                                                  ExternalSorter cursor0,
                                                  ExecutionContext cr, int maximum, ConnectOptions options) throws SQLException {

        // Row-id size of each key table; their sum is reserved in every record.
        int[] dataSize = new int[upd.keyIds.length];
        int totalDataSize = 0;
        for (int i = 0; i < upd.keyIds.length; i++) {
            dataSize[i] = joins[upd.keyIds[i]].getRowIdSize();
            totalDataSize += dataSize[i];
        }

        // UTF-8 is used when no encoding is set.
        String charset = options.encoding != null ? options.encoding
                : "UTF-8";
        RecordLayout reader = new RecordLayout(upd.keyIds, upd.values,
                upd.flags, upd.positions, upd.pendingIndices,
                totalDataSize, select, null, false, options.mode, charset);

        ExternalSorter target = new ExternalSorter(
                1091, reader.buffer.length,
                reader.bufferOffset, reader.sizeFlags, reader.offsets,
                reader.lengths, reader.extraSize, dataSize, select, cr,
                options, charset);
        if (cursor0 == null) {
            int i = 0;

            // i is the position in keyIds and index the table it names. fillDiagonal prepares
            // level i's cursor before each descent.
            fillDiagonal(cursorRefs, i, filter, joins, cr, upd.keyIds,
                    maximum, options);

            int index = upd.keyIds[i];
            PlanItem dataSet0 = joins[index];

            closeCursor(dataSet0, cursorRefs[index][index]);
            outer:
            while (true) {
                if (advanceWithFilter(dataSet0, cursorRefs[index][index], 1)) {
                    if (canFillFrom(index, joins, filter,
                            cursorRefs[index][index], options.withNulls,
                            options)) {

                        // The buffer is shared by all levels. Each level writes only its own
                        // columns and row id, so the parts from outer levels stay valid while
                        // inner levels iterate.
                        if (reader.indexGroups[i] != null) {
                            for (int j = 0; j < reader.indexGroups[i].length; j++) {

                                int ti = reader.indexGroups[i][j];
                                int idx = reader.columnIndexes[ti];
                                Object value = Operators .resolve(
                                        reader.values[idx],
                                        options.mode,
                                        options.encoding);
                                target.encodeValue(
                                        reader.sizeFlags[ti],
                                        reader.columnTypes[ti],
                                        reader.nullFlags[idx], value,
                                        reader.buffer,
                                        reader.offsets[ti],
                                        reader.lengths[ti], (byte) 0);

                            }
                        }

                        dataSet0
                                .writeBinary(target, reader.buffer, i);
                        // At full depth the extra data is written at bufferOffset + extraSize,
                        // then the whole buffer is appended as one row.
                        if (i == upd.keyIds.length - 1) {
                            if (select != null) {
                                select
                                        .writeTo(reader.buffer,
                                                reader.bufferOffset
                                                        + reader.extraSize,
                                                options);
                            }
                            target.appendRow(reader.buffer,
                                    options.mode);

                        } else {
                            i++;
                            fillDiagonal(cursorRefs, i, filter, joins, cr,
                                    upd.keyIds, maximum, options);
                            index = upd.keyIds[i];
                            dataSet0 = joins[index];

                            closeCursor(dataSet0, cursorRefs[index][index]);
                        }
                    }
                } else {
                    // Backing up leaves the outer cursor where it was, so its next advance moves
                    // on.
                    if (i == 0)
                        break outer;
                    i--;
                    index = upd.keyIds[i];
                    dataSet0 = joins[index];

                }

            }
        } else {
            // Re-read path: each stored row is decoded, the key tables are repositioned from their
            // stored keys, and their row ids and all columns are written again.
            cursor0.resetCursor();

            while (cursor0.advanceCursor(1L)) {
                cursor0.decodeRow(reader.buffer, reader.bufferOffset
                                + reader.extraSize,
                        options.mode);
                for (int i = 0; i < upd.keyIds.length; i++) {
                    int index = upd.keyIds[i];
                    PlanItem dataSet0 = joins[index];

                    dataSet0.acceptValue(cursor0.getFieldBytes(i));
                    dataSet0.writeBinary(target,
                            reader.buffer, i);
                }

                for (int i = 0; i < reader.columnIndexes.length; i++) {
                    int index = reader.columnIndexes[i];
                    Object value = Operators .resolve(reader.values[index],
                            options.mode,
                            options.encoding);
                    target
                            .encodeValue(
                                    reader.sizeFlags[i],
                                    reader.columnTypes[i],
                                    reader.nullFlags[index],
                                    value, reader.buffer,
                                    reader.offsets[i],
                                    reader.lengths[i], (byte) 0);
                }
                if (select != null) {
                    select.writeTo(reader.buffer,
                            reader.bufferOffset
                                    + reader.extraSize,
                            options);
                }
                target.appendRow(reader.buffer,
                        options.mode);

            }
        }
        // The row count is capped only here. Both loops append every match, and truncate runs
        // after flush.
        target.flush(options.mode);
        target.truncate(maximum);
        return target;

    }
}
