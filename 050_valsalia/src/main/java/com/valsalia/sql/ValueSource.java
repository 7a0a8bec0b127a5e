package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMetadata;
import com.valsalia.sql.common.TableName;

/**
 * A table's column as a result reads it (XmlValue, which XmlTableStore.newResultSet builds, and the
 * columns ArrayWrapper.getColumnValue reads a row by): the result it is read through, its
 * position there, the table's name and the column's position in it, its name, and the table
 * column's metadata, in the charset (location) the table is read in.
 */
public class ValueSource extends ColumnDescriptor {
	protected TableName tableName;
	protected int columnIndex;

	protected ValueSource() {
	}

	protected ValueSource(ResultReader table, int index, TableName tableName, int columnIndex, String name,
			ColumnMetadata column, String location) {
		setFrom(column);
		this.source = table;
		this.index = index;
		this.tableName = tableName;
		this.columnIndex = columnIndex;
		this.columnName = name;
		this.encoding = location;
	}

	/** Takes another column's description, as a copy of this one is made. */
	public void copyDescriptor(ColumnDescriptor other) {
		setFrom(other);
		source = other.source;
		index = other.getIndex();
		columnName = other.getColumnName();
		label = other.getLabel();
		alias = other.getAlias();
		if (other instanceof ValueSource) {
			tableName = ((ValueSource) other).tableName;
			columnIndex = ((ValueSource) other).columnIndex;
			encoding = ((ValueSource) other).encoding;
		}
	}

	/** The most characters a value shows: its length. */
	public int getDisplayLength() {
		return getLength();
	}

	/** Its value in the current row: of its source, or of the row a ResultReader (an index's) holds. */
	@Override
	public Object getValue(int mode, String encoding) throws java.sql.SQLException {
		return source instanceof ResultReader && !(source instanceof ByteSource)
				? ((ResultReader) source).readValue(this, mode, encoding) : super.getValue(mode, encoding);
	}
}
