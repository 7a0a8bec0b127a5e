package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.FunctionCall;
import com.valsalia.expression.ListExpr;
import com.valsalia.expression.ParamSet;
import com.valsalia.expression.Predicate;
import com.valsalia.expression.UnaryExpr;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The statements' and drivers' shared static steps, written from their callers; only the members
 * they call are here so far.
 */
public class StatementSupport {
	/**
	 * The settings a driver opens its connection with: the database path of the URL (the part
	 * after the prefix and any //host:port/), read with the connection's properties, and the
	 * driver's type. The drivers call it for a URL they accept.
	 */
	public static FileOptions createConnectionConfig(int driverType, String url, Properties prop) throws SQLException {
		ConnectionInfo info = HxttDriver.parseConnectionInfo(url);
		if (info == null)
			throw SQLState.SQLException("Invalid URL: " + url, 0);
		FileOptions config = new FileOptions(0, info.database, prop, null);
		config.type = driverType;
		return config;
	}

	/**
	 * Closes a cursor at the level given (-1 on a failed open or a final release), as a cursor's
	 * own finalize does; a close error is dropped, so the error that led here stays the one shown.
	 */
	public static void closeCursor(AbstractTable3 cursor, int mode) {
		if (cursor != null) {
			try {
				cursor.closeCursor(mode);
			} catch (SQLException e) {
			}
		}
	}

	/** Closes every cursor of a statement at the level given; one that fails doesn't stop the rest. */
	public static void closeCursorArray(AbstractTable3[] cursors, int mode) {
		if (cursors != null)
			for (int i = 0; i < cursors.length; i++)
				closeCursor(cursors[i], mode);
	}

	/**
	 * Binds the column names of an index's key and filter expressions to the table's columns, read
	 * through cursor: the text and XML index sets evaluate them against the row last put in the
	 * cursor (null when only the key's type and size are wanted); name is the index's, for the
	 * error of a column the table lacks. The owner and the index entry are not read.
	 */
	public static void bindExpressions(Database cursor, AbstractTable2 table, String name, Object owner, Object index,
			Object key, Object filter) throws SQLException {
		ColumnMeta meta = new ColumnMeta(table.getTableName());
		bindColumns(key, cursor, table, meta, name);
		bindColumns(filter, cursor, table, meta, name);
	}

	/**
	 * As bindExpressions, for a temporary index IndexLoader builds on a table or a query's result
	 * (whose columns are its own).
	 */
	public static void bindExpression(Database cursor, Object table, String name, Object loader, Object handler,
			Object key, Object filter) throws SQLException {
		ColumnMeta meta = table instanceof AbstractTable2 ? new ColumnMeta(((AbstractTable2) table).getTableName()) : null;
		bindColumns(key, cursor, table, meta, name);
		bindColumns(filter, cursor, table, meta, name);
	}

	/** Binds a column default's expression to the table's columns read through cursor, as each insert evaluates it. */
	public static void resolveDefaultExpr(Object value, Database cursor, AbstractTable2 table, ColumnMeta meta) throws SQLException {
		bindColumns(value, cursor, table, meta, table.getTableName());
	}

	/** Walks the expression kinds Evaluator.hasAggregate walks; a named wrapper with no target is a column. */
	private static void bindColumns(Object node, Database cursor, Object table, ColumnMeta meta, String name) throws SQLException {
		if (node instanceof ExprWrapper) {
			ExprWrapper w = (ExprWrapper) node;
			if (w.getTarget() == null && w.getName() != null)
				w.setTarget(findColumn(w.getName(), cursor, table, meta, name));
			else
				bindColumns(w.getTarget(), cursor, table, meta, name);
		} else if (node instanceof Predicate) {
			bindColumns(((Predicate) node).left, cursor, table, meta, name);
			bindColumns(((Predicate) node).right, cursor, table, meta, name);
		} else if (node instanceof FunctionCall) {
			bindColumns(((FunctionCall) node).args(), cursor, table, meta, name);
		} else if (node instanceof UnaryExpr) {
			bindColumns(((UnaryExpr) node).operand, cursor, table, meta, name);
		} else if (node instanceof ListExpr) {
			bindColumns(((ListExpr) node).operands, cursor, table, meta, name);
		} else if (node instanceof Object[]) {
			Object[] nodes = (Object[]) node;
			for (int i = 0; i < nodes.length; i++)
				bindColumns(nodes[i], cursor, table, meta, name);
		}
	}

	private static BaseRecord findColumn(String column, Database cursor, Object table, ColumnMeta meta, String name) throws SQLException {
		if (table instanceof AbstractTable2) {
			AbstractTable2 t = (AbstractTable2) table;
			for (int i = 0; i < t.getRecordCount(); i++)
				if (column.equalsIgnoreCase(t.findColumn(i).getLabel()))
					return t.buildColumnFrom(cursor, i, meta, i, null);
		} else if (table instanceof AbstractTable3) {
			BaseRecord c = ((AbstractTable3) table).findColumn(column);
			if (c != null)
				return c;
		}
		throw SQLState.SQLException("Column " + column + " in the expression of " + name + " doesn't exist.", 393216);
	}

	/**
	 * The rows of two opened key columns of one table, as a chain of index conditions narrows its
	 * rows (AbstractTable2.loadChainedPage, Table.mergeRowSet, RowStore.joinStep): the rows in
	 * both, or with the OR join mode (QueryClause.TYPE_OR) the rows in either, in the first
	 * column's order and then the second's. Record numbers (BitIndex) give a BitIndex, keys a
	 * ByteArrayColumn, under the name and the first column's type.
	 */
	public static Column joinSetResults(String name, int mode, Column first, Column second) {
		java.util.Set<java.nio.ByteBuffer> seconds = new java.util.LinkedHashSet<java.nio.ByteBuffer>();
		for (second.reset(); second.advance();)
			seconds.add(java.nio.ByteBuffer.wrap(second.readBytes()));
		java.util.Set<java.nio.ByteBuffer> rows = new java.util.LinkedHashSet<java.nio.ByteBuffer>();
		for (first.reset(); first.advance();) {
			java.nio.ByteBuffer row = java.nio.ByteBuffer.wrap(first.readBytes());
			if (mode == QueryClause.TYPE_OR || seconds.contains(row))
				rows.add(row);
		}
		if (mode == QueryClause.TYPE_OR)
			rows.addAll(seconds);
		if (first instanceof BitIndex) {
			com.valsalia.global.BatchResult records = new com.valsalia.global.BatchResult(rows.size());
			for (java.nio.ByteBuffer row : rows)
				records.add(com.valsalia.global.CharUtil.bytesToInt(row.array()));
			return new BitIndex(name, records, first.sqlType);
		}
		com.valsalia.collection.ByteArrayList keys = new com.valsalia.collection.ByteArrayList(rows.size());
		for (java.nio.ByteBuffer row : rows)
			keys.add(row.array());
		return new ByteArrayColumn(name, keys, first.sqlType);
	}

	/**
	 * Maps a FROM table's name as its columns are qualified (its alias, else its table name) to
	 * its slot in the flattened FROM list, as JoinTable.exportRows lists its tables; a nameless
	 * join maps nothing.
	 */
	public static void registerAlias(com.valsalia.global.IntHashTable aliases, ColumnMeta table, int slot) {
		if (table.getDisplayName() != null)
			aliases.put(table.getDisplayName(), slot);
	}
	/**
	 * The query engine's steps that the statements, joins and result sets call: their work (plans,
	 * matching, fetching blocks of rows) is in no file of this release, so each refuses.
	 */
	private static SQLException noEngine(String step) {
		return SQLState.SQLException("The query engine's " + step + " step is not in this release.", 0);
	}

	public static ResourceHolder buildInsert(boolean released, InsertRequest request, CacheListener state, int fetchSize,
			FileOptions options) throws SQLException {
		throw noEngine("INSERT");
	}

	public static ResourceHolder buildSelect(int type, Object outer, QueryPlan plan, ExecutionState state, int fetchSize,
			boolean readOnly, FileOptions options) throws SQLException {
		throw noEngine("SELECT");
	}

	public static ResourceHolder buildUpdate(GroupedOperand request, CacheListener state, int fetchSize,
			FileOptions options) throws SQLException {
		throw noEngine("UPDATE");
	}

	public static ResourceHolder buildDelete(DeleteRequest request, CacheListener state, int fetchSize,
			FileOptions options) throws SQLException {
		throw noEngine("DELETE");
	}

	public static int buildInsertResult(boolean released, BufferedRows rows, Object[] holder, FileOptions options)
			throws SQLException {
		throw noEngine("INSERT");
	}

	public static Object buildSelectResult(boolean released, ResultHandle handle, boolean scroll, FileOptions options)
			throws SQLException {
		throw noEngine("SELECT");
	}

	public static int buildUpdateResult(boolean released, CachedRow handle, boolean writeMode, FileOptions options)
			throws SQLException {
		throw noEngine("UPDATE");
	}

	public static int buildDeleteResult(boolean released, ColumnSource handle, boolean writeMode, FileOptions options)
			throws SQLException {
		throw noEngine("DELETE");
	}

	public static int buildBatchResult(StatementContext ctx, ParamSet params, RecordSetSource batch, FileOptions options)
			throws SQLException {
		throw noEngine("batch");
	}

	public static int buildDropResult(DistinctExpr statement, StatementContext ctx, int cacheMode, String encoding)
			throws SQLException {
		throw noEngine("DROP");
	}

	public static int buildViewResult(ColumnMeta view, boolean create, StatementContext ctx) throws SQLException {
		throw noEngine("view");
	}

	public static int buildShowResult(KeyedRowSet statement, StatementContext ctx, int cacheMode, String encoding)
			throws SQLException {
		throw noEngine("SHOW");
	}

	public static QueryPlan2 buildSelectSource(int type, Object outer, QueryPlan plan, ExecutionState state,
			int fetchSize, boolean readOnly, FileOptions options) throws SQLException {
		throw noEngine("SELECT");
	}

	public static com.valsalia.sql.common.RemoteResultSet openResultSet(boolean released, QueryPlan2 source,
			boolean scroll, FileOptions options) throws SQLException {
		throw noEngine("SELECT");
	}

	public static void createView(int opCode, AbstractTable3[] cursors, int slot, Object operand, ExecutionState state,
			int viewId, int baseIndex, FileOptions options) throws SQLException {
		throw noEngine("join");
	}

	public static boolean resolveColumns(BatchResult rows, Object outer, int slot, Object value, Object[] values,
			ExecutionState state, boolean join) throws SQLException {
		throw noEngine("join");
	}

	public static JoinMatcher buildMatcher(ObjectList rows, ExecutionState state, boolean outer, int mode)
			throws SQLException {
		throw noEngine("join");
	}

	public static int countResultRows(AbstractTable3[] tables, RowBuffer3 cursor, boolean includeDeleted)
			throws SQLException {
		throw noEngine("fetch");
	}

	public static void skipRows(AbstractTable3 table, RecordCursor cursor, int skip) throws SQLException {
		throw noEngine("fetch");
	}

	public static void skipJoinRows(int skip, AbstractTable3[] tables, Object[] params, ResultBlock cursor, int size,
			boolean fromCache, FileOptions options) throws SQLException {
		throw noEngine("fetch");
	}

	public static void setFetchSize(RowBuffer3 cursor, int size) throws SQLException {
		throw noEngine("fetch");
	}

	public static void setFetchBytes(RowBuffer3 cursor, int position, byte[] key) throws SQLException {
		throw noEngine("fetch");
	}

	public static void setFetchBytes(RowBuffer3 cursor, byte[] key, int cacheMode, String charset) throws SQLException {
		throw noEngine("fetch");
	}
	public static void closeCursor(AbstractTable3 table, RecordCursor cursor) throws SQLException {
		throw noEngine("fetch");
	}

	public static void acquireLock(Object cursorInfo) throws SQLException {
		throw noEngine("fetch");
	}

	public static void releaseLock(Object cursorInfo) throws SQLException {
		throw noEngine("fetch");
	}

	public static void applyUpdate(Object outer, JoinMatcher rows, AbstractTable3[] tables, PacketStatement update)
			throws SQLException {
		throw noEngine("UPDATE");
	}

	public static void computeJoinRow(RecordCursor[][] cells, int slot, JoinMatcher rows, AbstractTable3[] tables,
			int opCode, int size, boolean fromCache, FileOptions options) throws SQLException {
		throw noEngine("join");
	}

	public static void initJoinCursor(StreamCursorData cursor, Object[][] values, AbstractTable3[] tables, int rows,
			com.valsalia.concurrent.TimedSemaphore lock, int size, boolean fromCache, FileOptions options, int cacheMode,
			String charset) throws SQLException {
		throw noEngine("join");
	}

	public static void fetchJoinRows(AbstractTable3[] tables, Object[] params, ObjectList rows, ResultBlock cursor,
			int fetchSize, boolean fromCache, boolean aggregate, FileOptions options) throws SQLException {
		throw noEngine("fetch");
	}

	public static void skipStreamRows(int skip, AbstractTable3[] tables, Object rowKeys, Object cursorInfo,
			Object condition, FileOptions options) throws SQLException {
		throw noEngine("fetch");
	}

	public static void fetchStreamRows(AbstractTable3[] tables, Object[] params, ObjectList rows,
			StreamCursorData cursor, int fetchSize, boolean locked, FileOptions options) throws SQLException {
		throw noEngine("fetch");
	}
	public static RecordCursor[] joinCursors(int joinType, AbstractTable3[] cursors, JoinMatcher matcher, int options,
			boolean noMatch, FileOptions fileOptions) throws SQLException {
		throw noEngine("join");
	}
}
