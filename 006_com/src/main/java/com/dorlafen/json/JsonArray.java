/*
 * Wraps an ObjectArrayList as a JSON array node: index access, mutators that call
 * notifyChanged(null) after each change, lookups by value or by entry key, typed getters, copying,
 * and JSON text and binary encoding of the list. Every read and write goes through getElements(),
 * so the list must be set, by the constructor or readFrom, before any other call.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.TypeErrors;
import com.dorlafen.global.DataNode;
import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonArray extends DataNode implements Serializable {
	public JsonEntry createPair(String key, Object value) {
		return new NamedValue(key, value);
	}
	private ObjectArrayList elements;
	public ObjectArrayList getElements() {return elements;}
	protected void setElements(ObjectArrayList elements) {this.elements = elements;}
	/**
	 * Unwraps another JsonArray to its list first, so two arrays with equal lists are equal, and
	 * so is a bare list equal to this one's elements.
	 */
	public boolean equals(Object other) {
		if (other instanceof JsonArray) {
			other = ((JsonArray) other).getElements();
		}
		if (other == getElements()) {
			return true;
		} else if (getElements() != null) {
			return getElements().equals(other);
		} else {
			return false;
		}
	}

	public int size() {
		return getElements().size();
	}

	/** A negative index counts from the end of the array. */
	public Object get(int index) {
		// Counts from the end: with size 3, get(-1) reads index 2; an index below -size stays
		// negative after the shift.
		if (index < 0) {
			index += getElements().size();
		}
		return getElements().get(index);
	}

	/** Pads the array with nulls up to the index before setting the value. */
	public void set(int index, Object value) {
		// Each padding add fires its own notification. For example, with size 2, set(4, x) appends
		// nulls at 2, 3 and 4, then overwrites index 4, firing four notifications in all.
		while (size() <= index) {
			add(null);
		}
		getElements().set(index, value);
		notifyChanged(null);
	}

	public void add(Object value) {
		getElements().add(value);
		notifyChanged(null);
	}

	public void insert(int index, Object value) {
		getElements().insertAt(index, value);
		notifyChanged(null);
	}

	public Object remove(int index) {
		Object result = getElements().removeAt(index);
		notifyChanged(null);
		return result;
	}

	/** return -1 if not found */
	public int indexOf(Object value) {
		for (int i = 0; i < getElements().size(); i++) {
			Object item = getElements().get(i);
			// Null-safe match that returns the first equal element, so a null value finds the
			// first null slot.
			if ((item == value) || (item != null && item.equals(value))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only elements that are JsonEntry pairs are compared, and the first key match wins; key must
	 * be non-null because its equals methods are called on it.
	 */
	public int indexOfKey(String key, boolean ignoreCase) {
		for (int i = 0; i < getElements().size(); i++) {
			Object item = getElements().get(i);
			if (item instanceof JsonEntry) {
				JsonEntry entry = (JsonEntry) item;
				if ((ignoreCase && key.equalsIgnoreCase(entry.getKey()))
					|| (!ignoreCase && key.equals(entry.getKey()))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * super.clone copies the node, then the copy's elements are replaced by Equality.cloneValue of
	 * the list; deepCopy does the same with Equality.deepCopy.
	 */
	public Object clone() {
		JsonArray result = (JsonArray) super.clone();
		result.setElements(
			(ObjectArrayList) Equality.cloneValue(getElements()));
		return result;
	}

	public Object deepCopy() {
		JsonArray result = (JsonArray) super.clone();
		result.setElements(
			(ObjectArrayList) Equality.deepCopy(getElements()));
		return result;
	}
	private static final long VERSION = 1L;

	public JsonArray(ObjectArrayList elements) {
		setElements(elements);
	}

	protected void writeJson(StringBuffer sb) throws SQLException {
		JsonWriter.writeValue(sb, getElements());
	}

	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(getElements());
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setElements((ObjectArrayList) in.readObject());
	}

	public byte getTypeCode() {
		return 33;
	}

	public void writeTo(ByteBuffer buf, ObjectCodec cnt) throws SQLException {
		buf.writeObject(getElements(), cnt);
	}

	public BinaryValue readFrom(byte[] buf, int[] pointer, ObjectCodec cnt) throws SQLException {
		setElements((ObjectArrayList) ByteBuffer.readObject(buf, pointer, cnt));
		return this;
	}

	/**
	 * A null slot throws a type mismatch rather than yielding 0; conversion errors from
	 * Equality.toInt propagate.
	 */
	public int getInt(int index) throws SQLException {
		Object value = get(index);
		if (value != null) {
			return Equality.toInt(value, null);
		} else {
			throw TypeErrors.mismatch(value, "an int value");
		}
	}

	/**
	 * Returns def both for a null slot and when the conversion throws SQLException, which is
	 * swallowed here.
	 */
	public int getIntOr(int index, int def) {
		Object value = get(index);
		if (value != null) {
			try {
				return Equality.toInt(value, null);
			} catch (SQLException ex1) {
			}
		}
		return def;
	}

	public double getDoubleOr(int index, double def) {
		Object value = get(index);
		if (value != null) {
			try {
				return Equality.toDouble(value, null, null);
			} catch (SQLException ex1) {
			}
		}
		return def;
	}

	public JsonArray getArray(int index) {
		Object value = get(index);
		if (value instanceof JsonArray) {
			return (JsonArray) value;
		} else {
			return null;
		}
	}

	/**
	 * Passes strings through and renders numbers and booleans with toString, so 3.5 becomes "3.5";
	 * null, nested nodes and other types give null.
	 */
	public String optString(int index) {
		Object value = get(index);
		if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Number) {
			return value.toString();
		} else if (value instanceof Boolean) {
			return value.toString();
		} else {
			return null;
		}
	}

	/**
	 * Unlike optString, any non-null value is converted by Equality.toStringValue, and null
	 * throws.
	 */
	public String getString(int index) throws SQLException {
		Object value = get(index);
		if (value != null) {
			return Equality.toStringValue(value, null);
		} else {
			throw TypeErrors.mismatch(value, "a string value");
		}
	}
}
