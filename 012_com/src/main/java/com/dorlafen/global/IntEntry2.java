package com.dorlafen.global;

/**
 * A bucket entry of IntHashMap: the int key (kept as its hash) and an object value.
 */
class IntEntry2 implements Copyable {
	int hash;
	Object value;
	IntEntry2 next;

	IntEntry2(int hash, Object value, IntEntry2 next) {
		this.hash = hash;
		this.value = value;
		this.next = next;
	}

	/**
	 * Copies the rest of the chain; values are copied through Equality.cloneValue.
	 */
	@Override
	public Object clone() {
		return new IntEntry2(hash, Equality.cloneValue(value), next == null ? null : (IntEntry2) next.clone());
	}
}
