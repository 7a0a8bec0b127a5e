package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.SwapList;
import com.valsalia.data.RecordCursor;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ValueConverter;

public final class CacheUtil {
	private static final int BATCH_FLAG = 16;

	private static AbstractResultSet executeCompound(boolean holdResources, StatementPlan arg, QueryState state, SqlStatement context, int maxRows, int fetchSize, boolean forUpdate, StorageConfig config) throws SQLException {
		//first execute the first sub SELECT
		AbstractResultSet rs1 = buildQuery(holdResources, arg.subQueries[0], state, context ,maxRows ,fetchSize, forUpdate, false ,config );
		// An ORDER BY or any operator other than 1012 forces every row into a SwapList before
		// combining.
		if (arg.orderBy == null) {
			int j = 0;
			// operator 1012 throughout: the sub results are simply chained
			for ( ; j < arg.setOperators.length && arg.setOperators[j] == 1012; j++);
			// An empty operator list also takes this chaining path.
			if (j == arg.setOperators.length) {
			//executed the following SELECTs
			int i = 1;
			for ( ; i < arg.subQueries.length; i++) {
				AbstractResultSet rs2 = buildQuery(holdResources, arg.subQueries[i], state, context, maxRows, fetchSize, forUpdate, false, config);
				rs1 = new UnionResultSet(rs1, rs2);
			}
			return rs1;
			}
		}

		//the temporary result list
		SwapList rows = collectResultRows(rs1, config);

		//continue with the following sub SELECTs
		for (int i = 1; i < arg.subQueries.length; i++) {
			AbstractResultSet rs2 = buildQuery(holdResources, arg.subQueries[i], state, context, maxRows, fetchSize, forUpdate, false, config );

			// marked is true on the first combining step. On later steps it is true only when the
			// operator applied in the previous step fails isSupportedType.
			boolean marked = i == 1 || i > 1 && !isSupportedType(arg.setOperators[i-2]);

			switch (arg.setOperators[i-1]) {
				case 1011:
					appendRows(marked, rows, rs2, state, config.contextName);
					break;
				case 1012:
					fillRows(rows, rs2);
					break;
				case 1013:
					appendDistinctRows(marked, rows, rs2, state, config.contextName);
					break;
				case 1014:
					appendGroupedRows(rows, rs2, state, config.contextName);
					break;
				case 1015:
					appendMarkedRows(marked, rows, rs2, state, config.contextName);
					break;
				case 1016:
					selectNeighbours(rows, rs2, state, config.contextName);
					break;
				default:
					break;
			}
			rs2.close();
		}
		//sort, if needed
		if (arg.orderBy != null) {
			ArrayUtil.fillFromSource(rows, 0, rows.size(), arg.orderBy.sortColumns, arg.orderBy.sortOrders, config.contextName);
			state.checkState();
		}
		//return the final result set
		ColumnInfo[] ds = rs1.getColumns();
		SerializableRowSet rowSet = new SerializableRowSet(ds, rows, config.contextName);
		rowSet.setStatement(rs1.getStatement());
		if (rs1.getWarnings() != null) {
			rowSet.addWarning(rs1.getWarnings());
		}
		rs1.close();
		return rowSet;
	}
	
	private static SwapList collectResultRows(AbstractResultSet arg, StorageConfig config) throws SQLException {
		final SwapList rows = new SwapList(null, config, null);
		fillRows(rows, arg);
		return rows;
	}

	/** Copies every remaining row of the result set into the list. */
	private static void fillRows(final SwapList rows, final AbstractResultSet res) throws SQLException {
		while (res.next()) {
			// Each row is stored as a copy, so the list never holds the array returned by getRows
			// itself.
			rows.add(ArrayUtil.copyOf(res.getRows()));
		}
	}
	
	/** build a result-set for one query */
	protected static AbstractResultSet buildQuery(
		final boolean holdResources,
		final StatementPlan ex,
		final QueryState state,
		final SqlStatement context,
		final int maxRows,
		final int fetchSize,
		final boolean forUpdate,
		final boolean prepareOnly,
		final StorageConfig config) throws SQLException {
		int i = forUpdate ? 0 : maxRows;
		if (forUpdate)
			i = 0;
		// This changes the plan itself: with no limit option or a zero limit, both plan fields are
		// reset and the cap becomes 0. With a limit but no row cap, the cap is unbounded. For
		// example, maxRows 0 and LIMIT 10 without ORDER BY end with a cap of 10 once the limit is
		// applied below.
		if (ex.limitOption == 0 || ex.limit == 0) {
			ex.limitOption = 0;
			i = ex.limit = 0;
		} else if (i == 0) {
			i = Integer.MAX_VALUE;
		}
		int offset = ex.offset;
		int limit = ex.limit;

		// Run-time expressions can only raise the offset and only lower the limit, and a result
		// that doesn't convert to a Number is ignored. With plan offset 5 and an expression of 3,
		// the offset stays 5.
		if (ex.limitExpressions != null) {
			// maximum row offset
			if (ex.limitExpressions[0] != null) {
				Object result = ValueConverter.convert(Types.INTEGER, ex.limitExpressions[0], config.environment, config.contextName);
				if (result instanceof Number) {
					int value = ((Number)result).intValue();
					if (value > offset)
						offset = value;
				}
			}
			// minimum row limit
			if (ex.limitExpressions[1] != null) {
				Object result = ValueConverter.convert(Types.INTEGER, ex.limitExpressions[1], config.environment, config.contextName);
				if (result instanceof Number) {
					int value = ((Number)result).intValue();
					if (value < limit)
						limit = value;
				}
			}
		}
		// With ORDER BY the cap is not narrowed to the limit, since rows past the limit in scan
		// order may still sort ahead of the kept ones.
		if (limit < i && ex.orderBy == null)
			i = limit;

		// Common Compound Query
		if (ex.subQueries != null) {
			return executeCompound(holdResources, ex, state, context, maxRows, fetchSize, forUpdate, config);
		}

		RowState rstates = (RowState) ex.query;
		prepareStatement(holdResources, rstates, state, context, maxRows, fetchSize, config);

		// simply return the constant expressions
		if (rstates.tables.length == 0 && ! prepareOnly) {
			ColumnInfo[] cols = ColumnDescriptor.buildColumnArray(rstates.expressions, config.contextName);
			// The label and type description are compared by reference, not with equals.
			if (cols.length == 1 && cols[0].getColumnLabel() == cols[0].getTypeDescription()) {
				cols[0].setColumnLabel("Expression");
			}

			// With GROUP BY, each aggregate is fed once so it covers the single constant row.
			if (rstates.groupBy != null) {
				for (i = 0; i < rstates.aggregates.size(); i++) {
					((Aggregate) rstates.aggregates.get(i)).feed(config.environment, config.contextName);
				}
			}

			Object[] tmp = new Object[cols.length];
			for (i = 0; i < cols.length; i++) {
				tmp[i] = ExpressionOps.convertValue(rstates.expressions[i], config.environment, config.contextName);
			}
			ObjectList rowList = new ObjectList(1);
			rowList.add(tmp);
			SerializableRowSet rowSet = new SerializableRowSet(cols, rowList, config.contextName);
			rowSet.setStatement(context);
			// Variables are matched to columns by position, and each value is converted to its
			// variable's type.
			if (ex.intoVariables != null)
				for (i = 0; i < tmp.length; i++) {
					ex.intoVariables[i].setValue(ValueConverter.convert(ex.intoVariables[i].getType(), tmp[i], config.environment, config.contextName));
				}
			return rowSet;
		}

		for (int j = 0; j < rstates.tables.length; j++) {
			if (rstates.tables[j] instanceof JoinTable) {
				JoinTable joinTable = (JoinTable) rstates.tables[j];
				// With conditions the join table opens unlimited, since filtering may drop rows
				// the cap would otherwise count.
				int openLimit = ex.constraint.conditions == null ? i : Integer.MAX_VALUE;
				joinTable.open(openLimit, state, config);
			}
		}
		
		final ObjectList rowList;
		final int groupCapacity = 50;
		RowBuffer rowBuffer = null;
		boolean holdFlag = ex.holdResult;
		try {
			final boolean hasRows = ex.constraint.checkKey(ex.query, config);
			if (hasRows) {
				if (rstates.groupBy != null) {
					rowList = ex.orderBy == null ||
						ExpressionOps.isAllNull(ex.orderBy.sortExpressions) ? new ObjectList(1)
						: new ObjectList(groupCapacity);
				} else if (i != Integer.MAX_VALUE) {
					// Capacity follows the cap up to 2000 and starts at 500 above that: a cap of
					// 100 gives 100, a cap of 5000 gives 500.
					rowList = new ObjectList(i > 2000 ? 500 : i);
				} else {
					rowList = new ObjectList(300);
				}
			} else if (ex.singleResult) {
				rowList = new ObjectList(1);
				holdFlag = false;
				i = 0;
			} else {
				rowList = new ObjectList(10);
			}

			// one extra slot per row when the result is held or built by CONNECT BY
			final Object[] principal = new Object[rstates.expressions.length + (holdFlag && !ex.singleResult || ex.connectBy != null ? 1 : 0)];
			
			if (ex.presetColumns != null) {
				for (int j = 0; j < ex.presetColumns.length; j++) {
					principal[ex.presetColumns[j]] = ExpressionOps.convertValue(rstates.expressions[ex.presetColumns[j]], config.environment, config.contextName);
				}
			}

			if (hasRows) {
				int fetchLimit = fetchSize;
				if (ex.connectBy != null)
					fetchLimit = i;
				// No tables here means prepare-only mode, since the constant case has already
				// returned.
				if (rstates.tables.length == 0)
					fetchLimit = Integer.MAX_VALUE;

				if (ex.orderBy == null) {
					StatementState plainState = new StatementState(ex, rstates, principal, i, fetchLimit);
					rowBuffer = plainState;
					plainState.scanOptions = ex.scanOptions;
					plainState.cursors = new AbstractRowCursor[rstates.tables.length][rstates.tables.length];
				} else {
					ResultCursor2 sortCursor = new ResultCursor2(ex, rstates, principal, i, fetchLimit, config.environment);
					rowBuffer = sortCursor;
					if (prepareOnly) {
						sortCursor.handle = new Handle(ex.constraint, ex.orderBy);
					} else {
						prepareSortCursor(sortCursor, ex.constraint, rstates.tables, ex.orderBy, sortCursor.sortBuffer, state, i, config);
					}
				}
				rowBuffer.offset = offset;
				rowBuffer.limit = limit;
				rowBuffer.limitOption = ex.limitOption;
				// The batch size never exceeds the limit.
				if (rowBuffer.batchSize > rowBuffer.limit)
					rowBuffer.batchSize = rowBuffer.limit;
			}

			CursorResultSet2 resultSet = new CursorResultSet2(state, context, rstates.tables, rstates.filters,
				rstates.expressions, rowList, ex.resultOptions, config);
			final boolean negated = ex.connectBy == null;
			resultSet.attachSource(rowBuffer, negated);
			if (!prepareOnly) {
				resultSet.prefetchRows();
			}
			if (!holdFlag || ex.connectBy != null) {
				if (hasRows) {
					if (rowBuffer instanceof StatementState) {
						final StatementState statementState = (StatementState) rowBuffer;

						// count(*) special case
						if (ex.countOnly && (config.strictMode ||
							ex.query.session.queryInfo.kind != 2)) {
							int tailLimit = 1;
							for (int j = 0; tailLimit > 0; j++) {
								final double dblRowCount;
								if (statementState.cursors[j][j] == null) {
									dblRowCount = rstates.tables[j].getLimit(true);
								} else {
									dblRowCount = statementState.cursors[j][j].getRowCount();
								}
								tailLimit *= dblRowCount;
								if (j == rstates.tables.length - 1)
									break;
								// The next table's cursor is filled from the current row before
								// its count is read in the following pass.
								fillFromRow(statementState.cursors, j + 1, statementState.constraint, rstates.tables, state, 1003, i, config);
							}
							final Integer rowCount = new Integer(tailLimit);
							rowList.add(new Object[]{rowCount});
						} else {
							// skip the leading offset rows first
							if (rowBuffer.offset != 0 && ex.connectBy == null)
								fetchRows(rowBuffer.offset, rstates.tables, rstates.expressions, state, statementState, rowBuffer.batchSize, config);
							fetchBatch(rstates.tables, rstates.expressions, rowList, state, statementState, rowBuffer.batchSize, rowBuffer.lookup != null
								&& rowBuffer.filter == null, config);
						}
					} else {
						final ResultCursor2 sortCursor = (ResultCursor2) rowBuffer;
						// Under CONNECT BY the offset is not skipped here but applied to the
						// finished tree.
						if (rowBuffer.offset != 0 && ex.connectBy == null)
							advanceRows(rowBuffer.offset, rstates.tables, sortCursor.sortedRows, sortCursor.sortIndex, rowBuffer.filter, config);
						fetchSimple(rstates.tables, rstates.expressions, rowList, state, sortCursor, rowBuffer.batchSize, rowBuffer.lookup != null
								&& rowBuffer.filter == null, config);
					}
				}
				//for connect by
				if (ex.connectBy != null) {
					// The fetched rows become candidate roots. Each one the root table accepts is
					// kept and followed at once by its descendants. The tested value sits in the
					// extra slot after the expressions, and each root gets its own seen map.
					final ObjectList pending = new ObjectList();
					pending.addAll(rowList);
					rowList.clear();
					final NamedTarget rootTable = rstates.tables[0];
					for (int j = 0; j < pending.size(); j++) {
						final Object[] row = (Object[])pending.get(j);
						if (rootTable.acceptValue(((FlaggedValue)row[rstates.expressions.length]).value)) {
							rowList.add(row);
							ObjectHashMap seen = new ObjectHashMap();
							connectByRecurse(ex.connectBy, seen, 2, ExpressionOps
								.convertValue(ex.connectBy.startExpression, config.environment, config.contextName), rootTable, rstates.expressions, rowList, state, i, config);
						}
					}

					// drop the rows before the offset and after the limit
					if (rowBuffer.offset > 0) {
						rowList.removeRange(0, rowBuffer.offset);
					}
					if (rowBuffer.limit < rowList.size()) {
						rowList.removeRange(rowBuffer.limit, rowList.size());
					}
				}

				// assign INTO variables
				if (ex.intoVariables != null) {
					// INTO takes its values from principal, the working row, rather than from
					// rowList. Zero rows leave the variables unchanged, and more than one row
					// raises error 5159.
					if (rowList.size() == 1) {
						for (int j = 0; j < principal.length; j++) {
							ex.intoVariables[j].setValue(ValueConverter.convert(ex.intoVariables[j].getType(), principal[j], config.environment, config.contextName));
						}
					} else if (rowList.size() > 1) {
						throw SqlErrors.createSqlException("single-row query returns more than one row for INTO variable[,...]", 5159);
					}
				}
			}
			// A held result either keeps its resources when asked or drops tables and filters from
			// the row state. An unheld one is reset.
			if (holdFlag) {
				if (holdResources) {
					resultSet.holdResources = holdResources;
				} else {
					rstates.tables = null;
					rstates.filters = null;
				}
			} else {
				resultSet.reset();
			}
			resultSet.lockRows();
			return resultSet;
		} finally {
			// This also runs when an exception is thrown. A held buffer keeps its references.
			if (!holdFlag) {
				if (rowBuffer != null)
					rowBuffer.clearReferences();
			}
		}
	}
	
	/** Loads batches of joined rows into one writer per table using nested loops. */
	protected static AbstractRowCursor[] loadBatches(
		final int joinMode, 
		final NamedTarget[] tables, 
		final ConstraintState constraints,
		final QueryState state, 
		final int limit, 
		final StorageConfig config ) throws SQLException {
		// This is a depth-first nested loop. tableIdx moves to the next table on a match and back
		// when a table is exhausted. A full match binds one source per table into every writer, so
		// the writers stay row-aligned.
		final int cnt = tables.length;
		final AbstractRowCursor[][] cursorStack = new AbstractRowCursor[cnt][cnt];
		final RowWriter[] writers = new RowWriter[cnt];
		final AbstractDataSource[] sources = new AbstractDataSource[cnt];
		for (int i = 0; i < cnt; i++) {
			int defaultSize = 200;
			// Tables with key type -5 store their keys in a LongList-backed bitmap cursor. All
			// other tables use an object list.
			if (tables[i].getKeyType() == -5 ) {
				writers[i] = new BitmapCursor(new LongList(defaultSize), false, 0);
				sources[i] = new NativeHandleValue();
			} else {
				writers[i] = new ObjectList2(new ObjectList(defaultSize), false, 0);
				sources[i] = new BinaryValue();
			}
		}

		int tableIdx = 0;
		fillFromRow(cursorStack, tableIdx, constraints, tables, state, joinMode, limit, config );
		initCursor(tables[tableIdx], cursorStack[tableIdx][tableIdx]);

		final boolean subPart = ( joinMode == 1001 || joinMode == 1004 ) ? true : false;
		final boolean marking = ( joinMode == 1002 || joinMode == 1004 ) ? true : false;

		// The loop stops once the first writer holds limit rows or the first table is exhausted.
		while ( writers[0].getRowCount() < limit ) {
			if ( canAdvance (tables[tableIdx], cursorStack[tableIdx][tableIdx], 1) ) {
				// Passes all conditions so create a new row.
				if ( shouldEmitSingle (tableIdx, tables, constraints, cursorStack[tableIdx][tableIdx], config.strictMode, config ) ) {
					sources[tableIdx].process(tables[tableIdx]);
					if (tableIdx == tables.length - 1) {
						for (int ii = 0; ii < tables.length; ii++) {
							writers[ii].bind(sources[ii]);
						}
					} else {
						tableIdx += 1;
						sources[tableIdx].reset();
						fillFromRow(cursorStack, tableIdx, constraints, tables, state, joinMode, limit, config );
						initCursor(tables[tableIdx], cursorStack[tableIdx][tableIdx]);
					}
				}
			} else {
				if (tableIdx == 0)
					break;
				// For modes 1001 and 1004, backing out of a table whose source is ready still
				// emits the partial row.
				if (subPart && tableIdx > 0) {
					if (sources[tableIdx].isReady()) {
						for (int ii = 0; ii < tables.length; ii++) {
							writers[ii].bind(sources[ii]);
						}
					}
				}
				tableIdx -= 1;
			}
			state.checkState();
		}

		// For modes 1002 and 1004, a second pass rescans table 1 through cursorStack[1][0]. This
		// pass needs at least two tables.
		if (marking) {
			sources[0].reset();
			Object[] src = writers[1].nextRow();
			initCursor(tables[1], cursorStack[1][0]);
			while (writers[0].getRowCount() < limit && canAdvance(tables[1], cursorStack[1][0], 1)) {
				if (shouldEmitPair(0, 1, tables, constraints, cursorStack[1][0], config.strictMode, config) && writers[1].writeRow(src, tables[1]) < 0) {
					sources[1].process(tables[1]);
					for (int ii = 0; ii < tables.length; ii++) {
						writers[ii].bind(sources[ii]);
					}
				}
				state.checkState();
			}
		}
		return writers;
	}
	
	protected static WriteSession prepareSelect(final ObjectColumnTable arg, final CacheHolder holder, final int readLevel, final StorageConfig config) throws SQLException {
		holder.tables = new AbstractDataOperation[]{holder.session.tableResolver.resolveTable(arg.name, arg.alias, 3, readLevel, true )};
		registerNames(holder.cache, holder.tables[0], 0);
		prepareSelectTarget(null, arg, holder, readLevel, config);
		final ConstraintState constraints = buildConstraintState(arg.convertedValue, holder, false, 0);

		// Conditions listed in primaryMap[0][0] are flagged as negated, the same as for UPDATE.
		final int[] indexes = constraints.primaryMap[0][0];
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				((Condition)constraints.conditions[indexes[i]]).negated = true;
			}
		}
		return new WriteSession(holder, constraints);
	}
	
	/** Walks the target table and counts the rows that match the constraints and that the table accepts. */
	protected static int countMatchingRows(final boolean delete, final WriteSession writeSession, final QueryState qs,
		final SqlStatement context, final StorageConfig config) throws SQLException {
		final AbstractQueryResult qr = (AbstractQueryResult)writeSession.state.tables[0];

		prepareStatement(delete, writeSession.state, qs, context, context.getMaxRows(), context.getFetchSize(), config);
		int count = 0;

		// When no key can match, 0 is returned without scanning. A row counts only if it matches
		// and advance(true) returns true.
		if (writeSession.constraint.checkKey(writeSession.state, config)) {
			final RecordCursor cursor = startCursor(qr, writeSession.constraint);
			// With dbType 8 and no cursor, the scan steps back one row after each counted match,
			// before the loop steps forward again.
			final boolean simple = cursor == null && config.dbType == 8;
			startCursorPath(qr, cursor);

			while (stepCursor(qr, cursor, 1)) {
				if (matchesRecord(0, writeSession.state.tables, writeSession.constraint, cursor, false, config) && qr.advance(true) == true) {
					count++;
					if (simple) {
						// step back by one row
						stepCursor(qr, cursor, -1);
					}
				}
				qs.checkState();
			}
		}
		return count;
	}

	/** Resolves the tables and the SET clauses of an UPDATE statement and bundles them with its constraints. */
	protected static CursorState prepareUpdateBatch(final UpdateStatement statement,
													 final CacheHolder holder, final int readLevel, final StorageConfig config) throws SQLException {
		final AbstractDataOperation targetTable;
		targetTable = holder.session.tableResolver.resolveTable(statement.tableScope, (QualifiedName) statement.tableNames.get(0), 3, readLevel, true );
		// The update target always sits at index 0, and the remaining names resolve as join
		// tables.
		holder.tables = new NamedTarget[statement.tableNames.size()];
		holder.tables[0] = targetTable; // mark the update table first
		registerNames(holder.cache, targetTable, 0);

		for (int i = 1; i < holder.tables.length; i++) {
			resolveJoinTable(statement.tableScope, holder.tables, i, statement.tableNames.get(i), holder, 6, readLevel, config);
		}

		final AbstractQueryResult table;
		// Only an indexed AbstractQueryResult target is kept, and it later gets a sort column
		// added.
		if (targetTable instanceof AbstractQueryResult)
			table = ((AbstractQueryResult)targetTable).hasIndex() ? (AbstractQueryResult)targetTable : null;
		else
			table = null;
		prepareUpdateTarget(table, statement, holder, readLevel, config );
		propagateRefs(holder, holder, readLevel, config );
		boolean hasJoinTable = false;
		for (int j = 0; j < holder.tables.length; j++) {
			final NamedTarget target = holder.tables[j];
			if (target instanceof JoinTable) {
				final JoinTable joinTable = (JoinTable) target;
				if (statement.condition == null) {
					statement.condition = new ObjectList(5);
				}
				joinTable.reduceJoinType(statement.condition);
				hasJoinTable = true;
			}
		}
		// Join tables may add to the condition list. If rewriting leaves it empty, it is reset to
		// null so no constraint is built from it.
		if (hasJoinTable) {
			rewriteItems(holder, null, statement.condition);
			if (statement.condition.size() == 0) {
				statement.condition = null;
			}
		}
		final ConstraintState cs = buildConstraintState(statement.condition, holder, false, 0);
		if (table != null)
			addSortColumn(cs, holder.tables, 0);

		final ObjectList colsList = statement.setClauses;
		Object[] updList;

		boolean multiColumn = false;
		Object rowIdVal = null;
		boolean deleteFlag = false; // unmark deleted record

		final ObjectList allProcessedColSet = new ObjectList(colsList.size());	// all cols that have been processed
		final ObjectList bindingSet = new ObjectList(colsList.size());
		final IntList nativeIdx = new IntList(colsList.size());
		final IntList regularIdx = new IntList(colsList.size());

		for (int i = 0; i < colsList.size(); i++) {
			final Object[] current = (Object[])colsList.get(i);
			final ObjectList names = (ObjectList) current[0];
			final Object value = current[1];

			final ObjectList supportedColSet = new ObjectList(names.size());
			for (int j = 0; j < names.size(); j++) {

				final Identifier ident = (Identifier)names.get(j);
				final ColumnDescriptor col = findColumn(ident, holder);
				// A name without a column is accepted only alone in its clause. _DeletedFlag with
				// false sets deleteFlag, a row id column name passes, and anything else fails.
				if (col == null) {
					if (names.size() > 1) {
						throw SqlErrors.createSqlException(ident + " can not be used in update batch column list", 139264);
					}
					if ("_DeletedFlag".equals(ident)) {
						if (!(value instanceof Boolean) || ((Boolean) value).booleanValue()) {
							throw SqlErrors.createSqlException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
						} else {
							deleteFlag = true;
						}
					} else if (!DbValue.isRowIdColumn(ident )) {
						throw SqlErrors.createSqlException("Can't find column: " + ident + " in table " + targetTable.getLabel(), 213249);
					}
				} else {
					// Every assigned column must belong to the target table, not to a joined one.
					if (col.getConnection() != targetTable) {
						throw SqlErrors.createSqlException(ident + " doesn't belong to " + targetTable, 139264);
					}
					if (col.getKind() < 0) {
						if (names.size() > 1) {
							throw SqlErrors.createSqlException(ident + " can not be used in update batch column list", 139264);
						}

						switch (col.getKind()) {
							case -16777218:
								rowIdVal = value;
								// A null row id value is stored as Boolean.FALSE, so rowIdVal is
								// non-null once set.
								if (rowIdVal == null) {
									rowIdVal = Boolean.FALSE;
								} else {
									Object[] params = { rowIdVal };
									resolveBindings(params, 0, holder, 32);
								}
								break;
							default:
								break;
						}

					} else {
						if (col.isReadOnly()) {
							throw SqlErrors.createSqlException(ident + " is readonly, and can not be used in update batch column list", 139264);
						} else {
							supportedColSet.add(col);// column
						}
					}
				}
			}
			// process normal columns
			if (supportedColSet.size() > 0) {
				if (supportedColSet.size() > 1) {
					// A column list paired with an array of the same length is split into
					// single-column entries with one binding each, leaving multiColumn unchanged.
					if (value instanceof Object[] && ((Object[]) value).length == supportedColSet.size()) {
						final Object[] values = (Object[]) value;
						for (int j = 0; j < supportedColSet.size(); j++) {
							allProcessedColSet.add(new DbValue[]{(DbValue) supportedColSet.get(j)});
							bindingSet.add(values[j]);
							final int[] bindingType = resolveBindings(values, j, holder, 32);
							// nativeIdx and regularIdx store positions in bindingSet, so bindings
							// and updList entries line up by index.
							final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
							if (bindingIndex == -2147483545) {
								nativeIdx.add(bindingSet.size() - 1);
							} else {
								regularIdx.add(bindingSet.size() - 1);
							}
						}
					} else {
						// Otherwise the columns stay grouped under one binding, and multiColumn is
						// set when there are several.
						multiColumn |= supportedColSet.size() > 1;
						final DbValue[] columns = new DbValue[supportedColSet.size()];
						supportedColSet.copyInto(columns);
						allProcessedColSet.add(columns);
						bindingSet.add(value);
						final int[] bindingType = resolveListBindings(bindingSet, bindingSet.size() - 1, holder, 32);
						final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
						if (bindingIndex == -2147483545) {
							nativeIdx.add(bindingSet.size() - 1);
						} else {
							regularIdx.add(bindingSet.size() - 1);
						}
					}
				} else {
					multiColumn |= supportedColSet.size() > 1;
					final DbValue[] columns = new DbValue[supportedColSet.size()];
					supportedColSet.copyInto(columns);
					allProcessedColSet.add(columns);
					bindingSet.add(value);
					final int[] bindingType = resolveListBindings(bindingSet, bindingSet.size() - 1, holder, 32);
					final int bindingIndex = bindingType[bindingType[0] == -2147483546 ? 1 : 0];
					if (bindingIndex == -2147483545) {
						nativeIdx.add(bindingSet.size() - 1);
					} else {
						regularIdx.add(bindingSet.size() - 1);
					}
				}
			}
		}
		// Any grouped entry keeps updList as an array of DbValue arrays. Otherwise each one-column
		// entry is flattened, and the list is empty when no column was assigned.
		if (multiColumn) {
			updList = allProcessedColSet.toArray();
		} else if (allProcessedColSet.size() == 0) {
			updList = DbValue.EMPTY_ARRAY;
		} else {
			DbValue[] array = new DbValue[allProcessedColSet.size()];
			for (int ii = 0; ii < allProcessedColSet.size(); ii++) {
				array[ii] = ((DbValue[])allProcessedColSet.get(ii))[0];
			}
			updList = array;
		}

		final Object[] bindings = bindingSet.toArray();

		final int[] indexes = cs.primaryMap[0][0];
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				((Condition)cs.conditions[indexes[i]]).negated = true;
			}
		}
		// Empty index lists are passed as null.
		return new CursorState(holder, cs, rowIdVal, updList, bindings, nativeIdx.size() == 0 ? null : nativeIdx.toArray(), regularIdx.size() == 0 ? null : regularIdx.toArray(), deleteFlag);
	}

}
