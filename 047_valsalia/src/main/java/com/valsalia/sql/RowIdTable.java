package com.valsalia.sql;

import com.valsalia.concurrent.DataLock;
import com.valsalia.concurrent.AbstractDatabase;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.concurrent.TransactionContext;
import com.valsalia.expression.Expression;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowBitmap;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the tables whose rows are found by row ids, bytes the table gives meaning to (AccessTable:
 * a page and a row in it), as AbstractTable is of the tables read by record number: the hooks the
 * table gives (the first and last ids, the id a number of rows from another, fetch, insert,
 * update and delete of a row, the locks a row takes, the change a transaction commits or rolls
 * back) and what the base does around them: the locks a row's writer holds, kept by id until the
 * row is unlocked, the cached query results dropped before a write and the update count after
 * it, the row listener told of each change, and the database the table is opened on (lifecycle).
 * Written from AccessTable.
 */
public abstract class RowIdTable extends AbstractRowCursor {
	/** The resource the table is opened on; the table is closed to its callers once it is. */
	protected final Lifecycle lifecycle = new Lifecycle();
	/** Told of each row written, when set. */
	protected RowListener rowListener;
	/** The locks held on rows, by row id. */
	private final HashMap rowLocks = new HashMap();

	/** The handle the table is opened through: its data's path, which keys its cached results with its name. */
	private final ResourceHandle handle;

	protected RowIdTable(String name, String path, int kind, int mode, int timeout, int options, int cacheLimit) throws SQLException {
		super(name, path, kind, mode, timeout, options, cacheLimit);
		this.handle = new ResourceHandle() {
			public String getSource() {
				return path;
			}

			public String getIdentifier() {
				return path + '/' + name;
			}
		};
	}

	/** A row-id table is set up as it is opened for a session (reopen), so there is nothing more to do once. */
	@Override
	protected void doInitialize(int mode, com.valsalia.concurrent.DatabaseInfo dbinfo) {
	}

	/** Sets where the one-time initialization stands (1 not done, 2 running, 3 done). */
	@Override
	public void setInitState(int state) {
		this.state = state;
	}

	@Override
	public ResourceHandle getHandle() {
		return handle;
	}

	/** The locks held on the table's rows, one entry each (its row id and number), as fetchAllRows lists them. */
	@Override
	public void loadRows(Vector rows) throws SQLException {
		Object[] rowIds;
		Object[] locks;
		synchronized (this.rowLocks) {
			rowIds = this.rowLocks.keySet().toArray();
			locks = this.rowLocks.values().toArray();
		}
		for (int i = 0; i < rowIds.length; i++) {
			byte[] rowId = ((ByteBuffer) rowIds[i]).array();
			rows.addElement(new LockEntry((DataLock) locks[i], this, rowId, rowNumberOf(rowId)));
		}
	}

	/**
	 * The listing of the locked rows loadRows gives: ROW NUMBER, ROW ID (its bytes in hex), STATUS
	 * and LOCK. The rows' values are read through a statement's cursor, which a listing has none of.
	 */
	@Override
	protected ResultSet buildResultSet(Vector rows, String charset) throws SQLException {
		ColumnInfo[] columns = {
				new ColumnInfo(null, 0, "ROW NUMBER", Types.INTEGER, 1, 8, 0, 0, charset),
				new ColumnInfo(null, 0, "ROW ID", Types.VARCHAR, 1, 40, 0, 0, charset),
				new ColumnInfo(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, charset),
				new ColumnInfo(null, 0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, charset) };
		ObjectArrayList list = new ObjectArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			LockEntry lock = (LockEntry) rows.elementAt(i);
			list.add(new Object[] { Integer.valueOf(lock.recordNumber),
					com.valsalia.global.ArrayUtil.toHexString(lock.key), lock.getStatus(), lock });
		}
		return new MemoryResultSet(columns, list, charset);
	}

	/**
	 * The rows a condition on one of the table's indexes selects, by their numbers (getRowPosition),
	 * cached under the condition and its value unless it is uncached: none when the index can't
	 * match the condition (matchesCursor), else those the index search finds (openScan).
	 */
	@Override
	protected CachedResult prepareRecord(QueryContext context, LobAccessor env, RecordMatcher matcher, int mode, TransactionContext transaction, String encoding) throws SQLException {
		int index = this.objectTable == null ? -1 : this.objectTable.indexOf(matcher.indexKey);
		if (index < 0)
			throw com.valsalia.global.ConversionErrors.create("Inner error on query with index expression", 393216);
		String key = RecordMatcher.toExpression(matcher, Expression.evaluate(matcher.type, matcher.operand, mode, encoding));
		CachedResult result = this.lookupRecord(key, matcher.uncached);
		if (result != null)
			return result;
		try {
			Cursor cursor = createCursor(index, matcher, mode, encoding);
			if (!matchesCursor(index, cursor, mode, encoding)) {
				result = ListResult.empty(key);
			} else {
				IndexRange range = openScan(index, matcher, cursor, key, mode, encoding);
				IntList numbers = new IntList(range.ranges.size());
				for (int i = 0; i < range.ranges.size(); i++)
					numbers.add(getRowPosition((byte[]) range.ranges.getElement(i)));
				result = new ListResult(key, numbers, range.order);
			}
			return result;
		} finally {
			if (!matcher.uncached)
				this.cacheRecord(key, result);
		}
	}

	/** The numbers of the rows of previous that the condition (a RecordMatcher) selects too. */
	@Override
	protected Object fetchValue(LobAccessor env, CachedResult previous, Expression expression, int mode, TransactionContext transaction, String encoding) throws SQLException {
		CachedResult matching = prepareRecord(null, env, (RecordMatcher) expression, mode, transaction, encoding);
		RowBitmap selected = new RowBitmap();
		for (matching.reset(); matching.next();)
			selected.set(matching.current());
		IntList rows = new IntList(previous.size());
		for (previous.reset(); previous.next();)
			if (selected.contains(previous.current()))
				rows.add(previous.current());
		return rows;
	}

	/** A statement with parameters run on the table is the statement engine's work, which is not in this release. */
	@Override
	protected int executeWithParams(int type, String sql, Object[] params) throws SQLException {
		throw new SQLFeatureNotSupportedException("A statement on table " + getName() + " needs the statement engine, which is not in this release");
	}

	/** The database a table is opened on (attach); closed when none is or the table is closed. */
	public class Lifecycle {
		private AbstractDatabase database;

		public void attach(AbstractDatabase database) {
			this.database = database;
		}

		public boolean isClosed() {
			return this.database == null || RowIdTable.this.isClosed();
		}
	}

	/** What is told of the rows a table writes: the row's number and its bytes. */
	public interface RowListener {
		void rowInserted(int rowNumber, byte[] row, int mode, String charset) throws SQLException;

		void rowUpdated(int rowNumber, byte[] oldRow, byte[] newRow, int mode, String charset) throws SQLException;

		void rowUpdated(int rowNumber, byte[] oldRow, int oldOffset, int oldLength, byte[] newRow, int newOffset, int newLength, int mode, String charset) throws SQLException;

		void rowRemoved(int rowNumber, byte[] row, int mode, String charset) throws SQLException;

		void rowDeleted(int rowNumber, byte[] row, int offset, int length, int mode, String charset) throws SQLException;
	}

	protected abstract com.valsalia.concurrent.LockManager getLockManager();

	protected abstract void reopen(int mode, com.valsalia.concurrent.SessionOptions sessionOptions) throws SQLException;

	protected abstract int getRecordsPerBlock() throws SQLException;

	public abstract int getRecordCount() throws SQLException;

	protected abstract int getReservedCount();

	protected abstract DataLock lockRecord(Object owner, byte[] rowId, boolean exclusive, int timeout) throws SQLException;

	public abstract com.valsalia.concurrent.ConcurrentFile getStorage();

	protected abstract Cursor createCursor(int index, RecordMatcher matcher, int option, String charsetName) throws SQLException;

	protected abstract boolean matchesCursor(int index, Cursor cursor, int option, String charsetName) throws SQLException;

	protected abstract IndexRange openScan(int index, RecordMatcher matcher, Cursor cursor, String condition, int limit, String charsetName) throws SQLException;

	protected abstract Object getColumnValue(Object row, LobTarget info, int mode, String charsetName) throws SQLException;

	protected abstract boolean isFirstRowId(byte[] rowId);

	protected abstract boolean isLastRowId(byte[] rowId);

	protected abstract byte[] firstRowId();

	protected abstract byte[] lastRowId();

	protected abstract byte[] getRowIdAt(StatementContext context, byte[] rowId, int offset) throws SQLException;

	protected abstract int getRowPosition(byte[] rowId) throws SQLException;

	protected abstract int fetchRecords(StatementContext context, byte[] rowId, int count, byte[][] rowIds, RowBuffer buffer, int option) throws SQLException;

	protected abstract boolean deleteRecord(StatementContext context, byte[] rowId, boolean delete, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException;

	protected abstract byte[] insertRecord(StatementContext context, int[] columnIndexes, Object[] values, GeneratedKeys generatedKeys, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException;

	public abstract void commitChange(ChangeRecord change) throws SQLException;

	public abstract void rollbackChange(ChangeRecord change, boolean applied) throws SQLException;

	protected abstract byte[] updateRecord(StatementContext context, byte[] rowId, Object columnSpec, Object[] values, Object[] expressions, int[] expressionColumns, boolean verifyFirst, com.valsalia.concurrent.SessionOptions sessionOptions, String charsetName) throws SQLException;

	protected abstract int getIndexType(int option, String indexName, Object[] keys) throws SQLException;

	public abstract void upgradeAccessMode(int mode) throws SQLException;

	/** A buffer of size rows for the table's columns. */
	public RowBuffer createRowBuffer(int size) throws SQLException {
		return new RecordBuffer(size, getRowCount());
	}

	/** The buffer a result set reads the table's rows into, a block of rows at a time. */
	public RowBuffer getRowBuffer(int bufferType) throws SQLException {
		return createRowBuffer(getRecordsPerBlock());
	}

	/** A row id names a row unless it is the mark before the first row or after the last. */
	protected boolean isRowValid(byte[] rowId) throws SQLException {
		return rowId != null && !isFirstRowId(rowId) && !isLastRowId(rowId);
	}

	/** The row's number, as a row listener is told it. */
	protected int rowNumberOf(byte[] rowId) throws SQLException {
		return getRowPosition(rowId);
	}

	/** Locks a row for a transaction and keeps the lock until unlockRow; null when none is taken. */
	protected DataLock lockRow(Transaction transaction, byte[] rowId, boolean exclusive, int timeout) throws SQLException {
		DataLock lock = lockRecord(transaction, rowId, exclusive, timeout);
		if (lock != null) {
			synchronized (this.rowLocks) {
				this.rowLocks.put(ByteBuffer.wrap(rowId.clone()), lock);
			}
		}
		return lock;
	}

	/** Whether a lock is held on the row. */
	protected boolean isRowLocked(byte[] rowId) {
		synchronized (this.rowLocks) {
			return this.rowLocks.containsKey(ByteBuffer.wrap(rowId));
		}
	}

	/** Releases a lock lockRow took, if any. */
	protected void unlockRow(byte[] rowId, DataLock lock) throws SQLException {
		if (lock == null)
			return;
		synchronized (this.rowLocks) {
			if (this.rowLocks.get(ByteBuffer.wrap(rowId)) == lock)
				this.rowLocks.remove(ByteBuffer.wrap(rowId));
		}
		DataLock.unlock(lock);
	}

	/**
	 * Releases the row's lock when the owner holds it (the row id's bytes); true also when there
	 * was none to release, false when the release fails.
	 */
	@Override
	protected boolean acceptsBytes(Object owner, byte[] rowId) {
		DataLock lock;
		synchronized (this.rowLocks) {
			lock = (DataLock) this.rowLocks.get(ByteBuffer.wrap(rowId));
			if (lock == null || lock.getOwner() != owner)
				return true;
			this.rowLocks.remove(ByteBuffer.wrap(rowId));
		}
		try {
			DataLock.unlock(lock);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/** Releases every row lock the owner holds; a failed release does not stop the others. */
	@Override
	protected void releaseValue(Object owner) {
		Object[] rowIds;
		synchronized (this.rowLocks) {
			rowIds = this.rowLocks.keySet().toArray();
		}
		for (int i = 0; i < rowIds.length; i++)
			acceptsBytes(owner, ((ByteBuffer) rowIds[i]).array());
	}

	/** A row-id table keeps nothing of the queries run over it. */
	@Override
	protected void releaseCursor(QueryContext context) {
	}

	/** Waits until no writer holds the row, taking its lock for the reader and giving it back. */
	protected void acquireReadLock(Transaction transaction, byte[] rowId, int timeout) throws SQLException {
		DataLock.unlock(lockRecord(transaction, rowId, false, timeout));
	}

	/** Before a row is written: the query results cached over the old rows are dropped. */
	protected void prepareWrite(StatementContext context) throws SQLException {
		flushCache(null);
	}

	/** After a row is written: one more update of the table. */
	protected void finishWrite(StatementContext context) {
		bumpUpdateCount(null);
	}

	/** A row was added: the query results cached without it are dropped. */
	protected void noteNewRow(byte[] rowId) throws SQLException {
		flushCache(null);
	}
}
