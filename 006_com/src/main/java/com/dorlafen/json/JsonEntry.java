/*
 * Abstract key/value pair in which subclasses supply the key and this class holds the value.
 * Equality needs the same key and a null-safe equal value. Copying and both encodings handle only
 * the value, so a subclass must keep its key itself.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.Equality;
import com.dorlafen.global.MapBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public abstract class JsonEntry implements BinaryValue, MapBase, Serializable {
	public abstract String getKey();

	private Object value;
	public Object getValue() {return value;}
	public boolean equals(Object other) {
		if (other instanceof JsonEntry) {
			JsonEntry that = (JsonEntry) other;
			// getKey() must not return null on this side, because its equals is called.
			return getKey().equals(that.getKey()) &&
				((value == that.value) || (value != null && value.equals(that.value)));
		} else {
			return false;
		}
	}

	public Object clone() {
		JsonEntry result = null;
		// If super.clone throws CloneNotSupportedException, the trace is printed and null is
		// returned; deepCopy behaves the same.
		try {
			result = (JsonEntry) super.clone();
			result.value = Equality.cloneValue(value);
		} catch (CloneNotSupportedException ex1) {
			ex1.printStackTrace();
		}
		return result;
	}

	public Object deepCopy() {
		JsonEntry result = null;
		try {
			result = (JsonEntry) super.clone();
			result.value = Equality.deepCopy(value);
		} catch (CloneNotSupportedException ex1) {
			ex1.printStackTrace();
		}
		return result;
	}

	protected JsonEntry(Object value) {
		this.value = value;
	}
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(value);
	}
	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		value = in.readObject();
	}
	/**
	 * Only the value goes into the buffer; readFrom reads it back in the same place and returns
	 * this entry.
	 */
	public void writeTo(ByteBuffer buf, ObjectCodec cnt) throws SQLException {
		buf.writeObject(value, cnt);
	}
	public BinaryValue readFrom(byte[] buf, int[] pointer, ObjectCodec cnt) throws SQLException {
		value = ByteBuffer.readObject(buf, pointer, cnt);
		return this;
	}
}
