/*
 * Serves a scrollable JDBC result set whose rows are either all held in rowStore or pulled block
 * by block from a cursor, which is a RowCache over joined tables or a ResultSetCursor over sorted
 * output. Every navigation call funnels into moveCursor. moveCursor shifts rowIndex (the absolute
 * position) and currentRow2 (the position inside the held block), and refills rowStore from the
 * cursor whenever the position leaves the block; resetCursor and moveCursorToEnd put the source at
 * its two ends. Updates are staged per column in columnUpdated and pendingValues and then written
 * through tables[0] by updateRow or insertRow, after which the row is reloaded from the table.
 * close releases the tables and subquery sources unless keepTables is set. Serialization writes
 * out every row, so a deserialized copy is a read-only, fully in-memory set.
 */
package com.valsalia.sql;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.concurrent.ObjectArrayList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;



/**
 * Result set that is scrollable, and updatable only over a single updatable table. Either every
 * row is held in rowStore (fetchedCount -1) or rows come from a CursorBase in blocks. The last
 * element of each row is expected to be a RowStatus holding its locator and status flags; any
 * other type reads as no locator and no flags. currentRow2 is Integer.MIN_VALUE while on the
 * insert row.
 */
public final class CursorResultSet extends AbstractResultSet {

    /**
     * Table positions of the result columns that can be written: columns that are complete and
     * have a position of 0 or more. Built lazily by getRealColumns.
     */
    transient private int[] realColumns = null;
    /**
     * For each entry of realColumns, the result column it came from. Left null when every result
     * column is writable.
     */
    transient private int[] sourceIndexes = null;
    /**
     * Reusable buffer that mapValues fills. It exists only when some result columns are not
     * writable.
     */
    transient private Object[] mappedValues = null;

    /**
     * Builds the column metadata from the row template and the table name, then the name-to-column
     * lookup that the inherited getters use.
     */
    private void initRows(Object[] _rowValues) {
        rowValues = _rowValues;
        columns = ResultValue.fromObjects(rowValues, getTableName());
        columnIndex = ColumnInfo.buildIndex(columns);
    }

    /**
     * Computed once and kept until close clears it. Example: four complete columns at positions 0,
     * -1, 2, 3 give realColumns {0,2,3} and sourceIndexes {0,2,3}, with a three-slot mappedValues.
     * When all columns qualify, sourceIndexes and mappedValues stay null, so mapValues passes
     * values through unchanged.
     */
    private int[] getRealColumns() throws SQLException {
        if (realColumns == null) {
            IntList real = new IntList(rowValues.length);
            IntList source = new IntList(rowValues.length);
            for (int i = 0; i < rowValues.length; i++) {
                if (!columns[i].isIncomplete() && columns[i].getPosition() >= 0) {
                    real.add(columns[i].getPosition());
                    source.add(i);
                }
            }
            realColumns = real.toArray();
            if (realColumns.length < rowValues.length) {
                sourceIndexes = source.toArray();
                mappedValues = new Object[realColumns.length];
            }
        }
        return realColumns;
    }

    /**
     * Returns the shared buffer, so each call overwrites the previous result, and callers must use
     * it before mapping again. getRealColumns has to run first; otherwise mappedValues is still
     * null and the full array is returned.
     */
    private Object[] mapValues(Object[] srcValues) {
        if (mappedValues == null) {
            return srcValues;
        }
        for (int i = 0; i < sourceIndexes.length; i++) {
            mappedValues[i] = srcValues[sourceIndexes[i]];
        }
        return mappedValues;
    }

    /**
     * Set by updateObject and cleared by updateRow or clearPendingUpdates. While it is false,
     * updateRow does nothing.
     */
    transient private boolean rowDirty; 
    /**
     * Allocated only for CONCUR_UPDATABLE sets. On read-only sets it stays null, and the
     * NullPointerException catches below turn that into a "not updatable" error.
     */
    transient private boolean[] columnUpdated = null; 
    /**
     * Staged values by result column, with one more slot than there are columns.
     */
    transient private Object[] pendingValues = null; 
    transient private int concurrency = ResultSet.CONCUR_READ_ONLY; 

    protected void setConcurrency(int con) {
        concurrency = con;
    }
 

    /**
     * Kept for IndexMaintainer calls during counting and fetching. After deserialization it is
     * rebuilt with an empty name.
     */
    transient private OperationState connectionState;
    /**
     * Null once closed. getTables reports that state, and findCursorName returns null.
     */
    transient private SqlStatement[] tables = null;
    protected SubqueryValue[] rowSources;
    /**
     * Holds either the whole result (when fetchedCount is -1) or the current block fetched from
     * the cursor.
     */
    private AbstractObjectList rowStore = null;
    private OpenOptions statementInfo;
    /**
     * When true, close drops its references to tables and rowSources without releasing them.
     */
    protected boolean keepTables = false;

    /**
     * Reports a closed set by throwing instead of returning null.
     */
    private SqlStatement[] getTables() throws SQLException {
        if (tables == null) {
            throw ErrorFactory.create("This current ResultSet is also closed when its refered Statement is closed.", 393216);
        }
        return tables;
    }

    /**
     * Only tables[0] is checked, matching the constructor, which allows updates only over a single
     * table.
     */
    private AbstractQueryBuilder getUpdatableTable() throws SQLException {
        if (tables[0] instanceof AbstractQueryBuilder) {
            return (AbstractQueryBuilder) tables[0];
        } else {
            throw ErrorFactory.create("Table " + tables[0].getName() + " is not updatable", 147456);
        }
    }


    /**
     * Set by the constructor. When true, lockCurrentRows locks every row and insertRow locks each
     * new row.
     */
    transient private boolean lockOnRead;

    /**
     * Private lock key, used only when the connection has no lockOwner. close hands it to
     * notifyChange on tables[0] and then drops it.
     */
    transient private Object lockHolder;


    /**
     * The name is taken from statementInfo.encoding, the same value given to CachedResultSet and
     * to loadRow.
     */
    public String getTableName() {
        return statementInfo.encoding;
    }

    private static final long serialVersionUID = 2L;

    /**
     * Starts before the first row, with no saved row. knownRowCount finishes at -1 whatever
     * storedRows held, so the first count request goes through fetchBlock.
     */
    protected CursorResultSet(OperationState connectionState, StatementImpl statement, SqlStatement[] tables, SubqueryValue[] sources, Object[] rowValues, AbstractObjectList storedRows, boolean lock, OpenOptions info) throws SQLException {
        this.rowStore = storedRows;
        lockOnRead = lock;
        statementInfo = info;
        rowIndex = -1;
        currentRow2 = -1;
        savedRow = -1;
        initRows(rowValues);
        knownRowCount = storedRows.getCount();
        columnCount = nextId();
        this.connectionState = connectionState;
        this.statement = statement;
        this.tables = tables;
        this.rowSources = sources;
        // Without a statement, the fetch direction, type and concurrency keep their defaults, so
        // the set stays read-only.
        if (statement != null) {
            setFetchDirection(statement.getFetchDirection());
            setType(statement.getResultSetType());
            // Updates are offered only over exactly one AbstractQueryBuilder; any other shape falls back
            // to read-only, whatever the statement asked for.
            if (tables == null || tables.length != 1 || !(tables[0] instanceof AbstractQueryBuilder)) {
                concurrency = ResultSet.CONCUR_READ_ONLY;
            } else {
                concurrency = statement.getResultSetConcurrency();
            }
        }
        // pendingValues gets an extra slot beyond the column count; columnUpdated is sized
        // exactly.
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            columnUpdated = new boolean[rowValues.length];
            pendingValues = new Object[rowValues.length + 1];
        }

        knownRowCount = -1;
        columnCount = nextId();
    }

    public CachedResultSet getCachedCopy() throws SQLException {
        CachedResultSet cacheds = null;
        // Only a read-only set is copied, and only a small one: under 50 rows, or under 200 with a
        // ResultSetCursor. With 120 rows, a ResultSetCursor yields a copy and a RowCache yields
        // null. The count comes from fetchBlock(false), which may be an estimate.
        if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
            int rows = fetchBlock(false);
            if (rows < 50 || (rows < 200 && cursor instanceof ResultSetCursor)) {
                cacheds = createCachedRowSet();
            }
        }
        return cacheds;
    }

    /**
     * Walks from beforeFirst to the end, so this set is left after its last row. On a
     * TYPE_FORWARD_ONLY set that has already moved, beforeFirst throws. Each stored row is the
     * currentRow array itself.
     */
    public CachedResultSet createCachedRowSet() throws SQLException {
        ColumnInfo[] cols = getColumnInfos();
        AbstractObjectList cachedRows;
        // Below 10000 rows the copy is held in memory; larger copies go to an ObjectArrayList, which pages its rows out.
        if (fetchBlock(false) < 10000) {
            cachedRows = new ObjectList(200);
        } else {
            cachedRows = new ObjectArrayList(null, statementInfo, null);
        }
        // The loop uses next, so any pending updates are discarded before the first row is read.
        for (beforeFirst(); next();) {
            cachedRows.add(currentRow);
        }

        CachedResultSet rc = new CachedResultSet(cols, cachedRows, statementInfo.encoding);
        rc.setStatement(statement);
        if (warnings != null) {
            rc.addWarning(warnings);
        }
        return rc;
    }

    /**
     * The finally block marks the set closed and empties rowStore even when releasing tables,
     * sources or the cursor throws.
     */
    public void close() throws SQLException {
        try {
            if (tables != null) {
                // The lock is handed back before tables is cleared, because notifyChange goes
                // through tables[0].
                if (lockHolder != null) {
                    ((ColumnFilter) tables[0]).notifyChange(lockHolder);
                    lockHolder = null;
                }
                if (!keepTables) {
                    int capacity = 0;
                    if (statement != null) {
                        // The connection's delayedCloseMillis is passed to releaseAll. Without a
                        // statement, 0 is passed.
                        capacity = ((StatementImpl) statement).connection.getOptions().delayedCloseMillis;
                    }
                    IndexMaintainer.releaseAll(tables, capacity);
                }
                tables = null;
            }
            if (rowSources != null) {
                if (!keepTables) {
                    int capacity = 0;
                    if (statement != null) {
                        capacity = ((StatementImpl) statement).connection.getOptions().delayedCloseMillis;
                    }
                    SubqueryValue.releaseAll(rowSources, capacity);
                }
                rowSources = null;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            statement = null;
            realColumns = null;
            columns = null;
            columnIndex = null;
        } finally {
            closed = true;
            rowValues = null;
            if (rowStore != null) {
                rowStore.clear();
                rowStore = null;
            }
            warnings = null;
        }
    }

    /**
     * With lockOnRead, walks every row and locks it, through the transaction session (its locks
     * held until commit) when the lock key is one and otherwise by record. A private lock holder is created only when the connection has
     * no lockOwner. The first failure closes the set and rethrows. The cursor is reset before and
     * after, so reading starts before the first row.
     */
    protected void lockCurrentRows() throws SQLException {
        // The private holder is created once and reused by later calls, by insertRow and by
        // updateRow through getLockKey.
        if (lockOnRead) {
            if (lockHolder == null) {
                if (((StatementImpl) statement).connection.lockOwner == null) {
                    lockHolder = new Object();
                }
            }
            ColumnFilter table = (ColumnFilter) tables[0];
            // Rewinds so the walk below sees every row from the first one, whatever the current
            // position.
            resetCursor();
            Object onBehalfOf = getLockKey();
            if (onBehalfOf instanceof ConnectionHandle) {
                ConnectionHandle li = (ConnectionHandle) onBehalfOf;
                while (moveCursor(1)) {
                    try {
                        // A ConnectionHandle key queues one callback per row, with the table
                        // context and the row's locator.
                        li.queueCallback(table.context, li, getRowLocator());
                    } catch (SQLException se) {
                        close();
                        throw se;
                    }
                }
            } else {
                while (moveCursor(1)) {
                    try {
                        // A null result from convertBytes means another process holds the row, and
                        // that is reported as a lock failure.
                        if (table.convertBytes(onBehalfOf, getRowLocator()) == null) {
                            throw ErrorFactory.create(
                                    "Failed to lock record "
                                    + ArrayOps.toHex(getRowLocator())
                                    + " because it has been locked by another process", 
                                    721152
                            );
                        }
                    } catch (SQLException se) {
                        close();
                        throw se;
                    }
                }
            }
            // Rewinds again, so the caller reads from before the first row after the locks are
            // taken.
            resetCursor();
        }
    }

    /**
     * The alias takes precedence over the table name. Any shape other than a single table throws.
     */
    public String getCursorName() throws SQLException {
        if (tables == null || tables.length != 1) {
            throw ErrorFactory.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
        }
        if (tables[0].getAlias() == null) {
            return tables[0].getName();
        } else {
            return tables[0].getAlias();
        }
    }

    /**
     * Same choice as getCursorName, but returns null instead of throwing.
     */
    public String findCursorName() {
        if (tables == null || tables.length != 1) {
            return null;
        }
        if (tables[0].getAlias() == null) {
            return tables[0].getName();
        } else {
            return tables[0].getAlias();
        }
    }


    /**
     * The caller must have called moveToInsertRow first, since only that sets currentRow2 to
     * Integer.MIN_VALUE.
     */
    public void insertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorFactory.create("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
        }
        if (currentRow2 != Integer.MIN_VALUE) {
            throw ErrorFactory.create("ResultSet.insertRow() called when not on the insert row.", 139264);
        }
        // Arguments are evaluated left to right, so getRealColumns runs before mapValues and
        // mappedValues already exists when it is needed. The new row's locator comes back from
        // encodeParams.
        byte[] locator = getUpdatableTable().encodeParams(getRealColumns(), mapValues(pendingValues), null);
        // With lockOnRead, the new row is locked under the same key and by the same two routes
        // that lockCurrentRows uses.
        if (lockOnRead) {
            Object onBehalfOf = getLockKey();
            if (onBehalfOf instanceof ConnectionHandle) {
                ((ConnectionHandle) onBehalfOf).queueCallback(((ColumnFilter) tables[0]).context, onBehalfOf, locator);
            } else {
                ((ColumnFilter) tables[0]).convertBytes(onBehalfOf, locator);
            }
        }
        // Tells the cursor about the new locator, so later fetches through it can account for the
        // row.
        if (cursor != null) {
            IndexMaintainer.onInsert(cursor, locator, statementInfo.contextId);
        }
    }

    /**
     * Works on the row at currentRow2 of the held block. Example with rows held in memory: three
     * rows while on index 1; removeAt(1) leaves two, and moveCursor(0) then loads the former third
     * row at index 1. If the deleted row was the last, moveCursor finds the index out of range and
     * moves to the end.
     */
    public void deleteRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorFactory.create("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
        }
        // With keepDeleted the row stays in rowStore and its deleted flag 1 is set;
        // otherwise it is removed from the block. Local state is updated before a failed delete is
        // reported.
        boolean result = getUpdatableTable().matches(getRowLocator(), true);
        if (statementInfo.keepDeleted) {
            ((RowStatus) currentRow[currentRow.length - 1]).flags |= 1;
        } else {
            rowStore.removeAt(currentRow2);
        }
        if (cursor != null) {
            IndexMaintainer.onDelete(cursor, rowIndex);
        }

        clearWarnings();
        fetchedCount--;
        // Moving by zero re-reads rowStore at the same position, so currentRow no longer refers to
        // the deleted row.
        moveCursor(0);
        if (!result) {
            throw ErrorFactory.create("Failed to delete a row because it has modified by other transactions.", 139264);
        }
    }

    public void refreshRow() throws SQLException {
        if (currentRow2 == Integer.MIN_VALUE) {
            throw ErrorFactory.create("ResultSet.refreshRow() called when on the insert row.", 139264);
        }
        // When all rows are held, the row is reloaded from the table by its locator and written
        // back at currentRow2 with insertAt. Staged updates are then discarded.
        if (fetchedCount < 0) {
            byte[] locator = getRowLocator();
            if (locator != null) {
                try {
                    // A NullPointerException here, for instance once tables has been cleared by
                    // close, is reported as the table being missing.
                    currentRow = tables[0].loadRow(true, rowValues, locator, statementInfo.contextId, statementInfo.encoding);
                } catch (NullPointerException ne) {
                    throw ErrorFactory.create("ResultSet.refreshRow() called but can't find table message.", 139264);
                }

                rowStore.insertAt(currentRow2, currentRow);
            }
            clearPendingUpdates();
        } else {
            // In cursor mode the row is refreshed by stepping back one past the start of the block
            // and forward again. Example: currentRow2 4 moves by -5 and then by +5, which forces
            // moveCursor to fetch again from the cursor.
            int theRow = currentRow2 + 1;
            moveCursor(-(theRow));
            moveCursor(theRow);
        }
    }

    /**
     * The private holder takes precedence over the connection's lockOwner.
     */
    private Object getLockKey() throws SQLException {
        return lockHolder == null ? ((StatementImpl) statement).connection.lockOwner : lockHolder;
    }

    /**
     * Takes the locator before any change, so the table can find the stored row. Columns that
     * cannot be written are dropped from the write; a column at position -2 is treated as a lock
     * flag that locks the row or calls handleAck. Example: three writable columns with one updated
     * go as one position and one value. With all three updated, the whole mapped row is sent.
     */
    public void updateRow() throws SQLException {
        if (rowDirty) {
            byte[] locator = getRowLocator();
            int countSavedColumns = 0;
            int lockColumn = -1;
            int[] destColumns;
            Object[] vals;
            try {
                for (int i = 0; i < columnUpdated.length; i++) {
                    if (columnUpdated[i]) {
                        // A column that is not writable is unmarked here, so the later loops see
                        // only writable updated columns.
                        if (columns[i].isIncomplete() || columns[i].getPosition() < 0) {
                            if (columns[i].getPosition() == -2) {
                                lockColumn = i;
                                // The lock-flag value goes straight into currentRow, because it is
                                // read back below to choose between locking and handleAck.
                                currentRow[lockColumn] = pendingValues[i];
                            }
                            columnUpdated[i] = false;
                        } else {
                            countSavedColumns++;
                        }
                    }
                }
                destColumns = getRealColumns();
                // Every writable column was updated, so the values are copied into currentRow and
                // the whole mapped row is written. If no column is writable, both counts are 0 and
                // the table write is skipped.
                if (countSavedColumns == destColumns.length) {
                    for (int i = 0; i < columnUpdated.length; i++) {
                        if (columnUpdated[i]) {
                            currentRow[i] = pendingValues[i];
                            columnUpdated[i] = false;
                            pendingValues[i] = null;
                        }
                    }
                    vals = mapValues(currentRow);
                } else {
                    // Partial update: only the updated columns are sent, each with its own table
                    // position.
                    destColumns = new int[countSavedColumns];
                    vals = new Object[countSavedColumns];
                    countSavedColumns = 0;
                    for (int i = 0; i < columnUpdated.length; i++) {
                        if (columnUpdated[i]) {
                            destColumns[countSavedColumns] = columns[i].getPosition();
                            columnUpdated[i] = false;
                            vals[countSavedColumns++] = pendingValues[i];
                        }
                    }
                }
            } catch (NullPointerException ne) {
                throw ErrorFactory.create("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
            }
            // Cleared before the table write, so a failed transform leaves no staged change to
            // retry through rowDirty.
            rowDirty = false;
            if (countSavedColumns > 0) {
                // A null result means the stored row changed under another transaction. A
                // different locator means the row moved, and the RowStatus and the cursor are
                // given the new one.
                byte[] locatorNew = getUpdatableTable().transform(locator, destColumns, vals, null, null, false);
                if (locatorNew == null) {
                    throw ErrorFactory.create("Failed to update a row because it has modified by other transactions.", 139264);
                } else if (!ArrayOps.areEqual(locator, locatorNew)) {
                    ((RowStatus) currentRow[currentRow.length - 1]).locator = locatorNew;
                    locator = locatorNew;
                    if (cursor != null) {
                        IndexMaintainer.onUpdate(cursor, rowIndex, locatorNew);
                    }
                }
            }
            // The lock flag is acted on only after the write, using the locator the row has now.
            if (lockColumn >= 0) {
                ColumnFilter table = (ColumnFilter) tables[0];
                if (TypeConverter.toBooleanValue(currentRow[lockColumn])) {
                    table.convertBytes(getLockKey(), locator);
                } else {
                    table.handleAck(getLockKey(), locator);
                }
            }
            // Reloads from the table so currentRow shows the stored values, then writes the row
            // back into rowStore at currentRow2.
            currentRow = tables[0].loadRow(true, rowValues, locator, statementInfo.contextId, statementInfo.encoding);
            rowStore.insertAt(currentRow2, currentRow);
        }
    }

    public void cancelRowUpdates() throws SQLException {
        if (currentRow2 == Integer.MIN_VALUE) {
            throw ErrorFactory.create("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
        }
        clearPendingUpdates();
    }

    /**
     * Does nothing when no update is staged, so on read-only sets it throws only if rowDirty was
     * somehow set.
     */
    private void clearPendingUpdates() throws SQLException {
        if (rowDirty) {
            rowDirty = false;
            try {
                for (int i = 0; i < columnUpdated.length; i++) {
                    if (columnUpdated[i]) {
                        columnUpdated[i] = false;
                        pendingValues[i] = null;
                    }
                }
            } catch (NullPointerException ne) {
                throw ErrorFactory.create("ResultSet is not updatable.", 139264);
            }
        }
    }

    /**
     * The position in the block to return to when leaving the insert row.
     */
    private transient int savedRow = -1;

    /**
     * Any staged update on the current row is discarded before leaving it. A repeat call while
     * already on the insert row keeps the first savedRow.
     */
    public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorFactory.create("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
        }
        if (currentRow2 != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedRow = currentRow2;
            currentRow2 = Integer.MIN_VALUE;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            restoreSavedRow();
        }
    }

    /**
     * Called by every navigation method before moving. It leaves the insert row by restoring
     * savedRow and currentRow when that position is still within the held rows, or a null row
     * otherwise. It always discards staged updates, so moving away loses unsaved changes.
     */
    private void restoreSavedRow() throws SQLException {
        if (currentRow2 == Integer.MIN_VALUE) {
            currentRow2 = savedRow;
            if (currentRow2 >= 0 && currentRow2 < getRowCountSoFar()) {
                currentRow = (Object[]) rowStore.get(currentRow2);
            } else {
                currentRow = null;
            }
        }
        clearPendingUpdates();
    }

    /**
     * In cursor mode a position past the block counts as after the last row only once the end of
     * the source has been seen.
     */
    public boolean isAfterLast() throws SQLException {
        if (fetchedCount < 0) {
            return currentRow2 >= rowStore.getCount();
        } else {
            return currentRow2 >= rowStore.getCount() && fetchState != EOL_NOT_ENCOUNTERED;
        }
    }


    /**
     * Total row count, or -1 while unknown. fetchBlock(true) caches it for non-updatable sets, and
     * moveCursor sets it when a short fetch reveals the end.
     */
    private transient int knownRowCount = -1;

    // Rows held in rowStore from the cursor, or -1 when all rows are held in memory.
    private transient int fetchedCount = -1;
    /**
     * One of the EOL_ constants below; it records how much of the end of the source has been seen.
     */
    private transient int fetchState = 0;

    // Values of fetchState.
    private static final int EOL_NOT_ENCOUNTERED = 0;
    private static final int EOL_ENCOUNTERED = 1;
    private static final int EOL_COMPLETE = 2;

    /**
     * Index into rowStore, with Integer.MIN_VALUE on the insert row. rowIndex, by contrast, counts
     * from the start of the whole result.
     */
    private transient int currentRow2 = -1;
    private transient CursorBase cursor = null;

    /**
     * In cursor mode the source is rewound and the block emptied. When all rows are held, only the
     * positions are reset. For a RowCache each table is rewound in turn.
     */
    private void resetCursor() throws SQLException {
        if (fetchedCount >= 0) {
            if (cursor instanceof RowCache) {
                RowCache c = (RowCache) cursor;
                c.position = 0;
                for (int i = 0; i < tables.length; i++) {
                    IndexMaintainer.rewindTable(tables[i], c.bufferedRows[i][i]);
                }
            } else {
                IndexMaintainer.rewind(((ResultSetCursor) cursor).cursor);
            }
            rowStore.clear();
            fetchedCount = 0;
        }
        fetchState = EOL_NOT_ENCOUNTERED;
        currentRow2 = -1;
        rowIndex = -1;
        currentRow = null;
    }

    /**
     * Reaches the end by the cheapest route. With a known count it rewinds and moves one past that
     * count, so the source stands after the last row, as the end state (EOL_COMPLETE) takes it. A single unfiltered table read by position seeks to its end. Without ORDER BY it
     * skips 10000 rows at a time, otherwise one at a time. Afterwards rowIndex holds the total
     * from fetchBlock(true).
     */
    private void moveCursorToEnd() throws SQLException {
        if (fetchedCount >= 0) {
            if (cursor instanceof RowCache) {
                ((RowCache) cursor).position = 0;
                if (fetchState == EOL_NOT_ENCOUNTERED) {
                    if (knownRowCount >= 0) {
                        resetCursor();
                        moveCursor(knownRowCount + 1);
                    } else if (tables.length == 1 && ((RowCache) cursor).cursorSource.indexArrays[0][0] == null && (tables[0].directAccess || statementInfo.keepDeleted)) {
                        tables[0].seekEnd();
                    } else if (((RowCache) cursor).cursorSource.values == null) {
                        while (moveCursor(10000)) {
                        }
                    } else {
                        while (moveCursor(1)) {
                        }
                    }
                }
            } else {
                IndexMaintainer.forwardToEnd(((ResultSetCursor) cursor).cursor);
            }
            // The block is emptied, so the next move backwards must fetch again. moveCursor then
            // uses EOL_COMPLETE to count the extra step back from past the last row.
            rowStore.clear();
            fetchedCount = 0;
        }
        fetchState = EOL_COMPLETE;
        // In cursor mode this is 0, since the block was just emptied. When all rows are held, it
        // is the row count, so the position is one past the last index.
        currentRow2 = getRowCountSoFar();
        rowIndex = fetchBlock(true);
        currentRow = null;
    }


    /**
     * In cursor mode, on the last held row before the end has been seen, it looks one row ahead
     * and always steps back in the finally block.
     */
    public boolean isLast() throws SQLException {
        if (currentRow2 < 0) {
            return false;
        }
        if (fetchedCount < 0) {
            return currentRow2 == rowStore.getCount() - 1;
        } else if (currentRow2 == rowStore.getCount() - 1) {
            if (fetchState != EOL_NOT_ENCOUNTERED) {
                return true;
            }
            if (fetchedCount <= currentRow2 + 1) {
                try {
                    return !moveCursor(1);
                } finally {
                    moveCursor(-1);
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when already before the first row, so a fresh TYPE_FORWARD_ONLY set can still
     * be walked by createCachedRowSet and writeObject.
     */
    public void beforeFirst() throws SQLException {
        if (currentRow2 != -1) {
            if (type == ResultSet.TYPE_FORWARD_ONLY) {
                throw ErrorFactory.create("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);
            }
            clearWarnings();
            restoreSavedRow();
            resetCursor();
        }
    }

    public void afterLast() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        clearWarnings();
        restoreSavedRow();
        // moveCursorToEnd already clears the row; the caller again gets a null row after the last
        // one.
        moveCursorToEnd();
        currentRow = null;
    }

    public boolean first() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        resetCursor();
        // Rewinds and then takes one step forward. Unlike next, it does not restore a saved row
        // first.
        return moveCursor(1);
    }

    public boolean last() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        moveCursorToEnd();
        // Stands after the last row and then steps back onto it. The result is false when the set
        // is empty.
        return moveCursor(-1);
    }

    /**
     * Converts to a 0-based target. A positive n becomes n-1; a negative n becomes total+n, so -1
     * on 10 rows gives 9. The upper bound is cursor.maxRows in cursor mode and the held count
     * otherwise. A target out of range leaves the set before the first row or after the last and
     * returns false.
     */
    public boolean absolute(int row) throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        if (row == 0) {
            throw ErrorFactory.create("Row is 0 in ResultSet.absolute(int row).", 139264);
        }
        clearWarnings();
        restoreSavedRow();
        if (row > 0) {
            --row;
        } else {
            row = fetchBlock(true) + row;
        }
        if (row >= 0 && row < (fetchedCount >= 0 ? cursor.maxRows : rowStore.getCount())) {
            // Going back, it rewinds when the target is nearer the start than the current row.
            // Example: at rowIndex 100, target 30 is below 70, so it rewinds and moves 31 from -1.
            // Target 80 is not below 20, so it moves back 20.
            if (row < rowIndex) {
                if (row < rowIndex - row) {
                    resetCursor();
                }
            }
            return moveCursor(row - rowIndex);
        } else {
            if (row < 0) {
                resetCursor();
            } else {
                moveCursorToEnd();
            }
            return false;
        }
    }

    public boolean next() throws SQLException {
        clearWarnings();
        restoreSavedRow();
        return moveCursor(1);
    }

    public boolean previous() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        clearWarnings();
        restoreSavedRow();
        return moveCursor(-1);
    }

    /**
     * Rejected on the insert row, whereas next and previous leave the insert row first.
     */
    public boolean relative(int row) throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        if (currentRow2 == Integer.MIN_VALUE) {
            throw ErrorFactory.create("Called ResultSet.relative(int row), but there is no current row.", 139264);
        }
        clearWarnings();
        restoreSavedRow();
        return moveCursor(row);
    }

    /**
     * Takes a 1-based index. columnUpdated is indexed first, so an index one past the columns
     * fails there and never reaches the extra slot of pendingValues. The error message reports the
     * caller's original index.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            columnUpdated[--columnIndex] = true;
            pendingValues[columnIndex] = x;
            rowDirty = true;
        } catch (NullPointerException ne) {
            throw ErrorFactory.create("ResultSet is not updatable.", 139264);
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw ErrorFactory.create("An incorrect columnIndex:" + ++columnIndex + ".", 217346);
        }
    }

    public int getConcurrency() {
        return concurrency;
    }

    /**
     * Each of these three methods tests one bit of the row's RowStatus flags: 2 for updated, 4 for
     * inserted and 1 for deleted, the bit that deleteRow sets.
     */
    public boolean rowUpdated() throws SQLException {
        return hasRowFlag((byte) 2);
    }

    public boolean rowInserted() throws SQLException {
        return hasRowFlag((byte) 4);
    }

    public boolean rowDeleted() throws SQLException {
        return hasRowFlag((byte) 1);
    }

    private boolean hasRowFlag(byte flag) {
        try {
            return RowStatus.hasFlag((RowStatus) currentRow[currentRow.length - 1], flag);
        } catch (ClassCastException ce) {
            return false;
        }
    }

    /**
     * Writes the type, with scroll-sensitive written as scroll-insensitive, then the table name
     * and contextId, the column count and the column template. Each row follows as its length and
     * values, and -1 ends the stream. Walking the rows leaves this set after its last row, and an
     * SQLException is rethrown as an IOException carrying only its message.
     */
    private void writeObject(final ObjectOutputStream o) throws IOException {
        try {
            switch (getType()) {
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    o.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    o.writeInt(getType());
                    break;
            }
            o.writeObject(statementInfo.encoding);
            o.writeInt(statementInfo.contextId);
            o.writeInt(rowValues.length);
            for (int i = 0; i < rowValues.length; i++) {
                o.writeObject(rowValues[i]);
            }
            for (beforeFirst(); next();) {
                o.writeInt(currentRow.length);
                for (int i = 0; i < currentRow.length; i++) {
                    o.writeObject(currentRow[i]);
                }
            }
            o.writeInt(-1);
        } catch (SQLException se) {
            throw new IOException(se.getMessage());
        }
    }

    /**
     * Reads the layout written by writeObject. The type that was read is then replaced by
     * TYPE_SCROLL_INSENSITIVE. Rows go into an in-memory list, with fetchedCount -1 and the set
     * read-only, and the known count is the number of rows read.
     */
    private void readObject(final ObjectInputStream i) throws IOException, ClassNotFoundException {
        setType(i.readInt());
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        try {
            statementInfo = new OpenOptions(0x00, null, null, null);
        } catch (SQLException se) {
        }
        statementInfo.encoding = ((String) i.readObject());
        statementInfo.contextId = i.readInt();
        int len, count = i.readInt();
        Object[] temp = new Object[count];
        for (int x = 0; x < count; x++) {
            temp[x] = i.readObject();
        }
        initRows(temp);
        rowStore = new ObjectList(500);
        // A negative length is the end marker that writeObject writes after the last row.
        for (; (len = i.readInt()) >= 0;) {
            temp = new Object[len];
            for (int x = 0; x < len; x++) {
                temp[x] = i.readObject();
            }
            rowStore.add(temp);
        }
        concurrency = ResultSet.CONCUR_READ_ONLY;
        fetchDirection = ResultSet.FETCH_FORWARD;
        fetchSize = 0;
        fetchedCount = -1;
        rowIndex = -1;
        currentRow2 = -1;
        savedRow = -1;
        knownRowCount = rowStore.getCount();
        connectionState = new OperationState("");
    }

    /**
     * Has an effect only when the cursor is a RowCache. Its cursorSource is bound to the given
     * table.
     */
    protected void setUpdateTable(AbstractQueryBuilder table) throws SQLException {
        if (cursor instanceof RowCache) {
            IndexMaintainer.bindUpdateTable(null, ((RowCache) cursor).cursorSource, tables, table);
        }
    }

    /**
     * Rows currently held: the whole result when fetchedCount is negative, otherwise the current
     * block.
     */
    private int getRowCountSoFar() {
        return fetchedCount < 0 ? rowStore.getCount() : fetchedCount;
    }

    /**
     * Total row count. When rows are held in memory it is their number. In cursor mode it is the
     * cached count, or a count from IndexMaintainer capped at maxRows (500 counted with maxRows
     * 100 gives 100). An exact count is cached only on non-updatable sets, since inserts and
     * deletes change the total.
     */
    public int fetchBlock(final boolean exact) throws SQLException {
        if (fetchedCount < 0) {
            return rowStore.getCount();
        } else {
            if (knownRowCount >= 0) {
                return knownRowCount;
            }
            int result = IndexMaintainer.countRows(exact, tables, connectionState, cursor, statementInfo);
            if (result > cursor.maxRows) {
                result = cursor.maxRows;
            }
            if (exact && getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
                knownRowCount = result;
            }
            return result;
        }
    }

    /**
     * The fetch size comes from the cursor, capped at its maxRows: 50 with maxRows 20 gives 20.
     * fetchDone true selects cursor mode with an empty block; false means all rows are held in
     * rowStore.
     */
    protected void setCursor(CursorBase csr, boolean fetchDone) throws SQLException {
        if (csr != null) {
            cursor = csr;
            fetchSize = cursor.fetchSize;
            if (fetchSize > csr.maxRows) {
                fetchSize = csr.maxRows;
            }
        }
        currentRow2 = -1;
        savedRow = -1;
        fetchedCount = fetchDone ? 0 : -1;
    }

    /**
     * Prepares the cursor's source before the first fetch. With percent below 100, maxRows shrinks
     * to that share of the exact count, so 250 rows at 10 percent give 25. Both branches end with
     * the source rewound.
     */
    protected void prefetchRows() throws SQLException {
        if (cursor != null) {
            if (cursor instanceof RowCache) {
                RowCache dataset = (RowCache) cursor;
                if (dataset.handles != null) {
                    for (int i = 0; i < dataset.handles.length; i++) {
                        dataset.handles[i].reset();
                    }
                }
                dataset.position = 0;
                IndexMaintainer.prepareJoin(dataset.bufferedRows, 0, dataset.cursorSource,
                        tables, connectionState, 48, dataset.maxRows, statementInfo);
                if (cursor.percent < 100) {
                    int row1 = IndexMaintainer.countRows(true, tables, connectionState, cursor, statementInfo);
                    row1 *= cursor.percent;
                    row1 /= 100;
                    if (row1 < cursor.maxRows) {
                        cursor.maxRows = row1;
                    }
                }
                IndexMaintainer.rewindTable(tables[dataset.position], dataset.bufferedRows[dataset.position][dataset.position]);
            } else {
                ResultSetCursor dataset = (ResultSetCursor) cursor;
                if (dataset.buffer != null) {
                    if (dataset.source != null) {
                        dataset.source.reset();
                    }
                    // the sorted rows kept are the ones skipped by the offset and then given
                    IndexMaintainer.prepareSort(dataset, dataset.buffer.keyValues, tables, dataset.buffer.keyFlags, dataset.source, connectionState,
                            (int) Math.min(Integer.MAX_VALUE, (long) dataset.maxRows + Math.max(0, dataset.offset)), statementInfo);
                }
                if (cursor.percent < 100) {
                    int row1 = IndexMaintainer.countRows(true, tables, connectionState, cursor, statementInfo);
                    row1 *= cursor.percent;
                    row1 /= 100;
                    if (row1 < cursor.maxRows) {
                        cursor.maxRows = row1;
                    }
                }
                IndexMaintainer.rewind(dataset.cursor);
            }
        }
    }

    /**
     * Synchronized, and the only place where positions change during normal reading. It checks
     * that the set is open and returns whether a row was loaded into currentRow.
     */
    private synchronized boolean moveCursor(final int rows) throws SQLException {
        checkOpen();
        rowIndex += rows;
        currentRow2 += rows;
        if (fetchedCount < 0) {
            // With all rows held, rowIndex indexes rowStore directly. Out of range, it goes before
            // the first row or after the last.
            if (rowIndex < 0 || rowIndex >= rowStore.getCount()) {
                if (rowIndex < 0) {
                    resetCursor();
                } else {
                    moveCursorToEnd();
                }
                return false;
            }
        } else {
            if (rowIndex < 0) {
                resetCursor();
                return false;
            }
            // The target lies outside the held block, so a new block must be fetched.
            if (currentRow2 < 0 || currentRow2 >= getRowCountSoFar()) {
                int offset;
                // offset counts how many rows to skip from where the source stands, just past the
                // block. Example: with a block of 10, moving to 12 skips 2, and moving to -1 skips
                // back 11. From the end state the source stands one further on, so one more step
                // back is needed.
                if (currentRow2 < 0) {
                    if (fetchState == EOL_COMPLETE) {
                        offset = currentRow2 - fetchedCount - 1;
                    } else {
                        offset = currentRow2 - fetchedCount;
                    }
                } else {
                    offset = currentRow2 - fetchedCount;
                }
                boolean everFetched = fetchedCount != 0;
                rowStore.clear();
                fetchedCount = 0;
                // Capped at the rows left before maxRows: maxRows 100 at rowIndex 95 with fetch
                // size 50 fetches 5.
                int realFetchSize = getFetchSize();
                if (realFetchSize > cursor.maxRows - rowIndex) {
                    realFetchSize = cursor.maxRows - rowIndex;
                }
                // A skip longer than a block in either direction fetches just one row. Offset 60
                // with size 50 gives 1.
                if (offset > realFetchSize || offset + realFetchSize < 0) {
                    realFetchSize = 1;
                }

                // currentRow2 can be 0 here only when the block was empty, meaning the first fetch
                // after a rewind. That is when the cursor's own offset is added.
                if (currentRow2 == 0) {
                    offset += cursor.offset;
                }
                if (cursor instanceof RowCache) {
                    RowCache dataset = (RowCache) cursor;
                    if (offset != 0) {
                        // A single table with no index array and direct access (or keepDeleted)
                        // skips rows in place; anything else skips through the join.
                        if (tables.length == 1 && dataset.cursorSource.indexArrays[0][0] == null && (tables[0].directAccess || statementInfo.keepDeleted)) {
                            IndexMaintainer.skipTableRows(tables[0], dataset.bufferedRows[0][0], offset);
                        } else {
                            IndexMaintainer.skipJoinRows(offset, tables, rowValues, connectionState,
                                    dataset, cursor.maxRows, statementInfo);
                        }
                    }
                    IndexMaintainer.fetchJoinRows(tables, rowValues, rowStore, connectionState, dataset,
                            realFetchSize, dataset.handles != null && cursor.filter == null && rowIndex == 0,
                            statementInfo);
                } else {
                    ResultSetCursor dataset = (ResultSetCursor) cursor;
                    if (offset != 0) {
                        IndexMaintainer.skipSortedRows(offset, tables, dataset.columnIndexes, dataset.cursor, cursor.filter, statementInfo);
                    }
                    IndexMaintainer.fetchSortedRows(tables, rowValues, rowStore, connectionState, dataset,
                            realFetchSize, dataset.source != null && cursor.filter == null && rowIndex == 0,
                            statementInfo);
                }
                fetchedCount = rowStore.getCount();
                // A short block means the end was reached. For single steps the count is rowIndex
                // plus the rows fetched: at rowIndex 40, getting 3 of 10 gives 43. A fetch size of
                // 0, reached at maxRows, fixes the count at rowIndex.
                if (fetchedCount < realFetchSize) {
                    // Stepping forward from the end state with nothing fetched before undoes the
                    // step, so rowIndex stays at the total.
                    if (fetchState == EOL_COMPLETE && !everFetched && rows > 0) {
                        rowIndex -= rows;
                    }
                    knownRowCount = rows <= 1 ? rowIndex + fetchedCount : fetchBlock(true);
                    fetchState = EOL_COMPLETE;
                } else if (realFetchSize == 0) {
                    knownRowCount = rowIndex;
                    fetchState = EOL_ENCOUNTERED;
                } else {
                    fetchState = EOL_NOT_ENCOUNTERED;
                }
                // Nothing was fetched. Moving backwards lands before the first row; moving
                // forwards lands after the last, with rowIndex at the known count.
                if (fetchedCount < 1) {
                    if (rows < 0) {
                        currentRow2 = -1;
                        rowIndex = -1;
                    } else {
                        currentRow2 = 0;
                        rowIndex = knownRowCount;
                    }
                    currentRow = null;
                    return false;
                } else {
                    // Warnings from a single table's query context move to the statement, except
                    // code 786694 or when there is no statement; those stay on this set. The
                    // context's warnings are then cleared.
                    if (tables.length == 1 && tables[0] instanceof ColumnFilter) {
                        Handle qi = ((ColumnFilter) tables[0]).getQueryContext();
                        if (qi.getWarnings() != null) {
                            SQLWarning se = qi.getWarnings();
                            if (statement != null && se.getErrorCode() != 786694) {
                                ((StatementImpl) statement).addWarning(se);
                            } else {
                                addWarning(se);
                            }
                            qi.clearWarnings();
                        }
                    }
                }
                // The new block begins at the target row, so the target is at index 0.
                currentRow2 = 0;
            }
        }
        currentRow = (Object[]) rowStore.get(currentRow2);
        return true;
    }

    /**
     * Returns null when the last element is not a RowStatus. A missing current row is reported
     * with a message that depends on whether the set is on the insert row.
     */
    private byte[] getRowLocator() throws SQLException {
        try {
            return ((RowStatus) currentRow[currentRow.length - 1]).locator;
        } catch (NullPointerException ne) {
            if (currentRow2 == Integer.MIN_VALUE) {
                throw ErrorFactory.create("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.", 139264);
            } else {
                throw ErrorFactory.create("Please move the cursor to a data row first.", 139264);
            }
        } catch (ClassCastException ce) {
        }
        return null;
    }

    /**
     * Stages the values whose mask entry is true, using the mask length and 1-based indexes, and
     * then writes the row. With null values it writes only what was already staged.
     */
    public void readRow(boolean[] columnMask, Object[] colValues) throws SQLException {
        if (colValues != null) {
            for (int i = 0; i < columnMask.length; i++) {
                if (columnMask[i]) {
                    updateObject(i + 1, colValues[i]);
                }
            }
        }
        updateRow();
    }

    /**
     * Goes to the insert row, stages every column from colValues, which must have at least one
     * entry per column, and inserts. On a read-only set moveToInsertRow throws before
     * columnUpdated is touched.
     */
    public void writeRow(Object[] colValues) throws SQLException {
        moveToInsertRow();
        if (colValues != null) {
            for (int i = 0; i < columnUpdated.length; i++) {
                updateObject(i + 1, colValues[i]);
            }
        }
        insertRow();
    }


    /**
     * Drops tables, sources and the cursor without releasing them, and switches to in-memory mode,
     * so a later close neither releases them nor closes the cursor.
     */
    protected void resetState() {
        tables = null;
        rowSources = null;
        cursor = null;
        fetchedCount = -1;
    }
}
