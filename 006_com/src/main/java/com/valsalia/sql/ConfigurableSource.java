package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.ScheduledTask;
import com.valsalia.sql.common.ReadOnlyResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result set of a select (ColumnKeys.executeSelect): the rows the select has collected, and,
 * while its row walk stays open, the rows it collects a chunk at a time as the cursor moves past
 * them, as the sibling release's query result reads them (005 CursorResultSet2: attachSource,
 * prefetchRows, reset, lockRows, applyUpdateTarget). A set combined with another is configured
 * read-only.
 */
class ConfigurableSource extends ReadOnlyResultSet
{
	/** Set on a paging result that keeps its tables for reading forward. */
	protected boolean forward;

	private ScheduledTask task;
	private AbstractExpression[] tables;
	private SqlNodeInfo[] children;
	private Object[] cells;
	private ObjectArrayList rows;
	private boolean locking;
	private ConnectionConfig config;
	private AbstractRowCache cursor;
	/** The row walk has more rows to give. */
	private boolean linked;
	private int concurrency = ResultSet.CONCUR_READ_ONLY;

	protected ConfigurableSource(ScheduledTask task, JdbcStatement statement, AbstractExpression[] tables,
			SqlNodeInfo[] children, Object[] cells, ObjectArrayList rows, boolean locking, ConnectionConfig config)
			throws SQLException {
		this.task = task;
		this.statement = statement;
		this.tables = tables;
		this.children = children;
		this.cells = cells;
		this.rows = rows;
		this.locking = locking;
		this.config = config;
		columns = ColumnFactory.createColumns(cells, config.charSet);
		rowValues = columns;
		columnLookup = Column.buildLookup(columns);
		rowIndex = -1;
		if (statement != null) {
			setResultSetType(statement.getResultSetType());
		}
	}

	/** The row walk the rows come from; linked when they are read from it a chunk at a time. */
	protected void setCursor(AbstractRowCache cursor, boolean linked) {
		this.cursor = cursor;
		this.linked = linked && cursor != null;
	}

	/**
	 * Sets the row walk at its first row: a walk without sort opens its first table's cursor, a
	 * sorted one kept for later is rebuilt from its binding and spec.
	 */
	protected void prepare() throws SQLException {
		if (cursor instanceof ConnectByNode) {
			ConnectByNode node = (ConnectByNode) cursor;
			node.depth = 0;
			if (tables.length != 0) {
				ColumnKeys.evaluateAll(node.cursors, 0, node.binding, tables, task, ResultSet.TYPE_FORWARD_ONLY,
						cursor.capacity, config);
				ColumnKeys.initTable(tables[0], node.cursors[0][0]);
			}
		} else if (cursor instanceof ResultCursor && ((ResultCursor) cursor).sourceRef != null) {
			ResultCursor rc = (ResultCursor) cursor;
			ColumnKeys.rebuildCursor(rc, rc.sourceRef.key, tables, rc.sourceRef.value, rc.rowCursor, task,
					cursor.capacity, config);
		}
	}

	/** All rows are collected: the walk, tables and sub-selects are let go. */
	protected void detach() {
		linked = false;
		cursor = null;
		tables = null;
		children = null;
	}

	/** A select FOR UPDATE locks each of its rows of its one table, or fails on one another holds. */
	protected void ready() throws SQLException {
		if (!locking || statement == null || tables == null || tables.length != 1 || !(tables[0] instanceof BaseResultSet)) {
			return;
		}
		BaseResultSet table = (BaseResultSet) tables[0];
		Transaction owner = ((JdbcStatement) statement).connection.sessionState;
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.get(i);
			if (row.length > cells.length && row[cells.length] instanceof RowIdentifier
					&& table.lockRegion(owner, ((RowIdentifier) row[cells.length]).rowId) == null) {
				close();
				throw ErrorFactory.create("Failed to lock a row because it has been locked by another process", 721152);
			}
		}
	}

	/** An INSERT's target marks the columns the select's conditions read from it. */
	protected void bindColumns(ParamEncoder target) throws SQLException {
		if (cursor instanceof ConnectByNode) {
			ColumnKeys.markIfReferenced(null, ((ConnectByNode) cursor).binding, tables, target);
		}
	}

	public void configure(int concurrency) throws SQLException {
		this.concurrency = concurrency;
	}

	public int getConcurrency() {
		return concurrency;
	}

	/** A snapshot of all rows, which outlives this set and its statement. */
	public CachedResultSet toCachedResultSet() throws SQLException {
		while (fetchMore()) {
		}
		ObjectArrayList copy = new ObjectArrayList(rows.size());
		copy.addAll(rows);
		return new CachedResultSet(columns, copy, null);
	}

	/** Collects the walk's next chunk of rows; false when it has none left. */
	private boolean fetchMore() throws SQLException {
		if (!linked || tables == null || rows.size() >= cursor.end) {
			return false;
		}
		ObjectArrayList chunk = new ObjectArrayList(cursor.capacity);
		if (cursor instanceof ConnectByNode) {
			ColumnKeys.collectRows(tables, cells, chunk, task, (ConnectByNode) cursor, cursor.capacity, false, config);
		} else {
			ColumnKeys.collectPlainRows(tables, cells, chunk, task, (ResultCursor) cursor, cursor.capacity, false,
					config);
		}
		// A select without tables gives its one row on each call.
		if (chunk.size() < cursor.capacity || tables.length == 0) {
			linked = false;
		}
		int n = Math.min(chunk.size(), cursor.end - rows.size());
		for (int i = 0; i < n; i++) {
			rows.add(chunk.get(i));
		}
		return n > 0;
	}

	protected synchronized boolean moveCursor(int offset) throws SQLException {
		checkNotClosed();
		rowIndex += offset;
		while (rowIndex >= rows.size() && fetchMore()) {
		}
		if (rowIndex < 0) {
			positionBeforeFirst();
			return false;
		}
		if (rowIndex >= rows.size()) {
			positionAfterLast();
			return false;
		}
		currentRow = (Object[]) rows.get(rowIndex);
		return true;
	}

	protected void positionBeforeFirst() {
		rowIndex = -1;
		currentRow = null;
	}

	protected void positionAfterLast() throws SQLException {
		while (fetchMore()) {
		}
		rowIndex = rows.size();
		currentRow = null;
	}

	public int fetchRowCount(boolean recount) throws SQLException {
		while (fetchMore()) {
		}
		return rows.size();
	}

	public String getEncoding() {
		return config.charSet;
	}

	public String getSqlText() {
		return null;
	}

	public void loadRow(boolean[] columnFlags, Object[] values) throws SQLException {
		throw ErrorFactory.create("The resultSet is read only.", 139299);
	}

	public void setRowValues(Object[] values) throws SQLException {
		throw ErrorFactory.create("The resultSet is read only.", 139299);
	}

	public void close() throws SQLException {
		closed = true;
		if (cursor != null) {
			cursor.release();
		}
		detach();
		rows = null;
		currentRow = null;
	}
}
