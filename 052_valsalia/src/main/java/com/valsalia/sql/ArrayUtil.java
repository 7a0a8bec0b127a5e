package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.KeySorter;
import com.valsalia.expr.ValueOps;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * The statics a statement's row sources are handled through, written from their callers: closing
 * the tables of a statement or of a result set with the lock mode the caller gives, and a join
 * source's scan, over the whole source or over the rows an index step restricted it to (as a
 * sibling release's first-commit planner scans its join sources). The other join members (joined
 * rows and their counts) are in no file yet.
 */
final class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * Closes each table of tables with mode; a table that fails to close does not keep the others
     * open, and the failure is dropped, as the callers release their resources after the work.
     */
    static void closeAllTables(AbstractRowSet[] tables, int mode) {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
                try {
                    tables[i].closeCursor(mode);
                } catch (SQLException e) {
                }
            }
        }
    }

    /** Puts a join source before its first row, and the rows an index step gave it, if any. */
    static void beginScan(AbstractRowSet source, CacheEntry rows) throws SQLException {
        source.moveToStart();
        if (rows != null) {
            rows.reset();
        }
    }

    /**
     * Moves a join source step rows on (back when negative): by itself, or to the row that many
     * rows on in the rows an index step gave it; false past either end.
     */
    static boolean tryAdvance(AbstractRowSet source, CacheEntry rows, int step) throws SQLException {
        if (rows == null) {
            return source.moveToRow(step);
        }
        int p = rows.position + step;
        if (p < 0 || p >= rows.size()) {
            rows.position = p < 0 ? -1 : rows.size();
            return false;
        }
        rows.position = p;
        return source.seekBookmark(rows.current());
    }

    /**
     * The rows a cursor's sources combine to: for a keyed cursor the product over its sources of
     * the rows an index step gave each (10, 5 and 2 rows give 100), or the source's own row count
     * where no step restricted it (estimate is the count's flag); for a prepared row context the
     * rows its plan collected.
     */
    static int countResultCombinations(AbstractRowSet[] sources, RowCursor cursor, boolean estimate)
            throws SQLException {
        if (cursor instanceof KeyedRowCursor) {
            CacheEntry[][] rows = ((KeyedRowCursor) cursor).rowRefs;
            int count = 1;
            for (int i = 0; i < sources.length; i++) {
                count *= rows == null || rows[i][i] == null ? sources[i].fetchRows(estimate) : rows[i][i].size();
            }
            return count;
        }
        return ((PreparedRowContext) cursor).cacheEntry.count();
    }

    /** Puts the rows a prepared select's plan collected before their first (a result set restarts). */
    static void beginLock(KeySorter rows) {
        rows.beforeFirst();
    }

    /** Puts the rows a prepared select's plan collected after their last. */
    static void endLock(KeySorter rows) {
        rows.afterLast();
    }

    /**
     * Moves a prepared select's collected rows count rows that meet the select's own conditions
     * (backwards when count is negative), as a result set's jump over a window does; it stops at
     * either end. The sources and their offsets in a row are not read here.
     */
    static void skipRows(int count, AbstractRowSet[] sources, int[] offsets, KeySorter rows, Object[] conditions,
            int evalMode, String qualifier) throws SQLException {
        int step = count < 0 ? -1 : 1;
        for (count = Math.abs(count); count > 0 && rows.next(step);) {
            if (allTrue(conditions, evalMode, qualifier)) {
                count--;
            }
        }
    }

    /**
     * Restricts each join source from level on to the rows it can join with at that level (rows
     * holds them per source and level, null for a whole source), as a keyed cursor's scan starts:
     * each level starts from the rows of the level before; the conditions an index settles there
     * (filter.indexes) are looked up in the source's table and intersected; and a source with join
     * conditions at that level (filter.nestedIndexes) is read once, keeping the bookmarks of the
     * rows that meet them, but for the last source at its own level, whose conditions the fetch
     * tests row by row. Once one source has no rows, the level's own source gets none either and
     * the rest is left. limit and cacheRows are not read here.
     */
    static void scanTables(CacheEntry[][] rows, int level, IndexFilter filter, AbstractRowSet[] sources,
            int limit, boolean cacheRows, int evalMode, String qualifier) throws SQLException {
        for (int i = level; i < sources.length; i++) {
            restrictSource(rows[i], level, i, sources[i], filter, evalMode, qualifier);
            if (rows[i][level] != null && rows[i][level].size() == 0) {
                if (i != level) {
                    rows[level][level] = DirectEntry.empty(null);
                }
                return;
            }
        }
    }

    private static void restrictSource(CacheEntry[] rows, int level, int source, AbstractRowSet rowSource,
            IndexFilter filter, int evalMode, String qualifier) throws SQLException {
        rows[level] = level > 0 ? rows[level - 1] : null;
        int[] indexed = filter.indexes == null ? null : filter.indexes[level][source];
        if (indexed != null && rowSource instanceof BaseRow) {
            BaseRow row = (BaseRow) rowSource;
            for (int i = 0; i < indexed.length && (rows[level] == null || rows[level].size() != 0); i++) {
                CacheEntry previous = rows[level];
                rows[level] = row.table.prepareStatement(row.getRecord(), (ColumnRef) filter.values[indexed[i]],
                        evalMode, true);
                if (previous != null) {
                    rows[level] = StatementUtils.combineSets(null, source, previous, rows[level]);
                }
            }
        }
        int[][][] joins = filter.nestedIndexes;
        if (joins != null && joins[level][source] != null && (level != source || level < joins.length - 1)) {
            CacheEntry current = rows[level];
            com.valsalia.util.ByteArrayStore keys = new com.valsalia.util.ByteArrayStore(16);
            beginScan(rowSource, current);
            while (tryAdvance(rowSource, current, 1)) {
                if (filter.matchesAt(level, source, evalMode, qualifier)) {
                    keys.append(rowSource.getBookmark());
                }
            }
            rows[level] = new CursorResult(null, keys, 0);
        }
    }

    /**
     * Moves a keyed cursor count joined rows on (back when negative) from the source it stands at,
     * and returns the source it stops at (0 with no row left means the end): a source steps through
     * its rows at its level; past the last source's filter (filter.matches) and the select's own
     * conditions (filters) a row counts, at any other source the join goes one source deeper,
     * restricted for that level (scanTables); a source with no row left goes back one.
     */
    static int fetchJoinRows(int count, int level, AbstractRowSet[] sources, IndexFilter filter,
            CacheEntry[][] rows, Object[] filters, int limit, boolean cacheRows, int evalMode, String qualifier)
            throws SQLException {
        int step = 1;
        if (count < 0) {
            step = -1;
            count = -count;
        }
        while (count > 0) {
            if (tryAdvance(sources[level], rows[level][level], step)) {
                if (level < sources.length - 1) {
                    level++;
                    scanTables(rows, level, filter, sources, limit, cacheRows, evalMode, qualifier);
                    beginScan(sources[level], rows[level][level]);
                } else if (filter.matches(evalMode, qualifier) && allTrue(filters, evalMode, qualifier)) {
                    count--;
                }
            } else if (level == 0) {
                break;
            } else {
                level--;
            }
        }
        return level;
    }

    /** Whether every condition holds for the current row; no conditions hold. */
    private static boolean allTrue(Object[] conditions, int evalMode, String qualifier) throws SQLException {
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                if (!ValueOps.toBoolean(conditions[i], evalMode, qualifier)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fetches up to count rows of a keyed cursor into fetched, walking the join as fetchJoinRows
     * does from the source it stands at, and keeps the source it stops at: a row of the last source
     * that meets the plan's filter and the select's own conditions gives the select's values
     * (ValueOps.convertArray), with the row's bookmark and deleted flag in a last slot when the
     * select reads one source (as AbstractRowSet.appendBookmarkRow makes a row). With aggregates
     * every row is accumulated and one row is kept: its aggregate values are read once the sources
     * are done, and it is dropped when the select's conditions fail; with no row at all it is given
     * only when emptyAggregateRow is set.
     */
    static void fetchFromCursor(AbstractRowSet[] sources, Object[] exprs, ObjectList fetched, KeyedRowCursor cursor,
            int count, boolean cacheRows, boolean emptyAggregateRow, int evalMode, String qualifier)
            throws SQLException {
        AggregateExpr[] aggregates = cursor.subqueries;
        CacheEntry[][] rows = cursor.rowRefs;
        int level = cursor.currentIndex;
        if (count <= 1 && aggregates != null) {
            count = 2;
        }
        while (fetched.size() < count) {
            if (!tryAdvance(sources[level], rows[level][level], 1)) {
                if (level == 0) {
                    break;
                }
                level--;
            } else if (level < sources.length - 1) {
                level++;
                scanTables(rows, level, cursor.bindings, sources, count, cacheRows, evalMode, qualifier);
                beginScan(sources[level], rows[level][level]);
            } else if (cursor.bindings.matches(evalMode, qualifier)) {
                if (aggregates != null) {
                    for (int i = 0; i < aggregates.length; i++) {
                        aggregates[i].accumulate(evalMode, qualifier);
                    }
                    if (fetched.size() == 0) {
                        fetched.add(readRow(null, exprs, evalMode, qualifier));
                    }
                } else if (allTrue(cursor.rowIndexes, evalMode, qualifier)) {
                    fetched.add(readRow(sources.length == 1 ? sources[0] : null, exprs, evalMode, qualifier));
                }
            }
        }
        cursor.currentIndex = level;
        if (aggregates != null) {
            if (fetched.size() == 0) {
                if (emptyAggregateRow && allTrue(cursor.rowIndexes, evalMode, qualifier)) {
                    fetched.add(readRow(null, exprs, evalMode, qualifier));
                }
            } else if (allTrue(cursor.rowIndexes, evalMode, qualifier)) {
                Object[] row = (Object[]) fetched.get(fetched.size() - 1);
                for (int i = 0; i < exprs.length; i++) {
                    if (ValueOps.containsAggregate(exprs[i])) {
                        row[i] = ValueOps.convertValue(exprs[i], evalMode, qualifier);
                    }
                }
            } else {
                fetched.removeAt(fetched.size() - 1);
            }
        }
    }

    /**
     * Collects a prepared select's rows before its scan (the one a previous scan collected is
     * closed), walking the join as fetchJoinRows does: each joined row the plan's filter passes is
     * kept as the bookmarks of every source's row, in source order, which fetchFromHandle reads back;
     * the rows keep the order they were met in (mode 76, no key). The grouping and ordering stages
     * the payload stands for, and the aggregate group, are not read here.
     */
    static void setupPlan(PreparedRowContext handle, IndexFilter filter, AbstractRowSet[] sources, Payload payload,
            com.valsalia.expr.AggregateGroup group, int totalRows, boolean cacheRows,
            com.valsalia.storage.DriverConfig config, int evalMode, String qualifier) throws SQLException {
        if (handle.cacheEntry != null) {
            handle.cacheEntry.close();
        }
        int length = 0;
        for (int i = 0; i < sources.length; i++) {
            length += sources[i].getBookmarkLength();
        }
        KeySorter rows = new KeySorter(76, length, 0, length, null, null, config);
        CacheEntry[][] sets = new CacheEntry[sources.length][sources.length];
        scanTables(sets, 0, filter, sources, totalRows, cacheRows, evalMode, qualifier);
        beginScan(sources[0], sets[0][0]);
        for (int level = 0; level >= 0;) {
            if (!tryAdvance(sources[level], sets[level][level], 1)) {
                level--;
            } else if (level < sources.length - 1) {
                level++;
                scanTables(sets, level, filter, sources, totalRows, cacheRows, evalMode, qualifier);
                beginScan(sources[level], sets[level][level]);
            } else if (filter.matches(evalMode, qualifier)) {
                java.io.ByteArrayOutputStream entry = new java.io.ByteArrayOutputStream(length);
                for (int i = 0; i < sources.length; i++) {
                    entry.write(sources[i].getBookmark(), 0, sources[i].getBookmarkLength());
                }
                rows.add(entry.toByteArray(), evalMode, qualifier);
            }
        }
        rows.finish(evalMode, qualifier);
        handle.cacheEntry = rows;
    }

    /**
     * Fetches up to count of a prepared select's collected rows into fetched, as fetchFromCursor
     * does a keyed cursor's: a row ends with the bookmark of each source's row, the last source's
     * last, and puts the sources back on those rows; it gives the select's values when the select's
     * own conditions hold, with the bookmark and deleted flag in a last slot when the select reads
     * one source. With no row at all, emptyAggregateRow gives the aggregates' row of no input.
     */
    static void fetchFromHandle(AbstractRowSet[] sources, Object[] exprs, ObjectList fetched,
            PreparedRowContext handle, int count, boolean emptyAggregateRow, int evalMode, String qualifier)
            throws SQLException {
        KeySorter rows = handle.cacheEntry;
        while (fetched.size() < count && rows.next(1)) {
            byte[] entry = rows.current();
            for (int i = sources.length - 1, end = entry.length; i >= 0; i--) {
                int start = end - sources[i].getBookmarkLength();
                sources[i].seekBookmark(java.util.Arrays.copyOfRange(entry, start, end));
                end = start;
            }
            if (allTrue(handle.rowIndexes, evalMode, qualifier)) {
                fetched.add(readRow(sources.length == 1 ? sources[0] : null, exprs, evalMode, qualifier));
            }
        }
        if (fetched.size() == 0 && emptyAggregateRow && allTrue(handle.rowIndexes, evalMode, qualifier)) {
            fetched.add(readRow(null, exprs, evalMode, qualifier));
        }
    }

    /** The select's values for the sources' current rows, and the bookmark of source's when given. */
    private static Object[] readRow(AbstractRowSet source, Object[] exprs, int evalMode, String qualifier)
            throws SQLException {
        Object[] row = new Object[exprs.length + (source == null ? 0 : 1)];
        ValueOps.convertArray(exprs, row, evalMode, qualifier);
        if (source != null) {
            row[exprs.length] = new BookmarkValue(source.getBookmark(), source.isEmpty());
        }
        return row;
    }

    /**
     * A result set inserted a row: a keyed cursor whose first source an index step restricted
     * adds the row's bookmark to those rows, so its scans reach it; other cursors find it by their
     * own scans or not at all.
     */
    static void writeText(RowCursor cursor, byte[] bookmark, int evalMode, String qualifier) {
        CacheEntry rows = firstRows(cursor);
        if (rows != null) {
            rows.append(bookmark);
        }
    }

    /** A result set's update changed row index's bookmark: the restricted first source follows it. */
    static void writeBlob(RowCursor cursor, int index, byte[] bookmark) {
        CacheEntry rows = firstRows(cursor);
        if (rows != null && index >= 0 && index < rows.size()) {
            rows.write(index, bookmark);
        }
    }

    /** A result set's delete dropped row index: the restricted first source drops its bookmark. */
    static void setMaxRows(RowCursor cursor, int index) {
        CacheEntry rows = firstRows(cursor);
        if (rows != null && index >= 0 && index < rows.size()) {
            rows.remove(index);
        }
    }

    private static CacheEntry firstRows(RowCursor cursor) {
        if (cursor instanceof KeyedRowCursor && ((KeyedRowCursor) cursor).rowRefs != null) {
            return ((KeyedRowCursor) cursor).rowRefs[0][0];
        }
        return null;
    }

    /**
     * A changed index key told to a keyed cursor's filter (CursorRefresher.propagateChange, which
     * nothing calls in this release): how the change narrows the filter is in no file, so it is
     * refused rather than guessed.
     */
    static void restrictToTable(IndexFilter filter, AbstractRowSet[] sources, BytesBase change) throws SQLException {
        throw com.valsalia.global.SQLState.SQLException("A changed key can't narrow a keyed cursor in this release.", 393216);
    }
}
