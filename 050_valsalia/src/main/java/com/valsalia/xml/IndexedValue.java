/*
 * Pairs an int index with an arbitrary value, both mutable, with equality and hashing based on the
 * two.
 */
package com.valsalia.xml;

public final class IndexedValue {
	private int index;
	private Object value;

	public IndexedValue(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int idx) {
		this.index = idx;
	}

	public final Object getValue() {
		return this.value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public final Object clone() {
		// The copy shares the same value object; only the pair is new.
		return new IndexedValue(this.index, this.value);
	}

	public final boolean equals(Object o) {
		if (o instanceof IndexedValue) {
			IndexedValue ixv2 = (IndexedValue) o;
			return this.index == ixv2.getIndex()
					&& this.value.equals(ixv2.getValue());
		}
		return false;
	}

	public final int hashCode() {
		// Index 2 with a value whose hash is 5 gives 31*2+5 = 67; a null value adds 0.
		return 31 * this.index + (this.value == null ? 0 : this.value.hashCode());
	}

}
