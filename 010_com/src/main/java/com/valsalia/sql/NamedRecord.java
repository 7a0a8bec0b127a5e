/*
 * Row keyed by a long rowId, boxed for getKey, whose column values are an Object[] that setValue
 * stores as rowKey; fetch returns the element at the field's ordinal.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class NamedRecord extends TableRow {
	String name;
	public transient long rowId;
	
	@Override
	public  String getTableName() {
		return name;
	}
	
	@Override
	public  Object getKey() {
		return com.dorlafen.global.ObjectUtil.box(rowId);
	}
	
	@Override
	public long getLongKey() {
		return rowId;
	}
	
	@Override
	public long getNextValue() {
		return rowId;
	}

	public NamedRecord(String name) {
		super(null);
		this.name=name;
	}
	
	@Override
	public void setValue(long rowIndex, Object data) {
		this.rowId=rowIndex;
		this.rowKey=data;
	}

	@Override
	public boolean hasMore() throws SQLException {
		// Reports more rows only while no data has been set.
		return rowKey==null;
	}
	
	@Override
	public Object fetch(ColumnValue field, int sqlType, String encoding) throws SQLException {
		Object rw=null;
		if (rowKey instanceof Object[]) {
			Object[] values= (Object[]) rowKey;
			// An ordinal outside the array, or data that is not an Object[], gives null.
			if (values.length >field.getOrdinal() && field.getOrdinal()>=0) {
				rw=values[field.getOrdinal()];
			}
		}
		return rw;
	}
}
