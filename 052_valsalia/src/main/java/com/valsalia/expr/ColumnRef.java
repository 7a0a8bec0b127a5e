/*
 * Positional reference to a column of a RowBuffer bound with setRow. Until a row is bound,
 * evaluate returns the reference itself, sqlType reports -80298029, and appendTo renders the name
 * in upper case or "?" followed by the index, such as "?2". Once bound, all of them read
 * row.getValue(index).
 */
package com.valsalia.expr;

import com.valsalia.sql.common.SqlTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnRef implements Expression, Serializable {

	private int index;

	public int getIndex() {
		return index;
	}

	public ColumnRef(int index) {
		this.index = index;
	}

	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private RowBuffer row = null;

	public void setRow(RowBuffer row) {
		this.row = row;
	}

	public Object evaluate(int charSet, String charSetName)
			throws SQLException {
		// A NullPointerException, as raised when no row is bound, makes the reference stand for
		// itself.
		try {
			return row.getValue(index);
		} catch (NullPointerException e) {
			return this;
		}
	}

	public int estimateSize(int charSet) throws SQLException {
		// No fallback here: a row must be bound first.
		return ValueOps.objectSize(row.getValue(index), charSet);
	}

	public String toString() {
		if (row == null) {
			return "?";
		} else if (row.getValue(index) == null) {
			// A null column value gives a null string, not "null".
			return null;
		} else {
			return row.getValue(index).toString();
		}
	}

	public StringBuffer appendTo(StringBuffer sb) {
		if (row == null) {
			return sb
					.append(name == null ? new StringBuffer().append("?")
							.append(index).toString() : name.toUpperCase());
		} else {
			if (row.getValue(index) == null) {
				return sb.append("null");
			} else {
				return ValueOps.appendValue(sb, row.getValue(index));
			}
		}
	}

	/**
	 * Hashing and equality use the rendered text, so a bound reference matches by its current
	 * value and an unbound one by its name or index.
	 */
	public int hashCode() {
		return appendTo(
				new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof Expression) {
			return appendTo(new StringBuffer()).toString().equals(
					((Expression) obj).appendTo(new StringBuffer()).toString());
		}
		return false;
	}

	public int sqlType() {
		try {
			return SqlTypes.getSqlType(row.getValue(index));
		} catch (NullPointerException e) {
			// no row bound yet, so the type is not known
			return -80298029;
		}
	}

	/**
	 * Only index and name are written, so a deserialized reference has no row bound.
	 */
	private void writeFields(ObjectOutputStream out) throws IOException {
		out.writeInt(index);
		out.writeObject(name);
	}

	private void readFields(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		index = in.readInt();
		name = (String) in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		writeFields(out);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		readFields(in);
	}

}
