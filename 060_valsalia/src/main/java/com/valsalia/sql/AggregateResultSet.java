/*
 * Runs an aggregate over a source grouped by one column and lays the results out with one output
 * column per key value, where the keys come from evaluating an operation on that column. The
 * constructor prepares the grouped query spec. executeAggregate binds it to a cursor and derives
 * the column layout from the evaluated keys. getResultSet drains the cursor once into an in-memory
 * ArrayResultSet and then closes the cursor. findColumn can widen the bound query and the layout
 * with extra source columns only between those two steps, while cursor is set and rs is not.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.encoder.AggregateFunction;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ColumnRef;
import com.valsalia.encoder.EvaluationContext;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnSpec;
import com.valsalia.sql.common.TypeNames;

import java.sql.ResultSet;
import java.sql.SQLException;

class AggregateResultSet extends DerivedTable {
	private BinaryOperation op;
	private ResultRow querySpec;
	private QueryCursor cursor;
	/**
	 * Number of key columns; it is also the index of the column copied from the group column, and
	 * any columns added by findColumn come after it.
	 */
	private int groupColumnCount;
	/**
	 * Output layout, set by executeAggregate and grown by findColumn.
	 */
	private ColumnSpec[] cols;
	/**
	 * Materialized rows; once set, getResultSet returns it unchanged and findColumn no longer adds
	 * columns.
	 */
	private ArrayResultSet rs;
	/**
	 * Selects the aggregate of columnName and the group column from beforeCacheEnd, grouped by the
	 * group column, with an operation built from the group column and blocks handed to prepare. An
	 * unknown aggregate name fails with code 139299 before anything is prepared.
	 */
	protected AggregateResultSet(Object beforeCacheEnd, String aggregateName,
			String columnName, String groupColumnName, RecordList blocks,
			String purpose) throws SQLException {
		super(purpose);
		RecordList ary = new RecordList(1);
		ary.add(beforeCacheEnd);
		RecordList cs = new RecordList(2);
		AggregateFunction haf = AggregateFunction.create(aggregateName, false,
				new Object[] { new ColumnRef(columnName) });
		if (haf != null) {
			cs.add(haf);
			cs.add(new ColumnRef(groupColumnName));
			RecordList gs = new RecordList(2);
			gs.add(new ColumnRef(groupColumnName));
			op = BinaryOperation.create(new ColumnRef(groupColumnName), null, blocks
					.toArray());
			// The select order matters: executeAggregate later casts bound parameter 0 to the
			// aggregate and parameter 1 to the group column reference.
			querySpec = new ResultRow(null, null, cs, null);
			querySpec.prepare(ary, op, null, gs, null, null);
		}
		else {
			throw SQLState.SQLException(aggregateName
					+ " isn't an aggregate function",
					139299);
		}
	}
	/**
	 * When the inherited lookup fails and the cursor is bound but not yet drained, the name is
	 * looked up in the first source table. A match is appended as a trailing column, and each
	 * structure describing the bound query grows by one slot so the new column lines up across
	 * parameters, null flags, column map, projection and cols.
	 */
	protected Column findColumn(String s) throws SQLException {
		Column column = super.findColumn(s);
		if (column == null && rs == null
				&& cursor != null) {
			column = cursor.query.tables[0].findColumn(s);
			if (column != null) {
				ColumnRef cc = new ColumnRef(s);
				cc.setTarget(column);
				querySpec.selectItems.add(cc);
				ColumnRef c = new ColumnRef(s);
				c.setTarget(column);
				// The last output item is replaced by a second reference to the same source
				// column.
				querySpec.outputItems.set(querySpec.outputItems.size() - 1, c);
				QueryState q = (QueryState) cursor.query;
				q.parameters = ArrayUtil.resizeArray(q.parameters, 0,
						q.parameters.length, q.parameters.length + 1);
				q.parameters[q.parameters.length - 1] = cc;
				if (q.nullFlags != null) {
					q.nullFlags = (boolean[]) ArrayUtil.resize(q.nullFlags, 0,
							q.nullFlags.length, q.nullFlags.length + 1);
				}
				cursor.columnMaps[0] = (int[]) ArrayUtil.resize((Object) cursor.columnMaps[0], 0,
						cursor.columnMaps[0].length, cursor.columnMaps[0].length + 1);
				// The new column map slot points at the parameter that was just appended.
				cursor.columnMaps[0][cursor.columnMaps[0].length - 1] = q.parameters.length - 1;
				cursor.projection.expressions = ArrayUtil.resizeArray(
						cursor.projection.expressions, 0, cursor.projection.expressions.length,
						cursor.projection.expressions.length + 1);
				// The old trailing expression moves to the new last slot, and the new reference
				// takes its former place.
				cursor.projection.expressions[cursor.projection.expressions.length - 1] = cursor.projection.expressions[cursor.projection.expressions.length - 2];
				cursor.projection.expressions[cursor.projection.expressions.length - 2] = c;
				cursor.projection.flags = (boolean[]) ArrayUtil.resize(
						cursor.projection.flags, 0, cursor.projection.flags.length,
						cursor.projection.flags.length + 1);
				cursor.projection.offsets = (int[]) ArrayUtil.resize((Object) cursor.projection.offsets,
						0, cursor.projection.offsets.length, cursor.projection.offsets.length + 1);
				cursor.projection.indexes = (int[]) ArrayUtil.resize((Object) cursor.projection.indexes,
						0, cursor.projection.indexes.length, cursor.projection.indexes.length + 1);
				cursor.projection.indexes[cursor.projection.indexes.length - 1] = cursor.projection.expressions.length - 1;
				cols = (ColumnSpec[]) ArrayUtil.resize(cols, 0, cols.length,
						cols.length + 1);
				cols[cols.length - 1] = new ColumnSpec(null, cols.length - 1, column.getName(), column.getSqlType(), column
						.getNullable(), column.getSize(), column.getPrecision(), column.getScale(), column.getFlags());
				addColumn(cols[cols.length - 1]);
				// Returns the column registered by addColumn rather than the source table's
				// column, so callers get its position in this result.
				column = getColumn(cols.length - 1);
			}
		}
		return column;
	}
	/**
	 * Must run before getResultSet. It binds the prepared spec and then builds cols from the key
	 * values the operation evaluates to.
	 */
	protected void executeAggregate(QueryState queryState,
			JdbcStatement statement, EvaluationContext context, FileConfig fileConfig) throws SQLException {
		QueryState q = new QueryState(statement, context);
		try {
			// A shared source on the caller's state is passed to the new state. The finally block
			// then clears it on the caller's state, even if binding fails, so only the new state
			// keeps it.
			if (queryState.sharedSource != null) {
				q.sharedSource = queryState.sharedSource;
				q.sharedOptions = queryState.sharedOptions;
			}
			cursor = 
				StatementBinder.bind(0,
            		null, querySpec, q, statement.getFetchSize(), true, fileConfig);
		}
		finally {
			if (queryState.sharedSource != null) {
				queryState.sharedSource = null;
				queryState.sharedOptions = null;
			}
		}
		AggregateFunction step = (AggregateFunction) q.parameters[0];
		ColumnSpec c = Column.describe(step, fileConfig.localeSettings);
		Object keys = BinaryOperation.evaluate(op.operator, op.operand, fileConfig.timeSettings, fileConfig.localeSettings);
		Object ss[];
		// A single non-array key is wrapped, so one key still yields one output column.
		if (keys instanceof Object[]) {
			ss = (Object[])keys;
		}
		else {
			ss = new Object[] {keys};
		}
		int type = TypeNames.typeOf(op.reference);
		// When the group column type isn't generic, operand values are converted in place to that
		// type. For operator 35 the operand is an array, and its element 0 is left as it is.
		if (!ExpressionOperators.isGenericType(type)) {
			if (op.operator == 35) {
				Object[] ary = (Object[]) op.operand;
				for (int j = 1; j < ary.length; j++) {
					if (TypeNames.typeOf(ary[j]) != type) {
						ary[j] = ExpressionOperators.convertToType(type, ary[j], fileConfig.timeSettings, fileConfig.localeSettings);
					}
				}
			}
			else {
				if (TypeNames.typeOf(op.operand) != type) {
					op.operand = ExpressionOperators.convertToType(type, op.operand, fileConfig.timeSettings, fileConfig.localeSettings);
				}
			}
		}
		ColumnSpec cc2 = (ColumnSpec) ((ColumnRef) q.parameters[1]).getTarget();
		// Example: keys A and B give cols of length 3. Columns 0 and 1 are named A and B, typed
		// like the aggregate and marked nullable (1), and column 2 is copied from the group
		// column's target.
		groupColumnCount = ss.length;
		cols = new ColumnSpec[groupColumnCount + 1];
		for (int i = 0; i < groupColumnCount; i++) {
			cols[i] = new ColumnSpec(null, i, ValueConverter
					.toText(ss[i], fileConfig.localeSettings), step.getSqlType(), 1,
					c.getSize(), c.getPrecision(), c.getScale(),
					c.getFlags());
		}
		cols[ss.length] = new ColumnSpec(null, ss.length, cc2
				.getName(), cc2.getSqlType(), cc2.getNullable(), cc2
				.getSize(), cc2.getPrecision(), cc2.getScale(), cc2
				.getFlags());
		super.setColumns(cols, false, fileConfig.localeSettings);
	}
	/**
	 * Drains the cursor once. Each source row's group value, read as text from column 2, selects
	 * the output column by name, and a value naming no column is skipped. Source column 1, the
	 * aggregate, goes into that column, and source columns 2 onward fill the output from index
	 * groupColumnCount.
	 */
	protected ResultSet getResultSet() throws SQLException {
        if (rs == null) {
            AbstractResultSet begin = StatementBinder.openResultSet(
                false, cursor, false,
                cursor.query.context.connection.getConfig());
            RecordList rl = new RecordList();
            Object[] objs = null;
            Object[] previous = null;
            int length = getColumnCount();
            int g_length = begin.columnCount();
            objs = new Object[length];
            try {
            while (begin.next()) {
                Column c = findColumn(begin.getString(2));
                if (c != null) {
                    for (int g = 2; g <= g_length; g++) {
                        objs[groupColumnCount + g - 2] = begin.
                            getObject(g);
                    }
                    // With only the group column after the keys, every source row becomes its own
                    // output row. Example: rows (10, A) and (20, B) under keys A and B give [10,
                    // null, A] and [null, 20, B].
                    boolean eq = true;
                    if (length - groupColumnCount != 1 && previous != null) {
                        // a row whose group values equal the previous row's is merged into it
                        for (int j = length - 1; j > groupColumnCount; j--) {
                        	// The scan runs from the last column down to groupColumnCount + 1 and
                        	// stops at the first difference. Only if all of them match is eq
                        	// cleared and the aggregate written into the previous row instead.
                        	if (ValueConverter.valuesEqual(objs[j], previous[j])) {
                                if (j == groupColumnCount + 1) {
                                    eq = false;
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                    if (eq) {
                        objs[c.getIndex()] = begin.
                            getObject(1);
                        rl.add((Object) objs);
                        previous = objs;
                        // A fresh array is needed because the added one is now held by rl and by
                        // previous.
                        objs = new Object[length];
                    }
                    else {
                        previous[c.getIndex()] = begin.
                            getObject(1);
                    }

                }
            }
            }
            finally {
                // The source result set is closed even if reading a row throws.
                begin.close();
            }
            rs = new ArrayResultSet(cols,
            		rl, cursor.query.context.connection.getConfig().localeSettings);
            // The cursor is closed with cause -1 and dropped even if close throws, so later calls
            // see only rs.
            try {
                cursor.close( -1);
            }
            finally {
                cursor = null;
            }
        }
        return rs;
    }
	/**
	 * If closing the cursor throws, the exception propagates after cursor is cleared and rs is not
	 * touched. Errors closing rs are ignored, and rs ends null.
	 */
	protected void closeCursor(int cause) throws SQLException {
        if (cursor != null) {
            try {
                cursor.close(cause);
            }
            finally {
                cursor = null;
            }
        }
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException e) {
            }
            finally {
                rs = null;
            }
        }
    }
}
