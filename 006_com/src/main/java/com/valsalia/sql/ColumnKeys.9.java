package com.valsalia.sql;

import com.valsalia.base.ConnectionProperties;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RowCursor;
import com.valsalia.data.RowBuffer;
import com.valsalia.data.RowUtil;
import com.valsalia.data.ValueStream;
import com.valsalia.global.Protocols;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.CommonResultSet;
import com.dorlafen.base.SizedType;
import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Static helpers that count matching rows across joined tables, build and run INSERT row sets, run
 * CREATE TABLE ... AS SELECT, and combine row cursors.
 */
public final class ColumnKeys {

	private static final int NODE_FLAG_INT24 = 1 << 2;
	private static final int NODE_FLAG_INT = 1 << 3;
	private static final int NODE_FLAG_LONG = 1 << 5;

	/**
	 * Counts rows that satisfy the condition across all tables in columnDefs, where the first
	 * entry is the base table. Returns 0 when columnInfo does not match.
	 */
	protected static int runSelectRows(boolean isCancelable, ResultSetState resultContext, RowCursor rowCursor,
			JdbcStatement statement, ConnectionConfig cfg) throws SQLException {
		ResourceHolder qr = resultContext.holder;
		AbstractExpression[] columnDefs = qr.columnDefs;
		BaseResultSet baseCol = (BaseResultSet) columnDefs[0];
		int rc = 0;
		int maxRows = statement.getMaxRows();
		applyToColumns(isCancelable, qr, rowCursor, statement, statement.getMaxRows(), statement.getFetchSize(), cfg);
		for (int i = 1; i < columnDefs.length; i++) {
			AbstractExpression column = columnDefs[i];
			if (column instanceof JoinTable) {
				((JoinTable) column).prepareCursors(
						resultContext.columnInfo.limitValue == null ? maxRows : Integer.MAX_VALUE, rowCursor, cfg);
			}
		}

		if (resultContext.columnInfo.matches(qr, cfg)) {

			// Only the slots listed in rowIndexes are converted. The other slots stay null and are
			// read from valueRow by checkRowValues.
			Object[] fixedCols = new Object[resultContext.valueRow.length];
			if (resultContext.rowIndexes != null) {
				for (int i = 0; i < resultContext.rowIndexes.length; i++) {
					fixedCols[resultContext.rowIndexes[i]] = RowUtil.convertValue(
							resultContext.valueRow[resultContext.rowIndexes[i]], cfg.timeZone, cfg.charset);
				}
			}
			// Square table: row k holds the cursors evaluated when the walk descends to table k.
			AbstractCursor2[][] tmpCursors = new AbstractCursor2[columnDefs.length][columnDefs.length];
			int tableIndex = 0;
			evaluateAll(tmpCursors, tableIndex, resultContext.columnInfo, columnDefs, rowCursor,
					ResultSet.TYPE_FORWARD_ONLY, maxRows, cfg);

			resetCursor(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex]);

			// Depth-first walk over the joined tables; a match on the last table handles the current row.
			for (;;) {
				if (checkRow(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex], 1)) {
					if (isSelfJoinable(tableIndex, columnDefs, resultContext.columnInfo,
							tmpCursors[tableIndex][tableIndex], cfg.forceAll || tableIndex == 0 && resultContext.matchAll,
							cfg)) {
						if ((tableIndex == columnDefs.length - 1)) {

							if ((resultContext.lastValue != Column.EMPTY || resultContext.matchAll)
									&& baseCol.checkRowValues(resultContext.lastValue, fixedCols,
											resultContext.valueRow, resultContext.rowOffsets, resultContext.matchAll)) {
								rc++;
								// After a counted match the walk restarts from the first table.
								tableIndex = 0;
							}
							if (resultContext.lastKey != null) {
								// lastKey chooses the test: when it is true a lookupRow result is
								// needed, otherwise containsRow is enough. A hit here is counted
								// only when lastValue is EMPTY, so it is not counted twice with
								// the branch above.
								boolean foundRow = RowUtil.evaluateBoolean(resultContext.lastKey, cfg.timeZone, cfg.charset)
										? (baseCol.lookupRow(statement.connection.sessionState,
												baseCol.getRowKey()) != null)
										: baseCol.containsRow(statement.connection.sessionState,
												baseCol.getRowKey());
								if (foundRow && resultContext.lastValue == Column.EMPTY) {
									rc++;
								}
							}
						} else {
							tableIndex++;
							evaluateAll(tmpCursors, tableIndex, resultContext.columnInfo, columnDefs, rowCursor,
									ResultSet.TYPE_FORWARD_ONLY, maxRows, cfg);
							resetCursor(columnDefs[tableIndex], tmpCursors[tableIndex][tableIndex]);
						}
					}
				} else {
					// When the first table runs out, the walk is over. On any deeper table it
					// backtracks one level.
					if (tableIndex == 0) {
						return rc;
					} else {
						tableIndex--;
					}
				}
				rowCursor.nextRow();
			}
		}

		return rc;
	}

	/**
	 * Returns 1 if the default key is present and 0 otherwise. The reader is released on both the
	 * normal and the failing path.
	 */
	protected static int evaluateWhere(ConnectionProperties props, boolean substitute, AbstractConnection con)
			throws SQLException {

		BaseResultSet driver = con.getUpdatableTable(67, props, 3, 0, true);
		boolean success;
		try {
			success = substitute ? (driver.lookupRow(con.sessionState, DefaultKeyHolder.DEFAULT_KEY) != null)
					: driver.containsRow(con.sessionState, DefaultKeyHolder.DEFAULT_KEY);
		} catch (Throwable e) {
			releaseReader(driver, con.getConfig().keepAlive);
			throw e;
		}
		int rc = success ? 1 : 0;
		releaseReader(driver, con.getConfig().keepAlive);
		return rc;
	}

	/**
	 * Builds the row set for an INSERT. Values may come from a literal list, a sub-select plan or
	 * a ValueStream, and their count must equal the target column count.
	 */
	protected static RowSetData prepareInsert(boolean isCancelable, InsertStatement statement, ResourceHolder qr,
			int limit, ConnectionConfig cfg) throws SQLException {
		ParamEncoder driver = qr.handle.connection.getUpdatableTable(statement.mode, statement.table, 3, 1, true);
		qr.columnDefs = new ParamEncoder[] { driver };
		registerTableRef(qr.cache, driver, 0);
		prepareInsertTarget(null, statement, qr, limit, cfg);
		Column[] columns;
		BaseList columnIds = statement.columns;
		// With no column list, every table column is used in table order.
		if (columnIds == null) {
			columns = new Column[driver.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = driver.getColumn(i);
			}
		} else {
			columns = new Column[columnIds.size()];
			int hiddenCount = 0;
			for (int i = 0; i < columns.length; i++) {
				try {
					columns[i] = driver.findColumn((String) columnIds.get(i));
					if (columns[i].getIdentity() <= -16777217) {
						hiddenCount++;
					}
				} catch (NullPointerException e) {
					throw ErrorFactory
							.create("Can't find column: " + columnIds.get(i) + " in table " + driver.getTableName(),
									213249);
				}
			}

			// Columns with an identity at or below -16777217 are dropped together with their values.
			if (hiddenCount > 0) {

				for (int i = 0; i < columns.length; i++) {
					if (columns[i].getIdentity() <= -16777217 && statement.source instanceof ObjectArrayList) {
						ObjectArrayList sourceList = (ObjectArrayList) statement.source;
						if (sourceList.size() == 1
								&& sourceList.get(0) instanceof Object[]
								&& ((Object[]) sourceList.get(0)).length == columns.length) {
							// A single row whose width equals the column count loses its value at
							// position i. Otherwise the list is treated as flat values and loses
							// entry i, if it exists.
							sourceList.set(0,
									ByteArrayUtil.removeAt((Object[]) sourceList.get(0), i));
						} else {
							if (sourceList.size() > i) {
								sourceList.remove(i);
							}

						}

						columns = (Column[]) ByteArrayUtil.removeAt(columns, i);

						if (--hiddenCount > 0) {
							// removeAt shifts later columns down one place, so the same index is
							// checked again.
							i--;
							continue;
						} else {
							break;
						}
					}
				}
			}

		}
		Object[][] rows = null;
		PlanExecutor cursor = null;
		ValueStream source = null;
		int valueCount;
		if (statement.source instanceof ObjectArrayList) {
			ObjectArrayList paramValues = (ObjectArrayList) statement.source;
			// One column with several scalar values means several rows. For example, [1, 2, 3]
			// becomes the rows [1], [2], [3].
			if (columns.length == 1
					&& paramValues.size() > 1
					&& !(paramValues.get(0) instanceof Object[])) {
				ObjectArrayList ve0 = new ObjectArrayList(paramValues.size());
				for (int i = 0; i < paramValues.size(); i++) {
					ve0.add(new Object[] { paramValues.get(i) });
				}

				paramValues = ve0;
			}
			if (paramValues.size() > 0 && paramValues.get(0) instanceof Object[]) {
				valueCount = ((Object[]) paramValues.get(0)).length;
				if (valueCount == columns.length) {
					rows = new Object[paramValues.size()][];
					int index = 0;

					while (index < paramValues.size()) {
						if (!(paramValues.get(index) instanceof Object[])) {
							throw ErrorFactory.create(
									new StringBuffer()
											.append("Insert Grammar Error: column-identifier list must correspond "
													+ "to insert-value list, but you had missed ")
											.append(1 - columns.length).append(" column-identifier.").toString(),
									135169);
						}
						Object[] values = (Object[]) paramValues.get(index);
						// A row of a different width stops the scan. valueCount then holds that
						// width, so the count check below reports the mismatch.
						if (values.length != valueCount) {
							valueCount = values.length;
							break;
						}
						rows[index] = values;
						index++;
					}
				}
			} else {
				// A flat list with no nested arrays is one row.
				valueCount = paramValues.size();
				if (valueCount == columns.length) {
					rows = new Object[1][valueCount];
					paramValues.copyInto(rows[0]);
				}
			}

			if (valueCount == columns.length) {
				for (int ii = 0; ii < rows.length; ii++) {
					for (int j = 0; j < valueCount; j++) {
						setDefaultOrValue(rows[ii][j], qr);
					}
				}
			}
		} else {
			if (statement.source instanceof SelectBuilder) {
				QueryState qc = new QueryState(qr);
				cursor = buildSelectPlan(0, driver, (SelectBuilder) statement.source, qc, limit, true, cfg);
				valueCount = qc.cells.length;
			} else {
				source = (ValueStream) statement.source;
				source.setBuffer(qr.handle.buffer);
				valueCount = columns.length;
			}
		}
		// More columns than values reports missing insert-values. More values reports missing
		// column-identifiers. For example, 3 columns with 2 values gives "missed 1 insert-value".
		if (columns.length != valueCount) {
			if (columns.length > valueCount) {
				throw ErrorFactory.create(
						new StringBuffer()
								.append("Insert Grammar Error: column-identifier list must correspond to "
										+ "insert-value list, but you had missed ")
								.append(columns.length - valueCount).append(" insert-value.").toString(),
						135169);
			}

			throw ErrorFactory.create(
					new StringBuffer()
							.append("Insert Grammar Error: column-identifier list must correspond to "
									+ "insert-value list, but you had missed ")
							.append(valueCount - columns.length).append(" column-identifier.").toString(),
					135169);
		}

		return new RowSetData(qr, columns, rows, cursor, source);
	}

	private static void bindResultSet(ResultSet set, ParamEncoder source) throws SQLException {
		if (set instanceof ConfigurableSource) {
			((ConfigurableSource) set).bindColumns(source);
		} else if (set instanceof CombinedResultSet) {
			CombinedResultSet uset = (CombinedResultSet) set;
			bindResultSet(uset.first, source);
			bindResultSet(uset.second, source);
		}
	}

	protected static int insertFromSource(boolean isCancelable, RowSetData rowset, RowCursor rowCursor,
			JdbcStatement statement, ColumnFilter filter, ConnectionConfig cfg) throws SQLException {
		// Returns the number of rows handed to the table.
		ParamEncoder driver = (ParamEncoder) rowset.holder.columnDefs[0];
		applyToColumns(isCancelable, rowset.holder, rowCursor, statement, statement.getMaxRows(),
				statement.getFetchSize(), cfg);
		if (rowset.rows != null) {
			// filter.spec is normalised to a Column[]. Boolean.TRUE becomes Column.EMPTY, names
			// are looked up, and ints are 1-based positions in rowset.columns.
			if ((ColumnFilter.isSet(filter))) {
				Column[] columns = null;
				if (filter.spec == Boolean.TRUE) {
					columns = Column.EMPTY;
				} else {
					if (filter.spec instanceof String[]) {
						String[] names = (String[]) filter.spec;
						columns = new Column[names.length];
						for (int i = 0; i < columns.length; i++) {
							columns[i] = driver.findColumn(names[i]);
						}
					} else {
						if (filter.spec instanceof int[]) {
							int[] indexes = (int[]) filter.spec;
							columns = new Column[indexes.length];
							for (int i = 0; i < columns.length; i++) {
								// Accepted range is 1..rowset.columns.length.
								if (indexes[i] < 1 || indexes[i] > rowset.columns.length) {
									throw ErrorFactory.create(
											"Invalid column index: " + indexes[i], 217346);
								}
								columns[i] = rowset.columns[indexes[i] - 1];
							}
						}
					}
				}
				filter.spec = columns;
			}
			int i = 0;
			// vals is sized from the first row and reused for every row.
			Object[] vals = new Object[rowset.rows[i].length];
			if (rowset.rows.length > 1) {
				for (; i < rowset.rows.length - 1; i++) {
					RowUtil.fillValues(rowset.rows[i], vals, cfg.timeZone, cfg.charset);
					// Only the last row receives the filter. Earlier rows pass null.
					driver.prepareKey(rowset.columns, vals, null);
				}
			}
			RowUtil.fillValues(rowset.rows[i], vals, cfg.timeZone, cfg.charset);
			driver.prepareKey(rowset.columns, vals, filter);
			return i + 1;
		} else {
			if (rowset.plan != null) {
				CommonResultSet rows = null;
				try {
					rows = executeSelect(isCancelable, rowset.plan, rowCursor, statement, statement.getMaxRows(),
							statement.getFetchSize(), false, false, cfg);
					return driver.probeRow(rowset.columns, rows);
				} finally {
					if (rows != null) {
						try {
							// A failure while closing is ignored so that it cannot replace the
							// result or the original exception.
							rows.close();
						} catch (SQLException ignored) {
						}
						rows = null;
					}
				}
			} else {
				Object o = rowset.storage.evaluate(cfg.timeZone, cfg.charset);
				if (o instanceof ResultSet) {
					ResultSet set = (ResultSet) o;
					int nc = set.getMetaData().getColumnCount();
					// The ResultSet width must equal the target column count. The same two error
					// messages are used as in prepareInsert.
					if (rowset.columns.length != nc) {
						if (rowset.columns.length > nc) {
							throw ErrorFactory.create(
									new StringBuffer()
											.append("Insert Grammar Error: column-identifier list must correspond to "
													+ "insert-value list, but you had missed ")
											.append(rowset.columns.length - nc).append(" insert-value.").toString(),
									135169);

						}

						throw ErrorFactory.create(
								new StringBuffer()
										.append("Insert Grammar Error: column-identifier list must correspond to "
												+ "insert-value list, but you had missed ")
										.append(nc - rowset.columns.length).append(" column-identifier.").toString(),
								135169);

					}
					bindResultSet(set, driver);
					// Scrollable sets may already have been read, so they are rewound.
					// Forward-only sets are used as they are.
					if (set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
						set.beforeFirst();
					}
					return driver.probeRow(rowset.columns, set);
				}

				throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);

			}
		}
	}

	/**
	 * Inserts rows of buffered parameters and returns how many were inserted.
	 */
	protected static int insertBatch(RowSetData rowSetData, StatementBase sourceHolder, ColumnFilter idxRef, int rows,
			Object[] vals, int[] fillsIdxs, int[] fillsSrcIdxs, ConnectionConfig cfg) throws SQLException {

		ParamEncoder driver = (ParamEncoder) rowSetData.holder.columnDefs[0];
		int i = 0;
		try {
			Column[] columns = rowSetData.columns;
			if (fillsIdxs != null) {

				RowBuffer buffer = sourceHolder.buffer;
				// When the source positions map one-to-one onto the columns, each buffer row is
				// passed directly and is not copied into vals.
				boolean same = columns.length == fillsIdxs.length;
				if (same) {
					for (int j = 0; j < fillsSrcIdxs.length; j++) {
						if (j != fillsSrcIdxs[j]) {
							same = false;
							break;
						}
					}
				}
				if (same) {
					while (i < rows) {
						driver.prepareKey(columns, buffer.rows[buffer.position], null);
						buffer.position++;
						i++;
					}
				} else {
					while (i < rows) {
						for (int j = 0; j < fillsIdxs.length; j++) {
							vals[fillsIdxs[j]] = buffer.rows[buffer.position][fillsSrcIdxs[j]];
						}
						driver.prepareKey(columns, vals, null);
						buffer.position++;
						i++;
					}
				}
			} else {
				// Without a fill map, the same vals array is inserted rows times.
				while (i < rows) {
					driver.prepareKey(columns, vals, null);
					i++;
				}
			}
		} finally {
			// This runs even on failure. indexes gets a 1 for each row that completed, so its
			// length equals the number inserted.
			idxRef.indexes = new int[i];
			for (int j = 0; j < idxRef.indexes.length; j++) {
				idxRef.indexes[j] = 1;
			}
		}
		return i;
	}

	/**
	 * With no source this returns createTable's result. Otherwise it returns the number of rows
	 * copied in. Column definitions are derived from the source when the statement gives none.
	 */
	protected static int createAsSelect(CreateTableStatement statement, StatementBase sourceHolder, RowCursor rowCursor,
			JdbcStatement statement2, ConnectionConfig cfg) throws SQLException {

		boolean temp = statement.temporaryClause != null;
		ConnectionProperties props = statement.props;
		ObjectArrayList columnDefs = statement.columnDefs;
		PlanExecutor plan = null;
		ResultSet rows = null;
		int inserted;
		try {
			if (statement.source != null) {
				int valueCount;
				if (statement.source instanceof SelectBuilder) {
					QueryState ve = new QueryState(sourceHolder);
					SelectBuilder sourceSelect = (SelectBuilder) statement.source;
					try {
						plan = buildSelectPlan(0, null, sourceSelect, ve, statement2.getFetchSize(), true, cfg);
					} catch (SQLException e) {
						// The query state is released if building the plan fails, because the
						// outer finally only releases a plan that was built.
						ve.release(-1);
						throw e;
					}
					valueCount = ve.cells.length;
					if (columnDefs == null) {
						ColumnDescriptor[] columns = ColumnFactory.toColumns(ve.cells, cfg.charset);
						columnDefs = new ObjectArrayList(columns.length);
						for (int i = 0; i < columns.length; i++) {
							columnDefs.add(SqlType.adaptFrom(columns[i]));
						}

					}
				} else {
					ValueStream vs = (ValueStream) statement.source;
					vs.setBuffer(sourceHolder.buffer);
					Object o = vs.evaluate(cfg.timeZone, cfg.charset);
					if (!(o instanceof ResultSet)) {
						if (o instanceof InputStream) {
							// An InputStream source creates the table from the stream, and no
							// column checks are made.
							return statement2.connection.createFromStream(temp, props, (InputStream) o);
						}

						throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
					}
					rows = (ResultSet) o;
					ResultSetMetaData meta = rows.getMetaData();
					valueCount = meta.getColumnCount();
					if (columnDefs == null) {
						ColumnDescriptor[] columns = ColumnFactory.fromMetaData(props, meta, cfg.charset);
						columnDefs = new ObjectArrayList(columns.length);
						boolean replaceCharToVarchar = false;
						if (rows instanceof CommonResultSet
								&& ((CommonResultSet) rows).getStatement() instanceof JdbcStatement) {
							ConnectionConfig config = ((JdbcStatement) ((CommonResultSet) rows).getStatement()).connection
									.getConfig();
							if (config.protocol == 6
									|| config.protocol == 0
											&& Protocols.subprotocolOf(
													config.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) {
								replaceCharToVarchar = true;
							}
						}
						for (int i = 0; i < columns.length; i++) {
							SqlType type = SqlType.adaptFrom(columns[i]);
							// For the protocols matched above, LONGVARCHAR with a length of 1..127
							// becomes VARCHAR. VARCHAR with a length of 0 or less, or over 255,
							// becomes LONGVARCHAR.
							if (replaceCharToVarchar) {
								if (type.getSqlType() == Types.LONGVARCHAR) {
									int g = type.getPrecision();
									if (g <= 0 && columns[i] instanceof SizedType) {
										try {
											g = ((SizedType) columns[i]).lengthHint(96);
										} catch (SQLException ignored) {
										}
									}
									if (g > 0 && g < 128) {
										type.setSqlType(Types.VARCHAR);
									}
								} else if (type.getSqlType() == Types.VARCHAR && (type.getPrecision() <= 0
										|| type.getPrecision() > 255)) {
									type.setSqlType(Types.LONGVARCHAR);
								}
							}
							columnDefs.add(type);
						}

					}
				}
				// A source with fewer columns than definitions reports missing SELECT columns.
				// More columns reports missing column-definitions.
				if (valueCount != columnDefs.size()) {
					if (valueCount < columnDefs.size()) {
						throw ErrorFactory.create("Create Grammar Error: SELECT column list must correspond to "
								+ "column-definition list, but you had missed "
								+ (columnDefs.size() - valueCount) + " SELECT column.", 135169);
					}

					throw ErrorFactory.create("Create Grammar Error: SELECT column list must correspond to "
							+ "column-definition list, but you had missed "
							+ (valueCount - columnDefs.size()) + " column-definition.", 135169);
				}
			}
			int created = statement2.connection.createTable(temp, props, columnDefs,
					TableConstraint.buildConstraints(columnDefs, statement.constraints));
			if (statement.source == null) {
				return created;
			}

			ParamEncoder driver = null;
			try {
				driver = statement2.connection.getUpdatableTable(64, props, 3, 1, true);
				if (plan != null) {
					rows = executeSelect(false, plan, rowCursor, statement2, statement2.getMaxRows(),
							statement2.getFetchSize(), false, false, cfg);
				}
				bindResultSet(rows, driver);
				Column[] columns;
				int i;
				if (columnDefs != null) {
					columns = new Column[columnDefs.size()];
					for (i = 0; i < columnDefs.size(); i++) {
						// Entries are SqlType when derived from the source, and Column otherwise.
						Object def = columnDefs.get(i);
						String name;
						if (def instanceof SqlType) {
							name = ((SqlType) def).getName();
						} else {
							name = ((Column) def).getStringValue();
						}
						if ((columns[i] = driver.findColumn(name)) == null) {
							throw ErrorFactory.create("Invalid column: " + name, 213249);
						}

					}
				} else {
					ResultSetMetaData meta = rows.getMetaData();
					columns = new Column[meta.getColumnCount()];
					for (i = 0; i < columns.length; i++) {
						if ((columns[i] = driver.findColumn(meta.getColumnLabel(i + 1))) == null) {
							throw ErrorFactory.create("Invalid column: " + meta.getColumnLabel(i + 1), 213249);
						}
					}

				}
				if (rows.getType() != ResultSet.TYPE_FORWARD_ONLY) {
					rows.beforeFirst();
				}
				inserted = driver.probeRow(columns, rows);

			} finally {
				releaseReader(driver, -1);
				// Only a set produced here from the plan is closed. A ResultSet that came from the
				// statement's value is left open.
				if (plan != null && rows != null) {
					try {
						rows.close();
					} catch (SQLException ignored) {
					}
				}

			}
		} finally {
			if (plan != null) {
				plan.release(-1);
			}
		}
		return inserted;

	}

	/**
	 * Combines two row cursors by their concrete types. A null or empty operand gives an empty
	 * BitSetIndex. Pairs with no case here throw an inner error.
	 */
	protected static final AbstractCursor2 joinCursors(AbstractCursor2 c0, AbstractCursor2 c1) throws SQLException {

		if (c0 == null || c1 == null || c0.getCount() == 0 || c1.getCount() == 0) {
			return new BitSetIndex(new IntList(0), false, 0);
		}

		if (c0 instanceof BitSetIndex) {
			if (c1 instanceof BitSetIndex) {
				return BitSetIndex.intersect((BitSetIndex) c0, (BitSetIndex) c1);
			}
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return BitSetIndex.intersect((BitSetIndex) c0, (com.valsalia.sql.RowCursor) c1);
			}
			if (c1 instanceof BinaryValue) {
				return BitSetIndex.combine((BitSetIndex) c0, (BinaryValue) c1);
			}
		} else if (c0 instanceof BinaryColumn) {
			if (c1 instanceof BinaryColumn) {
				return BinaryColumn.merge((BinaryColumn) c0, (BinaryColumn) c1);
			}

			// A BinaryColumn paired with anything other than a BinaryColumn is turned into a
			// BitSetIndex and the pair is tried again. The same is done for c1 below.
			return joinCursors(new BitSetIndex((BinaryColumn) c0), c1);
		} else if (c0 instanceof com.valsalia.sql.RowCursor) {
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return com.valsalia.sql.RowCursor.intersect((com.valsalia.sql.RowCursor) c0, (com.valsalia.sql.RowCursor) c1);
			}
			if (c1 instanceof BitSetIndex) {
				return com.valsalia.sql.RowCursor.intersectWith((com.valsalia.sql.RowCursor) c0, ((BitSetIndex) c1).bitset);
			}
			if (c1 instanceof BinaryValue) {
				return com.valsalia.sql.RowCursor.intersectWith((com.valsalia.sql.RowCursor) c0, ((BinaryValue) c1).buffer);
			}
		} else if (c0 instanceof BinaryValue) {
			if (c1 instanceof BinaryValue) {
				return BinaryValue.concatValues((BinaryValue) c0, (BinaryValue) c1);
			}
			if (c1 instanceof com.valsalia.sql.RowCursor) {
				return BinaryValue.concatWithRef((BinaryValue) c0, (com.valsalia.sql.RowCursor) c1);
			}

			if (c1 instanceof BitSetIndex) {
				return BitSetIndex.combine((BinaryValue) c0, (BitSetIndex) c1);
			}

		}

		if (c1 instanceof BinaryColumn) {
			return joinCursors(c0, new BitSetIndex((BinaryColumn) c1));
		}

		throw ErrorFactory.create("Inner Error: failed to join " + c0 + " and " + c1 + ".", 139264);

	}

}
