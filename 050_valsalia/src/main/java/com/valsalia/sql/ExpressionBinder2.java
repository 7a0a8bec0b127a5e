/*
 * Binds and plans SQL statements over the table sources of a cursor state. FROM items are opened
 * into state.fields and registered by name and alias in state.cache under their slot. Expression
 * trees are then resolved to columns, variables, labels, parameters or aggregates, and each yields
 * the sorted list of slots it depends on. Those slot lists drive predicate planning, optional
 * reordering of the sources, and the filing of conditions into a ValueChecker and of select, GROUP
 * BY and ORDER BY items into a RowBuffer. prepareQuery and the other entry points then walk the
 * sources level by level or through staged writers, so every slot must refer to the final order of
 * state.fields.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;
import java.sql.SQLException;
import com.valsalia.expr.AggregateFunction;
import com.valsalia.expr.NaryExpression;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Expression;
import com.valsalia.expr.Evaluable;
import com.valsalia.expr.ParameterExpression;
import com.valsalia.expr.ExtendedFunction;
import com.valsalia.expr.Operand;
import com.valsalia.expr.UnaryExpression;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.collection.IntGrouping;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IndexResolver;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.global.IntMap;
import com.valsalia.global.IntegerCache;
import com.valsalia.expression.RowProcessor;
import com.valsalia.global.Converter;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.global.SharedState;
import com.valsalia.sql.common.NameUtil;
import com.valsalia.expr.RowSet;
import com.valsalia.global.Constants;
import com.valsalia.global.NullValues;
import com.valsalia.sql.common.CommonResultSet;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Properties;

/*
 * Helpers that check and register table names, resolve FROM items and bind
 * expression trees to their columns.
 */
public final class ExpressionBinder2 {

	private static final int MASK_1 = 1;
	private static final int MASK_2 = 2;
	private static final int MASK_4 = 4;
	private static final int MASK_8 = 8;

	/**
	 * All members are static, so no instance is ever created.
	 */
	private ExpressionBinder2() {
	}

	/**
	 * Rejects a FROM item whose alias, or whose plain or qualified name, is already in cache,
	 * always with error 212992. An alias is checked on its own. Without an alias, the bare table
	 * name must already be registered before any qualified form is looked up.
	 */
	private static final void checkDuplicateName(TableName table,
			SharedState cache) throws SQLException {
		// An aliased item is checked only by its alias; its table name may repeat freely under
		// different aliases.
		if (table.getAlias() != null) {
			if (cache.indexOf(table.getAlias()) >= 0) {
				throw SQLState.SQLException("Alias name "
						+ table.getAlias() + " has been declared more "
						+ "than one time in a same statement.",
						212992);
			}
		} else if (cache.indexOf(table.getTableName()) >= 0) {
			// An unqualified name that is already registered is always a clash.
			if (table.getCatalogName() == null && table.getSchemaName() == null) {
				throw SQLState.SQLException("Table name "
						+ table.getTableName()
						+ " has been declared more "
						+ "than one time in a same statement.",
						212992);
			} else if (table.getSchemaName() == null) {
				// Example: an earlier 'c1.t' registered both 't' and 'c1.t'. A later 'c2.t' finds
				// 't' but not 'c2.t' and is accepted, while a second 'c1.t' is rejected.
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
	protected static void registerNames(SharedState cache,
			ByteSource table, int i) {
		// A source with no table name gets no name keys, but an alias still registers it below.
		if (table.getTableName() != null) {
			cache
					.register(table.getTableName(), i);
			// Only the qualified form that matches the parts present is added. Schema s with table
			// t adds 's.t'. Catalog c with schema s adds only 'c.s.t', not 's.t' or 'c.t'.
			if (table.getCatalogName() != null
					|| table.getSchemaName() != null) {
				if (table.getSchemaName() == null) {
					cache.put(table.getCatalogName()
							+ "." + table.getTableName(), i);
				} else if (table.getCatalogName() == null) {
					cache.put(table.getSchemaName()
							+ "." + table.getTableName(), i);
				} else {
					cache.put(table.getCatalogName() + "."
							+ table.getSchemaName() + "."
							+ table.getTableName(), i);
				}
			}
		}
		// The alias is registered in addition to the names, so a column qualified with either
		// reaches slot i.
		if (table.getAlias() != null) {
			cache.put(table.getAlias(), i);
		}
	}

	/**
	 * Finds the field slot of a column's table. It looks up the same key that registerNames
	 * stored: the alias if there is one, otherwise the name qualified as far as the table has
	 * parts. Returns -1 when neither this level nor any join field knows the table.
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
		// A table nested inside a join is registered only in that join's own cache, so the
		// top-level lookup misses it.
		if (index < 0) {
			// if joincursor
			for (int f = 0; f < stmt.fields.length; f++) {
				// Each join is searched recursively through its joinSource. The first join that
				// holds the table gives its own slot, so the column's slot is the join's position
				// at this level.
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

	/**
	 * Fills sources[indexIn] for one FROM item and registers its names in ctx.cache under indexIn.
	 * Duplicates are checked before anything is opened. A join opens its inner sources and may
	 * copy their names into the outer cache. Any other item is opened as a table, with a view of
	 * the same name as fallback.
	 */
	protected static void resolveFromItem(int database,
			ByteSource[] sources, int indexIn,
			Object fromItem, BaseCursorState ctx,
			int eventResultSet, int forwardOption,
			com.valsalia.concurrent.ExecutionContext monitor)
			throws SQLException {
		// Every FROM item is cast to TableName here, so join, cursor and VALUES items must be
		// TableName instances as well, or this cast throws.
		checkDuplicateName(
				(TableName) fromItem, ctx.cache);
		if (fromItem instanceof ColumnCursor) {
			sources[indexIn] = (ColumnCursor) fromItem;
		} else if (fromItem instanceof ValuesResultSet) {
			sources[indexIn] = (ValuesResultSet) fromItem;
		} else if (fromItem instanceof JoinCursor) {
			// initSources opens the join's inner sources and fills the joinSource cache that the
			// checks below read.
			JoinCursor join = (JoinCursor) fromItem;
			sources[indexIn] = join;
			join.initSources(ctx, eventResultSet,
					forwardOption, monitor);
			// A lateral join stays lateral only when at least one of its inner names is already
			// registered in the outer cache. If no inner name overlaps, the lateral flag is
			// cleared.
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
			// The inner names of a non-lateral join, or of a lateral join without a table name,
			// are registered pointing at the join's slot. An outer reference to an inner table
			// then resolves to the join.
			if (!join.lateral || join.getTableName() == null) {
				Object[] keys = join.joinSource.cache
						.getValues();
				for (int i = 0; i < keys.length; i++) {
					ctx.cache
							.register(keys[i],
									indexIn);
				}
			}
		} else if (fromItem instanceof ValuesResultSet) {
			sources[indexIn] = (ValuesResultSet) fromItem;
		} else if (fromItem instanceof ColumnCursor) {
			sources[indexIn] = (ColumnCursor) fromItem;
		} else {
			TableName ref = (TableName) fromItem;
			// If the second attempt fails, or getViewSql finds no view, the first
			// SQLException is the one rethrown.
			try {
				// The event and forward options are passed through unchanged. A failure here is
				// caught below so that a view of the same name can be tried.
				sources[indexIn] = ctx.request.connection
						.openTable(database, ref,
								eventResultSet,
								forwardOption, true);
			} catch (SQLException cause) {
				// fall back to a view of that name, else report the first failure
				try {
					String filename = ctx.request.connection
							.getViewSql((TableName) fromItem);
					// A null view definition means no view of that name exists, so the table's
					// open failure stands.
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
		// Registration uses the opened source, not the FROM item, so a view opened through
		// CachedTableHandle is registered under the names it reports.
		ExpressionBinder2.registerNames(ctx.cache,
				sources[indexIn], indexIn);
	}

	/**
	 * Releases every source and nulls each slot, so the array never points at a released source. A
	 * null array is ignored.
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

	/**
	 * Release failures are swallowed, so one bad source does not stop a caller's cleanup loop.
	 */
	public final static void closeFromItem(
			ByteSource item, int forwardOption) {
		if (item != null) {
			try {
				item.release(forwardOption);
			} catch (SQLException err) {// ignore
			}
		}
	}

	/**
	 * Binds a special function operand to the source or text that its function code needs, and
	 * records in function the field slot it depends on. Codes 66, 74, 90 and 91 select a field by
	 * their argument. A true failOnError makes an invalid selection return false instead of
	 * throwing; otherwise the method returns true.
	 */
	private static boolean resolveSpecialFunction(
			IntList function,
			com.valsalia.expr.Operand specialFunc,
			CursorStateBase ctx, boolean failOnError)
			throws SQLException {
		// sentinel value meaning no work area
		int index = -2147483545;
		switch (specialFunc.getFunctionCode()) {
		case 66:
		case 74:
		case 90:
		case 91: {
			// A missing argument list is treated like a null first argument.
			Object arg = specialFunc.getArguments() == null ? null
					: specialFunc.getArgument(0);
			if (arg == null) {
				// With no argument and more than one field, index stays at the marker, and the
				// range check below rejects it.
				if (ctx.fields.length == 1) {
					index = 0;
				}
			} else if (arg instanceof Number) { // arg Index started with 1
				index = ((Number) arg).intValue() - 1;
			} else {
				// Any other argument is a table name or alias, looked up in the same cache that
				// resolveFromItem fills.
				index = ctx.cache.indexOf(arg);
			}
			// Example: argument 3 with two fields gives index 2 and fails, as does a name that is
			// not registered (-1) or the untouched marker.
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
			// A name that resolves to a join is followed down through nested non-lateral joins to
			// the inner source registered under that name, so the function reads that table. The
			// slot recorded below stays the outer join's slot.
			if (source instanceof JoinCursor && arg != null
					&& !(arg instanceof Number)) {
				JoinCursor join = (JoinCursor) source;
				int indexIn = index;
				while (source instanceof JoinCursor
						&& !((JoinCursor) source).lateral) {
					join = (JoinCursor) source;
					indexIn = join.joinSource.cache.indexOf(arg);
					source = join.joinSource.fields[indexIn];
				}
			}
			specialFunc.setSource(source);
			// Code 91 binds its source but records the marker instead of a slot, and
			// collectResultSlots drops that marker whenever a real slot is present.
			if (specialFunc.getFunctionCode() == 91) {
				index = -2147483545;
			} else if (specialFunc.getFunctionCode() == 90
					&& source instanceof AbstractResultSet) {
				((AbstractResultSet) source).getCursor().selected = true;
			}
			break;
		}
		// Codes 67 and 107 take a connection value as constant text and leave index at the marker,
		// so they add no real slot.
		case 67: {
			specialFunc.setText(ctx.request.connection.getSettings().langCode);
			break;
		}
		case 107: {
			specialFunc.setText(ctx.request.connection
					.getCatalog());
			break;
		}
		// Code 149 gets a ColumnFunction built from the connection and its first argument.
		case 149: {
			specialFunc.setSource(new ColumnFunction(
					ctx.request.connection,
					specialFunc.getFunctionCode(),
					specialFunc.getArgument(0)));
			break;
		}
		case 150: {
			try {
				specialFunc.setSource(new ColumnFunction(
						ctx.request.connection,
						specialFunc.getFunctionCode(),
						specialFunc.getArgument(0)));
			} catch (SQLException err) {
				// When the ColumnFunction cannot be built and there are exactly two arguments,
				// both must be strings, and the connection itself becomes the source. With any
				// other argument count, the construction error propagates.
				if (specialFunc.getArguments().length == 2) {
					if (!(specialFunc.getArgument(0) instanceof String)) {
						throw SQLState
								.SQLException(
										"Invalid cTableName in "
												+ specialFunc
												+ ".",
										212992);
					} else if (!(specialFunc
							.getArgument(1) instanceof String)) {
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
			// Code 186 needs a string table name and reads from the connection.
			if (!(specialFunc.getArgument(0) instanceof String)) {
				throw SQLState.SQLException(
						"Invalid cTableName in "
								+ specialFunc + ".",
						212992);
			}
			specialFunc.setSource(ctx.request.connection);
			break;
		}
		}
		// A null list comes from the two-argument resolveExpression, which only binds and does not
		// collect slots.
		if (function != null) {
			addIfMissing(function, index);
		}
		return true;
	}

	/**
	 * Used when binding defaults and index expressions against one table. Only codes 66 and 74
	 * need a source, and they read from context; every other simple operand is left as it is.
	 */
	protected static void applyFunctionDefault(
			com.valsalia.expr.Operand specialFunc,
			ResultReader context)
			throws SQLException {
		switch (specialFunc.getFunctionCode()) {
		case 66:
		case 74: {
			specialFunc.setSource(context);
			break;
		}
		}
	}

	/**
	 * Looks the column up in table i. On success it binds the wrapper to a new reader over that
	 * column and returns the column's index. On failure it returns -1 and binds nothing.
	 */
	protected static int bindColumnRef(
			com.valsalia.expr.ValueWrapper column,
			ResultReader context, BaseTable i,
			TableName name) throws SQLException {
		String colName = column.getName();
		String tableName = i.getTableName();
		int index = i.columnIndex(colName);
		// strip a leading "table." qualifier that names this table
		if (index < 0
				&& colName.length() > tableName.length() + 1
				&& colName.charAt(tableName.length()) == '.'
				&& tableName.equalsIgnoreCase(colName.substring(
						0, tableName.length()))) {
			// Example: table 'orders' and name 'ORDERS.id' fail the first lookup. The prefix
			// matches case-insensitively, so the wrapper is renamed 'id' and looked up again. The
			// rename stays even if that second lookup fails.
			column.setName(colName.substring(tableName.length() + 1));
			index = i.columnIndex(column.getName());
		}
		if (index < 0) {
			return -1;
		}
		// The reader is built for the column found, with the table name passed in and the table's
		// defaultLocation.
		column.bind(i.newResultSet(context,
				-1, name, index, i.defaultLocation));
		return index;
	}

	/**
	 * Walks an expression tree and binds every plain identifier to a column of hbt, throwing
	 * 213249 for any identifier the table lacks. Simple operands get their default source. Other
	 * operands, aggregates and binary, unary, n-ary and pass-through nodes are descended into,
	 * arrays are walked element by element, and literals are ignored.
	 */
	public static void bindExpression(Object expr,
			ResultReader ctx, BaseTable hbt, TableName table)
			throws SQLException {
		if (expr instanceof com.valsalia.expr.Evaluable) {
			if (expr instanceof com.valsalia.expr.ValueWrapper){
				com.valsalia.expr.ValueWrapper id = (com.valsalia.expr.ValueWrapper) expr;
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
			}else if (expr instanceof com.valsalia.expr.Operand) {
				com.valsalia.expr.Operand func = (com.valsalia.expr.Operand) expr;
				if (com.valsalia.expr.Operand.isSimpleOperand(func)) {
					// A simple operand's own arguments are not bound; it only receives its source.
					ExpressionBinder2.applyFunctionDefault(
							func, ctx);
				} else {
					ExpressionBinder2.bindExpression(
							func.getArguments(), ctx, hbt,
							table);
				}
			} else if (expr instanceof com.valsalia.expr.AggregateFunction) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.AggregateFunction) expr)
								.getArgument(), ctx,
						hbt, table);
			} else if (expr instanceof com.valsalia.expr.Expression) {
				com.valsalia.expr.Expression op = (com.valsalia.expr.Expression) expr;
				ExpressionBinder2.bindExpression(op.left,
						ctx, hbt, table);
				ExpressionBinder2.bindExpression(
						op.right, ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.UnaryExpression) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.UnaryExpression) expr).operand,
						ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.NaryExpression) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.NaryExpression) expr).operands,
						ctx, hbt, table);
			} else if (expr instanceof com.valsalia.expr.PassThroughFunction) {
				ExpressionBinder2.bindExpression(
						((com.valsalia.expr.PassThroughFunction) expr)
								.getContent(), ctx,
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

	/**
	 * Binds one or two index key expressions against a table and tells the cursor which columns
	 * they use. A BaseTable2 wrapper is first replaced by its handle. When any simple operand was
	 * met, bindColumn is called once more with the table's column count in the place of a column
	 * index, except for a BaseTable2 or a null cursor.
	 */
	public static void bindDefaultValues(
			ResultReader ctx, Object hbt,
			String langCode,
			CursorBase cursor, Object stmt,
			Object indexExpr, Object indexExpr2)
			throws SQLException {
		boolean isBaseTable2 = hbt instanceof BaseTable2;
		if (isBaseTable2) {
			hbt = ((BaseTable2) hbt).getHandle();
		}
		// hbt is read as a ByteSource when it is one and otherwise cast to BaseTable, so any other
		// type fails here.
		String tableName = hbt instanceof ByteSource ? ((ByteSource) hbt)
				.getTableName() : ((BaseTable) hbt).getTableName();
		// The TableName carries only the bare table name, with no alias or qualifier, for the
		// readers built in bindColumnRef.
		TableName table = new TableName(tableName);
		// indexExpr is passed both as the tree to bind and, together with indexExpr2, as text for
		// the error message.
		boolean bound = ExpressionBinder2.bindExpressionTree(
				indexExpr, ctx, hbt, table, langCode, cursor,
				stmt, indexExpr, indexExpr2);
		// The results are or-ed, so a simple operand in either expression triggers the final bind.
		if (indexExpr2 != null) {
			bound |= ExpressionBinder2.bindExpressionTree(
					indexExpr2, ctx, hbt, table, langCode,
					cursor, stmt, indexExpr, indexExpr2);
		}
		if (bound && !isBaseTable2 && cursor != null) {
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
		if (expr instanceof com.valsalia.expr.Evaluable) {
			if (expr instanceof com.valsalia.expr.ValueWrapper) {
				com.valsalia.expr.ValueWrapper id = (com.valsalia.expr.ValueWrapper) expr;
				int index;
				// An IndexedQuery resolves names itself and its descriptor is bound directly. Any
				// other table goes through bindColumnRef, so hbt must then be a BaseTable.
				if (hbt instanceof IndexedQuery) {
					ColumnDescriptor cz = ((IndexedQuery) hbt)
							.findColumn(id.getName());
					if (cz != null) {
						id.bind(cz);
						index = cz.getIndex();
					} else {
						index = -1;
					}
				} else {
					index = ExpressionBinder2.bindColumnRef(
							id, ctx, (BaseTable) hbt, table);
				}
				// Every identifier in an index expression must be a column. The message names the
				// second expression as well when there is one.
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
				// Each column is reported to the cursor as soon as it is met, so a column used
				// twice is reported twice.
				if (cursor != null) {
					cursor.bindColumn(hbt, index, stmt);
				}
			} else if (expr instanceof com.valsalia.expr.Operand) {
				com.valsalia.expr.Operand func = (com.valsalia.expr.Operand) expr;
				if (com.valsalia.expr.Operand.isSimpleOperand(func)) {
					ExpressionBinder2.applyFunctionDefault(
							func, ctx);
					// A simple operand reads from the row context instead of one column, and that
					// is what asks the caller for the final re-bind.
					bound = true;
				} else {
					try {
						bound |= ExpressionBinder2.bindExpressionTree(
								func.getArguments(),
								ctx,
								hbt,
								table,
								langCode,
								cursor,
								stmt,
								indexExpr,
								indexExpr2);
					} catch (SQLException err) {
						// For codes 222 and 224, a failure to bind the arguments is tolerated, and
						// code 222 has its text set to 'U'. Arguments bound before the failure
						// keep their binding.
						if (func.getFunctionCode() == 222
								|| func.getFunctionCode() == 224) {
							if (func.getFunctionCode() == 222) {
								func.setText("U");
							}
						} else {
							throw err;
						}
					}
				}
			} else if (expr instanceof com.valsalia.expr.AggregateFunction) {
				// Here bound is assigned rather than or-ed, because it is still false when the
				// node holds a single child.
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.AggregateFunction) expr)
								.getArgument(), ctx,
						hbt, table, langCode, cursor,
						stmt, indexExpr, indexExpr2);
			} else if (expr instanceof com.valsalia.expr.Expression) {
				com.valsalia.expr.Expression op = (com.valsalia.expr.Expression) expr;
				// The | does not short-circuit, so both operands are always visited and
				// right-side identifiers are checked and bound as well.
				bound = ExpressionBinder2.bindExpressionTree(
						op.left, ctx, hbt, table,
						langCode, cursor, stmt,
						indexExpr, indexExpr2)
						| ExpressionBinder2.bindExpressionTree(
								op.right, ctx, hbt,
								table, langCode,
								cursor, stmt, indexExpr,
								indexExpr2);
			} else if (expr instanceof com.valsalia.expr.UnaryExpression) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.UnaryExpression) expr).operand,
						ctx, hbt, table, langCode,
						cursor, stmt, indexExpr,
						indexExpr2);
			} else if (expr instanceof com.valsalia.expr.NaryExpression) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.NaryExpression) expr).operands,
						ctx, hbt, table, langCode,
						cursor, stmt, indexExpr,
						indexExpr2);
			} else if (expr instanceof com.valsalia.expr.PassThroughFunction) {
				bound = ExpressionBinder2.bindExpressionTree(
						((com.valsalia.expr.PassThroughFunction) expr)
								.getContent(), ctx,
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
		// Each dot, from the right, is tried as the split between cursor alias and column.
		// Example: 'a.b.c' first tries alias 'a.b' with column 'c', then alias 'a' with 'b.c'. The
		// loop stops once a column is found or no earlier dot remains; a dot at position 0 or at
		// the end never splits.
		for (int from = colName.length() - 1; cz == null && from > 0; from = dotIndex - 1) {
			dotIndex = colName.lastIndexOf('.',
					from);
			if (dotIndex > 0
					&& dotIndex < colName.length() - 1) {
				String cursorAlias = colName.substring(0,
						dotIndex);
				int index = ctx.cache.indexOf(cursorAlias);
				if (index >= 0) { //found the first part, now test second part
					ByteSource source = ctx.fields[index];
					String remainUserAlias = colName
							.substring(dotIndex + 1);
					// A join is searched with the whole qualified name; a plain source is searched
					// only with the part after the dot.
					if (source instanceof JoinCursor) {
						cz = source.findColumn(colName);
					} else {
						cz = source.findColumn(remainUserAlias);
					}
				} else {
					// An unknown qualifier may name a table nested in a join, so each join field
					// is asked for the whole name, and the first hit wins.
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
		// Unqualified names, and qualified ones that no split resolved, go to the first field in
		// slot order that knows the whole name.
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

	/**
	 * True when names this state cannot resolve may be looked up in an enclosing CursorContext:
	 * either the state is one, or it is a BaseCursorState whose owner is set.
	 */
	private static boolean hasCursorSource(CursorStateBase ctx) {
		return ctx instanceof CursorContext
				|| (ctx instanceof BaseCursorState && ((BaseCursorState) ctx).owner != null);
	}

	/**
	 * Returns that enclosing context, so it may be called only after hasCursorSource returned
	 * true; otherwise the cast fails.
	 */
	private static CursorContext getCursorSource(CursorStateBase ctx) {
		return ctx instanceof CursorContext ? (CursorContext) ctx
				: ((BaseCursorState) ctx).owner;
	}

	/**
	 * Binds parameters, columns and identifiers in an expression tree without collecting slots, as
	 * used for INSERT values and variable payloads. Identifiers try connection variables, then
	 * columns, then select-list labels, then a parameter placeholder, and fail with 213249 if none
	 * applies. Aggregates are rejected with 270336.
	 */
	private final static void resolveExpression(Object
			expr, CursorStateBase ctx)
			throws SQLException {
		if (expr instanceof com.valsalia.expr.Evaluable) {
			// Parameters bind to the request's bindings and have no children to walk.
			if (expr instanceof com.valsalia.expr.ParameterExpression) {
				((com.valsalia.expr.ParameterExpression) expr)
						.bind(ctx.request.bindings);
			} else if (expr instanceof ColumnDescriptor) { // search in CursorSource
				ColumnDescriptor i = (ColumnDescriptor) expr;
				int index = ExpressionBinder2.indexOfCursorSource(
						ctx, i);
				// The qualifier names no cursor here, so the same descriptor is retried against
				// the enclosing context, which may in turn climb further. Without one the
				// qualifier is invalid (212992).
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
					// The qualifier matched, so the column name must exist in that field; a
					// missing column is 213249 rather than 212992.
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
			} else if (expr instanceof com.valsalia.expr.ValueWrapper) {// user variable / column name
				com.valsalia.expr.ValueWrapper id = (com.valsalia.expr.ValueWrapper) expr;
				// An identifier that is already bound is not re-resolved. Its bound target is
				// resolved instead, so any parameters and columns under it still get bound.
				Object o = id.getBound();
				if (o == null) {
					// Connection variables take precedence over columns of the same name.
					NamedValue index = ctx.request.connection.variables
							.find(id.getName());
					if (index != null) {
						id.bind(
								index);
						return;
					}
					ColumnDescriptor i = findColumnByName(
							id.getName(), ctx);
					if (i == null) {
						// A name found neither among the variables nor the columns may be a
						// select-list label. It then binds to the select expression at that
						// position of rowCache.
						if ((ctx instanceof BaseCursorState) && ((BaseCursorState) ctx).resultSet != null) {
							BaseCursorState delegate = (BaseCursorState) ctx;
							int ix = delegate.resultSet
									.indexOf(id.getName());
							if (ix >= 0) {
								id.bind(delegate.rowCache[ix]);
							}
						}
						if (id.getBound() == null) {
							// As a last resort, when the request has parameters, the name becomes
							// a placeholder expression, which the recursive call binds to the
							// request's bindings.
							if (ctx.request.parameters != null) {
								com.valsalia.expr.ParameterExpression codeExpr = ctx.request
										.createPlaceholder(id.getName());
								id.bind(codeExpr);
								ExpressionBinder2.resolveExpression(
										codeExpr, ctx);
							}

						}
						if (id.getBound() == null) {
							throw SQLState.SQLException(
									"Invalid column or variable: "
											+ id,
									213249);
						}
					} else {
						id.bind(i);
					}
				} else {
					ExpressionBinder2
							.resolveExpression(o, ctx);
				}
			} else if (expr instanceof com.valsalia.expr.Operand) {
				com.valsalia.expr.Operand func = (com.valsalia.expr.Operand) expr;
				if (com.valsalia.expr.Operand.isSimpleOperand(func)) {
					ExpressionBinder2
							.resolveSpecialFunction(
									null, func, ctx,
									false);
				} else {
					ExpressionBinder2.resolveExpression(
							func.getArguments(),
							ctx);
				}
			} else if (expr instanceof com.valsalia.expr.Expression) {
				com.valsalia.expr.Expression op = (com.valsalia.expr.Expression) expr;
				ExpressionBinder2.resolveExpression(
						op.left, ctx);
				ExpressionBinder2.resolveExpression(
						op.right, ctx);
			} else if (expr instanceof com.valsalia.expr.UnaryExpression) {
				ExpressionBinder2
						.resolveExpression(
								((com.valsalia.expr.UnaryExpression) expr).operand,
								ctx);
			} else if (expr instanceof com.valsalia.expr.NaryExpression) {
				ExpressionBinder2
						.resolveExpression(
								((com.valsalia.expr.NaryExpression) expr).operands,
								ctx);
			} else if (expr instanceof com.valsalia.expr.AggregateFunction) {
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
	 * Appends o to ctx.rowMap unless that same object, compared by identity, is already there. The
	 * search runs from the end.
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
	 * Replaces a direct reference to aggregateExpr under expr with currentAggregate, so equal
	 * aggregates share one instance. Matching is by identity and only the first match is replaced.
	 * Only one level is searched, except that an n-ary node's operand array is searched too.
	 * Returns whether anything was replaced.
	 */
	private final static boolean replaceAggregate(Object
			expr, com.valsalia.expr.AggregateFunction aggregateExpr,
			com.valsalia.expr.AggregateFunction currentAggregate) {
		if (expr instanceof com.valsalia.expr.Evaluable) {
			if (expr instanceof com.valsalia.expr.ValueWrapper) {
				com.valsalia.expr.ValueWrapper id = (com.valsalia.expr.ValueWrapper) expr;
				if (id.getBound() == aggregateExpr) {
					id.bind(currentAggregate);
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.Expression) {
				com.valsalia.expr.Expression op = (com.valsalia.expr.Expression) expr;
				// Only direct children are compared; a reference deeper in the tree is left alone.
				if (op.left == aggregateExpr) {
					op.left = currentAggregate;
					return true;
				} else if (op.right == aggregateExpr) {
					op.right = currentAggregate;
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.Operand) {
				com.valsalia.expr.Operand func = (com.valsalia.expr.Operand) expr;
				Object[] args = func.getArguments();
				// An Operand reaching here must have non-null arguments.
				for (int i = 0; i < args.length; i++) {
					if (args[i] == aggregateExpr) {
						func.setArgument(i,
								currentAggregate);
						return true;
					}
				}
			} else if (expr instanceof com.valsalia.expr.UnaryExpression) {
				com.valsalia.expr.UnaryExpression func = (com.valsalia.expr.UnaryExpression) expr;
				if (func.operand == aggregateExpr) {
					func.operand = currentAggregate;
					return true;
				}
			} else if (expr instanceof com.valsalia.expr.NaryExpression) {
				return ExpressionBinder2.replaceAggregate(
						((com.valsalia.expr.NaryExpression) expr).operands,
						aggregateExpr,
						currentAggregate);
			}
		} else if (expr instanceof Object[]) {
			Object[] arr = (Object[]) expr;
			// Arrays and lists are searched from the end, so the last occurrence is the one
			// replaced.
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

   /**
    * Set in the flags while walking an aggregate's argument. A nested aggregate is then rejected,
    * and referenced columns and operands are not recorded in rowMap.
    */
   private static final int FLAG_BIT_4 = 4;
   private static final int FLAG_BIT_8 = 8;

   //绑定表达式中的列、游标、变量和聚集函数，并把其依赖的槽位登记到slots中。
   protected static final boolean resolveExpression(final IntList slots, ResultQueue params, final int flags,
                                                    final Object node, final Object parent, final CursorStateBase state, final boolean quiet)
           throws SQLException
   {
      // Flag bit 1 permits aggregates, bit 2 records referenced columns and work-area operands in
      // rowMap (outside aggregates), and bit 4 marks the walk inside an aggregate. With quiet set,
      // an unresolvable cursor or name makes the walk return false instead of throwing, and slots
      // may then be partly filled. params carries the label targets already visited, so that a
      // label that leads back to itself is reported.
      int cursorSlot;
      if (node instanceof Evaluable)
      {
         if (node instanceof ColumnRef)
         {
            ((ColumnRef) node).bind(state.request.source);
            // The ColumnRef marker is what callers test at position 0 of the sorted slots to
            // decide an offset of 1.
            addIfMissing(slots, -2147483546);
         }
         else if (node instanceof ColumnDescriptor)
         {
            final ColumnDescriptor desc = (ColumnDescriptor) node;
            // A column descriptor qualified by a cursor name records that cursor's slot, or the
            // join slot that holds it.
            cursorSlot = indexOfCursorSource(state, desc);

            if (cursorSlot < 0) // 未找到该游标
            {
               // An unknown cursor in a subquery records the -2147483543 marker, the same one
               // recorded below after a name is resolved in the enclosing context.
               if (hasCursorSource(state))
               {
                  cursorSlot = -2147483543;
               }
               else
               {
                  if (quiet)
                  {
                     return false;
                  }
                  throw SQLState.SQLException("Invalid cursor name: " + desc.getName() + ".", 212992);
               }
            }
            addIfMissing(slots, cursorSlot);
         }
         else if (node instanceof ValueWrapper)
         {
            final ValueWrapper var = (ValueWrapper) node;

            if (var.getBound() == null) // 尚未绑定。
            {
               // Variables win over columns here too, and a variable adds no slot.
               final NamedValue varValue = state.request.connection.variables.find(var.getName());

               if (varValue != null)
               {
                  var.bind(varValue);
                  return true;
               }

               final ColumnDescriptor sc = findColumnByName(var.getName(), state);

               if (sc != null)
               {
                  var.bind(sc);
                  // findColumnByName may have found the column through a join. In that case
                  // indexOfCursorSource returns the join's slot, which is the slot recorded.
                  cursorSlot = indexOfCursorSource(state, sc);

                  if (cursorSlot < 0) // 未找到该游标
                  {
                     if (quiet)
                     {
                        return false;
                     }
                     throw SQLState.SQLException("Invalid cursor name: " + sc.getName() + ".", 212992);
                  }
                  addIfMissing(slots, cursorSlot);
               }
               else // 不是游标。
               {
                  // A select-list label binds to the select expression it names and resolves that
                  // expression in turn, so the label contributes that expression's slots.
                  if (state instanceof BaseCursorState && ((BaseCursorState) state).resultSet != null)
                  {
                     final BaseCursorState baseState = (BaseCursorState) state;
                     final int columnNumber = baseState.resultSet.indexOf(var.getName());

                     if (columnNumber >= 0) {
                        // The outermost label lookup creates the chain list and drops it
                        // afterwards; nested lookups add to the same list.
                        final boolean needDealloc = params == null;
                        if (needDealloc)
                        {
                           params = new ObjectList(5);
                        }
                        params.add(baseState.rowCache[columnNumber]);
                        // 检查循环引用。
                        for (int i = 0; i < params.size(); ++ i)
                        {
                           Object obj = params.get(i);
                           // The wrapper is already in the chain, so the labels refer back to each
                           // other. The error names the wrapper and a neighbouring entry,
                           // unwrapped where possible. Example: i = 0 in a one-entry chain gives
                           // nextIndex 1, which is clamped back to 0, so prev and next are the
                           // same and next is replaced by the wrapper's unwrapped value.
                           if (node == obj)
                           {
                              Object prev = node;
                              int nextIndex = i > 0 ? i - 1 : i + 1;
                              if (nextIndex == params.size())
                              {
                                 nextIndex--;
                              }
                              Object next = params.get(nextIndex);
                              if (prev == next && prev instanceof ValueWrapper)
                              {
                                 next = ((ValueWrapper) prev).unwrap();
                              }
                              else
                              {
                                 if (prev instanceof ValueWrapper && ((ValueWrapper) prev).unwrap() != null)
                                 {
                                    prev = ((ValueWrapper) prev).unwrap();
                                 }
                                 if (next instanceof ValueWrapper && ((ValueWrapper) next).unwrap() != null)
                                 {
                                    next = ((ValueWrapper) next).unwrap();
                                 }
                              }
                              throw SQLState.SQLException("Across reference: " + prev + " and " + next, 213249);
                           }
                        }
                        // The wrapper is added to the chain only when unwrap() gives a value, so
                        // later lookups can detect a loop back to it.
                        if (node instanceof ValueWrapper && ((ValueWrapper) node).unwrap() != null)
                        {
                           params.add(node);
                        }
                        var.bind(baseState.rowCache[columnNumber]);
                        // The label target is resolved with rowCache as parent, so an aggregate
                        // directly in the select list can be swapped by replaceAggregate.
                        if (!resolveExpression(slots, params, flags, baseState.rowCache[columnNumber], baseState.rowCache, state, quiet))
                        {
                           return false;
                        }
                        if (needDealloc)
                        {
                           params = null;
                        }
                     }
                  }
                  if (var.getBound() == null)
                  {
                     // Still unbound inside a subquery, the name is resolved against the enclosing
                     // state with a throw-away slot list. The enclosing blob at this context's
                     // index is marked streaming, and only the -2147483543 marker is recorded
                     // here.
                     if (hasCursorSource(state))
                     {
                        final CursorContext context = getCursorSource(state);

                        if (!resolveExpression(new IntList(1), null, 0, node, parent, context.context, quiet))
                        {
                           return false;
                        }

                        context.context.blobs[context.maxRows].streaming = true;

                        addIfMissing(slots, -2147483543);
                     }
                     else if ("level".equalsIgnoreCase(var.getName()) && state instanceof BaseCursorState
                             && ((BaseCursorState) state).rowSet != null)
                     {
                        // Under CONNECT BY, 'level' binds to the depth value held by the row set,
                        // created on first use with value 1. expandConnectByTree updates that same
                        // wrapper as it descends.
                        if (((BaseCursorState) state).rowSet.context == null)
                        {
                           ((BaseCursorState) state).rowSet.context = new ValueWrapper("level");
                           ((BaseCursorState) state).rowSet.context.setRaw(IntegerCache.valueOf(1));
                        }
                        var.bind(((BaseCursorState) state).rowSet.context);
                     }
                     else
                     {
                        // With quiet set, a name that nothing resolves ends the walk here instead
                        // of being looked up on the default table.
                        if (quiet)
                        {
                           return false;
                        }

                        // 尚无绑定。
                        if (var.unwrap() != null || state.request.defaultTable == null)
                        {
                           // A name holding '(' after its first character is reported as an
                           // unsupported function (213251), and other names as unknown (213249).
                           // Only a name that wraps nothing, with a default table, reaches the
                           // lookup below.
                           if (var.getName().indexOf('(') > 0)
                           {
                              throw SQLState.SQLException("HXTT driver doesn't support function " + var.getName() + " now.", 213251);
                           }
                           throw SQLState.SQLException("Invalid column or variable: " + var, 213249);
                        }
                        // The default table's ColumnRef is bound and then resolved, which adds the
                        // ColumnRef marker to slots.
                        final ColumnRef c = state.request.lookupColumn(var.getName());

                        var.bind(c);

                        resolveExpression(slots, params, flags, c, var, state, quiet);
                     }
                  }
               }
            }
            else
            {
               // An identifier bound earlier still contributes the slots of what it is bound to.
               if (!resolveExpression(slots, params, flags, var.getBound(), var, state, quiet))
               {
                  return false;
               }
            }
            // With bit 2 set outside aggregates, a column reference is remembered once in rowMap.
            // buildPlan later requires every rowMap entry to equal one of the RowBuffer's
            // rawValues or keys.
            if ((flags & 2) != 0 && (flags & FLAG_BIT_4) == 0)
            {
               if (var.getBound() instanceof ColumnDescriptor)
               {
                  // 记录引用的游标
                  addUniqueObject(var, (BaseCursorState) state);
               }
            }
         }
         else if (node instanceof Operand)
         {
            final Operand operand = (Operand) node;

            if (Operand.isSimpleOperand(operand))
            {
               // A false return from resolveSpecialFunction occurs only when quiet is set and the
               // work area is invalid.
               if (!resolveSpecialFunction(slots, operand, state, quiet))
               {
                  return false;
               }
               if ((flags & 2) != 0 && (flags & FLAG_BIT_4) == 0)
               {
                  // Codes 67 and 107 only carry constant text, so they are not recorded.
                  if (operand.getFunctionCode() != 67 && operand.getFunctionCode() != 107)
                  {
                     // 记录引用的操作数
                     addUniqueObject(operand, (BaseCursorState) state);
                  }
               }
            }
            else
            {
               if (!resolveExpression(slots, params, flags, operand.getArguments(), operand, state, quiet))
               {
                  return false;
               }
            }
         }
         else if (node instanceof Expression)
         {
            final Expression expr = (Expression) node;

            if (!resolveExpression(slots, params, flags, expr.left, expr, state, quiet))
            {
               return false;
            }

            if (!resolveExpression(slots, params, flags, expr.right, expr, state, quiet))
            {
               return false;
            }

            // Once both sides are resolved, a non-empty string compared with a wrapper of type 91,
            // 92 or 93 is replaced by the result of Converter.toTemporal. An empty string is kept
            // as it is.
            if (expr.left instanceof ValueWrapper && expr.right instanceof String)
            {
               // 按左侧值的类型转换右侧的字符串。
               if (((String) expr.right).length() > 0)
               {
                  switch (((ValueWrapper) expr.left).getType())
                  {
                     case 91:
                     case 92:
                     case 93:
                        expr.right = Converter.toTemporal(expr.right, null);
                  }
               }
            }
         }
         else if (node instanceof UnaryExpression)
         {
            final UnaryExpression expr = (UnaryExpression) node;

            if (!resolveExpression(slots, params, flags, expr.operand, expr, state, quiet))
            {
               return false;
            }
         }
         else if (node instanceof NaryExpression)
         {
            final NaryExpression expr = (NaryExpression) node;

            if (!resolveExpression(slots, params, flags, expr.operands, expr, state, quiet))
            {
               return false;
            }
         }
         else if (node instanceof AggregateFunction)
         {
            final AggregateFunction expr = (AggregateFunction) node;

            // An aggregate needs a BaseCursorState, must not sit inside another aggregate, and
            // needs bit 1. Its argument is walked with bit 4 added, so nothing under it is
            // recorded in rowMap.
            if (!(state instanceof BaseCursorState))
            {
               throw SQLState.SQLException("The aggregate function " + node + " can only be used in SELECT statement.", 270336);
            }
            if ((flags & FLAG_BIT_4) != 0) // 嵌套的聚集函数
            {
               throw SQLState.SQLException("The aggregate function " + expr + " is contained in other aggregate function.", 270336);
            }
            if ((flags & 1) == 0) // 当前位置不允许使用聚集函数。
            {
               throw SQLState.SQLException("The aggregate function " + node + " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.", 270336);
            }
            if (!resolveExpression(slots, params, flags | FLAG_BIT_4, expr.getArgument(), expr, state, quiet))
            {
               return false;
            }

            // Function type 3 also records the -2147483543 marker, and every aggregate records its
            // own marker, which collectDependentSlots and buildPlan test for.
            if (expr.getFunctionType() == 3)
            {
               addIfMissing(slots, -2147483543);
            }

            addIfMissing(slots, -2147483548);

            // 登记此聚集函数。
            final BaseCursorState baseState = (BaseCursorState) state;

            // pendingRows lists the statement's distinct aggregates. When indexOf finds an equal
            // one and the parent holds this instance directly, the parent is pointed at the listed
            // one. If the replacement fails, this instance is listed as well.
            if (baseState.pendingRows == null)
            {
               baseState.pendingRows = new ObjectList();
            }

            final int pos = baseState.pendingRows.indexOf(expr);

            if (pos >= 0 && replaceAggregate(parent, expr, (AggregateFunction) baseState.pendingRows.get(pos)))
            {
            }
            else
            {
               baseState.pendingRows.add(expr);
            }
         }
         else if (node instanceof SubqueryResult)
         {
            // A streaming subquery result records the -2147483543 marker; a non-streaming one adds
            // nothing.
            final SubqueryResult result = (SubqueryResult) node;

            if (result.streaming)
            {
               addIfMissing(slots, -2147483543);
            }
         }
         else if (node instanceof ExtendedFunction)
         {
            final ExtendedFunction call = (ExtendedFunction) node;

            if (!resolveExpression(slots, params, flags, call.getArguments(), call, state, quiet))
            {
               return false;
            }
         }
      }
      else if (node instanceof Object[])
      {
         final Object[] array = (Object[]) node;

         for (int i = 0; i < array.length; i++)
         {
            // Array elements are resolved with the caller's parent, so an aggregate inside an
            // operand's argument array is replaced through that operand.
            if (!resolveExpression(slots, params, flags, array[i], parent, state, quiet))
            {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Resolves entry number of an Object[] or ObjectList with order as the flags, and returns its
    * sorted slot array from collectResultSlots. Resolution errors are never suppressed here.
    */
   private static int[] collectDependentSlots(final Object rulesOrRow, final int number,
                                              final CursorStateBase state, int order) throws SQLException
   {
      final Object exp;

      if (rulesOrRow instanceof Object[])
      {
         exp = ((Object[]) rulesOrRow)[number];
      }
      else
      {
         exp = ((ObjectList) rulesOrRow).get(number);
      }

      final IntList list = new IntList(state.fields.length);

      resolveExpression(list, null, order, exp, rulesOrRow, state, false);

      // When aggregates are allowed and the entry contains one, and the container is the select
      // list, the entry is marked in rowLoaded and resolved again with bit 2. Only select
      // expressions holding aggregates thus record their plain columns in rowMap.
      if ((order & 1) != 0 && list.contains(-2147483548))
      {
         final BaseCursorState baseState = (BaseCursorState) state;

         if (baseState.rowCache == rulesOrRow)
         {
            baseState.rowLoaded[number] = true;

            resolveExpression(list, null, order | 2, exp, rulesOrRow, state, false);
         }
      }
      return collectResultSlots(list);
   }

   //整理槽位列表，返回排好序的槽位数组。
   public final static int[] collectResultSlots(final IntList list)
   {
      // The no-work-area marker is removed, then added back only if nothing else remains, so an
      // expression that depends on nothing reports exactly that marker and callers treat it as
      // constant. Example: [marker, 2, 0] becomes [0, 2]. The ColumnRef marker is kept whenever it
      // was present.
      final boolean needRow = list.contains(-2147483546);

      list.removeValue(-2147483545);
      if (list.size() > 1) {
         list.contains(-2147483544);
      }
      boolean needCursor = list.contains(-2147483543);
      if (needCursor)
      {
         list.trim();
      }

      if (needCursor)
      {
         addIfMissing(list, -2147483543);
      }
      if (list.size() == 0)
      {
         addIfMissing(list, -2147483545);
      }
      if (needRow)
      {
         addIfMissing(list, -2147483546);
      }

      final int[] array = list.toArray();

      // Sorting puts the negative markers before the real slots, so callers read the last element
      // as the deepest field.
      BinarySearch.sort(array);

      return array;
   }

   /**
    * The last slot of a slot group, which collectResultSlots sorts and never leaves empty: its
    * highest column slot, or a marker where it names no column.
    */
   private static int lastSlot(final int[] slots)
   {
      return slots[slots.length - 1];
   }

   /**
    * 若数组中所有非负值都相同，则返回该值，否则返回-1。
    */
   public final static int commonSlot(final int[] array)
   {
      // Example: [-5, 2, -1, 2] gives 2, [1, 3] gives -1 and [-5, -1] gives -1. A negative value
      // after the first non-negative one is skipped. An empty array throws on the first access.
      int slot = array[0];

      for (int i = 1; i < array.length; i++)
      {
         if (slot != array[i])
         {
            if (slot < 0)
            {
               slot = array[i];
            }
            else if (array[i] >= 0)
            {
               return -1;
            }
         }
      }
      return slot < 0 ? -1 : slot;
   }

   /**
    * Decides whether a binary condition gets a full plan in buildPredicate. Operators 35, 28 and
    * 30 to 33 always qualify. 38 and 39 qualify when their right-hand array starts with null, and
    * 36 when its third element is null and the array has 7 entries, or 5 with a non-negative
    * fifth. Operators 96 and 93 depend on connection state, and anything else is false.
    */
   private static boolean isEvaluableNode(final Expression expr, final CursorStateBase state) throws SQLException
   {
      if (expr.operator == 35 || expr.operator == 28
         || expr.operator == 30 || expr.operator == 31
         || expr.operator == 32 || expr.operator == 33
         || (expr.operator == 39 && ((Object[]) expr.right)[0] == null)
         || (expr.operator == 38 && ((Object[]) expr.right)[0] == null)
         || (expr.operator == 36 && ((Object[]) expr.right)[2] == null
            && ((((Object[]) expr.right).length == 5 && ((Number) ((Object[]) expr.right)[4]).intValue() >= 0)
               || ((Object[]) expr.right).length == 7)))
      {
         return true;
      }
      // Operator 96 is refused outright when connState.isolation is 8.
      if (expr.operator == 96 && state.request.connection.connState.isolation == 8)
      {
         return false;
      }
      // 事务隔离级别为 NONE(0) 或 READ_UNCOMMITTED(1) 时才可能返回true。
      if ((expr.operator != 96 && expr.operator != 93)
         || (state.request.connection.getTransactionIsolation() != 0
            && state.request.connection.getTransactionIsolation() != 1)
         || (expr.operator != 96 && !state.request.connection.connState.autoCommit && state.request.connection.connState.isolation == 2))
      {
         // Besides the isolation test, operator 93 also fails when autocommit is off and
         // connState.isolation is 2.
         return false;
      }
      return true;
   }

	/**
	 * Or-ed into the flags by classifyPredicates whenever there is more than one field.
	 */
	private static final int FLAG_FOR = 1;
	
	
	/**
	 * Reorders state1.fields for the condition plans and remaps every plan's slot arrays and the
	 * name cache to match. Each field starts with a score that assignGroupIndexes and
	 * applyOrderCost then lower or raise; fields are finally placed in ascending score order.
	 * Equality conditions that chain through a common expression text are grouped first and may be
	 * rewritten to compare against one shared expression.
	 */
	private static void reorderGroups(CursorStateBase state1, ObjectList conditions, ObjectList plans, int flags) throws SQLException
	{
		// Nothing is reordered with one field or when the state is not a BaseCursorState.
		if(state1.fields.length<=1 || !(state1 instanceof BaseCursorState)) return;

		ByteSource[] origin = state1.fields;
		int[] groupForIndex = new int[origin.length];
		for(int i=0; i<groupForIndex.length; ++i)
		{
			// Example: field 2, a result set of 25000 rows, scores 600000000 + 2 + 25 = 600000027,
			// while a join in slot 1 scores 600000001 - 80000 = 599920001.
			groupForIndex[i] = 600000000 + i;
			if(origin[i] instanceof JoinCursor)groupForIndex[i] -= 80000;
			else if(origin[i] instanceof AbstractResultSet)
			{
				groupForIndex[i] += ((AbstractResultSet)origin[i]).getRowCount(false)/1000;
			}
		}

		boolean reorder = false;
		
// phase 1: group relative fields.		
		IndexResolver merged = null;
		// Phase 1 gathers the two-source equality conditions (operator 35, one slot per side) into
		// classes keyed by the SQL text of each side, so that 'a.x = b.y' and 'b.y = c.z' end up
		// in one list of plan positions.
		for(int i=0; i<plans.size(); ++i)
		{
			PredicatePlan plan = (PredicatePlan)plans.get(i);
			if(plan.slotGroups==null) continue;
			// a leading marker slot is skipped
			int start = plan.slots[0] == -2147483546 ? 1 : 0;
			// A plan whose first real slot is a marker is skipped, and so is a single-source plan.
			if(plan.slots[start]<0)continue;
			if(start==plan.slots.length-1) continue;
			// Any plan spanning several sources sets reorder, even one that is not merged below,
			// which enables the group arrays later.
			reorder = true;
			if(plan.slots.length - start!=2
				|| plan.values.length!=2
				|| plan.slotGroups[0].length!=1
				|| plan.slotGroups[1].length!=1
				|| !(conditions.get(i) instanceof com.valsalia.expr.Expression)
				|| ((com.valsalia.expr.Expression)conditions.get(i)).operator!=35)continue;

			if(merged==null)merged = new IndexResolver(10, true);
			
			IntList then = (IntList)merged.get(plan.texts[0]);
			IntList that = (IntList)merged.get(plan.texts[1]);
			IntList joined;
			// Union of the two classes. If both texts are new, one list is created under both. If
			// only one is known, the other text joins it. If both are known and differ, the first
			// class is folded into the second and every key that pointed to it is redirected.
			if(then==that)
			{
				joined = then;
				if(then==null)
				{
					joined = new IntList();
					merged.put(plan.texts[0], joined);
					merged.put(plan.texts[1], joined);
				}
			}
			else if(that==null)
			{
				joined = then;
				merged.put(plan.texts[1], joined);
			}
			else
			{
				joined = that;
				merged.put(plan.texts[0], joined);
				if(then!=null)
				{
					joined.addAll(then);
					Object[] keys1 = merged.keys();
					for(int iii=0; iii<keys1.length; ++iii)
					{
						if(merged.get(keys1[iii])==then)merged.put(keys1[iii], joined);
					}
				}
			}
			joined.add(i);
		}
		// Second pass over single-source equalities where exactly one side depends on a source,
		// such as 'a.x = 5'. If that side's text heads a class, every condition in the class is
		// rewritten in turn to use the other side, and each rewritten condition's plan is rebuilt.
		if(merged!=null)
		{
			for(int i=0; i<plans.size(); ++i)
			{
				PredicatePlan plan = (PredicatePlan)plans.get(i);
				if(plan.slotGroups==null) continue;
				int start = plan.slots[0] == -2147483546 ? 1 : 0;
				if(plan.slots[start]<0)continue;
				if(start!=plan.slots.length-1) continue;
				if(plan.values.length!=2
					|| plan.slotGroups[0].length!=1
					|| plan.slotGroups[1].length!=1
					|| ((plan.slotGroups[0][0]<0 || plan.slotGroups[1][0]>=0)
							&& (plan.slotGroups[0][0]>=0 || plan.slotGroups[1][0]<0))
					|| !(conditions.get(i) instanceof com.valsalia.expr.Expression)
					|| ((com.valsalia.expr.Expression)conditions.get(i)).operator!=35)continue;
				// A Condition whose right side is a parameter is left alone.
				if(conditions.get(i) instanceof Condition
					&& ((Condition)conditions.get(i)).right instanceof com.valsalia.expr.ParameterExpression)continue;

				Object field = null;
				IntList posList = null;
				IndexResolver newVars = new IndexResolver(10, true);
				
				if(plan.slotGroups[0][0]>=0)
				{
					posList = (IntList)merged.remove(plan.texts[0]);
					if(posList!=null)
					{
						com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(i);
						field = expr.right;
						newVars.put(plan.texts[0], expr);
					}
				}
				else
				{
					posList = (IntList)merged.remove(plan.texts[1]);
					if(posList!=null)
					{
						com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(i);
						field = expr.left;
						newVars.put(plan.texts[1], expr);
					}
				}
				
				if(posList==null)continue;
				// Example: with 'a.x = 5' and the class {a.x = b.y, b.y = c.z}, the first match
				// turns a.x = b.y into 5 = b.y and adds 'b.y' to newVars; the rescan then turns
				// b.y = c.z into 5 = c.z. Texts come from the plans as built before the rewrite.
				for(int iii=0; iii<posList.size(); ++iii)
				{
					int pos = posList.get(iii);
					com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(pos);
					PredicatePlan plan2 = (PredicatePlan)plans.get(pos);
					Object slots1;
					if(newVars.get(plan2.texts[0])!=null)
					{
						slots1 = plan2.texts[1];
						newVars.put(slots1, expr);
						expr.left = field;
					}
					else if(newVars.get(plan2.texts[1])!=null)
					{
						slots1 = plan2.texts[0];
						newVars.put(slots1, expr);
						expr.right = field;
					}
					else continue;
					plans.set(pos, buildPredicate(state1, conditions.get(pos), collectDependentSlots(conditions, pos, state1, 0), flags));
					posList.removeAt(iii);
					// rescan from the beginning, as new texts have been bound
					iii = -1;
				}
				// An emptied class is removed from merged so that it takes no part in the grouping
				// below.
				if(posList.size()==0)
				{
					Object[] keys1 = merged.keys();
					for(int ii=0; ii<keys1.length; ++ii)
					{
						if(merged.get(keys1[ii])==posList)merged.remove(keys1[ii]);
					}
				}
			}
		}

		// visited1 persists across all plans and is passed as assignGroupIndexes' visited2.
		// groups[f] lists the fields that share a multi-source condition with f and is read by
		// applyOrderCost.
		boolean[] visited1 = new boolean[origin.length];
		IntList requiredPosSet = reorder ? new IntList() : null;
		IntList[] groups = reorder ? new IntList[origin.length] : null;
		ObjectList valueComps = merged==null ? null : new ObjectList();
		IntList[] groupIndex1 = null;
		// Each class is scored with its own visited set, and all fields its plans touch form one
		// group, recorded in groups for every member field.
		if(merged!=null)
		{
			if(merged.size()>0)
			{
				Object[] keys1 = merged.keys();
				for(int i=0; i<keys1.length; ++i)
				{
					IntList compos = (IntList)merged.get(keys1[i]);
					if(valueComps.indexOf(compos)>=0) continue;
					valueComps.add(compos);
				}
			}
			groupIndex1 = new IntList[valueComps.size()];
			for(int i=0; i<groupIndex1.length; ++i)
			{
				groupIndex1[i] = new IntList();
				IntList compos = (IntList)valueComps.get(i);
				boolean[] visited3 = new boolean[origin.length];
				for(int j=0; j<compos.size(); ++j)
				{
					int iplan = compos.get(j);
					assignGroupIndexes(groupForIndex, visited1, visited3, groups, conditions, plans, iplan);
					requiredPosSet.add(iplan);
					
					PredicatePlan plan = (PredicatePlan)plans.get(iplan);
					for(int k=0; k<plan.slots.length; ++k)
					{
						if(plan.slots[k]>=0 && groupIndex1[i].indexOf(plan.slots[k])<0)
							groupIndex1[i].add(plan.slots[k]);
					}
				}
				
				for(int j=0; j<groupIndex1[i].size(); ++j)
				{
					int slot1 = groupIndex1[i].get(j);
					if(groups[slot1]==null)
						groups[slot1] = new IntList();
					groups[slot1].addAll(groupIndex1[i]);
				}
			}
		}
		
		// Plans not already scored as part of a class are scored now, without a class set, which
		// also records their multi-source groups.
		for(int i=0; i<plans.size(); ++i)
		{
			if(requiredPosSet==null || requiredPosSet.indexOf(i)<0)
				assignGroupIndexes(groupForIndex, visited1, null, groups, conditions, plans, i);
		}
		if(groups!=null)
		{
			// applyOrderCost runs once for each position but the last, each time re-sorting and
			// favouring the partners of the field at that position.
			for(int i=0; i<state1.fields.length-1; ++i)
			{
				applyOrderCost(i, groupForIndex, groups);
			}
		}
		// Fields are bucketed by score. When every score differs, the score array itself is
		// sorted; otherwise order() supplies the distinct scores. reverseIndex[f] becomes the new
		// position of field f.
		IntGrouping ar2 = new IntGrouping(origin.length);
		for(int i=0; i<groupForIndex.length; ++i)
		{
			ar2.add(groupForIndex[i], i);
		}
		int[] newIndex = ar2.count()==groupForIndex.length ? groupForIndex : ar2.order();
		BinarySearch.sort(newIndex);
		int[] reverseIndex = new int[origin.length];
		boolean moved = false;
		// Example: scores [600000000, 599920001, 600000027] give the order 1, 0, 2, so
		// reverseIndex is [1, 0, 2], and moved is set at the first position.
		for(int i=0, k=0; i<newIndex.length; ++i)
		{
			int[] sameGroupFields = ar2.group(newIndex[i]);
			for(int j=0; j<sameGroupFields.length; ++j)
			{
				if(sameGroupFields[j]!=k) moved = true;
					
				reverseIndex[sameGroupFields[j]] = k++;
			}
		}

		BaseCursorState baseCursor = (BaseCursorState)state1;
		
		if(moved)
		{
			// After a move, the member that now comes first anchors each class. Conditions
			// touching it leave the class and the expression on its side is kept. The remaining
			// conditions are rewritten one at a time to compare their still-linked field with that
			// expression, and their plans are rebuilt.
			if(valueComps!=null)
			{
				for(int m=0; m<groupIndex1.length; ++m)
				{
					int newSlot = -1;
					for(int i=0; i<groupIndex1[m].size(); ++i)
					{
						if(newSlot<0 || reverseIndex[newSlot]>reverseIndex[groupIndex1[m].get(i)])
							newSlot = groupIndex1[m].get(i);
					}
					
					IntList posSet = (IntList)valueComps.get(m);
					Object abandoned = null;
					for(int i=0; i<posSet.size(); ++i)
					{
						int planPos = posSet.get(i);
						PredicatePlan plan = (PredicatePlan)plans.get(planPos);
						if(BinarySearch.search(plan.slots, newSlot) >= 0) 
						{
							com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(planPos);
							if(plan.slotGroups[0][0] == newSlot) abandoned = expr.left;
							else abandoned = expr.right;
								
							for(int j=0; j<plan.slots.length; ++j)
							{
								if(plan.slots[j]>=0) groupIndex1[m].removeValue(plan.slots[j]);
							}
							posSet.removeAt(i--);
						}						
					}
					
					if(abandoned!=null)
					{
						for(int i=0; i<posSet.size(); ++i)
						{
							int planPos = posSet.get(i);
							PredicatePlan plan = (PredicatePlan)plans.get(planPos);
							com.valsalia.expr.Expression expr = (com.valsalia.expr.Expression)conditions.get(planPos);
							if(groupIndex1[m].contains(plan.slotGroups[0][0]) 
								&& groupIndex1[m].contains(plan.slotGroups[1][0])) continue;
							if(groupIndex1[m].contains(plan.slotGroups[1][0])) 
							{
								expr.left = abandoned;
								groupIndex1[m].removeValue(plan.slotGroups[1][0]);
							}
							else 
							{
								expr.right = abandoned;
								groupIndex1[m].removeValue(plan.slotGroups[0][0]);
							}
							
							plans.set(planPos, buildPredicate(state1, conditions.get(planPos), collectDependentSlots(conditions, planPos, state1, 0), flags));
							posSet.removeAt(i);
							i = -1;
						}						
					}				
				}
				
			}


			// Slot arrays are remapped to the new positions and re-sorted, the name cache is
			// reordered the same way, and the fields array is permuted in place so every holder of
			// that array sees the new order.
			for(int i=0; i<plans.size(); ++i)
			{
				PredicatePlan plan = (PredicatePlan)plans.get(i);
				BinarySearch.remap(plan.slots, 0, plan.slots.length, reverseIndex);
				BinarySearch.sort(plan.slots);
				BinarySearch.remap(plan.slotGroups, reverseIndex);
				BinarySearch.sort(plan.slotGroups);
			}
			baseCursor.cache.reorder(reverseIndex);
				
			ByteSource[] newOrder = new ByteSource[origin.length];
			for(int i=0; i<origin.length; ++i)
			{
				newOrder[reverseIndex[i]] = baseCursor.fields[i];
			}
			for(int i=0; i<origin.length; ++i)
			{
				baseCursor.fields[i] = newOrder[i];
			}
		}
	}
	
	/**
	 * Adjusts field scores for one plan. A plan without slotGroups, or whose first real slot is
	 * negative, is ignored. Single-source plans lower their field's score; multi-source plans
	 * record groups and lower the first field of each side that has a positive count.
	 */
	private static void assignGroupIndexes(int[] groupForIndex, boolean[] visited2, boolean[] visited1, IntList[] groups, ObjectList pconds, ObjectList plans, int nplan)
	{
		PredicatePlan plan = (PredicatePlan)plans.get(nplan);
		if(plan.slotGroups == null)return;
		
		int plan1I = plan.slots[0] == -2147483546 ? 1 : 0;
		if(plan.slots[plan1I]<0)
			return;

		// Single-source plan: when both sides use the same field, the score only drops by 100.
		if(plan1I==plan.slots.length-1)
		{
			if(plan.slotGroups.length == 2)
			{ 
				int copiedSlot = plan.slots[plan1I];
				if(BinarySearch.search(plan.slotGroups[0], copiedSlot)>=0 && BinarySearch.search(plan.slotGroups[1], copiedSlot)>=0)
				{
					groupForIndex[copiedSlot] -= 100;
					return;
				}
			}
			
			int i = plan.slots[plan1I];
			// Otherwise the field drops by 200, and then by an amount for the first side with a
			// positive count: 10000 for operators 28 and 35 (or a non-expression), 9000 for 36,
			// 8000 for 38 and 5000 otherwise, plus 4000, 3000 or 2000 for counts 2, 3 or 4.
			groupForIndex[i] -= 200;
			
			for(int j=0; j<plan.texts.length; ++j)
			{
				if(plan.counts[j]<=0) continue;
				int index = 10000;
				if(pconds.get(nplan) instanceof com.valsalia.expr.Expression)
				{
					com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)pconds.get(nplan);
					switch(expr1.operator)
					{
					case 28:
					case 35:
						break;
					case 36:
						index = 9000;break;
					case 38:
						index = 8000;break;
					default:
						index = 5000;
					}
				}
				switch(plan.counts[j])
				{
				case 2:index += 4000;break;
				case 3:index += 3000;break;
				case 4:index += 2000;break;
				}
				groupForIndex[i] -= index;
				// The first time a field is scored it is raised by 200000000. Example: an equality
				// with count 2 on field 3 gives 600000003 - 200 - 14000 + 200000000 = 799985803.
				if(!visited2[i])
				{
					groupForIndex[i] += 200000000;
					visited2[i] = true;
				}
				return;
			}
			return;
		}
		
		for(int i=plan1I; i<plan.slots.length; ++i)
		{
			int i2 = plan.slots[i];
			
			// Outside a class, every field of the plan gets all the plan's fields appended to its
			// group list, duplicates included.
			if(visited1==null)
			{
				groups[i2] = groups[i2]==null ? new IntList() : groups[i2];
				groups[i2].addRange(0, plan.slots, plan1I, plan.slots.length-plan1I);
			}
		}
		
		// Each side with a positive count lowers its first field by 50, only once per class when a
		// class set is given, and raises that field by 200000000 the first time any plan touches
		// it. A leading ColumnRef marker is skipped.
		for(int i=0; i<plan.counts.length; ++i)
		{
			int index = 0;
			int gi = plan.slotGroups[i][index] == -2147483546 ? 1 : 0;
			if(plan.counts[i]>0)
			{
				int j = plan.slotGroups[i][gi];
				if(visited1==null || !visited1[j])
				{
					groupForIndex[j] -= 50;
					if(visited1!=null) visited1[j] = true;
				}
				if(!visited2[j])
				{
					groupForIndex[j] += 200000000;
					visited2[j] = true;
				}
			}
		}
	}
	
	/**
	 * Sorts the fields by current score and lowers every field up to position changedOrder by 300.
	 * The field at changedOrder also lowers each of its group partners by 30, which moves them
	 * earlier in the next sort.
	 */
	private static final void applyOrderCost(int changedOrder, int[] groupForIndex, IntList[] groups)
	{
		IntGrouping ar2 = new IntGrouping(groupForIndex.length);
		for(int i=0; i<groupForIndex.length; ++i)
		{
			ar2.add(groupForIndex[i], i);
		}
		int[] newIndex = ar2.order();
		BinarySearch.sort(newIndex);
		for(int i=0, k=0; i<newIndex.length; ++i)
		{
			int[] sameGroupFields = ar2.group(newIndex[i]);
			for(int j=0; j<sameGroupFields.length; ++j, ++k)
			{
				groupForIndex[sameGroupFields[j]] -= 300;
				if(k==changedOrder)
				{
					IntList subgroup = groups[sameGroupFields[j]];
					if(subgroup!=null)
					{
						for(int iii=0; iii<subgroup.size(); ++iii)
						{
							if(sameGroupFields[j]!=subgroup.get(iii))
								groupForIndex[subgroup.get(iii)] -= 30;
						}
					}
					return;
				}
			}
		}
	}

	
	/**
	 * Builds the PredicatePlan for one condition whose sorted slots are s. A binary expression
	 * that isEvaluableNode rejects gets a plan with slots only, and its null slotGroups makes
	 * later code skip it. Otherwise each side, or the whole non-expression condition treated as an
	 * equality with operator 35, gets its own slot list.
	 */
	private static PredicatePlan buildPredicate(CursorStateBase state1, Object pcond, int[] s, int flags) throws SQLException
	{
		PredicatePlan plan = new PredicatePlan();
		
		int operator;
		plan.slots = s;
		boolean evalFor = false;
		if(pcond instanceof com.valsalia.expr.Expression)
		{
			com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)pcond;
			if(!isEvaluableNode(expr1, state1))
			{
				return plan;
			}
			plan.values = new Object[]{expr1.left, expr1.right};
			operator = expr1.operator;
			// evalFor records whether the condition's slots start with the ColumnRef marker.
			evalFor = plan.slots[0] == -2147483546;
		}
		else
		{
			plan.values = new Object[]{pcond};
			operator = 35;
		}

		plan.slotGroups = new int[plan.values.length][];
		plan.texts = new String[plan.values.length];
		plan.counts = new int[plan.values.length];
		
		for(int i=0; i<plan.values.length; ++i)
		{
			// Each side is resolved again on its own through the two-element values array.
			plan.slotGroups[i] = collectDependentSlots(plan.values, i, state1, 0);
		}
		
		// When both sides end on the same slot, texts stay null and counts stay zero.
		if(plan.slotGroups.length!=2 
			|| plan.slotGroups[0][plan.slotGroups[0].length-1] != plan.slotGroups[1][plan.slotGroups[1].length-1])
		{
			for(int i=0; i<plan.values.length; ++i)
			{
				int col = lastSlot(plan.slotGroups[i]);
				// Sides that end on a marker, constants included, get no text and no count.
				if(col<0 || col>=state1.fields.length) continue;
				String alias_ = state1.fields[col].getAlias();
				
				// the text is built without the field's alias
				if(alias_!=null) state1.fields[col].setAlias(null);
				plan.texts[i] = ExpressionUtil.appendSql(new StringBuffer(), plan.values[i]).toString();
				if(alias_!=null) state1.fields[col].setAlias(alias_);

				ExecutionContext engine = state1.request.connection.getSettings();
				// The value array is passed only when flags are non-zero, the condition has the
				// ColumnRef marker, or the engine limit exceeds 60000; otherwise indexStatus
				// receives null.
				plan.counts[i] = state1.fields[col].indexStatus(operator, 
					plan.texts[i], flags==0 && !evalFor && engine.limit <= 60000 ? (Object[])null : new Object[]{plan.values[i], engine});		
			}
		}
		return plan;
	}
	
	/**
	 * Plans every condition, lets each source apply its cost, optionally reorders the sources,
	 * then files each condition index into plus[min][max] or minus[min][max]. max is the last
	 * source the condition needs, and min is one past the source before it, or 0. Constants go to
	 * constantIndexes. Returns whether any condition carried the ColumnRef marker.
	 */
	private static boolean classifyPredicates(CursorStateBase state1, ObjectList conditions, IntList constantIndexes, IntList[][] plus, IntList[][] minus, boolean extraFilters, int flags) throws SQLException
	{
		if(state1.fields.length>1)
			flags |= FLAG_FOR;
		boolean hasFilter = false;

		ObjectList plans = new ObjectList(conditions.size());
		for(int i=0; i<conditions.size(); ++i)
		{
			// Plans are built before any reorder; reorderGroups remaps their slots if it moves
			// fields.
			plans.add(buildPredicate(state1, conditions.get(i), collectDependentSlots(conditions, i, state1, 0), flags));
		}
		
		for(int i=0; i<state1.fields.length; ++i)
		{
			state1.fields[i].applyCost(i, conditions, plans, flags, state1.request.connection.getSettings().emptyMode);
		}
		
		if(extraFilters) reorderGroups(state1, conditions, plans, flags);
		
		for(int i=0; i<state1.fields.length; ++i)
		{
			// Both tables are square, [min][max] over every field pair.
			plus[i] = IntList.createMany(state1.fields.length, plans.size());
			minus[i] = IntList.createMany(state1.fields.length, plans.size());
		}
		for(int i=0; i<plans.size(); ++i)
		{
			boolean outer = false;
			
			PredicatePlan plan = (PredicatePlan)plans.get(i);
			int start = 0;
			if(plan.slots[0] == -2147483546)
			{
				hasFilter = true;
				start = 1;
			}
			// The marker slots are rewritten as in buildSelectColumns: -2147483544 maps to slot 0,
			// and -2147483543 maps to the last field, or to the last two fields when there are
			// several.
			if(plan.slots[start] == -2147483544)
			{
				plan.slots[start] = 0;
			}
			else if(plan.slots[start] == -2147483543)
			{
				if(state1.fields.length == 1)
					plan.slots[start] = state1.fields.length-1;
				else
					plan.slots = new int[]{state1.fields.length-2, state1.fields.length-1};
			}
			
			if(plan.slots[start]==-2147483545)
			{
				constantIndexes.add(i);
				continue;
			}
			// Example: slots [0, 2] file under [1][2], and slots [3] under [0][3].
			int maxGroup = plan.slots[plan.slots.length-1];
			int minGroup = 0;
			if(plan.slots.length-1>start)
			{
				minGroup = plan.slots[plan.slots.length-2]+1;
			}

			if(plan.slotGroups!=null)
			{
				if(plan.counts.length==1)
				{
					// A one-value plan with a positive count is filed as a column condition,
					// wrapped as 'value = TRUE' unless it already is a Condition.
					if(plan.counts[0]>0)
					{
						outer = true;
						if(plan.values[0] instanceof Condition)
						{
							conditions.set(i, plan.values[0]);
						}
						else
							conditions.set(i, new Condition(0, 35, plan.values[0], Boolean.TRUE, plan.texts[0], flags));
					}
				}
				else
				{
					com.valsalia.expr.Expression expr1 = (com.valsalia.expr.Expression)conditions.get(i);
					// For a two-sided comparison, the side that ends at max with a positive count
					// becomes the Condition's column side. When that is the right side, the
					// expression is inverted first and the right side's text is used.
					if(plan.slotGroups[0][plan.slotGroups[0].length-1] != plan.slotGroups[1][plan.slotGroups[1].length-1])
					{
						if(plan.counts[0]>0 && plan.slotGroups[0][plan.slotGroups[0].length-1] ==maxGroup)
						{
							outer = true;
							if(expr1 instanceof Condition)
							{
								conditions.set(i, expr1);
							}
							else
								conditions.set(i, new Condition(0, expr1.operator, expr1.left, expr1.right, plan.texts[0], flags));
						}
						else if(plan.counts[1]>0 && plan.slotGroups[1][plan.slotGroups[1].length-1] ==maxGroup)
						{
							outer = true;
							expr1.invert();
							conditions.set(i, new Condition(0, expr1.operator, expr1.left, expr1.right, plan.texts[1], flags));
						}
					}
				}
			}
			(outer ? minus: plus)[minGroup][maxGroup].add(i);
		}
		return hasFilter;
	}
	
	/**
	 * Turns a condition list into a ValueChecker whose keyIndexes and columnIndexes are the plus
	 * and minus tables of classifyPredicates. A null or empty list gives an empty checker, and a
	 * single Boolean gives a checker that is closed when the constant is false. indexOnly is the
	 * switch that lets classifyPredicates reorder the sources.
	 */
	protected static ValueChecker buildPlan(ObjectList conditions, CursorStateBase state1, boolean indexOnly, int flags) throws SQLException
	{
		int relatedGroups = state1.fields.length;

		ValueChecker result = new ValueChecker();
		result.keyIndexes = new int[relatedGroups][relatedGroups][];
		result.columnIndexes = new int[relatedGroups][relatedGroups][];
		
		if(conditions==null || conditions.size()==0) return result;
		if(conditions.size()==1 && (conditions.get(0) instanceof Boolean))
		{
			boolean constant = (Boolean)conditions.get(0);
			result.closed = !constant;
		}
		else
		{
			IntList constantIndexes = new IntList(conditions.size());
			IntList[][] plus = new IntList[relatedGroups][];
			IntList[][] minus = new IntList[relatedGroups][];
			result.nullable = classifyPredicates(state1, conditions, constantIndexes, plus, minus, indexOnly, flags);
			
			// Cross-source conditions filed from source 0 that isEvaluableNode rejects are moved
			// from [0][i] to the diagonal cell [i][i].
			for(int i=1; i<relatedGroups; ++i)// start from the second field
			{
				if(plus[0][i]==null) continue;
				IntList posList = plus[0][i];
				for(int j=posList.size()-1; j>=0; --j)
				{
					int poss = posList.get(j);
					Object pcond = conditions.get(poss);
					if(!(pcond instanceof com.valsalia.expr.Expression) || !isEvaluableNode((com.valsalia.expr.Expression)pcond, state1))
					{
						posList.removeAt(j);
						if(plus[i][i]==null) plus[i][i] = new IntList(5);
						plus[i][i].add(poss);
					}
				}
			}
			
			// values keeps every condition, rewritten ones included, in its original position, so
			// the index arrays point into it.
			result.values = conditions.toArray();
			if(constantIndexes.size()>0)	result.indexes = constantIndexes.toArray();
			for(int i=0; i<relatedGroups; ++i)
			{
				result.keyIndexes[i] = IntList.toIntArrays(plus[i]);
				result.columnIndexes[i] = IntList.toIntArrays(minus[i]);
			}
		}

		return result;
	}
	
	/**
	 * For each table from position startIndex on in groupOrder, fills the layers after the
	 * previous table's index up to the table at startIndex. Example: at startIndex 0 with
	 * groupOrder [1, 0], layers 0 and 1 are filled for both tables.
	 */
	private static void applyRange(ScrollableCursor[][] out, int startIndex, ValueChecker plan, ByteSource[] cursors, int[] groupOrder, int emptyMode, ExecutionContext engine) throws SQLException
	{
		int prevColumn = startIndex<=0 ? -1 : groupOrder[startIndex-1];
		int nextColumn = groupOrder[startIndex];
		int i;
		for(i=startIndex; i<groupOrder.length; ++i)
		{
			fillColumnRange(out, groupOrder[i], plan, cursors, prevColumn, nextColumn, emptyMode, engine);
		}
	}


    static private void fillColumnRange(final ScrollableCursor[][] ret, final int index, final ValueChecker matche, final ByteSource[] rsorig,
            final int from, final int to, final int limit, final ExecutionContext context) throws SQLException {
        // An empty range, where to is not above from, fills nothing.
        for (int i = from + 1; i <= to; i++) {
            fillCell(ret[index], i, index, rsorig[index], matche, limit, context);
        }
    }
    

    // Fills the cursors of every layer from index on; stops early once a layer has no rows
    static protected void fillRows(final ScrollableCursor[][] ret, final int index, final ValueChecker matche, final ByteSource[] rsorig,
            final int type, final int limit, final ExecutionContext context) throws SQLException {
        // Each table from index on gets its cell at layer index.
        for (int i = index; i < rsorig.length; i++) {
            fillCell(ret[i], index, i, rsorig[i], matche, limit, context);
            // For type 46, an empty cell at a later table also empties the cell of table index.
            // Types 46 and 51 stop at the first empty cell; other types fill every remaining
            // table.
            if (ret[i][index] != null && ret[i][index].getRowCount() == 0) {
                if (i != index && type == 46) {
                    ret[index][index] = new IntListVector(new IntList(0), false, 0);
                }
                if (type == 46 || type == 51)
                {
                    return;
                }
            }
        }
    }
    
/**
 * Builds the row cursor of table src at one layer. It starts from the previous layer's cursor, or
 * from none at layer 0. It intersects in the ranges of the conditions in
 * columnIndexes[layer][valueIdx], then, when key conditions are filed for that cell, keeps only
 * the rows that pass validateAt. Example: limit 50 gives 500000 rows at most, and 214747 * 10000
 * still fits in an int.
 */
private static void fillCell(final ScrollableCursor[] target, final int layer,
            final int valueIdx, final ByteSource src, final ValueChecker matche,
                final int limit, final ExecutionContext context) throws SQLException {
        // small limits are scaled up
        final int saveLimit = limit < 214748 ? limit * 10000 : limit;
        if (layer > 0) {
            target[layer] = target[layer - 1];
        } else {
            target[layer] = null;
        }
        int[] cols = matche.columnIndexes[layer][valueIdx];
        if (cols != null) {
            // Several range conditions on a result set with no inherited cursor are resolved in
            // one call. Otherwise each condition's value set is intersected with joinDataSets,
            // stopping once the running cursor is empty.
            if (cols.length > 1 && target[layer] == null && src instanceof AbstractResultSet) {
                target[layer] = ((AbstractResultSet) src).getValueSetFromArrays(matche.values, cols, context.mode);
            } else {
                for (int i = 0; i < cols.length && (target[layer] == null || target[layer].getRowCount() != 0); i++) {
                    final ScrollableCursor last = target[layer];
                    target[layer] = src.getValueSet(
                            (Condition) matche.values[cols[i]], context.mode);
                    if (last != null) {
                        target[layer] = joinDataSets(last, target[layer]);
                    }
                }
            }
        }

        // key conditions are checked row by row
        if (matche.keyIndexes[layer][valueIdx] != null &&
                (layer != valueIdx || layer < matche.keyIndexes.length - 1))
        {
            // The last table at its own layer is skipped here, because canStepRow checks its key
            // conditions row by row.
            final ScrollableCursor more = target[layer];
            // Rows are collected into an int list for storage type 4 and into a byte list
            // otherwise. releaseCursor rewinds the source, or the inherited cursor, before the
            // scan.
            target[layer] = src.getStorageType() == 4
                    ? (ScrollableCursor) new IntListVector(new IntList(1000), false, 0)
                    : (ScrollableCursor) new LobImpl(new com.valsalia.collection.ByteArrayList(1000), false, 0);
            releaseCursor(src, more);
            while (seekRow(src, more, 1) &&
                    target[layer].getRowCount() < saveLimit) {
                // Deleted rows are kept only when context.strict is set.
                if (context.strict || !src.isDeleted()) {
                    if (matche.validateAt(layer, valueIdx, context.mode, context.encoding)) {
                        target[layer].appendFrom(src);
                    }
                }
            }
        }
    }    
    /**
     * Returns the cursor over table 0's rows picked by its range conditions, or null when there
     * are none, and callers then scan the whole table.
     */
    static private ScrollableCursor resolveKeyRange(final AbstractResultSet reader, final ValueChecker matche, final int mode)
          throws SQLException {
        final int[] range = matche.columnIndexes[0][0];
        if (range != null) {
            if (range.length == 1) {
                return reader.getValueSet((Condition) matche.values[range[0]], mode);
            } else if (range.length > 1) {
                return reader.getValueSetFromArrays(matche.values, range, mode);
            }
        }
        return null;
    }

    /**
     * Accepts the current row when it is not deleted, or strict is set. Only for the last table at
     * its own layer must the row also pass the key conditions filed for that cell, because
     * fillCell applied them for every other cell.
     */
    static private boolean canStepRow(final int valueIdx, final int layer, final ByteSource[] seeker,
            final ValueChecker checker, final ScrollableCursor range, final boolean strict,
            final ExecutionContext context) throws SQLException {
        return (strict || !seeker[layer].isDeleted()) &&
                ((valueIdx != layer || layer < seeker.length - 1) ||
                        checker.validateAt(
                                valueIdx, layer, context.mode,
                                context.encoding));

    }

    // ----------------------------------------------------------------------
    // SELECT/GROUP/ORDER
    // ----------------------------------------------------------------------
    static private Object[] expandSelectItems(final ResultQueue items, final BaseCursorState state) throws SQLException {
        // Expands '*' items, which are String[], into column descriptors and copies other items as
        // they are. The capacity allows for that expansion.
        final ObjectList all = new ObjectList(items.size() * 3);
        for (int i = 0; i < items.size(); i++) {
            final Object item = items.get(i);
            if (item instanceof String[]) {
                // one name expands that table's columns, otherwise all tables' columns
                if (((String[]) item).length == 1) {
                    // A one-element array names a table; any other length takes every column of
                    // every field in slot order.
                    final String tableName = (((String[]) item)[0]);
                    final int pos = state.cache.indexOf(tableName);
                    if (pos < 0) {
                        throw SQLState.SQLException(
                                "Can't call the table " + tableName +
                                " before it is declared.", 212992);
                    }
                    final ByteSource src = state.fields[pos];
                    // A non-lateral join holds its inner tables' columns, so only those whose
                    // table name or alias matches the named table are taken.
                    if (src instanceof JoinCursor && ! ((JoinCursor)src).lateral) {
                        for(int k=0; k<src.getColumnCount(); k++) {
                            final ColumnDescriptor desc = src.getColumn(k);
                            final TableName realMeta = desc.getTable();
                            if(realMeta!=null && 
                                    (tableName.equalsIgnoreCase(realMeta.getName()) ||
                                            tableName.equalsIgnoreCase(realMeta.getAlias()))) {
                                all.add(desc);
                            }
                        }
                    }
                    else {                         
                        for (int k = 0; k < src.getColumnCount(); k++) {
                            all.add(src.getColumn(k));
                        }
                    }
                } else {
                    for (int j = 0; j < state.fields.length; j++) {
                        for (int k = 0; k < state.fields[j].getColumnCount(); k++) {
                            all.add(state.fields[j].getColumn(k));
                        }
                    }
                }
            } else {
                if (item instanceof ValueWrapper) {
                    final ValueWrapper vw = (ValueWrapper) item; 
                    // A label is mapped to the item's position in the expanded list, which
                    // resolveExpression later uses to bind label references.
                    if (vw.getLabel() != null) {
                        // Labels map to the item's position in the expanded list.
                        state.resultSet.put(vw.getLabel(), all.size());
                    }
                }
                all.add(item);
            }
        }
        return all.toArray();
    }

    /**
     * Returns the first of the first count groups that holds any of idx[start..end), or null.
     */
    static private IntList findGroupContaining(final ResultQueue p, final int count, final int[] idx, final int start, final int end) {
        for (int i = 0; i < count; i++) {
            final IntList queue = (IntList) p.get(i);
            for (int k = start; k < end; k++) {
                if (queue.contains(idx[k])) {
                    return queue;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the list free of duplicates with a linear search.
     */
    static private void addIfMissing(final IntList list, final int value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * Starts a new single-member group unless some group already holds value. buildPlan seeds one
     * group per field this way.
     */
    static private void addToGroup(final ResultQueue p, final int value) {
        for (int i = 0; i < p.size(); i++) {
            if (((IntList) p.get(i)).contains(value)) {
                return;
            }
        }
        final IntList queue = new IntList(5);
        p.add(queue);
        queue.add(value);
    }

    /**
     * Adds idx[start..end) to the first group that shares a member, or to a new group. Two
     * existing groups that both share members are not joined here; mergeGroups does that later.
     */
    static private void mergeIntoGroup(final ResultQueue p, final int[] idx, final int start, final int end) {
        IntList group = findGroupContaining(p, p.size(), idx, start, end);
        if (group == null) {
            group = new IntList(end - start + 1);
            p.add(group);
        }
        for (int k = start; k < end; k++) {
            if (!group.contains(idx[k])) {
                group.add(idx[k]);
            }
        }
    }

    /**
     * Rewinds the cursor of rows that drives source; advanceCursor then steps both together.
     */
    static private void bindCursor(final ByteSource source, final ScrollableCursor cursor) throws SQLException {
        cursor.beforeFirst();
    }

    /**
     * Moves the cursor by step and the source to the row it then holds (the row's bytes, as
     * ScrollableCursor.appendFrom took them); false once the cursor runs out.
     */
    static private boolean advanceCursor(final ByteSource source, final ScrollableCursor cursor, final int step)
            throws SQLException {
        return cursor.move(step) && source.moveToBookmark(cursor.getCurrentBytes());
    }

    /**
     * Folds each group, from the last down, into the first earlier group that shares a member,
     * then concatenates the groups with each one sorted. Example: [[0], [1], [0, 1]] becomes [[0,
     * 1]] and gives [0, 1], while [[0], [2], [1]] gives [0, 2, 1].
     */
    static private int[] mergeGroups(final ResultQueue p) {
        for (int i = p.size() - 1; i > 0; i--) {
            final int[] idx = ((IntList) p.get(i)).toArray();
            final IntList group = findGroupContaining(p, i, idx, 0, idx.length);
            if (group != null) {
                for (int k = 0; k < idx.length; k++) {
                    if (!group.contains(idx[k])) {
                        group.add(idx[k]);
                    }
                }
                p.remove(i);
            }
        }
        final IntList all = new IntList();
        for (int i = 0; i < p.size(); i++) {
            final IntList part = (IntList) p.get(i);
            part.sort();
            all.addAll(part);
        }
        return all.toArray();
    }

    /**
     * Returns the keys whose mapped slot occurs in values, in the order map.keys() gives them.
     */
    static private int[] selectMatching(final IntMap map, final int[] values) {
        final IntList r = new IntList(map.size());
        final int[] keys = map.keys();
        for (int i = 0; i < keys.length; i++) {
            if (BinarySearch.contains(values, map.get(keys[i]))) {
                r.add(keys[i]);
            }
        }
        return r.toArray();
    }

    /**
     * Collects the select items that depend on a source into buf.values, recording each item's
     * last slot in buf.ranks and its first slot in singles, and merging its slots into the groups
     * p. Constant items and subquery results are left out.
     */
    static private void buildSelectColumns(final Object[] selects, final BaseCursorState state, final RowBuffer buf,
            final ResultQueue p, final IntMap singles) throws SQLException {
        final ObjectList entries = new ObjectList(selects.length);
        final IntList indexes = new IntList(selects.length);
        for (int i = 0; i < selects.length; i++) {
            int[] location;
            int offset = 0;
            // A select entry marked in rowLoaded holds an aggregate and depends on every field, so
            // its location is [0, 1, ..., n-1].
            if (selects == state.rowCache && state.rowLoaded != null && state.rowLoaded[i]) {
                location = new int[state.fields.length];
                for (int k = 0; k < location.length; k++) {
                    location[k] = k;
                }

            } else {
                // Flags 1 allow aggregates in select items.
                location = collectDependentSlots(selects, i, state, 1);
                // negative sentinel codes mark special locations
                if (location[0] == -2147483546) {
                    offset = 1;
                }
                if (location[offset] == -2147483544) {
                    location[offset] = 0;
                }
                else
                if (location[offset] == -2147483543) {
                    final int length = state.fields.length;
                    if (length == 1) {
                        location[offset] = length - 1;
                    } else {
                        location = new int[] { length - 2, length - 1 };
                    }
                }
                // Constant items and wrapped subquery results are skipped, so they get no entry in
                // values, ranks or singles.
                if (location[offset] == -2147483545
                        || selects[i] instanceof ValueWrapper
                        && ((ValueWrapper) selects[i]).unwrap() instanceof SubqueryResult) {
                    continue;
                }
            }
            mergeIntoGroup(p, location, offset, location.length);
            // singles maps the entry's position in buf.values to its first real slot.
            singles.put(entries.size(), location[offset]);
            entries.add(selects[i]);
            indexes.add(location[location.length - 1]);
        }
        buf.values = entries.toArray();
        buf.ranks = indexes.toArray();
        buf.nulls = new boolean[buf.values.length];
    }

    /**
     * Collects GROUP BY keys into buf.keys, recording each key's last slot in buf.ordinals and its
     * first slot in s. Keys are resolved with flags 0, so an aggregate in a key fails in
     * resolveExpression, and a key that depends on nothing is rejected with 270337.
     */
    static private void buildGroupBy(final ObjectList keys, final BaseCursorState state, final RowBuffer buf, final ResultQueue p,
            final IntMap s) throws SQLException {
        buf.keys = keys.toArray();
        buf.keyNulls = new boolean[buf.keys.length];
        buf.ordinals = new int[buf.keys.length];
        for (int i = 0; i < buf.keys.length; i++) {
            int[] location = collectDependentSlots(buf.keys, i, state, 0);
            int offset = 0;
            if (location[0] == -2147483546) {
                offset = 1;
            }
            if (location[offset] == -2147483544) {
                location[offset] = 0;
            }
            else
            if (location[offset] == -2147483543) {
                final int length = state.fields.length;
                if (length == 1) {
                    location[offset] = length - 1;
                } else {
                    location = new int[] { length - 2, length - 1 };
                }
            }
            buf.ordinals[i] = location[location.length - 1];
            if (location[offset] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " + buf.keys[i] +
                        ", one constant value, as Group By condition.", 270337);
            }
            mergeIntoGroup(p, location, offset, location.length);
            s.put(i, location[offset]);
        }
    }

    /**
     * Collects ORDER BY keys into buf.rawValues, stores the rev flag of an Object[] item (whose
     * first element is the key) in buf.rawNulls, and records each key's last slot in
     * buf.positions.
     */
    static private void buildOrderBy(final ResultQueue orderBy, final BaseCursorState state, final RowBuffer buf,
            final ResultQueue p, final IntMap s) throws SQLException {
        buf.rawValues = new Object[orderBy.size()];
        buf.rawNulls = new boolean[buf.rawValues.length];
        buf.positions = new int[buf.rawValues.length];
        for (int i = 0; i < orderBy.size(); i++) {
            final Object o = orderBy.get(i);
            boolean rev;
            final Object reserve;
            if (o instanceof Object[]) {
                final Object[] bb = (Object[]) o;
                reserve = bb[0];
                rev = true;
            } else {
                reserve = o;
                rev = false;
            }
            Object key = reserve;
            // a number refers to a select column by position
            if (reserve instanceof Integer) {
                final int k = ((Integer) reserve).intValue();
                // Example: ORDER BY 2 with three select items uses rowCache[1]. 0 or 4 stays the
                // integer itself, depends on nothing, and is rejected below as a constant.
                if (k >= 1 && k <= state.rowCache.length) {
                    key = state.rowCache[k - 1];
                }
            }
            buf.rawValues[i] = key;
            buf.rawNulls[i] = rev;
            int[] location = collectDependentSlots(buf.rawValues, i, state, 1);
            int offset = 0;
            if (location[0] == -2147483546) {
                offset = 1;
            }
            if (location[offset] == -2147483544) {
                location[offset] = 0;
            }
            else
            if (location[offset] == -2147483543) {
                final int length = state.fields.length;
                if (length == 1) {
                    location[offset] = length - 1;
                } else {
                    location = new int[] { length - 2, length - 1 };
                }
            }
            buf.positions[i] = location[location.length - 1];
            if (location[offset] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " + key +
                        ", one constant value, as Order By condition.", 270337);
            }
            mergeIntoGroup(p, location, offset, location.length);
            s.put(i, location[offset]);
        }
    }

    /**
     * Evaluates the flagged entries of row and appends the result only if every entry is flagged,
     * non-null and evaluates without error. A failed evaluation leaves null in the result.
     * Example: a row of three with one unflagged entry gives i = 2, and nothing is added.
     */
    static private void collectRowValues(final ResultQueue p, final Object[] row, final boolean[] flags, final int mode,
            final String encoding) {
        final Object[] result = new Object[row.length];
        int i = 0;
        for (int j = 0; j < row.length; j++) {
            if (flags[j]) {
                try {
                    result[j] = ExpressionUtil.resolveValue(row[j], mode, encoding);
                    if (row[j] != null) {
                        i++;
                    }
                } catch (final SQLException cnf) {
                    // a value that fails to evaluate stays null
                }
            }
        }
        if (i == row.length) {
            p.add((Object) result);
        }
    }


    static final protected void releaseCursor(final ByteSource src, final ScrollableCursor p)
                    throws SQLException {
        // With no path the source itself is rewound. With a path, the path is rewound, and
        // CursorRowSource and JoinCursor sources are rewound as well.
        if (p == null) {
            src.beforeFirst();
        } else {
            if (src instanceof CursorRowSource || src instanceof JoinCursor) {
                src.beforeFirst();
            }
            p.beforeFirst();
        }
    }

    /**
     * Mirrors releaseCursor but positions after the last row, for walking backwards.
     */
    static final protected void resetCursor(final ByteSource src, final ScrollableCursor p)
            throws SQLException {
        if (p == null) {
            src.afterLast();
        } else {
            if (src instanceof CursorRowSource || src instanceof JoinCursor) {
                src.afterLast();
            }
            p.afterLast();
        }
    }

    static final protected void closeRowSource(final ScrollableCursor mp)
            throws SQLException {
        mp.beforeFirst();
    }

    static final protected void resetRowSource(final ScrollableCursor mp)
            throws SQLException {
        mp.afterLast();
    }
    
    
    /**
     * Steps dir rows, directly on the source when there is no cursor. Otherwise it moves the
     * cursor and positions the source on the cursor's row. False when either step fails.
     */
    static protected boolean seekRow(final ByteSource src, final ScrollableCursor path, final int dir)
                    throws SQLException {
        return path == null ?
               src.skip(dir) :
               (path.move(dir) && src.moveTo(path));
    }


    // Walks the nested layers depth first; a negative count moves backwards
    static final protected void fetchRows(final int count, final ByteSource[] cursors,
            final Object[] result, final NestedExecutor nested, final int mode,
            final ExecutionContext context) throws SQLException {
        // nested.level keeps the current depth between calls, so the next call resumes where this
        // one stopped.
        int k = nested.level;
        int action = 1;
        int possibleNum = count;
        if (possibleNum < 0) {
            action = -action;
            possibleNum = -possibleNum;
        }
      
        while (possibleNum > 0) {
            // Exhausting a table backs up one level; exhausting table 0 ends the fetch early.
            if (seekRow(cursors[k], nested.cursors[k][k], action)) {
                if (canStepRow(k, k, cursors, nested.checker, nested.cursors[k][k], context.strict, context)) {
                    if (nested.slotLists[k] != null) {
                        for (int i = 0; i < nested.slotLists[k].length; i++) {
                            final int index = nested.slotLists[k][i];
                            // Entries marked in computed are left to other code and are not
                            // re-evaluated at each level.
                            if (nested.computed == null || !nested.computed[index]) {
                                nested.values[index] = ExpressionUtil.resolveValue(result[index], context.mode, context.encoding);
                            }
                        }
                    }
                    // Only combinations that reach the last table and pass all matches count
                    // against possibleNum.
                    if (k == cursors.length - 1) {
                        if (matchAll(nested.matches,
                                context)) {
                            possibleNum--;
                        }
                    } else {
                        // Going deeper fills the next level's cells with type 46, then rewinds
                        // that level for forward fetching or places it after its last row for
                        // backward fetching.
                        fillRows(nested.cursors, ++k, nested.checker, cursors, 46, mode, context);
                        if (action > 0) {
                            releaseCursor(cursors[k], nested.cursors[k][k]);
                        } else {
                            resetCursor(cursors[k], nested.cursors[k][k]);
                        }
                    }
                }
            } else {
                if (k == 0) {
                    break;
                }
                k -= 1;
            }
        }
        nested.level = k;
    }

    /**
     * Applies the row limit to the writer of an extended executor, or to table 0's cursor of a
     * nested executor when it exists; otherwise nothing is limited.
     */
    static final protected void setLimit(final SelectExecutor sample, final int limit)
            throws SQLException {
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            if (exe.writer instanceof BinaryWriter) {
                exe.writer.setMaxRows(limit);
            }
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].setMaxRows(limit);
            }
        }
    }


    /**
     * Same dispatch as setLimit, writing data at pos instead.
     */
    static final protected void setBytesAt(final SelectExecutor sample, final int pos, final byte[] data)
            throws SQLException {
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            if (exe.writer instanceof BinaryWriter) {
                exe.writer.setBytes(pos, data);
            }
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].setBytes(pos, data);
            }
        }
    }

    /**
     * An extended executor's writer always receives the text. A nested executor appends the bytes
     * to table 0's cursor only when that cursor exists.
     */
    static final protected void setTextValue(final SelectExecutor sample, final byte[] cache, final int mode, final String sql)
            throws SQLException {
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            exe.writer.write(cache, mode, sql);
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].append(cache);
            }
        }
    }

    /**
     * Moves the writer by count rows in the direction of its sign, counting only rows where every
     * toSkip condition holds; stops early when the writer cannot step.
     */
    static final protected void skipRows(final int count, final ByteSource[] rs, final int[] typeArray,
            final BinaryWriter writer, final Object[] toSkip, final ExecutionContext context)
            throws SQLException {
        int action = 1;
        int possibleNum = count;
        if (possibleNum < 0) {
            action = -action;
            possibleNum = -possibleNum;
        }
        while (possibleNum > 0 && writer.step(action)) {
            if (matchAll(toSkip,
                    context)) {
                possibleNum--;
            }
        }
    }

    /**
     * For a nested executor, multiplies the row counts of all tables, using table 0's prepared
     * cursor when it exists. An extended executor reports its writer's count.
     */
    static final protected int countRows(final ByteSource[] rsorig, final SelectExecutor sample,
                          final boolean estimated) throws SQLException {
        int result;
        if (sample instanceof NestedExecutor) {
            result = 1;
            for (int i = 0; i < rsorig.length; i++) {
                if (i <= 0 && ((NestedExecutor) sample).cursors[i][i] != null) {
                    result *= ((NestedExecutor) sample).cursors[i][i].getRowCount();
                } else {
                    result *= rsorig[i].getRowCount(estimated);
                }
                // keep an overflowed product positive
                if (result < 0) {
                    // Example: 50000 * 50000 wraps to -1794967296 and becomes 352516352. Bit 28 is
                    // set, so the result is at least 268435456.
                    result = 0x10000000 | (result & 0x7fffffff);
                }
            }
        } else {
            result = ((ExtendedExecutor) sample).writer.getRowCount();
        }
        return result;
    }

    /**
     * Collects up to limit result rows by walking the nested levels as fetchRows does; each row is
     * a copy of nested.values.
     */
    static protected void fillResultRows(final ByteSource[] rsorig, final Object[] toArray,
            final ResultQueue result, final NestedExecutor nested, final int limit,
            final boolean ignore, final ExecutionContext context)
            throws SQLException {
        int k = nested.level;
        int num = limit;
        // With aggregates only one row is kept, so num is raised to 2 and the loop runs until the
        // sources are exhausted.
        if (num <= 1 && nested.aggregates != null) {
            num = 2;
        }
        final Object[] values = nested.values;
        while (result.size() < num) {
            if (seekRow(rsorig[k], nested.cursors[k][k], 1)) {
                if (canStepRow(k, k, rsorig, nested.checker, nested.cursors[k][k], context.strict, context)) {
                    if (nested.slotLists[k] != null) {
                        for (int i = 0; i < nested.slotLists[k].length; i++) {
                            final int index = nested.slotLists[k][i];
                            if (nested.computed == null || !nested.computed[index]) {
                                values[index] = ExpressionUtil.resolveValue(toArray[index], context.mode, context.encoding);
                            }
                        }
                    }
                    if (k == rsorig.length - 1) {
                        // With aggregates, every combination that reaches the last table is
                        // accumulated, and only the first is copied as the result row.
                        if (nested.aggregates != null) {
                            for (int i = 0; i < nested.aggregates.length; i++) {
                                nested.aggregates[i].accumulate(context.mode, context.encoding);
                            }
                            if (result.size() == 0) {
                                result.add((Object) BinarySearch.copyOf(values));
                            }

                        } else if (matchAll(nested.matches,
                                context)) {
                            // A spare slot past the select list receives the row's bookmark and
                            // deleted flag.
                            if (values.length > toArray.length) {
                                values[toArray.length] =
                                        new FlaggedBytes(rsorig[k].getBookmark(), rsorig[k].isDeleted());
                            }
                            result.add((Object) BinarySearch.copyOf(values));
                        }
                    } else {
                        fillRows(nested.cursors, ++k, nested.checker, rsorig, 46, num, context);
                        releaseCursor(rsorig[k], nested.cursors[k][k]);
                    }
                }
            } else {
                if (k == 0) {
                    break;
                }
                k--;
            }
        }
        // Afterwards an aggregate query either gets a default row from its computed entries, when
        // nothing matched and ignore is set, or has its kept row rechecked and recomputed by
        // assignRow.
        if (nested.aggregates != null && nested.computed != null) {
            if (result.size() == 0) {
                if (ignore) {
                    collectRowValues(result, toArray, nested.computed, context.mode, context.encoding);
                }
            } else {
                assignRow(result, toArray, nested, context);
            }
        }
        nested.level = k;
    }

    /**
     * Appends the CONNECT BY descendants of expectedParent depth first, each row followed by its
     * own subtree, until num rows are collected. h holds the bookmarks already emitted; meeting
     * one again throws 5174 unless slot.ready is set, in which case the row is skipped.
     */
    static protected void expandConnectByTree(final CacheSlot slot, final IndexResolver h,
            final int deep, final Object expectedParent,
            final ByteSource in, final Object[] toArray, final ResultQueue result,
            final int num,
            final ExecutionContext context)
            throws SQLException {
        // The depth value is set before the scan and restored after every recursive call, because
        // the recursion sets it deeper.
        if (slot.context != null) {
            slot.context.setRaw(IntegerCache.valueOf(deep));
        }
        Object[] row2;
        byte[] buf;
        ScrollableCursor path;
        // Each row has one slot past the select list for its bookmark.
        row2 = new Object[toArray.length + 1];
        // Without an index condition, the whole source is rescanned from the start for every
        // parent.
        if (slot.owner == null) {
            // restart to find
            in.beforeFirst();

            while (result.size() < num && in.skip(1)) {
                if (context.strict || !in.isDeleted()) {
                    // slot.key is the expression compared with the parent value; slot.value gives
                    // the parent value handed down to the next level.
                    final Object parent = slot.key;
                    final Object real = ExpressionUtil.resolveValue(parent,
                            context.mode,
                            context.encoding);
                    if (ExpressionUtil.binaryOp(35, real, expectedParent,
                            context.mode, context.encoding) ==
                            Boolean.TRUE) {
                        for (int j = 0; j < toArray.length; j++) {
                            row2[j] = ExpressionUtil.resolveValue(toArray[j], context.mode, context.encoding);
                        }
                        buf = in.getBookmark();
                        if (h.containsKey(buf)) {
                            if (slot.ready) {
                                // SUCH KIND OF LOOP IS OK!
                            } else {
                                throw SQLState.SQLException("CONNECT BY loop in user data",
                                        5174);
                            }
                        } else {
                            row2[toArray.length] = new FlaggedBytes(buf, in.isDeleted());
                            result.add((Object) row2);

                            // A fresh array is needed for the next row because row2 is now owned
                            // by result.
                            row2 = new Object[toArray.length + 1];
                            h.put(buf, buf);
                            final byte[] val = in.getBookmark();

                            expandConnectByTree(slot, h, deep + 1,
                                    ExpressionUtil.resolveValue(slot.value, context.mode,
                                            context.encoding), in,
                                    toArray, result, num, context);
                            // The recursive scan moves the source, so the position saved before it
                            // is restored to continue this level.
                            in.moveToBookmark(val);

                            if (slot.context != null) {
                                slot.context.setRaw(IntegerCache.valueOf(deep));
                            }
                        }
                    }
                }
            }
        } else {
            // With an index condition, its right side is set to the parent value and the matching
            // rows come from getValueSet.
            slot.owner.right = expectedParent;
            path = in.getValueSet(slot.owner, context.mode);
           
            releaseCursor(in, path);
            while (result.size() < num &&
                    path.move(1)
                    && in.moveTo(path)) {
                if (context.strict || !in.isDeleted()) {
                    for (int j = 0; j < toArray.length; j++) {
                        row2[j] = ExpressionUtil.resolveValue(toArray[j], context.mode, context.encoding);
                    }
                    buf = in.getBookmark();
                    if (h.containsKey(buf)) {
                        if (slot.ready) {
                            // SUCH KIND OF LOOP IS OK!
                        } else {
                            throw SQLState.SQLException("CONNECT BY loop in user data",
                                    5174);
                        }
                    } else {
                        row2[toArray.length] = new FlaggedBytes(buf, in.isDeleted());
                        result.add((Object) row2);

                        row2 = new Object[toArray.length + 1];
                        h.put(buf, buf);

                        expandConnectByTree(slot, h, deep + 1,
                                ExpressionUtil.resolveValue(slot.value, context.mode,
                                        context.encoding),
                                in, toArray,
                                result, num, context);

                        if (slot.context != null) {
                            slot.context.setRaw(IntegerCache.valueOf(deep));
                        }
                    }
                }
            }
        }
    }


    private static final int FLAG_BIT_2   = 0x02;

    /**
     * True when every condition evaluates true; a null array matches everything.
     */
    private static final boolean matchAll(Object[] conditions, ExecutionContext context)
            throws SQLException {
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                if (!ExpressionUtil.evaluateBoolean(conditions[i], context.flags,
                        context.encoding)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rechecks the kept aggregate row against executor.conditions. On success, the entries flagged
     * in recompute are re-evaluated into it; otherwise the row is removed.
     */
    private static final void assignRow(ResultQueue results,
                                        Object[] expressions,
                                        NestedExecutor executor,
                                        ExecutionContext context)
            throws SQLException {
        if (matchAll(executor.conditions, context)) {
            Object[] row = (Object[]) results.get(results.size() - 1);
            for (int i = 0; i < executor.recompute.length; i++) {
                if (executor.recompute[i]) {
                    row[i] = ExpressionUtil.resolveValue(expressions[i],
                            context.flags, context.encoding);
                }
            }
        } else {
            results.remove(results.size() - 1);
        }
    }

    /**
     * Reads rows from an extended executor's source, moves each involved table to the positions
     * stored with the row, evaluates the select expressions and appends the rows that pass the
     * conditions, up to maxRows.
     */
    protected static void pumpRows(ByteSource[] sources,
                                   Object[] expressions,
                                   ResultQueue results,
                                   ExtendedExecutor executor,
                                   int maxRows,
                                   boolean fillDefault,
                                   ExecutionContext context)
            throws SQLException {
        while (results.size() < maxRows && executor.source.next(1)) {
            if (executor.grouping != null) {
                if (executor.fetchAll) {
                    executor.source.fetchRow(null, 0, context.flags,
                            context.encoding);
                } else {
                    executor.source.fetchCurrentRow(null, 0, context.flags, context.encoding);
                }
            }
            // Each table is moved back to the position the writer recorded for it, so the
            // expressions read that combination.
            for (int i = 0; i < executor.cursorIndexes.length; i++) {
                sources[executor.cursorIndexes[i]].moveTo(
                        executor.source.getPosition(i));
            }
            for (int i = 0; i < expressions.length; i++) {
                executor.rowValues[i] = ExpressionUtil.resolveValue(
                        expressions[i], context.flags, context.encoding);
            }
            if (matchAll(executor.conditions, context)) {
                if (executor.rowValues.length > expressions.length) {
                    executor.rowValues[expressions.length] = new FlaggedBytes(
                            sources[executor.cursorIndexes[0]].getBookmark(),
                            sources[executor.cursorIndexes[0]].isDeleted());
                }
                // With grouping but not fetchAll, one row is kept and replaced on each match, so
                // it ends holding the last match.
                if (executor.grouping != null && !executor.fetchAll
                        && results.size() == 1) {
                    results.set(0, BinarySearch.copyOf(executor.rowValues));
                } else {
                    if (executor.grouping != null
                            && executor.grouping.groupingId != null) {
                        int groupingBits = 0;
                        Object value = executor.grouping.groupingId.evaluate(context.flags,
                                context.encoding);
                        if (value instanceof Number) {
                            groupingBits = ((Number) value).intValue();
                        }
                        // Example: grouping value 5 with masks {(2, 1), (3, 2), (4, 4)} nulls
                        // columns 2 and 4.
                        if (groupingBits != 0) {
                            // clear every column whose mask bit is set in the grouping value
                            int[][] masks = executor.grouping.nullMasks;
                            for (int i = 0; i < masks.length; i++) {
                                if ((groupingBits & masks[i][1]) != 0) {
                                    executor.rowValues[masks[i][0]] = null;
                                }
                            }
                        }
                    }
                    results.add((Object) BinarySearch.copyOf(executor.rowValues));
                }
            }
        }
        // An empty result may still get one default row built from the defaultRow flags.
        if (results.size() == 0 && fillDefault) {
            if (executor.defaultRow != null) {
                collectRowValues(results, expressions, executor.defaultRow, context.flags,
                        context.encoding);
            }
        }
    }

    /**
     * Closes any previous source and rebuilds it from the set-operation stages, with a fresh
     * cursor table for each rebuild.
     */
    protected static void rebuildTree(ExtendedExecutor executor,
                                      ValueChecker checker,
                                      ByteSource[] sources,
                                      RowBuffer buffer,
                                      RowProcessor processor,
                                      int maxRows,
                                      ExecutionContext context)
            throws SQLException {
        ScrollableCursor[][] cursors = new ScrollableCursor[sources
                .length][sources.length];
        if (executor.source != null) {
            executor.source.close();
        }
        executor.source = buildSetOperation(sources, checker, cursors, buffer, processor,
                maxRows, context);
    }

    /**
     * Builds the grouping stage. widths holds the record length of each table in buffer.indexes
     * and their sum sizes the row, while a ColumnPlan over the GROUP BY keys lays out that row.
     * Without input the stage walks the tables itself; with input it replays the previous stage's
     * rows.
     */
    private static BinaryWriter buildNestedCursor(
            ByteSource[] sources,
            ValueChecker checker,
            ScrollableCursor[][] cursors, RowBuffer buffer,
            RowProcessor processor, BinaryWriter input,
            int maxRows,
            ExecutionContext context)
            throws SQLException {
        int[] widths = new int[buffer.indexes.length];
        int size = 0;
        for (int i = 0; i < buffer.indexes.length; i++) {
            widths[i] = sources[buffer.indexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.indexes, buffer.keys, buffer.ordinals,
                buffer.keyNulls, buffer.sortIndex, size, processor, null, false, context.flags);
        BinaryWriter writer = new BinaryWriter(93, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        if (input == null) {
            // walk the nested tables level by level, backtracking when a level is exhausted
            int level = 0;
            applyRange(cursors, level, checker, sources, buffer.indexes, maxRows, context);
            int table = buffer.indexes[level];
            bindCursor(sources[table], cursors[table][table]);
            while (true) {
                if (!advanceCursor(sources[table], cursors[table][table],
                        1)) {
                    if (level == 0) {
                        break;
                    }
                    level--;
                    table = buffer.indexes[level];
                    continue;
                }
                if (canStepRow(table, table, sources, checker, cursors[table][table], context.strict,
                        context)) {
                    // Only the columns assigned to this level are evaluated when a row at this
                    // level is accepted.
                    if (plan.levelColumns[level] != null) {
                        for (int j = 0; j < plan.levelColumns[level].length; j++) {
                            int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                            Object value = ExpressionUtil.resolveValue(plan.expressions[expression], context.flags,
                                    context.encoding);
                            ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                    plan.row, plan.positions[column], plan.lengths[column],
                                    context.encoding);
                        }
                    }
                    sources[table]
                            .writeTo(writer, plan.row, level);
                    // At the last level each accepted row is emitted and the loop stays there to
                    // advance it. Otherwise the next level's cells are filled and rewound.
                    if (level == buffer.indexes.length - 1) {
                        if (processor != null) {
                            processor.process(plan.row, plan.keyCount + plan.valueCount,
                                    context.flags, context.encoding);
                        }
                        writer.addRow(plan.row, context.flags, context.encoding);
                        continue;
                    }
                    level++;
                    applyRange(cursors, level, checker,
                            sources, buffer.indexes, maxRows, context);
                    table = buffer.indexes[level];
                    bindCursor(sources[table], cursors[table][table]);
                }
            }
        } else {
            // Replay: each stored row is fetched, every table is moved to its recorded position
            // and written, and every expression is re-evaluated.
            input.beforeFirst();
            while (input.next(1)) {
                input.fetchRow(plan.row,
                        plan.keyCount + plan.valueCount, context.flags,
                        context.encoding);
                for (int i = 0; i < buffer.indexes.length; i++) {
                    int table = buffer.indexes[i];
                    sources[table].moveTo(input.getPosition(i));
                    sources[table].writeTo(writer, plan.row, i);
                }
                for (int i = 0; i < plan.expressionIndexes.length; i++) {
                    int expression = plan.expressionIndexes[i];
                    Object value = ExpressionUtil.resolveValue(
                            plan.expressions[expression], context.flags, context.encoding);
                    ValueConverter.assign(plan.targets[i],
                            plan.types[expression], value, plan.row,
                            plan.positions[i], plan.lengths[i], context.encoding);
                }
                if (processor != null) {
                    processor.process(plan.row, plan.keyCount + plan.valueCount,
                            context.flags, context.encoding);
                }
                writer.addRow(plan.row, context.flags, context.encoding);
            }
        }
        writer.finish(context.flags, context.encoding);
        writer.setMaxRows(maxRows);
        return writer;
    }

    /**
     * Builds the select-column stage, always walking the sources itself, with ranges filled
     * without a row cap. The writer type depends on whether a processor is given, and applyOrder
     * runs once all rows are written.
     */
    private static BinaryWriter buildNestedJoin(
            ByteSource[] sources, ValueChecker checker,
            ScrollableCursor[][] cursors, RowBuffer buffer,
            RowProcessor processor, int maxRows, ExecutionContext context)
            throws SQLException {
        int[] widths = new int[buffer.indexes.length];
        int size = 0;
        for (int i = 0; i < buffer.indexes.length; i++) {
            widths[i] = sources[buffer.indexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.indexes, buffer.values, buffer.ranks,
                buffer.nulls, buffer.pending, size, processor, buffer.dirty,
                buffer.rawValues == null, context.flags);
        BinaryWriter writer = new BinaryWriter(
                processor == null ? 93 : 95, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        int[] tables = buffer.indexes;
        int level = 0;
        applyRange(cursors, level, checker, sources, tables, Integer.MAX_VALUE, context);
        int table = tables[level];
        bindCursor(sources[table], cursors[table][table]);
        while (true) {
            if (!advanceCursor(sources[table], cursors[table][table], 1)) {
                if (level == 0) {
                    writer.finish(context.flags, context.encoding);
                    writer.setMaxRows(maxRows);
                    writer.applyOrder(buffer.dirty,
                            buffer.rawValues == null, plan.row,
                            plan.positions, plan.lengths, context.flags,
                            context.encoding);
                    return writer;
                }
                level--;
                table = tables[level];
                continue;
            }
            if (canStepRow(table, table, sources, checker, cursors[table][table], context.strict,
                    context)) {
                if (plan.levelColumns[level] != null) {
                    for (int j = 0; j < plan.levelColumns[level].length; j++) {
                        int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                        Object value = ExpressionUtil.resolveValue(plan.expressions[expression], context.flags,
                                context.encoding);
                        ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                plan.row, plan.positions[column], plan.lengths[column],
                                context.encoding);
                    }
                }
                sources[table].writeTo(writer, plan.row, level);
                if (level == tables.length - 1) {
                    if (processor != null) {
                        processor.process(plan.row, plan.keyCount + plan.valueCount,
                                context.flags, context.encoding);
                    }
                    writer.addRow(plan.row, context.flags, context.encoding);
                    continue;
                }
                level++;
                applyRange(cursors, level, checker, sources, tables, Integer.MAX_VALUE, context);
                table = tables[level];
                bindCursor(sources[table], cursors[table][table]);
            }
        }
    }

    /**
     * Builds the ORDER BY stage over buffer.rawValues with writer type 96. Like buildNestedCursor
     * it walks the sources or replays the previous stage, but it never runs the processor.
     */
    private static BinaryWriter buildOuterJoin(
            ByteSource[] sources,
            ValueChecker checker, ScrollableCursor[][] cursors,
            RowBuffer buffer, RowProcessor processor,
            BinaryWriter input, int maxRows,
            ExecutionContext context)
            throws SQLException {
        int[] widths = new int[buffer.indexes.length];
        int size = 0;
        for (int i = 0; i < buffer.indexes.length; i++) {
            widths[i] = sources[buffer.indexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.indexes, buffer.rawValues, buffer.positions,
                buffer.rawNulls, buffer.remaining, size, processor, null, false, context.flags);
        BinaryWriter writer = new BinaryWriter(96, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        if (input == null) {
            int level = 0;
            applyRange(cursors, level, checker, sources, buffer.indexes, maxRows, context);
            int table = buffer.indexes[level];
            bindCursor(sources[table], cursors[table][table]);
            while (true) {
                if (!advanceCursor(sources[table], cursors[table][table],
                        1)) {
                    if (level == 0) {
                        break;
                    }
                    level--;
                    table = buffer.indexes[level];
                    continue;
                }
                if (canStepRow(table, table, sources, checker, cursors[table][table], context.strict,
                        context)) {
                    if (plan.levelColumns[level] != null) {
                        for (int j = 0; j < plan.levelColumns[level].length; j++) {
                            int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                            Object value = ExpressionUtil.resolveValue(plan.expressions[expression], context.flags,
                                    context.encoding);
                            ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                    plan.row, plan.positions[column], plan.lengths[column],
                                    context.encoding);
                        }
                    }
                    sources[table].writeTo(writer, plan.row, level);
                    if (level == buffer.indexes.length - 1) {
                        writer.addRow(plan.row, context.flags, context.encoding);
                        continue;
                    }
                    level++;
                    applyRange(cursors, level, checker, sources, buffer.indexes, maxRows, context);
                    table = buffer.indexes[level];
                    bindCursor(sources[table], cursors[table][table]);
                }
            }
        } else {
            input.beforeFirst();
            while (input.next(1)) {
                input.fetchRow(plan.row,
                        plan.keyCount + plan.valueCount, context.flags,
                        context.encoding);
                for (int i = 0; i < buffer.indexes.length; i++) {
                    int table = buffer.indexes[i];
                    sources[table].moveTo(input.getPosition(i));
                    sources[table].writeTo(writer, plan.row, i);
                }
                for (int i = 0; i < plan.expressionIndexes.length; i++) {
                    int expression = plan.expressionIndexes[i];
                    Object value = ExpressionUtil.resolveValue(
                            plan.expressions[expression], context.flags, context.encoding);
                    ValueConverter.assign(plan.targets[i],
                            plan.types[expression], value, plan.row,
                            plan.positions[i], plan.lengths[i], context.encoding);
                }
                writer.addRow(plan.row, context.flags, context.encoding);
            }
        }
        writer.finish(context.flags, context.encoding);
        writer.setMaxRows(maxRows);
        return writer;
    }

    /**
     * Chains up to three stages: select columns when pending is set, grouping when sortIndex is
     * set, and ordering when remaining is set. Each later stage consumes the previous writer and
     * closes it, and the result is null when none is set.
     */
    private static BinaryWriter buildSetOperation(
            ByteSource[] sources,
            ValueChecker checker, ScrollableCursor[][] cursors,
            RowBuffer buffer, RowProcessor processor,
            int maxRows, ExecutionContext context)
            throws SQLException {
        BinaryWriter joined = null;
        // The processor goes to the select stage only when no grouping stage follows.
        if (buffer.pending != null) {
            joined = buildNestedJoin(sources, checker, cursors, buffer,
                    buffer.sortIndex == null ? processor : null, maxRows, context);
        }
        BinaryWriter grouped;
        if (buffer.sortIndex != null) {
            grouped = buildNestedCursor(sources, checker, cursors,
                    buffer, processor, joined, maxRows, context);
            if (joined != null) {
                joined.close();
            }
        } else {
            grouped = joined;
        }
        Object unusedValue = null;
        BinaryWriter ordered;
        if (buffer.remaining != null) {
            ordered = buildOuterJoin(sources, checker, cursors,
                    buffer, processor, grouped, maxRows, context);
            if (grouped != null) {
                grouped.close();
            }
        } else {
            ordered = grouped;
        }
        return ordered;
    }

    /**
     * Builds a plan for every subquery part that has none yet, each under a CursorContext that
     * names this state and the part's index. state.blobs defaults to command.bindings.
     */
    private static void attachSubqueries(ParamQuery query,
                                         Command command,
                                         CursorStateBase state,
                                         int maxRows,
                                         ExecutionContext context)
            throws SQLException {
        if (command.parts != null) {
            if (state.blobs == null) {
                state.blobs = command.bindings;
            }
            for (int i = 0; i < command.parts.length; i++) {
                if (state.blobs[i].statement == null) {
                    // Input arguments are handed over only when there is exactly one part and one
                    // field of type CursorRowSource, so i is 0 here.
                    if (command instanceof ExtraParams
                            && command.parts.length == 1
                            && state.fields.length == 1
                            && state.fields[i] instanceof CursorRowSource) {
                        // The handover is blocked when any select item is a wrapper that is
                        // already bound.
                        boolean movable = true;
                        ExtraParams params = (ExtraParams) command;
                        if (params.inputArgs != null) {
                            for (int j = 0; j < params.batchArgs
                                    .size(); j++) {
                                Object arg = params.batchArgs
                                        .get(j);
                                if (arg instanceof ValueWrapper
                                        && ((ValueWrapper) arg)
                                                .getBound() != null) {
                                    movable = false;
                                    break;
                                }
                            }
                            // hand the input arguments over to the single subquery
                            if (movable) {
                                ExtraParams target = command.parts[i].query;
                                if (target.inputArgs == null) {
                                    target.inputArgs = new ObjectList();
                                }
                                target.inputArgs.addAll(
                                        params.inputArgs);
                                params.inputArgs = null;
                            }
                        }
                    }
                    CursorContext cursorContext = new CursorContext(state,
                            i);
                    state.blobs[i].statement = buildPlan(2, query,
                            command.parts[i].query, cursorContext, maxRows, true,
                            context);
                }
            }
        }
    }

    /**
     * Opens every subquery blob of the state with the statement's settings before execution.
     */
    private static void propagateFlags(boolean flag,
            CursorStateBase state, DatabaseStatement statement,
            int first, int second, ExecutionContext context)
            throws SQLException {
        if (state.blobs != null) {
            for (int i = 0; i < state.blobs.length; i++) {
                state.blobs[i].open(flag, statement, first, second, context);
            }
        }
    }

    /**
     * Set operators 55, 56 and 57; buildCursor sorts before one of them only when the previous
     * operator was not also one of these.
     */
    private static final boolean isComparisonOp(int opcode) {
        return opcode == 55 || opcode == 56 || opcode == 57;
    }

    /**
     * Builds plans for a set-operation tree. A LockEntry becomes a CursorParams whose sub-plans
     * are its key and each of its row values, all sharing root. A leaf is planned with buildPlan
     * in its own state.
     */
    private static CursorParams buildUnionBranch(int mode,
                                                 ParamQuery query,
                                                 Object branch,
                                                 ObjectList orderList,
                                                 CursorParams root,
                                                 BaseCursorState parent,
                                                 int maxRows,
                                                 ExecutionContext context)
            throws SQLException {
        // The top call, with root null, plans into the given state. Nested branches get a child
        // state, owned by the enclosing CursorContext when the parent is one.
        BaseCursorState state = (root == null) ? parent : new BaseCursorState(parent);
        if (root != null && parent instanceof CursorContext) {
            state.owner = (CursorContext) parent;
        }
        CursorParams result;
        if (branch instanceof LockEntry) {
            LockEntry entry = (LockEntry) branch;
            result = new CursorParams(state, new CursorParams[1 + entry.rowValues.size()],
                    entry.rowIndexes.toArray());
            if (root == null) {
                root = result;
            }
            result.subqueries[0] = buildUnionBranch(mode, query, entry.key, orderList, root,
                    state, maxRows, context);
            for (int i = 0; i < entry.rowValues.size(); i++) {
                result.subqueries[1 + i] = buildUnionBranch(mode, query,
                        entry.rowValues.get(i), orderList, root, state, maxRows,
                        context);
            }
        } else {
            result = buildPlan(mode, query, (ExtraParams) branch, state, maxRows, true,
                    context);
            // the first branch fixes the column list that every other branch must match
            BaseCursorState first = (BaseCursorState) (root.state);
            // The first leaf fixes root's column list and, when orderList is given, the root's
            // ORDER BY as select-list positions. Every later leaf must match it in column count
            // and in type group column by column.
            if (first.rowCache == null) {
                first.rowCache = state.rowCache;
                if (orderList != null) {
                    ObjectList flags = new ObjectList(1);
                    addToGroup(flags, 0);
                    IntMap index = new IntMap(orderList.size());
                    RowBuffer buffer = new RowBuffer();
                    buildOrderBy((ResultQueue) (orderList), state, buffer,
                            (ResultQueue) flags, index);
                    buffer.remaining = new int[buffer
                            .rawValues.length];
                    // Each ORDER BY key must be one of the first branch's select expressions, and
                    // remaining holds its position. Example: ORDER BY 2 resolves to rowCache[1]
                    // and gives position 1.
                    for (int i = 0; i < buffer.rawValues.length; i++) {
                        buffer.remaining[i] = BinarySearch.indexOf(
                                state.rowCache,
                                buffer.rawValues[i]);
                        if (buffer.remaining[i] < 0) {
                            throw SQLState
                                    .SQLException(
                                            "unmatched order list for table union.",
                                            270337);
                        }
                    }
                    root.orderBy = buffer;
                }
            } else if (first.rowCache.length != state.rowCache.length) {
                throw SQLState
                        .SQLException(
                                "unmatched column list for table union.",
                                270337);
            } else {
                for (int i = 0; i < first.rowCache.length; i++) {
                    if (TypeUtil.getTypeGroup(first.rowCache[i]) != TypeUtil
                            .getTypeGroup(state.rowCache[i])) {
                        throw SQLState
                                .SQLException(
                                        "unmatched column type for table union.",
                                        270337);
                    }
                }
            }
        }
        return result;
    }

    /**
     * For each source equal to query: with found given, sets found[0] and stops; otherwise adds a
     * row-number bound for that source.
     */
    protected static void markReferenced(boolean[] found,
                                         ValueChecker checker,
                                         ByteSource[] sources,
                                         ParamQuery query)
            throws SQLException {
        for (int i = 0; i < sources.length; i++) {
            if (sources[i].equals(query)) {
                if (found != null) {
                    found[0] = true;
                    return;
                }
                addReferenceFilter(checker, sources, i);
            }
        }
    }

    /**
     * Appends an operator-31 condition comparing operand 66 on that source with its estimated row
     * count plus one, then files it as a key condition of the source at level 0. Example: a table
     * estimated at 99 rows is compared with 100.
     */
    private static void addReferenceFilter(ValueChecker checker,
            ByteSource[] sources, int index) throws SQLException {
        Operand operand = new Operand(66, null);
        operand.setSource(sources[index]);
        checker.values = BinarySearch
                .append(checker.values, new Expression(31,
                        operand,
                        Converter.longOf((long) (sources[index]
                                .getRowCount(true) + 1))));
        checker.keyIndexes[0][index] = BinarySearch.appendIndex(
                checker.keyIndexes[0][index], checker.values.length - 1);
    }

    /**
     * Binds each ColumnCursor field to the state of the subquery plan it names, and lets table and
     * view specs resolve against the outer and inner states. Joins are walked recursively with
     * their joinSource as the inner state.
     */
    private static void resolveColumns(BaseCursorState outer,
                                       BaseCursorState inner,
                                       int maxRows,
                                       ExecutionContext context)
            throws SQLException {
        for (int i = 0; i < inner.fields.length; i++) {
            ByteSource field = inner.fields[i];
            if (field instanceof ColumnCursor) {
                ColumnCursor column = (ColumnCursor) field;
                // Requires the outer subquery plan at blobIndex to be built already, since the
                // column binds to that plan's state.
                column.bind((CursorContext) outer.blobs[column
                        .blobIndex].statement.state, context.encoding);
            } else if (field instanceof JoinCursor) {
                resolveColumns(outer, ((JoinCursor) field).joinSource,
                        maxRows, context);
            } else if (field instanceof TableSpec) {
                ((TableSpec) field).resolve(outer, inner, maxRows, context);
            } else if (field instanceof ViewSpec) {
                ((ViewSpec) field).resolve(outer, inner, maxRows, context);
            }
        }
    }

    /**
     * Returns whether any join reported a change. The fields array is replaced only when its
     * length changed.
     */
    protected static final boolean rewriteChildren(BaseCursorState state,
            JoinCursor join, ObjectList joined) throws SQLException {
        boolean changed = false;
        ObjectList fields = new ObjectList(state.fields.length + 5);
        // The name map is rebuilt from scratch. Join cursors flatten their own fields into the list, and
        // any other field is registered under its new position.
        state.cache.clear();
        for (int i = 0; i < state.fields.length; i++) {
            ByteSource field = state.fields[i];
            if (field instanceof JoinCursor) {
                changed |= ((JoinCursor) field).joinInto(fields, state.cache,
                        join, joined);
            } else {
                registerNames(state.cache, field, fields.size());
                fields.add(field);
            }
        }
        if (fields.size() != state.fields.length) {
            state.fields = new ByteSource[fields.size()];
            fields.copyInto(state.fields);
        }
        return changed;
    }


    /**
     * Plans one SELECT. A union owner is passed to buildUnionBranch. Otherwise FROM items are
     * opened, subqueries attached, joins flattened, the select list expanded and resolved, INTO
     * and CONNECT BY checked, and the WHERE list planned. GROUP BY, ORDER BY and select stages are
     * then arranged into a RowBuffer and everything goes into CursorParams.
     */
    protected static CursorParams buildPlan(int expressionType, ParamQuery paramQuery,
            ExtraParams extraParams, BaseCursorState state, int entryPoint, boolean forceFetch,
            ExecutionContext executionContext) throws SQLException {
        if (extraParams.owner != null) {
            return buildUnionBranch(expressionType, paramQuery, extraParams.owner,
                    extraParams.extraOutput, null, state, entryPoint, executionContext);
        }
        // Type 73 never forces fetching.
        if (extraParams.type == 73 && forceFetch) {
            forceFetch = false;
        }
        // Extra arguments join the WHERE inputs. With GROUP BY (resultArgs) present, only non-null
        // entries move, taken from the end, and the rest stay in extraArgs.
        if (extraParams.extraArgs != null) {
            if (extraParams.resultArgs == null) {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = extraParams.extraArgs;
                } else {
                    extraParams.inputArgs.addAll(extraParams.extraArgs);
                }
                extraParams.extraArgs = null;
            } else {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                for (int i = extraParams.extraArgs.size() - 1; i >= 0; i--) {
                    if (!ExpressionUtil.isNullValue(extraParams.extraArgs.get(i))) {
                        extraParams.inputArgs.add(extraParams.extraArgs.remove(i));
                    }
                }
                if (extraParams.extraArgs.size() == 0) {
                    extraParams.extraArgs = null;
                }
            }
        }
        // fromType is 3 for a single FROM item that is not a source when fetching is not forced,
        // and 6 otherwise; 6 later forces fetching.
        int fromType = !forceFetch && extraParams.arguments.size() <= 1
                && !(extraParams.arguments.get(0) instanceof ByteSource) ? 3 : 6;
        state.fields = new ByteSource[extraParams.arguments == null ? 0 : extraParams.arguments.size()];
        for (int i = 0; i < state.fields.length; i++) {
            // With the ordering setting 7, FROM items are placed in reverse slot order; with three
            // items the first goes to slot 2.
            resolveFromItem(
                    extraParams.type,
                    state.fields,
                    state.request.connection.getSettings().ordering != 7 ? i : state.fields.length - 1 - i,
                    extraParams.arguments.get(i), state, fromType, entryPoint, executionContext);
        }
        // Subqueries are attached before resolveColumns, which binds to their plans.
        attachSubqueries(paramQuery, extraParams, state, entryPoint, executionContext);
        resolveColumns(state, state, entryPoint, executionContext);
        boolean needRewrite = false;
        // Every join filters its rows into the WHERE inputs, and rewriteChildren then flattens the
        // fields, so the slots below refer to the flattened list.
        for (int i = 0; i < state.fields.length; i++) {
            ByteSource cursor = state.fields[i];
            if (cursor instanceof JoinCursor) {
                JoinCursor jc = (JoinCursor) cursor;
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                jc.filterRows(extraParams.inputArgs);
                needRewrite = true;
            }
        }
        if (needRewrite) {
            rewriteChildren(state, null, extraParams.inputArgs);
            if (extraParams.inputArgs.size() == 0) {
                extraParams.inputArgs = null;
            }
        }
        // resultSet is sized before buildSelectColumns fills it, and is dropped if that call
        // leaves it empty.
        state.resultSet = new SharedState(extraParams.batchArgs.size(), true);
        state.rowCache = expandSelectItems(extraParams.batchArgs, state);
        if (state.resultSet.size() == 0) {
            state.resultSet = null;
        }
        // rowLoaded starts all false; collectDependentSlots marks the select entries that contain
        // aggregates.
        state.rowLoaded = new boolean[state.rowCache.length];
        NamedValue[] variables = null;
        // INTO variables must match the select list one to one and must already exist on the
        // connection. Example: three columns into two variables reports one missing
        // column-identifier.
        if (extraParams.outputArgs != null) {
            if (extraParams.outputArgs.size() != state.rowCache.length) {
                if (extraParams.outputArgs.size() > state.rowCache.length) {
                    throw SQLState.SQLException(
                            "Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                    + (extraParams.outputArgs.size() - state.rowCache.length)
                                    + " insert-value.", 135169);
                }
                throw SQLState.SQLException(
                        "Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                + (state.rowCache.length - extraParams.outputArgs.size())
                                + " column-identifier.", 135169);
            }
            variables = new NamedValue[extraParams.outputArgs.size()];
            for (int i = 0; i < variables.length; i++) {
                variables[i] = state.request.connection.variables
                        .find((String) extraParams.outputArgs.get(i));
                if (variables[i] == null) {
                    throw SQLState.SQLException("Can't find variable: "
                            + extraParams.outputArgs.get(i) + " in connection "
                            + state.request.connection.getCatalog(), 213250);
                }
            }
        }
        CacheSlot connectBy = null;
        // Entry 0 is added as a WHERE condition, entry 1 == TRUE lets loops pass, and entry 2
        // chooses which of entries 3 and 4 is the key compared with the parent and which gives the
        // value handed down. Any other entry 2 drops CONNECT BY, and more than one field is
        // rejected.
        if (extraParams.paramValues != null) {
            if (state.fields.length > 1) {
                throw SQLState.SQLException("The START WITH initial-condition connect by "
                        + "[nocycle] recurse-condition  can not assign filter condition "
                        + "or join filter condition in multi table.", 270337);
            } else {
                // Each side of the recurse condition may depend on at most one slot.
                if (collectDependentSlots(extraParams.paramValues, 3, state, 0).length > 1
                        || collectDependentSlots(extraParams.paramValues, 4, state, 0).length > 1) {
                    throw SQLState.SQLException("The START WITH initial-condition connect by "
                            + "[nocycle] recurse-condition  can not assign filter condition "
                            + "or join filter condition in multi table.", 270337);
                }
            }
            if (extraParams.paramValues[0] != null) {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                extraParams.inputArgs.add(extraParams.paramValues[0]);
            }
            connectBy = new CacheSlot();
            connectBy.ready = extraParams.paramValues[1] == Boolean.TRUE;
            if (extraParams.paramValues[2] == Boolean.TRUE) {
                connectBy.value = extraParams.paramValues[3];
                connectBy.key = extraParams.paramValues[4];
            } else {
                if (extraParams.paramValues[2] == Boolean.FALSE) {
                    connectBy.value = extraParams.paramValues[4];
                    connectBy.key = extraParams.paramValues[3];
                } else {
                    connectBy = null;
                }
            }
            String sql = connectBy == null ? null : ExpressionUtil.appendSql(new StringBuffer(), connectBy.key).toString();
            // When the source reports index support for equality on the key text, a Condition with
            // an open right side is kept, and expandConnectByTree fills it with each parent value.
            if (connectBy != null && state.fields[0].indexStatus(35, sql, new Object[] { connectBy.key, executionContext }) != 0) {
                connectBy.owner = new Condition(0, 35, connectBy.key, null, sql, 1);
            }
            state.rowSet = connectBy;
        }
        // WHERE planning may reorder state.fields, so it runs before the select list's slots are
        // collected below.
        ValueChecker inputArgs = buildPlan(extraParams.inputArgs, state, true, expressionType);
        boolean containsMaxAgg = false;
        if (paramQuery != null) {
            boolean[] flagHolder = null;
            if (paramQuery instanceof AbstractResultSet) {
                flagHolder = new boolean[1];
            }
            // For a result-set query, found tells whether a source is the query itself; otherwise
            // each such source gets a row-number bound.
            markReferenced(flagHolder, inputArgs, state.fields, paramQuery);
            if (flagHolder != null) {
                containsMaxAgg = flagHolder[0];
            }
        }
        IntList nullCheckIndices = new IntList(state.rowCache.length);
        IntList[] aggColumnGroups = IntList.createMany(state.fields.length, state.rowCache.length);
        for (int i = 0; i < state.rowCache.length; i++) {
            // the returned slots may start with special negative markers instead of table indexes
            int result[] = collectDependentSlots(state.rowCache, i, state, 1);
            int base = result[0] == -2147483546 ? 1 : 0;
            if (result[base] == -2147483544) {
                result[base] = 0;
            } else if (result[base] == -2147483543) {
                int cnt = state.fields.length;
                if (cnt == 1) {
                    result[base] = cnt - 1;
                } else {
                    result = new int[] { cnt - 2, cnt - 1 };
                }
            }
            // A select entry that depends on nothing, or only on the aggregate marker, or that has
            // no fields goes to nullCheckIndices; any other entry is filed under its last slot.
            if (result[base] == -2147483545 || (result[base] == -2147483548 && result.length == 1)
                    || state.fields.length == 0) {
                nullCheckIndices.add(i);
            } else {
                int slot = result[result.length - 1];
                aggColumnGroups[slot].add(i);
            }
        }
        int[] ordering = null;
        if (nullCheckIndices.size() > 0) {
            ordering = nullCheckIndices.toArray();
        }
        int[][] groupIndices = IntList.toArrays(aggColumnGroups);
        RowBuffer orderCommand = null;
        // Without aggregates, the aggregate bookkeeping is dropped. With them, CONNECT BY is
        // rejected and, without GROUP BY, the extraOutput select stage is dropped.
        if (state.pendingRows.size() == 0) {
            state.rowLoaded = null;
            state.pendingRows = null;
        } else {
            if (state.rowSet != null) {
                throw SQLState.SQLException("The START WITH initial-condition connect by "
                        + "[nocycle] recurse-condition  can not allow aggregate functions.",
                        270337);
            }
            if (extraParams.resultArgs == null) {
                extraParams.extraOutput = null;
            }
        }
        // The remaining extra arguments are resolved with flags 11, so they may contain aggregates
        // and their column references are recorded in rowMap.
        if (extraParams.extraArgs != null) {
            state.valueCache = extraParams.extraArgs.toArray();
            for (int i = 0; i < state.valueCache.length; i++) {
                collectDependentSlots(state.valueCache, i, state, 11);
            }
        }
        int maxRows = Integer.MAX_VALUE;
        boolean sortOrdering = extraParams.sql != null;
        // A RowBuffer is built for an ordering (sql), GROUP BY (resultArgs) or select stage
        // (extraOutput). select starts with one group per field, and each multi-source WHERE
        // condition merges the groups of the fields it spans.
        if (sortOrdering || extraParams.resultArgs != null
                || extraParams.extraOutput != null) {
            ObjectList select = new ObjectList(state.fields.length);
            for (int i = 0; i < state.fields.length; i++) {
                addToGroup(select, i);
            }
            if (inputArgs.values != null) {
                for (int i = 0; i < inputArgs.values.length; i++) {
                    int ia[] = collectDependentSlots(inputArgs.values, i, state, 0);
                    int base = ia[0] == -2147483546 ? 1 : 0;
                    if (base < ia.length - 1) {
                        mergeIntoGroup(select, ia, base, ia.length);
                    }
                }
            }
            orderCommand = new RowBuffer();
            IntMap orderToken = null;
            if (sortOrdering) {
                ObjectList akey = null;
                if (extraParams.sql instanceof ObjectList) {
                    akey = (ObjectList) extraParams.sql;
                } else {
                    // For an sql that is neither a list nor TRUE, the keys are the columns of
                    // every table the select list uses, skipping internal names, with the columns
                    // that appear in the select list moved to the front in select order.
                    if (extraParams.sql != Boolean.TRUE) {
                        ObjectList ordering2 = new ObjectList(20);
                        IntList directColumns = new IntList(state.fields.length);
                        for (int i = 0; i < state.rowCache.length; i++) {
                            int[] j = collectDependentSlots(state.rowCache, i, state, 1);
                            int base = j[0] == -2147483548 ? 1 : 0;
                            if (j[0] == -2147483546) {
                                base = 1;
                            }
                            if (j[base] == -2147483544) {
                                j[base] = 0;
                            } else if (j[base] == -2147483543) {
                                int cnt = state.fields.length;
                                if (cnt == 1) {
                                    j[base] = cnt - 1;
                                } else {
                                    j = new int[] { cnt - 2, cnt - 1 };
                                }
                            }
                            if (j[base] == -2147483545) {
                                nullCheckIndices.add(i);
                            } else {
                                for (int j0 = base; j0 < j.length; j0++) {
                                    if (!directColumns.contains(j[j0])) {
                                        directColumns.add(j[j0]);
                                    }
                                }
                                if (directColumns.size() == state.fields.length) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < directColumns.size(); i++) {
                            ByteSource cursor = state.fields[directColumns.get(i)];
                            for (int j = 0; j < cursor.getColumnCount(); j++) {
                                ColumnDescriptor operand = cursor.getColumn(j);
                                if (NameUtil.isInternalName(operand.getName())) {
                                    continue;
                                }
                                ValueWrapper prefix = new ValueWrapper(operand.getName());
                                prefix.bind(operand);
                                ordering2.add(prefix);
                            }
                        }
                        for (int i = state.rowCache.length - 1; i >= 0; i--) {
                            int j = ordering2.indexOf(state.rowCache[i]);
                            if (j >= 0) {
                                ordering2.insert(0, ordering2.remove(j));
                            }
                        }
                        akey = ordering2;
                    } else {
                        // For sql TRUE, the keys are the distinct select entries that contain no
                        // aggregate.
                        ObjectList ordering2 = new ObjectList(20);
                        for (int i = 0; i < state.rowCache.length; i++) {
                            if (state.rowLoaded != null && state.rowLoaded[i]) {
                                continue;
                            }
                            if (ordering2.indexOf(state.rowCache[i]) < 0) {
                                ordering2.add(state.rowCache[i]);
                            }
                        }
                        if (ordering2.size() > 0) {
                            akey = ordering2;
                        }
                    }
                }
                if (akey != null) {
                    orderToken = new IntMap(akey.size());
                    buildOrderBy(akey, state, orderCommand, select, orderToken);
                }
            }
            IntMap groupToken = null;
            if (extraParams.resultArgs != null) {
                groupToken = new IntMap(extraParams.resultArgs.size());
                buildGroupBy(extraParams.resultArgs, state, orderCommand, select, groupToken);
            }
            IntMap srcToken = null;
            if (extraParams.extraOutput != null) {
                srcToken = new IntMap(extraParams.extraOutput.size());
                buildSelectColumns(extraParams.extraOutput.toArray(), state, orderCommand, select, srcToken);
            }
            // The slot array is fixed only after all three builders have added to select, because
            // selectMatching maps every token against it.
            orderCommand.indexes = mergeGroups(select);
            if (orderToken != null) {
                // An empty key map limits the result to one row.
                if (orderToken.size() == 0) {
                    maxRows = 1;
                } else {
                    orderCommand.remaining = selectMatching(orderToken, orderCommand.indexes);
                }
            }
            if (groupToken != null) {
                orderCommand.sortIndex = selectMatching(groupToken, orderCommand.indexes);
            }
            if (srcToken != null) {
                orderCommand.pending = selectMatching(srcToken, orderCommand.indexes);
            }
        }
        // Once aggregates or DISTINCT/GROUP BY columns exist, every entry of state.rowMap must
        // equal one of the distinct or group columns. With aggregates but no such columns, i stays
        // 0, so any entry at all is rejected. In every other case the list is dropped.
        if (state.rowMap.size() != 0
                && (state.rowLoaded != null || (orderCommand != null && (orderCommand.rawValues != null || orderCommand.keys != null)))) {
            int i = 0;
            if (orderCommand != null && (orderCommand.rawValues != null || orderCommand.keys != null)) {
                while (i < state.rowMap.size()) {
                    if (!containsOperand(state.rowMap.get(i), orderCommand)) {
                        break;
                    }
                    i++;
                }
            }
            if (i < state.rowMap.size()) {
                throw SQLState
                        .SQLException("The column " + state.rowMap.get(i)
                                + " can't calculate since it's not a distinct or group by column.",
                                270336);
            }
        } else {
            state.rowMap = null;
        }
        if (orderCommand != null) {
            // flag is kept only for aggregate queries with GROUP BY, and then at most 30 keys are
            // allowed, as the error text states.
            if (extraParams.flag != null && state.rowLoaded != null && orderCommand.sortIndex != null) {
                orderCommand.dirty = extraParams.flag;
                if (orderCommand.dirty != null && orderCommand.keys.length > 30) {
                    throw SQLState
                            .SQLException("The maximum number of columns or expressions "
                                    + "in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.",
                                    40960);
                }
            }
            orderCommand.flushPending();
            // One table, a single select-stage value and no sorting or grouping: when indexStatus
            // for operator 96 on that expression is positive, the select stage is replaced by an
            // operator-96 range condition that gets priority 91 or 92 from the nulls flag.
            if (orderCommand.indexes.length <= 1) {
                if (orderCommand.values != null && orderCommand.values.length == 1
                        && orderCommand.keys == null && orderCommand.rawValues == null) {
                    String columnName = ExpressionUtil.appendSql(new StringBuffer(), orderCommand.values[0]).toString();
                    if (state.fields[0].indexStatus(96, columnName,
                            new Object[] { orderCommand.values[0],
                                    state.request.connection.getSettings() }) > 0) {
                        // With no filter, a one-entry checker is built from an Expression. It
                        // replaces inputArgs only if it indexes table 0 at position 0.
                        if (inputArgs.values == null) {
                            ObjectList columns = new ObjectList(1);
                            columns.add(new Expression(96, orderCommand.values[0],
                                    orderCommand.nulls[0] ? Boolean.TRUE : Boolean.FALSE));
                            ValueChecker inputArgs2 = buildPlan(columns, state, false,
                                    expressionType);
                            if (inputArgs2.columnIndexes != null && inputArgs2.columnIndexes[0] != null
                                    && inputArgs2.columnIndexes[0][0] != null) {
                                inputArgs = inputArgs2;
                                Condition cond2 = (Condition) inputArgs.values[0];
                                orderCommand.values = null;
                                orderCommand.pending = null;
                                cond2.priority = orderCommand.nulls[0] ? 92 : 91;
                                cond2.prefixChar = 96;
                            }
                        } else if (inputArgs.columnIndexes != null && inputArgs.columnIndexes[0] != null
                                && inputArgs.columnIndexes[0][0] != null) {
                            // With existing range conditions, exactly one must have the same
                            // column text; a second match cancels the reuse. The reused condition
                            // is swapped to the front.
                            int index = -1;
                            for (int i = 0; i < inputArgs.columnIndexes[0][0].length; i++) {
                                if (((Condition) inputArgs.values[inputArgs.columnIndexes[0][0][i]]).columnName
                                        .equals(columnName)) {
                                    if (index >= 0) {
                                        index = -1;
                                        break;
                                    }
                                    index = i;
                                }
                            }
                            if (index >= 0) {
                                orderCommand.values = null;
                                orderCommand.pending = null;
                                Condition cond2 = (Condition) inputArgs.values[inputArgs.columnIndexes[0][0][index]];
                                cond2.priority = orderCommand.nulls[0] ? 92 : 91;
                                cond2.prefixChar = 96;
                                if (index != 0) {
                                    int t = inputArgs.columnIndexes[0][0][index];
                                    inputArgs.columnIndexes[0][0][index] = inputArgs.columnIndexes[0][0][0];
                                    inputArgs.columnIndexes[0][0][0] = t;
                                }
                            }
                        }
                    }
                } else if (orderCommand.rawValues != null && orderCommand.rawValues.length == 1
                        && orderCommand.keys == null && orderCommand.values == null
                        && state.pendingRows == null && state.fields[0] instanceof AbstractResultSet) {
                    String columnName = ExpressionUtil.appendSql(new StringBuffer(), orderCommand.rawValues[0])
                            .toString();
                    if (state.fields[0].indexStatus(93, columnName,
                            new Object[] { orderCommand.rawValues[0],
                                    state.request.connection.getSettings() }) > 0) {
                        int likeMode = state.fields[0].indexStatus(93, columnName, null);
                        int prefixChar = likeMode != 2 && likeMode != 3 ? 93 : 96;
                        if (inputArgs.values == null) {
                            ObjectList columns = new ObjectList(1);
                            columns.add(new Expression(prefixChar, orderCommand.rawValues[0],
                                    orderCommand.rawNulls[0] ? Boolean.TRUE : Boolean.FALSE));
                            ValueChecker inputArgs2 = buildPlan(columns, state, false,
                                    expressionType);
                            if (inputArgs2.columnIndexes != null && inputArgs2.columnIndexes[0] != null
                                    && inputArgs2.columnIndexes[0][0] != null) {
                                inputArgs = inputArgs2;
                                Condition cond2 = (Condition) inputArgs.values[0];
                                orderCommand.rawValues = null;
                                orderCommand.remaining = null;
                                cond2.priority = orderCommand.rawNulls[0] ? 92 : 91;
                                cond2.prefixChar = prefixChar;
                            }
                        } else if (inputArgs.columnIndexes != null && inputArgs.columnIndexes[0] != null
                                && inputArgs.columnIndexes[0][0] != null && prefixChar == 96) {
                            int index = -1;
                            for (int i = 0; i < inputArgs.columnIndexes[0][0].length; i++) {
                                if (((Condition) inputArgs.values[inputArgs.columnIndexes[0][0][i]]).columnName
                                        .equals(columnName)) {
                                    if (index >= 0) {
                                        index = -1;
                                        break;
                                    }
                                    index = i;
                                }
                            }
                            if (index >= 0) {
                                orderCommand.rawValues = null;
                                orderCommand.remaining = null;
                                Condition cond2 = (Condition) inputArgs.values[inputArgs.columnIndexes[0][0][index]];
                                cond2.priority = orderCommand.rawNulls[0] ? 92 : 91;
                                cond2.prefixChar = prefixChar;
                                if (index != 0) {
                                    int t = inputArgs.columnIndexes[0][0][index];
                                    inputArgs.columnIndexes[0][0][index] = inputArgs.columnIndexes[0][0][0];
                                    inputArgs.columnIndexes[0][0][0] = t;
                                }
                            }
                        }
                    }
                }
            }
            // A RowBuffer left with no ordering keys, grouping keys or select values is discarded.
            if (ExpressionUtil.isEmpty(orderCommand.rawValues) && ExpressionUtil.isEmpty(orderCommand.keys)
                    && ExpressionUtil.isEmpty(orderCommand.values)) {
                orderCommand = null;
            }
        }
        // Fetching is forced for fromType 6, for aggregates and for GROUP BY.
        if (!forceFetch && (fromType == 6 || state.rowLoaded != null
                || (orderCommand != null && orderCommand.keys != null))) {
            forceFetch = true;
        }
        short batchSize = 100;
        // target is either a row cap, a Number that can only lower maxRows, or an array whose
        // first element sets the batch size.
        if (extraParams.target != null) {
            if (extraParams.target instanceof Number) {
                int n = ((Number) extraParams.target).intValue();
                if (maxRows > n) {
                    maxRows = n;
                }
            } else {
                if (extraParams.target instanceof Object[]) {
                    batchSize = ((Number) ((Object[]) extraParams.target)[0]).shortValue();
                }
            }
        }
        boolean lookOnly = false;
        // With INTO variables maxRows is 2, so a second row can be detected. Otherwise a query
        // without aggregates is look-only, and an aggregate subquery inherits the streaming flag
        // of its blob.
        if (state.fields.length != 0) {
            if (variables != null) {
                maxRows = 2;
            } else {
                if (state.rowLoaded == null) {
                    lookOnly = true;
                } else if (hasCursorSource(state)) {
                    CursorContext rowContext = getCursorSource(state);
                    lookOnly = rowContext.context.blobs[rowContext.maxRows].streaming;
                }
            }
        }
        if (containsMaxAgg) {
            lookOnly = false;
        }
        // Unless the settings flags equal 4096, every range condition is flagged.
        if (inputArgs.columnIndexes != null && state.request.connection.getSettings().flags != 4096) {
            for (int i = 0; i < inputArgs.columnIndexes.length; i++) {
                if (inputArgs.columnIndexes[i] == null) {
                    continue;
                }
                for (int j = 0; j < inputArgs.columnIndexes[i].length; j++) {
                    if (inputArgs.columnIndexes[i][j] == null) {
                        continue;
                    }
                    for (int k = 0; k < inputArgs.columnIndexes[i][j].length; k++) {
                        ((Condition) inputArgs.values[inputArgs.columnIndexes[i][j][k]]).flag = true;
                    }
                }
            }
        }
        CursorParams context = new CursorParams(state, variables, inputArgs, connectBy, ordering,
                groupIndices, orderCommand, forceFetch, extraParams.type == 73, maxRows,
                batchSize, lookOnly);
        // A lone aggregate of function type 3 with no qualifier as the only select item is marked
        // singleRow, but only when no diagonal cell has key conditions and no table after the
        // first has range conditions.
        if (state.rowLoaded != null && state.rowLoaded.length == 1
                && (orderCommand == null || (orderCommand.rawValues == null && orderCommand.keys == null))) {
            AggregateFunction aggregate = (AggregateFunction) state.pendingRows.get(0);
            boolean matched = aggregate.getFunctionType() == 3 && aggregate.getQualifier() == null
                    && (aggregate == state.rowCache[0]
                            || (state.rowCache[0] instanceof ValueWrapper
                                    && aggregate == ((ValueWrapper) state.rowCache[0]).unwrap()));
            if (matched) {
                for (int i = 0; i < state.fields.length; i++) {
                    for (int j = 0; j < state.fields.length; j++) {
                        if (inputArgs.keyIndexes[i][i] != null) {
                            matched = false;
                            break;
                        }
                    }
                }
            }
            if (matched) {
                for (int i = 1; i < state.fields.length; i++) {
                    for (int j = 0; j < state.fields.length; j++) {
                        if (inputArgs.columnIndexes[i][i] != null) {
                            matched = false;
                            break;
                        }
                    }
                }
                context.singleRow = matched;
            }
        }
        return context;
    }

    /**
     * True when o equals an ORDER BY raw value or a GROUP BY key, compared with equals rather than
     * identity.
     */
    private static final boolean containsOperand(Object o, RowBuffer cursor) {
        if (cursor.rawValues != null) {
            for (int i = 0; i < cursor.rawValues.length; i++) {
                if (o.equals(cursor.rawValues[i])) {
                    return true;
                }
            }
        }
        if (cursor.keys != null) {
            for (int i = 0; i < cursor.keys.length; i++) {
                if (o.equals(cursor.keys[i])) {
                    return true;
                }
            }
        }
        return false;
    }

  private static final int DEFAULT_BLOCK_SIZE = 8;

  /**
   * Runs a set-operation plan. When there is no ORDER BY, every operator is 58, and every branch
   * is non-streaming, ordered or without condition values, the branch results are chained with
   * ConcatResultSet. Otherwise rows are materialized and merged per operator.
   */
  private static com.valsalia.sql.common.CommonResultSet buildCursor(boolean useClient, CursorParams params, DatabaseStatement statement, int maxRows, int lockTimeout, boolean flag, com.valsalia.concurrent.ExecutionContext context) throws SQLException {
    com.valsalia.sql.common.CommonResultSet re = prepareQuery(useClient, params.subqueries[0], statement, maxRows, lockTimeout, flag, false, context);

    if (params.orderBy == null) {
      int lastOrBefore = 0;
      while ((lastOrBefore < params.setOperators.length) && (params.setOperators[lastOrBefore] == 58))
        ++lastOrBefore;
      if (lastOrBefore == params.setOperators.length) {
        int subqueryRows = 0;
        while ((subqueryRows < params.subqueries.length) && 
          (!params.subqueries[subqueryRows].streaming || (params.subqueries[subqueryRows].orderBy != null) || (params.subqueries[subqueryRows].condition.values == null)))
        {
          ++subqueryRows;
        }

        // the results can simply be chained one after another
        if (subqueryRows == params.subqueries.length) {
          for (int i = 1; i < params.subqueries.length; ++i) {
            com.valsalia.sql.common.CommonResultSet ce = prepareQuery(useClient, params.subqueries[i], statement, maxRows, lockTimeout, flag, false, context);

            re = new ConcatResultSet(re, ce);
          }
          return re;
        }

      }

    }

    ObjectList mergedRows = collectRows(re, context);
    for (int i = 1; i < params.subqueries.length; ++i) {
      com.valsalia.sql.common.CommonResultSet ce = prepareQuery(useClient, params.subqueries[i], statement, maxRows, lockTimeout, flag, false, context);
      switch (params.setOperators[(i - 1)]) {
      // Operator 55 keeps the list sorted and inserts each new row at its search position unless
      // an equal row already exists.
      case 55:
        if ((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))))
          mergedRows.sort(context.encoding);
        int idx;
        while (ce.next()) {
          Object[] rowVal = ce.currentRow();
          idx = mergedRows.search(rowVal, context.encoding);

          if (idx >= 0)
            continue;
          idx = -1 - idx;
          mergedRows.insert(idx, com.valsalia.global.BinarySearch.copy(rowVal));
        }

        break;
      case 56:
        // 56 and 57 are told whether the accumulated list still needs sorting, which it does
        // unless the previous operator was 55, 56 or 57.
        mergedRows.intersect((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))), collectRows(ce, context), context.encoding);

        break;
      case 57:
        mergedRows.except((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))), collectRows(ce, context), context.encoding);

        break;
      case 58:
        // 58 appends every row of the branch as it comes.
        while (ce.next()) {
          mergedRows.add((Object) com.valsalia.global.BinarySearch.copy(ce.currentRow()));
        }
        break;
      case 59:
        mergedRows.intersectAll(collectRows(ce, context), context.encoding);

        break;
      case 60:
        mergedRows.exceptAll(collectRows(ce, context), context.encoding);
      }

      ce.close();
    }

    // A union-level ORDER BY sorts by the select positions computed in buildUnionBranch.
    if (params.orderBy != null) {
      mergedRows.orderBy(params.orderBy.remaining, params.orderBy.rawNulls, context.encoding);
    }
    // The merged result takes the first branch's columns, statement and warnings before that
    // branch is closed.
    com.valsalia.sql.common.ColumnDescriptor[] descriptors = re.getColumns();
    com.valsalia.sql.common.VirtualResultSet rs = new com.valsalia.sql.common.VirtualResultSet(descriptors, mergedRows, context.encoding);
    rs.setStatement(re.getStatement());
    if (re.getWarnings() != null) rs.addWarning(re.getWarnings());
    re.close();
    return rs; } 
  /**
   * Copies every remaining row of re into a new list; re is left at its end and not closed.
   */
  private static ObjectList collectRows(com.valsalia.sql.common.CommonResultSet re, com.valsalia.concurrent.ExecutionContext context) throws SQLException {
    ObjectList newRows = new ObjectList();
    while (re.next()) {
      newRows.add((Object) com.valsalia.global.BinarySearch.copy(re.currentRow()));
    }
    return newRows;
  }

  /**
   * Executes a planned SELECT and returns its result set. Set operations go to buildCursor, a
   * query without tables yields one evaluated row, and otherwise a nested or extended executor is
   * set up and, for non-streaming queries, the rows are fetched at once.
   */
  protected static com.valsalia.sql.common.CommonResultSet prepareQuery(boolean readOnly, CursorParams params, DatabaseStatement statement, int maxRows, int fetchSize, boolean wantsScrollable, boolean forceCursor, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    int effectiveMaxRows = (wantsScrollable) ? 0 : maxRows;
    if (wantsScrollable) {
      effectiveMaxRows = 0;
    }

    // percent 0 or rowLimit 0 switches off both limits and the row cap; otherwise a cap of 0 means
    // unlimited.
    if ((params.percent == 0) || (params.rowLimit == 0)) {
      effectiveMaxRows = 0;
      params.rowLimit = 0;
      params.percent = 0;
    } else if (effectiveMaxRows == 0) {
      effectiveMaxRows = 2147483647;
    }

    // Without ORDER BY, a smaller row limit becomes the cap; rowLimit 10 with a cap of 100 gives
    // 10.
    if ((params.rowLimit < effectiveMaxRows) && (params.orderBy == null)) {
      effectiveMaxRows = params.rowLimit;
    }

    if (params.subqueries != null) {
      return buildCursor(readOnly, params, statement, maxRows, fetchSize, wantsScrollable, context);
    }
    BaseCursorState info = (BaseCursorState)params.state;
    propagateFlags(readOnly, info, statement, maxRows, fetchSize, context);
    int i;
    // no source tables: a single row of evaluated expressions
    if (info.fields.length == 0) {
      com.valsalia.sql.common.ColumnDescriptor[] field = ColumnDescriptor.fromColumns(info.rowCache, context.encoding);

      // A single column whose label is its name is labelled 'Expression'.
      if ((field.length == 1) && (field[0].getLabel() == field[0].getName()))
        field[0].setLabel("Expression");
      // Aggregates are evaluated once before the select values that read them are resolved.
      if (info.pendingRows != null)
      {
        for (i = 0; i < info.pendingRows.size(); ++i) {
          ((Evaluable)info.pendingRows.get(i)).evaluate(context.flags, context.encoding);
        }
      }
      Object[] cond = new Object[field.length];
      for (i = 0; i < field.length; ++i) {
        cond[i] = com.valsalia.expr.ExpressionUtil.resolveValue(info.rowCache[i], context.flags, context.encoding);
      }
      ObjectList dataList = new ObjectList(1);
      dataList.add((Object) cond);
      com.valsalia.sql.common.VirtualResultSet rs = new com.valsalia.sql.common.VirtualResultSet(field, dataList, context.encoding);
      rs.setStatement(statement);

      if (params.intoVariables != null) {
        for (i = 0; i < cond.length; ++i) {
          params.intoVariables[i].setValue(com.valsalia.expr.ExpressionUtil.castValue(params.intoVariables[i].getType(), cond[i], context.flags, context.encoding));
        }
      }

      return rs;
    }

    for (i = 0; i < info.fields.length; ++i) {
      ByteSource aktFrom = info.fields[i];
      // Joins evaluate their inner rows first, bounded by the cap only when there are no WHERE
      // values.
      if (aktFrom instanceof JoinCursor) {
        ((JoinCursor)aktFrom).evaluate(params.condition.values == null ? effectiveMaxRows : 2147483647, context);
      }
    }

    QueryRunner rs = null;
    SelectExecutor executor = null;

    // primary is the streaming flag. A non-primary query is materialized, and its executor is
    // released in finally.
    boolean primary = params.streaming;
    try
    {
      // When validate fails, no rows are fetched; a singleRow query is then materialized at once
      // with no cap.
      boolean isActualQuery = params.condition.validate(context.flags, context.encoding);
      ObjectList dataList;
      if (isActualQuery)
      {
        // These are initial capacities only: one row for aggregates without GROUP BY, 50 with it,
        // the cap up to 2000 or else 500, and 300 when unlimited.
        if (info.pendingRows != null) {
          if ((params.orderBy == null) || (com.valsalia.expr.ExpressionUtil.isNullValue(params.orderBy.keys)))
            dataList = new ObjectList(1);
          else
            dataList = new ObjectList(50);
        }
        else if (effectiveMaxRows != 2147483647) dataList = new ObjectList((effectiveMaxRows <= 2000) ? effectiveMaxRows : 500); else
          dataList = new ObjectList(300);

      }
      else if (params.singleRow) {
        dataList = new ObjectList(1);
        primary = false;
        effectiveMaxRows = 0;
      } else {
        dataList = new ObjectList(10);
      }

      // A slot past the select list holds the row bookmark for primary non-singleRow queries and
      // for CONNECT BY, which repositions on it.
      Object[] cond = new Object[info.rowCache.length + (((!primary) || (params.singleRow)) && (params.connectBy == null) ? 0 : 1)];

      // Constant select columns are evaluated once up front.
      if (params.constantColumns != null) {
        for (i = 0; i < params.constantColumns.length; ++i) {
          cond[params.constantColumns[i]] = com.valsalia.expr.ExpressionUtil.resolveValue(info.rowCache[params.constantColumns[i]], context.flags, context.encoding);
        }
      }

      if (isActualQuery) {
        int localMaxRows = (params.connectBy == null) ? fetchSize : effectiveMaxRows;

        // Without a RowBuffer, a NestedExecutor walks the sources directly. Otherwise an
        // ExtendedExecutor reads the staged writer, built now unless forceCursor defers it to a
        // ResultFilter.
        if (params.orderBy == null) {
          NestedExecutor x = new NestedExecutor(params, info, cond, effectiveMaxRows, localMaxRows);

          executor = x;

          x.joinPlan = params.joinPlan;

          x.cursors = new ScrollableCursor[info.fields.length][info.fields.length];
        } else {
          ExtendedExecutor ext = new ExtendedExecutor(params, info, cond, effectiveMaxRows, localMaxRows, context.flags);

          executor = ext;

          if (forceCursor)
            ext.filter = new ResultFilter(params.condition, params.orderBy);
          else {
            rebuildTree(ext, params.condition, info.fields, params.orderBy, ext.keys, effectiveMaxRows, context);
          }

        }

        // Limits are recorded when percent is below 100 or rowLimit is below the cap.
        if ((params.percent < 100) || (params.rowLimit < effectiveMaxRows)) {
          int[] conv = { params.rowLimit, params.percent };
          executor.limits = conv;
        }
      }
      rs = new QueryRunner(statement, info.fields, info.cache, info.rowCache, dataList, params.outputFlags, context);

      rs.setExecutor(executor, params.connectBy == null);

      if (!forceCursor) {
        rs.prepare();
      }

      // Non-streaming and CONNECT BY queries fetch their rows now.
      if ((!primary) || (params.connectBy != null)) {
        if (isActualQuery) {
          if (executor instanceof NestedExecutor)
          {
            // A count-only query, with strict set or mode other than 2, multiplies the sizes of
            // the levels instead of fetching. Each deeper level's cells are filled with type 46,
            // and the loop stops once the product is 0.
            if ((params.countOnly) && ((context.strict) || (params.state.request.connection.getSettings().mode != 2))) {
              // multiply the row counts of each join level
              int rowCount = 1;
              int level = 0;
              while (rowCount > 0)
              {
                if (((NestedExecutor)executor).cursors[level][level] == null)
                  rowCount *= info.fields[level].getRowCount();
                else {
                  rowCount *= ((NestedExecutor)executor).cursors[level][level].getRowCount();
                }
                if (level == info.fields.length - 1)
                  break;
                ++level;
                fillRows(((NestedExecutor)executor).cursors, level, ((NestedExecutor)executor).condition, info.fields, 46, effectiveMaxRows, context);
              }

              Object[] rowData = { new Integer(rowCount) };
              dataList.add((Object) rowData);
            } else {
              fillResultRows(info.fields, info.rowCache, dataList, (NestedExecutor)executor, executor.fetchSize, (executor.aggregates != null) && (executor.groupColumns == null), context);
            }
          }
          else
          {
            pumpRows(info.fields, info.rowCache, dataList, (ExtendedExecutor)executor, executor.fetchSize, (executor.aggregates != null) && (executor.groupColumns == null), context);
          }

        }

        // Each fetched root row is kept only if its bookmark still positions the first table, and
        // it is followed by its descendants starting at depth 2.
        if (params.connectBy != null)
        {
          ObjectList UtilBytes = new ObjectList();

          UtilBytes.addAll(dataList);
          dataList.clear();
          ByteSource firstFrom = info.fields[0];

          for (i = 0; i < UtilBytes.size(); ++i)
          {
            Object[] row = (Object[])UtilBytes.get(i);

            FlaggedBytes value = (FlaggedBytes)row[info.rowCache.length];
            if (!firstFrom.moveToBookmark(value.data)) continue;

            dataList.add((Object) row);
            IndexResolver vh = new IndexResolver();

            expandConnectByTree(params.connectBy, vh, 2, com.valsalia.expr.ExpressionUtil.resolveValue(params.connectBy.value, context.flags, context.encoding), firstFrom, info.rowCache, dataList, effectiveMaxRows, context);
          }

        }

        // INTO variables take the values in cond, which holds the last fetched row. More than one
        // row throws 5159; no row leaves the variables unchanged.
        if (params.intoVariables != null)
        {
          if (dataList.size() == 1) {
            for (i = 0; i < cond.length; ++i) {
              params.intoVariables[i].setValue(com.valsalia.expr.ExpressionUtil.castValue(params.intoVariables[i].getType(), cond[i], context.flags, context.encoding));
            }
          }
          else if (dataList.size() > 1) {
            throw SQLState.SQLException("single-row query returns more than one row for INTO variable[,...]", 5159);
          }

        }

      }

      // A streaming result keeps its sources. When it is not read-only, info drops its fields and
      // cache, which the runner already holds.
      if (primary) {
        if (readOnly) {
          rs.readOnly = readOnly;
        } else {
          info.fields = null;
          info.cache = null;
        }
      } else {
        rs.materialize();
      }

      rs.reset();
    } finally {
      if ((!primary) && (executor != null))
        executor.release();
    }

    return rs;
  }

  /**
   * Enumerates matching row combinations as per-source row lists: result[i] gets a row of source i
   * for every combination emitted, staged by its traverser. Storage type 4 uses an int list and
   * other sources a byte list.
   */
  protected static ScrollableCursor[] enumerateCombinations(int joinType, ByteSource[] sources, ValueChecker where, int maxRows, com.valsalia.concurrent.ExecutionContext context)
    throws SQLException
  {
    ScrollableCursor[][] cursors = new ScrollableCursor[sources.length][sources.length];
    IndexWalker[] result = new IndexWalker[sources.length];
    StepHandler[] traverser = new StepHandler[sources.length];

    int i;
    for (i = 0; i < sources.length; ++i) {
      if (sources[i].getStorageType() == 4) {
        result[i] = new IntListVector(new IntList(200), false, 0);

        traverser[i] = new FailedCommand();
      } else {
        result[i] = new LobImpl(new com.valsalia.collection.ByteArrayList(200), false, 0);

        traverser[i] = new AppendCommand();
      }
    }

    int joinCol = 0;

    fillRows(cursors, joinCol, where, sources, joinType, maxRows, context);

    bindCursor(sources[joinCol], cursors[joinCol][joinCol]);

    // Types 51 and 47 also emit partial combinations; types 52 and 47 add unmatched rows of source
    // 1 afterwards.
    boolean preMergeRequired = (joinType == 51) || (joinType == 47);

    boolean postMergeRequired = (joinType == 52) || (joinType == 47);

    // The loop walks levels like buildNestedJoin, emitting a combination whenever the last source
    // accepts a row.
    while (result[0].getRowCount() < maxRows) {
      if (advanceCursor(sources[joinCol], cursors[joinCol][joinCol], 1))
      {
        boolean match = canStepRow(joinCol, joinCol, sources, where, cursors[joinCol][joinCol], context.strict, context);

        if (match)
        {
          traverser[joinCol].process(sources[joinCol]);

          if (joinCol == sources.length - 1) {
            for (i = 0; i < sources.length; ++i)
              result[i].walkNode(traverser[i]);
          }
          else {
            traverser[(++joinCol)].onClose();

            fillRows(cursors, joinCol, where, sources, joinType, maxRows, context);

            bindCursor(sources[joinCol], cursors[joinCol][joinCol]);
          }

        }
        continue;
      }

      if (joinCol == 0)
      {
        break;
      }

      // outer join: keep the partial combination even without a match at this level
      if (preMergeRequired) if ((joinCol > 0) && (!traverser[joinCol].isDone())) {
          for (i = 0; i < sources.length; ++i)
            result[i].walkNode(traverser[i]);
        }

      --joinCol;
    }

    // The post-merge sorts source 1's collected rows, then scans source 1 through cell [1][0] and
    // emits each matching row that seekKey does not find among the first pos2 entries.
    if (postMergeRequired)
    {
      traverser[0].onClose();

      result[1].sort();
      int pos2 = result[1].getRowCount();

      bindCursor(sources[1], cursors[1][0]);

      while ((result[0].getRowCount() < maxRows) && (advanceCursor(sources[1], cursors[1][0], 1)))
      {
        boolean match = canStepRow(0, 1, sources, where, cursors[1][0], context.strict, context);

        if ((match) && (result[1].seekKey(pos2, sources[1]) < 0)) {
          traverser[1].process(sources[1]);
          for (i = 0; i < sources.length; ++i)
            result[i].walkNode(traverser[i]);
        }
      }
    }
    return result;
  }

  /**
   * Opens the single target table, registers it at slot 0, attaches subqueries and plans the range
   * conditions; every range condition of table 0 is flagged.
   */
  protected static PreparedSelect prepareSelect(SqlHolder req, CursorStateBase info, int lockTimeout, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    info.fields = new ParamQuery[] { info.request.connection.openUpdatableTable(req.type, req.tableName, 3, 0, true) };

    registerNames(info.cache, info.fields[0], 0);

    attachSubqueries(null, req, info, lockTimeout, context);

    ValueChecker result = buildPlan(req.ranges, info, false, 0);

    int[] ranges = result.columnIndexes[0][0];

    if (ranges != null) {
      for (int i = 0; i < ranges.length; ++i) {
        ((Condition)result.values[ranges[i]]).flag = true;
      }
    }

    return new PreparedSelect(info, result);
  }

  /**
   * Counts the rows that pass the plan. Range conditions narrow the scan through resolveKeyRange,
   * canStepRow with strict false skips deleted rows and applies key conditions, and
   * checkCurrent(true) must accept the row.
   */
  protected static int countMatchedRows(boolean count, PreparedSelect pr, DatabaseStatement statement, com.valsalia.concurrent.ExecutionContext context)
    throws SQLException
  {
    AbstractResultSet rs = (AbstractResultSet)pr.state.fields[0];

    propagateFlags(count, pr.state, statement, statement.getMaxRows(), statement.getFetchSize(), context);

    int hits = 0;
    if (pr.condition.validate(context.flags, context.encoding)) {
      ScrollableCursor cursors = resolveKeyRange(rs, pr.condition, context.flags);

      releaseCursor(rs, cursors);

      while (seekRow(rs, cursors, 1)) {
        boolean result = canStepRow(0, 0, pr.state.fields, pr.condition, cursors, false, context);

        if ((result) && (rs.checkCurrent(true)))
          ++hits;
      }
    }
    return hits;
  }

  /**
   * Prepares an update on one table: plans the WHERE, bounds the row numbers of an updatable
   * table, and turns each name/value pair into a column index and value expression, with the
   * values split into constant and row-dependent positions.
   */
  protected static PreparedRowOp prepareRowOp(UpdateCommand req, CursorStateBase info, int lockTimeout, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    AbstractResultSet rs = null;

    ParamQuery field = info.request.connection.openUpdatableTable(req.type, req.owner, 3, 0, true);

    info.fields = new ParamQuery[] { field };

    registerNames(info.cache, field, 0);

    if ((field instanceof AbstractResultSet) && (((AbstractResultSet)field).isUpdatable())) {
      rs = (AbstractResultSet)field;
    }

    attachSubqueries(rs, req, info, lockTimeout, context);

    ValueChecker vc = buildPlan(req.parameter, info, false, 0);

    // An updatable table gets its record-number bound, so rows the UPDATE moves past the end are
    // not visited again.
    if (rs != null) {
      markReferenced(null, vc, info.fields, rs);
    }
    ObjectList reqColVal = req.sourceFile;

    Object finalVal = null;
    int[] columnInfo = new int[reqColVal.size()];

    Object[] rowSetRowVal = new Object[columnInfo.length];
    boolean noRollback = false;

    ColumnDescriptor column = null;
    int pos = 0;
    IntList napos = new IntList(rowSetRowVal.length);

    IntList appos = new IntList(rowSetRowVal.length);
    for (int i = 0; i < columnInfo.length; ++i) {
      Object[] cv = (Object[])reqColVal.get(i);

      column = field.findColumn((String)cv[0]);

      // An unknown name is allowed only for _DeletedFlag with the value false, which sets
      // noRollback, and for _rowid_, which is ignored.
      if (column == null)
      {
        if ("_DeletedFlag".equals(cv[0])) {
          if (((cv[1] instanceof Boolean)) && (!((Boolean)cv[1]).booleanValue()))
          {
            noRollback = true;
          } else {
            throw SQLState.SQLException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
          }

        }
        else if (!"_rowid_".equals(cv[0])) {
          throw SQLState.SQLException("Can't find column: " + cv[0] + " in table " + field.getTableName(), 213249);
        }
      } else if (column.getIndex() < 0) {
        // A column with index -2 gives finalVal for the PreparedRowOp; a null value becomes FALSE.
        // It is not added to the column list.
        switch (column.getIndex())
        {
        case -2:
          finalVal = cv[1];
          if (finalVal == null) {
            finalVal = Boolean.FALSE;
          } else {
            rowSetRowVal[pos] = finalVal;
            collectDependentSlots(rowSetRowVal, pos, info, 0);
          }
          break;
        }
      } else {
        columnInfo[pos] = column.getIndex();

        rowSetRowVal[pos] = cv[1];

        int[] columnTyp = collectDependentSlots(rowSetRowVal, pos, info, 0);

        // Values that depend on no source go to napos and the others to appos, both by position in
        // rowSetRowVal.
        int index = 0;
        if (columnTyp[0] == -2147483546) {
          index = 1;
        }
        if (columnTyp[index] == -2147483545) {
          napos.add(pos);
        } else {
          appos.add(pos);
        }
        ++pos;
      }
    }

    // The arrays are trimmed when some pairs named no real column.
    if (pos != columnInfo.length) {
      int[] newColumnInfo = new int[pos];
      System.arraycopy(columnInfo, 0, newColumnInfo, 0, pos);

      columnInfo = newColumnInfo;
      rowSetRowVal = com.valsalia.global.BinarySearch.truncate(rowSetRowVal, pos);
    }

    int[] ranges = vc.columnIndexes[0][0];

    if (ranges != null) {
      for (int i = 0; i < ranges.length; ++i) {
        ((Condition)vc.values[ranges[i]]).flag = true;
      }
    }

    return new PreparedRowOp(info, vc, finalVal, columnInfo, rowSetRowVal, (napos.size() != 0) ? napos.toArray() : null, (appos.size() != 0) ? appos.toArray() : null, noRollback);
  }

  /**
   * Applies the prepared operation to every qualifying row. A row counts when hasBlock accepts it,
   * or, when no columns are set, when its lock change succeeds.
   */
  protected static int countAffectedRows(boolean forward, PreparedRowOp pr, DatabaseStatement statement, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    AbstractResultSet rs = (AbstractResultSet)pr.state.fields[0];

    int rowsAffected = 0;

    propagateFlags(forward, pr.state, statement, statement.getMaxRows(), statement.getFetchSize(), context);

    if (pr.condition.validate(context.flags, context.encoding)) {
      int i = 0;
      Object[] rowSetRowVal = new Object[pr.values.length];
      // Constant values are evaluated once before the scan.
      if (pr.constantIndexes != null) {
        for (i = 0; i < pr.constantIndexes.length; ++i) {
          rowSetRowVal[pr.constantIndexes[i]] = com.valsalia.expr.ExpressionUtil.resolveValue(pr.values[pr.constantIndexes[i]], context.flags, context.encoding);
        }
      }

      ScrollableCursor cursors = resolveKeyRange(rs, pr.condition, context.flags);

      releaseCursor(rs, cursors);

      while (seekRow(rs, cursors, 1)) {
        // deleted rows are skipped unless they are being undeleted or deleted rows are visible
        if ((pr.undelete) || (context.strict) || (!rs.isDeleted()))
        {
          if (pr.condition.validateAt(0, 0, context.flags, context.encoding)) {
            if ((pr.columnIndexes.length != 0) || (pr.undelete))
            {
              boolean isOk = rs.hasBlock(pr.columnIndexes, rowSetRowVal, pr.values, pr.expressionIndexes, pr.undelete);

              if (isOk)
                ++rowsAffected;
            }
            // lockFlag (_LockFlag_) is evaluated per row: true locks the row for the connection,
            // false releases it. The lock counts only when no columns are updated, so a row that
            // is both updated and flagged is counted once.
            if (pr.lockFlag != null)
            {
              boolean isOk;
              if (com.valsalia.expr.ExpressionUtil.evaluateBoolean(pr.lockFlag, context.flags, context.encoding)) isOk = rs.cursorSource.writeValue(statement.connection, rs.currentKey()); else {
                isOk = rs.cursorSource.readValue(statement.connection, rs.currentKey());
              }
              if ((isOk) && (pr.columnIndexes.length == 0)) ++rowsAffected;
            }
          }
        }
      }
    }
    return rowsAffected;
  }

  /**
   * forward locks the table (record 0, the default stamp) and otherwise releases it, returning 1 on
   * success and 0 otherwise. The table is closed on both the normal and the failing path, and the
   * original throwable is rethrown.
   */
  protected static int runWithCleanup(TableName TableRef, boolean forward, DatabaseConnection con) throws SQLException {
    AbstractResultSet rs = con.openUpdatableTable(74, TableRef, 3, 0, true);
    boolean isOk;
    try {
      isOk = forward ? rs.cursorSource.writeValue(con, com.valsalia.global.Constants.DEFAULT_STAMP) : rs.cursorSource.readValue(con, com.valsalia.global.Constants.DEFAULT_STAMP);
    } catch (Throwable t) {
      closeFromItem(rs, con.getContext().releaseMode);
      throw t;
    }
    int result = isOk ? 1 : 0;
    closeFromItem(rs, con.getContext().releaseMode);
    return result;
  }

    private static final int DEFAULT_SIZE = 8;

    /**
     * 针对插入操作的输入特殊处理
     * 解析结构
     */
    protected static QueryParams prepareInsert(boolean locked, ObjectCommand markTable, CursorStateBase enter, int maxRows, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = enter.request.connection.openUpdatableTable(markTable.type, markTable.sqlValue, 3, 1, true);
        enter.fields = new ParamQuery[]{paramQuery};
        registerNames(enter.cache, paramQuery, 0);

        // 以下处理多出来的 value_expr SQL 参数对象
        attachSubqueries(null, markTable, enter, maxRows, sc);
        int[] columns;
        ResultQueue values = markTable.valueList;
        // Without a column list, every column of the table is used in table order.
        if (values == null) {  // 若省略列名
            columns = new int[paramQuery.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = paramQuery.getColumn(i).getIndex();
            }
        } else {
            columns = new int[values.size()];
            for (int i = 0; i < columns.length; i++) {
                try {
                    columns[i] = paramQuery.findColumn((String) values.get(i)).getIndex();
                    if (columns[i] < 0) {  // multi table
                        if (markTable.value instanceof ObjectList) {
                            ObjectList list = (ObjectList) markTable.value;
                            if (list.size() > i) {  // drop the value of a column that was not found
                                list.remove(i);
                                columns = BinarySearch.remove(columns, i);
                                i--;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    throw SQLState.SQLException("Can't find column: " + values.get(i) + " in table " + paramQuery.getTableName(), 213249);
                }
            }
        }
        Object[][] values_2 = null;
        int column_count = 0;
        CursorParams enter2 = null;
        ParameterExpression vh = null;
        if (markTable.value instanceof ObjectList) {
            ObjectList list = (ObjectList) markTable.value;
            if (columns.length == 1 && list.size() > 1 && !(list.get(0) instanceof Object[])) {
                ObjectList _list = new ObjectList(list.size());  // INSERT INTO table0 ( column0 ) VALUES ( 'value0', 'value1', ... ) gives one row per value
                for (int i = 0; i < list.size(); i++) {
                    _list.add(new Object[]{list.get(i)});
                }
                list = _list;
            }
            // A list of Object[] rows is a multi-row VALUES. Every row needs as many values as
            // there are columns; the first row of another length stops the copy and makes the
            // count check below fail.
            if (list.size() > 0 && list.get(0) instanceof Object[]) {
                column_count = ((Object[]) list.get(0)).length;
                if (column_count == columns.length) {
                    values_2 = new Object[list.size()][];
                    for (int i = 0; i < list.size(); i++) {
                        if (!(list.get(i) instanceof Object[])) {
                            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.",
                                    135169);
                        }
                        Object[] line = (Object[]) list.get(i);
                        if (line.length != column_count) {  // invalid line in line-data-set
                            column_count = line.length;
                            break;
                        }
                        values_2[i] = line;
                    }
                }
            } else {
                column_count = list.size();
                if (column_count == columns.length) {
                    values_2 = new Object[1][column_count];
                    list.copyInto(values_2[0]);
                }
            }
            // Values are resolved only when the counts agree, so a mismatch fails below with the
            // count message.
            if (column_count == columns.length) {  // if count not that, we don't check
                for (int i = 0; i < values_2.length; i++) {
                    for (int j = 0; j < column_count; j++) {
                        resolveExpression(values_2[i][j], enter);
                    }
                }
            }
        } else if (markTable.value instanceof ExtraParams) {
            // INSERT with a query plans it in a child state, and its select-list length is
            // compared below.
            BaseCursorState enter0 = new BaseCursorState(enter);
            enter2 = buildPlan(0, paramQuery, (ExtraParams) markTable.value, enter0, maxRows, true, sc);
            column_count = enter0.rowCache.length;
        } else {  // if markTable.value instanceof ParameterExpression
            // A parameter value is bound and assumed to match the column count; executeInsert
            // checks the actual ResultSet.
            vh = (ParameterExpression) markTable.value;
            vh.bind(enter.request.bindings);
            column_count = columns.length;
        }
        // Example: three columns with two values reports one missing insert-value.
        if (columns.length != column_count) {
            if (columns.length > column_count) {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - column_count) + " insert-value.", 135169);
            } else {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (column_count - columns.length) + " column-identifier.", 135169);
            }
        }
        return new QueryParams(enter, columns, values_2, enter2, vh);
    }
    /**
     * Sets the insert target on a QueryRunner, or recursively on both halves of a ConcatResultSet;
     * other result sets are left alone.
     */
    private static void bindTarget(ResultSet src, ParamQuery e) throws SQLException {
        if (src instanceof QueryRunner) {
            ((QueryRunner) src).setTarget(e);
        } else if (src instanceof ConcatResultSet) {
            bindTarget(((ConcatResultSet) src).first, e);
            bindTarget(((ConcatResultSet) src).second, e);
        }
    }
    /**
     * Inserts literal rows, the rows of a planned query, or the rows of a ResultSet parameter, and
     * returns the number of rows written by the path taken.
     */
    protected static int executeInsert(boolean locked, QueryParams markTable, DatabaseStatement target, Object[] updateCounts, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = (ParamQuery) markTable.state.fields[0];
        propagateFlags(locked, markTable.state, target, target.getMaxRows(), target.getFetchSize(), sc);
        if (markTable.values != null) {
            // updateCounts[0] selects the generated-key columns: TRUE means the default key
            // columns, names are looked up, and 1-based positions map through the insert column
            // list. Example: {2} with columns [4, 7, 9] gives {7}. It is then replaced by the
            // index array.
            if (updateCounts != null) {
                int[] index = null;
                if (updateCounts[0] == Boolean.TRUE) {
                    index = Constants.DEFAULT_KEY_COLUMNS;
                } else if (updateCounts[0] instanceof String[]) {
                    String[] columns2 = (String[]) updateCounts[0];
                    index = new int[columns2.length];
                    for (int i = 0; i < index.length; i++) {
                        index[i] = paramQuery.findColumn(columns2[i]).getIndex();
                    }
                } else if (updateCounts[0] instanceof int[]) {
                    int[] keys = (int[]) updateCounts[0];
                    index = new int[keys.length];
                    for (int i = 0; i < index.length; i++) {
                        if (keys[i] < 1 || keys[i] > markTable.columns.length) {
                            throw SQLState.SQLException("Invalid column index: " + keys[i], 217346);
                        }
                        index[i] = markTable.columns[keys[i] - 1];
                    }
                }
                updateCounts[0] = index;
            }
            int i = 0;
            // One value array is reused for every row. All rows but the last are written without
            // key collection, and only the last receives updateCounts.
            Object[] values = new Object[markTable.values[i].length];
            if (markTable.values.length > 1) {
                for (; i < markTable.values.length - 1; i++) {
                    ExpressionUtil.convertArrayInto(markTable.values[i], values, sc.scale, sc.encoding);
                    paramQuery.runEncode(markTable.columns, values, null);
                }
            }
            ExpressionUtil.convertArrayInto(markTable.values[i], values, sc.scale, sc.encoding);
            paramQuery.runEncode(markTable.columns, values, updateCounts);
            return i + 1;
        } else if (markTable.cursor != null) {
            CommonResultSet value = null;
            try {
                value = prepareQuery(locked, markTable.cursor, target, target.getMaxRows(),
                        target.getFetchSize(), false, false, sc);
                return paramQuery.readRow(markTable.columns, value);
            } finally {
                if (value != null) {
                    try {
                        value.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        } else {  // if (markTable.expression != null) {
            Object value = markTable.expression.evaluate(sc.scale, sc.encoding);
            if (value instanceof ResultSet) {
                ResultSet value2 = (ResultSet) value;
                int count = value2.getMetaData().getColumnCount();
                if (markTable.columns.length != count) {
                    if (markTable.columns.length > count) {
                        throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (markTable.columns.length - count) + " insert-value.", 135169);
                    } else {
                        throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (count - markTable.columns.length) + " column-identifier.", 135169);
                    }
                }
                bindTarget(value2, paramQuery);
                if (value2.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                    value2.beforeFirst();
                }
                return paramQuery.readRow(markTable.columns, value2);
            } else {
                throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
            }
        }

    }
    /**
     * Writes offset rows for a batch, either from the bound row set or by repeating dataValues.
     * values[1] always receives one count of 1 per row written, even when a write fails.
     */
    protected static int insertBatch(QueryParams markTable, CompiledSql target, Object[] values, int offset, Object[] dataValues, int[] selectColumns, int[] currentColumns, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = (ParamQuery) markTable.state.fields[0];
        int count = 0;
        try {
            int[] writeColumns = markTable.columns;
            if (selectColumns != null) {
                RowSet rs = target.bindings;
                boolean sameContext = writeColumns.length == selectColumns.length;
                // When every select column maps straight through and the counts agree, bound rows
                // are written as they are; otherwise their values are copied into dataValues at
                // the selectColumns positions.
                if (sameContext) {
                    for (int i = 0; i < currentColumns.length; i++) {
                        if (i != currentColumns[i]) {
                            sameContext = false;
                            break;
                        }
                    }
                }
                if (sameContext) {
                    for (; count < offset; count++) {
                        paramQuery.runEncode(writeColumns, rs.rows[rs.rowIndex], null);
                        rs.rowIndex++;
                    }
                } else {
                    for (; count < offset; count++) {
                        for (int i = 0; i < selectColumns.length; i++) {
                            dataValues[selectColumns[i]] = rs.rows[rs.rowIndex][currentColumns[i]];
                        }
                        paramQuery.runEncode(writeColumns, dataValues, null);
                        rs.rowIndex++;
                    }
                }
            } else {
                for (; count < offset; count++) {
                    paramQuery.runEncode(writeColumns, dataValues, null);
                }
            }
        } finally {
            // one update count of 1 for every inserted row
            int[] updateCounts = new int[count];
            for (int i = 0; i < updateCounts.length; i++) {
                updateCounts[i] = 1;
            }
            values[1] = updateCounts;
        }
        return count;
    }
    /**
     * Runs CREATE TABLE, optionally filled from a query plan or from a parameter that yields a
     * ResultSet or an InputStream. The column definitions default to the query's columns, and
     * their count must match the query's. The table is created, then reopened and filled.
     */
    protected static int createTable(CreateTableCommand basicTerm, CompiledSql target, DatabaseStatement statement, ExecutionContext sc) throws SQLException {
        boolean locked = (basicTerm.query != null);
        TableName tn = basicTerm.name;
        ObjectList value = basicTerm.columns;
        CursorParams command2 = null;
        ResultSet selectRessultSet = null;
        try {
            if (basicTerm.select != null) {
                Object select = null;

                int count = 0;
                if (basicTerm.select instanceof ExtraParams) {
                    BaseCursorState enter = new BaseCursorState(target);
                    ExtraParams cursor = (ExtraParams) basicTerm.select;
                    try {
                        command2 = buildPlan(0, null, cursor, enter, statement.getFetchSize(), true, sc);
                    } catch (SQLException sqlE) {
                        enter.release(-1);
                        throw sqlE;
                    }
                    count = enter.rowCache.length;
                    if (value == null) {
                        ColumnDescriptor[] lines = ColumnDescriptor.fromColumns(enter.rowCache, sc.encoding);
                        value = new ObjectList(lines.length);
                        for (int i = 0; i < lines.length; i++) {
                            ColumnInfo portion0 = new ColumnInfo(lines[i]);
                            // With driverType 10, derived columns that have no source are
                            // nullable.
                            if (statement.connection.getContext().driverType == 10) {
                                if (!(lines[i] instanceof ColumnDescriptor
                                        && lines[i].source != null)) {
                                    portion0.nullable = true;
                                }
                            }
                            value.add(portion0);
                        }
                    }
                } else {
                    ParameterExpression portion = ((ParameterExpression) basicTerm.select);
                    portion.bind(target.bindings);
                    Object result0 = portion.evaluate(sc.scale, sc.encoding);
                    if (result0 instanceof ResultSet) {
                        selectRessultSet = (ResultSet) result0;
                        ResultSetMetaData metaData = selectRessultSet.getMetaData();
                        count = metaData.getColumnCount();
                        if (value == null) {
                            ColumnDescriptor[] lines = ColumnDescriptor.fromMetaData(tn, metaData, sc.encoding);
                            value = new ObjectList(lines.length);
                            boolean nullable = false;
                            // With driverType 10, copied columns are nullable unless the ResultSet
                            // comes from a statement whose driverType is 10, or 0 with a
                            // subprotocol property that maps to offset 9.
                            if (statement.connection.getContext().driverType == 10) {
                                nullable = true;
                                if (selectRessultSet instanceof CommonResultSet
                                        && ((CommonResultSet) selectRessultSet).getStatement() instanceof DatabaseStatement) {
                                    ExecutionContext fromSc = ((DatabaseStatement)
                                            ((CommonResultSet) selectRessultSet).getStatement()).connection.getContext();
                                    if (fromSc.driverType == 10) {
                                        nullable = false;
                                    } else if (fromSc.driverType == 0) {
                                        if (SQLState
                                                .getDriverOffsset(fromSc.properties.getProperty("hxtt.jdbc.subprotocol")) == 9) {
                                            nullable = false;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < lines.length; i++) {
                                ColumnInfo portion0 = new ColumnInfo(lines[i]);
                                portion0.nullable = nullable;
                                value.add(portion0);
                            }
                        }
                    } else if (result0 instanceof InputStream) {
                        return statement.connection.importTable(locked, tn, (InputStream) result0);
                    } else {
                        throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                    }
                }
                // Example: two select columns for three definitions reports one missing SELECT
                // column.
                if (count != value.size()) {
                    if (count < value.size()) {
                        throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (value.size() - count) + " SELECT column.", 135169);
                    } else {
                        throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (count - value.size()) + " column-definition.", 135169);
                    }
                }
            } else if (statement.connection.getContext().driverType == 10) {
                for (int i = 0; i < value.size(); i++) {
                    ((ColumnInfo) value.get(i)).nullable = true;
                }
            }
            int results = statement.connection.createTable(locked, tn, value, Constraint.splitConstraints(value, basicTerm.options));
            if (basicTerm.select != null) {
                ParamQuery result = null;
                try {
                    result = statement.connection.openUpdatableTable(71, tn, 3, 1, true);
                    if (command2 != null) {
                        selectRessultSet = prepareQuery(false, command2, statement, statement.getMaxRows(),
                                statement.getFetchSize(), false, false, sc);
                    } else {
                        bindTarget(selectRessultSet, result);
                    }

                    int[] columns = new int[result.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = i;
                    }
                    if (selectRessultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                        selectRessultSet.beforeFirst();
                    }
                    return result.readRow(columns, selectRessultSet);
                } finally {
                    closeFromItem(result, -1);
                    if (command2 != null) {
                        if (selectRessultSet != null) {
                            try {
                                selectRessultSet.close();
                            } catch (SQLException e) {
                            }
                        }
                    }
                }
            }
            return results;
        } finally {
            if (command2 != null) {
                command2.release(-1);
            }
        }
    }
    /**
     * Intersects two row sets of possibly different kinds by dispatching on both types. A null or
     * empty input gives an empty int-list vector, a LobImpl that meets another kind is first
     * converted to an IntListVector, and any other pairing throws 139264.
     */
    protected final static ScrollableCursor joinDataSets(ScrollableCursor one, ScrollableCursor another) throws SQLException {
        if (one == null || another == null || one.size() == 0 || another.size() == 0) {
            return new IntListVector(new IntList(0), false, 0);
        } else if (one instanceof IntListVector) {
            if (another instanceof IntListVector) {
                return IntListVector.and((IntListVector) one, (IntListVector) another);
            } else if (another instanceof PositionCursor) {
                return IntListVector.andAt((IntListVector) one, (PositionCursor) another);
            } else if (another instanceof StreamValue) {
                return IntListVector.andRange((IntListVector) one, (StreamValue) another);
            }
        } else if (one instanceof LobImpl) {
            if (another instanceof LobImpl) {
                return LobImpl.join((LobImpl) one, (LobImpl) another);
            }
            return joinDataSets(new IntListVector((LobImpl) one), another);
        } else if (one instanceof PositionCursor) {
            if (another instanceof PositionCursor) {
                return PositionCursor.intersect((PositionCursor) one, (PositionCursor) another);
            } else if (another instanceof IntListVector) {
                return PositionCursor.intersect((PositionCursor) one, ((IntListVector) another).bits);
            } else if (another instanceof StreamValue) {
                return PositionCursor.intersect((PositionCursor) one, ((StreamValue) another).stream);
            }
        } else if (one instanceof StreamValue) {
            if (another instanceof StreamValue) {
                return StreamValue.concat((StreamValue) one, (StreamValue) another);
            } else if (another instanceof PositionCursor) {
                return StreamValue.concatAt((StreamValue) one, (PositionCursor) another);
            } else if (another instanceof IntListVector) {
                return IntListVector.andRangeSwapped((StreamValue) one, (IntListVector) another);
            }
        }
        if (another instanceof LobImpl) {
            return joinDataSets(one, new IntListVector((LobImpl) another));
        }

        throw SQLState.SQLException("Inner Error: failed to join " + one + " and " + another + ".", 139264);
    }
    /**
     * Combines two column vectors by dispatching on both types. An empty input gives an empty
     * derived vector, and a ConcatBinaryColumn on either side is converted to a
     * DerivedColumnVector.
     */
    protected final static ColumnVector joinTables(String tableName, int joinType, ColumnVector one, ColumnVector another) throws SQLException {
        if (one.getSize() == 0 || another.getSize() == 0) {
            return DerivedColumnVector.empty(tableName);
        } else if (one instanceof DerivedColumnVector) {
            if (another instanceof DerivedColumnVector) {
                return DerivedColumnVector.join(tableName, (DerivedColumnVector) one, (DerivedColumnVector) another);
            } else if (another instanceof RangeColumnVector) {
                return DerivedColumnVector.joinRange(tableName, (DerivedColumnVector) one, (RangeColumnVector) another);
            } else if (another instanceof RowIdScope) {
                return RowIdScope.restrictTo(tableName, (RowIdScope) another, (DerivedColumnVector) one);
            }
        } else if (one instanceof ConcatBinaryColumn) {
            if (another instanceof ConcatBinaryColumn) {
                return ConcatBinaryColumn.join(tableName, (ConcatBinaryColumn) one, (ConcatBinaryColumn) another);
            }
            return joinTables(tableName, joinType, new DerivedColumnVector((ConcatBinaryColumn) one), another);
        } else if (one instanceof RangeColumnVector) {
            if (another instanceof RangeColumnVector) {
                return RangeColumnVector.join(tableName, (RangeColumnVector) one, (RangeColumnVector) another);
            } else if (another instanceof DerivedColumnVector) {
                return RangeColumnVector.joinWith(tableName, (RangeColumnVector) one, ((DerivedColumnVector) another).range);
            } else if (another instanceof RowIdScope) {
                return RangeColumnVector.joinWith(tableName, (RangeColumnVector) one, ((RowIdScope) another).scope);
            }
        } else if (one instanceof RowIdScope) {
            if (another instanceof RowIdScope) {
                return RowIdScope.intersect(tableName, (RowIdScope) one, (RowIdScope) another);
            } else if (another instanceof RangeColumnVector) {
                return RowIdScope.joinRange(tableName, (RowIdScope) one, (RangeColumnVector) another);
            } else if (another instanceof DerivedColumnVector) {
                // For join type 0, the operands are swapped so the pair is handled by
                // the DerivedColumnVector branch above.
                if (joinType == 0) {  // swap the operands for join type 0
                    return joinTables(tableName, joinType, another, one);
                }
                return RowIdScope.restrictTo(tableName, (RowIdScope) one, (DerivedColumnVector) another);
            }
        }
        if (another instanceof ConcatBinaryColumn) {
            return joinTables(tableName, joinType, one, new DerivedColumnVector((ConcatBinaryColumn) another));
        }
        throw SQLState.SQLException("Inner Error: failed to join " + one + " and " + another + ".", 139264);
    }
    /**
     * For sources 3 and 4, the URL is tested against source + 2, which replaces the source when
     * accepted, so 3 becomes 5. The given Properties become the defaults of a new set, so the
     * caller's set is not changed by later puts.
     */
    public static ExecutionContext createConnectionInfo(int argsSource, String url, Properties args) throws SQLException {
        switch (argsSource) {
            case 3:
            case 4:
                if (HxttDriver.acceptsUrl(argsSource + 2, url)) {
                    argsSource += 2;
                }
                break;
        }
        Properties args2 = new Properties(args);
        String user = HxttDriver.getUser(args2, url);
        String pwd = HxttDriver.getPassword(argsSource, url, args2, user);
        return new ExecutionContext(argsSource, user, args2, pwd);
    }
    /**
     * Returns TRUE when the named table cannot be locked, and FALSE when it can, in which case the
     * lock is released right away. Returns null without a connection. Error 393216 while locking
     * also counts as TRUE; other errors propagate.
     */
    public static Boolean evaluateExists(Operand expression) throws SQLException {
        String col = (String) expression.getArgument(0);
        DatabaseConnection conn = (DatabaseConnection) expression.getConnection();
        if (conn == null) {
            return null;  // unknown
        }
        TableName name = new TableName(col);
        try {
            int col_count = runWithCleanup(name, true, conn);
            if (col_count > 0) {
                runWithCleanup(name, false, conn);
                return Boolean.FALSE;
            }
        } catch (SQLException sQLException) {
            if (sQLException.getErrorCode() == 393216) {
                return Boolean.TRUE;
            }
            throw sQLException;
        }
        return Boolean.TRUE;
    }
    /**
     * Reads one column value from the named table, opened with type 72, and closes the table on
     * every path.
     */
    public static Object getVariable(Operand target) throws SQLException {
        String name = (String) target.getArgument(0);
        String column = (String) target.getArgument(1);
        DatabaseConnection conn = (DatabaseConnection) target.getConnection();
        if (conn == null) {
            return null;
        }
        ByteSource src = conn.openTable(72, new TableName(name),
                6, 0, true);
        try {
            return src.readValue(column);
        } finally {
            closeFromItem(src, conn.getContext().releaseMode);
        }
    }
    /**
     * Resolves an expression with no FROM sources, so only variables, parameters and placeholders
     * can bind.
     */
    private static void bindParameters(Object generating, CompiledSql target) throws SQLException {
        CursorStateBase enter = new CursorStateBase(target);
        enter.fields = new ByteSource[0];
        resolveExpression(generating, enter);
    }
    /**
     * Creates one variable for each name in bufferRef, all sharing the cast initial value; the
     * type Types.OTHER is rejected first.
     */
    protected static int declareVariable(PreparedState cmd, CompiledSql target,
                                         int scale, String encoding) throws SQLException {
        ColumnInfo column = cmd.bindingRef;

        if (column.getType() == Types.OTHER) {  // verify if type supported
            throw SQLState.SQLException("DECLARE variable don't know the SQL type " + column.getTypeName() + " of " + column.getName(), 139264);
        }
        bindParameters(cmd.payload, target);
        Object value = ExpressionUtil.castValue(column.getType(), cmd.payload, scale, encoding);
        int count = 0;
        for (int i = 0; i < cmd.bufferRef.size(); i++) {
            NamedValue v = new NamedValue((String) cmd.bufferRef.get(i), column.getType(), value);
            target.connection.variables.add(v);
            count++;
        }
        return count;
    }
    /**
     * Binds every value first, then assigns the pairs in order, so a missing variable fails after
     * the earlier ones were already set.
     */
    protected static int setVariable(RowListNode cmd, CompiledSql target,
                                     int scale, String encoding) throws SQLException {
        bindParameters(cmd.rowList, target);
        int count = 0;
        for (int i = 0; i < cmd.rowList.size(); i++) {
            Object[] line = (Object[]) cmd.rowList.get(i);
            NamedValue v = target.connection.variables.find((String) line[0]);
            if (v == null) {
                throw SQLState.SQLException("Can't find variable: " + line[0] + " in connection " + target.connection.getCatalog(), 213250);
            }
            v.setValue(ExpressionUtil.castValue(v.getType(), line[1], scale, encoding));
            count++;
        }
        return count;
    }
    /**
     * If a column reference evaluates to null, steps back through its source row by row until a
     * non-null value appears, then restores the source position. Anything else keeps its null.
     * Example: values [5, null] read at the second row yield 5.
     */
    public static Object resolveValue(Object v, int startIndex, String encoding) throws SQLException {
        Object value = ExpressionUtil.resolveValue(v, startIndex, encoding);
        if (value == null) {
            try {
                ColumnDescriptor vd = (ColumnDescriptor) ((ValueWrapper) v).unwrap();
                if (vd.source instanceof ByteSource) {
                    // step through the source until a value turns up, then restore its position
                    ByteSource source = (ByteSource) vd.source;
                    byte[] oldValue = source.getBookmark();
                    try {
                        while (source.skip(-1)) {
                            value = vd.getValue(startIndex, encoding);
                            if (value != null) {
                                break;
                            }
                        }
                    } finally {
                        source.moveToBookmark(oldValue);
                    }
                }
            } catch (ClassCastException ignored) {  // not a column reference
            }
        }
        return value;
    }
    /**
     * Same walk as resolveValue, but any value that NullValues treats as null for the encoding is
     * skipped, not only Java null.
     */
    public static Object resolveValueRetry(Object v, int startIndex, String encoding) throws SQLException {
        Object value = ExpressionUtil.resolveValue(v, startIndex, encoding);
        if (NullValues.isNull(value, encoding)) {
            try {
                ColumnDescriptor vd = (ColumnDescriptor) ((ValueWrapper) v).unwrap();
                if (vd.source instanceof ByteSource) {
                    // step through the source until a value turns up, then restore its position
                    ByteSource source = (ByteSource) vd.source;
                    byte[] oldValue = source.getBookmark();
                    try {
                        while (source.skip(-1)) {
                            value = vd.getValue(startIndex, encoding);
                            if (!NullValues.isNull(value, encoding)) {
                                break;
                            }
                        }
                    } finally {
                        source.moveToBookmark(oldValue);
                    }
                }
            } catch (ClassCastException ignored) {  // not a column reference
            }
        }
        return value;
    }
    /**
     * Plans the view's SELECT to check its column count against the given names, or to derive
     * names when none are given, and always releases the plan before returning.
     */
    protected static int createView(ParameterState basicTerm, CompiledSql target, DatabaseStatement statement, ExecutionContext sc) throws SQLException {
        ObjectList columns = basicTerm.buffer;
        int count = 0;
        CursorParams command = null;
        try {
            {
                BaseCursorState enter = new BaseCursorState(target);
                ExtraParams cursor = basicTerm.handle;
                try {
                    command = buildPlan(0, null, cursor, enter, statement.getFetchSize(), true, sc);
                } catch (SQLException sQLException) {
                    enter.release(-1);
                    throw sQLException;
                }
                count = enter.rowCache.length;
                if (columns == null) {
                    ColumnDescriptor[] lines = ColumnDescriptor.fromColumns(enter.rowCache, sc.encoding);
                    columns = new ObjectList(lines.length);
                    for (int i = 0; i < lines.length; i++) {
                        columns.add(lines[i].getName());
                    }

                } else if (count != columns.size()) {
                    if (count < columns.size()) {
                        throw SQLState.SQLException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (columns.size() - count) + " SELECT column.", 135169);
                    } else {
                        throw SQLState.SQLException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (count - columns.size()) + " column-definition.", 135169);
                    }
                }
            }
            return statement.connection.createView(basicTerm);
        } finally {
            if (command != null) {
                command.release(-1);
            }
        }
    }
}
