/*
 * Carries a named bound parameter as a SQL expression: its dotted name, its declared SQL type and
 * the bound data. Equality and hashing use only the text appendTo writes for the name, so the data
 * never takes part. getBindIndex falls back to a type inferred from the data when the declared one
 * does not resolve.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.aggregate.Converter;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.global.DottedName;
import com.valsalia.global.KeyEquality;

public final class BoundValue implements SqlExpression, Serializable {
	private DottedName value = null;

	private Object data = null;

	private int sqlType;

	public DottedName getValue() {
		return this.value;
	}

	public void setValue(DottedName value) {
		this.value = value;
	}

	public BoundValue(DottedName value, int sqlType, Object object) {
		this.value = value;
		this.sqlType = sqlType;
		setObject(object);
	}

	public void setObject(Object object) {
		this.data = object;
	}

	public Object getObject(int tableType, String charset) throws SQLException {
		// tableType and charset are ignored, and the stored object is returned as it is.
		return this.data;
	}

	public int getBindIndex(int tableType) throws SQLException {
		int i = Converter.resolveType(this.sqlType);
		// fall back to the type of the bound value
		if (i < 0)
			i = Converter.inferType(this.data, tableType);
		return i;
	}

	public Object clone() {
		// The copy gets its data through KeyEquality.cloneValue but shares the same name object.
		return new BoundValue(this.value, this.sqlType, KeyEquality.cloneValue(this.data));
	}

	public String toString() {
		return this.value.toString();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		return Converter.appendName(sb, this.value);
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		// Any SqlExpression compares by rendered text, so an expression of another class with the
		// same text is equal.
		if ((other instanceof SqlExpression))
			return appendTo(new StringBuffer()).toString().equals(((SqlExpression) other).appendTo(new StringBuffer()).toString());
		return false;
	}

	public int getSqlType() {
		return this.sqlType;
	}

	/**
	 * Writes name, type and data in this order; readState reads them back in the same order.
	 */
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(this.value);
		out.writeInt(this.sqlType);
		out.writeObject(this.data);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.value = ((DottedName) in.readObject());
		this.sqlType = in.readInt();
		this.data = in.readObject();
	}
}
