package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.expression.Bindable;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ItemList;
import com.dorlafen.global.NameRegistry;
import com.dorlafen.global.StringUtil;
import com.dorlafen.sql.Column;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.CompositeValue;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.ScalarValue;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;
import com.valsalia.expression.ValueWrapper;
import com.valsalia.expression.VariableReference;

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
			NameRegistry tables) throws SQLException {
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
	protected static void registerSourceNames(NameRegistry tables,
			PlanItem query, int pos) {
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
	private static int findSourceIndex(PlanNode query, ResultValue column) {

		// first check if the resultValue is from the top of the view/subquery
		int index = (column.getTableAlias() != null) ? query.cache
				.indexOf(column.getTableAlias()) : (column.getSchema() == null && column
				.getCatalog() == null) ? query.cache.indexOf(column.getTableName())
				: (column.getCatalog() == null) ? query.cache.indexOf(column.getSchema() + "."
						+ column.getTableName()) : (column.getSchema() == null) ? query.cache
						.indexOf(column.getCatalog() + "." + column.getTableName()) : query.cache
						.indexOf(column.getSchema() + "." + column.getCatalog() + "."
								+ column.getTableName());

		// When no name matches directly, subqueries of TableScan sources are searched recursively.
		// A match returns the outer position of that TableScan, not the inner index.
		if (index < 0) {
			// then check if any of the subqueries contains the reference
			for (int i = 0; i < query.cursors.length; i++) {
				if (query.cursors[i] instanceof TableScan) {
					TableScan tableScan = (TableScan) query.cursors[i];
					int innerIndex = findSourceIndex(tableScan.subQuery, column);
					if (innerIndex >= 0)
						return i;
				}
			}
		}
		return index;
	}

	private static PlanItem findSourceByName(PlanNode query, String name) {

		// Sources in the buffer chain, walked through JoinPlan parents, take precedence over the
		// names registered in this node's cache.
		PlanItem source = findSourceInChain(query, name);
		if (source == null) {
			int index = query.cache.indexOf(name);
			if (index >= 0) {
				source = query.cursors[index];
			}
		}
		return source;
	}

	private static QueryCommand findSourceInChain(PlanNode query, String name) {

		QueryCommand source = null;
		if (query.buffer != null) {
			source = (QueryCommand) query.buffer.get(name);
		}

		if (source == null && query instanceof JoinPlan) {
			JoinPlan nestedLoops = (JoinPlan) query;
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
	protected static void bindSourceItem(int bindMode, PlanItem[] sources,
			int index, Object queryItem, PlanNode query, int fetchSize,
			int scrollType, ConnectOptions orderby) throws SQLException {

		// The duplicate check must run before registerSourceNames at the end, or the item would
		// collide with its own freshly registered names.
		checkDuplicateAlias((Expression) queryItem, query.cache);

		if (queryItem instanceof FilterItem) {
			sources[index] = (FilterItem) queryItem;
		} else if (queryItem instanceof LazyValue) {
			LazyValue inline = (LazyValue) queryItem;
			sources[index] = query.connection.engine
					.create((LazyValue) queryItem);
			Object underlying = inline.getValue();
			if (underlying instanceof Bindable) {
				markReferenceFlags(new Object[] { underlying }, 0, query,
						DEFAULT_FLAGS);
			}
		} else if (queryItem instanceof InsertCommand) {
			sources[index] = (InsertCommand) queryItem;
		} else if (queryItem instanceof TableScan) {
			sources[index] = (TableScan) queryItem;
			((TableScan) sources[index]).prepare(query, fetchSize,
					scrollType, orderby);

			TableScan tableScan = (TableScan) sources[index];

			if (tableScan.pure) {
				boolean pur = true;
				Object[] columns = tableScan.subQuery.cache.names();
				for (int i = 0; i < columns.length; i++) {
					if (query.cache.indexOf(columns[i]) >= 0) {
						pur = false;
						break;
					}
				}
				if (pur)
					tableScan.pure = false;
			}
			if (!tableScan.pure || tableScan.getTableName() == null) {
				// make the inner names known in the current frame
				Object[] columns = tableScan.subQuery.cache.names();
				for (int i = 0; i < columns.length; i++) {
					// Inner column names are registered under this source's position, so lookups
					// of those names resolve to this TableScan.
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
					sources[index] = query.connection.engine.createItem(
							bindMode, tableItem, fetchSize, scrollType,
							true);
				} catch (SQLException e) {
					// Only error code 212992 triggers the fallback through resolveName; any other
					// failure to create the item propagates unchanged.
					if (e.getErrorCode() != 212992) {
						throw e;
					}
					try {
						String tableName = query.connection.engine
								.resolveName((Expression) queryItem);
						if (tableName != null) {
							sources[index] = ValueFactory.create(
									query.connection.engine, tableItem,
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
	protected static final void releaseSources(PlanItem[] sources, int scheme) {
		if (sources != null) {
			for (int i = 0; i < sources.length; i++) {
				releaseSource(sources[i], scheme);
				sources[i] = null;
			}
		}
	}

	public static final void releaseSource(PlanItem source, int scheme) {
		if (source != null) {
			// A failing release is ignored, so the remaining sources in releaseSources are still
			// released and cleared.
			try {
				source.release(scheme);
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
			PlanNode query, boolean skipUnresolvedSource) throws SQLException {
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
				PlanItem item = query.cursors[nWorkArea];
				// A named source that points at a TableScan is followed down through non-pure
				// subqueries to the inner item registered under that name; numeric and implicit
				// work areas keep the outer item.
				if (item instanceof TableScan && source != null
						&& !(source instanceof Number)) {
					while (item instanceof TableScan) {
						TableScan tableScan = (TableScan) item;
						if (!tableScan.pure) {
							int itemScope = tableScan.subQuery.cache.indexOf(source);
							item = tableScan.subQuery.cursors[itemScope];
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
					((AbstractResultSet) item).getState().setFlag(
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
			func.setResult(query.connection.session.info);
		}
			break;
		case 107: {
			func.setResult(query.connection.engine.getCatalog());
		}
			break;
		case 149: {
			SequenceFunction access = new SequenceFunction(
					query.connection.engine, func.getFunctionId(), func
							.getArgument(0));
			func.setContext(access);
		}
			break;
		case 150: {
			try {
				SequenceFunction access = new SequenceFunction(
						query.connection.engine, func.getFunctionId(), func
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

					func.setContext(query.connection.engine);
				} else {
					throw sqle;
				}
			}
		}
			break;
		case 186: {
			if (func.getArgument(0) instanceof String) {
				func.setContext(query.connection.engine);

			} else {
				throw ExceptionFactory.create("Invalid cTableName in " + func
						+ ".", 212992);
			}
		}
			break;

		case 238:
		case 259: {
			func.setContext(query.connection.engine.newRowSource());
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
			Object tableSource, String indexName, BaseStatement3 stmt,
			Object indexExpression, Object whereExpression, Object profile,
			ConnectOptions options) throws SQLException {
		int bindFlags = 0;
		ExprList bindColumns = null;

		boolean isUpdatableStmt = true;
		if (tableSource instanceof BaseStatement2) {
			isUpdatableStmt = false;
			tableSource = ((BaseStatement2) tableSource).getTarget();
		}

		if (stmt != null) {
			// Bound columns are collected only when a statement will receive them; otherwise
			// bindExpression is given null and collects nothing.
			bindColumns = new ExprList();
		}

		String tableName = (tableSource instanceof PlanItem) ? ((PlanItem) tableSource)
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
		// A null column is registered only for an updatable target; BaseStatement2 sources were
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
		if (expr instanceof Bindable) {
			// Delegating wrappers are skipped so the checks below see the underlying expression.
			while (expr instanceof DelegatingValue) {
				expr = ((DelegatingValue) expr).getDelegate();
			}
			if (expr instanceof ValueRef) {
				ValueRef ref = (ValueRef) expr;
				Bindable localRef = null;
				if (tableSource instanceof ValuesTable) {
					localRef = ((ValuesTable) tableSource)
							.findColumn(ref.getName());
				} else if (tableSource instanceof AbstractTable) {
					// bind to local column
					AbstractTable table = (AbstractTable) tableSource;
					Column localColumn = null;
					if (ref.getTarget() instanceof WrappedColumn) {
						localColumn = ((WrappedColumn) ref.getTarget()).getBaseColumn();
					} else {
						ColumnRef refName;
						if (ref.getTarget() instanceof ResultValue) {
							refName = new ColumnRef(((ResultValue) ref
									.getTarget()).getColumnName());
						} else {
							refName = ref.getName();
						}
						localColumn = table.lookupColumn(refName);
						// A qualified reference whose first part equals the table name, ignoring
						// case, loses that part and is looked up again; for example orders.id on
						// table orders becomes id. The shortened name is written back into the
						// reference.
						if (localColumn == null && refName.partCount() > 1
								&& table.getName().equalsIgnoreCase(refName.partAt(0))) {
							ref.setName(refName.tail());
							localColumn = table.lookupColumn(ref.getName());
						}
					}
					if (localColumn != null) {
						localRef = table.createBinding(alias, targetName,
								table.getBindMode(localColumn), localColumn,
								table.tableOptions, options);
					}
				} else if (tableSource instanceof ColumnContainer) {
					localRef = ((ColumnContainer) tableSource).resolveColumn(ref.getName());
				}

				if (localRef == null) {
					throw ExceptionFactory.create("failed to find "
							+ ref.getDisplayName() + " !", 213249);
				}
				ref.bind(localRef);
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
						((AggregateFunction) expr).getOperand(), tableSource,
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
				bindFlags = bindExpression(cValues, not.operand, tableSource,
						alias, targetName, options);

			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				bindFlags = bindExpression(cValues, and.operands, tableSource,
						alias, targetName, options);
			} else if (expr instanceof ValueWrapper) {
				ValueWrapper ne = (ValueWrapper) expr;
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
		if (expr instanceof Bindable) {
			while (expr instanceof DelegatingValue) {
				expr = ((DelegatingValue) expr).getDelegate();
			}
			if (expr instanceof ValueRef) {
				ValueRef ref = (ValueRef) expr;
				switch (checkType) {
				case 1: { // resolve column case
					Object refTo = ref.getTarget();
					// Only references to wrapped columns are renamed, and only when the name
					// differs from the base column's name, ignoring case, in the given dialect.
					if (refTo instanceof WrappedColumn) {
						WrappedColumn icb = (WrappedColumn) refTo;
						Column info = icb.getBaseColumn();
						if (!icb.getName(dialect).equalsIgnoreCase(
								info.getName(dialect))) {
							icb.setName(info.getName(dialect));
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
					if (ref.getName().partCount() > 1) {
						if (StringUtil.matches(ref.getName().rawPartAt(0),
								inDirect[0], true)) {
							if (inDirect[1] == null) {
								ref.getName().removePart(0);
							} else {
								ref.getName().setPart(0,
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
				processed = checkCondition(((AggregateFunction) expr).getOperand(),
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
				processed = checkCondition(not.operand, checkType, columnName,
						dialect);
			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				processed = checkCondition(and.operands, checkType, columnName,
						dialect);
			} else if (expr instanceof ValueWrapper) {
				ValueWrapper ne = (ValueWrapper) expr;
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
	protected static ResultValue findValue(ColumnRef column,
			PlanNode query) throws SQLException {
		PlanItem source;

		ResultValue v = null;

		// search the referred cursor...
		if (column.partCount() > 1
				&& (source = findSourceByName(query, column.nameAt(0))) != null) {
			// When the first part names a source, a TableScan receives the full reference and
			// other sources receive it without that qualifier.
			if (source instanceof TableScan)
				// a TableScan resolves the full reference itself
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

	private static boolean isFrameSource(PlanNode query) {
		return ((query instanceof SubTable) || ((query instanceof JoinPlan) && ((JoinPlan) query)
				.getSubTable() != null));
	}

	private static SubTable getFromTable(PlanNode query) {
		if (query instanceof SubTable) {
			return (SubTable) query;
		}
		return ((JoinPlan) query).getSubTable();
	}

	private final static void resolveReferences(Object expr, PlanNode query)
			throws SQLException {
		if (expr instanceof Bindable) {

			if (expr instanceof VariableReference) {
				((VariableReference) expr).bind(query.connection.context);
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
								+ column.getCursorName() + ".", 212992);
				} else {
					PlanItem source = query.cursors[nEntry];
					ResultValue resolve = source.columnByName(column.getColumnName());
					if (resolve != null) {
						column.setResolved(resolve);
					} else {
						throw ExceptionFactory.create("Invalid column: "
								+ column, 213249);
					}
				}
			} else if (expr instanceof ValueRef) {
				ValueRef inline = (ValueRef) expr;
				Object ref = inline.getTarget();
				if (ref == null) {
					// environment variables are looked up first
					Object value = query.connection.engine.lookupVariable(inline.getName());
					if (value != null) {
						inline.bind(value);
						return;
					}

					ResultValue found = findValue(inline.getName(), query);
					if (found == null) {
						if (query instanceof JoinPlan) {
							JoinPlan joinPlan = (JoinPlan) query;
							if (joinPlan.columnTypes != null) {
								int pos = joinPlan.columnTypes
										.indexOf(inline.getName());
								if (pos >= 0) {
									inline.bind(joinPlan.rowValues[pos]);
								}
							}
						}
						// A variable is created only when nothing above bound a value and the
						// connection has a factory. The new variable is resolved right away.
						if (inline.getValue() == null && query.connection.factory != null) {
							VariableReference ncRef = query.connection.createVariable(inline
									.getName());
							inline.bind(ncRef);
							resolveReferences(ncRef, query);
						}
						// Reached only when no column matched, so an unresolved reference here is
						// an error.
						if (inline.isUnresolved())
							throw ExceptionFactory
									.create("Invalid column or variable: "
											+ inline, 213249);
					} else
						inline.bind(found);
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
						func.setContext(query.connection.engine);
						break;
					}
				}
			} else if (expr instanceof SqlExpr) { // BinaryOp
				SqlExpr binary = (SqlExpr) expr;
				resolveReferences(binary.left, query);
				resolveReferences(binary.right, query);
			} else if (expr instanceof ScalarValue) {
				ScalarValue not = (ScalarValue) expr;
				resolveReferences(not.operand, query);
			} else if (expr instanceof CompositeValue) {
				CompositeValue and = (CompositeValue) expr;
				resolveReferences(and.operands, query);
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
		} else if (expr instanceof ItemList) {
			ItemList list = (ItemList) expr;
			for (int i = 0; i < list.size(); i++) {
				resolveReferences(list.get(i), query);
			}
		}
	}
}
