/*
 * A keyed value that also carries a row id. Two RowRefs are equal when their row ids match,
 * whatever their other values are. Any other object is compared by the superclass.
 */
package com.valsalia.sql;

public class RowRef extends KeyedValue {
	public long rowId;

	public Object getValue() {
		return com.dorlafen.global.ValueUtil.valueOf(rowId);
	}
	
	public long getLongValue() {
		return rowId;
	}
	public RowRef(long rowId, Object value1, Object value2) {
		super(value1, value2);
		this.rowId = rowId;
	}

	public boolean equals(Object o) {
		return (o instanceof RowRef) ? (this.rowId == ((RowRef) o).rowId) : (super.equals(o));
	}
}
