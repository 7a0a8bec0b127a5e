package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.StringUtil;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.CompositeValue;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.ScalarValue;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;
import com.dorlafen.global.WrappedValue;
import java.sql.Connection;
import java.util.Date;
import com.valsalia.country.Operators;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ObjectMap;
import com.valsalia.graph.Graph;
import java.sql.Types;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.global.Level;
import com.dorlafen.global.VisitedSet;
import com.valsalia.country.ExternalSorter;
import com.valsalia.country.RowWriter;
import com.valsalia.sql.ByteCursor;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.NameNode;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.QueryMode;
import com.dorlafen.sql.TypeUtil;
import com.dorlafen.global.LongList;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ListResultSet;
import com.valsalia.expr.NestedExpression;
import com.valsalia.country.ValueConverter;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ExprList;
import com.dorlafen.sql.BaseResultSet;
import java.sql.ResultSet;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.sql.ConnectionUtil;
import java.io.InputStream;
import java.sql.ResultSetMetaData;
import java.util.Properties;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.codec.TextCodec;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.Jsonable;
import com.dorlafen.global.ParameterSource;
import com.dorlafen.global.TextBuffer;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public final class CursorUtil {

	private final static int BIND_MODE_REMOTE = 2, BIND_MODE_LOCAL = 1;

	public final static int MODE_READ = 1;

	public final static int FORMAT_CODE = 2;

	private final static int SCOPE_FIRST = 1, SCOPE_SECOND = 2,
			SCOPE_THIRD = 4, MODE_EIGHT = 8, SCOPE_FIFTH = 16;

	protected final static int DEFAULT_FLAGS = 32;

	private CursorUtil() {
	}

	private final static void checkDuplicateAlias(Expression f,
			NameIndex tables) throws SQLException {
		// An alias, when present, is the only name checked. A bare table name clashes at once,
		// while a qualified one clashes only if its qualified form is also registered.
		if (f.getAlias() != null) {
			if (tables.indexOf(f.getAlias()) >= 0)
				throw ExceptionFactory.create("Alias name " + f.getAlias()
						+ " has been declared more than one time in a same statement.",
						212992);
		} else if (tables.indexOf(f.getTableName()) >= 0) {
			if (f.getSchema() == null && f.getCatalog() == null) {
				throw ExceptionFactory.create("Table name " + f.getTableName()
						+ " has been declared more than one time in a same statement.",
						212992);
			} else if (f.getCatalog() == null) {
				if (tables.indexOf(f.getSchema() + "." + f.getTableName()) >= 0) {
					throw ExceptionFactory.create(
							"Table  " + f.getSchema() + "." + f.getTableName()
									+ " has been declared more than one time in a same statement.",
							212992);
				}
			} else if (f.getSchema() == null) {
				if (tables.indexOf(f.getCatalog() + "." + f.getTableName()) >= 0) {
					throw ExceptionFactory.create(
							"Table " + f.getCatalog() + "." + f.getTableName()
									+ " has been declared more than one time in a same statement.",
							212992);
				}
			} else {
				if (tables.indexOf(f.getSchema() + "." + f.getCatalog() + "."
						+ f.getTableName()) >= 0) {
					throw ExceptionFactory.create(
							"Table " + f.getSchema() + "." + f.getCatalog()
									+ "." + f.getTableName()
									+ " has been declared more than one time in a same statement.",
							212992);
				}
			}
		}
	}

	/**
	 * Registers the alias, or else the table name and its qualified forms, of
	 * a source under its position
	 */
	protected static void registerSourceNames(NameIndex tables,
			AbstractMetadataResult query, int pos) {
		if (query.getAlias() != null) {
			tables.add(query.getAlias(), pos);
		} else if (query.getTableName() != null) {
			tables.addName(query.getTableName(), pos);
			// with a schema or catalog the table can also be referred to by
			// its qualified name
			if (query.getSchema() != null || query.getCatalog() != null) {
				// Qualified forms are built as schema.catalog.table; for example schema s, catalog
				// c and table t give "s.c.t". checkDuplicateAlias and findSourceIndex build the
				// same strings, so all three must stay in step.
				if (query.getCatalog() == null) {
					tables.add(query.getSchema() + "." + query.getTableName(),
							pos);

				} else if (query.getSchema() == null) {
					tables.add(query.getCatalog() + "." + query.getTableName(),
							pos);
				} else {
					tables.add(query.getSchema() + "." + query.getCatalog()
							+ "." + query.getTableName(), pos);
				}
			}
		}
	}

	/**
	 * Obtain a valid source for a column reference
	 * 
	 * @return index in cache, negative if no source is found
	 */
	private static int findSourceIndex(QueryState query, ResultValue column) {

		// first check if the resultValue is from the top of the view/subquery
		int index = (column.getTableAlias() != null) ? query.cache
				.indexOf(column.getTableAlias()) : (column.getSchema() == null && column
				.getCatalog() == null) ? query.cache.indexOf(column.getTableName())
				: (column.getCatalog() == null) ? query.cache.indexOf(column.getSchema() + "."
						+ column.getTableName()) : (column.getSchema() == null) ? query.cache
						.indexOf(column.getCatalog() + "." + column.getTableName()) : query.cache
						.indexOf(column.getSchema() + "." + column.getCatalog() + "."
								+ column.getTableName());

		// When no name matches directly, subqueries of JoinTable sources are searched recursively.
		// A match returns the outer position of that JoinTable, not the inner index.
		if (index < 0) {
			// then check if any of the subqueries contains the reference
			for (int i = 0; i < query.cursors.length; i++) {
				if (query.cursors[i] instanceof JoinTable) {
					JoinTable tableScan = (JoinTable) query.cursors[i];
					int innerIndex = findSourceIndex(tableScan.tables, column);
					if (innerIndex >= 0)
						return i;
				}
			}
		}
		return index;
	}

	private static AbstractMetadataResult findSourceByName(QueryState query, String name) {

		// Sources in the buffer chain, walked through ChildStatement parents, take precedence over the
		// names registered in this node's cache.
		AbstractMetadataResult source = findSourceInChain(query, name);
		if (source == null) {
			int index = query.cache.indexOf(name);
			if (index >= 0) {
				source = query.cursors[index];
			}
		}
		return source;
	}

	private static QueryCommand findSourceInChain(QueryState query, String name) {

		QueryCommand source = null;
		if (query.buffer != null) {
			source = (QueryCommand) query.buffer.get(name);
		}

		if (source == null && query instanceof ChildStatement) {
			ChildStatement nestedLoops = (ChildStatement) query;
			if (nestedLoops.parent != null) {
				source = findSourceInChain(nestedLoops.parent, name);
			}
		}

		return source;
	}

	/**
	 * Resolves one item of a FROM list into a source, stores it at the given
	 * position and registers its names in the query.
	 * 
	 * @param bindMode
	 *            passed on when a table source is created
	 * @param fetchSize
	 *            a suggested fetch size
	 */
	protected static void bindSourceItem(int bindMode, AbstractMetadataResult[] sources,
			int index, Object queryItem, QueryState query, int fetchSize,
			int scrollType, ConnectOptions orderby) throws SQLException {

		// The duplicate check must run before registerSourceNames at the end, or the item would
		// collide with its own freshly registered names.
		checkDuplicateAlias((Expression) queryItem, query.cache);

		if (queryItem instanceof QueryResultBase) {
			sources[index] = (QueryResultBase) queryItem;
		} else if (queryItem instanceof PayloadExpression) {
			PayloadExpression inline = (PayloadExpression) queryItem;
			sources[index] = query.connection.connection
					.openCursor((PayloadExpression) queryItem);
			Object underlying = inline.getPayload();
			if (underlying instanceof com.valsalia.country.Expression) {
				resolveFlags(new Object[] { underlying }, 0, query,
						DEFAULT_FLAGS);
			}
		} else if (queryItem instanceof InsertCommand) {
			sources[index] = (InsertCommand) queryItem;
		} else if (queryItem instanceof JoinTable) {
			sources[index] = (JoinTable) queryItem;
			((JoinTable) sources[index]).createTables(query, fetchSize,
					scrollType, orderby);

			JoinTable tableScan = (JoinTable) sources[index];

			if (tableScan.ownsColumns) {
				boolean pur = true;
				Object[] columns = tableScan.tables.cache.names();
				for (int i = 0; i < columns.length; i++) {
					if (query.cache.indexOf(columns[i]) >= 0) {
						pur = false;
						break;
					}
				}
				if (pur)
					tableScan.ownsColumns = false;
			}
			if (!tableScan.ownsColumns || tableScan.getTableName() == null) {
				// make the inner names known in the current frame
				Object[] columns = tableScan.tables.cache.names();
				for (int i = 0; i < columns.length; i++) {
					// Inner column names are registered under this source's position, so lookups
					// of those names resolve to this JoinTable.
					query.cache.addName(columns[i], index);
				}
			}

		} else if (queryItem instanceof AggregateStatement) {
			sources[index] = (AggregateStatement) queryItem;
		} else if (queryItem instanceof QueryCursor) {
			sources[index] = (QueryCursor) queryItem;
		} else {
			Expression tableItem = (Expression) queryItem;

			// before build up the fetch, find out if the source is a nested one
			if (tableItem.getCatalog() == null
					&& tableItem.getSchema() == null) {
				sources[index] = findSourceInChain(query,
						tableItem.getTableName());
				// The alias given in the FROM item is carried over to a nested source found by
				// name.
				if (sources[index] != null && tableItem.getAlias() != null)
					sources[index].setAlias(tableItem.getAlias());
			}

			if (sources[index] == null) {
				try {
					sources[index] = query.connection.connection.openTable(
							bindMode, tableItem, fetchSize, scrollType,
							true);
				} catch (SQLException e) {
					// Only error code 212992 triggers the fallback to a view definition; any other
					// failure to create the item propagates unchanged.
					if (e.getErrorCode() != 212992) {
						throw e;
					}
					try {
						String tableName = query.connection.connection
								.getViewDefinition((Expression) queryItem);
						if (tableName != null) {
							sources[index] = ViewFactory.createCursor(
									query.connection.connection, tableItem,
									tableName);
						} else {
							throw e;
						}
					} catch (Exception e0) {
						// Any failure of the name-based fallback, including the throw just above,
						// rethrows the original exception, so the caller sees the first error and
						// not the fallback's error.
						throw e;
					}
				}
			}
		}

		registerSourceNames(query.cache, sources[index], index);
	}

	/**
	 * Releases all given sources and clears the array.
	 */
	protected static final void releaseSources(AbstractMetadataResult[] sources, int scheme) {
		if (sources != null) {
			for (int i = 0; i < sources.length; i++) {
				releaseSource(sources[i], scheme);
				sources[i] = null;
			}
		}
	}

	public static final void releaseSource(AbstractMetadataResult source, int scheme) {
		if (source != null) {
			// A failing release is ignored, so the remaining sources in releaseSources are still
			// released and cleared.
			try {
				source.closeWithState(scheme);
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Binds a system function to the cursor, connection or value it refers
	 * to. Returns false when the cursor can not be found and
	 * skipUnresolvedSource is set.
	 */
	private static boolean resolveFunctionCall(IntList tables, IndexPlan func,
			QueryState query, boolean skipUnresolvedSource) throws SQLException {
		// This negative start value never passes the range check below. It is also what gets
		// recorded in tables when no cursor was chosen.
		int nWorkArea = -2147483545;

		switch (func.getFunctionId()) {
		case 66:
		case 74:
		case 90:
		case 91:
			// A function without arguments is treated like one with no source argument.
			Object source = (func.getArguments() == null) ? null : func.getArgument(0);
			if (source == null) {
				// then it's the default cursor, if there's only
				// 1 cursor in the current context
				if (query.cursors.length == 1) {
					nWorkArea = 0;
				}
			} else if (source instanceof Number) {
				// A numeric work area is 1-based, so argument 1 selects cursor 0.
				nWorkArea = ((Number) source).intValue() - 1;
			} else {
				nWorkArea = query.cache.indexOf(source);
			}

			if (nWorkArea >= 0 && nWorkArea < query.cursors.length) {
				AbstractMetadataResult item = query.cursors[nWorkArea];
				// A named source that points at a JoinTable is followed down through non-pure
				// subqueries to the inner item registered under that name; numeric and implicit
				// work areas keep the outer item.
				if (item instanceof JoinTable && source != null
						&& !(source instanceof Number)) {
					while (item instanceof JoinTable) {
						JoinTable tableScan = (JoinTable) item;
						if (!tableScan.ownsColumns) {
							int itemScope = tableScan.tables.cache.indexOf(source);
							item = tableScan.tables.cursors[itemScope];
						} else {
							break;
						}
					}

				}

				func.setContext(item);

				if (func.getFunctionId() == 91) {
					// After binding its context, function 91 records the same value as an
					// unresolved work area, so tables never receives its cursor position.
					nWorkArea = -2147483545;
				} else if ((func.getFunctionId() == 90)
						&& (item instanceof AbstractResultSet)) {
					((AbstractResultSet) item).getCursor().setPending(
							true);
				}
			} else {
				if (skipUnresolvedSource) {
					return false;
				} else {
					throw ExceptionFactory
							.create("Invalid nWorkArea or cTableAlias in "
									+ func + ".", 212992);
				}
			}
			break;
		case 67: {
			func.setResult(query.connection.connectionHandle.getProperty("user"));
		}
			break;
		case 107: {
			func.setResult(query.connection.connection.getCatalog());
		}
			break;
		case 149: {
			SequenceFunction access = new SequenceFunction(
					query.connection.connection, func.getFunctionId(), func
							.getArgument(0));
			func.setContext(access);
		}
			break;
		case 150: {
			try {
				SequenceFunction access = new SequenceFunction(
						query.connection.connection, func.getFunctionId(), func
								.getArgument(0));
				func.setContext(access);
			} catch (SQLException sqle) {
				// with two arguments they must be a table name and a column name
				if (func.getArguments().length == 2) {
					if (!(func.getArgument(0) instanceof String)) {
						throw ExceptionFactory.create("Invalid cTableName in "
								+ func + ".", 212992);
					}

					if (!(func.getArgument(1) instanceof String)) {
						throw ExceptionFactory
								.create("Invalid cColumnName in " + func + ".",
										212992);
					}

					func.setContext(query.connection.connection);
				} else {
					throw sqle;
				}
			}
		}
			break;
		case 186: {
			if (func.getArgument(0) instanceof String) {
				func.setContext(query.connection.connection);

			} else {
				throw ExceptionFactory.create("Invalid cTableName in " + func
						+ ".", 212992);
			}
		}
			break;

		case 238:
		case 259: {
			func.setContext(query.connection.connection);
		}
			break;
		}

		// Callers that pass null do not collect work areas; for example, resolveReferences passes
		// null.
		if (tables != null) {
			addIfAbsent(tables, nWorkArea);
		}

		return true;
	}

	/**
	 * Binds the columns of an index expression and of its condition to the
	 * table and returns the combined bind flags.
	 */
	public static int bindIndexExpressions(ResultSource alias,
			Object tableSource, String indexName, ColumnBindingBase stmt,
			Object profile, Object indexExpression, Object whereExpression,
			ConnectOptions options) throws SQLException {
		int bindFlags = 0;
		ExprList bindColumns = null;

		boolean isUpdatableStmt = true;
		if (tableSource instanceof TableStatementBase) {
			isUpdatableStmt = false;
			tableSource = ((TableStatementBase) tableSource).getTable();
		}

		if (stmt != null) {
			// Bound columns are collected only when a statement will receive them; otherwise
			// bindExpression is given null and collects nothing.
			bindColumns = new ExprList();
		}

		String tableName = (tableSource instanceof AbstractMetadataResult) ? ((AbstractMetadataResult) tableSource)
				.getTableName()
				: ((AbstractTable) tableSource).getName();
		Expression targetName = new Expression(tableName);

		// bind index columns
		try {
			bindFlags = bindExpression(bindColumns, indexExpression,
					tableSource, alias, targetName, options);
		} catch (SQLException s) {
			throw ExceptionFactory.create("Index " + indexName
					+ " should have an invalid index expression "
					+ indexExpression + " : " + s.getMessage(),
					s.getErrorCode());
		}

		if (whereExpression != null) {
			try {
				bindFlags |= bindExpression(bindColumns, whereExpression,
						tableSource, alias, targetName, options);
			} catch (SQLException s) {
				throw ExceptionFactory.create("Index " + indexName
						+ " should have an invalid index expression "
						+ indexExpression + " for " + whereExpression + " : "
						+ s.getMessage(), s.getErrorCode());
			}
		}

		// register the bound columns with the statement
		if (stmt != null) {
			for (int i = 0; i < bindColumns.size(); i++) {
				Object col = bindColumns.get(i);
				if (col instanceof Column) {
					stmt.registerColumn(tableSource,
							(Column) col, profile);
				}
			}
		}
		// A null column is registered only for an updatable target; TableStatementBase sources were
		// unwrapped and marked not updatable.
		if ((bindFlags & BIND_MODE_LOCAL) != 0 && isUpdatableStmt
				&& stmt != null) {
			stmt.registerColumn(tableSource, null, profile);
		}
		return bindFlags;
	}

	/**
	 * Binds the column references of an expression to the columns of a table
	 * source and returns the bind flags.
	 */
	public static int bindExpression(ExprList cValues, Object expr,
			Object tableSource, ResultSource alias, Expression targetName,
			ConnectOptions options) throws SQLException {
		int bindFlags = 0;
		if (expr instanceof com.valsalia.country.Expression) {
			// Delegating wrappers are skipped so the checks below see the underlying expression.
			while (expr instanceof LazyValue) {
				expr = ((LazyValue) expr).getSource();
			}
			if (expr instanceof ValueRef) {
				ValueRef ref = (ValueRef) expr;
				com.valsalia.country.Expression localRef = null;
				if (tableSource instanceof AbstractMetadataResult) {
					localRef = ((AbstractMetadataResult) tableSource)
							.getColumnByName(ref.getName());
				} else if (tableSource instanceof AbstractTable) {
					// bind to local column
					AbstractTable table = (AbstractTable) tableSource;
					Column localColumn = null;
					if (ref.getValue() instanceof WrappedColumn) {
						localColumn = ((WrappedColumn) ref.getValue()).unwrap();
					} else {
						com.dorlafen.global.ColumnRef refName;
						if (ref.getValue() instanceof ResultValue) {
							refName = new com.dorlafen.global.ColumnRef(((ResultValue) ref
									.getValue()).getColumnName());
						} else {
							refName = ref.getIdentifier();
						}
						localColumn = table.findColumn(refName);
						// A qualified reference whose first part equals the table name, ignoring
						// case, loses that part and is looked up again; for example orders.id on
						// table orders becomes id. The shortened name is written back into the
						// reference.
						if (localColumn == null && refName.getPartCount() > 1
								&& table.getName().equalsIgnoreCase(refName.getPart(0))) {
							ref.setIdentifier(refName.tail());
							localColumn = table.findColumnByName(ref.getName());
						}
					}
					if (localColumn != null) {
						localRef = table.createCursor(alias, targetName,
								table.indexOfColumn(localColumn), localColumn,
								options.encoding, options);
					}
				} else if (tableSource instanceof ColumnContainer) {
					localRef = ((ColumnContainer) tableSource).resolveColumn(ref.getName());
				}

				if (localRef == null) {
					throw ExceptionFactory.create("failed to find "
							+ ref.getName() + " !", 213249);
				}
				ref.setValue(localRef);
				if (localRef instanceof Column) {
					Column bindCol = (Column) localRef;
					if (bindCol.isRemote()) {
						bindFlags |= BIND_MODE_REMOTE;
					}
				}
				if (cValues != null)
					cValues.add(localRef);
			} else if (expr instanceof IndexPlan) {
				IndexPlan func = (IndexPlan) expr;
				if (IndexPlan.isSystemFunction(func)) {
					switch (func.getFunctionId()) {
					case 66:
					case 74:
						func.setContext(alias);
						break;
					default:
						break;
					}
					// System functions set BIND_MODE_LOCAL. bindIndexExpressions uses that flag to
					// register a null column for updatable statements.
					bindFlags |= BIND_MODE_LOCAL;
				} else {
					try {
						bindFlags |= bindExpression(cValues, func.getArguments(),
								tableSource, alias, targetName, options);
					} catch (SQLException s) {
						// For functions 222 and 224 a failure to bind the arguments is absorbed
						// instead of thrown; 222 then gets the fixed result "U".
						if (func.getFunctionId() == 222
								|| func.getFunctionId() == 224) {
							if (func.getFunctionId() == 222) {
								func.setResult("U");
							}
						} else
							throw s;
					}
				}
			} else if (expr instanceof AggregateFunction) {
				bindFlags = bindExpression(cValues,
						((AggregateFunction) expr).getValue(), tableSource,
						alias, targetName, options);
			} else if (expr instanceof SqlExpr) { // BinaryOp
				SqlExpr binary = (SqlExpr) expr;
				// Both operands are always bound, and their flags are combined.
				bindFlags = bindExpression(cValues, binary.left,
						tableSource, alias, targetName, options)
						| bindExpression(cValues, binary.right, tableSource,
								alias, targetName, options);

			} else if (expr instanceof ScalarValue) {
				ScalarValue not = (ScalarValue) expr;
				bindFlags = bindExpression(cValues, not.value, tableSource,
						alias, targetName, options);

			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				bindFlags = bindExpression(cValues, and.values, tableSource,
						alias, targetName, options);
			} else if (expr instanceof WrappedValue) {
				WrappedValue ne = (WrappedValue) expr;
				bindFlags = bindExpression(cValues, ne.unwrap(), tableSource,
						alias, targetName, options);
			}
		} else if (expr instanceof Object[]) {
			Object[] exprs = (Object[]) expr;
			// Flags of all array elements are OR-ed together.
			for (int i = 0; i < exprs.length; i++) {
				bindFlags |= bindExpression(cValues, exprs[i], tableSource,
						alias, targetName, options);
			}
		}

		return bindFlags;
	}

	/**
	 * Adjusts the column references of an expression. With checkType 1 a
	 * wrapped column takes the name of its base column, with checkType 2 a
	 * matching first qualifier is replaced or removed. Returns true if
	 * anything was changed.
	 */
	public static boolean checkCondition(Object expr, int checkType,
			Object columnName, String dialect) throws SQLException {
		boolean processed = false;
		if (expr instanceof com.valsalia.country.Expression) {
			while (expr instanceof LazyValue) {
				expr = ((LazyValue) expr).getSource();
			}
			if (expr instanceof ValueRef) {
				ValueRef ref = (ValueRef) expr;
				switch (checkType) {
				case 1: { // resolve column case
					Object refTo = ref.getValue();
					// Only references to wrapped columns are renamed, and only when the name
					// differs from the base column's name, ignoring case, in the given dialect.
					if (refTo instanceof WrappedColumn) {
						WrappedColumn icb = (WrappedColumn) refTo;
						Column info = icb.unwrap();
						if (!icb.getName().equalsIgnoreCase(
								info.getName())) {
							icb.setName(info.getName());
							processed = true;
						}
					}
				}
					break;
				case 2: { // indirect field reference case
					// columnName must be a String array of at least two elements. With {"t", "x"}
					// the reference t.a becomes x.a, and with {"t", null} it becomes a.
					String[] inDirect = ((String[]) columnName);
					// element 1 replaces the qualifier, null removes it
					if (ref.getIdentifier().getPartCount() > 1) {
						if (StringUtil.isSame(ref.getIdentifier().getPart(0),
								inDirect[0], true)) {
							if (inDirect[1] == null) {
								ref.getIdentifier().removePart(0);
							} else {
								ref.getIdentifier().setPart(0,
										inDirect[1]);
							}
							processed = true;
						}
					}
				}
					break;
				}

			} else if (expr instanceof IndexPlan) {
				IndexPlan func = (IndexPlan) expr;
				if (!IndexPlan.isSystemFunction(func))
					processed |= checkCondition(func.getArguments(), checkType,
							columnName, dialect);
			} else if (expr instanceof AggregateFunction) {
				processed = checkCondition(((AggregateFunction) expr).getValue(),
						checkType, columnName, dialect);
			} else if (expr instanceof SqlExpr) { // BinaryOp
				SqlExpr binary = (SqlExpr) expr;
				// The bitwise | evaluates both sides, so the right operand is adjusted even when
				// the left one already changed.
				processed = checkCondition(binary.left, checkType, columnName,
						dialect)
						| checkCondition(binary.right, checkType, columnName,
								dialect);

			} else if (expr instanceof ScalarValue) {
				ScalarValue not = (ScalarValue) expr;
				processed = checkCondition(not.value, checkType, columnName,
						dialect);
			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				processed = checkCondition(and.values, checkType, columnName,
						dialect);
			} else if (expr instanceof WrappedValue) {
				WrappedValue ne = (WrappedValue) expr;
				processed = checkCondition(ne.unwrap(), checkType, columnName,
						dialect);
			}
		} else if (expr instanceof Object[]) {
			Object[] exprs = (Object[]) expr;
			// The result is true if any element was changed.
			for (int i = 0; i < exprs.length; i++) {
				processed |= checkCondition(exprs[i], checkType, columnName,
						dialect);
			}
		}
		return processed;
	}

	/**
	 * Finds the column a reference points to among the cursors of a node.
	 * 
	 * @param column
	 *            columnref
	 * @param query
	 *            the node which is searched
	 */
	protected static ResultValue findValue(com.dorlafen.global.ColumnRef column,
			QueryState query) throws SQLException {
		AbstractMetadataResult source;

		ResultValue v = null;

		// search the referred cursor...
		if (column.getPartCount() > 1
				&& (source = findSourceByName(query, column.getPart(0))) != null) {
			// When the first part names a source, a JoinTable receives the full reference and
			// other sources receive it without that qualifier.
			if (source instanceof JoinTable)
				// a JoinTable resolves the full reference itself
				v = source.findColumn(column);
			else
				v = source.findColumn(column.tail());
		}

		if (v == null && query.cursors != null) {
			// query the sources one by one
			for (int i = 0; i < query.cursors.length; i++) {
				v = query.cursors[i].findColumn(column);
				if (v != null)
					break;
			}
		}
		return v;
	}

	private static boolean isFrameSource(QueryState query) {
		return ((query instanceof SubTable) || ((query instanceof ChildStatement) && ((ChildStatement) query)
				.getFrame() != null));
	}

	private static SubTable getFromTable(QueryState query) {
		if (query instanceof SubTable) {
			return (SubTable) query;
		}
		return ((ChildStatement) query).getFrame();
	}

	private final static void resolveReferences(Object expr, QueryState query)
			throws SQLException {
		if (expr instanceof com.valsalia.country.Expression) {

			if (expr instanceof com.valsalia.country.ColumnRef) {
				((com.valsalia.country.ColumnRef) expr).setSource(query.connection.buffer);
			} else if (expr instanceof ResultValue) {
				ResultValue column = (ResultValue) expr;
				// We first determine which frame contains the column
				// by checking frame-by-frame
				int nEntry = findSourceIndex(query, column);
				if (nEntry < 0) {
					// A column not found in a FROM subtable gets one more try in the enclosing
					// query. Elsewhere the cursor name is invalid.
					if (isFrameSource(query)) {
						SubTable frame = getFromTable(query);
						// a final try in the parent context
						resolveReferences(column, frame.parent);
					} else
						throw ExceptionFactory.create("Invalid cursor name: "
								+ column.getTableAlias() + ".", 212992);
				} else {
					AbstractMetadataResult source = query.cursors[nEntry];
					ResultValue resolve = source.getColumnByName(column.getColumnName());
					if (resolve != null) {
						column.assign(resolve);
					} else {
						throw ExceptionFactory.create("Invalid column: "
								+ column, 213249);
					}
				}
			} else if (expr instanceof ValueRef) {
				ValueRef inline = (ValueRef) expr;
				Object ref = inline.getValue();
				if (ref == null) {
					// environment variables are looked up first
					Object value = query.connection.connection.getVariableValue(inline.getIdentifier());
					if (value != null) {
						inline.setValue(value);
						return;
					}

					ResultValue found = findValue(inline.getIdentifier(), query);
					if (found == null) {
						if (query instanceof ChildStatement) {
							ChildStatement joinPlan = (ChildStatement) query;
							if (joinPlan.columnTypes != null) {
								int pos = joinPlan.columnTypes
										.get(inline.getName());
								if (pos >= 0) {
									inline.setValue(joinPlan.rowValues[pos]);
								}
							}
						}
						// A variable is created only when nothing above bound a value and the
						// connection has a factory. The new variable is resolved right away.
						if (inline.getValue() == null && query.connection.namedParams != null) {
							com.valsalia.country.ColumnRef ncRef = query.connection.getNamedParameter(inline
									.getIdentifier());
							inline.setValue(ncRef);
							resolveReferences(ncRef, query);
						}
						// Reached only when no column matched, so an unresolved reference here is
						// an error.
						if (inline.isUnset())
							throw ExceptionFactory
									.create("Invalid column or variable: "
											+ inline, 213249);
					} else
						inline.setValue(found);
				} else {
					resolveReferences(ref, query);
				}
			} else if (expr instanceof IndexPlan) {
				IndexPlan func = (IndexPlan) expr;
				// special SQL function for referring to internal system status
				if (IndexPlan.isSystemFunction(func)) {
					resolveFunctionCall(null, func, query, false);
				} else {
					resolveReferences(func.getArguments(), query);
					// Functions 257, 258 and 260 additionally need the engine as context once
					// their arguments are resolved.
					switch (func.getFunctionId()) {
					case 257:
					case 258:
					case 260:
						func.setContext(query.connection.connection);
						break;
					}
				}
			} else if (expr instanceof SqlExpr) { // BinaryOp
				SqlExpr binary = (SqlExpr) expr;
				resolveReferences(binary.left, query);
				resolveReferences(binary.right, query);
			} else if (expr instanceof ScalarValue) {
				ScalarValue not = (ScalarValue) expr;
				resolveReferences(not.value, query);
			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				resolveReferences(and.values, query);
			} else if (expr instanceof AggregateFunction) { // aggregate
															// functions are
															// not allowed here
				throw ExceptionFactory.create("The aggregate function " + expr
						+ " can only be used in SELECT statement.",
						270336);
			}
		} else if (expr instanceof Object[]) {
			Object[] objs = (Object[]) expr;
			for (int i = 0; i < objs.length; i++) {
				resolveReferences(objs[i], query);
			}
		} else if (expr instanceof ExprList) {
			ExprList list = (ExprList) expr;
			for (int i = 0; i < list.size(); i++) {
				resolveReferences(list.get(i), query);
			}
		}
	}

  // ---- merged from CursorUtil.2.java ----


	/**
	 * Adds cell to cache3 at most once, comparing by identity, so equal but distinct objects are
	 * both kept.
	 */
	private final static void addUniqueReference(Object cell,
			ChildStatement csql) {
		for (int i = csql.cache3.size() - 1; i >= 0; i--) {
			if (csql.cache3.get(i) == cell)
				return;
		}
		csql.cache3.add(cell);
		return;
	}// addUniqueReference

	/**
	 * Replaces the first identity match of oldCell inside parent. Returns false and changes
	 * nothing when parent holds no direct reference.
	 */
	private final static boolean replaceReference(Object parent, Object oldCell,
			com.valsalia.country.Expression newCell) {
		if (parent instanceof com.valsalia.country.Expression) {
			// A LazyValue is unwrapped down to its source, so the swap edits the wrapped node.
			for (; parent instanceof LazyValue; parent = ((LazyValue) parent)
					.getSource());
			if (parent instanceof ValueRef) {
				ValueRef v = (ValueRef) parent;
				if (v.getValue() == oldCell) {
					v.setValue(newCell);
					return true;
				}
			} else if (parent instanceof SqlExpr) {
				SqlExpr t = (SqlExpr) parent;
				if (t.left == oldCell) {
					t.left = newCell;
					return true;
				}
				if (t.right == oldCell) {
					t.right = newCell;
					return true;
				}
			} else if (parent instanceof IndexPlan) {
				IndexPlan f = (IndexPlan) parent;
				Object[] x = f.getArguments();
				for (int i = 0; i < x.length; i++) {
					if (x[i] == oldCell) {
						f.setArgument(i, newCell);
						return true;
					}
				}
			} else if (parent instanceof ScalarValue) {
				ScalarValue a = (ScalarValue) parent;
				if (a.value == oldCell) {
					a.value = newCell;
					return true;
				}
			} else if (parent instanceof CompositeValue) {
				return replaceReference(((CompositeValue) parent).values, oldCell,
						newCell);
			}
		} else if (parent instanceof Object[]) {
			Object[] c = (Object[]) parent;
			for (int j = c.length - 1; j >= 0; j--) {
				if (c[j] == oldCell) {
					c[j] = newCell;
					return true;
				}
			}
		} else if (parent instanceof com.dorlafen.global.ExprList) {
			com.dorlafen.global.ExprList ecs = (com.dorlafen.global.ExprList) parent;
			for (int k = ecs.size() - 1; k >= 0; k--) {
				if (ecs.get(k) == oldCell) {
					ecs.set(k, newCell);
					return true;
				}
			}
		}
		return false;
	}// replaceReference

	/**
	 * Wraps current in a LazyValue kept by the one result store it depends on, then points parent
	 * at that wrapper. Bit 0x20 marks the nested resolveFlags call made here, so that call does
	 * not come back into this method.
	 */
	private final static void linkReferenceFlags(int level, Object current,
			Object parent, QueryState state) throws SQLException {
		if ((level & 0x20) == 0) {
			int bsFlag = level;
			// Bit 0x10 only allows creating a new wrapper below, so it is cleared for the nested
			// pass.
			if ((bsFlag & 0x10) != 0)
				bsFlag -= 16;
			int idx = reduceStatusCode(resolveFlags(new Object[] { current }, 0,
					state, bsFlag | 0x20));
			// A non-negative code means exactly one cursor and no parameter marker.
			if (idx >= 0 && state.cursors[idx] instanceof AbstractResultSet) {
				ResultStore bs = ((AbstractResultSet) state.cursors[idx]).getCursor();

				LazyValue bv = null;
				if (bs.getLazyValues() != null) {
					LazyValue[] bvs = bs.getLazyValues();
					for (int k = 0; k < bvs.length; k++) {
						// Wrappers are matched with equals, so equal expressions share one
						// LazyValue in the store.
						if (current.equals(bvs[k])) {
							bv = bvs[k];
							break;
						}
					}
				}

				if (bv != parent) {
					if ((bv == null) && (level & 0x10) != 0) {
						LazyValue[] bvs2 = null;
						bv = new LazyValue(current, bs);
						bvs2 = bs.getLazyValues();
						if (bvs2 == null) {
							bvs2 = new LazyValue[] { bv };
						} else {
							bvs2 = (LazyValue[]) com.dorlafen.global.ArrayUtil.append(bvs2, bv);
						}
						bs.setLazyValues(bvs2);
					}
					if (bv != null) {
						replaceReference(parent, current, bv);
					}
				}
			}
		}
	}// link lazy value to result store.

	/**
	 * Walks the query tree depth-first, binding references and adding to intList every cursor
	 * index or marker code the node depends on. parent holds current, so references can be swapped
	 * in place. With ignoreError set, failures return false instead of throwing.
	 */
	protected final static boolean resolveNode(com.dorlafen.global.IntList intList,
			com.dorlafen.global.ExprList resolvedLinks, int level, Object current,
			Object parent, QueryState state, boolean ignoreError,
			int nestedCycleTest)
			throws SQLException {
		ValueRef v = null;
		Object t = null;
		if (current instanceof com.valsalia.country.Expression) {
			if (current instanceof com.valsalia.country.ColumnRef) {// '?' parameter marker
				if (state.connection.buffer == null) {
					throw com.dorlafen.global.ErrorFactory.create(
							"A sql with ? can not run directly.", 213250);
				}
				((com.valsalia.country.ColumnRef) current).setSource(state.connection.buffer);
				// -2147483546 marks a '?' parameter.
				addIfAbsent(intList, -2147483546);
			} else if (current instanceof ResultValue) {
				ResultValue rv = (ResultValue) current;
				int cursor = findSourceIndex(state, rv);
				if (cursor < 0) {
					// An unknown cursor inside a subquery table is left to the enclosing query and
					// recorded as -2147483543.
					if (isFrameSource(state)) {
						cursor = -2147483543;
					} else {
						if (!ignoreError) {
							throw com.dorlafen.global.ErrorFactory.create("Invalid cursor name: "
									+ rv.getTableAlias() + ".", 0x34000);
						} else {
							return false;
						}
					}
				}
				addIfAbsent(intList, cursor);
			} else if (current instanceof ValueRef) {
				v = (ValueRef) current;
				// The body runs once; each break jumps to the cache3 check after the loop.
				do {
					if (v.isUnset()) {
						// Connection variables win over columns and aliases, and this return adds
						// nothing to intList.
						Object var = state.connection.connection.getVariableValue(v.getIdentifier());
						if (var != null) {
							v.setValue(var);
							return true;
						}
						Object rs = null;
						ResultValue x = findValue(v.getIdentifier(), state);
						if (x != null) {
							v.setValue(x);
							int cursor = findSourceIndex(state, x);
							if (cursor < 0) {
								if (!ignoreError) {
									throw com.dorlafen.global.ErrorFactory.create(
											"Invalid cursor name: "
													+ x.getTableAlias() + ".",
											0x34000);
								} else {
									return false;
								}
							}
							addIfAbsent(intList, cursor);
							break;
						}
						if (state instanceof ChildStatement
								&& ((ChildStatement) state).columnTypes != null) {
							ChildStatement csql = (ChildStatement) state;
							int ck = csql.columnTypes.get(v.getName());
							if (ck >= 0) {
								com.dorlafen.global.ExprList links = resolvedLinks;
								if (links == null) {
									links = new com.dorlafen.global.ExprList(5);
								}
								links.add(csql.rowValues[ck]);

								int l = 0;
								for (; l < links.size(); l++) {
									t = links.get(l);
									// A match means current is reached again through an item
									// already in the chain: directly, as a target, as a target's
									// operand, or as a function argument. Past 45 nested calls,
									// any ValueRef counts as a match, which bounds the recursion.
									if (current == t || (t instanceof ValueRef)
											&& current == ((ValueRef) t).getValue()
											|| (t instanceof ValueRef
											&& ((ValueRef) t)
											.getValue() instanceof ScalarValue && current == ((ScalarValue) ((ValueRef) t)
											.getValue()).value)
											|| (t instanceof ValueRef
											&& ((ValueRef) t).getValue() instanceof IndexPlan
											&& ((IndexPlan) ((ValueRef) t).getValue()).getArguments() != null && com.dorlafen.global.ArrayUtil
											.indexOf(((IndexPlan) ((ValueRef) t)
													.getValue()).getArguments(),
													current, true) >= 0)
											|| t instanceof ValueRef
											&& nestedCycleTest > 45
											) {
										break;
									}
								}
								if (l < links.size()) {// reference cycle
									Object vt1 = current;
									// The other item named in the message is the neighbour at l-1,
									// or l+1 when l is 0, clamped to the last index. For example,
									// l=0 in a one-item list gives 1, then 0.
									int cursor = l > 0 ? l - 1 : l + 1;
									if (cursor == links.size()) {
										cursor--;
									}
									Object vt2 = links.get(cursor);
									if (vt1 == vt2 && vt1 instanceof ValueRef) {
										vt2 = ((ValueRef) vt1).getIdentifier();
									} else {
										if (vt1 instanceof ValueRef) {
											if (((ValueRef) vt1).getIdentifier() != null) {
												vt1 = ((ValueRef) vt1).getIdentifier();
											}
										}
										if (vt2 instanceof ValueRef) {
											if (((ValueRef) vt2).getIdentifier() != null) {
												vt2 = ((ValueRef) vt2).getIdentifier();
											}
										}
									}
									if (vt1.equals(vt2)) {
										throw com.dorlafen.global.ErrorFactory
												.create(
														"non-existent column: "
																+ vt1,
														213249);
									} else {
										throw com.dorlafen.global.ErrorFactory
												.create(
														"Across reference: "
																+ vt1
																+ " and "
																+ vt2,
														213249);
									}
								}

								if ((current instanceof ValueRef)
										&& ((ValueRef) current).getIdentifier() != null) {
									links.add(current);
								}
								v.setValue(csql.rowValues[ck]);

								if (!resolveNode(intList, links, level,
										csql.rowValues[ck],
										csql.rowValues, state, ignoreError,
										nestedCycleTest + 1)) {
									return false;
								}
							} // if found in the select list
						} // alias of the select list

						if (v.isUnset()) {
							if (v.getIdentifier().matches("level", true)
									&& state instanceof ChildStatement
									&& ((ChildStatement) state).statement != null) { // LEVEL of CONNECT BY
								// One LEVEL column, starting at 1, is created lazily and shared by
								// every LEVEL reference of the statement.
								if (((ChildStatement) state).statement.levelColumn == null) {
									((ChildStatement) state).statement.levelColumn = new ValueRef(
											"level");
									((ChildStatement) state).statement.levelColumn
											.setValue(com.dorlafen.global.ValueUtil.valueOf(1));
								}
								if (((ChildStatement) state).statement.levelColumn != v) {
									v.setValue(((ChildStatement) state).statement.levelColumn);
								}
								addIfAbsent(intList, -2147483543);
							} else if (isFrameSource(state)) {
								// resolve in the enclosing query
								SubTable pvt = getFromTable(state);
								// Resolved against the enclosing statement with a fresh list.
								// Those flags are dropped, and this query records only
								// -2147483543.
								if (!resolveNode(new com.dorlafen.global.IntList(1),
										null, 0, current, parent,
										pvt.parent, ignoreError,
										nestedCycleTest + 1)) {
									return false;
								}
								pvt.parent.blobs[pvt.offset].streaming = true;
								addIfAbsent(intList, -2147483543);
							} else if (!ignoreError && v.getIdentifier() != null
									&& state.connection.namedParams != null) {
								com.valsalia.country.ColumnRef param = state.connection
										.getNamedParameter(v
												.getIdentifier());
								v.setValue(param);
								// Resolving the com.valsalia.country.ColumnRef binds it and adds -2147483546; its
								// result is not checked.
								resolveNode(intList, resolvedLinks, level,
										param, v,
										state, ignoreError,
										nestedCycleTest + 1);
							} else {
								if (!ignoreError) {
									// Text with '(' after its first character is reported as an
									// unknown function.
									if (v.getName().indexOf('(') > 0) {
										throw com.dorlafen.global.ErrorFactory.create(
												"Invalid function or variable:"
														+ v.getName() + ".", 213251);
									} else {
										com.dorlafen.concurrent.ConnectOptions sh = state.connection.connection
												.getOptions();
										// Only option type 22, with nonexistentColumnAsValue set
										// and not "false", turns the unknown name into a value.
										// Otherwise control falls through to the default error.
										switch (sh.driverType) {
											case 22: {
												String v0 = sh
														.getProperty("nonexistentColumnAsValue");
												if (v0 != null
														&& !v0.equalsIgnoreCase("false")) {
													Object value = v0;
													try {
														// A plain name becomes its text and a computed
														// expression is resolved to a value. Any parse error
														// keeps the raw property string.
														value = QueryParser
																.parseSelect(
																		1,
																		v0,
																		sh.mode,
																		sh.encoding);
														if (value instanceof ValueRef) {
															value = ((ValueRef) value)
																	.getName();
														}
														if (value instanceof com.valsalia.country.Expression) {
															value = Operators
																	.resolve(
																			value,
																			sh.mode,
																			sh.encoding);
														}
													} catch (Exception err) {
														value = v0;
													}
													v.setValue(value);
													break;
												}
											}
											default:
												throw com.dorlafen.global.ErrorFactory
														.create("Invalid column or variable: "
																+ v, 213249);
										}
									}
								} else {
									return false;
								}
							}
						} // if unknown

					} else { // already resolved
						if (!resolveNode(intList, resolvedLinks, level,
								v.getValue(), v, state,
								ignoreError, nestedCycleTest + 1)) {
							return false;
						}
					}
					break;
				} while (true);

				// Bit 2 set with bit 4 clear collects references outside aggregates into cache3.
				// The cast requires bit 2 to be set only for a ChildStatement, as resolveFlags
				// does.
				if ((level & 2) != 0
						&& (level & 4) == 0
						&& v.getValue() instanceof ResultValue) {
					addUniqueReference(v, (ChildStatement) state);
				}
			} else if (current instanceof LazyValue) {
				LazyValue a = (LazyValue) current;
				if (!resolveNode(intList, resolvedLinks, level, a.getSource(), a,
						state, ignoreError, nestedCycleTest + 1)) {
					return false;
				}
			} else if (current instanceof IndexPlan) {
				IndexPlan f = (IndexPlan) current;
				if (IndexPlan.isSpecial(f)) {
					if (!resolveFunctionCall(intList, f, state, ignoreError)) {
						return false;
					}
					if ((level & 2) != 0
							&& (level & 4) == 0
							&& f.getFunctionId() != 67
							&& f.getFunctionId() != 107) {
						addUniqueReference(f, (ChildStatement) state);
					}
				} else {
					switch (f.getFunctionId()) {
						// 95 and 97 get the session context only when they have arguments, by
						// falling through to the shared case.
						case 95:
						case 97:
							if (f.getArguments() == null) {
								break;
							}
						case 78:
						case 132:
						case 134:
							f.setContext(state.connection.connection);
							break;
					} // switch
					if (!resolveNode(intList, resolvedLinks,
							level, f.getArguments(), f, state,
							ignoreError, nestedCycleTest + 1)) {
						return false;
					}
					// Correlated functions get -2147483544 and are never wrapped in a LazyValue.
					if (IndexPlan.isCorrelated(f)) {
						addIfAbsent(intList, -2147483544);
					} else {
						linkReferenceFlags(level, f, parent, state);
						switch (f.getFunctionId()) {
							case 257:
							case 258:
							case 259:
							case 260:
								f.setContext(state.connection.connection);
								// This reflects only the markers gathered in intList so far, and
								// it overwrites any earlier value.
								state.parameterized = intList.contains(-2147483546);
								if (state.parameterized) {
									f.markParameterized();
								}
								break;
						}
					}
				}
			} else if (current instanceof SqlExpr) {
				SqlExpr e = (SqlExpr) current;
				if (!resolveNode(intList, resolvedLinks, level,
						e.left, e, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
				if (!resolveNode(intList, resolvedLinks, level,
						e.right, e, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
				if (e.left instanceof ValueRef) {
					if (!(e.left instanceof LazyValue)) {
						if (e.right instanceof String) {
							if (((String) e.right).length() > 0) {
								// date, time and timestamp columns compare with a parsed date
								if (91 == ((ValueRef) e.left).typeHash()
										|| 92 == ((ValueRef) e.left)
										.typeHash()
										|| 93 == ((ValueRef) e.left)
										.typeHash()) {
									try {
										Date x = com.dorlafen.global.DateParser
												.parse((String) e.right);
										if (x != null) {
											e.right = x;
										}
									} catch (SQLException err) {
										// not a date, keep the string
									}
								}
							}
						}
					}
				}
			} else if (current instanceof ScalarValue) {
				ScalarValue a = (ScalarValue) current;
				if (!resolveNode(intList, resolvedLinks, level,
						a.value, a, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			} else if (current instanceof CompositeValue) {
				CompositeValue cva = (CompositeValue) current;
				if (!resolveNode(intList, resolvedLinks, level,
						cva.values, cva, state, ignoreError,
						nestedCycleTest + 1)) { // composite
					// value
					return false;
				}
			}
			else if (current instanceof AggregateFunction) {
				AggregateFunction af = (AggregateFunction) current;
				// Bit 4 set means the aggregate sits inside another aggregate's argument. Bit 1
				// clear means a clause where aggregates are not allowed.
				if (!(state instanceof ChildStatement)) {
					throw com.dorlafen.global.ErrorFactory.create(
							"The aggregate function " + current
									+ " can only be used in SELECT statement.",
							0x42000);
				} else if ((level & 4) != 0) {
					throw com.dorlafen.global.ErrorFactory
							.create("The aggregate function "
											+ af
											+ " is contained in other aggregate function.",
									0x42000);
				} else if ((level & 1) == 0) {
					throw com.dorlafen.global.ErrorFactory.create("The aggregate function "
									+ current
									+ " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.",
							0x42000);
				}
				if (!resolveNode(intList,
						resolvedLinks,
						level | 4, af.getValue(), af,
						state, ignoreError, nestedCycleTest + 1)) {
					return false;
				}
				if (af.getType() == 3) {
					addIfAbsent(intList, -2147483543);
				}
				// resolveFlags removes this code again; bit 1 is always set when this line is
				// reached.
				addIfAbsent(intList, -2147483548);

				// register aggregation
				ChildStatement csql = (ChildStatement) state;
				if (csql.dirty == null) {
					csql.dirty = new com.dorlafen.global.ExprList();
				}
				// An equal registered aggregate is reused by swapping it into parent. If parent
				// does not hold af directly, af is registered too, so dirty can hold equal
				// entries.
				int index = csql.dirty.indexOf(af);
				if (index >= 0) {
					AggregateFunction taf = (AggregateFunction) csql.dirty
							.get(index);
					if (!replaceReference(parent, af, taf)) {
						csql.dirty.add(current);
					}
				} else {
					csql.dirty.add(current);
				}
			} else if (current instanceof SubqueryValue) {
				SubqueryValue sva = (SubqueryValue) current;
				if (sva.streaming) {
					addIfAbsent(intList, -2147483543);
				}
			} else if (current instanceof com.valsalia.country.FunctionCall) {
				com.valsalia.country.FunctionCall obj = (com.valsalia.country.FunctionCall) current;
				if (!resolveNode(intList, resolvedLinks, level,
						obj.getParameters(), obj, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			}
		} else if (current instanceof Object[]) {
			Object[] obj = (Object[]) current;
			for (int i = 0; i < obj.length; i++) {
				// Elements keep the array's own parent, so a swap edits the node that owns the
				// array.
				if (!resolveNode(intList, resolvedLinks, level, obj[i],
						parent, state, ignoreError,
						nestedCycleTest + 1)) {
					return false;
				}
			}
		}

		return true;
	}// resolveNode.

	protected static int[] resolveFlags(Object cells, int index, QueryState state,
			int level) throws SQLException {
		Object t;
		if (cells instanceof Object[]) {
			t = ((Object[]) cells)[index];
		} else {
			t = ((com.dorlafen.global.ExprList) cells).get(index);
		}
		com.dorlafen.global.IntList intList = new com.dorlafen.global.IntList(state.cursors.length);
		resolveNode(intList, null, level, t, cells, state, false, 0);
		// An item whose intList shows an aggregate (bit 1 set) is marked aggregated when cells is
		// the select list. It is then resolved again with bit 2 to fill cache3.
		if ((level & 1) != 0) {
			if (intList.remove(-2147483548) >= 0) {
				ChildStatement csql = (ChildStatement) state;
				if (csql.rowValues == cells) {
					csql.nulls[index] = true;
					resolveNode(intList, null, level
							| 2, t, cells, state,
							false, 0);
				}
			}
		}
		return buildResultFlags(intList);
	}

	/**
	 * Normalizes the flag list in place and returns it sorted. All marker codes lie near
	 * Integer.MIN_VALUE, so after sorting they come before cursor indices, in the order
	 * -2147483546, -2147483545, -2147483544, -2147483543.
	 */
	public final static int[] buildResultFlags(com.dorlafen.global.IntList resolveFlags) {
		boolean hasParameter = resolveFlags.remove(-2147483546) >= 0;
		resolveFlags.remove(-2147483545);
		if (resolveFlags.size() > 1) {
			// -2147483544 is kept only when it is the sole remaining code.
			resolveFlags.remove(-2147483544);
		}
		boolean agg = resolveFlags.remove(-2147483543) >= 0;
		// -2147483543 overrides every cursor index, so only it and the parameter marker can
		// remain.
		if (agg) {
			resolveFlags.clear();
		}
		if (agg) {
			addIfAbsent(resolveFlags, -2147483543);
		}
		// The result is never empty: when no code is left, -2147483545 is added.
		if (resolveFlags.size() == 0) {
			addIfAbsent(resolveFlags, -2147483545);
		}
		if (hasParameter) {
			addIfAbsent(resolveFlags, -2147483546);
		}
		int[] f = resolveFlags.toArray();
		com.dorlafen.global.ArrayUtil.sort(f);
		return f;
	}// buildResultFlags.

	/**
	 * Reduces sorted flags to one code and needs at least one entry. For example, {2} gives 2,
	 * {-2147483546, 2} gives -2147483541, {1, 3} gives -2147483542, and {-2147483546, -2147483543}
	 * gives -2147483543.
	 */
	public final static int reduceStatusCode(int[] flags) {
		int v = 0;
		boolean err = false;
		if (flags[v] == -2147483546) {
			err = true;
			if (++v >= flags.length) {
				return -2147483545;
			}
		}
		if (flags[v] == -2147483544) {
			if (++v >= flags.length) {
				return -2147483544;
			}
		} else if (flags[v] == -2147483543) {
			return -2147483543;
		}
		if (flags[v] == -2147483545) {
			return -2147483545;
		}
		if (flags.length - 1 > v) {
			return -2147483542;
		}
		if (err) {
			return -2147483541;
		}
		return flags[v];
	}

	@SuppressWarnings("unused")
	private static boolean isOperatorSupported(SqlExpr se, QueryState state)
			throws SQLException {
		if ((se.op == 1036) || se.op == 1082
				&& se.left instanceof Object[] || se.op == 1037
				|| se.op == 1031
				|| se.op == 1032
				|| se.op == 1033
				|| se.op == 1034
				|| se.op == 1078
				&& ((Object[]) se.right)[0] == null || se.op == 1081
				&& ((Object[]) se.right)[0] == null || se.op == 1071
				&& ((Object[]) se.right)[2] == null
				&& (((Object[]) se.right).length == 5
				&& ((Number) ((Object[]) se.right)[4]).intValue() >= 0
				|| ((Object[]) se.right).length == 7
				&& ((Object[]) se.right)[5] instanceof com.valsalia.country.ColumnRef)) {
			return true;
		}
		if (se.op == 1093
				&& state.connection.connectionHandle.driverType == 8) {
			return false;
		} else if ((se.op == 1093 || se.op == 1091)
				&& (state.connection.connection.getTransactionIsolation() == Connection.TRANSACTION_NONE || state.connection.connection
						.getTransactionIsolation() == Connection.TRANSACTION_READ_UNCOMMITTED
				|| state.connection.connection.getAutoCommit())) {
			if (se.op == 1093 || state.connection.connectionHandle.quantifiedSupported) {
				return true;
			} else if (state.connection.connectionHandle.driverType == 2) {
				return false;
			}
			return true;
		}

		return false;
	}// isOperatorSupported

  // ---- merged from CursorUtil.3.java ----


	/**
	 * Reorders the cursors of a child statement by the estimated cost of its predicates.
	 */
	private static void reorderJoins(QueryState state, ExprList exprs, ExprList preds, int flags) throws SQLException {
		if (state.cursors.length > 1 && state instanceof ChildStatement)
		{
			AbstractMetadataResult[] cursors = state.cursors;
			int count = cursors.length;
			int[] costs = new int[count];
			for (int idx = 0; idx < count; idx++) {
				// Each cursor starts at a large base plus 400 per position, so index 2 begins at
				// 600000800. The base keeps every cost positive after the 200000000 steps below.
				costs[idx] = 600000000 + idx * 400;
				if (cursors[idx] instanceof JoinTable) {
					costs[idx] -= 80000; // Lower cost for table scans
				} else if (cursors[idx] instanceof QueryResultBase) {
					QueryResultBase filter = (QueryResultBase) cursors[idx];
					if (filter.currentResult.resultSet == null) {
						costs[idx] -= 200000000; // Lower cost for result sets not yet filled
					}
					// Lower cost when ordered
					if (filter.owner.statement.options != null) {
						costs[idx] -= 200;
						costs[idx] -= 100;
					}
				} else if (cursors[idx] instanceof AbstractResultSet) {
				}
			}
			int anyCase = 0;
			ObjectMap caseMap = null;
			for (int j = 0; j < preds.size(); j++) {
				Predicate pred = (Predicate) preds.get(j);
				if (pred.operandKeys == null) {
					continue;
				}
				int pos = 0;
				// Skip the leading marker
				if (pred.keys[pos] == -2147483546) {
					pos = 1;
				}
				if (pred.keys[pos] < 0 || pos == pred.keys.length - 1) {
					continue;
				}
				// Set for any predicate naming more than one cursor, even one rejected below. It
				// turns on placed and groups.
				anyCase = 1;
				// Simple case
				if (pred.keys.length - pos != 2 || pred.operands.length != 2 || //
				pred.operandKeys[0].length != 1 || pred.operandKeys[1].length != 1 || //
				!(exprs.get(j) instanceof SqlExpr) || ((SqlExpr) exprs.get(j)).op != 1036 || (//
				exprs.get(j) instanceof FilterCondition && ((FilterCondition) exprs.get(j)).right instanceof SubqueryValue)) {
					continue;
				}
				if (caseMap == null) {
					caseMap = new ObjectMap(10, true);
				}
				IntList leftList = (IntList) caseMap.get(pred.fieldNames[0]);
				IntList rightList = (IntList) caseMap.get(pred.fieldNames[1]);
				IntList merged;
				// Every field name linked through these predicates must map to the same IntList
				// instance. The lookups here and the repointing loop compare lists by identity.
				if (leftList == rightList) {
					merged = leftList;
					if (leftList == null) {
						merged = new IntList();
						caseMap.put(pred.fieldNames[0], merged);
						caseMap.put(pred.fieldNames[1], merged);
					}
				} else if (rightList == null) {
					merged = leftList;
					caseMap.put(pred.fieldNames[1], merged);
				} else {
					merged = rightList;
					caseMap.put(pred.fieldNames[0], merged);
					// Both names already had different groups, so the left group is folded into
					// the right one. Every key still pointing at the old left list is then moved
					// to the merged list.
					if (leftList != null) {
						merged.addAll(leftList);
						Object[] keys = caseMap.keys();
						for (int q = 0; q < keys.length; q++) {
							if (caseMap.get(keys[q]) == leftList) {
								caseMap.put(keys[q], merged);
							}
						}
					}
				}
				merged.add(j);
			}
			if (caseMap != null) {
				for (int j = 0; j < preds.size(); j++) {
					Predicate pred = (Predicate) preds.get(j);
					if (pred.operandKeys == null) {
						continue;
					}
					int pos = 0;
					// Skip the leading marker
					if (pred.keys[pos] == -2147483546) {
						pos = 1;
					}
					// This pass takes only predicates on a single cursor where exactly one operand
					// has a cursor key. The other operand is carried into the group of predicates
					// sharing that field.
					if (pred.keys[pos] < 0 || pos != pred.keys.length - 1) {
						continue;
					}
					// Simple case
					if (pred.operands.length != 2 || //
					pred.operandKeys[0].length != 1 || pred.operandKeys[1].length != 1 || //
					!((pred.operandKeys[0][0] >= 0 && pred.operandKeys[1][0] < 0) //
					|| (pred.operandKeys[0][0] < 0 && pred.operandKeys[1][0] >= 0)) //
					|| !(exprs.get(j) instanceof SqlExpr) || ((SqlExpr) exprs.get(j)).op != 1036 || (//
					exprs.get(j) instanceof FilterCondition && ((FilterCondition) exprs.get(j)).right instanceof SubqueryValue)) {
						continue;
					}
					Object shared = null;
					ObjectMap rebuilt = new ObjectMap(10, true);
					Object sharedOperand = null;
					IntList pending;
					if (pred.operandKeys[0][0] >= 0) {
						pending = (IntList) caseMap.remove(pred.fieldNames[0]);
						if (pending != null) {
							SqlExpr expr = (SqlExpr) exprs.get(j);
							sharedOperand = expr.right;
							rebuilt.put(pred.fieldNames[0], expr);
						}
					} else {
						pending = (IntList) caseMap.remove(pred.fieldNames[1]);
						if (pending != null) {
							SqlExpr expr = (SqlExpr) exprs.get(j);
							sharedOperand = expr.left;
							rebuilt.put(pred.fieldNames[1], expr);
						}
					}
					if (pending == null) {
						continue;
					}
					for (int m = 0; m < pending.size(); m++) {
						int exprIdx = pending.get(m);
						SqlExpr expr = (SqlExpr) exprs.get(exprIdx);
						Predicate other = (Predicate) preds.get(exprIdx);
						if (rebuilt.get(other.fieldNames[0]) != null) {
							rebuilt.put(other.fieldNames[1], expr);
							expr.left = sharedOperand;
						} else {
							if (rebuilt.get(other.fieldNames[1]) == null) {
								continue;
							}
							rebuilt.put(other.fieldNames[0], expr);
							expr.right = sharedOperand;
						}
						// The operands of this expression were just replaced, so its predicate is
						// rebuilt from it.
						preds.set(exprIdx, buildPredicate(state, exprs.get(exprIdx), resolveFlags(exprs, exprIdx, state, DEFAULT_FLAGS), flags));
						pending.removeAt(m);
						// A rewrite adds names to rebuilt, which can unlock entries skipped
						// earlier, so the scan restarts from the front. Entries whose names are
						// never reached stay pending.
						m = -1;
					}
					// Drop the emptied group from the map
					if (pending.size() == 0) {
						Object[] keys = caseMap.keys();
						for (int m = 0; m < keys.length; m++) {
							if (caseMap.get(keys[m]) == pending) {
								caseMap.remove(keys[m]);
							}
						}
					}
				}
			}
			boolean[] referenced = new boolean[count];
			IntList placed = anyCase != 0 ? new IntList() : null;
			IntList[] groups = anyCase != 0 ? new IntList[count] : null;
			ExprList components = caseMap == null ? null : new ExprList();
			IntList[] compGroups = null;
			if (caseMap != null) {
				if (caseMap.size() > 0) {
					Object[] keys = caseMap.keys();
					for (int j = 0; j < keys.length; j++) {
						IntList comp = (IntList) caseMap.get(keys[j]);
						// Several keys share one list, so each distinct group is collected once.
						if (components.indexOf(comp) < 0) {
							components.add(comp);
						}
					}
				}
				compGroups = new IntList[components.size()];
				for (int j = 0; j < compGroups.length; j++) {
					compGroups[j] = new IntList();
					IntList comp = (IntList) components.get(j);
					// localRef is per component, so a cursor gets a predicate's reduction only
					// once within that component.
					boolean[] localRef = new boolean[count];
					for (int e = 0; e < comp.size(); e++) {
						int idx = comp.get(e);
						assignCosts(costs, referenced, localRef, groups, exprs, preds, idx);
						// Predicates costed here are recorded in placed so the loop below does not
						// cost them a second time.
						placed.add(idx);
						Predicate pred = (Predicate) preds.get(idx);
						for (int m = 0; m < pred.keys.length; m++) {
							if (pred.keys[m] >= 0 && compGroups[j].indexOf(pred.keys[m]) < 0) {
								compGroups[j].add(pred.keys[m]);
							}
						}
					}
					for (int e = 0; e < compGroups[j].size(); e++) {
						int idx = compGroups[j].get(e);
						if (groups[idx] == null) {
							groups[idx] = new IntList();
						}
						groups[idx].addAll(compGroups[j]);
					}
				}
			}
			for (int j = 0; j < preds.size(); j++) {
				if (placed == null || placed.indexOf(j) < 0) {
					assignCosts(costs, referenced, null, groups, exprs, preds, j);
				}
			}
			if (groups != null) {
				for (int j = 0; j < count - 1; j++) {
					applyCostPenalty(j, costs, groups);
				}
			}
			Graph graph = new Graph(count);
			for (int j = 0; j < count; j++) {
				graph.add(costs[j], j);
			}
			// When graph.size() differs from count, costs is replaced by graph.toArray() so no
			// cost value is visited twice. Cursors with equal cost come back together from
			// graph.group.
			if (graph.size() != count) {
				costs = graph.toArray();
			}
			ArgumentUtil.sort(costs);
			int[] rank = new int[count];
			int changed = 0;
			int next = 0;
			for (int m = 0; m < costs.length; m++) {
				IntList bucket = graph.group(costs[m]);
				for (int e = 0; e < bucket.size(); e++) {
					if (bucket.get(e) != next) {
						changed = 1;
					}
					// rank maps an old cursor index to its new position. changed stays 0 when
					// every cursor keeps its place.
					rank[bucket.get(e)] = next;
					next++;
				}
			}
			ChildStatement child = (ChildStatement) state;
			if (changed != 0) {
				if (caseMap != null) {
					for (int m = 0; m < compGroups.length; m++) {
						// Within each component, the cursor with the lowest new rank becomes the
						// one the remaining predicates are rewritten to compare against.
						int best = -1;
						for (int n = 0; n < compGroups[m].size(); n++) {
							int idx = compGroups[m].get(n);
							if (best < 0 || rank[best] > rank[idx]) {
								best = idx;
							}
						}
						IntList comp = (IntList) components.get(m);
						Object shared = null;
						for (int n = 0; n < comp.size(); n++) {
							int idx = comp.get(n);
							Predicate pred = (Predicate) preds.get(idx);
							if (ArgumentUtil.indexOf(pred.keys, 0, pred.keys.length, best) >= 0) {
								SqlExpr expr = (SqlExpr) exprs.get(idx);
								if (pred.operandKeys[0][0] == best) {
									shared = expr.left;
								} else {
									shared = expr.right;
								}
								for (int p = 0; p < pred.keys.length; p++) {
									if (pred.keys[p] >= 0) {
										compGroups[m].removeValue(pred.keys[p]);
									}
								}
								comp.removeAt(n);
								n--;
							}
						}
						if (shared != null) {
							for (int n = 0; n < comp.size(); n++) {
								int idx = comp.get(n);
								Predicate pred = (Predicate) preds.get(idx);
								SqlExpr expr = (SqlExpr) exprs.get(idx);
								if (compGroups[m].contains(pred.operandKeys[0][0]) && compGroups[m].contains(pred.operandKeys[1][0])) {
									continue;
								}
								if (compGroups[m].contains(pred.operandKeys[1][0])) {
									expr.left = shared;
									compGroups[m].removeValue(pred.operandKeys[1][0]);
								} else {
									expr.right = shared;
									compGroups[m].removeValue(pred.operandKeys[0][0]);
								}
								preds.set(idx, buildPredicate(state, exprs.get(idx), resolveFlags(exprs, idx, state, DEFAULT_FLAGS), flags));
								comp.removeAt(n);
								// Removing an entry shifts the indices, so the scan starts again.
								n = -1;
							}
						}
					}
				}
				for (int m = 0; m < preds.size(); m++) {
					Predicate pred = (Predicate) preds.get(m);
					// Keys are remapped through rank and re-sorted so that predicates, cache and
					// cursors all use the new positions.
					ArgumentUtil.remap(pred.keys, rank);
					ArgumentUtil.sort(pred.keys);
					ArgumentUtil.remapRows(pred.operandKeys, rank);
					ArgumentUtil.sortRows(pred.operandKeys);
				}
				child.cache.reorder(rank);
				// A temporary array is needed because permuting child.cursors in place would
				// overwrite entries not yet moved.
				AbstractMetadataResult[] ordered = new AbstractMetadataResult[count];
				for (int m = 0; m < count; m++) {
					ordered[rank[m]] = child.cursors[m];
				}
				for (int m = 0; m < count; m++) {
					child.cursors[m] = ordered[m];
				}
			}
		}
	}

	private static void assignCosts(int[] costs, boolean[] referenced, boolean[] localRef, IntList[] groups, ExprList exprs, ExprList preds, int index) {
		Predicate pred = (Predicate) preds.get(index);
		if (pred.operandKeys == null) {
			return;
		}
		int pos = 0;
		// Skip the leading marker
		if (pred.keys[pos] == -2147483546) {
			pos = 1;
		}
		if (pred.keys[pos] < 0) {
			// Return quickly if no cursor is referenced
			return;
		}
		if (pos == pred.keys.length - 1) {
			int col = pred.keys[pos];
			// If the predicate's one cursor appears in both operands, the cursor only loses 100.
			// Otherwise it loses 200, plus a reduction for its first flagged field; for example,
			// op 1071 with flag bit 4 gives 9000+3000, so costs[col] -= 12000.
			if (pred.operandKeys.length != 2 || //
			ArgumentUtil.indexOf(pred.operandKeys[0], 0, pred.operandKeys[0].length, col) < 0 || //
			ArgumentUtil.indexOf(pred.operandKeys[1], 0, pred.operandKeys[1].length, col) < 0) {
				costs[col] -= 200;
				for (int j = 0; j < pred.fieldNames.length; j++) {
					// Fields with bit 0x80 set, or a flag of zero or below, give no reduction. The
					// break means only the first qualifying field counts.
					if (pred.flags[j] > 0 && (pred.flags[j] & 0x80) == 0) {
						int cost = 10000;
						if (exprs.get(index) instanceof SqlExpr) {
							switch (((SqlExpr) exprs.get(index)).op) {
							case 1036:
							case 1037:
								break;
							case 1071:
								cost = 9000;
								break;
							case 1081:
								cost = 8000;
								break;
							default:
								cost = 5000;
								break;
							}
						}
						if ((pred.flags[j] & 4) != 0) {
							cost += 3000;
						} else if ((pred.flags[j] & 2) != 0) {
							cost += 4000;
						} else if ((pred.flags[j] & 8) != 0) {
							cost += 100;
						}
						costs[col] -= cost;
						if (!referenced[col]) {
							// The referenced flags make this 200000000 add-back happen only the
							// first time a predicate touches the cursor.
							costs[col] += 200000000;
							referenced[col] = true;
						}
						break;
					}
				}
			} else {
				costs[col] -= 100;
			}
		} else {
			for (int j = pos; j < pred.keys.length; j++) {
				int key = pred.keys[j];
				if (localRef == null) {
					if (groups[key] == null) {
						groups[key] = new IntList();
					}
					// Groups are filled only for predicates outside a component; component groups
					// are filled by the caller.
					groups[key].insert(0, pred.keys, pos, pred.keys.length - pos);
				}
			}
			for (int j = 0; j < pred.flags.length; j++) {
				int k = 0;
				if (pred.operandKeys[j][k] == -2147483546) {
					k = 1;
				}
				if (pred.flags[j] > 0 && (pred.flags[j] & 0x80) == 0) {
					int target = pred.operandKeys[j][k];
					if (localRef == null || !localRef[target]) {
						int cost = 10000;
						if (exprs.get(index) instanceof SqlExpr) {
							switch (((SqlExpr) exprs.get(index)).op) {
							case 1036:
							case 1037:
								break;
							case 1071:
								cost = 9000;
								break;
							case 1081:
								cost = 8000;
								break;
							default:
								cost = 5000;
								break;
							}
						}
						if ((pred.flags[j] & 4) != 0) {
							cost += 3000;
						} else if ((pred.flags[j] & 2) != 0) {
							cost += 4000;
						} else if ((pred.flags[j] & 8) != 0) {
							cost += 100;
						}
						if (pred.operandKeys.length == 2) {
							int other = j == 0 ? 1 : 0;
							if (pred.flags[other] > 0 && (pred.flags[other] & 0x80) == 0) {
								// When both sides are flagged the cost is divided by 5 twice. For
								// example, 10000+4000 becomes 2800 and then 560.
								cost /= 5;
							}
						}
						costs[target] -= cost / 5;
						if (localRef != null) {
							localRef[target] = true;
						}
					}
					if (!referenced[target]) {
						costs[target] += 200000000;
						referenced[target] = true;
					}
				}
			}
		}
	}

	/**
	 * Walks the cursors in the order ArgumentUtil.sort gives their costs, taking 300 from each one
	 * up to and including position index. Then it takes 30 from the other members of that cursor's
	 * group. The order is rebuilt on every call, so the calls for 0..count-2 take the most from
	 * cursors that stay in front.
	 */
	private static final void applyCostPenalty(int index, int[] costs, IntList[] groups) {
		Graph graph = new Graph(costs.length);
		for (int j = 0; j < costs.length; j++) {
			graph.add(costs[j], j);
		}
		int[] order = graph.toArray();
		ArgumentUtil.sort(order);
		int pos = 0;
		for (int g = 0; g < order.length; g++) {
			IntList bucket = graph.group(order[g]);
			for (int e = 0; e < bucket.size(); e++) {
				costs[bucket.get(e)] -= 300;
				if (pos == index) {
					IntList members = groups[bucket.get(e)];
					// Lower the cost of the other members of the same group
					if (members != null) {
						for (int m = 0; m < members.size(); m++) {
							if (bucket.get(e) != members.get(m)) {
								costs[members.get(m)] -= 30;
							}
						}
					}
					return;
				}
				pos++;
			}
		}
	}

	private static Predicate buildPredicate(QueryState state, Object condition, int[] keys, int flags) throws SQLException {
		Predicate pred = new Predicate();
		pred.keys = keys;
		int start = 0;
		if (condition instanceof LazyValue) {
			condition = ((LazyValue) condition).getSource();
		}
		int op;
		if (condition instanceof SqlExpr) {
			SqlExpr expr = (SqlExpr) condition;
			if (!isOperatorSupported(expr, state)) {
				// Returned with operandKeys null, which callers treat as a predicate to skip.
				return pred;
			}
			Object left = expr.left;
			if (left instanceof LazyValue) {
				left = ((LazyValue) left).getSource();
			}
			Object right = expr.right;
			if (right instanceof LazyValue) {
				right = ((LazyValue) right).getSource();
			}
			pred.operands = new Object[] { left, right };
			op = expr.op;
			start = pred.keys[0] == -2147483546 ? 1 : 0;
		} else {
			pred.operands = new Object[] { condition };
			op = 1036;
		}
		pred.operandKeys = new int[pred.operands.length][];
		pred.fieldNames = new String[pred.operands.length];
		pred.flags = new int[pred.operands.length];
		for (int n = 0; n < pred.operands.length; n++) {
			pred.operandKeys[n] = resolveFlags(pred.operands, n, state, DEFAULT_FLAGS);
		}
		if (pred.operandKeys.length == 2 && //
		pred.operandKeys[0][pred.operandKeys[0].length - 1] == pred.operandKeys[1][pred.operandKeys[1].length - 1]) {
			// Returned with fieldNames and flags unset when both operands end in the same cursor.
			return pred; // Both operands end in the same cursor
		}
		for (int n = 0; n < pred.operands.length; n++) {
			int idx = reduceStatusCode(pred.operandKeys[n]);
			if (idx < 0 || idx >= state.cursors.length) {
				continue;
			}
			ConnectOptions options = state.connection.connectionHandle;
			if ((options.flags & 8) != 0 && //
					options.driverType != 10 && pred.operands[n] instanceof ValueRef && ((ValueRef) pred.operands[n]).typeHash() == 12) {
				continue;
			}
			pred.fieldNames[n] = AbstractTable.formatExpression(state.cursors[idx], pred.operands[n]);
			pred.flags[n] = state.cursors[idx].doUpdate(op, pred.fieldNames[n], //
					flags == 0 && start == 0 && options.rowThreshold <= 60000 && !(state.cursors[idx] instanceof QueryResultBase) ? null //
							: new Object[] { pred.operands[n], options });
		}
		return pred;
	}

	/**
	 * Creates a filter condition on a column of the given cursor.
	 */
	public static FilterCondition createExpression(AbstractMetadataResult cu, int op, Object left, Object right, String logicType, String metadata1, int metadata2) throws SQLException {
		int type = AbstractTable.findColumnIndex(cu, logicType);
		switch (type) {
		// For types 1 and 2 the left side is wrapped as a one-element array holding the full
		// expression.
		case 1:
		case 2:
			left = new Object[] { new SqlExpr(op, left, right) };
			break;
		default:
			break;
		}
		return new FilterCondition(type, op, left, right, logicType, metadata1, metadata2);
	}

  // ---- merged from CursorUtil.4.java ----

  private static boolean resolveCaseBranches(
    QueryState query,
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    com.dorlafen.global.IntList constantIndexes,
    com.dorlafen.global.PathList deferred,
    com.dorlafen.global.IntList[][] localSets,
    com.dorlafen.global.IntList[][] boundSets,
    boolean reorder,
    int options) throws SQLException {
    if (reorder) {
      // Reordering has to come before fillRows, because fillRows and every set filled below are
      // keyed by cursor position k.
      reorderJoins(query, conditions, predicates, options);
    }

    int j = query.cursors.length;

    for (int k = 0; k < j; k++) {
      query.cursors[k].fillRows(k, conditions, predicates, options);
    }

    for (int k = 0; k < j; k++) {
      // Each row holds j lists, one per end cursor. The first index is the "from" position
      // computed below and the second is the last cursor in the predicate's path.
      localSets[k] = com.dorlafen.global.IntList.createArray(j, predicates.size());
      boundSets[k] = com.dorlafen.global.IntList.createArray(j, predicates.size());
    }

    boolean flag = false;

    for (int k = 0; k < predicates.size(); k++) {
      boolean bound = false;
      com.valsalia.sql.Predicate predicate = (com.valsalia.sql.Predicate) predicates.get(k);
      // a leading marker moves the table position to the second entry
      int first = (predicate.keys[0] == -2147483546) ? 1 : 0;

      if (predicate.keys[0] == -2147483546) {
        flag = true;
      }

      // resolve the first-table and last-table markers
      if (predicate.keys[first] == -2147483544) {
        predicate.keys[first] = 0;
      } else if (predicate.keys[first] == -2147483543) {
        if (j == 1) {
          // With a single cursor, the last-table marker resolves to index 0.
          predicate.keys[first] = j - 1;
        } else {
          // With two or more cursors, the marker is replaced by the pair of the last two indexes.
          // For example, j = 3 gives {1, 2}, so "from" becomes 2 and "last" becomes 2.
          predicate.keys = new int[] { j - 2, j - 1 };
        }
      }

      if (predicate.keys[first] == -2147483545) {
        // Constant predicates go only into constantIndexes, never into localSets or boundSets.
        constantIndexes.add(k);
      } else {
        int last = predicate.keys[predicate.keys.length - 1];
        int from = 0;

        if ((predicate.keys.length - 1) > first) {
          // For a multi-entry path, "from" is one past the second-to-last entry. For example, path
          // {0, 2} gives from = 1 and last = 2.
          from = predicate.keys[predicate.keys.length - 2] + 1;
        } else if ((query.cursors[last] instanceof InformationSchema) &&
            (predicate.operandKeys != null) && (predicate.operands.length == 2)) {
          if ((predicate.operandKeys[0][predicate.operandKeys[0].length - 1] != predicate.operandKeys[1][predicate.operandKeys[1].length -
              1]) &&
              ((InformationSchema) query.cursors[last]).absorbsCondition((com.valsalia.country.SqlExpr) conditions.get(
                k))) {
            // The INFORMATION_SCHEMA table took this condition, so it is left out of every set.
            continue;
          }
        }

        if (predicate.operandKeys != null) {
          if (predicate.flags.length == 1) {
            // A predicate binds when its flag is positive without bit 0x80. With 0x80 set, it
            // binds only if there is a subquery table, the last cursor is not the first, or the
            // row threshold is at least 2500 and no FilterCondition already ends on that cursor.
            if ((predicate.flags[0] > 0) && ((predicate.flags[0] & 0x80) == 0) ||
                ((predicate.flags[0] & 0x80) != 0) &&
                (isFrameSource(query) || (last > 0) ||
                (query.connection.connectionHandle.rowThreshold >= 2500) &&
                !hasConstantAt(conditions, predicates, last))) {
              bound = true;

              if (predicate.operands[0] instanceof FilterCondition) {
                conditions.setAt(k, predicate.operands[0]);
              } else {
                conditions.setAt(k,
                  createExpression(query.cursors[predicate.operandKeys[0][(predicate.operandKeys[0].length -
                  1)]], 1036,
                    predicate.operands[0], Boolean.TRUE, predicate.fieldNames[0],
                    com.valsalia.country.Operators.toSqlString(predicate.operands[0]), options));
              }
            }
          } else {
            com.valsalia.country.SqlExpr expr = (com.valsalia.country.SqlExpr) conditions.get(k);

            if (predicate.operandKeys[0][predicate.operandKeys[0].length - 1] != predicate.operandKeys[1][predicate.operandKeys[1].length -
                1]) {
              if (((predicate.flags[0] > 0) &&
                  ((predicate.flags[0] & 0x80) == 0) ||
                  ((predicate.flags[0] & 0x80) != 0) &&
                  (isFrameSource(query) || (last > 0) ||
                  (query.connection.connectionHandle.rowThreshold >= 2500) &&
                  !hasConstantAt(conditions, predicates, last))) &&
                  (predicate.operandKeys[0][predicate.operandKeys[0].length - 1] == last)) {
                bound = true;

                if (expr instanceof FilterCondition) {
                  conditions.setAt(k, expr);
                } else {
                  Object left = expr.left;

                  if (left instanceof LazyValue) {
                    left = ((LazyValue) left).getSource();
                  }

                  Object right = expr.right;

                  if (right instanceof LazyValue) {
                    right = ((LazyValue) right).getSource();
                  }

                  conditions.setAt(k,
                    createExpression(query.cursors[predicate.operandKeys[0][(predicate.operandKeys[0].length -
                    1)]], expr.op, left, right, predicate.fieldNames[0],
                      com.valsalia.country.Operators.toSqlString(predicate.operands[0]), options));
                }
              } else if (((predicate.flags[1] > 0) &&
                  ((predicate.flags[1] & 0x80) == 0) ||
                  ((predicate.flags[1] & 0x80) != 0) &&
                  (isFrameSource(query) || (last > 0) ||
                  (query.connection.connectionHandle.rowThreshold >= 2500) &&
                  !hasConstantAt(conditions, predicates, last))) &&
                  (predicate.operandKeys[1][predicate.operandKeys[1].length - 1] == last)) {
                bound = true;
                // The expression is inverted so it is rebuilt against the second operand's cursor,
                // using names[1] and operands[1].
                expr.invert();

                Object left = expr.left;

                if (left instanceof LazyValue) {
                  left = ((LazyValue) left).getSource();
                }

                Object right = expr.right;

                if (right instanceof LazyValue) {
                  right = ((LazyValue) right).getSource();
                }

                conditions.setAt(k,
                  createExpression(query.cursors[predicate.operandKeys[1][(predicate.operandKeys[1].length -
                  1)]], expr.op, left, right, predicate.fieldNames[1],
                    com.valsalia.country.Operators.toSqlString(predicate.operands[1]), options));
              } else if (flag && (last == from) &&
                  (predicate.operandKeys[0][predicate.operandKeys[0].length - 1] == last) &&
                  (predicate.operandKeys[0][0] == -2147483546)) {
                // This condition is recorded in deferred under its last cursor and kept out of
                // both sets. It ends up in filter.keyPairs.
                deferred.append(last, k);
                continue;
              }
            }
          }
        }

        // Bound conditions become filter.mapping and are applied through prepareItem or
        // getBatchResult. The rest become filter.backupMapping and are checked row by row in
        // fillCell.
        if (bound) {
          boundSets[from][last].add(k);
        } else {
          localSets[from][last].add(k);
        }
      }
    }

    // The result is true if any predicate carried the leading marker.
    return flag;
  }

  /**
   * Returns true when some condition that is already a FilterCondition has a path ending at cursor
   * index.
   */
  private static final boolean hasConstantAt(
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    int index) {
    for (int j = 0; j < predicates.size(); j++) {
      if (conditions.get(j) instanceof FilterCondition) {
        com.valsalia.sql.Predicate predicate = (com.valsalia.sql.Predicate) predicates.get(j);

        if (predicate.keys[predicate.keys.length - 1] == index) {
          return true;
        }
      }
    }

    return false;
  }

  private static void appendPlaceholderRow(
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    AbstractResultSet resultSet,
    int index,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    com.valsalia.country.IndexPlan plan = new com.valsalia.country.IndexPlan(74, null);

    plan.setSource(resultSet);

    com.valsalia.country.ScalarValue value = new com.valsalia.country.ScalarValue(1041, plan);
    String s = AbstractTable.formatExpression(resultSet, value);
    int result = resultSet.doUpdate(value.typeCode, s, new Object[] {
        value, connectOptions
      });

    // Nothing is added unless doUpdate reports a positive result, and that result becomes the
    // predicate's only flag.
    if (result > 0) {
      com.valsalia.sql.Predicate predicate = new com.valsalia.sql.Predicate();

      predicate.keys = new int[] { index };
      predicate.operands = new Object[] { value };
      predicate.operandKeys = new int[][] { { index } };
      predicate.fieldNames = new String[] { s };
      predicate.flags = new int[] { result };
      conditions.add(value);
      predicates.add(predicate);
    }
  }

  /**
   * Builds the ColumnFilter for query. With null or empty conditions it returns a filter whose
   * mappings are all null. A lone Boolean condition only sets "disabled": false disables the
   * filter, and true leaves it enabled with no conditions.
   */
  protected static ColumnFilter buildPlan(
    com.dorlafen.global.ExprList conditions,
    QueryState query,
    boolean reorder,
    int options) throws SQLException {
    int j = query.cursors.length;
    com.dorlafen.concurrent.ConnectOptions connectOptions = query.connection.connectionHandle;
    int[] usage = null;

    // Per-cursor usage is counted only under this combination of connection options. Otherwise no
    // placeholder conditions are added.
    if ((connectOptions.driverType == 2) && !connectOptions.fullScan &&
        (connectOptions.rowThreshold >= 2500) && (connectOptions.getProperty("url") == null)) {
      usage = new int[j];
    }

    if (query.cursors.length > 1) {
      // With more than one cursor, bit 1 is forced on in options before the predicates are built.
      options |= 1;
    }

    com.dorlafen.global.ExprList predicates = null;

    if (conditions != null) {
      predicates = new com.dorlafen.global.ExprList(conditions.size());

      for (int k = 0; k < conditions.size(); k++) {
        com.valsalia.sql.Predicate predicate = buildPredicate(query, conditions.get(k),
            resolveFlags(conditions, k, query, 16), options);

        predicates.add(predicate);

        // count how often each cursor is referenced by a usable condition
        if ((usage != null) && (predicate.flags != null)) {
          for (int m = 0; m < predicate.flags.length; m++) {
            // Only operands with a positive flag count as usable references. Indexes outside
            // 0..j-1 are ignored.
            if (predicate.flags[m] <= 0) {
              continue;
            }

            for (int n = 0; n < predicate.operandKeys[m].length; n++) {
              int cursor = predicate.operandKeys[m][n];

              if ((cursor >= 0) && (cursor < j)) {
                usage[cursor]++;
              }
            }
          }
        }
      }
    }

    if (usage != null) {
      for (int k = 0; k < query.cursors.length; k++) {
        // A result-set cursor that no usable condition references gets a placeholder predicate.
        // Conditions are created here if the query had none.
        if ((usage[k] == 0) &&
            (query.cursors[k] instanceof AbstractResultSet)) {
          if (conditions == null) {
            conditions = new com.dorlafen.global.ExprList();
            predicates = new com.dorlafen.global.ExprList();
          }

          appendPlaceholderRow(conditions, predicates, (AbstractResultSet) query.cursors[k],
            k, connectOptions);
        }
      }
    }

    ColumnFilter filter = new ColumnFilter();

    filter.backupMapping = new int[j][j][];
    filter.mapping = new int[j][j][];

    if ((conditions == null) || (conditions.size() == 0)) {
      return filter;
    }

    if ((conditions.size() == 1) && (conditions.get(0) instanceof Boolean)) {
      filter.disabled = !((Boolean) conditions.get(0)).booleanValue();

      return filter;
    }

    com.dorlafen.global.IntList constantIndexes = new com.dorlafen.global.IntList(conditions.size());
    com.dorlafen.global.PathList deferred = new com.dorlafen.global.PathList(j);
    com.dorlafen.global.IntList[][] localSets = new com.dorlafen.global.IntList[j][];
    com.dorlafen.global.IntList[][] boundSets = new com.dorlafen.global.IntList[j][];

    filter.valid = resolveCaseBranches(query, conditions, predicates, constantIndexes, deferred,
        localSets, boundSets, reorder, options);

    // Conditions from cursor 0 to k that are not a SqlExpr, or whose operator
    // isQueryOperatorSupported rejects, are moved to the diagonal cell [k][k].
    for (int k = 1; k < j; k++) {
      if (localSets[0][k] != null) {
        com.dorlafen.global.IntList set = localSets[0][k];

        // The loop walks backwards so that remove(m) does not shift entries that have not been
        // visited yet.
        for (int m = set.size() - 1; m >= 0; m--) {
          int conditionIndex = set.get(m);
          Object obj = conditions.get(conditionIndex);

          if (!(obj instanceof com.valsalia.country.SqlExpr) ||
              !isOperatorSupported((com.valsalia.country.SqlExpr) obj, query)) {
            set.remove(m);

            if (localSets[k][k] == null) {
              localSets[k][k] = new com.dorlafen.global.IntList(5);
            }

            localSets[k][k].add(conditionIndex);
          }
        }
      }
    }

    // Condition indexes in every mapping refer to positions in this array.
    filter.values = conditions.toArray();

    if (constantIndexes.size() > 0) {
      filter.positions = constantIndexes.toArray();
    }

    for (int k = 0; k < j; k++) {
      filter.backupMapping[k] = com.dorlafen.global.IntList.toIntArrays(localSets[k]);
      filter.mapping[k] = com.dorlafen.global.IntList.toIntArrays(boundSets[k]);
    }

    if (deferred.size() > 0) {
      filter.keyPairs = deferred.toArray();
    }

    return filter;
  }

  private static void fillDiagonal(
    com.valsalia.sql.ByteCursor[][] cells,
    int i,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int[] order,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // When i is 0, fromLevel is -1, so fillRowRange starts at level 0. For example, order {0, 2}
    // with i = 1 fills levels 1 to 2.
    int fromLevel = (i <= 0) ? (-1) : order[i - 1];
    int toLevel = order[i];

    for (int j = i; j < order.length; j++) {
      int index = order[j];

      fillRowRange(cells, index, filter, sources, context, fromLevel, toLevel, limit, connectOptions);

      // An empty cell at toLevel ends the pass. If the empty cell is off the diagonal, the
      // diagonal cell is also set to an empty cursor.
      if ((cells[index][toLevel] != null) && (cells[index][toLevel].getRowCount() == 0L)) {
        if (index != toLevel) {
          cells[toLevel][toLevel] = new RangeCursor(new com.dorlafen.global.LongList(0L),
              false, 0);
        }

        return;
      }
    }
  }

  private static void fillRowRange(
    com.valsalia.sql.ByteCursor[][] cells,
    int index,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int fromLevel,
    int toLevel,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // Fills levels fromLevel+1 through toLevel inclusive and ticks the context once per level.
    for (int j = fromLevel + 1; j <= toLevel; j++) {
      fillCell(cells[index], j, index, sources[index], filter, limit, connectOptions);
      context.tick();
    }
  }

  protected static void fillColumn(
    com.valsalia.sql.ByteCursor[][] cells,
    int level,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int mode,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    for (int j = level; j < sources.length; j++) {
      fillCell(cells[j], level, j, sources[j], filter, limit, connectOptions);
      context.tick();

      if ((cells[j][level] != null) && (cells[j][level].getRowCount() == 0L)) {
        // In mode 1003, an empty off-diagonal cell also empties the diagonal cell. Modes 1003 and
        // 1001 stop at the first empty cell, and other modes keep filling.
        if ((j != level) && (mode == 1003)) {
          cells[level][level] = new RangeCursor(new com.dorlafen.global.LongList(0L),
              false, 0);
        }

        if ((mode == 1003) || (mode == 1001)) {
          return;
        }
      }
    }
  }

  private static void fillCell(
    com.valsalia.sql.ByteCursor[] levels,
    int level,
    int index,
    AbstractMetadataResult source,
    ColumnFilter filter,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // scale the limit only while the product still fits in an int
    if (limit < 214748) {
      // For example, 214747 becomes 2,147,470,000, which is just under Integer.MAX_VALUE. Larger
      // limits are used unscaled.
      limit *= 10000;
    }

    if (level > 0) {
      // Each level starts from the previous level's cursor, so its conditions narrow what the
      // earlier levels produced. Level 0 starts with no cursor.
      levels[level] = levels[level - 1];
    } else {
      levels[level] = null;
    }

    int[] conditionIndexes = filter.mapping[level][index];

    if (conditionIndexes != null) {
      // The batch call is used only when there is more than one condition and no inherited cursor.
      if ((conditionIndexes.length > 1) && (levels[level] == null) &&
          (source instanceof AbstractResultSet)) {
        levels[level] = ((AbstractResultSet) source).getBatchResult(filter.values, conditionIndexes);
      } else {
        // The loop stops as soon as the running cursor has no rows, leaving the remaining
        // conditions unapplied.
        for (int m = 0;
            (m < conditionIndexes.length) &&
            ((levels[level] == null) || (levels[level].getRowCount() != 0L)); m++) {
          com.valsalia.sql.ByteCursor previous = levels[level];

          levels[level] = source.prepareItem((FilterCondition) filter.values[conditionIndexes[m]]);

          if (previous != null) {
            levels[level] = joinRelations(previous, levels[level]);
          }
        }
      }
    }

    if ((filter.backupMapping[level][index] != null) &&
        ((level != index) || (level < (filter.backupMapping.length - 1)))) {
      com.valsalia.sql.ByteCursor previous = levels[level];

      if (source.getRowIdType() == Types.BIGINT) {
        // A BIGINT row id gets a RangeCursor, and any other row id type gets a ValueList. Either
        // way the starting capacity hint is 1000.
        levels[level] = new RangeCursor(new com.dorlafen.global.LongList(1000L),
            false, 0);
      } else {
        levels[level] = new ValueList(new com.dorlafen.global.ExprList(1000), false, 0);
      }

      closeCursor(source, previous);

      // At most "limit" rows are collected. Rows are added only when forceFlag is set or the
      // source has no more rows, and the filter must also match.
      while (advanceWithFilter(source, previous, 1) && (levels[level].getRowCount() < limit)) {
        if ((connectOptions.fullScan || !source.hasMoreRows()) &&
            filter.matches(level, index, connectOptions.mode, connectOptions.encoding)) {
          levels[level].copyFrom(source);
        }
      }
    }
  }

  private static com.valsalia.sql.ByteCursor selectRowSource(AbstractResultSet resultSet,
    ColumnFilter filter) throws SQLException {
    // Only the [0][0] mapping is used here. One condition uses prepareItem, several use a batch,
    // and none returns null.
    int[] conditionIndexes = filter.mapping[0][0];

    if (conditionIndexes != null) {
      if (conditionIndexes.length == 1) {
        return resultSet.prepareItem((FilterCondition) filter.values[conditionIndexes[0]]);
      }

      if (conditionIndexes.length > 1) {
        return resultSet.getBatchResult(filter.values, conditionIndexes);
      }
    }

    return null;
  }

  private static boolean canFillCell(
    int level,
    int index,
    AbstractMetadataResult[] sources,
    ColumnFilter filter,
    com.valsalia.sql.ByteCursor rows,
    boolean force,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // This requires force or an exhausted source. Off the diagonal, or before the last source, the
    // filter itself is not consulted.
    return (force || !sources[index].hasMoreRows()) &&
    ((level != index) || (index < (sources.length - 1)) ||
    filter.matches(level, index, connectOptions.mode, connectOptions.encoding));
  }

  private static boolean canFillFrom(
    int index,
    AbstractMetadataResult[] sources,
    ColumnFilter filter,
    com.valsalia.sql.ByteCursor rows,
    boolean force,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // This has the same rule as canFillCell, but for the diagonal cell [index][index].
    return (force ||
    !sources[index].hasMoreRows()) &&
    ((index < (sources.length - 1)) ||
    filter.matches(index, index, connectOptions.mode, connectOptions.encoding));
  }

  private static Object[] expandSelectItems(
    com.dorlafen.global.ExprList items,
    ChildStatement statement) throws SQLException {
    com.dorlafen.global.ExprList expanded = new com.dorlafen.global.ExprList(items.size() * 3);

    for (int k = 0; k < items.size(); k++) {
      Object obj = items.get(k);

      if (obj instanceof String[]) {
        // A one-element String[] names a declared table, whose columns are expanded in place. An
        // unknown name throws.
        if (((String[]) obj).length == 1) {
          String s = ((String[]) obj)[0];
          int i = statement.cache.indexOf(s);

          if (i < 0) {
            throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
                "Can't call the table ").append(s).append(
                " before it is declared.").toString(), 212992);
          }

          AbstractMetadataResult source = statement.cursors[i];

          if ((source instanceof JoinTable) &&
              !((JoinTable) source).ownsColumns) {
            for (int l = 0; l < source.getColumnCount(); l++) {
              ResultValue column = source.getColumnAt(l);

              if (s.equalsIgnoreCase(column.getName()) ||
                  s.equalsIgnoreCase(column.getTableAlias())) {
                expanded.add(column);
              }
            }
          } else {
            for (int j = 0; j < source.getColumnCount(); j++) {
              expanded.add(source.getColumnAt(j));
            }
          }
        } else {
          // A longer String[] expands to every column of every source, in source order.
          for (int m = 0; m < statement.cursors.length; m++) {
            for (int n = 0;
                n < statement.cursors[m].getColumnCount(); n++) {
              expanded.add(statement.cursors[m].getColumnAt(n));
            }
          }
        }
      } else {
        if (obj instanceof com.valsalia.country.ValueRef) {
          com.valsalia.country.ValueRef ref = (com.valsalia.country.ValueRef) obj;

          if (ref.getAlias() != null) {
            // The alias is keyed by k, which is the position in items and not the position in the
            // expanded list.
            statement.columnTypes.put(ref.getAlias(), k);
          }
        }

        expanded.add(obj);
      }
    }

    return expanded.toArray();
  }

  /**
   * Returns the first of the first "count" sets that contains any of values[from..to-1], or null
   * if none does.
   */
  private static com.dorlafen.global.IntList findCoveringSet(
    com.dorlafen.global.ExprList sets,
    int count,
    int[] values,
    int from,
    int to) {
    for (int j = 0; j < count; j++) {
      com.dorlafen.global.IntList set = (com.dorlafen.global.IntList) sets.get(j);

      for (int k = from; k < to; k++) {
        if (set.contains(values[k])) {
          return set;
        }
      }
    }

    return null;
  }

  private static void addIfAbsent(com.dorlafen.global.IntList list, int value) {
    if (!list.contains(value)) {
      list.add(value);
    }
  }

  private static void addToAnySet(
    com.dorlafen.global.ExprList sets,
    int value) {
    // The value becomes a new single-element set only if no existing set already holds it.
    for (int j = 0; j < sets.size(); j++) {
      if (((com.dorlafen.global.IntList) sets.get(j)).contains(value)) {
        return;
      }
    }

    com.dorlafen.global.IntList set = new com.dorlafen.global.IntList(5);

    sets.add(set);
    set.add(value);
  }

  private static void mergeRange(
    com.dorlafen.global.ExprList sets,
    int[] values,
    int from,
    int to) {
    // The range is merged into the first overlapping set, or into a new set if none overlaps.
    // Duplicates are skipped.
    com.dorlafen.global.IntList set = findCoveringSet(sets, sets.size(), values, from,
        to);

    if (set == null) {
      set = new com.dorlafen.global.IntList((to - from) + 1);
      sets.add(set);
    }

    for (int j = from; j < to; j++) {
      if (!set.contains(values[j])) {
        set.add(values[j]);
      }
    }
  }

  private static int[] mergeSets(com.dorlafen.global.ExprList sets) {
    // Going from the last set backwards, each set that overlaps an earlier one is folded into it
    // and removed. For example, {0,1},{2},{1,2} collapses to {0,1,2}.
    for (int k = sets.size() - 1; k > 0; k--) {
      int[] values = ((com.dorlafen.global.IntList) sets.get(k)).toArray();
      com.dorlafen.global.IntList covering = findCoveringSet(sets, k, values, 0,
          values.length);

      if (covering != null) {
        for (int i = 0; i < values.length; i++) {
          if (!covering.contains(values[i])) {
            covering.add(values[i]);
          }
        }

        sets.removeAt(k);
      }
    }

    com.dorlafen.global.IntList merged = new com.dorlafen.global.IntList();

    // The result concatenates the remaining sets in order, after compacting each one.
    for (int j = 0; j < sets.size(); j++) {
      com.dorlafen.global.IntList set = (com.dorlafen.global.IntList) sets.get(j);

      set.compact();
      merged.addAll(set);
    }

    return merged.toArray();
  }

  private static int[] filterByMask(
    com.dorlafen.global.IndexMask mask,
    int[] values) {
    // Keeps the mask indices whose recorded values overlap "values".
    com.dorlafen.global.IntList matched = new com.dorlafen.global.IntList(mask.size());
    int[] indices = mask.indices();

    for (int i = 0; i < indices.length; i++) {
      if (com.dorlafen.global.ArgumentUtil.indexOf(values, 0, values.length,
            mask.get(indices[i])) >= 0) {
        matched.add(indices[i]);
      }
    }

    return matched.toArray();
  }

  private static void buildSelectList(
    Object[] items,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ExprList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    com.dorlafen.global.ExprList selected = new com.dorlafen.global.ExprList(items.length);
    com.dorlafen.global.IntList lastSources = new com.dorlafen.global.IntList(items.length);

    for (int i = 0; i < items.length; i++) {
      int first = 0;
      int[] path;

      // A null row value depends on every source, so its path is 0 through sources.length-1.
      if ((items == statement.rowValues) && (statement.nulls != null) &&
          statement.nulls[i]) {
        path = new int[statement.cursors.length];

        for (int k = 0; k < path.length; k++) {
          path[k] = k;
        }
      } else {
        path = resolveFlags(items, i, statement, 1);

        if (path[0] == -2147483546) {
          first = 1;
        }

        // resolve the first-table and last-table markers
        if (path[first] == -2147483544) {
          path[first] = 0;
        } else if (path[first] == -2147483543) {
          int count = statement.cursors.length;

          if (count == 1) {
            path[first] = count - 1;
          } else {
            path = new int[] { count - 2, count - 1 };
          }
        }

        // Constants and row-id columns are left out of the select list, the sets and the mask.
        if ((path[first] == -2147483545) ||
            ((items[i] instanceof com.valsalia.country.ValueRef) &&
            (((com.valsalia.country.ValueRef) items[i]).getValue() instanceof RowIdColumn))) {
          continue;
        }
      }

      mergeRange(sets, path, first, path.length);
      // The mask is keyed by the position in "selected", so it stays aligned with store.values
      // after items are skipped.
      mask.record(selected.size(), path[first]);
      selected.add(items[i]);
      lastSources.add(path[path.length - 1]);
    }

    store.values = selected.toArray();
    store.positions = lastSources.toArray();

    store.flags = new boolean[store.values.length];
  }

  private static void buildGroupBy(
    Object[] keys,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ExprList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    store.keys = keys;
    store.dirty = new boolean[store.keys.length];
    store.order = new int[store.keys.length];

    for (int i = 0; i < store.keys.length; i++) {
      int[] path = resolveFlags(store.keys, i, statement, 0);
      int first = 0;

      if (path[0] == -2147483546) {
        first = 1;
      }

      if (path[first] == -2147483544) {
        path[first] = 0;
      } else if (path[first] == -2147483543) {
        int count = statement.cursors.length;

        if (count == 1) {
          path[first] = count - 1;
        } else {
          path = new int[] { count - 2, count - 1 };
        }
      }

      store.order[i] = path[path.length - 1];

      // store.order is set before this check, so it is already written when a constant key throws.
      if (path[first] == -2147483545) {
        throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
            "Please don't use ").append(store.keys[i]).append(
            ", one constant value, as Group By condition.").toString(), 270337);
      }

      mergeRange(sets, path, first, path.length);
      mask.record(i, path[first]);
    }
  }

  private static void buildOrderBy(
    com.dorlafen.global.ExprList orders,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ExprList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    store.rowKeys = new Object[orders.size()];
    store.newFlags = new boolean[store.rowKeys.length];
    store.sortedIndices = new int[store.rowKeys.length];

    for (int i = 0; i < orders.size(); i++) {
      Object obj = orders.get(i);
      Object key;
      boolean flag = false;

      // An Object[] entry carries its key at [0] and sets the per-key flag.
      if (obj instanceof Object[]) {
        key = ((Object[]) obj)[0];
        flag = true;
      } else {
        key = obj;
      }

      // a number refers to a position in the select list
      if (key instanceof Integer) {
        int position = ((Integer) key).intValue();

        // Positions are 1-based. A number outside 1 to rowValues.length is left as an Integer key.
        if ((position >= 1) && (position <= statement.rowValues.length)) {
          key = statement.rowValues[position - 1];
        }
      }

      store.rowKeys[i] = key;
      store.newFlags[i] = flag;

      int[] path = resolveFlags(store.rowKeys, i, statement, 1);
      int first = 0;

      if (path[0] == -2147483546) {
        first = 1;
      }

      if (path[first] == -2147483544) {
        path[first] = 0;
      } else if (path[first] == -2147483543) {
        int count = statement.cursors.length;

        if (count == 1) {
          path[first] = count - 1;
        } else {
          path = new int[] { count - 2, count - 1 };
        }
      }

      store.sortedIndices[i] = path[path.length - 1];

      if (path[first] == -2147483545) {
        throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
            "Please don't use ").append(key).append(
            ", one constant value, as Order By condition.").toString(), 270337);
      }

      mergeRange(sets, path, first, path.length);
      mask.record(i, path[first]);
    }
  }


  // ---- merged from CursorUtil.5.java ----



    /**
     * Adds one row of resolved values for the flagged columns, but only when every
     * column is flagged and has a non-null source value.
     */
    private static void applyConvertedValues(com.dorlafen.global.RowSink target, Object[] values,
                                            boolean[] isLocalQuery,
                                            int mode,
                                            String encoding) {

        Object[] converted = new Object[values.length];
        int validLength = 0;
        for (int j = 0; j < values.length; j++) {
            if (!isLocalQuery[j])
                continue;
            try {
                converted[j] = Operators .resolve(values[j], mode, encoding);
                // The count uses the source value, not the converted one. A column whose resolve
                // throws is not counted, so any failure suppresses the row.
                if (values[j] != null) {
                    validLength++;
                }
            } catch (SQLException e) {
                // a column that cannot be resolved is left empty
            }
        }
        // An empty values array gives 0 == 0 and adds an empty row.
        if (validLength == values.length)
            target.add(converted);
    }

    /** Positions the data set, and its index cursor if any, before the first row. */
    protected static final void closeCursor(AbstractMetadataResult dataSet, ByteCursor fi) throws SQLException {
        if (fi == null) {
            dataSet.beforeFirst();
        } else {
            // With an index cursor, only these two kinds of data set are repositioned themselves.
            // Other kinds move only through the index cursor.
            if (dataSet instanceof ResultSetDataSet || dataSet instanceof JoinTable) {
                dataSet.beforeFirst();
            }
            fi.reset();
        }
    }

    /** Positions the data set, and its index cursor if any, after the last row. */
    protected static final void endCursor(AbstractMetadataResult dataSet, ByteCursor fi) throws SQLException {
        if (fi == null) {
            dataSet.afterLast();
        } else {
            if (dataSet instanceof ResultSetDataSet || dataSet instanceof JoinTable) {
                dataSet.afterLast();
            }
            fi.mark();
        }
    }

    /** Positions the stream before its first entry. */
    protected static final void closeStream(ByteCursor di) throws SQLException {
        di.reset();
    }

    /** Positions the stream after its last entry. */
    protected static final void endStream(ByteCursor di) throws SQLException {
        di.mark();
    }

    /** Moves the data set by {@code amount} rows, through its index cursor when one is given. */
    static protected boolean advanceWithFilter(AbstractMetadataResult dataSet, ByteCursor ci, int amount) throws SQLException {
        if (ci == null) {
            return dataSet.moveRelative(amount);
        } else {
            // applyFilter runs only after a successful advance, and both must succeed.
            return ci.skip(amount) && dataSet.applyFilter(ci);
        }
    }

    /** Nested-loop move over the joined tables by {@code i} matching rows (backwards when negative). */
    static protected final void executeNestedLoop(int i, AbstractMetadataResult[] dataSets, Object[] values, ExecutionContext executon, CachedResult cache, int tempFileLevel, ConnectOptions options) throws SQLException {
        // Resumes at the level where the previous move stopped. The level is saved back to
        // cache.generation at the end.
        int index = cache.generation;
        int step = 1;
        // A negative count moves backwards: the count becomes positive and each step is -1.
        if (i < 0) {
            i = -i;
            step = -step;
        }

        outer:
        while (i > 0) {
            // Depth-first walk. A success descends one level, and a failure backs up so the outer
            // level advances.
            if (advanceWithFilter(dataSets[index], cache.cache2[index][index], step)) {
                if (canFillFrom(index, dataSets, cache.source, cache.cache2[index][index], options.fullScan, options)) {
                    if (cache.indexMap[index] != null) {
                        for (int j = 0; j < cache.indexMap[index].length; j++) {
                            int ti = cache.indexMap[index][j];
                            if (cache.dirty != null && cache.dirty[ti])
                                continue;
                            cache.cache[ti] = Operators .resolve(values[ti], options.mode, options.encoding);
                        }
                    }
                    // Only a full-depth combination that passes the filters counts toward i.
                    if (index == dataSets.length - 1) {
                        if (allMatch(cache.cache, options)) {
                            i--;
                        }

                    } else {
                        index++;
                        // The next level is refilled from the values bound at outer levels. It is
                        // then placed at its start or end to match the direction.
                        fillColumn(cache.cache2, index, cache.source, dataSets, executon, 1003, tempFileLevel, options);
                        if (step > 0) {
                            closeCursor(dataSets[index], cache.cache2[index][index]);
                        } else {
                            endCursor(dataSets[index], cache.cache2[index][index]);
                        }
                    }
                }
            } else {
                // The outermost table is exhausted, so fewer moves than requested were made.
                if (index == 0)
                    break outer;
                index--;
            }
            executon.tick();
        }
        cache.generation = index;
    }

    /**
     * Passes {@code row} to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setRowLimit(PageSlot _this, int row) throws SQLException {
        if (_this instanceof ChildResultSlot) {

            ChildResultSlot tmp = (ChildResultSlot) _this;
            // Only an ExternalSorter cursor drops the row; other cursors are left as they are.
            if (tmp.cursor instanceof ExternalSorter) {
                tmp.cursor.limitRows(row);
            }

        } else {
            // Any slot that is not a ChildResultSlot is cast to CachedResult.
            CachedResult cache = (CachedResult) _this;
            if (cache.cache2 != null && cache.cache2[0][0] != null) {
                cache.cache2[0][0].setFlags(row);
            }
        }
    }

    /**
     * Passes a value for position {@code row} to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setParameter(PageSlot _this, int row, Object value) throws SQLException {
        if (_this instanceof ChildResultSlot) {

            ChildResultSlot rs = (ChildResultSlot) _this;
            if (rs.cursor instanceof ExternalSorter) {
                rs.cursor.updateRow(row, RowKeyUtil.toKey(value));
            }

        } else {
            CachedResult cache = (CachedResult) _this;
            if (cache.cache2 != null && cache.cache2[0][0] != null) {
                cache.cache2[0][0].setObject(row, value);
            }
        }
    }

    /**
     * Passes a value to the materialized cursor, or to the first table's index cursor.
     */
    protected static final void setValueAt(PageSlot dataSet, Object value, int index) throws SQLException {
        if (dataSet instanceof ChildResultSlot) {

            ((ChildResultSlot) dataSet).cursor.setRowBytes(RowKeyUtil.toKey(value), index);
        } else {
            CachedResult resultValues = (CachedResult) dataSet;
            if (resultValues.cache2 != null && resultValues.cache2[0][0] != null) {
                resultValues.cache2[0][0].setValue(value);
            }
        }
    }

    /**
     * Moves the materialized cursor by {@code i} rows that pass the filters (backwards when negative).
     */
    static protected final void drainLoop(int i, AbstractMetadataResult[] dataSets, int[] mappings, ExternalSorter op, Object[] values, ConnectOptions options) throws SQLException {
        int step = 1;
        if (i < 0) {
            i = -i;
            step = -step;
        }
        while (i > 0) {
            // Only rows passing the filters count toward i, and an exhausted cursor ends the move
            // early.
            if (op.move(step)) {
                if (allMatch(values, options))
                    i--;
            } else {
                break;
            }
        }
    }

    /**
     * Counts or estimates the number of rows the result will produce.
     */
    protected static final int computeRowCount(boolean isLocal, AbstractMetadataResult[] dataSets, Object[] cache, ExecutionContext cr, PageSlot _this, ConnectOptions options) throws SQLException {
        int tmpFile = 0;
        if (_this instanceof CachedResult) {
            CachedResult cache_n = (CachedResult) _this;

            // With aggregate blocks the result is always a single row.
            if (cache_n.blocks != null) {
                tmpFile = 1;
            } else if (isLocal && cache_n.source.values != null) {
                if (dataSets.length != 0) {
                    tmpFile = 0;
                    int i = 0;
                    int index = 0;
                    // ownerId caps the exact count, and counting stops once that many rows are
                    // found.
                    index += _this.ownerId;

                    // All levels are rewound before and after counting, so every cursor ends
                    // before its first row whatever the count moved.
                    for (int k = 0; k < dataSets.length; k++) {
                        closeCursor(dataSets[k], cache_n.cache2[k][k]);
                    }

                    outer:for (;tmpFile < index;) {
                        if (advanceWithFilter(dataSets[i], cache_n.cache2[i][i], 1)) {

                            if (canFillFrom(i, dataSets, cache_n.source, cache_n.cache2[i][i], options.fullScan, options)) {
                                if (i == dataSets.length - 1) {
                                    tmpFile++;
                                } else {
                                    i++;
                                    fillColumn(cache_n.cache2, i, cache_n.source, dataSets, cr, 1003, index, options);
                                    closeCursor(dataSets[i], cache_n.cache2[i][i]);
                                }
                            }
                        } else {
                            if (i == 0)
                                break outer;
                            i--;

                        }
                        cr.tick();
                    }

                    for (int k = 0; k < dataSets.length; k++) {
                        closeCursor(dataSets[k], cache_n.cache2[k][k]);
                    }
                } else {
                    int i = 0;

                    // With no tables there is one row, or as many as the longest array-valued
                    // column. For example, arrays of 2 and 5 elements give 5.
                    tmpFile = 1;
                    if (cache_n.indexMap[i] != null) {
                        for (int j = 0; j < cache_n.indexMap[i].length; j++) {
                            int ti = cache_n.indexMap[i][j];
                            if (cache_n.dirty != null && cache_n.dirty[ti])
                                continue;
                            cache_n.cache[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);
                            if (cache_n.cache[ti] instanceof Object[]) {
                                if (tmpFile < ((Object[]) cache_n.cache[ti]).length) {
                                    tmpFile = ((Object[]) cache_n.cache[ti]).length;
                                }
                            }
                        }
                    }
                }
            } else {
                // Estimate only: the product of each table's maximum size, except that the first
                // table uses its index cursor's row count when one exists. For example, a count of
                // 10 with two tables of 100 and 50 gives 50,000.
                tmpFile = 1;
                for (int i = 0; i < dataSets.length; i++) {
                    if (i > 0 || cache_n.cache2[i][i] == null) {
                        tmpFile *= dataSets[i].getMaxBytes(isLocal);
                    } else {
                        tmpFile *= cache_n.cache2[i][i].getRowCount();
                    }
                }
            }
            // Example: a product that wraps to Integer.MIN_VALUE becomes 0 | 2^28 = 268,435,456.
            // Any negative product ends up non-negative and at least 2^28.
            if (tmpFile < 0) {
                // overflowed product: keep it positive and large
                tmpFile = tmpFile & Integer.MAX_VALUE | (1 << 28);
            }

        } else {
            tmpFile = (int) ((ChildResultSlot) _this).cursor.getRowCount();
        }
        return tmpFile;
    }

    /**
     * Nested-loop fetch into a com.dorlafen.global.RowSink, up to {@code limit} rows, with aggregate blocks when present.
     */
    static protected void fetchRows(AbstractMetadataResult[] dataSets, Object[] cache, com.dorlafen.global.RowSink rd, ExecutionContext cr, CachedResult ref, int limit, boolean isLocal, ConnectOptions options) throws SQLException {

        // Continues from the level reached by the previous fetch.
        int index = ref.generation;
        // An aggregate keeps a single row, added only while the buffer is empty, so a limit of 2
        // is never reached and the loop runs until every joined row has been fed to the blocks.
        // With a limit of 1 it would stop after the first row.
        if (limit <= 1 && ref.blocks != null) {
            limit = 2;
        }
        if (dataSets.length != 0) {
            outer:
            while (rd.size() < limit) {

                if (advanceWithFilter(dataSets[index], ref.cache2[index][index], 1)) {
                    if (canFillFrom(index, dataSets, ref.source, ref.cache2[index][index], options.fullScan, options)) {

                        if (ref.indexMap[index] != null) {
                            for (int j = 0; j < ref.indexMap[index].length; j++) {
                                int li = ref.indexMap[index][j];
                                // Flagged columns are left unresolved here. With aggregate blocks
                                // they are filled after the loop.
                                if (ref.dirty != null && ref.dirty[li])
                                    continue;
                                ref.cache[li] = Operators .resolve(cache[li], options.mode, options.encoding);
                            }
                        }
                        if (index == dataSets.length - 1) {
                            // Blocks are evaluated for every full-depth row, without the filter
                            // test used for plain rows.
                            if (ref.blocks != null) {
                                for (int i = 0; i < ref.blocks.length; i++) {
                                    ref.blocks[i].evaluate(options.mode, options.encoding);
                                }
                                if (rd.size() == 0) {
                                    rd.add(ArgumentUtil.copyOf(ref.cache));
                                }
                            } else {
                                if (allMatch(ref.cache, options)) {

                                    // The extra trailing slot, when present, carries the innermost
                                    // table's value object and its hasMoreRows flag.
                                    if (ref.cache.length > cache.length) {
                                        ref.cache[cache.length] = new BoundValue( dataSets[index] .getValueObject(),  dataSets[index].hasMoreRows());
                                    }

                                    // resultValues is reused for every row, so each buffered row
                                    // must be a copy.
                                    rd.add(ArgumentUtil.copyOf(ref.cache));
                                }
                            }
                        } else {
                            index++;
                            fillColumn(ref.cache2, index, ref.source, dataSets, cr, 1003, limit, options);
                            closeCursor(dataSets[index], ref.cache2[index][index]);
                        }
                    }
                } else {
                    if (index == 0)
                        break outer;
                    index--;

                }
                cr.tick();
            }
            // After an aggregate with no row, a local query may still get one row from the flagged
            // columns. Otherwise the single row has its flagged columns refreshed, or is dropped
            // if the filters fail.
            if (ref.blocks != null && ref.dirty != null) {
                if (rd.size() == 0) {
                    if (isLocal) {
                        applyConvertedValues(rd, cache, ref.dirty, options.mode, options.encoding);
                    }
                } else {
                    copyNewColumns(rd, cache, ref, options);
                }
            }
            // Saved so the next fetch resumes at this level.
            ref.generation = index;
        } else {

            // With zero tables there is one evaluation. tmpFile records the longest array among
            // the resolved columns for the expansion below.
            int tmpFile = 0;
            if (ref.indexMap[index] != null) {
                for (int j = 0; j < ref.indexMap[index].length; j++) {
                    int ti = ref.indexMap[index][j];
                    if (ref.dirty != null && ref.dirty[ti])
                        continue;
                    ref.cache[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);
                    if (ref.cache[ti] instanceof Object[]) {
                        if (tmpFile < ((Object[]) ref.cache[ti]).length) {
                            tmpFile = ((Object[]) ref.cache[ti]).length;
                        }
                    }
                }
            }

            if (ref.blocks != null) {
                for (int m = 0; m < ref.blocks.length; m++) {
                    ref.blocks[m].evaluate(options.mode, options.encoding);
                }
                if (rd.size() == 0) {
                    rd.add(ArgumentUtil.copyOf(ref.cache));
                }
            } else {
                if (allMatch(ref.cache, options)) {

                    if (ref.cache.length > cache.length) {
                        ref.cache[cache.length] = new BoundValue( dataSets[index].getValueObject(),  dataSets[index].hasMoreRows());
                    }

                    rd.add(ArgumentUtil.copyOf(ref.cache));
                }
            }

            if (ref.blocks != null && ref.dirty != null) {
                if (rd.size() == 0) {
                    if (isLocal) {
                        applyConvertedValues(rd, cache, ref.dirty, options.mode, options.encoding);
                    }
                } else {
                    copyNewColumns(rd, cache, ref, options);

                }
                // Blocks are finished only in this single-evaluation path.
                for (int m = 0; m < ref.blocks.length; m++) {

                    ref.blocks[m].reset();

                }
            }

            // expand array-valued columns of the last row into one row per element
            if (tmpFile > 0) {
                Object[] last = (Object[]) rd.get(rd.size() - 1);
                for (int m = 0; m < tmpFile; m++) {
                    Object[] array = ArgumentUtil.copyOf(last);
                    for (int j = 0; j < ref.indexMap[index].length; j++) {
                        int ti = ref.indexMap[index][j];
                        if ((last[ti] instanceof Object[]) && (ref.dirty == null || !ref.dirty[ti])) {
                            Object[] fst = (Object[]) last[ti];
                            if (fst.length > m) {
                                array[ti] = fst[m];
                            } else {
                                array[ti] = null;
                            }
                        }

                    }
                    rd.add(array);
                }
            }
        }
    }

    /**
     * Fetch from the materialized cursor: positions the tables from each stored row and evaluates the projection.
     */
    /**
     * Reads up to limit rows of the cursor at index ahead and puts it back before its first row,
     * as a prepared single-table query is run first (BaseConnection.optimizeQuery).
     */
    static protected void optimize(StatementState.Projection projection, AbstractMetadataResult[] cursors, int index, int limit) throws SQLException {
        AbstractMetadataResult table = cursors[index];
        table.beforeFirst();
        for (int n = 0; n < limit && table.moveRelative(1); n++) {
        }
        table.beforeFirst();
    }

    /** Positions a sorted result's cursor before its first row. */
    static protected void reset(ExternalSorter cursor) {
        cursor.beforeFirst();
    }

    /** Positions a sorted result's cursor after its last row. */
    static protected void sync(ExternalSorter cursor) {
        cursor.beforeFirst();
        cursor.move(cursor.size() + 1L);
    }

    static protected void fetchRowsSimple(AbstractMetadataResult[] dataSets, Object[] cache, com.dorlafen.global.RowSink rd, ExecutionContext cr, ChildResultSlot ref, int limit, boolean isLocal, ConnectOptions options) throws SQLException {

        while (rd.size() < limit) {
            if (!ref.cursor.move(1L))
                break;
            if (ref.reader != null) {
                if (ref.hasColumns) {
                    ref.cursor.loadRow(null, 0, options.mode);
                } else {
                    ref.cursor.loadRow(null, 0, options.mode);
                }
            }

            // Each stored row holds one key per table listed in types. acceptValue repositions
            // those tables so the projection reads their current row.
            for (int i = 0; i < ref.types.length; i++) {

                dataSets[ref.types[i]].acceptValue(ref.cursor.getRowId(i));
            }

            // Every projection column is resolved here, flagged ones included.
            for (int k = 0; k < cache.length; k++) {

                ref.cache[k] = Operators.resolve(cache[k], options.mode, options.encoding);
            }
            if (allMatch(ref.cache, options)) {

                if (ref.cache.length > cache.length) {
                    ref.cache[cache.length] = new BoundValue( dataSets[ref.types[0]].getValueObject(),  dataSets[ref.types[0]] .hasMoreRows());
                }
                // With a reader and no columns the buffer holds one row. The first match is added
                // and each later match overwrites row 0, so a limit above 1 is never reached and
                // the cursor is read to its end.
                if (ref.reader != null && !ref.hasColumns && rd.size() == 1) {
                    rd.set(0, ArgumentUtil.copyOf(ref.cache));
                } else {
                    if (ref.reader != null && ref.reader.nullBitmap != null) {

                        // clear the columns whose mask bits are set in the evaluated flag
                        int flag = 0;
                        // Example: flag 5 with mask pair {3, 4} gives 5 & 4 != 0, so column 3
                        // becomes null, while a pair {1, 2} is left alone. A non-numeric result
                        // clears nothing.
                        Object value = ref.reader.nullBitmap .evaluate( options.mode,  options.encoding);
                        if (value instanceof Number) {
                            flag = ((Number) value).intValue();
                        }
                        if (flag != 0) {
                            int[][] maskArray = ref.reader.bitmasks;
                            for (int i = 0; i < maskArray.length; i++) {
                                if ((flag & maskArray[i][1]) != 0) {
                                    ref.cache[maskArray[i][0]] = null;

                                }
                            }
                        }
                    }
                    rd.add(ArgumentUtil.copyOf(ref.cache));
                }
            }
            cr.tick();
        }
        // When nothing matched, a local query may still return one row built from the flagged
        // columns.
        if (rd.size() == 0) {
            if (isLocal && ref.dirty != null) {
                applyConvertedValues(rd, cache, ref.dirty, options.mode, options.encoding);
            }
        }

    }

    /**
     * CONNECT BY: walks the hierarchy from {@code key} and appends matching rows to {@code rows}.
     */
    private static void connectByRecurse(PageSlot _this, StartCondition select, VisitedSet set, int index, Object key, AbstractMetadataResult dataSet, Object[] cache, com.dorlafen.global.RowSink rows,
                                                 ExecutionContext executon, int max, ConnectOptions options) throws SQLException {

        // The tracker reports this depth while this level's rows are tested.
        if (select.levelColumn != null) {
            select.levelColumn.setValue(com.dorlafen.global.ValueUtil.valueOf(index));
        }
        Object[] array = new Object[cache.length + 1];
        if (select.value == null) {
            dataSet.beforeFirst();
            while (rows.size() < max && dataSet.moveRelative(1L)) {
                // The operator's result is compared by reference, so only the Boolean.TRUE
                // constant counts as a match.
                if ((options.fullScan || !dataSet.hasMoreRows())&& allMatch(_this.cache, options)
                        && Operators
                        .applyOperator( 1036,
                                Operators
                                .resolve(
                                        select.second,
                                        options.mode, options.encoding),
                                key,
                                options.mode, options.encoding) == Boolean.TRUE) {

                    for (int i = 0; i < cache.length; i++) {
                        array[i] = Operators .resolve(cache[i], options.mode, options.encoding);

                    }
                    Object value2 = dataSet.getValueObject();

                    // A value already in the set closes a cycle. With noCycle the row is skipped
                    // silently; otherwise the query fails with error 5174. Recursion only follows
                    // values newly added to the set, and only while rows.size() < max, so the
                    // depth stays bounded.
                    if (set.contains(value2)) {
                        if (select.flag) {

                        } else {
                            throw ExceptionFactory .create("CONNECT BY loop in user data", 5174);
                        }
                    } else {
                        array[cache.length] = new BoundValue(value2, dataSet.hasMoreRows());
                        rows.add(array);
                        // The array now belongs to rows, so the next match needs a fresh one.
                        array = new Object[cache.length + 1];

                        set.add(value2);
                        // The recursive call moves this same data set, so the current value is
                        // saved here and restored through acceptValue afterwards, letting the
                        // outer scan go on from this row.
                        Object value = dataSet.getValueObject();

                        connectByRecurse(_this, select, set, index + 1, Operators .resolve(select.first,  options.mode, options.encoding), dataSet, cache, rows,executon, max, options);
                        dataSet.acceptValue(value);

                        // The recursive call set the tracker to deeper levels, so this level is
                        // restored before further rows are tested.
                        if (select.levelColumn != null) {
                            select.levelColumn.setValue(com.dorlafen.global.ValueUtil.valueOf(index));
                        }
                    }
                }
                executon.tick();
            }
        } else {
            // The key must be on the start node before openFilter, so that the filter is opened
            // for this key.
            select.value.right = key;
            ByteCursor ref = dataSet.prepareItem(select.value);
            closeCursor(dataSet, ref);
            while (rows.size() < max && ref.skip(1L) && dataSet.applyFilter(ref)) {
                if ((options.fullScan || !dataSet.hasMoreRows()) && allMatch(_this.cache, options)) {
                    for (int i = 0; i < cache.length; i++) {
                        array[i] = Operators .resolve(cache[i], options.mode, options.encoding);
                    }

                    Object value2 = dataSet.getValueObject();
                    if (set.contains(value2)) {
                        if (select.flag) {

                        } else {
                            throw ExceptionFactory .create("CONNECT BY loop in user data", 5174);
                        }
                    } else {
                        array[cache.length] = new BoundValue(value2, dataSet.hasMoreRows());
                        rows.add(array);
                        array = new Object[cache.length + 1];
                        set.add(value2);
                        connectByRecurse(_this, select, set, index + 1, Operators .resolve(select.first,  options.mode, options.encoding), dataSet, cache, rows,executon, max, options);
                        if (select.levelColumn != null) {
                            select.levelColumn.setValue(com.dorlafen.global.ValueUtil.valueOf(index));
                        }
                    }

                }

                executon.tick();
            }
        }
    }

    /**
     * True if every filter evaluates to true; no filters count as true.
     */
    private static final boolean allMatch(Object[] filters, ConnectOptions options) throws SQLException {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {

                // Stops at the first filter that is false.
                if (!Operators .asBoolean(filters[i],  options.mode,  options.encoding))
                    return false;

            }
        }
        return true;

    }

    /**
     * Refreshes the flagged columns of the last row when the filters match, else removes that row.
     */
    static private final void copyNewColumns(com.dorlafen.global.RowSink rd, Object[] cache, CachedResult ref, ConnectOptions options) throws SQLException {
        // Expects a non-empty buffer and non-null dynamicFlags, as both callers check before
        // calling.
        if (allMatch(ref.cache, options)) {
            Object[] last = (Object[]) rd.get(rd.size() - 1);
            for (int ti = 0; ti < ref.dirty.length; ti++) {
                if (ref.dirty[ti])
                    last[ti] = Operators .resolve(cache[ti], options.mode, options.encoding);

            }

        } else {
            rd.removeAt(rd.size() - 1);

        }
    }

    /**
     * Releases the previous materialized cursor and builds a new one.
     */
    protected static void rebuildResult(ChildResultSlot result, ColumnFilter filter, AbstractMetadataResult[] joins,
                                    ColumnStore upd, RowWriter select, ExecutionContext cr, int newLimit, ConnectOptions options) throws SQLException {

        // Each build gets a fresh square matrix of cursor references, one row and column per
        // joined table.
        ByteCursor[][] cursorRefs = new ByteCursor[joins.length][joins.length];
        // The old cursor is released before its replacement is built.
        if (result.cursor != null) {
            result.cursor.release();
        }
        result.cursor = runAllStages(joins, filter, cursorRefs, upd, select, cr, newLimit, options);

    }

    /**
     * Materializes the joined rows into a new cursor, either by nested loops over the key
     * tables or by re-reading the rows of an existing cursor.
     */
    static private ExternalSorter buildJoinResult(AbstractMetadataResult[] joins, ColumnFilter filter,
                                                  ByteCursor[][] cursorRefs, ColumnStore upd,
                                                  RowWriter select,
                                                  ExternalSorter cursor0,
                                                  ExecutionContext cr, int maximum, ConnectOptions options) throws SQLException {

        // Row-id size of each key table; their sum is reserved in every record.
        int[] dataSize = new int[upd.keyIds.length];
        int totalDataSize = 0;
        for (int i = 0; i < upd.keyIds.length; i++) {
            dataSize[i] = joins[upd.keyIds[i]].getRowIdSize();
            totalDataSize += dataSize[i];
        }

        // UTF-8 is used when no encoding is set.
        String charset = options.encoding != null ? options.encoding
                : "UTF-8";
        RecordLayout reader = new RecordLayout(upd.keyIds, upd.values,
                upd.flags, upd.positions, upd.pendingIndices,
                totalDataSize, select, null, false, options.mode, charset);

        ExternalSorter target = new ExternalSorter(
                1091, reader.buffer.length,
                reader.bufferOffset, reader.sizeFlags, reader.offsets,
                reader.lengths, reader.extraSize, dataSize, select, cr,
                options, charset);
        if (cursor0 == null) {
            int i = 0;

            // i is the position in keyIds and index the table it names. fillDiagonal prepares
            // level i's cursor before each descent.
            fillDiagonal(cursorRefs, i, filter, joins, cr, upd.keyIds,
                    maximum, options);

            int index = upd.keyIds[i];
            AbstractMetadataResult dataSet0 = joins[index];

            closeCursor(dataSet0, cursorRefs[index][index]);
            outer:
            while (true) {
                if (advanceWithFilter(dataSet0, cursorRefs[index][index], 1)) {
                    if (canFillFrom(index, joins, filter,
                            cursorRefs[index][index], options.fullScan,
                            options)) {

                        // The buffer is shared by all levels. Each level writes only its own
                        // columns and row id, so the parts from outer levels stay valid while
                        // inner levels iterate.
                        if (reader.indexGroups[i] != null) {
                            for (int j = 0; j < reader.indexGroups[i].length; j++) {

                                int ti = reader.indexGroups[i][j];
                                int idx = reader.columnIndexes[ti];
                                Object value = Operators .resolve(
                                        reader.values[idx],
                                        options.mode,
                                        options.encoding);
                                target.writeField(
                                        reader.sizeFlags[ti],
                                        reader.columnTypes[ti],
                                        reader.nullFlags[idx], value,
                                        reader.buffer,
                                        reader.offsets[ti],
                                        reader.lengths[ti], (byte) 0);

                            }
                        }

                        dataSet0
                                .writeBinary(target, reader.buffer, i);
                        // At full depth the extra data is written at bufferOffset + extraSize,
                        // then the whole buffer is appended as one row.
                        if (i == upd.keyIds.length - 1) {
                            if (select != null) {
                                select
                                        .write(reader.buffer,
                                                reader.bufferOffset
                                                        + reader.extraSize,
                                                options);
                            }
                            target.appendRow(reader.buffer,
                                    options.mode);

                        } else {
                            i++;
                            fillDiagonal(cursorRefs, i, filter, joins, cr,
                                    upd.keyIds, maximum, options);
                            index = upd.keyIds[i];
                            dataSet0 = joins[index];

                            closeCursor(dataSet0, cursorRefs[index][index]);
                        }
                    }
                } else {
                    // Backing up leaves the outer cursor where it was, so its next advance moves
                    // on.
                    if (i == 0)
                        break outer;
                    i--;
                    index = upd.keyIds[i];
                    dataSet0 = joins[index];

                }

            }
        } else {
            // Re-read path: each stored row is decoded, the key tables are repositioned from their
            // stored keys, and their row ids and all columns are written again.
            cursor0.beforeFirst();

            while (cursor0.move(1L)) {
                cursor0.loadRow(reader.buffer, reader.bufferOffset
                                + reader.extraSize,
                        options.mode);
                for (int i = 0; i < upd.keyIds.length; i++) {
                    int index = upd.keyIds[i];
                    AbstractMetadataResult dataSet0 = joins[index];

                    dataSet0.acceptValue(cursor0.getRowId(i));
                    dataSet0.writeBinary(target,
                            reader.buffer, i);
                }

                for (int i = 0; i < reader.columnIndexes.length; i++) {
                    int index = reader.columnIndexes[i];
                    Object value = Operators .resolve(reader.values[index],
                            options.mode,
                            options.encoding);
                    target
                            .writeField(
                                    reader.sizeFlags[i],
                                    reader.columnTypes[i],
                                    reader.nullFlags[index],
                                    value, reader.buffer,
                                    reader.offsets[i],
                                    reader.lengths[i], (byte) 0);
                }
                if (select != null) {
                    select.write(reader.buffer,
                            reader.bufferOffset
                                    + reader.extraSize,
                            options);
                }
                target.appendRow(reader.buffer,
                        options.mode);

            }
        }
        // The row count is capped only here. Both loops append every match, and setLimit runs
        // after finish.
        target.finish(options.mode);
        target.setLimit(maximum);
        return target;

    }

  // ---- merged from CursorUtil.6.java ----

	private static final int MODE_ADD = 1;
	private static final int MODE_REP = 8;
	
    /**
	 * Run a leaf select.
	 */
	private static ExternalSorter runPlan(AbstractMetadataResult[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, RowWriter big, ExecutionContext stack, int n, ConnectOptions conn)
			throws SQLException
	{
		// lens holds each source's row-id size in key order and totallen their sum, which is the
		// room the layout reserves for row ids; for example, sizes 4 and 8 give 12.
		int[] lens = new int[dts.keyIds.length];
		int totallen = 0;
		for (int i = 0; i < dts.keyIds.length; i++)
		{
			lens[i] = items[dts.keyIds[i]].getRowIdSize();
			totallen += lens[i];
		}
		String encoding = conn.encoding != null ? conn.encoding : "UTF-8";
		RecordLayout lt = new RecordLayout(dts.keyIds, dts.keys, dts.dirty, dts.order, dts.newIndices, totallen, big, dts.pendingFlag, dts.rowKeys == null, conn.flags, encoding);
		ExternalSorter index = new ExternalSorter(big == null ? 1091 : 1092, lt.buffer.length, lt.bufferOffset, lt.sizeFlags, lt.offsets, lt.lengths, lt.extraSize, lens, big, stack, conn, encoding);
		// Run the indexer.
		int i = 0, k = dts.keyIds[i];
		fillDiagonal(getters, i, fd, items, stack, dts.keyIds, Integer.MAX_VALUE, conn);
		closeCursor(items[k], getters[k][k]);
		// Depth-first nested loop over the sources in keyIds order: i is the current depth and k
		// the source at that depth. A passing row at the last depth emits one combined row;
		// otherwise the loop descends a level. An exhausted source backtracks one level, and the
		// loop ends when depth 0 is exhausted.
		while (true)
		{
			if (advanceWithFilter(items[k], getters[k][k], 1))
			{
				if (canFillFrom(k, items, fd, getters[k][k], conn.fullScan, conn))
				{
					if (lt.indexGroups[i] != null)
					{
						for (int j = 0; j < lt.indexGroups[i].length; j++)
						{
							int dummy = lt.indexGroups[i][j];
							int co = lt.columnIndexes[dummy];
							Object buffer = TypeUtil.evaluate(lt.values[co], conn.flags, conn.encoding);
							index.writeField(lt.sizeFlags[dummy], lt.columnTypes[dummy], lt.nullFlags[co], buffer, lt.buffer, lt.offsets[dummy], lt.lengths[dummy], (byte) 0);
						}
					}
					// Write the turn.
					items[k].writeBinary(index, lt.buffer, i);
					if (i == dts.keyIds.length - 1)
					{
						// The row goes to the big table before it is appended, at the offset just
						// past the extra header bytes.
						if (big != null)
							big.write(lt.buffer, lt.bufferOffset + lt.extraSize, conn);
						index.appendRow(lt.buffer, conn.flags);
						// Staying at the last depth makes the next turn advance the innermost
						// source for the next combination.
						continue;
					}
					// Next table.
					k = dts.keyIds[++i];
					fillDiagonal(getters, i, fd, items, stack, dts.keyIds, Integer.MAX_VALUE, conn);
					closeCursor(items[k], getters[k][k]);
				}
			}
			else
			{
				if (i == 0)
					break;
				k = dts.keyIds[--i];
				// Each backtrack pops exactly one frame, so the stack depth follows i.
				stack.tick();
			}
		}
		index.finish(conn.flags);
		index.setLimit(n);
		index.complete(dts.pendingFlag, dts.rowKeys == null, lt.buffer, conn.flags);
		return index;
	}
	
	/**
	 * Join a cursor with all keys.
	 */
	private static ExternalSorter runPlanWithCursor(AbstractMetadataResult[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, RowWriter big, ExternalSorter Targets, ExecutionContext stack, int n, ConnectOptions conn)
			throws SQLException
	{
		int[] lens = new int[dts.keyIds.length];
		int totallen = 0;
		for (int i = 0; i < dts.keyIds.length; i++)
		{
			lens[i] = items[dts.keyIds[i]].getRowIdSize();
			totallen += lens[i];
		}
		String encoding = conn.encoding != null ? conn.encoding : "UTF-8";
		RecordLayout lt = new RecordLayout(dts.keyIds, dts.rowKeys, dts.newFlags, dts.sortedIndices, dts.targets, totallen, big, null, false, conn.flags, encoding);
		ExternalSorter index = new ExternalSorter(1093, lt.buffer.length, lt.bufferOffset, lt.sizeFlags, lt.offsets, lt.lengths, lt.extraSize, lens, big, stack, conn, encoding);
		if (Targets == null)
		{
            // Run the indexer.
		    int i = 0, k;
            // Unlike runPlan, the row count n is passed down here in place of an unbounded limit.
            fillDiagonal(getters, i, fd, items, stack, dts.keyIds, n, conn);
            k = dts.keyIds[i];
            closeCursor(items[k], getters[k][k]);
            while (true)
            {
                if (advanceWithFilter(items[k], getters[k][k], 1))
                {
                    if (canFillFrom(k, items, fd, getters[k][k], conn.fullScan, conn))
                    {
                        if (lt.indexGroups[i] != null)
                        {
                            for (int j = 0; j < lt.indexGroups[i].length; j++)
                            {
                                int dummy = lt.indexGroups[i][j];
                                int co = lt.columnIndexes[dummy];
                                Object buffer = TypeUtil.evaluate(lt.values[co], conn.flags, conn.encoding);
                                index.writeField(lt.sizeFlags[dummy], lt.columnTypes[dummy], lt.nullFlags[co], buffer, lt.buffer, lt.offsets[dummy], lt.lengths[dummy], (byte) 0);
                            }
                        }
                        // Write the turn.
                        items[k].writeBinary(index, lt.buffer, i);
                        if (i == dts.keyIds.length - 1)
                        {
                            index.appendRow(lt.buffer, conn.flags);
                            continue;
                        }
                        // Next table.
                        k = dts.keyIds[++i];
                        fillDiagonal(getters, i, fd, items, stack, dts.keyIds, n, conn);
                        closeCursor(items[k], getters[k][k]);
                    }
                }
                else
                {
                    if (i == 0)
                        break;
                    k = dts.keyIds[--i];
                    stack.tick();
                }
            }
		}
		else
		{
		    // Replay mode: every row of Targets is reloaded, each source is positioned on the row
		    // id stored at its key position, and then all value columns are evaluated afresh.
		    Targets.beforeFirst();
    		while (Targets.move(1L))
    		{
    			Targets.loadRow(lt.buffer, lt.bufferOffset + lt.extraSize, conn.flags);
    			for (int i = 0; i < dts.keyIds.length; i++)
    			{
    				int k = dts.keyIds[i];
    				items[k].acceptValue(Targets.getRowId(i));
    				items[k].writeBinary(index, lt.buffer, i);
    			}
    			for (int i = 0; i < lt.columnIndexes.length; i++)
    			{
    				int dummy = lt.columnIndexes[i];
    				Object value = TypeUtil.evaluate(lt.values[dummy], conn.flags, conn.encoding);
    				index.writeField(lt.sizeFlags[i], lt.columnTypes[i], lt.nullFlags[dummy], value, lt.buffer, lt.offsets[i], lt.lengths[i], (byte) 0);
    			}
    			index.appendRow(lt.buffer, conn.flags);
    		}
		}
		index.finish(conn.flags);
		index.setLimit(n);
		return index;
	}

	/**
	 * Run all leaf selects.
	 */
	private static ExternalSorter runAllStages(AbstractMetadataResult[] items, ColumnFilter fd, ByteCursor[][] getters, ColumnStore dts, RowWriter big, ExecutionContext stack, int n, ConnectOptions conn)
			throws SQLException
	{
		// The big table is passed to runPlan only when no join step follows, so each row reaches
		// it once. Every intermediate cursor is released after the next stage has consumed it. The
		// result is null when none of newIndices, pendingIndices or values is set.
		ExternalSorter index = null;
		// Run the plan.
		if (dts.newIndices != null)
			index = runPlan(items, fd, getters, dts, dts.pendingIndices == null ? big : null, stack, n, conn);
		// Join the index.
		ExternalSorter joined;
		if (dts.pendingIndices != null)
		{
			joined = buildJoinResult(items, fd, getters, dts, big, index, stack, n, conn);
			if (index != null)
				index.release();
		}
		else
			joined = index;
		// Join the dynamic cursors.
		ExternalSorter rc;
		if (dts.values != null)
		{
			// A null joined cursor makes runPlanWithCursor run its own nested loop instead of
			// replaying rows.
			rc = runPlanWithCursor(items, fd, getters, dts, big, joined, stack, n, conn);
			// release the previous cursor and use the joined one from now on.
			if (joined != null)
				joined.release();
		}
		else
			rc = joined;
		return rc;
	}


	/**
	 * Resolve all subqueries of a command.
	 * 
	 * @param isEs
	 *            : whether resolving errors are ignored.
	 * @param isT
	 *            : which kind of subquery to resolve.
	 * @param sq
	 *            : the query command.
	 * @param ge
	 *            : the command holding the subqueries.
	 * @param nest
	 *            : the statement base of command.
	 * @param n
	 *            : passed on to the built statements.
	 * @param conn
	 *            : the environment params.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void resolveColumns(boolean isEs, boolean isT, QueryCommand sq, SqlCommand ge, QueryState nest, int n, ConnectOptions conn) throws SQLException
	{
		if (ge.expressions == null)
			return;
		if (nest.blobs == null)
			nest.blobs = ge.expressions;
		for (int i = 0; i < ge.expressions.length; i++)
		{
			// Subqueries already built are skipped, so repeated passes resolve only what is still
			// missing.
			if (nest.blobs[i].owner == null)
			{
				SubqueryValue inner = nest.blobs[i];
				if (inner.isTriple() != isT)
					continue;
				try
				{
					nest.blobs[i].owner = resolveExpression(isT, sq, ge, nest, n, conn, i, inner, ge.subStatements[i].statement);
				}
				catch (SQLException e)
				{
					if (!isEs)
						throw e;
				}
			}
		}
	}
	
	/**
	 * Resolve one subquery and build its statement.
	 */
	private static StatementState resolveExpression(boolean isT, QueryCommand sq, SqlCommand ge, QueryState nest, int n, ConnectOptions conn, int ix, SubqueryValue inner, SelectClause outer) throws SQLException
	{
		switch (inner.operator)
		{
		case -80298029:
			if (isT && outer.joinClause != null)
			{
				if (outer.joinClause.operations.size() == 1 && outer.joinClause.operations.get(0) == 1012)
					outer = rewriteCteJoin(nest, ge, ix, inner, outer, conn);
			}
			// Move the conditions of the parent select into its only source subquery.
			if (ge instanceof SelectClause && ge.expressions.length == 1 && nest.cursors != null && nest.cursors.length == 1 && ix == 0 && nest.cursors[ix] instanceof ResultSetDataSet && outer.joinClause == null)
			{
				boolean isPayload = true;
				SelectClause parent = (SelectClause) ge;
				if (parent.selectList != null)
				{
					// An aliased column in the parent's list blocks the move, since a condition
					// could name the alias, which the subquery does not know.
					for (int j = 0; j < parent.columns.size(); j++)
					{
						Object f = parent.columns.get(j);
						if (f instanceof com.valsalia.country.ValueRef && ((com.valsalia.country.ValueRef) f).getAlias() != null)
						{
							// Skip the aliased field.
							isPayload = false;
							break;
						}
					}
					if (isPayload)
					{
						if (parent.selectList != null)
						{
							for (int j = 0; j < parent.selectList.size() && isPayload; j++)
							{
								Object f = parent.selectList.get(j);
								if (f instanceof com.valsalia.country.SqlExpr)
								{
									com.valsalia.country.SqlExpr c = (com.valsalia.country.SqlExpr) f;
									// A binary condition stays movable only when its left side is
									// a plain column and its right side is not a constant, or its
									// right side is a plain column and its left side is a
									// constant; any other shape stops the whole move.
									if ((!(c.left instanceof com.valsalia.country.ValueRef) || c.left instanceof LazyValue || TypeUtil.isConstant(c.right))
											&& (!(c.right instanceof com.valsalia.country.ValueRef) || c.right instanceof LazyValue || !TypeUtil.isConstant(c.left)))
									{
										isPayload = false;
									}
								}
								else
								{
									if (!(f instanceof com.valsalia.country.ValueRef) || f instanceof LazyValue)
									{
										if (TypeUtil.isConstant(f))
											isPayload = false;
									}
								}
							}
							if (isPayload)
							{
								for (int j = 0; j < parent.selectList.size() && isPayload; j++)
								{
									Object f = parent.selectList.get(j);
									com.valsalia.country.ValueRef fd = null;
									if (f instanceof com.valsalia.country.SqlExpr)
									{
										com.valsalia.country.SqlExpr c = (com.valsalia.country.SqlExpr) f;
										if (c.left instanceof com.valsalia.country.ValueRef && !(c.left instanceof LazyValue))
											fd = (com.valsalia.country.ValueRef) c.left;
										else if (c.right instanceof com.valsalia.country.ValueRef && !(c.right instanceof LazyValue))
											fd = (com.valsalia.country.ValueRef) c.right;
									}
									else
									{
										if (f instanceof com.valsalia.country.ValueRef && !(f instanceof LazyValue))
											fd = (com.valsalia.country.ValueRef) f;
									}
									if (fd != null)
									{
										// Drop the source qualifier from the column path.
										com.dorlafen.global.ColumnRef file = fd.getIdentifier();
										// Only a two-part path whose qualifier matches the source
										// name, ignoring case, is shortened; the column reference
										// is changed in place before it moves into the subquery.
										if (file.getPartCount() == 2)
										{
											if (file.getPart(0).equalsIgnoreCase(nest.cursors[ix].getName()))
												file.removePart(0);
										}
									}
								}
								if (parent.selectList != null)
								{
									// With a group list the moved conditions must filter groups,
									// so they go to the having list; otherwise they join the where
									// list. Clearing the parent's list keeps them from being
									// applied twice.
									if (outer.having != null)
									{
										if (outer.limit == null)
											outer.limit = new ExprList();
										outer.limit.addAll(parent.selectList);
										parent.selectList = null;
									}
									else
									{
										if (outer.selectList == null)
											outer.selectList = new ExprList();
										outer.selectList.addAll(parent.selectList);
										parent.selectList = null;
									}
								}
							}
						}
					}
				}
			}
			break;
		case 1082:
			outer.mode = QueryMode.SUBQUERY;
			break;
		}
		return buildQuery(2, sq, outer, new SubTable(nest, ix), n, true, conn);
	}
	
	/**
	 * Turn a common table expression whose inner join links both sides by one equality
	 * into a single select that carries the two linked columns.
	 * @param nest the current statement base.
	 * @param ge the parent command.
	 * @param ix the child index.
	 * @param inner the subquery item.
	 * @param outer the select to rewrite.
	 * @return the rewritten select, or outer when nothing was changed.
	 * @throws SQLException if the join condition is wrong.
	 */
	private static SelectClause rewriteCteJoin(QueryState nest, SqlCommand ge, int ix, SubqueryValue inner, SelectClause outer, ConnectOptions conn) throws SQLException {
		if (outer.joinClause != null && outer.joinClause.operations.size() == 1 && outer.joinClause.operations.get(0) == 1012 && outer.values == null && outer.joinClause.parent instanceof SelectClause && outer.joinClause.operands != null && outer.joinClause.operands.size() == 1 && outer.joinClause.operands.get(0) instanceof SelectClause) {
			SelectClause child1 = (SelectClause) outer.joinClause.parent;
			SelectClause child2 = (SelectClause) outer.joinClause.operands.get(0);
			if (child1.values == null && child2.tables != null && child2.tables.size() == 1 && child2.tables.get(0) instanceof JoinTable) {
				JoinTable jf = (JoinTable) child2.tables.get(0);
				if (jf.joinType == 1003 && jf.condition != null && jf.condition instanceof com.valsalia.country.SqlExpr && ((com.valsalia.country.SqlExpr) jf.condition).op == 1036 && jf.values.length == 2 && jf.values[0] instanceof NameNode
						&& jf.values[1] instanceof NameNode) {
					boolean isClosure0 = refersToOuterColumn(nest, ge, inner, (NameNode) jf.values[0]);
					// The rewrite needs exactly one operand naming a column outside this subquery,
					// and the subquery item must still hold this select.
					if (isClosure0 != refersToOuterColumn(nest, ge, inner, (NameNode) jf.values[1]) && ge.subStatements[ix].statement == outer) {
						com.valsalia.country.SqlExpr c = (com.valsalia.country.SqlExpr) jf.condition;
						Object col1 = c.left;
						Object col2 = c.right;
						// Both linked columns get the prefixes of their join operands, so the
						// single select can carry them.
						checkCondition(col1, 2, new String[] { ((NameNode) jf.values[0]).getPrefix(), null }, conn.encoding);
						checkCondition(col2, 2, new String[] { ((NameNode) jf.values[1]).getPrefix(), null }, conn.encoding);
						// The third entry records whether the first operand is the outer-referring
						// side.
						child1.values = new Object[] { null, null, isClosure0 ? Boolean.TRUE : Boolean.FALSE, col1, col2 };
						ge.subStatements[ix].statement = child1;
						ge.subStatements[ix].children = null;
						// The second child's having list replaces the first's only when it exists.
						if (child2.limit != null)
							child1.limit = child2.limit;
						return child1;
					} else if (isClosure0) {
						throw ErrorFactory.create("The CTE (common table expression) has a wrong join condition.", 270336);
					}
				}
			}
		}
		return outer;
	}

	/**
	 * Whether a column name matches the first column reference that belongs to another subquery.
	 * @param nest is the current QueryState.
	 * @param ge is the parent command.
	 * @param inner is the child command item.
	 * @param co is the column expression.
	 * @return whether the names match.
	 */
	private static boolean refersToOuterColumn(QueryState nest, SqlCommand ge, SubqueryValue inner, NameNode co) {
		String cn = co.getName();
        // Only the first column reference owned by another subquery is compared; the loop returns
        // there.
        for (int i = 0; i < ge.output.size(); i++) {
            QueryResultBase d3 = (QueryResultBase) ge.output.get(i);
            if (d3.currentResult != inner) {
            	return StringUtil.isSame(d3.getName(), cn, true);
            }
        }
		return false;
	}

	/**
	 * Cascade to all subqueries of a statement base.
	 * 
	 * @param nest
	 *            : the statement base to cascade.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void applyToChildren(boolean isT, QueryState nest, ExecutionContext sq, ParameterSource ge, int n, int hihgWater, ConnectOptions conn) throws SQLException
	{
		if (nest.blobs == null)
			return;
		for (int i = 0; i < nest.blobs.length; i++)
		{
			SubqueryValue value = nest.blobs[i];
			value.openResult(isT, sq, ge, n, hihgWater, conn);
		}
	}

	/**
	 * Whether the code is a join.
	 * 
	 * @param code
	 *            : the join code.
	 */
	private static final boolean isJoinCode(int code)
	{
		return code == 1011 || code == 1013 || code == 1015;
	}

	/**
	 * Build a SELECT statement or a union of them, and merge the column types of all union members.
	 * 
	 * @return the built statement.
	 * @throws SQLException
	 *             : if the union members don't match.
	 */
	private static StatementState buildUnion(int version, QueryCommand sq, Object nest, ExprList vnf, StatementState unionJoin, ChildStatement jb, int trunk, ConnectOptions conn) throws SQLException
	{
		ChildStatement jp;
		// The outermost call builds on jb itself and its spec becomes the union head; every member
		// below gets its own copy of the plan.
		if (unionJoin == null)
			jp = jb;
		else
			jp = new ChildStatement(jb);
		if (nest instanceof CompoundSelect)
		{
			CompoundSelect co = (CompoundSelect) nest;
			StatementState spec = new StatementState(jp, new StatementState[1 + co.operands.size()], co.operations.toArray());
			if (unionJoin == null)
				unionJoin = spec;
			spec.children[0] = buildUnion(version, sq, co.parent, vnf, unionJoin, jp, trunk, conn);
			for (int i = 0; i < co.operands.size(); i++)
				spec.children[1 + i] = buildUnion(version, sq, co.operands.get(i), vnf, unionJoin, jp, trunk, conn);
			return spec;
		}
		else
		{
			StatementState spec = buildQuery(version, sq, (SelectClause) nest, jp, trunk, true, conn);
			ChildStatement plan = (ChildStatement) unionJoin.resource;
			// Change the type list.
			if (plan.rowValues == null)
			{
				plan.rowValues = ResultValue.toColumns(jp.rowValues, conn.encoding);
				if (vnf != null)
				{
					ExprList used = new ExprList(1);
					addToAnySet(used, 0);
					com.dorlafen.global.IndexMask positions = new com.dorlafen.global.IndexMask();
					ColumnStore dt = new ColumnStore();
					buildOrderBy(vnf, jp, dt, used, positions);
					dt.sortedIndices = new int[dt.rowKeys.length];
					for (int i = 0; i < dt.rowKeys.length; i++)
					{
						dt.sortedIndices[i] = ArrayUtil.indexOf(jp.rowValues, dt.rowKeys[i], true);
						if (dt.sortedIndices[i] < 0)
							throw ErrorFactory.create("unmatched order list for table union.", 270337);
					}
					unionJoin.sessionInfo = dt;
				}
			}
			else
			{
				if (plan.rowValues.length != jp.rowValues.length)
					throw ErrorFactory.create("unmatched column list for table union.", 270337);
				Column[] c1 = (Column[]) plan.rowValues;
				Column[] c2 = ResultValue.toColumns(jp.rowValues, conn.encoding);
				for (int i = 0; i < plan.rowValues.length; i++)
				{
					int type1 = c1[i].getType();
					int type2 = c2[i].getType();
					if (type1 != type2)
					{
						// An untyped (0) column takes the later member's type, scale, precision
						// and length; a later untyped column is ignored.
						if (c1[i].getType() == 0)
						{
							c1[i].setType(c2[i].getType());
							c1[i].setScale(c2[i].getScale());
							c1[i].setPrecision(c2[i].getPrecision());
							c1[i].setLength(c2[i].getLength());
						}
						else
						{
							if (c2[i].getType() == 0)
								continue;
							// Numeric with numeric, or character with character, keeps the first
							// member's type; any other mismatch fails.
							if ((TypeUtil.isNumericType(type1) && TypeUtil.isNumericType(type2)) || (TypeUtil.isCharType(type1) && TypeUtil.isCharType(type2)))
							{
								continue;
							}
							throw ErrorFactory.create("unmatched column type for table union.", 270337);
						}
					}
					else
					{
						int len1 = c1[i].getLength();
						int len2 = c2[i].getLength();
						// Same type: the length widens to the larger one. If the later scale is
						// smaller, the length grows by the difference; for example, length 5 scale
						// 3 against length 8 scale 1 gives length 10. A larger later scale raises
						// the kept scale. Precision follows only if it was already positive.
						// Nothing changes when the first length is not smaller.
						if (len1 < len2)
						{
							int types = c2[i].getScale() - c1[i].getScale();
							if (types < 0)
								len2 -= types;
							else if (types > 0)
								c1[i].setScale(c2[i].getScale());
							if (c1[i].getPrecision() > 0)
								c1[i].setPrecision(len2);
							c1[i].setLength(len2);
						}
					}
				}
			}
			return spec;
		}
	}
	
	/**
	 * Check whether a source matches the command, or add a column for each matching source.
	 * @param found refers to a boolean holder.
	 * @param fd is the column filter.
	 * @param items is the nest table sources.
	 * @param item is the command to match.
	 * @throws SQLException if error occurred.
	 */
	protected static void markReferenced(boolean[] found, ColumnFilter fd, AbstractMetadataResult[] items, QueryCommand item) throws SQLException {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				// With a holder the search only reports the first match; without one a column is
				// added for every matching source.
				if (found != null) {
					found[0] = true;
					return;
				} else
					addColumn(fd, items, i);
			}
		}
	}
	
	private static void addColumn(ColumnFilter fd, AbstractMetadataResult[] items, int i) throws SQLException {
		long len = items[i].getMaxBytes(true);
		appendColumn(fd, items, i, len);
	}

	/**
	 * Append an expression to ColumnFilter to load a column from a data source to the current row buffer.
	 * @param fd is the column filter.
	 * @param items is the nest table sources.
	 * @param i is the source row line.
	 * @param len is the column size.
	 */
	protected static void appendColumn(ColumnFilter fd, AbstractMetadataResult[] items, int i, long len) throws SQLException {
		com.valsalia.country.CompositeValue fld = new com.valsalia.country.CompositeValue(66, new Object[] { items[i] });
		// The limit is one more than the source's maximum byte size, and the new expression's
		// index is recorded under that source.
		fd.values = ArrayUtil.append(fd.values, new com.valsalia.country.SqlExpr(1032, fld, StringUtil.toNumber(len + 1)));
		fd.mapping[0][i] = ArgumentUtil.append(fd.mapping[0][i], fd.values.length - 1);
	}

	/**
	 * Link the sources of a statement and of its nested joins to the resolved subqueries.
	 * 
	 * @param nest
	 *            : the statement base holding the subqueries.
	 * @param subquery
	 *            : the statement base whose sources are linked.
	 * @param i
	 *            : the position.
	 */
	private static void resolveSubqueries(QueryState nest, QueryState subquery, int i, ConnectOptions conn) throws SQLException
	{
		for (int j = 0; j < subquery.cursors.length; j++)
		{
			AbstractMetadataResult ti = subquery.cursors[j];
			if (ti instanceof QueryResultBase)
			{
				QueryResultBase ff = (QueryResultBase) ti;
				StatementState f = nest.blobs[ff.index].owner;
				// Sources whose subquery has no built statement are left unbound.
				if (f != null)
				{
					ff.initialize((SubTable) f.resource, conn.encoding);
				}
			}
			else if (ti instanceof JoinTable)
			{
				resolveSubqueries(nest, ((JoinTable) ti).tables, i, conn);
			}
			else if (ti instanceof AggregateStatement)
			{
				AggregateStatement ae = (AggregateStatement) ti;
				ae.link(nest, subquery, i);
			}
			else if (ti instanceof QueryCursor)
			{
				QueryCursor web = (QueryCursor) ti;
				web.link(nest, subquery, i);
			}
		}
	}

	/**
	 * Expand the joined sources of a statement base into its source list.
	 * 
	 * @param base
	 *            : the statement base.
	 * @param auto
	 *            : the join table passed on to the expansion.
	 * @return whether any join was expanded.
	 */
	protected static final boolean expandNestedFrom(QueryState base, JoinTable auto, ExprList v) throws SQLException
	{
		boolean match = false;
		ExprList list = new ExprList(base.cursors.length + 5);
		base.cache.clear();
		for (int i = 0; i < base.cursors.length; i++)
		{
			AbstractMetadataResult ti = base.cursors[i];
			if (ti instanceof JoinTable)
			{
				JoinTable join = (JoinTable) ti;
				match |= join.evaluateJoin(list, base.cache, auto, v);
			}
			else
			{
				// The symbol table is rebuilt from empty, each plain source being registered under
				// the position it gets in the new list.
				registerSourceNames(base.cache, ti, list.size());
				list.add(ti);
			}
		}
		// The array is reallocated only when the count changed.
		if (list.size() != base.cursors.length)
		{
			base.cursors = new AbstractMetadataResult[list.size()];
			list.copyInto(base.cursors);
		}
		return match;
	}

	/**
	 * Resolve the subqueries and register all column references by name.
	 * 
	 * @param sq
	 *            : the command to resolve.
	 * @param command
	 *            : the command base.
	 * @param nest
	 *            : the statement base of command.
	 * @param conn
	 *            : the environment params.
	 * @throws SQLException
	 *             : if error occurred.
	 */
	private static void bindNamedSources(QueryCommand sq, SqlCommand command, QueryState nest, int n, ConnectOptions conn) throws SQLException
	{
		// Without column references neither the subqueries nor the name table are built.
		if (command.output == null)
			return;
		// Resolve the subqueries first.
		resolveColumns(false, true, sq, command, nest, n, conn);
		// Register the column references by name.
		nest.buffer = new ObjectMap(command.output.size() + 5, true);
		for (int b = 0; b < command.output.size(); b++)
		{
			QueryResultBase item = (QueryResultBase) command.output.get(b);
			nest.buffer.put(item.getName(), item);
		}
	}

  // ---- merged from CursorUtil.7.java ----

    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Builds the execution spec for one SELECT. Join clauses are handed off whole to
     * buildJoinQuery. Otherwise this mutates its inputs: clause.selectList, limit and options are
     * rewritten, and parent gets tables, refs, exprs, nullable, distinctCols, statement (START WITH) and
     * limitTerms.
     */
    protected static StatementState buildQuery(int what, QueryCommand owner, SelectClause clause, ChildStatement parent,
    		int ctxLimit, boolean queryFlag, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
        int i;
        if (clause.joinClause != null)
            return buildUnion(what, owner, clause.joinClause, clause.options, null, parent, ctxLimit, options);

        // A kind 70 clause never runs with queryFlag set on entry. The same kind test is passed on
        // to StatementState.
        if (clause.type == 70 && queryFlag)
            queryFlag = false;

        // A plain single-source query is bound with scope 3, everything else with scope 6
        int scope = !queryFlag && clause.tables != null && clause.tables.size() <= 1
                && !(clause.tables.get(0) instanceof AbstractMetadataResult) ? 3 : 6;

        bindNamedSources(owner, clause, parent, ctxLimit, options);

        // Tables are bound only when parent has none yet. A parent that already has tables keeps
        // them, and scope is not applied to them.
        if (parent.cursors == null) {
            parent.cursors = new AbstractMetadataResult[(clause.tables == null ? 0 : clause.tables.size())];
            for (i = 0; i < parent.cursors.length; i++)
                bindSourceItem(clause.type, parent.cursors, i, clause.tables.get(i), parent, scope, ctxLimit, options);
        }

        // The two resolveColumns passes differ only in the first flag, and resolveSubqueries runs
        // between them, so keep this order.
        resolveColumns(true, false, owner, clause, parent, ctxLimit, options);
        resolveSubqueries(parent, parent, ctxLimit, options);
        resolveColumns(false, false, owner, clause, parent, ctxLimit, options);

        boolean star = false;
        for (i = 0; i < parent.cursors.length; i++) {
            AbstractMetadataResult table = parent.cursors[i];
            if (table instanceof JoinTable) {
            	JoinTable scan = (JoinTable)table;
	            if (clause.selectList == null)
	                clause.selectList = new com.dorlafen.global.ExprList(5);
	            scan.applyFilter(clause.selectList);
                star = true;
            }
        }
        if (star) {
            expandNestedFrom(parent, null, clause.selectList);
            // An expansion that added nothing is turned back into null, because later steps test
            // selectList for null, not for emptiness.
            if (clause.selectList.size() == 0)
                clause.selectList = null;
        }

        // columnTypes is sized to the clause's column count and dropped to null below when nothing was
        // recorded.
        parent.columnTypes = new com.dorlafen.global.RefSet(clause.columns.size(), true);
        parent.rowValues = expandSelectItems(clause.columns, parent);
        if (parent.columnTypes.count() == 0)
            parent.columnTypes = null;

        // From here until the aggregate check, nullable has one slot per select expression. It is
        // reset to null when there are no aggregates, so later code reads nullable != null as "the
        // query has aggregates".
        parent.nulls = new boolean[parent.rowValues.length];

        SerialRef[] outVars = null;
        if (clause.groupBy != null) {
            // The into-variable count must equal the column count exactly. Three variables for two
            // columns reports "missed 1 insert-value", and the reverse reports a missing
            // column-identifier.
            if (clause.groupBy.size() != parent.rowValues.length) {
                if (clause.groupBy.size() > parent.rowValues.length)
                    throw com.dorlafen.global.ExceptionFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                                 + (clause.groupBy.size() - parent.rowValues.length)+" insert-value.", 135169);
                else
                    throw com.dorlafen.global.ExceptionFactory.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                                 + (parent.rowValues.length - clause.groupBy.size())+" column-identifier.", 135169);
            }
            outVars = new SerialRef[clause.groupBy.size()];
            for (i = 0; i < outVars.length; i++) {
                // Each into name must exist on the connection, so an unknown name fails the
                // statement before anything runs.
                outVars[i] = parent.connection.connection.findVariable(new com.dorlafen.global.ColumnRef((String)clause.groupBy.get(i)));
                if (outVars[i] == null)
                    throw com.dorlafen.global.ExceptionFactory.create("Can't find variable: " +clause.groupBy.get(i) + " in connection " + parent.connection.connection.getConnectionName(), 213250);
            }
        }

        StartCondition startCond = null;
        // condition is positional: [0] is an extra select expression, [1] a flag, [2] decides the
        // order of [3] and [4]. This is only accepted with a single table.
        if (clause.values != null) {
            if (parent.cursors.length > 1)
                throw com.dorlafen.global.ExceptionFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not assign filter condition or join filter condition in multi table.", 270337);
            if (resolveFlags(clause.values, 3, parent, 32).length > 1 || resolveFlags(clause.values, 4, parent, 32).length > 1)
                throw com.dorlafen.global.ExceptionFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not assign filter condition or join filter condition in multi table.", 270337);
            if (clause.values[0] != null) {
                if (clause.selectList == null)
                    clause.selectList = new com.dorlafen.global.ExprList(5);
                clause.selectList.add(clause.values[0]);
            }
            startCond = new StartCondition();
            startCond.flag = (clause.values[1] == Boolean.TRUE);
            // TRUE keeps [3],[4] as first,second, FALSE swaps them, and any other value drops the
            // StartCondition.
            if (clause.values[2] == Boolean.TRUE) {
                startCond.first = clause.values[3];
                startCond.second = clause.values[4];
            } else if (clause.values[2] == Boolean.FALSE) {
                startCond.first = clause.values[4];
                startCond.second = clause.values[3];
            } else {
                startCond = null;
            }

            String exp = AbstractTable.formatExpression(parent.cursors[0], startCond.second);
            if (parent.cursors[0].doUpdate(1036, exp, new Object[]{startCond.second, options}) != 0)
                startCond.value = createExpression(parent.cursors[0], 1036, startCond.second, null, exp, com.valsalia.country.Operators.toSqlString(startCond.second), 1);

            parent.statement = startCond;
        }

        // Limit terms are resolved first. With HAVING, only fully resolved terms move into
        // selectList. Without HAVING and START WITH, all of them move. Whatever remains becomes
        // parent.limitTerms.
        if (clause.limit != null) {
            for (i = 0; i < clause.limit.size(); i++)
                resolveFlags(clause.limit, i, parent, 11);

            if (clause.having != null) {
                if (clause.selectList == null)
                    clause.selectList = new com.dorlafen.global.ExprList(5);
                // Walks backwards so remove(i) never shifts an index that is still to be visited.
                for (i = clause.limit.size() -1; i >= 0; i--) {
                    if (!com.valsalia.country.Operators.containsUnresolved(clause.limit.get(i)))
                        clause.selectList.add(clause.limit.remove(i));
                }
                if (clause.limit.size() == 0)
                    clause.limit = null;
            } else {
                if (clause.values == null) {
                    if (clause.selectList == null)
                        clause.selectList = clause.limit;
                    else
                        clause.selectList.addAll(clause.limit);
                    clause.limit = null;
                }
            }
            if (clause.limit != null)
                parent.row = clause.limit.toArray();
        }

        // The filter is built only after every addition to selectList: star expansion,
        // condition[0] and moved limit terms.
        ColumnFilter filter = buildPlan(clause.selectList, parent, true, what);

        boolean knownContext = false;
        if (owner != null) {
            boolean[] result = null;
            // Only SqlCommandBase owners get a result slot. A true result turns caching off
            // further down.
            if (owner instanceof SqlCommandBase)
                result = new boolean[1];
            markReferenced(result, filter, parent.cursors, owner);
            if (result != null)
                knownContext = result[0];
        }

        com.dorlafen.global.IntList selectList = new com.dorlafen.global.IntList(parent.rowValues.length);
        // This has at least one row even with no tables, so bucket 0 is always a valid target.
        com.dorlafen.global.IntList[] groupByList = com.dorlafen.global.IntList.createArray((parent.cursors.length == 0 ? 1 : parent.cursors.length), parent.rowValues.length);
        // Each select expression goes either to selectList, for evaluation outside any table, or
        // to the bucket of the last table id in its flags.
        for (i = 0; i < parent.rowValues.length; i++) {
            int[] flags = resolveFlags(parent.rowValues, i, parent,  17);
            int j = 0;
            // When the first entry is this marker, the table ids start at index 1.
            if (flags[0] == -2147483546)
                j = 1;
            if (flags[j] == -2147483544)
                flags[j] = 0;
            else if (flags[j] == -2147483543) {
                // This marker is rewritten into table ids. With 0 or 1 tables it becomes 0. With 3
                // tables it becomes {1, 2}, which puts the expression in bucket 2.
                int l = parent.cursors.length;
                switch (l) {
                case 0:
                    flags[j] = 0;
                    break;
                case 1:
                    flags[j] = l - 1;
                    break;

                default:
                    flags = new int[]{l - 2, l - 1};
                    break;
                }
            }
            // && binds tighter than ||, so the length-one check applies only to the second marker.
            if (flags[j] == -2147483545 || (flags[j] == -2147483548) && flags.length == 1) {
                selectList.add(i);
            } else if (parent.cursors.length == 0 && flags[j] < 0) {
                selectList.add(i);
            } else {
                groupByList[flags[flags.length - 1]].add(i);
            }
        }
        // Null when no expression is table-free.
        int[] outVarIds = null;
        if (selectList.size() > 0)
            outVarIds = selectList.toArray();

        int[][] fetchOrder = com.dorlafen.global.IntList.toMatrix(groupByList);

        if (parent.dirty == null) {
            parent.nulls = null;
        } else {
            // Aggregate functions are refused under START WITH ... CONNECT BY.
            if (parent.statement != null)
                throw com.dorlafen.global.ExceptionFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not allow aggregate functions.", 270337);
            // When aggregates are present without HAVING, the ordering options are discarded.
            if (clause.having == null) {
                clause.options = null;
            }
        }

        // limitCount only ever shrinks. It is narrowed by an empty grouping to 1, by a numeric
        // limitValue, by a numeric upper range bound, and to at most 2 with into-variables.
        int offset = 0;
        int limitCount = Integer.MAX_VALUE;

        boolean aggrFlag = (clause.source != null);
        ColumnStore grouping = null;
        if (aggrFlag || clause.having != null || clause.options != null) {
            // since starts with one entry per table index. Filter terms that span more than one
            // table id add ranges to it.
            com.dorlafen.global.ExprList since = new com.dorlafen.global.ExprList(parent.cursors.length);
            for (i = 0; i < parent.cursors.length; i++)
                addToAnySet(since, i);

            if (filter.values != null) {
                for (i = 0; i < filter.values.length; i++) {
                    int flags[] = resolveFlags(filter.values, i, parent, 32);
                    int j =0;
                    if (flags[0] == -2147483546)
                        j = 1;
                    if (j < flags.length - 1)
                        mergeRange(since, flags, j, flags.length);
                }
            }

            grouping = new ColumnStore();
            com.dorlafen.global.IndexMask groupingExpressions = null;
            if (aggrFlag) {
                Object[] groupByExpressions = null;
                // groupBy takes three forms. An ExprList is used as is. Boolean.TRUE means every
                // non-aggregate select expression, without duplicates. Anything else is derived
                // from the columns of the referenced tables.
                if (clause.source instanceof com.dorlafen.global.ExprList)
                    groupByExpressions = ((com.dorlafen.global.ExprList)clause.source).toArray();
                else if (clause.source == Boolean.TRUE) {
                    com.dorlafen.global.ExprList list = new com.dorlafen.global.ExprList(20);
                    for (i = 0; i < parent.rowValues.length; i++) {
                        // Slots flagged true in nullable are left out, and indexOf drops repeats.
                        // If nothing remains, no grouping expression list is built.
                        if (parent.nulls == null
                                || !parent.nulls[i])
                            if (list.indexOf(parent.rowValues[i]) < 0)
                                list.add(parent.rowValues[i]);
                    }
                    if (list.size() > 0)
                        groupByExpressions = list.toArray();
                } else {
                    com.dorlafen.global.ExprList groupByList_ = new com.dorlafen.global.ExprList(20);
                    com.dorlafen.global.IntList tableIds = new com.dorlafen.global.IntList(parent.cursors.length);

                    for (i = 0; i < parent.rowValues.length; i++) {
                        int[] flags = resolveFlags(parent.rowValues, i, parent,  33);
                        int j = 0;
                        if (flags[0] == -2147483548)
                            j = 1;
                        if (flags[0] == -2147483546)
                            j = 1;
                        if (flags[j] == -2147483544)
                            flags[j] = 0;
                        else if (flags[j] == -2147483543) {
                            int l = parent.cursors.length;
                            if (l == 1) {
                                flags[j] = l - 1;
                            } else {
                                flags = new int[]{l - 2, l - 1};
                            }
                        }
                        if (flags[j] == -2147483545) {
                            selectList.add(i);
                        } else {
                            for (int k = j; k < flags.length; k++) {
                                if (!tableIds.contains(flags[k]))
                                    tableIds.add(flags[k]);
                            }
                            // Scanning stops once every table is referenced.
                            if (tableIds.size() == parent.cursors.length)
                                break;
                        }
                    }

                    // Group by every usable column of the referenced tables, up to the first key column
                    for (int tableIdx = 0; tableIdx < tableIds.size(); tableIdx++) {
                        AbstractMetadataResult table = parent.cursors[tableIds.get(tableIdx)];
                        int base = groupByList_.size();
                        for (int j = 0; j < table.getColumnCount(); j++) {
                            Column col = table.getColumnAt(j);

                            // Columns of skipped types are never grouped on.
                            if (com.dorlafen.sql.TypeUtil.isSkippedType(col.getType()))
                                continue;
                            com.valsalia.country.ValueRef ref = new com.valsalia.country.ValueRef(col.getName());
                            ref.setValue(col);

                            groupByList_.add(ref);
                            if (col.isPrimaryKey() || col.isUnique()) {
                                if (j > 0) {
                                    groupByList_.move(base, base + j);
                                }
                                break;
                            }
                        }
                    }

                    // Backward walk with insert(0) puts matching select expressions in front, in
                    // select order. With exprs [a, b] and list [x, b, a], i=1 gives [b, x, a] and
                    // i=0 gives [a, b, x].
                    for (i = parent.rowValues.length - 1; i >= 0; i--) {
                        int p = groupByList_.indexOf(parent.rowValues[i]);
                        if (p >= 0)
                            groupByList_.insert(0, groupByList_.remove(p));
                    }

                    groupByExpressions = groupByList_.toArray();
                }

                if (groupByExpressions != null) {
                    groupingExpressions = new com.dorlafen.global.IndexMask();
                    buildGroupBy(groupByExpressions, parent, grouping, since, groupingExpressions);
                }
            }

            com.dorlafen.global.IndexMask havingExpressions = null;
            if (clause.having != null) {
                havingExpressions = new com.dorlafen.global.IndexMask();
                buildSelectList(clause.having.toArray(), parent, grouping, since, havingExpressions);
            }

            com.dorlafen.global.IndexMask orderingList = null;
            if (clause.options != null) {
                orderingList = new com.dorlafen.global.IndexMask();
                buildOrderBy(clause.options, parent, grouping, since, orderingList);
            }

            grouping.keyIds = mergeSets(since);
            if (groupingExpressions != null) {
                // A grouping with no expressions yields at most one row.
                if (groupingExpressions.size() == 0) {
                    limitCount = 1;
                } else {
                    grouping.newIndices = filterByMask(groupingExpressions, grouping.keyIds);
                }
            }
            if (havingExpressions != null)
                grouping.pendingIndices = filterByMask(havingExpressions, grouping.keyIds);
            if (orderingList != null)
                grouping.targets = filterByMask(orderingList, grouping.keyIds);
        }

        // distinctCols is kept only when it is non-empty and there are aggregates or group or
        // calculated columns. Each kept entry must then appear among the group or calculated
        // columns.
        if (parent.cache3.size() == 0
                || (parent.nulls == null && (grouping == null || (grouping.keys == null && grouping.values == null)))) {
            parent.cache3 = null;
        } else {
            int badIdx = 0;
            if (grouping == null || (grouping.keys == null && grouping.values == null)) {
                // With no group or calculated columns, the first distinct column is the one
                // reported.
                badIdx = 0;
            } else {
                for (; badIdx < parent.cache3.size(); badIdx++)
                    if (!containsRef(parent.cache3.get(badIdx), grouping))
                        break;
            }
            if (badIdx < parent.cache3.size())
                throw com.dorlafen.global.ExceptionFactory.create("The column " + parent.cache3.get(badIdx)
                                             + " can't calculate since it's not a distinct or group by column.", 270336);
        }

        if (grouping != null) {
        	if (clause.distinct != null
                    && parent.nulls != null
                    && grouping.pendingIndices != null)
            {
                grouping.pendingFlag = clause.distinct;
                // Rollup is limited to 30 calculated columns.
                if (grouping.pendingFlag != null && grouping.values.length > 30)
                    throw com.dorlafen.global.ExceptionFactory.create("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
            }

    		// prepare runs before the order, group and calculated columns are read below.
    		grouping.flushPending();

            // A single ordering or grouping column may be served by an index of the first table's filter
            if (grouping.keyIds.length <= 1) {
                // When no filter terms exist, filter2 replaces the filter and the separate sort is
                // dropped. Otherwise a term in the first table's first position list is reused
                // only if exactly one of them matches.
                if (grouping.rowKeys != null && grouping.rowKeys.length == 1
                        && grouping.values == null && grouping.keys == null) {
                    com.valsalia.country.SqlExpr expression = new com.valsalia.country.SqlExpr(1093, grouping.rowKeys[0], grouping.newFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                    com.dorlafen.global.ExprList expressionList = new com.dorlafen.global.ExprList(1);
                    expressionList.add(expression);
                    ColumnFilter filter2 = buildPlan(expressionList, parent, false, what);
                    if (filter2.mapping != null && filter2.mapping[0] != null && filter2.mapping[0][0] != null) {
                        if (filter.values == null) {
                            filter = filter2;
                            FilterCondition filterExpression = (FilterCondition)filter2.values[0];
                            grouping.rowKeys = null;
                            grouping.targets = null;
                            filterExpression.typeCode = grouping.newFlags[0] ? 85 : 84;
                            filterExpression.op = 1093;
                        } else if (filter.mapping != null && filter.mapping[0] != null) {
                            i = -1;
                            if (filter.mapping[0][0] != null) {
                                String exp = AbstractTable.formatExpression(parent.cursors[0], grouping.rowKeys[0]);
                                for (int j = 0; j < filter.mapping[0][0].length; j++) {
                                    if (((FilterCondition)filter.values[filter.mapping[0][0][j]]).columnName.equals(exp)) {
                                        // A second match resets i to -1, so an ambiguous column
                                        // keeps the separate sort.
                                        if (i >= 0) {
                                            i = -1;
                                            break;
                                        }
                                        i = j;
                                    }
                                }
                            }
                            if (i >= 0) {
                                grouping.rowKeys = null;
                                grouping.targets = null;
                                FilterCondition filterExpression;
                                if (i >= 0) {
                                    filterExpression = (FilterCondition)filter.values[filter.mapping[0][0][i]];
                                } else {
                                    filterExpression = (FilterCondition)filter2.values[0];
                                    filter.values = com.dorlafen.global.ArrayUtil.append(filter.values, filterExpression);
                                    if (filter.mapping[0][0] != null) {
                                        i = filter.mapping[0][0].length;
                                        filter.mapping[0][0] = com.dorlafen.global.ArgumentUtil.append(filter.mapping[0][0], filter.values.length - 1);
                                    } else {
                                        i = 0;
                                        filter.mapping[0][0] = new int[] {filter.values.length - 1};
                                    }
                                }
                                filterExpression.typeCode = grouping.newFlags[0] ? 85 : 84;
                                filterExpression.op = 1093;
                                // The reused term is swapped into slot 0 so that it drives the
                                // scan.
                                if (i != 0) {
                                    int k = filter.mapping[0][0][i];
                                    filter.mapping[0][0][i] = filter.mapping[0][0][0];
                                    filter.mapping[0][0][0] = k;
                                }
                            }
                        }
                    }
                } else if (grouping.keys != null && grouping.keys.length == 1
                        && grouping.values == null && grouping.rowKeys == null
                        && parent.dirty == null) {
                    String exp = AbstractTable.formatExpression(parent.cursors[0], grouping.keys[0]);
                    Object[] params = new Object[]{grouping.keys[0], parent.connection.connectionHandle};
                    if (parent.cursors[0].doUpdate(1091, exp, params) > 0) {
                        int intVal = IndexDefinition.sqlTypeFor(parent.cursors[0].doUpdate(1091, exp, params));
                        if (filter.values == null) {
                            com.valsalia.country.SqlExpr expression = new com.valsalia.country.SqlExpr(intVal, grouping.keys[0],
                                    grouping.dirty[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ExprList expressionList = new com.dorlafen.global.ExprList(1);
                            expressionList.add(expression);
                            ColumnFilter filter2 = buildPlan(expressionList, parent, false, what);
                            if (filter2.mapping != null && filter2.mapping[0] != null && filter2.mapping[0][0] != null) {
                                filter = filter2;
                                FilterCondition filterExpression = (FilterCondition)filter.values[0];
                                grouping.keys = null;
                                grouping.newIndices = null;
                                filterExpression.typeCode = grouping.dirty[0] ? 85 : 84;
                                filterExpression.op = intVal;
                            }
                        } else if (filter.mapping != null && filter.mapping[0] != null && filter.mapping[0][0] != null
                                && intVal == 1093) {
                            i = -1;
                            for (int j = 0; j < filter.mapping[0][0].length; j++) {
                                if (((FilterCondition)filter.values[filter.mapping[0][0][j]]).columnName.equals(exp)) {
                                    if (i >= 0) {
                                        i = -1;
                                        break;
                                    }
                                    i = j;
                                }
                            }
                            if (i >= 0) {
                                grouping.keys = null;
                                grouping.newIndices = null;
                                FilterCondition filterExpression = (FilterCondition)filter.values[filter.mapping[0][0][i]];
                                filterExpression.typeCode = grouping.dirty[0] ? 85 : 84;
                                filterExpression.op = intVal;
                                if (i != 0) {
                                    int k = filter.mapping[0][0][i];
                                    filter.mapping[0][0][i] = filter.mapping[0][0][0];
                                    filter.mapping[0][0][0] = k;
                                }
                            }
                        }
                    }
                }
            }
            // Absorbing an order or group column into the filter can leave nothing to compute. The
            // grouping is then dropped entirely.
            if (com.valsalia.country.Operators.isNullArray(grouping.keys) &&
                    com.valsalia.country.Operators.isNullArray(grouping.values) &&
                    com.valsalia.country.Operators.isNullArray(grouping.rowKeys)) {
                grouping = null;
            }

        }
        // queryFlag is forced on for scope 6, for aggregates, and for calculated columns.
        if (!queryFlag
            && (scope == 6
                ||parent.nulls != null
                || (grouping != null
                        && grouping.values != null)
            )
        ) {
            queryFlag = true;
        }

        // precision defaults to 100 and changes only for an Object[] limitValue. A Number
        // limitValue narrows limitCount instead.
        short precision = 100;
        if (clause.condition instanceof Number) {
            i = ((Number)clause.condition).intValue();
            if (limitCount > i)
                limitCount = i;
        } else if (clause.condition instanceof Object[]) {
            precision = ((Number)((Object[])clause.condition)[0]).shortValue();
        }

        Object[] range = null;
        // Numeric bounds are applied at once and cleared, and only non-numeric ones are resolved
        // later. For params {10, 5}, offset is 10, limitCount is at most 5 and range ends up null.
        if (clause.params != null) {
            range = new Object[] {clause.params[0], clause.params[1]};
            if (range[0] instanceof Number) {
            	if (offset < ((Number)range[0]).intValue())
            		offset = ((Number)range[0]).intValue();
                range[0] = null;
            }
            if (range[1] instanceof Number) {
                i = ((Number)range[1]).intValue();
                if (limitCount > i)
                    limitCount = i;
                range[1] = null;
            }
            if (range[0] == null && range[1] == null) {
                range = null;
            } else {
                resolveReferences((Object)range, parent);
            }
        }

        boolean doCache = false;
        // Caching follows whether the subquery this one reads is streamed when there are no tables, or when there are
        // aggregates. It is always on for table queries without aggregates or into-variables.
        // Into-variables fetch at most two rows and are never cached.
        if (parent.cursors.length == 0) {
            if (isFrameSource(parent)) {
                SubTable frame = getFromTable(parent);
                doCache = frame.parent.blobs[frame.offset].streaming;
            }
        } else if (outVars != null) {
            if (limitCount > 2)
                limitCount = 2;
        } else if (parent.nulls == null) {
            doCache = true;
        } else {
            if (isFrameSource(parent)) {
                SubTable frame = getFromTable(parent);
                doCache = frame.parent.blobs[frame.offset].streaming;
            }
        }

        // A known context overrides every caching decision above.
        if (knownContext)
            doCache = false;

        StatementState result = new StatementState(parent,
                outVars, clause.outfile, filter,  startCond, outVarIds,
                fetchOrder, grouping, queryFlag,
                clause.type == 70, offset, limitCount, range,  precision, doCache);

        // A lone aggregate over the first select column without other filters can be answered directly
        if (parent.nulls != null
                && parent.nulls.length == 1
                && (grouping == null || (grouping.keys == null
                        && grouping.values == null))) {
            com.valsalia.country.IndexPlan expr = (com.valsalia.country.IndexPlan)parent.dirty.get(0);
            boolean maxType = expr.getKind() == 3
                && expr.getArgument() == null
                && (expr == parent.rowValues[0]
                    || (parent.rowValues[0] instanceof com.valsalia.country.ValueRef
                            && expr == ((com.valsalia.country.ValueRef)parent.rowValues[0]).getValue()
                    ));
            if (maxType) {
                for (i = 0; i < parent.cursors.length; i++) {
                    for (int j = 0; j < parent.cursors.length; j++) {
                        if (filter.mapping[i][i] != null) {
                            maxType = false;
                            break;
                        }
                    }
                }
            }
            if (maxType) {
                // Starts at 1, so position lists on the first table still allow the shortcut.
                for (i = 1; i < parent.cursors.length; i++) {
                    for (int j = 0; j < parent.cursors.length; j++) {
                        if (filter.mapping[i][i] != null) {
                            maxType = false;
                            break;
                        }
                    }
                }
                result.scrollable = maxType;
            }
        }

    	return result;
    }
    /**
     * True when expr equals a group or calculated column, or when it is a ColumnRef that
     * matchesRef accepts against a calculated column with nothing left unresolved.
     */
    private final static boolean containsRef(Object expr, ColumnStore grouping)
    throws SQLException
    {
        if (grouping.keys != null) {
            for (int i = 0; i < grouping.keys.length; i++)
                if (expr.equals(grouping.keys[i]))
                    return true;
        }
        if (grouping.values != null) {
            for (int i = 0; i < grouping.values.length; i++) {
                if (expr.equals(grouping.values[i]))
                    return true;
            }
            if (expr instanceof com.valsalia.country.ValueRef) {
                for(int i = 0; i < grouping.values.length; i++) {
                    if (com.valsalia.country.Operators.containsUnresolved(grouping.values[i]))
                        continue;
                    if (containsReference
                            ( grouping.values[i], (com.valsalia.country.ValueRef)expr))
                        return true;
                }
            }
        }
        return false;
    }


  // ---- merged from CursorUtil.8.java ----


    private static final int FORWARD = 1;

    /**
     * Returns true at the first node equal to target, searching aggregate arguments, resolved
     * references, function arguments, operands, nested and list items, query operands, and
     * Object[] or ExprList elements. Any other value, including null, gives false.
     */
    public static boolean containsReference(final Object node, final ValueRef target) throws SQLException {
        boolean found = false;
        if (node instanceof com.valsalia.country.Expression) {
            if (node instanceof AggregateFunction) {
                return containsReference(((AggregateFunction) node).getValue(), target);
            }
            if (node instanceof ValueRef) {
                final ValueRef ref = (ValueRef) node;
                if (ref.equals(target)) {
                    return true;
                }
                // A reference that isn't the target is still searched through what it resolves to.
                return containsReference(ref.getValue(), target);
            }
            if (node instanceof com.valsalia.country.IndexPlan) {
                return containsReference(((com.valsalia.country.IndexPlan) node).getArguments(), target);
            }
            if (node instanceof com.valsalia.country.SqlExpr) {
                final com.valsalia.country.SqlExpr bin = (com.valsalia.country.SqlExpr) node;
                return containsReference(bin.left, target) || containsReference(bin.right, target);
            }
            if (node instanceof ScalarValue) {
                return containsReference(((ScalarValue) node).value, target);
            }
            if (node instanceof NestedExpression) {
                return containsReference(((NestedExpression) node).inner, target);
            }
            if (node instanceof CompositeValue) {
                return containsReference(((CompositeValue) node).values, target);
            }
            if (node instanceof QueryExpression) {
                return containsReference(((QueryExpression) node).getOperands(), target);
            }
        } else {
            if (node instanceof Object[]) {
                final Object[] items = (Object[]) node;
                for (int i = 0; i < items.length; ++i) {
                    if (containsReference(items[i], target)) {
                        return true;
                    }
                }
                return found;
            }
            if (node instanceof ExprList) {
                final ExprList items = (ExprList) node;
                for (int i = 0; i < items.size(); ++i) {
                    if (containsReference(items.get(i), target)) {
                        return true;
                    }
                }
                return found;
            }
        }
        return found;
    }

    /**
     * Runs the first child statement and then combines it with each later child using link code
     * childIndexes[j-1]. With no sessionInfo and all codes 1012, the children are chained lazily
     * through UnionResultSet. Otherwise the first child's rows are buffered and each later child
     * is applied in order.
     */
    private static com.dorlafen.sql.BaseResultSet buildStatement(final boolean useMetadata, final StatementState stmt, final com.dorlafen.concurrent.ExecutionContext parentCtx, final ParameterSource parentStmt, final int bufferLimit, final int suggestedSize, final boolean preserveIds, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        com.dorlafen.sql.BaseResultSet rs = executeStatement(useMetadata, stmt.children[0], parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
        if (stmt.sessionInfo == null) {
            int i = 0;
            while (i < stmt.childIndexes.length && stmt.childIndexes[i] == 1012) ++i;
            if (i == stmt.childIndexes.length) {
                for (int stmtIdx = 1; stmtIdx < stmt.children.length; ++stmtIdx) {
                    final StatementState subStmt = stmt.children[stmtIdx];
                    final com.dorlafen.sql.BaseResultSet rs2 = executeStatement(useMetadata, subStmt, parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
                    rs = new UnionResultSet(rs, rs2);
                }
                return rs;
            }
        }
        try {
        final com.dorlafen.concurrent.RowBuffer left = collectRows(rs, connectOptions);
        for (int j = 1; j < stmt.children.length; ++j) {
            final StatementState subStmt2 = stmt.children[j];
            final com.dorlafen.sql.BaseResultSet rs3 = executeStatement(useMetadata, subStmt2, parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
            try {
            switch (stmt.childIndexes[j - 1]) {
                case 1016: {
                    selectEqualRange(left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1015: {
                    // The flag is true for the first link, or when the preceding link code is not
                    // a join code according to isJoinCode.
                    applyMatchingRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1014: {
                    writeGroupedRows(left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1013: {
                    writeUniqueRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1012: {
                    fillRows(left, rs3);
                    break;
                }
                case 1011: {
                    writeIndexedRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
            }
            } finally {
            // Each later child's cursor is closed once merged. The first cursor stays open until
            // its columns, source and warnings have been copied.
            rs3.close();
            }
        }
        if (stmt.sessionInfo != null) {
            left.sort(stmt.sessionInfo.sortedIndices, stmt.sessionInfo.newFlags, connectOptions.encoding);
            parentCtx.checkpoint();
        }
        // Column metadata comes only from the first child's cursor.
        final Object[] columns = rs.getColumns();
        final ListResultSet resultSet = new ListResultSet(columns, left, connectOptions.encoding);
        resultSet.setSource(rs.getStatement());
        if (rs.getWarnings() != null) {
            resultSet.setWarnings(rs.getWarnings());
        }
        return resultSet;
        } finally {
            rs.close();
        }
    }

    private static com.dorlafen.concurrent.RowBuffer collectRows(final com.dorlafen.sql.BaseResultSet source, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final com.dorlafen.concurrent.RowBuffer rows = new com.dorlafen.concurrent.RowBuffer(null, connectOptions, null);
        fillRows(rows, source);
        return rows;
    }

    /**
     * Drains source to its end, normalizing each row. The source is not closed here.
     */
    private static void fillRows(final com.dorlafen.concurrent.RowBuffer rows, final com.dorlafen.sql.BaseResultSet source) throws SQLException {
        while (source.next()) {
            rows.addRow(ArgumentUtil.toKey(source.getCurrentRow()));
        }
    }

    protected static com.dorlafen.sql.BaseResultSet executeStatement(boolean preserveIds, final StatementState stmt, final com.dorlafen.concurrent.ExecutionContext parentCtx, ParameterSource parentStmt, int bufferLimit, final int suggestedSize, final boolean queryOnly, boolean isSubQuery, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        // Threshold rules: queryOnly forces 0. A timeout or maxRows of 0 forces threshold, timeout
        // and maxRows all to 0. Otherwise a threshold of 0 means unlimited (Integer.MAX_VALUE).
        // For example, bufferLimit=0 with maxRows=100 gives MAX_VALUE, which is then capped to y
        // below.
        int bufferThreshold = queryOnly ? 0 : bufferLimit;
        if (queryOnly) bufferThreshold = 0;
        // This writes into stmt, so the zeroed timeout and maxRows persist for later executions of
        // the same statement.
        if (stmt.timeout == 0 || stmt.maxRows == 0) {
            stmt.timeout = 0;
            stmt.maxRows = (bufferThreshold = 0);
        }
        else if (bufferThreshold == 0) {
            bufferThreshold = Integer.MAX_VALUE;
        }
        // x starts at fetchSize and is only raised by args[0]. y starts at maxRows and is only
        // lowered by args[1]. Arguments that don't convert to a Number are ignored. For example,
        // fetchSize 0 with args[0]=5 gives x=5, and maxRows 100 with args[1]=20 gives y=20.
        int x = stmt.fetchSize;
        int y = stmt.maxRows;
        if (stmt.args != null) {
            if (stmt.args[0] != null) {
                Object v = ValueConverter.convert(4, stmt.args[0], connectOptions.mode, connectOptions.encoding);
                if (v instanceof Number) {
                    int v2 = ((Number) v).intValue();
                    if (v2 > x) x = v2;
                }
            }
            if (stmt.args[1] != null) {
                Object v = ValueConverter.convert(4, stmt.args[1], connectOptions.mode, connectOptions.encoding);
                if (v instanceof Number) {
                    int v2 = ((Number) v).intValue();
                    if (v2 < y) y = v2;
                }
            }
        }
        // The threshold is capped to y only when there is no sessionInfo. For example, MAX_VALUE
        // with y=20 becomes 20.
        if (y < bufferThreshold && stmt.sessionInfo == null) bufferThreshold = y;
        if (stmt.children != null) return buildStatement(preserveIds, stmt, parentCtx, parentStmt, bufferLimit, suggestedSize, queryOnly, connectOptions);
        final ChildStatement plan = (ChildStatement)stmt.resource;
        applyToChildren(preserveIds, plan, parentCtx, parentStmt, bufferLimit, suggestedSize, connectOptions);
        // With no sources outside a subquery, the expressions are evaluated once into a single-row
        // result.
        if ((plan.cursors.length == 0) && !isSubQuery) {
            final com.dorlafen.sql.Column[] cols = ResultValue.toColumns(plan.rowValues, connectOptions.encoding);
            // A lone column whose data type equals its JDBC type is named "Expression".
            if (cols.length == 1 && cols[0].getDataType() == cols[0].getJdbcType()) {
                cols[0].setName("Expression");
            }
            // Aggregates accumulate once, so resolving them below yields their value for the
            // single implicit row.
            if (plan.nulls != null) {
                for (int i = 0; i < plan.dirty.size(); ++i) {
                    ((AggregateFunction) plan.dirty.get(i)).accumulate(connectOptions.mode, connectOptions.encoding);
                }
            }
            final Object[] row = new Object[cols.length];
            for (int k = 0; k < row.length; ++k) {
                row[k] = Operators.resolve(plan.rowValues[k], connectOptions.mode, connectOptions.encoding);
            }
            final ExprList data = new ExprList(1);
            data.setValues(row);
            final ListResultSet rs = new ListResultSet(cols, data, connectOptions.encoding);
            rs.setSource(parentStmt);
            if (stmt.bindings != null) {
                for (int j = 0; j < row.length; ++j) {
                    stmt.bindings[j].setValue(ValueConverter.convert(stmt.bindings[j].getKind(), row[j], connectOptions.mode, connectOptions.encoding));
                }
            }
            return rs;
        }
        for (int i = 0; i < plan.cursors.length; ++i) {
            final AbstractMetadataResult src = plan.cursors[i];
            // JoinTable sources get the threshold, but get Integer.MAX_VALUE when parameters.terms
            // is non-null.
            if (src instanceof JoinTable) {
                ((JoinTable)src).resolveJoin((stmt.parameters.values == null) ? bufferThreshold : (2147483647), parentCtx, connectOptions);
            }
        }
        PageSlot buffer = null;
        // skipCache starts as stmt.batched. While it is true, the buffer is not cleared and the
        // plan sources either stay open or are dropped.
        boolean skipCache = stmt.batched;
        try {
            final boolean loadAll = stmt.parameters.bindColumns(stmt.resource, connectOptions);
            ExprList rows;
            if (loadAll) {
                if (plan.nulls != null) {
                    if (stmt.sessionInfo != null && !Operators.isNullArray(stmt.sessionInfo.keys)) rows = new ExprList(50);
                    else rows = new ExprList(1);
                }
                else if (bufferThreshold != Integer.MAX_VALUE) rows = new ExprList(2000 < bufferThreshold ? 500 : bufferThreshold);
                else rows = new ExprList(300);
            }
            else if (stmt.reusable) {
                rows = new ExprList(1);
                // This sets bufferThreshold to 0 and, because 0 != 0 is false, sets skipCache to
                // false, so the finally block clears the buffer.
                skipCache = (bufferThreshold = 0) != 0;
            }
            else {
                rows = new ExprList(10);
            }
            // The extra trailing slot exists when the statement is batched and not reusable, or
            // when stmt.resultType is set; the post-filter pass reads that slot of each row as a
            // RowLocator.
            final Object[] prepared = new Object[plan.rowValues.length + (((stmt.batched && !stmt.reusable) || stmt.resultType != null) ? 1 : 0)];
            if (stmt.types != null) {
                for (int p = 0; p < stmt.types.length; ++p) {
                    prepared[stmt.types[p]] = Operators.resolve(plan.rowValues[stmt.types[p]], connectOptions.mode, connectOptions.encoding);
                }
            }
            if (loadAll) {
                // f is suggestedSize, replaced by the threshold when stmt.resultType is set, and
                // by MAX_VALUE when there are no sources.
                int f = suggestedSize;
                if (stmt.resultType != null) f = bufferThreshold;
                if (plan.cursors.length == 0) f = Integer.MAX_VALUE;
                if (stmt.sessionInfo == null) {
                    final CachedResult cr = new CachedResult(stmt, plan, prepared, bufferThreshold, f);
                    buffer = cr;
                    cr.generation = stmt.generation;
                    cr.cache2 = new ByteCursor[plan.cursors.length][plan.cursors.length];
                }
                else {
                    final String enc = (connectOptions.encoding != null) ? connectOptions.encoding : "UTF-8";
                    final ChildResultSlot rs5 = new ChildResultSlot(stmt, plan, prepared, bufferThreshold, f, connectOptions.mode, enc);
                    buffer = rs5;
                    if (isSubQuery) {
                        rs5.owner = new ResultOwner(stmt.parameters, stmt.sessionInfo);
                    }
                    else {
                        rebuildResult(rs5, stmt.parameters, plan.cursors, stmt.sessionInfo, rs5.reader, parentCtx, bufferThreshold, connectOptions);
                    }
                }
                // hash holds x and lastUsed holds y. When stmt.resultType is set, the first hash
                // rows are removed and the rest are truncated to lastUsed rows. For example, x=10
                // and y=20 keep rows 10 through 19.
                buffer.hash = x;
                buffer.lastUsed = y;
                buffer.slotFlags = stmt.timeout;
                // ownerId is clamped so it never exceeds lastUsed.
                if (buffer.ownerId > buffer.lastUsed) {
                    buffer.ownerId = buffer.lastUsed;
                }
            }
            final CachedResultSet cachedPlanResultSet = new CachedResultSet(parentCtx, (BaseStatement) parentStmt, plan.cursors, plan.blobs, plan.rowValues, rows, stmt.ownsCursor, connectOptions);
            cachedPlanResultSet.setRowSource(buffer, stmt.resultType == null);
            if (!isSubQuery) cachedPlanResultSet.prefetchRows();
            if (!skipCache || stmt.resultType != null) {
                if (loadAll) {
                    if (buffer instanceof CachedResult) {
                        final CachedResult ctx = (CachedResult)buffer;
                        // Scrollable count path: the single result row holds the product of the
                        // per-source row counts. For example, 3 rows times 4 rows gives 12. The
                        // loop stops as soon as the product reaches 0 or the last source has been
                        // counted. releaseSource opens the next level's cursor before it is
                        // counted.
                        if (stmt.scrollable && (connectOptions.strictMode || stmt.resource.connection.connectionHandle.mode != 2)) {
                            int maxRows = 1;
                            int k2 = 0;
                            while (maxRows > 0) {
                                if (ctx.cache2[k2][k2] == null) {
                                    maxRows = (int) (maxRows * plan.cursors[k2].getMaxBytes(true));
                                }
                                else {
                                    maxRows = (int) (maxRows * ctx.cache2[k2][k2].getRowCount());
                                }
                                if (k2 == plan.cursors.length - 1) {
                                    break;
                                }
                                fillColumn(ctx.cache2, ++k2, ctx.source, plan.cursors, parentCtx, 1003, bufferThreshold, connectOptions);
                            }
                            rows.setValues(new Object[] { new Integer(maxRows) });
                        }
                        else {
                            if (((buffer.hash != 0) && stmt.resultType == null)) {
                                executeNestedLoop(buffer.hash, plan.cursors, plan.rowValues, parentCtx, ctx, buffer.ownerId, connectOptions);
                            }
                            fetchRows(plan.cursors, plan.rowValues, rows, parentCtx, ctx, buffer.ownerId, (buffer.dirty != null) && buffer.cache == null, connectOptions);
                        }
                    }
                    else {
                        ChildResultSlot ctx2 = (ChildResultSlot)buffer;
                        if ((buffer.hash != 0) && stmt.resultType == null) {
                            drainLoop(buffer.hash, plan.cursors, ctx2.types, ctx2.cursor, buffer.cache, connectOptions);
                        }
                        fetchRowsSimple(plan.cursors, plan.rowValues, rows, parentCtx, ctx2, buffer.ownerId, (buffer.dirty != null) && buffer.cache == null, connectOptions);
                    }
                    // Post-filter pass: rows are rebuilt, keeping only those whose trailing
                    // BoundValue is accepted by the first source. connectByRecurse walks the hierarchy under each
                    // kept row, and then the hash/lastUsed offset and limit are applied.
                    if (stmt.resultType != null) {
                        final ExprList old = new ExprList();
                        old.addAll(rows);
                        rows.clear();
                        final AbstractMetadataResult src2 = plan.cursors[0];
                        for (int l = 0; l < old.size(); ++l) {
                            final Object[] arr = (Object[])old.get(l);
                            final BoundValue ws = (BoundValue)arr[plan.rowValues.length];
                            if (src2.acceptValue(ws.value)) {
                                rows.setValues(arr);
                                final VisitedSet resb = new VisitedSet();
                                connectByRecurse(buffer, stmt.resultType, resb, 2, Operators.resolve(stmt.resultType.first, connectOptions.mode, connectOptions.encoding), src2, plan.rowValues, rows, parentCtx, bufferThreshold, connectOptions);
                            }
                        }
                        if (buffer.hash > 0) {
                            rows.removeRange(0, buffer.hash);
                        }
                        if (buffer.lastUsed < rows.size()) {
                            rows.removeRange(buffer.lastUsed, rows.size());
                        }
                    }
                }
                if (stmt.bindings != null) {
                    // Exactly one row fills the INTO bindings, converted to each binding's type.
                    // Zero rows leave the bindings untouched. More than one row throws error 5159.
                    if (rows.size() == 1) {
                        final Object[] row2 = (Object[])rows.get(0);
                        for (int i2 = 0; i2 < row2.length; ++i2) {
                            stmt.bindings[i2].setValue(ValueConverter.convert(stmt.bindings[i2].getKind(), row2[i2], connectOptions.mode, connectOptions.encoding));
                        }
                    }
                    else if (rows.size() > 1) {
                        throw ExceptionFactory.create("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }
            // Only key expressions also found among the plan expressions take part in the sort;
            // keys that aren't found are skipped. sessionInfo.newFlags[m] supplies the descending
            // flag for key m.
            if (stmt.resultType != null && stmt.sessionInfo != null && stmt.sessionInfo.rowKeys != null && rows.size() > 1) {
                final IntList indexes = new IntList(stmt.sessionInfo.rowKeys.length);
                final IntList index2 = new IntList(stmt.sessionInfo.rowKeys.length);
                for (int m = 0; m < stmt.sessionInfo.rowKeys.length; ++m) {
                    int k3 = ArgumentUtil.indexOf(plan.rowValues, stmt.sessionInfo.rowKeys[m], true);
                    if (k3 >= 0) {
                        indexes.add(m);
                        index2.add(k3);
                    }
                }
                if (indexes.size() > 0) {
                    final int[] list = new int[indexes.size()];
                    final boolean[] desc = new boolean[list.length];
                    for (int k4 = 0; k4 < list.length; ++k4) {
                        list[k4] = index2.get(k4);
                        desc[k4] = stmt.sessionInfo.newFlags[indexes.get(k4)];
                    }
                    rows.sort(list, desc, connectOptions.encoding);
                }
            }
            // With skipCache, the cursor either keeps its sources open on close or detaches them
            // from the plan. Otherwise the row source is filled right away.
            if (skipCache) {
                if (preserveIds) cachedPlanResultSet.keepOpenOnClose = preserveIds;
                else {
                    plan.cursors = null;
                    plan.blobs = null;
                }
            }
            else {
                cachedPlanResultSet.prefetchRows();
            }
            cachedPlanResultSet.lockRows();
            return cachedPlanResultSet;
        }
        finally {
            // This runs on both normal return and exception. The buffer survives only when
            // skipCache is true.
            if (!skipCache) {
                if (buffer != null) {
                    buffer.clear();
                }
            }
        }
    }

    /**
     * Depth-first nested-loop join with one cursor level per source. A row set is appended only
     * when the deepest level matches. Collection stops once stores[0] holds limit rows, so a limit
     * of 0 or less collects nothing.
     */
    protected static ByteCursor[] collectJoinRows(final int joinType, final AbstractMetadataResult[] sources, final ColumnFilter conditions, final com.dorlafen.concurrent.ExecutionContext ctx, final int limit, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final int length = sources.length;
        final ByteCursor[][] cursors = new ByteCursor[length][length];
        final RowSource[] stores = new RowSource[length];
        final RowCollector[] collectors = new RowCollector[length];
        for (int k = 0; k < length; ++k) {
            // -5 is java.sql.Types.BIGINT
            if (sources[k].getRowIdType() == -5) {
                stores[k] = new RangeCursor(new LongList(200L), false, 0);
                collectors[k] = new RowCollector();
            }
            else {
                stores[k] = new ValueList(new ExprList(200), false, 0);
                collectors[k] = new RowCollector();
            }
        }
        int level = 0;
        fillColumn(cursors, level, conditions, sources, ctx, joinType, limit, connectOptions);
        closeCursor(sources[level], cursors[level][level]);
        // For codes 1001 and 1004, backing out of a level whose collector is pending still appends
        // the partial row.
        final boolean keepPartial = joinType == 1001 || joinType == 1004;
        // For codes 1002 and 1004, a second scan of sources[1] appends rows not already present in
        // stores[1]. This indexes sources[1], so it needs at least two sources.
        final boolean reverseScan = joinType == 1002 || joinType == 1004;
        while (stores[0].getRowCount() < limit) {
            if (advanceWithFilter(sources[level], cursors[level][level], 1)) {
                if (canFillFrom(level, sources, conditions, cursors[level][level], connectOptions.strictMode, connectOptions)) {
                    collectors[level].collect(sources[level]);
                    if (level == sources.length - 1) {
                        for (int k = 0; k < sources.length; ++k) {
                            stores[k].bind(collectors[k]);
                        }
                    }
                    else {
                        ++level;
                        // The collector is reset when descending, so values from a previous branch
                        // are not appended with the new one.
                        collectors[level].reset();
                        fillColumn(cursors, level, conditions, sources, ctx, joinType, limit, connectOptions);
                        closeCursor(sources[level], cursors[level][level]);
                    }
                }
            }
            else {
                // Running out of rows at level 0 ends the scan. At deeper levels it backtracks one
                // level.
                if (level == 0) {
                    break;
                }
                if (keepPartial && level > 0 && collectors[level].isPending()) {
                    for (int k = 0; k < sources.length; ++k) {
                        stores[k].bind(collectors[k]);
                    }
                }
                --level;
            }
            // A checkpoint runs once per cursor step, including steps that don't match.
            ctx.checkpoint();
        }
        if (reverseScan) {
            collectors[0].reset();
            // existing holds stores[1]'s values as taken before the extra pass. Each candidate row
            // is checked against it.
            final Object[] existing = stores[1].fetchRow();
            closeCursor(sources[1], cursors[1][0]);
            while (stores[0].getRowCount() < limit && advanceWithFilter(sources[1], cursors[1][0], 1)) {
                if (canFillCell(0, 1, sources, conditions, cursors[1][0], connectOptions.strictMode, connectOptions) && stores[1].readRows(existing, sources[1]) < 0) {
                    collectors[1].collect(sources[1]);
                    for (int k = 0; k < sources.length; ++k) {
                        stores[k].bind(collectors[k]);
                    }
                }
                ctx.checkpoint();
            }
        }
        return stores;
    }

    /**
     * Builds a DELETE: opens the single target table and marks the conditions in the first index group
     * as indexed. The plan deletes each matching row (deletedValue TRUE) when executeUpdate runs it.
     */
    protected static UpdatePlan prepareIndexPlan(final Assignment target, final QueryState node, final int mode, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        node.cursors = new AbstractResultSet[] { node.connection.connection.openUpdatableTable(target.type, target.value, 3, mode, true) };
        registerSourceNames(node.cache, node.cursors[0], 0);
        bindNamedSources(null, target, node, mode, connectOptions);
        resolveColumns(false, false, null, target, node, mode, connectOptions);
        final ColumnFilter conditions = buildPlan(target.args, node, false, 0);
        final int[] indexed = conditions.mapping[0][0];
        if (indexed != null) {
            for (int k = 0; k < indexed.length; ++k) {
                ((FilterCondition) conditions.values[indexed[k]]).done = true;
            }
        }
        return new UpdatePlan(node, conditions, Boolean.TRUE, Column.EMPTY, new Object[0], null, null, false);
    }

    /**
     * Counts rows that pass the filter and whose getFlag(true) holds. It returns 0 when bindColumns
     * rejects the plan.
     */
    protected static int fetchAndCount(final boolean preserveIds, final UpdatePlan p, final com.dorlafen.concurrent.ExecutionContext ctx, final ParameterSource parentStmt, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final AbstractResultSet rs = (AbstractResultSet)p.resource.cursors[0];
        applyToChildren(preserveIds, p.resource, ctx, parentStmt, parentStmt.getMaxRows(), parentStmt.getFetchSize(), connectOptions);
        int rows = 0;
        if (p.filter.bindColumns(p.resource, connectOptions)) {
            final ByteCursor match = selectRowSource(rs, p.filter);
            // With no RowMatch under dialect 8, the cursor steps back one row after each counted
            // row.
            final boolean ensure = match == null && connectOptions.driverType == 8;
            closeCursor(rs, match);
            while (advanceWithFilter(rs, match, 1)) {
                if (canFillFrom(0, p.resource.cursors, p.filter, match, false, connectOptions) && rs.hasPendingRow(true)) {
                    ++rows;
                    if (ensure) advanceWithFilter(rs, match, -1);
                }
                ctx.checkpoint();
            }
        }
        return rows;
    }



  // ---- merged from CursorUtil.9.java ----

  protected static final int MODE_THIRTY_TWO = 32;

  /**
   * Builds an update plan. Cursor 0 is the table being written, and every assigned column must
   * belong to it. The other cursors only feed joins and conditions.
   */
  protected static UpdatePlan buildUpdate(final UpdateQuery query, final QueryState state, final int access, final ConnectOptions options) throws SQLException {
    final QueryCommand master = state.connection.connection.openUpdatableTable(query.type, (Expression) query.tables.get(0), 3, access, true);
    state.cursors = new AbstractMetadataResult[query.tables.size()];
    state.cursors[0] = master;
    CursorUtil.registerSourceNames(state.cache, master, 0);
    for (int x = 1; x < state.cursors.length; ++x) {
      CursorUtil.bindSourceItem(query.type, state.cursors, x, query.tables.get(x), state, 6, access, options);
    }
    QueryCommand readQuery = null;
    if (master instanceof AbstractResultSet && ((AbstractResultSet) master).hasBuffer()) {
      readQuery = master;
    }
    CursorUtil.bindNamedSources(readQuery, query, state, access, options);
    CursorUtil.resolveColumns(true, false, readQuery, query, state, access, options);
    CursorUtil.resolveSubqueries(state, state, access, options);
    CursorUtil.resolveColumns(false, false, readQuery, query, state, access, options);
    boolean nonOptimizable = false;
    for (int i = 0; i < state.cursors.length; ++i) {
      if (state.cursors[i] instanceof JoinTable) {
        final JoinTable cq = (JoinTable) state.cursors[i];
        // The condition list is created on demand for JoinTable cursors. If nothing is collected
        // into it, it is reset to null below, which buildPlan takes as having no conditions.
        if (query.updateValues == null) {
          query.updateValues = new ExprList(5);
        }
        cq.applyFilter(query.updateValues);
        nonOptimizable = true;
      }
    }
    if (nonOptimizable) {
      CursorUtil.expandNestedFrom(state, null, query.updateValues);
      if (query.updateValues.size() == 0) {
        query.updateValues = null;
      }
    }
    final ColumnFilter plan = CursorUtil.buildPlan(query.updateValues, state, false, 0);
    if (readQuery != null) {
      CursorUtil.addColumn(plan, state.cursors, 0);
    }
    final ExprList vl = query.fromTables;
    Object deleted = null;
    boolean markDeleted = false;
    final ExprList cols = new ExprList(vl.size());
    final ExprList values = new ExprList(vl.size());
    final IntList returnAfterIndices = new IntList(vl.size());
    final IntList returnBeforeIndices = new IntList(vl.size());
    boolean batchUpdate = false;
    // Each assignment is an Object[] of {column reference list, value}. A list of several columns
    // may hold only real, writable columns of the master table.
    for (int j = 0; j < vl.size(); ++j) {
      final Object[] expression = (Object[]) vl.get(j);
      final ExprList colNames = (ExprList) expression[0];
      final Object value = expression[1];
      final ExprList actualColumns = new ExprList(colNames.size());
      for (int ci = 0; ci < colNames.size(); ++ci) {
        final com.dorlafen.global.ColumnRef colRef = (com.dorlafen.global.ColumnRef) colNames.get(ci);
        final ResultValue column = CursorUtil.findValue(colRef, state);
        if (column == null) {
          if (colNames.size() > 1) {
            throw ExceptionFactory.create(colRef + " can not be used in update batch column list", 139264);
          }
          if (colRef.getPartCount() == 1 && "_DeletedFlag".equals(colRef.getSimpleName())) {
            if (!(value instanceof Boolean) || (Boolean) value) {
              throw ExceptionFactory.create("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
            }
            markDeleted = true;
          } else if (!Column.isSpecialColumn(colRef)) {
            throw ExceptionFactory.create("Can't find column: " + colRef + " in table " + master.getName(), 213249);
          }
        } else if (column.getSession() != master) {
          throw ExceptionFactory.create(colRef + " doesn't belong to " + master, 139264);
        } else if (column.getIndex() >= 0) {
          if (column.isComputed()) {
            throw ExceptionFactory.create(colRef + " is readonly, and can not be used in update batch column list", 139264);
          }
          actualColumns.add((Object) column);
        } else {
          if (colNames.size() > 1) {
            throw ExceptionFactory.create(colRef + " can not be used in update batch column list", 139264);
          }
          switch (column.getIndex()) {
            // pseudo column carrying the deletion mark
            case -16777218: {
              if ((deleted = value) == null) {
                deleted = Boolean.FALSE;
                break;
              }
              CursorUtil.resolveFlags(new Object[] { deleted }, 0, state, CursorUtil.MODE_THIRTY_TWO);
              break;
            }
          }
        }
      }
      if (actualColumns.size() > 0) {
        // A tuple assignment whose value array matches the column count is split into
        // single-column assignments. For example, (a, b) = (1, 2) becomes a = 1 and b = 2.
        if (actualColumns.size() > 1 && value instanceof Object[] && ((Object[]) value).length == actualColumns.size()) {
          final Object[] v = (Object[]) value;
          for (int k = 0; k < actualColumns.size(); ++k) {
            cols.add(new Column[] { (Column) actualColumns.get(k) });
            values.add(v[k]);
            final int[] mode = CursorUtil.resolveFlags(v, k, state, CursorUtil.MODE_THIRTY_TWO);
            // When the first flag is the marker value, the second entry decides which index list
            // the value joins.
            final int sub = (mode[0] == -2147483546) ? 1 : 0;
            if (mode[sub] == -2147483545) {
              returnAfterIndices.add(values.size() - 1);
            } else {
              returnBeforeIndices.add(values.size() - 1);
            }
          }
        } else {
          // Any group still holding several columns switches the whole plan to the batch form,
          // where each entry of the column array is a Column[].
          batchUpdate |= (actualColumns.size() > 1);
          final Column[] colNameArray = new Column[actualColumns.size()];
          actualColumns.copyInto(colNameArray);
          cols.add((Object) colNameArray);
          values.add(value);
          final int[] mode2 = CursorUtil.resolveFlags(values, values.size() - 1, state, CursorUtil.MODE_THIRTY_TWO);
          final int sub2 = (mode2[0] == -2147483546) ? 1 : 0;
          if (mode2[sub2] == -2147483545) {
            returnAfterIndices.add(values.size() - 1);
          } else {
            returnBeforeIndices.add(values.size() - 1);
          }
        }
      }
    }
    final Object[] colArgs;
    if (batchUpdate) {
      colArgs = cols.toArray();
    } else if (cols.size() == 0) {
      // executeUpdate compares the column array with Column.EMPTY by identity, so the shared
      // instance must be used when there are no updated columns.
      colArgs = Column.EMPTY;
    } else {
      final Column[] singleColumns = new Column[cols.size()];
      for (int l = 0; l < cols.size(); ++l) {
        singleColumns[l] = ((Column[]) cols.get(l))[0];
      }
      colArgs = singleColumns;
    }
    final Object[] valuesArg = values.toArray();
    final int[] t = plan.mapping[0][0];
    if (t != null) {
      for (int j2 = 0; j2 < t.length; ++j2) {
        ((FilterCondition) plan.values[t[j2]]).done = true;
      }
    }
    // Empty index lists are passed as null.
    return new UpdatePlan(state, plan, deleted, colArgs, valuesArg, (returnAfterIndices.size() == 0) ? null : returnAfterIndices.toArray(), (returnBeforeIndices.size() == 0) ? null : returnBeforeIndices.toArray(), markDeleted);
  }

  /**
   * Walks the joined cursors depth first and updates the master row for each full match. Cursor 0
   * must be an AbstractResultSet. Returns the number of affected rows, or 0 when the filter does
   * not prepare.
   */
  protected static int executeUpdate(final boolean hasMeta, final UpdatePlan plan, final ExecutionContext ctx, final BaseStatement stat, final ConnectOptions options) throws SQLException {
    final QueryState query = plan.resource;
    final AbstractMetadataResult[] cqs = query.cursors;
    final AbstractResultSet writeCursor = (AbstractResultSet) cqs[0];
    int effectCount = 0;
    final int maxRows = stat.getMaxRows();
    CursorUtil.applyToChildren(hasMeta, query, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), options);
    for (int i = 1; i < cqs.length; ++i) {
      if (cqs[i] instanceof JoinTable) {
        ((JoinTable) cqs[i]).resolveJoin((plan.filter.values == null) ? maxRows : Integer.MAX_VALUE, ctx, options);
      }
    }
    if (plan.filter.bindColumns(query, options)) {
      final Object[] rawData = new Object[plan.values.length];
      // These values are resolved once before the walk and reused for every updated row.
      if (plan.preResolvedIndexes != null) {
        for (int j = 0; j < plan.preResolvedIndexes.length; ++j) {
          rawData[plan.preResolvedIndexes[j]] = Operators.resolve(plan.values[plan.preResolvedIndexes[j]], options.mode, options.encoding);
        }
      }
      final ByteCursor[][] byteCursor = new ByteCursor[cqs.length][cqs.length];
      int level = 0;
      CursorUtil.fillColumn(byteCursor, level, plan.filter, cqs, ctx, 1003, maxRows, options);
      CursorUtil.closeCursor(cqs[level], byteCursor[level][level]);
      // Nested walk over the joined cursors; an exhausted cursor backs up one level.
      while (true) {
        if (CursorUtil.advanceWithFilter(cqs[level], byteCursor[level][level], 1)) {
          // Marking deleted rows forces a full scan on the master cursor.
          if (CursorUtil.canFillFrom(level, cqs, plan.filter, byteCursor[level][level], options.fullScan || (level == 0 && plan.markDeleted), options)) {
            if (level == cqs.length - 1) {
              if ((plan.columns != Column.EMPTY || plan.markDeleted) && writeCursor.evaluateCondition(plan.columns, rawData, plan.values, plan.rowIndexes, plan.markDeleted)) {
                ++effectCount;
                // After a row is updated, the walk resumes from the outermost cursor, so no
                // further joined rows update the same master row again.
                level = 0;
              }
              if (plan.deletedValue != null) {
                boolean deleted;
                if (Operators.asBoolean(plan.deletedValue, options.mode, options.encoding)) {
                  deleted = (writeCursor.getField(stat.connection.session, writeCursor.getValueObject()) != null);
                } else {
                  deleted = writeCursor.setValues(stat.connection.session, writeCursor.getValueObject());
                }
                // A row that has both its columns and its deletion mark changed is counted only
                // once, through updateRow.
                if (deleted && plan.columns == Column.EMPTY) {
                  ++effectCount;
                }
              }
            } else {
              CursorUtil.fillColumn(byteCursor, ++level, plan.filter, cqs, ctx, 1003, maxRows, options);
              CursorUtil.closeCursor(cqs[level], byteCursor[level][level]);
            }
          }
        } else {
          // Exhausting the outermost cursor ends the walk. Any other level backs up to its parent.
          if (level == 0) {
            return effectCount;
          }
          --level;
        }
        // Cancellation is checked once per step of the walk.
        ctx.checkCancel();
      }
    }
    return effectCount;
  }

  /**
   * Returns 1 or 0. Without a lock the answer is whether setValues releases the current row; with a lock it
   * is whether getField locks it. A cursor that is not an AbstractResultSet always
   * gives 0. The cursor is released even when the check throws.
   */
  protected static int existsRecord(final Expression condition, final boolean lock, final BaseConnection options) throws SQLException {
    final AbstractMetadataResult table = options.openTable(71, condition, 3, 0, true);
    try {
      final boolean exists = table instanceof AbstractResultSet && !(!lock ? (!((AbstractResultSet) table).setValues(options.session, Sentinels.CURRENT)) : (((AbstractResultSet) table).getField(options.session, Sentinels.CURRENT) == null));
      return (!exists) ? 0 : 1;
    } finally {
      CursorUtil.releaseSource(table, options.getLinkState().releaseMode);
    }
  }

  /**
   * Builds an insert plan from literal rows, a SELECT or a parameter (a ColumnRef bound to the statement). Columns whose index is at
   * or below -16777217 are removed together with their values.
   */
  protected static InsertPlan buildInsert(final boolean hasMeta, final InsertToken spec, final QueryState state, final int mode, final ConnectOptions options) throws SQLException {
    final QueryCommand table = state.connection.connection.openUpdatableTable(spec.type, spec.value, 3, 1, true);
    state.cursors = new QueryCommand[] { table };
    CursorUtil.registerSourceNames(state.cache, table, 0);
    CursorUtil.bindNamedSources(null, spec, state, mode, options);
    CursorUtil.resolveColumns(false, false, null, spec, state, mode, options);
    final ExprList colNames = spec.columns;
    Column[] columns;
    // Without a column list, every table column is targeted in table order.
    if (colNames == null) {
      columns = new Column[table.getColumnCount()];
      for (int d = 0; d < columns.length; ++d) {
        columns[d] = table.getColumnAt(d);
      }
    } else {
      columns = new Column[colNames.size()];
      int optionalCount = 0;
      for (int k = 0; k < columns.length; ++k) {
        try {
          columns[k] = table.getColumnByName((String) colNames.get(k));
          if (columns[k].getIndex() <= -16777217) {
            ++optionalCount;
          }
        } catch (NullPointerException e) {
          throw ExceptionFactory.create("Can't find column: " + colNames.get(k) + " in table " + table.getName(), 213249);
        }
      }
      removePseudoColumns: {
        if (optionalCount > 0) {
          for (int i = 0; i < columns.length; ++i) {
            if (columns[i].getIndex() <= -16777217) {
              // A single row given as an Object[] of full length loses entry i. A flat value list
              // loses entry i only if it is long enough.
              if (spec.selectOrParams instanceof ExprList) {
                final ExprList valueRow = (ExprList) spec.selectOrParams;
                if (valueRow.size() == 1 && valueRow.get(0) instanceof Object[] && ((Object[]) valueRow.get(0)).length == columns.length) {
                  valueRow.set(0, ArgumentUtil.removeAt((Object[]) valueRow.get(0), i));
                } else if (valueRow.size() > i) {
                  valueRow.remove(i);
                }
                columns = (Column[]) ArgumentUtil.removeAt((Object[]) columns, i);
                if (--optionalCount <= 0) {
                  break removePseudoColumns;
                }
                // Removing column i shifts the next column into slot i, so the same slot is
                // checked again.
                --i;
              }
            }
          }
        }
      }
    }
    Object[][] values = null;
    StatementState selectSpec = null;
    com.valsalia.country.ColumnRef valueSource = null;
    int valueCount;
    if (spec.selectOrParams instanceof ExprList) {
      ExprList valueList = (ExprList) spec.selectOrParams;
      // With one column, several bare values become one row each. For example, (a) with values 1,
      // 2, 3 gives rows {1}, {2}, {3}.
      if (columns.length == 1 && valueList.size() > 1 && !(valueList.get(0) instanceof Object[])) {
        final ExprList rows = new ExprList(valueList.size());
        for (int l = 0; l < valueList.size(); ++l) {
          rows.add(new Object[] { valueList.get(l) });
        }
        valueList = rows;
      }
      if (valueList.size() > 0 && valueList.get(0) instanceof Object[]) {
        valueCount = ((Object[]) valueList.get(0)).length;
        if (valueCount == columns.length) {
          values = new Object[valueList.size()][];
          for (int l = 0; l < valueList.size(); ++l) {
            if (!(valueList.get(l) instanceof Object[])) {
              throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
            }
            final Object[] row = (Object[]) valueList.get(l);
            // A row whose length differs from the first row's replaces valueCount and stops the
            // copy, so the column-count check below rejects the statement. For example, with 2
            // columns and rows of 2 and 3 values, valueCount becomes 3 and the error reports 1
            // missed column-identifier.
            if (row.length != valueCount) {
              valueCount = row.length;
              break;
            }
            values[l] = row;
          }
        }
      } else {
        // A flat value list is a single row.
        valueCount = valueList.size();
        if (valueCount == columns.length) {
          values = new Object[1][valueCount];
          valueList.copyInto(values[0]);
        }
      }
      // References are resolved only when the counts match, which is also the only case where
      // values was filled.
      if (valueCount == columns.length) {
        for (int dc = 0; dc < values.length; ++dc) {
          for (int m = 0; m < valueCount; ++m) {
            CursorUtil.resolveReferences(values[dc][m], state);
          }
        }
      }
    } else if (spec.selectOrParams instanceof SelectClause) {
      final ChildStatement selectState = new ChildStatement(state);
      selectSpec = CursorUtil.buildQuery(0, table, (SelectClause) spec.selectOrParams, selectState, mode, true, options);
      valueCount = selectState.rowValues.length;
    } else {
      valueSource = (com.valsalia.country.ColumnRef) spec.selectOrParams;
      valueSource.setSource(state.connection.buffer);
      valueCount = columns.length;
    }
    if (columns.length != valueCount) {
      if (columns.length > valueCount) {
        throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - valueCount) + " insert-value.", 135169);
      }
      throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - columns.length) + " column-identifier.", 135169);
    } else {
      return new InsertPlan(state, columns, values, selectSpec, valueSource);
    }
  }

  /**
   * Binds every cached result set to the target table, descending into both halves of a wrapped
   * pair.
   */
  private static void bindResultSet(final ResultSet rs, final QueryCommand target) throws SQLException {
    if (rs instanceof CachedResultSet) {
      ((CachedResultSet) rs).lockTable(target);
    } else if (rs instanceof UnionResultSet) {
      CursorUtil.bindResultSet(((UnionResultSet) rs).first, target);
      CursorUtil.bindResultSet(((UnionResultSet) rs).second, target);
    }
  }

  /**
   * Inserts literal rows, then SELECT output, then a parameter's result, in that order of
   * precedence. Returns the number of rows inserted.
   */
  protected static int executeInsert(final boolean hasMeta, final InsertPlan plan, final ExecutionContext ctx, final BaseStatement stat, final ResultHolder holder, final ConnectOptions options) throws SQLException {
    final QueryCommand table = (QueryCommand) plan.resource.cursors[0];
    CursorUtil.applyToChildren(hasMeta, plan.resource, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), options);
    int valueCount = 0;
    if (plan.rows != null) {
      if (ResultHolder.hasData(holder)) {
        Column[] generatedColumns = null;
        // Boolean.TRUE requests generated keys with no named columns. An int[] holds 1-based
        // positions in the insert column list; for example, 3 selects plan.columns[2], while 0 or
        // 4 are rejected for a 3-column insert.
        if (holder.data == Boolean.TRUE) {
          generatedColumns = Column.EMPTY;
        } else if (holder.data instanceof String[]) {
          final String[] cols = (String[]) holder.data;
          generatedColumns = new Column[cols.length];
          for (int i = 0; i < generatedColumns.length; ++i) {
            generatedColumns[i] = table.getColumnByName(cols[i]);
          }
        } else if (holder.data instanceof int[]) {
          final int[] indexes = (int[]) holder.data;
          generatedColumns = new Column[indexes.length];
          for (int i = 0; i < generatedColumns.length; ++i) {
            if (indexes[i] < 1 || indexes[i] > plan.columns.length) {
              throw ExceptionFactory.create("Invalid column index: " + indexes[i], 217346);
            }
            generatedColumns[i] = plan.columns[indexes[i] - 1];
          }
        }
        holder.data = generatedColumns;
      }
      // One buffer is reused for every row. Only the last execute gets the holder, so only that
      // call can report generated keys.
      final Object[] values = new Object[plan.rows[valueCount].length];
      if (plan.rows.length > 1) {
        while (valueCount < plan.rows.length - 1) {
          Operators.resolveInto(plan.rows[valueCount], values, options.mode, options.encoding);
          table.execute(plan.columns, values, null);
          ++valueCount;
        }
      }
      Operators.resolveInto(plan.rows[valueCount], values, options.mode, options.encoding);
      table.execute(plan.columns, values, holder);
      return valueCount + 1;
    }
    if (plan.selectSpec != null) {
      BaseResultSet valueCursor = null;
      try {
        valueCursor = CursorUtil.executeStatement(hasMeta, plan.selectSpec, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), false, false, options);
        return table.fetchCount(plan.columns, valueCursor);
      } finally {
        if (valueCursor != null) {
          try {
            valueCursor.close();
          } catch (SQLException ex) {}
          valueCursor = null;
        }
      }
    }
    final Object value = plan.valueSource.evaluate(options.mode, options.encoding);
    if (value instanceof ResultSet) {
      final ResultSet valueRs = (ResultSet) value;
      final int valueColumnCount = valueRs.getMetaData().getColumnCount();
      if (plan.columns.length != valueColumnCount) {
        if (plan.columns.length > valueColumnCount) {
          throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (plan.columns.length - valueColumnCount) + " insert-value.", 135169);
        }
        throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueColumnCount - plan.columns.length) + " column-identifier.", 135169);
      } else {
        CursorUtil.bindResultSet(valueRs, table);
        // ResultSet type 1003 is TYPE_FORWARD_ONLY, which cannot be rewound. Any other type is
        // moved before its first row so that every row is inserted.
        if (valueRs.getType() != 1003) {
          valueRs.beforeFirst();
        }
        return table.fetchCount(plan.columns, valueRs);
      }
    } else {
      throw ExceptionFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
    }
  }

  /**
   * Inserts count rows from the connection's row buffer, advancing its position once per row. If
   * indices is null, the same values array is inserted count times.
   */
  protected static int executeInsertBatch(final InsertPlan plan, final PreparedStatementState connection, final ResultHolder holder, final int count, final Object[] values, final int[] indices, final int[] invIndices, final ConnectOptions options) throws SQLException {
    final QueryCommand table = (QueryCommand) plan.resource.cursors[0];
    int valueCount = 0;
    try {
      final Column[] columns = plan.columns;
      if (indices != null) {
        final com.valsalia.country.RowBuffer batch = connection.buffer;
        // When the buffer columns already line up one to one with the insert columns, buffered
        // rows are passed through without copying.
        boolean sameSequence = columns.length == indices.length;
        if (sameSequence) {
          for (int i = 0; i < invIndices.length; ++i) {
            if (i != invIndices[i]) {
              sameSequence = false;
              break;
            }
          }
        }
        if (sameSequence) {
          while (valueCount < count) {
            table.executeVoid(columns, batch.objectRows[batch.index], null);
            ++batch.index;
            ++valueCount;
          }
        } else {
          while (valueCount < count) {
            for (int i = 0; i < indices.length; ++i) {
              // Otherwise each row is remapped: buffer slot invIndices[i] fills values slot
              // indices[i].
              values[indices[i]] = batch.objectRows[batch.index][invIndices[i]];
            }
            table.executeVoid(columns, values, null);
            ++batch.index;
            ++valueCount;
          }
        }
      } else {
        while (valueCount < count) {
          table.executeVoid(columns, values, null);
          ++valueCount;
        }
      }
    } finally {
      // The counts are filled in a finally block, so a failure partway still reports one count of
      // 1 per row already inserted. For example, if the third of five rows fails, updateCounts is
      // {1, 1}.
      final int[] abc = new int[valueCount];
      for (int j = 0; j < abc.length; ++j) {
        abc[j] = 1;
      }
      holder.updateCounts = abc;
    }
    return valueCount;
  }

  // ---- merged from CursorUtil.10.java ----


    /**
     * 建表; 若带有 SELECT 子句或结果集值, 则把其数据插入新表.
     */
    protected static int insertRows ( CreateTableCommand cmd, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        ResultSet rs = null;
        Expression tname = null;
        boolean hasowner = cmd.nullFlag != null;
        tname = cmd.value;
        ExprList dfs = cmd.columns;
        StatementState state = null;
        try {
            if ( cmd.value3 != null ) {
                int colcnt = 0;
                if ( cmd.value3 instanceof SelectClause ) {
                    ChildStatement s = new ChildStatement(ps);
                    SelectClause sc = (SelectClause) cmd.value3;
                    try {
                        // If opening fails, the child statement is released here because no state
                        // owns it yet. On success the state owns it, and the outer finally
                        // releases it.
                        state = buildQuery(0, null, sc, s,bs.getFetchSize(), true, ci);
                    } catch ( SQLException e ) {
                        s.release(-1);
                        throw e;
                    }
                    colcnt = s.rowValues.length;
                    if ( dfs == null ) {
                        Column[] defs = ResultValue.toColumns(s.rowValues, ci.encoding);
                        dfs = new ExprList(defs.length);
                        for ( int i = 0; i < defs.length; i++ ) {
                            dfs.add(ColumnSpec.fromColumn(defs[i]));
                        }
                    }
                } else {
                    com.valsalia.country.ColumnRef vr = (com.valsalia.country.ColumnRef) cmd.value3;
                    vr.setSource(ps.buffer);
                    Object value = vr.resolve(ci.mode, ci.encoding);
                    // A non-ResultSet value is accepted only as an InputStream. That path returns
                    // at once and creates no table from dfs.
                    if ( (value instanceof ResultSet) == false ) {
                        if ( value instanceof InputStream ) {
                            return bs.connection.importTable(hasowner, tname, (InputStream) value);
                        }
                        throw ExceptionFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                    }
                    rs = (ResultSet) value;
                    ResultSetMetaData metaData = rs.getMetaData();
                    colcnt = metaData.getColumnCount();
                    if ( dfs == null ) {
                        Column[] defs = ResultValue.buildColumns(tname, metaData, ci.encoding);
                        dfs = new ExprList(defs.length);
                        boolean force = false;
                        if ( rs instanceof BaseResultSet && ((BaseResultSet) rs).getStatement() instanceof BaseStatement ) {
                            BaseStatement statement = (BaseStatement) ((BaseResultSet) rs).getStatement();
                            ConnectOptions linkState = statement.connection.getLinkState();
                            if ( linkState.driverType == 6 || linkState.driverType == 0 && ConnectionUtil
                                            .parseSubprotocol(linkState.properties.getProperty("hxtt.jdbc.subprotocol")) == 5 ) {
                                force = true;
                            }
                        }
                        for ( int i = 0; i < defs.length; i++ ) {
                            ColumnSpec cd = ColumnSpec.fromColumn(defs[i]);
                            // Column types are rewritten only when the source result set came from
                            // a connection with subprotocol 6 (or 0 with hxtt.jdbc.subprotocol
                            // parsing to 5) and this connection is not of that kind. Type -1
                            // columns with a length of 1 to 127 become type 12 with that length,
                            // e.g. length 50 gives type 12 of length 50, while length 200 stays
                            // -1. Type 12 columns whose scale is outside 1..255 become type -1.
                            if ( force && ci.driverType != 6 && !(ci.driverType == 0 && ConnectionUtil
                                            .parseSubprotocol(ci.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) ) {
                                if ( cd.getType() == -1 ) {
                                    int size = cd.getLength();
                                    if ( size <= 0 ) {
                                        if ( defs[i] instanceof ResultValue ) {
                                            // When the length is unknown, the column is asked for
                                            // a size. Conversion failures are swallowed, so the
                                            // size stays non-positive and the column keeps type
                                            // -1.
                                            try {
                                                ResultValue cc = (ResultValue) defs[i];
                                                size = cc.length(cc.getTypeCode(), 96,ci.encoding);
                                            } catch ( SQLException e ) {
                                            }catch ( NullPointerException e ) {
                                            }
                                        }
                                    }
                                    if ( size > 0 && size < 128 ) {
                                        cd.setType(12);
                                        cd.setLength(size);
                                    }
                                } else if ( (cd.getType() == 12) && (cd.getScale() <= 0 || cd.getScale() > 255) ) {
                                    cd.setType(-1);
                                }
                            }
                            dfs.add(cd);
                        }
                    }
                }
                // The source column count must equal the number of definitions. For example, 3
                // SELECT columns against 5 definitions reports 2 missed SELECT columns.
                if ( colcnt != dfs.size() ) {
                    if ( colcnt < dfs.size() ) {
                        throw ExceptionFactory
                                .create("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + ( dfs.size() - colcnt ) + " SELECT column.", 135169);
                    }
                    throw ExceptionFactory.create("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + ( colcnt - dfs.size() ) + " column-definition.", 135169);
                }
            }
            int ret = 0;
            ret = bs.connection.createTable(hasowner, tname, dfs, ConstraintDefinition.groupDefinitions(dfs, cmd.keys)) ;
            // Without a data source the result of createTable is returned, and nothing is
            // inserted.
            if ( cmd.value3 == null ) return ret;
            QueryCommand s = null;
            try {
                s = bs.connection.openUpdatableTable(68, tname, 3, 1, true);
                // The SELECT is executed only after the table exists and the writer is open.
                // Before this point the statement was only opened, to learn its column count.
                if ( state != null ) {
                    rs = executeStatement(false, state, ec, bs, bs.getMaxRows(), bs.getFetchSize(), false,false, ci);
                }
                bindResultSet(rs, s);
                Column[] columns;
                if ( dfs != null ) {
                    columns = new Column[dfs.size()];
                    for ( int i = 0; i < dfs.size(); i++ ) {
                        Object dd = dfs.get(i);
                        String name;
                        if ( dd instanceof ColumnSpec ) {
                            ColumnSpec cd = (ColumnSpec) dd;
                            name = cd.getName();
                        } else {
                            name = ( (Column) dd ).getLabel();
                        }
                        // Definitions are mapped by name, in definition order, onto the new
                        // table's columns. A name the table does not expose stops the copy.
                        ResultValue value = s.getColumnByName(name);
                        if ( value == null ) {
                            throw ExceptionFactory.create("Invalid column: " + name, 213249 );
                        }
                        columns[i] = value;
                    }
                } else {
                    ResultSetMetaData metaData = rs.getMetaData();
                    columns = new Column[metaData.getColumnCount()];
                    for ( int i = 0; i < columns.length; i++ ) {
                        ResultValue value = s.getColumnByName(metaData.getColumnLabel(i + 1));
                        if ( value == null ) {
                            throw ExceptionFactory.create("Invalid column: " + metaData.getColumnLabel(i + 1), 213249);
                        }
                        columns[i] = value;
                    }
                }
                // A scrollable source is rewound so that rows already read are copied too. A
                // forward-only source is copied from its current position.
                if ( rs.getType() != ResultSet.TYPE_FORWARD_ONLY ) {
                    rs.beforeFirst();
                }
                return s.fetchCount(columns, rs);
            } finally {
                releaseSource(s, -1);
                // Only a result set this method produced from its own SELECT is closed. A
                // ResultSet supplied as a value belongs to the caller and stays open. Close errors
                // are ignored so they cannot hide the copy result.
                if ( state != null && rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException e ) {
                    }
                }
            }
        } finally {
            if ( state != null ) state.release(-1);
        }
    }

    protected static int insertValues ( DeclareTableNode cmd, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        boolean hasowner = cmd.nullFlag != null;
        Expression tname = cmd.value;
        ExprList fields = cmd.columnList;
        StatementState state = null;
        Object value = null;
        int colcnt = 0;
        try {
            return bs.connection.createTable(hasowner, tname, fields, ConstraintDefinition.groupDefinitions(fields, cmd.constraintList));
        }finally{
            if ( state != null ) state.release(-1);
        }
    }

    protected static int cloneRows ( ObjectToken orig, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        Expression destination, source = null;
        FileObject dstf, srcf;
        // Only subprotocols 2, 4, 6 and 8 support cloning; every other one throws.
        switch ( ci.driverType ) {
        case 2:
        case 4:
        case 6:
        case 8:
            if ( orig instanceof SourceRowDescriptor ) {
                SourceRowDescriptor desc = (SourceRowDescriptor) orig;
                source = desc.sourceInfo;
                destination = desc.value;
                ps.connection.qualifySchemaName(destination);
                dstf = ps.connection.getTableTargetFile(destination);
                // When the creatability check fails, 0 is returned and nothing is cloned. The
                // source is resolved only after the destination passes.
                if ( !AbstractTable.checkCreatable(desc.type, desc.nullFlag != null, dstf, false) ) return 0;
                ps.connection.qualifySchemaName(source);
                srcf = ps.connection.getTableTargetFile(source);
            } else {
                DestinationRecord dest = (DestinationRecord) orig;
                source = dest.value;
                ps.connection.qualifySchemaName(source);
                srcf = ps.connection.getTableTargetFile(source);
                // In this form the source must exist before the destination is resolved.
                if ( !AbstractTable.checkExists(dest.type, dest.booleanValue != null, srcf) ) return 0;
                destination = dest.destination;
                ps.connection.qualifySchemaName(destination);
                dstf = ps.connection.getTableTargetFile(destination);
            }
            // Source and destination must differ, or the clone would read and write the same
            // table.
            if ( srcf.equals(dstf) ) {
                throw ExceptionFactory.create(SqlCommand.keywordOf(orig.type) + " can not clone self for " + source, 270336);
            }
            AbstractMetadataResult mr = null;
            try {
                mr = bs.connection.openTable(69, source, 6, 0, true);
                // Only an AbstractResultSet has a session to clone from; any other result is
                // treated as read-only.
                if ( (mr instanceof AbstractResultSet) == false ) {
                    throw ExceptionFactory.create("Can not do " + orig.getKeyword() + " for read-only table.", 40960 );
                }
                return ( (AbstractResultSet) mr ).getSession().copyTable(orig.type, destination, dstf, 1, ps.connection);
            } finally {
                releaseSource(mr, -1);
            }
        default:
            throw ExceptionFactory.create("Please contact support@dbvendor.example to support " + orig.getKeyword(), 40960);
        }
    }

    /**
     * 直接复制表和表数据.
     */
    protected static int copyRowsDirect ( ObjectToken orig, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        Expression source = null;
        Expression destination;
        FileObject dstf, srcf;
        if ( orig instanceof SourceRowDescriptor ) {
            SourceRowDescriptor dc = (SourceRowDescriptor) orig;
            source = dc.sourceInfo;
            destination = dc.value;
            ps.connection.qualifySchemaName(destination);
            dstf = ps.connection.resolveTargetFile(true, destination, false);
            if ( !AbstractTable.checkCreatable(dc.type, dc.nullFlag != null, dstf, false) ) return 0;
            ps.connection.qualifySchemaName(source);
            srcf = ps.connection.resolveTargetFile(true, source, false);
            // The source existence check here ignores any filter.
            if ( !AbstractTable.checkExists(dc.type, false, srcf) ) return 0;
        } else {
            DestinationRecord dc = (DestinationRecord) orig;
            source = dc.value;
            ps.connection.qualifySchemaName(source);
            srcf = ps.connection.resolveTargetFile(true, source, false);
            if ( !AbstractTable.checkExists(dc.type, dc.booleanValue != null, srcf) ) return 0;
            destination = dc.destination;
            ps.connection.qualifySchemaName(destination);
            dstf = ps.connection.resolveTargetFile(true,destination, false);
        }
        // 目标与源不在同一路径时, 目标改用源的路径
        if ( !StringUtil.isSame(dstf.getPath(), srcf.getPath(), true) ) {
            dstf = dstf.withBase(srcf.getPath());
        }
        // This runs after the path adjustment, so a destination moved onto the source's path that
        // names the same table is rejected.
        if ( srcf.equals(dstf) ) {
            throw ExceptionFactory.create(SqlCommand.keywordOf(orig.type) + " can not clone self for " + source, 270336);
        }
        ps.connection.runDatabaseCommand(orig.type, srcf, dstf);
        // A direct copy always reports 1 once runDatabaseCommand returns.
        return 1;
    }

    //------------------------------------------------------------------------------

    /**
     * 按两侧的具体类型求交集; 任一侧为 null 或为空时返回空的 RangeCursor.
     */
    protected static final ByteCursor joinRelations ( ByteCursor c1, ByteCursor c2 ) throws SQLException
    {
        if ( c1 == null || c2 == null || c1.getRowCount() == 0L || c2.getRowCount() == 0L ) {
            return new RangeCursor(new com.dorlafen.global.LongList(0L), false, 0);
        }
        if ( c1 instanceof RangeCursor ) {
            if ( c2 instanceof RangeCursor ) {
                return RangeCursor.intersect((RangeCursor) c1, (RangeCursor) c2);
            } else if ( c2 instanceof BitmapCursor ) {
                return RangeCursor.intersectWithExpr((RangeCursor) c1, (BitmapCursor) c2);
            } else if ( c2 instanceof RangeSet ) {
                return RangeCursor.intersectWithCursor((RangeCursor) c1, (RangeSet) c2);
            }
        } else if ( c1 instanceof ValueList ) {
            if ( c2 instanceof ValueList ) {
                return ValueList.merge((ValueList) c1, (ValueList) c2);
            } else {
                // A ValueList paired with anything else is wrapped as a RangeCursor. The recursion
                // then ends in the RangeCursor branches.
                return joinRelations(new RangeCursor((ValueList) c1), c2);
            }
        } else if ( c1 instanceof BitmapCursor ) {
            if ( c2 instanceof BitmapCursor ) {
                return BitmapCursor.intersect((BitmapCursor) c1, (BitmapCursor) c2);
            } else if ( c2 instanceof RangeCursor ) {
                return RangeCursor.intersectWithExpr((RangeCursor) c2, (BitmapCursor) c1);
            } else if ( c2 instanceof RangeSet ) {
                return BitmapCursor.intersectWith((BitmapCursor) c1, ( (RangeSet) c2 ).ranges);
            }
        } else if ( c1 instanceof RangeSet ) {
            if ( c2 instanceof RangeSet ) {
                return RangeSet.intersect((RangeSet) c1, (RangeSet) c2);
            } else if ( c2 instanceof BitmapCursor ) {
                return RangeSet.intersectWithColumn((RangeSet) c1, (BitmapCursor) c2);
            } else if ( c2 instanceof RangeCursor ) {
                return RangeCursor.intersectReversed((RangeSet) c1, (RangeCursor) c2);
            }
        }
        // This covers pairs whose second side is a ValueList, e.g. RangeCursor with ValueList. Any
        // pair not matched above throws.
        if ( c2 instanceof ValueList ) {
            return joinRelations(c1, new RangeCursor((ValueList) c2));
        }
        throw ExceptionFactory.create("Inner Error: failed to join " + c1 + " and " + c2 + ".", 139264);
    }

    /**
     * 按两侧的具体类型求交集; 任一侧为空时返回空的 RecordSet.
     */
    protected static final AbstractColumn joinValues ( String name, int type, AbstractColumn c1, AbstractColumn c2 ) throws SQLException
    {
        // Unlike joinRelations there is no null check here, so both columns must be non-null.
        if ( c1.getEndPosition() == 0L || c2.getEndPosition() == 0L ) {
            return RecordSet.empty(name);
        }
        if ( c1 instanceof RecordSet ) {
            if ( c2 instanceof RecordSet ) {
                return RecordSet.intersect(name, (RecordSet) c1, (RecordSet) c2);
            } else if ( c2 instanceof BitmapSet ) {
                return RecordSet.intersectWith(name, (RecordSet) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RowidScopeList ) {
                return RecordSet.bindCondition(name, (RecordSet) c1, (RowidScopeList) c2);
            }
        } else if ( c1 instanceof ArrayColumn ) {
            if ( c2 instanceof ArrayColumn ) {
                return ArrayColumn.merge(name, (ArrayColumn) c1, (ArrayColumn) c2);
            } else {
                return joinValues(name, type, new RecordSet((ArrayColumn) c1), c2);
            }
        } else if ( c1 instanceof BitmapSet ) {
            if ( c2 instanceof BitmapSet ) {
                return BitmapSet.intersectSets(name, (BitmapSet) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RecordSet ) {
                // The BitmapSet/RecordSet pair is handled by passing the RecordSet first.
                return RecordSet.intersectWith(name, (RecordSet) c2, (BitmapSet) c1);
            } else if ( c2 instanceof RowidScopeList ) {
                return RowidScopeList.intersectWith(name, (RowidScopeList) c2, (BitmapSet) c1);
            }
        } else if ( c1 instanceof RowidScopeList ) {
            if ( c2 instanceof RowidScopeList ) {
                return RowidScopeList.intersect(name, (RowidScopeList) c1, (RowidScopeList) c2);
            } else if ( c2 instanceof BitmapSet ) {
                return RowidScopeList.intersectWith(name, (RowidScopeList) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RecordSet ) {
                // For type 0 the arguments are swapped and the call recurses, which reaches the
                // RecordSet/RowidScopeList branch. Any other type keeps the RowidScopeList first
                // in bindCondition, so argument order matters here.
                if ( type == 0 ) {
                    return joinValues(name, type, c2,c1);
                }else{
                    return RecordSet.combineReversed(name, (RowidScopeList) c1, (RecordSet) c2);
                }
            }
        }
        if ( c2 instanceof ArrayColumn ) {
            return joinValues(name, type, c1, new RecordSet((ArrayColumn) c2));
        }
        throw ExceptionFactory.create("Inner Error: failed to join " + c1 + " and " + c2 + ".", 139264);
    }

    public static ConnectOptions createConnectionInfo ( int subtype, String url,Properties props) throws SQLException
    {
        switch ( subtype ) {
        case 3:
        case 4:
            // Subtype 3 or 4 is raised by 2, to 5 or 6, when the URL matches that subprotocol.
            if (ConnectionUtil.matchesSubprotocol(subtype + 2, url)){
                subtype+=2;
            }
            break;
        }
        // The caller's properties act only as defaults, so values set while building the URL never
        // change the caller's object.
        Properties p = new Properties(props);
        String host = ConnectionUtil.resolveHost(p, url);
        String u = ConnectionUtil.buildUrl(subtype, url, p, host);
        return new ConnectOptions(subtype, host, p, u);
    }

    public static java.lang.Boolean databaseExists(IndexPlan fb) throws SQLException {
        String arg0=(String)fb.getArg(0);
        BaseConnection connection=(BaseConnection)fb.getConnection();
        if (connection==null) return null;

        Expression dbname=new Expression(arg0);
        try {
            // FALSE is returned only when the first lookup finds a record; the second lookup then
            // runs and its count is ignored. No record, or an error with code 393216, yields TRUE.
            // Other errors propagate.
            if (existsRecord(dbname,true, connection)>0){
                existsRecord(dbname,false, connection);
                return Boolean.FALSE;
            }else{
                return Boolean.TRUE;
            }
        }catch(SQLException e) {
            if (e.getErrorCode()==393216){
                return Boolean.TRUE;
            }else{
                throw e;
            }
        }
    }

    public static Object getTableValue(IndexPlan fb) throws SQLException {
        String dbname = (String) fb.getArg(0);
        String defaultOption=(String) fb.getArg(1);
        BaseConnection conn = (BaseConnection)fb.getConnection();
        // Without a connection, null is returned and no table is opened.
        if (conn==null) return null;
        Expression dbase=new Expression(dbname);
        AbstractMetadataResult ds=conn.openTable(69,dbase,6, 0,true);
        try{
            return ds.getOptionValue(defaultOption);
        }finally{
            // The table is always released, using the connection's release flag, even when reading
            // the option fails.
            releaseSource(ds, conn.getLinkState().releaseMode);
        }
    }

    private static void runWithNoTables ( Object o, PreparedStatementState ps ) throws SQLException
    {
        // Resolving against an empty cursor array means the expression can bind to no table
        // columns.
        QueryState qs = new QueryState(ps);
        qs.cursors = new AbstractMetadataResult[0];
        resolveReferences(o, qs);
    }

    /**
     * 支持 DECLARE 变量声明.
     */
    protected static int declareVariable ( KeyedRowList e, PreparedStatementState ps, int type, String encoding ) throws SQLException
    {
        int kind;
        Object value;
        if ((e.key instanceof ColumnSpec)==false){
            // A key that is not a ColumnSpec is stored as the value itself, with kind 1132.
            kind=1132;
            value=e.key;
        }else{
            ColumnSpec cd=(ColumnSpec)e.key;
            kind = cd.getType();
            switch ( kind ) {
            case -80298029:
                // The kind and current value are copied from an existing connection variable named
                // by the type name. A missing variable throws.
                SerialRef vr = ps.connection.findVariable(new ColumnRef(cd.getTypeName()));
                if ( vr == null ) {
                    throw ExceptionFactory.create("Can't find variable: " + cd.getTypeName() + " in connection " + ps.connection.getConnectionName(), 213250);
                }
                kind = vr.getKind();
                value = ValueUtil.cloneValue(vr.evaluate(type, encoding));
            break;
            case 1111:
                throw ExceptionFactory.create("DECLARE variable don't know the SQL type " + cd.getTypeName() + " of " + cd.getName(), 139264);
            default:
                value = cd.getDefaultValue();
                // With no default, an ARRAY (kind 2003) is built to its declared sizes; other kinds
                // are declared with null.
                if ( value == null ) {
                    if ( kind == 2003 ) {
                        value = Operators.castToArray(cd.getElementTypes(), value, true, encoding);
                    }
                    break;
                }
                runWithNoTables(value, ps);
                value = ValueConverter.convert(kind, value, type, encoding);
            }
        }
        // Every listed name gets its own variable, all holding the same value object. The count of
        // names is returned.
        for ( int i = 0; i < e.rows.size(); i++ ) {
            SerialRef var = new SerialRef(new ColumnRef((String) e.rows.get(i)), kind, value);
            ps.connection.addVariable(var);
        }
        return e.rows.size();
    }

    /**
     * 支持 SET 变量赋值语句.
     */
    protected static int setVariables ( TableRef e, PreparedStatementState ps, int type, String encoding ) throws SQLException
    {
        // References in all assignments are resolved before the first assignment is made.
        runWithNoTables(e.assignments, ps);
        for ( int i = 0; i < e.assignments.size(); i++ ) {
            // Each row holds the variable name at 0 and the value at 1.
            Object[] row = (Object[]) e.assignments.get(i);
            ps.connection.setVariableValue((ColumnRef) row[0], row[1], type, encoding);
        }
        return e.assignments.size();
    }

    /**
     * 返回表达式值; 为空时在所属结果集中向前查找第一个非空值.
     */
    public static Object fetchValue ( Object obj, int type, String encoding ) throws SQLException
    {
        Object value = Operators.resolve(obj, type, encoding);
        if ( value == null ) {
            try {
                ResultValue col = (ResultValue) ( (ValueRef) obj ).getValue();
                if ( col.getSession() instanceof AbstractMetadataResult ) {
                    AbstractMetadataResult s = (AbstractMetadataResult) col.getSession();
                    Object old = s.getValueObject();
                    try {
                        // The cursor is stepped with moveRelative(-1L) until a non-null value appears.
                        // The finally restores the session's original value, so the caller's
                        // current row does not move.
                        while ( s.moveRelative(-1L) ) {
                            value = col.getObject(type, encoding);
                            if ( value != null ) break;
                        }
                    } finally {
                        s.acceptValue(old);
                    }
                }
            } catch ( ClassCastException e ) {
            }
        }
        return value;
    }

    /**
     * 返回表达式第一个不为空值.
     */
    public static Object getNonEmptyValue ( Object obj, int type, String encoding ) throws SQLException
    {
        Object value = Operators.resolve(obj, type, encoding);
        if ( ValueUtil.isEmpty(value, encoding) ) {
            try {
                ResultValue col = (ResultValue) ( (ValueRef) obj ).getValue();
                if ( col.getSession() instanceof AbstractMetadataResult ) {
                    AbstractMetadataResult s = (AbstractMetadataResult) col.getSession();
                    Object old = s.getValueObject();
                    try {
                        // If every visited row is empty, the last value read is returned.
                        while ( s.moveRelative(-1L) ) {
                            value = col.getObject(type, encoding);
                            if ( ValueUtil.isEmpty(value, encoding) == false ) break;
                        }
                    } finally {
                        s.acceptValue(old);
                    }
                }
            } catch ( ClassCastException e ) {
            }
        }
        return value;
    }

    protected static int createView ( FilterNode e, PreparedStatementState ps, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        ExprList fields = e.columns;
        StatementState state = null;
        try {
            int colcnt = 0;
            ChildStatement s = new ChildStatement(ps);
            // The view query is opened only to check it and count its columns. The state is
            // released in the finally, even on success.
            bindNamedSources(null, e, s,bs.getFetchSize(), ci);
            SelectClause sc = e.owner;
            try {
                state = buildQuery(0, null, sc, s,  bs.getFetchSize(), true, ci);
            } catch ( SQLException ex ) {
                s.release(-1);
                throw ex;
            }
            colcnt = s.rowValues.length;
            if ( fields == null ) {
                Column[] defs = ResultValue.toColumns(s.rowValues, ci.encoding);
                ExprList fs = new ExprList(defs.length);
                for ( int i = 0; i < defs.length; i++ ) {
                    fs.add(defs[i].getName());
                }
            } else {
                // An explicit column-name list must match the SELECT column count, e.g. 4 names
                // against 2 columns reports 2 missed SELECT columns.
                if ( colcnt != fields.size() ) {
                    if ( colcnt < fields.size() ) {
                        throw ExceptionFactory
                                .create("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + ( fields.size() - colcnt ) + " SELECT column.", 135169);
                    }
                    throw ExceptionFactory
                            .create("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + ( colcnt - fields.size() ) + " column-definition.", 135169);
                }
            }
            int ret = 0;
            ret = bs.connection.createView(e);
            return ret;
        }finally {
            if ( state != null ) state.release(-1);
        }
    }

    /**
     * 文本为小于 3000 的正整数时, 返回重复该次数的分隔串, 并把次数记入 lineCount[0];
     * 否则返回整理后的文本, 并在 lineCount[0] 中记录分隔串出现的次数.
     */
    public static final String expandRepeatedText ( int[] lineCount, String sepBuilder, String text, String encoding ) throws SQLException
    {
        String str = null;
        lineCount[0] = 0;
        // With null text, or text empty after trimming, null is returned and lineCount[0] stays 0.
        if ( text != null ) {
            text = ValueUtil.trimValue(StringUtil.normalize(text.toCharArray()));
            if ( text.length() > 0 ) {
                if ( Character.isDigit(text.charAt(0)) ) {
                    int c = 0;
                    try {
                        c = Integer.parseInt(text);
                        // Only 1 to 2999 takes the repeat path, e.g. "3" yields three separators
                        // and lineCount[0] = 3. "0", "3000" or "12abc" fall through to counting.
                        if ( c > 0 && c < 3000 ) {
                            lineCount[0] = c;
                            text = "";
                            for ( int i = 0; i < c; i++ ) {
                                text += ValueUtil.buildSeparator(sepBuilder, encoding);
                            }
                            return text;
                        }
                    } catch ( NumberFormatException e ) {
                    }
                }
                str = text;
                String string = sepBuilder;
                if ( StringUtil.isLineBreak(string) ) {
                    string = "\r";
                    text = StringUtil.replace(text, "\r\n", "\r");
                    // The trimmed text lost its last line break; it is added back so each line
                    // of the comment is counted.
                    text = StringUtil.replace(text, "\n", "\r") + string;
                }
                // Occurrences are counted without overlap, because the search resumes after each
                // match. For example, "a,,b" with "," counts 2.
                int offset = text.indexOf(string);
                while ( offset >= 0 ) {
                    lineCount[0]++;
                    offset = text.indexOf(string, offset + string.length());
                }
            }
        }
        return str;
    }

  // ---- merged from CursorUtil.11.java ----

  
  
  protected static void exportCsv(
    ResultSet resultSet, FileObject file, FormatSettings settings, ConnectOptions options
  ) throws SQLException {
    // _CSV_Header
    boolean writeColumnNames = options.getBooleanProperty("_CSV_Header", true);
    String encoding = options.encoding;
    //_CSV_EOL
    String lineEOLString = ParameterSource.lineSeparator();
    String str = options.properties.getProperty("_CSV_EOL");
    // An empty _CSV_EOL keeps the platform line separator.
    if (str != null && str.length() > 0) {
      lineEOLString = ValueUtil.toText(StringUtil.unescapeBytes(ValueUtil.toBytes(str, encoding)), encoding);
    }
    // _CSV_Comment
    String commentText = null;
    int[] repeatedFlag = new int[1];
    str = options.properties.getProperty("_CSV_Comment");
    if (str != null) {
      commentText = ValueUtil.toText(StringUtil.normalize(str.toCharArray()));
      // It can be an empty string.
      if (commentText.length() > 0) {
        commentText = expandRepeatedText(repeatedFlag, lineEOLString, commentText, encoding);
      }
    }
    // _CSV_Separator
    byte[] delimiter = {','};  // default
    str = options.properties.getProperty("_CSV_Separator");
    if (str != null && str.length() > 0) {
      str = ValueUtil.toText(StringUtil.normalize(str.toCharArray()));
      // Only the first of several "__or__"-separated alternatives is used. For example, ";__or__,"
      // gives ';'.
      String[] parts = StringUtil.split(str, "__or__");
      if (parts.length > 0) {
        delimiter = ValueUtil.toBytes(parts[0], encoding);
      }
    }
    // _CSV_Quoter
    Byte quoter = new Byte((byte)'"');  // default
    str = options.properties.getProperty("_CSV_Quoter");
    if (str != null) {
      // An empty value or the literal text null turns quoting off entirely.
      if (str.length() == 0 || str.equals("null")) {
        quoter = null;
      } else {
        str = ValueUtil.toText(StringUtil.normalize(str.toCharArray()));
        quoter = new Byte((byte)str.charAt(0));
      }
    } else { // Do not specify.
      // Without a "_CSV_Quoter" option, one character separators other than ',' and ';'
      // write values unquoted, e.g. 1234567#ABCDEF , but not 1234567#"ABCDEF".
      if (delimiter.length == 1 && delimiter[0] != ',' && delimiter[0] != ';') {
        quoter = null;
      }
    }
    // useQuote4BigInteger
    boolean useQuote4BigInteger = options.getBooleanProperty("useQuote4BigInteger", false);
    
    com.dorlafen.concurrent.FileAccess.prepare(file, null, 1024 * 4, options);
    FileHandle tWriteHandle = com.dorlafen.concurrent.FileAccess.open(file, 01, 1024 * 4, options);
    try{
      tWriteHandle.seek(0);
      writeCsvRows(resultSet, tWriteHandle, repeatedFlag[0], commentText,
        writeColumnNames, quoter, useQuote4BigInteger, delimiter,
        ValueUtil.toBytes(lineEOLString, encoding),
        encoding, settings, options
      );
    }finally{
      // The handle is closed even when a row throws partway through the file.
      tWriteHandle.close();
      tWriteHandle = null;
    }
  }
  
  private static void writeCsvRows(
    ResultSet resultSet, FileHandle tWriteHandle,
    int repeatedFlag, String commentText,
    boolean writeColumnNames, Byte quoter, boolean useQuote4BigInteger, byte[] delimiter,
    byte[] lineEOLBytes, String encoding, FormatSettings formatSettings, ConnectOptions options
  ) throws SQLException {
    // Every write uses an explicit offset, so pos must advance by exactly the bytes written, or
    // later rows overwrite earlier ones.
    long pos = 0;
    // Only a non-empty _CSV_Comment can set the flag, because an empty one never reaches
    // expandRepeatedText and the flag keeps its initial 0. The comment bytes go first, at offset
    // 0.
    if (repeatedFlag > 0) {
      byte[] comment = ValueUtil.toBytes(commentText, encoding);
      tWriteHandle.writeAt(0, comment);
      pos += comment.length;
    }

    ResultSetMetaData metaData = resultSet.getMetaData();
    int columnCount = metaData.getColumnCount();
    int[] sqlTypes = new int[columnCount];
    
    // Create decimal or temporal formatters
    Object[] formatter = new Object[columnCount];
    // Formatters are built once per column, before any row is read.
    for(int i = 0; i < columnCount; i++) {
      sqlTypes[i] = metaData.getColumnType(i + 1);

      String pattern = null;
      switch(sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          pattern = formatSettings.decimalFormats[0];
          break;
        case Types.DATE:
          pattern = formatSettings.dateFormats[0];
          // Temporal columns always get a pattern, so the formatter below is built from a non-null
          // pattern.
          if(pattern == null)
            pattern = "yyyy-MM-dd";
          break;
        case Types.TIME:
          pattern = formatSettings.timeFormats[0];
          if(pattern == null)
            pattern = "HH:mm:ss";
          break;
        case Types.TIMESTAMP:
          pattern = formatSettings.timestampFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd HH:mm:ss";
          break;
      }
      switch (sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Get the user specified format for int value.
          DecimalFormat numberFormat = null;
          // Precedence: symbols with a pattern, symbols with the default pattern, a pattern alone,
          // or no formatter. A null formatter means the value is written through ValueUtil.toBytes
          // unchanged.
          if(formatSettings.decimalFormatSymbols != null &&
            formatSettings.decimalFormatSymbols[0] != null)
          {
            if (pattern == null) {
              // use default pattern
              numberFormat = new DecimalFormat();
              numberFormat.setDecimalFormatSymbols(formatSettings.decimalFormatSymbols[0]);
            } else {
              numberFormat = new DecimalFormat(pattern, formatSettings.decimalFormatSymbols[0]);
            }
          } else if (pattern != null) {
            numberFormat = new DecimalFormat(pattern);
          }
          formatter[i] = numberFormat;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          formatter[i] = DateUtil.createFormatter(pattern, formatSettings.locale);
          break;
      }
    }

    ByteBuilder bAll = new ByteBuilder(512);
    if (writeColumnNames) {
      for (int i = 0; i < columnCount; i++) {
        bAll.write(ValueUtil.toBytes(metaData.getColumnName(i + 1), encoding));
        if (delimiter != null && i < columnCount - 1) {
          bAll.write(delimiter);
        }
      }
      bAll.write(lineEOLBytes);
      tWriteHandle.writeAt(pos, bAll.toByteArray(), 0, bAll.size());
      pos += bAll.size();
    }

    // Always false here, so every shift uses the calendar as given.
    boolean isUTCTimeZone = false;
    Calendar saturn = options.calendar;
    ByteBuilder bCell = new ByteBuilder(256);
    // Write each record before read rest of them
    while(resultSet.next()) {
      // One buffer is reused per row, so only the current row is held in memory before it is
      // written.
      bAll.reset();
      for(int i = 0; i < columnCount; i++) {
        Object value = resultSet.getObject(i + 1);
        // java.sql.Date and Time are tested before the plain Date branch because they are Date
        // subclasses. Timestamp falls through to shiftDate. Shifting happens only when the
        // connection has a calendar.
        if(value instanceof Date && saturn != null){
          if(value instanceof java.sql.Date){
            value = DateUtil.shiftSqlDate((java.sql.Date)value, saturn, isUTCTimeZone);
          }else if(value instanceof Time){
            value = DateUtil.shiftSqlTime((Time)value, saturn, isUTCTimeZone);
          }else{
            value = DateUtil.shiftDate((Date)value, saturn, isUTCTimeZone);
          }
        }
        
        byte[] bytes = null;
        if(value != null) {
          switch(sqlTypes[i]) {
            case Types.BOOLEAN:
            case Types.BIT:
              bytes = new byte[1];
              // Booleans are written as the single byte T or F.
              if(ValueUtil.isTrue(value, encoding))
                bytes[0] = 'T';
              else
                bytes[0] = 'F';
              break;
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.VARCHAR:
              bytes = ValueUtil.toBytes(value, encoding);
              break;
            case Types.DECIMAL:
            case Types.NUMERIC:
              // Get the user specified format for int value.
              DecimalFormat decimalFormat = (DecimalFormat)formatter[i];
              if(decimalFormat == null) {
                bytes = ValueUtil.toBytes(value, encoding);
              } else
                bytes = decimalFormat.format(value).getBytes();
              break;
            case Types.DATE:
              java.sql.Date date = ValueUtil.toSqlDate(value, encoding, formatter[i]);
              DateFormatter dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd", Locale.US);
              bytes = dateFormat.format(date).getBytes();
              break;
            case Types.TIME:
              Time time = ValueUtil.toSqlTime(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("HH:mm:ss", Locale.US);
              bytes = dateFormat.format(time).getBytes();
              break;
            case Types.TIMESTAMP:
              Timestamp timestamp = ValueUtil.toSqlTimestamp(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
              bytes = dateFormat.format(timestamp).getBytes();
              break;
            default: {
              // Jsonable values become JSON text first, so they pass the type check below as a
              // String.
              if(value instanceof Jsonable) {
                value = ((Jsonable)value).toJson();
              }

              // Any other object type aborts the export with error code 139264 and names the
              // column.
              if(!(value instanceof Date) &&
                  !(value instanceof Number) &&
                  !(value instanceof String) &&
                  !(value instanceof StringBuffer) &&
                  !(value instanceof Boolean) &&
                  !(value instanceof byte[]) &&
                  !(value instanceof char[]))
              {
                StringBuffer buf = new StringBuffer();
                buf.append(metaData.getColumnName(i + 1));
                buf.append(" has an unsupported SQL type ").append(sqlTypes[i]);
                buf.append(" for OUTFILE.");
                throw ExceptionFactory.create(buf.toString(), 139264);
              }
              bytes = ValueUtil.toBytes(value, encoding);
              break;
            }
          }
          writeCsvField(bAll, bCell, quoter, useQuote4BigInteger, delimiter, lineEOLBytes, bytes);
        }
        // The separator is written even after a null value, so a null middle column gives 1,,3 and
        // column positions stay aligned.
        if (delimiter != null && i < columnCount - 1) {
          bAll.write(delimiter);
        }
      }

      bAll.write(lineEOLBytes);

      tWriteHandle.writeAt(pos, bAll.toByteArray(), 0, bAll.size());
      pos += bAll.size();
    }

    // After the loop the cursor is past the last row. A forward-only BaseResultSet is switched to
    // scroll-insensitive so previous() can step back onto the last record. Other forward-only
    // result sets are left where they are.
    if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY &&
      resultSet instanceof BaseResultSet)
    {
      ((BaseResultSet)resultSet).setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }
    if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
      // Position of ResultSet is after the last record.
      resultSet.previous();
    }
  }
  
  private static void writeCsvField(
    ByteBuilder bAll, ByteBuilder bCell, Byte quoter, boolean useQuote4BigInteger, byte[] delimiter,
    byte[] lineEOLBytes, byte[] bytes
  ) throws SQLException {
    boolean bQuotePut = false;
    // The escaped bytes are collected in bCell first, because the opening quote can only be
    // decided after the whole value has been scanned.
    bCell.reset();
    if (useQuote4BigInteger) { // Default is false.
      // Values longer than 15 bytes that end in a digit are quoted when useQuote4BigInteger is
      // set. For example, the 16-digit 1234567890123456 becomes "1234567890123456", but the
      // 15-digit 123456789012345 stays bare.
      if (bytes.length > 15 &&
        Character.isDigit((char)bytes[bytes.length - 1])
      ) {
        bQuotePut = true;
      }
    }
    for (int i = 0; i < bytes.length; i++) {
      byte nextByte = bytes[i];
      // The quote byte is written here and again below, so a"b comes out as "a""b" and the whole
      // field is quoted.
      if (quoter != null && nextByte == quoter.byteValue()) {
        // A quote character inside the value is doubled.
        bCell.writeByte(nextByte);
        bQuotePut = true;
      } else if (delimiter != null &&
        (containsByte(lineEOLBytes, nextByte) ||
        matchesSequenceAt(delimiter, bytes, i, bytes.length - i))
      ) { // A value holding an end-of-line byte or the separator has to be quoted.
        bQuotePut = true;
      }
      bCell.writeByte(nextByte);
    }
    if (bQuotePut) {
      // Quoting is needed but disabled. This happens, for example, with a '#' separator and no
      // _CSV_Quoter when a value contains '#'. The whole export then fails instead of writing an
      // ambiguous row.
      if (quoter == null) {
        throw ExceptionFactory.create(
          "Hasn't defined quote character, but has a value need to be quoted",
          139264
        );
      }
      bAll.writeByte(quoter.byteValue());
    }

    bAll.write(bCell.rawBytes(0), 0, bCell.size());

    if (bQuotePut) {
      bAll.writeByte(quoter.byteValue());
    }
  }
  
  /**
   * Reports whether b occurs anywhere in bytes. Lengths 1 and 2 skip the loop.
   */
  private static boolean containsByte(byte[] bytes, byte b) {
    // Lengths 1 and 2 are checked directly.
    switch (bytes.length) {
    case 1:
      return b == bytes[0];
    case 2:
      return b == bytes[0] || b == bytes[1];
    default:
      for (int i = 0; i < bytes.length; i++) {
        if (b == bytes[i])
          return true;
      }
      return false;
    }
  }
  
  /**
   * Reports whether sequence occurs in data at offset, where length is the number of bytes left
   * from offset.
   */
  private static boolean matchesSequenceAt(byte[] sequence, byte[] data, int offset, int length) {
    // A single byte sequence is checked directly.
    switch(sequence.length) {
      case 1:
        return data[offset] == sequence[0];
    }
    // A sequence longer than the remaining bytes cannot match. For example, "||" is not matched at
    // the last byte of "a|".
    if(length < sequence.length)
      return false;
    for(int i = 0; i < sequence.length; i++) {
      if(data[offset + i] != sequence[i]) {
        return false;
      }
    }
    return true;
  }
  
  protected static void exportXml(
    ResultSet resultSet, FileObject file, FormatSettings settings, ConnectOptions options
  ) throws SQLException {
    String encoding = options.encoding;
    // Defaults to UTF-8, so the encoding attribute below is always written.
    if(encoding == null)
      encoding = "UTF-8";
    com.dorlafen.concurrent.FileAccess.prepare(file, null, 1024 * 4, options);
    FileHandle tWriteHandle = com.dorlafen.concurrent.FileAccess.open(file, 01, 1024 * 4, options);
    try{
      tWriteHandle.seek(0);
      
      TextBuffer xml = new TextBuffer();
      xml.append("<?xml");
      { // version
        xml.append(" version=\"1.0\"");
      }
      if(encoding != null) {// encoding
        xml.append(" encoding=\"");
        xml.append(encoding);
        xml.append("\"");
      }
      xml.append("?>");
      flushXmlBuffer(tWriteHandle, xml, encoding);
      // The root element is named after the file path, with spaces, '&' and quote characters
      // replaced by '_'.
      String outfileName = escapeXmlName(file.getPath());
      writeXmlRows(outfileName, resultSet, tWriteHandle, xml, encoding, settings, options);
    }finally{
      tWriteHandle.close();
      tWriteHandle = null;
    }
  }
  
  private final static void flushXmlBuffer(FileHandle tWriteHandle, TextBuffer xml, String encoding) throws SQLException {
    if(xml.length() > 0) {
      byte[] bytes = xml.encode(encoding);
      tWriteHandle.append(bytes, 0, bytes.length);
      xml.reset();
    }
  }
  
  private static boolean writeXmlText(TextBuffer xml, String value) {
    int byteLen = value.length();
    for(int i = 0; i < byteLen; i++) {
      char b = value.charAt(i);
      switch(b) {
        case '\"':
          xml.append("&quot;");
          break;
        case '\'':
          xml.append("&apos;");
          break;
        case '<':
          xml.append("&lt;");
          break;
        case '>':
          xml.append("&gt;");
          break;
        case '&':
          xml.append("&amp;");
          break;
        default:
          // Returns false at the first control character other than LF, CR or TAB. Text appended
          // up to that point stays in the buffer, and the caller removes it.
          if(b < 0x20) { // 0x00 - 0x1F
            // Other control characters than Line feed, Carriage return and
            // Horizontal tab can't be written as text.
            if(b != 0x0A && b != 0x0D && b != 0x09) {
              return false;
            }
          }
          xml.appendChar(b);
      }
    }
    return true;
  }
  
  private static String escapeXmlName(String val) {
    String ret = StringUtil.replace(val, " ", "_");
    ret = StringUtil.replace(ret, "&", "_");
    ret = StringUtil.replace(ret, "\"", "_");
    ret = StringUtil.replace(ret, "'", "_");
    return ret;
  }
  
  private static void writeXmlRows(
    String tableName, ResultSet resultSet, FileHandle tWriteHandle, TextBuffer xml,
    String encoding, FormatSettings formatSettings, ConnectOptions options
  ) throws SQLException {
    ResultSetMetaData metaData = resultSet.getMetaData();
    int columnCount = metaData.getColumnCount();
    String[] columnNames = new String[columnCount];
    int[] sqlTypes = new int[columnCount];
    
    // Create decimal or temporal formatters
    Object[] formatter = new Object[columnCount];
    // The root element carries one attribute per column in the form "type,displaySize,scale". For
    // example, a DECIMAL(10,2) column named PRICE gives PRICE="3,10,2".
    xml.appendChar('<');
    xml.append(tableName);
    for(int i = 0; i < columnCount; i++) {
      columnNames[i] = escapeXmlName(metaData.getColumnName(i + 1));
      
      xml.appendChar(' ');
      xml.append(columnNames[i]);
      xml.appendChar('=');

      sqlTypes[i] = metaData.getColumnType(i + 1);
      xml.appendChar('"');
      xml.append(sqlTypes[i] + ",");
      xml.append(metaData.getColumnDisplaySize(i + 1) + ",");
      xml.append(metaData.getScale(i + 1) + "");
      xml.appendChar('"');

      String pattern = null;
      switch(sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          pattern = formatSettings.decimalFormats[0];
          break;
        case Types.DATE:
          pattern = formatSettings.dateFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd";
          break;
        case Types.TIME:
          pattern = formatSettings.timeFormats[0];
          if(pattern == null)
            pattern = "HH:mm:ss";
          break;
        case Types.TIMESTAMP:
          pattern = formatSettings.timestampFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd HH:mm:ss";
          break;
      }
      switch (sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Get the user specified format for int value.
          DecimalFormat numberFormat = null;
          if(formatSettings.decimalFormatSymbols != null &&
            formatSettings.decimalFormatSymbols[0] != null)
          {
            if (pattern == null) {
              // use default pattern
              numberFormat = new DecimalFormat();
              numberFormat.setDecimalFormatSymbols(formatSettings.decimalFormatSymbols[0]);
            } else {
              numberFormat = new DecimalFormat(pattern, formatSettings.decimalFormatSymbols[0]);
            }
          } else if (pattern != null) {
            numberFormat = new DecimalFormat(pattern);
          }
          formatter[i] = numberFormat;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          formatter[i] = DateUtil.createFormatter(pattern, formatSettings.locale);
          break;
      }
    }
    xml.appendChar('>');

    boolean isUTCTimeZone = false;
    Calendar saturn = options.calendar;
    // Write each record before read rest of them
    while(resultSet.next()) {
      xml.append("<row>");
      for(int i = 0; i < columnCount; i++) {
        Object value = resultSet.getObject(i + 1);
        if(value instanceof Date && saturn != null){
          if(value instanceof java.sql.Date){
            value = DateUtil.shiftSqlDate((java.sql.Date)value, saturn, isUTCTimeZone);
          }else if(value instanceof Time){
            value = DateUtil.shiftSqlTime((Time)value, saturn, isUTCTimeZone);
          }else{
            value = DateUtil.shiftDate((Date)value, saturn, isUTCTimeZone);
          }
        }
        
        xml.append("<");
        xml.append(columnNames[i]);
        if(value != null) {
          switch(sqlTypes[i]) {
            case Types.BOOLEAN:
            case Types.BIT:
              value = ValueUtil.toBit(value, encoding);
              break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
              // Numeric values stay Number objects and are written with toString.
              break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
              value = ValueUtil.toBytes(value, encoding);
              break;
            case Types.DECIMAL:
            case Types.NUMERIC:
              // Get the user specified format for int value.
              DecimalFormat decimalFormat = (DecimalFormat)formatter[i];
              // Without a formatter the decimal value keeps its own type and is written by the
              // branch that matches it.
              if(decimalFormat != null) {
                value = decimalFormat.format(value);
              }
              break;
            case Types.DATE:
              java.sql.Date date = ValueUtil.toSqlDate(value, encoding, formatter[i]);
              DateFormatter dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd", Locale.US);
              value = dateFormat.format(date);
              break;
            case Types.TIME:
              Time time = ValueUtil.toSqlTime(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("HH:mm:ss", Locale.US);
              value = dateFormat.format(time);
              break;
            case Types.TIMESTAMP:
              Timestamp timestamp = ValueUtil.toSqlTimestamp(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
              value = dateFormat.format(timestamp);
              break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
              value = ValueUtil.toText(value, encoding);
              break;
            default:
              StringBuffer buf = new StringBuffer();
              buf.append(metaData.getColumnName(i + 1));
              buf.append(" has an unsupported SQL type ").append(sqlTypes[i]);
              buf.append(" for OUTFILE.");
              throw ExceptionFactory.create(buf.toString(), 139264);
          }
        }
        // A null value becomes a self-closing element such as <NAME/>.
        if(value == null) {
          xml.append("/>");
        } else {
          xml.append(">");
          if(value instanceof String) {
            int off = xml.length();
            if(!writeXmlText(xml, (String)value)) {
              // Text with control characters is written as base64 instead.
              xml.setLength(off);
              xml.append("<![CDATA[");
              xml.append("base64s");
              xml.append(TextCodec.encode(StringUtil.toBytes((String)value, "UTF-8")));
              xml.append("]]>");
            }
          }else if(value instanceof Number) {
            xml.append(((Number)value).toString());
          }else if(value instanceof Boolean) {
            xml.append(((Boolean)value).toString());
          }else if(value instanceof byte[]) {
            xml.append("<![CDATA[");
            xml.append("base64b");
            xml.append(java.util.Base64.getEncoder().encodeToString((byte[])value));
            xml.append("]]>");
          }
          xml.append("</");
          xml.append(columnNames[i]);
          xml.appendChar('>');
        }
      }
      xml.append("</row>");
      // Each row is encoded and appended as soon as it is complete.
      flushXmlBuffer(tWriteHandle, xml, encoding);
    }
    // The closing root tag is written even when there are no rows.
    xml.append("</");
    xml.append(tableName);
    xml.appendChar('>');
    flushXmlBuffer(tWriteHandle, xml, encoding);
    // Same cursor repositioning as the CSV export: step back onto the last record when the type
    // allows it.
    if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY &&
      resultSet instanceof BaseResultSet)
    {
      ((BaseResultSet)resultSet).setResultType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }
    if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
      // Position of ResultSet is after the last record.
      resultSet.previous();
    }
  }
  
  private static void writeIndexedRows(boolean orderAsAscending, com.dorlafen.concurrent.RowBuffer rowBuffer,
    BaseResultSet tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    if (orderAsAscending) {
      rowBuffer.sort(tContext, tLocale);
    }

    // Keys not found yet are inserted at their sorted position.
    while (tQuerySet.next()) {
      // A negative result encodes the insertion point as -1 - index. For example, -3 inserts at 2,
      // keeping rowBuffer sorted. Keys already present are skipped.
      int index = ArgumentUtil.search(
        rowBuffer, 0, rowBuffer.size(),
        tQuerySet.getCurrentRow(),
        tLocale
      );
      if (index < 0) {
        rowBuffer.insertAt(-1 - index, ArgumentUtil.toKey(tQuerySet.getCurrentRow()));
      }
      // Every query row advances the context, including ones that add nothing.
      tContext.nextRecord();
    }
  }
  
  private static void writeUniqueRows(boolean orderAsAscending, com.dorlafen.concurrent.RowBuffer rowBuffer,
    BaseResultSet tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    if (orderAsAscending) {
      rowBuffer.sort(tContext, tLocale);
    }

    // Only the original rows are searched. Rows appended below sit past rowCount and are never
    // matched.
    int rowCount = rowBuffer.size();
    {
      IntObjectMap bIndex = new IntObjectMap(1 << 4);
      while (tQuerySet.next()) {
        int index = ArgumentUtil.search(
          rowBuffer, 0, rowCount,
          tQuerySet.getCurrentRow(),
          tLocale
        );
        // bIndex makes each matched original row be appended at most once, in the order of its
        // first match.
        if (index >= 0 && bIndex.find(index) < 0) {
          bIndex.put(index, index);
          rowBuffer.add(rowBuffer.valueAt(index));
        }
        tContext.nextRecord();
      }
    }
    // Removing the first rowCount entries leaves only the appended matches.
    rowBuffer.truncate(0, rowCount); // Delete old one.
  }
  
  private static void writeGroupedRows(
    com.dorlafen.concurrent.RowBuffer rowBuffer, BaseResultSet tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    rowBuffer.sort(tContext, tLocale);

    int rowCount = rowBuffer.size();
    {
      IntObjectMap bGroupIndex = new IntObjectMap(1 << 4);
      while (tQuerySet.next()) {
        int index = ArgumentUtil.search(
          rowBuffer, 0, rowCount,
          tQuerySet.getCurrentRow(), tLocale
        );
        if (index >= 0) {
          if (bGroupIndex.find(index) < 0) { // New group key.
            bGroupIndex.put(index, index);
            Object[] groupKeyRow = (Object[])rowBuffer.valueAt(index);
            rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            // On the first hit of a group, one copy of the key is added for the hit row and one
            // for each equal neighbour on either side. For example, equal rows at 4, 5 and 6 with
            // a hit at 5 add three copies.
            for (int j = index - 1; j >= 0 &&
                ArgumentUtil.compare(
                  groupKeyRow, rowBuffer.valueAt(j), tLocale
                ) == 0; j--
            ) {
              rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            }
            for (int j = index + 1; j < rowCount &&
                ArgumentUtil.compare(
                  groupKeyRow, rowBuffer.valueAt(j), tLocale
                ) == 0; j++
            ) {
              rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            }
          }
          // The query's own key is added for every hit, not only the first one.
          rowBuffer.add(ArgumentUtil.toKey(tQuerySet.getCurrentRow()));
        }
        tContext.nextRecord();
      }
    }
    // Removing the original rowCount entries leaves only the grouped rows appended above.
    rowBuffer.truncate(0, rowCount); // Delete old one.
  }

  // ---- merged from CursorUtil.12.java ----


	private static void applyMatchingRows(boolean removeFirst, com.dorlafen.concurrent.RowBuffer store, BaseResultSet cursor, ExecutionContext ec, String tableName)
			throws SQLException {
		// Without removeFirst the buffer must already be sorted for the binary search.
		if (removeFirst) {
			store.sort(ec, tableName);
		}
		// The buffer is sorted, so each cursor key can be found by binary search.
		while (cursor.next()) {
			int pos = ArgumentUtil.search(store, 0, store.size(), cursor.getCurrentRow(), tableName);
			if (pos >= 0) {
				store.deleteAt(pos);
			}
			ec.tick();
		}
	}

	private static void selectEqualRange(com.dorlafen.concurrent.RowBuffer store, BaseResultSet cursor, ExecutionContext ec, String tableName)
			throws SQLException {
		store.sort(ec, tableName);
		while (cursor.next()) {
			int pos = ArgumentUtil.search(store, 0, store.size(), cursor.getCurrentRow(), tableName);
			if (pos >= 0) {
				// Widen the hit to every neighbouring row that compares equal to the key.
				int fromPos = pos;
				while (fromPos > 0 && ArgumentUtil.compare((Object) cursor.getCurrentRow(), store.get(fromPos - 1), (Object) tableName) == 0) {
					fromPos--;
				}
				int toPos = pos + 1;
				while (toPos < store.size() && ArgumentUtil.compare((Object) cursor.getCurrentRow(), store.get(toPos), (Object) tableName) == 0) {
					toPos++;
				}
				// toPos is exclusive: for sorted keys 1,2,2,2,3 and key 2, a hit at 2 widens to
				// positions 1 up to 4, which are taken out.
				store.truncate(fromPos, toPos - fromPos);
			}
			ec.tick();
		}
	}

	/** Removing index entries in a key range needs the engine's index map, which this release lacks. */
	private static int removeIndexEntries(Object owner, Object sources, String indexName, Object keys,
			Object values, Object lowerBound, Object upperBound, ConnectOptions options) throws SQLException {
		throw ExceptionFactory.create("Removing entries of index " + indexName + " is not in this build", 0);
	}

	protected static int executeAndRemoveMatches(IndexSpec indexKeys,  PreparedStatementState statementState, ExecutionContext ec,
			BaseStatement src2, ConnectOptions options) throws SQLException {
		boolean needRecourse = indexKeys.nullFlag != null;
		Expression expression = indexKeys.value;
		String resultMapName = indexKeys.indexFile;
		boolean restoreDefaults = indexKeys.extra != null;
		ExprList removeFirst = indexKeys.indexNames;
		QueryCommand receiver = null;
		int recourseFlags = 3;
		int bindMode = 0;
		switch (options.mode) {
		case 10:
			bindMode = BIND_MODE_LOCAL;
			break;
		default:
			break;
		}

		int result = 0;
		try {
			receiver = statementState.connection.openUpdatableTable(5,
					expression, recourseFlags, 0, false);
			if (receiver instanceof AbstractResultSet) {
				ExprList execNames = null;
				for (int i = 0; i < removeFirst.size(); i++) {
					IndexDefinition definition = (IndexDefinition) removeFirst.get(i);
					if (definition.state == 0) {
						if (bindMode == 0) {
							definition.reset();
						}
						result = removeIndexEntries(null, ((AbstractResultSet)receiver).sources, resultMapName, null,
								null, definition.getLowerBound(), definition.getUpperBound(), options);
						// Bit 2 of the result moves this definition out of the list and into
						// execNames.
						if ((result & 2) != 0) {
							// Work on a private copy before taking entries out of the shared list.
							if (execNames == null) {
								// The clone is made only on the first removal; later removals
								// reuse that copy.
								removeFirst = (ExprList) removeFirst.clone();
								execNames = new ExprList();
							}
							// Removing entry i shifts later definitions down by one, so i-- makes
							// the next pass revisit the same index instead of skipping one.
							execNames.add(removeFirst.remove(i));
							i--;
						}
					}
				}
			}
		}
		finally {
			// Runs on every exit, including when openCommand throws and receiver is still null.
			releaseSource(receiver, -1);
		}
		return 0;
	}

}
