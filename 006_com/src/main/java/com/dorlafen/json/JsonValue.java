/*
 * Single-value JSON node that wraps one plain object. The constructors unwrap nested JsonValue
 * instances and turn StringBuffers into Strings, so the held value is never a StringBuffer or
 * JsonValue passed in directly. setValue fires notifyChanged(null). Equality and the encodings all
 * work on that raw value.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.DataNode;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.Equality;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonValue extends DataNode implements Serializable {
	Object value;
	public boolean equals(Object other) {
		if (other instanceof JsonValue) {
			other = ((JsonValue) other).value;
		}
		// Also true against a bare object: a JsonValue holding "a" equals the string "a", and two
		// null-holding values are equal.
		if (other == value) {
			return true;
		} else if (value != null) {
			return value.equals(other);
		} else {
			return false;
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		notifyChanged(null);
	}

	public Object clone() {
		JsonValue result = (JsonValue) super.clone();
		result.value = Equality.cloneValue(value);
		return result;
	}

	public Object deepCopy() {
		JsonValue result = (JsonValue) super.clone();
		result.value = Equality.deepCopy(value);
		return result;
	}
	private static final long VERSION = 1L;

	/**
	 * Bytes are decoded as ISO-8859-1 text, so each byte becomes one character.
	 */
	public JsonValue(byte[] bs) throws SQLException {
		this(Equality.toStringValue(bs, "ISO-8859-1"));
	}

	public JsonValue(Object value) {
		// Unwrapping happens before the StringBuffer check, so one level of JsonValue is stripped.
		if (value instanceof JsonValue) {
			value = ((JsonValue) value).value;
		}
		if (value instanceof StringBuffer) {
			value = value.toString();
		}
		this.value = value;
	}

	protected void writeJson(StringBuffer sb) throws SQLException {
		JsonWriter.writeValue(sb, value);
	}
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(value);
	}
	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		value = in.readObject();
	}
	public byte getTypeCode() {
		return 34;
	}
	public void writeTo(ByteBuffer buf, ObjectCodec cnt) throws SQLException {
		buf.writeObject(value, cnt);
	}
	public BinaryValue readFrom(byte[] buf, int[] pointer, ObjectCodec cnt) throws SQLException {
		value = ByteBuffer.readObject(buf, pointer, cnt);
		return this;
	}
}
