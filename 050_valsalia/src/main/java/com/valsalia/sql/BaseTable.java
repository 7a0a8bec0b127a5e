package com.valsalia.sql;

import com.valsalia.concurrent.SharedResource;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.SharedState;
import com.valsalia.sql.common.ColumnMetadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A table that its ResourcePool shares under its handle, as XmlTableStore keeps its tables: its
 * columns, its row count, the slots of its column names and the vectors its queries found.
 */
public abstract class BaseTable extends SharedResource {
	/** Column names to slots; RECNO() is -2 and _rowid_ -1. */
	protected SharedState fieldSlots;
	/** The vectors found for a condition, under the condition's text. */
	protected IndexResolver indexResolver;
	protected Object[] indexes;
	protected String defaultLocation;
	protected boolean rowsCached;

	/** The open mode and the last value are the subclass's own; the pool's values go up. */
	protected BaseTable(String handle, String name, int accessMode, int openMode, int timeout, int lockWait,
			int sessionInfo) throws SQLException {
		super(handle, name, accessMode, timeout, lockWait);
	}

	@Override
	protected String getResourceKind() {
		return "table";
	}

	/** What an open table's handle reports of it (BaseTable2.getState): CLOSED, IDLE with no user, else OPEN. */
	public String getState() {
		return isClosed() ? "CLOSED" : isIdle() ? "IDLE" : "OPEN";
	}

	/** The table holds nothing of its own to close; its subclasses close what they opened. */
	@Override
	public void closeResource() throws SQLException {
	}

	public String getTableName() {
		return getDisplayName();
	}

	public abstract int getColumnCount();

	protected abstract ColumnMetadata getColumnMeta(int columnIndex) throws SQLException;

	/** The number of records; fetch reads them first, timeout bounds the wait. */
	public abstract int getRowCount(boolean fetch, int timeout) throws SQLException;

	/** How the table can search the named column, as ByteSource.indexStatus answers for its sources. */
	protected abstract int resolveColumnSlot(int kind, String column, Object[] args) throws SQLException;

	/** The vector found before for the condition's text; none for a condition that isn't kept. */
	protected ColumnVector getCachedVector(String key, boolean notKept) {
		return notKept || indexResolver == null ? null : (ColumnVector) indexResolver.get(key);
	}

	protected void cacheVector(String key, ColumnVector found) {
		if (indexResolver != null)
			indexResolver.put(key, found);
	}

	/** The file the table is read from, which with the table name keys a connection's open handles. */
	public abstract com.valsalia.concurrent.DatabaseFile getLockManager();

	/** The file session a table of records opens (LockingTable's); a table read whole has none. */
	public com.valsalia.concurrent.Session getSession() {
		return null;
	}

	/** The record numbers of the rows cursor walks whose row reads and satisfies expr. */
	public abstract Object collectRows(BufferKey holder, ColumnVector cursor, com.valsalia.expr.Expression expr,
			int limit, com.valsalia.concurrent.ExecutionContext context, String location) throws SQLException;

	/** The position of the column named field; negative (Integer.MIN_VALUE) when there is none. */
	protected abstract int columnIndex(String field);

	/**
	 * The result column bound to this table's column at tableIndex, for the reader that reads it
	 * at columnIndex under the table name dbTable; location is the table's location text.
	 */
	protected abstract com.valsalia.sql.common.ColumnDescriptor newResultSet(ResultReader reader, int columnIndex,
			com.valsalia.sql.common.TableName dbTable, int tableIndex, String location) throws SQLException;

	/**
	 * Releases the lock on the record whose number key holds, where owner holds it, as a lock
	 * table's RecordEntry does when applied; false when the release fails.
	 */
	protected abstract boolean unlockByKey(Object owner, byte[] key);

	/** Releases every record lock that owner holds. */
	protected abstract void unlockOwner(Object owner);

	/** Adds a RecordEntry to v for each record lock held on the table. */
	public abstract void collectLocks(Vector v) throws SQLException;

	/** The lock table of collectLocks' entries: record number, the record's columns, status and the entry. */
	protected abstract ResultSet buildLockTable(Vector v, String encoding) throws SQLException;

	/**
	 * Tells the table that source wrote to it, so the sources that read it under a transaction
	 * can keep the rows they saw (TableBase and LockingTable add their own); nothing here.
	 */
	protected void notifyListeners(BaseTable2 source) throws SQLException {
	}

	/** A source of the table closes: its row locks and its listener go (BaseTable2.closeHandle). */
	protected abstract void onEvent(BaseTable2 source);

	/** The index of the named column for a result over the table; -1 for none. */
	protected abstract int lookupColumnIndex(AbstractResultSet result, String field) throws SQLException;

	/** The column a result over the table reads at columnIndex. */
	protected abstract com.valsalia.sql.common.ColumnDescriptor openResultSet(AbstractResultSet result, int columnIndex,
			String encoding) throws SQLException;

	/**
	 * The record numbers of the rows that meet cond, read into holder's table (TableBase,
	 * LockingTable); BaseTable2.openCursor asks it for a result's key range.
	 */
	protected abstract ColumnVector openQuery(BufferKey holder, Condition cond, int flags,
			com.valsalia.concurrent.ExecutionContext context, String encoding, boolean cacheResults) throws SQLException;

	/**
	 * The rows that meet every condition conditions[which[i]] together
	 * (AbstractResultSet.getValueSetFromArrays): each one's rows, as openQuery finds them, joined.
	 */
	protected ScrollableCursor openIndexCursor(BufferKey holder, Object[] conditions, int[] which, int flags,
			com.valsalia.concurrent.ExecutionContext context, String encoding) throws SQLException {
		ScrollableCursor rows = null;
		for (int i = 0; i < which.length; i++) {
			Condition cond = (Condition) conditions[which[i]];
			ScrollableCursor next = openQuery(holder, cond, flags, context, encoding, false).sliceAt(cond.priority);
			rows = rows == null ? next : ExpressionBinder2.joinDataSets(rows, next);
		}
		return rows;
	}

	/** A result of rows counts no update (-1, as JDBC's getUpdateCount). */
	protected int getUpdateCount() throws SQLException {
		return -1;
	}

	/** The row holders a result takes go back in BaseTable2.initStatement; nothing is kept here for a value. */
	protected void releaseValue(Object value) {
	}

	/** Each result keeps its own position in its row holder; the table keeps none. */
	protected void setStatus(int status) throws SQLException {
	}

	/*
	 * The table as a pending query of its connection (StatementHolder, as the connection groups
	 * its open tables): its name, its rows' locks as its result, its text the query of all its
	 * rows; it holds no lock of its own and takes no parameters.
	 */
	public String getName() {
		return getTableName();
	}

	public com.valsalia.concurrent.Lockable getLock() {
		return null;
	}

	public String getSqlText() {
		return "SELECT * FROM " + getTableName();
	}

	public boolean isReady() {
		return !isClosed();
	}

	public ResultSet fetchResult() throws SQLException {
		Vector locks = new Vector();
		collectLocks(locks);
		return buildLockTable(locks, defaultLocation);
	}

	public void setParams(Vector params) throws SQLException {
	}
}
