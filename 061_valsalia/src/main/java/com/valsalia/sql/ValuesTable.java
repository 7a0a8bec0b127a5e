/*
 * Turns a VALUES column list and value list into a cached, in-memory result set. The values become
 * rows of Object arrays, each checked against the column count, and column types are taken from
 * the first row. openResultSet then hands out the CachedRows built here, and closeCursor closes
 * and drops them.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class ValuesTable extends AbstractResult {
	private CachedRows resultRows;

	protected ResultSet openResultSet() throws SQLException {
		return this.resultRows;
	}

	protected ValuesTable(String alias, ObjectArrayList columns,
			ObjectArrayList values,String charset) throws SQLException {
		super(alias);

		// A single column with several scalar values means one value per row. Example: columns [a]
		// with values 1, 2, 3 become rows [1], [2], [3]. A single scalar value is not wrapped here
		// and is treated as one row below.
		if ((columns.elements() == 1) && (values.elements() > 1)
				&& (!(values.get2(0) instanceof Object[]))) {
			ObjectArrayList processedValues = new ObjectArrayList(values
					.elements());

			for (int i = 0; i < values.elements(); i++) {
				Object wrappedValue = new Object[] { values.get2(i) };
				processedValues.add(wrappedValue);
			}
			values = processedValues;
		}

		ObjectArrayList rows = new ObjectArrayList(values.elements());

		if ((values.elements() > 0 )&&(values.get2(0) instanceof Object[])) {
			for (int i = 0; i < values.elements(); i++) {
				if (!(values.get2(i) instanceof Object[])) {
					throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
				}

				Object[] rowValues = (Object[]) values.get2(i);
				if (rowValues.length != columns.elements()) {
					throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
				}
				rows.add(rowValues);
			}
		} else {
			if (values.elements() != columns.elements()){
				throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.", 270337);
			}
			
			rows.add(values.toArray());	
		}

		Object[] columnNames;

		if (rows.elements() > 0) {
			columnNames = new Object[columns.elements()];
			Object[] firstRow = (Object[]) rows.get2(0);

			for (int i = 0; i < columns.elements(); i++) {
				// A null first value carries no type, so the column keeps its plain name;
				// otherwise a nullable descriptor takes its type from that value.
				if (firstRow[i] == null) {
					columnNames[i] = columns.get2(i);
				} else {
					columnNames[i] = new ColumnDescriptor(null, 0, (String) columns.get2(i),
							TypeUtil.sqlTypeOf(firstRow[i]), ResultSetMetaData.columnNullable,ParamUtil.compareValue(firstRow[i], 0),0,0,charset);
				}
			}
		} else {
			columnNames = columns.toArray();
		}

		super.setColumns(columnNames, false,charset);
		ColumnDef[] columnDefs = ColumnDef.buildColumns(columnNames,charset);
		this.resultRows = new CachedRows(columnDefs, rows,charset);
	}

	/**
	 * Close failures are ignored and the rows are dropped either way, so openResultSet returns
	 * null afterwards.
	 */
	protected void closeCursor(int hint) throws SQLException {
		if (this.resultRows != null) {
			try {
				this.resultRows.close();
			} catch (SQLException ex) {
			} finally {
				this.resultRows = null;
			}
		}
	}
}
