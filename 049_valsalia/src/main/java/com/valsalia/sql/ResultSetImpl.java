/*
 * A scrollable JDBC-style result set with two modes. When fetchedRows is negative, rowBuffer holds
 * every row and position indexes it directly. Otherwise rowBuffer holds one fetched block, and
 * moveCursor skips and fetches through the ResultBlock or StreamCursorData cursor given to
 * setCursor. next, previous, absolute, relative, first and last all go through moveCursor.
 * updateObject stages changes in columnUpdated and updateValues, and updateRow, insertRow and
 * deleteRow apply them through statements[0]; the row key is a FlaggedBytes held in each row's
 * last column. Serialization writes every row, and readObject rebuilds a read-only set that is
 * fully buffered.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.RemoteResultSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A scrollable, optionally updatable ResultSet over buffered rows and table cursors.
 */
@SuppressWarnings({"PointlessBooleanExpression", "Duplicates"})

public final class ResultSetImpl extends RemoteResultSet {

    private static final long serialVersionUID = 2L;

    // Built lazily by getUpdatableIndexes and dropped by close. It holds the table column indexes
    // of result columns that are not virtual and have an index of 0 or more.
    private transient int[] updatableIndexes = null;

    // The result positions of the updatable columns. It is set only when some columns were left
    // out, and stays null otherwise.
    private transient int[] mappedIndexes = null;

    // A scratch row that mapRowValues fills again on each call. It is null when every column is
    // updatable, and then rows are passed on unchanged.
    private transient Object[] mappedRow = null;

    // updateObject sets this; updateRow and clearUpdateFlags clear it. While it is false,
    // refreshRow, updateRow and clearUpdateFlags do nothing.
    private transient boolean updatePending;

    // This is allocated only for CONCUR_UPDATABLE. On a read-only set it stays null, and the
    // NullPointerException catches that use it become "not updatable" errors.
    private transient boolean columnUpdated[] = null;

    private transient Object updateValues[] = null;

    // This becomes CONCUR_UPDATABLE only when a statement is given and exactly one table statement
    // backs the set.
    private transient int concurrency = CONCUR_READ_ONLY;

    // The table statements the rows come from. close and clearCursorState set this to null, and
    // single-table updates always use statements[0].
    private transient AbstractTable3[] statements = null;

    // close closes these unless keepHandles is set. Either way, close drops the reference.
    protected SubqueryResult[] resultHandles;

    // When true, deleteRow flags the row as deleted and keeps it in rowBuffer instead of removing
    // it. The fetch and skip helpers also receive this value.
    private transient boolean fromCache;

    // In fully buffered mode this holds every row. In block mode it holds only the current block,
    // and it is cleared before each fetch.
    private ObjectList rowBuffer = null;

    private FileOptions resultInfo;

    // When true, close drops its references to statements and resultHandles without closing them.
    protected boolean keepHandles = false;

    // -1 means every row is in rowBuffer. A value of 0 or more is the number of rows in the
    // current fetched block, and 0 forces a fetch on the next move.
    private transient int fetchedRows = -1;

    // moveCursor sets STATE_NONE after a full block, so more rows may follow. It sets
    // STATE_BACKWARD after a short fetch, and resetToAfterLast sets it too. It sets STATE_FORWARD
    // after a fetch of size 0. isAfterLast and isLast treat STATE_NONE as "end not reached yet".
    private transient int fetchState = 0;

    private static final int STATE_NONE = 0;

    private static final int STATE_FORWARD = 1;

    private static final int STATE_BACKWARD = 2;

    // -1 while the total is unknown. moveCursor fills it in when a fetch reveals the end, and
    // getRowCount returns it from then on.
    private transient int knownTotal = -1;

    // The state computeState gives: the row total it sees (nothing reads it further).
    private transient int ownState;

    private int computeState() {
        return knownTotal;
    }

    // Index into rowBuffer, not the absolute position, which is position. -1 is before the
    // first row; Integer.MIN_VALUE marks the insert row.
    private transient int cursorRow = -1;

    // moveToInsertRow saves cursorRow here, and restoreFromInsertRow moves back to it.
    private transient int savedCursorRow = -1;

    // The source of rows in block mode. The code treats it as either a ResultBlock or a
    // StreamCursorData, and its size caps positions and fetch sizes.
    private transient RowBuffer3 cursor = null;

    // Builds columns and columnDefs from params. getTableName reads resultInfo, so resultInfo must
    // be assigned before this runs; both the constructor and readObject assign it first.
    private void setRowData(final Object[] a_params) {

        params = a_params;
        columns = ColumnFactory.createColumns(a_params, getTableName());
        columnDefs = BaseRecord.fromColumns(columns, null);
    }

    // Example: with four columns, where column 0 has table index 5, column 1 is virtual, column 2
    // has index 7 and column 3 has index -2, this gives updatableIndexes [5, 7], mappedIndexes [0,
    // 2] and a two-slot mappedRow. The results are cached until close.
    private int[] getUpdatableIndexes() throws SQLException {

        if (updatableIndexes == null) {

            BatchResult indexes = new BatchResult(params.length);
            BatchResult positions = new BatchResult(params.length);

            for (int i = 0; i < params.length; i++) {
                if (columns[i].isVirtual() == false && columns[i].getIndex() >= 0) {
                    indexes.add(columns[i].getIndex());
                    positions.add(i);
                }
            }

            updatableIndexes = indexes.toArray();

            // Only when some column was dropped do the positions and scratch row matter. Otherwise
            // mapRowValues returns rows as they are.
            if (updatableIndexes.length < params.length) {
                mappedIndexes = positions.toArray();
                mappedRow = new Object[updatableIndexes.length];
            }
        }

        return updatableIndexes;
    }

    // Copies the updatable columns' values into the shared mappedRow, so the result is only good
    // until the next call. It depends on getUpdatableIndexes having run; insertRow and updateRow
    // pass that call as the earlier argument, and Java evaluates arguments left to right.
    private Object[] mapRowValues(Object[] a_rowValues) {

        if (mappedRow == null) {
            return a_rowValues;
        }

        for (int i = 0; i < mappedIndexes.length; i++) {
            mappedRow[i] = a_rowValues[mappedIndexes[i]];
        }

        return mappedRow;
    }

    // Returns the table statements. Once close or clearCursorState has set them to null, it
    // throws.
    private AbstractTable3[] getStatements() throws SQLException {
        if (statements == null) {
            throw SQLState.SQLException("This current ResultSet is also closed when its refered Statement is closed.",
                    393216);
        }
        return statements;
    }

    public String getTableName() {
        return resultInfo.tableName;
    }

    // The set starts fully buffered over a_rows, with position and cursorRow at -1 (before the
    // first row). The update arrays exist only when the statement asks for CONCUR_UPDATABLE and
    // exactly one table statement is present. updateValues gets one slot more than there are
    // columns.
    protected ResultSetImpl(final StatementContext a_statement, final AbstractTable3[] a_statements,
                            SubqueryResult[] a_resultHandles, final Object[] params, ObjectList a_rows, boolean a_fromCache, FileOptions resultInfo) throws SQLException {

        super();

        this.rowBuffer = a_rows;
        this.fromCache = a_fromCache;
        this.resultInfo = resultInfo;

        position = -1;
        cursorRow = -1;
        savedCursorRow = -1;
        setRowData(params);
        knownTotal = rowBuffer.size();

        ownState = computeState();

        statement = a_statement;
        statements = a_statements;
        resultHandles = a_resultHandles;

        // Without a statement, the type and fetch direction keep their defaults and the set stays
        // read-only.
        if (a_statement != null) {
            setFetchDirection(a_statement.getFetchDirection());
            setType(a_statement.getResultSetType());
            if (a_statements == null || a_statements.length != 1) {
                concurrency = CONCUR_READ_ONLY;
            } else {
                concurrency = a_statement.getResultSetConcurrency();
            }
        }

        if (getConcurrency() == CONCUR_UPDATABLE) {
            columnUpdated = new boolean[params.length];
            updateValues = new Object[params.length + 1];
        }

        // The row count is stored only long enough for computeState to read it. The total then
        // goes back to unknown, and while fetchedRows is -1, getRowCount uses rowBuffer's size
        // instead.
        knownTotal = -1;
        ownState = computeState();
    }

    // Returns an in-memory copy only for read-only sets that are small: under 50 rows, or under
    // 200 when the cursor is a StreamCursorData. For example, 120 rows give a copy with a
    // StreamCursorData cursor and null with a ResultBlock.
    public MemoryResultSet getSmallResultCache() throws SQLException {

        MemoryResultSet result = null;

        if (getConcurrency() == CONCUR_READ_ONLY) {

            int count = getRowCount(false);

            if (count < 50 || (count < 200 && cursor instanceof StreamCursorData)) {
                result = buildResultCache();
            }
        }

        return result;
    }

    // Walks the whole set with beforeFirst and next, so the cursor ends after the last row. On a
    // forward-only set that has already moved, beforeFirst throws. Sets of 10000 rows or more are
    // collected in a RowBufferFile instead of an ObjectList.
    public MemoryResultSet buildResultCache() throws SQLException {

        ColumnDef[] cols = getColumnDefs();

        ObjectList r;

        int count = getRowCount(false);

        if (count < 10000) {
            r = new ObjectList(200);
        } else {
            r = new RowBufferFile(resultInfo);
        }

        beforeFirst();

        while (next()) {
            r.add((Object) currentRow);
        }

        MemoryResultSet result = new MemoryResultSet(cols, r, resultInfo.tableName);
        result.setStatement(statement);

        if (warnings != null) {
            result.setWarnings(warnings);
        }

        return result;
    }

    // The finally block marks the set closed and drops params, rows and warnings even if closing a
    // cursor throws. The close delay comes from the connection's file options, and is 0 when the
    // connection is not a BaseConnection.
    public void close() throws SQLException {
        try {
            if (statements != null) {
                if (keepHandles == false) {
                    int delay = 0;
                    if (getStatement() instanceof StatementContext) {
                        Connection conn = ((StatementContext) getStatement()).getConnection();
                        if (conn instanceof BaseConnection) {
                            delay = ((BaseConnection) conn).getFileOptions().delayedCloseMillis;
                        }
                    }
                    StatementSupport.closeCursorArray(statements, delay);
                }
                statements = null;
            }

            if (resultHandles != null) {
                if (keepHandles == false) {
                    SubqueryResult.closeAll(resultHandles);
                }
                resultHandles = null;
            }

            if (cursor != null) {
                cursor.clearBuffers();
                cursor = null;
            }

            statement = null;
            updatableIndexes = null;
            columns = null;
            columnDefs = null;
        } finally {
            closed = true;
            params = null;

            if (rowBuffer != null) {
                rowBuffer.clear();
                rowBuffer = null;
            }

            warnings = null;
        }
    }

    // With exactly one table statement, the name is its alias, or its table name when there is no
    // alias. Otherwise this throws, while cursorNameOrNull returns null in the same case.
    public String getCursorName() throws SQLException {
        if (statements != null && statements.length == 1) {
            if (statements[0].getAlias() == null) {
                return statements[0].getTable();
            } else {
                return statements[0].getAlias();
            }
        }
        throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                393216);
    }

    public String cursorNameOrNull() {
        if (statements != null && statements.length == 1) {
            if (statements[0].getAlias() == null) {
                return statements[0].getTable();
            } else {
                return statements[0].getAlias();
            }
        }
        return null;
    }

    // Requires an updatable set and the insert row, which moveToInsertRow sets as
    // Integer.MIN_VALUE. The staged values of the updatable columns are encoded and the bytes are
    // handed to the cursor. The set stays on the insert row, and the staged values are not cleared
    // here.
    public void insertRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE) {
            throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.",
                    139264);
        }
        if (cursorRow != Integer.MIN_VALUE) {
            throw SQLState.SQLException("ResultSet.insertRow() called when not on the insert row.",
                    139264);
        }

        byte[] keyBytes = ((PacketStatement) statements[0]).encodeParams(getUpdatableIndexes(),
                mapRowValues(updateValues), null);

        if (cursor != null) {
            StatementSupport.setFetchBytes(cursor, keyBytes, resultInfo.cacheMode, resultInfo.tableName);
        }
    }

    // fromCache rows get flag bit 1, which rowDeleted reads. Other rows are removed from
    // rowBuffer, so the rows after them move down one index. moveCursor(0) then loads whatever row
    // now sits at cursorRow; for example, after deleting index 1 of three rows, the old index 2
    // becomes current. In fully buffered mode, if no row is left at or after that index, the set
    // moves after the last row.
    public void deleteRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE) {
            throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.",
                    139264);
        }

        boolean deleted = ((PacketStatement) statements[0]).sendPacket(getRowKey(), true);

        if (fromCache) {
            ((FlaggedBytes) currentRow[currentRow.length - 1]).flags |= 1;
        } else {
            rowBuffer.remove(cursorRow);
        }

        if (cursor != null) {
            StatementSupport.setFetchSize(cursor, position);
        }

        clearWarnings();
        fetchedRows--;
        moveCursor(0);

        // A false result from sendPacket is raised only here, after the local buffer and cursor
        // have already been changed.
        if (deleted == false) {
            throw SQLState.SQLException("Failed to delete a row because it has modified by other transactions.",
                    139264);
        }
    }

    // Works only while updates are pending. It reads the row again by its key, stores it back at
    // cursorRow, and then drops the staged values. When the last column holds no FlaggedBytes, the
    // key is null and only the staged values are dropped.
    public void refreshRow() throws SQLException {

        if (updatePending) {
            byte[] recordKey = getRowKey();

            if (recordKey != null) {
                try {
                    currentRow = statements[0].readRow(true, params, recordKey, resultInfo.cacheMode,
                            resultInfo.tableName);
                } catch (NullPointerException e) {
                    throw SQLState.SQLException("ResultSet.refreshRow() called but can't find table message.",
                            139264);
                }
                rowBuffer.set(cursorRow, currentRow);
            }
            clearUpdateFlags();
        }
    }

    // Copies the staged values into currentRow and counts the changed columns that are real table
    // columns. Only if there are any does it write them through executeRaw, which returns the
    // row's new key, or null on a conflict. A column with index -2 is handled separately after the
    // write, and the row is then read again so rowBuffer holds what the table now stores.
    public void updateRow() throws SQLException {

        if (updatePending) {

            byte[] oldKey = getRowKey();
            int deletePos = -1;
            int changedColumns = 0;

            try {
                for (int i = 0; i < columnUpdated.length; i++) {
                    if (columnUpdated[i]) {
                        currentRow[i] = updateValues[i];
                        columnUpdated[i] = false;
                        updateValues[i] = null;

                        // An index -2 column is left out of changedColumns. Changing only that
                        // column skips executeRaw but still runs the lock step and the reread.
                        if (columns[i].getIndex() == -2) {
                            deletePos = i;
                        } else if (columns[i].isVirtual() == false && columns[i].getIndex() >= 0) {
                            changedColumns += 1;
                        }
                    }
                }

            } catch (NullPointerException npe) {
                throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.",
                        139264);

            }
            // By this point the staged values have been moved into currentRow. If executeRaw
            // throws, they are no longer staged.
            updatePending = false;

            if (changedColumns > 0) {
                byte[] newKey = ((PacketStatement) statements[0]).executeRaw(oldKey, getUpdatableIndexes(),
                        mapRowValues(currentRow), null, null, false);

                if (newKey == null) {
                    throw SQLState.SQLException("Failed to update a row because it has modified by other transactions.",
                            139264);
                }

                // When the key changes, the new key is stored in the row's last column and handed
                // to the cursor at this position. That way getRowKey and later fetches both use
                // the new key.
                if (ArrayUtil.bytesEqual(oldKey, newKey) == false) {
                    ((FlaggedBytes) currentRow[currentRow.length - 1]).data = newKey;

                    if (cursor != null) {
                        StatementSupport.setFetchBytes(cursor, position, newKey);
                    }
                }
            }

            // a column with index -2 (_LockFlag_) decides whether the record is locked or freed
            if (deletePos >= 0) {
                AbstractRowSet statement = (AbstractRowSet) statements[0];

                // ValueConverter.toBoolean of the staged value picks insertRow for true and
                // updateRow for false. getRowKey here already returns the new key if the write
                // above changed it.
                if (ValueConverter.toBoolean(currentRow[deletePos])) {
                    statement.insertRow(((BaseConnection) this.statement.getConnection()).txManager, getRowKey());
                } else {
                    statement.updateRow(((BaseConnection) this.statement.getConnection()).txManager, getRowKey());
                }
            }

            // The row is re-read with its current key, which the write above may have changed.
            currentRow = statements[0].readRow(true, params, getRowKey(), resultInfo.cacheMode, resultInfo.tableName);
            rowBuffer.set(cursorRow, currentRow);
        }
    }

    // Not allowed on the insert row. For that reason moveToInsertRow calls this before it changes
    // cursorRow.
    public void cancelRowUpdates() throws SQLException {

        if (cursorRow == Integer.MIN_VALUE) {
            throw SQLState.SQLException("ResultSet.cancelRowUpdates() called when on the insert row.",
                    139264);
        }

        clearUpdateFlags();
    }

    // Does nothing unless updates are pending. On a read-only set the null columnUpdated array is
    // turned into a "not updatable" error.
    private void clearUpdateFlags() throws SQLException {

        if (updatePending) {
            updatePending = false;

            try {
                for (int i = 0; i < columnUpdated.length; i++) {
                    if (columnUpdated[i]) {
                        columnUpdated[i] = false;
                        updateValues[i] = null;
                    }
                }
            } catch (NullPointerException npe) {
                throw SQLState.SQLException("ResultSet is not updatable.", 139264);
            }
        }
    }

    // The order matters: cancelRowUpdates throws on the insert row, so it must run before
    // cursorRow becomes Integer.MIN_VALUE. Calling this again while already on the insert row does
    // nothing.
    public void moveToInsertRow() throws SQLException {

        if (getConcurrency() != CONCUR_UPDATABLE) {
            throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                    139264);
        }

        if (cursorRow != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedCursorRow = cursorRow;
            cursorRow = Integer.MIN_VALUE;
            currentRow = null;
        }
    }

    // Does nothing on a read-only set, where the insert row cannot be reached.
    public void moveToCurrentRow() throws SQLException {
        if (getConcurrency() == CONCUR_UPDATABLE) {
            restoreFromInsertRow();
        }
    }

    // Returns to the saved row by index without moving the cursor. currentRow becomes null when
    // that index is outside the buffer, such as -1 (before the first row). next, previous,
    // absolute, relative, afterLast and beforeFirst all pass through here, and it always clears
    // staged updates, so moving drops any updates that updateRow has not applied.
    private void restoreFromInsertRow() throws SQLException {
        if (cursorRow == Integer.MIN_VALUE) {
            cursorRow = savedCursorRow;

            if (cursorRow < 0 || cursorRow >= getEffectiveRowCount()) {
                currentRow = null;
            } else {
                currentRow = (Object[]) rowBuffer.get(cursorRow);
            }
        }

        clearUpdateFlags();
    }

    // In block mode, an index past the buffer counts as after-last only once a fetch has reached
    // the end, that is, when fetchState is not STATE_NONE.
    public boolean isAfterLast() throws SQLException {
        if (fetchedRows < 0) {
            return cursorRow >= rowBuffer.size();
        }
        return cursorRow >= rowBuffer.size() && fetchState != STATE_NONE;
    }

    // In block mode this rewinds the underlying cursor and empties the block, so the next move
    // fetches from the start. In fully buffered mode it only resets the indexes.
    private void resetToBeforeFirst() throws SQLException {
        if (fetchedRows >= 0) {
            if (cursor instanceof ResultBlock) {
                ResultBlock cur = (ResultBlock) cursor;
                cur.position = 0;
                for (int i = 0; i < statements.length; i++) {
                    StatementSupport.closeCursor(statements[i], cur.cells[i][i]);
                }
            } else {
                StreamCursorData cur = (StreamCursorData) cursor;
                StatementSupport.acquireLock(cur.cursorInfo);
            }

            rowBuffer.clear();
            fetchedRows = 0;
        }

        fetchState = STATE_NONE;
        position = cursorRow = -1;
        currentRow = null;
    }

    // In block mode with the end not yet reached, the end must be found first. If the total is
    // known, the set rewinds and moves that many rows. If the single-statement condition holds,
    // the statement moves after its last row itself. Otherwise it steps forward until moveCursor
    // fails, in jumps of 10000 rows, or one row at a time when keyIndexes is set.
    private void resetToAfterLast() throws SQLException {
        if (fetchedRows >= 0) {
            if (cursor instanceof ResultBlock) {
                ResultBlock cur = (ResultBlock) cursor;
                cur.position = 0;

                if (fetchState == STATE_NONE) {
                    // Example: with knownTotal 250, the set rewinds and moveCursor(250) runs past
                    // the 250th row.
                    if (knownTotal >= 0) {
                        resetToBeforeFirst();
                        moveCursor(knownTotal);
                    } else if (statements.length == 1 && cur.rowBuffer.rowOrder[0][0] == null && (statements[0].open || fromCache)) {
                        statements[0].moveAfterLast();
                    }

                    else if (cur.rowBuffer.keyIndexes == null) {
                        while (moveCursor(10000)) {
                        }
                    } else {
                        while (moveCursor(1)) {
                        }
                    }
                }
            } else {
                StreamCursorData cur = (StreamCursorData) cursor;
                StatementSupport.releaseLock(cur.cursorInfo);
            }

            rowBuffer.clear();
            fetchedRows = 0;
        }

        fetchState = STATE_BACKWARD;
        // After the buffer is cleared, cursorRow is 0 in block mode, while position holds
        // the full row count.
        cursorRow = getEffectiveRowCount();
        // getRowCount(true) returns knownTotal when it is known. Otherwise it asks
        // StatementSupport, with the result capped at cursor.size.
        position = getRowCount(true);
        currentRow = null;
    }

    // Never true before the first row or on the insert row, since both have a negative cursorRow.
    // In block mode it is also false until the end has been reached.
    public boolean isLast() throws SQLException {
        if (cursorRow < 0) return false;
        if (fetchedRows < 0) return cursorRow == rowBuffer.size() - 1;
        return cursorRow == rowBuffer.size() - 1 && fetchState != STATE_NONE;
    }

    // Does nothing when cursorRow is already -1. That lets forward-only sets that have not moved
    // pass through it, as writeObject and buildResultCache need.
    public void beforeFirst() throws SQLException {
        if (cursorRow != -1) {
            if (resultType == TYPE_FORWARD_ONLY) {
                throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
                        139264);
            }

            clearWarnings();
            restoreFromInsertRow();
            resetToBeforeFirst();
            currentRow = null;
        }
    }

    public void afterLast() throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();
        restoreFromInsertRow();
        resetToAfterLast();
        currentRow = null;
    }

    // Rewinds and then steps one row. It returns false for an empty set.
    public boolean first() throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        resetToBeforeFirst();
        return moveCursor(1);
    }

    // Moves past the end and then back one row. It returns false when there is nothing to step
    // back onto.
    public boolean last() throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        resetToAfterLast();
        return moveCursor(-1);
    }

    // Example: row 3 gives idx 2, and row -1 with 10 rows gives idx 9. A target inside the set is
    // reached by a relative move. The set first rewinds when the target is behind and closer to
    // the start than to the current position. For example, from position 8, idx 3 rewinds and then
    // moves 4, while idx 6 moves -2. A target outside the set leaves the cursor before the first
    // or after the last row.
    public boolean absolute(int row) throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        if (row == 0) {
            throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).", 139264);
        }

        clearWarnings();
        restoreFromInsertRow();

        int idx = (row > 0) ? row - 1 : getRowCount(true) + row;

        if (idx >= 0 && idx < (fetchedRows >= 0 ? cursor.size : rowBuffer.size())) {
            if (idx < position && idx < (position - idx)) {
                resetToBeforeFirst();
            }

            return moveCursor(idx - position);
        }

        if (idx < 0) {
            resetToBeforeFirst();
        } else {
            resetToAfterLast();
        }

        return false;
    }

    public boolean next() throws SQLException {
        clearWarnings();
        restoreFromInsertRow();
        return moveCursor(1);
    }

    public boolean previous() throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();
        restoreFromInsertRow();
        return moveCursor(-1);
    }

    // Unlike next, this rejects the insert row before restoreFromInsertRow could leave it, because
    // there is no row to count from.
    public boolean relative(final int rows) throws SQLException {
        if (resultType == TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        if (cursorRow == Integer.MIN_VALUE) {
            throw SQLState.SQLException("Called ResultSet.relative(int row), but there is no current row.",
                    139264);
        }

        clearWarnings();
        restoreFromInsertRow();

        return moveCursor(rows);
    }

    // columnIndex is 1-based. columnUpdated is indexed first, so its length limits the valid range
    // to 1 through params.length. On a read-only set the null arrays become a "not updatable"
    // error.
    public void updateObject(final int columnIndex, final Object x) throws SQLException {
        try {
            final int idx = columnIndex - 1;
            columnUpdated[idx] = true;
            updateValues[idx] = x;
            updatePending = true;
        } catch (NullPointerException e) {
            throw SQLState.SQLException("ResultSet is not updatable.", 139264);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw SQLState.SQLException("An incorrect columnIndex:" + columnIndex + ".", 217346);
        }
    }

    public int getConcurrency() {
        return concurrency;
    }

    public boolean rowUpdated() throws SQLException {
        return hasRowFlag((byte) 2);
    }

    public boolean rowInserted() throws SQLException {
        return hasRowFlag((byte) 4);
    }

    public boolean rowDeleted() throws SQLException {
        return hasRowFlag((byte) 1);
    }

    // Reads flag bits from the FlaggedBytes in the last column: 1 for deleted, 2 for updated, 4
    // for inserted. It returns false when that column holds some other type.
    private boolean hasRowFlag(byte flag) {
        try {
            return FlaggedBytes.hasFlag(((FlaggedBytes) currentRow[currentRow.length - 1]), flag);
        } catch (ClassCastException e) {
            return false;
        }
    }

    // Writes the type, with scroll-sensitive written as scroll-insensitive, then the table name,
    // cacheMode, the column parameters, and each row as a length followed by its values. A length
    // of -1 ends the rows. Writing scrolls the live set, so the cursor ends after the last row,
    // and an SQLException is passed on as an IOException carrying only its message.
    private void writeObject(ObjectOutputStream out) throws IOException {

        try {
            switch (getType()) {
                case TYPE_SCROLL_SENSITIVE:
                    out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;
                default:
                    out.writeInt(getType());
                    break;
            }

            out.writeObject(resultInfo.tableName);
            out.writeInt(resultInfo.cacheMode);

            out.writeInt(params.length);
            for (int i = 0; i < params.length; i++) {
                out.writeObject(params[i]);
            }

            beforeFirst();

            while (next()) {
                out.writeInt(this.currentRow.length);
                for (int i = 0; i < this.currentRow.length; i++) {
                    out.writeObject(this.currentRow[i]);
                }
            }

            out.writeInt(-1);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    // Transient fields come back as 0, null or false. A fetchedRows of 0 would mean block mode
    // with no cursor, so the mode, concurrency and indexes are set explicitly after the rows are
    // read. Whatever type was written, the set is rebuilt as scroll-insensitive and read-only.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        setType(in.readInt());
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        try {
            resultInfo = new FileOptions(0, null, null, null);
        } catch (SQLException e) {
        }

        resultInfo.tableName = (String) in.readObject();
        resultInfo.cacheMode = in.readInt();

        int length = in.readInt();
        Object[] params = new Object[length];

        for (int i = 0; i < params.length; i++) {
            params[i] = in.readObject();
        }

        setRowData(params);
        rowBuffer = new ObjectList(500);

        // Reads rows until the negative length that writeObject writes after the last row.
        for (; (length = in.readInt()) >= 0; ) {
            Object[] rowValues = new Object[length];
            for (int i = 0; i < rowValues.length; i++) {
                rowValues[i] = in.readObject();
            }
            rowBuffer.add((Object) rowValues);
        }

        concurrency = CONCUR_READ_ONLY;
        fetchSize = 1000;
        maxRows = 0;
        fetchedRows = -1;
        position = -1;
        cursorRow = -1;
        savedCursorRow = -1;
        // Unlike the constructor, this keeps the row count as the known total.
        knownTotal = rowBuffer.size();
    }

    // Applies a pending update from the row set's tracker to the buffered rows. This only happens
    // for ResultBlock cursors.
    protected void applyCacheUpdate(PacketStatement unbinder) throws SQLException {
        if (cursor instanceof ResultBlock) {
            StatementSupport.applyUpdate(null, ((ResultBlock) cursor).rowBuffer, statements, unbinder);
        }
    }

    // The number of usable rows in rowBuffer: all of them in fully buffered mode, or the size of
    // the current block.
    private int getEffectiveRowCount() {
        return (fetchedRows < 0) ? rowBuffer.size() : fetchedRows;
    }

    public int getRowCount(boolean includeDeleted) throws SQLException {
        if (fetchedRows < 0) return rowBuffer.size();
        if (knownTotal >= 0) return knownTotal;
        int total = StatementSupport.countResultRows(statements, cursor, includeDeleted);
        if (total > cursor.size) total = cursor.size;
        return total;
    }

    // Switches to block mode with an empty block, so the first moveCursor(1) finds cursorRow 0
    // outside the block and fetches with skip 0. A null rb keeps the previous cursor. maxRows is
    // capped at the cursor's size; for example, capacity 500 and size 120 give 120.
    protected void setCursor(RowBuffer3 rb) throws SQLException {

        if (rb != null) {
            cursor = rb;
            maxRows = rb.capacity;
            if (maxRows > rb.size) maxRows = rb.size;
        }

        cursorRow = -1;
        savedCursorRow = -1;
        fetchedRows = 0;
    }

    // Prepares the cursor before rows are read. For a ResultBlock it resets the blocks and builds
    // the first join row; for a StreamCursorData it releases the old lock, sets up the join cursor
    // and locks it again. Both paths then adjust cursor.size the same way.
    protected void prefetchRows() throws SQLException {

        if (cursor != null) {
            if (cursor instanceof ResultBlock) {
                ResultBlock cur = (ResultBlock) cursor;

                if (cur.blocks != null) {
                    for (int i = 0; i < cur.blocks.length; i++) {
                        cur.blocks[i].reset();
                    }
                }

                cur.position = 0;

                StatementSupport.computeJoinRow(cur.cells, 0, cur.rowBuffer, statements, 44, cur.size, fromCache, resultInfo);

                if (cursor.indexes != null) {
                    // When indexes[1] is below 100, the size can only shrink, to that percentage
                    // of the counted rows. For example, 400 rows at 25 gives 100. Otherwise the
                    // size is set to indexes[0].
                    if (cursor.indexes[1] < 100) {
                        int newSize = StatementSupport.countResultRows(statements, cursor, true) * cursor.indexes[1] / 100;
                        if (newSize < cursor.size) cursor.size = newSize;
                    } else {
                        cursor.size = cursor.indexes[0];
                    }
                }

                StatementSupport.closeCursor(statements[cur.position], cur.cells[cur.position][cur.position]);
            } else {
                StreamCursorData cur = (StreamCursorData) cursor;

                if (cur.source != null) {
                    if (cur.lock != null) {
                        cur.lock.release();
                    }

                    StatementSupport.initJoinCursor(cur, cur.source.values, statements, cur.source.rows, cur.lock, cur.size, fromCache, ((BaseConnection) statement.getConnection()).getFileOptions(), resultInfo.cacheMode, resultInfo.tableName);
                }

                if (cursor.indexes != null) {
                    if (cursor.indexes[1] < 100) {
                        int newSize = StatementSupport.countResultRows(statements, cursor, true) * cursor.indexes[1] / 100;
                        if (newSize < cursor.size) cursor.size = newSize;
                    } else {
                        cursor.size = cursor.indexes[0];
                    }
                }

                StatementSupport.acquireLock(cur.cursorInfo);
            }
        }
    }

    // position is the absolute row and cursorRow is the index within rowBuffer, and both move by
    // offset. In fully buffered mode the move is checked against rowBuffer's size. In block mode,
    // a target outside the block clears the buffer, skips the underlying cursor by the difference
    // and fetches a new block starting at the target. The method is synchronized because several
    // fields change together.
    private synchronized boolean moveCursor(int offset) throws SQLException {
        checkOpen();
        position += offset;
        cursorRow += offset;

        if (this.fetchedRows < 0) {
            if (position < 0 || position >= rowBuffer.size()) {
                if (position < 0) {
                    resetToBeforeFirst();
                } else {
                    resetToAfterLast();
                }
                return false;
            }
        } else {
            if (position < 0) {
                resetToBeforeFirst();
                return false;
            }

            // the wanted row lies outside the buffered block: skip and fetch a new block
            if (cursorRow < 0 || cursorRow >= getEffectiveRowCount()) {
                int skip;
                // Example going forward: with 100 rows buffered, next from cursorRow 99 gives
                // cursorRow 100 and skip 0. relative(5) gives cursorRow 104 and skip 4. Going
                // back, previous from cursorRow 0 gives skip -101 over the buffered rows, or -102
                // once STATE_BACKWARD is set.
                if (cursorRow < 0) {
                    if (fetchState == STATE_BACKWARD) {
                        skip = cursorRow - this.fetchedRows - 1;
                    } else {
                        skip = cursorRow - this.fetchedRows;
                    }
                } else {
                    skip = cursorRow - this.fetchedRows;
                }

                int previousFetched = this.fetchedRows;
                rowBuffer.clear();
                this.fetchedRows = 0;

                int fetchSize = getFetchSize();
                // The fetch is capped at the rows left. For example, size 1000, position 950 and
                // fetch size 100 fetch 50.
                if (fetchSize > cursor.size - position) {
                    fetchSize = cursor.size - position;
                }
                // A jump longer than one block in either direction fetches only a single row. For
                // example, skip 500 with a fetch size of 100 fetches 1.
                if (skip > fetchSize || skip + fetchSize < 0) {
                    fetchSize = 1;
                }

                if (cursor instanceof ResultBlock) {
                    ResultBlock cur = (ResultBlock) cursor;
                    if (skip != 0) {
                        if (statements.length == 1 && cur.rowBuffer.rowOrder[0][0] == null && (statements[0].open || fromCache)) {
                            StatementSupport.skipRows(statements[0], cur.cells[0][0], skip);
                        } else {
                            StatementSupport.skipJoinRows(skip, statements, params, cur, cur.size, fromCache, resultInfo);
                        }
                    }
                    StatementSupport.fetchJoinRows(statements, params, rowBuffer, cur, fetchSize, fromCache,
                            cur.blocks != null && cur.condition == null && position == 0, resultInfo);
                } else {
                    StreamCursorData cur = (StreamCursorData) cursor;
                    if (skip != 0) {
                        StatementSupport.skipStreamRows(skip, statements, cur.rowKeys, cur.cursorInfo, cur.condition, resultInfo);
                    }
                    StatementSupport.fetchStreamRows(statements, params, rowBuffer, cur, fetchSize,
                            cur.lock != null && cur.condition == null && position == 0, resultInfo);
                }

                this.fetchedRows = rowBuffer.size();

                // A short fetch means the end was reached. A single step forward or any backward
                // move gives the total as position plus the rows fetched; for example, position
                // 200 with 30 of 100 rows gives 230. Larger jumps recount with getRowCount(true).
                if (this.fetchedRows < fetchSize) {
                    if (fetchState == STATE_BACKWARD && previousFetched == 0 && offset > 0) {
                        position -= offset;
                    }
                    knownTotal = offset <= 1 ? position + this.fetchedRows : getRowCount(true);
                    fetchState = STATE_BACKWARD;
                } else if (fetchSize == 0) {
                    knownTotal = position;
                    fetchState = STATE_FORWARD;
                } else {
                    fetchState = STATE_NONE;
                }

                // With no rows fetched, a backward move ends before the first row. A forward move
                // ends after the last row, with position set to the total.
                if (this.fetchedRows < 1) {
                    if (offset < 0) {
                        cursorRow = -1;
                        position = -1;
                    } else {
                        cursorRow = 0;
                        position = knownTotal;
                    }
                    currentRow = null;
                    return false;
                }

                // After a fresh block is loaded for a single row set, any update its tracker holds
                // is applied to the block, and then the tracker is reset.
                if (statements.length == 1 && statements[0] instanceof AbstractRowSet) {
                    UpdateTracker tracker = ((AbstractRowSet) statements[0]).getUpdateTracker();
                    if (tracker.getPendingStatement() != null) {
                        applyCacheUpdate(tracker.getPendingStatement());
                        tracker.reset();
                    }
                }

                cursorRow = 0;
            }
        }

        currentRow = (Object[]) rowBuffer.get(cursorRow);
        return true;
    }

    // The key is the FlaggedBytes in the last column. It is null when that column holds some other
    // type. With no current row, the error tells the insert row apart from "no row yet".
    private byte[] getRowKey() throws SQLException {
        try {
            return ((FlaggedBytes) currentRow[currentRow.length - 1]).data;
        } catch (NullPointerException e) {
            if (cursorRow == Integer.MIN_VALUE) {
                throw SQLState.SQLException("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.",
                        139264);
            }
            throw SQLState.SQLException("Please move the cursor to a data row first.", 139264);
        } catch (ClassCastException e) {
            return null;
        }
    }

    // Stages each flagged column and then applies them all through updateRow. columnFlags must be
    // at least as long as columnValues. Null values skip the staging and apply only what was
    // staged before.
    public void updateColumns(boolean[] columnFlags, Object[] columnValues) throws SQLException {

        if (columnValues != null) {
            for (int i = 0; i < columnValues.length; i++) {
                if (columnFlags[i]) {
                    updateObject(i + 1, columnValues[i]);
                }
            }
        }

        updateRow();
    }

    // Every column in columnValues is staged, nulls included. After insertRow the set stays on the
    // insert row.
    public void insertRowValues(Object[] columnValues) throws SQLException {

        moveToInsertRow();

        if (columnValues != null) {
            for (int i = 0; i < columnValues.length; i++) {
                updateObject(i + 1, columnValues[i]);
            }
        }

        insertRow();
    }

    // Detaches the statements and cursor without closing them, and returns to fully buffered mode
    // over whatever rowBuffer still holds.
    protected void clearCursorState() {
        statements = null;
        resultHandles = null;
        this.cursor = null;
        fetchedRows = -1;
    }

}
