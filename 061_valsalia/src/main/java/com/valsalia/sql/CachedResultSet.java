/*
 * Implements a JDBC result set whose rows sit in a RowCache, either fully loaded (rowOffset below
 * zero) or as a window refilled from the table statements through ResultFactory under a
 * CursorState. Every navigation call ends in moveRows, which shifts absoluteRow (position in the
 * whole result) and currentRow (position inside the cache) and fetches a new window when
 * currentRow leaves it. setCursor must come before prepareCursor, which binds the stored plan. For
 * a set with one updatable statement, updateObject stages values that updateRow, insertRow and
 * deleteRow encode through statements[0]. Serialization writes every row and reads back a fully
 * cached, read-only set.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;


public final class CachedResultSet extends AbstractResultSet
{


    /**
     * Table indexes of the writable columns, built on first use by getUpdatableIndexes; the two
     * arrays below are set only when some columns are excluded.
     */
    private transient int columnIndexes[] = null;
    private transient int selectedPositions[] = null;
    private transient Object selectedValues[] = null;


    /**
     * Set by updateObject; cleared by updateRow and clearUpdates.
     */
    private transient boolean dirty;


    /**
     * Staged column updates, allocated only for CONCUR_UPDATABLE; while null, the update methods
     * turn the resulting NullPointerException into a "not updatable" error.
     */
    private transient boolean updatedFlags[] = null;
    private transient Object updatedValues[] = null;


    private transient int concurrency = ResultSet.CONCUR_READ_ONLY;


    /**
     * Null after close or releaseResources.
     */
    private transient AbstractTable2 statements[] = null;


    protected SubqueryResult handles[];


    /**
     * When true, deleteRow sets the row's flags to deleted instead of removing it from the cache,
     * and moveToEnd and moveRows may move a non-scrollable single statement directly.
     */
    private transient boolean keepOpen;


    private RowCache rowCache = null;


    private DatabaseConfig queryInfo;


    protected boolean shared = false;


    /**
     * rowOffset below zero means the whole result is in rowCache; otherwise it holds the number of
     * rows in the current window. fetchState is STATE_TWO once the end of the result has been
     * reached, STATE_ONE after a fetch of size zero, and STATE_IDLE while more rows may follow.
     */
    private transient int rowOffset = -1;
    private transient int fetchState = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;


    /**
     * Total row count once it is known, -1 while unknown.
     */
    private transient int knownCount = -1;


    /**
     * Index into rowCache: -1 before the first row, Integer.MIN_VALUE while on the insert row.
     */
    private transient int currentRow = -1;


    /**
     * Row that leaveInsertRow returns to.
     */
    private transient int savedRow = -1;


    /**
     * Either a ScrollState or a RowState; many methods cast it to one of the two.
     */
    private transient CursorState cursorState = null;


    // stores the field objects and derives the column definitions from them
    private void setValues(Object array[])
    {
	fields = array;
	columnDefs = ColumnDef.toColumns(fields, getTableName());
	descriptors = ColumnDescriptor.fromColumns(columnDefs);
    }


    /**
     * Example: with four fields where column 2 is read-only, columnIndexes gets three table
     * indexes and selectedPositions becomes [0, 1, 3]. Columns with a negative index, such as the
     * -2 row-id column seen in updateRow, are left out too.
     */
    private int[] getUpdatableIndexes() throws SQLException
    {
	if (columnIndexes == null)
	{
	    IntList tmp = new IntList(fields.length);
	    IntList tmp2 = new IntList(fields.length);
	    for (int pos = 0; pos < fields.length; pos++)
		if (!columnDefs[pos].isReadOnly() && columnDefs[pos].getIndex() >= 0)
		{
		    tmp.add(columnDefs[pos].getIndex());
		    tmp2.add(pos);
		}
	    columnIndexes = tmp.toArray();
	    if (columnIndexes.length < fields.length)
	    {
		selectedPositions = tmp2.toArray();
		selectedValues = new Object[columnIndexes.length];
	    }
	}

	return columnIndexes;
    }


    /**
     * Copies into one shared buffer, so each call overwrites the array returned by the previous
     * one.
     */
    private Object[] selectValues(Object array[])
    {
	if (selectedValues == null)
	    return array;
	else
	{
	    for (int i = 0; i < selectedPositions.length; i++)
		selectedValues[i] = array[selectedPositions[i]];
	    return selectedValues;
	}
    }


    private AbstractTable2[] getStatements() throws SQLException
    {
	if (statements == null)
	    throw SQLState.SQLException("This current ResultSet is also closed when its refered Statement is closed."
, 393216);
	return statements;
    }


    public String getTableName()
    {
	return queryInfo.tableName;
    }


    /**
     * knownCount equals the cache size only for the first estimateRows call and is then reset to
     * -1 before the second.
     */
    protected CachedResultSet(BaseStatement statement, AbstractTable2 actualStatements[], SubqueryResult actualSubqueries[], Object values[], RowCache cache, boolean open, DatabaseConfig state) throws SQLException
    {

	rowCache = cache;
	keepOpen = open;
	queryInfo = state;
	absoluteRow = -1;
	currentRow = -1;
	savedRow = -1;


	setValues(values);
	knownCount = cache.size();


	estimatedRows = estimateRows();


	owner = statement;
	statements = actualStatements;
	handles = actualSubqueries;


	if (statement != null)
	{
	    setFetchDirection(statement.getFetchDirection());
	    setResultSetType(statement.getResultSetType());

	    // Updates go through statements[0], so more than one statement forces read-only.
	    if (actualStatements != null && actualStatements.length == 1)
		concurrency = statement.getResultSetConcurrency();
	    else
		concurrency = ResultSet.CONCUR_READ_ONLY;
	}


	// updatedValues is one slot longer than the field list.
	if (getConcurrency() == ResultSet.CONCUR_UPDATABLE)
	{
	    updatedFlags = new boolean[values.length];
	    updatedValues = new Object[values.length + 1];
	}


	knownCount = -1;
	estimatedRows = estimateRows();
    }


    /**
     * Returns null unless the set is read-only and either fewer than 50 rows are counted, or fewer
     * than 200 under a RowState. Example: 120 rows under a ScrollState gives null.
     */
    public CachedRows cacheIfSmall() throws SQLException
    {
	CachedRows rs = null;

	if (getConcurrency() == ResultSet.CONCUR_READ_ONLY)
	{

	    final int count = countRows(false);

	    if ((count < 50) || (count < 200 && cursorState instanceof RowState))
		rs = copyToCache();
	}

	return rs;
    }


    /**
     * Rewinds with beforeFirst and reads with next, so the cursor ends after the last row; a
     * forward-only set that has already moved throws in beforeFirst.
     */
    public CachedRows copyToCache() throws SQLException
    {
	final ColumnDescriptor columns[] = getColumnDescriptors();

	RowCache rows;

	if (countRows(false) < 10000)
	    rows = new ObjectArrayList(200);
	else
	    rows = new LargeRowCache(queryInfo);

	beforeFirst();

	while (next())
	    rows.add(this.currentValues);

	CachedRows rs = new CachedRows(columns, rows, queryInfo.tableName);
	rs.setStatement(owner);

	if (warnings != null)
	    rs.setWarnings(warnings);

	return rs;
    }


    /**
     * A shared set drops its statement and subquery references without releasing them. The finally
     * block marks the set closed and clears the cache even when a release throws.
     */
    public void close() throws SQLException
    {
	try
	{
	    if (statements != null)
	    {
		if (!shared)
		{
		    // Transaction mode stays 0 unless the statement's connection is an AbstractConnection.
		    int tx = 0;


		    if (getStatement() instanceof BaseStatement)
		    {
			Connection conn = ((BaseStatement) getStatement()).getConnection();
			if (conn instanceof AbstractConnection)
			    tx = ((AbstractConnection) conn).getSession().transactionMode;
		    }


		    ResultFactory.releaseAllCursors(statements, tx);
		}

		statements = null;
	    }

	    if (handles != null)
	    {
		if (!shared)
		    SubqueryResult.closeAll(handles);
		handles = null;
	    }

	    if (cursorState != null)
	    {
		cursorState.release();
		cursorState = null;
	    }

	    owner = null;
	    columnIndexes = null;
	    columnDefs = null;
	    descriptors = null;
	}
	finally
	{
	    closed = true;
	    fields = null;

	    if (rowCache != null)
	    {
		rowCache.clear();
		rowCache = null;
	    }

	    warnings = null;
	}
    }


    /**
     * Available only with exactly one statement; the alias wins over the table name.
     */
    public String getCursorName() throws SQLException
    {
	if (statements == null || statements.length != 1)
	    throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName."
, 393216);

	if (statements[0].getAlias() == null)
	    return statements[0].getTableName();

	return statements[0].getAlias();
    }


    public String peekCursorName()
    {
	if (statements == null || statements.length != 1)
	    return null;

	if (statements[0].getAlias() == null)
	    return statements[0].getTableName();

	return statements[0].getAlias();
    }


    /**
     * Requires moveToInsertRow first. Staged values are encoded for the writable columns only, and
     * are cleared later when the set leaves the insert row.
     */
    public void insertRow() throws SQLException
    {
	if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
	    throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable."
, 139264);

	if (currentRow != Integer.MIN_VALUE)
	    throw SQLState.SQLException("ResultSet.insertRow() called when not on the insert row."
, 139264);

	byte newMsg[] = ((RowSetBase) statements[0]).encodeRow(getUpdatableIndexes(), selectValues(updatedValues), null);

	if (cursorState != null)
	    ResultFactory.setStringParameter(cursorState, newMsg, queryInfo.options, queryInfo.tableName);
    }


    /**
     * The local cache and window are adjusted before the locate result is checked.
     */
    public void deleteRow() throws SQLException
    {
	if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
	    throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable."
, 139264);

	boolean rst = ((RowSetBase) statements[0]).locate(getRowBytes(), true);


	if (keepOpen)
	{
	    RowFlags flags = (RowFlags) currentValues[currentValues.length - 1];
	    flags.status = 1;
	}
	else
	    rowCache.removeAt(currentRow);


	if (cursorState != null)
	    ResultFactory.applyRowLimit(cursorState, absoluteRow);

	clearWarnings();

	// The window shrinks by one and moveRows(0) reloads the same index, which now holds the next
	// row. Example: in a five-row window on index 4, rowOffset drops to 4, so index 4 is outside
	// the window and a new one is fetched. In fully cached mode rowOffset stays negative.
	rowOffset--;
	moveRows(0);

	if (!rst)
	    throw SQLState.SQLException("Failed to delete a row because it has modified by other transactions."
, 139264);
    }


    /**
     * Does nothing unless updates are staged. The row is rebuilt from its locator bytes, and the
     * staged updates are then discarded.
     */
    public void refreshRow() throws SQLException
    {
	if (dirty)
	{
	    byte regetMsg[] = getRowBytes();

	    if (regetMsg != null)
	    {
		try
		{
		    currentValues = statements[0].buildArgs(true, fields, regetMsg, queryInfo.options, queryInfo.tableName);
		}
		catch (NullPointerException e)
		{
		    throw SQLState.SQLException("ResultSet.refreshRow() called but can't find table message."
, 139264);
		}


		rowCache.set(currentRow, currentValues);
	    }

	    clearUpdates();
	}
    }


    /**
     * Staged values are copied into the current row and counted. If any writable column changed,
     * the row is re-encoded from its old bytes; a null result means the row was changed elsewhere.
     * New bytes become the row's locator and are passed to the cursor state. A -2 row-id column
     * then writes the row when empty and updates it otherwise. Finally the row is rebuilt from the
     * bytes and stored back in the cache.
     */
    public void updateRow() throws SQLException
    {
	if (dirty)
	{
	    byte oldMsg[] = getRowBytes();


	    int rowID = -1;
	    int updates = 0;

	    try
	    {
		for (int i = 0; i < updatedFlags.length; i++)
		{
		    if (updatedFlags[i])
		    {
			currentValues[i] = updatedValues[i];

			updatedFlags[i] = false;
			updatedValues[i] = null;

			if (columnDefs[i].getIndex() == -2)
			    rowID = i;

			else if (!columnDefs[i].isReadOnly() && columnDefs[i].getIndex() >= 0)
			    updates++;
		    }
		}
	    }
	    catch (NullPointerException e)
	    {
		throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable."
, 139264);
	    }

	    // dirty is cleared before encoding, so a failed encode leaves nothing staged.
	    dirty = false;


	    if (updates > 0)
	    {
		byte newMsg[] = ((RowSetBase) statements[0]).encodeRowFull(oldMsg, getUpdatableIndexes(), selectValues(currentValues), null, null, false);
		if (newMsg == null)
		    throw SQLState.SQLException("Failed to update a row because it has modified by other transactions."
, 139264);
		else if (!ArrayUtil.equalBytes(oldMsg, newMsg))
		{
		    ((RowFlags) currentValues[currentValues.length - 1]).locator = newMsg;
		    oldMsg = newMsg;
		    if (cursorState != null)
			ResultFactory.setBinaryParameter(cursorState, absoluteRow, newMsg);
		}
	    }


	    if (rowID >= 0)
	    {
		AbstractTableRow table = (AbstractTableRow) statements[0];

		if (ObjectArrayUtil.isEmpty(currentValues[rowID]))
		    table.writeRow(((AbstractConnection) owner.getConnection()).state, oldMsg);
		else
		    table.updateRow(((AbstractConnection) owner.getConnection()).state, oldMsg);
	    }


	    currentValues = statements[0].buildArgs(true, fields, oldMsg, queryInfo.options, queryInfo.tableName);


	    rowCache.set(currentRow, currentValues);
	}
    }


    public void cancelRowUpdates() throws SQLException
    {
	if (currentRow == Integer.MIN_VALUE)
	    throw SQLState.SQLException("ResultSet.cancelRowUpdates() called when on the insert row."
, 139264);
	clearUpdates();
    }


    /**
     * Does nothing when no update is staged; updatedFlags is null on a read-only set, which the
     * catch reports.
     */
    private void clearUpdates() throws SQLException
    {
	if (dirty)
	{
	    dirty = false;
	    int index = 0;
	    try
	    {
		for (; index < updatedFlags.length; index++)
		{
		    if (updatedFlags[index])
		    {
			updatedFlags[index] = false;
			updatedValues[index] = null;
		    }
		}
	    }
	    catch (NullPointerException e)
	    {
		throw SQLState.SQLException("ResultSet is not updatable."
, 139264);
	    }
	}
    }


    /**
     * A second call while already on the insert row keeps the first saved row.
     */
    public void moveToInsertRow() throws SQLException
    {
	if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
	    throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable."
, 139264);

	if (currentRow != Integer.MIN_VALUE)
	{
	    clearWarnings();
	    cancelRowUpdates();
	    savedRow = currentRow;
	    currentRow = Integer.MIN_VALUE;
	}
    }


    public void moveToCurrentRow() throws SQLException
    {
	if (getConcurrency() == ResultSet.CONCUR_UPDATABLE)
	    leaveInsertRow();
    }


    /**
     * When the saved row lies outside the current window, the row values become null. Staged
     * updates are cleared in every case, so navigation discards pending changes.
     */
    private void leaveInsertRow() throws SQLException
    {
	if (currentRow == Integer.MIN_VALUE)
	{
	    currentRow = savedRow;

	    if (currentRow < 0 || currentRow >= (getRowCount()))
		currentValues = null;
	    else
		currentValues = (Object[]) rowCache.get(currentRow);
	}

	clearUpdates();
    }


    /**
     * In windowed mode, reaching the end of the cache counts only once the end of the result has
     * been fetched.
     */
    public boolean isAfterLast() throws SQLException
    {
	if (rowOffset < 0)
	    return currentRow >= rowCache.size();

	return currentRow >= rowCache.size() && fetchState != STATE_IDLE;
    }


    /**
     * ScrollState rewinds each statement at its diagonal entry positions[i][i]; RowState locks the
     * statement again. Both empty the cache and leave the cursor before the first row.
     */
    private void rewindCursor() throws SQLException
    {
	if (rowOffset >= 0)
	{
	    if (cursorState instanceof ScrollState)
	    {
		ScrollState state = (ScrollState) cursorState;
		state.tableIndex = 0;
		for (int i = 0; i < statements.length; i++)
		    ResultFactory.rewind(statements[i], state.positions[i][i]);
	    }
	    else
		ResultFactory.lockStatement(((RowState) cursorState).handle);

	    rowCache.clear();

	    rowOffset = 0;
	}

	fetchState = STATE_IDLE;
	currentRow = -1;
	absoluteRow = -1;
	currentValues = null;
    }


    /**
     * For a ScrollState that has not reached the end, the end is found in one of four ways: with a
     * known count, rewind and step that many rows; with one unconditioned scrollable or keepOpen
     * statement, jump directly; with no filter, step 10000 rows at a time; otherwise step one row
     * at a time. Windowed mode leaves currentRow at 0 with STATE_TWO.
     */
    private void moveToEnd() throws SQLException
    {
	if (rowOffset >= 0)
	{
	    if (cursorState instanceof ScrollState)
	    {
		((ScrollState) cursorState).tableIndex = 0;

		if (fetchState == STATE_IDLE)
		{

		    if (knownCount >= 0)
		    {
			rewindCursor();
			moveRows(knownCount);
		    }
		    else if (statements.length == 1 && (((ScrollState) cursorState).plan.conditions[0][0] == null) && (statements[0].isScrollable() || keepOpen))
			statements[0].moveAfterLast();

		    else if (((ScrollState) cursorState).plan.filter == null)
			while (moveRows(10000))
			    ;
		    else
			while (moveRows(1))
			    ;
		}
	    }

	    else
		ResultFactory.moveToEnd(((RowState) cursorState).handle);

	    rowCache.clear();

	    rowOffset = 0;
	}

	fetchState = STATE_TWO;
	currentRow = getRowCount();
	absoluteRow = countRows(true);
	currentValues = null;
    }


    /**
     * In windowed mode, when the end has not been fetched, the method probes by moving one row
     * forward and back in finally; this may refetch the window.
     */
    public boolean isLast() throws SQLException
    {
	if (currentRow < 0)
	    return false;

	if (rowOffset < 0)
	    return currentRow == rowCache.size() - 1;

	else if (currentRow == rowCache.size() - 1)
	{
	    if (fetchState != STATE_IDLE)
		return true;
	    else if (rowOffset <= currentRow + 1)
		try
		{
		    return !moveRows(1);
		}
		finally
		{

		    moveRows(-1);
		}
	    else
		return false;
	}
	else
	    return false;
    }

    /**
     * Already before the first row is a no-op, even for a forward-only set.
     */
    public void beforeFirst() throws SQLException
    {
	if (currentRow == -1)
	    ;
	else if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY."
, 139264);
	else
	{
	    clearWarnings();
	    leaveInsertRow();
	    rewindCursor();
	    currentValues = null;
	}
    }

    public void afterLast() throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	clearWarnings();
	leaveInsertRow();
	moveToEnd();
	currentValues = null;
    }

    public boolean first() throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	rewindCursor();
	return moveRows(1);
    }

    public boolean last() throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	moveToEnd();
	return moveRows(-1);
    }

    /**
     * Example: with 100 rows, absolute(-1) gives index 99 and absolute(3) gives index 2. In
     * windowed mode the range limit is maxRows.
     */
    public boolean absolute(int row) throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	if (row == 0)
	    throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row)."
, 139264);

	clearWarnings();
	leaveInsertRow();


	int index = row > 0 ? (row - 1) : (countRows(true) + row);


	if (index >= 0 && index < (rowOffset >= 0 ? cursorState.maxRows : rowCache.size()))
	{

	    // closer to the start than to the current row: restart from the beginning
	    if (index < absoluteRow && index < (absoluteRow - index))
		rewindCursor();

	    return moveRows(index - absoluteRow);
	}
	else
	{

	    // Out of range targets park before the first or after the last row and return false.
	    if (index < 0)
		rewindCursor();
	    else
		moveToEnd();

	    return false;
	}
    }

    /**
     * Leaving the insert row here discards any staged updates.
     */
    public boolean next() throws SQLException
    {
	clearWarnings();
	leaveInsertRow();
	return moveRows(1);
    }

    public boolean previous() throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	clearWarnings();
	leaveInsertRow();
	return moveRows(-1);
    }

    public boolean relative(int rows) throws SQLException
    {
	if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
	    throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY."
, 139264);

	if (currentRow == Integer.MIN_VALUE)
	    throw SQLState.SQLException("Called ResultSet.relative(int row), but there is no current row."
, 139264);

	clearWarnings();
	leaveInsertRow();
	return moveRows(rows);
    }

    /**
     * Columns are 1-based; updatedFlags has one slot per field, so column fields.length + 1 is
     * rejected before any value is stored.
     */
    public void updateObject(final int column, Object x) throws SQLException
    {
	try
	{
	    updatedFlags[(column - 1)] = true;
	    updatedValues[(column - 1)] = x;
	    dirty = true;
	}
	catch (NullPointerException e)
	{
	    throw SQLState.SQLException("ResultSet is not updatable."
, 139264);
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
	    throw SQLState.SQLException("An incorrect columnIndex:" + column + ".", 217346);
	}
    }

    public int getConcurrency()
    {
	return concurrency;
    }

    /**
     * Bit 2 marks updated, 4 inserted and 1 deleted, read from the RowFlags in the row's last
     * slot.
     */
    public boolean rowUpdated() throws SQLException
    {
	return hasRowFlag((byte) 2);
    }

    public boolean rowInserted() throws SQLException
    {
	return hasRowFlag((byte) 4);
    }

    public boolean rowDeleted() throws SQLException
    {
	return hasRowFlag((byte) 1);
    }

    /**
     * A last slot that holds no RowFlags counts as flag not set.
     */
    private boolean hasRowFlag(final byte v)
    {
	try
	{
	    return RowFlags.hasFlag(((RowFlags) currentValues[currentValues.length - 1]), v);
	}
	catch (ClassCastException e)
	{
	    return false;
	}
    }


    /**
     * Writes the type (scroll-sensitive stored as insensitive), table name, options, field count
     * and fields, then each row as its length and values. Walking with beforeFirst and next moves
     * the cursor. An SQLException survives only as its message.
     */
    private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException
    {
	try
	{
	    switch (getType())
	    {
	    case ResultSet.TYPE_SCROLL_SENSITIVE:
		stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
		break;

	    default:
		stream.writeInt(getType());
	    }


	    stream.writeObject(queryInfo.tableName);
	    stream.writeInt(queryInfo.options);


	    stream.writeInt(fields.length);
	    for (int i = 0; i < fields.length; i++)
	    {
		stream.writeObject(fields[i]);
	    }

	    beforeFirst();
	    while (next())
	    {
		stream.writeInt(currentValues.length);
		for (int i = 0; i < currentValues.length; i++)
		    stream.writeObject(currentValues[i]);
	    }


	    // end-of-rows marker
	    stream.writeInt(-1);
	}
	catch (SQLException e)
	{
	    throw new IOException(e.getMessage());
	}
    }


    /**
     * The type read from the stream is replaced by TYPE_SCROLL_INSENSITIVE. Rows are read until a
     * negative length; the set ends fully cached and read-only with its count known. statements
     * stays null, so getCursorName throws.
     */
    private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException
    {
	setResultSetType(stream.readInt());
	setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

	try
	{
	    queryInfo = new DatabaseConfig(0, null, null, null);
	}
	catch (SQLException e)
	{
	}


	queryInfo.tableName = (String) stream.readObject();
	queryInfo.options = stream.readInt();


	int fieldCount = stream.readInt();


	Object array[] = new Object[fieldCount];
	for (int i = 0; i < fieldCount; i++)
	{
	    array[i] = stream.readObject();
	}
	setValues(array);


	rowCache = new ObjectArrayList(500);

	while ((fieldCount = stream.readInt()) >= 0)
	{
	    array = new Object[fieldCount];
	    for (int i = 0; i < fieldCount; i++)
		array[i] = stream.readObject();

	    rowCache.add(array);
	}

	concurrency = ResultSet.CONCUR_READ_ONLY;
	fetchDirection = ResultSet.FETCH_FORWARD;
	defaultFetchSize = 0;
	rowOffset = -1;
	absoluteRow = -1;
	currentRow = -1;
	savedRow = -1;
	knownCount = rowCache.size();
    }


    protected void applyCondition(RowSetBase summary) throws SQLException
    {
	if (cursorState instanceof ScrollState)
	    ResultFactory.attachCondition(null, ((ScrollState) cursorState).plan, statements, summary);
    }


    /**
     * The window size in windowed mode, otherwise the whole cache.
     */
    private int getRowCount()
    {
	return rowOffset < 0 ? rowCache.size() : rowOffset;
    }


    /**
     * Unless known, the count comes from ResultFactory, capped at maxRows.
     */
    public int countRows(boolean preciseness) throws SQLException
    {
	if (rowOffset < 0)
	    return rowCache.size();
	else
	{
	    if (knownCount >= 0)
		return knownCount;
	    else
	    {
		int c = ResultFactory.countResultRows(statements, cursorState, preciseness);
		if (c > cursorState.maxRows)
		    c = cursorState.maxRows;
		return c;
	    }
	}
    }


    /**
     * rowOffset 0 switches to windowed mode even when state is null; the fetch size is capped at
     * maxRows.
     */
    protected void setCursor(CursorState state) throws SQLException
    {
	if (state != null)
	{
	    cursorState = state;
	    defaultFetchSize = state.fetchSize;
	    if (defaultFetchSize > state.maxRows)
		defaultFetchSize = state.maxRows;
	}

	currentRow = -1;
	savedRow = -1;
	rowOffset = 0;
    }


    protected void prepareCursor() throws SQLException
    {
	if (cursorState != null)
	    if (cursorState instanceof ScrollState)
	    {
		final ScrollState scrollState = (ScrollState) cursorState;

		if (scrollState.subplans != null)
		    for (int i = 0; i < scrollState.subplans.length; i++)
			scrollState.subplans[i].prepare();

		scrollState.tableIndex = 0;

		ResultFactory.applyFilters(scrollState.positions, 0, scrollState.plan, statements, 44, scrollState.maxRows, keepOpen, queryInfo);


		// limitSpec[1] below 100 is a percentage of the rows, otherwise limitSpec[0] is the row limit
		if (cursorState.limitSpec != null)
		{
		    if (cursorState.limitSpec[1] < 100)
		    {
			int c = ResultFactory.countResultRows(statements, cursorState, true);
			// Example: 1000 counted rows at 10 percent gives a limit of 100, applied only when it
			// lowers maxRows; the other branch sets maxRows unconditionally.
			int limit = (c * cursorState.limitSpec[1]) / 100;
			if (limit < cursorState.maxRows)
			    cursorState.maxRows = limit;
		    }
		    else
			cursorState.maxRows = cursorState.limitSpec[0];
		}

		// tableIndex was just set to 0, so this rewinds the first statement.
		ResultFactory.rewind(statements[scrollState.tableIndex], scrollState.positions[scrollState.tableIndex][scrollState.tableIndex]);
	    }
	    else
	    {
		RowState rowState = (RowState) cursorState;

		if (rowState.joinPlan != null)
		{

		    if (rowState.sorter != null)
			rowState.sorter.reset();


		    ResultFactory.bindPlan(rowState, rowState.joinPlan.source, statements, rowState.joinPlan.conditions, rowState.sorter, rowState.maxRows, keepOpen, ((AbstractConnection) owner.getConnection()).getSession(), queryInfo.options, queryInfo.tableName);
		}

		if (cursorState.limitSpec != null)
		{

		    if (cursorState.limitSpec[1] < 100)
		    {
			int c = ResultFactory.countResultRows(statements, cursorState, true);
			int limit = (c * cursorState.limitSpec[1]) / 100;
			if (limit < cursorState.maxRows)
			    cursorState.maxRows = limit;
		    }
		    else
			cursorState.maxRows = cursorState.limitSpec[0];
		}

		ResultFactory.lockStatement(rowState.handle);
	    }
    }


    // moves the cursor by the given number of rows, refilling the row cache from the tables when needed
    private synchronized boolean moveRows(int getCount) throws SQLException
    {
	checkOpen();

	// Both counters move first; each branch below either corrects them or returns.
	absoluteRow += getCount;
	currentRow += getCount;

	// In fully cached mode, leaving the cache resets the position and returns false.
	if (rowOffset < 0)
	{

	    if (absoluteRow < 0 || absoluteRow >= rowCache.size())
	    {
		if (absoluteRow < 0)
		    rewindCursor();
		else
		    moveToEnd();

		return false;
	    }
	}
	else
	{
	    if (absoluteRow < 0)
	    {
		rewindCursor();
		return false;
	    }

	    else if (currentRow < 0 || currentRow >= getRowCount())
	    {
		// translocation is the distance from the table cursor, which sits just after the window,
		// to the target. Example: a 10-row window, relative(5) from index 9 gives currentRow 14
		// and translocation 4; previous from index 0 gives -11. Once the end is reached, backward
		// moves subtract one more, so last() after moveToEnd gives -2.
		int translocation;
		if (currentRow < 0)
		{
		    if (fetchState == STATE_TWO)
			translocation = currentRow - rowOffset - 1;
		    else
			translocation = currentRow - rowOffset;
		}
		else
		    translocation = currentRow - rowOffset;


		int oldRowOffset = rowOffset;
		rowCache.clear();
		rowOffset = 0;

		int fetchSize = getFetchSize();


		// Example: maxRows 100, absoluteRow 95 and fetch size 20 give 5.
		if (fetchSize > cursorState.maxRows - absoluteRow)
		    fetchSize = cursorState.maxRows - absoluteRow;



		// A jump longer than one window in either direction fetches a single row.
		if (translocation > fetchSize || translocation + fetchSize < 0)
		    fetchSize = 1;

		if (this.cursorState instanceof ScrollState)
		{
		    ScrollState state = (ScrollState) this.cursorState;


		    if (translocation != 0)
			if (statements.length == 1 && (state.plan.conditions[0][0] == null) && (statements[0].isScrollable() || keepOpen))
			    ResultFactory.skipRows(statements[0], state.positions[0][0], translocation);
			else

			    ResultFactory.fetchRows(translocation, statements, fields, state, state.maxRows, keepOpen, queryInfo);

		    // The flag passed last is true only for the first fetch from the start, with subplans
		    // and no resume key.
		    ResultFactory.fetchRowsInto(statements, fields, rowCache, state, fetchSize, keepOpen, state.subplans != null && state.resumeKey == null && absoluteRow == 0, queryInfo);
		}
		else
		{
		    RowState state = (RowState) this.cursorState;


		    if (translocation != 0)
			ResultFactory.fetchNextRows(translocation, statements, state.scanState, state.handle, state.resumeKey, queryInfo);


		    ResultFactory.fetchPreparedRows(statements, fields, rowCache, state, fetchSize, state.sorter != null && state.resumeKey == null && absoluteRow == 0, queryInfo);

		}


		rowOffset = rowCache.size();


		// A short fetch means the end was reached. Example: absoluteRow 40 with 7 of 10 rows
		// fetched gives knownCount 47 for a single-row move.
		if (rowOffset < fetchSize)
		{
		    if (fetchState == STATE_TWO && oldRowOffset == 0 && getCount > 0)
			absoluteRow -= getCount;


		    knownCount = getCount <= 1 ? absoluteRow + rowOffset : countRows(true);


		    fetchState = STATE_TWO;
		}


		else if (fetchSize == 0)
		{

		    knownCount = absoluteRow;
		    fetchState = STATE_ONE;
		}
		else
		    fetchState = STATE_IDLE;


		// An empty fetch parks before the first row when moving backward, and at knownCount when
		// moving forward.
		if (rowOffset < 1)
		{

		    if (getCount < 0)
		    {
			currentRow = -1;
			absoluteRow = -1;
		    }
		    else
		    {
			currentRow = 0;
			absoluteRow = knownCount;
		    }


		    currentValues = null;
		    return false;
		}




		// A condition left on the single table's cursor is applied and then cleared, so it is
		// applied once.
		if (statements.length == 1 && statements[0] instanceof AbstractTableRow)
		{
		    BaseRowStore express = ((AbstractTableRow) statements[0]).getCursor();
		    if (express.getCondition() != null)
		    {
			applyCondition(express.getCondition());
			express.clearCondition();
		    }
		}


		// The new window starts at the target row.
		currentRow = 0;
	    }
	}


	currentValues = (Object[]) rowCache.get(currentRow);

	return true;
    }


    /**
     * The locator sits in the RowFlags in the row's last slot. A missing row is reported according
     * to whether the set is on the insert row, and a slot without RowFlags yields null, which
     * refreshRow skips.
     */
    private byte[] getRowBytes() throws SQLException
    {
	try
	{
	    return ((RowFlags) currentValues[currentValues.length - 1]).locator;
	}
	catch (NullPointerException e)
	{
	    if (currentRow == Integer.MIN_VALUE)
		throw SQLState.SQLException("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row."
, 139264);
	    else
		throw SQLState.SQLException("Please move the cursor to a data row first."
, 139264);
	}
	catch (ClassCastException e)
	{
	    return null;
	}
    }


    /**
     * Only positions flagged in updates are staged, and the length of updates drives the loop.
     * updateRow runs even when insertPayloads is null.
     */
    public void updateRowWith(final boolean updates[], final Object insertPayloads[]) throws SQLException
    {
	if (insertPayloads != null)
	    for (int i = 0; i < updates.length; i++)
	    {
		if (updates[i])
		    updateObject(i + 1, insertPayloads[i]);
	    }

	updateRow();
    }


    /**
     * Payload i goes to column i + 1; the cursor stays on the insert row afterward.
     */
    public void insertRowWith(final Object insertPayloads[]) throws SQLException
    {
	moveToInsertRow();

	if (insertPayloads != null)
	    for (int i = 0; i < insertPayloads.length; i++)
		updateObject(i + 1, insertPayloads[i]);

	insertRow();
    }


    /**
     * Drops references without releasing them; rowOffset -1 makes the remaining cache count as the
     * complete result.
     */
    protected void releaseResources()
    {
	statements = null;
	handles = null;
	cursorState = null;
	rowOffset = -1;
    }


    private static final long FORMAT_VERSION = 2L;
}
