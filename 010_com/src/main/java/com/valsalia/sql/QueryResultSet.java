/*
 * Implements a JDBC ResultSet over a query's rows. The rows come either from rowCache, which then
 * holds every row (fetchCount negative), or block by block through cursorPlan, which reads from
 * the query's tables (fetchCount zero or more). Navigation ends in moveCursor, resetCursor or
 * moveToEnd, which keep the absolute index rowIndex and the block index rowIndex2 in step and
 * fetch a new block when the target leaves the cache. When the statement asks for an updatable set
 * and the query has a single AbstractCursor table, updateObject stages values that updateRow and
 * insertRow apply through that table, and deleteRow removes rows through it. Each row's key sits
 * in a FlaggedValue in the row's last cell. Serialization writes out every row, so readObject
 * rebuilds a read-only, fully cached copy.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.WeakRefList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Most members assume one of two modes chosen by setCursorPlan: full cache (fetchCount < 0) or
 * block cursor (fetchCount >= 0); rowIndex counts rows of the whole result while rowIndex2 indexes
 * rowCache.
 */
final public class QueryResultSet extends BaseResultSet {
	// meta infos
	private transient Column[] updateColumns = null;
	/**
	 * Positions in rowValues of the columns that updates may write; set only when some columns are
	 * excluded.
	 */
	private transient int[] updateIndexes = null;
	/**
	 * Reused buffer that mapUpdateValues fills, so each call overwrites the previous result.
	 */
	private transient Object[] updateValues = null;
	/**
	 * True once updateObject has staged a value; updateRow and clearPendingUpdates reset it.
	 */
	private transient boolean updating;
	/**
	 * One flag per column, allocated only for updatable result sets; the NullPointerException
	 * handlers rely on it being null otherwise to report "not updatable".
	 */
	private transient boolean[] columnChanged = null;
	/**
	 * Staged values indexed like columns; one slot longer than the column count.
	 */
	private transient Object[] pendingValues = null;
	/**
	 * The value getConcurrency returns; stays CONCUR_READ_ONLY unless the constructor or
	 * setConcurrency changes it.
	 */
	private transient int concurrency2 = CONCUR_READ_ONLY;
	// data sources

	private transient CancelToken connection;
	/* One entry per table of the query, e.g. file1 and file2 in: select file1.id,file2.id From file1,file2 */
	private transient AbstractTable[] tables = null;
	/* Results of the subqueries used by the query. */
	protected SubqueryResult[] sources;
	/**
	 * When true, lockRows locks every selected row and insertRow locks each new key.
	 */
	private transient boolean lockRowsOnUpdate;
	/**
	 * Holds all rows in full-cache mode, or only the current block in cursor mode; it is the list
	 * passed to the constructor, so clearing it empties that list too.
	 */
	private ObjectListBase rowCache = null;
	/* Holds the table name and the page settings. */
	private StorageConfig storageConfig;
	/* When true, close() leaves the tables and subquery results to their owner. */
	protected boolean keepHandles = false;
	/* Lock owner used when the connection has none. */
	private transient Object lockMonitor;

	private static final long SERIAL_VERSION = 2L;

	// states
	/* Number of rows in the current block; negative when all rows are held in rowCache. */
	private transient int fetchCount = -1;
	/* Whether the end of the rows has been reached. */
	private transient int fetchState = 0; // 0, 1 or 2
	/* unset state */
	private final static int STATE_UNSET = 0;
	/* Set when an empty block was requested. */
	private final static int STATE_FIRST = 1;
	/* Set when the end of the rows has been reached. */
	private final static int STATE_SECOND = 2;
	/* Total row count once known, else -1. */
	private transient int knownRowCount = -1;
	/* Index of the current row within rowCache; Integer.MIN_VALUE on the insert row. */
	private transient int rowIndex2 = -1;
	/* Row index to return to when leaving the insert row. */
	private transient int savedRowIndex = -1;

	/**
	 * Either a ResultBuffer or a CachedStatement; every cursor-mode branch casts to one of the
	 * two.
	 */
	private transient RowBuffer cursorPlan = null; // where to seek data

	/**
	 * Derives columns and the name lookup from the column descriptors; called by the constructor
	 * and readObject, so both set up metadata the same way.
	 */
	private void setRowData(Object[] value) throws java.sql.SQLException {
		this.rowValues = value;
		this.columns=ColumnValue.toColumns(value,getTableName());
		columnLookup=ColumnInfo.buildLookup(columns);
	}
	//---------------------------Begin for updatable resultset----------------------------
	private Column[] getUpdateColumns() throws java.sql.SQLException {
	    // Build updateColumns if absent
	    if (updateColumns == null) {
	        // Candidate update columns and their positions are gathered together so that
	        // updateIndexes stays aligned with updateColumns.
	        var updateCols = new ObjectArrayList(rowValues.length);
	        var updateIndex=new IntList(rowValues.length);
	        for (var i = 0; i < rowValues.length; i++) {
	            // Required columns and columns with a negative ordinal are never written by an
	            // update or insert.
	            if (!columns[i].isRequired() && columns[i].getOrdinal() >= 0) {
	                updateCols.add(columns[i]);
	                updateIndex.add(i);
	            }
	        }

	        // Convert to array and store as updateColumns
	        updateColumns = new Column[updateCols.getSize()];
	        updateCols.copyInto(updateColumns);
	        // If the array is smaller than number of rowValues, init updateIndexes.
	        if (updateColumns.length < rowValues.length) {
	            updateIndexes = updateIndex.toIntArray();
	            updateValues = new Object[updateColumns.length];
	        }
	    }
		return updateColumns;
	}
	/**
	 * Picks the updatable cells out of a full row. With updateIndexes {0,2,3} it returns
	 * {v0,v2,v3} in the shared buffer. It needs getUpdateColumns to have run first; before that
	 * updateValues is null and the input comes back whole.
	 */
	private Object[] mapUpdateValues(Object[] updateValues2) {
		if (updateValues == null) {
			return updateValues2;
		}
		for (var i = 0; i < updateIndexes.length; i++) {
			this.updateValues[i] = updateValues2[updateIndexes[i]];
		}
		return updateValues;
	}
	protected void setConcurrency(int value) {
		this.concurrency2 = value;
	}
	/**
	 * Throws once close has set tables to null.
	 */
	private AbstractTable[] getTables() throws java.sql.SQLException {
		if (tables == null) {
			throw ErrorFactory.createException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
		}
		return tables;
	}
	/**
	 * Only the first table is ever written to; a plain AbstractTable makes every write fail here.
	 */
	private AbstractCursor getUpdatableTable() throws java.sql.SQLException {
		if (tables[0] instanceof AbstractCursor) {
			return (AbstractCursor) tables[0];
		} else {
			throw ErrorFactory.createException("Table " + tables[0].getName() + " is not updatable", 147456);
		}
	}
	@Override
	public String getTableName() {
		return this.storageConfig.tableName;
	}
	//---------------------------End for updatable resultset----------------------------
	protected QueryResultSet(CancelToken connection, HxttStatement stmt, AbstractTable[] tables,
			SubqueryResult[] sources, Object[] rowValues, ObjectListBase insertKeys, boolean lockRowsOnUpdate,
			StorageConfig para) throws java.sql.SQLException {
		// The given key list becomes the row cache as is.
		this.rowCache = insertKeys;
		this.lockRowsOnUpdate = lockRowsOnUpdate;
		this.storageConfig = para;
		// initialize
		this.rowIndex = -1;
		this.rowIndex2 = -1;
		this.savedRowIndex = -1;
		this.setRowData(rowValues);
		this.knownRowCount = insertKeys.getSize();
		// At this point concurrency2 still holds its default; the copy is repeated at the end once
		// the statement has been consulted.
		this.concurrency=getConcurrency();
		this.connection = connection;
		// set initial fetch direction for the resultset
		this.statement = stmt;
		this.tables = tables;
		this.sources = sources;
		// With no statement, fetch direction, type and concurrency keep their defaults, so the set
		// is read-only.
		if (stmt != null) {
			this.setFetchDirection(stmt.getFetchDirection());
			this.setResultSetType(stmt.getResultSetType());
			// The SQL statement just contains a single updatable table. Otherwise it is read only.
			if (tables != null && tables.length == 1 && tables[0] instanceof AbstractCursor) {
				this.concurrency2 = stmt.getResultSetConcurrency();
			} else {
				this.concurrency2 = CONCUR_READ_ONLY;
			}
		}
		// Staging buffers exist only for updatable sets; updateObject and clearPendingUpdates turn
		// their absence into "not updatable" errors.
		if (this.getConcurrency() == CONCUR_UPDATABLE) {
			int size = rowValues.length;
			this.columnChanged = new boolean[size];
			this.pendingValues = new Object[size + 1];
		}
		this.knownRowCount = -1;
		this.concurrency=getConcurrency();
	}
	//------------------------end of constructor-------------------------
	/**
	 * Returns an in-memory copy of a small read-only result set, or null.
	 * @return the MemoryResultSet, or null.
	 * */
	public MemoryResultSet snapshot() throws java.sql.SQLException {
		MemoryResultSet out = null;
		if (getConcurrency() == CONCUR_READ_ONLY) {
			// Counts without remembering the count, so the cursor state is not fixed by this
			// probe.
			int size = this.fetchRows(false);
			// Cut-offs: fewer than 50 rows, or fewer than 200 when the plan is a CachedStatement.
			// For example, 120 rows behind a ResultBuffer give null.
			if (size < 50 || (size < 200 && this.cursorPlan instanceof CachedStatement)) {
				out = this.buildSnapshot();
			}
		}
		return out;
	}
	/**
	 * Walks every row from the start with next and collects the row arrays into a MemoryResultSet
	 * that carries this set's columns, statement and warnings; the cursor ends after the last row.
	 */
	public MemoryResultSet buildSnapshot() throws SQLException {
		var keys = this.getColumns();
		ObjectListBase list = null;
		// Results of 10000 rows or more go into a WeakRefList instead of a plain array list.
		if (this.fetchRows(false) < 10000) {
			list = new ObjectArrayList(200);
		} else {
			list = new WeakRefList(null, storageConfig, null);
		}
		// On a TYPE_FORWARD_ONLY set that has already moved, this throws before any row is copied.
		this.beforeFirst();
		while (this.next()) {
			list.add(this.currentRow);
		}
		MemoryResultSet out = new MemoryResultSet(keys, list, this.storageConfig.tableName);
		out.setStatement(this.statement);
		if (warnings != null) {
			out.addWarning(this.warnings);
		}
		return out;
	}
	/**
	 * Releases the tables, subquery results, cursor plan and cached rows.
	 */
	@Override
	public void close() throws java.sql.SQLException {
		try {
			if (tables != null) {
				// Releases the row locks taken under the private lockMonitor on the first table
				// before the table is let go.
				if (lockMonitor != null) {
					((AbstractCursor) tables[0]).release(lockMonitor);
					lockMonitor = null;
				}
				// With keepHandles set, the tables and subquery results are only dropped, not
				// released, since another owner still holds them.
				if (!keepHandles) {
					int blockSize = 0;
					if (statement != null) {
						// The connection's delayedClose setting is passed as the block size; it
						// stays 0 when there is no statement.
						blockSize = ((HxttStatement) statement).connection.getConfig().delayedClose;
					}
					ConnectionUtil.releaseTables(tables, blockSize);
				}
				// Nulling tables makes getTables throw and marks the result set as released.
				tables = null;
			}
			if (sources != null) {
				if (!keepHandles) {
					int blockSize = 0;
					if (statement != null) {
						blockSize = ((HxttStatement) statement).connection.getConfig().delayedClose;
					}
					SubqueryResult.releaseAll(sources, blockSize);
				}
				sources = null;
			}
			if (this.cursorPlan != null) {
				this.cursorPlan.releaseBuffers();
				this.cursorPlan = null;
			}
			this.statement = null;
			this.updateColumns = null;
			this.columns = null;
			super.columnLookup=null;
		} finally {
			// Runs even when releasing a table throws, so the set is always marked closed and its
			// row data dropped.
			closed = true;
			rowValues=null;
			if(rowCache!=null) {
				rowCache.clear();
				rowCache=null; //for the GC
			}
			warnings = null;
		}
	}

	//-------------------Lock selected rows with the target------------------------
	protected void lockRows() throws java.sql.SQLException {
		// Walks every row from the start, locks or registers each row key, then rewinds, so the
		// caller's first next() reads row one again.
		if (lockRowsOnUpdate) {

			// A private lock owner is created only when the connection has none; getLockTarget
			// prefers it afterwards.
			if (this.lockMonitor == null && ((HxttStatement) this.statement).connection.lockOwner == null) {
				this.lockMonitor = new Object();
			}
			var cursor = ((AbstractCursor) tables[0]);
			this.resetCursor();
			var target = getLockTarget();
			// Under a Transaction each key is registered as a callback rather than locked
			// directly.
			if (target instanceof Transaction) {
				var trans = (Transaction) target;
				while (moveCursor(1)) {
					try {
						trans.addCallback(cursor.database, trans, getCurrentRowKey());
					} catch (java.sql.SQLException e) {
						// Closing here also releases the locks already taken under lockMonitor,
						// then the error is rethrown.
						this.close();
						throw e;
					}
				}
			} else {
				while (moveCursor(1)) {
					try {
						// A null result from lockKey means the row is held elsewhere and turns
						// into an error.
						if (cursor.lockKey(target, getCurrentRowKey()) == null) {
							throw ErrorFactory.createException("Failed to lock row " + ValueUtil.toStringValue(getCurrentRowKey()) + " because it has been locked by another process",
									721152);
						}
					} catch (java.sql.SQLException e) {
						this.close();
						throw e;
					}
				}
			}
			this.resetCursor();
		}
	}

	// --------------------------------------Updateable part---------------------------------
	@Override
	public String getCursorName() throws java.sql.SQLException {
		// Only single-table results have a cursor name; the alias is preferred over the table
		// name.
		if (tables == null || tables.length != 1) {
			throw ErrorFactory.createException("That " + "CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
		} else {
			return tables[0].getAlias() == null ? tables[0].getName() : tables[0].getAlias();
		}
	}
	/**
	 * Same lookup as getCursorName, but returns null instead of throwing.
	 */
	public String peekCursorName() {
		if (tables == null || tables.length != 1) {
			return null;
		} else {
			return tables[0].getAlias() == null ? tables[0].getName() : tables[0].getAlias();
		}
	}
	@Override
	public void insertRow() throws java.sql.SQLException {
		if (this.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw ErrorFactory.createException("Can't call ResultSet.insertRow() because it is not updatable.",
					139264);
		}
		// Integer.MIN_VALUE in rowIndex2 is the insert-row marker set by moveToInsertRow.
		if (rowIndex2 != Integer.MIN_VALUE) {
			throw ErrorFactory.createException("ResultSet.insertRow() called when not on the insert row.",
					139264);
		}
		// Writes the staged values of the updatable columns through the first table; the returned
		// value is the new row's key.
		Object key = this.getUpdatableTable().evaluate(this.getUpdateColumns(), this.mapUpdateValues(pendingValues), null);
		// The new key is locked or registered the same way lockRows treats existing rows.
		if (this.lockRowsOnUpdate) {
			var target = getLockTarget();
			if (target instanceof Transaction) {
				((Transaction) target).addCallback(((AbstractCursor) tables[0]).database, (Transaction) target,
						key);
			} else {
				((AbstractCursor) tables[0]).lockKey(target, key);
			}
		}
		// Records the new key in the cursor plan, bounded by the configured page count.
		if (this.cursorPlan != null) {
			ConnectionUtil.addInsertedKey(this.cursorPlan, key, this.storageConfig.maxPages);
		}
	}
	@Override
	public void deleteRow() throws java.sql.SQLException {
		if (this.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw ErrorFactory.createException("Can't call ResultSet.deleteRow() because it is not updatable.",
					139264);
		}
		// The filter check result is kept, but the error is raised only after the local row
		// bookkeeping is done.
		boolean ok = this.getUpdatableTable().checkFilter(getCurrentRowKey(), true);
		if (this.storageConfig.lockOnRead) {
			FlaggedValue flagValue = (FlaggedValue) currentRow[currentRow.length - 1];
			// Sets bit 1 of the flags, the bit that rowDeleted tests, and clears the others; the
			// row stays in the cache.
			flagValue.flags = 1;
		} else {
			// Removes the row from the cache, so the following rows shift down by one.
			rowCache.deleteIndex(rowIndex2);
		}
		if (this.cursorPlan != null) {
			// The plan is addressed by the absolute row index, unlike rowCache, which uses
			// rowIndex2.
			ConnectionUtil.removeRow(this.cursorPlan, rowIndex);
		}
		this.clearWarnings();
		// Shrinks the block count; in full-cache mode fetchCount is already negative, so it stays
		// negative and the mode is unchanged.
		fetchCount--;
		// A zero move reloads currentRow at the same index, which now holds the following row, or
		// moves past the end if none is left.
		this.moveCursor(0);
		// Issue error
		if (!ok) {
			throw ErrorFactory.createException(
					"Failed to delete a row because it has modified by other transactions.",
					139264);
		}
	}
	@Override
	public void refreshRow() throws java.sql.SQLException {
		if (rowIndex2 == Integer.MIN_VALUE) {
			throw ErrorFactory.createException("ResultSet.refreshRow() called when on the insert row.",
					139264);
		}
		// In full-cache mode the row is read again by its key and put back in the cache at the
		// same slot.
		if (fetchCount < 0) {
			Object key = getCurrentRowKey();
			if (key != null) {
				try {
					currentRow = (tables[0]).copyWithFlag(
							true, rowValues, key, storageConfig.maxPages, storageConfig.tableName);
				} catch (NullPointerException e) {
					throw ErrorFactory.createException("ResultSet.refreshRow() called but can't find table message.",
							139264);
				}
				rowCache.set(rowIndex2, currentRow);
			}
			// Pending edits for the row are discarded along with the old values.
			this.clearPendingUpdates();
		} else {
			// Moving back by rowIndex2+1 leaves the cached block, which forces the rows to be read
			// again from the tables; the forward move by the same amount returns to the original
			// row.
			int row = rowIndex2 + 1;
			this.moveCursor(-row);
			this.moveCursor(row);
		}
	}
	/**
	 * The private monitor wins over the connection's lock owner when both exist.
	 */
	private Object getLockTarget() throws SQLException {
		return lockMonitor == null ? ((HxttStatement) statement).connection.lockOwner : lockMonitor;
	}
	@Override
	public void updateRow() throws java.sql.SQLException {
		// Without staged values there is nothing to write.
		if (!this.updating) {
			return;
		}
		Object key = this.getCurrentRowKey();
		int modifyLockIndex = -1;
		int cnt=0;
		Column[] columns;
		Object[] values;
		try {
			for (var i = 0; i < columnChanged.length; i++) {
				if (columnChanged[i]) {
					// Changed columns that updates may not write are dropped from the write. The
					// one whose ordinal equals -16777218 has its staged value copied into
					// currentRow and later chooses between lockKey and matchesKey.
					if (this.columns[i].isRequired() || this.columns[i].getOrdinal() < 0) {
						if (this.columns[i].getOrdinal() == -16777218) {
							modifyLockIndex = i;
							this.currentRow[modifyLockIndex] = pendingValues[i];
						}
						columnChanged [i] = false;
					} else {
						// cnt counts changed columns that will be written.
						cnt++;
					}
				}
			}
			columns = this.getUpdateColumns();
			// When every updatable column changed, the staged values are merged into currentRow
			// and the whole mapped row is sent. Otherwise only the changed ones are: with 4
			// updatable columns and 2 changed, two-element arrays are built.
			if (cnt == columns.length) {
				for(var i=0;i<this.columnChanged.length;i++) {
					if(columnChanged[i]) {
						currentRow[i]=this.pendingValues[i];
						columnChanged[i]=false;this.pendingValues[i]=null;
					}
				}
				// let's just use the existing staging row values since they should match up.
				values = this.mapUpdateValues(this.currentRow);
			} else {
				// build a row of just the columns that have changed.
				columns = new Column[cnt];
				values = new Object[cnt];
				cnt=0;
				for(var i=0;i<this.columnChanged.length;i++) {
					if(columnChanged[i]) {
						columns[cnt]=this.columns[i];
						columnChanged[i]=false;values[cnt++]=this.pendingValues[i];
					}
				}
			}
		} catch (NullPointerException e) {
			throw ErrorFactory.createException("Can't call ResultSet.updateRow() because it is not updatable.",
					139264);
		}
		this.updating = false;
		if (cnt > 0) {
			var newKey = this.getUpdatableTable().processRow(key, columns, values, null, null, false);
			// A null key from processRow means the row was changed by another transaction.
			if (newKey == null) {
				throw ErrorFactory.createException(
						"Failed to update a row because it has modified by other transactions.",
						139264);
			} else if (!ObjectUtil.valuesEqual(key, newKey,false)) {
				((FlaggedValue) currentRow[currentRow.length - 1]).value = newKey;
				if (cursorPlan != null) {
					ConnectionUtil.replaceRowKey(cursorPlan, rowIndex, newKey);
				}
				key = newKey;
			}
		}
		// A true value in the lock column locks the row for the current lock target; any other
		// value goes to matchesKey.
		if (modifyLockIndex >= 0) {
			var cursor = ((AbstractCursor) tables[0]);
			if (ObjectUtil.isTrue(this.currentRow[modifyLockIndex], this.getTableName())) {
				cursor.lockKey(getLockTarget(), key);
			} else {
				cursor.matchesKey(getLockTarget(), key);
			}
		}
		// Reads the stored row back, so currentRow and the cache show what the table now holds.
		this.currentRow = (tables[0]).copyWithFlag(true, rowValues, key,storageConfig.maxPages, this.storageConfig.tableName);
		rowCache.set(rowIndex2, currentRow);
	}
	@Override
	public void cancelRowUpdates() throws java.sql.SQLException {
		if (rowIndex2 == Integer.MIN_VALUE) {
			throw ErrorFactory.createException("ResultSet.cancelRowUpdates() called when on the insert row.",
					139264);
		}
		this.clearPendingUpdates();
	}
	/**
	 * Resets only the flagged slots; the NullPointerException comes from columnChanged being null
	 * on read-only sets.
	 */
	private void clearPendingUpdates() throws java.sql.SQLException {
		if (updating) {
			this.updating = false;
			try {
				for (var i = 0; i < columnChanged.length; i++) {
					if (columnChanged[i]) {
						columnChanged[i] = false;
						pendingValues[i] = null;
					}
				}
			} catch (NullPointerException e) {
				throw ErrorFactory.createException("ResultSet is not updatable.",
						139264);
			}
		}
	}
	@Override
	public void moveToInsertRow() throws java.sql.SQLException {
		if (this.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw ErrorFactory.createException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
					139264);
		}
		// Saves the position only when not already on the insert row, so a second call keeps the
		// first saved index.
		if (rowIndex2 != Integer.MIN_VALUE) {
			this.clearWarnings();
			this.cancelRowUpdates();
			this.savedRowIndex = rowIndex2;
			this.rowIndex2 = Integer.MIN_VALUE;
		}
	}
	@Override
	public void moveToCurrentRow() throws java.sql.SQLException {
		if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			this.restoreCurrentRow();
		}
	}
	/**
	 * Leaves the insert row by restoring the saved index and reloading that row from the cache, or
	 * null if it is out of range; it always drops staged edits, so moving away from a row discards
	 * them.
	 */
	private void restoreCurrentRow() throws java.sql.SQLException {
		if (rowIndex2 == Integer.MIN_VALUE) {
			rowIndex2=savedRowIndex;//restore first
			if(rowIndex2>=0 && rowIndex2<getRowCount()) {
				this.currentRow=(Object[])rowCache.getElement(rowIndex2);
			}else {
				currentRow=null;
			}
		}
		this.clearPendingUpdates();
	}
	@Override
	public boolean isAfterLast() throws java.sql.SQLException {
		if (fetchCount < 0) {
			return this.rowIndex2 >=rowCache.getSize();
		} else if (this.rowIndex2 >= rowCache.getSize()) {
			// In cursor mode a position past the block counts as after-last only once the end has
			// been reached, since more blocks may follow.
			return this.fetchState != STATE_UNSET;
		} else {
			return false;
		}
	}
	/**
	 * In cursor mode the plan's tables or cached cursor are rewound and the block emptied;
	 * full-cache mode needs only the indices reset.
	 */
	private void resetCursor() throws java.sql.SQLException {
		if (fetchCount >= 0) {
			if (this.cursorPlan instanceof ResultBuffer) {
				var planBase = (ResultBuffer) cursorPlan;
				planBase.rowCount = 0;
				for (var i = 0; i < tables.length; i++) {
					ConnectionUtil.rewindTable(tables[i], planBase.cells[i][i]);
				}
			} else {
				ConnectionUtil.rewindCursor(((CachedStatement) cursorPlan).cursor);
			}
			rowCache.clear();
			fetchCount = 0;
		}
		fetchState = STATE_UNSET;
		rowIndex2 = -1;
		rowIndex = -1;
		currentRow = null;
	}
	private void moveToEnd() throws java.sql.SQLException {
		// The end is found in one of four ways: by a known row count, by moving a single active or
		// lockOnRead table without a saved index directly, by reading 10000 rows at a time, or row
		// by row.
		if (fetchCount >= 0) {
			if (this.cursorPlan instanceof ResultBuffer) {
				var planBase = (ResultBuffer) cursorPlan;
				planBase.rowCount = 0;
				if (this.fetchState == STATE_UNSET) {
					if (this.knownRowCount >= 0) {
						this.resetCursor();
						this.moveCursor(this.knownRowCount);
					} else if (this.tables.length == 1 && planBase.table.savedIndexes[0][0] == null
							&& (tables[0].active || this.storageConfig.lockOnRead)) {
						// direct move
						tables[0].moveAfterLast();
					} else if (planBase.table.values == null) {
						// Move 10000 rows at a time.
						while (this.moveCursor(10000));
						this.knownRowCount = -1;
					} else {
						while (this.moveCursor(1));
					}
				}
			} else {
				ConnectionUtil.moveCursorToEnd(((CachedStatement) this.cursorPlan).cursor);
			}
			rowCache.clear();
			fetchCount = 0;
		}
		// Afterwards rowIndex2 is 0 in cursor mode (the block is empty) or the cache size in
		// full-cache mode, and rowIndex is the total row count.
		fetchState = STATE_SECOND;
		rowIndex2 = this.getRowCount();
		rowIndex = this.fetchRows(true);
		currentRow = null;
	}
	@Override
	public boolean isLast() throws java.sql.SQLException {
		// At the end of an open block the next row is probed with a forward move, and the finally
		// block steps back.
		if (rowIndex2 < 0) {
			return false;
		} else if (fetchCount < 0) {
			return rowIndex2 == rowCache.getSize() - 1;
		} else if (rowIndex2 == rowCache.getSize() - 1) {
			if (this.fetchState != STATE_UNSET) {
				return true;
			} else if (fetchCount <= rowIndex2 + 1) {
				try {
					return !this.moveCursor(1);
				} finally {
					this.moveCursor(-1);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	@Override
	public void beforeFirst() throws java.sql.SQLException {
		// A set still before the first row returns at once, so a forward-only set may call this at
		// the start.
		if (rowIndex2 != -1) {
			if (resultSetType == TYPE_FORWARD_ONLY) {
				throw ErrorFactory.createException("Called "+"ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
						139264);
			}
			this.clearWarnings();
			this.restoreCurrentRow();
			this.resetCursor();
		}
	}
	@Override
	public void afterLast() throws java.sql.SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		}
		// Clear warnings
		this.clearWarnings();
		this.restoreCurrentRow();
		this.moveToEnd();
		this.currentRow = null;
	}
	@Override
	public boolean first() throws java.sql.SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.first(), but this resultset is "
					+ "TYPE_FORWARD_ONLY.", 139264);
		}
		this.resetCursor();
		return this.moveCursor(1);
	}
	@Override
	public boolean last() throws java.sql.SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.last(), but this resultset is "
					+ "TYPE_FORWARD_ONLY.", 139264);
		}
		// Goes past the end, then steps back onto the last row.
		this.moveToEnd();
		return this.moveCursor(-1);
	}
	@Override
	public boolean absolute(int row) throws java.sql.SQLException {
		// If the resultSet type is TYPE_FORWARD_ONLY, throw error.
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.absolute(int row), but this resultset is "
					+ "TYPE_FORWARD_ONLY.", 139264);
		}
		if (row == 0) {
			throw ErrorFactory.createException("Row is 0 in ResultSet.absolute(int row).", 139264);
		}
		// Clear warnings
		this.clearWarnings();
		this.restoreCurrentRow();
		// Positive rows become zero-based; negative rows count from the end, so -1 with 10 rows
		// gives 9.
		if (row > 0) {
			row--;
		} else {
			row += this.fetchRows(true);
		}
		// The upper bound is the plan's row limit in cursor mode and the cache size in full-cache
		// mode.
		if (row >= 0 && row < (fetchCount >= 0 ? cursorPlan.rowNumber : rowCache.getSize())) {
			// A target before the current row that is nearer the start than the current row is
			// reached by rewinding first. At row 10, target 3 rewinds and moves forward 3, while
			// target 8 moves back 2.
			if (row < rowIndex&&row<(rowIndex-row)) {
				this.resetCursor();
			}
			return this.moveCursor(row - rowIndex);
		} else {
			// Out-of-range targets park the cursor before the first or after the last row and
			// return false.
			if (row < 0) {
				this.resetCursor();
			} else {
				this.moveToEnd();
			}
			return false;
		}
	}
	@Override
	public boolean next() throws java.sql.SQLException {
		// Clear warnings
		this.clearWarnings();
		this.restoreCurrentRow();
		return this.moveCursor(1);
	}
	@Override
	public boolean previous() throws java.sql.SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.previous(), but this resultset is "
					+ "TYPE_FORWARD_ONLY.", 139264);
		}
		// Clear warnings
		this.clearWarnings();
		this.restoreCurrentRow();
		return this.moveCursor(-1);
	}
	@Override
	public boolean relative(int row) throws java.sql.SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.createException("Called "+"ResultSet.relative(int row), but this resultset is "
					+ "TYPE_FORWARD_ONLY.", 139264);
		}
		// Raise error if on the insert row
		if (rowIndex2 == Integer.MIN_VALUE) {
			throw ErrorFactory.createException("Called "+"ResultSet.relative(int row), but there is no current row.",
					139264);
		}
		// Clear warnings
		this.clearWarnings();
		this.restoreCurrentRow();
		return this.moveCursor(row);
	}
	@Override
	public void updateObject(int columnIndex, Object x) throws java.sql.SQLException {
		try {
			// JDBC indexes from 1; the error message adds the 1 back.
			columnIndex--;
			this.columnChanged[columnIndex] = true;
			this.pendingValues[columnIndex] = x;
			this.updating = true;
		} catch (NullPointerException e) {
			throw ErrorFactory.createException("ResultSet is not updatable.",
					139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.createException("An incorrect columnIndex:" + (++columnIndex) + ".",
					217346);
		}
	}
	@Override
	public int getConcurrency() {
		return this.concurrency2;
	}
	@Override
	public boolean rowUpdated() throws java.sql.SQLException {
		// Row state comes from bits in the FlaggedValue in the row's last cell: 1 deleted, 2
		// updated, 4 inserted.
		return hasRowFlag((byte) 2);
	}
	@Override
	public boolean rowInserted() throws java.sql.SQLException {
		return hasRowFlag((byte) 4);
	}
	@Override
	public boolean rowDeleted() throws java.sql.SQLException {
		return hasRowFlag((byte) 1);
	}
	/**
	 * A last cell that is not a FlaggedValue means the row carries no flags, so the answer is
	 * false.
	 */
	private boolean hasRowFlag(byte flag) {
		try {
			return FlaggedValue.hasFlag((FlaggedValue)currentRow[currentRow.length-1],flag);
		} catch (ClassCastException e) {
			return false;
		}
	}
	//---------------------From super interface java.io.Serializable-----------------
	private void writeObject(ObjectOutputStream o) throws java.io.IOException {
		try {
			switch (this.getType()) {
			// A scroll-sensitive type is written as scroll-insensitive, since the copy is detached
			// from the tables.
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				o.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				o.writeInt(this.getType());
				break;
			}
			o.writeObject(this.storageConfig.tableName);
			o.writeInt(this.storageConfig.maxPages);
			o.writeInt(rowValues.length);
			for(int i=0;i<rowValues.length;i++) {
				o.writeObject(rowValues[i]);
			}
			this.beforeFirst();
			while (this.next()) {
				o.writeInt(this.currentRow.length);
				for (var i = 0; i < this.currentRow.length; i++) {
					o.writeObject(this.currentRow[i]);
				}
			}
			o.writeInt(-1);
		} catch (java.sql.SQLException e) {
			throw new java.io.IOException(e.getMessage());
		}
	}
	/**
	 * Reads the layout writeObject produced into a full-cache, read-only, scroll-insensitive copy
	 * with no tables; the type read from the stream is overwritten at once.
	 */
	private void readObject(ObjectInputStream s)
			throws java.sql.SQLException, java.io.IOException, ClassNotFoundException {
		this.setResultSetType(s.readInt());
		this.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		this.storageConfig = new StorageConfig(0,null,null,null);
		this.storageConfig.tableName = (String) s.readObject();
		this.storageConfig.maxPages = s.readInt();
		int len = s.readInt();
		var cols = new Object[len];
		for (var i = 0; i < cols.length; i++) {
			cols[i] = s.readObject();
		}
		this.setRowData(cols);
		this.rowCache = new ObjectArrayList(500);
		int len2;
		// Rows are read until the -1 terminator.
		while ((len2 = s.readInt()) >= 0) {
			var cells = new Object[len2];
			for (var i = 0; i < cells.length; i++) {
				cells[i] = s.readObject();
			}
			this.rowCache.add(cells);
		}
		this.concurrency2 = ResultSet.CONCUR_READ_ONLY;
		this.fetchDirection = ResultSet.FETCH_FORWARD;
		this.setFetchSizeValue(0);
		// Negative fetchCount selects full-cache mode, so moveCursor never consults the absent
		// cursor plan.
		this.fetchCount = -1;// initialize
		this.rowIndex = -1;
		this.rowIndex2 = -1;
		this.savedRowIndex = -1;
		this.knownRowCount = this.rowCache.getSize();
		connection = new CancelToken("");
	}

	protected void applyTableLock(AbstractCursor except) throws java.sql.SQLException {
		// Only ResultBuffer plans take table locks; a CachedStatement plan does nothing here.
		if (cursorPlan instanceof ResultBuffer) {
			ConnectionUtil.lockTables(null, ((ResultBuffer) cursorPlan).table, tables, except);
		}
	}
	/**
	 * Rows in the cache: all of them in full-cache mode, the current block in cursor mode.
	 */
	private int getRowCount() {
		return fetchCount < 0 ? rowCache.getSize() : fetchCount;
	}
	/**Counts the rows of this result set.
	*@param fetchAll if true on a read-only result set, the count is remembered.*/
	@Override
	public int fetchRows(boolean fetchAll) throws java.sql.SQLException {
		// Full-cache mode knows its count; cursor mode reuses a remembered count or asks the plan,
		// capped at its row limit.
		if (fetchCount < 0) {
			return rowCache.getSize();
		} else if(knownRowCount>=0){
			return knownRowCount;
		}else{
			int count = ConnectionUtil.countRows(fetchAll, tables, rowValues, connection, cursorPlan, storageConfig);
			if (count > cursorPlan.rowNumber) {
				count = cursorPlan.rowNumber;
			}
			// The count is remembered only for sets that are not updatable.
			if(fetchAll && this.getConcurrency()!=CONCUR_UPDATABLE) {
				this.knownRowCount=count;
			}
			return count;
		}
	}
	//for the internal use.
	protected void setCursorPlan(RowBuffer value, boolean fetchAll) throws java.sql.SQLException {
		if (value != null) {
			this.cursorPlan = value;
			this.setFetchSizeValue(value.fetchSize > value.rowNumber ? value.rowNumber : value.fetchSize);
		}
		this.rowIndex2 = -1;
		this.savedRowIndex = -1;
		this.fetchCount = fetchAll ? 0 : -1;
	}
	/**
	 * Resets LOB readers or the cached value stream, opens the plan's cursors, and applies a
	 * percentage limit: with state 25 and 400 counted rows, rowNumber drops to 100 if it was
	 * larger.
	 */
	protected void applyPlan() throws java.sql.SQLException {
		if (cursorPlan != null) {
			if (cursorPlan instanceof ResultBuffer) {
				var planBase = (ResultBuffer) cursorPlan;
				if (planBase.lobs != null) {
					for (var i = 0; i < planBase.lobs.length; i++)
						planBase.lobs[i].reset();
				}
				planBase.rowCount = 0;
				ConnectionUtil.openCursors(planBase.cells, 0, planBase.table, tables, connection,
						1003, planBase.rowNumber, storageConfig);
				if (cursorPlan.state < 100) {
					int max = ConnectionUtil.countRows(true, tables, rowValues, connection, cursorPlan, storageConfig);
					var adjusted = max * cursorPlan.state / 100;
					if (adjusted < cursorPlan.rowNumber) {
						cursorPlan.rowNumber = adjusted;
					}
				}
				ConnectionUtil.rewindTable(tables[planBase.rowCount],
						planBase.cells[planBase.rowCount][planBase.rowCount]);
			} else {
				var cached = (CachedStatement) cursorPlan;
				if (cached.sourceStatement != null) {
					if (cached.valueStream != null) {
						cached.valueStream.reset();
					}
					ConnectionUtil.executeCached(cached, cached.sourceStatement.owner,
							tables, cached.sourceStatement.handle,
							cached.valueStream, connection, cached.rowNumber,
							storageConfig);
				}
				if (cursorPlan.state < 100) {
					int max = ConnectionUtil.countRows(true, tables, rowValues, connection, cursorPlan, storageConfig);
					var adjusted = max * cursorPlan.state / 100;
					if (adjusted < cursorPlan.rowNumber) {
						cursorPlan.rowNumber = adjusted;
					}
				}
				var sqlStmt = cached.cursor;
				ConnectionUtil.rewindCursor(sqlStmt);
			}
		}
	}
	/* Moves the cursor by amount rows. In cursor mode (fetchCount >= 0) a row outside the
	 * cached block clears rowCache and fetches the next block from the tables. */
	private synchronized boolean moveCursor(int amount) throws java.sql.SQLException {
		// Check I'm not closed
		checkNotClosed();
		// Both indices move together; only a new block resets rowIndex2.
		rowIndex += amount;
		rowIndex2 += amount;
		// In full-cache mode a move out of range parks the cursor before the first or after the
		// last row.
		if (fetchCount < 0) {
			if (rowIndex < 0 || rowIndex >= rowCache.getSize()) {
				if (rowIndex < 0) {
					// Moved back from first row.
					this.resetCursor();
				} else {
					// Moved past the last row.
					moveToEnd();
				}
				return false;
			}
		} else {
			if (rowIndex < 0) {
				this.resetCursor();
				return false;
			}
			// The target lies outside the cached block, so a new block must be read.
			if (rowIndex2 < 0 || rowIndex2 >= this.getRowCount()) {
				// Distance from the current block to the target row
				int delta;
				// delta is the distance from where the tables stand, just after the block, to the
				// target. With a 20-row block, stepping from 19 to 20 gives 0, and stepping back
				// to -1 gives -21. After the end is reached, a backward move adds one more step
				// back.
				if (rowIndex2 < 0) {
					if (fetchState == STATE_SECOND) {
						delta = rowIndex2 - fetchCount - 1;
					} else {
						delta = rowIndex2 - fetchCount;
					}
				} else {
					delta = rowIndex2 - fetchCount;
				}
				// Clear out the cache
				var bufferCount = fetchCount;
				rowCache.clear();
				fetchCount = 0;
				// A block is at most the fetch size and never passes the plan's row limit: a fetch
				// size of 50 with rowNumber 120 and rowIndex 100 reads 20.
				int count = this.getFetchSize();
				if (count > this.cursorPlan.rowNumber - rowIndex) {
					count = this.cursorPlan.rowNumber - rowIndex;
				}
				if(tables==null) {
					count=Integer.MAX_VALUE;
				}else if (delta>count || delta+count<0) {
					count=1;
				}
				if (rowIndex2 == 0) {
					delta += this.cursorPlan.blockSize;
				}
				// First position cursor
				if (cursorPlan instanceof ResultBuffer) {
					var planBase = (ResultBuffer) cursorPlan;
					if (delta != 0) {
						// A single active or lockOnRead table with no saved index can be skipped
						// directly; otherwise rows are skipped through the query.
						boolean onlyLength = tables.length==1 && planBase.table.savedIndexes[0][0] == null
								&& (tables[0].active || storageConfig.lockOnRead);
						if (onlyLength) {
							ConnectionUtil.skipTableRows(tables[0], planBase.cells[0][0], delta);
						} else {
							ConnectionUtil.skipResultRows(delta,tables,rowValues,connection,planBase,cursorPlan.rowNumber,storageConfig);
						}
					}
					ConnectionUtil.fetchBlock(tables, rowValues, rowCache, connection, planBase,
							count, planBase.lobs != null && cursorPlan.values == null && rowIndex == 0,
							storageConfig);
				} else {
					var cached = (CachedStatement) cursorPlan;
					if (delta != 0) {
						ConnectionUtil.skipCachedRows(delta, tables, cached.columnIndexes, cached.cursor, cursorPlan.values, storageConfig);
					}
					ConnectionUtil.fetchCachedBlock(tables, rowValues,
							rowCache, connection, cached, count,
							cached.valueStream != null && cursorPlan.values == null
							&& rowIndex == 0, storageConfig);
				}
				// The block size is what was actually read, which can be fewer than requested.
				fetchCount = rowCache.getSize();
				// Fewer rows than requested: the end has been reached.
				if (fetchCount < count) {
					// Stepping forward again past an end already reached with an empty block
					// undoes the index move.
					if (this.fetchState == STATE_SECOND && bufferCount == 0 && amount > 0) {
						rowIndex -= amount;
					}
					knownRowCount = amount <= 1 ? rowIndex + fetchCount : this.fetchRows(true);
					fetchState = STATE_SECOND;
				} else if (count == 0) {
					this.knownRowCount = rowIndex;
					fetchState = STATE_FIRST;
				} else {
					this.fetchState = STATE_UNSET;
				}
				// Check I actually got a row
				if (fetchCount < 1) {
					if (amount < 0) {
						this.rowIndex2 = -1;
						this.rowIndex = -1;
					} else {
						rowIndex2 = 0;
						this.rowIndex = knownRowCount;
					}
					// Set cached current row to null
					currentRow = null;
					return false;
				} else if (tables.length == 1 && tables[0] instanceof AbstractCursor) {
					ResultTable table=((AbstractCursor)tables[0]).getRow();
					if (table.getWarnings() != null) {
						var warning = table.getWarnings();
						if (statement != null && warning.getErrorCode() != 786694) {
							// Add it to the statement
							((HxttStatement) statement)
							.addWarning(warning);
						} else {//result warning
							addWarning(warning);
						}
						// Clear warnings from the results
						table.clearWarnings();
					}
				}
				// Set cursor to first row in cached block
				rowIndex2 = 0;
			}
		}
		// Set the cached row
		currentRow = (Object[])rowCache.getElement(rowIndex2);
		return true;
	}
	private Object getCurrentRowKey() throws SQLException {
		try {
			// The key is the value of the FlaggedValue in the row's last cell; a null row means
			// there is no current row, or the cursor is on the insert row.
			return ((FlaggedValue)currentRow[currentRow.length-1]).value;
		} catch (NullPointerException e) {
			if (this.rowIndex2 == Integer.MIN_VALUE) {
				throw ErrorFactory.createException("ResultSet.refreshRow(), ResultSet.deleteRow(), "
						+ "and ResultSet.updateRow() can't be called when "
						+ "on the insert row.", 139264);
			} else {
				throw ErrorFactory.createException("Please move the cursor to a data row first.",
						139264);
			}
		}catch(ClassCastException e) {
			// Rows without a FlaggedValue last cell have no key, so null is returned.
			return null;
		}
	}
	// ====================# Custom Functions #=================================
	/**Updates the current row.
	 *@param defaultValues values for the columns whose changed[i] is true.*/
	@Override
	public void loadRowWithNulls(boolean[] changed, Object[] defaultValues) throws java.sql.SQLException {
		// Stages defaultValues[i] for each flagged column, then writes them; with null values only
		// edits already staged are written.
		if (defaultValues != null) {
			for (var i = 0; i < changed.length; i++) {
				if (changed[i]) {
					this.updateObject(i + 1, defaultValues[i]);
				}
			}
		}
		this.updateRow();
	}
	@Override
	public void loadRow(Object[] record) throws java.sql.SQLException {
		this.moveToInsertRow();
		if (record != null) {
			// Each column is staged from record, so record needs at least as many entries as there
			// are columns; with null, whatever is staged is inserted.
			for (var i = 0; i < this.columnChanged.length; i++) {
				this.updateObject(i + 1, record[i]);
			}
		}
		this.insertRow();
	}
	protected void reset() {
		// Drops the handles without releasing them, so close leaves them alone; fetchCount -1
		// switches to full-cache mode.
		tables=null;sources=null;cursorPlan=null;
		fetchCount=-1;//close the cursor.
	}
}
