package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;
import java.sql.SQLException;

/*
 * Helpers that check and register table names, resolve FROM items and bind
 * expression trees to their columns.
 */
public final class ExpressionBinder2 {

	private static final int MASK_1 = 1;
	private static final int MASK_2 = 2;
	private static final int MASK_4 = 4;
	private static final int MASK_8 = 8;

	private ExpressionBinder2() {
	}

	/**
	 * An alias must be unique on its own. Without an alias, a clash on the bare table name is an
	 * error only when this table is unqualified, or when its own qualified key (catalog.table,
	 * schema.table or catalog.schema.table) is already registered. For example, with "a"
	 * registered, "db.a" fails only if "db.a" was registered too.
	 */
	private static final void checkDuplicateName(TableName table,
			com.valsalia.global.NameIndex cache) throws SQLException {
		if (table.getAlias() != null) {
			if (cache.indexOf(table.getAlias()) >= 0) {
				throw SQLState.SQLException("Alias name "
						+ table.getAlias() + " has been declared more "
						+ "than one time in a same statement.",
						212992);
			}
		} else if (cache.indexOf(table.getTableName()) >= 0) {
			if (table.getCatalogName() == null && table.getSchemaName() == null) {
				throw SQLState.SQLException("Table name "
						+ table.getTableName()
						+ " has been declared more "
						+ "than one time in a same statement.",
						212992);
			} else if (table.getSchemaName() == null) {
				if (cache.indexOf(table.getCatalogName() + "."
						+ table.getTableName()) >= 0) {
					throw SQLState.SQLException("Table  "
							+ table.getCatalogName() + "."
							+ table.getTableName()
							+ " has been declared more "
							+ "than one time in a same statement.",
							212992);
				}
			} else if (table.getCatalogName() == null) {
				if (cache.indexOf(table.getSchemaName() + "."
						+ table.getTableName()) >= 0) {
					throw SQLState.SQLException("Table "
							+ table.getSchemaName() + "."
							+ table.getTableName()
							+ " has been declared more "
							+ "than one time in a same statement.",
							212992);
				}
			} else {
				if (cache.indexOf(table.getCatalogName() + "."
						+ table.getSchemaName() + "." + table.getTableName()) >= 0) {
					throw SQLState.SQLException("Table "
							+ table.getCatalogName() + "."
							+ table.getSchemaName() + "."
							+ table.getTableName()
							+ " has been declared more "
							+ "than one time in a same statement.",
							212992);
				}
			}
		}
	}

	/**
	 * Registers the table's name, its qualified names and its alias under index i.
	 */
	protected static void registerNames(com.valsalia.global.NameIndex cache,
			ByteSource table, int i) {
		// The keys built here must match the ones indexOfCursorSource and checkDuplicateName
		// build. If the formats drift apart, qualified lookups stop finding the source.
		if (table.getTableName() != null) {
			cache
					.register(table.getTableName(), i);
			if (table.getCatalogName() != null
					|| table.getSchemaName() != null) {
				if (table.getSchemaName() == null) {
					cache.add(table.getCatalogName()
							+ "." + table.getTableName(), i);
				} else if (table.getCatalogName() == null) {
					cache.add(table.getSchemaName()
							+ "." + table.getTableName(), i);
				} else {
					cache.add(table.getCatalogName() + "."
							+ table.getSchemaName() + "."
							+ table.getTableName(), i);
				}
			}
		}
		if (table.getAlias() != null) {
			cache.add(table.getAlias(), i);
		}
	}

	/**
	 * Returns the slot in stmt.fields for the column's table, or a negative value. The alias wins
	 * over the table name, as it does in registerNames.
	 */
	private static int indexOfCursorSource(
			CursorStateBase stmt, ColumnDescriptor i) {
		TableName table = i.getTable();
		int index;
		if (table.getAlias() != null) {
			index = stmt.cache.indexOf(table.getAlias());
		} else if (table.getCatalogName() == null
				&& table.getSchemaName() == null) {
			index = stmt.cache.indexOf(table.getTableName());
		} else if (table.getSchemaName() == null) {
			index = stmt.cache.indexOf(table.getCatalogName() + "."
					+ table.getTableName());
		} else if (table.getCatalogName() == null) {
			index = stmt.cache.indexOf(table.getSchemaName() + "."
					+ table.getTableName());
		} else {
			index = stmt.cache
					.indexOf(table.getCatalogName() + "." + table.getSchemaName()
							+ "." + table.getTableName());
		}
		// If the name is not found, each join cursor is searched recursively. A hit returns the
		// join's own slot, not the position inside the join.
		if (index < 0) {
			// if joincursor
			for (int f = 0; f < stmt.fields.length; f++) {
				if (stmt.fields[f] instanceof JoinCursor) {
					JoinCursor join = (JoinCursor) stmt.fields[f];
					if (ExpressionBinder2
							.indexOfCursorSource(
									join.joinSource, i) >= 0) {
						index = f;
						break;
					}
				}
			}
		}
		return index;
	}

	protected static void resolveFromItem(int database,
			ByteSource[] sources, int indexIn,
			Object fromItem, BaseCursorState ctx,
			int eventResultSet, int forwardOption,
			com.valsalia.concurrent.TaskMonitor monitor)
			throws SQLException {
		// The duplicate check runs before anything is opened, so a repeated name fails without
		// opening a table.
		checkDuplicateName(
				(TableName) fromItem, ctx.cache);
		if (fromItem instanceof ColumnCursor) {
			sources[indexIn] = (ColumnCursor) fromItem;
		} else if (fromItem instanceof ValuesResultSet) {
			sources[indexIn] = (ValuesResultSet) fromItem;
		} else if (fromItem instanceof JoinCursor) {
			JoinCursor join = (JoinCursor) fromItem;
			sources[indexIn] = join;
			join.initSources(ctx, eventResultSet,
					forwardOption, monitor);
			// A lateral join stays lateral only if none of its inner names already exists in the
			// outer cache. The first collision clears the flag.
			if (join.lateral) {
				boolean lateral = true;
				Object[] keys = join.joinSource.cache
						.getValues();
				for (int i = 0; i < keys.length; i++) {
					if (ctx.cache
							.indexOf(keys[i]) >= 0) {
						lateral = false;
						break;
					}
				}
				if (lateral) {
					join.lateral = false;
				}
			}
			// The join's inner names are registered under the join's slot. A lookup of an inner
			// table then resolves to the whole join. This is skipped only for a lateral join that
			// has its own table name.
			if (!join.lateral || join.getTableName() == null) {
				Object[] keys = join.joinSource.cache
						.getValues();
				for (int i = 0; i < keys.length; i++) {
					ctx.cache
							.register(keys[i],
									indexIn);
				}
			}
		} else if (fromItem instanceof LiteralCursor) {
			sources[indexIn] = (LiteralCursor) fromItem;
		} else if (fromItem instanceof SubqueryCursor) {
			sources[indexIn] = (SubqueryCursor) fromItem;
		} else {
			TableName ref = (TableName) fromItem;
			// If the second attempt fails, or resolveTableName returns null, the first
			// SQLException is the one rethrown.
			try {
				sources[indexIn] = ctx.request.connection
						.openTable(database, ref,
								eventResultSet,
								forwardOption, true);
			} catch (SQLException cause) {
				// fall back to the resolved table name, else report the first failure
				try {
					String filename = ctx.request.connection
							.resolveTableName((TableName) fromItem);
					if (filename == null) {
						throw cause;
					}
					sources[indexIn] = CachedTableHandle
							.openByName(
									ctx.request.connection,
									ref, filename);
				} catch (Exception ex) {
					throw cause;
				}
			}
		}
		// Names are taken from the opened source, not from fromItem, after sources[indexIn] has
		// been filled.
		ExpressionBinder2.registerNames(ctx.cache,
				sources[indexIn], indexIn);
	}

	/**
	 * Every slot is nulled after closing, so a second call is a no-op. A null array is accepted.
	 */
	protected final static void closeFromItems(
			ByteSource[] items, int forwardOption) {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				ExpressionBinder2.closeFromItem(
						items[i], forwardOption);
				items[i] = null;
			}
		}
	}

	public final static void closeFromItem(
			ByteSource item, int forwardOption) {
		// Close errors are swallowed so that one failing source does not stop the others from
		// closing.
		if (item != null) {
			try {
				item.close(forwardOption);
			} catch (SQLException err) {// ignore
			}
		}
	}

	/**
	 * When failOnError is true, an invalid work area returns false instead of throwing. Every
	 * other path returns true or throws.
	 */
	private static boolean resolveSpecialFunction(
			com.valsalia.global.WorkAreaFunction function,
			com.valsalia.expr.FunctionCall specialFunc,
			CursorStateBase ctx, boolean failOnError)
			throws SQLException {
		// sentinel value meaning no work area
		int index = -2147483545;
		switch (specialFunc.getType()) {
		case 66:
		case 74:
		case 90:
		case 91: {
			Object arg = specialFunc.getArgs() == null ? null
					: specialFunc.getArg(0);
			if (arg == null) {
				// With no argument, the work area is implied only when exactly one source exists.
				// Otherwise the range check below rejects it.
				if (ctx.fields.length == 1) {
					index = 0;
				}
			} else if (arg instanceof Number) { // arg Index started with 1
				// For example, an argument of 1 selects fields[0], and 0 gives -1, which is
				// rejected.
				index = ((Number) arg).intValue() - 1;
			} else {
				index = ctx.cache.indexOf(arg);
			}
			if (index < 0 || index >= ctx.fields.length) {
				if (failOnError) {
					return false;
				}
				throw SQLState
						.SQLException(
								"Invalid nWorkArea or cTableAlias in "
										+ specialFunc + ".",
								212992);
			}
			ByteSource source = ctx.fields[index];
			if (source instanceof JoinCursor && arg != null
					&& !(arg instanceof Number)) {
				JoinCursor join = (JoinCursor) source;
				int indexIn = index;
				// A name argument is followed down through non-lateral joins until it reaches a
				// plain source or a lateral join. A numeric argument always stays at the top-level
				// slot.
				while (source instanceof JoinCursor
						&& !((JoinCursor) source).lateral) {
					join = (JoinCursor) source;
					indexIn = join.joinSource.cache.indexOf(arg);
					source = join.joinSource.fields[indexIn];
				}
			}
			specialFunc.setSource(source);
			// Type 91 keeps its source but resets the index, so no work area is set. Type 90 also
			// marks a result-set source as selected.
			if (specialFunc.getType() == 91) {
				index = -2147483545;
			} else if (specialFunc.getType() == 90
					&& source instanceof AbstractResultSet) {
				((AbstractResultSet) source).getStatus().selected = true;
			}
			break;
		}
		case 67: {
			specialFunc.setText(ctx.request.settings.langCode);
			break;
		}
		case 107: {
			specialFunc.setText(ctx.request.connection
					.getCatalog());
			break;
		}
		case 149: {
			specialFunc.setSource(new ColumnFunction(
					ctx.request.connection,
					specialFunc.getType(),
					specialFunc.getArg(0)));
			break;
		}
		case 150: {
			try {
				specialFunc.setSource(new ColumnFunction(
						ctx.request.connection,
						specialFunc.getType(),
						specialFunc.getArg(0)));
			} catch (SQLException err) {
				// If the two arguments are both strings, the connection becomes the source. With
				// any other argument count, the original error is rethrown.
				if (specialFunc.getArgs().length == 2) {
					if (!(specialFunc.getArg(0) instanceof String)) {
						throw SQLState
								.SQLException(
										"Invalid cTableName in "
												+ specialFunc
												+ ".",
										212992);
					} else if (!(specialFunc
							.getArg(1) instanceof String)) {
						throw SQLState
								.SQLException(
										"Invalid cColumnName in "
												+ specialFunc
												+ ".",
										212992);
					} else {
						specialFunc.setSource(ctx.request.connection);
					}
					break;
				} else {
					throw err;
				}
			}
			break;
		}
		case 186: {
			if (!(specialFunc.getArg(0) instanceof String)) {
				throw SQLState.SQLException(
						"Invalid cTableName in "
								+ specialFunc + ".",
						212992);
			}
			specialFunc.setSource(ctx.request.connection);
			break;
		}
		}
		// resolveExpression passes null here, so in that path only the source or text is set.
		if (function != null) {
			setWorkArea(function, index);
		}
		return true;
	}

	protected static void applyFunctionDefault(
			com.valsalia.expr.FunctionCall specialFunc,
			ResultReader context)
			throws SQLException {
		switch (specialFunc.getType()) {
		case 66:
		case 74: {
			specialFunc.setSource(context);
			break;
		}
		}
	}

	/**
	 * Returns the column index, or -1 without touching the identifier. On success the identifier
	 * is bound to the table's column.
	 */
	protected static int bindColumnRef(
			com.valsalia.expr.Identifier column,
			ResultReader context, BaseTable i,
			TableName name) throws SQLException {
		String colName = column.getName();
		String tableName = i.getTableName();
		int index = i.indexOf(colName);
		// strip a leading "table." qualifier that names this table
		if (index < 0
				&& colName.length() > tableName.length() + 1
				&& colName.charAt(tableName.length()) == '.'
				&& tableName.equalsIgnoreCase(colName.substring(
						0, tableName.length()))) {
			// The identifier is renamed permanently. For example, with table "emp", "EMP.salary"
			// passes the case-insensitive test because lengths 3 and 10 and the '.' at position 3
			// all match, and it becomes "salary".
			column.setName(colName.substring(tableName.length() + 1));
			index = i.indexOf(column.getName());
		}
		if (index < 0) {
			return -1;
		}
		column.setResolved(i.bindColumn(context,
				-1, name, index, i.bindMode));
		return index;
	}

	public static void bindExpression(Object expr,
			ResultReader ctx, BaseTable hbt, TableName table)
			throws SQLException {
		// Only identifiers must resolve. Node types not listed here are left alone, and arrays are
		// walked element by element.
		if (expr instanceof com.valsalia.expr.Expression) {
			if (expr instanceof com.valsalia.expr.Identifier){
				com.valsalia.expr.Identifier id = (com.valsalia.expr.Identifier) expr;
				int index=bindColumnRef(id, ctx, hbt, table);
				if(	index< 0) {
					throw SQLState
							.SQLException(
									"Default "
											+ expr
									+ " is an invalid expression since failed to parse "
									+id.getName()
								+ " !",
								213249);
				}
			}else if (expr instanceof com.valsalia.expr.FunctionCall) {
				com.valsalia.expr.FunctionCall func = (com.valsalia.expr.FunctionCall) expr;
				if (com.valsalia.expr.FunctionCall.isSimple(func)) {
					ExpressionBinder2.applyFunctionDefault(
							func, ctx);
				} else {
					ExpressionBinder2.bindExpression(
							func.getArgs(), ctx, hbt,
							table);
				}
			} else if (expr instanceof com.valsalia.expr.Aggregate) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.Aggregate) expr)
								.getOperand(), ctx,
						hbt, table);
			} else if (expr instanceof com.valsalia.expr.BinaryOperation) {
				com.valsalia.expr.BinaryOperation op = (com.valsalia.expr.BinaryOperation) expr;
				ExpressionBinder2.bindExpression(op.left,
						ctx, hbt, table);
				ExpressionBinder2.bindExpression(
						op.right, ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.UnaryOperation) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.UnaryOperation) expr).operand,
						ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.ParenthesizedExpression) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.ParenthesizedExpression) expr).operand,
						ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.WrappedExpression) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.WrappedExpression) expr)
								.getOperand(), ctx,
						hbt, table);
			}
		} else if (expr instanceof Object[]) {
			Object[] arr = (Object[]) expr;
			for (int i = 0; i < arr.length; i++) {
				ExpressionBinder2.bindExpression(
						arr[i], ctx, hbt, table);
			}
		}
	}

	public static void bindDefaultValues(
			ResultReader ctx, Object hbt,
			String langCode,
			CursorBase cursor, Object stmt,
			Object indexExpr, Object indexExpr2)
			throws SQLException {
		// The table is unwrapped for lookups, but a BaseTable2 never gets the final cursor rebind.
		boolean isBaseTable2 = hbt instanceof BaseTable2;
		if (isBaseTable2) {
			hbt = ((BaseTable2) hbt).unwrap();
		}
		String tableName = hbt instanceof ByteSource ? ((ByteSource) hbt)
				.getTableName() : ((BaseTable) hbt).getTableName();
		TableName table = new TableName(tableName);
		boolean bound = ExpressionBinder2.bindExpressionTree(
				indexExpr, ctx, hbt, table, langCode, cursor,
				stmt, indexExpr, indexExpr2);
		// The |= makes a true result from either tree trigger the rebind.
		if (indexExpr2 != null) {
			bound |= ExpressionBinder2.bindExpressionTree(
					indexExpr2, ctx, hbt, table, langCode,
					cursor, stmt, indexExpr, indexExpr2);
		}
		if (bound && !isBaseTable2) {
			// Here the column count is passed where a single column index is passed elsewhere.
			cursor.bindColumn(hbt,
					hbt instanceof ByteSource ? ((ByteSource) hbt)
							.getColumnCount()
							: ((BaseTable) hbt)
									.getColumnCount(),
					stmt);
		}
	}

	// returning true the cursor should be re-bound
	private static boolean bindExpressionTree(
			Object expr, ResultReader ctx,
			Object hbt, TableName table,
			String langCode, CursorBase cursor,
			Object stmt, Object indexExpr,
			Object indexExpr2) throws SQLException {
		boolean bound = false;
		if (expr instanceof com.valsalia.expr.Expression) {
			if (expr instanceof com.valsalia.expr.Identifier) {
				com.valsalia.expr.Identifier id = (com.valsalia.expr.Identifier) expr;
				int index;
				if (hbt instanceof IndexedQuery) {
					ColumnDescriptor cz = ((IndexedQuery) hbt)
							.findColumn(id.getName());
					if (cz != null) {
						id.setResolved(cz);
						index = cz.getIndex();
					} else {
						index = -1;
					}
				} else {
					index = ExpressionBinder2.bindColumnRef(
							id, ctx, (BaseTable) hbt, table);
				}
				if (index < 0) {
					throw SQLState.SQLException(
							"Index "
									+ langCode
									+ " should have an invalid index expression "
									+ indexExpr
									+ (indexExpr2 == null ? ""
											: " for "
													+ indexExpr2)
									+ ", since failed to find column "
									+ id.getName()
									+ " !",
							213249);
				}
				// A null cursor means names are only checked and resolved, not bound to a cursor.
				if (cursor != null) {
					cursor.bindColumn(hbt, index, stmt);
				}
			} else if (expr instanceof com.valsalia.expr.FunctionCall) {
				com.valsalia.expr.FunctionCall func = (com.valsalia.expr.FunctionCall) expr;
				if (com.valsalia.expr.FunctionCall.isSimple(func)) {
					ExpressionBinder2.applyFunctionDefault(
							func, ctx);
					bound = true;
				} else {
					try {
						bound |= ExpressionBinder2.bindExpressionTree(
								func.getArgs(),
								ctx,
								hbt,
								table,
								langCode,
								cursor,
								stmt,
								indexExpr,
								indexExpr2);
					} catch (SQLException err) {
						// For types 222 and 224, a failure in the arguments is tolerated. Type 222
						// is then given the text "U".
						if (func.getType() == 222
								|| func.getType() == 224) {
							if (func.getType() == 222) {
								func.setText("U");
							}
						} else {
							throw err;
						}
					}
				}
			} else if (expr instanceof com.valsalia.expr.Aggregate) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.Aggregate) expr)
								.getOperand(), ctx,
						hbt, table, langCode, cursor,
						stmt, indexExpr, indexExpr2);
			} else if (expr instanceof com.valsalia.expr.BinaryOperation) {
				com.valsalia.expr.BinaryOperation op = (com.valsalia.expr.BinaryOperation) expr;
				// The || short-circuits: the right operand is visited only when the left one
				// returns false. This means right-side identifiers are neither checked nor bound
				// in that case.
				bound = ExpressionBinder2.bindExpressionTree(
						op.left, ctx, hbt, table,
						langCode, cursor, stmt,
						indexExpr, indexExpr2)
						|| ExpressionBinder2.bindExpressionTree(
								op.right, ctx, hbt,
								table, langCode,
								cursor, stmt, indexExpr,
								indexExpr2);
			} else if (expr instanceof com.valsalia.expr.UnaryOperation) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.UnaryOperation) expr).operand,
						ctx, hbt, table, langCode,
						cursor, stmt, indexExpr,
						indexExpr2);
			} else if (expr instanceof com.valsalia.expr.ParenthesizedExpression) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.ParenthesizedExpression) expr).operand,
						ctx, hbt, table, langCode,
						cursor, stmt, indexExpr,
						indexExpr2);
			} else if (expr instanceof com.valsalia.expr.WrappedExpression) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.WrappedExpression) expr)
								.getOperand(), ctx,
						hbt, table, langCode, cursor,
						stmt, indexExpr, indexExpr2);
			}
		} else if (expr instanceof Object[]) {
			Object[] arr = (Object[]) expr;
			for (int i = 0; i < arr.length; i++) {
				bound |= ExpressionBinder2.bindExpressionTree(
						arr[i], ctx, hbt, table,
						langCode, cursor, stmt,
						indexExpr, indexExpr2);
			}
		}
		return bound;
	}

	/**
	 * Finds a column by a name that may be qualified with a cursor alias.
	 * @return null if not found
	 */
	protected static ColumnDescriptor findColumnByName(
			String colName, CursorStateBase ctx)
			throws SQLException {
		ColumnDescriptor cz = null;
		int dotIndex;
		for (int from = colName.length() - 1; cz == null && from > 0; from = dotIndex - 1) {
			dotIndex = colName.lastIndexOf('.',
					from);
			// The dot test rejects a leading or trailing dot. When no dot is left, dotIndex is -1,
			// which ends the loop.
			if (dotIndex > 0
					&& dotIndex < colName.length() - 1) {
				String cursorAlias = colName.substring(0,
						dotIndex);
				int index = ctx.cache.indexOf(cursorAlias);
				if (index >= 0) { //found the first part, now test second part
					ByteSource source = ctx.fields[index];
					String remainUserAlias = colName
							.substring(dotIndex + 1);
					if (source instanceof JoinCursor) {
						cz = source.findColumn(colName);
					} else {
						cz = source.findColumn(remainUserAlias);
					}
				} else {
					for (int k = 0; k < ctx.fields.length; k++) {
						if (ctx.fields[k] instanceof JoinCursor) {
							cz = ctx.fields[k].findColumn(colName);
							if (cz != null) {
								break;
							}
						}
					}
				}
			}
		}
		// As a last resort, the full name is tried on every source in order, and the first match
		// wins.
		if (cz == null) {
			for (int k = 0; k < ctx.fields.length; k++) {
				cz = ctx.fields[k].findColumn(colName);
				if (cz != null) {
					return cz;
				}
			}
		}
		return cz;
	}

	private static boolean hasCursorSource(CursorStateBase ctx) {
		return ctx instanceof CursorContext
				|| (ctx instanceof BaseCursorState && ((BaseCursorState) ctx).owner != null);
	}

	private static CursorContext getCursorSource(CursorStateBase ctx) {
		return ctx instanceof CursorContext ? (CursorContext) ctx
				: ((BaseCursorState) ctx).owner;
	}

	private final static void resolveExpression(Object
			expr, CursorStateBase ctx)
			throws SQLException {
		if (expr instanceof com.valsalia.expr.Expression) {
			if (expr instanceof com.valsalia.expr.ParameterExpression) {
				((com.valsalia.expr.ParameterExpression) expr)
						.bindValue(ctx.request.resolver);
			} else if (expr instanceof ColumnDescriptor) { // search in CursorSource
				ColumnDescriptor i = (ColumnDescriptor) expr;
				int index = ExpressionBinder2.indexOfCursorSource(
						ctx, i);
				// If no source here matches, the lookup is retried in the outer cursor context.
				// When there is none, it is an error.
				if (index < 0) {
					if (!ExpressionBinder2.hasCursorSource(ctx)) {
						throw SQLState.SQLException(
								"Invalid cursor name: "
										+ i.getTable()
										+ ".",
								212992);
					}
					resolveExpression(i,
							ExpressionBinder2
									.getCursorSource(
											ctx).context);
				} else {
					ColumnDescriptor ix = ctx.fields[index]
							.findColumn(i.getName());
					if (ix == null) {
						throw SQLState.SQLException(
								"Invalid column: " + i,
								213249);
					} else {
						i.setTarget(ix);
					}
				}
			} else if (expr instanceof com.valsalia.expr.Identifier) {// user variable / column name
				com.valsalia.expr.Identifier id = (com.valsalia.expr.Identifier) expr;
				Object o = id.getResolved();
				// Resolution order is: a named value from the connection, then a column, then the
				// result-set row cache, then a new placeholder. A placeholder is created only when
				// the request has parameters.
				if (o == null) {
					NamedValue index = ctx.request.connection.lookup
							.findByName(id.getName());
					if (index != null) {
						id.setResolved(
								index);
						return;
					}
					ColumnDescriptor i = findColumnByName(
							id.getName(), ctx);
					if (i == null) {
						if ((ctx instanceof BaseCursorState) && ((BaseCursorState) ctx).resultSet != null) {
							BaseCursorState delegate = (BaseCursorState) ctx;
							int ix = delegate.resultSet
									.indexOf(id.getName());
							if (ix >= 0) {
								id.setResolved(delegate.rowCache[ix]);
							}
						}
						if (id.getSource() == null) {
							if (ctx.request.parameters != null) {
								com.valsalia.expr.ParameterExpression codeExpr = ctx.request
										.createPlaceholder(id.getName());
								id.setResolved(codeExpr);
								ExpressionBinder2.resolveExpression(
										codeExpr, ctx);
							}

						}
						if (id.getResolved() == null) {
							throw SQLState.SQLException(
									"Invalid column or variable: "
											+ id,
									213249);
						}
					} else {
						id.setResolved(i);
					}
				} else {
					// An identifier that is already resolved still has its target resolved. This
					// lets parameters and columns reached through it get bound.
					ExpressionBinder2
							.resolveExpression(o, ctx);
				}
			} else if (expr instanceof com.valsalia.expr.FunctionCall) {
				com.valsalia.expr.FunctionCall func = (com.valsalia.expr.FunctionCall) expr;
				if (com.valsalia.expr.FunctionCall.isSimple(func)) {
					ExpressionBinder2
							.resolveSpecialFunction(
									null, func, ctx,
									false);
				} else {
					ExpressionBinder2.resolveExpression(
							func.getArgs(),
							ctx);
				}
			} else if (expr instanceof com.valsalia.expr.BinaryOperation) {
				com.valsalia.expr.BinaryOperation op = (com.valsalia.expr.BinaryOperation) expr;
				ExpressionBinder2.resolveExpression(
						op.left, ctx);
				ExpressionBinder2.resolveExpression(
						op.right, ctx);
			} else if (expr instanceof com.valsalia.expr.UnaryOperation) {
				ExpressionBinder2
						.resolveExpression(
								((com.valsalia.expr.UnaryOperation) expr).operand,
								ctx);
			} else if (expr instanceof com.valsalia.expr.ParenthesizedExpression) {
				ExpressionBinder2
						.resolveExpression(
								((com.valsalia.expr.ParenthesizedExpression) expr).operand,
								ctx);
			} else if (expr instanceof com.valsalia.expr.Aggregate) {
				// Aggregates are rejected here, since this path resolves expressions outside a
				// SELECT.
				throw SQLState.SQLException(
						"The aggregate function "
								+ expr
								+ " can only be used in SELECT statement.",
						270336);
			}
		} else if (expr instanceof Object[]) {
			Object[] arr = (Object[]) expr;
			for (int i = 0; i < arr.length; i++) {
				ExpressionBinder2.resolveExpression(
						arr[i], ctx);
			}
		} else if (expr instanceof com.valsalia.global.ObjectList) {
			com.valsalia.global.ObjectList arr = (com.valsalia.global.ObjectList) expr;
			for (int i = 0; i < arr.size(); i++) {
				ExpressionBinder2.resolveExpression(
						arr.get(i), ctx);
			}
		}
	}

	/**
	 * Uses identity, not equals, so two equal but distinct objects are both kept.
	 */
	private final static void addUniqueObject(
			Object o, BaseCursorState ctx) {
		for (int i = ctx.rowMap.size() - 1; i >= 0; i--) {
			if (ctx.rowMap.get(i) == o) {
				return;
			}
		}
		ctx.rowMap.add(o);
	}

	/**
	 * Only the first direct child that is the same object is replaced. Parentheses are the only
	 * nodes searched deeper. Returns whether a replacement was made.
	 */
	private final static boolean replaceAggregate(Object
			expr, com.valsalia.expr.Aggregate aggregateExpr,
			com.valsalia.expr.Aggregate currentAggregate) {
		if (expr instanceof com.valsalia.expr.Expression) {
			if (expr instanceof com.valsalia.expr.Identifier) {
				com.valsalia.expr.Identifier id = (com.valsalia.expr.Identifier) expr;
				if (id.getResolved() == aggregateExpr) {
					id.setResolved(currentAggregate);
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.BinaryOperation) {
				com.valsalia.expr.BinaryOperation op = (com.valsalia.expr.BinaryOperation) expr;
				if (op.left == aggregateExpr) {
					op.left = currentAggregate;
					return true;
				} else if (op.right == aggregateExpr) {
					op.right = currentAggregate;
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.FunctionCall) {
				com.valsalia.expr.FunctionCall func = (com.valsalia.expr.FunctionCall) expr;
				Object[] args = func.getArgs();
				// A FunctionCall reaching here must have non-null arguments.
				for (int i = 0; i < args.length; i++) {
					if (args[i] == aggregateExpr) {
						func.setArg(i,
								currentAggregate);
						return true;
					}
				}
			} else if (expr instanceof com.valsalia.expr.UnaryOperation) {
				com.valsalia.expr.UnaryOperation func = (com.valsalia.expr.UnaryOperation) expr;
				if (func.operand == aggregateExpr) {
					func.operand = currentAggregate;
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.ParenthesizedExpression) {
				return ExpressionBinder2.replaceAggregate(
						((com.valsalia.expr.ParenthesizedExpression) expr).operand,
						aggregateExpr,
						currentAggregate);
			}
		} else if (expr instanceof Object[]) {
			Object[] arr = (Object[]) expr;
			for (int i = arr.length - 1; i >= 0; i--) {
				if (arr[i] == aggregateExpr) {
					arr[i] = currentAggregate;
					return true;
				}
			}
		} else if (expr instanceof com.valsalia.global.ObjectList) {
			com.valsalia.global.ObjectList arr = (com.valsalia.global.ObjectList) expr;
			for (int i = arr.size() - 1; i >= 0; i--) {
				if (arr.get(i) == aggregateExpr) {
					arr.set(i, currentAggregate);
					return true;
				}
			}
		}
		return false;
	}

}
