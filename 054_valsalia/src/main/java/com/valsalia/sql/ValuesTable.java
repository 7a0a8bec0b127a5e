/*
 * Builds an in-memory table from a VALUES list. The constructor checks that every row matches the
 * column name list, derives column types from the first row and wraps the rows in a ListResultSet,
 * which buildResultSet returns on every call.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;

class ValuesTable extends BaseTable {

	private com.valsalia.sql.common.ListResultSet resultSet;

	protected ValuesTable(String as, com.valsalia.global.ObjectList names, com.valsalia.global.ObjectList values, String charset) throws SQLException {
		super(as);
		// With one column and several scalar values, each value becomes its own row, so names [x]
		// with values [1, 2, 3] give rows {1}, {2}, {3}.
		if (names.size() == 1 && values.size() > 1 && !(values.get(0) instanceof Object[])) {
			// Wrap each single value as a one-element row.
			com.valsalia.global.ObjectList tmp = new com.valsalia.global.ObjectList(values.size());
			for (int i = 0; i < values.size(); ++i) {
				tmp.add((Object) new Object[]{values.get(i)});
			}
			values = tmp;
		}
		com.valsalia.global.ObjectList tmp = new com.valsalia.global.ObjectList(values.size());
		// Either every element is a row array of exactly names.size() values, or the list itself
		// is one flat row, so names [a, b] with values [1, 'q'] give one row; any mismatch fails
		// with error 270337.
		if(values.size() > 0 && values.get(0) instanceof Object[]) {
			for (int i = 0; i < values.size(); ++i) {
				if (!(values.get(i) instanceof Object[])) {
					throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
				}
				Object[] vs = (Object[]) values.get(i);
				if (vs.length != names.size()) {
					throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
				}
				tmp.add((Object) vs);
			}
		}else{
			if (values.size() != names.size()) throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
			tmp.add((Object) values.toArray());
		}
		Object[] selectedColumnList;
		if (tmp.size() > 0) {
			selectedColumnList = new Object[names.size()];
			Object[] vs = (Object[]) tmp.get(0);
			for (int i = 0; i < names.size(); ++i) {
				// A null in the first row leaves that column as a bare name, so its type is not
				// taken from data; otherwise the column's type and length come from the first
				// row's value.
				if (vs[i] == null) {
					selectedColumnList[i] = names.get(i);
				} else {
					selectedColumnList[i] = new com.valsalia.sql.common.ColumnDescriptor(
							null, 0, (String) names.get(i),
							com.valsalia.sql.common.SqlTypes.typeOf(vs[i]), 1, com.valsalia.expression.Converter
									.lengthOf(vs[i], 0), 0, 0, charset);
				}
			}
		} else {
			selectedColumnList = names.toArray();
		}
		super.setColumns(selectedColumnList, false, charset);
		resultSet = new com.valsalia.sql.common.ListResultSet(
				ColumnInfo.toDescriptors(selectedColumnList, charset), tmp, charset);
	}

	protected ResultSet buildResultSet() throws SQLException {
		return resultSet;
	}

	/**
	 * Close errors are ignored and the result set is dropped, so repeated calls do nothing.
	 */
	protected void close(int updateCount) throws SQLException {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException se) {
			} finally {
				resultSet = null;
			}
		}
	}
}
