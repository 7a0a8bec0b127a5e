package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntHashMap2;
import com.dorlafen.global.ObjectNumber;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.visited;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.BinaryCursor;
import com.valsalia.data.DataCursor;
import com.valsalia.data.IndexCursor;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ExternalSorter;
import com.valsalia.value.RecordLayout;

/**
 * Static helpers that walk join cursors and result caches to fetch, count and expand rows.
 */
final public class CacheUtil {
    private static final int BATCH_FLAG = 0x10;

    /**
     * For each ORDER BY entry, stores the resolved target, its flag and its column position in
     * cache. It also appends the columns to records and maps the entry's index to its column in
     * props.
     */
    private static final void prepareOrderBy(final ValueList args, final RowState rowState, final RowCache cache, final ValueList records, final IntHashMap2 props)
            throws SQLException {
        cache.sortedValues = new Object[args.length()];
        cache.sortedFlags = new boolean[cache.sortedValues.length];
        cache.positions = new int[cache.sortedValues.length];
        for (int i = 0; i < args.length(); ++i) {
            boolean asd;
            Object value = args.get3(i);
            if (value instanceof Object[]) {
                // An Object[] wrapper carries the sort target in its first element. Whether the
                // wrapper was present is the only thing sortedFlags records.
                value = ((Object[]) value)[0];
                asd = true;
            } else {
                asd = false;
            }
            // A column number refers to a select item.
            if (value instanceof Integer) {
                int column = (Integer) value;
                // Column numbers are 1-based, so 1 picks values[0]. Numbers outside
                // 1..values.length stay as Integer values and are resolved as such.
                if (column >= 1 && column <= rowState.values.length) {
                    value = rowState.values[column - 1];
                }
            }
            cache.sortedValues[i] = value;
            cache.sortedFlags[i] = asd;

            // Parse the actual sort target; the large negative values are special markers.
            int[] actualRecordsNumber = resolveSortColumns(cache.sortedValues, i, rowState, 1);
            int index = 0;
            // The first slot may hold a marker, and then the resolved column starts at slot 1.
            // index selects that slot for every marker test below.
            if (actualRecordsNumber[0] == -2147483546) {
                index = 1;
            }
            if (actualRecordsNumber[index] == -2147483544) {
                actualRecordsNumber[index] = 0;
            } else if (actualRecordsNumber[index] == -2147483543) {
                // With 5 columns this marker becomes {3, 4}; with a single column it becomes 0.
                int length = rowState.columnNames.length;
                if (length == 1) {
                    actualRecordsNumber[index] = length - 1;
                } else {
                    actualRecordsNumber = new int[]{length - 2, length - 1};
                }
            }
            // positions keeps the last resolved entry, while props below keeps the one at index.
            // They differ only when more than one column was resolved.
            cache.positions[i] = actualRecordsNumber[actualRecordsNumber.length - 1];
            if (actualRecordsNumber[index] == -2147483545) {
                throw SqlErrors.createSqlException(new StringBuffer().append("Please don't use ").append(value)
                        .append(", one constant value, as Order By condition.").toString(), 270337);
            }
            addSortColumns(records, actualRecordsNumber, index, actualRecordsNumber.length);
            props.put(i, actualRecordsNumber[index]);
        }
    }

    private static void resolveColumns(final ValueList resultList, Object[] original, boolean[] asChars,
                                       int targetEncoding, String targetEncoding1) {
        Object[] array = new Object[original.length];
        int count = 0;
        for (int i = 0; i < original.length; i++) {
            // Unflagged entries stay null in array and also block the row, because they are not
            // counted.
            if (asChars[i]) {
                try {
                    array[i] = ExpressionOps.convertValue(original[i], targetEncoding, targetEncoding1);
                    if (original[i] != null)
                        ++count;
                } catch (SQLException ignore) {
                }
            }
        }
        // A row is added only if every entry is flagged, non-null and converted without error. A
        // failed conversion is swallowed and simply keeps the row out.
        if (count == original.length) {
            resultList.add(array);
        }
    }

    protected static final void closeCursor(final Cursor cursor, BinaryCursor binaryCursor) throws SQLException {
        if (binaryCursor == null) {
            cursor.beforeFirst2();
        } else {
            // When an index cursor is given, it drives the scan, so the base cursor is
            // repositioned only for these two types. Other cursors are placed by applyFilter as
            // the index advances.
            if (cursor instanceof AbstractCursorTable || cursor instanceof JoinTable) {
                cursor.beforeFirst2();
            }

            binaryCursor.beforeFirst2();
        }
    }

    protected static final void closeCursorStep(final Cursor cursor, BinaryCursor binaryCursor) throws SQLException {
        if (binaryCursor == null) {
            cursor.afterLast2();
        } else {
            if (cursor instanceof AbstractCursorTable || cursor instanceof JoinTable) {
                cursor.afterLast2();
            }

            binaryCursor.afterLast2();
        }
    }


    protected static final void closeSource(DataCursor cursor) throws SQLException {
        cursor.beforeFirst2();
    }

    protected static final void releaseSource(DataCursor cursor) throws SQLException {
        cursor.afterLast2();
    }


    protected static boolean canAdvance(Cursor cursor, IndexCursor source, int direction) throws SQLException {
        if (source == null) {
            return cursor.move(direction);
        } else {
            // Short-circuit: applyFilter runs only after the index cursor has actually moved.
            return source.move(direction) && cursor.applyFilter(source);
        }
    }

    protected static final void fetchRows(final int stepSize, final Cursor[] filteredCursorMatrix, final Object[] shortRow, final QueryState reader,
                                          final StatementState instruction, final int MaxQueryColumnSize, StorageConfig config) throws SQLException {

        // Depth-first nested loop over the join levels. rowCount is the current level and is
        // written back at the end, so the next call resumes at the same level.
        int rowCount = instruction.rowCount;
        int direction = 1;
        int needStepSizes = stepSize;

        // The sign of stepSize picks the direction, and its magnitude counts rows that pass the
        // condition. For example, -3 walks backward until 3 full rows match.
        if (needStepSizes < 0) {
            direction = -direction;
            needStepSizes = -needStepSizes;
        }

        while (needStepSizes > 0) {
            if (canAdvance(filteredCursorMatrix[rowCount], instruction.blocks[rowCount][rowCount], direction)) {
                if (createSingleRecord(rowCount, filteredCursorMatrix, instruction.cursor, instruction.blocks[rowCount][rowCount], config.includeHidden, config)) {
                    if (instruction.indexes[rowCount] != null) {
                        for (int j = 0; j < instruction.indexes[rowCount].length; j++) {
                            final int queryColumnIndex = instruction.indexes[rowCount][j];
                            if (instruction.isNew == null || !instruction.isNew[queryColumnIndex]) {
                                instruction.values[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex], config.timeZone, config.encoding);
                            }
                        }
                    }
                    if (rowCount == filteredCursorMatrix.length - 1) {
                        if (checkConditions(instruction.condition, config)) {
                            needStepSizes--;
                        }
                    } else {
                        final int MaxQueryColumnIndex = ++rowCount;
                        fillFromRow(instruction.blocks, MaxQueryColumnIndex, instruction.cursor, filteredCursorMatrix, reader, 1003, MaxQueryColumnSize, config);
                        // The deeper level starts from the end that matches the walk direction:
                        // before the first row going forward, after the last row going backward.
                        if (direction > 0) {
                            closeCursor(filteredCursorMatrix[MaxQueryColumnIndex], instruction.blocks[MaxQueryColumnIndex][MaxQueryColumnIndex]);
                        } else {
                            closeCursorStep(filteredCursorMatrix[MaxQueryColumnIndex], instruction.blocks[MaxQueryColumnIndex][MaxQueryColumnIndex]);
                        }
                    }
                }
            } else {
                // When level 0 is exhausted, the loop stops with steps left over and raises no
                // error.
                if (rowCount == 0) {
                    break;
                }
                rowCount--;
            }
            // Called once per iteration, including iterations that produce no match.
            reader.checkState();
        }
        instruction.rowCount = rowCount;

    }

    protected static final void setMaxRows(final RowBuffer instruction, final int maxRows) throws SQLException {
        if (instruction instanceof ResultCursor2) {
            final ResultCursor2 cursor2 = (ResultCursor2) instruction;
            // Only an ExternalSorter cache is touched; any other cache is left as it is.
            if (cursor2.resultCache instanceof ExternalSorter) {
                cursor2.resultCache.deleteRow(maxRows);
            }
        } else {
            final StatementState instruction2 = (StatementState) instruction;
            if (instruction2.blocks != null && instruction2.blocks[0][0] != null) {
                instruction2.blocks[0][0].setFetchDirection(maxRows);
            }
        }
    }


    protected static final void setParameterValue(final RowBuffer records, final int fieldNumber, final Object object) throws SQLException {
        if (records instanceof ResultCursor2) {
            final ResultCursor2 cursor2 = (ResultCursor2) records;
            if (cursor2.resultCache instanceof ExternalSorter) {
                cursor2.resultCache.writeField(fieldNumber, NumericBytes.objectToBytes(object));
            }
        } else {
            final StatementState statementState = (StatementState) records;
            // Without blocks, or without block [0][0], the value is silently dropped.
            if (statementState.blocks != null && statementState.blocks[0][0] != null) {
                statementState.blocks[0][0].updateAt(fieldNumber, object);
            }
        }
    }


    protected static final void setColumnValue(final RowBuffer records, final Object object, final int fieldNumber) throws SQLException {
        if (records instanceof ResultCursor2) {
            ((ResultCursor2) records).resultCache.setKeyAt(NumericBytes.objectToBytes(object), fieldNumber);
        } else {
            final StatementState statementState = (StatementState) records;
            if (statementState.blocks != null && statementState.blocks[0][0] != null) {
                statementState.blocks[0][0].setKeyObject(object);
            }
        }
    }


    protected static final void fetchRowsStep(final int stepSize, final Cursor[] filteredCursorMatrix, int[] sizes,
                                              final ExternalSorter annotations, final Object[] queries,
                                              StorageConfig config) throws SQLException {
        int direction = 1;
        int needStepSizes = stepSize;
        if (needStepSizes < 0) {
            direction = -direction;
            needStepSizes = -needStepSizes;
        }

        // Stops at the end of the sorter even if steps remain. Only rows that pass the conditions
        // reduce the count.
        while (needStepSizes > 0 && annotations.move(direction)) {
            if (checkConditions(queries, config)) {
                needStepSizes--;
            }
        }
    }


    protected static final int estimateRowCount(final boolean withFilter,
                                                final Cursor[] filteredCursorMatrix, final Object[] shortRow, final QueryState reader,
                                                final RowBuffer materializedRows, StorageConfig config) throws SQLException {
        if (materializedRows instanceof StatementState) {
            final StatementState state = (StatementState) materializedRows;
            int size;
            if (state.rows != null) {
                size = 1;
            } else if (withFilter && state.cursor.newFlags != null) {
                if (filteredCursorMatrix.length != 0) {
                    size = 0;
                    int rowCount = 0;
                    int maxQueryColumnSize = materializedRows.columnCount;
                    // All levels are rewound before counting and again afterward, so this estimate
                    // leaves every cursor before its first row.
                    for (int linePos = 0; linePos < filteredCursorMatrix.length; ++linePos) {
                        closeCursor(filteredCursorMatrix[linePos], state.blocks[linePos][linePos]);
                    }
                    // The count is capped at columnCount, so once the cap is reached the result is
                    // only a lower bound.
                    while (size < maxQueryColumnSize) {
                        if (canAdvance(filteredCursorMatrix[rowCount], state.blocks[rowCount][rowCount], 1)) {
                            if (createSingleRecord(rowCount, filteredCursorMatrix, state.cursor, state.blocks[rowCount][rowCount], config.includeHidden, config)) {
                                if (rowCount == filteredCursorMatrix.length - 1) {
                                    size++;
                                } else {
                                    ++rowCount;
                                    fillFromRow(state.blocks, rowCount, state.cursor, filteredCursorMatrix, reader, 1003, maxQueryColumnSize, config);
                                    closeCursor(filteredCursorMatrix[rowCount], state.blocks[rowCount][rowCount]);
                                }
                            }
                        } else {
                            if (rowCount == 0) {
                                break;
                            }
                            rowCount--;
                        }
                        reader.checkState();
                    }

                    for (int linePos = 0; linePos < filteredCursorMatrix.length; ++linePos) {
                        closeCursor(filteredCursorMatrix[linePos], state.blocks[linePos][linePos]);
                    }
                } else {
                    // With no cursors there is one logical row, widened to the longest array
                    // value. For example, arrays of length 3 and 2 give 3.
                    size = 1;
                    int linePos = 0;
                    if (state.indexes[linePos] != null) {
                        for (int j = 0; j < state.indexes[linePos].length; j++) {
                            final int queryColumnIndex = state.indexes[linePos][j];
                            if (state.isNew == null || !state.isNew[queryColumnIndex]) {
                                state.values[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                                        config.timeZone, config.encoding);
                                if (state.values[queryColumnIndex] instanceof Object[] &&
                                        size < ((Object[]) state.values[queryColumnIndex]).length) {
                                    size = ((Object[]) state.values[queryColumnIndex]).length;
                                }
                            }
                        }
                    }
                }
            } else {
                size = 1;
                for (int i = 0; i < filteredCursorMatrix.length; i++) {
                    // Only level 0 uses its block's row count; deeper levels always use the
                    // cursor's own estimate.
                    if (i <= 0 && state.blocks[i][i] != null) {
                        size = (int) (size * state.blocks[i][i].getRowCount());
                    } else {
                        size = (int) (size * filteredCursorMatrix[i].estimateRows(withFilter));
                    }
                }
            }
            if (size < 0) {
                // A negative product means the int multiplication above wrapped. Clearing the sign
                // bit and setting bit 28 keeps the estimate non-negative and at least 0x10000000.
                // For example, -5 becomes 0x7FFFFFFB.
                size = size & 0x7fffffff | 0x10000000;
            }
            return size;
        }
        return (int) ((ResultCursor2) materializedRows).resultCache.getRowCount();
    }


    // Fetches rows of a join into resultList until recordCount rows are collected.
    protected static void fetchBatch(
            final Cursor[] filteredCursorMatrix,
            final Object[] shortRow, final ValueList resultList,
            final QueryState queryState,
            final StatementState statementState, int recordCount,
            boolean obtain,
            StorageConfig config
    ) throws SQLException {

        int linePos = statementState.rowCount;
        // With rows present, the loop below adds only the first result row. Raising the target to
        // 2 therefore makes it run through every joined row, calling refresh on each entry of
        // rows, until level 0 is exhausted.
        if (recordCount <= 1 && statementState.rows != null) {
            recordCount = 2;
        }

        if (filteredCursorMatrix.length != 0) {
            while (resultList.length() < recordCount) {
                if (canAdvance(filteredCursorMatrix[linePos], statementState.blocks[linePos][linePos], 1)) {
                    if (createSingleRecord(linePos, filteredCursorMatrix, statementState.cursor,
                            statementState.blocks[linePos][linePos],
                            config.includeHidden, config)) {
                        if (statementState.indexes[linePos] != null) {
                            for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                                final int queryColumnIndex = statementState.indexes[linePos][j];
                                if (statementState.isNew == null ||
                                        !statementState.isNew[queryColumnIndex]) {
                                    statementState.values[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                                            config.timeZone, config.encoding);
                                }
                            }
                        }

                        if (linePos == filteredCursorMatrix.length - 1) {
                            if (statementState.rows != null) {
                                for (int i = 0; i < statementState.rows.length; i++) {
                                    (statementState.rows[i]).refresh(config.timeZone, config.encoding);
                                }
                                if (resultList.length() == 0) {
                                    resultList.add(ArrayUtil.copyOf(statementState.values));
                                }
                            } else if (checkConditions(statementState.condition, config)) {
                                if (statementState.values.length > shortRow.length) {
                                    // The slot after the select values holds the deepest cursor's
                                    // snapshot and its exhausted flag.
                                    statementState.values[shortRow.length] = new FlaggedValue(filteredCursorMatrix[linePos].getSnapshot(),
                                            filteredCursorMatrix[linePos].isExhausted());
                                }
                                resultList.add(ArrayUtil.copyOf(statementState.values));
                            }
                        } else {
                            // Move to next row.
                            linePos++;
                            fillFromRow(statementState.blocks, linePos, statementState.cursor, filteredCursorMatrix, queryState,
                                    1003, recordCount, config);
                            closeCursor(filteredCursorMatrix[linePos], statementState.blocks[linePos][linePos]);
                        }
                    }
                } else {
                    if (linePos == 0)
                        break;
                    linePos--;
                }
                queryState.checkState();
            }


            // After the scan, flagged columns of the kept row are overwritten from shortRow, or
            // the row is dropped if the condition fails. When no row was kept, obtain decides
            // whether resolveColumns may still add one.
            if (statementState.rows != null && statementState.isNew != null) {
                if (resultList.length() == 0) {
                    if (obtain) {
                        resolveColumns(resultList, shortRow, statementState.isNew,
                                config.timeZone, config.encoding);
                    }
                } else {
                    applyNewColumns(resultList, shortRow, statementState, config);
                }

            }
            statementState.rowCount = linePos;
            return;
        }

        int ASTERISK_SIZE = 0;
        if (statementState.indexes[linePos] != null) {
            for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                final int queryColumnIndex = statementState.indexes[linePos][j];
                if (statementState.isNew == null || !statementState.isNew[queryColumnIndex]) {
                    statementState.values[queryColumnIndex] = ExpressionOps.convertValue(shortRow[queryColumnIndex],
                            config.timeZone, config.encoding);
                    if (statementState.values[queryColumnIndex] instanceof Object[] &&
                            ASTERISK_SIZE < ((Object[]) statementState.values[queryColumnIndex]).length) {
                        ASTERISK_SIZE = ((Object[]) statementState.values[queryColumnIndex]).length;
                    }
                }
            }
        }

        if (statementState.rows != null) {
            for (int i = 0; i < statementState.rows.length; i++) {
                (statementState.rows[i]).refresh(config.timeZone, config.encoding);
            }
            if (resultList.length() == 0) {
                resultList.add(ArrayUtil.copyOf(statementState.values));
            }
        } else if (checkConditions(statementState.condition, config)) {
            if (statementState.values.length > shortRow.length) {
                statementState.values[shortRow.length] = new FlaggedValue(filteredCursorMatrix[linePos].getSnapshot(),
                        filteredCursorMatrix[linePos].isExhausted());
            }
            resultList.add(ArrayUtil.copyOf(statementState.values));
        }

        if (statementState.rows != null && statementState.isNew != null) {
            if (resultList.length() == 0) {
                if (obtain) {
                    resolveColumns(resultList, shortRow, statementState.isNew,
                            config.timeZone, config.encoding);
                }
            } else {
                applyNewColumns(resultList, shortRow, statementState, config);
            }
            // Entries of rows are released only on this path without cursors.
            for (int i = 0; i < statementState.rows.length; i++) {
                statementState.rows[i].release();
            }
        }

        // Expand array column values into one row per element.
        if (ASTERISK_SIZE > 0) {
            // The last row keeps its array values and stays in the list, and the copies follow it.
            // Copy i takes element i of each array column, or null where that array is shorter.
            // Arrays of length 3 and 2 add 3 rows, and the third has null in the shorter column.
            Object[] actualRow = (Object[]) resultList.getOrNull(resultList.length() - 1);
            for (int i = 0; i < ASTERISK_SIZE; i++) {
                Object[] queryRow = ArrayUtil.copyOf(actualRow);
                for (int j = 0; j < statementState.indexes[linePos].length; j++) {
                    int actualColumnIndex = statementState.indexes[linePos][j];
                    if (actualRow[actualColumnIndex] instanceof Object[]
                            && (statementState.isNew == null || !statementState.isNew[actualColumnIndex])) {
                        Object[] actualColumnValues = (Object[]) actualRow[actualColumnIndex];
                        if (actualColumnValues.length > i) {
                            queryRow[actualColumnIndex] = actualColumnValues[i];
                        } else {
                            queryRow[actualColumnIndex] = null;
                        }
                    }
                }
                resultList.add(queryRow);
            }
        }
    }


    /**
     * Create the records that a connect-by targets at.
     *
     * @param level               recursion level
     * @param defaultColumnValues values with null to fill in
     */
    private static void connectByRecurse(final Expression pattern, final visited cache, final int level,
                                         final Object key, final Cursor table,
                                         final Object[] defaultColumnValues, final ValueList list, final QueryState reader,
                                         final int rowLimit, StorageConfig config
    ) throws SQLException {
        // The level is set before the scan and reset after each recursive call, because the child
        // sets it to level + 1.
        if (pattern.qualifier != null)
            pattern.qualifier.setValue(ObjectNumber.integerObject(level));
        Object[] resultRecord = new Object[defaultColumnValues.length + 1];
        if (pattern.column == null) {
            table.beforeFirst2();
            // rowLimit is checked against the shared list, so it bounds the total across all
            // levels, not each level.
            while (list.length() < rowLimit && table.move(1L)) {
                if ((config.includeHidden || !table.isExhausted()) && ExpressionOps.applyOperator(1036,
                        ExpressionOps.convertValue(pattern.valueObj, config.timeZone, config.encoding),
                        key, config.timeZone, config.encoding) == Boolean.TRUE) {

                    for (int i = 0; i < defaultColumnValues.length; i++)
                        resultRecord[i] = ExpressionOps.convertValue(defaultColumnValues[i], config.timeZone, config.encoding);

                    Object recId = table.getSnapshot();
                    // A record already marked means a cycle. It throws with 5174 unless
                    // pattern.flag is set, in which case the record is skipped.
                    if (cache.already(recId)) {
                        if (!pattern.flag)
                            throw SqlErrors.createSqlException("CONNECT BY loop in user data", 5174);
                    } else {
                        resultRecord[defaultColumnValues.length] = new FlaggedValue(recId, table.isExhausted());
                        list.add(resultRecord);
                        // The array just added is held by list, so a fresh one is needed before
                        // the next match.
                        resultRecord = new Object[defaultColumnValues.length + 1];
                        // Recursive
                        cache.markR(recId);
                        // The recursive call rewinds this same table with beforeFirst2, so the
                        // position is saved here and restored after it returns.
                        Object position = table.getSnapshot();
                        connectByRecurse(pattern, cache, level + 1, ExpressionOps.convertValue(pattern.keyValue, config.timeZone, config.encoding),
                                table, defaultColumnValues, list, reader, rowLimit, config);
                        table.acceptValue(position);
                        if (pattern.qualifier != null)
                            pattern.qualifier.setValue(ObjectNumber.integerObject(level));
                    }
                }
                reader.checkState();
            }
        } else {
            pattern.column.searchKey = key;
            final IndexCursor m = table.createIndexCursor(pattern.column);
            // No position is restored on this path. The next m.move and applyFilter reposition the
            // table from this call's own index cursor.
            closeCursor(table, m);
            while (list.length() < rowLimit && m.move(1L) && table.applyFilter(m)) {
                if (config.includeHidden || !table.isExhausted()) {
                    for (int i = 0; i < defaultColumnValues.length; i++)
                        resultRecord[i] = ExpressionOps.convertValue(defaultColumnValues[i], config.timeZone, config.encoding);
                    Object recId = table.getSnapshot();
                    if (cache.already(recId)) {
                        if (!pattern.flag)
                            throw SqlErrors.createSqlException("CONNECT BY loop in user data", 5174);
                    } else {
                        resultRecord[defaultColumnValues.length] = new FlaggedValue(recId, table.isExhausted());
                        list.add(resultRecord);
                        resultRecord = new Object[defaultColumnValues.length + 1];
                        // Recursive
                        cache.markR(recId);
                        connectByRecurse(pattern, cache, level + 1, ExpressionOps.convertValue(pattern.keyValue, config.timeZone, config.encoding),
                                table, defaultColumnValues, list, reader, rowLimit, config);
                        if (pattern.qualifier != null)
                            pattern.qualifier.setValue(ObjectNumber.integerObject(level));
                    }
                }
                reader.checkState();
            }
        }
    }

    /**
     * Filter processing : conditions in WHERE must be true.
     */
    private static final boolean checkConditions(Object[] records,
                                                 StorageConfig config) throws SQLException {
        // Null or empty conditions pass; any single false condition fails the row.
        if (records != null)
            for (int i = 0; i < records.length; i++)
                if (!ExpressionOps.asBoolean(records[i], config.timeZone, config.encoding))
                    return false;
        return true;
    }

    private static final void applyNewColumns(final ValueList records, Object[] rows,
                                              StatementState materialized, StorageConfig config) throws SQLException {
        if (checkConditions(materialized.condition, config)) {
            // Works only on the last row in records, and a failed condition removes that row.
            Object[] resultArray = (Object[]) records.get3(records.length() - 1);
            for (int x = 0; x < materialized.isNew.length; x++) {
                if (materialized.isNew[x]) {
                    resultArray[x] = ExpressionOps.convertValue(rows[x], config.timeZone, config.encoding);
                }
            }
        } else {
            records.removeIndex(records.length() - 1);
        }
    }


    protected static void fetchSimple(Cursor[] filteredCursorMatrix, Object[] shortRow, ValueList records, QueryState reader, ResultCursor2 materialized,
                                      int recordCount, boolean obtain, StorageConfig config) throws SQLException {
        while (records.length() < recordCount && materialized.resultCache.move(1L)) {
            if (materialized.voids != null) {
                if (materialized.hasKeys) {
                    materialized.resultCache.fetchRow(null, 0, config.timeZone);
                } else {
                    materialized.resultCache.fetchCurrentRow(null, 0, config.timeZone);
                }
            }

            for (int i = 0; i < materialized.selectedColumns.length; i++) {
                // Stored field i restores the cursor at selectedColumns[i].
                filteredCursorMatrix[materialized.selectedColumns[i]].acceptValue(materialized.resultCache.readBytes(i));
            }
            for (int i = 0; i < shortRow.length; i++) {
                materialized.values[i] = ExpressionOps.convertValue(shortRow[i],
                        config.timeZone, config.encoding);
            }

            if (checkConditions(materialized.condition, config)) {
                if (materialized.values.length > shortRow.length) {
                    materialized.values[shortRow.length] = new FlaggedValue(filteredCursorMatrix[materialized.selectedColumns[0]].getSnapshot(),
                            filteredCursorMatrix[materialized.selectedColumns[0]].isExhausted());
                }
                // In this mode a second qualifying row is inserted before the first one rather
                // than after it.
                if (materialized.voids != null && !materialized.hasKeys && records.length() == 1) {
                    records.insert(0, ArrayUtil.copyOf(materialized.values));
                } else {
                    if (materialized.voids != null
                            && materialized.voids.expression != null) {
                        // A non-Number result counts as 0 and clears nothing. Each maskPairs entry
                        // is {column, bit}, so value 5 with pairs {2,1}, {4,2}, {7,4} clears
                        // columns 2 and 7.
                        int value = 0;
                        Object object = materialized.voids.expression.evaluate(config.timeZone, config.encoding);
                        if (object instanceof Number) {
                            value = ((Number) object).intValue();
                        }
                        // Clear the columns whose mask bit is set.
                        if (value != 0) {
                            final int[][] sources = materialized.voids.maskPairs;
                            for (int j = 0; j < sources.length; j++) {
                                if ((value & sources[j][1]) != 0) {
                                    materialized.values[sources[j][0]] = null;
                                }
                            }
                        }
                    }
                    records.add(ArrayUtil.copyOf(materialized.values));
                }

            }
            reader.checkState();
        }
        // resolveColumns may add one row, but only when nothing was fetched.
        if (records.length() == 0 && obtain && materialized.newFlags != null) {
            resolveColumns(records, shortRow, materialized.newFlags, config.timeZone, config.encoding);
        }
    }

    protected static void rebuildCursor(ResultCursor2 cursor, ConstraintState constraintState, Cursor[] filteredCursorMatrix, RowCache cache, RecordLayout layout, QueryState reader, int maxQueryColumnSize, StorageConfig config) throws SQLException {
        JoinBlock[][] blocks = new JoinBlock[filteredCursorMatrix.length][filteredCursorMatrix.length];
        // The old cache is flushed before it is replaced. blocks is a fresh square matrix with one
        // row and column per cursor.
        if (cursor.resultCache != null) {
            cursor.resultCache.flush();
        }
        cursor.resultCache = buildResult(filteredCursorMatrix, constraintState, blocks, cache, layout, reader, maxQueryColumnSize, config);
    }


}
