package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.Column;
import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;

/**
 * A connection's hold on an open table, through which its rows are locked and unlocked.
 */
public abstract class TableHandle {

	/** The name the table was opened under, which errors on a closed table name it by. */
	protected String tableName;

	/** The table's qualified name, which may carry what the name stands for in its file (its user data). */
	protected QualifiedName qualifiedName;

	/** The cursor's type: 0 writes each change at once, 2, 4 and 8 buffer changes until commit. */
	protected int type;

	/** The database name the cursor's row writes hand to its table, last of their arguments. */
	protected String context;

	/** The changes written through this cursor, which follow the table's change count while it alone writes. */
	protected int changeCount;

	/** The settings of the connection that opened the table. */
	protected ConnectionSettings settings;

	/** The connection's transaction context the cursor's changes are kept in until they are committed. */
	protected LockManager filter;

	/** The table the cursor reads and changes. */
	private AbstractTable table;

	protected TableHandle(LockManager filter, String name, QualifiedName qualifiedName, int type, ConnectionSettings settings) {
		this.filter = filter;
		this.tableName = name;
		this.qualifiedName = qualifiedName;
		this.type = type;
		this.settings = settings;
	}

	/** The connection the handle's statement runs on: its transaction context's. */
	public BaseConnection getDatabase() {
		return filter.database;
	}

	public LockManager getFilter() {
		return filter;
	}

	protected AbstractTable getTable() throws SQLException {
		return table;
	}

	/** Opens the cursor on its table; a view of pending rows registers itself there as an open cursor. */
	public void setTable(AbstractTable table) {
		this.table = table;
	}

	/** The table's evaluator, told of the rows the cursor inserts, replaces and deletes. */
	public Evaluator getEvaluator() {
		return table.getEvaluator();
	}

	/** Forgets the cached rows when the table was changed through another cursor since they were read. */
	protected void prepareCache() {
		if (changeCount != table.getChangeCount()) {
			clearCache();
			changeCount = table.getChangeCount();
		}
	}

	/** The rows the plan's conditions select, the first run on the table and each next narrowing them. */
	protected AbstractCursor fetchSelected(ColumnSet columns, Object[] conditions, int[] order) throws SQLException {
		return getTable().executeQueryPlan(this, columns, conditions, order, settings, context);
	}

	/** The rows one condition selects. */
	protected ResultRows openRows(ColumnSet columns, FilterCondition condition) throws SQLException {
		return getTable().executeQuery(this, columns, condition, settings, context);
	}

	/** The rows of the table as the cursor sees them; exact counts the rows past the last one known. */
	public long getRowCount(boolean exact) throws SQLException {
		return getTable().getRowCount(exact, settings.lockTimeout);
	}

	/** The table's column of the name as the cursor sees it; null where it has none. */
	protected Column findColumn(CompoundName name) throws SQLException {
		return getTable().getColumnByName(this, name);
	}

	/** The table's column at the place. */
	protected Column getColumn(int index) throws SQLException {
		return getTable().getColumnByIndex(this, index);
	}

	/** Resolves the table's index of the name, built from the arguments where it is missing. */
	protected int executeUpdate(int type, String name, Object[] args) throws SQLException {
		return getTable().executeSqlUpdate(type, name, args);
	}

	/** Empties the buffers a cursor keeps of its pending rows; the table's cursor keeps none. */
	public void reset() {
	}

	public void close() {
	}

	public String getTableName() {
		return tableName;
	}

	public QualifiedName getQualifiedName() {
		return qualifiedName;
	}

	/** The catalog the table's name is qualified with; null where it has none. */
	public String getCatalog() {
		return qualifiedName == null ? null : qualifiedName.getCatalog();
	}

	public int getType() {
		return type;
	}

	/** The rows a cursor keeps in its row cache; past them it drops the cache whole. */
	protected int getMaxCacheSize() {
		return 2000;
	}

	/** Counts a change written through this cursor, as the table counts it. */
	public void markChanged() {
		changeCount++;
	}

	public String getDatabaseName() {
		return context;
	}

	public void setDatabaseName(String databaseName) {
		this.context = databaseName;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Where the index holds no row for a key, or the row it holds is buffered and no longer holds the key: the
	 * pending row of this handle that holds the key, 0 where none does (a plain handle keeps no pending rows).
	 */
	protected RowWriter getWriter(CachedTable index, ConnectionSettings settings) {
		return (key, keySettings, encoding) -> 0L;
	}

	/** Locks the row of the key and row id; null where the row can't be locked (another process holds it). */
	protected abstract CloseableHandle acquireLock(Object key, Object rowId) throws SQLException;

	/** Changes the row of the key; its key after the change, null where it has none. */
	protected abstract Object updateRow(Object key, Object columns, Object[] values, Object[] oldValues, int[] changed,
			boolean generatedKeys) throws SQLException;

	/** Deletes the current row of the buffer; whether it was deleted. */
	protected abstract boolean deleteRow(ColumnSet row, boolean record) throws SQLException;

	/** Deletes the row of the key; whether it was deleted. */
	protected abstract boolean deleteByKey(Object key, boolean record) throws SQLException;

	/** Gives the buffer's rows back to the table. */
	protected abstract void releaseRow(ColumnSet row);

	/** Forgets the rows it has read. */
	protected abstract void clearCache();

	/** Releases the lock the key's holder took on the row of the lock id; false where closing it failed. */
	public abstract boolean unlock(Object key, Object lockId) throws SQLException;
}
