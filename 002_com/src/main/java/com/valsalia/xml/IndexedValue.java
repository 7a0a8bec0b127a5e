/*
 * Pairs an int index with an arbitrary value. Equality and hashing use both parts. Both fields are
 * transient and are serialized by hand as an int followed by the object.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class IndexedValue implements Serializable {
	private transient int index;
	private transient Object value;

	public IndexedValue(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The new pair shares the same value reference.
	 */
	public final Object clone() {
		return new IndexedValue(this.index, this.value);
	}

	/**
	 * Values are compared with equals, and two null values count as equal.
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof IndexedValue) {
			IndexedValue val = (IndexedValue) obj;
			return this.index == val.getIndex()
					&& (this.value == null ? val.getValue() == null : this.value.equals(val.getValue()));
		}
		return false;
	}

	public final int hashCode() {
		// For index 2 and a value whose hash is 5, this gives 31*2+5 = 67; a null value
		// contributes 0.
		return 31 * index + (value == null ? 0 : value.hashCode());
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}

	private synchronized void writeState(ObjectOutputStream oos) throws IOException {
		oos.writeInt(index);
		oos.writeObject(value);
	}

	/**
	 * Must read in writeState's order: the int first, then the value.
	 */
	private synchronized void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		index = ois.readInt();
		value = ois.readObject();
	}
}
