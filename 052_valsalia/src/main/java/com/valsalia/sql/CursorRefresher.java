/*
 * Presents rows from one or more record sources as a scrollable, optionally updatable JDBC result
 * set. Rows live in rowStore in one of two modes. While cursorState is below zero, rowStore holds
 * the whole result. Once setCursor has attached a RowCursor, rowStore is a sliding window that
 * moveCursor refills by skipping and fetching through ArrayUtil. Navigation funnels into
 * resetCursor, moveToEnd and moveCursor, which keep rowNumber (absolute, zero-based),
 * currentRowIndex (position in the window) and endState in step. Updates are staged per column and
 * written through the single BaseRow source, using the bookmark held in the last column of each
 * row.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class CursorRefresher extends com.valsalia.sql.common.BaseResultSet {
	private static final long serialVersion = 2L;

    /**
     * Stored-column positions of the columns that map to a real column (not anonymous, position
     * zero or more); built lazily by getColumnIds and cleared by close.
     */
    private transient int[] columnIds = null;

	/**
	 * Index into values for each entry of columnIds; set only when some columns are left out.
	 */
	private transient int[] columnPositions = null;

    /**
     * Scratch buffer reused by selectColumns; it stays null when every column is stored, and then
     * selectColumns returns its input as is.
     */
    private transient Object[] columnValues = null;

	/**
	 * Set once updateObject has staged a value; updateRow, refreshRow and discardPendingUpdates
	 * act only while it is set.
	 */
	private transient boolean dirty;

	/**
	 * Allocated only for CONCUR_UPDATABLE; while it is null, the update paths land in the
	 * NullPointerException handlers that report a non-updatable result set.
	 */
	private transient boolean[] updatedFlags = null;

	/**
	 * One slot longer than the column count.
	 */
	private transient Object[] pendingValues = null;

	/**
	 * 1007 is ResultSet.CONCUR_READ_ONLY, so a set stays read-only unless the constructor says
	 * otherwise.
	 */
	private transient int concurrency = 1007; 

	private transient AbstractRowSet[] sources = null;

	/**
	 * Released by close unless keepStatements is set.
	 */
	protected SubqueryResult[] statements;

	private transient boolean cacheRows;

    /**
     * Holds every row when materialized; in cursor mode it holds only the current fetched window.
     */
    private com.valsalia.global.ObjectList rowStore = null;

	/**
	 * Passed through to the row read, write, scan and fetch calls.
	 */
	protected int rowLimit = 0;

	/**
	 * When true, close only drops the sources and statements; it does not close tables or release
	 * subqueries.
	 */
	protected boolean keepStatements = false; 

	/**
	 * Below zero, rowStore holds the whole result; at zero or more, it is the number of rows in
	 * the current fetched window.
	 */
	private transient int cursorState = -1; 

    /**
     * NO_END means more rows may follow the window; END_AT_FIRST means nothing was left to fetch;
     * END_AT_LAST means a fetch came back short.
     */
    private transient int endState = 0;

    private static final int NO_END = 0;

    private static final int END_AT_FIRST = 1;

    private static final int END_AT_LAST = 2;

    /**
     * Total row count once known, -1 while unknown.
     */
    private transient int rowCount = -1;

	/**
	 * Position inside rowStore: -1 before the first row, Integer.MIN_VALUE while on the insert
	 * row.
	 */
	private transient int currentRowIndex = -1; 

	/**
	 * The currentRowIndex saved by moveToInsertRow and restored by returnToCurrentRow.
	 */
	private transient int savedRow = -1; 

    private transient RowCursor rowCursor = null;

	/**
	 * Installs the column value array, then rebuilds the column metadata and the name lookup from
	 * it; columnIds is not reset here.
	 */
	private void bindRows(Object[] rowValues) {
		this.values = rowValues;
        columns = ColumnMeta2.fromValues(rowValues, getQualifier());
		columnLookup = com.valsalia.sql.common.ColumnInfo.buildLookup(columns);
	}

    /**
     * Example: with four columns where the third is anonymous, columnIds gets the positions of the
     * other three, columnPositions becomes {0, 1, 3} and a three-slot columnValues is allocated.
     * When no column is left out, those two stay null.
     */
    private int[] getColumnIds() throws SQLException {
        if (columnIds == null) {
            com.valsalia.global.IntList ids = new com.valsalia.global.IntList(values.length);
            com.valsalia.global.IntList positions = new com.valsalia.global.IntList(values.length);
			for (int idx = 0; idx < values.length; idx++) {
				if (!columns[idx].isAnonymous() && columns[idx].getPosition() >= 0) {
					ids.add(columns[idx].getPosition());
                    positions.add(idx);
                }
            }
            columnIds = ids.toArray();
            if (columnIds.length < values.length) {
                columnPositions = positions.toArray();
                columnValues = new Object[columnIds.length];
            }
        }
        return columnIds;
	}

    /**
     * Reuses the same columnValues array on every call, so each call overwrites the previous
     * result. getColumnIds must have run first; before that, the input comes back unchanged.
     */
    private Object[] selectColumns(Object[] source) {
        if (columnValues == null)
            return source;
        for (int idx = 0; idx < columnPositions.length; idx++) {
            columnValues[idx] = source[columnPositions[idx]];
        }
        return columnValues;
    }

    /**
     * close and releaseResources null the sources, so this throws once either has run.
     */
    private AbstractRowSet[] getSources() throws SQLException {
		if (sources == null)
			throw SQLState.SQLException(
				"This current ResultSet is also closed when its refered "
					+ "Statement is closed." , 393216);
		return sources;
	}

    /**
     * Only a result over exactly one source can be updatable; any other source count forces
     * CONCUR_READ_ONLY whatever the statement asks for. With a null statement, concurrency keeps
     * its read-only default.
     */
    protected CursorRefresher(BaseStatement statement,
                            AbstractRowSet[] sources,
			                SubqueryResult[] statements,
                            Object[] initialValues,
                            com.valsalia.global.ObjectList rows,
			                boolean cacheRows,
			                int rowLimit,
            String qualifier) throws SQLException {
        this(initialValues, rows, cacheRows, rowLimit, qualifier);
		this.statement = statement;
		this.sources = sources;
        this.statements = statements;
        if (statement != null) {
			setFetchDirection(statement.getFetchDirection());
			setResultSetType(statement.getResultSetType());
            if (sources == null || sources.length != 1)
                concurrency = ResultSet.CONCUR_READ_ONLY;
            else
                concurrency = statement.getResultSetConcurrency();
		}
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            updatedFlags = new boolean[initialValues.length];
            pendingValues = new Object[initialValues.length + 1];
		}
        // Reset to unknown because the delegated constructor set it from the initial row list.
        rowCount = -1;
        resultId = nextId();
	}

    /**
     * Materialized constructor: cursorState stays -1, so navigation works directly on rows, and
     * their number is taken as the known row count.
     */
    protected CursorRefresher(Object[] initialValues,
                            com.valsalia.global.ObjectList rows,
			                boolean cacheRows,
                            int rowLimit,
                            String qualifier) throws SQLException {
		rowStore = rows;
		this.cacheRows = cacheRows;
		this.rowLimit = rowLimit;
		this.qualifier = qualifier;
		rowNumber = -1;
		currentRowIndex = -1;
		savedRow = -1;
		bindRows(initialValues);
        rowCount = rows.size();
        resultId = nextId();
    }

    /**
     * Copies only read-only results. Since && binds tighter than ||, any count below 50 qualifies,
     * while 50 to 199 rows qualify only with a PreparedRowContext cursor: 120 rows are copied with
     * one and give null with a KeyedRowCursor. A copy leaves the cursor after the last row.
     */
    public com.valsalia.sql.common.CachedResultSet cacheIfSmall() throws SQLException {
        com.valsalia.sql.common.CachedResultSet result = null;
        if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
            int count = scanRows(false);
            if (count < 50 || count < 200 && rowCursor instanceof PreparedRowContext) {
                result = copyToCachedResult();
            }
        }
        return result;
    }

    /**
     * Rewinds with beforeFirst, so a forward-only result that has already moved throws here. It
     * then reads every row through next, which leaves the cursor after the last row.
     */
    public com.valsalia.sql.common.CachedResultSet copyToCachedResult() throws SQLException {
        com.valsalia.sql.common.ColumnInfo[] columnInfos = getColumnMetas();
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(200);
        beforeFirst();
        while (next()) {
            rows.add((Object) currentRow);
        }
        com.valsalia.sql.common.CachedResultSet result = new com.valsalia.sql.common.CachedResultSet(
                columnInfos,
                rows,
                qualifier);
        result.setStatement(statement);
        if (warnings != null)
            result.addWarning(warnings);
        return result;
	}

	public void close() throws SQLException {
		// The finally block marks the set closed and frees the row storage even if closing tables
		// or releasing subqueries throws.
		try {
			if (sources != null) {
				if (!keepStatements) {
                    // Stays 0 unless the statement is a BaseStatement whose connection is a
                    // SqlConnection.
                    int isolation = 0;
                    if (getStatement() instanceof BaseStatement) {
                        Connection connection = ((BaseStatement)getStatement()).getConnection();
                        if (connection instanceof SqlConnection) {
                            isolation = ((SqlConnection)connection).getTransactionIsolation();
                        }
                    }
                    ArrayUtil.closeAllTables(sources, isolation);
                }
                sources = null;
			}
            if (statements != null) {
                if (!keepStatements)
                    SubqueryResult.releaseAll(statements);
                statements = null;
            }
            if (rowCursor != null) {
                rowCursor.release();
                rowCursor = null;
            }
            statement = null;
            columnIds = null;
            columns = null;
            columnLookup = null;
        } finally {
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
	 * Only a single-source result has a cursor name: the source's alias if set, otherwise its
	 * name.
	 */
	public String getCursorName() throws SQLException {
		if (sources != null && sources.length == 1) {
            if (sources[0].getAlias() == null) {
                return sources[0].getName();
            } else {
                return sources[0].getAlias();
            }
        } else
			throw SQLState.SQLException(
					"That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    }

    /**
     * Same lookup as getCursorName, but returns null instead of throwing.
     */
    public String cursorNameOrNull() {
        if (sources != null && sources.length == 1) {
            if (sources[0].getAlias() == null) {
                return sources[0].getName();
            } else {
                return sources[0].getAlias();
            }
        } else
            return null;
    }

    /**
     * Builds the new row from the staged values of the stored columns and hands the resulting key
     * to the row cursor when there is one. The cursor stays on the insert row, and the staged
     * values are not cleared here.
     */
    public void insertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SQLState.SQLException(
                "Can't call ResultSet.insertRow() because it is not updatable.",
                139264);
        if (currentRowIndex != Integer.MIN_VALUE)
            throw SQLState.SQLException(
                "ResultSet.insertRow() called when not on the insert row.",
                139264);
        byte[] rowKey = ((BaseRow)sources[0]).buildRow(getColumnIds(),
            selectColumns(pendingValues), null);
        if (rowCursor != null) {
            ArrayUtil.writeText(rowCursor, rowKey, rowLimit, getQualifier());
        }
    }

	public void deleteRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SQLState.SQLException(
                "Can't call ResultSet.deleteRow() because it is not updatable.",
                139264);
        // checkKey returns false when the row could not be deleted; that error is raised only
        // after the cursor has been adjusted below.
        boolean deleted = ((BaseRow)sources[0]).checkKey(getRowKey(), true);
        // With cacheRows, the row stays in rowStore and is only flagged with bit 1, which
        // rowDeleted tests; otherwise it is removed from rowStore.
        if (cacheRows) {
            ((BookmarkValue)currentRow[currentRow.length - 1]).flags |= 1;
		} else {
			rowStore.removeAt(currentRowIndex);
        }
        if (rowCursor != null) {
            ArrayUtil.setMaxRows(rowCursor, rowNumber);
        }
        clearWarnings();
        // The window is counted one row shorter; moveCursor(0) then reloads whatever row now sits
        // at the same index, or moves on when the index has run out.
        cursorState--;
        moveCursor(0);
        if (!deleted)
            throw SQLState.SQLException(
                "Failed to delete a row because it has modified by other transactions.",
                139264);
    }

    /**
     * Acts only while updates are staged: it re-reads the current row from its source by bookmark,
     * puts it back into rowStore and drops the staged values. A row without a bookmark is not
     * re-read, but its staged values are still dropped.
     */
    public void refreshRow() throws SQLException {
        if (dirty) {
			byte[] rowKey = getRowKey();
			if (rowKey != null) {
				try {
                    currentRow = sources[0].appendBookmarkRow(true, values, rowKey, rowLimit,
                        getQualifier());
                } catch (NullPointerException npe) {
					throw SQLState.SQLException(
							"ResultSet.refreshRow() called but can't find table message.", 139264);
				}
				rowStore.set(currentRowIndex, currentRow);
			}
            discardPendingUpdates();
		}
	}

	/**
	 * Staged values are copied into currentRow and cleared before anything is written, and dirty
	 * is cleared too. If the write below fails, nothing is left staged.
	 */
	public void updateRow() throws SQLException {
        if (dirty) {
			byte[] rowKey = getRowKey();
            int rowIdIndex = -1;
            int changedCount = 0;
            try {
				for (int idx = 0; idx < updatedFlags.length; idx++) {
					if (updatedFlags[idx]) {
						currentRow[idx] = pendingValues[idx];
						updatedFlags[idx] = false;
						pendingValues[idx] = null;
                        // Position -2 marks the lock-flag column, which is handled after the write
                        // instead of being written as data.
                        if (columns[idx].getPosition() == -2) {
                            rowIdIndex = idx;
                        } else if (!columns[idx].isAnonymous() && columns[idx].getPosition() >= 0) {
                            changedCount++;
                        }
                    }
                }
            } catch (NullPointerException npe) {
				throw SQLState.SQLException(
					"Can't call ResultSet.updateRow() because it is not updatable.",
					139264);
            }
            dirty = false;
            // Only a change to a stored column triggers updateRowAt; changing only the lock flag
            // or anonymous columns skips the write.
            if (changedCount > 0) {
                byte[] newKey = ((BaseRow)sources[0]).updateRowAt(rowKey, getColumnIds(), selectColumns(currentRow),
                    null, null, false, rowLimit);
                if (newKey == null)
                    throw SQLState.SQLException(
                        "Failed to update a row because it has modified by other transactions.",
                        139264);
                // When the write gives the row a new key, both the bookmark on the row and the one
                // recorded at rowNumber in the row cursor are replaced.
                if (com.valsalia.global.ArrayUtils.compareBytes(rowKey, newKey) != 0) {
                    ((BookmarkValue)currentRow[currentRow.length - 1]).bookmark = newKey;
                    if (rowCursor != null)
                        ArrayUtil.writeBlob(rowCursor, rowNumber, newKey);
                }
            }
            if (rowIdIndex >= 0) {
                BaseRow baseRow = (BaseRow)sources[0];
                // A true _LockFlag_ value locks the row (insertNew); any other value unlocks it (updateWith).
                if (com.valsalia.global.Charsets.toBoolean(currentRow[rowIdIndex])) {
                    baseRow.insertNew(((SqlConnection)statement.getConnection()).session, rowKey);
                } else {
                    baseRow.updateWith(((SqlConnection)statement.getConnection()).session, rowKey);
                }
            }
            // The row is re-read with rowKey, the key held before the write, and put back into
            // rowStore.
            currentRow = sources[0].appendBookmarkRow(true, values, rowKey, rowLimit,
                getQualifier());
			rowStore.set(currentRowIndex, currentRow);
		}
	}

    /**
     * Not allowed on the insert row; elsewhere it does nothing when nothing is staged.
     */
    public void cancelRowUpdates() throws SQLException {
		if (currentRowIndex == Integer.MIN_VALUE)
			throw SQLState.SQLException(
				"ResultSet.cancelRowUpdates() called when on the insert row.",
				139264);
		discardPendingUpdates();
	}

	/**
	 * Drops every staged value; currentRow itself is not touched.
	 */
	private void discardPendingUpdates() throws SQLException {
        if (dirty) {
            dirty = false;
            try {
				for (int idx = 0; idx < updatedFlags.length; idx++)
					if (updatedFlags[idx]) {
						updatedFlags[idx] = false;
                        pendingValues[idx] = null;
                    }
            } catch (NullPointerException npe) {
				throw SQLState.SQLException(
					"ResultSet is not updatable.", 139264);
			}
		}
	}

	/**
	 * Calling it again while already on the insert row does nothing. Leaving a data row cancels
	 * its staged updates and saves its index in savedRow; currentRow is null while on the insert
	 * row.
	 */
	public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SQLState.SQLException(
                "Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                139264);
		if (currentRowIndex != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedRow = currentRowIndex;
            currentRowIndex = Integer.MIN_VALUE;
            currentRow = null;
        }
    }

	/**
	 * Does nothing for non-updatable sets, which can never reach the insert row because
	 * moveToInsertRow throws for them.
	 */
	public void moveToCurrentRow() throws SQLException {
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE)
            returnToCurrentRow();
    }

    /**
     * Leaves the insert row by restoring the saved index; if that index no longer falls inside the
     * window, currentRow becomes null. Staged values, including those of the insert row, are
     * always dropped.
     */
    private void returnToCurrentRow() throws SQLException {
		if (currentRowIndex == Integer.MIN_VALUE) {
            currentRowIndex = savedRow;
			if (currentRowIndex >= 0 && currentRowIndex < effectiveRowCount())
				currentRow = (Object[])rowStore.get(currentRowIndex);
			else
				currentRow = null;
		}
		discardPendingUpdates();
	}

	/**
	 * In cursor mode, running off the window counts as after-last only once a fetch has reached
	 * the end of the result. On the insert row, Integer.MIN_VALUE makes this false.
	 */
	public boolean isAfterLast() throws SQLException {
        if (cursorState < 0)
			return currentRowIndex >= rowStore.size();
		else
            return currentRowIndex >= rowStore.size() && endState != NO_END;
    }

	/**
	 * In cursor mode the scans restart (every source for a keyed cursor, the cached plan for a
	 * prepared one) and the window is emptied. In both modes the position becomes before the first
	 * row.
	 */
	private void resetCursor() throws SQLException {
        if (cursorState >= 0) {
            if (rowCursor instanceof KeyedRowCursor) {
                KeyedRowCursor keyed = (KeyedRowCursor)rowCursor;
                keyed.currentIndex = 0;
                for (int idx = 0; idx < sources.length; idx++) {
                    ArrayUtil.beginScan(sources[idx], keyed.rowRefs[idx][idx]);
                }
            } else {
                ArrayUtil.beginLock(((PreparedRowContext)rowCursor).cacheEntry);
            }
            rowStore.clear();
            cursorState = 0;
        }
        currentRowIndex = -1;
        rowNumber = -1;
        currentRow = null;
	}

	/**
	 * For a keyed cursor whose end is not yet known, it walks there: a jump to rowCount if that is
	 * known, otherwise one row at a time. Afterwards currentRowIndex is 0 in cursor mode (empty
	 * window) or rowStore.size() when materialized, and rowNumber is the total row count.
	 */
	private void moveToEnd() throws SQLException {
        if (cursorState >= 0) {
            if (rowCursor instanceof KeyedRowCursor) {
                ((KeyedRowCursor)rowCursor).currentIndex = 0;
                if (endState == NO_END)
                    if (rowCount >= 0) {
                        resetCursor();
                        moveCursor(rowCount);
                    } else
                        while (moveCursor(1))
                            ;
            } else {
                ArrayUtil.endLock(((PreparedRowContext)rowCursor).cacheEntry);
                endState = END_AT_LAST;
            }
            rowStore.clear();
            cursorState = 0;
        } else
            endState = END_AT_LAST;
		currentRowIndex = effectiveRowCount();
        rowNumber = scanRows(true);
		currentRow = null;
	}

	/**
	 * Mirrors isAfterLast: in cursor mode the window's last row counts only once the end has been
	 * reached. It is false before the first row and on the insert row.
	 */
	public boolean isLast() throws SQLException {
        if (currentRowIndex < 0)
            return false;
        if (cursorState < 0)
            return currentRowIndex == rowStore.size() - 1;
        else
            return currentRowIndex == rowStore.size() - 1 && endState != NO_END;
    }

	/**
	 * Does nothing when already before the first row, so a forward-only set that has not moved
	 * passes without error.
	 */
	public void beforeFirst() throws SQLException {
        if (currentRowIndex != -1) {
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
				throw SQLState.SQLException(
					"Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);
            clearWarnings();
            returnToCurrentRow();
            resetCursor();
            currentRow = null;
        }
    }

	public void afterLast() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
				"Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
        clearWarnings();
        returnToCurrentRow();
		moveToEnd();
        currentRow = null;
	}

	public boolean first() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
					"Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        resetCursor();
        return moveCursor(1);
	}

	/**
	 * Moves past the end, then steps back one row.
	 */
	public boolean last() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
					"Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		moveToEnd();
        return moveCursor(-1);
	}

	/**
	 * Converts row to a zero-based target: 5 becomes 4, and -1 on a 10-row result becomes 9. When
	 * the target is nearer the start than the current row, it rewinds and reads forward: from
	 * rowNumber 10, target 3 (3 < 7) rewinds and moves 4 from -1, while target 8 moves -2
	 * directly. An out-of-range target parks the cursor before the first or after the last row and
	 * returns false.
	 */
	public boolean absolute(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
				"Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        if (row == 0)
			throw SQLState.SQLException(
					"Row is 0 in ResultSet.absolute(int row).", 139264);
        clearWarnings();
        returnToCurrentRow();
		int target;
		if (row > 0)
			target = row - 1;
		else
            target = scanRows(true) + row;
        if (target >= 0 && target < (cursorState >= 0 ? rowCursor.totalRows : rowStore.size())) {
            if (target < rowNumber && target < rowNumber - target)
                resetCursor();
            return moveCursor(target - rowNumber);
        } else {
            if (target < 0)
                resetCursor();
            else
                moveToEnd();
            return false;
        }
	}

	/**
	 * Each step first leaves the insert row and drops staged values, so updateObject calls not yet
	 * saved are lost on moving.
	 */
	public boolean next() throws SQLException {
		clearWarnings();
        returnToCurrentRow();
        return moveCursor(1);
	}

	public boolean previous() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
				"Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		clearWarnings();
        returnToCurrentRow();
		return moveCursor(-1);
	}

	/**
	 * relative(0) reloads the current row.
	 */
	public boolean relative(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
			throw SQLState.SQLException(
				"Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        if (currentRowIndex == Integer.MIN_VALUE)
			throw SQLState.SQLException(
				"Called ResultSet.relative(int row), but there is no current row.", 139264);
		clearWarnings();
        returnToCurrentRow();
        return moveCursor(row);
    }

    /**
     * columnIndex is 1-based. updatedFlags has one slot per column and is written first, so an
     * index past the last column fails before pendingValues changes; the error reports the index
     * as it was given.
     */
    public void updateObject(int columnIndex, Object value) throws SQLException {
        try {
            columnIndex--;
            updatedFlags[columnIndex] = true;
            pendingValues[columnIndex] = value;
            dirty = true;
        } catch (NullPointerException npe) {
            throw SQLState.SQLException(
				"ResultSet is not updatable.", 139264);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw SQLState.SQLException(new StringBuffer().append(
				"An incorrect columnIndex:").append(++columnIndex).append(".")
				.toString(), 217346);
		}
	}

	public int getConcurrency() {
		return concurrency;
	}

	/**
	 * Row state bits live in the trailing BookmarkValue: 1 deleted, 2 updated, 4 inserted.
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

    /**
     * Returns false when the last column is not a BookmarkValue; currentRow must be non-null.
     */
    private boolean hasRowFlag(byte flag) {
        try {
            return BookmarkValue.hasFlag((BookmarkValue)currentRow[currentRow.length - 1], flag);
        } catch (ClassCastException cce) {
            return false;
        }
    }

	/**
	 * Writes a scroll-sensitive type as scroll-insensitive, then the qualifier, the column values,
	 * and each row prefixed by its length, ending with -1. Because it walks the rows with
	 * beforeFirst and next, the cursor ends after the last row. SQL errors surface as an
	 * IOException carrying only the message.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		try {
			switch (getType()) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				stream.writeInt(getType());
				break;
			}
            stream.writeObject(getQualifier());
            stream.writeInt(values.length);
            for (int idx = 0; idx < values.length; idx++) {
                stream.writeObject(values[idx]);
            }
			beforeFirst();
            while (next()) {
                stream.writeInt(currentRow.length);
                for (int idx = 0; idx < currentRow.length; idx++) {
                    stream.writeObject(currentRow[idx]);
                }
            }
			stream.writeInt(-1);
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Rebuilds a materialized, read-only, scroll-insensitive copy with no sources and no row
	 * cursor. The stored type is read only to consume it; the next line overrides it.
	 */
	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		this.setResultSetType(stream.readInt());
		this.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        qualifier = (String)stream.readObject();
		int columnCount = stream.readInt();
		Object[] initialValues = new Object[columnCount];
		for (int idx = 0; idx < columnCount; idx++) {
            initialValues[idx] = stream.readObject();
        }
		bindRows(initialValues);
		rowStore = new com.valsalia.global.ObjectList(500);
		int rowLength;
		// A negative length is the end marker written by writeObject.
		while ((rowLength = stream.readInt()) >= 0) {
            Object[] rowValues = new Object[rowLength];
			for (int idx = 0; idx < rowLength; idx++) {
                rowValues[idx] = stream.readObject();
            }
			rowStore.add((Object) rowValues);
		}
        concurrency = ResultSet.CONCUR_READ_ONLY;
		fetchDirection = ResultSet.FETCH_FORWARD;
        fetchSize = 0;
		cursorState = -1;
        rowNumber = -1;
		currentRowIndex = -1;
		savedRow = -1;
        rowCount = rowStore.size();
	}

    /**
     * Only a keyed cursor has bindings to restrict; for a prepared cursor the change is ignored.
     */
    protected void propagateChange(BytesBase change) throws SQLException {
        if (rowCursor instanceof KeyedRowCursor) {
            ArrayUtil.restrictToTable(((KeyedRowCursor)rowCursor).bindings, sources, change);
        }
    }

    /**
     * Number of rows currentRowIndex may address: the whole list when materialized, the window
     * size otherwise.
     */
    private int effectiveRowCount() {
        return cursorState < 0 ? rowStore.size() : cursorState;
    }

    /**
     * Returns the rowStore size when materialized, and the known rowCount if set. Otherwise it
     * counts from the sources, passing estimate through, and caps the count at the cursor's
     * totalRows.
     */
    public int scanRows(boolean estimate) throws SQLException {
        if (cursorState < 0)
            return rowStore.size();
        if (rowCount >= 0)
            return rowCount;
        int count = ArrayUtil.countResultCombinations(sources, rowCursor, estimate);
        if (count > rowCursor.totalRows)
            count = rowCursor.totalRows;
        return count;
    }

    /**
     * Switches into cursor mode with an empty window before the first row; a null cursor keeps the
     * current one. The fetch size comes from the cursor's startRow, capped at totalRows.
     */
    protected void setCursor(RowCursor cursor) throws SQLException {
		if (cursor != null) {
            this.rowCursor = cursor;
            fetchSize = cursor.startRow;
            if (fetchSize > cursor.totalRows)
                fetchSize = cursor.totalRows;
        }
		currentRowIndex = -1;
		savedRow = -1;
		cursorState = 0;
	}

    /**
     * Prepares an attached cursor for its first fetch. limits[0] sets totalRows, and limits[1] is
     * a percentage of the counted combinations: 400 combinations at 25 give 100, which replaces
     * totalRows only if smaller.
     */
    protected void configureFetch() throws SQLException {
        int start = 0;
        if (rowCursor != null) {
            if (rowCursor.limits != null) {
                rowCursor.totalRows = rowCursor.limits[0];
            }
            if (rowCursor instanceof KeyedRowCursor) {
                KeyedRowCursor keyed = (KeyedRowCursor)rowCursor;
                // The aggregates are reset before the tables are scanned.
                if (keyed.subqueries != null) {
                    for (int idx = 0; idx < keyed.subqueries.length; idx++) {
                        keyed.subqueries[idx].reset();
                    }
                }
		keyed.currentIndex = start;
                ArrayUtil.scanTables(keyed.rowRefs,
		                     start,
                    keyed.bindings,
                    sources,
                    keyed.totalRows,
                    cacheRows,
		                rowLimit,
            getQualifier());
                if (rowCursor.limits != null) {
                    int limit = ArrayUtil.countResultCombinations(sources, rowCursor, true)
                        * rowCursor.limits[1] / 100;
                    if (limit < rowCursor.totalRows) {
                        rowCursor.totalRows = limit;
                    }
                }
                // Opens the scan of the first source, since currentIndex was just set to start,
                // which is 0.
                ArrayUtil.beginScan(sources[keyed.currentIndex], keyed.rowRefs[keyed.currentIndex][keyed.currentIndex]);
			} else {
                PreparedRowContext handle = (PreparedRowContext)rowCursor;
                // Without sourceData the plan is not rebuilt; only the limit and the lock are
                // applied.
                if (handle.sourceData != null) {
                    // The aggregates of the previous pass are reset before setupPlan runs.
                    if (handle.rowCursor != null)
                        handle.rowCursor.resetAll();
                    ArrayUtil.setupPlan(handle, handle.sourceData.owner,
			            sources,
                        handle.sourceData.payload,
                        handle.rowCursor,
                        handle.totalRows,
                        cacheRows,
                        ((SqlConnection)statement.getConnection()).getConnInfo(),
			            rowLimit,
            getQualifier());
				}
                if (rowCursor.limits != null) {
                    int limit = ArrayUtil.countResultCombinations(sources, rowCursor, true)
                        * rowCursor.limits[1] / 100;
                    if (limit < rowCursor.totalRows) {
                        rowCursor.totalRows = limit;
                    }
				}
                ArrayUtil.beginLock(handle.cacheEntry);
            }
        }
    }

	/**
	 * Shifts rowNumber and currentRowIndex together by offset, then loads currentRow from
	 * rowStore. When materialized, an out-of-range move parks the cursor before the first or after
	 * the last row. In cursor mode, leaving the window clears it and fetches a new window that
	 * starts at the target row.
	 */
	private synchronized boolean moveCursor(int offset) throws SQLException {
		checkOpen();
		rowNumber += offset;
		currentRowIndex += offset;
        if (cursorState < 0) {
            if (rowNumber >= 0 && rowNumber < rowStore.size())
				// 无需读取：
				;
			else {
                if (rowNumber < 0)
                    resetCursor();
				else
                    moveToEnd();
                return false;
			}
		} else {
			// 需要读取：
			if (rowNumber < 0) {
                resetCursor();
				return false;
			} else if (currentRowIndex < 0 || currentRowIndex >= effectiveRowCount()) {
                // target is how many rows to skip past the old window. With a 10-row window and
                // currentRowIndex at 12 after the move, target is 2; at 10 it is 0 and reading goes
                // straight on.
                int target;
                if (currentRowIndex < 0) {
                    // After a short fetch has ended the result, a backward step subtracts one
                    // more: currentRowIndex -1 with cursorState 0 gives target -2 rather than -1.
                    if (endState == END_AT_LAST)
                        target = currentRowIndex - cursorState - 1;
					else
                        target = currentRowIndex - cursorState;
                } else {
                    target = currentRowIndex - cursorState;
				}

                rowStore.clear();
                cursorState = 0;
                int fetchSize = getFetchSize();
                // Never asks for more rows than remain: with totalRows 50 and rowNumber 45, a
                // fetch size of 10 becomes 5.
                if (fetchSize > rowCursor.totalRows - rowNumber)
                    fetchSize = rowCursor.totalRows - rowNumber;
                // A jump further than one fetch in either direction reads just the target row:
                // with fetch size 10, a target of 25 or -25 gives 1, while -5 keeps 10.
                if (target > fetchSize || target + fetchSize < 0)
                    fetchSize = 1;
                if (rowCursor instanceof KeyedRowCursor) {
                    KeyedRowCursor keyed = (KeyedRowCursor)rowCursor;
                    if (target != 0) {
                        // A lone source with no binding index that is open or cached can skip rows
                        // directly. Joins go through fetchJoinRows, which also returns the new
                        // current source index.
                        if (sources.length == 1 && keyed.bindings.indexes[0][0] == null && (sources[0].open || cacheRows)) {
                            ArrayUtil.tryAdvance(sources[0], keyed.rowRefs[0][0], target);
                    } else {
                        keyed.currentIndex = ArrayUtil.fetchJoinRows(target,
                            keyed.currentIndex,
                            sources,
                            keyed.bindings,
                            keyed.rowRefs,
                            keyed.rowIndexes,
                            keyed.totalRows,
                            cacheRows,
                            rowLimit,
                            getQualifier());
                        }
                    }
                    // 设置 Prefetch：
                    ArrayUtil.fetchFromCursor(sources,
                        values,
                        rowStore,
                        keyed,
                        fetchSize,
                        cacheRows,
                        keyed.subqueries != null && keyed.rowIndexes == null && rowNumber == 0,
                        rowLimit,
                        getQualifier());
                } else {
                    PreparedRowContext handle = (PreparedRowContext)rowCursor;
                    if (target != 0) {
                        ArrayUtil.skipRows(target, sources, handle.columnOffsets,
                            handle.cacheEntry,
                            handle.rowIndexes,
                            rowLimit,
                            getQualifier());
                    }
                    // 设置 Prefetch：
                    ArrayUtil.fetchFromHandle(sources,
                        values,
                        rowStore,
                        handle,
                        fetchSize,
                        handle.rowCursor != null && handle.rowIndexes == null && rowNumber == 0,
                        rowLimit,
                        getQualifier());
                }
                // The number of rows actually read, which decides endState below.
                cursorState = rowStore.size();
                // A short fetch ended the result. Stepping forward by at most one gives the exact
                // count (rowNumber 40 plus 3 rows read gives 43); larger jumps fall back to
                // scanRows. A fetch size of 0 means no rows remained, so rowNumber itself is the
                // count.
                if (cursorState < fetchSize) {
                    rowCount = offset <= 1 ? rowNumber + cursorState : scanRows(true);
                    endState = END_AT_LAST;
                } else if (fetchSize == 0) {
					rowCount = rowNumber;
                    endState = END_AT_FIRST;
				} else
                    endState = NO_END;
                int num = cursorState;
                // Nothing was read: a backward move parks before the first row, a forward one
                // after the last with rowNumber equal to rowCount.
                if (num < 1) {
                    if (offset < 0) {
                        currentRowIndex = -1;
                        rowNumber = -1;
                    } else {
                        currentRowIndex = 0;
                        rowNumber = rowCount;
                    }
                    currentRow = null;
                    return false;
                }
                // A pending cursor on a single record source replaces the current one; setCursor
                // sets currentRowIndex to -1, so the assignment below must follow it.
                if (sources.length == 1 && sources[0] instanceof BaseRow) {
                    BaseBuffer buffer = ((BaseRow)sources[0]).getRecord();
                    if (buffer.getPending() != null) {
                        setCursor(buffer.getPending());
                        buffer.release();
                    }
                }
                // The new window starts at the target row.
                currentRowIndex = 0;
            }
        }
        currentRow = (Object[])rowStore.get(currentRowIndex);
        return true;
    }

	/**
	 * The bookmark is the last column of every data row. A null currentRow, on the insert row or
	 * with no row, is reported as an error, while a last column that is not a BookmarkValue gives
	 * null.
	 */
	private byte[] getRowKey() throws SQLException {
		try {            
            return ((BookmarkValue)currentRow[currentRow.length - 1]).bookmark;
        } catch (NullPointerException npe) {
            if (currentRowIndex == Integer.MIN_VALUE)
                throw SQLState.SQLException(
                    "ResultSet.refreshRow(), ResultSet.deleteRow(), and "
                        + "ResultSet.updateRow() can't be called when on the insert row.", 139264);
            else
                throw SQLState.SQLException(
                    "Please move the cursor to a data row first.", 139264);
        } catch (ClassCastException cce) {
            return null;
        }
    }

	/**
	 * Stages only the values whose flag is set, then writes them with updateRow; flags must be at
	 * least as long as values. With no flag set, or with null values, updateRow finds nothing
	 * staged and does nothing.
	 */
	public void fillRowWithFlags(boolean[] flags, Object[] values) throws SQLException {
		if (values != null) {
            for (int idx = 0; idx < values.length; idx++) {
                if (flags[idx]) {
                    updateObject(idx + 1, values[idx]);
				}
            }
		}
        updateRow();
    }

	/**
	 * Moves to the insert row, stages every value by position and inserts the row; the cursor
	 * stays on the insert row afterwards.
	 */
	public void fillRow(Object[] values) throws SQLException {
		moveToInsertRow();
		if (values != null) {
            for (int idx = 0; idx < values.length; idx++) {
                updateObject(idx + 1, values[idx]);
            }
		}
		insertRow();
	}

	/**
	 * Drops references without closing tables or releasing subqueries, and returns to materialized
	 * mode so later navigation uses rowStore only.
	 */
	protected void releaseResources() {
		sources = null;
		statements = null;
        rowCursor = null;
        cursorState = -1;
	}
}
