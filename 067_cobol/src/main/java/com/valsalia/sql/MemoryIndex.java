package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * An index on one column that a table builds in memory when a query names a column that no
 * index file keys.
 */
public class MemoryIndex {
	final String name;
	final int fieldIndex;
	final ColumnMeta column;
	final IndexTree tree = new IndexTree(null);

	public MemoryIndex(String name, int fieldIndex, ColumnMeta column) {
		this.name = name;
		this.fieldIndex = fieldIndex;
		this.column = column;
	}

	public byte[][] encodeKey(Object value, String charset) throws SQLException {
		return new byte[][] { IndexKey.encodeValue(value, column.getByteLength(), charset) };
	}
}
