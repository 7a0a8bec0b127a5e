/*
 * Holds one expression node for a named source, stored as a KeyWrapper, with an optional label, a
 * plain value and a fixed value. Once setFixedValue has run, readValue returns the fixed value;
 * otherwise it converts the plain value through RowUtil. Equality and hashing both compare the
 * text built by appendTo, so two nodes match when they print the same. Serialization writes only
 * the source, label and value.
 */
package com.valsalia.data;

import com.dorlafen.expr.Expression;
import com.dorlafen.global.Equality;
import com.dorlafen.global.KeyWrapper;
import com.valsalia.sql.ColumnFactory;
import com.valsalia.sql.common.LobConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DbValue implements Expression, com.dorlafen.syntax.SyntaxNode, Serializable {
	private KeyWrapper source = null;
	private String label = null;
	private Object value = null;
	/**
	 * Set only by setFixedValue; it is not serialized or cloned, so copies start without it.
	 */
	private boolean valueSet;
	private Object fixedValue = null;

	public KeyWrapper getSource() {
		return source;
	}

	public void setSource(KeyWrapper source) {
		this.source = source;
	}

	public DbValue(String source) {
		this.source = new KeyWrapper(source);
	}

	public DbValue(KeyWrapper source) {
		this.source = source;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		// A label equal to the source under equalsIgnoreCase2 is ignored and the previous label is
		// kept; null always clears it.
		if ((label == null) || (!source.equalsIgnoreCase2(label)))
			this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isNull() {
		// setFixedValue(null) still makes this false.
		return (value == null) && (!valueSet);
	}

	public void setFixedValue(Object value) {
		this.fixedValue = value;
		this.valueSet = true;
	}

	public Object readValue(int maxRows, String charset) throws SQLException {
		if (valueSet)
			return this.fixedValue;
		return RowUtil.convert(this.value, maxRows, charset);
	}

	public int getInt(int maxRows) throws SQLException {
		// Reads the plain value even when a fixed value is set.
		return RowUtil.intValue(getValue(), maxRows);
	}

	public Object clone() {
		DbValue node = new DbValue(new KeyWrapper(source));
		node.label = label;
		// The fixed value is not carried into the copy.
		node.value = Equality.cloneValue(value);
		return node;
	}

	public String toString() {
		// The value's text is used for a ColumnFactory value, or when there is no source but there
		// is a value.
		if ((value instanceof ColumnFactory) || (source == null && value != null))
			return value.toString();

		return this.source.toString();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		if (value == null)
			return RowUtil.append(sb, this.source);

		return RowUtil.append(sb, value);
	}

	public int hashCode() {
		// Built from the same text as equals, so equal nodes get equal hashes.
		return this.appendTo(new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Any Expression that prints the same text counts as equal, whatever its class.
		if (o instanceof Expression)
			return this.appendTo(new StringBuffer()).toString()
					.equals(((Expression) o).appendTo(new StringBuffer()).toString());
		return false;
	}

	public int getTypeCode() {
		if (value != null)
			return LobConverter.getSqlType(value);
		// Returned as it is whenever no value is set.
		return -80298029;
	}

	// Serialize
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.source);
		out.writeObject(this.label);
		out.writeObject(this.value);
	}

	// Deserialize
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		source = (KeyWrapper) in.readObject();
		this.label = ((String) in.readObject());
		this.value = in.readObject();
	}
}
