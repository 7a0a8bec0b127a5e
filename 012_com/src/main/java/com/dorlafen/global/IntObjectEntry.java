package com.dorlafen.global;

/**
 * A bucket entry of IntHashMap: the int key (kept as its hash) and an object value.
 */
class IntObjectEntry implements Copyable {
	int hash;
	Object value;
	IntObjectEntry next;

	IntObjectEntry(int hash, Object value, IntObjectEntry next) {
		this.hash = hash;
		this.value = value;
		this.next = next;
	}

	/**
	 * Copies the rest of the chain; values are copied through Equality.cloneValue.
	 */
	@Override
	public Object clone() {
		return new IntObjectEntry(hash, Equality.cloneValue(value), next == null ? null : (IntObjectEntry) next.clone());
	}
}
