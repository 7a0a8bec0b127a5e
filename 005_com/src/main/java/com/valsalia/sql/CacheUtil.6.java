package com.valsalia.sql;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.DbValue;
import com.valsalia.value.ColumnRef;

/**
 * Static helpers that run the cached statement forms: joined scans with optional row locks, INSERT
 * in its value, query and ColumnRef forms, CREATE TABLE with or without AS, and table cloning.
 */
public final class CacheUtil {
	private static final int BATCH_LIMIT = 4;

	/**
	 * Walks the tables as a nested loop, one level per table, and returns how many rows were
	 * applied or locked.
	 */
	protected static int runStatementBatch(final boolean updatable, final CursorState state, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement stmt, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		int rowCount = 0;
		final CacheHolder ch = state.source;
		final AbstractMetaDataSet[] tables = ch.entries;
		final AbstractQueryResult firstTableHandle = (AbstractQueryResult) tables[0];

		final int maxRows = stmt.getMaxRows();

		applyToAll(updatable, ch, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), config2);

		// prepare join table:
		for (int i = 1; i < tables.length; i++) {
			final AbstractMetaDataSet tableHandle = tables[i];
			// With no limit key, a join table needs at most maxRows rows. Once a limit key is
			// present it is prepared without a bound.
			if (tableHandle instanceof JoinTable) {
				((JoinTable) tableHandle).prepare(state.plan.limitKey == null ? maxRows : Integer.MAX_VALUE, stopCallback, config2);
			}
		}
		if (state.plan.isReady(ch, config2)) {// Check expression:

			// Only the positions listed in state.offsets are converted and filled. Every other
			// slot stays null.
			final Object[] values = new Object[state.values.length];
			if (state.offsets != null) {// fill the values at the given offsets:
				for (int m = 0; m < state.offsets.length; m++) {
					values[state.offsets[m]] = com.valsalia.value.ExpressionOps.convertValue(state.values[state.offsets[m]], config2.prefetchCount, config2.encoding);
				}
			}

			// Square matrix, but the walk only reads the diagonal cursors[level][level] for the
			// table at that level.
			final AbstractRowCursor[][] cursors = new AbstractRowCursor[tables.length][tables.length];
			// set first table iterator to starting point:
			int level = 0; // current level

			fillFromRow(cursors, level, state.plan, tables, stopCallback, ResultSet.TYPE_FORWARD_ONLY, maxRows, config2);

			// state reset:
			resetCursor(tables[level], cursors[level][level]);

			outerloop: while (true) {

				// A false result means the table at this level is exhausted. Control then drops to
				// the ascent branch below.
				if (advance(tables[level], cursors[level][level], 1)) {

					// Eval match condition:
					if (emitRow(level, tables, state.plan, cursors[level][level], (config2.fullScan || level == 0 && state.ascending), config2)) {// find
						// value:
						if (level == tables.length - 1) {// select lead table:

						// Current row are matched,add current row into table:
						if (state.value != com.dorlafen.sql.DbValue.EMPTY_ARRAY || state.ascending) {
							// A true result counts the row and restarts the walk at the first
							// table. A false result leaves the level unchanged.
							if (firstTableHandle.applyRow(state.value, values, state.values,state.lengths, state.ascending)) {
								rowCount++;
								level = 0;// restart from the first table
							}
							}

							// Process lock:
							if (state.key != null) {
								boolean result;
								if (com.valsalia.value.ExpressionOps.asBoolean(state.key, config2.prefetchCount, config2.encoding)) {
									result = firstTableHandle.newLock(stmt.connection.txState, firstTableHandle.getSnapshot()) != null;
								} else {
									result = firstTableHandle.acquire(stmt.connection.txState, firstTableHandle.getSnapshot());
								}
								// A lock only adds to the count when no value array is applied, so
								// a row is never counted twice.
								if (result && state.value == com.dorlafen.sql.DbValue.EMPTY_ARRAY) {
									rowCount++;
								}
							}
						} else {// Descend into now level:
							level++;
							// Scan current table:
							fillFromRow(cursors, level, state.plan, tables, stopCallback, ResultSet.TYPE_FORWARD_ONLY, maxRows, config2);

							// Reset first record:
							resetCursor(tables[level], cursors[level][level]);
						}
					}
				} else {// No more value in current level,ascent to previous level
					// Exhausting the first table ends the whole scan.
					if (level == 0) {
						break outerloop;
					} else {
						level--;
					}
				}

				// check stop request:
				stopCallback.checkState();

			}
		}

		return rowCount;
	}

	/**
	 * Returns 1 when the lock was obtained and 0 otherwise. With allowable, a non-null newLock
	 * counts as success; without it, the acquire result is used.
	 */
	protected static int evaluateRowCondition(final QualifiedName qn, final boolean allowable, final JdbcConnection stmt) throws SQLException {
		boolean found = false;
		final AbstractQueryResult tableHandle = stmt.getUpdatableTable(71, qn, 3, 0, true/* readlock */);

		try {
			found = allowable ? tableHandle.newLock(stmt.txState, com.dorlafen.global.SqlTypes.LOCK_TOKEN) != null : tableHandle.acquire(stmt.txState, com.dorlafen.global.SqlTypes.LOCK_TOKEN);
		} finally {
			// The handle is closed even if locking throws.
			closeQuietly(tableHandle, stmt.getConfig2().delayedCloseMillis);
		}

		return found ? 1 : 0;
	}

	// TABLE | SELECT
	protected static CachedRows prepareInsert(final boolean updatable, final ColumnsInfoTable insertSpec, final CacheHolder ch, final int fetchSize, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		// This operation replaces all entries. Index 0 is the insert target that executeInsert and
		// insertRows later read.
		final AbstractDataOperation updateTableHandle = ch.owner.connection.openOperation(insertSpec.source, insertSpec.target, 3, 1, true);
		ch.entries = new AbstractDataOperation[] { updateTableHandle };
		bindOperation(ch.cache, updateTableHandle, 0);
		prepareInsertColumns(null, insertSpec, ch, fetchSize, config2);

		// BEG: get the columns of table.
		com.dorlafen.sql.DbValue[] columns;
		final ValueList columnNames = insertSpec.columns;

		if (columnNames == null) {
			// all columns:
			columns = new com.dorlafen.sql.DbValue[updateTableHandle.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = updateTableHandle.getColumnAt(i);
			}
		} else {
			// reorder columns:
			columns = new com.dorlafen.sql.DbValue[columnNames.length()];
			int hashCount = 0;

			for (int i = 0; i < columns.length; i++) {

				try {
					columns[i] = updateTableHandle.getColumnByName((String) columnNames.get(i));
					// Columns whose cached hash is at or below this threshold are counted here and
					// removed, with their values, below.
					if (columns[i].getCachedHash() <= -16777217) {
						hashCount++;
					}
				} catch (NullPointerException e) {
					throw com.dorlafen.global.SqlErrors.createSqlException("Can't find column: " + columnNames.get(i) + " in table " + updateTableHandle.getTableName(), 213249);
				}
			}

			// drop these columns and their values:
			if (hashCount > 0) {
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].getCachedHash() <= -16777217 && insertSpec.owner instanceof ObjectList) {
						final ObjectList list = (ObjectList) insertSpec.owner;
						// A single row whose width matches the columns loses element i. Otherwise
						// the list is taken as flat values and loses entry i if it has one.
						if (list.size() == 1 && (list.get(0) instanceof Object[]) && ((Object[]) list.get(0)).length == columns.length) {
							list.set(0, com.dorlafen.global.ArrayUtil.removeAt((Object[]) list.get(0), i));
						} else if (list.size() > i) {
							list.removeAt(i);
						}
						columns = (DbValue[]) com.dorlafen.global.ArrayUtil.removeAt(columns, i);
						hashCount--;
						// Once every flagged column is removed, the rest of the scan is skipped.
						if (hashCount <= 0) {
							break;
						}
						// removeAt shifts later entries left, so the same index is checked again.
						i--;// Scan again
					}
				}
			}
		}

		// END: get the column.

		// BEG: get the values for insert.
		Object[][] appendValues = null;
		StatementPlan appendQuery = null;
		ColumnRef tableHandle2 = null;
		int valueCount;

		if (insertSpec.owner instanceof ObjectList) {
			ObjectList objectList = (ObjectList) insertSpec.owner;

			// Check special case: one column with several single values.
			if (columns.length == 1 && objectList.size() > 1) {
				Object aHashItem = objectList.get(0);
				if (!(aHashItem instanceof Object[])) {// Multi values
					final ObjectList temp = new ObjectList(objectList.size());
					for (int i = 0; i < objectList.size(); i++) {
						temp.add(new Object[] { objectList.get(i) });
					}
					objectList = temp;
				}
			}

			if (objectList.size() > 0 && objectList.get(0) instanceof Object[]) {// Multi values

				// The first row sets the expected width. Every later row must match it.
				valueCount = ((Object[]) objectList.get(0)).length;

				if (valueCount == columns.length) {
					appendValues = new Object[objectList.size()][];

					for (int i = 0; i < objectList.size(); i++) {

						if (objectList.get(i) instanceof Object[]) {
							final Object[] temp = (Object[]) objectList.get(i);
							if (temp.length == valueCount) {
								appendValues[i] = temp;
								continue;
							}

							// Inconsistant values
							valueCount = temp.length;
							break;
						}

						// Miss value
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
					}
				}

			} else {// Single values.
				valueCount = objectList.size();

				if (valueCount == columns.length) {
					appendValues = new Object[1][valueCount];
					objectList.copyInto(appendValues[0]);
				}
			}

			// appendValues is only built when the widths agree, so this loop never sees null.
			if (valueCount == columns.length) {
				for (int i = 0; i < appendValues.length; i++) {
					for (int j = 0; j < valueCount; j++) {
						resolveReferences(appendValues[i][j], ch);
					}
				}
			}

		} else if (insertSpec.owner instanceof QueryNode) {
			final RowState state = new RowState(ch);

			appendQuery = plan(0, updateTableHandle, (QueryNode) insertSpec.owner, state, fetchSize, true, config2);

			valueCount = state.values.length;
		} else { // Fetch from ColumnRef
			tableHandle2 = (ColumnRef) insertSpec.owner;
			tableHandle2.setSource(ch.owner.resultCache);// Set start pos:

			// The ColumnRef result is only checked at execution, against its ResultSet column
			// count.
			valueCount = columns.length; // equal.
		}

		// For example, 3 columns and 2 values reports "missed 1 insert-value". 2 columns and 3
		// values reports "missed 1 column-identifier".
		if (columns.length != valueCount) {
			if (columns.length > valueCount) {
				throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - valueCount) + " insert-value.", 135169);
			}
			throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - columns.length) + " column-identifier.", 135169);
		}
		// END: get the values for insert.

		return new CachedRows(ch, columns, appendValues, appendQuery, tableHandle2);
	}

	private static void attachResultSource(final ResultSet valueTableHandle, final AbstractDataOperation targetTableHandle) throws SQLException {
		// Each part of a union is bound recursively to the same target, so nested unions are
		// covered. Other ResultSet types are left unchanged.
		if (valueTableHandle instanceof CursorResultSet2) {
			((CursorResultSet2) valueTableHandle).applyUpdateTarget(targetTableHandle);
		} else if (valueTableHandle instanceof UnionResultSet) {
			attachResultSource(((UnionResultSet) valueTableHandle).firstPart, targetTableHandle);
			attachResultSource(((UnionResultSet) valueTableHandle).secondPart, targetTableHandle);
		}
	}

	// INSERT <TABLE_IDENTIFIER> [NOLOCK] <QUERY>
	protected static int executeInsert(final boolean updatable, final CachedRows insertedRows, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement stmt, final ResultHolder ecg, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {
		final AbstractDataOperation updateTableHandle = (AbstractDataOperation) insertedRows.holder.entries[0];
		applyToAll(updatable, insertedRows.holder, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), config2);

		if (insertedRows.rows != null) {// Matched columns:
			// Convert the interesting column into string array
			if (ResultHolder.hasValue(ecg)) {
				com.dorlafen.sql.DbValue[] gennedvalues = null;

				// Boolean.TRUE asks for all generated values and is marked by the empty array.
				if (ecg.value == Boolean.TRUE) {// ALL_RESULT
					gennedvalues = com.dorlafen.sql.DbValue.EMPTY_ARRAY;
				} else if (ecg.value instanceof String[]) { // column names
					final String[] assigns = (String[]) ecg.value;
					gennedvalues = new com.dorlafen.sql.DbValue[assigns.length];
					for (int i = 0; i < gennedvalues.length; i++) {
						gennedvalues[i] = updateTableHandle.getColumnByName(assigns[i]);
					}
				} else if (ecg.value instanceof int[]) {// integer
					final int[] assigns = (int[]) ecg.value;
					gennedvalues = new com.dorlafen.sql.DbValue[assigns.length];
					for (int i = 0; i < gennedvalues.length; i++) {
						// Column indexes are 1-based. With 3 types, index 1 selects types[0] and
						// index 4 throws.
						if (assigns[i] < 1 || assigns[i] > insertedRows.types.length) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column index: " + assigns[i], 217346);
						}
						gennedvalues[i] = insertedRows.types[assigns[i] - 1];
					}
				}
				ecg.value = gennedvalues;
			}

			int row = 0;
			// Sized from the first row and reused for every row. prepareInsert ensures all rows
			// have the same width.
			final Object[] convertedRowBuffer = new Object[insertedRows.rows[row].length]; // reused

			// Every row but the last is written without the generated-value holder. Only the final
			// write below passes ecg.
			if (insertedRows.rows.length > 1) {// Multi row
				for (; row < insertedRows.rows.length - 1; row++) {
					// Do convert:
					com.valsalia.value.ExpressionOps.convertInto(insertedRows.rows[row], convertedRowBuffer, config2.prefetchCount, config2.encoding);
					updateTableHandle.runOperation(insertedRows.types, convertedRowBuffer, null);
				}
			} // endif

			com.valsalia.value.ExpressionOps.convertInto(insertedRows.rows[row], convertedRowBuffer, config2.prefetchCount, config2.encoding);

			updateTableHandle.runOperation(insertedRows.types, convertedRowBuffer, ecg);
			row++;

			return row;
		} else if (insertedRows.context != null) {// Select insert:
			int rowCount = 0;
			AbstractResultSet selectTableHandle = null;
			try {
				selectTableHandle = buildQuery(updatable, insertedRows.context, stopCallback, stmt, stmt.getMaxRows(), stmt.getFetchSize(), false, false, config2);
				rowCount = updateTableHandle.fetchRowCount(insertedRows.types, selectTableHandle);

			} finally {
				// A close failure is ignored so it cannot replace an exception from the insert
				// itself.
				if (selectTableHandle != null) {
					try {
						selectTableHandle.close();
					} catch (SQLException e) {
						// ignored
					}
					selectTableHandle = null;
				}
			}
			return rowCount;
		} else {// Computed value: INSERT VALUES(0.46, GENERATE_VALUE)

			final Object objectTableHandle = insertedRows.lookup.evaluate(config2.prefetchCount, config2.encoding);

			if (objectTableHandle instanceof ResultSet) {// insert rows from the result set:
				int rowCount = 0;
				final ResultSet valueCheckTableHandleHandle = (ResultSet) objectTableHandle;
				int nolockTimes = valueCheckTableHandleHandle.getMetaData().getColumnCount();
				// The ResultSet must supply exactly one column per target column. The error names
				// the side that is short.
				if (insertedRows.types.length != nolockTimes) {// columns is not match;
					if (insertedRows.types.length > nolockTimes) {
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (insertedRows.types.length - nolockTimes) + " insert-value.", 135169);
					}
					throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (nolockTimes - insertedRows.types.length) + " column-identifier.", 135169);
				}

				// INSERT UNION Support

				attachResultSource(valueCheckTableHandleHandle, updateTableHandle);

				// Evaluation may already have moved a scrollable cursor. A forward-only set cannot
				// be rewound and is read from where it stands.
				if (valueCheckTableHandleHandle.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					valueCheckTableHandleHandle.beforeFirst();
				}
				rowCount = updateTableHandle.fetchRowCount(insertedRows.types, valueCheckTableHandleHandle);

				return rowCount;
			}

			throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
		} // endif

	}

	protected static int insertRows(final CachedRows updateFlow, final BaseStatement stmt, final ResultHolder ecg, final int rowCount, final Object[] appendBuf, final int[] targetColumns, final int[] sourceColumns, final com.valsalia.concurrent.StorageConfig config2) throws SQLException {
		final AbstractDataOperation updateTableHandle = (AbstractDataOperation) updateFlow.holder.entries[0];
		int i = 0;

		try {
			final DbValue[] types = updateFlow.types;

			if (targetColumns != null) {
				final com.valsalia.value.ValueBuffer cb = stmt.resultCache;
				// When the source indexes are the identity, e.g. {0, 1, 2} for three types, the
				// cached row is passed as is and the copy is skipped.
				boolean fixCID = (types.length == targetColumns.length);

				if (fixCID) {// Check CID:
					for (int k = 0; k < sourceColumns.length; k++) {
						if (k != sourceColumns[k]) {
							fixCID = false;
							break;
						}
					}
				}
				if (fixCID) {
					for (; i < rowCount; i++) {
						updateTableHandle.runOperation(types, cb.objectRows[cb.rowIndex], null);
						cb.rowIndex++;
					}
				} else {
					for (; i < rowCount; i++) {
						// Copy column:
						for (int j = 0; j < targetColumns.length; j++) {
							// Slots of appendBuf not named in targetColumns keep whatever they
							// held before.
							appendBuf[targetColumns[j]] = cb.objectRows[cb.rowIndex][sourceColumns[j]];
						}

						updateTableHandle.runOperation(types, appendBuf, null);
						cb.rowIndex++;
					}
				}
			} else {
				// Without a column mapping, the same buffer is inserted rowCount times.
				for (; i < rowCount; i++) {
					updateTableHandle.runOperation(types, appendBuf, null);
				}
			}
		} finally {
			// Runs even when an insert fails, so ecg reports exactly the rows written so far, each
			// marked 1.
			final int[] genKeys = new int[i];
			for (int j = 0; j < genKeys.length; j++) {
				genKeys[j] = 1;
			}
			ecg.offsets = genKeys;
		}

		return i;
	}

	// create table
	protected static int createTableAsSelect(final CreateTableCommand spec, final BaseStatement stmt, final com.valsalia.concurrent.QueryState stopCallback, final SqlStatement asatement, final com.valsalia.concurrent.StorageConfig config2)
			throws SQLException {
		// CREATE [TEMP] TABLE :tableName ( <COLUMN_DEFINES> ) [AS <QUERY> | <COLUMN_REF>]

		final boolean isTemp = spec.tempMarker != null;
		final QualifiedName qn = spec.name;
		ObjectList columns = spec.columns;

		StatementPlan prepareQuery = null;
		ColumnRef ref = null;
		ResultSet specialSelectQuery = null;
		int rowCount = 0;
		try {

			// table values assigned:
			if (spec.defaultValue != null) {
				final Object defaultValue = spec.defaultValue;

				int columnCount = 0;
				if (defaultValue instanceof QueryNode) {
					final QueryNode query = (QueryNode) defaultValue;

					final RowState state = new RowState(stmt);
					try {
						prepareQuery = plan(0, null, query, state, asatement.getFetchSize(), true, config2);
					} catch (SQLException e) {
						// The plan state is released here only on a planning failure. Once
						// planned, the outer finally releases it through prepareQuery.
						state.release(-1);
						throw e;
					}
					columnCount = state.values.length;

					// Auto saved select columns:
					if (columns == null) {
						// Without a column-definition list, the table columns are derived from the
						// SELECT list.
						final ColumnInfo[] cis = ColumnDescriptor.buildColumnArray(state.values, config2.encoding);
						columns = new ObjectList(cis.length);
						for (int i = 0; i < cis.length; i++) {
							columns.add(DataType.wrap(cis[i]));
						}
					} // endif
				} else {// ColumnRef
					ref = (ColumnRef) defaultValue;
					ref.setSource(stmt.resultCache);// Set start pos:

					final Object temp = ref.evaluate(config2.prefetchCount, config2.encoding);
					if (!(temp instanceof ResultSet)) {
						if (temp instanceof InputStream) {
							// create the table from a stream
							return asatement.connection.loadFromStream(isTemp, qn, (InputStream) temp);
						}
						throw com.dorlafen.global.SqlErrors.createSqlException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
					} // endif

					specialSelectQuery = (ResultSet) temp;
					// check value columns:
					final ResultSetMetaData rsmd = specialSelectQuery.getMetaData();
					columnCount = rsmd.getColumnCount();
					if (columns == null) {
						final ColumnInfo[] cis = ColumnDescriptor.buildColumns(qn, rsmd, config2.encoding);
						columns = new ObjectList(cis.length);

						boolean oracleStyle = false;

						// Does the result set come from a statement in mode 6, or in mode 0 with subprotocol 5?
						if (specialSelectQuery instanceof AbstractResultSet) {
							final Statement auxStmt = ((AbstractResultSet) specialSelectQuery).getStatement();

							if (auxStmt instanceof SqlStatement) {
								final com.valsalia.concurrent.StorageConfig stmtConfig2 = ((SqlStatement) auxStmt).connection.getConfig2();
								// Only in these configurations are the column types rewritten
								// below.
								if (stmtConfig2.mode == 6 || stmtConfig2.mode == 0 && com.dorlafen.sql.JdbcDrivers
										.findDriverIndex(stmtConfig2.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
									oracleStyle = true;
								}
							}
						}

						for (int i = 0; i < cis.length; i++) {
							final DataType dt = DataType.wrap(cis[i]);

							if (oracleStyle) {

								if (dt.count() == -1) {
									int len = dt.getPrecision();
									// When the precision is unknown, the length is taken from the
									// table source. A failure there leaves len unchanged, so the
									// type stays as it is.
									if (len <= 0 && (cis[i] instanceof com.dorlafen.resultset.TableSource)) {
										try {
											final com.dorlafen.resultset.TableSource b = (com.dorlafen.resultset.TableSource) cis[i];
											len = b.resolve(b.count(), 96);
										} catch (SQLException e) {
											// Ignore this as error
										}
									}

									// short long text becomes VARCHAR
									if (len > 0 && len < 128) {
										dt.setType(12);
									}

								} else if (dt.count() == 12) {
									// VARCHAR without a usable length becomes long text
									if (dt.getPrecision() <= 0 || dt.getPrecision() > 255) {
										dt.setType(-1);
									}
								}

							} // endif

							columns.add(dt);
						} // end for
					} // endif
				} // endif defaultValue

				// For example, a 3-column definition over a 2-column SELECT reports "missed 1
				// SELECT column".
				if (columnCount != columns.size()) {// mistake
					if (columnCount < columns.size()) {
						throw com.dorlafen.global.SqlErrors.createSqlException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columns.size() - columnCount) + " SELECT column.", 135169);
					}
					throw com.dorlafen.global.SqlErrors.createSqlException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (columnCount - columns.size()) + " column-definition.", 135169);
				} // endif
			} // endif table:=select ..
				// CREATE TABLE xx ( <COLUMN LIST>)

			rowCount = asatement.connection.createTable(isTemp, qn, columns, KeyDefinition.buildKeyDefinitions(columns, spec.keyColumns));

			// A plain CREATE TABLE returns the count from createTable without opening the table.
			if (spec.defaultValue == null) {
				return rowCount;// Create table without values
			}

			AbstractDataOperation updateTableHandle = null;
			try {
				updateTableHandle = asatement.connection.getUpdatableTable(68, qn, 3, 1, true);
				if (prepareQuery != null) {
					// The query runs only after the table exists, so it can be bound to the new
					// table as its update target.
					specialSelectQuery = buildQuery(false, prepareQuery, stopCallback, asatement, asatement.getMaxRows(), asatement.getFetchSize(), false, false, config2);
				}

				attachResultSource(specialSelectQuery, updateTableHandle);
				final DbValue[] appendedValues;
				if (columns != null) {
					appendedValues = new com.dorlafen.sql.DbValue[columns.size()];
					// BEGIN: Get column names case-sensitive
					for (int i = 0; i < columns.size(); i++) {
						final Object o = columns.get(i);
						String columnLabel;
						if (o instanceof DataType) {
							columnLabel = ((DataType) o).getColumnLabel();
						} else {
							columnLabel = ((com.dorlafen.sql.DbValue) o).getString();
						}

						// Each label is looked up in the created table. A label that is not found
						// throws instead of inserting into the wrong column.
						final ColumnDescriptor column = updateTableHandle.getColumnByName(columnLabel);
						if (column == null) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column: " + columnLabel, 213249);
						}
						appendedValues[i] = column;
					}
					// END: Get column names case-sensitive
				} else {// Source columns
					final ResultSetMetaData md = specialSelectQuery.getMetaData();
					appendedValues = new com.dorlafen.sql.DbValue[md.getColumnCount()];
					for (int i = 0; i < appendedValues.length; i++) {
						final ColumnDescriptor column = updateTableHandle.getColumnByName(md.getColumnLabel(i + 1));
						if (column == null) {
							throw com.dorlafen.global.SqlErrors.createSqlException("Invalid column: " + md.getColumnLabel(i + 1), 213249);
						}
						appendedValues[i] = column;
					}
				}

				if (specialSelectQuery.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					specialSelectQuery.beforeFirst();
				}
				rowCount = updateTableHandle.fetchRowCount(appendedValues, specialSelectQuery);
			} finally {
				closeQuietly(updateTableHandle, -1);
				// Only a ResultSet built here from prepareQuery is closed. One obtained from a
				// ColumnRef is left open.
				if (prepareQuery != null && specialSelectQuery != null) {
					try {
						specialSelectQuery.close();
					} catch (SQLException e) {
						// ignored
					}
				}
			} // end try

		} finally {
			// Runs on every exit, including the early stream return and thrown errors.
			if (prepareQuery != null) {
				prepareQuery.release(-1);
			}
		}

		return rowCount;
	}

	protected static int cloneTable(NodeValue patch, BaseStatement fromStmt, com.valsalia.concurrent.QueryState stopCallback, SqlStatement stmt, com.valsalia.concurrent.StorageConfig config2) throws SQLException {

		final int mode = config2.mode;
		// Only these modes can clone. Every other mode throws.
		switch (mode) {

		case 2:
		case 4:
		case 6:
		case 8: {
			final QualifiedName src, dest;
			com.valsalia.concurrent.ResourcePath d, s;
			if (patch instanceof SourcedRow) {
				final SourcedRow rq = (SourcedRow) patch;
				src = rq.sourceName;
				dest = rq.destName;

				fromStmt.connection.resolveName(dest);
				// check file schema:
				d = fromStmt.connection.lookupPath(dest);

				// A false check ends the clone with 0 rows and no error. The same applies to
				// checkFileState below.
				if (!AbstractTable.checkCreatable(patch.commandType, rq.condition != null, d, false)) {
					return 0;
				}

				fromStmt.connection.resolveName(src);
				s = fromStmt.connection.lookupPath(src);

			} else {
				final RecordDestination rd = (RecordDestination) patch;
				final QualifiedName cn = src = rd.sourceName;
				fromStmt.connection.resolveName(cn);
				// check file schema:
				s = fromStmt.connection.lookupPath(cn);
				if (!AbstractTable.checkFileState(patch.commandType, rd.condition != null, s)) {
					return 0;
				}

				dest = rd.destination;
				fromStmt.connection.resolveName(dest);
				d = fromStmt.connection.lookupPath(dest);
			}

			// Copying a table onto its own path is rejected.
			if (s.equals(d)) {// source and destination are the same
				throw com.dorlafen.global.SqlErrors.createSqlException(SqlCommand.keywordFor(patch.commandType) + " can not clone self for " + src, 270336);
			}

			AbstractMetaDataSet tableHandle = null;
			try {
				tableHandle = stmt.connection.openTable(69, src, 6, 0, true);
				// Only an AbstractQueryResult handle can rebuild the table. Any other handle is
				// treated as read-only.
				if (!(tableHandle instanceof AbstractQueryResult)) {
					throw com.dorlafen.global.SqlErrors.createSqlException("Can not do " + patch.commandName() + " for read-only table.", 40960);
				}
				return ((AbstractQueryResult) tableHandle).getSession().rebuildTable(patch.commandType, dest, d, 1, fromStmt.connection);

			} finally {
				closeQuietly(tableHandle, -1);
			}
		}
		default:
			throw com.dorlafen.global.SqlErrors.createSqlException("Please contact support@vendor.example to support " + patch.commandName(), 40960);
		} // end switch
	}
}
