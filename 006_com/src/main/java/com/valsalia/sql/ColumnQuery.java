package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.LobConverter;

/**
 * A FROM item given as rows of values under a name and its column names, as the grammar reads it
 * (GrammarActions): a row source over those rows. A single column given several plain values
 * takes one value a row; otherwise each row gives one value a column. The column types come from
 * the first row, where a null keeps the plain column name, as the sibling release's values table
 * (007 InsertCommand).
 */
class ColumnQuery extends AbstractRowSet {
	private CachedResultSet resultSet;

	protected ColumnQuery(String name, ObjectArrayList columns, ObjectArrayList values, ConnectionConfig config,
			String charset) throws SQLException {
		super(name, config);
		if (columns.size() == 1 && values.size() > 1 && !(values.get(0) instanceof Object[])) {
			ObjectArrayList single = new ObjectArrayList(values.size());
			for (int i = 0; i < values.size(); i++)
				single.add(new Object[] { values.get(i) });
			values = single;
		}
		ObjectArrayList rows = new ObjectArrayList(values.size());
		if (values.size() > 0 && values.get(0) instanceof Object[]) {
			for (int i = 0; i < values.size(); i++) {
				if (!(values.get(i) instanceof Object[]) || ((Object[]) values.get(i)).length != columns.size())
					throw mismatch();
				rows.add(values.get(i));
			}
		} else {
			if (values.size() != columns.size())
				throw mismatch();
			rows.add(values.toArray());
		}
		Column[] titles = new Column[columns.size()];
		Object[] first = rows.size() > 0 ? (Object[]) rows.get(0) : new Object[titles.length];
		for (int i = 0; i < titles.length; i++) {
			String column = (String) columns.get(i);
			titles[i] = first[i] == null
					? ColumnFactory.createColumn(column, charset)
					: new Column(null, 0, column, LobConverter.typeOf(first[i]), 1,
							com.valsalia.data.RowUtil.columnSize(first[i], charset), 0, 0, charset);
		}
		setColumns(titles, false, charset);
		resultSet = new CachedResultSet(titles, rows, charset);
	}

	private static SQLException mismatch() {
		return ErrorFactory.create("Values Grammar Error: column list must correspond to value list.", 270337);
	}

	protected ResultSet openResultSet() throws SQLException {
		return resultSet;
	}

	protected void closeCursor(int mode) throws SQLException {
		super.closeCursor(mode);
		try {
			if (resultSet != null)
				resultSet.close();
		} catch (SQLException e) {
			// A failed close still drops the rows.
		} finally {
			resultSet = null;
		}
	}
}
