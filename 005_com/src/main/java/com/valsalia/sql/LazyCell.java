/*
 * Holds one target value plus per-row caches of its converted forms, indexed by the source
 * cursor's current row count. count, resolve and appendTo work on the raw target through shared
 * helpers.
 */
package com.valsalia.sql;

import java.io.Serializable;
import java.sql.SQLException;

final class LazyCell implements com.dorlafen.resultset.TableSource,Serializable {
	ResultCursor source;
	public Object[] values = null;

	public boolean[] filled = null;
	private Object target = null;

	protected LazyCell(Object target, ResultCursor source) {
		setTarget(target);
		setSource(source);
	}

	private void setSource(ResultCursor source) {
		this.source = source;
		// Both arrays get their size from source.getPosition() here, so every row count used later
		// must stay below it.
		values = new Object[source.getPosition()];
		filled = new boolean[source.getPosition()];
	}

	public void clearFlag(int valueCount) {
		filled[valueCount] = false;
	}

  public void setValue(Object value) {
		values[source.getRowCount()] = value;
		filled[source.getRowCount()] = true;
	}

	/**
	 * Converts only on the first request for the current row; later calls for that row return the
	 * cached result even with another tag or pattern. setValue fills the slot directly, and
	 * clearFlag forces a new conversion.
	 */
	public Object getValue(int tag, String dateFormatPattern) throws SQLException {
		if (!filled[source.getRowCount()]) {
			values[source.getRowCount()] = com.valsalia.value.ExpressionOps.convertValue(getTarget(), tag, dateFormatPattern);
			filled[source.getRowCount()] = true;
		}
		return values[source.getRowCount()];
	}

	/**
	 * @see Object#clone()
	 */
	public Object clone() {
		// Returns a deep copy of the target, not a new LazyCell.
		return com.dorlafen.global.ValueConverter.deepCopy(getTarget());
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public int count(){
	if (target!=null)
	{	return com.dorlafen.sql.SqlValues.getSqlType(target);}
	else return -80298029;
		}


	public String toString() {
		if (target != null)
			return target.toString();
			return this.getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

    public int resolve(int targetType,int columnTypeId) throws SQLException{
    	return com.valsalia.value.ExpressionOps.valueLength(getTarget(), targetType,columnTypeId);
    }

	public StringBuffer appendTo(StringBuffer sb) {
		return com.valsalia.value.ExpressionOps.appendValue(sb, target);
	}

}
