package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows of a view, read once through its SELECT and kept as a SerializableRowSet; a
 * CursorResultSet reads a copy of them as a table source.
 */
final class CachedTable {
	private SerializableRowSet rows;

	private CachedTable(SerializableRowSet rows) {
		this.rows = rows;
	}

	Object getHandle3() {
		return rows;
	}

	/** Releases the rows once the last cursor over them is closed. */
	void setLevel(int level, int delayMillis) throws SQLException {
		rows = null;
	}

	/** Runs the view's SELECT and serves its rows as the table source named name. */
	static AbstractMetaDataSet openTableByName(JdbcConnection connection, QualifiedName name, String sql) throws SQLException {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			ColumnInfo[] columns = ColumnDescriptor.buildColumns(name, rs.getMetaData(), name.getLabel());
			ObjectList list = new ObjectList();
			while (rs.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				list.add(row);
			}
			return new CursorResultSet(name, new CachedTable(new SerializableRowSet(columns, list, sql)), connection.getConfig2(),
					name.getLabel());
		}
	}
}
