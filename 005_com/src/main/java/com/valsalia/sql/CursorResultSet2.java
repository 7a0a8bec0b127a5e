package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.SwapList;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * <p>Title: CURSOR_RESULTSET</p>
 * <p>Description: this class implements JDBC 3 scrollable & updateable
 ResultSet interface.</p>
 */

final public class CursorResultSet2 extends AbstractResultSet {

    /**
     * columns we can update
     */
    private transient DbValue[] updatableColumns = null;

    /**
     * column indexes of updatableColumns in the result row
     */
    private transient int[] updateIndexes = null;

    /**
     * values for updatableColumns
     */
    private transient Object[] mappedValues = null;

    /**
     * TRUE => pendingValues contains modified values for the current row
     */
    private transient boolean updatePending;

    /**
     * TRUE => column was modified for the current row
     */
    private transient boolean[] columnModified = null;

    /**
     * column values modified for the current row
     */
    private transient Object[] pendingValues = null;

    /**
     * one of CONCUR_UPDATABLE or CONCUR_READ_ONLY
     */
    private transient int concurrency = CONCUR_READ_ONLY;

    /**
     * lock state used when fetching rows
     */
    private transient QueryState lockSet;

    /**
     * bind of resource team table/views
     */
    private transient AbstractMetaDataSet[] tables = null;

    /**
     * bind of resource team SubqueryCache
     */
    protected SubqueryCache[] rowSources;

    /**
     * TRUE => lock per row
     */
    private transient boolean locking;

    /**
     * rows we have fetched
     */
    private ValueList rowStore = null;

    /**
     * attributes defined in StatementBuilder object
     */
    private StorageConfig queryInfo;

    /**
     * TRUE => don't close tables/rowSources objects when this
     * CbResultSet is closed. This value should be set after this object
     * is constructed but before first method call of this object.
     */
    protected boolean holdResources = false;

    /**
     * hold lock when locking = TRUE, we have to generate a unique lock owner
     * for all CursorResultSet so that these result sets don't lock each other.
     */
    private transient Object lockToken;

    /**
     * serialization compatible
     */
    private final static long formatVersion = 2;

    /**
     * fetchedRows: number of rows fetched so far, -1 => all rows fetched
     */
    private transient int fetchedRows = -1;

    /**
     * fetchState: one of FETCH_MORE, FETCH_DONE, FETCH_END
     */
    private transient int fetchState = FETCH_MORE;

    /**
     * fetchState flag values
     */
    private final static int FETCH_MORE = 0;// more rows to fetch
    private final static int FETCH_DONE = 1;// all rows fetched, no open rs
    private final static int FETCH_END = 2; // all rows fetched, open rs

    /**
     * number of rows in the result
     */
    private transient int knownRowCount = -1;

    /**
     * cursor row, -1 => before all rows, MIN_VALUE => insert row */
    private transient int cursorRow = -1;

    /**
     * value of cursorRow saved by moveToInsertRow()
     */
    private transient int savedCursorRow = -1;

    /**
     * row source
     */
    private transient RowBuffer rowSource = null;


    /**
     * <p>initRowData
     *  common routine to initialize the result set row data from a given
     * data file. This initialization requires doing I/O so may throw exceptions
     * @param firstRow - first row array value, maybe masterkeys or updatekeys
     * @throws SQLException
     */
    private void initRowData(Object[] firstRow) throws SQLException {
        // We probably have to do initialization in one method call,
        // otherwise we may have multi-threading issue.  This method should be
        // called at first, followed by setting other CursorResultSet fields.
        values = firstRow;
        columns =
                ColumnDescriptor.buildColumnArray(values, getCharset());
        columnMap = ColumnInfo.buildIndex(columns);
    }

    /**
     * <p>getUpdatableColumns
     * I may return less searchableColumns than the number of
     * query result columns, for example if a column is a function of
     * table columns like sqrt(ID). This method is only used by
     * updateRow() and insertRow() methods
     * @throws SQLException
     * @return DbValue[]
     */
    private DbValue[] getUpdatableColumns() throws SQLException {
        if (updatableColumns == null) {
            // cache updatableColumns since we need them each time we
            // update/insert a row
            ObjectList _updatableColumns =
                    new ObjectList(values.length);
            IntList _updateIndexes =
                    new IntList(values.length);
            // Only columns that are not searchable and have a non-negative hash can be update or
            // insert targets. Computed columns such as sqrt(ID), and key columns, are excluded.
            for (int i = 0; i < values.length; ++i)
                if ((!columns[i].isSearchable()) &&
                	(columns[i].getCachedHash() >= 0)) {
                    // we can't use columns not from user table,
                    // or columns that is one of masterkeys as update targets
                    _updatableColumns.add(columns[i]);
                    _updateIndexes.add(i);
                }
            updatableColumns =
                    new DbValue[_updatableColumns.length()];
            _updatableColumns.setElements(updatableColumns);
            // The index map and the reusable buffer exist only when some columns were excluded.
            // When they are absent, mapUpdateValues passes its input through unchanged.
            if (updatableColumns.length < values.length) {
                updateIndexes = _updateIndexes.toArray();
                mappedValues = new Object[updatableColumns.length];
            }
        }
        return updatableColumns;
    }

    /**
     * <p>mapUpdateValues
     * @param values Object[]
     */
    private Object[] mapUpdateValues(Object[] values) {
        // mappedValues is one shared buffer. Each call overwrites the previous result, so the
        // returned array must be used before the next call.
        if (mappedValues == null)
            return values; // consecutive array, no mapping
        for (int i = 0; i < updateIndexes.length; ++i)
            mappedValues[i] = values[updateIndexes[i]];
        return mappedValues;
    }


    /**
     * <p>setConcurrency
     * set concurrency
     * @param concurrency int
     */
    protected void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * <p>getTables
     * retrieves the bind of tables
     * We must retrieve the `final' table bind because tables
     * variable may be modified in close()
     * @return AbstractMetaDataSet[]
     * @throws SQLException
     */
    private AbstractMetaDataSet[] getTables() throws SQLException {
        if (tables == null)
            throw SqlErrors.createSqlException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
        return tables;
    }

    /**
     * <p>getUpdatableTable
     * @return AbstractDataOperation
     * @throws SQLException
     */
    private AbstractDataOperation getUpdatableTable() throws SQLException {
        // Only the first table can take updates, and only if it is an AbstractDataOperation.
        if (tables[0] instanceof AbstractDataOperation)
            return (AbstractDataOperation) tables[0];
        throw SqlErrors.createSqlException("Table "
                + tables[0].getLabel() + " is not updatable", 147456);
    }

    /**
     * get charset right from queryInfo object.
     *
     * @return String
     */
    public String getCharset() {
        return queryInfo.charset;
    }

    /***************** public interface definition *****************/

    /**
     * only for internal use
     * @param firstRow Object[]
     * @throws SQLException
     */
    protected CursorResultSet2(QueryState queryState, SqlStatement statement,
                               AbstractMetaDataSet[] tables,
                               SubqueryCache[] rowSources,
                               Object[] firstRow, ValueList firstRowSet,
                               boolean locking,
                               StorageConfig queryInfo) throws
            SQLException {

        this.rowStore = firstRowSet;
        this.locking = locking;
        this.queryInfo = queryInfo;

        rowIndex = -1;
        cursorRow = -1;
        savedCursorRow = -1;

        initRowData(firstRow);
        // knownRowCount holds the preloaded row count only for the first computeRowCount call. It
        // is cleared below, so the count must later come from fetchRows.
        knownRowCount = firstRowSet.length();
        rowCount = fetchRows(false);
        lockSet = queryState;
        this.statement = statement;
        this.tables = tables;
        this.rowSources = rowSources;

        if (statement != null) { // Statement may be null
            setFetchDirection(statement.getFetchDirection());
            setType(statement.getResultSetType());

            // Only a result over exactly one AbstractDataOperation table keeps the statement's
            // requested concurrency. Any other result is read-only.
            if ( (tables != null) && (tables.length == 1) &&

                (tables[0] instanceof AbstractDataOperation)) {
                concurrency = statement.getResultSetConcurrency();
            }
            else
                concurrency = CONCUR_READ_ONLY;
        }

        // The update buffers exist only for updatable results. Methods that use them treat a null
        // array as "not updatable".
        if (getConcurrency() == CONCUR_UPDATABLE) {
            columnModified = new boolean[firstRow.length];
            // one slot more than the number of columns
            pendingValues = new Object[firstRow.length + 1];
        }

        knownRowCount = -1;
        rowCount = fetchRows(false);
    }

    public SerializableRowSet getOptimizedCopy() throws SQLException {
        SerializableRowSet result = null;
        if (getConcurrency() == CONCUR_READ_ONLY) {
            int die = fetchRows(false);
            // A snapshot is made only for small results: under 50 rows, or under 200 when the
            // source is a ResultCursor2. Otherwise null is returned. fetchRows(false) does not
            // cache the count.
            if (die < 50 || die < 200 && rowSource instanceof ResultCursor2)
                result = createRowSet();
        }
        return result;
    }


    public SerializableRowSet createRowSet() throws SQLException {
        ColumnInfo[] columns = getColumns();
        ValueList array;
        // Results under 10000 rows are copied into memory. Larger ones go to a SwapList built with
        // queryInfo.
        if (fetchRows(false) < 10000)
            array = (ValueList)new ObjectList(200);
        else
            array = new SwapList(null, queryInfo, null);
        // The copy scrolls this cursor from the start, so it fails on a forward-only result that
        // has already moved, and it leaves the cursor after the last row.
        beforeFirst();
        while (next()) {
            array.add(rows);
        }
        SerializableRowSet result = new SerializableRowSet(columns, array,
                queryInfo.charset);
        result.setStatement(statement);
        if (warnings != null)
            result.addWarning(warnings);
        return result;
    }


    /**
     * <p>close
     *
     * @throws SQLException
     */
    public void close() throws SQLException {
        // The finally block marks the result set closed and empties rowStore even if releasing
        // tables or row sources throws.
        try {
            if (tables != null) {
                // The row lock owner is released before the tables are handed back.
                if (lockToken != null) {
                    ( (AbstractQueryResult) tables[0]).dataSource.getHandle().releaseLocksOwnedBy(lockToken);
                    lockToken = null;
                }
                // With holdResources set, the tables and row sources are only detached, not
                // released. Release is delayed by the connection catalog's delayedCloseMillis when
                // a statement is known.
                if (! holdResources) {
                    int dealy = 0;
                    if (statement != null)
                        dealy = ( (SqlStatement) statement).connection.
                                getStorageConfig().delayedCloseMillis;
                    CacheUtil.closeAll(tables, dealy);
                }
                tables = null;
            }

            if (rowSources != null) {
                if (! holdResources) {
                    int delay = 0;
                    if (statement != null)
                        delay = ( (SqlStatement) statement).connection.
                                getStorageConfig().delayedCloseMillis;
                    SubqueryCache.releaseAll(rowSources, delay);
                }
                rowSources = null;
            }

            if (rowSource != null) {
                rowSource.clearReferences();
                rowSource = null;
            }

            statement = null;

            updatableColumns = null;
            columns = null;
            columnMap = null;
        }
        finally {
            closed = true;
            values = null;
            if (rowStore != null) {
                rowStore.clear();
                rowStore = null;
            }
            warnings = null;
        }
    }


    /**
     * <p>lockRows
     * Locks all the rows of this resultSet for updating, if `locking' flag
     * is set.
     * This method should be called after all field of this result set are
     * property concluded, i.e. open() completes.
     * @throws SQLException
     */
    protected void lockRows() throws SQLException {
        if (locking) {
            // A private token is created only when the connection has no lock owner. Otherwise
            // getLockObject() returns the connection's owner.
            if (lockToken == null) {
                JdbcConnection conn = ( (SqlStatement) statement).connection;
                if (conn.lockOwner == null)
                    // if user supplied lock owner object,
                    // it is then used even for this CURSOR_RESULTSET,
                    // otherwise create our own lock token.
                    lockToken = new Object();
            }
            AbstractQueryResult table = (AbstractQueryResult) tables[0];
            // The cursor must start before the first row so that every row is visited. It is reset
            // again afterwards so callers start from the top.
            resetPosition();// ensure we are before the first row of the result set
            Object lockObject = getLockObject();

            if (lockObject instanceof AbstractTransactionalConnection) {
                AbstractTransactionalConnection writer = (
                        AbstractTransactionalConnection)lockObject;
                while (moveCursor(1)) {
                    try {
                        writer.addDeferredTask(table.dataSource, writer,
                                               getCurrentRowKey());
                    }
                    catch (SQLException ex) {
                        // A failure to register or lock any row closes the whole result set before
                        // rethrowing.
                        close();
                        throw ex;
                    }
                }
            }
            else {
                while (moveCursor(1)) {
                    try {
                        if (table.newLock(lockObject, getCurrentRowKey()) ==
                                null) {
                            throw SqlErrors.createSqlException(
                                    "Failed to lock row " +
                                    NumericBytes.toText(getCurrentRowKey()) +
                                    " because it has been locked by another process",
                                    721152);
                        }
                    }
                    catch (SQLException ex) {
                        close();
                        throw ex;
                    }
                }
            }
            resetPosition();   // return before the first row of the result set
        }
    }


    /**
     * <p>getCursorName
     *
     * @return String
     * @throws SQLException
     */
    public String getCursorName() throws SQLException {
        if ( (tables == null) || (tables.length != 1))
            throw SqlErrors.createSqlException(
                    "That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                    393216);

        // The table's user name is returned when one is set; otherwise the table label is
        // returned.
        return (tables[0].getUser() == null) ?
                tables[0].getLabel() : tables[0].getUser();
    }


    /**
     * <p>findCursorName
     *
     * @return String
     */
    public String findCursorName() {
        if ( (tables == null) || (tables.length != 1))
            return null;
        return (tables[0].getUser() == null) ?
                tables[0].getLabel() : tables[0].getUser();
    }


    public void insertRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SqlErrors.createSqlException(
                    "Can't call ResultSet.insertRow() because"
                    + " it is not updatable.", 139264);
        if (cursorRow != Integer.MIN_VALUE)
            throw SqlErrors.createSqlException(
                    "ResultSet.insertRow()"
                    + " called when not on the insert row.",
                    139264);


        AbstractDataOperation table = (AbstractDataOperation) getUpdatableTable();

        Object masterKey = table.executeInternal(getUpdatableColumns(), mapUpdateValues(pendingValues), null);

        if (locking) {
            Object lockObject = getLockObject();
            if (lockObject instanceof AbstractTransactionalConnection) {
                ((AbstractTransactionalConnection) lockObject).addDeferredTask(
                        ( (AbstractQueryResult) tables[0]).dataSource,
                        (AbstractTransactionalConnection)lockObject,
                        masterKey);
            }
            else
                ( (AbstractQueryResult) tables[0]).newLock(lockObject,
                        masterKey);
        }

        // The key returned by the insert is passed to rowSource with the prefetch count.
        if (rowSource != null)
            CacheUtil.setColumnValue(rowSource, masterKey, queryInfo.prefetchCount);
    }


    public void deleteRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SqlErrors.createSqlException(
                    "Can't call ResultSet.deleteRow() because it is not updatable.",
                    139264);

        AbstractDataOperation table = getUpdatableTable();
        boolean tableLocked = table.matchesValue(getCurrentRowKey(), true);

        // Soft delete sets bit 1 of the key flags, the bit rowDeleted() tests, and clears
        // bits 2 and 4, which rowUpdated() and rowInserted() test. A hard delete removes the row
        // from rowStore instead.
        if (queryInfo.softDelete) // soft delete: set the flags of the row's key value
            ( (FlaggedValue) rows[rows.length - 1]).flags =
                    1;
        else
            rowStore.removeIndex(cursorRow);
        if (rowSource != null)
            CacheUtil.setMaxRows(rowSource, rowIndex);
        clearWarnings();
        // The row is removed from local state even when the table reports a conflict; the conflict
        // is thrown only after the cursor has been re-read.
        fetchedRows--;
        moveCursor(0);// re-read the current position
        if (! tableLocked)
            throw SqlErrors.createSqlException(
                    "Failed to delete a row because it has modified by other transactions.",
                    139264);
    }


    public void refreshRow() throws SQLException {
        if (cursorRow == Integer.MIN_VALUE)
            throw SqlErrors.createSqlException(
                    "ResultSet.refreshRow()"
                    + " called when on the insert row.",
                    139264);

        // When all rows are cached, the current row is rebuilt from the table by its key and
        // stored in place. A row with no key is left as it is, but its pending updates are still
        // discarded.
        if (fetchedRows < 0) { // all rows fetched
            Object masterKey = getCurrentRowKey();
            if (masterKey != null) {
                try {
                    rows = tables[0].buildParameters(true, values,
                            masterKey, queryInfo.prefetchCount,
                            queryInfo.charset);
                }
                catch (NullPointerException ex) {
                    throw SqlErrors.createSqlException(
                            "ResultSet.refreshRow()"
                            + " called but can't find table message.",
                            139264);
                }
                rowStore.insert(cursorRow, rows);
            }
            discardPendingUpdates();
        }
        else { // all rows not fetched
            // Chunk mode cannot rebuild a single row, so the cursor moves to just before chunk row
            // 0 and back, which forces the chunk to be fetched again. For example, with cursorRow
            // 4 the moves are -5 and +5.
            int offset = cursorRow + 1;
            moveCursor( -offset);
            moveCursor(offset);
        }
    }


    private Object getLockObject() throws SQLException {
        return (lockToken == null) ?
                ( (SqlStatement) statement).connection.lockOwner : lockToken;
    }


    public void updateRow() throws SQLException {
        if (updatePending) {
            Object masterKey = getCurrentRowKey();
            int setCount = 0;
            int unlock = -1;
            DbValue[] colSet;
            Object[] valSet;

            try {
                // Count number of columns to update:
                for (int i = 0; i < columnModified.length; ++i) {
                    // A column that is searchable or has a negative hash is never written to the
                    // table, and its modified flag is dropped here. The one exception is the lock
                    // flag column: its value is copied into rows and applied as a lock or release
                    // after the write.
                    if (columnModified[i]) {
                        if ( (columns[i].isSearchable()) || (columns[i].getCachedHash() < 0)) {
                            if (columns[i].getCachedHash() == -16777218) {
                                // lock flag column: applied below, not written to the table
                                unlock = i;
                                rows[unlock] = pendingValues[i];
                            }
                            columnModified[i] = false;
                        }
                        else {
                            ++setCount;
                        }
                    }
                }
                // Create modified column & values arrays:
                colSet = getUpdatableColumns();
                // When every updatable column was modified, the whole current row is passed,
                // mapped down to the updatable columns. Otherwise, compact arrays holding only the
                // modified columns are built.
                if (setCount == colSet.length) {
                    for (int i = 0; i < columnModified.length; ++i) {
                        if (columnModified[i]) {
                            // Copy changed values over the original ones:
                            rows[i] = pendingValues[i];
                            columnModified[i] = false;
                            pendingValues[i] = null;
                        }
                    }
                    valSet = mapUpdateValues(rows);
                }
                else {
                    colSet = new DbValue[setCount];
                    valSet = new Object[setCount];
                    for (int i = 0, j = 0; i < columnModified.length; ++i) {
                        if (columnModified[i]) {
                            colSet[j] = columns[i];
                            columnModified[i] = false;
                            valSet[j++] = pendingValues[i];
                        }
                    }
                }
            }
            catch (NullPointerException ex) {
                throw SqlErrors.createSqlException(
                        "Can't call ResultSet.updateRow() because it is not updatable.",
                        139264);
            }
            // Pending changes and modified flags are already cleared at this point. If the write
            // below throws, a later updateRow() will not resend them.
            updatePending = false;

            // Actual database record update:
            if (setCount > 0) {
                Object newKey = getUpdatableTable().computeResult(masterKey, colSet, valSet, null, null, false);

                if (newKey != null) { // otherwise an Exception is thrown
                    // The update changed the row key. The new key replaces the key held in the
                    // last element of the row, so later deletes, refreshes and locks use it.
                    if (! ValueConverter.valuesEqual(masterKey, newKey, false)) {
                        // set new key to last flagged value in "rows"
                        ((FlaggedValue) rows[rows.length - 1]).value = newKey;
                        // record the new key in rowSource
                        if (rowSource != null)
                            CacheUtil.setParameterValue(rowSource, rowIndex, newKey);
                    }
                }
                else {
                    throw SqlErrors.createSqlException(
                            "Failed to update a row because it has modified by other transactions.",
                            139264);
                }
            }
            if (unlock >= 0) {
                AbstractQueryResult table = (AbstractQueryResult) tables[0];
                if (ValueConverter.toBoolean(rows[unlock], getCharset()))
                    table.newLock(getLockObject(), masterKey);
                else
                    table.acquire(getLockObject(), masterKey);
            }
            // The row is re-read from the table and stored back at cursorRow, so getters see the
            // values as stored rather than the values that were sent.
            rows = tables[0].buildParameters(true, values,
                    getCurrentRowKey(), queryInfo.prefetchCount, queryInfo.charset);
            rowStore.insert(cursorRow, rows);
        }
    }

    public void cancelRowUpdates() throws SQLException {
        if (cursorRow == Integer.MIN_VALUE)
            throw SqlErrors.createSqlException(
                    "ResultSet.cancelRowUpdates()"
                    + " called when on the insert row.",
                    139264);
        discardPendingUpdates();
    }


    private void discardPendingUpdates() throws SQLException {
        if (updatePending) {
            updatePending = false;
            try {
                for (int i = 0; i < columnModified.length; ++i)
                    if (columnModified[i]) {
                        columnModified[i] = false;
                        pendingValues[i] = null;
                    }
            }
            catch (NullPointerException ex) {
                // columnModified and pendingValues are null when
                // this result set is not updatable
                throw SqlErrors.createSqlException("ResultSet is not updatable.",
                                                   139264);
            }
        }
    }

    public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SqlErrors.createSqlException(
                    "Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                    139264);
        // Repeated calls while already on the insert row keep the position saved by the first
        // call. Pending changes to the current row are discarded.
        if (cursorRow != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedCursorRow = cursorRow;
            cursorRow = Integer.MIN_VALUE;
        }
    }


    public void moveToCurrentRow() throws SQLException {
        // read-only result sets ignore this call
        if (getConcurrency() == CONCUR_UPDATABLE)
            leaveInsertRow();
    }


    private void leaveInsertRow() throws SQLException {
        // The saved position is restored. Its row is reloaded only if it is still within the rows
        // held, and otherwise rows is null. Pending changes are dropped in both cases.
        if (cursorRow == Integer.MIN_VALUE) {
            cursorRow = savedCursorRow;
            if ( (cursorRow >= 0) && (cursorRow < getRowCount()))
                rows = (Object[]) rowStore.get3(cursorRow);
            else
                rows = null;
        }
        discardPendingUpdates();
    }


    public boolean isAfterLast() throws SQLException {
        if (fetchedRows < 0)
            return cursorRow >= rowStore.length();
        // In chunk mode, passing the held rows only means after-last once no further rows remain
        // to fetch.
        return (cursorRow >= rowStore.length()) && (fetchState != FETCH_MORE);
    }


    private void resetPosition() throws SQLException {
        if (fetchedRows >= 0) {
            if (rowSource instanceof StatementState) {
                StatementState statementState = (StatementState) rowSource;
                statementState.rowCount = 0;
                for (int i = 0; i < tables.length; i++)
                    CacheUtil.closeCursor(tables[i],
                                            statementState.blocks[i][i]);
            }
            else {
                ResultCursor2 resultCursor = (ResultCursor2) rowSource;
                CacheUtil.closeSource(resultCursor.resultCache);
            }
            rowStore.clear();
            fetchedRows = 0;
        }
        fetchState = FETCH_MORE;
        cursorRow = -1;
        rowIndex = -1;
        rows = null;
    }


    private void moveToEnd() throws SQLException {
        if (fetchedRows >= 0) {
            if (rowSource instanceof StatementState) {
                StatementState statementState = (StatementState) rowSource;
                statementState.rowCount = 0;
                // When the row count is known, the code resets and jumps straight to it. A single
                // supported table with no page loaded is positioned by the table itself. Otherwise
                // the code scans forward, in jumps of 10000 rows when the cursor has no overflow
                // and one row at a time when it does.
                if (fetchState == FETCH_MORE) {
                    if (knownRowCount >= 0) {
                        resetPosition();
                        moveCursor(knownRowCount);
                    }
                    else if (tables.length == 1 &&
                             ( (StatementState) rowSource).cursor.primaryMap[0][0] ==
                            null &&
                            tables[0].isSupported()) {
                        tables[0].afterLast();
                    }
                    else if (statementState.cursor.values == null) {
                        while (moveCursor(10000)) {
                            ;
                        }
                        knownRowCount = -1;
                    }
                    else {
                        while (moveCursor(1)) {
                            ;
                        }
                    }
                }
            }
            else {
                ResultCursor2 resultCursor = (ResultCursor2) rowSource;
                CacheUtil.releaseSource(resultCursor.resultCache);
            }
            rowStore.clear();
            fetchedRows = 0;
        }
        fetchState = FETCH_END;
        // After the last row, cursorRow equals the chunk size and rowIndex equals the total row
        // count.
        cursorRow = getRowCount();
        rowIndex = fetchRows(true);
        rows = null;
    }


    public boolean isLast() throws SQLException {
        if (cursorRow < 0)
            return false;
        if (fetchedRows < 0)
            return (cursorRow == rowStore.length() - 1);
        if (cursorRow == rowStore.length() - 1) {
            if (fetchState != FETCH_MORE)
                return true;
            // When more rows may still be fetched, the code probes one row ahead and always steps
            // back, even if the probe throws.
            if (fetchedRows <= cursorRow + 1)
                try {
                    return (! moveCursor(1));
                }
                finally {
                    moveCursor( -1);
                }
        }
        return false;
    }


    public void beforeFirst() throws SQLException {
        if (cursorRow != -1) {
            if (type == TYPE_FORWARD_ONLY)
                throw SqlErrors.createSqlException(
                        "Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
                        139264);
            clearWarnings();
            leaveInsertRow();
            resetPosition();
        }
    }


    public void afterLast() throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        clearWarnings();
        leaveInsertRow();
        moveToEnd();
        rows = null;
    }


    public boolean first() throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        resetPosition();
        return moveCursor(1);
    }


    public boolean last() throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        moveToEnd();
        return moveCursor( -1);
    }


    public boolean absolute(int row) throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);

        if (row == 0)
            throw SqlErrors.createSqlException(
                    "Row is 0 in ResultSet.absolute(int row).",
                    139264);

        clearWarnings();
        leaveInsertRow();

        int seek;
        // A negative row counts from the end. For example, -1 on a 50-row result gives seek 49.
        if (row > 0)
            seek = row - 1;
        else
            seek = fetchRows(true) + row;
        // In chunk mode the upper bound is the row limit rowSource.columnCount, not the rows held
        // so far.
        if ( (seek >= 0) &&
            (seek <
             ( (fetchedRows >= 0) ? rowSource.columnCount : rowStore.length()))) {
            // The code restarts from the beginning when the target is closer to the start than to
            // the cursor. For example, from rowIndex 90 to seek 30, since 30 < 60, it resets and
            // then moves 31 rows.
            if ( (seek < rowIndex) && (seek < (rowIndex - seek)))
                resetPosition(); // it's probably faster than going backward
            return moveCursor(seek - rowIndex);
        }

        // An out-of-range target leaves the cursor before the first row or after the last, and
        // returns false.
        if (seek < 0)
            resetPosition();
        else
            moveToEnd();
        return false;
    }


    public boolean next() throws SQLException {
        clearWarnings();
        leaveInsertRow();
        return moveCursor(1);
    }


    public boolean previous() throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        clearWarnings();
        leaveInsertRow();
        return moveCursor( -1);
    }


    public boolean relative(int row) throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        // A relative move is refused on the insert row, whereas next() and previous() leave it
        // first.
        if (cursorRow == Integer.MIN_VALUE)
            throw SqlErrors.createSqlException(
                    "Called ResultSet.relative(int row), but there is no current row.",
                    139264);

        clearWarnings();
        leaveInsertRow();
        return moveCursor(row);
    }


    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            // JDBC indexes are 1-based and the arrays are 0-based. The index is restored to its
            // 1-based value for the error message.
            --columnIndex;
            columnModified[columnIndex] = true;
            pendingValues[columnIndex] = x;
            updatePending = true;
        }
        catch (NullPointerException ex) {
            // columnModified or pendingValues is null for a read-only result set
            throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw SqlErrors.createSqlException("An incorrect columnIndex:"
                    + (++columnIndex) + ".", 217346);
        }
    }


    public int getConcurrency() {
        return concurrency;
    }


    public boolean rowUpdated() throws SQLException {
        return checkRowStatus((byte) 2);
    }


    public boolean rowInserted() throws SQLException {
        return checkRowStatus((byte) 4);
    }


    public boolean rowDeleted() throws SQLException {
        return checkRowStatus((byte) 1);
    }


    /**
     * <p>checkRowStatus
     * utility method
     * @param bit byte
     * @return boolean
     */
    private boolean checkRowStatus(byte bit) {
        // A row whose last element is not a FlaggedValue reports no status.
        if (rows == null)
            return false;
        try {
            return FlaggedValue.hasFlag( ( (FlaggedValue) rows[rows.length - 1]), bit);
        }
        catch (ClassCastException ex) {
            return false;
        }
    }


    /*=========================================================
     * serialization
     =========================================================*/

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        try {
            // A scroll-sensitive type is written as scroll-insensitive, because the copy that is
            // read back is a detached snapshot.
            switch (getType()) {
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                break;
            default:
                out.writeInt(getType());
                break;
            }
            out.writeObject(queryInfo.charset);
            out.writeInt(queryInfo.prefetchCount);
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++)
                out.writeObject(values[i]);
            // Every row is written by scrolling this cursor, so it ends after the last row. A
            // length of -1 marks the end of the rows.
            beforeFirst();

            while (next()) {
                out.writeInt(rows.length);
                for (int j = 0; j < rows.length; j++)
                    out.writeObject(rows[j]);
            }
            out.writeInt( -1);
        }
        catch (SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }


    private void readObject(java.io.ObjectInputStream in) throws SQLException,IOException, ClassNotFoundException {
        setType(in.readInt());
        // The type that was read is always overridden. A deserialized result is
        // scroll-insensitive, read-only and fully held in rowStore, with no tables or row source.
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        queryInfo = new StorageConfig(0,null,null,null);  
        queryInfo.charset = (String) in.readObject();
        queryInfo.prefetchCount = in.readInt();
        Object[] firstRow = new Object[in.readInt()];
        for (int i = 0; i < firstRow.length; i++)
            firstRow[i] = in.readObject();
        initRowData(firstRow);
        rowStore = new ObjectList(500);
        Object[] firstRowSourced;
        int rssLen;
        while ( (rssLen = in.readInt()) >= 0) {
            firstRowSourced = new Object[rssLen];
            for (int i = 0; i < firstRowSourced.length; i++)
                firstRowSourced[i] = in.readObject();
            rowStore.add(firstRowSourced);
        }
        concurrency = CONCUR_READ_ONLY;
        fetchDirection = FETCH_FORWARD;
        applyFetchSize(0);
        fetchedRows = -1;
        rowIndex = -1;
        cursorRow = -1;
        savedCursorRow = -1;
        knownRowCount = rowStore.length();
        lockSet = new QueryState("");
        // references to tables and stuff are gone forever...
    }


    /*=========================================================
     * NON-JDBC UTILITY METHODS
     =========================================================*/

    /**
     * try update StatementState cursor indexTable
     * @param state AbstractDataOperation
     * @throws SQLException
     */
    protected void applyUpdateTarget( AbstractDataOperation state) throws
            SQLException {
        if (rowSource instanceof StatementState)
            CacheUtil.markMatchingColumn(null,
                                  ( (StatementState) rowSource).cursor,
                                  tables, state);
    }


    /** The character set of the statement's connection, in which text columns are read. */
    public String getEncoding() {
        return queryInfo.charset;
    }

    private int getRowCount() {
        return (fetchedRows < 0) ? rowStore.length() : fetchedRows;
    }


    /**
     * return the number of rows: rowStore.length() if all rows are cached,
     * otherwise the known or counted number of rows
     * @throws SQLException
     * @return number of rows
     */
    public int fetchRows(boolean justCount) throws SQLException {
        if (fetchedRows < 0)
            return rowStore.length();

        if (knownRowCount >= 0)
            return knownRowCount;
        int count = CacheUtil.estimateRowCount(justCount, tables, values,
                                        lockSet, rowSource, queryInfo);
        // The count never exceeds the row limit of rowSource.
        if (count > rowSource.columnCount)
            count = rowSource.columnCount;
        // The count is cached only for counting calls on read-only results, because an updatable
        // result can gain or lose rows.
        if (justCount && (getConcurrency() != CONCUR_UPDATABLE))
            knownRowCount = count;
        return count;
    }


    /****************** NON-PUBLIC UTILITY METHODS ************************/

    /**
     * only for internal use
     * @param rowSource RowBuffer
     * @param linked boolean
     * @throws SQLException
     */
    protected void attachSource(RowBuffer rowSource, boolean linked) throws SQLException {
        if (rowSource != null) {
            this.rowSource = rowSource;
            // The fetch size is the smaller of the source capacity and its row limit.
            applyFetchSize( (rowSource.capacity > rowSource.columnCount) ? rowSource.columnCount : rowSource.capacity);
        }
        cursorRow = -1;
        savedCursorRow = -1;
        // fetchedRows == 0 => rows are fetched from rowSource in chunks;
        // fetchedRows == -1 => all rows are already in rowStore.
        fetchedRows = (linked) ? 0 : -1;
    }


    /**
     * prepare rowSource for fetching rows from the beginning
     * @throws SQLException
     */
    protected void prefetchRows() throws SQLException {
        if (rowSource != null) {
            if (rowSource instanceof StatementState) {
                StatementState statementState = (StatementState) rowSource;
                if (statementState.rows != null)
                    for (int i = 0; i < statementState.rows.length; i++)
                        statementState.rows[i].reset();
                statementState.rowCount = 0;
                CacheUtil.fillFromRow(statementState.blocks,
                                           statementState.rowCount,
                                           statementState.cursor,
                                           tables,
                                           lockSet,
                                           ResultSet.TYPE_FORWARD_ONLY,
                                           statementState.columnCount, queryInfo);
                // An extraFlags value below 100 is a percentage of all rows. For example, 1000
                // rows at 30 lowers the limit to 300 if it was higher.
                if (rowSource.extraFlags < 100) {
                    // reduce the row limit to fit rowSource.extraFlags percentage rule
                    int percentRows = CacheUtil.estimateRowCount(true, tables, values, lockSet, rowSource, queryInfo) * rowSource.extraFlags / 100;
                    if (percentRows < rowSource.columnCount)
                        rowSource.columnCount = percentRows;
                }

                CacheUtil.closeCursor(tables[statementState.rowCount],
                                        statementState.blocks[
                                        statementState.rowCount][
                                        statementState.rowCount]);
            }
            else { // masterKeys library mode
                ResultCursor2 resultCursor = (ResultCursor2) rowSource;
                if (resultCursor.rowSource != null) {
                    if (resultCursor.nullMap2 != null)
                        resultCursor.nullMap2.clear();
                    CacheUtil.rebuildCursor(resultCursor,
                                            resultCursor.rowSource.owner,
                                            tables,
                                            resultCursor.rowSource.context,
                                            resultCursor.nullMap2, lockSet, resultCursor.columnCount, queryInfo);
                }

                if (rowSource.extraFlags < 100) {
                    // reduce the row limit to fit rowSource.extraFlags percentage rule
                    int percentRows = CacheUtil.estimateRowCount(true, tables, values, lockSet, rowSource, queryInfo) * rowSource.extraFlags / 100;
                    if (percentRows < rowSource.columnCount)
                        rowSource.columnCount = percentRows;
                }
                CacheUtil.closeSource(resultCursor.resultCache);
            }
        }
    }


    /**
     * Moves <b>cursorRow</b> and <b>rowIndex</b> by <b>step</b> rows,
     * fetching the next chunk of rows into <b>rowStore</b> when the cursor
     * leaves the rows fetched so far.
     * @param step int number of rows to scroll (may be negative,
     * positive or zero)
     * @return boolean TRUE => cursor is on a row
     * @throws SQLException
     */
    private synchronized boolean moveCursor(int step) throws SQLException {
        // This is the only place that moves the cursor, and it is synchronized so that rowIndex,
        // cursorRow, rowStore and fetchState change together. A step of 0 re-reads the current
        // position. It returns false, with rows set to null, whenever the cursor ends up before
        // the first or after the last row.
        checkNotClosed();

        rowIndex += step;
        cursorRow += step;
        // When every row is already in rowStore, moving only checks bounds and never fetches.
        if (fetchedRows < 0) { // all rows are already fetched
            if ( (rowIndex >= 0) && (rowIndex < rowStore.length()))
                ;
            else {
                if (rowIndex < 0) {
                    resetPosition();
                    return false;
                }
                else
                    moveToEnd();
                return false;
            }
        }
        else { // rows are fetched in chunks
            if (rowIndex < 0) { // cursor before first row
                resetPosition();
                return false;
            }
            // The cursor has left the rows held in rowStore, so the next chunk is fetched.
            // rowIndex counts rows from the start of the whole result, while cursorRow counts rows
            // within the current chunk, which always has getRowCount() rows.
            if ( (cursorRow < 0) || (cursorRow >= getRowCount())) { // need to fetch more rows
                int skipRows;
                // skipRows is measured from where the source stands, just past the chunk, which is
                // fetchedRows rows after chunk row 0. For example, with 100 rows held and the
                // cursor on row 99, one step forward gives cursorRow 100 and skipRows 0, and five
                // steps give skipRows 4. One step back from row 0 gives cursorRow -1 and skipRows
                // -101. When fetchState is FETCH_END, one more row is subtracted.
                if (cursorRow < 0) {
                    if (fetchState == FETCH_END)
                        skipRows = cursorRow - fetchedRows - 1;
                    else
                        skipRows = cursorRow - fetchedRows;
                }
                else
                    skipRows = cursorRow - fetchedRows;
                // readRows keeps the old chunk size because fetchedRows is reset below before the
                // end-of-data check needs it.
                int readRows = fetchedRows; // number of rows before re-fetch
                rowStore.clear();
                fetchedRows = 0;

                int fetchCount = getFetchSize();
                // fetchCount is capped so the fetch never passes rowSource.columnCount, which
                // serves as the row limit. For example, with a limit of 500, rowIndex 480 and a
                // fetch size of 100, only 20 rows are fetched.
                if (fetchCount > (rowSource.columnCount - rowIndex))
                    // don't fetch beyond the row limit of rowSource
                    fetchCount = rowSource.columnCount - rowIndex;
                // A jump longer than one chunk, in either direction, fetches only the target row,
                // so that rows nobody will read are not loaded.
                if (tables == null)
                    fetchCount = Integer.MAX_VALUE;
                else if ( (skipRows > fetchCount) ||
                         (skipRows + fetchCount < 0))
                    // far jump: fetch only the row the cursor points at
                    fetchCount = 1;
                // Only a fetch that starts at chunk row 0 adds rowSource.startIndex to the skip.
                if (cursorRow == 0) {
                    skipRows += rowSource.startIndex;
                }
                if (rowSource instanceof StatementState) {
                    StatementState statementState = (StatementState)
                            rowSource;
                    if (skipRows != 0) {
                        if ( (tables.length == 1) && (statementState.cursor.primaryMap[0][0] == null) && (tables[0].isSupported())) {
                            CacheUtil.canAdvance(tables[0],
                                                 statementState.blocks[0][0],
                                                 skipRows);
                        }
                        else
                            CacheUtil.fetchRows(skipRows, tables, values,
                                lockSet, statementState, rowSource.columnCount,
                                queryInfo);
                    }

                    CacheUtil.fetchBatch(
                            tables, values, rowStore, lockSet, statementState,
                            fetchCount, (statementState.rows != null) &&
                            (rowSource.sharedValues == null) &&
                            (rowIndex == 0), queryInfo);
                }
                else {
                    ResultCursor2 resultCursor = (ResultCursor2)
                            rowSource;
                    if (skipRows != 0) {
                        CacheUtil.fetchRowsStep(skipRows, tables,
                                             resultCursor.selectedColumns,
                                             resultCursor.resultCache,
                                             rowSource.sharedValues, queryInfo);
                    }
                    CacheUtil.fetchSimple(tables,
                                       values, rowStore, lockSet, resultCursor,
                                       fetchCount, (resultCursor.nullMap2 != null) &&
                                     (rowSource.sharedValues == null) && (rowIndex == 0), queryInfo);
                }

                fetchedRows = rowStore.length();
                // A short chunk means the source ran out. When the cursor moved by at most one
                // row, the total is rowIndex plus the rows just read. For example, rowIndex 200
                // with 37 rows read gives knownRowCount 237. A longer jump asks fetchRows for the
                // count instead.
                if (fetchedRows < fetchCount) { // Reached last row:
                    if ( (fetchState == FETCH_END) && (readRows == 0) &&
                        (step > 0))
                        rowIndex -= step;
                    knownRowCount = (step <= 1) ?
                            rowIndex + fetchedRows
                            :
                            fetchRows(true);
                    fetchState = FETCH_END;
                }
                else if (fetchCount == 0) { // All rows fetched:
                    knownRowCount = rowIndex;
                    fetchState = FETCH_DONE;
                }
                else
                    fetchState = FETCH_MORE;

                // An empty fetch leaves no current row. Moving backward puts the cursor before the
                // first row; moving forward (or by zero) puts it after the last, with rowIndex
                // equal to knownRowCount.
                if (fetchedRows < 1) { // no row fetched
                    if (step < 0) {
                        cursorRow = -1;
                        rowIndex = -1;
                    }
                    else {
                        cursorRow = 0;
                        rowIndex = knownRowCount;
                    }
                    rows = null;
                    return false;
                }

                if ( (tables.length == 1) &&
                    (tables[0] instanceof AbstractQueryResult)) {

                    // pass table warnings on to the statement or this result set
                    ResultCursor tableResultSet = ( (AbstractQueryResult) tables[0]).getRowState();
                    if (tableResultSet.getWarnings() != null) {
                        SQLWarning tableWarning = tableResultSet.
                                getWarnings();
                        // Table warnings go to the statement unless their code is 786694 or no
                        // statement exists; in those cases they stay on this result set. They are
                        // then cleared on the table so they are not reported twice.
                        if ( (statement != null) &&
                            (tableWarning.getErrorCode() !=
                             786694))
                            ( (SqlStatement) statement).
                                    addWarning(tableWarning);
                        else
                            addWarning(tableWarning);
                        tableResultSet.clearWarnings();
                    }
                }
                // After a refetch the cursor always sits on the first row of the new chunk.
                cursorRow = 0;
            }
        }
        rows = (Object[]) rowStore.get3(cursorRow);
        return true;
    }

    /**
     * <p>getCurrentRowKey
     *
     * @return Object
     * @throws SQLException
     */
    private Object getCurrentRowKey() throws SQLException {
        try {
            // The row key is the value of the FlaggedValue in the row's last element. It is null
            // when that element is not a FlaggedValue.
            return ( (FlaggedValue) rows[rows.length - 1]).value;
        }
        catch (NullPointerException ex) {
            if (cursorRow == Integer.MIN_VALUE)
                throw SqlErrors.createSqlException(

                        "ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow()"
                        + " can't be called when on the insert row.",
                        139264);
            throw SqlErrors.createSqlException("Please move the cursor to a data row first.", 139264);
        }
        catch (ClassCastException ex) {
            // the row carries no key value
            return null;
        }
    }

    /**
     * <p>loadRow
     *
     * @param mask boolean[]
     * @param obj Object[]
     * @throws SQLException
     */
    public void loadRow(boolean[] mask, Object[] obj) throws SQLException {
        if (obj != null) {
            for (int i = 0; i < mask.length; ++i)
                if (mask[i])
                    updateObject(i + 1, obj[i]);
        }
        updateRow();
    }

    /**
     * <p>loadRowValues
     *
     * @param obj Object[]
     * @throws SQLException
     */
    public void loadRowValues(Object[] obj) throws SQLException {
        moveToInsertRow();
        if (obj != null) {
            // Every column of the insert row is set, so obj must be at least as long as the column
            // count.
            for (int i = 0; i < columnModified.length; i++)
                updateObject(i + 1, obj[i]);
        }
        insertRow();
    }

    /**
     * <p>reset
     *
     */
    protected void reset() {
        // The resources are detached without being released. With fetchedRows at -1, moveCursor
        // uses only rowStore.
        tables = null;
        rowSources = null;
        rowSource = null;
        fetchedRows = -1;
    }

}
