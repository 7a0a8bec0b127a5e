/*
 * Stands for one column of a RowSource's current row and reads it by index on every call, so it
 * follows the row the source is on. Until setSource is called the reference is unbound: evaluate
 * returns the reference itself and it renders as a placeholder. Equality and hashing both use the
 * text from appendTo.
 */
package com.valsalia.expr;

import com.valsalia.sql.common.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 *
 * 代表从RowSource读出的当前行中指定序号的列，操作数
 * Proxy class that represents a column in the current row of
 * a RowSource.
 */
public final class ColumnRef implements Operand, Serializable {
    public int getIndex() {
        return index;
    }

	private int index;
	private String alias = null;
	/**
	 * Transient, so it is not serialized; a deserialized reference is unbound until setSource is
	 * called again.
	 */
	private transient RowSource source = null;
	
	public ColumnRef(int index) {
		this.index = index;
	}

	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setSource(RowSource source) {
		this.source = source;
	}
	/**
	 * A null source raises NullPointerException, which is caught so an unbound reference returns
	 * itself instead of failing.
	 */
	public Object evaluate(int row, String database) throws SQLException {
		try {
			return source.valueAt(index);
		} catch (NullPointerException e) {
			return this;
		}
	}
	
	public int compare(int row) throws SQLException {
		return ParamUtil.compareValue(source.valueAt(index),row);
	}
	public String toString() {
		if (source == null)
			return "?";
		else 
			if (source.valueAt(index) == null) 
				return null;
			else
				return source.valueAt(index).toString();
	}
	/**
	 * Unbound, index 3 with no alias gives "?3" and alias "amt" gives "AMT"; when bound, a null
	 * value prints as the word null.
	 */
	public StringBuffer appendTo(StringBuffer buffer) {
		if (source == null)
			return buffer.append(alias == null ? ("?"+index) : alias.toUpperCase());
		else if (source.valueAt(index) == null) {
			return buffer.append("null");
		} else {
			return ParamUtil.appendValue(buffer,source.valueAt(index));
		}
	}
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}
	public boolean equals(Object x) {
		if (this == x) return true;
		if (x instanceof Operand) {
			return appendTo(new StringBuffer()).toString().equals(
					((Operand) x).appendTo(new StringBuffer()).toString());
		} else {
			return false;
		}
	}
	public int length() {
		try {
			return TypeUtil.lengthOf(source.valueAt(index));
		} catch (NullPointerException e) {
			// Unbound case; this is the same number TypedValue.length tests for in the result of
			// ParamUtil.fixedLength.
			return -80298029;
		}
	}
	
	private void writeFields(ObjectOutputStream out) throws IOException {
		out.writeInt(index);
		out.writeObject(alias);
	}
	
	private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
		index = in.readInt();
		alias = (String)in.readObject();
	}
}
