package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.data.ValueSource;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ResultColumn;

/**
 * A column of a result whose values are read, row by row, from the source that holds its rows.
 */
public class SourceColumn extends ResultColumn {

	private transient ValueSource values;

	public SourceColumn(RowSource reader, QualifiedName owner, int columnIndex, String name, int sqlType, int nullable,
			int precision, int scale, int decimalDigits, String catalogName) {
		super(owner, columnIndex, name, sqlType, nullable, precision, scale, decimalDigits, catalogName);
		values = new ValueAccessor(reader, this);
	}

	public SourceColumn(RowSource reader, QualifiedName owner, int columnIndex, String name, Column column,
			String catalogName) {
		super(owner, columnIndex, name, column);
		setCatalogName(catalogName);
		values = new ValueAccessor(reader, this);
	}

	/** The result columns of a query's column list; the encoding is the one their values are read in. */
	public static com.dorlafen.sql.ResultColumn[] describeColumns(Object[] columns, String encoding) {
		com.dorlafen.sql.ResultColumn[] result = new com.dorlafen.sql.ResultColumn[columns.length];
		for (int i = 0; i < columns.length; i++)
			result[i] = (com.dorlafen.sql.ResultColumn) columns[i];
		return result;
	}

	/**
	 * A copy of a column as a result column of the catalog: a result column keeps its table and name,
	 * a table's column is named by its text.
	 */
	public static com.dorlafen.sql.ResultColumn toResultColumn(Object column, String catalogName) {
		com.dorlafen.sql.ResultColumn result;
		if (column instanceof com.dorlafen.sql.ResultColumn) {
			com.dorlafen.sql.ResultColumn from = (com.dorlafen.sql.ResultColumn) column;
			result = new com.dorlafen.sql.ResultColumn(from.getTable(), from.getColumnIndex(), from.getName(), from);
		} else {
			Column from = (Column) column;
			result = new com.dorlafen.sql.ResultColumn(null, from.getColumnIndex(), from.asString(), from);
		}
		result.setCatalogName(catalogName);
		return result;
	}

	/** The value at the row, read for the given encoding. */
	public Object getValue(int row, String encoding) throws SQLException {
		return values.getValue(row, encoding);
	}
}
