/*
 * Column that keeps its key as raw bytes next to its value; setValueByKey turns a long key into
 * bytes first.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryColumn extends ColumnBase {
	//binary value if type of column is binary
	public transient byte[] binaryValue;
	public Object getBytes() {
		return binaryValue;
	}
	public BinaryColumn(BaseTable table) {
		super(table);
	}
	public void setValueByKey(long key, Object value) throws SQLException {
		setValue(NumericBytes.toBytes(key), value);
	}
	public void setValue(Object bytes, Object value) {
		binaryValue = NumericBytes.objectToBytes(bytes);
		this.value = value;
	}
}
