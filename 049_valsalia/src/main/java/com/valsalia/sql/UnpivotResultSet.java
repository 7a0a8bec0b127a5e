/*
 * Turns each source row into several rows, one for each listed column whose value is not null,
 * holding that value and the column's name. The constructor builds a plan selecting the listed
 * columns. initialize opens a cursor over that plan and defines the two result columns.
 * openResultSet reads the cursor once into a MemoryResultSet and then releases it. Until then,
 * findColumn can append more source columns, which are carried unchanged after the two leading
 * columns.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.ParamSet;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.RemoteResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class UnpivotResultSet extends AbstractResultSet {

	private String firstColumnName;

	private String secondColumnName;

	private String[] columnNames;

	private QueryPlan plan;

	private QueryPlan2 dataCursor;

	private ColumnDef[] columns;

	private MemoryResultSet materializedResult;

	protected UnpivotResultSet(Object handle, String firstColumnName, String secondColumnName,
			ObjectList condColumnList, String charset) throws SQLException {
		super(charset);
		this.firstColumnName = firstColumnName;
		this.secondColumnName = secondColumnName;
		columnNames = new String[condColumnList.size()];
		condColumnList.toArray(columnNames);
		ObjectList columns = new ObjectList(1);
		columns.add(handle);
		ObjectList selectList = new ObjectList(2);
		// Slot i of the plan corresponds to columnNames[i].
		for (int i = 0; i < condColumnList.size(); i++) {
			selectList.add(new ExprWrapper((String) condColumnList.get(i)));
		}
		plan = new QueryPlan(null, null, selectList, null);
		plan.bind(columns, null, null, null, null, null);
	}

	/**
	 * Unknown names are looked up in the source only while the cursor is open and nothing is
	 * materialized. A match is appended to the plan operands, the state's slots and dirty flags,
	 * the cursor's index map and this result's columns together, so its value lands in the new
	 * last column.
	 */
	protected BaseRecord findColumn(String columnName) throws SQLException {
		BaseRecord column = super.findColumn(columnName);
		if (column == null && materializedResult == null && dataCursor != null) {
			column = dataCursor.listener.cursors[0].findColumn(columnName);
			if (column != null) {
				ExprWrapper wrapper = new ExprWrapper(columnName);
				wrapper.setTarget(column);
				plan.operands.add(wrapper);
				ExecutionState releasable = (ExecutionState) dataCursor.listener;
				releasable.slots = ArrayUtil.grow(releasable.slots, 0,
						releasable.slots.length, releasable.slots.length + 1);
				releasable.slots[releasable.slots.length - 1] = wrapper;
				if (releasable.dirty != null)
					releasable.dirty = (boolean[]) ArrayUtil.growArray(
							releasable.dirty, 0, releasable.dirty.length,
							releasable.dirty.length + 1);
				dataCursor.indexes[0] = (int[]) ArrayUtil.growArray(dataCursor.indexes[0], 0,
						dataCursor.indexes[0].length, dataCursor.indexes[0].length + 1);
				dataCursor.indexes[0][dataCursor.indexes[0].length - 1] = releasable.slots.length - 1;
				this.columns = ArrayUtil
						.grow(this.columns, 0, this.columns.length, this.columns.length + 1);
				this.columns[this.columns.length - 1] = new ColumnDef(null,
						this.columns.length - 1, column.getName(), column.getType(), column
								.getNullable(), column.getPrecision(), column.getScale(), column.getFlags(), column.getAttributes());
				addColumn(this.columns[this.columns.length - 1]);
				column = getColumnInfo(this.columns.length - 1);
			}
		}
		return column;
	}

	protected void initialize(ExecutionState parentState,
			StatementContext context, ParamSet params, FileOptions options)
			throws SQLException {
		// The parent's cached values and dirty flags are lent only while the cursor is built, and
		// removed from the parent afterwards even if building fails.
		ExecutionState state = new ExecutionState(context, params);
		try {
			if (parentState.cachedValues != null) {
				state.cachedValues = parentState.cachedValues;
				state.dirty = parentState.dirty;
			}
			dataCursor = StatementSupport.buildSelectSource(0, null, plan,
					state, context.getFetchSize(), true, options);
		} finally {
			if (parentState.cachedValues != null) {
				parentState.cachedValues = null;
				parentState.dirty = null;
			}
		}

		// The value column copies type and precision from the first listed column and is nullable;
		// the name column is VARCHAR sized to the longest source column name.
		columns = new ColumnDef[2];
		BaseRecord column = (BaseRecord) ((ExprWrapper) state.slots[0]).getTarget();
		columns[0] = new ColumnDef(null, 0, firstColumnName, column.getType(),
				1, column.getPrecision(), column.getScale(), column.getFlags(), column.getAttributes());
		int maxLength = column.getName().length();
		for (int i = 1; i < columnNames.length; i++) {
			int length = ((BaseRecord) ((ExprWrapper) state.slots[i]).getTarget())
					.getName().length();
			if (length > maxLength) maxLength = length;
		}
		columns[1] = new ColumnDef(null, 1, secondColumnName, Types.VARCHAR,
				0, maxLength, 0, 0, column.getAttributes());
		super.setColumns(columns, false, options.encoding);
	}

	protected ResultSet openResultSet() throws SQLException {
		if (materializedResult == null) {
			RemoteResultSet results = StatementSupport.openResultSet(false,
					dataCursor, false, dataCursor.listener.owner.connection
							.getFileOptions());
			ObjectList rows = new ObjectList();
			int totalColumns = getColumnCount();
			int copyLength = results.getColumnCount();
			Object[] newRow = new Object[totalColumns];
			Object aggregation = null;
			try {
			while (results.next()) {
				// Extra columns are copied once per source row into positions from 2 on; with
				// three listed columns, column 4 goes to index 2.
				for (int column = columnNames.length + 1; column <= copyLength; column++) {
					newRow[1 + column - columnNames.length] = results.getObject(column);
				}
				for (int column = 1; column <= columnNames.length; column++) {
					// A null value produces no row; the array is copied after each add so the next
					// row doesn't overwrite it. Values 10, null, 30 under A, B, C give (10, A) and
					// (30, C).
					newRow[0] = results.getObject(column);
					if (newRow[0] != null) {
						newRow[1] = columnNames[column - 1];
						rows.add(newRow);
						newRow = ArrayUtil.copyOf(newRow);
					}
				}
			}
			} finally {
				results.close();
			}
			materializedResult = new MemoryResultSet(columns, rows, dataCursor.listener.owner.connection.getFileOptions().encoding);
			try {
				// Clearing dataCursor stops findColumn from appending columns afterwards.
				dataCursor.releaseWith(-1);
			} finally {
				dataCursor = null;
			}
		}
		return materializedResult;
	}

	/**
	 * Releases the cursor with the given state, then closes the materialized rows and ignores
	 * errors from that close; both references are cleared either way.
	 */
	protected void closeCursor(int targetState) throws SQLException {
		if (dataCursor != null) {
			try {
				dataCursor.releaseWith(targetState);
			} finally {
				dataCursor = null;
			}
		}
		if (materializedResult != null) {
			try {
				materializedResult.close();
			} catch (SQLException e) {
			} finally {
				materializedResult = null;
			}
		}
	}

}
