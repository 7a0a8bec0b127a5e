package com.valsalia.sql;

import com.valsalia.cache.AggregateFunction;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.FunctionCall;
import com.valsalia.cache.ParenExpr;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.cache.Table;
import com.valsalia.cache.UnaryExpr;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The statement executor's entry points: a connection's settings from its URL, the closing of the
 * tables a query opened, and the joining of two row sets of one table. Its plan building and its
 * running of parsed statements (the methods at the end) are a plain stand-in: no file of this
 * release holds them, and they are reached only by a parsed statement, while the SQL grammar
 * tables are empty; each refuses with an SQLException.
 */
public final class SqlExecutor {
	private SqlExecutor() {
	}

	/** The settings of an embedded connection: the URL's database and properties over info's. */
	public static CacheConfig openConnection(int driverType, String url, Properties info) throws SQLException {
		ConnectionConfig parsed = HxttDriver.parseConfig(driverType, url, info);
		CacheConfig cfg = new CacheConfig(driverType, parsed.serverAddress, parsed.properties, parsed.databaseName);
		cfg.rawServerAddress = parsed.rawServerAddress; // a connection is known by the URL it was asked for
		return cfg;
	}

	/** Closes every table source of a query with mode (the close delay, -1 at once); a failing close doesn't stop the others. */
	public static void closeTableSources(AbstractTable2[] sources, int mode) {
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] != null) {
				try {
					sources[i].close(mode);
				} catch (SQLException e) {
					// the table is dropped either way
				}
				sources[i] = null;
			}
		}
	}

	/**
	 * The rows both sources hold, under name: a chain of index conditions only narrows its rows,
	 * so each condition's rows intersect the rows so far. An empty side gives no rows; record
	 * number lists, bitmaps and ranges intersect with one another; key lists with key lists, and
	 * a key list joins the others as a record number list. With a range and a list, operator 0
	 * takes the list's order and mode, any other the range's.
	 */
	public static ChunkedSource joinSources(String name, int operator, ChunkedSource left, ChunkedSource right)
			throws SQLException {
		while (left instanceof DelegatingChunkedSource)
			left = ((DelegatingChunkedSource) left).delegate;
		while (right instanceof DelegatingChunkedSource)
			right = ((DelegatingChunkedSource) right).delegate;
		if (left.size() == 0 || right.size() == 0)
			return RecordNumberCursor.createEmpty(name);
		if (left instanceof RecordNumberCursor) {
			if (right instanceof RecordNumberCursor)
				return RecordNumberCursor.concat(name, (RecordNumberCursor) left, (RecordNumberCursor) right);
			if (right instanceof BitmapCursor)
				return RecordNumberCursor.concatWith(name, (RecordNumberCursor) left, (BitmapCursor) right);
			if (right instanceof RowidScope)
				return RecordNumberCursor.concatLeft(name, (RecordNumberCursor) left, (RowidScope) right);
		} else if (left instanceof ChunkedBlob) {
			if (right instanceof ChunkedBlob)
				return ChunkedBlob.concat(name, (ChunkedBlob) left, (ChunkedBlob) right);
			return joinSources(name, operator, new RecordNumberCursor((ChunkedBlob) left), right);
		} else if (left instanceof BitmapCursor) {
			if (right instanceof BitmapCursor)
				return BitmapCursor.intersect(name, (BitmapCursor) left, (BitmapCursor) right);
			if (right instanceof RecordNumberCursor)
				return RecordNumberCursor.concatWith(name, (RecordNumberCursor) right, (BitmapCursor) left);
			if (right instanceof RowidScope)
				return RowidScope.intersectWith(name, (RowidScope) right, (BitmapCursor) left);
		} else if (left instanceof RowidScope) {
			if (right instanceof RowidScope)
				return RowidScope.intersect(name, (RowidScope) left, (RowidScope) right);
			if (right instanceof BitmapCursor)
				return RowidScope.intersectWith(name, (RowidScope) left, (BitmapCursor) right);
			if (right instanceof RecordNumberCursor)
				return operator == 0 ? joinSources(name, operator, right, left)
						: RecordNumberCursor.concatRightOf(name, (RowidScope) left, (RecordNumberCursor) right);
		}
		if (right instanceof ChunkedBlob)
			return joinSources(name, operator, left, new RecordNumberCursor((ChunkedBlob) right));
		throw SQLState.SQLException("Inner Error: failed to join " + left + " and " + right + ".", 139264);
	}

	/** Rewinds a query's table source (and the index cursor it reads through) before its first row. */
	public static void lockSource(AbstractTable2 source, RowListCursor cursor) throws SQLException {
		source.open();
		if (cursor != null)
			cursor.open();
	}

	/**
	 * A row was inserted through a result: its record key is appended to the result's rows (the
	 * spilled rows of a buffered result, else the first table's cursor).
	 */
	public static void applyStringParam(RowState state, byte[] key, int flags, String encoding) throws SQLException {
		if (state instanceof RowStateBase) {
			((RowStateBase) state).cursorState.appendBytes(key, flags, encoding);
		} else {
			RowListCursor[][] cells = ((RowStateImpl) state).cellCache;
			if (cells != null && cells[0][0] != null)
				cells[0][0].appendBytes(key);
		}
	}

	/** The row at index was deleted through a result: it leaves the result's rows. */
	public static void applyMaxRows(RowState state, int index) throws SQLException {
		if (state instanceof RowStateBase) {
			((RowStateBase) state).cursorState.removeRecord(index);
		} else {
			RowListCursor[][] cells = ((RowStateImpl) state).cellCache;
			if (cells != null && cells[0][0] != null)
				cells[0][0].removeAt(index);
		}
	}

	/** The row at index was updated through a result and got a new record key. */
	public static void applyStreamChunk(RowState state, int index, byte[] key) throws SQLException {
		if (state instanceof RowStateBase) {
			((RowStateBase) state).cursorState.setRecord(index, key);
		} else {
			RowListCursor[][] cells = ((RowStateImpl) state).cellCache;
			if (cells != null && cells[0][0] != null)
				cells[0][0].setBytesAt(index, key);
		}
	}

	/**
	 * Registers a FROM item's names in a query's table name cache under its index: its alias, else
	 * its table name (the first index kept) and the name qualified by its catalog and schema.
	 */
	public static void registerTableNames(StreamValueIO cache, AbstractTable2 table, int index) {
		if (table.getColumn() != null) {
			cache.put(table.getColumn(), index);
		} else if (table.getTable() != null) {
			if (cache.indexOf(table.getTable()) < 0)
				cache.put(table.getTable(), index);
			if (table.getCatalog() != null || table.getSchema() != null) {
				if (table.getSchema() == null)
					cache.put(table.getCatalog() + "." + table.getTable(), index);
				else if (table.getCatalog() == null)
					cache.put(table.getSchema() + "." + table.getTable(), index);
				else
					cache.put(table.getCatalog() + "." + table.getSchema() + "." + table.getTable(), index);
			}
		}
	}

	/**
	 * Binds the column references of an expression to the columns of the query's tables
	 * (context.cursors; a qualifier names a table through context.cache). A name no table holds
	 * throws 213249; an aggregate outside a SELECT throws 270336.
	 */
	public static void prepareExpression(Object expression, QueryContext context) throws SQLException {
		if (expression instanceof ColumnRef) {
			ColumnRef ref = (ColumnRef) expression;
			Object wrapped = ref.getExpression();
			if (wrapped != null) {
				if (wrapped != ref.getValue())
					prepareExpression(wrapped, context);
				return;
			}
			Row column = findColumn(ref.getName(), context);
			if (column == null)
				throw SQLState.SQLException("Invalid column: " + ref, 213249);
			ref.setValue(column);
		} else if (expression instanceof AggregateFunction) {
			throw SQLState.SQLException("The aggregate function " + expression
					+ " can only be used in SELECT statement.", 270336);
		} else if (expression instanceof BinaryExpr) {
			prepareExpression(((BinaryExpr) expression).left, context);
			prepareExpression(((BinaryExpr) expression).right, context);
		} else if (expression instanceof UnaryExpr) {
			prepareExpression(((UnaryExpr) expression).operand, context);
		} else if (expression instanceof ParenExpr) {
			prepareExpression(((ParenExpr) expression).operands, context);
		} else if (expression instanceof FunctionCall) {
			prepareExpression(((FunctionCall) expression).getArgs(), context);
		} else if (expression instanceof Table) {
			prepareExpression(((Table) expression).getValues(), context);
		} else if (expression instanceof Object[]) {
			Object[] items = (Object[]) expression;
			for (int i = 0; i < items.length; i++)
				prepareExpression(items[i], context);
		}
	}

	/**
	 * A column of the query's tables: a qualified name is looked up in the table its qualifier
	 * names, else every table is tried in FROM order and the first that holds the name wins.
	 */
	private static Row findColumn(String name, QueryContext context) throws SQLException {
		AbstractTable2[] tables = context.cursors;
		int dot = name.lastIndexOf('.');
		if (dot > 0 && context.cache != null) {
			int index = context.cache.indexOf(name.substring(0, dot));
			if (index >= 0 && tables[index] != null) {
				Row column = tables[index].getColumnByName(name.substring(dot + 1));
				if (column != null)
					return column;
			}
		}
		for (int i = 0; tables != null && i < tables.length; i++) {
			Row column = tables[i] == null ? null : tables[i].getColumnByName(name);
			if (column != null)
				return column;
		}
		return null;
	}

	/**
	 * The rows a result will give: the spilled rows of a buffered result; one row for aggregates
	 * read straight from the tables; else the product of the tables' row counts (the first
	 * table's through its index cursor when it has one), an overflow kept large and positive.
	 */
	public static int countRows(AbstractTable2[] tables, RowState state, boolean refresh) throws SQLException {
		if (state instanceof RowStateBase)
			return ((RowStateBase) state).cursorState.getPosition();
		RowStateImpl rows = (RowStateImpl) state;
		if (rows.dataBlocks != null)
			return 1;
		int result = 1;
		for (int i = 0; i < tables.length; i++) {
			if (i == 0 && rows.cellCache != null && rows.cellCache[0][0] != null)
				result *= rows.cellCache[0][0].size();
			else
				result *= tables[i].fetchRows(refresh);
		}
		if (result < 0)
			result = result & 0x7fffffff | 0x10000000;
		return result;
	}

	/**
	 * Moves a single-table result without conditions by delta rows: through its index cursor
	 * (the table then reads the cursor's row), else the table itself.
	 */
	public static void advanceSource(AbstractTable2 table, RowListCursor cursor, int delta) throws SQLException {
		if (cursor != null) {
			if (cursor.seek(delta))
				table.loadFrom(cursor);
		} else {
			table.seek(delta);
		}
	}

	/** Moves a buffered result's spilled rows by delta. */
	public static void fetchRows(int delta, AbstractTable2[] tables, int[] columnOffsets, RecordSpillBuffer rows,
			Object[] fields, int flags, String encoding) throws SQLException {
		rows.seek(delta);
	}

	private static SQLException notInRelease(String what) {
		return new SQLException("The statement executor can't " + what + ": it is not in this driver release");
	}

	public static ColumnDataBuffer buildInsertPlan(boolean closed, ObjectRequest insert, QueryContext context,
			int fetchSize, int mode, String encoding) throws SQLException {
		throw notInRelease("plan an INSERT");
	}

	public static PlanNode buildSelectPlan(int kind, Object outer, BetweenNode select, ResultBuffer request,
			int fetchSize, boolean readOnly, int mode, String encoding) throws SQLException {
		throw notInRelease("plan a SELECT");
	}

	public static RowCache buildDeletePlan(TypedStatementBase delete, QueryContext context, int fetchSize,
			int mode, String encoding) throws SQLException {
		throw notInRelease("plan a DELETE");
	}

	public static CursorBuffer buildUpdatePlan(DataRequest update, QueryContext context, int fetchSize,
			int mode, String encoding) throws SQLException {
		throw notInRelease("plan an UPDATE");
	}

	public static int executeInsert(boolean closed, ColumnDataBuffer plan, int rowLimit, String encoding,
			Object[] generatedKeys) throws SQLException {
		throw notInRelease("run an INSERT");
	}

	public static RowReader executeSelect(boolean closed, PlanNode plan, boolean scrollable, int rowLimit,
			String encoding) throws SQLException {
		throw notInRelease("run a SELECT");
	}

	public static int executeDelete(boolean closed, RowCache plan, boolean reserved, int rowLimit,
			String encoding) throws SQLException {
		throw notInRelease("run a DELETE");
	}

	public static int executeUpdate(boolean closed, CursorBuffer plan, boolean reserved, int rowLimit,
			String encoding) throws SQLException {
		throw notInRelease("run an UPDATE");
	}

	public static int executeCreateTableAs(SqlStatement statement, com.valsalia.cache.Query query,
			RowSetBase create, int rowLimit, String encoding) throws SQLException {
		throw notInRelease("run CREATE TABLE AS");
	}

	public static int executeStatement(com.valsalia.sql.common.TableInfo table, boolean on, SqlStatement statement)
			throws SQLException {
		throw notInRelease("run a table statement");
	}

	public static void addRowFilter(ConditionMatcher schema, AbstractTable2[] tables, RowEncoder encoder)
			throws SQLException {
		throw notInRelease("filter a joined result");
	}

	public static void prepareCells(RowListCursor[][] cells, int count, ConditionMatcher schema,
			AbstractTable2[] tables, int rowIndex, boolean fetchAll, int flags, String encoding) throws SQLException {
		throw notInRelease("read a joined result");
	}

	public static int advanceCells(int delta, int count, AbstractTable2[] tables, ConditionMatcher schema,
			RowListCursor[][] cells, Object[] row, int rowIndex, boolean fetchAll, int flags, String encoding)
			throws SQLException {
		throw notInRelease("read a joined result");
	}

	public static void fillJoinRows(AbstractTable2[] tables, Object[] row, com.valsalia.global.ObjectArrayList rows,
			RowStateImpl state, int count, boolean fetchAll, boolean first, int flags, String encoding)
			throws SQLException {
		throw notInRelease("read a joined result");
	}

	public static void fillGroupRows(AbstractTable2[] tables, Object[] row, com.valsalia.global.ObjectArrayList rows,
			RowStateBase state, int count, boolean first, int flags, String encoding) throws SQLException {
		throw notInRelease("read a grouped result");
	}

	public static void prepareResult(RowStateBase state, ConditionMatcher schema, AbstractTable2[] tables,
			SlotTable bounds, com.valsalia.cache.Plan plan, int rowIndex, boolean fetchAll, CacheConfig config,
			int flags, String encoding) throws SQLException {
		throw notInRelease("group or sort a result");
	}

	public static void bindTableSource(int kind, AbstractTable2[] tables, int index, Object source,
			ResultBuffer request, int sqlState, int cacheKey, int columnLabel, String sourceTables)
			throws SQLException {
		throw notInRelease("open a joined table");
	}

	public static boolean validateExpression(com.valsalia.global.IntList refs, Object outer, int depth,
			Object expression, Object[] holder, ResultBuffer request, boolean join) throws SQLException {
		throw notInRelease("check a join condition");
	}

	public static ConditionMatcher buildJoinPlan(com.valsalia.global.ObjectArrayList conditions,
			ResultBuffer request, boolean outer, int mode) throws SQLException {
		throw notInRelease("plan a join");
	}

	public static RowListCursor[] buildJoinRows(int joinType, AbstractTable2[] tables, ConditionMatcher filter,
			int count, boolean fetchAll, int flags, String encoding) throws SQLException {
		throw notInRelease("join rows");
	}
}
